/*
 * Hosts the app's start web page in a WebView and routes navigation away from it. On launch it
 * reads inherited login, update and redirect state to decide whether to show the start page here
 * or hand off to StudyHome or WebPageView and finish. Once the page is loaded, the WebViewClient
 * checks each URL and keeps it, sends it to another activity, plays a video or opens the dialer.
 * The page calls back into the app through JsBridge under two JavaScript names. Static state (the
 * webView reference, upload fields, file lists) lets static handlers and the upload task push
 * results back into the page as javascript: URLs, each value escaped by jsStringContent. Timed
 * handlers show loading delay and error notices, send movie progress every 30 seconds, and offer
 * to sync offline progress stored in DownloadStudyDb.
 */
package com.lorralio.kspace;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorralio.common.MultipartUploader;
import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.DownloadStudyDb;
import com.lorralio.kspace.offline.OfflineCourseInfo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({"NewApi", "SetJavaScriptEnabled", "ShowToast"})
public class Main extends LorralioActivity 
{
	// Set by handleQrResult: true for a preview QR code without the server=cms marker and false
	// for the CMS variant. Being public static, it outlives this activity and other classes can
	// read it.
	public static boolean isPreview2;
	// Static reference to the page's WebView, shared with the static helpers pushFileListToWeb and
	// notifySaveResult and used directly by JsBridge. It is set to null when navigation hands off
	// to WebPageView, and after that those helpers do nothing.
	public static WebView webView;

	final String logTag = "Main";
	Context context;
	// A single bridge object, registered under two JavaScript names in loadStartPage. It must
	// exist before loadStartPage runs, and onCreate creates it first.
	private JsBridge jsBridge;
	
	// Deep-link target, filled in onCreate only when the launching intent's subj extra is LINK.
	// onPageFinished then passes the three board values to the page's moveLink function. The
	// values are empty by default, so a normal launch makes no moveLink call.
	private String linkSubj = "";
	private String linkBoardType = "";
	private String linkBoardId = "";
	private String linkContentsNo = "";

	// Tracks whether progressDialog11 is on screen. Showing the dialog sets it to true and
	// dismissing it sets it to false, and the StudyHome redirect branches also set it to true.
	private boolean loadingShown = true;
	ProgressDialog progressDialog11;
	// Preferences file named account, fetched again before each read. It supplies networkSetting
	// (default Y) for video playback and checkGuide (default false) for lessons.
	SharedPreferences accountPrefs =null;
	public Handler loadingHandler;
	
	// 뒤로가기 키로 앱을 종료할 수 있는지 여부
	private boolean canExitOnBack = true;
	// 동영상 진도 전송 핸들러 활성화 여부
	private boolean movieProgressActive = false;
	// Created along with the activity on the main thread. Runnables posted to it from JsBridge
	// methods, which the WebView calls on its own background thread, therefore run on the UI
	// thread.
	private final Handler uiHandler = new Handler();
	
    ProgressDialog syncDialog;

	// 30초마다 동영상 진도를 전송한다.
	Handler movieProgressHandler = new Handler()
	{
		// Runs while movieProgressActive is true: each message starts a MovieProgressTask and
		// posts the next one 30000 ms later. Progress therefore goes out at 30 s, 60 s and 90 s
		// after insMovieProgress until the flag is cleared (onResume clears it). The next tick
		// then removes pending what=0 messages and stops.
		public void handleMessage(Message msg)
		{
			if(!movieProgressActive)
			{
				movieProgressHandler.removeMessages(0);
				return;
			}
			// After the first tick, this re-post is what keeps the chain going. Removing it would
			// send progress only once per insMovieProgress call.
			new MovieProgressTask().execute(new Void[0]);
			movieProgressHandler.sendEmptyMessageDelayed(0, 30000);
		}
	};
	
	// Sets up the window, deep-link values, loading timers and the shared WebView, then takes one
	// path. With auto-login it finishes into StudyHome; with a pending update URL it finishes into
	// WebPageView; otherwise it loads the start page here. A pending countryCode redirect and the
	// offline-sync prompt are handled afterwards. finish() only schedules the close, so the code
	// after it in this method still runs.
	@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.e(logTag, "Main - On Create!!!");
		super.onCreate(savedInstanceState);
		LorralioApplication.updateBadgeCount(this, "GCM_STATUS_RESET");
		context = this;
		
		getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().getAttributes().height =ViewGroup.LayoutParams.FILL_PARENT;  

        // Must run before any CookieSyncManager.getInstance() call in onResume, onPageFinished or
        // the login branch, because getInstance throws IllegalStateException without it.
        CookieSyncManager.createInstance(getApplicationContext());
        
