/*
 * End-to-end tests of downloading. Each test opens screens through the AppTestBase helpers and
 * lets the app fetch lesson files from StubServer. It then checks the files on disk, the rows of
 * DownloadStudyDb, the log and licence requests the server recorded, and the list rows shown.
 * Setup gives every test a Wi-Fi connection, mounted storage with room to spare, and a database
 * with earlier lessons and progress cleared. Teardown terminates the application. Because the
 * server's request log spans tests, each test compares request counts against a baseline it takes
 * before acting. A volatile latch lets one stub handler hold a file's download while a test acts.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorralio.common.BadgeStore;
import com.lorralio.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.DownloadStudyDb;
import com.lorralio.kspace.offline.DownloadSubject;
import com.lorralio.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Downloads (DownloadMgr and the app's download queue) and offline study with the progress sync. Each finished
 * lesson asks the DRM agent for its videos' licences; the agent's package is instrumented so that its Java stand-in is
 * used (there is no native NCG library here).
 */
@Config(instrumentedPackages = {"com.privofen.ncg2"})
public class DownloadTest extends AppTestBase {

    // Set per test from Robolectric's application. The download folder, idle state, current URL,
    // queue methods and listener are all read from it.
    LorralioApplication app;
    /** While set, the download (second request) of lesson 002's last file waits for it. */
    static volatile CountDownLatch gate;

