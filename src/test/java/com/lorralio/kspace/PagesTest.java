/*
 * Tests the image and web pages of lesson 003 from the sample course. Each test opens a page
 * through the study home's goLesson, then follows the screens it starts. freshStorage clears the
 * unpacked files, the shown bitmap and the narration's media data before each test. shown()
 * reports which picture file the flipper last displayed, so paging can be checked by file name.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorralio.common.FileUtils;
import com.lorralio.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The image and web pages of the sample course's lesson 003, opened from the study home as a user does. */
public class PagesTest extends AppTestBase {
    /**
     * Server path of the lesson's documents; url() adds the host to it.
     */
    static final String DOCS = "/mContents1/SAMPLE01/docs/003/";

    @Before
    public void freshStorage() {
        // Deleting the unpacked category forces each test to download or unpack its pages again.
        FileUtils.deleteRecursive(LorralioActivity.storageDirectory + "/" + LorralioActivity.defaultCategory);
        // currentBitmap is static; clearing it makes shown() return null until a page is drawn.
        MyViewFlipper.currentBitmap = null;
        // Registers the narration track's MediaInfo(3000, 0): 3000 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("narration_003.mp3")), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void online() {
        // offlineImagePageUnpacksTheDownloadedArchive sets this static to true, so it is reset
        // after every test.
        LorralioApplication.initialized = false;
    }

    static String url(String file) {
        return "http://" + LorralioApplication.wwwHost + DOCS + file;
    }

