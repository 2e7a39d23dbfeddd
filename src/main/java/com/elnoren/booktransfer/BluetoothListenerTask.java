/*
 * Runs the accept loop while the service's running flag holds, and sorts each connection by its
 * first int. An offer gets a new session, which is read on its own thread and listed in the
 * service's clients. A data connection joins its listed session and is unlisted once its bytes are
 * written. Any other connection is closed.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothSocket;

import com.elnoren.core.util.ExceptionUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An RFCOMM server (serial port profile) that takes books as the Wi-Fi listener does: command 2 offers a
 * book, 3 + ssid brings its data.
 */
class BluetoothListenerTask implements Runnable {
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	final AcceptFileService owner;

	BluetoothListenerTask(AcceptFileService owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			this.owner.bluetoothServer = this.owner.bluetoothAdapter.listenUsingRfcommWithServiceRecord("booktransfer", SERIAL_PORT);
			while (this.owner.running) {
				BluetoothSocket socket = this.owner.bluetoothServer.accept();
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				int cmd = dis.readInt();
				TransferSession session = cmd == 3 ? this.owner.findClient(dis.readUTF()) : null;
				if (cmd == 2) {
					session = new TransferSession(this.owner.bookInfoUtil, socket.getInputStream(), socket.getOutputStream(), socket, this.owner);
					new Thread(new ClientSessionTask(this, session)).start();
					this.owner.clients.add(session);
				} else if (session != null) {
					session.attach(socket.getInputStream(), socket);
					// The file is copied on this thread, so no new connection is accepted until it
					// returns.
					session.startTransfer();
					this.owner.clients.remove(session);
				} else {
					socket.close();
				}
			}
		} catch (IOException e) {
			ExceptionUtil.error("AcceptFileService", "bluetooth listener", e);
		}
	}
}
