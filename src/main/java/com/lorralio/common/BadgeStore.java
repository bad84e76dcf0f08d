/*
 * Persists ints, strings and nested string-keyed maps in one private SharedPreferences file. Maps
 * are stored as Gson JSON in the string slot, so putObject and getMap pair up by key.
 */
package com.lorralio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BadgeStore {

	public static String prefNameXmlInfo = "APP_SHARED_PREFERENCE_NAME_XMLINFO";
	public static String prefNameBadge = "APP_SHARED_PREFERENCE_NAME_BADGE";

	private SharedPreferences preferences;

	public BadgeStore(Context context) {
		// The file is named after the runtime class's simple name, so a subclass would read and
		// write a different file.
		preferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		// A missing key reads as 0.
		return preferences.getInt(key, 0);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putObject(String key, Object obj) {
		Gson gson = new Gson();
		Type collectionType = new TypeToken<HashMap<String, HashMap<String, HashMap>>>() {}.getType();
		// Serialized with the nested-map type rather than obj's own class, so obj should have that
		// shape.
		String jsonObject = gson.toJson(obj, collectionType);
		putString(key, jsonObject);
	}
    
    public HashMap<String, HashMap<String, HashMap>> getMap(String key) {
    	HashMap<String, HashMap<String, HashMap>> map = new Gson().fromJson(getString(key),
    			new TypeToken<HashMap<String, HashMap<String, HashMap>>>() {}.getType());
    	// A null result from Gson becomes an empty map, so callers never receive null.
    	if(map == null)
    		map = new HashMap<String, HashMap<String, HashMap>>();
    	return map;
    }
}
