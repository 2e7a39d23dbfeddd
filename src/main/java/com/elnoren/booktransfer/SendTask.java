/*
 * Runs on a worker thread and always ends by posting one toast to the main looper, whatever the
 * outcome. The offer socket is closed before any data socket opens, so the receiver sees two
 * separate connections. The result key starts as failed, so any IOException leaves it there.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.document.Book;
import com.fanzhou.util.ToastUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends a book to a receiver's port 20386: offers it (2, ssid, title, file name, length), waits on that
 * connection for the answer (3: bring the data, 4: refused), and on 3 sends the file (3, ssid, bytes).
 */
class SendTask implements Runnable {
	private final InetSocketAddress remote;
	private final Book book;
	private final Context context;

	SendTask(InetSocketAddress remote, Book book, Context context) {
		this.remote = remote;
		this.book = book;
		this.context = context;
	}

	public void run() {
		File file = new File(this.book.path);
		String result = "wifi_send_failed";
		try {
			int answer;
			Socket offer = new Socket();
			try {
				// Both connects time out after 5000 ms, but no read timeout is set, so the answer
				// is awaited for as long as the user takes.
				offer.connect(this.remote, 5000);
				DataOutputStream dos = new DataOutputStream(offer.getOutputStream());
				dos.writeInt(2);
				dos.writeUTF(this.book.ssid);
				dos.writeUTF(this.book.title);
				dos.writeUTF(file.getName());
				// For a missing file, length() gives 0. The offer still goes out, and the
				// FileInputStream in sendData then throws, which leaves the failed result.
				dos.writeLong(file.length());
				dos.flush();
				answer = new DataInputStream(offer.getInputStream()).readInt();
			} finally {
				offer.close();
			}
			// Any answer other than 3, such as 4, counts as refused.
			if (answer == 3) {
				sendData(file);
				result = "wifi_send_done";
			} else {
				result = "wifi_send_refused";
			}
		} catch (IOException e) {
			ExceptionUtil.error("WifiSendActivity", "send " + this.book.title, e);
		}
		final String text = this.context.getString(ResourceUtil.getResId(this.context, "string", result), this.book.title);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ToastUtil.show(context, text);
			}
		});
	}

	private void sendData(File file) throws IOException {
		Socket data = new Socket();
		InputStream in = new FileInputStream(file);
		try {
			data.connect(this.remote, 5000);
			DataOutputStream dos = new DataOutputStream(data.getOutputStream());
			dos.writeInt(3);
			dos.writeUTF(this.book.ssid);
			byte[] buf = new byte[8192];
			// The receiver stops after the offered length, so bytes past it are ignored, and a
			// file shorter than that makes the receiver fail.
			for (int n; (n = in.read(buf)) > 0;) {
				dos.write(buf, 0, n);
			}
			dos.flush();
		} finally {
			in.close();
			data.close();
		}
	}
}
