/*
 * Shows one lesson page in a WebView, with swipe and arrow-button navigation, toggled overlay bars
 * and an optional countdown timer. onCreate reads the intent extras and builds the main and popup
 * URLs from the passed JSON. It fills the title bars from the manifest, then either loads a
 * bundled offline page or sets up the WebView and loads the main URL. Page moves go through
 * getNextPosition, then saveProgress and setCurrentPage. When there is no further page, a preview
 * dialog closes the activity. The timer and the page moves share remainingMillis and stopTimer.
 */
package com.lorralio.kspace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.XmlDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView33 extends LorralioActivity {
	Context context;
	
	public android.view.GestureDetector gestureDetector;

	final String tag                          = "EduContView33";

	// UI
	WebView contentWebView;
    private TextView pageTotalText, pageNowText;
	LinearLayout rightMenuLayout;
    LinearLayout contViewPageLayout;
    FrameLayout topLayout, arrowLayout, bottomLayout;
    ImageButton viewModeButton, widgetButton;
	
	/**
	 * Starts true, so the first onPageStarted does not show the dialog a second time;
	 * onPageFinished or onReceivedError sets it false, and later navigations show the dialog
	 * again.
	 */
	private boolean pageLoading = true;

	// 로딩창
	ProgressDialog progressDialog5;
	
	// 좌우링크 주소값
	String mainUrl = "";
	String subUrl = "";

	String subjCode = "";
	
	/**
	 * Static, so it is shared by every instance of this screen. It is counted down in 1000 ms
	 * steps by mGoyongTimerHandler.
	 */
	static int remainingMillis;
    /**
     * Current position; both default to 1 and are overwritten from the intent extras.
     */
    int objectNo = 1;
    int pageNo = 1;
    
    /**
     * Once true, the timer handler stops rescheduling itself while time remains. A tick already
     * queued still runs once.
     */
    boolean stopTimer = false;
    
	// 시작 함수
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this; 
        
		// Under this one package name, FLAG_SECURE blocks screenshots and showing the window on
		// non-secure displays.
		if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
        
        findViewById(R.id.btn_guide).setOnClickListener(this);
        
        Button downloadBtn = (Button)findViewById(R.id.btn_downloadMgr);
        Button btnDownloadMgr_shadow = (Button)findViewById(R.id.btn_downloadMgr_shadow);
        
        // The download-manager button is only shown, and only gets a click listener, when
        // LorralioApplication.initialized is false.
        if (LorralioApplication.initialized == true) {
        	downloadBtn.setVisibility(View.GONE);
        	btnDownloadMgr_shadow.setVisibility(View.GONE);
        }else{
        	downloadBtn.setVisibility(View.VISIBLE);
        	btnDownloadMgr_shadow.setVisibility(View.VISIBLE);
        	downloadBtn.setOnClickListener(this);
        }
        
    	// The countdown runs only for this pair of inherited flag values. goyongControlTime is
    	// read as whole minutes, so "5" gives 5 * 60 * 1000 = 300000 ms. A non-numeric value makes
    	// parseInt throw.
    	if (carrierName.equals("Y") && EduContView33.studyStatus.equals("ING"))
    	{
    		Log.e(EduContView33.this.tag, "mszIsGoyong is " + carrierName);
    		Log.e(EduContView33.this.tag, "mszIsGoyongControlTime is "
    				+ goyongControlTime);
    		Log.e(EduContView33.this.tag, "mszIsGoyongControlMessage is "
    				+ appId);
    		String goyongTimerTime = goyongControlTime;    		
    		remainingMillis  = Integer.parseInt(goyongTimerTime) * 60 * 1000 ;
    		// The first tick comes after 100 ms and subtracts a full second. Each later tick is
    		// 1000 ms apart.
    		mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100);
    	}
    	
    	widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
		widgetButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Action 0 is ACTION_DOWN. Setting isOnline makes the next confirmed single tap
				// skip the menu toggle. Returning false lets the button still handle its own
				// click.
				if (event.getAction() == 0) {
					isOnline = true;
				}
				return false;
			}
		});
		viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
		viewModeButton.setBackgroundResource(R.drawable.btn_html);
        
    	rightMenuLayout = (LinearLayout)findViewById(R.id.rightMenu);
    	topLayout = (FrameLayout)findViewById(R.id.top);
    	arrowLayout = (FrameLayout)findViewById(R.id.arrow);
    	contViewPageLayout = (LinearLayout)findViewById(R.id.contViewPage);
    	// The page indicator and the bottom bar start hidden. The enabled check below decides
    	// whether the top bars are shown.
    	contViewPageLayout.setVisibility(View.GONE);
    	bottomLayout = (FrameLayout)findViewById(R.id.bottom);
    	bottomLayout.setVisibility(View.GONE);
        
        if (isDownloading) {
            ImageButton questionBtn = (ImageButton) findViewById(R.id.btn_question);
            ImageButton widgetBtn = (ImageButton) findViewById(R.id.btn_widjet);

        	questionBtn.setVisibility(View.GONE);
        	widgetBtn.setVisibility(View.GONE);

        }
        
        if (enabled) {
        	showWidgets();
        } else {
        	hideWidgets();
        }
    
        // pager
        
        pageTotalText = (TextView) findViewById(R.id.tvPageTotal);
        pageNowText = (TextView) findViewById(R.id.tvPageNow);

        contentWebView = (android.webkit.WebView) findViewById(R.id.wvEduHTML);
		titleView = (TextView) findViewById(R.id.txtTitle); /* 강좌타이틀 */
		subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle); /* 인디케이터 */
		objectView = (TextView) findViewById(R.id.txtIndicatorObject); /* 블럭타이틀 */
		
		// A fling counts as a page turn only when horizontal speed exceeds imageMaxWidth and
		// vertical speed stays below imageMaxHeight; these inherited values serve as the
		// thresholds. Before moving, enabled records whether the top bar is visible. A negative
		// velocityX (swipe toward the left) goes to the next page.
		gestureDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float absX = Math.abs(velocityX);
				float absY = Math.abs(velocityY);

				if (absX > LorralioActivity.imageMaxWidth && absY < LorralioActivity.imageMaxHeight) {
					LorralioActivity.enabled = topLayout.getVisibility() == View.VISIBLE ? true : false;
					if (velocityX < 0) moveToNextPage();
					else moveToPrevPage();
					return true;
				}
                return false;
            }
            
            @Override
            public boolean onSingleTapConfirmed (MotionEvent e) {
                // A tap that began on the widget button only clears isOnline, and only when
                // isStatusBarShown. Otherwise, an open right menu is closed; if it is closed, the
                // top and bottom bars are toggled.
                if (isOnline) {
               	 if(isStatusBarShown) { isOnline = false; }
                } else {
                    	if (rightMenuLayout.getVisibility() == View.VISIBLE) {
                    		onHideWidjet(null);
                    	} else {
                    		toggleWidgetMenu();
                    	}
                    }
                return super.onSingleTapConfirmed(e);
            }
            
            public boolean onDoubleTap (MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });
		
        // 이전 액티비티에서 넘어온 데이터 추출
		Bundle extras = getIntent().getExtras();
        // With no extras this stays empty, so the JSONObject constructor below throws and both
        // URLs stay "". finish() does not stop the rest of onCreate from running.
        String jsonContent = (extras == null) ? "" : extras.getString("jsonItem");
        if(extras != null) {        
            subjCode = extras.getString("subjCode");	// 과목코드
            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");
       	 	// Element 0 is written to the total label and element 1 to the current-page label.
       	 	int[] pageBundle = getCurrentPageNo(objectNo, pageNo);
        	pageTotalText.setText("" + pageBundle[0]);
        	pageNowText.setText("" + pageBundle[1]);
        } else {
        	Toast.makeText(EduContView33.this, "과정정보가 없습니다." , 3000).show();
        	finish();
        }
        		
			// json 데이터 url 조합
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonContent);

				String mainFile = jsonObject.getString("mainFile");
				// The main URL base is chosen by lastSelectedDate and the sub URL base by
				// lastSelectedItem. For courseCode containing "mContents1", isRefreshing picks the
				// cms host over the www host. The main URL uses urlPrefix; the sub URL uses a
				// literal http scheme.
				if (lastSelectedDate.equals("template")) {
					mainUrl = templateUrlBase + courseCode + mainFile;
				} else if (courseCode.contains("mContents1")) {
					if (isRefreshing)
						mainUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost + courseCode + mainFile;
					else
						mainUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + courseCode + mainFile;
				} else {
					mainUrl = courseCode + mainFile;
				}

				String subFile = jsonObject.getString("subFile");
				if (lastSelectedItem.equals("template")) {
					subUrl = templateUrlBase + courseCode + subFile;
				} else if (courseCode.contains("mContents1")) {
					if (isRefreshing)
						subUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
					else
						subUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
				} else {
					subUrl = courseCode + subFile;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		// The manifest object index is zero-based, so currentObjectNo 1 reads entry 0. The lesson
		// name is the single entry at index 0.
		errorText = XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName", currentObjectNo - 1);
		cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);
		
		// Runs PageInfoTask 500 ms after onCreate, from a one-off Handler on the main looper.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				new PageInfoTask().execute();
			}
		}.sendEmptyMessageDelayed(0, 500);
		
		String tempErrorText = "";
		// Wider-than-tall counts as landscape. There, the lesson name is cut to 20 characters and
		// the object name to 8; in portrait the limits are 6 and 4. For example, a 27-character
		// lesson name in landscape shows its first 20 characters plus "...".
		if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
			if (cookieHeader.length() > 20) {
				tempErrorText = cookieHeader.substring(0, 20) + "...";
			} else {
				tempErrorText = cookieHeader;
			}
			titleView.setText(tempErrorText);
			subTitleView.setText(tempErrorText);
			if (errorText.length() > 8) {
				tempErrorText = errorText.substring(0, 8)+ "...";
			} else {
				tempErrorText = errorText;
			}
			objectView.setText(tempErrorText);
		} else {
			if (cookieHeader.length() > 6) {
				tempErrorText = cookieHeader.substring(0, 6) + "...";
			} else {
				tempErrorText = cookieHeader;
			}
			titleView.setText(tempErrorText);
			subTitleView.setText(tempErrorText);
			if (errorText.length() > 4) {
				tempErrorText = errorText.substring(0,  4)+ "...";
			} else {
				tempErrorText = errorText;
			}
			objectView.setText(tempErrorText);				
		}		

		// 네트워크 체크
		if (LorralioApplication.initialized == true) 
		{	
			// When initialized, only the bundled offline page is loaded, so no JavaScript bridge
			// or page clients are set up.
			contentWebView.loadUrl("file:///android_asset/offline_mode.html");

			awaitingEndResponse  = false;
			
		} else
		{
			// Otherwise the WebView is configured and mainUrl is loaded; see
			// showNetworkErrorDialog.
			showNetworkErrorDialog();
		}
		
		if(LorralioApplication.initialized)
		{
			saveProgress(true);
		}

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	String tempErrorText = "";
	    // Uses the same portrait and landscape limits as onCreate (6 and 20 characters) but only
	    // refreshes the two lesson-title views, not the object view.
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	if (cookieHeader.length() > 6) {
	    		tempErrorText = cookieHeader.substring(0, 6) + "...";
	    	} else {
				tempErrorText = cookieHeader;
			}
			titleView.setText(tempErrorText);
			subTitleView.setText(tempErrorText);
	    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	if (cookieHeader.length() > 20) {
	    		tempErrorText = cookieHeader.substring(0, 20) + "...";
	    	} else {
				tempErrorText = cookieHeader;
			}
			titleView.setText(tempErrorText);
			subTitleView.setText(tempErrorText);
	    }
	}
    
    @SuppressLint("JavascriptInterface")
    public  void showNetworkErrorDialog(){
    	try{
    		
        	contentWebView.getSettings().setJavaScriptEnabled(true);
        	contentWebView.getSettings().setBuiltInZoomControls(true);
        	contentWebView.getSettings().setSupportZoom(true);
        	
        	contentWebView.addJavascriptInterface(new SmsJsBridge(), "callStudyHtml");
        	
        	contentWebView.requestFocus();
        	contentWebView.setFocusable(true);  
        	contentWebView.setFocusableInTouchMode(true);  
        	contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        	contentWebView.loadUrl(mainUrl);
        	
		    progressDialog5 = ProgressDialog.show(EduContView33.this, null, loadingMessage, true, true);

           
    		contentWebView.setWebChromeClient(new WebChromeClient() {

    			@Override
    			public boolean onJsAlert(WebView view, String url, String message,
    					JsResult result) {
    				// Page alerts appear as a toast. Confirming the result lets the page script
    				// continue, since returning true means the app handled the alert.
    				Toast.makeText(context, message, 3000).show();
    				result.confirm();

    				return true;
    			}

    		});
    		
            contentWebView.setWebViewClient(new WebViewClient() {
            	
            	

            	@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
            				return super.shouldOverrideUrlLoading(view, url);
            			}

            			@Override
            			public void onPageStarted(WebView view, String url, Bitmap favicon) {
            				super.onPageStarted(view, url, null);
            				if (!EduContView33.this.pageLoading) {
            					progressDialog5.onStart();
            					progressDialog5.show();
            					EduContView33.this.pageLoading = true;
            				}
            			}

            			@Override
            			public void onPageFinished(WebView view, String url) {
            				super.onPageFinished(view, url);

            				// Dismissing also clears awaitingEndResponse. If the user has already
            				// cancelled the dialog, pageLoading stays true, so the next page start
            				// will not show it again.
            				if (EduContView33.this.pageLoading) {
            					if (progressDialog5.isShowing()){
            						progressDialog5.dismiss();
            						EduContView33.this.pageLoading = false;
            				    	awaitingEndResponse  = false;
            					}
            				}
            			}

            			@Override
            			public void onReceivedError(WebView view, int errorCode,
            					String description, String failingUrl) {
            				// A load error ends the loading state the same way a finished page
            				// does.
            				if (EduContView33.this.pageLoading) {
            					if (progressDialog5.isShowing()){
            						progressDialog5.dismiss();
            						EduContView33.this.pageLoading = false;
            				    	awaitingEndResponse  = false;
            					}
            				}
            			}
            		});
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
    }
    
    @SuppressLint("JavascriptInterface") // Mobile HTML SMS
    private class SmsJsBridge {
    	@JavascriptInterface
    	public void smsSend(String phonenumber) {
    		mainHandler5.post(new Runnable() {
    			public void run() {
    				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+phonenumber));
    				startActivity(intent);
    			}
    		});
    		
    	}
    }
    
	public void onShowWidjet(View view) {
		this.showLayout(view, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
	}

	public void onHideWidjet(View view) {
		this.hideLayout(view, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
	}
	
    /**
     * Closes the right menu first, then toggles the top, arrow and bottom bars together based on
     * the top bar's visibility.
     */
    public void toggleWidgetMenu() {    	
    	if (rightMenuLayout.getVisibility() == View.VISIBLE) rightMenuLayout.setVisibility(View.GONE);
    	if (topLayout.getVisibility() == View.VISIBLE) { hideWidgets();	}
    	else { showWidgets(); }
    }
    
    public void hideWidgets() {
    	topLayout.setVisibility(View.GONE);
    	arrowLayout.setVisibility(View.GONE);
    	rightMenuLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike hideWidgets, this leaves the right menu as it is.
     */
    public void showWidgets() {
    	topLayout.setVisibility(View.VISIBLE);
    	arrowLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }
    
    public void moveToPrevPage() {
    	// getNextPosition returns {objectNo, pageNo} for one step back. Getting the current
    	// position back means there is no earlier page.
    	int[] nextPositionBundle = getNextPosition(-1, objectNo, pageNo);
    	
    	int nextObjectNo = nextPositionBundle[0];
    	int nextPageNo  = nextPositionBundle[1];

    	if (objectNo == nextObjectNo && pageNo == nextPageNo) {
    		// Outside preview mode, reaching the start does nothing. In preview, confirming the
    		// dialog closes the screen, and when isDownloading was set, it is switched to
    		// isUploading first.
    		if (isPreview) {
    			String message = "학습 미리보기를 종료합니다.";
    			if (isDownloading) message = ("학습을 종료합니다.");
    			new AlertDialog.Builder(EduContView33.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
				.setMessage(message).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isDownloading) {
							isDownloading = false;
							isUploading = true;
						}
						isPreview = false;
						EduContView33.this.finish();
					}
				}).show();
    		}
    	} else {
            // Progress is saved before switching pages, and only when initialized.
            if(LorralioApplication.initialized)
            {
                saveProgress(false);
            }

    		setCurrentPage(nextObjectNo, nextPageNo);
    	}
    }
    
    public void onLeftClick(View view) { 
		// canGotoPage gates button navigation. Swipes call moveToPrevPage directly and skip this
		// check.
		if (!canGotoPage()) return;
    	
		// Resets the countdown to its full length. stopTimer keeps the pending tick from
		// scheduling more, so after a button press the timer does not resume on this screen.
		remainingMillis  = Integer.parseInt(goyongControlTime) * 60 * 1000 ;
		stopTimer = true;
		
    	LorralioActivity.enabled = true;
    	
    	moveToPrevPage();
	}
	
	public void moveToNextPage() {
		// Same end-of-course handling as moveToPrevPage, one step forward. Here, nextStudyPending
		// also blocks the move and only logs.
		int[] nextPositionBundle = getNextPosition(1, objectNo, pageNo);
		
		int nextObjectNo = nextPositionBundle[0];
    	int nextPageNo  = nextPositionBundle[1];
    	
    	if (objectNo == nextObjectNo && pageNo== nextPageNo) { 
    		if (isPreview) {
    			String message = "학습 미리보기를 완료하였습니다.";
    			if (isDownloading) message = ("학습을 완료하였습니다.");
    			new AlertDialog.Builder(EduContView33.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
				.setMessage(message).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isDownloading) {
							isDownloading = false;
							isUploading = true;
						}
						isPreview = false;
						EduContView33.this.finish();
					}
				}).show();
    		}
    	} else {
			if(nextStudyPending) {
				Log.e("EduContView33", "b_eduNextStudyPoint " + nextStudyPending);
			}else{
				if(LorralioApplication.initialized)
				{
					saveProgress(false);
				}

				setCurrentPage(nextObjectNo, nextPageNo);
			}

    	}
	}
    
	public void onRightClick(View view) {
		if (!canGotoPage()) return;
	
		remainingMillis  = Integer.parseInt(goyongControlTime) * 60 * 1000 ;
		stopTimer = true;
		
		LorralioActivity.enabled = true;
		
		moveToNextPage();
	}
    
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector before any view. A recognised fling returns
        // true, so the WebView never receives that gesture.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    
    // 팝업 호출 
	public void btnShowPopupClick(View view)
	{
		// The popup screen receives the sub URL built in onCreate along with the subject code.
		Intent intent = new Intent(EduContView33.this, EduPopView3.class);
		intent.putExtra("url", subUrl);
		intent.putExtra("subjCode", subjCode);
		startActivity(intent);
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops the countdown from rescheduling after the screen is gone.
    	stopTimer = true;
    }    
    
	public void onGuideSub(View view) {
		onHideWidjet(view);
		onGuide(view);
	}
	
	public void onDownloadSub(View view) {
		onHideWidjet(view);
		onDownload(view);
	}
	
    Handler mGoyongTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick subtracts 1000 ms. With 1 minute, 60000 reaches 0 on the 60th tick, about
			// 59.1 s after start because the first tick fires at 100 ms.
			remainingMillis -= 1000;			

			Log.e(EduContView33.this.tag, "mGoyongTimerHandler is "
					+ remainingMillis);
			if (remainingMillis > 0) {
				if (stopTimer  == false)
					mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
			}else
			{
		 		// When time runs out, isDebug is set and appId is shown as HTML in a dialog.
		 		// Pressing OK advances one page through moveToNextPage, which still respects the
		 		// end and pending checks.
		 		LorralioActivity.isDebug = true;
		        new AlertDialog.Builder(EduContView33.this).setTitle("알림")
				.setMessage(Html.fromHtml(appId)).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						moveToNextPage();
						
					}
				}).show();
			}// else
		}// handleMessage
	};
    
	/**
	 * Created when the activity is constructed, so it posts to the main thread; SmsJsBridge uses
	 * it.
	 */
	private final Handler mainHandler5 = new Handler();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Only these two buttons are routed here. The guide button is always registered; the
		// download button is registered only when not initialized.
		switch (v.getId()) {
		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		case R.id.btn_guide:
			onGuideSub(v);
			break;
		}
	}
}
