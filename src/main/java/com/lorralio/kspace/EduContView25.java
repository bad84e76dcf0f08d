/*
 * Plays a lesson as a slide show of local JPEG pages narrated by one audio track, keeping the page
 * shown in step with the audio position. onCreate builds the image and audio URLs from the
 * intent's JSON item and per-page start times, then PageLoadTask fetches or reuses the extracted
 * images off the UI thread and initPages hands them to the flipper and prepares the audio. Once
 * prepared, a 100 ms polling handler moves the seek bar, whose change listener maps the audio
 * position back to a page; arrows and flings go the other way, seeking the audio to the chosen
 * page's start. Moving past the first or last page moves to the neighbouring course object, an
 * optional countdown forces that move when it runs out, and the lifecycle callbacks save the audio
 * position that resumePlayback restores.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members such as storageDirectory, defaultCategory, courseCode, enabled,
 * isOnline, isPreview, isDownloading, getNextPosition, selectChapter and saveProgress, which it
 * reads and writes directly.
 */
public class EduContView25 extends LorralioActivity {

    /**
     * Static, so these flags are shared by every instance of this activity rather than held per
     * screen.
     */
    public static boolean isPageStarted;
    public static boolean isAudioPlaying;   // 오디오 플레이 여부
    /**
     * Set when the audio completes and cleared by pausePlayback or resumePlayback; while it is
     * true, the next resumePlayback downloads and prepares the audio again instead of restarting
     * the current player.
     */
    public static boolean audioReloadPending;
    // 고용부 타이머 남은 시간(ms)
    static int goyongRemainingMs;

    Context context;

    ImageButton widgetButton;
    ImageButton viewModeSwapButton;
    ImageButton playButton;
    ImageButton nextButton;
    LinearLayout rightMenu;
    FrameLayout topLayout;
    FrameLayout arrowLayout;
    FrameLayout bottomLayout;
    FrameLayout frameLayout;
    LinearLayout contentPage;
    MediaPlayer mediaPlayer;
    /**
     * Holds the page images; the page it shows is driven by currentPage8 through slideToImage and
     * setCurrentImageView.
     */
    MyViewFlipper imageFlipper;
    public GestureDetector gestureDetector;
    /**
     * Every message is posted with a 5000 ms delay, so controls hide about five seconds after they
     * were shown or after the user last touched them.
     */
    public Handler controlsHideHandler;
    /**
     * Play button background: resetTransition shows the first layer while audio plays,
     * startTransition fades to the second layer on pause, and reverseTransition fades back on
     * resume.
     */
    TransitionDrawable playPauseDrawable;
    private TextView pageTotalText;
    private TextView pageNowText;
    private SeekBar progressSeekBar;
    private TextView indicatorTotalTimeText;
    private TextView indicatorRunTimeText;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * Stays null until the background load finishes, which is what onConfigurationChanged checks
     * before rebuilding pages.
     */
    private List<String> imagePaths;
    /**
     * Start second of each page as text, indexed by the 0-based page number; onCreate may append a
     * trailing "0" that updatePageFromPosition reads as an end marker.
     */
    private ArrayList<String> pageStartTimes;
    final String logTag = "EduPlanView25";
    String contentUrl = "";
    String audioUrl = "";
    /**
     * Audio position in milliseconds, saved by pausePlayback and onPause and restored by
     * resumePlayback after a lifecycle pause or stop.
     */
    private int savedPosition = 0;
    boolean playbackActive = false;
    /**
     * These two flags tell resumePlayback that the pause came from onPause or onStop, so it must
     * seek back to savedPosition first.
     */
    public boolean pausedByActivity = false;
    public boolean stoppedByActivity = false;
    /**
     * While true, the progress poll ends at its next tick; the poll then resets it to false.
     */
    public boolean stopUpdates = false;
    int tapCount = 0;
    String subjectCode10 = "";
    /**
     * objectNo and pageNo identify the current place in the course; getNextPosition moves from
     * them to the neighbouring object.
     */
    int objectNo = 1;
    int pageNo = 1;
    int durationMs = 0;
    /**
     * Built by showNetworkErrorDialog as message_lesson_fileStem and used as the name of the
     * folder holding the extracted images.
     */
    String localFileKey = "";
    private ArrayList<JSONObject> syncPageItems = null;
    /**
     * After initPages this is the last 0-based page index, not the page count, so the arrows treat
     * currentPage8 == totalPages as the last page.
     */
    private int totalPages = 0;
    /**
     * 0-based index of the page on screen; the arrows, flings and audio sync all read and write
     * it.
     */
    private int currentPage8 = 0;
    /**
     * Cleared by pausePlayback and on completion so the controls stay up while audio is not
     * running; set again by resumePlayback.
     */
    boolean controlsAutoHide = true;
    /**
     * Set by previousImage and nextImage; the next single tap then restarts the hide timer instead
     * of toggling the controls.
     */
    boolean pageChangedByUser = false;

