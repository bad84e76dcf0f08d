/*
 * Prepares a lesson video for playback. onCreate reads the course extras and item JSON, resolves
 * the main file to an absolute URL, then picks one of three start-up paths: debug playback,
 * opening a downloaded copy, or running InkaDrmInfoTask to fetch license info before
 * startPlayback. Each path that reaches playback fills the shared PlaybackSession's fields and
 * then calls showNetworkErrorDialog, which hands PlaybackSession.filePath to the application's
 * notificationHelper. onResume checks inherited flags to finish the screen, navigate or resume the
 * session. Two Handlers poll every 200 ms to dismiss progressDialog2, and every dismiss also
 * clears dialogShowing.
 */
package com.lorralio.kspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView extends LorralioActivity {
    /**
     * Most recently created instance of this screen.
     */
    public static Activity instance;

    Context context;

    VideoView videoView;

    final String logTag = "EduContView";

    final String docsDirName = "docs";

    /**
     * Resolved in readIntentExtras to the absolute address of the lesson's main file. Its last "/"
     * segment, prefixed with message and lesson, gives the name of the downloaded copy in
     * downloadDir.
     */
    String mainFilePath = "";
    String unusedPath = "";

    final String objectXmlPath = "manifest\\objects\\object";
    final String pageXmlPath = "manifest\\objects\\object\\pages\\page";

    /**
     * subjCode, objectNo and pageNo come from the intent extras and are copied into
     * PlaybackSession before playback. The defaults of 1 last only when there are no extras at
     * all, because getInt returns 0 for a missing key.
     */
    String subjCode = "";
    int objectNo = 1;
    int pageNo = 1;
    int playbackCounter = 0;
    boolean videoReady = false;
    /**
     * True while progressDialog2 is considered visible. Every dismiss in this class resets it, and
     * both polling handlers stop rescheduling once it is false.
     */
    private boolean dialogShowing = false;

    PowerManager.WakeLock wakeLock = null;
    PowerManager powerManager = null;

    ProgressDialog progressDialog2;

    boolean isFirstRun2 = true;
    boolean finishOnExit = false;

    private String itemJson = "";

    protected Activity activity = null;
    protected int resultCode = -1;
    protected String sessionKey = null;
    protected boolean isForeground = true;

    protected String inkaKey = null;
    private String inkaDrmInfo = "";

    private PlaybackSession playbackSession = PlaybackSession.getInstance();

    /**
     * Polls while videoView exists, videoReady is set and the dialog is showing, and dismisses
     * progressDialog2 once the video reports it is playing. Re-arming happens only inside that
     * branch, so the polling ends by itself once any of these conditions fails.
     */
    Handler playbackWatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog2 == null) {
                return;
            }
            if (videoView != null && videoReady && dialogShowing) {
                if (videoView.isPlaying()) {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                        dialogShowing = false;
                    }
                }
                playbackWatchHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    /**
     * The first message that finds the dialog showing dismisses it and clears dialogShowing. The
     * follow-up message scheduled below then returns at the first check, so the loop runs only one
     * extra time.
     */
    Handler dialogDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog2 == null || dialogShowing != true) {
                return;
            }

            if (progressDialog2 != null || dialogShowing) {
                Log.i(logTag, "==================[Dismiss] ");
                progressDialog2.dismiss();
                dialogShowing = false;
            }
            dialogDismissHandler.sendEmptyMessageDelayed(0, 200);
        }
    };

    /**
     * Sets the inherited isCancelled flag and records this instance before readIntentExtras does
     * all of the setup. onDestroy sets isCancelled back to false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.activity = this;

        isCancelled = true;
        instance = this;
        readIntentExtras();
    }

    /**
     * Reads the extras, resolves mainFilePath and chooses the start-up path. When there are no
     * extras, finish() is requested but the method keeps running. itemJson is then empty, so new
     * JSONObject throws, the exception is caught, and mainFilePath stays empty.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        this.itemJson = extras == null ? "" : extras.getString("jsonItem");

        if (extras != null) {
            subjCode = extras.getString("subjCode");

            objectNo = extras.getInt("objectNo");
            pageNo = extras.getInt("pageNo");
            itemJson = extras.getString("jsonItem");

        } else {
            Toast.makeText(this, "과정정보가 없습니다.", 3000).show();
            finish();
        }

        try {
            JSONObject items = new JSONObject(itemJson);
            String szMainFileValue = items.getString("mainFile");

            // In debugMode the inherited pendingUrl replaces the item's main file entirely.
            if (debugMode)
                mainFilePath = pendingUrl;

            else {
                // A value that already contains an http or https scheme is used as it is. Any
                // other value is treated as relative to cdnBaseUrl, so "lesson/a.mp4" becomes
                // cdnBaseUrl + "lesson/a.mp4".
                if (szMainFileValue.contains("http://") || szMainFileValue.contains("https://")) {
                    mainFilePath = szMainFileValue;

                } else {
                    mainFilePath = cdnBaseUrl + szMainFileValue;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The debug path looks for a downloaded copy named message_lesson_<last segment>. For
        // example, ".../v/intro.mp4" with message "M1" and lesson 3 gives "M1_3_intro.mp4" under
        // downloadDir. If that file is absent, the remote mainFilePath is played instead, and no
        // license request is made.
        if (debugMode)
        {
            String[] szFilePathToken = mainFilePath.split("/");
            String szLocalFileName = szFilePathToken[szFilePathToken.length - 1];
            Log.i(logTag, "szLocalFileName " + message + ":" + lesson + ":" + szLocalFileName);
            szLocalFileName = message + "_" + lesson + "_" + szLocalFileName;

            String szFullPath = ((LorralioApplication) getApplication()).downloadDir + "/" + szLocalFileName;
            File file = new File(szFullPath);

            if (!file.exists()) {
                szFullPath = mainFilePath;
            }

            try {
                playbackSession.filePath = szFullPath;
                playbackSession.subjCode = subjCode;
                playbackSession.objectNo = objectNo;
                playbackSession.pageNo = pageNo;
                playbackSession.itemJson = itemJson;
                showNetworkErrorDialog();
            } catch (Exception e) {
            }
        } else {
            // Outside debugMode, an initialized application opens the downloaded file directly.
            // Otherwise InkaDrmInfoTask fetches license info first, and playback starts only from
            // its onPostExecute.
            if (LorralioApplication.initialized) {
                openLocalContent();

            } else {
                new InkaDrmInfoTask().execute();
            }
        }
    }

    /**
     * Clears isCancelled and dismisses progressDialog2, so the dialog is not left attached to a
     * window that is being destroyed.
     */
    @Override
    public void onDestroy() {
        Log.e(logTag, "EduContview OnDestroy And b_eduContView " + isCancelled);
        isCancelled = false;

        if (dialogDismissHandler != null) {
            dialogDismissHandler.removeCallbacks(null);
        }
        if (playbackWatchHandler != null) {
            playbackWatchHandler.removeCallbacks(null);
        }

        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            dialogShowing = false;
        }
        super.onDestroy();
    }

    /**
     * Handles the inherited flags in a fixed order. isFullscreen and isFinishing call
     * openRightClickContent or openLeftClickContent with the current objectNo and pageNo and then
     * finish. isPaused returns to OfflineStudyMain or StudyHome, depending on
     * LorralioApplication.initialized. isValid, isNetworkAvailable and isCompleted each dismiss
     * the dialog and finish. Each flag is reset when it is handled, so its action runs once. The
     * session is then unpaused and resumed, and the screen attaches to the application, even if
     * finish() was called above.
     */
    @Override
    public void onResume() {
        Log.i(this.getLocalClassName(), "onResume ");
        super.onResume();

        if (progressDialog2 != null) {
            if (dialogDismissHandler != null) {
                dialogDismissHandler.removeCallbacks(null);
            }
        }

        if (isFullscreen) {
            Log.i(logTag, "EduContview OnResume b_onRightClick !");
            isFullscreen = false;
            openRightClickContent(objectNo, pageNo);
            finish();
        }

        if (isFinishing) {
            Log.i(logTag, "EduContview OnResume b_onLeftClick !");
            isFinishing = false;
            openLeftClickContent(objectNo, pageNo);
            finish();
        }

        if (isPaused) {
            Log.i(logTag, "EduContview OnResume bOneHomeInka !");
            isPaused = false;
            isPreviewPlaying = false;

            if (progressDialog2 != null) {
                Log.i(logTag, "==================[Dismiss] ");
                progressDialog2.dismiss();
                dialogShowing = false;
            }

            if (LorralioApplication.initialized) {
                // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
                // screen and removes the screens above it, instead of stacking a new copy.
                startActivity(new Intent(this, OfflineStudyMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                startActivity(new Intent(this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }

        if (isValid) {
            Log.i(logTag, "EduContview OnResume b_inkaCrash ! ");

            if (progressDialog2 != null) {
                Log.i(logTag, "==================[Dismiss] ");
                progressDialog2.dismiss();
                dialogShowing = false;
            }

            isValid = false;
            finish();
        }

        if (isNetworkAvailable) {
            if (progressDialog2 != null) {
                Log.i(logTag, "==================[Dismiss] b_Last_Study ");
                progressDialog2.dismiss();
                dialogShowing = false;
            }

            isNetworkAvailable = false;
            finish();
        }

        if (isCompleted) {
            if (progressDialog2 != null) {
                Log.i(logTag, "==================[Dismiss] b_Frist_Study");
                progressDialog2.dismiss();
                dialogShowing = false;
            }

            isCompleted = false;
            finish();
        }

        // Paired with onPause, which sets this flag back to true.
        playbackSession.paused = false;
        playbackSession.resume();
        ((LorralioApplication)getApplicationContext()).attachActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        playbackSession.paused = true;
    }

    /**
     * Starts playback of PlaybackSession.filePath through the application's notificationHelper. If
     * the InkaManager agent is not initialized yet, monitoring is initialized first. Callers must
     * set filePath beforehand, because that field is the path passed to play.
     */
    void showNetworkErrorDialog() {
        Log.e(logTag, "startPlayerActivityIfPossible ? " + playbackSession.filePath);

        InkaManager manager = InkaManager.getInstance();
        if (!manager.getAgent().isInitialized()) {
            ((LorralioApplication) getApplication()).initMonitoring();
        }

        ((LorralioApplication) getApplicationContext()).notificationHelper.play(playbackSession.filePath, false);
    }

    private void openLocalContent() {
        String[] szFilePathToken = mainFilePath.split("/");
        String szLocalFileName = szFilePathToken[szFilePathToken.length - 1];
        String szOrgFileName = szLocalFileName;
        szLocalFileName = message + "_" + lesson + "_" + szLocalFileName;
        String szFullPath = ((LorralioApplication) getApplication()).downloadDir + "/" + szLocalFileName;
        new File(szFullPath).exists();
        File file = new File(szFullPath);

        if (!file.exists()) {
            if (mainFilePath.contains("http://vod.example/app/mobile/")) {
                szFullPath = cdnBaseUrl + szOrgFileName;
            } else {
                szFullPath = mainFilePath;
            }
        } else {
            // isEnabled is set only when the downloaded file exists, and it is cleared when the
            // user is sent back to StudyHome.
            isEnabled = true;
        }

        if (!file.exists()) {
            new AlertDialog.Builder(this).setMessage("" + lesson + "차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isEnabled = false;
                            finish();
                            final Intent intent = new Intent(EduContView.this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }

            ).show();
        } else {
            // PlaybackSession receives the path and course position before showNetworkErrorDialog
            // reads filePath from it.
            try {
                Log.e(this.getLocalClassName(), "szFullPath " + szFullPath);
                Log.e(this.getLocalClassName(), "mszSubjCode " + subjCode);
                Log.e(this.getLocalClassName(), "mnObjNo " + objectNo);
                Log.e(this.getLocalClassName(), "mnPageNo " + pageNo);
                Log.e(this.getLocalClassName(), "szItem " + itemJson);
                Log.e(this.getLocalClassName(), "inkaDrmInfo " + inkaDrmInfo);
                Log.e(this.getLocalClassName(), "Grobal userId" + playbackSession.userId);
                Log.e(this.getLocalClassName(), "Grobal orderId " + playbackSession.orderId);

                playbackSession.filePath = szFullPath;
                playbackSession.subjCode = subjCode;
                playbackSession.objectNo = objectNo;
                playbackSession.pageNo = pageNo;
                playbackSession.itemJson = itemJson;
                showNetworkErrorDialog();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Exception is " + e.toString());
            }
        }
    }


    /**
     * Fetches license info for the lesson's main file off the UI thread, then acts on the UI
     * thread. An OK response with an empty license shows an error dialog, an OK response with a
     * license calls startPlayback, and an ERROR response finishes the screen. A null response, a
     * missing key or any other result value leaves the screen as it is.
     */
    class InkaDrmInfoTask extends AsyncTask<Void, Void, JSONObject> {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends the file name the server is asked about. For main files under the fixed mobile
         * prefix this is only the last path segment; otherwise it is the raw mainFile value from
         * the item JSON. If the JSON cannot be parsed, the absolute mainFilePath is sent. A null
         * first response triggers one more identical request.
         */
        @Override
        protected JSONObject doInBackground(Void... urls) {
            JSONObject result = null;
            String szInkaMainFile = mainFilePath;

            String[] szFilePathToken = mainFilePath.split("/");
            String szLocalFileName = szFilePathToken[szFilePathToken.length - 1];
            String szOrgFileName = szLocalFileName;
            szLocalFileName = message + "_" + lesson + "_" + szLocalFileName;

            try {
                JSONObject items = new JSONObject(itemJson);
                String szMainFileValue = items.getString("mainFile");

                if (szMainFileValue.contains("http://vod.example/app/mobile/")) {
                    szInkaMainFile = szOrgFileName;
                } else {
                    szInkaMainFile = items.getString("mainFile");
                    Log.i("EduContView", "mszMainFile is " + mainFilePath);
                    Log.i("EduContView", "szMainFileValue is " + szInkaMainFile);
                }
            } catch (Exception e) {
            }

            String requestUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mInkaDrmInfo.crd?subj=" + subjCode + "&file_nm=" + szInkaMainFile;
            Log.i("EduContView", "/main/mInkaDrmInfo.crd is " + requestUrl);
            result = ((LorralioApplication) getApplication()).fetchJson(requestUrl);

            if (result == null) {
                result = ((LorralioApplication) getApplication()).fetchJson(requestUrl);
            }

            return result;
        }

        /**
         * Clears LorralioActivity.awaitingEndResponse, whereas onPostExecute sets it.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LorralioActivity.awaitingEndResponse = false;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // ProgressDialog 종료  
            // execute 메서드가 끝나면 ProgressDialog 꺼준다.  
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // This is set before the result is inspected, so it becomes true even when the result
            // is null or reports ERROR.
            LorralioActivity.awaitingEndResponse = true;

            Log.i("EduContView", "onPostExecute is " + result);

            if (result != null) {
                try {
                    // getString throws JSONException when the "result", "channel" or license key
                    // is missing. The exception is caught below, and the screen then stays open
                    // with no dialog and no playback.
                    if (result.getString("result").equals("OK")) {
                        JSONObject channel = result.getJSONObject("channel");
                        inkaDrmInfo = channel.getString("inkaDrmLicenseInfo").toString();
                        Log.e("EduContView ", "EduContView inkaDrmInfo " + inkaDrmInfo);

                        // An OK response with an empty license string counts as a playback
                        // failure. The dialog's button returns to Main and clears goToMain when
                        // goToMain is set; otherwise it returns to StudyHome. Either way this
                        // screen finishes.
                        if (inkaDrmInfo.equals("")) {
                            Log.i("EduContView ", "EduContView inkaDrmInfo " + inkaDrmInfo);

                            new AlertDialog.Builder(EduContView.this).setTitle("알림")
                                    .setMessage("동영상재생 중 오류가 발생하였습니다. 다시 시도해주세요.")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (goToMain == true) {
                                                finish();
                                                goToMain = false;
                                                startActivity(new Intent(EduContView.this, Main.class));
                                            } else {
                                                finish();
                                                final Intent intent = new Intent(EduContView.this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            }
                                        }
                                    }).show();

                        } else {
                            startPlayback();
                        }
                    } else if (result.getString("result").equals("ERROR")) {
                        Log.i("EduContView ", "result Error ");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Chooses local or streaming playback once the license has been received. When movieType
         * is "download" or a downloaded copy exists, it behaves like openLocalContent: it plays
         * the local file or asks the user to download it first. Otherwise it streams mainFilePath.
         */
        private void startPlayback() {
            String szMainFile = mainFilePath;
            String[] szFilePathToken = mainFilePath.split("/");
            String szLocalFileName = szFilePathToken[szFilePathToken.length - 1];
            String szOrgFileName = szLocalFileName;
            szLocalFileName = message + "_" + lesson + "_" + szLocalFileName;
            String szFullPath = ((LorralioApplication) getApplication()).downloadDir + "/" + szLocalFileName;
            File f = new File(szFullPath);
            boolean mbLocal = f.exists();

            // With movieType "download" and no local file, the download prompt below is shown
            // instead of streaming.
            if (movieType.equals("download") || mbLocal) {
                File file = new File(szFullPath);

                if (!file.exists()) {
                    if (mainFilePath.contains("http://vod.example/app/mobile/")) {
                        szFullPath = cdnBaseUrl + szOrgFileName;
                    } else {
                        szFullPath = mainFilePath;
                    }
                } else {
                    isEnabled = true;
                }

                if (!file.exists()) {
                    new AlertDialog.Builder(EduContView.this).setMessage("" + lesson + "차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isEnabled = false;
                                    finish();
                                    final Intent intent = new Intent(EduContView.this, StudyHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            }

                    ).show();
                } else {
                    try {
                        Log.e(EduContView.this.getLocalClassName(), "szFullPath " + szFullPath);
                        Log.e(EduContView.this.getLocalClassName(), "mszSubjCode " + subjCode);
                        Log.e(EduContView.this.getLocalClassName(), "mnObjNo " + objectNo);
                        Log.e(EduContView.this.getLocalClassName(), "mnPageNo " + pageNo);
                        Log.e(EduContView.this.getLocalClassName(), "szItem " + itemJson);
                        Log.e(EduContView.this.getLocalClassName(), "inkaDrmInfo " + inkaDrmInfo);
                        Log.e(EduContView.this.getLocalClassName(), "Grobal userId" + playbackSession.userId);
                        Log.e(EduContView.this.getLocalClassName(), "Grobal orderId " + playbackSession.orderId);

                        playbackSession.filePath = szFullPath;
                        playbackSession.subjCode = subjCode;
                        playbackSession.objectNo = objectNo;
                        playbackSession.pageNo = pageNo;
                        playbackSession.itemJson = itemJson;
                        showNetworkErrorDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "Exception is " + e.toString());
                    }
                }
            } else {
                String szFullPath1 = mainFilePath;

                // For main files under the fixed mobile prefix, only the file name is kept. For
                // example, ".../lesson3/intro.mp4" streams from cdnBaseUrl + "intro.mp4", and
                // every directory in between is dropped.
                if (mainFilePath.contains("http://vod.example/app/mobile/")) {
                    szFullPath1 = cdnBaseUrl + szOrgFileName;
                }

                try {
                    playbackSession.filePath = szFullPath1;
                    playbackSession.subjCode = subjCode;
                    playbackSession.objectNo = objectNo;
                    playbackSession.pageNo = pageNo;
                    playbackSession.itemJson = itemJson;
                    showNetworkErrorDialog();

                } catch (Exception e) {
                }
            }
        }
    }
}
