/*
 * Signals that the license forbids a rooted device, and passes a fixed message and result code to
 * the base class.
 */
package com.privofen.ncg2;

public class Ncg2DetectedRootingDeviceException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2DetectedRootingDeviceException() {
		super("The license does not allow a rooted device.", -268435194);
	}
}
