/*
 * Runnable that has the service answer one UDP sender by passing its address to returnUserName.
 */
package com.elnoren.booktransfer;

import java.net.InetAddress;

class UdpReplyTask implements Runnable {
	final AcceptFileService owner;
	private final InetAddress sender;

	UdpReplyTask(AcceptFileService owner, InetAddress sender) {
		this.owner = owner;
		this.sender = sender;
	}

	public void run() {
		this.owner.returnUserName(this.sender);
	}
}
