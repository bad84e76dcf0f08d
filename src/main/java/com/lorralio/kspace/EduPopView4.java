package com.lorralio.kspace;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

/**
 * Fields are read and written from click handlers, Handler messages and Runnables posted by
 * JsBridge, and all of these run on the main thread, so the state machines use no locking.
 */
public class EduPopView4 extends LorralioActivity {

    WebView webView;
    final String TAG = "EduPopView4";
    Context context;
    /**
     * Starts true because the progress dialog is shown right after the first loadUrl;
     * onPageStarted reshows the dialog only when this is false and the finish and error callbacks
     * dismiss it only when true, so each load cycle shows and hides it once.
     */
    private boolean isLoading = true;
    private int count = 0;

    /**
     * Fed every touch from dispatchTouchEvent before any child view sees it, so a leftward fling
     * anywhere on the screen, including over the WebView, advances the quiz.
     */
    public GestureDetector gestureDetector;

    ProgressDialog progressDialog;
    String url = "";
    ImageButton btnRecord;

    FrameLayout bottomLayoutL;
    FrameLayout bottomLayoutP;
    /**
     * Points at bottomLayoutL or bottomLayoutP for the current orientation; every show and hide of
     * the bar goes through this field, so it must be rebound whenever the orientation changes.
     */
    FrameLayout bottomLayout;
    boolean firstFlag;
    ImageButton btnStop;
    ImageButton btnViewModeSwap;

    boolean secondFlag;
    /**
     * recordState is the flag the timer Handler, the stop button and onRecordClick test;
     * isRecording is kept alongside it for onDestroy and hideBottomLayout.
     */
    final int RECORD_IDLE = 0; // 녹음 전
    final int RECORD_RECORDING = 1; // 녹음 중
    int recordState;

    ImageButton btnPlay;
    /**
     * In PLAY_PAUSED the prepared player keeps its position, so playPause resumes it; from
     * PLAY_STOPPED playPause reloads the file from disk and starts at zero.
     */
    final int PLAY_STOPPED = 0; // 재생 전
    final int PLAY_PLAYING = 1; // 재생 중(현재 재생중)
    final int PLAY_PAUSED = 2; // 재생 일시 정지(재생 했다가 일시정지)
    int playState;
    ImageButton btnSend;

    /**
     * A fresh recorder is built by prepareRecorder for each take and released when the take stops;
     * it is set to null only when prepare fails.
     */
    private MediaRecorder recorder;
    /**
     * One player serves both the learner's takes and the remote question and answer audio;
     * playPause and playFile each reset it before setting a new source, so starting one kind of
     * audio replaces the other.
     */
    private MediaPlayer player = new MediaPlayer();

    // 녹음 진행 시간
    int recordSeconds;
    // 녹음 진행함? 아님?
    boolean hasRecorded;
    // 녹음 총 진행시간
    String totalTimeStr;
    // 녹음/재생 파일 저장 경로
    private final String recordDirPath;
    /**
     * The folder is deleted and recreated in onCreate and deleted again in onDestroy, so takes
     * live only as long as this screen.
     */
    private final File recordDir;
    /**
     * Holds "1.3gp" until the first take replaces it with whatever getVoiceFileName returns;
     * playPause and onSendClick build their path from it, so they always address the most recent
     * take only.
     */
    private String recordFileName;
    // 파일 전체 시간
    int duration;
    // 재생 진행 위치(ms)
    int playPosition;
    // 진행바 갱신 여부
    private boolean progressRunning;
    /**
     * Tracks whether the bar is shown, so orientation changes swap the L and P copies only when it
     * is visible and onRecordClick ignores taps while it is hidden.
     */
    private boolean bottomVisible;
    // 이전 화면 정보
    String prevXmlName;
    // 녹화 진행중인지
    boolean isRecording;
    // 터치 종료 여부
    boolean touchEnded;

