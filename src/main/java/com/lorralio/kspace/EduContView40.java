/*
 * Shows one course page in a WebView and lets the learner record a spoken answer, play it back,
 * hear question and answer audio from the server, and upload the recording. onCreate picks the
 * landscape or portrait control set, empties the temporary voice folder, starts a minute-based
 * page countdown when carrierName is "Y" and studyStatus is "ING", and loads either a local asset
 * page or a URL built from the intent's jsonItem. Page JavaScript drives the bottom recording
 * panel through JsBridge, whose calls are posted onto uiHandler. Recording and playback move
 * through setRecordState and setPlayState, which keep recordState, playState, hasRecording and the
 * button images in step. onConfigurationChanged rebinds the other control set and rebuilds its
 * look from those flags, and onDestroy releases the player and recorder and deletes the voice
 * folder.
 */
package com.lorralio.kspace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.lorralio.common.FileUtils;
import com.lorralio.common.XmlDataParser;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one page of a lesson; most shared flags it reads or writes, such as enabled,
 * isOnline, isPreview, courseCode or manifestMap, are fields of LorralioActivity rather than of
 * this class.
 */
public class EduContView40 extends LorralioActivity {

	/**
	 * Created while the activity is constructed on the main thread, so Runnables that JsBridge
	 * posts here run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	final String logTag = "EduContView40";
	private WebView webView;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private TextView pageTotalText;
	private TextView pageNowText;
	LinearLayout contentPageLayout;

	private SeekBar audioSeekBar;
	public GestureDetector gestureDetector;
	LinearLayout rightMenuLayout;
	FrameLayout topBarLayout;
	FrameLayout arrowLayout;
	Context context;
	FrameLayout bottomPanel;
	FrameLayout landscapeBottomPanel;
	FrameLayout portraitBottomPanel;
	ImageButton playButton;
	ImageButton widgetButton;
	ImageButton stopButton;
	ImageButton recordButton;
	ImageButton sendButton;
	ImageButton viewModeSwapButton;

	ProgressDialog loadingDialog;

	/**
	 * Starts true so the first onPageStarted does not show the progress dialog a second time,
	 * since showNetworkErrorDialog has already shown it; later navigations find it false and show
	 * the dialog again.
	 */
	private boolean pageLoading = true; // 페이지 로딩중인지 여부
	/**
	 * Stays empty when the intent has no usable jsonItem, because the JSONException in onCreate is
	 * caught before the URL is assigned.
	 */
	String contentUrl = ""; // 컨텐츠 로딩할 URL

	boolean studyStarted = false;
	boolean studyFinished = false;

	String subjCode = "";
	/**
	 * Both default to 1 and are replaced by the intent extras; they are 1-based page coordinates
	 * passed to getNextPosition and getCurrentPageNo.
	 */
	int objectNo = 1;
	int pageNo = 1;
	/**
	 * recordState and playState are two separate state machines, and their constants share values
	 * (modeIdle and stateIdle are both 0, modeRecording and statePlaying both 1), so the compiler
	 * cannot tell them apart; each variable must be compared only with its own constants.
	 */
	final int modeIdle = 0;
	final int modeRecording = 1;
	int recordState = modeIdle;
	final int stateIdle = 0;
	final int statePlaying = 1;
	final int statePaused = 2;
	int playState = stateIdle;

	/**
	 * Set to 0 by listenQuestion, 1 by listenAnswer and 2 by the listenMyRecording calls; when
	 * playback returns to idle, 1 or 2 leaves the record button enabled and 0 disables it.
	 */
	int answerType = 0;

	/**
	 * initRecorder creates a new MediaRecorder for each recording, and the field is set to null
	 * only when prepare fails.
	 */
	private MediaRecorder recorder;
	/**
	 * One player object is reused for recordings and remote audio; each load starts with reset(),
	 * and it is released only in onDestroy.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Seconds shown in totalTimeText while recording; recordTimerHandler resets it to 0 on the
	 * first tick after recording stops.
	 */
	int recordSeconds = 0;
	/**
	 * Becomes true once a recording has been stopped and is never cleared; rotation and
	 * listenMyRecording use it to decide whether playback is possible.
	 */
	boolean hasRecording = false;
	String totalTime = "00:00";
	private final String voiceDir = (storageDirectory + "/tmpVoice");
	private final File voiceDirFile = new File(voiceDir);
	/**
	 * Replaced in initRecorder by a name built from account and lesson values, so before the first
	 * recording playRecording and onSendClick look for this default name.
	 */
	private String voiceFileName = "1.3gp"; // 녹음 파일
	/**
	 * Both are in milliseconds; durationMs is the seek bar maximum and positionMs the last known
	 * play position restored after rotation.
	 */
	int durationMs = 100;
	int positionMs = 0;
	/**
	 * Gates the playbackHandler loop: false makes the next 200 ms tick return without
	 * rescheduling, which ends the loop until statePlaying posts a new tick.
	 */
	private boolean playbackActive = true;
	/**
	 * Mirrors whether the bottom recording panel should be shown; onRecordClick does nothing while
	 * it is false, and rotation shows the new panel only when it is true.
	 */
	private boolean answerPanelVisible = false;
	boolean touchEnded = false;
	/**
	 * Read from the intent's jsonItem; it forms part of the content URL and, with ".xml" removed,
	 * the folder for question and answer audio.
	 */
	String mainFile = "";
	/**
	 * True only between recorder.start() and the stop in setRecordState or nextQuiz;
	 * hideRecordPanel refuses to close the panel while it is set, and onDestroy stops the recorder
	 * only when it is set.
	 */
	boolean recording = false;

	/* Timer */
	static int remainingTimeMs; // 고용보험 제어 남은 시간(ms)
	/**
	 * When true the countdown handler no longer reschedules itself, which freezes remainingTimeMs;
	 * onDestroy sets it and the two click handlers clear it when they restart the countdown.
	 */
	boolean timerStopped; // 고용보험 제어 타이머 중지 여부

	/**
	 * When true, recordings live in a per-quiz folder voiceDir/currentQuizId and
	 * showNetworkErrorDialog loads the sample asset page instead of the content.
	 */
	private boolean multiRecordingMode = false;
	/**
	 * The quiz whose folder holds the recording being worked on; only the quizId variants of
	 * recordAnswer and listenMyRecording change it.
	 */
	private String currentQuizId = "quiz1";

