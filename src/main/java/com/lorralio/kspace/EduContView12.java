/*
 * Plays the video for one lesson page and can show that page's JPG images in a popup whose page
 * follows the video time. onCreate builds the video and image URLs from the intent's JSON, loads
 * each page's start time and shows a buffering dialog. A one-second timer then calls
 * startPlayback, which plays a downloaded file or the stream and may resume from the position
 * saved in the replay database. Handlers share the timing work: a 200 ms poll moves the seek bar,
 * a buffering check closes the dialog, a delayed message hides the controls and an optional
 * countdown limits the time. The popup's seek bar, arrow buttons and fling gestures share
 * selectedPage, currentPageNum and lastPageShown to keep the image, the bar and the labels in
 * step. moveNext and moveBack call saveProgress and then setCurrentPage, and leaving the screen
 * writes the position back to the database.
 */
package com.lorralio.kspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.lorralio.common.FileUtils;
import com.lorralio.common.ProperyUtil;
import com.lorralio.common.UrlChecker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields that several handlers and listeners read and write on the main
 * thread, so the order of flag changes in each callback matters.
 */
public class EduContView12 extends LorralioActivity {
	/** 과목코드 */
	String subjCode = "";
	/** 현재객체번호 */
	public static int objectNo = 1;
	/** 현재페이지번호 */
	public static int pageNo = 1;

	final String logTag = "EduPlanView12";

	/**
	 * Created in onCreate; any message hides the controls unless controlsAutoHide is false, so
	 * callers remove what-0 messages and post a new one to restart the countdown.
	 */
	public Handler controlHideHandler;
	/**
	 * Created in onCreate; each message checks the connection and posts itself again 10 seconds
	 * later while connected, or shows the network error dialog once it is lost.
	 */
	public Handler networkCheckHandler;

	/**
	 * Set to this activity in onCreate and used as the context for toasts, dialogs and the page
	 * loading task.
	 */
	Context appContext;
	FrameLayout topLayout;
	LinearLayout rightMenu;
	FrameLayout arrowLayout;
	/**
	 * Shown and hidden together with bottomPopup by togglePopup when the image popup gets a single
	 * tap.
	 */
	FrameLayout arrowPopup;
	FrameLayout bottomLayout;
	FrameLayout bottomPopup;
	/**
	 * Its visibility is the switch that sends flings, taps, back presses and next/back moves to
	 * the image pages instead of the video.
	 */
	FrameLayout popImgLayout;

	ImageButton btnWidget;
	ImageButton btnPlay;
	ImageButton btnLeft;
	ImageButton btnRight;
	/**
	 * Hidden by updatePageButtons on the first page; btnArrowRight is hidden on the last.
	 */
	ImageButton btnArrowLeft;
	ImageButton btnArrowRight;
	ImageButton btnViewModeSwap;

	TextView txtArrowLeft;
	TextView txtArrowRight;

	/**
	 * Tinted while the controls are shown and made transparent again when they hide.
	 */
	FrameLayout rootFrame;

	/** 전체시간 */
	private TextView totalTime;

	/** 현재시간 */
	private TextView currentTime;

	/** 전체시간 Popup */
	TextView totalTimePopup;
	/** 현재시간 Popup */
	TextView currentTimePopup;

	/** 팝업이미지 뷰플리퍼 */
	MyViewFlipper imageFlipper;
	/** 팝업 SeekBar 에서 선택한 페이지 인덱스 */
	int selectedPage;
	/**
	 * 페이지 단위로 객체별로 나눠서 파일명만 저장한 List
	 */
	private List<String> pageImagePaths;
	/**
	 * 페이지별 동영상 시작 시간(초) 목록
	 */
	private ArrayList<String> syncTimes;
	/**
	 * 강의 재생 SeekBar
	 */
	private SeekBar seekBar;
	/**
	 * 강의 팝업 시 보여지는 SeekBar
	 */
	private SeekBar seekBarPopup;

	/**
	 * Copies of currentTime and totalTime shown in the indicator area; the poll and onPrepared
	 * keep them filled.
	 */
	private TextView indicatorTimeRun = null;
	private TextView indicatorTotalTime = null;

	/** 전체페이지 TextView */
	private TextView pageTotal;
	/** 현재페이지 TextView */
	private TextView pageNow;

	/** 동영상 버퍼링 팝업 */
	ProgressDialog progressDialog3;

	/** 터치 제스처 감지 **/
	public GestureDetector gestureDetector;
	/** 상태값 저장용 */
	com.lorralio.kspace.db.ReplayDatabase playbackDb;
	/**
	 * Also forms the replay database key subjCode + ":" + videoUri, so saved positions are kept
	 * per subject and per video.
	 */
	Uri videoUri;
	/**
	 * Built in onCreate; startPlayback streams it or uses its last path segment to find a
	 * downloaded copy.
	 */
	String mainFileUrl = "";
	/**
	 * Address of the page image file; preparePageImages takes its last path segment to name the
	 * local image folder.
	 */
	String subFileUrl = "";
	/**
	 * Set by preparePageImages and read by showPageImages to build each image's full path, so the
	 * images must be prepared before they are shown.
	 */
	String savedFileName = "";
	Main mainHelper;
	/** 동영상 Sync 정보 값을 갖는 Array 객체 */
	private ArrayList<JSONObject> syncEntries = null;
	/** 화면 밝기 */
	float savedBrightness = 0;
	float savedVolume = 0;
	/** 동영상 전체 길이 */
	int videoDuration = 0;
	/** 동영상 재생 시 true 를 셋팅해서 영상의 핸들 로직을 on/off 한다. */
	boolean playbackActive = false;
	/** <p> 현재페이지번호 */
	private int currentPageNum = 1;

	/**
	 * Number of popup images, set by showPageImages; until then it stays 1.
	 */
	private int pageCount = 1;
	/** 컨트롤 바 표시는 true */
	private boolean visibleController = true;

	/** 동영상 로딩창 표시 여부 */
	private boolean loadingDialogShown = false;
	/** 동영상 재생 위치를 보관하는 멤버 변수 */
	private int lastPosition = 0;
	boolean firstPlayPending = true;

	/** 이미지 팝업창 플래그 */
	boolean popupShown = false;
	/** 재생 준비 완료 후 이어보기 여부 */
	private boolean resumeAfterPrepare = false;
	/** 이전 페이지 번호 */
	int lastPageShown = 9999;
	/** 재생 컨트롤 자동 숨김 여부 */
	boolean controlsAutoHide = true;
	/** 일시정지 직후 한 번의 탭을 무시 */
	boolean tapIgnored = false;
	/** 센터 화면의 문자열 */
	private TextView centerText;
	/** 센터 화면의 이미지 레이아웃 */
	private LinearLayout centerItem;
	/** 센터 표시 숨김 핸들러 */
	private Handler centerHideHandler;
	/** 볼륨 이미지 */
	private ImageView volumeIcon;
	/** 화면 밝기 이미지 */
	private ImageView brightIcon;

	/** 배속 */
	private Spinner speedSpinner;
	/** 해상도 */
	private Spinner resolutionSpinner;
	/** SeekBar 탐색 중 여부 */
	boolean seeking = false;
	/** 재생 완료 후 탐색 허용 여부 */
	boolean seekUnlocked = false;
	/**
	 * The video view itself, handed to the MediaController as its player.
	 */
	private MediaController.MediaPlayerControl mediaControl;
	private MediaController mediaController;
	/**
	 * Refreshed on each scroll; the half-width splits the screen into a brightness side on the
	 * left and a volume side on the right.
	 */
	private int videoWidth;
	/** 동영상 뷰 */
	LorralioMediaView videoView;
	/** 재생/일시정지 버튼 */
	TransitionDrawable playPauseDrawable;
	/** 제한시간 타이머 중지 여부 */
	boolean limitTimeExpired = false;
	/**
	 * Set when the video ends; resumePlayback uses it to put the play/pause drawable back after
	 * the replay icon replaced it.
	 */
	boolean playbackCompleted = false;
	/**
	 * Remaining limit time in milliseconds, shared by every instance; e.g. goyongControlTime "30"
	 * gives 30 * 60 * 1000 = 1,800,000, and each timer tick subtracts 1000.
	 */
	static int limitTimeMs;

	/** 배속 선택자 */
	private ArrayList<PlayerSettingValue.SpeedOption> speedOptions = new ArrayList<PlayerSettingValue.SpeedOption>();
	/** 해상도 선택자 */
	private ArrayList<PlayerSettingValue.ResolutionOption> resolutionOptions = new ArrayList<PlayerSettingValue.ResolutionOption>();

