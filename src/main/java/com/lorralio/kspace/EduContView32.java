/*
 * Shows one lesson page in a WebView, with overlay panels, page moves and an optional countdown.
 * onCreate reads the subject, object and page numbers and a JSON item from the intent extras,
 * builds mainUrl and subUrl from its mainFile and subFile, fills the title views, and then either
 * loads a local asset page or sets up the WebView and loads mainUrl. Every touch goes to
 * gestureDetector first: a fast horizontal fling changes page and a single tap toggles the panels.
 * Page moves ask getNextPosition for the next position; if it returns the current one, a preview
 * session shows a closing dialog and finishes. goyongTimerHandler counts down the static
 * remainingMillis one second per message, and the arrow buttons reset and stop it.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * Most state it reads, such as isPreview, isDownloading, enabled, carrierName and the URL hosts,
 * is inherited from LorralioActivity; the fields declared here hold the page position, the views
 * and the URLs built in onCreate.
 */
public class EduContView32 extends LorralioActivity {
    final String logTag = "EduContView32";

    ImageButton widjetButton;
    ImageButton viewModeSwapButton;

    LinearLayout rightMenuLayout;
    FrameLayout topLayout;
    FrameLayout arrowLayout;
    LinearLayout contViewPageLayout;
    FrameLayout bottomLayout;

