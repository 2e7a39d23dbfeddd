/*
 * Timer task that calls the activity's sendMulticastHello on every run.
 */
package com.elnoren.booktransfer;

import java.util.TimerTask;

class BroadcastTask extends TimerTask {
	final WifiSendActivity owner;

	BroadcastTask(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.sendMulticastHello();
	}
}
