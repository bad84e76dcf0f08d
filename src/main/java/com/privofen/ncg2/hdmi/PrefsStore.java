/*
 * Wraps one named SharedPreferences file, "LocalStorage" by default, for storing and reading
 * strings. A single editor is created per instance and reused for every put, and each put commits
 * synchronously at once.
 */
package com.privofen.ncg2.hdmi;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsStore
{
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	public PrefsStore(Context context, String prefsName)
	{
		// Mode 0 is MODE_PRIVATE.
		prefs = context.getSharedPreferences(prefsName, 0);
		editor = prefs.edit();
	}
	
	public PrefsStore(Context context)
	{
		this(context, "LocalStorage");
	}
	
	public void put(String key, String value)
	{
		put(key, value, false); 
	}
	
	public void put(String key, String value, boolean flush)
	{
		editor.putString(key, value);
		commit();
	}
	
	public void commit()
	{
		editor.commit();
	}
	
	public String getString(String key, String defaultValue)
	{
		// Returns defaultValue when the key has never been stored.
		return prefs.getString(key, defaultValue);
	}
}
