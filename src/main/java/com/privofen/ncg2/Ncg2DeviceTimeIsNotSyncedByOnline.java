/*
 * Exception asking the user to turn on automatic network time, with a fixed two-line message and a
 * fixed code.
 */
package com.privofen.ncg2;

public class Ncg2DeviceTimeIsNotSyncedByOnline extends Ncg2Exception {
  private static final long serialVersionUID = 1L;
  public Ncg2DeviceTimeIsNotSyncedByOnline() {
    super("Need to sync device time by network.\n" +
          "It means the automatic sync device-time option of Android Settings.", 
          -268433663);
  }
}
