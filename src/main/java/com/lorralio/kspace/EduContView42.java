/*
 * Shows a quiz page in a WebView and lets the learner record, replay and upload a spoken answer
 * from a bottom panel. The page calls into the JsBridge class, which is registered under two
 * names; each bridge method posts its work to the main thread, where it shows the panel, plays a
 * question or answer clip, or resets the controls. The native buttons then drive a MediaRecorder
 * and one shared MediaPlayer. recordState, playState, hasRecording and replayMode together decide
 * which buttons are enabled and which images they show, and orientation decides whether the button
 * fields point at the landscape or the portrait panel. Three Handlers poll on timers: recording
 * seconds every second, playback position every 200 ms, and a countdown that shows an alert and
 * then moves to the next page.
 */
package com.lorralio.kspace;

import android.Manifest;
import android.annotation.SuppressLint;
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
 * Extends LorralioActivity, which provides the many fields and helpers used here without
 * declaration, such as cookieHeader, courseCode, manifestMap, saveProgress, getNextPosition and
 * setCurrentPage.
 */
public class EduContView42 extends LorralioActivity {
    Context appContext;
    TextView titleView;
    TextView subTitleView;
    TextView objectView;
    WebView webView;
    ProgressDialog loadingDialog;
    /**
     * Starts true because showNetworkErrorDialog shows the loading dialog itself, so the first
     * onPageStarted does not show it again; onPageFinished or onReceivedError dismisses it and
     * clears the flag, after which later navigations show it again.
     */
    private boolean loadingShown = true;
    LinearLayout rightMenuLayout;
    FrameLayout topPanel;
    FrameLayout bottomPanel;
    FrameLayout bottomLandPanel;
    FrameLayout bottomPortPanel;
    FrameLayout arrowPanel;
    LinearLayout contViewLayout;
    ImageButton widgetButton;
    /**
     * Built in onCreate as quizUrlBase + courseCode + the JSON "mainFile" value +
     * "&p_oid=<objectNo>&p_page=<pageNo>", and loaded only on the non-initialized path.
     */
    String contentUrl = "";
    /**
     * URL handed to EduPopView2 by btnShowPopupClick; it stays empty if the intent JSON fails to
     * parse.
     */
    String subFileUrl = "";
    boolean startupFlag = false;
    boolean loadedFlag = false;
    String subjectCode16 = "";
    /**
     * objectNo and pageNo come from the intent extras and are passed to getNextPosition to find
     * the previous or next page; getInt yields 0 when a key is absent.
     */
    int objectNo = 1;
    int pageNo = 1;
    /**
     * Fed every touch by dispatchTouchEvent before the views see it, so a fling it consumes never
     * reaches the WebView.
     */
    public GestureDetector gestureDetector;

    private TextView pageNowView;
    private TextView pageTotalView;

    //버튼
    ImageButton recordButton;
    /**
     * These button fields, together with seekBar and the two time views, are reassigned to either
     * the "L" or "P" widget set whenever orientation is evaluated, so code that runs later always
     * updates the set that is currently visible.
     */
    ImageButton playButton;
    ImageButton stopButton;
    ImageButton viewModeButton;
    ImageButton sendButton;
    //시크바
    private SeekBar seekBar;
    /**
     * Shows the total length after prepare, and while recording it shows the running elapsed time
     * from recordTimerHandler.
     */
    private TextView totalTimeView;
    private TextView currentTimeView;
    //객체
    private MediaRecorder recorder;
    /**
     * One player is created with the activity and reused for every clip through reset(); it is
     * released only in onDestroy.
     */
    private MediaPlayer player = new MediaPlayer();

    /**
     * The recording state machine has two values; switchRecording toggles between them and
     * onConfigurationChanged reads them to repaint the buttons.
     */
    final int stateIdle=0;
    final int stateActive=1;
    int recordState = stateIdle;

    /**
     * Three playback states drive playRecording's toggle: stopped prepares the file and starts it,
     * paused resumes, and playing pauses.
     */
    final int playStopped=0;
    final int playPlaying=1;
    final int playPaused=2;
    int playState = playStopped;

    /**
     * setPlaybackState reads this when playback stops: only modes 1 and 2 re-enable the record
     * button, and mode 0 leaves it disabled.
     */
    int replayMode = 0;    // 0:question , 1:answer , 2:recording
    //녹음 경과 시간(초)
    int recordSeconds = 0;
    /**
     * Set true when a recording is stopped and false when a new one starts; together with
     * playState it selects the button layout after a rotation and decides whether the seek bar is
     * enabled.
     */
    boolean hasRecording = false;
    /**
     * Cached formatted duration, so a rotation can restore the total-time label without preparing
     * the player again.
     */
    String totalTimeText = "00:00";
    /**
     * Derived from storageDirectory during field initialization; the folder is wiped and recreated
     * in onCreate and deleted again in onDestroy.
     */
    private final String recordDir = storageDirectory + "/tmpVoice";
    private final File recordDirFile = new File(recordDir);
    /**
     * Replaced by getVoiceFileName() each time recording starts; playRecording and onSendClick
     * build the file path from it.
     */
    private String recordFileName = "1.3gp";
    /**
     * Duration in milliseconds, used directly as the seek bar maximum, so seek bar progress is
     * also in milliseconds.
     */
    int durationMs = 100;
    /**
     * Last known position in milliseconds, written by the poller and the seek listener and
     * restored onto the seek bar after a rotation.
     */
    int playPosition = 0;
    /**
     * While true, playbackHandler keeps posting itself every 200 ms; setting it false ends the
     * polling chain at its next tick.
     */
    private boolean playbackActive = true;

