/*
 * Abstract entry point of the DRM agent, obtained in this package through
 * Ncg2SdkFactory.getNcgAgentInstance(). It bundles the nested policy and license enums, the plain
 * header and license holders, and the callback, CENC and file-access interfaces, along with the
 * abstract operations for init, licenses, logging and playback. A non-null HttpRequestCallback
 * makes M3U8KeyFileExtractor send its downloads through the app instead of HttpURLConnection.
 */
package com.privofen.ncg2;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public abstract class Ncg2Agent {
  public static final int DEFAULT_COUNT_OF_EXECUTION_LIMIT = 0;
  /**
   * Enum constants are single shared instances, so setCountOfExecutionLimit changes the limit for
   * every user of that constant in the process.
   */
  public static enum OfflineSupportPolicy {
    NotSupportOffline(1), 
    OfflineSupport(2);
    
    private int policyCode;
    /**
     * Starts at DEFAULT_COUNT_OF_EXECUTION_LIMIT, which is 0, until a setter call changes it.
     */
    private int countOfExecutionLimit = DEFAULT_COUNT_OF_EXECUTION_LIMIT;
    OfflineSupportPolicy(int code) {
      this.policyCode = code;
    }
    public int getPolicyCode() {
      return policyCode;
    }
    public void setCountOfExecutionLimit(int count) {
      this.countOfExecutionLimit = count;
    }
    public int getCountOfExecutionLimit() {
      return this.countOfExecutionLimit;
    }    
  }

  /**
   * The extra-data map is stored on the shared enum constant, so the map set last is the one every
   * holder of that constant sees.
   */
  public static enum LicenseValidation {
    ValidLicense, 
    NotExistLicense, 
    ExpiredLicense, 
    BeforeStartDate, 
    ExceededPlayCount, 
    ExternalDeviceDisallowed, 
    RootedDeviceDisallowed,
    DeviceTimeModified,
    OfflineNotSupported,
    OfflineStatusTooLong,
    NotAuthorizedAppID,
    ScreenRecorderDetected;
    
    private HashMap<String, String> mExtraData;
    public void setExtraData(HashMap<String, String> extraData) {
      mExtraData = extraData;
    }
    public HashMap<String, String> getExtraData() {
      return mExtraData;
    }
  };
  
  /**
   * Declared as an inner class without static, so an instance can only be created from an
   * enclosing Ncg2Agent instance.
   */
  public class HeaderInformation {
    public String serviceProvider;
    public String acquisitionURL;
    public String packageDate;
    public String binding;
    public String contentID;
    public String siteID;
  }
  /**
   * Also an inner class; its fields have no validation and hold whatever the implementation fills
   * in.
   */
  public class LicenseInformation {
    public LicenseValidation licenseValidation;
    public String playStartDate;
    public String playEndDate;
    public int playTotalCount;
    public int playDurationHour;
    public int playRemainCount;
    
    // option & option setting field
    public String playVerificationMethod;
    /**
     * Initialised to the character code of 'a', which is 97, as is abnormal_device below.
     */
    public int opt_externalDisplay = 'a';
    public int opt_aps = 0;
    public int opt_cgms_a = 0;
    public int opt_cavendish = 0;
    public int opt_hdcp = 0;
    public int abnormal_device = 'a';
    public int abd_sendreport = 0;
    /**
     * Has no initialiser, so it stays 0 until it is set.
     */
    public int abd_externaldisplay;
  }
  
  /**
   * M3U8KeyFileExtractor calls only the four-argument sendRequest, with an empty request type,
   * offset 0 and its 1024-byte cap, and decodes the whole returned array as UTF-8.
   */
  public static interface HttpRequestCallback {
    public String sendRequest(String url, String requestType) throws NcgHttpRequestException;
    public byte[] sendRequestResponseBytes(String url, String requestType) throws NcgHttpRequestException;
    public byte[] sendRequest(String url, String requestType, int offset, int readlength) throws NcgHttpRequestException;
  }
  
  /**
   * The constructor passes no message to Exception, so getMessage returns null; the status text
   * and error text are only reachable through the getters.
   */
  public static class NcgHttpRequestException extends Exception {
    private static final long serialVersionUID = 1L;
    private int    mHttpStatusCode;
    private String mHttpStatusMsg;
    private String mLastErrorMsg;
    
    public NcgHttpRequestException(int http_status_code, String http_status_msg, String last_error_msg) {
      super();
      mHttpStatusCode = http_status_code;
      mHttpStatusMsg = http_status_msg;
      mLastErrorMsg = last_error_msg;
    }
    
    public int getHttpStatusCode() {
      return mHttpStatusCode;
    }
    
    public String getHttpStatusMsg() {
      return mHttpStatusMsg;
    }
    
    public String getLastErrorMsg() {
      return mLastErrorMsg;
    }
  }
  
  public static interface NcgExceptionalEventListener {
    public void log(String log);
    public void logException(Exception exception);
  }
  
  /**
   * prepareCencDecrypt and decryptCencSample report failures as Ncg2CencException;
   * decryptCencSample takes the IV, sample offset, clear and encrypted chunk sizes and sample
   * bytes, and returns a byte array.
   */
  public static interface NcgCenc {
    public int setLicense(String cid, String path);
    public int prepareCencDecrypt() throws Ncg2CencException;
    public void clearCencDecrypt();
    public byte[] decryptCencSample(byte[] iv, int sampleOffset, 
        int[] clearChunks, int[] encryptedChunks, byte[] sampleData) throws Ncg2CencException;
  }
  
  /**
   * seek, read and getCurrentFilePointer throw Ncg2Exception; read takes a buffer and a length,
   * both sized as long.
   */
  public static interface NcgFile {
    public static enum SeekMethod {
      Begin, Current, End;
    };
    
    public void open(String filePath);
    public void open(String filePath, boolean allowOfflinePlayback);
    public void prepare();
    public int  decreasePlayCount();
    public void close();
    public void seek(long offset, SeekMethod seekMethod) throws Ncg2Exception;
    public long read(byte[] buf, long read_len) throws Ncg2Exception;
    public long getCurrentFilePointer() throws Ncg2Exception;
    public int  getHeaderSize();
    public InputStream getInputStream();
  }

  /**
   * Overloads add an app ID, an app key and an offline-removal flag in turn.
   */
  public abstract void init(Context context, OfflineSupportPolicy offlinePolicy);
  public abstract void init(Context context, OfflineSupportPolicy offlinePolicy, String appId);
  public abstract void init(Context context, OfflineSupportPolicy offlinePolicy, String appId, String appKey);
  public abstract void init(Context context, OfflineSupportPolicy offlinePolicy, String appId, String appKey, boolean allowOfflineRemovingVFile);
  public abstract void release();
  public abstract boolean isInitialized();

  public abstract void setExceptionalEventListener(NcgExceptionalEventListener listener);
  public abstract boolean isNcgContent(String filePath) throws Ncg2Exception;
  /**
   * Returns the Ncg2LocalWebServer interface that turns HLS URLs, progressive URLs and local files
   * into playback strings.
   */
  public abstract Ncg2LocalWebServer getLocalWebServer();
  public abstract HeaderInformation     getHeaderInfo(String filePath);
  public abstract LicenseInformation    getLicenseInfo(String filePath);
  public abstract LicenseInformation    getLicenseInfoByCID(String cid, String siteID);
  public abstract boolean               checkMethodTypeA(String filePath);
  public abstract void updateSecureTime() throws Ncg2Exception;
  public abstract String getCurrentSecureTime();
  
  public abstract void enableLog();
  public abstract void disableLog();
  public abstract boolean isEnabledLog();
  
  public abstract void removeRODBFile(Context context);
  public abstract void removeRODBFile(Context context, String Path);
  public abstract String getSecureDeviceID();
  public abstract int serialAuthentication(final Context context, final String[] serialNoArray, final File noticePageImageFile, final String language) throws Ncg2Exception;

  public abstract void addLicense(String path, String downloadUrl);
  public abstract void addLicense(String path, String downloadUrl, String cid, String siteID, int totalCount, int dnpHour, int dnpCount, boolean allowExternalDisplay);
  public abstract void removeAllTemporaryLicense();
  
  public abstract String downloadAndDecryptByNcgSdkPrivateKey(final String localFilePath);

  public abstract void enableScreenRecorderDetecting(boolean enable);
  
  public abstract void acquireLicenseByPath(String contentPath, String binding, String acquisitionUrl);
  public abstract void acquireLicenseByPath(String contentPath, String binding, String acquisitionUrl, boolean allowExternalDisplay);
  public abstract void acquireLicenseByCID(String cid, String siteID, String binding, String acquisitionUrl);
  public abstract void acquireLicenseByCID(String cid, String siteID, String binding, String acquisitionUrl, String deviceID);
  public abstract void acquireLicenseByCID(String cid, String siteID, String binding, String acquisitionUrl, String deviceID, boolean allowExternalDisplay);
  public abstract void acquireLicenseByToken(String serviceProvider, String siteID, String binding, String acquisitionUrl, String token, boolean allowExternalDisplay);

  public abstract String sendCustomChannelRequest(String contentPath, String requestData);
  
  public abstract Ncg2Agent.LicenseValidation checkLicenseValidByCID(String cid);
  public abstract Ncg2Agent.LicenseValidation checkLicenseValidByCID(String cid, String siteID);
  public abstract Ncg2Agent.LicenseValidation checkLicenseValid(String filePath) throws Ncg2Exception;
  public abstract boolean isLicenseValid(String filePath) throws Ncg2Exception;
  public abstract void removeLicenseByPath(String filePath) throws Ncg2Exception;
  public abstract void removeLicenseByCID(String cid) throws Ncg2Exception;
  public abstract void removeLicenseByCID(String cid, String siteID) throws Ncg2Exception;
  public abstract void removeLicenseAllCID();
  
  public abstract NcgFile createNcgFile();
  public abstract void decreasePlayCount(String filePath);
  
  /**
   * When this is set to a non-null callback, the extractor sends its requests through it and wraps
   * NcgHttpRequestException into Ncg2HttpException.
   */
  public abstract void setHttpRequestCallback(HttpRequestCallback httpRequestCallback);
  public abstract HttpRequestCallback getHttpRequestCallback();
  public abstract long getNcgCoreContext();

  //  for CENC
  public abstract NcgCenc getNcgCenc();
  
  public abstract void enableDirectlyDeviceID();
  
  // for PallyCon
  public abstract String readPallyconInfoTypeA();
  public abstract String readPallyconInfoTypeB();
  public abstract String readPallyconInternalInfoTypeA();
  
  public abstract boolean isPallyconFile(String contentPath);
  /**
   * Package-private and abstract, so only a subclass in this package can override it, and only a
   * class in this package can be concrete.
   */
  abstract void processAfterDownload(String internalID, String externalID) throws Ncg2Exception;
}
