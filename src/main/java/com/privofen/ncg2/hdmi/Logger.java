/*
 * Forwards a format string and its arguments unchanged to DebugLog.log.
 */
package com.privofen.ncg2.hdmi;

class Logger
{
	public static void log(String formatString, Object... args) 
	{
		DebugLog.log(formatString, args);
	}
}
