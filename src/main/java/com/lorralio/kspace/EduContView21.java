/*
 * Shows a lesson as a series of JPG page images in a three-view flipper and lets the user move
 * through them by seek bar, horizontal fling or the left and right buttons. When the user goes
 * past the first or last image, it moves to the previous or next lesson position. onCreate reads
 * the intent extras and a JSON item to build the content and sub-file URLs, then starts
 * ContentLoadTask. That task's background step fills imagePaths from a cached folder or from a
 * downloaded archive, and initPages then hands the images to the flipper on the UI thread. The
 * seek bar progress is the zero-based image index and currentPage4 is the matching one-based
 * number, kept in step by the seek bar listener. hideHandler hides the controls after five
 * seconds, and timerHandler can run a countdown that ends in a dialog.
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
import android.widget.AbsoluteLayout;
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

/**
 *
 * File Name	: EduContView21.java
 * Description	: 학습 엔진
 *
 */
public class EduContView21 extends LorralioActivity {
	final String logTag = "EduContView21";
	/**
	 * Static, so every instance shares one value. It is set to goyongControlTime minutes times
	 * 60000, so "5" gives 300000, and timerHandler lowers it by 1000 on each tick.
	 */
	static int remainingTimeMs; // Goyong

	ImageButton viewModeSwapButton;
	LinearLayout rightMenuLayout;
	LinearLayout contViewPageLayout;
	FrameLayout topLayout;
	FrameLayout bottomLayout;
	FrameLayout frameLayout;
	FrameLayout arrowLayout;
	ImageButton widgetButton;
	Context context;
	public GestureDetector gestureDetector;

	/**
	 * Opened by btnShowPopupClick. It is either an absolute URL, pendingUrl in debug mode, or
	 * cdnBaseUrl plus the relative path from the JSON item.
	 */
	String subFileUrl = "";
	String contentUrl = "";
	String subjectCode6 = "";
	int objectNo = 1;
	int pageNo = 1;
	/**
	 * Set by showNetworkErrorDialog on the worker thread and read later by initFlipper to build
	 * full image paths, so loading must finish before the flipper is filled.
	 */
	String cacheFolderName = "";

	/**
	 * Image names that initFlipper treats as relative to the cache folder. It stays null until the
	 * load task has run, and onConfigurationChanged checks for that.
	 */
	private List<String> imagePaths;
	MyViewFlipper flipper;
	private TextView pageTotalText;
	private TextView pageNowText;
	private SeekBar seekBar;
	private int pageCount = 1;
	/**
	 * One-based number of the image on screen, from 1 to pageCount. It is derived from the seek
	 * bar progress plus one.
	 */
	private int currentPage4 = 1;
	private TextView indicatorTimeTotalText;
	private TextView indicatorTimeRunText;
	private TextView totalTimeText;
	private TextView currentTimeText;

	/**
	 * When false, hideHandler messages are ignored and the controls stay up.
	 */
	boolean autoHideEnabled = true;
	public Handler hideHandler;
	/**
	 * Set by showNextImage and showPreviousImage. The next single tap then only restarts the
	 * five-second hide timer instead of toggling the controls.
	 */
	boolean swipeNavigating = false;
	/**
	 * True while the seek bar thumb is being dragged. Flings are ignored during that time, so a
	 * drag is not also read as a page swipe.
	 */
	boolean seekBarTracking = false;
	boolean finishing = false;
	/**
	 * Checked by timerHandler before it reschedules itself. onDestroy sets it to true to end the
	 * countdown.
	 */
	boolean timerStopped = false;

