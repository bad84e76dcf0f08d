/*
 * Exception for a file that is not DRM content; its message is built from the stored path each
 * time it is read.
 */
package com.privofen.ncg2;

public class Ncg2InvalidNcgFileException extends Ncg2Exception  {
  private static final long serialVersionUID = 1L;
  private String mFilePath;
  
  public Ncg2InvalidNcgFileException(String filePath) {
    super();
    mFilePath = filePath;
  }
  
  @Override
  public String getMessage() {
    return String.format("Ncg2InvalidNcgFileException. Non-DRM File\nPath[%s]", mFilePath);
  }
}
