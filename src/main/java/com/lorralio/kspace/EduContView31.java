/*
 * Shows one page of a course's study content in a WebView and lets the learner move between pages
 * by fling gestures or arrow buttons. onCreate reads the course code, object and page numbers and
 * a JSON item from the launching Intent. It builds the main page URL and the popup URL from them,
 * fills the title labels from the manifest, and then either loads a bundled offline page or sets
 * up the WebView and loads the main URL. Page moves go through goPrevPage and goNextPage, which
 * ask getNextPosition for the neighbouring position and either switch pages or, at a boundary in
 * preview mode, confirm and close. When two flags match, a countdown handler ticks once a second
 * and, when time runs out, shows a notice whose confirmation advances the page; much of the state
 * it and the other handlers use, such as enabled, isOnline, isDownloading and isPreview, lives in
 * fields declared outside this class.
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

public class EduContView31 extends LorralioActivity {

    /**
     * Built in onCreate; dispatchTouchEvent feeds it every touch before any child view, including
     * the WebView, sees it.
     */
    public GestureDetector gestureDetector;

    WebView contentWebView;
    Context context;

    private TextView pageTotalView;
    private TextView pageNowView;
    FrameLayout topBar;

    FrameLayout bottomBar;

    FrameLayout arrowLayout;


    final String logTag = "EduContView31";
    LinearLayout rightMenu;
    LinearLayout contViewPageLayout;

    ImageButton viewModeSwapButton;

    /**
     * Starts true so the first onPageStarted, which arrives while the dialog from
     * showNetworkErrorDialog is already up, does not show it again; onPageFinished or
     * onReceivedError clears it, and the next page start shows the dialog once more.
     */
    private boolean pageLoading = true;
    ProgressDialog loadingDialog;
    /**
     * Both URLs stay empty unless the JSON item parses; mainUrl is loaded into the WebView and
     * subFileUrl is handed to the popup activity.
     */
    String mainUrl = "";

    String subFileUrl = "";

    ImageButton widgetButton;

    String subjCode = "";
    int objectNo = 1;
    int pageNo = 1;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread.
     */
    private final Handler mainHandler3 = new Handler();
    /**
     * Exposed to page JavaScript under the name callStudyHtml by showNetworkErrorDialog; bridge
     * calls arrive on a WebView background thread, which is why the work is posted to mainHandler3
     * before starting an activity.
     */
    private class SmsBridge {
        @JavascriptInterface
        public void smsSend(final String phoneNumber) {
            mainHandler3.post(new Runnable() {
                @Override
                public void run() {
                    // ACTION_SENDTO with an sms: URI opens a messaging app addressed to the
                    // number; nothing is sent without the user.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phoneNumber));
                    startActivity(smsIntent);
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Only the guide and download-manager buttons are registered with this listener in onCreate;
     * other ids fall through with no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_downloadMgr) {
            onDownloadSub(v);
        } else if (id == R.id.btn_guide) {
            onGuideSub(v);
        }
    }
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // For one specific package name the window is marked secure, which keeps its content out
        // of screenshots and non-secure displays.
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.btn_guide).setOnClickListener(this);
        Button downloadButton = findViewById(R.id.btn_downloadMgr);
        Button downloadShadow = findViewById(R.id.btn_downloadMgr_shadow);
        // When LorralioApplication.initialized is true the download button and its shadow are
        // hidden and never get a click listener, so onDownloadSub is reachable only in the other
        // case.
        if (LorralioApplication.initialized) {
            downloadButton.setVisibility(View.GONE);
            downloadShadow.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadShadow.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(this);
        }
        if (carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e(logTag, "mszIsGoyong is " + carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is " + appId);
            // goyongControlTime must parse as an integer number of minutes or parseInt throws
            // here; for example "5" gives 5 * 60 * 1000 = 300000 ms. Values above about 35791
            // minutes overflow int.
            goyongRemainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
            // The first tick comes after 100 ms and still subtracts a full second, so 300000 ms
            // reaches zero on the 300th tick, about 299.1 s after this call.
            countdownHandler.sendEmptyMessageDelayed(0, 100);
        }
        widgetButton = findViewById(R.id.btn_widjet);
        // Pressing the widget button sets isOnline so the single-tap handler below skips its menu
        // toggling for that tap; returning false lets the button still receive its normal click.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() ==  MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }
                return false;
            }
        });
        viewModeSwapButton = findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);

        rightMenu = findViewById(R.id.rightMenu);
        topBar = findViewById(R.id.top);
        arrowLayout = findViewById(R.id.arrow);
        contViewPageLayout = findViewById(R.id.contViewPage);
        contViewPageLayout.setVisibility(View.GONE);
        bottomBar = findViewById(R.id.bottom);
        bottomBar.setVisibility(View.GONE);
        // While isDownloading is set, the question and widget buttons are hidden.
        if (isDownloading) {
            ImageButton questionButton = findViewById(R.id.btn_question);
            ImageButton widjetButton = findViewById(R.id.btn_widjet);
            questionButton.setVisibility(View.GONE);
            widjetButton.setVisibility(View.GONE);
        }
        // enabled is written by the fling handler from the top bar's visibility and forced true by
        // the arrow buttons; here it decides whether the bars start shown or hidden.
        if (enabled) {
            showChrome();
        } else {
            hideChrome();
        }
        pageTotalView = findViewById(R.id.tvPageTotal);
        pageNowView = findViewById(R.id.tvPageNow);
        contentWebView = findViewById(R.id.wvEduHTML);
        titleView = findViewById(R.id.txtTitle);
        subTitleView= findViewById(R.id.txtIndicatorTitle);
        objectView = findViewById(R.id.txtIndicatorObject);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as a page turn only when its horizontal speed exceeds
                // imageMaxWidth and its vertical speed stays below imageMaxHeight, both used here
                // as velocity limits in pixels per second. A leftward fling (negative velocityX)
                // goes forward, a rightward one goes back.
                if (Math.abs(velocityX) > LorralioActivity.imageMaxWidth && Math.abs(velocityY) < LorralioActivity.imageMaxHeight) {
                    // Records whether the top bar is visible at the moment of the fling; onCreate
                    // reads this flag to show or hide the bars.
                    LorralioActivity.enabled = (topBar.getVisibility() == View.VISIBLE);
                    if (velocityX < 0) {
                        goNextPage();
                    } else {
                        goPrevPage();
                    }
                    return true;
                }
                return false;
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // If the tap followed a press on the widget button, isOnline is true and the tap
                // only clears it, and only when isStatusBarShown; otherwise an open right menu is
                // closed, or else the bars are toggled.
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                    }
                } else {
                    if (rightMenu.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                    } else {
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
        // Without extras a toast is shown and finish() is called, but the method still runs to its
        // end: jsonItem is empty, the JSONObject constructor throws, and the catch leaves both
        // URLs empty.
        Bundle bundle = getIntent().getExtras();
        String jsonItem = bundle == null ? "" : bundle.getString("jsonItem");
        if (bundle != null) {
            subjCode  = bundle.getString("subjCode");
            objectNo  = bundle.getInt("objectNo");
            pageNo  = bundle.getInt("pageNo");
            // getCurrentPageNo returns a pair whose first element is shown as the total and second
            // as the current page.
            int[] testTPage = getCurrentPageNo(objectNo, pageNo);
            pageTotalView.setText("" + testTPage[0]);
            pageNowView.setText("" + testTPage[1]);
        } else {
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }
        try {
            JSONObject obj = new JSONObject(jsonItem);
            String mainFile = obj.getString("mainFile");
            // The main URL has three forms: with lastSelectedDate equal to "template" it is
            // templateUrlBase + courseCode + mainFile; for a course code containing "mContents1"
            // it is urlPrefix plus cmsHost (while isRefreshing) or wwwHost, then courseCode +
            // mainFile; otherwise courseCode + mainFile alone.
            if (lastSelectedDate.equals("template")) {
                mainUrl = templateUrlBase + LorralioActivity.courseCode + mainFile;
            } else {
                if(LorralioActivity.courseCode.contains("mContents1")) {
                    if(  isRefreshing){
                        mainUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost + LorralioActivity.courseCode + mainFile;
                    }else{
                        mainUrl =  LorralioApplication.urlPrefix+LorralioApplication.wwwHost +LorralioActivity.courseCode + mainFile;
                    }
                } else {
                    mainUrl = LorralioActivity.courseCode + mainFile;
                }
            }
            String subFile = obj.getString("subFile");
            // In debugMode pendingUrl replaces the JSON value; otherwise an absolute http or https
            // value is kept as is and anything else is appended to cdnBaseUrl, so "pop/a.html"
            // becomes cdnBaseUrl + "pop/a.html".
            if (LorralioActivity.debugMode) {
                subFileUrl = pendingUrl;
            } else {
                if (subFile.contains( "http://") || subFile.contains( "https://")) {
                    subFileUrl = subFile;
                }else {
                    subFileUrl =  LorralioActivity.cdnBaseUrl + subFile;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object name is read at index currentObjectNo - 1 and the lesson name at index 0;
        // errorText and cookieHeader then feed the labels below and in onConfigurationChanged.
        errorText = XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName",
                (currentObjectNo - 1));
        cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);
        (new Handler() {
            public void handleMessage(Message msg) {
                (new PageInfoTask()).execute();
            }
        }).sendEmptyMessageDelayed(0, 500);
        // Wider-than-tall windows get longer labels: title 20 characters and object 8, against 6
        // and 4 otherwise, each followed by "..." when cut; a 25-character lesson name in
        // landscape shows its first 20 characters plus "...".
        if (this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight()) {
            String formattedCp = (cookieHeader.length() > 20 ? cookieHeader.substring(0, 20) + "..." : cookieHeader);
            titleView.setText(formattedCp);
            subTitleView.setText(formattedCp);
            String formattedEt = (errorText.length() > 8 ? errorText.substring(0, 8) + "..." : errorText);
            objectView.setText(formattedEt);
        } else {
            String formattedCp = (cookieHeader.length() > 6 ? cookieHeader.substring(0, 6) + "..." : cookieHeader);
            titleView.setText(formattedCp);
            subTitleView.setText(formattedCp);
            String formattedEt = (errorText.length() > 4 ? errorText.substring(0, 4) + "..." : errorText);
            objectView.setText(formattedEt);
        }
        // When initialized, a bundled offline page is loaded and awaitingEndResponse cleared at
        // once; otherwise showNetworkErrorDialog sets up the WebView and loads mainUrl behind a
        // progress dialog.
        if (LorralioApplication.initialized) {
            contentWebView.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        } else {
            showNetworkErrorDialog();
        }
        // Progress is saved with true only on this entry; page moves in goPrevPage and goNextPage
        // pass false.
        if (LorralioApplication.initialized) {
            saveProgress(true);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            String formattedCp = (cookieHeader.length() > 6 ? cookieHeader.substring(0, 6) + "..." : cookieHeader);
            titleView.setText(formattedCp);
            subTitleView.setText(formattedCp);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String formattedCp = (cookieHeader.length() > 20 ? cookieHeader.substring(0, 20) + "..." : cookieHeader);
            titleView.setText(formattedCp);
            subTitleView.setText(formattedCp);
        }
    }
    /**
     * Static, so the remaining time is shared by every instance of this screen; it is set only by
     * the countdown branch in onCreate and by the arrow buttons.
     */
    static int goyongRemainingMillis;
    /**
     * Once set, a tick already queued still runs and subtracts a second but schedules no further
     * tick; nothing in this class sets it back to false.
     */
    boolean timerCancelled = false;
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick removes one second; the next tick is queued only while time remains and
            // the timer is not cancelled.
            goyongRemainingMillis = goyongRemainingMillis - 1000;
            Log.e(logTag, "mGoyongTimerHandler is " + goyongRemainingMillis);
            if (goyongRemainingMillis > 0) {
                if (!timerCancelled) {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // At zero, isDebug is set and a notice is shown whose text is the appId value read
                // as HTML; confirming it calls goNextPage. This happens even when timerCancelled
                // is set, if the queued tick is the one reaching zero.
                LorralioActivity.isDebug = true;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EduContView31.this);
                dialogBuilder.setTitle ( "알림" ) ;
                String messageHtml = LorralioActivity.appId;
                dialogBuilder.setMessage(Html.fromHtml(messageHtml));
                dialogBuilder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goNextPage();
                            }
                        });
                dialogBuilder.show();
            }
        }
    };

    public void showNetworkErrorDialog() {
        try {
            // JavaScript must be on for the page script and for the callStudyHtml bridge
            // registered below.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setBuiltInZoomControls(true);
            contentWebView.getSettings().setSupportZoom(true);
            contentWebView.addJavascriptInterface(new SmsBridge(), "callStudyHtml");
            contentWebView.requestFocus();
            contentWebView.setFocusable(true);
            contentWebView.setFocusableInTouchMode(true);
            contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            contentWebView.loadUrl(mainUrl);
            //progress dialog load
            loadingDialog = ProgressDialog.show(this, null, LorralioActivity.loadingMessage, true, true);
            contentWebView.setWebChromeClient(new WebChromeClient() {
                 @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        // Page alerts become toasts and are confirmed at once so the page script
                        // resumes; returning true keeps the WebView from showing its own dialog.
                        Toast.makeText(context, message, 3000).show();
                        result.confirm();
                        return true;
                    }
            });
            contentWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Delegating to the default keeps every navigation, links included, inside
                    // this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                    // Re-shows the same dialog only for loads after the first, which pageLoading
                    // being false marks.
                    if (!pageLoading) {
                        loadingDialog.onStart();
                        loadingDialog.show();
                        pageLoading = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Dismissal and clearing of awaitingEndResponse happen only while the dialog
                    // is actually showing.
                    if (pageLoading) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            pageLoading = false;
                            LorralioActivity.awaitingEndResponse = false;
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error ends the wait the same way a finished page does, so the dialog
                    // does not stay up.
                    if (pageLoading && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        pageLoading = false;
                        LorralioActivity.awaitingEndResponse = false;
                    }
                }
            });
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    public void onShowWidjet(View view) {
        // showLayout and hideLayout receive the right menu and the three bars together.
        showLayout(view, rightMenu, topBar, arrowLayout, bottomBar);
    }

    public void onHideWidjet(View view) {
        hideLayout(view, rightMenu, topBar, arrowLayout, bottomBar);
    }

    /**
     * The right menu is closed first, then the top bar decides whether all bars are hidden or the
     * top, arrow and bottom bars shown; showChrome never opens the right menu.
     */
    public void toggleMenu() {
        if(rightMenu.getVisibility() == View.VISIBLE) {
            rightMenu.setVisibility(View.GONE);
        }
        if( topBar.getVisibility() == View.VISIBLE) {
            hideChrome();
        }else {
            showChrome();
        }
    }

    public void hideChrome() {
        topBar.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    public void showChrome() {
        topBar.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void goPrevPage() {
        // getNextPosition returns object and page; getting back the current position means there
        // is no earlier page.
        int[] position = getNextPosition(-1, objectNo, pageNo);
        int ObjectNo_new = position[0];
        int pageNo_new = position[1];
        if (objectNo == ObjectNo_new && pageNo == pageNo_new) {
            // At the first page only preview mode reacts: confirming ends the preview, turns a
            // downloading session into an uploading one, and closes the screen. Outside preview
            // nothing happens.
            if (isPreview) {
                String message = isDownloading? "학습을 종료합니다." : "학습 미리보기를 종료합니다.";
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.drawable.alert_dialog_icon);
                dialogBuilder.setTitle("알림");
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        });
                dialogBuilder.show();
            }
        } else {
            // Progress is saved before moving, and only when initialized.
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }
            setCurrentPage(ObjectNo_new, pageNo_new);
        }
    }

    public void onLeftClick(View view) {
        if(!canGotoPage())
            return;
        // canGotoPage may veto the move. Otherwise the countdown is reset to its full length and
        // stopped, and enabled, the flag onCreate uses to show the bars, is forced true.
        goyongRemainingMillis = Integer.parseInt(LorralioActivity.goyongControlTime) * 60 * 1000;
        timerCancelled = true;
        LorralioActivity.enabled = true;
        goPrevPage();
    }

    public void goNextPage() {
        int[] position = getNextPosition(1, objectNo, pageNo);
        int ObjectNo_new = position[0];
        int pageNo_new = position[1];
        if (objectNo == ObjectNo_new && pageNo == pageNo_new) {
            // At the last page, preview mode shows a completion notice whose confirmation leaves
            // the screen the same way goPrevPage does.
            if (isPreview) {
                String message = isDownloading? "학습을 완료하였습니다." : "학습 미리보기를 완료하였습니다.";
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.drawable.alert_dialog_icon);
                dialogBuilder.setTitle("알림");
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        });
                dialogBuilder.show();
            }
        } else {
            // While nextStudyPending is set the move is blocked and only logged; no progress is
            // saved.
            if (LorralioActivity.nextStudyPending) {
                Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
            } else {
                if (LorralioApplication.initialized) {
                    saveProgress(false);
                }
                setCurrentPage(ObjectNo_new, pageNo_new);
            }
        }
    }

    public void onRightClick(View view) {
        if (!canGotoPage()) {
            return;
        }
        // Same reset as onLeftClick: full countdown length, ticking stopped, bars forced on.
        goyongRemainingMillis = Integer.parseInt(LorralioActivity.goyongControlTime) * 60 * 1000;
        timerCancelled = true;
        LorralioActivity.enabled = true;
        goNextPage();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, such as a page-turning fling, it is
        // consumed here and the WebView never receives it.
        if (gestureDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }
    public void btnShowPopupClick(View v){
        // EduPopView1 receives subFileUrl under the extra key url; it is empty when the JSON item
        // did not parse.
        Intent localIntent = new Intent(this, EduPopView1.class);
        localIntent.putExtra("url", subFileUrl);
        startActivity(localIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown from rescheduling once the screen is gone; a tick already queued
        // still runs once.
        timerCancelled = true;
    }
    public void onGuideSub(View v) {
        // The widget menu and bars are hidden before the inherited guide and download actions run.
        onHideWidjet(v);
        onGuide(v);
    }
    public void onDownloadSub(View v) {
        onHideWidjet(v);
        onDownload(v);
    }
}
