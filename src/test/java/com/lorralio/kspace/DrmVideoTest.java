/*
 * Drives a protected-video lesson end to end under Robolectric: signedIn saves an account id and
 * resets the app's static flags, then the lesson is reached through the relay screen and its
 * captcha, and the page's started intent is handed to the player helper. player builds
 * Ncg2MediaPlayerActivity, fires the fake surface callbacks and waits until the MediaPlayer, read
 * by reflection from mMediaPlayer, is playing. The test then checks four things in turn: the DRM
 * info request, the replay point kept in ReplayDatabase across a stop and restart, that NEXT is
 * held until the 3000 ms media has played, and the refused licence on the following page.
 * StubServer's recorded requests carry the parameters each step checks.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorralio.kspace.db.ReplayDatabase;
import com.lorralio.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Protected video and the DRM agent. System.loadLibrary is a no-op only in instrumented classes, and there
 * is no native NCG library here: the agent's package is instrumented so that its Java stand-in is used.
 */
@Config(instrumentedPackages = {"com.privofen.ncg2"})
public class DrmVideoTest extends AppTestBase {

    // Download folder of lesson 002 on the app's www host; the player's path extra is expected to
    // be this folder plus the file name.
    private final String base = "http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/002/";

    @Before
    public void signedIn() {
        // The player's userID extra is expected to carry this saved account id.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("id", "learner01").commit();
        // Every source reports a 3000 ms duration and no preparation delay, so a 3-second idle can
        // take playback to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // As at the app's start: the agent not yet initialized, online, no preview, no study-time countdown.
        ServiceManager.getInstance().release();
        // A chained assignment: both flags become false.
        LorralioApplication.initialized = Main.isPreview2 = false;
        LorralioActivity.studyStatus = "";
        LorralioActivity.isPreview = LorralioActivity.isValid = LorralioActivity.isFullscreen = LorralioActivity.isFinishing = false;
    }

    @After
    public void exit() {
        // Ends the application after each test, so no state from one test reaches the next through
        // it.
        RuntimeEnvironment.getApplication().onTerminate();
    }

    // Waits until at least one request to the path is recorded and returns the newest. The list is
    // fetched again on each read, so requests that arrive during the wait are seen.
    private static StubServer.Request last(String path) {
        waitFor(() -> !StubServer.requestsTo(path).isEmpty());
        return StubServer.requestsTo(path).get(StubServer.requestsTo(path).size() - 1);
    }

    /** Opens the player as EduContView asked for it and lets its surface appear, as the window would. */
    private static ActivityController<Ncg2MediaPlayerActivity> player(Intent intent) {
        // The SurfaceView sits two ViewGroups deep in frm_player_area. Robolectric never creates
        // the surface, so each registered callback gets surfaceCreated by hand. The wait below
        // then expects a MediaPlayer that is playing.
        ActivityController<Ncg2MediaPlayerActivity> player = Robolectric.buildActivity(Ncg2MediaPlayerActivity.class, intent).setup();
        SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) player.get().findViewById(R.id.frm_player_area)).getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitFor(() -> mediaPlayer(player.get()) != null && mediaPlayer(player.get()).isPlaying());
        return player;
    }

    // Reads the private mMediaPlayer field. A reflection failure, for example a renamed field,
    // fails the test with an AssertionError instead of returning null.
    private static MediaPlayer mediaPlayer(Ncg2MediaPlayerActivity screen) {
        try {
            Field field = Ncg2MediaPlayerActivity.class.getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void protectedVideoPagePlaysPlainFileKeepsItsPointMovesOnAndShowsTheRefusedLicence() throws Exception {
        // Lesson 002 (study-time control, captcha) opened at its protected-video object.
        LorralioActivity.message = "SAMPLE01";
        LorralioActivity.year = "2026";
        LorralioActivity.authKey = "0001";
        LorralioActivity.lesson = "002";
        LorralioActivity.monthString = "02";
        LorralioActivity.dayString = "01";
        LorralioActivity.movieType = "streaming";
        // The relay screen's startStudyPopup is expected to start the captcha. SuccessCaptCha,
        // sent through the callWebView interface, is expected to start EduContView.
        LorralioActivity relay = Robolectric.buildActivity(EduContView00.class).setup().get();
        relay.startStudyPopup();
        Activity captcha = open(startedBy(relay));
        js(captcha, R.id.viewWebSetupPage, "callWebView", "SuccessCaptCha");
        Intent pageIntent = startedBy(captcha);
        assertEquals(EduContView.class.getName(), pageIntent.getComponent().getClassName());
        ActivityController<EduContView> page = Robolectric.buildActivity(EduContView.class, pageIntent).setup();

        // The DRM info is asked for, the agent starts, and the plain file plays from the server as it is.
        Intent play = startedBy(page.get());
        // The file asked for is object 02 of lesson 002.
        assertEquals("002_02.mp4", last("/main/mInkaDrmInfo.crd").param("file_nm"));
        assertTrue(AgentHolder.getAgent().isInitialized());
        assertEquals(base + "002_02.mp4", play.getStringExtra("path"));
        assertEquals("learner01", play.getStringExtra("userID"));
        ActivityController<Ncg2MediaPlayerActivity> player = player(play);

        // Leaving half-way keeps the point; the next time the video goes on from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        player.pause().stop().destroy();
        ReplayDatabase replays = new ReplayDatabase(RuntimeEnvironment.getApplication());
        replays.open();
        // Rows are keyed by subject and file name, joined with a colon.
        Cursor row = replays.fetchReplay("SAMPLE01:002_02.mp4");
        // The point is stored as text and parsed back to milliseconds.
        int kept = Integer.parseInt(row.getString(row.getColumnIndexOrThrow("movie_replay_time_num")));
        replays.close();
        assertTrue(kept >= 1000);
        player = player(play);
        assertTrue(mediaPlayer(player.get()).getCurrentPosition() >= kept);

        // Study-time control holds NEXT until the video has played to its end.
        player.get().onRightClick(null);
        assertFalse(player.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        player.get().onRightClick(null);
        assertTrue(player.get().isFinishing());

        // Back on the launcher the next page opens; it is protected, and its licence request is refused and shown.
        page.pause().resume();
        Activity nextPage = open(startedBy(open(startedBy(page.get()))));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("라이선스를 발급할 수 없습니다."));
        // The agent's app check goes to the same server: the licence request is the one with a content id.
        StubServer.Request licence = StubServer.requestsTo("/ri/licenseManager.do").stream()
                .filter(r -> r.param("cid") != null).reduce((first, second) -> second).get();
        assertEquals("SAMPLE01_002_03", licence.param("cid"));
        assertEquals("learner01", licence.param("user_id"));
        // After the refusal, the next page starts no player.
        assertNull(shadowOf(nextPage).getNextStartedActivity());
    }
}
