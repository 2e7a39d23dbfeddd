/*
 * Messages run on the looper of the thread that built this handler, so timer threads such as
 * CloseSocketTask's can start UI work here; other what values are ignored.
 */
package com.elnoren.booktransfer;

import android.os.Handler;
import android.os.Message;

import com.elnoren.core.ResourceUtil;

/**
 * The search's state on WifiSendActivity: 4 the search runs, 5 it ended.
 */
class MessageHandler extends Handler {
	final WifiSendActivity owner;

	MessageHandler(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 4) {
			this.owner.statusView.setText(ResourceUtil.getResId(this.owner, "string", "wifi_searching"));
		} else if (msg.what == 5) {
			this.owner.showDeviceList();
		}
	}
}