	/*
	 * 가로모드에서 스크롤 관련
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		// The video seeks to the released position only when LorralioActivity.isLandscape is
		// false, seekUnlocked is set, or LorralioActivity.isFinishedPage is set; otherwise the
		// drag changes nothing but the thumb.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!LorralioActivity.isLandscape || seekUnlocked || LorralioActivity.isFinishedPage) {
				seeking = false;
				int progress = seekBar.getProgress();
				seekAndResume(progress);

			}
			// Puts the thumb back at the bitmap's own size, undoing the enlargement from
			// onStartTrackingTouch.
			Resources res = getResources();
			Bitmap bitmapOrg = ((BitmapDrawable) res
					.getDrawable(R.drawable.control_icon)).getBitmap();
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			Bitmap resizedbitmap1 = Bitmap.createScaledBitmap(bitmapOrg, width,
					height, true);

			Drawable draw = new BitmapDrawable(res, resizedbitmap1);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			seekBar.setThumb(draw);
		}

		// Cancels the pending auto-hide so the controls stay visible during the drag; seeking is
		// raised under the same condition as on release.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			controlHideHandler.removeMessages(0);
			if (!LorralioActivity.isLandscape || seekUnlocked || LorralioActivity.isFinishedPage) {
				seeking = true;
			}

			Resources res = getResources();
			Bitmap bitmapOrg = ((BitmapDrawable) res
					.getDrawable(R.drawable.control_icon)).getBitmap();
			// The thumb grows to 1.5 times the icon; e.g. a 40 x 40 bitmap becomes 60 x 60.
			int width = (int) (bitmapOrg.getWidth() * 1.5);
			int height = (int) (bitmapOrg.getHeight() * 1.5);
			Bitmap resizedbitmap1 = Bitmap.createScaledBitmap(bitmapOrg, width,
					height, true);

			Drawable draw = new BitmapDrawable(res, resizedbitmap1);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			seekBar.setThumb(draw);
		}

		// Fires for user drags and for the poll's setProgress alike; while playing, each change
		// recomputes which image page belongs to the video position.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (playbackActive)
				syncPageToPosition();
		}
	};

	/**
	 * While the player is playing, each message moves the seek bar and time labels and records
	 * lastPosition, which onResume and the buffering check seek back to. The loop ends as soon as
	 * isPlaying is false, so every start path posts a new message.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (videoView == null) {
					return;
				}

				if (videoView.isPlaying()) {
					int currentTimeNow = videoView.getCurrentPosition();
					seekBar.setProgress(currentTimeNow);
					lastPosition = currentTimeNow;
					// Milliseconds become whole seconds before formatting; e.g. 125300 ms gives
					// 125 s and "02:05".
					int sec = currentTimeNow / 1000;
					String sTimeNow = formatTime(sec);
					currentTime.setText(sTimeNow);
					indicatorTimeRun.setText(sTimeNow);
					progressHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		}
	};
	/**
	 * 강의 실행 중 동영상 버퍼링 감지
	 */
	Handler bufferingHandler = new Handler() {
		// Posted every 200 ms from startPlayback. Once the player reports playing it seeks to
		// lastPosition, closes the dialog and clears loadingDialogShown; the next run then returns
		// at the guard, which ends the loop. The loop also ends while playback is inactive.
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog3 == null || videoView == null || !playbackActive
					|| !loadingDialogShown) {
				return;
			}
			// While the stream is still buffering isPlaying stays false, so the dialog stays up
			// and the check repeats.
			if (videoView.isPlaying()) {
				if (progressDialog3 != null) {
					seekAndResume(lastPosition);
					progressDialog3.dismiss();
					loadingDialogShown = false;
				}
			}

			bufferingHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	/**
	 * Raised by a popup bar release and by prevImage and nextImage; the popup bar's next
	 * onProgressChanged consumes it and seeks the video to that page's start.
	 */
	public boolean syncPending = false;
	boolean autoPlayEnabled = true;
	/**
	 * Number of page jumps still settling: each jump adds one and a message on syncTimeoutHandler
	 * 6 seconds later takes one away. While it is above zero, popup bar changes not made by a drag
	 * are put back to selectedPage.
	 */
	int syncCount = 0;
	/**
	 * True only while a finger is on the popup bar; it stops the snap-back to selectedPage during
	 * a drag.
	 */
	boolean seekingPopup = false;
	private SeekBar.OnSeekBarChangeListener seekBarPopupListener = new SeekBar.OnSeekBarChangeListener() {

		// Releasing the popup bar chooses the page: the flipper shows it and syncPending is raised
		// so the next progress change seeks the video. The label is then placed over the thumb and
		// hidden after 2 seconds.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			selectedPage = seekBar.getProgress();
			syncPending = true;
			seekingPopup = false;
			seeking = false;
			imageFlipper.setCurrentImageView(selectedPage);
			// Without sync times there is no video position to wait for, so no jump is counted.
			if (syncTimes != null && syncTimes.size() > 0) {
				syncCount++;
				syncTimeoutHandler.sendEmptyMessageDelayed(0x8ae, 6000);
			}

			((TextView) findViewById(R.id.tv_seekbar_progress_info))
					.setText((selectedPage + 1) + " / " + pageCount);
			seekInfoHandler.sendEmptyMessage(MSG_SEEK_POSITION);
			seekInfoHandler.removeMessages(MSG_HIDE_SEEK_INFO);
			seekInfoHandler.sendEmptyMessageDelayed(MSG_HIDE_SEEK_INFO, 2000);
			updatePageButtons(seekBar.getProgress());
		}

		// Runs for drags, for programmatic setProgress from the flipper methods and for
		// syncPageToPosition.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// A pending choice is served first; e.g. selectedPage 3 with syncTimes[3] = "95" seeks
			// to 95000 ms and shows page 4.
			if (syncPending && syncTimes != null && syncTimes.size() > 0) {
				syncPending = false;
				syncCount++;
				int syncTime = getSyncTimeMs(syncTimes, selectedPage);
				playbackActive = false;
				seekAndResume(syncTime);
				currentPageNum = selectedPage + 1;
				currentTimePopup.setText("" + currentPageNum);

				((TextView) findViewById(R.id.tv_seekbar_progress_info))
						.setText(currentPageNum + " / " + pageCount);
				seekInfoHandler.sendEmptyMessage(MSG_SEEK_POSITION);
				syncTimeoutHandler.sendEmptyMessageDelayed(0x8ae, 6000);
			}

