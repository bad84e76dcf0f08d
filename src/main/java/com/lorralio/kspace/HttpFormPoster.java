/*
 * play() fills a player Intent from the session on the main thread, then works out the playback
 * URL in an AsyncTask. playbackUrl returns either the path itself or a URL from the NCG local web
 * server, and startPlayer or showFailure finishes on the main thread. PlaybackSession is shared
 * with the screens: this class reads its ids and paused flag and may leave a start in
 * pendingStart. The activity field is set from outside and may be null or finishing, so each use
 * checks it again.
 */
package com.lorralio.kspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.privofen.ncg.jni.Util;
import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;

/**
 * Hands the path of a DRM page to the player screen. A protected (NCG) file needs a valid licence,
 * which is acquired from the licence server its header names when there is none, and is then played
 * through the agent's local web server; a plain file or URL is played as it is. The screen that asked
 * (setActivity) shows why a file cannot be played. It also hears the local web server's events.
 */
public class HttpFormPoster implements Ncg2LocalWebServer.WebServerListener {
    private static final String logTag = "HttpFormPoster";

    private Context context;
    private Class<?> playerActivity;
    private Activity activity = null;
    /**
     * Bound to the main looper, so server notifications can show Toasts whatever thread calls
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public HttpFormPoster(Context context, Class<?> playerActivity) {
        this.context = context;
        this.playerActivity = playerActivity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * runtime asks for a temporary licence, which the player drops when it closes. The licence work
     * runs off the main thread; the player starts, or the failure shows, on it afterwards.
     */
    public void play(final String path, final boolean runtime) {
        final PlaybackSession session = PlaybackSession.getInstance();
        // An empty session user falls back to the id saved at sign-in; that id then goes both to
        // the player and to the licence request.
        if (session.userId == null || session.userId.length() == 0) {
            session.userId = context.getSharedPreferences("account", 0).getString("id", "");
        }
        // The screen may reset the session as soon as it resumes, so the player's extras are taken now.
        final Intent intent = new Intent(context, playerActivity);
        intent.putExtra("userID", session.userId);
        intent.putExtra("jsonItem", session.itemJson);
        intent.putExtra("subjCode", session.subjCode == null ? "" : session.subjCode);
        intent.putExtra("objectNo", session.objectNo);
        intent.putExtra("pageNo", session.pageNo);
        // A non-empty playTime must hold only digits, since parseInt runs here on the caller's
        // thread. An empty one sends no msec extra.
        if (session.playTime.length() > 0) {
            intent.putExtra("msec", Integer.parseInt(session.playTime));
        }

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Exceptions are returned rather than thrown, so onPostExecute tells success
                    // (a String) from failure by the result's type.
                    return playbackUrl(path, runtime, session);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof String) {
                    startPlayer((String) result, intent, session);
                } else {
                    showFailure((Exception) result);
                }
            }
        }.execute();
    }

    private String playbackUrl(String path, boolean runtime, PlaybackSession session) {
        Ncg2Agent agent = AgentHolder.getAgent();
        // A path the agent does not see as NCG content, plain file or URL, is played unchanged.
        if (!agent.isNcgContent(path)) {
            return path;
        }
        // A licence is requested only when the agent holds no valid one. An exception from these
        // agent calls ends in showFailure with its message.
        if (!agent.isLicenseValid(path)) {
            agent.acquireLicenseByPath(path, session.userId, session.orderId, runtime);
        }
        Ncg2LocalWebServer server = agent.getLocalWebServer();
        // A remote NCG file is streamed through the server's progressive download URL. A local one
        // is registered with its size in bytes from File.length().
        if (Util.isHttp(path)) {
            return server.addProgressiveDownloadUrlForPlayback(path);
        }
        return server.addLocalFilePathForPlayback(path, new File(path).length());
    }

    private void startPlayer(String url, final Intent intent, PlaybackSession session) {
        // The screen is checked when the result arrives, not when play was called, since it may
        // have closed in between.
        final Activity screen = activity != null && !activity.isFinishing() ? activity : null;
        intent.putExtra("path", url);

        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (screen != null) {
                    screen.startActivity(intent);
                } else {
                    // Starting an activity from an application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        // A screen in the background gets the player when it comes back.
        if (session.paused) {
            // The Runnable keeps the screen chosen above and the filled Intent, so running it
            // later still opens this url.
            session.pendingStart = start;
        } else {
            start.run();
        }
    }

    private void showFailure(Exception e) {
        Log.e(logTag, "cannot play : " + e.getMessage(), e);
        final Activity screen = activity;
        // Without a live screen there is no window for a dialog, so the message becomes a Toast.
        if (screen == null || screen.isFinishing()) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(screen).setTitle("알림").setMessage(e.getMessage())
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes the screen, which has nothing to play.
                        screen.finish();
                    }
                }).show();
    }

    @Override
    public void onNotification(int notifyCode, final String message) {
        Log.i(logTag, "local web server notification " + notifyCode + " : " + message);
        // The agent has already stopped the playback URLs for these two.
        if (notifyCode == LWS_NOTIFY_HDMI_DETECTED || notifyCode == LWS_NOTIFY_SCREEN_RECORDER_DETECTED) {
            // Toast needs the main thread's looper, so the message is posted there.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onError(int notifyCode, String message) {
        Log.e(logTag, "local web server error " + notifyCode + " : " + message);
    }

    /** The player is not watched from here. */
    @Override
    public PlayerState onCheckPlayerStatus(String url) {
        return PlayerState.Unknown;
    }
}
