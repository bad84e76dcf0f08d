/*
 * Stand-in for ExoPlayer v1's audio capabilities (ExoPlayer v1 is not served by the registries here): a value
 * Ncg2PlayerExo only compares.
 */
package com.google.android.exoplayer.audio;

public class AudioCapabilities {
}
