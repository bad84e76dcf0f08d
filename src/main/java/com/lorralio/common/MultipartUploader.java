/*
 * Streams a multipart/form-data request to a URL over one HttpURLConnection. The constructor
 * connects at once and opens the request body, so addFormField and addFilePart write each part
 * straight to the network in call order. finish must be called last: it writes the closing
 * boundary and reads the reply. Cookies that the WebView store holds for the URL are sent with the
 * request.
 */
package com.lorralio.common;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploader {

	private final String boundary;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private PrintWriter writer;
	private String charset;

	public MultipartUploader(String requestURL, String charset) throws IOException {

		this.charset = charset;
		// The boundary is the current millisecond count wrapped in "===". Each part starts with
		// --boundary and the body ends with --boundary--, so the boundary string must not appear
		// inside any part.
		boundary = "===" + System.currentTimeMillis() + "===";
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		
		// Get และ Set Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(connection.getURL().toString());
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}

		// Headers, including Cookie, must be set before connect(); after it only body writes
		// remain.
		connection.connect();
		outputStream = connection.getOutputStream();
		// This PrintWriter auto-flushes only on println, so each method calls flush itself.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
		writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
		writer.append("\r\n");
		writer.append(value).append("\r\n");
		writer.flush();
	}

	/**
	 * The part headers go through the writer and are flushed before the raw file bytes are written
	 * straight to outputStream; without that flush, buffered header text would land after the file
	 * content. The file is copied in 4096-byte chunks and then followed by CRLF. The Content-Type
	 * is guessed from the file name.
	 */
	public void addFilePart(String fieldName, File uploadFile) throws IOException {

		String fileName = uploadFile.getName();
		writer.append("--" + boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
		writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		writer.append("\r\n");
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		outputStream.flush();
		inputStream.close();

		writer.append("\r\n");
		writer.flush();		
	}

	/**
	 * Writes --boundary--, closes the writer, which also closes the body, and then reads the
	 * reply. On status 200 it returns the non-empty response lines and disconnects; on any other
	 * status it throws IOException carrying the code.
	 */
	public List<String> finish() throws IOException {

		List<String> response = new ArrayList<String>();
		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();

		// 서버에서 보낸 응답을 받아옴
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty()) {
					response.add(line);
				}
			}
			reader.close();
			connection.disconnect();
		} else {
			throw new IOException("Server returned non-OK status: " + status);
		}

		return response;
	}
}