	/**
	 * Turns seek bar movement into image changes and keeps a floating "n / total" label next to
	 * the thumb up to date.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Cancels any pending auto-hide so the controls stay visible while the user drags.
			hideHandler.removeMessages(0);
			seekBarTracking = true;
			seekBarHandler.sendEmptyMessage(progressUpdateMsg);

			Resources res = getResources();
			Drawable drawable = res.getDrawable(R.drawable.control_icon);
			Bitmap originBitmap = ((BitmapDrawable) drawable).getBitmap();
			// Enlarges the thumb while it is held: a 40 by 40 pixel icon becomes 60 by 60, and the
			// int cast truncates any fraction.
			int width = (int) (originBitmap.getWidth() * 1.5);
			int height = (int) (originBitmap.getHeight() * 1.5);
			Bitmap resize = Bitmap.createScaledBitmap(originBitmap, width, height, true);
			Drawable updatedDrawable = new BitmapDrawable(res, resize);
			// Sets the bounds to the new intrinsic size so the scaled thumb is drawn at that size.
			updatedDrawable.setBounds(0, 0, updatedDrawable.getIntrinsicWidth(), updatedDrawable.getIntrinsicHeight());
			seekBar.setThumb(updatedDrawable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekBarTracking = false;
			// The clamp matters for a single image: initPages sets max and progress to 1, so
			// progress + 1 = 2 is clamped to pageCount = 1.
			currentPage4 = Math.min(seekBar.getProgress() + 1, pageCount);
			currentTimeText.setText(currentPage4 + "");
			indicatorTimeRunText.setText(currentPage4 + "");
			// During a drag the flipper is moved only here, on release. onProgressChanged skips
			// the flipper for changes the user made.
			flipper.setCurrentImageView(seekBar.getProgress());

			TextView textView = (TextView) findViewById(R.id.tv_seekbar_progress_info);
			textView.setText(currentPage4 + " / " + pageCount);

			seekBarHandler.sendEmptyMessage(progressUpdateMsg);
			// Removes any earlier hide request first, so the label disappears 2000 ms after the
			// latest release.
			seekBarHandler.removeMessages(progressHideMsg);
			seekBarHandler.sendEmptyMessageDelayed(progressHideMsg, 2000);

			// Restarts the five-second auto-hide that was cancelled when dragging began.
			hideHandler.sendEmptyMessageDelayed(0, 5000);
			Resources res = getResources();
			Drawable drawable = res.getDrawable(R.drawable.control_icon);
			Bitmap originBitmap = ((BitmapDrawable) drawable).getBitmap();
			// Scales by a factor of 1, which puts the thumb back to the icon's own size after the
			// enlargement at touch start.
			Bitmap resize = Bitmap.createScaledBitmap(originBitmap,
					originBitmap.getWidth(), originBitmap.getHeight(), true);
			Drawable updatedDrawable = new BitmapDrawable(res, resize);
			updatedDrawable.setBounds(0, 0, updatedDrawable.getIntrinsicWidth(), updatedDrawable.getIntrinsicHeight());
			seekBar.setThumb(updatedDrawable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			currentPage4 = Math.min(progress + 1, pageCount);
			currentTimeText.setText(currentPage4 + "");
			indicatorTimeRunText.setText(currentPage4 + "");
			// Programmatic changes, such as setProgress from showNextImage or
			// onConfigurationChanged, also move the flipper to the new index here.
			if (!fromUser) {
				flipper.setCurrentImageView(progress);
			}
			TextView textView = (TextView) findViewById(R.id.tv_seekbar_progress_info);
			textView.setText(currentPage4 + " / " + pageCount);
			// Repositions the label on every change, so it follows the thumb.
			seekBarHandler.sendEmptyMessage(progressUpdateMsg);
		}
	};

	/**
	 * Message codes for seekBarHandler: one moves the progress label, the other hides it.
	 */
	final int progressUpdateMsg = 2223;
	final int progressHideMsg = 2224;

	final Handler seekBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case progressUpdateMsg:
					// Example: with a 570 px wide bar, max 9, progress 3 and loc[0] 20, the span
					// is 500, thumbPos is 500*3/9 = 166 with integer division, and the label x is
					// 166 + 20 + 38 - 47 = 177.
					int width = seekBar.getWidth() - 70;
					int max2 = seekBar.getMax();
					int progress2 = seekBar.getProgress();
					int[] loc = new int[2];
					seekBar.getLocationInWindow(loc);
					// wait until the seek bar has been laid out
					if (loc[0] <= 0) {
						seekBarHandler.sendEmptyMessageDelayed(progressUpdateMsg, 100);
						return;
					}
					int thumbPos = 0;
					// Guards against dividing by zero when max is 0. The label then stays at the
					// left end of the span.
					if (max2 > 0) {
						thumbPos = width * progress2 / max2;
					}

