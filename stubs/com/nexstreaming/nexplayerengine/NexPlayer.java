/*
 * Stand-in for the NexPlayer SDK's player (a commercial player engine no registry serves), with only the members
 * Ncg2PlayerNex calls. There is no engine and no licence to check a key against here, so the licence is always
 * refused (setLicenseBuffer returns nonzero), init() fails, and every command returns ERROR_NO_ENGINE.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;

public class NexPlayer {

    public static final int ERROR_NO_ENGINE = -1;

    public enum NexProperty {
        MAX_BW, TIMESTAMP_DIFFERENCE_VDISP_WAIT, TIMESTAMP_DIFFERENCE_VDISP_SKIP, AV_SYNC_OFFSET,
        PREFER_LANGUAGE_AUDIO, PREFER_LANGUAGE_TEXT, PREFER_BANDWIDTH, PREFER_AV, START_NEARESTBW,
        USERAGENT_STRING, IGNORE_CEA608_TEXTMODE_COMMAND, ENABLE_WEBVTT, WEBVTT_WAITOPEN, HLS_RUNMODE,
        ENABLE_CEA708, SUPPORT_EYE_PLEASER, ENABLE_TRACKDOWN, TRACKDOWN_VIDEO_RATIO,
        INITIAL_BUFFERING_DURATION, RE_BUFFERING_DURATION, AS_EARCOMFORT_AVAILABILITY
    }

    public static class NexErrorCode {
        private final int code;

        private NexErrorCode(int code) {
            this.code = code;
        }

        public static NexErrorCode fromIntegerValue(int code) {
            return new NexErrorCode(code);
        }

        public int getIntegerCode() {
            return code;
        }

        public String getDesc() {
            return "NexPlayer error 0x" + Integer.toHexString(code);
        }
    }

    public interface IListener {
        void onEndOfContent(NexPlayer player);
        void onStartVideoTask(NexPlayer player);
        void onStartAudioTask(NexPlayer player);
        void onTime(NexPlayer player, int time);
        void onError(NexPlayer player, NexErrorCode error);
        void onSignalStatusChanged(NexPlayer player, int arg, int progressStatus);
        void onStateChanged(NexPlayer player, int state, int reserved);
        void onRecordingErr(NexPlayer player, int error);
        void onRecordingEnd(NexPlayer player, int reserved);
        void onRecording(NexPlayer player, int timeInterval, int fileSize);
        void onTimeshiftErr(NexPlayer player, int reserved);
        void onTimeshift(NexPlayer player, int reserved, int fileSize);
        void onAudioRenderCreate(NexPlayer player, int samplerate, int channel);
        void onAudioRenderDelete(NexPlayer player);
        void onTextRenderInit(NexPlayer player, int trackIndex);
        void onRTSPCommandTimeOut(NexPlayer player);
        void onPauseSupervisionTimeOut(NexPlayer player);
        void onDataInactivityTimeOut(NexPlayer player);
        void onBufferingBegin(NexPlayer player);
        void onBufferingEnd(NexPlayer player);
        void onBuffering(NexPlayer player, int percent);
        void onStatusReport(NexPlayer player, int arg, int requestCode);
    }

    public interface IVideoRendererListener {
    }

    public int setLicenseBuffer(String license) {
        return ERROR_NO_ENGINE;
    }

    public void setNexALFactory(NexALFactory factory) {
    }

    public boolean init(Context context, int logLevel) {
        return false;
    }

    public boolean isInitialized() {
        return false;
    }

    public void setDebugLogs(int codecLog, int rendererLog, int protocolLog) {
    }

    /**
     * The listener is not kept, so onError, onStateChanged and the other callbacks never come,
     * unlike the SDK's player, which reports through it.
     */
    public void setListener(IListener listener) {
    }

    /**
     * Both setProperty forms drop the value and getProperty always gives 0, so a property that was
     * set is never read back, whereas the SDK's player keeps it.
     */
    public void setProperty(NexProperty property, int value) {
    }

    public void setProperty(NexProperty property, String value) {
    }

    public int getProperty(NexProperty property) {
        return 0;
    }

    public void setProperties(int property, int value) {
    }

    public void setProperties(int property, String value) {
    }

    /** 0: none (no engine). */
    public int getState() {
        return 0;
    }

    public int open(String path, String smiPath, String externalPDPath, int type, int transportType, int bufferingTime) {
        return ERROR_NO_ENGINE;
    }

    public int start(int msec) {
        return ERROR_NO_ENGINE;
    }

    public int stop() {
        return ERROR_NO_ENGINE;
    }

    public int pause() {
        return ERROR_NO_ENGINE;
    }

    public int resume() {
        return ERROR_NO_ENGINE;
    }

    public int seek(int msec) {
        return ERROR_NO_ENGINE;
    }

    public int close() {
        return ERROR_NO_ENGINE;
    }

    public void release() {
    }

    /**
     * A new NexContentInformation with every field 0 comes back on each call, where the SDK's
     * player fills it from the opened content.
     */
    public NexContentInformation getContentInfo() {
        return new NexContentInformation();
    }

    public int getContentInfoInt(int field) {
        return 0;
    }

    public int playspeedcontrol(int rate) {
        return ERROR_NO_ENGINE;
    }

    public int audioSetParam(int effect, int param1, int param2) {
        return ERROR_NO_ENGINE;
    }

    public int GetRenderMode() {
        return 0;
    }
}
