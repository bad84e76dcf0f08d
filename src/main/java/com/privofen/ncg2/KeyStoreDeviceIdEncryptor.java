/*
 * Protects a device ID with an RSA key pair kept under one fixed alias in the Android key store.
 * initialize must run first. It records the context, loads the store into keyStore, and reuses an
 * existing pair or creates one. On any failure it returns false, so DeviceIdEncryptor.create falls
 * back to the plain encryptor. encrypt takes the public key from the alias's certificate and
 * returns Base64 ciphertext, and decrypt reverses it with the private key. encrypt and decrypt
 * wrap every failure in CryptoException, while the other methods report failure as false.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@SuppressLint({ "NewApi" })
class KeyStoreDeviceIdEncryptor extends DeviceIdEncryptor {
	// Provider name used to open the store; createKeyPair compares against the same name to choose
	// how to generate the pair.
	private String providerName;
	// Set only in the constructor, so every lookup, generation and store uses this one alias, and
	// a pair created once is found again by later instances.
	private String keyAlias;
	private Context context;
	// Set by initialize. Before that it is null, so isAvailable returns false, and encrypt and
	// decrypt throw CryptoException.
	private KeyStore keyStore;

	public KeyStoreDeviceIdEncryptor() {
		providerName = "AndroidKeyStore";
		keyAlias = "Inka_NCG_Device_ID";
	}

	// Returns null instead of throwing when the provider is unknown, which initialize reports as
	// false.
	KeyStore getKeyStoreInstance(String providerName) {
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(providerName);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			keyStore = null;
		}
		return keyStore;
	}

	boolean initialize(Context context) {
		this.context = context;

		try {
			this.keyStore = getKeyStoreInstance(providerName);
			if (this.keyStore != null) {
				// The Android key store must be loaded before any entry is read, and it takes null
				// as the load parameter.
				this.keyStore.load(null);
			}
			else {
				return false;
			}
			// An existing usable pair is kept. Only when isAvailable finds none is a new pair
			// generated, and generation's result is returned without checking the pair again.
			return (isAvailable()) ? true : (createKeyPair()) ? true : false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	boolean isAvailable() {
		try {
			// Keys are read with a null password, matching how createKeyPair stores its entries.
			java.security.Key _keyPrivate = keyStore.getKey(keyAlias, null);
			PrivateKey privateKey = (_keyPrivate == null) ? null : ((PrivateKey)_keyPrivate);
			// The public key comes from the certificate stored under the same alias. If the entry
			// has a private key but no certificate, the null certificate causes a
			// NullPointerException, which is caught below and gives false.
			PublicKey publicKey = (privateKey == null) ? null : keyStore.getCertificate(keyAlias).getPublicKey();
			return (privateKey == null || publicKey == null) ? false : true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	String encrypt(String privateData) {
		try {
			PublicKey publicKey = keyStore.getCertificate(keyAlias).getPublicKey();
			Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// With PKCS#1 v1.5 padding, one RSA block holds at most the key length in bytes minus
			// 11. For a 1024-bit key that is 128 - 11 = 117 bytes. Longer input throws
			// IllegalBlockSizeException, which surfaces as CryptoException. getBytes uses the
			// platform default charset, which decrypt's new String must match.
			byte[] encryptedData = inputCipher.doFinal(privateData.getBytes());
			// The ciphertext is binary, so it is returned as Base64 text, the encoding decrypt
			// expects.
			return Base64Encoder.encode(encryptedData);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (KeyStoreException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	@Override
	String decrypt(String encryptedData) {
		try {
			Log.d("DeviceIdEncryptor", "[decryptDeviceId] deviceID : " + encryptedData);
			// A missing entry gives a null key, and the following init then fails, which ends as
			// CryptoException.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
			byte[] encryptedDataRead = Base64Encoder.decode(encryptedData);
			Log.d("DeviceIdEncryptor", "[decryptDeviceId] decoded : " + encryptedDataRead.length);
			Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			output.init(Cipher.DECRYPT_MODE, privateKey);
			// Fails with BadPaddingException when the data was not produced with the matching
			// public key, for example after the pair was regenerated.
			byte[] decryptedData = output.doFinal(encryptedDataRead);
			Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedData : " + encryptedDataRead.length);
			// Decodes with the platform default charset, the same one encrypt used, so the
			// original string comes back.
			String decryptedText = new String(decryptedData);
			Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedString length : " + decryptedText.length());
			return decryptedText;
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (UnrecoverableEntryException e) {
			throw new CryptoException(e);
		} catch (KeyStoreException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	boolean createKeyPair() {
		try {
			// The certificate is valid from now until ten years later. Calendar.add changes start
			// in place, so startDate must be read before the add.
			Calendar start = Calendar.getInstance();
			Date startDate = start.getTime();
			start.add(Calendar.YEAR, 10);
			Date endDate = start.getTime();
			if (providerName.compareTo("AndroidKeyStore") == 0) {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", providerName);
				// The spec binds the pair to the context and alias, and its dates, serial number
				// and subject describe the certificate the Android key store creates for the pair.
				kpg.initialize(new KeyPairGeneratorSpec.Builder(context).setAlias(keyAlias).setStartDate(startDate).setEndDate(endDate).setSerialNumber(BigInteger.valueOf(1))
					.setSubject(new X500Principal("CN=test1")).build());
				// The Android key store provider saves the generated pair under the alias itself,
				// so the returned KeyPair is not kept.
				kpg.generateKeyPair();
				return true;
			}
			else {
				// This branch generates a 1024-bit RSA pair in memory. It stores the private key
				// under the alias together with a one-certificate chain parsed from the embedded
				// PEM text.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
				kpg.initialize(1024);
				KeyPair kp = kpg.generateKeyPair();
				String certKey = "-----BEGIN CERTIFICATE-----\n" +
				"MIICZTCCAdICBQL3AAC2MA0GCSqGSIb3DQEBAgUAMF8xCzAJBgNVBAYTAlVTMSAw\n" +
				"HgYDVQQKExdSU0EgRGF0YSBTZWN1cml0eSwgSW5jLjEuMCwGA1UECxMlU2VjdXJl\n" +
				"IFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw05NzAyMjAwMDAwMDBa\n" +
				"Fw05ODAyMjAyMzU5NTlaMIGWMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZv\n" +
				"cm5pYTESMBAGA1UEBxMJUGFsbyBBbHRvMR8wHQYDVQQKExZTdW4gTWljcm9zeXN0\n" +
				"ZW1zLCBJbmMuMSEwHwYDVQQLExhUZXN0IGFuZCBFdmFsdWF0aW9uIE9ubHkxGjAY\n" +
				"BgNVBAMTEWFyZ29uLmVuZy5zdW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCB\n" +
				"iQKBgQCofmdY+PiUWN01FOzEewf+GaG+lFf132UpzATmYJkA4AEA/juW7jSi+LJk\n" +
				"wJKi5GO4RyZoyimAL/5yIWDV6l1KlvxyKslr0REhMBaD/3Z3EsLTTEf5gVrQS6sT\n" +
				"WMoSZAyzB39kFfsB6oUXNtV8+UKKxSxKbxvhQn267PeCz5VX2QIDAQABMA0GCSqG\n" +
				"SIb3DQEBAgUAA34AXl3at6luiV/7I9MN5CXYoPJYI8Bcdc1hBagJvTMcmlqL2uOZ\n" +
				"H9T5hNMEL9Tk6aI7yZPXcw/xI2K6pOR/FrMp0UwJmdxX7ljV6ZtUZf7pY492UqwC\n" +
				"1777XQ9UEZyrKJvF5ntleeO0ayBqLGVKCWzWZX9YsXCpv47FNLZbupE=\n" +
				"-----END CERTIFICATE-----\n";
				ByteArrayInputStream inStream = new ByteArrayInputStream(certKey.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate cert = cf.generateCertificate(inStream);
				Certificate[] certChain = { cert, };
				// A null password keeps the entry readable by the null-password getKey calls.
				keyStore.setKeyEntry(keyAlias, kp.getPrivate(), null, certChain);
				return true;
			}
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidAlgorithmParameterException e) {
		} catch (NoSuchProviderException e) {
		} catch (CertificateException e) {
		} catch (KeyStoreException e) {
		} catch (Exception e) {
		}
		// Every exception is swallowed without logging, so initialize only sees false.
		return false;
	}
}
