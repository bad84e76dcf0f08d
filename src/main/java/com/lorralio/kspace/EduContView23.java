/*
 * Shows a lesson as a flippable series of JPG page images, with a seek bar, control bars that hide
 * themselves, and swipe or arrow navigation that moves into the neighbouring lesson object at
 * either end. onCreate builds the content URLs from the "jsonItem" extra and starts LoadPagesTask.
 * The task's background step fills imageFiles, either from an already extracted folder or by
 * unpacking an archive, and its UI step calls refreshPages, which gives full paths to the flipper
 * and sizes the seek bar. Seek bar progress is the zero-based page index and pos is the one-based
 * page number, and the listeners keep pos, the page labels and a floating position label in step
 * through seekHandler. An optional countdown in mGoyongTimerHandler ends with a dialog that opens
 * the next object.
 */
package com.lorralio.kspace;

import android.annotation.SuppressLint;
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

public class EduContView23 extends LorralioActivity
{
	Context context;
	
	LinearLayout rightMenu;
	FrameLayout topBar, arrowBar, bottomBar, contentFrame;
	
	LinearLayout pageContainer;
	MyViewFlipper flipper;
    
	public GestureDetector gestureDetector;
	public Handler hideHandler;
	
    final String TAG = "EduContView23";
    
	String mainFileUrl = "";
	String subFileUrl  = "";
    String subjCode = "";
    int objectNo = 1;
    int pageNo = 1;
    
    String pageFolderName = "";
    
	/**
	 * Number of pages in the current object. setupFlipper and refreshPages set it from the image
	 * list, and it bounds pos and the seek bar maximum.
	 */
	private int pageCount = 1;

	/**
	 * One-based number of the page shown. The seek listener sets it to progress + 1, capped at
	 * pageCount.
	 */
	private int pos = 1;
    
    
    private TextView tvPageTotal;
    private TextView tvPageNow;
    
    private SeekBar seekBar;
    private TextView tvIndicatorTimeTotal;
    private TextView tvIndicatorTimeRun;

    private TextView totalTime, currentTime;
    
	/**
	 * Page image file names, not full paths, relative to the page folder. They are written on the
	 * loader's worker thread and read later on the UI thread, and the list is null until loading
	 * finishes.
	 */
	private volatile List<String> imageFiles;
	
	private LoadPagesTask loadTask;
	
	ImageButton btn_widjet, btnViewModeSwap;

	boolean timerStopped = false;
	boolean stopped = false;
	
