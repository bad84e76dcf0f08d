/*
 * Stand-in for the VisualOn OSMP player SDK's open parameters (no registry serves the SDK): there is no engine to
 * read them.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
    public void setDecoderType(int decoderType) {
    }
}
