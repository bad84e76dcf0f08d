/*
 * Hosts the study-home web page in a WebView and connects it to native features: page scripts call
 * Java methods registered under three bridge names, and the activity answers by loading
 * javascript: URLs into the same static WebView. The WebViewClient routes media, download, login
 * and selected page URLs to other activities or apps, while page-kind flags set on page start and
 * finish steer the back key and the refresh done in onResume. A recording and playback panel
 * shares one MediaRecorder, one MediaPlayer and the recordState/playState ints with two timer
 * Handlers. Photo capture, multipart upload and lesson download checks run partly off the main
 * thread and hand results back through static fields and static Handlers that later call into the
 * page.
 */
package com.lorralio.kspace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.FileUtils;
import com.lorralio.common.MultipartUploader;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the page-facing state is static so the static Handlers, the static helper methods and
 * the static ImageUploadTask can read it without an activity reference; a second instance of this
 * activity would share and overwrite these values.
 */
public class StudyHome extends LorralioActivity {
	//============================================================================
	// HOME 관련 변수 선언
	//============================================================================
	Context homeContext;
	/**
	 * Static so the static helpers such as setStartButtonJs, sendFileList and sendMovieTime can
	 * reach the page; those helpers check it for null before use, and it is assigned in onCreate.
	 */
	public static WebView webView;

	//========================
	//학습하기 팝업 체크
	ProgressDialog loadingDialog;
	ProgressDialog downloadDialog;
	/**
	 * Starts true because the dialog is shown together with the first loadUrl, so onPageStarted
	 * does not show it again and onPageFinished dismisses it. onResume also skips the download
	 * status query while this is true.
	 */
	private boolean isWebLoading = true;

	//============================================================================
	// 다운로드 관련 변수 선언
	//============================================================================
	public  static boolean 		isDownloadDone 				= false;
	/**
	 * Subject code and lesson list reported by the page through setStartButton; while the subject
	 * code is empty, neither onResume nor the bridge starts DownloadListTask.
	 */
	public  String 				subjectCodeText 			= "";
	public  String 				lessonCodes 				= "";
	/**
	 * Re-read from the "account" preferences each time it is needed; the keys read in this class
	 * are networkSetting, defaulting to "Y", checkGuide, defaulting to false, and grcode.
	 */
	SharedPreferences accountPrefs 							= null;

	/**
	 * Set when request code 1000 returns; from then on onResume returns right after
	 * super.onResume, and no code in this class clears it again.
	 */
	private boolean isSubReturn = false;
	/**
	 * Set when request code 3 returns so the next onResume skips refreshOnResume once and then
	 * clears the flag.
	 */
	boolean isNewActivityReturn = false;

