/*
 * Every screen extends this ListActivity. It sets each screen's layout from the class name and
 * keeps shared state in public statics, so any screen, or a helper made with new, reads what
 * another set. LessonLoadTask fills lessonInfo and manifestMap, then setCurrentPage picks the page
 * screen from the manifest's file types and records progress through ProgressTask. Page moves walk
 * lessonPages(), which is rebuilt from manifestMap on each call. LorralioApplication.initialized
 * switches reads and writes between the offline database and the server, and preview channels take
 * the ChannelLoadTask path to object 1, page 1.
 */
package com.lorralio.kspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.FileUtils;
import com.lorralio.common.XmlDataParser;
import com.lorralio.common.BadgeStore;
import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.DownloadStudyDb;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base of the app's screens: the course and study state that one screen hands to the next (static, since screens
 * are also created as plain helper objects with new), the page layout by class name, and the members the screens share.
 * Where a screen read a value under a name of its own, its lines were pointed at the name here.
 */
public class LorralioActivity extends ListActivity implements View.OnClickListener {

    // Course and lesson context, set before a study starts
    public static String message = "";
    /**
     * Together with message, these are sent as subj, year, subjseq and lesson in the lesson and
     * progress requests, and they make up getVoiceFileName.
     */
    public static String year = "";
    public static String authKey = "";
    public static String lesson = "";
    public static int chapter = 0;
    public static int counter = 0;
    /**
     * Set from the preview channel's movieType.
     */
    public static String movieType = "";
    public static String studyStatus = "";
    public static String previewYn = "";
    /**
     * monthString and dayString hold the object and page that LessonLoadTask opens, parsed by
     * parseIntSafe; the default "01" opens object 1, page 1.
     */
    public static String monthString = "01";
    public static String dayString = "01";
    /**
     * Sent as isAudit with the lesson request.
     */
    public static String auditYn = "";
    /**
     * Cleared when a preview channel opens its first page.
     */
    public static boolean hasNotification = false;
    public static boolean goToMain = false;
    /**
     * courseCode and cdnBaseUrl come from relativeURL and vodURL of the lesson info or the preview
     * channel.
     */
    public static String courseCode = "";
    public static String cdnBaseUrl = "";
    /**
     * The manifest's path on the host, or a full URL. A blank value from the server becomes
     * /<subj>/docs/<lesson>/manifest.xml.
     */
    public static String manifestPath = "";
    /**
     * The parsed manifest, with parallel lists under "keys", "types" and "values"; lessonPages
     * reads them. resetState swaps in an empty map.
     */
    public static HashMap manifestMap = new HashMap();
    /**
     * A full URL for the preview channel's request; if it contains server=cms, the manifest comes
     * from cmsHost.
     */
    public static String lessonId = "";
    /**
     * When set, LessonLoadTask fetches a relative manifest path from cmsHost instead of wwwHost.
     */
    public static boolean isRefreshing = false;
    /** The lesson's seek-bar hold (study-time control): seeking and moving on wait until the page is complete. */
    public static boolean isLandscape = false;
    /**
     * Set by setCurrentPage from objectStudied for the page it opens.
     */
    public static boolean isFinishedPage = false;
    public static boolean b_eduNextStudyPoint = false;
    public static boolean nextStudyPending = false;
    /** "Y" for an employment-insurance (goyong) course. */
    public static String carrierName = "";
    /** The goyong study-time limit in minutes. */
    public static String goyongControlTime = "1";
    /** The goyong time-out message. */
    public static String appId = "";
    /**
     * templateUrlBase and quizUrlBase come from the lesson info's templateURL and quizURL.
     */
    public static String templateUrlBase = "";
    public static String quizUrlBase = "";
    /** The page's main and popup file types ("template" for template pages). */
    public static String lastSelectedDate = "";
    public static String lastSelectedItem = "";
    public static boolean debugMode = false;
    public static String pendingUrl = "";
    /** The template code of the page that is open. */
    public static int retryCount = 0;
    /**
     * With openPageNo, names the open page; progressRow and PageInfoTask read both.
     */
    public static int currentObjectNo = 0;
    public static String defaultText = "";

    // Screen state carried from one screen to the next
    public static boolean enabled = true;
    public static WindowManager.LayoutParams windowParams = null;
    public static float originalBrightness = -1f;
    /** Fling thresholds: the least x velocity and the most y travel of a page fling. */
    public static int imageMaxWidth = 200;
    public static int imageMaxHeight = 250;
    public static int swipeMinVelocity = imageMaxWidth;
    public static int swipeMaxOffPath = imageMaxHeight;
    public static String loadingMessage = "잠시만 기다려 주세요...";
    public static String bufferingMessage = "동영상을 불러오는 중입니다...";
    /**
     * While set, canGotoPage refuses page moves.
     */
    public static boolean awaitingEndResponse = false;
    public static boolean isPreview = false;
    /**
     * Set by LessonLoadTask for a study and cleared by resetState. setCurrentPage records progress
     * online only while it is set; the preview channel leaves it unchanged.
     */
    public static boolean isDownloading = false;
    public static boolean isUploading = false;
    /** The right widget panel is open. */
    public static boolean isStatusBarShown = false;
    /**
     * Runtime permissions exist from API 23; the value is fixed when the class loads.
     */
    public static boolean needsPermissionCheck = Build.VERSION.SDK_INT >= 23;
    /** The goyong study time is used up (the screens set it under this name). */
    public static boolean isDebug = false;
    /**
     * Built once at class load from the external storage root; storageRoot starts with the same
     * value.
     */
    public static String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.lorralio.kspace/files";
    public static String defaultCategory = "cache";
    public static String uploadServerUrl = "";
    public static String uploadFieldName = "";
    public static String fileName = "";
    public static String filePath = "";
    public static String uploadToken = "";

