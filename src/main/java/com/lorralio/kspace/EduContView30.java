/*
 * Shows one lesson page in a WebView and lets the learner record, replay and upload a spoken
 * answer, and play question or answer clips fetched from the content host. onCreate reads the
 * table-of-contents JSON and page position from the intent extras, builds contentUrl, binds the
 * landscape or portrait answer panel, then loads either the page or an offline asset. Page scripts
 * drive the panel through StudyJsBridge, whose calls are posted to the main thread. Button clicks
 * funnel into changeRecordState and changePlayState, which keep recordState, playState,
 * hasRecording and the button images in step, while Handler loops poll the recording time and the
 * playback position and run a countdown that advances the page when it runs out. moveToPrevious
 * and moveToNext ask getNextPosition for the neighbouring page, and in preview mode end the
 * session at either end.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView30 extends LorralioActivity {

	final String CLASS_NAME				= "EduContView30";
	
	Context context = null;
	private WebView webView;
	ProgressDialog loadingDialog;

	LinearLayout contViewPageLayout;

	LinearLayout rightMenu;
	private TextView totalPageView;
	private TextView currentPageView;
	FrameLayout topLayout, bottomLayout, bottomLandLayout, bottomPortLayout;
	FrameLayout arrowLayout;
	ImageButton widgetButton, recordButton, playButton, stopButton, viewModeSwapButton;
	ImageButton sendButton;
	private SeekBar progressBar;
	private TextView totalTimeView, currentTimeView;
	private MediaRecorder recorder;
	/**
	 * True while a page load is in progress; onReceivedError only dismisses the loading dialog
	 * while it is set, and onPageFinished clears it.
	 */
	private boolean pageLoading = true;

	String contentUrl = "";
	boolean flagS = false;
	boolean flagT = false;
	public GestureDetector gestureDetector;

	/**
	 * Filled from the "subjCode" extra in onCreate.
	 */
	String subjectCode11 = "";
	int objectNumber = 1;  // 오브젝트 번호 기억
	/**
	 * Together with objectNumber, this is the current position. moveToPrevious and moveToNext pass
	 * both to getNextPosition and compare the result against them to detect the first or last
	 * page.
	 */
	int pageNumber = 1;

	/**
	 * Recorder states kept in recordState; changeRecordState takes the current one and moves to
	 * the other.
	 */
	final int stateIdle = 0;
	final int stateRecording = 1;

	int recordState = stateIdle;

	/**
	 * Player states kept in playState; changePlayState sets this together with the player and the
	 * button images.
	 */
	final int playStateIdle = 0;
	final int playStatePlaying = 1;
	final int playStatePaused = 2;

	int playState = playStateIdle;

	/** 답변 타입: 0 - 질문재생/문제풀기, 1 - 답변듣기, 2 - 내답변듣기 */
	int answerType = 0;

	/**
	 * A single MediaPlayer is reused for the learner's recording and for remote question and
	 * answer clips. Each new source starts with reset(), and the player is released only in
	 * onDestroy.
	 */
	private MediaPlayer player = new MediaPlayer();

	/**
	 * Seconds elapsed in the current recording, counted by recordTimerHandler and reset to 0 when
	 * its loop ends.
	 */
	int recordSeconds = 0;
	/**
	 * Set once a recording has been stopped, and set false again when a new one starts;
	 * listenMyRecording and onConfigurationChanged use it to decide whether playback and the
	 * SeekBar are available.
	 */
	boolean hasRecording = false;

	/**
	 * Last formatted duration shown in totalTimeView, reapplied to the new view after a rotation.
	 */
	String totalTimeText = "00:00";

	/**
	 * Scratch folder for voice files: onCreate deletes and recreates it and onDestroy deletes it,
	 * so recordings do not outlive the activity.
	 */
	private final String voiceDirPath = storageDirectory + "/tmpVoice";
	
	private final File voiceDir = new File(voiceDirPath);
	
	/**
	 * Name of the file in voiceDirPath that playRecording and onSendClick read; initRecorder
	 * replaces it with getVoiceFileName() before each recording.
	 */
	private String voiceFileName = "1.3gp";

	/**
	 * Length of the loaded audio in ms, used as the SeekBar maximum so progress values are
	 * milliseconds; e.g. a 65,000 ms clip gives max 65000 and a label of 01:05.
	 */
	int durationMs = 100;
	/**
	 * Last known playback position in ms, updated by polling and by SeekBar drags, reset to 0 on
	 * completion and restored to the bar after rotation.
	 */
	int currentPositionMs = 0;
	/**
	 * Gates playbackHandler: while false the polling loop stops at its next tick.
	 */
	private boolean isTrackingPosition = true;

	/**
	 * Whether the answer panel should be visible. It is kept apart from the layout visibility so
	 * onConfigurationChanged can show the panel of the new orientation.
	 */
	private boolean answerPanelShown = false;

	boolean isTouching = false;
	String xmlFileName =	"";
	/**
	 * True between recorder.start() and release. onDestroy stops the recorder only while it is
	 * set, and hideAnswerPanel refuses to hide the panel while it is set.
	 */
	boolean isRecording = false;

	/**
	 * Remaining countdown time in ms for goyongTimerHandler; being static, it is shared by every
	 * instance of this activity.
	 */
	static int goyongTimeLeftMs;

	/**
	 * Stops goyongTimerHandler from scheduling its next tick. It is set by page navigation and
	 * onDestroy and never cleared in this class.
	 */
	boolean goyongTimerStopped = false;

	/**
	 * Cleared by the page's setProgressControl and set again by unsetProgressControl; while false,
	 * moveToNext and onRightClick return without moving.
	 */
	private boolean seekEnabled = true;

    @Override
    public void onBackPressed() {
        	super.onBackPressed();
    }

	/**
	 * Routes shared button clicks: the download manager button goes to onDownloadSub, the guide
	 * button to onGuideSub, and any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id != R.id.btn_downloadMgr) {
			if(id == R.id.btn_guide) {
				onGuideSub(v);
			}
		}
		else {
			onDownloadSub(v);
		}
	}

	/**
	 * Only the end of a drag acts. The released progress, in ms since the max is durationMs,
	 * becomes currentPositionMs and is passed to seekPlayer, which ignores it while the player is
	 * idle.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			currentPositionMs = arg0.getProgress();
			seekPlayer(currentPositionMs);
		}
	};

	/** 녹음 시간 갱신 */
	Handler recordTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Once recording stops or the recorder is gone, the loop ends and the counter resets.
			// Otherwise each tick adds a second and shows it via formatTime; e.g. after 75 ticks
			// the label reads 01:15.
			if(recorder == null || recordState != stateRecording) {
				recordSeconds = 0;
				return;
			}

			if(recordState == stateRecording) {
				recordSeconds++;
				String totalTimeText = formatTime(recordSeconds);
				totalTimeView.setText(totalTimeText);
			}

			// Reposting keeps the loop alive; changeRecordState starts it with the first delayed
			// message.
			recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
        }
	};

	/** 플레이백상태 갱신 */
	Handler playbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Polling stops when tracking is off, which changePlayState sets for idle and paused.
			// While tracking is on, the handler keeps reposting every 200 ms even if the player is
			// momentarily not playing.
			if(player == null || !isTrackingPosition) {
				return;
			}

			// Copies the player position into the SeekBar and the label; e.g. 83,400 ms shows as
			// 01:23.
			if(player.isPlaying()) {
				currentPositionMs = player.getCurrentPosition();
				progressBar.setProgress(currentPositionMs);
				int currentTimeSeconds = currentPositionMs / 1000;
				String currentTime = formatTime(currentTimeSeconds);
				currentTimeView.setText(currentTime);
			}

			playbackHandler.sendEmptyMessageDelayed(0, 200);
        }
	};

	/** 고용보험 제어 시간 타이머 */
	Handler goyongTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick removes one second, and the first tick comes 100 ms after onCreate starts
			// the loop; e.g. a control time of "30" starts at 1,800,000 ms and needs 1,800 ticks
			// to reach zero.
			goyongTimeLeftMs -= 1000;
			Log.e(CLASS_NAME, "mGoyongTimerHandler is " + goyongTimeLeftMs);
			// While time remains, the tick reschedules itself unless navigation or onDestroy has
			// stopped it. At zero or below it sets LorralioActivity.isDebug and shows appId as
			// HTML in a dialog; confirming the dialog advances the page through moveToNext.
			if(goyongTimeLeftMs > 0) {
				if(!goyongTimerStopped) {
					goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
			else {
				LorralioActivity.isDebug = true;
				new AlertDialog.Builder(EduContView30.this)
						.setTitle("알림")
						.setMessage(Html.fromHtml(LorralioActivity.appId))
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										moveToNext();
									}
								})
						.show();
			}
		}
	};


	/**
	 * Methods that page scripts call through the names registered in setupWebView. Each one except
	 * goOutLink posts its work to mainHandler2, so views and players are touched on the main
	 * thread rather than on the thread the WebView uses for these calls.
	 */
	private class StudyJsBridge {
		/** 다음 문제로 넘어가는 처리 */
		@JavascriptInterface public void nextQuiz() {
			// Resets the panel for a new question. A recording in progress is stopped and released
			// the same way changeRecordState does it, and playback goes idle. The controls of the
			// current orientation are then rebound with record enabled and play, stop and the
			// SeekBar disabled, and the panel is hidden.
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			totalTimeView.setText("00:00");
			currentTimeView.setText("00:00");
			if(recordState == stateRecording) {
				hasRecording = true;
				recordState = stateIdle;
				stopRecorder(recorder);
				recorder.release();
				isRecording = false;
				progressBar.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
			}
			changePlayState(playStateIdle);

			// Width greater than height counts as landscape; onCreate uses the same test to pick
			// the controls.
			if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
				// 横向
				bottomLayout = bottomLandLayout;
				recordButton = (ImageButton)findViewById(R.id.btnRecordL);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton = (ImageButton)findViewById(R.id.btnPlayL);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton = (ImageButton)findViewById(R.id.btnStopL);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
				totalTimeView = (TextView)findViewById(R.id.totalTimeL);
				currentTimeView = (TextView)findViewById(R.id.currentTimeL);
				progressBar = (SeekBar)findViewById(R.id.seekBarL);
				progressBar.setOnSeekBarChangeListener(seekBarListener);
				progressBar.setEnabled(false);
				viewModeSwapButton = (ImageButton)findViewById(R.id.btnViewModeSwapL);
				viewModeSwapButton.setVisibility(View.GONE);
			}
			else {
				// 纵向
				bottomLayout = bottomPortLayout;
				recordButton = (ImageButton)findViewById(R.id.btnRecordP);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton = (ImageButton)findViewById(R.id.btnPlayP);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton = (ImageButton)findViewById(R.id.btnStopP);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
				totalTimeView = (TextView)findViewById(R.id.totalTimeP);
				currentTimeView = (TextView)findViewById(R.id.currentTimeP);
				progressBar = (SeekBar)findViewById(R.id.seekBarP);
				progressBar.setOnSeekBarChangeListener(seekBarListener);
				progressBar.setEnabled(false);
				viewModeSwapButton = (ImageButton)findViewById(R.id.btnViewModeSwapP);
				viewModeSwapButton.setVisibility(View.GONE);
			}

			bottomLayout.setVisibility(View.GONE);
			answerPanelShown = false;

		}});
		}

		/**
		 * Opens the answer panel ready to record and hides the send button. totalTimeText goes
		 * back to 00:00, so a rotation does not show an old duration.
		 */
		@JavascriptInterface public void recordAnswer() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			bottomLayout.setVisibility(View.VISIBLE);
			answerPanelShown = true;
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);
			totalTimeText = "00:00";
			if(sendButton != null) {
				sendButton.setVisibility(View.INVISIBLE);
			}
		}});}

		/**
		 * Stores the upload file name, path and token in LorralioActivity's static fields, which
		 * onSendClick later passes to the upload task. It then hides the top menu if it is shown
		 * and opens the panel with play and send visible but disabled.
		 */
		@JavascriptInterface public void correctRecordAnswer(final String fileName, final String filePath, final String uploadToken) {
			mainHandler2.post(new Runnable(){
				@Override public void run() {

					LorralioActivity.fileName = fileName;					
					LorralioActivity.filePath = filePath;
					LorralioActivity.uploadToken = uploadToken;

					if(topLayout.getVisibility() == View.VISIBLE){
						hideMenu();
					}

					bottomLayout.setVisibility(View.VISIBLE);
					answerPanelShown = true;
					if(sendButton != null) {
						playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
						playButton.setEnabled(false);
						sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
						sendButton.setEnabled(false);
						sendButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		/**
		 * Sets answerType 2, so the record button is re-enabled when playback ends. It shows the
		 * panel and, if a recording exists and nothing is playing, plays it at once.
		 */
		@JavascriptInterface public void listenMyRecording() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			answerType = 2;
			if(topLayout.getVisibility() == View.VISIBLE) {
				hideMenu();
			}
			bottomLayout.setVisibility(View.VISIBLE);
			answerPanelShown = true;
			if(sendButton != null) {
				sendButton.setVisibility(View.INVISIBLE);
			}
			if(player != null && !player.isPlaying() && hasRecording) {
				playRecording();
			}
		}});}

		/**
		 * Plays a question clip from the content host as answerType 0, after which changePlayState
		 * leaves recording disabled. An empty name does nothing beyond hiding the send button, and
		 * this call leaves answerPanelShown unchanged.
		 */
		@JavascriptInterface public void listenQuestion(final String questionFileName) {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			answerType = 0;
			if(sendButton != null) {
				sendButton.setVisibility(View.INVISIBLE);
			}
			if(questionFileName.length() > 0) {
				if(topLayout.getVisibility() == View.VISIBLE) {
					hideMenu();
				}
				bottomLayout.setVisibility(View.VISIBLE);
				// Clips live in a folder named after the main file without ".xml" under wwwHost
				// and courseCode; e.g. main file lesson1.xml and clip q1.mp3 end in
				// .../lesson1/q1.mp3.
				String questionFileUrl = "http://" + LorralioApplication.wwwHost +  courseCode + xmlFileName.replace(".xml","") +"/"+ questionFileName;
				playFile(questionFileUrl);
			}
		}});}

		/**
		 * Works like listenQuestion but uses answerType 1, so recording is allowed again once
		 * playback goes idle, and it also marks the panel as shown.
		 */
		@JavascriptInterface public void listenAnswer(final String answerFileName) {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			answerType = 1;
			if(sendButton != null) {
				sendButton.setVisibility(View.INVISIBLE);
			}
			if(answerFileName.length() > 0) {
				if(topLayout.getVisibility() == View.VISIBLE) {
					hideMenu();
				}
				bottomLayout.setVisibility(View.VISIBLE);
				answerPanelShown = true;
				String answerFileUrl = "http://" + LorralioApplication.wwwHost +  courseCode + xmlFileName.replace(".xml","") +"/"+ answerFileName;
				playFile(answerFileUrl);
			}
		}});}

		@JavascriptInterface public void touchstart() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			isTouching = false;
		}});}

		@JavascriptInterface public void touchend() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
			isTouching = true;
		}});}

		/**
		 * Lets the page block forward navigation: with seekEnabled false, moveToNext and
		 * onRightClick return at once until unsetProgressControl sets it again.
		 */
		@JavascriptInterface public void setProgressControl() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
					Log.e(CLASS_NAME, "setProgressControl  ");
					seekEnabled = false;
				}});
		}

		@JavascriptInterface public void unsetProgressControl() {
			mainHandler2.post(new Runnable(){
				@Override public void run() {
					Log.e(CLASS_NAME, "unsetProgressControl  ");
					seekEnabled = true;
				}});
		}
		
		// 외부링크 실행
		@JavascriptInterface public void goOutLink(final String linkType) {
			// Runs on the WebView's calling thread without a post to mainHandler2, and passes the
			// link type straight to openExternalLink.
			openExternalLink(linkType);
		}
	}

	/**
	 * Created during field initialization on the main thread, so the Runnables that StudyJsBridge
	 * posts run on the main looper.
	 */
	private final Handler mainHandler2 = new Handler();

	/**
	 * Sets up the screen in this order: window size and secure flag, download buttons, voice
	 * folder, countdown, menus, gesture handling, position and content URL from the extras,
	 * titles, answer panel controls, and finally the page load. The panel controls are bound
	 * before the page starts, since bridge calls from the page use bottomLayout and the buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		this.context = EduContView30.this;

		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;			// 폭맞춤
		getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;			// 높이맞춤

		// 화면 캡처 방지 (FLAG_SECURE)
		if("com.multicampus.kspace.mhme".equals(context.getPackageName()) ){
			getWindow().addFlags(8192);
		}

		findViewById(R.id.btn_guide).setOnClickListener(this);
		Button downloadMgr = (Button)findViewById(R.id.btn_downloadMgr);
		Button downloadMgrShadow = (Button)findViewById(R.id.btn_downloadMgr_shadow);
		// While LorralioApplication.initialized is set, the download manager button and its shadow
		// are hidden and get no click listener.
		if(LorralioApplication.initialized) {
			downloadMgr.setVisibility(View.GONE);
			downloadMgrShadow.setVisibility(View.GONE);
		}
		else {
			downloadMgr.setVisibility(View.VISIBLE);
			downloadMgrShadow.setVisibility(View.VISIBLE);
			downloadMgr.setOnClickListener(this);
		}

		// 音声ファイル保管庫フォルダを作成
		if(voiceDir.exists()) {
			// Files left from an earlier run are removed before the folder is made again, so
			// playRecording and onSendClick only see recordings from this session.
			FileUtils.deleteRecursive(voiceDir);
		}
		FileUtils.makeDirs(voiceDir);
		
		// 고용보험 시작
		if( carrierName.equals("Y") && studyStatus.equals("ING") ){
			Log.e(CLASS_NAME, "mszIsGoyong is "+carrierName);
			Log.e(CLASS_NAME, "mszIsGoyongControlTime is "+goyongControlTime);
			Log.e(CLASS_NAME, "mszIsGoyongControlMessage is "+appId);
			
			// The countdown runs only when carrierName is "Y" and studyStatus is "ING".
			// goyongControlTime is a number of minutes and must parse as an integer, or parseInt
			// throws; e.g. "10" gives 600,000 ms.
			goyongTimeLeftMs = Integer.parseInt(goyongControlTime)*60*1000;
			goyongTimerHandler.sendEmptyMessageDelayed(0, 100);
		}

		bottomLandLayout = (FrameLayout)findViewById(R.id.bottom_L);
		bottomPortLayout = (FrameLayout)findViewById(R.id.bottom_P);

		widgetButton = (ImageButton)findViewById(R.id.btn_widjet);
		// Pressing the widget button sets isOnline, which keeps the gesture listener from toggling
		// the menus; returning false lets the button still handle its own click.
		widgetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) isOnline = true;
				return false;
			}
		});

		rightMenu = (LinearLayout)findViewById(R.id.rightMenu);
		topLayout = (FrameLayout)findViewById(R.id.top);
		arrowLayout = (FrameLayout)findViewById(R.id.arrow);
		contViewPageLayout = (LinearLayout)findViewById(R.id.contViewPage);
		contViewPageLayout.setVisibility(View.GONE);

		// 다운로드 중일 경우 질문 버튼 및 위젯 버튼 숨기기
		if(isDownloading){
			ImageButton questionBtn		=  (ImageButton)findViewById(R.id.btn_question);
			ImageButton widgetBtn		=  (ImageButton)findViewById(R.id.btn_widjet);
			
			questionBtn.setVisibility(View.GONE);
			widgetBtn.setVisibility(View.GONE);
		}
		
		//메뉴 on off
		if(enabled){
			showMenu();
		} else {
			hideMenu();
		}

		// 총페이지수 , 현재페이지수
		totalPageView = (TextView)findViewById(R.id.tvPageTotal);
		currentPageView = (TextView)findViewById(R.id.tvPageNow);

		webView = (WebView)findViewById(R.id.wvEduHTML);

		titleView 		= (TextView)findViewById(R.id.txtTitle);
		subTitleView 	= (TextView)findViewById(R.id.txtIndicatorTitle);
		objectView 		= (TextView)findViewById(R.id.txtIndicatorObject);

		// 화면 탭 처리
		gestureDetector 			= new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// While isOnline is set, a tap toggles no menu, and isOnline is cleared here only
				// when isStatusBarShown is set. Otherwise an open right menu is hidden, or if it
				// is closed, the top bar and arrows are toggled.
				if(isOnline) {
					if(isStatusBarShown) {
						isOnline = false;
					}
				}
				else {
					if(rightMenu.getVisibility() == View.VISIBLE){
						onHideWidjet(null);
					}else{
						toggleMenu();
					}
				}
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
		});
		Bundle bundle = this.getIntent().getExtras();

		// Bundle 에서 정보 받기
		String jsonString = "";
		// Without extras the activity is finished, but onCreate keeps running: jsonString stays
		// empty, so the JSONObject constructor throws and the catch leaves contentUrl empty.
		if(bundle==null){
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			finish();
		}else{
			jsonString = bundle.getString("jsonItem");			// 목차정보
			subjectCode11 = bundle.getString("subjCode");		// 과정코드
			objectNumber = bundle.getInt("objectNo");			// 오브젝트 번호
			pageNumber = bundle.getInt("pageNo");				// 페이지 번호

			// getCurrentPageNo yields the total at index 0 and the current page at index 1, which
			// fill the two page labels.
			int[] pageNumbers = getCurrentPageNo(objectNumber, pageNumber);
			totalPageView.setText(pageNumbers[0]+"");
			currentPageView.setText(pageNumbers[1]+"");
		}

		// 목차정보 parsing 하기
		JSONObject jsob;
		// Base choice: "template" in lastSelectedDate uses templateUrlBase. A courseCode
		// containing "mContents1" uses urlPrefix with cmsHost while refreshing, or with wwwHost
		// otherwise. Any other courseCode is itself used as the base.
		try {
			jsob = new JSONObject(jsonString);

			// mainFile names the lesson file. It is kept in xmlFileName for building the clip URLs
			// and is appended to the chosen base to form contentUrl.
			String fileurl = jsob.getString("mainFile");
			xmlFileName = fileurl;

			if ( lastSelectedDate.equals("template") ) {
				contentUrl = templateUrlBase + courseCode + fileurl;
			} else {
				if ( courseCode.contains("mContents1") ) {
					if(isRefreshing){
						contentUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost +  courseCode + fileurl;
					} else {
						contentUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost +  courseCode + fileurl;
					}
				} else {
					contentUrl = courseCode + fileurl;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// get xml data
		errorText = com.lorralio.common.XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName" , currentObjectNo-1);
		// The object name is looked up with a zero-based index, hence currentObjectNo-1, and the
		// lesson name comes from index 0; both fill the title bar below.
		cookieHeader = com.lorralio.common.XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName" , 0);

		// A one-shot Handler starts PageInfoTask on the main thread 500 ms later rather than at
		// once.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				new PageInfoTask().execute();
			}
		}.sendEmptyMessageDelayed(0, 500);

		// Titles are cut to fit, each followed by "...": landscape keeps 20 lesson characters and
		// 8 object characters, portrait keeps 6 and 4. E.g. a 25-character lesson name shows its
		// first 20 characters in landscape. onConfigurationChanged applies the same 6 and 20
		// limits again.
		if(this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight()) {
			// 横向
			String title = cookieHeader;
			if(cookieHeader.length()>20) {
				title = cookieHeader.substring(0, 20) + "...";
			}
			titleView.setText(title);
			subTitleView.setText(title);

			String objectTitle = errorText;
			if(errorText.length()>8) {
				objectTitle = errorText.substring(0,8)+"...";
			}
			objectView.setText(objectTitle);
		}
		else {
			// 纵向
			// 타이틀이 너무 길때 잘라주기
			String title = cookieHeader;
			if(title.length()>6) {
				title = cookieHeader.substring(0,6)+"...";
			}

			String objectTitle = errorText;
			if(objectTitle.length()>4) {
				objectTitle = errorText.substring(0,4)+"...";
			}

			titleView.setText(title);
			subTitleView.setText(title);
			objectView.setText(objectTitle);
		}

		// Binds the answer panel controls of the current orientation in their starting state:
		// record ready, play and stop disabled, SeekBar disabled, swap button hidden.
		if(this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight()) {
			bottomLayout = bottomLandLayout;
			recordButton = (ImageButton)findViewById(R.id.btnRecordL);
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);
			playButton = (ImageButton)findViewById(R.id.btnPlayL);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);
			stopButton = (ImageButton)findViewById(R.id.btnStopL);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);
			totalTimeView = (TextView)findViewById(R.id.totalTimeL);
			currentTimeView = (TextView)findViewById(R.id.currentTimeL);
			progressBar = (SeekBar)findViewById(R.id.seekBarL);
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			progressBar.setEnabled(false);
			viewModeSwapButton = (ImageButton)findViewById(R.id.btnViewModeSwapL);
			viewModeSwapButton.setVisibility(View.GONE);
		}
		else {
			bottomLayout = bottomPortLayout;
			recordButton = (ImageButton)findViewById(R.id.btnRecordP);
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);
			playButton = (ImageButton)findViewById(R.id.btnPlayP);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);
			stopButton = (ImageButton)findViewById(R.id.btnStopP);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);
			totalTimeView = (TextView)findViewById(R.id.totalTimeP);
			currentTimeView = (TextView)findViewById(R.id.currentTimeP);
			progressBar = (SeekBar)findViewById(R.id.seekBarP);
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			progressBar.setEnabled(false);
			viewModeSwapButton = (ImageButton)findViewById(R.id.btnViewModeSwapP);
			viewModeSwapButton.setVisibility(View.GONE);
		}

		// With LorralioApplication.initialized, the bundled offline_mode.html asset is shown
		// instead of the lesson and progress is saved with true; otherwise setupWebView loads
		// contentUrl.
		if(LorralioApplication.initialized) {
			// 加载离线页面
			webView.loadUrl("file:///android_asset/offline_mode.html");
			awaitingEndResponse = false;
		}
		else {
			setupWebView();
		}
		if(LorralioApplication.initialized){
			saveProgress(true);
		}
	}

	/**
	 * Configures the WebView, registers the bridge, starts loading contentUrl, and shows a loading
	 * dialog that the page callbacks hide; any exception during this setup is only printed.
	 */
	public void setupWebView(){
		try{
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true); //true정상, false 와이드
			settings.setBuiltInZoomControls(true); //zoom 버튼을 출력
			settings.setSupportZoom(true); //웹뷰 zoom 지원
			settings.setDisplayZoomControls(false); //zoom버튼 출력안함
				// Three separate StudyJsBridge instances are exposed as callStudyQuiz, callTouch
				// and callStudy. They share state only through this activity, so a page script may
				// call any method through any of the names.
				webView.addJavascriptInterface(new StudyJsBridge(), "callStudyQuiz");//javascript call java for quiz, you can use it in html
				webView.addJavascriptInterface(new StudyJsBridge(), "callTouch");//javascript call java, you can use it in html
				webView.addJavascriptInterface(new StudyJsBridge(), "callStudy");

			webView.requestFocus();
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			// On press and release the WebView takes focus if it lacks it; returning false leaves
			// the touch for the WebView to handle.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							Log.e("dagian", v.toString());
							if (!v.hasFocus()) {
								v.requestFocus();
							}
						break;
					}
					return false;
				}
			});
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.loadUrl(contentUrl);
			Log.e("dagian","url >>>>>>>>>> " + contentUrl);
			// The dialog is indeterminate and cancelable. onPageStarted shows it again for later
			// loads, and onPageFinished dismisses it.
			loadingDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

			webView.setWebChromeClient(new WebChromeClient() {
				// Page alerts become toasts, and confirming the JsResult right away lets the
				// script continue instead of waiting on a dialog.
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					Toast.makeText(context, message, 3000).show();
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
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, null);

					if (loadingDialog != null) {
						if (!loadingDialog.isShowing()) {
							loadingDialog.onStart();
							loadingDialog.show();
							pageLoading = true;
						}
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Dismissing the dialog also clears pageLoading and awaitingEndResponse.
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							pageLoading = false;
							awaitingEndResponse = false;
						}
					}

					view.invalidate();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					// An error closes the dialog only while pageLoading is set, so an error after
					// the page finished leaves that state untouched.
					if (pageLoading) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							pageLoading = false;
							awaitingEndResponse = false;
						}
					}
				}
			});
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}

	/**
	 * Stops the polling loop and the countdown's rescheduling first. It then releases the player,
	 * stops and releases the recorder only if a recording is running, removes the voice folder,
	 * and destroys the WebView before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		isTrackingPosition = false;
		goyongTimerStopped = true;
		
		if(player != null) {
			playState = playStateIdle;
			if(player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		
		if(recorder != null) {
			recordState = stateIdle;
			if(isRecording) {
				isRecording = false;
				stopRecorder(recorder);
				recorder.release();
			}
		}

		if(voiceDir.exists()) {
			FileUtils.deleteRecursive(voiceDir);
		}

		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * Reloads the page, whose controller and audio onPause tore down, then resumes the WebView and
	 * its timers.
	 */
	@Override
	protected void onResume(){
		webView.reload();

		webView.onResume();
		webView.resumeTimers();

		super.onResume();
	}

	/**
	 * Asks the page to destroy its controller and unload all Howler sounds, so page audio stops
	 * while the activity is paused.
	 */
	@Override
	protected void onPause() {
		webView.loadUrl("javascript:controller.destroy(true); Howler.unload();");
		super.onPause();
	}

	/**
	 * Runs when the activity handles a rotation itself (orientation 1 is portrait, 2 is
	 * landscape). Both panels are hidden, then bottomLayout and every control reference are
	 * rebound to the new orientation's views, and the panel reappears if answerPanelShown. The
	 * SeekBar, duration text and button images are rebuilt from recordState, playState and
	 * hasRecording.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String title;

		//세로/가로 방향에 따라 다른 view를 사용
		if (newConfig.orientation == 1) {

			if(cookieHeader.length() > 6) {
				title = cookieHeader.substring(0, 6) + "...";
			}
			else {
				title = cookieHeader;
			}
			titleView.setText(title);
			subTitleView.setText(title);

			bottomLandLayout.setVisibility(View.GONE);
			bottomPortLayout.setVisibility(View.GONE);
			bottomLayout = bottomPortLayout;
			if (answerPanelShown) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
			viewModeSwapButton.setVisibility(View.GONE);
			recordButton = (ImageButton) findViewById(R.id.btnRecordP);
			playButton = (ImageButton) findViewById(R.id.btnPlayP);
			stopButton = (ImageButton) findViewById(R.id.btnStopP);
			progressBar = (SeekBar) findViewById(R.id.seekBarP);
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			if (hasRecording) {
				progressBar.setEnabled(true);
			}
			else {
				progressBar.setEnabled(false);
			}
			totalTimeView = (TextView) findViewById(R.id.totalTimeP);
			currentTimeView = (TextView) findViewById(R.id.currentTimeP);

			// The rebound SeekBar is a different view, so its max and progress are restored from
			// durationMs and currentPositionMs.
			if (hasRecording) {
				progressBar.setEnabled(true);
				progressBar.setMax(durationMs);
				progressBar.setProgress(currentPositionMs);
				totalTimeView.setText(totalTimeText);
			}
			else {
				progressBar.setEnabled(false);
			}

			// UI Layer
			if (hasRecording == false && recordState == stateIdle) {
				// The first matching state wins. No recording while idle shows a fresh panel;
				// recording shows only stop; playing shows pause and stop; finished playback
				// allows record and play; paused allows play and stop but not record.
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
			}
			else if (recordState == stateRecording) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
			}
			else if (hasRecording && playState == playStatePlaying) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
				playButton.setEnabled(true);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
			}
			else if (hasRecording && playState == playStateIdle) {
				playState = playStateIdle;
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
			}
			else if (hasRecording && playState == playStatePaused) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
			}

		}
		else if (newConfig.orientation == 2) {

			if(cookieHeader.length() > 20) {
				title = cookieHeader.substring(0, 20) + "...";
			}
			else {
				title = cookieHeader;
			}
			titleView.setText(title);
			subTitleView.setText(title);

			bottomLandLayout.setVisibility(View.GONE);
			bottomPortLayout.setVisibility(View.GONE);
			bottomLayout = bottomLandLayout;
			if (answerPanelShown) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
			viewModeSwapButton.setVisibility(View.GONE);
			recordButton = (ImageButton) findViewById(R.id.btnRecordL);
			playButton = (ImageButton) findViewById(R.id.btnPlayL);
			stopButton = (ImageButton) findViewById(R.id.btnStopL);
			progressBar = (SeekBar) findViewById(R.id.seekBarL);
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			totalTimeView = (TextView) findViewById(R.id.totalTimeL);
			currentTimeView = (TextView) findViewById(R.id.currentTimeL);

			if (hasRecording) {
				progressBar.setEnabled(true);
				progressBar.setMax(durationMs);
				progressBar.setProgress(currentPositionMs);
				totalTimeView.setText(totalTimeText);
			}
			else {
				progressBar.setEnabled(false);
			}

			// UI Layer
			if (hasRecording == false && recordState == stateIdle) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
			}
			else if (recordState == stateRecording) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
			}
			else if (hasRecording && playState == playStatePlaying) {
				playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);
			}
			else if (hasRecording && playState == playStateIdle) {
				playState = playStateIdle;
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
			}
			else if (hasRecording && playState == playStatePaused) {
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(false);
			}
		}

		// Forces the root to redraw after the visibility swap.
		findViewById(R.id.layout_rootview).postInvalidate();
	}


	public void onShowWidjet(View v){
		showLayout(v, rightMenu, topLayout, arrowLayout,null);	//inner comom methods;
	}

	public void onHideWidjet(View v){
		hideLayout(v, rightMenu, topLayout, arrowLayout,null);
	}




	/**
	 * Hides the right menu first if it is open, then flips the top bar and arrows.
	 */
	public void toggleMenu(){
		if (rightMenu.getVisibility() == View.VISIBLE) rightMenu.setVisibility(View.GONE);
		if(topLayout.getVisibility() == View.VISIBLE){
			hideMenu();
		}else{
			showMenu();
		}
	}

	/**
	 * hideMenu also closes the right menu, while showMenu only reveals the top bar and arrows.
	 */
	public void hideMenu(){
		topLayout.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
	}
	public void showMenu(){
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks getNextPosition for the previous object and page; getting the current position back
	 * means this is the first page. There, in preview mode, a dialog ends the session and finishes
	 * the activity, and outside preview nothing happens. Otherwise setCurrentPage moves back.
	 */
	public void moveToPrevious() {
		int[] nextPosition = getNextPosition(-1, objectNumber, pageNumber);
		int nextObjectNumber = nextPosition[0];
		int nextPageNumber = nextPosition[1];
		if(objectNumber == nextObjectNumber && pageNumber == nextPageNumber) {
			// 학습 첫 페이지
			if(isPreview) {
				String message = "학습 미리보기를 종료합니다.";
				if(isDownloading) {
					message = "학습을 종료합니다.";
				}
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// Finishing a downloaded session turns isDownloading off
										// and isUploading on before finish().
										if(isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								})
						.show();
			}

		}
		else {
			setCurrentPage(nextObjectNumber, nextPageNumber);
		}
	}

	/** 이전 페이지로 이동 */
	public void onLeftClick(View v){
		// Ignored unless canGotoPage allows it. Navigating refills the countdown to the full
		// control time and stops its ticks; enabled is the flag onCreate reads to show the menu.
		if(canGotoPage()==false) return;
		goyongTimeLeftMs = Integer.parseInt(goyongControlTime)*60*1000;
		goyongTimerStopped = true;
		
		enabled = true;
		moveToPrevious();
	}

	/**
	 * Also reached from the countdown dialog. It returns at once while the page holds progress
	 * control. As in moveToPrevious, getting the same position back marks the last page and, in
	 * preview, ends the session. Otherwise nextStudyPending blocks the move with only a log; if it
	 * is not set, progress is saved with false when LorralioApplication.initialized is set, and
	 * then setCurrentPage runs.
	 */
	public void moveToNext() {
		if(!seekEnabled) {
			return;
		}
		int[] nextPosition = getNextPosition(1, objectNumber, pageNumber);
		int nextObjectNumber = nextPosition[0];
		int nextPageNumber = nextPosition[1];
		if(objectNumber == nextObjectNumber && pageNumber == nextPageNumber) {
			// 학습 마지막페이지
			if(isPreview) {
				String message = "학습 미리보기를 완료하였습니다.";
				if(isDownloading) {
					message = "학습을 완료하였습니다.";
				}
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										if(isDownloading) {
											isDownloading = false;
											isUploading = true;
										}
										isPreview = false;
										finish();
									}
								})
						.show();
			}

		}
		else {
			// 다음 페이지로 넘어가기 전에
			if (nextStudyPending) {
		        Log.e("EduContView30", "b_eduNextStudyPoint "+nextStudyPending);
			}
			else {
		        if (LorralioApplication.initialized) {
		        	saveProgress(false);
		        }
				setCurrentPage(nextObjectNumber, nextPageNumber);

			}
		}

	}

	/** 다음 페이지로 이동 */
	public void onRightClick(View v){
		// seekEnabled is checked before the countdown reset, so a blocked move leaves the
		// countdown running.
		if(canGotoPage()==false) return;

		if(!seekEnabled) {
			return;
		}
		
		goyongTimeLeftMs = Integer.parseInt(goyongControlTime)*60*1000;
		goyongTimerStopped = true;
		
		enabled = true;
		moveToNext();
	}

	/**
	 * Acts only with the panel open and nothing recording; stopping goes through onStopClick.
	 * recordState is stateIdle here, so changeRecordState starts a recording, either directly or
	 * after RECORD_AUDIO is granted when needsPermissionCheck is set. A denial is reported to the
	 * page through activeMyRecordingBtnAndAnswerBtn().
	 */
	public void onRecordClick(View v) {

		// 녹음버튼은 답변창이 열려있는 상태에서 녹음중일때가 아니면 동작
		if(answerPanelShown == true && recordState == stateIdle) {
			
			if(needsPermissionCheck) {
				/** 권한 체크 Listener */
				PermissionListener permissionlistener = new PermissionListener() {
					
					@Override
					public void onPermissionGranted() {
						changeRecordState(recordState);
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {
						webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					}
					
				};
				
				TedPermission.Builder builder = TedPermission.with(this);
				builder.setPermissionListener(permissionlistener);
				builder.setPermissions(Manifest.permission.RECORD_AUDIO);
				builder.check();
			}
			else {
				changeRecordState(recordState);
			}
			
		}

	}

	public void onPlayClick(View v) {

		playRecording();

	}

	/**
	 * Toggles playback of the learner's own file: from idle it checks the file, loads it
	 * synchronously and starts playing; from paused it resumes; from playing it pauses.
	 */
	public void playRecording() {

		if(playState == playStateIdle) {

			String mediaPath = voiceDirPath + "/" +  voiceFileName;
			File musicFile = new File(mediaPath);
			boolean exists = musicFile.exists();
			// A missing file shows a toast and leaves the state idle.
			if(!exists) {
				Toast.makeText(context,  "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
				return;
			}

			// Exceptions not listed below, including IOException from an unreadable source, are
			// swallowed and leave playState idle.
			try {
				player.reset();

				// If setDataSource rejects the player's state, the player is reset once more and
				// the call is retried; a second failure falls to the outer catches.
				try {
					player.setDataSource(mediaPath);
				} catch (IllegalStateException e) {
					player.reset();
					player.setDataSource(mediaPath);
				}
				// Clearing the prepared listener drops the one playFile installs. The synchronous
				// prepare below then gives the duration right away for the SeekBar and labels.
				player.setOnPreparedListener(null);
				player.prepare();
				durationMs = player.getDuration();
				progressBar.setProgress(0);
				progressBar.setMax(durationMs);
				totalTimeText = formatTime(durationMs / 1000);
				totalTimeView.setText(totalTimeText);
				currentTimeView.setText("00:00");

				// 音声が終わった時の処理
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						changePlayState(playStateIdle);
						currentPositionMs = 0;
					}
				});

				changePlayState(playStatePlaying);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

		} else if(playState == playStatePaused) {

			changePlayState(playStatePlaying);

		} else {

			changePlayState(playStatePaused);

		}


	}

	/**
	 * Plays a remote clip. Any current playback is stopped, the player is reset and prepared
	 * asynchronously, and the prepared callback sets the duration and SeekBar maximum and starts
	 * playing. Until that callback runs, playState stays idle.
	 */
	public void playFile(String mediaPath) {

		if(playState != playStateIdle) {
			changePlayState(playStateIdle);
		}

		try {
			player.reset();
			
			try {
				player.setDataSource(mediaPath);
			} catch (IllegalStateException e) {
				player.reset();
				player.setDataSource(mediaPath);
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					durationMs = player.getDuration();
					progressBar.setMax(durationMs);
					totalTimeText = formatTime(durationMs / 1000);
					totalTimeView.setText(totalTimeText);
					currentTimeView.setText("00:00");
					changePlayState(playStatePlaying);
				}
			});
			player.prepareAsync();
			// 音声が終わった時の処理
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					changePlayState(playStateIdle);
					currentPositionMs = 0;
				}
			});

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Stop ends a recording first; only when nothing is recording does it end playing or paused
	 * playback. Passing stateRecording makes changeRecordState take its stopping branch.
	 */
	public void onStopClick(View v) {

		if(recordState == stateRecording) {

			changeRecordState(stateRecording);

		} else if(playState != playStateIdle) {

			changePlayState(playStateIdle);

		}

	}

	/**
	 * Stops playback, then uploads the learner's file together with the module name from the
	 * manifest and the file name, path and token stored by correctRecordAnswer. Without a
	 * recording file it only shows a toast.
	 */
	public void onSendClick(View v) {

		if(playState != playStateIdle) {
			changePlayState(playStateIdle);
		}

		Log.e("_TEST", "[40.onSendClick]=====================");
		
		String mediaPath = voiceDirPath + "/" +  voiceFileName;
		File musicFile = new File(mediaPath);
		boolean exists = musicFile.exists();
		if(!exists) {
			Toast.makeText(context,  "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
			return;
		}

		String moduleName = com.lorralio.common.XmlDataParser.getValueAt(manifestMap, "manifest\\moduleName" , 0);
		FileUtils.ProgressUploadTask uploadTask = new FileUtils.ProgressUploadTask(EduContView30.this);

		// The argument order is server URL, field name, local file, module name, then the three
		// stored values; the task gets this activity as its context.
		uploadTask.execute(uploadServerUrl, uploadFieldName, mediaPath, moduleName, LorralioActivity.fileName, LorralioActivity.filePath, LorralioActivity.uploadToken);
	}

	/**
	 *  답문 패널을 숨기는 동작 공통화 (녹음 중이 아닐 때)
	 */
	public void hideAnswerPanel() {
		// While a recording runs the panel stays up, which keeps the stop button on screen.
		if (isRecording == false) {
			bottomLayout.setVisibility(View.GONE);
			answerPanelShown = false;
		}
	}

	public void onCloseClickL(View v) {
		hideAnswerPanel();
	}

	public void onCloseClickP(View v) {
		hideAnswerPanel();
	}

	/**
	 * Takes the current record state and moves to the other one. From idle it builds a recorder;
	 * if that fails, everything is left unchanged, and otherwise it starts recording, the
	 * one-second timer and the recording button layout. From recording it stops and releases the
	 * recorder, enables playback and the SeekBar, and tells the page that its recording and answer
	 * buttons can be used.
	 */
	private void changeRecordState(int state) {

		switch(state) {

		case stateIdle:

			initRecorder();
			if(recorder == null) {
				break;
			}
			recorder.start();

			isRecording = true;
			recordTimerHandler.sendEmptyMessageDelayed(0, 1000);

			recordState = stateRecording;
			progressBar.setEnabled(false);
			// hasRecording stays false until this recording stops.
			hasRecording = false;
			recordButton.setBackgroundResource(R.drawable.btn_recording_start);
			recordButton.setEnabled(false);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
			playButton.setEnabled(false);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
			stopButton.setEnabled(true);
			totalTimeView.setText("00:00");
			currentTimeView.setText("00:00");

			break;

		case stateRecording:

			hasRecording = true;
			recordState = stateIdle;
			stopRecorder(recorder);
			recorder.release();
			isRecording = false;

			progressBar.setEnabled(true);
			recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
			recordButton.setEnabled(true);
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
			playButton.setEnabled(true);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);
			webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
			break;

		}

	}

	/**
	 * Prepares a recorder that writes microphone audio as AMR-NB in an MPEG-4 container to a new
	 * file name in voiceDirPath, recreating the folder if it is gone. If prepare fails, the
	 * recorder is released and set to null, which changeRecordState checks.
	 */
	private void initRecorder() {

		voiceFileName = getVoiceFileName();

		File flVoiceFile = new File (voiceDirPath + "/" + voiceFileName);
		Log.e("EduContView30", "[initRecorder : flVoiceFile]======================="+voiceDirPath + "/" + voiceFileName);
		if(!voiceDir.exists()) {
			FileUtils.makeDirs(voiceDir);
		}
		
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(flVoiceFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Moves the player, the polling and the buttons together. Idle stops the player if it is
	 * playing, clears the position display and ends polling, and the record button is enabled only
	 * for answerType 1 or 2. Playing starts the player and the polling; paused pauses the player.
	 * Recording is disabled while playing or paused.
	 */
	private void changePlayState(int state) {

		switch(state) {

		case playStateIdle:
			isTrackingPosition = false;
			progressBar.setProgress(0);
			if(player.isPlaying()) {
				player.stop();
			}
			currentTimeView.setText("00:00");
			playState = playStateIdle;
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
			stopButton.setEnabled(false);

			if(answerType == 1 || answerType == 2) {
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
			}
			else {
				recordButton.setBackgroundResource(R.drawable.btn_recording_over);
				recordButton.setEnabled(false);
			}

			break;
		case playStatePlaying:
			isTrackingPosition = true;
			playbackHandler.sendEmptyMessageDelayed(0, 200);
			playState = playStatePlaying;
			player.start();
			playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
			stopButton.setEnabled(true);
			recordButton.setBackgroundResource(R.drawable.btn_recording_over);
			recordButton.setEnabled(false);
			break;
		case playStatePaused:
			isTrackingPosition = false;
			player.pause();
			playState = playStatePaused;
			playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
			stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
			stopButton.setEnabled(true);
			recordButton.setBackgroundResource(R.drawable.btn_recording_over);
			recordButton.setEnabled(false);
			break;
		}

	}

	/**
	 * Seeks only while playing or paused. Paused playback seeks and stays paused; playing playback
	 * is paused around the seek, restarted, and its polling resumed. E.g. releasing the bar at
	 * 30000 moves playback to the 30 s mark.
	 */
	private void seekPlayer(int msec) {
		if(player != null && playState != playStateIdle) {
			if(playState == playStatePaused) {
				player.seekTo(msec);
				return;
			}
			player.pause();
			player.seekTo(msec);  // 플레이어에게 시킬위치
			player.start();
			isTrackingPosition = true;
			playbackHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds of two digits each, adding the hour part only
	 * when it is nonzero: 125 gives 02:05 and 3725 gives 01:02:05.
	 */
	private String formatTime(int timeSeconds) {


	    int hrs = timeSeconds / 3600;
	    int temp = timeSeconds % 3600;
	    int mins = temp / 60;
	    temp = temp % 60;
	    int secs = temp;

		DecimalFormat df = new DecimalFormat("00");

	    if (hrs > 0) {
	        return df.format(hrs) + ":" + df.format(mins) + ":" + df.format(secs);
	    }
	    else {
	        return df.format(mins) + ":" + df.format(secs);
	    }
	}

	/**
	 * Every touch goes to the gesture detector first; an event it reports as handled is not passed
	 * on to child views such as the WebView.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		if(gestureDetector.onTouchEvent(ev)){
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Closes the widget menu before opening the guide; onDownloadSub does the same before opening
	 * downloads.
	 */
	public void onGuideSub(View v){
		onHideWidjet(v);		//메뉴 감추기
		onGuide(v);
	}

	public void onDownloadSub(View v){
		onHideWidjet(v);		//메뉴 감추기
		onDownload(v);
	}

	public void btnShowPopupClick(View v) {
	}
}
