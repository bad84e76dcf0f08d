/*
 * Adapts the app's Ncg2Agent.HttpRequestCallback to the JNI HttpRequestJniCallback so native code
 * can make HTTP requests through the app. Each send method calls the callback and catches
 * NcgHttpRequestException instead of letting it propagate. The caught exception's status code,
 * status message and error text are stored and logged, and an empty result is returned. In
 * sendRequest and sendRequestResponseBytes a null result becomes empty, and the getters report the
 * stored status values.
 */
package com.privofen.ncg2;

import android.util.Log;

import com.privofen.ncg.jni.HttpRequestJniCallback;

import java.io.UnsupportedEncodingException;

// 앱의 HttpRequestCallback 을 JNI 콜백으로 연결하고, 실패 시 상태 코드와 메시지를 보관한다.
class NcgHttpRequestAdapter extends HttpRequestJniCallback {
	Ncg2Agent.HttpRequestCallback callback;
	/**
	 * Starts at 0 and Unknown and changes only on an empty text response or a caught exception, so
	 * after one failure a later successful call still reports the old values.
	 */
	int statusCode;
	String statusMsg = "Unknown";
	String lastErrorMsg = "Unknown";
	NcgHttpRequestAdapter(Ncg2Agent.HttpRequestCallback requestCallback){
		callback = requestCallback;
	}

	Ncg2Agent.HttpRequestCallback getCallback() {
		return callback;
	}

	@Override
	public String sendRequest(String url, String dataToSend) {
		try {
			String result;
			result = callback.sendRequest(url,dataToSend);
			if (result==null) {
				result = "";
			}
			// An empty body is still a success: status becomes 200 and the messages say zero bytes
			// came back, unlike the catch path, which stores the exception's values.
			if (result.length() == 0){
				statusCode = 200;
				statusMsg = "Server response zero byte.";
				lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
			}

			return result;

		} catch (Ncg2Agent.NcgHttpRequestException e) {
			statusCode = e.getHttpStatusCode();
			statusMsg = e.getHttpStatusMsg();
			lastErrorMsg = e.getLastErrorMsg();
			Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode+"Http Status Msg : "+ statusMsg +"Last Error Msg : "+ lastErrorMsg);
			return "";
		}
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getStatusMsg() {
		// A null stored message, which the catch blocks can copy in from the exception, comes back
		// as an empty string.
		if (statusMsg==null)
			return "";
		else
			return statusMsg;
	}

	@Override
	public String getLastErrorMsg() {
		if (lastErrorMsg == null){
			return "";
		}else{
			return lastErrorMsg;
		}
	}


	// 응답을 byte[] 로 받아 UTF-8 문자열로 변환한다.
	public String sendRequestWithParams(String url, String dataToSend, int intValue0, int intValue1) {
		try {
			// Passes the two ints to the callback's byte-array overload and decodes the bytes as
			// UTF-8.
			byte[] result = callback.sendRequest(url,dataToSend, intValue0, intValue1);
			String result2 = new String(result, "UTF-8");
			if (result2.length() == 0){
				statusCode = 200;

				statusMsg = "Server response zero byte.";

				lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
			}

			return result2;

		} catch (Ncg2Agent.NcgHttpRequestException e) {
			statusCode = e.getHttpStatusCode();
			statusMsg = e.getHttpStatusMsg();
			lastErrorMsg = e.getLastErrorMsg();
			Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode+"Http Status Msg : "+ statusMsg +"Last Error Msg : "+ lastErrorMsg);
			return "";
		}
		catch (UnsupportedEncodingException e) {
			statusCode = -1;

			statusMsg = "UnsupportedEncodingException Exception!";

			lastErrorMsg = e.getMessage();

			return "";
		}
	}

	@Override
	public byte[] sendRequestResponseBytes(String url, String dataToSend) {
		try {
			byte[] result = callback.sendRequestResponseBytes(url,dataToSend);
			// Null becomes an empty array; unlike the text methods, an empty array does not set
			// the zero-byte status.
			if (result == null){
				result = new byte[0];
			}
			return result;

		} catch (Ncg2Agent.NcgHttpRequestException e) {
			statusCode = e.getHttpStatusCode();
			statusMsg = e.getHttpStatusMsg();
			lastErrorMsg = e.getLastErrorMsg();
			Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode+"Http Status Msg : "+ statusMsg +"Last Error Msg : "+ lastErrorMsg);
			return new byte[0];
		}
	}
}
