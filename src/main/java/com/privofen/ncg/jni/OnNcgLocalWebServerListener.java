/*
 * Keeps one listener at a time in a static field; setting a new one replaces it, and null clears
 * it. Subclasses implement both code-and-message callbacks and the boolean player status check.
 */
package com.privofen.ncg.jni;

/**
 * Events of the local web server: notifications 1000-1005 and errors from 10000 (see
 * Ncg2LocalWebServer.WebServerListener); onCheckPlayerStatus asks whether the player of a URL is
 * still alive.
 */
public abstract class OnNcgLocalWebServerListener {
    public static OnNcgLocalWebServerListener mRegisteredListener;

    public static void setOnNcgLocalWebServerListener(OnNcgLocalWebServerListener listener) {
        mRegisteredListener = listener;
    }

    public abstract void onNotification(int code, String message);

    public abstract void onError(int code, String message);

    public abstract boolean onCheckPlayerStatus(String url);
}
