/*
 * Plays one lesson video page of a course and keeps its controls, gestures and saved position in
 * step with playback. onCreate wires the views, the speed and resolution spinners and the gesture
 * detector, builds mediaPath from the "jsonItem" extra, shows a loading dialog and starts playback
 * through a one-second timer. startPlayback picks a local file or a stream, and playVideo resumes
 * from the position ReplayDatabase holds under subjectCode3 + ":" + mediaUri. savePlaybackPosition
 * writes that position back on pause and before page moves. Main-thread Handlers run
 * self-rescheduling loops for progress, dialog dismissal, network checks, the mLimitGoyongTime
 * countdown and control auto-hide, coordinated by shared flags such as isPlaybackRunning,
 * isReplayState, controlsAutoHide and suppressTapToggle.
 */
package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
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
import android.widget.MediaController.MediaPlayerControl;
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

/**
 * 학습 컨텐츠를 보여주는 화면.
 */
public class EduContView10 extends LorralioActivity {

    LorralioMediaView mediaView;
    LinearLayout rightMenuLayout;				//우측 보조메뉴 레이아웃
    FrameLayout topLayout;
    FrameLayout arrowLayout;
    FrameLayout bottomLayout;
    FrameLayout rootFrameLayout;
    private TextView pageTotalText;		//전체페이지 번호(Top메뉴)
    private TextView pageNowText;			//현재페이지 번호(Top메뉴)
    private TextView totalTimeText;		// 재생 전체 시간
    private TextView currentTimeText;		// 재생 시간
    private TextView indicatorTotalTimeText;	// seekbar indicator 전체 시간
    private TextView indicatorRunTimeText;		// seekbar indicator 재생 시간
    private SeekBar seekBar;				//진행바
    private ImageView volumeIcon, brightnessIcon;
    private TextView centerText;
    private LinearLayout centerItemLayout;
    private Handler centerHideHandler;
    private GestureDetector gestureDetector;
    private int videoWidth;
    /**
     * The same object as mediaView, seen through the MediaPlayerControl interface so
     * MediaController can drive it.
     */
    private MediaPlayerControl playerControl;
    private Spinner speedSpinner,resolutionSpinner;
    ImageButton viewModeSwapButton;
    ImageButton widgetButton;
    ImageButton playButton;
    ImageButton nextButton;
    private MediaController mediaController;
    ProgressDialog loadingDialog;

    /**
     * pausePlayback starts this transition, resumePlayback reverses it, and resetTransition
     * returns it to its first layer after a seek or a replay.
     */
    TransitionDrawable playPauseDrawable;

    /**
     * Callers remove any pending message 0 before sending a new one, so at most one auto-hide is
     * pending; when it fires it hides the controls only while controlsAutoHide is true.
     */
    public Handler controlsHideHandler;
    /**
     * Re-posts itself every 10 seconds while the network is connected, and stops after showing the
     * error dialog once it is not.
     */
    public Handler networkCheckHandler;

    /** member variables */
    Main mainHelper;
    Context context;
    Uri mediaUri;
    /**
     * Rows are keyed by subjectCode3 + ":" + mediaUri and hold the duration, the last position and
     * a completion flag as strings.
     */
    ReplayDatabase playPositionStore;
    final String logTag = "EduContView10";
    final String docsFolder = "docs";
    /**
     * 학습 컨텐츠 경로
     */
    String mediaPath = "";
    String previousPath = "";
    /**
     * manifest 내 오브젝트, 페이지 위치
     */
    final String objectManifestPath = "manifest\\objects\\object";
    final String pageManifestPath = "manifest\\objects\\object\\pages\\page";
    String subjectCode3 = "";
    /**
     * Read from the intent extras and passed to getCurrentPageNo and getNextPosition to find the
     * page shown and the page to move to.
     */
    int currentObjectNo2 = 1;
    int currentPageNo = 1;
    /**
     * Set in onPrepared; it becomes the seek bar maximum, so seek bar progress is in milliseconds.
     */
    int durationMs = 0;
    /**
     * The progress and loading-dismiss loops stop rescheduling on their next message once this is
     * false.
     */
    boolean isPlaybackRunning = false;
    private ArrayList<PlayerSettingValue.SpeedOption> speedOptions = new ArrayList<PlayerSettingValue.SpeedOption>();				// 재생속도 옵션
    private ArrayList<PlayerSettingValue.ResolutionOption> resolutionOptions = new ArrayList<PlayerSettingValue.ResolutionOption>();	// 해상도 옵션
    /**
     * Lets loadingDismissHandler dismiss the loading dialog only once and ignore later messages.
     */
    private boolean isLoadingDialogPending = false;	// loading dialog 표시 여부
    
    /**
     * Updated only by the progress loop while the video is playing; a value of 0 tells onResume
     * there is nothing to restore.
     */
    private int lastPositionMs = 0;					// 마지막 재생 위치 (ms)
    boolean isForeground = true;					// 포그라운드 상태 추적
    
