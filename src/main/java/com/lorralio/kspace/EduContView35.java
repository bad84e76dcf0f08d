/*
 * Shows one lesson page in a WebView while an audio track for the same page plays through a
 * MediaPlayer, with a seek bar, a play/pause button and overlay controls that hide themselves.
 * onCreate reads the subject, object and page numbers and a JSON item from the intent extras and
 * builds contentUrl and subFileUrl from the item's mainFile and subFile. It then either loads a
 * bundled offline page or calls loadContent, which loads the page and starts preparing the audio.
 * Playback state lives in preparing, playing, playbackEnded, fileFlag and the play button's
 * transition drawable; mProgressHandler polls the player every 100 ms, and mControlHandler hides
 * the controls 5 seconds after they are shown. Flings and arrow buttons change pages through
 * getNextPosition and setCurrentPage, releasing the player first, and an optional countdown shows
 * a dialog that advances the page when the time runs out.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorralio.common.FileUtils;
import com.lorralio.common.XmlDataParser;

/**
 * Fields such as courseCode, manifestMap, enabled, isPreview, isDownloading and carrierName are
 * not declared here and are reached through the superclass; this class reads and writes them but
 * does not set them up.
 */
public class EduContView35 extends LorralioActivity {

	final String TAG = "EduContView35";

	WebView wvEduHTML;
	Context context;
	private TextView tvPageNow;
	private TextView tvPageTotal;
	private TextView currentTime;

	private TextView totalTime;

	private SeekBar mSeekBar;

	/**
	 * Released and set to null when the page changes or the activity is destroyed, so the progress
	 * handler and the replay callback check for null before using it.
	 */
	MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Length of the prepared track in milliseconds, set in onPrepared; it is both the seek bar
	 * maximum and the source of the total-time label.
	 */
	int duration = 0;

	ImageButton btnPlay;

	private ArrayList<JSONObject> jsonItems = null;

	LinearLayout rightMenu;
	FrameLayout top;
	FrameLayout arrow;
	FrameLayout bottom;
	FrameLayout frameLayout;
	LinearLayout contViewPage;

	String objectName = "";
	String lessonName = "";

	ProgressDialog loadingDialog;

	String subjCode = "";
	int objectNo = 1;
	int pageNo = 1;

	ImageButton widget;

	public static boolean exitFlag;

	/**
	 * Set true on completion so that the next play press prepares the audio again instead of
	 * calling start() on a finished player; cleared on pause and after that re-prepare.
	 */
	public static boolean fileFlag;

	public static boolean playedFlag;

	public GestureDetector gestureDetector;
	/**
	 * Counts down in milliseconds; a control time of "3" minutes gives 3 * 60 * 1000 = 180000.
	 */
	static int remaining_time; // 남은 시간 (밀리초)
	String contentUrl = "";
	String subFileUrl = "";
	/**
	 * Cross-fades between the pause and play images: startTransition on pause, reverseTransition
	 * on resume, resetTransition whenever new audio is prepared.
	 */
	TransitionDrawable transApdater;
	/**
	 * Each message 0 sent with a 5000 ms delay hides the controls when it arrives, but only while
	 * autohide is true; removeMessages(0) cancels any pending hide.
	 */
	public Handler mControlHandler;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Turned off by a pause or by playback completion, so hide messages that are already queued
	 * leave the controls visible while nothing is playing.
	 */
	boolean autohide = true;

	/**
	 * Playback position saved on pause; resumePlayback seeks back to it only when isPause or
	 * isForceUncompletePause has been set.
	 */
	private int mPosition = 0;

	ImageButton btnRight;

	boolean playing = false;

	/**
	 * Starts true so that the first onPageStarted does not show the dialog a second time, since
	 * loadContent has already shown it; onPageFinished clears it, so later page loads in the
	 * WebView show the dialog again.
	 */
	private boolean pageLoading = true;

	public boolean isPause = false;

	public boolean isForceUncompletePause = false;

