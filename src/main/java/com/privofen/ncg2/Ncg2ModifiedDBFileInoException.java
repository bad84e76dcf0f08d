/*
 * Exception with a fixed inodes-changed message and a fixed negative error code.
 */
package com.privofen.ncg2;

public class Ncg2ModifiedDBFileInoException extends Ncg2Exception {

  private static final long serialVersionUID = 1L;

  public Ncg2ModifiedDBFileInoException() {
    super("Inodes has been changed", -268434335);
  }

}