	/**
	 * Acts only when the user lets go of the thumb; progress is in milliseconds because every load
	 * sets the maximum to durationMs.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Kept in positionMs so rotation can put the thumb back at the same place.
			positionMs = seekBar.getProgress();
			seekPlayback(positionMs);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Ticks once a second while recording: after 75 ticks totalTimeText shows formatTime(75),
	 * "01:15". The loop is started by setRecordState one second after recorder.start().
	 */
	Handler recordTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every stop path sets recordState back to modeIdle, so the next tick lands here,
			// zeroes the counter and does not reschedule, which ends the loop.
			if (recorder == null || recordState != modeRecording) {
				recordSeconds = 0;
			} else {
				if (recordState == modeRecording) {
					recordSeconds++;
					String displayTime = formatTime(recordSeconds);
					totalTimeText.setText(displayTime);
				}

				recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
			}

		}
	};

	/**
	 * Polls every 200 ms while playback is active and moves the seek bar and current time; it
	 * reads the control fields on each tick, so after rotation it updates the newly bound views.
	 */
	Handler playbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (player == null || !playbackActive) {
				return;
			}
			// While paused or buffering nothing is updated, but the loop keeps running until
			// playbackActive turns false.
			if (player.isPlaying()) {
				positionMs = player.getCurrentPosition();
				audioSeekBar.setProgress(positionMs);
				// For example 83,400 ms becomes 83 seconds and is shown as "01:23".
				int positionSec = positionMs / 1000;
				String displayTime = formatTime(positionSec);
				currentTimeText.setText(displayTime);
			}

			// Posting again is what keeps the poll alive; removing this line would leave the time
			// frozen after the first tick.
			playbackHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	// 고용보험 제어 시간이 지나면 알림 후 다음 페이지로 이동
	Handler goyongTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Counts down in 1000 ms steps. With goyongControlTime "1", onCreate sets 60,000 ms
			// and posts the first tick after 100 ms, leaving 59,000; 59 more ticks one second
			// apart bring it to 0, about 59.1 seconds in all.
			remainingTimeMs -= 1000;
			Log.e(logTag, "mGoyongTimerHandler is " + remainingTimeMs);
			// Only a positive remainder reschedules, so on reaching zero the dialog appears once
			// and the countdown stays stopped until a page click restarts it.
			if (remainingTimeMs > 0) {
				if (!timerStopped) {
					goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			} else {
				isDebug = true;
				// The alert text is appId rendered as HTML, and its OK button moves on through
				// goNext.
				new AlertDialog.Builder(EduContView40.this)
						.setTitle("알림")
						.setMessage(Html.fromHtml(appId))
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg,
											int which) {
										goNext();
									}
								}).show();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// FLAG_SECURE stops Android from taking screenshots or screen recordings of this window;
		// it is applied only when the app runs under one specific package name.
		if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Clicks arrive in onClick(View), which dispatches on the view id.
		findViewById(R.id.btn_guide).setOnClickListener(this);

		// 다운로드매니저 내컨텐츠
		Button btnDowlnlaodMgr = (Button) findViewById(R.id.btn_downloadMgr);
		Button btnDowlnlaodMgr_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
		// When LorralioApplication.initialized is set both download-manager buttons are hidden;
		// otherwise both are shown but only the main one gets the click listener.
		if (LorralioApplication.initialized){
			btnDowlnlaodMgr.setVisibility(View.GONE);
			btnDowlnlaodMgr_shadow.setVisibility(View.GONE);
		}else{
			btnDowlnlaodMgr.setVisibility(View.VISIBLE);
			btnDowlnlaodMgr_shadow.setVisibility(View.VISIBLE);
			btnDowlnlaodMgr.setOnClickListener(this);
		}
		// data store path 생성 및 삭제
		if (voiceDirFile.exists()) {
			// An old folder is removed first, so playRecording and onSendClick can only find files
			// recorded in this session.
			FileUtils.deleteRecursive(voiceDirFile);
		}
		// The folder is recreated empty so initRecorder can write into it.
		FileUtils.makeDirs(voiceDirFile);

		// 고용보험 제어 대상이고 학습중(ING)인 경우 타이머 실행
		if (carrierName.equals("Y") && studyStatus.equals("ING")) {
			Log.e(logTag, "mszIsGoyong is " + carrierName);
			Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
			Log.e(logTag, "mszIsGoyongControlMessage is " + appId);

			// goyongControlTime is a whole number of minutes turned into milliseconds, for example
			// "30" gives 30 × 60 × 1000 = 1,800,000 ms; it must parse as an integer here.
			remainingTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;

			// The first tick comes after 100 ms rather than a full second, so the first step of
			// the countdown is short.
			goyongTimerHandler.sendEmptyMessageDelayed(0, 100);

		}

		landscapeBottomPanel = (FrameLayout) findViewById(R.id.bottom_L);
		portraitBottomPanel = (FrameLayout) findViewById(R.id.bottom_P);
		widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
		// Pressing the widget button sets isOnline, which the single-tap handler reads next;
		// returning false lets the button still receive its own click.
		widgetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					isOnline = true;
				}
				return false;
			}
		});

		rightMenuLayout = (LinearLayout) findViewById(R.id.rightMenu);
		topBarLayout = (FrameLayout) findViewById(R.id.top);
		arrowLayout = (FrameLayout) findViewById(R.id.arrow);
		contentPageLayout = (LinearLayout) findViewById(R.id.contViewPage);
		// The page indicator layout starts hidden.
		contentPageLayout.setVisibility(View.GONE);

		/*
		 * 다운로드 페이지인 경우 버튼없애기
		 */
		if (isDownloading) {
			// While isDownloading is set, the question and widget buttons are removed from the
			// layout.
			ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}
		// The shared enabled flag picks the first menu state; the page-move handlers set it to
		// true and a fling stores whether the top bar is showing.
		if (enabled) {
			showMenu();
		} else {
			hideMenu();
		}

		pageTotalText = (TextView) findViewById(R.id.tvPageTotal);
		pageNowText = (TextView) findViewById(R.id.tvPageNow);
		webView = (WebView) findViewById(R.id.wvEduHTML);
		titleView = (TextView) findViewById(R.id.txtTitle);
		subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
		objectView = (TextView) findViewById(R.id.txtIndicatorObject);
		// The detector is fed from dispatchTouchEvent, so it sees taps and flings that land on the
		// WebView as well.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent ev) {

						return super.onDoubleTap(ev);
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent ev) {
						// A tap that follows a widget-button press is used up here; isOnline is
						// cleared only when isStatusBarShown is set, otherwise the next tap is
						// used up as well.
						if (isOnline) {
							if (isStatusBarShown) {
								isOnline = false;
							}
						} else {
							// With the right menu open a tap closes the menus, otherwise it
							// toggles the top bar and arrows.
							if (rightMenuLayout.getVisibility() == View.VISIBLE) {
								onHideWidjet(null);
							} else {
								toggleRightMenu();
							}
						}
						touchEnded = false;
						return super.onSingleTapConfirmed(ev);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						// The fields imageMaxWidth and imageMaxHeight serve as velocity limits: a
						// mainly horizontal fling qualifies and is consumed, but it only records
						// the top-bar visibility and does not change page.
						if (Math.abs(velocityX) > imageMaxWidth
								&& Math.abs(velocityY) < imageMaxHeight) {
							enabled = topBarLayout.getVisibility() == View.VISIBLE;
							return true;
						}
						return false;
					}
				});

		// Without extras jsonItem stays "", new JSONObject("") throws, and contentUrl remains
		// empty.
		Bundle reBundle = this.getIntent().getExtras();
		String jsonItem = "";
		if (reBundle == null) {
			jsonItem = "";
		} else {
			jsonItem = reBundle.getString("jsonItem");
		}

		if (reBundle != null) {
			subjCode = reBundle.getString("subjCode");
			objectNo = reBundle.getInt("objectNo");
			pageNo = reBundle.getInt("pageNo");

			// getCurrentPageNo returns the total page count in slot 0 and the current page number
			// in slot 1.
			int[] totalPageAndCurrentPage = super
					.getCurrentPageNo(objectNo, pageNo);
			pageTotalText.setText(totalPageAndCurrentPage[0] + "");
			pageNowText.setText(totalPageAndCurrentPage[1] + "");

		} else {
			// finish() does not end onCreate, so the rest of setup still runs with objectNo and
			// pageNo at their default of 1.
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			finish();
		}

		try {
			JSONObject jResponseObj = new JSONObject(jsonItem);
			mainFile = jResponseObj.getString("mainFile");
			String p_param = "&p_oid=" + objectNo + "&p_page=" + pageNo;
			// The query tail carries the object and page numbers; objectNo 2 and pageNo 5 give
			// "&p_oid=2&p_page=5" appended after quizUrlBase, courseCode and mainFile.
			contentUrl = quizUrlBase + courseCode + mainFile
					+ p_param;
			Log.e(logTag, "[mszMainFile]==========================" + contentUrl);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// currentObjectNo is 1-based while getValueAt takes a 0-based index, hence the minus one;
		// the object name ends up in errorText, which the title bar shows.
		errorText = XmlDataParser.getValueAt(manifestMap,
				"manifest\\objects\\object\\objectName", (currentObjectNo - 1));

		lessonName = XmlDataParser.getValueAt(manifestMap,
				"manifest\\lessonName", 0);

		// ################ 다운로드 이후 시간차 주기 서비스 호출 시작 ####################
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!LorralioApplication.initialized) {
					new PageInfoTask().execute();
				}
			}
		};
		// Runs 500 ms after onCreate and starts PageInfoTask only if
		// LorralioApplication.initialized is still false at that moment.
		mHandler.sendEmptyMessageDelayed(0, 500);
		// ################ 다운로드 이후 시간차 주기 서비스 호출 종료 ####################

		Display display = getWindowManager().getDefaultDisplay();
		// 화면의 방향 Landscape, Portrait
		// xml레이아웃은 화면 방향에 따라서 자동으로 변경되었지만
		// 레이아웃에 설정된 값들은 변경되지 않기 때문에 수동으로 강제 지정해줘야 한다.
		// 레이아웃 설정 값들을 한번 초기화해주면 기존 설정 값들은 지워져 버린다
		if (display.getWidth() > display.getHeight()) {

			// Landscape
			String lessonNameCut;
			// Landscape keeps up to 20 characters of the lesson name and 8 of the object name: a
			// 25-character name shows its first 20 characters followed by "...".
			if (lessonName.length() > 20) {
				lessonNameCut = lessonName.substring(0, 20) + "...";
			} else {
				lessonNameCut = lessonName;
			}
			this.titleView.setText(lessonNameCut);
			this.subTitleView.setText(lessonNameCut);

			String objectNameCut = errorText;
			if (errorText.length() > 8) {
				objectNameCut = errorText.substring(0, 8) + "...";
			}

			this.objectView.setText(objectNameCut);

		} else {
			// Portrait
			if (lessonName != null) {
				String lessonNameCut;
				// Portrait uses the tighter limits of 6 and 4 characters, and leaves the titles
				// untouched when lessonName is null.
				if (lessonName.length() > 6) {
					lessonNameCut = lessonName.substring(0, 6) + "...";
				} else {
					lessonNameCut = lessonName;
				}
				this.titleView.setText(lessonNameCut);
				this.subTitleView.setText(lessonNameCut);

				String objectNameCut = errorText;
				if (errorText.length() > 4) {
					objectNameCut = errorText.substring(0, 4) + "...";
				}
				this.objectView.setText(objectNameCut);
			}

		}

		// Both control sets start the same way: record enabled, play, stop and send disabled, the
		// seek bar disabled and the view-mode button hidden; only which set is bound depends on
		// orientation.
		if (display.getWidth() > display.getHeight()) {
			bottomPanel = landscapeBottomPanel;

			recordButton = (ImageButton) findViewById(R.id.btnRecordL);
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);

			playButton = (ImageButton) findViewById(R.id.btnPlayL);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);

			stopButton = (ImageButton) findViewById(R.id.btnStopL);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);

			sendButton = (ImageButton) findViewById(R.id.btnSendL);
			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
			sendButton.setEnabled(false);

			totalTimeText = (TextView) findViewById(R.id.totalTimeL);
			currentTimeText = (TextView) findViewById(R.id.currentTimeL);

			audioSeekBar = (SeekBar) findViewById(R.id.seekBarL);
			audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
			audioSeekBar.setEnabled(false);

			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
			viewModeSwapButton.setVisibility(View.GONE);


		} else {

			bottomPanel = portraitBottomPanel;


			recordButton = (ImageButton) findViewById(R.id.btnRecordP);
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);

			playButton = (ImageButton) findViewById(R.id.btnPlayP);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);

			stopButton = (ImageButton) findViewById(R.id.btnStopP);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);

			sendButton = (ImageButton) findViewById(R.id.btnSendP);
			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
			sendButton.setEnabled(false);

			totalTimeText = (TextView) findViewById(R.id.totalTimeP);
			currentTimeText = (TextView) findViewById(R.id.currentTimeP);

			audioSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
			audioSeekBar.setEnabled(false);

			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			viewModeSwapButton.setVisibility(View.GONE);
		

		}

		// With the flag set the offline asset is loaded straight away, without the settings,
		// JavaScript bridge and clients that showNetworkErrorDialog installs.
		if (LorralioApplication.initialized) {
			webView.loadUrl("file:///android_asset/offline_mode.html");
			awaitingEndResponse = false;
		} else {
			showNetworkErrorDialog();
		}
		if (LorralioApplication.initialized) {
			// Progress is saved with true only on this path, where initialized is set.
			saveProgress(true);
		}
	}

	/**
	 * Configures the WebView, registers the JavaScript bridge, loads the page, shows a progress
	 * dialog and installs the clients that close the dialog when loading ends or fails; any
	 * exception is only printed.
	 */
	public void showNetworkErrorDialog() {
		try {

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			// Two separate JsBridge instances are exposed as callStudyQuiz and callTouch, and page
			// script can call every annotated method through either name.
			webView.addJavascriptInterface(new JsBridge(), "callStudyQuiz");
			webView.addJavascriptInterface(new JsBridge(), "callTouch");
			webView.requestFocus();
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// Choice of page: the sample asset in multi-recording mode, the offline asset when
			// initialized is set, and otherwise contentUrl, which may be empty.
			if (multiRecordingMode) {
				webView.loadUrl("file:///android_asset/multi_recording_sample.html");
			} else if (LorralioApplication.initialized){
				webView.loadUrl("file:///android_asset/offline_mode.html");
			}else{
				webView.loadUrl(contentUrl);
			}

			// Indeterminate and cancelable, so the user can dismiss it with back before loading
			// finishes.
			loadingDialog = ProgressDialog.show(EduContView40.this, null,
					loadingMessage, true, true);

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url, String msg,
						JsResult result) {
					// Page alerts become three-second toasts; confirm() lets the script's alert()
					// return, and returning true stops the WebView from showing its own dialog.
					Toast.makeText(context, msg, 3 * 1000).show();
					result.confirm();
					return true;
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {

					super.onPageStarted(view, url, null);

					// Shows the dialog again only for loads after the first one has finished; if
					// the user cancelled the dialog, pageLoading stays true and later loads show
					// no dialog at all.
					if (!pageLoading) {
						loadingDialog.onStart();
						loadingDialog.show();
						pageLoading = true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);

					// The flags are reset only when the dialog is still showing, which ties
					// pageLoading to the dialog's lifecycle.
					if (pageLoading && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						pageLoading = false;
						awaitingEndResponse = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// A load error closes the dialog the same way a finished load does, so the
					// spinner never stays up after a failure.
					if (pageLoading && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						pageLoading = false;
						awaitingEndResponse = false;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onShowWidjet(View view) {
		// Hands the right menu, top bar and arrow layouts to the base activity's showLayout.
		showLayout(view, rightMenuLayout, topBarLayout, arrowLayout, null);
	}

	public void onHideWidjet(View view) {
		// Same three layouts passed to the base activity's hideLayout; the single-tap handler
		// calls this with a null view.
		hideLayout(view, rightMenuLayout, topBarLayout, arrowLayout, null);
	}



	public void toggleRightMenu() {

		// The right menu is always closed first, then the top bar and arrows flip between shown
		// and hidden.
		if (rightMenuLayout.getVisibility() == View.VISIBLE) {
			rightMenuLayout.setVisibility(View.GONE);
		}

		if (topBarLayout.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	public void hideMenu() {
		// Hiding also closes the right menu, while showMenu leaves it as it was.
		this.topBarLayout.setVisibility(View.GONE);
		this.arrowLayout.setVisibility(View.GONE);
		rightMenuLayout.setVisibility(View.GONE);
	}

	public void showMenu() {
		this.topBarLayout.setVisibility(View.VISIBLE);
		this.arrowLayout.setVisibility(View.VISIBLE);
	}

	public void goPrevious() {
		// Uses the page list only when LorralioApplication.initialized is set; otherwise the page
		// script moves back itself through movePreviousQuiz.
		if (LorralioApplication.initialized) {
			// getNextPosition returns {object, page}; when it returns the current position
			// (nothing earlier exists) no progress is saved and the activity stays open.
			int[] next = getNextPosition(-1, objectNo, pageNo);
			int nextObject = next[0];
			int nextPage = next[1];
			if ((objectNo != nextObject) || (pageNo != nextPage)) {
				if (LorralioApplication.initialized) {
					saveProgress(false);
				}
				setCurrentPage(nextObject, nextPage);
				finish();
			}
		} else {
			movePreviousQuiz2();
		}

	}

	public void confirmStudyEnd() {
		// Reached from the page's onLeftClick; it looks one page back, and when one exists it only
		// updates the current page without finishing.
		int[] next = getNextPosition(-1, objectNo, pageNo);
		int nextObject = next[0];
		int nextPage = next[1];
		if ((objectNo != nextObject) || (pageNo != nextPage)) {
			setCurrentPage(nextObject, nextPage);
		} else {
			// At the first page nothing happens outside preview; in preview the message depends on
			// isDownloading.
			if (isPreview) {
				String msg = "";
				if (isDownloading) {
					msg = "학습을 종료합니다.";
				} else {
					msg = "학습 미리보기를 종료합니다.";
				}
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(msg)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										// Confirming turns a download preview into an upload by
										// swapping isDownloading for isUploading, then closes the
										// activity.
										if (isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								}).show();
			}
		}
	}

	/**
	 * The control timer is reset to its full length and restarted before the page-move check, so it
	 * is reset even when canGotoPage refuses the move.
	 */
	public void onLeftClick(View view) {
		// 페이지 이동 시 고용보험 제어 시간 재설정
		if(goyongControlTime.length() > 0){ 
			// goyongControlTime "10" restores 600,000 ms; an empty value leaves the remaining time
			// as it was.
			remainingTimeMs = Integer.parseInt(goyongControlTime) *
					60 * 1000;
		}
		// Dropping the pending tick before posting a new one keeps only one countdown loop
		// running.
		goyongTimerHandler.removeMessages(0);
		timerStopped = false;
		// The countdown is restarted only under the same carrierName and studyStatus condition
		// that onCreate uses.
		if (carrierName.equals("Y") && studyStatus.equals("ING")) {
			goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
		}

		if (!canGotoPage())
			return;
		
		enabled = true;
		goPrevious();
	}

	public void onRecordClick(View view) {

		// Only starts a recording: it needs the panel to be showing and no recording in progress;
		// stopping goes through onStopClick.
		if (answerPanelVisible && recordState == modeIdle) {
			if (needsPermissionCheck) {
				PermissionListener permissionListener = new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						// recordState is read when the grant arrives, and because setRecordState
						// acts on the state it is given, modeIdle starts a new recording.
						setRecordState(recordState);
					}
					@Override
					public void onPermissionDenied(
							List<String> deniedPermissions) {
						// A denied microphone permission is reported to the page so it can
						// re-enable its recording and answer buttons.
						webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					}
				};
				TedPermission.Builder builder = TedPermission.with(this);
				builder.setPermissionListener(permissionListener);
				builder.setPermissions(Manifest.permission.RECORD_AUDIO);
				builder.check();
			} else {
				setRecordState(recordState);
			}
		}

	}

	public void onPlayClick(View view) {
		playRecording();
	}

	public void playRecording() {
		// A three-way toggle: idle loads the file and starts, paused resumes, and playing pauses.
		if (playState == stateIdle) {
			// For example quizId "quiz2" in multi-recording mode gives
			// voiceDir/quiz2/voiceFileName, otherwise voiceDir/voiceFileName.
			String filepath = voiceDir + "/" + voiceFileName;
			if (multiRecordingMode) {
				filepath = voiceDir + "/" + currentQuizId + "/" + voiceFileName;
			}
			File audio = new File(filepath);
			if (!audio.exists()) {
				Toast.makeText(context, "먼저 녹음을 하신 후 진행하여 주십시오.", 3 * 1000)
						.show();
				return;
			}
			try {
				// MediaPlayer accepts a data source only in its idle state, hence reset() first
				// and one more reset and retry if it still throws IllegalStateException.
				player.reset();
				player.setOnPreparedListener(null);
				try {
				player.setDataSource(filepath);
				} catch(IllegalStateException e) {
					player.reset();
					player.setDataSource(filepath);
				}
				// prepare() blocks until the local file is ready, so the duration is valid on the
				// next line.
				player.prepare();

				// A 12,500 ms file sets the seek bar maximum to 12500 and shows formatTime(12),
				// "00:12", as total time.
				durationMs = player.getDuration();

				audioSeekBar.setProgress(0);
				audioSeekBar.setMax(durationMs);
				totalTime = formatTime(durationMs / 1000);
				totalTimeText.setText(totalTime);
				currentTimeText.setText("00:00");

				// When the clip ends the buttons go back to idle and the next play starts from the
				// beginning.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setPlayState(stateIdle);
						positionMs = 0;
					}
				});
				// The player only starts inside setPlayState; if any earlier step throws,
				// playState stays idle and the buttons do not change.
				setPlayState(statePlaying);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch(Exception e) {
				// catch MalformedURLException, IOException
			}

		} else if (playState == statePaused) {
			setPlayState(statePlaying);
		} else {
			setPlayState(statePaused);
		}
	}

	/**
	 * Loads a file the way playRecording does but does not start it or reset the seek bar
	 * progress; recordAnswer(String) uses it and then calls setPlayState(stateIdle).
	 */
	public void prepareAudio(String filepath) {
		try {
			player.reset();
			player.setOnPreparedListener(null);
			try {
				player.setDataSource(filepath);
			} catch(IllegalStateException e) {
				player.reset();
				player.setDataSource(filepath);
			}
			
			player.prepare();

			durationMs = player.getDuration();

			audioSeekBar.setMax(durationMs);
			totalTime = formatTime(durationMs / 1000);
			totalTimeText.setText(totalTime);
			currentTimeText.setText("00:00");

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setPlayState(stateIdle);
					positionMs = 0;
				}
			});
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch(Exception e) {
			// catch MalformedURLException, IOException
		}
	}

	/**
	 * Stops any current playback, then loads the path, which can be a remote URL, and plays it.
	 * prepareAsync() is used, so playback starts from the prepared callback without blocking the UI thread.
	 */
	public void playAudio(String filepath) {

		// Stopping first restores idle buttons and stops the poll loop before the player is reset.
		if (playState != stateIdle) {
			setPlayState(stateIdle);
		}

		try {
			player.reset();
			try {
			player.setDataSource(filepath);
			} catch(IllegalStateException e) {
				player.reset();
				player.setDataSource(filepath);
			}
			// Buttons and times are set only once the remote file is prepared; the listener clears
			// itself so a later prepare cannot start playback a second time.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setOnPreparedListener(null);
					durationMs = player.getDuration();

					audioSeekBar.setMax(durationMs);
					totalTime = formatTime(durationMs / 1000);
					totalTimeText.setText(totalTime);
					currentTimeText.setText("00:00");
					setPlayState(statePlaying);
				}
			});
			player.prepareAsync();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setPlayState(stateIdle);
					positionMs = 0;
				}
			});
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch(Exception e) {
			// catch MalformedURLException, IOException
		}
	}

	public void onStopClick(View view) {
		// While recording, the stop button ends the recording, since setRecordState is given the
		// current state modeRecording; otherwise it stops playback.
		if (recordState == modeRecording) {
			setRecordState(modeRecording);
		} else if (playState != stateIdle) {
			setPlayState(stateIdle);
		}

	}

	public void onSendClick(View view) {

		// Playback is stopped first so the player is idle before the upload begins.
		if (playState != stateIdle) {
			setPlayState(stateIdle);
		}

		Log.e("_TEST", "[40.onSendClick]=====================");

		// Always the flat path voiceDir/voiceFileName, even in multi-recording mode.
		String filepath = voiceDir + "/" + voiceFileName;
		File audio = new File(filepath);
		if (!audio.exists()) {
			Toast.makeText(context, "먼저 녹음을 하신 후 진행하여 주십시오.", 3 * 1000).show();
			return;
		}

		String moduleName = "";
		moduleName = XmlDataParser.getValueAt(manifestMap,
				"manifest\\moduleName", 0);

		// The upload uses the server URL and field name of the base activity, the module name from
		// the manifest, and the fileName, filePath and uploadToken last stored by
		// correctRecordAnswer.
		FileUtils.ProgressUploadTask upNow = new FileUtils.ProgressUploadTask(
				this);
		upNow.execute(uploadServerUrl, uploadFieldName, filepath, moduleName,
				fileName, filePath, uploadToken);
	}// 끝 onSend

	public void hideRecordPanel() {
		// While a recording runs the panel stays visible, so the stop button stays reachable.
		if (!recording) {
			bottomPanel.setVisibility(View.GONE);
			answerPanelVisible = false;
		}
	}

	public void onCloseClickL(View view) {
		hideRecordPanel();
	}

	public void onCloseClickP(View view) {
		hideRecordPanel();
	}

	/**
	 * 녹음 시작 및 정지
	 * */
	private void setRecordState(int state) {

		// The argument is the current state and the switch toggles it: modeIdle starts a recording
		// and modeRecording stops one.
		switch (state) {
		case modeIdle:
			initRecorder();
			// A failed prepare in initRecorder leaves recorder null, and recording does not start.
			if (recorder == null) {
				break;
			}
			// recorder.start() follows prepare() in initRecorder, which MediaRecorder requires.
			recorder.start();
			recording = true;
			// The one-second timer tick and recordState = modeRecording together keep
			// recordTimerHandler counting.
			recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
			recordState = modeRecording;

			audioSeekBar.setEnabled(false);

			hasRecording = false;

			recordButton.setBackgroundResource(R.drawable.btn_recording_start);
			recordButton.setEnabled(false);

			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);

			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
			stopButton.setEnabled(true);

			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
			sendButton.setEnabled(false);

			totalTimeText.setText("00:00");
			currentTimeText.setText("00:00");
			break;

		case modeRecording:

			// recordState goes back to idle before the recorder stops, so the next timer tick ends
			// the count and zeroes recordSeconds.
			hasRecording = true;
			recordState = modeIdle;
			// recording preparet 되었던 Method. nullPointException 발생가능
			stopRecorder(recorder);
			recorder.release();
			recording = false;

			audioSeekBar.setEnabled(true);

			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);

			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
			playButton.setEnabled(true);

			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);

			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
			sendButton.setEnabled(true);

			// Tells the page that the recording finished so it can re-enable its own buttons.
			webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
			break;
		}
	}

	/**
	 * 녹음을 위한 파일 초기화
	 * */
	private void initRecorder() {

		// Every recording gets a name from message, year, authKey, the account id and lesson:
		// values m, y, k, u and l give "m_y_k_u_l.mp4".
		String userid = getAccountId();
		voiceFileName = message + "_" + year + "_" + authKey + "_" + userid
				+ "_" + lesson + ".mp4";
		File flVoiceFile = new File(voiceDir + "/" + voiceFileName);

		if (multiRecordingMode) {
			flVoiceFile = new File(voiceDir + "/" + currentQuizId + "/"
					+ voiceFileName);
		}

		Log.e(logTag, "[initRecorder : flVoiceFile]======================="
				+ voiceDir + "/" + voiceFileName);

		// In multi-recording mode the quiz's subfolder is created on demand; otherwise the flat
		// voice folder is recreated if it was removed.
		if (multiRecordingMode) {
			if (!flVoiceFile.exists()) {
				FileUtils.makeDirs(voiceDirFile + "/" + currentQuizId);
			}
		} else {
			if (!voiceDirFile.exists()) {
				FileUtils.makeDirs(voiceDirFile);
			}
		}

		recorder = new MediaRecorder();

		// MediaRecorder requires this order: audio source, then output format, then encoder and
		// output file, all before prepare().
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		recorder.setOutputFile(flVoiceFile.getAbsolutePath());

		// If prepare fails the recorder is released and nulled, which setRecordState checks before
		// starting.
		try {
			recorder.prepare();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			recorder.release();
			recorder = null;
		} catch (IOException e2) {
			e2.printStackTrace();
			recorder.release();
			recorder = null;
		}

	}

	/**
	 * 녹음 재생 및 정지
	 * */
	private void setPlayState(int state) {

		// Each case sets both the player and every button, so a state can be entered again to
		// refresh the UI after other code changed the buttons.
		switch (state) {

		case stateIdle:
			// Turning playbackActive off ends the 200 ms poll at its next tick.
			playbackActive = false;

			audioSeekBar.setProgress(0);

			// A paused player is not stopped here; the next playRecording resets it before
			// loading.
			if (player.isPlaying()) {
				player.stop();
			}

			currentTimeText.setText("00:00");

			playState = stateIdle;

			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);
			
			// After a question clip (answerType 0) the record button stays disabled; after an
			// answer clip (1) or the user's own recording (2) it is enabled again.
			if(answerType==1||answerType==2) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
			} else {
				recordButton.setBackgroundResource(R.drawable.btn_recording_over);
				recordButton.setEnabled(false);
			}

			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
			sendButton.setEnabled(true);
			break;

		case statePlaying:
			// Each entry into playing posts another poll tick and restarts the loop that the idle
			// and paused states ended.
			playbackActive = true;
			playbackHandler.sendEmptyMessageDelayed(0, 200);

			playState = statePlaying;

			player.start();

			playButton
					.setBackgroundResource(R.drawable.btn_recordingpause_over);

			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
			stopButton.setEnabled(true);

			recordButton.setBackgroundResource(R.drawable.btn_recording_over);
			recordButton.setEnabled(false);

			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
			sendButton.setEnabled(false);

			break;

		case statePaused:
			playbackActive = false;

			// pause() keeps the position, so the next statePlaying resumes from the same place.
			player.pause();

			playState = statePaused;

			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);

			stopButton.setEnabled(true);

			recordButton.setBackgroundResource(R.drawable.btn_recording_over);
			recordButton.setEnabled(false);

			sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
			sendButton.setEnabled(false);
			break;
		}
	}

	private boolean isQuizDirInVoiceDir(String quizId) {
		// Canonical paths resolve "." and ".." first: "quiz1" gives voiceDir/quiz1, which starts
		// with voiceDir plus a separator, so it passes; "../x" resolves outside and fails.
		try {
			// The trailing separator keeps a sibling folder whose name merely starts with the same
			// letters from matching, and an empty id resolves to voiceDir itself, which lacks the
			// separator and fails.
			String base = voiceDirFile.getCanonicalPath() + File.separator;
			String dir = new File(voiceDir + "/" + quizId).getCanonicalPath();
			return dir.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Pauses, jumps to the new position and resumes, so dragging the seek bar while playing or
	 * paused ends with playback running; while idle the bar goes back to 0.
	 */
	private void seekPlayback(int msec) {
		if (player != null) {
			// While idle there is nothing loaded to seek in, so the thumb snaps back to 0.
			if (playState == stateIdle) {
				positionMs = 0;
				audioSeekBar.setProgress(0);
				return;
			}
			player.pause();
			player.seekTo(msec);
			// Entering playing after seekTo also restarts the poll loop that pause had no chance
			// to end.
			setPlayState(statePlaying);
		}

	}

	private String formatTime(int second) {
		// Hours appear only when non-zero: 75 gives "01:15" and 3725 gives "01:02:05".
		int hour = second / 3600;
		second = second % 3600;
		int min = second / 60;
		second = second % 60;
		DecimalFormat format = new DecimalFormat("00");
		StringBuilder builder = new StringBuilder();
		if (hour > 0) {
			builder.append(format.format(hour));
			builder.append(":");
		}
		builder.append(format.format(min));
		builder.append(":");
		builder.append(format.format(second));
		return builder.toString();
	}

	@Override
	public void onDestroy() {
		// Both handler loops are told to stop before the player and recorder are released.
		playbackActive = false;
		timerStopped = true; /* [고용제어] 안드로이드 핸들러 삭제/액티비티 파괴 대응 */
		if (player != null) {
			playState = stateIdle;
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		// The recorder is stopped only while a recording runs; an idle recorder was already
		// released by setRecordState.
		if (recorder != null) {
			recordState = modeIdle;
			if (recording) {
				recording = false;
				stopRecorder(recorder);
				recorder.release();
			}
		}
		// Removing the voice folder means no recording outlives the activity.
		if (voiceDirFile.exists()) {
			FileUtils.deleteRecursive(voiceDirFile);
		}
		// super.onDestroy() runs last, after all media and files are let go.
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first; when it reports the event handled, such
		// as a qualifying fling, the event never reaches the WebView or the buttons.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	/**
	 * On rotation the same fields are rebound to the other orientation's views and their look is
	 * rebuilt from hasRecording, recordState and playState; handlers read these fields each time,
	 * so later updates reach the visible controls.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String lessonNameCut = "";

		// The title cut uses the same limits as onCreate, 6 characters in portrait and 20 in
		// landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (lessonName.length() > 6) {
				lessonNameCut = lessonName.substring(0, 6) + "...";
			} else {
				lessonNameCut = lessonName;
			}

			this.titleView.setText(lessonNameCut);
			this.subTitleView.setText(lessonNameCut);

			// Both panels are hidden first and only the new one is shown again, and only when
			// answerPanelVisible is set.
			landscapeBottomPanel.setVisibility(View.GONE);
			portraitBottomPanel.setVisibility(View.GONE);

			bottomPanel = portraitBottomPanel;
			if (answerPanelVisible) {
				bottomPanel.setVisibility(View.VISIBLE);
			}

			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			viewModeSwapButton.setVisibility(View.GONE);

			recordButton = (ImageButton) findViewById(R.id.btnRecordP);
			playButton = (ImageButton) findViewById(R.id.btnPlayP);
			stopButton = (ImageButton) findViewById(R.id.btnStopP);
			sendButton = (ImageButton) findViewById(R.id.btnSendP);

			audioSeekBar = (SeekBar) findViewById(R.id.seekBarP);
			audioSeekBar.setOnSeekBarChangeListener(seekBarListener);

			if (hasRecording) {
				audioSeekBar.setEnabled(true);
			} else {
				audioSeekBar.setEnabled(false);
			}

			totalTimeText = (TextView) findViewById(R.id.totalTimeP);
			currentTimeText = (TextView) findViewById(R.id.currentTimeP);

			// The restored seek bar takes durationMs and positionMs, so a 12,500 ms clip stopped
			// at 4,000 ms shows the thumb about a third of the way along.
			if (hasRecording) {
				audioSeekBar.setEnabled(true);
				audioSeekBar.setMax(durationMs);
				audioSeekBar.setProgress(positionMs);
				totalTimeText.setText(totalTime);
			} else {
				audioSeekBar.setEnabled(false);
			}

			// The first matching branch wins: without a recording and idle the panel is ready to
			// record; an active recording is checked before any playback state.
			if (hasRecording == false && recordState == modeIdle) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);

				stopButton
						.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (recordState == modeRecording) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);

				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (hasRecording == true && playState == statePlaying) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);

				playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
				playButton.setEnabled(true);

				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (hasRecording == true && playState == stateIdle) {
				// Assigning stateIdle here only repeats the tested value.
				playState = stateIdle;
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);

				stopButton
						.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
				sendButton.setEnabled(true);

			} else if (hasRecording == true && playState == statePaused) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(false);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);

				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
				sendButton.setEnabled(true);
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Landscape mirrors the portrait logic with the L views, though its playing and idle
			// branches set images and stop state without touching the play button's enabled flag.
			if (this.lessonName.length() > 20) {
				lessonNameCut = lessonName.substring(0, 20) + "...";
			} else {
				lessonNameCut = lessonName;
			}
			this.titleView.setText(lessonNameCut);
			this.subTitleView.setText(lessonNameCut);

			landscapeBottomPanel.setVisibility(View.GONE);
			portraitBottomPanel.setVisibility(View.GONE);

			bottomPanel = landscapeBottomPanel;
			if (answerPanelVisible) {
				bottomPanel.setVisibility(View.VISIBLE);
			}

			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
			viewModeSwapButton.setVisibility(View.GONE);

			recordButton = (ImageButton) findViewById(R.id.btnRecordL);
			playButton = (ImageButton) findViewById(R.id.btnPlayL);
			stopButton = (ImageButton) findViewById(R.id.btnStopL);
			sendButton = (ImageButton) findViewById(R.id.btnSendL);

			audioSeekBar = (SeekBar) findViewById(R.id.seekBarL);
			audioSeekBar.setOnSeekBarChangeListener(seekBarListener);

			totalTimeText = (TextView) findViewById(R.id.totalTimeL);
			currentTimeText = (TextView) findViewById(R.id.currentTimeL);

			if (hasRecording) {
				audioSeekBar.setEnabled(true);
				audioSeekBar.setMax(durationMs);
				audioSeekBar.setProgress(positionMs);
				totalTimeText.setText(totalTime);

			} else {
				audioSeekBar.setEnabled(false);
			}

			if (hasRecording == false && recordState == modeIdle) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);

				stopButton
						.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (recordState == modeRecording) {

				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);

				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (hasRecording == true && playState == statePlaying) {

				playButton
						.setBackgroundResource(R.drawable.btn_recordingpause_over);

				stopButton
						.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
				sendButton.setEnabled(false);

			} else if (hasRecording == true && playState == stateIdle) {
				playState = stateIdle;
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

				stopButton
						.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);

				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
				sendButton.setEnabled(true);

			} else if (hasRecording == true && playState == statePaused) {

				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);

				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(false);

				sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
				sendButton.setEnabled(true);
			}
		}

		// postInvalidate on the root asks for a full redraw after all the swaps.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_rootview);
		layout.postInvalidate();
	}

	/**
	 * Methods here are called by page JavaScript on a WebView thread, not the UI thread, so each
	 * one that touches views or player state posts its work through uiHandler, onRightClick and
	 * onLeftClick included.
	 */
	private class JsBridge {

		/**
		 * Ends any recording the same way setRecordState does, but without the page callback or a
		 * send-button change, then resets playback and the whole control set for the current
		 * orientation and hides the panel.
		 */
		@JavascriptInterface
		public void nextQuiz() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					totalTimeText.setText("00:00");
					currentTimeText.setText("00:00");

					/* 녹음준비 중에 nextQuiz 일때 녹음완료 */
					if (recordState == modeRecording) {
						hasRecording = true;
						recordState = modeIdle;
						stopRecorder(recorder);
						recorder.release();
						recording = false;
						audioSeekBar.setEnabled(true);

						recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
						recordButton.setEnabled(true);

						playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
						playButton.setEnabled(true);

						stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
						stopButton.setEnabled(false);

					}

					// setPlayState enables send; the rebinding below overrides record, play and
					// stop, while the send button keeps what setPlayState gave it.
					setPlayState(stateIdle);
		
					// Orientation is decided by comparing the display's width and height, the same
					// test onCreate uses.
					if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
							.getDefaultDisplay().getHeight()) {

						bottomPanel = landscapeBottomPanel;

						recordButton = (ImageButton) findViewById(R.id.btnRecordL);
						recordButton
								.setBackgroundResource(R.drawable.btn_recording_stop);
						recordButton.setEnabled(true);

						playButton = (ImageButton) findViewById(R.id.btnPlayL);
						playButton
								.setBackgroundResource(R.drawable.btn_recordingplay_out);
						playButton.setEnabled(false);

						stopButton = (ImageButton) findViewById(R.id.btnStopL);
						stopButton
								.setBackgroundResource(R.drawable.btn_recordingstop_out);
						stopButton.setEnabled(false);

						totalTimeText = (TextView) findViewById(R.id.totalTimeL);
						currentTimeText = (TextView) findViewById(R.id.currentTimeL);

						audioSeekBar = (SeekBar) findViewById(R.id.seekBarL);
						audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
						audioSeekBar.setEnabled(false);
						
						viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
						viewModeSwapButton.setVisibility(View.GONE);

					} else {
						bottomPanel = portraitBottomPanel;

						recordButton = (ImageButton) findViewById(R.id.btnRecordP);
						recordButton
						.setBackgroundResource(R.drawable.btn_recording_stop);
						recordButton.setEnabled(true);

						playButton = (ImageButton) findViewById(R.id.btnPlayP);
						playButton
								.setBackgroundResource(R.drawable.btn_recordingplay_out);
						playButton.setEnabled(false);

						stopButton = (ImageButton) findViewById(R.id.btnStopP);
						stopButton
								.setBackgroundResource(R.drawable.btn_recordingstop_out);
						stopButton.setEnabled(false);

						totalTimeText = (TextView) findViewById(R.id.totalTimeP);
						currentTimeText = (TextView) findViewById(R.id.currentTimeP);

						audioSeekBar = (SeekBar) findViewById(R.id.seekBarP);
						audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
						audioSeekBar.setEnabled(false);

						viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
						viewModeSwapButton.setVisibility(View.GONE);

					}
					// The panel is hidden and answerPanelVisible cleared, so onRecordClick ignores
					// taps until the page opens the panel again.
					bottomPanel.setVisibility(View.GONE);
					answerPanelVisible = false;

				}
			});
		}

		/**
		 * Opens the panel ready to record for a single-answer page; the send button is made
		 * invisible, which keeps its space in the layout.
		 */
		@JavascriptInterface
		public void recordAnswer() {
			uiHandler.post(new Runnable() {
				public void run() {
					recordButton
							.setBackgroundResource(R.drawable.btn_recording_stop);
					recordButton.setEnabled(true);

					if (topBarLayout.getVisibility() == View.VISIBLE) {
						hideMenu();
					}
					bottomPanel.setVisibility(View.VISIBLE);
					answerPanelVisible = true;
					
					// The check for a null sendButton repeats across these bridge methods before
					// the button is touched.
					if (sendButton != null) 
						sendButton.setVisibility(View.INVISIBLE);
				}
			});
		}

		@JavascriptInterface
		public void recordAnswer(final String quizId) {

			// Runs on the bridge thread before anything is posted, so an id whose folder would
			// fall outside voiceDir is dropped without changing any state.
			if (!isQuizDirInVoiceDir(quizId)) {
				return;
			}

			uiHandler.post(new Runnable() {
				public void run() {
				
					// A new quiz cannot be selected while a recording is running.
					if (recordState == modeRecording) {

						Toast.makeText(context, "먼저 녹음을 완료하신 후 진행하여 주십시오.",
								Toast.LENGTH_SHORT).show();
						return;

					} else {

						// Same quiz with no recording yet: the panel is reset for a fresh
						// recording and the id is kept.
						if (currentQuizId.equalsIgnoreCase(quizId)
								&& !(new File(voiceDir
										+ "/"
										+ currentQuizId
										+ "/"
										+ voiceFileName).exists())) {

							recordState = modeIdle;
							playState = stateIdle;

							// 녹음 준비
							recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
							recordButton.setEnabled(true);

							if (topBarLayout.getVisibility() == View.VISIBLE) {
								hideMenu();
							}
							bottomPanel.setVisibility(View.VISIBLE);
							answerPanelVisible = true;
							
						
							if (sendButton != null)
								sendButton.setVisibility(View.INVISIBLE);

							totalTimeText.setText("00:00");
							currentTimeText.setText("00:00");

						} else if ((!currentQuizId.equalsIgnoreCase(quizId))
								&& !(new File(voiceDir
										+ "/"
										+ quizId
										+ "/"
										+ voiceFileName).exists())) {

							// 학습단위의 퀴즈목록 리스트에서 다른문제를 클릭시 현재 재생상태가
							// 재생과 일시정지중이면[녹음파일이 있는경우] 강제로 정지한다.
							String tempPath = (voiceDir + "/"
									+ currentQuizId + "/" + voiceFileName);
							// Another quiz with no recording: playback of the current quiz's file
							// is stopped first, the panel is reset, then the id switches.
							File tempFile = new File(tempPath);
							if (tempFile.exists()) {
								if ((playState == statePlaying || playState == statePaused)) {
									setPlayState(stateIdle);
								}
							}

							
							recordState = modeIdle;
							playState = stateIdle;

							recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
							recordButton.setEnabled(true);

							if (topBarLayout.getVisibility() == View.VISIBLE) {
								hideMenu();
							}
							bottomPanel.setVisibility(View.VISIBLE);
							answerPanelVisible = true;
				
							if (sendButton != null) {
								
								sendButton.setVisibility(View.INVISIBLE);
							}

							totalTimeText.setText("00:00");
							currentTimeText.setText("00:00");

							currentQuizId = quizId; // 퀴즈Id를 변경한다.
						} else {

							// Otherwise the chosen quiz already has a file; playback of the
							// current quiz is stopped, the file is loaded without playing, and the
							// panel's visibility is left unchanged.
							String tempPath = (voiceDir + "/"
									+ currentQuizId + "/" + voiceFileName);

							File tempFile = new File(tempPath);
							if (tempFile.exists()) {
								if ((playState == statePlaying || playState == statePaused)) {
									setPlayState(stateIdle);
								}
							}

							// voiceFileName is whatever initRecorder set last, so these checks
							// look for the current name inside each quiz folder.
							File audio = new File(voiceDir + "/" + quizId + "/"
									+ voiceFileName);
							if (audio.exists()) {

								recordState = modeIdle;
								playState = stateIdle;

								// 새로 들어온 퀴즈 녹음여부에 따라 녹음가능,녹음듣기 오디오 준비
								prepareAudio(voiceDir + "/" + quizId + "/"
										+ voiceFileName);
								setPlayState(stateIdle); // 녹음가능 문제설정

								recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
								recordButton.setEnabled(true);

								positionMs = 0;
							}
							currentQuizId = quizId; // 퀴즈Id를 변경한다.
						}

					}

				}
			});
		}

		/**
		 * Stores the upload parameters that onSendClick sends and opens the panel with play and
		 * send disabled; send turns on when a recording is stopped.
		 */
		@JavascriptInterface
		public void correctRecordAnswer(final String cFileName,final String cFilePath,final String cUploadToken) {
			uiHandler.post(new Runnable() {
				public void run() {
					fileName = cFileName;
					filePath = cFilePath;
					uploadToken = cUploadToken;
					
					if (topBarLayout.getVisibility() == View.VISIBLE) {
						hideMenu();
					}
					
					bottomPanel.setVisibility(View.VISIBLE);
					answerPanelVisible = true;

					if (sendButton != null) {

						playButton
						.setBackgroundResource(R.drawable.btn_recordingplay_out);
						playButton.setEnabled(false);
						sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
						sendButton.setEnabled(false);
						sendButton.setVisibility(View.VISIBLE);
						
					}

				}
			});
		}

		
		/**
		 * answerType 2 keeps the record button usable after playback; playback starts only when a
		 * recording exists and the player is not already playing, and playRecording resumes a
		 * paused clip.
		 */
		@JavascriptInterface
		public void listenMyRecording() {
			uiHandler.post(new Runnable() {
				public void run() {

						answerType = 2;
						
						if (topBarLayout.getVisibility() == View.VISIBLE) {
							hideMenu();
						}

						bottomPanel.setVisibility(View.VISIBLE);
						answerPanelVisible = true;
						
						if (sendButton != null)
							sendButton.setVisibility(View.INVISIBLE);

						if (player != null) {
							if (!player.isPlaying()) {
								if (hasRecording) {
									playRecording();
								}
							}
						}
				}
			});
		}

		/**
		 * Skips everything when the same quiz is already playing or paused; otherwise it stops any
		 * other playback, switches currentQuizId and plays.
		 */
		@JavascriptInterface
		public void listenMyRecording(final String quizId) {

			if (!isQuizDirInVoiceDir(quizId)) {
				return;
			}

			uiHandler.post(new Runnable() {
				public void run() {

					if (recordState == modeRecording) {

						Toast.makeText(context, "먼저 녹음을 완료하신 후 진행하여 주십시오.",
								Toast.LENGTH_SHORT).show();
						return;

					} else {
						if ((currentQuizId.equalsIgnoreCase(quizId))
								&& (playState == statePlaying || playState == statePaused)) {
				
						} else {

							String tempPath = (voiceDir + "/"
									+ currentQuizId + "/" + voiceFileName);

							File tempFile = new File(tempPath);
							if (tempFile.exists()) {
								if ((playState == statePlaying || playState == statePaused)) {
									setPlayState(stateIdle);
								}
							}
							currentQuizId = quizId; // 현재문제 클릭된 퀴즈Id로 할당
							answerType = 2;

							if (topBarLayout.getVisibility() == View.VISIBLE) {
								hideMenu();
							}

							bottomPanel.setVisibility(View.VISIBLE);
							answerPanelVisible = true;
							if (sendButton != null) {
								sendButton.setVisibility(View.INVISIBLE);
							}

							if (player != null) {
							
								if (!player.isPlaying()) {
									
									if (hasRecording) {
									
										// Forcing idle makes playRecording load the file instead
										// of pausing or resuming; hasRecording is a single flag,
										// not one per quiz.
										playState = stateIdle;
										playRecording();
									}

								}
							}
						}
					}

				}
			});
		}

		/**
		 * answerType 0 disables the record button once the clip ends; answerPanelVisible is not
		 * set here, so onRecordClick keeps ignoring taps unless an earlier call set it.
		 */
		@JavascriptInterface
		public void listenQuestion(final String soundFilename) {
			uiHandler.post(new Runnable() {
				public void run() {

					answerType = 0;
			
					if (sendButton != null)
						sendButton.setVisibility(View.INVISIBLE);

					// An empty file name only hides send and sets answerType, without showing the
					// panel or playing anything.
					if (soundFilename.length() > 0) {
						if (topBarLayout.getVisibility() == View.VISIBLE) {
							hideMenu();
						}
						bottomPanel.setVisibility(View.VISIBLE);
						String playpath = "http://" + wwwHost
								+ courseCode
								+ mainFile.replace(".xml", "") + "/"
								+ soundFilename;
						playAudio(playpath);
					}
				}
			});
		}

		/**
		 * Like listenQuestion, but answerType 1 leaves recording enabled afterwards and the panel
		 * is marked visible.
		 */
		@JavascriptInterface
		public void listenAnswer(final String soundFilename) {
			uiHandler.post(new Runnable() {
				public void run() {

					answerType = 1;
					
					if (sendButton != null)
						sendButton.setVisibility(View.INVISIBLE);

					if (soundFilename.length() > 0) {
						if (topBarLayout.getVisibility() == View.VISIBLE) {
							hideMenu();
						}
						bottomPanel.setVisibility(View.VISIBLE);
						answerPanelVisible = true;

						String playpath = "http://" + wwwHost
								+ courseCode
								+ mainFile.replace(".xml", "") + "/"
								+ soundFilename;

						playAudio(playpath);
					}
				}
			});
		}

		/**
		 * touchstart and touchend keep touchEnded in step with touches inside the page; a native
		 * single tap also clears it.
		 */
		@JavascriptInterface
		public void touchstart() {
			uiHandler.post(new Runnable() {
				public void run() {
					touchEnded = false;
				}
			});
		}

		@JavascriptInterface
		public void touchend() {
			uiHandler.post(new Runnable() {
				public void run() {
					touchEnded = true;
				}
			});
		}

		/**
		 * The page's right and left buttons skip the countdown reset and the canGotoPage check
		 * that the View handlers perform.
		 */
		@JavascriptInterface
		public void onRightClick() {
			uiHandler.post(new Runnable() {
				public void run() {
					completeStudy();
				}
			});
		}

		@JavascriptInterface
		public void onLeftClick() {
			uiHandler.post(new Runnable() {
				public void run() {
					confirmStudyEnd();
				}
			});
		}

		/**
		 * Lets the page request the same forward move that the countdown dialog's OK button
		 * performs.
		 */
		@JavascriptInterface
		public void moveQuiz() {
			uiHandler.post(new Runnable() {
				public void run() {
					goNext();
				}
			});
		}

	}

	public void completeStudy() {

		// Looks one page forward; the last page returns its own position and falls to the preview
		// branch.
		int[] next = getNextPosition(+1, objectNo, pageNo);
		int nextObject = next[0];
		int nextPage = next[1];
		if ((objectNo != nextObject) || (pageNo != nextPage)) {
			// While nextStudyPending is set the move is only logged and the activity stays on this
			// page.
			if (nextStudyPending){
				Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
			} else {
				if (LorralioApplication.initialized) {
					saveProgress(false);
				}
				setCurrentPage(nextObject, nextPage);
				finish();
			}
		} else {
			// At the last page nothing happens outside preview; in preview a completion dialog
			// closes the activity.
			if (isPreview) {
				String msg = "";
				if (isDownloading) {
					msg = "학습을 완료하였습니다.";
				} else {
					msg = "학습 미리보기를 완료하였습니다.";
				}

				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(msg)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										if (isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								}).show();
			}
		}

	}

	/**
	 * The same timer reset as onLeftClick: the full time is restored and the countdown restarted
	 * before the move check.
	 */
	public void onRightClick(View view) {
		// 페이지 이동 시 고용보험 제어 시간 재설정
		if(goyongControlTime.length() > 0){ 
			// Same conversion as onLeftClick: "10" minutes restores 600,000 ms.
			remainingTimeMs = Integer.parseInt(goyongControlTime) *
					60 * 1000;
		}
		// The pending tick is dropped before reposting so two countdown loops never run at once.
		goyongTimerHandler.removeMessages(0);
		timerStopped = false;
		if (carrierName.equals("Y") && studyStatus.equals("ING")) {
			goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
		}

		if (!canGotoPage())
			return;

		enabled = true;

		goNext();
	}

	/**
	 * Reached from the right button, the countdown dialog and the page's moveQuiz; with
	 * initialized set it walks the page list, otherwise it asks the page script to move.
	 */
	public void goNext() {
		if (LorralioApplication.initialized) {
			Log.e(logTag, "[Right]================ OFF study ");
			completeStudy();
		} else {
			moveNextQuiz2();
		}
	}

	/**
	 * Calls the page's moveNextQuiz; a missing WebView or any exception simply leaves the page
	 * where it is.
	 */
	public void moveNextQuiz2() {
		try {
			if (webView == null) {
				return;
			}
			webView.loadUrl("javascript:moveNextQuiz()");
		} catch (Exception e) {
		}
	}

	public void movePreviousQuiz2() {
		try {
			if (webView == null) {
				return;
			}
			webView.loadUrl("javascript:movePreviousQuiz()");
		} catch (Exception e) {
		}
	}

	public void btnShowPopupClick(View view) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only the two buttons registered in onCreate reach here, and btn_downloadMgr has a listener
	 * only when LorralioApplication.initialized was false.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_downloadMgr:
			onDownloadSub(view);
			break;
		case R.id.btn_guide:
			onGuideSub(view);
			break;
		}

	}

	/**
	 * The menus are closed before the base activity's guide action runs.
	 */
	public void onGuideSub(View view) {
		onHideWidjet(view);
		onGuide(view);
	}
	
	/**
	 * The menus are closed before the base activity's download action runs.
	 */
	public void onDownloadSub(View view) {
		onHideWidjet(view);
		onDownload(view);
	}

}
