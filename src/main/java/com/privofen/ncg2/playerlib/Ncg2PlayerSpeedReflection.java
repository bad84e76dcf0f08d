/*
 * Singleton whose one method clamps the rate, turns it into a speed and applies it by reflection.
 * It reads the player's current PlaybackParams, sets the speed on them and writes them back, so
 * any other parameters already set are kept.
 */
package com.privofen.ncg2.playerlib;

import android.media.MediaPlayer;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Sets a MediaPlayer's speed through PlaybackParams, looked up by reflection so the library still
 * loads on platforms without it (before API 23). Rates are clamped to -50..100 and give a speed
 * of 1 + rate/100, as in the other players: -50 gives 0.5, 100 gives 2.0.
 */
class Ncg2PlayerSpeedReflection {

	private static final String TAG = "Ncg2PlayerSpeedReflection";
	private static final Ncg2PlayerSpeedReflection INSTANCE = new Ncg2PlayerSpeedReflection();

	static Ncg2PlayerSpeedReflection getInstance() {
		return INSTANCE;
	}

	/** false when the platform has no speed control or the player refuses it. */
	boolean setPlaybackSpeed(MediaPlayer mediaPlayer, int rate) {
		if (rate < -50)
			rate = -50;
		else if (rate > 100)
			rate = 100;
		// Float division keeps fractions: a rate of 25 gives 1 + 0.25 = 1.25, while integer
		// division would give 1.
		float speed = 1 + (float) rate / 100;

		try {
			Class<?> paramsClass = Class.forName("android.media.PlaybackParams");
			Object params = MediaPlayer.class.getMethod("getPlaybackParams").invoke(mediaPlayer);
			// setSpeed returns the params object, so its result replaces params before it is
			// handed to setPlaybackParams.
			params = paramsClass.getMethod("setSpeed", float.class).invoke(params, speed);
			Method setParams = MediaPlayer.class.getMethod("setPlaybackParams", paramsClass);
			setParams.invoke(mediaPlayer, params);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "setPlaybackSpeed(" + speed + ") failed", e);
			return false;
		}
	}
}
