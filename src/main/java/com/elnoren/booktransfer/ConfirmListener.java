package com.elnoren.booktransfer;

import android.content.DialogInterface;

/**
 * Yes on the Wi-Fi question: switches Wi-Fi on and searches once it is up.
 */
class ConfirmListener implements DialogInterface.OnClickListener {
	final WifiSendActivity owner;

	ConfirmListener(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.owner.wifiManager.setWifiEnabled(true);
		this.owner.startDiscovery(3000);
	}
}
