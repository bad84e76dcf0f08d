/*
 * Carries only the cause; RuntimeException(Throwable) sets the message to the cause's toString.
 */
package com.privofen.ncg2;

/**
 * A failure of the device ID encryption; unchecked, as the encryptors declare nothing.
 */
class CryptoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
