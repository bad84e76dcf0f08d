/*
 * Stand-in for the VisualOn OSMP player SDK's open parameters (no registry serves the SDK).
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
    private int decoderType;

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }
}
