/*
 * Calls must follow the protocol order. readOffer fills book and length, notice asks the user, and
 * answer(3) or cancelTransfer replies and closes the offer connection. attach then supplies the
 * data stream, and startTransfer copies the bytes and closes everything. The ssid's hashCode is
 * both the notification id and the PendingIntent request code, so finishTransfer cancels the
 * notice that notice posted.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.document.Book;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One offered book on the receiving side. The offer (after command 2) is ssid, title, file name and length;
 * the answer goes back on the offer's connection: 3 (bring the data) or 4 (refused). The data come on
 * another connection (command 3) and land in the store that BookInfoUtil gives.
 */
class TransferSession {
	private static final String TAG = "AcceptFileService";
	private final BookInfoUtil bookInfoUtil;
	final AcceptFileService service;
	private final InputStream in;
	private final OutputStream out;
	private final Closeable connection;
	private InputStream data;
	private Closeable dataConnection;
	private Book book;
	/**
	 * The byte count from the offer; startTransfer reads exactly this many.
	 */
	private long length;

	TransferSession(BookInfoUtil bookInfoUtil, Socket socket, AcceptFileService service) throws IOException {
		this(bookInfoUtil, socket.getInputStream(), socket.getOutputStream(), socket, service);
	}

	TransferSession(BookInfoUtil bookInfoUtil, InputStream in, OutputStream out, Closeable connection,
			AcceptFileService service) {
		this.bookInfoUtil = bookInfoUtil;
		this.in = in;
		this.out = out;
		this.connection = connection;
		this.service = service;
	}

	Book getBook() {
		return this.book;
	}

	/**
	 * Reads the fields in the order SendTask writes them after command 2; the caller has already
	 * read the command int.
	 */
	void readOffer() throws IOException {
		DataInputStream dis = new DataInputStream(this.in);
		String ssid = dis.readUTF();
		String title = dis.readUTF();
		String fileName = dis.readUTF();
		this.length = dis.readLong();
		// Until this line runs, book stays null, and notice or startTransfer would fail on it.
		this.book = this.bookInfoUtil.toBook(ssid, title, fileName);
	}

	void answer(int reply) {
		try {
			DataOutputStream dos = new DataOutputStream(this.out);
			dos.writeInt(reply);
			dos.flush();
		} catch (IOException e) {
			ExceptionUtil.error(TAG, "answer " + reply, e);
		}
		// Closes the offer connection even when the reply could not be written; close skips the
		// still-null dataConnection.
		finishTransfer();
	}

	void attachSocket(Socket socket) throws IOException {
		attach(socket.getInputStream(), socket);
	}

	void attach(InputStream data, Closeable dataConnection) {
		this.data = data;
		this.dataConnection = dataConnection;
	}

	void startTransfer() {
		File file = new File(this.book.path);
		boolean done = false;
		try {
			OutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// Worked example: length 20000 takes reads of at most 8192, 8192 and 3616 bytes.
				// Length 0 skips the loop and leaves an empty file that counts as done.
				for (long left = this.length; left > 0;) {
					int n = this.data.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						throw new EOFException("book cut short");
					}
					fos.write(buf, 0, n);
					left -= n;
				}
			} finally {
				fos.close();
			}
			done = true;
		} catch (IOException e) {
			ExceptionUtil.error(TAG, "receive " + this.book.title, e);
			// A partial or failed file is removed from the store.
			file.delete();
		}
		// Runs before the received notice because both use the same id; in the other order the new
		// notice would be cancelled.
		finishTransfer();
		if (done) {
			notice("book_received", false);
		}
	}

	void cancelTransfer() {
		answer(4);
	}

	void finishTransfer() {
		close(this.connection);
		close(this.dataConnection);
		// book is null when readOffer never finished, as after a failed offer read.
		if (this.book != null) {
			notificationManager().cancel(this.book.ssid.hashCode());
		}
	}

	/** Tells the user of the book; with ask, the notice offers Accept (op 15) and Refuse (op 4). */
	void notice(String text, boolean ask) {
		NotificationManager nm = notificationManager();
		Notification.Builder nb;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a channel is required; it is created again on each notice, under
			// TAG.
			nm.createNotificationChannel(new NotificationChannel(TAG, this.service.getString(
					ResourceUtil.getResId(this.service, "string", "book_transfer")), NotificationManager.IMPORTANCE_DEFAULT));
			nb = new Notification.Builder(this.service, TAG);
		} else {
			nb = new Notification.Builder(this.service);
		}
		int id = this.book.ssid.hashCode();
		nb.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(this.book.title)
				.setContentText(this.service.getString(ResourceUtil.getResId(this.service, "string", text), this.book.title));
		if (ask) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			// Accept goes to the service as op 15 and carries the whole Serializable Book.
			Intent accept = new Intent(this.service, AcceptFileService.class).putExtra("op", 15).putExtra("book", this.book);
			// Refuse is a broadcast limited to this package, carrying only op 4 and the ssid.
			Intent refuse = new Intent("com.elnoren.acceptcontrol").setPackage(this.service.getPackageName())
					.putExtra("op", 4).putExtra("ssid", this.book.ssid);
			nb.addAction(0, this.service.getString(ResourceUtil.getResId(this.service, "string", "book_accept")),
					PendingIntent.getService(this.service, id, accept, flags));
			nb.addAction(0, this.service.getString(ResourceUtil.getResId(this.service, "string", "book_refuse")),
					PendingIntent.getBroadcast(this.service, id, refuse, flags));
		}
		nm.notify(id, nb.build());
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				ExceptionUtil.error(TAG, "close", e);
			}
		}
	}
}
