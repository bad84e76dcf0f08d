/*
 * Signals that the license forbids an external display, and passes a fixed message and result code
 * to the base class.
 */
package com.privofen.ncg2;

public class Ncg2DetectedExternalDisplayException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2DetectedExternalDisplayException() {
		super("The license does not allow an external display.", -268435193);
	}
}
