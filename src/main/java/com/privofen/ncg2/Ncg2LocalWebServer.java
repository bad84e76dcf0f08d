/*
 * Contract for a local playback server. Callers set checking options and a listener, then register
 * remote HLS URLs, progressive-download URLs or local file paths, each of which returns a String
 * for playback. Variants take an explicit CID and site ID, an acquisition URL or an
 * includeChecking flag, and every add method may throw Ncg2Exception. clearPlaybackUrls drops what
 * was registered.
 */
package com.privofen.ncg2;

public interface Ncg2LocalWebServer{
  public void setEnableUserAgentChecking(boolean value);
  public void setCookieChecking(boolean value);
  public void setCustomCookie(String value);
  public void setEnableMultipleConnectDetection(boolean value);
  public void setWebServerListener(WebServerListener listener);
  
  public String addProgressiveDownloadUrlForPlayback(String progressiveDownloadUrl) throws Ncg2Exception;
  public String addProgressiveDownloadUrlForPlaybackByCID(String progressiveDownloadUrl, String cid, String siteID) throws Ncg2Exception;
  public String addHttpLiveStreamUrlForPlayback(String httpLiveStreamUrl) throws Ncg2Exception;
  public String addHttpLiveStreamUrlForPlayback(String httpLiveStreamUrl, String cid, String siteID) throws Ncg2Exception;
  public String addHttpLiveStreamUrlForPlayback(String httpLiveStreamUrl, boolean includeChecking) throws Ncg2Exception;
  public String addHttpLiveStreamUrlForPlayback(String httpLiveStreamUrl, String cid, String siteID, boolean includeChecking) throws Ncg2Exception;
  public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String httpLiveStreamUrl) throws Ncg2Exception;
  /**
   * contentSize is given by the caller and is not read from the file through this interface.
   */
  public String addLocalFilePathForPlayback(String contentPath, long contentSize) throws Ncg2Exception;
  public String addLocalFilePathForPlayback(String contentPath, String acquisitionUrl, long contentSize) throws Ncg2Exception;
  public String addLocalFilePathForPlaybackByCID(String contentPath, String cid, String siteID, long contentSize) throws Ncg2Exception;
  public String addLocalFilePathForPlaybackByCID(String contentPath, String cid, String siteID, String acquisitionUrl, long contentSize) throws Ncg2Exception;
  public void clearPlaybackUrls();
  public boolean isHdmiDetecting();


  
  /**
   * Notification codes run from 1000 to 1005 and error codes start at 10000; some numbers in the
   * error range, such as 10001 and 10005, have no constant.
   */
  public static interface WebServerListener {
    public static final int LWS_NOTIFY_SUCCESS = 1000;
    public static final int LWS_NOTIFY_NETWORK_ERROR = 1001;
    public static final int LWS_NOTIFY_DNP_READ_FAIL_PLAY_ERROR = 1002;
    public static final int LWS_NOTIFY_HDMI_DETECTED = 1003;
    public static final int LWS_NOTIFY_DECRYPT_DISABLED = 1004;
    public static final int LWS_NOTIFY_SCREEN_RECORDER_DETECTED = 1005;
    
    public static final int LWS_ERROR_UNKNOWN_ERROR = 10000;
    public static final int LWS_ERROR_FILE_IO_ERROR = 10002;
    public static final int LWS_ERROR_HLS_PROXY_SERVER_ERROR = 10003;
    public static final int LWS_ERROR_SECURITY_THREAT_DETECTED = 10004;
    public static final int LWS_ERROR_INVALID_LICENSE_ERROR = 10006;
    public static final int LWS_ERROR_UNSUPPORTED_OPERATION_ERROR = 10007;
    public static final int LWS_ERROR_INVALID_PARAMETER_ERROR = 10008;
    public static final int LWS_ERROR_LOCAL_WEBSERVER_STOPED_ERROR = 10009;
    public static final int LWS_ERROR_INVALID_PLAYER_ERROR=10010;
    public static final int LWS_ERROR_TRIAL_TIME_OUT=10012;
    public static final int LWS_ERROR_HTTP_PROXY_INTERNAL_ERROR = 10015;
    
    /**
     * The state codes are 0x20 to 0x22, which is 32 to 34 in decimal.
     */
    public enum PlayerState {
        Unknown         (0x000020), 
        ReadyToPlay     (0x000021), 
        Fail            (0x000022);      
        private int mCode;
        PlayerState(int code) {
          mCode = code;
        }
        public int getStateCode() {
          return mCode;
        }
    };
    
    public  void onError(int notifyCode, String message) ;
    public  void onNotification(int notifyCode, String message) ;
    /**
     * The listener reports the player's state back as one of the PlayerState values.
     */
    public PlayerState onCheckPlayerStatus(String message) ;
  }
};
