/*
 * Turns broadcasts into actions on the owning AcceptFileService: the custom control action runs a
 * ControlTask on a new thread for the session whose book ssid matches, Bluetooth state changes
 * start or stop the Bluetooth listener, and Wi-Fi state changes restart the Wi-Fi listeners once
 * connected.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.elnoren.core.util.ExceptionUtil;

class AcceptControlReceiver extends BroadcastReceiver {
	final AcceptFileService service;

	AcceptControlReceiver(AcceptFileService service) {
		this.service = service;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ExceptionUtil.debug("AcceptFileService", "action:" + action);
		if ("com.elnoren.acceptcontrol".equals(action)) {
			Bundle bundle = intent.getExtras();
			int op = bundle.getInt("op", -1);
			String ssid = bundle.getString("ssid");
			// A null ssid matches a session whose book ssid is also null; with no matching session
			// the op is dropped.
			TransferSession client = this.service.findClient(ssid);
			if (client != null) {
				new Thread(new ControlTask(this, op, client)).start();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Only the fully on and fully off states act; transitional states are ignored.
			int btState = this.service.bluetoothAdapter.getState();
			if (btState == BluetoothAdapter.STATE_ON) {
				this.service.startBluetoothListener();
			} else if (btState == BluetoothAdapter.STATE_OFF) {
				this.service.stopBluetoothListener();
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			if (this.service.isWifiConnected()) {
				service.startWifiListeners();
			}
		}
	}

}
