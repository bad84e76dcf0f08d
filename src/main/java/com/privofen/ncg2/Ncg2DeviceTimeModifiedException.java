/*
 * Signals that the device clock was found modified, and passes a fixed message and result code to
 * the base class.
 */
package com.privofen.ncg2;

public class Ncg2DeviceTimeModifiedException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2DeviceTimeModifiedException() {
		super("The device time has been modified.", -268433663);
	}
}
