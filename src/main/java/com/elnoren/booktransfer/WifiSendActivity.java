/*
 * Lets the user pick a device on the same Wi-Fi and send it one book. Discovery opens a TCP
 * listener on port 20389, then multicasts a hello carrying this device's IP; each
 * AcceptFileService that hears it connects back with a name, which readDevice stores with the peer
 * address in devices. DeviceAdapter shows that list, and picking an entry starts a SendTask toward
 * the device's port 20386 and closes the screen. The Vector devices is shared between the network
 * threads and the UI, which is driven through handler.
 */
package com.elnoren.booktransfer;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.document.Book;
import com.elnoren.util.NetUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WifiSendActivity extends BaseActivity {
	private static final String TAG = "WifiSendActivity";
	private TextView bookNameView;
	private ProgressBar progressBar;
	TextView statusView;
	private LinearLayout tipLayout;
	private ListView deviceListView;
	private LinearLayout touchLayout;
	LinearLayout sendPanel;
	WifiManager wifiManager;
	List<WifiDevice> devices;
	private Book book;
	Handler handler;
	Context activityContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activityContext = this;
		setContentView(ResourceUtil.getResId(this, "layout", "activity_wifi_send_file"));
		initViews();
		// The launching intent must carry a serialized book; the view's layout text serves as the
		// format string and the title fills it.
		this.book = (Book) getIntent().getExtras().getSerializable("book");
		String bookTitleFormat = this.bookNameView.getText().toString();
		this.bookNameView.setText(String.format(bookTitleFormat, this.book.title));
		// The handler must exist before checkWifiAndStart, since discovery posts to it at once.
		this.handler = new MessageHandler(this);
		this.touchLayout.setOnTouchListener(new SendPanelTouchListener(this));
		checkWifiAndStart();
	}

	private void initViews() {
		this.bookNameView = ((TextView) findViewById(ResourceUtil.getResId(this, "id", "book_on_send")));
		this.progressBar = ((ProgressBar) findViewById(ResourceUtil.getResId(this, "id", "wifi_pro")));
		this.statusView = ((TextView) findViewById(ResourceUtil.getResId(this, "id", "wifi_status")));
		this.tipLayout = ((LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "wifi_tip")));
		this.deviceListView = ((ListView) findViewById(ResourceUtil.getResId(this, "id", "wifi_list")));
		this.touchLayout = ((LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_bs")));
		this.sendPanel = ((LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_booksend")));
	}

	/**
	 * Each discovery replaces devices, so earlier results are dropped; the listener opens at delay
	 * and the hello goes 200 ms later, so with a delay of 100 the server binds at 100 ms and the
	 * hello is sent at 300 ms, before any reply arrives.
	 */
	void startDiscovery(int delay) {
		this.devices = new Vector<WifiDevice>();
		this.handler.sendEmptyMessage(4);
		Timer timerSend = new Timer();
		timerSend.schedule(new BroadcastTask(this), delay + 200);
		Timer timerAccept = new Timer();
		timerAccept.schedule(new ListenTask(this), delay);
	}

	final void sendMulticastHello() {
		MulticastSocket multicastSocket = null;
		InetAddress address = null;
		try {
			ExceptionUtil.debug("WifiSendActivity", "sendNetBroadcast....");
			// The receiving service uses only the packet's sender address, not this text.
			String localIp = NetUtil.intToIp(wifiManager.getDhcpInfo().ipAddress);
			address = InetAddress.getByName("224.0.0.122");
			multicastSocket = new MulticastSocket(20453);
			multicastSocket.joinGroup(address);
			DatagramPacket dp = new DatagramPacket(localIp.getBytes(), localIp.length(), address, 20453);
			multicastSocket.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (multicastSocket != null) {
				try {
					multicastSocket.leaveGroup(address);
				} catch (IOException e) {
					e.printStackTrace();
				}
				multicastSocket.close();
			}
		}
	}

	/**
	 * Runs on the ListenTask's timer thread; a CloseSocketTask gets the server 8000 ms later, and
	 * the loop ends only when accept throws, after which the method returns.
	 */
	final void acceptConnections() {
		try {
			ServerSocket server = new ServerSocket(20389);
			Timer timer = new Timer();
			TimerTask task = new CloseSocketTask(this, server);
			timer.schedule(task, 8000L);
			while (true) {
				Socket client = server.accept();
				// Each peer is read on its own thread, so one slow peer does not stall accept.
				new Thread(new ClientHandler(this, client)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the one UTF name written by AcceptFileService.returnUserName; this socket's remote
	 * address is kept as the address sendBookTo connects to. A failed read adds nothing.
	 */
	void readDevice(Socket client) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(client.getInputStream());
			String devName = dis.readUTF();
			WifiDevice device = new WifiDevice(devName, client.getInetAddress());
			this.devices.add(device);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the socket's input stream also closes the socket.
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Must run on the UI thread because it touches views; an empty or never-filled list shows the
	 * not-found text, otherwise the adapter reads devices live.
	 */
	final void showDeviceList() {
		ExceptionUtil.debug(TAG, "showWifiDevList()");
		if ((this.devices == null) || (this.devices.isEmpty())) {
			this.progressBar.setVisibility(View.INVISIBLE);
			this.statusView.setText(ResourceUtil.getResId(this.activityContext, "string", "wifi_dev_not_found"));
		} else {
			int wifiCount = this.devices.size();
			ExceptionUtil.debug(TAG, "wifiCount:" + wifiCount);
			this.tipLayout.setVisibility(View.GONE);
			this.deviceListView.setVisibility(View.VISIBLE);
			BaseAdapter adapter = new DeviceAdapter();
			this.deviceListView.setAdapter(adapter);
			this.deviceListView.setOnItemClickListener(new DeviceClickListener(this));
		}
	}

	void sendBookTo(WifiDevice device) {
		ExceptionUtil.debug(TAG, "userName:" + device.getName());
		// Port 20386 is the one AcceptFileService.WifiListenerTask serves.
		InetSocketAddress remote = new InetSocketAddress(device.getAddress(), 20386);
		Context context = getApplicationContext();
		// The application context is passed because the activity finishes right after the thread
		// starts.
		Runnable worker = new SendTask(remote, this.book, context);
		new Thread(worker).start();
		finish();
	}

	/**
	 * Always returns true; with Wi-Fi off, a non-cancelable dialog leaves the next step to its
	 * listeners instead of starting discovery.
	 */
	private boolean checkWifiAndStart() {
		this.wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		if (!this.wifiManager.isWifiEnabled()) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(ResourceUtil.getResId(this.activityContext, "string", "info"))
					.setCancelable(false).setMessage(ResourceUtil.getResId(this.activityContext, "string", "wifi_not_open"))
					.setPositiveButton(ResourceUtil.getResId(this.activityContext, "string", "yes"), new ConfirmListener(this))
					.setNegativeButton(ResourceUtil.getResId(this.activityContext, "string", "cancel"), new CancelListener(this)).create();

			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
		} else {
			startDiscovery(100);
		}
		return true;
	}

	class DeviceAdapter extends BaseAdapter {
		public DeviceAdapter() {
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return 0L;
		}

		/**
		 * Reuses convertView when one is given; each row shows only the device name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(ResourceUtil.getResId(parent.getContext(), "layout", "file_send_item"), null);
			} else {
				v = convertView;
			}
			TextView tv = (TextView) v.findViewById(ResourceUtil.getResId(WifiSendActivity.this, "id", "tv_item"));
			ExceptionUtil.debug(TAG, "wifiDev:" + devices.get(position));
			tv.setText(devices.get(position).getName());

			return v;
		}
	}
}
