/*
 * Stand-in for the NexPlayer SDK's NexPictureTimingInfo (no registry serves the SDK): Ncg2PlayerNex only names the type.
 */
package com.nexstreaming.nexplayerengine;

public class NexPictureTimingInfo {
}
