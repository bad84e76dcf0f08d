/*
 * Exception with one fixed error code and either a default screen-recorder message or one the
 * caller gives.
 */
package com.privofen.ncg2;

public class Ncg2DetectedScreenRecorder extends Ncg2Exception {
  private static final long serialVersionUID = 1L;
  public Ncg2DetectedScreenRecorder() {
    super("Detected Screen Recorder Application", -251658235);
  }
  public Ncg2DetectedScreenRecorder(String message) {
    super(message, -251658235);
  }
}
