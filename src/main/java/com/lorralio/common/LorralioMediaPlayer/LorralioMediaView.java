/*
 * Wraps one MediaPlayer at a time, made by open() for the current uri and dropped by stopPlayer().
 * While it prepares asynchronously, the flags prepared, playWhenPrepared and seekWhenPrepared
 * record what callers asked for. The prepared callback then replays them in order: volume, seek,
 * listener, start. The surface callbacks tie the player's life to the surface: a destroyed surface
 * frees the player but keeps the position, and a new surface reopens the uri there.
 */
package com.lorralio.common.LorralioMediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.lorralio.common.ProperyUtil;

/**
 * The players' video view: a MediaPlayer drawn on this surface. Seeks and starts asked for before the video is ready
 * are done once it is. Each start plays at the speed stored in ProperyUtil, and the volume (0..1) is kept there too.
 */
public class LorralioMediaView extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    private static final String TAG = "LorralioMediaView";

    private MediaPlayer player;
    private Uri uri;
    private boolean prepared;
    private boolean playWhenPrepared;
    /**
     * -1 means no pending seek; any value from 0 is a position in ms to seek to once prepared.
     */
    private int seekWhenPrepared = -1;
    private boolean surfaceReady;
    /**
     * Below 0 until first read; getVolume then loads the stored volume once.
     */
    private float volume = -1f;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public LorralioMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        // Any old player and pending start are dropped, and the pending seek is cleared, so a new
        // video starts from its beginning.
        release();
        this.uri = uri;
        seekWhenPrepared = -1;
        open();
    }

    private void open() {
        player = new MediaPlayer();
        // prepared is set first, because start() and seekTo reach the player only while it is
        // true.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVolume(getVolume(), getVolume());
            if (seekWhenPrepared >= 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = -1;
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            // A start() called during preparation only set this flag. It is honoured here, after
            // the seek, so playback begins at the requested position.
            if (playWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            // Playback has ended, so nothing pending may restart it; a later start() sets the flag
            // again.
            playWhenPrepared = false;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        // An error is not a completion: the caller would take it for the end of the video.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "cannot play " + uri + " (" + what + "," + extra + ")");
            prepared = false;
            // With prepared false, isPlaying reports false, getDuration -1, and start() only
            // records the request.
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            // Without a surface the player prepares with no display; surfaceCreated attaches the
            // holder when it arrives.
            if (surfaceReady) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + uri, e);
            // A failed open leaves player null and prepared false. surfaceCreated tries again
            // while uri is still set.
            player.release();
            player = null;
        }
    }

    /** The video's URI, or null before one is set. */
    public Uri getmUri() {
        return uri;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void start() {
        // Recorded before the prepared check, so that a start asked for during preparation is
        // played by the prepared callback.
        playWhenPrepared = true;
        if (!prepared) {
            return;
        }
        // The speed is read from ProperyUtil on every start, so a change there applies from the
        // next start. Below API 23 playback stays at the normal rate.
        if (Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(ProperyUtil.getPlayerSpeed()));
        }
        player.start();
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }
        // Before preparation this reports the pending seek, or 0 when there is none (-1), so the
        // controls and surfaceDestroyed see where playback will begin.
        return Math.max(seekWhenPrepared, 0);
    }

    /** In ms; -1 until the video is ready. */
    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** Stops and frees the player for good. */
    public void release() {
        stopPlayer();
        // With uri null, surfaceCreated no longer reopens the video.
        uri = null;
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        // playWhenPrepared is cleared too, so a reopened player waits after preparation for a new
        // start().
        playWhenPrepared = false;
    }

    public float getVolume() {
        if (volume < 0) {
            // Read once; setVolume keeps the cached value in step with what it stores.
            volume = ProperyUtil.getPlayerVolume(getContext());
        }
        return volume;
    }

    /** Kept within 0..1 (callers step it by 0.01 without a bound). */
    public void setVolume(float value) {
        // For example, 1.005 becomes 1.0 and -0.01 becomes 0, so repeated steps stop at the ends.
        // An unprepared player gets the value from the prepared callback.
        volume = Math.max(0f, Math.min(1f, value));
        ProperyUtil.setPlayerVolume(volume);
        if (prepared) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 while no player exists.
        return player == null ? 0 : player.getAudioSessionId();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A player that lives on through surface changes gets the new holder. With no player, a
        // set uri is reopened, and the seekWhenPrepared left by surfaceDestroyed resumes it where
        // it stopped.
        if (player != null) {
            player.setDisplay(holder);
        } else if (uri != null) {
            open();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** The screen went away (left or in the background): the player stops, and opens again at this point when it is back. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            // Taken before stopPlayer clears prepared, which would make getCurrentPosition fall
            // back to the pending seek. For example, at 42000 ms the reopened player seeks to
            // 42000 and then waits, not playing, for start().
            int position = getCurrentPosition();
            stopPlayer();
            seekWhenPrepared = position;
        }
    }
}
