/*
 * Runs the app's entry jobs end to end under Robolectric: picking and uploading pictures, scanning
 * a preview QR code, passing the captcha before a lesson, signing in from a deep link, and
 * handling a push. Pictures is a fake picture store registered under the "media" authority, so the
 * gallery and camera code read its rows. Its static file array is the state every picture test
 * shares. The helpers are used in a chain: a JS bridge call starts a screen, next() takes the
 * intent it started, pickPictures() acts as the user in the gallery, and last() reads what the
 * stub server received.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.lorralio.common.BadgeStore;
import com.lorralio.stub.PortalRequests;
import com.lorralio.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photo upload, QR preview, deep-link logins, captcha and push. */
public class EntryJobsTest extends AppTestBase {

    /** The device's picture store as MediaStore answers GalleryListMain: one row per file given. */
    public static class Pictures extends ContentProvider {
        /**
         * Every query reads this array and pictures() replaces it as a whole. With the empty
         * default the cursor is empty, so the gallery lists nothing until a test fills the store.
         */
        static File[] files = new File[0];

        @Override public boolean onCreate() { return true; }
        /**
         * Selection and order are ignored. Exactly two columns must be requested, because each row
         * has two values and MatrixCursor rejects a row of another length. If the first column is
         * "_id", the row is (i + 1, path), so ids start at 1; otherwise the path fills both
         * columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < files.length; i++) cursor.addRow(new Object[]{"_id".equals(columns[0]) ? i + 1 : files[i].getPath(), files[i].getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Main startMain(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private static Main.JsBridge bridge(Main main) {
        // Returns the object the page reaches as "callStudyHome", so tests call its methods the
        // way the page does.
        return (Main.JsBridge) shadowOf(webView(main)).getJavascriptInterface("callStudyHome");
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.wvStudyHome);
    }

    private static StubServer.Request last(String path) {
        // If no request to the path was recorded, get(-1) throws, so call this only after a
        // request was sent.
        List<StubServer.Request> requests = StubServer.requestsTo(path);
        return requests.get(requests.size() - 1);
    }

    private static Intent next(Activity screen) {
        // peek leaves the intent queued and getNext then removes it, so each call uses up exactly
        // one started activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The device's pictures, as the gallery and the camera find them in MediaStore. */
    private static void pictures(File... files) {
        // The array is stored as given, and its order is the cursor's row order, which
        // pickPictures uses for grid positions.
        Pictures.files = files;
        // "media" is the MediaStore authority, so image queries reach Pictures.query.
        Robolectric.buildContentProvider(Pictures.class).create("media");
    }

    /** Picks the pictures in the gallery that the screen's callAlbum opened, and confirms, as the user does. */
    private static void pickPictures(Activity screen, File... pictures) {
        Intent open = next(screen);
        // The opening screen passes its simple class name, such as "Main" or "StudyHome", in the
        // "parent" extra.
        assertEquals(screen.getClass().getSimpleName(), open.getStringExtra("parent"));
        GalleryListMain gallery = Robolectric.buildActivity(GalleryListMain.class, open).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gvImageList);
        // Waiting until the adapter counts every row in the store ensures the indexOf below lands
        // on a real cell. A picture that is not in the store would give index -1.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Pictures.files.length);
        for (File picture : pictures) {
            // The cells are clicked in the order given, and the file lists expected below follow
            // that order.
            grid.getAdapter().getView(java.util.Arrays.asList(Pictures.files).indexOf(picture), null, grid).performClick();
        }
        gallery.btnConfirmClick(null);
        assertTrue(gallery.isFinishing());
    }

