/*
 * Wraps the native core's local HTTP server so an app can register stream, progressive-download
 * and local-file sources and get back a URL for its player. Each add method first decides whether
 * the source is NCG content, sets the HDMI-blocking flag in NcgServerController and toggles
 * ScreenRecorderDetector, checks the license for progressive and local sources, then asks the core
 * for a playback URL and throws when none comes back. Native events arrive through ncgListener,
 * which forwards them to the app's WebServerListener. ncgListener also uses the shared
 * playbackStopped flag to silence notifications after a stop, until the next add call resets it.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.privofen.ncg.jni.NcgCoreWrapper;
import com.privofen.ncg.jni.OnNcgLocalWebServerListener;

import java.io.IOException;

public class Ncg2LocalWebServerImpl implements Ncg2LocalWebServer {
	private NcgCoreWrapper coreWrapper;
	/**
	 * Shared agent used for content detection, header lookup, license checks, external-display
	 * policy and its exception logger.
	 */
	private Ncg2AgentImpl contentManager = Ncg2AgentImpl.getInstance();
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built this object;
	 * onError relies on it to show a dialog.
	 */
	private Handler uiHandler;
	private Context context;
	private WebServerListener webServerListener;
	/**
	 * Set when the core reports code 1003 or 1005 or after the 10012 dialog, and cleared by each
	 * add method except addHttpLiveStreamUrlForPlaybackWithoutChecking; while true, onNotification
	 * drops every event.
	 */
	private boolean playbackStopped;
	private static String logTag = "Ncg2LocalWebServer";

	/**
	 * One bridge object is registered with the core, with the JNI listener's static slot and with
	 * NcgServerController; DefaultLocale is suppressed for the String.format in onError.
	 */
	@SuppressLint("DefaultLocale")
	private OnNcgLocalWebServerListener ncgListener = new OnNcgLocalWebServerListener() {

		@Override
		public void onNotification(int code, String message) {
			// 재생이 중단된 뒤에는 알림을 전달하지 않는다.
			if(playbackStopped)
				return;

			// The app is told first, so it still sees the code that triggers the stop.
			if (webServerListener != null) {
				webServerListener.onNotification(code, message);
			}
			// After either code, later notifications are suppressed and all playback URLs are
			// cleared in the core until an add method resets the flag.
			if (code == 1003 ||
					code == 1005) {
				playbackStopped = true;
				clearPlaybackUrls();
			}
		}

		@Override
		public void onError(int code, String message) {
			// The dialog must be built on the UI thread with the constructor's Context; URL
			// clearing and the stop flag are set inside the posted Runnable, so they take effect
			// only when it runs, after the dialog is shown.
			if (code == 10012){
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setCancelable(true);
						builder.setTitle("NCG DRM SDK");
						builder.setMessage("Cannot play content longer than limited minutes with tiral SDK.");
						builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
						clearPlaybackUrls();
						playbackStopped = true;
					}
				});
			}

			// Logging to the agent's exceptionalEventListener happens only when an app listener is
			// set; with none, the error is dropped silently.
			if (webServerListener != null) {
				webServerListener.onError(code, message);
				// Example: code 42 and message x give "[Webserver onError] ErrorCode : [42]", a
				// newline, then "ErrorMsg : [x]" and a final newline.
				String errorMsg = String.format("[Webserver onError] ErrorCode : [%d]\nErrorMsg : [%s]\n", code, message);
				Exception e = new Exception(errorMsg);
				if (contentManager.exceptionalEventListener != null)
					contentManager.exceptionalEventListener.logException(e);
			}
		}

		@Override
		public boolean onCheckPlayerStatus(String strURL) {
			boolean retvalue= false;
			if(webServerListener != null){
				// Any state other than Fail counts as a pass; with no app listener the answer is
				// false.
				retvalue = webServerListener.onCheckPlayerStatus(strURL) != WebServerListener.PlayerState.Fail;
			}
			return retvalue;
		}
	};

	// 생성자
	public Ncg2LocalWebServerImpl(NcgCoreWrapper aCoreWrapper, Context aContext) {
		coreWrapper = aCoreWrapper;
		context = aContext;
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one.
		uiHandler = new Handler();
		// The same listener is registered both with the core and in the listener class's static
		// slot, so events from either path reach ncgListener.
		coreWrapper.HTTP_SetOnNcgLocalWebServerListener(ncgListener);
		OnNcgLocalWebServerListener.setOnNcgLocalWebServerListener(ncgListener);
	}

	/**
	 * HLS URL을 WebServer에 재생용으로 추가한다.
	 *
	 * @param aUrl - HLS Url
	 * @return 재생에 사용할 URL
	 * @throws Ncg2Exception - URL 추가에 실패한 경우
	 */
	@Override
	public String addHttpLiveStreamUrlForPlayback(String aUrl) throws Ncg2Exception {
		// Empty CID and site ID make the four-argument overload fetch and scan the playlist
		// itself.
		return addHttpLiveStreamUrlForPlayback(aUrl, "", "", false);
	}

	@Override
	public String addHttpLiveStreamUrlForPlayback(String aUrl, boolean bSkipDiffUrlMatch) throws Ncg2Exception {
		return addHttpLiveStreamUrlForPlayback(aUrl, "", "", bSkipDiffUrlMatch);
	}

	@Override
	public String addHttpLiveStreamUrlForPlayback(String aUrl, String aCID, String aSiteID) throws Ncg2Exception {
		return addHttpLiveStreamUrlForPlayback(aUrl, aCID, aSiteID, false);
	}

	@Override
	public String addHttpLiveStreamUrlForPlayback(String aUrl, String aCID, String aSiteID, boolean bSkipDiffUrlMatch)
			throws Ncg2Exception {
		// Reset so notifications flow again for the new playback.
		playbackStopped = false;

		// The playlist is fetched and scanned only when no CID is given; with a CID, HDMI and
		// recorder settings stay as the previous call left them, and aCID and aSiteID are not
		// passed on to the core.
		if (aCID == null || aCID.length() == 0) {

			M3U8KeyFileExtractor m3U8KeyFileExtractor = new M3U8KeyFileExtractor();

			try {
				m3U8KeyFileExtractor.doExtract(aUrl);
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while fetching the playlist aborts the add before the core is called.
				throw new Ncg2Exception(e);
			}

			// For NCG content, recorder detection follows the agent's screenRecorderCheck setting;
			// for other content, HDMI blocking and recorder detection are both switched off.
			if(m3U8KeyFileExtractor.isNcgContent()){
				updateHdmiDetecting(m3U8KeyFileExtractor.getCID(), m3U8KeyFileExtractor.getSiteID());
				ScreenRecorderDetector.enableScreenRecorderDetecting(Ncg2AgentImpl.getInstance().screenRecorderCheck);
			}else{
				NcgServerController.getInstance().setHdmiConnected(false);
				ScreenRecorderDetector.enableScreenRecorderDetecting(false);
			}

		}

		String callbackUrl = coreWrapper.HTTP_AddHttpLiveStreamUrlForPlayback(aUrl, bSkipDiffUrlMatch);
		// The core signals failure with a null or empty URL; its last error message becomes the
		// exception text.
		if (callbackUrl == null || callbackUrl.length() == 0) {
			throw new Ncg2Exception(coreWrapper.getLastErrorMsg());
		}
		return callbackUrl;
	}

	/**
	 * 콘텐츠 검사 없이 HLS URL을 WebServer에 재생용으로 추가한다. <br>
	 * 오류 메시지에 1001 이 포함되면 Ncg2HttpException 을 던진다.<br>
	 *
	 * @param aUrl - HLS Url
	 * @return 재생에 사용할 URL
	 * @throws Ncg2Exception - URL 추가에 실패한 경우
	 */
	@Override
	public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String aUrl) throws Ncg2Exception {
		// Skips NCG detection and the HDMI and recorder updates, and leaves playbackStopped as it
		// is.
		String callbackUrl = coreWrapper.HTTP_AddHttpLiveStreamUrlForPlayback(aUrl, false);
		if (callbackUrl == null || callbackUrl.length() == 0) {
			String errorMsg = coreWrapper.getLastErrorMsg();
			// Any error message containing the substring 1001 is raised as Ncg2HttpException with
			// status -1; all others are raised as plain Ncg2Exception.
			if (errorMsg.indexOf("1001") != -1) {
				throw new Ncg2HttpException(aUrl, errorMsg, -1);
			} else {
				throw new Ncg2Exception(errorMsg);
			}
		} else {
			return callbackUrl;
		}
	}

	@Override
	public String addProgressiveDownloadUrlForPlayback(String aUrl) throws Ncg2Exception {
		// A null CID and site make checkLicenseValidity look the license up by URL.
		return addProgressiveDownloadUrlForPlaybackByCID(aUrl, null, null);
	}

	@Override
	public String addProgressiveDownloadUrlForPlaybackByCID(String aUrl, String aCID, String aSiteID) throws Ncg2Exception {
		playbackStopped = false;

		// For NCG content, the HDMI flag is set from the header and the license is checked before
		// the core is asked, so an invalid license throws and no URL is added.
		if(contentManager.isNcgContent(aUrl)){
			checkContentLicense(aUrl);
			checkLicenseValidity(aUrl, aCID, aSiteID);
			ScreenRecorderDetector.enableScreenRecorderDetecting(Ncg2AgentImpl.getInstance().screenRecorderCheck);
		}else{
			NcgServerController.getInstance().setHdmiConnected(false);
			ScreenRecorderDetector.enableScreenRecorderDetecting(false);
		}

		String callbackUrl
				= coreWrapper.HTTP_AddProgressiveDownloadUrlForPlayback(aUrl, aCID, aSiteID );
		if (callbackUrl == null || callbackUrl.length() == 0) {
			String errorMsg = coreWrapper.getLastErrorMsg();
			// Same 1001 split as addHttpLiveStreamUrlForPlaybackWithoutChecking.
			if (errorMsg.indexOf("1001") != -1) {
				throw new Ncg2HttpException(aUrl, errorMsg, -1);
			} else {
				throw new Ncg2Exception(errorMsg);
			}
		}
		return callbackUrl;
	}

	@Override
	public String addLocalFilePathForPlayback(String aFileFullPath, long aOfflineValidationTime) throws Ncg2Exception {
		// Null IDs and an empty sub path; the offline validation time is passed through unchanged.
		return addLocalFilePathForPlaybackByCID(aFileFullPath, null, null, "", aOfflineValidationTime);
	}

	@Override
	public String addLocalFilePathForPlaybackByCID(String aFileFullPath, String aCID, String aSiteID, long aOfflineValidationTime) throws Ncg2Exception {
		return addLocalFilePathForPlaybackByCID(aFileFullPath, aCID, aSiteID, "", aOfflineValidationTime);
	}

	@Override
	public String addLocalFilePathForPlayback(String aFileFullPath, String aSubPath, long aOfflineValidationTime) throws Ncg2Exception {
		return addLocalFilePathForPlaybackByCID(aFileFullPath, null, null, aSubPath, aOfflineValidationTime);
	}

	@Override
	public String addLocalFilePathForPlaybackByCID(String aFileFullPath, String aCID, String aSiteID, String aSubPath, long aOfflineValidationTime) throws Ncg2Exception {
		playbackStopped = false;

		// Same detection and license gate as the progressive path, before the core adds the file.
		if(contentManager.isNcgContent(aFileFullPath)){
			checkContentLicense(aFileFullPath);
			checkLicenseValidity(aFileFullPath, aCID, aSiteID);
			ScreenRecorderDetector.enableScreenRecorderDetecting(Ncg2AgentImpl.getInstance().screenRecorderCheck);
		}else{
			NcgServerController.getInstance().setHdmiConnected(false);
			ScreenRecorderDetector.enableScreenRecorderDetecting(false);
		}

		String callbackUrl = coreWrapper.HTTP_AddLocalContentPathForPlayback(aFileFullPath, aCID, aSiteID, aSubPath, aOfflineValidationTime);

		if (callbackUrl == null || callbackUrl.length() == 0) {
			throw new Ncg2Exception(coreWrapper.getLastErrorMsg());
		}

		return callbackUrl;
	}

	/**
	 * Looks the license up by CID and site only when both are non-null, otherwise by URL, and
	 * turns every result other than ValidLicense into a specific exception.
	 */
	private void checkLicenseValidity(String aURL, String aCID, String aSiteID) throws Ncg2Exception {
		Ncg2Agent.LicenseValidation license;
		if ( aCID == null || aSiteID == null ){
			license = contentManager.checkLicenseValid(aURL);
		} else {
			license = contentManager.checkLicenseValidByCID(aCID, aSiteID);
		}

		if (license != Ncg2Agent.LicenseValidation.ValidLicense) {
			// The header is read only on failure; its contentID goes into
			// Ncg2InvalidLicenseException.
			Ncg2Agent.HeaderInformation headerInfo = contentManager
					.getHeaderInfo(aURL);
			switch (license) {
				case DeviceTimeModified:
					throw new Ncg2DeviceTimeModifiedException();
				case RootedDeviceDisallowed:
					throw new Ncg2DetectedRootingDeviceException();
				case ExternalDeviceDisallowed:
					throw new Ncg2DetectedExternalDisplayException();
				case ScreenRecorderDetected:
					throw new Ncg2DetectedScreenRecorder();
				case OfflineStatusTooLong:
					throw new Ncg2DeviceTimeIsNotSyncedByOnline();
				case NotAuthorizedAppID:
					throw new Ncg2NotAuthorizedAppID();
				case OfflineNotSupported:
					throw new Ncg2OfflineNotSupportedException();
				// These four, and any value not listed, share the generic invalid-license
				// exception, which carries the enum name as its reason.
				case NotExistLicense:
				case ExpiredLicense:
				case BeforeStartDate:
				case ExceededPlayCount:
				default:
					throw new Ncg2InvalidLicenseException("Invalid License : " + license.name(), -1,
							headerInfo.contentID, aURL, license.name());
			}
		}
	}


	@Override
	public void clearPlaybackUrls() {
		coreWrapper.HTTP_ClearPlaybackUrls();
	}

	@Override
	public void setWebServerListener(WebServerListener listener) {
		// Also registers ncgListener with NcgServerController, so that controller's events pass
		// through the same stop handling as core events.
		webServerListener = listener;
		NcgServerController.getInstance().setListener(ncgListener);
	}

	/**
	 * WebServer Start
	 */
	public void startHttpServer() {
		// The first port is 9058 plus the clock's milliseconds mod 1000, so 9058 to 10057; a time
		// ending in 437 gives 9495, and on failure 9496 through 9504 are tried, ten ports in all.
		int nPort = (int) (System.currentTimeMillis() % 1000 + 9058);
		int startErrorCode = 0;

		for (int i = 10; i > 0; i--) {
			String dataPath = context.getFilesDir().getAbsolutePath();
			startErrorCode = coreWrapper.HTTP_Start(String.format("%d", nPort), dataPath);
			if (startErrorCode == 0) {
				Log.d(logTag, "HTTP started on [" + nPort + "], port:"
						+ coreWrapper.HTTP_GetPort());
				break;
			}
			nPort++;
		}

		// After ten failures, the last error code is logged and thrown in hex, for example 255 as
		// ff.
		if (startErrorCode != 0) {
			String hexString = Integer.toHexString(startErrorCode);
			Log.e(logTag, "NCG_HTTP_Start() ErrorCode : " + hexString);
			throw new RuntimeException("Failed to start HTTP Web Server.\nErrorCode:"
					+ hexString);
		}
	}

	/**
	 * WebServer Stop
	 */
	public void stopHttpServer() {
		coreWrapper.HTTP_Stop();
	}

	@Override
	public void setCookieChecking(boolean enable) {
		coreWrapper.HTTP_SetCookieChecking(enable);
	}

	@Override
	public void setCustomCookie(String cookie) {
		coreWrapper.setCustomCookie(cookie);
	}

	@Override
	public void setEnableMultipleConnectDetection(boolean enable) {
		coreWrapper.HTTP_SetMultipleConnectionDeny(enable);
	}

	@Override
	public void setEnableUserAgentChecking(boolean enable) {
		coreWrapper.HTTP_SetUserAgentChecking(enable);
	}

	private void checkContentLicense(String aUrl) {
		Ncg2Agent.HeaderInformation headerInfo = contentManager.getHeaderInfo(aUrl);
		// HDMI blocking follows the policy for the header's content ID and site ID.
		updateHdmiDetecting(headerInfo.contentID, headerInfo.siteID);
	}

	private void updateHdmiDetecting(String cid, String siteId) {
		// The controller flag mirrors whether the policy blocks external displays for this
		// content, and isHdmiDetecting reads it back.
		if (contentManager.isExternalDisplayBlocked(cid, siteId)){
			NcgServerController.getInstance().setHdmiConnected(true);
		}else{
			NcgServerController.getInstance().setHdmiConnected(false);
		}
	}

	/**
	 * Sends a notification down the same path as native ones, so it is dropped while
	 * playbackStopped is set, and codes 1003 or 1005 still stop playback.
	 */
	public void dispatchNotification(int noti, String resultMessage ) {
		if(ncgListener != null){
			ncgListener.onNotification(noti, resultMessage);
		}
	}

	@Override
	public boolean isHdmiDetecting() {
		return NcgServerController.getInstance().isHdmiConnected();
	}
}
