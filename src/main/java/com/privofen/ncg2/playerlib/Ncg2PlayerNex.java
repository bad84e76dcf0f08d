/*
 * Adapts the NexPlayer engine to the Ncg2Player playback contract. init loads the engine library,
 * adds a NexVideoRenderer to the player layout, creates the NexALFactory and NexPlayer, and
 * applies preference-driven properties. setDataSource classifies the content, turns NCG, HLS or
 * plain sources into a playable URL (often through the local web server), and opens it on the UI
 * thread. Open, start, stop and seek results arrive later in onAsyncCmdComplete, which marks
 * readiness and notifies the prepared and seek listeners. Playback controls map onto NexPlayer
 * calls and keep mIsPlaying and mPlayingTime locally, while engine callbacks update shared size,
 * time and error state and are forwarded to an optional external listener.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import java.io.File;
import java.security.InvalidParameterException;

import lombok.SneakyThrows;

/**
 * The IVideoRendererListener methods at the end of the class are separate from the same-named
 * no-op methods inside mNexPlayerListener; only the former belong to this interface.
 */
@SuppressLint("DefaultLocale")
class Ncg2PlayerNex extends Ncg2Player implements NexPlayer.IVideoRendererListener{

	private static final String TAG = "NcgNexPlayer";

	/**
	 * Progress markers written by onAsyncCmdComplete; the STOP branch there closes the player only
	 * when the state equals BEGINNING_OF_ONERROR.
	 */
	private enum PLAYER_FLOW_STATE {
		START_PLAY,
		BEGINNING_OF_COMPLETE,
		END_OF_COMPLETE,
		FINISH_ACTIVITY,
		BEGINNING_OF_ONERROR,
		END_OF_ONERROR
	}

	/**
	 * Loaded at the start of init, before setPreloader and initNexPlayer read codec mode, render
	 * mode, color space and engine properties from it, so it must exist before either runs.
	 */
	private NexPreferenceData mPrefData;
	private NexPlayer mNexPlayer;
	private NexVideoRenderer mVideoRendererView;

	/**
	 * Local flag reported by isPlaying: set by start and resume, cleared by pause, suspend, stop,
	 * reset and STOP completion; it is not read back from the engine.
	 */
	private boolean mIsPlaying;

	/**
	 * URL actually handed to NexPlayer.open, produced by setReadyForNcgPlayback; it can be a local
	 * web server URL instead of the caller's path.
	 */
	private String mLocalUrlToPlay;
	/**
	 * Source type passed to open: 0 when the play type is LocalNoneDRM, 1 for every other play
	 * type.
	 */
	private int mContentSourceType;

	private PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

	private NexContentInformation mContentInfo = null;
	/**
	 * Duration read from getContentInfoInt(1) after a successful OPEN completion; it stays 0 until
	 * then.
	 */
	private int mPlayDuration;
	/**
	 * Last time reported by onTime, or the position given to seek; start passes it as the start
	 * position and stop resets it to 0.
	 */
	private int mPlayingTime;

	/**
	 * Built with the no-argument Handler constructor during class initialization, so it binds to
	 * the looper of the thread that first loads this class; every Runnable posted from engine
	 * callbacks runs there.
	 */
	public static final Handler mHandler = new Handler();
	/**
	 * Set when a seek completion paused playback to issue a pending seek; the SEEK and
	 * SET_MEDIA_STREAM completions resume and clear it.
	 */
	private boolean mNeedResume = false;
	/**
	 * When true, the SEEK completion posts a pause and clears the flag instead of resuming.
	 */
	private boolean mIsHeadsetRemoved = false;

	private NexALFactory mNexALFactory = null;
	/**
	 * Optional external listener set through setNexPlayerListener; most engine callbacks are
	 * forwarded to it after internal handling, and null disables forwarding.
	 */
	private NexPlayer.IListener mNexPlayerListenerObserver;

	/**
	 * Pending seek target; -1 means none. When above -1, the SEEK completion issues one more seek
	 * to it and resets it to -1.
	 */
	private int mSeekPoint = -1;
	public int mSeekableRangeStart;
	public int mSeekableRangeEnd;

	/**
	 * Set by setReadyForNcgPlayback or setDataSourceHLS and used to pick mContentSourceType; the
	 * NCG local-file path with size 0 does not assign it, so an earlier value remains.
	 */
	private Ncg2Player.ContentPlayType mPlayType;

	/**
	 * Passed as the last argument of every open call; setDataSourceHLS overwrites it, so later
	 * setDataSource calls reuse that value.
	 */
	int mInitialBufferingTimeForHLS = 5000; // default is 5sec.

	/**
	 * Read only by setPreloader, so setSwCodecMode must be called before init, and it matters only
	 * when the engine library is not loaded yet.
	 */
	private boolean mEnableSwCodec = false;

	/**
	 * Stores the new GL surface size, then re-applies the last display mode. setDisplayMode then
	 * replaces these sizes with the display's size, so the values stored here last only until that
	 * call.
	 */
	GLRenderer.IListener mGLRendererListener = new GLRenderer.IListener() {

		public void onGLChangeSurfaceSize(int width, int height) {
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			Log.d(TAG, "GLsurfaceChanged called width : " + width + "   height : " + height);
			if(mLastDisplayMode != null)
			{
				setDisplayMode(mLastDisplayMode);
			}
		}
	};
	
