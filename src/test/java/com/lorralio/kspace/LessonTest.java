/*
 * Follows a lesson from StudyHome's goLesson, through the guide or the captcha, to the page
 * viewers. It also checks page moves, dispatch from template to viewer, the chapter list and
 * offline progress. Most tests load lesson 001's manifest into the static
 * LorralioActivity.manifestMap, which the navigation methods of EduContView00 read. firstTime
 * clears the saved account and resets these statics before each test, so the guide shows again and
 * no manifest carries over. Results are read from started intents, view texts, toasts, dialogs,
 * StubServer's recorded progress requests and the download database.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorralio.common.XmlDataParser;
import com.lorralio.kspace.offline.DownloadStudyDb;
import com.lorralio.kspace.offline.OfflineCourseInfo;
import com.lorralio.stub.StubServer;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A lesson opens from the study home through the guide, its pages move across objects, progress is recorded. */
public class LessonTest extends AppTestBase {

    @Before
    public void firstTime() {
        // With the account preferences cleared, the guide shows on the first goLesson of each
        // test.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
        LorralioApplication.initialized = false;
        LorralioActivity.manifestMap = new java.util.HashMap();
        LorralioActivity.isLandscape = LorralioActivity.isPreview = LorralioActivity.isDownloading = false;
    }

    @After
    public void online() {
        // Undoes the initialized flag that the offline test sets.
        LorralioApplication.initialized = false;
    }

    /** The study home's page calls goLesson(subj, year, subjseq, lesson, movieType, -, status, count). */
    private static Activity goLesson(StudyHome home, String lesson) throws Exception {
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", lesson, "streaming", "", "ING", "3");
        return open(startedBy(home));
    }

    private static void loadSampleManifest() {
        // Parses lesson 001's manifest from the server.
        LorralioActivity.manifestMap = XmlDataParser.parseXml("http://" + LorralioApplication.wwwHost + "/SAMPLE01/docs/001/manifest.xml");
    }

    @Test
    public void goLessonShowsGuideOnceThenOpensFirstPageAndRecordsProgress() throws Exception {
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        Activity guide = goLesson(home, "001");
        assertTrue(guide instanceof GuideHome);
        guide.findViewById(R.id.ibGuideClose).performClick();

        Intent page = startedBy(guide);
        assertEquals(EduContView10.class.getName(), page.getComponent().getClassName());
        assertEquals("SAMPLE01", page.getStringExtra("subjCode"));
        assertEquals(1, page.getIntExtra("objectNo", 0));
        assertEquals(1, page.getIntExtra("pageNo", 0));
        assertEquals("001_01.mp4", new JSONObject(page.getStringExtra("jsonItem")).getString("mainFile"));
        // retryCount is expected to read 10 once the first page is chosen.
        assertEquals(10, LorralioActivity.retryCount);
        assertEquals("/mContents1/SAMPLE01/docs/001/", LorralioActivity.courseCode);
        assertTrue(guide.isFinishing());
        Activity viewer = open(page);
        TextView title = viewer.findViewById(R.id.txtTitle);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("1차시 시작하기", title.getText().toString());
        assertEquals("도입", ((TextView) viewer.findViewById(R.id.txtIndicatorObject)).getText().toString());
        // The first page of five in the whole lesson.
        assertEquals("1/5", ((TextView) viewer.findViewById(R.id.tvPageNow_new)).getText() + "/"
                + ((TextView) viewer.findViewById(R.id.tvPageTotal_new)).getText());

        waitFor(() -> !StubServer.requestsTo("/main/mCheckProgress.crd").isEmpty());
        StubServer.Request progress = StubServer.requestsTo("/main/mCheckProgress.crd").get(0);
        // The fields are joined into one string for a single comparison; order, page and
        // currentPage are all 1 on the first page.
        assertEquals("SAMPLE01/2026/0001/001/1/1/1", progress.param("subj") + "/" + progress.param("year") + "/"
                + progress.param("subjseq") + "/" + progress.param("lesson") + "/" + progress.param("order") + "/"
                + progress.param("page") + "/" + progress.param("currentPage"));

        // "Don't show again" was kept: the next lesson opens without the guide, here on its captcha.
        Activity captcha = goLesson(home, "002");
        assertTrue(captcha instanceof CaptchaWebView);
        assertTrue(shadowOf((WebView) captcha.findViewById(R.id.viewWebSetupPage)).getLastLoadedUrl().endsWith("/captcha.html"));
        // Opening lesson 002 is expected to set carrierName to "Y" and switch to landscape.
        assertEquals("Y", LorralioActivity.carrierName);
        assertTrue(LorralioActivity.isLandscape);
    }

