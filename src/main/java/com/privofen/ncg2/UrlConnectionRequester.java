/*
 * Sends simple HTTP GET or POST requests with form-encoded parameters and returns the response
 * body as one trimmed string. Both methods use the same 5-second timeouts and read the body the
 * same way, joining lines without separators. Every failure is rethrown as Ncg2HttpException
 * carrying the base URL, the cause's message and code -1. Failures include a malformed URL, a
 * network error, an HTTP error status and null parameters.
 */
package com.privofen.ncg2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class UrlConnectionRequester {
	/**
	 * Sends url_parameter_data as the query string, after the URL.
	 */
	public static String sendRequestByGetMethod(String url_string, String url_parameter_data) throws Ncg2HttpException {
        String readline = "";
        String data = "";

        try {
			URL url = new URL(url_parameter_data.length() > 0 ? url_string + "?" + url_parameter_data : url_string);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Both values are milliseconds. A stalled connect or read throws
			// SocketTimeoutException after 5 seconds.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// getInputStream sends the request and throws an IOException for an HTTP error status,
			// so only successful responses reach the loop.
			InputStreamReader inputStreamReader = new InputStreamReader(
				conn.getInputStream()
			);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while((readline = bufferedReader.readLine()) != null) {
				data += ("" + readline);
			}
			bufferedReader.close();
			inputStreamReader.close();
		} catch (BindException e) {
			// Every catch maps to the same exception. BindException, ConnectException,
			// NoRouteToHostException and PortUnreachableException extend SocketException, so they
			// must come before its catch or the code does not compile.
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (ConnectException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (HttpRetryException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (MalformedURLException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (NoRouteToHostException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (PortUnreachableException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (ProtocolException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (SocketException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (SocketTimeoutException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (UnknownHostException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (UnknownServiceException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (Exception e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		}

		// Leading and trailing whitespace is removed, and an empty body returns "".
		return data.trim();
	}

	public static String sendRequestByPostMethod(String url_string, String url_parameter_data) throws Ncg2HttpException {
        String readline = "";
        String data = "";

        try {
            // Unlike the GET method, the parameters never go into the URL; they are sent as the
            // request body.
            URL url = new URL(url_string);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Without doOutput, getOutputStream throws ProtocolException.
            conn.setDoOutput(true);

            OutputStream outputStream = conn.getOutputStream();
            // The writer uses the platform default charset, so any non-ASCII parameters are
            // encoded with it.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                outputStream
            );

            // Null parameters throw here and end as Ncg2HttpException. The writer is flushed and
            // closed so the whole body is sent before the response is requested.
            outputStreamWriter.write(url_parameter_data);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // The response is read only after the body is complete, and an HTTP error status
            // throws here as in the GET method.
            InputStreamReader inputStreamReader = new InputStreamReader(
                conn.getInputStream()
            );

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            while((readline = bufferedReader.readLine()) != null) {
                data += ("" + readline);
            }
            bufferedReader.close();
            inputStreamReader.close();
        } catch (BindException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (ConnectException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (HttpRetryException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (MalformedURLException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (NoRouteToHostException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (PortUnreachableException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (ProtocolException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (SocketException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (SocketTimeoutException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (UnknownHostException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (UnknownServiceException e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		} catch (Exception e) {
			throw new Ncg2HttpException(url_string, e.getMessage(), -1);
		}

		return data.trim();
	}
}