    /** goLesson of the study home's page for lesson 003 at the given object and page; the screen it opens. */
    static Activity open(int objectNo, int pageNo) throws Exception {
        // checkGuide is stored as true before goLesson, so the lesson can be opened without
        // further steps.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("checkGuide", true).commit();
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        // The last two arguments carry objectNo and pageNo as strings.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "003", "streaming", "", "ING", "1", "N",
                "" + objectNo, "" + pageNo);
        return next(home);
    }

    /** The screen the given one starts, set up as the system would. */
    static Activity next(Activity from) throws Exception {
        return open(startedBy(from));
    }

    /** The file name of the page the flipper shows. */
    static String shown() {
        // Returns the file name that the current bitmap was created from, or null before any page
        // is shown.
        return MyViewFlipper.currentBitmap == null ? null : new File(shadowOf(MyViewFlipper.currentBitmap).getCreatedFromPath()).getName();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void imagePageShowsTheZipsPagesInOrderAndPagesForwardAndBack() throws Exception {
        EduContView23 page = (EduContView23) open(1, 1);
        waitFor(() -> "p1.jpg".equals(shown()));
        assertTrue(!StubServer.requestsTo(DOCS + "pages_003.zip").isEmpty());
        // totalTime and currentTime hold page numbers here: 3 pages, then page 3 after two steps
        // forward.
        assertEquals("3", text(page, R.id.totalTime));
        page.onRightClick(null);
        assertEquals("p2.jpg", shown());
        page.onRightClick(null);
        assertEquals("p3.jpg", shown());
        assertEquals("3", text(page, R.id.currentTime));
        page.onLeftClick(null);
        assertEquals("p2.jpg", shown());
        assertEquals("2", text(page, R.id.currentTime));
    }

    @Test
    public void pagingPastTheEndsMovesToTheNeighbourPageOrEndsTheStudy() throws Exception {
        EduContView23 page = (EduContView23) open(1, 1);
        waitFor(() -> "p1.jpg".equals(shown()));
        page.onLeftClick(null);
        // Paging back from the first page offers to end the study.
        assertEquals("학습을 종료합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        page.onRightClick(null);
        page.onRightClick(null);
        page.onRightClick(null);
        // Three steps forward from p1 pass p2 and p3 and go beyond the end, so the next page, 1-2,
        // opens and this screen finishes.
        Activity narration = next(page);
        assertTrue(narration instanceof EduContView25);
        assertEquals(2, narration.getIntent().getIntExtra("pageNo", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onePageDocumentMovesOnToTheNextPage() throws Exception {
        EduContView22 page = (EduContView22) open(1, 3);
        // Page 1-3 holds a single picture, so one step forward opens the next page, a web page.
        waitFor(() -> "only.jpg".equals(shown()));
        assertEquals("1", text(page, R.id.currentTime));
        page.onRightClick(null);
        assertTrue(next(page) instanceof EduContView33);

        // A download resume of a lesson not downloaded opens nothing; the plain Study after it opens at 1-1.
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        // A download resume of a lesson that was never downloaded shows the alert and starts
        // nothing.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "003", "download", "", "ING", "1", "N", "2", "1");
        assertEquals("003차시 다운로드를 진행하신 후 다시 시도하여 주시기 바랍니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The short argument list, with no object or page, opens at 1-1.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "003", "streaming", "", "ING", "3");
        assertTrue(next(home) instanceof EduContView23);
    }

    @Test
    public void narrationTurnsThePagesAndThePagesMoveTheNarration() throws Exception {
        EduContView25 page = (EduContView25) open(1, 2);
        // The narration plays and the pages advance by themselves, from p1 to p3.
        waitFor(() -> "p1.jpg".equals(shown()) && page.mediaPlayer.isPlaying());
        waitFor(() -> "p2.jpg".equals(shown()));
        waitFor(() -> "p3.jpg".equals(shown()));
        page.onLeftClick(null);
        assertEquals("p2.jpg", shown());
        // With 3 pages over the 3000 ms track, stepping back to p2 is expected to move playback to
        // between 1000 and 2000 ms, and the page stays p2.
        waitFor(() -> page.mediaPlayer.getCurrentPosition() < 2000);
        assertTrue(page.mediaPlayer.getCurrentPosition() >= 1000);
        assertEquals("p2.jpg", shown());
    }

    @Test
    public void offlineImagePageUnpacksTheDownloadedArchive() throws Exception {
        EduContView23 online = (EduContView23) open(1, 1);
        waitFor(() -> "p1.jpg".equals(shown()));
        // The download file name joins the course, the lesson and the archive name.
        File archive = new File(((LorralioApplication) RuntimeEnvironment.getApplication()).downloadDir, "SAMPLE01_003_pages_003.zip");
        archive.getParentFile().mkdirs();
        Files.copy(new File(StubServer.ROOT, "www" + DOCS + "single_003.zip").toPath(), archive.toPath());
        FileUtils.deleteRecursive(LorralioActivity.storageDirectory + "/" + LorralioActivity.defaultCategory);
        // With the unpacked files deleted and the static flag set, reopening 1-1 unpacks the local
        // single-page archive and sends no new request.
        LorralioApplication.initialized = true;
        int downloads = StubServer.requestsTo(DOCS + "pages_003.zip").size();
        online.setCurrentPage(1, 1);
        next(online);
        waitFor(() -> "only.jpg".equals(shown()));
        assertEquals(downloads, StubServer.requestsTo(DOCS + "pages_003.zip").size());
        archive.delete();
    }

    @Test
    public void webPageLoadsItsUrlAndItsPopups() throws Exception {
        EduContView33 page = (EduContView33) open(2, 1);
        // The page is loaded over https even though url() builds http.
        assertEquals(url("page_003.html").replace("http://", "https://"), shadowOf((WebView) page.findViewById(R.id.wvEduHTML)).getLastLoadedUrl());
        page.btnShowPopupClick(null);
        Activity popup = next(page);
        assertTrue(popup instanceof EduPopView3);
        // The popup keeps its http URL.
        assertEquals(url("popup_003.html"), shadowOf((WebView) popup.findViewById(R.id.wvEduHTML)).getLastLoadedUrl());

        EduContView22 images = (EduContView22) open(1, 3);
        waitFor(() -> "only.jpg".equals(shown()));
        images.btnShowPopupClick(null);
        EduPopView2 slides = (EduPopView2) next(images);
        // The slide popup shows all 3 pictures and pages forward like the main page.
        waitFor(() -> "p1.jpg".equals(shown()));
        assertEquals("3", text(slides, R.id.totalTime_popup));
        slides.onRightClick(null);
        assertEquals("p2.jpg", shown());
    }

    @Test
    public void audioWebPageKeepsItsPlayerAtTheLastPage() throws Exception {
        EduContView35 page = (EduContView35) open(2, 2);
        assertEquals(url("page_003.html").replace("http://", "https://"), shadowOf((WebView) page.findViewById(R.id.wvEduHTML)).getLastLoadedUrl());
        assertTrue(page.mPlayer.isPlaying());
        page.onRightClick(null);
        // On the last page, a step forward reports completion but keeps the player, and a play
        // click then pauses it.
        assertEquals("학습을 완료하였습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(page.mPlayer);
        page.onPlayClick(null);
        assertTrue(!page.mPlayer.isPlaying());
    }
}
