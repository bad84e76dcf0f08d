/*
 * Wraps a native DRM core behind one process-wide agent that handles license checks, license
 * acquisition, file access and CENC sample decryption. init loads the native libraries, resolves a
 * device ID, initializes the core, starts a local web server and launches a background task that
 * validates secure time and then writes it to file every minute. Most methods require that init
 * has created the core, and they turn the core's integer return codes into Ncg2Exception
 * subclasses, which are often rethrown unchecked through sneakyThrow. The inner NcgFileImpl,
 * CencDecryptor and LicenseRequest classes call the same core. They share agent state such as
 * appContext, the HTTP callback adapter, the per-URL secure channel map, the last DH server
 * message and contentPath.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.privofen.ncg.jni.HttpRequestJniCallback;
import com.privofen.ncg.jni.LsoSqEPSTPtksWokcBvZ;
import com.privofen.ncg.jni.Ncg2CoreErrorCode;
import com.privofen.ncg.jni.NcgCoreWrapper;
import com.privofen.ncg.jni.NcgSdkHelperCallback;
import com.privofen.ncg.jni.Util;
import com.privofen.ncg2.hdmi.HdmiMonitor;
import com.privofen.ncg2.hdmi.LogcatReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private constructor and an eagerly built static instance make this the only agent in the
 * process. release() resets flags and stops services but keeps the object and its native core
 * wrapper, so init() can run again on the same instance.
 */
@SuppressLint("DefaultLocale")
class Ncg2AgentImpl extends Ncg2Agent {

	private static final String logTag = "NCG_Agent";
	/**
	 * Printed by printSDKVersionInfo during init, and sent to the exceptional event listener once
	 * the secure-time task finishes.
	 */
	private static final String sdkVersion = "20190508";

	/**
	 * True only after init has finished its whole setup. SecureTimeTask checks it before calling
	 * updateSecureTime, and release uses it to decide whether there is anything to tear down.
	 */
	private boolean initialized;
	private static Ncg2AgentImpl instance = new Ncg2AgentImpl();
	/**
	 * Gates logInfo and logErrorCode. init calls enableLog, so this is true after every successful
	 * init even if disableLog ran earlier.
	 */
	private boolean logEnabled;
	/**
	 * Created on the first init and never set back to null. The many core == null checks therefore
	 * only catch calls made before init has ever reached core creation, not calls made after
	 * release.
	 */
	private NcgCoreWrapper core;
	/**
	 * Adapter around the caller's HttpRequestCallback, or null. It is set by
	 * setHttpRequestCallback and handed to the core in init and to every native call that takes a
	 * callback.
	 */
	NcgHttpRequestAdapter httpCallbackWrapper;
	/**
	 * Null until init runs. Later it supplies the package name, the files directory, the package
	 * manager and the activity manager.
	 */
	private Context appContext;
	/**
	 * Runs once, from the static instance field. Defaults are logging on, screen-recorder
	 * detection on, device ID method 1 and an execution limit of 0. The CENC decryptor is built
	 * here rather than in init, so getNcgCenc returns the same object across init and release
	 * cycles.
	 */
	private Ncg2AgentImpl()
	{
		core = null;
		secureChannelMethods = new HashMap<String, String>();
		lastServerMessage = "";
		logEnabled = true;
		initializing = false;
		screenRecorderCheck = true;
		executionLimit = 0;
		useDeviceIdMethod1 = true;
		helperCallback = new NcgSdkHelperCallback();
		httpCallbackWrapper = null;
		cencHelper = new CencDecryptor();
		initialized = false;
	}

	public static Ncg2AgentImpl getInstance()
	{
		return instance;
	}

