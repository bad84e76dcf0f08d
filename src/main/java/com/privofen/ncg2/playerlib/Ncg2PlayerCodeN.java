/*
 * Wraps the library's NMediaPlayer, hosted in an NPlayerView, behind the Ncg2Player API. init
 * builds the view, takes its player, registers the prepared and status listeners and adds the view
 * to the layout. setDataSource then turns the caller's path into a playable URL through the
 * agent's local web server, and prepareAsync follows. Player callbacks are passed on to the
 * registered Ncg2Player listeners, and both callbacks and control methods update the mIsPlaying
 * and mIsReadyToPlay flags. Millisecond positions are converted to and from the player's
 * second-based API, and setDisplayMode sizes the view only after preparation.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coden.nplayerplus.NPlayerView;
import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;
import com.coden.nplayerplus.outinterface.PlayerListener;
import com.coden.nplayerplus.process.NMediaPlayer;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.security.InvalidParameterException;

public class Ncg2PlayerCodeN extends Ncg2Player {

    /**
     * Taken from the view's player in init and null before that, so the getters check for null and
     * return 0; control methods such as start or seek need init to have run first.
     */
    private NMediaPlayer mPlayer;
    /**
     * Last URL that setDataSource resolved and handed to the player.
     */
    private String mLocalUrlToPlay;
    /**
     * Domain string passed with the API key to the view's Auth.init_data in init.
     */
    private static final String DOMAIN = "coden.co.kr";
    /**
     * Read only by init when it picks the decoder mode, so setSwCodecMode must be called before
     * init to take effect.
     */
    private boolean isSWCodec = false;
    private String mApiKey = "";
    /**
     * Created in init; the player, its auth and its layout size all come from this view.
     */
    private NPlayerView mCodeNPlayerView;

    Ncg2PlayerCodeN(Activity activity, FrameLayout playerArea, String userID, String _apiKey) {
        super(activity, playerArea, userID);
        mApiKey = _apiKey;
    }

    /**
     * Sets mIsReadyToPlay and notifies the prepared listener, if one is registered.
     */
    com.coden.nplayerplus.outinterface.OnPreparedListener mOnPreparedListener = new com.coden.nplayerplus.outinterface.OnPreparedListener() {

        // Runs on the player's callback thread, so the flag update and listener call are posted to
        // the UI thread.
        @Override
        public void onPrepared(NMediaPlayer arg0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setDisplayMode returns early until this is true; reset clears it again.
                    mIsReadyToPlay = true;
                    if (mNcgPlayerListener.mPreparedListener != null) {
                        mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerCodeN.this);
                    }
                }
            });
        }
    };

    /**
     * Set by the control methods and also by PLAY and PAUSE notifications, so isPlaying follows
     * whichever changed last.
     */
    private boolean mIsPlaying = false;

    PlayerListener mPlayerListener = new PlayerListener()
    {

        @Override
        public void onPlayTimeNotify(float currentTime, float totalTime) {
            Log.d("Ncg2Player", "onPlayTimeNotify");
        }

        @Override
        public void onPlayStatusNotify(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY E_Status) {
            Log.d("Ncg2Player", "onPlayStatusNotify : " + E_Status.toString());


            switch (E_Status) {
                case PLAY_NOTIFY_STOP:

                    break;

                case PLAY_NOTIFY_PLAY:
                    mIsPlaying = true;

                    if (mNcgPlayerListener.mStatusChangeListener != null) {
                        mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerCodeN.this);
                    }

                    break;

                case PLAY_NOTIFY_PAUSE:
                    mIsPlaying = false;

                    if (mNcgPlayerListener.mStatusChangeListener != null) {
                        mNcgPlayerListener.mStatusChangeListener.OnStatusChange(Ncg2PlayerCodeN.this);
                    }
                    break;

                case PLAY_NOTIFY_SEEK_COMPLETE:
                    if (mNcgPlayerListener.mSeekCompleteListener != null) {
                        mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(Ncg2PlayerCodeN.this);
                    }
                    break;

                case PLAY_NOTIFY_LOADING_COMPLETE:

                    break;

                case PLAY_NOTIFY_PLAY_COMPLETE:

                    if (mNcgPlayerListener.mCompletionListener != null) {
                        mNcgPlayerListener.mCompletionListener.onCompletion(Ncg2PlayerCodeN.this);
                    }

                    break;
            }
        }

        @Override
        public void onPlayErrorNotify(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY E_ErrStatus, String strErrMsg) {
            Log.d("Ncg2Player", "onPlayErrorNotify");

            Log.e("Ncg2Player", "onPlayErrorNotify notifyID: " + E_ErrStatus);
            Log.e("Ncg2Player", "onPlayErrorNotify msg: " + strErrMsg);

            if(mNcgPlayerListener.mErrorListener != null){
                // Stays -1 for any error kind not listed below; for example
                // ERROR_NOTIFY_UNSUPPORTED becomes 103.
                int errorCode = -1;

                switch(E_ErrStatus) {
                    case ERROR_NOTIFY_PLAYING:
                        errorCode = 101;
                        break;

                    case ERROR_NOTIFY_UNSUPPORTED:
                        errorCode = 103;
                        break;

                    case ERROR_NOTIFY_OTHER:
                        errorCode = 100;
                        break;

                    case ERROR_NOTIFY_UNKNOWN:
                        errorCode = 102;
                        break;
                }
                if(mNcgPlayerListener.mErrorListener != null)
                    mNcgPlayerListener.mErrorListener.onError(Ncg2PlayerCodeN.this, errorCode, 0);
            }
        }

        @Override
        public void onNetWorkStateNotify(PLAYER_ENUM.E_NETWORK_STATE E_Status) {
            Log.d("Ncg2Player", "onNetWorkStateNotify");
        }
    };

    /**
     * Display size, read again on each setDisplayMode call and used as the fallback video size.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    public boolean isHWCodec() {
        return !isSWCodec;
    }

    @Override
    public void init() {
        init(null);
    }

    @Override
    public void init(SurfaceHolder.Callback callback, ContentFormatType contentFormatType) {
        mCodeNPlayerView = new NPlayerView(mActivity, null);
        mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

        // The view owns its player; this class only keeps a reference to it and sets it up.
        mPlayer = mCodeNPlayerView.NMediaPlayer;
        mPlayer.setPlayerListener(mPlayerListener);
        mPlayer.setOnPreparedListener(mOnPreparedListener);
        mCodeNPlayerView.Auth.init_data(mActivity, mApiKey, DOMAIN, "");

        // The codec choice is applied only here, so a later setSwCodecMode call changes isHWCodec
        // but not the running decoder.
        if(isSWCodec){
            mPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.SOFTWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);
        } else {
            mPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.HARDWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);
        }

        // Limits the playback rate to 0.6 to 2.0, the range that setPlaybackSpeed's values fall
        // into.
        mPlayer.setSpeedRange(0.6f, 2.0f);
        mCodeNPlayerView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));

        // The view is added to the shared relative layout; setDisplayMode later centers it there
        // and sizes it.
        mPlayerRelativeLayout.addView(mCodeNPlayerView);
        mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();
    }

    @Override
    public void init(SurfaceHolder.Callback callback) {
        init(callback, ContentFormatType.TYPE_UNKNOWN);
    }

    @Override
    public void release() {
        // Stops and resets only if init created a player; the views are removed either way.
        if (mPlayer != null) {
            mIsPlaying = false;
            mPlayer.stop();
            mPlayer.reset();
        }
        mPlayerArea.removeAllViews();
        Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();

        // Playback URLs registered on the local web server are cleared for every content type
        // except NONE_NCG_DRM.
        if(mContentType != ContentType.NONE_NCG_DRM) {
            ncgLocalWebServer.clearPlaybackUrls();
        }
    }

    @SuppressLint("DefaultLocale")
    private String setReadyForNcgPlayback(String sourcePath, String vibeInfoData, long fileSize){
        try {
            Log.i("Ncg2Player" ,"[setReadyForNcgPlayback] Org URL : " + sourcePath);

            if(sourcePath == null || sourcePath.length() == 0) {
                throw new InvalidParameterException();
            }

            mSetDataSourcePath = sourcePath;

            ContentTypeChecker contentTypeChecker = new ContentTypeChecker(mNcgAgent, mSetDataSourcePath);
            mContentType = contentTypeChecker.getContentType();

            // HTTP 또는 HLS 또는 Progressive 인쪽을 true로 표시
            boolean isHttpUrl = sourcePath.toLowerCase().startsWith("http");

            String returnURL = sourcePath;

            switch(mContentType) {
                case NONE_NCG_DRM:
                    // NONE NCG DRM 이면서
                    // 로컬 파일이고 파일 사이즈를 설정한 경우
                    if( isHttpUrl == false && fileSize != 0) {
                        returnURL = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(mSetDataSourcePath, fileSize);
                    } else {
                        returnURL = mSetDataSourcePath;
                    }
                    break;

                case NCG:
                    // 파일 사이즈 설정 안된 경우
                    if(isHttpUrl == false && fileSize == 0) {
                        // 실제 local 용
                        returnURL = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(mSetDataSourcePath, fileSize);
                    } else {
                        if( fileSize != 0 ) {
                            Log.i("Ncg2Player" ,"[setReadyForNcgPlayback] the parameter fileSize is set. ("+fileSize+")");
                        }

                        // HTTP 인경우
                        if( isHttpUrl == true ) {
                            // HTTP 경로로 들어온 NCG 는 Progressive 만 지원함.
                            returnURL = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(mSetDataSourcePath);
                        } else {
                            // 실제 local 용
                            returnURL = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(mSetDataSourcePath, vibeInfoData, fileSize);
                        }
                    }
                    break;

                case HLS:
                    returnURL = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(mSetDataSourcePath);

                    if(returnURL == null || returnURL.length() == 0) {
                        // An empty result means the server did not register the stream, so
                        // playback setup stops here.
                        throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + sourcePath + "]");
                    }
                    break;

                // Any other content type is played from the original path.
                default:
                    break;
            }

            return returnURL;
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, including checked exceptions from the server
            // calls, without declaring them on this method.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the local web server without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(path, "", (long) 0);
    }

    @Override
    public void setDataSource(String path, String sebInfo, long originFileSize) {
        // Resolves the path first, so a bad path or a failed HLS registration throws before the
        // player is touched.
        String localUrlToPlay = setReadyForNcgPlayback(path, sebInfo, originFileSize);
        mLocalUrlToPlay = localUrlToPlay;

        boolean isNcgFile = !mLocalUrlToPlay.startsWith("http://");

        mPlayer.setMediaPath(mLocalUrlToPlay, isNcgFile);
    }

    @Override
    public void setDataSource(String path, String sebInfo, long originFileSize, String VibeInfo) {
        // Passes the first three arguments on; VibeInfo is not forwarded.
        setDataSource(path, sebInfo, originFileSize);
    }

    @Override
    public void setDataSource(String url, boolean isNcg) {
        // Passes empty info and size 0, so the content type decides the routing in
        // setReadyForNcgPlayback.
        setDataSource(url, "", (long)0);
    }

    @Override
    public void setDataSourceHLS(String url, int reBufferingTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mIsPlaying = true;
        mPlayer.start();
    }

    @Override
    public void stop() {
        mIsPlaying = false;
        mPlayer.stop();
    }

    @Override
    public void setMediaStartTime(int startTimeInMS) {
        // Integer division to whole seconds: 1500 ms starts at second 1.
        mPlayer.setMediaStartTime(startTimeInMS / 1000);
    }

    @Override
    public void seek(int positionInMS) {
        // Truncates to whole seconds, for example 59999 ms seeks to 59 s.
        mPlayer.seekTo(positionInMS / 1000);
    }

    @Override
    public void pause() {
        mIsPlaying = false;
        mPlayer.pause();
    }

    @Override
    public void suspend() {
        mIsPlaying = false;
        mPlayer.pause();
    }

    @Override
    public void resume() {
        mIsPlaying = true;
        mPlayer.resume();
    }

    @Override
    public void reset() {
        // Zeroing the cached video size makes the next setDisplayMode read it again from the
        // player.
        mIsPlaying = false;
        mIsReadyToPlay = false;
        mVideoWidth = 0;
        mVideoHeight = 0;

        mPlayer.stop();
        mPlayer.reset();
    }

    @Override
    public int getVideoWidth() {
        return (mPlayer == null) ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return (mPlayer == null) ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public int getCurrentPosition() {
        // The player reports fractional seconds; 12.3456 s becomes 12345 ms after truncation.
        return (mPlayer == null) ? 0 : (int)(mPlayer.getMediaCurrentTime() * 1000);
    }

    @Override
    public int getDuration() {
        return (mPlayer == null) ? 0 : (int)(mPlayer.getMediaDuration() * 1000);
    }

    @Override
    @Deprecated
    public void setFullScreen(boolean isFull) {
        // setDisplayMode also sets mIsFullscreen, but it returns early before preparation, so then
        // only the assignment here takes effect.
        mIsFullscreen = isFull;
        if(isFull == true){
            mIsFullscreen = true;
            this.setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
        } else {
            mIsFullscreen = false;
            this.setDisplayMode(DisplayMode.OriginalContentSize);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        // Before onPrepared the video size is unknown, so the call is ignored and not queued.
        if(mIsReadyToPlay == false) {
            Log.d("Ncg2Player", "setDisplayMode() : Invalid State.");
            return;
        }

        WindowManager windows = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windows.getDefaultDisplay();

        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();

        mPlayer.setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE.FULL);

        mLastDisplayMode = displayMode;

        // The video size is cached after the first read and reused until reset; if the player
        // still reports 0, the screen size is used.
        if(mVideoWidth == 0 || mVideoHeight == 0) {
            mVideoWidth = (int) getVideoWidth();
            mVideoHeight = (int) getVideoHeight();

            if(mVideoWidth == 0 || mVideoHeight == 0) {
                mVideoWidth = mScreenWidth;
                mVideoHeight = mScreenHeight;
            }
        }

        // Uses the smaller of the two scale factors so the whole video fits: a 640x480 video on
        // 1920x1080 gives min(3.0, 2.25) = 2.25, or 1440x1080.
        float videoRatio = (float)mScreenWidth / mVideoWidth;
        videoRatio = Math.min(videoRatio, (float)mScreenHeight / mVideoHeight);

        int width = 0;
        int height = 0;

        // OriginalContentSize uses the cached video size unscaled; FitToScreen stretches to the
        // full screen and ignores the aspect ratio.
        if(displayMode != DisplayMode.OriginalContentSize) {
            switch(displayMode) {
                case FullScreenWithKeepRatio:
                    mIsFullscreen = true;
                    width = (int) (mVideoWidth * videoRatio);
                    height = (int) (mVideoHeight * videoRatio);
                    break;

                case FitToScreen:
                    mIsFullscreen = true;
                    width = mScreenWidth;
                    height = mScreenHeight;
                    break;

                default:
                    new RuntimeException("Unrecognized DisplayMode : " + displayMode);
                    break;
            }
        } else {
            mIsFullscreen = false;
            width = mVideoWidth;
            height = mVideoHeight;
        }

        RelativeLayout.LayoutParams mLayoutParams;

        // The view's params are the relative layout's own type here because the view was added to
        // that layout in init.
        mLayoutParams = (RelativeLayout.LayoutParams) mCodeNPlayerView.getLayoutParams();
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        mCodeNPlayerView.setLayoutParams(mLayoutParams);
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public int setPlaybackSpeed(int rate) {
        // Clamps rate to -50..100, then maps it linearly: -50 gives 0.5, 0 gives 1.0, 25 gives
        // 1.25 and 100 gives 2.0.
        if (rate < -50)
            rate = -50;
        else if (rate > 100)
            rate = 100;

        float speed = 1 + (float)rate / 100;

        Log.d("Ncg2Player", "setPlaybackSpeed() Speed : "+ speed);
        // 배속 설정 함수 호출

        mPlayer.speedChange(speed);

        // -50 : 50%, 0: 100%, 100: 200%
        return 0;
    }

    @Override
    @Deprecated
    public int playSpeedControl(int rate) {
        return setPlaybackSpeed(rate);
    }

    @Override
    @Deprecated
    public void earComfort(boolean isEarComfort) {
        // not supported for coden
    }

    @Override
    public void setSwCodecMode(boolean swMode) {
        isSWCodec = swMode;
    }

    @Override
    public void setEarComfortSoundEffect(boolean isEarComfort) {
        // not supported for coden
    }

    @Override
    public void setReBufferingTimeForHLS(int reBufferingTimeInSec) {
        // not supported for coden
    }

    @Override
    public void setSecure(boolean isSecure) {
        // Only records the flag; nothing in this class reads it.
        mIsSecureSurfaceView = isSecure;
    }
}
