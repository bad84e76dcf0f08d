/*
 * Stand-in for the VisualOn OSMP player SDK's init parameters (no registry serves the SDK): there is no engine to
 * read them.
 */
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
    public void setContext(Context context) {
    }

    public void setLibraryPath(String libraryPath) {
    }
}
