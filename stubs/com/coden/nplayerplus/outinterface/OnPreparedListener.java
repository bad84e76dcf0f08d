/*
 * Stand-in for the CodeN nPlayer+ SDK's prepared listener (no registry serves the SDK).
 */
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.process.NMediaPlayer;

public interface OnPreparedListener {
    void onPrepared(NMediaPlayer player);
}
