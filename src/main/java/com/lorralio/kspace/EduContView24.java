/*
 * Shows one lesson unit as a series of JPG page images in MyViewFlipper. Pages are turned with a
 * SeekBar, fling gestures and arrow buttons, and the top, bottom and side controls hide on their
 * own. onCreate reads the subject, object and page from the intent extras and the file names from
 * a JSON extra, then builds the main and quiz URLs. PrepareContentTask finds or unpacks the page
 * images off the UI thread, and setupPageViews binds them when it finishes. The SeekBar progress
 * is the zero-based page index, and currentPage and the page labels follow it. Stepping past the
 * first or last page hands over to moveToPreviousObject or moveToNextObject, and a separate
 * handler counts down an optional study time limit.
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

public class EduContView24 extends LorralioActivity {
	
	LinearLayout contViewPageLayout;
	
	/**
	 * Static, so every instance shares it; countdownHandler lowers it by 1000 per tick, and
	 * onLeftClick/onRightClick reset it to the full limit.
	 */
	static int  controlTimeLeft;		// 고용보험용 제한시간 컨트롤 (분 단위 * 60초 * 1000밀리세컨드)
	
		// ************* 표시되는 레이어들 ***************************
		LinearLayout 	rightMenuLayout;		
		FrameLayout 	topLayout;				
		FrameLayout		arrowLayout;
		FrameLayout 	bottomLayout;			
		FrameLayout 	contentFrame;
		ImageButton 	widgetButton;
		/**
		 * The three ImageViews behind the flipper are reused for every page; setImages receives
		 * the full path list and these views.
		 */
		ImageButton 	viewModeSwapButton;			// Html-Page 모드 변경 버튼
		Context 		context;
		// ***********************************************************
		
		// *************** MyViewFlipper 사용
		MyViewFlipper 	viewFlipper;					// 페이지를 wrapping하고 있는 viewFlipper;
		
		// *************** 이전/다음으로 화면 이동을 터치로 제어할 수 있도록 하기 위해 사용
		public GestureDetector 	gestureDetector;
		public Handler 			hideHandler;
		
		final String 	m_debugTag = "EduContView24";
		private TextView pageTotalText, pageNowText, 
							indicatorTimeTotalText,indicatorTimeRunText, 
							totalTimeText, currentTimeText;
		private SeekBar 	pageSeekBar;
		
		String 					mainFileUrl = "";
		String 					subFileUrl 	= "";
		String 					subjectCode = "";
		int 					objectNumber = 1;
		int						pageNumber = 1;
		
		String					cachedFileName = "";
		
			         /**
			          * Bare file names, not full paths: showPageImages prefixes each one with the
			          * cache folder storageDirectory/defaultCategory/cachedFileName.
			          */
			         private List<String> imagePaths;	// 이미지 Path관련한 저장소
			        	   /**
			        	    * currentPage is one-based and always set from SeekBar progress + 1,
			        	    * clamped to totalPages.
			        	    */
			        	   private int totalPages = 1;
					       private int currentPage = 1;
					      /**
					       * Checked by hideHandler, so a queued auto-hide message does nothing
					       * while this is false.
					       */
					      boolean fAutoHide = true;
		
					      /**
					       * Set by goToPreviousPage/goToNextPage so the next single tap re-arms
					       * the 5-second auto-hide instead of toggling the controls.
					       */
					      boolean navigating = false;
					      /**
					       * True only while the user drags the SeekBar; onFling ignores flings
					       * during that time.
					       */
					      boolean m_bSeekBarTouch = false;
					      boolean mfDummpy = false; 
					      
					      /**
					       * Set in onDestroy to stop countdownHandler from posting its next tick.
					       */
					      boolean m_bMustStop = false;
					      
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Before PrepareContentTask has produced images there is nothing to rebuild.
			if(imagePaths == null || imagePaths.isEmpty()) return;
			int nCurProgress = 0;
			
			nCurProgress = pageSeekBar.getProgress(); // 지금 페이지 저장.
			setupPageViews();
			if(nCurProgress > 0) {
				viewFlipper.setCurrentImageView(nCurProgress);	// 회전 시 페이지만 바꿔줌.
				pageSeekBar.setProgress(nCurProgress);	// SeekBar progress 바꿔줌			
			}
		}
				
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}
		
		@Override
		public void onClick(View v) 
		{
			// Only the guide and download-manager buttons register this activity as their listener
			// in onCreate; any other view id is ignored.
			int nId = v.getId(); 
				if (nId == R.id.btn_downloadMgr){
					onDownloadSub(v);
				} else if (nId == R.id.btn_guide) {
					onGuideSub(v);
				}
		} // end of onClick
				
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
			context = this;
			
			// FLAG_SECURE blocks screenshots and screen recording of the window, and it is applied
			// only for that application package.
			if("com.multicampus.kspace.mhme".equals(context.getPackageName()))
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			
			findViewById(R.id.btn_guide).setOnClickListener(this);
			Button btn = (Button)findViewById(R.id.btn_downloadMgr);
			Button btnShadow = (Button)findViewById(R.id.btn_downloadMgr_shadow);
			// When LorralioApplication.initialized is true, the download-manager button and its
			// shadow are hidden and never get a listener.
			if (LorralioApplication.initialized == true) {
				btn.setVisibility(View.GONE);
				btnShadow.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
				btnShadow.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}
			
			// The time limit runs only when both flags match. goyongControlTime is a count of
			// minutes and must parse as a decimal integer, or Integer.parseInt throws. For example
			// "30" gives 30 * 60 * 1000 = 1,800,000 ms, and the first countdown tick comes 100 ms
			// later.
			if(carrierName.equals("Y") && studyStatus.equals("ING"))
			{
				Log.e(m_debugTag, "mszIsGoyong is " + carrierName);
				Log.e(m_debugTag, "mszIsGoyongControlTime is " + goyongControlTime);
				Log.e(m_debugTag, "mszIsGoyongControlMessage is " + appId);
				controlTimeLeft = (Integer.parseInt(goyongControlTime)) * 60 * 1000;
				
				countdownHandler.sendEmptyMessageDelayed(0, 100);
			}
			
			widgetButton = (ImageButton)findViewById(R.id.btn_widjet);
			// ACTION_DOWN on the widget button marks isOnline so that onSingleTapConfirmed, which
			// fires later for the same tap, does not also toggle the controls. Returning false
			// lets the button still handle its own click.
			widgetButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						isOnline = true;
					}
					return false;
				}
			});
			viewModeSwapButton = (ImageButton)findViewById(R.id.btnViewModeSwap);
			viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
			rightMenuLayout = (LinearLayout)findViewById(R.id.rightMenu);
			topLayout = (FrameLayout)findViewById(R.id.top);
			arrowLayout = (FrameLayout)findViewById(R.id.arrow);
			bottomLayout = (FrameLayout)findViewById(R.id.bottom);		
			contentFrame = (FrameLayout)findViewById(R.id.frameLayout1);
		
			contViewPageLayout = (LinearLayout)findViewById(R.id.contViewPage);
			contViewPageLayout.setVisibility(View.GONE);
			if (isDownloading == true) {
				ImageButton questionButton = (ImageButton)findViewById(R.id.btn_question);
				ImageButton widjetButton = (ImageButton)findViewById(R.id.btn_widjet);
				questionButton.setVisibility(View.GONE);
				widjetButton.setVisibility(View.GONE);
			}
			hideHandler = new Handler(){
				@Override
				public void handleMessage(Message m){
					if(fAutoHide){
						hideControls();
					}
				}
			};
			if(enabled){
				showControls();
		    } else {
		    	hideControls();
		    }
		
			// 왼쪽 하단 페이지 정보 표시..
			pageTotalText = (TextView)findViewById(R.id.tvPageTotal);
			pageNowText = (TextView)findViewById(R.id.tvPageNow);
						
			// 하단 컨트롤부분에서의 페이지 정보 표시..
			totalTimeText = (TextView) findViewById(R.id.totalTime);
			currentTimeText = (TextView) findViewById(R.id.currentTime);
			
			// 중앙 이동시 표시되는 부분..
			indicatorTimeTotalText = (TextView)findViewById(R.id.tvIndicatorTimeTotal);
			indicatorTimeRunText = (TextView) findViewById(R.id.tvIndicatorTimeRun);
			
			viewFlipper = (MyViewFlipper)findViewById(R.id.flipper);
			viewFlipper.setFocusable(true);
			viewFlipper.setFocusableInTouchMode(true);
			// The display width goes into pendingIndex and the height into lastIndex, read before
			// any page is laid out.
			viewFlipper.pendingIndex = getWindowManager().getDefaultDisplay().getWidth();
			viewFlipper.lastIndex = getWindowManager().getDefaultDisplay().getHeight();
			
			// 하단 이동용 Seekbar 설정
			pageSeekBar = (SeekBar)findViewById(R.id.seekBar);
			pageSeekBar.setOnSeekBarChangeListener(listenerSeekBar);				// Seekbar 이벤트 처리
			// The left and right padding come from two dimension resources so the track lines up
			// with the layout around it.
			int left = getResources().getDimensionPixelOffset(R.dimen.seekbar);
			int right = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
			pageSeekBar.setPadding(left, 0, right, 0);			
	        
			// 페이지를 좌우로 이동시키기 위한 처리 부분.
			 gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() 
			 {
				@Override
			    public boolean onFling(MotionEvent e1, MotionEvent e2, final float xvel,
			                final float yvel) {
					float calX = Math.abs(xvel);
					float calY = Math.abs(yvel);
					
					if ((calX > imageMaxWidth) && ( calY < imageMaxHeight) && m_bSeekBarTouch == false) {
			
							// enabled is what onCreate reads to decide whether the controls start
							// shown, so the current visibility is kept for the next object.
							if(topLayout.getVisibility() == View.VISIBLE){
								enabled = true;
							}else{
								enabled = false;
							}
							if(xvel <0){
								if (currentPage < totalPages){
									goToNextPage();
								} else if(currentPage == totalPages){						
									moveToNextObject();
								}
							}else{
								if (currentPage > 1){
									goToPreviousPage();
								} else if(currentPage == 1){							
									moveToPreviousObject();
								}
							}
							return true;
					}
					return false;
				}				
				
				@Override
				public boolean onSingleTapConfirmed (MotionEvent e){
						if (isOnline){ 
							if(isStatusBarShown == true){ //
										isOnline = false;
										hideHandler.removeMessages(0);
							}
						}  
						else{
									if (rightMenuLayout.getVisibility() == View.VISIBLE ) {
										onHideWidjet(null);
										hideHandler.sendEmptyMessageDelayed(0, 5000); // 5sec		
									} else if (navigating == true) {
										navigating = false;
										hideHandler.removeMessages(0);
										hideHandler.sendEmptyMessageDelayed(0, 5000);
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
			 });
			 
			 // 사전 처리 부분..
			 
			 Bundle extras = getIntent().getExtras();
			 // Without extras jsonItem stays empty, so the JSONObject constructor below throws
			 // JSONException, which is caught, and both URLs stay empty.
			 String jsonItem = "";
			 
			 if(extras != null){
				 	jsonItem = extras.getString("jsonItem");
			 } else{
			 	jsonItem = "";
			 }							 

				if(extras != null){
					subjectCode = extras.getString("subjCode"); 
					objectNumber = extras.getInt("objectNo");
					pageNumber = extras.getInt("pageNo");
					// The result is shown as [0] in the total label and [1] in the current label.
					int[] resultArray = getCurrentPageNo(objectNumber, pageNumber);
					pageTotalText.setText(""+resultArray[0]);
					pageNowText.setText(""+resultArray[1]);
				} else {
					Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
					finish();
				}
			try {
							JSONObject aRow = new JSONObject(jsonItem);			// Json 형태로 파라미터 수신
							
							String mainFile = aRow.getString("mainFile");
							
								if(!(courseCode.contains("http://"))) { 
									if(isRefreshing){
												mainFileUrl = "http://"+LorralioApplication.cmsHost+courseCode+mainFile;
									 }else{
												mainFileUrl = "http://"+LorralioApplication.wwwHost+courseCode+mainFile;
									 }
								 } else {
											mainFileUrl = courseCode+mainFile;		// 메인파일 URL
								}									
		
							String subFile = aRow.getString("subFile");
							// For objectNumber 3 and pageNumber 2 this yields "&p_oid=3&p_page=2",
							// which is appended to the quiz URL that btnShowPopupClick opens.
							String pageParams  = "&p_oid="+objectNumber+"&p_page="+pageNumber;
		
							subFileUrl = quizUrlBase+courseCode+subFile+pageParams;
									
							titleView =  	(TextView)findViewById(R.id.txtTitle);
							subTitleView =  (TextView)findViewById(R.id.txtIndicatorTitle);
							objectView =  	(TextView)findViewById(R.id.txtIndicatorObject);
							
							
							// 핸들러 호출 (0.5초 후에 실행되도록 설정) //////////////////				

							Handler hndTask = new Handler(){
								@Override
								public void handleMessage(Message msg) {
									new PageInfoTask().execute();
								}
							}; // end of Handler

							hndTask.sendEmptyMessageDelayed(0, 500);		// 500ms후에 Handler를 호출.
						}catch (JSONException e) {
									e.printStackTrace();
						}
	
						// Runs even when parsing failed, so content preparation is always
						// attempted.
						startPrepareTask();
	
						if(LorralioApplication.initialized == true)
				        {
							saveProgress(true);
				        }
	
	
		} //end of OnCreate
		
		
		/**
		 * Runs on PrepareContentTask's worker thread, so it only sets cachedFileName and
		 * imagePaths, which onPostExecute reads on the UI thread. The cache name is
		 * message_lesson_ plus the main file's name before its first dot. For example, with
		 * ".../p1.zip", "A" and "B" it is "A_B_p1". An existing folder of that name is simply
		 * listed for jpg files.
		 */
		public void showNetworkErrorDialog() {
			// 이미지 파일의 컨텐츠 경로를 찾아서 cachedFileName을 만드는 부분..
			String url = mainFileUrl;
			String[] separated = url.split("/");
			String fileName = "";
			if(separated != null){
				fileName = separated[separated.length-1];
			} else{
				fileName = "";
			}
			separated = fileName.split("\\.");
			if(separated != null){
				cachedFileName = message +"_"+ lesson +"_"+ separated[0];
			} else{
				cachedFileName = "";
			}
			String folderName = storageDirectory + "/"+defaultCategory;
			String sourceDir = folderName+"/"+cachedFileName;
			File file = new File(sourceDir);
			if(file.exists()) {
				// 이미 이미지 디렉토리가 있을 경우
				imagePaths = FileUtils.listFilesByExtension(file, "jpg");
			} else {
				// 이미지 디렉토리가 없을 경우 내려받아 복사한다.
				separated = mainFileUrl.split("/");
				fileName = separated[separated.length-1];
	    		String oidNo = message+"_"+lesson+"_"+ fileName;
	    		String dirPath = ((LorralioApplication)getApplication()).downloadDir + "/" + oidNo;
	    		
	    		// 오프라인이면 다운로드 관리에서 받아 둔 파일(dirPath)을 푼다.
	    		String zipPath = dirPath;
	    		if (!LorralioApplication.initialized) {
	    			String zipFile = FileUtils.downloadFile(url, folderName);
	    			zipPath = storageDirectory + "/"+defaultCategory+"/"+zipFile;
	    		}
				// Either way the archive's images end up in the cache folder named above, so the
				// next launch takes the exists() branch.
				imagePaths = FileUtils.copyAndListImages(
						zipPath,
						storageDirectory + "/"+defaultCategory+"/"+cachedFileName, false);
			}
		}
		private void setupPageViews() {
			// The first file name decides the format for all pages. Only a lower-cased "jpg"
			// extension is accepted; anything else shows a toast and finishes.
			if(imagePaths != null && imagePaths.size() > 0) {
	    		String extension = "";
	    		String firstFileName = (imagePaths.get(0)!=null?imagePaths.get(0):".").toLowerCase();
	    		String extNm = FileUtils.getFileExtension(firstFileName);
	    		if("jpg".equals(extNm)) {
	    			extension = "jpg";
	    		} else {
	    			Toast.makeText(context, "지원하지 않는 확장자입니다.", Toast.LENGTH_LONG).show();
	    			finish();
	    		}
	    		
	    		if("jpg".equals(extension)) {
	    			// 파일을 ImageView로 출력하는 부분 (viewFlipper를 사용한다..)
	    			showPageImages(imagePaths);
	    			totalPages = imagePaths!=null?imagePaths.size():0;
	    			currentPage = 1;
	    			
	    			// The SeekBar range is 0 to totalPages - 1, so progress is the zero-based page
	    			// index; 10 pages give max 9.
	    			pageSeekBar.setMax(totalPages - 1);
	    			pageSeekBar.setProgress(0);
	    			
	    			
	    			// A single page gets max 1 and progress 1 so the bar shows full.
	    			// onProgressChanged clamps min(1 + 1, 1) to page 1.
	    			if( imagePaths.size() == 1 ){
	    				pageSeekBar.setMax(1);	// seekbar 설정 max -> 1 로, 직접 progress값을 1로
	    				pageSeekBar.setProgress(1);
	    			}
	    			// 화면의 페이지 정보 갱신처리
	    			indicatorTimeTotalText.setText( "" + totalPages );
	    			indicatorTimeRunText.setText( "" + currentPage );
	    			totalTimeText.setText( "" + totalPages );
	    			currentTimeText.setText( "" + currentPage );
	    		}
			} else {
				Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		/**
		 * Sets totalPages and the SeekBar max itself, so the flipper and the bar agree even before
		 * setupPageViews sets them again.
		 */
		private void showPageImages(List<String> imagePaths) {
			ImageView[] aImageView = new ImageView[3];
			aImageView[0] = (ImageView)findViewById(R.id.iv_flipper_01);
			aImageView[1] = (ImageView)findViewById(R.id.iv_flipper_02);	
			aImageView[2] = (ImageView)findViewById(R.id.iv_flipper_03);
			
			ArrayList<String> imvList = new ArrayList<String>();
			if(imagePaths != null && imagePaths.size() > 0) {
				String folderName = storageDirectory + "/"+defaultCategory+"/"+cachedFileName;
				for(int i=0; i<imagePaths.size();i++) {
					imvList.add(folderName+"/"+imagePaths.get(i));
				}
				totalPages = imvList.size();
				pageSeekBar.setMax(totalPages - 1);
				viewFlipper.setImages(imvList, aImageView);			
			} else {
				Toast.makeText(context, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
			}
			
		}
		
		public void onShowWidjet(View v)
		{
			showLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
		}
		
		/**
		 * Also called from onSingleTapConfirmed with a null view, so hideLayout must accept v ==
		 * null.
		 */
		public void onHideWidjet(View v)
		{
			hideLayout(v, rightMenuLayout, topLayout, arrowLayout, bottomLayout);
		}
		
		// 상/하단 컨트롤을 보이거나 숨긴다.
		public void toggleControls() {
			if(rightMenuLayout.getVisibility() == View.VISIBLE) {
				rightMenuLayout.setVisibility(View.GONE);
			}
			if(topLayout.getVisibility() == View.VISIBLE) {
				hideControls();
			} else {
				showControls();
			}
		}
		
		public void hideControls() {
			// Only layers that are currently visible get the fade-out animation, so controls that
			// are already hidden do not flash.
			if(bottomLayout.getVisibility() == View.VISIBLE) {
				Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
				bottomLayout.startAnimation(bottomOut);
			}
			bottomLayout.setVisibility(View.GONE);
			if(topLayout.getVisibility() == View.VISIBLE) {
				Animation topOut = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
				topLayout.startAnimation(topOut);
			}
			topLayout.setVisibility(View.GONE);
			arrowLayout.setVisibility(View.GONE);
			rightMenuLayout.setVisibility(View.GONE);
			contentFrame.setBackgroundColor(Color.parseColor("#00000000"));
		}
		
		public void showControls() {
			// Dims the content with black at alpha 0x26 (38 of 255, about 15%), which hideControls
			// clears again. Each call queues another 5-second hide; earlier queued hides are not
			// removed here.
			Animation topIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
			topLayout.startAnimation(topIn);
			topLayout.setVisibility(View.VISIBLE);
			arrowLayout.setVisibility(View.VISIBLE);
			Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
			bottomLayout.startAnimation(bottomIn);
			bottomLayout.setVisibility(View.VISIBLE);
			contentFrame.setBackgroundColor(Color.parseColor("#26000000"));
			hideHandler.sendEmptyMessageDelayed(0, 5000);	// 5초 후 자동 숨김
		}
		
		protected void startPrepareTask() {
			new PrepareContentTask().execute();
		}
		
		
		protected class PrepareContentTask extends AsyncTask<Void, Void, Void> 
		{
			protected ProgressDialog progressDialog;

			/**
			 * Counts the seconds shown in the loading dialog. It ticks every 1000 ms while
			 * progressDialog exists, and the first tick is posted from onPreExecute.
			 */
			protected int m_iLoadSeconds = 0;
			protected Handler m_hndLoadTime = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A tick already queued when onPostExecute runs finds the dialog gone, resets
					// the count and does not post again, which ends the loop.
					if (progressDialog == null) {
						// 작업이 끝난 경우
						m_iLoadSeconds = 0;
						return;
					}
					m_iLoadSeconds++;
					progressDialog.setMessage(loadingMessage + " (경과시간 : "
							+ m_iLoadSeconds + " 초)");
					m_hndLoadTime.sendEmptyMessageDelayed(0, 1000);
				}
			};
					
		      @Override
		      protected void onPreExecute() {
		    	  	progressDialog = new ProgressDialog(context);
		    	  	progressDialog.setCancelable(true);
		    	  	progressDialog.setMessage(loadingMessage);
		    	  	progressDialog.show();
		    		
		    		if (m_hndLoadTime != null)
		    			m_hndLoadTime.sendEmptyMessageDelayed(0, 1000);
		      }
		      
		      @Override
		      protected void onCancelled() {
		    	  	super.onCancelled();
		    	  	
		    	  	progressDialog.dismiss();
		      }
		      
		      @Override
			protected Void doInBackground(Void... params) {
				showNetworkErrorDialog();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onDestroy nulls viewFlipper, so a task that finishes after the activity is gone
				// does not touch its views.
				if (viewFlipper != null) {
					setupPageViews();
				}
				
						if (progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (m_hndLoadTime != null) {
							m_hndLoadTime.removeCallbacks(null);
							m_hndLoadTime = null;
						}
						
						LorralioActivity.awaitingEndResponse = false;
				}		
		    }	// end of PrepareContentTask

		     public void onLeftClick(View v){
	 			// Any arrow press gives the learner the full time limit again.
	 			controlTimeLeft = (Integer.parseInt(goyongControlTime)) * 60 * 1000;
	 			m_bMustStop = false;
				
				if(canGotoPage()){
			   	// The move only happens when canGotoPage() allows it; enabled is set so the
			   	// controls start shown at the next object.
			   	enabled = true;
					 if(currentPage > 1){
						goToPreviousPage();
					} else if(currentPage == 1){
							moveToPreviousObject();
					}
				}
		     } // end of onLeftClick	 		
		     
		     public void moveToPreviousObject(){	
					
					// getNextPosition returns [object, page] one step back. An unchanged pair
					// means there is no earlier position. In that case only preview mode reacts,
					// with a closing dialog; otherwise nothing happens.
					int[] returnArray = getNextPosition(-1,objectNumber, pageNumber);
					
					int beforeObject = returnArray[0];
					int beforePage = returnArray[1];
						
					if (objectNumber == beforeObject && pageNumber == beforePage) {
						
						if (isPreview == true) {
							
							String dlgMsg = "";
							if (isDownloading == true) {
								dlgMsg = "학습을 종료합니다.";
							} else {
								dlgMsg = "학습 미리보기를 종료합니다.";
							}
							
							new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("알림")
							.setMessage(dlgMsg)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
									// Confirming ends preview mode and, for a downloaded lesson,
									// switches isDownloading off and isUploading on before
									// closing.
									if (isDownloading == true) {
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
						
						if (LorralioApplication.initialized == true) 
				        {
							// Progress is saved only when initialized, and it is saved before
							// switching to the earlier position.
							saveProgress(false);
				        }
	        		
						setCurrentPage(beforeObject, beforePage);
					}
					
		     } //end of moveToPreviousObject
		     
		      public void onRightClick(View v){
		    		
		    		controlTimeLeft = (Integer.parseInt(goyongControlTime)) * 60 * 1000;
		    		m_bMustStop = false;
		    		
		    		if(canGotoPage()){
		    			
		    		enabled = true;
				    				    	
		    			if (currentPage < totalPages) {
			    			goToNextPage();
			    		} else if (currentPage == totalPages) {
			    				moveToNextObject();
			    		}
		    		}
		    	} // end of onRightClick
		    
		    
		      public void moveToNextObject(){
		    			
		    
		    	 			// Same contract as moveToPreviousObject with a step of +1. It is also
		    	 			// reached from the time-limit dialog. While nextStudyPending is set,
		    	 			// the move is only logged.
		    	 			int[] returnArray = getNextPosition(1,objectNumber, pageNumber);
		    	 			
			    			int beforeObject = returnArray[0];
			    			int beforePage = returnArray[1];
			    		
			    	if (objectNumber == beforeObject && pageNumber == beforePage) {
			    		
			    		if (isPreview == true) {
			    			
			    			String dlgMsg = "";
			    			if (isDownloading == true) {
			    				dlgMsg = "학습을 완료하였습니다.";
			    			} else {
			    				dlgMsg = "학습 미리보기를 완료하였습니다.";
			    			}
			    			
			    			new AlertDialog.Builder(this)
			    												.setIcon(R.drawable.alert_dialog_icon)
			    												.setTitle("알림")
			    												.setMessage(dlgMsg)
			    												.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    												    @Override
			    												    public void onClick(DialogInterface dialog, int whichButton) {
			    		                                  		if (isDownloading == true) {
			                                                        	isDownloading = false;
			                                                        	isUploading = true;
			                                                        }
			    		                                  		isPreview = false;
			    		                                  		finish();
			    								                 }
			    									     })
			    									    .show();
			        	    }
			    	}else if (nextStudyPending == true) {
			    							
			    			Log.e(m_debugTag,"b_eduNextStudyPoint " + nextStudyPending);
			    	}else {
			    		
			    		// 최근 위치에 대한 데이터		
			        	if (LorralioApplication.initialized == true) 
				        {
			        		saveProgress(false);
				        }
						
						setCurrentPage(beforeObject, beforePage);
					}
		    
		    } //end of moveToNextObject
		    
		    
		    
		    @Override
		    public boolean dispatchTouchEvent(MotionEvent ev) {
		    	
		    	if (gestureDetector.onTouchEvent(ev)) {
		    		return true;
		    	}
		    	return super.dispatchTouchEvent(ev);
		    }
		    
		    private SeekBar.OnSeekBarChangeListener listenerSeekBar = new SeekBar.OnSeekBarChangeListener(){  // 처리하는 부분..
	    		  
	    		@Override
	    		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    			currentPage = Math.min(progress+1, totalPages); // 현재페이지 
	    			currentTimeText.setText(""+currentPage);
	    			
	    			indicatorTimeRunText.setText(""+currentPage);
			    	if(!fromUser) {
						viewFlipper.setCurrentImageView(progress);
					} 
			    	((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(currentPage + " / " + totalPages);
			    	hndIndicator.sendEmptyMessage(msgUpdateIndicator);
			    	
	    		}
	    		
	    		@Override
	    		public void onStartTrackingTouch(SeekBar seekBar) {
	    			// Cancels auto-hide and blocks flings while dragging, then enlarges the thumb
	    			// 1.5 times; a 40×40 icon becomes 60×60.
	    			hideHandler.removeMessages(0);
	    			m_bSeekBarTouch = true;
					hndIndicator.sendEmptyMessage(msgUpdateIndicator);
					
		    		Resources res = getResources();
		    		BitmapDrawable controlIcon = (BitmapDrawable)res.getDrawable(R.drawable.control_icon);
		    		Bitmap controlBitmap = controlIcon.getBitmap();

		    		int nWidth = (int)(controlBitmap.getWidth() * 1.5);
		    		int nHeight = (int)(controlBitmap.getHeight() * 1.5);
		    		controlBitmap = Bitmap.createScaledBitmap(controlBitmap, nWidth, nHeight, true);

		    		Drawable d = new BitmapDrawable(res, controlBitmap);
	    			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		    		seekBar.setThumb(d);	
	    			
	    		}
	    		
	    		@Override
	    		public void onStopTrackingTouch(SeekBar seekBar) {
	    			m_bSeekBarTouch = false;
	    			
	    			// On release the flipper jumps to the dropped page, the label hides 2 s later
	    			// (any earlier pending hide is removed first), and the thumb goes back to the
	    			// icon's own size.
	    			currentPage = Math.min(seekBar.getProgress() + 1, totalPages);
	    			
	    			currentTimeText.setText(""+currentPage);
	    			indicatorTimeRunText.setText(""+currentPage);
	    			viewFlipper.setCurrentImageView(seekBar.getProgress());
	    			((TextView)findViewById(R.id.tv_seekbar_progress_info)).setText(currentPage + " / " + totalPages);
	    			
	    			hndIndicator.sendEmptyMessage(msgUpdateIndicator);
	    			hndIndicator.removeMessages(msgHideIndicator);
	    			hndIndicator.sendEmptyMessageDelayed(msgHideIndicator, 2000);
	    			
	    			Resources res = getResources();
		    		BitmapDrawable controlIcon = (BitmapDrawable)res.getDrawable(R.drawable.control_icon);
		    		Bitmap controlBitmap = controlIcon.getBitmap();

		    		int nWidth = (int)(controlBitmap.getWidth());
		    		int nHeight = (int)(controlBitmap.getHeight());
		    		controlBitmap = Bitmap.createScaledBitmap(controlBitmap, nWidth, nHeight, true);

		    		Drawable d = new BitmapDrawable(res, controlBitmap);
	    			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		    		seekBar.setThumb(d);
	    		}    		
	    	}; // end of seekBar Listener
	    	
	    	/**
	    	 * These are compile-time constants so they can serve as case labels in hndIndicator's
	    	 * switch.
	    	 */
	    	final int msgUpdateIndicator = 2223;
			final int msgHideIndicator = 2224;
	    	
	    	final Handler hndIndicator = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					int nIndicatorX = 0;
					switch (msg.what) {
					
					case msgHideIndicator:
						findViewById(R.id.tv_seekbar_progress_info).setVisibility(View.GONE);
						break;
					case msgUpdateIndicator:																// 진행 표시 위치 갱신..
						
						// Places the page label above the thumb: x = progress * (width - 70) / max
						// + left + 38 - 47, and y sits 46 px above the bar. For example, width
						// 570, max 9, progress 3 and left 20 give 3 * 500 / 9 = 166, and 166 + 20
						// - 9 = 177.
						int nIndicatorWidth = pageSeekBar.getWidth() - 70;
						int nTotal = pageSeekBar.getMax();
						int nCurrentPos = pageSeekBar.getProgress();
						int[] loc = new int[2];
						pageSeekBar.getLocationInWindow(loc);
						
						// A bar that is not laid out yet reports x <= 0, so the update is retried
						// every 100 ms until layout is done.
						if(loc[0] <= 0) {
							// 다시 그림
							hndIndicator.sendEmptyMessageDelayed(msgUpdateIndicator, 100);
							break;
						}
						
						nIndicatorX = 0;
						// A max of 0 would divide by zero, so the label then stays at the bar's
						// left offset.
						if(nTotal > 0) {
							nIndicatorX = (nCurrentPos * nIndicatorWidth) / nTotal;
						}
						
						TextView progressInfo = (TextView)findViewById(R.id.tv_seekbar_progress_info);
						AbsoluteLayout.LayoutParams prms = (AbsoluteLayout.LayoutParams)progressInfo.getLayoutParams();
						nIndicatorX = nIndicatorX + loc[0] + 38 - 47;
						
						prms.x = nIndicatorX;
						prms.y = loc[1] - 46;

						progressInfo.setLayoutParams(prms);

						break;	
					}
					
				}
			}; // end of hndIndicator
			
			
			// 고용보험 제한시간 카운트다운
			Handler countdownHandler= new Handler() {
				@Override
				public void handleMessage(Message msg) {	
					// Each tick takes one second off the limit. A 1-minute limit (60,000 ms)
					// reaches 0 on the 60th tick, about a minute after onCreate, and then shows
					// the HTML message from appId. Once that dialog appears no tick is posted
					// again, so resetting controlTimeLeft in the arrow handlers does not restart
					// the countdown.
					controlTimeLeft = controlTimeLeft - 1000;
					Log.e(m_debugTag, "mGoyongTimerHandler is " + controlTimeLeft);
					
					if (controlTimeLeft > 0)
					{	
						if (m_bMustStop == false) 
							countdownHandler.sendEmptyMessageDelayed(0, 1000);
					}
					else
					{	
						isDebug = true;
						
						new AlertDialog.Builder(EduContView24.this)
				    	.setTitle("알림")
				    	.setMessage(Html.fromHtml(appId))
				    	.setPositiveButton("확인",new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	  // Confirming the time-limit message advances to the next object just
				        	  // as paging past the last page does.
				        	  moveToNextObject();
				        }
				      })
				    	.show();		
														
					}
				}
			}; // end of Handler
			
			
			public void goToPreviousPage(){
				// The SeekBar progress, not currentPage, is the index used here. setProgress then
				// fires onProgressChanged, which updates currentPage and the labels. Nothing
				// happens on the first page.
				navigating = true;
				int currentIdx = pageSeekBar.getProgress();
				if( currentIdx > 0) {
					int nNext = currentIdx - 1;
					viewFlipper.slideToImage(true, nNext);								//이전 이동하게 된다..
					pageSeekBar.setProgress(nNext);	// SeekBar progress 바꿔줌
				}
			} // goToPreviousPage
			
			public void goToNextPage(){
				navigating = true;
				int currentIdx = pageSeekBar.getProgress();
				// The last valid index is totalPages - 1, so on the last page this does nothing;
				// callers move to the next object instead.
				if ( currentIdx < totalPages -1) {
					int nNext = currentIdx + 1;
					viewFlipper.slideToImage(false, nNext);								//다음 이동하게 된다..
					pageSeekBar.setProgress(nNext);	// SeekBar progress 바꿔줌
				}
			} // end of goToNextPage
			
			public void btnShowPopupClick(View v) {
				// Opens the quiz popup with the subFileUrl built in onCreate, which carries the
				// object and page parameters.
				Intent intent = new Intent(this, EduPopView4.class);
				intent.putExtra("url", subFileUrl);
				intent.putExtra("subjCode", subjectCode);
				startActivity(intent);
			}
		    
		    @Override
		    public void onDestroy() {
		    	super.onDestroy();
		    	// Stops the countdown loop. The shared static bitmap in MyViewFlipper is recycled
		    	// and cleared so no later screen reuses it. viewFlipper is nulled so a
		    	// still-running PrepareContentTask skips setupPageViews.
		    	m_bMustStop = true;
		    	
		    	if (viewFlipper != null) {
		    		if(MyViewFlipper.currentBitmap != null) {
		    			MyViewFlipper.currentBitmap.recycle();
		    			MyViewFlipper.currentBitmap = null;
		    		}
		    		viewFlipper.removeAllViews();
		    		viewFlipper = null;
		    	}
		    }
		    
		    public void onGuideSub(View v) {
		    	// Both sub handlers close the side menu before delegating, so it is not left open
		    	// over the guide or download screen.
		    	onHideWidjet(v);
		    	onGuide(v);
		    }
		    
		    public void onDownloadSub(View v) {
		    	onHideWidjet(v);
		    	onDownload(v);
		    }
		
		   
}