    @Before
    public void wifiAndRoom() {
        app = (LorralioApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the same large number for total, free and available blocks, so any space check
        // on external storage passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Static flag, reset here and again after each test so one test's value does not reach the
        // next; the offline test asserts it is true again once its screens have started.
        LorralioApplication.initialized = false;
        // Lessons and progress of earlier tests count as deleted and sent.
        db().clearDownloadStatus("SAMPLE01", null);
        // The getter names do not match what these rows hold: the offline test reads the lesson
        // from getEndDate and the N/Y state from getLectureNo.
        for (com.lorralio.kspace.offline.OfflineCourseInfo p : db().getAllProgress()) {
            db().markProgressChecked(p.getSubjectName(), p.getEndDate(), p.getStartDate(), p.getSubjectCode(), p.getTeacherName());
        }
    }

    @After
    public void online() {
        LorralioApplication.initialized = false;
        app.onTerminate();
    }

    /** A connected network of the given type and type name (Robolectric's default one has no name, which the screens compare). */
    private void connect(int type, String typeName) {
        // Built connected and available, with subtype 0.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName has no public setter, so it is written by reflection.
        org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName", typeName);
        // This replaces the active network only. Receivers learn of the change only when a
        // connectivity broadcast is sent, as leavingWifiAndGoingOnKeepsTheDownloads does.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The study home's download button: goDownloadStart opens the download manager for the lessons. */
    private DownloadMgr openDownloads(String lessons) throws Exception {
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        // Calls goDownloadStart with course SAMPLE01, the comma-separated lesson ids and three
        // further fixed values. The cast below fails if the screen started is not a DownloadMgr.
        js(home, R.id.wvStudyHome, "callStudyHome", "goDownloadStart", "SAMPLE01", lessons, "2026", "0001", "ING");
        return (DownloadMgr) open(startedBy(home));
    }

    private File file(String name) {
        // Saved files are named course_lesson_file.mp4: the server's download/001/001_01.mp4
        // becomes SAMPLE01_001_001_01.mp4 in the app's download folder.
        return new File(app.downloadDir, name);
    }

    private boolean downloaded(String lesson) {
        DownloadSubject subject = subject(DownloadStudyDb.getInstance(app), "SAMPLE01");
        // A lesson counts as downloaded only when getDownloadedSubjects lists SAMPLE01 with that
        // lesson id; a cleared or deleted lesson drops out, as lessonRowsFollowTheDatabaseRules
        // shows.
        return subject != null && subject.getLessons().stream().anyMatch(l -> lesson.equals(l.getLessonId()));
    }

    private DownloadStudyDb db() {
        return DownloadStudyDb.getInstance(app).open();
    }

    /** The list row of a lesson, found by the "<lesson> <name>" it shows. */
    private static View row(DownloadMgr screen, String lesson) {
        // Only the rows currently laid out are children, so a lesson scrolled out of view is
        // reported as null, like a removed one.
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvSubject);
            // Matching the id plus a space keeps "001" from matching a title that starts with
            // "0010".
            if (title != null && title.getText().toString().startsWith(lesson + " ")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the effects of the confirmation can be checked right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Licence requests for a content id (the agent's app check goes to the same server). */
    private static long licenceRequests() {
        // Counts from StubServer's request log, which keeps every earlier request, so callers
        // compare against a count taken before acting.
        return StubServer.requestsTo("/ri/licenseManager.do").stream().filter(r -> r.param("cid") != null).count();
    }

    @Test
    public void downloadsTwoLessonsWithProgressThenDeletesOne() throws Exception {
        // Baselines taken before acting, because the server's logs still hold requests from
        // earlier tests.
        int logs = StubServer.requestsTo("/main/setDownLog.crd").size();
        long licences = licenceRequests();
        DownloadMgr screen = openDownloads("001,002");
        // app.idle is included so the download queue has finished, not only the database rows.
        waitFor(() -> downloaded("001") && downloaded("002") && app.idle);
        for (String name : new String[]{"001_001_01", "001_001_02", "002_002_01", "002_002_02"}) {
            // Each saved file must match its source's size. For name 002_002_01, substring(0, 3)
            // gives 002 and substring(4) gives 002_01, so the source is download/002/002_01.mp4.
            assertEquals(new File("stubs/server/www/SAMPLE01/download/" + name.substring(0, 3) + "/" + name.substring(4) + ".mp4").length(),
                    file("SAMPLE01_" + name + ".mp4").length());
        }
        // The delete button shows once the row reaches its finished state; waiting for it avoids a
        // race with the list refresh.
        waitFor(() -> row(screen, "001").findViewById(R.id.btnDel_download).getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) row(screen, "002").findViewById(R.id.currentPercent)).getText().toString());
        // Compared character for character with the latest alert's message, so any change to the
        // app's wording breaks this assertion.
        assertEquals("컨텐츠 다운로드가 완료되었습니다. 이전페이지로 되돌아가서 학습을 진행하세요.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> StubServer.requestsTo("/main/setDownLog.crd").size() >= logs + 2);
        // Two new log posts are awaited, and the first of them must carry gubun I.
        assertEquals("I", StubServer.requestsTo("/main/setDownLog.crd").get(logs).param("gubun"));
        // The badge store's prefNameXmlInfo map must hold lesson 002 under SAMPLE01.
        assertTrue(LorralioApplication.badgeStore.getMap(BadgeStore.prefNameXmlInfo).get("SAMPLE01").containsKey("002"));
        // The protected video's licence is asked for, and the licence server refuses it.
        assertEquals(licences + 1, licenceRequests());

        // Deletes lesson 001 through its row button and the confirm dialog; 002's files must
        // remain.
        row(screen, "001").findViewById(R.id.btnDel_download).performClick();
        confirm();
        assertFalse(file("SAMPLE01_001_001_01.mp4").exists() || file("SAMPLE01_001_001_02.mp4").exists());
        assertTrue(file("SAMPLE01_002_002_01.mp4").exists());
        assertFalse(downloaded("001"));
        // Checks the latest log post rather than a fixed index; it must carry gubun D because it
        // follows the deletion.
        waitFor(() -> "D".equals(StubServer.requestsTo("/main/setDownLog.crd").get(StubServer.requestsTo("/main/setDownLog.crd").size() - 1).param("gubun")));
    }

    /** Holds the download (second request) of lesson 002's last file while gate is set. */
    private static void holdLessonTwosLastFile() {
        File source = new File("stubs/server/www/SAMPLE01/download/002/002_02.mp4");
        AtomicInteger asked = new AtomicInteger();
        StubServer.handle("/SAMPLE01/download/002/002_02.mp4", request -> {
            // gate is read once per request, so clearing the field does not release a request that
            // is already waiting; release comes only from counting down the latch itself.
            CountDownLatch wait = gate;
            try {
                // The && short-circuits when gate is null, so requests are counted only while it
                // is set: with gate null, asked stays at 0 and nothing is held.
                if (wait != null && asked.incrementAndGet() == 2) {
                    // The timeout result is ignored, so the file is served anyway after 10 s.
                    wait.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // An interruption is rethrown as an IOException so the lambda can pass it on.
                throw new java.io.IOException(e);
            }
            StubServer.Reply reply = new StubServer.Reply();
            // The whole source file is read into the reply on every request.
            reply.body = Files.readAllBytes(source.toPath());
            return reply;
        });
    }

    @Test
    public void cancelStopsTheLessonAndRemovesItsFiles() throws Exception {
        holdLessonTwosLastFile();
        // The latch is also kept in a local, so finally can release it after gate has been
        // cleared.
        CountDownLatch release = gate = new CountDownLatch(1);
        try {
            DownloadMgr screen = openDownloads("001,002");
            // Waits until the app is fetching the held file, 002's first file has been saved and
            // the cancel button is showing, so the cancel lands while the download is blocked.
            waitFor(() -> "SAMPLE01_002_002_02.mp4".equals(app.getCurrentUrl()) && file("SAMPLE01_002_002_01.mp4").exists()
                    && row(screen, "002").findViewById(R.id.btnCancel_download).getVisibility() == View.VISIBLE);
            row(screen, "002").findViewById(R.id.btnCancel_download).performClick();
            confirm();
            // Released only after the confirmation, so the blocked request completes into a lesson
            // that has already been cancelled.
            release.countDown();
            waitFor(() -> app.idle);
            assertFalse(file("SAMPLE01_002_002_01.mp4").exists() || file("SAMPLE01_002_002_02.mp4").exists());
            assertFalse(downloaded("002"));
            // Lesson 001, finished before the cancel, must survive, and 002 must be gone from both
            // the database and the list.
            assertTrue(downloaded("001") && row(screen, "002") == null);
        } finally {
            // Clearing gate before counting down keeps later requests for this file from being
            // held; counting down a latch already at zero has no effect.
            gate = null;
            release.countDown();
        }
    }

    @Test
    public void leavingWifiAndGoingOnKeepsTheDownloads() throws Exception {
        holdLessonTwosLastFile();
        CountDownLatch release = gate = new CountDownLatch(1);
        try {
            openDownloads("001,002");
            waitFor(() -> "SAMPLE01_002_002_02.mp4".equals(app.getCurrentUrl()));
            // Switching to mobile data and sending the connectivity broadcast makes the app see
            // the change while the held file is still in flight.
            connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            // Idling delivers the broadcast before the test looks for the dialog it raises.
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is confirmed before the held file is released, and both lessons must
            // still finish.
            confirm();
            release.countDown();
            waitFor(() -> downloaded("001") && downloaded("002") && app.idle);
        } finally {
            gate = null;
            release.countDown();
        }
    }

    @Test
    public void anItemThatCannotBeSavedIsDroppedAndTheQueueGoesOn() throws Exception {
        String url = "http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/003/003_01.mp4";
        // An item without a folder fails before its request; the one after it is still fetched.
        app.enqueueDownload("003_01.mp4", "", url);
        // The same file and URL with a folder prefix, saved as the prefix plus the name:
        // SAMPLE01_003_003_01.mp4, the file awaited below.
        app.enqueueDownload("003_01.mp4", "SAMPLE01_003_", url);
        // Nothing is fetched until startDownload runs the queue.
        app.startDownload();
        waitFor(() -> app.idle && file("SAMPLE01_003_003_01.mp4").exists());
    }

    @Test
    public void theQueueReportsAWholeFileAsFinishedAndACancelledOneIsRemoved() throws Exception {
        openDownloads("001");
        waitFor(() -> downloaded("001") && app.idle);
        // Baseline taken after the lesson finished, so only the listener calls below can add log
        // posts.
        int logs = StubServer.requestsTo("/main/setDownLog.crd").size();
        // The listener is called directly. With true, the saved file must be removed without any
        // new log post.
        app.listener.onFileFinished("SAMPLE01_001_001_02.mp4", true);
        waitFor(() -> !file("SAMPLE01_001_001_02.mp4").exists());
        assertEquals(logs, StubServer.requestsTo("/main/setDownLog.crd").size());

        // After the lesson's status is cleared, a report with false must list the lesson as
        // downloaded again and send a log post.
        db().clearDownloadStatus("SAMPLE01", "001");
        app.listener.onFileFinished("SAMPLE01_001_001_02.mp4", false);
        waitFor(() -> downloaded("001") && StubServer.requestsTo("/main/setDownLog.crd").size() > logs);
    }

    @Test
    public void aDownloadedLessonOpensOfflineAndItsProgressIsSyncedOnline() throws Exception {
        openDownloads("001");
        waitFor(() -> downloaded("001"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Login starts offline study; the saved NetworkInfo is restored
        // later to go back online.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Built from the intent Login started, so it receives whatever extras Login put in it.
        OfflineStudyMain offline = Robolectric.buildActivity(OfflineStudyMain.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(LorralioApplication.initialized);
        ExpandableListView list = offline.findViewById(R.id.elvOfflineList);
        DownloadSubject subject = null;
        // Every group is scanned because earlier tests may leave other subjects listed. If none is
        // SAMPLE01, subject stays null and the next line throws.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if ("SAMPLE01".equals(((DownloadSubject) list.getExpandableListAdapter().getGroup(i)).getSubjectId())) {
                subject = (DownloadSubject) list.getExpandableListAdapter().getGroup(i);
            }
        }
        // The first lesson's id and title, joined by a space, are compared with fixed text.
        assertEquals("001 1차시 시작하기", subject.getLessons().get(0).getLessonId() + " " + subject.getLessons().get(0).getLessonTitle());
        // onStudy must start EduContView10, which is then built from that intent.
        offline.onStudy(subject.getLessons().get(0));
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        Intent page = shadowOf(offline).getNextStartedActivity();
        assertEquals(EduContView10.class.getName(), page.getComponent().getClassName());
        EduContView10 viewer = Robolectric.buildActivity(EduContView10.class, page).setup().get();
        LorralioMediaView video = viewer.findViewById(R.id.vvEduMovie);
        waitFor(() -> video.getmUri() != null);
        // The video must point at the saved local file, not at the server.
        assertEquals(file("SAMPLE01_001_001_01.mp4").getPath(), video.getmUri().getPath());
        // The awaited progress row for lesson 001 holds N; the sync below must leave no N rows.
        waitFor(() -> db().getAllProgress().stream().anyMatch(p -> "001".equals(p.getEndDate()) && "N".equals(p.getLectureNo())));

        // Back online, a sign-in leaves offline study: Main offers the sync and lessons come from the server again.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Baseline for progress sync requests, taken before signing in.
        int sent = StubServer.requestsTo("/main/mCheckProgress.crd").size();
        Login online = Robolectric.buildActivity(Login.class).setup().get();
        ((android.widget.EditText) online.findViewById(R.id.etLoginPassword)).setText("pass1234");
        ((android.widget.EditText) online.findViewById(R.id.etLoginId)).setText("student1");
        // Signs in with the typed credentials; StubServer answers the login.
        online.findViewById(R.id.btnLogin).performClick();
        // Main is built from the intent Login started, and the test then waits for an alert with
        // the exact sync prompt text.
        Robolectric.buildActivity(Main.class, startedBy(online)).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "동기화 하시겠습니까?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        confirm();
        // Waits for both a new mCheckProgress request and the disappearance of every N row.
        waitFor(() -> StubServer.requestsTo("/main/mCheckProgress.crd").size() > sent
                && db().getAllProgress().stream().noneMatch(p -> "N".equals(p.getLectureNo())));
        // One of the new requests must name subj, subjseq and lesson, joined as SAMPLE01/0001/001.
        assertTrue(StubServer.requestsTo("/main/mCheckProgress.crd").stream().skip(sent)
                .anyMatch(r -> "SAMPLE01/0001/001".equals(r.param("subj") + "/" + r.param("subjseq") + "/" + r.param("lesson"))));
        // commit() writes the value synchronously, so StudyHome reads it when built.
        app.getSharedPreferences("account", 0).edit().putBoolean("checkGuide", true).commit();
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        // goLesson for lesson 002 in streaming mode must start CaptchaWebView.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "002", "streaming", "", "ING", "3");
        assertEquals(CaptchaWebView.class.getName(), startedBy(home).getComponent().getClassName());
    }

    @Test
    public void lessonRowsFollowTheDatabaseRules() throws Exception {
        DownloadStudyDb db = DownloadStudyDb.getInstance(app);
        // Saving the same course and lesson a second time with an empty year keeps the year from
        // the first save, and saved lessons are not listed until marked downloaded.
        save(db, "RULE01", "01", "20991231", "2026");
        save(db, "RULE01", "01", "20991231", "");
        save(db, "RULE01", "02", "20991231", "2026");
        assertEquals("2026", db.open().getLesson("RULE01", "01").getYear());
        assertTrue(subject(db, "RULE01") == null);

        // With two lessons marked, the subject lists both; RULE01's validity makes it available
        // (Y).
        db.open().markDownloaded("RULE01", "01", "2026", "0001", "S");
        db.open().markDownloaded("RULE01", "02", "2026", "0001", "S");
        assertEquals(2, subject(db, "RULE01").getLessons().size());
        assertEquals("Y", subject(db, "RULE01").getAvailableYn());
        // Clearing lesson 01's status removes only that lesson, so 02 becomes the first.
        db.open().clearDownloadStatus("RULE01", "01");
        assertEquals("02", subject(db, "RULE01").getLessons().get(0).getLessonId());
        // markDeleted with a null lesson removes the whole course from the list.
        db.open().markDeleted("RULE01", null);
        assertTrue(subject(db, "RULE01") == null);

        // RULE02 differs from RULE01 only in validity, and its subject comes out unavailable (N).
        save(db, "RULE02", "01", "20200101", "2026");
        db.open().markDownloaded("RULE02", "01", "2026", "0001", "S");
        assertEquals("N", subject(db, "RULE02").getAvailableYn());

        // After addCompleteStudy with 2 and a refresh, object a reads isProgress N and object b
        // reads Y.
        db.open().addCompleteStudy("RULE02", "01", 2);
        DownloadLesson lesson = db.open().getLesson("RULE02", "01");
        lesson.refresh();
        JSONArray objects = new JSONArray(lesson.getObjectsJson());
        assertEquals("N/Y", objects.getJSONObject(0).getString("isProgress") + "/" + objects.getJSONObject(1).getString("isProgress"));
        // The completed study leaves RULE02 pending sync until markSynced removes it.
        assertTrue(db.open().getSyncPendingLessons().stream().anyMatch(l -> "RULE02".equals(l.getSubj())));
        db.open().markSynced("RULE02", "01");
        assertTrue(db.open().getSyncPendingLessons().stream().noneMatch(l -> "RULE02".equals(l.getSubj())));
    }

    private static void save(DownloadStudyDb db, String subj, String lesson, String validity, String year) throws Exception {
        // Fills saveLesson's positional arguments: course and lesson ids, one video URL, the year,
        // sequence 0001, the validity second to last, and two objects a and b with orders 1 and 2;
        // the other values are fixed or empty.
        db.open().saveLesson(subj, "과정", lesson, "차시", new JSONArray("[\"http://x/" + lesson + ".mp4\"]"), "ING", "Y", "Y", "OBC", "2",
                "", "", "", year, "0001", "S", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", validity,
                "[{\"objectName\":\"a\",\"objectOrder\":\"1\"},{\"objectName\":\"b\",\"objectOrder\":\"2\"}]");
    }

    private static DownloadSubject subject(DownloadStudyDb db, String subj) {
        // Returns the first listed subject with that id, or null when the course has no downloaded
        // lessons.
        ArrayList<DownloadSubject> subjects = db.open().getDownloadedSubjects();
        return subjects.stream().filter(s -> subj.equals(s.getSubjectId())).findFirst().orElse(null);
    }
}