    /**
     * Passes all four panel layouts to the inherited showLayout; view may be null, because
     * onSingleTapConfirmed calls the hide counterpart with null.
     */
    public void onShowWidjet(View view) {
        showLayout(view, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }

    public void onHideWidjet(View view) {
        hideLayout(view, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }

    /**
     * The right menu is always closed first, and then topLayout alone decides the rest: if it is
     * visible, hidePanels hides all four layouts; if not, showPanels shows top, arrow and bottom
     * but leaves the right menu closed.
     */
    public void toggleWidjet() {
        if (rightMenuLayout.getVisibility() == View.VISIBLE) {
            rightMenuLayout.setVisibility(View.GONE);
        }
        if (topLayout.getVisibility() == View.VISIBLE) {
            hidePanels();
        } else {
            showPanels();
        }
    }

    /**
     * Hides the right menu as well, while showPanels never shows it, so the menu only comes back
     * through onShowWidjet.
     */
    public void hidePanels() {
        topLayout.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        rightMenuLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void showPanels() {
        topLayout.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * getNextPosition is given a step of -1 and the current position, and returns the pair
     * {objectNo, pageNo} to move to.
     */
    public void moveToPrevPage() {
        int[] next = getNextPosition(-1, objectNo, pageNo);
        int nextObjectNo = next[0];
        int nextPageNo = next[1];

        // An unchanged position means there is no earlier page. In preview mode this ends the
        // session; otherwise the call just returns.
        if (objectNo == nextObjectNo && pageNo == nextPageNo) {

            if (isPreview) {
                String alertMsg = "학습 미리보기를 종료합니다.";
                if (isDownloading) {
                    alertMsg = "학습을 종료합니다.";
                }
                new AlertDialog.Builder(EduContView32.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(alertMsg)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // When downloading, the download flag is swapped for the
                                        // upload flag before the activity finishes.
                                        if (isDownloading) {
                                            isDownloading = false;
                                            isUploading = true;
                                        }
                                        isPreview = false;
                                        finish();
                                    }
                                }).show();
            }
            return;
        }
        // Progress for the page being left is saved before setCurrentPage moves away from it.
        if (LorralioApplication.initialized) {
            saveProgress(false);
        }
        setCurrentPage(nextObjectNo, nextPageNo);
    }

    /**
     * Resets the countdown to goyongControlTime minutes and sets timerStopped, so a tick already
     * queued will not queue another. For example, "3" gives 3 * 60 * 1000 = 180000 ms. A value
     * that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public void onLeftClick(View view) {
        if (!canGotoPage()) {
            return;
        }
        remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;

        // Sets enabled, the flag onCreate reads to decide whether the panels start shown.
        enabled = true;
        moveToPrevPage();
    }

    public void moveToNextPage() {
        int[] next = getNextPosition(+1, objectNo, pageNo);
        int nextObjectNo = next[0];
        int nextPageNo = next[1];

        // Same end-of-content check as moveToPrevPage, with step +1. The study-point check below
        // runs only when a next position exists, so the completion dialog is not affected by it.
        if (objectNo == nextObjectNo && pageNo == nextPageNo) {
            if (isPreview) {
                String alertMsg = "학습 미리보기를 완료하였습니다.";
                if (isDownloading) {
                    alertMsg = "학습을 완료하였습니다.";
                }
                new AlertDialog.Builder(EduContView32.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(alertMsg)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (isDownloading) {
                                            isDownloading = false;
                                            isUploading = true;
                                        }
                                        isPreview = false;
                                        finish();
                                    }
                                }).show();
            }
            return;
        }

        // 다음 학습 지점으로 넘어가지 못하는 상태이면 이동하지 않음
        else if (b_eduNextStudyPoint) {
            Log.e(logTag, "b_eduNextStudyPoint " + b_eduNextStudyPoint);
            return;
        }
        // Saving is skipped unless LorralioApplication.initialized is set, which is also the case
        // where onCreate loads the local asset page.
        if (LorralioApplication.initialized) {
            saveProgress(false);
        }
        setCurrentPage(nextObjectNo, nextPageNo);
    }

    /**
     * Mirrors onLeftClick: resets and stops the countdown, then moves forward.
     */
    public void onRightClick(View view) {
        if (!canGotoPage()) {
            return;
        }
        remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;

        enabled = true;
        moveToNextPage();
    }

    /**
     * subUrl is still the empty string if the JSON item failed to parse in onCreate.
     */
    public void btnShowPopupClick(View view) {
        Intent intent = new Intent(this, EduPopView2.class);
        intent.putExtra("url", subUrl);
        startActivity(intent);
    }

    public void onGuideSub(View v) {
        onHideWidjet(v);
        onGuide(v);
    }

    public void onDownloadSub(View v) {
        onHideWidjet(v);
        onDownload(v);
    }

    /**
     * Static, so its value is shared by every instance and outlives this activity.
     */
    static int remainingMillis;

    // 1초마다 남은 시간을 줄이고, 시간이 다 되면 알림 후 다음 페이지로 이동
    Handler goyongTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // onCreate queues the first tick 100 ms after start, and later ticks come 1000 ms
            // apart. With one minute, 60000 ms reaches 0 on the sixtieth tick, about 59.1 s after
            // start.
            remainingMillis -= 1000;

            Log.e(logTag, "mGoyongTimerHandler is "
                    + remainingMillis);
            // A new tick is queued only while time remains and timerStopped is false. Once either
            // fails, this handler queues nothing more.
            if (remainingMillis > 0) {
                if (!timerStopped) {
                    goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // At zero it shows appId, parsed as HTML, as the message. Confirming calls
                // moveToNextPage, so the same end and study-point checks apply.
                isDebug = true;
                new AlertDialog.Builder(EduContView32.this)
                        .setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        moveToNextPage();
                                    }
                                }).show();

            }
        }
    };
    /**
     * Fed every touch by dispatchTouchEvent before the views get it.
     */
    public GestureDetector gestureDetector;
    boolean timerStopped = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The activity is the click listener for the guide and download buttons; any other id falls
     * through and does nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_guide:
                onGuideSub(v);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;

        }

    }

    Context context;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is used later by the JavaScript alert toast inside showNetworkErrorDialog.
        context = EduContView32.this;
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            getWindow().addFlags(8192);
        }

        // Passing this as a click listener requires the activity to implement
        // View.OnClickListener, which onClick below serves.
        findViewById(R.id.btn_guide).setOnClickListener(this);

        Button downloadButton = (Button) findViewById(R.id.btn_downloadMgr);
        Button button = (Button) findViewById(R.id.btn_downloadMgr_shadow);
        // With initialized set, the download button and its shadow are hidden and get no listener.
        // Otherwise both are shown and the button routes to onClick.
        if (LorralioApplication.initialized) {
            downloadButton.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(EduContView32.this);
        }

        // The countdown starts only when carrierName is "Y" and the static studyStatus is "ING". A
        // null carrierName would throw NullPointerException here.
        if (carrierName.equals("Y") && EduContView32.studyStatus.equals("ING")) {

            Log.e(logTag, "mszIsGoyong is "
                    + carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is "
                    + goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is "
                    + appId);
            remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
            goyongTimerHandler.sendEmptyMessageDelayed(0, 100);

        }


        widjetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // Sets isOnline on ACTION_DOWN and returns false, so the button still gets its click.
        // onSingleTapConfirmed then sees isOnline and does not toggle the panels for that tap.
        widjetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }

                return false;
            }
        });

        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);

        rightMenuLayout = (LinearLayout) findViewById(R.id.rightMenu);
        topLayout = (FrameLayout) findViewById(R.id.top);
        arrowLayout = (FrameLayout) findViewById(R.id.arrow);

        contViewPageLayout = (LinearLayout) findViewById(R.id.contViewPage);
        // contViewPage starts hidden and nothing here shows it. The bottom layout starts hidden
        // but comes back if showPanels runs just below.
        contViewPageLayout.setVisibility(View.GONE);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom);
        bottomLayout.setVisibility(View.GONE);

        // While downloading, the question and widjet buttons are hidden.
        if (isDownloading) {
            ImageButton btn_question = (ImageButton) findViewById(R.id.btn_question);
            ImageButton btn_widjet = (ImageButton) findViewById(R.id.btn_widjet);
            btn_question.setVisibility(View.GONE);
            btn_widjet.setVisibility(View.GONE);

        }

        if (enabled) {
            showPanels();
        } else {
            hidePanels();
        }

        pageTotalView = (TextView) findViewById(R.id.tvPageTotal);
        pageNowView = (TextView) findViewById(R.id.tvPageNow);

        webView = (WebView) findViewById(R.id.wvEduHTML);

        titleView = (TextView) findViewById(R.id.txtTitle);
        subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
        objectView = (TextView) findViewById(R.id.txtIndicatorObject);

        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // Velocities are in pixels per second, and imageMaxWidth and
                        // imageMaxHeight serve as the limits. For example, if imageMaxWidth were
                        // 800, a fling with velocityX -1200 and a small velocityY would count as a
                        // page swipe.
                        if (Math.abs(velocityX) > imageMaxWidth
                                && Math.abs(velocityY) < imageMaxHeight) {
                            // Keeps whether the panels were showing when the swipe happened.
                            enabled = topLayout.getVisibility() == View.VISIBLE;

                            // A negative velocityX is a right-to-left swipe and moves forward; a
                            // positive one moves back.
                            if (velocityX < 0) {
                                moveToNextPage();
                            } else {
                                moveToPrevPage();
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A tap that started on the widjet button leaves the panels alone.
                        // isOnline is cleared here only while isStatusBarShown is set.
                        if (isOnline) {
                            if (isStatusBarShown) {
                                isOnline = false;
                            }
                        } else {

                            if (rightMenuLayout.getVisibility() == View.VISIBLE) {
                                onHideWidjet(null);
                            } else {
                                toggleWidjet();
                            }

                        }
                        // Returning the super result, false, lets dispatchTouchEvent pass the tap
                        // on to the views as well.
                        return super.onSingleTapConfirmed(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return super.onDoubleTap(e);
                    }
                });

        Bundle extras = getIntent().getExtras();
        // Stays "" without extras, so new JSONObject below throws JSONException, which is caught,
        // and both URLs stay empty.
        String jsonItem = "";
        if (extras != null) {
            jsonItem = extras.getString("jsonItem");
        }

        if (extras != null) {
            subjectCode12 = extras.getString("subjCode");
            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");
            // This local array shadows the field, which is why the field is read as this.pageNo.
            // Element 0 goes to the total view and element 1 to the current-page view.
            int[] pageNo = getCurrentPageNo(objectNo, this.pageNo);
            pageTotalView.setText(pageNo[0] + "");
            pageNowView.setText(pageNo[1] + "");

        } else {
            // finish() does not return, so the rest of onCreate still runs with the default
            // position.
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonItem);
            String mainFile = jsonObject.getString("mainFile");

            // mainUrl has three forms: templateUrlBase + courseCode + mainFile for "template";
            // urlPrefix plus cmsHost or wwwHost (chosen by isRefreshing) for a courseCode
            // containing "mContents1"; and otherwise courseCode + mainFile. For example,
            // "/mContents1/c1/" and "m.html" with isRefreshing false give urlPrefix + wwwHost +
            // "/mContents1/c1/m.html".
            if (lastSelectedDate.equals("template")) {
                mainUrl = templateUrlBase + courseCode + mainFile;
            } else {
                if (courseCode.contains("mContents1")) {
                    if (isRefreshing) {
                        mainUrl = LorralioApplication.urlPrefix + LorralioApplication.cmsHost + courseCode + mainFile;
                    } else {
                        mainUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + courseCode + mainFile;
                    }
                } else {
                    mainUrl = courseCode + mainFile;
                }
            }
            String subFile = jsonObject.getString("subFile");

            if (courseCode.contains("mContents1")) {
                if (isRefreshing) {
                    subUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
                } else {
                    subUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
                }

            } else {
                subUrl = courseCode + subFile;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // currentObjectNo is 1-based, so it is reduced by 1 to index the list of object names. The
        // lesson name, taken at index 0, goes into cookieHeader.
        errorText = XmlDataParser.getValueAt(manifestMap,
                "manifest\\objects\\object\\objectName", currentObjectNo - 1);
        cookieHeader = XmlDataParser.getValueAt(manifestMap,
                "manifest\\lessonName", 0);

        // PageInfoTask is started 500 ms later through this handler rather than during onCreate.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                PageInfoTask sm = new PageInfoTask();
                sm.execute();
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
        // 가로모드와 세로모드에서 타이틀 글자수 제한을 다르게 적용
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager()
                .getDefaultDisplay().getHeight()) {
            // In landscape, the title keeps at most 20 characters and the object name 8; in
            // portrait, 6 and 4. For example, a 25-character lesson name in landscape shows its
            // first 20 characters plus "...".
            String title = cookieHeader;
            if (cookieHeader.length() > 20) {
                title = cookieHeader.substring(0, 20) + "...";
            }
            titleView.setText(title);
            subTitleView.setText(title);
            String objectTitle = errorText;
            if (errorText.length() > 8) {
                objectTitle = errorText.substring(0, 8) + "...";
            }
            objectView.setText(objectTitle);
        } else {
            String title = cookieHeader;
            if (cookieHeader.length() > 6) {
                title = cookieHeader.substring(0, 6) + "...";
            }

            titleView.setText(title);
            subTitleView.setText(title);

            String objectTitle = errorText;
            if (errorText.length() > 4) {
                objectTitle = errorText.substring(0, 4) + "...";
            }
            objectView.setText(objectTitle);

        }
        // With initialized set, the local offline asset page is loaded. Otherwise
        // showNetworkErrorDialog sets up the WebView and loads mainUrl.
        if (LorralioApplication.initialized) {
            webView.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        } else {
            showNetworkErrorDialog();
        }


        if (LorralioApplication.initialized) {
            // The first save after opening passes true; saves on page changes pass false.
            saveProgress(true);
        }
    }

    /**
     * Only the two title views are trimmed again on rotation; objectView keeps the length chosen
     * in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Screen 회전

        // Screen 세로 전환
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            String title = cookieHeader;
            if (cookieHeader.length() > 6) {
                title = cookieHeader.substring(0, 6) + "...";
            }

            titleView.setText(title);
            subTitleView.setText(title);

        }
        // Screen 가로 전환
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            String title = cookieHeader;
            if (cookieHeader.length() > 20) {
                title = cookieHeader.substring(0, 20) + "...";
            }
            titleView.setText(title);
            subTitleView.setText(title);
        }
    }

    /**
     * Turns on JavaScript and zoom, exposes SmsBridge to page scripts as "callStudyHtml", loads
     * mainUrl and shows a cancelable, indeterminate loading dialog. Any exception while doing so
     * is printed and swallowed.
     */
    public void showNetworkErrorDialog() {

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);

            webView.addJavascriptInterface(new SmsBridge(), "callStudyHtml");
            webView.requestFocus();
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(mainUrl);
            loadingDialog = ProgressDialog.show(EduContView32.this, null,
                    loadingMessage, true, true);
            // The clients are attached after loadUrl in this same main-thread call, so they are in
            // place before the load reports progress.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url,
                                         String message, JsResult result) {

                    // Page alerts become toasts, and confirm() releases the script waiting on the
                    // alert.
                    Toast.makeText(context, message, 3000).show();
                    result.confirm();
                    return true;
                }

            });
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onPageStarted(WebView view, String url, Bitmap icon) {
                    super.onPageStarted(view, url, null);
                    // pageLoading starts true and the dialog is already showing, so the first
                    // onPageStarted does nothing. Later navigations show the dialog again.
                    if (pageLoading == false) {
                        loadingDialog.onStart();
                        loadingDialog.show();
                        pageLoading = true;
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // State resets only if the dialog is still showing. If the user cancelled it,
                    // pageLoading stays true and later onPageStarted calls will not show it.
                    if (pageLoading == true) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            pageLoading = false;
                            awaitingEndResponse = false;
                        }
                    }
                }

                // A load error clears the loading state in the same way a finished page does.
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    if (pageLoading == true) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            pageLoading = false;
                            awaitingEndResponse = false;
                        }
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts true to match the dialog shown in showNetworkErrorDialog before any page starts.
     */
    private boolean pageLoading = true;
    String mainUrl = "";
    String subUrl = "";
    ProgressDialog loadingDialog;

    WebView webView;

    private TextView pageTotalView;
    private TextView pageNowView;

    String subjectCode12 = "";

    /**
     * Default position used when no extras arrive.
     */
    int objectNo = 1;
    int pageNo = 1;

    // 웹 페이지에서 호출하는 SMS 전송 인터페이스
    private class SmsBridge {

        /**
         * The WebView calls JavaScript interface methods on a background thread, so starting the
         * activity is posted to mainHandler4.
         */
        @JavascriptInterface
        public void smsSend(final String number) {

            mainHandler4.post(new Runnable() {
                @Override
                public void run() {
                    // ACTION_SENDTO with an sms: URI opens a messaging app addressed to the given
                    // number.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + number));
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fling consumed here never reaches the WebView. Taps are not consumed, so they still
        // reach the views.
        if (this.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created when the activity object is constructed on the main thread, so posted work runs
     * there.
     */
    private final Handler mainHandler4 = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown from requeuing; a tick already queued will still run once.
        timerStopped = true;
    }
}
