/*
 * All three methods synchronize on the class, so a load, a delete and a status query never
 * overlap. Load copies each .so asset byte for byte into dataDir plus "nexplayer", loads it by
 * absolute path and counts the successes. The first IOException or link error stops the loop and
 * is logged, and sLoaded stays false, so a later call tries again and copies every file anew.
 */
package com.privofen.ncg2.playerlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the NexPlayer engine's native libraries once per process. They ship in the APK's assets
 * under "nexplayer/"; Load() copies them into the app's data folder and loads them from there, and
 * deleteAPKAsset() removes the copies (libraries already loaded stay loaded).
 */
class PlayerEnginePreLoader {

	private static final String TAG = "PlayerEnginePreLoader";
	private static final String ASSET_DIR = "nexplayer";

	/**
	 * Set only at the end of a full pass that loaded at least one library; read and written only
	 * under the class lock.
	 */
	private static boolean sLoaded = false;

	static synchronized boolean isLoaded() {
		return sLoaded;
	}

	/**
	 * @param dataDir the app's data folder, ending with "/"
	 * @param codecMode the codec mode asked for; only logged, as every engine library in the assets is loaded
	 */
	static synchronized void Load(String dataDir, Context context, int codecMode) {
		if (sLoaded)
			return;
		Log.d(TAG, "Load(codecMode=" + codecMode + ")");

		// Plain string concatenation: "x/" gives "x/nexplayer", but "x" would give "xnexplayer".
		File target = new File(dataDir + ASSET_DIR);
		AssetManager assets = context.getAssets();
		int loaded = 0;
		try {
			String[] names = assets.list(ASSET_DIR);
			// With no list the loop is skipped, loaded stays 0, and sLoaded therefore stays false.
			if (names == null)
				names = new String[0];
			// The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
			// throws an IOException, which ends the load.
			target.mkdirs();
			for (String name : names) {
				if (!name.endsWith(".so"))
					continue;
				File lib = new File(target, name);
				try (InputStream in = assets.open(ASSET_DIR + "/" + name);
						OutputStream out = new FileOutputStream(lib)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
				}
				// Runs only after try-with-resources has closed both streams, so the file is
				// complete on disk when it is loaded.
				System.load(lib.getAbsolutePath());
				loaded++;
			}
		} catch (IOException | UnsatisfiedLinkError e) {
			Log.e(TAG, "NexPlayer engine could not be loaded", e);
			return;
		}
		// Without any engine library in the APK nothing is marked loaded, so the next player tries
		// again.
		sLoaded = loaded > 0;
	}

	static synchronized void deleteAPKAsset(Context context) {
		// Uses the app's own dataDir, not the one given to Load, so this deletes Load's copies
		// only when Load was given the app's data folder.
		File dir = new File(context.getApplicationInfo().dataDir, ASSET_DIR);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
		dir.delete();
	}
}
