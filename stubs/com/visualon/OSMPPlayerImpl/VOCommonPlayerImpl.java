/*
 * Stand-in for the VisualOn OSMP player SDK's player (a commercial engine no registry serves). There is no engine
 * and no licence file to check here: open() answers through the listener with VO_OSMP_CB_LICENSE_FAIL, so the
 * player reports an error and never becomes ready; the other calls do nothing.
 */
package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * Only the listener is kept: init and open always return VO_OSMP_ERR_NONE, and getPosition and
 * getDuration always give 0, where a real player reports the position and length of the media it
 * has open.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
    private VOCommonPlayerListener listener;

    public VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                               VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (listener != null) {
            listener.onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, 0, 0, null);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void enableDeblock(boolean enable) {
    }

    public void setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference) {
    }

    public void setDRMAdapter(String adapter, boolean isLibraryName) {
    }

    public void setDeviceCapabilityByFile(String path) {
    }

    public void setLicenseFilePath(String path) {
    }

    public void setPosition(long msec) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void suspend(boolean keepAudio) {
    }

    public void resume(View view) {
    }

    public void close() {
    }

    public void destroy() {
    }

    public long getPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) {
    }

    /** Never playing: null is no status. */
    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        return null;
    }

    public void setAudioPlaybackSpeed(float speed) {
    }

    public void setView(View view) {
    }

    public void setViewSize(int width, int height) {
    }

    public void setSurfaceChangeFinished() {
    }
}
