/*
 * Plays DRM-protected, plain and HLS media through Android's MediaPlayer, drawing video on a
 * SurfaceView that it adds to the inherited player layout. init builds the surface and registers
 * this object as the MediaPlayer's listener. The setDataSource variants classify the URL and, for
 * protected or streamed content, swap it for a URL from the agent's local web server before
 * handing it to MediaPlayer. MediaPlayer events are forwarded to the listeners held in
 * mNcgPlayerListener. Surface events are forwarded to an optional caller callback. The expected
 * order is init, a setDataSource call, prepareAsync, the playback controls, and finally reset or
 * release.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * NCG2 content Player
 * 
 * APIs which is not related to native player have not been implemented.
 * 
 *
 */
class Ncg2PlayerNative extends Ncg2Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

	// For debug 
	private static final boolean ENABLE_LOG = true;
	private static final String TAG = "Ncg2PlayerNative";

	// ------------------------------------------
	// member variables

	// For NCG
	protected boolean mIsNCGFile = false;
	/**
	 * Only ever set to false in this class, but prepareAsync still reads it when choosing between
	 * asynchronous and blocking preparation.
	 */
	private boolean mSetDataSourceWithDnp;

	// SurfaceView
	protected SurfaceView mSurfaceView = null;
	/**
	 * Holder of mSurfaceView; surfaceCreated hands it to the MediaPlayer as the display, and the
	 * layout methods resize its fixed buffer size.
	 */
	protected SurfaceHolder mSurfaceHoder = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so it shows whether the display surface
	 * currently exists.
	 */
	protected boolean m_surfaceCreated = false;

	// Media player
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Set in onPrepared and cleared by reset, so getDuration can avoid querying the MediaPlayer
	 * before preparation has finished.
	 */
	private boolean mIsMediaPlayerPrepared;

	// Player type
	private ContentPlayType mPlayType;

	// Display
	SurfaceHolder.Callback mSurfaceViewCallbackNotify; 
	/**
	 * Kept open for a non-DRM file played by descriptor, because MediaPlayer reads through that
	 * descriptor; reset and release close it.
	 */
	private FileInputStream mFisForNonDrmContents;
	/**
	 * Filled first from the surface frame in surfaceCreated, then overwritten with the default
	 * display size by every setDisplayMode call.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Loopback or original URL that setReadyForNcgPlayback produced, kept after it has been passed
	 * to MediaPlayer.
	 */
	private String mLocalUrlToPlay = "";

	/**
	 * Every handler returns at once while mIsInitialized is false, so surface events that arrive
	 * after release touch neither the released MediaPlayer nor the dropped caller callback.
	 */
	SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (!mIsInitialized) {
				return;
			}
			logMessage("surfaceChanged()");

			mSurfaceWidth = width;
			mSurfaceHeight = height;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceChanged(holder, format,
						width, height);
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (!mIsInitialized) {
				return;
			}
			logMessage("surfaceCreated()");

			// The surface's own frame gives the first size estimate; screen size is taken from it
			// too until setDisplayMode reads the real display.
			Rect rect = holder.getSurfaceFrame();
			mSurfaceWidth = rect.width();
			mSurfaceHeight = rect.height();
			mScreenWidth = mSurfaceWidth;
			mScreenHeight = mSurfaceHeight;

			mSurfaceHoder = holder;
			// Audio-only playback never attaches the surface. Video is attached here rather than
			// in init because the surface does not exist until this callback.
			if (!mIsAudioPlayer) {
				mMediaPlayer.setDisplay(mSurfaceHoder);
			}
			m_surfaceCreated = true;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceCreated(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (!mIsInitialized) {
				return;
			}

			logMessage("surfaceDestroyed()");

			m_surfaceCreated = false;
			// The holder is still stored on destroy, so later layout calls can use it even though
			// m_surfaceCreated is now false.
			mSurfaceHoder = holder;

			if (mSurfaceViewCallbackNotify != null) {
				mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
			}
		}

	};

	// ------------------------------------------
	// Constructors

	public Ncg2PlayerNative(Activity activity, FrameLayout playerArea,
			String mobileIdForNcgAgent) {
		// The base class supplies mActivity, mPlayerArea, mPlayerRelativeLayout and mNcgAgent,
		// which init and the data-source methods rely on.
		super(activity, playerArea, mobileIdForNcgAgent);
	}

	// ------------------------------------------
	// Private methods
	private void logMessage(String message) {
		// ENABLE_LOG is a compile-time constant, so these debug lines are always emitted as built.
		if (ENABLE_LOG) {
			Log.d(TAG, message);
		}
	}

	// ------------------------------------------
	// Public methods

	@Override
	public void init() {
		init(null, ContentFormatType.TYPE_UNKNOWN);
	}

	@Override
	public void init(SurfaceHolder.Callback callback) {
		init(callback, ContentFormatType.TYPE_UNKNOWN);
	}

	/**
	 * The one- and zero-argument init overloads land here with an unknown content format. The
	 * format argument is not read in this body.
	 */
	@Override
	@SuppressLint("NewApi")
	public void init(SurfaceHolder.Callback callback, ContentFormatType contentFormatType) {
		this.logMessage("init()");

		mSurfaceViewCallbackNotify = callback;

		// Disable multiple connection detection on the local web server
		Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
		// Turns off the local web server's multiple-connection detection before any playback URL
		// is registered with it.
		webServer.setEnableMultipleConnectDetection(false);

		// Create surface
		mSurfaceView = new SurfaceView(mActivity);
		// SurfaceView.setSecure exists only from API 17, so on older devices the secure flag from
		// setSecure has no effect. It must be set before init for it to apply here.
		if (Build.VERSION.SDK_INT >= 17) {
			mSurfaceView.setSecure(mIsSecureSurfaceView);
		}
		// setDisplayMode and setVideoLayout cast this view's layout params to
		// RelativeLayout.LayoutParams, which holds because the view is added to a RelativeLayout
		// here; both need init to have run first.
		mPlayerRelativeLayout.addView(mSurfaceView);
		mSurfaceHoder = mSurfaceView.getHolder();
		mSurfaceHoder.addCallback(mSurfaceViewCallback);
		// Push-buffer type is needed on older Android versions for MediaPlayer video output. Newer
		// versions set it automatically and ignore the call.
		mSurfaceHoder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHoder.setKeepScreenOn(true);

		// Register media player listeners
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// Only after this flag is set do the surface callbacks react, and reset does its work.
		mIsInitialized = true;
	}

	@Override
	public void setDataSourceHLS(String playUrl, int mime)
			throws Ncg2Exception, IOException {
		// HLS URLs skip ContentTypeChecker and always go through the unchecked loopback
		// registration.
		mContentType = ContentType.HLS;
		mPlayType = ContentPlayType.HLS;

		mSetDataSourcePath = playUrl;
		mIsNCGFile = false;
		setHLSContentWithoutChecking(playUrl);
	}

	@Override
	public void setDataSource(String playUrl, boolean useFileDescriptor)
			throws Ncg2Exception, IOException {
		// Null or empty URLs are rejected before any state changes.
		if (playUrl == null || playUrl.length() == 0) {
			throw new InvalidParameterException();
		}

		mSetDataSourcePath = playUrl;
		// NCG content goes through the single-argument overload, which ends in
		// setReadyForNcgPlayback with an empty save path and zero checksum address.
		if (mNcgAgent.isNcgContent(playUrl)) {
			mContentType = ContentType.NCG;
			setDataSource(playUrl);
		} else {
			mContentType = ContentType.NONE_NCG_DRM;
			if (useFileDescriptor) {
				File f = new File(playUrl);
				// The stream is stored instead of closed because MediaPlayer needs the descriptor
				// to stay valid while it plays.
				mFisForNonDrmContents = new FileInputStream(f);
				mMediaPlayer.setDataSource(mFisForNonDrmContents.getFD());
			} else {
				mMediaPlayer.setDataSource(playUrl);
			}
		}
	}

	@Override
	public void setDataSource(String playUrl, String contentSavePath,
			long checksumAddr) throws Ncg2Exception, IOException {
		this.logMessage("setDataSource()");

		if (playUrl == null || playUrl.length() == 0) {
			throw new InvalidParameterException();
		}
		mSetDataSourcePath = playUrl;
		mIsNCGFile = false;
		// Both flags are cleared first so a previous source cannot affect how prepareAsync chooses
		// its path.
		mSetDataSourceWithDnp = false;
		ContentTypeChecker ctc = new ContentTypeChecker(mNcgAgent,
				mSetDataSourcePath);
		// The content type is worked out again for each source and decides both the switch in
		// setReadyForNcgPlayback and whether reset and release clear the web server's URLs.
		mContentType = ctc.getContentType();
		mIsNCGFile = mContentType == ContentType.NCG;

		mLocalUrlToPlay = setReadyForNcgPlayback(playUrl, contentSavePath,
				checksumAddr);
		this.logMessage("mLocalUrlToPlay : " + mLocalUrlToPlay);

		mMediaPlayer.setDataSource(mLocalUrlToPlay);
	}

	@Override
	public void setDataSource(String playUrl, String contentSavePath,
			long checksumAddr, String cookie) throws Ncg2Exception, IOException {
		Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
		// The cookie is set on the shared local web server before registration, so it applies to
		// requests that server makes for this content.
		webServer.setCustomCookie(cookie);

		setDataSource(playUrl, contentSavePath, checksumAddr);
	}

	private void setHLSContentWithoutChecking(String m3u8Url)
			throws Ncg2Exception, IOException {
		mSetDataSourceWithDnp = false;
		String playbackUrl = m3u8Url;
		// A URL already on the loopback address is assumed to point at the local web server and is
		// passed through as is. Any other URL is registered, and a null or empty result aborts
		// with an exception before MediaPlayer sees it.
		if (!playbackUrl.startsWith("http://127.0.0.1")) {
			playbackUrl = mNcgAgent.getLocalWebServer()
					.addHttpLiveStreamUrlForPlaybackWithoutChecking(playbackUrl);
			if (playbackUrl == null || playbackUrl.length() == 0) {
				throw new Ncg2Exception(
						"addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : ["
								+ playbackUrl + "]");
			}
		}
		mMediaPlayer.setDataSource(playbackUrl);
	}

	/**
	 * Returns the URL that MediaPlayer should open and records the play type. Example: a local NCG
	 * file with checksumAddr 0 gets play type Local and a loopback URL, while an HTTP non-DRM URL
	 * comes back unchanged with play type HttpNoneDRM.
	 */
	private String setReadyForNcgPlayback(String playUrl,
			String contentSavePath, long checksumAddr) throws Ncg2Exception {
		Log.d(TAG, "setReadyForNcgPlayback() url : " + playUrl);

		if (playUrl == null || playUrl.length() == 0) {
			throw new InvalidParameterException();
		}
		// The test is case-insensitive and matches on the "http" prefix, so "https" URLs also
		// count as downloads.
		boolean isHTTPDownload = playUrl.toLowerCase().startsWith("http");

		String playbackUrl = playUrl;
		switch (mContentType) {
		case NCG:
			if (isHTTPDownload) {
				mPlayType = ContentPlayType.ProgressiveDownload;
				playbackUrl = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(
						playbackUrl);
			} else {
				// Both branches register the same local file with the web server. Only the
				// zero-checksum branch sets the play type to Local; otherwise the previous
				// mPlayType is left as it was.
				if (checksumAddr != 0) {
				    playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(playbackUrl,
                            contentSavePath, checksumAddr);
				} else {
				    mPlayType = ContentPlayType.Local;
	                playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(playbackUrl,
	                        contentSavePath, checksumAddr);
				}
			}
			break;
		case NONE_NCG_DRM:
			if (isHTTPDownload) {
				mPlayType = ContentPlayType.HttpNoneDRM;
			} else {
			    // A non-DRM local file with a checksum address is still served through the web
			    // server and is labelled HttpNoneDRM. Without a checksum address, the raw path
			    // goes straight to MediaPlayer.
			    if (checksumAddr != 0) {
			        playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(
                            playbackUrl, contentSavePath, checksumAddr);
			        mPlayType = ContentPlayType.HttpNoneDRM;
			    } else {
			        mPlayType = ContentPlayType.LocalNoneDRM;
			    }
			}
			break;
		case HLS:
			mPlayType = ContentPlayType.HLS;
			if (!playbackUrl.startsWith("http://127.0.0.1")) {
				playbackUrl = mNcgAgent.getLocalWebServer()
						.addHttpLiveStreamUrlForPlayback(playUrl);
			}
			// This check also covers a loopback URL given as input, though such a URL can only
			// fail it if it is empty.
			if (playbackUrl == null || playbackUrl.equals("")) {
				throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : ["
						+ playUrl + "]");
			}
			break;
		// Any other content type returns the input URL unchanged, and mPlayType is not touched.
		default:
			break;
		}

		return playbackUrl;
	}

	@Override
	public void setDataSource(String playUrl) throws Ncg2Exception, IOException {
		setDataSource(playUrl, "", 0);
	}

	/**
	 * Searches in 0.01 steps for a uniform scale that first covers and then fits the area.
	 * Example: a 640x360 video in a 1280x720 area grows to about 2.0 and ends near 1280x720.
	 * onPrepared passes the video's own size, so there the scale stays near 1.0.
	 */
	private void setVideoLayout(int areaWidth, int areaHeight) {
		this.logMessage("setVideoLayout()");

		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		// Nothing to lay out while the video size is still unknown
		if (videoWidth == 0 || videoHeight == 0)
			return;

		Log.d(TAG, String.format(
				"setVideoLayout videoW=%d videoH=%d", videoWidth,
				videoHeight));

		// Because the two grow loops run before the shrink loops, the final scale is bounded by
		// the tighter dimension and the aspect ratio is kept.
		float scale = 1.0f;

		// Grow the scale until the video covers the area
		while ((int) (videoWidth * scale) < areaWidth)
			scale += 0.01f;

		while ((int) (videoHeight * scale) < areaHeight)
			scale += 0.01f;

		// Shrink the scale until the video fits inside the area
		while ((int) (videoWidth * scale) > areaWidth)
			scale -= 0.01f;

		while ((int) (videoHeight * scale) > areaHeight)
			scale -= 0.01f;

		Log.d(TAG, String.format(
				"setVideoLayout AreaW=%d AreaH=%d", areaWidth,
				areaHeight));

		int surfaceWidth = (int) (videoWidth * scale);
		int surfaceHeight = (int) (videoHeight * scale);

		Log.d(TAG, String.format(
				"setVideoLayout AreaW=%d AreaH=%d", surfaceWidth,
				surfaceHeight));

		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();

		// CENTER_IN_PARENT centres a surface that is smaller than the area. setFixedSize makes the
		// buffer match the view size.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.width = surfaceWidth;
		lp.height = surfaceHeight;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHoder.setFixedSize(surfaceWidth,
				surfaceHeight);
	}

	@Override
	/*
	 * MediaPlayer.OnPreparedListener
	 */
	public void onPrepared(MediaPlayer mp) {
		this.logMessage("onPrepared()");

		// mIsReadyToPlay is set before any layout work, so the flag is already true when the
		// caller's prepared listener is notified below.
		mIsReadyToPlay = true;

		// Scale the surface to fit the video clip size
		setVideoLayout(mMediaPlayer.getVideoWidth(),
				mMediaPlayer.getVideoHeight());

		mMediaPlayer.setScreenOnWhilePlaying(true);
		mIsMediaPlayerPrepared = true;

		if (mNcgPlayerListener.mPreparedListener != null) {
			mNcgPlayerListener.mPreparedListener.onPrepared(this);
		}
	}

	@Override
	/*
	 * MediaPlayer.OnErrorListener
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.logMessage("onError()");

		// The error flag makes later reset calls return without doing anything. callOnError
		// decides the boolean that goes back to MediaPlayer.
		mIsErrorStatus = true;
		return callOnError(this, what, extra);
	}

	@Override
	/*
	 * MediaPlayer.OnSeekCompleteListener
	 */
	public void onSeekComplete(MediaPlayer mp) {
		this.logMessage("onSeekComplete()");

		if (mNcgPlayerListener.mSeekCompleteListener != null) {
			mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	/*
	 * MediaPlayer.OnCompletionListener
	 */
	public void onCompletion(MediaPlayer mp) {
		this.logMessage("onCompletion()");

		if (mNcgPlayerListener.mCompletionListener != null) {
			mNcgPlayerListener.mCompletionListener.onCompletion(this);
		}
	}

	@Override
	/*
	 * MediaPlayer.OnVideoSizeChangedListener
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		this.logMessage("onVideoSizeChanged()");

		if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
			mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(
					this, width, height);
		}

		// The listener is notified before the stored size changes. Re-applying the last display
		// mode then resizes the surface for the new dimensions.
		mVideoWidth = width;
		mVideoHeight = height;
		Log.d(TAG, String
				.format("[onVideoSizeChanged] video size changed, "
						+ "mVideoWidth =%d mVideoHeight=%d",
						mVideoWidth, mVideoHeight));

		if (mLastDisplayMode != null) {
			setDisplayMode(mLastDisplayMode);
		}
	}

	/*
	 * For prepare
	 */
	@Override
	public void prepareAsync() throws IOException {
		this.logMessage("prepareAsync()");

		// NCG and HTTP sources are always prepared asynchronously. Other sources, such as local
		// files, use the blocking prepare, so the call returns only once preparation is done.
		if (mIsNCGFile) {
			mMediaPlayer.prepareAsync();
		} else {
			if (mSetDataSourceWithDnp
					|| mSetDataSourcePath.startsWith("http://")) {
				mMediaPlayer.prepareAsync();
			} else {
				mMediaPlayer.prepare();
			}
		}

	}

	@Override
	public void seek(int msec) {
		this.logMessage("seek()");

		// Completion is reported through onSeekComplete, not by this call returning.
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public void pause() {
		this.logMessage("pause()");

		mMediaPlayer.pause();
	}

	@Override
	public void suspend() {
		// Same as pause: the MediaPlayer keeps its state and resume restarts it.
		this.logMessage("pause()");

		mMediaPlayer.pause();
	}

	@Override
	public void start() {
		this.logMessage("start()");

		mMediaPlayer.start();
	}

	@Override
	public void stop() {
		this.logMessage("stop()");

		mMediaPlayer.stop();
	}

	@Override
	public void resume() {
		this.logMessage("resume()");

		start();
	}

	@Override
	public void reset() {
		this.logMessage("reset()");

		// Returns without doing anything after an error or before init, and never clears
		// mIsErrorStatus itself.
		if (mIsErrorStatus || !mIsInitialized) {
			return;
		}
		mIsReadyToPlay = false;
		mIsMediaPlayerPrepared = false;

		Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
		// Registered loopback URLs are dropped for everything except plain non-DRM content, so a
		// later source starts with an empty web server list.
		if (mContentType != ContentType.NONE_NCG_DRM) {
			webServer.clearPlaybackUrls();
		}
		// The MediaPlayer goes back to idle and can take a new setDataSource, after which the
		// descriptor stream is closed.
		mMediaPlayer.reset();

		if (mFisForNonDrmContents != null) {
			try {
				mFisForNonDrmContents.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFisForNonDrmContents = null;
		}

		return;
	}

	@Override
	public void release() {
		this.logMessage("release()");

		mIsReadyToPlay = false;

		try {
			try {
				// Stopping is wrapped separately so that a failure in isPlaying, stop or reset
				// still lets release run.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
		} finally {
			// The finally block runs even if MediaPlayer.release throws, so web server URLs,
			// views, the callback and the file stream are always cleaned up.
			Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
			if (mContentType != ContentType.NONE_NCG_DRM) {
				webServer.clearPlaybackUrls();
			}

			// With the flag cleared, surface callbacks that come in during view removal return at
			// once.
			mIsInitialized = false;

			mSurfaceViewCallbackNotify = null;

			// The relative layout is detached from mPlayerArea as well, so the player's views
			// leave the screen together.
			if ((mSurfaceView != null) && (mSurfaceHoder != null)) {
				mPlayerRelativeLayout.removeView(mSurfaceView);
				mPlayerArea.removeView(mPlayerRelativeLayout);
				mSurfaceHoder.removeCallback(mSurfaceViewCallback);
				mSurfaceView = null;
				mSurfaceHoder = null;
			}

			if (mFisForNonDrmContents != null) {
				try {
					mFisForNonDrmContents.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mFisForNonDrmContents = null;
			}
		}
	}

	@Override
	public int getVideoWidth() {
		this.logMessage("getVideoWidth()");

		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		this.logMessage("getVideoHeight()");

		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		this.logMessage("getCurrentPosition()");

		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		this.logMessage("isPlaying()");

		return mMediaPlayer.isPlaying();
	}

	@Override
	/*
	 * MediaPlayer.OnBufferingUpdateListener
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.logMessage("onBufferingUpdate()");

		if (mNcgPlayerListener.mBufferingUpdateListener != null) {
			mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this,
					percent);
		}
	}

	@Override
	public int getDuration() {
		this.logMessage("getDuration()");

		// Returns 0 until onPrepared has run, instead of querying the MediaPlayer before
		// preparation.
		if (!mIsMediaPlayerPrepared) {
			return 0;
		}

		return mMediaPlayer.getDuration();
	}

	@Override
	public void setFullScreen(boolean isFullScreen) {
		this.logMessage("setFullScreen()");

		// Full screen maps to FullScreenWithKeepRatio and anything else to OriginalContentSize.
		// setDisplayMode then sets mIsFullscreen again to match.
		mIsFullscreen = isFullScreen;
		if (isFullScreen) {
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}

	@Override
	public int setPlaybackSpeed(int mode) {
		// The speed is handed to Ncg2PlayerSpeedReflection. The return value is always -1,
		// whatever the mode.
		Ncg2PlayerSpeedReflection.getInstance().setPlaybackSpeed(mMediaPlayer,
				mode);
		return -1;
	}

	/**
	 * @deprecated Replaced by {@link Ncg2Player#setPlaybackSpeed(int)}.
	 */
	@Override
	@Deprecated
	public int playSpeedControl(int in_param) {
		return setPlaybackSpeed(in_param);
	}

	// ----------------------------------------------------------------------

	/**
	 * Not supported.
	 */
	@Override
	public void setMediaStartTime(int miliSecond) {
	}

	/**
	 * @deprecated Not supported
	 */
	@Override
	@Deprecated
	public void earComfort(boolean onOff) {
		// Forwards to setEarComfortSoundEffect, which does nothing.
		setEarComfortSoundEffect(onOff);
	}

	// ----------------------------------------------------------------------
	@Override
	public void setDisplayMode(DisplayMode displayMode) {
		// The size comes from the whole default display, not from mPlayerArea, so every mode
		// scales against the full screen.
		Display display = ((WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		Log.d(TAG, String.format(
				"[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d",
				mScreenWidth, mScreenHeight));
		Log.d(TAG, String
				 .format("[setDisplayMode] displayMode=%s", displayMode));
		// The mode is stored before any layout so onVideoSizeChanged can apply it again when the
		// video dimensions change.
		mLastDisplayMode = displayMode;

		// Fallback order is the cached size, then the MediaPlayer's size, then the screen size.
		// The screen fallback makes the scale 1.0 and also prevents division by zero below.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			mVideoWidth = getVideoWidth();
			mVideoHeight = getVideoHeight();
			if (mVideoWidth == 0 || mVideoHeight == 0) {
				mVideoWidth = mScreenWidth;
				mVideoHeight = mScreenHeight;
			}
		}

		Log.d(TAG, String
				.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d",
						mVideoWidth, mVideoHeight));

		// The smaller ratio fits the video inside the screen. Example: on a 1080x1920 screen, a
		// 1920x1080 video gives min(0.5625, 1.78) = 0.5625, so FullScreenWithKeepRatio yields
		// 1080x607.
		float widthRatio = (float) mScreenWidth / (float) mVideoWidth;
		float heightRatio = (float) mScreenHeight / (float) mVideoHeight;
		float scale = Math.min(widthRatio, heightRatio);
		Log.d(TAG, String.format(
				"[setDisplayMode] scale =%f", scale));

		// Calculate displaySize
		int displayWidth = 0;
		int displayHeight = 0;
		switch (displayMode) {
		// Original content size
		case OriginalContentSize:
			mIsFullscreen = false;
			displayWidth = mVideoWidth;
			displayHeight = mVideoHeight;
			break;

		// The video is only ever scaled down, never enlarged: with scale 0.5625 it shows at
		// 1080x607, and with scale 2.0 it keeps its original size.
		case OriginalContentSizeButNotExceed:
			mIsFullscreen = false;
			// If scale < 1, video content should be smaller than original
			// content.
			if (scale < 1) {
				displayWidth = (int) (mVideoWidth * scale);
				displayHeight = (int) (mVideoHeight * scale);
			} else {
				displayWidth = mVideoWidth;
				displayHeight = mVideoHeight;
			}
			break;

		// Max resolution with keep video ratio
		case FullScreenWithKeepRatio:
			mIsFullscreen = true;
			displayWidth = (int) (mVideoWidth * scale);
			displayHeight = (int) (mVideoHeight * scale);
			break;

		// Max resolution without keep video ratio
		case FitToScreen:
			mIsFullscreen = true;
			displayWidth = mScreenWidth;
			displayHeight = mScreenHeight;
			break;

		default:
			new RuntimeException("Unrecognized DisplayMode : " + displayMode);
			break;
		}

		// Apply displaySize
		RelativeLayout.LayoutParams rl;
		rl = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.width = displayWidth;
		rl.height = displayHeight;
		Log.d(TAG, String.format(
				"[setDisplayMode] rl.width=%d rl.height=%d", rl.width,
				rl.height));
		mSurfaceView.setLayoutParams(rl);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHoder.setFixedSize(displayWidth, displayHeight);
		Log.d(TAG, String.format(
				"[setDisplayMode] display width=%d height=%d", displayWidth,
				displayHeight));
	}

	// ----------------------------------------------------------------------
	/**
	 * Not supported.
	 */
	@Override
	public void setSwCodecMode(boolean useFatalityCodec) {
	}

	/**
	 * Not supported.
	 */
	@Override
	public boolean isHWCodec() {
		// Always reports hardware decoding, since the platform MediaPlayer decodes the media.
		return true;
	}

	@Override
	public void setSecure(boolean isSecure) {
		// Takes effect only in the next init, where the new SurfaceView gets the flag. A surface
		// that already exists is not changed.
		this.mIsSecureSurfaceView = isSecure;
	}

	/**
	 * Not supported.
	 */
	@Override
	public void setEarComfortSoundEffect(boolean enable) {
	}

	/**
	 * Not supported.
	 */
	@Override
	public void setReBufferingTimeForHLS(int secTime) {
	}
}
