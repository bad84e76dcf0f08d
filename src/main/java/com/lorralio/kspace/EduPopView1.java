/*
 * Plays a video from the "url" intent extra in a popup activity with its own overlay controls: a
 * play/pause button, a seek bar with elapsed and total time, a speed spinner and a close button.
 * onCreate wires the views, spinners, handlers and gesture detector and shows a loading dialog.
 * After a one-second timer it calls showNetworkErrorDialog, which checks the extension and hands
 * the URL to playFromUrl. Three Handler loops share the playing, autoHideEnabled and
 * loadingShowing flags: one polls progress every 200 ms, one dismisses the loading dialog once
 * playback runs, and one hides the controls after a delay. While the controls are hidden, vertical
 * drags change volume on the right half and window brightness on the left, and a center indicator
 * shows the new level briefly.
 */
package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.lorralio.common.FileUtils;
import com.lorralio.common.ProperyUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * URL 동영상 재생 팝업 화면
 */
public class EduPopView1 extends LorralioActivity {
    /**
     * Holds this activity so anonymous listeners and handlers can pass it as the Context for
     * dialogs and toasts.
     */
    Context activity;
    /**
     * Plays the stream and also serves as the MediaPlayerControl for the MediaController, so
     * buttons, gestures and the controller all act on one player.
     */
    LorralioMediaView videoView;
    FrameLayout videoContainer;
    /**
     * Message 0 on this handler auto-hides the controls. Every path that shows or touches the
     * controls first removes any pending message 0 and then posts it again, so only the latest
     * timeout counts.
     */
    public Handler hideControlsHandler;
    ProgressDialog loadingDialog;
    /**
     * Receives every touch from dispatchTouchEvent before the child views see it.
     */
    public GestureDetector gestureDetector;
    /**
     * Two-layer cross-fade drawable for the play button. The first layer is the state shown while
     * playing, because seekAndPlay resets to it before starting, and pausing fades to the second
     * layer.
     */
    TransitionDrawable playPauseIcon;
    /**
     * Bottom control bar. Its visibility decides whether toggleControls hides or shows the
     * controls, and drag gestures act only while it is not VISIBLE.
     */
    FrameLayout bottomBar;
    FrameLayout arrowLayout;
    ImageButton playButton;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView volumeIcon;
    private ImageView brightnessIcon;
    private TextView centerText;
    private LinearLayout centerLayout;
    /**
     * Starts the fade-out of the center indicator 700 ms after the last volume or brightness
     * change.
     */
    private Handler centerHideHandler;
    private SeekBar seekBar;
    private Spinner speedSpinner;
    private Spinner resolutionSpinner;
    private MediaController mediaController;
    private MediaController.MediaPlayerControl playerControl;


    final String logTag = "EduPopView1";
    String videoUrl = "";
    int duration = 0;
    /**
     * True from the moment playback is requested until pause, completion or destroy. The progress
     * and loading loops return without posting again once it is false.
     */
    boolean playing = false;
    /**
     * When false, the auto-hide message does nothing, so the controls stay up while paused or
     * after completion.
     */
    boolean autoHideEnabled = true;
    /**
     * Set when the play button pauses, so the next single tap is swallowed once instead of
     * toggling the controls.
     */
    boolean ignoreNextTap = false;
    /**
     * True while the loading dialog is up; loadingHandler stops posting itself once this turns
     * false.
     */
    private boolean loadingShowing = false;
    /**
     * Last polled playback position in milliseconds, the same unit as the seek bar's maximum.
     */
    private int lastPosition = 0;
    private int viewWidth;
    /**
     * Set on completion so the next play click swaps the replay icon back to the play/pause
     * drawable.
     */
    boolean replayPending = false;
    /**
     * The spinner position indexes this list, so it must keep the same order as the label list
     * built from it below.
     */
    private ArrayList<PlayerSettingValue.SpeedOption> speedOptions = new ArrayList<PlayerSettingValue.SpeedOption>();
    private ArrayList<PlayerSettingValue.ResolutionOption> resolutionOptions = new ArrayList<>();

