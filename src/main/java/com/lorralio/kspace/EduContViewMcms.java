/*
 * An activity that starts a course movie and tracks its return from the player. initFromExtras
 * reads the course fields from the intent, chooses a downloaded file when one exists or the URL
 * otherwise, and writes them into the shared PlaybackSession singleton before asking the
 * application's notificationHelper to play. A loading dialog shown in onCreate is closed by a
 * handler about 200 ms later. onPause marks the session as started. onResume then checks inherited
 * flags that close this screen or go to StudyHome, reports the movie position when the type is
 * "StudyHome", and resets the session.
 */
package com.lorralio.kspace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class EduContViewMcms extends LorralioActivity {
    /**
     * The static fields are shared by every instance, and each initFromExtras call overwrites them
     * with the latest intent's values.
     */
    private static String completedFlag = "";
    private static int lastPage;
    private static int lastSubPage;
    private static boolean playing;
    private static String trainingStep = "";
    private static int playTime;
    private static boolean resumed;
    private static boolean finished;
    private static String subject = "";
    private static String historySequence = "";
    private static String playHold = "";
    /**
     * Keeps "WebPageView" only until an intent with extras replaces it, and the replacement may be
     * null.
     */
    private static String contentType = "WebPageView";

    Context context;

    // MCMS控件：
    VideoView videoView;
    ProgressDialog progressDialog8;

    final String tag = "EduContViewMcms";
    final String docsFolder = "docs";
    String defaultMediaPath = "";
    String mediaUrl = "";
    final String objectPath = "manifest\\objects\\object";
    final String pagePath = "manifest\\objects\\object\\pages\\page";
    String contentPath = "";
    int pageIndex = 1;
    int subPageIndex = 1;
    int currentIndex = 0;
    boolean mediaPrepared = false;
    /**
     * True while progressDialog8 is on screen. Each dismiss path in this class sets it back to
     * false, and that ends both handler loops.
     */
    private boolean dialogShowing = false;

    PowerManager.WakeLock wakeLock = null;
    PowerManager powerManager = null;

    boolean firstRun = true;
    boolean restarted = false;

    private String jsonItem = "";

	protected Activity activity = null;

    protected int requestCode = -1;

    protected String errorMessage = null;

    protected boolean autoPlay = true;

    protected String pendingAction = null;

    private String pendingAction2 = "";

    /**
     * The session object is shared with the player: this class writes its fields, and onResume
     * resets it.
     */
    private PlaybackSession playback = PlaybackSession.getInstance();

    /**
     * Checks every 200 ms while the media is prepared and the dialog is showing. Once the video
     * reports isPlaying it dismisses the dialog, and the loop then stops on its next check.
     */
    Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (progressDialog8 != null) {
                if (videoView != null) {
                    if (mediaPrepared && dialogShowing) {
                        if (videoView.isPlaying()) {
                            if (progressDialog8 != null) {
                                progressDialog8.dismiss();
                                dialogShowing = false;
                            }
                        }
                        playbackHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }
            }
        }
    };

    /**
     * Trace: the first message finds the dialog showing, dismisses it and re-posts itself. The
     * second finds dialogShowing false and sends nothing more, so the loading dialog lasts about
     * 200 ms.
     */
    Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (progressDialog8 != null) {
                if (dialogShowing) {
                    if (progressDialog8 != null || dialogShowing) {
                        Log.i(tag, "==================[Dismiss] ");
                        progressDialog8.dismiss();
                        dialogShowing = false;
                    }
                    dismissHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(tag, "onCreate");

        context = this;
        activity = this;

        // Set while this activity exists and cleared again in onDestroy.
        isCancelled = true;

        // 초기 플레이어화면 표시
        if (progressDialog8 == null) {
            // The dialog is indeterminate and can be cancelled. On a new instance the field is
            // always null, so it is always shown here.
            progressDialog8 = ProgressDialog.show(context, null, loadingMessage, true, true);
            dialogShowing = true;
        }
        dismissHandler.sendEmptyMessageDelayed(0, 200);

        initFromExtras();
    }

    // Reads the course data passed in the intent and hands it to the player
    private void initFromExtras() {
        Bundle getMovieUrl = getIntent().getExtras();
        // A bundle without jsonItem yields null here, not "".
        jsonItem = getMovieUrl == null ? "" : getMovieUrl.getString("jsonItem");

        if (getMovieUrl != null) {
            // Inside this branch the bundle is non-null, so every ternary takes getString. An
            // absent extra gives null, and an absent type gives null rather than "WebPageView".
            String movieUrl = getMovieUrl == null ? "" : getMovieUrl.getString("movieUrl");
            String temp_szPlayTime = getMovieUrl == null ? "" : getMovieUrl.getString("msec");
            completedFlag = getMovieUrl == null ? "" : getMovieUrl.getString("isCompleted");
            trainingStep = getMovieUrl == null ? "" : getMovieUrl.getString("tstep");
            subject = getMovieUrl == null ? "" : getMovieUrl.getString("subj");
            historySequence = getMovieUrl == null ? "" : getMovieUrl.getString("historySeq");
            playHold = getMovieUrl == null ? "" : getMovieUrl.getString("playHold");
            contentType = getMovieUrl == null ? "WebPageView" : getMovieUrl.getString("type");

            // msec must be a decimal integer string. parseInt throws on null or any other text,
            // and this line sits outside the try below.
            playTime = Integer.parseInt(temp_szPlayTime);

            String[] str = movieUrl.split("/");

            // The file name is the text after the last "/", or the whole URL if it has none.
            // Example: "a/b/lesson.mp4" with subject "S1" gives "S1_01_lesson.mp4".
            String szFile = str[str.length - 1];
            String szLocalFileName    = subject + "_01_" + szFile;

            Log.e(tag, "szLocalFileName "+szLocalFileName);

            String szLocalVideoPath   = ((LorralioApplication)getApplication()).downloadDir + "/" + szLocalFileName;

            // A downloaded copy is used when it exists. Otherwise the movie streams from its URL.
            String mediaPath = new File(szLocalVideoPath).exists() ? szLocalVideoPath : movieUrl;

            // Every playback field must be set before the call below, because it reads
            // playback.filePath.
            try {
                playback.filePath = mediaPath;
                // contentPath, pageIndex and subPageIndex still hold "", 1 and 1 here, because
                // nothing in this class assigns them.
                playback.contentPath   = contentPath;
                playback.objectNo   = pageIndex;
                playback.pageNo   = subPageIndex;
                playback.itemJson = jsonItem;
                playback.playTime = temp_szPlayTime;
                playback.completed = completedFlag;
                playback.trainingStep   = trainingStep;
                playback.subjCode    = subject;
                playback.historySeq    = historySequence;
                playback.playHold   = playHold;
                playback.viewType  = contentType;
                // Despite its name, this call starts monitoring if needed and then plays
                // playback.filePath. Any exception from it is caught below and dropped, and the
                // activity stays open.
                showNetworkErrorDialog();
            } catch (Exception e) {

            }
        } else {
            // With no extras there is nothing to play, so a message is shown and the activity
            // closes.
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Log.e(tag, "EduContviewMcms OnDestroy And b_eduContView "
                + isCancelled);

        // Pairs with the true set in onCreate.
        isCancelled = false;

        if (dismissHandler != null) {
            dismissHandler.removeCallbacks(null);
        }
        if (playbackHandler != null) {
            playbackHandler.removeCallbacks(null);
        }

        // Dismisses a dialog that is still up, so it does not outlive the activity.
        if (progressDialog8 != null) {
            progressDialog8.dismiss();
            dialogShowing = false;
        }

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
	public void onResume() {
        Log.i(getLocalClassName(), "onResume ");

        super.onResume();

        // 로딩창이 있을때만 실행
        if (progressDialog8 != null) {
            if (dismissHandler != null) {
                dismissHandler.removeCallbacks(null);
            }
        }

        // These flag checks are independent. finish() does not return early, so several blocks,
        // and the session reset at the end, can all run in one onResume. Each flag is cleared
        // before acting, so it fires once.
        if (isFullscreen) {
            Log.i(tag, "EduContview OnResume b_onRightClick !");
            isFullscreen = false;
            openRightClickContent(pageIndex, subPageIndex);
            finish();
        }

        if (isFinishing) {
            Log.i(tag, "EduContview OnResume b_onLeftClick !");
            isFinishing = false;
            openLeftClickContent(pageIndex, subPageIndex);
            finish();
        }

        if (isPaused) {
            Log.i(tag, "EduContview OnResume bOneHomeInka !");
            isPaused = false;

            isPreviewPlaying = false;
            if (progressDialog8 != null) {
                Log.i(tag, "==================[Dismiss] ");
                progressDialog8.dismiss();
                dialogShowing = false;
            }

            // CLEAR_TOP with SINGLE_TOP brings an existing StudyHome to the front and removes the
            // activities above it, instead of stacking a new copy.
            startActivity(new Intent(this, StudyHome.class).setFlags(
    				Intent.FLAG_ACTIVITY_CLEAR_TOP
    						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }

        if (isValid) {
            Log.i(tag, "EduContview OnResume b_inkaCrash ! ");
            if (progressDialog8 != null) {
                Log.i(tag, "==================[Dismiss] ");
                progressDialog8.dismiss();
                dialogShowing = false;
            }
            isValid = false;
            finish();
        }

        if (isNetworkAvailable) {
            if (progressDialog8 != null) {
                Log.i(tag, "==================[Dismiss] " + "b_Last_Study "
                );
                progressDialog8.dismiss();
                dialogShowing = false;
            }
            isNetworkAvailable = false;
            finish();
        }

        if (isCompleted) {
            if (progressDialog8 != null) {
                Log.i(tag, "==================[Dismiss] "
                        + "b_Frist_Study");
                progressDialog8.dismiss();
                dialogShowing = false;
            }
            isCompleted = false;
            finish();
        }

        if (isCacheEnabled) {
            if (progressDialog8 != null) {
                Log.i(tag, "==================[Dismiss] "
                        + "b_Mcms_Study");
                progressDialog8.dismiss();
                dialogShowing = false;
            }
            isCacheEnabled = false;
            finish();
        }

        // Back from the player: the study home's page learns where the movie got to (seconds).
        if (playback.started && "StudyHome".equals(contentType)) {
            StudyHome.sendMovieTime(parseIntSafe(subject), parseIntSafe(historySequence), curPosition);
        }

        // Clearing started means the next report needs another onPause first. The first onResume
        // after onCreate also resets the session, after play has already been given
        // playback.filePath.
        playback.started = false;
        playback.reset();

		((LorralioApplication)this.getApplicationContext()).attachActivity(this);
    }

    @Override
    public void onPause() {
        // Set after the player comes to the front, so that the onResume on return knows playback
        // ran.
        super.onPause();
        // The player is in front now.
        playback.started = true;
    }

    /**
     * Monitoring is started only when the agent is not yet initialized, so it is not set up twice.
     * After that, the media at playback.filePath is played.
     */
    void showNetworkErrorDialog() {
        Log.e(tag, "startPlayerActivityIfPossible ? "
                + playback.filePath);

        if (!InkaManager.getInstance().getAgent().isInitialized()) {
        	((LorralioApplication)getApplication()).initMonitoring();
        }

        ((LorralioApplication) getApplicationContext()).notificationHelper.play(playback.filePath,
                        true);
    }
}
