/*
 * License failure that stores the result code in the inherited mErrorCode and keeps the CID, path
 * and reason, then prints all of them in a multi-line message.
 */
package com.privofen.ncg2;

public class Ncg2InvalidLicenseException extends Ncg2Exception {
  private static final long serialVersionUID = 1L;

  private String mCID;
  private String mContentPath;
  private String mReason;
  
  public Ncg2InvalidLicenseException(String message, int resultCode, String cid, String contentPath, String reason) {
    super(message);
    mErrorCode = resultCode;
    mCID = cid;
    mContentPath = contentPath;
    mReason = reason;
  }
  
  @Override
  public String getMessage() {
    // %08x prints the code as eight hex digits, so a negative code appears in its two's-complement
    // form.
    return String.format(
        "Ncg2InvalidLicenseException Exception\n\t result code : [0x%08x]\n\t CID : [%s]\n\t Path : [%s]\n\t Resason : [%s]\n\t message : [%s]\n"
        , mErrorCode, mCID, mContentPath, mReason, super.getMessage() );
  }
}
