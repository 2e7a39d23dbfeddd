/*
 * Sends the book to the device at the clicked position, so the activity's devices list must keep
 * the adapter's order.
 */
package com.elnoren.booktransfer;

import android.view.View;
import android.widget.AdapterView;

class DeviceClickListener implements AdapterView.OnItemClickListener {
	final WifiSendActivity owner;

	DeviceClickListener(WifiSendActivity owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.owner.sendBookTo(this.owner.devices.get(position));
	}
}
