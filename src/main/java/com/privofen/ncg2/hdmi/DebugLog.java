/*
 * Holds a static switch and one log method. The switch starts false, so anything logged before
 * init is dropped; init sets it from the app's FLAG_DEBUGGABLE bit.
 */
package com.privofen.ncg2.hdmi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log of the HDMI monitor, written only by debuggable builds. Raw logcat lines arrive as the
 * format, so a format without arguments is logged as it is.
 */
class DebugLog
{
	private static boolean enabled = false;

	static void init(Context context)
	{
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	static void log(String format, Object... args)
	{
		if (enabled)
		{
			// Skipping String.format when there are no arguments means a stray percent sign in a
			// raw line cannot throw.
			Log.d("NCG_Hdmi", args.length == 0 ? format : String.format(format, args));
		}
	}
}
