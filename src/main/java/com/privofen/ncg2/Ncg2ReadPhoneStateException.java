/*
 * Exception with one fixed negative code and either a default read-phone-state failure message or
 * the caller's.
 */
package com.privofen.ncg2;

public class Ncg2ReadPhoneStateException extends Ncg2Exception {

  private static final long serialVersionUID = 1L;
  public Ncg2ReadPhoneStateException() {
    super("Fail to Read Phone State", -251658234);
  }
  public Ncg2ReadPhoneStateException(String message) {
    super(message, -251658234);
  }
}
