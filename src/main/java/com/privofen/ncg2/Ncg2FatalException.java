/*
 * Exception that passes only a caller's message to Ncg2Exception.
 */
package com.privofen.ncg2;

public class Ncg2FatalException extends Ncg2Exception {

  private static final long serialVersionUID = 1L;
  public Ncg2FatalException(String message) {
    super(message);
  }
}
