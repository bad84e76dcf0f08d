/*
 * Plays content through an ExoPlayer-based DemoPlayer behind the Ncg2Player interface, drawing
 * into a SurfaceView that it adds to the player layout. init stores the content format, registers
 * for audio capability changes, creates the view and builds the player, and it must run first
 * because building the player reads that format. A setDataSource variant then resolves mUri,
 * either the source itself or a playback URL from the local web server, and prepareAsync or
 * surfaceCreated hands that URI to the player. Player callbacks update the shared video size and
 * ready flag, drive the layout and forward events to the registered listeners. reset drops the
 * player and playback URLs, while release also undoes what init set up.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Registered as a DemoPlayer.Listener in preparePlayer, so playback state, errors and size changes
 * arrive through onStateChanged, onError and onVideoSizeChanged.
 */
@SuppressLint("DefaultLocale")
class Ncg2PlayerExo extends Ncg2Player implements DemoPlayer.Listener
{
	private static final String TAG = "Ncg2PlayerExo";
	/**
	 * Gates logMessage only; the direct Log.d and Log.e calls below log regardless of it.
	 */
	private static final boolean ENABLE_LOG = true;
	
	/**
	 * Set by init and read by getRendererBuilder each time preparePlayer builds a player, so a
	 * player rebuilt after an audio capability change keeps the same format.
	 */
	private Ncg2Player.ContentFormatType mContentFormatType;
	
    /**
     * Created together with each DemoPlayer and attached as its listener, info listener and
     * internal error listener; releasePlayer ends its session and clears it.
     */
    private EventLogger mEventLogger;

	/**
	 * Written by setDisplayMode from the default display and by surfaceCreated from the surface
	 * frame; whichever ran last wins.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private void logMessage(String msg)
	{
		if( ENABLE_LOG )
			Log.d( TAG, msg);
	}

	/**
	 * True only when ContentTypeChecker reported NCG; setDataSourceInternal then serves even a
	 * keyless source through the local web server.
	 */
	protected boolean mIsNCGFile = false;

	protected SurfaceView mSurfaceView = null;
	protected SurfaceHolder mSurfaceHolder = null;

	/**
	 * The URI passed to DemoPlayer.prepare. It stays null until a setDataSource variant runs, and
	 * surfaceCreated skips prepare while it is null.
	 */
	private Uri mUri;

	public Ncg2PlayerExo(Activity activity, FrameLayout playerArea, String ncg2LibLicense)
	{
		super(activity, playerArea, ncg2LibLicense);
	}

	/**
	 * Uses TYPE_DEFAULT with no callback, whereas init(callback) uses TYPE_UNKNOWN;
	 * getRendererBuilder maps both to ExtractorRendererBuilder.
	 */
	@Override
	public void init()
	{
		init(null, ContentFormatType.TYPE_DEFAULT);
	}
	
	/**
	 * HLS gets an HlsRendererBuilder with the last audio capabilities received, while DASH, SS and
	 * any other value throw a RuntimeException that surfaces from whichever caller built the
	 * player: init, prepareAsync, surfaceCreated or the audio listener.
	 */
	private DemoPlayer.RendererBuilder getRendererBuilder()
    {
        switch( mContentFormatType )
        {
            case TYPE_DASH:
            	throw new RuntimeException("Not Supported Type : TYPE_DASH");
                
            case TYPE_SS:
            	throw new RuntimeException("Not Supported Type : TYPE_SS");
            	
            case TYPE_HLS:
                return new HlsRendererBuilder(mActivity, "ExoPlayerDemo", audioCapabilities);
                
            case TYPE_DEFAULT:
            	return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            	
            case TYPE_UNKNOWN:
            	return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            	
            default:
            	throw new RuntimeException("Not Supported Type : Unknown");
        }
    }

	@Override
	public void init(SurfaceHolder.Callback callback)
	{
		init(callback, ContentFormatType.TYPE_UNKNOWN);
	}

	/**
	 * Optional caller callback; each internal surface callback forwards to it after doing its own
	 * work. release clears it.
	 */
	SurfaceHolder.Callback mSurfaceViewCallbackNotify;

	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
	
	/**
	 * Last capabilities seen by mListener, compared with each new report to decide whether the
	 * player must be rebuilt.
	 */
	private AudioCapabilities audioCapabilities;
	
