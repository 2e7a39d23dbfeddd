package com.elnoren.booktransfer;

import com.elnoren.core.util.ExceptionUtil;

import java.io.IOException;

/**
 * Reads an offer that a listener took and tells the user of it.
 */
class ClientSessionTask implements Runnable {
	final Runnable listener;
	private final TransferSession session;

	ClientSessionTask(Runnable listener, TransferSession session) {
		this.listener = listener;
		this.session = session;
	}

	public void run() {
		try {
			this.session.readOffer();
			this.session.notice("book_offer", true);
		} catch (IOException e) {
			ExceptionUtil.error("AcceptFileService", "read offer", e);
			this.session.finishTransfer();
			this.session.service.clients.remove(this.session);
		}
	}
}
