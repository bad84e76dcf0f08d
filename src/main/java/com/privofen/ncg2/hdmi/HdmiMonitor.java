/*
 * Lazily creates one shared HdmiMonitor on the first call and returns that same instance on every
 * later call.
 */
package com.privofen.ncg2.hdmi;

public class HdmiMonitor extends HdmiPlugMonitor
{
	static private HdmiMonitor instance = null;
	
	public static HdmiMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new HdmiMonitor();
		}
		
		return instance;
	}
}
