/*
 * Shows a lesson's pages as a sequence of JPEG images that the user pages through by flicking,
 * tapping the left and right buttons or dragging a seek bar, and hands off to the neighbouring
 * lesson object at either end. onCreate reads the intent extras and the JSON item, builds the main
 * file URL and starts ContentLoadTask. The task's background step finds or fills a local image
 * folder and stores the list in mSample, and its completion fills the flipper and seek bar through
 * setupPages. Seek bar progress serves as the zero-based page index: flicks and buttons change it,
 * and its listener keeps the page labels, the floating progress bubble and the flipper in step. A
 * handler-driven countdown, started when inherited flags allow, shows a prompt and moves on once
 * it expires, and an auto-hide handler fades the controls five seconds after they appear.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorralio.common.FileUtils;

public class EduContView20 extends LorralioActivity {

    final String mszTAG = "EduContView20";

    /**
     * showNetworkErrorDialog splits the main URL to name the local folder, and downloads from it
     * when that folder is missing.
     */
    String mszMainFileUrl = "";
    String mszSubFileUrl = "";

    String mszSubjectCode = "";

    /**
     * Set from the intent extras; if the extras exist but lack these keys, getInt yields 0 and
     * replaces the initial 1. getNextPosition works from this pair, and an unchanged result means
     * there is no neighbour.
     */
    int mnObjectNo = 1;
    int mnPageNo = 1;

    /**
     * One-based page counters for the loaded images, compared by flicks and buttons to decide
     * whether a move stays inside this object or goes to a neighbouring one.
     */
    int mnPageTotal = 1;
    int mnPageNow = 1;

    /**
     * Folder under storageDirectory/defaultCategory that holds the page images; it is set on the
     * load task's worker thread and must be set before setupFlipper builds paths from it.
     */
    String mszSaveFolder = "";

    Context context;

    private SeekBar pageSeekBar;

    private TextView indicatorTimeTotalText;
    private TextView indicatorTimeRunText;

    ImageButton widgetButton;
    ImageButton viewModeSwapButton;

    LinearLayout rightMenu;

    FrameLayout top;
    FrameLayout arrow;
    FrameLayout bottom;
    FrameLayout frameLayout1;

    LinearLayout contViewPage;

    MyViewFlipper myViewFlipper;
    /**
     * Image names taken as relative to the save folder, since setupFlipper prefixes each with it.
     * It is null until the load step fills it, which onConfigurationChanged and onProgressChanged
     * rely on.
     */
    private List<String> mSample;

    /**
     * A message with what 0 hides the controls after its delay, and removing what 0 cancels a
     * pending hide. It is created in onCreate, so nothing may post to it before then.
     */
    public Handler mAutoHideHandler;
    boolean isEnableHide = true;
    /**
     * Set by each page move so that the next confirmed single tap only restarts the 5 s hide
     * instead of toggling the controls.
     */
    boolean isNextByFlick = false;

    public GestureDetector gestureDetector;
    /**
     * True between the start and stop of a seek bar drag; a fling is ignored while it is set.
     */
    boolean isSeeking = false;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            isSeeking = false;

            // SeekBar progress is zero-based while pages are one-based: progress 0 is page 1, so
            // with 12 pages the bar runs 0..11 and shows "1 / 12" through "12 / 12". A single page's
            // bar (max 1) still reads as page 1.
            mnPageNow = Math.min(seekBar.getProgress() + 1, mnPageTotal);

            currentTime.setText("" + mnPageNow);
            indicatorTimeRunText.setText("" + mnPageNow);
            // The flipper moves only on release, because onProgressChanged skips it for user
            // changes, so the image changes once per drag.
            myViewFlipper.setCurrentImageView(seekBar.getProgress());
            ((TextView) findViewById(R.id.tv_seekbar_progress_info)).setText(mnPageNow + " / " + mnPageTotal);

            seekBarHandler.sendEmptyMessage(msgUpdatePosition);
            // Removing any queued hide before posting a new one restarts the 2 s window, so a
            // bubble from an earlier release is not hidden early.
            seekBarHandler.removeMessages(msgHideProgressInfo);
            seekBarHandler.sendEmptyMessageDelayed(msgHideProgressInfo, 2000);

            // Restores the 5 s auto-hide that onStartTrackingTouch cancelled.
            mAutoHideHandler.sendEmptyMessageDelayed(0, 5000);


            Resources res = getResources();
            BitmapDrawable bd = (BitmapDrawable) res.getDrawable(R.drawable.control_icon);
            Bitmap b = bd.getBitmap();

            //크기 조정할 비트맵, 넓이, 높이, 필터 적용
            Bitmap bitmapresized = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(), true);

            //적용시키기
            BitmapDrawable bitmapDrawablefinal = new BitmapDrawable(res, bitmapresized);

            // The thumb is rebuilt at the icon's own size, which undoes the 1.5x enlargement
            // applied when the drag began.
            bitmapDrawablefinal.setBounds(0, 0, bitmapDrawablefinal.getIntrinsicWidth(), bitmapDrawablefinal.getIntrinsicHeight());
            seekBar.setThumb(bitmapDrawablefinal);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Cancels the pending auto-hide so the controls stay up for the whole drag.
            mAutoHideHandler.removeMessages(0);
            isSeeking = true;

            seekBarHandler.sendEmptyMessage(msgUpdatePosition);

            Resources res = getResources();
            BitmapDrawable bd = (BitmapDrawable) res.getDrawable(R.drawable.control_icon);
            Bitmap b = bd.getBitmap();

            //크기 조정할 비트맵, 넓이, 높이, 필터 적용
            Bitmap bitmapresized = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 1.5), (int) (b.getHeight() * 1.5), true);

            //적용시키기
            BitmapDrawable bitmapDrawablefinal = new BitmapDrawable(res, bitmapresized);

            // For example, a 40 x 40 icon becomes a 60 x 60 thumb while the finger is down; the
            // int cast truncates, so 41 becomes 61.
            bitmapDrawablefinal.setBounds(0, 0, bitmapDrawablefinal.getIntrinsicWidth(), bitmapDrawablefinal.getIntrinsicHeight());
            seekBar.setThumb(bitmapDrawablefinal);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Changes are ignored unless there are at least two images, which keeps the one-image
            // setup (max 1, progress 1) out of the page labels.
            if (mSample != null && mSample.size() > 1) {

                mnPageNow = progress + 1;

                currentTime.setText("" + mnPageNow);
                indicatorTimeRunText.setText("" + mnPageNow);
                // Only programmatic changes, from setProgress in page moves, setup or rotation,
                // move the flipper here.
                if (fromUser == false) {
                    myViewFlipper.setCurrentImageView(progress);
                }

                ((TextView) findViewById(R.id.tv_seekbar_progress_info)).setText(mnPageNow + " / " + mnPageTotal);

                // Each accepted change also moves the bubble above the thumb.
                seekBarHandler.sendEmptyMessage(msgUpdatePosition);
            }
        }
    };

    /**
     * Message codes for seekBarHandler; they only need to differ from each other, and being final
     * constants lets them serve as case labels.
     */
    final int msgUpdatePosition = 2223;
    final int msgHideProgressInfo = 2224;
    final Handler seekBarHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgUpdatePosition:

                    // The bubble x is spread over the bar width minus 70 px. Example: a 770 px bar
                    // at window x 40 with max 11 and progress 5 gives 5*700/11 = 318 by integer
                    // division, so lp.x = 318 + 40 + 38 - 47 = 349, and lp.y is 46 px above the
                    // bar's top.
                    int seekbarwidth = pageSeekBar.getWidth() - 70;
                    int seekbar_progress_max = pageSeekBar.getMax();
                    int seekbar_progress = pageSeekBar.getProgress();


                    int[] seekbarlocation = new int[2];
                    pageSeekBar.getLocationInWindow(seekbarlocation);

                    // The update is retried every 100 ms for as long as the bar's window x is zero
                    // or less, so the bubble is only placed from a positive x.
                    if (seekbarlocation[0] <= 0) {
                        seekBarHandler.sendEmptyMessageDelayed(msgUpdatePosition, 100);
                        return;
                    }

                    int seekbarposition = 0;
                    // When max is 0 the division is skipped and the bubble stays at the bar's left
                    // end.
                    if (seekbar_progress_max > 0) {
                        seekbarposition = (seekbar_progress * seekbarwidth / seekbar_progress_max);
                    }

                    TextView slideinfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
                    // The cast requires the bubble's parent to be an AbsoluteLayout; lp.x and lp.y
                    // are pixel offsets within it.
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) slideinfo.getLayoutParams();

                    lp.x = (seekbarposition + seekbarlocation[0] + 38) - 47;
                    lp.y = seekbarlocation[1] - 46;
                    slideinfo.setLayoutParams(lp);


                    break;
                case msgHideProgressInfo:

                    findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * Counts down one second per message: each tick subtracts 1000 ms from the static
     * mGoyongCountDown and reposts itself while time remains. With goyongControlTime "3" the count
     * starts at 180000, so the dialog appears on the 180th tick. The dialog shows appId as HTML
     * and moves to the next object on confirm; Back closes it without moving, because the builder
     * keeps its default cancelable setting.
     */
    Handler mGoyongTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            mGoyongCountDown -= 1000;
            Log.e(mszTAG, "mGoyongTimerHandler is " + mGoyongCountDown);

            if (mGoyongCountDown > 0) {
                // Once the switch is set (onDestroy), no further tick is queued and the countdown
                // stops without showing the dialog.
                if (!mGoyongTimerSwitch) {
                    mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {

                isDebug = true;

                AlertDialog.Builder localBuilder = new AlertDialog.Builder(EduContView20.this);

                localBuilder.setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // 다음 학습 페이지로 이동
                                moveToNextObject();

                            }
                        })
                        .show();

            }
        }
    };

    public void onShowWidjet(View v) {
        // Opens the right menu through the inherited showLayout, which receives the menu and the
        // three control frames.
        showLayout(v, rightMenu, top, arrow, bottom);
    }


    public void onDownloadSub(View v) {
        // Each sub-action closes the right menu first, then runs the inherited action with the
        // same view.
        onHideWidjet(v);
        onDownload(v);
    }

    public void onGuideSub(View v) {
        onHideWidjet(v);
        onGuide(v);
    }

    public void onHideWidjet(View v) {
        hideLayout(v, rightMenu, top, arrow, bottom);
    }


    /**
     * Static, so the remaining time is shared by every instance of this screen and keeps its value
     * when one screen closes and another opens. onCreate and the page buttons overwrite it.
     */
    static int mGoyongCountDown = 0;
    /**
     * Set true in onDestroy so that the countdown stops rescheduling; the page buttons set it
     * false again.
     */
    boolean mGoyongTimerSwitch = false;

    /**
     * Loads the page images off the main thread. onPreExecute shows a cancelable progress dialog
     * (not in preview) and starts a per-second elapsed counter, doInBackground runs loadFiles, and
     * onPostExecute passes control to onLoadFinished on the main thread.
     */
    protected class ContentLoadTask extends AsyncTask<Void, Void, Void> {

        protected ProgressDialog mProgDlg = null;

        protected int mnElapsedSecond = 0; //타이머 초단위 경과 시간

        //받은 메시지 처리하는 핸들러

        protected Handler mElapsedTimerHandler = new android.os.Handler() {

            // Each tick adds a second to the dialog text and reposts itself; once mProgDlg is null
            // the count resets and the loop stops. If the user closed the dialog, mProgDlg stays
            // set, and the next tick after onLoadFinished cleared the handler field ends at the
            // catch.
            public void handleMessage(Message msg) {

                if (mProgDlg == null) {

                    mnElapsedSecond = 0;
                    return;
                }

                try {

                    mnElapsedSecond++;
                    mProgDlg.setMessage(loadingMessage + " (경과시간 : " + mnElapsedSecond + " 초)");
                    mElapsedTimerHandler.sendEmptyMessageDelayed(0, 1000);

                } catch (NullPointerException ne) {

                }
            }
        };


        /**
         * Runs on a worker thread; the work it calls builds mSample and may download and copy
         * files, so it must not touch views.
         */
        protected Void doInBackground(Void... param) {

            Void result = loadFiles(param);

            return result;
        }

        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void onPreExecute() {

            // In preview no dialog is made, so the first elapsed tick finds mProgDlg null and
            // stops at once.
            if (isPreview == false) {
                //컨텐츠 로딩창 표시
                mProgDlg = new ProgressDialog(context);
                mProgDlg.setCancelable(true);
                mProgDlg.setMessage(loadingMessage);
                mProgDlg.show();
            }

            // 타이머 실행
            if (mElapsedTimerHandler != null) {

                mElapsedTimerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }


        /**
         * Runs instead of onPostExecute when the task is cancelled, so setupPages is not reached.
         */
        protected void onCancelled() {
            super.onCancelled();

            if (mProgDlg != null) {
                mProgDlg.dismiss();
            }

            if (mElapsedTimerHandler != null) {
                mElapsedTimerHandler.removeCallbacks(null);
            }
        }

        /**
         * The background step only resolves the local image set through showNetworkErrorDialog,
         * which fills mszSaveFolder and mSample; the result is always null.
         */
        protected Void loadFiles(Void... param) {

            showNetworkErrorDialog();
            return null;
        }

        /**
         * Pages are built only while the flipper exists, and onDestroy nulls it, so a load that
         * finishes after the screen has closed skips view setup. awaitingEndResponse is cleared
         * even when setupPages has finished the activity.
         */
        protected void onLoadFinished(Void result) {

            if (myViewFlipper != null) {
                setupPages();
            }

            if (mProgDlg != null && mProgDlg.isShowing()) {
                mProgDlg.dismiss();
                mProgDlg = null;
            }

            // 타이머 실행 중지
            if (mElapsedTimerHandler != null) {
                mElapsedTimerHandler.removeCallbacks(null);
                mElapsedTimerHandler = null;
            }
            awaitingEndResponse = false;
        }
    }

    boolean handlerSwitch = false;


    /**
     * setupPages resets to page 1, so the progress saved before it is reapplied afterwards;
     * progress 0 needs no restore. The method returns early while mSample is still null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSample == null) {
            return;
        }
        int lnPage = pageSeekBar.getProgress();
        setupPages();

        if (lnPage > 0) {
            myViewFlipper.setCurrentImageView(lnPage);
            pageSeekBar.setProgress(lnPage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Only the guide and download-manager buttons are routed here; onCreate registers the
        // download button only when the application is not initialized.
        switch (v.getId()) {
            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;
            case R.id.btn_guide:
                onGuideSub(v);
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        // FLAG_SECURE blocks screenshots and screen recording, and it is added only for this one
        // package name.
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            // 앱 스크린샷 방지
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // 가이드 버튼
        View btnGuide = findViewById(R.id.btn_guide);
        btnGuide.setOnClickListener(this);

        // 다운로드 버튼
        Button btnDownloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
        Button btnDownloadMgrShadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
        // The download manager button and its shadow are shown and made clickable only while
        // LorralioApplication.initialized is false.
        if (LorralioApplication.initialized == true) {
            btnDownloadMgr.setVisibility(View.GONE);
            btnDownloadMgrShadow.setVisibility(View.GONE);
        } else {
            btnDownloadMgr.setVisibility(View.VISIBLE);
            btnDownloadMgrShadow.setVisibility(View.VISIBLE);
            btnDownloadMgr.setOnClickListener(this);
        }

        // The countdown starts only when both inherited values match. goyongControlTime is in
        // minutes and is converted to ms, so "2" gives 120000; a non-numeric or empty value makes
        // parseInt throw here, since only the page buttons default an empty value.
        if (carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e(mszTAG, "mszIsGoyong is " + carrierName);
            Log.e(mszTAG, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(mszTAG, "mszIsGoyongControlMessage is " + appId);
            mGoyongCountDown = (Integer.parseInt(goyongControlTime) * 60) * 1000;

            // 서버로부터 받은 제어시간으로 카운트 다운 시작
            mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100);
        }

        widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // Returns false so the button still gets its normal click; the isOnline mark set on
        // ACTION_DOWN is read by onSingleTapConfirmed, which fires after this touch.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    isOnline = true;

                return false;
            }
        });

        //현재 사용안하는 버튼
        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
        viewModeSwapButton.setVisibility(View.GONE);

        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);

        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);

        contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);


        // While isDownloading is set, the question and widget buttons are hidden.
        if (isDownloading == true) {

            ImageButton btn_show = null;
            btn_show = (ImageButton) findViewById(R.id.btn_question);
            btn_show.setVisibility(View.GONE);

            btn_show = null;
            btn_show = (ImageButton) findViewById(R.id.btn_widjet);
            btn_show.setVisibility(View.GONE);
        }

        mAutoHideHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (isEnableHide) {

                    hideControls();
                }
            }
        };


        // enabled is shared from LorralioActivity, so the previous screen's control visibility
        // carries over to this one.
        if (enabled) {
            showControls();
        } else {
            hideControls();
        }

        pageTotalText = (TextView) findViewById(R.id.tvPageTotal_new);
        pageNowText = (TextView) findViewById(R.id.tvPageNow_new);

        totalTime = (TextView) findViewById(R.id.totalTime);
        currentTime = (TextView) findViewById(R.id.currentTime);
        indicatorTimeTotalText = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
        indicatorTimeRunText = (TextView) findViewById(R.id.tvIndicatorTimeRun);

        myViewFlipper = (MyViewFlipper) findViewById(R.id.flipper);
        myViewFlipper.setFocusable(true);
        myViewFlipper.setFocusableInTouchMode(true);
        // The flipper receives the display width and height through pendingIndex and lastIndex.
        myViewFlipper.pendingIndex = getWindowManager().getDefaultDisplay().getWidth();
        myViewFlipper.lastIndex = getWindowManager().getDefaultDisplay().getHeight();

        pageSeekBar = (SeekBar) findViewById(R.id.seekBar);
        pageSeekBar.setOnSeekBarChangeListener(seekBarListener);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if its horizontal speed exceeds imageMaxWidth, its vertical
                // speed stays under imageMaxHeight and no seek bar drag is in progress; a counted
                // fling is consumed, and dispatchTouchEvent then keeps it from the views.
                if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight && isSeeking == false) {
                    // Records whether the controls are up, so a move to another object opens the
                    // next screen in the same state.
                    LorralioActivity.enabled = top.getVisibility() == View.VISIBLE;
                    // A negative x velocity (finger moving left) goes forward: to the next page,
                    // or to the next object from the last page. A rightward fling goes back in the
                    // same way.
                    if (velocityX < 0) {
                        if (mnPageNow < mnPageTotal) {
                            showNextPage();
                        } else if (mnPageNow == mnPageTotal) {
                            moveToNextObject();
                        }
                    } else {
                        if (mnPageNow > 1) {
                            showPreviousPage();
                        } else if (mnPageNow == 1) {
                            moveToPreviousObject();
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.i(getLocalClassName(), "onSingleTapConfirmed");

                // Taps are resolved in order. A tap that began on the widget button cancels the
                // auto-hide while the status bar is shown; if the status bar is not shown, such a
                // tap does nothing and isOnline stays set. An open right menu is closed and the
                // hide rescheduled; right after a page move the tap only restarts the 5 s hide;
                // otherwise the controls toggle.
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                        mAutoHideHandler.removeMessages(0);
                    }
                } else if (rightMenu.getVisibility() == View.VISIBLE) {
                    onHideWidjet(null);
                    mAutoHideHandler.sendEmptyMessageDelayed(0, 5000);
                } else if (isNextByFlick) {
                    isNextByFlick = false;
                    mAutoHideHandler.removeMessages(0);
                    mAutoHideHandler.sendEmptyMessageDelayed(0, 5000);
                } else {
                    toggleControls();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                return super.onDoubleTap(e);
            }
        });

        String szJsonData = "";


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            szJsonData = extras.getString("jsonItem");

            mszSubjectCode = extras.getString("subjCode");

            mnObjectNo = extras.getInt("objectNo");
            // Missing keys read as 0 through getInt.
            mnPageNo = extras.getInt("pageNo");

            // 페이지 정보 가져오기
            int[] pageInfo = getCurrentPageNo(mnObjectNo, mnPageNo);

            // The first element of getCurrentPageNo's result is shown as the total and the second
            // as the current number.
            pageTotalText.setText("" + pageInfo[0]);
            pageNowText.setText("" + pageInfo[1]);

        } else {

            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            // finish() does not return from onCreate; with no extras szJsonData stays empty, so
            // the JSON parse below throws and is caught.
            finish();
        }


        try {
            JSONObject JsonData = new JSONObject(szJsonData);

            // getString throws JSONException when a key is missing, so both keys are needed for
            // the URLs and for the delayed PageInfoTask.
            String szMainFile = JsonData.getString("mainFile");
            String szSubFile = JsonData.getString("subFile");


            if (courseCode.contains("mContents1")) {

                if(isRefreshing == true) {
                    mszMainFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + szMainFile;
                    mszSubFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + szSubFile;
                } else {
                    mszMainFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + szMainFile;
                    mszSubFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + szSubFile;
                }

            } else {
                mszMainFileUrl = courseCode + szMainFile;
                mszSubFileUrl = courseCode + szSubFile;
            }

            titleView = (TextView) findViewById(R.id.txtTitle);

            subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);

            objectView = (TextView) findViewById(R.id.txtIndicatorObject);

            final Handler h = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    new PageInfoTask().execute();

                }
            };

            // PageInfoTask starts 500 ms later through a throwaway main-thread Handler, and only
            // if the JSON parsed.
            h.sendEmptyMessageDelayed(0, 500);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The image load starts even when parsing failed, with whatever URL values are set by
        // then.
        loadContent();


        if (LorralioApplication.initialized == true) {
            saveProgress(true);
        }

    }

    /**
     * Resolves the images for this object without touching views, since it runs on the load task's
     * worker thread. An existing folder is listed for JPEG files; otherwise images are copied out
     * of a file in the app's external files directory (when initialized) or out of a freshly
     * downloaded file, and the copied list becomes mSample.
     */
    public void showNetworkErrorDialog() {

        String szMainFile = mszMainFileUrl;


        Log.e(mszTAG, "[mszMainFile]==============" + mszMainFileUrl);

        // The file name is the last path segment of the URL and the folder name is message_lesson_
        // plus the name before its first dot, the prefix the downloaded files carry.
        String[] arrFilePath = szMainFile.split("/");

        String szFileFullName = "";
        if (arrFilePath != null) {
            // For example, a URL ending in "/p1.zip" yields "p1.zip", and with message "M" and
            // lesson "3" the folder becomes "M_3_p1".
            szFileFullName = arrFilePath[arrFilePath.length - 1];
        }


        // The dot is escaped because split takes a regular expression, and a bare dot would match
        // every character.
        String[] arrFileName = szFileFullName.split("\\.");

        String szFileName = "";
        if (arrFileName != null) {
            szFileName = message + "_" + lesson + "_" + arrFileName[0];
        }


        mszSaveFolder = szFileName;


        Log.e(mszTAG, "[mszMainFile1]==============" + mszSaveFolder);


        // Every path below is rooted at storageDirectory/defaultCategory, the same base that
        // setupFlipper uses, so the folder name alone links the two.
        String szSaveFilePath = storageDirectory + "/" + defaultCategory;


        Log.e(mszTAG, "[mszMainFile2]==============" + szSaveFilePath);

        String szSaveFolderFullPath = szSaveFilePath + "/" + mszSaveFolder;

        File f = new File(szSaveFolderFullPath);

        if (f.exists() == true) {

            //해당폴더 return
            mSample = FileUtils.listFilesByExtension(f, "jpg");

            Log.e(mszTAG, "[mszMainFile3]==============" + szSaveFilePath);

        } else {


            if (LorralioApplication.initialized) {

                // The source is the external storage path /Android/data/com.lorralio.kspace/files/
                // followed by the folder name and the second dot-separated part of the URL's file
                // name, so that name must contain a dot; "p1.zip" gives "M_3_p1.zip".
                String szSavePath2 = storageDirectory + "/" + defaultCategory + "/" + mszSaveFolder;

                String szSvePath3 = "/Android/data/com.lorralio.kspace/files/";
                szSvePath3 = Environment.getExternalStorageDirectory().getAbsolutePath() + szSvePath3 + mszSaveFolder + "." + arrFileName[1];

                Log.e(mszTAG, "[mszMainFile4]==============" + szSavePath2);

                mSample = FileUtils.copyAndListImages(szSvePath3, szSavePath2, false);

            } else {

                String[] arrFilePath2 = mszMainFileUrl.split("/");
                String szFileFullName2 = arrFilePath2[arrFilePath2.length - 1];
                String szFileFullName3 = message + "_" + lesson + "_" + szFileFullName2;


                Log.e(mszTAG, "[mszMainFile5]==============" + szFileFullName3);


                String szSaveFilePath3 = ((LorralioApplication) getApplication()).downloadDir + "/" + szFileFullName3;

                // downloadFile saves the URL into the category directory, and its result is joined
                // to that same directory as the copy source; the images copied into the save
                // folder become mSample.
                String szDownloadedName = FileUtils.downloadFile(szMainFile, szSaveFilePath);

                String szSaveFolderPath2 = storageDirectory + "/" + defaultCategory + "/" + szDownloadedName;
                String szSaveFolderPath3 = storageDirectory + "/" + defaultCategory + "/" + mszSaveFolder;


                Log.e(mszTAG, "[mszMainFile6]==============" + szSaveFolderPath3);

                mSample = FileUtils.copyAndListImages(szSaveFolderPath2, szSaveFolderPath3, false);
            }
        }
    }

    /**
     * Requires a non-empty list whose first entry has a jpg extension in any case, and a null
     * first entry is checked as "." instead. Any other case shows a toast and finishes the screen,
     * and only the first entry's extension is checked.
     */
    private void setupPages() {
        if (mSample != null && mSample.size() > 0) {
            String szExt = FileUtils.getFileExtension((mSample.get(0) != null ? mSample.get(0) : ".").toLowerCase());
            if ("jpg".equals(szExt) == true) {
                setupFlipper(mSample);
                mnPageTotal = mSample != null ? mSample.size() : 0;

                mnPageNow = 1;

                pageSeekBar.setMax(mnPageTotal - 1);
                pageSeekBar.setProgress(0);

                // With one image the bar is set to max 1 and progress 1 instead of 0 and 0;
                // onProgressChanged ignores this because the list has fewer than two items, and
                // the labels below still read 1 of 1.
                if (mSample.size() == 1) {
                    pageSeekBar.setMax(1);
                    pageSeekBar.setProgress(1);
                }

                indicatorTimeTotalText.setText(mnPageTotal + "");
                indicatorTimeRunText.setText(mnPageNow + "");
                totalTime.setText(mnPageTotal + "");
                currentTime.setText(mnPageNow + "");

            } else {
                Toast.makeText(context, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
                finish();
            }

        } else {

            Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Three ImageViews are handed to the flipper together with every page path, whatever the page
     * count. Each path is storageDirectory/defaultCategory/mszSaveFolder/name, so mszSaveFolder
     * must already be set by the load step.
     */
    private void setupFlipper(List<String> list) {
        // initialize viewFlipper
        ImageView[] imageViewArr = new ImageView[]{(ImageView) findViewById(R.id.iv_flipper_01)
                , (ImageView) findViewById(R.id.iv_flipper_02)
                , (ImageView) findViewById(R.id.iv_flipper_03)};

        List<String> szAttachImages = new ArrayList<String>();

        if (list != null && list.size() > 0) {

            String szFilePath = storageDirectory + "/" + defaultCategory + "/" + mszSaveFolder;
            for (int i = 0; i < list.size(); i++) {
                szAttachImages.add(szFilePath + "/" + list.get(i));
            }

            // setupPages sets the same total and bar max again right after this call.
            mnPageTotal = szAttachImages.size();
            pageSeekBar.setMax(mnPageTotal - 1);

            // set up the ViewFlipper
            myViewFlipper.setImages(szAttachImages, imageViewArr);

        } else {
            Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private TextView pageTotalText, pageNowText;
    private TextView totalTime, currentTime;

    public void toggleControls() {

        // The right menu is closed in either case.
        if (rightMenu.getVisibility() == View.VISIBLE) {
            // 위젯 박스 숨기기
            rightMenu.setVisibility(View.GONE);
        }

        // The top frame's visibility stands for all the controls: visible means hide, anything
        // else means show.
        if (top.getVisibility() == View.VISIBLE) {

            hideControls();

        } else {

            showControls();
        }
    }

    public void hideControls() {

        // Fade-outs play only for frames that are visible, so hiding twice does not replay them;
        // the frames become GONE either way and the dim background turns fully transparent.
        if (bottom.getVisibility() == View.VISIBLE) {
            Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
            bottom.startAnimation(bottomOut);
        }
        bottom.setVisibility(View.GONE);

        if (top.getVisibility() == View.VISIBLE) {
            Animation topOut = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
            top.startAnimation(topOut);
        }
        top.setVisibility(View.GONE);

        arrow.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);

        frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Always replays the fade-ins, dims the page with black at alpha 0x26 (38 of 255) and queues
     * the 5 s auto-hide.
     */
    public void showControls() {
        Animation topIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        top.startAnimation(topIn);
        top.setVisibility(View.VISIBLE);

        arrow.setVisibility(View.VISIBLE);

        Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(bottomIn);
        bottom.setVisibility(View.VISIBLE);

        frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));

        mAutoHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void moveToPreviousObject() {

        // 이동할 객체번호, 페이지번호 가져오기
        int[] nRet = getNextPosition(-1, mnObjectNo, mnPageNo);

        // 새로운 객체번호, 페이지번호
        int nObjectNo = nRet[0];
        int nPageNo = nRet[1];

        // An unchanged pair means there is no earlier object. Only in preview is the end dialog
        // shown: on confirm a downloading session switches to uploading, preview is cleared and
        // the screen closes. Outside preview nothing happens at the first object.
        if (mnObjectNo == nObjectNo && mnPageNo == nPageNo) {

            String szMessage = "학습 미리보기를 종료합니다.";
            if (isDownloading) {
                szMessage = "학습을 종료합니다.";
            }
            if (isPreview) {
                AlertDialog.Builder finishAlert = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(szMessage)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }

                                isPreview = false;
                                finish();
                            }
                        });
                finishAlert.show();
            }

        } else {

            // Otherwise progress is saved when initialized, and the target is recorded with
            // setCurrentPage before finish() closes this screen.
            if (LorralioApplication.initialized == true) {
                // 현재 페이지 정보 저장
                saveProgress(false);
            }

            // 객체번호 설정
            setCurrentPage(nObjectNo, nPageNo);

            finish();

        }
    }


    public void onLeftClick(View v) {

        // An empty goyongControlTime is stored as "1" first, so each press restarts the countdown
        // at one minute (60000 ms) or at the configured number of minutes.
        if (goyongControlTime.length() == 0) {
            goyongControlTime = "1";
        }
        int nTmp = Integer.parseInt(goyongControlTime) * 60 * 1000;
        mGoyongCountDown = nTmp;
        // Any page button press resets the countdown and lets the timer keep rescheduling itself.
        mGoyongTimerSwitch = false;

        // canGotoPage can veto the move, after the countdown has already been reset.
        if (!canGotoPage())
            return;

        // Makes a move to another object open the next screen with the controls shown.
        enabled = true;

        if (mnPageNow > 1)
            this.showPreviousPage();
        else if (mnPageNow == 1) {

            moveToPreviousObject();
        }


    }

    /**
     * Mirrors moveToPreviousObject with +1; at the last object a completion message replaces the
     * end message. When b_eduNextStudyPoint is set, a next object that was found is only logged
     * and the screen stays open.
     */
    public void moveToNextObject() {

        // 이동할 객체번호, 페이지번호 가져오기
        int[] nRet = getNextPosition(1, mnObjectNo, mnPageNo);

        // 새로운 객체번호, 페이지번호
        int nObjectNo = nRet[0];
        int nPageNo = nRet[1];

        if (mnObjectNo == nObjectNo && mnPageNo == nPageNo) {

            String szMessage = "학습 미리보기를 완료하였습니다.";
            if (isDownloading) {
                szMessage = "학습을 완료하였습니다.";
            }
            if (isPreview) {
                AlertDialog.Builder finishAlert = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(szMessage)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }

                                isPreview = false;
                                finish();
                            }
                        });
                finishAlert.show();
            }
        } else {


            if (b_eduNextStudyPoint) {

                Log.e(mszTAG, "b_eduNextStudyPoint " + b_eduNextStudyPoint);

            } else {

                if (LorralioApplication.initialized == true) {
                    // 현재 페이지 정보 저장
                    saveProgress(false);
                }

                // 객체번호 설정
                setCurrentPage(nObjectNo, nPageNo);

                finish();

            }
        }
    }

    public void onRightClick(View v) {

        if (goyongControlTime.length() == 0) {
            goyongControlTime = "1";
        }
        int nTmp = Integer.parseInt(goyongControlTime) * 60 * 1000;
        mGoyongCountDown = nTmp;
        mGoyongTimerSwitch = false;


        // Same countdown reset and gate as onLeftClick, followed by the next page, or by the next
        // object from the last page.
        if (!canGotoPage()) {
            return;
        }

        enabled = true;

        if (mnPageNow < mnPageTotal) {
            this.showNextPage();
        } else if (mnPageNow == mnPageTotal) {

            moveToNextObject();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch before any view; when it reports the event
        // handled, as a counted fling does, the views never receive it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void showPreviousPage() {

        // Set even when no move follows, so the next single tap only restarts the hide timer.
        isNextByFlick = true;

        int nProgress = pageSeekBar.getProgress();

        // Seek bar progress serves as the zero-based index: from progress 3 the flipper slides
        // back to image 2 and the bar is set to 2, and the listener then shows page 3. At progress
        // 0 nothing moves.
        if (nProgress > 0) {
            myViewFlipper.slideToImage(true, --nProgress);
            pageSeekBar.setProgress(nProgress);
        }

    }

    public void showNextPage() {

        isNextByFlick = true;

        int nProgress = pageSeekBar.getProgress();

        // The last index, mnPageTotal - 1, is the stop: with 12 pages, progress 3 slides to 4
        // (page 5), and progress 11 stays put.
        if (nProgress < mnPageTotal - 1) {
            myViewFlipper.slideToImage(false, ++nProgress);
            pageSeekBar.setProgress(nProgress);
        }
    }

    protected void loadContent() {

        // Each call starts a new task.
        ContentLoadTask tAsk = new ContentLoadTask();
        tAsk.execute();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown from rescheduling, though a tick already queued still runs once.
        // Nulling myViewFlipper below also makes a load that finishes later skip setupPages.
        mGoyongTimerSwitch = true;

        //이미지 삭제

        if (myViewFlipper != null) {

            // currentBitmap is static on MyViewFlipper, so it is recycled and cleared here for
            // every instance.
            if (MyViewFlipper.currentBitmap != null) {
                MyViewFlipper.currentBitmap.recycle();
                MyViewFlipper.currentBitmap = null;
            }

            myViewFlipper.removeAllViews();

            myViewFlipper = null;


        }
    }


}
