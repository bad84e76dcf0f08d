/*
 * Reads an HLS playlist over HTTP and finds the URI of its key file. If the playlist has no key
 * tag, it follows the line after the first variant tag to a sub-playlist and looks there instead.
 * It then reads the key file, and if that file has an NCG header it pulls out the content ID and
 * site ID. doExtract fills the fields that the getters return, so it must run first. Each download
 * reads at most 1024 bytes, either through HttpURLConnection or through the agent's registered
 * HttpRequestCallback.
 */
package com.privofen.ncg2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class M3U8KeyFileExtractor {
  /**
   * Applied separately to connecting and to each read.
   */
  private static final int NETWORK_TIMEOUT_MS = 10000;
  private final static String tagOfSubM3U8File = "#EXT-X-STREAM-INF";
  private final static String tagOfKeyFile = "#EXT-X-KEY"; 
  /**
   * The key URI value starts right after this prefix and ends at the next double quote.
   */
  private final static String tagOfKeyURI = "URI=\""; 
  
  private String mM3U8Url;
  private String mM3U8Data;
  /**
   * Set only when a key URI is found; a call that finds none leaves it as it was.
   */
  private String mKeyUrl;
  private String mKeyData;
  private boolean mIsNcgContent;
  private String mContentID;
  private String mSiteID;
  
  public String getKeyURL() {
    return mKeyUrl;
  }
  
  public void doExtract(String m3u8Url) throws Ncg2Exception, IOException {
    mM3U8Url = m3u8Url;
    mM3U8Data = downloadUrl(mM3U8Url, 1024);
    // Only the first 1024 bytes are fetched, so the header tag must appear inside them.
    if (mM3U8Data.indexOf("#EXTM3U") == -1)
      throw new IOException("Invalid M3U8 Content.");
    
    String keyUrl = getKeyFileUrl();
    if (keyUrl == null || keyUrl.length() == 0) {
      String subM3U8Url = getSubM3U8Url();
      if (subM3U8Url != null && subM3U8Url.length() > 0) {
        // A relative name is appended to the parent directory of the top URL, for example
        // "a/b/master.m3u8" plus "low.m3u8" gives "a/b/low.m3u8".
        if (subM3U8Url.startsWith("http") == false) {
          int lastIndexOfSlash = m3u8Url.lastIndexOf("/");
          subM3U8Url = m3u8Url.substring(0, lastIndexOfSlash + 1) + subM3U8Url;
        }
        
        // mM3U8Url is not updated here, so a relative key URI in the sub-playlist is resolved
        // against the top playlist's directory.
        mM3U8Data = downloadUrl(subM3U8Url, 1024);
        keyUrl = getKeyFileUrl();
        if (keyUrl != null && keyUrl.length() != 0) {
          mKeyUrl = keyUrl;
          downloadAndParseKeyFile();
        }
      }
    }
    else {
      mKeyUrl = keyUrl;
      downloadAndParseKeyFile();
    }
  }

  public boolean isNcgContent() {
    return mIsNcgContent;
  }
  
  public String getCID() {
    return mContentID;
  }
  
  public String getSiteID() {
    return mSiteID;
  }
  
  private void downloadAndParseKeyFile() throws Ncg2Exception, IOException {
    mKeyData = downloadUrl(mKeyUrl, 1024);

    // Only a key file that starts with this prefix counts as NCG content; any other key file
    // clears the flag.
    if (mKeyData.startsWith("NCGFILE_HEADER")) {
      int beginIndex;
      int endIndex;
      
      beginIndex = mKeyData.lastIndexOf("<cid>");
      if (beginIndex == -1)
        throw new Ncg2Exception("Invalid NCG KeyFile.");
      
      endIndex = mKeyData.lastIndexOf("</cid>");
      // The offset 5 is the length of "<cid>"; if the closing tag is missing, endIndex is -1 and
      // substring throws StringIndexOutOfBoundsException.
      mContentID = mKeyData.substring(beginIndex + 5, endIndex);
      
      beginIndex = mKeyData.lastIndexOf("<sid>");
      if (beginIndex == -1)
        throw new Ncg2Exception("Invalid NCG KeyFile.");
      
      endIndex = mKeyData.lastIndexOf("</sid>");
      mSiteID = mKeyData.substring(beginIndex + 5, endIndex);
      
      mIsNcgContent = true;
    }
    else {
      mIsNcgContent = false;
    }
  }
  
  /**
   * Returns the whole line that follows the first variant tag, or null when there is no such tag;
   * both lines must end with a newline.
   */
  private String getSubM3U8Url() throws Ncg2Exception {
    String url = null;
    
    int beginIndex = mM3U8Data.indexOf(tagOfSubM3U8File);
    if (beginIndex != -1) {
      int endLineIndex = mM3U8Data.indexOf("\n", beginIndex);
      if (endLineIndex == -1)
        throw new Ncg2Exception("Invalid M3U8 Content.");
      
      ++endLineIndex;
      int endIndex = mM3U8Data.indexOf("\n", endLineIndex);
      if (endIndex == -1)
        throw new Ncg2Exception("Invalid M3U8 Content.");
      
      url = mM3U8Data.substring(endLineIndex, endIndex);
    }
    
    return url;
  }
  
  /**
   * Returns null when there is no key tag, but throws when the tag exists and its quoted URI
   * cannot be found.
   */
  private String getKeyFileUrl() throws IOException {
    String url = null;
    
    int beginIndex = mM3U8Data.indexOf(tagOfKeyFile);
    if (beginIndex != -1) {
      beginIndex = mM3U8Data.indexOf(tagOfKeyURI, beginIndex);
      if (beginIndex == -1)
        throw new IOException("Invalid M3U8 Content.");
      
      beginIndex += tagOfKeyURI.length();
      int endIndex = mM3U8Data.indexOf("\"", beginIndex);
      if (endIndex == -1)
        throw new IOException("Invalid M3U8 Content.");
      
      url = mM3U8Data.substring(beginIndex, endIndex);
      // The "http" prefix test also matches "https" URIs, which are left as they are.
      if (url.startsWith("http") == false) {
        int lastIndexOfSlash = mM3U8Url.lastIndexOf("/");
        url = mM3U8Url.substring(0, lastIndexOfSlash + 1) + url;
      }
    }

    return url;
  }

  private String downloadUrl(String url, int read_byte)
  throws Ncg2HttpException, IOException {
    Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
    Ncg2Agent.HttpRequestCallback httpReqCallback = ncgAgent.getHttpRequestCallback();
    if (httpReqCallback == null) {
      InputStream is = null;
      HttpURLConnection conn = null;
      try {
          URL uri = new URL(url);
          conn = (HttpURLConnection)uri.openConnection();
          // With read_byte 1024 this asks for "bytes=0-1023", the first 1024 bytes.
          conn.setRequestProperty("Range", String.format("bytes=0-%d", read_byte - 1));
          conn.setRequestMethod("GET");
          conn.setConnectTimeout(NETWORK_TIMEOUT_MS);
          conn.setReadTimeout(NETWORK_TIMEOUT_MS);
          conn.connect();
          int httpStatusCode = conn.getResponseCode();
          String httpStatusMsg = conn.getResponseMessage();
          // 200 is accepted for servers that ignore the Range header and 206 for partial content.
          if (httpStatusCode != HttpURLConnection.HTTP_OK && 
            httpStatusCode != HttpURLConnection.HTTP_PARTIAL) {
            throw new Ncg2HttpException(url, httpStatusMsg, httpStatusCode);
          }
          
          is = conn.getInputStream();
          int readSize = 0;
          byte[] respData = new byte[read_byte];
          // Stops when the buffer is full or when read returns 0 or -1, so a short body yields
          // fewer bytes.
          for (;;) {
            int read = is.read(respData, readSize, read_byte - readSize);
            if (read > 0) {
              readSize += read;
              if (readSize >= read_byte)
                break;
            }
            else
              break;
          }
          // Decodes with the platform default charset, unlike the callback path below, which uses
          // UTF-8.
          return new String(respData, 0, readSize);
      } finally {
        if (is != null)
          is.close();
        if (conn != null)
          conn.disconnect();
      }
    }
    else {
      try {
        // The callback gets offset 0 and the same length cap, and its whole returned array is
        // decoded.
        byte[] respData = httpReqCallback.sendRequest(url ,"", 0, read_byte);
        return new String(respData, "UTF-8");
      } catch (Ncg2Agent.NcgHttpRequestException e) {
        // Keeps the callback's HTTP status code and the URL in the rethrown exception.
        throw new Ncg2HttpException(e, url, e.getMessage(), e.getHttpStatusCode());
      }
    }
  }
}
