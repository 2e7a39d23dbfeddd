/*
 * Waits for books offered by other devices over Wi-Fi and Bluetooth. onHandleIntent registers the
 * control receiver, schedules the multicast listener and the TCP server, then parks its worker
 * thread on lock until onDestroy wakes it. The multicast listener answers each hello from another
 * address with a name reply, and the TCP server reads one int command per connection to create,
 * cancel, finish or feed a TransferSession kept in clients and found by book ssid. A start intent
 * with op 15 sends a matching session's book on its own thread.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.document.Book;
import com.elnoren.reader.user.Me;
import com.elnoren.util.NetUtil;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class AcceptFileService extends RoboIntentService {
	@Inject
	BookInfoUtil bookInfoUtil;
	/**
	 * Each timer delays one listener's start; a pending one is cancelled before it is replaced.
	 */
	private Timer udpTimer;
	private Timer tcpTimer;
	private ServerSocket wifiServer;
	private MulticastSocket multicastSocket;
	/**
	 * Vector shared by the TCP thread, the receiver and start intents; findClient also locks it
	 * while iterating.
	 */
	List<TransferSession> clients;
	private WifiManager wifiManager;
	BluetoothAdapter bluetoothAdapter;
	BluetoothServerSocket bluetoothServer;
	private Thread bluetoothThread;
	private BroadcastReceiver controlReceiver;

	private static final String TAG = "AcceptFileService";
	/**
	 * Cleared in onDestroy; the TCP accept loop checks it before each accept.
	 */
	boolean running = true;
	private final Object lock = new Object();

	public AcceptFileService(String name) {
		super(name);
	}

	public AcceptFileService() {
		this(TAG);
	}

	public void onCreate() {
		super.onCreate();
		ExceptionUtil.debug(TAG, "onCreate...");
		clients = new Vector<TransferSession>();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
			startBluetoothListener();
		}
		
		this.controlReceiver = new AcceptControlReceiver(this);
	}
	
	/**
	 * Needs wifiManager, which is set only in onHandleIntent; a connection counts when Wi-Fi is on
	 * and the connection info has a BSSID.
	 */
	final boolean isWifiConnected(){
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiManager.isWifiEnabled() && wifiInfo != null && wifiInfo.getBSSID() != null; 
	}
	/**
	 * Linear scan under the clients lock that returns the first match, so with duplicate ssids the
	 * earliest added session wins; sessions without a book are skipped.
	 */
	TransferSession findClient(String ssid) {
		synchronized (clients) {
			for (TransferSession session : clients) {
				Book book = session.getBook();
				if(book != null && (ssid == null ? book.ssid == null : ssid.equals(book.ssid))){
					return session;
				}
			}
		}
		return null;
	}

	public void onRebind(Intent intent) {
		ExceptionUtil.debug(TAG, "onRebind...");
		super.onRebind(intent);
	}
	
	
	protected void onHandleIntent(Intent intent) {
		ExceptionUtil.debug(TAG, "onHandleIntent...");
		// Assigned before the receiver is registered because the receiver's Wi-Fi branch calls
		// isWifiConnected.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.acceptcontrol");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(this.controlReceiver, filter);
        startWifiListeners();
		// keep the worker thread, and so the service, alive
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setIntentRedelivery(boolean enabled) {
		ExceptionUtil.debug(TAG, "setIntentRedelivery...");
		super.setIntentRedelivery(enabled);
	}
	
	/**
	 * Runs on the main thread after super has queued the intent for the worker; only op 15 with a
	 * serialized book acts, and a missing bundle is ignored.
	 */
	public void onStart(Intent intent, int startId) {
		ExceptionUtil.debug(TAG, "onStart...");
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}
		int op = bundle.getInt("op", -1);
		if(op == 15){
			Book book = (Book) bundle.getSerializable("book");
			handleBookSend(book);
		}
	}

	public void onDestroy() {
		ExceptionUtil.debug(TAG, "onDestroy...");
		// Cleared first so the TCP loop stops once closeWifiServer makes its pending accept throw.
		this.running = false;
		unregisterReceiver(this.controlReceiver);
		stopBluetoothListener();
		closeWifiServer();
		closeMulticast();
		super.onDestroy();
		// the worker thread returns once the queue has quit, so no later intent is handled
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public IBinder onBind(Intent intent) {
		ExceptionUtil.debug(TAG, "onBind...");
		return super.onBind(intent);
	}
	
	/**
	 * Parses Me.getUserInfo as JSON; unparsable info or a missing or blank username gives null,
	 * which returnUserName replaces with the device name.
	 */
	private String getUserName(){
		String userInfo = Me.getUserInfo();
		JSONObject jo = null;
		try {
			jo = new JSONObject(userInfo);
		} catch (Exception e) {
			// no valid user info
		}
		String name = null;
		if(jo != null)
			name = jo.optString("username");
		if (name == null || "".equals(name.trim())) {
			return null;
		}
		ExceptionUtil.debug(TAG, "userName:"+name);
		return name;
	}
	private String getDeviceName(){
		return android.os.Build.MODEL + "-" + android.os.Build.ID;
	}

	 final void startBluetoothListener(){
		this.bluetoothThread = new Thread(new BluetoothListenerTask(this));
		this.bluetoothThread.start();
	}
	
	final void stopBluetoothListener(){
		if(this.bluetoothThread != null && !this.bluetoothThread.isInterrupted()){
			ExceptionUtil.debug(TAG, "stopBluetoothListener..");
			this.bluetoothThread.interrupt();
		}
		if(this.bluetoothServer != null){
			try {
				this.bluetoothServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The TCP server starts after 300 ms and the multicast listener after 3000 ms; each is
	 * scheduled only while its socket is missing or closed, so repeated Wi-Fi broadcasts do not
	 * open a second one.
	 */
	final void startWifiListeners(){
		if (this.multicastSocket == null || multicastSocket.isClosed()) {
			if (this.udpTimer != null) {
				this.udpTimer.cancel();
			}
			this.udpTimer = new Timer();
			this.udpTimer.schedule(new UdpListenerTask(this), 3000L);
		}

		if (this.wifiServer == null || this.wifiServer.isClosed()) {
			if (this.tcpTimer != null) {
				this.tcpTimer.cancel();
			}
			this.tcpTimer = new Timer();
			this.tcpTimer.schedule(new WifiListenerTask(), 300L);
		}
	}
	
	 /**
	  * Runs on the UDP timer thread and blocks in receive until the socket is closed, which throws
	  * and ends the loop; the packet text is ignored and only the sender address is used.
	  */
	 final void startUdpListener() {
		MulticastSocket multicastServer = null;
		try {
			InetAddress sendAddress = InetAddress.getByName("224.0.0.122");
			
			multicastServer = new MulticastSocket(20453);
			this.multicastSocket = multicastServer;
			multicastServer.joinGroup(sendAddress);
			byte[] data = new byte[200];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			while (true) {
				multicastServer.receive(packet);
				InetAddress ip = packet.getAddress();
				// Skips packets from this device's own Wi-Fi address, such as the hello its own
				// WifiSendActivity sends.
				if (isSelfAddress(ip)) {
					continue;
				}
				Thread replyThread = new Thread(new UdpReplyTask(this, ip));
				replyThread.start();
			}
		} catch (IOException e) {
			ExceptionUtil.error(TAG, "createWifiUdpListener error!", e);
		} finally {
			closeMulticast();
		}
	}

	/**
	 * Leaves the group before closing; at shutdown it can run twice, from onDestroy and from the
	 * listener's finally.
	 */
	private void closeMulticast() {
		 InetAddress sendAddress = null;
		 try {
			 sendAddress = InetAddress.getByName("224.0.0.122");
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (this.multicastSocket != null) {
			try {
				multicastSocket.leaveGroup(sendAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
			multicastSocket.close();
		}
	}
	/**
	 * Connects back to port 20389, where WifiSendActivity.acceptConnections listens, and writes
	 * one modified-UTF string that readDevice reads as the device name.
	 */
	void returnUserName(InetAddress receiverIp){
		ExceptionUtil.debug(TAG, "returnUserName:"+receiverIp.toString());
		Socket client = null;
		DataOutputStream dos = null;
		try {
			client = new Socket(receiverIp, 20389);
			dos = new DataOutputStream(client.getOutputStream());
			String userName = getUserName();
			if(userName == null){
				userName = getDeviceName();
			}
			dos.writeUTF(userName);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(dos != null){
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(client != null){
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Nulling wifiServer and tcpTimer lets a later startWifiListeners schedule the TCP server
	 * again.
	 */
	private void closeWifiServer() {
		if (this.wifiServer != null) {
			try {
				this.wifiServer.close();
				this.wifiServer = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (this.tcpTimer != null) {
			this.tcpTimer.cancel();
			this.tcpTimer = null;
		}
	}

	/**
	 * Serves port 20386, the port sendBookTo targets; each connection gets a 6 second read timeout
	 * and sends one int command.
	 */
	class WifiListenerTask extends TimerTask{
		private WifiListenerTask() {
		}

		public void run() {
			try {
				wifiServer = new ServerSocket(20386);
				ExceptionUtil.debug(TAG, "start wifi listener!");
				while (running) {
					Socket client = wifiServer.accept();
					try {
						client.setSoTimeout(6000);
						DataInputStream dis = new DataInputStream(client.getInputStream());
						int cmd = dis.readInt();
						ExceptionUtil.debug(TAG, "cmd:"+cmd);
						switch (cmd) {
						// Command 2 opens a session that keeps the socket, so it is not closed
						// here; its ClientSessionTask runs on a new thread.
						case 2:
							TransferSession offered = new TransferSession(bookInfoUtil, client, AcceptFileService.this);
							new Thread(new ClientSessionTask(this, offered)).start();
						
							clients.add(offered);
							break;
						// Commands 4 and 5 carry an ssid; the matching session is cancelled or
						// finished, dropped from clients, and the control socket closed.
						case 4:
							String cancelSsid = dis.readUTF();
							TransferSession cancelled = findClient(cancelSsid);
							if (cancelled == null) {
								client.close();
								break;
							}
							cancelled.cancelTransfer();
							clients.remove(cancelled);
							client.close();
							break;
						case 5:
							String finishSsid = dis.readUTF();
							TransferSession finished = findClient(finishSsid);
							if (finished == null) {
								client.close();
								break;
							}
							finished.finishTransfer();
							clients.remove(finished);
							client.close();
							break;
						// Command 3 hands this socket to the ssid's session as its data link and
						// starts the transfer; the session leaves clients but the socket stays
						// open.
						case 3:
							String dataSsid = dis.readUTF();
							TransferSession receiving = findClient(dataSsid);
							if (receiving == null) {
								client.close();
								break;
							}
							receiving.attachSocket(client);
							receiving.startTransfer();
							clients.remove(receiving);
							break;
						default:
							client.close();
						}
					} catch (IOException e) {
						// a peer that sends no command, or drops the link, ends only its own connection
						e.printStackTrace();
						client.close();
					}
				}
			} catch (IOException e1) {
				// Reached when the server cannot bind or is closed during accept; the listener
				// then ends until it is scheduled again.
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares with this device's own Wi-Fi IP from the DHCP info; if that IP cannot be resolved,
	 * the address is treated as foreign.
	 */
	private boolean isSelfAddress(InetAddress address) {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String selfIp = NetUtil.intToIp(dhcpInfo.ipAddress);
		try {
			InetAddress selfAddress = InetAddress.getByName(selfIp);
			return selfAddress.equals(address);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return false;
	}
	private void handleBookSend(Book book){
			ExceptionUtil.debug(TAG, "book:"+book.ssid+";"+book.title);
			TransferSession client = findClient(book.ssid);	
			if(client != null)
				new Thread(new BookSendTask(this, client)).start();
	}
}
