/*
 * Lifecycle shared by screen recorder detectors: init() with a Context, then detect() and the
 * getters that describe a find, then release().
 */
package com.privofen.ncg2;

import android.content.Context;

public interface ScreenRecorderDetectInterface {

	public void init(Context context);
	public void release();
	public boolean detect();
	
	public String getDetectedAppPackageName();
	public String getDetectedAppName();
}
