/*
 * Dialog button listener that closes WifiSendActivity on any press, whichever dialog and button
 * called it.
 */
package com.elnoren.booktransfer;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final WifiSendActivity owner;

	CancelListener(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.owner.finish();
	}
}
