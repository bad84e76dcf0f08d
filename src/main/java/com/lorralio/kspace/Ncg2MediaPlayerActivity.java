package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.ResolutionOption;
import com.lorralio.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.SpeedOption;
import com.lorralio.common.FileUtils;
import com.lorralio.common.ProperyUtil;
import com.lorralio.kspace.db.ReplayDatabase;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Ncg2MediaPlayerActivity extends LorralioActivity {
	/*=========================================================================*
	 * CONSTANTS
	 *=========================================================================*/
	private static final String TAG = "Ncg2MediaPlayer_TEST";
	/**
	 * Static, so every instance shares them; loadIntentData overwrites both only when the intent
	 * has extras, then passes them to getCurrentPageNo and getObjectPages.
	 */
	public static int objectNo  = 1;
	public static int pageNo    = 1;
	private String mainFileName;
	private GestureDetector 	mGestureDetector;
	private int 			mVideoAreaWidth;
	/**
	 * Countdown in milliseconds that mTimerHandler lowers by 1000 per tick; onCreate, onLeftClick
	 * and onRightClick reset it to goyongControlTime minutes, so "3" gives 3 * 60 * 1000 = 180000.
	 */
	static int 		goyongRemainingMillis;
	private FrameLayout mPlayerArea;
	/**
	 * Created by startTimer and cancelled and nulled by stopTimer; a cancelled Timer or TimerTask
	 * cannot be scheduled again, which is why startTimer stops first and builds new ones.
	 */
	private Timer				mTimer;
	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekBar;
	private TimerTask mTimerTask;
	private String bufferingMessage2;
	/*=========================================================================*
	 * FIELDS
	 *=========================================================================*/

	Context APP;
	ImageButton nextButton;
	LinearLayout mRightMenu;
	FrameLayout mTop;
	FrameLayout mArrow;
	FrameLayout mBottom;
	FrameLayout mPopupImagePanel;
	FrameLayout testPathPanel;
	FrameLayout mFrameLayout;
	FrameLayout mPopupArrowPanel;
	FrameLayout mPopupBottomPanel;
	TextView mPopupTotalTime;
	TextView mPopupCurrentTime;
	MyViewFlipper mImageFlipper;
	ImageButton widjetButton;
	ImageButton mBtnViewModeSwap;
	ImageButton playButton;
	private List<String> mPageImages;
	private ArrayList<String> syncTimes;
	private SeekBar mPopupPagerSeekbar;
	private TextView mTotalTime;
	private TextView mTextViewRunningTime;
	private TextView mTotalTimeview;
	private TextView mNowTime;
	private TextView mTotalPageText;
	private TextView mPageNowView;
	private Spinner mSpinnerResolution;
	private Spinner mSpinnerSpeed;
	ProgressDialog loadingDialog;
	ReplayDatabase replayDatabase;
	Main mMNCMainActivity;
	public Handler mControlHandler;
	TransitionDrawable playPauseDrawable;
	int selectedPage;
	private ImageView mVolumeIcon;
	private ImageView mBrightnessIcon;
	private TextView mCenterText;
	private LinearLayout mCenterIndicator;
	private Handler mCenterIndicatorHandler;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Playback position in milliseconds; onPause, saveResumePosition and the seekbar listener
	 * record it, onPrepared seeks to it, and onCompletion sets it to 0 so a replay starts from the
	 * beginning; onResume branches on its sign.
	 */
	private int resumePosition;
	// The start time (ms) of a movie handed over with one (EduContViewMcms's msec), else -1.
	private int moviePosition = -1;
	private int resumeDuration;

	private String mCurrentPath;
	String mediaUrl = "";
	String subUrl = "";
	String strCacheFileName = "";
	/**
	 * Page entries from getObjectPages, each read for a "start" value in seconds by
	 * buildSyncTimes; stays null when syncTotalPage is 0 or parsing the JSON item fails.
	 */
	private ArrayList<JSONObject> syncItems = null;
	int mRetryCount = 0;
	boolean mIsInited = false;
	String mSubjCode = "";
	Uri mLastUri;
	private int mNbPages = 1;
	private int mCurrentPageNr = 1;
	/**
	 * True while the loading dialog waits for preparation; dialogHandler dismisses the dialog only
	 * when this and mIsInited are both true, then clears it.
	 */
	private boolean mPreparing = false;
	private int mLastPosition = 0;
	boolean saveOnDestroy = true;
	boolean mIsVisiblePopupPanel = false;
	/**
	 * Starts at 9999 so the first showPopupImages call, which compares it with mCurrentPageNr - 1
	 * (0 at start), sees a difference and fills the flipper.
	 */
	int mLastSelectedPopupImagePosition = 9999;
	/**
	 * mIsPlay decides whether the auto-hide message from mControlHandler hides the controls;
	 * mFreezePlay is set by pausePlayback so the next single tap clears it instead of toggling
	 * controls; mMovingSeekbar blocks page flings while a seekbar is dragged and is cleared in
	 * onSeekComplete.
	 */
	boolean mIsPlay = true;
	boolean mFreezePlay = false;
	boolean mMovingSeekbar = false;
	private ArrayList<SpeedOption> mSpeedOptionList 			= new ArrayList<SpeedOption>();
	private ArrayList<ResolutionOption> mResolutionOptionList 	= new ArrayList<ResolutionOption>();
	/**
	 * Set by the exit paths and onDestroy; once true, mTimerHandler stops rescheduling its
	 * countdown.
	 */
	boolean leaving = false;

	private boolean mIsVideoPrepared = false;
	private boolean mIsVideoCompleted = false;
	/**
	 * Set in onCompletion and cleared in resumePlayback; while set, onPrepared skips the resume
	 * branches and starts from resumePosition, which completion left at 0.
	 */
	boolean mCompletionLock = false;

	/**
	 * Message codes for progressInfoHandler: one places the page label above the page seekbar
	 * thumb, the other hides it.
	 */
	final int MSG_MOVE_PROGRESS_INFO = 2223;
	final int MSG_HIDE_PROGRESS_INFO = 2224;

	/*
	 * 시스템 언어 및 화면 전환으로 인한 설정 변경에 따라 호출 됨.
	 * Activity가 이 작업을 관리하도록 선언
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The player's layout is refitted to the new display size; with retryCount 12 the image
		// pages are rebuilt and the flipper and page seekbar are put back on the page read before
		// rebuilding, page 0 being left to showPageImages.
		super.onConfigurationChanged(newConfig);

		// Update video layout on change config.
		if (mMediaPlayer != null)
			updateVideoLayout(true);
		// Screen orientation is changed
		if (retryCount == 12) {
			// Save the current image slide
			int currentImagePosition = mPopupPagerSeekbar.getProgress();

			// Restore the image slide
			showPageImages();
			if (currentImagePosition > 0 ) {
				mImageFlipper.setCurrentImageView(currentImagePosition);
				mPopupPagerSeekbar.setProgress(currentImagePosition);
			}
		}

	}

	/**
	 * Stops only a playing player, then reset and release, and nulls the field so onResume builds
	 * a fresh one; afterwards the SDK's playback URLs and temporary licenses are cleared, and a
	 * NullPointerException from either call is logged and ignored so the release above still
	 * stands.
	 */
	private void releasePlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		try {
			Ncg2SdkFactory.getNcgAgentInstance().getLocalWebServer().clearPlaybackUrls();
			AgentHolder.getAgent().removeAllTemporaryLicense();
		}
		catch (NullPointerException e) {
			Log.e("LorralioActivity", "NullPointerException on media_player_release()");
		}
	}

	/**
	 * Shows a cancellable progress dialog whose message counts elapsed seconds, builds the image
	 * path list off the UI thread in prepareImagePaths, then shows the images and tears down the
	 * dialog and the ticker in finishLoad.
	 */
	protected class PageLoadTask extends AsyncTask {
		protected ProgressDialog dialog;
		protected int second = 0;
		/**
		 * Each message adds one second to the dialog text and posts the next one a second later;
		 * the cycle ends at the first message that finds dialog null.
		 */
		protected Handler second_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog == null) {
					second = 0;
					return;
				}

				++second;
				dialog.setMessage(LorralioActivity.loadingMessage + " (경과시간 : " + second + " 초)");

				second_handler.sendEmptyMessageDelayed(0, 1000);
			}
		};

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Ncg2MediaPlayerActivity.this);
			dialog.setCancelable(true);
			dialog.setMessage(LorralioActivity.loadingMessage);
			dialog.show();

			if (second_handler != null) {
				second_handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// loadPageImages calls execute with new Void[0], which the raw varargs execute passes
			// on unchanged, so the cast to Void[] holds.
			return prepareFiles((Void[])params);
		}

		@Override
		protected void onPostExecute(Object v) {
			// v is null here because prepareFiles returns null; finishLoad does not use it.
			finishLoad((Void) v);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		protected Void prepareFiles(Void... params) {
			prepareImagePaths();
			return null;
		}

		protected void finishLoad(Void v) {
			showPageImages();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (second_handler != null) {
				// The pending tick is a message, not a Runnable, so it may still arrive; it then
				// finds dialog null, resets second and stops without rescheduling.
				second_handler.removeCallbacks(null);
				second_handler = null;
			}
		}
	}
	private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Only stores the percent text through setBufferingMessage; nothing shown reads
			// bufferingMessage2 back.
			setBufferingMessage("Buffering " + percent + " %");
		}
	};

	/**
	 * Completion runs on the player's callback; it stops the progress timer, clears the resume
	 * fields, shows the replay icon and next button, fills the seekbar to the duration and removes
	 * the surface and its callback, so a replay has to go through recreatePlayer from onPlayClick
	 * or seekToSyncPosition.
	 */
	private OnCompletionListener mCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The completion work runs only while LorralioActivity.isValid is false; onError sets it
			// true, so a completion that follows an error leaves the screen as it is.
			if(LorralioActivity.isValid == false) {
				stopTimer();

				resumePosition = 0;
				resumeDuration = 0;
				mIsPlay = false;
				mCompletionLock = true;
				playButton.setBackground(getResources().getDrawable(R.drawable.replay));
				nextButton.setVisibility(View.VISIBLE);
				String strTotalTime = formatTime(mMediaPlayer.getDuration() / 1000);
				mTextViewRunningTime.setText(strTotalTime);
				mNowTime.setText(strTotalTime);
				mSeekBar.setProgress(mMediaPlayer.getDuration());
				// A fully watched video unlocks the seekbar that initViews disabled while
				// isLandscape is set and the page was unfinished.
				if(LorralioActivity.isLandscape) {
					mSeekBar.setClickable(true);
					mSeekBar.setEnabled(true);
				}
				mIsVideoCompleted = true;
				mPlayerArea.removeAllViews();
				mSurfaceHolder.removeCallback(mSurfaceHolderCallBack);
				fadeInControls();
			}
		}
	};

	/**
	 * The work is posted to the UI thread; returning false lets MediaPlayer go on to call
	 * onCompletion, which then finds isValid true and leaves the screen as it is.
	 */
	private OnErrorListener mErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, final int what,final int extra) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(loadingDialog!=null)loadingDialog.dismiss();

					Log.e(TAG, "onError Listener Call "+what);
					Log.e(TAG, "onError Listener Call extra"+extra);

					LorralioActivity.isValid = true;

					// Only a negative what stops the timer and playback; other errors just dismiss
					// the dialog and set isValid.
					if (what < 0) {
						stopTimer();
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}
					}

				}
			});
			return false;
		}
	};

	/**
	 * The video is first laid out at its own size, then updateVideoLayout refits it to the
	 * display; the seekbar's max is the duration in milliseconds so progress and position share
	 * units.
	 */
	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			int videoWidth  = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			setVideoLayout(videoWidth, videoHeight);
			updateVideoLayout(true);
			mMediaPlayer.setScreenOnWhilePlaying(true);

			mSeekBar.setMax(mMediaPlayer.getDuration());

			String strTotalTime = formatTime(mMediaPlayer.getDuration() / 1000);

			mTotalTime.setText(strTotalTime);
			mTextViewRunningTime.setText("00:00");
			mTotalTimeview.setText(" / " + strTotalTime);
			mNowTime.setText("00:00");
			mSeekBar.setProgress(resumePosition);
			mSeekBar.setSecondaryProgress(0);

			mMediaPlayer.seekTo(resumePosition);
			mIsVideoPrepared = true;
			mIsInited = true;
			mPreparing = true;
			loadingDialog.dismiss();

			// Resume order: a movie handed over with its time starts there; preview always starts
			// from resumePosition; otherwise a stored replay row seeks to the stored position unless
			// that position already reached the stored duration; with no row, playback starts from
			// resumePosition.
			if (moviePosition >= 0 && !mCompletionLock) {
				mMediaPlayer.seekTo(moviePosition);
				mMediaPlayer.start();
			} else if (Main.isPreview2 && !mCompletionLock) {
				mMediaPlayer.start();
			} else if (replayDatabase.countReplay(mSubjCode+":"+mainFileName) != 0 && !mCompletionLock) {

				// Example: a row with num 30000 and all 600000 starts playback and seeks to 30000;
				// a row with num 600000 and all 600000 counts as finished and starts from
				// resumePosition, which the seekTo above already applied.
				Cursor c2 = replayDatabase.fetchReplay(mSubjCode+":"+mainFileName);
				String strMovieReplayTimeNum  = c2.getString(c2.getColumnIndexOrThrow("movie_replay_time_num"));
				String strMovieReplayTimeAll = c2.getString(c2.getColumnIndexOrThrow("movie_replay_time_all"));
				int nMovieReplayTimeNum = Integer.parseInt(strMovieReplayTimeNum);
				int nMovieReplayTimeAll = Integer.parseInt(strMovieReplayTimeAll);
				if(nMovieReplayTimeNum >= nMovieReplayTimeAll){
					mMediaPlayer.start();
				}else{
					mMediaPlayer.start();
					mMediaPlayer.seekTo(nMovieReplayTimeNum);
				}
			}else{
				mMediaPlayer.start();
			}
			// Started after the start or seek so updateProgressUi reads a running position;
			// onSeekComplete restarts it after any later seek.
			startTimer();
		}
	};

	/**
	 * Seeks from the seekbar stop the timer first, so the timer is restarted here once the new
	 * position is reached, and flings are allowed again.
	 */
	private OnSeekCompleteListener mSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(TAG, "[mSeekCompleteListener] onSeekComplete()");
			startTimer();
			mMovingSeekbar = false;
		}
	};

	private Callback mSurfaceHolderCallBack = new Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		// Preparation starts only here, once a surface exists, and only while isValid is false;
		// order matters, since setDisplay and setDataSource must come before prepareAsync, whose
		// result arrives in onPrepared. Exceptions are only printed, which leaves the loading
		// dialog up.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				if(!LorralioActivity.isValid)
				{
					mSurfaceHolder = holder;
					mMediaPlayer.setDisplay(mSurfaceHolder);
					mMediaPlayer.setDataSource(mCurrentPath);
					mMediaPlayer.prepareAsync();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {

		}
	};


	/**
	 * Zoom is nudged in 0.01 steps until the scaled video fits both sides; 640x480 into 1280x720
	 * climbs to about 2.0 (1280x960) for width, then shrinks to about 1.5 for height, giving
	 * 960x720. Zero video sizes return early, and the surface's layout params must be
	 * RelativeLayout params, as set up in onResume and recreatePlayer.
	 */
	private void setVideoLayout(int displayWidth, int displayHeight) {

		int videoWidth  = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();

		if (videoWidth == 0 || videoHeight == 0)
			return;

		Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoWidth, videoHeight));

		// find the largest zoom that still fits the display area
		float zoomFactor = 1.00f;
		while ((int) (videoWidth * zoomFactor) < displayWidth) {
			zoomFactor += 0.01f;
		}
		while ((int) (videoHeight * zoomFactor) < displayHeight) {
			zoomFactor += 0.01f;
		}
		while ((int) (videoWidth * zoomFactor) > displayWidth) {
			zoomFactor -= 0.01f;
		}
		while ((int) (videoHeight * zoomFactor) > displayHeight) {
			zoomFactor -= 0.01f;
		}

		int videoAreaWidth  = (int) (videoWidth * zoomFactor);
		int videoAreaHeight = (int) (videoHeight * zoomFactor);

		Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", displayWidth, displayHeight));
		Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", videoAreaWidth, videoAreaHeight));

		RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.width  = videoAreaWidth;
		lp.height = videoAreaHeight;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.setVisibility(View.VISIBLE);
		// The surface buffer gets the same size as the view so the frames are not scaled a second
		// time.
		mSurfaceHolder.setFixedSize(videoAreaWidth, videoAreaHeight);
	}


	/**
	 * Takes seconds, not milliseconds; 125 gives "02:05" and 3725 gives "01:02:05", the hour shown
	 * only when at least one.
	 */
	private String formatTime(int dwTime) {
		int hour    = dwTime / 3600;
		int minute  = (dwTime % 3600) / 60;
		int seconds = (dwTime % 3600) % 60;

		DecimalFormat decimalFormat = new DecimalFormat("00");
		String hourString = decimalFormat.format(hour);
		String minuteString = decimalFormat.format(minute);
		String secondString = decimalFormat.format(seconds);

		// Time Format
		//00:00:00
		String formatTime;
		if (hour > 0) {
			formatTime = hourString + ":" + minuteString+":"+secondString;
		}
		else {
			formatTime = minuteString+":"+secondString;
		}
		return formatTime;
	}

	/**
	 * The TimerTask runs on the Timer's own thread every 500 ms after a 10 ms delay and hands the
	 * position to updateProgressUi, which moves the view updates onto the UI thread.
	 */
	private void startTimer() {
		stopTimer();

		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					updateProgressUi(mMediaPlayer.getCurrentPosition());
				}
			};
		}
		mTimer.schedule(mTimerTask, 10, 500);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = null;
	}

	/**
	 * The seekbar takes the position passed in, while the text uses a fresh getCurrentPosition;
	 * 3725000 ms becomes 3725 s, hour 1, minute 2, second 5, shown as "01:02:05". Any Throwable,
	 * such as calling a released player, is printed and the tick is dropped.
	 */
	private void updateProgressUi(final int currentPosition) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				int seconds;
				int minute;
				int hour;
				mSeekBar.setProgress(currentPosition);
				try
				{
					TextView mTextCurrentTime = (TextView) findViewById(R.id.currentTime);
					TextView	mTextViewRunningTime = (TextView)findViewById(R.id.tvIndicatorTimeRun);
					if((mTextCurrentTime != null)  && (mMediaPlayer != null))
					{
						seconds = mMediaPlayer.getCurrentPosition() / 1000;
						hour = seconds / 3600;
						seconds = seconds - hour*3600;
						minute = seconds / 60;
						seconds = seconds - (minute*60);
						String mTextCurrentTime_Param = String.format("%02d:%02d", minute, seconds);
						if(hour > 0){
							mTextCurrentTime_Param = String.format("%02d:%02d:%02d", hour, minute, seconds);
						}
						mTextCurrentTime.setText(mTextCurrentTime_Param);
						mTextViewRunningTime.setText(mTextCurrentTime_Param);
					}
				}catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void setBufferingMessage(String msg) {
		bufferingMessage2 = msg;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}



	private boolean mIsFitToScreen;
	/**
	 * Both callers pass true, so the video is fitted to the current display width and height.
	 */
	private void updateVideoLayout(boolean isFullScreen) {

		int videoW = mMediaPlayer.getVideoWidth();
		int videoH = mMediaPlayer.getVideoHeight();
		int displayW = getWindowManager().getDefaultDisplay().getWidth();
		int displayH = getWindowManager().getDefaultDisplay().getHeight();

		Resources.getSystem().getConfiguration();

		mIsFitToScreen = isFullScreen;

		setVideoLayout(displayW, displayH);
		if (mIsFitToScreen)
			setVideoLayout(displayW, displayH);
		else
			setVideoLayout(videoW, videoH);
	}

	/**
	 * Opens a new ReplayDatabase on each call, including the call from recreatePlayer; with
	 * retryCount 12 it warns when external storage is not mounted, since the page images are
	 * cached under storageDirectory.
	 */
	public void initHelpers() {
		replayDatabase = new ReplayDatabase(this);
		replayDatabase.open();
		mMNCMainActivity = new Main();   
		if ((retryCount == 12) && (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))) {
			Toast.makeText(this, "SD 카드가 반드시 필요합니다.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up views for the current layout; the view-mode button and the speed and brightness
	 * setup depend on retryCount 12, 10 or 13, and the popup page views exist only for 12. Must
	 * run before loadIntentData, which writes into mTotalPageText and mPageNowView.
	 */
	private void initViews() {
		widjetButton     = (ImageButton)findViewById(R.id.btn_widjet);
		widjetButton.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() ==  MotionEvent.ACTION_DOWN)
				{
					// A press on the widget button sets isOnline, so the next single tap is taken
					// by the isOnline branch in onSingleTapConfirmed rather than toggling the
					// controls.
					isOnline = true;
				}
				return false;
			}
		});

		if(retryCount==12){
			mBtnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
			mBtnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
			mPopupPagerSeekbar = (SeekBar) findViewById(R.id.seekBar_popup);
			mPopupPagerSeekbar.setOnSeekBarChangeListener(thumbSeekListener);

			initSpeedAndBrightness();
		}else if(retryCount==10){
			mBtnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
			mBtnViewModeSwap.setBackgroundResource(R.drawable.btn_mp4);
			mBtnViewModeSwap.setVisibility(View.GONE);
			initSpeedAndBrightness();
		}else if(retryCount==13){
			mBtnViewModeSwap = (ImageButton)findViewById(R.id.btnViewModeSwap);
			mBtnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		}

		playButton     = (ImageButton)findViewById(R.id.btnPlay);
		nextButton     = (ImageButton)findViewById(R.id.btnRight);       

		playPauseDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
		playPauseDrawable.setCrossFadeEnabled(true);
		playButton.setBackground(playPauseDrawable);
		nextButton.setImageResource(R.drawable.next_btn);
		mRightMenu = (LinearLayout)findViewById(R.id.rightMenu);
		mTop       = (FrameLayout)findViewById(R.id.top);
		mArrow     = (FrameLayout)findViewById(R.id.arrow);
		mBottom	   = (FrameLayout)findViewById(R.id.bottom);
		mFrameLayout            = (FrameLayout)findViewById(R.id.frameLayout1);

		testPathPanel     = (FrameLayout)findViewById(R.id.testPath);

		// Any message hides the controls unless playback is paused, so paused video keeps its
		// controls visible; showControls and resumePlayback post it 5 s ahead.
		mControlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (mIsPlay)
					hideControls();
			}
		};

		if (LorralioActivity.enabled)
			showControls();
		else
			hideControls();

		mTotalPageText = (TextView) findViewById(R.id.tvPageTotal_new);
		mPageNowView = (TextView) findViewById(R.id.tvPageNow_new);
		mTotalTimeview = (TextView) findViewById(R.id.totalTime);
		mNowTime = (TextView) findViewById(R.id.currentTime);
		mTotalTime = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
		mTextViewRunningTime = (TextView)findViewById(R.id.tvIndicatorTimeRun);

		if (retryCount == 12) {
			mPopupArrowPanel = (FrameLayout) findViewById(R.id.arrow_popup);
			mPopupBottomPanel = (FrameLayout) findViewById(R.id.bottom_popup);
			mBottom.setVisibility(View.GONE);
			mPopupCurrentTime = (TextView) findViewById(R.id.currentTime_popup);
			mPopupTotalTime = (TextView) findViewById(R.id.totalTime_popup);
			mPopupImagePanel = (FrameLayout)findViewById(R.id.popImgView);
			mImageFlipper = (MyViewFlipper) findViewById(R.id.flipper);
			mImageFlipper.setFocusable(true);
			mImageFlipper.setFocusableInTouchMode(true); 
			mImageFlipper.pendingIndex = getWindowManager().getDefaultDisplay().getWidth();
			mImageFlipper.lastIndex = getWindowManager().getDefaultDisplay().getHeight();
		}

		mSeekBar = (SeekBar)findViewById(R.id.seekBar);

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		// While isLandscape is set and the page is not finished the seekbar is disabled and the
		// speed menu hidden; onCompletion re-enables the seekbar.
		if(isLandscape && (LorralioActivity.isFinishedPage == false)){
			if (mSpinnerSpeed != null) mSpinnerSpeed.setVisibility(View.GONE);
			mSeekBar.setClickable(false);
			mSeekBar.setEnabled(false);
		}
	}

	private void initGestureDetector() {
		// A horizontal fling faster than swipeMinVelocity with vertical speed under
		// swipeMaxOffPath turns a page only when the popup image panel is open with retryCount 12:
		// a leftward fling (negative velocityX) goes to the next page, a rightward one to the
		// previous. The fling is consumed even when no page changes.
		mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
								   float velocityX, float velocityY) {
				final float absVelX = Math.abs(velocityX);
				if ((absVelX > LorralioActivity.swipeMinVelocity) && (Math.abs(velocityY) < LorralioActivity.swipeMaxOffPath) && !mMovingSeekbar) {
					LorralioActivity.enabled = mTop.getVisibility() == View.VISIBLE;

					if (velocityX < 0) {
						if (LorralioActivity.retryCount == 12 && mPopupImagePanel.getVisibility() == View.VISIBLE
								&& mCurrentPageNr < mNbPages) {
							nextPage();
						}
					} else if (LorralioActivity.retryCount == 12 && mPopupImagePanel.getVisibility() == View.VISIBLE
							&& mCurrentPageNr > 1) {
						previousPage();
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				try {
					if (LorralioActivity.retryCount == 12) {
						if (mPopupImagePanel.getVisibility() == View.VISIBLE) {
							togglePopupPanel();
						} else if (isOnline) {
							if (isStatusBarShown) {
								isOnline = false;
								mControlHandler.removeMessages(0);
							}
						} else if (mRightMenu.getVisibility() == View.VISIBLE) {
							onHideWidjet(null);
							mControlHandler.removeMessages(0);
							mControlHandler.sendEmptyMessageDelayed(0, 5000);
						} else if (mFreezePlay) {
							mFreezePlay = false;
						} else {
							toggleControls();
						}
					} else if (isOnline) {
						if (isStatusBarShown || mSpinnerSpeed.isShown()) {
							isOnline = false;
							mControlHandler.removeMessages(0);
						}
					} else if (mRightMenu.getVisibility() == View.VISIBLE) {
						onHideWidjet(null);
						mControlHandler.removeMessages(0);
						mControlHandler.sendEmptyMessageDelayed(0, 5000);
					} else if (mFreezePlay) {
						mFreezePlay = false;
					} else {
						toggleControls();
					}
				}catch (Exception e2) {

				}
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				return super.onDoubleTap(e);
			}

			// Vertical drags adjust volume on the right half of the player area and brightness on
			// the left, only while the bottom controls are hidden; distanceY is the previous minus
			// the current point, so dragging up gives positive values and raises the level by 0.01
			// per event.
			@Override
			public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
			{
				if ( mBottom.getVisibility() == View.VISIBLE)
					return false;
				else
				{
					if (e2.getAction() == MotionEvent.ACTION_MOVE)
					{

						mVideoAreaWidth = mPlayerArea.getWidth();
						if (Math.abs(distanceX) < LorralioActivity.swipeMaxOffPath) {

							if (mMediaPlayer == null || LorralioActivity.windowParams == null)
							{
								return false;
							}
							if ((mVideoAreaWidth / 2) < e2.getX())
							{
								// action of right side window: volume
								if (distanceY > 3.0f)
								{
									// Example: a saved volume of 0.50 becomes 0.51 and the
									// indicator shows 51; setSavedVolume ignores values at or
									// beyond 0 and 1, so the level stays strictly between them.
									float currentVolume = getSavedVolume()+0.01f;
									int cVol = (int) (100.0f * currentVolume);
									showCenterIndicator(cVol , true);
									setSavedVolume(currentVolume);
								}
								else if (distanceY < -3.0f)
								{
									float currentVolume = getSavedVolume()-0.01f;
									int cVol = (int) (100.0f * currentVolume);
									showCenterIndicator(cVol , true);
									setSavedVolume(currentVolume);

								}
							}
							else
							{
								// action of left side window: brightness
								if (distanceY > 3.0f)
								{
									// Brightness is kept within about 0 to 1 by checking before
									// each 0.01 step.
									if(LorralioActivity.windowParams.screenBrightness <= 0.99f)
									{
										LorralioActivity.windowParams.screenBrightness += 0.01f;
										// originalBrightness is kept in step so
										// initSpeedAndBrightness puts the same brightness back on
										// the next setup.
										LorralioActivity.originalBrightness = LorralioActivity.windowParams.screenBrightness;
										getWindow().setAttributes(LorralioActivity.windowParams);
										showCenterIndicator((int) (LorralioActivity.windowParams.screenBrightness * 100.0f), false);
									}
								}
								else if (distanceY < -3.0f)
								{
									if (LorralioActivity.windowParams.screenBrightness >= 0.01f)
									{
										LorralioActivity.windowParams.screenBrightness -= 0.01f;
										LorralioActivity.originalBrightness = LorralioActivity.windowParams.screenBrightness;
										getWindow().setAttributes(LorralioActivity.windowParams);
										showCenterIndicator((int) (LorralioActivity.windowParams.screenBrightness * 100.0f), false);
									}
								}
							}
						}

						return true;
					}
					return false;
				}
			}
		});
	}

	/**
	 * Reads subjCode, objectNo, pageNo and msec from the extras, then the JSON item for mainFile,
	 * subFile and syncTotalPage. Any exception, including a missing key or an empty jsonItem when
	 * there are no extras, is printed and the remaining fields keep their defaults, leaving for
	 * example subUrl "" and syncTimes null.
	 */
	private void loadIntentData() {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String jsonItem = (extras == null) ? "" : extras.getString("jsonItem");
		Log.e(TAG, "jsonItem is "+jsonItem);
		if (extras != null) {
			mSubjCode      = extras.getString("subjCode");
			objectNo = extras.getInt("objectNo");
			pageNo =   extras.getInt("pageNo");
			moviePosition = extras.getInt("msec", -1);
		}


		int[] total_status = getCurrentPageNo(objectNo, pageNo);
		mTotalPageText.setText("" + total_status[0]);
		mPageNowView.setText(""+total_status[1]);


		try {
			JSONObject jo = new JSONObject(jsonItem);
			String strFileName = null;
			strFileName = jo.getString("mainFile");
			mainFileName = strFileName;
			if (debugMode) {
				mediaUrl = pendingUrl;
			} else {
				// A file name that already holds an http or https URL is used as it is;
				// "lec01.mp4" becomes cdnBaseUrl + "lec01.mp4". In debugMode pendingUrl replaces
				// both.
				mediaUrl = (strFileName.contains("http://") || strFileName.contains("https://")) ? strFileName : cdnBaseUrl+strFileName;
			}

			String strSubFile = jo.getString("subFile");
			if (!courseCode.contains("http://")) {
				if (isRefreshing) {
					subUrl = "http://" + LorralioApplication.cmsHost + courseCode  + strSubFile;
				} else {
					subUrl = "http://" + LorralioApplication.wwwHost + courseCode + strSubFile;
				}
			}else{
				subUrl = courseCode + strSubFile;
			}


			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
			objectView = (TextView)findViewById(R.id.txtIndicatorObject);
			// Info is loaded 1.5 seconds later, and only when LorralioApplication.initialized is
			// false.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!LorralioApplication.initialized)
						new PageInfoTask().execute(new Void[0]);
				}
			}.sendEmptyMessageDelayed(0, 1500);
			// sync image pages
			int pageCount = Integer.parseInt(jo.getString("syncTotalPage"));
			// Sync lists are built only for a positive page count, so a zero count leaves
			// syncTimes null and every sync path off.
			if (pageCount > 0) {
				syncItems = getObjectPages(objectNo, pageNo);
				syncTimes = buildSyncTimes();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void onShowWidjet(View view) {
		showLayout(view, mRightMenu, mTop, mArrow, mBottom);
	}

	public void onHideWidjet(View view) {
		hideLayout(view, mRightMenu, mTop, mArrow, mBottom);
	}

	/**
	 * The right menu is always closed first; mTop's visibility then decides whether the controls
	 * hide or show.
	 */
	public void toggleControls() {
		if (mRightMenu.getVisibility() == View.VISIBLE) {
			mRightMenu.setVisibility(View.GONE);
		}

		if (mTop.getVisibility() == View.VISIBLE) {
			hideControls();
		}
		else {
			showControls();
		}
	}

	/**
	 * Fade-out animations run only for panels that are visible, but every panel is set GONE at
	 * once; the overlay tint is removed by the fully transparent colour.
	 */
	public void hideControls() {
		if (mTop.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
					mTop.startAnimation(animation);
		}
		mTop.setVisibility(View.GONE);

		mArrow.setVisibility(View.GONE);

		mRightMenu.setVisibility(View.GONE);

		if (mBottom.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
					mBottom.startAnimation(animation);
		}
		mBottom.setVisibility(View.GONE);
		mFrameLayout.setBackgroundColor(Color.parseColor("#00000000"));

	}

	/**
	 * Unlike fadeInControls, it also schedules the auto-hide 5 s later, replacing any pending one.
	 */
	public void showControls() {

				Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		mTop.startAnimation(animation);
		mTop.setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.VISIBLE);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
				mBottom.startAnimation(animation2);
		mBottom.setVisibility(View.VISIBLE);
		mFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));

		mControlHandler.removeMessages(0);
		mControlHandler.sendEmptyMessageDelayed(0, 5000);

	}
	/**
	 * Used when the video completes, so the controls stay up without an auto-hide.
	 */
	public void fadeInControls() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
				mTop.startAnimation(animation);
		mTop.setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.VISIBLE);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
				mBottom.startAnimation(animation2);
		mBottom.setVisibility(View.VISIBLE);
		mFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));

	}

	/**
	 * With retryCount 12 an open popup panel is closed first and the play button re-enabled;
	 * unlike btnCloseClick it leaves mIsVisiblePopupPanel set, so reopening the panel skips
	 * loadPageImages.
	 */
	@Override
	public void onBackPressed() {
		if (retryCount == 12) {
			if (mPopupImagePanel.getVisibility() != View.VISIBLE) {
				super.onBackPressed();
			} else {
				mPopupImagePanel.setVisibility(View.GONE);
				playButton.setEnabled(true);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only the download-manager and guide buttons are handled; each pauses playback through its
	 * Sub method before the base class action.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id != R.id.btn_downloadMgr) {
			if (id == R.id.btn_guide) {
				onGuideSub(v);
			}
		} else {
			onDownloadSub(v);
		}
	}

	/**
	 * With retryCount 12 the play button is disabled while the panel is up and images load once
	 * per open, guarded by mIsVisiblePopupPanel; with 13 another screen is started with subUrl and
	 * subjCode instead.
	 */
	public void btnShowPopupClick(View v) {

		if (retryCount == 12) {
			playButton.setEnabled(false);
			mPopupImagePanel.setVisibility(View.VISIBLE);

			if (!mIsVisiblePopupPanel) {
				mIsVisiblePopupPanel = true;
				loadPageImages();
			}
		} else if (retryCount == 13) {
			Intent Intent = new Intent(this, EduPopView3.class);
			Intent.putExtra("url", subUrl);
			Intent.putExtra("subjCode", mSubjCode);
			startActivity(Intent);
		}
	}

	public void btnCloseClick(View v) {
		mPopupImagePanel.setVisibility(View.GONE);
		playButton.setEnabled(true);
		mIsVisiblePopupPanel = false;
	}



	public void onLeftClick(View v) {

		// An empty goyongControlTime falls back to "1", giving a limit of 60000 ms.
		if(LorralioActivity.goyongControlTime.length() == 0) LorralioActivity.goyongControlTime = "1";
		Ncg2MediaPlayerActivity.goyongRemainingMillis = Integer.parseInt(LorralioActivity.goyongControlTime)* 60 * 1000;
		leaving = true;
		if (retryCount == 12) {
			if(mPopupImagePanel.getVisibility() == View.VISIBLE){
				previousPage();
			}
			else{
				// Leaving waits on canGotoPage; when it allows, the position is saved before
				// releasePlayer because saveResumePosition reads it from the live player.
				if (canGotoPage() == false) return;
				if (LorralioApplication.initialized)
					saveProgress(false);
				saveResumePosition();
				LorralioActivity.enabled = true;
				isFinishing = true;
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				stopTimer();
				releasePlayer();
				finish();
			}
		}else{
			if (canGotoPage() == false) return;
			if (LorralioApplication.initialized)
				saveProgress(false);
			saveResumePosition();
			LorralioActivity.enabled = true;
			isFinishing = true;
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			stopTimer();
			releasePlayer();
			finish();
		}
	}

	/**
	 * Matches onLeftClick, but while isLandscape is set, the page is unfinished and the video has
	 * not completed, it only shows an alert and stays on the screen.
	 */
	public void onRightClick(View v) {
		if(LorralioActivity.goyongControlTime.length() == 0) LorralioActivity.goyongControlTime = "1";
		Ncg2MediaPlayerActivity.goyongRemainingMillis = Integer.parseInt(LorralioActivity.goyongControlTime)* 60 * 1000;

		leaving = true;
		if (retryCount == 12) {
			if(mPopupImagePanel.getVisibility() == View.VISIBLE){
				nextPage();
			}
			else{
				if (canGotoPage() == false) return;

				if((LorralioActivity.isLandscape) && (LorralioActivity.isFinishedPage == false) && (mIsVideoCompleted == false)) {

					new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
							.setMessage("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				}
				else{
					if (LorralioApplication.initialized)
						saveProgress(false);
					saveResumePosition();
					LorralioActivity.enabled = true;
					isFullscreen = true;
					stopTimer();
					releasePlayer();
					finish();
				}
			}
		}else{
			if (canGotoPage() == false) return;

			if((LorralioActivity.isLandscape) && (LorralioActivity.isFinishedPage == false) && (mIsVideoCompleted == false)) {

				new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
						.setMessage("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
			else{
				if (LorralioApplication.initialized)
					saveProgress(false);
				saveResumePosition();
				LorralioActivity.enabled = true;
				isFullscreen = true;
				stopTimer();
				releasePlayer();
				finish();
			}
		}
	}


	/**
	 * Confirming saves progress when initialized and the resume position, and clears baseHost and
	 * pendingCount, so the next onCreate with a non-empty subject code shows its toast again.
	 */
	public void onHomeInka(View v) {
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
				.setMessage("학습을 종료하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (LorralioApplication.initialized)
							saveProgress(false);
						LorralioApplication.baseHost = "";
						LorralioApplication.pendingCount = 0;
						saveResumePosition();

						isPaused = true;
						stopTimer();

						if (mTimerTask != null) {
							mTimerTask.cancel();
						}
						releasePlayer();
						finish();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * After completion the surface and player were removed, so the whole pipeline is rebuilt
	 * through recreatePlayer and onPrepared starts from resumePosition 0; otherwise the button
	 * just toggles pause and resume.
	 */
	public void onPlayClick(View v) {
		if (mIsVideoCompleted) {
			// restart playback from the beginning after completion
			mIsVideoCompleted = false;
			loadingDialog = ProgressDialog.show(this, null, loadingMessage);
			loadingDialog.setCancelable(true);
			mIsInited = false;
			mPreparing = true;
			dialogHandler.sendEmptyMessageDelayed(0, 200);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mSurfaceView.refreshDrawableState();
			mIsVideoPrepared = false;
			mSurfaceHolder.removeCallback(mSurfaceHolderCallBack);
			recreatePlayer();
			playPauseDrawable.resetTransition();
			playButton.setBackground(playPauseDrawable);
			mControlHandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					resumePlayback();
				}
				showNetworkErrorDialog();
				mIsInited = true;
			}
		}
		nextButton.setVisibility(View.GONE);
	}


	/**
	 * saveResumePosition clears saveOnDestroy, so a position already saved by an exit path is not
	 * saved twice.
	 */
	@Override
	protected void onDestroy() {

		if (saveOnDestroy)
			saveResumePosition();
		leaving = true;
		stopTimer();
		// The player is released here only when LorralioApplication.initialized is false; otherwise
		// release is left to the exit paths.
		if (!LorralioApplication.initialized) {
			releasePlayer();
		}
		isChanged = false;

		if (keepAliveHandler != null)
			keepAliveHandler.removeCallbacks(null);

		if (dialogHandler != null)
			dialogHandler.removeCallbacks(null);

		super.onDestroy();
	}



	/**
	 * On the first resume resumePosition is 0, so only the surface callback will start
	 * preparation; after a pause it is positive and playback restarts with its timer.
	 */
	@Override
	protected void onResume() {
		// A player is built only when none exists, for example after releasePlayer on an earlier
		// exit; onPause only pauses the current one.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

			// create new surface view and add to layout
			mPlayerArea = (FrameLayout) findViewById(R.id.frm_player_area);
			RelativeLayout layout = new RelativeLayout(this);
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(param);
			mPlayerArea.removeAllViews();
			mPlayerArea.addView(layout, 0);
			mSurfaceView = new SurfaceView(this);
			layout.addView(mSurfaceView);

			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(mSurfaceHolderCallBack);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setKeepScreenOn(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}	

		isChanged = false;
		awaitingEndResponse = false;


		if (resumePosition == 0) {
			if (mIsVideoCompleted) {
				mSurfaceHolder.removeCallback(mSurfaceHolderCallBack);
			}
		} else if (resumePosition > 0) {
			resumePlayback();
			startTimer();
		} else if (resumePosition < 0) {
			if (mIsVideoCompleted) {
				mSurfaceHolder.removeCallback(mSurfaceHolderCallBack);
			}
		}
		super.onResume();
	}



	/**
	 * seekRequested makes the page seekbar's onProgressChanged seek the video to the new page's
	 * start time; pages here are 0-based, so progress 3 becomes 2, shown with the backward slide.
	 */
	public void previousPage() {
		seekRequested = true; 
		int newProgress = mPopupPagerSeekbar.getProgress();
		if (newProgress > 0) {
			newProgress--;

			if (newProgress != mLastSelectedPopupImagePosition) {
				selectedPage = newProgress;
				mImageFlipper.slideToImage(true, newProgress);
				mPopupPagerSeekbar.setProgress(newProgress);
				mCurrentPageNr = newProgress;
				mLastSelectedPopupImagePosition = mCurrentPageNr;
			}
		}
	}

	/**
	 * Stops at mNbPages - 1; with 10 pages progress 9 stays put and nothing is requested beyond
	 * setting seekRequested.
	 */
	public void nextPage() {
		seekRequested = true; 
		int newProgress = mPopupPagerSeekbar.getProgress();
		if (newProgress < mNbPages - 1) {
			newProgress++;
			if (newProgress != mLastSelectedPopupImagePosition) {
				selectedPage = newProgress;
				mImageFlipper.slideToImage(false, newProgress);
				mPopupPagerSeekbar.setProgress(newProgress);
				mCurrentPageNr = newProgress;
				mLastSelectedPopupImagePosition = mCurrentPageNr;
			}
		}
	}

	public void togglePopupPanel() {
		if (mPopupArrowPanel.getVisibility() == View.VISIBLE) {
			mPopupArrowPanel.setVisibility(View.GONE);
			mPopupBottomPanel.setVisibility(View.GONE);
		}
		else {
			mPopupArrowPanel.setVisibility(View.VISIBLE);
			mPopupBottomPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One "start" string per JSON entry; entries without it are skipped, so positions in this list
	 * can shift from those in syncItems.
	 */
	private ArrayList<String> buildSyncTimes() {
		ArrayList<String> syncTimes = new ArrayList<String>();
		int sz = syncItems.size();
		for (int i = 0; i < sz; ++i) {
			JSONObject jo = syncItems.get(i);
			try {
				String syncTime = jo.getString("start").toString();
				syncTimes.add(syncTime);
			}
			catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
		}

		return syncTimes;
	}

	/**
	 * Sync times are whole seconds as strings, so "12" gives 12000 ms; an index past the list
	 * throws.
	 */
	private int getSyncTimeMillis(ArrayList<String> times, int index) {
		return Integer.parseInt(times.get(index)) * 1000;
	}

	/**
	 * Before completion the player is paused, moved and restarted in place; after completion
	 * playback restarts through recreatePlayer and onPrepared, which seek by resumePosition rather
	 * than position.
	 */
	private void seekToSyncPosition(int position) {
		if (!mIsVideoCompleted) {
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(position);
			mMediaPlayer.start();
			mIsInited = true;
			mIsPlay = true;
		} else {
			mIsVideoCompleted = false;
			loadingDialog = ProgressDialog.show(this, null, loadingMessage);
			loadingDialog.setCancelable(true);
			mIsInited = false;
			mPreparing = true;
			dialogHandler.sendEmptyMessageDelayed(0, 200);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mSurfaceView.refreshDrawableState();
			mIsVideoPrepared = false;
			mSurfaceHolder.removeCallback(mSurfaceHolderCallBack);
			recreatePlayer();
		}
		playPauseDrawable.resetTransition();
		playButton.setBackground(playPauseDrawable);
		nextButton.setVisibility(View.GONE);
		mControlHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Picks the last page whose start is not after the position. With times "0","30","75" and
	 * position 40000 ms the loop breaks at 75, giving page index 1 and mCurrentPageNr 2; at 100000
	 * ms it never breaks and stays on index 2. Lists with fewer than two times are skipped.
	 */
	private void syncImageToPosition() {
		if (syncTimes != null && syncTimes.size() > 1) {
			if (mMediaPlayer != null) {
				if (!mIsVideoCompleted) {
					int currentPosition = mMediaPlayer.getCurrentPosition();
					int pageIndex = syncTimes.size() - 1;
					for (int i = 0; i < syncTimes.size(); i++) {
						int syncTime = Integer.parseInt(syncTimes.get(i));
						// a zero start time after the first page never matches
						if (syncTime == 0 && i != 0) {
							syncTime = 100000;
						}
						if (syncTime * 1000 > currentPosition) {
							pageIndex = i - 1;
							break;
						}
					}
					if (pageIndex < 0) {
						// A position before the first sync time gives -1 from the loop, so it is
						// clamped to page zero; if no sync time exceeds the position, pageIndex
						// stays at the last page because the loop never breaks.
						pageIndex = 0;
					}
					mCurrentPageNr = pageIndex + 1;
					if (mPopupImagePanel.getVisibility() == View.VISIBLE) {
						mPopupPagerSeekbar.setProgress(pageIndex);
					}
					return;
				}
				Log.i(getLocalClassName(), "doSyncImage mCompletion " + mIsVideoCompleted);
				Log.i(getLocalClassName(), "Not doSyncImage ");
			}
		}
	}




	/**
	 * The row is keyed "subjCode:mainFileName" and is written only when missing or when the new
	 * position is further than the stored one, so it moves forward only: stored 120000 with
	 * current 90000 is left alone, current 150000 replaces it. Preview mode saves nothing.
	 */
	public void saveResumePosition() {
		int replay_end = 0;
		saveOnDestroy = false;
		try {
			replayDatabase.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!Main.isPreview2){
			if (mMediaPlayer != null) {
				resumePosition = mMediaPlayer.getCurrentPosition();
				resumeDuration = mMediaPlayer.getDuration();
			}

			// A position at or past the duration marks the row complete (replay_end 1).
			if (resumePosition >= resumeDuration) {
				replay_end = 1;
			}

			if(replayDatabase.countReplay(mSubjCode+":"+mainFileName) == 0){
				replayDatabase.insertReplay(mSubjCode+":"+mainFileName, "" + resumeDuration, ""+ resumePosition,""+ replay_end);
			}else{
				Cursor c = replayDatabase.fetchReplay(mSubjCode+":"+mainFileName);

				long rowId = c.getLong(c.getColumnIndexOrThrow("id"));
				String db_time = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
				String db_num  = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
				String db_end  = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));

				int nb_num = Integer.parseInt(db_num);
				if(resumePosition > nb_num){
					replayDatabase.updateReplay(rowId, mSubjCode+":"+mainFileName, ""+resumeDuration, ""+resumePosition, ""+replay_end);
				}
			}

			Cursor c = replayDatabase.fetchReplay(mSubjCode+":"+mainFileName);

			long rowId = c.getLong(c.getColumnIndexOrThrow("id"));
			String db_time = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
			String db_num  = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
			String db_end  = c.getString(c.getColumnIndexOrThrow("movie_replay_complete"));
			int nb_num = Integer.parseInt(db_num);
			if(resumePosition > nb_num){
				replayDatabase.updateReplay(rowId, mSubjCode+":"+mainFileName, ""+resumeDuration, ""+resumePosition, ""+replay_end);
			}
		}
		// The database is closed here, so later callers reopen it first as this method does.
		replayDatabase.close();
	}



	protected void loadPageImages() {
		new PageLoadTask().execute(new Void[0]);
	}

	/**
	 * Runs on PageLoadTask's background thread. The cache folder is message_lesson_ plus subUrl's
	 * file name up to its first dot, so ".../ch01.zip" gives "<message>_<lesson>_ch01"; an
	 * existing folder is listed for jpg files, otherwise the file is downloaded into the category
	 * folder and copyAndListImages copies it into the cache folder.
	 */
	public void prepareImagePaths()  {
		String strUrl = subUrl;
		String str[] = strUrl.split("/");
		String fileName = str != null ? str[str.length-1] : "";
		String fileNames[] = fileName.split("\\.");
		strCacheFileName = fileNames != null ? message+"_"+lesson+"_"+fileNames[0] : "" ;
		String cacheDir =  storageDirectory+ "/" + defaultCategory;
		File dir = new File(storageDirectory+ "/" + defaultCategory + "/" +strCacheFileName);

		if(dir.exists()){
			mPageImages = FileUtils.listFilesByExtension(dir, "jpg");
		}else{
			String str2[] = subUrl.split("/");
			String fileName2 = str2[str2.length-1];
			String fileNames2 = message+"_"+lesson+"_"+fileName2;
			String tempDownloadPath = ((LorralioApplication)getApplication()).downloadDir + "/" + fileNames2;

			String newFileName = FileUtils.downloadFile(strUrl, cacheDir);
			String m_Path = storageDirectory+ "/" + defaultCategory + "/" +newFileName;
			String 	tPath = storageDirectory+ "/" + defaultCategory + "/" + strCacheFileName;
			String savePath = tPath;
			boolean isStreaming = !movieType.equals("download");  //다운로드타입이면 false를 스트리밍타입이면 true를 리턴
			mPageImages = FileUtils.copyAndListImages(m_Path, savePath, isStreaming);
		}
	}

	/**
	 * Shows the loaded page images when they are jpg files.
	 */ 
	private void showPageImages() {
		// Runs on the UI thread from PageLoadTask.finishLoad; only the first image's extension is
		// checked, and anything other than jpg ends the screen. The loading dialog is dismissed in
		// every case.
		Log.i(TAG,"doViewImage In");
		if (mPageImages != null && mPageImages.size() > 0) {
			String firstImagePath = mPageImages.get(0) != null ? mPageImages.get(0) : ".";
			String ext = FileUtils.getFileExtension(firstImagePath.toLowerCase());

			if ("jpg".equals(ext)) {
				showPopupImages(mPageImages);
			} else {
				Toast.makeText(APP, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				finish();   
			}
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		awaitingEndResponse = false;
	}

	/**
	 * Fills the popup image flipper with the given images.
	 */
	private void showPopupImages(List<String> images) {
		// The list holds names relative to the cache folder, which are prefixed here. With 12
		// images and current page 3, the page seekbar gets max 11 and progress 2, and the labels
		// read 12 and 3.
		if (images == null || images.size() < 1) {
			Toast.makeText(APP, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// if current page is equal to last page of popup images
			// then do not reload them
			if (mLastSelectedPopupImagePosition != (mCurrentPageNr - 1)) {

				// Show popup panel
				mPopupImagePanel.setVisibility(View.VISIBLE);
				ImageView[] flipperImages = new ImageView[] {
						(ImageView) findViewById(R.id.iv_flipper_01), (ImageView) findViewById(R.id.iv_flipper_02),
						(ImageView) findViewById(R.id.iv_flipper_03) };

				ArrayList<String> imagePaths = new ArrayList<String>();
				String prePath = storageDirectory+ "/" + defaultCategory + "/" + strCacheFileName;
				String imagePrePath = prePath + "/";
				int sz = images.size();
				for (int i = 0; i < sz; ++i) {
					String imagePath = imagePrePath + images.get(i);
					imagePaths.add(imagePath);
				}

				mImageFlipper.setImages(imagePaths,flipperImages);

				mNbPages = imagePaths.size();
				mPopupPagerSeekbar.setMax(mNbPages - 1);
				mPopupPagerSeekbar.setProgress(mCurrentPageNr - 1);
				mImageFlipper.setCurrentImageView(mCurrentPageNr - 1);
				mPopupTotalTime.setText("" + mNbPages);
				mPopupCurrentTime.setText("" + mCurrentPageNr);

				mLastSelectedPopupImagePosition = mCurrentPageNr - 1;
			}
		}
	}




	Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Counts the limit down once per second from goyongControlTime minutes; at zero or
			// below it stops rescheduling and shows the message from LorralioActivity.appId, whose
			// confirm button runs the next-page action.
			goyongRemainingMillis -= 1000;
			Log.e("LorralioActivity", "mGoyongTimerHandler is " + goyongRemainingMillis);
			if(goyongRemainingMillis > 0) {
				// Once any exit path sets leaving, the countdown stops without showing the alert.
				if (leaving != true)
					mTimerHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				// With goyongControlTime "1" the count starts at 60000 and reaches 0 on the
				// sixtieth tick, about a minute after onCreate.
				LorralioActivity.isDebug =true;
				new AlertDialog.Builder(Ncg2MediaPlayerActivity.this).setTitle("알림").setMessage(Html.fromHtml(LorralioActivity.appId)).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						onRightClick(null);

					}
				}).show();
			}
		}
	};



	/**
	 * A completed video keeps the zeroed resume fields; otherwise the current position is kept for
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mMediaPlayer != null && !mIsVideoCompleted) {
			resumePosition = mMediaPlayer.getCurrentPosition();
			resumeDuration = mMediaPlayer.getDuration();
		}
		// The screen that handed a movie over reads where it got to (seconds) when it comes back.
		if (moviePosition >= 0) {
			// Milliseconds become whole seconds, so 95400 ms is reported as 95.
			curPosition = (mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : resumePosition) / 1000;
		}
		stopTimer();

		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
			{
				// pause keeps the player prepared so onResume can start it again.
				mMediaPlayer.pause();
				Log.i(TAG, "onPause Call " + resumePosition + " reset Call is Playing");
			}
			else
			{
				Log.i(TAG, "onPause Call " + resumePosition + " reset Call is not Playing ");
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Events the gesture detector reports handled, such as a qualifying fling or a handled scroll,
	 * are not passed to child views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Only resets idleTicks to zero; every seek path and play toggle calls it.
	 */
	public  void  showNetworkErrorDialog(){

		idleTicks = 0;


	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Progress also changes on each timer tick, so with retryCount 12 the image page
			// follows playback once mIsInited is set.
			showNetworkErrorDialog();
			if ((LorralioActivity.retryCount == 12) && (mMediaPlayer!= null) && (mIsInited)) {
				syncImageToPosition();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While the lock applies (isLandscape, not completed, page unfinished) the timer keeps
			// running, so the thumb keeps following playback during the drag.
			if ((!LorralioActivity.isLandscape) || (mIsVideoCompleted)
					|| (LorralioActivity.isFinishedPage) ){
				stopTimer();
			}

			mMovingSeekbar = true;

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mMovingSeekbar = true;

			int nSeekPos = 0;
			nSeekPos = seekBar.getProgress();
			Log.i(TAG, "mszSeekbarHold is " +LorralioActivity.isLandscape);

			// Under the lock only backward seeks of a playing video are allowed: at 120000 ms a
			// drop at 90000 seeks, a drop at 150000 does nothing. Without the lock any drop seeks,
			// and onSeekComplete restarts the stopped timer.
			if((LorralioActivity.isLandscape) && (mIsVideoCompleted == false) && (LorralioActivity.isFinishedPage == false)){

				if(mMediaPlayer.isPlaying()) {
					if (mIsVideoCompleted == false) {
						resumePosition = mMediaPlayer.getCurrentPosition();
						Log.i(TAG, "mCurrentPosition is " + resumePosition);
						Log.i(TAG, "nSeekPos is " + nSeekPos);
						// only seeking backwards is allowed here
						if (resumePosition >= nSeekPos) {
							stopTimer();
							mMediaPlayer.seekTo(nSeekPos);
							showNetworkErrorDialog();

						} else {
							Log.i(TAG, "mszSeekbarHold is " + LorralioActivity.isLandscape);
						}
					}
				}
			}else{
				if(mMediaPlayer.isPlaying()) {

					stopTimer();
					mMediaPlayer.seekTo(nSeekPos);
					showNetworkErrorDialog();

				}else {
					stopTimer();
					mMediaPlayer.seekTo(nSeekPos);
					showNetworkErrorDialog();
				}
			}
		}

	};

	private int maxIdleTicks = 10;
	private int idleTicks = 0;
	/**
	 * Every 200 ms it moves the seekbar and both time labels to the playing position and
	 * reschedules itself; it stops at the first message that finds no player or mIsInited false.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mMediaPlayer != null && mIsInited)
			{

				if(mMediaPlayer.isPlaying())
				{

					int newProgress = mMediaPlayer.getCurrentPosition();
					mSeekBar.setProgress(newProgress);
					mLastPosition = newProgress;
					int seconds = newProgress / 1000;
					String newTimeString = formatTime(seconds);
					mNowTime.setText(newTimeString);
					mTextViewRunningTime.setText(newTimeString);
				}
				progressHandler.sendEmptyMessageDelayed(0, 200);
			}

		}
	};
	/**
	 * Once it receives a message it posts another every 200 ms and does no other work.
	 */
	Handler keepAliveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			keepAliveHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	public int syncIndex = 0;


	/**
	 * Checked once, 200 ms after preparation starts; the dialog closes only if preparation has
	 * already set mIsInited, otherwise onPrepared dismisses it.
	 */
	Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (loadingDialog == null || !mPreparing) {
				return;
			}

			if ((loadingDialog != null) && (mPreparing && mIsInited)) {
				loadingDialog.dismiss();
				mPreparing = false;
			}
		}
	};

	public boolean seekRequested = false;
	boolean mSyncEnabled = true;
	/**
	 * Each page seek adds one and posts a 2222 message that subtracts one 6 s later; while above
	 * zero, the page seekbar stays pinned to selectedPage, so timer-driven syncImageToPosition
	 * updates during the seek do not flip the page back.
	 */
	int pendingSeekCount = 0;
	boolean mThumbTracking = false;

	private SeekBar.OnSeekBarChangeListener thumbSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Cancels the auto-hide so the controls stay while dragging, and scales the thumb by
			// 1.5, so a 40x40 icon becomes 60x60.
			mControlHandler.removeMessages(0);
			mThumbTracking = true;
			mMovingSeekbar = true;
			progressInfoHandler.sendEmptyMessage(MSG_MOVE_PROGRESS_INFO);

			// enlarge the thumb while dragging
			Resources res = getResources();
			Bitmap thumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, (int) (thumb.getWidth() * 1.5),
					(int) (thumb.getHeight() * 1.5), true);
			Drawable thumbDrawable = new BitmapDrawable(res, scaledThumb);
			thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
			seekBar.setThumb(thumbDrawable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The flipper jumps to the dropped page and the label reads page / total, so progress
			// 4 of 12 shows "5 / 12"; the label is hidden 2 s later. A sync list arms a pending
			// seek for six seconds.
			selectedPage = seekBar.getProgress();
			seekRequested = true;
			mThumbTracking = false;
			mMovingSeekbar = false;
			mImageFlipper.setCurrentImageView(selectedPage);
			if (syncTimes != null && syncTimes.size() > 0) {
				pendingSeekCount++;
				seekCountHandler.sendEmptyMessageDelayed(2222, 6000);
			}
			((TextView) findViewById(R.id.tv_seekbar_progress_info))
					.setText(selectedPage + 1 + " / " + mNbPages);
			progressInfoHandler.sendEmptyMessage(MSG_MOVE_PROGRESS_INFO);
			progressInfoHandler.removeMessages(MSG_HIDE_PROGRESS_INFO);
			progressInfoHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_INFO, 2000);

			// restore the normal thumb size
			Resources res = getResources();
			Bitmap thumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, thumb.getWidth(), thumb.getHeight(), true);
			Drawable thumbDrawable = new BitmapDrawable(res, scaledThumb);
			thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
			seekBar.setThumb(thumbDrawable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// A requested seek moves the video to the page's start time; mIsInited is cleared
			// first and set again by seekToSyncPosition on the in-place path, or by onPrepared
			// after a rebuild.
			if (seekRequested && syncTimes != null && syncTimes.size() > 0) {
				seekRequested = false;
				pendingSeekCount++;
				int position = getSyncTimeMillis(syncTimes, selectedPage);
				mIsInited = false;
				seekToSyncPosition(position);
				mCurrentPageNr = selectedPage + 1;
				mPopupCurrentTime.setText("" + mCurrentPageNr);
				((TextView) findViewById(R.id.tv_seekbar_progress_info))
						.setText(mCurrentPageNr + " / " + mNbPages);
				progressInfoHandler.sendEmptyMessage(MSG_MOVE_PROGRESS_INFO);
				seekCountHandler.sendEmptyMessageDelayed(2222, 6000);
			}
			// With no seek pending, the page follows the bar; code-driven changes also move the
			// flipper, while user drags leave it to onStopTrackingTouch.
			if (pendingSeekCount <= 0) {
				pendingSeekCount = 0;
				mCurrentPageNr = progress + 1;
				if (!fromUser) {
					mImageFlipper.setCurrentImageView(seekBar.getProgress());
				}
				mPopupCurrentTime.setText("" + mCurrentPageNr);
				((TextView) findViewById(R.id.tv_seekbar_progress_info))
						.setText(mCurrentPageNr + " / " + mNbPages);
				progressInfoHandler.sendEmptyMessage(MSG_MOVE_PROGRESS_INFO);
			} else if (!mThumbTracking) {
				// a page seek is still pending: keep the selected page
				seekBar.setProgress(selectedPage);
				mCurrentPageNr = selectedPage + 1;
				mPopupCurrentTime.setText("" + mCurrentPageNr);
				((TextView) findViewById(R.id.tv_seekbar_progress_info))
						.setText(mCurrentPageNr + " / " + mNbPages);
				progressInfoHandler.sendEmptyMessage(MSG_MOVE_PROGRESS_INFO);
			}
		}
	};

	final Handler seekCountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2222) {
				pendingSeekCount--;
			}
		}
	};

	final Handler progressInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MOVE_PROGRESS_INFO: {
					// place the page info label above the seekbar thumb
					int trackWidth = mPopupPagerSeekbar.getWidth() - 70;
					int max = mPopupPagerSeekbar.getMax();
					int progress = mPopupPagerSeekbar.getProgress();
					int[] location = new int[2];
					mPopupPagerSeekbar.getLocationInWindow(location);
					if (location[0] <= 0) {
						progressInfoHandler.sendEmptyMessageDelayed(MSG_MOVE_PROGRESS_INFO, 100);
						return;
					}
					int offset = max > 0 ? progress * trackWidth / max : 0;
					TextView infoView = (TextView) findViewById(R.id.tv_seekbar_progress_info);
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) infoView.getLayoutParams();
					lp.x = offset + location[0] + 38 - 47;
					lp.y = location[1] - 46;
					infoView.setLayoutParams(lp);
					break;
				}
				case MSG_HIDE_PROGRESS_INFO:
					findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Repeats onCreate's setup steps, then replaces the player and adds a new RelativeLayout and
	 * SurfaceView to the player area, which onCompletion emptied; surfaceCreated then starts
	 * preparation. Missing path or userID extras throw a RuntimeException.
	 */
	private void recreatePlayer() {
		initViews();
		initGestureDetector();
		loadIntentData();
		initHelpers();

		Intent intent = getIntent();
		mCurrentPath = intent.getStringExtra("path");
		mLastUri = Uri.parse(mCurrentPath);
		String mCurrentPath = this.mCurrentPath;

		// Validate path.
		if (mCurrentPath == null || mCurrentPath.length() == 0) {
			throw new RuntimeException("'path' param must be provided.");
		}

		String mUserID = intent.getStringExtra("userID");

		// Validate userID.
		if (mUserID == null || mUserID.length() == 0) {
			throw new RuntimeException("'userID' param must be provided.");
		}

		Log.i(TAG, "[onCreate] userID : " + mUserID);
		Log.i(TAG, "[onCreate] path : " + this.mCurrentPath);

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPlayerArea.addView(layout, 0);
		mSurfaceView = new SurfaceView(this);
		layout.addView(mSurfaceView);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallBack);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public void onGuideSub(View v) {
		onHideWidjet(v);
		pausePlayback();
		onGuide(v);
	}

	public void onDownloadSub(View v) {
		onHideWidjet(v);
		pausePlayback();
		onDownload(v);
	}

	/**
	 * Expects a player to exist; the icon transition shows the play state, and mFreezePlay makes
	 * the next single tap clear it instead of toggling controls.
	 */
	public void pausePlayback() {
		mMediaPlayer.pause();
		mIsPlay = false;
		mFreezePlay = true;
		playPauseDrawable.startTransition(200);
	}

	/**
	 * Without a player, the surface callback is re-added so a new surface can start preparation.
	 * After completion the icon is reset and mCompletionLock cleared; otherwise the pause
	 * transition is reversed. The auto-hide is rescheduled 5 s out.
	 */
	public void resumePlayback() {
		if (mMediaPlayer != null) {
			if (mIsVideoPrepared || !mIsVideoCompleted) {
				mMediaPlayer.start();
			}
		} else {
			mSurfaceHolder.addCallback(mSurfaceHolderCallBack);
		}
		mIsPlay = true;
		if (mCompletionLock) {
			playPauseDrawable.resetTransition();
			playButton.setBackground(playPauseDrawable);
			mCompletionLock = false;
		} else {
			playPauseDrawable.reverseTransition(200);
		}
		mControlHandler.removeMessages(0);
		mControlHandler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onList(View v) {
		pausePlayback();
		super.onList(v);
	}

	@Override
	public void onQuestion(View v) {
		pausePlayback();
		super.onQuestion(v);
	}

	/**
	 * Stores the window's attributes in the static LorralioActivity.windowParams, which onScroll
	 * changes and applies, and sets their brightness to originalBrightness. The speed menu is
	 * hidden below API 23; otherwise its entries follow mSpeedOptionList's order, DOUBLE, HIGH,
	 * MID and LOW.
	 */
	public void initSpeedAndBrightness() {
		LorralioActivity.windowParams = getWindow().getAttributes();
		LorralioActivity.windowParams.screenBrightness = LorralioActivity.originalBrightness;
		mVolumeIcon = (ImageView) findViewById(R.id.iv_volume_center);
		mBrightnessIcon = (ImageView) findViewById(R.id.iv_bright_center);
		mCenterText = (TextView) findViewById(R.id.tv_center);
		mCenterIndicator = (LinearLayout) findViewById(R.id.video_center_item);
		mCenterIndicatorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideCenterIndicator();
			}
		};
		mSpinnerResolution = (Spinner) findViewById(R.id.btn_res);
		mSpinnerResolution.setVisibility(View.GONE);
		mSpinnerSpeed = (Spinner) findViewById(R.id.btn_speed);
		// playback speed needs API 23
		if (Build.VERSION.SDK_INT < 23) {
			mSpinnerSpeed.setVisibility(View.GONE);
		} else {
			mSpeedOptionList.add(SpeedOption.DOUBLESPEED);
			mSpeedOptionList.add(SpeedOption.HIGHSPEED);
			mSpeedOptionList.add(SpeedOption.MIDSPEED);
			mSpeedOptionList.add(SpeedOption.LOWSPEED);
			ArrayList<String> speedLabels = new ArrayList<String>();
			speedLabels.add(SpeedOption.DOUBLESPEED.getLabel());
			speedLabels.add(SpeedOption.HIGHSPEED.getLabel());
			speedLabels.add(SpeedOption.MIDSPEED.getLabel());
			speedLabels.add(SpeedOption.LOWSPEED.getLabel());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.speed_menu, speedLabels);
			adapter.setDropDownViewResource(R.layout.sprin_drop);
			mSpinnerSpeed.setAdapter(adapter);
			// Positions index mSpeedOptionList, whose order matches the label list built above, so
			// position 0 is DOUBLESPEED; a choice clears isOnline and restarts the 5 s auto-hide.
			mSpinnerSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (mSpeedOptionList.get(position)) {
						case LOWSPEED:
							setPlaybackSpeed(SpeedOption.LOWSPEED.getSpeed());
							break;
						case MIDSPEED:
							setPlaybackSpeed(SpeedOption.MIDSPEED.getSpeed());
							break;
						case HIGHSPEED:
							setPlaybackSpeed(SpeedOption.HIGHSPEED.getSpeed());
							break;
						case DOUBLESPEED:
							setPlaybackSpeed(SpeedOption.DOUBLESPEED.getSpeed());
							break;
						default:
							break;
					}
					isOnline = false;
					mControlHandler.removeMessages(0);
					mControlHandler.sendEmptyMessageDelayed(0, 5000);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					onHideWidjet(null);
					isOnline = false;
					mControlHandler.removeMessages(0);
					mControlHandler.sendEmptyMessageDelayed(0, 2000);
				}
			});
			mSpinnerSpeed.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On release the menu opens and isOnline is set with the auto-hide cancelled,
					// so the controls stay while the list is up.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						isOnline = true;
						mControlHandler.removeMessages(0);
						return v.onTouchEvent(event);
					}
					return false;
				}
			});
			// Index 3 is LOWSPEED, the fourth entry added.
			mSpinnerSpeed.setSelection(3);
		}
	}

	/**
	 * The indicator is made fully opaque at once, shows the volume or brightness icon and the
	 * value, and fades out after 700 ms through mCenterIndicatorHandler and hideCenterIndicator's
	 * 500 ms fade.
	 */
	private void showCenterIndicator(int value, boolean isVolume) {
		if (mCenterIndicator != null) {
			mCenterIndicator.animate().alpha(1.0f).setDuration(0);
			mCenterIndicator.setVisibility(View.VISIBLE);
		}
		if (isVolume) {
			if (mVolumeIcon != null) {
				mVolumeIcon.setVisibility(View.VISIBLE);
			}
			if (mBrightnessIcon != null) {
				mBrightnessIcon.setVisibility(View.GONE);
			}
		} else {
			if (mVolumeIcon != null) {
				mVolumeIcon.setVisibility(View.GONE);
			}
			if (mBrightnessIcon != null) {
				mBrightnessIcon.setVisibility(View.VISIBLE);
			}
		}
		if (mCenterText != null) {
			mCenterText.setText(Integer.toString(value));
		}
		mCenterIndicatorHandler.removeMessages(0);
		mCenterIndicatorHandler.sendEmptyMessageDelayed(0, 700);
	}

	private void hideCenterIndicator() {
		if (mCenterIndicator != null) {
			mCenterIndicator.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
		}
	}

	/**
	 * setPlaybackParams and getPlaybackParams exist from API 23, so older devices keep normal
	 * speed.
	 */
	public void setPlaybackSpeed(float speed) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
			}
		}
	}

	public float getSavedVolume() {
		return ProperyUtil.getPlayerVolume(this);
	}

	/**
	 * Only values strictly between 0 and 1 are stored and applied to both channels, so 0.99 + 0.01
	 * = 1.00 is rejected.
	 */
	public void setSavedVolume(float volume) {
		if (1.0f > volume && 0.0f < volume && mMediaPlayer != null) {
			ProperyUtil.setPlayerVolume(volume);
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		APP = this;

		// The countdown starts only when carrierName is "Y" and studyStatus is "ING", 100 ms after
		// creation.
		if (LorralioActivity.carrierName.equals("Y") && LorralioActivity.studyStatus.equals("ING")) {
			Log.e("LorralioActivity", "mszIsGoyong is "+LorralioActivity.carrierName);
			Log.e("LorralioActivity", "mszIsGoyongControlTime is "+LorralioActivity.goyongControlTime);
			Log.e("LorralioActivity", "mszIsGoyongControlMessage is "+LorralioActivity.appId);
			Ncg2MediaPlayerActivity.goyongRemainingMillis = Integer.parseInt(LorralioActivity.goyongControlTime)*60*1000;
			mTimerHandler.sendEmptyMessageDelayed(0, 100);
		}
		Log.e("LorralioActivity", "onCreate !! ");
	
		// The layout depends on retryCount: 12, 21, 31 and 41 each have their own, anything else
		// uses the default.
		if (retryCount == 12) {
			setContentView(R.layout.educontview12_inka);
		} else if (retryCount == 21) {
			setContentView(R.layout.educontview21_inka);
		} else if (retryCount == 31) {
			setContentView(R.layout.educontview31_inka);
		} else if (retryCount == 41) {
			setContentView(R.layout.educontview41_inka);
		} else {
			setContentView(R.layout.educontview_inka);
		}

		findViewById(R.id.btn_guide).setOnClickListener(this);
		Button btnDownloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
		Button btnDownloadMgr_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);

		if (LorralioApplication.initialized) {
			btnDownloadMgr.setVisibility(View.GONE);
			btnDownloadMgr_shadow.setVisibility(View.GONE);
		} else {
			btnDownloadMgr.setVisibility(View.VISIBLE);
			btnDownloadMgr_shadow.setVisibility(View.VISIBLE);
			btnDownloadMgr.setOnClickListener(this);
		}

		Intent intent = getIntent();
		mCurrentPath = intent.getStringExtra("path");
		mLastUri = Uri.parse(mCurrentPath);

		String packageName = APP.getPackageName();
		// For this one package name FLAG_SECURE is added, which keeps the window out of
		// screenshots and non-secure displays.
		if ("com.multicampus.kspace.mhme".equals(packageName)) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// initViews must run before loadIntentData, which writes the page labels, and both before
		// the path and userID checks below, which throw a RuntimeException when either extra is
		// empty.
		initViews();
		initGestureDetector();
		loadIntentData();
		initHelpers();
     
		// Dialog
		if (null == loadingDialog) {
			loadingDialog = ProgressDialog.show(Ncg2MediaPlayerActivity.this, null, loadingMessage);
			loadingDialog.setCancelable(true);
			mPreparing = true;
		}

		dialogHandler.sendEmptyMessageDelayed(0, 200);

		// Start parsing intent data.
		String mCurrentPath = this.mCurrentPath;

		// Validate path.
		if (mCurrentPath == null || mCurrentPath.length() == 0) {
			throw new RuntimeException("'path' param must be provided.");
		}

		String mUserID = intent.getStringExtra("userID");

		// Validate userID.
		if (mUserID == null || mUserID.length() == 0) {
			throw new RuntimeException("'userID' param must be provided.");
		}

		mPlayerArea = (FrameLayout) findViewById(R.id.frm_player_area);

       // A subject code or chapter that differs from the stored baseHost and pendingCount shows
       // the toast once and stores the new values, so reopening the same subject and chapter stays
       // silent.
       if(!mSubjCode.equals(LorralioApplication.baseHost)){
    	   Toast.makeText(this.getApplicationContext(), "다운로드한 강의입니다", Toast.LENGTH_SHORT).show();
    	   
    	   LorralioApplication.baseHost = mSubjCode;
    	   LorralioApplication.pendingCount = chapter;
       }else{
    	   if(chapter != LorralioApplication.pendingCount){
    		   Toast.makeText(this.getApplicationContext(), "다운로드한 강의입니다", Toast.LENGTH_SHORT).show();
    		   
    		   LorralioApplication.pendingCount = chapter;
    	   }
       }

		if (LorralioApplication.initialized) {
			saveProgress(true);
		}

	}

}
