/*
 * Plain holder of NexPlayer settings whose package-visible fields callers read directly. The
 * constructor sets the defaults, including a dump path under the app's files folder.
 * loadPreferenceData then overwrites each field with its stored value, passing the current value
 * as the default, so a missing key leaves that field unchanged. Nothing here writes to the
 * preferences; the class only reads them.
 */
package com.privofen.ncg2.playerlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * NexPlayer settings, kept in the shared preferences "NexPreferenceData" under the field names.
 * The values below are used until a setting is stored; loadPreferenceData() reads them.
 */
class NexPreferenceData {

	private static final String PREF_NAME = "NexPreferenceData";

	/**
	 * Needed twice: for getFilesDir when the object is built, and for opening the preferences on
	 * each load.
	 */
	private final Context mContext;

	int mCodecMode = 0;
	int mColorSpace = 0;
	int mRenderMode = 0;
	int mBandWidth = 0; // kbps, 0 = no limit
	int mVideoDisplayWait = 0;
	int mVideoDisplaySkip = 0;
	int mStartNearestBW = 0;
	int mCaptionMode = 0;
	int mTrackdownThreshold = 0;
	float mAVSyncOffset = 0.0f; // seconds
	float mBufferTime = 0.0f; // seconds, 0 = engine default
	boolean mPreloadHWOnly = false;
	boolean mIgnoreTextmode = false;
	boolean mEnableWebVTT = true;
	boolean mWebVTTWaitOpen = true;
	boolean mHLSRunModeStable = true;
	boolean mUseEyePleaser = false;
	boolean mIsTrackdownEnabled = false;
	boolean mDumpEnable = false;
	String mPrefLanguageAudio = "";
	String mPrefLanguageText = "";
	/**
	 * Has no inline default because it depends on the Context; the constructor sets it.
	 */
	String mDumpPath;

	NexPreferenceData(Context context) {
		mContext = context;
		// The default is getFilesDir() joined with "nexdump". Only the path is built; the folder
		// itself is not created here.
		mDumpPath = new File(context.getFilesDir(), "nexdump").getPath();
	}

	void loadPreferenceData() {
		// MODE_PRIVATE keeps the preferences file readable only by this app.
		SharedPreferences p = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mCodecMode = p.getInt("mCodecMode", mCodecMode);
		mColorSpace = p.getInt("mColorSpace", mColorSpace);
		mRenderMode = p.getInt("mRenderMode", mRenderMode);
		mBandWidth = p.getInt("mBandWidth", mBandWidth);
		mVideoDisplayWait = p.getInt("mVideoDisplayWait", mVideoDisplayWait);
		mVideoDisplaySkip = p.getInt("mVideoDisplaySkip", mVideoDisplaySkip);
		mStartNearestBW = p.getInt("mStartNearestBW", mStartNearestBW);
		mCaptionMode = p.getInt("mCaptionMode", mCaptionMode);
		mTrackdownThreshold = p.getInt("mTrackdownThreshold", mTrackdownThreshold);
		// The float fields must have been stored with putFloat. A value stored under another type
		// makes SharedPreferences throw ClassCastException, which would stop the load partway,
		// with later fields still at their defaults.
		mAVSyncOffset = p.getFloat("mAVSyncOffset", mAVSyncOffset);
		mBufferTime = p.getFloat("mBufferTime", mBufferTime);
		mPreloadHWOnly = p.getBoolean("mPreloadHWOnly", mPreloadHWOnly);
		mIgnoreTextmode = p.getBoolean("mIgnoreTextmode", mIgnoreTextmode);
		mEnableWebVTT = p.getBoolean("mEnableWebVTT", mEnableWebVTT);
		mWebVTTWaitOpen = p.getBoolean("mWebVTTWaitOpen", mWebVTTWaitOpen);
		mHLSRunModeStable = p.getBoolean("mHLSRunModeStable", mHLSRunModeStable);
		mUseEyePleaser = p.getBoolean("mUseEyePleaser", mUseEyePleaser);
		mIsTrackdownEnabled = p.getBoolean("mIsTrackdownEnabled", mIsTrackdownEnabled);
		mDumpEnable = p.getBoolean("mDumpEnable", mDumpEnable);
		mPrefLanguageAudio = p.getString("mPrefLanguageAudio", mPrefLanguageAudio);
		mPrefLanguageText = p.getString("mPrefLanguageText", mPrefLanguageText);
		// A stored path replaces the computed default entirely.
		mDumpPath = p.getString("mDumpPath", mDumpPath);
	}
}