    // 컨트롤 자동숨김 및 seekbar 동작 관련 플래그
    boolean controlsAutoHide = true;				// 자동숨김 타이머 허용 여부
    boolean suppressTapToggle = false;				// 다음 탭 토글 무시 (pause 버튼 클릭 시)
    boolean isSeekingByUser = false;				// seekbar 드래그 중 여부
	/**
	 * Static, so it is shared by every instance of this screen; it is reset from goyongControlTime
	 * on every left or right page click.
	 */
	static int mLimitGoyongTime;					// 고용보험 강의 남은 학습 제한 시간 (ms)
	boolean isCompletedOnce = false;				// 동영상 끝까지 1회 이상 시청 여부 (landscape seekbar 해금용)
	boolean isLeavingByUser = false;				// 사용자가 페이지 이동 준비 중 (카운트다운 차단용)
	boolean isReplayState = false;					// 재생 완료 후 replay(다시재생) 상태 여부
 	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The download button gets this listener only when LorralioApplication.initialized is
        // false; otherwise it is hidden.
        int id = v.getId();
        if(id == R.id.btn_guide)
        {
    		onGuideSub(v);
        }
        else if(id == R.id.btn_downloadMgr)
        {
        	onDownloadSub(v);
		}
    }
    // Activity is constructed
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//화면자동 off 방지
        // Screen capture is blocked only when the package name equals this fixed string.
        if("com.multicampus.kspace.mhme".equals(context.getPackageName())){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	//화면 캡쳐 방지
        }

        findViewById(R.id.btn_guide).setOnClickListener(this);
		Button download  = (Button)  findViewById(R.id.btn_downloadMgr);
		Button download2 = (Button)  findViewById(R.id.btn_downloadMgr_shadow);
		// Both download buttons are hidden together, but only the main one is given a click
		// listener when shown.
		if(LorralioApplication.initialized){
			download.setVisibility(View.GONE);
			download2.setVisibility(View.GONE);
		}else {
			download.setVisibility(View.VISIBLE);
			download2.setVisibility(View.VISIBLE);
			download.setOnClickListener(this);
		}
        
        // Opened here once; savePlaybackPosition opens it again in a try and closes it after each
        // save.
        playPositionStore = new ReplayDatabase(this);			//재생위치 저장 DB 초기화    	

        // DB connect
        playPositionStore.open();
        
        mainHelper = new Main();

        // Runs only when carrierName is "Y" and studyStatus is "ING"; goyongControlTime is read as
        // minutes, so 30 becomes 30*60*1000 = 1,800,000 ms, and a non-numeric value makes parseInt
        // throw.
        if(carrierName.equals("Y") && studyStatus.equals("ING"))
        {
            Log.e(logTag, "mszIsGoyong is "+carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is "+goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is "+appId);
             
            mLimitGoyongTime = (Integer.parseInt(goyongControlTime)*60*1000);
            
            Log.e(logTag, "mLimitGoyongTime is "+mLimitGoyongTime);
            
            // 고용보험 강의, 타이머 발송
			countdownHandler.sendEmptyMessageDelayed(0, 100);        	    
        }        


        widgetButton = findViewById(R.id.btn_widjet);

        // Returning false lets the button still handle its click; the press only sets isOnline so
        // the next single tap does not toggle the controls.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					isOnline = true;
				}
				return false;
			}
		});
        
        viewModeSwapButton = findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_mp4);
        viewModeSwapButton.setVisibility(View.GONE);

        playButton = findViewById(R.id.btnPlay);
        nextButton = findViewById(R.id.btnRight);
        
        //버튼의 배경이미지 변경
        Resources res = getResources();
        // The cast needs pause_play to be a transition drawable; cross-fade hides the first layer
        // while the second fades in.
        playPauseDrawable = (TransitionDrawable) res.getDrawable(R.drawable.pause_play);
        playPauseDrawable.setCrossFadeEnabled(true);
        playButton.setBackground(playPauseDrawable);
        nextButton.setImageResource(R.drawable.next_btn);
        
        //하단 우측 보조메뉴레이아웃
        rightMenuLayout = (LinearLayout)findViewById(R.id.rightMenu);

        topLayout = (FrameLayout) findViewById(R.id.top);
        arrowLayout = (FrameLayout)findViewById(R.id.arrow);
        bottomLayout = (FrameLayout)findViewById(R.id.bottom);
        rootFrameLayout = findViewById (R.id.frameLayout1);

		if(isDownloading) {
			ImageButton btnQuestion = (ImageButton)findViewById(R.id.btn_question);
			ImageButton btnWidjet = (ImageButton)findViewById(R.id.btn_widjet);

			btnQuestion.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}
        
        //컨트롤러 보여줬다 안보이게 하는 핸들러..
        controlsHideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(controlsAutoHide){
            		hideControls();
            	}
            }
        };

		// 네트워크 확인
		networkCheckHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isNetworkConnected()) {
					networkCheckHandler.sendEmptyMessageDelayed(0, 10000);
				} else {

					showNetworkErrorDialog();

				}
			}
		};
		// enabled decides whether the page opens with the controls shown, which also starts the
		// 5-second auto-hide.
		if (enabled) {
			showControls();
		}
		else {
			hideControls();
		}        
        

        // 보조메뉴관련        
        pageTotalText = (TextView)findViewById(R.id.tvPageTotal_new);		//전체페이지 번호(Top메뉴)
        pageNowText = (TextView)findViewById(R.id.tvPageNow_new);			//현재페이지 번호(Top메뉴)

        totalTimeText = (TextView) findViewById(R.id.totalTime);
        currentTimeText = (TextView) findViewById(R.id.currentTime);
        indicatorTotalTimeText = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
        indicatorRunTimeText = (TextView) findViewById(R.id.tvIndicatorTimeRun);

        // 밝기 조절
    	windowParams = getWindow().getAttributes();
    	// Brightness starts from originalBrightness; the left-half scroll gesture changes it in
    	// 0.01 steps and writes each new value back to originalBrightness.
    	windowParams.screenBrightness = originalBrightness;
    			
    	// 음량
    	volumeIcon = (ImageView) findViewById(R.id.iv_volume_center);
        brightnessIcon =(ImageView) findViewById(R.id.iv_bright_center);

        //미디어 플레이어 중앙 세로방향 인디케이터
        centerText = (TextView)findViewById(R.id.tv_center);
    	//미디어 플레이어 중앙 세로방향 인디케이터 레이아웃
        centerItemLayout = (LinearLayout) findViewById(R.id.video_center_item);

		// 미디어 플레이어 중앙 세로방향 인디케이터 투명도 조절
		centerHideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideCenterItem();
			}
		};
		
		mediaView = (LorralioMediaView)findViewById(R.id.vvEduMovie);
		playerControl = mediaView;
		
		mediaController = new MediaController(this);
		mediaController.setAnchorView (findViewById(R.id.llViewMain));
		mediaController.setMediaPlayer (playerControl);
		
		mediaController.setEnabled (true);
		
		resolutionSpinner = findViewById(R.id.btn_res);
		speedSpinner = findViewById(R.id.btn_speed);

        // The order here must match the label order below, because onItemSelected looks the option
        // up by spinner position.
        speedOptions.add(SpeedOption.DOUBLESPEED);
        speedOptions.add(SpeedOption.HIGHSPEED);
        speedOptions.add(SpeedOption.MIDSPEED);
        speedOptions.add(SpeedOption.LOWSPEED);
        

		//스피너에 아이템저장
		ArrayList<String> spin_items = new ArrayList<String>();
		spin_items.add(SpeedOption.DOUBLESPEED.getLabel());
		spin_items.add(SpeedOption.HIGHSPEED.getLabel());
		spin_items.add(SpeedOption.MIDSPEED.getLabel());
		spin_items.add(SpeedOption.LOWSPEED.getLabel());
		ArrayAdapter aa = new ArrayAdapter<>(this, R.layout.speed_menu, spin_items);
		aa.setDropDownViewResource(R.layout.sprin_drop);
		//스피너에 어댑터 연결
		speedSpinner.setAdapter(aa);
		speedSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each case pauses first and restarts only when playback was running or had
				// finished, so a paused video stays paused with the new speed stored.
				SpeedOption o = speedOptions.get(arg2);
				switch(o){
					case LOWSPEED:
						// The player is paused before the new speed is stored and restarted after
						// it only if it was playing or had finished, so that the new rate is picked
						// up on start.
						mediaView.pause();
						ProperyUtil.setPlayerSpeed( SpeedOption.LOWSPEED.getSpeed() );
						if (isPlaybackRunning || isReplayState) mediaView.start();
						break;
					case MIDSPEED:
						mediaView.pause();
						ProperyUtil.setPlayerSpeed( SpeedOption.MIDSPEED.getSpeed() );
						if (isPlaybackRunning || isReplayState) mediaView.start();
						break;
					case HIGHSPEED:
						mediaView.pause();
						ProperyUtil.setPlayerSpeed( SpeedOption.HIGHSPEED.getSpeed() );
						if (isPlaybackRunning || isReplayState) mediaView.start();
						break;
					case DOUBLESPEED:
						mediaView.pause();
						ProperyUtil.setPlayerSpeed( SpeedOption.DOUBLESPEED.getSpeed() );
						if (isPlaybackRunning || isReplayState) mediaView.start();
						break;
				}
				// Any speed choice clears isOnline and restarts the 5-second auto-hide.
				isOnline = false;
				controlsHideHandler.removeMessages(0);
				controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onHideWidjet(null);
				isOnline = false;
				controlsHideHandler.removeMessages(0);
				controlsHideHandler.sendEmptyMessageDelayed(0, 2000);
			}     	

		});
		// On ACTION_UP the pending auto-hide is cancelled so the dropdown can open without the
		// controls vanishing, and the event is passed to the spinner itself.
		speedSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnline = true;
					controlsHideHandler.removeMessages(0);
					return v.onTouchEvent(event);
				}
				return false;
			}
		});

		// Position 3 is LOWSPEED in the order above, and that speed is also stored directly on the
		// next line.
		speedSpinner.setSelection(3);
		ProperyUtil.setPlayerSpeed( SpeedOption.LOWSPEED.getSpeed() );
		
		// The speed spinner is hidden below API 23.
		if(Build.VERSION.SDK_INT < 23){
			speedSpinner.setVisibility(View.GONE);
		}

		// As with speed, this order must match the labels, since selection looks options up by
		// index.
		resolutionOptions.add(ResolutionOption.LOWRESOLUTION);
		resolutionOptions.add(ResolutionOption.MIDRESOLUTION);
		resolutionOptions.add(ResolutionOption.HIGHRESOLUTION);

		//스피너에 아이템저장
		ArrayList<String> spin_items2 = new ArrayList<String>();
		spin_items2.add(ResolutionOption.LOWRESOLUTION.getLabel());
		spin_items2.add(ResolutionOption.MIDRESOLUTION.getLabel());
		spin_items2.add(ResolutionOption.HIGHRESOLUTION.getLabel());
		ArrayAdapter aa2 = new ArrayAdapter<>(this, R.layout.speed_menu, spin_items2);
		aa2.setDropDownViewResource(R.layout.sprin_drop);
		//스피너에 어댑터 연결
		resolutionSpinner.setAdapter(aa2);
		// The initial choice comes from PlayerSettingValue.resolutionIndex.
		resolutionSpinner.setSelection(PlayerSettingValue.resolutionIndex);
		resolutionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// The position is read before pausing. Changing the resolution then seeks to the
				// same millisecond and resumes only if it was playing.
				int currentPosition = mediaView.getCurrentPosition();
				// Nothing is done to playback before a URI is set; the auto-hide below is
				// restarted either way.
				if(mediaView.getmUri() != null){
					mediaView.pause();
					mediaView.requestFocus();
					ResolutionOption o = resolutionOptions.get(arg2);
					// The switch has only a default branch, so every resolution choice performs
					// the same seek and resume.
					switch(o){
						default:
							mediaView.seekTo(currentPosition);
							if (isPlaybackRunning) mediaView.start();
							break;
					}
				}
				isOnline = false;
				controlsHideHandler.removeMessages(0);
				controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onHideWidjet(null);
				isOnline = false;
				controlsHideHandler.removeMessages(0);
				controlsHideHandler.sendEmptyMessageDelayed(0, 2000);
			}
		});
		
		resolutionSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnline = true;
					controlsHideHandler.removeMessages(0);
					return v.onTouchEvent(event);
				}
				return false;
			}
		});
        
        
        //seekbar관련 초기화
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // In landscape, until the page is finished, seeking and speed changes are locked;
        // onCompletion unlocks the seek bar.
        if(LorralioActivity.isLandscape && !LorralioActivity.isFinishedPage){
        	speedSpinner.setVisibility(View.GONE);
        	seekBar.setClickable(false);
        	seekBar.setEnabled(false);
        }

        gestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
            	// While isOnline is set, a tap only clears it and cancels the pending hide when
            	// the status bar or speed spinner is shown, and never toggles the controls.
            	if (isOnline) {
            		if (isStatusBarShown || speedSpinner.isShown()) {
            			isOnline = false;
            			controlsHideHandler.removeMessages(0);
            		}
            	} else {
					// With the right menu open, a tap closes it and schedules the controls to hide
					// in 5 seconds instead of toggling them.
					if(rightMenuLayout.getVisibility() == View.VISIBLE)	{
						onHideWidjet(null);
						controlsHideHandler.removeMessages(0);
						controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
					}
					else {
            			// pause버튼 탭 시 컨트롤 토글 무시
            			if (suppressTapToggle) {
            				suppressTapToggle = false;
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
				// Scroll gestures are ignored while the bottom controls show, so dragging the seek
				// bar does not change volume or brightness.
				if(bottomLayout.getVisibility()==View.VISIBLE){
					return false;
				}
				if(e2.getAction()==MotionEvent.ACTION_MOVE){
					videoWidth = mediaView.getWidth();
					
					// Mostly vertical moves count: horizontal travel must stay under
					// imageMaxHeight. Positive distanceY means the finger moved up, which raises
					// the level.
					if(Math.abs(distanceX)<imageMaxHeight){
						// 화면 오른쪽은 음량, 왼쪽은 밝기 조절
						if(videoWidth/2<e2.getX()){
							// Moves of 3 px or less are ignored; each larger step changes volume
							// by 0.01, so 0.50 becomes 0.51 and the indicator shows 51.
							if(distanceY > 3){
								float volume = mediaView.getVolume();
								volume+=0.01f;
								showCenterIndicator( (int) (volume*100), true);
								mediaView.setVolume(volume);
							}else if(distanceY < -3){
								float volume = mediaView.getVolume();
								volume-=0.01f;
								showCenterIndicator( (int) (volume*100), true);
								mediaView.setVolume(volume);
							}
						}else{
							// The bounds keep brightness between about 0.00 and 1.00: it rises
							// only from at most 0.99 and falls only from at least 0.01, shown as 0
							// to 100.
							if(distanceY > 3 && windowParams.screenBrightness <= 0.99f){
								windowParams.screenBrightness += 0.01f;
								originalBrightness = windowParams.screenBrightness;
								getWindow().setAttributes(windowParams);
								showCenterIndicator((int)(100* windowParams.screenBrightness), false);
							}else if(distanceY < -3 && windowParams.screenBrightness >= 0.01f){
								windowParams.screenBrightness -= 0.01f;
								originalBrightness = windowParams.screenBrightness;
								getWindow().setAttributes(windowParams);
								showCenterIndicator((int)(100* windowParams.screenBrightness), false);
							}
						}
					}
					// Returning true makes dispatchTouchEvent consume the move so it does not
					// reach the views below.
					return true;
				}
				return false;
			}
        });
        
        // Bundle의 값을 분석해서 페이지 정보를 설정한다.
        String mszMainFile = "";
        Bundle baseBundle = getIntent().getExtras();
        String jsonItem = "";

        // With no extras jsonItem stays empty, so the JSONObject constructor throws and the catch
        // skips building mediaPath and loading page info.
        if (baseBundle != null) {
        	jsonItem =  baseBundle.getString("jsonItem");
        }
        
        if (baseBundle != null) {

	    	subjectCode3 = baseBundle.getString("subjCode");
	    	currentObjectNo2 = baseBundle.getInt("objectNo");
	    	currentPageNo = baseBundle.getInt("pageNo");

            // 페이지번호 표시
	        int[] pagenums = this.getCurrentPageNo(currentObjectNo2, currentPageNo);
            pageTotalText.setText(pagenums[0] + "");
            pageNowText.setText(pagenums[1] + "");
        } else {
            Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
            this.finish();
        }

        try {
            JSONObject jObject = new JSONObject(jsonItem);
            mszMainFile = jObject.getString("mainFile");
            // In debug mode the media path is taken from pendingUrl and mainFile is not used.
            if(debugMode){
				mediaPath = pendingUrl;
			}else {
				// A mainFile that is already an http or https address is used unchanged.
				if(mszMainFile.contains("http://") || mszMainFile.contains("https://")) {
					mediaPath = mszMainFile;
				}
				else {
					String mediaCdnSvr = cdnBaseUrl;
					// For an rtsp base, every "rtsp" becomes "http" and every "mp4" becomes "smil"
					// in the base, ".mp4" in the file becomes ".smil", and "/playlist.m3u8" is
					// appended; a file lesson1.mp4 ends as base + "lesson1.smil/playlist.m3u8".
					if (cdnBaseUrl.contains("rtsp://")) {
						mszMainFile = mszMainFile.replace(".mp4", ".smil");
						mediaCdnSvr = mediaCdnSvr.replace("rtsp", "http").replace("mp4", "smil");
						mediaPath = mediaCdnSvr + mszMainFile + "/playlist.m3u8";
					} else {
						mediaPath = cdnBaseUrl + mszMainFile;
					}
				}
			}
			Log.e(logTag, "[mszMainFile]==========================" + mediaPath);

	        titleView =  (TextView)findViewById(R.id.txtTitle);				//TOP 제목
	        subTitleView =  (TextView)findViewById(R.id.txtIndicatorTitle); //WIDGET 제목
	        objectView =  (TextView)findViewById(R.id.txtIndicatorObject); 	//WIDGET 오브젝트 제목
	        
	        // 0.5초 후에 로딩을 시작한다.
	        Handler hLoad =  new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// async 동작을 시킨다.
					new PageInfoTask().execute();
				}
	        };
			hLoad.sendEmptyMessageDelayed(0, 500);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // The seek bar max is the duration in milliseconds, so progress and seekTo use the same
        // unit.
        mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				durationMs = mp.getDuration();
				seekBar.setMax(durationMs);
				seekBar.setProgress(0);

				String mszTotTime = formatTime(durationMs/1000);
				indicatorTotalTimeText.setText(mszTotTime);
				indicatorRunTimeText.setText("00:00");
				totalTimeText.setText(" / "+ mszTotTime);	// 재생 전체 시간 

				currentTimeText.setText("00:00");		// 재생 시간

			}
		});
        
        // Completion leaves the controls shown with a replay icon and no auto-hide, and shows the
        // next button.
        mediaView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//화면자동 off 방지 해제
				// replay 상태로 전환 (자동숨김 타이머 비활성화)
				controlsAutoHide = false;
				isReplayState = true;
				playButton.setBackground(getResources().getDrawable(R.drawable.replay));
				nextButton.setVisibility(View.VISIBLE);

				isPlaybackRunning = false;

				// Reaching the end once unlocks seeking for the rest of this page in landscape.
				if (LorralioActivity.isLandscape) {
					seekBar.setClickable(true);
					seekBar.setEnabled(true);
					isCompletedOnce = true;
				}

				String mszRunTime = formatTime(durationMs/1000);
            	indicatorRunTimeText.setText(mszRunTime);
		        currentTimeText.setText(mszRunTime);		// 재생 시간

            	// seekbar를 100%로 설정
            	seekBar.setProgress(durationMs);
				// 재생 완료 시 컨트롤 바 다시 표시
				revealControls();
				controlsHideHandler.removeMessages(0);
            }			
		});        
        
        // The dialog can be cancelled by the user; the pending flag tells loadingDismissHandler it
        // still needs dismissing.
        loadingDialog = ProgressDialog.show(context, null, bufferingMessage, true, true);
        isLoadingDialogPending = true;

        // 1초 후 재생 시작
        new CountDownTimer(1000, 1000) {
			@Override
			public void onFinish() {
				startPlayback();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
        
        // A toast is shown and the stored subject and chapter are updated whenever either differs
        // from the last ones recorded in LorralioApplication.
        if(!subjectCode3.equals(LorralioApplication.baseHost)) {
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			LorralioApplication.baseHost = subjectCode3;
			LorralioApplication.pendingCount = chapter;
        }else if(chapter != LorralioApplication.pendingCount) {
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			LorralioApplication.pendingCount = chapter;
        }


		// Progress is saved with true here on opening the page, and with false before moving to
		// another page.
		if(LorralioApplication.initialized){
			saveProgress(true);
		}
    }
	/**
	 * Resets alpha at once, since hideCenterItem leaves the view visible at alpha 0, and restarts
	 * the 700 ms hide so continuous gestures keep it shown.
	 */
	private void showCenterIndicator(int number, boolean volume){
		centerItemLayout.animate().alpha(1f).setDuration(0);
		
		centerItemLayout.setVisibility(View.VISIBLE);

		if(volume){
			volumeIcon.setVisibility(View.VISIBLE);
			brightnessIcon.setVisibility(View.GONE);
		}else{
			volumeIcon.setVisibility(View.GONE);
			brightnessIcon.setVisibility(View.VISIBLE);
		}
		
		centerText.setText(Integer.toString(number));
		
		centerHideHandler.removeMessages(0);
		centerHideHandler.sendEmptyMessageDelayed(0, 700);
	}
	
	private void hideCenterItem(){
		// Only the alpha is animated; the view stays VISIBLE at alpha 0 until the next indicator
		// call.
		centerItemLayout.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}
	
	// 네트워크 에러 발생
	public void showNetworkErrorDialog() {
		// Playback is paused even when the activity is finishing; the dialog itself is skipped
		// then, and it cannot be cancelled, so its button is the only way out, through exitApp.
		pausePlayback();
		if(isFinishing()){
			return;
		}
		new AlertDialog.Builder(EduContView10.this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle("알림")
		.setMessage("네트워크가 끊어 졌습니다.\n네트워크 상태 확인 하시고 다시 실행해 주세요.\n")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				exitApp();
			}
		})
		.setCancelable(false)
		.show();
	}

    /**
     * The dismiss check is scheduled first; movieType values other than "download" and "streaming"
     * start nothing.
     */
    public void startPlayback() {
	 	// 버퍼링 창 dismiss 체크 실행
	 	loadingDismissHandler.sendEmptyMessageDelayed(0, 200);

        String mediaPath = this.mediaPath;
        if(movieType.equals("download")) {
			// A downloaded file is looked up under the download directory as
			// message_lesson_filename, where filename is the last segment of the media path.
			String s[] = this.mediaPath.split("/");
			String filename = s[s.length - 1];
			String downloadName = message + "_" + lesson + "_" + filename;
			String outputFilename = ((LorralioApplication) getApplication()).downloadDir + "/" + downloadName;
			// 다운로드 파일이 없으면 원본 경로로 재생
			if (!new File(outputFilename).exists()) {
				outputFilename = this.mediaPath;
				// The placeholder name only makes the mp4 extension check pass so the remote path
				// plays.
				filename = "dumy.mp4";
			}

			// The extension is compared in lower case; any other extension shows a toast and
			// closes the screen.
			if ("mp4".equals(FileUtils.getFileExtension(filename.toLowerCase()))) {
				playVideo(outputFilename);
			} else {
				Toast.makeText(this.context, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
        else if(movieType.equals("streaming")){
        	// An unreachable stream shows a dialog whose button closes the screen, and playback is
        	// not attempted.
        	if(!UrlChecker.isUrlAvailable(mediaPath))
        	{
        		showAlertDialog("파일을 찾을 수 없습니다.\n지속적으로 학습이 불가할 경우 고객센터에 문의바랍니다.",
        				new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface dialog, int whichButton) {
						    	finish();
				    		}
            			});
        		return;
			}
			playVideo(mediaPath);
        }
    }
    
    // Uri를 이용한 재생
    private void playVideo(String path) {
    	Log.e(logTag, path +" Movie play.");

        try
		{
            mediaUri = Uri.parse(path);		//파일 위치를 링크로.
			mediaView.setVideoURI( mediaUri );
            mediaView.requestFocus();
		    // When Main.isPreview2 is true the stored position is neither read here nor written in
		    // savePlaybackPosition, so playback always starts at 0.
		    if (Main.isPreview2 == false) {
		    	if (playPositionStore.countReplay( subjectCode3+":"+mediaUri ) == 0) {
                    mediaView.start();
                } else {
                    Cursor cursor = playPositionStore.fetchReplay( subjectCode3+":"+mediaUri );
                    String mszHistoryTimeNum = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num"));
                    String mszHistoryTimeAll = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_all"));
                    int mszHistoryTimeNumTemp = Integer.parseInt(mszHistoryTimeNum);
                    int mszHistoryTimeAllTemp = Integer.parseInt(mszHistoryTimeAll);

                    if (mszHistoryTimeNumTemp >= mszHistoryTimeAllTemp)
                    {
                    	mediaView.seekTo( 0 );
                    	mediaView.start();
                    }
                    else
                    {
                    	mediaView.seekTo( mszHistoryTimeNumTemp );
                    	mediaView.start();
                    }
                }
            }
            else
            {
            	mediaView.start();
            }

            isPlaybackRunning = true;

            // 재생 진행 체크 핸들러 시작
            progressUpdateHandler.sendEmptyMessageDelayed(0, 200);
        }
		catch(Exception ex)
		{
			// Any exception while setting up playback leaves the loops stopped and dismisses the
			// loading dialog, ignoring an IllegalArgumentException from dismiss.
			isPlaybackRunning = false;
			Toast.makeText(context, "동영상을 재생할 수 없습니다.", Toast.LENGTH_LONG).show();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException iae) {
				}
			}
		}
        
        // Cleared after every attempt, whether playback started or failed.
        awaitingEndResponse = false;
    }

    // 동영상 재생 진행 체크 및 seekbar 실시간 업데이트
    Handler progressUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loop ends here once playback stops; pause, completion and page moves restart it
            // only through resumePlayback, seekAndPlay or playVideo.
            if (mediaView == null || !isPlaybackRunning) {
                return;
            }
            // 재생 중일 때만 현재 위치 업데이트
            if (mediaView.isPlaying()) {
                int msTime = mediaView.getCurrentPosition();
                seekBar.setProgress(msTime);
                lastPositionMs = msTime;
                // Milliseconds are truncated to whole seconds, so 65900 shows as "01:05".
                int totalSecond = msTime / 1000;

                String timeString = formatTime(totalSecond);
                currentTimeText.setText(timeString);            // 재생 시간
                indicatorRunTimeText.setText(timeString);
            }

            // Polling continues every 200 ms while buffering, so the display catches up once
            // playing resumes.
            progressUpdateHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    // 버퍼링(프로그레스바) dismiss 체크 핸들러
    Handler loadingDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After the dialog is dismissed this message is still re-posted once more, then
            // returns here because isLoadingDialogPending is false.
            if (loadingDialog == null || mediaView == null || !isPlaybackRunning || !isLoadingDialogPending) {
                return;
            }
            // 실제 재생 시작되면 버퍼링 창 dismiss
            if (mediaView.isPlaying()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    isLoadingDialogPending = false;
                }
            }
            // 아직 버퍼링 중이면 계속 체크
            loadingDismissHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    // 고용보험 강의 학습 제한 시간 카운트다운 (1초 단위)
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first message arrives 100 ms after onCreate; a 2-minute limit of 120000 reaches
            // 0 on the 120th message, about 119.1 s later, and triggers the timeout branch.
            mLimitGoyongTime -= 1000;
            if (mLimitGoyongTime > 0) {
                // Once isLeavingByUser is set the countdown stops rescheduling itself.
                if (!isLeavingByUser) {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // On timeout GoyongTimeoutTask runs, isDebug is set, and a dialog shows appId as
                // HTML; its button calls goToNextPage directly, without canGotoPage or
                // savePlaybackPosition.
                new GoyongTimeoutTask().execute();
                LorralioActivity.isDebug = true;
                new AlertDialog.Builder(EduContView10.this)
                        .setTitle("알림")
                        .setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                goToNextPage();
                            }
                        })
                        .show();
            }
        }
    };

    // 재생 컨트롤 버튼 (play/pause) 클릭 이벤트
    public void onPlayClick(View v)
    {
        // A view that is buffering or stopped reports not playing, so a tap then takes the resume
        // path.
        if (mediaView.isPlaying())
        {
            pausePlayback();
        }
        else
        {
            resumePlayback();
        }
        
        // 페이지 이동(NEXT) 버튼 숨김
    	nextButton.setVisibility(View.GONE);
    }

    // seekbar 드래그 리스너
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controlsHideHandler.removeMessages(0);

            // In landscape before completion and before the page is finished, the drag is only
            // logged; otherwise it marks a user seek.
            if (LorralioActivity.isLandscape && !isCompletedOnce && !isFinishedPage) {
                Log.i(logTag, "mszSeekbarHold " + LorralioActivity.isLandscape);
            } else {
                isSeekingByUser = true;
            }

            Resources res = getResources();
            Bitmap icon = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            // The thumb is enlarged 1.5 times while dragging, e.g. 40 px to 60 px, and restored to
            // its original size when the drag ends.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(icon, (int) (icon.getWidth()*1.5), (int) (icon.getHeight()*1.5), true);
            Drawable d = new BitmapDrawable(res, bitmapResized);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            seekBar.setThumb(d);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (LorralioActivity.isLandscape && !isCompletedOnce && !isFinishedPage) {
                Log.i(logTag, "mszSeekbarHold " + LorralioActivity.isLandscape);
            } else {
                isSeekingByUser = false;
                int progress = seekBar.getProgress();
                // Progress is in milliseconds because the seek bar max is the duration.
                seekAndPlay(progress);
            }

            Resources res = getResources();
            Bitmap icon = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
            Drawable d = new BitmapDrawable(res, bitmapResized);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            seekBar.setThumb(d);
        }
    };
    
    /**
     * Always resumes playback after seeking, even from pause, and re-enables auto-hide with the
     * pause icon restored.
     */
    private void seekAndPlay(int msTime) {
        mediaView.pause();
        mediaView.seekTo(msTime);
        mediaView.start();
        isPlaybackRunning = true;
        controlsAutoHide = true;
        
        // Another progress loop message is posted here because the loop stops itself whenever
        // isPlaybackRunning was false.
        progressUpdateHandler.sendEmptyMessageDelayed(0, 200);
        
        //버튼의 배경이미지 변경
        playPauseDrawable.resetTransition();
        playButton.setBackground(playPauseDrawable);
        
        // 페이지 이동(NEXT) 버튼 숨김
    	nextButton.setVisibility(View.GONE);

		controlsHideHandler.removeMessages(0);
		controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
  
    //MediaPlayer 동영상 재생시간 표시 메소드
    private String formatTime(int sec) {
    	 // 3725 s gives h=1, m=2, s=5 and "01:02:05"; 125 s has no hours and gives "02:05".
    	 int h = sec / 3600;

    	 int m = sec % 3600 / 60;

    	 int s = sec % 60;
    	 DecimalFormat df = new DecimalFormat("00");

    	 if (h > 0)
    		 return df.format(h) + ":" + df.format(m) + ":" + df.format(s);
    	 else
    		 return df.format(m) + ":" + df.format(s);
    }
    
    public void onShowWidjet(View v){
		showLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }

    public void onHideWidjet(View v){
		hideLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
    }
	// 화면 터치 시 화면 상/하단 및 컨트롤 버튼 보였다가 안보였다 하기
	public void toggleControls() {
		// right menu가 보이는 경우
		if (rightMenuLayout.getVisibility() == View.VISIBLE) {
			rightMenuLayout.setVisibility(View.GONE);
		}
		// 컨트롤 바가 보이는 경우
		if (topLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	// 컨트롤 바 숨기기
	public void hideControls() {

		// The fade-out runs only on a layout that is visible, but both are set to GONE regardless.
		if(bottomLayout.getVisibility() == View.VISIBLE){
			Animation ranimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottomLayout.startAnimation(ranimation);
		}
		bottomLayout.setVisibility(View.GONE);

		if(topLayout.getVisibility() == View.VISIBLE){
			Animation ranimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			topLayout.startAnimation(ranimation);
		}
		topLayout.setVisibility(View.GONE);

		arrowLayout.setVisibility(View.GONE);
		rightMenuLayout.setVisibility(View.GONE);
		// The dim over the video is made fully transparent while the controls are hidden.
		rootFrameLayout.setBackgroundColor(Color.parseColor("#00000000"));
	}

	// 컨트롤 바 나타내기
	public void showControls() {
		Animation ranimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		topLayout.startAnimation(ranimation);
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);

		Animation ranimation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottomLayout.startAnimation(ranimation2);
		bottomLayout.setVisibility(View.VISIBLE);
		// The dim is black with alpha 0x26, about 15 percent opacity.
		rootFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));

		// 5초 후 컨트롤 바 숨김
		controlsHideHandler.removeMessages(0);
		controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 재생 완료 후 컨트롤 바 다시 표시 (replay 상태로 전환)
	 * showControls()와 동일하게 top/bottom/arrow만 표시하며 자동숨김 타이머는 설정하지 않음
	 */
	public void revealControls() {
		// With no auto-hide posted here, the controls stay until the user taps; onCompletion also
		// removes any hide already pending.
		Animation ranimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		topLayout.startAnimation(ranimation);
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);

		Animation ranimation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottomLayout.startAnimation(ranimation2);
		bottomLayout.setVisibility(View.VISIBLE);
		rootFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));
	}

	public void goToPreviousPage() {	// 이전 페이지로 이동
		// 이동 할 페이지 결정
		int [ ] pgo = getNextPosition(-1, currentObjectNo2, currentPageNo);
		int obgo = pgo[0];
		int pasi = pgo[1];
		if( (currentObjectNo2 == obgo) && (currentPageNo == pasi) ){
			// Outside preview nothing happens at the first page; in preview a dialog ends the
			// session and, when downloading, swaps isDownloading for isUploading.
			if(isPreview) {

				String msg = isDownloading ? "학습을 종료합니다." : "학습 미리보기를 종료합니다.";
				new AlertDialog.Builder(EduContView10.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage(msg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (isDownloading) {
									isDownloading = false;
									isUploading = true;

								}
								isPreview = false;
								finish();
							}
						})
						.show();
			}
		}
		else {
			 // Progress loops stop before progress is saved and the new page is set.
			 isPlaybackRunning = false;
			 if(LorralioApplication.initialized){
			 	saveProgress(false);
			 }
			 setCurrentPage(obgo, pasi);				// 현재 페이지 설정
		}
	}

	public void onLeftClick(View v){
		// The limit is reset from goyongControlTime in minutes, e.g. 10 gives 600000 ms.
		if (this.goyongControlTime.length() > 0) {
			mLimitGoyongTime = (Integer.parseInt(goyongControlTime)*60*1000);
		}
		// Set before canGotoPage, so the countdown stops rescheduling even when the move is
		// refused.
		isLeavingByUser = true;
		boolean result = canGotoPage();
		if (!result) {
			return;
		}
		// 페이지 이동 전에 재생위치를 먼저 저장
		savePlaybackPosition();
		// enabled is the flag onCreate reads to decide whether controls start shown.
		enabled = true;
		goToPreviousPage();
	}

    public void goToNextPage() {		// 다음 페이지로 이동
		// In landscape a page must be finished or watched to the end once before moving forward;
		// otherwise only a notice is shown.
		if (LorralioActivity.isLandscape && !isCompletedOnce && !isFinishedPage) {
			new AlertDialog.Builder (EduContView10.this)
					.setIcon (R.drawable.alert_dialog_icon)
					.setTitle ("알림")
					.setMessage ("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
					.setPositiveButton ("확인", new DialogInterface.OnClickListener () {
						public void onClick (DialogInterface dialog, int whichButton) {
						}
					})
					.show ();
			return;
		}

		// 이동 할 페이지 결정
		int[] pgo = getNextPosition(1, currentObjectNo2, currentPageNo);
		int obgo = pgo[0];
		int pasi = pgo[1];
		if( (currentObjectNo2 == obgo) && (currentPageNo == pasi) ){
			// At the last page only preview shows a completion dialog; outside preview nothing
			// happens.
			if(isPreview){
				new AlertDialog.Builder(EduContView10.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage("학습 미리보기를 완료하였습니다.")
						.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								isPreview = false;
								finish();
							}
						})
						.show();
			}
		}
		else {
			// While nextStudyPending is set the move is only logged and the page stays.
			if(nextStudyPending){
				Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
			}else {
				isPlaybackRunning = false;
				if (LorralioApplication.initialized) {
					saveProgress(false);
				}
				setCurrentPage(obgo, pasi);                // 현재 페이지 설정
			}
		}
	}

	public void onRightClick(View v){
		if (this.goyongControlTime.length() > 0) {
			mLimitGoyongTime = (Integer.parseInt(goyongControlTime)*60*1000);
		}
		isLeavingByUser = true;
		boolean result = canGotoPage();
		if (!result) {
			return;
		}
		// 페이지 이동 전에 재생위치를 먼저 저장
		savePlaybackPosition();

		enabled = true;
		goToNextPage();
	}

    // video touch event
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	// Events the gesture detector consumes, such as volume and brightness scrolls, never reach
    	// the views below.
    	if (gestureDetector.onTouchEvent(event)) {
    		return true;
    	}
		return super.dispatchTouchEvent(event);
	}
    @Override
    public void onDestroy()
    {
    	super.onDestroy ();
    	// 재생 중단 및 핸들러 정리 
	 	isPlaybackRunning = false;
	 	isLoadingDialogPending = false;
	 	isLeavingByUser = true;
	 	if ( progressUpdateHandler != null ) {
			progressUpdateHandler.removeCallbacks(null);
	 	}
	 	if ( loadingDismissHandler != null ) {
			loadingDismissHandler.removeCallbacks(null);
	 	}
	 	if ( loadingDialog != null && loadingDialog.isShowing() ) {
			loadingDialog.dismiss();
	 	}

    }

	@Override
	public void onResume() {
		super.onResume();
		// 복귀 시 마지막 재생 위치 복원
		if (mediaView != null && lastPositionMs > 0) {
			// When the activity comes back, the last position the progress handler recorded is
			// restored, and playback resumes only if it was playing. A position of 0 means nothing
			// was recorded, so nothing is resumed.
			if (isPlaybackRunning) {
				seekAndPlay(lastPositionMs);
			} else {
				mediaView.seekTo(lastPositionMs);
			}
		}
	}

	@Override
	public void onPause() {		// Activity가 중지 상태로 들어갈 때
		// The position is saved before the superclass pause runs.
		savePlaybackPosition();
		super.onPause();
	}

	public void savePlaybackPosition() {
	 	// isForeground is cleared on every save, including saves made before a page move.
	 	isForeground = false;

        // 비디오 플레이위치 저장
        try{
        	playPositionStore.open();
        }catch(Exception e){
        }

        // Until playVideo sets mediaUri the key ends in "null".
        if(Main.isPreview2 == false){
            int mszCurTime = mediaView.getCurrentPosition();
            int mszDuration = mediaView.getDuration();
            int isComplete = 0;
            // A position at or past the duration marks the record complete, which makes playVideo
            // start from 0 next time.
            if (mszCurTime >= mszDuration)
            {
            	isComplete = 1;
            }

            if (playPositionStore.countReplay( subjectCode3+":"+mediaUri ) == 0) {
	    		playPositionStore.insertReplay(subjectCode3+":"+mediaUri, "" + mszDuration, "" + mszCurTime, "" + isComplete);
	    	} else {
	    		Cursor cursor = playPositionStore.fetchReplay( subjectCode3+":"+mediaUri );
	    		long movieReplayId = cursor.getLong( cursor.getColumnIndexOrThrow("id") );
	    		String movieReplayTimeAll = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_all"));
	    		String movieReplayTimeNum = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num"));
	    		String movieComplete = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_complete"));
	    		// An existing record is updated only when the new position is further along, so
	    		// e.g. a stored 300000 is kept when the position is 120000.
	    		if (mszCurTime > Integer.parseInt(movieReplayTimeNum)) {
	    			playPositionStore.updateReplay(movieReplayId, subjectCode3+":"+mediaUri, ""+mszDuration, ""+mszCurTime, ""+isComplete);
	    		}
	    	}
	    } 
	    playPositionStore.close();
	}
    
	/**
	 * The menu is hidden and playback paused before the superclass guide action runs.
	 */
	public void onGuideSub(View view) {
		onHideWidjet(view);
		pausePlayback();
		onGuide(view);
	}
	
	/**
	 * The menu is hidden and playback paused before the superclass download action runs.
	 */
	public void onDownloadSub(View view) {
		onHideWidjet(view);
		pausePlayback();
		onDownload(view);
	}


	/**
	 * Also called for the network dialog, guide, download, list and question actions, so the first
	 * tap after any of them is consumed as well.
	 */
	public void pausePlayback() {
		// 컨트롤 자동숨김 타이머 중지 및 pause 버튼 클릭 시 컨트롤 토글 무시
		controlsAutoHide = false;
		suppressTapToggle = true;

		// 버튼의 배경이미지 변경
		playPauseDrawable.startTransition(200);

		// The pause icon transition takes 200 ms; any pending auto-hide now does nothing because
		// controlsAutoHide is false.
		mediaView.pause();
		isPlaybackRunning = false;
	}

	public void resumePlayback() {
		// 컨트롤 자동숨김 타이머 재개
		controlsAutoHide = true;

		// replay 상태였다면 play 아이콘으로 복원
		if (isReplayState) {
			// After completion the button background is the replay drawable, so the transition
			// drawable must be set back and reset rather than reversed.
			playPauseDrawable.resetTransition();
			playButton.setBackground(playPauseDrawable);
			isReplayState = false;
		} else {
			// 버튼의 배경이미지 변경
			playPauseDrawable.reverseTransition(200);
		}

		mediaView.start();
		isPlaybackRunning = true;

		// 재생 진행 체크 핸들러 시작
		progressUpdateHandler.sendEmptyMessageDelayed(0, 200);

		// 컨트롤 자동숨김 타이머 리셋
		controlsHideHandler.removeMessages(0);
		controlsHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/** When user clicks on list */
	@Override
	public void onList(View view) {
		// Playback is paused before the superclass list action runs.
		pausePlayback();
		super.onList(view);
	}
	
	/** When user clicks on common questions */
	@Override
	public void onQuestion(View view) {
		// Playback is paused before the superclass question action runs.
		pausePlayback();
		super.onQuestion(view);
	}
}
