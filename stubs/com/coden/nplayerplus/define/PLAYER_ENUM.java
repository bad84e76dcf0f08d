/*
 * Stand-in for the CodeN nPlayer+ SDK's player enums (no registry serves the SDK): the values Ncg2PlayerCodeN uses.
 */
package com.coden.nplayerplus.define;

public class PLAYER_ENUM {
    public enum E_DECODER_MODE { SOFTWARE, HARDWARE }

    public enum E_RENDERER_MODE { AUTO }

    public enum E_VIDEO_SCREEN_MODE { FULL }

    public enum E_NETWORK_STATE { }
}
