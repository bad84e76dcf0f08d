package com.privofen.ncg2;

import android.util.Base64;

/**
 * Wraps Android's Base64 with NO_WRAP, so encoded text is one line; decoding uses the same flag.
 */
class Base64Encoder {
	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