    // Flags that come back from the DRM player
    public static boolean isFullscreen = false;
    public static boolean isFinishing = false;
    public static boolean isPaused = false;
    public static boolean isValid = false;
    public static boolean isNetworkAvailable = false;
    public static boolean isCompleted = false;
    public static boolean isCacheEnabled = false;
    public static boolean isPreviewPlaying = false;
    public static boolean isEnabled = false;
    public static boolean isCancelled = false;
    public static boolean isChanged = false;
    public static boolean isListShown = false;

    // Hand-over between Login, Main and StudyHome
    public static boolean isAutoLogin = false;
    public static boolean isUpdateRequired = false;
    public static String currentVersion = "";
    public static String latestVersion = "";
    public static String titleText = "";
    public static boolean isScrolling = false;
    public static String lastPageFlag = "";
    public static boolean isFirstRun = false;
    public static String sortOrder = "";
    public static String studyTimeText = "";
    public static String progressText = "";
    public static String scoreText = "";
    public static String gradeText = "";
    public static String deadlineText = "";
    public static String startDateText = "";
    public static String endDateText = "";
    public static String remarkText = "";
    public static String countryCode = "";
    public static String yearCode = "";
    public static String searchKeyword = "";
    public static boolean isEduConfirmed = false;
    public static boolean isCaptchaValid = false;
    public static String inactivityPath = null;
    public static String photoUploadUrl = "";
    public static ValueCallback<Uri[]> fileChooserCallback = null;
    public static int activeTabIndex = 0;
    public static int menuIndex = 0;
    public static String noticeText = "";
    public static String storeUrl = "";
    /**
     * groupId through movieStatus are the form fields that MovieProgressTask sends as groupcode,
     * subjcode, formno, vob and last.
     */
    public static String groupId = "";
    public static String gubun = "";
    public static String contentNo = "";
    public static int curPosition = 1;
    public static String movieStatus = "N";
    public static boolean isLocked = false;
    public static boolean isCaptchaRequired = false;
    public static boolean isMovieReady = false;
    public static boolean isBusy = false;
    public static boolean hasPendingStudyHome = false;
    public static String downloadedChapters = "";
    public static String qnaUrl = "";
    public static String attachFieldName = "";
    public static String screenMode = "";
    /**
     * openZipFile downloads into storageRoot/zipDirName.
     */
    public static String zipDirName = "zip";
    public static String storageRoot = storageDirectory;
    public static String pendingState = "";
    public static HashMap<String, HashMap<String, HashMap>> nestedCache = new HashMap<>();
    public static boolean resumeDisabled = false;
    /**
     * The current manifest's object and page elements by path. parseManifest puts them, and each
     * LessonLoadTask clears them first.
     */
    public static HashMap<String, NodeList> p2mapNodeList2MD = new HashMap<>();
    /**
     * Copied when the class loads; onCreate copies them again for each new screen, so later
     * screens see the application's current hosts.
     */
    public static String urlPrefix = LorralioApplication.urlPrefix;
    public static String wwwHost = LorralioApplication.wwwHost;

