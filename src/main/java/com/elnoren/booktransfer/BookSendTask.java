package com.elnoren.booktransfer;

/**
 * The user accepted the book (op 15): asks its sender for the data.
 */
class BookSendTask implements Runnable {
	final AcceptFileService owner;
	private final TransferSession session;

	BookSendTask(AcceptFileService owner, TransferSession session) {
		this.owner = owner;
		this.session = session;
	}

	public void run() {
		this.session.answer(3);
	}
}
