/*
 * Gives page script one call that replaces any playing clip with a new MediaPlayer for the given
 * URL, prepares it asynchronously and starts it once it is ready.
 */
package com.lorralio.kspace;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * The captcha page's "captchaAudio" bridge: plays the spoken captcha the page points at.
 */
public class CaptchaAudioBridge {
	private final Context context;
	private MediaPlayer mediaPlayer;

	public CaptchaAudioBridge(Context context) {
		this.context = context;
	}

	/**
	 * WebView runs bridge methods on a thread of its own, not the main thread.
	 */
	@JavascriptInterface
	public void playAudio(String audioUrl) {
		Log.e("CaptchaAudioBridge", "playAudio " + audioUrl);
		try {
			// Only one player is kept: the previous clip's player is released, which also stops
			// it, before the next URL is loaded.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, Uri.parse(audioUrl));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure, such as setDataSource refusing the URL, is only logged; the page gets
			// no answer.
			Log.e("CaptchaAudioBridge", "playAudio " + e.toString());
		}
	}
}
