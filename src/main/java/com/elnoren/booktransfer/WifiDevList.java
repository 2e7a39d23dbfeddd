/*
 * Keeps one process-wide set of WifiDevice entries and converts it to and from a JSON array of
 * each device's toString text, with no_dev standing for a set that was never created.
 */
package com.elnoren.booktransfer;

import com.elnoren.core.util.ExceptionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class WifiDevList {
	private static final String NO_DEV_TAG = "no_dev";
	private static Set<WifiDevice> devSet;
	
	public static String toJsonString(){
		String result;
		if(devSet == null){
			result = NO_DEV_TAG;
		}else{
			JSONArray devlist = new JSONArray();
			for(WifiDevice device : devSet){
				devlist.put(device.toString());
			}
			result = devlist.toString();
		}
		return result;
	}
	
	public static void loadFromJson(String json){
		// Loading adds to the current set without clearing it; on a JSON error the entries read so
		// far stay.
		if(json != null && !"".equals(json.trim()) && !NO_DEV_TAG.equals(json)){
			try {
				JSONArray devlist = new JSONArray(json);
				int length = devlist.length();
				for(int i = 0; i < length; i++){
					String devStr = devlist.getString(i);
					WifiDevice device = WifiDevice.parse(devStr);
					WifiDevList.addDevice(device);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void addDevice(WifiDevice dev){
		ExceptionUtil.debug("WifiDevList", "addWifiBean:"+dev);
		if(devSet == null){
			// Created on the first addDevice, even for a null device; duplicates are judged by
			// WifiDevice equals and hashCode.
			devSet = Collections.synchronizedSet(new HashSet<WifiDevice>());
		}
		if (dev != null) {
			devSet.add(dev);
		}
	}
	
	public static Set<WifiDevice> getDevices(){
		return devSet;
	}
}