	@Override
	@SuppressLint("NewApi")
	public void init(final SurfaceHolder.Callback callback, final ContentFormatType contentFormatType)
	{
		logMessage("init()");
		
		// Must be stored before preparePlayer below, which reads it through getRendererBuilder.
		mContentFormatType = contentFormatType;
		
		mSurfaceViewCallbackNotify = callback;
		
		// The receiver reports to mListener, which may release and rebuild mPlayer at any later
		// report.
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver( mActivity.getApplicationContext(), mListener);
        audioCapabilitiesReceiver.register();
        
        mSurfaceView = new SurfaceView(mActivity);
        // setSecure exists only from API 17, so on older devices the secure flag is never applied.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        { // >= 4.2
        	// mIsSecureSurfaceView has to be set through setSecure before init; later calls do not
        	// reach a view that already exists.
        	mSurfaceView.setSecure(mIsSecureSurfaceView);
        }
        mPlayerRelativeLayout.addView(mSurfaceView);

		mSurfaceHolder = mSurfaceView.getHolder();
		// mSurfaceViewCallback ignores every event until mIsInitialized is set at the end of init.
		mSurfaceHolder.addCallback(mSurfaceViewCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);

        mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
        
        preparePlayer();
        // Set only after the player exists; from here on the surface callbacks are handled.
        mIsInitialized = true;
	}
	
	
	/**
	 * Builds a DemoPlayer only when none exists, so init, prepareAsync, surfaceCreated and the
	 * audio listener may all call it. The new player has no URI until prepare is called and no
	 * surface until the prepared state attaches one.
	 */
	private void preparePlayer() {
        if (mPlayer == null) {   // 복수 호출방지
            mPlayer = new DemoPlayer(getRendererBuilder());
            mPlayer.blockingClearSurface();
            mPlayer.addListener(this);
            mEventLogger = new EventLogger();
            mEventLogger.startSession();
            mPlayer.addListener(mEventLogger);
            mPlayer.setInfoListener(mEventLogger);
            mPlayer.setInternalErrorListener(mEventLogger);
        }
    }
	
	/**
	 * Afterwards mPlayer is null, so seek, pause, suspend, start, resume, getCurrentPosition and a
	 * ready getDuration throw IllegalStateException until preparePlayer runs again.
	 */
	private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mEventLogger.endSession();
            mEventLogger = null;
            // The audio receiver is registered only once, in init, and stays registered until
            // release().
        }
    }
	
	
	
	private DemoPlayer mPlayer;
	
	@Override
	public void setDataSourceHLS(String url, int duration)
	{
		mSetDataSourcePath = url;
		mIsNCGFile = false;
		mContentType = ContentType.HLS;
		
		setHLSContentWithoutChecking( url );
	}
	
	/**
	 * Validates, then delegates to the one-argument overload, which passes an empty key string and
	 * zero length.
	 */
	@Override
	public void setDataSource(String pathOrUrl, boolean bDrmcontent)
	{
        if (pathOrUrl == null || pathOrUrl.length() == 0)
        {
            throw new InvalidParameterException();
        }
        
        mSetDataSourcePath = pathOrUrl;
        
        setDataSource(pathOrUrl);
	}

	/**
	 * ContentTypeChecker classifies the source: NCG and non-NCG DRM content go through
	 * setDataSourceInternal, HLS goes through the local web server unless it is already local, and
	 * any other type keeps the raw parse made below.
	 */
	@Override
	public void setDataSource(final String pathOrUrl, final String keyFileData, final long keyFileDataLen)
	{
		try
		{
			logMessage("setDataSource()");
	        
	        if (pathOrUrl == null || pathOrUrl.length() == 0)
	        {
	            throw new InvalidParameterException();
	        }
	        
	        mSetDataSourcePath = pathOrUrl;
	        mIsNCGFile = false;
            
	        mUri = Uri.parse(mSetDataSourcePath);
	        
			// Classification goes through mNcgAgent, and mIsNCGFile is set in each case before
			// setDataSourceInternal because that method branches on it.
			ContentTypeChecker contentTypeChecker = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
	        mContentType = contentTypeChecker.getContentType();
	        
	        switch (mContentType)
	        {
	        case NCG:
	        	mIsNCGFile = true;
	        	setDataSourceInternal(pathOrUrl, keyFileData, keyFileDataLen);
	        	break;
	        case NONE_NCG_DRM:
	        	mIsNCGFile = false;
	        	setDataSourceInternal(pathOrUrl, keyFileData, keyFileDataLen);
	        	break;
	        case HLS:
	        	// a local playback URL is used as it is
	        	if( pathOrUrl.indexOf( "http://127.0.0.1" ) != -1 )
	        		mUri = Uri.parse(pathOrUrl);
	        	else
	        	{
	        		// A null or empty playback URL raises Ncg2Exception and leaves mUri as the raw
	        		// parse of the source.
	        		String playbackUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(pathOrUrl);
	        		if (playbackUrl == null || playbackUrl.length() == 0)
	        			throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + pathOrUrl + "]");
	        		mUri = Uri.parse(playbackUrl);
	        	}
	        	break;
	        }
		}
		catch (Throwable e)
		{
			// Any throwable, checked or not, leaves this method as itself; the type argument only
			// satisfies the compiler, so callers catching RuntimeException alone may not see every
			// failure.
			throw Ncg2PlayerExo.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * contentDirOfVodContent becomes the key data and youTubeAdapterNo its length.
	 */
	@Override
	public void setDataSource(String url, String contentDirOfVodContent, long youTubeAdapterNo, String vrPlaybackMode)
	{
		setDataSource( url, contentDirOfVodContent, youTubeAdapterNo );
	}
	
	/**
	 * Shares the failure rule of the HLS branch of setDataSource: a null or empty playback URL
	 * raises Ncg2Exception, rethrown unchecked, and mUri keeps its previous value.
	 */
	private void setHLSContentWithoutChecking(final String pathOrUrl)
	{
		try
		{
			String playbackUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(pathOrUrl);
			if (playbackUrl == null || playbackUrl.length() == 0)
				throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : [" + pathOrUrl + "]");
	
			mUri = Uri.parse(playbackUrl);
		}
		catch (Throwable e)
		{
			throw Ncg2PlayerExo.<RuntimeException>rethrow(e);
		}
	}
	
	/**
	 * Without NCG and without key data the source is played directly; otherwise the local web
	 * server serves it, HTTP sources as progressive downloads and local files by path with the key
	 * data. For example, a non-NCG 3 GB local file with key length 0 is played directly, since the
	 * 2 GB rule applies only in the server branch.
	 */
	private void setDataSourceInternal(final String pathOrUrl, final String keyFileData, long keyFileDataLen) throws Ncg2Exception
	{
			// The prefix test is case-insensitive and matches any scheme starting with http, so
			// https sources count as well.
			boolean isHttpUrl = pathOrUrl.toLowerCase().startsWith("http") ? true : false;
			
			if ( mIsNCGFile == false && keyFileDataLen == 0 )
	        {
	            if (isHttpUrl)
	            {
	            	mUri = Uri.parse(pathOrUrl);

	            }
	            else
	            {
					mUri = Uri.parse(pathOrUrl);
	            }
	        }
	        else
	        {
	            String playbackUrl = null;
	            
	            Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
	             
	            if (isHttpUrl)
	            {
	                    playbackUrl = localWebServer.addProgressiveDownloadUrlForPlayback(pathOrUrl);
	                }
	                else
	                {
	                    File file = new File(pathOrUrl);
	                    // Only local paths are checked for existence; HTTP sources are not probed
	                    // here.
	                    if (!file.exists())
	                    {
	        					throw new Ncg2Exception("File Not Found : [" + pathOrUrl + "]");
	                    }

	                    if (keyFileDataLen == 0)
	                    {
	                        long sizeLocalFile = file.length();

	                        // 2L keeps the product in long arithmetic, since 2 * 1024 * 1024 *
	                        // 1024 in int overflows to -2147483648. Example: a keyless NCG file of
	                        // 3,221,225,472 bytes passes its own size as keyFileDataLen, while a 1
	                        // GB file passes 0.
	                        if (sizeLocalFile >= 2L * 1024 * 1024 * 1024) // size >= 2GB
	                        {
	                            keyFileDataLen = sizeLocalFile;
	                        }
	                    }

	                    playbackUrl = localWebServer.addLocalFilePathForPlayback(pathOrUrl, keyFileData, keyFileDataLen);
	                }

				mUri = Uri.parse(playbackUrl);
	        }
	}
	
	@Override
	public void setDataSource(String url)
	{
		setDataSource(url, "", 0);
	}

	/**
	 * Scales the video in steps of 0.01 until it fits the area, then sizes and centres the
	 * SurfaceView. Example: video 100x50 in area 200x200 grows to about s = 2 for width, then
	 * about s = 4 for height (400x200), then shrinks back to about s = 2, giving roughly 200x100;
	 * float steps can leave it one step off.
	 */
	private void setVideoLayout(int areaW, int areaH)
	{
		logMessage("setVideoLayout()");
		
		int videoW = mVideoWidth;
		int videoH = mVideoHeight;
		
		// A zero size means no size is known yet, and the layout is left as it is.
		if (videoW == 0.0 || videoH == 0.0)
			return;
		
		Log.d( TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoW, videoH) );
		
		// grow the scale until both sides reach the area
		float s = 1.0f;
		while( (int)( videoW * s ) < areaW )
			s += 0.01f;
		while( (int)( videoH * s ) < areaH )
			s += 0.01f;
		
		// 영역을 초과하지 않도록 조정한다..
		while( (int)( videoW * s ) > areaW )
			s -= 0.01f;
		while( (int)( videoH * s ) > areaH )
			s -= 0.01f;
		
		int Sw = (int)(videoW * s);
		int Sh = (int)(videoH * s);
		
		Log.d( TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", areaW, areaH) );
		Log.d( TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", Sw, Sh) );
		
		
		// 화면 중앙 정렬.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	    lp.width = Sw;
	    lp.height = Sh;
	    mSurfaceView.setLayoutParams(lp);
	    mSurfaceView.setVisibility(View.VISIBLE);
	    mSurfaceHolder.setFixedSize(Sw, Sh);

	}

	
	/**
	 * Runs on the UI thread, rebuilding the player if reset or release removed it, then prepares
	 * it with the current mUri; the outcome arrives through onStateChanged, not as a return value.
	 */
	@Override
	public void prepareAsync()
	{
		logMessage("prepareAsync()");
		
		mActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run()
				{
					preparePlayer();
					mPlayer.prepare(mUri);
				}
			}
		);
	}
	
	@Override
	public void seek(int msec)
	{
		logMessage("seek()");
		if( mPlayer == null )
			throw new IllegalStateException("Invalid Play state");
		
		// Requires a built player; after reset this throws until prepareAsync or surfaceCreated
		// builds one again.
		mPlayer.seekTo( msec );
	}
	
	@Override
	public void pause()
	{
	    logMessage("pause()");
	    if( mPlayer == null )
	    	throw new IllegalStateException("Invalid Play state");
	    
	    mPlayer.getPlayerControl().pause();
	}

	/**
	 * Has the same effect as pause; the player and its surface are kept.
	 */
	@Override
	public void suspend()
	{
	    logMessage("pause()");
	    if( mPlayer == null )
	    	throw new IllegalStateException("Invalid Play state");

	    mPlayer.getPlayerControl().pause();
	}
	
	@Override
	public void start()
	{
		logMessage("start()");
		
		if (mPlayer == null)
			throw new IllegalStateException("Invalid Play state");
		
		mPlayer.getPlayerControl().start();
	}
	
	/**
	 * Pauses rather than stopping, so start carries on from the same position; unlike the other
	 * controls, a missing player is ignored instead of throwing.
	 */
	@Override
	public void stop()
	{
		logMessage("stop()");
		
		if (mPlayer == null)
		{
			logMessage("mPlayer == null __ at stop");
			return;
		}
		
		mPlayer.getPlayerControl().pause();
	}
	
	@Override
	public void resume()
	{
		logMessage("resume()");
		
		if( mPlayer == null )
			throw new IllegalStateException("Invalid Play state");
		
		start();
	}
	
	/**
	 * Clears the ready flag, the playback URLs registered with the local web server (except for
	 * non-NCG DRM content) and the player, but keeps the SurfaceView, audio receiver and
	 * initialised state, so a new setDataSource followed by prepareAsync can reuse them.
	 */
	@Override
	public void reset()
	{
		logMessage("reset()");
		
		mIsReadyToPlay = false;
		
		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
		if( mContentType != ContentType.NONE_NCG_DRM )
			localWebServer.clearPlaybackUrls();
		
		releasePlayer();
	}
	
	private FileInputStream mFisForNonDrmContents;

	/**
	 * The inner try lets a failing pause still reach releasePlayer, and the finally block undoes
	 * what init set up even if releasePlayer throws.
	 */
	@Override
	public void release()
	{
		logMessage("release()");

		mIsReadyToPlay = false;
		
		try
		{
			if (mPlayer != null)
			{
				try
				{
					if( mPlayer.getPlayerControl().isPlaying() )
						mPlayer.getPlayerControl().pause();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				releasePlayer();
			}
		}
		finally
		{
			Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
			if( mContentType != ContentType.NONE_NCG_DRM )
				localWebServer.clearPlaybackUrls();
			
			// Cleared early, so any surface callback arriving after this point returns at once
			// without touching the player.
			mIsInitialized = false;
			mSurfaceViewCallbackNotify = null;
			
			if (audioCapabilitiesReceiver != null)
			{
				audioCapabilitiesReceiver.unregister();
				audioCapabilitiesReceiver = null;
			}
			
			// The SurfaceView is removed from its layout before that layout is removed from
			// mPlayerArea.
			if (mSurfaceView != null)
			{
				mPlayerRelativeLayout.removeView(mSurfaceView);
				mSurfaceView = null;
			}
			
			if (mPlayerRelativeLayout != null)
			{
				mPlayerArea.removeView(mPlayerRelativeLayout);
				mPlayerRelativeLayout = null;
			}
			
			if (mSurfaceHolder != null)
			{
				mSurfaceHolder.removeCallback(mSurfaceViewCallback);
				mSurfaceHolder = null;
			}
			
			if (mFisForNonDrmContents != null)
			{
				try
				{
					mFisForNonDrmContents.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				mFisForNonDrmContents = null;
			}
		}
	}
	
	@Override
	public int getVideoWidth()
	{
		logMessage("getVideoWidth()");
		return mVideoWidth;
	}
	
	@Override
	public int getVideoHeight()
	{
		logMessage("getVideoHeight()");
		return mVideoHeight;
	}
	
	@Override
	public int getCurrentPosition()
	{
		logMessage("getCurrentPosition()");
		
		if( mPlayer == null )
			throw new IllegalStateException("Invalid Play state");
		// Narrows the long position to int; in milliseconds that stays exact up to 2,147,483,647
		// ms, about 24.8 days.
		return (int)mPlayer.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying()
	{
		logMessage("isPlaying()");
		
		// Reports false rather than throwing when no player exists.
		if( mPlayer == null )
			return false;
		
		return mPlayer.getPlayerControl().isPlaying();
	}
	
	public void onBufferingUpdate()
	{
		logMessage("onBufferingUpdate()");
	}
	
	@Override
	public int getDuration()
	{
		logMessage("getDuration()");
		
		// Returns 0 until the prepared state is reported, even when a player exists; after that, a
		// released player makes this throw.
		if( mIsReadyToPlay == false )
			return 0;
			
		if( mPlayer == null )
			throw new IllegalStateException("Invalid Play state");
		return (int)mPlayer.getDuration();
	}

	
	@Override
	public void setFullScreen(boolean isFullscreen)
	{
		logMessage("setFullScreen()");
		
		// setDisplayMode sets the flag again according to the mode it receives.
		mIsFullscreen = isFullscreen;
		
		if (isFullscreen)
		{
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		}
		else
		{
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}


	
	@Override
	@Deprecated
	public int playSpeedControl( int speedStep )
	{
		// Returns -1 for every step, since setPlaybackSpeed below does.
		return setPlaybackSpeed(speedStep);
	}


	@Override
	@Deprecated
	public void earComfort( boolean isOn )
	{
		// Has no effect, since setEarComfortSoundEffect is empty.
		setEarComfortSoundEffect( isOn );
	}

    
    /**
     * The mode is remembered so onVideoSizeChanged can reapply it, and s is the smaller
     * screen-to-video ratio, so the scaled video fits both sides. Example: a 1920x1080 video on a
     * 1080x1920 screen gives ratios 0.5625 and about 1.78, s = 0.5625, and FullScreenWithKeepRatio
     * yields 1080x607. Needs the SurfaceView, so it works only between init and release.
     */
    @Override
    public void setDisplayMode( Ncg2Player.DisplayMode displayMode )
    {
		Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight(); 

        mLastDisplayMode = displayMode;
        
        // getVideoWidth and getVideoHeight return these same fields, so the real fallback is the
        // screen size, which stays in them until onVideoSizeChanged overwrites it.
        if (mVideoWidth == 0 || mVideoHeight == 0)
        {
            mVideoWidth = getVideoWidth();
            mVideoHeight = getVideoHeight();
            
            if (mVideoWidth == 0 || mVideoHeight == 0)
            {
                mVideoWidth = mScreenWidth;
                mVideoHeight = mScreenHeight;
            }
        }
        
        float ScaleToScreenWidth = (float)mScreenWidth / (float)mVideoWidth;
        float ScaleToScreenHeight = (float)mScreenHeight / (float)mVideoHeight;
        
        float s = Math.min(ScaleToScreenWidth, ScaleToScreenHeight);
        int Sw, Sh;
        
        switch (displayMode)
        {
        case OriginalContentSize:
            mIsFullscreen = false;
            Sw = mVideoWidth;
            Sh = mVideoHeight;
            break;
            
        // Shrinks only: 3840x2160 on a 1920x1080 screen gives s = 0.5 and 1920x1080, while
        // 1280x720 stays 1280x720.
        case OriginalContentSizeButNotExceed:
        	mIsFullscreen = false;
        	if( s < 1.0f  )
        	{
        		Sw = (int)(mVideoWidth * s);
        		Sh = (int)(mVideoHeight * s);
        	}
        	else
        	{
        		Sw = mVideoWidth;
        		Sh = mVideoHeight;
        	}
        	break;
            
        // Stretches to the screen whatever the video's aspect ratio.
        case FitToScreen:
            mIsFullscreen = true;
            Sw = mScreenWidth;
            Sh = mScreenHeight;
            break;
            
        case FullScreenWithKeepRatio:
            mIsFullscreen = true;
            Sw = (int)(mVideoWidth * s);
            Sh = (int)(mVideoHeight * s);
            break;
            
        default:
            new RuntimeException( "Unrecognized DisplayMode : " + displayMode );
            Sw = 0;
            Sh = 0;
        }
        
        // 화면 중앙 정렬.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.width = Sw;
        lp.height = Sh;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceHolder.setFixedSize(Sw, Sh);
    }


	
	@Override
	public void setMediaStartTime(int startTimePoint)
	{
	}
	
	
	// ------------------------------------------------------------------------
	// event callback for exo-----------------------------------------------------
	
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState)
	{
		// Only the values 5, 6 and 7 are acted on; every other state is ignored.
		switch(playbackState)
		{
			case 5:
				// an error if playback never became ready, otherwise completion
				if( mIsReadyToPlay == false )
				{
					// mLastErrorMessage is set only when an error listener is registered.
					if( mNcgPlayerListener.mErrorListener != null )
					{
						mLastErrorMessage = "Maybe the content is not supported. See the logcat message.";
						mNcgPlayerListener.mErrorListener.onError(this, 0, 0);
					}
				}
				else
				{
					if( mNcgPlayerListener.mCompletionListener != null )
						mNcgPlayerListener.mCompletionListener.onCompletion(this);
				}
				
				break;
			
			case 6:
				logMessage("onPrepared()");
				
				// Must be set first: it makes getDuration return real values and turns a later
				// state 5 into completion instead of an error.
				mIsReadyToPlay = true;
				
				// With the video's own size as the area, s stays at 1.0 and the view takes the
				// native size, for example 1280x720.
				setVideoLayout( mVideoWidth, mVideoHeight );

				onBufferingUpdate();
				// The surface is attached only now; preparePlayer cleared it when the player was
				// built.
				mPlayer.setSurface( mSurfaceHolder.getSurface() );
				
				if( mNcgPlayerListener.mPreparedListener != null )
					mNcgPlayerListener.mPreparedListener.onPrepared(this);
				break;
				
			case 7:
				logMessage("onSeekComplete()");
				if( mNcgPlayerListener.mSeekCompleteListener != null )
					mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
				break;
		}
	}

	@Override
	public void onError(Exception e)
	{
		logMessage("onError()");
		
		// String.valueOf allows for a null message, which Log.e would not accept.
		Log.e(TAG, String.valueOf(e.getMessage()));
		
		mLastErrorMessage = e.getMessage();
		
		callOnError(this, 0, 0);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio)
	{
		logMessage("onVideoSizeChanged()");
		
		// The size is stored before the listener is notified and the layout is reapplied, so
		// both use the new dimensions.
		mVideoWidth = width;
		mVideoHeight = height;
		
		if( mNcgPlayerListener.mVideoSizeChangedListener != null )
			mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged( this, width, height );
		
		// mLastDisplayMode is null until setDisplayMode or setFullScreen has run, so before then a
		// size change only updates the fields and the listener.
		if( mLastDisplayMode != null )
			setDisplayMode( mLastDisplayMode );
	}
	
////////////////////////////////////////////////////////////////////////////
	
	SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback()
	{
	    // Records the new surface size and holder; it resizes neither the player nor the view.
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	    {
	        if (!mIsInitialized)
	            return;
	        
	        logMessage("surfaceChanged()");
	        
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			mSurfaceHolder = holder;

	        if (mSurfaceViewCallbackNotify != null)
	        	mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
	    }

	    @Override
	    public void surfaceCreated( SurfaceHolder holder )
	    {
	        if (!mIsInitialized)
	            return;

	        // Builds the player if needed and prepares it with mUri, so a source set before the
	        // surface existed starts loading here.
	        preparePlayer();
	        
	        if( mUri != null )
	        	mPlayer.prepare(mUri);
	        
	        logMessage("surfaceCreated()");

			Rect r = holder.getSurfaceFrame();
			mSurfaceWidth = r.width();
			mSurfaceHeight = r.height();
			
	    	// The screen size comes from the surface frame here; a later setDisplayMode replaces
	    	// it with the display size.
	    	mScreenWidth = mSurfaceWidth;
	        mScreenHeight = mSurfaceHeight;
	        
	        mSurfaceHolder = holder;
			
	        m_surfaceCreated = true;
	        
	        if ( mSurfaceViewCallbackNotify != null )
				mSurfaceViewCallbackNotify.surfaceCreated( holder );
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder)
	    {
	        if (!mIsInitialized)
	            return;

	        logMessage("surfaceDestroyed()");
	        
	        // The surface is cleared with a blocking call so the player has let go of it before
	        // this callback returns; the player itself is kept.
	        if( mPlayer != null )
	        	mPlayer.blockingClearSurface();
	        
	        m_surfaceCreated = false;
	        
	        mSurfaceHolder = holder;
	        
	        if ( mSurfaceViewCallbackNotify != null )
	            mSurfaceViewCallbackNotify.surfaceDestroyed( holder );
	    }
	};

	protected boolean m_surfaceCreated = false;
	
	
    /**
     * The first report after init finds the stored capabilities null, so equals returns false and
     * the player built in init is replaced. A rebuilt player has no URI or surface until it is
     * prepared again.
     */
    AudioCapabilitiesReceiver.Listener mListener  = new AudioCapabilitiesReceiver.Listener()
	{
		@Override
		public void onAudioCapabilitiesChanged( AudioCapabilities audioCapabilities )
		{
			boolean audioCapabilitiesChanged = !audioCapabilities.equals(Ncg2PlayerExo.this.audioCapabilities);

			if( mPlayer == null || audioCapabilitiesChanged )
			{
			    // Stored before preparePlayer so getRendererBuilder passes the new capabilities to
			    // a new HLS builder.
			    Ncg2PlayerExo.this.audioCapabilities = audioCapabilities;
			    releasePlayer();
			    preparePlayer();
			}
			else if( mPlayer != null )
	    	{
			    mPlayer.setBackgrounded(false);
	    	}
		}
	};
	
	

	
	// ---------------------------------------------------------------------------------------
	// Supplement Setter ---------------------------------------------------------------------
	
	@Override
	public boolean isHWCodec()
	{
		return true;
	}

	@Override
	public void setSecure(boolean isSecure)
	{
		// Takes effect only on the next init, which applies it to a newly created SurfaceView.
		mIsSecureSurfaceView = isSecure;
	}

	@Override
	public void setEarComfortSoundEffect( boolean isOn )
	{
	}
	

	
	@Override
	public int setPlaybackSpeed( int speedStep )
	{
		return -1;
	}
	
	@Override
	public void setReBufferingTimeForHLS( int bufferingTime )
	{
	}
	
	@Override
	public void setSwCodecMode( boolean isOn )
	{
		
	}
	
	// rethrows the original throwable unchanged, without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so no ClassCastException occurs and the throwable
		// travels as its real type.
		throw (T) thrown;
	}
	
}
