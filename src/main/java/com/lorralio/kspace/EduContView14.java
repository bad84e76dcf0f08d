/*
 * Plays one page of a course's video full screen, with overlay controls, touch gestures and moves
 * between pages. onCreate wires the views, speed and resolution spinners, gesture detector and
 * media listeners, reads the page from the intent extras and a JSON item, builds the media and
 * popup URLs, and calls startPlayback after a one-second countdown. startPlayback picks a local
 * downloaded file or the streaming URL and hands it to playVideo, which can resume from a position
 * stored in the replay database under the key subjCode plus ":" plus the video URI. Several
 * Handlers share the playing flag: progressHandler refreshes the seek bar and time labels,
 * dismissHandler closes the loading dialog, handler auto-hides the controls and
 * mGoyongTimerHandler counts down a study-time limit. onPause and the arrow buttons write the
 * position back before goNextPage or goPrevPage changes the page.
 */
package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue;
import com.lorralio.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.ResolutionOption;
import com.lorralio.common.LorralioMediaPlayer.playercontroll.PlayerSettingValue.SpeedOption;
import com.lorralio.common.FileUtils;
import com.lorralio.common.ProperyUtil;
import com.lorralio.common.UrlChecker;
import com.lorralio.kspace.db.ReplayDatabase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Many flags used here, such as isLandscape, isFinishedPage, enabled, isOnline, movieType and
 * debugMode, are not fields of this class; they come from the base activity and are both read and
 * written here as shared page state.
 */
