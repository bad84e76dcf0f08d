/*
 * Stand-in for the VisualOn OSMP player SDK's player interface (no registry serves the SDK): the calls
 * Ncg2PlayerVisualOn makes. VOCommonPlayerImpl implements it.
 */
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.View;

public interface VOCommonPlayer {
    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);
    void enableDeblock(boolean enable);
    void setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference);
    void setDRMAdapter(String adapter, boolean isLibraryName);
    void setDeviceCapabilityByFile(String path);
    void setLicenseFilePath(String path);
    void setOnEventListener(VOCommonPlayerListener listener);
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                        VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);
    void setPosition(long msec);
    void start();
    void stop();
    void pause();
    void suspend(boolean keepAudio);
    void resume(View view);
    void close();
    void destroy();
    long getPosition();
    long getDuration();
    void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);
    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();
    void setAudioPlaybackSpeed(float speed);
    void setView(View view);
    void setViewSize(int width, int height);
    void setSurfaceChangeFinished();
}
