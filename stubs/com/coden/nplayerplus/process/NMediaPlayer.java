/*
 * Stand-in for the CodeN nPlayer+ SDK's media player (a commercial engine no registry serves), with only the
 * members Ncg2PlayerCodeN calls. There is no engine here and the API key is never authorised, so prepareAsync()
 * answers with ERROR_NOTIFY_OTHER through the player listener and nothing ever plays; times are 0 seconds.
 */
package com.coden.nplayerplus.process;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;
import com.coden.nplayerplus.outinterface.OnPreparedListener;
import com.coden.nplayerplus.outinterface.PlayerListener;

public class NMediaPlayer {
    private PlayerListener playerListener;

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void prepareAsync() {
        if (playerListener != null) {
            playerListener.onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY.ERROR_NOTIFY_OTHER,
                    "no nPlayer engine: the API key is not authorised");
        }
    }

    public void setCodecMode(PLAYER_ENUM.E_DECODER_MODE decoder, PLAYER_ENUM.E_RENDERER_MODE renderer) {
    }

    public void setSpeedRange(float min, float max) {
    }

    public void setMediaPath(String path, boolean isNcgFile) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void reset() {
    }

    public void setMediaStartTime(int seconds) {
    }

    public void seekTo(int seconds) {
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public float getMediaCurrentTime() {
        return 0;
    }

    public float getMediaDuration() {
        return 0;
    }

    public void setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE mode) {
    }

    public void speedChange(float speed) {
    }
}
