/*
 * Timer task that calls the service's startUdpListener on every run.
 */
package com.elnoren.booktransfer;

import java.util.TimerTask;

class UdpListenerTask extends TimerTask {
	final AcceptFileService owner;

	UdpListenerTask(AcceptFileService owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.startUdpListener();
	}
}
