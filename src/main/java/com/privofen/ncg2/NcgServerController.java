/*
 * Singleton that connects HDMI state changes from HdmiMonitor to the local web server. start
 * initialises the monitor and registers hdmiListener, and stop closes the monitor. When a
 * connection is reported while the externally set hdmiConnected flag is true, the registered
 * listener receives notification 1003 and the playback URLs are cleared.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.util.Log;

import com.privofen.ncg.jni.OnNcgLocalWebServerListener;
import com.privofen.ncg2.hdmi.HdmiMonitor;
import com.privofen.ncg2.hdmi.HdmiStateListener;

// HDMI 연결 감지와 리스너 관리
class NcgServerController {
    /**
     * Created eagerly, so the constructor's Ncg2AgentImpl.getInstance() call runs when this class
     * is first used.
     */
    private static NcgServerController instance = new NcgServerController();
    public static NcgServerController getInstance() {
        return instance;
    }

    private Ncg2AgentImpl webServerManager;
    private boolean hdmiConnected;

    private OnNcgLocalWebServerListener listener;

    private NcgServerController() {
        webServerManager = Ncg2AgentImpl.getInstance();
    }

    private HdmiStateListener hdmiListener = new HdmiStateListener() {
        @Override
        public void onHdmiStateChanged(boolean isConnected) {
            Log.d("TAG", "OnHdmiConnectionListener() ++ : isConnected : " + isConnected);
            // setListener must have been called before this point; otherwise a null listener
            // throws here.
            if(isConnected && hdmiConnected) {
                listener.onNotification(1003, "Hdmi Detected");
                webServerManager.getLocalWebServer().clearPlaybackUrls();
            }

            // The flag is cleared after every callback, so each notification needs a new
            // setHdmiConnected(true).
            hdmiConnected = false;
            Log.d("TAG", "OnHdmiConnectionListener() --");
        }
    };

    public void start(Context aContext) {
        HdmiMonitor.getInstance().init(aContext);
        HdmiMonitor.getInstance().setListener(hdmiListener);
    }

    public void stop() {
       HdmiMonitor.getInstance().close();
    }

    public void setListener(OnNcgLocalWebServerListener aListener) {
        listener = aListener;
    }

    public void setHdmiConnected(boolean connected) { hdmiConnected = connected; }

    public boolean isHdmiConnected() { return hdmiConnected; }
}