	/**
	 * Recomputed from the URL on every page start and finish; true while the exam after-do page is
	 * loading or shown.
	 */
	public  static boolean 		isExamAfterDo 				= false;
	/**
	 * Set before the camera or album is launched and when a photo-gallery or Q&A insert page
	 * finishes loading; refreshOnResume consumes it once so the resume that follows does not move
	 * the WebView back.
	 */
	public  static boolean 		isGalleryPending           	= false;
	//============================================================================
	// 전송 상태 리턴 핸들러
	//============================================================================
    static final Handler mWebViewSendPhotoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			sendPhotoGalleryResult(photoParam1,photoParam2,photoParam3,photoParam4);
        }
    };

	/**
	 * Posted with a 500 ms delay from onActivityResult after a camera shot; it sends
	 * uploadFileInfo as it stands at delivery, so a value changed in between is the one the page
	 * receives.
	 */
	static final Handler mWebViewSetFileListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.e("StudyHome", "mWebViewSetFileListHandler - setFileLIst " + uploadFileInfo);
			sendFileList(uploadFileInfo);
        }
    };

	/**
	 * Sent from ImageUploadTask on its background thread; because a Handler runs messages on its
	 * own Looper thread, sendAfterSave and its WebView call run there rather than on the upload
	 * thread.
	 */
	static final Handler mWebViewAfterSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			sendAfterSave(uploadResult,uploadFileListResult);
        }
    };
	//============================================================================
	// 핸드폰 취소키 눌렀을 경우 학습페이지로 이동하기 위한 작업
	//============================================================================
	public static boolean	isStudyHomeList 			= false;
	public static boolean	isStudyHomeDetail 			= false;
	public static boolean	isSurveyPage 				= false;

	//============================================================================
	// JS 에서 호출 시 결과 값
	//============================================================================
	public  static String uploadFileInfo;
	/**
	 * Absolute paths of the same photos, joined by "@@" in the same order; ImageUploadTask splits
	 * it to attach one file part per entry.
	 */
	public  static String uploadFilePaths;
	/**
	 * Form values copied here by submitData on the main thread just before submitUpload passes
	 * them to ImageUploadTask.
	 */
	public  static String uploadUrl;
	public  static String uploadFileList;
	public  static String uploadTitle;
	public  static String uploadContent;
	public  static String uploadTabSeq;
	public  static String uploadSeq;
	public  static String uploadPhoSeq;
	public  static String uploadLevel;
	public  static String uploadUpper;
	public  static String uploadImgCount;
	public  static String uploadProcess;
	/**
	 * Set to "OK" with the server's file list by a successful upload and read when
	 * mWebViewAfterSaveHandler fires.
	 */
	public  static String uploadResult;
	public  static String uploadFileListResult;

	/**
	 * Read only by mWebViewSendPhotoGalleryHandler, which passes all four to the page in this
	 * order.
	 */
	public  static String photoParam1;
	public  static String photoParam2;
	public  static String photoParam3;
	public  static String photoParam4;

	//============================================================================
	// JS 에서 호출 시 결과 값
	//============================================================================
	public static 			boolean isPendingDetailReload = false;
	public static 			boolean isPendingSave         = false;
	public static			boolean isPendingAnswer       = false;
	public static			boolean isPendingQuestion     = false;
    public static           boolean isPendingCheck        = false;

	/**
	 * Parsed JSON handed over by showHTML for the answer and check cases; each new answer replaces
	 * the previous object.
	 */
	public static 			JSONObject jsonAnswerResult;
	public static 			JSONObject jsonChkResult;
	//File에 기록하기 위한 변수 선언
	private final String voiceDirPath 	= storageRoot+"/"+"tmpVoice";
	private final File voiceDirFile 		= new File(voiceDirPath);
	/**
	 * Replaced by prepareRecorder for each new recording; togglePlayback plays this file whenever
	 * it exists, so a recording takes priority over the question audio.
	 */
	private String voiceFileName 	= "1.3gp";

	public static LinearLayout lessonLayout;
	CountDownTimer countDownTimer;
	/**
	 * Ends up holding the last entry of the comma list passed to startDownload.
	 */
	public static String lastLessonCode;
	public static String subjectCode19;
	public static String lessonCode;

	/**
	 * Download request saved by startDownload; downloadCode and downloadLessons are what
	 * DownloadMgr receives as "code" and "lesson".
	 */
	public static String downloadCode;
	public static String downloadMode;
	public static String downloadLessons;

	//============================================================================
	// 녹음 / 재생 관련 변수 선언
	//============================================================================
	ImageButton recordButton;
	ImageButton playButton;
	ImageButton stopButton;
	ImageButton viewModeSwapButton;
	ImageButton sendButton;
	FrameLayout answerLayout;
	FrameLayout bottomLandLayout;
	FrameLayout bottomPortLayout;
	private MediaRecorder recorder;
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;

	/**
	 * recordState and playState hold these values; the record and stop handlers pass the current
	 * state to updateRecordButtons, which reads it as the action to take: IDLE starts a recording,
	 * START stops it.
	 */
	final int RECORD_IDLE = 0;
	final int RECORD_START = 1;
	int recordState = 0;
	final int PLAY_IDLE = 0;
	final int PLAY_START = 1;
	final int PLAY_PAUSE = 2;
	int playState = 0;
	// 0 : 문제 듣기, 1 : 정답 듣기, 2 : 내 녹음 듣기
	int answerType = 0;
	/**
	 * One player reused through reset() for every clip; onDestroy and onBackPressed release it,
	 * and historyBack releases it and sets the field to null.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	int recordSeconds = 0;
	boolean hasRecorded = false;
	String totalTimeText = "00:00";
	/**
	 * Clip length in milliseconds from getDuration; it is also the seek bar maximum, so seek bar
	 * progress is counted in milliseconds.
	 */
	int durationMs = 100;
	/**
	 * Position in milliseconds, updated by playTimerHandler and by the user dragging the seek bar,
	 * and reset to 0 on completion.
	 */
	int playPosition = 0;
	/**
	 * Gate for playTimerHandler: the 200 ms polling loop stops rescheduling itself on the first
	 * tick after this turns false.
	 */
	private boolean isPlayerActive = true;
	/**
	 * Record clicks do nothing unless this is true; recordAnswer, listenAnswer, listenMyRecording
	 * and correctRecordAnswer set it, while listenQuestion, nextQuiz and hideAnswerPanel clear it.
	 */
	private boolean isAnswerMode = false;
	boolean isRecording = false;
	/**
	 * Question audio URL kept so togglePlayback can replay it when no recording exists; when it is
	 * empty and no recording file exists, togglePlayback shows a toast instead of playing.
	 */
	private String currentQuizUrl = "";
	/**
	 * Keeps movieProgressHandler running; insMovieProgress sets it and every onResume clears it,
	 * which ends the 30 second loop on its next tick.
	 */
	private boolean isProgressPolling = false;

	// 동영상 진행 상황을 30초마다 전송
	Handler movieProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isProgressPolling) {
				return;
			}
			// Each tick starts one MovieProgressTask and re-posts itself 30000 ms later, so
			// progress is reported every 30 seconds until isProgressPolling is false at a tick.
			StudyHome.this.new MovieProgressTask().execute(new Void[0]);
			movieProgressHandler.sendEmptyMessageDelayed(0, 30000L);
		}
	};

	/**
	 * Created during construction on the activity's main thread; the bridge methods, which the
	 * WebView calls on its own background thread, post through it so UI work and field changes run
	 * on the main thread.
	 */
	private final Handler mainHandler9 = new Handler();

	/**
	 * Seeks only when the user lifts the finger; the progress value is already in milliseconds
	 * because the bar maximum is the clip duration.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			playPosition = bar.getProgress();
			seekAudio(playPosition);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}
	};

	@Override
	public void onDestroy() {
		// Static page flags are cleared before teardown so a later instance does not inherit the
		// state of this one.
		isStudyHomeList 	= false;
		isStudyHomeDetail 	= false;
		isPendingDetailReload = false;

        isDownloadDone      = false;

		isExamAfterDo       = false;

		super.onDestroy();

		// The countdown timer, both dialogs, the player, the recorder and the recording folder are
		// released here because nothing else runs after destruction.
		if(countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// 팝업창이 닫혀진 후, 로딩창 닫지않음 방지
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// 팝업창이 닫혀진 후, 로딩창 닫지않음 방지
		if (downloadDialog != null)	{
			downloadDialog.dismiss();
			downloadDialog = null;
		}

		// Cleared before releasing the player so a pending playTimerHandler message stops instead
		// of querying the released player.
		isPlayerActive = false;
		if (mediaPlayer != null) {
			playState = PLAY_IDLE;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}

		// The recorder is stopped and released here only while recording; a recording already
		// stopped through updateRecordButtons was released there.
		if (recorder != null) {
			recordState = RECORD_IDLE;
			if (isRecording) {
				isRecording = false;
				stopRecorder(recorder);
				recorder.release();
			}
		}

		if (voiceDirFile.exists()) {
			FileUtils.deleteRecursive(voiceDirFile);
		}
	}
	

    @Override
    public void onResume() {
        // Decides, in order, whether to skip everything after a sub-activity return, refresh the
        // download buttons, replay a pending exam or survey jump, or refresh the page.
        super.onResume();
        // Clearing this ends any movie-progress polling left running from before the activity went
        // to the background.
        isProgressPolling = false;

        if(isSubReturn) {
			return;
		}
		isAutoLogin = false;

		CookieSyncManager.getInstance().startSync();

		// The unpacked lesson folder is removed on every resume that gets past the sub-activity
		// check.
		deleteLessonDir();

		// Re-queries download state only when the page has finished loading and has reported a
		// subject through setStartButton.
		if(!subjectCodeText.equals("") && !isWebLoading) {
			DownloadListTask     downloadTask00      =   new DownloadListTask();
			// From API 11, executeOnExecutor uses the thread pool instead of the serial executor,
			// so this task does not wait behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= 11) {
				downloadTask00.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				downloadTask00.execute();
			}
		}

        // isNetworkAvailable and defaultText are inherited; when the flag is set, the page is sent
        // to its exam function for "Y" or its survey function otherwise, and both of those set
        // isMovieReady.
        if (isNetworkAvailable) {
            isNetworkAvailable = false;

            if (defaultText.equals("Y")) {
                goExamPage();
            } else {
                goSurveyPage();
            }
        } else if (isCaptchaRequired) {
            isCaptchaRequired = false;

        } else {
            if (isNewActivityReturn) {
                isNewActivityReturn = false;
            } else {
            	// Set by goExamPage or goSurveyPage; the resume that follows skips one refresh and
            	// clears it.
            	if(isMovieReady){
					isMovieReady = false;
				} else {
					refreshOnResume();
				}
			}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startSync in onResume so cookie syncing runs only while the activity is
        // visible.
        CookieSyncManager.getInstance().stopSync();
    }


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the recording panel, hides it, prepares folders and cookie sync, then loads the
		// page; isMovieReady is cleared last so the first onResume can refresh normally.
		super.onCreate(savedInstanceState);
		homeContext = this;
		// 웹뷰 전체 사이즈 맞추기
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.FILL_PARENT;

		// 화면 방향 고정 (태블릿은 가로)
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// For one fixed package name only, FLAG_SECURE keeps the window out of screenshots and
		// screen recordings.
		if("com.multicampus.kspace.mhme".equals(homeContext.getPackageName())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// 폴더 생성
		FileUtils.prepareStorageFolders();

		//============================================================================
		// 공통 미디어 관련 변수 초기화
		//============================================================================
		bottomLandLayout = (FrameLayout) findViewById(R.id.bottom_L);
		bottomPortLayout = (FrameLayout) findViewById(R.id.bottom_P);
		//============================================================================
		// 공통 미디어 관련 변수 초기화
		//============================================================================
		// 녹음 파일을 저장할 폴더가 있는지 확인후 재생정 이전 내역을 삭제
		if (voiceDirFile.exists()) {
			FileUtils.deleteRecursive(voiceDirFile);
		}

		// The folder is deleted and recreated so each session starts with no earlier recordings.
		FileUtils.makeDirs(voiceDirFile);
		//============================================================================
		// 공통 미디어 관련 변수 초기화
		//============================================================================
		recordButton = (ImageButton) findViewById(R.id.btnRecordP);
		recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
		recordButton.setEnabled(true);
		// 재생
		playButton = (ImageButton) findViewById(R.id.btnPlayP);
		playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
		playButton.setEnabled(false);
		// 중지
		stopButton = (ImageButton) findViewById(R.id.btnStopP);
		stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
		stopButton.setEnabled(false);
		// 시간
		totalTimeView = (TextView) findViewById(R.id.totalTimeP);
		currentTimeView = (TextView) findViewById(R.id.currentTimeP);
		// 진행바
		seekBar = (SeekBar) findViewById(R.id.seekBarP);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setEnabled(false);
		//============================================================================
		// 공통 미디어 관련 변수 초기화
		//============================================================================
		bottomLandLayout.setVisibility(View.GONE);
		bottomPortLayout.setVisibility(View.GONE);
		answerLayout = bottomPortLayout;
		if (isAnswerMode == true) {
			answerLayout.setVisibility(View.VISIBLE);
		}
		viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
		viewModeSwapButton.setVisibility(View.GONE);

		//============================================================================
		// 공통 전역 변수 초기화
		//============================================================================
		isRefreshing = false;

		//============================================================================
		// 쿠키 동기화
		//============================================================================
		CookieSyncManager.createInstance(getApplicationContext());

		lessonLayout = (LinearLayout)findViewById(R.id.llLessonUi);
		lessonLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

		//============================================================================
		// 웹뷰초기화
		//============================================================================
		webView = (WebView)findViewById(R.id.wvStudyHome);

		// chapter and downloadedChapters are inherited; the list is emptied so the download check
		// in goLesson only sees lessons reported by DownloadListTask for this page.
		chapter = 1;
		downloadedChapters = "";

		initiableNoticeWebView();

		isMovieReady = false;
	}

	/**
	 * Chooses the start URL, configures the WebView and its bridges, starts loading, shows the
	 * loading dialog and installs the alert, confirm and URL-routing handlers.
	 */
	public void initiableNoticeWebView(){
		String webUrl;

		// 지정된 URL 이 없으면 기본 학습홈 URL 사용
		if (yearCode != null && !(yearCode.equals(""))) {
			webUrl = yearCode;
		} else {
			// Default address: the inherited URL prefix and host, the study home list page, and
			// the app name from resources as a query value.
			webUrl = new StringBuilder().append(LorralioApplication.urlPrefix).append(LorralioApplication.wwwHost) .append("/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp?app_name=").append(getString(R.string.studyhome_app_name)).toString();
		}

		// 자바스크립트 사용을 가능하게 만들어 준다..
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Only a placeholder; it is replaced by the routing client installed at the end of this
		// method.
		webView.setWebViewClient(new WebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// The same bridge class is exposed under two names, so page scripts using either name
		// reach the same methods; each registration has its own instance, but both act on this
		// activity's fields.
		webView.addJavascriptInterface(new CallStudyHomeBridge(), "callStudyHome");
		webView.addJavascriptInterface(new CallStudyHomeBridge(), "callWebView");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);	// alert 정상화
		webView.addJavascriptInterface(new HtmlOutBridge(), "HTMLOUT");
		// false keeps disk files and clears only the in-memory resource cache.
		webView.clearCache(false);

		webSettings.setDomStorageEnabled(true);
		
		// 쿠키 값 허용 설정 
		if (Build.VERSION.SDK_INT >= 21) {
			// From API 21 WebView blocks third-party cookies by default, so they are allowed here
			// explicitly.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		webView.loadUrl(webUrl);

		// Shown right after loading begins; cancelable is true, so the user can dismiss it with
		// back while the page keeps loading.
		loadingDialog = ProgressDialog.show(homeContext, null, loadingMessage, true, true);

		webView.setWebChromeClient(new WebChromeClient() {

			// Shows alert() text in a native dialog; returning true tells the WebView the dialog
			// is handled, and result.confirm() must be called or the page script stays blocked.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,  final JsResult result) {
				new AlertDialog.Builder(StudyHome.this)
				.setTitle("알림")
				.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			// OK resolves the page's confirm() to true and Cancel to false; the dialog is not
			// cancelable, so one of the two buttons always resolves the result.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(StudyHome.this)
				.setTitle("확인")
				.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run top to bottom and the first match wins, so the order of these URL
				// fragments matters; returning true keeps the WebView from loading the URL itself.
				Log.e("StudyHome", "[shouldOverrideUrlLoading] >>>>> " + url);
				// Only URLs ending in .mp3 or .caf go to an external audio player; a query string
				// after the extension makes this test fail.
				if (url.endsWith(".mp3") || url.endsWith(".caf")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					startActivity(intent);
					return true;
				} else if(url.endsWith(".mp4") || url.endsWith(".3gp")) {
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
					accountPrefs = getSharedPreferences("account", MODE_PRIVATE);
					String networkSetting = accountPrefs.getString("networkSetting","Y");
					if(activeInfo != null && activeInfo.getTypeName().equals("WIFI") && activeInfo.isConnected()){
						Intent movie = new Intent(homeContext, MovieView.class);
						movie.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						movie.putExtra("movieUrl", url);
						startActivity(movie);
						return true;
					} else if(networkSetting.equals("N")){ // 동영상 재생을 원하지 않을 때.
						new AlertDialog.Builder(StudyHome.this)
								.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.")
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					} else if(networkSetting.equals("Y")){
						Intent movie = new Intent(homeContext, MovieView.class);
						movie.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						movie.putExtra("movieUrl", url);
						startActivity(movie);
						return true;
					}
					return true;
				}
				else if (url.contains("mobileweb/main.jsp") || url.contains("mobileweb/main_mobile_new.jsp")) {
					Intent intro = new Intent(homeContext, Main.class);
					startActivity(intro);
					finish();
					return true;
				} else if (url.contains(".apk")) {
					openDownloadLink(url);
					return true;
				} else if (url.contains(".zip") || url.contains(".ZIP")) {
					playMediaUrl(url);
					return false;
				} else if (url.contains(".pdf") || url.contains(".PDF")) {
					downloadFile(url);
					return true;
				} else if (url.contains("tel:")) {
					String telNumber = url.replace("tel:", "");
					handleLink("dial:"+telNumber);
					return true;
				} else if (url.contains("market://detail")) {
					Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(iMarket);
					return true;
				} else if(url.contains("gate_login.jsp") || url.contains("gate_login_new.jsp")){
					clearAutoLogin();
					CookieSyncManager.getInstance().stopSync();
					logout();
					return super.shouldOverrideUrlLoading(view, url);
				} else if( url.contains("mypage.jsp") ){
					Intent webPage = new Intent(homeContext, WebPageSetupView.class);
					webPage.putExtra("url", url);
					webPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(webPage);
					finish();
					return true;
				} else if( url.contains("intent://mv?") ){
					String mediaplay= url.replace("intent", "eduviewer");
					Intent mediaPlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaplay));
					try{
						startActivity(mediaPlayIntent);
						return true;
					}catch (ActivityNotFoundException e){
						Log.e("StudyHome", "Exception is " + e.toString());
						return false;
					}
				} else if(url.contains("https://mupdate.saeha.com/update/com.saeha.MultiviewMobile.InTouch/2/downloadNewestVersion.do")){
					openDownloadLink(url);
					return false;
				}
				else if(url.contains("/main/mlearning/search/know/know_list.jsp") ||
                        url.contains("edu_notice_L.jsp") ||
						url.contains("/main/mlearning/search/service/slideSearch.jsp") ||
						url.contains("/main/mlearning/search/know/know_list_contents.jsp") ||
						url.contains("/main/mlearning/search/service/paperPro_L.jsp") ||
						url.contains("cc_academy_L.jsp") || url.contains("cc_academy_L_new.jsp") ||
						url.contains("ond_course_self_L.jsp") ||
						url.contains("authoringtool_L.jsp") || url.contains("authoringtool_W.jsp") ||
						url.contains("info_member.jsp")){
					Intent webPage = new Intent(homeContext, WebPageView.class);
					webPage.putExtra("url", url);
					webPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(webPage);
					finish();
					return true;
				}

				// Pages of other hosts open in the browser, away from this page's bridges.
				Uri link = Uri.parse(url);
				// getAuthority includes any user info and port, so "host:8080" does not equal
				// wwwHost and such a link opens in the browser; non-http schemes fall through to
				// the default.
				String host = link.getAuthority();
				if (url.startsWith("http") && !LorralioApplication.wwwHost.equals(host) && !LorralioApplication.cmsHost.equals(host)) {
					startActivity(new Intent(Intent.ACTION_VIEW, link));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("StudyHome", "[onPageStarted]========================>>>>> " + url);

				super.onPageStarted(view, url, null);

				isStudyHomeList 	= url.contains("zu_studyHome_stu_L");
				isStudyHomeDetail 	= url.contains("zu_studyHomeView_R");
				isExamAfterDo 		= url.contains("/exam/after_do.jsp");
				isSurveyPage 		= url.contains("zu_surveyView.jsp") || url.contains("zu_studyHome_Evaluation.jsp");

				if (url.contains("mobileweb/main.jsp") || url.contains("mobileweb/main_mobile_new.jsp")) {
					Intent main = new Intent(homeContext, Main.class);
					main.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(main);
					finish();
				}

				// Re-shows the reused dialog only if it is not already marked as showing.
				if (loadingDialog != null && !isWebLoading) {
					loadingDialog.onStart();
					loadingDialog.show();
					isWebLoading = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.getContentHeight();
				if (loadingDialog != null && isWebLoading) {
					Log.e("StudyHome", "[onPageFinished]========================>>>>> " + url);
					isStudyHomeList 	= url.contains("zu_studyHome_stu_L");
					isStudyHomeDetail 	= url.contains("zu_studyHomeView_R");
					isExamAfterDo 		= url.contains("/exam/after_do.jsp");
                    isSurveyPage 		= url.contains("zu_surveyView.jsp") || url.contains("zu_studyHome_Evaluation.jsp");

					// Marks gallery and Q&A insert pages so the resume after the album or camera
					// returns does not move back.
					if(url.contains("zu_action_photogallery_I.jsp")||url.contains("zu_qnaInsertView.jsp")){
						isGalleryPending = true;
					}

					loadingDialog.dismiss();
					isWebLoading = false;

					CookieSyncManager.getInstance().sync();
					if(webView.getVisibility() == WebView.INVISIBLE){
						webView.setVisibility(View.VISIBLE);
					}

					// hasPendingStudyHome and the stat texts are inherited; the stats are
					// delivered to goStudyHomeforApp once, and not when studyTimeText is "STUDY",
					// after which the pending flag is cleared in both cases.
					if(hasPendingStudyHome) {
						Log.e("StudyHome", "s_studyHomeR 나의 강의실 상세 화면 호출 ");
						Log.e("StudyHome", "javascript:goStudyHomeforApp('" + studyTimeText +" , " + progressText +" , " + scoreText +" , " + gradeText +" , " + deadlineText +" , " + startDateText +" , " + endDateText +" , "+remarkText+" ')");

						if (!studyTimeText.equals("STUDY")) {
							webView.loadUrl("javascript:goStudyHomeforApp('" + studyTimeText + "' , '" + progressText + "' , '" + scoreText + "' , '" + gradeText + "' , '" + deadlineText + "' , '" + startDateText + "' , '" + endDateText + " ')");
						}
						hasPendingStudyHome = false;
					}
				}

				// Cookies are synced after every finished page, whether or not the dialog branch
				// ran.
				CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					isWebLoading = false;
				}

				Log.i("StudyHome", "errorCode " + errorCode + " : description " + description + " , failingUrl " + failingUrl);
			}
		});
	}

	//============================================================================
	// 다운로드 관련 함수
	//============================================================================
	public static void setStartButtonJs( final String sParamet ){

		// Marks a fully downloaded lesson in the page and appends its code to the comma list
		// goLesson checks; calls with "3" then "5" leave "3,5", and a repeated code is appended
		// again.
		try {
			if( webView != null ){
				webView.loadUrl("javascript:setStartButton('" + sParamet + "')");

				if (downloadedChapters.equals("")) {
					downloadedChapters = sParamet;
				} else {
					downloadedChapters += "," + sParamet;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Marks a lesson whose files are only partly present, without touching downloadedChapters.
	 */
	public static void setDownloadingButtonJs( final String sParamet ){

		try {
			if( webView != null ){
				webView.loadUrl("javascript:setDownloadingButton('"+sParamet+"')");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Marks a lesson with none of its files present, without touching downloadedChapters.
	 */
	public static void setCancelButtonJs( final String sParamet ){

		try {
			if( webView != null ){
				webView.loadUrl("javascript:setCancelButton('"+sParamet+"')");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * zipDirName and storageRoot are inherited; the unpacked lesson folder is removed on every
	 * qualifying resume.
	 */
	public void deleteLessonDir() {
		String zipDir = storageRoot + "/" +zipDirName;
		FileUtils.deleteRecursive(zipDir);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the page is busy, which the page sets through getIsLockPage, runs
		// clickMoveHome and clears busy; exam main and result pages also go home through script.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isBusy){
				isBusy = false;
				webView.loadUrl("javascript:clickMoveHome()");
				return true;
			} else if (webView.getUrl().contains("/main/mlearning/myhome_new/exam/main.jsp")) {
				webView.loadUrl("javascript:clickMoveHome()");
				return true;
			} else if (webView.getUrl().contains("/main/mlearning/myhome_new/exam/result.jsp")) {
				webView.loadUrl("javascript:clickMoveHome()");
				return true;
			} else {
				// Outside the study home view pages, the page-kind flags decide: the list returns
				// to Main, the detail page goes back or restarts this activity, and the after-exam
				// page restarts this activity.
				if (!webView.getUrl().contains("/main/mlearning/myhome_new/studyhome/zu_studyHomeView") &&
						!webView.getUrl().contains("/main/mlearning/myhome/studyhome/zu_studyHomeView")) {
					if (isStudyHomeList) {
						startActivity(new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
						finish();
					} else if (isStudyHomeDetail) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							startActivity(new Intent(this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
							finish();
						}
					} else if (webView.getUrl().contains("/exam/after_do.jsp")) {
						startActivity(new Intent(this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
						finish();
					} else if (webView.getUrl().contains("/studyhome/zu_studyHome_")) {
						startActivity(new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
						finish();
					} else {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							startActivity(new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
							finish();
						}
					}
				}
				else{
					// On a study home view page the page handles back itself through
					// studyHistoryBack.
					webView.loadUrl("javascript:studyHistoryBack()"); // 나의강의실 수강이력
				}
				// Every back key press is consumed here, whatever branch ran.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs from onResume when no one-shot flag applies: a detail page reloads through refreshPage,
	 * list, gallery, survey and three fixed URL fragments keep the page, and any other page steps
	 * back once unless busy.
	 */
	public void refreshOnResume() {
		if (webView != null) {

			Log.e("trace", "mWebView.getUrl()" + webView.getUrl());

			if (isStudyHomeDetail) {
				Log.i("StudyHome", "bStudyHomeDetail javascript:refreshPage() ");
				isMovieReady = false;
				webView.loadUrl("javascript:refreshPage()");

			} else if (isStudyHomeList) {
				Log.i("StudyHome", "bStudyHomeList ");

			} else if (isGalleryPending) {
				Log.i("StudyHome", "bGalleryHome ");
				isGalleryPending = false;

			} else if (isSurveyPage) {
				Log.i("StudyHome", "bNotRefresh ");
				isSurveyPage = false;

			} else if (webView.getUrl().contains("nice.checkplus.co.kr") ||
					   webView.getUrl().contains("ipin/ipin_start.jsp") ||
					  webView.getUrl().contains("nicephone/phone_start_cert.jsp")) {
				Log.i("StudyHome", "bNotRefresh ");
				isSurveyPage = false;
			} else {
				if (webView.canGoBack() && !isBusy) {
					Log.i("StudyHome", "mWebView goBack ");
					webView.goBack();
				}
			}
		} else {
			// With no WebView the activity finishes.
			Log.i("StudyHome", "mWebView is null ");
			if (!isPreview) {
				finish();
			}
			finish();
		}
	}

	/**
	 * isMovieReady is set so the resume that follows this navigation skips refreshOnResume once.
	 */
	public void goSurveyPage() {
		if (webView != null) {
			Log.i("StudyHome", " goSurvey_Page mWebView is not null " + webView.getOriginalUrl() + " Visibility? " + webView.getVisibility());
			webView.loadUrl("javascript:goSurvey()");
			isMovieReady = true;
		} else {
			Log.i("StudyHome", "mWebView is null ");
		}
	}

	/**
	 * Same as goSurveyPage but runs the page's exam function.
	 */
	public void goExamPage() {
		if (webView != null) {
			Log.i("StudyHome", " goExam_Page mWebView is not null " + webView.getOriginalUrl() + " Visibility? " + webView.getVisibility());
			webView.loadUrl("javascript:goExam()");
			isMovieReady = true;
		} else {
			Log.i("StudyHome", "mWebView is null ");
		}
	}

	@Override
	public void onBackPressed() {

		// Acts only when the WebView can go back and the page is not busy; super is not called, so
		// back never closes the activity from here.
		if (webView.canGoBack() && !isBusy) {
			webView.goBack();
			// Audio and recording are stopped before the folder is deleted so no open file is
			// removed mid-use.
			isPlayerActive = false;
			if (mediaPlayer != null) {
				playState = PLAY_IDLE;
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			}

			if (recorder != null) {
				recordState = RECORD_IDLE;
				if (isRecording) {
					isRecording = false;
					stopRecorder(recorder);
					recorder.release();
				}
			}

			// When the recording folder exists a second goBack follows, so the WebView moves back
			// two entries; the folder is then deleted in any case.
			if (voiceDirFile.exists()) {
				webView.goBack();
			}

			FileUtils.deleteRecursive(voiceDirFile);
		}
	}

	/**
	 * Saves the request in static fields and the inherited year and authKey, then opens
	 * DownloadMgr for request code 2, directly on connected Wi-Fi or after the user accepts a
	 * data-charge warning.
	 */
	public void startDownload(final String param0, final String param1, final String param2, final String param3)
	{
		final String[] downloadSplitAll = param1.split(",");

		downloadCode 				= param0;
		downloadMode                = "I";
		subjectCode19               = param2;
		year = subjectCode19;
		lessonCode                  = param3;
		authKey = lessonCode;
		downloadLessons 			= param1;

		// The loop leaves lastLessonCode at the last list entry: "1,2,5" gives "5".
		if( !subjectCode19.equals("") && !lessonCode.equals("") && !downloadLessons.equals("")){
			for (int nGt = 0; nGt < downloadSplitAll.length; nGt++) {
				lastLessonCode = downloadSplitAll[nGt];
			}
		}
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		String activeNetwork = activeInfo != null ? activeInfo.getTypeName()+" " +activeInfo.isConnected() : "";
        if(activeInfo != null && activeInfo.getTypeName().equals("WIFI") && activeInfo.isConnected()){
			// isLocked records which path started the download: false on Wi-Fi, true after the
			// mobile-data confirmation.
			isLocked = false;
			Intent down = new Intent(getApplicationContext(), DownloadMgr.class);
			down.putExtra("code",downloadCode);
			down.putExtra("lesson",downloadLessons);
			down.putExtra("status",studyStatus);
			startActivityForResult(down, 2);
        }else{
			new AlertDialog.Builder(StudyHome.this).setMessage(
					"현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n"+
					" Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n"+
					" 계속 진행 하시겠습니까 ?"
			).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isLocked = true;

					Intent down = new Intent(getApplicationContext(), DownloadMgr.class);
					down.putExtra("code", downloadCode);
					down.putExtra("lesson", downloadLessons);
					down.putExtra("status",studyStatus);
					startActivityForResult(down, 2);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * Hands the URL to whatever app views it, after a toast that an app download is starting.
	 */
	private void openDownloadLink(String downloadUrl) {
		Toast.makeText(getApplicationContext(),R.string.start_download_app,Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		startActivity(intent);
	}

	/**
	 * Applies one play state to the player, playState, isPlayerActive and the buttons together so
	 * they stay consistent.
	 */
	private void updatePlayerButtons(int state) {
		switch (state) {
			// Idle stops playback without reset, so the next play in togglePlayback prepares the
			// source again from the start.
			case PLAY_IDLE:
				isPlayerActive = false;
				seekBar.setProgress(0);
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				currentTimeView.setText("00:00");
				playState = PLAY_IDLE;
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
				// 정답 듣기, 내 녹음 듣기 상태에서만 녹음 가능
				if ((answerType == 1) || (answerType == 2)) {
					recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
					recordButton.setEnabled(true);
				} else {
					recordButton.setBackgroundResource(R.drawable.btn_recording_over);
					recordButton.setEnabled(false);
				}
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);
				break;
			// Starts the 200 ms timer and the player; isPlayerActive true lets the timer loop keep
			// running.
			case PLAY_START:
				isPlayerActive = true;
				playTimerHandler.sendEmptyMessageDelayed(0, 200);
				playState = PLAY_START;
				mediaPlayer.start();
				playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_over);
				recordButton.setEnabled(false);
				break;
			// Pause also clears isPlayerActive, which ends the timer loop; resuming goes back
			// through PLAY_START.
			case PLAY_PAUSE:
				isPlayerActive = false;
				mediaPlayer.pause();
				playState = PLAY_PAUSE;
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_over);
				recordButton.setEnabled(false);
				break;
			default:
				break;
		}
	}

	/**
	 * The argument is the current state: RECORD_IDLE starts a new recording and RECORD_START stops
	 * the running one.
	 */
	private void updateRecordButtons(int state) {
		switch (state) {
			case RECORD_IDLE:
				prepareRecorder();
				// prepareRecorder leaves the recorder null on failure, in which case nothing else
				// changes.
				if (recorder == null) break;
				recorder.start();
				isRecording = true;
				recordTimerHandler.sendEmptyMessageDelayed(0, 1000);   // 녹음중 실시간 반영
				recordState = RECORD_START;
				seekBar.setEnabled(false);
				// Cleared until the recording stops, so listenMyRecording does not play a
				// half-written file.
				hasRecorded = false;
				recordButton.setBackgroundResource(R.drawable.btn_recording_start);
				recordButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
				playButton.setEnabled(false);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
				stopButton.setEnabled(true);
				totalTimeView.setText("00:00");
				currentTimeView.setText("00:00");
				break;
			// After stopping, the page is told through activeMyRecordingBtnAndAnswerBtn that a
			// recording now exists.
			case RECORD_START: // 녹음 중지
				hasRecorded = true;
				recordState = RECORD_IDLE;
				stopRecorder(recorder);
				recorder.release();
				isRecording = false;
				seekBar.setEnabled(true);
				recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
				recordButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
				playButton.setEnabled(true);
				stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
				stopButton.setEnabled(false);
				webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a new MediaRecorder that writes to a fresh file in the recording folder; on failure
	 * it releases it and leaves the field null.
	 */
	private void prepareRecorder() {
		String addTime = getTimeStamp();

		// 파일명 재설정
		voiceFileName = message+"_"+year+"_"+authKey+"_"+addTime+"_"+lesson+".mp4";
		File recordingFile = new File(voiceDirPath + "/" + voiceFileName);

		if (!voiceDirFile.exists()) {
			FileUtils.makeDirs(voiceDirFile);
		}

		// 녹음 객체 생성
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordingFile.getAbsolutePath());

		// 준비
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
	 * While playing it pauses, seeks, restarts and restarts the 200 ms timer; while paused it only
	 * seeks, so resume continues from there; when idle the seek is ignored.
	 */
	private void seekAudio(final int position) {
		if (mediaPlayer != null && playState == PLAY_START) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(position);
			mediaPlayer.start();
			isPlayerActive = true;
			playTimerHandler.sendEmptyMessageDelayed(0, 200);
		} else if (mediaPlayer != null && playState == PLAY_PAUSE) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Adds one second per tick to the total time label while recording; after recording stops, the
	 * next tick resets the count to 0 and does not reschedule. After 75 ticks the label shows
	 * "01:15".
	 */
	Handler recordTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (recorder != null && recordState == RECORD_START) {
				if (recordState == RECORD_START) {
					recordSeconds++;
					String recordTime = formatTime(recordSeconds);
					totalTimeView.setText(recordTime);
				}
				recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				recordSeconds = 0;
			}
		}
	};

	/**
	 * Every 200 ms copies the player position in milliseconds to the seek bar and the current time
	 * label, until isPlayerActive turns false or the player is null.
	 */
	Handler playTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null && isPlayerActive) {
				if (mediaPlayer.isPlaying()) {
					playPosition = mediaPlayer.getCurrentPosition();
					seekBar.setProgress(playPosition);
					int currentTime = playPosition / 1000;
					String playTime = formatTime(currentTime);
					currentTimeView.setText(playTime);
				}
				playTimerHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	// 00:00 형태로 표시
	private String formatTime(int position) {
		// Input is whole seconds: 75 gives "01:15" and 3725 gives hour 1, remainder 125, so
		// "01:02:05"; the hour part is shown only when it is above 0.
		int hour = position / 3600;
		int remainder = position % 3600;
		int minute = remainder / 60;
		int second = remainder % 60;

		DecimalFormat format = new DecimalFormat("00");
		String formatHour = format.format(hour);
		String formatMinute = format.format(minute);
		String formatSecond = format.format(second);
		String formatTime;

		// 01:00:00 표시 형태
		if (hour > 0) {
			formatTime = formatHour + ":" + formatMinute + ":" + formatSecond;
		} else {
			formatTime = formatMinute + ":" + formatSecond;
		}

		return formatTime;
	}

	/**
	 * Only in answer mode and while idle; a running recording is stopped through onStopClick
	 * instead.
	 */
	public void onRecordClick(View v) {
		if (isAnswerMode == true && recordState == RECORD_IDLE) {
			// needsPermissionCheck is inherited; when set, the microphone permission is requested
			// first, and a denial tells the page to re-enable its buttons.
			if (needsPermissionCheck) {
				PermissionListener permissionlistener = new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						updateRecordButtons(recordState);
					}
					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {
						webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
					}
				};
				TedPermission.Builder builder = TedPermission.with(StudyHome.this);
				builder.setPermissionListener(permissionlistener);
				builder.setPermissions(Manifest.permission.RECORD_AUDIO);
				builder.check();
			} else {
				updateRecordButtons(recordState);
			}
		}
	}

	/**
	 * The play button toggles between start, pause and resume.
	 */
	public void onPlayClick(View v) {
		togglePlayback();
	}

	/**
	 * From idle it prepares either the newest recording or the question audio and starts it;
	 * otherwise it flips between pause and play.
	 */
	public void togglePlayback() {
		if (playState == PLAY_IDLE) {
			String path = voiceDirPath + "/" + voiceFileName;
			File file = new File(path);
			// The non-short-circuit & evaluates both sides; the toast appears only when there is
			// no recording file and no question URL.
			if (!file.exists() & currentQuizUrl.equals("")) {
				Toast.makeText(homeContext, "먼저 녹음을 하신 후 진행하여 주십시오.", Toast.LENGTH_SHORT).show();
			} else {
				// An existing recording file takes priority over the question URL.
				String playUrl = file.exists() ? path : this.currentQuizUrl;
				try {
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(playUrl);
					} catch (IllegalStateException e) {         // 잦은 IllegalStateException 에러발생 대비
						mediaPlayer.reset();
						mediaPlayer.setDataSource(playUrl);
					}
					mediaPlayer.prepare();
					durationMs = mediaPlayer.getDuration();

					seekBar.setProgress(0);
					seekBar.setMax(durationMs);
					// 전체 시간 설정 실시간 반영
					totalTimeText = formatTime(durationMs / 1000); 
					totalTimeView.setText(totalTimeText);
					currentTimeView.setText("00:00");
					// On completion the buttons return to idle and the position is reset, so the
					// next play starts from the beginning.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							updatePlayerButtons(PLAY_IDLE);
							playPosition = 0;
						}
					});
					updatePlayerButtons(PLAY_START);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception ex) {
				}
			}
		} else {
			if (playState == PLAY_PAUSE) {
				updatePlayerButtons(PLAY_START);
			} else {
				updatePlayerButtons(PLAY_PAUSE);
			}
		}
	}

	/**
	 * Stops any current playback, loads the URL and starts it; if setting the source or preparing
	 * fails, it resets and retries through playAudioUri with a context-based source.
	 */
	public void playAudioFile(String audioUrl) {
		if (playState != PLAY_IDLE) {
			updatePlayerButtons(PLAY_IDLE);
		}

		try {
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(audioUrl);
				mediaPlayer.prepare();
				durationMs = mediaPlayer.getDuration();
				seekBar.setMax(durationMs);
				// 전체 시간 설정
				totalTimeText = formatTime(durationMs / 1000);
				totalTimeView.setText(totalTimeText);
				currentTimeView.setText("00:00");
				// 전체 재생 후 초기화
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						updatePlayerButtons(PLAY_IDLE);
						playPosition = 0;
					}
				});
				updatePlayerButtons(PLAY_START);
			} catch (Exception ex) {
				Log.e("StudyHome", "Exception  " + ex.toString());
				mediaPlayer.reset();
				playAudioUri(Uri.parse(audioUrl));
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
		}
	}

	/**
	 * A running recording takes precedence over playback; when both are idle the click does
	 * nothing.
	 */
	public void onStopClick(View v) {
		if (recordState == RECORD_START) {
			updateRecordButtons(recordState);
		} else if (playState != PLAY_IDLE) {
			updatePlayerButtons(PLAY_IDLE);
		}
	}

	/**
	 * The panel stays visible while recording so the stop button remains reachable.
	 */
	public void hideAnswerPanel() {
		if (isRecording == false) {
			answerLayout.setVisibility(View.GONE);
			isAnswerMode = false;
		}
	}

	public void onCloseClickL(View v) {
		hideAnswerPanel();
	}

	public void onCloseClickP(View v) {
		hideAnswerPanel();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Result comes back as request code 0, where onActivityResult takes the newest image from the
	 * media store rather than any returned data.
	 */
	public void launchCamera(){
		isGalleryPending = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 0);
	}

	/**
	 * Opened with startActivity, not for a result, so no onActivityResult follows;
	 * isGalleryPending stops the next resume from moving back.
	 */
	public void launchAlbum(){
		isGalleryPending = true;
		Intent i = new Intent(homeContext, GalleryListMain.class);
		i.putExtra("parent", "StudyHome");
        startActivity(i);
	}

	/**
	 * Only column 0 is read from query results.
	 */
	private static final String[] dataColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; a cancelled or failed result does nothing beyond the cookie
		// sync.
		accountPrefs = getSharedPreferences("account", MODE_PRIVATE);
		getIntent().getExtras();
		accountPrefs.getString("grcode", "");
		CookieSyncManager.getInstance().sync();

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Takes the last row the media query returns as the new photo and uses its file
				// path and size.
				case 0:
					Uri _images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					String _path = _images.toString();
					Uri _imagePath = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
					Cursor cursor = getContentResolver().query(_images, dataColumns, null, null, null);
					if (cursor != null && cursor.moveToLast()) {
						String imageUrl = cursor.getString(0);
						cursor.close();
						File nltotalFile = new File(imageUrl);
						long nltotalSize = nltotalFile.length();

						// The file name is the last path segment; URLEncoder then turns spaces
						// into "+".
						String[] comp = imageUrl.split("/");
						String szSaveFileName = comp[comp.length - 1];

						String encodingName = "";
						Log.e("StudyHome", "nltotalSize is " + nltotalSize);
						Log.e("StudyHome", "PICK_FROM_ALBUM szSaveFileName is " + szSaveFileName);
						Log.e("StudyHome", "PICK_FROM_ALBUM imageUrl is " + imageUrl);

						try {
							encodingName = URLEncoder.encode(szSaveFileName, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// A shot joins the ones listed since the last upload.
						boolean firstShot = noticeText.isEmpty() || uploadFilePaths == null;
						uploadFileInfo = (firstShot ? "" : uploadFileInfo + "@@") + encodingName + "##" + (nltotalSize);
						uploadFilePaths = (firstShot ? "" : uploadFilePaths + "@@") + imageUrl;
						// noticeText collects encoded names each followed by "@@"; ImageUploadTask
						// clears it after an "OK" reply.
						noticeText += encodingName + "@@";
						Log.e(getLocalClassName(), "b_web_galleryList is " + noticeText);
						mWebViewSetFileListHandler.sendEmptyMessageDelayed(0,500);

						intent.putExtra("imageUrl", imageUrl);
						setResult(resultCode, intent);
					}
					break;
				// Reads the file path from the returned URI, decodes it into a bitmap extra and
				// passes the path on through setResult.
				case 1:
					Cursor cursor2 = getContentResolver().query(intent.getData(), null,null,null,null);
					if (cursor2.moveToNext()) {
						String absoluteImagePath = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA));
						intent.putExtra("data", BitmapFactory.decodeFile(absoluteImagePath));
						File nltotalFile = new File(absoluteImagePath);
						long nltotalSize = nltotalFile.length();
						Log.e("StudyHome", "nltotalSize is " + nltotalSize);
						Log.e("StudyHome", "PICK_FROM_ALBUM mszStudyImageUploadUrl is " + qnaUrl);
						Log.e("StudyHome", "PICK_FROM_ALBUM mszImageUploadObj is " + attachFieldName);
						Log.e("StudyHome", "PICK_FROM_ALBUM imageUrl is " + absoluteImagePath);
						intent.putExtra("imageUrl", absoluteImagePath);
						setResult(resultCode, intent);
					}
					break;
				// Return from WebNewActivityPageView, opened by newActivity; the result may name a
				// page function to run, e.g. script "reload" with param "7" runs reload('7').
				case 3: // 새 액티비티에서 복귀
                    isNewActivityReturn = true;

                    if (intent != null) {
                        String script = intent.getStringExtra("script");
                        String param = intent.getStringExtra("param");

                        if (script != null) {
                            // param must be present whenever script is, since its length is read.
                            if (param.length() > 0) {
                                webView.loadUrl("javascript:" + script + "('" + param + "')");
                            } else {
                                webView.loadUrl("javascript:" + script + "()");
                            }
                        }
                    }
					break;
                case 1000: // 하위 액티비티에서 복귀
                    isSubReturn = true;
                    break;
                // Results of the zxing scan; contents holding the fixed marker start
                // QrcodeInfoTask, any other code is passed to the sample study activity as "qr".
                case IntentIntegrator.REQUEST_CODE:
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    String code = result.getContents();

                    if(code.contains("Ym_offcourse_subjseq.insPage")) {
                        QrcodeInfoTask  mTask02  =   new QrcodeInfoTask();
                        mTask02.execute(new String[]{code});
                    } else{
                        Intent sampleActivityIntent = new Intent("com.lorralio.kspace.SampleStudyActivity");
                        sampleActivityIntent.putExtra("qr", "" +result.getContents());
                        startActivity(sampleActivityIntent);
                    }

                    break;
				default:
					break;
			}
		}
	}

	// 이미지 업로드 실행
	public void submitUpload() {
		// Passes the inherited qnaUrl and the values copied by submitData; the task itself posts
		// to qnaUrl and takes the files from uploadFileInfo and uploadFilePaths, not from these
		// params.
		new ImageUploadTask(this).execute(new String[]{qnaUrl, uploadUrl, uploadFileList, uploadTitle, uploadContent,
				uploadTabSeq, uploadSeq, uploadPhoSeq, uploadLevel, uploadUpper, uploadImgCount, uploadProcess});
	}

	// 웹뷰에 결과 뿌려주기
	public static void sendPhotoGalleryResult(String p1, String p2, String p3, String p4){
		// Values go into single-quoted JavaScript strings as they are, so they must not contain a
		// single quote or a line break.
		if(webView != null){
			webView.loadUrl("javascript:getPhotoGalleryReturn('"+p1+"','"+p2+"','"+p3+"','"+p4+"')");
		}
	}
	// 파일리스트 셋팅
	public static void sendFileList(String p1){
		// The list is passed as one quoted string in the "@@" and "##" format of uploadFileInfo.
		if(webView != null){
			webView.loadUrl("javascript:setFileList('"+p1+"')");
		}
	}
	//이미지 업로드후 결과 보내주기
	public static void sendAfterSave(String p1, String p2){
		// Called with "OK" and the server file list once an upload succeeds.
		if(webView != null){
			webView.loadUrl("javascript:afterSave('"+p1+"' , '"+p2+"')");
		}
	}

	// QR 코드 스캔
	protected void startQrScan() {
		// The result arrives in onActivityResult under IntentIntegrator.REQUEST_CODE; orientation
		// is left unlocked during the scan.
		IntentIntegrator integrator = new IntentIntegrator( (Activity) homeContext );
		integrator.setCaptureActivity(ZxingActivity.class);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	// zip 파일 처리
	protected void playMediaUrl(String playUrl) {
		// ZIP URLs from the routing client are handed to the inherited openZipFile.
		openZipFile(playUrl);
	}

	/**
	 * Fallback player path: sets the source with an empty header map, prepares, starts and records
	 * the duration; the error listener returns false, so the completion listener then returns the
	 * buttons to idle.
	 */
	public void playAudioUri(Uri uri) {
		if (playState != PLAY_IDLE) {
			updatePlayerButtons(PLAY_IDLE);
		}
		try {
			mediaPlayer.reset();
			try {
				HashMap<String,String> headerMap = new HashMap<String,String>();
				mediaPlayer.setDataSource(homeContext , uri,headerMap);
				mediaPlayer.prepare();
				mediaPlayer.start();

				durationMs = mediaPlayer.getDuration();
				seekBar.setMax(durationMs);
				totalTimeText = formatTime(durationMs / 1000); // 전체 시간 설정
				totalTimeView.setText(totalTimeText);
				currentTimeView.setText("00:00");

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						updatePlayerButtons(PLAY_IDLE);
						playPosition = 0;
					}
				});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						Log.e("StudyHome", "exceptionAudio mPlayer.setOnErrorListener ");
						Log.e("StudyHome", "exceptionAudio mPlayer.setOnErrorListener what : " + what);
						Log.e("StudyHome", "exceptionAudio mPlayer.setOnErrorListener extra : "	+ extra);
						return false;
					}
				});
				updatePlayerButtons(PLAY_START);
			} catch (Exception ex) {
                Log.e("StudyHome", "3412 [onPlayClick : Exception]=======================" + ex.toString());
			}
		} catch(Exception ex){
			mediaPlayer.reset();
            Log.e("StudyHome","3444 :: " + ex.toString());
		}
	}

	/**
	 * Numbers are inserted unquoted: subj 12, seq 3 and 45.5 give updateMovieTime(12, 3, 45.5).
	 */
	public static void sendMovieTime(final int subj, final int seq, final double movieTime){
		try {
			if( webView != null ){
				webView.loadUrl("javascript:updateMovieTime("+subj+", "+seq+", " + movieTime + ")");
			} else {
                Log.e("StudyHome", "StudyHome is null");
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * id is inserted unquoted as a fourth argument, so it has to be a valid JavaScript literal
	 * such as a number.
	 */
	public static void sendMovieTimeWithId(final int subj, final int seq, final double movieTime, String id){
		try {
			if( webView != null ){
				Log.e("StudyHome", "javascript:updateMovieTime("+subj+", "+seq+", " + movieTime + "," +id+")");
				webView.loadUrl("javascript:updateMovieTime("+subj+", "+seq+", " + movieTime + ", " + id + ")");
			} else {
                Log.e("StudyHome ", "StudyHome is null");
			}
		} catch (Exception e) {

		}
	}

	//============================================================================
	// 이미지 업로드
	//============================================================================
	public static class ImageUploadTask extends AsyncTask<String, Void, Long> {
		/**
		 * Posts the upload form and photos as multipart to qnaUrl on a background thread; on an
		 * "OK" JSON reply it stores the file list, clears noticeText and schedules afterSave to
		 * the page, and it returns the size of the last attached file.
		 */
		private static ImageUploadTask instance;
		protected ProgressDialog progressDialog;
		Context context;

		@Override
		protected Long doInBackground(String... params) {
			return upload(params);
		}

		/**
		 * Leaves context null; only instances built with a Context can run, since onPreExecute
		 * creates the dialog from it.
		 */
		public ImageUploadTask() {
			instance = this;
		}

		public ImageUploadTask(Context context) {
			instance = this;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling this dialog only closes it; the upload keeps running.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("업로드 중 입니다.");
			progressDialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Long result) {
			progressDialog.dismiss();
		}

		protected Long upload(String... params) {
			String imageUploadUrl = params[0];
			String url = params[1];
			String fileList = params[2];
			String title = params[3];
			String content = params[4];
			String tabSeq = params[5];
			String seq = params[6];
			String phoSeq = params[7];
			String level = params[8];
			String upper = params[9];
			String imgCount = params[10];
			String process = params[11];
			long fileSize = 0L;
			try {
				Log.e("WebPageView", "0.szMszImageUploadUrl :" + imageUploadUrl);
				Log.e("WebPageView", "1.url :" + url);
				Log.e("WebPageView", "2.fileList :" + fileList);
				Log.e("WebPageView", "3.p_title :" + title);
				Log.e("WebPageView", "4.p_content :" + content);
				Log.e("WebPageView", "5.p_tabseq :" + tabSeq);
				Log.e("WebPageView", "6.p_seq :" + seq);
				Log.e("WebPageView", "7.p_phoseq :" + phoSeq);
				Log.e("WebPageView", "8.p_level :" + level);
				Log.e("WebPageView", "9.p_upper :" + upper);
				Log.e("WebPageView", "10.p_img_count :" + imgCount);
				Log.e("WebPageView", "11.p_process :" + process + ":");
				Log.e("WebPageView", "mszImageUploadUrl :" + LorralioActivity.qnaUrl);
				// The URL comes from the inherited qnaUrl rather than params[0].
				MultipartUploader uploader = new MultipartUploader(LorralioActivity.qnaUrl, "UTF-8");
				uploader.addFormField("url", url);
				// The fileList field uses the static uploadFileInfo, not params[2].
				uploader.addFormField("fileList", StudyHome.uploadFileInfo);
				uploader.addFormField("p_title", title);
				uploader.addFormField("p_content", content);
				uploader.addFormField("p_tabseq", tabSeq);
				uploader.addFormField("p_seq", seq);
				uploader.addFormField("p_phoseq", phoSeq);
				uploader.addFormField("p_level", level);
				uploader.addFormField("p_upper", upper);
				uploader.addFormField("p_img_count", imgCount);
				uploader.addFormField("p_process", process);
				// Empty segments are skipped and part names follow list position: "a@@b" attaches
				// fileUpload0 and fileUpload1.
				String[] filePaths = StudyHome.uploadFilePaths.split("@@");
				fileSize = 0L;
				for (int i = 0; i < filePaths.length; i++) {
					Log.e("WebPageVIew", "setListResult " + filePaths[i]);
					if (!filePaths[i].isEmpty()) {
						File file = new File(filePaths[i]);
						// Overwritten on each file, so the return value is the size of the last
						// file attached.
						fileSize = file.length();
						uploader.addFilePart("fileUpload" + i, file);
					}
				}
				List<String> response = uploader.finish();
				String responseText = "";
				// The last non-empty response line is taken as the JSON body.
				for (int i = 0; i < response.size(); i++) {
					if (!response.get(i).isEmpty()) {
						responseText = response.get(i).toString();
					}
				}
				JSONObject resultJson = new JSONObject(responseText);
				// A missing "result" key throws and is caught below; any other value leaves the
				// upload state unchanged.
				if (resultJson.getString("result").equals("OK")) {
					StudyHome.uploadFileListResult = resultJson.getString("filelist");
					StudyHome.uploadResult = "OK";
					StudyHome.noticeText = "";
					StudyHome.mWebViewAfterSaveHandler.sendEmptyMessageDelayed(0, 500L);
				}
			} catch (Exception e) {
				Log.e("WebPageView", "[DoProgressImageMutiFileUpload.Error] " + e.toString());
				e.printStackTrace();
			}
			return fileSize;
		}
	}

	/**
	 * Asks the server for each lesson's download files, then counts which expected files exist in
	 * the download folder and sets that lesson's page button to start, downloading or cancel.
	 */
	class DownloadListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			return fetchDownloadList(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			applyDownloadStatus( result );
		}

		@Override
		protected void onPreExecute() {

			// awaitingEndResponse is inherited and stays true from here until the result is
			// applied or the task is cancelled.
			awaitingEndResponse = true;

			// The dialog is skipped while finishing, which is why applyDownloadStatus checks it
			// for null.
			if (!isFinishing() ) {
				downloadDialog = ProgressDialog.show(StudyHome.this, null, loadingMessage, true, false);
			}
		}

		protected JSONObject fetchDownloadList( Void...  params ) {

			String srvUrl  = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mDownload.crd";
			JSONObject   listDoc    = null;
			try {
				// Values are appended unencoded: subject S1, status ING and lessons "1,2" give
				// subj=S1&status=ING&isDownload=Y&lessons=1,2&isDrm=Y&isMcms=<screenMode>. Any
				// failure returns null.
				listDoc = ((LorralioApplication) getApplication()).fetchJson( srvUrl + "?subj=" + subjectCodeText +
																							"&status=" + studyStatus +
																							"&isDownload=Y"  +
																							"&lessons=" + lessonCodes +
																							"&isDrm=Y" +
																							"&isMcms=" + screenMode );
			} catch (Exception ex) {}

			return listDoc;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			if (downloadDialog.isShowing() ) {
				downloadDialog.dismiss();
			}

			awaitingEndResponse = false;
		}

		/**
		 * Expects result "OK" and channel.item[], each holding lessonData[] entries with "lesson"
		 * and "downloadFiles" URLs.
		 */
		protected void applyDownloadStatus( JSONObject listDoc ) {

			if (downloadDialog != null && downloadDialog.isShowing() ) {
				downloadDialog.dismiss();
			}

			awaitingEndResponse = false;

			if (listDoc != null) {
				try {
					if (listDoc.getString("result").equals("OK")) {
						JSONArray  fileArray = listDoc.getJSONObject("channel").getJSONArray("item");
						if (fileArray.length() > 0) {
							for( int ji = 0; ji < fileArray.length(); ji++ ){
								JSONArray lessonArray = fileArray.getJSONObject( ji ).getJSONArray("lessonData");
								for (int li = 0;  li < lessonArray.length(); li++) {
									// Each lesson has its own try, so one malformed lesson does
									// not stop the rest.
									try {
										String lesson = lessonArray.getJSONObject(li).getString("lesson");
										// Local names are subject, lesson and the last URL
										// segment: subject "S1", lesson "3" and a URL ending in
										// "v.mp4" give "S1_3_v.mp4" in the download folder.
										String fileNameLike = subjectCodeText + "_" + lesson + "_";
										JSONArray downloadFiles = lessonArray.getJSONObject(li).getJSONArray("downloadFiles");
										if (downloadFiles.length() > 0) {
											int downloadCount = 0;
											for (int j = 0; j < downloadFiles.length(); j++) {
												String downloadUrl = downloadFiles.getString(j);

												URL url = new URL(downloadUrl);
												String[] comp = url.toString().split("/");
												String fileName = comp[comp.length - 1];
												String filepath = ((LorralioApplication) getApplication()).downloadDir+"/"+fileNameLike+fileName;

												if (new File(filepath).exists()) {

													downloadCount++;

												}
											}

											// All files present marks start, none marks cancel,
											// and a partial count such as 2 of 3 marks
											// downloading; a lesson with an empty file list gets
											// no call.
											if (downloadCount > 0 && downloadCount == downloadFiles.length()) {


												setStartButtonJs(lesson);

											} else if (downloadCount == 0) {


												setCancelButtonJs(lesson);

											} else {


												setDownloadingButtonJs(lesson);
											}
										}
									} catch (Exception e) {
									}
								}
							}
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Methods the page calls under callStudyHome and callWebView; the WebView calls them on its
	 * own thread, so most post their work to mainHandler9, and overloads are told apart by
	 * argument count.
	 */
	private class CallStudyHomeBridge {
		@JavascriptInterface
		//자바스크립트에서 호출 할 함수인데 중요한 것은 @JavascriptInterface JS 에 노출됨
		public void showToastMessage(String message){
			//Toast 를 이용하여 전달 받은 메시지를 화면에 출력합니다.
			showToast( message );
		}
		
		/**
		 * Stores movie-progress identifiers in inherited fields and starts the 30 second polling
		 * loop; a "0" seq becomes 1, and p_subjseq must be a decimal integer here.
		 */
		@JavascriptInterface
		public void insMovieProgress(final String p_userid, final String p_grcode, final String p_gubun,
								   final String p_subjseq){
			mainHandler9.post(new Runnable(){
				@Override
				public void run() {
					Log.e("StudyHome", "[WebPageView.AndroidBridge.callWebView. : insMovieProgress]=====>>>>> " + p_userid + ":" + p_grcode + ":" + p_gubun + ":" + p_subjseq );
					groupId        = p_userid != null ? p_userid : "";
					gubun          = p_grcode != null ? p_grcode : "";
					contentNo      = p_gubun != null ? p_gubun : "";
					curPosition 	= p_subjseq != null ? Integer.parseInt(p_subjseq):1;
					if(curPosition == 0){
						curPosition 	= 1;
					}
					isProgressPolling = true;
					movieProgressHandler.sendEmptyMessageDelayed(0, 30 * 1000);
				}
			});
		}

		/**
		 * Same as the four-argument form plus a status defaulting to "N"; parseIntSafe's -1 result
		 * also becomes 1.
		 */
		@JavascriptInterface
		public void insMovieProgress(final String p_userid, final String p_grcode, final String p_gubun,
								   final String p_subjseq, final String status){
			mainHandler9.post(new Runnable(){
				@Override
				public void run() {
					Log.e("StudyHome", "[WebPageView.AndroidBridge.callWebView. : insMovieProgress]=====>>>>> " + p_userid + ":" + p_grcode + ":" + p_gubun + ":" + p_subjseq + " : " + status);
					groupId        = p_userid != null ? p_userid : "";
					gubun          = p_grcode != null ? p_grcode : "";
					contentNo      = p_gubun != null ? p_gubun : "";
					int isSubjseq 	= parseIntSafe(p_subjseq);
					curPosition 	= isSubjseq == -1 ? 1 : isSubjseq;
					movieStatus     = status != null ? status : "N";
					if(curPosition == 0){
						curPosition 	= 1;
					}
					isProgressPolling = true;
					movieProgressHandler.sendEmptyMessageDelayed(0, 30 * 1000);
				}
			});
		}

        /**
         * arg is "package!activity!downloadUrl!code" with an optional "!qq" after it; fewer than
         * three "!" makes substring throw.
         */
        @JavascriptInterface
        public void goCheckApp(String arg)
        {
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            int idx1 = arg.indexOf("!");
            String str_Package              = arg.substring(0, idx1);
            String str_template 	        = arg.substring(arg.indexOf("!") + 1, arg.length());
            int idx2 = str_template.indexOf("!");
            String str_Activity             = str_template.substring(0, idx2);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            int idx3 = str_template.indexOf("!");
            String str_DownloadURL          = str_template.substring(0, idx3);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            String str_Code				    = str_template;
            String str_qq				    = null;

            // With no fourth "!" indexOf returns -1, substring throws and is caught, so the code
            // keeps the whole remainder and qq stays null.
            try{
                int idx5 = str_template.indexOf("!");
                str_Code = str_template.substring(0, idx5);
                str_template = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
                str_qq	= str_template;
            }catch(Exception e){}

            Log.e("Result_str", "str_DownloadURL : " + str_DownloadURL);
            Log.e("Result_str", "str_Package : " + str_Package);
            Log.e("Result_str", "str_Activity : " + str_Activity);
            Log.e("Result_str", "str_Code : " + str_Code);
            Log.e("Result_str", "str_qq : " + str_qq);

            Boolean tag = false;

            // Matches a substring of ApplicationInfo.toString(), which contains the package name,
            // so "p.q" also matches an installed "p.qr".
            for(int i = 0, nCnt = packages.size(); i < nCnt; i++) {
                if(("" + packages.get(i)).indexOf(str_Package) != -1){
                    tag = true;
                    break;
                }
            }

            // Installed apps get an explicit component launch with the code extra; otherwise the
            // download URL is opened.
            if(tag){

                Intent it = new Intent();
                it.putExtra("code", str_Code);
                if(str_qq != null && str_qq.length() > 0){
                	it.putExtra("qq",str_qq);
				}
                it.setClassName(str_Package, str_Activity);
                startActivity(it);

            }else{
                Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();

                Intent ii = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(str_DownloadURL));
                startActivity(ii);
            }
        }

        /**
         * arg has seven "!"-separated fields: package, activity, download URL, mobile ID, subject
         * code, start date and end date; fewer separators make substring throw.
         */
        @JavascriptInterface
        public void goCheckPubApp(String arg)
        {

            /**
             * 앱 체크
             */
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            int idx1 = arg.indexOf("!");
            String str_Package              = arg.substring(0, idx1);
            String str_template 	        = arg.substring(arg.indexOf("!") + 1, arg.length());
            int idx2 = str_template.indexOf("!");
            String str_Activity             = str_template.substring(0, idx2);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            int idx3 = str_template.indexOf("!");
            String str_DownloadURL          = str_template.substring(0, idx3);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            int idx4 = str_template.indexOf("!");
            String str_mobileID             = str_template.substring(0, idx4);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            int idx5 = str_template.indexOf("!");
            String str_mobileSubjcode       = str_template.substring(0, idx5);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            int idx6 = str_template.indexOf("!");
            String str_mobileStDate         = str_template.substring(0, idx6);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());
            String str_mobileEdDate			= str_template;

            Boolean tag = false;

            for(int i = 0, nCnt = packages.size(); i < nCnt; i++) {
                if(("" + packages.get(i)).indexOf(str_Package) != -1){
                    tag = true;
                    break;
                }
            }

            if(tag){

                Intent it = new Intent();
                it.putExtra("mobileID", str_mobileID);
                it.putExtra("mobileSubjcode", str_mobileSubjcode);
                it.putExtra("mobileStDate", str_mobileStDate);
                it.putExtra("mobileEdDate", str_mobileEdDate);
                it.setClassName(str_Package, str_Activity);
                startActivity(it);

            }else{
                Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();

                Intent ii = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(str_DownloadURL));
                startActivity(ii);
            }
        }

        /**
         * arg is "package!target!downloadUrl"; when the target equals the package the app's launch
         * intent is used, otherwise the target is opened as a URI.
         */
        @JavascriptInterface
        public void goCheckAppInstall(String arg)
        {
            Log.e("Result_str", "Result_str : " + arg);

            /**
             * 앱 체크
             */
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            int idx1 = arg.indexOf("!");
            String str_Package              = arg.substring(0, idx1);
            String str_template 	        = arg.substring(arg.indexOf("!") + 1, arg.length());
            int idx2 = str_template.indexOf("!");
            String str_Activity             = str_template.substring(0, idx2);
            str_template 			        = str_template.substring(str_template.indexOf("!") + 1, str_template.length());

            Boolean tag = false;

            for(int i = 0, nCnt = packages.size(); i < nCnt; i++) {
                if(("" + packages.get(i)).indexOf(str_Package) != -1){
                    tag = true;
                    break;
                }
            }

            if(tag){

                Intent it;
				if(str_Package.equals(str_Activity)) {
					it = getPackageManager().getLaunchIntentForPackage(str_Package);
				}else {
					it = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(str_Activity));
				}
                startActivity(it);

            }else{
                Toast.makeText(getApplicationContext(), R.string.start_download_app, Toast.LENGTH_LONG).show();

                Intent ii = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(str_template));
                startActivity(ii);
            }
        }

		/**
		 * Stores subject, lessons and status, then starts DownloadListTask unless the subject is
		 * empty; the two-argument form uses status "ING".
		 */
		@JavascriptInterface //중요!!
		public void setStartButton(final String myParam0, final String myParam1, final String myParam2){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					subjectCodeText = myParam0;
					lessonCodes = myParam1;
					studyStatus = myParam2;
					if (!subjectCodeText.equals("")) {
						DownloadListTask downloadTask02 = new DownloadListTask();
						if (Build.VERSION.SDK_INT >= 11) {
							downloadTask02.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							downloadTask02.execute();
						}
					}
				}
			});
		}

        @JavascriptInterface //중요!!
        public void setStartButton(final String myParam0, final String myParam1){
            mainHandler9.post(new Runnable() {
                @Override
                public void run() {
                    subjectCodeText = myParam0; 
                    lessonCodes = myParam1;
					studyStatus = "ING";
					if (!subjectCodeText.equals("")) {
						DownloadListTask downloadTask02 = new DownloadListTask();
						if (Build.VERSION.SDK_INT >= 11) {
							downloadTask02.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							downloadTask02.execute();
						}
					}
                }
            });
        }

		/**
		 * Sets the inherited message and lesson with month and day fixed to "01", then opens the
		 * inherited mini popup.
		 */
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {					
					Log.e(getLocalClassName(), "[KOD goLesson]=====>>>>> " + myParam0 + ":" + myParam1);
					
					message        = myParam0 != null ? myParam0 : "";
					lesson         = myParam1 != null ? myParam1 : "";
					monthString = "01";
					dayString = "01";
					hasNotification = false;
					startMiniPopup();
				}
			});
		}
		/**
		 * qnaUrl is set on the bridge thread before the album opens; the one-argument form keeps
		 * the previous qnaUrl.
		 */
		@JavascriptInterface
		public void callAlbum(final String uploadPath, final String title){
			qnaUrl = uploadPath;
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					launchAlbum();
				}
			});
		}
		@JavascriptInterface
		public void callAlbum(final String title){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					launchAlbum();
				}
			});
		}
		/**
		 * qnaUrl is set as the upload target before the camera opens on the main thread.
		 */
		@JavascriptInterface
		public void callCamera(final String uploadPath){
			Log.e(getLocalClassName(), "callCamera uploadUrl is " + uploadPath);
			qnaUrl = uploadPath;
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					launchCamera();
				}
			});
		}

		/**
		 * Copies every form value into the static upload fields on the main thread and starts the
		 * upload.
		 */
		@JavascriptInterface
		public void submitData(final String url, final String fileList, final String title,
							   final String content, final String p_tab_seq, final String p_seq,
							   final String p_phoseq,final String p_level, final String p_upper,
							   final String p_img_count, final String p_process){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.e(getLocalClassName(),"1.url :"+url);
					Log.e(getLocalClassName(),"2.fileList :"+fileList);
					Log.e(getLocalClassName(),"3.p_title :"+title);
					Log.e(getLocalClassName(),"4.p_content :"+content);
					Log.e(getLocalClassName(),"5.p_tabseq :"+p_tab_seq);
					Log.e(getLocalClassName(),"6.p_seq :"+p_seq);
					Log.e(getLocalClassName(),"7.p_phoseq :"+p_phoseq);
					Log.e(getLocalClassName(),"8.p_level :"+p_level);
					Log.e(getLocalClassName(), "9.p_upper :" + p_upper);
					Log.e(getLocalClassName(), "10.p_img_count :" + p_img_count);
					Log.e(getLocalClassName(), "11.p_process :" + p_process);

					uploadUrl           = url;
					uploadFileList      = fileList;
					uploadTitle         = title;
					uploadContent       = content;
					uploadTabSeq        = p_tab_seq;
					uploadSeq     = p_seq;
					uploadPhoSeq      = p_phoseq;
					uploadLevel         = p_level;
					uploadUpper         = p_upper;
					uploadImgCount = p_img_count;
					uploadProcess = p_process;
					submitUpload();
				}
			});
		}

		/**
		 * Updates only the URL, file list and image count; the other upload fields keep values
		 * from an earlier eleven-argument call, or null.
		 */
		@JavascriptInterface
		public void submitData(final String url, final String fileList, final String content){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.e(getLocalClassName(),"1.url :"+url);
					Log.e(getLocalClassName(),"2.fileList :"+fileList);
					Log.e(getLocalClassName(), "10.p_img_count :" + content);
					uploadUrl           = url;
					uploadFileList      = fileList;
					uploadImgCount = content;
					submitUpload();
				}
			});
		}
		/**
		 * Sets the inherited lesson fields and opens the study popup when the guide has been seen,
		 * or GuideHome otherwise.
		 */
		@JavascriptInterface
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.i(getLocalClassName(), "[goLesson1]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3 + ":" + myParam4 + ":" + myParam5+ ":" + myParam6);
					
					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey         = myParam2 != null ? myParam2 : ""; 
					lesson         = myParam3 != null ? myParam3 : "";
					movieType         = myParam4 != null ? myParam4 : "";
					studyStatus         = myParam5 != null ? myParam5 : "";
					counter         = myParam6 != null ? Integer.parseInt(myParam6, 10) : 0;
					monthString = "01";
					dayString = "01";
					// Lesson and the count in myParam6 must be decimal integers, since both are
					// parsed.
					chapter	=	myParam3 != null ? Integer.parseInt(myParam3, 10) : 0;
					accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);

					if (accountPrefs.getBoolean("checkGuide", false)) {
						hasNotification = false;
						startStudyPopup();
					} else {
						Intent intent = new Intent(homeContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
		}

		// myParam5 는 사용하지 않음
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6, final String myParam7){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.i(getLocalClassName(), "[goLesson2]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3  + ":" + myParam4 + ":" + myParam6+ ":" + myParam7);

					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey     = myParam2 != null ? myParam2 : ""; 
					lesson      = myParam3 != null ? myParam3 : "";
					movieType   = myParam4 != null ? myParam4 : "";
					studyStatus = myParam6 != null ? myParam6 : "";
					counter     = myParam7 != null ? Integer.parseInt(myParam7, 10) : 0;
					monthString = "01";
					dayString = "01";
					chapter	    =myParam3!=null?Integer.parseInt(myParam3,10):0;
					accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
					goToMain = false;
					if (accountPrefs.getBoolean("checkGuide", false)) {
						hasNotification = false;
						startStudyPopup();
					} else {
						Intent intent = new Intent(homeContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
		}

		/**
		 * Adds previewYn from myParam8 to the eight-argument behaviour.
		 */
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6, final String myParam7, final String myParam8){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.i(getLocalClassName(), "[goLesson3]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3  + ":" + myParam4 + ":" + myParam6+ ":" + myParam7 + ":" + myParam8);
					
					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey     = myParam2 != null ? myParam2 : ""; 
					lesson      = myParam3 != null ? myParam3 : "";
					movieType   = myParam4 != null ? myParam4 : "";
					studyStatus = myParam6 != null ? myParam6 : "";
					previewYn = myParam8 != null ? myParam8 : "";
					counter     = myParam7 != null ? Integer.parseInt(myParam7, 10) : 0;
					monthString = "01";
					dayString = "01";
					chapter	    =myParam3!=null?Integer.parseInt(myParam3,10):0;
					accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
					goToMain = false;

					if (accountPrefs.getBoolean("checkGuide", false)) {
						hasNotification = false;
						startStudyPopup();
					} else {
						Intent intent = new Intent(homeContext, GuideHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
		}
		
		/**
		 * Adds the month from myParam9; downloaded lessons must appear in downloadedChapters, and
		 * streamed lessons go through the network check.
		 */
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6, final String myParam7, final String myParam8, final String myParam9){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {					
					Log.e(getLocalClassName(), "[goLesson4]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3  + ":" + myParam4 + ":" + myParam6+ ":" + myParam7 + ":" + myParam8+ ":" + myParam9);
					
					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey     = myParam2 != null ? myParam2 : ""; 
					lesson      = myParam3 != null ? myParam3 : "";
					movieType   = myParam4 != null ? myParam4 : "";
					studyStatus = myParam6 != null ? myParam6 : "";
					previewYn = myParam8 != null ? myParam8 : "";
					monthString = myParam9 != null ? myParam9 : "01";
					dayString = "01";
					counter     = myParam7 != null ? Integer.parseInt(myParam7, 10) : 0;
					chapter	    =myParam3!=null?Integer.parseInt(myParam3,10):0;
					
					// Exact entry match: with "3,5", lesson "5" proceeds and "4" shows the
					// download-first notice.
					if(movieType.equals("download")) {
						downloadedChapters = downloadedChapters != null ? downloadedChapters : "";
						String[] array = downloadedChapters.split(",");
						int isDownloadLesson = 0;
						for (int i = 0; i < array.length; i++) {
							if (lesson.equals(array[i])) {
								isDownloadLesson = 1;
							}
						}
						
						if (isDownloadLesson == 0) {
								new AlertDialog.Builder(StudyHome.this)
										.setMessage(lesson + "차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.")
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
						} else {
							accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
							goToMain = false;
							if (accountPrefs.getBoolean("checkGuide", false)) {
								hasNotification = false;
								startStudyPopup();
							} else {
								Intent intent = new Intent(homeContext, GuideHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					} else {
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
						accountPrefs = getSharedPreferences("account", MODE_PRIVATE);
						String networkSetting = accountPrefs.getString("networkSetting","Y");
						// Wi-Fi proceeds without an isConnected check; otherwise networkSetting
						// "N" shows a notice and "Y" proceeds.
						if (activeInfo != null && activeInfo.getTypeName().equals("WIFI")) {
							accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
							goToMain = false;
							if (accountPrefs.getBoolean("checkGuide", false)) {
								hasNotification = false;
								startStudyPopup();
							} else {
								Intent intent = new Intent(homeContext, GuideHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} else if(networkSetting.equals("N")){ // 동영상 재생을 원하지 않을 때.
							new AlertDialog.Builder(StudyHome.this)
									.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.")
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
						} else if(networkSetting.equals("Y")){
							accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
							goToMain = false;
							if (accountPrefs.getBoolean("checkGuide", false)) {
								hasNotification = false;
								startStudyPopup();
							} else {
								Intent intent = new Intent(homeContext, GuideHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
					
				}
			});
		}
		
		/**
		 * Adds the day from myParam10 and clears auditYn; streamed lessons proceed with no network
		 * check.
		 */
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6, final String myParam7, final String myParam8, final String myParam9, final String myParam10){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {					
					Log.e(getLocalClassName(), "[goLesson5]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3  + ":" + myParam4 + ":" + myParam6 + ":" + myParam7 + ":" + myParam8 + ":" + myParam9  + ":page " + myParam10);
					
					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey     = myParam2 != null ? myParam2 : ""; 
					lesson      = myParam3 != null ? myParam3 : "";
					movieType   = myParam4 != null ? myParam4 : ""; 
					studyStatus = myParam6 != null ? myParam6 : "";
					previewYn = myParam8 != null ? myParam8 : "";
					monthString = myParam9 != null ? myParam9 : "01";
					dayString = myParam10 != null ? myParam10 : "01";
					counter     = myParam7 != null ? Integer.parseInt(myParam7, 10) : 0;
					chapter	    =myParam3!=null?Integer.parseInt(myParam3,10):0;
					auditYn = "";
					
					if(movieType.equals("download")) {
						
						downloadedChapters = downloadedChapters != null ? downloadedChapters : "";
						String[] array = downloadedChapters.split(",");
						int isDownloadLesson = 0;
						for(int i=0; i<array.length; i++)
						{
							if(lesson.equals(array[i]))
							{
								isDownloadLesson = 1;
							}
						}
						
						if(isDownloadLesson==0)
						{
							new AlertDialog.Builder(StudyHome.this).setMessage(
									lesson+"차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
						else {
							
							accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
							goToMain = false;
							if (accountPrefs.getBoolean("checkGuide", false)) {
								hasNotification = false;
								startStudyPopup();
							} else {
								Intent intent = new Intent(homeContext, GuideHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					} else {

						accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
						goToMain = false;
						if (accountPrefs.getBoolean("checkGuide", false)) {
							hasNotification = false;
							startStudyPopup();
						} else {
							Intent intent = new Intent(homeContext, GuideHome.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
			});
		}
		
		/**
		 * Adds auditYn from myParam11; myParam7 must not be null because equals is called on it.
		 */
		@JavascriptInterface //중요!!
		public void goLesson(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4, final String myParam5, final String myParam6, final String myParam7, final String myParam8, final String myParam9, final String myParam10, final String myParam11){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {

					Log.e(getLocalClassName(), "[goLesson4]=====>>>>> " + myParam0 + ":" + myParam1 + ":" + myParam2 + ":" + myParam3  + ":" + myParam4 + ":" + myParam6+ ":" + myParam7 + ":" + myParam8+ ":" + myParam9+ ":" + myParam10+ ":" + myParam11);

					
					message     = myParam0 != null ? myParam0 : "";
					year        = myParam1 != null ? myParam1 : ""; 
					authKey     = myParam2 != null ? myParam2 : ""; 
					lesson      = myParam3 != null ? myParam3 : "";
					movieType   = myParam4 != null ? myParam4 : ""; 
					studyStatus = myParam6 != null ? myParam6 : "";
					previewYn = myParam8 != null ? myParam8 : "";
					monthString = myParam9 != null ? myParam9 : "01";
					dayString = myParam10 != null ? myParam10 : "01";
					Log.e("StudyHome", "szLessonTotal is " + myParam7);
					Log.e("StudyHome", "szLesson is " + myParam3);
					// 총 강의 수가 빈 문자열로 올 수 있음
					counter = !myParam7.equals("")?Integer.parseInt(myParam7, 10):0;
					chapter	    =myParam3!=null?Integer.parseInt(myParam3,10):0;
					auditYn = myParam11!=null ? myParam11 : "";
					
					if(movieType.equals("download")) {

							downloadedChapters = downloadedChapters != null?downloadedChapters:"";
						String[] array = downloadedChapters.split(",");
						int isDownloadLesson = 0;
						for(int i=0; i<array.length; i++)
						{
							if(lesson.equals(array[i]))
							{
								isDownloadLesson = 1;
							}
						}
						
						if(isDownloadLesson==0)
						{
							new AlertDialog.Builder(StudyHome.this).setMessage(
									lesson+"차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
						else {

							accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
							goToMain = false;
							if (accountPrefs.getBoolean("checkGuide", false)) {
								hasNotification = false;
								startStudyPopup();
							} else {
								Intent intent = new Intent(homeContext, GuideHome.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					} else {

						accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE);
						goToMain = false;
						if (accountPrefs.getBoolean("checkGuide", false)) {
							hasNotification = false;
							startStudyPopup();
						} else {
							Intent intent = new Intent(homeContext, GuideHome.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
			});
		}
		
		/**
		 * Hands the download request to startDownload on the main thread; the five-argument form
		 * first sets studyStatus.
		 */
		@JavascriptInterface
		public void goDownloadStart(final String myParam0, final String myParam1, final String myParam2, final String myParam3)
		{
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {  
					startDownload(myParam0, myParam1, myParam2, myParam3);
				}
			});
		}

		@JavascriptInterface
		public void goDownloadStart(final String myParam0, final String myParam1, final String myParam2, final String myParam3, final String myParam4) {

					mainHandler9.post(new Runnable() {
						@Override
						public void run() {
							studyStatus = myParam4;
							startDownload(myParam0, myParam1, myParam2, myParam3);
						}
					});
		}
		
		
		/**
		 * isBusy is inherited; it blocks goBack in onBackPressed and refreshOnResume and makes the
		 * back key run clickMoveHome.
		 */
		@JavascriptInterface
		public void getIsLockPage(final boolean myJoin){
			mainHandler9.post(new Runnable() {  
				@Override
				public void run() {  
					isBusy = myJoin;
				}
			});
		}
	          
	    /**
	     * Passes title and URL to the inherited openFileFromUrl on the main thread.
	     */
	    @JavascriptInterface
	    public void getContentDown(final String title, final String url) {
	      mainHandler9.post(new Runnable() {
	        @Override
	        public void run() {
				Log.e(getLocalClassName(), "[callStudyHome : getContentDown]=====>>>>> " + title + "\n" + url);
	        	openFileFromUrl(title, url);
	        }
	      });
	    }
	    
	    /**
	     * Passes title and URL to the inherited loadContentLink on the main thread.
	     */
	    @JavascriptInterface
	    public void getContentUrlDown(final String title, final String url) {
	      mainHandler9.post(new Runnable() {
	        @Override
	        public void run() {
	        	loadContentLink(title, url);
	        }
	      });}
	    
		/**
		 * The notice's only button finishes this activity.
		 */
		@JavascriptInterface
		public void multiOff(final String p_message) {
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(StudyHome.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("공지사항")
							.setMessage(p_message)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.show();
				}
			});
		}

		/**
		 * Goes back, stops and releases audio, deletes recordings, then calls onBackPressed, which
		 * can go back again, so one call may move more than one entry.
		 */
		@JavascriptInterface
		public void historyBack(){
			mainHandler9.post(new Runnable(){
				@Override
				public void run() {
					if (webView.canGoBack()) {
						webView.goBack();
						isPlayerActive = false;
						if (mediaPlayer != null) {
							playState = PLAY_IDLE;
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
							mediaPlayer = null;
						}
			
						if (recorder != null) {
							recordState = RECORD_IDLE;
							if (isRecording) {
								isRecording = false;
								stopRecorder(recorder);
								recorder.release();
							}
						}
			
						if (voiceDirFile.exists()) {
							FileUtils.deleteRecursive(voiceDirFile);
						}

						onBackPressed();
					}
				}
			});
		}

		/**
		 * Starts the inherited HomeRefreshTask only when a network is connected.
		 */
		@JavascriptInterface
		public void goHome() {
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					Log.i("StudyHome", "[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");

					if (isNetworkConnected()) {
						Log.i("StudyHome", "connect NetWork");
						LorralioActivity.HomeRefreshTask refreshTask = StudyHome.this.new HomeRefreshTask();
						if (Build.VERSION.SDK_INT >= 11) {
							refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							refreshTask.execute(new Void[0]);
						}
					} else {
						Log.i("StudyHome", "Not connect NetWork ");
					}
				}
			});
		}

		/**
		 * Shows the shared dialog only if it is not already marked as loading.
		 */
		@JavascriptInterface
		public void showWebLoading(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && !isWebLoading) {
						loadingDialog.onStart();
						loadingDialog.show();
						isWebLoading = true;
					}
				}
			});
		}
		/**
		 * Dismisses only when marked as loading.
		 */
		@JavascriptInterface
		public void hideWebLoading() {
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && isWebLoading) {
						loadingDialog.dismiss();
						isWebLoading = false;
					}
				}
			});
		}

		@JavascriptInterface
		public void showLoading(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && !isWebLoading) {
						loadingDialog.onStart();
						loadingDialog.show();
						isWebLoading = true;
					}
				}
			});
		}
		/**
		 * Uses isShowing instead of isWebLoading, so it also closes a dialog the flag no longer
		 * tracks.
		 */
		@JavascriptInterface
		public void hideLoading() {
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						isWebLoading = false;
					}
				}
			});
		}


		/**
		 * Resets the panel for the next question: stops a running recording, returns the player to
		 * idle, re-finds the portrait views and hides the panel.
		 */
		@JavascriptInterface 
		public void nextQuiz(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {      	
					totalTimeView.setText("00:00");
					currentTimeView.setText("00:00");
					currentQuizUrl = "";
					// Same stop steps as updateRecordButtons, without notifying the page.
					if (recordState == RECORD_START) {
						hasRecorded = true;
						recordState = RECORD_IDLE;
						stopRecorder(recorder);
						recorder.release();
						isRecording = false;
						seekBar.setEnabled(true);
						recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
						recordButton.setEnabled(true);
						playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
						playButton.setEnabled(true);
						stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
						stopButton.setEnabled(false);
					}
					updatePlayerButtons(PLAY_IDLE);
					answerLayout = bottomPortLayout;
					recordButton = (ImageButton) findViewById(R.id.btnRecordP);
					recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
					recordButton.setEnabled(true);
					playButton = (ImageButton) findViewById(R.id.btnPlayP);
					playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
					playButton.setEnabled(false);
					stopButton = (ImageButton) findViewById(R.id.btnStopP);
					stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
					stopButton.setEnabled(false);
					//시간
					totalTimeView = (TextView) findViewById(R.id.totalTimeP);
					currentTimeView = (TextView) findViewById(R.id.currentTimeP);
					// 진행바
					seekBar = (SeekBar) findViewById(R.id.seekBarP);
					seekBar.setOnSeekBarChangeListener(seekListener);
					seekBar.setEnabled(false);
					answerLayout.setVisibility(View.GONE);
					isAnswerMode = false;
				}
			});
		}

		/**
		 * Shows the panel in answer mode with the record button enabled.
		 */
		@JavascriptInterface
		public void recordAnswer(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					answerLayout.setVisibility(View.VISIBLE);
					isAnswerMode = true;
					recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
					recordButton.setEnabled(true);
					totalTimeText = "00:00";
					if (sendButton != null) {
						sendButton.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		/**
		 * Stores the answer file name, path and time in inherited fields and enables answer mode.
		 */
		@JavascriptInterface
		public void correctRecordAnswer(final String AnswerfileName, final String AnswerfilePath, final String AnswerRegistTime){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					fileName = AnswerfileName;
					filePath = AnswerfilePath;
					uploadToken = AnswerRegistTime;
					isAnswerMode = true;
					if (sendButton != null) {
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
		 * Plays the last recording only after one has finished; togglePlayback then plays it, or
		 * resumes a paused clip.
		 */
		@JavascriptInterface
		public void listenMyRecording(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					answerType = 2;
					isAnswerMode = true;
					if (sendButton != null) {
						sendButton.setVisibility(View.INVISIBLE);
					}
					// The null check matters because historyBack sets the player to null.
					if (mediaPlayer != null && mediaPlayer.isPlaying() == false && hasRecorded) {
						togglePlayback();
					}
				}
			});
		}

		/**
		 * Remembers the URL for replay and plays it; answer mode is cleared, so the visible record
		 * button ignores clicks.
		 */
		@JavascriptInterface
		public void listenQuestion(final String audioUrl){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					answerType = 0;
					if (sendButton != null) {
						sendButton.setVisibility(View.INVISIBLE);
					}
					if (audioUrl.length() > 0) {
						answerLayout.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						isAnswerMode = false;
						currentQuizUrl = audioUrl;
						playAudioFile(audioUrl);
					}
				}
			});
		}

		/**
		 * Same as the one-argument form but hides the record button; the second argument's value
		 * is not read.
		 */
		@JavascriptInterface
		public void listenQuestion(final String audioUrl, final String recordButtonTF){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					answerType = 0;
					if (sendButton != null) {
						sendButton.setVisibility(View.INVISIBLE);
					}
					if (audioUrl.length() > 0) {
						answerLayout.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.GONE);
						isAnswerMode = false;
						currentQuizUrl = audioUrl;
						playAudioFile(audioUrl);
					}
				}
			});
		}

		/**
		 * Plays the answer in answer mode; answerType 1 enables recording once playback returns to
		 * idle.
		 */
		@JavascriptInterface
		public void listenAnswer(final String audioUrl){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					answerType = 1;
					if (sendButton != null) {
						sendButton.setVisibility(View.INVISIBLE);
					}
					if (audioUrl.length() > 0) {
						answerLayout.setVisibility(View.VISIBLE);
						isAnswerMode = true;
						playAudioFile(audioUrl);
					}
				}
			});
		}

		@JavascriptInterface
		public void callAlbum(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					launchAlbum();
				}
			});
		}

		@JavascriptInterface
		public void callCamera(){
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					launchCamera();
				}
			});
		}

	    /**
	     * Runs on the bridge thread and opens the URL in any app that views it.
	     */
	    @JavascriptInterface
		public void goOutLink(final String url) {
			Log.i("StudyHome", "goOutLink ~ " +url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

	    /**
	     * Starts the QR scan, first requesting the camera permission when needsPermissionCheck is
	     * set; a denial does nothing.
	     */
	    @JavascriptInterface
	    public void actionQR() {
			Log.i("StudyHome", "action Qr ");
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					if(needsPermissionCheck){
						PermissionListener permissionlistener = new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								startQrScan();
							}
							@Override
							public void onPermissionDenied(List<String> deniedPermissions) {

							}
						};
						TedPermission.Builder builder = TedPermission.with(StudyHome.this);
						builder.setPermissionListener(permissionlistener);
						builder.setPermissions(Manifest.permission.CAMERA);
						builder.check();
					} else {
						startQrScan();
					}
				}
			});
		}
			
	    /**
	     * Opens the URL in WebNewActivityPageView for request code 3, whose result may run a page
	     * function.
	     */
	    @JavascriptInterface
	    public void newActivity(final String url) {
	    		    		
    		Intent intent = new Intent(StudyHome.this, WebNewActivityPageView.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		
    		if(url.startsWith("http://")){ // 입력한 URL 절대 경로인지 확인
    			intent.putExtra("url", url);
    		}else{
    			intent.putExtra("url", "http://"+LorralioApplication.wwwHost + url);
    		}
			Log.e("StudyHome", "new Activity Url is " + url);
    		StudyHome.this.startActivityForResult(intent, 3);
	    }

        /**
         * On connected Wi-Fi or networkSetting "Y" opens EduContViewMcms, setting
         * isCaptchaRequired so the return does not refresh; "N" shows a notice.
         */
        @JavascriptInterface
        public void goMovie(final String msec, final String movieUrl, final String isCompleted, final String tstep) {
            mainHandler9.post(new Runnable() {
                @Override
                public void run() {

                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                    accountPrefs = getSharedPreferences("account", MODE_PRIVATE);

                    String networkSetting = accountPrefs.getString("networkSetting", "Y");

                    if (activeInfo != null && activeInfo.getTypeName().equals("WIFI") && activeInfo.isConnected()) {

						isCaptchaRequired = true;
                        Intent i = new Intent(homeContext, EduContViewMcms.class);
                        i.putExtra("msec", msec);
                        i.putExtra("movieUrl", movieUrl);
                        i.putExtra("isCompleted", isCompleted);
                        i.putExtra("tstep", tstep);
						i.putExtra("type", "StudyHome");

                        startActivity(i);


                    } else if (networkSetting.equals("N")) { // 동영상 재생을 원하지 않을 때.

                        new AlertDialog.Builder(StudyHome.this)
                                .setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else if (networkSetting.equals("Y")) {

						isCaptchaRequired = true;
                        Intent i = new Intent(homeContext, EduContViewMcms.class);
                        i.putExtra("msec", msec);
                        i.putExtra("movieUrl", movieUrl);
                        i.putExtra("isCompleted", isCompleted);
                        i.putExtra("tstep", tstep);
						i.putExtra("type", "StudyHome");

                        startActivity(i);
                    }
                }
            });
        }
	    
	    /**
	     * Same routing as the four-argument form, also passing subj and historySeq.
	     */
	    @JavascriptInterface
	    public void goMovie(final String msec, final String movieUrl, final String isCompleted, final String tstep, final String subj, final String historySeq) {
	    	mainHandler9.post(new Runnable() {
	    		@Override
	      		public void run() {
					
	    		    
	    			ConnectivityManager connMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
					accountPrefs = getSharedPreferences("account", MODE_PRIVATE);

					String networkSetting = accountPrefs.getString("networkSetting","Y");

	    			if(activeInfo != null && activeInfo.getTypeName().equals("WIFI") && activeInfo.isConnected()){

						isCaptchaRequired = true;
						Intent i = new Intent(homeContext, EduContViewMcms.class);
						i.putExtra("msec", msec);
						i.putExtra("movieUrl", movieUrl);
						i.putExtra("isCompleted", isCompleted);
						i.putExtra("tstep", tstep);
						i.putExtra("subj", subj);
						i.putExtra("historySeq", historySeq);
						i.putExtra("type", "StudyHome");

	    		        startActivity(i);
	    		    	
	    			} else if(networkSetting.equals("N")) { // 동영상 재생을 원하지 않을 때.
	    				new AlertDialog.Builder(StudyHome.this)
	    				.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.")
	    				.setPositiveButton("확인", new DialogInterface.OnClickListener() {	    					
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    					}
	    				})
	    				.show();
	    		    }else if(networkSetting.equals("Y")) {

						isCaptchaRequired = true;
						Intent i = new Intent(homeContext, EduContViewMcms.class);
						i.putExtra("msec", msec);
						i.putExtra("movieUrl", movieUrl);
						i.putExtra("isCompleted", isCompleted);
						i.putExtra("tstep", tstep);
						i.putExtra("subj", subj);
						i.putExtra("historySeq", historySeq);
						i.putExtra("type", "StudyHome");

	    		        startActivity(i);
	      			}
	      		}
	      	});
	    }
        
		/**
		 * Resets the inherited menu indices and finishes from the bridge thread.
		 */
		@JavascriptInterface
		public void finishApp() {		
			Log.e("StudyHome", "Finish App!!!!");
			
			menuIndex 		 = 0;
			activeTabIndex   = 0;		
			finish();
		}

		/**
		 * Clears the cache including disk files, the back history and form data, then confirms
		 * with a toast.
		 */
		@JavascriptInterface
		public void deleteCache() {
			mainHandler9.post(new Runnable(){
				@Override
				public void run() {

					webView.clearCache(true);
					webView.clearHistory();
					webView.clearFormData();

					Toast.makeText(homeContext, "캐시가 삭제되었습니다.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}	


	/**
	 * Receives page output under HTMLOUT; what is done with it depends on which single isPending
	 * flag is set.
	 */
	public final class HtmlOutBridge {

		HtmlOutBridge() {
		}
		
		@JavascriptInterface
		//자바스크립트에서 호출 할 함수인데 중요한 것은 @JavascriptInterface JS 에 노출됨 
		public void showHTML( final String html ) {
			mainHandler9.post(new Runnable() {
				@Override
				public void run() {
					try{
						
						// An empty string only moves back.
						if( html.length() == 0 ){
							// 빈 html 이면 이전 페이지로 이동
							webView.goBack();
						} else {
							// A save reply goes to the inherited handleChannelResult before moving
							// back.
							if( isPendingSave == true  && isPendingAnswer == false && isPendingQuestion == false && isPendingCheck == false){
								JSONObject jsonResult = new JSONObject(html);
								handleChannelResult(jsonResult);
								isPendingSave = false;
								webView.goBack();
							}
							
							// The answer JSON is stored for other code to read.
							if( isPendingAnswer == true && isPendingSave == false && isPendingQuestion == false && isPendingCheck == false ){
								JSONObject jsonAnswerResult = new JSONObject(html);
								webView.goBack();
								StudyHome.jsonAnswerResult = jsonAnswerResult;
								isPendingAnswer = false;	
							}
							// A question reply closes the question popup and moves back.
							if( isPendingQuestion == true && isPendingAnswer == false && isPendingSave == false && isPendingCheck == false ){
								new QuestionPopup().dismissAndFinish();
								isPendingQuestion = false;
								webView.goBack();	
							}

                            // The check result is stored like the answer.
                            if( isPendingCheck == true && isPendingQuestion == false && isPendingAnswer == false && isPendingSave == false) {
                                JSONObject jsonChkResult = new JSONObject(html);
								webView.goBack();
                                StudyHome.jsonChkResult = jsonChkResult;
                                isPendingCheck = false;
                            }
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				} 
			});
		}
	}
}