	/**
	 * Only stores the activity, layout and resource path through the superclass; init must follow
	 * before any data source is set.
	 */
	public Ncg2PlayerNex(Activity context, FrameLayout playerLayout, String resourcePath) {
		super(context, playerLayout, resourcePath);
	}
	public NexPlayer getNexPlayer()
	{
		return mNexPlayer;
	}
	
	/**
	 * Chains to the three-argument init with no surface callback and an unknown format.
	 */
	@Override
	public void init() {
		init(null);
	}
	
	@Override
	public void init(SurfaceHolder.Callback surfaceCallback) {
		init(surfaceCallback, ContentFormatType.TYPE_UNKNOWN);
	}
	
	@SneakyThrows
	@SuppressLint("NewApi")
	@Override
	public void init(SurfaceHolder.Callback surfaceCallback, ContentFormatType formatType) {

		// Multiple-connection detection on the shared local web server is turned off before any
		// playback URL is registered.
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
		mPrefData = new NexPreferenceData(mActivity.getApplicationContext());
		mPrefData.loadPreferenceData();

		setPreloader();

		// Video Renderer
		setVideoRendererView();

		// New NexPlayer
		if (initNexPlayer() == false) {
			// Reached when any step of initNexPlayer fails: factory init, license, or player init.
			throw new Ncg2Exception("Failed to initialize NexPlayer. Please check the log.");
		}
		mNexPlayer.setDebugLogs(0, 5, 0);

		// load completed
		mIsInitialized = true;
	}
	
	/**
	 * Loads the engine library once per process, guarded by isLoaded. The mode starts from the
	 * preference, HW-only forces 2, and the software-codec flag forces 1 because it is checked
	 * last; for example, HW-only and software codec both on gives 1.
	 */
	private void setPreloader() {
		if (!PlayerEnginePreLoader.isLoaded()) {
			Log.d(TAG, "Load NexPlayerEngine Library");

			int codec_mode = mPrefData.mCodecMode;
			int preload_codec_mode;

			if (mPrefData.mPreloadHWOnly)
				preload_codec_mode = 2;
			else
				preload_codec_mode = codec_mode;
			
			if(mEnableSwCodec)
				preload_codec_mode = 1;

			// The data directory is passed with a trailing slash appended.
			PlayerEnginePreLoader.Load(mActivity.getApplicationInfo().dataDir + "/", mActivity,
					preload_codec_mode);
		}
	}

	/**
	 * Creates the renderer, sizes it to fill the layout and inserts it at index 0 so it sits
	 * beneath the layout's other children.
	 */
	private void setVideoRendererView() {
		mVideoRendererView = new NexVideoRenderer(mActivity);
		FrameLayout.LayoutParams videoSurfaceLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoRendererView.setLayoutParams(videoSurfaceLayoutParams);
		mPlayerRelativeLayout.addView(mVideoRendererView, 0);
		// A color-space preference of 1 selects pixel format 4; every other value selects 1.
		if (mPrefData.mColorSpace == 1)
			mVideoRendererView.setScreenPixelFormat(4);
		else
			mVideoRendererView.setScreenPixelFormat(1);

		// Each size event re-applies FullScreenWithKeepRatio regardless of the last mode chosen by
		// the caller.
		mVideoRendererView.setListener(new NexVideoRenderer.IListener() {

			public void onFirstVideoRenderCreate() {
				setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
			}

			// The video size is copied before the layout is recomputed, so the ratio math uses the
			// new dimensions.
			public void onVideoSizeChanged() {
				Point videoSize = new Point();
				mVideoRendererView.getVideoSize(videoSize);
				mVideoWidth = videoSize.x;
				mVideoHeight = videoSize.y;
				setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
			}

			public void onSizeChanged() {
				setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
			}

			public void onDisplayedRectChanged() {
			}
		});
	}

