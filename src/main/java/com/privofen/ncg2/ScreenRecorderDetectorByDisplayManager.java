/*
 * Looks for screen recording indirectly by watching the set of displays through DisplayManager.
 * All state is static, so every instance shares one context, one DisplayManager, one listener and
 * the last seen display name. init() on any instance obtains the DisplayManager and registers the
 * listener, and release() unregisters it. While detection is on, display add and remove events run
 * checkScreenRecorderRunning(); a positive result notifies through the local web server and clears
 * its playback URLs. Add and change events also record the display's name for the detection
 * messages.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

@SuppressLint("NewApi")
public class ScreenRecorderDetectorByDisplayManager implements ScreenRecorderDetectInterface {
	private static String TAG 		    = "ScreenRecorderDetectorJellybeanOrHigher";
	/**
	 * Static, so a later init() from another instance replaces the context that all instances use.
	 */
	private static Context mContext 	= null;
    /**
     * Null until init(). While it is null, checkScreenRecorderRunning() returns false and
     * release() does nothing.
     */
    private static DisplayManager mDisplayManager = null; 
    /**
     * Reset to Unknown whenever a callback cannot resolve its display id.
     */
    private static String mDisplayName = "Unknown";
    
	public void init(Context context) {
		Log.d(TAG, "ScreenRecorderDetectorByDisplayManager Enabled!");
		mContext = context;
		registerActionReceiver();
	}
	
	public void release() {
		unregisterActionReceiver();
	}     
	
	public boolean detect() {
	    return checkScreenRecorderRunning();
	}
	
	public String getDetectedAppPackageName() {
		// Before any display callback this reads DisplayCount is abnormal(Unknown).
		return String.format("DisplayCount is abnormal(%s)", mDisplayName);
	}
	public String getDetectedAppName() {
	    return String.format("DisplayCount is abnormal(%s)", mDisplayName);
	}
	
	
	static DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() 
	{
		public void onDisplayAdded(int displayId) {
			Log.d(TAG, "onDisplayAdded() : displayId : " + displayId);
			
			if (!ScreenRecorderDetector.IsScreenRecorderOn())
				return;

			Log.d(TAG, "onDisplayAdded() ++ : displayId : " + displayId);
			
			// Runs before mDisplayName is updated below, so any message the check builds carries
			// the name from an earlier callback.
			if (checkScreenRecorderRunning()) {
				Ncg2LocalWebServerImpl directServerImpl = (Ncg2LocalWebServerImpl)Ncg2AgentImpl.getInstance().getLocalWebServer();
				directServerImpl.dispatchNotification(1005, "Screen Recorder app is running : " + displayId);
				directServerImpl.clearPlaybackUrls();
			}
			
            // getDisplay returns null for an id that no longer exists, hence the fallback to
            // Unknown.
            Display display = mDisplayManager.getDisplay(displayId);
            if(display != null) {
            	mDisplayName = display.getName();
                Log.d(TAG, display.toString()); 
            } else {
                Log.d(TAG, "Display object is null.");
                mDisplayName = "Unknown";
            }   	
            			
			Log.d(TAG, "onDisplayAdded() --");
		}
        
		// Unlike add and remove, this runs even when detection is off, which keeps the name
		// current.
		public void onDisplayChanged(int displayId) {
			Log.d(TAG, "onDisplayChanged() ++ : displayId : " + displayId);
			
            Display display = mDisplayManager.getDisplay(displayId);
            if(display != null) {
            	mDisplayName = display.getName();
            	Log.d(TAG, "[onDisplayChanged] mDisplayName : " + mDisplayName);
                Log.d(TAG, "[onDisplayChanged] display.toString() : " + mDisplayName);
                Log.d(TAG, display.toString()); 
            } else {
                Log.d(TAG, "Display object is null.");
                mDisplayName = "Unknown";
            }   
			
			Log.d(TAG, "onDisplayChanged() --");
		}
        
		public void onDisplayRemoved(int displayId) {
			Log.d(TAG, "onDisplayRemoved() : displayId : " + displayId);
			if (!ScreenRecorderDetector.IsScreenRecorderOn())
				return;

			Log.d(TAG, "onDisplayRemoved() ++ : displayId : " + displayId);
			
			if (checkScreenRecorderRunning()) {
				Ncg2LocalWebServerImpl directServerImpl = (Ncg2LocalWebServerImpl)Ncg2AgentImpl.getInstance().getLocalWebServer();
				directServerImpl.dispatchNotification(1005, "Screen Recorder app is running : " + displayId);
				directServerImpl.clearPlaybackUrls();
			}
			
			Log.d(TAG, "onDisplayRemoved() --");
		}
	};
    
    @SuppressLint("NewApi")
	private static void registerActionReceiver() {
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // A null handler makes callbacks run on the calling thread's Looper, so init() must run on
        // a thread that has one and must follow the context assignment.
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
	}
	

    @SuppressLint("NewApi")
	private static void unregisterActionReceiver() {
    	if (mDisplayManager != null) {
    		mDisplayManager.unregisterDisplayListener(mDisplayListener);
    	}
	}
    
    /**
     * Logs the display's id and name, then one line for each listed flag whose bit is set in
     * getFlags(); for example, flags with FLAG_SECURE set print a FLAG_SECURE line.
     */
    private static void logDisplayInfo(Display d) {
    	Log.d(TAG, String.format("ID: %d, Name: %s", d.getDisplayId(), d.getName()));
        int flags = d.getFlags();
        if ((flags & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) == Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) {
        	Log.d(TAG, "    Flag: FLAG_SUPPORTS_PROTECTED_BUFFERS");
        }
        if ((flags & Display.FLAG_SECURE) == Display.FLAG_SECURE) {
        	Log.d(TAG, "    Flag: FLAG_SECURE");
        }
        if ((flags & Display.FLAG_PRIVATE) == Display.FLAG_PRIVATE) {
        	Log.d(TAG, "    Flag: FLAG_PRIVATE");
        }
        if ((flags & Display.FLAG_PRESENTATION) == Display.FLAG_PRESENTATION) {
        	Log.d(TAG, "    Flag: FLAG_PRESENTATION");
        }
        if ((flags & Display.FLAG_ROUND) == Display.FLAG_ROUND) {
        	Log.d(TAG, "    Flag: FLAG_ROUND");
        }
	}    
    
    /*
     * SUMMARY
     *     When more than one display exists, the display names are collected.
     *     If any of them contains "HDMI" or "Digital Pen off-screen display",
     *     nothing is reported. Otherwise the list is logged to the exceptional
     *     event listener. The result is always false.
     */
    @SuppressLint({ "NewApi", "DefaultLocale" })
	public static boolean checkScreenRecorderRunning() {
    	if (mDisplayManager == null) return false;
    	
        Display[] disps = mDisplayManager.getDisplays();
        
        // A device could have several displays, e.g. "HDMI" or off-screen displays.
        if (disps.length > 1) {
            // Starts with the name from the last callback, which need not be one of the displays
            // listed below.
            String msg =  String.format("DisplayName : [%s]\n", mDisplayName);
            for (int i=0; i<disps.length; i++) {
            	msg += String.format("\tIndex : [%d] : Name [%s]\n", i, disps[i].getName());
            	String name = disps[i].getName();
            	// The pen display name is matched case-sensitively, while HDMI is matched after
            	// upper-casing, so hdmi in any case counts.
            	if (    name.contains("Digital Pen off-screen display")) {
            		// Returning early also drops the message built so far, so nothing is logged.
            		return false;
            	} else if (name.toUpperCase().contains("HDMI")) {
            		return false;
            	}
				 
            }
            // Example: two displays named Built-in Screen and Overlay #1 match neither rule, so
            // both index lines go to the listener as one Exception.
            Ncg2AgentImpl ncg2Agent = Ncg2AgentImpl.getInstance();
    		if (ncg2Agent.exceptionalEventListener != null) {
    			ncg2Agent.exceptionalEventListener.logException(new Exception(msg + "\n"));
    		}
    		return false;
        }
        return false;
    }
}
