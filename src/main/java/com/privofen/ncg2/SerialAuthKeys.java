/*
 * Two package-private getters supply the serial channel's key and IV, each as a fixed string.
 */
package com.privofen.ncg2;

/**
 * AES key and IV of the serial authentication channel. They are issued to each service and are not
 * part of this source tree, so both are empty here: StringEncrypter then refuses them and
 * serialAuthentication ends in Ncg2Exception.
 */
class SerialAuthKeys {
	String getKey() {
		return "";
	}

	String getIv() {
		return "";
	}
}
