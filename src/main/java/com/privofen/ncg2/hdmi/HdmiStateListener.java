package com.privofen.ncg2.hdmi;

/**
 * Receives the new HDMI connection state whenever the monitor sees it flip.
 */
public interface HdmiStateListener
{
	public void onHdmiStateChanged(boolean connected);
}
