/*
 * Stand-in for the NexPlayer SDK's content information (no registry serves the SDK): the fields Ncg2PlayerNex reads.
 */
package com.nexstreaming.nexplayerengine;

public class NexContentInformation {
    public int mMediaType;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoCodec;
    public int mVideoCodecClass;
}
