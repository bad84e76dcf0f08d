/*
 * Keeps one shared tracker that prefixes every log line with the app key given to setAppKey, which
 * is empty until then. initialize logs the package name, log writes info lines, and logException
 * writes error lines with the stack trace.
 */
package com.lorralio.kspace;

import android.content.Context;
import android.util.Log;

import com.privofen.ncg2.Ncg2Agent;

/**
 * The app's event tracker. The DRM agent reports its exceptional events here (initMonitoring); they go
 * to the log under the tracker's app key.
 */
public class Tracker implements Ncg2Agent.NcgExceptionalEventListener {
    private static Tracker instance = new Tracker();
    private static final String logTag = "Tracker";

    private String appKey = "";

    public static Tracker getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void initialize(Context context) {
        Log.i(logTag, "[" + appKey + "] initialized for " + context.getPackageName());
    }

    @Override
    public void log(String log) {
        Log.i(logTag, "[" + appKey + "] " + log);
    }

    @Override
    public void logException(Exception exception) {
        // A null exception message prints as "null" through string concatenation; the stack trace
        // is still logged.
        Log.e(logTag, "[" + appKey + "] " + exception.getMessage(), exception);
    }
}