        // isTablet is inherited. Tablets are locked to landscape and phones to portrait.
        if(isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
		
        accountPrefs =getSharedPreferences("account", 0);
		
        
        Intent intent  = getIntent();
        Bundle bundle = intent.getExtras();
        
		// This method calls no setContentView, so findViewById finds wvStudyHome only if the
		// content view was set before this point. The result is also published to the static
		// webView field.
		WebView m_webView  = ((WebView)findViewById(R.id.wvStudyHome));
		webView = m_webView;
        
		if(bundle != null)
		{
			Log.e(logTag,  "extras  = "+ bundle.toString());
			// Only the value LINK switches on deep-link mode. The same string is then kept in
			// linkSubj, and the three board extras may be null if the sender omits them.
			String linkCheck =  intent.getStringExtra("subj");
			
			if("LINK".equals(linkCheck))
			{
				linkSubj = intent.getStringExtra("subj");
				linkBoardId	 = intent.getStringExtra("boardID");
				linkBoardType = intent.getStringExtra("boardType");
				linkContentsNo = intent.getStringExtra("contentsNo");
	
			}
		}

		// 특정 패키지에서는 화면 캡쳐를 막는다.
		if("com.multicampus.kspace.mhme".equals(context.getPackageName()))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Two delayed messages share this handler. what 0, posted for 10 s, shows a long toast
		// about slow loading; any other value (what 1, posted for 30 s) opens the blocking error
		// dialog. The messages are removed when the page finishes, in onStop and in onDestroy.
		loadingHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// 10초 경과후에 메세지 핸들러가 호출된 경우
				if(msg.what == 0)
				{
					// 토스트 메세지로 로딩 지연을 표시한다.		       	
					Log.e(logTag, "handleMessage what: "+ msg.what);
					Toast.makeText(getApplicationContext(), R.string.loading_delay, 1).show();
				}
				else // 30초 경과후에 핸들러가 호출된 경우에는 에러가 발생한 것으로 간주하고 에러 메세지를 표시한다. 
				{
					Log.e(logTag, "handleMessage what: "+ msg.what);
					showLoadingError();
				}
			}
		};
		
		jsBridge = new JsBridge();
		resetState();
		// loadingMessage is inherited. The dialog is indeterminate and not cancelable, and it
		// stays referenced so onPageStarted, onPageFinished and the bridge can show and hide it
		// again.
		progressDialog11 = ProgressDialog.show(context, null, loadingMessage, true, false);

		// 로딩 핸들러를 통해 10, 30초 경과후 메세지를 받도록 설정한다. 
		loadingHandler.sendEmptyMessageDelayed(0, 10000);
		// Example timeline: if onPageFinished dismisses the dialog at 7 s, both messages are
		// removed and nothing appears. If it finishes at 15 s, the toast from 10 s has already
		// shown. If nothing finishes by 30 s, the error dialog appears, and its only button closes
		// the screen.
		loadingHandler.sendEmptyMessageDelayed(1, 30000);
		
		// 자동로그인 상태를 체크하여 시작페이지가 출력 되도록 한다.
		if (isAutoLogin) 
		{
			// 자동 로그인일 경우에는 바로 StudyHome 화면을 표시한다. 
			Intent newIntent = new Intent(context, StudyHome.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(newIntent);
			
			// 메인화면은 종료한다. 
			finish();
		}
		else
		{
			// Reached only without auto-login. With isUpdateRequired set, currentVersion outlink
			// and studyTimeText MAIN, the start page loads here. With outlink and any other
			// studyTimeText, the code switches to auto-login and goes to StudyHome. Any other
			// currentVersion opens latestVersion in WebPageView.
			if (isUpdateRequired)
			{
				if (currentVersion.equals("outlink"))
				{
					if (studyTimeText.equals("MAIN"))
					{
						loadStartPage();
						
						//QR 코드 스캔 결과가 있으면 처리한다.
						Bundle extras = getIntent().getExtras();
						// The qr value starts empty, so a missing extras bundle skips
						// handleQrResult.
						String qrCode_result="";
						if(extras != null)
							qrCode_result = extras.getString("qr");
						
						if(qrCode_result != null && !qrCode_result.equals(""))
							handleQrResult(qrCode_result);
					}
					else
					{
						isAutoLogin = true;
						isUpdateRequired = false;
						currentVersion = "";
						// StudyHome 화면을 띄우고 메인 화면은 종료한다. 
						Intent newIntent = new Intent(context, StudyHome.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(newIntent);
						finish();
					}
				}
				else 
				{
					// Clears isUpdateRequired before opening latestVersion, which is handed to
					// WebPageView as the url extra.
					isUpdateRequired = false;
					// WebPageView 화면을 띄우고 메인 화면은 종료한다. 
					Intent newIntent = new Intent(context, WebPageView.class);
					newIntent.putExtra("url", latestVersion);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(newIntent);
					finish();
				}
			}
			else
			{
				// 시작 페이지를 표시한다. 
				
				loadStartPage();
				
				Bundle extras = getIntent().getExtras();
				if(extras != null){
					Log.e("Main", "extra was not null");
					String qrCode_result = extras.getString("qr");
					if(qrCode_result != null && !qrCode_result.equals(""))
						handleQrResult(qrCode_result);
				}
			}    
		}
		// 웹으로부터 전달된 이동 경로가 있으면 해당 화면으로 이동한다. 
		if (countryCode != null && !countryCode.equals("")) 
		{
			// 1. 공부하기/실습하기/오프라인 일때
			if(	countryCode.contains("zu_studyHome") 
					|| countryCode.contains("zu_practice_L.jsp") 
					|| countryCode.contains("zu_studyhome.jsp") 
					|| countryCode.contains("zu_off_home_cal.jsp"))
			{
				// Study, practice and offline pages named in countryCode are handled by StudyHome,
				// which gets the same URL in yearCode and in the url extra.
				loadingShown = true;
				yearCode = countryCode;
				
				// StudyHome에서 처리하기 위해 이동시킨다.
				Intent newIntent = new Intent(context, StudyHome.class);
				newIntent.putExtra("url", countryCode);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(newIntent);
				// Clearing countryCode after use means the redirect is consumed only once.
				countryCode = "";
				finish();
			} 
			else // 2. 공부하기/실습하기/오프라인  이외 웹으로 연결	
			{
				Intent newIntent = new Intent(context, WebPageView.class);
				newIntent.putExtra("url", countryCode);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(newIntent);
				countryCode = "";
				finish();
			}
		}
		
		// The sync check is posted rather than run inline, so it executes after onCreate returns.
		// Any exception, including one from the database, is logged and the prompt is skipped.
		Handler syncHandler = new Handler();
		syncHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					//동기화되지 않은 진도가 있는 경우 동기화 할지 묻는다.
					if(showNetworkErrorDialog())
					{
						AlertDialog.Builder networkAlert = new AlertDialog.Builder(Main.this);
						networkAlert.setIcon(R.drawable.alert_dialog_icon);
						networkAlert.setTitle("알림");
						networkAlert.setMessage("동기화 하시겠습니까?");
						networkAlert.setCancelable(false);
						networkAlert.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									// This dialog is local to the click and is dismissed by the
									// 3000 ms runnable below.
									final ProgressDialog progressDialog =  ProgressDialog.show(context, null, "진도 동기화 중입니다.");
									
									//서버에 진도를 전송한다.
									reportOfflineProgress();
									
									Handler syncWaitAlert = new Handler();
									// Timing: reportOfflineProgress queues each unsent request for
									// 500 ms on this same main looper, so those requests run
									// before this 3000 ms runnable. This runnable then shows the
									// completion toast and marks every sync-pending lesson as
									// synced.
									syncWaitAlert.postDelayed(new Runnable() {
										public void run()
										{
											Toast.makeText(Main.this, "동기화 완료 하였습니다.", Toast.LENGTH_SHORT).show();
											try
											{
												//동기화된 항목을 디비에 반영한다.
												ArrayList<DownloadLesson> lessons = DownloadStudyDb.getInstance(Main.this).open().getSyncPendingLessons();
												// Reopens the database on each iteration through
												// getInstance(...).open(). A failure stops the loop,
												// but the dialog below is still dismissed.
												for(int i=0; i<lessons.size(); i++) {
													DownloadStudyDb.getInstance(Main.this).open().markSynced(lessons.get(i).getSubj(), lessons.get(i).getLesson());
												}
											} 
											catch (Exception e)
											{
												e.printStackTrace();
											}
											
									         if(progressDialog != null)
										         progressDialog.dismiss();
										}
									}, 3000);
								}
							});
						networkAlert.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
	
						networkAlert.create();
						networkAlert.show();
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/*
	 * 동기화되지 않은 진도가 있는지 확인한다.
	 * true 일 경우 미전송 진도가 있음.
	 */
	public boolean showNetworkErrorDialog()
	{
		// Shows no dialog itself. It returns true as soon as any stored progress row has
		// getLectureNo() equal to N, and false for an empty table or when no row matches.
		boolean nowUpdate = false;
		ArrayList<OfflineCourseInfo> lessonList;
		lessonList = DownloadStudyDb.getInstance(this).open().getAllProgress();
		for(OfflineCourseInfo item : lessonList) 
		{
			   if("N".equals(item.getLectureNo()))
			   {
				   nowUpdate = true;
				   break;
			   }
		}
		
		return nowUpdate;
	}
	
	// Walks every stored progress row and, for each row whose getLectureNo() is N, posts a request
	// to mCheckProgress.crd 500 ms later. A non-null JSON reply marks that row through
	// markProgressChecked. It must be called on a thread with a Looper, because new Handler()
	// throws without one.
	public void reportOfflineProgress()
	{
		ArrayList<OfflineCourseInfo> lessonList;
		lessonList = DownloadStudyDb.getInstance(this).open().getAllProgress();
		for(OfflineCourseInfo item : lessonList) 
		{
			   final String subj  = item.getSubjectName();
			   final String lesson = item.getEndDate();
			   final String subjSeq = item.getStartDate();
			   final String page = item.getSubjectCode();
			   final String order = item.getTeacherName();
	
	                      // Query fields come from getters whose names differ from the parameters:
	                      // subj from getSubjectName, year from getStatus, subjseq from
	                      // getStartDate, lesson from getEndDate, order from getTeacherName, page
	                      // from getSubjectCode, currentPage from getClassCode, contentType from
	                      // getLectureTime and gubun from getCourseId. Values are appended without
	                      // URL encoding.
	                      String url = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mCheckProgress.crd" + "?" + 
	                      "subj=" + item.getSubjectName() + "&year=" + item.getStatus() + "&subjseq=" + item.getStartDate() +
	                                 "&lesson=" + item.getEndDate() + "&order=" + item.getTeacherName() + "&page=" + item.getSubjectCode() + "&currentPage=" + item.getClassCode() +
	                                 "&contentType=" + item.getLectureTime() +
	                                 "&gubun=" + item.getCourseId();
	    
	               if("N".equals(item.getLectureNo()))
	               {
	                  final String finalUrl = url;
		              Handler handler1 = new Handler();
		              // Each row gets its own Handler, but all of them post to the same looper.
		              // With three unsent rows, the three requests run one after another about 500
		              // ms later.
		              handler1.postDelayed(new Runnable() {
		                 public void run() {
		                   	Log.e("__ PROGRESS __", " url [ "+finalUrl +" ]");
		                    JSONObject progress_06 = ((LorralioApplication)getApplication()).fetchJson(finalUrl);
		                    if (progress_06 == null) return;
		                    Log.e("__ PROGRESS __", progress_06.toString());
		                    // Keyed by the five values captured above, and skipped when fetchJson
		                    // returns null.
		                    DownloadStudyDb.getInstance(Main.this).open().markProgressChecked(subj, lesson, subjSeq, page, order);	
		                 }
		              }, 500);
	             }    
	         } 
	}
	
	// Non-cancelable dialog shown by loadingHandler at 30 s. Its single button finishes the
	// activity, so the user cannot dismiss it and stay.
	void showLoadingError()
	{
		// 로딩 오류시 사용자에게 알린다. 
		AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.alert_dialog_icon);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("알림");
		alertDialogBuilder.setMessage(R.string.loading_error);
		alertDialogBuilder.setPositiveButton("종료",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
		alertDialogBuilder.show();
	
	}
	
	// Removes both loading timers so a destroyed activity shows neither notice. Auto-login is
	// cleared when the inherited searchKeyword is N.
	@Override
	protected void onDestroy() 
	{
		Log.e(logTag, "onDestroy ");
		loadingHandler.removeMessages(0);
		loadingHandler.removeMessages(1);
		
		if(searchKeyword.equals("N")) clearAutoLogin();
		super.onDestroy();
		
		if (progressDialog11 != null) 
		{
			progressDialog11.dismiss();
			progressDialog11 = null;
		}
		
		if(syncDialog != null)
		{
			syncDialog.dismiss();
			syncDialog = null;
		}
	}
	
	@Override
	protected void onStart() 
	{
		Log.e(logTag, "onStart ");
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		Log.e(logTag, "onResume ");
		// 동영상 수강 진행 정보전송 용 핸들러 활성화를 위한 변수 초기화
		movieProgressActive = false;
		// Clearing movieProgressActive here makes the next movieProgressHandler tick cancel
		// itself. Progress reporting therefore stops whenever this screen resumes, for example on
		// return from MovieView.
		isEduConfirmed = false;
		// When the inherited isUploading flag is set on return, the page's endLesson function is
		// called once and the flag is cleared.
		if(webView != null && isUploading)
		{
			isUploading = false;
			webView.loadUrl("javascript:endLesson()");
		}
		
		super.onResume();
		// Depends on the createInstance call made in onCreate.
		CookieSyncManager.getInstance().startSync();
		
	}
	
	// Cancelling both loading timers here means a page still loading while this screen is hidden
	// produces no delay toast or error dialog later.
	@Override
	protected void onStop() 
	{
		// 로딩 체크 핸들러 설정을 취소한다. 
		loadingHandler.removeMessages(0);
		loadingHandler.removeMessages(1);
		super.onStop();
	}

	// canExitOnBack is maintained by onPageStarted and shouldOverrideUrlLoading. It is true on the
	// main page and false on list and detail pages, where back walks the WebView history instead
	// of leaving.
	@Override
    public void onBackPressed() {
        //Main Page일 경우 canExitOnBack == true이다.
		if(canExitOnBack) {
        	super.onBackPressed();
        }else{
        	webView.goBack();
        }
        
        
    }
	
	// Builds the start URL, enables JavaScript and the bridge, sends the first request with
	// identifying headers, then installs the chrome, download and navigation handlers. Any
	// exception is logged, and the WebView is left only partly configured.
	public void loadStartPage()
	{
			try{
				accountPrefs =getSharedPreferences("account", 0);
				
				Intent intent  = getIntent();
		        Bundle bundle = intent.getExtras();

				// The qr value read here is not used. Only a missing extras bundle matters, and in
				// that case clearReferences is called.
				if(bundle != null){
					bundle.getString("qr");
				}else{
					clearReferences();
				}
				
				
				String startUrl = "";
				Log.i(logTag,"mszReturnUrl "+titleText);
				
				// An empty titleText selects a fixed main page path. Any other value is treated as
				// a path appended to urlPrefix + wwwHost, such as /a/b.jsp.
				if (titleText.equals("")) {
					// 초기값(빈 문자열)은 메인화면으로 이동한다.
					
					if(!"sec".equals("SOK"))
						startUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mlearning/gate/mobilecweb/main.jsp";
		        	else
		        		startUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mlearning/gate/mobileweb/main_mobile_new.jsp";
				}else{
					// 그렇지 않으면 지정된 페이지를 표시한다. 
					startUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + titleText;
				}
		        // 자바 스크립트를 허용하고 자바스크립트 사용을 위한 API 클래스 설정을 한다.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
						
				// Registering the same object twice lets pages call it as either callStudyHome or
				// callWebView. On API 17 and later, only its @JavascriptInterface methods are
				// reachable from JavaScript.
				webView.addJavascriptInterface(jsBridge, "callStudyHome");
				webView.addJavascriptInterface(jsBridge, "callWebView");
				if(Build.VERSION.SDK_INT > 14){
					// Fixes text zoom at 100 percent, so page layout ignores the system font size
					// setting.
					webView.getSettings().setTextZoom(100);
				}
				// 로딩 시 header 전송
				String pgm = "";
				String ver = "";
				// If this fails, pgm and ver stay empty and the headers are still sent.
				try {
					pgm = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
					ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}
				
				// These headers go only with this first request. shouldInterceptRequest below
				// writes the same four names into later requests' header maps.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("x_os", "android");
				extraHeaders.put("x_os_ver", android.os.Build.VERSION.SDK);
				extraHeaders.put("x_package", pgm);
				extraHeaders.put("x_package_ver", ver);
				
				// Loading runs asynchronously, so the clients installed below on this UI thread
				// are in place before any callback for this load is delivered.
				webView.loadUrl(startUrl, extraHeaders);
				// 웹 페이지에 알럿 및 확인창에 대한 처리를 설정한다.
		        webView.setWebChromeClient(
		        	new WebChromeClient()
					{
					    // Shows page alerts as native dialogs. Returning true makes the page wait
					    // until result.confirm() is called, and the non-cancelable dialog can only
					    // be closed through that OK button.
					    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
					    {
					    	if(webView != null)
					    	{
					            new AlertDialog.Builder(Main.this)
					            .setTitle("알림")
					            .setMessage(message)
					            .setPositiveButton(android.R.string.ok,
					                    new DialogInterface.OnClickListener() {
					                        public void onClick(DialogInterface dialog, int which) {
					                            result.confirm();
					                        }
					                    })
					            .setCancelable(false)
					            .create()
					            .show();
					    	}
					        return true;
					    };

					    // The page's confirm() gets true from OK and false from Cancel.
					    // setCancelable(false) ensures one of the two is chosen, so the script
					    // always resumes.
					    @Override
					    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					    	new AlertDialog.Builder(Main.this)
				            .setTitle("확인")
				            .setMessage(message)
				            .setPositiveButton(android.R.string.ok,
				                    new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                            result.confirm();
				                        }
				                    })
				            .setNegativeButton(android.R.string.cancel,
				            		new DialogInterface.OnClickListener() {
				            			public void onClick(DialogInterface dialog, int which) {
				            				result.cancel();
				            			}
				            		})
				            .setCancelable(false)
				            .create()
				            .show();
					        return true;
					    };
					    
					    // Handles file inputs on API 21 and later, where the platform calls
					    // onShowFileChooser. Returning true commits to answering filePathCallback
					    // later in onActivityResult.
					    @Override
					    public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
					    {
					        // A chooser still pending is answered with null first, because the
					        // WebView expects each callback to be resolved before a new one is
					        // used.
					        if(fileChooserCallback != null)
					        	fileChooserCallback.onReceiveValue(null);
					        
					        fileChooserCallback = filePathCallback;
					        launchFileChooser();
					        return true;
					    }
					    
				        // Offers openable images only, through a system chooser. Request code 4 is
				        // what onActivityResult uses to route the picked URI back to
				        // fileChooserCallback.
				        private void launchFileChooser()
				        {
				        	Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
				            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
				            getContentIntent.setType("image/*");
			
				            // The empty initial-intents array adds no extra sources to the
				            // chooser.
				            Intent[] intentArray = new Intent[0];
			
				            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				            chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
				            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			
				            startActivityForResult(chooserIntent, 4);
				        }
				        
				    }
		        );
		        
		        // Only video/mp4 downloads are handed to an external viewer. Other MIME types are
		        // ignored, and a missing viewer is swallowed silently.
		        webView.setDownloadListener(new DownloadListener() {
			           public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			        	   if("video/mp4".equals(mimetype))
			        	   {
			        		   Intent intent = new Intent(Intent.ACTION_VIEW);
			        		   intent.setDataAndType(Uri.parse(url), mimetype);
			        		   try{
			        			   startActivity(intent);
			        		   }catch(ActivityNotFoundException e){
			        		   }
			        	   }
		               
			           }
			       }); 
		        
		        // 웹 페이지에서 발생하는 이벤트를 처리한다. 
		        webView.setWebViewClient(
		        	new WebViewClient() 
					{
						// Checks the URL against ordered rules, and the first match wins. The
						// rules are: offline page when disconnected, logout on login pages,
						// hand-off to WebPageView, StudyHome or WebPageSetupView, in-place loading
						// for session and portal paths, video and tel handling, and finally
						// WebPageView for anything unlisted. All tests use contains, so a listed
						// name inside a query string also matches.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) 
						{
							Log.e(logTag,"[shouldOverrideUrlLoading]=====================>>>>> " + url);
							
							// 네트워크 미연결시 오프라인 페이지를 표시한다.
							if(!isNetworkConnected()){
								// Replaces any navigation with the bundled offline page and
								// consumes the original URL.
								webView.loadUrl("file:///android_asset/offline.html");
								return true;
							}
							
							Uri uri = Uri.parse(url);
							String scheme = uri.getScheme();
							
							// Reaching a login page ends the local session: auto-login is cleared,
							// cookie syncing stops and the inherited logout() runs. Control then
							// falls through to the final return, so the WebView still loads the
							// login page.
							if(		   url.contains("gate_login.jsp")
									|| url.contains("gate_login_new.jsp")
									)
							{
								clearAutoLogin();
								CookieSyncManager.getInstance().stopSync();
								logout();
							}

							else if(   url.contains("rapid_learning_list.jsp")
									)
							{
								// The list page stays in this WebView, but back now steps through
								// its history.
								canExitOnBack = false;
							}
							else if(	   url.contains("edu_notice_L.jsp")
									|| url.contains("edu_notice_V.jsp")
									|| url.contains("cc_academy_L.jsp")
									|| url.contains("zu_course_L.jsp")
									|| url.contains("zu_vodBest_L.jsp")
									|| url.contains("knowledge_L01.jsp")
									|| url.contains("helpdesk.html")
									|| url.contains("http://m.portal.example/")
									|| url.contains("gate_helpdesk.jsp")
									|| url.contains("/main/kodapp/user/category/index.jsp")
									|| url.contains("/main/kodapp/user/main/index.jsp")
									|| url.contains("/main/mobileapp/gate/mobileweb/praise_L.jsp")
									|| url.contains("/main/mobileapp/gate/mobileweb/photo/photo_gallery_L.jsp")
									|| url.contains("tedKoreaList.jsp")
									|| url.contains("langClubList.jsp")
									|| url.contains("oneMail_Intro.jsp")
									|| url.contains("oneMailWrite.jsp")
									|| url.contains("oneMailList.jsp")
									|| url.contains("tedKoreaView.jsp")
									|| url.contains("faqList.jsp")
									|| url.contains("studyGuide_myClass.jsp")
									|| url.contains("studyGuide_home.jsp")
									|| url.contains("studyGuide_info.jsp")
									|| url.contains("info_helpdesk.jsp")
									|| url.contains("info_personal.jsp")
									|| url.contains("info_member.jsp")
									|| url.contains("zu_course_R.jsp")
									|| url.contains("zu_searchCourse_L.jsp")
									|| url.contains("s_community_index.jsp")
									|| url.contains("zu_kodCateConts_V.jsp")
									|| url.contains("/main/kodapp/aia/category/index.jsp")	
									|| url.contains("/main/kodapp/aia/category/zu_kodSearch_L.jsp")
									|| url.contains("s_individual_community.jsp")
									|| url.contains("dorco_credit_state.jsp")
									|| url.contains("photo_gallery_L.jsp")
									|| url.contains("dorco_education_system.jsp")
									|| url.contains("gate_idp.jsp")
									|| url.contains("/main/mlearning/gate/searchEngine/main.jsp") 		
									|| url.contains("/main/mlearning/search/know/know_list.jsp")
									|| url.contains("/main/mlearning/search/service/tedSearch.jsp")
									|| url.contains("/main/mlearning/search/service/slideSearch.jsp")
									|| url.contains("/main/mlearning/search/service/paperPro_L.jsp")
									|| url.contains("/main/mlearning/search/service/bookSummary_L.jsp")
									|| url.contains("/main/mlearning/searchEngine/main.jsp") 		
									|| url.contains("/main/mlearning/searchEngine/search.jsp") 		
									|| url.contains("/main/mlearning/gate/mobileweb/customize/") 
									|| url.contains("/main/mlearning/gate/mobileweb/wme_bbs_L.jsp")
									|| url.contains("/main/mlearning/gate/mobileweb/wme_bbs_V.jsp")
									|| url.contains("wisepop_aia_eduinfo_L.jsp")
									|| url.contains("curriculum_L.jsp")
									|| url.contains("yearplan_L.jsp") 		
									|| url.contains("user_ability_L.jsp") 		
									|| url.contains("ability_resultList_L.jsp") 		
									|| url.contains("know_detail.jsp")
									|| url.contains("zu_kodCateConts_L.jsp")
									|| url.contains("book_club_review_L.jsp")
									|| url.contains("book_club_review_V.jsp")
									|| url.contains("know_list_contents.jsp")
									|| url.contains("k_learning_sso_4nb.jsp")
									|| url.contains("zu_course_contents_L.jsp")
									|| url.contains("push_alarm.jsp")
									|| url.contains("cc_academy_L_new.jsp")
									|| url.contains("cc_academy_C_new.jsp")
									|| url.contains("cc_academy_L_new.jsp")
				 					|| url.contains("cc_academy_V_new2.jsp")
				 					|| url.contains("pso_main.jsp")
				 					|| url.contains("zu_e_hrd_L.jsp")
				 					|| url.contains("zu_e_hrd_V.jsp")
				 					|| url.contains("premier_main.jsp")
				 					|| url.contains("premier_qa.jsp")
				 					|| url.contains("authoringtool_L.jsp")
				 					|| url.contains("authoringtool_V_M.jsp")
				 					|| url.contains("authoringtool_V.jsp")
				 					|| url.contains("ond_studyHome_myInterest_category_V.jsp")
				 					|| url.contains("ond_course_self_L.jsp")
				 					|| url.contains("mobile_survey_V.jsp")
				 					|| url.contains("mobile_survey_L.jsp")
									
							)
							{
								// WebPageView로 이동한다.
									Log.e(logTag,"[WebPageView]=====================>>>>> " + url);
									// The static WebView is stopped, cleared and nulled before
									// leaving, so static helpers such as pushFileListToWeb stop
									// targeting it.
									if(webView != null)
									{
										webView.stopLoading();
										webView.clearView();
										webView.freeMemory();
										webView = null;
									}
									Intent newIntent = new Intent(context, WebPageView.class);
									newIntent.putExtra("url", url);
									newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(newIntent);
									finish();
								
								
							}
							else if(   url.contains("zu_studyHome") 									// 2. 공부하기
									|| url.contains("zu_practice_L.jsp") 								// 2. 실습하기
									|| url.contains("zu_studyhome.jsp") 								// 2. 공부하기
									|| url.contains("zu_off_home_cal.jsp") 								// 2. 오프라인
									|| url.contains("zu_studyOutsideLink.jsp")
							)
							{
								// Study, practice, offline-calendar and outside-link pages go to
								// StudyHome, which receives the URL both in yearCode and in the
								// url extra.
								loadingShown = true;
								// StudyHome에서 처리하기 위하여 이동한다.
								yearCode = url;
						
								Intent newIntent = new Intent(context, StudyHome.class);
								newIntent.putExtra("url", url);
								newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(newIntent);
								finish();
							}
							else if(url.contains("/main/appSessionCheck.crd")) {
								Log.i(logTag,"shouldOverrideUrlLoading " + url);
								// Session check and auto-login endpoints load in this WebView
								// through the default handling.
								return super.shouldOverrideUrlLoading(view, url);
								
							}
							else if(url.contains("/main/gateMobileAppLoginAuto.crd")) {
								Log.i(logTag,"shouldOverrideUrlLoading " + url);							
								return super.shouldOverrideUrlLoading(view, url);
							}
							
							else if( url.contains("http://www.portal.example/main/portal/user/") ) {
								Log.i(logTag,"shouldOverrideUrlLoading " + url);							
								// Returning false lets the WebView load the portal user path
								// itself.
								return false;
							} 
							//Mypage로 이동
							else if( url.contains("mypage.jsp") )
					        {
						        // My page opens in WebPageSetupView, and this screen finishes.
						        Intent newIntent = new Intent(context, WebPageSetupView.class);
						        newIntent.putExtra("url", url);
						        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						        startActivity(newIntent);
						        finish();
					        } 
							else
							{
								// endsWith is case-sensitive, hence the separate .mp4 and .MP4
								// checks. The branch consumes the URL whether or not a player is
								// started.
								if( url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".MP4") )	// 3. 동영상 플레이
								{
									//동영상은 WIFI가 아닐 경우에는 사용자 설정 값에 따라서 재생 설정을 한다.
									ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo info = cm.getActiveNetworkInfo();
									accountPrefs =getSharedPreferences("account", 0);
									String networkSetting = accountPrefs.getString("networkSetting", "Y");
									
									// Example: on Wi-Fi the player starts regardless of the
									// preference. On mobile data with the default Y it also
									// starts, and with N the user gets a notice and nothing plays.
									// Starting a player also sets movieProgressActive.
									if(info != null && info.getTypeName().equals("WIFI") && info.isConnected())
									{
										movieProgressActive = true;
										Intent intent = new Intent(context, MovieView.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("movieUrl", url);
										startActivity(intent);
										return true;
										
									}else if(networkSetting.equals("N")){
										// The dialog's button only closes it.
										AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
										alert.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.");
										alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												return;
											}
										});
										alert.show();
										
									}else if(networkSetting.equals("Y")){
										
										movieProgressActive = true;
										Intent intent = new Intent(context, MovieView.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("movieUrl", url);
										startActivity(intent);
										return true;
										
									}
									// A networkSetting other than Y or N starts nothing but still
									// consumes the URL.
									return true;
								}
								else if(TextUtils.equals(scheme, "tel"))
								{ 
									       // ACTION_DIAL only opens the dialer with the number
									       // filled in, so no call permission is needed.
									       Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri.getSchemeSpecificPart())); 
									       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									       Main.this.startActivity(intent); 
									      return true; 
								}
								else if (url.contains("/main/mlearning/gate/searchEngine/search.jsp?")) {
									// 통합검색
									canExitOnBack = false;

								}
								else if (url.contains("/main/mlearning/gate/mobileweb/main.jsp")){																				
								}								
								else	// 기타 화면은 WebPageView로 이동한다.
								{
									// Any URL not matched above opens in WebPageView, and this
									// WebView is torn down the same way as for the listed pages.
									Log.e(logTag,"[WebPageView]else  =====================>>>>> " + url);
									Intent newIntent = new Intent(context, WebPageView.class);
									newIntent.putExtra("url", url);
									newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(newIntent);
									if(webView != null)
									{
										webView.stopLoading();
										webView.clearView();
										webView.freeMemory();
										webView = null;
									}
									finish();
	
								}
							}
							
							// The default implementation returns false. Every branch that reaches
							// this line therefore lets the WebView continue loading the URL,
							// including branches that have already started another activity.
							return super.shouldOverrideUrlLoading(view, url);
						}
						
						// Reopens progressDialog11 and updates canExitOnBack only when the dialog
						// exists and is not already showing. A load that starts while the dialog
						// is visible leaves the back-key flag unchanged.
						@Override
			            public void onPageStarted(WebView view, String url, Bitmap favicon) 
			            {
			                super.onPageStarted(view, url, null);
			                // Progress Dialogue 아이콘 생성  
			                if (progressDialog11 != null && !progressDialog11.isShowing()) 
			                {
	
			                	Log.e(logTag, "mProgressDialog onStart " + url);
			                	
			                	progressDialog11.onStart();
			                	progressDialog11.show();
			                	loadingShown = true;

			                	// 메인 페이지가 읽힌 경우, 사용자가 누른 back key를 종료로 인식하도록 설정한다. 
			                	if( url.contains("/main/mlearning/gate/mobileweb/main.jsp") || 
			                			url.contains("/main/mlearning/gate/mobileweb/main_mobile_new.jsp")
			                	)
			                	{
			                		// Both main page variants make back exit the app.
			                		canExitOnBack = true;
			                	}
			                	
			                	// 아래 페이지에서는 back key를 이전 페이지 이동으로 처리한다.
			                	if(    url.contains("course/zu_course_contents_recomm_L.jsp")
			                		|| url.contains("course/zu_course_R.jsp") 
			                		|| url.contains("cc_academy_C_new.jsp")  
			                		|| url.contains("cc_academy_L_new.jsp")
			                		|| url.contains("cc_academy_V_new2.jsp") | url.contains("know_detail.jsp")
			                		|| url.contains("zu_studyHome_approval_L.jsp")  
			                		|| url.contains("zu_smartLearning_video_home.jsp")
			                		|| url.contains("zu_smartLearning_video_sok_history.jsp")
			                	 	|| url.contains("zu_smartLearning_video_scrap.jsp")
			                		|| url.contains("zu_smartLearning_video_my.jsp")
			                		
			                		|| url.contains("zu_e_hrd_L.jsp")
			                		|| url.contains("zu_e_hrd_V.jsp")
			                		|| url.contains("info_member.jsp")
			                		|| url.contains("search.jsp")
			                		
			                		
			                	  )
			                	{
			                		// The listed pages make back go to the previous page. Matching
			                		// is by substring, so any URL containing search.jsp also
			                		// counts.
			                		canExitOnBack = false;
			                	}
			                }
			            }

						// Finishing work runs only while the dialog is showing and the page
						// reports a content height above zero. A page whose height reads 0 leaves
						// the dialog and both loading timers in place.
						@Override
						public void onPageFinished(WebView view, String url) 
						{	
							super.onPageFinished(view, url);
							// 웹뷰 콘텐츠 사이즈 체크  
							int contentHeight = view.getContentHeight();

							// 웹 페이지 로딩이 완료된 시점이면
							// Progress Dialogue 아이콘 소멸 
							if (progressDialog11 != null && progressDialog11.isShowing() && contentHeight > 0) 
							{
								Log.e(logTag, "mProgressDialog dismiss "+url);
								// 링크로 진입한 경우 해당 게시물로 이동한다.
								if(linkSubj != null && linkSubj.equals("LINK"))
								{
									// Each argument passes through jsStringContent, so quotes in
									// the board values cannot break the JavaScript string.
									String linkUrl = "javascript:moveLink('"+jsStringContent(linkBoardType)+"','"+jsStringContent(linkBoardId)+"','"+jsStringContent(linkContentsNo)+"')"; 
									Log.e(logTag,  "call "+linkUrl);
									webView.loadUrl(linkUrl);
								}
	
					    		// 로딩 오류 체크 핸들러 설정을 취소한다. 
								loadingHandler.removeMessages(0);
								loadingHandler.removeMessages(1);
	
								// Flushes cookies to storage once the page has loaded, before the
								// dialog closes.
								CookieSyncManager.getInstance().sync();
								// 프로그레스 아이콘과 로딩 여부를 처리한다. 
								progressDialog11.dismiss();
									
								loadingShown = false;
	
								
								// A pending remarkText triggers the page's movePageForApp with
								// four inherited values and an empty fifth argument. Clearing
								// remarkText afterwards makes it a one-time call.
								if(remarkText != null &&  !remarkText.equals(""))
								{
									String scriptName = "javascript:movePageForApp('"+jsStringContent(LorralioActivity.studyTimeText)+"' , '"+jsStringContent(progressText)+"' , '"+jsStringContent(scoreText)+"' , '"+jsStringContent(remarkText)+"' , '' )";
									Log.e(logTag,  scriptName);
									webView.loadUrl(scriptName);
									remarkText = "";	 
								}
							}
							
							// Checked on every page finish, independently of the dialog. The flag
							// is cleared before the activity starts, so it fires once each time it
							// is set.
							if(isCaptchaValid)
							{
								isCaptchaValid = false;
								Intent newIntent = new Intent( getApplicationContext(), WebNewActivityPageView.class );
								
								String localURL = "";
								// inactivityPath, when set, overrides the default inactivity view
								// path. Either way the page is opened on wwwHost over plain http.
								if( inactivityPath != null && !inactivityPath.equals("") )
									localURL = inactivityPath;
								else
									localURL = "/main/mlearning/gate/service/commonInactivityView.jsp";
								
								newIntent.putExtra("url", "http://" + LorralioApplication.wwwHost + localURL);
								Log.e(logTag,  "new Activity Url is " + url);
								
								startActivity(newIntent);
								
							}
						}
						
						// The older error callback, reported for failures loading the page itself.
						// It closes the loading dialog and replaces the page with the bundled
						// offline page.
						@Override
						public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {

							Log.e(logTag, "[onReceivedError] URL : " + failingUrl);
							Log.e(logTag, "[onReceivedError] " + errorCode + " : "
									+ description);

							if (progressDialog11 != null && progressDialog11.isShowing()) {
								Log.e(logTag, "[onReceivedError] URL : " + failingUrl);

								progressDialog11.dismiss();
								loadingShown = false;
							}


							// 오프라인 페이지 표시
							webView.loadUrl("file:///android_asset/offline.html");

						}
						
						// Called on a WebView worker thread for each resource request. It writes
						// the four identifying headers into the request's header map, then returns
						// the default result, null, so the WebView fetches the resource itself.
						@Override
						public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) 
						{
							String pgm = "";
							String ver = "";
							try {
								pgm = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
								ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							} catch (Exception e) {
							}
							
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							{
								request.getRequestHeaders().put("x_os", "android");
								request.getRequestHeaders().put("x_os_ver", android.os.Build.VERSION.SDK);
								request.getRequestHeaders().put("x_package", pgm);
								request.getRequestHeaders().put("x_package_ver", ver);
							}
							
							return super.shouldInterceptRequest(view, request);
						}
					}
				);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Passes twelve strings in the order FileUploadTask documents. photoUploadUrl is inherited,
	// and the rest are the static post fields set by submitData.
	public void startImageUpload()
	{
		new FileUploadTask(this).execute(new String[]{photoUploadUrl, uploadUrl, uploadFiles, postTitle, postContent, postTabSeq, postSeq, postPhoSeq, 
										 postLevel, postUpper, postImageCount, postProcess});
	}

	//앨범열기 위해서 GalleryListMain 표시한다.
	public static boolean isGalleryOpen = false;

	// isGalleryOpen is set before GalleryListMain starts with its parent extra set to Main.
	public void openGallery() {
		isGalleryOpen = true;
		Intent newIntent = new Intent(context, GalleryListMain.class);
		newIntent.putExtra("parent", "Main");
		startActivity(newIntent);
	}
	
	
	// 미리보기 QR 코드를 처리한다.
	void handleQrResult(String qrCodeUrl){
		// Classifies a scanned URL and requests its preview data. Non-preview codes get a notice
		// and stop here.
		Log.e("qrlog", qrCodeUrl);
		Boolean quaestum = false;
		Boolean quaestumCMS = false;
		
		// Example: a code containing lorralioPreview but not server=cms sets quaestum. One
		// containing both sets quaestumCMS, and one without lorralioPreview sets neither.
		if(qrCodeUrl.contains("lorralioPreview") && !qrCodeUrl.contains("server=cms")){
			quaestum = true;
		}else if(qrCodeUrl.contains("lorralioPreview") && qrCodeUrl.contains("server=cms")){
			quaestumCMS = true;
		}
		
		int startIndex = qrCodeUrl.indexOf( "?" );
		// isRefreshing is assigned before the validity check, so a rejected code still sets it to
		// false.
		isRefreshing = quaestumCMS;
		
		if( !quaestum && !quaestumCMS )
		{	
			AlertDialog.Builder networkAlert2 = new AlertDialog.Builder(Main.this);
			networkAlert2.setTitle("알림");
			networkAlert2.setMessage("미리보기 QR코드가 아닙니다.");
			networkAlert2.setPositiveButton("확인", null );
			networkAlert2.create();
			networkAlert2.show();
			return;
		}

		isPreview2 = quaestum;

		// Everything after the first '?' is the content code. Without a '?', indexOf returns -1
		// and the whole string is used. For p?lorralioPreview&id=7, the code is
		// lorralioPreview&id=7.
		String contentCode = qrCodeUrl.substring( startIndex+1, qrCodeUrl.length() );
		
		Log.e("Checked", contentCode);

		requestPreviewData(contentCode);
	}
	
	/**
	 * QRCODE혹은 PREVIEW BUTTON Click시 DATA REQUEST한다.
	 */
	public void requestPreviewData(String contentCode) {
		// Stores the preview request URL in the inherited lessonId, then starts ChannelLoadTask.
		lessonId = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mPreviewPopup.crd?" + contentCode;
		Log.e(Main.this.getLocalClassName(), "[mszJsonUrl]==========> " + lessonId);
		new ChannelLoadTask().execute();		
	}
	
	// Starts a ZXing scan with ZxingActivity as the capture screen and orientation unlocked. The
	// result comes back through onActivityResult.
	protected void startQrScan(){
		IntentIntegrator integrator = new IntentIntegrator((Activity) context);
		integrator.setCaptureActivity(ZxingActivity.class);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	// Request code 4 carries the file chooser result, and any other successful result is treated
	// as a ZXing scan. Results that are not RESULT_OK are ignored.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 4 && resultCode == RESULT_OK) 
		{
	        // Without a waiting callback there is nothing to answer.
	        if(fileChooserCallback == null)
	        {
	        	super.onActivityResult(requestCode, resultCode, intent);
	        	return;
	        }
	            
	        Uri uri = getIntentUri(intent);
	            
	        Uri[] uriArray = { uri };

	        // The callback is cleared after use, so onShowFileChooser sees no pending chooser.
	        fileChooserCallback.onReceiveValue(uriArray);
	        fileChooserCallback = null;
	    }
		else if (resultCode == RESULT_OK) 
		{
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			String scanContent = scanningResult.getContents();
				
			// Codes containing the Ym_offcourse_subjseq.insPage marker go to QrcodeInfoTask. Any
			// other code starts an activity by intent action, with the scanned text in the qr
			// extra.
			if( scanContent.contains("Ym_offcourse_subjseq.insPage") ) {
				new QrcodeInfoTask().execute(new String[]{scanContent});
			} else {
			
				Intent testIntent = new Intent("com.lorralio.kspace.SampleStudyActivity");
			    testIntent.putExtra("qr", ""+scanningResult.getContents());
			    startActivity(testIntent);
			}
		}
		
	}

	public static String uploadFilePaths;
	public static String uploadFileList;
	// Converts an @@-separated list of file paths into name##size entries joined by @@, with
	// URL-encoded names. Example: /a/x.jpg (100 bytes) and /b/y 1.png (200 bytes) give
	// x.jpg##100@@y+1.png##200, and a single file gives x.jpg##100@@. The raw input is kept in
	// uploadFilePaths, and the list is pushed to the page 500 ms later, even when empty.
	public static void buildUploadFileList(String setListResult) 
	{
		uploadFileList = "";
		uploadFilePaths = "";
		//이미지를 안선택했을때의 예외처리
		if(!setListResult.isEmpty())
		{
			long realSize = 0;
			String[] inputResult = setListResult.split("@@");

			for(int n=0; n < inputResult.length; n++)
			{
				// File.length() returns 0 for a missing file, and zero-size entries are left out
				// of the list.
				File f = new File(inputResult[n]); 
				realSize = f.length();
				String[] fileInfo = inputResult[n].split("/");
				String realFileName = fileInfo[fileInfo.length - 1];
				String encodedFileName = "";
				
				Log.e("WebPageVIew", "setListResult is  "+n+" :: "+inputResult[n]);

				try {
					// URLEncoder turns spaces into + and non-ASCII characters into %XX UTF-8
					// bytes.
					encodedFileName = URLEncoder.encode(realFileName,"UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The first entry resets the list, middle entries add a trailing @@, and the last
				// entry adds none.
				if ( realSize > 0 && n == 0)  
				{
					Log.i("WebPageVIew","fileList case 1 ");
					uploadFileList = encodedFileName+"##"+realSize+"@@";
				}  
				else if (realSize > 0 && n > 0 && n < inputResult.length && (n+1) != inputResult.length) 
				{
					uploadFileList +=encodedFileName+"##"+realSize+"@@";
					Log.i("WebPageVIew","fileList case 2");
				}
				else if (realSize > 0 && n > 0 && n < inputResult.length && (n+1) == inputResult.length)
				{
					uploadFileList +=encodedFileName+"##"+realSize;
					Log.i("WebPageVIew","fileList case 3");
				} 

				Log.i("WebPageVIew","fileList is "+uploadFileList);
			}
			uploadFilePaths = setListResult;

		}
		setFileListHandler.sendEmptyMessageDelayed(0, 500);
	}

	// Static handler that forwards uploadFileList to the page. It reads the field when the message
	// is delivered, so a newer list replaces one queued earlier.
	static final Handler setFileListHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			Log.e("mWebViewSetFileListHandler ", "setFileLIst "+uploadFileList);
			pushFileListToWeb(uploadFileList);
		}
	};
	
	// Calls the page's setFileList with the escaped list. It does nothing once the static webView
	// has been nulled.
	public static void pushFileListToWeb(String fileList) 
	{
		if(webView != null)
		{
			Log.e("webPageView ", "mWebView.loadUrl");
			webView.loadUrl("javascript:setFileList('"+jsStringContent(fileList)+"')");
		}
	}

	// 자바스크립트 문자열 리터럴 안에 들어갈 값을 유니코드 이스케이프로 변환한다.
	private static String jsStringContent(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	// Static copies of the last submitData call, read by startImageUpload.
	public static String uploadUrl;
	public static String uploadFiles;
	public static String postTitle;
	public static String postContent;
	public static String postTabSeq;
	public static String postSeq;
	public static String postPhoSeq;
	public static String postLevel;
	public static String postUpper;
	public static String postImageCount;
	public static String postProcess;

	// Set by FileUploadTask on a successful reply and read by afterSaveHandler.
	public static String uploadResult;
	public static String uploadedFileNames; 


	// 이미지 업로드 후 웹에 결과를 전달한다.
	public static void notifySaveResult(String result, String files)
	{
		// Passes the escaped result and file names to the page's afterSave function.
		if(webView != null) webView.loadUrl("javascript:afterSave('"+jsStringContent(result)+"' , '"+jsStringContent(files)+"')");
	}
	// Posted 500 ms after a successful upload from the background thread. It runs notifySaveResult
	// on the looper this handler was created on.
	static final Handler afterSaveHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			notifySaveResult(uploadResult, uploadedFileNames);
		}
	};

	// 내용 없음
	private void clearReferences()
	{
	}

	// AsyncTask that posts the form and files with MultipartUploader. The Long result is the byte
	// size of the last attached file on an OK reply and 0 otherwise, and showUploadResult maps it
	// to the success or failure toast. Each constructor records the newest task in the static
	// instance field.
	public static class FileUploadTask extends android.os.AsyncTask
	{
		/* 
		 *  FileUploadTask 실행시 넘기는 인자는 각각 
			1. 업로드주소
			2.url
			3.fileList
			4.p_title
			5.p_content
			6.p_tabseq
			7.p_seq
			8.p_phoseq
			9.p_level
			10.p_upper
			11.p_img_count
			12.p_process
		*/
		private static FileUploadTask instance;
		protected ProgressDialog progressDialog;
		Context context;
	
		@Override
		protected Object doInBackground(Object[] params)
		{
			return uploadFiles((String[])params);
		}
	
		/**
		 * 비동기 작업 이후에 호출 된다. 
		 */
		@Override
		protected void onPostExecute(Object obj) 
		{			
			showUploadResult((Long)obj);
		}
	
		/**
		 * 비동기 작업 중간중간에 호출된다. 
		 */
		@Override
		protected void onProgressUpdate(Object[] values) 
		{
			updateProgress((Integer[])values);
		}
	
		public FileUploadTask() 
		{	
			instance = this;
		}
		
		/**
		 * The Context is needed by onPreExecute for the dialog and by showUploadResult for the
		 * toasts.
		 */
		public FileUploadTask(Context context) 
		{
			instance = this;
			this.context = context;
		}
	
		/**
		 * 비동기 작업전에 호출 된다. 
		 */
		@Override
		protected void onPreExecute() 
		{
			// Cancelable, so the user can hide the dialog while the upload keeps running.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("업로드 중 입니다.");
			progressDialog.show();
		}
	
		/**
		 * 비동기 작업 취소시 호출된다.
		 */
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			// When a task is cancelled, onCancelled runs instead of onPostExecute, so the dialog
			// is dismissed here.
			progressDialog.dismiss();
		}
	
		/**
		 * 비동기 작업시 호출된다.
		 */
		protected Long uploadFiles(String... objs) 
		{		
			// Positions follow the list above. Indexes 1 and 3 to 11 go into the form, while the
			// fileList field and the attached files come from the statics built by
			// buildUploadFileList.
			String szMszImageUploadUrl = objs[0];
			String url = objs[1];
			String fileList =  objs[2];
			String p_title = objs[3];
			String p_content = objs[4];
			String p_tabseq = objs[5];
			String p_seq = objs[6]; 
			String p_phoseq = objs[7];
			String p_level = objs[8];
			String p_upper = objs[9];
			String p_img_count = objs[10];
			String p_process = objs[11];
			
			long size = 0;
			try
			{
				Log.e("WebPageView", "0.szMszImageUploadUrl :"+szMszImageUploadUrl);
				Log.e("WebPageView", "1.url :"+url);
				Log.e("WebPageView", "2.fileList :"+fileList);
				Log.e("WebPageView", "3.p_title :"+p_title);
				Log.e("WebPageView", "4.p_content :"+p_content);
				Log.e("WebPageView", "5.p_tabseq :"+p_tabseq);
				Log.e("WebPageView", "6.p_seq :"+p_seq);
				Log.e("WebPageView", "7.p_phoseq :"+p_phoseq);
				Log.e("WebPageView", "8.p_level :"+p_level);
				Log.e("WebPageView", "9.p_upper :"+p_upper);
				Log.e("WebPageView", "10.p_img_count :"+p_img_count);
				Log.e("WebPageView", "11.p_process :"+p_process+":");
				
				Log.e("WebPageView", "mszImageUploadUrl :"+photoUploadUrl);
				photoUploadUrl =  "http://" + LorralioApplication.wwwHost + url;
				Log.e("WebPageView ", "mszImageUploadUrl is "+LorralioActivity.photoUploadUrl);
				MultipartUploader uploader = new MultipartUploader(photoUploadUrl, "UTF-8");
				uploader.addFormField("url", url);
				uploader.addFormField("fileList", uploadFileList);
				uploader.addFormField("p_title", p_title);
				uploader.addFormField("p_content", p_content);
				uploader.addFormField("p_tabseq", p_tabseq);
				uploader.addFormField("p_seq", p_seq);
				uploader.addFormField("p_phoseq", p_phoseq);
				uploader.addFormField("p_level", p_level);
				uploader.addFormField("p_upper", p_upper);
				uploader.addFormField("p_img_count", p_img_count);
				uploader.addFormField("p_process", p_process);
				
				// Each non-empty path is attached as fileUpload0, fileUpload1 and so on by its
				// index. size ends up as the length of the last one.
				String[] fileLists = uploadFilePaths.split("@@");
				size = 0;
	
			    for( int n=0; n < fileLists.length; n++ ) 
			    {
			    	Log.e("WebPageVIew", "setListResult "+fileLists[n]);
			    	if(!fileLists[n].isEmpty())
			    	{
			    		File file = new File(fileLists[n]);
			    		size = file.length();
			    		uploader.addFilePart("fileUpload"+n, file);
			    	}
			    }
	
			    List<String> response = uploader.finish();

			    String jSonData ="";
			    // The last non-empty response line is parsed as JSON. An empty response makes new
			    // JSONObject throw, and the catch turns that into 0.
			    for( int n=0; n < response.size(); n++ ) 
		    	{
			    	if(!response.get(n).isEmpty())
			    	{
			    		jSonData = response.get(n).toString();
			    	}
		    	}
		    		    
			    JSONObject jObj = new JSONObject(jSonData);
			    
			    // On result OK, the file names and status are stored statically and
			    // afterSaveHandler informs the page 500 ms later. Any other result returns 0.
			    if( jObj.getString("result").equals("OK") )  
			    {
			    	//upload success
			    	uploadedFileNames = jObj.getString("filelist");
		    		uploadResult = "OK";
		    		afterSaveHandler.sendEmptyMessageDelayed(0, 500);  
		    		return size;
			    }
			} 
			catch (Exception e) 
			{
				Log.e("WebPageView","[DoProgressImageMutiFileUpload.Error] " + e.toString());
				e.printStackTrace();
			}	
			
			return 0L;		
		}
	
		/**
		 * 업로드 진행 정도를 업데이트 한다.
		 * @param values
		 */
		protected void updateProgress(Integer... values) 
		{
			// Clamps the reported percentage at 100.
			int prog = values[0] > 100 ?  100 : values[0];
			progressDialog.setMessage("업로드 중 입니다. ( "+prog+"% )");
		}
	
		/**
		 * 업로드 결과를 보여준다.
		 * @param result
		 */
		protected void showUploadResult(Long result) 
		{
			// A positive size counts as success.
			if( result > 0 )
			{
				Log.e("_TEST", "[HttpFileUpload]================= 성공");
				Toast.makeText(context, "업로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
			}
			else 
			{
				Log.e("_TEST", "[HttpFileUpload]================= 실패");
				Toast.makeText(context, "업로드가 실패하였습니다.", Toast.LENGTH_LONG).show();
			}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	//웹으로부터 호출을 받게 되는 클래스이다. 
	//앱과 웹이 자바스크립트를 주고 받기 위한 객체이다. 
	public class JsBridge 
	{
		/**
		 * Page JavaScript calls JsBridge methods on a WebView background thread, so methods that
		 * touch views or dialogs post their work to uiHandler. This method passes the text
		 * straight to the inherited showToast.
		 */
		@JavascriptInterface
		public void showToastMessage(String message)
		{
			showToast(message);
		}
		
		@JavascriptInterface
		public void call_phone(String number)
		{
			// Opens the dialer with the given number; nothing is dialed without the user.
			String telUrl = "tel:" + number;
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
		}
		
		/**
		 * Expects names as package!activity!marketUrl!code with at least three '!' separators,
		 * otherwise substring throws. Example: p.q!p.q.Start!market-url!42 starts p.q.Start with
		 * extra code 42 when the package is installed. When it is not, a toast is shown and
		 * market-url is opened.
		 */
		@JavascriptInterface
		public void goCheckApp( String names ) 
		{
			List<ApplicationInfo> packages;
			PackageManager pm;
			pm = getPackageManager();
			packages = pm.getInstalledApplications( PackageManager.GET_META_DATA );
			
			int idx1 = names.indexOf("!");

			String appMarkUrl = names.substring(0, idx1);
			String startUrl = names.substring( names.indexOf("!")+1,names.length() );

			String hrefUrl = startUrl.substring( 0, startUrl.indexOf("!") );
			String restUrl = startUrl.substring( startUrl.indexOf("!")+1,startUrl.length() );
			
			String marketUrl = restUrl.substring( 0, restUrl.indexOf("!") );
			String desCode = restUrl.substring( restUrl.indexOf("!")+1,restUrl.length() );
			
			Boolean hasInstalled = false;
			for(int n=0; n < packages.size(); n++) 
			{
				// Installation is detected by searching each installed ApplicationInfo's string
				// form for the package text, so a substring match is enough.
				String tmpName = "" + packages.get(n);

				if(tmpName.indexOf(appMarkUrl) != -1) 
				{
					hasInstalled = true;
					break;
				}
			}
			
			if(hasInstalled) 
			{
				Intent intent = new Intent();
				intent.putExtra("code", desCode);
				intent.setClassName(appMarkUrl, hrefUrl);
				startActivity(intent);
			} 
			else 
			{
				Toast.makeText(getApplicationContext(), R.string.start_download_app, 5000).show();
				Intent mmsendIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				startActivity(mmsendIntent1);
			}
		}
		
		/**
		 * Seven-argument form: copies the lesson values into LorralioActivity statics, turning
		 * nulls into empty strings or 0. It then opens the study popup or GuideHome depending on
		 * checkGuide. Month and day are fixed at 01.
		 */
		@JavascriptInterface
		public void goLesson(String subject, String year, String subjectSeq, String chapter, String movieType, String status, String counter) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() {
					Log.i(Main.this.getLocalClassName(), "[goLesson1]=====>>>>> " + subject + ":" + year + ":" + subjectSeq + ":" + chapter + ":" + movieType + ":" + status + ":" + counter);
					LorralioActivity.message = (subject == null) ? "" : subject;
					LorralioActivity.year = (year == null) ? "" : year;
					LorralioActivity.authKey = (subjectSeq == null) ? "" : subjectSeq;
					LorralioActivity.lesson = (chapter == null) ? "" : chapter;
					LorralioActivity.movieType = (movieType == null) ? "" : movieType;
					LorralioActivity.studyStatus = (status == null) ? "" : status;
					// counter and chapter must be decimal integers. A non-numeric value throws
					// NumberFormatException inside the posted runnable on the UI thread.
					LorralioActivity.counter = (counter == null) ? 0 : Integer.parseInt(counter, 10);
					LorralioActivity.monthString = "01";
					LorralioActivity.dayString = "01";
					LorralioActivity.chapter = (chapter == null) ? 0 : Integer.parseInt(chapter, 10);
					accountPrefs =getSharedPreferences("account", 0);
					
					// 가이드 보기 설정에 따라 화면을 결정한다.
					boolean checkGuide = accountPrefs.getBoolean("checkGuide", false);
					// checkGuide defaults to false, so GuideHome is shown until the preference is
					// stored as true. The popup path also clears hasNotification.
					if(checkGuide == true)
					{
						LorralioActivity.hasNotification = false;
						startStudyPopup();
					}else{
						Intent newIntent = new Intent(context, GuideHome.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(newIntent);
					}
				}

			});
		}
		
		/**
		 * Same as the seven-argument form plus goToMain=true. The month argument is not used, and
		 * monthString stays 01.
		 */
		@JavascriptInterface
		public void goLesson(String subject, String year, String subjectSeq, String chapter, String movieType, String month, String status, String counter) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() {
					Log.i(Main.this.getLocalClassName(), "[goLesson2]=====>>>>> " + subject + ":" + year + ":" + subjectSeq + ":" + chapter + ":" + movieType + ":" + status + ":" + counter);
					LorralioActivity.message = (subject == null) ? "" : subject;
					LorralioActivity.year = (year == null) ? "" : year;
					LorralioActivity.authKey = (subjectSeq == null) ? "" : subjectSeq;
					LorralioActivity.lesson = (chapter == null) ? "" : chapter;
					LorralioActivity.movieType = (movieType == null) ? "" : movieType;
					LorralioActivity.studyStatus = (status == null) ? "" : status;
					LorralioActivity.counter = (counter == null) ? 0 : Integer.parseInt(counter, 10);
					LorralioActivity.monthString = "01";
					LorralioActivity.dayString = "01";
					LorralioActivity.chapter = (chapter == null) ? 0 : Integer.parseInt(chapter, 10);
					
					accountPrefs =getSharedPreferences("account", 0);

					LorralioActivity.goToMain = true;
					// 가이드 보기 설정에 따라 화면을 결정한다.
					boolean checkGuide = accountPrefs.getBoolean("checkGuide", false);
					
					if(checkGuide == true)
					{
						LorralioActivity.hasNotification = false;
						startStudyPopup();
					}else{
						Intent newIntent = new Intent(context, GuideHome.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(newIntent);
					}
					
				}

			});
		}
		
		/**
		 * Adds previewYn to the values of the eight-argument form.
		 */
		@JavascriptInterface
		public void goLesson(String subject, String year, String subjectSeq, String chapter, String movieType, String month, String status, String counter, String previewYn) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() {
					Log.i(Main.this.getLocalClassName(), "[goLesson3]=====>>>>> " + subject + ":" + year + ":" + subjectSeq + ":" + chapter + ":" + movieType + ":" + status + ":" + counter + ":" + previewYn);
					LorralioActivity.message = (subject == null) ? "" : subject;
					LorralioActivity.year = (year == null) ? "" : year;
					LorralioActivity.authKey = (subjectSeq == null) ? "" : subjectSeq;
					LorralioActivity.lesson = (chapter == null) ? "" : chapter;
					LorralioActivity.movieType = (movieType == null) ? "" : movieType;
					LorralioActivity.studyStatus = (status == null) ? "" : status;
					LorralioActivity.previewYn = (previewYn == null) ? "" : previewYn;
					LorralioActivity.counter = (counter == null) ? 0 : Integer.parseInt(counter, 10);
					LorralioActivity.monthString = "01";
					LorralioActivity.dayString = "01";
					LorralioActivity.chapter = (chapter == null) ? 0 : Integer.parseInt(chapter, 10);
					
					accountPrefs =getSharedPreferences("account", 0);

					LorralioActivity.goToMain = true;
					// 가이드 보기 설정에 따라 화면을 결정한다.
					boolean checkGuide = accountPrefs.getBoolean("checkGuide", false);
					if(checkGuide == true)
					{
						LorralioActivity.hasNotification = false;
						startStudyPopup();
					}else{
						Intent newIntent = new Intent(context, GuideHome.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(newIntent);
					}
					
				}

			});
		}
		
		
		/**
		 * Adds selectMonth, which replaces the fixed 01 month when non-null. The month argument is
		 * still unused.
		 */
		@JavascriptInterface
		public void goLesson(String subject, String year, String subjectSeq, String chapter, String movieType, String month, String status, String counter, String previewYn, String selectMonth) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() {
					Log.i(Main.this.getLocalClassName(), "[goLesson4]=====>>>>> " + subject + ":" + year + ":" + subjectSeq + ":" + chapter + ":" + movieType + ":" + status + ":" + counter + ":" + previewYn + ":" + selectMonth);
					LorralioActivity.message = (subject == null) ? "" : subject;
					LorralioActivity.year = (year == null) ? "" : year;
					LorralioActivity.authKey = (subjectSeq == null) ? "" : subjectSeq;
					LorralioActivity.lesson = (chapter == null) ? "" : chapter;
					LorralioActivity.movieType = (movieType == null) ? "" : movieType;
					LorralioActivity.studyStatus = (status == null) ? "" : status;
					LorralioActivity.previewYn = (previewYn == null) ? "" : previewYn;
					LorralioActivity.monthString = (selectMonth == null) ? "01" : selectMonth;
					LorralioActivity.dayString = "01";
					LorralioActivity.counter = (counter == null) ? 0 : Integer.parseInt(counter, 10);
					LorralioActivity.chapter = (chapter == null) ? 0 : Integer.parseInt(chapter, 10);
					
					accountPrefs =getSharedPreferences("account", 0);

					LorralioActivity.goToMain = true;
					// 가이드 보기 설정에 따라 화면을 결정한다.
					boolean checkGuide = accountPrefs.getBoolean("checkGuide", false);
					if(checkGuide == true)
					{
						LorralioActivity.hasNotification = false;
						startStudyPopup();
					}else{
						Intent newIntent = new Intent(context, GuideHome.class);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(newIntent);
					}
					
				}

			});
		}
		
		/**
		 * Same behaviour as showLoading: reopens progressDialog11 only when it is not already
		 * showing.
		 */
		@JavascriptInterface
		public void showWebLoading() 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(logTag, "[WebPageView.AndroidBridge.callWebView. : showLoading]=====>>>>> ");
					// Progress Dialogue 아이콘 생성  
					if (progressDialog11 != null && !progressDialog11.isShowing()) 
					{
						progressDialog11.onStart();
						progressDialog11.show();
						loadingShown = true;
	
	
					}
				}

			});
		}
		/**
		 * Same behaviour as hideLoading.
		 */
		@JavascriptInterface
		public void hideWebLoading() 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(logTag, "[WebPageView.AndroidBridge.callWebView. : hideLoading]=====>>>>> ");
					// 프로그레스 아이콘과 로딩 여부를 처리한다. 
					if (progressDialog11 != null && progressDialog11.isShowing()) 
					{
						progressDialog11.dismiss();
						loadingShown = false;
					}
				}

			});
		}
		
		/**
		 * finish() is called first, and the posted runnable still runs afterwards. When connected
		 * it starts ChannelLoadTask; otherwise it calls finish() again.
		 */
		@JavascriptInterface
		public void goHome() 
		{
			Log.i(logTag, "[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");
			finish();
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.i(logTag, "[WebPageView.AndroidBridge.callStudyHomeView. : goHome]=====>>>>> ");
					
					if(isNetworkConnected())
					{
						
						Log.i(logTag,"connect NetWork");
						new ChannelLoadTask().execute();
					}else{
						
						Log.i(logTag,"Not connect NetWork ");
						finish();
					}
				}

			});
		}
		
		/**
		 * openExternalLink runs on the bridge thread. The WebView then steps back one page on the
		 * UI thread if it has history.
		 */
		@JavascriptInterface
		public void goOutLink(String url) 
		{
			// 외부 링크를 실행한다. 
			openExternalLink(url);
			
			// 외부 링크 실행 후 이전 페이지가 있으면 한칸 back
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					if(webView != null && webView.canGoBack()) {
						webView.goBack();
					}
				}
			});

		}
		
		@JavascriptInterface
		public void newActivity(String url) 
		{
			Intent newIntent;
			if(url.contains("http"))
			{
				newIntent = new Intent( getApplicationContext(), WebNewActivityPageView.class );
				newIntent.putExtra("url", url);
				Log.e(logTag,  "new Activity Url is " + url);
			}
			else
			{
				newIntent = new Intent( getApplicationContext(), WebNewActivityPageView.class );
				newIntent.putExtra("url", "http://" + LorralioApplication.wwwHost + url);
				Log.e(logTag,  "new Activity Url is " + url);
			}
			startActivity(newIntent);
		}
		
		/**
		 * Resets the inherited currentObjectNo and activeTabIndex to 0 before calling the
		 * inherited exitApp.
		 */
		@JavascriptInterface
		public void finishApp() 
		{
			Log.e(logTag, "Finish App!!!!");
			currentObjectNo = 0;		activeTabIndex = 0;
			exitApp();
		} 
		
		
		/**
		 * Expects package!href!fallback. If the package is installed, href is opened as a VIEW
		 * URI; otherwise a toast is shown and fallback is opened. Installation is matched the same
		 * way as in goCheckApp.
		 */
		@JavascriptInterface
		public void goCheckAppInstall( String names ) 
		{
			List<ApplicationInfo> packages;
			PackageManager pm;
			pm = getPackageManager();
			packages = pm.getInstalledApplications( PackageManager.GET_META_DATA );
			
			int idx1 = names.indexOf("!");

			String appMarkUrl = names.substring(0, idx1);
			String startUrl = names.substring( names.indexOf("!")+1,names.length() );

			String hrefUrl = startUrl.substring( 0, startUrl.indexOf("!") );
			String desCode = startUrl.substring( startUrl.indexOf("!")+1,startUrl.length() );
			
			Boolean hasInstalled = false;
			for(int n=0; n < packages.size(); n++) 
			{
				String tmpName = "" + packages.get(n);

				if(tmpName.indexOf(appMarkUrl) != -1) 
				{
					hasInstalled = true;
					break;
				}
			}
			
			if(hasInstalled) 
			{
				Intent mmsendIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(hrefUrl));
				startActivity(mmsendIntent1);
			} 
			else 
			{
				Toast.makeText(getApplicationContext(), R.string.start_download_app, 1).show();
				Intent mmsendIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(desCode));
				startActivity(mmsendIntent1);
			}
		}
		
		
		
		/**
		 * Camera permission is requested through TedPermission only when the inherited
		 * needsPermissionCheck is set, and a denial does nothing.
		 */
		@JavascriptInterface
		public void actionQR() {
			Log.i(logTag, "action Qr ");
			//WebView내에서 호출되므로 handler로 실행한다.
			uiHandler.post(new Runnable() 
			{
				public void run(){
					if(needsPermissionCheck){
						PermissionListener permissionlistener = new PermissionListener() 
				  		{
				  		    @Override
				  		    public void onPermissionGranted() 
				  		    {
				  		    	startQrScan();
				  		    }
				     
				  		    @Override
				  		    public void onPermissionDenied(List<String> deniedPermissions) 
				  		    {
				  		    	
				  		    }
				  		};
						
				  	  	TedPermission.Builder permisson = TedPermission.with(Main.this);
				  	  	permisson.setPermissionListener(permissionlistener);	
				  	  	permisson.setPermissions(Manifest.permission.CAMERA);
				  	  	
				  	  	permisson.check();
					}else{
						startQrScan();
					}	
				}
			});
		}
		
		/**
		 * Picks the player with the same network rule as video URLs. Wi-Fi or networkSetting Y
		 * starts EduContViewMcms with position, URL, completion flag and object number, while N
		 * shows a notice. Unlike the URL path, this does not set movieProgressActive.
		 */
		@JavascriptInterface
		public void goMovie( String currentTime, String movieUrl, String videoEnd, String objectNo ) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					accountPrefs =getSharedPreferences("account", 0);
					String networkSetting = accountPrefs.getString("networkSetting", "Y");

					if(info != null && info.getTypeName().equals("WIFI") && info.isConnected())
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}else if(networkSetting.equals("N"))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
						alert.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.");
						alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
						alert.show();
						
					}else if(networkSetting.equals("Y"))
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}	
					
				}

			});
		}
		
		@JavascriptInterface
		public void goMovie( String currentTime, String movieUrl, String videoEnd, String objectNo, String subj, String year) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					accountPrefs =getSharedPreferences("account", 0);
					String networkSetting = accountPrefs.getString("networkSetting", "Y");

					if(info != null && info.getTypeName().equals("WIFI") && info.isConnected())
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("subj", subj);
						// The year argument is sent under the historySeq key.
						newIntent.putExtra("historySeq", year);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}else if(networkSetting.equals("N"))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
						alert.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.");
						alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
						alert.show();
						
					}else if(networkSetting.equals("Y"))
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("subj", subj);
						newIntent.putExtra("historySeq", year);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}	
					
				}

			});
		}
		
		//재생위치/동영상 종료여부값을 가져와서 동영상을 재생한다.
		@JavascriptInterface
		public void goMovie( String currentTime, String movieUrl, String videoEnd, String objectNo, String subj, String year, String exitYn) 
		{
			// Extends the six-argument form by passing exitYn as playHold.
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					accountPrefs =getSharedPreferences("account", 0);
					String networkSetting = accountPrefs.getString("networkSetting", "Y");

					if(info != null && info.getTypeName().equals("WIFI") && info.isConnected())
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("subj", subj);
						newIntent.putExtra("historySeq", year);
						newIntent.putExtra("playHold", exitYn);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}else if(networkSetting.equals("N"))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
						alert.setMessage("동영상 재생을 원하시면 LTE/3G데이터 네트워크 사용을 체크해주시기 바랍니다.");
						alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
						alert.show();
						
					}else if(networkSetting.equals("Y"))
					{
						Intent newIntent = new Intent(context, EduContViewMcms.class);
						newIntent.putExtra("msec", currentTime);
						newIntent.putExtra("movieUrl", movieUrl);
						newIntent.putExtra("isCompleted", videoEnd);
						newIntent.putExtra("tstep", objectNo);
						newIntent.putExtra("subj", subj);
						newIntent.putExtra("historySeq", year);
						newIntent.putExtra("playHold", exitYn);
						newIntent.putExtra("type", "WebPageView");
						startActivity(newIntent);
					}	
					
				}

			});
		}
		
		/**
		 * The arguments go to the inherited openFileFromUrl in the order filename, config.
		 */
		@JavascriptInterface
		public void getContentDown(String filename, String config) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(getLocalClassName(), "[callWebVIew : getContentDown]=====>>>>> " + filename + "\n" + config);
					openFileFromUrl(filename, config);
				}

			});
		}
		
		/**
		 * getContentUrlDown and callHtml both call loadContentLink with config first.
		 */
		@JavascriptInterface
		public void getContentUrlDown(String config, String filename) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(getLocalClassName(), "[callWebVIew : getContentUrlDown]=====>>>>> " + config + "\n" + filename);
					loadContentLink(config, filename);
				}

			});
		}
		
		@JavascriptInterface
		public void callHtml(String config, String filename) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(getLocalClassName(), "[callWebVIew : callHtml]=====>>>>> " + config + "\n" + filename);
					loadContentLink(config, filename);
				}

			});
		}

		
		/**
		 * str is stored in the inherited noticeText before the gallery opens; subj is not used.
		 */
		@JavascriptInterface
		public void callAlbum(String str, String subj) 
	    {  
			LorralioActivity.noticeText = str;
	    	uiHandler.post(new Runnable() 
	    	{
				public void run() 
				{
					openGallery();
				}

			});

	    } 
		
		/**
		 * Stores the progress keys and arms the 30 s progress loop. Each call posts another what=0
		 * message, so repeated calls add further tick chains rather than restarting the timer.
		 */
		@JavascriptInterface
		public void insMovieProgress(String groupcode, String subjcode, String formno) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(logTag, "[WebPageView.AndroidBridge.callWebView. : insMovieProgress]=====>>>>> " + groupcode + ":" + subjcode + ":" + formno);
					LorralioActivity.groupId = (groupcode == null) ? "" : groupcode;
					LorralioActivity.gubun = (subjcode == null) ? "" : subjcode;
					LorralioActivity.contentNo = (formno == null) ? "" : formno;
					movieProgressActive = true;
					movieProgressHandler.sendEmptyMessageDelayed(0, 30000);
				}

			});
		}
		
		@JavascriptInterface
		public void insMovieProgress(String groupcode, String subjcode, String formno, String vob) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(logTag, "[WebPageView.AndroidBridge.callWebView. : insMovieProgress]=====>>>>> " + groupcode + ":" + subjcode + ":" + formno + ":" + vob);
					LorralioActivity.groupId = (groupcode == null) ? "" : groupcode;
					LorralioActivity.gubun = (subjcode == null) ? "" : subjcode;
					LorralioActivity.contentNo = (formno == null) ? "" : formno;
					// vob must be a decimal integer. A null gives 1, and a parsed 0 is also raised
					// to 1, so curPosition is never 0 after this form.
					LorralioActivity.curPosition = (vob == null) ? 1 : Integer.parseInt(vob);
					
					if(LorralioActivity.curPosition == 0)
						LorralioActivity.curPosition = 1;
					
					movieProgressActive = true;
					movieProgressHandler.sendEmptyMessageDelayed(0, 30000);
				}

			});
		}
		
		// 동영상 종료 여부를 함께 받는다.
				@JavascriptInterface
				public void insMovieProgress(String groupcode, String subjcode, String formno, String vob, String last) 
				{
					uiHandler.post(new Runnable() 
					{
						public void run() 
						{
							Log.e(logTag, "[WebPageView.AndroidBridge.callWebView. : insMovieProgress]=====>>>>> " + groupcode + ":" + subjcode + ":" + formno + ":" + vob+" : " + last);
							LorralioActivity.groupId = (groupcode == null) ? "" : groupcode;
							LorralioActivity.gubun = (subjcode == null) ? "" : subjcode;
							LorralioActivity.contentNo = (formno == null) ? "" : formno;
							LorralioActivity.curPosition = (vob == null) ? 1 : Integer.parseInt(vob);
							// last is stored as movieStatus, defaulting to N when null.
							LorralioActivity.movieStatus = (last == null) ? "N" : last;
							
							if(LorralioActivity.curPosition == 0)
								LorralioActivity.curPosition = 1;
							
							
							
							movieProgressActive = true;
							movieProgressHandler.sendEmptyMessageDelayed(0, 30000);
						}

					});
				}
		
		/**
		 * Reopens the shared loading dialog only if it is not already visible.
		 */
		@JavascriptInterface
		public void showLoading() 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					if (progressDialog11 != null && !progressDialog11.isShowing()) 
					{
						progressDialog11.onStart();
						progressDialog11.show();
						loadingShown = true;
					}
				}
			});
		}
		
		/**
		 * Dismisses the dialog only if it is visible, so repeated calls have no further effect.
		 */
		@JavascriptInterface
		public void hideLoading() 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					if (progressDialog11 != null && progressDialog11.isShowing()) 
					{
						progressDialog11.dismiss();
						loadingShown = false;
					}
					
				}
			});
		}
		
		/**
		 * Stores every field statically, then uploads. The fileList argument lands in uploadFiles,
		 * while the form's file list comes from uploadFileList built by buildUploadFileList.
		 */
		@JavascriptInterface
		public void submitData(String url, String fileList, String p_title, String p_content, String p_tabseq, String p_seq, String p_phoseq, String p_level, String p_upper, String p_img_count, String p_process) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(Main.this.getLocalClassName(), "1.url :"+url);
					Log.e(Main.this.getLocalClassName(), "2.fileList :"+fileList);
					Log.e(Main.this.getLocalClassName(), "3.p_title :"+p_title);
					Log.e(Main.this.getLocalClassName(), "4.p_content :"+p_content);
					Log.e(Main.this.getLocalClassName(), "5.p_tabseq :"+p_tabseq);
					Log.e(Main.this.getLocalClassName(), "6.p_seq :"+p_seq);
					Log.e(Main.this.getLocalClassName(), "7.p_phoseq :"+p_phoseq);
					Log.e(Main.this.getLocalClassName(), "8.p_level :"+p_level);
					Log.e(Main.this.getLocalClassName(), "9.p_upper :"+p_upper);
					Log.e(Main.this.getLocalClassName(), "10.p_img_count :"+p_img_count);
					Log.e(Main.this.getLocalClassName(), "11.p_process :"+p_process);
					
					Main.uploadUrl=url;
					Main.uploadFiles=fileList;
					Main.postTitle=p_title;
					Main.postContent=p_content;
					Main.postTabSeq=p_tabseq;
					Main.postSeq=p_seq;
					Main.postPhoSeq=p_phoseq;
					Main.postLevel=p_level;
					Main.postUpper=p_upper;
					Main.postImageCount=p_img_count;
					Main.postProcess=p_process;
					
					startImageUpload();
				}
			});
		}
		
		/**
		 * Only url, files and image count are replaced. The other post fields keep whatever an
		 * earlier submitData left, or null.
		 */
		@JavascriptInterface
		public void submitData(String url, String fileList, String p_img_count) 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e(Main.this.getLocalClassName(), "1.url :"+url);
					Log.e(Main.this.getLocalClassName(), "2.fileList :"+fileList);
					Log.e(Main.this.getLocalClassName(), "10.p_img_count :"+p_img_count);
					
					Main.uploadUrl=url;
					Main.uploadFiles=fileList;
					Main.postImageCount=p_img_count;
					
					startImageUpload();
				}
			});
		}
		
		
		@JavascriptInterface
		public void deleteCache() 
		{
			uiHandler.post(new Runnable() 
			{
				public void run() 
				{
					// clearCache(true) also removes cached files on disk; history and form data
					// are cleared as well.
					webView.clearCache(true);
					webView.clearHistory();
					webView.clearFormData();
					Toast.makeText(context, "캐시가 삭제되었습니다.", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
}
