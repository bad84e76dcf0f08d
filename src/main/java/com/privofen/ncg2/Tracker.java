/*
 * Eager singleton that only forwards start and stop to the NcgServerController singleton. It keeps
 * no state of its own, so each call acts directly on the controller.
 */
package com.privofen.ncg2;

import android.content.Context;

/**
 * Watches the device while the agent is initialized: start begins the HDMI monitoring of
 * NcgServerController and stop ends it.
 */
class Tracker {
	private static Tracker instance = new Tracker();

	static Tracker getInstance() {
		return instance;
	}

	void start(Context context) {
		NcgServerController.getInstance().start(context);
	}

	void stop() {
		NcgServerController.getInstance().stop();
	}
}
