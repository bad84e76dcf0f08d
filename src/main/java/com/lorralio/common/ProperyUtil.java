/*
 * Keeps player speed and volume as JVM system properties, so the values are shared process-wide
 * and held as strings. Setters convert with Float.toString and getters parse back with
 * Float.parseFloat. When no volume is stored, the first read seeds it from the device music
 * stream.
 */
package com.lorralio.common;

import android.content.Context;
import android.media.AudioManager;

public class ProperyUtil {
	public enum eType {String, Float, Integer, Double};
	
    private static String className = ProperyUtil.class.getName();

	public static void setProperty(String property_name, String property_value) {
        // System properties live only for the running process, so these values are not kept across
        // restarts.
        System.setProperty(property_name, property_value);
	}

	/**
	 * Float type property
	 */
    public static void setFloatProperty(String property_name, float property_value){
    	setProperty(property_name, Float.toString(property_value));
    }

    public static void setPlayerSpeed(float property_value){
    	setFloatProperty("player_speed", property_value);
    }

    /**
     * default value is 1.0
     */
    public static float getPlayerSpeed(){
    	return Float.parseFloat(System.getProperty("player_speed", "1.0"));
    }

    public static float getPlayerVolume(Context context){
        String temp = System.getProperty("player_volume", null);

        float result;

        if(temp == null) {
            // With nothing stored, seeds the property from the music stream volume divided by 15
            // (9 becomes 0.6) and returns that.
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)15;
            // Storing the seed means later reads skip the AudioManager and return the stored
            // value.
            setPlayerVolume(result);
        } else {
            result = Float.parseFloat(temp);
        }

        return result;
    }

    public static void setPlayerVolume(float property_value){
    	setProperty("player_volume", Float.toString(property_value));
    }

}
