package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ContetType 점검용 클래스
 */
@SuppressLint("DefaultLocale")
class ContentTypeChecker
{
	private Ncg2Agent mNcgAgent;
	private String path;
	
	private int NETWORK_TIMEOUT_MS = 3000;
	
	public ContentTypeChecker(Ncg2Agent ncgAgent, String requestedSetDataSourcePath)
	{
		mNcgAgent = ncgAgent;
		path = requestedSetDataSourcePath;
	}
	
	public ContentType getContentType() throws Ncg2Exception, IOException
	{
	    byte[] buffer;
	    int bufferSize;
	    
		// Only the prefix is checked, case-insensitively, so "https" URLs also take the network
		// branch; anything else is treated as a local path.
		if (path.toLowerCase().startsWith("http")) {
    		// http 통신일 경우 로컬 웹서버 주소인지 아닌지를 먼저 확인한다
			if ( path.toLowerCase().indexOf("http://127.0.0.1") != -1 ) {
				// 로컬웹서버에서 사용중인 포트 번호를 가지고 올수 있다면 포트번호까지 같이 ".m3u8" 체크 로직을 수정해야 할 수 있을 것으로 보인다.
				// 간단한 처리를 위해서 그 부분까지는 처리하지 않았다.
				if ( path.toLowerCase().indexOf(".m3u8") != -1 ) {
					return ContentType.HLS;
				} else {
					return ContentType.NONE_NCG_DRM;
				}
			} else {
	    		// 로컬웹서버가 아닌 사용자 서버에서 m3u8 컨텐츠를 연결했는지 확인하기 위한 작업				
			    buffer = new byte[512];
			    bufferSize = 0;
			    
			    // Without an app-supplied HTTP callback the probe goes out over HttpURLConnection;
			    // with one, all traffic goes through that callback.
			    if (mNcgAgent.getHttpRequestCallback() == null) {
		    		// 통신을 통해 요청받은 컨텐츠의 프로브 판독 수행
			        URL url = new URL(path);
			        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			        connection.setRequestMethod( "GET" );
			        connection.setRequestProperty("Range", "bytes=0-512");
			        connection.setConnectTimeout(NETWORK_TIMEOUT_MS);
			        connection.setReadTimeout(NETWORK_TIMEOUT_MS);
			    
			        connection.connect();
			        
			        InputStream is = connection.getInputStream();
			        try {
				        // 요청받은 데이터의 헤더 부분만 일부 읽는다.
				        while ( bufferSize < 512 ) {
				        	int nRemainLen = 512 - bufferSize;
				        	int nReadCount = is.read(buffer, bufferSize, nRemainLen);
				        	if ( nReadCount == -1 ) {
				        		break;
				        	}
				        	
				            bufferSize += nReadCount;
				        }
			        } finally {
				        // 자원 반환은 반드시 되어야 함
				        is.close();
			        }
			    } else {
			    	try {
			    		// Errors from the callback are rethrown as Ncg2Exception carrying the URL
			    		// and HTTP status, so callers see a single exception type for both paths.
			    		buffer = mNcgAgent.getHttpRequestCallback().sendRequest(path, "", 0, 512);
					} catch (Ncg2Agent.NcgHttpRequestException e) {
						e.printStackTrace();
						int httpStatusCode	= e.getHttpStatusCode();
						String httpStatusMsg= e.getHttpStatusMsg();
						String lastErrorMsg	= e.getLastErrorMsg();
						
						String errorMsg = String.format("sendRequest() Exception Occured: URL : [%s]\nHttp StatusCode : [%d]" +
														"Http Status Msg : [%s]Last Error Msg : [%s]",
								path, httpStatusCode, httpStatusMsg, lastErrorMsg);
						
						throw new Ncg2Exception(errorMsg);
					}
			    	
			    	// The callback's array length decides how much is decoded; it may be shorter
			    	// than 512.
			    	bufferSize = buffer.length; 
			    }
			    
			    // buffer에 넣어놓은 문자열에 "#EXTM3U" 가 포함되어 있는지 여부를 체크한다
			    String bufferStr = new String(buffer, 0, bufferSize);
			    // The HLS check runs first and matches "#EXTM3U" anywhere in the probe, while the
			    // NCG check needs "NCGFILE_HEADER" at offset 0.
			    if ( bufferStr.indexOf("#EXTM3U") != -1 ) {
			    	return ContentType.HLS;
				} else if (bufferStr.startsWith("NCGFILE_HEADER")) {
					// NCG 파일 헤더 확인
					return ContentType.NCG;
				} else {
					return ContentType.NONE_NCG_DRM;
				}
			}
		} else {
			// Local files are judged by the agent alone; no bytes are read here.
			return mNcgAgent.isNcgContent(path) == true ? ContentType.NCG : ContentType.NONE_NCG_DRM;
        }
	}
}