			// With no jump settling the bar position is the page, e.g. progress 4 shows page 5;
			// programmatic changes also move the flipper, while drags leave the image alone until
			// release.
			if (syncCount <= 0) {
				syncCount = 0;
				currentPageNum = progress + 1;
				if (!fromUser) {
					imageFlipper.setCurrentImageView(seekBar.getProgress());
				}
				currentTimePopup.setText("" + currentPageNum);
				((TextView) findViewById(R.id.tv_seekbar_progress_info))
						.setText(currentPageNum + " / " + pageCount);
				seekInfoHandler.sendEmptyMessage(MSG_SEEK_POSITION);
			} else {
				// Setting the same value again produces no new callback, so restoring selectedPage
				// here does not loop.
				if (!seekingPopup) {
					seekBar.setProgress(selectedPage);
					currentPageNum = selectedPage + 1;
					currentTimePopup.setText("" + currentPageNum);
					((TextView) findViewById(R.id.tv_seekbar_progress_info))
							.setText(currentPageNum + " / " + pageCount);
					seekInfoHandler.sendEmptyMessage(MSG_SEEK_POSITION);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Raising seeking also keeps flings from turning pages during the drag.
			seekingPopup = true;
			seeking = true;
			seekInfoHandler.sendEmptyMessage(MSG_SEEK_POSITION);
		}
	};
	/**
	 * Each message expires one counted jump; the popup listener resets syncCount to 0 if it drops
	 * below.
	 */
	final Handler syncTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x8ae:
				syncCount--;
				break;
			}
		}
	};

	/**
	 * Message codes for seekInfoHandler; the hide code is the next number after the position code.
	 */
	final int MSG_SEEK_POSITION = 0x8af;
	final int MSG_HIDE_SEEK_INFO = MSG_SEEK_POSITION + 1;
	/**
	 * Places the page label in its absolute layout above the popup bar's thumb, or hides it.
	 */
	final Handler seekInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEEK_POSITION:
				// The thumb's offset is progress times the bar width less 70 px, divided by max;
				// e.g. a 570 px bar with max 10 at progress 5 gives 5 * 500 / 10 = 250.
				int sbLength = seekBarPopup.getWidth() - 70;
				int sbMax = seekBarPopup.getMax();
				int sbCur = seekBarPopup.getProgress();
				int[] xy = new int[2];
				seekBarPopup.getLocationInWindow(xy);
				// Before layout the bar has no positive window x, so the placement is retried
				// every 100 ms until it does.
				if (xy[0] <= 0) {
					seekInfoHandler.sendEmptyMessageDelayed(MSG_SEEK_POSITION,
							100);
					return;
				}
				int x = 0;
				// With a single page max is 0, and the label stays at the bar's left edge instead
				// of dividing by zero.
				if (sbMax > 0) {
					x = sbCur * sbLength / sbMax;
				}
				TextView textView = (TextView) findViewById(R.id.tv_seekbar_progress_info);
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) textView
						.getLayoutParams();
				// The label goes to the thumb offset plus the bar's window x, shifted by 38 - 47
				// px, and 46 px above the bar.
				params.x = x + xy[0] + 38 - 47;
				params.y = xy[1] - 46;
				textView.setLayoutParams(params);
				break;
			case MSG_HIDE_SEEK_INFO:
				EduContView12.this.findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Counts the limit down one second per message; at zero it sets LorralioActivity.isDebug and
	 * shows appId as HTML in an alert whose button calls moveNext.
	 */
	Handler limitTimerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			EduContView12.limitTimeMs = EduContView12.limitTimeMs - 1000;
			Log.e("EduPlanView12", "mGoyongTimerHandler is " + limitTimeMs);

			// While time remains the countdown reposts itself unless limitTimeExpired is set,
			// which onLeftClick, onRightClick and onDestroy use to stop it.
			if (EduContView12.limitTimeMs > 0) {
				if (!limitTimeExpired) {
					limitTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			} else {
				LorralioActivity.isDebug = true;
				new AlertDialog.Builder(EduContView12.this).setTitle("알림")
						.setMessage(Html.fromHtml(appId))
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								moveNext();
							}
						}).show();
			}
		};
	};

	/**
	 * When the popup is open and images are known, the images are laid out again through
	 * onImagesLoaded, and a page above index 0 is restored on the flipper and popup bar with
	 * lastPageShown aligned to it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (popImgLayout.getVisibility() == View.VISIBLE && pageImagePaths != null) {
			int currentPage = seekBarPopup.getProgress();
			onImagesLoaded();
			if (currentPage > 0) {
				imageFlipper.setCurrentImageView(currentPage);
				seekBarPopup.setProgress(currentPage);
				currentPageNum = currentPage + 1;
				lastPageShown = currentPageNum;
			}
		}
	}

	/**
	 * With the popup open, Back closes it and resumes the video instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (popImgLayout.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		} else {
			resumePlayback();
			popImgLayout.setVisibility(View.GONE);
			btnPlay.setEnabled(true);
		}
	}

	/**
	 * Only the guide and download buttons are routed here; both go through the Sub methods, which
	 * hide the menu and pause the video first.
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

	/**
	 * Everything that later callbacks read is set up here, and the order matters: the sync times
	 * and the player listeners must be in place before the one-second timer starts playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		// Kept on during playback; the completion listener clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if ("com.multicampus.kspace.mhme".equals(appContext.getPackageName())) {
			// 해당 패키지에서는 화면 캡처 방지
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		findViewById(R.id.btn_guide).setOnClickListener(this);
		Button downloadButton = (Button) findViewById(R.id.btn_downloadMgr);
		Button downloadShadowButton = (Button) findViewById(R.id.btn_downloadMgr_shadow);
		// When LorralioApplication.initialized is set, both download buttons are hidden; otherwise
		// they are shown and wired to onClick.
		if (LorralioApplication.initialized) {
			downloadButton.setVisibility(View.GONE);
			downloadShadowButton.setVisibility(View.GONE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			downloadShadowButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(this);
		}
		// Opened here; savePlaybackPosition opens it again before each save and closes it
		// afterwards.
		playbackDb = new com.lorralio.kspace.db.ReplayDatabase(this);
		playbackDb.open();
		mainHelper = new Main();
		// Returning here leaves videoView and every view and listener set up below unset.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(EduContView12.this, "SD 카드가 반드시 필요합니다.", 3000)
					.show();
			return;
		}
		// The time limit runs only when carrierName is "Y" and studyStatus is "ING".
		if (carrierName.equals("Y") && studyStatus.equals("ING")) {
			Log.e("EduPlanView12", "mszIsGoyong is " + carrierName);
			Log.e("EduPlanView12", "mszIsGoyongControlTime is "
					+ goyongControlTime);
			Log.e("EduPlanView12", "mszIsGoyongControlMessage is " + appId);
			// goyongControlTime is read as minutes, and its first tick after 100 ms already
			// subtracts one second.
			limitTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
			Log.e("EduPlanView12", "mLimitGoyongTime is " + limitTimeMs);
			limitTimerHandler.sendEmptyMessageDelayed(0, 100);
		}
		btnWidget = (ImageButton) findViewById(R.id.btn_widjet);
		// Touching this button marks isOnline, which the single-tap handler checks before toggling
		// the controls.
		btnWidget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnline = true;
				}
				return false;
			}
		});

		btnViewModeSwap = (ImageButton) findViewById(R.id.btnViewModeSwap);

		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);

		btnRight = (ImageButton) findViewById(R.id.btnRight);

		// 동영상 재생/멈추기 transion 이미지 background 로 입력(상태에 따라 전환)
		playPauseDrawable = (TransitionDrawable) getResources().getDrawable(
				R.drawable.pause_play);
		// Cross-fading switches the button between its two images: pausePlayback starts the
		// transition, resumePlayback reverses it and seekAndResume resets it.
		playPauseDrawable.setCrossFadeEnabled(true);
		btnPlay.setBackground(playPauseDrawable);

		btnRight.setImageResource(R.drawable.next_btn);

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		topLayout = (FrameLayout) findViewById(R.id.top);
		arrowLayout = (FrameLayout) findViewById(R.id.arrow);
		bottomLayout = (FrameLayout) findViewById(R.id.bottom);

		rootFrame = (FrameLayout) findViewById(R.id.frameLayout1);

		// While isDownloading is set the question and widget buttons are hidden.
		if (isDownloading) {
			ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}

		// Hiding waits for controlsAutoHide, so paused or completed playback keeps the controls on
		// screen.
		controlHideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (controlsAutoHide)
					hideControls();
			}
		};
		// Each check either stops at the error dialog or schedules the next one.
		networkCheckHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isNetworkConnected()) {
					showNetworkErrorDialog();
				} else {
					networkCheckHandler.sendEmptyMessageDelayed(0, 10000);
				}
			}
		};

		arrowPopup = (FrameLayout) findViewById(R.id.arrow_popup);
		bottomPopup = (FrameLayout) findViewById(R.id.bottom_popup);
		bottomLayout.setVisibility(View.GONE);

		btnArrowLeft = (ImageButton) arrowPopup.findViewById(R.id.btn_arrowLeft);
		btnArrowRight = (ImageButton) arrowPopup.findViewById(R.id.btn_arrowRight);

		txtArrowLeft = (TextView) arrowPopup.findViewById(R.id.txt_arrowLeft);
		txtArrowRight = (TextView) arrowPopup.findViewById(R.id.txt_arrowRight);

		// enabled chooses whether the controls start shown or hidden; onLeftClick and onRightClick
		// set it true before leaving the page.
		if (enabled) {
			showControls();
		} else {
			hideControls();
		}
		totalTime = (TextView) findViewById(R.id.totalTime);
		currentTime = (TextView) findViewById(R.id.currentTime);
		currentTimePopup = (TextView) findViewById(R.id.currentTime_popup);
		totalTimePopup = (TextView) findViewById(R.id.totalTime_popup);
		indicatorTotalTime = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		indicatorTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);
		pageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
		pageNow = (TextView) findViewById(R.id.tvPageNow_new);
		popImgLayout = (FrameLayout) findViewById(R.id.popImgView);
		imageFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		imageFlipper.setFocusable(true);
		imageFlipper.setFocusableInTouchMode(true);
		// The flipper receives the display width in pendingIndex and the display height in
		// lastIndex.
		imageFlipper.pendingIndex = getWindowManager().getDefaultDisplay()
				.getWidth();
		imageFlipper.lastIndex = getWindowManager().getDefaultDisplay()
				.getHeight();
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		int seek1 = (int) getResources().getDimensionPixelOffset(
				R.dimen.seekbar);
		int seek2 = (int) getResources().getDimensionPixelOffset(
				R.dimen.seekbar2);
		seekBar.setPadding(seek1, 0, seek2, 0);
		// When isLandscape is set and isFinishedPage is not, the speed button is hidden and the
		// seek bar disabled until the completion listener enables it.
		if (LorralioActivity.isLandscape && !LorralioActivity.isFinishedPage ) {
			findViewById(R.id.btn_speed).setVisibility(View.GONE);
			seekBar.setClickable(false);
			seekBar.setEnabled(false);
		}

		seekBarPopup = (SeekBar) findViewById(R.id.seekBar_popup);
		seekBarPopup.setOnSeekBarChangeListener(seekBarPopupListener);
		// windowParams starts from originalBrightness, the value the brightness scroll stores; it
		// takes effect on the next setAttributes call.
		windowParams = getWindow().getAttributes();
		windowParams.screenBrightness = originalBrightness;

		volumeIcon = (ImageView) findViewById(R.id.iv_volume_center);
		brightIcon = (ImageView) findViewById(R.id.iv_bright_center);
		centerText = (TextView) findViewById(R.id.tv_center);
		centerItem = (LinearLayout) findViewById(R.id.video_center_item);
		// Fired 700 ms after the last volume or brightness change to fade the center indicator.
		centerHideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideCenterIndicator();
			}
		};
		videoView = (LorralioMediaView) findViewById(R.id.vvEduMovie);
		mediaControl = videoView;
		// The MediaController is anchored to llViewMain and drives videoView.
		mediaController = new MediaController(this);
		mediaController.setAnchorView(findViewById(R.id.llViewMain));
		mediaController.setMediaPlayer(mediaControl);
		mediaController.setEnabled(true);
		resolutionSpinner = (Spinner) findViewById(R.id.btn_res);
		speedSpinner = (Spinner) findViewById(R.id.btn_speed);

		/**
		 * 배속기능 initialize
		 */
		speedOptions.add(PlayerSettingValue.SpeedOption.DOUBLESPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.HIGHSPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.MIDSPEED);
		speedOptions.add(PlayerSettingValue.SpeedOption.LOWSPEED);
		ArrayList<String> speedItems = new ArrayList<String>();
		speedItems.add(PlayerSettingValue.SpeedOption.DOUBLESPEED.getLabel());
		speedItems.add(PlayerSettingValue.SpeedOption.HIGHSPEED.getLabel());
		speedItems.add(PlayerSettingValue.SpeedOption.MIDSPEED.getLabel());
		speedItems.add(PlayerSettingValue.SpeedOption.LOWSPEED.getLabel());
		// Labels are added in the same order as speedOptions, so one spinner position indexes both
		// lists.
		ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(this,
				R.layout.speed_menu, speedItems);
		speedAdapter.setDropDownViewResource(R.layout.sprin_drop);
		speedSpinner.setAdapter(speedAdapter);

		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Each choice pauses the video, stores the new speed through ProperyUtil and
				// starts again only if playback was active.
				PlayerSettingValue.SpeedOption select = speedOptions.get(pos);
				switch (select) {
				case LOWSPEED:
					videoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getSpeed());

					if (playbackActive) videoView.start();
					break;
				case MIDSPEED:
					videoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.MIDSPEED.getSpeed());
					if (playbackActive) videoView.start();
					break;
				case HIGHSPEED:
					videoView.pause();
					ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.HIGHSPEED.getSpeed());
					if (playbackActive) videoView.start();
					break;
				case DOUBLESPEED:
					videoView.pause();
					ProperyUtil
							.setPlayerSpeed(PlayerSettingValue.SpeedOption.DOUBLESPEED.getSpeed());
					if (playbackActive) videoView.start();
					break;
				default:
					break;
				}
				// Clearing isOnline lets taps toggle the controls again, and the controls hide 5
				// seconds after a choice.
				isOnline = false;
				controlHideHandler.removeMessages(0);
				controlHideHandler.sendEmptyMessageDelayed(0, 5000);

			}

			// With nothing selected the side menu closes and the controls hide after 2 seconds.
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onHideWidjet(null);
				isOnline = false;
				controlHideHandler.removeMessages(0);
				controlHideHandler.sendEmptyMessageDelayed(0, 2000);

			}
		});
		// On finger up the spinner is marked as in use and auto-hide is cancelled before the event
		// reaches the spinner; other actions are left to it.
		speedSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motion) {
				if (motion.getAction() == MotionEvent.ACTION_UP) {
					isOnline = true;
					controlHideHandler.removeMessages(0);
					return view.onTouchEvent(motion);
				}
				return false;
			}
		});

		// Position 3 is LOWSPEED, and the matching speed is also stored directly.
		speedSpinner.setSelection(3);
		ProperyUtil.setPlayerSpeed(PlayerSettingValue.SpeedOption.LOWSPEED.getSpeed());
		// The speed spinner is hidden below API level 23.
		if (Build.VERSION.SDK_INT < 23) {
			speedSpinner.setVisibility(View.GONE);
		}

		/**
		 * 해상도 기능 initialize
		 */
		resolutionOptions
				.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION);
		resolutionOptions
				.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION);
		resolutionOptions
				.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION);
		ArrayList<String> readItems = new ArrayList<String>();
		readItems.add(PlayerSettingValue.ResolutionOption.LOWRESOLUTION.getLabel());
		readItems.add(PlayerSettingValue.ResolutionOption.MIDRESOLUTION.getLabel());
		readItems.add(PlayerSettingValue.ResolutionOption.HIGHRESOLUTION.getLabel());
		ArrayAdapter<String> readAdapter = new ArrayAdapter<String>(this,
				R.layout.speed_menu, readItems);
		readAdapter.setDropDownViewResource(R.layout.sprin_drop);
		resolutionSpinner.setAdapter(readAdapter);
		// The starting choice comes from PlayerSettingValue.resolutionIndex.
		resolutionSpinner.setSelection(PlayerSettingValue.resolutionIndex);
		resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					PlayerSettingValue.ResolutionOption select = resolutionOptions
							.get(pos);
					// The position is captured before the pause so that playback stays at the same
					// point after a resolution change, restarting only if it was playing.
					int p = videoView.getCurrentPosition();

					// Nothing is paused or moved before a video URI has been set.
					if (videoView.getmUri() != null) {
						videoView.pause();
						videoView.requestFocus();
						switch (select) {
						default:
							videoView.seekTo(p);
							if (playbackActive) videoView.start();
							break;
						}
					}
					isOnline = false;
					controlHideHandler.removeMessages(0);
					controlHideHandler.sendEmptyMessageDelayed(0, 5000);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					onHideWidjet(null);
					isOnline = false;
					controlHideHandler.removeMessages(0);
					controlHideHandler.sendEmptyMessageDelayed(0, 2000);
				}
			});
		resolutionSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motion) {
				if (motion.getAction() == MotionEvent.ACTION_UP) {
					isOnline = true;
					controlHideHandler.removeMessages(0);
					return view.onTouchEvent(motion);
				}
				return false;
			}
		});

		/**
		 * 제스쳐 관련 코드 부분
		 */
		gestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {
					// A fling turns a popup page only when horizontal speed is above
					// LorralioActivity.imageMaxWidth, vertical speed is below imageMaxHeight and
					// no seek bar drag is in progress.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
						boolean result = false;
						if (Math.abs(velocityX) > LorralioActivity.imageMaxWidth && Math.abs(velocityY) < LorralioActivity.imageMaxHeight && !seeking) {
							// enabled records whether the arrow layout was visible at the time of
							// the fling.
							if (arrowLayout.getVisibility() == View.VISIBLE) {
								enabled = true;
							} else {
								enabled = false;
							}
							// A leftward fling has negative X velocity and moves to the next page;
							// a rightward one moves back, neither going past the first or last
							// page.
							if (velocityX < 0) {
								if (popImgLayout.getVisibility() == View.VISIBLE) {
									if (currentPageNum < pageCount) {
										nextImage();
									}
								}
							} else {
								if (popImgLayout.getVisibility() == View.VISIBLE) {
									if (currentPageNum > 1) {
										prevImage();
									}
								}
							}
							result = true;
						}
						return result;
					}

					// In the popup a tap shows or hides the popup arrows and bottom bar; on the
					// video the tap is routed by the state flags below.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (popImgLayout.getVisibility() == View.VISIBLE) {
							togglePopup();
						} else {
							// With isOnline set a tap only clears it, and only when
							// isStatusBarShown is set.
							if (isOnline) {
								if (isStatusBarShown) {
									isOnline = false;
									controlHideHandler.removeMessages(0);
								}
							} else {
								if (rightMenu.getVisibility() == View.VISIBLE) {
									onHideWidjet(null);
									controlHideHandler.removeMessages(0);
									controlHideHandler.sendEmptyMessageDelayed(0, 5000);
								} else {
									// The first tap after pausePlayback is used up here, so the
									// controls do not also toggle.
									if (tapIgnored) {
										tapIgnored = false;
									} else {
										toggleControls();
									}
								}
							}
						}

						return super.onSingleTapConfirmed(e);
					}
 
					@Override
					public boolean onDoubleTap(MotionEvent e) {
 
						return super.onDoubleTap(e);
					}

					// Vertical drags change volume or brightness, but only while the bottom
					// controls are hidden and the event is a move.
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Returning true consumes the scroll; with the controls visible it is left
						// to the views below.
						if (bottomLayout.getVisibility() != View.VISIBLE
								&& e2.getAction() == MotionEvent.ACTION_MOVE) {
							videoWidth = videoView.getWidth();
							// The horizontal step must stay below imageMaxHeight; each event with
							// a vertical step over 3 px changes the value by 0.01, and a finger
							// moving up gives positive distanceY and raises it.
							if (Math.abs(distanceX) < LorralioActivity.imageMaxHeight) {
								// E.g. on the right half, volume 0.30 becomes 0.31 and the
								// indicator shows 31.
								if (videoWidth / 2 < e2.getX()) // 볼륨
								{
									if (distanceY > 3) {
										float calcVolume = videoView.getVolume() + 0.01f;
										showCenterIndicator((int) (calcVolume * 100), true);
										videoView.setVolume(calcVolume);
									} else if (distanceY < -3) {
										float calcVolume = videoView.getVolume() - 0.01f;
										showCenterIndicator((int) (calcVolume * 100), true);
										videoView.setVolume(calcVolume);
									}
								} else {
									if (distanceY > 3)
									{
										// Raising stops once brightness passes 0.99 and lowering
										// once it drops below 0.01, which keeps it roughly within
										// 0 to 1.
										if (windowParams.screenBrightness <= 0.99f) {
											windowParams.screenBrightness += 0.01f;
											// The new level is written to originalBrightness as
											// well as the window, so the next onCreate starts from
											// it.
											LorralioActivity.originalBrightness = LorralioActivity.windowParams.screenBrightness;
											getWindow().setAttributes(windowParams);
											showCenterIndicator((int) (LorralioActivity.windowParams.screenBrightness * 100), false);
										}

									} else if (distanceY < -3)
									{
										if (LorralioActivity.windowParams.screenBrightness >= 0.01f) {
											LorralioActivity.windowParams.screenBrightness -= 0.01f;
											LorralioActivity.originalBrightness = LorralioActivity.windowParams.screenBrightness;
											getWindow().setAttributes(windowParams);
											showCenterIndicator((int) (LorralioActivity.windowParams.screenBrightness * 100), false);
										}
									}
								}
							}
							return true;
						}
						return false;
					}

				});

		/**
		 * 인텐트로 넘겨받은 정보를 처리
		 */
		Bundle extras = getIntent().getExtras();
		// Without extras jsonItem is "", and new JSONObject("") throws JSONException, caught
		// below, after finish() has already been called.
		String jsonItem = extras == null ? "" : extras.getString("jsonItem");
		/** 읽은 객체/페이지 정보 */
		if (extras != null) {
			subjCode = extras == null ? "" : extras.getString("subjCode");
			objectNo = extras.getInt("objectNo");
			pageNo = extras.getInt("pageNo");
			// The two numbers from getCurrentPageNo fill the total and current page labels.
			int[] pageAry = getCurrentPageNo(objectNo, pageNo);
			pageTotal.setText("" + pageAry[0]);
			pageNow.setText("" + pageAry[1]);
		} else {
			Toast.makeText(EduContView12.this, "과정정보가 없습니다.", 3000).show();
			finish();
		}
		try {

			JSONObject json = new JSONObject(jsonItem);
			String mainFile = json.getString("mainFile");
			// debugMode plays pendingUrl; an http or https mainFile is used as is; otherwise it is
			// appended to cdnBaseUrl.
			if (debugMode) {
				mainFileUrl = pendingUrl;
			} else {
				if (mainFile.contains("http://") || mainFile.contains("https://")) {
					mainFileUrl = mainFile;
				} else {
					String lessonUrl = cdnBaseUrl;
					// For an rtsp base, mainFile's ".mp4" becomes ".smil", the base's "rtsp"
					// becomes "http" and "mp4" becomes "smil", and "/playlist.m3u8" is appended;
					// e.g. mainFile "a/b.mp4" ends in "a/b.smil/playlist.m3u8".
					if (cdnBaseUrl.contains("rtsp://")) {
						String videoPath = mainFile.replace(".mp4", ".smil");
						mainFileUrl = lessonUrl.replace("rtsp", "http").replace("mp4","smil") + videoPath + "/playlist.m3u8";
					} else {
						mainFileUrl = cdnBaseUrl + mainFile;
					}
				}
			}

			Log.i(getLocalClassName(), "[mszMainFile]=========================="+ mainFileUrl);
			String subFile = json.getString("subFile");
			
			
			if (courseCode.contains("mContents1")) {
				if (isRefreshing) {
					subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;		
				} else {
					subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
				}
			} else {
				subFileUrl = courseCode + subFile;
			}
			Log.i(getLocalClassName(), "[mszSubFile]=========================="+ subFileUrl);

			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
			objectView = (TextView) findViewById(R.id.txtIndicatorObject);

			// 동영상과 화면을 다 설정한 다음에 initiate
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new PageInfoTask().execute();
				}
			};
			// PageInfoTask runs on the main thread 500 ms later.
			h.sendEmptyMessageDelayed(0, 500);

			/**
			 * 동영상과 이미지를 연결하는 Sync 정보
			 */
			int total_page = Integer.parseInt(json.getString("syncTotalPage"));
			// Sync times load only when syncTotalPage is above 0; otherwise syncTimes stays null
			// and both position syncing and popup jumps are skipped.
			if (total_page > 0) {
				syncEntries = getObjectPages(objectNo, pageNo);
				syncTimes = buildSyncTimes();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The seek bar max is the duration in milliseconds, so progress maps one-to-one onto
		// player positions.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				videoDuration = player.getDuration();
				seekBar.setMax(videoDuration);
				seekBar.setProgress(0);
				int sec = videoDuration / 1000;
				String sTimeNow = formatTime(sec);
				indicatorTotalTime.setText(sTimeNow);
				indicatorTimeRun.setText("00:00");
				totalTime.setText(" / " + sTimeNow);
				currentTime.setText("00:00");
				// Set by onResume; when the player has to prepare again, the seek to lastPosition
				// is repeated once here.
				if (resumeAfterPrepare) {
					seekAndResume(lastPosition);
					resumeAfterPrepare = false;
				}
			}
		});

		// At the end the controls stop auto-hiding, the play icon becomes replay, the next button
		// appears, and the bar and labels are pinned to the full duration with the controls kept
		// up.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				controlsAutoHide = false;
				playbackCompleted = true;
				btnPlay.setBackground(getResources().getDrawable(
						R.drawable.replay));
				btnRight.setVisibility(View.VISIBLE);
				// With isLandscape set, completion turns on the seek bar and seekUnlocked for the
				// rest of this screen, which also lifts the next-page lock in moveNext.
				if (LorralioActivity.isLandscape) {
					seekBar.setClickable(true);
					seekBar.setEnabled(true);
					seekUnlocked = true;
				}
				playbackActive = false;
				int sec = videoDuration / 1000;
				String sTimeNow = formatTime(sec);
				indicatorTimeRun.setText(sTimeNow);
				currentTime.setText(sTimeNow);
				seekBar.setProgress(videoDuration);
				showControlsNoTimeout();
				controlHideHandler.removeMessages(0);
			}
		});

		// Shown before playback starts; the buffering check dismisses it once the player reports
		// playing, and the user can also cancel it.
		progressDialog3 = ProgressDialog.show(appContext, null, LorralioActivity.bufferingMessage, true, true);
		loadingDialogShown = true;

		// Playback starts one second later, on the timer's finish.
		new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				startPlayback();
			}
		}.start();
		
		// The toast shows when subjCode differs from LorralioApplication.baseHost or chapter
		// differs from pendingCount, and both are then updated, so it shows once per change.
		if(!subjCode.equals(LorralioApplication.baseHost)) {
			Toast.makeText(getApplicationContext(),"스트리밍 강의입니다",Toast.LENGTH_SHORT).show();
			LorralioApplication.baseHost = subjCode; 
			LorralioApplication.pendingCount = chapter;
		}else {
			if(chapter != LorralioApplication.pendingCount) {
				Toast.makeText(getApplicationContext(),"스트리밍 강의입니다",Toast.LENGTH_SHORT).show();
				LorralioApplication.pendingCount = chapter;
			}
		}
		// saveProgress runs here only when LorralioApplication.initialized is set.
		if(LorralioApplication.initialized) {
			saveProgress(true);	
		}
	}

	/**
	 * Pauses the video and, unless the activity is finishing, shows a dialog that cannot be
	 * cancelled and whose only button calls exitApp.
	 */
	public void showNetworkErrorDialog() {
		pausePlayback();
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(EduContView12.this)
					.setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
					.setMessage("네트워크가 끊어 졌습니다.\n네트워크 상태 확인 하시고 다시 실행해 주세요.\n")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							exitApp();
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * Starts the buffering check, then plays according to movieType; any other movieType plays
	 * nothing.
	 */
	public void startPlayback() {
		bufferingHandler.sendEmptyMessageDelayed(0, 200);
		String scheme = mainFileUrl;
		if (movieType.equals("download")) {
			// The local copy is named message_lesson_<last URL segment> in the application's
			// downloadDir; e.g. message "M", lesson "L" and a URL ending "lec01.mp4" give
			// M_L_lec01.mp4.
			String[] mainFileTemp = mainFileUrl.split("/");
			String baseName = mainFileTemp[mainFileTemp.length - 1];
			String fileName = message + "_" + lesson + "_" + baseName;
			String principalPath = ((LorralioApplication) getApplication()).downloadDir
					+ "/" + fileName;
			File principalFile = new File(principalPath);
			// A missing file falls back to streaming mainFileUrl, and baseName becomes "dumy.mp4"
			// so the extension check still passes.
			if (!principalFile.exists()) {
				principalPath = mainFileUrl;
				baseName = "dumy.mp4";
			}
			String fileExtension = FileUtils.getFileExtension(baseName
					.toLowerCase());
			// Only an mp4 extension plays; anything else shows a toast and closes the screen.
			if ("mp4".equals(fileExtension)) {
				playVideo(principalPath);
			} else {
				Toast.makeText(appContext, "지원하지 않는 확장자입니다.", 3000).show();
				finish();
			}
		} else if (movieType.equals("streaming")) {
			// The stream is checked with UrlChecker first; if it is not available, an alert closes
			// the screen when confirmed.
			if (!UrlChecker.isUrlAvailable(scheme)) {
				showAlertDialog(
						"파일을 찾을 수 없습니다.\n지속적으로 학습이 불가할 경우 고객센터에 문의바랍니다.",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				return;
			}

			// streaming player from server.
			playVideo(scheme);
		}
	}

	/**
	 * Sets the URI and starts the player, marks playback active and starts the 200 ms poll; any
	 * exception shows a toast and finishes the screen.
	 */
	private void playVideo(String url) {
		try {
			videoUri = Uri.parse(url);
			videoView.setVideoURI(videoUri);
			videoView.requestFocus();
			// When Main.isPreview2 is false, the replay row for subjCode:videoUri decides where
			// playback starts.
			if(!Main.isPreview2) {
				if(playbackDb.countReplay(subjCode+":"+videoUri)==0) {
			         videoView.start();
				}else {
					Cursor c = playbackDb.fetchReplay(subjCode+":"+videoUri);
					String replay_time_num = c.getString(c.getColumnIndexOrThrow("movie_replay_time_num"));
					String replay_time_all = c.getString(c.getColumnIndexOrThrow("movie_replay_time_all"));
					int n_replay_time_num = 0;
					int n_replay_time_all = 0;
					n_replay_time_num= Integer.parseInt(replay_time_num);
					n_replay_time_all= Integer.parseInt(replay_time_all);
					// A saved position at or past the saved length restarts from 0; e.g. 300000 of
					// 600000 resumes at 300000 ms.
					if(n_replay_time_num>=n_replay_time_all) {
						videoView.seekTo(0);
						videoView.start();
					}else {
						// The buffering check resumes at lastPosition, so the saved point is kept there.
						lastPosition = n_replay_time_num;
						videoView.seekTo(n_replay_time_num);
						videoView.start();
					}
				}
			}else {
				videoView.start();
			}
			// Set after start so the seek bar listener and buffering check treat the video as
			// playing.
			playbackActive = true;
			progressHandler.sendEmptyMessageDelayed(0, 200);
		} catch (Exception e) {
			Toast.makeText(appContext, "동영상을 재생할 수 없습니다.", 3000).show();
			finish();
		}
		awaitingEndResponse = false;
	}

	/**
	 * Runs on the loader's background thread and fills pageImagePaths with image file names, which
	 * showPageImages later joins to the folder path.
	 */
	public void preparePageImages() {
		String localUrl = subFileUrl;
		String[] mainFileTemp = localUrl.split("/");
		String baseName = "";
		if (mainFileTemp != null) {
			baseName = mainFileTemp[mainFileTemp.length - 1];
		}
		String[] mainName = baseName.split("\\.");
		savedFileName = "";
		if (mainName != null) {
			// The folder name uses the text before the first dot; e.g. a URL ending "pages.zip"
			// with message "M" and lesson "L" gives M_L_pages.
			savedFileName = message + "_" + lesson + "_" + mainName[0];
		}
		String principalDir = storageDirectory + "/" + defaultCategory;
		String savePath = principalDir + "/" + savedFileName;
		File saveDir = new File(savePath);
		// An existing folder is reused by listing its jpg files without downloading again.
		if (saveDir.exists()) {
			pageImagePaths = FileUtils.listFilesByExtension(saveDir, "jpg");
		} else {
			String[] mainFileTemp2 = subFileUrl.split("/");
			String baseName2 = mainFileTemp2[mainFileTemp2.length - 1];
			String fileName2 = message + "_" + lesson + "_" + baseName2;
			String principalPath2 = ((LorralioApplication) getApplication()).downloadDir
					+ "/" + fileName2;

			// Otherwise the file is downloaded into the category folder and handed with the target
			// folder to FileUtils.copyAndListImages, whose flag is true for every movieType except
			// download.
			String actualName = FileUtils.downloadFile(localUrl, principalDir);
			pageImagePaths = FileUtils.copyAndListImages(principalDir + "/" + actualName, savePath,
					!movieType.equals("download"));
		}
	}

	/**
	 * Fades the indicator to transparent over 500 ms but leaves it VISIBLE; showCenterIndicator
	 * sets the alpha back to 1.
	 */
	private void hideCenterIndicator() {
		centerItem.animate().alpha(0f).setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
	}

	/**
	 * @effect 페이지 이미지 확장자를 확인한 후 뷰어를 실행한다.
	 */
	private void onImagesLoaded() {
		// Only the first entry's extension is checked; jpg goes to showPageImages, and anything
		// else or an empty or null list shows a toast and closes the screen. The buffering dialog
		// is dismissed in every case.
		if (pageImagePaths != null && pageImagePaths.size() > 0) {
			String principalPath = pageImagePaths.get(0) != null ? pageImagePaths
					.get(0) : ".";
			if ("jpg".equals(FileUtils.getFileExtension(principalPath
					.toLowerCase()))) {
				showPageImages(pageImagePaths);
			} else {
				Toast.makeText(appContext, "지원하지 않는 확장자입니다.", 1).show();
				finish();
			}
		} else {
			Toast.makeText(appContext, "파일을 찾을 수 없습니다.", 1).show();
			finish();
		}
		if (progressDialog3 != null)
			progressDialog3.dismiss();
		awaitingEndResponse = false;
	}

	/**
	 * The first call always builds, since lastPageShown starts at 9999; later calls rebuild only
	 * when the page differs from lastPageShown. The three ImageViews are handed to the flipper,
	 * which takes the full path list.
	 */
	private void showPageImages(List<String> array) {
		if (array != null && array.size() > 0) {
			if (lastPageShown != currentPageNum) {
				popImgLayout.setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_flipper_01);

				ImageView imageView2 = (ImageView) findViewById(R.id.iv_flipper_02);

				ImageView imageView3 = (ImageView) findViewById(R.id.iv_flipper_03);
				ArrayList<String> fullPathList = new ArrayList<String>();
				String folderName = storageDirectory + "/" + defaultCategory
						+ "/" + savedFileName;
				for (int index = 0; index < array.size(); index++) {
					fullPathList.add(folderName + "/" + array.get(index));
				}
				ImageView[] flipperViews = { imageView1, imageView2, imageView3 };
				imageFlipper.setImages(fullPathList, flipperViews);
				pageCount = fullPathList.size();
				// The popup seek bar is 0-based over pages. Example: 12 images give max 11, and
				// page 5 maps to progress 4. The progress is set first: setMax reports the
				// progress to the listener, which takes it as the current page.
				seekBarPopup.setProgress(currentPageNum - 1);
				seekBarPopup.setMax(pageCount - 1);
				// currentPageNum is clamped to 1 through pageCount before the flipper shows it;
				// e.g. 15 with 12 images becomes 12.
				if (currentPageNum <= 1) {
					currentPageNum = 1;
				} else if (currentPageNum >= pageCount) {
					currentPageNum = pageCount;
				}
				imageFlipper.setCurrentImageView(currentPageNum - 1);
				totalTimePopup.setText("" + pageCount);
				currentTimePopup.setText("" + currentPageNum);
				lastPageShown = currentPageNum;
				updatePageButtons(seekBarPopup.getProgress());
			}
		} else {
			Toast.makeText(appContext, "파일을 찾을 수 없습니다.", 1).show();
			finish();
		}

	}

	/**
	 * 동영상과 이미지를 동기화하기 위한 데이터 정보 List 추출
	 */
	private ArrayList<String> buildSyncTimes() {
		// Takes one "start" string per sync entry, in order; an entry without it is logged and
		// left out.
		ArrayList<String> times = new ArrayList<String>();
		for (int i = 0; i < this.syncEntries.size(); i++) {
			JSONObject obj = (JSONObject) this.syncEntries.get(i);
			try {
				times.add(obj.getString("start").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return times;
	}

	/**
	 * Start times are whole seconds; e.g. "95" gives 95000. pageIndex must be within the list.
	 */
	private int getSyncTimeMs(ArrayList<String> syncTimes, int pageIndex) {
		return Integer.parseInt(syncTimes.get(pageIndex)) * 1000;
	}

	/**
	 * Switches between pause and resume by asking the player, and hides the next button either
	 * way.
	 */
	public void onPlayClick(View view) {
		if (videoView.isPlaying()) {
			pausePlayback();
		} else {
			resumePlayback();
		}
		btnRight.setVisibility(View.GONE);
	}

	/**
	 * Pauses, seeks and starts again, then restarts the poll and the 5-second auto-hide. The
	 * play/pause drawable is reset to its starting state, replacing the replay icon if completion
	 * set one.
	 */
	private void seekAndResume(int position) {
		videoView.pause();
		videoView.seekTo(position);
		videoView.start();
		playbackActive = true;
		controlsAutoHide = true;
		progressHandler.sendEmptyMessageDelayed(0, 200);
		playPauseDrawable.resetTransition();
		btnPlay.setBackground(playPauseDrawable);
		btnRight.setVisibility(View.GONE);
		controlHideHandler.removeMessages(0);
		controlHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 현재 동영상 재생시간에 연동한 이미지 페이지 정보를 갱신한다.
	 */
	private void syncPageToPosition() {
		// Needs at least two start times. It picks the last page whose start in seconds is not
		// after the position; e.g. starts 0, 30, 75 at 40000 ms give index 1, page 2. A start of 0
		// on any later page counts as 100000 seconds, so the search stops before it.
		if (syncTimes == null || syncTimes.size() <= 1) {
			return;
		}
		int currentPositionMs = videoView.getCurrentPosition();
		int newPage = syncTimes.size() - 1;
		for (int i = 0; i < syncTimes.size(); i++) {
			int milliSec = Integer.parseInt(syncTimes.get(i));
			if (milliSec == 0 && i != 0) {
				milliSec = 100000;
			}
			if (milliSec * 1000 > currentPositionMs) {
				newPage = i - 1;
				break;
			}
		}
		// A position before the first start still maps to the first page.
		if (newPage < 0) {
			newPage = 0;
		}
		currentPageNum = newPage + 1;
		// The popup bar only follows when the popup is visible; its listener then updates the
		// image and labels.
		if (popImgLayout.getVisibility() == View.VISIBLE) {
			seekBarPopup.setProgress(newPage);
		}
	}

	/**
	 * Hours appear only when there are any; e.g. 3725 s gives "01:02:05", and 125 s gives "02:05".
	 */
	private String formatTime(int sec) {
		int hour = sec / 3600;
		int min = (sec % 3600) / 60;
		int second = sec % 60;
		DecimalFormat mFormat = new DecimalFormat("00");
		String sTimeNow = "";
		if (hour > 0)
			sTimeNow = mFormat.format(hour) + ":"+ mFormat.format(min) + ":" + mFormat.format(second);
		else
			sTimeNow = mFormat.format(min) + ":" + mFormat.format(second);
		return sTimeNow;
	}

	public void onShowWidjet(View view) {
		showLayout(view, rightMenu, topLayout, arrowLayout, bottomLayout);
	}

	public void onHideWidjet(View view) {
		hideLayout(view, rightMenu, topLayout, arrowLayout, bottomLayout);
	}

	/**
	 * The side menu is always closed first; the top layout's visibility then decides whether the
	 * controls hide or show.
	 */
	public void toggleControls() {
		if (rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		if (topLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * Only layouts that are visible get a fade, so hiding twice does not animate again.
	 */
	public void hideControls() {
		if (topLayout.getVisibility() == View.VISIBLE) {
			Animation fadeOut = AnimationUtils.loadAnimation(EduContView12.this,R.anim.top_fade_out);
			topLayout.startAnimation(fadeOut);
		}
		topLayout.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			Animation bottomFadeOut = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_out);
			bottomLayout.startAnimation(bottomFadeOut);
		}
		bottomLayout.setVisibility(View.GONE);
		rootFrame.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * Shows everything with a fade and restarts the 5-second auto-hide.
	 */
	public void showControls() {
		Animation fadeIn = AnimationUtils.loadAnimation(EduContView12.this, R.anim.top_fade_in);
		topLayout.startAnimation(fadeIn);
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);
		Animation bottomFadeIn = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_in);
		bottomLayout.startAnimation(bottomFadeIn);
		bottomLayout.setVisibility(View.VISIBLE);
		rootFrame.setBackgroundColor(Color.parseColor("#26000000"));
		controlHideHandler.removeMessages(0);
		controlHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Same as showControls but with no auto-hide; the completion listener uses it to keep the
	 * controls up.
	 */
	public void showControlsNoTimeout() {
		Animation fadeIn = AnimationUtils.loadAnimation(EduContView12.this, R.anim.top_fade_in);
		topLayout.startAnimation(fadeIn);
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);
		Animation bottomFadeIn = AnimationUtils.loadAnimation(EduContView12.this, R.anim.bottom_fade_in);
		bottomLayout.startAnimation(bottomFadeIn);
		bottomLayout.setVisibility(View.VISIBLE);
		rootFrame.setBackgroundColor(Color.parseColor("#26000000"));
	}

	public void togglePopup() {
		if (arrowPopup.getVisibility() == View.VISIBLE) {
			arrowPopup.setVisibility(View.GONE);
			bottomPopup.setVisibility(View.GONE);
		} else {
			arrowPopup.setVisibility(View.VISIBLE);
			bottomPopup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In the popup this is one image back. Otherwise getNextPosition(-1, ...) gives the target; if
	 * it returns the current object and page and isPreview is set, a dialog ends the preview and
	 * closes the screen. b_eduNextStudyPoint stops the move; else progress is saved when
	 * initialized and setCurrentPage moves on.
	 */
	public void moveBack() {
		if (popImgLayout.getVisibility() == View.VISIBLE) {
			prevImage();
		} else {
			int pageArray[] = getNextPosition(-1, objectNo, pageNo);
			int nextObjectNo = pageArray[0];
			int nextPageNo = pageArray[1];
			if (objectNo == nextObjectNo && pageNo == nextPageNo) {
				if (isPreview) {
					String execMsg = "학습 미리보기를 종료합니다.";
					if (isDownloading) {
						execMsg = "학습을 종료합니다.";
					}
					AlertDialog alertDialog = new AlertDialog.Builder(
							EduContView12.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage(execMsg)
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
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
			} else {
				if(b_eduNextStudyPoint) {
					Log.e("EduPlanView12","b_eduNextStudyPoint "+ b_eduNextStudyPoint);
					return;
				}
				playbackActive = false;
				if (LorralioApplication.initialized) {
					saveProgress(false);
				}
				setCurrentPage(nextObjectNo, nextPageNo);
			}
		}
	}

	/**
	 * canGotoPage gates the move. The limit is set back to its full value, and limitTimeExpired
	 * stops the running countdown from posting again, before the position is saved.
	 */
	public void onLeftClick(View view) {
		if (!canGotoPage()) {
			return;
		}
		limitTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
		limitTimeExpired = true;
		savePlaybackPosition();
		enabled = true;
		moveBack();
	}

	/**
	 * Outside the popup, with isLandscape set and neither seekUnlocked nor isFinishedPage, an
	 * alert blocks the move until the video has ended.
	 */
	public void moveNext() {
		if (popImgLayout.getVisibility() == View.VISIBLE) {
			nextImage();
		} else {
			if (LorralioActivity.isLandscape && !seekUnlocked && !LorralioActivity.isFinishedPage) {
				AlertDialog alertDialog = new AlertDialog.Builder(EduContView12.this).setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림")
						.setMessage("학습시간제어가 있는 과정입니다.\n해당 페이지 모두 학습 후 다음(NEXT)버튼을 눌러주세요.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
							}
						}).show();
			} else {
				int pageArray[] = getNextPosition(1, objectNo, pageNo);
				int nextObjectNo = pageArray[0];
				int nextPageNo = pageArray[1];
				if (objectNo == nextObjectNo && pageNo == nextPageNo) {
					if (isPreview) {
						String execMsg = "학습 미리보기를 완료하였습니다.";
						if (isDownloading) {
							execMsg = "학습을 완료하였습니다.";
						}
						AlertDialog alertDialog = new AlertDialog.Builder(EduContView12.this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle("알림")
								.setMessage(execMsg)
								.setPositiveButton("확인",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												if (isDownloading) {
													isDownloading = false;
													isUploading = true;
												}
												isPreview = false;
												finish();
											}
										}).show();
					}
				} else {
					playbackActive = false;
					if (LorralioApplication.initialized) {
						saveProgress(false);
					}
					setCurrentPage(nextObjectNo, nextPageNo);
				}
			}
		}
	}

	/**
	 * The limit is reset and stopped only when the move will proceed, with the popup open or no
	 * landscape lock; when blocked the countdown keeps running while moveNext shows its alert.
	 */
	public void onRightClick(View view) {
		if (!canGotoPage()) {
			return;
		}
		if (popImgLayout.getVisibility() == View.VISIBLE || !(LorralioActivity.isLandscape && !seekUnlocked && !LorralioActivity.isFinishedPage)) {
			limitTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
			limitTimeExpired = true;
		}
		savePlaybackPosition();
		enabled = true;
		moveNext();
	}

	/**
	 * Pauses, disables the play button and opens the popup; the image loader starts only when
	 * popupShown is false, and btnCloseClick clears it so the next opening loads again.
	 */
	public void btnShowPopupClick(View view) {
		pausePlayback();
		btnPlay.setEnabled(false);
		popImgLayout.setVisibility(View.VISIBLE);
		if (!popupShown) {
			popupShown = true;
			startPrepareTask();
		}
	}

	public void btnCloseClick(View view) {
		resumePlayback();
		popImgLayout.setVisibility(View.GONE);
		btnPlay.setEnabled(true);
		popupShown = false;
	}

	/**
	 * Index 0 hides the left arrow and the last index hides the right; currentPageNum and
	 * lastPageShown are then set from the index, e.g. index 4 gives page 5.
	 */
	public void updatePageButtons(int imageIndex) {
		btnArrowLeft.setVisibility(View.VISIBLE);
		txtArrowLeft.setVisibility(View.VISIBLE);
		btnArrowRight.setVisibility(View.VISIBLE);
		txtArrowRight.setVisibility(View.VISIBLE);
		if (imageIndex <= 0) {
			btnArrowLeft.setVisibility(View.INVISIBLE);
			txtArrowLeft.setVisibility(View.INVISIBLE);
		} else if (imageIndex + 1 >= pageCount) {
			btnArrowRight.setVisibility(View.INVISIBLE);
			txtArrowRight.setVisibility(View.INVISIBLE);
		}
		currentPageNum = imageIndex + 1;
		lastPageShown = currentPageNum;
	}

	/**
	 * The gesture detector sees every touch first; consumed flings and scrolls never reach the
	 * views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Clearing the flags lets the buffering and limit loops end on their next run; the flipper's
	 * shared static bitmap is recycled and the flipper dropped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		playbackActive = false;
		loadingDialogShown = false;
		limitTimeExpired = true;
		if (imageFlipper != null) {
			if (MyViewFlipper.currentBitmap != null) {
				MyViewFlipper.currentBitmap.recycle();
				MyViewFlipper.currentBitmap = null;
			}
			imageFlipper.removeAllViews();
			imageFlipper = null;
		}
		if (progressHandler != null) {
			progressHandler.removeCallbacks(null);
		}
		if (bufferingHandler != null) {
			bufferingHandler.removeCallbacks(null);
		}
	}

	/**
	 * 화면을 벗어날 때 재생 위치를 저장한다.
	 */
	@Override
	public void onPause() {
		// Without external storage onCreate stops before the video view is set up.
		if (videoView != null) {
			savePlaybackPosition();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen restores the last polled position and resumes only if it was
		// playing. resumeAfterPrepare then repeats the seek when the player has to prepare again.
		if (videoView != null && lastPosition > 0) {
			if (playbackActive) {
				resumeAfterPrepare = true;
				seekAndResume(lastPosition);
			} else {
				videoView.seekTo(lastPosition);
			}
		}
	}

	/**
	 * syncPending is raised before setProgress so the popup listener seeks the video to the new
	 * page's start; selectedPage is set first because that seek reads it. E.g. progress 4 moves to
	 * index 3, page 4.
	 */
	public void prevImage() {
		syncPending = true;
		int currentPage = seekBarPopup.getProgress();
		if (currentPage > 0) {
			int pageToShow = currentPage - 1;
			int pageNumber = pageToShow + 1;
			// A target page that is already lastPageShown is not slid again, though the arrows are
			// still refreshed.
			if (pageNumber != lastPageShown) {
				selectedPage = pageToShow;
				imageFlipper.slideToImage(true, pageToShow);
				seekBarPopup.setProgress(pageToShow);
				currentPageNum = pageToShow + 1;
				lastPageShown = currentPageNum;
			}
			currentPage = pageToShow;
		}
		updatePageButtons(currentPage);
	}

	/**
	 * Mirror of prevImage one page forward, stopping at index pageCount - 1.
	 */
	public void nextImage() {
		syncPending = true;
		int currentPage = seekBarPopup.getProgress();
		if (currentPage < pageCount - 1) {
			int pageToShow = currentPage + 1;

			int pageNumber = pageToShow + 1;
			if (pageNumber != lastPageShown) {
				selectedPage = pageToShow;
				imageFlipper.slideToImage(false, pageToShow);
				seekBarPopup.setProgress(pageToShow);
				currentPageNum = pageToShow + 1;
				lastPageShown = currentPageNum;
			}
			currentPage = pageToShow;
		}
		updatePageButtons(currentPage);
	}

	/**
	 * Stores duration and position as strings under subjCode:videoUri, skipped when
	 * Main.isPreview2 is set; completed is 1 once the position has reached the duration. A failure
	 * from open is ignored, and the database is closed at the end.
	 */
	public void savePlaybackPosition() {
		firstPlayPending = false;
		try {
			playbackDb.open();
		} catch (Exception e) {
		}
		if (!Main.isPreview2) {
			int length, position;
			position = videoView.getCurrentPosition();
			length = videoView.getDuration();
			int completed = 0;
			if (position >= length) {
				completed = 1;
			}
			if (playbackDb.countReplay(subjCode+":"+videoUri) == 0) {
				playbackDb.insertReplay(subjCode+":"+videoUri, "" + length, "" + position,	"" + completed);
			} else {
				Cursor cursor = playbackDb.fetchReplay(subjCode+":"+videoUri);
				long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				String movie_replay_time_all = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_all"));
				String movie_replay_time_num = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_time_num"));
				String movie_replay_complete = cursor.getString(cursor.getColumnIndexOrThrow("movie_replay_complete"));
				int movieReplayTimeNum = 0;
				movieReplayTimeNum = Integer.parseInt(movie_replay_time_num);
				// An existing row is only updated when the new position is further along; e.g.
				// saved 300000 and now 250000 writes nothing.
				if (position > movieReplayTimeNum) {
					playbackDb.updateReplay(id,subjCode+":"+videoUri, "" + length, "" + position,"" + completed);
				}
			}
		}
		playbackDb.close();
	}

	protected void startPrepareTask() {
		new PageLoadTask().execute();
	}

	/**
	 * Prepares the page images off the main thread while a dialog counts the seconds, then shows
	 * them on the main thread.
	 */
	protected class PageLoadTask extends AsyncTask<Void, Integer, Void> {

		/** loading 화면 */
		protected ProgressDialog progressDialog;
		protected int elapsedSeconds = 0;
		protected android.os.Handler tickHandler = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			preparePageFiles();
			return null;
		}

		/**
		 * A cancelled load only dismisses the dialog.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			finishPageLoad(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EduContView12.this.appContext);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(LorralioActivity.loadingMessage);
			progressDialog.show();
			// Show elapsed time
			tickHandler = new android.os.Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// The tick loop ends once finishPageLoad has cleared progressDialog.
					if (progressDialog == null) {
						elapsedSeconds = 0;
						return;
					}
					elapsedSeconds++;
					progressDialog.setMessage(LorralioActivity.loadingMessage
							+ " (경과시간 : " + elapsedSeconds + " 초)");
					tickHandler.sendEmptyMessageDelayed(0, 1000);
				}
			};
			if (tickHandler != null) {
				tickHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		/**
		 * 페이지 이미지 파일을 준비한다.
		 */
		protected Void preparePageFiles(Void... v) {
			preparePageImages();
			return null;
		}

		/**
		 * After jpg preparation, finalize dialog and page view.
		 */
		protected void finishPageLoad(Void v) {
			// onImagesLoaded runs before the dialog is dismissed and may close the screen when no
			// usable images exist.
			onImagesLoaded();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (tickHandler != null) {
				tickHandler.removeCallbacks(null);
				tickHandler = null;
			}
		}
	}

	public void onGuideSub(View view) {
		onHideWidjet(view);
		pausePlayback();
		onGuide(view);
	}

	public void onDownloadSub(View view) {
		onHideWidjet(view);
		pausePlayback(); // 동영상 중지
		onDownload(view);
	}

	/**
	 * Stops auto-hide and marks the next tap to be ignored, so the tap after pausing does not hide
	 * the controls.
	 */
	public void pausePlayback() {
		controlsAutoHide = false;
		tapIgnored = true; // 다음 한 번의 탭은 무시한다.
		playPauseDrawable.startTransition(200);
		videoView.pause();
		playbackActive = false;
	}

	/**
	 * After completion the drawable is reset rather than reversed, because the replay icon had
	 * replaced it on the button.
	 */
	public void resumePlayback() {
		controlsAutoHide = true;
		if (playbackCompleted) {
			playPauseDrawable.resetTransition();
			btnPlay.setBackground(playPauseDrawable);
			playbackCompleted = false;
		} else {
			playPauseDrawable.reverseTransition(200);
		}
		videoView.start();
		playbackActive = true;
		progressHandler.sendEmptyMessageDelayed(0, 200);
		controlHideHandler.removeMessages(0);
		controlHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * The video is paused before the base class handles the list.
	 */
	@Override
	public void onList(View view) {
		pausePlayback();
		super.onList(view);
	}

	@Override
	public void onQuestion(View view) {
		pausePlayback();
		super.onQuestion(view);
	}

	/**
	 * Setting alpha 1 at once cancels any running fade; each call restarts the 700 ms hide timer,
	 * so the indicator stays up while the drag continues.
	 */
	private void showCenterIndicator(int value, boolean volume) {
		if (centerItem != null) {
			centerItem.animate().alpha(1f).setDuration(0);
			centerItem.setVisibility(View.VISIBLE);
		}
		if (volume) {
			volumeIcon.setVisibility(View.VISIBLE);
			brightIcon.setVisibility(View.GONE);
		} else {
			volumeIcon.setVisibility(View.GONE);
			brightIcon.setVisibility(View.VISIBLE);
		}
		centerText.setText(Integer.toString(value));
		centerHideHandler.removeMessages(0);
		centerHideHandler.sendEmptyMessageDelayed(0, 700);
	}
}
