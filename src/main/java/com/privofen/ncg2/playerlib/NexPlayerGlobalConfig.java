/*
 * Holds one process-wide log level in a static field, starting at 0.
 */
package com.privofen.ncg2.playerlib;

public class NexPlayerGlobalConfig {
    static int mLogLevel = 0;

    public static void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public static int getLogLevel() {
        return mLogLevel;
    }
}