public class EduContView14
        extends LorralioActivity{
    /**
     * Holds the parsed manifest node lists; TitleLoadTask reads its p2mapNodeList2MD map to find
     * this page's title, subtitle and description.
     */
    Main mainState;
    /**
     * Log tag, set once in the constructor and used by TitleLoadTask when it logs an exception.
     */
    final String tag;
    Context context;
    FrameLayout rootFrame, topLayout,arrowLayout, bottomLayout;
    LinearLayout rightMenuLayout;
    ImageButton widgetButton, viewModeButton, nextButton, playButton;
    TransitionDrawable playTransition;
    /**
     * Loading dialog shown at the end of onCreate; dismissHandler closes it once the video is
     * actually playing, and progressShown records whether it is still up.
     */
    ProgressDialog progressDialog4;
    /**
     * mediaUrl is the video source that onCreate builds from the JSON mainFile; subUrl is the page
     * URL that btnShowPopupClick passes to the popup activity.
     */
    String mediaUrl = "", subUrl = "";
    /**
     * Set by playVideo; together with subjCode it forms the replay-database key "subjCode:uri" in
     * both playVideo and savePlaybackPosition.
     */
    Uri videoUri;
    /**
     * Both strings are only keys into mainState's node-list map and are not evaluated as paths
     * here; the object key yields all object nodes, indexed by objectNo - 1, and the page key
     * yields a page node whose grandparent is its object.
     */
    final String objectXmlPath = "manifest\\objects\\object";
    final String pageXmlPath = "manifest\\objects\\object\\pages\\page";
    String subjCode = "";
    /**
     * objectNo and pageNo are 1-based and are replaced from the intent extras; durationMs is
     * filled in onPrepared in milliseconds and becomes the seek bar's maximum.
     */
    int objectNo = 1, pageNo = 1, durationMs = 0;
    /**
     * progressHandler and dismissHandler re-post themselves only while playing is true, so
     * clearing it stops both loops at their next message.
     */
    boolean playing = false, progressShown = false;
    /**
     * Gets every touch through dispatchTouchEvent before any view does.
     */
    public GestureDetector gestureDetector;

    /**
     * These lists must keep the same order as the label lists built in onCreate, because each
     * spinner's selected position indexes them directly.
     */
    private ArrayList<PlayerSettingValue.SpeedOption> speedOptions = new ArrayList<PlayerSettingValue.SpeedOption>();
    private ArrayList<PlayerSettingValue.ResolutionOption> resolutionOptions = new ArrayList<PlayerSettingValue.ResolutionOption>();

    /**
     * Opened in onCreate for playVideo's lookup; savePlaybackPosition opens it again and closes it
     * when done.
     */
    ReplayDatabase replayDb;
    boolean active = true;
    /**
     * When false, a pending auto-hide message arriving at handler leaves the controls on screen;
     * pausing and completion clear it, and resuming or seeking set it again.
     */
    boolean controlsAutoHide = true;
    /**
     * Set by pausePlayback so the next confirmed single tap is swallowed instead of toggling the
     * controls; the tap handler clears it after one use.
     */
    boolean suppressNextTap = false;
    /**
     * True while the user drags the seek bar, except on a locked landscape page; while true a
     * fling does not change pages.
     */
    boolean seeking = false;
    /**
     * Set on completion only in landscape; it unlocks the seek bar and allows the next-page move
     * on a study-time-controlled page.
     */
    boolean completed = false;
    /**
     * Stops mGoyongTimerHandler from re-posting; the arrow buttons set it on a page move and
     * onDestroy sets it.
     */
    boolean forceExit = false;
    /**
     * Set on completion, when the play button's background is swapped for the replay image, so
     * that resumePlayback puts the transition back and resets it instead of reversing it.
     */
    boolean replayPending = false;
    private Spinner resolutionSpinner, speedSpinner;

    LorralioMediaView videoView;
    private MediaController mediaController;
    private MediaController.MediaPlayerControl playerControl;
    private SeekBar seekBar;
    private TextView totalTimeText, currentTimeText, indicatorTotalTime, indicatorRunTime;
    private TextView pageNowText, pageTotalText;
    /**
     * Refreshed on every scroll move; a drag on the right half of the video changes volume and one
     * on the left half changes brightness.
     */
    private int videoWidth;
    private ImageView volumeIcon, brightnessIcon;
    private TextView contentText;
    private LinearLayout contentItem;
    /**
     * Fires hideCenterIndicator 700 ms after the last volume or brightness change.
     */
    private Handler toggleHide;
    /**
     * handler hides the controls when a what-0 message arrives; callers remove what 0 before
     * posting a fresh 5 s or 2 s delay. mHandler checks the network on each message and either
     * shows the error dialog or schedules the next check 10 s later.
     */
    public Handler handler, mHandler;
    // 고용 과정 학습 제한 남은 시간(ms)
    static int goyongRemainMs;

    /**
     * Last position seen by progressHandler while the video was playing; onResume seeks back to
     * it, and 0 means nothing has been recorded yet.
     */
    private int lastPosition = 0;

    /**
     * Sets only the log tag; views and playback state are all set up in onCreate.
     */
    public EduContView14() {
        super();
        this.tag = "EduContView14";
    }

    /**
     * While a drag is in progress the thumb is drawn at 1.5 times the control icon's size and is
     * restored on release; the actual seek happens only on release. On a landscape page that is
     * neither completed nor finished, seeking stays false and no seek runs, so only the thumb
     * changes.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the pending auto-hide so the controls stay visible during the drag.
            handler.removeMessages(0);
            if (isLandscape && !completed && !isFinishedPage) {

            }
            else {
                seeking = true;
            }

            // For a 40 by 40 px icon the drag thumb becomes 60 by 60 px; setBounds is needed
            // because a new drawable starts with empty bounds.
            Resources res = getResources();
            Bitmap bmp = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 1.5),  (int) (bmp.getHeight() * 1.5), true);
            Drawable customThumb = new BitmapDrawable(res, scaledBmp);

            customThumb.setBounds(0, 0, customThumb.getIntrinsicWidth(), customThumb.getIntrinsicHeight());
            seekBar.setThumb(customThumb);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isLandscape && !completed && !isFinishedPage) {

            }
            else {
                seeking = false;
                // Progress is in milliseconds because onPrepared set the bar's maximum to the
                // duration in milliseconds.
                int targetPositionMs = seekBar.getProgress();
                seekToPosition(targetPositionMs);
            }
            Resources res = getResources();
            Bitmap bmp = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            // Scaling to the bitmap's own width and height makes an unscaled copy, which returns
            // the thumb to its normal size.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),  bmp.getHeight(), true);
            Drawable customThumb = new BitmapDrawable(res, scaledBmp);

            customThumb.setBounds(0, 0, customThumb.getIntrinsicWidth(), customThumb.getIntrinsicHeight());
            seekBar.setThumb(customThumb);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The later findViewById calls rely on the base activity's onCreate having already set the
        // layout.
        super.onCreate(savedInstanceState);

        // 화면 꺼짐 방지기능 추가
        context = this;
        // Keeps the screen on during playback; onCompletion clears this flag. For one specific
        // package name FLAG_SECURE also blocks screenshots and screen recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName()))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 학습도움말버튼 이벤트 설정
        findViewById(R.id.btn_guide).setOnClickListener(this);

        // The download-manager button and its shadow are hidden when the application's initialized
        // flag is true, and are otherwise shown and routed to onClick.
        Button btnDownloadMgr = (Button)findViewById(R.id.btn_downloadMgr);
        Button btnDownloadMgrShadow = (Button)findViewById(R.id.btn_downloadMgr_shadow);
        if (LorralioApplication.initialized){
            btnDownloadMgr.setVisibility(View.GONE);
            btnDownloadMgrShadow.setVisibility(View.GONE);
        }else{
            btnDownloadMgr.setVisibility(View.VISIBLE);
            btnDownloadMgrShadow.setVisibility(View.VISIBLE);
            // 다운로드 관리 버튼 이벤트 설정
            btnDownloadMgr.setOnClickListener(this);
        }

        // Left open after onCreate so that playVideo can query it; savePlaybackPosition closes it
        // when it finishes.
        replayDb = new ReplayDatabase(this);
        replayDb.open();

        mainState = new Main();
        // 고용 과정 학습시간 타이머
        if(carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e("EduContView14", "mszIsGoyong is " + carrierName);
            Log.e("EduContView14", "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e("EduContView14", "mszIsGoyongControlMessage is " + appId);

            // The countdown starts only when carrierName is "Y" and studyStatus is "ING".
            // goyongControlTime counts minutes, so "30" gives 30 * 60 * 1000 = 1,800,000 ms, and a
            // non-numeric value throws here. The first tick comes after 100 ms and already
            // subtracts a full second.
            goyongRemainMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
            mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100);
        }

        widgetButton = (ImageButton) findViewById ( R.id.btn_widjet); // 설정 버튼 및 위젯
        // ACTION_DOWN sets isOnline, which the single-tap handler treats as a widget interaction
        // rather than a request to toggle the controls; returning false lets the button still
        // handle its own click.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }
                return false;
            }
        });
        viewModeButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
        viewModeButton.setBackgroundResource(R.drawable.btn_html);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        nextButton = (ImageButton) findViewById(R.id.btnRight);
        // 페이드 인,아웃
        playTransition = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
        // pausePlayback starts the cross-fade, resumePlayback reverses it, and seekToPosition
        // resets it, so the button's image follows the play state.
        playTransition.setCrossFadeEnabled(true);
        playButton.setBackground(playTransition);

        nextButton.setImageResource(R.drawable.next_btn);

        rightMenuLayout = (LinearLayout) findViewById ( R.id.rightMenu); // 우측 메뉴
        topLayout =  (FrameLayout) findViewById ( R.id.top ); // 상단 상태바
        arrowLayout =  (FrameLayout) findViewById ( R.id.arrow );
        bottomLayout =  (FrameLayout) findViewById ( R.id.bottom ); // 하단 상태바
        rootFrame = (FrameLayout) findViewById(R.id.frameLayout1);

        // While isDownloading is set, the question and settings buttons are hidden for this page.
        if (isDownloading) {
            ImageButton openQestion = (ImageButton) findViewById(R.id.btn_question); // 질문하기 버튼
            ImageButton config_btn = (ImageButton) findViewById(R.id.btn_widjet); // 설정 버튼 및 위젯
            openQestion.setVisibility(View.GONE);
            config_btn.setVisibility(View.GONE);
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Completion and pause clear controlsAutoHide, so an auto-hide armed earlier does
                // not hide the controls while playback is stopped.
                if (controlsAutoHide) {
                    hideControls();
                }
            }
        };

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if ( !isNetworkConnected() ) {
                    showNetworkErrorDialog();
                } else {
                    // Re-arms itself only while connected; once the network is gone, the dialog's
                    // button exits the app and no further check is scheduled.
                    mHandler.sendEmptyMessageDelayed( 0, 10000 );
                }
            }
        };

        // enabled carries whether the controls were visible on the previous page; a fling copies
        // the top bar's visibility into it and the arrow buttons set it to true before moving.
        if ( enabled ) {
            showControls();
        } else {
            hideControls();
        }

        pageTotalText = findViewById(R.id.tvPageTotal_new); // 콘텐츠 정보 텍스트 설정
        pageNowText = findViewById(R.id.tvPageNow_new); // 콘텐츠 정보 텍스트 설정
        totalTimeText = findViewById(R.id.totalTime);
        currentTimeText = findViewById(R.id.currentTime);
        indicatorTotalTime = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
        indicatorRunTime = (TextView)findViewById(R.id.tvIndicatorTimeRun);

        // Starts from originalBrightness, the value the brightness gesture last left, so a
        // brightness chosen on one page carries over to the next.
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = originalBrightness;

        volumeIcon = (ImageView)findViewById(R.id.iv_volume_center);
        brightnessIcon = (ImageView)findViewById(R.id.iv_bright_center);
        contentText = (TextView)findViewById(R.id.tv_center);
        contentItem = (LinearLayout)findViewById(R.id.video_center_item);

        toggleHide = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideCenterIndicator();
            }
        };

        // The media view also serves as the MediaPlayerControl for this MediaController, which is
        // anchored to the main layout.
        videoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
        playerControl = videoView;
        mediaController = new MediaController( this );
        mediaController.setAnchorView( findViewById(R.id.llViewMain) );
        mediaController.setMediaPlayer( playerControl );
        mediaController.setEnabled( true );

        resolutionSpinner = (Spinner) findViewById( R.id.btn_res );
        speedSpinner = (Spinner) findViewById( R.id.btn_speed );

        // Options and labels are added in the same order, so spinner position 3 maps to LOWSPEED.
        speedOptions.add( SpeedOption.DOUBLESPEED );
        speedOptions.add( SpeedOption.HIGHSPEED );
        speedOptions.add( SpeedOption.MIDSPEED );
        speedOptions.add( SpeedOption.LOWSPEED );

        ArrayList<String> speedList = new ArrayList<String>();

        speedList.add( SpeedOption.DOUBLESPEED.getLabel() );
        speedList.add( SpeedOption.HIGHSPEED.getLabel() );
        speedList.add( SpeedOption.MIDSPEED.getLabel() );
        speedList.add( SpeedOption.LOWSPEED.getLabel() );

        ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(this, R.layout.speed_menu, speedList );
        speedAdapter.setDropDownViewResource( R.layout.sprin_drop );
        speedSpinner.setAdapter( speedAdapter );
        speedSpinner.setOnItemSelectedListener( new OnItemSelectedListener() {

            @SuppressWarnings("null")
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // Every case pauses, stores the chosen speed through ProperyUtil and restarts only
                // if playing was true, so a paused video stays paused after a speed change. Any
                // selection then clears isOnline and arms a new 5 s auto-hide.
                switch(speedOptions.get(position)) {
                    case LOWSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;
                    case MIDSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(SpeedOption.MIDSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;
                    case HIGHSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(SpeedOption.HIGHSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;
                    case DOUBLESPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(SpeedOption.DOUBLESPEED.getSpeed());
                        if (playing) videoView.start();
                        break;
                }
                isOnline = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
                onHideWidjet(null);
                isOnline = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        speedSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    isOnline = true;
                    handler.removeMessages(0);
                    return v.onTouchEvent(event);
                }
                return false;
            }
        });
        // Position 3 selects LOWSPEED as the default.
        speedSpinner.setSelection(3);// 저속으로 기본적용

        // The speed is also stored directly so that it is set even where the spinner is hidden.
        // Below API 23 the spinner is removed, but this call has already run.
        ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getSpeed());
        // 배속 재생은 API 23 이상에서만 제공
        if (Build.VERSION.SDK_INT < 23) {
            speedSpinner.setVisibility(View.GONE);
        }

        // Labels follow the same order as these options; the initial selection comes from
        // PlayerSettingValue.resolutionIndex.
        resolutionOptions.add( ResolutionOption.LOWRESOLUTION);
        resolutionOptions.add( ResolutionOption.MIDRESOLUTION );
        resolutionOptions.add( ResolutionOption.HIGHRESOLUTION );

        ArrayList<String> resoulutionList = new ArrayList<String>();

        resoulutionList.add( ResolutionOption.LOWRESOLUTION.getLabel() );
        resoulutionList.add( ResolutionOption.MIDRESOLUTION.getLabel() );
        resoulutionList.add( ResolutionOption.HIGHRESOLUTION.getLabel() );

        ArrayAdapter<String> resoutionAdapter = new ArrayAdapter<String>(this, R.layout.speed_menu, resoulutionList );
        resoutionAdapter.setDropDownViewResource( R.layout.sprin_drop );
        resolutionSpinner.setAdapter( resoutionAdapter );
        resolutionSpinner.setSelection( ( PlayerSettingValue.resolutionIndex) );
        resolutionSpinner.setOnItemSelectedListener( new OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // The position is read before pausing so that the seek lands where playback was.
                // Every choice only re-seeks to that point and restarts if playing was true.
                // Without a URI nothing is sought, but the auto-hide is still re-armed.
                int curPosition = videoView.getCurrentPosition();
                if( videoView.getmUri() != null ) {
                    videoView.pause();
                    videoView.requestFocus();
                    // Every resolution choice falls to default and simply re-seeks to the current
                    // position and resumes only if it was playing.
                    switch(resolutionOptions.get(position)) {
                        default :
                            videoView.seekTo(curPosition);
                            if (playing) videoView.start();
                            break;
                    }
                }
                isOnline = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
                onHideWidjet(null);
                isOnline = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        resolutionSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    isOnline = true;
                    handler.removeMessages(0);
                    return v.onTouchEvent(event);
                }
                return false;
            }
        });
        // 터치 이벤트 제스쳐
        gestureDetector = new GestureDetector( this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
                // A fling counts as a page swipe only when its horizontal speed is above
                // imageMaxWidth and its vertical speed is below imageMaxHeight, both used here as
                // pixel-per-second thresholds, and never while the seek bar is being dragged.
                if ( Math.abs( velocityX ) > imageMaxWidth && Math.abs( velocityY ) < imageMaxHeight && !seeking ) {
                    enabled = topLayout.getVisibility() == View.VISIBLE ? true : false;

                    // A negative velocityX is a right-to-left swipe and goes to the next page; any
                    // other qualifying fling goes back.
                    if ( velocityX < 0 ) { // next
                        goNextPage();
                    } else { // previous
                        goPrevPage();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed( MotionEvent e ) {
                // After a widget touch (isOnline), a tap clears that state and cancels the
                // auto-hide, but only when isStatusBarShown is set. With the right menu open, a
                // tap closes it and re-arms the auto-hide. Otherwise the tap toggles the controls,
                // unless pausePlayback asked for this one tap to be swallowed.
                if(isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                        handler.removeMessages(0);
                    }
                } else {
                    if ( rightMenuLayout.getVisibility() == View.VISIBLE ) {
                        onHideWidjet(null);
                        handler.sendEmptyMessageDelayed(0, 5000);
                    } else {
                        if (suppressNextTap) {
                            suppressNextTap = false;
                        } else {
                            toggleControls();
                        }
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Vertical drags change volume on the right half and brightness on the left, but
                // only while the bottom controls are hidden. distanceY is the previous Y minus the
                // current Y, so a positive value means the finger moved up. Each move event past 3
                // px steps the value by 0.01, for example from 0.50 to about 0.51.
                if ( bottomLayout.getVisibility() != View.VISIBLE ) {       // 하단 컨트롤바가 보여지는 상태에서는 세로 스크롤에 대한 동작을 막는다.
                    if (e2.getAction()==MotionEvent.ACTION_MOVE) {
                        videoWidth = videoView.getWidth();

                        // imageMaxHeight is used here as a limit on horizontal distance, so only
                        // mostly vertical moves adjust volume or brightness; a move event that
                        // passes the bottom-bar check is still consumed even when nothing changes.
                        if (Math.abs( distanceX ) < EduContView14.this.imageMaxHeight) {

                            if (videoWidth / 2 < e2.getX()) {
                                if (distanceY > 3 ) {//볼륨 up

                                    // The indicator shows the new volume as an integer percentage
                                    // cast down from the float, next to the volume icon.
                                    float currentVolume = videoView.getVolume();
                                    currentVolume = currentVolume + 0.01f;
                                    showCenterIndicator((int)(currentVolume*100), true);
                                    videoView.setVolume( currentVolume );

                                } else if( distanceY < -3) { // 볼륨down
                                    float currentVolume = videoView.getVolume();
                                    currentVolume = currentVolume - 0.01f;
                                    showCenterIndicator((int)(currentVolume*100), true);
                                    videoView.setVolume( currentVolume );
                                }
                            }
                            else {
                                if (distanceY > 3) {//밝기 up
                                    // Brightness rises only from 0.99 or below and falls only from
                                    // 0.01 or above, so it stops near the ends of the 0 to 1
                                    // range.
                                    if(windowParams.screenBrightness <= 0.99f) {
                                        windowParams.screenBrightness = windowParams.screenBrightness + 0.01f;
                                        // originalBrightness carries the value across pages, since
                                        // onCreate applies it to windowParams.
                                        originalBrightness = windowParams.screenBrightness ;
                                        getWindow().setAttributes( windowParams );
                                        showCenterIndicator((int)(windowParams.screenBrightness*100), false);
                                    }
                                }else if(distanceY<-3){ //밝기 down
                                    if( windowParams.screenBrightness >= 0.01f) {
                                        windowParams.screenBrightness = windowParams.screenBrightness - 0.01f;
                                        originalBrightness = windowParams.screenBrightness;
                                        getWindow().setAttributes( windowParams );
                                        showCenterIndicator((int)(windowParams.screenBrightness*100), false);
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        } );

        // Value Get
        final Bundle GS = getIntent().getExtras();
        // With no extras the activity shows a toast and calls finish, but onCreate keeps running
        // with an empty JSON string, which the JSONObject constructor rejects with a JSONException
        // that is caught below.
        final String jsonItem = GS == null ? "" : GS.getString( "jsonItem" );
        // value:[파라메터 : 과정명] (값 : subjCode)
        if ( GS != null ) {
            subjCode = GS.getString( "subjCode" );
            objectNo = GS.getInt( "objectNo" );
            pageNo  = GS.getInt( "pageNo" );
            // Element 0 of the result is shown as the total page count and element 1 as the
            // current page number.
            int [] pageInfo = getCurrentPageNo(objectNo, pageNo);
            pageTotalText.setText(""+pageInfo[0]);
            pageNowText.setText(""+pageInfo[1]);
        } else {
            Toast.makeText( this, "과정정보가 없습니다.", 3000 ).show();
            finish();
        }

        // 1. 메인 파일 설정
        // 2. 자막파일 설정
        // 3. 제목 및 상단 title바 설정
        try {
            final JSONObject json = new JSONObject( jsonItem );
            // [mszMainFile]=================================
            final String mszMainFile = json.getString( "mainFile" );
            if(  debugMode ) {
                mediaUrl = pendingUrl;
            } else {
                if ( !mszMainFile.contains("http://") && !mszMainFile.contains("https://") ) {
                    final String uri = cdnBaseUrl;
                    if ( cdnBaseUrl.contains("rtsp://") ) {
                        final String replView = mszMainFile.replace(".mp4", ".smil");
                        final String realViewing = uri.replace("rtsp", "http").replace("mp4", "smil");
                        mediaUrl = realViewing + replView + "/playlist.m3u8";
                    } else {
                        mediaUrl = cdnBaseUrl + mszMainFile;
                    }
                } else {
                    mediaUrl = mszMainFile;
                }
            }

            // [mszSubFile]=================================
            final String mszSubFile = json.getString( "subFile" );
            // With objectNo 2 and pageNo 5 this suffix is &p_oid=2&p_page=5, appended after
            // quizUrlBase, courseCode and the subFile value.
            final String pageInfo = "&p_oid=" + objectNo + "&p_page=" + pageNo;
            subUrl = quizUrlBase + courseCode + mszSubFile + pageInfo;
            Log.e("EduContView14", "[mszSubFile]==========================" + subUrl);

            titleView = (TextView) findViewById( R.id.txtTitle ); // 첫번째 TextView
            subTitleView = (TextView) findViewById( R.id.txtIndicatorTitle ); // 두번째 TextView
            objectView = (TextView) findViewById( R.id.txtIndicatorObject ); // 세번째 TextView

            // 제목 정보 로딩
            new Handler() {
                // Loads the title texts in a background task half a second after onCreate.
                public void handleMessage( Message msg ) {
                    new TitleLoadTask().execute();
                }
            }.sendEmptyMessageDelayed( 0, 500 );

        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        videoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Uses separate start and end paddings from dimension resources so the track lines up with
        // the time labels around it.
        int seekbarPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int seekbarPadding2 = getResources().getDimensionPixelOffset(R.dimen.seekbar2);

        seekBar.setPadding(seekbarPadding,0,seekbarPadding2,0);

        // 학습시간제어 과정이면 배속과 시크바 조작을 막는다
        if( isLandscape && !isFinishedPage ) {

            // Speed control is removed and the seek bar disabled until completion re-enables the
            // seek bar in landscape.
            speedSpinner.setVisibility(View.GONE);

            seekBar.setClickable(false);
            seekBar.setEnabled(false);
        }

        // Sets the seek bar range in milliseconds and resets both pairs of time labels; formatTime
        // takes whole seconds, so 125,400 ms becomes 125 s and shows as 02:05.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                durationMs = mp.getDuration();
                seekBar.setMax(durationMs);
                seekBar.setProgress(0);
                final String total = formatTime(durationMs / 1000);
                indicatorTotalTime.setText(total);
                indicatorRunTime.setText("00:00");
                totalTimeText.setText(" / " + total);
                currentTimeText.setText("00:00");
            }
        });

        // Lets the screen turn off again, keeps the controls visible by turning off auto-hide and
        // removing any pending hide, swaps the play button for the replay image and shows the next
        // button. The labels and bar are pinned to the full duration so they don't stop just short
        // of the end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                controlsAutoHide = false;
                replayPending = true;
                playButton.setBackground(getResources().getDrawable(R.drawable.replay));
                nextButton.setVisibility(View.VISIBLE);

                if (isLandscape) {
                    seekBar.setClickable(true);
                    seekBar.setEnabled(true);
                    completed = true;
                }
                playing = false;
                String runtime;
                runtime = formatTime(durationMs / 1000);
                indicatorRunTime.setText(runtime);
                currentTimeText.setText(runtime);
                seekBar.setProgress(durationMs);
                showControlsAnimated();
                handler.removeMessages(0);
            }
        });

        // The dialog is indeterminate and cancelable; the one-second timer below then calls
        // startPlayback, which starts dismissHandler's polling.
        progressDialog4 = ProgressDialog.show(context, null, loadingMessage, true, true);
        progressShown = true;

        new CountDownTimer(1000,1000) {
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startPlayback();
            }
        }.start();

        // The streaming toast appears when the subject code differs from the stored baseHost or
        // the chapter differs from the stored pendingCount; both are then stored, so further pages
        // of the same chapter show no toast.
        if ( !subjCode.equals( LorralioApplication.baseHost ) ) {
            Toast.makeText( getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT ).show();
            LorralioApplication.baseHost = subjCode;
            LorralioApplication.pendingCount = chapter;
        } else {
            if ( chapter != LorralioApplication.pendingCount ) {
                Toast.makeText( getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT ).show();
                LorralioApplication.pendingCount = chapter;
            }
        }

        // saveProgress(true) runs on entering the page only when the application's initialized
        // flag is set; page moves call saveProgress(false) under the same condition.
        if ( LorralioApplication.initialized ) {
            saveProgress(true);
        }
    }

    /**
     * Pauses first, then shows a dialog that cannot be cancelled and whose only button calls
     * exitApp; no dialog is shown while the activity is finishing.
     */
    public void showNetworkErrorDialog() {
        pausePlayback();
        if ( !this.isFinishing() ) {
            new AlertDialog.Builder( this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "알림" )
                    .setMessage( "네트워크가 끊어 졌습니다.\n네트워크 상태 확인 하시고 다시 실행해 주세요.\n" )
                    .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int which ) {
                            exitApp();
                        }
                    } ).setCancelable( false ).show();
        }
    }

    /**
     * Starts dismissHandler's polling, then chooses the source by movieType: "download" looks for
     * a local copy, "streaming" checks that the URL is reachable before playing it. Any other
     * movieType plays nothing.
     */
    public void startPlayback() {
        dismissHandler.sendEmptyMessageDelayed( 0, 200 );
        String surl = mediaUrl;
        if ( movieType.equals("download") ) {
            // 현재 콘텐츠의 실제 경로 및 URL 로 변환
            String[] arr = mediaUrl.split( "/" );
            // 기존 이름에 코드 이름을 붙인 로컬 파일명
            String convertFileName = arr[ arr.length - 1 ];
            // The local name puts message and lesson before the URL's last segment: a URL ending
            // in lec01.mp4, with message "A" and lesson "3", gives downloadDir/A_3_lec01.mp4.
            String realFileName = message + "_" + lesson + "_" + convertFileName;
            String localPath = ( ( LorralioApplication ) getApplication() ).downloadDir;
            String targetUrl = localPath + "/" + realFileName;

            File fi = new File( targetUrl );
            // 로컬 파일이 없으면 원래 URL로 재생한다.
            if ( !fi.exists() ) {
                // When the local file is missing, the remote URL is played and the extension check
                // uses the placeholder dumy.mp4, so the fallback passes as mp4 whatever the URL
                // ends with.
                targetUrl = mediaUrl;
                // dumy.mp4 의 확장자를 본다.
                convertFileName = "dumy.mp4";
            }

            // Only an mp4 extension plays; any other shows a toast and finishes the activity.
            if ( true == "mp4".equals( FileUtils.getFileExtension( convertFileName.toLowerCase() ) ) ) {
                playVideo( targetUrl );
            } else {
                Toast.makeText( context, "지원하지 않는 확장자입니다.", 3000 ).show();
                finish();
            }
        } else if ( movieType.equals("streaming") ) {
            // An unreachable stream shows an alert whose button finishes the activity, and
            // playback is never started.
            if ( !UrlChecker.isUrlAvailable(surl) ) {
                showAlertDialog( "파일을 찾을 수 없습니다.\n지속적으로 학습이 불가할 경우 고객센터에 문의바랍니다.", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {
                        finish();
                    }
                } );
                return;
            }
            playVideo( surl );
        }
    }

    /**
     * Sets the URI on the view and decides where to start, then marks playing and starts
     * progressHandler's 200 ms polling.
     */
    private void playVideo(String path) {
        try {
            videoUri = Uri.parse( path );

            videoView.setVideoURI( videoUri );
            videoView.requestFocus();

            // Resume is skipped when Main.resumeDisabled is set or no row exists for subjCode:uri;
            // both cases start from the beginning.
            if ( Main.resumeDisabled ) {
                videoView.start();
            } else {
                if ( replayDb.countReplay( subjCode + ":" + videoUri ) == 0 ) {
                    videoView.start();
                } else {
                    Cursor cu = replayDb.fetchReplay( subjCode + ":" + videoUri );
                    String time = cu.getString( cu.getColumnIndexOrThrow( "movie_replay_time_num" ) );
                    String timeAll = cu.getString( cu.getColumnIndexOrThrow( "movie_replay_time_all" ) );
                    int n = Integer.parseInt( time );
                    int allN = Integer.parseInt( timeAll );

                    // A stored position at or past the stored total restarts from 0: 60000 of
                    // 60000 starts over, while 30000 of 60000 resumes at 30000.
                    if ( n >= allN ) {
                        videoView.seekTo( 0 );
                        videoView.start();
                    } else {
                        videoView.seekTo( n );
                        videoView.start();
                    }
                }
            }
            // Any exception during setup, such as a stored time that is not a number, shows a
            // toast and finishes instead.
            playing = true;
            progressHandler.sendEmptyMessageDelayed(0, 200);
        } catch ( Exception err ) {
            Toast.makeText( context, "동영상을 재생할 수 없습니다.", 3000 ).show();
            finish();
        }
        // Cleared after each attempt, whether playback started or the activity is finishing.
        awaitingEndResponse = false;
    }

    // 재생 중 시크바와 시간 표시 갱신
    Handler progressHandler = new Handler() {
        // Runs every 200 ms while playing is true; the bar and labels move only while the view
        // reports it is playing, so a buffering pause keeps the loop alive without moving
        // anything.
        public void handleMessage(Message msg) {
            if (videoView != null && playing) {
                if (videoView.isPlaying()) {
                    int position = videoView.getCurrentPosition();

                    seekBar.setProgress(position);
                    lastPosition = position;
                    final String displayTime = formatTime(position / 1000);

                    currentTimeText.setText(displayTime);
                    indicatorRunTime.setText(displayTime);
                }
                progressHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    /**
     * Decides from the view's actual playing state rather than the playing flag, and hides the
     * next button in both cases.
     */
    public void onPlayClick(View v) {
        if(videoView.isPlaying()) {
            pausePlayback();
        }else{
            resumePlayback();
        }
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Pauses, seeks and starts again, then restores the playing state, auto-hide, the play icon
     * and a 5 s hide. The start is unconditional, so seeking a paused video resumes it.
     */
    private void seekToPosition( int t ) {
        // 일단 정지
        videoView.pause();
        videoView.seekTo(t);                   // 이동하려는  position
        videoView.start();

        playing = true;
        controlsAutoHide = true;                            // 컨트롤바 자동으로 숨기기
        progressHandler.sendEmptyMessageDelayed(0, 200);

        playTransition.resetTransition();
        playButton.setBackground(playTransition);

        nextButton.setVisibility(View.GONE);

        // 컨트롤 숨김 핸들러 전달
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Takes whole seconds; hours appear only when non-zero. 3725 gives 01:02:05 and 125 gives
     * 02:05.
     */
    private String formatTime(int time) {
        final int hrs = time / 3600;
        final int mins = time % 3600 / 60;
        final int secs = time % 3600 % 60;
        final DecimalFormat format2Digits = new DecimalFormat("00");
        return hrs > 0 ? (format2Digits.format(hrs) + ":" + format2Digits.format(mins) + ":" + format2Digits.format(secs))
                : (format2Digits.format(mins) + ":" + format2Digits.format(secs));
    }

    /**
     * Only the guide and download-manager buttons are routed through this listener; other buttons
     * use named handlers such as onPlayClick.
     */
    @Override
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

    // 오른쪽 위젯 보기
    public void onShowWidjet(View v){
        showLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }

    /**
     * Also called with a null view from the spinner callbacks and the tap handler.
     */
    public void onHideWidjet(View v){
        hideLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }

    /**
     * The top bar's visibility decides which way to toggle; an open right menu is closed first
     * either way.
     */
    public void toggleControls(){
        // 오른쪽 위젯이 보여지고 있다면 숨긴다
        if ( rightMenuLayout.getVisibility() == View.VISIBLE ) {
            rightMenuLayout.setVisibility(View.GONE);
        }

        if ( topLayout.getVisibility() == View.VISIBLE ) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * The fade-out runs only for bars that are currently visible, so repeated calls do not replay
     * it; the right menu and the dimmed background are removed every time.
     */
    public void hideControls(){
        if ( bottomLayout.getVisibility() == View.VISIBLE ) {
            Animation animation = AnimationUtils.loadAnimation( this, R.anim.bottom_fade_out );
            bottomLayout.startAnimation(animation);
        }
        bottomLayout.setVisibility( View.GONE );

        if ( topLayout.getVisibility() == View.VISIBLE ) {
            Animation animation = AnimationUtils.loadAnimation( this, R.anim.top_fade_out );
            topLayout.startAnimation(animation);
        }
        topLayout.setVisibility( View.GONE );
        arrowLayout.setVisibility( View.GONE );

        rightMenuLayout.setVisibility( View.GONE ); //오른쪽위젯 강제로 끄기
        rootFrame.setBackgroundColor( Color.parseColor( "#00000000" ) );
    }

    /**
     * Always replays the fade-in and dims the frame with #26000000, an alpha of 38 of 255 or about
     * 15 percent. The 5 s auto-hide is posted without removing an earlier pending one.
     */
    public void showControls(){
        Animation topAnimation = AnimationUtils.loadAnimation( this, R.anim.top_fade_in );
        topLayout.startAnimation(topAnimation);
        topLayout.setVisibility( View.VISIBLE );
        arrowLayout.setVisibility( View.VISIBLE );

        Animation bottomAnimation = AnimationUtils.loadAnimation( this, R.anim.bottom_fade_in );
        bottomLayout.startAnimation(bottomAnimation);
        bottomLayout.setVisibility( View.VISIBLE );
        rootFrame.setBackgroundColor( Color.parseColor("#26000000") );

        // 5초 후 컨트롤 자동 숨김
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Same as showControls but without arming the auto-hide; completion uses it so the replay
     * controls stay on screen.
     */
    public void showControlsAnimated(){
        Animation topAnimation = AnimationUtils.loadAnimation( this, R.anim.top_fade_in );
        topLayout.startAnimation(topAnimation);
        topLayout.setVisibility( View.VISIBLE );
        arrowLayout.setVisibility( View.VISIBLE );

        Animation bottomAnimation = AnimationUtils.loadAnimation( this, R.anim.bottom_fade_in );
        bottomLayout.startAnimation(bottomAnimation);
        bottomLayout.setVisibility( View.VISIBLE );
        rootFrame.setBackgroundColor(Color.parseColor("#26000000"));
    }

    /**
     * getNextPosition with -1 returns the current object and page when there is no earlier page.
     */
    public void goPrevPage() {
        // value:[파라메터 : 이전 Value]============================================
        int[] beforeValue = getNextPosition(-1, objectNo, pageNo);
        // On the first page, only preview mode reacts: its dialog ends the preview, and a download
        // preview also switches isDownloading off and isUploading on before finishing.
        int beforeObjectNo = beforeValue[0];
        int beforePageNo = beforeValue[1];

        // 첫 페이지인 경우
        if ((objectNo == beforeObjectNo) && (pageNo == beforePageNo)) {
            if (isPreview) {
                String viewMsg = isDownloading ? "학습을 종료합니다." : "학습 미리보기를 종료합니다.";
                new AlertDialog.Builder( this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "알림" )
                        .setMessage( viewMsg )
                        .setPositiveButton( "확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                if ( isDownloading ) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        } ).show();

            }
            // 시작페이지 아닌 경우
        } else {
            // While b_eduNextStudyPoint is set, going back is refused and only logged.
            if (b_eduNextStudyPoint) {
                Log.e("EduContView14", "b_eduNextStudyPoint " + b_eduNextStudyPoint);
            } else {
                playing = false;
                if (LorralioApplication.initialized) {
                    saveProgress(false);
                }
                setCurrentPage(beforeObjectNo, beforePageNo);
            }
        }
    }

    public void onLeftClick(View v) {
        // When canGotoPage refuses, the timer and saved position are left as they were.
        if (!canGotoPage()) return;
        // Each manual page move resets the employment-course countdown to its full value.
        // Integer.parseInt runs here even for non-employment courses, so goyongControlTime
        // must hold a number whenever this button is reachable.
        goyongRemainMs = Integer.parseInt(goyongControlTime) * 60 * 1000;

        // Setting forceExit stops the countdown from re-posting. Together with the reset above,
        // the timer stays frozen at full time after a left click, and after a right click that
        // goNextPage does not refuse.
        forceExit = true;

        // Saving before the move lets a later return to this page resume here; enabled = true
        // makes the next page start with its controls visible.
        savePlaybackPosition();
        enabled = true;
        goPrevPage();
    }

    /**
     * The refusal below also covers swipes and the study timer's dialog, since they call this
     * method directly.
     */
    public void goNextPage(){

        // 학습시간제어 과정에서 학습이 완료되기 전에 '다음' 이동 시
        if( (isLandscape && !completed && !isFinishedPage) == true ) {
            // The dialog's button does nothing beyond closing it; the page stays until playback
            // completes.
            new AlertDialog.Builder( this ).setIcon( R.drawable.alert_dialog_icon ).setTitle( "알림" )
                    .setMessage( "학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요." )
                    .setPositiveButton( "확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                        }
                    } ).show();
            return;

        }

        // value:[파라메터 : 다음 Value]============================================
        int[] nextValue = getNextPosition(1, objectNo, pageNo);
        // Returns the current position unchanged when this is the last page.
        int nextObjectNo = nextValue[0];
        int nextPageNo = nextValue[1];

        // 마지막페이지인 경우
        if((objectNo==nextObjectNo) && (pageNo==nextPageNo)) {
            // On the last page only preview mode reacts, with the same finish and flag switch as
            // goPrevPage's first-page case.
            if (isPreview) {
                String viewMsg = isDownloading ? "학습을 완료하였습니다." : "학습 미리보기를 완료하였습니다.";
                new AlertDialog.Builder(this).setIcon( R.drawable.alert_dialog_icon ).setTitle("알림")
                        .setMessage(viewMsg)
                        .setPositiveButton( "확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isDownloading) {
                                    isDownloading = false;
                                    isUploading = true;
                                }
                                isPreview = false;
                                finish();
                            }
                        } ).show();
            }
            // 마지막페이지아닌 경우
        } else {
            // playing is cleared before the switch so the polling handlers stop re-posting.
            playing = false;
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }
            setCurrentPage(nextObjectNo, nextPageNo);
        }
    }

    public void onRightClick( View v ) {
        if ( !canGotoPage() ) return;

        // Same reset and timer stop as onLeftClick, once canGotoPage allows the move. It is skipped
        // while goNextPage would refuse an unfinished landscape page.
        if ( !(isLandscape && !completed && !isFinishedPage) ) {
            goyongRemainMs = Integer.parseInt(goyongControlTime) * 60 * 1000;

            forceExit = true;
        }

        // Same save and controls-visible setup as onLeftClick before moving forward.
        savePlaybackPosition();
        enabled = true;
        goNextPage();
    }

    /**
     * The gesture detector sees every touch first; a fling it accepts or a vertical scroll it
     * handles is not delivered to any view, while single taps fall through to the views.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        if ( gestureDetector.onTouchEvent( ev ) ) {
            return true;
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Clears playing and progressShown so the polling handlers stop at their next message, and
     * sets forceExit so the study timer does not re-post.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        playing = false;
        progressShown = false;

        forceExit = true;

        if (progressHandler != null)
            progressHandler.removeCallbacks(null);
        if (dismissHandler != null)
            dismissHandler.removeCallbacks(null);
    }

    /**
     * Saves the position before the activity loses the foreground.
     */
    @Override
    public void onPause() {
        savePlaybackPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A position of 0 means nothing has played yet, so no seek is needed. When it was playing,
        // seekToPosition restarts playback and re-arms the auto-hide timer; otherwise only the
        // position is restored.
        if ( videoView != null && lastPosition > 0 ) {
            if ( playing ) {
                seekToPosition( lastPosition );
            } else {
                videoView.seekTo( lastPosition );
            }
        }
    }

    // 동영상 팝업 show
    public void btnShowPopupClick( View et ) {
        // Playback is not paused here, unlike onList and onQuestion.
        Intent i = new Intent( this, EduPopView4.class );
        i.putExtra( "url", subUrl );
        i.putExtra( "subjCode", this.subjCode );
        startActivity( i );
    }

    /**
     * 동영상 재생 위치 및 전체 길이 정보 저장
     */
    public void savePlaybackPosition() {
        // Writes the position under subjCode:videoUri unless resume is disabled; an exception from
        // open is ignored and the method continues.
        active = false;

        try {
            replayDb.open();
        } catch ( Exception e ) {

        }

        if ( !Main.resumeDisabled ) {
            // fin is 1 once the position has reached the duration.
            final int currentTimeSec = videoView.getCurrentPosition();
            final int totalTimeSec = videoView.getDuration();
            int fin = 0;
            if (currentTimeSec >= totalTimeSec)
                fin = 1;
            // db에 기록하자.
            if ( replayDb.countReplay( subjCode + ":" + videoUri ) == 0 ) {
                // A new key is inserted. An existing row is updated only when the current position
                // is further than the stored one: stored 30000 with current 20000 stays, while
                // current 45000 replaces it.
                replayDb.insertReplay( subjCode + ":" + videoUri, "" + totalTimeSec, "" + currentTimeSec, "" + fin );
            } else {
                Cursor cu = replayDb.fetchReplay( subjCode + ":" + videoUri );
                long resume_id = cu.getLong( cu.getColumnIndexOrThrow( "id" ) );
                String timeAll = cu.getString( cu.getColumnIndexOrThrow( "movie_replay_time_all" ) );
                String time = cu.getString( cu.getColumnIndexOrThrow( "movie_replay_time_num" ) );
                String fl = cu.getString( cu.getColumnIndexOrThrow( "movie_replay_complete" ) );

                int n = Integer.parseInt( time );
                if ( currentTimeSec > n ) {
                    replayDb.updateReplay( resume_id, subjCode + ":" + videoUri, "" + totalTimeSec, "" + currentTimeSec, "" + fin );
                }
            }
        }
        // Closed on every call; playVideo's lookup depends on the open done in onCreate.
        replayDb.close();
    }

    // 학습도움말 열기
    public void onGuideSub( View view ) {
        // Closes the right menu and pauses so the video doesn't keep playing behind the guide.
        onHideWidjet(view);
        pausePlayback();
        onGuide( view );
    }

    // 다운로드 관리 열기
    public void onDownloadSub( View view ) {
        onHideWidjet(view);
        pausePlayback();
        onDownload( view );
    }

    /**
     * Leaves already queued auto-hide messages in place; with controlsAutoHide false they do
     * nothing. The transition cross-fades over 200 ms to its second image.
     */
    public void pausePlayback() {
        controlsAutoHide = false;
        suppressNextTap = true;
        playTransition.startTransition(200);
        videoView.pause();
        playing = false;
    }

    /**
     * Restarts playback, the 200 ms polling and a fresh 5 s auto-hide, and re-enables auto-hide.
     */
    public void resumePlayback() {
        controlsAutoHide = true;
        // 재생 완료 후에는 재생 아이콘을 원래대로 돌린다
        if (replayPending) {
            // Completion replaced the button background with the replay image, so the transition
            // is put back and reset; otherwise a 200 ms reverse undoes pausePlayback's cross-fade.
            playTransition.resetTransition();
            playButton.setBackground(playTransition);
            replayPending = false;
        } else {
            playTransition.reverseTransition(200);
        }
        videoView.start();
        playing = true;
        progressHandler.sendEmptyMessageDelayed(0, 200);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Reads title, subtitle and description in the background and sets them on the three title
     * views on the main thread. Any exception, such as a missing tag, is logged and leaves the
     * texts unset.
     */
    class TitleLoadTask
            extends
            AsyncTask<Void, Void, Void> {
        private String titleText, subTitleText, objectText;

        @Override
        protected Void doInBackground(final Void... unused) {
            NodeList n2 = null;
            try {
                // With object nodes present, the object at objectNo - 1 is used; otherwise the
                // first page node's grandparent element supplies the same three tags.
                n2 = mainState.p2mapNodeList2MD.get(objectXmlPath);

                if (null != n2) {
                    Element n2E = (Element) n2.item(objectNo - 1);

                    NodeList n3 = n2E.getElementsByTagName("title");

                    NodeList n3_s = n2E.getElementsByTagName("subtitle");
                    if(null != n3 && null != n3_s) {
                        titleText = n3.item(0).getTextContent();
                        subTitleText = n3_s.item(0).getTextContent();
                    }

                    n3 = n2E.getElementsByTagName("object_desc");
                    if(null != n3)	objectText = n3.item(0).getTextContent();

                } else {
                    Element n2E = (Element) ((Element) ((Element) mainState.p2mapNodeList2MD
                            .get(pageXmlPath)
                            .item(0)).getParentNode()).getParentNode();

                    NodeList n3 = n2E.getElementsByTagName("title");

                    NodeList n3_s = n2E.getElementsByTagName("subtitle");

                    if(null != n3 && null != n3_s) {
                        titleText = n3.item(0).getTextContent();
                        subTitleText = n3_s.item(0).getTextContent();
                    }

                    n3 = n2E.getElementsByTagName("object_desc");
                    if(null != n3)	objectText = n3.item(0).getTextContent();
                }

            }

            catch (Exception e) {
                Log.e(tag, "h() : ", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            super.onPostExecute(unused);

            try {
                // Each text is parsed as HTML; an exception from any of the three is caught so the
                // activity keeps running.
                titleView.setText(Html.fromHtml(titleText));
                subTitleView.setText( Html.fromHtml( subTitleText ) );
                objectView.setText( Html.fromHtml( objectText ) );
            }catch (Exception e) {
                e.printStackTrace();
            }
            if ( Build.VERSION.SDK_INT < 11 ) {
                titleView.setSelected( true );
                subTitleView.setSelected( true );
                objectView.setSelected( true );
            }
        }
    }

    // 다른 화면에 들렀다가 왔을 때 비디오가 자동 재생되지 않도록 먼저 멈춘다
    @Override
    public void onList( View view ) {
        pausePlayback();
        super.onList(view);
    }

    @Override
    public void onQuestion(View view) {
        // Pauses before the question screen opens, as onList does.
        pausePlayback();
        super.onQuestion(view);
    }

    /**
     * Resets alpha at once to stop a fade in progress, shows only the matching icon, and restarts
     * the 700 ms timer so the indicator stays while the drag continues.
     */
    private void showCenterIndicator(int num, boolean isVolume) {
        contentItem.animate().alpha(1).setDuration(0);
        contentItem.setVisibility(View.VISIBLE);

        if (isVolume) {
            volumeIcon.setVisibility(View.VISIBLE);
            brightnessIcon.setVisibility(View.GONE);
        } else {
            volumeIcon.setVisibility(View.GONE);
            brightnessIcon.setVisibility(View.VISIBLE);
        }
        contentText.setText(Integer.toString(num));

        toggleHide.removeMessages(0);
        toggleHide.sendEmptyMessageDelayed(0, 700);
    }

    /**
     * Fades to transparent over 500 ms but leaves the view VISIBLE, which is why
     * showCenterIndicator resets alpha to 1.
     */
    private void hideCenterIndicator() {
        contentItem.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    // 재생이 시작되면 로딩 다이얼로그를 닫는다
    Handler dismissHandler = new Handler() {
        // Polls every 200 ms until the video plays, then dismisses once; the loop ends as soon as
        // any condition fails, including progressShown, which the dismissal clears.
        public void handleMessage( Message msg ) {
            if ( progressDialog4 != null && videoView != null && playing && progressShown ) {
                if ( videoView.isPlaying() ) {
                    if (progressDialog4 != null) {
                        progressDialog4.dismiss();
                        progressShown = false;
                    }
                }
                dismissHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };
    /**
     * Takes 1000 ms off per message and re-posts itself 1 s later while time remains and forceExit
     * is false. At zero or below it sets isDebug and shows appId as an HTML message whose button
     * calls goNextPage. For 1 minute, the first tick after 100 ms leaves 59,000, and the 60th
     * reaches 0 about 59.1 s after start.
     */
    Handler mGoyongTimerHandler = new Handler() {
        public void handleMessage( Message msg ) {
            goyongRemainMs -= 1000;
            Log.e("EduContView14", "mGoyongTimerHandler is " + goyongRemainMs);
            if (goyongRemainMs > 0) {
                if (!forceExit) mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                isDebug = true;

                new AlertDialog.Builder(EduContView14.this).setTitle("알림")
                        .setMessage(Html.fromHtml( appId )).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goNextPage();
                    }
                }).show();
            }
        }
    };

    /**
     * Adds nothing to the default; the position is still saved through onPause as the activity
     * leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
