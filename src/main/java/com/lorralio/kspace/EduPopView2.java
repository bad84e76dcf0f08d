/*
 * Shows a lesson as a sequence of JPG page images that the user pages through by swiping, with the
 * arrow buttons or with a seek bar. onCreate wires the views and the gesture detector, reads the
 * url extra and starts LoadPagesTask. On a background thread that task either lists the JPGs in an
 * existing cache folder or downloads the content and copies the images into that folder. Back on
 * the main thread it calls updatePageList, which hands the image paths to the flipper and sizes
 * the seek bar. The seek bar progress is the zero-based page index, and it is the shared state
 * that paging, the seek listener and the arrow visibility all read. A Handler moves the floating
 * "current / total" label over the seek bar thumb and hides it again.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * JPG파일 순서대로 학습내용을 표시하는 화면 (슬라이드식 넘김)
 */
public class EduPopView2 extends LorralioActivity {
	
	Context context;
	final String tag = "EduPopView2";
	
	//////////////////////////////////////////////
	// 화면상 컨트롤 요소 관련
	//////////////////////////////////////////////
	FrameLayout bottomPopup;
	LinearLayout bottomOfTop;
	LinearLayout bottomLine;
	
	private TextView totalTimeText;
	private TextView currentTimeText;
	
	ImageButton arrowLeftButton;
	ImageButton arrowRightButton;
	TextView arrowLeftText;
	TextView arrowRightText;
	
	FrameLayout arrowPopup;
	
	MyViewFlipper flipper;
	public GestureDetector gestureDetector;
	
	private SeekBar seekBar;
	//////////////////////////////////////////////
	
	final String baseUrl = "http://" + LorralioApplication.wwwHost + "/mContents1/"; 
	final String docsDir = "docs";

	
	// Intent를 통해 전달받은 값들
	String url = "";
	
	String contentDir = ""; // 실제 파일 위치하는 폴더
	
	/**
	 * Stays null until the background load assigns it, and onConfigurationChanged treats null as
	 * loading not yet finished.
	 */
	private List<String> pageFiles; // 페이지 이미지 파일 목록
	
	boolean skipTapToggle = false; // 페이지 이동 직후의 탭으로 컨트롤 표시가 전환되지 않도록 함
	
	//////////////////////////////////////////////
	// Seek바 관련
	//////////////////////////////////////////////
	private int pageCount = 1;
	/**
	 * One-based page number shown in the counter, set to the seek bar progress plus one, e.g.
	 * progress 4 shows 5.
	 */
	private int currentPage9 = 1;
	//////////////////////////////////////////////
	
	/**
	 * 시크바 리스너
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		/**
		 * 시크바 드래그 대기 이벤트
		 */
		@Override 
		public void onStartTrackingTouch(SeekBar arg0) {
			// Starting a drag triggers a repositioning of the progress label so it lines up with
			// the thumb.
			handler.sendEmptyMessage(MSG_UPDATE_POSITION);
		}
		
		/**
		 * 시크바 드래그 종료 Ending
		 */
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// Progress is zero-based, so dropping the thumb at 0 shows page 1; the flipper is
			// moved here because onProgressChanged does not move it for user drags.
			currentPage9 = arg0.getProgress()+1;
			currentTimeText.setText("" + currentPage9);
			flipper.setCurrentImageView(arg0.getProgress());
			
			TextView tv_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
			tv_progress_info.setText(currentPage9 + " / " + pageCount);
			
			handler.sendEmptyMessage(MSG_UPDATE_POSITION);
			
			// Clears any pending hide so the label stays visible a full 2 seconds after this
			// release, not for whatever is left of an earlier timer.
			handler.removeMessages(MSG_HIDE_POSITION);
			handler.sendEmptyMessageDelayed(MSG_HIDE_POSITION, 2000);
			
