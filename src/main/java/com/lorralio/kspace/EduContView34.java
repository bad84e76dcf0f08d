/*
 * Shows one page of a study course in a WebView. It builds the lesson and quiz URLs from a JSON
 * item passed in the launching Intent and moves between pages by swipe or by arrow buttons.
 * onCreate wires up the views, a tap and fling gesture detector fed from dispatchTouchEvent, and
 * an optional countdown timer, then either loads a local asset page or calls
 * showNetworkErrorDialog to set up and load the WebView behind a progress dialog. goPrevPage and
 * goNextPage ask getNextPosition for the neighbouring position, and an unchanged position marks a
 * boundary. The flags enabled, isOnline, pageLoading and timerStopped coordinate the panels,
 * gestures, loading dialog and timer.
 */
package com.lorralio.kspace;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.XmlDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView34 extends LorralioActivity {

    /**
     * Created with the activity, so it posts to the thread that built the activity; SmsJsBridge
     * uses it to get JavaScript calls back onto that thread.
     */
    private final Handler mainHandler6 = new Handler();

    /**
     * Created in showNetworkErrorDialog and then reused by the WebViewClient callbacks for every
     * later page load.
     */
    ProgressDialog progressDialog6;

    final String logTag="EduContView34";

    public  GestureDetector gestureDetector;

    private TextView pageTotalText; // 현재페이지/전체페이지중 전체페이지를 표시
    private TextView pageNowText; // 현재페이지/전체페이지중 현재페이지를 표시

    FrameLayout topBar;
    FrameLayout arrowBar;
    LinearLayout rightMenu;
    ImageButton viewModeSwapButton;
    WebView contentWebView;

    ImageButton widgetButton;
    LinearLayout contViewPage;

    FrameLayout bottomBar;

    /**
     * Starts true so the first onPageStarted does not show the dialog a second time, since
     * ProgressDialog.show already displayed it; the finish and error callbacks clear it so later
     * loads show it again.
     */
    private boolean pageLoading = true;

    Context activityContext;
    /**
     * Static, so the countdown value is shared by every instance of this activity and survives
     * onDestroy.
     */
    static int remainingMillis=0;
    /**
     * Only stops the timer from scheduling again; a message already queued still runs once more.
     */
    boolean timerStopped = false;

    String contentUrl = "";  //학습본문 url
    String popupUrl = "";
    String subjectCode13="";

    int objectNo = 1;
    int pageNo = 1;

    /**
     * Each message subtracts one second and schedules the next tick while time remains and the
     * timer is not stopped. For example, a control time of 2 minutes gives 120000 ms; the first
     * tick comes 100 ms after onCreate, and the 120th tick reaches 0, showing the alert with appId
     * rendered as HTML. Pressing OK then calls goNextPage.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            remainingMillis -= 1000;
            Log.e(logTag, "mGoyongTimerHandler is " + remainingMillis);
            if (remainingMillis > 0) {
                if (!timerStopped)
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                LorralioActivity.isDebug=true;
                new AlertDialog.Builder(EduContView34.this)
                        .setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                goNextPage();
                            }
                        }).show();
            }
        }
    };

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shortens the lesson title for the new orientation: 6 characters plus "..." in portrait, 20
     * in landscape. A 25-character name in landscape shows its first 20 characters and "...". The
     * object label is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration mConfiguration){
        super.onConfigurationChanged(mConfiguration);
        String tmp;

        if(mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){

            if (cookieHeader.length() > 6)
                tmp = cookieHeader.substring(0,6) + "...";
            else
                tmp = cookieHeader;

            titleView.setText(tmp);
            subTitleView.setText(tmp);
        } else if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (cookieHeader.length() > 20)
                tmp = cookieHeader.substring(0,20) + "...";
            else
                tmp = cookieHeader;

            titleView.setText(tmp);
            subTitleView.setText(tmp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = EduContView34.this;

        // FLAG_SECURE blocks screenshots and mirroring of this window, and only for this one
        // package name.
        if("com.multicampus.kspace.mhme".equals(activityContext.getPackageName())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        View btnGuide = findViewById(R.id.btn_guide);
        btnGuide.setOnClickListener(this);

        Button m_downloadMgr = (Button)findViewById(R.id.btn_downloadMgr);
        Button m_downloadMgr_shadow = (Button)findViewById(R.id.btn_downloadMgr_shadow);
        // The download-manager buttons show only when not initialized; only the main button gets a
        // click listener, not the shadow one.
        if( LorralioApplication.initialized) {
            m_downloadMgr.setVisibility(View.GONE);
            m_downloadMgr_shadow.setVisibility(View.GONE);
        } else {
            m_downloadMgr.setVisibility(View.VISIBLE);
            m_downloadMgr_shadow.setVisibility(View.VISIBLE);
            m_downloadMgr.setOnClickListener(this);
        }

        // The timer runs only for carrierName "Y" with status "ING". A non-numeric
        // goyongControlTime makes parseInt throw NumberFormatException out of onCreate.
        if(carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e(logTag, "mszIsGoyong is " + carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is " + appId);
            remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
            timerHandler.sendEmptyMessageDelayed(0, 100);
        }

        widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // Sets isOnline on press and returns false so the button still gets its normal click; the
        // gesture detector's next single tap then reads isOnline.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view,
					MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					EduContView34.this.isOnline = true;
				}
				return false;
			}
		});
        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        topBar = (FrameLayout) findViewById(R.id.top);
        arrowBar = (FrameLayout) findViewById(R.id.arrow);

        contViewPage = (LinearLayout) findViewById(R.id.contViewPage);

        contViewPage.setVisibility(View.GONE);
        bottomBar = (FrameLayout) findViewById(R.id.bottom);
        bottomBar.setVisibility(View.GONE);
        if(isDownloading) {
            ImageButton m_btn_question = (ImageButton) findViewById(R.id.btn_question);
            ImageButton m_btn = (ImageButton) findViewById(R.id.btn_widjet);

            m_btn_question.setVisibility(View.GONE);
            m_btn.setVisibility(View.GONE);
        }

        // enabled sets whether the top, arrow and bottom bars start visible.
        if (enabled) {
            showWidgetViews();
        } else {
            hideWidgetViews();
        }

        pageTotalText = (TextView) findViewById(R.id.tvPageTotal);
        pageNowText = (TextView) findViewById(R.id.tvPageNow);
        contentWebView = (WebView)findViewById(R.id.wvEduHTML);
        titleView = (TextView) findViewById(R.id.txtTitle);
        subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
        objectView = (TextView) findViewById(R.id.txtIndicatorObject);


        // Fed from dispatchTouchEvent, so it sees every touch before any child view, including the
        // WebView.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap following a widget-button press does nothing to the panels: isOnline is
                // cleared if the status bar is shown, otherwise left set. A plain tap hides the
                // right menu if it is open, else toggles the bars.
                if (EduContView34.this.isOnline) {
                    if (isStatusBarShown) {
                        EduContView34.this.isOnline = false;
                        return super.onSingleTapConfirmed(e);
                    }
                } else {
                    if(rightMenu.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                    } else {
                        toggleWidget();
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // imageMaxWidth and imageMaxHeight act here as velocity limits in pixels per
                // second: the fling must be fast horizontally and slow vertically. A negative
                // velocityX (swipe left) goes to the next page.
                if ((Math.abs(velocityX) > imageMaxWidth)
                        && (Math.abs(velocityY) < imageMaxHeight)) {
                    // Records whether the bars were visible before the page changes.
                    enabled = topBar.getVisibility()==View.VISIBLE;
                    if (velocityX < 0.0F) {
                        goNextPage();

                    } else {
                        goPrevPage();
                    }
                    return true;
                }

                return false;
            }
        });

        // getInt returns 0 for a missing objectNo or pageNo.
        Bundle extras = getIntent().getExtras();
        String htmlTotal = "";

        if (extras!=null) {
            htmlTotal = extras.getString("jsonItem");
            subjectCode13 = extras.getString("subjCode");

            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");

            int[] currPageInfo = getCurrentPageNo(objectNo, pageNo);
            pageTotalText.setText(currPageInfo[0] + ""); //전체페이지
            pageNowText.setText(currPageInfo[1] + ""); //현재페이지
        } else {
            // finish() only schedules closing, so the rest of onCreate still runs; the empty
            // htmlTotal then makes the JSON parse throw, which is caught and leaves both URLs
            // empty.
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        JSONObject jObj = null;

        try {
            jObj = new JSONObject(htmlTotal);

            // There are three URL forms. With lastSelectedDate "template" it is templateUrlBase +
            // courseCode + mainFile. When courseCode contains "mContents1" it is the URL prefix
            // plus the cms or www host, picked by isRefreshing. Otherwise it is courseCode +
            // mainFile, so courseCode "/c1/" and mainFile "index.html" give "/c1/index.html".
            String urlStr = jObj.getString("mainFile");
            if(lastSelectedDate.equals("template")){
                contentUrl = templateUrlBase + courseCode + urlStr;
            }else{
                if(courseCode.contains("mContents1")){
                    if(isRefreshing)
                        contentUrl = LorralioApplication.urlPrefix+LorralioApplication.cmsHost+courseCode  + urlStr;
                    else
                        contentUrl = LorralioApplication.urlPrefix+LorralioApplication.wwwHost+courseCode  + urlStr;
                }else{
                    contentUrl = courseCode  + urlStr;
                }
            }
            urlStr = jObj.getString("subFile");
            // Adds the current position: subFile "quiz.html?a=1" with objectNo 2 and pageNo 3
            // becomes "quiz.html?a=1&p_oid=2&p_page=3", then quizUrlBase + courseCode is put in
            // front.
            urlStr = urlStr + "&p_oid=" + objectNo + "&p_page=" + pageNo;
            popupUrl = quizUrlBase + courseCode + urlStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // currentObjectNo is 1-based, so 1 is subtracted to get the zero-based index into the
        // object name list.
        errorText = XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName", (currentObjectNo-1));
        cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);

        // PageInfoTask starts 500 ms later through a Handler made on the main thread, after the
        // rest of onCreate has finished.
        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                PageInfoTask initTask = new PageInfoTask();
                initTask.execute();
            }

        };
        handler.sendEmptyMessageDelayed(0, 500);

        String tmp;
        Display display = getWindowManager().getDefaultDisplay();

        // Orientation is judged from the display size. Landscape truncates the title at 20 and the
        // object name at 8 characters; portrait uses 6 and 4.
        if(display.getWidth() > display.getHeight()){
            if (cookieHeader.length() > 20)
                tmp = cookieHeader.substring(0,20) + "...";
            else
                tmp = cookieHeader;

            titleView.setText(tmp);
            subTitleView.setText(tmp);

            tmp = errorText;
            if (errorText.length() > 8)
                tmp = errorText.substring(0,8) + "...";

            objectView.setText(tmp);
        } else{
            if (cookieHeader.length() > 6)
                tmp = cookieHeader.substring(0,6) + "...";
            else
                tmp = cookieHeader;

            titleView.setText(tmp);
            subTitleView.setText(tmp);

            tmp = errorText;
            if (errorText.length() > 4)
                tmp = errorText.substring(0,4) + "...";

            objectView.setText(tmp);
        }

        // When initialized, a local asset page is shown instead of contentUrl and no end response
        // is awaited; otherwise showNetworkErrorDialog loads contentUrl.
        if (LorralioApplication.initialized) {
            contentWebView.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        } else {
            showNetworkErrorDialog();
        }

        if( LorralioApplication.initialized) {
            saveProgress(true);
        }
    }

    /**
     * Turns on JavaScript and zoom, exposes SmsJsBridge to the page as "callStudyHtml", loads
     * contentUrl and shows a cancelable indeterminate progress dialog. JavaScript alerts become
     * toasts and are confirmed at once. Any exception during setup is printed and swallowed.
     */
    @SuppressWarnings("deprecation")
    public void showNetworkErrorDialog() {
        try {
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setBuiltInZoomControls(true);
            contentWebView.getSettings().setSupportZoom(true);
            contentWebView.addJavascriptInterface(new SmsJsBridge(), "callStudyHtml");
            contentWebView.requestFocus();
            contentWebView.setFocusable(true);
            contentWebView.setFocusableInTouchMode(true);
            contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            contentWebView.loadUrl(contentUrl);

            //처리중 dialog
            progressDialog6=ProgressDialog.show(this, null, loadingMessage, true, true);

            contentWebView.setWebChromeClient(new WebChromeClient() {
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Toast.makeText(activityContext, message, 3000).show();
                    // Confirming releases the page script, which stays blocked while the alert is
                    // pending.
                    result.confirm();
                    return true;
                }
            });

            contentWebView.setWebViewClient(new WebViewClient () {
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, null);
                    // Shows the dialog again only when the previous load had finished, which keeps
                    // one dialog per load.
                    if(!pageLoading) {
                        progressDialog6.onStart();
                        progressDialog6.show();
                        pageLoading = true;
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // If the user cancelled the dialog, isShowing is false, so pageLoading stays
                    // true and later loads do not show the dialog again.
                    if( pageLoading && progressDialog6.isShowing()) {
                        progressDialog6.dismiss();
                        pageLoading = false;
                        awaitingEndResponse = false;
                    }
                }
                // Uses the same cleanup as a finished load so a failed load does not leave the
                // dialog up.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if( pageLoading && progressDialog6.isShowing()) {
                        progressDialog6.dismiss();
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
		showLayout(view, rightMenu, topBar, arrowBar, bottomBar);
	}

	public void onHideWidjet(View view) {
		hideLayout(view, rightMenu, topBar, arrowBar, bottomBar);
	}

	/**
	 * Always closes the right menu first; the bars then toggle by the top bar's state, and
	 * showWidgetViews never reopens the right menu.
	 */
	public void toggleWidget() {
		if (rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		if (topBar.getVisibility() == View.VISIBLE)
			hideWidgetViews();
		else {
			showWidgetViews();
		}
	}

	public void hideWidgetViews() {
		topBar.setVisibility(View.GONE);
		arrowBar.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
	}

	public void showWidgetViews() {
		topBar.setVisibility(View.VISIBLE);
		arrowBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
	}

    public void goPrevPage() {
        int[] nextPage = getNextPosition(-1, objectNo, pageNo);
        int nextOid = nextPage[0];
        int nextPid = nextPage[1];

        // An unchanged position means the first page was reached. Only preview mode reacts, with a
        // dialog whose OK switches a downloading session to uploading and closes the screen;
        // otherwise nothing happens.
        if(objectNo==nextOid && pageNo==nextPid) {
            if(isPreview) {
                String msg ="";
                if(isDownloading) {
                    msg = "학습을 종료합니다.";
                } else {
                    msg = "학습 미리보기를 종료합니다.";
                }

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(msg)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        }).show();
            }
        } else {
            // Progress is saved, only when initialized, before setCurrentPage moves to the new
            // position.
            if( LorralioApplication.initialized) {
                saveProgress(false);
            }
            setCurrentPage(nextOid, nextPid);
        }
    }


    /**
     * canGotoPage can block the move. Otherwise the countdown restarts at the full control time
     * but stays stopped, and the bars are marked enabled before moving.
     */
    public void onLeftClick(View view) {
        if (!canGotoPage())
            return;
        remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;
		enabled = true;
        goPrevPage();
	}



    public void goNextPage() {
        int[] nextPage = getNextPosition(1, objectNo, pageNo);
        int nextOid = nextPage[0];
        int nextPid = nextPage[1];

        if(objectNo==nextOid && pageNo==nextPid) {
            if(isPreview) {
                String msg ="";
                if(isDownloading) {
                    msg = "학습을 완료하였습니다.";
                } else {
                    msg = "학습 미리보기를 완료하였습니다.";
                }

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(msg)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        }).show();
            }
        } else {
            // A pending next-study point blocks forward moves with only a log entry; backward
            // moves are not checked.
            if(nextStudyPending) {
                Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
            } else {
                if( LorralioApplication.initialized) {
                    saveProgress(false);
                }
                setCurrentPage(nextOid, nextPid); //화면이동
            }
        }
    }

    public void onRightClick(View view) {
        if (!canGotoPage())
            return;
        remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;
		enabled = true;
        goNextPage();
	}

    /**
     * Once the detector consumes a fling, the event never reaches the child views.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * The popup gets the quiz URL with the current object and page already in its query.
     */
    public void btnShowPopupClick(View view) {
        Intent intent = new Intent(this, EduPopView4.class);
        intent.putExtra("url", popupUrl);
        intent.putExtra("subjCode", subjectCode13);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks; the static remainingMillis keeps its last value.
        timerStopped = true;
    }

    @Override
    public void onClick(View v) {
        // Only the guide and download-manager buttons are routed here; other ids are ignored.
        switch(v.getId()) {
            case R.id.btn_guide:
                onGuideSub(v);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;
        }
    }

    /**
     * Panels are hidden before the guide or download screen opens, so they are closed when the
     * user returns.
     */
    public void onGuideSub(View view) {
        onHideWidjet(view);
        onGuide(view);
    }

    public void onDownloadSub(View view) {
        onHideWidjet(view);
        onDownload(view);
    }

    /**
     * Registered on the WebView as "callStudyHtml", so page script can call smsSend with a phone
     * number to open the SMS composer.
     */
    private class SmsJsBridge {
        public SmsJsBridge() {
        }

        @JavascriptInterface
        public void smsSend(final String phone) {
            // JavascriptInterface methods run on a WebView background thread, so the Intent is
            // started through the main-thread handler.
            mainHandler6.post(new Runnable() {
                public void run() {
                    Intent smsSendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+phone));
                    startActivity(smsSendIntent);
                }
            });
        }
    }
}