    // Per screen
    protected TextView titleView;
    protected TextView subTitleView;
    protected TextView objectView;
    protected String cookieHeader = "";
    protected String errorText = "";
    protected String lessonName = "";
    protected boolean isOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlPrefix = LorralioApplication.urlPrefix;
        wwwHost = LorralioApplication.wwwHost;
        // Screens that don't set a layout of their own get the one named after them.
        int layout = getResources().getIdentifier(getClass().getSimpleName().toLowerCase(Locale.ROOT), "layout", getPackageName());
        if (layout != 0) {
            setContentView(layout);
        }
    }

    /** Only the list screens hold a list; the others have none for ListActivity to bind. */
    @Override
    public void onContentChanged() {
        // ListActivity's own onContentChanged throws when the content has no view with id
        // android.R.id.list.
        if (findViewById(android.R.id.list) != null) {
            super.onContentChanged();
        }
    }

    public void onClick(View v) {
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void exitApp() {
        // Closes this screen and the screens below it in the task that share its affinity.
        finishAffinity();
    }

    public void showAlertDialog(String msg, DialogInterface.OnClickListener ok) {
        // Not cancelable, so only the button closes the dialog. A null listener, as LessonLoadTask
        // passes, just closes it.
        new AlertDialog.Builder(this).setTitle("알림").setMessage(msg).setCancelable(false)
                .setPositiveButton("확인", ok).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Stops a recording. A stop right after start, before any audio was captured, throws; that is only logged. */
    public static void stopRecorder(MediaRecorder recorder) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean isTablet() {
        // The large and xlarge size classes count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isShwModel() {
        return Build.MODEL != null && Build.MODEL.startsWith("SHW-M");
    }

    /** Forgets the saved sign-in, so the next start asks again. */
    public void clearAutoLogin() {
        // commit writes synchronously, so the flag is already off when Login next reads it.
        getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("saved", false).commit();
        LorralioApplication.clearCookies();
    }

    public void logout() {
        Intent intent = new Intent(this, Login.class);
        // With CLEAR_TOP, a Login already in the task is brought forward and the screens above it
        // close.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /** Carries a signed-in user on to the portal. */
    public void startDeviceCheck() {
        Intent intent = new Intent(this, Main.class);
        // With CLEAR_TOP, a Main already in the task is brought forward and the screens above it
        // close.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void openExternalLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void handleLink(String link) {
        // ACTION_DIAL expects tel:, so dial:123 becomes tel:123. The dialer opens with the number
        // but does not call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link.replace("dial:", "tel:"))));
    }

    /** The signed-in user's id (ContextWrapper already has an int getUserId()). */
    public String getAccountId() {
        return getSharedPreferences("account", Context.MODE_PRIVATE).getString("id", "");
    }

    /** The voice answer's file name, as EduContView40 builds it, so that the registration after the upload finds it. */
    public String getVoiceFileName() {
        // The fields are joined by underscores: message S, year Y, authKey 3, id u and lesson 2
        // give S_Y_3_u_2.mp4.
        return message + "_" + year + "_" + authKey + "_" + getAccountId() + "_" + lesson + ".mp4";
    }

    public String getTimeStamp() {
        // 14 digits, from year down to seconds, in the device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }

    public Uri getIntentUri(Intent intent) {
        return intent == null ? null : intent.getData();
    }

    public int parseIntSafe(String value) {
        try {
            // Null, empty or non-numeric text gives -1: "07" gives 7, "" gives -1.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Resets the study state when the portal starts again. */
    public void resetState() {
        isPreview = false;
        isDownloading = false;
        isUploading = false;
        currentObjectNo = 0;
        // The map is replaced, not cleared, so a holder of the old map keeps its contents.
        manifestMap = new HashMap();
    }

    public void showLessonInfo(JSONObject info) {
    }

    public boolean isTouchInContentArea(MotionEvent event) {
        return true;
    }

    // ---- Lesson flow (owned by the lesson work: startStudyPopup, setCurrentPage, page moves, progress) ----

    static final String OBJECT_PATH = "manifest\\objects\\object";
    static final String PAGE_PATH = "manifest\\objects\\object\\pages\\page";
    /** The page of currentObjectNo that is open. */
    public static int openPageNo = 0;
    /** The lesson's info (content paths, study-time control, gubun), from the server or the download database. */
    public static JSONObject lessonInfo = new JSONObject();
    /** The page screen that opened the chapter list; it closes when the list opens another page. */
    private static WeakReference<Activity> listOwner;

    /** Opens the lesson of the study context (message, year, authKey, lesson) at object monthString, page dayString. */
    public void startStudyPopup() {
        // The page opens later, from LessonLoadTask.onPostExecute, or an alert shows.
        new LessonLoadTask().execute();
    }

    public void startMiniPopup() {
        startStudyPopup();
    }

    /**
     * Opens a page in the screen for its template: the main file's kind in the tens, the popup's in the units
     * (EduContView10 ... EduContView43); protected video goes to EduContView. The screen that asked closes, except
     * the portal screens and the chapter list, which closes itself.
     */
    public void setCurrentPage(int objectNo, int pageNo) {
        JSONObject item = XmlDataParser.getFileInfo(manifestMap, OBJECT_PATH, objectNo, PAGE_PATH, pageNo);
        String mainType = item == null ? "" : item.optString("mainType");
        String subType = item == null ? "" : item.optString("subType");
        // For example, main mp4 with popup html gives 1*10+3 = 13, so EduContView13; a main jpg
        // alone gives 20, so EduContView20.
        int template = contentKind(mainType) * 10 + contentKind(subType);
        Class<?> screen;
        try {
            // drm leads to EduContView only when the main file has a known kind (template 10 or
            // more). A template below 10 is looked up by a one-digit name such as EduContView5.
            screen = template >= 10 && ("drm".equals(mainType) || "drm".equals(subType)) ? EduContView.class
                    : Class.forName(EduContView.class.getName() + template);
        } catch (ClassNotFoundException e) {
            showToast("과정정보가 없습니다.");
            return;
        }
        // The statics are set before startActivity, so the new screen reads this page's values
        // when it is created.
        retryCount = template;
        currentObjectNo = objectNo;
        openPageNo = pageNo;
        lastSelectedDate = mainType;
        lastSelectedItem = subType;
        isFinishedPage = objectStudied(objectNo);
        Intent intent = new Intent(this, screen);
        intent.putExtra("subjCode", message);
        intent.putExtra("objectNo", objectNo);
        intent.putExtra("pageNo", pageNo);
        intent.putExtra("jsonItem", item.toString());
        startActivity(intent);
        // Offline pages record themselves; online the page that opens in a study is recorded here.
        if (!LorralioApplication.initialized && isDownloading) {
            saveProgress(true);
        }
        Activity owner = listOwner == null ? null : listOwner.get();
        // The list's opener is reached through the weak reference; if none was stored or it was
        // already collected, nothing closes.
        if (this instanceof ChapterListPopup && owner != null) {
            owner.finish();
        }
        // Portal and list screens stay beneath the page; any other page screen closes, so moving
        // between pages does not stack page screens.
        if (!(this instanceof Main || this instanceof StudyHome || this instanceof ChapterListPopup || this instanceof OfflineStudyMain)) {
            finish();
        }
    }

    /** A page file's kind as a template digit: 1 video, 2 images, 3 web page, 4 quiz, 5 audio, 0 none. */
    static int contentKind(String type) {
        // optString gives "" for a missing key, which falls to the default, so a page without a
        // popup file adds 0.
        switch (type) {
            case "mp4": case "drm": return 1;
            case "zip": case "jpg": return 2;
            case "html": case "template": return 3;
            case "quiz": return 4;
            case "mp3": return 5;
            default: return 0;
        }
    }

    /** Whether the lesson info counts the object as studied, which lifts the study-time hold on its pages. */
    static boolean objectStudied(int objectNo) {
        JSONArray items = lessonInfo.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject object = items.optJSONObject(i);
            // Compared as text: objectNo 3 matches objectOrder "3" but not "03". The first
            // matching item decides, and no match counts as not studied.
            if (object != null && String.valueOf(objectNo).equals(object.optString("objectOrder"))) {
                return "Y".equals(object.optString("isProgress"));
            }
        }
        return false;
    }

    /** The lesson's pages in order as {objectNo, pageNo}, from the numbers of the manifest's objects and pages. */
    static ArrayList<int[]> lessonPages() {
        ArrayList<int[]> pages = new ArrayList<int[]>();
        try {
            // Entry i has its path in keys, its kind in types and its attribute map in values.
            ArrayList keys = (ArrayList) manifestMap.get("keys");
            ArrayList types = (ArrayList) manifestMap.get("types");
            ArrayList values = (ArrayList) manifestMap.get("values");
            int objectNo = 0;
            for (int i = 0; keys != null && i < keys.size(); i++) {
                if ("type".equals(types.get(i)) && (OBJECT_PATH.equals(keys.get(i)) || PAGE_PATH.equals(keys.get(i)))) {
                    // The number is the first value in the element's attribute map.
                    int number = Integer.parseInt(String.valueOf(((java.util.Map) values.get(i)).values().iterator().next()));
                    if (OBJECT_PATH.equals(keys.get(i))) {
                        // Pages belong to the last object seen: object 1 with pages 1 and 2, then
                        // object 2 with page 1, give [1,1], [1,2], [2,1]. Pages before any object
                        // get object 0.
                        objectNo = number;
                    } else if (PAGE_PATH.equals(keys.get(i))) {
                        pages.add(new int[]{objectNo, number});
                    }
                }
            }
        } catch (RuntimeException e) {
            // A bad entry, such as a non-numeric number, ends the walk, and the pages gathered so
            // far are returned.
            e.printStackTrace();
        }
        return pages;
    }

    public void selectChapter(int objectNo, int pageNo) {
        setCurrentPage(objectNo, pageNo);
    }

    /** The page dir (+1 or -1) pages on from the given one, across objects; the same page when there is none. */
    public int[] getNextPosition(int dir, int objectNo, int pageNo) {
        ArrayList<int[]> pages = lessonPages();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i)[0] == objectNo && pages.get(i)[1] == pageNo) {
                // With the list above, dir +1 from [1,2] gives [2,1]; dir -1 from [1,1] is out of
                // range and returns [1,1].
                if (i + dir >= 0 && i + dir < pages.size()) {
                    return pages.get(i + dir);
                }
                break;
            }
        }
        return new int[]{objectNo, pageNo};
    }

    /** {pages in the lesson, number of the given page in the lesson} (0 when the page is not in it). */
    public int[] getCurrentPageNo(int objectNo, int pageNo) {
        ArrayList<int[]> pages = lessonPages();
        int number = 0;
        // The number == 0 test stops the loop at the first match. For [2,1] in the list above, the
        // result is {3, 3}.
        for (int i = 0; i < pages.size() && number == 0; i++) {
            if (pages.get(i)[0] == objectNo && pages.get(i)[1] == pageNo) {
                number = i + 1;
            }
        }
        return new int[]{pages.size(), number};
    }

    /** The page's sync list: {start (seconds), value} for each popup page. */
    public ArrayList<JSONObject> getObjectPages(int objectNo, int pageNo) {
        return XmlDataParser.getSyncItems(manifestMap, OBJECT_PATH, objectNo, PAGE_PATH, pageNo);
    }

    public boolean canGotoPage() {
        return !awaitingEndResponse;
    }

    /** Records the open page (on opening it and before leaving it): offline in DownloadStudyDb, else on the server. */
    public void saveProgress(boolean enter) {
        new ProgressTask().execute();
    }

    /** The progress fields Main.reportOfflineProgress sends, for the page that is open. */
    String[] progressRow() {
        // The field order matches the query ProgressTask builds: subj, year, subjseq, lesson,
        // order, page, currentPage, contentType, gubun. currentPage is the page's 1-based position
        // in the whole lesson.
        return new String[]{message, year, authKey, lesson, String.valueOf(currentObjectNo), String.valueOf(openPageNo),
                String.valueOf(getCurrentPageNo(currentObjectNo, openPageNo)[1]), lessonInfo.optString("contentType"),
                lessonInfo.optString("gubun")};
    }

    /** Opens the right widget panel in place of the top, arrow and bottom bars. */
    public void showLayout(View v, LinearLayout rightMenu, FrameLayout top, FrameLayout arrow, FrameLayout bottom) {
        rightMenu.setVisibility(View.VISIBLE);
        // Bars passed as null are skipped, for screens that lack one.
        for (View bar : new View[]{top, arrow, bottom}) {
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
        }
        isStatusBarShown = true;
    }

    /** Closes the right widget panel and brings the bars back. */
    public void hideLayout(View v, LinearLayout rightMenu, FrameLayout top, FrameLayout arrow, FrameLayout bottom) {
        rightMenu.setVisibility(View.GONE);
        for (View bar : new View[]{top, arrow, bottom}) {
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
            }
        }
        isStatusBarShown = false;
    }

    /** The lesson's chapter list. */
    public void onList(View v) {
        isListShown = true;
        // Held weakly, so a page screen closed some other way can still be collected.
        listOwner = new WeakReference<Activity>(this);
        startActivity(new Intent(this, ChapterListPopup.class));
    }

    /** The site's common questions, in the app's web page screen. */
    public void onQuestion(View v) {
        Intent intent = new Intent(this, WebPageView.class);
        intent.putExtra("url", LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/faqList.jsp");
        startActivity(intent);
    }

    /** The guide pages again; opened from a page, the guide only closes. */
    public void onGuide(View v) {
        Intent intent = new Intent(this, GuideHome.class);
        intent.putExtra("isWidjet", true);
        startActivity(intent);
    }

    /** The download manager for this lesson, as StudyHome opens it. */
    public void onDownload(View v) {
        Intent intent = new Intent(this, DownloadMgr.class);
        intent.putExtra("code", message);
        intent.putExtra("lesson", lesson);
        intent.putExtra("status", studyStatus);
        startActivity(intent);
    }

    /** The page after the given one, through the EduContView00 relay (after the DRM player). */
    public void openRightClickContent(int objectNo, int pageNo) {
        openRelay(objectNo, pageNo, "onRightClick");
    }

    /** The page before the given one, through the EduContView00 relay. */
    public void openLeftClickContent(int objectNo, int pageNo) {
        openRelay(objectNo, pageNo, "onLeftClick");
    }

    private void openRelay(int objectNo, int pageNo, String click) {
        Intent intent = new Intent(this, EduContView00.class);
        intent.putExtra("objectNo", objectNo);
        intent.putExtra("pageNo", pageNo);
        // click names the relay's action, onRightClick or onLeftClick.
        intent.putExtra("click", click);
        startActivity(intent);
    }

    public void handleChannelResult(JSONObject result) {
    }

    // ---- Files and links from the pages ----

    /** Downloads a page's file into <storage>/Lorralio/download under the given name, then opens it. */
    public void openFileFromUrl(final String name, final String url) {
        new Thread(new Runnable() {
            public void run() {
                // Runs the download off the main thread. The name the file was saved under comes
                // back from FileUtils and is joined to the download folder path.
                final File file = new File(Environment.getExternalStorageDirectory() + "/Lorralio/download",
                        FileUtils.downloadFileToFolder(name, url));
                // The viewer must be started on the main thread, so the file is handed back with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        openLocalFile(file, FileUtils.getMimeType(file.getName()));
                    }
                });
            }
        }).start();
    }

    private void openLocalFile(File file, String type) {
        // A missing or empty file counts as a failed download.
        if (!file.isFile() || file.length() == 0) {
            showToast("파일 다운로드가 실패하였습니다.");
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), type);
        try {
            startActivity(view);
        } catch (RuntimeException e) {
            // No app opens it (or the system refuses a file Uri): say where it was saved.
            showToast("저장 위치 : " + file.getPath());
        }
    }

    /** The pages' getContentUrlDown(title, url) (StudyHome named it openFileFromUrlLogged): opens the content's link. */
    public void loadContentLink(String title, String url) {
        openExternalLink(url);
    }

    /** Downloads a zip into storageRoot/zipDirName (StudyHome clears it on resume), unpacks it and shows its first page. */
    public void openZipFile(final String url) {
        final String dir = storageRoot + "/" + zipDirName;
        new Thread(new Runnable() {
            public void run() {
                FileUtils.makeDirs(dir);
                String zip = dir + "/" + FileUtils.downloadFile(url, dir);
                // The folder is the zip path without its extension, matched in any case:
                // a/b/pages.ZIP unpacks to a/b/pages.
                File pages = new File(zip.replaceAll("(?i)\\.zip$", ""));
                List<String> names = FileUtils.copyAndListImages(zip, pages.getPath(), true);
                List<String> html = FileUtils.listFilesByExtension(pages, "html");
                // An HTML page is preferred over an image. With neither, first is null and the
                // failure message shows.
                final String first = !html.isEmpty() ? html.get(0) : names != null && !names.isEmpty() ? names.get(0) : null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (first == null) {
                            showToast("파일 다운로드가 실패하였습니다.");
                            return;
                        }
                        Intent page = new Intent(LorralioActivity.this, WebPageView.class);
                        // A file Uri of the first page inside the unpacked folder opens in the
                        // app's web page screen.
                        page.putExtra("url", Uri.fromFile(new File(pages, first)).toString());
                        startActivity(page);
                    }
                });
            }
        }).start();
    }

    /** A document link (pdf) of the study home: downloaded under its own name and opened. */
    public void downloadFile(String url) {
        // The last path segment names the saved file: .../docs/guide.pdf is saved as guide.pdf.
        openFileFromUrl(Uri.parse(url).getLastPathSegment(), url);
    }

    // ---- Tasks ----

    /**
     * The page's lesson and object titles into titleView, subTitleView and objectView. The screens started it under
     * eight names (ServiceManager, InitTask, InkaManager, …, two of which name app singletons); they call it by this one.
     */
    protected class PageInfoTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Object numbers start at 1, so object n's name is at index n-1 among the objectName
            // values.
            return new String[]{XmlDataParser.getValueAt(manifestMap, "manifest\\lessonName", 0),
                    XmlDataParser.getValueAt(manifestMap, OBJECT_PATH + "\\objectName", currentObjectNo - 1)};
        }

        @Override
        protected void onPostExecute(String[] titles) {
            TextView[] views = {titleView, subTitleView, objectView};
            for (int i = 0; i < views.length; i++) {
                // titleView and subTitleView both get the lesson name, and objectView gets the
                // object name. A missing view or title is left as it is.
                String text = titles[i == 2 ? 1 : 0];
                if (views[i] != null && text != null) {
                    views[i].setText(Html.fromHtml(text));
                }
            }
        }
    }

    /**
     * Records the open page's progress, taken when the task is made: offline in DownloadStudyDb (on the main thread,
     * as the database's other users), else on the server.
     */
    protected class ProgressTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * A field initializer, so the row is fixed on the creating thread when the task is
         * constructed, not when it runs.
         */
        final String[] row = progressRow();

        @Override
        protected void onPreExecute() {
            // Offline study writes the database in onPreExecute, on the main thread.
            if (LorralioApplication.initialized) {
                DownloadStudyDb.getInstance(LorralioActivity.this).open().saveCheckProgress(row[0], row[1], row[2], row[3],
                        row[4], row[5], row[6], row[7], row[8]);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            if (LorralioApplication.initialized) {
                // Offline, nothing is sent to the server.
                return null;
            }
            return ((LorralioApplication) getApplication()).fetchJson(LorralioApplication.urlPrefix + LorralioApplication.wwwHost
                    + "/main/mCheckProgress.crd?subj=" + row[0] + "&year=" + row[1] + "&subjseq=" + row[2] + "&lesson=" + row[3]
                    + "&order=" + row[4] + "&page=" + row[5] + "&currentPage=" + row[6] + "&contentType=" + row[7]
                    + "&gubun=" + row[8]);
        }
    }

    /** The study-time limit ran out on the open page: the time spent there is recorded as its progress. */
    protected class GoyongTimeoutTask extends ProgressTask {
    }

    /** Loads the lesson's info and manifest, then opens its first page, or the captcha when the lesson asks for one. */
    protected class LessonLoadTask extends AsyncTask<Void, Void, JSONObject> {
        ProgressDialog progressDialog;
        HashMap manifest;
        /**
         * Used offline only: the lesson info built from the download database, which
         * doInBackground returns.
         */
        JSONObject offline;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(LorralioActivity.this, null, loadingMessage);
            // Filled again from the manifest online; offline study keeps no manifest XML, so page 14 shows no titles.
            p2mapNodeList2MD.clear();
            try {
                if (LorralioApplication.initialized) {
                    // Offline study: what DownloadMgr stored with the download (read on the main thread, as elsewhere).
                    DownloadLesson le = DownloadStudyDb.getInstance(LorralioActivity.this).open().getLesson(message, lesson);
                    // The stored manifest is looked up by subject code (message), then by lesson.
                    // A missing course or lesson leaves manifest null, and the load reports no
                    // course info.
                    HashMap<String, HashMap> lessons = LorralioApplication.badgeStore.getMap(BadgeStore.prefNameXmlInfo).get(message);
                    manifest = lessons == null ? null : lessons.get(lesson);
                    // Kept as JSON, the manifest's value maps come back as other Maps; XmlDataParser reads HashMaps.
                    ArrayList values = manifest == null ? null : (ArrayList) manifest.get("values");
                    for (int i = 0; values != null && i < values.size(); i++) {
                        // Each entry is rewrapped as a HashMap in place in the same list.
                        values.set(i, new HashMap((java.util.Map) values.get(i)));
                    }
                    // Any exception in this block leaves offline null. doInBackground then returns
                    // null, and onPostExecute reports the course info as missing.
                    offline = new JSONObject().put("relativeURL", le.getRelativeURL()).put("vodURL", le.getVodURL())
                            .put("isGoyong", le.getIsGoyong()).put("isGoyongControlTime", le.getIsGoyongControlTime())
                            .put("isGoyongControlMessage", le.getIsGoyongControlMessage())
                            .put("isSeekBarHold", le.getIsSeekBarHold()).put("isExam", le.getIsExam())
                            .put("contentType", le.getContentType()).put("gubun", le.getGubun());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            if (LorralioApplication.initialized) {
                return offline;
            }
            try {
                JSONObject result = ((LorralioApplication) getApplication()).fetchJson(LorralioApplication.urlPrefix
                        + LorralioApplication.wwwHost + "/main/mLessonProgress.crd?subj=" + message + "&year=" + year
                        + "&subjseq=" + authKey + "&lesson=" + lesson + "&isAudit=" + auditYn);
                // A missing or non-OK answer ends the load with null.
                if (result == null || !"OK".equals(result.optString("result"))) {
                    return null;
                }
                JSONObject channel = result.getJSONObject("channel");
                String path = channel.optString("manifestXML");
                // A blank manifestXML falls back to the per-lesson default: subj S and lesson 2
                // give /S/docs/2/manifest.xml.
                manifestPath = path.equals("") ? "/" + message + "/docs/" + lesson + "/manifest.xml" : path;
                // A path containing :// is already absolute. Otherwise it is joined to the prefix
                // and to the cms or www host.
                manifest = parseManifest(manifestPath.contains("://") ? manifestPath : LorralioApplication.urlPrefix
                        + (isRefreshing ? LorralioApplication.cmsHost : LorralioApplication.wwwHost) + manifestPath);
                return channel;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject info) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // When loading fails, the previous lesson's statics stay as they were.
            if (info == null || manifest == null || manifest.isEmpty()) {
                showAlertDialog("과정정보가 없습니다.", null);
                return;
            }
            lessonInfo = info;
            manifestMap = manifest;
            courseCode = info.optString("relativeURL");
            cdnBaseUrl = info.optString("vodURL");
            carrierName = info.optString("isGoyong");
            String minutes = info.optString("isGoyongControlTime");
            // Only an all-digit value is kept: "30" stays, while "" or "30m" becomes "1".
            goyongControlTime = minutes.matches("[0-9]+") ? minutes : "1";
            appId = info.optString("isGoyongControlMessage");
            isLandscape = "Y".equals(info.optString("isSeekBarHold"));
            defaultText = info.optString("isExam");
            templateUrlBase = info.optString("templateURL");
            quizUrlBase = info.optString("quizURL");
            // Where the quiz pages' voice answers are uploaded (FileUtils.ProgressUploadTask).
            uploadServerUrl = info.optString("uploadURL");
            uploadFieldName = info.optString("uploadFieldName");
            // A study, not a preview: its last page ends it with the study (not preview) messages.
            isPreview = true;
            isDownloading = true;
            isUploading = false;
            if ("Y".equals(info.optString("isCaptcha"))) {
                String url = info.optString("captchaURL");
                Intent intent = new Intent(LorralioActivity.this, CaptchaWebView.class);
                // A captcha URL starting with / is joined to the www host; an absolute one is used
                // as it is.
                intent.putExtra("url", url.startsWith("/") ? LorralioApplication.urlPrefix + LorralioApplication.wwwHost + url : url);
                startActivity(intent);
            } else {
                // Without a captcha, the page in monthString and dayString opens; a non-numeric
                // value gives -1 there.
                setCurrentPage(parseIntSafe(monthString), parseIntSafe(dayString));
            }
        }
    }

    /** Sends the movie progress that insMovieProgress set (position in seconds), taken when the task is made. */
    protected class MovieProgressTask extends AsyncTask<Void, Void, JSONObject> {
        final HashMap<String, String> form = new HashMap<String, String>();

        {
            // The instance initializer reads the statics once, at construction, so later changes
            // do not reach a task already made.
            form.put("groupcode", groupId);
            form.put("subjcode", gubun);
            form.put("formno", contentNo);
            form.put("vob", String.valueOf(curPosition));
            form.put("last", movieStatus);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return ((LorralioApplication) getApplication()).requestWithRetry(LorralioApplication.urlPrefix
                    + LorralioApplication.wwwHost + "/main/mMovieProgress.crd", form);
        }
    }

	/**
	 * 미리보기 채널 정보를 받아오는 쓰레드
	 * */
	class ChannelLoadTask extends AsyncTask<Void, Void, JSONObject> 
	{
		ProgressDialog progressDialog = null;
		
		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			return fetchChannel();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleChannel(result);
		}

		protected JSONObject fetchChannel(Void... params) {
			// lessonId is itself the full request URL.
			JSONObject jobj = ((LorralioApplication)getApplication()).fetchJson(lessonId);
			return jobj;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	
		protected void handleChannel(JSONObject result) 
		{
			if(result != null)
			{
				try {
					// getString throws JSONException for a missing key, so a channel lacking any
					// key read below ends in the catch with nothing opened.
					if (result.getString("result").equals("OK")) 
					{
						String subj = result.getJSONObject("channel").getString("subj").toString();
						String lesson = result.getJSONObject("channel").getString("lesson").toString();

						//manifest
						String manifestXml = result.getJSONObject("channel").getString("manifestXML").toString();
						
						
						manifestPath  = (manifestXml.equals("")) ? "/"+subj+"/docs/"+lesson+"/"+"manifest.xml":manifestXml;
						courseCode = result.getJSONObject("channel").getString("relativeURL").toString();
						cdnBaseUrl = result.getJSONObject("channel").getString("vodURL").toString();
						
						// The channel's subj and lesson become the study context, which the
						// preview's page screens and URLs then use.
						message = result.getJSONObject("channel").getString("subj");
						LorralioActivity.lesson = result.getJSONObject("channel").getString("lesson");
						
						movieType = result.getJSONObject("channel").getString("movieType");
						
					    String dataUrl = LorralioApplication.urlPrefix+LorralioApplication.wwwHost+manifestPath;
					    
					    if(lessonId.contains("server=cms")){
					    	dataUrl = LorralioApplication.urlPrefix+LorralioApplication.cmsHost+manifestPath;
					    }
					    
					    DataFetchTask fetchTask = new DataFetchTask() {
					    	@Override
					    	protected void onPostExecute(HashMap fetched) {
					    		// Runs on the main thread after parsing; a null or empty map opens
					    		// nothing.
					    		manifestMap = fetched;
					    		if( manifestMap != null && 0 < manifestMap.size() ) 
					    		{
					    			// Only a non-empty manifest opens object 1, page 1, flagged as
					    			// a preview.
					    			isPreview = true;
					    			hasNotification = false;
					    			setCurrentPage(1, 1);
					    		}
					    	}
					    };

					    if (android.os.Build.VERSION.SDK_INT >= 11) {
		                    // On API 11 and later the parse runs on the shared thread pool instead
		                    // of the serial queue.
		                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{dataUrl});
						} else {
							fetchTask.execute(new String[0]);
						}
				    }
					else
					{
						// A non-OK answer shows the server's message in a dialog.
						new AlertDialog.Builder(LorralioActivity.this)
						.setTitle("알림")
						.setMessage(result.getString("message"))
						.setPositiveButton("확인", null)
						.show();						
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Result is Null
				Log.i(LorralioActivity.this.getLocalClassName(), "Result is null ~~~!!!!");
				showToast("서버에 연결할 수 없습니다.");
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

    /**
     * StudyHome's "home" (JS goHome): reloads the channel of lessonId as Main's goHome does. With no preview loaded
     * there is no channel to reload: it sends nothing and leaves the study home as it is.
     */
    protected class HomeRefreshTask extends ChannelLoadTask {
        @Override
        protected JSONObject doInBackground(Void... params) {
            return lessonId.equals("") ? null : fetchChannel();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (!lessonId.equals("")) {
                handleChannel(result);
            }
        }
    }

    /** Parses the manifest XML at the given URL. */
    protected class DataFetchTask extends AsyncTask<String, Void, HashMap> {
        @Override
        protected HashMap doInBackground(String... urls) {
            // Only the first URL is parsed.
            return parseManifest(urls[0]);
        }
    }

    /** The lesson's manifest at the given URL, parsed; its object and page elements go to p2mapNodeList2MD too. */
    static HashMap parseManifest(String url) {
        try {
            // The DOM is parsed only for its element lists. getElementsByTagName collects every
            // object and page element of the document, in document order.
            Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
            p2mapNodeList2MD.put(OBJECT_PATH, manifest.getElementsByTagName("object"));
            p2mapNodeList2MD.put(PAGE_PATH, manifest.getElementsByTagName("page"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned map comes from XmlDataParser.parseXml, apart from the DOM above. If the DOM
        // parse fails, the map is still returned and the element lists keep whatever they held.
        return XmlDataParser.parseXml(url);
    }

    /** Sends an offline-course QR (its text is the server URL to call) and shows the server's answer. */
    protected class QrcodeInfoTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {
            return ((LorralioApplication) getApplication()).fetchJson(urls[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A missing answer shows the connection message; otherwise the server's message shows,
            // which is empty text when the answer has none.
            showToast(result == null ? "서버에 연결할 수 없습니다." : result.optString("message"));
        }
    }

    protected class QuestionPopup {
        public void dismissAndFinish() {
            // Calls the enclosing screen's finish(), since this is an inner class.
            finish();
        }
    }
}
