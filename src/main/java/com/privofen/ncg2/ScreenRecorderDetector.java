/*
 * Composite detector that passes init and release on to both checkers and stops at the first
 * checker that reports a recorder. The checker that last matched is remembered, so the name
 * getters can ask it which app it found. Before any positive detect, and after a negative one,
 * both getters return empty strings.
 */
package com.privofen.ncg2;

import android.content.Context;

/**
 * Runs both screen recorder checks, the installed-package black list and the display list, so the
 * check stays in force on every API level. The static switch tells the checkers' callbacks
 * whether protected content is being played.
 */
class ScreenRecorderDetector implements ScreenRecorderDetectInterface {
	private static ScreenRecorderDetector instance = new ScreenRecorderDetector();
	private static boolean screenRecorderOn = false;

	private ScreenRecorderDetectInterface[] detectors = new ScreenRecorderDetectInterface[] {
			new ScreenRecorderDetectorByBlackList(), new ScreenRecorderDetectorByDisplayManager() };
	/**
	 * Reset at the start of every detect, so the name getters describe only the latest call.
	 */
	private ScreenRecorderDetectInterface detected = null;

	static ScreenRecorderDetector getInstance() {
		return instance;
	}

	static boolean IsScreenRecorderOn() {
		return screenRecorderOn;
	}

	static void enableScreenRecorderDetecting(boolean enable) {
		screenRecorderOn = enable;
	}

	public void init(Context context) {
		for (ScreenRecorderDetectInterface detector : detectors) {
			detector.init(context);
		}
	}

	public void release() {
		for (ScreenRecorderDetectInterface detector : detectors) {
			detector.release();
		}
	}

	public boolean detect() {
		detected = null;
		for (ScreenRecorderDetectInterface detector : detectors) {
			// The order matters: the black list is asked first, so when both checkers would match,
			// its package and app names are the ones reported.
			if (detector.detect()) {
				detected = detector;
				return true;
			}
		}
		return false;
	}

	public String getDetectedAppPackageName() {
		return detected == null ? "" : detected.getDetectedAppPackageName();
	}

	public String getDetectedAppName() {
		return detected == null ? "" : detected.getDetectedAppName();
	}
}
