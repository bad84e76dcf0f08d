/*
 * Drives the StudyHome activity under Robolectric and checks what it sends to its page, which
 * screens it starts and which requests StubServer records. Each test first builds the activity in
 * openStudyHome and then replaces StudyHome.webView with a PageRecorder, so later javascript:
 * calls from the screen can be read back. Page events go straight into the WebViewClient that the
 * activity put on its own WebView, with the recorder passed as the view. Bridge methods are called
 * through js, and the helpers show, backKey and store set the current page, press back and put
 * files in the download directory.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorralio.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The study home loads its page, marks each lesson's download button from storage, routes links and keys. */
public class StudyHomeTest extends AppTestBase {

    /** Keeps every URL and script the screen hands to its page. */
    static class PageRecorder extends WebView {
        /**
         * Each URL is added before the real load runs, so a javascript: call counts even if the
         * page does nothing with it. Tests poll the size with waitFor because calls can arrive
         * after js returns.
         */
        final List<String> loaded = new ArrayList<>();

        PageRecorder(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Kept so a test can pause and resume the activity after setup.
     */
    private ActivityController<StudyHome> controller;
    private StudyHome home;
    /**
     * The client taken from the activity's own WebView, which keeps handling the simulated page
     * starts and link clicks after webView is swapped.
     */
    private WebViewClient client;
    private PageRecorder page;

    @Before
    public void openStudyHome() {
        // yearCode is a static field, so a value left by an earlier test would carry into this
        // one.
        LorralioActivity.yearCode = "";
        // setup() runs create, start and resume, so the first page load has already been issued
        // when the assertion below reads the last loaded URL.
        controller = Robolectric.buildActivity(StudyHome.class).setup();
        home = controller.get();
        WebView web = home.findViewById(R.id.wvStudyHome);
        assertEquals("https://" + LorralioApplication.wwwHost + "/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp?app_name="
                + home.getString(R.string.studyhome_app_name), shadowOf(web).getLastLoadedUrl());
        PortalTest.onWifi(home);
        client = shadowOf(web).getWebViewClient();
        // Swapped in only after setup, so the initial load lands on the real view and every later
        // call from the screen lands on the recorder.
        page = new PageRecorder(home);
        StudyHome.webView = page;
    }

    /**
     * Both the load and onPageStarted are needed: the recorder's URL and the client's start event
     * together set which page the screen treats as current, which the back-key checks depend on.
     */
    private void show(String path) {
        String url = "http://" + LorralioApplication.wwwHost + path;
        page.loadUrl(url);
        client.onPageStarted(page, url, null);
    }

    /**
     * Returns the activity started by the key press, or null when back was handled inside the
     * page.
     */
    private Intent backKey() {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Creates the download directory if it is missing and writes 2048 zero bytes under the given
     * name.
     */
    private static void store(String name) throws Exception {
        File dir = new File(((LorralioApplication) RuntimeEnvironment.getApplication()).downloadDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[2048]);
        }
    }

    @Test
    public void downloadButtonsFollowTheFilesOnStorage() throws Exception {
        // Lesson 001 gets two stored parts, lesson 002 gets one and lesson 003 gets none.
        store("SAMPLE01_001_001_01.mp4");
        store("SAMPLE01_001_001_02.mp4");
        store("SAMPLE01_002_002_01.mp4");
        js(home, R.id.wvStudyHome, "callStudyHome", "setStartButton", "SAMPLE01", "001,002,003");

        // Three calls are expected, one per lesson in "001,002,003". Only 001 ends up in
        // downloadedChapters.
        waitFor(() -> page.loaded.size() >= 3);
        assertTrue(page.loaded.contains("javascript:setStartButton('001')"));
        assertTrue(page.loaded.contains("javascript:setDownloadingButton('002')"));
        assertTrue(page.loaded.contains("javascript:setCancelButton('003')"));
        assertEquals("001", LorralioActivity.downloadedChapters);
        List<StubServer.Request> lists = StubServer.requestsTo("/main/mDownload.crd");
        // The last request is taken because the list can also hold requests made before this call.
        StubServer.Request list = lists.get(lists.size() - 1);
        assertEquals("SAMPLE01", list.param("subj"));
        assertEquals("001,002,003", list.param("lessons"));

        // Back from another screen, the buttons are asked for again.
        client.onPageFinished(page, "http://" + LorralioApplication.wwwHost + "/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp");
        // The count is taken before resume, so the wait below passes only on a request sent after
        // the pause and resume.
        int asked = lists.size();
        controller.pause().resume();
        waitFor(() -> StubServer.requestsTo("/main/mDownload.crd").size() > asked);
    }

    @Test
    public void linksStartTheirScreensOrIntents() {
        String host = "http://" + LorralioApplication.wwwHost;
        // Each row gives a path, then the expected component class name or action, then the
        // expected MIME type (or null).
        Object[][] routes = {
                {"/a/talk.mp3", Intent.ACTION_VIEW, "audio/*"},
                {"/a/movie.mp4", MovieView.class.getName(), null},
                {"/main/mlearning/gate/mobileweb/main.jsp", Main.class.getName(), null},
                {"/main/mlearning/gate/mobileweb/mypage.jsp", WebPageSetupView.class.getName(), null},
                {"/main/mlearning/search/know/know_list.jsp", WebPageView.class.getName(), null},
                {"/main/mlearning/gate_login.jsp", Login.class.getName(), null},
                {"/app/viewer.apk", Intent.ACTION_VIEW, null},
        };
        for (Object[] r : routes) {
            client.shouldOverrideUrlLoading(page, host + r[0]);
            Intent next = shadowOf(home).getNextStartedActivity();
            // Intents with a component are compared by class name, and the rest by action, so both
            // kinds of row fit one assertion.
            String what = next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
            assertEquals((String) r[0], r[1], what);
            assertEquals(r[2], next.getType());
        }
        // A page of another host opens in the browser, away from this page's bridges.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/page.html"));
        assertEquals("http://other.example/page.html", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:0212345678"));
        assertEquals("tel:0212345678", shadowOf(home).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(page, "intent://mv?id=7");
        assertEquals("eduviewer://mv?id=7", shadowOf(home).getNextStartedActivity().getDataString());

        // zip and pdf links are fetched from the server by the screen itself.
        assertFalse(client.shouldOverrideUrlLoading(page, host + "/SAMPLE01/docs/pages.zip"));
        assertTrue(client.shouldOverrideUrlLoading(page, host + "/SAMPLE01/docs/guide.pdf"));
        waitFor(() -> !StubServer.requestsTo("/pages.zip").isEmpty() && !StubServer.requestsTo("/guide.pdf").isEmpty());
    }

    @Test
    public void bridgeOpensANewPageAndGoesHome() throws Exception {
        js(home, R.id.wvStudyHome, "callStudyHome", "newActivity", "/main/mlearning/gate/mobileweb/popup.jsp");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("http://" + LorralioApplication.wwwHost + "/main/mlearning/gate/mobileweb/popup.jsp", open.getStringExtra("url"));

        // Building the popup sets WebPageView.webView. Its bridge's closeWithScript finishes the
        // popup with a result, and receiveResult then makes home run javascript:refreshPage('7')
        // on its page.
        WebNewActivityPageView popup = Robolectric.buildActivity(WebNewActivityPageView.class, open).setup().get();
        ((WebPageView.PageBridge) shadowOf(WebPageView.webView).getJavascriptInterface("callWebView")).closeWithScript("refreshPage", "7");
        assertTrue(popup.isFinishing());
        shadowOf(home).receiveResult(open, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("javascript:refreshPage('7')", page.getUrl());

        // With no preview loaded goHome sends nothing and opens nothing.
        LorralioActivity.lessonId = "";
        // Sleeping and then idling the main looper lets any deferred work run before the request
        // count is compared.
        int sent = StubServer.requests.size();
        js(home, R.id.wvStudyHome, "callStudyHome", "goHome");
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent, StubServer.requests.size());
        assertNull(shadowOf(home).getNextStartedActivity());

        // After a preview, goHome loads its channel again, as Main's goHome does, and opens its first page.
        startedBy(Robolectric.buildActivity(Main.class, new Intent().putExtra("qr", "http://" + LorralioApplication.wwwHost
                + "/lorralioPreview?subj=SAMPLE01&lesson=001")).setup().get());
        int previews = StubServer.requestsTo("/main/mPreviewPopup.crd").size();
        js(home, R.id.wvStudyHome, "callStudyHome", "goHome");
        // objectNo 1 is the preview's first page, and exactly one more mPreviewPopup.crd request
        // must have been sent.
        assertEquals(1, startedBy(home).getIntExtra("objectNo", 0));
        assertEquals(previews + 1, StubServer.requestsTo("/main/mPreviewPopup.crd").size());
    }

    @Test
    public void backKeyFollowsThePageShown() {
        // A busy flag is cleared by back, and the page is sent clickMoveHome.
        LorralioActivity.isBusy = true;
        backKey();
        assertFalse(LorralioActivity.isBusy);
        assertEquals("javascript:clickMoveHome()", page.getUrl());

        show("/main/mlearning/myhome_new/exam/main.jsp");
        backKey();
        assertEquals("javascript:clickMoveHome()", page.getUrl());

        // The study-history view steps back inside the page instead of leaving it.
        show("/main/mlearning/myhome/studyhome/zu_studyHomeView_R.jsp");
        backKey();
        assertEquals("javascript:studyHistoryBack()", page.getUrl());

        // The exam's after_do page restarts StudyHome, and the study home list page goes to Main.
        show("/main/mlearning/myhome/exam/after_do.jsp");
        assertEquals(StudyHome.class.getName(), backKey().getComponent().getClassName());

        show("/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp");
        assertEquals(Main.class.getName(), backKey().getComponent().getClassName());

        show("/main/mlearning/board/notice.jsp");
        // On any other page with history, back calls goBack once and starts nothing. Without
        // history it falls through to Main.
        shadowOf(page).setCanGoBack(true);
        assertNull(backKey());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        assertEquals(Main.class.getName(), backKey().getComponent().getClassName());
    }
}
