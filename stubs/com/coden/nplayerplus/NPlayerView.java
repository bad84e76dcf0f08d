/*
 * Stand-in for the CodeN nPlayer+ SDK's player view (a commercial player no registry serves), with only the members
 * Ncg2PlayerCodeN uses: an empty View holding the media player and the API-key authentication. See
 * process/NMediaPlayer.java for what happens on playback.
 */
package com.coden.nplayerplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NPlayerView extends View {
    public final com.coden.nplayerplus.process.NMediaPlayer NMediaPlayer = new com.coden.nplayerplus.process.NMediaPlayer();
    public final NPlayerAuth Auth = new NPlayerAuth();

    public NPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
