package com.elnoren.booktransfer;

/**
 * Carries out the user's answer from the com.elnoren.acceptcontrol broadcast: op 4 refuses or cancels the
 * book, op 5 ends its session.
 */
class ControlTask implements Runnable {
	final AcceptControlReceiver owner;
	private final int op;
	private final TransferSession session;

	ControlTask(AcceptControlReceiver owner, int op, TransferSession session) {
		this.owner = owner;
		this.op = op;
		this.session = session;
	}

	public void run() {
		if (this.op == 4) {
			this.session.cancelTransfer();
		} else if (this.op == 5) {
			this.session.finishTransfer();
		} else {
			return;
		}
		this.owner.service.clients.remove(this.session);
	}
}
