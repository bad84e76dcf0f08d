/*
 * Returns milliseconds since boot, including deep sleep, via SystemClock.
 */
package com.privofen.ncg.jni;

import android.os.SystemClock;

public class NcgSdkHelperCallback {

    public static long getElapsedTime () {
        return SystemClock.elapsedRealtime();
    }
    
}
