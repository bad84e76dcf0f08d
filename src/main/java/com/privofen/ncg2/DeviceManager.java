/*
 * Keeps the device ID in the NCG2SDK shared preferences under DeviceID. DeviceIDPlain records
 * whether the ID was stored as plain text. getDeviceID makes and stores an ID on the first call,
 * then reads it back, decrypting only when that flag is off. storeDeviceID encrypts with whatever
 * DeviceIdEncryptor.create returns and sets the flag when that encryptor is the plain one.
 * storeDeviceIDWithoutEncrypt always writes plain text with the flag on.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device ID "method 1": the ID is made once (as DeviceManagerEx does) and kept, encrypted through
 * DeviceIdEncryptor where the key store allows it, so later runs get the same ID.
 */
class DeviceManager extends DeviceManagerEx {
	private static final String PREFS = "NCG2SDK";
	private static final String KEY_ID = "DeviceID";
	private static final String KEY_PLAIN = "DeviceIDPlain";

	public DeviceManager(Context context) {
		super(context);
	}

	private SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return mContext.getSharedPreferences(PREFS, 0);
	}

	public boolean isDeviceIdStored() {
		return prefs().contains(KEY_ID);
	}

	/**
	 * The stored ID, or a new one that is stored first. Throws CryptoException when the stored ID
	 * cannot be decrypted.
	 */
	@Override
	public String getDeviceID() {
		if (!isDeviceIdStored()) {
			String deviceId = getDeviceIdDirectly();
			// Stored before returning, so later calls read this ID back instead of making a new
			// one.
			storeDeviceID(deviceId);
			return deviceId;
		}
		String stored = prefs().getString(KEY_ID, "");
		// A missing flag reads as false, so such a stored ID is treated as encrypted.
		if (prefs().getBoolean(KEY_PLAIN, false)) {
			return stored;
		}
		return DeviceIdEncryptor.create(mContext).decrypt(stored);
	}

	public void storeDeviceID(String deviceId) {
		DeviceIdEncryptor encryptor = DeviceIdEncryptor.create(mContext);
		// The ID and its flag are written in one commit, so they agree after a successful write.
		prefs().edit().putString(KEY_ID, encryptor.encrypt(deviceId))
				.putBoolean(KEY_PLAIN, encryptor instanceof PlainDeviceIdEncryptor).commit();
	}

	public void storeDeviceIDWithoutEncrypt(String deviceId) {
		prefs().edit().putString(KEY_ID, deviceId).putBoolean(KEY_PLAIN, true).commit();
	}
}