    private static File picture(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The byte length of the UTF-8 content is the size the app reports. For example, "first
        // picture" is 13 bytes, so it appears as a.jpg##13.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void photosPickedInTheGalleryReachTheServerAndThePageGetsAfterSave() throws Exception {
        Main main = startMain(new Intent());
        File a = picture("a.jpg", "first picture");
        File b = picture("b.jpg", "second picture");
        pictures(a, b);
        bridge(main).callAlbum("", "SAMPLE01");
        pickPictures(main, a, b);
        // The app sends the list to the page by loading a javascript: URL, so the call shows up as
        // the last loaded URL.
        waitFor(() -> String.valueOf(shadowOf(webView(main)).getLastLoadedUrl()).startsWith("javascript:setFileList("));
        // Each entry is name##size in bytes, and entries are joined by @@. Here a.jpg is 13 bytes
        // and b.jpg is 14.
        assertEquals("a.jpg##13@@b.jpg##14", Main.uploadFileList);

        bridge(main).submitData(PortalRequests.UPLOAD_PATH, "", "title", "content", "1", "2", "3", "0", "0", "2", "I");
        waitFor(() -> String.valueOf(shadowOf(webView(main)).getLastLoadedUrl()).startsWith("javascript:afterSave("));
        StubServer.Request upload = last(PortalRequests.UPLOAD_PATH);
        assertEquals("title", upload.param("p_title"));
        assertEquals("a.jpg##13@@b.jpg##14", upload.param("fileList"));
        // The fileUploadN parts are numbered from 0 in list order, so fileUpload1 is b.jpg. Its
        // stored bytes must equal the picture's bytes.
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(upload.param("fileUpload1")).toPath()));
        // After a successful save, the static Main.uploadResult holds "OK" and the completion
        // toast is shown.
        assertEquals("OK", Main.uploadResult);
        assertEquals("업로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());

        // The study home: a camera picture (pre-checked in the gallery then) and two from the gallery, to the page's URL.
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        File c = picture("c.jpg", "camera picture");
        pictures(a, b, c);
        String url = "http://" + LorralioApplication.wwwHost + PortalRequests.UPLOAD_PATH;
        js(home, R.id.wvStudyHome, "callStudyHome", "callCamera", url);
        // The camera returns an empty intent. The shot c.jpg is still present in the upload list,
        // and it comes first, ahead of the gallery picks.
        shadowOf(home).receiveResult(next(home), Activity.RESULT_OK, new Intent());
        js(home, R.id.wvStudyHome, "callStudyHome", "callAlbum", url, "title");
        pickPictures(home, a, b);
        // Worked example: c.jpg ("camera picture", 14 bytes), then a.jpg at 13 bytes and b.jpg at
        // 14.
        waitFor(() -> "javascript:setFileList('c.jpg##14@@a.jpg##13@@b.jpg##14')".equals(shadowOf(webView(home)).getLastLoadedUrl()));
        js(home, R.id.wvStudyHome, "callStudyHome", "submitData", PortalRequests.UPLOAD_PATH, "", "title", "content", "1", "2", "3", "0", "0", "3", "I");
        // afterSave receives the server's result and the bare file names joined by @@, without
        // sizes.
        waitFor(() -> "javascript:afterSave('OK' , 'c.jpg@@a.jpg@@b.jpg')".equals(shadowOf(webView(home)).getLastLoadedUrl()));
        upload = last(PortalRequests.UPLOAD_PATH);
        assertEquals("content/c.jpg##14@@a.jpg##13@@b.jpg##14", upload.param("p_content") + "/" + upload.param("fileList"));
        File[] sent = {c, a, b};
        for (int i = 0; i < 3; i++) {
            // Parts 0, 1 and 2 carry c, a and b, the same order as fileList.
            assertArrayEquals(Files.readAllBytes(sent[i].toPath()), Files.readAllBytes(new File(upload.param("fileUpload" + i)).toPath()));
        }
        // No dialog may still be showing once afterSave has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The shots sent start the list afresh: a new shot is the only one the gallery pre-ticks.
        File d = picture("d.jpg", "new shot");
        // d.jpg ("new shot", 8 bytes) is now the newest row in the store.
        pictures(a, b, c, d);
        js(home, R.id.wvStudyHome, "callStudyHome", "callCamera", url);
        shadowOf(home).receiveResult(next(home), Activity.RESULT_OK, new Intent());
        js(home, R.id.wvStudyHome, "callStudyHome", "callAlbum", url, "title");
        pickPictures(home, b);
        // The list holds only d.jpg##8 and the new pick b.jpg##14; c and a, which were already
        // sent, are gone.
        waitFor(() -> "javascript:setFileList('d.jpg##8@@b.jpg##14')".equals(shadowOf(webView(home)).getLastLoadedUrl()));
    }

    @Test
    public void twoCameraShotsAreBothUploaded() throws Exception {
        // noticeText is a static on LorralioActivity, and it is emptied before the study home
        // starts.
        LorralioActivity.noticeText = "";
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        String url = "http://" + LorralioApplication.wwwHost + PortalRequests.UPLOAD_PATH;
        File c = picture("c.jpg", "camera picture");
        File d = picture("d.jpg", "new shot");
        // The store grows by one file per shot, first {c} and then {c, d}, so each camera return
        // sees exactly one new picture.
        for (File[] store : new File[][]{{c}, {c, d}}) {
            pictures(store);
            js(home, R.id.wvStudyHome, "callStudyHome", "callCamera", url);
            shadowOf(home).receiveResult(next(home), Activity.RESULT_OK, new Intent());
        }
        js(home, R.id.wvStudyHome, "callStudyHome", "submitData", PortalRequests.UPLOAD_PATH, "", "title", "content", "1", "2", "3", "0", "0", "2", "I");
        waitFor(() -> "javascript:afterSave('OK' , 'c.jpg@@d.jpg')".equals(shadowOf(webView(home)).getLastLoadedUrl()));
        // Both shots are kept in shot order: c.jpg at 14 bytes, then d.jpg at 8.
        assertEquals("c.jpg##14@@d.jpg##8", last(PortalRequests.UPLOAD_PATH).param("fileList"));
    }

    @Test
    public void uploadRefusedByTheServerSaysSoAndSkipsAfterSave() throws Exception {
        Main main = startMain(new Intent());
        pictures(picture("c.jpg", "third"));
        bridge(main).callAlbum("", "SAMPLE01");
        // Passing the store's own array picks every picture in it, here only c.jpg.
        pickPictures(main, Pictures.files);
        // This count taken before the submit lets the test check that exactly one upload request
        // follows.
        int before = StubServer.requestsTo(PortalRequests.UPLOAD_PATH).size();
        bridge(main).submitData(PortalRequests.UPLOAD_PATH, "", "5");
        waitFor(() -> "업로드가 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, StubServer.requestsTo(PortalRequests.UPLOAD_PATH).size());
        // A refused upload must not call the page's afterSave.
        assertFalse(String.valueOf(shadowOf(webView(main)).getLastLoadedUrl()).startsWith("javascript:afterSave("));
    }

    /** actionQR opens the scanner; the scan comes back as the scanner hands it (extra SCAN_RESULT). */
    private static void scan(Main main, String contents) {
        bridge(main).actionQR();
        Intent scanner = next(main);
        // The scanner is checked by class name, so starting any other screen fails the test before
        // a result is handed back.
        assertEquals(ZxingActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void previewQrOpensThePreviewLesson() {
        // The permission is granted before Main starts, because scan() expects actionQR to start
        // the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Main main = startMain(new Intent());
        // This is the baseline count for showing that only a valid preview QR code reaches the
        // preview popup endpoint.
        int before = StubServer.requestsTo("/main/mPreviewPopup.crd").size();
        scan(main, "http://" + LorralioApplication.wwwHost + "/lorralioPreview?subj=SAMPLE01&lesson=001");
        // The scan result is passed on as a new intent with this action, which a fresh Main
        // handles below.
        Intent qr = next(main);
        assertEquals("com.lorralio.kspace.SampleStudyActivity", qr.getAction());

        Main preview = startMain(qr);
        Intent page = next(preview);
        // startsWith accepts any EduContView subclass, such as EduContView23. The preview opens at
        // object 1, page 1.
        assertTrue(page.getComponent().getClassName().startsWith(EduContView.class.getName()));
        assertEquals(1, page.getIntExtra("objectNo", 0));
        assertEquals(1, page.getIntExtra("pageNo", 0));
        assertTrue(LorralioActivity.isPreview);
        assertEquals(before + 1, StubServer.requestsTo("/main/mPreviewPopup.crd").size());

        // A "qr" extra that points elsewhere gets the alert and adds no request to the popup
        // endpoint.
        startMain(new Intent().putExtra("qr", "http://other.example/notice"));
        assertEquals("미리보기 QR코드가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(before + 1, StubServer.requestsTo("/main/mPreviewPopup.crd").size());

        // An https QR code for the off-course path registers attendance instead of opening a
        // preview.
        scan(main, "https://" + LorralioApplication.wwwHost + PortalRequests.OFFCOURSE_PATH + "?subj=SAMPLE01&subjseq=0001");
        waitFor(() -> "출석이 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void captchaSuccessContinuesTheLesson() throws Exception {
        Main main = startMain(new Intent());
        // checkGuide is stored as true before goLesson, as PagesTest.open also does.
        main.getSharedPreferences("account", 0).edit().putBoolean("checkGuide", true).commit();
        bridge(main).goLesson("SAMPLE01", "2026", "0001", "002", "mp4", "1", "1");
        Intent open = next(main);
        assertEquals(CaptchaWebView.class.getName(), open.getComponent().getClassName());
        CaptchaWebView captcha = Robolectric.buildActivity(CaptchaWebView.class, open).setup().get();
        WebView page = (WebView) captcha.findViewById(R.id.viewWebSetupPage);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/main/mlearning/captcha/captcha.html"));

        // The page reports success through the "callWebView" interface with no arguments. Only
        // then does the lesson screen start, at object 1.
        js(captcha, R.id.viewWebSetupPage, "callWebView", "SuccessCaptCha");
        Intent lesson = next(captcha);
        assertTrue(lesson.getComponent().getClassName().startsWith(EduContView.class.getName()));
        assertEquals(1, lesson.getIntExtra("objectNo", 0));
    }

    @Test
    public void deepLinkSignsInAndReachesMain() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorralio://login?id=student1&subj=MAIN&grcode=N000001"));
        WebToCallView view = Robolectric.buildActivity(WebToCallView.class, link).setup().get();
        Intent main = next(view);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The link's id is sent as mobileid to the auto-login endpoint, and "saved" is then true
        // in the account preferences.
        assertEquals("student1", last("gateMobileAppLoginAuto.crd").param("mobileid"));
        assertTrue(view.getSharedPreferences("account", 0).getBoolean("saved", false));
        // Main, started from the forwarded intent, loads the portal start page over https.
        assertEquals("https://" + LorralioApplication.wwwHost + "/main/mlearning/gate/mobilecweb/main.jsp",
                shadowOf(webView(startMain(main))).getLastLoadedUrl());

        // The admin link has its own screen and a login type, and it reaches Main the same way.
        Intent admin = new Intent(Intent.ACTION_VIEW, Uri.parse("lorralio://adminlogin?id=student2&login_type=A&grcode=N000001"));
        Intent adminNext = next(Robolectric.buildActivity(WebToCallViewAdmin.class, admin).setup().get());
        assertEquals(Main.class.getName(), adminNext.getComponent().getClassName());
    }

    @Test
    public void badDeepLinkGoesBackToLoginWithTheMessage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorralio://login?id=nobody&subj=MAIN"));
        Intent login = next(Robolectric.buildActivity(WebToCallView.class, link).setup().get());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The refused login starts Login with isBefore set to 1 and shows the server's message as
        // a toast.
        assertEquals(1, login.getIntExtra("isBefore", 0));
        assertEquals("등록되지 않은 사용자입니다.", ShadowToast.getTextOfLatestToast());
    }

    /** The badge count of the last badge broadcast, -1 when there is none. */
    private static int broadcastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is read, whatever its action. A broadcast without badge_count
        // also gives -1.
        return sent.isEmpty() ? -1 : sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void pushPostsItsNotificationAndActionARaisesTheBadge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BadgeStore badges = new BadgeStore(app);
        // The stored count is read first, so the test checks increments rather than an absolute
        // number.
        int count = badges.getInt(BadgeStore.prefNameBadge);
        // The title is sent percent-encoded; the notification title asserted below is its decoded
        // form.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("title", "%EA%B3%B5%EC%A7%80")
                .putExtra("msg", "new+lesson").putExtra("ticker", "t").putExtra("imageUrl", "")
                .putExtra("action_url", "/main/notice.jsp").putExtra("action_type", "A");
        // In the background the platform still lists the app's own task, but the process is not in the foreground.
        android.app.ActivityManager manager = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Main is on top of the listed task while the process importance is IMPORTANCE_SERVICE, so
        // the app is running but not in the foreground.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, Main.class);
        shadowOf(manager).setTasks(List.of(task));
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(manager).setProcesses(List.of(process));
        // The system delivers a push as a broadcast; the manifest's receiver starts the app's service with it.
        app.sendBroadcast(push);
        // Idling the main looper runs the receiver, which queues the service start that the next
        // line reads.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service class is taken by name from the started intent, then the service is created
        // and receives the push through startCommand.
        android.app.Service service = Robolectric.buildService(Class.forName(delivered.getComponent().getClassName())
                .asSubclass(android.app.Service.class), delivered).create().startCommand(0, 1).get();
        // One push raises the badge by one, both in the broadcast and in the BadgeStore
        // preference.
        waitFor(() -> broadcastBadge() == count + 1);
        assertEquals(count + 1, badges.getInt(BadgeStore.prefNameBadge));
        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification notification = posted.get(posted.size() - 1);
        assertEquals("공지", shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://www.portal.example/main/notice.jsp", tap.getStringExtra("showUrl"));
        Login login = Robolectric.buildActivity(Login.class, tap).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.etLoginId)).setText("student1");
        ((android.widget.EditText) login.findViewById(R.id.etLoginPassword)).setText("pass1234");
        login.findViewById(R.id.btnLogin).performClick();
        // After signing in, Login first starts the web page for showUrl and then queues Main
        // behind it.
        Intent shown = next(login);
        assertEquals(WebPageView.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://www.portal.example/main/notice.jsp", shown.getStringExtra("url"));
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A second push sent straight to GCMIntentService raises the badge once more, to count +
        // 2.
        Robolectric.buildService(com.lorralio.sec.GCMIntentService.class, push).create().startCommand(0, 2);
        waitFor(() -> broadcastBadge() == count + 2);
    }
}
