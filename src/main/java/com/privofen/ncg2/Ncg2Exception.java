/*
 * Extends RuntimeException with an int result code. Only the (message, errorCode) constructor
 * stores a code. The other constructors mirror RuntimeException's and leave mErrorCode at its
 * default of zero, so a subclass that needs a code must call that one.
 */
package com.privofen.ncg2;

/**
 * Base of the SDK's exceptions; it carries the NCG result code. It is unchecked, as the app catches
 * it around agent calls that declare nothing (the agent rethrows it through sneakyThrow).
 */
public class Ncg2Exception extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected int mErrorCode;

	public Ncg2Exception() {
		super();
	}

	public Ncg2Exception(String message) {
		super(message);
	}

	public Ncg2Exception(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public Ncg2Exception(Throwable cause) {
		super(cause);
	}

	public Ncg2Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
