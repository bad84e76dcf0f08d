/*
 * Shows one lesson page as a series of JPG images and lets the user move through them and on to
 * neighbouring lesson pages. PrepareTask builds imagePaths on a background thread, either from an
 * existing extracted folder or by downloading and unpacking the main file. initPages then passes
 * the images to the MyViewFlipper and sizes the page SeekBar. The bar's zero-based progress is the
 * position that swipes, arrow clicks and dragging all read, and currentPage5 is derived from it.
 * hideHandler hides the bars five seconds after they appear, and countdownHandler counts
 * remainingTime down once a second.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class EduContView22 extends LorralioActivity {

	/**
	 * Progress is the zero-based index of the image on screen; prevImage, nextImage and
	 * onConfigurationChanged read it directly instead of currentPage5.
	 */
	private SeekBar pageSeekBar;
	private TextView pageTotalText;
	private TextView pageNowText;
	private TextView indicatorTimeTotalText;
	private TextView indicatorTimeRunText;
	private TextView totalTimeText;
	private TextView currentTimeText;
	ImageButton widgetButton;
	ImageButton viewModeSwapButton;
	FrameLayout topBar;
	FrameLayout arrowLayout;
	FrameLayout bottomBar;
	LinearLayout rightMenu;
	FrameLayout frameBackground;
	LinearLayout contViewPage;
	/**
	 * Built in onCreate from courseCode and the JSON "mainFile"; its last path segment names both
	 * the cache folder and the downloaded file.
	 */
	String mainFileUrl = "";
	String subFileUrl = "";
	String subjectCode7 = "";
	int objectNo = 1;
	int pageNo = 1;
	/**
	 * Set in showNetworkErrorDialog as message_lesson_name; showImages joins it to
	 * storageDirectory/defaultCategory to rebuild full paths, so it must be set before initPages
	 * runs.
	 */
	String cachedFileName = "";
	/**
	 * Holds bare file names of the page images, filled on the background thread; null means
	 * preparation has not finished, which onConfigurationChanged checks.
	 */
	private List<String> imagePaths;
	Context context;
	private int totalPages = 1;
	/**
	 * One-based page shown, always progress + 1 capped at totalPages by the seek bar listener.
	 */
	private int currentPage5 = 1;
	public Handler hideHandler;
	public GestureDetector gestureDetector;
	/**
	 * True while the seek bar is being dragged; onFling ignores swipes during that time.
	 */
	boolean seekTracking = false;
	boolean pendingFlag = false;
	MyViewFlipper flipper;
	/**
	 * Milliseconds left on the countdown; static, so it is shared by every instance of this
	 * activity.
	 */
	static int remainingTime;
	final String logTag = "EduContView22";
	/**
	 * When true, countdownHandler stops rescheduling itself; onDestroy sets it and the arrow
	 * clicks clear it.
	 */
	boolean timerStopped = false;
	boolean autoHideEnabled = true;
	/**
	 * Set by prevImage and nextImage so the next single tap restarts the hide timer instead of
	 * toggling the bars.
	 */
	boolean pageChanged = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (imagePaths == null) {
			return;
		}
		int oldIdx = pageSeekBar.getProgress();

		// 화면 재설정
		initPages();

		if (oldIdx > 0) {
			flipper.setCurrentImageView(oldIdx);
			pageSeekBar.setProgress(oldIdx);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (context.getPackageName().equals("com.multicampus.kspace.mhme")) {
			// 화면캡쳐 방지
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		}
		findViewById(R.id.btn_guide).setOnClickListener(this);
		Button btnDownloadMgr = (Button) findViewById(R.id.btn_downloadMgr);
		Button btnDownloadMgr_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
		// The download manager button and its shadow are shown and wired only when
		// LorralioApplication.initialized is false.
		if (LorralioApplication.initialized) {
			btnDownloadMgr.setVisibility(View.GONE);
			btnDownloadMgr_shadow.setVisibility(View.GONE);
		} else {
			btnDownloadMgr.setVisibility(View.VISIBLE);
			btnDownloadMgr_shadow.setVisibility(View.VISIBLE);
			btnDownloadMgr.setOnClickListener(this);
		}

		// 고용 플래그가 Y이고, 학습이 진행중일 경우 고용 타이머 동작
		if (carrierName.equals("Y") && studyStatus.equals("ING")) {
			Log.e(logTag, "mszIsGoyong is " + carrierName);
			Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
			Log.e(logTag, "mszIsGoyongControlMessage is " + appId);
			// goyongControlTime is taken as minutes: "30" gives 30 * 60 * 1000 = 1,800,000 ms; the
			// first tick comes after 100 ms and subtracts one second.
			remainingTime = Integer.parseInt(goyongControlTime) * 60 * 1000;
			// 타이머 시작 ~
			countdownHandler.sendEmptyMessageDelayed(0, 100);
			// ~ 타이머 시작
		}

		widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
		// Pressing the widget button sets isOnline, so the next hide message or single tap closes
		// the widget rather than toggling the bars; returning false still lets the click through.
		widgetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnline = true;
				}
				return false;
			}
		});

		viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
		viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		topBar = (FrameLayout) findViewById(R.id.top);
		arrowLayout = (FrameLayout) findViewById(R.id.arrow);
		bottomBar = (FrameLayout) findViewById(R.id.bottom);
		frameBackground = (FrameLayout) findViewById(R.id.frameLayout1);
		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPage.setVisibility(View.GONE);
		if (isDownloading) {
			ImageButton btn_question = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btn_widjet = (ImageButton) findViewById(R.id.btn_widjet);
			btn_question.setVisibility(View.GONE);
			btn_widjet.setVisibility(View.GONE);
		}
		// Message 0 first closes the side widget if isOnline is set, then hides all bars when
		// autoHideEnabled is true; showControls queues it five seconds ahead.
		hideHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (isOnline) {
					onHideWidjet(null);
					isOnline = false;
				}
				if (autoHideEnabled) {
					hideControls();
				}
			}
		};
		// enabled is recorded by onFling from the top bar's visibility and forced true by the
		// arrow clicks, so it decides whether the controls start shown.
		if (enabled) {
			showControls();
		} else {
			hideControls();
		}
		pageTotalText = (TextView) findViewById(R.id.tvPageTotal);
		pageNowText = (TextView) findViewById(R.id.tvPageNow);
		totalTimeText = (TextView) findViewById(R.id.totalTime);
		currentTimeText = (TextView) findViewById(R.id.currentTime);
		indicatorTimeTotalText = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		indicatorTimeRunText = (TextView) findViewById(R.id.tvIndicatorTimeRun);
		flipper = (MyViewFlipper) findViewById(R.id.flipper);
		flipper.setFocusable(true);
		flipper.setFocusableInTouchMode(true);
		// The flipper receives the display width and height in pixels through these two fields.
		flipper.pendingIndex = this.getWindowManager().getDefaultDisplay().getWidth();
		flipper.lastIndex = this.getWindowManager().getDefaultDisplay().getHeight();
		pageSeekBar = (SeekBar) findViewById(R.id.seekBar);
		pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
		int seekPadLeft = getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int seekPadRight = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
		pageSeekBar.setPadding(seekPadLeft, 0, seekPadRight, 0);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.e("dagian", "onSingleTapConfirmed >>>>>>>> ");
				if (isOnline) {
					if (isStatusBarShown) {
						isOnline = false;
						hideHandler.removeMessages(0);
					}
				} else {
					if (rightMenu.getVisibility() == View.VISIBLE) {
						onHideWidjet(null);
						hideHandler.sendEmptyMessageDelayed(0, 5000);
					} else {
						if (pageChanged) {
							pageChanged = false;
							hideHandler.removeMessages(0);
							hideHandler.sendEmptyMessageDelayed(0, 5000);
						} else {
							toggleControls();
						}
					}
				}
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// A swipe counts only when horizontal speed exceeds imageMaxWidth and vertical
				// speed stays below imageMaxHeight; a leftward swipe (negative velocityX) moves
				// forward, and past the last or first image goNext or goPrevious switches lesson
				// page.
				if ((Math.abs(velocityX) > imageMaxWidth) && (Math.abs(velocityY) < imageMaxHeight)) {
					if (!seekTracking) { // seekbar를 움직일때에는 fling 막는다
						if (topBar.getVisibility() == View.VISIBLE) {
							enabled = true;
						} else {
							enabled = false;
						}
						if (velocityX < 0) {
							if (currentPage5 < totalPages) {
								nextImage();
							} else if (currentPage5 == totalPages) {
								goNext();
							}
						} else {
							if (currentPage5 > 1) {
								prevImage();
							} else if (currentPage5 == 1) {
								goPrevious();
							}
						}
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
		});

		Bundle extras = getIntent().getExtras();

		String json = "";
		if (extras != null) {
			json = extras.getString("jsonItem");
		}

		if (extras != null) {
			subjectCode7 = extras.getString("subjCode");
			objectNo = extras.getInt("objectNo");
			pageNo = extras.getInt("pageNo");
			// getCurrentPageNo returns a pair whose first value fills the total label and second
			// the current one.
			int[] pageArr = getCurrentPageNo(objectNo, pageNo);
			pageTotalText.setText("" + pageArr[0]);
			pageNowText.setText("" + pageArr[1]);
		} else {
			// finish() does not end onCreate; with json left empty the JSONObject constructor
			// throws and the catch below skips URL setup.
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			finish();
		}

		try {
			JSONObject jo = new JSONObject(json);
			String mainFile = jo.getString("mainFile");
			String subFile = jo.getString("subFile");
			if (courseCode.contains("mContents1")) {
				if (isRefreshing) {
					mainFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + mainFile;
					subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
				} else {
					mainFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + mainFile;
					subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
				}
			} else {
				mainFileUrl = courseCode + mainFile;
				subFileUrl = courseCode + subFile;
			}
			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
			objectView = (TextView) findViewById(R.id.txtIndicatorObject);
			// PageInfoTask is started half a second later on the main thread through this handler.
			Handler cmdHandler = new Handler() {
				public void handleMessage(Message msg) {
					new PageInfoTask().execute();
				}

			};
			cmdHandler.sendEmptyMessageDelayed(0, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The images load whether or not the JSON parsed; saveProgress(true) runs only when
		// LorralioApplication.initialized is true.
		startLoading();
		if (LorralioApplication.initialized) {
			saveProgress(true);
		}
	}

	/**
	 * Runs on PrepareTask's background thread and only fills imagePaths. Example: mainFileUrl
	 * ending "lesson01.zip" with message "A" and lesson "3" gives cachedFileName "A_3_lesson01";
	 * split on dots keeps only the first segment, so "a.b.zip" yields "a".
	 */
	public void showNetworkErrorDialog() {
		String localFile = mainFileUrl;
		String[] pathSegments = localFile.split("/");
		String fileNameWithPrefix = "";
		if (pathSegments != null) {
			fileNameWithPrefix = pathSegments[pathSegments.length - 1];
		}

		// 확장자 제거한 파일명 추출
		String[] extractedFileName = fileNameWithPrefix.split("\\.");
		if (extractedFileName != null) {
			cachedFileName = message + "_" + lesson + "_" + extractedFileName[0];
		}

		String storageDirectory_DefaultCategory = storageDirectory + "/" + defaultCategory;
		String compressedFile = storageDirectory_DefaultCategory + "/" + cachedFileName;

		File compressedFileDir = new File(compressedFile);
		// An existing folder is reused as is and its jpg files listed; otherwise the main file is
		// downloaded into storageDirectory/defaultCategory and copyAndListImages fills the cache
		// folder from it.
		if (compressedFileDir.exists()) {
			imagePaths = FileUtils.listFilesByExtension(compressedFileDir, "jpg");
		} else {
			String[] taskFileUrl = mainFileUrl.split("/");
			String taskFileName = taskFileUrl[taskFileUrl.length - 1];
			String resolvedTaskFileUrl = message + "_" + lesson + "_" + taskFileName;
			String resolvedTaskFilePath = ((LorralioApplication) getApplication()).downloadDir + "/" + resolvedTaskFileUrl;

			String downloadedFile = FileUtils.downloadFile(localFile, storageDirectory_DefaultCategory);

			compressedFile = storageDirectory + "/" + defaultCategory + "/" + downloadedFile;

			String outputDir = storageDirectory + "/" + defaultCategory + "/" + cachedFileName;

			imagePaths = FileUtils.copyAndListImages(compressedFile, outputDir, false);
		}
		return;
	}

	/**
	 * Needs a non-empty list whose first entry has a lowercase-compared "jpg" extension; only that
	 * entry is checked, and any failure shows a toast and finishes.
	 */
	private void initPages() {
		if (imagePaths != null && imagePaths.size() > 0) {
			String elementPath;
			if (imagePaths.get(0) != null) {
				elementPath = imagePaths.get(0);
			} else {
				elementPath = ".";
			}
			String extension = FileUtils.getFileExtension(elementPath.toLowerCase());
			if ("jpg".equals(extension)) {
				// showImages runs first because it also sets totalPages and the bar maximum, which
				// the lines below then reset.
				showImages(imagePaths);
				totalPages = imagePaths != null ? imagePaths.size() : 0;
				currentPage5 = 1;
				pageSeekBar.setMax(totalPages - 1);
				pageSeekBar.setProgress(0);
				// With one image a max of 0 would leave no room to move the thumb, so max and
				// progress become 1; the listener still reports page min(1 + 1, 1) = 1.
				if (imagePaths.size() == 1) {
					pageSeekBar.setMax(1);
					pageSeekBar.setProgress(1);
				}
				indicatorTimeTotalText.setText("" + totalPages);
				indicatorTimeRunText.setText("" + currentPage5);
				totalTimeText.setText("" + totalPages);
				currentTimeText.setText("" + currentPage5);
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
	 * The three ImageViews are handed to the flipper, which reuses them for all pages; list
	 * entries are turned into absolute paths under the cache folder.
	 */
	private void showImages(List<String> imgList) {
		ImageView[] slideViews = new ImageView[3];
		slideViews[0] = (ImageView) findViewById(R.id.iv_flipper_01);
		slideViews[1] = (ImageView) findViewById(R.id.iv_flipper_02);
		slideViews[2] = (ImageView) findViewById(R.id.iv_flipper_03);

		List<String> filePaths = new ArrayList<String>();
		if (imgList != null && imgList.size() > 0) {
			String path = storageDirectory + "/" + defaultCategory + "/" + cachedFileName;
			for (int i = 0; i < imgList.size(); i++) {
				filePaths.add(path + "/" + imgList.get(i));
			}

			totalPages = filePaths.size();
			pageSeekBar.setMax(totalPages - 1);

			flipper.setImages(filePaths, slideViews);
		} else {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** 위젯 On/Off */
	public void onShowWidjet(View v) {
		// Both delegate to the inherited layout helpers with the side menu, top bar, arrows and
		// bottom bar.
		showLayout(v, rightMenu, topBar, arrowLayout, bottomBar);
	}

	public void onHideWidjet(View v) {
		hideLayout(v, rightMenu, topBar, arrowLayout, bottomBar);
	}

	/** 화면 터치시 Top & Bottom 바 show/hide */
	public void toggleControls() {
		if (rightMenu.getVisibility() == View.VISIBLE) {
			rightMenu.setVisibility(View.GONE);
		}
		if (topBar.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * The fade runs only on bars that are visible, so already hidden bars do not flash; the
	 * dimming overlay is cleared to fully transparent.
	 */
	public void hideControls() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			Animation fade = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
			bottomBar.startAnimation(fade);
		}
		bottomBar.setVisibility(View.GONE);
		if (topBar.getVisibility() == View.VISIBLE) {
			Animation fade = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
			topBar.startAnimation(fade);
		}
		topBar.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		frameBackground.setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * Always animates both bars and dims the background with translucent black; every call queues
	 * one more hide message five seconds ahead.
	 */
	public void showControls() {
		Animation fade = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		topBar.startAnimation(fade);
		topBar.setVisibility(View.VISIBLE);

		arrowLayout.setVisibility(View.VISIBLE);

		fade = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottomBar.startAnimation(fade);
		bottomBar.setVisibility(View.VISIBLE);
		frameBackground.setBackgroundColor(Color.parseColor("#26000000"));
		hideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * getNextPosition returns the current position unchanged when there is no earlier page; only
	 * in preview mode does that lead to a closing dialog, otherwise nothing happens.
	 */
	public void goPrevious() {
		int[] arr = getNextPosition(-1, objectNo, pageNo);
		int nObjNo = arr[0];
		int nPageNo = arr[1];

		if (objectNo == nObjNo && pageNo == nPageNo) {
			if (isPreview) {
				String msg = "학습 미리보기를 종료합니다.";
				if (isDownloading)
					msg = "학습을 종료합니다.";

				// 학습 끝
				AlertDialog ad = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림").setMessage(msg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Confirming turns isDownloading into isUploading before clearing
								// preview mode and closing the activity.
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
			if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			setCurrentPage(nObjNo, (nPageNo));
		}

	}

	public void onLeftClick(View v) {
		// Any arrow press restores the full countdown and clears timerStopped before canGotoPage
		// can reject the move.
		remainingTime = Integer.parseInt(goyongControlTime) * 60 * 1000;
		timerStopped = false;
		if (!canGotoPage())
			return;

		enabled = true;
		if (currentPage5 > 1) {
			prevImage();
		} else if (currentPage5 == 1) {
			goPrevious();
		}
	}

	/**
	 * Mirrors goPrevious forward, except that nextStudyPending blocks the move; progress is saved
	 * before setCurrentPage when the application is initialized.
	 */
	public void goNext() {
		int[] arr = getNextPosition(1, objectNo, pageNo);
		int nObjNo = arr[0];
		int nPageNo = arr[1];
		if (objectNo == nObjNo && pageNo == nPageNo) {
			// 미리보기 or 학습 모드
			if (isPreview) {
				String msg = "학습 미리보기를 완료하였습니다.";
				if (isDownloading)
					msg = "학습을 완료하였습니다.";

				// 학습 끝
				AlertDialog ad = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
						.setTitle("알림").setMessage(msg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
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
			// 다음으로 갈 수 있는 조건이 안된다면 이동하지 않음
			if (nextStudyPending) {
				Log.e("EduContView22", "b_eduNextStudyPoint " + nextStudyPending);
				return;
			}

			// 다음 페이지로 이동
			if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			setCurrentPage(nObjNo, (nPageNo));
			// ~ 다음 페이지로 이동
		}
	}

	/**
	 * Steps forward one image, or to the next lesson page from the last image, after resetting the
	 * countdown as onLeftClick does.
	 */
	public void onRightClick(View v) {

		Log.e("dagian", "onRightClick(View v) >>>>>>>> ");

		// 고용 타이머 재설정
		remainingTime = Integer.parseInt(goyongControlTime) * 60 * 1000;
		timerStopped = false;
		// ~ 고용 타이머 재설정

		if (!canGotoPage())
			return;

		enabled = true;

		if (currentPage5 < totalPages) {
			nextImage();
		} else if (currentPage5 == totalPages) {
			goNext();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e("dagian", "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are offered to the detector first; a consumed fling stops the event here.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		Log.e(logTag, "onTouchEvent");
		return super.onTouchEvent((event));
	}

	/**
	 * The seek bar progress is the source of the index; setProgress then fires onProgressChanged
	 * with fromUser false, which also calls setCurrentImageView on the flipper.
	 */
	public void prevImage() {
		pageChanged = true;
		int localIndex = pageSeekBar.getProgress();
		if (localIndex > 0) {
			localIndex--;
			flipper.slideToImage(true, localIndex);
			pageSeekBar.setProgress(localIndex);
		}
	}

	/**
	 * The bound totalPages - 1 keeps the index in range; at the last image nothing moves and
	 * callers use goNext instead.
	 */
	public void nextImage() {
		pageChanged = true;
		int localIndex = pageSeekBar.getProgress();
		Log.e("dagian", "[goImgNext]==================" + localIndex);
		if (localIndex < totalPages - 1) {
			localIndex++;
			flipper.slideToImage(false, localIndex);
			pageSeekBar.setProgress(localIndex);
		}
	}

	/**
	 * Opens EduPopView2 with subFileUrl as its "url" extra.
	 */
	public void btnShowPopupClick(View v) {
		Intent popupIntent = new Intent(this, EduPopView2.class);

		popupIntent.putExtra("url", subFileUrl);
		startActivity(popupIntent);
	}

	protected void startLoading() {
		new PrepareTask().execute();
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// When tracking starts
		public void onStartTrackingTouch(SeekBar seekBar) {
			hideHandler.removeMessages(0);
			seekTracking = true;
			seekHandler.sendEmptyMessage(SEEK_UPDATE);

			Resources res = getResources();
			Drawable control_on = res.getDrawable(R.drawable.control_icon);
			Bitmap btnLight_on = ((BitmapDrawable) control_on).getBitmap();
			Bitmap scaledbtnLight_on = Bitmap.createScaledBitmap(btnLight_on, (int) (btnLight_on.getWidth() * 1.5),
					(int) (btnLight_on.getHeight() * 1.5), true);
			Drawable thum_On = new BitmapDrawable(res, scaledbtnLight_on);
			thum_On.setBounds(0, 0, thum_On.getIntrinsicWidth(), thum_On.getIntrinsicHeight());
			seekBar.setThumb(thum_On);
		}

		// When tracking stops
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekTracking = false;
			currentPage5 = Math.min(seekBar.getProgress() + 1, totalPages);
			currentTimeText.setText("" + currentPage5);
			indicatorTimeRunText.setText("" + currentPage5);

			flipper.setCurrentImageView(seekBar.getProgress());
			seekHandler.sendEmptyMessage(SEEK_UPDATE);

			seekHandler.removeMessages(SEEKBAR_HIDE_INFO);
			seekHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE_INFO, 2000);

			Resources res = getResources();
			Drawable control_on = res.getDrawable(R.drawable.control_icon);
			Bitmap btnLight_on = ((BitmapDrawable) control_on).getBitmap();
			Bitmap scaledbtnLight_on = Bitmap.createScaledBitmap(btnLight_on, btnLight_on.getWidth(),
					btnLight_on.getHeight(), true);
			Drawable thum_On = new BitmapDrawable(res, scaledbtnLight_on);
			thum_On.setBounds(0, 0, thum_On.getIntrinsicWidth(), thum_On.getIntrinsicHeight());
			seekBar.setThumb(thum_On);
		}

		// When progress changes
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			currentPage5 = Math.min(progress + 1, totalPages);
			currentTimeText.setText("" + currentPage5);
			indicatorTimeRunText.setText("" + currentPage5);
			if (!fromUser) {
				flipper.setCurrentImageView(progress);
			}
			seekHandler.sendEmptyMessage(SEEK_UPDATE);
		}

	};

	final int SEEK_UPDATE = 2223;
	final int SEEKBAR_HIDE_INFO = 2224;

	/**
	 * SEEK_UPDATE retries every 100 ms while the bar's x position in the window is not yet
	 * positive; SEEKBAR_HIDE_INFO hides the progress label.
	 */
	final Handler seekHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEEK_UPDATE:
				int w = pageSeekBar.getWidth() - 70;
				int max = pageSeekBar.getMax();
				int progress = pageSeekBar.getProgress();

				int[] resize = new int[2];
				pageSeekBar.getLocationInWindow(resize);
				if (resize[0] <= 0) {
					seekHandler.sendEmptyMessageDelayed(SEEK_UPDATE, 100);
					return;
				}

				if (max > 0) {
					int left = progress * w / max;
				}
				break;
			case SEEKBAR_HIDE_INFO:
				findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		timerStopped = true;
		if (flipper != null) {
			if (MyViewFlipper.currentBitmap != null) {
				MyViewFlipper.currentBitmap.recycle();
				MyViewFlipper.currentBitmap = null;
			}
			flipper.removeAllViews();
			flipper = null;
		}
	}

	/**
	 * Each message subtracts one second and reschedules while time remains and the timer is not
	 * stopped; 1,800,000 ms takes 1,800 ticks. At zero it sets LorralioActivity.isDebug, shows
	 * appId as HTML, and confirming calls goNext.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			remainingTime -= 1000;
			Log.e(logTag, "mGoyongTimerHandler is " + remainingTime);
			if (remainingTime > 0) {
				if (timerStopped == false) {
					countdownHandler.sendEmptyMessageDelayed(0, 1000);
				}
			} else {
				LorralioActivity.isDebug = true;
				new AlertDialog.Builder(EduContView22.this).setTitle("알림")
						.setMessage(Html.fromHtml(LorralioActivity.appId))
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goNext();
							}
						}).show();
			}
		}
	};

	/**
	 * Shows a cancelable progress dialog whose message counts elapsed seconds, fills imagePaths
	 * off the main thread, then sets up the pages and closes the dialog on the main thread.
	 */
	protected class PrepareTask extends AsyncTask<Void, Void, Void> {

		protected ProgressDialog progressDialog;
		protected int elapsedSeconds = 0;
		protected Handler elapsedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The tick loop ends once finishPreparing sets progressDialog to null: the next
				// pending tick resets the count and stops rescheduling.
				if (progressDialog == null) {
					elapsedSeconds = 0;
					return;
				}
				elapsedSeconds++;
				progressDialog.setMessage(loadingMessage + " (경과시간 : " + elapsedSeconds + " 초)");
				elapsedHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true); // 키패드에서 백버튼 눌렀을때 사라지도록
			progressDialog.setMessage(loadingMessage);
			progressDialog.show();
			if (elapsedHandler != null) {
				elapsedHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return prepareContent(arg0);
		}

		protected Void prepareContent(Void... unused) {

			showNetworkErrorDialog();

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			finishPreparing(unused);
		}

		/**
		 * The order is: build pages if the activity still has its flipper, dismiss the dialog,
		 * drop the tick handler, then clear awaitingEndResponse.
		 */
		protected void finishPreparing(Void unused) {

			// 화면 재설정
			if (flipper != null) {
				initPages();
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (elapsedHandler != null) {
				elapsedHandler.removeCallbacks(null);
				elapsedHandler = null;
			}

			awaitingEndResponse = false;
		}

	}

	/**
	 * Both close the side widget before handing off to the inherited guide or download action.
	 */
	public void onGuideSub(View v) {
		onHideWidjet(v);
		onGuide(v);
	}

	public void onDownloadSub(View v) {
		onHideWidjet(v);
		onDownload(v);
	}

}