    @Test
    public void pagesMoveAcrossObjectsAndStopAtTheEnds() {
        loadSampleManifest();
        LorralioActivity screen = Robolectric.buildActivity(EduContView00.class).setup().get();
        // Arguments are (direction, object, page), and the result is {object, page}. Object 1 has
        // three pages and object 2 has two, so forward from 1/3 goes to 2/1 and back from 2/1 goes
        // to 1/3. At 1/1 going back, or at 2/2 going forward, the position stays put.
        assertArrayEquals(new int[]{1, 2}, screen.getNextPosition(1, 1, 1));
        assertArrayEquals(new int[]{2, 1}, screen.getNextPosition(1, 1, 3));
        assertArrayEquals(new int[]{1, 3}, screen.getNextPosition(-1, 2, 1));
        assertArrayEquals(new int[]{2, 2}, screen.getNextPosition(1, 2, 2));
        assertArrayEquals(new int[]{1, 1}, screen.getNextPosition(-1, 1, 1));
        // Returns {total, overall index}: page 1 of object 2 follows object 1's three pages, so 3
        // + 1 = 4 of 5.
        assertArrayEquals(new int[]{5, 4}, screen.getCurrentPageNo(2, 1));
        assertEquals(2, screen.getObjectPages(1, 3).size());
    }

    @Test
    public void relayOpensTheNextPageOrEndsThePreviewAtTheLast() throws Exception {
        loadSampleManifest();
        LorralioActivity.isPreview = true;
        // A relay at 1/3 with onRightClick is expected to start the viewer for 2/1 and finish
        // itself.
        Intent relay = new Intent(RuntimeEnvironment.getApplication(), EduContView00.class)
                .putExtra("objectNo", 1).putExtra("pageNo", 3).putExtra("click", "onRightClick");
        Activity standby = open(relay);
        Intent page = startedBy(standby);
        assertEquals(EduContView31.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("objectNo", 0));
        assertTrue(standby.isFinishing());

        // In preview, the relay at the last page, 2/2, starts nothing and shows the completion
        // alert.
        Activity last = open(relay.putExtra("objectNo", 2).putExtra("pageNo", 2));
        assertNull(shadowOf(last).getNextStartedActivity());
        assertEquals("학습 미리보기를 완료하였습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachTemplateOpensItsViewer() {
        loadSampleManifest();
        // Each manifest page, given as {object, page}, maps to the viewer class at the same index.
        int[][] pages = {{1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2}};
        Class<?>[] viewers = {EduContView10.class, EduContView20.class, EduContView12.class, EduContView31.class, EduContView40.class};
        for (int i = 0; i < pages.length; i++) {
            LorralioActivity screen = Robolectric.buildActivity(EduContView00.class).setup().get();
            screen.setCurrentPage(pages[i][0], pages[i][1]);
            assertEquals(viewers[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // retryCount is expected to read 40 after these five pages.
        assertEquals(40, LorralioActivity.retryCount);

        // In lesson 002's manifest, 2/1 opens EduContView; object 3 is absent, so only a toast
        // follows.
        LorralioActivity.manifestMap = XmlDataParser.parseXml("http://" + LorralioApplication.wwwHost + "/SAMPLE01/docs/002/manifest.xml");
        LorralioActivity screen = Robolectric.buildActivity(EduContView00.class).setup().get();
        screen.setCurrentPage(2, 1);
        assertEquals(EduContView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.setCurrentPage(3, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("과정정보가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chapterListJumpsToTheChosenObject() throws Exception {
        loadSampleManifest();
        // Subject, year, sequence and lesson statics as a running lesson 001 would have them.
        LorralioActivity.message = "SAMPLE01";
        LorralioActivity.year = "2026";
        LorralioActivity.authKey = "0001";
        LorralioActivity.lesson = "001";
        LorralioActivity viewer = Robolectric.buildActivity(EduContView00.class).setup().get();
        viewer.onList(null);
        Activity list = open(shadowOf(viewer).getNextStartedActivity());
        ListView items = list.findViewById(android.R.id.list);
        // One row per object.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        // The second row's start button is expected to open object 2 and finish both the list and
        // the viewer.
        items.getAdapter().getView(1, null, items).findViewById(R.id.btStart).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(EduContView31.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("objectNo", 0));
        assertTrue(list.isFinishing());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void offlineProgressIsKeptInTheDownloadDatabase() {
        loadSampleManifest();
        // With initialized true, saveProgress(false) is expected to write to DownloadStudyDb and
        // send no progress request.
        LorralioApplication.initialized = true;
        LorralioActivity.currentObjectNo = 2;
        LorralioActivity.openPageNo = 2;
        int sent = StubServer.requestsTo("/main/mCheckProgress.crd").size();
        Robolectric.buildActivity(EduContView00.class).setup().get().saveProgress(false);
        DownloadStudyDb db = DownloadStudyDb.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> !db.open().getAllProgress().isEmpty());
        OfflineCourseInfo row = db.open().getAllProgress().get(0);
        // The four joined fields read 2, 2, 5 and N, matching the object and page set above and
        // the manifest's five pages.
        assertEquals("2/2/5/N", row.getTeacherName() + "/" + row.getSubjectCode() + "/" + row.getClassCode() + "/" + row.getLectureNo());
        assertEquals(sent, StubServer.requestsTo("/main/mCheckProgress.crd").size());
        // Marks the saved row for this subject, lesson and sequence at object 2, page 2 as
        // checked.
        db.open().markProgressChecked(LorralioActivity.message, LorralioActivity.lesson, LorralioActivity.authKey, "2", "2");
    }
}
