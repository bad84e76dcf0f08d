/*
 * Plays one video whose address comes from the launching intent's "movieUrl" extra. It offers a
 * play/pause button, a seek bar, time labels, a playback-speed spinner and swipe gestures: the
 * right half of the video changes volume and the left half changes window brightness. Viewing
 * progress for each address is kept in a ReplayDatabase row holding the total length, a resume
 * position and a completion score from 0 to 60. onCreate reads that row to pick the start point,
 * and both the back key and playback completion write it back before releasing the player. A 200
 * ms Handler loop moves the seek bar and current-time label while playing, and stops once
 * videoView is null; fields such as isOnline, curPosition, movieStatus and windowParams are
 * inherited from LorralioActivity.
 */
package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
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
import com.lorralio.common.ProperyUtil;
import com.lorralio.kspace.db.ReplayDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MovieView extends LorralioActivity {

	/**
	 * Player view; it is also the MediaPlayerControl for mediaController, and it is set to null
	 * after release in onCompletion, onKeyDown and onDestroy, which is what ends the
	 * progressHandler loop.
	 */
	LorralioMediaView videoView;

	ImageButton playButton;
	FrameLayout     bottomBar;
	/**
	 * Two-layer cross-fading drawable on playButton: startTransition moves it to the second layer
	 * on pause, reverseTransition moves it back on resume, and resetTransition returns it to the
	 * first layer.
	 */
	TransitionDrawable playPauseIcon;

	FrameLayout arrowLayout;
	ImageButton arrowLeftButton;
	ImageButton arrowRightButton;
	TextView arrowLeftText;
	TextView arrowRightText;
	/**
	 * Page-arrow widgets inside arrowLayout; showControls and hideControls keep each of them GONE
	 * and only toggle arrowLayout itself.
	 */
	LinearLayout pageLayout;

	private SeekBar seek_bar;

	private TextView totalTimeView;
	private TextView currentTimeView;

	/**
	 * Video length in milliseconds, set in onPrepared, where it also becomes the seek bar maximum.
	 */
	int duration = 0;

	private MediaController.MediaPlayerControl playerControl;
	private MediaController mediaController;

	private GestureDetector gestureDetector;

	// save media log
	ReplayDatabase database;
	/**
	 * String form of the parsed Uri; it is the key for every ReplayDatabase count, fetch, insert
	 * and update in this class.
	 */
	String movieUrl;

	/**
	 * Last position in milliseconds seen while playing, written on each progressHandler tick.
	 */
	private int lastPosition = 0;

	private Spinner speedSpinner;
	/**
	 * Filled in the same order as the spinner labels built in onCreate, so a spinner position
	 * indexes this list directly.
	 */
	private ArrayList<PlayerSettingValue.SpeedOption> speedOptions = new ArrayList<PlayerSettingValue.SpeedOption>();

	// 제스처 판정용 비디오 뷰 너비
	private int viewWidth;

	// 비디오 밝기(brightness) + 볼륨(volume)
	private ImageView volumeIcon;
	private ImageView brightnessIcon;
	private TextView centerText;
	private LinearLayout centerItem;
	private Handler indicatorHandler;

	/**
	 * Time of the previous back press, checked by isRapidRepeat; it is static, so all instances of
	 * this activity share it.
	 */
	public static long lastTapTime;

	/**
	 * Sets up views and listeners, then opens the video. The database is opened first because the
	 * resume lookup below needs it; a missing or empty URL shows a toast and finishes the
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new ReplayDatabase(MovieView.this);
		database.open();

		Bundle extras = getIntent().getExtras();
		// Without extras the URL becomes the empty string; a null from getString is handled the
		// same way, and both end in the toast branch at the bottom.
		String url = extras == null ? "" : extras.getString("movieUrl");

		// For one specific package name, FLAG_SECURE keeps the window out of screenshots and
		// screen recordings.
		if ("com.multicampus.kspace.mhme".equals(this.getPackageName())) {
			// 화면 캡처 차단
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// seekbar
		seek_bar = (SeekBar) findViewById(R.id.seekBar);
		seek_bar.setOnSeekBarChangeListener(seekListener);

		// play button
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		playPauseIcon = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
		playPauseIcon.setCrossFadeEnabled(true);
		playButton.setBackground(playPauseIcon);

		// page arrows
		arrowLayout = (FrameLayout) findViewById(R.id.arrow);
		arrowLeftButton = (ImageButton) arrowLayout.findViewById(R.id.btn_arrowLeft);
		arrowRightButton = (ImageButton) arrowLayout.findViewById(R.id.btn_arrowRight);
		arrowLeftText = (TextView) arrowLayout.findViewById(R.id.txt_arrowLeft);
		arrowRightText = (TextView) arrowLayout.findViewById(R.id.txt_arrowRight);
		pageLayout = (LinearLayout) arrowLayout.findViewById(R.id.contViewPage);

		// control bar
		bottomBar = (FrameLayout) findViewById(R.id.bottom);
		totalTimeView = (TextView) findViewById(R.id.totalTime);
		currentTimeView = (TextView) findViewById(R.id.currentTime);

		bottomBar.setVisibility(View.VISIBLE);

		// 저장된 밝기값 적용
		windowParams = getWindow().getAttributes();
		// The saved level goes into the window attributes object; the brightness gesture edits
		// this same object and applies it with setAttributes.
		windowParams.screenBrightness = originalBrightness;

		// 좌우 터치 모션 비디오 밝기 볼륨 조절
		volumeIcon = (ImageView) findViewById(R.id.iv_volume_center);
		brightnessIcon = (ImageView) findViewById(R.id.iv_bright_center);
		centerText = (TextView) findViewById(R.id.tv_center);
		centerItem = (LinearLayout) findViewById(R.id.video_center_item);
		// Any message fades the indicator out; showCenterIndicator posts what=0 with a 700 ms
		// delay.
		indicatorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideCenterIndicator();
			}
		};

		// video
		videoView = (LorralioMediaView) findViewById(R.id.videoview);
		playerControl = videoView;
		mediaController = new MediaController(this);

		mediaController.setAnchorView(findViewById(R.id.llViewMain));
		mediaController.setMediaPlayer(playerControl);
		mediaController.setEnabled(true);

		// speed
		speedSpinner = (Spinner) findViewById(R.id.btn_speed);

		// Positions 0 to 3 are DOUBLESPEED, HIGHSPEED, MIDSPEED and LOWSPEED, matching the label
		// order below.
		speedOptions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.LOWSPEED);

		ArrayList<String> items = new ArrayList<String>();
		items.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.getLabel());
		items.add(PlayerSettingValue.SpeedOption.HIGHSPEED.getLabel());
		items.add(PlayerSettingValue.SpeedOption.MIDSPEED.getLabel());
		items.add(PlayerSettingValue.SpeedOption.LOWSPEED.getLabel());


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.speed_menu, items);
		adapter.setDropDownViewResource(R.layout.sprin_drop);
		speedSpinner.setAdapter(adapter);

		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				// Every branch pauses the video, stores the chosen speed through ProperyUtil and
				// then starts playback again.
				switch (speedOptions.get(position)) {
					case LOWSPEED:
						videoView.pause();
						ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getSpeed());
						videoView.start();
						break;
					case MIDSPEED:
						videoView.pause();
						ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getSpeed());
						videoView.start();
						break;
					case HIGHSPEED:
						videoView.pause();
						ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getSpeed());
						videoView.start();
						break;
					case DOUBLESPEED:
						videoView.pause();
						ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getSpeed());
						videoView.start();
						break;
					default:
						break;
				}
				// Picking an item closes the dropdown, so the open-dropdown flag is cleared and
				// the bottom bar is toggled, just as a tap on the content area would do.
				isOnline = false;
				if (bottomBar.getVisibility() == View.VISIBLE) {
					hideControls();
				} else {
					showControls();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				isOnline = false;
			}
		});
		// On finger-up the flag marks the dropdown as open, so the next confirmed tap only clears
		// the flag instead of toggling the controls; other actions return false and reach the
		// spinner as normal.
		speedSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					isOnline = true;
					return v.onTouchEvent(event);
				}
				return false;

			}
		});
		// Position 3 is LOWSPEED in the list above.
		speedSpinner.setSelection(3);

		// Below API level 23 the speed choice is not offered at all.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			speedSpinner.setVisibility(View.GONE);
		}

		// gestureDetector
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Taps near the screen edges, as defined by isTouchInContentArea, are ignored.
				// While isOnline is set, a tap only clears it, and only when the spinner is on
				// screen; otherwise the tap toggles the bottom bar.
				if (isTouchInContentArea(e)) {
					if (isOnline) {
						if (speedSpinner.isShown()) {
							isOnline = false;
						}
					} else {
						if (bottomBar.getVisibility() == View.VISIBLE) {
							hideControls();
						} else {
							showControls();
						}
					}
				}
				return super.onSingleTapConfirmed(e);

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Swipes adjust levels only while the bottom bar is hidden. distanceY is the
				// previous y minus the current y, so a positive value means the finger moved up;
				// each event past 3 px changes the level by 0.01.
				if (bottomBar.getVisibility() != View.VISIBLE) {
					if (e2.getAction() == MotionEvent.ACTION_MOVE) {
						viewWidth = videoView.getWidth();
						// imageMaxHeight bounds the horizontal distance per event, so fast
						// sideways drags change nothing.
						if (Math.abs(distanceX) < imageMaxHeight) { //not moving very fast
							// Right of the midpoint controls volume; for example, with a width of
							// 1080, a drag at x 700 is right of 540.
							if (viewWidth / 2 < e2.getX()) { // volume
								if (distanceY > 3) { //up
									float currentVideoVolume = videoView.getVolume() + 0.01f;
									// The indicator shows the level times 100, so 0.37 displays as
									// 37.
									showCenterIndicator((int) (currentVideoVolume * 100), true);
									videoView.setVolume(currentVideoVolume);
								} else if (distanceY < -3) { //down
									float currentVideoVolume = videoView.getVolume() - 0.01f;
									showCenterIndicator((int) (currentVideoVolume * 100), true);
									videoView.setVolume(currentVideoVolume);
								}
							} else { // brightness
								if (distanceY > 3) { //up

									// The 0.99 and 0.01 guards keep each step within roughly 0 to
									// 1. The new level is also copied to originalBrightness, the
									// value onCreate applies at startup.
									if (windowParams.screenBrightness <= 0.99f) {
										windowParams.screenBrightness = windowParams.screenBrightness + 0.01f;
										originalBrightness = windowParams.screenBrightness;
										getWindow().setAttributes(windowParams);
										showCenterIndicator((int) (windowParams.screenBrightness * 100), false);
									}

								} else if (distanceY < -3) { //down
									if (windowParams.screenBrightness >= 0.01f) {
										windowParams.screenBrightness = windowParams.screenBrightness - 0.01f;
										originalBrightness = windowParams.screenBrightness;
										getWindow().setAttributes(windowParams);
										showCenterIndicator((int) (windowParams.screenBrightness * 100), false);
									}
								}
							}
						}
					}
				}
				// Returning true marks scroll moves as consumed, so dispatchTouchEvent does not
				// pass them on to child views.
				return true;
			}
		});

		// video
		if (url != null && url.length() > 0) {
			Log.e(this.getLocalClassName(), url);
			try {

				Uri movie = Uri.parse(url);
				movieUrl = movie + "";

				videoView = (LorralioMediaView) findViewById(R.id.videoview);
				videoView.setVideoURI(movie);
				videoView.requestFocus();

				// A curPosition above 1 is a position in seconds, so it is scaled to milliseconds
				// for seekTo; onDestroy resets it to 1, which falls outside this branch.
				if (curPosition > 1) {
					videoView.seekTo(curPosition * 1000);
					videoView.start();

				} else {

					// With no saved row, playback starts from the beginning.
					if (database.countReplay(movieUrl + "") == 0) {
						// 이어볼 수 없다면
						videoView.start();
					} else {
						Cursor cursor = database.fetchReplay(movieUrl + "");
						// The values this class writes are milliseconds from getDuration and
						// getCurrentPosition. A saved position equal to the total marks a finished
						// video, which restarts from 0; any other value is the resume point passed
						// to seekTo.
						int movie_time_all_sec = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_all")));
						int movie_time_num_sec = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num")));
						cursor.close();

						if (movie_time_all_sec == movie_time_num_sec) {
							videoView.start();
						} else {
							videoView.seekTo(movie_time_num_sec);
							videoView.start();
						}
					}
				}

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Once the media is ready, the seek bar is scaled in milliseconds and the
						// total label is formatted from whole seconds.
						duration = mp.getDuration(); // In msec
						Log.e("LorralioActivity", "[onPrepared getDuration]============ " + duration + "\n");

						seek_bar.setMax(duration); // In msec
						seek_bar.setProgress(0);

						String time = formatTime(duration / 1000);
						totalTimeView.setText(" / " + time);
						currentTimeView.setText("00:00");

					}
				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playButton.setBackground(getResources().getDrawable(R.drawable.replay));

						// On a first completion with no row, the total is stored as both length
						// and position, and the score is duration*60/duration, which is 60.
						if (database.countReplay(movieUrl + "") == 0) {
							int movie_time_num_sec = videoView.getDuration();
							int movie_time_all_sec = videoView.getDuration();
							int movie_complete_data = (movie_time_num_sec * 60) / movie_time_all_sec;

							if (movie_complete_data > 60) {
								movie_complete_data = 60;
							}
							database.insertReplay(movieUrl, movie_time_all_sec + "", movie_time_all_sec + "", movie_complete_data + "");
						} else {
							Cursor cursor = database.fetchReplay(movieUrl + "");
							long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
							String movie_time_num_sec1 = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_complete"));
							String movie_time_num_sec2 = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num"));
							cursor.close();

							int movie_replay_complete = Integer.parseInt(movie_time_num_sec1);
							int movie_replay_time_num_sec = Integer.parseInt(movie_time_num_sec2);
							int movie_current_sec = videoView.getDuration();
							int movie_time_all_sec = videoView.getDuration();
							// Because the current value is the full duration, movie_complete is 60
							// here. The branches store the higher of that and the saved score,
							// capped at 60.
							int movie_complete = (movie_current_sec * 60) / movie_time_all_sec;

							// 현재 보고 있는 시간(current_sec)이 저장된 시간(movie_replay_time_num_sec) 이상이라면
							if (movie_replay_time_num_sec <= movie_current_sec) {
								// The saved position does not pass the end, so the stored position
								// becomes the total, which marks the video as finished for
								// onCreate.
								if(movie_replay_complete >= movie_complete) {
									// 저장된 점수가 현재 점수 이상이라면
									if(movie_replay_complete > 60) {
										movie_complete = 60;
									} else {
										movie_complete = movie_replay_complete;
									}
									database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", movie_time_all_sec + "", movie_complete + "");
								} else {
									// 현재 점수가 저장된 점수보다 높다면
									if(movie_complete > 60) {
										movie_complete = 60;
									}
									database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", movie_time_all_sec + "", movie_complete + "");
								}

							} else {
								// The saved position lies beyond the reported duration, so it is
								// kept unchanged and only the score follows the same rule.
								if(movie_replay_complete >= movie_complete) {
									// 저장된 점수가 현재 점수 이상이라면
									if(movie_replay_complete > 60) {
										movie_complete = 60;
									} else {
										movie_complete = movie_replay_complete;
									}
									database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", movie_replay_time_num_sec + "", movie_complete + "");
								} else {
									// 현재 점수가 저장된 점수보다 높다면
									if(movie_complete > 60) {
										movie_complete = 60;
									}
									database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", movie_replay_time_num_sec + "", movie_complete + "");
								}

							}
						}

						// After the row is written, curPosition is set in seconds and
						// MovieProgressTask runs, then the database closes and the player is
						// released; nulling videoView ends the progress loop.
						curPosition = videoView.getCurrentPosition() / 1000;
						new MovieProgressTask().execute();
						database.close();
						videoView.release();
						videoView.invalidate();
						videoView = null;

						// isUploading and movieStatus "N" are set before the dialog whose OK
						// button finishes the activity.
						isUploading = true;
						movieStatus = "N";
						showNetworkErrorDialog();
					}
				});
				// Starts the 200 ms progress loop.
				progressHandler.sendEmptyMessageDelayed(0, 200);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			Toast.makeText(this, "재생할 동영상의 링크를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Clears pending progress messages and releases the player if completion or back handling has
	 * not already done so. curPosition returns to 1, below the "> 1" threshold onCreate uses for
	 * seeking, and movieStatus returns to "N".
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
		progressHandler.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.release();
			videoView = null;
		}
		curPosition = 1;
		movieStatus = "N";
	}

	/**
	 * Fades the bottom bar in; the bar becomes visible as soon as the animation starts, and
	 * arrowLayout appears only when it ends, with the page number and arrow widgets inside it left
	 * GONE.
	 */
	private void showControls() {
		Animation slide = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bottomBar.setVisibility(View.VISIBLE);
				// 애니매이션이 시작 될때, 페이지번호 안보임.
				pageLayout.setVisibility(View.GONE);
				arrowLeftButton.setVisibility(View.GONE);
				arrowRightButton.setVisibility(View.GONE);
				arrowLeftText.setVisibility(View.GONE);
				arrowRightText.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				arrowLayout.setVisibility(View.VISIBLE);
			}
		};
		slide.setAnimationListener(listener);
		bottomBar.startAnimation(slide);
	}

	/**
	 * arrowLayout and its contents disappear at the start, while bottomBar stays VISIBLE until the
	 * fade-out ends, so visibility checks made during the fade still see the bar as shown.
	 */
	private void hideControls() {
		Animation slide = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 애니매이션이 시작 될때, 페이지번호 안보임.
				arrowLayout.setVisibility(View.GONE);
				pageLayout.setVisibility(View.GONE);
				arrowLeftButton.setVisibility(View.GONE);
				arrowRightButton.setVisibility(View.GONE);
				arrowLeftText.setVisibility(View.GONE);
				arrowRightText.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}


			@Override
			public void onAnimationEnd(Animation animation) {
				// 애니매이션이 끝났을 때, 메뉴바 안보이게.
				bottomBar.setVisibility(View.GONE);
			}
		};

		slide.setAnimationListener(listener);

		bottomBar.startAnimation(slide);
	}

	/**
	 * 재생 완료 알림창을 띄우고 확인을 누르면 종료
	 */
	public void showNetworkErrorDialog() {
		// Not cancelable, so the OK button is the only way to close it.
		new AlertDialog.Builder(MovieView.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setCancelable(false)
				.setTitle("알림")
				.setMessage("동영상 재생이 완료되었습니다.")
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichBtn) {
								MovieView.this.finish();
							}
						})
				.show();
	}

	// Rapid Repeat Block
	public static boolean isRapidRepeat() {

		// Returns true when less than 500 ms have passed since the previous call, and updates the
		// timestamp either way. For example, calls at 0 and 300 ms make the second one true, and
		// presses every 400 ms keep being blocked.
		long currentTimestamp = System.currentTimeMillis();

		if (currentTimestamp - lastTapTime < 500) {
			lastTapTime = currentTimestamp;
			return true;
		}

		lastTapTime = currentTimestamp;
		return false;
	}

	/**
	 * On back, saves progress to ReplayDatabase, then releases the player and finishes. The score
	 * is position*60/duration, ranging from 0 to 60; above 55 the saved position becomes 0, so the
	 * next start is from the beginning. For example, at 570000 of 600000 ms the score is 57, so
	 * position 0 is stored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {

			// A second back press within 500 ms is ignored.
			if (isRapidRepeat()) {
				return false;
			}

			long rowId = -1;
			int complete = 0;
			int time_num_sec = 0;

			int replayCount = database.countReplay(movieUrl + "");
			if (replayCount == 0) {
				// 이어볼 수 없다면
				int movie_time_num_sec = videoView.getCurrentPosition();
				int movie_time_all_sec = videoView.getDuration();
				// For example, 150000 of 600000 ms gives 150000*60/600000 = 15.
				int movie_complete_data = (movie_time_num_sec * 60) / movie_time_all_sec;

				if(movie_complete_data > 60) {
					movie_complete_data = 60;
				}

				if(movie_complete_data > 55) {
					movie_time_num_sec = 0;
					database.insertReplay(movieUrl, movie_time_all_sec + "", movie_time_num_sec + "", movie_complete_data + "");
				} else {
					database.insertReplay(movieUrl, movie_time_all_sec + "", movie_time_num_sec + "", movie_complete_data + "");
				}
			} else {
				// 이어볼 수 있다면
				if(replayCount > 0) {
					Cursor cursor = database.fetchReplay(movieUrl + "");
					rowId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
					String movie_time_num_sec1 = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_complete"));
					String movie_time_num_sec2 = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num"));
					cursor.close();

					complete = Integer.parseInt(movie_time_num_sec1);
					time_num_sec = Integer.parseInt(movie_time_num_sec2);
				} else {
					// Reached only for a negative count: nothing is saved, closed or finished.
					return false;
				}

				int current_sec = videoView.getCurrentPosition();
				int movie_time_all_sec = videoView.getDuration();
				// Despite its name, movie_current_sec holds the 0 to 60 score, while current_sec
				// is the position in milliseconds.
				int movie_current_sec = (current_sec * 60) / movie_time_all_sec;

				// 현재 보고 있는 시간(current_sec)이 저장된 시간(time_num_sec) 이상이라면
				if (time_num_sec <= current_sec) {
					// The current position is at or past the saved one, so the new position is
					// written, or 0 when the current score is above 55, together with the higher
					// of the two scores, capped at 60.
					if(complete >= movie_current_sec) {
						// 저장된 점수가 현재 점수 이상이라면
						if(complete > 60) {
							complete = 60;
						}
						if(movie_current_sec > 55) {
							current_sec = 0;
							database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", current_sec + "", complete + "");
						} else {
							database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", current_sec + "", complete + "");
						}
					} else {
						// 현재 점수가 저장된 점수보다 높다면
						if(movie_current_sec > 60) {
							movie_current_sec = 60;
						}
						if(movie_current_sec > 55) {
							current_sec = 0;
							database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", current_sec + "", movie_current_sec + "");
						} else {
							database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", current_sec + "", movie_current_sec + "");
						}
					}
				} else {
					// The current position is before the saved one, so the saved position is kept
					// and the resume point does not move back; only the score can rise.
					if(complete >= movie_current_sec) {
						// 저장된 점수가 현재 점수 이상이라면
						if(complete > 60) {
							complete = 60;
						}
						database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", time_num_sec + "", complete + "");
					} else {
						// 현재 점수가 저장된 점수보다 높다면
						if(movie_current_sec > 60) {
							movie_current_sec = 60;
						}
						database.updateReplay(rowId, movieUrl, movie_time_all_sec + "", time_num_sec + "", movie_current_sec + "");
					}
				}
			}

			// Same teardown as on completion: curPosition in seconds, MovieProgressTask, close and
			// release, then finish instead of showing the dialog.
			curPosition = videoView.getCurrentPosition() / 1000;
			new MovieProgressTask().execute();
			database.close();
			videoView.release();
			videoView.invalidate();
			videoView = null;

			isUploading = true;
			finish();
		}

		// Other keys are not handled here and return false.
		return false;
	}

	/**
	 * Every event goes to gestureDetector first. Only events it reports as consumed, such as
	 * scroll moves, skip normal dispatch; taps, which its listener does not mark as consumed,
	 * still reach buttons and the seek bar.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs every 200 ms and re-posts itself. It updates the seek bar in milliseconds and the label
	 * in seconds only while playing, and stops re-posting once videoView is null.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (videoView == null) {
				return;
			}
			int currPosition = 0;

			if (videoView.isPlaying()) {
				currPosition = videoView.getCurrentPosition();
				seek_bar.setProgress(currPosition);

				lastPosition = currPosition;
				currPosition = currPosition / 1000;

				String time = formatTime(currPosition);
				currentTimeView.setText(time);
			}

			progressHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	/**
	 * Splits seconds into two-digit hour, minute and second fields, dropping the hour when it is
	 * zero. For example, 3725 gives 01:02:05 and 125 gives 02:05.
	 */
	private String formatTime(int secs) {
		int hours = secs / 3600;
		secs = secs % 3600;
		int mins = secs / 60;
		secs = secs % 60;

		DecimalFormat df = new DecimalFormat("00");
		String display = df.format(hours) + ":" + df.format(mins) + ":" + df.format(secs);
		if (hours <= 0) {
			display = df.format(mins) + ":" + df.format(secs);
		}
		return display;
	}

	/**
	 * Method called on single tap on the play button.
	 *
	 * @param view
	 */
	public void onPlayClick(View view) {
		// The choice follows the player's actual state, so the icon transition matches what the
		// player does.
		if (videoView.isPlaying()) {
			pausePlayback();
		} else {
			resumePlayback();
		}
	}

	/**
	 * Pause playback and update icon.
	 */
	public void pausePlayback() {
		playPauseIcon.startTransition(200);
		videoView.pause();
	}

	/**
	 * Resume playback and update icon.
	 */
	public void resumePlayback() {

		playPauseIcon.reverseTransition(200);
		videoView.start();
		// Restarts the progress updates after playback resumes.
		progressHandler.sendEmptyMessageDelayed(0, 200);
	}

	// seek
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// While movieStatus is "Y", dragging the seek bar only logs and the video does not
			// move; otherwise the drop point in milliseconds goes to syncMovie.
			if (movieStatus.equals("Y")) {
				Log.e("testtest", "current_int : " + videoView.getCurrentPosition() + "   progress: " + seekBar.getProgress());
			} else {

				int progress = seekBar.getProgress();

				syncMovie(progress);
			}
		}
	};

	/**
	 * Seeks to progress, which is in milliseconds like the seek bar scale set in onPrepared, and
	 * resumes. Resetting the transition puts the icon back on its first layer and restores it as
	 * the button background, replacing the replay image set on completion.
	 */
	private void syncMovie(int progress) {
		Log.e("LorralioActivity", "doSyncMovie " + progress);
		playPauseIcon.resetTransition();
		playButton.setBackground(playPauseIcon);

		//pause
		videoView.pause();

		//update mediaTime
		videoView.seekTo(progress);

		//play
		videoView.start();
		progressHandler.sendEmptyMessageDelayed(0, 200);
	}


	// Brightness / volume indicator

	private void showCenterIndicator(int textNum, boolean isVolume) {
		// Jumps to full opacity, which cancels a fade in progress. The pending hide is replaced by
		// a new one 700 ms ahead, so a continuous swipe keeps the indicator up.
		centerItem.animate().alpha(1.0f).setDuration(0);
		centerItem.setVisibility(View.VISIBLE);
		if (isVolume) {
			volumeIcon.setVisibility(View.VISIBLE);
			brightnessIcon.setVisibility(View.GONE);
		} else {
			volumeIcon.setVisibility(View.GONE);
			brightnessIcon.setVisibility(View.VISIBLE);
		}
		centerText.setText(Integer.toString(textNum));
		indicatorHandler.removeMessages(0);
		indicatorHandler.sendEmptyMessageDelayed(0, 700);
	}

	private void hideCenterIndicator() {
		// Fades to transparent over 500 ms. The view stays VISIBLE, so showCenterIndicator only
		// has to restore alpha.
		centerItem.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}

	/**
	 * Counts a touch as content unless its raw position is at the left edge, within 100 px of the
	 * right or top edge, or within 190 px of the bottom. On a 1080x1920 display, x must fall in
	 * (0, 980) and y in (100, 1730).
	 */
	@Override
	public boolean isTouchInContentArea(MotionEvent event) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int windowWidth = dm.widthPixels - 100;
		int windowHeight = dm.heightPixels - 190;

		if (event.getRawX() > 0 && event.getRawX() < windowWidth &&
				event.getRawY() > 100 && event.getRawY() < windowHeight) {
			return true;
		} else {
			return false;
		}
	}
}
