/*
 * Requests come as a text-reply form and a byte-reply form. The three getters report the status
 * code, the status message and the last error of the request just made, so they are read after a
 * send. Registration is a plain assignment to the public static field.
 */
package com.privofen.ncg.jni;

/**
 * HTTP transport that the core uses for its licence, time and app ID requests when the app supplies
 * its own (Ncg2Agent.setHttpRequestCallback); mRegisteredCallback holds the one in use, or null.
 */
public abstract class HttpRequestJniCallback {
    public static HttpRequestJniCallback mRegisteredCallback;

    public abstract String sendRequest(String url, String dataToSend);

    public abstract byte[] sendRequestResponseBytes(String url, String dataToSend);

    public abstract int getStatusCode();

    public abstract String getStatusMsg();

    public abstract String getLastErrorMsg();
}