    /**
     * True while the seek bar thumb is held, which makes onFling ignore swipes.
     */
    boolean isSeeking = false;
    boolean isLoaded = false;
    /**
     * Once true, the countdown handler stops rescheduling itself; onDestroy sets it, and the arrow
     * handlers clear it when they restart the countdown.
     */
    boolean goyongSkipped = false;
    // 재생후 완료 했는지 여부 체크
    boolean isCompleted3 = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns early when the rotation happens while PageLoadTask is still loading.
        if (imagePaths == null) {
            return;
        }
        int pageTemp = currentPage8;
        // initPages prepares the narration again from 0, so its position and state are kept too.
        int audioTemp = mediaPlayer.getCurrentPosition();
        boolean wasPlaying = mediaPlayer.isPlaying();

        initPages();

        // Page 0 needs no restore because initPages already leaves the flipper there.
        if (pageTemp > 0) {
            imageFlipper.setCurrentImageView(pageTemp);
            currentPage8 = pageTemp;
        }
        mediaPlayer.seekTo(audioTemp);
        // Playback that was paused before the rebuild is paused again, so the new layout does not
        // start playing on its own.
        if (!wasPlaying) {
            pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_guide:
                onGuideSub(view);
                return;
            case R.id.btn_downloadMgr:
                onDownloadSub(view);
                return;
            default:
                return;
        }
    }

    /**
     * Runs on PageLoadTask's background thread and fills imagePaths, downloading and extracting
     * the content archive unless its folder already exists. For example, a content URL ending in
     * lesson01.zip with message "A" and lesson "3" gives the key "A_3_lesson01" and the folder
     * storageDirectory/defaultCategory/A_3_lesson01.
     */
    public void showNetworkErrorDialog() {
        String[] urlParts = contentUrl.split("/");
        String fileName = urlParts != null ? urlParts[urlParts.length - 1] : "";
        String[] fileNameParts = fileName.split("\\.");
        localFileKey = fileNameParts != null ? message + "_" + lesson + "_" + fileNameParts[0] : "";
        String baseDir = storageDirectory + "/" + defaultCategory;
        String extractedDirPath = baseDir + "/" + localFileKey;
        File extractedDir = new File(extractedDirPath);

        // An existing extracted folder is reused, and only its .jpg files are listed, with no
        // download.
        if (extractedDir.exists()) {
            imagePaths = FileUtils.listFilesByExtension(extractedDir, "jpg");
            return;
        }

        String[] contentUrlParts = contentUrl.split("/");
        String contentFileName = contentUrlParts[contentUrlParts.length - 1];
        String prefixedFileName = message + "_" + lesson + "_" + contentFileName;
        String downloadDirPath = ((LorralioApplication) getApplication()).downloadDir + "/" + prefixedFileName;

        // Downloads the archive into baseDir; the returned file name is joined to the same folder
        // to locate it.
        String downloadedFileName = FileUtils.downloadFile(contentUrl, baseDir);
        String downloadedFilePath = storageDirectory + "/" + defaultCategory + "/" + downloadedFileName;
        String targetDir = storageDirectory + "/" + defaultCategory + "/" + localFileKey;

        // When initialized, the archive is read from the app-specific external files folder under
        // localFileKey plus the original extension, for example A_3_lesson01.zip, instead of the
        // freshly downloaded name.
        if (LorralioApplication.initialized) {
            downloadedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.lorralio.kspace/files/" + localFileKey + "." + fileNameParts[1];
        }

        imagePaths = FileUtils.copyAndListImages(downloadedFilePath, targetDir, false);
    }

    /**
     * Wires the views, gestures and player callbacks, resolves the content and audio URLs from the
     * intent, and starts the background page load; the playback itself begins later in onPrepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The screen stays on during playback; onCompletion clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 해당 패키지에서는 화면 캡처를 막는다
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.btn_guide).setOnClickListener(this);

        Button downloadButton = (Button) findViewById(R.id.btn_downloadMgr);
        Button downloadButtonShadow = (Button) findViewById(R.id.btn_downloadMgr_shadow);
        // When initialized, the download manager button and its shadow are hidden; otherwise they
        // are shown and routed through onClick.
        if (LorralioApplication.initialized) {
            downloadButton.setVisibility(View.GONE);
            downloadButtonShadow.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButtonShadow.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(this);
        }

        mediaPlayer = new MediaPlayer();

        // The countdown runs only when carrierName is "Y" and studyStatus is "ING". For example,
        // goyongControlTime "3" gives 3 * 60 * 1000 = 180000 ms, and the first tick comes after
        // 100 ms.
        if (carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e(logTag, "mszIsGoyong is " + carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is " + appId);

            goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
            goyongTimerHandler.sendEmptyMessageDelayed(0, 100L);
        }

        widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // A press on the widget button sets isOnline, so the next hide message also closes the
        // right menu; returning false lets the button still handle the touch as usual.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }
                return false;
            }
        });

        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwap);
        viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
        viewModeSwapButton.setVisibility(View.GONE);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        nextButton = (ImageButton) findViewById(R.id.btnRight);
        playPauseDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.pause_play);
        playPauseDrawable.setCrossFadeEnabled(true);
        playButton.setBackground(playPauseDrawable);
        nextButton.setImageResource(R.drawable.next_btn);
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        topLayout = (FrameLayout) findViewById(R.id.top);
        arrowLayout = (FrameLayout) findViewById(R.id.arrow);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
        contentPage = (LinearLayout) findViewById(R.id.contViewPage);
        if (isDownloading) {
            ((ImageButton) findViewById(R.id.btn_question)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.btn_widjet)).setVisibility(View.GONE);
        }
        // Runs when the 5 s delay expires: it closes the right menu if isOnline was set, and hides
        // the controls only while controlsAutoHide is true.
        controlsHideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isOnline) {
                    onHideWidjet(null);
                    isOnline = false;
                }

                if (controlsAutoHide) {
                    hideControls();
                }
            }
        };

        // The inherited enabled flag decides whether the controls start visible, which also starts
        // the 5 s hide timer.
        if (enabled) {
            showControls();
        } else {
            hideControls();
        }
        pageTotalText = (TextView) findViewById(R.id.tvPageTotal_new);
        pageNowText = (TextView) findViewById(R.id.tvPageNow_new);
        totalTimeText = (TextView) findViewById(R.id.totalTime);
        currentTimeText = (TextView) findViewById(R.id.currentTime);
        indicatorTotalTimeText = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
        indicatorRunTimeText = (TextView) findViewById(R.id.tvIndicatorTimeRun);
        imageFlipper = (MyViewFlipper) findViewById(R.id.flipper);
        imageFlipper.setFocusable(true);
        imageFlipper.setFocusableInTouchMode(true);
        imageFlipper.pendingIndex = getWindowManager().getDefaultDisplay().getWidth();
        imageFlipper.lastIndex = getWindowManager().getDefaultDisplay().getHeight();
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Horizontal swipes page through the slides and reseek the audio; single taps manage the
        // controls' visibility.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent,
                                   float velocityX, float velocityY) {
                boolean controlsVisible = true;

                // A swipe counts only when its horizontal speed exceeds imageMaxWidth and its
                // vertical speed stays under imageMaxHeight, and never while the seek bar is held.
                if (Math.abs(velocityX) > imageMaxWidth && Math.abs(velocityY) < imageMaxHeight) {
                    if (!isSeeking) {
                        // enabled records whether the controls were on screen at the moment of the
                        // swipe.
                        if (topLayout.getVisibility() == View.VISIBLE) {
                            controlsVisible = true;
                        } else {
                            controlsVisible = false;
                        }
                        enabled = controlsVisible;

                        // A non-negative velocityX, the finger moving right, goes back a page; on
                        // page 0 it moves to the previous object instead.
                        if (velocityX >= 0.0F) {
                            if (currentPage8 > 0) {
                                previousImage();
                                if (pageStartTimes != null && pageStartTimes.size() > 0) {
                                    // After previousImage has lowered currentPage8 (0-based), it is
                                    // the start-time entry for the page now shown.
                                    int startTimeMs = getStartTimeMs(pageStartTimes, currentPage8);
                                    seekAndPlay(startTimeMs);
                                }
                            } else if (currentPage8 == 0) {
                                moveToPreviousObject();
                            }
                        } else if (currentPage8 < totalPages) {
                            // Swiping left advances a page until currentPage8 reaches the last
                            // index; a swipe on the last page moves to the next object.
                            nextImage();
                            if (pageStartTimes != null && pageStartTimes.size() > 0) {
                                // nextImage has already raised currentPage8, so it selects the new
                                // page's start time.
                                int startTimeMs = getStartTimeMs(pageStartTimes, currentPage8);
                                seekAndPlay(startTimeMs);
                            }
                        } else if (currentPage8 == totalPages) {
                            moveToNextObject();
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // After the widget button was pressed, a tap while the status bar flag is set
                // clears isOnline and cancels the pending hide.
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                        controlsHideHandler.removeMessages(0);
                    }
                } else if (rightMenu.getVisibility() == View.VISIBLE) {
                    // With the right menu open, a tap closes it and schedules the controls to hide
                    // in 5 s.
                    onHideWidjet(null);
                    controlsHideHandler.sendEmptyMessageDelayed(0, 5000L);
                } else if (pageChangedByUser) {
                    // The first tap after a page change only restarts the 5 s hide timer, so the
                    // controls stay up.
                    pageChangedByUser = false;
                    controlsHideHandler.removeMessages(0);
                    controlsHideHandler.sendEmptyMessageDelayed(0, 5000L);
                } else {
                    toggleControls();
                }

                return super.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }
        });

        Bundle extras = getIntent().getExtras();
        String jsonItemData = "";

        if (extras != null) {
            jsonItemData = extras.getString("jsonItem");
        }

        // Without extras there is no course information, so a toast is shown and the activity
        // finishes.
        if (extras != null) {
            subjectCode10 = extras.getString("subjCode");
            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");

            int[] pageNoCurrently = getCurrentPageNo(objectNo, pageNo);
            pageTotalText.setText("" + pageNoCurrently[0]);
            pageNowText.setText("" + pageNoCurrently[1]);
        } else {
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        try {
            // Image_Audio defaults to true, which takes the images from mainFile and the audio
            // from subFile; false swaps the two.
            boolean isLastObject = !getIntent().getBooleanExtra("Image_Audio", true);
            JSONObject jsonObject = new JSONObject(jsonItemData);
            String imageFilePath = !isLastObject ? jsonObject.getString("mainFile") : jsonObject.getString("subFile");
            String audioFilePath = !isLastObject ? jsonObject.getString("subFile") : jsonObject.getString("mainFile");

            // For course codes containing "mContents1", URLs get an http host prefix, the CMS host
            // while isRefreshing and the web host otherwise; any other course code is used as the
            // prefix directly.
            if (courseCode.contains("mContents1")) {
                if (isRefreshing) {
                    contentUrl = "http://" + LorralioApplication.cmsHost + courseCode + imageFilePath;
                    audioUrl = "http://" + LorralioApplication.cmsHost + courseCode + audioFilePath;
                } else {
                    contentUrl = "http://" + LorralioApplication.wwwHost + courseCode + imageFilePath;
                    audioUrl = "http://" + LorralioApplication.wwwHost + courseCode + audioFilePath;
                }
            } else {
                contentUrl = courseCode + imageFilePath;
                audioUrl = courseCode + audioFilePath;
            }

            titleView = (TextView) findViewById(R.id.txtTitle);
            subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
            objectView = (TextView) findViewById(R.id.txtIndicatorObject);

            // PageInfoTask is started 500 ms later from the UI thread's handler rather than
            // immediately.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    new PageInfoTask().execute(new Void[0]);
                }
            }.sendEmptyMessageDelayed(0, 500L);

            // Start times are collected only when the item declares synced pages.
            int syncTotal = Integer.parseInt(jsonObject.getString("syncTotalPage"));
            if (syncTotal > 0) {
                syncPageItems = getObjectPages(objectNo, pageNo);
                pageStartTimes = collectStartTimes();

                // For example, start times ["0","12","30"] end in 30, not 0, so "0" is appended to
                // give ["0","12","30","0"].
                if (Integer.parseInt(pageStartTimes.get(pageStartTimes.size() - 1)) != 0) {
                    pageStartTimes.add("0");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fires after prepareAsync; the seek bar max becomes the duration in milliseconds, so
        // progress values are audio positions that onStopTrackingTouch can seek to directly.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                durationMs = player.getDuration();
                progressSeekBar.setMax(durationMs);
                progressSeekBar.setProgress(0);
                String formattedTotalTime = formatTime(durationMs / 1000);
                indicatorTotalTimeText.setText(totalPages + "");
                indicatorRunTimeText.setText(currentPage8 + "");
                totalTimeText.setText(" / " + formattedTotalTime);
                currentTimeText.setText("00:00");
                // Playback always begins at 0 here, and the progress poll is started 100 ms later.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
                stopUpdates = false;
                playPauseDrawable.resetTransition();
                playButton.setBackground(playPauseDrawable);
            }
        });

        // At the end of the audio the controls stay visible, the button shows the replay image and
        // the next button appears, and audioReloadPending makes the next play prepare the audio
        // again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                controlsAutoHide = false;
                isCompleted3 = true;
                playButton.setBackground(getResources().getDrawable(R.drawable.replay));
                nextButton.setVisibility(View.VISIBLE);
                // durationMs / 1000 gives whole seconds, so a 125400 ms track shows "02:05".
                String formattedDuration = formatTime(durationMs / 1000);
                currentTimeText.setText(formattedDuration);
                progressSeekBar.setProgress(durationMs);
                playbackActive = false;
                isAudioPlaying = false;
                audioReloadPending = true;
                showControlsPersistent();
            }
        });

        // Returning false means MediaPlayer then calls the completion listener as well.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Log.e(logTag, "mPlayer.setOnErrorListener ");
                return false;
            }
        });

        startPageLoader();

        // When initialized, progress is saved as soon as the screen opens.
        if (LorralioApplication.initialized) {
            saveProgress(true);
        }
    }

    /**
     * Runs on the UI thread once the images are known; any problem with the list shows a toast and
     * finishes the activity.
     */
    private void initPages() {
        if (imagePaths != null && imagePaths.size() > 0) {
            String firstImagePath = imagePaths.get(0) != null ? imagePaths.get(0) : ".";
            // Only the first path's extension is checked; a null first entry becomes ".", which
            // has no jpg extension.
            if ("jpg".equals(FileUtils.getFileExtension(firstImagePath.toLowerCase()))) {
                showPageImages(imagePaths);
                // Overrides the count set by showPageImages with the last index: five images give
                // totalPages 4 and pages 0 to 4.
                totalPages = imagePaths != null ? imagePaths.size() - 1 : 0;
                currentPage8 = 0;
                // This page-based max lasts only until onPrepared sets the max to the audio
                // duration.
                progressSeekBar.setMax(totalPages - 1);
                progressSeekBar.setProgress(0);
                indicatorTotalTimeText.setText(totalPages + "");
                indicatorRunTimeText.setText(currentPage8 + "");
                totalTimeText.setText(totalPages + "");
                currentTimeText.setText(currentPage8 + "");
            } else {
                Toast.makeText(context, "지원하지 않는 확장자입니다.", 1).show();
                finish();
            }
        } else {
            Toast.makeText(context, "파일을 찾을 수 없습니다.", 1).show();
            finish();
        }

    }

    /**
     * Resolves each file name against the extracted folder, gives the full list to the flipper
     * with three reusable ImageViews, and starts preparing the audio.
     */
    private void showPageImages(List<String> pageImages) {
        ImageView[] imageViews = new ImageView[]{
                (ImageView) findViewById(R.id.iv_flipper_01),
                (ImageView) findViewById(R.id.iv_flipper_02),
                (ImageView) findViewById(R.id.iv_flipper_03)
        };

        ArrayList<String> imageFilePaths = new ArrayList<String>();
        if (pageImages != null && pageImages.size() > 0 ) {
            String baseDir = storageDirectory + "/" + defaultCategory;
            String localDirectoryPath = baseDir + "/" + localFileKey;

            for (int index=0; index < pageImages.size(); index++) {
                // Each name, e.g. p01.jpg, becomes
                // storageDirectory/defaultCategory/localFileKey/p01.jpg.
                imageFilePaths.add(localDirectoryPath + "/" + pageImages.get(index));
                startAudio(localDirectoryPath);
            }

            totalPages = imageFilePaths.size();
            imageFlipper.setImages(imageFilePaths, imageViews);
            // The audio file is named message_lesson_ plus the last URL segment, e.g.
            // A_3_voice.mp3, inside the download folder; it is used only when initialized,
            // otherwise audioUrl is streamed.
            String audioUrlParseString = audioUrl.split("/")[audioUrl.split("/").length - 1];
            String audioUrlHolder = message + "_" + lesson + "_" + audioUrlParseString;
            String audioNative = ((LorralioApplication) getApplication()).downloadDir + "/" + audioUrlHolder;
            String audio = LorralioApplication.initialized ? audioNative : audioUrl;
            prepareAudio(audio);
        } else {
            Toast.makeText(context, "파일을 찾을 수 없습니다.", 1).show();
            finish();
        }
    }

    /**
     * Shows hours only when there are any. For example, 3725 s gives hours 1, remainder 125,
     * minutes 2, seconds 5, so "01:02:05"; 125 s gives "02:05".
     */
    private String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        DecimalFormat formatter = new DecimalFormat("00");

        if (hours > 0) {
            String hourStr = formatter.format((long) hours);
            return hourStr + ":" + formatter.format((long) minutes) + ":" + formatter.format((long) seconds);
        }
        
        return formatter.format((long) minutes) + ":" + formatter.format((long) seconds);
    }


    public void onShowWidjet(View view) {
        showLayout(view, rightMenu, topLayout, arrowLayout, bottomLayout);
    }

    public void onHideWidjet(View view) {
        hideLayout(view, rightMenu, topLayout, arrowLayout, bottomLayout);
    }

    /**
     * The right menu is always closed first; the top layout's visibility then decides between
     * hiding and showing.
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
     * The fade-out runs only on layouts that are still visible, so already hidden ones don't
     * animate, and every panel ends up gone.
     */
    public void hideControls() {
        Animation bottomAnimation;
        Animation topAnimation;

        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
            bottomLayout.startAnimation(bottomAnimation);
        }

        bottomLayout.setVisibility(View.GONE);

        if (topLayout.getVisibility() == View.VISIBLE) {
            topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
            topLayout.startAnimation(topAnimation);
        }

        topLayout.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
        // Fully transparent, which removes the dim shade that showControls puts behind the
        // controls.
        frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void showControls() {
        Animation bottomAnimation;
        Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        topLayout.startAnimation(topAnimation);
        topLayout.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottomLayout.startAnimation(bottomAnimation);
        bottomLayout.setVisibility(View.VISIBLE);
        // Alpha 0x26, about 15%, dims the page behind the controls.
        frameLayout.setBackgroundColor(Color.parseColor("#26000000"));
        // Schedules the automatic hide in 5 s; showControlsPersistent is the same without this
        // step.
        controlsHideHandler.sendEmptyMessageDelayed(0, 5000L);
    }

    public void showControlsPersistent() {
        Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        topLayout.startAnimation(topAnimation);
        topLayout.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottomLayout.startAnimation(bottomAnimation);
        bottomLayout.setVisibility(View.VISIBLE);
        frameLayout.setBackgroundColor(Color.parseColor("#26000000"));
    }

    /**
     * getNextPosition with -1 gives the previous object and page; an unchanged position means
     * there is nothing before this one.
     */
    public void moveToPreviousObject() {
        int[] position = getNextPosition(-1, objectNo, pageNo);
        int nextObjectNo = position[0];
        int nextPageNo = position[1];

        if (objectNo == nextObjectNo && pageNo == nextPageNo) {
            // Outside preview mode, reaching the start does nothing; in preview, confirming the
            // dialog finishes the activity, switching isDownloading to isUploading first.
            if (isPreview) {
                String msg = "학습 미리보기를 종료합니다.";
                if (isDownloading) {
                    msg = "학습을 종료합니다.";
                }

                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(msg)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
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
            // Progress is saved, when initialized, before selectChapter moves to the other object.
            playbackActive = false;
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }

            selectChapter(nextObjectNo, nextPageNo);
        }
    }

    /**
     * Handles the left arrow: restarts the countdown, then goes back a page and seeks the audio to
     * that page's start, or moves to the previous object from page 0.
     */
    public void onLeftClick(View view) {
        // An empty control time counts as "1", so the countdown restarts at 60000 ms.
        if (goyongControlTime.length() == 0) {
            goyongControlTime = "1";
        }

        // Any manual page move resets the control timer to its full length and clears goyongSkipped,
        // so the countdown loop keeps running.
        goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
        goyongSkipped = false;
        // Returns when canGotoPage is false; the countdown has already been reset by then.
        if (!canGotoPage()) {
            return;
        }

        enabled = true;

        if (currentPage8 > 0) {
            previousImage();
            if (pageStartTimes != null && pageStartTimes.size() > 0) {
                int startTimeMs = getStartTimeMs(pageStartTimes, currentPage8);
                seekAndPlay(startTimeMs);
            }
        } else if (currentPage8 == 0) {
            moveToPreviousObject();
        }
    }

    /**
     * Mirror of moveToPreviousObject for direction 1, with one extra case: while nextStudyPending
     * is set the move is only logged.
     */
    public void moveToNextObject() {
        int[] position = getNextPosition(1, objectNo, pageNo);
        int nextObjectNo = position[0];
        int nextPageNo = position[1];

        if (objectNo == nextObjectNo && pageNo == nextPageNo) {
            if (isPreview) {
                String msg = "학습 미리보기를 완료하였습니다.";
                if (isDownloading) {
                    msg = "학습을 완료하였습니다.";
                }
    
                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage(msg)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
    
                            @Override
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
        } else if (nextStudyPending) {
            Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
        } else {
            playbackActive = false;
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }

            selectChapter(nextObjectNo, nextPageNo);
        }

    }

    /**
     * Handles the right arrow: restarts the countdown, then advances a page and seeks to its
     * start, or moves to the next object from the last index.
     */
    public void onRightClick(View view) {
        if (goyongControlTime.length() == 0) {
            goyongControlTime = "1";
        }
        goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
        goyongSkipped = false;
        
        if (!canGotoPage()) {
            return;
        }

        enabled = true;

        if (currentPage8 < totalPages) {
            nextImage();
            if (pageStartTimes != null && pageStartTimes.size() > 0) {
                int startTimeMs = getStartTimeMs(pageStartTimes, currentPage8);
                seekAndPlay(startTimeMs);
            }
        } else if (currentPage8 >= totalPages) {
            moveToNextObject();
        }
    }

    /**
     * Starts the player at its current position and restarts the poll; any exception clears
     * playbackActive and shows a toast instead of propagating.
     */
    private void startAudio(String audioFileName) {
        try {
            mediaPlayer.start();
            seekAndPlay(mediaPlayer.getCurrentPosition());
            playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
            playbackActive = true;
            stopUpdates = false;
        } catch (Exception e) {
            playbackActive = false;
            Toast.makeText(context, "오디오를 재생할 수 없습니다.", 3000).show();
        }
    }

    /**
     * Resets the player before setting the new source, retrying once when the first attempt hits
     * an illegal state; argument and state errors from the whole sequence are printed and other
     * exceptions are dropped.
     */
    public void prepareAudio(String audio) {
        try {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audio);
            } catch (IllegalStateException e) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audio);
            }

            // Playback starts at 0 in the onPrepared listener, once the seek bar max is set.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
        }
    }

    /**
     * Toggles between pause and resume on the player's actual state, and hides the next button
     * either way.
     */
    public void onPlayClick(View view) {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Polls every 100 ms while audio plays; setting the progress also fires onProgressChanged,
     * which keeps the page in step with the audio.
     */
    Handler playbackProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && !stopUpdates) {
                if (mediaPlayer.isPlaying()) {
                    int currentPlaybackTime = mediaPlayer.getCurrentPosition();
                    progressSeekBar.setProgress(currentPlaybackTime);
                    int totalSeconds = currentPlaybackTime / 1000;
                    String formattedTime = formatTime(totalSeconds);
                    currentTimeText.setText(formattedTime);
                }
                // Reschedules itself only while playing, so a pause or stopUpdates ends the loop;
                // callers restart it with a new 100 ms message.
                playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
            } else {
                // Clearing stopUpdates here lets the next start restart the loop without any other
                // reset.
                stopUpdates = false;
            }
        }
    };

    // is고용부 이고 고용부 시간이 있을때 수신
    Handler goyongTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick removes 1000 ms: from 180000 ms it takes 180 ticks, one per second, to
            // reach 0.
            int nServerTime = goyongRemainingMs;
            goyongRemainingMs = nServerTime - 1000;
            Log.e(logTag, "mGoyongTimerHandler is " + goyongRemainingMs);

            if (goyongRemainingMs > 0) {
                // A set goyongSkipped stops the loop without showing the dialog.
                if (!goyongSkipped) {
                    goyongTimerHandler.sendEmptyMessageDelayed(0, 1000L);
                }
            } else {
                // At 0 or below, the inherited debug flag is set and a dialog shows appId as HTML;
                // confirming it moves to the next object.
                LorralioActivity.isDebug = true;
                new AlertDialog.Builder(EduContView25.this).setTitle("알림").setMessage(Html.fromHtml(appId))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveToNextObject();
                            }
                        }).show();
            }
        }
    };

    /**
     * Reads the start value of each sync item in order; an item without a start key is logged and
     * left out.
     */
    private ArrayList<String> collectStartTimes() {
        ArrayList<String> startTimes = new ArrayList<String>();

        for (int i = 0; i < syncPageItems.size(); i++) {
            JSONObject item = syncPageItems.get(i);

            try {
                startTimes.add(item.getString("start").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return startTimes;
    }

    /**
     * Start times are whole seconds, so "12" gives 12000 ms.
     */
    private int getStartTimeMs(ArrayList<String> startTimes, int index) {
        return Integer.parseInt(startTimes.get(index)) * 1000;
    }

    /**
     * Pausing before the seek and then restarting the poll keeps the progress loop running from
     * the new position.
     */
    private void seekAndPlay(int startTimeMs) {
        mediaPlayer.pause();
        mediaPlayer.seekTo(startTimeMs);
        mediaPlayer.start();
        playbackActive = true;
        stopUpdates = false;
        playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
        playPauseDrawable.resetTransition();
        playButton.setBackground(playPauseDrawable);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Picks the page whose start is the last one at or before the audio position. For example,
     * starts ["0","12","30","0"] at 15000 ms: 0 and 12000 are not past it, 30000 is, so pageIndex
     * becomes 1.
     */
    private void updatePageFromPosition() {
        // At least two entries are needed, since a single start cannot split the audio into pages.
        if (pageStartTimes != null && pageStartTimes.size() > 1) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int pageIndex = 0;

            for (int i = 0; i < pageStartTimes.size(); i++) {
                int start = Integer.parseInt(pageStartTimes.get(i));
                // 마지막에 붙은 0은 끝 표시로 본다
                if (start == 0 && i != 0) {
                    // Reading the trailing 0 as 100000 s makes it larger than any real position,
                    // so the last real page is chosen near the end.
                    start = 100000;
                }

                // If no start is past the position, the loop runs out and pageIndex stays 0.
                if (start * 1000 > currentPosition) {
                    pageIndex = i - 1;
                    break;
                }
            }

            // A first start already past the position gives i - 1 = -1, which is clamped to page
            // 0.
            if (pageIndex < 0) {
                pageIndex = 0;
            }

            imageFlipper.setCurrentImageView(pageIndex);
            indicatorRunTimeText.setText("" + currentPage8);
            // currentPage8 is the 0-based page index, as the arrows and flings use it.
            currentPage8 = pageIndex;
        }
    }

    /**
     * Steps back one page with the backward slide; nothing changes on page 0 apart from the
     * user-change flag.
     */
    public void previousImage() {
        pageChangedByUser = true;
        if (currentPage8 > 0) {
            currentPage8=currentPage8-1;
            imageFlipper.slideToImage(true, currentPage8);
            indicatorRunTimeText.setText(""+currentPage8);
        }
    }

    /**
     * Steps forward one page up to the last index totalPages; at the last page only the
     * user-change flag is set.
     */
    public void nextImage() {
        pageChangedByUser = true;
        if (currentPage8 < totalPages) {
            currentPage8=currentPage8+1;
            imageFlipper.slideToImage(false, currentPage8);
            indicatorRunTimeText.setText(""+currentPage8);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * The activity receives touches that no child view consumed; the gesture detector gets them
     * first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Stops the countdown, frees the flipper's shared static bitmap and releases the player,
     * clearing both references so later handlers see null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        playbackActive = false;
        goyongSkipped = true;

        if (imageFlipper != null) {
            if (MyViewFlipper.currentBitmap != null) {
                MyViewFlipper.currentBitmap.recycle();
                MyViewFlipper.currentBitmap = null;
            }

            imageFlipper.removeAllViews();
            imageFlipper = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        savedPosition = 0;
    }

    /**
     * Ends the progress poll at its next tick and marks the stop so resumePlayback can seek back
     * to savedPosition.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopUpdates = true;
        stoppedByActivity = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackActive = true;
    }

    /**
     * Pauses running audio, turns the play button to its paused look and records the position for
     * resumePlayback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopUpdates = true;
        pausedByActivity = true;

        if (mediaPlayer.isPlaying()) {
            // After a completion the button shows the replay image, so the transition drawable is
            // put back and reset rather than reversed.
            if (isCompleted3) {
                playPauseDrawable.resetTransition();
                playButton.setBackground(playPauseDrawable);
                isCompleted3 = false;
            } else {
                playPauseDrawable.reverseTransition(200);
            }

            mediaPlayer.pause();
            playbackActive = false;
            savedPosition = mediaPlayer.getCurrentPosition();
        } else {
            savedPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Keeps pages in step with the seek bar and resumes playback at the released position.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for both user drags and the poll's own updates, so the page follows the audio
            // either way.
            updatePageFromPosition();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the pending hide while dragging, blocks swipes through isSeeking and
            // enlarges the thumb 1.5 times, e.g. a 40 px icon becomes 60 px.
            controlsHideHandler.removeMessages(0);
            isSeeking = true;
            Bitmap thumbBitmapOriginal = ((BitmapDrawable) getResources().getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap thumbBitmapScaled = Bitmap.createScaledBitmap(thumbBitmapOriginal, (int) ((double) thumbBitmapOriginal.getWidth() * 1.5D),
                    (int) ((double) thumbBitmapOriginal.getHeight() * 1.5D), true);
            Drawable seekBarThumb = new BitmapDrawable(getResources(), thumbBitmapScaled);
            seekBarThumb.setBounds(0, 0, seekBarThumb.getIntrinsicWidth(), seekBarThumb.getIntrinsicHeight());
            seekBar.setThumb(seekBarThumb);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            int seekPosition = seekBar.getProgress();
            // The progress is in milliseconds because onPrepared set the max to the duration.
            mediaPlayer.seekTo(seekPosition);
            mediaPlayer.start();
            stopUpdates = false;
            playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
            playPauseDrawable.resetTransition();
            playButton.setBackground(playPauseDrawable);
            nextButton.setVisibility(View.GONE);
            controlsHideHandler.sendEmptyMessageDelayed(0, 5000L);
            // Scaling by the icon's own size puts the thumb back to normal after the enlarged drag
            // state.
            Bitmap thumbBitmapOriginal = ((BitmapDrawable) getResources().getDrawable(R.drawable.control_icon)).getBitmap();
            Bitmap thumbBitmapResized = Bitmap.createScaledBitmap(thumbBitmapOriginal, thumbBitmapOriginal.getWidth(),
                    thumbBitmapOriginal.getHeight(), true);
            Drawable seekBarThumb = new BitmapDrawable(getResources(), thumbBitmapResized);
            seekBarThumb.setBounds(0, 0, seekBarThumb.getIntrinsicWidth(), seekBarThumb.getIntrinsicHeight());
            seekBar.setThumb(seekBarThumb);
        }
    };

    protected void startPageLoader() {
        new PageLoadTask().execute(new Void[0]);
    }

    /**
     * Shows a progress dialog with an elapsed-seconds counter while loadInBackground fetches the
     * pages, then builds them on the UI thread in finishLoading.
     */
    protected class PageLoadTask extends AsyncTask<Void, Void, Void> {
        protected ProgressDialog progressDialog;
        protected int elapsedSeconds = 0;

        /**
         * Ticks once a second while progressDialog exists, adding the elapsed seconds to the
         * loading message; once the dialog is gone, a queued tick resets the count and does not
         * reschedule.
         */
        protected Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog == null) {
                    elapsedSeconds = 0;
                } else {
                    elapsedSeconds++;
                    progressDialog.setMessage(loadingMessage + " (경과시간 : " + elapsedSeconds + " 초)");
                    timerHandler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        };

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EduContView25.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
            if (timerHandler != null) {
                timerHandler.sendEmptyMessageDelayed(0, 1000L);
            }
        }

        /**
         * Runs on the worker thread, so the download and extraction in showNetworkErrorDialog stay
         * off the UI thread.
         */
        protected Void loadInBackground(Void... params) {
            showNetworkErrorDialog();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        /**
         * Runs on the UI thread after the load; after onDestroy the flipper is null and the pages
         * are skipped.
         */
        protected void finishLoading(Void result) {
            if (imageFlipper != null) {
                initPages();
            }

            // Nulling progressDialog is what stops the elapsed-time ticker at its next message.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (timerHandler != null) {
                timerHandler.removeCallbacks(null);
                timerHandler = null;
            }

            awaitingEndResponse = false;
        }
    }

    /**
     * onGuideSub and onDownloadSub close the widget menu and pause the audio before the inherited
     * screen opens.
     */
    public void onGuideSub(View v) {
        onHideWidjet(v);
        pausePlayback();
        onGuide(v);
    }

    public void onDownloadSub(View v) {
        onHideWidjet(v);
        pausePlayback();
        onDownload(v);
    }

    /**
     * Records the position and keeps the controls from auto-hiding while paused; it also cancels
     * any pending audio reload.
     */
    public void pausePlayback() {
        controlsAutoHide = false;
        playPauseDrawable.startTransition(200);
        mediaPlayer.pause();
        savedPosition = mediaPlayer.getCurrentPosition();
        playbackActive = false;
        audioReloadPending = false;
    }

    /**
     * Restores the play button, then either reloads the audio after a completion or continues the
     * current player, seeking to savedPosition first after a lifecycle pause or stop.
     */
    public void resumePlayback() {
        controlsAutoHide = true;

        if (isCompleted3) {
            playPauseDrawable.resetTransition();
            playButton.setBackground(playPauseDrawable);
            isCompleted3 = false;
        } else {
            playPauseDrawable.reverseTransition(200);
        }

        // After a completion the audio is downloaded again into storageDirectory/defaultCategory
        // on a worker thread, and prepareAudio then restarts it from 0 through onPrepared.
        if (audioReloadPending) {
            final String localDirectoryPath = storageDirectory + "/" + defaultCategory;
            audioReloadPending = false;
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return localDirectoryPath + "/" + FileUtils.downloadFile(audioUrl, localDirectoryPath);
                }

                @Override
                protected void onPostExecute(String localFilePath) {
                    prepareAudio(localFilePath);
                }
            }.execute();
        } else {
            if (pausedByActivity || stoppedByActivity) {
                mediaPlayer.seekTo(savedPosition);
                pausedByActivity = false;
                stoppedByActivity = false;
            }

            mediaPlayer.start();
            playbackProgressHandler.sendEmptyMessageDelayed(0, 100L);
            stopUpdates = false;
            isAudioPlaying = true;
            playbackActive = true;
            // Restarts the 5 s hide timer now that playback has resumed.
            controlsHideHandler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    /**
     * onList and onQuestion pause the audio before the inherited screens take over.
     */
    @Override
    public void onList(View v) {
        pausePlayback();
        super.onList(v);
    }

    @Override
    public void onQuestion(View v) {
        pausePlayback();
        super.onQuestion(v);
    }


}
