/*
 * Ncg2Exception subtype that checkLicenseValidity throws when the license check reports
 * OfflineNotSupported; each constructor hands its arguments straight to the superclass.
 */
package com.privofen.ncg2;

class Ncg2OfflineNotSupportedException extends Ncg2Exception {

	private static final long serialVersionUID = 4983784890063341278L;

	public Ncg2OfflineNotSupportedException(Throwable aThrowable) {
		super(aThrowable);
	}

	public Ncg2OfflineNotSupportedException(String aString, Throwable aThrowable) {
		super(aString, aThrowable);
	}

	public Ncg2OfflineNotSupportedException(String aString) {
		super(aString);
	}

	public Ncg2OfflineNotSupportedException(String aString, int aErrorCode) {
		super(aString, aErrorCode);
	}

	/**
	 * The fixed message and error code used by checkLicenseValidity.
	 */
	public Ncg2OfflineNotSupportedException() {
		super("The policy is set not to support offline", -268433664);	}
}
