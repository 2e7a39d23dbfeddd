package com.elnoren.booktransfer;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A device found by the Wi-Fi search: its name and address, as text "name/address".
 */
public class WifiDevice {
	private final String name;
	private final InetAddress address;

	public WifiDevice(String name, InetAddress address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}

	/** The device of a text that toString() wrote, null for other text. */
	public static WifiDevice parse(String text) {
		int slash = text.lastIndexOf('/');
		if (slash < 0) {
			return null;
		}
		try {
			return new WifiDevice(text.substring(0, slash), InetAddress.getByName(text.substring(slash + 1)));
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public String toString() {
		return name + "/" + address.getHostAddress();
	}

	public boolean equals(Object o) {
		return o instanceof WifiDevice && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
