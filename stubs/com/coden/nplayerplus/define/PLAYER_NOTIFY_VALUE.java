/*
 * Stand-in for the CodeN nPlayer+ SDK's notification values (no registry serves the SDK): the values
 * Ncg2PlayerCodeN handles.
 */
package com.coden.nplayerplus.define;

public class PLAYER_NOTIFY_VALUE {
    public enum E_PLAY_NOTIFY {
        PLAY_NOTIFY_STOP, PLAY_NOTIFY_PLAY, PLAY_NOTIFY_PAUSE, PLAY_NOTIFY_SEEK_COMPLETE,
        PLAY_NOTIFY_LOADING_COMPLETE, PLAY_NOTIFY_PLAY_COMPLETE
    }

    public enum E_ERROR_NOTIFY { ERROR_NOTIFY_PLAYING, ERROR_NOTIFY_UNSUPPORTED, ERROR_NOTIFY_OTHER, ERROR_NOTIFY_UNKNOWN }
}
