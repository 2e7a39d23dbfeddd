/*
 * Runs book transfers end to end under Robolectric. An AcceptFileService listens on loopback port
 * 20386 and on a shadow Bluetooth server, while a WifiSendActivity or a bare SendTask offers the
 * book that setUp writes. Each transfer test starts the receiver and waits for its one offer
 * notification. It then accepts or refuses the offer through the notification's actions or through
 * raw socket commands, and checks the received copy, the service's client set and the latest
 * toast. The helpers share the receiver controller field, which tearDown destroys while it also
 * restores the AppCredentials statics that the tests change.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.mobile.zhangshangxiatu.R;
import com.elnoren.util.AppCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BookTransferTest {
	/**
	 * Exact content of the sent file; the received copy is compared byte for byte with it.
	 */
	private final byte[] bytes = "EPUB bytes of a real book".getBytes();
	private final Context app = RuntimeEnvironment.getApplication();
	private final Book book = new Book();
	/**
	 * Where the receiver is expected to store the book, given that setUp points
	 * AppCredentials.basePath at the cache directory.
	 */
	private final File stored = new File(app.getCacheDir(), "books/moby.epub");
	/**
	 * Captured once per test instance so tearDown can put back the static values that the tests
	 * overwrite.
	 */
	private final String basePath = AppCredentials.basePath, username = AppCredentials.username;
	/**
	 * Set by startReceiver and destroyed in tearDown, so a service started in one test does not
	 * stay listening in the next.
	 */
	private ServiceController<AcceptFileService> receiver;

	@Before
	public void setUp() throws Exception {
		// The static base path decides where received books land; redirecting it to the cache
		// directory makes the stored file point at that location.
		AppCredentials.basePath = app.getCacheDir().getPath();
		File file = new File(app.getFilesDir(), "moby.epub");
		Files.write(file.toPath(), bytes);
		book.ssid = "ss42";
		book.title = "Moby";
		book.path = file.getPath();
	}

	@After
	public void tearDown() {
		AppCredentials.basePath = basePath;
		AppCredentials.username = username;
		if (receiver != null) {
			receiver.destroy();
		}
	}

	private AcceptFileService startReceiver() throws Exception {
		receiver = Robolectric.buildService(AcceptFileService.class, new Intent());
		// DhcpInfo keeps the address in little-endian byte order, so 0x0200000a reads as the bytes
		// 0a 00 00 02.
		setIp(receiver.get(), 0x0200000a); // 10.0.0.2, the sender is 10.0.0.1
		// Start id 1 is the first start; accept later sends start id 2 to the same service.
		receiver.create().startCommand(0, 1);
		Thread.sleep(4000); // the listeners start after 0.3 s and 3 s
		return receiver.get();
	}

	/**
	 * Fakes the Wi-Fi DHCP address on the shadow WifiManager, which the sender and receiver read
	 * to learn their own address.
	 */
	private static void setIp(Context context, int ip) {
		DhcpInfo info = new DhcpInfo();
		info.ipAddress = ip;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
	}

	/**
	 * Polls every 50 ms for up to 15 s, idling the main looper first on each pass so that posted
	 * UI work runs. Exceptions from the condition are swallowed until the deadline passes, so a
	 * check like getTextOfLatestToast().equals(...) can throw a NullPointerException while no
	 * toast exists yet and still pass later. After the deadline, a thrown exception is rethrown
	 * and a false result fails with "timed out".
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.call()) return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
			if (System.currentTimeMillis() > end) fail("timed out");
		}
	}

	/**
	 * Waits until exactly one notification is posted and returns it as the incoming offer.
	 */
	private Notification offer() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private void accept(Notification offer) {
		// Replays the intent saved in the first notification action as a new start command, which
		// is how a tap on accept reaches the service.
		receiver.withIntent(shadowOf(offer.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
	}

	private ActivityController<WifiSendActivity> sender(boolean wifi) {
		ActivityController<WifiSendActivity> c = Robolectric.buildActivity(WifiSendActivity.class, new Intent().putExtra("book", book));
		((WifiManager) c.get().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
		setIp(c.get(), 0x0100000a);
		// Runs create, start and resume, then returns the controller.
		return c.setup();
	}

	@Test
	public void findsReceiverAndSendsBookOverWifi() throws Exception {
		// The receiver advertises this name, and the sender's device list shows it as the first
		// row.
		AppCredentials.username = "reader2";
		AcceptFileService service = startReceiver();
		WifiSendActivity activity = sender(true).get();
		assertEquals("发送《Moby》到：", ((TextView) activity.findViewById(R.id.book_on_send)).getText().toString());
		ListView list = activity.findViewById(R.id.wifi_list);
		await(() -> list.getAdapter() != null);
		assertEquals("reader2", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Picking the device is expected to start the transfer and close the screen at once,
		// before the receiver has even accepted.
		list.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		accept(offer());
		// The empty client set shows the receiver closed all of its connections after writing the
		// file.
		await(() -> service.clients.isEmpty() && stored.exists());
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
		await(() -> ShadowToast.getTextOfLatestToast().equals("《Moby》已发送"));
	}

	@Test
	public void refusedOfferMovesNoFile() throws Exception {
		AcceptFileService service = startReceiver();
		// A connection that closes without sending anything must not produce a notification,
		// because offer waits for exactly one.
		new Socket("127.0.0.1", 20386).close(); // a peer that drops the link
		Thread sender = new Thread(new SendTask(new InetSocketAddress("127.0.0.1", 20386), book, app));
		sender.start();
		// The second notification action refuses. The SendTask thread must then end, and the
		// sender shows the refusal toast.
		offer().actions[1].actionIntent.send();
		await(() -> !sender.isAlive() && service.clients.isEmpty());
		await(() -> ShadowToast.getTextOfLatestToast().equals("对方拒绝接收《Moby》"));
		assertFalse(stored.exists());
	}

	@Test
	public void cancelledOfferTakesNoData() throws Exception {
		AcceptFileService service = startReceiver();
		// Plays the sender by hand: an int 2, then the ssid, title and file name as modified UTF-8
		// strings, then the file length as a long.
		Socket offer = new Socket("127.0.0.1", 20386);
		DataOutputStream out = new DataOutputStream(offer.getOutputStream());
		out.writeInt(2);
		out.writeUTF("ss42");
		out.writeUTF("Moby");
		out.writeUTF("moby.epub");
		out.writeLong(bytes.length);
		offer();
		// A separate connection carrying command 4 for ssid ss42. The receiver is expected to pass
		// 4 back on the original offer socket and to drop the offer's notification.
		command(4);
		assertEquals(4, new DataInputStream(offer.getInputStream()).readInt());
		await(() -> service.clients.isEmpty());
		// Data that comes in with command 3 after the cancel must be ignored. The 300 ms pause
		// gives the receiver time to write a file if it wrongly did.
		command(3).write(bytes);
		Thread.sleep(300);
		assertFalse(stored.exists());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Opens a new loopback connection and writes the int command and the ssid it applies to. The
	 * stream stays open so that callers can add a payload.
	 */
	private DataOutputStream command(int cmd) throws Exception {
		DataOutputStream out = new DataOutputStream(new Socket("127.0.0.1", 20386).getOutputStream());
		out.writeInt(cmd);
		out.writeUTF("ss42");
		return out;
	}

	@Test
	public void receivesBookOverBluetooth() throws Exception {
		// The adapter must be enabled before the service starts, or the Bluetooth listener would
		// not be there to connect to.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AcceptFileService service = startReceiver();
		// The shadow server hands out a socket whose input feeder plays the remote device. The
		// offer header is the same as on the Wi-Fi path.
		BluetoothSocket peer = shadowOf(service.bluetoothServer).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		DataOutputStream out = new DataOutputStream(shadowOf(peer).getInputStreamFeeder());
		out.writeInt(2);
		out.writeUTF("ss42");
		out.writeUTF("Moby");
		out.writeUTF("moby.epub");
		out.writeLong(bytes.length);
		accept(offer());
		// After the accept, the receiver answers the offer connection with 3. The data then comes
		// over a second connection that opens with 3 and the ssid.
		assertEquals(3, new DataInputStream(shadowOf(peer).getOutputStreamSink()).readInt());
		BluetoothSocket data = shadowOf(service.bluetoothServer).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		out = new DataOutputStream(shadowOf(data).getInputStreamFeeder());
		out.writeInt(3);
		out.writeUTF("ss42");
		out.write(bytes);
		await(() -> service.clients.isEmpty() && stored.exists());
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void wifiOffAsksThenSearchFindsNoDevice() throws Exception {
		WifiSendActivity activity = sender(false).get();
		// Button -1 is DialogInterface.BUTTON_POSITIVE, the confirm button of the dialog that asks
		// to turn Wi-Fi on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.wifiManager.isWifiEnabled());
		TextView status = activity.findViewById(R.id.wifi_status);
		assertEquals("正在搜索附近的设备…", status.getText().toString());
		// The expected status changes from the searching text to the no-device text, because no
		// receiver is running in this test.
		await(() -> status.getText().toString().equals("附近没有找到可接收的设备"));
	}

	@Test
	public void touchOutsidePanelClosesScreen() throws Exception {
		WifiSendActivity activity = sender(false).get();
		View panel = activity.sendPanel;
		// A point just inside the panel's top-left corner must leave the screen open, while a
		// point at (1, 1) outside the panel closes it.
		touchUp(activity, panel.getLeft() + 1, panel.getTop() + 1);
		assertFalse(activity.isFinishing());
		touchUp(activity, 1, 1);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends only an ACTION_UP to the root layout. The 600 ms sleep lets any delayed finish happen
	 * before the caller checks isFinishing.
	 */
	private static void touchUp(WifiSendActivity activity, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.ll_bs).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(600);
	}

	@Test
	public void wifiDevListKeepsDevicesAsJson() throws Exception {
		// With no devices, the JSON form is the marker "no_dev". Loading that marker or broken
		// JSON leaves the list null rather than empty.
		assertEquals("no_dev", WifiDevList.toJsonString());
		WifiDevList.loadFromJson("no_dev");
		WifiDevList.loadFromJson("[\"broken");
		assertNull(WifiDevList.getDevices());
		WifiDevice dev = new WifiDevice("pad/2", InetAddress.getByName("10.0.0.7"));
		WifiDevList.addDevice(dev);
		String json = WifiDevList.toJsonString();
		// Clearing the live set before loading proves that the device comes back from the JSON,
		// not from the earlier add.
		WifiDevList.getDevices().clear();
		WifiDevList.loadFromJson(json);
		// Equality after the round trip shows that the name, including its slash, and the address
		// both survive serialisation.
		assertEquals(Set.of(dev), WifiDevList.getDevices());
		assertEquals("pad/2", WifiDevList.getDevices().iterator().next().getName());
	}
}
