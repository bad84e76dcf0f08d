/*
 * Runs one quiz page in a WebView and adds a voice-recording panel: the page calls JsBridge
 * methods to open the panel, stream question or answer audio, or pass upload details, while the
 * activity records into a temporary folder with MediaRecorder, plays through one shared
 * MediaPlayer and uploads the take. Landscape and portrait each have their own panel, so the
 * button, seekbar and label fields are rebound whenever orientation matters. mRecordState,
 * mPlayState, b_btRec and temp1 decide which buttons are enabled. Page moves use getNextPosition
 * and setCurrentPage, and an optional countdown ends in a dialog that moves to the next page.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Many fields and helpers used below (manifestMap, courseCode, enabled, isDownloading,
 * saveProgress, getNextPosition, setCurrentPage, stopRecorder, getVoiceFileName and others) come
 * from LorralioActivity; this class only reads and writes them.
 */
public class EduContView41 extends LorralioActivity {
    //for goyong (남은 시간, ms)
    static int goyongTimeLeft;
    /**
     * Kept so the anonymous listeners and bridge runnables can build Toasts without qualifying the
     * outer instance.
     */
    Context activityContext;
    ImageButton btnPlay;
    ImageButton btnStop;
    ImageButton btnModeSwap;
    ImageButton btnSend;
    /**
     * Right-side widget menu; a confirmed single tap hides it when visible, and hideControls
     * always hides it together with the top bar and arrow.
     */
    LinearLayout Menu;
    FrameLayout top;
    FrameLayout arrow;
    FrameLayout bottom;
    /**
     * Landscape record panel; bottomP is the portrait one. Both stay in the layout, and the bottom
     * field points at whichever matches the current orientation.
     */
    FrameLayout bottomL;
    FrameLayout bottomP;
    LinearLayout cpage_total;

    // 음성재생 섹션
    private SeekBar seekbar;
    private TextView totaltime;
    private TextView currenttime_play;

    /**
     * Hosts the quiz page; JsBridge callbacks from this page drive the record panel, and the
     * activity calls page functions back through javascript: URLs.
     */
    WebView wvHTML;

    // 제스처 감지
    public GestureDetector gd;

    /**
     * Created by showNetworkErrorDialog with ProgressDialog.show, then shown and dismissed again
     * by the WebViewClient as further page loads start and finish.
     */
    ProgressDialog mDialog7;

    private TextView tvPageTotal;
    private TextView tvPageNow;

    /**
     * A new MediaRecorder is built for every take by prepareRecorder and released when the take
     * ends; it is null when prepare failed, which recordControl checks before starting.
     */
    private MediaRecorder recorder;

    ImageButton btnWidjet;
    ImageButton btnRecord;

