/*
 * Adapts the VisualOn OSMP player to the Ncg2Player API, drawing into a SurfaceView that it adds
 * to the shared player layout. init must run first: it builds the view, copies two asset files
 * into the app data directory, initializes the engine and registers the event listener. Each
 * setDataSource variant sorts the content by type, turns the path into a playable URL (often
 * through the NCG local web server) and hands it to playerOpen. playerOpen starts an asynchronous
 * open on the UI thread, and readiness arrives later as an event that sets mIsReadyToPlay and
 * calls the prepared listener. reset and release close and destroy the engine and clear the web
 * server's playback URLs, and release also removes the views.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class Ncg2PlayerVisualOn extends Ncg2Player {

    //Player
    private VOCommonPlayer mVisualOnPlayer = null;
    //Player output view
    private SurfaceView mSurfaceView = null;

    /**
     * Set in init and cleared in release, together with mSurfaceView; release removes the views
     * only when both are non-null, so a second release skips that step.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Read by playerOpen when it picks the decoder, so setSwCodecMode must be called before
     * setDataSource to take effect. playerOpen also forces it true below API 14.
     */
    private boolean mEnableSwCodec = false;
    /**
     * True between surfaceCreated and surfaceDestroyed, and only while the player is initialized.
     */
    protected boolean mIsSurfaceCreated = false;

    private static final String TAG = "VisualOnPlayer";

    /**
     * Refreshed from the default display on every setDisplayMode call.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * The URL passed to the engine's open. It is written before playerOpen posts its runnable, and
     * the runnable reads it when it runs on the UI thread.
     */
    private String mLocalUrlToPlay = "";
    /**
     * Set by setReadyForNcgPlayback and setDataSourceHLS to record how the content is served.
     */
    private ContentPlayType mPlayType;

    /**
     * Package-private, so only code in this package creates instances; nothing is set up until
     * init runs.
     */
    Ncg2PlayerVisualOn(Activity activity, FrameLayout playerArea, String ncgLicenseFile) {
        super(activity, playerArea, ncgLicenseFile);
    }

    @Override
    public boolean isHWCodec() {
        // Gives the flag's value at call time. Below API 14 playerOpen sets the flag only when the
        // open runs, so before that this can still report true.
        return !mEnableSwCodec;
    }

    @Override
    public void init() {
        // A null callback means surface events are handled internally and forwarded to no one.
        init(null);
    }

    @Override
    public void init(final SurfaceHolder.Callback surfaceViewCallbackNotify) {
        // Delegates with TYPE_UNKNOWN as the format.
        init(surfaceViewCallbackNotify, ContentFormatType.TYPE_UNKNOWN);
    }

    @Override
    public void init(final SurfaceHolder.Callback surfaceViewCallbackNotify, ContentFormatType contentFormatType) {
        Log.d(TAG, "init()");
        mSurfaceViewCallbackNotify = surfaceViewCallbackNotify;

        // Done first, so the setting is in place for every URL this player registers with the
        // local web server later.
        mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

        // A new view is made on each init. release removes it from mPlayerRelativeLayout and drops
        // the reference.
        mSurfaceView = new SurfaceView(mActivity);

        //Sets secure view on API 17+.
        if(Build.VERSION.SDK_INT >= 17) {
            // setSecure exists only from API 17. The flag comes from mIsSecureSurfaceView, so
            // setSecure must be called before init to affect this view.
            mSurfaceView.setSecure(mIsSecureSurfaceView);
        }

        mActivity.getWindow().setFormat(PixelFormat.UNKNOWN);

        // mPlayerRelativeLayout is the parent, and setDisplayMode relies on that when it casts the
        // view's layout params to RelativeLayout.LayoutParams.
        mPlayerRelativeLayout.addView(mSurfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The internal callback is attached before the surface exists, so surfaceCreated can bind
        // the engine to this view.
        mSurfaceHolder.addCallback(mSurfaceViewCallback);
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);

        // Copy the player's asset files into the app data directory
        copyFile(mActivity, "voVidDec.dat" , "voVidDec.dat");
        // Both files land in the directory from getUserPath. copyFile only prints its errors, so a
        // missing asset does not stop init here.
        copyFile(mActivity, "cap.xml" , "cap.xml");

        // Player initialization
        mVisualOnPlayer = new VOCommonPlayerImpl ();
        // The trailing slash makes the value usable as a directory prefix for the engine's
        // libraries.
        String nativeLibraryDir = getNativeLibraryPath(mActivity) + "/";
        Log.d(TAG, "nativeLibraryDir = " + nativeLibraryDir );

        // The same directory receives cap.xml from the copy above and is given to the engine as
        // the license path.
        String PATH = getUserPath(mActivity) + "/";
        Log.d(TAG, "appPath = " + PATH);

        VOOSMPType.VO_OSMP_PLAYER_ENGINE RG_engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(mActivity);
        initParam.setLibraryPath(nativeLibraryDir);
        // If the engine returns anything other than ERR_NONE, init throws Ncg2Exception through
        // sneakyThrow, though it declares no checked exception. In that case mIsInitialized stays
        // false and the listener is never registered.
        VOOSMPType.VO_OSMP_RETURN_CODE initRet = mVisualOnPlayer.init(RG_engine, initParam);
        if (initRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            throw sneakyThrow(new Ncg2Exception("VisualOnPlayer Error Message : " + initRet.getValue()));
        }
        Log.d(TAG, "VisualOnPlayer is initialized.");

        // Initialize global settings
        mVisualOnPlayer.enableDeblock(false);
        mVisualOnPlayer.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);

        mVisualOnPlayer.setDRMAdapter("libvoDRMCommonAES128.so", true);

        // The path must match where copyFile wrote cap.xml, which is getUserPath plus the file
        // name.
        mVisualOnPlayer.setDeviceCapabilityByFile(PATH+ "cap.xml");

        mVisualOnPlayer.setLicenseFilePath(PATH);

        // Every later state change, including readiness after the asynchronous open, arrives
        // through this listener.
        mVisualOnPlayer.setOnEventListener(m_listenerEvent);

        // Guards the surface callbacks and reset. It is set only after every engine setting above
        // has been applied.
        mIsInitialized = true;
    }

    @Override
    public void setDataSource(String path) throws Ncg2Exception, IOException {
        Log.d(TAG, "setDataSource()");
        // The empty removePath2 and start time 0 send local files down the plain branches of
        // setReadyForNcgPlayback.
        setDataSource(path, "", 0);
    }

    @Override
    public void setDataSource(String path, boolean maintainOriginalFileNameAsSavedName) throws Ncg2Exception, IOException {
        Log.d(TAG, "setDataSource()");
        // Delegates exactly like the single-argument form.
        setDataSource(path, "", 0);
    }

    @Override
    public void setDataSource(String path, String removePath2, long mediaStartTime) throws Ncg2Exception, IOException {
        Log.d(TAG, "setDataSource()");

        // An empty or null path is rejected before any field changes.
        if (path == null || path.length() == 0) {
            throw new InvalidParameterException();
        }

        mSetDataSourcePath = path;

        // Must run before setReadyForNcgPlayback, which switches on mContentType to decide how the
        // path is served.
        ContentTypeChecker ctc = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
        mContentType = ctc.getContentType();

        mLocalUrlToPlay = setReadyForNcgPlayback(path, removePath2, mediaStartTime);

        Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
        // Returns as soon as the open is posted. Success shows up as the prepared listener, and
        // failure shows up as callOnError.
        playerOpen();
    }

    @Override
    public void setDataSource(String path, String removePath2, long mediaStartTime, String customCookie) throws Ncg2Exception, IOException {
        Log.d(TAG, "setDataSource()");
        // The cookie is stored on the local web server before delegating, so it is in place when
        // the playback URL is registered.
        mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);

        setDataSource(path, removePath2, mediaStartTime);
    }

    @Override
    public void setDataSourceHLS(String HLSUrl, int version /* not used */) throws Ncg2Exception {
        Log.d(TAG, "setDataSourceHLS()");
        // The type is set directly, skipping ContentTypeChecker. The version argument plays no
        // part.
        mContentType = ContentType.HLS;
        mPlayType = ContentPlayType.HLS;

        Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
        mLocalUrlToPlay = localWebServer.addHttpLiveStreamUrlForPlaybackWithoutChecking(HLSUrl);

        // A null or empty result from the local web server means registration failed, so nothing
        // is opened.
        if (mLocalUrlToPlay == null || mLocalUrlToPlay.length() == 0) {
            throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + HLSUrl + "]");
        }


        Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
        playerOpen();
    }

    /**
     * The open always runs on the UI thread, and playerOpen itself returns at once. Errors inside
     * the runnable cannot reach the caller, so they go to callOnError.
     */
    private void playerOpen() {
        Log.d(TAG, "playerOpen()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Open
                String sourceURL = mLocalUrlToPlay;
                VOOSMPType.VO_OSMP_SRC_FORMAT sourceFormat = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
                // With the async flag, open returns before the source is ready. Completion comes
                // as VO_OSMP_SRC_CB_OPEN_FINISHED in m_listenerEvent.
                VOOSMPType.VO_OSMP_SRC_FLAG sourceFlag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
                VOOSMPOpenParam openParam = new VOOSMPOpenParam ();

                int flag;
                // Picks the decoder in order: software if requested; below API 14 software as
                // well; otherwise IOMX for the matching model; otherwise hardware auto-selection.
                if (mEnableSwCodec) {
                    flag = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
                    Log.d(TAG, "software decoder type is selected");
                } else {
                    if (Build.VERSION.SDK_INT >= 14 ) {
                        // Only devices whose Build.MODEL contains the string tested in isIOMX get
                        // the IOMX decoder.
                        if (isIOMX()) {
                            flag = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();
                            Log.d(TAG, "iomx decoder type is selected");
                        } else {
                            flag = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
                            Log.d(TAG, "hardware decoder type is selected");
                        }
                    } else {
                        // Older platforms always use the software decoder.
                        flag = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
                        // Records the forced choice, so isHWCodec reports false from now on.
                        mEnableSwCodec = true;
                        Log.d(TAG, "software decoder type is selected");
                    }
                }

                // The decoder type is a bit mask. The software audio bit is ORed into whichever
                // video bit was chosen, so audio always decodes in software.
                flag |= VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

                openParam.setDecoderType(flag);
                VOOSMPType.VO_OSMP_RETURN_CODE openRet = mVisualOnPlayer.open(sourceURL, sourceFlag, sourceFormat, openParam);
                if (openRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    Log.d(TAG, "VisualOnPlayer is Opened (Async Open).");
                } else {
                    // A synchronous open failure is reported with the engine's return code as the
                    // error value.
                    callOnError(Ncg2PlayerVisualOn.this, openRet.getValue(), 0);
                }
            }
        });
    }

    /**
     * Returns the URL to play and sets mPlayType along the way. The path is either passed through
     * or registered with the local web server, depending on mContentType, on whether the path is
     * HTTP and on the start time.
     */
    private String setReadyForNcgPlayback(String path, String removePath2, long mediaStartTime) throws Ncg2Exception {
        Log.d(TAG, "setReadyForNcgPlayback() url : " + path);
        String ret = path;

        if (path == null || path.length() == 0) {
            throw new InvalidParameterException();
        }

        boolean isHttpMode = false;
        if (path.toLowerCase().startsWith("http")) {
            isHttpMode = true;
        }

        // For a content type with no case here, ret stays equal to path and mPlayType is
        // unchanged.
        switch (mContentType) {
            case NCG:
                if (isHttpMode) {
                    mPlayType = ContentPlayType.ProgressiveDownload;
                    ret = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(path);
                } else {
                    // Both branches register the same local path. Only a start time of 0 sets
                    // mPlayType to Local; otherwise mPlayType keeps its earlier value.
                    if (mediaStartTime != 0) {
                        ret = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(path, removePath2, mediaStartTime);
                    } else {
                        mPlayType = ContentPlayType.Local;
                        ret = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(path, removePath2, mediaStartTime);
                    }
                }
                break;

            case NONE_NCG_DRM:
                // Non-NCG HTTP content goes straight to the engine with no local web server step.
                if (isHttpMode) {
                    mPlayType = ContentPlayType.HttpNoneDRM;
                    ret = path;
                } else {
                    // A local non-NCG file with a start time goes through the local web server,
                    // while a start time of 0 plays the file path directly.
                    if (mediaStartTime != 0) {
                        ret = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(path, removePath2, mediaStartTime);
                        mPlayType = ContentPlayType.HttpNoneDRM;
                    } else {
                        mPlayType = ContentPlayType.LocalNoneDRM;
                        ret = path;
                    }

                }
                break;

            case HLS:
                mPlayType = ContentPlayType.HLS;
                ret = path;
                // A URL that already points to the local web server is used as it is.
                if (!path.startsWith("http://127.0.0.1")) {
                    ret = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(path);
                }

                if (ret == null || ret.equals("")) {
                    throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + path + "]");
                }
                break;
        }

        return ret;
    }

    @Override
    public void prepareAsync() {
        // Do nothing. Player state is kept as 'Initialized'
        Log.d(TAG, "prepareAsync() do nothing");
    }

    @Override
    public void setMediaStartTime(int ms) {
        // Start times are passed through the setDataSource overload that takes mediaStartTime.
        Log.d(TAG, "Ncg2PlayerVisualOn.setMediaStartTime() method is not supported.");
    }

    @Override
    public void seek(int msec) {
        // The engine reports the end of a seek as VO_OSMP_CB_SEEK_COMPLETE, which m_listenerEvent
        // forwards to the seek-complete listener.
        Log.d(TAG, "seek()");
        if (mVisualOnPlayer != null)
            mVisualOnPlayer.setPosition(msec);
    }

    @Override
    public void start() {
        Log.d(TAG, "start()");
        if (mVisualOnPlayer != null)
            mVisualOnPlayer.start();
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop()");
        if(mVisualOnPlayer != null)
            mVisualOnPlayer.stop();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause()");
        if(mVisualOnPlayer != null)
            mVisualOnPlayer.pause();
    }

    @Override
    public void suspend() {
        Log.d(TAG, "suspend()");
        if(mVisualOnPlayer != null)
            mVisualOnPlayer.suspend(false);
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume()");
        if(mVisualOnPlayer != null)
            mVisualOnPlayer.resume(mSurfaceView);
    }

    @Override
    public void reset() {
        Log.d(TAG, "reset()");
        // Does nothing after an error or before init. Unlike release, it keeps the views, the
        // surface callbacks and mIsInitialized.
        if (mIsErrorStatus) return;
        if (!mIsInitialized) return;

        // Stop and close/destroy sit in separate try blocks, so a failed stop still lets the
        // engine be closed. The finally block always clears readiness and URLs.
        try {
            try {
                if (isPlaying()) {
                    mVisualOnPlayer.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

			try {
                mVisualOnPlayer.close();
                mVisualOnPlayer.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            mIsReadyToPlay = false;

            Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
            // Playback URLs are cleared for every content type except NONE_NCG_DRM.
            if (mContentType != ContentType.NONE_NCG_DRM) {
                localWebServer.clearPlaybackUrls();
            }
        }
    }

    @Override
    public void release() {
        // Unlike reset, this has no early return and also tears down the views and marks the
        // player uninitialized.
        Log.d(TAG, "release()");
        mIsReadyToPlay = false;
        try {
            try {
                if (isPlaying()) {
                    mVisualOnPlayer.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mVisualOnPlayer.close();
                mVisualOnPlayer.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
            if (mContentType != ContentType.NONE_NCG_DRM) {
                localWebServer.clearPlaybackUrls();
            }

            mIsInitialized = false;
            // Dropping the caller's callback stops further surface events from being forwarded.
            mSurfaceViewCallbackNotify = null;

            if (mSurfaceView != null && mSurfaceHolder != null) {
                mPlayerRelativeLayout.removeView(mSurfaceView);
                // Removes the relative layout from mPlayerArea as well, so a later init adds the
                // new view to a layout that is no longer attached.
                mPlayerArea.removeView(mPlayerRelativeLayout);
                mSurfaceHolder.removeCallback(mSurfaceViewCallback);
                mSurfaceView = null;
                mSurfaceHolder = null;
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getCurrentPosition() {
        // The engine position is cast to int. This is read straight from the engine without
        // checking readiness.
        int ret = (int) mVisualOnPlayer.getPosition();
        Log.d(TAG, "getCurrentPosition() :" + ret);

        return ret;
    }

    @Override
    public int getDuration() {
        // Returns 0 until a successful OPEN_FINISHED event sets mIsReadyToPlay.
        if (!mIsReadyToPlay) return 0;

        if (mVisualOnPlayer == null) {
            throw new IllegalStateException("Player object isn't created");
        }

        int ret = (int) mVisualOnPlayer.getDuration();
        Log.d(TAG, "getDuration() :" + ret);

        return ret;
    }

    @Override
    @Deprecated
    public void setFullScreen(boolean fullScreen) {
        Log.d(TAG, "setFullScreen()");

        // true maps to FullScreenWithKeepRatio and false to OriginalContentSize. setDisplayMode
        // then sets mIsFullscreen again from the chosen mode.
        mIsFullscreen = fullScreen;

        if ( fullScreen == true ) {
            setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
        } else {
            setDisplayMode(DisplayMode.OriginalContentSize);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDisplayMode(DisplayMode displayMode) {
        // Sizes the surface view inside the layout from the screen size, the video size and the
        // mode, and sets the engine's matching zoom mode.
        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mScreenWidth = display.getWidth();       // This method was deprecated in API level 13.
        mScreenHeight = display.getHeight();     // This method was deprecated in API level 13.

        Log.d(TAG, String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", mScreenWidth, mScreenHeight));
        Log.d(TAG, String.format("[setDisplayMode] displayMode=%s", displayMode));
        mLastDisplayMode = displayMode;

        // If no video size is known yet, the screen size stands in, which gives a scale of 1.
        // getVideoWidth returns mVideoWidth, so the inner read yields the same field.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            mVideoWidth = getVideoWidth();
            mVideoHeight = getVideoHeight();
            if (mVideoWidth == 0 || mVideoHeight== 0) {
                mVideoWidth = mScreenWidth;
                mVideoHeight = mScreenHeight;
            }
        }
        Log.d(TAG, String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth, mVideoHeight));

        // The largest factor that fits both axes. Example: a 1920x1080 screen and 640x480 video
        // give min(3.0, 2.25) = 2.25, so FullScreenWithKeepRatio sizes the view to 1440x1080.
        float scale = (float) mScreenWidth / mVideoWidth;
        scale = Math.min(scale, (float) mScreenHeight / mVideoHeight);
        Log.d(TAG, String.format("[setDisplayMode] scale =%f", scale));

        int contentWidth = 0;
        int contentHeight = 0;
        switch (displayMode) {
            case OriginalContentSize:
                mIsFullscreen = false;
                contentWidth = mVideoWidth;
                contentHeight = mVideoHeight;
                mVisualOnPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL, null);
                break;

            case OriginalContentSizeButNotExceed:
                mIsFullscreen = false;
                // This mode only shrinks. Example: 3840x2160 video on a 1920x1080 screen gives
                // scale 0.5 and 1920x1080, while 640x480 video (scale 2.25) stays 640x480.
                if (scale < 1) {
                    contentWidth = (int) (mVideoWidth * scale);
                    contentHeight = (int) (mVideoHeight * scale);
                } else {
                    contentWidth = mVideoWidth;
                    contentHeight = mVideoHeight;
                }
                mVisualOnPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
                break;

            case FullScreenWithKeepRatio:
                mIsFullscreen = true;
                contentWidth = (int) (mVideoWidth * scale);
                contentHeight = (int) (mVideoHeight * scale);
                mVisualOnPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
                break;

            case FitToScreen:
                mIsFullscreen = true;
                // Fills the whole screen and ignores the aspect ratio.
                contentWidth = mScreenWidth;
                contentHeight = mScreenHeight;
                mVisualOnPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, null);
                break;

            default:
                new RuntimeException("Unrecognized DisplayMode : " + displayMode);
                break;
        }

        // CENTER_IN_PARENT keeps any view smaller than the screen centered, for example the
        // 1440x1080 case with 240-pixel bars on each side.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.width = contentWidth;
        rl.height = contentHeight;
        Log.d(TAG, String.format("[setDisplayMode] rl.width=%d rl.height=%d",rl.width, rl.height ));
        mSurfaceView.setLayoutParams(rl);
    }

    @Override
    public void setSecure(boolean secure) {
        // Only stored here. It reaches a SurfaceView at the next init, on API 17 and above.
        mIsSecureSurfaceView = secure;
    }

    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying()");
        // True only for the PLAYING status, so paused, stopped or opening all give false.
        // mVisualOnPlayer must be non-null when this is called.
        return (mVisualOnPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) ? true : false;
    }

    @Override
    public int setPlaybackSpeed(int speed) {
        final int MIN_SPEED = -50;
        final int MAX_SPEED = 100;
        // Clamps to the range -50..100, a percentage change from normal speed.
        if (speed < MIN_SPEED) {
            speed = MIN_SPEED;
        } else {
            if (speed > MAX_SPEED)
                speed = MAX_SPEED;
        }

        // Example: 50 gives 1.5, -50 gives 0.5, and 200 is clamped to 100, giving 2.0. Only audio
        // playback speed is set, and the method always returns 0.
        float playbackSpeed = (float) speed / 100.0f + 1.0f;
        mVisualOnPlayer.setAudioPlaybackSpeed(playbackSpeed);
        Log.d(TAG, "setPlaybackSpeed() Speed : " + playbackSpeed);

        return 0;
    }

    @Override
    @Deprecated
    public int playSpeedControl(int speed) {
        return setPlaybackSpeed(speed);
    }

    @Override
    public void setSwCodecMode(boolean enable) {
        // Read by playerOpen, so it applies at the next setDataSource.
        this.mEnableSwCodec = enable;
    }

    @Override
    @Deprecated
    public void earComfort(boolean enable) {
        //Not support
    }

    @Override
    public void setEarComfortSoundEffect(boolean enable) {
        //Not support
    }

    @Override
    public void setReBufferingTimeForHLS(int reBufferingTime) {
        //Not support
    }

    /**
     * The caller's optional callback. It is set by init, cleared by release, and each surface
     * event is passed on to it.
     */
    SurfaceHolder.Callback mSurfaceViewCallbackNotify;
    /**
     * Binds the engine to the surface, then forwards each event to mSurfaceViewCallbackNotify.
     */
    SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed()");
            // Events that arrive after release or before init finishes are ignored and not
            // forwarded.
            if (!mIsInitialized) return;

            mIsSurfaceCreated = false;

            if ( mSurfaceViewCallbackNotify != null ) {
                mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated()");
            if (!mIsInitialized) return;

            mIsSurfaceCreated = true;

            // The engine is given the view when the surface exists. Its view size is the full
            // display size in pixels, not the surface size passed to surfaceChanged.
            mVisualOnPlayer.setView(mSurfaceView);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            mVisualOnPlayer.setViewSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

            if ( mSurfaceViewCallbackNotify != null ) {
                mSurfaceViewCallbackNotify.surfaceCreated(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged()");

            // The engine is told about every surface change before the caller's callback runs.
            mVisualOnPlayer.setSurfaceChangeFinished();

            if ( mSurfaceViewCallbackNotify != null ) {
                mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
            }

        }
    };

    /**
     * Turns engine events into calls on the listeners held by mNcgPlayerListener. Each listener
     * call is made only when that listener is non-null.
     */
    private VOCommonPlayerListener m_listenerEvent = new VOCommonPlayerListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
            Log.d("@@@VOCommonPlayerListener", "onVOEvent() - nID" + nID);
            switch (nID) {
                case VO_OSMP_CB_PLAY_COMPLETE:
                    if (mNcgPlayerListener.mCompletionListener != null) {
                        mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerVisualOn.this);
                    }
                    break;

                case VO_OSMP_CB_VIDEO_RENDER_START:
                    if (mNcgPlayerListener.mVideoRenderListener != null) {
                        mNcgPlayerListener.mVideoRenderListener.onVideoRenderStart(Ncg2PlayerVisualOn.this);
                    }
                    break;

                case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
                case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
                case VO_OSMP_SRC_CB_DRM_FAIL:
                case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
                case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
                case VO_OSMP_CB_ERROR:
                    // All of these failure events go to callOnError, with the event id's value as
                    // the error code.
                    callOnError(Ncg2PlayerVisualOn.this, nID.getValue(), 0);
                    break;

                case VO_OSMP_CB_SEEK_COMPLETE:
                    if (mNcgPlayerListener.mSeekCompleteListener != null) {
                        mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerVisualOn.this);
                    }
                    break;

                case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                    // An unsupported codec is reported as a status change, not through
                    // callOnError.
                    if (mNcgPlayerListener.mStatusChangeListener != null) {
                        mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerVisualOn.this);
                    }
                    break;

                case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
                    // The size is stored before the listener is notified, so a listener that lays
                    // out the view during the callback sees the new size.
                    mVideoWidth = nParam1;
                    mVideoHeight = nParam2;
                    if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
                        mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(Ncg2PlayerVisualOn.this, nParam1, nParam2);
                    }
                    Log.d("@@@VOCommonPlayerListener", String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d", mVideoWidth, mVideoHeight));
                    break;

                case VO_OSMP_CB_LICENSE_FAIL:
                    callOnError(Ncg2PlayerVisualOn.this, nID.getValue(), 0);
                    break;

                case VO_OSMP_SRC_CB_OPEN_FINISHED:
                    // nParam1 carries the open result. Only ERR_NONE marks the player ready and
                    // calls onPrepared; any other code goes to callOnError as the error value.
                    if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                        Log.d("@@@VOCommonPlayerListener", "VisualOnPlayer is opened (async open).");
                        mIsReadyToPlay = true;
                        if (mNcgPlayerListener.mPreparedListener != null) {
                            mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerVisualOn.this);
                        }
                    } else {
                        callOnError(Ncg2PlayerVisualOn.this, nParam1, 0);
                    }
                    break;
            }

            // Every event, including ids with no case above, is acknowledged with ERR_NONE.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
            // Synchronous events are acknowledged without acting on them.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    /**********************************************************************
     * Internal functions.
     **********************************************************************/
    private static void copyFile(Context context, String oldPath, String newPath) {
        // Copies an asset into the app data directory in 4096-byte chunks. Any failure is only
        // printed, so the caller carries on without the file.
        try {
            int byteread = 0;
            InputStream is = context.getAssets().open(oldPath);

            File fp = new File(getUserPath(context) + "/" + newPath);
            // If the file already exists, createNewFile just returns false. FileOutputStream then
            // truncates the file, so the old contents are replaced.
            fp.createNewFile();
            FileOutputStream fs = new FileOutputStream(fp);
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream. Writing only byteread bytes keeps a short final
            // chunk from adding stale buffer bytes.
            while ((byteread = is.read(buf)) != -1) {
                fs.write(buf, 0, byteread);
            }
            fs.flush();
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserPath(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // Fallback built from the package name. It is replaced by the package's dataDir whenever
        // the lookup succeeds.
        String strRet = "/data/data/" + packageName;

        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            strRet = appInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    public static String getNativeLibraryPath(Context context) {
        // Uses the application context's info, so the result is the same whichever context is
        // passed.
        return context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
    }

    private boolean isIOMX() {
        String device = Build.MODEL;
        // True only when Build.MODEL contains this exact string.
        return device.contains("IM-A890") ? true : false;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original exception propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)" so that statement ends the path.
        throw (T) thrown;
    }
}
