package com.privofen.ncg2;

import android.content.Context;

/**
 * Strategy for protecting the stored device ID; callers obtain an instance only through create.
 */
abstract class DeviceIdEncryptor {
	// Falls back to the plain (pass-through) implementation when the key store cannot be used.
	static DeviceIdEncryptor create(Context context) {
		KeyStoreDeviceIdEncryptor keyStoreEncryptor = new KeyStoreDeviceIdEncryptor();
		// initialize returns true only when a usable key pair exists or was just created.
		if (keyStoreEncryptor.initialize(context)) return keyStoreEncryptor;
		DeviceIdEncryptor encryptor = new PlainDeviceIdEncryptor();
		return encryptor;
	}

	abstract boolean    isAvailable();
	abstract String     encrypt(String plainText);
	abstract String     decrypt(String encryptedText);
}
