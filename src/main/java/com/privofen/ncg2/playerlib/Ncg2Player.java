/*
 * Abstract base for a player that plays content through the DRM agent, which every instance shares
 * through a static field filled from the factory. The constructor puts a full-size layout into the
 * caller's player area and registers a callback on the agent's local web server. That callback
 * turns server notifications into toasts and activity shutdown, and turns server errors into a
 * stop, reset and error-listener call on the UI thread. Application listeners go into one
 * NcgPlayerListener holder that subclasses read when they dispatch events, while playback, data
 * source and display operations are left to subclasses.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.IOException;

/**
 * NCG Player 라이브러리에서 데이터 처리를 위해 사용하는 추상 클래스
 */
public abstract class Ncg2Player {

 // 플레이어 접근 관련

    /** 로컬웹서버로부터 수신하는 알림의 식별값 */ 							
    public static final int NCG_NOTIFY_CMD_MAGIC_CODE = 0xFAFAFAFA;
    							
    /** 플레이어 액티비티의 Activity 객체 클래스 */ 							
    protected Activity			mActivity;
    								
    /** 플레이어 영역에 추가되는 레이아웃 */ 							
    protected RelativeLayout	mPlayerRelativeLayout;
    
    /**
     * Initialized once when the class loads, so every player instance and subclass works with the
     * same agent and the same local web server.
     */
    protected static Ncg2Agent mNcgAgent = Ncg2PlayerLibFactory.getNcgAgentInstance();
    /** 플레이어 동작 화면을 위한 View */ 							 
    protected FrameLayout 		mPlayerArea;
    									
    /**
     * Set to true by the first server error handled on the UI thread; from then on that handler
     * returns early and callOnError returns true without calling the error listener. This class
     * never sets it back to false.
     */
    protected boolean			mSkipErrorHandling;
    public boolean 				mIsAudioPlayer;
    /**
     * Created with the instance, so listener setters can be called before init; each slot stays
     * null until its setter runs.
     */
    protected NcgPlayerListener	mNcgPlayerListener = new NcgPlayerListener();
    protected final String			TAG = "Ncg2Player";
    
    public boolean 				mIsSecureSurfaceView = true; // 안드로이드 Surface의 보안 API를 적용할지 여부
    protected boolean			mIsInitialized; // 초기화 되었는가?
    /**
     * Read by the web server's status check: while false, the check answers Fail unless the
     * activity is finishing.
     */
    protected boolean			mIsReadyToPlay;
    protected String			mSetDataSourcePath; // Content/URL 패스
    protected String			mUserID; // 사용자 ID

 // 플레이어 화면구성 관련

    /** 전체화면 여부 */ 							
    protected boolean			mIsFullscreen;           // false : 일반화면 , true : 전체화면 

    protected DisplayMode		mLastDisplayMode;        // 마지막 DisplayMode 값

    protected int				mVideoWidth;             // 비디오의 가로 해상도
    protected int				mVideoHeight;            // 비디오의 세로 해상도
    protected int				mSurfaceWidth;           // 영상재생용 SurfaceView의 가로 해상도
    protected int				mSurfaceHeight;           // 영상재생용 SurfaceView의 세로 해상도

 // 플레이어 제어 관련

    protected ContentType 	mContentType;
    
    /** 에러 상태 여부 */ 							
    protected boolean			mIsErrorStatus;
    boolean 			mHlsContentExternalDeviceDisallow = false;
    
    /**
     * Starts empty rather than null, so getLastErrorMessage can be shown before any error; the
     * server error handler replaces it with a prefixed message.
     */
    protected String			mLastErrorMessage = "";

    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    /**
     * Scaling choices passed to setDisplayMode; how each one is applied is left to the subclass.
     */
    public static enum DisplayMode {
    	OriginalContentSize,
    	OriginalContentSizeButNotExceed,
    	FullScreenWithKeepRatio,
    	FitToScreen,
    }
    
    public static enum ContentFormatType {
    	TYPE_DASH,
    	TYPE_SS,
    	TYPE_HLS,
    	TYPE_DEFAULT,
    	TYPE_UNKNOWN,
    }

    protected static enum ContentPlayType {
    	Local,
    	HLS,
    	ProgressiveDownload,
    	LocalNoneDRM,
    	HttpNoneDRM,
    }

    /**
     * Package-private, so only classes in this package can create players. activity and playerArea
     * must be non-null, because the layout is built from the activity and added to the area right
     * away.
     */
    Ncg2Player( Activity activity, FrameLayout playerArea, String userId )
	{
    	mActivity = activity;
    	mPlayerArea = playerArea;
    	mUserID = userId;
    	
    	mPlayerRelativeLayout = new RelativeLayout(mActivity);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	mPlayerRelativeLayout.setLayoutParams(params);
    	// Index 0 makes the layout the first child of the area, so it is drawn beneath any views
    	// the area already holds.
    	mPlayerArea.addView(mPlayerRelativeLayout, 0);
    	
    	// mWebserverCallback is declared later in the source, but as an instance field initializer
    	// it is assigned before this constructor body runs, so the registered listener is not
    	// null.
    	mNcgAgent.getLocalWebServer().setWebServerListener(mWebserverCallback);
	}

