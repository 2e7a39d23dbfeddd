package com.elnoren.booktransfer;

import com.elnoren.core.util.ExceptionUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.TimerTask;

/**
 * Ends the search: closes the server that takes the answers, then shows what was found.
 */
class CloseSocketTask extends TimerTask {
	final WifiSendActivity owner;
	private final ServerSocket server;

	CloseSocketTask(WifiSendActivity owner, ServerSocket server) {
		this.owner = owner;
		this.server = server;
	}

	public void run() {
		try {
			this.server.close();
		} catch (IOException e) {
			ExceptionUtil.error("WifiSendActivity", "close answer server", e);
		}
		this.owner.handler.sendEmptyMessage(5);
	}
}
