/*
 * Runs a full-screen lesson video page: it builds the playback URL from the intent's JSON item,
 * plays it from a local download or a stream, and resumes from a position stored in the replay
 * database. Touch input flows through dispatchTouchEvent into a gesture detector: flings change
 * page, vertical drags on the right half change volume and on the left half change brightness, and
 * single taps toggle the overlay controls. Several self-rescheduling Handlers share the flags
 * isPlaying, isLoading, isAutoHide and isNavigating; each polling chain stops on its own once its
 * flag turns false. Playback state is written back to the replay database on pause and page
 * changes, and an optional countdown limits time spent on a page.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView13 extends LorralioActivity {

	final String TAG = "EduContView13";
    public GestureDetector gestureDetector;
	
    String vodFileURL = "";
    String subFileUrl = "";

    /**
     * Milliseconds left on the per-page countdown. It is static, so the value is shared by every
     * instance of this screen; it is reset from goyongControlTime on each manual page move.
     */
    static int remainingMillis;
    final String MAIN_FILE_PATH = "manifest\\objects\\object";
    final String SUB_FILE_PATH = "manifest\\objects\\object\\pages\\page";
    
    Context activityContext;
    String subjectCode = "";
    int objectNo = 1;
    int pageNo = 1;
    int movieTotalTime = 0;
    boolean isPlaying = false;
    ImageButton widjetButton;
    ImageButton viewModeButton;
    
    ImageButton playButton;
    ImageButton nextButton;
    
    TransitionDrawable transDrawable;
    
    LinearLayout widjetLayout;    
    FrameLayout top;
    FrameLayout arrow;
    FrameLayout bottom;    
    FrameLayout mainFrameLayout;
    
    ProgressDialog mProgressDialog;
	
    ReplayDatabase replayDB;
    Uri videoUri;
    
    Main main;
    
    public Handler mWidjetHideHandler;
    public Handler networkCheckHandler;
    
    private ImageView volumeImg;
    private ImageView brightImg;
    private TextView indicatorTxt;
    private LinearLayout video_center_item;
    private Handler indicatortHideHandler;
    private int videoWidth;
    
    private TextView tvPageTotal;
    private TextView tvPageNow;
    private TextView videoTime;
    private TextView videoCurrentTime;
    private TextView tvTimeTotal;
    private TextView tvTimeRun;
    private SeekBar seekBar;

    /**
     * True from the moment the progress dialog is shown until mMDHandler sees playback running and
     * dismisses it.
     */
    private boolean isLoading = false;
    /**
     * Last position polled by progressHandler while the video plays; onResume seeks back to it.
     */
    private int savedPosition = 0;
    boolean resumeEnabled = true;
    boolean isAutoHide = true;
    /**
     * Set by pauseVideo so that the next confirmed single tap is swallowed instead of toggling the
     * controls.
     */
    boolean isTouched = false;
    boolean b_isSeekBarTouching = false;
    /**
     * Marks that the video has finished, so the play button shows the replay drawable and
     * resumeVideo must rebuild the transition background.
     */
    boolean mbCompletion = false;
    /**
     * Only set in landscape when the video completes; it unlocks seeking and the next page there.
     */
    boolean isPageCompleted = false;
    /**
     * Stops mGoyongTimerHandler from scheduling another tick; set on manual page moves and in
     * onDestroy.
     */
    boolean isNavigating = false;
    boolean mbCompletion2 = false;
    
    LorralioMediaView mVideoView;
    private MediaController mediaController;
    private MediaController.MediaPlayerControl controller;
    private Spinner spinnerResolution;
    private Spinner spinnerSpeed;
	
    /**
     * Kept in the same order as the labels in the speed spinner, so a spinner position indexes
     * this list directly.
     */
    private ArrayList<SpeedOption> mSpeedItem = new ArrayList<SpeedOption>();
    private ArrayList<ResolutionOption> mResolutionItem = new ArrayList<ResolutionOption>();

	public EduContView13() {
		super();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContext = this;
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Blocks screenshots and screen recording only when the app runs under this one package
		// name.
		if("com.multicampus.kspace.mhme".equals(activityContext.getPackageName())){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
		Button downloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
		Button downloadMgr_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
		// The download-manager button and its shadow are shown and wired only when the application
		// is not initialized.
		if(LorralioApplication.initialized){
			downloadMgr.setVisibility(View.GONE);
			downloadMgr_shadow.setVisibility(View.GONE);
		}
		else{
			downloadMgr.setVisibility(View.VISIBLE);
			downloadMgr_shadow.setVisibility(View.VISIBLE);
			downloadMgr.setOnClickListener(this);
		}
        // The replay database stays open for playVideo's lookup; savePlaybackState reopens it and
        // closes it afterwards.
        replayDB = new ReplayDatabase(this);
        replayDB.open();

        main = new Main();
        // The countdown runs only when both inherited flags match. Example: goyongControlTime "30"
        // gives 30*60*1000 = 1,800,000 ms, and the first tick comes after 100 ms.
        if ((carrierName.equals("Y")) && EduContView13.studyStatus.equals("ING"))
        {
            Log.e("EduContView13", "mszIsGoyong is " + carrierName);
            Log.e("EduContView13", "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e("EduContView13", "mszIsGoyongControlMessage is " + appId);
            remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
            mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100L);
        }

		
		widjetButton = (ImageButton)findViewById(R.id.btn_widjet);
		// Returning false lets the button still handle the press; isOnline only tells the tap
		// handler a widget interaction began.
		widjetButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnline = true;
                }
				return false;
			}
		});

		viewModeButton = (ImageButton) this.findViewById(R.id.btnViewModeSwap);
		viewModeButton.setBackgroundResource(R.drawable.btn_html);

		playButton = (ImageButton) findViewById(R.id.btnPlay);
		nextButton = (ImageButton) findViewById(R.id.btnRight);

		// The play button uses a two-layer cross-fade; pauseVideo runs it forward, and resumeVideo
		// reverses or resets it.
		transDrawable = (TransitionDrawable)getResources().getDrawable(R.drawable.pause_play);
		transDrawable.setCrossFadeEnabled(true);
		playButton.setBackground(transDrawable);

		nextButton.setImageResource(R.drawable.next_btn);		
		
		widjetLayout = (LinearLayout)findViewById(R.id.rightMenu);
        
		top = (FrameLayout)findViewById(R.id.top);
		arrow = (FrameLayout)findViewById(R.id.arrow);
		bottom = (FrameLayout)findViewById(R.id.bottom);
		mainFrameLayout = (FrameLayout)findViewById(R.id.frameLayout1);
        
        // In download mode the question and widget buttons are hidden.
        if(isDownloading){
        	ImageButton question = (ImageButton)findViewById(R.id.btn_question);
        	ImageButton q = (ImageButton)findViewById(R.id.btn_widjet);
        	question.setVisibility(View.GONE);
        	q.setVisibility(View.GONE);
        }
        
        // Fires after a delay to hide the overlay; isAutoHide lets pause and completion keep the
        // controls up, since pending messages still arrive.
        mWidjetHideHandler = new Handler(){
            public void handleMessage(Message msg){
            	if(isAutoHide) hideControls();
            }                   
        };
        
        // While connected it re-checks every 10 seconds; on the first failed check it shows the
        // error dialog and stops rescheduling.
        networkCheckHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (! isNetworkConnected()) {
                    showNetworkErrorDialog();
                } else {
                	networkCheckHandler.sendEmptyMessageDelayed(0, 10000);
                }
            }
        };

        if (enabled)
        	showControls();
        else 
        	hideControls();
        
		tvPageTotal = (TextView)findViewById(R.id.tvPageTotal_new);
		tvPageNow = (TextView)findViewById(R.id.tvPageNow_new);
		tvTimeTotal = (TextView)findViewById(R.id.totalTime);
        tvTimeRun = (TextView)findViewById(R.id.currentTime);
        videoTime = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
        videoCurrentTime = (TextView)findViewById(R.id.tvIndicatorTimeRun);

        // Starts the window from the brightness carried in originalBrightness, which the left-half
        // drag gesture also updates.
        windowParams = getWindow().getAttributes();
		windowParams.screenBrightness = originalBrightness;
        
        volumeImg = (ImageView)findViewById(R.id.iv_volume_center);
		brightImg = (ImageView)findViewById(R.id.iv_bright_center);
		indicatorTxt = (TextView)findViewById(R.id.tv_center);
		video_center_item = (LinearLayout)findViewById(R.id.video_center_item);
		// One delayed message fades the centre volume/brightness indicator out;
		// showCenterIndicator replaces it on each change.
		indicatortHideHandler = new Handler() {
			public void handleMessage(Message msg) {
				hideCenterIndicator();				
			}
		};
        
        
		mVideoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
		// The video view acts as the media controller's player, so the controller drives it
		// directly.
		controller = mVideoView;
		mediaController = new MediaController(this);
		mediaController.setAnchorView(findViewById(R.id.llViewMain));
		mediaController.setMediaPlayer(controller);
		mediaController.setEnabled(true);
		
		
		spinnerResolution = (Spinner)findViewById( R.id.btn_res);
        spinnerSpeed = (Spinner)findViewById(R.id.btn_speed);

        	// Positions 0 to 3 are double, high, mid and low speed, in the same order as tmpList
        	// below.
        	mSpeedItem.add(SpeedOption.DOUBLESPEED);
            mSpeedItem.add(SpeedOption.HIGHSPEED);
            mSpeedItem.add(SpeedOption.MIDSPEED);
            mSpeedItem.add(SpeedOption.LOWSPEED);

            List<String> tmpList = new ArrayList<String>();
            
            tmpList.add(SpeedOption.DOUBLESPEED.getLabel());
            tmpList.add(SpeedOption.HIGHSPEED.getLabel());
            tmpList.add(SpeedOption.MIDSPEED.getLabel());
            tmpList.add(SpeedOption.LOWSPEED.getLabel());
            
            ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(this, R.layout.speed_menu, tmpList);
            speedAdapter.setDropDownViewResource(R.layout.sprin_drop);
            spinnerSpeed.setAdapter(speedAdapter);
            
            
            // Each speed pauses the video, stores the new speed and restarts only when isPlaying
            // says it was playing, so a paused video stays paused. The hide timer restarts at 5
            // seconds.
            spinnerSpeed.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                    // Speed is changed by pausing, setting the shared speed value, and restarting
                    // playback only if it was playing.
                    switch (mSpeedItem.get(position)) {
                    case LOWSPEED:
                    	mVideoView.pause();
                    	ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getSpeed());
                    	if (isPlaying) mVideoView.start();
                        break;
                    case MIDSPEED:
                    	mVideoView.pause();
                    	ProperyUtil.setPlayerSpeed(SpeedOption.MIDSPEED.getSpeed());
                    	if (isPlaying) mVideoView.start();
                        break;
                    case HIGHSPEED:
                    	mVideoView.pause();
                    	ProperyUtil.setPlayerSpeed(SpeedOption.HIGHSPEED.getSpeed());
                    	if (isPlaying) mVideoView.start();
                    	break;
                    case DOUBLESPEED:
                    	mVideoView.pause();
                    	ProperyUtil.setPlayerSpeed(SpeedOption.DOUBLESPEED.getSpeed());
                    	if (isPlaying) mVideoView.start();
                    	break;
                    default:
                    	break;
                    }
                	isOnline = false;
            		mWidjetHideHandler.removeMessages(0);
            		mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);
                }

                // With nothing chosen, the widget panel hides and the overlay hides after a
                // shorter 2 seconds.
                public void onNothingSelected(AdapterView<?> arg0) {
                	onHideWidjet(null);
                	isOnline = false;
            		mWidjetHideHandler.removeMessages(0);
            		mWidjetHideHandler.sendEmptyMessageDelayed(0, 2000);
                }
            });
            // On finger-up the pending hide is cancelled so the open dropdown is not hidden under
            // the user, and the touch is passed to the spinner itself.
            spinnerSpeed.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                	if (event.getAction() == MotionEvent.ACTION_UP) {
						isOnline = true;
    		    		mWidjetHideHandler.removeMessages(0);
                        return v.onTouchEvent(event);
                    }
                	return false;
                }
            });    
            // Position 3 is LOWSPEED, matching the speed stored on the next line, so the spinner
            // and player agree at start.
            spinnerSpeed.setSelection(3);
            ProperyUtil.setPlayerSpeed(SpeedOption.LOWSPEED.getSpeed());
            // The speed selector is hidden below Android 6.0 (API 23).
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                spinnerSpeed.setVisibility(View.GONE);
            }

        	// Positions 0 to 2 are low, mid and high, matching infoList; the starting selection
        	// comes from the shared resolutionIndex.
        	mResolutionItem.add(ResolutionOption.LOWRESOLUTION);
            mResolutionItem.add(ResolutionOption.MIDRESOLUTION);
            mResolutionItem.add(ResolutionOption.HIGHRESOLUTION);
            
            List<String> infoList = new ArrayList<String>();
            infoList.add(ResolutionOption.LOWRESOLUTION.getLabel());
            infoList.add(ResolutionOption.MIDRESOLUTION.getLabel());
            infoList.add(ResolutionOption.HIGHRESOLUTION.getLabel());

            ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(this, R.layout.speed_menu, infoList);
            resolutionAdapter.setDropDownViewResource(R.layout.sprin_drop);
            spinnerResolution.setAdapter(resolutionAdapter);
            spinnerResolution.setSelection(PlayerSettingValue.resolutionIndex);
            
            spinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The position is read before pausing, so after the switch playback resumes where
                // it was. Nothing happens to the video until a URI has been set.
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                    int currentPosition = mVideoView.getCurrentPosition();
                    if(mVideoView.getmUri() != null) {
                        mVideoView.pause();
                        mVideoView.requestFocus();
                        // Every resolution choice falls to the default case: it seeks back to the
                        // current position and restarts playback only if it was playing.
                        switch (mResolutionItem.get(position)) {
                        default:
                            mVideoView.seekTo( currentPosition );
                            if (isPlaying) mVideoView.start();
                            break;
                        }
                    }
                    
                	isOnline = false;
            		mWidjetHideHandler.removeMessages(0);
            		mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                	onHideWidjet(null);
                	isOnline = false;
            		mWidjetHideHandler.removeMessages(0);
            		mWidjetHideHandler.sendEmptyMessageDelayed(0, 2000);
                }
            });
            spinnerResolution.setOnTouchListener( new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								isOnline = true;
								mWidjetHideHandler.removeMessages(0);
								return v.onTouchEvent(event);
							}
							return false;
						}
					});
        
        // Gesture thresholds reuse the inherited imageMaxWidth and imageMaxHeight values: a fling
        // needs more horizontal speed than the first and less vertical speed than the second.
        gestureDetector = new GestureDetector(EduContView13.this, new GestureDetector.SimpleOnGestureListener(){
        	@Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        		// Flings are ignored while the seek bar is being dragged, so scrubbing does not
        		// change pages.
        		if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight 
        				&& !b_isSeekBarTouching) {
        			enabled = top.getVisibility()==View.VISIBLE?true:false;
        			// A negative X velocity is a right-to-left swipe, which goes to the next page;
        			// a left-to-right swipe goes back.
        			if (velocityX < 0) {
        				goNext();
        			} else {
        				goPrevious();
        			}
        			return true;
        		}
        		return false;
        	}
        	
        	@Override
        	public boolean onSingleTapConfirmed(MotionEvent e) {
        		// A tap just after a widget press only clears isOnline, and only when the status
        		// bar is shown. Otherwise an open widget panel is closed, a tap right after
        		// pauseVideo is swallowed once, and any other tap toggles the controls.
        		if(isOnline){
        			if(isStatusBarShown){
	        			isOnline = false;
	        			mWidjetHideHandler.removeMessages(0);
        			}
        		}else{
        			if(widjetLayout.getVisibility()==View.VISIBLE) {
						onHideWidjet(null);
        				mWidjetHideHandler.removeMessages(0);	
        				mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);
        			} else if (isTouched) {
						isTouched = false;
					} else {
                        toggleControls();
        			}
        		}
        		return super.onSingleTapConfirmed(e);
        	}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Drags do nothing while the bottom controls are visible, so they do not fight
				// with the seek bar.
				if (bottom.getVisibility()==View.VISIBLE)
					return false;
				if (e2.getAction()==MotionEvent.ACTION_MOVE) {
					videoWidth = mVideoView.getWidth();
					// Only mostly vertical drags count. The right half of the view changes volume
					// and the left half changes brightness, and each event over 3 px moves the
					// level by 0.01.
					if(Math.abs(distanceX) < imageMaxHeight){
						if ((videoWidth / 2) < e2.getX()) {
							// distanceY is the previous Y minus the current Y, so a positive value
							// means the finger moved up. Example: volume 0.50 becomes 0.51, and
							// the indicator shows 51.
							if(distanceY > 3.0f){
								float vol = mVideoView.getVolume();
								vol += 0.01f;
								int percent = (int)(vol * 100);
								showCenterIndicator(percent, true);
								mVideoView.setVolume(vol);
							}else if(distanceY < -3.0f){
								float vol = mVideoView.getVolume();
								vol -= 0.01f;
								int percent = (int)(vol * 100);
								showCenterIndicator(percent, true);
								mVideoView.setVolume(vol);
							}
						}else{
							if(distanceY > 3.0f){
								// Brightness only steps up from 0.99 or below and only steps down
								// from 0.01 or above, which keeps it near the 0 to 1 window range.
								if(windowParams.screenBrightness <= 0.99f){
									windowParams.screenBrightness += 0.01f;
									originalBrightness = windowParams.screenBrightness;
									getWindow().setAttributes(windowParams);
									int percent = (int)(windowParams.screenBrightness * 100);
									showCenterIndicator(percent, false);
								}
							}else if(distanceY < -3.0f){
								if (windowParams.screenBrightness >= 0.01f) {
									windowParams.screenBrightness -= 0.01f;
									originalBrightness = windowParams.screenBrightness;
									getWindow().setAttributes(windowParams);
									int percent = (int)(windowParams.screenBrightness * 100);
									showCenterIndicator(percent, false);
								}
							}
						}
					}
				return true;
				} 
				return false;
			}  
		
        });
     
        
        // With no extras a toast is shown and finish is called, but the rest of onCreate still
        // runs; the empty JSON string then makes the JSONObject constructor throw, and the catch
        // below handles it.
        Bundle extras = getIntent().getExtras();
		
		String jsonObject = extras == null ? "" : extras.getString("jsonItem");
		
		if( extras != null ) {
			
			subjectCode = extras.getString("subjCode");
			objectNo = extras.getInt("objectNo");
			pageNo = extras.getInt("pageNo");
			
			
			// The returned pair is the page total at index 0 and the current page number at index
			// 1.
			int paramInt [] = getCurrentPageNo(objectNo, pageNo);
			
			tvPageTotal.setText("" + paramInt[0]);
			tvPageNow.setText("" + paramInt[1]);
			
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			finish();
		}
			try {
				JSONObject jsonItem = new JSONObject(jsonObject);
				
				String vodFilename = jsonItem.getString("mainFile"); 
				// In debug mode the inherited pendingUrl is used. An absolute http or https name
				// is used as is, and any other name is appended to cdnBaseUrl.
				if(debugMode){
					vodFileURL = pendingUrl;
				}else if(vodFilename.contains("http://") || vodFilename.contains("https://")){
					vodFileURL = vodFilename;
				}else{
					vodFileURL = cdnBaseUrl + vodFilename;	
				}
				
				String subFilename = jsonItem.getString("subFile");
				// The side-file URL is built from template settings, from a host chosen by
				// isRefreshing for mContents1 courses, or by plain concatenation otherwise.
				if(lastSelectedItem.equals("template")) {
					subFileUrl = templateUrlBase + courseCode + subFilename;
				} else if(courseCode.contains("mContents1")) {
					if(isRefreshing){
						subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFilename;
					}else{
						subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFilename;
					}
				}else{
					subFileUrl = courseCode + subFilename;
				}
				titleView = (TextView) findViewById(R.id.txtTitle);
				subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
				objectView = (TextView) findViewById(R.id.txtIndicatorObject);
				// Page info is loaded 500 ms later, after the title views above have been looked
				// up.
				Handler tempHandler = new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						new PageInfoTask().execute();
					}
				};
				tempHandler.sendEmptyMessageDelayed(0, 500);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		

        mVideoView = (LorralioMediaView)findViewById( R.id.vvEduMovie ); 
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        int leftpadding = (int) getResources().getDimensionPixelOffset(R.dimen.seekbar);
        int rightpadding = (int) getResources().getDimensionPixelOffset(R.dimen.seekbar2);
        seekBar.setPadding(leftpadding, 0, rightpadding, 0);
        
        // In landscape, until the page or course is finished, the speed selector is hidden and the
        // seek bar is locked; onCompletion unlocks it.
        if(isLandscape){
            if(!LorralioActivity.isFinishedPage)
            {
                spinnerSpeed.setVisibility(View.GONE);
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
            }
        }
    	
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// The seek bar runs in milliseconds, so its maximum is the duration and progress can
			// be set straight from positions. Example: 754,000 ms shows as "12:34".
			public void onPrepared(MediaPlayer mp) {
		        movieTotalTime = mp.getDuration();
		        seekBar.setMax(movieTotalTime);
		        seekBar.setProgress(0);
		        
				String strTime = formatTime(movieTotalTime / 1000);
				videoTime.setText(strTime);
				videoCurrentTime.setText("00:00");
				tvTimeTotal.setText(" / "+strTime);
				tvTimeRun.setText("00:00");
				
			}
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the screen may sleep again, auto-hide is switched off, and the
				// controls stay up with the replay icon and next button showing until the user
				// acts.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				isAutoHide=false;
				mbCompletion2 = true;
				playButton.setBackground(getResources().getDrawable(R.drawable.replay));
				nextButton.setVisibility(View.VISIBLE);
				if(isLandscape){
					seekBar.setClickable(true);
	                seekBar.setEnabled(true);
	                isPageCompleted = true;
				}
		    	isPlaying = false;
				String strTime = formatTime(movieTotalTime / 1000);
				videoCurrentTime.setText(strTime);
				tvTimeRun.setText(strTime);
				// The bar is pinned to the end, because the last 200 ms poll may have stopped
				// short of the full length.
				seekBar.setProgress(movieTotalTime);
				showControlsNoTimer();
				mWidjetHideHandler.removeMessages(0); 
			}
		});
        
        // The cancelable loading dialog stays up until mMDHandler sees the video actually playing.
        mProgressDialog = ProgressDialog.show(activityContext, null, loadingMessage, true, true);
        isLoading = true;
        
        // startPlayer runs once, about one second after creation; no ticks are used.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
            	startPlayer();
            }
        }.start();
        
		// A notice appears when the subject differs from the last one stored in the application,
		// or when the chapter changed within the same subject; both values are then stored.
		if(!subjectCode.equals(LorralioApplication.baseHost)) {
			Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
			LorralioApplication.baseHost = subjectCode;
			LorralioApplication.pendingCount = chapter;
		} else {
			if (chapter != LorralioApplication.pendingCount) {
				Toast.makeText(getApplicationContext(), "스트리밍 강의입니다", Toast.LENGTH_SHORT).show();
				LorralioApplication.pendingCount = chapter;
			}
		}
                                
        if(LorralioApplication.initialized)saveProgress(true);
	}
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    }
    
	/**
	 * Pauses first so nothing keeps playing behind the dialog. The dialog cannot be cancelled, and
	 * its only button exits the app.
	 */
	public void showNetworkErrorDialog() {
		pauseVideo();
		if (isFinishing())
			return;
		AlertDialog alert = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
				.setMessage("네트워크가 끊어 졌습니다.\n네트워크 상태 확인 하시고 다시 실행해 주세요.\n").setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitApp();
					}
				}).setCancelable(false).show();
	}
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        case R.id.btn_downloadMgr:
            onDownloadSub(v);
            break;

		case R.id.btn_guide: {
			onGuideSub(v);
		}
			break;
        }
    }
    
    /**
     * Starts the dialog watcher first, then picks the source by movieType. Any other movieType
     * plays nothing.
     */
    public void startPlayer() {
		mMDHandler.sendEmptyMessageDelayed(0, 200);
		String url = vodFileURL;
		if(movieType.equals("download")) {
			// Example: ".../lec01.mp4" gives fileName "lec01.mp4", looked up as
			// message_lesson_lec01.mp4 in the download directory.
			String[] tokens = vodFileURL.split("/");
	        String fileName = tokens[tokens.length-1];
			String contName = message + "_" + lesson + "_" + fileName;
			String movieName = ((LorralioApplication) this.getApplication()).downloadDir + "/" + contName;
			File file = new File(movieName);
			// If the local file is missing, it falls back to the remote URL and uses the name
			// "dumy.mp4" so the extension check below still passes.
			if(!file.exists()){
				movieName = vodFileURL;
				fileName = "dumy.mp4";
			}
	        String extension = FileUtils.getFileExtension(fileName.toLowerCase());

	        if ("mp4".equals(extension)) {
	        	playVideo(movieName);
			} else {
				Toast.makeText(activityContext, "지원하지 않는 확장자입니다.", 3000).show();
				finish();
			}
		}
		else if(movieType.equals("streaming")) {
		        // Streaming first checks that the URL is reachable; if not, it shows a dialog that
		        // closes the screen.
		        if(UrlChecker.isUrlAvailable(url)){
		        	playVideo(url);
				}else{
					showAlertDialog("파일을 찾을 수 없습니다.\n지속적으로 학습이 불가할 경우 고객센터에 문의바랍니다.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		        }
		}
    }
    
    /**
     * The replay key is subjectCode + ":" + URI, the same key savePlaybackState writes. A stored
     * position that has reached the stored total starts over from 0; otherwise playback resumes
     * there. Example: 120000 of 600000 seeks to 120000.
     */
    private void playVideo(String uri) {
    	try {
    		Uri myUri = Uri.parse(uri);
    		videoUri = myUri;
			mVideoView.setVideoURI(myUri);
			mVideoView.requestFocus();
			// In Main's preview-2 mode no saved position is read or written, and playback always
			// starts from the beginning.
			if(!Main.isPreview2){
				if (replayDB.countReplay(subjectCode+":"+myUri)==0) {
					mVideoView.start();
            	} else {
            		Cursor c = replayDB.fetchReplay(subjectCode+":"+myUri);
            		String movie_replay_time_num = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
            		String movie_replay_time_all = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
            		int readTime = Integer.parseInt(movie_replay_time_num);
            		int tmpint = Integer.parseInt(movie_replay_time_all);
					
            		if(readTime >= tmpint){
            			mVideoView.seekTo(0);
        				mVideoView.start();
            		} else {
            			mVideoView.seekTo(readTime);
            			mVideoView.start();
            		}
				}
			}else{
				mVideoView.start();
			}

			// Setting isPlaying before the first poll lets both progressHandler and mMDHandler
			// keep rescheduling.
			isPlaying = true;
			progressHandler.sendEmptyMessageDelayed(0, 200);
			
		} catch (Exception ex) {
			Toast.makeText(activityContext, "동영상을 재생할 수 없습니다.", 3000).show();
			finish();
		}
    	awaitingEndResponse = false;
    }
    
    /**
     * Toggles on the view's real playing state rather than isPlaying, and hides the next button
     * either way.
     */
    public void onPlayClick(View view) {
        if (mVideoView.isPlaying()) {
        	pauseVideo();
        } else {
        	resumeVideo();
        }
        nextButton.setVisibility(View.GONE);
    }
    
    
    /**
     * Used after a seek-bar drag and on resume. It always ends playing, restarts the progress
     * poll, sets the pause icon and restarts the 5-second hide timer.
     */
    private void seekAndPlay(final int time) {
		mVideoView.pause();
		mVideoView.seekTo(time);
		mVideoView.start();
		isPlaying = true;
		isAutoHide=true;
		progressHandler.sendEmptyMessageDelayed(0, 200);
		transDrawable.resetTransition();
        playButton.setBackground(transDrawable);
        nextButton.setVisibility(View.GONE);
        mWidjetHideHandler.removeMessages(0);
        mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

    /**
     * Two-digit fields, with hours only when there are any. Example: 3725 s gives 1 h, rest 125,
     * so "01:02:05"; 125 s gives "02:05".
     */
    private String formatTime(int seconds) {
        int hours = seconds / 3600;
        int rest = seconds % 3600;
        int minutes = rest / 60;
        int secs = rest % 60;
        DecimalFormat format = new DecimalFormat("00");
        return hours > 0 ? format.format(hours) + ":" + format.format(minutes) + ":" + format.format(secs)
                : format.format(minutes) + ":" + format.format(secs);
    }
    
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// In landscape a seek is applied only once the page or course is finished; otherwise
        	// the drag is dropped, though the thumb size is still restored.
        	if(isLandscape){
				if(isPageCompleted || LorralioActivity.isFinishedPage)
				{
					b_isSeekBarTouching = false;
					int position = seekBar.getProgress();
					seekAndPlay(position);
				}
			}else{
				b_isSeekBarTouching = false;
				int position = seekBar.getProgress();
				seekAndPlay(position);
			}
        	
        	Resources res = getResources();
			// The thumb goes back to the icon's natural size after the drag.
			Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.control_icon)).getBitmap();
			Bitmap newThumb = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			Drawable myThumb = new BitmapDrawable(res, newThumb);
			myThumb.setBounds(0, 0, myThumb.getIntrinsicWidth(), myThumb.getIntrinsicHeight());
			seekBar.setThumb(myThumb);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        	// Cancels the pending hide so the controls stay up while dragging, and enlarges the
        	// thumb 1.5 times, for example 40x40 to 60x60.
        	mWidjetHideHandler.removeMessages(0);
        	if(isLandscape){
				if(isPageCompleted || LorralioActivity.isFinishedPage)
				{
					b_isSeekBarTouching = true;
				}
			}else{
				b_isSeekBarTouching = true;
			}
			Resources res = getResources();
			Bitmap bitmap = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
			double h = bitmap.getHeight();
			double w = bitmap.getWidth();
			Bitmap newThumb = Bitmap.createScaledBitmap(bitmap, (int) (w*1.5), (int) (h*1.5), true);
			Drawable myThumb = new BitmapDrawable(res, newThumb);
			myThumb.setBounds(0, 0, myThumb.getIntrinsicWidth(), myThumb.getIntrinsicHeight());
			seekBar.setThumb(myThumb);
        }
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    
    /**
     * Polls every 200 ms while isPlaying is set, moving the seek bar, both time labels and
     * savedPosition. The chain ends on the first message after isPlaying turns false.
     */
    Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	if (mVideoView != null && isPlaying) {
	        	if (mVideoView.isPlaying()) {
	        		int currentPosition = mVideoView.getCurrentPosition();
	        		seekBar.setProgress(currentPosition);
	        		savedPosition = currentPosition;
	        		String strPosTime = formatTime(currentPosition / 1000);
	        		tvTimeRun.setText(strPosTime);
	        		videoCurrentTime.setText(strPosTime);
      	        }
	    	    progressHandler.sendEmptyMessageDelayed(0, 200);
			} 
		}
    };

    // Dismisses the loading dialog once playback has actually started.
    Handler mMDHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The chain keeps polling every 200 ms only while all four conditions hold; once the
			// dialog is dismissed, isLoading is false and it stops.
			if (mProgressDialog != null && mVideoView != null && isPlaying && isLoading) {
				if (mVideoView.isPlaying() && mProgressDialog != null) {
					mProgressDialog.dismiss();
					isLoading = false;
				}
				mMDHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
    };

    // Counts down the allowed study time and moves on when it runs out.
    Handler mGoyongTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One tick per second. When a page move sets isNavigating the chain is not
			// rescheduled, and the reset budget takes effect when the chain is next started.
			remainingMillis -= 1000;
			Log.e("EduContView13", "mGoyongTimerHandler is " + remainingMillis);
			if (remainingMillis > 0) {
				if (!isNavigating) {
					mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000L);
				}
			} else {
				// When time runs out it sets the shared isDebug flag and shows appId as HTML in a
				// dialog whose button moves on to the next page.
				LorralioActivity.isDebug = true;
				new AlertDialog.Builder(EduContView13.this).setTitle("알림")
						.setMessage(Html.fromHtml(LorralioActivity.appId))
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goNext();
							}
						}).show();
			}
		}
    };

    
    /**
     * Both go through the inherited layout helpers with the same four views.
     */
    public void onShowWidjet(View v) {
    	showLayout(v, widjetLayout, top, arrow, bottom);
    }
    
    public void onHideWidjet(View v) {
    	hideLayout(v, widjetLayout, top, arrow, bottom);
    }
    
    /**
     * Closes the widget panel first, then uses the top bar's visibility as the shown-or-hidden
     * state for the whole overlay.
     */
    public void toggleControls(){
        if(widjetLayout.getVisibility() == View.VISIBLE) {
        	widjetLayout.setVisibility(View.GONE);
        }

        if (top.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }
    
    /**
     * Fade-outs play only for bars that are visible, so an already hidden bar does not flash. The
     * transparent background removes the dim.
     */
    public void hideControls() {
    	if(bottom.getVisibility() == View.VISIBLE){
	    	Animation bottomOut=AnimationUtils.loadAnimation(EduContView13.this, R.anim.bottom_fade_out);
			bottom.startAnimation(bottomOut);
    	}
		bottom.setVisibility(View.GONE);
		if(top.getVisibility() == View.VISIBLE){
			Animation topOut=AnimationUtils.loadAnimation(EduContView13.this, R.anim.top_fade_out);
			top.startAnimation(topOut);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);  
		widjetLayout.setVisibility(View.GONE);
		mainFrameLayout.setBackgroundColor(Color.parseColor("#00000000"));
    }
    
    /**
     * Fades both bars in, dims the video with a translucent black, and schedules the auto-hide in
     * 5 seconds.
     */
    public void showControls() {
    	Animation topIn=AnimationUtils.loadAnimation(EduContView13.this, R.anim.top_fade_in);
		top.startAnimation(topIn);
    	top.setVisibility(View.VISIBLE);
    	arrow.setVisibility(View.VISIBLE);

    	Animation bottomIn=AnimationUtils.loadAnimation(EduContView13.this, R.anim.bottom_fade_in);
		bottom.startAnimation(bottomIn);
    	bottom.setVisibility(View.VISIBLE);
    	mainFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));
        mWidjetHideHandler.removeMessages(0);
        mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);

    }

	/**
	 * Same as showControls but without scheduling a hide; used after completion so the replay
	 * controls stay on screen.
	 */
	public void showControlsNoTimer() {
    	Animation topIn=AnimationUtils.loadAnimation(EduContView13.this, R.anim.top_fade_in);
		top.startAnimation(topIn);
    	top.setVisibility(View.VISIBLE);
    	arrow.setVisibility(View.VISIBLE);

    	Animation bottomIn=AnimationUtils.loadAnimation(EduContView13.this, R.anim.bottom_fade_in);
		bottom.startAnimation(bottomIn);
    	bottom.setVisibility(View.VISIBLE);
    	mainFrameLayout.setBackgroundColor(Color.parseColor("#26000000"));
	}
    
    /**
     * getNextPosition with -1 returns the target object and page; an unchanged pair means there is
     * no earlier page. In preview mode that ends the session through a dialog, and in download
     * mode it also sets isUploading.
     */
    public void goPrevious(){
    	int paramInt[] = getNextPosition(-1, objectNo, pageNo); 
        int obj = paramInt[0];
        int page = paramInt[1];
        if ((objectNo == obj) && (pageNo == page))
        {
            if ( (isPreview))
            {
                String str = "학습 미리보기를 종료합니다.";

                if(isDownloading){
                    str = "학습을 종료합니다.";
                }

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(str)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if(isDownloading){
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
        else if ((objectNo != obj) || (pageNo != page))
        {
        	// While b_eduNextStudyPoint is set, moving back only logs and stays on the page.
        	if (b_eduNextStudyPoint) 
        	{
        		Log.e("EduContView13", "b_eduNextStudyPoint " + b_eduNextStudyPoint);
			}
        	else 
        	{
    			// Clearing isPlaying first lets the progress poll stop before progress is saved
    			// and the page is changed.
    			isPlaying = false;
    			if(LorralioApplication.initialized)saveProgress(false);
            	setCurrentPage(obj, page);
        	}
        }
    }
    
    public void onLeftClick(View view) 
    {
    	// Resets the page countdown and stops its chain before moving, then stores the playback
    	// position so the next visit can resume.
    	if(!canGotoPage())return;
    	remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
    	isNavigating = true;
    	savePlaybackState();
		enabled = true;
    	goPrevious();
    }
    
    public void goNext()
    {
        // In landscape the move is refused with a notice until the video has finished or the
        // course is marked finished.
        if (isLandscape && !(isPageCompleted) && !(LorralioActivity.isFinishedPage)) {
    		new AlertDialog.Builder(EduContView13.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
    				.setMessage("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
    				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
    					}
    				}).show();
        }
        else {
            int paramInt[] = getNextPosition(1, objectNo, pageNo);
            int obj = paramInt[0];
            int page = paramInt[1];
            // An unchanged position means this is the last page; in preview mode that ends the
            // session.
            if ((objectNo == obj) && (pageNo == page)) {
                if ( (isPreview))
                {
                    String str = "학습 미리보기를 완료하였습니다.";

                    if(isDownloading){
                        str = "학습을 완료하였습니다.";
                    }

                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setTitle("알림")
                            .setMessage(str)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if(isDownloading){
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
                isPlaying = false;
                if(LorralioApplication.initialized)saveProgress(false);
                setCurrentPage(obj, page);
            }
        }
    }
    
    public void onRightClick(View view) 
    {
        if(!canGotoPage())return;
        // Same budget reset as onLeftClick, once canGotoPage allows the move. It is skipped while
        // goNext would refuse an unfinished landscape page.
        if (!(isLandscape && !(isPageCompleted) && !(LorralioActivity.isFinishedPage))) {
            remainingMillis = Integer.parseInt(goyongControlTime) * 60 * 1000;
            isNavigating = true;
        }
        savePlaybackState();
		enabled = true;
        goNext();
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) { 
		// The gesture detector sees every touch first; a fling or drag it consumes never reaches
		// the views.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent( event );
	}	
    
    @Override 
	public void onDestroy() {
    	super.onDestroy();
    	// Clearing these flags makes the polling chains and the countdown stop at their next
    	// message.
    	isPlaying = false;
    	isLoading = false;
    	isNavigating = true;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(null);
        }
        if (mMDHandler != null) {
            mMDHandler.removeCallbacks(null);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Returning to the screen restores the last polled position, if any, and resumes only if
    	// it was playing.
    	if (mVideoView != null && savedPosition > 0) {
    		if (isPlaying) {
    			seekAndPlay(savedPosition);
    		} else {
    			mVideoView.seekTo(savedPosition);
    		}
		}
    }
    
    @Override
    public void onPause() {
    	// Saving before the superclass runs keeps the stored resume point current whenever the
    	// screen leaves the foreground.
    	savePlaybackState();
        super.onPause();
    }
    
    /**
     * Opens the popup screen with the side-file URL and the subject code.
     */
    public void btnShowPopupClick(View v) {
    	Intent popupIntent = new Intent(this, EduPopView3.class);
    	popupIntent.putExtra("url", subFileUrl);
		popupIntent.putExtra("subjCode", subjectCode);
    	startActivity(popupIntent);
    }
    
    /**
     * Both close the widget panel and pause the video before the inherited action.
     */
    public void onGuideSub(View v) {
    	onHideWidjet(v);
    	pauseVideo();
    	onGuide(v);
	}
    
    public void onDownloadSub(View v) {
    	onHideWidjet(v);
    	pauseVideo();
    	onDownload(v);
	}
    
    /**
     * Saves under the same key playVideo reads. The flag is 1 when the position has reached the
     * duration. An existing row is updated only when the new position is further along, so the
     * stored resume point never moves back: stored 300000 with current 200000 leaves the row
     * unchanged.
     */
    public void savePlaybackState()
    {
    	// Stops later automatic resumes once state has been saved.
    	resumeEnabled=false;
        try
        {
            // Reopens the database, since an earlier save closed it; a failure to open is ignored.
            replayDB.open();
        }
        catch (Exception localException11)
        {
        }
    	if(!Main.isPreview2){
	         int currentPosition = mVideoView.getCurrentPosition();
	         int totalTime = mVideoView.getDuration();
	         int isCompletion;
	         
	         if(currentPosition >= totalTime){
	        	 isCompletion = 1;
	         }else{
	        	 isCompletion = 0;
	         }
	         
	         if(replayDB.countReplay(subjectCode+":"+videoUri)==0) {
	        	 replayDB.insertReplay(subjectCode+":"+videoUri, ""+totalTime, ""+currentPosition, ""+isCompletion);
	         }else {
	        	 Cursor replayCursor = replayDB.fetchReplay(subjectCode+":"+videoUri);
	            	   
	        	 long movie_num = replayCursor.getLong(replayCursor.getColumnIndexOrThrow("id"));
	        	 String movie_replay_time_all = replayCursor.getString(replayCursor.getColumnIndexOrThrow("movie_replay_time_all"));
	           	 String movie_replay_time_num = replayCursor.getString(replayCursor.getColumnIndexOrThrow("movie_replay_time_num"));
	           	 String movie_replay_complete = replayCursor.getString(replayCursor.getColumnIndexOrThrow("movie_replay_complete"));
	           	
	           	 if(currentPosition > Integer.parseInt(movie_replay_time_num)){
	           		 replayDB.updateReplay(movie_num, subjectCode+":"+videoUri, ""+totalTime, ""+currentPosition, ""+isCompletion);
	           	 }
	         }
    	}
    	replayDB.close();
    }
    
    public void pauseVideo(){
    	// Disables auto-hide and marks the tap as handled, so the controls stay up and the next
    	// single tap is not treated as a toggle.
    	isAutoHide=false;
    	isTouched = true;
        transDrawable.startTransition(200);
        mVideoView.pause();
        isPlaying = false;
    }
    
    /**
     * After completion the play button holds the replay drawable, so the transition is reset and
     * put back; otherwise the pause fade is simply reversed.
     */
    public void resumeVideo(){
    	isAutoHide=true;
    	if (mbCompletion2) {
    		transDrawable.resetTransition();
            playButton.setBackground(transDrawable);
            mbCompletion2 = false;
		}else{
	        transDrawable.reverseTransition(200);
		}
		mVideoView.start();
	    isPlaying = true;
    	progressHandler.sendEmptyMessageDelayed(0, 200);
        mWidjetHideHandler.removeMessages(0);
        mWidjetHideHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    
    /**
     * Both pause the video before handing off to the inherited handlers.
     */
    @Override
    public void onList(View v) {
    	pauseVideo();
    	super.onList(v);
    }

    @Override
    public void onQuestion(View v) {
    	pauseVideo();
    	super.onQuestion(v);
    }
    
    /**
     * Resets the alpha to fully visible, because a previous hide may have faded it to 0. It shows
     * the icon for the value being changed and restarts the 700 ms hide delay.
     */
    private void showCenterIndicator(int percent, boolean isVolume){
    		video_center_item.animate().alpha(1).setDuration(0);
    		video_center_item.setVisibility(View.VISIBLE);
		if (isVolume) {
			volumeImg.setVisibility(View.VISIBLE);
			brightImg.setVisibility(View.GONE);
		}else {
			volumeImg.setVisibility(View.GONE);
			brightImg.setVisibility(View.VISIBLE);
		}
		indicatorTxt.setText(Integer.toString(percent));
		indicatortHideHandler.removeMessages(0);
		indicatortHideHandler.sendEmptyMessageDelayed(0, 700);
	}
	
	/**
	 * Fades out over 500 ms but keeps the view VISIBLE at alpha 0; showCenterIndicator restores
	 * the alpha.
	 */
	private void hideCenterIndicator(){
		video_center_item.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});	
	}
}