    // -------------------------------------------------------------------------------------------------------------------------------
    // Public Function & Sub Function
    // -------------------------------------------------------------------------------------------------------------------------------

    @Deprecated
    public boolean isFullScreen()
    {
    	return mIsFullscreen;
    }
    
    // -------------------------------------------------------------------------------------------------------------------------------
    // Watch Dog Function
    // -------------------------------------------------------------------------------------------------------------------------------
	private Ncg2LocalWebServer.WebServerListener mWebserverCallback = new Ncg2LocalWebServer.WebServerListener() {
		
		@Override
		public void onNotification(int nIndex, String message) {
			// 화면 녹화나 HDMI 감지 시 액티비티를 종료하고, 1002는 에러 리스너로 전달한다
	 		if ( nIndex == 1005 ){ // Screen Recording 
				Toast.makeText(mActivity, "Screen Recorder Detected", Toast.LENGTH_LONG).show();
				mActivity.finish();
	 		} else if ( nIndex == 1003 ){ // HDMI
				Toast.makeText(mActivity, "HDMI Detected", Toast.LENGTH_LONG).show();
				mActivity.finish();
	 		} else if ( nIndex == 1002 ) {
				// Only index 1002 goes down the error path, with the notification index as what
				// and the magic code as extra; other indices are ignored.
				callOnError(Ncg2Player.this, nIndex, NCG_NOTIFY_CMD_MAGIC_CODE);
	 		}					
		}
		
		@Override
		public void onError(final int errorCode, final String errorMessage) {
			// Stopping, resetting, showing the dialog and calling the listener are posted to the
			// UI thread, and this method returns at once.
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// The flag is checked and set in the same UI-thread run, so only the first
					// posted error runs the rest of this block and later ones return here.
					if (mSkipErrorHandling) return;
					mSkipErrorHandling = true;
					
					try {
						
						// Failures from stop or reset are only printed, so the dialog and the
						// listener below still run even if the player is in a bad state.
						if(isPlaying())
							stop();
						
						reset();
					}catch (Exception e) {
						e.printStackTrace();
					}

		   			// For error code 10012 a non-cancelable dialog is shown whose OK button
		   			// finishes the activity; the listener below is still called right after the
		   			// dialog appears.
		   			if (errorCode == 10012) {
	   					AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
	   					alert.setTitle("NCG SDK Notification")
	   					.setCancelable(false)
	   					.setMessage("Cannot play content longer than 3 minutes with tiral SDK. ")
	   					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   						@Override
	   						public void onClick(DialogInterface dialog, int which) {
	   							mActivity.finish();
	   						}
	   					});
	   					alert.create().show();
		   			}
   					// Stored whether or not the dialog was shown, so getLastErrorMessage holds the
   					// server error even when no error listener is registered.
   					mLastErrorMessage = "[LocalWebServer] error occurred!\n" + errorMessage;
					// mSkipErrorHandling is already true at this point, so the registered listener
					// is called directly rather than through callOnError.
					if (mNcgPlayerListener.mErrorListener != null)
						mNcgPlayerListener.mErrorListener.onError(Ncg2Player.this, errorCode, NCG_NOTIFY_CMD_MAGIC_CODE);
					
				}});
			
		}

		@Override
		public Ncg2LocalWebServer.WebServerListener.PlayerState onCheckPlayerStatus(String filePath) { 
			// While the activity is finishing, ReadyToPlay is reported whatever mIsReadyToPlay
			// holds.
			if(mActivity.isFinishing() )
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			
			if (mIsReadyToPlay) {
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			} else {
				return Ncg2LocalWebServer.WebServerListener.PlayerState.Fail;
			}
		}
	};
    
	/**
	 * Surface 리스너 추가하기
	 */
	protected void setSurfaceHolderCallbackListener(SurfaceHolder.Callback surfaceCallback)
	{
		mNcgPlayerListener.mSurfaceHolderCallback = surfaceCallback;
	}
	
	/**
	 * Video 재생 준비완료 리스너 추가하기
	 */
	public interface OnPreparedListener
	{
	    public void onPrepared(Ncg2Player mp);
	}
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mNcgPlayerListener.mPreparedListener = listener;
	}
	
	/**
	 * Video 에러 리스너 추가하기
	 */
	public interface OnErrorListener
	{
		boolean onError(Ncg2Player mp, int what, int extra);
	}
	public void setOnErrorListener(OnErrorListener listener)
	{
		mNcgPlayerListener.mErrorListener = listener;
	}
	
	/**
	 * Seek Complete 리스너 추가하기
	 */
	public interface OnSeekCompleteListener
	{
		void onSeekComplete(Ncg2Player mp);
	}
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mNcgPlayerListener.mSeekCompleteListener = listener;
	}
	
	/**
	 * Video 렌더링 시작 리스너 추가하기
	 */
	public interface OnVideoRenderListener
	{
		void onVideoRenderStart(Ncg2Player mp);
	}
	public void setOnVideoRenderListener(OnVideoRenderListener listener)
	{
		mNcgPlayerListener.mVideoRenderListener = listener;
	}
	
	/**
	 * Video 재생 완료 리스너 추가하기
	 */
	public interface OnCompletionListener
	{
	    void onCompletion(Ncg2Player mp);
	}
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mNcgPlayerListener.mCompletionListener = listener;
	}
	
	/**
	 * 네트워크 버퍼링 완료상황 전달 리스너 추가하기 (현재 버퍼링에 대한 정보를 %로 수치화하여 리턴한다)
	 */
	public interface OnBufferingUpdateListener
	{
	    public void onBufferingUpdate(Ncg2Player mp, int percent);
	}
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mNcgPlayerListener.mBufferingUpdateListener = listener;		
	}
	
	/**
	 * Video 사이즈 변화 전달 리스너 추가하기
	 */
	public interface OnVideoSizeChangedListener
	{
	    public void onVideoSizeChanged (Ncg2Player mp, int width, int height);
	}
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mNcgPlayerListener.mVideoSizeChangedListener = listener;
	}
	
	
	public interface OnStatusChangeListener
	{
		void OnStatusChange(Ncg2Player mp);
	}
	public void setOnStatusChangeCallbackListener(OnStatusChangeListener listener)
	{
		mNcgPlayerListener.mStatusChangeListener = listener;
	}
	
	// 등록된 에러 리스너로 에러를 전달한다
    protected boolean callOnError(Ncg2Player player, int what, int extra)
    {
    	Log.e(TAG, "callOnError ++");
    	Log.e(TAG, "callOnError : notifyCode : " + what);
    	Log.e(TAG, "callOnError : extra : " + extra);
    	Log.e(TAG, "callOnError : mNcgPlayerListener.mErrorListener : " + mNcgPlayerListener.mErrorListener);
   		// The flag is checked only after logging, so the log lines appear even when the error is
   		// dropped, and true is then returned as if a listener had handled it.
   		if (mSkipErrorHandling) return true;

   		// Returns the listener's own result, or false when no error listener is registered.
   		if (mNcgPlayerListener.mErrorListener != null) {
    		return mNcgPlayerListener.mErrorListener.onError(player, what, extra);
    	}else{
    		return false;
    	}
    }
    
	/**
	 * A non-static inner class, so each holder belongs to one player; every setter above writes
	 * into the single instance kept in mNcgPlayerListener.
	 */
	protected class NcgPlayerListener
	{
		protected SurfaceHolder.Callback mSurfaceHolderCallback;
	
	    protected Ncg2Player.OnPreparedListener mPreparedListener;
		protected Ncg2Player.OnErrorListener mErrorListener;
		protected Ncg2Player.OnSeekCompleteListener mSeekCompleteListener;
		protected Ncg2Player.OnVideoRenderListener mVideoRenderListener;
		protected Ncg2Player.OnCompletionListener mCompletionListener;
		protected Ncg2Player.OnBufferingUpdateListener mBufferingUpdateListener;
		protected Ncg2Player.OnVideoSizeChangedListener mVideoSizeChangedListener;
		protected Ncg2Player.OnStatusChangeListener mStatusChangeListener;
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	// Public Abstract Functions
	// -------------------------------------------------------------------------------------------------------------------------------
	public abstract void init();
	
	public abstract void init(SurfaceHolder.Callback surfaceCallback);
	
	public abstract void init(SurfaceHolder.Callback surfaceCallback, ContentFormatType contentFormatType);
		
	@Deprecated
	public abstract void setFullScreen(boolean isFullscreen);

 	public abstract boolean isPlaying();

 	public abstract int getCurrentPosition();

 	public abstract int getDuration();

 	public abstract void stop();
	
    public abstract void release();

	public abstract void reset();

	public abstract void setDataSource(String path) throws Ncg2Exception, IOException;

    public abstract void setDataSource(String path, boolean isSecure) throws Ncg2Exception, IOException;

    public abstract void setSecure(boolean isSecure);

    public abstract void setDataSourceHLS(String path, int rebufferingTime) throws Ncg2Exception, IOException;
    
	public abstract void setReBufferingTimeForHLS(int rebufferingTime);

    public abstract void setDataSource(String setDataSourcePath, String id, long offset, String permission)
			throws Ncg2Exception, IOException;
	
	public abstract void setDataSource(String path, String id, long offset)
			throws Ncg2Exception, IOException;

	public abstract void setDisplayMode(DisplayMode displayMode);

	public abstract void start();
    
	public abstract void prepareAsync() throws IOException;

	public abstract void pause();
	
    public abstract void resume();
    
	public abstract void seek(int msec);
	
	public abstract void setMediaStartTime(int startTime);

	public abstract void suspend();

    public abstract boolean isHWCodec();
    
	@Deprecated
	public abstract void earComfort(boolean bStart);
    
	public abstract int setPlaybackSpeed(int strengthPercent );
    
    @Deprecated
    public abstract int playSpeedControl(int rate_1X100);
    
    public abstract void setEarComfortSoundEffect(boolean isEnabled);
    
    public abstract void setSwCodecMode(boolean enableSwCodec);
    
    public abstract int getVideoWidth();
    
   	public abstract int getVideoHeight();
}