			// Arrow visibility is worked out again from the drop position, since a jump can land
			// on the first or last page.
			updateArrows(arg0.getProgress());
		}
		
		/**
		 * 시크바 진행표시
		 */
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			currentPage9 = arg1+1;
			currentTimeText.setText("" + currentPage9);
				// Only programmatic changes from arrows, swipes or a restore move the flipper at
				// once; during a user drag the flipper is moved a single time, when the drag ends.
				if (!arg2) {
					flipper.setCurrentImageView(arg1);
				}
			
			// 진행바 드래그시 진행상태(현재페이지 / 전체페이지) 표시
			// - 진행바 드래그 동작 후 진행바 위에 표시되어야 하는 정보임 (동적 레이아웃 처리 절대적으로 필요함)
			TextView tv_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
			tv_progress_info.setText(currentPage9 + " / " + pageCount);
			
			// 진행바 드래그시 진행상태 표시를 위한 강재 호출처리 (동적 레이아웃 처리 절대적으로 필요함)
			handler.sendEmptyMessage(MSG_UPDATE_POSITION);
		}
	};
	
	/**
	 * 화면 방향(세로/가로) 전환시 변경된 값으로 다시 갱신/새로고침 처리
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Read before rebuilding, because updatePageList resets the progress to 0.
		int pos = seekBar.getProgress();
		
		// While the pages are still loading, finishLoad builds the page list once loading ends.
		if(pageFiles == null) {
			return;
		}
		
		updatePageList();
		
		// Restores the previous page; at position 0 the reset already shows the first page.
		if(pos > 0) {
			flipper.setCurrentImageView(pos);
			seekBar.setProgress(pos);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// Screen capture is blocked only when the app runs under this one package name.
		if( "com.multicampus.kspace.mhme".equals( context.getPackageName() ) ){
			// 기기 화면 캡처 방지 기능 설정값
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		
		//////////////////////////////////////////////
		// 화면상 컨트롤 요소 관련
		//////////////////////////////////////////////
		arrowPopup = (FrameLayout)findViewById(R.id.arrow_popup);
		arrowLeftButton = (ImageButton)findViewById(R.id.btn_arrowLeft);
		arrowRightButton = (ImageButton)findViewById(R.id.btn_arrowRight);
		arrowLeftText = (TextView)findViewById(R.id.txt_arrowLeft);
		arrowRightText = (TextView)findViewById(R.id.txt_arrowRight);
		arrowLeftButton.setVisibility(View.INVISIBLE);
		arrowLeftText.setVisibility(View.INVISIBLE);
		
		bottomPopup = (FrameLayout)findViewById(R.id.bottom_popup);
		bottomOfTop = (LinearLayout)findViewById(R.id.bottomoftop);
		bottomLine = (LinearLayout)findViewById(R.id.bottomline);
		
		totalTimeText = (TextView)findViewById(R.id.totalTime_popup);
		currentTimeText = (TextView)findViewById(R.id.currentTime_popup);
		//////////////////////////////////////////////

		
		flipper = new MyViewFlipper(this);
		flipper = (MyViewFlipper)findViewById(R.id.flipper);
		flipper.setFocusable(true);
		flipper.setFocusableInTouchMode(true);
		// The display width and height go to the flipper through pendingIndex and lastIndex before
		// any images are set.
		flipper.pendingIndex=getWindowManager().getDefaultDisplay().getWidth();
		flipper.lastIndex=getWindowManager().getDefaultDisplay().getHeight();

		seekBar = (SeekBar)findViewById(R.id.seekBar_popup);
		seekBar.setOnSeekBarChangeListener(seekListener);
		      
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() { 
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		        // Any exception during fling handling is swallowed, and the fling is still
		        // reported as handled.
		        try {
		        	// A swipe counts only if it moves less than 250 px vertically and more than
		        	// 120 px horizontally at over 200 px/s; e.g. a drag from x=500 to x=300 at 400
		        	// px/s goes to the next page, but the same drag with a 300 px vertical drop is
		        	// ignored.
		        	if(Math.abs(e1.getY() - e2.getY()) > 250) return false;
				    if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
		        		moveToNext();
		            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
		            	moveToPrevious();
		            }
		        } catch (Exception e) {
		            // nothing
		        }
		        return true;
		    }
		    
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A page move sets skipTapToggle, so the first confirmed tap after it only clears
				// the flag instead of showing or hiding the controls.
				if(skipTapToggle) {
					skipTapToggle = false;
				} else {
					toggleControls();
				}
				return super.onSingleTapConfirmed(e);
			}
		});
		
		// Without extras the activity shows a notice and finishes, and url stays empty.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			url = extras.getString("url");
		} else {
			Toast toast = Toast.makeText(this, "과정정보가 없습니다.", 3000);
        	toast.show();
        	finish();
		}
		
		////////////////////////////////////////
		// 백그라운드 로딩작업 커스터마이징
		startLoadTask();
		////////////////////////////////////////
		
		// 기본 컨트롤 요소들 감추기
		toggleControls();
	}
	
	/**
	 * 페이지 데이터 로드 처리(WEB연동)
	 */
	public void showNetworkErrorDialog() {
		// Runs on the LoadPagesTask background thread and only fills contentDir and pageFiles
		// without touching any views. The folder name joins message, lesson and the url's file
		// name up to its first dot with underscores; e.g. url .../unit7.x with message m1 and
		// lesson 3 gives m1_3_unit7.
		String extension = "";
		
		String[] u = url.split("/");
		String filename = u[u.length-1];
		String[] uu = filename.split("\\.");
		
		if(uu != null) {
			extension = uu[0];
		}
		
		contentDir = "";
		if(uu != null) {
			contentDir = message + "_" + lesson + "_" + extension;
		}
		
		String cacheBasePath = storageDirectory + "/" + defaultCategory;
		String cachePath = cacheBasePath + "/" + contentDir;
		File cFile = new File(cachePath);
		// An existing folder is taken as the cache, and its JPG files are listed without any
		// network access.
		if(cFile.exists()){
			pageFiles = FileUtils.listFilesByExtension(cFile, "jpg");
		} else {
			String url = this.url;
			
			String downloadBasePath = cacheBasePath;
			
			String[] pUrl = url.split("/");
			String fileName = pUrl[pUrl.length-1];
			fileName = message + "_" + lesson + "_" + fileName;
			
			String filePath = ((LorralioApplication) getApplication()).downloadDir + "/" + fileName;
			// downloadFile returns the saved file's name, which then locates the source file under
			// the same category folder.
			fileName = FileUtils.downloadFile(url, downloadBasePath);
			
			String sourcePath = storageDirectory + "/" + defaultCategory + "/" + fileName;
			String targetPath = storageDirectory + "/" + defaultCategory + "/" + contentDir;
			// Fills the content folder from the downloaded file and returns the image names, so a
			// later open finds the folder and uses the cache branch.
			pageFiles = FileUtils.copyAndListImages(sourcePath, targetPath, false);
		}
	}
	
	
	/**
	 * 페이지 구성화면 갱신처리
	 */
	private void updatePageList() {
		// Runs on the main thread once loading ends; a null or empty list closes the screen.
		if(pageFiles==null || pageFiles.size() < 1) {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
        	finish();
		} else {
			String ext = "";
			// Only the first file's extension is checked, after lowercasing, so a list starting
			// with PAGE1.JPG passes and any other first extension closes the screen.
			String s = (pageFiles.get(0)!=null?pageFiles.get(0):".").toLowerCase();
			ext = FileUtils.getFileExtension(s);
			if("jpg".equals(ext)) {
			} else {
				Toast.makeText(context, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
	        	finish();
	        	return;
			}
			
			// setupViews also sets pageCount and the seek bar max; the lines below set them again
			// from the same list and go back to the first page.
			setupViews(pageFiles);
			
			int pageCount = pageFiles!=null?pageFiles.size():0;
			this.pageCount = pageCount;
					
			currentPage9 = 1;
			
			// Max is the last zero-based index, e.g. 12 pages give max 11; if the progress was not
			// already 0, setProgress(0) fires onProgressChanged, which moves the flipper to page
			// 0.
			seekBar.setMax(pageCount-1);
			seekBar.setProgress(0);
			
			totalTimeText.setText(pageCount + "");
			currentTimeText.setText(currentPage9 + "");
		}
	}
	
	/**
	 * 페이지 로드 및 화면 구성처리 
	 */
	private void setupViews(List<String> pageFiles) {
		// Each of the three scroll views passes its touches to the shared gesture detector, so
		// swipes and taps also work over the page image.
		final ScrollView scrollView01 = (ScrollView)findViewById(R.id.scroll_01);
		scrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
		});
		
		final ScrollView scrollView02 = (ScrollView)findViewById(R.id.scroll_02);
		scrollView02.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
		});
		
		final ScrollView scrollView03 = (ScrollView)findViewById(R.id.scroll_03);
		scrollView03.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
		});	
		
		// The flipper gets these three image views along with the full list of paths.
		ImageView[] viewArr = {
				(ImageView)findViewById(R.id.iv_flipper_01),
				(ImageView)findViewById(R.id.iv_flipper_02),
				(ImageView)findViewById(R.id.iv_flipper_03),
		};
		ArrayList imageURLs = new ArrayList();
		
		if(pageFiles!=null&&pageFiles.size()>0) {
			// Paths are built from contentDir, which the load sets, so this has to run after
			// loading; pageFiles holds names relative to that folder.
			String sourcePath = storageDirectory + "/" + defaultCategory + "/" + contentDir;
				
			for(int i=0; i<pageFiles.size(); i++) {
				String file = pageFiles.get(i);
				imageURLs.add(sourcePath + "/" + file);
			}
			
			pageCount = imageURLs.size();
			
			seekBar.setMax(pageCount-1);
			
			flipper.setImages(imageURLs, viewArr);
		} else {
			Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
        	finish();
		}
	}
	

	/**
	 * 이전페이지 동작 메서드
	 * @param view
	 */
	public void onLeftClick(View view) {
		moveToPrevious();
	}
	
	
	/**
	 * 다음페이지 동작 메서드
	 * @param view
	 */
	public void onRightClick(View view) {
		moveToNext();
	}
	
	
	/**
	 * 보조정보(배경/컨트롤버튼 등) 숨김/표시처리
	 */
	public void toggleControls() {
		// bottomPopup's visibility decides the toggle and arrowPopup follows it, so the two are
		// shown or hidden together; the call in onCreate flips whatever state the layout starts
		// in.
		if(bottomPopup.getVisibility() == View.VISIBLE){
			
			arrowPopup.setVisibility(View.GONE);
			bottomPopup.setVisibility(View.GONE);
			
		} else {
			
			arrowPopup.setVisibility(View.VISIBLE);
			bottomPopup.setVisibility(View.VISIBLE);
		}		
	}
	
	
	/**
	 * 터치 처리
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * 터치 처리
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// pass the events to the gesture detector
        // a return value of true means the detector is handling it
        // a return value of false means the detector didn't
        // recognize the event
        
		if (gestureDetector.onTouchEvent(evt)) {
			return true;
		}
		return super.onTouchEvent(evt);
	}
	
	
	/**
	 * 이전페이지로 이동처리
	 */
	public void moveToPrevious() {
		// Set even on the first page, so the next tap still does not toggle the controls.
		skipTapToggle = true;
		int curr = seekBar.getProgress();
		if(curr > 0) {
			--curr; 
			flipper.slideToImage(true, curr);
			// A programmatic setProgress makes onProgressChanged call setCurrentImageView with the
			// same index after the slide.
			seekBar.setProgress(curr);
			
			// After a decrement curr is always below pageCount, so the right arrow is shown again.
			if(curr < pageCount) {
				arrowRightButton.setVisibility(View.VISIBLE);
				arrowRightText.setVisibility(View.VISIBLE);
			}
			
			if(curr == 0) {
				arrowLeftButton.setVisibility(View.INVISIBLE);
				arrowLeftText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * 다음페이지로 이동처리
	 */
	public void moveToNext() {
		skipTapToggle = true;
		int curr = seekBar.getProgress();
		// Moves only while a later page exists; with 5 pages, progress 4 is the last and nothing
		// happens.
		if(curr < pageCount-1){
			++curr;
			flipper.slideToImage(false, curr);
			seekBar.setProgress(curr);
			
			// Reaching index pageCount-1, e.g. 4 of 5, hides the right arrow; any forward move
			// leaves curr above 0, so the left arrow is shown.
			if(curr + 1 == pageCount) {
				arrowRightButton.setVisibility(View.INVISIBLE);
				arrowRightText.setVisibility(View.INVISIBLE);
			}
			
			if(curr > 0) {
				arrowLeftButton.setVisibility(View.VISIBLE);
				arrowLeftText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 현재페이지 표시를 갱신처리	
	 * @param curr 현재페이지 번호
	 */
	public void updateArrows(int curr) {
		// All arrows are shown first and then at most one side is hidden; e.g. with 10 pages, 0
		// hides the left arrow, 9 hides the right one and 4 shows both.
		arrowLeftButton.setVisibility(View.VISIBLE);
		arrowLeftText.setVisibility(View.VISIBLE);
		arrowRightButton.setVisibility(View.VISIBLE);
		arrowRightText.setVisibility(View.VISIBLE);
		
		if(curr <= 0) {
			arrowLeftButton.setVisibility(View.INVISIBLE);
			arrowLeftText.setVisibility(View.INVISIBLE);
		} else if(curr+1 >= pageCount) {
			arrowRightButton.setVisibility(View.INVISIBLE);
			arrowRightText.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/// 콘텐츠 팝업을 닫고 되돌아가는 기능 처리
	public void btnCloseClick(View view) {
		finish();
	}
	
	
	/**
	 * 백그라운드 로딩작업 시작
	 */
	protected void startLoadTask() {
		// execute runs doLoad off the main thread and then finishLoad back on it.
		new LoadPagesTask().execute(new Void[0]);
	}
	
	
	/**
	 * 백그라운드 이벤트 핸들러	
	 */
	final int MSG_UPDATE_POSITION = 2223;
	final int MSG_HIDE_POSITION = 2224;
	
    final Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg){  
    		
    		switch (msg.what) {
    		case MSG_HIDE_POSITION:
    		{
    			TextView tv_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
    			tv_progress_info.setVisibility(View.GONE);
    			break;
    		}
    		case MSG_UPDATE_POSITION:
    		{
		    	// Takes 70 px off for the seek bar's horizontal padding, leaving the track width
		    	// the thumb travels.
		    	int seekBarWidth = seekBar.getWidth();
		    	seekBarWidth -= 70; // padding-left, padding-right 값들을 뺀 나머지 너비.
		    	
		    	int maxPos = seekBar.getMax();
		    	int currentPos = seekBar.getProgress();
		    	
		    	int locationOfSeekBar[] = {0, 0};
		    	seekBar.getLocationInWindow(locationOfSeekBar);
		    	
		    	// An x of 0 or less means the bar is not laid out yet, so the update tries again
		    	// every 100 ms until it is.
		    	if (locationOfSeekBar[0] <= 0) {
		    		handler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 100);
		    		break;
		    	}
		    	
		    	int theSize = 0;
		    	
		    	// With a single page max is 0, and the offset stays 0 so there is no division by
		    	// zero; e.g. a track width of 500 with progress 3 of max 10 gives 150.
		    	if(maxPos > 0){
			    	theSize = (seekBarWidth * currentPos) / maxPos;
		    	}
		    	
				// 진행바 드래그시 진행상태(현재페이지/전체페이지) 표시
				TextView tv_progress_info = (TextView)findViewById(R.id.tv_seekbar_progress_info);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tv_progress_info.getLayoutParams();
				
				// [중요] 화면 레이아웃(고정) 영향으로 아래와 같이 상수값 매칭 처리함
				lp.leftMargin = 0;
		    	// Left margin = offset + bar's window x + 38 - 47, e.g. offset 150 at x 20 gives
		    	// 161; top is the bar's y minus 46, which puts the label above the bar.
		    	lp.leftMargin += theSize + locationOfSeekBar[0];
		    	lp.leftMargin += 38; // XML 레이아웃에서 진행바 좌측위치에 적용된 림 위치값
		    	lp.leftMargin += -47; // 팝업뷰 진행정보 위치 보정값
		    	
		    	lp.topMargin = locationOfSeekBar[1];
		    	lp.topMargin += -46; // 팝업뷰 진행정보 위치 보정값
		    	
		    	tv_progress_info.setLayoutParams(lp);
		    	break;
    		}
    		
    		}
    	}
    };
    
    
    /**
	 * 백그라운드 로딩작업 커스터마이징
	 */
    protected class LoadPagesTask extends AsyncTask{
    	/**
    	 * Shown from onPreExecute until finishLoad, which sets it to null, and the timer takes
    	 * that null as its signal to stop.
    	 */
    	protected ProgressDialog progressDialog;
    	protected int elapsedSeconds = 0;
    	
    	@Override
    	protected Object doInBackground(Object[] arg0) {
    		// The task is a raw AsyncTask, so the Object arguments are cast to the typed doLoad
    		// and finishLoad.
    		return doLoad((Void[])arg0);
    	}
    	
    	@Override
    	protected void onPostExecute(Object o) {
    		finishLoad((Void)o);
    	}
		
		@Override
		protected void onPreExecute() {
		    progressDialog = new ProgressDialog(context);
		    // The dialog can be cancelled with back, but cancelling it does not stop the load
		    // task.
		    progressDialog.setCancelable(true);
		    progressDialog.setMessage(loadingMessage);
		    progressDialog.show();
		    
		    // Starts the one-second tick that adds the elapsed seconds to the dialog message.
		    if (timerHandler != null) {
		    	timerHandler.sendEmptyMessageDelayed(0, 1000);
		    }
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			progressDialog.dismiss();
		}
    	
		protected Void doLoad(Void ...params) {
			showNetworkErrorDialog();
    		return null;
    	}
		
    	protected void finishLoad(Void results) {
    		// flipper is null only after onDestroy, so a load that finishes after the screen
    		// closed does not build pages.
    		if (flipper != null) {
    			updatePageList();
    		}
    		
    		if (progressDialog != null) {
    			progressDialog.dismiss();
	    		progressDialog = null;
    		}
    		
    		if (timerHandler != null) {
	    		timerHandler.removeCallbacks(null);
	    		timerHandler = null;
    		}
    	}
    	
	    protected Handler timerHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg){
	    		// A tick after finishLoad finds no dialog, resets the count and does not schedule
	    		// itself again, which ends the chain.
	    		if (progressDialog == null) {
	    			elapsedSeconds = 0;
	    			return;
	    		}
	    		// E.g. the third tick shows the loading message followed by an elapsed time of 3
	    		// seconds.
	    		++elapsedSeconds;
	    		progressDialog.setMessage(loadingMessage + " (경과시간 : " + elapsedSeconds + " 초)");
	    		timerHandler.sendEmptyMessageDelayed(0, 1000);
	    	}
	    };
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Recycles the flipper's current bitmap and removes its child views; setting flipper to
    	// null also tells a late finishLoad to skip the page build.
    	if(flipper != null) {
	    	if(flipper.currentBitmap != null) {
	    		flipper.currentBitmap.recycle();
	    		flipper.currentBitmap = null;
	    	}
	    	
	    	
	    	flipper.removeAllViews();
	    	flipper = null;
    	}
    	
    	awaitingEndResponse = false;    	
    }
}
