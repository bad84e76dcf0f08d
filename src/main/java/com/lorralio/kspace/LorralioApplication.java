/*
 * Holds app-wide state for the app. It provides HTTPS JSON requests against a configurable host,
 * with an automatic re-login when the server reports no session. It runs a single background
 * download queue and updates a launcher badge counter. It can also clear WebView session cookies.
 * For downloads, callers add items with enqueueDownload and then call startDownload, which runs
 * one DownloadThread. That thread takes items from the head of queueIndices, streams each one to a
 * temporary file, renames it into place and reports through the listener. removeDownloads and
 * cancelDownloads edit the shared queue and volatile flags that the thread polls between reads.
 */
package com.lorralio.kspace;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.CookieManager;

import com.lorralio.common.BadgeStore;
import com.lorralio.common.HttpsClient;
import com.lorralio.common.StorageUtils;
import com.lorralio.common.UrlChecker;
import com.privofen.ncg2.DeviceManagerEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LorralioApplication extends MultiDexApplication {
    HttpFormPoster notificationHelper;

    /**
     * The host comes from a system property and falls back to the given default. The same applies
     * to wwwHost.
     */
    static String cmsHost = System.getProperty("lorralio.cmsHost", "cms.learnhub.example");
    private String logTag = "LorralioApplication";
    public static String urlPrefix = "http://";
    public static String wwwHost = System.getProperty("lorralio.wwwHost", "www.learnhub.example");
    static String baseHost = "";
    ProgressDialog progressDialog = null;

    /**
     * Static, but only assigned in onCreate, so updateBadgeCount depends on the application having
     * been created.
     */
    public static BadgeStore badgeStore;
    static int pendingCount;
    public static boolean initialized;

    public LorralioApplication() {
        super();
    }
    
    /**
     * 앱에서 HTTPS 통신을 위한 공통메서드
     */
    public JSONObject fetchJson(String pram) {
        // Any failure, including URL parsing or the post itself, is caught below and returned as
        // null, so callers can only tell success from failure by null.
        JSONObject jSONObject = null;

        try {
            // The query string of pram is copied into the posted parameters next to protocolType,
            // so "/a.crd?x=1&y" posts protocolType=https, x=1 and y="".
            HashMap<String, String> params = new HashMap();
            params.put("protocolType", "https");
            
           
        	if (pram.contains("?")) {
       			String[] queryString = pram.split("\\?");
        		
      			if(queryString[1].contains("&")) {
	    	        String[] pairs = queryString[1].split("&");
	    	        
	    	        for(String pair : pairs) {
	    	        	// A name with no "=" gets an empty value. For "a=b=c" only "b" is kept,
	    	        	// because the split yields three parts.
	    	        	String[] nameVal = pair.split("=");
	   	        		params.put(nameVal[0], String.valueOf(nameVal.length > 1 ? nameVal[1] : ""));
	    	        } 
      			 } else {
      				String[] nameVal = queryString[1].split("=");
      				params.put(nameVal[0], String.valueOf(nameVal.length > 1 ? nameVal[1] : ""));
      			 }
      		}
        	String url = pram.contains("http")?pram:LorralioApplication.urlPrefix + LorralioApplication.wwwHost+pram;

            jSONObject = new HttpsClient().post(url, params, this.getApplicationContext());
        } catch(Exception e) {
          return null;
        }
        
        return jSONObject;
    }
    
    public JSONObject requestWithRetry(String url, HashMap<String, String> params) {
    	JSONObject json = null;
  	  	// Only a null response leads to another attempt, up to three in all. The break at the end
  	  	// of the loop body ends the loop after any other outcome.
  	  	int limit = 3;
  	  	
    	for(int i=0;i<limit;i++) {

    		try {
				json = new HttpsClient().post(url, params, this.getApplicationContext());
				if(json==null){
					continue;
				}else if("OK".equals(json.getString("result"))){
					break;
				} else{
					SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
					// 연결된 세션이 없음
					if(301==json.getInt("status")) {
						// An empty mobile id is sent if none was stored under "account".
						String id = sp.getString("mobileid","");
			            String osVersion = Integer.toString(Build.VERSION.SDK_INT);
			            // verName holds the package name, not a version, and is sent as p_package.
			            String verName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName; 
			            String deviceId = new DeviceManagerEx(LorralioApplication.this).getDeviceID();	 
			            
						HashMap<String, String> authParams = new HashMap();
						
						 authParams.put("mobileid", String.valueOf(id));
						 authParams.put("version", String.valueOf(osVersion));
						 authParams.put("type", "android");
						 authParams.put("p_udid", String.valueOf(deviceId));	
						 authParams.put("p_package", String.valueOf(verName));
						 authParams.put("isNewApp", "Y");							// Y : 신규 어플리케이션
						 
				         String authUrl = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mlearning/gateMobileAppLoginAuto.crd";
				         
				         // The login response is ignored; only the server-side session it creates
				         // matters here.
				         new HttpsClient().post(authUrl, authParams, this.getApplicationContext());
					}else {
						return json;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after an exception or after the 301 re-login, so neither case retries the
			// original request.
			break;
    	}
    	
    	return json;
    }




    /**
     * One queued file. key is folder plus fileName and is also the file's path under downloadDir.
     * status is 4 when queued and 3 once removed.
     */
    class DownloadItem {
        String key;
        String url;
        String folder;
        boolean exists;
        int status;

        DownloadItem()    {
            this.key = "";
            this.url = "";
            this.folder = "";
            this.exists = false;
            this.status = 0 ;
        }
    }

    String packageName = "com.lorralio.kspace";
    /**
     * Built when the field is initialised, under the app's folder on external storage, for example
     * .../Android/data/com.lorralio.kspace/files.
     */
    String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.packageName + "/files";

    /**
     * Number of bytes read per loop, so progress callbacks fire at most every 512 bytes.
     */
    int bufferSize = 512;

    /**
     * downloadQueue keeps every item enqueued, and removed ones stay in it under the key "remove".
     * queueIndices holds positions in that list in download order, with the head being the current
     * file. Both lists are guarded by the lock on queueIndices.
     */
    final ArrayList<DownloadItem> downloadQueue = new ArrayList();
    final ArrayList<Integer> queueIndices = new ArrayList();

    DownloadListener2 listener = null;

    int retryCount = 0;
    int currentTotalSize;
    int downloadedSize;
    /**
     * downloading is true while a thread owns the queue. cancelled aborts the current transfer.
     * idle is true when no thread is working, and startDownload waits for it. skipCurrent abandons
     * only the current file. modifying makes the thread pause while the queue is edited.
     * currentUrl is the key of the file in progress.
     */
    volatile boolean downloading = false;
    volatile boolean cancelled = false;
    volatile boolean idle = true;
    volatile boolean skipCurrent = false;
    volatile boolean modifying = false;
    volatile String currentUrl = "";

    private void removeHead(DownloadItem item) {
        synchronized (queueIndices) {
            // The head is removed only if it is still this item. removeDownloads may already have
            // dropped it, and this check keeps the next file from being removed by mistake.
            if (!queueIndices.isEmpty() && downloadQueue.get(queueIndices.get(0)) == item) {
                queueIndices.remove(0);
            }
        }
    }

    // 대기열의 파일을 순서대로 내려받는 스레드
    class DownloadThread extends Thread {
        DownloadThread() {
        }

        public void run() {
            // Marked busy first, so a concurrent startDownload waits on idle instead of starting a
            // second thread.
            LorralioApplication.this.downloading = true;
            LorralioApplication.this.idle = false;

            while (queueIndices.size() > 0) {
                LorralioApplication.this.currentUrl = "";

                // Gives an edit in progress one 100 ms pause; the edit itself is ordered by the
                // lock below.
                if (LorralioApplication.this.modifying) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) { }
                }

                if (queueIndices.size() > 0) {
                    DownloadItem curItem;
                    synchronized (queueIndices) {
                        if (queueIndices.isEmpty()) {
                            continue;
                        }
                        curItem = downloadQueue.get(queueIndices.get(0));
                    }

                    // Files already on disk, found by enqueueDownload or an earlier run, are
                    // dropped without any network access.
                    if (curItem.exists) {
                        removeHead(curItem);
                        continue;
                    }

                    // An unreachable URL reports onError with an empty message and stops the whole
                    // run. The remaining indices are then cleared after the loop.
                    if (!UrlChecker.isUrlAvailable(curItem.url)) {
                        if(listener != null) {
                            LorralioApplication.this.listener.onError(curItem.key, "");
                        }

                        break;
                    }

                    try
                    {
                        // Strips the last character of folder, for example "12_34/" gives "12_34",
                        // then splits on "_". An empty folder throws here, and the catch below
                        // marks the run cancelled and drops the item.
                        String[] param = curItem.folder.substring(0, curItem.folder.length() - 1).split("_");

                        // Flags are reset per file, so a cancel or skip that targeted the previous
                        // file does not affect this one.
                        LorralioApplication.this.cancelled = false;
                        LorralioApplication.this.skipCurrent = false;
                        LorralioApplication.this.currentUrl = curItem.key;
                        if (LorralioApplication.this.listener != null) {
                            LorralioApplication.this.listener.onFileStart(curItem.key);
                        }

                        File dir = new File(downloadDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Every download shares this single temporary path and recreates it empty.
                        // A partial file left by a cancel is therefore removed at the next start.
                        File secFile = new File(downloadDir+"/temp_download");

                        if (secFile.exists()) {
                            secFile.delete();
                        }
                        secFile.createNewFile();

                        URL targetUrl = new URL(curItem.url);
                        URLConnection urlConnection = targetUrl.openConnection();
                        urlConnection.connect();
                        // getContentLength is -1 when the size is unknown, and that case goes to
                        // the else branch without writing a file.
                        LorralioApplication.this.currentTotalSize = urlConnection.getContentLength();

                        if (LorralioApplication.this.listener != null) {
                            LorralioApplication.this.listener.onSize(curItem.key, LorralioApplication.this.currentTotalSize);
                        }

                        if (LorralioApplication.this.currentTotalSize > 0) {
                            InputStream input = urlConnection.getInputStream();
                            OutputStream output = new FileOutputStream(downloadDir + "/temp_download");
                            byte[] buff = new byte[bufferSize];
                            int total = 0;

                            // cancelled is checked before and after each write, and skipCurrent
                            // after each progress callback. A stop request therefore ends the file
                            // within one 512-byte read.
                            while (true) {
                                int len = input.read(buff);
                                if(len == -1) {
                                    break;
                                }

                                if(cancelled) {
                                    break;
                                }

                                total += len;
                                output.write(buff, 0, len);
                                downloadedSize = total;

                                if(cancelled) {
                                    break;
                                }

                                if (LorralioApplication.this.listener != null) {
                                    LorralioApplication.this.listener.onProgress(curItem.key, total, LorralioApplication.this.currentTotalSize);
                                }

                                if(skipCurrent) {
                                    break;
                                }
                            }

                            output.flush();
                            output.close();
                            input.close();

                            // Only a complete, uncancelled transfer replaces the target. For key
                            // "12_34/a.mp4" the target is downloadDir/12_34/a.mp4, and exists is
                            // set so the item is not fetched again.
                            if (!cancelled && !LorralioApplication.this.skipCurrent) {
                                File oriFile = new File(downloadDir + "/" + curItem.key);

                                if (oriFile.exists()) {
                                    oriFile.delete();
                                }

                                secFile.renameTo(oriFile);
                                curItem.exists = true;
                            }

                            // Stops the whole run when free space, in decimal megabytes, drops
                            // below 500. For example, 499,999,999 bytes gives 499. This break
                            // skips onFileFinished and removeHead, and the queue is cleared after
                            // the loop.
                            if (StorageUtils.getAvailableStorageSize() / 1000 / 1000 < 500) {
                                break;
                            }
                        } else {
                            Log.i("_TEST", "[DownloadThread] ============= mCurrentTotalSize : " + LorralioApplication.this.currentTotalSize);
                            Log.i("_TEST", "[DownloadThread] ============= 다운로드 파일을 찾을 수 없습니다.");
                        }

                        // Reports the file as finished even when the size was unknown. cancelled
                        // tells the listener whether the transfer was aborted.
                        if(listener != null) {
                            LorralioApplication.this.listener.onFileFinished(curItem.key, cancelled);
                        }

                        // On a skip, removeDownloads has already taken this entry out of
                        // queueIndices, so the loop moves on without removeHead.
                        if(skipCurrent) {
                            continue;
                        }

                        skipCurrent = false;
                        currentUrl = "";

                        // cancelDownloads sets idle to true to end the run after the current file.
                        if (idle) {
                            break;
                        }

                        if (queueIndices.size() > 0) {
                            removeHead(curItem);
                        }
                    } catch (Exception ex) {
                        // Any I/O or parse failure drops the item from the head of the queue and
                        // moves on to the next item.
                        LorralioApplication.this.cancelled = true;
                        removeHead(curItem);
                    }
                }
            }

            // Cleanup order: the indices are cleared, listeners are refreshed, and idle is set to
            // true last. A startDownload waiting on idle therefore starts only after this thread
            // has finished with the shared state.
            LorralioApplication.this.downloading = false;
            synchronized (queueIndices) {
                queueIndices.clear();
            }
            cancelled = false;

            if (listener != null) {
                LorralioApplication.this.listener.onRefresh();
            }

            LorralioApplication.this.idle = true;
        }
    }

    @Override
    public void onCreate() {
        //Tracker 초기화. onCreate 에서 initialize.
        Tracker.getInstance().setAppKey("YOUR_TRACKER_APP_KEY");
        // The tracker is set up before super.onCreate, ahead of any other app code.
        Tracker.getInstance().initialize(this);
        
        // The helper is created once here, with the player activity class. attachActivity and
        // initMonitoring then use it.
        notificationHelper = new HttpFormPoster(this, Ncg2MediaPlayerActivity.class);

        super.onCreate();

        // Resets download state and the shared queue list, since these fields live as long as the
        // process.
        downloading = false;
        cancelled = false;
        idle = true;
        skipCurrent = false;
        modifying = false;
        currentUrl = "";

        listener = null;
        downloadQueue.clear();

        //뱃지 변수초기화
        badgeStore = new BadgeStore(getApplicationContext());
        // Static, so it is reset for each new application instance.
        initialized = false;
        // The video screens' brightness starts from the screen's own (0-255), as a window's 0-1.
        LorralioActivity.originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;

        // From here on, fetchJson and the auto-login URL use HTTPS.
        urlPrefix = "https://";
        
        // On API 26 and later, notifications need a channel. The channel is created with this
        // fixed id, name and settings on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo 이후 버전에서는 NotificationChannel 등록 필수
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nfChannel = new NotificationChannel("MULTICAMPUS_FCM", "알림 메세지", NotificationManager.IMPORTANCE_DEFAULT);
            nfChannel.setDescription("eduportal fcm");
            nfChannel.enableLights(true);
            nfChannel.setLightColor(Color.GREEN);
            nfChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, wait 100, vibrate 200.
            nfChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            nfChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(nfChannel);
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this release and reset do not
        // run when a device kills the app.
        ServiceManager.getInstance().release();

        downloading = false;
        cancelled = false;
        idle = true;
        skipCurrent = false;
        modifying = false;
        currentUrl = "";
        downloadQueue.clear();
        super.onTerminate();
    }

    public void attachActivity(Activity activity) {
        // Forwards the activity to the helper created in onCreate.
        this.notificationHelper.setActivity(activity);
    }

    public void startDownload() {
        // Locking on the application object makes startDownload calls run one at a time. Because
        // downloading is set before the thread starts, a second call does nothing while a run is
        // active.
        synchronized (this) {
            if (!downloading) {
                cancelled = false;
                DownloadThread dt = new DownloadThread();
                downloading = true;

                try {
                    // Blocks the caller in 100 ms steps until a previous thread has set idle to
                    // true in its last step.
                    while (!idle) {
                        Thread.sleep(100L);
                    }
                    dt.start();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void cancelDownloads() {
        // Emptying both lists under the queue lock makes the running thread see an empty queue
        // once its current file ends. The cancelled flag ends that file's transfer early.
        synchronized (queueIndices) {
            downloadQueue.clear();
            queueIndices.clear();
        }
        cancelled = true;
        skipCurrent = false;
        idle = true;

        try {
            DownloadThread dt = new DownloadThread();
            dt.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public void enqueueDownload(String fileName, String folder, String url) {
        // Set first, so the download thread pauses for 100 ms before taking the lock.
        modifying = true;
        synchronized (queueIndices) {
        // A key that is already in downloadQueue is not added again, even when its file has
        // finished. Only items renamed to "remove", or a cleared queue, allow it back.
        DownloadItem tmpItem = findItem(folder + fileName);

        if (tmpItem == null) {
            DownloadItem item = new DownloadItem();
            item.key = folder + fileName;
            item.folder = folder;
            item.url = url;
            // Checked when the item is queued, so files already downloaded are skipped by the
            // thread without a request.
            item.exists = new File(downloadDir + "/" + folder + fileName).exists();
            item.status = 4;

            downloadQueue.add(item);
            // The new item is last in downloadQueue, so its position is the size minus one.
            queueIndices.add(downloadQueue.size() - 1);
        }
        }

        modifying = false;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public DownloadItem findItem(String key) {
        // Linear scan that returns the first item with an equal key, or null if none matches.
        // Removed items carry the key "remove" and do not match real keys.
        for (int i = 0; i < downloadQueue.size(); i++) {
            if (downloadQueue.get(i).key.equals(key)) {
                return downloadQueue.get(i);
            }
        }
        return null;
    }

    public void removeDownloads(String key, int type) {
        modifying = true;

        synchronized (queueIndices) {
        // Types 1 and 2 remove items. Any other type leaves the queue alone and only refreshes
        // currentUrl.
        switch(type)   {
        case 1:
        case 2:
            skipCurrent = false;


            for (int i = 0 ; i < downloadQueue.size() ; i++) {
                // Matches by prefix, so key "12_" affects both "12_34/a.mp4" and "12_35/b.mp4".
                if (downloadQueue.get(i).key.startsWith(key)) {
                    downloadQueue.get(i).status = 3;
                    downloadQueue.get(i).exists = false;
                    // The item is renamed rather than removed, so the positions stored in
                    // queueIndices still point at the same items.
                    downloadQueue.get(i).key = "remove";

                    for (int j = 0 ; j < queueIndices.size() ; j++) {
                        if (i == queueIndices.get(j)) {
                            queueIndices.remove(j) ;

                            // Position 0 is the file being downloaded. Setting both flags makes
                            // the thread stop reading, keep the temp file, and continue without
                            // removeHead.
                            if (j == 0) {
                                cancelled = true;
                                skipCurrent = true ;
                            }

                            break ;
                        }
                    }
                }
            }
            break;
        }

        if (queueIndices.size() > 0) {
            // Points currentUrl at the new head so callers see which file is next.
            currentUrl = downloadQueue.get(queueIndices.get(0)).key;
        } else {
            currentUrl = "";
        }
        }

        modifying = false;
    }

    public int getDownloadStatus(String[] keys) {
        // Every key must have been enqueued under its current name, because findItem's result is
        // used without a null check.
        int existCount = 0, successCount = 0;

        for (String key : keys) {
            DownloadItem item = findItem(key);

            if (item.exists) {
                existCount++;
            }

            if (item.status == 4) {
                successCount++;
            }
        }

        // If every key exists the result is 3. If all are only queued with status 4 it is 4.
        // Otherwise it is 3. For example, two queued keys with one file on disk give 4.
        if (existCount == keys.length) {
            return 3;
        }

        if (successCount == keys.length) {
            return 4;
        }

        return 3;
    }

    public void initMonitoring(){
        //예외 모니터링을 위해 App에서 발생된 exception을 Listener에 추가한다.
        ServiceManager.getInstance().getService().setExceptionalEventListener(Tracker.getInstance());
        ServiceManager.getInstance().register(this, notificationHelper);
    }
    
   
    /******
     *  Push 시 로컬 뱃지 카운터 증가
     */
    public static void updateBadgeCount(Context context, String action)   {
        // Without a launcher activity for this package, neither the stored count nor the badge
        // changes.
        String launcherClassName = getLauncherActivityName(context);
	
	  	if(launcherClassName == null) {
	  	    return;
	  	}
	
	  	int currentCount= 0;
	  	int newCount = 0;
	  	
	  	currentCount = badgeStore.getInt(BadgeStore.prefNameBadge);
        // A "GCM_STATUS_UPDATE" action, in any letter case, adds one, so a stored 2 becomes 3. Any
        // other action resets the count to 0.
        if(action.equalsIgnoreCase("GCM_STATUS_UPDATE")) {
        	newCount =  currentCount + 1;
        } else{
            newCount = 0;
        }
        
        badgeStore.putInt(BadgeStore.prefNameBadge, newCount);

	  	// The new count is broadcast with this package and its launcher class, so a receiver can
	  	// match it to the app icon.
	  	Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
  		intent.putExtra("badge_count", newCount);
  		intent.putExtra("badge_count_package_name", context.getPackageName());
  		intent.putExtra("badge_count_class_name", launcherClassName);
  		
  		context.sendBroadcast(intent);
	}
    
	public static String getLauncherActivityName(Context context) {
		PackageManager pm = context.getPackageManager();
	
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    
	    // Lists launcher activities from every installed app. The loop returns the first one whose
	    // package matches this app, or null if none does.
	    List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
	    
	    for (ResolveInfo resolveInfo: resolveInfoList) {
	        String pName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pName.equalsIgnoreCase(context.getPackageName())) {
	            String name = resolveInfo.activityInfo.name;
	            return name;
	        }
	    }
	    return null;
	}

	/**
	 * WebView에 있는 세션 쿠키삭제 
	 */
	public static void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();		
		// Removes only session cookies. Persistent cookies stay in the WebView cookie store.
		cookieManager.removeSessionCookie();
	}


}
