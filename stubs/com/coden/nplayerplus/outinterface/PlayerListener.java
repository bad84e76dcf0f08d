/*
 * Stand-in for the CodeN nPlayer+ SDK's player listener (no registry serves the SDK).
 */
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;

public interface PlayerListener {
    void onPlayTimeNotify(float currentTime, float totalTime);

    void onPlayStatusNotify(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY status);

    void onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY error, String message);

    void onNetWorkStateNotify(PLAYER_ENUM.E_NETWORK_STATE state);
}