    /**
     * Only the release of a drag acts; because setMax receives duration in milliseconds, the
     * progress value is already a millisecond position and goes straight to seekTo.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //드래그 시작되는 시점에 호출된다.
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            //드래그 중일 때 호출된다.
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //SeekBar을 이동시키면
            playPosition = seekBar.getProgress();
            // seekPlayback acts only when playing or paused; when stopped the chosen position
            // lands in playPosition but the next play starts from zero because the player is
            // prepared again.
            seekPlayback(playPosition);
        }
    };

    /**
     * Reschedules itself every 1000 ms while a recorder exists in the recording state;
     * toggleRecording sends the first message one second after start. After 75 ticks it shows
     * formatTime(75), which is "01:15". The count is of ticks, not of measured time.
     */
    Handler recordTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The pending message is not removed when a take stops; the next tick finds
            // RECORD_IDLE, takes the else branch, zeroes the counter and ends the chain.
            if (recorder != null && recordState == RECORD_RECORDING) {
                if (recordState == RECORD_RECORDING) {
                    // 녹음중이면
                    // 초 증가
                    recordSeconds++;
                    String time = formatTime(recordSeconds);
                    // 녹음 진행 시간에 시간 표시
                    totalTimeText.setText(time);
                }
                // 1초 후 다시 실행
                recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // 아니면(녹음 중지면) 시간 0으로 초기화
                recordSeconds = 0;
            }

        }
    };

    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * Polls every 200 ms while progressRunning is true, copying the player position in
     * milliseconds into the seek bar and the current-time label; at 83,400 ms it sets progress
     * 83400 and shows "01:23".
     */
    Handler playProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (player != null && progressRunning) {
                if (player.isPlaying()) {
                    // 현재 재생중이면
                    // 현재 작동시간 가져오기
                    playPosition = player.getCurrentPosition();
                    // 작동시간으로 seekbar 위치 설정
                    seekBar.setProgress(playPosition);
                    // 시간 텍스트 표시
                    int rem = playPosition / 1000;
                    String time = formatTime(rem);
                    currentTimeText.setText(time);
                }
                // Rescheduled even when the player is not playing, so the chain ends only when
                // progressRunning turns false or player is null, which the stop and pause
                // transitions and onDestroy arrange.
                playProgressHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    /**
     * Created in the constructor on the thread that builds the activity, so Runnables JsBridge
     * posts through it run on that thread's looper.
     */
    private final Handler uiHandler;

    /**
     * recordDirPath is composed from storageDirectory here, so whatever that holds when the
     * activity is constructed fixes the recording folder for its whole life.
     */
    public EduPopView4() {
        recordDirPath = storageDirectory + "/tmpVoice";
        recordFileName = "1.3gp";
        duration = 100;
        playPosition = 0;
        recordState = RECORD_IDLE;
        playState = PLAY_STOPPED;
        progressRunning = true;
        hasRecorded = false;
        firstFlag = false;
        secondFlag = false;
        bottomVisible = false;
        totalTimeStr  = "00:00";
        prevXmlName = "";
        isRecording = false;
        touchEnded = false;
        recordDir = new File(recordDirPath);
        uiHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Cleared first so a pending progress tick ends its chain instead of querying the player
        // after it is released below.
        progressRunning = false;

        // 듣기 기능 즉시 중지
        if(player != null) {
            playState = PLAY_STOPPED;
            if (player.isPlaying()) player.stop();
            player.release();
        }
        
        // 녹화 기능 즉시 중지
        if(recorder != null) {
        	 recordState = RECORD_IDLE;
             // A finished take already had its recorder released in toggleRecording and
             // isRecording cleared, so only a take still in progress is stopped and released here.
             if (isRecording) {
                 // 녹음 중지 중이면
                 isRecording = false;
                 stopRecorder(recorder);
                 // 녹음용 객체 해제
                 recorder.release();
             }
        }     
       
        // Removes every take so nothing recorded on this screen remains after it closes.
        if (recordDir.exists()) {
            // 폴더가 있으면
            FileUtils.deleteRecursive(recordDir);
        }
        LorralioActivity.awaitingEndResponse = false;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        context = this;

        // The window is taken out of fullscreen and stretched to match the parent in both
        // directions.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

        // Only for one specific package name, FLAG_SECURE blocks screenshots and screen recording
        // of this screen.
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Wiping and recreating the folder means each visit starts empty, so a take from an
        // earlier visit cannot be played or sent.
        if (recordDir.exists()) {
            // 폴더가 있으면
            // 폴더 삭제
            FileUtils.deleteRecursive(recordDir);
        }
        // 폴더 생성
        FileUtils.makeDirs(recordDir);

        bottomLayoutL = (FrameLayout) findViewById(R.id.bottom_L);
        bottomLayoutP = (FrameLayout) findViewById(R.id.bottom_P);
        webView = (WebView) findViewById(R.id.wvEduHTML);
        // Orientation is decided by comparing the raw display width and height at creation; a 1920
        // x 1080 display is wider than tall and binds the L views.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if (width > height) {
            // 가로모드
            bottomLayout = bottomLayoutL;

            // Initial layout: only record is enabled; play, stop and send stay disabled until a
            // take exists.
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

            totalTimeText = (TextView) findViewById(R.id.totalTimeL);
            currentTimeText = (TextView) findViewById(R.id.currentTimeL);
            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setVisibility(View.GONE);
        } else {
            // 세로 모드
            bottomLayout = bottomLayoutP;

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

            totalTimeText = (TextView) findViewById(R.id.totalTimeP);
            currentTimeText = (TextView) findViewById(R.id.currentTimeP);
            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setVisibility(View.GONE);
        }

        // Velocities are in pixels per second and are compared against imageMaxWidth and
        // imageMaxHeight as thresholds. With both at 800, a fling with velocityX -1200 and
        // velocityY 300 calls moveNextQuiz5; velocityX +1200 is still consumed by returning true
        // but does nothing.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > LorralioActivity.imageMaxWidth && Math.abs(velocityY) < LorralioActivity.imageMaxHeight) {
                    if (velocityX < 0) {
                        moveNextQuiz5();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Without extras the screen shows a toast and finishes, because no page URL is available
        // to load.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            extras.getString("subjCode");
            // The openers pass quizUrlBase + courseCode + <quiz xml> + "&p_oid=..."; the xml's name is the audio folder.
            int xmlAt = url.indexOf(courseCode);
            // prevXmlName is the text after the first occurrence of courseCode up to the first
            // '&'. With courseCode "C01/" and a url ending in "C01/q3.xml&p_oid=9" it becomes
            // "q3.xml", and listenQuestion later strips ".xml" to use "q3" as the folder. An empty
            // courseCode or no match leaves it "".
            if (courseCode.length() > 0 && xmlAt >= 0) prevXmlName = url.substring(xmlAt + courseCode.length()).split("&")[0];
        } else {
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        // showNetworkErrorDialog configures the WebView, its bridges and clients and begins
        // loading url, so it has to run after url is read above.
        showNetworkErrorDialog();
    }

    /**
     * When an orientation change is delivered here instead of recreating the activity, the old
     * view fields point at the hidden copy, so every control is rebound to the matching copy and
     * repainted from the saved state fields.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로 모드
            if (bottomVisible) {
                // Visibility is swapped only when the bar is shown, so a hidden bar stays hidden
                // in both copies.
                bottomLayoutL.setVisibility(View.GONE);
                bottomLayoutP.setVisibility(View.VISIBLE);
            }
            bottomLayout = bottomLayoutP;

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordP);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayP);
            btnStop = (ImageButton) findViewById(R.id.btnStopP);
            btnSend = (ImageButton) findViewById(R.id.btnSendP);

            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            // Each copy is a separate SeekBar, so the listener must be attached to the newly bound
            // one.
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            totalTimeText = (TextView) findViewById(R.id.totalTimeP);
            currentTimeText = (TextView) findViewById(R.id.currentTimeP);
            // The new copy never saw the earlier updates, so its seek range, position and total
            // time are restored from duration, playPosition and totalTimeStr.
            if (hasRecorded) {
                seekBar.setMax(duration);
                seekBar.setProgress(playPosition);
                totalTimeText.setText(totalTimeStr);
            }

            // This cascade reproduces the button layouts of toggleRecording and setPlaybackState;
            // recording is tested before any play state, so a take in progress always gets the
            // recording layout.
            if (hasRecorded == false && recordState == RECORD_IDLE) {
                // 녹화/재생 한적이 없으면(초기값)
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (recordState == RECORD_RECORDING) {
                // 녹음중이면
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (hasRecorded && playState == PLAY_PLAYING) {
                // 재생중 이면
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (hasRecorded && playState == PLAY_STOPPED) {
                // 정지 상태면
                playState = PLAY_STOPPED;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (hasRecorded && playState == PLAY_PAUSED) {
                // 일시 정지 상태면
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로 모드
            if (bottomVisible) {
                bottomLayoutL.setVisibility(View.VISIBLE);
                bottomLayoutP.setVisibility(View.GONE);
            }
            bottomLayout = bottomLayoutL;

            btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            btnViewModeSwap.setVisibility(View.GONE);

            btnRecord = (ImageButton) findViewById(R.id.btnRecordL);
            btnPlay = (ImageButton) findViewById(R.id.btnPlayL);
            btnStop = (ImageButton) findViewById(R.id.btnStopL);
            btnSend = (ImageButton) findViewById(R.id.btnSendL);

            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            totalTimeText = (TextView) findViewById(R.id.totalTimeL);
            currentTimeText = (TextView) findViewById(R.id.currentTimeL);
            if (hasRecorded) {
                seekBar.setMax(duration);
                seekBar.setProgress(playPosition);
                totalTimeText.setText(totalTimeStr);
            }

            if (hasRecorded == false && recordState == RECORD_IDLE) {
                // 녹화/재생 한적이 없으면(초기값)
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);

                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (recordState == RECORD_RECORDING) {
                // 녹음중이면
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);

                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);

                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);

                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (hasRecorded && playState == PLAY_PLAYING) {
                // 재생중 이면
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);
            } else if (hasRecorded && playState == PLAY_STOPPED) {
                // 정지 상태면
                playState = PLAY_STOPPED;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            } else if (hasRecorded && playState == PLAY_PAUSED) {
                // 일시 정지 상태면
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);
            }
        }
    }

    /**
     * Turns on JavaScript and zoom, exposes JsBridge to the page, keeps focus on the WebView,
     * starts loading url and installs clients that tie the progress dialog to page loads and turn
     * alerts into toasts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void showNetworkErrorDialog() {
        try {
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setBuiltInZoomControls(true);//줌 설정 여부
            ws.setSupportZoom(true);//줌 가능 여부

            // touchend 이벤트 실행 준비
            webView.addJavascriptInterface(new JsBridge(), "callStudyQuiz");
            webView.addJavascriptInterface(new JsBridge(), "callTouch");

            webView.requestFocus();//웹 뷰로 포커스 요청
            webView.setFocusable(true);//웹 뷰 포커스 가능 설정
            webView.setFocusableInTouchMode(true);//터치 모드 포커스

            // Focus is requested on down and up so input fields inside the page can receive the
            // keyboard; returning false lets the WebView still handle scrolling, zooming and
            // clicks.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//스크롤바를 바깥쪽 오버레이로 설정
            webView.loadUrl(url);

            // The last argument makes the dialog cancelable; it is shown right after loading
            // starts, which matches isLoading starting true.
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            webView.setWebChromeClient(new WebChromeClient() {
                // The alert text becomes a toast; confirm() resolves the alert so the page script
                // continues, and returning true suppresses the default dialog.
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // 알림창 대신 토스트로 표시
                    Toast.makeText(context, message, 3000).show();
                    result.confirm();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The default returns false, so every navigation stays inside this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                    // Skipped for the first load, whose dialog is already showing, and reshown for
                    // later navigations once the previous load finished.
                    if (!isLoading) {
                        progressDialog.onStart();
                        progressDialog.show();
                        isLoading = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (isLoading) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            isLoading = false;
                            LorralioActivity.awaitingEndResponse = false;
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (isLoading) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            isLoading = false;
                            LorralioActivity.awaitingEndResponse = false;
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during setup is only printed; the page then stays unconfigured.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the bar is hidden or a take is running; stopping goes through
     * onStopClick. When needsPermissionCheck is set, RECORD_AUDIO is requested first, a grant
     * starts the take, and a denial calls the page function activeMyRecordingBtnAndAnswerBtn.
     */
    public void onRecordClick(View v) {
        if (bottomVisible) {
            if (recordState == RECORD_IDLE) {
                if (needsPermissionCheck) {
                    PermissionListener pl = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // recordState is read when the grant arrives, not at the tap, so the
                            // take starts only if nothing else changed the state meanwhile.
                            toggleRecording(recordState);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            // 퀴즈 'N'로 만들기
                            webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                        }
                    };

                    TedPermission.Builder tp = TedPermission.with(this);
                    tp.setPermissionListener(pl);
                    tp.setPermissions(android.Manifest.permission.RECORD_AUDIO);
                    tp.check();
                }  else {
                    toggleRecording(recordState);
                }
            }
        }
    }

    public void onPlayClick(View v) {
        playPause();
    }

    /**
     * Three-way toggle: stopped loads the current take from disk and plays it from zero, paused
     * resumes, and playing pauses.
     */
    public void playPause() {
        if (playState == PLAY_STOPPED) {
            String fname = recordDirPath + "/" + recordFileName;
            File f = new File(fname);
            if (f.exists()) {
                try {
                    player.reset();
                    // If setDataSource throws IllegalStateException the player is reset once more
                    // and the call retried.
                    try {
                        player.setDataSource(fname);
                    } catch (IllegalStateException e) {
                        player.reset();
                        player.setDataSource(fname);
                    }
                    // Drops the listener playFile installs, so only this method's own code below
                    // sets the duration and starts playback for the local file.
                    player.setOnPreparedListener(null);
                    player.prepare();
                    // 재생할 파일의 시간
                    // m리초 단위
                    duration = player.getDuration();
                    // seekbar 최대값 설정
                    seekBar.setMax(duration);
                    // 총 시간 표시
                    int rem = duration / 1000;
                    totalTimeStr = formatTime(rem);
                    totalTimeText.setText(totalTimeStr);
                    // 현재 재생시간 0으로 초기화
                    currentTimeText.setText("00:00");

                    // 재생완료 이벤트
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer arg0) {
                            setPlaybackState(PLAY_STOPPED);
                            playPosition = 0;
                        }
                    });

                    // 재생 시작 할 때 동작 함수
                    setPlaybackState(PLAY_PLAYING);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) { }
            } else
                Toast.makeText(context, "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
        } else if (playState == PLAY_PAUSED) {
            setPlaybackState(PLAY_PLAYING);
        } else {
            setPlaybackState(PLAY_PAUSED);
        }
    }

    // 유첨 재생
    public void playFile(String path) {
        String fname = path;
        if (playState != PLAY_STOPPED) {
            setPlaybackState(PLAY_STOPPED);
        }
        try {
            player.reset();
            try {
                player.setDataSource(fname);
            } catch (IllegalStateException e) {
                player.reset();
                player.setDataSource(fname);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // 재생할 파일의 시간
                    // m리초 단위
                    duration = player.getDuration();
                    // seekbar 최대값 설정
                    seekBar.setMax(duration);
                    // 총 시간 표시
                    int rem = duration / 1000;
                    totalTimeStr = formatTime(rem);
                    totalTimeText.setText(totalTimeStr);
                    // 현재 재생시간 0으로 초기화
                    currentTimeText.setText("00:00");

                    // 재생 시작 할 때 동작 함수
                    setPlaybackState(PLAY_PLAYING);
                }
            });

            // 재생완료 이벤트
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    setPlaybackState(PLAY_STOPPED);
                    playPosition = 0;
                }
            });

            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) { }
    }

    /**
     * While recording, stop ends the take; otherwise it stops playing or paused audio and does
     * nothing when already stopped.
     */
    public void onStopClick(View v) {
        if (recordState == RECORD_RECORDING) {
            toggleRecording(recordState);
        } else {
            // 재생 중
            if (playState != PLAY_STOPPED) {
                setPlaybackState(PLAY_STOPPED);
            }
        }
    }

    /**
     * Playback is stopped first so the buttons return to the stopped layout. The upload gets the
     * server URL, field name, local path, the module name read from manifestMap at
     * "manifest\\moduleName" index 0, and the fileName, filePath and uploadToken that
     * correctRecordAnswer stores, so that bridge call has to come before a send for those values
     * to apply.
     */
    public void onSendClick(View v) {
        if (playState != PLAY_STOPPED) {
            setPlaybackState(PLAY_STOPPED);
        }
        Log.e("_TEST", "[4.onSendClick]=====================");
        String fname = recordDirPath + "/" + recordFileName;
        File f = new File(fname);
        if (f.exists()) {
            String moduleName = XmlDataParser.getValueAt(manifestMap, "manifest\\moduleName", 0);
            new FileUtils.ProgressUploadTask(this).execute(uploadServerUrl, uploadFieldName, fname, moduleName, fileName, filePath, uploadToken);
        } else {
            Toast.makeText(context, "먼저 녹음을 하신 후 진행하여 주십시오.", 3000).show();
        }
    }

    /**
     * The bar cannot be hidden during a take, which keeps its stop button reachable.
     */
    public void hideBottomLayout() {
        if (isRecording == false) {
            bottomLayout.setVisibility(View.GONE);
            bottomVisible = false;
        }
    }

    /**
     * The landscape and portrait close buttons share the same hide rule.
     */
    public void onCloseClickL(View v) {
        hideBottomLayout();
    }

    public void onCloseClickP(View v) {
        hideBottomLayout();
    }

    /**
     * Takes the current state and moves to the other one: idle starts a take, recording ends it.
     * Callers pass recordState.
     */
    private void toggleRecording(int recordingState) {
        switch (recordingState) {
            case RECORD_IDLE:
                // 녹음 준비
                prepareRecorder();
                // When prepare failed the recorder is null and nothing changes: the state stays
                // idle and no timer starts.
                if (recorder == null) break;
                // 녹음 시작
                recorder.start();
                // 녹음 시작
                isRecording = true;
                // 초 증가 핸들러 실행
                recordTimerHandler.sendEmptyMessageDelayed(0, 1000);

                // 녹음 진행 중이라고 명시
                recordState = RECORD_RECORDING;

                // 진행바 조작 금지
                seekBar.setEnabled(false);
                // 녹음/재생 할 적이 한번도 없으므로 false
                hasRecorded = false;

                btnRecord.setBackgroundResource(R.drawable.btn_recording_start);
                btnRecord.setEnabled(false);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                btnPlay.setEnabled(false);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);

                // 녹음 시작 시간 초기화
                totalTimeText.setText("00:00");
                currentTimeText.setText("00:00");
                break;
            // The state becomes idle before the recorder stops, so the next pending timer tick
            // ends its chain.
            case RECORD_RECORDING:
                // 녹음 진행 할 적이 있으므로 true
                hasRecorded = true;
                // 녹음 종료
                recordState = RECORD_IDLE;

                // 녹음중_녹음정지 종료
                stopRecorder(recorder);
                // isRecording is cleared right after release, so onDestroy will not stop or
                // release this recorder again.
                recorder.release();
                isRecording = false;

                // 진행바 조작 가능
                seekBar.setEnabled(true);

                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnPlay.setEnabled(true);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);

                // 녹화 끝나면 퀴즈 'Y'로 만들기
                webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");

                break;
            default:

        }
    }

    /**
     * Creates a new file name for each take, recreates the folder if it was removed, and
     * configures a microphone recorder with an MPEG_4 container and AMR_NB encoder. MediaRecorder
     * requires this order: source, then format, then encoder and output file, then prepare. On
     * prepare failure the recorder is released and nulled, which toggleRecording checks.
     */
    private void prepareRecorder() {
        //녹음 파일 명 생성
        recordFileName = getVoiceFileName();
        File outFile = new File(recordDirPath + "/" + recordFileName);

        // 하위 디렉토리 존재 여부 확인
        if (!recordDir.exists()) {
            // 폴더가 없으면
            // 폴더 생성
            FileUtils.makeDirs(recordDir);
        }
        // 녹음 객체 생성
        recorder = new MediaRecorder();
        // 마이크로 녹음
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 녹음 포멧 설정
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 코덱 설정
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 저장 파일 지정
        recorder.setOutputFile(outFile.getAbsolutePath());
        try {
            // 녹음 준비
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
     * Central playback transition: each case drives the player and repaints the four buttons.
     * Stopped and paused clear progressRunning, which ends the poll chain; playing restarts it.
     */
    private void setPlaybackState(int state) {
        switch (state) {
            case PLAY_STOPPED:
                // 재생/일시정지 종료
                progressRunning = false;
                seekBar.setProgress(0);
                // stop() is called only while playing, since a paused player is not playing;
                // either way the next play from stopped resets and prepares the player again in
                // playPause.
                if (player.isPlaying()) player.stop();
                currentTimeText.setText("00:00");
                playState = PLAY_STOPPED;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_out);
                btnStop.setEnabled(false);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_over);
                btnSend.setEnabled(true);

                break;
            case PLAY_PLAYING:
                // 재생 시작
                player.start();
                progressRunning = true;
                playProgressHandler.sendEmptyMessageDelayed(0, 200);
                playState = PLAY_PLAYING;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingpause_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);

                break;
            case PLAY_PAUSED:
                // 일시 정지
                progressRunning = false;
                player.pause();

                playState = PLAY_PAUSED;
                btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_over);
                btnStop.setBackgroundResource(R.drawable.btn_recordingstop_over);
                btnStop.setEnabled(true);
                btnRecord.setBackgroundResource(R.drawable.btn_recording_stop);
                btnRecord.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                btnSend.setEnabled(false);

                break;
            default:
        }
    }

    /**
     * Positions are in milliseconds. While playing, the player is paused, moved and restarted and
     * the poll chain restarted; while paused, only the position moves so a resume starts there;
     * when stopped nothing happens.
     */
    private void seekPlayback(int seek) {
        if (player != null && playState == PLAY_PLAYING) {
            player.pause();
            player.seekTo(seek);
            player.start();
            progressRunning = true;
            playProgressHandler.sendEmptyMessageDelayed(0, 200);
        } else if (player != null && playState == PLAY_PAUSED) {
            player.seekTo(seek);
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds; 75 gives "01:15" and 3725 gives hour 1
     * and remainder 125, so min 2 and sec 5, shown as "01:02:05". Minutes never exceed 59 because
     * the hours are removed first.
     */
    private String formatTime(int seconds) {
        String result = "";

        int hour = seconds / 3600;
        int rem = seconds % 3600;

        int min = rem / 60;
        rem = rem % 60;
        int sec = rem;

        // The "00" pattern pads each part to at least two digits; a value above 99 prints all its
        // digits.
        DecimalFormat df = new DecimalFormat("00");
        if (hour > 0) {
            result = df.format(hour) + ":" + df.format(min) + ":" + df.format(sec);
        } else {
            result = df.format(min) + ":" + df.format(sec);
        }
        return result;
    }

    /**
     * Every touch goes to the gesture detector first; when it reports a handled fling, the event
     * is swallowed so the WebView does not receive it, and all other events pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finishing triggers onDestroy, which stops audio and deletes the recordings.
     */
    public void btnCloseClick(View v) {
        finish();
    }

    /**
     * Asks the page to advance by calling its moveNextQuiz function; any exception is ignored.
     */
    public void moveNextQuiz5() {
        try {
            if(webView != null) {
                webView.loadUrl("javascript:moveNextQuiz()");
            }
        } catch (Exception e) {}
    }

    /**
     * The page calls these methods on a WebView background thread, so each one only posts a
     * Runnable to uiHandler and all view and player work happens on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void recordAnswer() {
            uiHandler.post(new Runnable() {
                public void run() {
                    //퀴즈 시작
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomVisible = true;
                    if(btnSend != null){
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void correctRecordAnswer(final String fileNames, final String filePaths, final String uploadTokens) {
            uiHandler.post(new Runnable() {
                public void run() {
                    //지난번 녹화파일 보여주기 (단, 바로 이전화면에서 녹화한 적이 있을 때만 작가가 저 값을 넣어줌)
                    LorralioActivity.fileName = fileNames;
                    LorralioActivity.filePath = filePaths;
                    LorralioActivity.uploadToken = uploadTokens;
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomVisible = true;
                    if(btnSend != null){
                        btnPlay.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        btnPlay.setEnabled(false);
                        btnSend.setBackgroundResource(R.drawable.btn_recordingsend_out);
                        btnSend.setEnabled(false);
                        btnSend.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void listenMyRecording() {
            uiHandler.post(new Runnable() {
                public void run() {
                    //내가 녹화한 것 듣기
                    if(btnSend != null){
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomVisible = true;

                    if(player != null && !player.isPlaying()) {
                        if (hasRecorded == true) {
                            playPause();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void listenQuestion(final String speechId) {
            uiHandler.post(new Runnable() {
                public void run() {
                    //문제듣기
                    if(btnSend != null){
                        btnSend.setVisibility(View.INVISIBLE);
                    }

                    if (speechId.length() > 0) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomVisible = true;

                        String fileStr = "http://"+ LorralioApplication.wwwHost + LorralioActivity.courseCode + prevXmlName.replace(".xml", "") + "/" + speechId;
                        playFile(fileStr);
                    }
                }
            });
        }

        @JavascriptInterface
        public void listenAnswer(final String orgSpeechId) {
            uiHandler.post(new Runnable() {
                public void run() {
                    //정답 듣기
                    if(btnSend != null){
                        btnSend.setVisibility(View.INVISIBLE);
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomVisible = true;
                    String fileStr = "http://"+ LorralioApplication.wwwHost + LorralioActivity.courseCode + prevXmlName.replace(".xml", "") + "/" + orgSpeechId;

                    if (orgSpeechId.length() > 0) {
                        playFile(fileStr);
                    }
                }
            });
        }

        @JavascriptInterface
        public void touchstart() {
            uiHandler.post(new Runnable() {
                public void run() {
                    touchEnded = false;
                }
            });
        }

        @JavascriptInterface
        public void touchend() {
            uiHandler.post(new Runnable() {
                public void run() {
                    touchEnded = true;
                }
            });
        }

        @JavascriptInterface
        public void nextQuiz() {
            uiHandler.post(new Runnable() {
                public void run() {
                    hideBottomLayout();
                }
            });
        }
    }
}