    final String TAG = "EduContView41";

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Routes the guide and download-manager buttons; the download button only gets this listener
     * when LorralioApplication.initialized is false, so in that mode its case never fires.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_downloadMgr:
                onDownloadSub(v);
                break;
            case R.id.btn_guide:
                onGuideSub(v);
                break;

        }
    }

    /**
     * Clearing rPlay and setting timerStopped first makes the position handler and the countdown
     * handler stop rescheduling themselves, so no later tick touches the released player.
     */
    @Override
    public void onDestroy() {
        rPlay = false;
        timerStopped = true;
        // 재생 정리
        if (player != null) {
            mPlayState = mPlayStateStop;
            // A player in any state can be released, but stop() is only called while it is
            // playing, because stopping an unprepared or already reset player would throw
            // IllegalStateException.
            if (player.isPlaying()) {
                player.stop();
            }
            // After release the player cannot be used again; the position handler returns on its
            // next tick because rPlay is already false.
            player.release();
        }
        // 녹음 정리
        if (recorder != null) {
            // The recorder is stopped and released only while a take is in progress; after
            // recordControl has ended a take, the object was already released there.
            mRecordState = mRecordStateStop;
            if (isRecording) {
                isRecording = false;
                stopRecorder(recorder);
                recorder.release();
            }
        }
        // 임시 녹음 폴더 삭제
        if (mVoiceDir.exists()) com.lorralio.common.FileUtils.deleteRecursive(mVoiceDir);
        // The temporary recording folder is deleted before this call, so an unsent take does not
        // survive the activity.
        super.onDestroy();
    }

    /**
     * Quiz page URL built in onCreate and loaded by showNetworkErrorDialog; url2 is the popup page
     * handed to EduPopView1 by btnShowPopupClick.
     */
    String url = "";
    String url2 = "";

    /**
     * Starts true because ProgressDialog.show already displays mDialog7 for the first load;
     * onPageStarted only reopens the dialog once a previous load has finished and set this back to
     * false.
     */
    private boolean b_pageLoading = true;

    boolean b_eduNavi = false;
    boolean b_canMoveWorkPage = false;

    /**
     * Subject code, object number and page number from the intent extras; b_oid and b_page are the
     * current position that getNextPosition steps from.
     */
    String b_subj3 = "";
    int b_oid = 1;
    int b_page = 1;



    /**
     * Recording states. recordControl is handed the current state and switches to the other one:
     * Stop starts a take, Start ends it.
     */
    final int mRecordStateStop = 0;
    final int mRecordStateStart = 1;
    int mRecordState = mRecordStateStop;

    /**
     * Playback states for the shared player; setPlaybackState applies a state to both the player
     * and the four panel buttons.
     */
    final int mPlayStateStop = 0;
    final int mPlayStateStart = 1;
    final int mPlayStatePause = 2;
    int mPlayState = mPlayStateStop;

    // 0: 질문 듣기, 1: 답변 듣기, 2: 내 녹음 듣기
    int answerType = 0;

    /**
     * One player serves the local take and the streamed question and answer audio; every new
     * source begins with reset(), so only one clip is ever loaded at a time.
     */
    private MediaPlayer player = new MediaPlayer();

    // 음성 녹음 후 누적시간
    int timeRecordAccumulate = 0;

    // 녹음이 끝나 재생 가능한지 여부
    boolean b_btRec = false;
    /**
     * Total duration text of the last prepared clip, kept so onConfigurationChanged can refill the
     * new total-time label after rotation.
     */
    String timeStringRecord = "00:00";

    // 음성 녹음 임시 폴더
    final private String strVoiceDir = storageDirectory + "/tmpVoice";
    /**
     * Created empty in onCreate, refilled by prepareRecorder if it has gone missing, and deleted
     * in onDestroy.
     */
    final private File mVoiceDir = new File(strVoiceDir);

    /**
     * Replaced by getVoiceFileName() at the start of every take; togglePlayback and onSendClick
     * both read the file at this name, so they always use the latest take.
     */
    private String voiceFileName = "1.3gp";

    // 재생 파일 전체 길이 (ms)
    int onTime = 100;

    /**
     * Last playback position in ms, written by the position handler and the seekbar listener and
     * restored onto the new seekbar after rotation; it is reset to 0 when a clip completes.
     */
    int mediaPosition = 0;
    /**
     * Gate for the 200 ms position handler: it keeps rescheduling only while this is true, and
     * stop, pause and onDestroy set it false.
     */
    private boolean rPlay = true;

    // 하단 녹음 컨트롤 표시 여부
    private boolean temp1 = false;

    /**
     * Set false by the page's touchstart callback and by every confirmed single tap, and true by
     * the page's touchend callback.
     */
    boolean touchAllowed = false;

    /**
     * Both panels exist in the layout, so on rotation the fields are pointed at the controls of
     * the new orientation and their look is rebuilt from mRecordState, mPlayState and b_btRec; the
     * landscape branch repeats the same state table.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로 모드: 하단 컨트롤을 세로용으로 전환
            String title = cookieHeader;
            String subTitle = cookieHeader;
            if(title.length() > 6){
                title = title.substring(0, 6) + "...";
                subTitle = subTitle.substring(0, 6) + "...";
            }
            titleView.setText(title);
            subTitleView.setText(subTitle);
            // Both panels are hidden first so the one from the old orientation cannot stay
            // visible; the new one is shown only if temp1 says the panel was open.
            bottomL.setVisibility(View.GONE);
            bottomP.setVisibility(View.GONE);
            bottom = bottomP;
            if (temp1) {
                bottom.setVisibility(View.VISIBLE);
            }
            btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnModeSwap.setBackgroundResource(R.drawable.btn_html);
            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            seekbar = (SeekBar) findViewById(R.id.seekBarP);

            // The listener is attached again because this is a different SeekBar instance from the
            // one used before the rotation.
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            // Portrait-only padding from the seekbar and seekbar2 dimensions; the landscape branch
            // leaves the seekbar padding as it is in the layout.
            int p = this.getResources().getDimensionPixelOffset(R.dimen.seekbar);
            int p2 = this.getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            seekbar.setPadding(p, 0, p2, 0);

            totaltime = (TextView) findViewById(R.id.totalTimeP);
            currenttime_play = (TextView) findViewById(R.id.currentTimeP);
            // With a finished take the seekbar is restored to max onTime and progress
            // mediaPosition, e.g. a 75,400 ms clip paused at 30,000 ms comes back at that
            // position, with the saved total time text.
            if (b_btRec) {
                seekbar.setEnabled(true);
                seekbar.setMax(onTime);
                seekbar.setProgress(mediaPosition);
                totaltime.setText(timeStringRecord);
            }
            else {
                seekbar.setEnabled(false);
            }

            // The branches are tested in order: no take and not recording, then recording, then a
            // finished take in the start, stop or pause play state. The button looks match what
            // recordControl and setPlaybackState set for the same states.
            if (!b_btRec && mRecordState == mRecordStateStop) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mRecordState == mRecordStateStart) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (b_btRec && mPlayState == mPlayStateStart){
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (b_btRec && mPlayState == mPlayStateStop) {
                mPlayState = mPlayStateStop;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (b_btRec && mPlayState == mPlayStatePause) {
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로 모드: 하단 컨트롤을 가로용으로 전환
            String title = cookieHeader;
            String subTitle = cookieHeader;
            // Landscape allows twenty characters before cutting, e.g. a 25-character name becomes
            // its first 20 characters plus "...".
            if(title.length() > 20){
                title = title.substring(0, 20)+"...";
                subTitle = subTitle.substring(0, 20)+"...";
            }
            titleView.setText(title);
            subTitleView.setText(subTitle);
            bottomL.setVisibility(View.GONE);
            bottomP.setVisibility(View.GONE);
            bottom = bottomL;
            if (temp1) {
                bottom.setVisibility(View.VISIBLE);
            }

            // In landscape the mode-swap button gets the btn_mp4 background, while the portrait
            // branch above uses btn_html.
            btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnModeSwap.setBackgroundResource(R.drawable.btn_mp4);
            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            seekbar = (SeekBar) findViewById(R.id.seekBarL);
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            totaltime = (TextView) findViewById(R.id.totalTimeL);
            currenttime_play = (TextView) findViewById(R.id.currentTimeL);
            if (b_btRec) {
                seekbar.setEnabled(true);
                seekbar.setMax(onTime);
                seekbar.setProgress(mediaPosition);
                totaltime.setText(timeStringRecord);
            }
            else {
                seekbar.setEnabled(false);
            }

            if (!b_btRec && mRecordState == mRecordStateStop) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (mRecordState == mRecordStateStart) {
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (b_btRec && mPlayState == mPlayStateStart){
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (b_btRec && mPlayState == mPlayStateStop) {
                mPlayState = mPlayStateStop;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (b_btRec && mPlayState == mPlayStatePause) {
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }

        }
        // 방향이 변경 되었을 때 뷰를 다시 그려준다.
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_rootview);
        // Asks the root layout to redraw after the panel swap; postInvalidate only queues the
        // redraw.
        layout.postInvalidate();

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViewById is used right after this call, so the content view must already be set when
        // it returns. The rest of onCreate wires views, reads the intent extras, builds url and
        // url2, sets the titles, picks the panel for the current orientation and starts loading
        // the page.
        super.onCreate(savedInstanceState);

        activityContext = this;

        // 녹화 방지
        if("com.multicampus.kspace.mhme".equals(activityContext.getPackageName())){
            // FLAG_SECURE keeps the window out of screenshots and screen recordings; it is applied
            // only when the app runs under the package name checked above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.btn_guide).setOnClickListener(this);
        // 다운로드 관리 버튼 표시
        Button btnDownloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
        Button btnSh = (Button) findViewById(R.id.btn_downloadMgr_shadow);
        // When initialized is true the download manager button and its shadow are hidden;
        // otherwise both are shown and the button is routed to onClick.
        if(LorralioApplication.initialized){
            btnDownloadMgr.setVisibility(View.GONE);
            btnSh.setVisibility(View.GONE);
        }
        else{
            btnDownloadMgr.setVisibility(View.VISIBLE);
            btnSh.setVisibility(View.VISIBLE);
            btnDownloadMgr.setOnClickListener(this);
        }

        // 녹음 임시 폴더 초기화 (기존 tmpVoice 삭제 후 생성)
        if (mVoiceDir.exists()) com.lorralio.common.FileUtils.deleteRecursive(mVoiceDir);
        // Deleting and then recreating the folder makes each visit start with an empty tmpVoice
        // directory.
        com.lorralio.common.FileUtils.makeDirs(mVoiceDir);

        //for goyong
        if (carrierName.equals("Y") && studyStatus.equals("ING") ) {
            Log.e(TAG, "mszIsGoyong is " + carrierName);
            Log.e(TAG, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(TAG, "mszIsGoyongControlMessage is " + appId);
            // goyongControlTime is read as minutes and turned into ms, e.g. "30" gives 30 * 60 *
            // 1000 = 1,800,000. parseInt throws NumberFormatException if the text is not a whole
            // number.
            goyongTimeLeft = Integer.parseInt(goyongControlTime) * 60*1000;
            // The first tick comes after 100 ms; each tick then subtracts 1000 and reschedules
            // itself after 1000 ms.
            goyongTimerHandler.sendEmptyMessageDelayed(0, 100);
        }


        bottomL = (FrameLayout) findViewById(R.id.bottom_L);
        bottomP = (FrameLayout) findViewById(R.id.bottom_P);
        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        // Marks isOnline on the press of the widget button so the confirmed single tap that
        // follows does not also toggle the menu; returning false leaves the normal click handling
        // of the button in place.
        btnWidjet.setOnTouchListener (new View.OnTouchListener () {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                if (event.getAction () == MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }
                return false;
            }
        });
        Menu = (LinearLayout) findViewById(R.id.rightMenu);
        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        cpage_total = (LinearLayout) findViewById(R.id.contViewPage);
        cpage_total.setVisibility(View.GONE);

        // Hides the question and widget buttons while isDownloading is set.
        if(isDownloading){
            ImageButton bt1 = (ImageButton) findViewById(R.id.btn_question);
            ImageButton bt2 = (ImageButton) findViewById(R.id.btn_widjet);
            bt1.setVisibility(View.GONE);
            bt2.setVisibility(View.GONE);
        }

        // enabled is set true by the left and right buttons and by onFling, so it decides whether
        // the top bar and arrow start shown.
        if (enabled) showControls();
        else hideControls();


        // Labels for the page counter, filled from getCurrentPageNo once the extras are read.
        tvPageTotal = (TextView)findViewById (R.id.tvPageTotal);
        tvPageNow = (TextView)findViewById (R.id.tvPageNow);


        wvHTML = (WebView) findViewById(R.id.wvHTML);
        titleView = (TextView) findViewById(R.id.txtTitle);

        subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
        objectView = (TextView) findViewById(R.id.txtIndicatorObject);


        // 제스처 감지
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // imageMaxWidth and imageMaxHeight are compared against fling speeds in px/s: a
                // fast horizontal and slow vertical swipe counts. Only a right-to-left swipe
                // (velocityX below 0) asks the page for the next question; a left-to-right swipe
                // is still consumed.
                if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight) {

                    // Copies the current visibility of the top bar into enabled.
                    if (top.getVisibility() == View.VISIBLE) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    if (velocityX < 0) { // 오른쪽 -> 왼쪽
                        moveNextQuiz3();
                    }
                    return true;
                }
                return false;

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // A tap that began on the widget button (isOnline set) does not change the menu,
                // and isOnline is cleared only when isStatusBarShown is true. Any other tap hides
                // an open menu, or else flips the top bar and arrow.
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                    }
                }
                else {
                    if (Menu.getVisibility () == View.VISIBLE) {
                        onHideWidjet (null);
                    }
                    else {
                        toggleMenu ();
                    }
                }

                touchAllowed =false;
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });


        // Expected extras: jsonItem, subjCode, objectNo and pageNo. getInt returns 0 for a missing
        // number, so b_oid and b_page would become 0.
        Bundle bundle = getIntent().getExtras();
        String _jsonItem = "";
        if (bundle != null) {
            _jsonItem = bundle.getString("jsonItem");
        }
        if(bundle != null) {
            b_subj3 = bundle.getString("subjCode");
            b_oid = bundle.getInt("objectNo");
            b_page = bundle.getInt("pageNo");

            // 현재 페이지 번호 갱신
            int[] _ar = getCurrentPageNo(b_oid, b_page);
            tvPageTotal.setText(_ar[0] + "");
            tvPageNow.setText(_ar[1] + "");
        }
        else {
            // finish() only schedules the close; the rest of onCreate still runs with _jsonItem
            // left as it was.
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }


        try {
            // url is quizUrlBase + courseCode + mainFile + "&p_oid=..&p_page=..", e.g. object 2
            // and page 3 end the URL with "&p_oid=2&p_page=3".
            JSONObject json = new JSONObject(_jsonItem);
            mainFileName = json.getString("mainFile");
            String welcome = "";
            welcome = "&p_oid=" + b_oid + "&p_page=" + b_page;
            url = quizUrlBase + courseCode +  mainFileName + welcome;

            String subFile = json.getString("subFile");

            if(debugMode) {
                url2 = pendingUrl;
            }
            else {
                if(subFile.contains("http://") || subFile.contains("https://")) {
                    url2 = subFile;
                }
                else {
                    url2 = cdnBaseUrl + subFile;
                }
            }

        } catch (JSONException e) {
            // A JSONException (missing mainFile or subFile, or text that is not a JSON object)
            // leaves url and url2 with whatever was assigned before the throw.
            e.printStackTrace();
        }

        // currentObjectNo is one-based and getValueAt takes a zero-based index, so object 1 reads
        // entry 0. errorText gets the object name and cookieHeader the lesson name; both feed the
        // title labels below.
        errorText = XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName", (currentObjectNo) - 1);
        cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);

        // Runs PageInfoTask 500 ms after onCreate through a one-off Handler on the main thread.
        new Handler() {
            @Override public void handleMessage(Message msg) {
                new PageInfoTask().execute();
            }
        }.sendEmptyMessageDelayed(0 , 500);

        // Orientation is judged by comparing display width and height. Landscape cuts the lesson
        // name at 20 and the object name at 8 characters, e.g. "Speaking Practice" becomes
        // "Speaking..."; portrait cuts at 6 and 4, giving "Spea...".
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            String title = cookieHeader;
            String subTitle = cookieHeader;
            if(title.length() > 20){
                title = title.substring(0, 20)+"...";
                subTitle = subTitle.substring(0, 20)+"...";
            }
            titleView.setText(title);
            subTitleView.setText(subTitle);

            String objectName = errorText;
            if (objectName.length() > 8) {
                objectName = objectName.substring(0, 8) + "...";
            }
            objectView.setText(objectName);
        } else {
            String title = cookieHeader;
            String subTitle = cookieHeader;
            if(title.length() > 6){
                title = title.substring(0, 6)+"...";
                subTitle = subTitle.substring(0, 6)+"...";
            }

            titleView.setText(title);
            subTitleView.setText(subTitle);

            String objectName = errorText;
            if (objectName.length() > 4) {
                objectName = objectName.substring(0, 4) + "...";
            }
            objectView.setText(objectName);
        }


        // 화면 방향에 따라 하단 녹음 컨트롤 초기화
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            // Initial panel state for landscape: only Record is enabled, Play, Stop and Send are
            // disabled, and the seekbar stays disabled until a take exists.
            bottom = bottomL;
            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
            btnRecord.setEnabled(true);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
            btnPlay.setEnabled(false);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
            btnStop.setEnabled(false);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);
            btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            btnSend.setEnabled(false);

            totaltime = (TextView) findViewById(R.id.totalTimeL);
            currenttime_play = (TextView) findViewById(R.id.currentTimeL);
            seekbar = (SeekBar) findViewById(R.id.seekBarL);
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            seekbar.setEnabled(false);

            btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnModeSwap.setBackgroundResource(R.drawable.btn_mp4);
        } else {
            // Same initial state as the landscape branch, bound to the portrait controls.
            bottom = bottomP;
            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
            btnRecord.setEnabled(true);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
            btnPlay.setEnabled(false);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
            btnStop.setEnabled(false);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);
            btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
            btnSend.setEnabled(false);

            totaltime = (TextView) findViewById(R.id.totalTimeP);
            currenttime_play = (TextView) findViewById(R.id.currentTimeP);
            seekbar = (SeekBar) findViewById(R.id.seekBarP);
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            seekbar.setEnabled(false);

            btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnModeSwap.setBackgroundResource(R.drawable.btn_mp4);
        }


        // When initialized is true the bundled offline_mode.html is loaded with no bridge or
        // clients set up; otherwise showNetworkErrorDialog configures the WebView and loads url.
        if (LorralioApplication.initialized) {
            wvHTML.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        }
        else {
            showNetworkErrorDialog();
        }


        // Progress is saved on entry only when initialized is true, the same condition the page
        // moves use.
        if (LorralioApplication.initialized) {
            saveProgress(true);
        }

    }

    // WebView 설정 후 콘텐츠 로드
    public void showNetworkErrorDialog() {
        // Enables JavaScript and zoom, registers JsBridge under two names, starts loading url,
        // opens the loading dialog and installs the clients; any exception during setup is printed
        // and the method returns.
        try {
            wvHTML.getSettings().setJavaScriptEnabled(true);
            wvHTML.getSettings().setBuiltInZoomControls(true);
            wvHTML.getSettings().setSupportZoom(true);
            // Two separate JsBridge objects are exposed, one as callStudyQuiz and one as
            // callTouch; both are inner-class instances, so they share this activity's state.
            wvHTML.addJavascriptInterface(new JsBridge(), "callStudyQuiz");
            wvHTML.addJavascriptInterface(new JsBridge(), "callTouch");
            wvHTML.requestFocus();
            wvHTML.setFocusable(true);
            wvHTML.setFocusableInTouchMode(true);
            wvHTML.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wvHTML.loadUrl(url);

            // Indeterminate and cancelable dialog with no title and loadingMessage as its text.
            mDialog7 = ProgressDialog.show(this, null, loadingMessage, true, true);

            wvHTML.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    Toast.makeText(activityContext, message, 3000).show();
                    result.confirm();
                    return true;
                }
            });

            wvHTML.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A later load inside the WebView reopens the dialog only when the previous
                    // load has finished.
                    super.onPageStarted(view, url, null);
                    if(!b_pageLoading){
                        mDialog7.onStart();
                        mDialog7.show();
                        b_pageLoading = true;
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Dismisses only while the dialog is still showing, and clears
                    // awaitingEndResponse together with the loading flag.
                    if(b_pageLoading && mDialog7.isShowing()) {
                        mDialog7.dismiss(); // 웹뷰 끝나면 닫아준다.
                        b_pageLoading = false;
                        awaitingEndResponse = false;
                    }
                }

                @Override
                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                    // A load error closes the dialog through the same steps as a finished page.
                    if(b_pageLoading && mDialog7.isShowing()) {
                        mDialog7.dismiss();
                        b_pageLoading = false;
                        awaitingEndResponse = false;
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowWidjet(View v) {
        // showLayout and hideLayout are LorralioActivity helpers that receive the menu, top bar
        // and arrow views.
        showLayout(v, Menu, this.top, this.arrow, null);
    }

    public void onHideWidjet(View v) {
        hideLayout(v, Menu, this.top, this.arrow, null);
    }



    public void toggleMenu() {

        // The menu is closed first, then the top bar and arrow are flipped based on the top bar's
        // visibility.
        if(this.Menu.getVisibility() == View.VISIBLE){
            this.Menu.setVisibility(View.GONE);
        }
        if (this.top.getVisibility() == View.VISIBLE) this.hideControls();
        else this.showControls();

    }

    /**
     * Hides the menu as well; showControls does not show it again, so the menu has to be opened
     * through onShowWidjet.
     */
    public void hideControls() {

        this.top.setVisibility(View.GONE);
        this.arrow.setVisibility(View.GONE);
        this.Menu.setVisibility(View.GONE);
    }

    public void showControls() {

        this.top.setVisibility(View.VISIBLE);
        this.arrow.setVisibility(View.VISIBLE);
    }

    // 이전 페이지로 이동
    public void moveToPrevPage () {
        // getNextPosition(-1, ...) returns the previous [object, page]; getting the current
        // position back means there is no earlier page. In that case only preview mode reacts,
        // with a dialog that closes the activity.
        int[] _arPosition = getNextPosition(-1, b_oid, b_page);
        int b_oidP = _arPosition[0];
        int b_pageP = _arPosition[1];

        if(b_oid == b_oidP && b_page == b_pageP){

            if(isPreview){
                String msg = "";
                if(isDownloading) msg = "학습을 종료합니다.";
                else  msg = "학습 미리보기를 종료합니다.";
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(msg)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Confirming while isDownloading swaps that flag for isUploading
                                // before the activity closes.
                                if(isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }

                                isPreview = false;

                                finish();	// 액티비티 종료
                            }
                        }).show();
            }
        }
        else {
            // Progress for the page being left is saved before setCurrentPage moves to the new
            // position.
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }
            setCurrentPage(b_oidP, b_pageP);
        }
    }

    // 왼쪽 클릭
    public void onLeftClick (View view) {
        // canGotoPage can block the move. goyongControlTime must parse as an integer here even
        // when the countdown was never started, or parseInt throws. The countdown is refilled and
        // timerStopped is set, so its pending tick subtracts once and does not reschedule.
        if (!canGotoPage()) return;
        goyongTimeLeft = Integer.parseInt(goyongControlTime) * 60*1000;
        timerStopped = true;
        enabled = true;
        moveToPrevPage();
    }

    // 다음 페이지로 이동
    public void moveToNextPage() {
        // getNextPosition(1, ...) returning the current position means this is the last page;
        // outside preview mode nothing happens then.
        int[] _arPosition = getNextPosition(1, b_oid, b_page);
        int b_oidP = _arPosition[0];
        int b_pageP = _arPosition[1];

        if(b_oid == b_oidP && b_page == b_pageP){

            if(isPreview){
                String msg = "";
                if(isDownloading) msg = "학습을 완료하였습니다.";
                else              msg = "학습 미리보기를 완료하였습니다.";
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

                                finish();	// 액티비티 종료
                            }
                        }).show();
            }
        }
        else {
            // While b_eduNextStudyPoint is set, the move is only logged and the page stays where
            // it is.
            if (b_eduNextStudyPoint) {
                Log.e(TAG, "b_eduNextStudyPoint " + b_eduNextStudyPoint);
            }
            else {
                if (LorralioApplication.initialized) {
                    saveProgress(false);
                }
                setCurrentPage(b_oidP, b_pageP);
            }
        }
    }

    // 오른쪽 클릭
    public void onRightClick (View view) {
        if (!canGotoPage()) return;
        goyongTimeLeft = Integer.parseInt(goyongControlTime) * 60*1000;
        timerStopped = true;
        enabled = true;
        moveToNextPage();
    }

    // 녹음 클릭
    public void onRecordClick (View view) {
        // Recording can start only while the panel is open (temp1) and no take is running;
        // stopping a take goes through onStopClick. When needsPermissionCheck is set,
        // TedPermission asks for RECORD_AUDIO first, and a denial tells the page to activate its
        // buttons again.
        if (temp1 && mRecordState == mRecordStateStop) {
            if (needsPermissionCheck) {
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        recordControl(mRecordState);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        wvHTML.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                    }
                };

                TedPermission.Builder tedPermission = TedPermission.with(this);
                tedPermission.setPermissionListener(permissionListener);
                tedPermission.setPermissions(android.Manifest.permission.RECORD_AUDIO);
                tedPermission.check();

            }
            else {
                recordControl(mRecordState);
            }
        }
    }

    // 플레이 클릭
    public void onPlayClick (View view) {
        togglePlayback();
    }

    /**
     * From stop, the local take is loaded and prepared synchronously and its duration fills the
     * seekbar maximum and total label, e.g. 75,400 ms gives 75 s, shown as "01:15". From pause it
     * resumes; while playing it pauses.
     */
    public void togglePlayback () {
        if (mPlayState == mPlayStateStop) {
            // 재생할 녹음 파일 경로
            String filePath = strVoiceDir + "/" + voiceFileName;
            File mVoiceFile = new File(filePath);
            // Without a saved take the user gets a Toast asking to record first, and nothing is
            // played.
            if (!mVoiceFile.exists()) {
                Toast.makeText(activityContext, "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
                return;
            }
            try {
                // reset() returns the player to idle so setDataSource is allowed; the inner retry
                // resets once more if setDataSource still throws IllegalStateException.
                player.reset();
                try {
                    player.setDataSource(filePath);
                } catch (IllegalStateException e) {
                    player.reset();
                    player.setDataSource(filePath);
                }
                // Clears the prepared listener left by playVoiceFile, so preparing the local take
                // does not run that listener's start-up code.
                player.setOnPreparedListener(null);
                player.prepare();
                onTime = player.getDuration();
                seekbar.setMax(onTime);
                timeStringRecord = formatTime(onTime / 1000);
                totaltime.setText(timeStringRecord);
                currenttime_play.setText("00:00");

                // When the clip ends the panel returns to the stopped look and the stored position
                // goes back to 0.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) { // 재생 완료 리스너
                        setPlaybackState(mPlayStateStop);
                        mediaPosition = 0;
                    }
                });
                setPlaybackState(mPlayStateStart);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        } else if (mPlayState == mPlayStatePause) {
            setPlaybackState(mPlayStateStart);
        } else {
            setPlaybackState(mPlayStatePause);
        }
    }

    /**
     * Streams a remote question or answer clip; whatever is playing is stopped first. prepareAsync
     * keeps the main thread free while the URL loads, and the prepared listener sets the duration
     * labels and starts playback.
     */
    public void playVoiceFile (String filePath) {
        if (mPlayState != mPlayStateStop) {
            setPlaybackState(mPlayStateStop);
        }
        try {
            player.reset();
            try {
                player.setDataSource(filePath);
            } catch (IllegalStateException e) {
                player.reset();
                player.setDataSource(filePath);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) { // 준비 완료 리스너
                    onTime = mp.getDuration();
                    seekbar.setMax(onTime);
                    timeStringRecord = formatTime(onTime / 1000);
                    totaltime.setText(timeStringRecord);
                    currenttime_play.setText("00:00");
                    setPlaybackState(mPlayStateStart);
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { // 재생 완료 리스너
                    setPlaybackState(mPlayStateStop);
                    mediaPosition = 0;
                }
            });
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    // 녹음 종료 클릭
    public void onStopClick (View view) {
        // An active recording takes precedence: the button ends the take; otherwise it stops any
        // playing or paused clip.
        if (mRecordState == mRecordStateStart) {
            recordControl(mRecordState);
        } else if (mPlayState != mPlayStateStop) {
            setPlaybackState(mPlayStateStop);
        }
    }

    // 녹음 업로드
    public void onSendClick (View view) {
        // Playback is stopped first so Send does not run while a clip is playing.
        if (mPlayState != mPlayStateStop) setPlaybackState(mPlayStateStop);

        Log.e("_TEST", "[41.onSendClick]=====================");

        String filePath = strVoiceDir + "/" + voiceFileName;
        File voiceFile = new File(filePath);
        if (!voiceFile.exists()) {
            Toast.makeText(activityContext, "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
            return;
        }

        // Upload arguments in order: server URL, form field name, local take path, module name
        // from the manifest, then fileName, the inherited filePath and uploadToken as set by
        // correctRecordAnswer. The inherited field is named with its class because a local
        // variable called filePath is in scope here.
        String objectName = XmlDataParser.getValueAt(manifestMap, "manifest\\moduleName", 0);

        new com.lorralio.common.FileUtils.ProgressUploadTask(this).execute(
                uploadServerUrl,
                uploadFieldName,
                filePath,
                objectName,
                fileName,
                LorralioActivity.filePath,
                uploadToken
        );
    }

    // 녹음 중이 아니면 하단 녹음 컨트롤 닫기
    public void closeRecordPanel() {
        // The panel cannot be closed while a take is being recorded; closing it clears temp1, so a
        // rotation keeps it hidden.
        if(!isRecording){
            bottom.setVisibility(View.GONE);	// 음성 녹음 컨트롤 안보이도록 처리
            temp1 = false;
        }
    }

    // 녹음 컨트롤 닫기 버튼
    public void onCloseClickL (View view) {
        closeRecordPanel();
    }

    public void onCloseClickP (View view) {
        closeRecordPanel();
    }

    /**
     * The argument is the current state, so the same call toggles: from Stop it starts a take,
     * from Start it ends one.
     */
    private void recordControl (int state) {
        switch (state) {
            case mRecordStateStop:
                prepareRecorder();
                // prepareRecorder leaves recorder null when prepare fails, so nothing is started
                // and the buttons stay as they were.
                if (recorder == null) break;
                recorder.start();
                isRecording = true;
                // The elapsed-time counter ticks once a second from now; totaltime shows recording
                // time until playback replaces it with the clip length.
                timeRecord.sendEmptyMessageDelayed(0, 1000);
                mRecordState = mRecordStateStart;
                seekbar.setEnabled(false);

                // Until this take is finished there is nothing to play back, so playback and the
                // seekbar stay disabled.
                b_btRec = false; // 녹음이 시작되면 재생여부 false
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);

                totaltime.setText("00:00");
                currenttime_play.setText("00:00");
                break;
            case mRecordStateStart:
                // The take is on disk once the recorder is stopped; the recorder is released here,
                // and prepareRecorder builds a new one for the next take.
                b_btRec = true; // 녹음이 끝나면 재생여부 true
                mRecordState = mRecordStateStop;
                stopRecorder(recorder);
                isRecording = false;
                recorder.release();
                seekbar.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);

                // Lets the page enable its own recording-related buttons now that a take exists.
                wvHTML.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                break;
        }
    }

    /**
     * Each take gets a new name from getVoiceFileName and a new recorder writing MIC audio as
     * AMR_NB in an MPEG_4 container to the temp folder. If prepare throws, the recorder is
     * released and set to null so recordControl skips starting it.
     */
    private void prepareRecorder () {
        voiceFileName = getVoiceFileName();
        File f = new File(strVoiceDir + "/" + voiceFileName);

        // 녹음 임시 폴더 생성
        if( !mVoiceDir.exists()) {
            com.lorralio.common.FileUtils.makeDirs(mVoiceDir);
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(f.getAbsolutePath());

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
     * Applies a play state to the player and the buttons. On stop, Record is enabled only after
     * answer or own-recording audio (answerType 1 or 2); after question audio it stays disabled.
     * Send is enabled on every stop and disabled while playing or paused.
     */
    private void setPlaybackState (int _playstate) {
        switch (_playstate) {
            case mPlayStateStop:
                rPlay = false;

                seekbar.setProgress(0);
                // stop() is only called while playing; a paused player is left as it is, and the
                // next play from the stopped state calls reset() anyway.
                if (player.isPlaying()) {
                    player.stop();
                }
                currenttime_play.setText("00:00");
                mPlayState = mPlayStateStop;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                if (answerType == 1 || answerType == 2) {
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                    btnRecord.setEnabled(true);
                }
                else {
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                    btnRecord.setEnabled(false);
                }
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);

                btnSend.setEnabled(true);
                break;

            case  mPlayStateStart:
                // Starting playback also starts the position handler, which checks the player
                // every 200 ms.
                player.start();
                rPlay = true;
                handler.sendEmptyMessageDelayed(0, 200); // 재생 위치 갱신 시작

                mPlayState = mPlayStateStart;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
                break;

            case  mPlayStatePause:
                // Clearing rPlay ends the position handler's loop on its next tick.
                rPlay = false;
                player.pause();

                mPlayState = mPlayStatePause;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_over);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
                break;
        }
    }

    // 미디어 플레이어 재생위치 조정
    private void seekPlayback (int position) {
        // While playing, the player is paused, moved and started again and the position loop is
        // restarted; while paused it is only moved. In the stopped state the request is ignored.
        if (null != player && mPlayState == mPlayStateStart) {
            player.pause();
            player.seekTo(position);
            player.start();
            rPlay = true;
            handler.sendEmptyMessageDelayed(0, 200);
        } else if (null != player && mPlayState == mPlayStatePause) {
            player.seekTo(position);
        }
    }

    // 녹음 경과 시간 카운트
    Handler timeRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter is cleared and the loop ends as soon as no take is running, e.g. after a
            // stop the next tick resets the count to 0.
            if (recorder == null || mRecordState != mRecordStateStart) {
                timeRecordAccumulate = 0;
                return;
            }
            if (mRecordState == mRecordStateStart) {
                // Counts whole seconds since the take started, e.g. 65 ticks are shown as "01:05".
                timeRecordAccumulate++;
                String timeString = formatTime(timeRecordAccumulate);
                totaltime.setText(timeString);
            }
            timeRecord.sendEmptyMessageDelayed(0, 1000);
        }
    };

    // 재생 위치 갱신
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loop ends as soon as rPlay is false; while the player is between clips it keeps
            // ticking without updating the labels.
            if (null == player || !rPlay)	// 재생 중이 아니면 갱신 중단
                return;
            if (player.isPlaying()) {
                mediaPosition = player.getCurrentPosition();
                seekbar.setProgress(mediaPosition);
                int time = mediaPosition / 1000;
                String timeString = formatTime(time);
                currenttime_play.setText(timeString);
            }
            handler.sendEmptyMessageDelayed(0, 200);
        }
    };

    // 재생 위치 SeekBar 리스너
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The position is applied only when the user lets go of the thumb; progress is
                    // in ms because the seekbar maximum is the clip duration.
                    mediaPosition = seekBar.getProgress();
                    seekPlayback(mediaPosition); // 미디어 플레이어 위치 이동
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            };

    // 초 단위 값을 [시:]분:초 문자열로 변환
    private String formatTime (int time) {
        // Takes seconds. 3725 gives hours 1, remainder 125, minutes 2, seconds 5, i.e. "01:02:05";
        // 59 gives "00:59", because hours are shown only when non-zero.
        int hours = time / 3600;
        int remainder = time % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        // The "00" pattern pads each part to two digits, e.g. 5 becomes "05".
        DecimalFormat Formatter = new DecimalFormat();
        Formatter.applyPattern("00");

        if (hours > 0) {
            return Formatter.format(hours) + ":" + Formatter.format(minutes) + ":" +
                    Formatter.format(seconds);
        } else {
            return Formatter.format(minutes) + ":" + Formatter.format(seconds);
        }
    }

    /**
     * Every touch goes through the gesture detector first; when it reports a gesture as handled (a
     * qualifying fling), the event is consumed and never reaches the WebView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 제스처 감지가 처리하면 여기서 소비
        if( gd.onTouchEvent(ev)== true ) return true;
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Opens EduPopView1 with url2 as its "url" extra.
     */
    public void btnShowPopupClick(View view) {
        Intent intent = new Intent(this, EduPopView1.class);
        intent.putExtra("url", url2);
        this.startActivity(intent);
    }

    // 플링 시 다음 문제로 이동
    public void moveNextQuiz3() {
        // Asks the page to show its next question; any exception from loadUrl is dropped.
        try {
            if(wvHTML != null) {
                wvHTML.loadUrl("javascript:moveNextQuiz()");
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * 학습 가이드 페이지 호출 Method
     */
    public void onGuideSub (View view) {
        // The widget menu is closed before the inherited guide and download actions run.
        onHideWidjet(view);
        onGuide(view);
    }

    /**
     * 전체 강의 다운로드 Method
     */
    public void onDownloadSub (View view) {

        onHideWidjet(view);
        onDownload(view);
    }

    /**
     * 자바스크립트와 브릿지 Class 선언
     */
    private class JsBridge {
        /**
         * WebView calls these methods on one of its own threads, not the main thread, so each one
         * posts its work to uiHandler before touching views or the player.
         */
        public JsBridge(){}
        //  자바스크립트에서 다음으로 넘어갈 때
        @JavascriptInterface
        public void nextQuiz() {
            // Before the page shows the next question, any take in progress is ended, playback is
            // stopped, the panel controls are rebound to the current orientation and reset to the
            // idle look, and the panel is hidden.
            uiHandler.post( new Runnable() {
                @Override
                public void run() {
                    //  타이머 및 녹음여부 초기화
                    totaltime.setText("00:00");
                    currenttime_play.setText("00:00");
                    // Ends a running take the same way recordControl does, so the take stays on
                    // disk and can be played.
                    if (mRecordState == mRecordStateStart) {
                        b_btRec = true; // 녹음이 끝나면 재생여부 true
                        mRecordState = mRecordStateStop;
                        stopRecorder(recorder);
                        recorder.release();
                        isRecording = false;
                        seekbar.setEnabled(true);
                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                        btnPlay.setEnabled(true);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);
                    }
                    // Called even when nothing is playing, to put the buttons in their stopped
                    // look before they are reset below.
                    setPlaybackState(mPlayStateStop);

                    // 스크린 가로 또는 세로 모드에 따라 하단 컨트롤이 다르기 때문에
                    if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight() ) {
                        // The mode-swap button is hidden here, and Send keeps its earlier look
                        // because only Record, Play and Stop are reset.
                        bottom = bottomL;
                        btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnStop = (ImageButton) findViewById(R.id.btnStopL);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);

                        totaltime = (TextView) findViewById(R.id.totalTimeL);
                        currenttime_play = (TextView) findViewById(R.id.currentTimeL);
                        seekbar = (SeekBar) findViewById(R.id.seekBarL);
                        seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                        seekbar.setEnabled(false);

                        btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
                        btnModeSwap.setVisibility(View.GONE);
                    } else {
                        bottom = bottomP;
                        btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
                        btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                        btnRecord.setEnabled(true);
                        btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnStop = (ImageButton) findViewById(R.id.btnStopP);
                        btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        btnStop.setEnabled(false);

                        totaltime = (TextView) findViewById(R.id.totalTimeP);
                        currenttime_play = (TextView) findViewById(R.id.currentTimeP);
                        seekbar = (SeekBar) findViewById(R.id.seekBarP);
                        seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                        seekbar.setEnabled(false);

                        btnModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
                        btnModeSwap.setVisibility(View.GONE);
                    }

                    // temp1 is cleared so a later rotation does not reshow the panel.
                    bottom.setVisibility(View.GONE);
                    temp1 = false;
                }
            });
        }

        //  자바스크립트에서 [녹음하기] 버턴 클릭될 때 호출
        @JavascriptInterface
        public void recordAnswer() {
            // Opens the panel ready to record, with Record enabled and Send hidden; the top bar is
            // hidden so it does not sit over the panel.
            uiHandler.post( new Runnable() {
                @Override
                public void run() {
                    btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                    btnRecord.setEnabled(true);

                    if (top.getVisibility() == View.VISIBLE) hideControls();
                    bottom.setVisibility(View.VISIBLE);
                    temp1 = true;

                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);	// [보내기] 버턴 숨김
                    }
                }
            });
        }

        //  자바스크립트에서 업로드 정보를 전달할 때 호출, [보내기] 버튼 표시
        @JavascriptInterface
        public void correctRecordAnswer(final String returnThirdString, final String getFileName, final String getFilePath) {
            // The three values are stored in order as fileName, filePath and uploadToken, and
            // onSendClick passes them to the upload. Send is shown but stays disabled until a take
            // is finished.
            uiHandler.post( new Runnable() {
                @Override
                public void run() {

                    fileName = returnThirdString;
                    filePath = getFileName;
                    uploadToken = getFilePath;

                    if (top.getVisibility() == View.VISIBLE) hideControls();
                    bottom.setVisibility(View.VISIBLE);
                    temp1 = true;

                    if (btnSend != null) {
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                        btnSend.setEnabled(false);
                        btnSend.setVisibility(View.VISIBLE);	// [보내기] 버턴 출력
                    }
                }
            });
        }

        //  자바스크립트에서 [내 녹음 듣기] 버턴이 클릭될 때 호출됨
        @JavascriptInterface
        public void listenMyRecording() {
            // answerType 2 makes a later stop enable Record. The take is played only if one exists
            // and the player is idle or paused, and togglePlayback then starts it or resumes it.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    answerType = 2;
                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);	// [보내기] 버턴 숨김
                    }
                    if (top.getVisibility() == View.VISIBLE) hideControls();
                    bottom.setVisibility(View.VISIBLE);
                    temp1 = true;
                    if (player !=null) {
                        if (!player.isPlaying()) {
                            if(b_btRec) {
                                togglePlayback();
                            }
                        }
                    }
                }
            });
        }

        //  자바스크립트에서 질문 [듣기] 버턴이 클릭될 때 호출됨
        @JavascriptInterface
        public void listenQuestion(final String getFileName) {
            // answerType 0 keeps Record disabled after this clip stops. An empty file name does
            // nothing, and temp1 is not set here.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    answerType = 0;
                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);	// [보내기] 버턴 숨김
                    }

                    // 음성파일이 있을 때만 컨트롤 표시 및 재생
                    if (getFileName.length() > 0) {
                        if (top.getVisibility() == View.VISIBLE) hideControls();
                        bottom.setVisibility(View.VISIBLE);

                        final String url = "http://" + wwwHost + courseCode + mainFileName.replace(".xml", "") + "/" + getFileName;
                        playVoiceFile(url);
                    }
                }
            });
        }

        //  자바스크립트에서 답변 [듣기] 버턴이 클릭될 때 호출됨
        @JavascriptInterface
        public void listenAnswer(final String getFileName) {
            // answerType 1 re-enables Record once the answer clip stops. The panel opens even for
            // an empty file name; only the playback waits for a name.
            uiHandler.post( new Runnable() {
                @Override
                public void run() {

                    answerType = 1;
                    if (btnSend != null) {
                        btnSend.setVisibility(View.INVISIBLE);	// [보내기] 버턴 숨김
                    }

                    if (top.getVisibility() == View.VISIBLE) hideControls();
                    bottom.setVisibility(View.VISIBLE);
                    temp1 = true;

                    String url = "http://" + wwwHost + courseCode + mainFileName.replace(".xml", "") + "/" + getFileName;
                    if (getFileName.length() > 0) {// 음성파일이 있으면
                        playVoiceFile(url);
                    }
                }
            });
        }

        //  자바스크립트에서 터치 시작 시 호출
        @JavascriptInterface
        public void touchstart() {
            // Only the touchAllowed flag changes; the posting keeps the write on the main thread,
            // where the gesture code also writes it.
            uiHandler.post( new Runnable() {
                @Override
                public void run() {
                    touchAllowed = false;
                }
            });
        }

        //  자바스크립트에서 터치 종료 시 호출
        @JavascriptInterface
        public void touchend() {
            uiHandler.post( new Runnable() {
                @Override
                public void run() {
                    touchAllowed = true;
                }
            });
        }
    }

    /**
     * Created together with the activity on the main thread, so runnables posted by the bridge run
     * there.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Page file name from jsonItem; it is used in url and, without ".xml", as the folder for
     * question and answer clips.
     */
    String mainFileName = "";

    /**
     * True between recorder.start() and the stop of the take; onDestroy and closeRecordPanel check
     * it.
     */
    boolean isRecording = false;
    // goyong 타이머 중지 여부
    boolean timerStopped = false;

    /**
     * Each tick subtracts 1000 ms and reschedules while time is left, unless timerStopped is set.
     * At zero or below it sets isDebug and shows appId as HTML in a dialog whose confirm moves to
     * the next page; from 1,800,000 ms that takes 1800 ticks.
     */
    Handler goyongTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            goyongTimeLeft -= 1000;
            Log.e(TAG, "mGoyongTimerHandler is " + goyongTimeLeft);
            if (goyongTimeLeft > 0) {
                if (!timerStopped)
                    goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                isDebug = true;
                new AlertDialog.Builder(EduContView41.this)
                        .setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                moveToNextPage();

                            }
                        }).show();

            }
        }
    };
}