	/**
	 * Remaining milliseconds of the control countdown. Because the field is static, every instance
	 * of this activity shares it.
	 */
	static int timerTime = 0;
	
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar) {
    		// Dragging cancels any pending auto-hide and sets seeking, which makes onFling ignore
    		// swipes until the drag ends.
    		hideHandler.removeMessages(0);
    		seeking = true;
    		seekHandler.sendEmptyMessage(msgUpdatePosition);
            
    		Resources res = getResources();

    	    Bitmap thumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap(); 
    	    // The thumb is enlarged by 1.5 while it is dragged, so a 40 px icon becomes 60 px.
    	    // onStopTrackingTouch puts back the unscaled size.
    	    thumb = Bitmap.createScaledBitmap(thumb, (int) (thumb.getWidth()*1.5), (int) (thumb.getHeight()*1.5), true);
    	    Drawable thumbDrawable = new BitmapDrawable(res, thumb);
    	    thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
    	    seekBar.setThumb(thumbDrawable);
    	}

    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar) {
    		seeking = false;
    		// Progress is zero-based, so progress 4 in a 10-page object gives page 5. The min
    		// covers the single-page case, where refreshPages sets progress to 1 and 1 + 1 is
    		// capped back to 1.
    		pos = Math.min(seekBar.getProgress() + 1, pageCount);

    		currentTime.setText(  "" + pos);

    	    tvIndicatorTimeRun.setText(  "" + pos);

    		// User drags move the flipper only here, once the drag ends, because onProgressChanged
    		// skips the flipper for changes made by the user.
    		flipper.setCurrentImageView( seekBar.getProgress() ) ;

    		TextView progressInfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
    		progressInfo.setText(pos + " / " + pageCount);

    		seekHandler.sendEmptyMessage(msgUpdatePosition);
    		
    		seekHandler.removeMessages(msgHidePosition);
    		// Any hide already queued is replaced, so the position label disappears 2 seconds
    		// after the last drag ends.
    		seekHandler.sendEmptyMessageDelayed(msgHidePosition, 2000);
            
    		Resources res = getResources();

    	    Bitmap thumb = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap(); 
    	 	int w= thumb.getWidth();
    	 	int h= thumb.getHeight();
    	    thumb = Bitmap.createScaledBitmap(thumb, w, h, true);
    	    Drawable thumbDrawable = new BitmapDrawable(res, thumb);
    	    thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
    	    seekBar.setThumb(thumbDrawable);
    	}
    	@Override
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    		pos = Math.min(progress + 1, pageCount);
    		
    		currentTime.setText(  "" + pos);

    	    tvIndicatorTimeRun.setText(  "" + pos);

    		// Changes made in code, such as those from showNextImage or onConfigurationChanged,
    		// also move the flipper through this branch.
    		if (!fromUser) {
    			flipper.setCurrentImageView( progress ) ;
    		}
    		
    		TextView progressInfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
    		progressInfo.setText(pos + " / " + pageCount);

    		seekHandler.sendEmptyMessage(msgUpdatePosition);
    	}
    };
    
    

	/**
	 * Message codes for seekHandler: one moves the floating page label, the other hides it.
	 */
	final int msgUpdatePosition = 2223;
	final int msgHidePosition = 2224;
	
	final Handler seekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case msgUpdatePosition:
				// The label follows the thumb. Progress is scaled over the bar width less 70 px: a
				// width of 570, max 9 and progress 3 give 3*500/9 = 166 after integer division.
				int desiredWidth = seekBar.getWidth() - 70;
				int range = seekBar.getMax();
				int currentPos = seekBar.getProgress();
				int positionOffset = 0;

				// calculate the position of tv_seekbar_progress_info 
				int[] pos = new int[2];
				seekBar.getLocationInWindow(pos);
			    // Before the bar is laid out its window x is 0, so the update is tried again every
			    // 100 ms until a real offset appears.
			    if( pos[0] > 0) {  // wait for correct offset
					if (range > 0) {
						positionOffset = currentPos*desiredWidth/range;
					}
					
					TextView progressInfo = (TextView) findViewById(R.id.tv_seekbar_progress_info);
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)progressInfo.getLayoutParams();
			        // Fixed pixel adjustments are added to the thumb offset, and the label sits 46
			        // px above the bar's top edge.
			        lp.x = positionOffset + pos[0] + 38 - 47;
			        lp.y = pos[1] - 46;
					progressInfo.setLayoutParams(lp);
					
			   }
			    else {
					seekHandler.sendEmptyMessageDelayed(msgUpdatePosition, 100);
			    }
				break;
			case msgHidePosition:
				View v = findViewById(R.id.tv_seekbar_progress_info);
				v.setVisibility(View.GONE);
				break;
			}
		}
	};

	boolean seeking = false;
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Rotation before loading has finished has no pages to rebuild.
	    if (this.imageFiles == null) {
	    	return;
	    }
	    
		int currProgress = seekBar.getProgress();
		// refreshPages resets progress to 0 and pos to 1, so the earlier progress is read first
		// and put back afterwards.
		refreshPages();
		if (currProgress > 0) {
			flipper.setCurrentImageView( currProgress ) ;
			seekBar.setProgress(currProgress);			
		}
	}
    

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches the two buttons that onCreate registers with this activity as their click
	 * listener.
	 */
	public void onClick(View v) {
		final int btnId = v.getId();
		if (btnId == R.id.btn_downloadMgr) {
			onDownloadSub(v);
		} else if (btnId == R.id.btn_guide) {
			onGuideSub(v);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		context = this;
		
		// For one specific package name, the window is marked secure, which blocks screenshots and
		// screen recording.
		if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		

        findViewById(R.id.btn_guide).setOnClickListener(this);
        Button downloadMgr_btn = (Button) findViewById(R.id.btn_downloadMgr);
        Button downloadMgr_btn_shadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
        // The download manager button and its shadow appear only when
        // LorralioApplication.initialized is false.
        if (LorralioApplication.initialized) {
            downloadMgr_btn.setVisibility(View.GONE);
            downloadMgr_btn_shadow.setVisibility(View.GONE);
        } else {
        	downloadMgr_btn.setVisibility(View.VISIBLE);
        	downloadMgr_btn_shadow.setVisibility(View.VISIBLE);
            downloadMgr_btn.setOnClickListener(this);
        }
        
		// The countdown runs only when carrierName is "Y" and studyStatus is "ING".
		// goyongControlTime holds minutes, so "30" becomes 1,800,000 ms, and parseInt throws if
		// the value is not numeric.
		if(carrierName.equals("Y") && studyStatus.equals("ING"))
		{
			Log.e(TAG, "mszIsGoyong is " + carrierName);
			Log.e(TAG, "mszIsGoyongControlTime is " + goyongControlTime);
			Log.e(TAG, "mszIsGoyongControlMessage is " + appId);
			timerTime = Integer.parseInt(goyongControlTime) * 60 * 1000;
			mGoyongTimerHandler.sendEmptyMessageDelayed(0, 100);
		}
				


		btn_widjet = (ImageButton) findViewById(R.id.btn_widjet);
		// Pressing the widget button sets isOnline, so the next single tap is taken by the
		// isOnline branch of onSingleTapConfirmed instead of toggling the controls. Returning
		// false lets the button's own click still run.
		btn_widjet.setOnTouchListener(new View.OnTouchListener() {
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

		rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
		topBar = (FrameLayout) findViewById(R.id.top);
		arrowBar = (FrameLayout) findViewById(R.id.arrow);
		bottomBar = (FrameLayout) findViewById(R.id.bottom);
		contentFrame = (FrameLayout) findViewById(R.id.frameLayout1);

		pageContainer = (LinearLayout) findViewById(R.id.contViewPage);

		pageContainer.setVisibility(View.GONE);

		if (isDownloading) {
			ImageButton questBtn = (ImageButton) findViewById(R.id.btn_question);
			ImageButton wBtn = (ImageButton) findViewById(R.id.btn_widjet);
			questBtn.setVisibility(View.GONE);
			wBtn.setVisibility(View.GONE);
		}


		// Message 0 hides the controls. showControls posts it with a 5 second delay, and single
		// taps remove or post it again.
		hideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (autoHideEnabled) {
					hideControls();
				}
			}
		};



		if (enabled) {
			showControls();
		} else {
			hideControls();
		}

		tvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
		tvPageNow = (TextView) findViewById(R.id.tvPageNow);

		totalTime = (TextView) findViewById(R.id.totalTime);
		currentTime = (TextView) findViewById(R.id.currentTime);

		tvIndicatorTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		tvIndicatorTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);

		flipper = (MyViewFlipper) findViewById(R.id.flipper);
		flipper.setFocusable(true);
		flipper.setFocusableInTouchMode(true);

		flipper.pendingIndex = getWindowManager().getDefaultDisplay().getWidth();
		flipper.lastIndex = getWindowManager().getDefaultDisplay().getHeight();
			
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		
		int left = (int) getResources().getDimensionPixelOffset(R.dimen.seekbar);
		int right = (int) getResources().getDimensionPixelOffset(R.dimen.seekbar2);
		
		seekBar.setPadding( left, 0,  right, 0 );
				
		// dispatchTouchEvent passes every touch to this detector before the views see it.
		gestureDetector = new GestureDetector( this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap is handled in this order: the isOnline state first, then an open
				// widget menu, then a page change that just happened, and only then
				// toggleControls.
				if (isOnline) {
					if (isStatusBarShown) {
						isOnline = false;
						hideHandler.removeMessages(0);
					}
				} else if (rightMenu.getVisibility() == 0) {
					onHideWidjet(null);
					hideHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					// The first tap after an arrow or swipe page change only restarts the 5 second
					// hide timer and clears the flag.
					if (pageChanging) {
						pageChanging = false;
						hideHandler.removeMessages(0);
						hideHandler.sendEmptyMessageDelayed(0, 5000);
					} else {
						toggleControls();
					}
				}
				return super.onSingleTapConfirmed(e);
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts as a page swipe only when its horizontal speed is above
				// imageMaxWidth and its vertical speed is below imageMaxHeight. Other flings fall
				// through to normal touch handling.
				if ( Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight) {
					
					if (seeking) {
						return false;
					}
					
					// The current visibility of the top bar is stored in enabled before the page
					// changes.
					enabled = topBar.getVisibility() == 0;
					
					// A leftward fling, with negative velocityX, moves forward. On the last page
					// it opens the next object instead, and a rightward fling on page 1 opens the
					// previous one.
					if (velocityX < 0 ) {
						if (pos < pageCount) {
								showNextImage();
						} else if (pos == pageCount) {
							openNextObject();
						}
					} else {
						if (pos > 1) {
							showPreviousImage(); 
						} else if (pos == 1 ) {
							openPreviousObject();
						}
					}
					
					return true;
				} else {
					return false;
				}
			}
		});
	    
		Bundle extras = getIntent().getExtras();
		
		String jsonItem = "";
		if (extras != null) {
			jsonItem = extras.getString("jsonItem");
		}
		
		if (extras != null) {
			subjCode = extras.getString("subjCode");
			objectNo = extras.getInt("objectNo");
			pageNo = extras.getInt("pageNo");
			
			// Of the two numbers getCurrentPageNo returns, the first is shown as the total and the
			// second as the current position.
			int[] counts = getCurrentPageNo(objectNo, pageNo);
			tvPageTotal.setText( "" + counts[0]);
			tvPageNow.setText( "" + counts[1]);

		} else {
			Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
			// finish() does not leave onCreate, so the parsing and startLoading below still run.
			finish();
		}
		
		try {
			JSONObject jItem = new JSONObject(jsonItem);
			String mainFile = jItem.getString("mainFile");
	    	
	    	if (courseCode.contains("mContents1")) {
	    		if (isRefreshing) {
	    			mainFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + mainFile;
	    		} else {
	    			mainFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + mainFile;
	    		}
	    	} else {
	    		mainFileUrl = courseCode + mainFile;
	    	}
	    	String subFile = jItem.getString("subFile");
	    	
	    	// When the last selected item is "template", the sub file always uses templateUrlBase,
	    	// whatever the course code.
	    	if (lastSelectedItem.equals("template")) {
	    		subFileUrl = templateUrlBase + courseCode + subFile;
	    	} else {
	    		if (courseCode.contains("mContents1")) {
		    		if (isRefreshing) {
		    			subFileUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
		    		} else {
		    			subFileUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
		    		}
		    	} else {
		    		subFileUrl = courseCode + subFile;
		    	}
	    	}
			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
			objectView = (TextView) findViewById(R.id.txtIndicatorObject);
			// PageInfoTask starts 500 ms after onCreate, through a one-off handler.
			new Handler(){
				public void handleMessage(Message msg) {
					new PageInfoTask().execute();
				}
			}.sendEmptyMessageDelayed(0,500);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		startLoading();
		if (LorralioApplication.initialized) {
			// Progress is saved with the argument true when the screen opens, but only if
			// LorralioApplication.initialized is set.
			saveProgress(true);
		}

	}

	/**
	 * Runs on the background thread from LoadPagesTask. The page folder is named
	 * message_lesson_<main file name without extension>; if that folder already exists the
	 * extracted jpg list is reused, otherwise the archive (offline: the downloaded copy in
	 * downloadDir) is unpacked into that folder.
	 */
	public void showNetworkErrorDialog() {
    	String mainFileUrl = this.mainFileUrl;
    	// The last URL segment is the archive name, and only the part before its first dot is
    	// kept. ".../les.01.zip" gives "les", so names that differ only after the first dot share
    	// a page folder.
    	String[] arr01 = mainFileUrl.split("/");
    	String downloadFileName = "";
    	if (arr01 != null) {
    		downloadFileName = arr01[arr01.length-1];
    	}
    	String[] arr02 = downloadFileName.split("\\.");
    	
    	pageFolderName = arr02 != null ? message + "_" + lesson + "_" + arr02[0] : "";
		String destDir = storageDirectory + "/" + defaultCategory;
		String destPageDir = destDir + "/" + pageFolderName;
		File f = new File(destPageDir);
		if (f != null && f.exists()) { // 압축해제 되었으면
			// Only files ending in jpg are listed from an existing folder, and the archive is not
			// touched again.
			this.imageFiles = FileUtils.listFilesByExtension(f, "jpg");
		} else {
			String[] arr = this.mainFileUrl.split("/");
			String fileName=arr[arr.length-1];
			
			// The download manager's archive carries the same message_lesson_ prefix as the page
			// folder, plus the full file name with its extension.
			String downloadFile = message + "_" + lesson + "_" + fileName;
			String zippedFilePath = ((LorralioApplication)getApplication()).downloadDir + "/" + downloadFile;
			
			// Offline, the archive the download manager saved is unpacked; online it is downloaded first.
			String archivePath = zippedFilePath;
			if (!LorralioApplication.initialized) {
				String downloadedFileName = FileUtils.downloadFile(mainFileUrl, destDir);
				archivePath = storageDirectory + "/"+ defaultCategory + "/" + downloadedFileName;
			}
			// The archive is unpacked into the page folder, and the image names it returns become
			// imageFiles.
			this.imageFiles = FileUtils.copyAndListImages( archivePath, storageDirectory + "/" + defaultCategory + "/" + pageFolderName, false);
		}
	}
	
	private void refreshPages() {
		// A missing or empty list closes the screen with a toast, so the code after this always
		// has at least one file.
		if (this.imageFiles == null || this.imageFiles.size() <= 0 ) {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", 1).show();
			finish();
		} else {
			String firstFileName = "";
			if (this.imageFiles != null && (this.imageFiles.get(0) != null) ) {
				firstFileName = this.imageFiles.get(0) ;
			} else {
				firstFileName = ".";
			}
			// Only the extension of the first file decides the format, and any format other than
			// jpg closes the screen.
			String extension = FileUtils.getFileExtension(firstFileName.toLowerCase());
	    	
		    if ("jpg".equals(extension) ) {
		    	setupFlipper(this.imageFiles);
				this.pageCount = this.imageFiles != null ? this.imageFiles.size() : 0;
				this.pos = 1;
				
				// A maximum of pageCount-1 maps progress 0 to pageCount-1 onto pages 1 to
				// pageCount.
				seekBar.setMax(this.pageCount-1);
				seekBar.setProgress(0);
				// A single page gets max 1 and progress 1, so the thumb sits at the end. The seek
				// listener still caps pos at 1.
				if (this.imageFiles.size() == 1) {
					seekBar.setMax(1);
					seekBar.setProgress(1);
				}
				
				tvIndicatorTimeTotal.setText( "" + this.pageCount);
				tvIndicatorTimeRun.setText( "" + this.pos);

				totalTime.setText( "" + this.pageCount);
				currentTime.setText( "" + this.pos);
			} else {
				Toast.makeText(context, "지원하지 않는 확장자입니다.", 1).show();
				finish();
			}
		}
	}
    
	/**
	 * Three ImageViews are handed to the flipper with the full paths of all pages. pageCount and
	 * the seek bar maximum are set here again from the same list.
	 */
	private void setupFlipper(List<String> files) {
        ImageView[] images = new ImageView[3];
        images[0] = (ImageView) findViewById(R.id.iv_flipper_01);
        images[1] = (ImageView) findViewById(R.id.iv_flipper_02);
        images[2] = (ImageView) findViewById(R.id.iv_flipper_03);
		
        List<String> fullPathItems = new ArrayList<String>();
        
		if (files != null && files.size() > 0) {
			String folderPath = storageDirectory + "/" + defaultCategory + "/" + pageFolderName;
			
			for (int i = 0; i < files.size(); i++) {
				fullPathItems.add( folderPath + "/" + files.get(i) );
			}
			pageCount = fullPathItems.size();
		
			seekBar.setMax(pageCount-1);
			flipper.setImages( fullPathItems, images );
		} else {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", 1).show();
			finish();
		}
		
		
	}
	
	//-----------------------------------------------
	// 위젯 관련 메서드
	

	public void onShowWidjet(View view) {
		showLayout(view, rightMenu, topBar, arrowBar, bottomBar);
	}
	
	public void onHideWidjet(View view) {
		hideLayout(view, rightMenu, topBar, arrowBar, bottomBar);
	}

	//-----------------------------------------------
	public void toggleControls() {
    	// An open widget menu is closed before the toggle. Whether the top bar is visible decides
    	// whether the controls are shown or hidden.
    	if (rightMenu.getVisibility() == View.VISIBLE) {
    		rightMenu.setVisibility(View.GONE);
    	}
    	
        if (topBar.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }
    
	boolean autoHideEnabled = true;
	
	public void hideControls() {
    	// The fade-out plays only for bars that are visible, so hiding bars that are already
    	// hidden does not replay the animation.
    	if (bottomBar.getVisibility() == View.VISIBLE) {
    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
    		bottomBar.startAnimation(anim);
    	}
    	bottomBar.setVisibility(View.GONE);

    	if (topBar.getVisibility() == View.VISIBLE) {
    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
    		topBar.startAnimation(anim);
    	}
    	topBar.setVisibility(View.GONE);
    	arrowBar.setVisibility(View.GONE);
    	rightMenu.setVisibility(View.GONE);

    	// Hiding the controls also clears the dimmed overlay that showControls puts on the content
    	// frame.
    	contentFrame.setBackgroundColor( Color.parseColor("#00000000") );
    }
    
    public void showControls() {
    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
    	topBar.startAnimation(anim);
    	topBar.setVisibility(View.VISIBLE);
    	arrowBar.setVisibility(View.VISIBLE);

    	anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottomBar.startAnimation(anim);
        bottomBar.setVisibility(View.VISIBLE);
        
        // A 26 alpha black overlay dims the content while the controls are shown.
        contentFrame.setBackgroundColor( Color.parseColor("#26000000") );
        
    	hideHandler.sendEmptyMessageDelayed(0, 5000); // 5초 후 자동으로 숨김
    }
    
    boolean pageChanging = false;
    
    public void openPreviousObject() {
    	// getNextPosition returns the neighbouring object and page. If it equals the current
    	// position, there is no earlier item.
    	int[] next = getNextPosition( -1, objectNo, pageNo );
    	int lastObjectNo = next[0]; 
    	int lastPageNo = next[1];
    	if (objectNo == lastObjectNo && pageNo == lastPageNo) {
    		// At the start of the course, a dialog appears only in preview mode; otherwise nothing
    		// happens. Confirming it switches a download session into the upload state and closes
    		// the screen.
    		if (isPreview) {
    			String msg;
    			if (isDownloading) {
    				msg = "학습을 종료합니다.";
    			} else {
    				msg = "학습 미리보기를 종료합니다.";
    			}
    			new AlertDialog.Builder(this)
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
    	} else {
			// Progress is saved with the argument false before moving, and only when
			// LorralioApplication.initialized is set.
			if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			setCurrentPage( lastObjectNo, lastPageNo );
    	}
    }
    
    public void onLeftClick(View v) {
	    
		// Every arrow click resets the control timer to its full length and clears timerStopped,
		// so the countdown keeps re-posting itself.
		int time = Integer.parseInt(goyongControlTime) * 60;
		time *= 1000;
		timerTime = time;
		timerStopped = false;
	    
	    // When canGotoPage refuses, the timer has already been reset but the page does not change.
	    if (!canGotoPage()) {
	    	return;
	    }
	    
		enabled = true;
    	if (pos > 1) {
    		showPreviousImage(); 
    	} else if (pos == 1 ) {
    		openPreviousObject();
    	}
    }
    
    public void openNextObject() {
    	// Works like openPreviousObject in the forward direction. In addition, while
    	// nextStudyPending is set the move is blocked and only logged.
    	int[] next = getNextPosition(1, objectNo, pageNo);
    	int lastObjectNo = next[0]; 
    	int lastPageNo = next[1];
    	if (objectNo == lastObjectNo && pageNo == lastPageNo) {
    		if (isPreview) {
    			String msg;
    			if (isDownloading) {
    				msg = "학습을 완료하였습니다.";
    			} else {
    				msg = "학습 미리보기를 완료하였습니다.";
    			}
    			new AlertDialog.Builder(this)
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
    	} else if (nextStudyPending) {
    		Log.e(TAG, "b_eduNextStudyPoint " + nextStudyPending);
    	} else {
    		if (LorralioApplication.initialized) {
				saveProgress(false);
			}
			setCurrentPage( lastObjectNo, lastPageNo );
    	}
    }
    
    public void onRightClick(View v) {
		// Resets the timer like onLeftClick, then moves forward: to the next image, or to the next
		// object from the last page.
		int time = Integer.parseInt(goyongControlTime) * 60;
		time *= 1000;
		timerTime = time;
		timerStopped = false;


	    if (!canGotoPage()) {
	    	return;
	    }
	    
	    enabled = true;
    	if (pos < pageCount) {
    		showNextImage();
    	} else if (pos == pageCount) {
    		openNextObject();
    	}
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A gesture the detector reports as handled, such as a page swipe, is not passed on to the
		// child views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
    public void showPreviousImage() {
    	pageChanging = true;
    	
    	// Uses the zero-based seek progress, not the pos field. The setProgress call fires
    	// onProgressChanged, which then updates pos and the labels.
    	int pos = seekBar.getProgress();
    	if (pos > 0) {
    		flipper.slideToImage(true, pos-1);
    		seekBar.setProgress( pos-1 );
    	}
    }

    public void showNextImage() {
    	pageChanging = true;
    	
    	int pos = seekBar.getProgress();
    	// On the last index nothing moves, apart from setting pageChanging.
    	if (pos < (pageCount - 1) ) {
    		flipper.slideToImage(false, pos+1);
    		seekBar.setProgress( pos+1 );
    	}
    }

	public void btnShowPopupClick(View v) {
		// Opens the supplementary content popup for subFileUrl and the current subject code.
		Intent popup = new Intent(this, EduPopView3.class);
		popup.putExtra("url", subFileUrl);
		popup.putExtra("subjCode", subjCode);
		startActivity(popup);
	}    

	
    protected void startLoading() {
    	loadTask = new LoadPagesTask();
    	loadTask.execute(new Void[0]);
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting timerStopped keeps the countdown from posting another tick after the screen is
		// gone.
		timerStopped = true;
		if (loadTask != null) {
			loadTask.cancel(true);
			if (loadTask.progressDialog != null) {
				loadTask.progressDialog.dismiss();
				loadTask.progressDialog = null;
			}
		}
		if (flipper != null) {
			// MyViewFlipper.currentBitmap is static, so its bitmap is recycled and cleared here
			// rather than left to the instance.
			if (MyViewFlipper.currentBitmap != null) {
				MyViewFlipper.currentBitmap.recycle();
				MyViewFlipper.currentBitmap = null;
			}
			flipper.removeAllViews();
			flipper = null;
		}
	}
	
    /**
     * onPreExecute shows a progress dialog with a running seconds counter. doInBackground runs
     * prepareImages on a worker thread, and onPostExecute calls finishLoading on the UI thread,
     * which builds the pages.
     */
    protected class LoadPagesTask extends AsyncTask {
    	protected ProgressDialog progressDialog;
        protected int elapsedSeconds = 0;
    	
        // 경과시간(초)을 진행 대화상자에 표시
    	@SuppressLint("HandlerLeak")
    	protected Handler tickHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			// Once the dialog has been cleared, the counter resets and stops posting.
    			// Otherwise it adds one second and posts itself again every 1000 ms.
    			if (progressDialog == null) {
    				elapsedSeconds = 0;
    				return;
    			}
    			elapsedSeconds++;
	            progressDialog.setMessage(loadingMessage + " (경과시간 : " + elapsedSeconds + " 초)");
	            tickHandler.sendEmptyMessageDelayed(0, 1000);
    		}
    	};
    	
    	@Override
    	protected Object doInBackground(Object... args) {
    		return prepareImages((Void[])args);
    	}
    	
    	@Override
    	protected void onPostExecute(Object obj) {
    		finishLoading((Void)obj);
    	}
    	
    	@Override
    	protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
            if (tickHandler != null) {
            	tickHandler.sendEmptyMessageDelayed(0, 1000);
            }
    	}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    	}
    	
    	protected Void prepareImages(Void... params) {
	    	// Fills imageFiles on the worker thread, downloading or unpacking when needed, so that
	    	// finishLoading can build the pages.
	    	showNetworkErrorDialog();
	    	
			return null;
		}
    	
    	
    	protected void finishLoading(Void result) {
    		// The pages are built before the dialog is dismissed. If the list is empty,
    		// refreshPages closes the activity.
    		refreshPages();
            if (progressDialog != null) {
        		progressDialog.dismiss();
        		progressDialog = null;
            }
            if (tickHandler != null) {
            	tickHandler.removeCallbacks(null);
            	tickHandler = null;
            }
            awaitingEndResponse = false;
		}
	}
    
	public void onGuideSub(View v) {
		onHideWidjet(v); // 위젯 닫고.
		onGuide(v);
	}
	
    public void onDownloadSub(View v) {
		// 다운로드 관리. 클릭시.
		onHideWidjet(v); // 위젯 닫고.
		onDownload(v);  
	}
    

    
    // 제어 시간이 끝나면 알림을 띄우고 다음 차시로 이동
    Handler mGoyongTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick takes 1000 ms off the shared countdown, so one control minute is 60 ticks.
			// While time remains and the timer is not stopped, the handler posts the next tick.
			timerTime -= 1000;

	        Log.e(TAG, "mGoyongTimerHandler is " + timerTime);
		
			if (timerTime > 0) {
				if (!timerStopped) {
					mGoyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			} else {
				// At zero, the handler sets isDebug and shows appId as HTML in a dialog.
				// Confirming the dialog moves to the next object through openNextObject.
				isDebug = true;
				new AlertDialog.Builder(EduContView23.this)
				.setTitle("알림")
				.setMessage(Html.fromHtml(appId))
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openNextObject();
							}})
				.show();
			}
		}
    };
}
