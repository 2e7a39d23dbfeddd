/*
 * Runnable that hands one accepted socket to the activity's readDevice, on whichever thread runs
 * it.
 */
package com.elnoren.booktransfer;

import java.net.Socket;

class ClientHandler implements Runnable {
	final WifiSendActivity owner;
	private final Socket client;

	ClientHandler(WifiSendActivity owner, Socket client) {
		this.owner = owner;
		this.client = client;
	}

	public void run() {
		this.owner.readDevice(this.client);
	}
}
