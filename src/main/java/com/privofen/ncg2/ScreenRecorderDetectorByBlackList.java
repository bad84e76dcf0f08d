/*
 * Detects screen recorder apps by checking a fixed set of package names against what
 * PackageManager can resolve. init() fills the set and registers a package broadcast receiver.
 * detect() scans the set and stores the first installed match in the fields the getters return,
 * and release() unregisters the receiver. While registered, a newly added blacklisted package
 * triggers a notification through the local web server and clears its playback URLs, but only
 * while ScreenRecorderDetector reports detection on.
 */
package com.privofen.ncg2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;

public class ScreenRecorderDetectorByBlackList implements ScreenRecorderDetectInterface 
{	
	private static String TAG = "ScreenRecorderDetectorIcsOrLower";
	
	/**
	 * Null until init() builds it, so detect() before init() fails while iterating it.
	 */
	private HashSet<String> mBlackList = null;
	/**
	 * Hold the last successful match and are never reset, so after detect() returns false they can
	 * still describe an earlier detection.
	 */
	private String mAppPackageName = "";
	private String mAppName = "";
	private Context mContext = null;
	
	public void init(Context context) {
		Log.d(TAG, "ScreenRecorderDetectorByBlackList Enabled!");
		this.mContext = context;
		mBlackList = new HashSet<String>();
		for (String packageName : new String[] {
				"com.nll.screenrecorder", 
				"com.iwobanas.screenrecorder.noroot.free",
				"com.iwobanas.screenrecorder.free2",
				"com.iwobanas.screenrecorder.pro",
				"com.rivulus.screenrecording",
				"com.spectrl.rec",				
				"us.capturevideo.screenrecorder",
				"org.mistygames.screenrecord",
				"uk.org.invisibility.recordablefree",	
				"com.hecorat.screenrecorder.free",
				"com.iscreenrecorder",
				"com.rsupport.mvagent",
				"com.oxa7.shou",
				"com.alicunadev.screen.recorder.hdplus.free",
				"com.record.screen",
				"com.fikonsoft.screen.recorder.capture.free",
				"com.kunyasoft.screen.recorder.hd.pro",
				"com.ms.screencastfree",
				"com.ms.screencast",
				"com.screenrecnoroot",
				"com.zeronoiseapps.secretvideorecorder",
				"com.sylkat.Ascrecorder",
				"com.suzyapp.screen.rec.hd.pro",
				"com.zeronoiseapps.onetouchvideorecorder",
				"com.appdoodle.tools.capturescreenplus",
				"com.brianco.screenrecord",				
				"com.secret.video",
				"uk.org.invisibility.recordable",
				"com.icos.ilos.uploader",
				"com.slimdroid.screenrecoder",
				"com.bugunsoft.disrecpreview",
				"com.nll.screenrecorder.license",
				"com.ggames.hiddenrecorder",
				
				"com.rsupport.mobizen.sec",
				"com.rsupport.mobizen.bignote",
				"com.rsupport.mobizen.lg",
				"screen.umttt.com.screenshot",
				"com.duapps.recorder",
		}) {
			mBlackList.add(packageName);
		}
		
		// Needs mContext from above; with a null context nothing is registered.
		registerActionReceiver();
	}
	
	public void release() {
		// A receiver that was never registered is caught and not logged inside
		// unregisterActionReceiver().
		unregisterActionReceiver();
	}     
	
	public boolean detect() {
		return isBlackListAppInstalled();
	}
	
	public String getDetectedAppPackageName() {
		return this.getDetectedScreenRecorderPackageName();
	}
	
	public String getDetectedAppName() {
		return this.mAppName;
	}
	
	public String getDetectedScreenRecorderPackageName() {
		return this.mAppPackageName;
	}
	
	/**
	 * 설치된 패지지 이름을 받아 애플리케이션 이름을 반환한다.
	 * 
	 * @param context
	 * @param packageName 패키지 이름
	 * @param flag PackageManager 조회 플래그
	 * @return 애플리케이션 이름
	 * @throws PackageManager.NameNotFoundException
	 */
	private String getApplicationName(Context context, String packageName, int flag) throws PackageManager.NameNotFoundException 
	{
	    PackageManager packageMgr = context.getPackageManager();
	    ApplicationInfo applicationInfo = packageMgr.getApplicationInfo(packageName, flag); 
	    // getApplicationInfo throws NameNotFoundException for a package that is not installed,
	    // which is how callers learn that it is absent.
	    return (String)(applicationInfo != null ? packageMgr.getApplicationLabel(applicationInfo) : "");
	}
	
	public boolean isBlackListAppInstalled() {
		// HashSet order is unspecified, so when several listed apps are installed, which one gets
		// reported is not fixed.
		for (String packageName : mBlackList) {
			try {
				// Assigned only when the lookup succeeds; a thrown exception leaves the previous
				// value in place.
				mAppName = getApplicationName(mContext, packageName, PackageManager.GET_META_DATA);
				// An installed package with an empty label does not count as detected, and the
				// scan goes on.
				if (mAppName != null && mAppName.length() > 0) {
					mAppPackageName = packageName;
					String  msg = String.format("Detected a screen recorder app, AppName : [%s] AppPackageName : [%s]", mAppName, mAppPackageName);
					Ncg2AgentImpl ncg2Agent = Ncg2AgentImpl.getInstance();
					if (ncg2Agent.exceptionalEventListener != null) {
						ncg2Agent.exceptionalEventListener.logException(new Ncg2DetectedScreenRecorder(msg));
					}
					return true; 
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}
	
	private BroadcastReceiver mPackageManagerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Ignores every broadcast while detection is switched off.
			if (!ScreenRecorderDetector.IsScreenRecorderOn())
				return;

			String action = intent.getAction();
			// Package broadcasts carry a package: URI, and its scheme-specific part is the package
			// name; for example, package:com.example gives com.example.
			String packageName = intent.getData().getSchemeSpecificPart();
			String appName = "";
	        
			try {
				// The label is used only in the notification text and stays empty when the lookup
				// fails.
				appName = getApplicationName(mContext, packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}
			Log.d(TAG, "onReceive() : " + packageName);
			// PACKAGE_INSTALL is registered too, but only PACKAGE_ADDED is acted on.
			if (action.equals("android.intent.action.PACKAGE_ADDED")) {
				if (mBlackList.contains(packageName)) {
					// For a blacklisted package, sends notification code 1005 with the package and
					// label, then clears the server's playback URLs.
					Ncg2LocalWebServerImpl directServerImpl = (Ncg2LocalWebServerImpl)Ncg2AgentImpl.getInstance().getLocalWebServer();
					directServerImpl.dispatchNotification(1005, "Screen Recorder app is instaled : " + packageName + " " + appName);
					directServerImpl.clearPlaybackUrls();
				}
			}
		}
	};
	
	private void registerActionReceiver() {
		if (mContext != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
			// Without the package data scheme the filter would not match package broadcasts, whose
			// Intent data is a package: URI.
			intentFilter.addDataScheme("package");
			mContext.registerReceiver(mPackageManagerReceiver, intentFilter);
		}
	}
	
	private void unregisterActionReceiver() {
		if (mContext != null) {
			try {
				mContext.unregisterReceiver(mPackageManagerReceiver);
			} catch (Exception e1) {
				// Unregistering a receiver that is not registered, for example release() without
				// init() or release() twice, throws; that case is ignored silently and anything
				// else is logged.
				if (!e1.getMessage().toLowerCase().contains("receiver not registered")) {
					e1.printStackTrace();
					Log.d(TAG, e1.getMessage());
				}
			}
		}
	}	
}
