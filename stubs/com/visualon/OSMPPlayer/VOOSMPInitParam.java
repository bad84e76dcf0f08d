/*
 * Stand-in for the VisualOn OSMP player SDK's init parameters (no registry serves the SDK).
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
    private Context context;
    private String libraryPath;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }
}