    /**
     * Records whether the bottom panel is meant to be visible, so a rotation can show the matching
     * panel again; onRecordClick also does nothing unless it is true.
     */
    private boolean bottomPanelShown = false;
    boolean touchHeld = false;
    String mainFileName = "";
    /**
     * True only between recorder.start() and its stop; hideBottomPanel refuses to hide while it is
     * set, and onDestroy uses it to decide whether the recorder still needs stopping.
     */
    boolean isRecording = false;
    /**
     * Once true, goyongTimerHandler stops posting itself at its next tick; onDestroy and both
     * arrow handlers set it, and nothing in this class sets it back to false.
     */
    boolean skipGoyongTimer = false;
    /**
     * One listener is shared by both seek bars and reattached every time seekBar is rebound; it
     * seeks only when the user lets go of the thumb, not on each progress change.
     */
    private SeekBar.OnSeekBarChangeListener seekListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because the seek bar max is durationMs; seekPlayback
            // ignores the value while playback is stopped, but playPosition is still updated.
            playPosition = seekBar.getProgress();
            seekPlayback(playPosition);
        }
    };

    /**
     * Remaining countdown time in milliseconds; because it is static, every instance of this
     * activity shares one value.
     */
    static int goyongRemainMs;
    final String logTag = "EduContView42";
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the guide and download-manager buttons route here, since onCreate registers this
     * activity as their click listener; every other button uses the onXxxClick methods.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_guide:
                onGuideSub(view);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(view);
                break;
        }

    }

    /**
     * Both flags are cleared first so that the playback poller and the countdown stop posting
     * themselves instead of touching the player or dialogs after release.
     */
    @Override
    public void onDestroy() {
        playbackActive =false;
        skipGoyongTimer = true;
        // The player field is never set to null, so this release runs every time; stop() is called
        // first only if a clip is still playing.
        if( player != null) {
            playState = playStopped;
            if( player.isPlaying() )
                player.stop();
            player.release();
        }
        // The recorder is stopped and released here only while recording; after a normal stop,
        // switchRecording has already released it.
        if( recorder != null ) {
            recordState = stateIdle;
            if( isRecording ) {
                isRecording = false;
                stopRecorder(recorder);
                recorder.release();
            }
        }

        // Removes the temporary recordings so that no answer audio stays on storage after the
        // screen closes.
        if( recordDirFile.exists() )
            FileUtils.deleteRecursive(recordDirFile);
        super.onDestroy();
    }


   /**
    * Runs when the activity stays alive through a rotation: it rebinds every recording control to
    * the set for the new orientation and repaints it from recordState, playState and hasRecording,
    * because the newly bound widgets do not carry the old set's state.
    */
   @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            String mztTitle = "";

            // Portrait keeps 6 characters of the title: a 10-character lesson name becomes its
            // first 6 characters followed by "...", and a name of 6 characters or fewer is shown
            // unchanged.
            if (cookieHeader.length() > 6) mztTitle = cookieHeader.substring(0, 6) + "...";
            else mztTitle = cookieHeader;

            titleView.setText(mztTitle);
            subTitleView.setText(mztTitle);

            // Both panels are hidden first, and only the one for the new orientation is shown
            // again, and only if bottomPanelShown says the panel was open.
            bottomLandPanel.setVisibility(View.GONE);
            bottomPortPanel.setVisibility(View.GONE);
            bottomPanel = bottomPortPanel;
            if( bottomPanelShown )
                bottomPanel.setVisibility(View.VISIBLE);

            // The view-mode button is rebound too, and its image is reset on each rotation.
            viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            viewModeButton.setBackgroundResource(R.drawable.btn_html);

            recordButton = (ImageButton) findViewById(R.id.btnRecordP);
            playButton = (ImageButton) findViewById(R.id.btnPlayP);
            stopButton = (ImageButton) findViewById(R.id.btnStopP);
            sendButton = (ImageButton) findViewById(R.id.btnSendP);
            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            seekBar.setOnSeekBarChangeListener(seekListener);

            // Only the portrait seek bar gets side padding from dimension resources; the landscape
            // branch leaves its padding untouched.
            int left = getResources().getDimensionPixelOffset(R.dimen.seekbar);
            int right = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            seekBar.setPadding(left, 0, right, 0);

            totalTimeView = (TextView) findViewById(R.id.totalTimeP);
            currentTimeView = (TextView) findViewById(R.id.currentTimeP);

            // The player is not touched here; the stored duration, position and total-time text
            // are copied onto the new seek bar so it matches what is playing.
            if( hasRecording ) {
                seekBar.setEnabled(true);
                seekBar.setMax(durationMs);
                seekBar.setProgress(playPosition);
                totalTimeView.setText(totalTimeText);
            } else {
                seekBar.setEnabled(false);
            }

            // Recording is checked before playback, so this chain covers every combination: no
            // recording and idle, recording in progress, or a finished recording in one of the
            // three play states.
            if( !hasRecording && recordState == stateIdle ) {
                //녹음 버튼 온리
                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( recordState == stateActive ) {
                //녹음 중 .. 다른 건 비활성화
                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( hasRecording && playState == playPlaying ) {
                //재생 중
                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( hasRecording && playState == playStopped ) {
                //재생 중지
                playState = playStopped;
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            } else if( hasRecording && playState == playPaused ) {
                //재생 일시중지
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Mirrors the portrait branch with the landscape widget set, except that titles keep
            // 20 characters before "..." and no seek bar padding is applied.
            String mztTitle = "";

            if (cookieHeader.length() > 20) mztTitle = cookieHeader.substring(0, 20) + "...";
            else mztTitle = cookieHeader;

            titleView.setText(mztTitle);
            subTitleView.setText(mztTitle);

            bottomLandPanel.setVisibility(View.GONE);
            bottomPortPanel.setVisibility(View.GONE);
            bottomPanel = bottomLandPanel;
            if( bottomPanelShown )
                bottomPanel.setVisibility(View.VISIBLE);

            viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            viewModeButton.setBackgroundResource(R.drawable.btn_html);

            recordButton = (ImageButton) findViewById(R.id.btnRecordL);
            playButton = (ImageButton) findViewById(R.id.btnPlayL);
            stopButton = (ImageButton) findViewById(R.id.btnStopL);
            sendButton = (ImageButton) findViewById(R.id.btnSendL);
            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekListener);

            totalTimeView = (TextView) findViewById(R.id.totalTimeL);
            currentTimeView = (TextView) findViewById(R.id.currentTimeL);

            if( hasRecording ) {
                seekBar.setEnabled(true);
                seekBar.setMax(durationMs);
                seekBar.setProgress(playPosition);
                totalTimeView.setText(totalTimeText);
            } else {
                seekBar.setEnabled(false);
            }

            if( !hasRecording && recordState == stateIdle ) {
                //녹음 버튼 온리
                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( recordState == stateActive ) {
                //녹음 중 .. 다른 건 비활성화
                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( hasRecording && playState == playPlaying ) {
                //재생 중
                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if( hasRecording && playState == playStopped ) {
                //재생 중지
                playState = playStopped;
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            } else if( hasRecording && playState == playPaused ) {
                //재생 일시중지
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            }
        }

        // Asks the root layout to redraw once the visibility and image changes above are applied.
        LinearLayout rootView = (LinearLayout)findViewById(R.id.layout_rootview);
        rootView.postInvalidate();
    }

    /*
     * 사용자 인터페이스를 초기화하고 이벤트 리스너를 연결합니다.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: it prepares the temporary recording folder and the
        // optional countdown, binds the panels and the gesture detector, reads the page identity
        // and the JSON item from the intent, sets the titles, binds the recording controls for the
        // current orientation, and finally loads either the bundled page or the remote content.
        super.onCreate(savedInstanceState);

        appContext = this;
        // Screen capture is blocked only when the running package name equals this one value.
        if( appContext.getPackageName().equals("com.multicampus.kspace.mhme") )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);   // 화면캡쳐 차단

        findViewById(R.id.btn_guide).setOnClickListener(this);
        Button dlBtn = (Button) findViewById(R.id.btn_downloadMgr);
        Button dlBtnShadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);

        // The same initialized flag later chooses what gets loaded: when true, the download button
        // is hidden and a bundled asset page is shown; when false, the download button is shown
        // and contentUrl is loaded through showNetworkErrorDialog.
        if( LorralioApplication.initialized ) {
            dlBtn.setVisibility(View.GONE);
            dlBtnShadow.setVisibility(View.GONE);
        } else {
            dlBtn.setVisibility(View.VISIBLE);
            dlBtnShadow.setVisibility(View.VISIBLE);
            dlBtn.setOnClickListener(this);
        }

        //임시 녹음 디렉토리 정리 후 다시 만듦
        if( this.recordDirFile.exists() )
            FileUtils.deleteRecursive(this.recordDirFile);

        // Deleting and then recreating the folder guarantees that each visit starts with no
        // recordings left from earlier sessions.
        FileUtils.makeDirs(this.recordDirFile);



        // 고용 시간 통제: 제한 시간이 지나면 알림 후 다음 페이지로 이동한다.
        if(carrierName.equals("Y") && EduContView42.studyStatus.equals("ING")){
            // The countdown runs only when carrierName is "Y" and the static studyStatus is "ING";
            // appId holds the message shown when time runs out.
            Log.e(logTag,"mszIsGoyong is " + carrierName);
            Log.e(logTag,"mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(logTag,"mszIsGoyongControlMessage is " + appId);
            // goyongControlTime is minutes, converted to milliseconds: "5" gives 5*60*1000 =
            // 300000; a non-numeric string makes parseInt throw NumberFormatException here.
            goyongRemainMs = Integer.parseInt(goyongControlTime)*60*1000;
            // The first tick comes after 100 ms, and each later tick re-posts itself at one-second
            // intervals.
            goyongTimerHandler.sendEmptyMessageDelayed(0, 100);
        }


        bottomLandPanel = (FrameLayout)findViewById(R.id.bottom_L);
        bottomPortPanel = (FrameLayout)findViewById(R.id.bottom_P);

        //위젯 버튼
        widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // Pressing the widget button sets isOnline, which the single-tap handler below reads;
        // returning false lets the button's normal click handling continue.
        widgetButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent ev){
                if(ev.getAction()==MotionEvent.ACTION_DOWN){
                    isOnline = true;
                }

                return false;
            }
        });
        rightMenuLayout = (LinearLayout)findViewById(R.id.rightMenu);
        topPanel = (FrameLayout)findViewById(R.id.top);
        arrowPanel = (FrameLayout)findViewById(R.id.arrow);
        // This default panel is replaced by the landscape or portrait panel further down, before
        // any recording control is used.
        bottomPanel = (FrameLayout)findViewById(R.id.bottom);

        //인터페이스 초기화
        contViewLayout = (LinearLayout)findViewById(R.id.contViewPage);
        contViewLayout.setVisibility(LinearLayout.GONE);

        // While isDownloading is set, the question and widget buttons are hidden.
        if(isDownloading) {
            ImageButton btnQna = (ImageButton) findViewById(R.id.btn_question);
            ImageButton btnWid = (ImageButton) findViewById(R.id.btn_widjet);
            btnQna.setVisibility(View.GONE);
            btnWid.setVisibility(View.GONE);
        }
        // enabled decides whether the top panel starts visible; both arrow handlers set it to true
        // before changing pages.
        if(enabled) {
            showWidgetPanel();
        } else {
            hideWidgetPanel();
        }

        pageTotalView = (TextView) findViewById(R.id.tvPageTotal);
        pageNowView = (TextView) findViewById(R.id.tvPageNow);

        //웹뷰 초기화
        webView = (WebView)findViewById(R.id.wvEduHTML);

        //수강과목명
        titleView = (TextView)findViewById(R.id.txtTitle);
        subTitleView = (TextView)findViewById(R.id.txtIndicatorTitle);
        this.objectView = (TextView)findViewById(R.id.txtIndicatorObject);

        // Single taps toggle the top panel unless the widget button was just pressed, and a fast
        // leftward fling asks the page to move to the next quiz.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // A tap that follows a widget press only clears isOnline, and only when
                // isStatusBarShown is set; otherwise the tap hides the right menu if it is open,
                // or toggles the top panel.
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                    }
                } else {
                    if (rightMenuLayout.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                    } else {
                        toggleWidgetPanel();
                    }
                }
                touchHeld = false;
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // imageMaxWidth and imageMaxHeight act here as velocity thresholds in pixels per
                // second: the fling must be mostly horizontal and faster than the X threshold.
                if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight) {
                    // Records whether the top panel is currently visible before the page changes.
                    enabled = (topPanel.getVisibility() == View.VISIBLE) ? true : false;
                    // Only a right-to-left fling (negative velocityX) moves forward; a fast
                    // rightward fling is still consumed but does nothing.
                    if (velocityX < 0) {
                        // 다음 퀴즈로 이동!
                        moveNextQuiz4();
                    }
                    return true;
                }
                return false;
            }
        });

        // With no extras, jsonItem stays "" and finish() is called, but onCreate keeps running;
        // parsing the empty string then throws JSONException, which is caught below.
        Bundle extras = getIntent().getExtras();
        String jsonItem = "";
        if (extras != null) {
            jsonItem = extras.getString("jsonItem");
        } else {
            jsonItem = "";
        }
        if (extras!=null) {
            subjectCode16 = extras.getString("subjCode");
            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");
            // The result is read as [total pages, current page] and shown in the two page
            // counters.
            int[] Pagecnt = getCurrentPageNo(objectNo, pageNo);

            pageTotalView.setText("" + Pagecnt[0]);
            pageNowView.setText("" + Pagecnt[1]);

        } else {
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }
        try {
            // Both "mainFile" and "subFile" are required; if either is missing, getString throws
            // and the URLs keep whatever was assigned before the failure.
            JSONObject jsonObj = new JSONObject(jsonItem);
            mainFileName = jsonObj.getString("mainFile");
            String pathData = "&p_oid="+ objectNo + "&p_page="+ pageNo;
            // Example: with mainFile "q1.xml", objectNo 2 and pageNo 3, the URL is quizUrlBase +
            // courseCode + "q1.xml&p_oid=2&p_page=3".
            contentUrl = quizUrlBase + courseCode + mainFileName + pathData;

            //subFile 경로 셋팅.
            String subFileName =  jsonObj.getString("subFile");

            // A courseCode without "mContents1" gives a URL relative to courseCode; otherwise an
            // absolute http URL is built on cmsHost when isRefreshing is set, or on wwwHost when
            // it is not.
            if (!courseCode.contains("mContents1")) {
                subFileUrl = courseCode+subFileName;
            }
            else
            {
                if(isRefreshing) {
                    subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFileName;
                }
                else
                {
                    subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFileName;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //과목 정보를 입력한다.
        errorText = XmlDataParser.getValueAt(manifestMap, "manifest\\objects\\object\\objectName", (currentObjectNo-1));   //Object Name
        // cookieHeader now holds the lesson name and errorText the object name at index
        // currentObjectNo-1; both are truncated for the titles below and again on rotation.
        cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);                                    //Chapter Name

        // Starts a PageInfoTask on the main thread 500 ms after creation, so it runs once the rest
        // of onCreate has finished.
        Handler x = new Handler()
        {
            public void handleMessage(Message msg)
            {
                EduContView42.PageInfoTask bm = new EduContView42.PageInfoTask();
                bm.execute();
            }
        };
        x.sendEmptyMessageDelayed(0, 500);

        // Orientation is judged by comparing display width with height. The object name keeps 8
        // characters in landscape and 4 in portrait: "Listening" becomes "Listenin..." in
        // landscape and "List..." in portrait.
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {// 가로일때. 너무 길면 ...이 붙도록 처리.
            String mszTitle = "";
            if (cookieHeader.length() > 20) mszTitle = cookieHeader.substring(0,20) + "...";
            else mszTitle = cookieHeader;
            titleView.setText(mszTitle);
            subTitleView.setText(mszTitle);

            String objectTitle = errorText.length() > 8 ? errorText.substring(0,8) + "..." : errorText;
            objectView.setText(objectTitle);
        } else{ //세로일경우 너무 길면 ...붙도록 처리.
            String mszTitle = "";
            if (cookieHeader.length() > 6) mszTitle = cookieHeader.substring(0,6) + "...";
            else mszTitle = cookieHeader;
            titleView.setText(mszTitle);
            subTitleView.setText(mszTitle);

            String objectTitle = errorText.length() > 4 ? errorText.substring(0,4) + "..." : errorText;
            objectView.setText(objectTitle);
        }

        // The initial control state is idle with no recording: only the record button is enabled,
        // and the seek bar stays disabled until something is recorded or played.
        if( getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            bottomPanel = bottomLandPanel;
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

            totalTimeView = (TextView) findViewById(R.id.totalTimeL);
            currentTimeView = (TextView) findViewById(R.id.currentTimeL);
            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setEnabled(false);

            viewModeButton = (ImageButton)findViewById(R.id.btnViewModeSwapL);
            viewModeButton.setBackgroundResource(R.drawable.btn_html);
        } else{
            bottomPanel = bottomPortPanel;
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

            totalTimeView = (TextView) findViewById(R.id.totalTimeP);
            currentTimeView = (TextView) findViewById(R.id.currentTimeP);
            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setEnabled(false);

            int left = getResources().getDimensionPixelOffset(R.dimen.seekbar);
            int right = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            seekBar.setPadding(left, 0, right, 0);

            viewModeButton = (ImageButton)findViewById(R.id.btnViewModeSwapP);
            viewModeButton.setBackgroundResource(R.drawable.btn_html);
        }

        //컨텐츠 URL 로딩
        if( LorralioApplication.initialized ) {
            // On this path the bundled page is loaded instead of contentUrl, and JavaScript and
            // the bridge are not set up.
            webView.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        } else {
            // Despite its name, this call configures the WebView, registers the bridge and loads
            // the remote contentUrl.
            showNetworkErrorDialog();
        }

        if( LorralioApplication.initialized ) {
            // Progress is saved once on entry to the page, but only on the initialized path.
            saveProgress(true);
        }
    }

    /**
     * Enables JavaScript and zoom, registers the bridge, loads contentUrl behind a cancelable
     * loading dialog, and installs the clients that dismiss that dialog; any exception thrown
     * during setup is caught and printed.
     */
    @SuppressLint("JavascriptInterface")
    public void showNetworkErrorDialog() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);

            // Two separate bridge instances share one class, so page scripts can call the same
            // methods through either global name.
            webView.addJavascriptInterface(new JsBridge(), "callStudyQuiz");
            webView.addJavascriptInterface(new JsBridge(), "callTouch");
            webView.requestFocus();
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(contentUrl);
            //로딩창 On (Loading 끝나면 종료)
            loadingDialog = ProgressDialog.show(this, null, loadingMessage, true, true);
            // A cancelable, indeterminate ProgressDialog with no title is shown right after the
            // load starts; loadingShown is already true, so it is not shown a second time.
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // The alert text becomes a toast, and result.confirm() lets the script
                    // continue; returning true suppresses the WebView's own alert dialog.
                    Toast.makeText(appContext, message, 3000).show();
                    result.confirm();
                    return true;
                }
            });
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                    // The dialog is shown again only for navigations after the first page has
                    // finished or failed.
                    if(!loadingShown){
                        loadingDialog.onStart();
                        loadingDialog.show();
                        loadingShown = true;
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Dismisses the dialog only once per load, and clears awaitingEndResponse at
                    // the same point.
                    if(loadingShown && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingShown = false;

                        awaitingEndResponse = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    // A load error ends the loading state in the same way as a finished page, and
                    // no error message is shown to the user.
                    if(loadingShown && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingShown = false;

                        awaitingEndResponse = false;
                    }
                }
            });
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /*
     * 우측상단의 패널을 보여줍니다.
     */
    public void onShowWidjet(View view) {
        // Delegates to the inherited showLayout, passing the right menu, top panel and arrow
        // panel.
        showLayout(view, rightMenuLayout,topPanel, arrowPanel, null);
    }

    /*
     * 우측상단의 패널을 숨깁니다.
     */
    public void onHideWidjet(View view) {
        // Also called from the single-tap handler and both Sub click handlers, so the right menu
        // closes before any other action.
        hideLayout(view, rightMenuLayout,topPanel, arrowPanel, null);
    }

    /**
     * 우측상단의 패널을 보여주거나 숨깁니다.
     */
    public void toggleWidgetPanel() {
        // The right menu is always closed first, and the top panel's current visibility then
        // decides whether the panels are hidden or shown.
        if (rightMenuLayout.getVisibility() == View.VISIBLE) {
            rightMenuLayout.setVisibility(View.GONE);
        }
        if (topPanel.getVisibility() == View.VISIBLE) {
            hideWidgetPanel();
        } else {
            showWidgetPanel();
        }
    }

    /*
     * 우측상단 패널을 숨깁니다.
     */
    public void hideWidgetPanel() {
        // Hiding also closes the right menu, while showWidgetPanel below leaves the right menu
        // hidden.
        topPanel.setVisibility(View.GONE);
        arrowPanel.setVisibility(View.GONE);
        rightMenuLayout.setVisibility(View.GONE);
    }

    public void showWidgetPanel() {
        topPanel.setVisibility(View.VISIBLE);
        arrowPanel.setVisibility(View.VISIBLE);
    }


    /*
     * 이전 페이지로 이동합니다.
     */
    public void movePrevPage() {
        // getNextPosition returns [objectNo, pageNo] for one step back; if it returns the current
        // position, the learner is already on the first page.
        int[] retArr = getNextPosition(-1, objectNo, pageNo);
        int changeObjectNo = retArr[0];
        int changePageNo = retArr[1];

        // At the first page nothing moves; in preview mode a dialog offers to end, and outside
        // preview the call does nothing.
        if (this.objectNo == changeObjectNo && this.pageNo == changePageNo) {
            if (isPreview) {
                String message = "";
                if (isDownloading) message = "학습을 종료합니다.";
                else  message = "학습 미리보기를 종료합니다.";
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Confirming clears preview mode and closes the screen;
                                        // when downloading, it also swaps isDownloading to false
                                        // and isUploading to true first.
                                        if(isDownloading) {
                                            isDownloading=false;
                                            isUploading = true;
                                        }
                                        isPreview = false;
                                        finish();
                                    }
                                }).show();
            }
        } else {
            //페이지 이동 결과 저장
            if( LorralioApplication.initialized )
                saveProgress(false);

            //페이지 이동
            setCurrentPage(changeObjectNo, changePageNo);
        }
    }

    /*
     * 좌측화살표 선택시 이벤트를 처리합니다.
     */
    public void onLeftClick(View view) {
        // The countdown is reset to its full length on each manual move, and skipGoyongTimer makes
        // the running timer stop after its next tick.
        if (!canGotoPage()) return;
        goyongRemainMs = Integer.parseInt(goyongControlTime)*60*1000;  //움직일때마다 고용시간통제 타이머 초기화.
        skipGoyongTimer = true;

        // Setting enabled makes the next page start with its top panel visible.
        enabled = true;
        movePrevPage();
    }

    /*
     * 다음페이지로 이동합니다.
     */
    public void moveNextPage() {
        // Same boundary logic as movePrevPage, but one step forward; reaching the last page in
        // preview mode shows a completion dialog instead.
        int[] retArr = getNextPosition(1, objectNo, pageNo);
        int changeObjectNo = retArr[0];
        int changePageNo = retArr[1];
        if (this.objectNo == changeObjectNo && this.pageNo == changePageNo) {
            if (isPreview) {
                String message = "";
                if (isDownloading) message = "학습을 완료하였습니다.";
                else message = "학습 미리보기를 완료하였습니다.";
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if(isDownloading) {
                                            isDownloading=false;
                                            isUploading = true;
                                        }
                                        isPreview = false;
                                        finish();
                                    }
                                }).show();
            }
        } else {
            // While nextStudyPending is set, the move and the progress save are both skipped and
            // only a log line is written; the countdown alert's confirm button also calls here.
            if( this.nextStudyPending ) {
                //b_eduNextStudyPoint true
                Log.e(this.logTag, "b_eduNextStudyPoint " + this.nextStudyPending);
            } else {
                //페이지 이동 결과 저장
                if( LorralioApplication.initialized )
                    saveProgress(false);

                //페이지 이동
                setCurrentPage(changeObjectNo, changePageNo);
            }
        }
    }

    /*
     * 우측 화살표 선택시 이벤트를 처리합니다.
     */
    public void onRightClick(View view) {
        // Same as onLeftClick but moving forward; canGotoPage can veto the move before any state
        // changes.
        if (!canGotoPage() )
            return;

        goyongRemainMs = Integer.parseInt(goyongControlTime)*60*1000;  // 움직일때마다 고용시간통제 타이머 초기화.
        skipGoyongTimer = true;

        enabled = true;
        moveNextPage();
    }

    /*****************************************
     *                  녹음 부분 시작       *
     ****************************************/
    public void onRecordClick(View view) {
        // Recording can only start while the panel is open and nothing is being recorded; the stop
        // button, not this one, ends a recording.
        if( bottomPanelShown && recordState == stateIdle ) {
            // When needsPermissionCheck is set, the microphone permission is requested first and
            // recording starts only in the granted callback, which reads recordState at that later
            // moment.
            if (needsPermissionCheck) {
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        switchRecording(recordState);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // On denial the page is told to re-enable its own recording and answer
                        // buttons, the same call made when a recording finishes.
                        webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                    }
                };
                TedPermission.Builder tp =  TedPermission.with(this);
                tp.setPermissionListener(permissionListener);
                tp.setPermissions(Manifest.permission.RECORD_AUDIO);
                tp.check();
            } else {
                switchRecording(recordState);
            }
        }
    }

    /**
     * Play, pause and resume all go through playRecording, chosen by the current playState.
     */
    public void onPlayClick(View view) {
        playRecording();
    }

    public void playRecording() {
        // From stopped, the local recording is prepared synchronously, so its duration is known
        // before playback starts.
        if( playState == playStopped ) {
            String playFileName = recordDir + "/" + recordFileName;
            // Without a recorded file, only a toast is shown and the state stays stopped.
            if( new File(playFileName).exists() == false ) {
                Toast.makeText(appContext,"먼저 녹음을 하신 후 진행하여 주십시오.",3000).show();
                return;
            }

            try {
                player.reset();
                // Removes any prepared callback left by preparePlayback, so a remote-clip handler
                // cannot run for this local file.
                player.setOnPreparedListener(null);
                try {
                    // If the player is in a state that rejects setDataSource, it is reset once
                    // more and the call retried.
                    player.setDataSource(playFileName);
                } catch (IllegalStateException e) {
                    player.reset();
                    player.setDataSource(playFileName);
                }
                player.prepare();
                // Example: a 65400 ms clip gives a seek bar max of 65400, and 65400/1000 = 65 s is
                // formatted as "01:05".
                durationMs = player.getDuration();
                seekBar.setMax(durationMs);
                int durationSeconds = durationMs / 1000;
                totalTimeText = formatTime(durationSeconds);
                totalTimeView.setText(totalTimeText);
                currentTimeView.setText("00:00");
                // On completion the controls return to stopped and the position is cleared, so the
                // next play starts from the beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setPlaybackState(playStopped);
                        playPosition = 0;
                    }
                });
                setPlaybackState(playPlaying);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
            }
        } else if ( playState == playPaused ) {
            // Paused resumes from the current position; any other state (playing) pauses.
            setPlaybackState(playPlaying);
        } else {
            setPlaybackState(playPaused);
        }
    }

    //파일경로를 받아서 재생한다.
    public void preparePlayback(String playFileName) {

        // Used for question and answer clips from the server: playback is stopped first, and the
        // player is reused for the new URL.
        if( playState != playStopped ) {
            //재생 중지 후
            setPlaybackState(playStopped);
        }
        try {
            player.reset();
            try {
                player.setDataSource(playFileName);
            } catch (IllegalStateException e) {
                player.reset();
                player.setDataSource(playFileName);
            }
            // Preparation is asynchronous for network sources; the duration, labels and start
            // happen only in this callback, which the main-thread Looper delivers.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    durationMs = player.getDuration();
                    seekBar.setMax(durationMs);
                    int durationSeconds = durationMs / 1000;
                    totalTimeText = formatTime(durationSeconds);
                    totalTimeView.setText(totalTimeText);
                    currentTimeView.setText("00:00");
                    setPlaybackState(playPlaying);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setPlaybackState(playStopped);
                    playPosition = 0;
                }
            });

            // prepareAsync returns at once, and exceptions thrown here are caught, so a failed
            // source simply never reaches onPrepared.
            player.prepareAsync();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }

    }

    public void onStopClick(View view) {
        //RECORD -> STOP 버튼을 눌러서 녹음 중지
        if( recordState == stateActive) {
            // An active recording takes precedence: stop ends the recording, and playback is
            // stopped only when nothing is being recorded.
            switchRecording(recordState);
        } else if ( playState != playStopped ) {
            setPlaybackState(playStopped);
        }
    }

    public void onSendClick(View view) {
        // Playback is stopped before uploading so that the file is not in use by the player.
        if( playState != playStopped ) {
            setPlaybackState(playStopped);
        }

        // The upload uses the most recent recording file; with none, a toast is shown and nothing
        // is sent.
        String sendFileName = recordDir + "/" + recordFileName;
        if( new File(sendFileName).exists() == false ) {
            Toast.makeText(appContext,"먼저 녹음을 하신 후 진행하여 주십시오.",3000).show();
            return;
        }

        // The manifest's module name is sent along with the audio.
        String mailNumber = XmlDataParser.getValueAt(manifestMap, "manifest\\moduleName", 0);
        FileUtils.ProgressUploadTask uploader = new FileUtils.ProgressUploadTask(this);
        // Argument order: server URL, form field name, local file path, module name, then
        // fileName, filePath and uploadToken as last stored by correctRecordAnswer.
        uploader.execute(new String[] {
                uploadServerUrl, uploadFieldName, sendFileName, mailNumber,
                fileName, filePath, uploadToken });

    }

    public void hideBottomPanel() {
        // The panel cannot be closed while recording, because that would hide the only stop
        // button.
        if( !this.isRecording ) {
            bottomPanel.setVisibility(View.GONE);
            bottomPanelShown = false;
        }
    }

    /**
     * The landscape and portrait close buttons behave the same way.
     */
    public void onCloseClickL(View view) {
        hideBottomPanel();
    }

    public void onCloseClickP(View view) {
        hideBottomPanel();
    }

    /**
     * The parameter shadows the field; callers pass the current recordState, so idle starts a new
     * recording and active stops the current one.
     */
    private void switchRecording(int recordState) {
        switch( recordState ) {
            case stateIdle:
                startRecorder();
                // If startRecorder failed to prepare, recorder is null and every state and button
                // is left unchanged.
                if( recorder == null )
                    break;
                recorder.start();
                isRecording = true;
                // The elapsed-time ticker first fires after one second.
                recordTimerHandler.sendEmptyMessageDelayed(0,1000);
                this.recordState = stateActive;
                seekBar.setEnabled(false);
                // A new recording clears hasRecording, so after a rotation in mid-recording the
                // recording layout is shown.
                this.hasRecording = false;

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);

                totalTimeView.setText("00:00");
                currentTimeView.setText("00:00");

                break;

            case stateActive:
                this.hasRecording = true;
                this.recordState = stateIdle;
                // The recorder is stopped and released but the field keeps the released object;
                // recordTimerHandler sees the idle state and stops ticking.
                stopRecorder(recorder);
                isRecording = false;
                recorder.release();

                seekBar.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);

                // Tells the page a recording now exists so it can enable its own answer and
                // recording buttons.
                webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                break;
        }
    }

    /**
     * Builds a fresh MediaRecorder for a new file; on failure to prepare, recorder is left null,
     * which switchRecording checks before calling start().
     */
    private void startRecorder() {
        // Each recording gets its name from getVoiceFileName(), and playback and upload use this
        // same name.
        this.recordFileName = getVoiceFileName();
        File recordFile = new File(recordDir + "/" + recordFileName);

        // The folder is recreated if something removed it after onCreate.
        if( this.recordDirFile.exists() == false )
            FileUtils.makeDirs(this.recordDirFile);

        this.recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then the encoder
        // and output file, all before prepare().
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        this.recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            this.recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The half-built recorder is released and discarded so that no microphone resource is
            // left held.
            this.recorder.release();
            this.recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            this.recorder.release();
            this.recorder = null;
        }
    }

    /**
     * Applies one playback state to the player, the polling flag and all four buttons; the stop
     * and pause branches turn off playbackActive so the position poller ends.
     */
    private void setPlaybackState(int newState) {
        switch( newState ) {
            case playStopped:
                playbackActive = false;
                //재생 중지
                this.seekBar.setProgress(0);
                // stop() is called only while playing; a paused player is left as is and is reset
                // on the next play.
                if( player.isPlaying() )
                    player.stop();

                currentTimeView.setText("00:00");
                playState = playStopped;
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                // After stopping, recording is allowed again only for answer replay (1) or
                // own-recording replay (2); after a question clip (0) the record button stays
                // disabled.
                if( replayMode == 1 || replayMode == 2 ) {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                    recordButton.setEnabled(true);
                } else {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_over);
                    recordButton.setEnabled(false);
                }

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
                break;
            case playPlaying:
                //재생 중
                player.start();
                // Setting the flag before posting restarts the 200 ms position poller.
                playbackActive = true;
                playbackHandler.sendEmptyMessageDelayed(0,200);
                playState = playPlaying;
                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_over);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
                break;
            case playPaused:
                //재생 일시중지
                playbackActive = false;
                // Pausing keeps the current position, so the paused branch of playRecording
                // resumes from it.
                player.pause();
                playState = playPaused;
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

    private void seekPlayback(int seekPos) {
        // While playing, the player is paused, moved and restarted, and the poller is re-armed;
        // while paused it only moves, and while stopped the seek is ignored.
        if( player != null && playState == playPlaying ) {
            player.pause();
            player.seekTo(seekPos);
            player.start();
            playbackActive = true;
            playbackHandler.sendEmptyMessageDelayed(0, 200);
        } else if( player != null && playState == playPaused ) {
            player.seekTo(seekPos);
        }
    }

    /**
     * Formats whole seconds as mm:ss, or hh:mm:ss once there is at least one hour.
     */
    private String formatTime(int secondsInt) {
        String formattedTime;
        // Example: 3725 s gives 1 hour and a remainder of 125, which is 2 minutes and 5 seconds,
        // so "01:02:05"; 65 s gives "01:05".
        int hours = secondsInt / 3600;
        int remainder = secondsInt % 3600;
        int minutes = remainder / 60;
        remainder = remainder % 60;
        int seconds = remainder;
        // The "00" pattern pads each part to two digits.
        DecimalFormat f = new DecimalFormat( "00" );

        if( hours > 0 )
            formattedTime = f.format(hours) + ":" + f.format(minutes) + ":" + f.format(seconds);
        else
            formattedTime = f.format(minutes) + ":" + f.format(seconds);

        return formattedTime;
    }

    //녹음 중 경과 시간 표시
    //일단 1초마다 반복
    Handler recordTimerHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The chain ends, and the counter resets to 0, on the first tick that finds no
            // recorder or an idle state, so the next recording counts from zero.
            if( recorder == null || recordState != stateActive ) {
                recordSeconds = 0;
            } else {
                if( recordState == stateActive)
                    recordSeconds++;

                // The elapsed recording time is shown in the total-time label; it is replaced by
                // the clip length once the file is played.
                String recordTimeText = formatTime(recordSeconds);
                totalTimeView.setText(recordTimeText);

                // Re-posts itself only while recording, one tick per second.
                recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Polls the player every 200 ms while playbackActive is set, moving the seek bar and the
     * current-time label.
     */
    Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( player != null && playbackActive ) {
                // While paused or buffering, the labels are left as they are but the chain keeps
                // running until playbackActive is cleared.
                if( player.isPlaying() ) {
                    playPosition = player.getCurrentPosition();
                    seekBar.setProgress(playPosition);

                    // Example: a position of 83500 ms gives 83 s, shown as "01:23".
                    String playTimeText = formatTime(playPosition/1000);
                    currentTimeView.setText(playTimeText);
                }
                playbackHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };


    /**
     * Bound to the main thread's Looper when the activity is constructed; bridge methods run on a
     * WebView thread and post here before touching any view.
     */
    final private Handler uiHandler = new Handler();

    //고용 시간 통제 타이머: 1초마다 남은 시간을 줄이고, 시간이 다 되면 알림 후 다음 페이지로 이동
    Handler goyongTimerHandler = new Handler(){
        // Each tick subtracts one second and re-posts while time remains and skipGoyongTimer is
        // false; at zero or below it shows an alert whose confirm button moves to the next page.
        @Override
        public void handleMessage(Message msg) {
            // Example: goyongControlTime "1" gives 60000 ms; ticks at 0.1 s, 1.1 s and so on reach
            // 0 on the 60th tick, about 59.1 s after onCreate.
            goyongRemainMs = goyongRemainMs - 1000;
            Log.e(logTag,"mGoyongTimerHandler is "+ goyongRemainMs);
            if(goyongRemainMs > 0){
                // A skipped re-post simply ends the chain, with no alert.
                if( !skipGoyongTimer ) {
                    goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }else{
                // The alert body is appId rendered as HTML, and the dialog has only a confirm
                // button.
                isDebug = true;
                new AlertDialog.Builder( EduContView42.this )
                        .setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        moveNextPage();
                                    }
                                }).show();
            }
        }
    };


    /**
     * Each public method is reachable from page JavaScript through the two names registered in
     * showNetworkErrorDialog, and each hands its work to uiHandler.
     */
    @SuppressLint("JavascriptInterface")
    private class JsBridge {
        /**
         * Called by the page when it moves to the next quiz: it ends any recording, stops
         * playback, resets the controls for the current orientation and closes the panel.
         */
        @JavascriptInterface
        public void nextQuiz() {
            uiHandler.post(new Runnable() {
                public void run() {
                    totalTimeView.setText("00:00");
                    currentTimeView.setText("00:00");
                    // Ends an active recording the same way as switchRecording's stop branch, but
                    // without calling back into the page.
                    if( recordState == stateActive) {
                        hasRecording = true;
                        recordState = stateIdle;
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

                    // Stops playback with the currently bound buttons; the rebinding below then
                    // overwrites the record, play and stop images with the idle layout.
                    setPlaybackState(playStopped);

                    // Rebinds to the widget set for the current orientation, because the page may
                    // have been left after a rotation.
                    if( getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
                        bottomPanel = bottomLandPanel;
                        recordButton = (ImageButton) findViewById(R.id.btnRecordL);
                        recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                        recordButton.setEnabled(true);

                        playButton = (ImageButton) findViewById(R.id.btnPlayL);
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        playButton.setEnabled(false);

                        stopButton = (ImageButton) findViewById(R.id.btnStopL);
                        stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        stopButton.setEnabled(false);

                        totalTimeView = (TextView) findViewById(R.id.totalTimeL);
                        currentTimeView = (TextView) findViewById(R.id.currentTimeL);
                        seekBar = (SeekBar) findViewById(R.id.seekBarL);
                        seekBar.setOnSeekBarChangeListener(seekListener);
                        seekBar.setEnabled(false);

                        viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
                        // Unlike onCreate and onConfigurationChanged, this hides the view-mode
                        // button instead of setting its image.
                        viewModeButton.setVisibility(View.GONE);
                    } else{
                        bottomPanel = bottomPortPanel;
                        recordButton = (ImageButton) findViewById(R.id.btnRecordP);
                        recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                        recordButton.setEnabled(true);

                        playButton = (ImageButton) findViewById(R.id.btnPlayP);
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        playButton.setEnabled(false);

                        stopButton = (ImageButton) findViewById(R.id.btnStopP);
                        stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        stopButton.setEnabled(false);

                        totalTimeView = (TextView) findViewById(R.id.totalTimeP);
                        currentTimeView = (TextView) findViewById(R.id.currentTimeP);
                        seekBar = (SeekBar) findViewById(R.id.seekBarP);
                        seekBar.setOnSeekBarChangeListener(seekListener);
                        seekBar.setEnabled(false);

                        viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
                        viewModeButton.setVisibility(View.GONE);
                    }
                    // Closes the panel directly, bypassing hideBottomPanel, since any recording
                    // has already been stopped above.
                    bottomPanel.setVisibility(View.GONE);
                    bottomPanelShown = false;

                }
            });
        }

        /**
         * Opens the recording panel for a new answer; the send button is made invisible but keeps
         * its space in the layout.
         */
        @JavascriptInterface
        public void recordAnswer() {
            uiHandler.post(new Runnable() {
                public void run() {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                    recordButton.setEnabled(true);
                    // The top panel is hidden first so that it does not cover the page while the
                    // bottom panel is open.
                    if( topPanel.getVisibility() == View.VISIBLE )
                        hideWidgetPanel();

                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanelShown = true;

                    if( sendButton != null )
                        sendButton.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * Stores the upload parameters that onSendClick later passes on, and opens the panel with
         * send visible but disabled until a recording is stopped.
         */
        @JavascriptInterface
        public void correctRecordAnswer(final String pFileName, final String pFilePath, final String pUploadToken) {
            uiHandler.post(new Runnable() {
                public void run() {
                    // These values are kept until the page calls this method again.
                    fileName = pFileName;
                    filePath = pFilePath;
                    uploadToken = pUploadToken;

                    if( topPanel.getVisibility() == View.VISIBLE )
                        hideWidgetPanel();

                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanelShown = true;

                    // The null check also guards playButton, because both are first bound in
                    // onCreate.
                    if( sendButton != null ) {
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
         * Replays the learner's own recording in mode 2, so the record button comes back once
         * playback stops.
         */
        @JavascriptInterface
        public void listenMyRecording() {
            uiHandler.post(new Runnable() {
                public void run() {
                    replayMode = 2;
                    if( sendButton != null )
                        sendButton.setVisibility(View.INVISIBLE);

                    if( topPanel.getVisibility() == View.VISIBLE )
                        hideWidgetPanel();

                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanelShown = true;

                    // Plays only if a recording exists and the player is not playing; from paused,
                    // playRecording resumes.
                    if( player != null && !player.isPlaying() && hasRecording )
                        playRecording();
                }
            });
        }

        /**
         * Streams a question clip in mode 0; with an empty pageFile the call only hides the send
         * button.
         */
        @JavascriptInterface
        public void listenQuestion(final String pageFile) {
            uiHandler.post(new Runnable() {
                public void run() {
                    // Mode 0 keeps the record button disabled once this clip stops.
                    replayMode = 0;   // replay mode :: 0:question , 1:answer , 2:recording


                    if( sendButton != null )
                        sendButton.setVisibility(View.INVISIBLE);

                    // This branch shows the panel but leaves bottomPanelShown unchanged, so
                    // onRecordClick and the rotation restore see the panel flag as it was.
                    if( pageFile.length() > 0 ) {
                        if( topPanel.getVisibility() == View.VISIBLE )
                            hideWidgetPanel();

                        bottomPanel.setVisibility(View.VISIBLE);

                        String webFilePath = "http://" + LorralioApplication.wwwHost + courseCode + mainFileName.replace(".xml", "") + "/" + pageFile;
                        preparePlayback(webFilePath);
                    }
                }
            });
        }

        /**
         * Streams an answer clip in mode 1; the panel opens and its flag is set even when pageFile
         * is empty, but playback starts only for a non-empty name.
         */
        @JavascriptInterface
        public void listenAnswer(final String pageFile) {
            uiHandler.post(new Runnable() {
                public void run() {
                    // Mode 1 re-enables the record button after the answer clip stops.
                    replayMode = 1;

                    if( sendButton != null )
                        sendButton.setVisibility(View.INVISIBLE);

                    if( topPanel.getVisibility() == View.VISIBLE )
                        hideWidgetPanel();

                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanelShown = true;

                    String webFilePath = "http://" + LorralioApplication.wwwHost + courseCode + mainFileName.replace(".xml", "") + "/" + pageFile;
                    if( pageFile.length() > 0 )
                        preparePlayback(webFilePath);
                }
            });
        }

        /**
         * Page touch start clears touchHeld, and the single-tap handler also clears it.
         */
        @JavascriptInterface
        public void touchstart() {
            uiHandler.post(new Runnable() {
                public void run() {
                    touchHeld = false;
                }
            });


        }

        /**
         * Page touch end sets touchHeld to true.
         */
        @JavascriptInterface
        public void touchend() {
            uiHandler.post(new Runnable() {
                public void run() {
                    touchHeld = true;
                }
            });
        }
    }

    /*****************************************
     *                  녹음 부분 종료       *
     ****************************************/
    //제스처 감지를 먼저 처리한다.
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // The gesture detector sees every event first; when it reports one as handled, such as a
        // qualifying fling, the event is not dispatched to the views.
        if (gestureDetector.onTouchEvent(me)) return true;
        return super.dispatchTouchEvent(me);
    }

    /**
     * Opens EduPopView2 with subFileUrl, which is either relative to courseCode or an absolute
     * http URL, depending on courseCode.
     */
    public void btnShowPopupClick(View v){
        Intent intent = new Intent(this, EduPopView2.class);
        intent.putExtra("url", subFileUrl);
        startActivity(intent);
    }


    //스와이프 시 다음 퀴즈로 넘어가게 함.
    public void moveNextQuiz4(){
        // Asks the page to advance through its own JavaScript; without a WebView, or if the call
        // throws, nothing happens.
        try {
            if (webView != null) {
                webView.loadUrl("javascript:moveNextQuiz()");
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * The right menu is closed before the inherited guide action runs.
     */
    public void onGuideSub(View v) {
        onHideWidjet(v);
        onGuide(v);
    }

    /**
     * The right menu is closed before the inherited download action runs; the click is only wired
     * up on the non-initialized path.
     */
    public void onDownloadSub(View v) {
        onHideWidjet(v);
        onDownload(v);
    }


}