	/**
	 * Runs from initNexPlayer after NexPlayer.init. Units are converted: bandwidth preference 2000
	 * becomes 2,000,000, and an AV sync offset of 0.25 becomes 250.
	 */
	private void setProperties() {
		mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, mPrefData.mBandWidth * 1000);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, mPrefData.mVideoDisplayWait);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, mPrefData.mVideoDisplaySkip);
		mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, (int) (mPrefData.mAVSyncOffset * 1000.0F));
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_AUDIO, mPrefData.mPrefLanguageAudio);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_TEXT, mPrefData.mPrefLanguageText);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
		mNexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, mPrefData.mStartNearestBW);
		// The user agent header is built from TAG, giving "User-Agent: NcgNexPlayer".
		String userAgent = "User-Agent: " + TAG;

		mNexPlayer.setProperty(NexPlayer.NexProperty.USERAGENT_STRING, userAgent);

		// Each conditional block writes its property only for one preference value; for the other
		// value the engine's existing setting is left untouched.
		if (mPrefData.mIgnoreTextmode) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.IGNORE_CEA608_TEXTMODE_COMMAND, 1);
		}

		if (mPrefData.mEnableWebVTT == false) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 0);
		}

		if (!mPrefData.mWebVTTWaitOpen) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 0);
		}

		if (mPrefData.mHLSRunModeStable == false) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.HLS_RUNMODE, 1);
		}

		if (mPrefData.mCaptionMode == 1) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);
		}

		if (mPrefData.mUseEyePleaser == false) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER, 0);
		}

		if (mPrefData.mIsTrackdownEnabled) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
			mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, mPrefData.mTrackdownThreshold);
		}

		// Seconds are converted to milliseconds and written under property ids 9 and 10, e.g. 1.5
		// becomes 1500; a value of 0.0 skips both.
		if (mPrefData.mBufferTime != 0.0) {
			mNexPlayer.setProperties(9, (int) (mPrefData.mBufferTime * 1000.0));
			mNexPlayer.setProperties(10, (int) (mPrefData.mBufferTime * 1000.0));
		}

		if (mPrefData.mDumpEnable) {
			// mkdir creates only the last directory level, so the dump path's parent must already
			// exist.
			File dirs = new File(mPrefData.mDumpPath);
			if (!dirs.exists())
				dirs.mkdir();
			mNexPlayer.setProperties(36, 18);
			mNexPlayer.setProperties(37, mPrefData.mDumpPath);
		}
	}

	/**
	 * Readiness is cleared first. In state 3 it stops, then polls every 100 ms, closing on state 2
	 * and leaving on state 1, 0 or -1; in any other state it just closes. Then it releases the
	 * player, the factory, the APK asset and the views.
	 */
	@Override
	public void release() {
		mIsReadyToPlay = false;
		try {
			if (mNexPlayer.isInitialized()) {
				Log.d(TAG, "onDestroy start " + mNexPlayer.getState());

				if (mNexPlayer.getState() == 3) {
					mNexPlayer.stop();

					// The loop blocks the calling thread until the engine reaches state 1, 0 or
					// -1.
					while (mNexPlayer.getState() != 1) {
						Log.d(TAG, "NexPlayer Thread sleep " + "cs=" + mNexPlayer.getState());
						if (mNexPlayer.getState() == 2) {
							mNexPlayer.close();
						}
						if ((mNexPlayer.getState() == 0)
								|| (mNexPlayer.getState() == -1)) {
							break;
						}
						Thread.sleep(100);
					}
				} else
					mNexPlayer.close();
			}
			mNexPlayer.release();

			mNexALFactory.release();

			PlayerEnginePreLoader.deleteAPKAsset(mActivity);

			mPlayerArea.removeAllViews();

			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
	        // Playback URLs are cleared from the local web server only for content that is not
	        // NONE_NCG_DRM.
	        if(mContentType != ContentType.NONE_NCG_DRM)
	        	localWebServer.clearPlaybackUrls();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns false at the first failing step (factory init, license, player init), leaving the
	 * later steps undone; true means the player is initialized, configured, listening and bound to
	 * the renderer.
	 */
	@SuppressLint("NewApi")
	private boolean initNexPlayer() {
		boolean result = false;

		mNexPlayer = new NexPlayer();

		mNexALFactory = new NexALFactory();

		System.gc();

		// Stays -1 when agent logging is off; when it is on, one specific package name gets level
		// 2 and all others get the global configured level.
		int loglevel = -1;   // no logging
		if(mNcgAgent.isEnabledLog())
		{
			if(mActivity.getPackageName().compareTo("com.nhn.android.navertv")==0)
			{
				loglevel = 2;
			}
			else
				loglevel = NexPlayerGlobalConfig.mLogLevel;  // this means NexPlayer default log level
		}

		result = mNexALFactory.init(mActivity, Build.MODEL, mPrefData.mRenderMode, loglevel, 1);
		if (result == false) {
			return false;
		}
		String licenseString = getNexPlayerLicenseString();
		// A non-zero return from setLicenseBuffer aborts initialization.
		if(mNexPlayer.setLicenseBuffer(licenseString) != 0)
		{
			return false;
		}

		// The factory must be attached before NexPlayer.init.
		mNexPlayer.setNexALFactory(mNexALFactory);
		result = mNexPlayer.init(mActivity, loglevel);
		if (result == false) {
			return false;
		}

		setProperties();

		mNexPlayer.setListener(mNexPlayerListener);
		// The secure flag must be applied before the renderer's init, so setSecure takes effect
		// only when called before init.
		mVideoRendererView.setSurfaceSecure(mIsSecureSurfaceView);
		mVideoRendererView.init(mNexPlayer);
		mVideoRendererView.setVisibility(View.VISIBLE);
		return true;

	}

	/**
	 * True only when a video codec is present (non-zero) and its class is 1; audio-only content
	 * with codec 0 returns false.
	 */
	@Override
	public boolean isHWCodec() {
		NexContentInformation contentInfo = mNexPlayer.getContentInfo();
		if (contentInfo.mVideoCodec != 0) {
			if (contentInfo.mVideoCodecClass == 1) {
				return true;
			} else
				return false;
		}
		return false;
	}

	private String setReadyForNcgPlayback(String url, String fileName, long fileSize) throws Ncg2Exception
	{
		Log.i(TAG, "[setReadyForNcgPlayback] Org URL : "+url);
		if(url == null || url.length() == 0)
			throw new InvalidParameterException();
		
		// The lowercased "http" prefix also matches https URLs.
		boolean isNetworkUrl = url.toLowerCase().startsWith("http");

		switch(mContentType)
		{
			case NCG:
				if (isNetworkUrl == false && fileSize==0)
				{
					url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, fileName, fileSize);
					
				} 
				else
				{
					if(fileSize!=0)
						Log.i(TAG, "[setReadyForNcgPlayback] the parameter fileSize is set. ("+fileSize+")");
					
					mPlayType = ContentPlayType.ProgressiveDownload;

					if (isNetworkUrl)
						url = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(url);
					else
						url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, fileName, fileSize);
				}
				break;
			case NONE_NCG_DRM:
				if (isNetworkUrl)
				{
					mPlayType = ContentPlayType.HttpNoneDRM;
				}
				else
				{
					if (fileSize!=0)
					{
						url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, fileName, fileSize);
						mPlayType = ContentPlayType.HttpNoneDRM;
					}
					else
					{
						mPlayType = ContentPlayType.LocalNoneDRM;
					}
				}
				break;
			case HLS:
				mPlayType = ContentPlayType.HLS;

				String urlToPlay = url;
				Ncg2Agent ncgAgent = Ncg2PlayerLibFactory.getNcgAgentInstance();
				if(!url.startsWith("http://127.0.0.1"))
					urlToPlay = ncgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(url);

				// A null or empty result from the local web server throws, so the player is never
				// opened with an empty URL.
				if(urlToPlay == null || urlToPlay.length() == 0)
				{
					throw new Ncg2Exception("NCG_HLS_SetM3U8URL() "+"Failed! URL : ["+url+"]");
				}
				return urlToPlay;
		}

		return url;
	}

	/**
	 * setDisplayMode also writes mIsFullscreen to the same value.
	 */
	@Override
	public void setFullScreen(boolean fullScreen) {
		mIsFullscreen = fullScreen;
		if (fullScreen) {
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}

	public void setNexPlayerListener(NexPlayer.IListener listener) {
		mNexPlayerListenerObserver = listener;
	}

	/**
	 * Registered with NexPlayer in initNexPlayer. Work that touches views or the prepared listener
	 * is posted to mHandler in some branches; the others run on the calling thread.
	 */
	private NexPlayer.IListener mNexPlayerListener = new NexPlayer.IListener() {

		/////////////////////////////////////////////////////////////////////////////////////////////////
		/**
		 * Asynchronous Command Event Handler
		 *
		 * @param player
		 *            - The instance of the NexPlayer class
		 * @param command
		 *            - Commands for which asynchronous commands were received
		 * @param result
		 *            - Results for the requested asynchronous commands
		 *
		 * @return void
		 */
		public void onAsyncCmdComplete(NexPlayer player, int command, int result, int arg1, int arg2) {
			Log.d(TAG, "onAsyncCmdComplete : command : " + command + ", result : " + result);
			switch (command) {
				// Commands 1 and 2 are handled as OPEN. On success it records readiness, duration
				// and content info, and posts the prepared callback; a non-zero result goes
				// through onError.
				case 1:
				case 2:
					Log.d(TAG, "onAsyncCmdComplete : OPEN");
					mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;

					if (result == 0) {
						mIsReadyToPlay = true;
						mPlayDuration = mNexPlayer.getContentInfoInt(1);
						mContentInfo = mNexPlayer.getContentInfo();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// The video size is copied only when the media type is not 1.
									if(mContentInfo.mMediaType != 1){
										mVideoWidth = mContentInfo.mVideoWidth;
										mVideoHeight = mContentInfo.mVideoHeight;
									}
									
									if (mNcgPlayerListener.mPreparedListener != null)
										mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerNex.this);
								} catch (Throwable e) {
									Log.d(TAG, "Exception - onAsyncCmdComplete : OPEN : " + e.getMessage());
									e.printStackTrace();
								}
							}
						});
					} else {
						onError(player, NexPlayer.NexErrorCode.fromIntegerValue(result));
					}
					break;

				// Commands 5 and 6 are handled as START. Properties 2001 to 2003 are written
				// before the result is checked, so they are set even when start failed.
				case 5:
				case 6:
					Log.d(TAG, "onAsyncCmdComplete : START");
					mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;

					mNexPlayer.setProperties(2001, 20);
					mNexPlayer.setProperties(2002, 0);
					mNexPlayer.setProperties(2003, 0);
					if (result == 0) {
						mIsReadyToPlay = true;
					} else {
						Log.d(TAG, "onAsyncCmdComplete Start Fail : " + result);
						onError(player, NexPlayer.NexErrorCode.fromIntegerValue(result));
					}
					if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
						mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
					}
					break;

				// When an error flow is in progress, close is posted to mHandler after the stop
				// completes; mIsPlaying is cleared in every case.
				case 8:
					Log.d(TAG, "onAsyncCmdComplete : STOP");
					if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mNexPlayer.close();
								mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
							}
						});
					}
					mIsPlaying = false;
					break;

				// Resumes if a seek had paused playback. Only when arg1 is 0 and arg2 is -2 does
				// it clear the canvas and fall through; otherwise it breaks.
				case 49:

					Log.d(TAG, "onAsyncCmdComplete : SET_MEDIA_STREAM");

					mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
					mContentInfo = mNexPlayer.getContentInfo();
					if (mNeedResume) {
						mNexPlayer.resume();
					}
					mNeedResume = false;
					if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
						mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
					}
					if ((arg1 == 0) && (arg2 == -2)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mVideoRendererView.clearCanvas();
							}
						});
					} else {
						break;
					}
					// after the canvas is cleared, continues with the seek handling below

				case 11:

					// With a pending mSeekPoint, e.g. 30000 while in state 3: it pauses, sets
					// mNeedResume, seeks to 30000 and resets the point to -1. The next SEEK
					// completion in state 4 then resumes.
					Log.d(TAG, "onAsyncCmdComplete : SEEK");
					if (mSeekPoint > -1) {
						if (mNexPlayer.getState() == 3) {
							mNexPlayer.pause();
							mNeedResume = true;
						}
						mNexPlayer.seek(mSeekPoint);
						mSeekPoint = -1;
					} else if (mNexPlayer.getState() == 4) {
						if (mNeedResume) {
							mNexPlayer.resume();
							mNeedResume = false;
						}
					} else {
						if (mIsHeadsetRemoved) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mNexPlayer.pause();
									mIsHeadsetRemoved = false;
								}
							});
						} else {
							if (mNeedResume) {
								mNexPlayer.resume();
								mNeedResume = false;
							}
						}
					}
					
					// The seek-complete listener fires even when this completion has just issued
					// another seek.
					if(mNcgPlayerListener.mSeekCompleteListener != null)
						mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerNex.this);

					break;

			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////////

		@Override
		public void onEndOfContent(NexPlayer player) {
			// Playback is stopped while still in state 3 before the completion listener and
			// observer run.
			if (mNexPlayer.getState() == 3) {
				mNexPlayer.stop();
			}

			if(mNcgPlayerListener.mCompletionListener != null)
				mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerNex.this);

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onEndOfContent(player);
		}

		@Override
		public void onStartVideoTask(NexPlayer player) {

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onStartVideoTask(player);
		}

		@Override
		public void onStartAudioTask(NexPlayer player) {

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onStartAudioTask(player);
		}

		public void onAudioRenderPrepared(NexPlayer player) {
			Log.d(TAG, "onAudioRenderPrepared() ++");
		}

		@Override
		public void onTime(NexPlayer player, int time) {
			// Stored for getCurrentPosition and as the start position used by start.
			mPlayingTime = time;
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onTime(player, time);
		}

		@Override
		public void onError(NexPlayer player, NexPlayer.NexErrorCode error) {
			// A null description logs "Unknown error." but is still stored as null in
			// mLastErrorMessage; callOnError receives the integer code with extra 0.
			String errorDescription = error.getDesc();
			Log.d(TAG, (errorDescription == null) ? "Unknown error." : errorDescription);

			mLastErrorMessage = error.getDesc();
			
			callOnError(Ncg2PlayerNex.this, error.getIntegerCode(), 0);

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onError(player, error);

		}

		@Override
		public void onSignalStatusChanged(NexPlayer player, int arg, int progressStatus) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onSignalStatusChanged(player, arg, progressStatus);
		}

		@Override
		public void onStateChanged(NexPlayer player, int state, int reserved) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onStateChanged(player, state, reserved);

		}

		// Downloader, picture-timing, text and video-render events below are ignored and not
		// forwarded.
		public void onDownloaderError(NexPlayer player, int trackType, int errCode) {
		}

		public void onDownloaderEventBegin(NexPlayer player, int trackType, int nTick) {
		}

		public void onDownloaderEventProgress(NexPlayer player, int trackType, int received, long totalTick,
				long currentPostion) {
		}

		public void onDownloaderEventComplete(NexPlayer player, int nTack) {
		}

		public void onDownloaderEventState(NexPlayer player, int status, int reserved) {
		}

		public void onDownloaderAsyncCmdComplete(NexPlayer player, int riid, int result, int cmd) {

		}

		@Override
		public void onRecordingErr(NexPlayer player, int error) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onRecordingErr(player, error);
		}

		@Override
		public void onRecordingEnd(NexPlayer player, int reserved) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onRecordingEnd(player, reserved);
		}

		@Override
		public void onRecording(NexPlayer player, int timeInterval, int fileSize) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onRecording(player, timeInterval, fileSize);
		}

		@Override
		public void onTimeshiftErr(NexPlayer player, int reserved) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onTimeshiftErr(player, reserved);
		}

		@Override
		public void onTimeshift(NexPlayer player, int reserved, int fileSize) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onTimeshift(player, reserved, fileSize);
		}

		public void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] pictureInfoArray) {
		}

		@Override
		public void onAudioRenderCreate(NexPlayer player, int samplerate, int channel) {
			Log.d(TAG, "onAudioRenderCreate() ++");
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onAudioRenderCreate(player, samplerate, channel);
		}

		@Override
		public void onAudioRenderDelete(NexPlayer player) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onAudioRenderDelete(player);
		}

		@Override
		public void onTextRenderInit(NexPlayer player, int trackIndex) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onTextRenderInit(player, trackIndex);
		}

		public void onTextRenderRender(NexPlayer player, int trackIndex, NexClosedCaption text) {
		}

		public void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation id3tag) {
		}

		public void onVideoRenderCreate(NexPlayer player, int width, int height, Object colorRange) {
		}

		public void onVideoRenderDelete(NexPlayer player) {
		}

		public void onVideoRenderPrepared(NexPlayer player) {
		}

		public void onVideoRenderRender(NexPlayer player) {
		}

		public void onVideoRenderCapture(NexPlayer player, int arg1, int arg2, int arg3, Object buffer) {
		}

		public void onHTTPRequest(NexPlayer player, String request) {
		}

		public void onHTTPResponse(NexPlayer player, String response) {
		}

		public String onModifyHttpRequest(NexPlayer player, int request_code, Object arg2) {
			return "";
		}

		public void onProgramTime(NexPlayer player, String reserved, int timeSeconds) {
		}

		@Override
		public void onRTSPCommandTimeOut(NexPlayer player) {
			// Each timeout stops the player only if it is in state 3, then forwards the event.
			if (player.getState() == 3) {
				player.stop();
			}

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onRTSPCommandTimeOut(player);
		}

		@Override
		public void onPauseSupervisionTimeOut(NexPlayer player) {
			if (player.getState() == 3) {
				player.stop();
			}

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onPauseSupervisionTimeOut(player);
		}

		@Override
		public void onDataInactivityTimeOut(NexPlayer player) {
			if (player.getState() == 3) {
				player.stop();
			}

			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onDataInactivityTimeOut(player);
		}

		@Override
		public void onBufferingBegin(NexPlayer player) {
			
			// Buffering is mapped onto one update listener: begin reports 0, end reports 100,
			// progress reports the engine's percent.
			if(mNcgPlayerListener.mBufferingUpdateListener != null)
				mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, 0);
			
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onBufferingBegin(player);
		}

		@Override
		public void onBufferingEnd(NexPlayer player) {
			
			if(mNcgPlayerListener.mBufferingUpdateListener != null)
				mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, 100);
			
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onBufferingEnd(player);
		}

		@Override
		public void onBuffering(NexPlayer player, int percent) {
			
			if(mNcgPlayerListener.mBufferingUpdateListener != null)
				mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(Ncg2PlayerNex.this, percent);
			
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onBuffering(player, percent);
		}

		@Override
		public void onStatusReport(NexPlayer player, int arg, int requestCode) {
			if (mNexPlayerListenerObserver != null)
				mNexPlayerListenerObserver.onStatusReport(player, arg, requestCode);
		}

	};

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}

	/**
	 * Nothing happens here because setDataSource already issues open; onPrepared comes from the
	 * OPEN completion.
	 */
	@Override
	public void prepareAsync() {
	}

	/**
	 * Validates in order: init done, URL non-empty, and for non-http paths that the file exists.
	 * It then classifies the content, prepares the URL and opens it on the UI thread, so open
	 * failures reach the error listener with a fixed code of 1234 and extra 0 rather than being
	 * thrown.
	 */
	@SneakyThrows
	@Override
	public void setDataSource(String url, String fileName, long fileSize) {
		if (!mIsInitialized)
			throw new IllegalStateException("Initialize needed");
		
		if(url == null || url.length() == 0)
			throw new InvalidParameterException();
		
		if(!url.toLowerCase().startsWith("http"))
		{
			if(!new File(url).exists())
			{
				throw new Ncg2Exception("File Not Found : ["+url+"]");
			}
		}
		
		
		mSetDataSourcePath = url;

		ContentTypeChecker contentTypeChecker = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
		mContentType = contentTypeChecker.getContentType();
		
		mLocalUrlToPlay = setReadyForNcgPlayback(url, fileName, fileSize);
		// The source type must be computed after setReadyForNcgPlayback, because that call sets
		// mPlayType.
		mContentSourceType = 1;
		if(mPlayType == ContentPlayType.LocalNoneDRM) {
			mContentSourceType = 0;
		}

		Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);

		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	int retVal = mNexPlayer.open(mLocalUrlToPlay, null, null, mContentSourceType, 0, mInitialBufferingTimeForHLS);
                if(retVal != 0)
                {
                	Log.e(TAG, "NexPlayer.open() "+"Failed, ErrorCode : "+Integer.toHexString(retVal));
                	if(mNcgPlayerListener.mErrorListener != null)
                		mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
                }       
            }
        });
		
	}
	
	/**
	 * Skips content-type detection and registers the URL without checking. The buffering time is
	 * set both as INITIAL_BUFFERING_DURATION and as the open argument, and it persists for later
	 * sources.
	 */
	@SneakyThrows
	@Override
	public void setDataSourceHLS(String url, int initialBufferingTimeMs)
	{
		if (!mIsInitialized)
			throw new IllegalStateException("Initialize needed");
		
		mInitialBufferingTimeForHLS = initialBufferingTimeMs; 
		
		mContentType = ContentType.HLS;
		mPlayType = ContentPlayType.HLS;
		
		String urlToPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(url);
		
		if(urlToPlay == null || urlToPlay.length() == 0)
		{
			throw new Ncg2Exception("NCG_HLS_SetM3U8URL() "+"Failed! URL : ["+url+"]");
		}
		
		mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, mInitialBufferingTimeForHLS);
		
		final String urlForPlay = urlToPlay;
		
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	
            	// Source type 1 is used directly here instead of mContentSourceType.
            	int retVal = mNexPlayer.open(urlForPlay, null, null, 1, 0, mInitialBufferingTimeForHLS);
                if(retVal != 0)
                {
                	Log.e(TAG, "NexPlayer.open() "+"Failed, ErrorCode : "+Integer.toHexString(retVal));
                	if(mNcgPlayerListener.mErrorListener != null)
                		mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
                }       
            }
        });
	}

	/**
	 * Size 0 and an empty file name send local NCG files through the first
	 * addLocalFilePathForPlayback branch.
	 */
	@Override
	public void setDataSource(String url) {
		setDataSource(url, "", 0L);
	}

	@Override
	public void setDataSource(String url, boolean flag) {
		setDataSource(url, "", 0L);
	}

	/**
	 * Same flow as the three-argument setDataSource, but the cookie is handed to the local web
	 * server after URL preparation and before open runs.
	 */
	@SneakyThrows
	@Override
	public void setDataSource(String url, String fileName, long fileSize, String customCookie) {
		if (!mIsInitialized)
			throw new IllegalStateException("Initialize needed");
		
		if(url == null || url.length() == 0)
			throw new InvalidParameterException();
		
		if(!url.toLowerCase().startsWith("http"))
		{
			if(!new File(url).exists())
			{
				throw new Ncg2Exception("File Not Found : ["+url+"]");
			}
		}
		
		
		mSetDataSourcePath = url;

		ContentTypeChecker contentTypeChecker = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
		mContentType = contentTypeChecker.getContentType();
		
		mLocalUrlToPlay = setReadyForNcgPlayback(url, fileName, fileSize);
		mNcgAgent.getLocalWebServer().setCustomCookie(customCookie); 
		mContentSourceType = 1;
		if(mPlayType == ContentPlayType.LocalNoneDRM) {
			mContentSourceType = 0;
		}

		Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	int retVal = mNexPlayer.open(mLocalUrlToPlay, null, null, mContentSourceType, 0, mInitialBufferingTimeForHLS);
                if(retVal != 0)
                {
                	Log.e(TAG, "NexPlayer.open() "+"Failed, ErrorCode : "+Integer.toHexString(retVal));
                	if(mNcgPlayerListener.mErrorListener != null)
                		mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerNex.this, 1234, 0);
                }       
            }
        });
	}

	@Override
	public void setMediaStartTime(int millisec) {
		Log.d(TAG, "Ncg2PlayerNex.setMediaStartTime() method is not supported.");
	}

	/**
	 * mPlayingTime is updated even when the engine is not in state 3 or 4, so seek(10000) before
	 * start makes start begin at 10000.
	 */
	@SneakyThrows
	@Override
	public void seek(int position) {
		if (!mIsInitialized)
			throw new IllegalStateException("Initialize needed");
		
		mPlayingTime = position;
		
		if(mNexPlayer.getState() == 3 ||
				mNexPlayer.getState() == 4)
		{
			int rv = mNexPlayer.seek(position);
			if(rv != 0)
			{
				throw new Ncg2Exception("NexPlayer.seek() Failed, ErrorCode : "+Integer.toHexString(rv));
			}
		}
	}

	/**
	 * Resumes from state 4, otherwise starts at mPlayingTime. mIsPlaying is set only after a zero
	 * result; non-zero results throw Ncg2Exception.
	 */
	@SneakyThrows
	@Override
	public void start() {
		int rv = 0;
		
		if(mNexPlayer.getState() == 4 )
			rv = mNexPlayer.resume();
		else
			rv = mNexPlayer.start(mPlayingTime);
		
		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.start() Failed, ErrorCode : "+Integer.toHexString(rv));
		}
		mIsPlaying = true;
	}

	/**
	 * The engine is stopped only in state 3; in any other state rv stays 0, so position and flag
	 * are reset without an engine call.
	 */
	@SneakyThrows
	@Override
	public void stop() {
		
		int rv = 0;
		if(mNexPlayer.getState() == 3 )
			rv = mNexPlayer.stop();
		
		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.stop() Failed, ErrorCode : "+Integer.toHexString(rv));
		}
		mPlayingTime = 0;
		mIsPlaying = false;
	}

	@SneakyThrows
	@Override
	public void pause() {
		
		int rv = mNexPlayer.pause();

		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : "+Integer.toHexString(rv));
		}
		mIsPlaying = false;
	}

	/**
	 * Behaves the same as pause: pauses the engine and clears mIsPlaying.
	 */
	@SneakyThrows
	@Override
	public void suspend() {
		
		int rv = mNexPlayer.pause();
		
		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : "+Integer.toHexString(rv));
		}
		mIsPlaying = false;
		
	}

	@SneakyThrows
	@Override
	public void resume() {
		
		
		int rv = mNexPlayer.resume();

		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.resume() Failed, ErrorCode : "+Integer.toHexString(rv));
		}
		mIsPlaying = true;
	}

	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Returns the cached value from onTime or seek rather than querying the engine.
	 */
	@Override
	public int getCurrentPosition() {
		return mPlayingTime;
	}

	@Override
	public int getDuration() {
		return mPlayDuration;
	}

	/**
	 * Stops if in state 3, then closes. A non-zero close result throws and leaves mIsPlaying
	 * unchanged.
	 */
	@SneakyThrows
	@Override
	public void reset() {
		
		mIsReadyToPlay = false;
		
		if (mNexPlayer.getState() == 3)
		{
			mNexPlayer.stop();
		}
		
		int rv = mNexPlayer.close();
		if(rv != 0)
		{
			throw new Ncg2Exception("NexPlayer.close() Failed, ErrorCode : "+Integer.toHexString(rv));
		}

		mIsPlaying = false;
	}
	
	@Override
	public void setReBufferingTimeForHLS(int reBufferingTimeMs)
	{
		mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, reBufferingTimeMs);
	}
	
	@Override
	public void setEarComfortSoundEffect(boolean on) {
		
		// Returns silently unless the engine reports availability 1.
		if(mNexPlayer.getProperty(NexPlayer.NexProperty.AS_EARCOMFORT_AVAILABILITY) != 1)
			return;
		
		if(on)
			
			mNexPlayer.audioSetParam(1, 2, 3);
		else
			mNexPlayer.audioSetParam(0, 0, 0);  
	}
	
	@Override
	@Deprecated
	public void earComfort(boolean on) {
		setEarComfortSoundEffect(on);
	}

	/**
	 * Clamps to the range -50 to 100 before the engine call; for example, 150 becomes 100 and -80
	 * becomes -50.
	 */
	@Override
	public int setPlaybackSpeed(int controlValue) {
		if (controlValue < -50)
			controlValue = -50;
		else if (controlValue > 100)
			controlValue = 100;

		return mNexPlayer.playspeedcontrol(controlValue);
	}
	
	@Override
	@Deprecated
	public int playSpeedControl(int controlValue) {
		return setPlaybackSpeed(controlValue);
	}
	
	/**
	 * Centers the video at its native size. A surface of 1920x1080 with a 1280x720 video gives an
	 * offset of 320,180; a larger 2560x1440 video gives negative offsets of -320,-180.
	 */
	private void setDisplayToOriginalContentSize(){
		int startY = (mSurfaceHeight - mVideoHeight) / 2 ;
		int startX = (mSurfaceWidth - mVideoWidth) / 2;
		Log.d(TAG, "ORIGINAL_SIZE : "+startX + " " + startY + " " + mVideoWidth+ " " + mVideoHeight+ " " );
		setVideoPosition(startX , startY , mVideoWidth, mVideoHeight);
	}
	
	/**
	 * Scales by the smaller of the two axis ratios. For a 1920x1080 surface and 640x480 video the
	 * ratios are 3.0 and 2.25, so the result is 1440x1080 at offset 240,0.
	 */
	private void setDisplayToFullScreenWithKeepRatio(){
		float ratio = Math.min((float)mSurfaceWidth / mVideoWidth, (float)mSurfaceHeight/mVideoHeight);
		int fillWidth = (int) (ratio * mVideoWidth);
		int fillHeight = (int) (ratio * mVideoHeight);
		int startY = (mSurfaceHeight - (int) fillHeight) / 2 ;
		int startX = (mSurfaceWidth - (int) fillWidth) / 2;
		Log.d(TAG, "FILLSCREEN : "+startX + " " + startY + " " + fillWidth+ " " + fillHeight+ " " );
		setVideoPosition(startX , startY , fillWidth, fillHeight);
	}

	private void setVideoPosition(int x, int y, int width, int height) {
		
		Log.d(TAG, "setVideoPosition() ++");
		mVideoRendererView.setOutputPos(x, y, width, height);
	}
	
	/**
	 * Re-reads the display size, replacing any GL surface size, and stores the mode so GL resizes
	 * can re-apply it. Render mode 16 triggers clearCanvas first.
	 */
	@Override
	public void setDisplayMode(Ncg2Player.DisplayMode displayMode) {
		
		if(mNexPlayer.GetRenderMode() == 16)
		{
			clearCanvas();
		}
		
		Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mSurfaceWidth = display.getWidth();
		mSurfaceHeight = display.getHeight();

		mLastDisplayMode = displayMode;
		
		switch (displayMode) {
			case OriginalContentSize: // as-is.
				mIsFullscreen = false;
				setDisplayToOriginalContentSize();
				break;
				
			case FullScreenWithKeepRatio:{ 	// do not stretch video to full screen, but prevent cropping
				mIsFullscreen = true;
				setDisplayToFullScreenWithKeepRatio();
				break;
			}
			
			// With a 1280x720 screen, a 1920x1080 video gives a ratio of about 0.67 and is scaled
			// down; a 640x360 video gives a ratio of 2 and stays at native size.
			case OriginalContentSizeButNotExceed:{ 	// keep original size, but display up to player-client's whole screen when original size is larger than player-client's whole screen
				mIsFullscreen = false;
				float ratio = Math.min((float)mSurfaceWidth / mVideoWidth, (float)mSurfaceHeight/mVideoHeight);
				if(ratio < 1.0)
					setDisplayToFullScreenWithKeepRatio();
				else 
					setDisplayToOriginalContentSize();	
				break;
			}
			// Stretches to the full display size, so non-matching aspect ratios are distorted.
			case FitToScreen:{ 	// video is stretched to the whole screen, ignoring its ratio.
				mIsFullscreen = true;
				setVideoPosition(0, 0 , mSurfaceWidth, mSurfaceHeight);
				break;
			}
			default:{
				new RuntimeException("Unrecognized DisplayMode : "+displayMode);
				break;
			}
		}
	}

	private void clearCanvas() {
	}

	/**
	 * Supplies the license document that initNexPlayer passes to setLicenseBuffer; a non-zero
	 * result there aborts initialization.
	 */
	private String getNexPlayerLicenseString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<NexPlayerLicense version=\"2.0\">\n\t<Config>\n\t\tYOUR_NEXPLAYER_LICENSE_KEY\n\t</Config>\n</NexPlayerLicense>\n";
	}

	/**
	 * Read only when setPreloader loads the library, so it must be set before init.
	 */
	@Override
	public void setSwCodecMode(boolean on) {
		mEnableSwCodec = on;
	}
	
	/**
	 * Applied to the renderer in initNexPlayer, so it must be set before init.
	 */
	@Override
	public void setSecure(boolean isSecure){
		mIsSecureSurfaceView = isSecure;
	}

	/**
	 * Renderer-listener callback that copies the video size from the current content info.
	 */
	public void onVideoRenderPrepared(NexPlayer player) {
		Log.d(TAG, "onAudioRenderPrepared");
		NexContentInformation contentInfo = mNexPlayer.getContentInfo();
		mVideoWidth = contentInfo.mVideoWidth;
		mVideoHeight = contentInfo.mVideoHeight;
	}

	/**
	 * The remaining renderer-listener callbacks only log.
	 */
	public void onVideoRenderCreate(NexPlayer player, int width, int height, Object colorRange) {
		Log.d(TAG, "onVideoRenderCreate");
	}

	public void onVideoRenderDelete(NexPlayer player) {
		Log.d(TAG, "onVideoRenderDelete");
	}

	public void onVideoRenderRender(NexPlayer player) {
		Log.d(TAG, "onVideoRenderRender");
	}

	public void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelByte, Object buffer) {
		Log.d(TAG, "onVideoRenderCapture");
	}
	
}