					TextView textView = (TextView) findViewById(R.id.tv_seekbar_progress_info);
					// The cast requires the label's parent to be an AbsoluteLayout, since x and y
					// are absolute positions.
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) textView.getLayoutParams();
					layoutParams.x = thumbPos + loc[0] + 38 - 47;
					// Places the label 46 px above the seek bar's top edge in window coordinates.
					layoutParams.y = loc[1] - 46;
					textView.setLayoutParams(layoutParams);
					break;
				case progressHideMsg:
					findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The progress is read before initPages, because initPages resets it to 0.
		int currentProgress = seekBar.getProgress();
		// The images are not loaded yet, so there is nothing to rebuild. The load task's own
		// initPages will size everything.
		if (imagePaths == null) {
			return;
		}

		initPages();

		// Progress 0 is skipped because initPages already shows the first image.
		if (currentProgress > 0) {
			flipper.setCurrentImageView(currentProgress);
			seekBar.setProgress(currentProgress);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_guide:
				onGuideSub(v); // 도움말
				break;

			case R.id.btn_downloadMgr:
				onDownloadSub(v); // 다운로드 관리자
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = EduContView21.this;
		// Only for this one package name, the window is marked secure, which blocks screenshots
		// and display on non-secure screens.
		if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// 도움말
		findViewById(R.id.btn_guide).setOnClickListener(this);
		// The download manager button and its shadow are shown, and get a click listener, only
		// when LorralioApplication.initialized is false.
		if (LorralioApplication.initialized) {
			((Button) findViewById(R.id.btn_downloadMgr)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_downloadMgr_shadow)).setVisibility(View.GONE);
		} else {
			((Button) findViewById(R.id.btn_downloadMgr)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_downloadMgr_shadow)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_downloadMgr)).setOnClickListener(this);
		}

		// The countdown starts only when carrierName is "Y" and studyStatus is "ING".
		// Integer.parseInt throws if goyongControlTime is not a whole number. The first tick comes
		// after 100 ms.
		if (carrierName.equals("Y") && LorralioActivity.studyStatus.equals("ING")) {
			Log.e(logTag, "mszIsGoyong is " + carrierName);
			Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
			Log.e(logTag, "mszIsGoyongControlMessage is " + appId);
			remainingTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
			timerHandler.sendEmptyMessageDelayed(0, 100);
		}

		widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
		// Pressing the widget button sets isOnline so the next single tap is spent on it instead
		// of toggling the controls. Returning false lets the button still handle its click.
		widgetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isOnline = true;
						break;
				}
				return false;
			}
		});
		viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
		viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
		rightMenuLayout = (LinearLayout) findViewById(R.id.rightMenu);
		topLayout = (FrameLayout) findViewById(R.id.top);
		arrowLayout = (FrameLayout) findViewById(R.id.arrow);
		bottomLayout = (FrameLayout) findViewById(R.id.bottom);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		contViewPageLayout = (LinearLayout) findViewById(R.id.contViewPage);
		contViewPageLayout.setVisibility(View.GONE);

		if (isDownloading) {
			ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
			ImageButton btnWigjet = (ImageButton) findViewById(R.id.btn_widjet);
			btnQuestion.setVisibility(View.GONE);
			btnWigjet.setVisibility(View.GONE);
		}

		// Every message, which is always what = 0 here, hides the controls unless autoHideEnabled
		// is off. Callers cancel with removeMessages(0).
		hideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!autoHideEnabled)
					return;
				hideControls();
			}
		};

		// The first visibility of the controls follows the inherited enabled flag.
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
		// Screen width and height in pixels are passed to the flipper through these two fields.
		flipper.pendingIndex = this.getWindowManager().getDefaultDisplay().getWidth();	// 현재 넓이
		flipper.lastIndex = this.getWindowManager().getDefaultDisplay().getHeight();	// 현재 높이

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// Horizontal padding comes from dimension resources so the track lines up with the layout.
		int leftPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int rightPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
		seekBar.setPadding(leftPadding, 0, rightPadding, 0);

		this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when horizontal speed is above imageMaxWidth, vertical speed
				// is below imageMaxHeight, and the seek bar is not being dragged.
				if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight && !seekBarTracking) {
					final boolean isVisible = topLayout.getVisibility() == View.VISIBLE;
					// Records whether the controls were visible at the time of the fling.
					enabled = isVisible;
					// A negative velocityX is a leftward swipe, which goes forward. From the last
					// image it moves on to the next lesson position instead.
					if (velocityX < 0) {
						if (currentPage4 < pageCount) {
							showNextImage();
						} else if (currentPage4 == pageCount) {
							goToNextPage();
						}
					} else {
						if (currentPage4 > 1) {
							showPreviousImage();
						} else if (currentPage4 == 1) {
							goToPreviousPage();
						}
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Priority order: a pending widget-button tap is consumed first, then an open
				// right menu is closed, then a tap after a swipe only restarts the hide timer, and
				// otherwise the controls toggle.
				if (isOnline) {
					if (isStatusBarShown) {
						isOnline = false;
						hideHandler.removeMessages(0);
					}
				} else if (rightMenuLayout.getVisibility() == View.VISIBLE) {
					onHideWidjet(null);
					hideHandler.sendEmptyMessageDelayed(0, 5000);
				} else if (swipeNavigating) {
					swipeNavigating = false;
					hideHandler.removeMessages(0);
					hideHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					toggleControls();
				}
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
		});

		Bundle bundle = getIntent().getExtras();
		// A missing bundle gives an empty jsonItem. Any JSON parse failure is only printed, and
		// startLoadTask still runs with the URLs left empty.
		String jsonItem = bundle == null ? "" : bundle.getString("jsonItem");
		if (bundle != null) {
			subjectCode6 = bundle.getString("subjCode");
			objectNo = bundle.getInt("objectNo");
			pageNo = bundle.getInt("pageNo");

			// Index 0 of the result is shown as the total count and index 1 as the current
			// position.
			int[] rntn = getCurrentPageNo(objectNo, pageNo);
			pageTotalText.setText("" + rntn[0]);
			pageNowText.setText("" + rntn[1]);
		} else {
			// finish() does not return early, so the rest of onCreate still runs after this.
			Toast.makeText(EduContView21.this, "과정정보가 없습니다.", 3000).show();
			this.finish();
		}

		try {
			JSONObject jObj = new JSONObject(jsonItem);
			String mainFileUrl = jObj.getString("mainFile");
			// A courseCode containing "mContents1" becomes an absolute http URL on cmsHost while
			// isRefreshing, or on wwwHost otherwise. Any other courseCode is simply joined with
			// the main file path.
			if (courseCode.contains("mContents1")) {
				if (isRefreshing) {
					contentUrl = "http://" + LorralioApplication.cmsHost + courseCode + mainFileUrl;
				} else {
					contentUrl = "http://" + LorralioApplication.wwwHost + courseCode + mainFileUrl;
				}
			} else {
				contentUrl = courseCode + mainFileUrl;
			}
			String subFileUrl = jObj.getString("subFile");
			if (debugMode) {
				this.subFileUrl = pendingUrl;
			} else {
				// Sub-file paths that are already absolute are kept. Relative ones are prefixed
				// with cdnBaseUrl.
				if (subFileUrl.contains("http://") || subFileUrl.contains("https://")) {
					this.subFileUrl = subFileUrl;
				} else {
					this.subFileUrl = cdnBaseUrl + subFileUrl;
				}
			}
			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
			objectView = (TextView) findViewById(R.id.txtIndicatorObject);

			// Runs PageInfoTask 500 ms later on the main thread, after onCreate has returned.
			Handler initHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new PageInfoTask().execute();
				}
			};
			initHandler.sendEmptyMessageDelayed(0, 500);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Image loading starts in all cases. Progress is saved with true only when
		// LorralioApplication.initialized is set.
		startLoadTask();
		if (LorralioApplication.initialized) {
			saveProgress(true);
		}
	}

	/**
	 * Despite its name, this loads the page images. It runs on the ContentLoadTask worker thread
	 * and must not touch views.
	 */
	public void showNetworkErrorDialog() {
		String url = contentUrl;
		String[] splittingUrl = url.split("/");
		// The cache folder name is the last URL segment up to its first dot, prefixed by message
		// and lesson. For example, ".../lesson01.zip" with message "A" and lesson "3" gives
		// "A_3_lesson01".
		String aa = splittingUrl != null ? splittingUrl[splittingUrl.length - 1] : "";
		String[] bb = aa.split("\\.");
		this.cacheFolderName = bb != null ? message + "_" + lesson + "_" + bb[0] : "";
		String downloadDir = storageDirectory + "/" + defaultCategory;
		String targetString = downloadDir + "/" + cacheFolderName;

		File file = new File(targetString);
		// An existing cache folder is reused by listing its jpg files. Otherwise the archive is
		// downloaded into the category folder and its images are copied into the cache folder.
		if (file.exists()) {
			imagePaths = FileUtils.listFilesByExtension(file, "jpg");
		} else {
			String[] splittingUrl2 = this.contentUrl.split("/");
			String fileName_DN = splittingUrl2[splittingUrl2.length - 1];
			String fileName = message + "_" + lesson + "_" + fileName_DN;

			String downloadFileLocalUrl = ((LorralioApplication) getApplication()).downloadDir
					+ "/" + fileName;

			String cacheZipFileName = FileUtils.downloadFile(url, downloadDir);
			String filePath = storageDirectory + "/" + defaultCategory + "/" + cacheZipFileName;
			String saveFolder = storageDirectory + "/" + defaultCategory + "/" + cacheFolderName;
			// The last argument is true unless movieType is "download".
			imagePaths = FileUtils.copyAndListImages(filePath, saveFolder, !this.movieType.equals("download"));
		}
	}

	private void initPages() {
		// With no images, a toast is shown and the activity finishes. initFlipper is never
		// reached.
		if (imagePaths == null || imagePaths.size() <= 0) {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		// Falls back to "." when the first entry is null. Only the first file's extension decides
		// whether the whole list is accepted.
		String fileName = ".";
		if (imagePaths.get(0) != null) {
			fileName = imagePaths.get(0);
		}
		String fileExtension = FileUtils.getFileExtension(fileName.toLowerCase());

		if (!"jpg".equals(fileExtension)) {
			Toast.makeText(context, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		initFlipper(imagePaths);
		int imageListSize = 0;
		if (imagePaths != null) {
			imageListSize = imagePaths.size();
		}
		pageCount = imageListSize;
		currentPage4 = 1;
		// Progress runs from 0 to pageCount - 1, one step per image. For example, 12 images give
		// max 11.
		seekBar.setMax(pageCount - 1);
		seekBar.setProgress(0);
		// With one image, max and progress are both set to 1 so the thumb sits at the far end
		// instead of at a zero-length track.
		if (imagePaths.size() == 1) {
			seekBar.setMax(1);
			seekBar.setProgress(1);
		}

		indicatorTimeTotalText.setText(pageCount + "");
		indicatorTimeRunText.setText(currentPage4 + "");
		totalTimeText.setText(pageCount + "");
		currentTimeText.setText(currentPage4 + "");
	}

	/**
	 * Gives the flipper three reusable ImageViews and absolute image paths built from the cache
	 * folder, and updates pageCount and the seek bar max to match.
	 */
	private void initFlipper(List<String> fileNames) {
		ImageView[] imageViews = new ImageView[3];
		imageViews[0] = findViewById(R.id.iv_flipper_01);
		imageViews[1] = findViewById(R.id.iv_flipper_02);
		imageViews[2] = findViewById(R.id.iv_flipper_03);

		ArrayList<String> list = new ArrayList<String>();
		if (fileNames != null && fileNames.size() > 0) {
			String folderName = storageDirectory + "/" + defaultCategory + "/" + cacheFolderName;
			for (int i = 0; i < fileNames.size(); i++) {
				list.add(folderName + "/" + fileNames.get(i));
			}
			pageCount = list.size();
			seekBar.setMax(pageCount - 1);
			flipper.setImages(list, imageViews);
		} else {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			this.finish();
		}

	}

	public void onShowWidjet(View v) {
		showLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
	}

	public void onHideWidjet(View v) {
		hideLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
	}

	/**
	 * Closes the right menu first, then decides show or hide from the top bar's visibility alone.
	 */
	public void toggleControls() {
		if (rightMenuLayout.getVisibility() == View.VISIBLE) {
			rightMenuLayout.setVisibility(View.GONE);
		}
		if (topLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	public void hideControls() {
		// Fade-out animations play only for bars that are currently visible. The bars are set to
		// GONE either way.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			Animation aniSlide = AnimationUtils.loadAnimation(this,
					R.anim.bottom_fade_out);
			bottomLayout.startAnimation(aniSlide);
		}
		bottomLayout.setVisibility(View.GONE);
		if (topLayout.getVisibility() == View.VISIBLE) {
			Animation aniSlide = AnimationUtils.loadAnimation(this,
					R.anim.top_fade_out);
			topLayout.startAnimation(aniSlide);
		}
		topLayout.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.GONE);
		rightMenuLayout.setVisibility(View.GONE);
		// Clears the dim overlay that showControls draws behind the controls.
		frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
	}

	public void showControls() {
		Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		topLayout.startAnimation(aniSlide);
		topLayout.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);
		aniSlide = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottomLayout.startAnimation(aniSlide);
		bottomLayout.setVisibility(View.VISIBLE);
		// Dims the content with black at alpha 0x26, about 15 percent, while the controls are
		// shown.
		frameLayout.setBackgroundColor(Color.parseColor("#26000000"));

		// Every show schedules an automatic hide five seconds later.
		hideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void goToPreviousPage() {
		int dir = -1;
		int nextObjectNo = objectNo;
		int nextPageNo = pageNo;

		// getNextPosition returns the object and page numbers one step back. An unchanged pair
		// means there is no earlier position.
		int[] rntn = getNextPosition(dir, nextObjectNo, nextPageNo);
		nextObjectNo = rntn[0];
		nextPageNo = rntn[1];

		if (objectNo == nextObjectNo && pageNo == nextPageNo) {
			// At the first position a dialog appears only in preview mode. Otherwise nothing
			// happens.
			if (isPreview) {
				String message;
				if (isDownloading) {
					message = "학습을 종료합니다.";
				} else {
					message = "학습 미리보기를 종료합니다.";
				}
				new AlertDialog.Builder(EduContView21.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
						.setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming while downloading swaps the isDownloading flag for
								// isUploading before the activity closes.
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
			// Progress is saved before setCurrentPage changes objectNo and pageNo.
			if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			setCurrentPage(nextObjectNo, nextPageNo);
		}
	}

	public void onLeftClick(View view) {
		// A button press resets the remaining time to the full value and keeps the ticks going.
		remainingTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
		timerStopped = false;

		// canGotoPage can block navigation, but the timer has already been reset at this point.
		if(!canGotoPage()) return;
		enabled = true;
		if (currentPage4 > 1) {
			showPreviousImage();
		} else if (currentPage4 == 1) {
			goToPreviousPage();
		}
	}

	public void goToNextPage() {
		int dir = 1;
		int nextObjectNo = objectNo;
		int nextPageNo = pageNo;

		// Same as goToPreviousPage but one step forward. An unchanged pair means this is the last
		// position.
		int[] rntn = getNextPosition(dir, nextObjectNo, nextPageNo);
		nextObjectNo = rntn[0];
		nextPageNo = rntn[1];

		if (objectNo == nextObjectNo && pageNo == nextPageNo) {
			if (isPreview) {
				String message;
				if (isDownloading) {
					message = "학습을 완료하였습니다.";
				} else {
					message = "학습 미리보기를 완료하였습니다.";
				}
				new AlertDialog.Builder(EduContView21.this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
						.setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
			// When b_eduNextStudyPoint is set, moving forward is only logged and the position
			// stays the same.
			if (b_eduNextStudyPoint) {
				Log.e(logTag, "b_eduNextStudyPoint " + b_eduNextStudyPoint);
			} else {
				if (LorralioApplication.initialized) {
					saveProgress(false);
				}
				setCurrentPage(nextObjectNo, nextPageNo);
			}
		}
	}

	public void onRightClick(View view) {
		// Same as onLeftClick: the timer is reset to the full time and kept running before the
		// page changes.
		remainingTimeMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
		timerStopped = false;

		if(!canGotoPage()) return;
		enabled = true;
		if (currentPage4 < pageCount) {
			showNextImage();
		} else if (currentPage4 == pageCount) {
			goToNextPage();
		}
	}

	// 제스처 감지기가 먼저 터치이벤트를 처리하고, 처리하지 않은 경우 기본 전달을 수행한다.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showPreviousImage() {
		// The flag is set even at the first image, where nothing moves.
		swipeNavigating = true;
		int progress = seekBar.getProgress();
		if (progress > 0) {
			flipper.slideToImage(true, progress - 1);
			// setProgress calls the seek bar listener, which updates the page counters and labels.
			seekBar.setProgress(progress - 1);
		}
	}

	public void showNextImage() {
		swipeNavigating = true;
		int progress = seekBar.getProgress();
		// The last valid index is pageCount - 1, so at the final image this does nothing.
		if (progress < pageCount - 1) {
			flipper.slideToImage(false, progress + 1);
			seekBar.setProgress(progress + 1);
		}
	}

	/**
	 * 추가학습자료
	 *
	 * @param v
	 */
	public void btnShowPopupClick(View v) {
		// Opens the extra-material screen with the sub-file URL built in onCreate.
		Intent intent = new Intent(this, EduPopView1.class);

		intent.putExtra("url", subFileUrl);
		startActivity(intent);
	}

	/**
	 * Task 시작
	 */
	protected void startLoadTask() {
		new ContentLoadTask().execute();
	}

	/**
	 * Shows a cancelable progress dialog with an elapsed-seconds counter, loads the images off the
	 * main thread, then builds the pages on the UI thread.
	 */
	protected class ContentLoadTask extends AsyncTask<Void, Integer, Void> {
		protected ProgressDialog progressDialog;
		protected int elapsedSeconds = 0;
		/**
		 * Created with the thread that builds the task. Each tick adds a second to the dialog text
		 * and reschedules itself until progressDialog becomes null.
		 */
		protected Handler tickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ProgressDialog dialog = progressDialog;
				if (dialog == null) {
					// Once finishLoad has cleared the dialog, a late tick resets the counter and
					// stops rescheduling.
					elapsedSeconds = 0;
				} else {
					elapsedSeconds++;
					dialog.setMessage(loadingMessage + " (경과시간 : " + elapsedSeconds + " 초)");
					Handler handler = tickHandler;
					handler.sendEmptyMessageDelayed(0, 1000L);
				}

			}
		};

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(loadingMessage);
			progressDialog.show();
			// The first tick is one second after the dialog appears, so the counter reads 1 at
			// that point.
			Handler localObject = tickHandler;
			if (localObject != null) {
				localObject.sendEmptyMessageDelayed(0, 1000L);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Network download and file copying happen here, off the main thread.
			showNetworkErrorDialog();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}

		protected void finishLoad(Void result) {
			// flipper is null after onDestroy, so pages are built only while the activity is still
			// alive.
			if (flipper != null) {
				initPages();
			}
			if (progressDialog != null) {
				// Setting progressDialog to null also stops the tick loop at its next message.
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (tickHandler != null) {
				tickHandler.removeCallbacks(null);
				tickHandler = null;
			}
			// Clears the inherited awaitingEndResponse flag once loading is done.
			awaitingEndResponse = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown from rescheduling after the activity is gone.
		timerStopped = true;

		if (flipper != null) {
			// The bitmap is held statically by MyViewFlipper and outlives the instance, so it is
			// recycled and cleared here.
			if (MyViewFlipper.currentBitmap != null) {
				MyViewFlipper.currentBitmap.recycle();
				MyViewFlipper.currentBitmap = null;
			}
			flipper.removeAllViews();
			flipper = null;
		}
	}

	/**
	 * 학습가이드
	 * @param v
	 */
	public void onGuideSub(View v){
		onHideWidjet(v);
		onGuide(v);
	}

	/**
	 * 다운로드 관리자
	 * @param v
	 */
	public void onDownloadSub(View v){
		onHideWidjet(v);
		onDownload(v);
	}

	// Goyong Timer
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			EduContView21.remainingTimeMs = EduContView21.remainingTimeMs - 1000;
			Log.e(logTag, "mGoyongTimerHandler is " + EduContView21.remainingTimeMs);
			if (EduContView21.remainingTimeMs > 0) {
				if (!timerStopped) {
					// The countdown continues only while timerStopped is false. Once the time
					// reaches zero it does not reschedule itself.
					timerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			} else {
				// Sets the inherited isDebug flag when the time runs out.
				isDebug = true;
				new AlertDialog.Builder(EduContView21.this).setTitle("알림").setMessage(Html.fromHtml(appId))
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToNextPage();
							}
						}).show();
			}
		}
	};
}