	// Rethrows checked exceptions from methods whose signatures do not declare them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates with its own
		// type. The RuntimeException return type only lets callers write throw sneakyThrow(t) so
		// the compiler sees the branch end.
		throw (T) thrown;
	}

	private void printSDKVersionInfo() {
		// Writes the jar version between two separator lines at error level. It is called from
		// init right after the execution limit is read.
		StringBuffer temp = new StringBuffer();
		String packageNameForLog = logTag;
		String sdkLogStr = "-----------------------------------------------------";
		Log.e(packageNameForLog, sdkLogStr);

		temp.append("NCG_SDK_JAR_VERSION").append(" : ").append(sdkVersion).append("");
		Log.e(packageNameForLog, temp.toString());
		Log.e(packageNameForLog, sdkLogStr);
	}

	/**
	 * These overloads fill the missing arguments with null and always pass true for
	 * useSaveDeviceIDToFile. A null runtimeDataPath later defaults to the app's files directory.
	 */
	@Override
	public void init(Context context, OfflineSupportPolicy policy)
	{
		init(context, policy, null, null, true);
	}

	@Override
	public void init(Context context, OfflineSupportPolicy policy, String deviceID)
	{
		init(context, policy, deviceID, null, true);
	}

	@Override
	public void init(Context context, OfflineSupportPolicy policy, String deviceID, String runtimeDataPath)
	{
		init(context, policy, deviceID, runtimeDataPath, true);
	}



	@Override
	@SuppressLint("NewApi")
	public void init(Context context, OfflineSupportPolicy policy, String deviceID, String runtimeDataPath, boolean useSaveDeviceIDToFile)
	{
		// Everything sits in a catch-all that rethrows through sneakyThrow, which is how checked
		// exceptions escape a method whose signature declares none. The steps run in a fixed
		// order: parameter checks, the emulator check, native library loading, device ID
		// resolution, core creation and init, the virtual machine check, the web server start,
		// logging setup, then the secure-time task and the tracker.
		try
		{
			logInfo("init() ++");

			// This throw sits outside the inner try, so, like the emulator check below, it reaches
			// the caller unchanged and is not passed to exceptionalEventListener.
			if(context == null || policy == null)
			{
				throw new Ncg2Exception("Invalid Parameter : context == null || policy == null");
			}
			
			// Screen recorder 검증기능 초기화
			ScreenRecorderDetector.getInstance().init(context);
			
			// Stored before anything later in init can fail. updateSecureTime passes it to the
			// core together with the offline policy code.
			executionLimit = policy.getCountOfExecutionLimit();
			printSDKVersionInfo();

			// Runs before any native library is loaded, so an emulator is rejected without
			// touching the core. The exception also skips the listener reporting done by the inner
			// catch clauses.
			if( isEmulator() == true ) {
				throw new Ncg2FatalException("Emulator has been detected!");
			}

			try {

				// This flag has no other effect in init. When it is false, the previous-pid
				// cleanup in LogcatReader is skipped.
				if ( useSaveDeviceIDToFile )
					LogcatReader.clearPreviousPid(context);

				// Starts as the caller's ID, which may be null. The device manager branches below
				// may replace it.
				secureDeviceId = deviceID;
				appContext = context;

				// Util.loadLibrary is tried first and System.loadLibrary is the fallback. If the
				// fallback also fails it throws UnsatisfiedLinkError. That is an Error, so it
				// skips the inner catches and leaves through the outer Throwable handler without
				// listener reporting.
				if(!Util.loadLibrary(context, "sqlcipher")) {
					logInfo("Failed load sqlcipher");
					System.loadLibrary("sqlcipher");
				}
				if(!Util.loadLibrary(context, "NCG2_JNI")) {
					logInfo("Failed load NCG");
					System.loadLibrary("NCG2_JNI");
				}

		        String model = null;
		        // deviceID_md4 always comes from getDeviceIdDirectly, whichever branch runs, and
		        // is passed to core.init next to the resolved secureDeviceId. model is reused by
		        // isLowPerformanceDevice.
		        String deviceID_md4 = null;
		        Log.d(logTag, "[Ncg2Agent.init] DeviceID : " + secureDeviceId);
		        // Method 1 is the default. enableDirectlyDeviceID switches to method 2, but only
		        // if called before init, because this is the only place the flag is read.
		        if ( useDeviceIdMethod1 ) {
		        	Log.d(logTag, "[Ncg2Agent.init] get device id by method1");
			        DeviceManager deviceManager =  new DeviceManager(context);
			        deviceID_md4 = deviceManager.getDeviceIdDirectly();
			        try {
			        	// With no caller ID, the manager's getDeviceID is used. With a caller ID,
			        	// an already stored ID wins; otherwise the caller's ID is stored for later
			        	// runs.
			        	if ( secureDeviceId == null )
			        		secureDeviceId = deviceManager.getDeviceID();
			        	else {
			        		if ( deviceManager.isDeviceIdStored() )
			        			secureDeviceId = deviceManager.getDeviceID();
			        		else {
			        			deviceManager.storeDeviceID(secureDeviceId);
			        		}
			        	}
			        } catch (CryptoException e) {
			        	// When the manager's encrypted store fails with CryptoException, the
			        	// caller's ID is kept, or else the directly derived ID. That value is then
			        	// stored without encryption.
			        	if ( deviceID != null )
			        		secureDeviceId = deviceID;
			        	else
			        		secureDeviceId = deviceManager.getDeviceIdDirectly();
		        		deviceManager.storeDeviceIDWithoutEncrypt(secureDeviceId);
			        }

	        		// A resolved ID whose length is not 36 is replaced. Example: the caller passes
	        		// "abc" and the store returned "xyz"; the length is 3 and the strings differ,
	        		// so "abc" is used and stored. If the store returned "abc" itself, compareTo
	        		// gives 0 and nothing changes. With no caller ID, a short stored value is
	        		// replaced by the directly derived ID.
	        		if ( deviceID != null && secureDeviceId.length() != 36 && deviceID.compareTo(secureDeviceId) != 0 ) {
	        			secureDeviceId = deviceID;
	        			deviceManager.storeDeviceIDWithoutEncrypt(secureDeviceId);
	        		} else if ( deviceID == null && secureDeviceId.length() != 36) {
	        			secureDeviceId = deviceManager.getDeviceIdDirectly();
	        			deviceManager.storeDeviceIDWithoutEncrypt(secureDeviceId);
	        		}

			        model = deviceManager.getDeviceModel();
		        } else {
		        	Log.d(logTag, "[Ncg2Agent.init] get device id by method2");
			        // Method 2 stores nothing. It uses the caller's ID as given, otherwise the
			        // directly derived ID.
			        DeviceManagerEx deviceManager =  new DeviceManagerEx(context);
			        deviceID_md4 = deviceManager.getDeviceIdDirectly();
			        if ( secureDeviceId == null )
			        	secureDeviceId = deviceManager.getDeviceIdDirectly();
			        model = deviceManager.getDeviceModel();
		        }

				// This is the default location handed to core.init. removeRODBFile uses the same
				// default.
				if(runtimeDataPath == null)
				{
					runtimeDataPath = context.getFilesDir().getAbsolutePath();
				}

				// Created once and reused on later init calls, because release never clears the
				// field.
				if(core == null)
				{
					core = new NcgCoreWrapper(new LsoSqEPSTPtksWokcBvZ());
				}

				// A callback registered before init is forwarded here. One registered later is
				// forwarded directly by setHttpRequestCallback, so either order reaches the core.
				if(httpCallbackWrapper != null)
				{
					core.setHttpRequestJniCallback(httpCallbackWrapper);
				}

				core.setNcgSdkHelperCallback(helperCallback);

				logInfo("[Ncg2Agent.init] DeviceID: " + secureDeviceId);
				// A nonzero return aborts init before initialized is set, so no web server or
				// secure-time task is started.
				int error = core.init(secureDeviceId, deviceID_md4, model, runtimeDataPath);

				if(error != 0)
				{
					Exception exception;
					// Two specific codes map to dedicated exceptions. Every other code becomes a
					// RuntimeException whose message shows the code in hex; for example, -1
					// appears as "ffffffff". That RuntimeException is also caught by the catch
					// (Exception) below, which reports it to the listener again and rethrows it as
					// an Ncg2Exception with an "unknown error" prefix.
					if(error == -268434335)
					{
						exception = new Ncg2ModifiedDBFileInoException();
					}
					else if(error == -268434331)
					{
						exception = new Ncg2CorruptRODBException();
					}
					else
					{
						exception = new RuntimeException("Failed to initialize NCG Library.\nErrorCode:" + Integer.toHexString(error) + "\nErrorMsg : "+Ncg2CoreErrorCode.getErrorMsgFromErrCode(error));
						if(exceptionalEventListener != null)
						{
							exceptionalEventListener.logException(exception);
						}
					}
					throw exception;

				}
				
				// Placed after core.init because isVirtualMachine reads appContext and then asks
				// the core.
				if ( isVirtualMachine() == true ) {
					throw new Ncg2FatalException("Virtual machine has been detected!");
				}
				
				// Sets the core's low-performance flag when the model string contains one of the
				// names listed in isLowPerformanceDevice.
				if ( isLowPerformanceDevice(model) ) 		
					core.HTTP_SetLowPerfermenceDevice(true);

				// A new server is built from the current core on every init. release stops it
				// through stopHttpServer.
				localWebServer = new Ncg2LocalWebServerImpl(core, context);
			    localWebServer.startHttpServer();
			   
			    // enableLog throws when core is null, so it must stay after core creation. It also
			    // turns logging back on with every init.
			    enableLog();
			    
			    core.enableParsedXMLLog(0);

			    core.enableSeucreDeviceID(0);
	
			    // Set before initialized and before the task starts, because updateSecureTime
			    // reads offlinePolicy on the background thread.
			    offlinePolicy = policy;
			    initialized = true;
			    
			    // A task starts only when none is pending. onPostExecute clears initTask only when
			    // it creates the refresh timer, and release makes that possible again by nulling
			    // refreshTask. So each init after a release gets one new secure-time task.
			    if ( initTask == null ) {
			    	initTask = new SecureTimeTask();
			    	
			    	// executeOnExecutor exists only from API level 11, hence the version check;
			    	// older versions fall back to execute().
			    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			    		initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    	else
			    		initTask.execute();
			    }
		    
				logInfo("NCG_Init() --");
			}
			catch (SecurityException e) {
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(e);
				}
				// READ_PHONE_STATE permission 을 설정하지 않았을 경우
				throw new Ncg2ReadPhoneStateException();
			}
			catch (Ncg2Exception e) {
				// Ncg2Exception subclasses keep their type. They are only reported to the listener
				// before being rethrown.
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(e);
				}
				throw e;
			}
			catch (Exception e) {
				// Any other exception is reduced to its message inside a new Ncg2Exception, so the
				// original type and stack trace do not reach the caller.
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(e);
				}
				throw new Ncg2Exception("[NCG2SDK] init() : unknown error : "+e.getMessage());
			}

			// Reached only when the inner block finishes, because every catch above rethrows. The
			// tracker therefore starts only after a complete init.
			Tracker tracker = Tracker.getInstance();
			tracker.start(context);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * This is a substring match, so the model "IM-A870S" counts as low performance.
	 */
	private boolean isLowPerformanceDevice( String model ) {
		boolean ret = false;
		 String[] LOW_PERF_DEVICES = { "IM-A870", "IM-A830" };

		 for (int i = 0; i < LOW_PERF_DEVICES.length; i++) {		
			 if ( model.contains(LOW_PERF_DEVICES[i]) ) {
				 ret = true;
				 break;
			 }
		}	
		return ret;
	}

	/** 
	 * Secure clock을 활용하도록 설정하기 위한 API 
	 * init을 호출하면 내부에서 자동적으로 호출 되므로, 사용자의 개별 호출이 불필요
	 * 이 API만 사용하기 위해서는 먼저 init()을 호출해야 함.
	 * @throws Ncg2Exception 
	 */
	@Override
	public void updateSecureTime() throws Ncg2Exception
	{
		// Needs offlinePolicy, appContext and core from init. It is called from SecureTimeTask in
		// the background and from the DH license path after a successful request.
		final int policy = offlinePolicy.getPolicyCode();
		final int execution_limit = executionLimit;
		
		
		String packageName = appContext.getPackageName();
		int error = core.initSecureTimeAndCheckAppID(packageName, policy, execution_limit, licenseUrl, httpCallbackWrapper);


		switch(error)
		{

		case 0:
			break;
		// mapLicenseValidation maps -268433663 and -268433662 the same way: device time modified
		// and app ID not authorized. Here -268434362 is also turned into
		// Ncg2DeviceTimeModifiedException.
		case -268434362:
		case -268433663:
			throw new Ncg2DeviceTimeModifiedException();
		case -268433662:
			throw new Ncg2NotAuthorizedAppID();
		case -268433664:
			throw new Ncg2OfflineNotSupportedException();
		default:
			throw new Ncg2Exception("initSecureClock() failed!"+Ncg2CoreErrorCode.getErrorMsgFromErrCode(error), error);
		}

	}



	/**
	 * NCG 사용과 관련된 멤버 변수 및 자원 해제
	 */
	@Override
	public void release()
	{
		// The teardown order is web server, native clear, tracker, refresh timer, screen-recorder
		// detector, then CENC decryptor. When init has not completed, only the detector release at
		// the end runs. core itself is kept for the next init.
		logInfo("NCG_Clear() ++");

		boolean globalLibraryRelase = false;
		// While SecureTimeTask is between onPreExecute and the end of its background work,
		// core.clear is skipped, so the core is not cleared under a running updateSecureTime. The
		// rest of the teardown still runs.
		if ( initializing == true ) {
			globalLibraryRelase = true;
		}

		if(this.initialized) {

			if(this.localWebServer!=null)
			{
				this.localWebServer.stopHttpServer();

			}

			if(core != null)
			{
				if ( globalLibraryRelase == false ) 
					core.clear();	
			}

			logInfo("NCG_Clear() --");

			// Tracker failures are only printed, so the remaining teardown still runs.
			try {
				Tracker.getInstance().stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.initialized = false;

			
			// Timer.cancel stops the one-minute writes. Nulling refreshTask lets the next
			// SecureTimeTask's onPostExecute schedule a fresh timer.
			if ( refreshTimer != null ) {
				refreshTimer.cancel();
				refreshTimer = null;
				refreshTask = null;
			}
			
			// Screen recorder 검증기능 종료
			ScreenRecorderDetector.getInstance().release();			
			
			// Destroys any native CENC context, so a later prepareCencDecrypt starts from scratch.
			cencHelper.clearCencDecrypt();
			
			
		}
		
		// Screen recorder 검증기능 종료
		ScreenRecorderDetector detector = ScreenRecorderDetector.getInstance();
		if ( detector != null ) {
			detector.release();
		}
	}

	/**
	 * The pending secure-time task. It is non-null from init until onPostExecute schedules the
	 * refresh timer.
	 */
	private SecureTimeTask initTask;
	/**
	 * Fires the one-minute secure-time file writes. It is created in onPostExecute and cancelled
	 * in release.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTask;
	/**
	 * Runs updateSecureTime off the main thread after init, then schedules the periodic
	 * secure-time write in onPostExecute. The initializing flag it maintains is what release
	 * checks before clearing the core.
	 */
	private class SecureTimeTask extends AsyncTask<Void, Void, Void> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute(); 
            // onPreExecute runs on the thread that called execute, before the background work
            // starts, so initializing is already true when init returns.
            initializing = true;
        }

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// init sets initialized before starting the task, so this is normally true. After
				// a release it is false and the native call is skipped.
				if ( initialized == true )
					updateSecureTime();

			} catch(Ncg2Exception exception) {
				// Failures are only logged. init has already returned, so a secure-time error
				// never fails it.
				exception.printStackTrace();
				String packageNameForLog = logTag;
      			Log.e(packageNameForLog, "initSecureTimeAndCheckAppID() Fail!");
			} catch(Exception e) {
				e.printStackTrace();
				String packageNameForLog = logTag;
      			Log.e(packageNameForLog, "initSecureTimeAndCheckAppID() Fail!");
			} finally {
				// Cleared here as well as in onPostExecute, so release sees false as soon as the
				// background work ends.
				initializing = false;
			}
			return null;
		}
		
        @Override
        protected void onPostExecute(Void result) {
        	
			// Only one refresh timer exists at a time, because refreshTask stays set until release
			// clears it.
			if ( refreshTask == null ) {
				refreshTask = new TimerTask() {
				    @Override
				    public void run() {
				    	core.writeSecureTimeToFile();
				    }
				};
				
				refreshTimer = new Timer();
				// 1*60000 ms means the first write happens one minute after scheduling and then
				// every minute, on the Timer's own thread.
				refreshTimer.schedule(refreshTask, 1*60000, 1*60000);
				initTask = null;
			}
			
			// Reports the package name and jar version once per completed task.
			if ( exceptionalEventListener != null ) {
				exceptionalEventListener.log("NCG SDK Initialized : "
						+ appContext.getPackageName());
				exceptionalEventListener.log("NCG SDK Version : " + sdkVersion);
			}
			initializing = false;
            super.onPostExecute(result);
        }
	}	  



	/**
	 * Endpoint for the encrypted POST sent by serialAuthentication.
	 */
	private static final String serialAuthUrl = "http://sd.drmvendor.example/side/serialauth.do";
	/**
	 * Read once when the class loads, and the system property overrides the default. Only
	 * updateSecureTime uses this field; the acquire methods take their own licenseUrl parameter,
	 * which hides it.
	 */
	private static final String licenseUrl = System.getProperty("lorralio.licenseUrl", "https://license.drmvendor.example/ri/licenseManager.do");



	/**
	 * 시리얼명을 이용한 서버 인증 API
	 *
	 * @param allowedDeviceModelArray 		허용된 단말기 모델명 목록. null로 지정할 경우 모든 단말기 모델 허용
	 * @param contentFile 					연관된 컨텐츠 파일
	 * @param inputSerial 					인증할 시리얼명
	 * @return 서버 응답 코드
	 * @throws Ncg2Exception 
	 */
	@Override
	public int serialAuthentication(Context context, String[] allowedDeviceModelArray, File contentFile, String inputSerial) throws Ncg2Exception
	{
		// Builds the encrypter, reads the content header and collects serial, content ID, device
		// ID, model and app version. It rejects disallowed models, encrypts the JSON, posts it and
		// decrypts the reply, then returns the reply's "response" field as an int. A missing or
		// non-numeric field makes Integer.parseInt throw NumberFormatException, which is not
		// wrapped.
		SerialAuthKeys keys = new SerialAuthKeys();
		
		StringEncrypter encrypter;
		try {
			encrypter = new StringEncrypter(keys.getKey(), keys.getIv());
		} catch (Exception exception) {
			throw new Ncg2Exception(exception);
		}
		
		Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(contentFile.getAbsolutePath());
		DeviceManager deviceManager = new DeviceManager(context);
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("serial", inputSerial);
			// Drops the first four characters of the content ID, so "ABCD1234" becomes "1234". An
			// ID shorter than four characters throws StringIndexOutOfBoundsException.
			paramMap.put("cid", headerInfo.contentID.substring(4));

			paramMap.put("device_id", deviceManager.getDeviceID());
			paramMap.put("device_model", android.os.Build.MODEL);
			paramMap.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			
			String jsonMsg = toJsonString(paramMap);
			
			// The model check runs after the device ID and package info lookups, so failures in
			// those lookups surface first.
			if(isDeviceModelAllowed(allowedDeviceModelArray) == false)
			{
				throw new Ncg2DeviceNotMatchedException();
			}
			
			
			String encData;
			try {
				encData = encrypter.encrypt(jsonMsg);
			} catch (Exception exception) {
				throw new Ncg2Exception(exception);
			}
			
			Log.d(logTag, "serial authentication request++");
			// postEncryptedData has already trimmed the reply and rejected an empty one before
			// decryption.
			String response = postEncryptedData(serialAuthUrl, encData);
			Log.d(logTag, "serial authentication request--");
			
			
			try {
				jsonMsg = encrypter.decrypt(response);
			} catch (Exception exception) {
				throw new Ncg2Exception(exception);
			}
			
			
			// An empty decryption result is treated as a failure rather than parsed.
			if(jsonMsg.equals(""))
			{
				throw new Ncg2Exception(String.format("Failed to decrypt a response from the %s.", serialAuthUrl));
			}
			
			
			JSONObject json = new JSONObject(jsonMsg);
			String result = getJsonStringField(json, "response");
			int resultCode = Integer.parseInt(result);
			
			return resultCode;
			
		} catch (PackageManager.NameNotFoundException exception) {
			throw new Ncg2Exception(exception);
		} catch (JSONException exception) {
			throw new Ncg2Exception(exception);
		}
		
	}
	
	/**
	 * 허가된 단말기 이름과 현 단말기 이름을 비교하기 위한 기능
	 * 주어진 배열 parameter가 null인 경우 검사 대상 아님으로 true 반환
	 * @param allowedDeviceModel
	 */
	private boolean isDeviceModelAllowed(String[] allowedDeviceModel)
	{
		// Null means no restriction. Otherwise the match against Build.MODEL is exact and
		// case-sensitive, and an empty array allows nothing.
		if(allowedDeviceModel== null)
		{
			return true;
		}
		
		for(String current:allowedDeviceModel)
		{
			Log.e(logTag, "device model check : " +android.os.Build.MODEL+" / "+current);
			if(current.equals(android.os.Build.MODEL))
			{
				return true;
			}
		}
		return false;
	}
	
	private String toJsonString(HashMap<String, String> paramMap)
	{
		String jsonString = "";
		
		// The map becomes a JSON object of the given strings. The returned text is the two-space
		// indented form, and a JSONException is rethrown unchecked.
		JSONObject jsonObject = new JSONObject(paramMap);
		
		try {
			jsonString = jsonObject.toString(4);
			jsonString = jsonObject.toString(2);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		
		return jsonString;
	}
	
	/**
	 * Missing, null or unreadable fields all give "". Other values are trimmed, so " 200 " becomes
	 * "200".
	 */
	protected String getJsonStringField(JSONObject json, String fieldName) {
		String result = "";
		try {
			if (!json.isNull(fieldName)) {
				result = json.getString(fieldName);
			}
		} catch (JSONException exception) {
			result = "";
		}
		return result.trim();
	}
	
	/**
	 * Sends the body "data=" followed by the URL-encoded cipher text. Only an empty or
	 * whitespace-only reply is rejected; any other text is returned trimmed for the caller to
	 * decrypt.
	 */
	private String postEncryptedData(String destAdr, String encData) throws Ncg2Exception {
		
		String postData = "";
		
		try {
			postData = URLEncoder.encode(encData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new Ncg2Exception(e1);
		}
		
		String retdata = UrlConnectionRequester.sendRequestByPostMethod(destAdr, "data="+postData);
		retdata = retdata.trim();
		if(retdata.isEmpty())
		{
			throw new Ncg2Exception(String.format("Response from the %s is invalid.", destAdr));
		}
		
		return retdata;
	}
	
	/**
	 * Uses the last <cid> and the last </cid> in the text Util.readFile returns, and i + 5 skips
	 * the five characters of "<cid>". Example: "<cid>AB12</cid>" gives i = 0 and j = 9, and
	 * returns "AB12". Without a <cid> tag the result is empty.
	 */
	public String extractCidFromFile(String contentFile) 
	{ 
		String result = "";

		String xmlHeader = Util.readFile(contentFile, 1024); 
		int i = xmlHeader.lastIndexOf("<cid>"); 
		if (i != -1) {
			int j = xmlHeader.lastIndexOf("</cid>"); 
			result = xmlHeader.substring(i + 5, j); 
		}
		return result; 

	}
	/**
	 * NCG 동작에 대한 로그를 보여줌
	 * 기본적으로 활성화 된 상태
	 */
	@Override
	public void enableLog()
	{
		// Turns logging on for the agent, the native core and LogcatReader together. It throws
		// before init because the core is needed.
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		logEnabled = true;
		core.enableLog(1);
		LogcatReader.enableLogging();
	}
	
	/**
	 * NCG 동작에 대한 로그를 비활성화 함
	 * 기본적으로 활성화 된 상태
	 */
	@Override
	public void disableLog()
	{
		// Lasts only until the next init, which calls enableLog again.
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		logEnabled = false;
		core.enableLog(0);
		LogcatReader.disableLogging();
	}
	
	/**
	 * Read only in init. true uses DeviceManager with stored IDs; false uses DeviceManagerEx.
	 */
	private boolean useDeviceIdMethod1;

	@Override
	public void enableDirectlyDeviceID()
	{
		// Must be called before init to change which device manager init uses.
		useDeviceIdMethod1 = false;
	}
	

	/**
	 * 해당 컨텐츠의 라이선스 정보 삭제
	 * @param contentID
	 * @throws Ncg2Exception
	 */
	@Override
	public void removeLicenseByCID(String contentID) throws Ncg2Exception
	{
		// Delegates with an empty site ID.
		removeLicenseByCID(contentID, "");
	}

	@Override
	public void removeLicenseByCID(String contentID, String siteID) throws Ncg2Exception
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Two specific codes are accepted like 0. Any other nonzero code throws with the core's
		// message for it.
		int ret = core.LicMgr_RemoveContentsLicense(contentID, siteID);

		switch(ret)
		{
			case -268433887:
			case -268433886:
			break;
			case 0:
			break;
			default:
			throw new Ncg2Exception("Failed to remove content license."+Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
		}
	}

	@Override
	public void removeLicenseByPath(String contentFilePath) throws Ncg2Exception
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Resolves the IDs through getHeaderInfo, which also accepts .m3u8 paths, then handles the
		// result exactly as removeLicenseByCID does.
		HeaderInformation headerInfo = getHeaderInfo(contentFilePath);

		int ret = core.LicMgr_RemoveContentsLicense(headerInfo.contentID, headerInfo.siteID);

		switch(ret)
		{
			case -268433887:
			case -268433886:
			break;
			case 0:
			break;
			default:
			throw new Ncg2Exception("Failed to remove content license."+Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
		}
	}



	@Override
	public void removeRODBFile(Context context)
	{
		removeRODBFile(context, null);
	}

	@Override
	public void removeRODBFile(Context context, String dbFileDirectory)
	{

		// Unlike most methods here, a missing core only logs at debug level and returns instead of
		// throwing.
		if(core == null)
		{
			String packageNameForLog = logTag;
			Log.d(packageNameForLog, "You must call Ncg2Agent.init() method first.");
			return;
		}
		
		// Same default directory init uses when no runtimeDataPath is given.
		if(dbFileDirectory == null)
		{
			dbFileDirectory = context.getFilesDir().getAbsolutePath();
		}
		core.LicMgr_RemoveRODBFile(dbFileDirectory);
	}

	/**
	 * 저장된 모든 컨텐츠 라이선스 삭제
	 */
	@Override
	public void removeLicenseAllCID()
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// The core's return value is not checked, and the three file deletions below swallow every
		// exception, so this method reports no failure.
		core.LicMgr_DeleteAllContentsLicense();

		try {
			File cidFile = new File(appContext.getFilesDir() + ".ncg_cid.sys");
			cidFile.delete();
		} catch (Exception e) {
		}     

		try {
			File sidFile = new File(appContext.getFilesDir() + ".ncg_sid.sys");
			sidFile.delete();
		} catch (Exception e) {
		}     

		try {
			File crtFile = new File(appContext.getFilesDir() + ".ncg_crt.sys");
			crtFile.delete();
		} catch (Exception e) {
		}     
	}

	/**
	 * temporary license을 가진 모든 라이선스 삭제
	 */
	@Override
	public void removeAllTemporaryLicense()
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		core.LicMgr_RemoveAllTemporaryLicense();
	}

	@Override
	public LicenseInformation getLicenseInfoByCID(String contentID, String sourceId)
	{

		// A null or empty ID throws InvalidParameterException, which is unchecked.
		if(contentID == null || contentID.length() == 0)
		{
			throw new InvalidParameterException();
		}

		// The arrays hold 21 chars while fillLicenseInfo copies at most 20 bytes, so the last char
		// stays 0. String.trim() later strips trailing NUL chars, because it removes every char up
		// to U+0020.
		final int researchValue = 21;
		char[] start_date = new char[researchValue];
		char[] end_date = new char[researchValue];
		int[] verification = new int[1];
		long[] playduration = new long[1];
		long[] playTotalcount = new long[1];
		long[] playRemaincount = new long[1];
		char[] extraInfo = new char[256];
		// fillLicenseInfo copies option text only when its first byte is nonzero, so a 0 here
		// later means no options came back.
		extraInfo[0] = 0;

		LicenseInformation resultInfo = new LicenseInformation();
		// Validation runs first. An unmapped core code throws Ncg2Exception here, unchecked
		// through sneakyThrow. NotExistLicense returns early with only the validation field
		// filled.
		resultInfo.licenseValidation = mapLicenseValidation(contentID, sourceId);

		if(resultInfo.licenseValidation == LicenseValidation.NotExistLicense)
		{
			return resultInfo;
		}


		fillLicenseInfo(contentID, sourceId, start_date, end_date, verification, playduration, playTotalcount, playRemaincount , extraInfo);
		
		resultInfo.playStartDate = String.valueOf(start_date).trim();      
		resultInfo.playEndDate = String.valueOf(end_date).trim();		
		// Durations and counts come back as long and are narrowed to int.
		resultInfo.playDurationHour = (int)(playduration[0]);
		resultInfo.playTotalCount = (int)(playTotalcount[0]);
		resultInfo.playRemainCount = (int)(playRemaincount[0]);
		
		// Core value 1 means online verification and 0 offline. Anything else is reported as
		// undefined.
		if(verification[0] == 1)
		{
			resultInfo.playVerificationMethod = "online";
		}
		else if(verification[0] == 0)
		{
			resultInfo.playVerificationMethod = "offline";
		}
		else
		{
			resultInfo.playVerificationMethod = "(undefined)";
		}
		
		// The options are a comma-separated list read by position. Field 0 is external display;
		// fields 1 to 4 are copied as numbers into aps, cgms_a, cavendish and hdcp; 5 is abnormal
		// device, 6 send report, and 7 abnormal-device external display. Flags equal to 1 become
		// 97 and others become 100, the two values isExternalDisplayBlocked tests. Fewer than
		// eight fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
		// NumberFormatException.
		if( extraInfo[0] != 0 ) {
			String strExtraInfo = new String(extraInfo);
			
			String[] str = strExtraInfo.split(",");
			
			if ( Integer.valueOf(str[0]) == 1 )
				resultInfo.opt_externalDisplay = 97;	// allow external display
			else
				resultInfo.opt_externalDisplay = 100;	// block external display
			
			resultInfo.opt_aps = Integer.valueOf(str[1]);
			resultInfo.opt_cgms_a = Integer.valueOf(str[2]);
			resultInfo.opt_cavendish = Integer.valueOf(str[3]);
			resultInfo.opt_hdcp = Integer.valueOf(str[4]);
			
			if ( Integer.valueOf(str[5]) == 1 )
				resultInfo.abnormal_device = 97;
			else
				resultInfo.abnormal_device = 100;
			
			resultInfo.abd_sendreport = Integer.valueOf(str[6]);
			
			if ( Integer.valueOf(str[7]) == 1 )
				resultInfo.abd_externaldisplay = 97;
			else
				resultInfo.abd_externaldisplay = 100;

			
		}
		

		return resultInfo;
	}

	@Override
	public LicenseInformation getLicenseInfo(String contentFilePath)
	{

		// Validates the path, then takes the content and site IDs from its header.
		if(contentFilePath == null || contentFilePath.length() == 0)
		{
			throw new InvalidParameterException();
		}

		HeaderInformation header = getHeaderInfo(contentFilePath);

		return getLicenseInfoByCID(header.contentID, header.siteID);
	}

	/**
	 * 해당 NCG2파일의 라이선스의 유효성을 체크
	 * 기본적인 라이선스의 기본 조건 뿐 아니라, Screen recording 프로그램, not abnormal device와 같은 추가적인 조건도 체크한다.
	 * @param path
	 * @throws Ncg2Exception 
	 */
	@Override
	public LicenseValidation checkLicenseValid(String path) throws Ncg2Exception
	{
  
		String cid = "";
		String sid = "";
		// Any path containing ".m3u8", such as "a.m3u8?x=1", takes the playlist branch. That
		// branch gets the IDs from the extracted key file and rejects playlists that are not NCG
		// content.
		if(path.indexOf(".m3u8") != -1) 
		{ 
			M3U8KeyFileExtractor extractor = new M3U8KeyFileExtractor(); 
			try { 
				extractor.doExtract(path); 
			} catch (IOException e) { 

				e.printStackTrace();
				throw new Ncg2Exception(e);
			} 
			if(extractor.isNcgContent() == false)
			{
				throw new Ncg2InvalidNcgFileException(path);
			} 

			cid = extractor.getCID(); 
			sid = extractor.getSiteID(); 
		}
		else 
		{
			HeaderInformation headerInfo = getHeaderInfo(path);
			cid = headerInfo.contentID; 
			sid = headerInfo.siteID; 
		}

		// Forwards to the check that also covers external display, rooting and screen recorders.
		return checkLicenseValidByCID(cid, sid);
	}



	/**
	 *  컨텐츠 아이디(CID)에 해당하는 라이선스의 유효성을 체크
	 *  기본적인 라이선스의 기본 조건 뿐 아니라, Screen recording 프로그램, not abnormal device와 같은 추가적인 조건도 체크한다.
	 * @param contentID
	 */
	@Override
	public LicenseValidation checkLicenseValidByCID(String contentID)
	{
		// Uses an empty source ID.
		return checkLicenseValidByCID(contentID, "");
	}

	private LicenseValidation mapLicenseValidation(String contentID, String sourceID)
	{
		try
		{
			// Exceptions from this block, including the Ncg2Exception built below, leave through
			// sneakyThrow. Callers therefore receive a checked Ncg2Exception without declaring it.
			int result = core.checkLicenseValidationByCID(contentID, sourceID);

			switch(result)
			{
			case -268435194:
				return LicenseValidation.RootedDeviceDisallowed;
			case -268435191:
				return LicenseValidation.OfflineStatusTooLong;
			case -268435184:
				return LicenseValidation.OfflineNotSupported;
			// Three different core codes all count as no license.
			case -268434410:
			case -268434329:
			case -268433918:
				return LicenseValidation.NotExistLicense;
			case -268433903:
				return LicenseValidation.BeforeStartDate;
			case -268433902:
				return LicenseValidation.ExpiredLicense;
			case -268433901:
				return LicenseValidation.ExceededPlayCount;
			case -268433663:
				return LicenseValidation.DeviceTimeModified;
			case -268433662:
				return LicenseValidation.NotAuthorizedAppID;
			case 0:
				return LicenseValidation.ValidLicense;
			default:
				// The message combines the content ID, the last DH server message, the code in hex
				// and the core's text for it; -1, for example, is shown as "ffffffff".
				String errMsg = String.format("Failed to check license. cid(%s)\nLicenseResultMessage : %s\nError Code : %s\nError Info : %s\n",
						contentID, lastServerMessage, Integer.toHexString(result), Ncg2CoreErrorCode.getErrorMsgFromErrCode(result));
				logInfo(errMsg);
				throw new Ncg2Exception(errMsg, result);
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Short-circuit evaluation means the license lookup in isExternalDisplayBlocked runs only
	 * while HDMI is connected.
	 */
	boolean isPlaybackAllowed(String cid, String sid)
	{
		return  !HdmiMonitor.getInstance().isHdmiConnected() || !isExternalDisplayBlocked(cid, sid);		
	}
	
	/**
	 * Exceptions other than Ncg2Exception propagate. The 100 defaults are overwritten by any
	 * successful lookup.
	 */
	boolean isExternalDisplayBlocked(String cid, String sid) {
		int mExternalDisplay = 100;
		int abdExternalDisplay = 100;
		
		try {
			LicenseInformation license = getLicenseInfoByCID(cid, sid);
			mExternalDisplay = license.opt_externalDisplay;
			abdExternalDisplay = license.abd_externaldisplay;
			
			// if there is a query fail in an init phase
			// we cannot aware whether external display is blocked or not.
			// for this case, we treat this missing info. as 'allow to external display'
		} catch (Exception e) {
			if (!(e instanceof Ncg2Exception)) {
				throw e;
			}
			return false;
		}

		logInfo(String.format("mExternalDisplay = %d,%d,%d", mExternalDisplay, 100, 97));

		// && binds tighter than ||. The result is blocked when the external display option is 100,
		// or when the abnormal-device display option is 100 and the core reports rooting. Example:
		// values 97 and 100 on a rooted device give true, and on an unrooted device give false.
		// isDeviceRooted2 is asked only when the first test fails.
		return mExternalDisplay == 100 || abdExternalDisplay == 100 && isDeviceRooted2();
	}
	
	/**
	 *  컨텐츠 아이디(CID)에 해당하는 라이선스의 유효성을 체크
	 *  기본적인 라이선스의 기본 조건 뿐 아니라, Screen recording 프로그램, not abnormal device와 같은 추가적인 조건도 체크한다.
	 * @param contentID
	 * @param sourceID
	 */
	@Override
	public LicenseValidation checkLicenseValidByCID(String contentID, String sourceID)
	{
		// Checks run in order and the first failure wins. They cover external display while HDMI
		// is connected, then a superuser package when the license disallows abnormal devices, then
		// a detected screen recorder when detection is on, and finally the core's own validation.
		// The native license check can run up to three times per call: inside each
		// getLicenseInfoByCID and once at the end.
		LicenseValidation result = LicenseValidation.ValidLicense;

		if ( !isPlaybackAllowed(contentID, sourceID) ) {
			result = LicenseValidation.ExternalDeviceDisallowed;
			return result;
		}
		
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		//root 검사 추가
		LicenseInformation license = getLicenseInfoByCID(contentID, sourceID);
		
		if(null!=license){
			
			// 100 is the value getLicenseInfoByCID stores when the abnormal-device flag is not 1.
			if(license.abnormal_device == 100) //not allowed rooted devices
			{	
				if(hasSuperUserPackage()){
					
					
					result = LicenseValidation.RootedDeviceDisallowed;
					return result;
				}	
			}	
		}
		
		// screen recorder 프로그램 검증
		if(screenRecorderCheck){
			// The detected app's name and package name are attached to the result as extra data
			// before it is returned.
			if(ScreenRecorderDetector.getInstance().detect()){
				result = LicenseValidation.ScreenRecorderDetected;
				HashMap<String, String> extra = new HashMap<String, String>();
				extra.put("AppName", ScreenRecorderDetector.getInstance().getDetectedAppName());
				extra.put("AppPackageName", ScreenRecorderDetector.getInstance().getDetectedAppPackageName());
				result.setExtraData(extra);
				return result;
				
			}
		}
		
		result = mapLicenseValidation(contentID, sourceID);


		return result;
	}
	
	/**
	 * 
	 * 슈퍼유저 패키지가 있는지 확인하는 함수. 
	 * S/W를 이용해서 rooted device인지 확인하는 가장 간단한 방법.
	 */
	private boolean hasSuperUserPackage() 
	{
		// super user app package name
		String tempRootedfiles[] = { "com.noshufou.android.su",
				"com.thirdparty.superuser", "eu.chainfire.supersu",
				"eu.chainfire.supersu.pro", "com.koushikdutta.superuser",
				"com.zachspong.temprootremovejb",
				"com.ramdroid.appquarantine", };

		// Each package name is looked up through the package manager, where NameNotFoundException
		// means not installed. The first installed package ends the search with true.
		for (int i = 0; i < tempRootedfiles.length; i++) {
			boolean isFindSuperuser = false;
			PackageManager packagemanager = appContext.getPackageManager();
			try {
				ApplicationInfo appinfo = packagemanager.getApplicationInfo(
						tempRootedfiles[i], PackageManager.GET_META_DATA);
				if (appinfo != null) {
					isFindSuperuser = true;
				}
			} catch (PackageManager.NameNotFoundException ignored) {
			}
			if (isFindSuperuser) {
				return true;
			}
		}
       
		return false; 
	}


	/**
	 * 해당 NCG2 파일의 헤더 정보를 반환함
	 * @param path ncg2 파일 경로
	 */
	@Override
	public HeaderInformation getHeaderInfo(String path)
	{
		// A null or empty path throws InvalidParameterException through sneakyThrow, and so do
		// playlist extraction failures.
		try
		{
			if(path == null || path.length() == 0)
			{
				throw new InvalidParameterException();
			}

			HeaderInformation headerInfo = new HeaderInformation();

			// For a playlist, the key file URL replaces the path, so the header is read from the
			// key file rather than from the playlist.
			if(path.indexOf(".m3u8") != -1)
			{
				M3U8KeyFileExtractor extractor = new M3U8KeyFileExtractor();
				try {
					extractor.doExtract(path);
				} catch (IOException e) {
					e.printStackTrace();
					throw new Ncg2Exception(e);
				}
				path = extractor.getKeyURL();
			}
			String xmlHeader = Util.readFile(path,1024);

			// When nothing can be read, an empty HeaderInformation is returned rather than an
			// exception.
			if(xmlHeader == null){
				return headerInfo;
			}
			headerInfo.contentID = Util.parserTag(xmlHeader, "cid");
			headerInfo.siteID = Util.parserTag(xmlHeader, "sid");
			// A three-character site ID gets "<" appended, so "ABC" becomes "ABC<". Other lengths
			// are kept as they are.
			if(null != headerInfo.siteID && headerInfo.siteID.length() == 3)
			{
				headerInfo.siteID = headerInfo.siteID+"<";
			}

			headerInfo.acquisitionURL = Util.parserTag(xmlHeader, "url");
			headerInfo.serviceProvider = Util.parserTag(xmlHeader, "source");
			headerInfo.packageDate = Util.parserTag(xmlHeader, "packdate");
			headerInfo.binding = Util.parserAttr(xmlHeader, "encryption", "binding");
			// A missing binding attribute becomes "", so callers can use it without a null check.
			if(headerInfo.binding == null)
			{
				headerInfo.binding = "";
			}
			


			return headerInfo;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}

	}

	@Override
	public void setHttpRequestCallback(HttpRequestCallback callback)
	{
		// A null callback clears the adapter everywhere. The adapter is also stored in the static
		// HttpRequestJniCallback.mRegisteredCallback. It reaches the core immediately only if init
		// has already created it; otherwise init forwards it.
		if(callback == null)
		{
			httpCallbackWrapper = null;
		}
		else
		{
			httpCallbackWrapper = new NcgHttpRequestAdapter(callback);
		}
		HttpRequestJniCallback.mRegisteredCallback = httpCallbackWrapper;
		if(core != null)
		{
			core.setHttpRequestJniCallback(httpCallbackWrapper);
		}
	}

	@Override
	public HttpRequestCallback getHttpRequestCallback()
	{
		// Reads the field once, so the null check and the dereference see the same adapter.
		NcgHttpRequestAdapter adapter = httpCallbackWrapper;
		if(adapter != null)
		{
			return adapter.callback;
		}
		return null;
	}


	/**
	 * The last probeHeader result. isNcgFileCheck probes again when it is null or when its url
	 * differs from the requested path.
	 */
	private HeaderProbeResult headerCache;

	private Ncg2LocalWebServerImpl localWebServer;

	private OfflineSupportPolicy offlinePolicy;

	/**
	 * Maps each license URL to the secure channel, "PKI" or "DH", recorded after the first acquire
	 * call for it. Unknown URLs start with PKI.
	 */
	private Map<String, String> secureChannelMethods; 

	/**
	 * The message attribute of the last DH license response. It is used in DH error messages and
	 * in mapLicenseValidation's failure text.
	 */
	private String lastServerMessage; 

	/**
	 * Prefixes each message with the simple class name of whoever called logInfo, taken from stack
	 * frame 2.
	 */
	protected void logInfo(String msg){
		if ( logEnabled ) {
			Log.i("NCG_Agent", getCallerName(2)+"NA]: " + msg);
		}
	}

	/**
	 * %x prints negative codes in two's complement, so -1 appears as "ffffffff".
	 */
	private void logErrorCode(String funcName, int errCode){
		if ( logEnabled ) {
			Log.i("NCG_Agent", getCallerName(2)+"NA]: " + funcName+String.format(": %x", errCode));
		}
	}

	/**
	 * Frame 0 is this method and frame 1 is logInfo or logErrorCode, so depth 2 is their caller.
	 * The class name is split on dots and, for depth 2, the last part is returned.
	 * "com.privofen.ncg2.Ncg2AgentImpl" gives "Ncg2AgentImpl", and an inner class gives
	 * "Ncg2AgentImpl$NcgFileImpl".
	 */
	private String getCallerName(int nCallDeph)
	{
		String className = new Throwable().getStackTrace()[nCallDeph].getClassName();

		if ( className != null ) {
			String[] names;

			names = className.split("\\.");

			if ( names != null && names.length >  nCallDeph - 1 ) {
				return names[names.length - nCallDeph + 1];
			} else {
				return className;
			}
		}

		return String.format("%s:%s[%s]", 
				className,	
				new Exception().getStackTrace()[nCallDeph].getMethodName(),
				new Throwable().getStackTrace()[nCallDeph].getLineNumber());	
	}


	/**
	 * Clears existing custom headers first, so each call replaces the whole set instead of adding
	 * to it.
	 */
	void addHttpHeaders(Map<String, String> customHeaders)
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		clearHttpHeaders();
		
		Set<String> keySet = customHeaders.keySet();
		for (String key : keySet) {
			String value = customHeaders.get(key);
			core.addHttpCustomHeader(key, value);
		}
		
	}

	protected void clearHttpHeaders()
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		core.clearHttpCustomHeader();
	}

	/**
	 * headerBytes is 2048 bytes to match the Range request bytes=0-2047 sent by probeHeader.
	 * headerLength is how many bytes were filled, and fileSize comes from Content-Range.
	 */
	public class HeaderProbeResult
	{
		int headerLength;
		long fileSize;
		String url = "";
		byte[] headerBytes = new byte[2048];
	}

	/**
	 * Wraps one native file context. Calls must follow open, then prepare (which open does unless
	 * told not to), then read, seek or stream access, then close. read, seek and
	 * getCurrentFilePointer check the opened and prepared flags and throw IllegalStateException
	 * otherwise. prepare and applyLicense read the agent-wide contentPath, which every open
	 * overwrites.
	 */
	private class NcgFileImpl implements NcgFile
	{
		private boolean prepared;
		private String filePath;
		private HeaderInformation headerInfo;
		/**
		 * Native context from createNcgFileContext. It is 0 until open runs and is destroyed by
		 * close.
		 */
		private long fileHandle;
		private boolean opened = false;

		NcgFileImpl()
		{
		}

		private int verifyFileOpen(String filePath)
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			
			// Opens and verifies the file into fileHandle in one native call, and returns the code
			// for open to check.
			int result = core.openAndVerifyFile(fileHandle, filePath, 1);
			
			return result;
		}



		@Override
		public void open(String filePath)
		{
			open(filePath, true);
		}

		/**
		 * opened is set only after verification and the optional prepare succeed, so a failure in
		 * either leaves the object unopened.
		 */
		@Override
		public void open(String filePath, boolean prepare)
		{
			try
			{
				fileHandle = core.createNcgFileContext();

				if(isNcgContent(filePath) == false)
				{
					throw new Ncg2InvalidNcgFileException(filePath);
				}

				this.filePath = filePath;
				contentPath = filePath;
				int errCode = verifyFileOpen(filePath);


				if ( errCode != 0 ) {
					Ncg2Exception exception = new Ncg2Exception("NCG_OpenNCGFile() failed!"+Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), errCode);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}
					throw exception;
				}

				// Passing false skips license setup, as processAfterDownload does when it needs
				// only the header size.
				if( prepare ) {
					this.prepare();
				}

				opened = true;
			}
			catch (Throwable t)
			{
				throw sneakyThrow(t);
			}
		}

		@Override
		public void prepare()
		{
			try
			{

				// The header is parsed once per object and cached for later prepare calls.
				if(headerInfo == null)
				{
					headerInfo = getHeaderInfo(contentPath);

				}

				// A nonzero code produces a detailed exception carrying the content ID, the path
				// and the license information known for that content.
				int errCode = applyLicense();

				if ( errCode != 0 ) {
					String message = String.format("Invalid License Path : [%s]\nError Info:", filePath, Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode));
					String lastInfo = Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode) + getLicenseInfoByCID(headerInfo.contentID, headerInfo.siteID).toString();
					Ncg2InvalidLicenseException exception = new Ncg2InvalidLicenseException(message, errCode, headerInfo.contentID, contentPath, lastInfo);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}
					throw exception;
				} else {
					prepared = true;
				}
			}
			catch (Throwable t)
			{
				throw sneakyThrow(t);
			}
		}

		/**
		 * Has no checks. It closes the native file, destroys its context and resets both flags, so
		 * later reads throw IllegalStateException until open runs again.
		 */
		@Override
		public void close()
		{
			core.closeFile(fileHandle);
			core.destroyNcgFileContext(fileHandle);
			opened = false;
			prepared = false;
			
		}

		@Override
		public long read(byte[] buffer, long length) throws Ncg2Exception
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if(opened == false)
			{
				throw new IllegalStateException();
			}
			if(prepared == false)
			{
				throw new IllegalStateException("Not Prepared");
			}

			// The core puts up to length bytes into buffer and writes the byte count into
			// readCount[0].
			long[] readCount = new long[1];
			int error = core.NcgFile_fread(fileHandle, buffer, length, readCount);

			if ( error != 0 ) {
				throw new Ncg2Exception("NCG_fread() failed!."+Ncg2CoreErrorCode.getErrorMsgFromErrCode(error), error);
			} else {
				return readCount[0];
			}
		}

		@Override
		public void seek(long offset, NcgFile.SeekMethod method) throws Ncg2Exception
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if(opened == false)
			{
				throw new IllegalStateException();
			}
			if(prepared == false)
			{
				throw new IllegalStateException("Not Prepared");
			}

			int methodCode;

			// Begin maps to 0, Current to 1, and anything else, including null, to 2.
			if ( method == NcgFile.SeekMethod.Begin ) {
				methodCode = 0;
			} else if ( method == NcgFile.SeekMethod.Current ) { 
				methodCode = 1;
			} else {
				methodCode = 2;
			}

			int error = core.NcgFile_fseek(fileHandle, offset, methodCode);

			if ( error != 0 ) {
				throw new Ncg2Exception("NCG_fseek() failed!."+Ncg2CoreErrorCode.getErrorMsgFromErrCode(error), error);
			} 
		}



		@Override
		public long getCurrentFilePointer() throws Ncg2Exception {

			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if(opened == false)
			{
				throw new IllegalStateException();
			}
			if(prepared == false)
			{
				throw new IllegalStateException("Not Prepared");
			}

			long length = core.NcgFile_ftell(fileHandle);

			// A negative position from the core is the only failure signal.
			if ( length < 0 ) {
				throw new Ncg2Exception("NCG_ftell() failed!.");
			}


			return length;

		}

		@Override
		public int getHeaderSize()
		{
			// The core's long value is narrowed to int.
			return (int) core.getHeaderSize(fileHandle);
		}

		@Override
		public int decreasePlayCount()
		{
			// Returns the core's code directly without checking it.
			return core.decreaseRemainPlayCount(fileHandle);
		}


		/**
		 * An InputStream view over the same native handle. Reads and skips move the shared file
		 * pointer, and closing the stream closes the whole NcgFile.
		 */
		private class NcgFileInputStream extends InputStream {

			public NcgFileInputStream() {
			} 

			@Override
			public long skip(long n) throws IOException {
				if(core == null)
				{
					throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
				}
				if(opened == false)
				{
					throw new IllegalStateException();
				}
				if(prepared == false)
				{
					throw new IllegalStateException("Not Prepared");
				}
				// A negative n is rejected with IOException. Otherwise the pointer moves n bytes
				// forward and n is returned as given, without checking it against the content
				// size.
				if(n < 0)
				{
					throw new IOException("\ud30c\uc77c \uc2dc\uc791 \uc55e\uc73c\ub85c \ud30c\uc77c \ud3ec\uc778\ud130\ub97c \uc774\ub3d9\ud558\ub824\uace0 \ud588\uc2b5\ub2c8\ub2e4");
				}

				try {
					NcgFileImpl.this.seek(n, NcgFile.SeekMethod.Current);
					return n;
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
			}
			
			@Override
			public void reset() throws IOException {
				if(core == null)
				{
					throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
				}
				if(opened == false)
				{
					throw new IllegalStateException();
				}
				if(prepared == false)
				{
					throw new IllegalStateException("Not Prepared");
				}
				// markSupported is always false, so once the state checks pass, reset always
				// throws IOException.
				if (!markSupported()) {
					throw new IOException("mark/reset not supported");
				}
			}

			@Override
			public void close() {
				NcgFileImpl.this.close();
			}

			/**
			 * Does nothing, because marks are not supported.
			 */
			@Override
			public void mark(int readlimit) {
				
			}

			@Override
			public boolean markSupported() {
				
				return false;
			}
			@Override
			public int available() throws IOException 
			{
				int available;
				
				
				// Reports at most 10 KB. Example: a size of 50000 at offset 45000 gives 5000, and
				// at offset 10000 gives 10240. getCurrentFilePointer enforces the open and
				// prepared checks.
				long size = core.getContentSize(fileHandle);
				
				long offset;
				try 
				{
					offset = NcgFileImpl.this.getCurrentFilePointer();
					
					if ( size - offset >= 10 * 1024 )
						available = 10 * 1024;
					else
						available = (int)(size - offset);
				}
				catch (Ncg2Exception e) 
				{
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				return available;
			}

			@Override
			public int read() throws IOException {
				byte[] dataBuffer = new byte[1024];
				long readCount;
				try {
					// Reads a single byte through a 1024-byte scratch buffer, and 0 bytes read
					// means end of stream. & 0xFF maps byte -1 to 255, so only a real end returns
					// -1.
					readCount = NcgFileImpl.this.read(dataBuffer, 1L);
				}
				catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				if(readCount <= 0)
				{
					return -1;
				}
				return  dataBuffer[0] & 0xFF;
			}

			@Override
			public int read(byte[] b) throws IOException {
				return this.read(b, 0, b.length);
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {

				// Only the upper bound is checked. Data is read into a scratch array the size of
				// b, and the first len bytes are copied to b from off onward; off 10 and len 20
				// fill b[10..29]. With len 0 the result is 0, not -1.
				if(b.length < off+len)
				{
					throw new IndexOutOfBoundsException("Too long length");
				}

				byte[] dataBuffer = new byte[b.length];

				long readCount;
				try {
					readCount = NcgFileImpl.this.read(dataBuffer, len);
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				for(int i = 0; i < len; i++)
				{
					if(off + i >= off+len)
					{
						break;
					}
					b[off + i] = dataBuffer[i];
				}

				if(readCount <= 0 && len > 0)
				{
					return -1;
				}
				return (int)readCount;
			}

		}

		@Override
		public InputStream getInputStream()
		{
			// Each call builds a new stream, but all of them share this file's pointer and state.
			return this.new NcgFileInputStream();
		}

		

		public int applyLicense() 
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}

			// For local paths, the header is parsed again before the license is set. Remote paths
			// skip this.
			if(!Util.isHttp(contentPath)) 
			{ 
				extractCidFromFile(contentPath); 
				getHeaderInfo(contentPath); 
			} 

			int errCode = core.setLicense(fileHandle);
			// This code is treated as success.
			if(errCode == -268433871)	{
				errCode = 0;
			}
			
			// These are the codes mapLicenseValidation reports as BeforeStartDate and
			// ExpiredLicense. The current secure time is logged so it can be compared with the
			// license dates.
			if (-268433903 == errCode || 
				-268433902 == errCode )
			{
				String packageNameForLog = logTag;
				String secureTime = getCurrentSecureTime();
				Log.e(packageNameForLog, "[NCG_SetLicense] Current GMT Time ["+secureTime+"]");
			}

			return errCode;
		}

	}

	private HeaderProbeResult probeHeader(String url) throws Ncg2HttpException
	{
		InputStream in = null;
		HeaderProbeResult result = new HeaderProbeResult();
		HttpURLConnection connection = null;
		try
		{
			// Requests only the first 2048 bytes, with 3 second connect and read timeouts. Both
			// 200 and 206 are accepted, because a server may ignore Range.
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestProperty("Range", "bytes=0-2047");
			connection.setRequestMethod("GET");
			int timeoutLength = 3000;
			connection.setConnectTimeout(timeoutLength);
			connection.setReadTimeout(timeoutLength);
			connection.connect();


			int responseCode = connection.getResponseCode();
			String respMsg = connection.getResponseMessage();


			if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL)
			{
				throw new Ncg2HttpException(url, respMsg, responseCode);
			}

			String byteRange = connection.getHeaderField("Content-Range");
			if(byteRange != null)
			{
				// "bytes 0-2047/123456" splits on "/" into a total size of 123456. A non-numeric
				// total throws NumberFormatException, which is not wrapped.
				String[] fileSizeStr = byteRange.split("/");
				if(fileSizeStr.length > 1)
				{
					result.fileSize = Long.parseLong(fileSizeStr[1]);
				}
			}

			in = connection.getInputStream();

			int bufferLength = 2048;
			int count = 0;
			while(true)
			{
				// Keeps reading until the stream ends or at least 2047 bytes are in. Example:
				// reads of 1000, 1000 and 48 stop at 2048.
				int byteRead = in.read(result.headerBytes, count, bufferLength - count);


				if(byteRead <= 0)
				{
					break;
				}
				count += byteRead;
				if(count < (bufferLength-1))
				{
					continue;
				}

				break;
			}


			result.headerLength = count;

		}

		catch (IOException e) {
			// Any I/O failure, timeouts included, becomes Ncg2HttpException with status -1.
			throw new Ncg2HttpException(e, url, e.getMessage(), -1);
		}
		finally
		{
			// Errors closing the stream are only printed, and the connection is disconnected
			// either way.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}


	private boolean isNcgFileCheck(String contentFilePath, boolean isRemoteContent) throws Ncg2HttpException
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Remote content is judged by probing its first bytes over HTTP. The whole 2048-byte
		// buffer goes to the core, not just headerLength bytes.
		if (isRemoteContent) {
			
			if(headerCache == null || headerCache.url.compareTo(contentFilePath) != 0)
			{
				headerCache = probeHeader(contentFilePath);
				
			}
			
			return core.isNcgHeader(headerCache.headerBytes) == 1 ? true : false;
		} else {
			
			int ncgCheckResult = core.isNcgFile(contentFilePath); // 0 : None Ncg , 1 : Ncg File

			if ( ncgCheckResult == 1 ) {
				return true;
			}

			return false;
		}



	}

	/**
	 * The core returns 1 for a positive result, and any other value gives false. The type-A check
	 * below follows the same convention.
	 */
	@Override
	public boolean isPallyconFile(String contentFilePath){
		
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		
		// 1: 검증 성공
		if (core.isPallyconFile(contentFilePath) == 1)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean checkMethodTypeA(String contentFilePath){
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		if (core.checkMethodTypeA(contentFilePath) == 1)
			return true;
		else
			return false;
	}
	
	@Override
	public String readPallyconInternalInfoTypeA(){
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Null and empty results both come back as "".
		String result = core.readPallyconInternalInfoTypeA();
		if(null == result || result.equals("")) { result = ""; }
		return result;
	}

	@Override
	public String readPallyconInfoTypeA(){
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		String result = core.readPallyconInfoTypeA();
		if(null == result || result.equals("")) { result = ""; }
		return result;
	}

	@Override
	public String readPallyconInfoTypeB(){
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Newlines are removed from the core's string before the empty check.
		String result = core.readPallyconInfoTypeB().replace("\n", "");
		if(null == result || result.equals("")) { result = ""; }
		return result;
	}

	@Override
	public boolean isNcgContent(String contentFilePath) throws Ncg2Exception
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Playlists are judged by their extracted key file. Other paths go to the local file check
		// or the HTTP probe, depending on Util.isHttp.
		if(contentFilePath.indexOf(".m3u8") != -1) 
		{
			M3U8KeyFileExtractor extractor = new M3U8KeyFileExtractor();
			try {
				extractor.doExtract(contentFilePath);
			} catch (IOException e) {
				e.printStackTrace();
				throw new Ncg2Exception(e);
			}
			return extractor.isNcgContent();
		}
		else 
		{
			boolean isRemoteContent = Util.isHttp(contentFilePath);

			return isNcgFileCheck(contentFilePath, isRemoteContent);

		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public boolean isLicenseValid(String contentFilePath) throws Ncg2Exception
	{
		// Unlike isNcgContent, this has no playlist branch and goes straight to the file or HTTP
		// check. Only ValidLicense gives true; any other result, such as ScreenRecorderDetected,
		// gives false.
		boolean isNcgFile = isNcgFileCheck(contentFilePath, Util.isHttp(contentFilePath));

		if(isNcgFile == false)
		{
			return false;
		}

		if(checkLicenseValid(contentFilePath) == LicenseValidation.ValidLicense)
		{
			return true;
		}

		return false;
	}

	@Override
	public String downloadAndDecryptByNcgSdkPrivateKey(String requestUrl)
	{
		try
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			String[] response = new String[1];
			// The core fills response[0]. One code becomes Ncg2HttpException with status -1, and
			// any other nonzero code becomes an Ncg2Exception reported to the listener.
			int errCode = core.downloadAndDecryptByNcgSdkPrivateKey(requestUrl, httpCallbackWrapper, response);

			if(errCode == -268435192)
			{
				String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode);
				throw new Ncg2HttpException(requestUrl, "Failed to send a custom request : " + errorMsg, -1);
			}
			if(errCode != 0)
			{
				String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode);
				Ncg2Exception exception = new Ncg2Exception("Failed to send a custom request : " + errorMsg, errCode);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			return response[0];
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	@Override
	public String sendCustomChannelRequest(String requestUrl, String requestBody)
	{
		try
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			String[] response = new String[1];
			int errCode = core.sendCustomChannelRequest(requestUrl, requestBody, httpCallbackWrapper, response);

			// For this code, the core's last server error code and message and the raw request and
			// response data are attached to the exception. The acquire methods treat the same code
			// the same way.
			if(errCode == -268427261)
			{
				int lastErrorCode = core.getLastServerErrorCode();
				String lastServerErrorMsg = core.getLastServerErrorMsg();
				String lastRequestMsg = core.getLastRequestRowData();
				String lastRequestMsgFair = core.getLastRequestPlainData();
				String lastResponseMsg = core.getLastResponseRowData();
				String message = String.format("[PKI] Failed to send a custom request. ErrorCode: [%d], ErrorMsg: [%s] ", lastErrorCode, lastServerErrorMsg);
				Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(message, lastErrorCode, lastServerErrorMsg, lastRequestMsg, lastRequestMsgFair, lastResponseMsg);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			if(errCode == -268435192)
			{
				String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode);
				throw new Ncg2HttpException(requestUrl, "Failed to send a custom request : " + errorMsg, -1);
			}
			if(errCode != 0)
			{
				String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode);
				Ncg2Exception exception = new Ncg2Exception("Failed to send a custom request : " + errorMsg, errCode);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			return response[0];
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	@Override
	public void acquireLicenseByCID(String contentID, String salt, String userID, String licenseUrl)
	{
		// Delegates with runtime false.
		acquireLicenseByCID(contentID, salt, "", userID, licenseUrl, false);
	}

	@Override
	public void acquireLicenseByCID(String contentID, String salt, String userID, String sid, String licenseUrl)
	{
		acquireLicenseByCID(contentID, salt, userID, sid, licenseUrl, false);
	}

	/**
	 * Chooses a channel per license URL, and unseen URLs start with PKI. If the PKI download
	 * returns -268427260, the request is retried through LicenseRequest (DH), and DH is recorded
	 * for the still-unseen URL so later calls go straight to DH. A successful DH request also
	 * refreshes secure time. Errors are then mapped to network, server-response, storage, DH
	 * server-result or generic exceptions.
	 */
	@Override
	public void acquireLicenseByCID(String contentID, String salt, String userID, String sid, String licenseUrl, boolean runtime)
	{
		try
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}

			String secureMethod;
			// contains is read before the request. The choice is recorded only for URLs not yet in
			// the map, so a URL already mapped to PKI keeps PKI even after a fallback to DH.
			boolean contains = secureChannelMethods.containsKey(licenseUrl);

			if(contains == false)
			{
				secureMethod = "PKI";
			}
			else
			{
				secureMethod = secureChannelMethods.get(licenseUrl);
			}

			int errCode = -1;
			if(secureMethod.compareTo("DH") == 0)
			{
			    
				LicenseRequest request = this.new LicenseRequest(contentID, salt, sid, licenseUrl, runtime);
				errCode = request.requestLicense();
				
				if(errCode == 0)
				{
					updateSecureTime();
				}
			}
			else 
			{
				if(secureMethod.compareTo("PKI") == 0)
				{
					
					errCode = core.downloadLicense(salt,
							contentID,
							userID,
							sid,
							appContext.getPackageName(),
							licenseUrl,
							runtime,
							httpCallbackWrapper);
					
					if(errCode == -268427260)
					{
						secureMethod = "DH";
						LicenseRequest request = this.new LicenseRequest(contentID, salt, sid, licenseUrl, runtime);
						errCode = request.requestLicense();
						
						if(errCode == 0)
						{
							updateSecureTime();
						}
					}
				}
				else
				{
					RuntimeException exception = new RuntimeException("Unknown secure channel method ["+secureMethod+"]");
					if(exceptionalEventListener != null) { exceptionalEventListener.logException(exception); }
					throw exception;
				}
				
			
			}
			
			if(contains == false) {
				secureChannelMethods.put(licenseUrl, secureMethod);
			}
			// Read after the request, so error messages carry the core's latest text.
			String lastErrorMsg = core.getLastErrorMsg();
			
			
			// This network failure code is also what LicenseRequest returns for unexpected
			// exceptions.
			if(errCode == -268435192)
			{
				String errMsg = String.format("Network error occurred.\nFailed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\n", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg, android.os.Build.VERSION.RELEASE);
				throw new Ncg2HttpException(licenseUrl, errMsg, -1);
			}
			else if(errCode == -268427261)
			{
				int lastErrorCode = core.getLastServerErrorCode();
				String lastServerErrorMsg = core.getLastServerErrorMsg();
				String lastRequestMsg = core.getLastRequestRowData();
				String lastRequestMsgFair = core.getLastRequestPlainData();
				String lastResponseMsg = core.getLastResponseRowData();
				String message = String.format("[PKI] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s], lastErrorMsg : [%s] \nRequest Data : [%s]\n\nRequest Row Data : [%s]\n\nResponse Row Data : [%s]\n\n", lastErrorCode, lastServerErrorMsg, lastErrorMsg, lastRequestMsgFair, lastRequestMsg, lastResponseMsg);
				Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(message, lastErrorCode, lastServerErrorMsg, lastRequestMsg, lastRequestMsgFair, lastResponseMsg);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			else if(errCode == -268427264 || errCode == -268427263)
			{
				// The second code of this pair is what LicenseRequest.postRequestMsg returns on an
				// IOException. The message adds the external storage path.
				String errMsg = String.format("Failed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\nSDCard Path : [%s]\n", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg, android.os.Build.VERSION.RELEASE, Environment.getExternalStorageDirectory().getAbsolutePath());
				Exception exception = new Ncg2Exception(errMsg);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			else if (errCode != 0) {
				// On the DH channel, a code from 1000 to 9999 is the result value parsed from the
				// server's response and is reported with the server's message.
				if(secureMethod.compareTo("DH") == 0 && isDhErrorCode(errCode)) {
					String message = lastServerMessage;
					Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(String.format("[DH] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s] ", errCode, message), errCode, message);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}
					throw exception;
				}
				else
				{
					String errMsg = String.format("Failed to acquire ncg license by cid\nErrorMsg : [%s], LastError: [%s]", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg);
					Ncg2Exception exception = new Ncg2Exception(errMsg, errCode);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}

					throw exception;
				}
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}

	}

	/**
	 * license 서버에 토큰으로 라이선스 요청
	 */
	@Override
	public void acquireLicenseByToken(String contentID, String salt, String userID, String sid, String licenseUrl, boolean runtime)
	{
		// Supports PKI only. A URL that acquireLicenseByCID has already recorded as DH makes this
		// throw a RuntimeException for an unknown channel. Otherwise errors are mapped as in
		// acquireLicenseByCID.
		try
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			String secureMethod;
			boolean contains = secureChannelMethods.containsKey(licenseUrl);
			if(contains == false)
			{
				secureMethod = "PKI";
			}
			else
			{
				secureMethod = secureChannelMethods.get(licenseUrl);
			}
			int errCode = -1;

			if(secureMethod.compareTo("PKI") == 0)
			{
				errCode = core.downloadLicenseByToken(salt,
						contentID,
						userID,
						sid,
						appContext.getPackageName(),
						licenseUrl,
						runtime,
						httpCallbackWrapper);
				
			}
			else
			{
				RuntimeException exception = new RuntimeException("Unknown secure channel method ["+secureMethod+"]");
				if(exceptionalEventListener != null) { exceptionalEventListener.logException(exception); }
				throw exception;
			}
			if(contains == false) {
				secureChannelMethods.put(licenseUrl, secureMethod);
			}
			String lastErrorMsg = core.getLastErrorMsg();
			if(errCode == -268435192)
			{
				String errMsg = String.format("Network error occurred.\nFailed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\n", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg, android.os.Build.VERSION.RELEASE);
				throw new Ncg2HttpException(licenseUrl, errMsg, -1);
			}
			else if(errCode == -268427261)
			{
				int lastErrorCode = core.getLastServerErrorCode();
				String lastServerErrorMsg = core.getLastServerErrorMsg();
				String lastRequestMsg = core.getLastRequestRowData();
				String lastRequestMsgFair = core.getLastRequestPlainData();
				String lastResponseMsg = core.getLastResponseRowData();
				String message = String.format("[PKI] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s], lastErrorMsg : [%s] \nRequest Data : [%s]\n\nRequest Row Data : [%s]\n\nResponse Row Data : [%s]\n\n", lastErrorCode, lastServerErrorMsg, lastErrorMsg, lastRequestMsgFair, lastRequestMsg, lastResponseMsg);
				Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(message, lastErrorCode, lastServerErrorMsg, lastRequestMsg, lastRequestMsgFair, lastResponseMsg);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			else if(errCode == -268427264 || errCode == -268427263)
			{
				String errMsg = String.format("Failed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\nSDCard Path : [%s]\n", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg, android.os.Build.VERSION.RELEASE, Environment.getExternalStorageDirectory().getAbsolutePath());
				Exception exception = new Ncg2Exception(errMsg);
				if(exceptionalEventListener != null)
				{
					exceptionalEventListener.logException(exception);
				}
				throw exception;
			}
			else if (errCode != 0) {
				if(secureMethod.compareTo("DH") == 0 && isDhErrorCode(errCode)) {
					String message = lastServerMessage;
					Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(String.format("[DH] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s] ", errCode, message), errCode, message);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}
					throw exception;
				}
				else
				{
					String errMsg = String.format("Failed to acquire ncg license by cid\nErrorMsg : [%s], LastError: [%s]", Ncg2CoreErrorCode.getErrorMsgFromErrCode(errCode), lastErrorMsg);
					Ncg2Exception exception = new Ncg2Exception(errMsg, errCode);
					if(exceptionalEventListener != null)
					{
						exceptionalEventListener.logException(exception);
					}

					throw exception;
				}
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
		
	}

	@Override
	public void acquireLicenseByPath(String contentFilePath, String userID, String sid)
	{
		acquireLicenseByPath(contentFilePath, userID, sid, false);
	}

	@Override
	public void acquireLicenseByPath(String contentFilePath, String userID, String sid, boolean runtime)
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		// Content ID, site ID and license URL all come from the file header.
		HeaderInformation headerInfo = getHeaderInfo(contentFilePath);
		acquireLicenseByCID(headerInfo.contentID, userID, headerInfo.siteID, sid, headerInfo.acquisitionURL, runtime);
	}

	/**
	 * The range is inclusive: 1000 and 9999 qualify, while 999 and 10000 do not.
	 */
	private boolean isDhErrorCode(int errCode) {
		return errCode >= 1000 && errCode <= 9999;
	}

	private boolean hasErrorCode(int errCode) {
		return errCode != 0;
	}

	@Override
	public void addLicense(String contentID, String siteID, String userID, String sid, int playCounut, int periodHours, int totalCount, boolean runtime) {
		// Forwarded without the init check used elsewhere.
		core.addLicense(contentID, siteID, userID, sid, playCounut, periodHours, totalCount, runtime);
	}
	
	@Override
	public void addLicense(String contentID, String siteID) {
		core.addLicense(contentID, siteID);
	}

	/**
	 * Performs one DH license round trip: the core builds the request, it is POSTed, and the core
	 * parses and saves the reply. Errors come back as codes, never as exceptions, for
	 * acquireLicenseByCID to map.
	 */
	class LicenseRequest
	{
		String contentId;
		String siteId;
		String userId;
		String url;
		private boolean saveLicense;
		String responseText = "";

		/**
		 * Arguments are stored in order: the second becomes siteId and the fourth becomes url.
		 * runtime is later passed to LicMgr_ParseAndSaveROMsg as its second argument.
		 */
		LicenseRequest(String contentID, String salt, String userID, String licenseUrl, boolean runtime)
		{
			this.contentId = contentID;
			this.siteId = salt;
			this.userId = userID;
			this.url = licenseUrl;
			this.saveLicense = runtime;
		}

		int requestLicense()
		{
			if(core == null)
			{
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}

			// The core writes up to 2048 bytes and puts the length in requestMsgLen[0].
			byte[] requestMsg = new byte[2048];
			int[] requestMsgLen = new int[2];
			int returnCode = core.LicMgr_MakeContentsRORequestMsg(contentId, siteId, userId, requestMsg, requestMsgLen);


			if(hasErrorCode(returnCode))
			{
				return  returnCode;
			}

			returnCode = postRequestMsg(requestMsg, requestMsgLen[0], url);

			if(hasErrorCode(returnCode))
			{
				logErrorCode("NCG_GetContentsLicense()", returnCode);
				return  returnCode;
			}

			// responseText was filled by postRequestMsg.
			returnCode = core.LicMgr_ParseAndSaveROMsg(responseText, saveLicense);

			return returnCode;
		}

		private int postRequestMsg(byte[] requestMsg, int requestMsgLen, String licenseUrl)
		{

			// Each request byte is cast to a char one at a time to build the posted string.
			char[] message = new char[requestMsgLen];
			for(int i = 0 ; i< requestMsgLen; i++)
			{
				message[i] = (char)requestMsg[i];
			}

			String message_ = String.copyValueOf(message); 

			message_.trim();

			logInfo("URL     : "+licenseUrl);

			logInfo("Post Msg: "+message_);

			OutputStreamWriter wr= null;
			BufferedReader rd= null;
			try 
			{
				int timeoutLength = 3000;
				URL url = new URL(licenseUrl);
				// Uses 3 second timeouts. setDoOutput makes the connection send the written
				// message as the request body.
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(timeoutLength);
				conn.setReadTimeout(timeoutLength);
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(message_);
				wr.flush();

				// The reply is decoded as EUC-KR, its lines are joined with no separator, and the
				// result is trimmed.
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "euc-kr"));
				String line;
				responseText = "";
				do {
					line = rd.readLine();
					if ( line != null ) 
						responseText += line;
				} while (line != null);

				responseText = responseText.trim();

				logInfo("RO: "+responseText);

				// lastServerMessage is stored before the result is parsed, so it is updated even
				// when parsing then fails.
				lastServerMessage = Util.parserAttr(responseText, "response", "message");
				String xmlResult = Util.parserAttr(responseText,"response", "result");
				xmlResult = xmlResult.replace("'", "").replace("\"", ""); // strip quotes around the result value


				logInfo("result : " + xmlResult);
				logInfo("message : "+lastServerMessage);
				// A result attribute of '0' becomes 0, which is success. Non-numeric text throws
				// NumberFormatException, which is caught below.
				int returnCode = Integer.valueOf(xmlResult);
				return returnCode;
			} 
			catch(SocketTimeoutException e)
			{
				// SocketTimeoutException extends IOException, so it must be caught before the
				// IOException handler to get its own code.
				e.printStackTrace();
				String packageNameForLog = logTag;
      			Log.d(packageNameForLog, "[NCG_ProcessPostMsg] Timeout : " + e.getMessage());
				return -251658236;
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				String packageNameForLog = logTag;
      			Log.d(packageNameForLog, "[NCG_ProcessPostMsg] NCGERR_INVALID_XML_RESPONSE : " + e.getMessage());
				return -268434678;
			}
			catch(IOException e) 
			{  
				logInfo("[NCG_ProcessPostMsg] Error : " + e.getMessage());
				e.printStackTrace();
				String packageNameForLog = logTag;
      			Log.d(packageNameForLog, "[NCG_ProcessPostMsg] Error : " + e.getMessage());
				// This code is one of the pair that acquireLicenseByCID reports with the external
				// storage path.
				return -268427263;
			}
			catch(Exception e) 
			{
				logInfo("[NCG_ProcessPostMsg] Error : " + e.getMessage());
				e.printStackTrace();
				String packageNameForLog = logTag;
      			Log.d(packageNameForLog, "[NCG_ProcessPostMsg] Error : " + e.getMessage());
				// acquireLicenseByCID turns this code into Ncg2HttpException.
				return -268435192;
			}
			finally {

				// The writer and reader are closed separately, so a failure closing one still lets
				// the other close.
				if(wr != null)
				{
					try {
						wr.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}

				if(rd != null)
				{
					try {
						rd.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * Path of the most recently opened NcgFileImpl, read by prepare and applyLicense.
	 */
	private String contentPath;
	/**
	 * True from SecureTimeTask.onPreExecute until its background work ends. release skips
	 * core.clear while it is set.
	 */
	private boolean initializing;
	/**
	 * Defaults to true. When false, checkLicenseValidByCID skips screen-recorder detection.
	 */
	boolean screenRecorderCheck;

	/**
	 * The policy's count of execution limit, set in init and passed to the core by
	 * updateSecureTime.
	 */
	private int executionLimit;
	/**
	 * Created in the constructor and registered with the core on every init.
	 */
	private NcgSdkHelperCallback helperCallback;
	/**
	 * Resolved during init and returned by getSecureDeviceID.
	 */
	private String secureDeviceId;


	/**
	 * prepareCencDecrypt creates and prepares a native context, and setLicense binds a license to
	 * it. decryptCencSample needs both, and clearCencDecrypt undoes everything. licensed is
	 * cleared whenever prepare or setLicense starts, so the license must be set again after each
	 * prepare.
	 */
	private class CencDecryptor implements NcgCenc
	{
		private boolean prepared;
		private boolean licensed;
		private long cencContext;


		private CencDecryptor() {
			prepared = false;
			licensed = false;
		}
		@Override
		public int setLicense(String contentID, String sid) 
		{
			
			try 
			{
				// Cleared first, so a failed call leaves no license in effect.
				licensed = false;

				if(prepared == false)
				{
					throw new Ncg2CencException("Ncg2Cenc is not prepared.\nprepareCencDecrypt() is required.");
				}

				int error = core.setLicenseForCenc(cencContext, contentID, sid);

				// These are the same codes applyLicense checks. The secure time is logged for
				// comparison with the license dates.
				if(-268433903 == error || 
				   -268433902 == error )
				{
					String packageNameForLog = logTag;
					String secureTime = getCurrentSecureTime();
					Log.e(packageNameForLog, "[NCG_SetLicense] Current GMT Time ["+secureTime+"]");
				}

				if(error != 0)
				{
					String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(error);
					String info = Ncg2AgentImpl.this.getLicenseInfoByCID(contentID, sid).toString();
					Ncg2InvalidLicenseException exception = new Ncg2InvalidLicenseException(errorMsg, error, contentID, "", info);
					if(exceptionalEventListener != null) { exceptionalEventListener.logException(exception); }
					throw exception;
				}

				licensed = true;

				return error;

			}
			catch (Throwable t)
			{
				throw sneakyThrow(t);
			}
		}
		@Override
		public int prepareCencDecrypt() throws Ncg2CencException 
		{
			// If already prepared with a live context, this returns 0 at once, but licensed has
			// already been cleared. Otherwise a new context is created and prepared. On failure
			// prepared stays false and Ncg2CencException is thrown.
			licensed = false;

			if(prepared != true || cencContext == 0)
			{
				cencContext = core.createNcgCencContext();


			}
			else
			{
				return 0;
			}


			

			int error = core.prepareCencDecrypt(cencContext);

			if(error != 0)
			{
				prepared = false;
				throw new Ncg2CencException("Failed to prepare.");
			}

			prepared = true;
			return error;

		}


		/**
		 * Requires prepare, a license and a 16-byte IV. The output has the same length as
		 * sampleData, and bytes past the last subsample stay 0.
		 */
		@Override
		public byte[] decryptCencSample(byte[] initVector, int subsampleCount,
				int[] bytesOfClearData,	int[] bytesOfEncryptedData, byte[] sampleData) throws Ncg2CencException
		{
			if(prepared != true)
			{
				throw new Ncg2CencException("Ncg2Cenc is not prepared.\nprepareCencDecrypt() is required.");
			}

			if(licensed != true)
			{
				throw new Ncg2CencException("No license is set.\nsetLicense() is required.");
			}

			byte[] decryptedSample = new byte[sampleData.length];


			byte[] encryptedSampleData = new byte[sampleData.length];

			

			if(initVector.length != 16)
			{
				throw new Ncg2CencException(String.format("IV length is [%d] bytes. It must be 16 bytes.", initVector.length));
			}


			int i;
			int len = 0;

			// gather the encrypted parts of all subsamples (clear and encrypted parts alternate)
			int totalEncryptedDataSize = 0;
			// Example: clear sizes [4, 2], encrypted sizes [10, 6] and a 22-byte sample. This pass
			// copies sample[4..13] to enc[0..9], then sample[16..21] to enc[10..15], for a total
			// of 16. The core then decrypts those 16 bytes in one call.
			for(i = 0; i < subsampleCount; i++)
			{
				len += bytesOfClearData[i];
				System.arraycopy(sampleData, len, encryptedSampleData, totalEncryptedDataSize, bytesOfEncryptedData[i]);
				len += bytesOfEncryptedData[i];
				totalEncryptedDataSize += bytesOfEncryptedData[i];
			}

			byte[] decryptedSubsampleData = new byte[totalEncryptedDataSize];
			core.decryptCencSample(cencContext, 
					initVector, 
					encryptedSampleData, 
					totalEncryptedDataSize, 
					decryptedSubsampleData);

			int offsetInSubsamples = 0;
			int offsetInDecrypted = 0;

			// This pass rebuilds the sample with the same sizes: clear sample[0..3], decrypted
			// [0..9] into out[4..13], clear sample[14..15], then decrypted [10..15] into
			// out[16..21].
			for(i = 0; i < subsampleCount; i ++)
			{
				System.arraycopy(sampleData, offsetInSubsamples,
						decryptedSample, offsetInSubsamples, bytesOfClearData[i]);
				offsetInSubsamples += bytesOfClearData[i];
				System.arraycopy(decryptedSubsampleData, offsetInDecrypted,
						decryptedSample, offsetInSubsamples, bytesOfEncryptedData[i]);
				offsetInSubsamples += bytesOfEncryptedData[i];
				offsetInDecrypted += bytesOfEncryptedData[i];
			}

			return decryptedSample;
		}
		/**
		 * Each step checks its own state, so repeated calls do nothing further.
		 */
		@Override
		public void clearCencDecrypt() 
		{
			licensed = false;
			if ( prepared ) {
				core.clearCencDecrypt(cencContext);
				prepared = false;
			}

			if(cencContext != 0)
			{
				core.destroyNcgCencContext(cencContext);
				cencContext = 0;
			}

		}


	}

	/**
	 * The single decryptor created in the constructor and returned by getNcgCenc.
	 */
	private CencDecryptor cencHelper;

	/**
	 * Optional. Every use checks it for null, and setExceptionalEventListener(null) turns
	 * reporting off.
	 */
	NcgExceptionalEventListener exceptionalEventListener;
	
	/**
	 * Copies the core's byte buffers into the caller's char arrays: dates up to 20 bytes and
	 * options up to 256. Each copy happens only when the buffer's first byte is nonzero. An error
	 * code is logged, not thrown, and getLicenseInfoByCID ignores the return value.
	 */
	private int fillLicenseInfo(String contentID, String sid, char[] start_date, char[] end_date, int[] verification, long[] playduration, long[] playTotalcount, long[] playRemaincount, char[] extraInfo) 
	{
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		byte[] start_date_ = new byte[20];
		byte[] end_date_  = new byte[20];
		byte[] call_opt_ = new byte[256];

		int ret = core.getLicenseInfoExByCID(contentID, sid, start_date_, end_date_, verification, playduration, playTotalcount, playRemaincount, call_opt_);

		if(hasErrorCode(ret))
		{	
			logErrorCode("NCG_GetLicenseInfo()", ret);
		}

		if(start_date_[0] != 0 )
		{
			for ( int i = 0 ; i < start_date_.length ; i++) {
				start_date[i] = (char)start_date_[i];
			}
		}        


		if(end_date_[0] != 0)
		{
			for ( int i = 0 ; i < end_date_.length ; i++) {
				end_date[i] = (char)end_date_[i];
			}
		}

		if(extraInfo != null && call_opt_[0] != 0)
		{
			for ( int i = 0 ; i < call_opt_.length ; i++) {
				extraInfo[i] = (char)call_opt_[i];
			}
		}

		return ret;
	}

	public boolean isDeviceRooted2() {
		
		 boolean ret;
		 // Any nonzero result from the core counts as rooted.
		 int isrooted = core.isDeviceRooted();
	    
		 if (isrooted == 0) {
	    	 logInfo( "isDeviceRooted() : false");
	    	 ret = false;
		} else {
	    	 logInfo ( "isDeviceRooted() : true");
	    	 ret = true;
		}
	    
	     
	     return ret;
	}
	
	/**
	 * First scans running services for a known emulator service process. With no match it falls
	 * back to the core's check, where any nonzero value means true. It needs appContext and core,
	 * which is why init calls it after core.init.
	 */
	public boolean isVirtualMachine() {
		 
		HashSet<String> VIRTUAL_DEVICES = new HashSet<String>();
		VIRTUAL_DEVICES.add("com.android.emu.coreservice");
		ActivityManager SERVICE_MGR = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> procList = SERVICE_MGR
				.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < procList.size(); i++) {
			for ( String serviceName : VIRTUAL_DEVICES) {
				if ( procList.get(i).process.equals(serviceName) ) {
					Log.d(logTag,
							procList.get(i).process + " / "
									+ serviceName);
							
					return true;					
				}
			}
		}	
		
		 boolean ret;
		 int isVirtual = core.isVirtualMachine();
	    
		 if (isVirtual == 0) {
			 Log.d(logTag, "virtual false");
	    	
	    	 ret = false;
		} else {
	    	 Log.d(logTag, "virtual true");
	    	
	    	 ret = true;
		}
	    
	     
	     return ret;
	}
	
	/**
	 * True when the device or product name has a generic x86 prefix, when the model contains
	 * "Emulator", or when any of the three listed sysfs device nodes exists.
	 */
	private boolean isEmulator() {

		String model = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		String product = android.os.Build.PRODUCT;

		File file = new File("/sys/devices/virtual/misc/bst_gps");
		boolean result_gps_dev_exist = false;
		if (file.exists()) {
			result_gps_dev_exist = true;
		}
		else {
			result_gps_dev_exist = false;
		}

		file = new File("/sys/devices/virtual/misc/bst_ime");
		boolean result_ime_dev_exist = false;
		if (file.exists()) {
			result_ime_dev_exist = true;
		}
		else {
			result_ime_dev_exist = false;
		}

		file = new File("/sys/devices/virtual/misc/bstpgaipc");
		boolean result_pga_dev_exist = false;
		if (file.exists()) {
			result_pga_dev_exist = true;
		}
		else {
			result_pga_dev_exist = false;
		}

		if (device.startsWith("generic_x86")
				|| product.startsWith("sdk_google_phone_x86")
				|| model.contains("Emulator") || result_gps_dev_exist || result_ime_dev_exist || result_pga_dev_exist ) {
			return true;
		}	

		return false;

	}

	@Override
	public String getCurrentSecureTime() {
		
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		
		// Requires init. The format is whatever string the core returns.
		String secureTime = core.getCurrentSecureTime();
		return secureTime;
	}

	@Override
	public Ncg2LocalWebServer getLocalWebServer() {
		// Null before the first init.
		return localWebServer;
	}

	@Override
	public String getSecureDeviceID() {
		
		// Null before init. After init it holds the ID resolved there.
		return secureDeviceId;
	}

	@Override
	public void decreasePlayCount(String filePath) 
	{
		// Opens with prepare so the license is applied, decrements the count and closes in
		// finally, even when open or the decrement fails. The decrement's return code is not
		// checked.
		NcgFile file = createNcgFile();
		
		try 
		{
			file.open(filePath, true);
			
			file.decreasePlayCount();
		} 
		finally 
		{
			file.close();
		}
	}

	@Override
	public NcgCenc getNcgCenc() 
	{		
		return cencHelper;
	}

	@Override
	public boolean isEnabledLog() {
		return logEnabled;
	}

	/**
	 * Relies on init having created the core, since there is no null check here.
	 */
	@Override
	public long getNcgCoreContext() {
		return core.getNcgCoreContext();
	}

	@Override
	public void setExceptionalEventListener(NcgExceptionalEventListener telnetListener) {
		// Passing null disables reporting.
		this.exceptionalEventListener = telnetListener;
	}

	@Override
	public NcgFile createNcgFile() {
		// Returns a new, unopened file that the caller must open.
		return new NcgFileImpl();
	}

	@Override
	public void processAfterDownload(String outputPath, String seed)
			throws Ncg2Exception {
		
		// Reads the stored CID from the file, then opens the file without a license to get the
		// header size and derive the content size. The core builds a CID from the upper-cased seed
		// and that size. The two CIDs are compared case-insensitively, and the license is added
		// only on a match.
		if(core == null)
		{
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		
	    String storedSDCardCID = extractCidFromFile(outputPath);
	    
	    NcgFile file = createNcgFile();
	    
	    file.open(outputPath, false);
	    
	    int headerSize = file.getHeaderSize();
	    
	    file.close();
	    
	    // Example: a 1,050,000-byte file with a 1,024-byte header gives a content size of
	    // 1,048,976.
	    long contentSize = new File(outputPath).length() - headerSize;
	    
	    // Upper-cased so that "ab12" and "AB12" produce the same CID.
	    String upperSeed = (new String(seed)).toUpperCase();
	    
	    String createdCID = core.SDCARDBINDING_CreateCID(upperSeed, contentSize);
	    
	    if(createdCID.compareToIgnoreCase(storedSDCardCID) != 0)
	    {
	    	String format = String.format("InputSeed(%s) is not matched with the CID(FromFile:[%s], FromRuntime:[%s]).", upperSeed, storedSDCardCID, createdCID);
	                        
	    	Ncg2Exception error = new Ncg2Exception(format);
	    	throw error;
	    }
	    
	    core.SDCARDBINDING_AddLicense(upperSeed, contentSize);
		
	}	
	
	// Screen recorder 검증기능 사용 여부 설정
	@Override
	public void enableScreenRecorderDetecting(boolean enable){
		// Read only by checkLicenseValidByCID, so it takes effect on the next check.
		screenRecorderCheck = enable;
	}

}
