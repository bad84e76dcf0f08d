/*
 * Exception with a fixed device-model mismatch message and no explicit error code.
 */
package com.privofen.ncg2;

public class Ncg2DeviceNotMatchedException extends Ncg2Exception {

  private static final long serialVersionUID = 1L;

  public Ncg2DeviceNotMatchedException() {
    super("device model doesn't matched.");
  }

}
