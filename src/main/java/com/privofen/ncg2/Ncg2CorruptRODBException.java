package com.privofen.ncg2;

/**
 * Exception with a fixed device-ID-changed message and a fixed negative error code.
 */
public class Ncg2CorruptRODBException extends Ncg2Exception {

  private static final long serialVersionUID = 1L;

  public Ncg2CorruptRODBException() {
    super("Device id has been changed", -268434331);
  }

}
