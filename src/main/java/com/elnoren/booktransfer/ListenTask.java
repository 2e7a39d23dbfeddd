/*
 * Timer task that calls the activity's acceptConnections on every run.
 */
package com.elnoren.booktransfer;

import java.util.TimerTask;

class ListenTask extends TimerTask {
	final WifiSendActivity owner;

	ListenTask(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.acceptConnections();
	}
}