	/**
	 * When true, the progress loop stops rescheduling at its next tick and clears the flag again.
	 */
	public boolean progressUpdateStopped = false;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_guide:
			onGuideSub(v);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Uses the same limits as onCreate: in portrait the title keeps 6 characters, in landscape
		// 20, so a 25-character name in landscape shows its first 20 characters plus "...".
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			String szLessonName = lessonName;
			if (szLessonName.length() > 6) {
				szLessonName = szLessonName.substring(0, 6) + "...";
			}
			titleView.setText(szLessonName);
			subTitleView.setText(szLessonName);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			String szLessonName = lessonName;
			if (szLessonName.length() > 20) {
				szLessonName = szLessonName.substring(0, 20) + "...";
			}
			titleView.setText(szLessonName);
			subTitleView.setText(szLessonName);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// 항상화면유지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only one specific package adds FLAG_SECURE, which keeps this window out of screenshots
		// and screen recordings.
		if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SECURE);// 동영상녹화방지
		}
		// 파일다운로드 가이드
		View guideButton = findViewById(R.id.btn_guide);
		guideButton.setOnClickListener(this);
		Button btnDownloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
		Button btnDownloadMgr_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
		// The same initialized flag also makes onCreate load the offline asset page instead of the
		// lesson.
		if (LorralioApplication.initialized) {
			btnDownloadMgr.setVisibility(View.GONE);
			btnDownloadMgr_shadow.setVisibility(View.GONE);
		} else {
			btnDownloadMgr.setVisibility(View.VISIBLE);
			btnDownloadMgr_shadow.setVisibility(View.VISIBLE);
			btnDownloadMgr.setOnClickListener(this);
		}

		// The countdown runs only when both conditions hold; goyongControlTime must parse as an
		// integer number of minutes, and the first tick comes 100 ms later.
		if (carrierName.equals("Y") && EduContView35.studyStatus.equals("ING")) {
			Log.e(TAG, "mszIsGoyong is " + carrierName);
			Log.e(TAG, "mszIsGoyongControlTime is " + goyongControlTime);
			Log.e(TAG, "mszIsGoyongControlMessage is " + appId);
			remaining_time = Integer.parseInt(goyongControlTime) * 60
					* 1000;
			mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100);
		}

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		transApdater = (TransitionDrawable) getResources().getDrawable(
				R.drawable.pause_play);
		transApdater.setCrossFadeEnabled(true);
		btnPlay.setBackground(transApdater);
		btnRight.setImageResource(R.drawable.next_btn);
		// Created on the main thread, so it delivers its hide messages on the UI thread.
		mControlHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				if (autohide)
					hideControls();
			}
		};

		widget = (ImageButton) findViewById(R.id.btn_widjet);
		// A touch-down (action 0 is ACTION_DOWN) sets isOnline, which makes the next confirmed
		// single tap cancel the pending auto-hide instead of toggling the controls; returning
		// false still lets the button handle its click.
		widget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getAction() == 0) {
					isOnline = true;
				}
				return false;
			}
		});

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		top = ((FrameLayout) findViewById(R.id.top));
		arrow = ((FrameLayout) findViewById(R.id.arrow));
		bottom = ((FrameLayout) findViewById(R.id.bottom));
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);

		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(listener);
		totalTime = (TextView) findViewById(R.id.totalTime);
		currentTime = (TextView) findViewById(R.id.currentTime);

		if (isDownloading) {
			ImageButton found_question = (ImageButton) findViewById(R.id.btn_question);
			ImageButton found_widjet = (ImageButton) findViewById(R.id.btn_widjet);
			found_question.setVisibility(View.GONE);
			found_widjet.setVisibility(View.GONE);
		}

		// enabled is set true before page navigation whenever the controls were visible, so the
		// new page opens with its controls already shown.
		if (enabled) {
			// 이동시에 하단바 계속 보이게 하기
			showControls();
		} else {
			hideControls();
		}

		wvEduHTML = (WebView) findViewById(R.id.wvEduHTML);

		tvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		tvPageNow = (TextView) findViewById(R.id.tvPageNow);
		titleView = (TextView) findViewById(R.id.txtTitle);
		subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
		objectView = (TextView) findViewById(R.id.txtIndicatorObject);

		// Fed from dispatchTouchEvent, so it sees every touch before the WebView does.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(final MotionEvent e1,
							final MotionEvent e2, final float velocityX,
							final float velocityY) {

						// A horizontal fling must be faster than imageMaxWidth while its vertical
						// speed stays below imageMaxHeight; a negative velocityX (a swipe to the
						// left) goes to the next page. Flings are ignored while the seek bar is
						// being dragged.
						if ((Math.abs(velocityX) > imageMaxWidth)
								&& (Math.abs(velocityY) < imageMaxHeight)) {
							if (isSeeking == true) {
								return false;
							}

							if (top.getVisibility() == View.VISIBLE) {
								enabled = true;
							} else {
								enabled = false;
							}
							if (velocityX < 0) {
								goNextPage();
							} else {
								goPreviousPage();
							}
							return true;
						}
						return false;
					}

					@Override
					public boolean onSingleTapConfirmed(final MotionEvent e) {

						// With isOnline set and the status bar shown, the tap only cancels the
						// pending hide; otherwise an open right menu is closed and a new hide is
						// scheduled, or the controls are toggled.
						if (isOnline) {
							if (isStatusBarShown) {
								isOnline = false;
								mControlHandler.removeMessages(0);
							}
						} else {
							if (rightMenu.getVisibility() == View.VISIBLE) {
								onHideWidjet(null);
								mControlHandler.sendEmptyMessageDelayed(0, 5000);
							} else {
								toggleControls();
							}
						}

						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(final MotionEvent e) {
						return super.onDoubleTap(e);
					}

				});

		// Without extras the activity shows a message and finishes, but onCreate keeps running
		// with an empty jsonItem, which fails to parse and lands in the JSONException catch below.
		Bundle b2 = getIntent().getExtras();
		String jsonItem = b2 == null ? "" : b2.getString("jsonItem");

		if (b2 != null) {
			subjCode = b2.getString("subjCode");
			objectNo = b2.getInt("objectNo");
			pageNo = b2.getInt("pageNo");
			// Index 0 of the returned pair goes to the total label and index 1 to the current page
			// label.
			int[] iMaxNo = getCurrentPageNo(objectNo, pageNo);
			tvPageTotal.setText("" + iMaxNo[0]);
			tvPageNow.setText("" + iMaxNo[1]);
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			finish();
		}

		try {
			// The extra defaults to true and is negated, so by default mainFile is the page and
			// subFile the audio; passing false swaps their roles.
			Boolean normalFlag = getIntent().getBooleanExtra("Html_Audio",
					true);

			normalFlag = !normalFlag;

			JSONObject jsonObject = new JSONObject(jsonItem);
			if (!normalFlag) {
				String mainFile = jsonObject.getString("mainFile");
				// A "template" selection puts templateUrlBase in front of the path; a courseCode
				// containing "mContents1" gets urlPrefix plus cmsHost when isRefreshing, otherwise
				// plus wwwHost; any other courseCode is used as it is.
				if (lastSelectedDate.equals("template")) {
					contentUrl = templateUrlBase + courseCode + mainFile;
				} else {
					if (courseCode.contains("mContents1")) {

						if (isRefreshing) {
							contentUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost + courseCode + mainFile;
						} else {
							contentUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + courseCode + mainFile;
						}
					} else {
						contentUrl = courseCode + mainFile;
					}
				}
				String subFile = jsonObject.getString("subFile");
				if (courseCode.contains("mContents1")) {
					if (isRefreshing) {
						subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
					} else {
						subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
					}

				} else {
					subFileUrl = courseCode + subFile;
				}
			} else {
				String subFile = jsonObject.getString("subFile");
				if (courseCode.contains("mContents1")) {
					if (isRefreshing) {
						contentUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost + courseCode + subFile;
					} else {
						contentUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + courseCode + subFile;
					}
				} else {
					contentUrl = courseCode + subFile;
				}
				String mainFile = jsonObject.getString("mainFile");
				if (courseCode.contains("mContents1")) {
					if (isRefreshing) {
						subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + mainFile;
					} else {
						subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + mainFile;
					}
				} else {
					subFileUrl = courseCode + mainFile;
				}
				Log.e("dagian", "[subFile]==========================" + subFile);
				Log.e("dagian", "[mainFile]==========================" + mainFile);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// currentObjectNo is 1-based, so 1 is subtracted to index the manifest's object list.
		objectName = XmlDataParser.getValueAt(manifestMap,
				"manifest\\objects\\object\\objectName", currentObjectNo - 1);
		lessonName = XmlDataParser.getValueAt(manifestMap,
				"manifest\\lessonName", 0);

		// Runs PageInfoTask 500 ms after onCreate rather than starting it inline.
		Handler inkaHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				PageInfoTask inka = new PageInfoTask();
				inka.execute();
			}
		};
		inkaHandler.sendEmptyMessageDelayed(0, 500);

		// Comparing width with height sets the first truncation: landscape keeps 20 lesson and 8
		// object characters, portrait keeps 6 and 4.
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
				.getDefaultDisplay().getHeight()) {
			// 가로 화면
			String szLessonName = lessonName;
			if (szLessonName.length() > 20) {
				szLessonName = szLessonName.substring(0, 20) + "...";
			}
			titleView.setText(szLessonName);
			subTitleView.setText(szLessonName);

			String szObjectName = objectName;
			if (szObjectName.length() > 8) {
				szObjectName = szObjectName.substring(0, 8) + "...";
			}
			objectView.setText(szObjectName);
		} else {
			// 세로 화면
			String szLessonName = lessonName;
			if (szLessonName.length() > 6) {
				szLessonName = szLessonName.substring(0, 6) + "...";
			}
			titleView.setText(szLessonName);
			subTitleView.setText(szLessonName);

			String szObjectName = objectName;
			if (szObjectName.length() > 4) {
				szObjectName = szObjectName.substring(0, 4) + "...";
			}
			objectView.setText(szObjectName);
		}

		// Playback starts here rather than in playMedia, because prepareAsync finishes later; a
		// 125000 ms track sets the seek bar maximum to 125000 and shows " / 02:05".
		mPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(final MediaPlayer mp) {
						preparing = false;
						duration = mp.getDuration();
						mSeekBar.setMax(duration);
						mSeekBar.setProgress(0);

						String sztotalTime = formatTime(duration / 1000);
						totalTime.setText(" / " + sztotalTime);
						currentTime.setText("00:00");

						mp.start();
						mProgressHandler.sendEmptyMessageDelayed(0, 100);
					}
				});

		// On completion the screen may turn off again, autohide is disabled, the replay icon and
		// next button appear, and fileFlag forces the next play to prepare the audio again.
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer mp) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				autohide = false;
				playbackEnded = true;

				btnPlay.setBackground(getResources().getDrawable(
						R.drawable.replay));
				btnRight.setVisibility(View.VISIBLE);

				String sztotalTime = formatTime(duration / 1000);
				currentTime.setText(sztotalTime);
				mSeekBar.setProgress(duration);
				playing = false;
				playedFlag = false;
				fileFlag = true;
				// Uses the variant without a scheduled hide, so the replay button stays on screen.
				showControlsAnimated();
			}
		};

		mPlayer.setOnCompletionListener(listener);

		MediaPlayer.OnErrorListener errListener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(final MediaPlayer mp, final int err,
					final int extra) {
				Log.e(TAG, "mPlayer.setOnErrorListener ");
				preparing = false;
				// Returning false makes MediaPlayer call the OnCompletionListener next, so an
				// error ends in the same replay state as a normal finish.
				return false;
			}
		};
		mPlayer.setOnErrorListener(errListener);

		// Offline mode never calls loadContent, so no audio is prepared and the player stays idle.
		if (LorralioApplication.initialized) {
			wvEduHTML.loadUrl("file:///android_asset/offline_mode.html");
			awaitingEndResponse = false;
		} else {
			loadContent();
		}

		if (LorralioApplication.initialized) {
			saveProgress(true);
		}
	}

	/**
	 * Sets up the WebView, exposes SmsBridge to page scripts as callStudyHtml, loads contentUrl
	 * behind a cancelable loading dialog, and then starts preparing the audio from subFileUrl; any
	 * exception is only printed.
	 */
	public void loadContent() {
		try {

			wvEduHTML.getSettings().setJavaScriptEnabled(true);
			wvEduHTML.getSettings().setBuiltInZoomControls(true);
			wvEduHTML.getSettings().setSupportZoom(true);

			wvEduHTML.addJavascriptInterface(new SmsBridge(), "callStudyHtml");

			wvEduHTML.requestFocus();
			wvEduHTML.setFocusable(true);
			wvEduHTML.setFocusableInTouchMode(true);
			wvEduHTML.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			wvEduHTML.loadUrl(contentUrl);
			// Shown after loadUrl has been called; because pageLoading starts true, onPageFinished
			// or onReceivedError dismisses this same dialog.
			loadingDialog = ProgressDialog.show(this, null, loadingMessage,
					true, true);

			wvEduHTML.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(final WebView view, final String url,
						final String message, final JsResult result) {
					Toast.makeText(context, message, 3000).show();
					// A JavaScript alert blocks the page until its result is confirmed, and the
					// alert is shown here as a toast instead.
					result.confirm(); // 필수 !!
					return true;
				}

			});

			wvEduHTML.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view,
						final String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(final WebView view, final String url,
						final android.graphics.Bitmap favicon) {
					super.onPageStarted(view, url, null);
					if (!pageLoading) {
						loadingDialog.onStart();
						loadingDialog.show();
						pageLoading = true;
					}
				}

				@Override
				public void onPageFinished(final WebView view, final String url) {
					super.onPageFinished(view, url);
					if (pageLoading && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						pageLoading = false;
						awaitingEndResponse = false;
					}
				}

				@Override
				public void onReceivedError(final WebView view,
						final int errorCode, final String description,
						final String failingUrl) {
					if (pageLoading && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						pageLoading = false;
						awaitingEndResponse = false;
					}
				}
			});
			String[] audioArray = subFileUrl.split("/");
			String audioTitle = audioArray[audioArray.length - 1];
			String fileName = message + "_" + lesson + "_"
					+ audioTitle;
			String audioPath = ((LorralioApplication) getApplication()).downloadDir
					+ "/" + fileName;

			// Only starts asynchronous preparation; audio is heard once onPrepared runs.
			playMedia(subFileUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onShowWidjet(final View v) {
		showLayout(v, rightMenu, top, arrow, bottom);
	}

	public void onHideWidjet(final View v) {
		hideLayout(v, rightMenu, top, arrow, bottom);
	}

	/**
	 * The visibility of top stands for the whole overlay; the right menu is closed in either case.
	 */
	public void toggleControls() {
		if (rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		if (top.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * Fade-out animations run only for views that are still visible, and the dimmed background
	 * goes back to fully transparent.
	 */
	public void hideControls() {
		if (bottom.getVisibility() == View.VISIBLE) {
			Animation outAnimation = AnimationUtils.loadAnimation(this,
					R.anim.bottom_fade_out);
			bottom.startAnimation(outAnimation);
		}
		bottom.setVisibility(View.GONE);
		if (top.getVisibility() == View.VISIBLE) {
			Animation outAnimation = AnimationUtils.loadAnimation(this,
					R.anim.top_fade_out);
			top.startAnimation(outAnimation);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		frameLayout.setBackgroundColor(Color
				.parseColor("#00000000"));
	}

	/**
	 * Each call queues another hide message, so repeated calls leave several pending hides and the
	 * earliest one wins.
	 */
	public void showControls() {
		Animation outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_fade_in);
		top.startAnimation(outAnimation);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		Animation outAnimation1 = AnimationUtils.loadAnimation(this,
				R.anim.bottom_fade_in);
		bottom.startAnimation(outAnimation1);
		bottom.setVisibility(View.VISIBLE);
		frameLayout.setBackgroundColor(Color
				.parseColor("#26000000"));
		mControlHandler.sendEmptyMessageDelayed(0, 5000);
	}

	// 자동 숨김 예약 없이 컨트롤 표시
	public void showControlsAnimated() {
		Animation outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_fade_in);
		top.startAnimation(outAnimation);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		Animation outAnimation1 = AnimationUtils.loadAnimation(this,
				R.anim.bottom_fade_in);
		bottom.startAnimation(outAnimation1);
		bottom.setVisibility(View.VISIBLE);
		frameLayout.setBackgroundColor(Color
				.parseColor("#26000000"));
	}

	/**
	 * getNextPosition returning the current position means there is no earlier page; only in
	 * preview mode does that show a closing dialog and finish the activity, otherwise nothing
	 * happens.
	 */
	public void goPreviousPage() {
		int nextArray[] = getNextPosition(-1, objectNo, pageNo);
		int nextObjectNo = nextArray[0];
		int nextPageNo = nextArray[1];

		// Confirming clears isPreview, and after a download run switches isDownloading to
		// isUploading before finishing.
		if (objectNo == nextObjectNo && pageNo == nextPageNo) {

			if (isPreview) {
				String szMessage = "학습 미리보기를 종료합니다.";
				if (isDownloading) {
					szMessage = "학습을 종료합니다.";
				}
				new AlertDialog.Builder(EduContView35.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(szMessage)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										if (isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								}).show();
			}

		} else {
			if (LorralioApplication.initialized) {
				// Progress is saved before the player is released and the new page is set up.
				saveProgress(false);
			}
			// The audio stops only when the page is really left.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			setCurrentPage(nextObjectNo, nextPageNo);
		}
	}

	public void onLeftClick(final View v) {
		if (!canGotoPage()) {
			return;
		}
		// Refills the countdown and sets isExiting, which stops the timer from rescheduling at its
		// next tick.
		remaining_time = Integer.parseInt(goyongControlTime) * 60 * 1000;
		isExiting = true;

		enabled = true;
		goPreviousPage();
	}

	public void goNextPage() {
		int nextArray[] = getNextPosition(1, objectNo, pageNo);
		int nextObjectNo = nextArray[0];
		int nextPageNo = nextArray[1];

		if (objectNo == nextObjectNo && pageNo == nextPageNo) {

			if (isPreview) {
				String szMessage = "학습 미리보기를 완료하였습니다.";
				if (isDownloading) {
					szMessage = "학습을 완료하였습니다.";
				}
				new AlertDialog.Builder(EduContView35.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(szMessage)

						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										if (isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								}).show();
			}
		} else if (b_eduNextStudyPoint) {
			Log.e(TAG, "b_eduNextStudyPoint " + b_eduNextStudyPoint);
			return;
		} else {
			if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			// The audio stops only when the page is really left.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			setCurrentPage(nextObjectNo, nextPageNo);
		}
	}

	public void onRightClick(final View v) {
		if (!canGotoPage()) {
			return;
		}
		remaining_time = Integer.parseInt(goyongControlTime) * 60 * 1000;
		isExiting = true;

		enabled = true;
		goNextPage();
	}

	/**
	 * reset() returns the player to the idle state required by setDataSource; an
	 * IllegalStateException is retried once. preparing stays true until onPrepared or onError, and
	 * any other failure clears it and shows the message in a toast.
	 */
	public void playMedia(final String song) {
		try {
			try {
				mPlayer.reset();
				mPlayer.setDataSource(song);
			} catch (IllegalStateException e) {
				mPlayer.reset();
				mPlayer.setDataSource(song);
			}
			preparing = true;
			mPlayer.prepareAsync();

			progressUpdateStopped = false;
			transApdater.resetTransition();
			btnPlay.setBackground(transApdater);
		} catch (Exception e) {
			preparing = false;
			Toast.makeText(context, "error : " + e.getMessage(), 0).show();
		}
	}

	/**
	 * Pausing or resuming also hides the next button, which onCompletion shows again.
	 */
	public void onPlayClick(final View v) {
		// While the audio is being loaded, neither start nor pause is valid yet.
		if (preparing) {
			return;
		}
		if (mPlayer.isPlaying()) {
			pausePlayback();
		} else {
			resumePlayback();
		}
		btnRight.setVisibility(View.GONE);

	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// A gesture that the detector consumes, such as a page fling, is not passed on to the
		// views.
		if (gestureDetector.onTouchEvent(event))
			return true;
		else
			return super.dispatchTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isExiting = true;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The JavaScript call arrives off the UI thread, so it is posted to mainHandler7 before
	 * starting the SMS composer for the given number.
	 */
	private class SmsBridge {

		@JavascriptInterface
		public void smsSend(final String number) {
			mainHandler7.post(new Runnable() {

				@Override
				public void run() {
					Uri uri = Uri.parse("sms:" + number);
					startActivity(new Intent(Intent.ACTION_SENDTO, uri));
				}
			});
		}
	}

	public void onGuideSub(final View v) {
		onHideWidjet(v);
		onGuide(v);

	}

	public void onDownloadSub(final View v) {
		onHideWidjet(v);
		onDownload(v);

	}

	/**
	 * Saves the position after pausing so a later resume can seek back to it, and clears fileFlag
	 * so resume takes the start() path.
	 */
	public void pausePlayback() {
		autohide = false;

		transApdater.startTransition(200);

		mPlayer.pause();
		mPosition = mPlayer.getCurrentPosition();

		playing = false;
		fileFlag = false;
	}

	/**
	 * After completion (fileFlag) the audio is prepared again, from the cached file in replayUri
	 * if one exists, or after downloading subFileUrl on a background thread; otherwise the paused
	 * player is started again, with progress polling and a new auto-hide.
	 */
	public void resumePlayback() {
		autohide = true;

		if (playbackEnded) {
			transApdater.resetTransition();
			btnPlay.setBackground(transApdater);
			playbackEnded = false;
		} else {
			transApdater.reverseTransition(200);
		}

		if (fileFlag) {
			if (replayUri != null) {
				playMedia(replayUri);
			} else {
				// downloadFile returns a file name that is appended to the target folder to form
				// the local path.
				final String speedTestUri = storageDirectory + "/" + defaultCategory;
				preparing = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String contentUri = speedTestUri
								+ "/"
								+ FileUtils.downloadFile(subFileUrl, speedTestUri);
						mainHandler7.post(new Runnable() {
							@Override
							public void run() {
								// A failed download is not kept, so the next replay tries again.
								if (new java.io.File(contentUri).isFile()) {
									replayUri = contentUri;
								}
								// The player may have been released by a page change while the
								// download ran.
								if (mPlayer != null) {
									playMedia(contentUri);
								}
							}
						});
					}
				}).start();
			}
			fileFlag = false;
		} else {
			if (isPause == true || isForceUncompletePause == true) {
				mPlayer
						.seekTo(mPosition);
				isPause = false;
				isForceUncompletePause = false;
			}
			mPlayer.start();

			mProgressHandler.sendEmptyMessageDelayed(0, 100);
			progressUpdateStopped = false;
			playedFlag = true;
			playing = true;
			mControlHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	/**
	 * Splits seconds into parts, each padded to two digits: 3725 gives 1 h, 2 min, 5 s, shown as
	 * "01:02:05"; 125 has no hour and gives "02:05".
	 */
	private String formatTime(final int sec) {
		int hour = sec / 3600;
		int min = sec % 3600 / 60;
		int second = sec % 3600 % 60;
		String formatedTime = "";

		DecimalFormat form = new DecimalFormat("00");

		if (hour > 0) {
			formatedTime = form.format(hour) + ":" + form.format(min) + ":"
					+ form.format(second);
		} else {
			formatedTime = form.format(min) + ":" + form.format(second) + "";
		}

		return formatedTime;
	}

	/**
	 * Reschedules itself every 100 ms only while the player is playing and updates are not
	 * stopped; each extra send starts another parallel loop.
	 */
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (mPlayer != null && mPlayer.isPlaying() && !progressUpdateStopped) {
				if (mPlayer.isPlaying()) {
					int position = mPlayer.getCurrentPosition();
					mSeekBar.setProgress(position);
					int currentSec = position / 1000;

					String sztotalTime = formatTime(currentSec);
					currentTime.setText(sztotalTime);

				}
				mProgressHandler.sendEmptyMessageDelayed(0, 100);
			} else {
				progressUpdateStopped = false;
			}
		}
	};

	boolean isSeeking = false;

	private final Handler mainHandler7 = new Handler();

	/**
	 * While dragging, the thumb is drawn at 1.5 times its size and auto-hide is cancelled; on
	 * release the position is applied, playback restarts and the thumb returns to normal size.
	 */
	private SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(final SeekBar seekBar,
				final int progress, final boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			mControlHandler.removeMessages(0);
			isSeeking = true;
			Resources resources = getResources();
			Bitmap bitmap = ((BitmapDrawable) resources
					.getDrawable(R.drawable.control_icon)).getBitmap();

			double x = bitmap.getWidth() * 1.5;
			double y = bitmap.getHeight() * 1.5;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x,
					(int) y, true);
			Drawable drawable = new BitmapDrawable(resources, scaledBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			seekBar.setThumb(drawable);
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			isSeeking = false;
			int progress = seekBar.getProgress();
			// While the audio is preparing, seeking and starting are skipped, and onPrepared later
			// starts from 0.
			if (!preparing) {
				mPlayer.seekTo(progress);

				mPlayer.start();
				mProgressHandler.sendEmptyMessageDelayed(0, 100);
			}
			progressUpdateStopped = false;

			transApdater.resetTransition();
			btnPlay.setBackground(transApdater);

			btnRight.setVisibility(View.GONE);

			mControlHandler.sendEmptyMessageDelayed(0, 5000);
			Resources resources = getResources();
			Bitmap bitmap = ((BitmapDrawable) resources
					.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap
					.getWidth(), bitmap.getHeight(), true);
			Drawable drawable = new BitmapDrawable(resources, scaledBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			seekBar.setThumb(drawable);
		}
	};

	boolean playbackEnded = false;

	private String replayUri = null;

	private boolean preparing = false;

	/**
	 * Ticks once per second, subtracting 1000 each time; 180000 reaches 0 after 180 ticks, which
	 * sets isDebug and shows a dialog with appId rendered as HTML, whose confirm button moves to
	 * the next page.
	 */
	Handler mGoyongTimerHandler = new Handler() {
		public void handleMessage(final Message msg) {
			remaining_time = remaining_time - (1 * 1000); // 1초씩 줄이기
			Log.e(TAG, "mGoyongTimerHandler is " + remaining_time);
			if (0 < remaining_time) { // 남은시간이 0보다크면
				// Once isExiting is set, the countdown stops rescheduling and the dialog never
				// appears.
				if (isExiting) { // 사용자가 버튼눌러 종료 누를때를 체크해야 함
				} else {
					mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000); // 1초마다
				}
			} else {
				isDebug = true;
				new AlertDialog.Builder(EduContView35.this)
						.setTitle("알림")
						.setMessage(Html.fromHtml(appId))
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										goNextPage();
									}
								}).show();
			}
		}
	};
	boolean isExiting = false;

}
