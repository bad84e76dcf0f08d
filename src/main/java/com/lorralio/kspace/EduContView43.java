/*
 * Shows one quiz page of a course in a WebView and lets the learner record a spoken answer, play
 * it back, listen to question and answer audio, and upload the recording. The page's JavaScript
 * calls into the activity through JsBridge, whose methods are posted to the UI thread, where they
 * open or reset the bottom answer panel and start audio. recordState and playState drive the
 * record, play, stop and send buttons; controlRecording and controlPlayback change them together
 * with the button looks. The button, seek bar and time fields are re-bound to the portrait (P ids)
 * or landscape (L ids) views in onCreate, nextQuiz and onConfigurationChanged, so every handler
 * acts on the set that matches the display. Three self-rescheduling Handlers drive the recording
 * clock, the playback position and a countdown, and recordings live in a temporary directory that
 * is wiped when the activity is created and destroyed.
 */
package com.lorralio.kspace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.FileUtils;
import com.lorralio.common.XmlDataParser;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView43 extends LorralioActivity {

    /**
     * Tag passed to every Log.e call in this activity.
     */
    final String logTag = "EduContView43";
    Context context;

    /**
     * Starts true because showNetworkErrorDialog already shows the dialog right after loadUrl, so
     * the first onPageStarted must not show it again; onPageFinished or onReceivedError sets it
     * false, and later page loads then show the dialog again.
     */
    private boolean isPageLoading = true;
    /**
     * Created in showNetworkErrorDialog; the WebViewClient callbacks show and dismiss this one
     * instance.
     */
    ProgressDialog loadingDialog;

    /**
     * Fed every touch by dispatchTouchEvent before the views see it, so taps and flings are
     * detected anywhere on screen, the WebView included.
     */
    public GestureDetector gestureDetector;

    FrameLayout topPanel;
    FrameLayout arrowPanel;
    FrameLayout bottomPortraitPanel;
    FrameLayout bottomLandscapePanel;
    /**
     * Points at whichever answer panel matches the current orientation; starts as R.id.bottom and
     * is replaced later in onCreate, then again on rotation and in nextQuiz, so all show and hide
     * calls act on the visible layout.
     */
    FrameLayout currentBottomPanel;
    ImageButton widgetButton;

    WebView webView;

    LinearLayout rightMenu;
    LinearLayout contViewPage;

    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView pageTotalText;
    private TextView pageNowText;
    private SeekBar seekBar;

    /**
     * Read from the "mainFile" key of the jsonItem extra; with ".xml" removed it names the server
     * folder that listenQuestion and listenAnswer fetch audio from.
     */
    String mainFileName = "";
    /**
     * Quiz page URL built in onCreate and loaded by showNetworkErrorDialog.
     */
    String contentUrl = "";
    /**
     * Chosen in onCreate from the "subFile" key and passed to EduPopView3 as "url" by
     * btnShowPopupClick.
     */
    String subtitleUrl = "";

    /**
     * Current position within the course, taken from the intent extras; getNextPosition moves from
     * it by one step in either direction.
     */
    int objectNo = 1;
    int pageNo = 1;

    /**
     * These are final fields set from literals, so they are constant expressions and can serve as
     * case labels in controlRecording and controlPlayback.
     */
    final int recordStateIdle = 0;
    final int recordStateActive = 1;
    final int playStateStopped = 0;
    final int playStatePlaying = 1;
    final int playStatePaused = 2;

    /**
     * Player state, changed by controlPlayback and read by the play, stop and send handlers and by
     * rotation to restore button looks.
     */
    int playState = playStateStopped;
    /**
     * Recorder state; idle means a new recording may start, active means mediaRecorder is running
     * and the stop button ends it.
     */
    int recordState = recordStateIdle;

    // Audio last requested by the page: 0 question, 1 answer, 2 own recording
    int lastListenMode = 0;

    /**
     * True from mediaRecorder.start until the recorder is stopped; hideAnswerPanel refuses to
     * close the panel while it is set, and onDestroy stops the recorder only when it is set.
     */
    boolean isRecordingNow = false;
    /**
     * Kept across rotation so the panel of the new orientation is reshown; onRecordClick ignores
     * presses while it is false.
     */
    boolean isAnswerPanelShown = false;
    /**
     * Set false by touchstart and by a confirmed single tap, and true by touchend.
     */
    boolean swipeEnabled = false;

    /**
     * A new instance is made for each recording in prepareRecorder and released when the recording
     * stops; it is null when prepare failed.
     */
    private MediaRecorder mediaRecorder;
    /**
     * One player is reused for the question, the answer and the learner's own recording; each new
     * source starts with reset so the player can accept setDataSource again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Course code from the "subjCode" extra, forwarded to the popup activity.
     */
    String subjectCode = "";

    ImageButton viewModeSwapButton;
    ImageButton recordButton;
    ImageButton playButton;
    ImageButton stopButton;
    ImageButton sendButton;

    /**
     * Seconds counted by recordTimerHandler for the current recording and shown in totalTimeText;
     * reset to 0 once the loop sees recording has ended.
     */
    int recordSeconds = 0;
    /**
     * Seek bar maximum in milliseconds; holds 100 until a file is prepared, then the player's
     * duration.
     */
    int durationMs = 100;
    /**
     * Last known playback position in milliseconds, written by the playback loop and the seek bar
     * and restored on rotation.
     */
    int playPositionMs = 0;

    /**
     * True once a recording has been stopped and kept, false while a new one is being made;
     * rotation uses it to pick button looks and to enable the seek bar.
     */
    boolean hasRecording = false;
    /**
     * Once set, the countdown handler stops rescheduling itself; onDestroy and the page arrow
     * handlers set it.
     */
    boolean timerStopped = false;

    /**
     * Last formatted duration, reapplied to the new totalTimeText after rotation.
     */
    String totalTimeLabel = "00:00";
    /**
     * Replaced by getVoiceFileName in prepareRecorder for each new recording; playRecording and
     * onSendClick look for a file of this name in recordDirPath.
     */
    private String recordFileName = "1.3gp";

    /**
     * Temporary folder under the inherited storageDirectory; it is deleted and recreated in
     * onCreate and deleted in onDestroy.
     */
    private final String recordDirPath = storageDirectory + "/tmpVoice";
    private final File recordDir = new File(recordDirPath);

    /**
     * Gate for the 200 ms playback loop; clearing it ends the loop at its next tick.
     */
    private boolean isPlayerTicking = true;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so runnables
     * posted here may touch views.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Milliseconds left in the countdown; static, so the value is shared by every instance of this
     * activity.
     */
    static int goyongRemainingMs;

    /**
     * Registered on the WebView under two JavaScript names in showNetworkErrorDialog;
     * JavascriptInterface methods run on a WebView thread rather than the UI thread, so each one
     * posts its work to uiHandler before touching views or state.
     */
    private class JsBridge {

        /**
         * Resets the panel for the next question: a running recording is stopped and kept,
         * playback is stopped, the buttons of the current orientation are put back to their
         * starting look, and the panel is hidden.
         */
        @JavascriptInterface
        public void nextQuiz() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    totalTimeText.setText("00:00");
                    currentTimeText.setText("00:00");

                    // Ends a recording the same way controlRecording does for the active state,
                    // but without calling back into the page.
                    if (recordState == recordStateActive) {
                        hasRecording = true;
                        recordState = recordStateIdle;
                        stopRecorder(mediaRecorder);
                        mediaRecorder.release();
                        isRecordingNow = false;

                        seekBar.setEnabled(true);

                        recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                        recordButton.setEnabled(true);
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                        playButton.setEnabled(true);
                        stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        stopButton.setEnabled(false);
                    }

                    // Stopping playback first turns off the playback loop; the button looks it
                    // sets are then overwritten by the re-binding below.
                    controlPlayback(playStateStopped);

                    // Landscape is decided by comparing display width and height; a square display
                    // counts as portrait.
                    if (getWindowManager().getDefaultDisplay().getWidth()
                            > getWindowManager().getDefaultDisplay().getHeight()) {
                        currentBottomPanel = bottomLandscapePanel;

                        recordButton = (ImageButton) findViewById(R.id.btnRecordL);
                        recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                        recordButton.setEnabled(true);

                        playButton = (ImageButton) findViewById(R.id.btnPlayL);
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        playButton.setEnabled(false);

                        stopButton = (ImageButton) findViewById(R.id.btnStopL);
                        stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        stopButton.setEnabled(false);

                        totalTimeText = (TextView) findViewById(R.id.totalTimeL);
                        currentTimeText = (TextView) findViewById(R.id.currentTimeL);
                        seekBar = (SeekBar) findViewById(R.id.seekBarL);
                        seekBar.setOnSeekBarChangeListener(seekBarListener);
                        seekBar.setEnabled(false);

                        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
                        viewModeSwapButton.setVisibility(View.GONE);
                    } else {
                        currentBottomPanel = bottomPortraitPanel;

                        recordButton = (ImageButton) findViewById(R.id.btnRecordP);
                        recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                        recordButton.setEnabled(true);

                        playButton = (ImageButton) findViewById(R.id.btnPlayP);
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        playButton.setEnabled(false);

                        stopButton = (ImageButton) findViewById(R.id.btnStopP);
                        stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                        stopButton.setEnabled(false);

                        totalTimeText = (TextView) findViewById(R.id.totalTimeP);
                        currentTimeText = (TextView) findViewById(R.id.currentTimeP);
                        seekBar = (SeekBar) findViewById(R.id.seekBarP);
                        seekBar.setOnSeekBarChangeListener(seekBarListener);
                        seekBar.setEnabled(false);

                        viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
                        viewModeSwapButton.setVisibility(View.GONE);
                    }

                    // The panel stays hidden until the page opens it again through recordAnswer or
                    // one of the listen methods.
                    currentBottomPanel.setVisibility(View.GONE);
                    isAnswerPanelShown = false;
                }
            });
        }

        /**
         * Opens the answer panel ready to record, re-enabling the record button and hiding the
         * send button.
         */
        @JavascriptInterface
        public void recordAnswer() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                    recordButton.setEnabled(true);

                    // Whenever the top widget panel is showing it is hidden first, with its arrow
                    // and menu, as in the other bridge methods that open the answer panel.
                    if (topPanel.getVisibility() == View.VISIBLE) {
                        hideWidgetPanels();
                    }

                    currentBottomPanel.setVisibility(View.VISIBLE);
                    isAnswerPanelShown = true;

                    if (sendButton != null) {
                        sendButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * Stores the upload target values on LorralioActivity's static fields for onSendClick,
         * then opens the panel with play and send shown but disabled; controlRecording enables
         * them once a recording is stopped.
         */
        @JavascriptInterface
        public void correctRecordAnswer(final String fileName, final String filePath, final String uploadToken) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    LorralioActivity.fileName = fileName;
                    LorralioActivity.filePath = filePath;
                    LorralioActivity.uploadToken = uploadToken;

                    if (topPanel.getVisibility() == View.VISIBLE) {
                        hideWidgetPanels();
                    }

                    currentBottomPanel.setVisibility(View.VISIBLE);
                    isAnswerPanelShown = true;

                    // Play is disabled here so an older recording cannot be played before a new
                    // one is made for this question.
                    if (sendButton != null) {
                        playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                        playButton.setEnabled(false);

                        sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                        sendButton.setEnabled(false);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Marks the last request as the learner's own recording (mode 2) and opens the panel;
         * playback starts only when a kept recording exists and nothing is playing.
         */
        @JavascriptInterface
        public void listenMyRecording() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastListenMode = 2;

                    if (sendButton != null) {
                        sendButton.setVisibility(View.INVISIBLE);
                    }

                    if (topPanel.getVisibility() == View.VISIBLE) {
                        hideWidgetPanels();
                    }

                    currentBottomPanel.setVisibility(View.VISIBLE);
                    isAnswerPanelShown = true;

                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && hasRecording) {
                        playRecording();
                    }
                }
            });
        }

        /**
         * Marks the last request as the question (mode 0), so controlPlayback leaves the record
         * button disabled when this audio stops; an empty file name changes nothing but the send
         * button.
         */
        @JavascriptInterface
        public void listenQuestion(final String fileName) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastListenMode = 0;

                    if (sendButton != null) {
                        sendButton.setVisibility(View.INVISIBLE);
                    }

                    if (fileName.length() > 0) {
                        if (topPanel.getVisibility() == View.VISIBLE) {
                            hideWidgetPanels();
                        }

                        currentBottomPanel.setVisibility(View.VISIBLE);
                        // Example: with mainFileName "q1.xml" and fileName "a.mp3" the URL ends in
                        // "q1/a.mp3", after the host and courseCode.
                        String filePath = "http://" + LorralioApplication.wwwHost + courseCode
                                + mainFileName.replace(".xml", "") + "/" + fileName;
                        playAudioFile(filePath);
                    }
                }
            });
        }

        /**
         * Marks the last request as the answer (mode 1), so the record button is re-enabled when
         * this audio stops; with an empty file name the panel still opens but nothing plays.
         */
        @JavascriptInterface
        public void listenAnswer(final String fileName) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastListenMode = 1;

                    if (sendButton != null) {
                        sendButton.setVisibility(View.INVISIBLE);
                    }

                    if (topPanel.getVisibility() == View.VISIBLE) {
                        hideWidgetPanels();
                    }

                    currentBottomPanel.setVisibility(View.VISIBLE);
                    isAnswerPanelShown = true;

                    String filePath = "http://" + LorralioApplication.wwwHost + courseCode
                            + mainFileName.replace(".xml", "") + "/" + fileName;

                    if (fileName.length() > 0) {
                        playAudioFile(filePath);
                    }
                }
            });
        }

        /**
         * Clears swipeEnabled when the page reports a touch starting; touchend below sets it
         * again.
         */
        @JavascriptInterface
        public void touchstart() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    swipeEnabled = false;
                }
            });
        }

        @JavascriptInterface
        public void touchend() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    swipeEnabled = true;
                }
            });
        }
    }

    /**
     * Only the release of the thumb is acted on; progress is in milliseconds because the maximum
     * is set to the player's duration.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            playPositionMs = seekBar.getProgress();
            seekPlayback(playPositionMs);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * One-second clock for a recording, started by controlRecording; each tick adds a second and
     * shows it, e.g. after 65 ticks the label reads "01:05".
     */
    Handler recordTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The first tick after the recorder is gone or idle zeroes the count and does not
            // reschedule, which ends the loop.
            if (mediaRecorder == null || recordState != recordStateActive) {
                recordSeconds = 0;
                return;
            }

            if (recordState == recordStateActive) {
                recordSeconds++;
                totalTimeText.setText(formatTime(recordSeconds));
            }

            recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Playback position loop, started on play or seek, updating the seek bar and current time
     * every 200 ms; it ends at the first tick that finds isPlayerTicking cleared.
     */
    Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mediaPlayer == null || !isPlayerTicking) {
                return;
            }

            // While the player is not playing, for example during asynchronous prepare, the loop
            // keeps rescheduling without updating the views.
            if (mediaPlayer.isPlaying()) {
                playPositionMs = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(playPositionMs);

                String currentLabel = formatTime(playPositionMs / 1000);
                currentTimeText.setText(currentLabel);
            }

            playbackHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    /**
     * Countdown that removes 1000 ms per tick; onCreate sets goyongControlTime minutes, e.g. "2"
     * gives 120000 ms with the first tick at 100 ms, so the value reaches 0 on the 120th tick,
     * about 119.1 seconds later.
     */
    Handler goyongTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            goyongRemainingMs -= 1000;
            Log.e(logTag, "mGoyongTimerHandler is " + goyongRemainingMs);

            // Strictly greater than zero, so reaching exactly 0 already shows the dialog; once
            // timerStopped is set the loop ends silently with no dialog.
            if (goyongRemainingMs > 0) {
                if (!timerStopped) {
                    goyongTimerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // On expiry it sets the inherited isDebug flag and shows appId as HTML in a dialog
                // whose confirm button moves to the next page.
                isDebug = true;

                AlertDialog.Builder dialog = new AlertDialog.Builder(EduContView43.this);
                dialog.setTitle("\uc54c\ub9bc");
                dialog.setMessage(Html.fromHtml(appId));
                dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        moveToNextPage();
                    }
                });
                dialog.show();
            }
        };
    };

    /**
     * Default back handling only.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the guide and download manager buttons registered in onCreate; other view ids are
     * ignored.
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
     * Stops both Handler loops, releases the player and any recorder still running, and removes
     * the temporary recordings.
     */
    @Override
    public void onDestroy() {
        isPlayerTicking = false;
        timerStopped = true;

        if (mediaPlayer != null) {
            playState = playStateStopped;

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
        }

        if (mediaRecorder != null) {
            recordState = recordStateIdle;

            // A recorder that controlRecording already stopped and released has isRecordingNow
            // false, so it is not stopped or released a second time here.
            if (isRecordingNow) {
                isRecordingNow = false;
                stopRecorder(mediaRecorder);
                mediaRecorder.release();
            }
        }

        if (recordDir.exists()) {
            FileUtils.deleteRecursive(recordDir);
        }

        super.onDestroy();
    }

    /**
     * Runs when the activity receives a rotation without being recreated; it re-binds the controls
     * to the views of the new orientation and rebuilds their look from recordState, playState and
     * hasRecording.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait title is cut to 6 characters plus "...", e.g. "Lesson Twelve" becomes
            // "Lesson...".
            String portraitHeader = cookieHeader;

            if (cookieHeader.length() > 6) {
                portraitHeader = cookieHeader.substring(0, 6) + "...";
            }

            titleView.setText(portraitHeader);
            subTitleView.setText(portraitHeader);

            // Both panels are hidden first and only the new current one is reshown, so the panel
            // of the old orientation never stays on screen.
            bottomLandscapePanel.setVisibility(View.GONE);
            bottomPortraitPanel.setVisibility(View.GONE);
            currentBottomPanel = bottomPortraitPanel;

            if (isAnswerPanelShown) {
                currentBottomPanel.setVisibility(View.VISIBLE);
            }

            viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);

            recordButton = (ImageButton) findViewById(R.id.btnRecordP);
            playButton = (ImageButton) findViewById(R.id.btnPlayP);
            stopButton = (ImageButton) findViewById(R.id.btnStopP);
            sendButton = (ImageButton) findViewById(R.id.btnSendP);

            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            totalTimeText = (TextView) findViewById(R.id.totalTimeP);
            currentTimeText = (TextView) findViewById(R.id.currentTimeP);

            // Seek bar range and position come from the saved fields, since the new SeekBar view
            // has its own values.
            if (hasRecording) {
                seekBar.setEnabled(true);
                seekBar.setMax(durationMs);
                seekBar.setProgress(playPositionMs);
                totalTimeText.setText(totalTimeLabel);
            } else {
                seekBar.setEnabled(false);
            }

            // The first matching branch wins: no recording and idle, recording in progress, then a
            // kept recording that is playing, stopped or paused; when no branch matches, for
            // example while question audio plays with no recording, the new views keep their
            // previous look.
            if (!hasRecording && recordState == recordStateIdle) {
                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (recordState == recordStateActive) {
                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (hasRecording && playState == playStatePlaying) {
                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (hasRecording && playState == playStateStopped) {
                playState = playStateStopped;

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            } else if (hasRecording && playState == playStatePaused) {
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String landscapeHeader = cookieHeader;

            if (cookieHeader.length() > 20) {
                landscapeHeader = cookieHeader.substring(0, 20) + "...";
            }

            titleView.setText(landscapeHeader);
            subTitleView.setText(landscapeHeader);

            bottomLandscapePanel.setVisibility(View.GONE);
            bottomPortraitPanel.setVisibility(View.GONE);
            currentBottomPanel = bottomLandscapePanel;

            if (isAnswerPanelShown) {
                currentBottomPanel.setVisibility(View.VISIBLE);
            }

            viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);

            recordButton = (ImageButton) findViewById(R.id.btnRecordL);
            playButton = (ImageButton) findViewById(R.id.btnPlayL);
            stopButton = (ImageButton) findViewById(R.id.btnStopL);
            sendButton = (ImageButton) findViewById(R.id.btnSendL);

            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            totalTimeText = (TextView) findViewById(R.id.totalTimeL);
            currentTimeText = (TextView) findViewById(R.id.currentTimeL);

            if (hasRecording) {
                seekBar.setEnabled(true);
                seekBar.setMax(durationMs);
                seekBar.setProgress(playPositionMs);
                totalTimeText.setText(totalTimeLabel);
            } else {
                seekBar.setEnabled(false);
            }

            if (!hasRecording && recordState == recordStateIdle) {
                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (recordState == recordStateActive) {
                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (hasRecording && playState == playStatePlaying) {
                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
            } else if (hasRecording && playState == playStateStopped) {
                playState = playStateStopped;

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            } else if (hasRecording && playState == playStatePaused) {
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
            }
        }

        ((LinearLayout) findViewById(R.id.layout_rootview)).postInvalidate();
    }

    /**
     * Sets up buttons, the temporary folder, the optional countdown, the panels and gestures,
     * reads the intent extras, builds the page URLs and titles, binds the controls for the current
     * orientation, and finally starts the page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // For this one package name the window is marked secure, which keeps its content out of
        // screenshots and screen recordings.
        if ("com.multicampus.kspace.mhme".equals(context.getPackageName())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.btn_guide).setOnClickListener(this);

        Button downloadMgrButton = (Button) findViewById(R.id.btn_downloadMgr);
        Button downloadMgrShadowButton = (Button) findViewById(R.id.btn_downloadMgr_shadow);

        // When the application is initialized the download manager buttons are hidden; otherwise
        // they are shown and wired to onClick.
        if (LorralioApplication.initialized) {
            downloadMgrButton.setVisibility(View.GONE);
            downloadMgrShadowButton.setVisibility(View.GONE);
        } else {
            downloadMgrButton.setVisibility(View.VISIBLE);
            downloadMgrShadowButton.setVisibility(View.VISIBLE);
            downloadMgrButton.setOnClickListener(this);
        }

        // Each session starts with an empty recording folder, so stale files cannot be played or
        // sent.
        if (recordDir.exists()) {
            FileUtils.deleteRecursive(recordDir);
        }

        FileUtils.makeDirs(recordDir);

        // The countdown only runs when carrierName is "Y" and studyStatus is "ING";
        // goyongControlTime must parse as an integer or parseInt throws.
        if (carrierName.equals("Y") && studyStatus.equals("ING")) {
            Log.e(logTag, "mszIsGoyong is " + carrierName);
            Log.e(logTag, "mszIsGoyongControlTime is " + goyongControlTime);
            Log.e(logTag, "mszIsGoyongControlMessage is " + appId);
            goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
            goyongTimerHandler.sendEmptyMessageDelayed(0, 100);
        }

        bottomLandscapePanel = (FrameLayout) findViewById(R.id.bottom_L);
        bottomPortraitPanel = (FrameLayout) findViewById(R.id.bottom_P);

        widgetButton = (ImageButton) findViewById(R.id.btn_widjet);
        // A touch on this button sets isOnline, which the next single tap reads; returning false
        // lets the button's own click handling continue.
        widgetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isOnline = true;
                }
                return false;
            }
        });

        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        topPanel = (FrameLayout) findViewById(R.id.top);
        arrowPanel = (FrameLayout) findViewById(R.id.arrow);
        currentBottomPanel = (FrameLayout) findViewById(R.id.bottom);

        contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);

        // While isDownloading is set, the question and widget buttons are hidden.
        if (isDownloading) {
            ImageButton questionButton = (ImageButton) findViewById(R.id.btn_question);
            ImageButton widgetMenuButton = (ImageButton) findViewById(R.id.btn_widjet);
            questionButton.setVisibility(View.GONE);
            widgetMenuButton.setVisibility(View.GONE);
        }

        // LorralioActivity.enabled carries widget visibility from one page to the next; onFling
        // and the arrow handlers set it.
        if (LorralioActivity.enabled) {
            showWidgetPanels();
        } else {
            hideWidgetPanels();
        }

        pageTotalText = (TextView) findViewById(R.id.tvPageTotal);
        pageNowText = (TextView) findViewById(R.id.tvPageNow);
        webView = (WebView) findViewById(R.id.wvEduHTML);
        titleView = (TextView) findViewById(R.id.txtTitle);
        subTitleView = (TextView) findViewById(R.id.txtIndicatorTitle);
        objectView = (TextView) findViewById(R.id.txtIndicatorObject);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            // If the tap followed a touch on the widget button, the tap does not toggle panels and
            // only clears isOnline when isStatusBarShown; otherwise an open right menu is closed,
            // else the top widgets are toggled.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isOnline) {
                    if (isStatusBarShown) {
                        isOnline = false;
                    }
                } else {
                    if (rightMenu.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                    } else {
                        toggleWidget();
                    }
                }

                swipeEnabled = false;
                return super.onSingleTapConfirmed(e);
            }

            // Needs a horizontal speed above imageMaxWidth and a vertical speed below
            // imageMaxHeight, in pixels per second; e.g. with a threshold of 1000, velocityX -3000
            // goes on to the next quiz, while a rightward fling is consumed without moving.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (Math.abs(velocityX) > LorralioActivity.imageMaxWidth
                        && Math.abs(velocityY) < LorralioActivity.imageMaxHeight) {
                    // Records whether widgets were showing so the next page can restore them.
                    LorralioActivity.enabled = topPanel.getVisibility() == View.VISIBLE;

                    if (velocityX < 0) {
                        requestNextQuiz();
                    }

                    return true;
                }

                return false;
            }
        });

        Intent intent = getIntent();
        String jsonData = "";
        Bundle extras = intent.getExtras();

        // With no extras jsonData stays empty; finish is called below and the JSONObject parse
        // then throws a JSONException that is caught.
        if (extras != null) {
            jsonData = extras.getString("jsonItem");
        }

        if (extras != null) {
            subjectCode = extras.getString("subjCode");
            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");

            // The returned pair is shown as total pages (index 0) and current page (index 1).
            int[] pageInfo = getCurrentPageNo(objectNo, pageNo);
            pageTotalText.setText("" + pageInfo[0]);
            pageNowText.setText("" + pageInfo[1]);
        } else {
            Toast.makeText(this, "\uacfc\uc815\uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", 3000).show();
            finish();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            mainFileName = jsonObject.getString("mainFile");

            // Example: objectNo 2 and pageNo 3 give a URL ending in "&p_oid=2&p_page=3".
            String firstQuizUrl = quizUrlBase + courseCode + mainFileName
                    + "&p_oid=" + objectNo + "&p_page=" + pageNo;
            contentUrl = firstQuizUrl;

            String subFile = jsonObject.getString("subFile");

            // The popup URL uses templateUrlBase for templates; for courses containing
            // "mContents1" it uses cmsHost when isRefreshing and wwwHost otherwise; any other
            // courseCode is used as given.
            if (lastSelectedItem.equals("template")) {
                subtitleUrl = templateUrlBase + courseCode + subFile;
            } else {
                if (courseCode.contains("mContents1")) {
                    if (isRefreshing) {
                        subtitleUrl = "http://" + LorralioApplication.cmsHost + courseCode + subFile;
                    } else {
                        subtitleUrl = "http://" + LorralioApplication.wwwHost + courseCode + subFile;
                    }
                } else {
                    subtitleUrl = courseCode + subFile;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Object name at index currentObjectNo - 1 and the lesson name from the manifest; the
        // titles below are cut from these.
        errorText = XmlDataParser.getValueAt(manifestMap,
                "manifest\\objects\\object\\objectName", currentObjectNo - 1);
        cookieHeader = XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0);

        // A one-off Handler starts PageInfoTask 500 ms later.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                new PageInfoTask().execute();
            }
        }.sendEmptyMessageDelayed(0, 500);

        // Landscape allows 20 title characters and 8 object characters; portrait allows 6 and 4,
        // each followed by "..." when cut.
        if (getWindowManager().getDefaultDisplay().getWidth()
                > getWindowManager().getDefaultDisplay().getHeight()) {
            String headerText = cookieHeader;

            if (cookieHeader.length() > 20) {
                headerText = cookieHeader.substring(0, 20) + "...";
            }

            titleView.setText(headerText);
            subTitleView.setText(headerText);

            String objectText = errorText;

            if (errorText.length() > 8) {
                objectText = errorText.substring(0, 8) + "...";
            }

            objectView.setText(objectText);
        } else {
            String headerText = cookieHeader;

            if (cookieHeader.length() > 6) {
                headerText = cookieHeader.substring(0, 6) + "...";
            }

            titleView.setText(headerText);
            subTitleView.setText(headerText);

            String objectText = errorText;

            if (errorText.length() > 4) {
                objectText = errorText.substring(0, 4) + "...";
            }

            objectView.setText(objectText);
        }

        // Binds the controls of the current orientation in their starting state, with record
        // enabled and play, stop, send and the seek bar disabled.
        if (getWindowManager().getDefaultDisplay().getWidth()
                > getWindowManager().getDefaultDisplay().getHeight()) {
            currentBottomPanel = bottomLandscapePanel;

            recordButton = (ImageButton) findViewById(R.id.btnRecordL);
            recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
            recordButton.setEnabled(true);

            playButton = (ImageButton) findViewById(R.id.btnPlayL);
            playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
            playButton.setEnabled(false);

            stopButton = (ImageButton) findViewById(R.id.btnStopL);
            stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
            stopButton.setEnabled(false);

            sendButton = (ImageButton) findViewById(R.id.btnSendL);
            sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
            sendButton.setEnabled(false);

            totalTimeText = (TextView) findViewById(R.id.totalTimeL);
            currentTimeText = (TextView) findViewById(R.id.currentTimeL);
            seekBar = (SeekBar) findViewById(R.id.seekBarL);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setEnabled(false);

            viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapL);
            viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
        } else {
            currentBottomPanel = bottomPortraitPanel;

            recordButton = (ImageButton) findViewById(R.id.btnRecordP);
            recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
            recordButton.setEnabled(true);

            playButton = (ImageButton) findViewById(R.id.btnPlayP);
            playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
            playButton.setEnabled(false);

            stopButton = (ImageButton) findViewById(R.id.btnStopP);
            stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
            stopButton.setEnabled(false);

            sendButton = (ImageButton) findViewById(R.id.btnSendP);
            sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
            sendButton.setEnabled(false);

            totalTimeText = (TextView) findViewById(R.id.totalTimeP);
            currentTimeText = (TextView) findViewById(R.id.currentTimeP);
            seekBar = (SeekBar) findViewById(R.id.seekBarP);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setEnabled(false);

            // Portrait alone gets seek bar padding from the seekbar and seekbar2 dimensions.
            int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.seekbar);
            int paddingRight = getResources().getDimensionPixelOffset(R.dimen.seekbar2);
            seekBar.setPadding(paddingLeft, 0, paddingRight, 0);

            viewModeSwapButton = (ImageButton) findViewById(R.id.btnViewModeSwapP);
            viewModeSwapButton.setBackgroundResource(R.drawable.btn_html);
        }

        // When the application is not initialized, showNetworkErrorDialog sets up the WebView and
        // loads the quiz URL; otherwise a bundled offline page is loaded and awaitingEndResponse
        // is cleared.
        if (!LorralioApplication.initialized) {
            showNetworkErrorDialog();
        } else {
            webView.loadUrl("file:///android_asset/offline_mode.html");
            awaitingEndResponse = false;
        }

        // Progress is saved with true at page entry; page moves save with false.
        if (LorralioApplication.initialized) {
            saveProgress(true);
        }
    }

    /**
     * Enables JavaScript and zoom, registers JsBridge as "callStudyQuiz" and "callTouch", loads
     * contentUrl and shows a cancelable indeterminate progress dialog that the WebViewClient hides
     * when the page finishes or fails; any exception is printed and the setup stops there.
     */
    public void showNetworkErrorDialog() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.addJavascriptInterface(new JsBridge(), "callStudyQuiz");
            webView.addJavascriptInterface(new JsBridge(), "callTouch");
            webView.requestFocus();
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(contentUrl);
            loadingDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            // Page alerts become toasts and are confirmed at once, so the page's script continues
            // without a dialog.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url,
                        String message, JsResult result) {
                    Toast.makeText(context, message, 3000).show();
                    result.confirm();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returns the default, so the WebView itself loads the links the page follows.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);

                    // Later loads, after the first one finished, show the same dialog again.
                    if (!isPageLoading) {
                        loadingDialog.onStart();
                        loadingDialog.show();
                        isPageLoading = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (isPageLoading && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        isPageLoading = false;
                        awaitingEndResponse = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {

                    // An error is handled like a finished load so the dialog is not left open.
                    if (isPageLoading && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        isPageLoading = false;
                        awaitingEndResponse = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the right menu with the top and arrow panels through the inherited showLayout.
     */
    public void onShowWidjet(View v) {
        showLayout(v, rightMenu, topPanel, arrowPanel, null);
    }

    public void onHideWidjet(View v) {
        hideLayout(v, rightMenu, topPanel, arrowPanel, null);
    }

    /**
     * The right menu is always closed; the top and arrow panels flip according to the top panel's
     * current visibility.
     */
    public void toggleWidget() {
        if (rightMenu.getVisibility() == View.VISIBLE) {
            rightMenu.setVisibility(View.GONE);
        }

        if (topPanel.getVisibility() == View.VISIBLE) {
            hideWidgetPanels();
        } else {
            showWidgetPanels();
        }
    }

    public void hideWidgetPanels() {
        topPanel.setVisibility(View.GONE);
        arrowPanel.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
    }

    /**
     * Only the top and arrow panels are shown; the right menu keeps its state.
     */
    public void showWidgetPanels() {
        topPanel.setVisibility(View.VISIBLE);
        arrowPanel.setVisibility(View.VISIBLE);
    }

    /**
     * getNextPosition returns the current position when there is no earlier page; then a preview
     * gets a closing dialog and otherwise nothing happens.
     */
    public void moveToPreviousPage() {
        int[] previousPosition = getNextPosition(-1, objectNo, pageNo);
        int previousObjectNo = previousPosition[0];
        int previousPageNo = previousPosition[1];

        if (objectNo == previousObjectNo && pageNo == previousPageNo) {
            if (isPreview) {
                String message = isDownloading
                        ? "\ud559\uc2b5\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4."
                        : "\ud559\uc2b5 \ubbf8\ub9ac\ubcf4\uae30\ub97c \uc885\ub8cc\ud569\ub2c8\ub2e4.";

                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("\uc54c\ub9bc").setMessage(message)
                        .setPositiveButton("\ud655\uc778",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // Confirming converts the isDownloading flag into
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
            // Progress is saved before moving, and only when the application is initialized.
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }

            setCurrentPage(previousObjectNo, previousPageNo);
        }
    }

    /**
     * Ignored unless canGotoPage allows it; resets the countdown to its full length and sets
     * timerStopped so the pending tick does not reschedule, and marks widgets to show on the next
     * page.
     */
    public void onLeftClick(View v) {
        if (!canGotoPage()) {
            return;
        }
        goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;

        LorralioActivity.enabled = true;
        moveToPreviousPage();
    }

    /**
     * Same flow as moveToPreviousPage going forward, except that when nextStudyPending is set the
     * move is only logged.
     */
    public void moveToNextPage() {
        int[] nextPosition = getNextPosition(1, objectNo, pageNo);
        int nextObjectNo = nextPosition[0];
        int nextPageNo = nextPosition[1];

        if (objectNo == nextObjectNo && pageNo == nextPageNo) {
            if (isPreview) {
                String message = isDownloading
                        ? "\ud559\uc2b5\uc744 \uc644\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4."
                        : "\ud559\uc2b5 \ubbf8\ub9ac\ubcf4\uae30\ub97c \uc644\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4.";

                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("\uc54c\ub9bc").setMessage(message)
                        .setPositiveButton("\ud655\uc778",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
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
        } else if (nextStudyPending) {
            Log.e(logTag, "b_eduNextStudyPoint " + nextStudyPending);
        } else {
            if (LorralioApplication.initialized) {
                saveProgress(false);
            }

            setCurrentPage(nextObjectNo, nextPageNo);
        }
    }

    /**
     * Forward counterpart of onLeftClick, with the same countdown reset and widget flag.
     */
    public void onRightClick(View v) {
        if (!canGotoPage()) {
            return;
        }
        goyongRemainingMs = Integer.parseInt(goyongControlTime) * 60 * 1000;
        timerStopped = true;

        LorralioActivity.enabled = true;
        moveToNextPage();
    }

    /**
     * Ignored unless the answer panel is open and no recording is running, so controlRecording
     * here always receives the idle state and starts recording.
     */
    public void onRecordClick(View v) {
        if (!isAnswerPanelShown || recordState != recordStateIdle) {
            return;
        }

        // When needsPermissionCheck is set, RECORD_AUDIO is requested first; on denial the page's
        // activeMyRecordingBtnAndAnswerBtn function is called instead of recording.
        if (needsPermissionCheck) {
            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted() {
                    controlRecording(recordState);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                }
            };

            TedPermission.Builder permissionBuilder = TedPermission.with(this);
            permissionBuilder.setPermissionListener(permissionListener);
            permissionBuilder.setPermissions(Manifest.permission.RECORD_AUDIO);
            permissionBuilder.check();
        } else {
            controlRecording(recordState);
        }
    }

    public void onPlayClick(View v) {
        playRecording();
    }

    /**
     * Acts as a three-way toggle: stopped loads the learner's file and plays it, paused resumes,
     * and playing pauses.
     */
    public void playRecording() {

        if (playState == playStateStopped) {
            String filePath = recordDirPath + "/" + recordFileName;
            File audioFile = new File(filePath);

            // With no recording on disk a toast is shown and nothing else changes.
            if (!audioFile.exists()) {
                Toast.makeText(context,
                        "\uba3c\uc800 \ub179\uc74c\uc744 \ud558\uc2e0 \ud6c4 \uc9c4\ud589\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.",
                        3000).show();
                return;
            }

            try {
                mediaPlayer.reset();

                // If setDataSource throws IllegalStateException the player is reset and the call
                // is tried once more.
                try {
                    mediaPlayer.setDataSource(filePath);
                } catch (IllegalStateException e) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filePath);
                }

                // Removes the listener that playAudioFile installs, since playback here is started
                // directly after the synchronous prepare.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.prepare();
                // Example: a duration of 75400 ms sets the seek bar maximum to 75400 and the label
                // to formatTime(75), "01:15".
                durationMs = mediaPlayer.getDuration();
                seekBar.setMax(durationMs);
                totalTimeLabel = formatTime(durationMs / 1000);
                totalTimeText.setText(totalTimeLabel);
                currentTimeText.setText("00:00");

                // At the end the buttons return to the stopped look and the saved position goes
                // back to 0.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        controlPlayback(playStateStopped);
                        playPositionMs = 0;
                    }
                });

                controlPlayback(playStatePlaying);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        } else if (playState == playStatePaused) {
            controlPlayback(playStatePlaying);
        } else {
            controlPlayback(playStatePaused);
        }
    }

    /**
     * Streams a remote file: any current playback is stopped, the player reset, and prepareAsync
     * started; the prepared callback sets duration and labels and starts playback.
     */
    public void playAudioFile(String audioUrl) {
        String filePath = audioUrl;

        if (playState != playStateStopped) {
            controlPlayback(playStateStopped);
        }

        try {
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(filePath);
            } catch (IllegalStateException e) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    durationMs = mediaPlayer.getDuration();
                    seekBar.setMax(durationMs);
                    totalTimeLabel = formatTime(durationMs / 1000);
                    totalTimeText.setText(totalTimeLabel);
                    currentTimeText.setText("00:00");
                    controlPlayback(playStatePlaying);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    controlPlayback(playStateStopped);
                    playPositionMs = 0;
                }
            });

            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * A running recording takes priority: passing the active state makes controlRecording stop it;
     * otherwise any playback is stopped.
     */
    public void onStopClick(View v) {
        if (recordState == recordStateActive) {
            controlRecording(recordStateActive);
        } else if (playState != playStateStopped) {
            controlPlayback(playStateStopped);
        }
    }

    /**
     * Stops playback, checks the recording exists, then uploads it with the module name from the
     * manifest and the file name, path and token stored by correctRecordAnswer.
     */
    public void onSendClick(View v) {

        if (playState != playStateStopped) {
            controlPlayback(playStateStopped);
        }

        String filePath = recordDirPath + "/" + recordFileName;
        File audioFile = new File(filePath);

        if (!audioFile.exists()) {
            Toast.makeText(context,
                    "\uba3c\uc800 \ub179\uc74c\uc744 \ud558\uc2e0 \ud6c4 \uc9c4\ud589\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.",
                    3000).show();
            return;
        }

        String moduleName = XmlDataParser.getValueAt(manifestMap,
                "manifest\\moduleName", 0);

        new FileUtils.ProgressUploadTask(this).execute(uploadServerUrl, uploadFieldName,
                filePath, moduleName, fileName, LorralioActivity.filePath, uploadToken);
    }

    /**
     * While a recording runs the panel stays open, so its stop button stays reachable.
     */
    public void hideAnswerPanel() {
        if (!isRecordingNow) {
            currentBottomPanel.setVisibility(View.GONE);
            isAnswerPanelShown = false;
        }
    }

    public void onCloseClickL(View v) {
        hideAnswerPanel();
    }

    public void onCloseClickP(View v) {
        hideAnswerPanel();
    }

    /**
     * Takes the current record state and moves to the other one: idle starts a new recording,
     * active stops and keeps it; when prepareRecorder fails, mediaRecorder is null and nothing
     * changes.
     */
    private void controlRecording(int state) {

        switch (state) {
            case recordStateIdle: {
                prepareRecorder();
                if (mediaRecorder == null) {
                    break;
                }

                mediaRecorder.start();
                isRecordingNow = true;
                // First clock tick comes one second after start.
                recordTimerHandler.sendEmptyMessageDelayed(0, 1000);
                recordState = recordStateActive;

                seekBar.setEnabled(false);
                // Clearing hasRecording means a rotation during recording shows the recording
                // look, not a kept file.
                hasRecording = false;

                recordButton.setBackgroundResource(R.drawable.btn_recording_start);
                recordButton.setEnabled(false);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_out);
                playButton.setEnabled(false);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);

                totalTimeText.setText("00:00");
                currentTimeText.setText("00:00");
                break;
            }
            case recordStateActive: {
                hasRecording = true;
                recordState = recordStateIdle;
                stopRecorder(mediaRecorder);
                isRecordingNow = false;
                mediaRecorder.release();

                seekBar.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                recordButton.setEnabled(true);

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);
                playButton.setEnabled(true);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);

                // Tells the page the recording is done so it can re-enable its own buttons.
                webView.loadUrl("javascript:activeMyRecordingBtnAndAnswerBtn()");
                break;
            }
        }
    }

    /**
     * Builds a recorder writing to a new file name, with MPEG_4 output and AMR_NB audio;
     * MediaRecorder needs source, format, encoder and output file set in this order before
     * prepare.
     */
    private void prepareRecorder() {
        recordFileName = getVoiceFileName();
        File audioFile = new File(recordDirPath + "/" + recordFileName);

        if (!recordDir.exists()) {
            FileUtils.makeDirs(recordDir);
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());

        // On failure the recorder is released and set to null, which controlRecording checks
        // before starting.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Applies a playback state to the player, the tick loop and the buttons.
     */
    private void controlPlayback(int state) {

        switch (state) {
            case playStateStopped: {
                isPlayerTicking = false;
                seekBar.setProgress(0);

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                currentTimeText.setText("00:00");

                playState = playStateStopped;
                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_out);
                stopButton.setEnabled(false);

                // After the answer or the learner's own audio (modes 1 and 2) the record button is
                // re-enabled; after question audio it stays disabled.
                if (lastListenMode == 2 || lastListenMode == 1) {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_stop);
                    recordButton.setEnabled(true);
                } else {
                    recordButton.setBackgroundResource(R.drawable.btn_recording_over);
                    recordButton.setEnabled(false);
                }

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_over);
                sendButton.setEnabled(true);
                break;
            }
            // Starts the player and a fresh 200 ms position loop.
            case playStatePlaying: {
                mediaPlayer.start();
                isPlayerTicking = true;
                playbackHandler.sendEmptyMessageDelayed(0, 200);
                playState = playStatePlaying;

                playButton.setBackgroundResource(R.drawable.btn_recordingpause_over);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_over);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
                break;
            }
            case playStatePaused: {
                isPlayerTicking = false;
                mediaPlayer.pause();
                playState = playStatePaused;

                playButton.setBackgroundResource(R.drawable.btn_recordingplay_over);

                stopButton.setBackgroundResource(R.drawable.btn_recordingstop_over);
                stopButton.setEnabled(true);

                recordButton.setBackgroundResource(R.drawable.btn_recording_over);
                recordButton.setEnabled(false);

                sendButton.setBackgroundResource(R.drawable.btn_recordingsend_out);
                sendButton.setEnabled(false);
                break;
            }
        }
    }

    /**
     * A seek while playing pauses, seeks, restarts and restarts the loop; while paused it only
     * seeks; while stopped the seek is ignored.
     */
    private void seekPlayback(int value) {
        if (mediaPlayer != null && playState == playStatePlaying) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(value);
            mediaPlayer.start();
            isPlayerTicking = true;
            playbackHandler.sendEmptyMessageDelayed(0, 200);
        } else if (mediaPlayer != null && playState == playStatePaused) {
            mediaPlayer.seekTo(value);
        }
    }

    /**
     * Turns a count of seconds into "mm:ss", or "hh:mm:ss" from one hour up; e.g. 3725 gives 1
     * hour, 2 minutes and 5 seconds, "01:02:05", and 75 gives "01:15".
     */
    private String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        DecimalFormat timeFormat = new DecimalFormat("00");
        String result = "";

        if (hours > 0) {
            result = timeFormat.format(hours) + ":" + timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
        } else {
            result = timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
        }

        return result;
    }

    /**
     * When the gesture detector reports the event handled, as after a qualifying fling, the event
     * is not passed on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Opens the popup activity with the URL chosen in onCreate and the course code.
     */
    public void btnShowPopupClick(View v) {
        Intent intent = new Intent(this, EduPopView3.class);
        intent.putExtra("url", subtitleUrl);
        intent.putExtra("subjCode", subjectCode);
        startActivity(intent);
    }

    /**
     * Asks the page to move to its next quiz by calling its moveNextQuiz function; any exception
     * is ignored.
     */
    public void requestNextQuiz() {

        try {
            if (webView != null) {
                webView.loadUrl("javascript:moveNextQuiz()");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the widget menus before opening the guide.
     */
    public void onGuideSub(View v) {
        onHideWidjet(v);
        onGuide(v);
    }

    /**
     * Closes the widget menus before opening the download manager.
     */
    public void onDownloadSub(View v) {
        onHideWidjet(v);
        onDownload(v);
    }
}
