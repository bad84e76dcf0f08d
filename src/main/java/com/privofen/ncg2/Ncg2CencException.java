/*
 * Exception for CENC decryption failures that puts the given text inside a fixed prefix in its
 * message.
 */
package com.privofen.ncg2;

public class Ncg2CencException extends Ncg2Exception {
  private String mMessage;
  public Ncg2CencException(String message) {
    super();
    mMessage = message;
  }
  @Override
  public String getMessage() {
    return String.format("Ncg2CencException. [%s]", mMessage);
  }
}
