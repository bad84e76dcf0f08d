/*
 * Pass-through fallback: encrypt and decrypt return their input unchanged, and it always reports
 * available.
 */
package com.privofen.ncg2;

class PlainDeviceIdEncryptor extends DeviceIdEncryptor {
	@Override
	String encrypt(String plainText) { return plainText; }
	@Override
	boolean isAvailable() { return true; }
	@Override
	String decrypt(String encryptedText) { return encryptedText; }
}