    /**
     * 생성자
     */
    public EduPopView1() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // 화면 캡처 방지
        if ("com.multicampus.kspace.mhme".equals(activity.getPackageName())) {
            // Applied only when the app runs under one specific package ID. FLAG_SECURE keeps the
            // window content out of screenshots and off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        //vod play 화면 아이콘 설정
        playButton = (ImageButton) findViewById(R.id.btnPlay_popup);
        // The cast holds only if pause_play is a transition drawable. Cross-fade fades the first
        // layer out while the second fades in, instead of drawing the second over the first.
        playPauseIcon = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
        playPauseIcon.setCrossFadeEnabled(true);
        playButton.setBackground(playPauseIcon);

        bottomBar = (FrameLayout) findViewById(R.id.bottom_popup);
        arrowLayout = (FrameLayout) findViewById(R.id.arrow_popup);

        //display total, current time
        totalTimeView = (TextView) findViewById(R.id.totalTime_popup);
        currentTimeView = (TextView) findViewById(R.id.currentTime_popup);
        videoContainer = (FrameLayout) findViewById(R.id.frameLayout1);
        videoView = (LorralioMediaView) findViewById(R.id.vvEduMovie_popup);
        // The attributes object is kept so brightness drags can edit it and push it back with
        // setAttributes. The stored brightness is seeded here.
        windowParams = getWindow().getAttributes();

        windowParams.screenBrightness = originalBrightness;

        volumeIcon = (ImageView) findViewById(R.id.iv_volume_center);
        brightnessIcon = (ImageView) findViewById(R.id.iv_bright_center);
        centerText = (TextView) findViewById(R.id.tv_center);
        centerLayout = (LinearLayout) findViewById(R.id.video_center_item);


        // Any message on this handler starts the fade, so the message id is not checked.
        centerHideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                fadeOutCenterItem();
            }
        };


        // LorralioMediaView is used directly as the MediaPlayerControl, so the MediaController drives
        // the same view that gestures and buttons control.
        playerControl = videoView;

        mediaController = new MediaController(this);

        // Anchoring to the main layout positions the MediaController relative to the whole popup.
        mediaController.setAnchorView(findViewById(R.id.llViewMain));
        mediaController.setMediaPlayer(playerControl);
        mediaController.setEnabled(true);

        // 해상도 변경 스피너 (비활성화)
        resolutionSpinner = (Spinner) findViewById(R.id.btn_res);
        // The resolution spinner stays hidden, but it is still fully wired below.
        resolutionSpinner.setVisibility(View.GONE);

        // 배속 변경 스피너
        speedSpinner = (Spinner) findViewById(R.id.btn_speed);

        // Order here is DOUBLE, HIGH, MID, LOW, which makes index 3 the low speed.
        speedOptions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
        speedOptions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
        speedOptions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
        speedOptions.add(PlayerSettingValue.SpeedOption.LOWSPEED);
        // Labels are added in the same order as speedOptions, so a spinner position maps straight
        // back to its option.
        final ArrayList speedList = new ArrayList();
        speedList.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.getLabel());
        speedList.add(PlayerSettingValue.SpeedOption.HIGHSPEED.getLabel());
        speedList.add(PlayerSettingValue.SpeedOption.MIDSPEED.getLabel());
        speedList.add(PlayerSettingValue.SpeedOption.LOWSPEED.getLabel());
        ArrayAdapter<String> speedAdapter = new ArrayAdapter(this, R.layout.speed_menu, speedList);
        speedAdapter.setDropDownViewResource(R.layout.sprin_drop);
        speedSpinner.setAdapter(speedAdapter);

        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Each speed case pauses, stores the new rate through ProperyUtil and restarts a
                // video that was playing, presumably so the new rate is applied on start. Because
                // setSelection(3) runs during onCreate, this also fires once at startup with LOWSPEED.
                switch (speedOptions.get(position)) {

                    case LOWSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;

                    case MIDSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;

                    case HIGHSPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getSpeed());
                        if (playing) videoView.start();
                        break;

                    case DOUBLESPEED:
                        videoView.pause();
                        ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getSpeed());
                        if (playing) videoView.start();

                        break;

                    default:
                        break;
                }

                // 배속 선택할 때는 정상 클릭 처리하도록 isOnline값 변경
                isOnline = false;
                // Re-arms auto-hide for 5 seconds after a speed choice. Closing the dropdown
                // without a choice re-arms it for 2 seconds instead.
                hideControlsHandler.removeMessages(0);
                hideControlsHandler.sendEmptyMessageDelayed(0, 5000);

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // 배속 선택 영역 밖 클릭시 정상 클릭처리를 위해 isOnline값 변경
                isOnline = false;

                hideControlsHandler.removeMessages(0);
                hideControlsHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        // 배속 변경창을 누르고 있을 때 터치 이벤트를 받지 못하도록 방지
        speedSpinner.setOnTouchListener(new View.OnTouchListener() {
            // Only ACTION_UP is passed to the spinner's own handling, and that is what opens the
            // dropdown. isOnline marks that the next confirmed single tap belongs to the spinner,
            // and the pending auto-hide is cancelled while the dropdown is open.
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP을 한 경우에만 정상 클릭처리하도록 변경
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // 오직 배속 변경 창을 열기위한 탭만 인식하도록 수정
                    isOnline = true;
                    hideControlsHandler.removeMessages(0);
                    return v.onTouchEvent(event);
                }

                // Returning false lets down and move events fall through to the view's normal
                // onTouchEvent. The UP event is handled above, so it is not delivered twice when
                // that call returns true.
                return false;
            }
        });

        // Position 3 is LOWSPEED in the lists above, so the low speed is the starting rate.
        speedSpinner.setSelection(3);

        // The speed spinner is hidden on platform versions before Android 6.0 (API 23).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            speedSpinner.setVisibility(View.GONE);
        }

        // Added in the same order as the resolution labels, so the spinner position indexes this
        // list.
        resolutionOptions.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION);
        resolutionOptions.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
        resolutionOptions.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);

        final ArrayList resolutionList = new ArrayList();
        resolutionList.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION.getLabel());
        resolutionList.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION.getLabel());
        resolutionList.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.getLabel());


        ArrayAdapter<String> resolutionAdapter = new ArrayAdapter(this, R.layout.speed_menu, resolutionList);
        resolutionAdapter.setDropDownViewResource(R.layout.sprin_drop);
        resolutionSpinner.setAdapter(resolutionAdapter);

        // 저장된 해상도 선택값 적용
        resolutionSpinner.setSelection(PlayerSettingValue.resolutionIndex);

        // 해상도 설정창 처리 (더이상 사용하지 않음)
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The position is read before pausing so playback can seek back to the same spot.
                int resumePostion = videoView.getCurrentPosition();

                // Acts only once a URI has been set; before that, the listener just re-arms
                // auto-hide.
                if (videoView.getmUri() != null) {
                    videoView.pause();
                    videoView.requestFocus();

                    // Every option falls to default, which seeks back to the saved position and
                    // restarts, so a change continues from the same spot.
                    switch (resolutionOptions.get(position)) {


                        default:
                            videoView.seekTo(resumePostion);

                            videoView.start();

                            break;
                    }
                }

                hideControlsHandler.removeMessages(0);

                hideControlsHandler.sendEmptyMessageDelayed(0, 5000);


            }

            public void onNothingSelected(AdapterView<?> parent) {
                hideControlsHandler.removeMessages(0);
                hideControlsHandler.sendEmptyMessageDelayed(0, 2000);

            }


        });

        // 해상도 변경창 터치 처리
        resolutionSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP을 한 경우에만 정상 클릭처리하도록 변경
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // 오직 해상도 변경 창을 열기위한 탭만 인식하도록 수정
                    hideControlsHandler.removeMessages(0);
                    return v.onTouchEvent(event);
                }

                return false;
            }
        });

        // show video play time information
        seekBar = (SeekBar) findViewById(R.id.seekBar_popup);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // 컨트롤 화면에서 컨트롤이 숨겨지기전에 핸들러
        hideControlsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (autoHideEnabled) {
                    toggleControls();
                }
            }
        };

        // 탭이나 이벤트를 처리하기 위한 핸들러
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // When isOnline is set, this tap follows the spinner tap. It only clears the flag
                // and cancels auto-hide, and it does not toggle the bar.
                if (isOnline) {
                    //상태바가 보이거나, 스피너가 보이면.


                    if (isStatusBarShown || speedSpinner.isShown()) {
                        isOnline = false;
                        hideControlsHandler.removeMessages(0);
                    }

                } else {
                    // The spinner is visible only while the controls are, so a tap here hides
                    // them. Otherwise the tap shows them, unless a pause has just asked for one
                    // tap to be skipped.
                    if (speedSpinner.isShown()) {
                        hideControlsHandler.removeMessages(0);
                        toggleControls();
                    } else if (ignoreNextTap) {
                        ignoreNextTap = false;
                    } else {
                        toggleControls();
                    }
                }
                // The default implementation returns false, so taps are never consumed and still
                // reach the views.
                return super.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Volume and brightness drags work only while the bar is hidden. Returning false
                // otherwise lets the views handle the scroll.
                if (bottomBar.getVisibility() != View.VISIBLE) {

                    if (e2.getAction() == MotionEvent.ACTION_MOVE) {

                        // The width is read on every move, so the left/right split follows layout
                        // changes.
                        viewWidth = videoView.getWidth();

                        // A step whose horizontal distance reaches imageMaxHeight is ignored, so
                        // mostly vertical drags are the ones that adjust levels.
                        if (Math.abs(distanceX) < imageMaxHeight) {
                            // Touches right of the midpoint adjust volume and the rest adjust
                            // brightness. On a 1000 px wide view, x = 620 changes volume and x =
                            // 380 changes brightness.
                            if (viewWidth / 2 < e2.getX()) {
                                //설명 : 볼륨 제어
                                if (distanceY > 3) {
                                    float volume = videoView.getVolume();
                                    volume += 0.01f;
                                    showCenterIndicator((int) (volume * 100), true);
                                    videoView.setVolume(volume);
                                } else if (distanceY < -3) {
                                    float volume = videoView.getVolume();
                                    volume -= 0.01f;
                                    showCenterIndicator((int) (volume * 100), true);
                                    videoView.setVolume(volume);
                                }
                            } else {
                                if (distanceY > 3) {
                                    // Raising only from 0.99 or below keeps brightness from going
                                    // much past 1.0, the window maximum. The lower branch stops
                                    // near 0.0 the same way. originalBrightness tracks the latest
                                    // value.
                                    if (windowParams.screenBrightness <= 0.99f) {
                                        windowParams.screenBrightness += 0.01f;
                                        originalBrightness = windowParams.screenBrightness;
                                        getWindow().setAttributes(windowParams);
                                        showCenterIndicator((int) (windowParams.screenBrightness * 100), false);
                                    }
                                } else if (distanceY < -3) {
                                    if (windowParams.screenBrightness >= 0.01f) {
                                        windowParams.screenBrightness -= 0.01f;
                                        originalBrightness = windowParams.screenBrightness;
                                        getWindow().setAttributes(windowParams);
                                        showCenterIndicator((int) (windowParams.screenBrightness * 100), false);
                                    }
                                }
                            }
                        }


                        // Returning true consumes the move, and dispatchTouchEvent then keeps it
                        // from the views underneath.
                        return true;
                    }
                    return false;
                }
                return false;

            }
        });

        // 시작시에 파라미터값을 확인한다. 인자: 없음 / 리턴: 없음
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The URL from the launching intent is the only input the playback path uses.
            videoUrl = extras.getString("url");
        } else {
            // Without extras the activity finishes, but onCreate keeps going. The dialog and timer
            // below still start, and the timer then plays nothing.
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        // 비디오가 로딩된 후
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar maximum equals the duration in milliseconds, so positions map onto
                // it directly. For example, 125000 ms gives 125 seconds and the label " / 02:05".
                duration = mp.getDuration();             // get total play time in milliseconds
                seekBar.setMax(duration);
                seekBar.setProgress(0);
                String totalTime = formatTime(duration / 1000);
                totalTimeView.setText(" / " + totalTime);
                currentTimeView.setText("00:00");
            }
        });

        // 재생 완료 시 처리
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer _mp) {
                // Turning auto-hide off keeps the controls visible after the end. The replay icon
                // replaces the transition drawable, and seeking to 0 makes the next start begin
                // from the top.
                autoHideEnabled = false;
                replayPending = true;
                playButton.setBackground(getResources().getDrawable(R.drawable.replay));
                videoView.seekTo(0);
                seekBar.setProgress(0);
                playing = false;
                arrowLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                videoContainer.setBackgroundColor(Color.parseColor("#26000000"));
                hideControlsHandler.removeMessages(0);
            }
        });

        // show progress dialog
        // 인자: EduPopView1, null, videoplay 지연메세지, indeterminate(boolean), cancelable(boolean)
        loadingDialog = ProgressDialog.show(activity, null, bufferingMessage, true, true);
        loadingShowing = true;

        // 1초 후 재생 시작
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //must ignore this event
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) showNetworkErrorDialog();
            }
        }.start();
    }

    // 확장자를 확인한 뒤 동영상 재생을 시작하는 메소드 입니다.
    public void showNetworkErrorDialog() {
        // Starts the loading poll 200 ms from now. playFromUrl runs synchronously below and sets
        // playing first, so the first poll does not stop early.
        loadingHandler.sendEmptyMessageDelayed(0, 200);
        // 로컬 파일 검색
        String video = videoUrl;

        // Takes the last path segment of the URL; "a/b/clip.mp4" gives "clip.mp4", which is joined
        // with message and lesson into a file name under the app's download directory.
        String[] splitTempArray = video.split("/");
        String striped_filename = splitTempArray[splitTempArray.length - 1];
        String tempFileName = message + "_" + lesson + "_" + striped_filename;
        final String videoNairaName = ((LorralioApplication) getApplication()).downloadDir + "/" + tempFileName;
        String downloadUrl = videoUrl;
        String extension = FileUtils.getFileExtension("dumy.mp4".toLowerCase());

        // Only "mp4" continues to playback; any other extension shows a toast and closes the
        // screen.
        if ("mp4".equals(extension)) {
            playFromUrl(downloadUrl);   // 파일의 확장자가 mp4인 경우.
        } else {
            Toast.makeText(activity, "지원하지 않는 확장자입니다.", 3000).show();
            finish();
        }
    }

    /**
     * The URI is set before start, and playing is set only after start succeeds. Any exception
     * from parsing, setting or starting shows a toast and closes the screen. The first progress
     * poll comes 200 ms later.
     */
    private void playFromUrl(String downloadUrl) {
        try {
            Uri uri = Uri.parse(downloadUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            playing = true;
            progressHandler.sendEmptyMessageDelayed(0, 200);
        } catch (Exception e) {
            Toast.makeText(activity, "동영상을 재생할 수 없습니다.", 3000).show();
            finish();
        }
    }

    // 동영상 재생 시 정지를 표시
    public void onPlayClick(View v) {
        // Pausing turns auto-hide off so the controls stay up, swallows the next tap, and fades
        // the icon to its second layer in 200 ms.
        if (videoView.isPlaying()) {
            autoHideEnabled = false;
            ignoreNextTap = true;
            playPauseIcon.startTransition(200);
            playing = false;
            videoView.pause();

        } else {
            autoHideEnabled = true;
            // After completion the button shows the separate replay drawable, so the transition is
            // reset and reinstalled instead of reversed.
            if (replayPending) {
                playPauseIcon.resetTransition();
                playButton.setBackground(playPauseIcon);
                replayPending = false;
            } else {
                playPauseIcon.reverseTransition(200);
            }
            videoView.start();
            playing = true;
            // Progress polling stopped when playing went false, so it is started again here along
            // with the 5-second auto-hide.
            progressHandler.sendEmptyMessageDelayed(0, 200);
            hideControlsHandler.removeMessages(0);
            hideControlsHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    // 보고자 하는 시크바 위치의 아이콘을 재정의하는 리스너
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels auto-hide during a drag so the bar cannot disappear under the finger.
            hideControlsHandler.removeMessages(0);

            // 변경될 이미지 불러오기
            Resources res = getResources();
            Bitmap bm = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            // The thumb is enlarged 1.5 times while dragging; a 40 x 40 bitmap becomes 60 x 60.
            // setBounds uses the new intrinsic size so the thumb draws at that size.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 1.5), (int) (bm.getHeight() * 1.5), true);

            // newThumb 에 띄울 이미지 설정
            Drawable newThumb = new BitmapDrawable(res, bitmapResized);
            newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());
            seekBar.setThumb(newThumb);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int arg1, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds, because setMax used the duration, so it goes straight
            // to seekTo.
            int newTime = seekBar.getProgress();
            seekAndPlay(newTime);

            // 변경될 이미지 불러오기
            Resources res = getResources();
            Bitmap bm = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            // A same-size copy puts the thumb back to its normal size after the drag.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

            // newThumb 에 띄울 이미지 설정
            Drawable newThumb = new BitmapDrawable(res, bitmapResized);
            newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());
            seekBar.setThumb(newThumb);

        }
    };

    /**
     * Resetting and reinstalling the icon also replaces the replay icon after completion. The
     * method pauses, seeks and starts, then restarts progress polling and the 5-second auto-hide.
     */
    private void seekAndPlay(int millisec) {
        playPauseIcon.resetTransition();
        playButton.setBackground(playPauseIcon);
        videoView.pause();
        videoView.seekTo(millisec);
        videoView.start();
        playing = true;
        autoHideEnabled = true;
        progressHandler.sendEmptyMessageDelayed(0, 200);
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Runs on the main thread every 200 ms while playing is true. It updates the seek bar and
     * clock only while the player reports playing, so the last values stay during buffering. For
     * example, 65400 ms gives second 65 and shows "01:05".
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (videoView == null || !playing) {
                return;
            }
            if (videoView.isPlaying()) {
                lastPosition = videoView.getCurrentPosition();
                seekBar.setProgress(lastPosition);

                int currentSecond = lastPosition / 1000;
                String currentTime = formatTime(currentSecond);
                currentTimeView.setText(currentTime);
            }
            progressHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    /**
     * Polls every 200 ms until the player is playing, then dismisses the dialog. Clearing
     * loadingShowing makes the next poll return, which ends the loop.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog == null || videoView == null || !playing || !loadingShowing) {
                return;
            }
            if (videoView.isPlaying()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingShowing = false;
                }
            }
            loadingHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    /**
     * Whole seconds in, clock text out; hours appear only when nonzero. For example, 3725 gives h
     * 1, m 2, s 5, shown as "01:02:05", and 125 gives "02:05".
     */
    private String formatTime(int seconds) {
        int h = seconds / 3600;
        int remainder = seconds % 3600;
        int m = remainder / 60;
        int s = remainder % 60;
        DecimalFormat formatter = new DecimalFormat("00");
        if (h > 0) {
            return formatter.format(h) + ":" + formatter.format(m) + ":" + formatter.format(s);
        } else {
            return formatter.format(m) + ":" + formatter.format(s);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event first. Only a handled scroll returns true here and
        // stops dispatch to the views.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onDestroy() {
        // Clearing playing and loadingShowing makes both polling handlers return at their next
        // message instead of posting again.
        super.onDestroy();
        playing = false;
        loadingShowing = false;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(null);
        }
        if (loadingHandler != null) {
            loadingHandler.removeCallbacks(null);
        }
        awaitingEndResponse = false;
    }

    public void toggleControls() {
        Animation ani;
        // Hides the controls when the bar is visible and shows them otherwise; the arrow layout
        // and background tint follow the bar.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            ani = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
            bottomBar.startAnimation(ani);

            // 바가 숨겨지면 좌,우측 배속 설정 영역 함께 숨김
            bottomBar.setVisibility(View.GONE);
            arrowLayout.setVisibility(View.GONE);

            // 하단 바가 숨겨지면 배경 화면 처리
            videoContainer.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            ani = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
            bottomBar.startAnimation(ani);
            bottomBar.setVisibility(View.VISIBLE);

            arrowLayout.setVisibility(View.VISIBLE);

            // 하단 바가 생기면 회색 반투명 처리
            videoContainer.setBackgroundColor(Color.parseColor("#26000000"));

            // Showing the controls re-arms the 5-second auto-hide; hiding them leaves none
            // pending.
            hideControlsHandler.removeMessages(0);
            hideControlsHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    // 닫기 버튼 클릭 처리
    public void btnCloseClick(View view) {
        // Closing triggers onDestroy, which stops the polling loops.
        finish();

    }

    // 화면 가운데에 볼륨 또는 밝기 값을 잠시 표시
    private void showCenterIndicator(int percent, boolean isVolume) {
        // Setting alpha to 1 with zero duration replaces any fade in progress. Each call pushes
        // the fade back by another 700 ms, so the indicator stays up during a continuous drag.
        centerLayout.animate().alpha(1.0f).setDuration(0);
        centerLayout.setVisibility(View.VISIBLE);
        if (isVolume) {
            volumeIcon.setVisibility(View.VISIBLE);
            brightnessIcon.setVisibility(View.GONE);
        } else {
            volumeIcon.setVisibility(View.GONE);
            brightnessIcon.setVisibility(View.VISIBLE);
        }
        centerText.setText(Integer.toString(percent));

        centerHideHandler.removeMessages(0);
        centerHideHandler.sendEmptyMessageDelayed(0, 700);
    }

    private void fadeOutCenterItem() {
        // Fades over 500 ms. The layout stays VISIBLE at alpha 0 until the next
        // showCenterIndicator restores its alpha.
        centerLayout.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }
}
