/*
 * Builds a device identifier by trying sources in order: the telephony device ID, the Wi-Fi MAC
 * address, then the Android ID. Each source is hashed into a name-based UUID, so the same source
 * value always gives the same string. If all three give null, a random UUID is returned, which
 * differs on every call because nothing is stored.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceManagerEx {
	
	private static final String TAG = "NCG_DeviceManagerEx";
	
	Context mContext = null;

	public DeviceManagerEx(Context context)
	{
		mContext = context;
	}
	/**
	 * Throws a RuntimeException only when the fallback chain yields null. A SecurityException from
	 * the telephony lookup also propagates.
	 */
	public String getDeviceID()
	{
		String deviceId = null;
		Log.d(TAG, "[getDeviceID] getDeviceIdDirectly() ++");
		deviceId = getDeviceIdDirectly();
		Log.d(TAG, "[getDeviceID] getDeviceIdDirectly() --");
		if (deviceId == null) {
			Log.d(TAG, "[getDeviceID] getDeviceIdDirectly() cannot get deviceid");
			throw new RuntimeException("Cannot get DeviceID");
		}
		else {
			Log.d(TAG, "[getDeviceID] return : " + deviceId);
			return deviceId;
		}
	}
	
	public String getDeviceIdDirectly() {
		
		// A SecurityException thrown here is not caught, so the later sources are not tried.
		String deviceId = getDeviceIdOfTelephony();
			if (deviceId == null) {
				deviceId = getDeviceIdOfWifi();
				if (deviceId == null) {
					deviceId = getDeviceIdOfAndroidID();
					if (deviceId == null) {
						deviceId = UUID.randomUUID().toString();
					}
				}
			}
		
		return deviceId;
	}
	
	public String getDeviceIdOfTelephony() {
		
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if (deviceId == null) {
				return null;
			}
			// A device ID made only of zeros is treated like a missing one, so the chain moves on.
			if ("000000000000000".equals(deviceId))
				return null;
			
			String strDeviceID;
			try {
				// nameUUIDFromBytes takes an MD5 hash of the UTF-8 bytes, so one ID string always
				// maps to one fixed 36-character UUID.
				strDeviceID = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			
			return strDeviceID;
		}
		catch(SecurityException e) {
			throw e;
		}
	}
	
	public String getDeviceIdOfWifi() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		String deviceId = null;

		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			deviceId = wifiInfo.getMacAddress();
			// result is discarded; the MAC is hashed as read
			deviceId.replace("-","");
			
			try {
				// An encoding failure here returns null, so the Android ID is tried next.
				deviceId = UUID.nameUUIDFromBytes(deviceId.toString().getBytes("utf8")).toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		return deviceId;
	}
	
	public String getDeviceIdOfAndroidID() {
		String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
		if (androidID == null)
			return null;
		
		// This one fixed ANDROID_ID value is rejected just like null.
		if ("9774d56d682e549c".equals(androidID))
			return null;
		
		String strDeviceID;
		try {
			strDeviceID = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return strDeviceID;
	}
	
	public final String getDeviceModel(){
		 // Spaces become underscores, so "Pixel 7" is returned as "Pixel_7".
		 return Build.MODEL.replace(" ", "_");
	}
	
}
