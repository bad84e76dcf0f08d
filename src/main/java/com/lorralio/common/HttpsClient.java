/*
 * Sends form-encoded POST requests to the app's server and returns the first line of a 200
 * response as a JSONObject. It returns null on any other status or on any exception. Cookies are
 * shared with the WebView through CookieManager, keyed by the host taken from
 * LorralioApplication.wwwHost. Login-type URLs start from cleared cookies, and three of them must
 * send back a session cookie, which is then saved for later requests to reuse.
 */
package com.lorralio.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lorralio.kspace.LorralioApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////
//Http Our Server Ruquest Client

public class HttpsClient{
	
	public HttpsClient(){}
	
	//Response 값 json 으로 return
	public JSONObject post(String urlString, HashMap<String, String> postDataParams, Context context) {
		
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			// Strips ":88" from the host so cookies are saved and looked up under the same key
			// whether or not the host string carries that port.
			String domain = LorralioApplication.wwwHost.replace(":88", "");
			
			// Only a URL beginning with "https" takes the first branch; anything else is opened
			// with url.openConnection() and cast.
			if (urlString.startsWith("https")) {
				HttpsURLConnection httpsConn = info.guardianproject.a.a_2.a(url);
				conn = httpsConn;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			
			
			/* 로그인 관련 요청은 쿠키를 초기화한 후 보낸다. */
			if(urlString.contains("gateMobileWebLogin.crd") || 
			   urlString.contains("gateMobileAppLoginAuto.crd") ||
			   urlString.contains("getAppCheckInfo.crd") ||
			   urlString.contains("gateAdminAppLogin.crd") ) {
				
				// Login and app-check requests clear every stored cookie first and then send an
				// empty Cookie header, so no earlier session goes out with them.
				LorralioApplication.clearCookies();
				
				// Below API 21 the cleared store is synced through CookieSyncManager and the
				// thread then sleeps 500 ms before continuing; newer versions skip both steps.
				if (Build.VERSION.SDK_INT < 21) {
					CookieSyncManager.getInstance().sync();
					
					try {
						Thread.sleep(500);
					} catch (Exception e) {}
				}
				
				conn.setRequestProperty("Cookie", "");
				
			} else {
				// Every other request sends whatever the WebView store holds for the stripped
				// host; if it holds nothing, an empty Cookie header is sent and the gap is logged.
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(domain);
				if(cookie != null) {
					// 저장된 cookie 보내기
					conn.setRequestProperty("Cookie", cookie);
				} else {
					Log.e("HttpsConnection", "cookie is empty" + domain);
					conn.setRequestProperty("Cookie", "");
				}
			}
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");

			conn.setDoOutput(true);
			conn.setDoInput(true);
			
		    // Closing the writer and the stream ends the request body before getResponseCode()
		    // waits for the reply.
		    OutputStream os = conn.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(
		            new OutputStreamWriter(os, "UTF-8"));
		    writer.write(encodeParams(postDataParams, "UTF-8"));
		    
		    writer.flush();
		    writer.close();
		    os.close();

		    
		    // Any status other than 200 returns null without reading the body.
		    int responseCode = conn.getResponseCode();
		    
		    if (responseCode == HttpsURLConnection.HTTP_OK) {

		    	//======== RESPONSE ========
		    	
		        String line = "";
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
		        // Only the first line of the body is read and parsed, so the server's JSON must
		        // fit on one line; JSON spread over several lines makes the JSONObject constructor
		        // throw, and the method returns null.
		        line = br.readLine();
		        
		        //json 변환
		        JSONObject result = new JSONObject(line);
		        
		        // Only these three URLs save cookies; getAppCheckInfo.crd had its cookies cleared
		        // above, but no cookies from its response are stored.
		        if(urlString.contains("gateMobileWebLogin.crd") || 
				   urlString.contains("gateMobileAppLoginAuto.crd") ||
				   urlString.contains("gateAdminAppLogin.crd")) {
			        
		        	List cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
					
					boolean isPass = false;
					
					if (cookiesHeader != null) {
						
						//cookie 저장하기.
						Iterator<String> i = cookiesHeader.iterator();
						
						while (i.hasNext()) {
							String cookie = i.next();
							// HttpCookie.parse returns a list and only its first cookie is used.
							// Its name and value are stored again under the stripped host with a
							// fixed far-future expiry and path=/, so the header's own attributes
							// are dropped.
							String cookieName = HttpCookie.parse(cookie).get(0).getName();
							String cookieValue = HttpCookie.parse(cookie).get(0).getValue();
							
							Log.e("CookieLog", " cookie name] ==========> " + cookieName);
							Log.e("CookieLog", " cookieDomain]==========> " + domain);
							
							// 만료일을 2100년으로 넣어준다.
							CookieManager.getInstance().setCookie(domain,cookieName + "=" + cookieValue+ "; expires=Wed, 29-Jul-2100 04:41:31 GMT; path=/");
							
							// isPass turns true as soon as any saved cookie name contains
							// JSESSIONID.
							if (cookieName.contains("JSESSIONID") || cookieName.contains("JSESSIONID_MAIN") )
								isPass = true;
						}
						
						if (Build.VERSION.SDK_INT < 21) {
							CookieSyncManager.getInstance().sync();
							
							try {
								Thread.sleep(500);
							} catch (Exception e) {}
						}
						
					}
					
					// A login reply with no such cookie, or with no Set-Cookie header at all,
					// throws here. The generic catch below logs it and the method returns null, so
					// callers see a rejected login the same way as a network error.
					if (isPass == false) {
						
						throw new Exception();
						
					}
		        
		        } else {
		        	// Non-login replies only log when no Set-Cookie header is present; their
		        	// cookies are never stored.
		        	List cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
		        			
					if (cookiesHeader == null) {
						Log.e("HttpsConnection", "로그인 외 reponse >>>>>> " + "cookiesHeader null");
					}
		        
		        }
		        
		        return result;
		        
		    }else {
		    	Log.e("HttpsConnection", "Request response is not ok");
		        return null;
		    }

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(SSLHandshakeException se)  {
			Log.e("HttpsConnection", "[https SSLHandshakeException Exception]==========> " + se.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception ee) {
			Log.e("HttpsConnection", "[https Exception]==========> " + ee.toString());
		}
		// Reached only after a caught exception: a bad URL, a TLS handshake failure, an I/O error
		// or a JSON error all end in the same null.
		return null;
	}
	
	/**
	 * Builds a form-urlencoded body by URL-encoding each key and value in the given charset and
	 * joining the pairs with "&". Pairs come in HashMap iteration order, not insertion order. For
	 * example, {q: "a b"} gives "q=a+b", and an empty map gives "". A null key or value makes
	 * URLEncoder throw, which post turns into null.
	 */
	private String encodeParams(HashMap<String, String> params, String charset)
			throws UnsupportedEncodingException {
		
	    StringBuilder Body = new StringBuilder();
	    // isFirst keeps "&" from being written before the first pair.
	    boolean isFirst = true;

	    for (Map.Entry<String, String> entry : params.entrySet()) {
	        if (isFirst) {
	            isFirst = false;
	        } else {
	        	Body.append("&");
	        }

	        Body.append(URLEncoder.encode(entry.getKey(), charset));
	        Body.append("=");
	        Body.append(URLEncoder.encode(entry.getValue(), charset));
	    }

	    return Body.toString();
	}

	
}
