/*
 * Plays the course's mp4 videos through the lesson screens under Robolectric, with MediaPlayer
 * replaced by the Decoder shadow. Decoder takes each source's duration from the mvhd box of the
 * file or served URL. setUp resets Decoder's delay, the account preferences, static flags,
 * external storage and a wifi connection before each test. Most tests open a lesson with
 * StudyHome's goLesson bridge call, build the screen it starts and wait for its LorralioMediaView
 * to play. They then check the playback rate, the position after seeks, the replay points saved in
 * ReplayDatabase or the progress requests recorded by StubServer.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralio.common.LorralioMediaPlayer.LorralioMediaView;
import com.lorralio.common.ProperyUtil;
import com.lorralio.kspace.db.ReplayDatabase;
import com.lorralio.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Video pages and movies: the course's mp4s play from the stand-in server. The DRM agent's package is
 * instrumented so that its Java stand-in is used (as in DrmVideoTest).
 */
@Config(shadows = VideoTest.Decoder.class, instrumentedPackages = {"com.privofen.ncg2"})
public class VideoTest extends AppTestBase {

    /**
     * Stand-in for the device's media decoder: it reads the source (a file, or a URL of the stand-in server) and
     * reports the duration in the mp4's header; a source it can't read or that is no mp4 has no media. A seek is
     * done at once (a pause right after it must not lose it), and it keeps and reports the rate the player is set to.
     * A stream takes preparationDelay ms to get ready.
     */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        /**
         * Static, so the rate set on any player stays readable to tests after the player is gone.
         * setUp does not reset it.
         */
        static float speed;
        /**
         * Handed to each MediaInfo as its preparation delay, and zeroed in setUp so that only the
         * test that sets it gets a slow stream.
         */
        static int preparationDelay;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams().setSpeed(speed);
        }

        /**
         * invokeSeekCompleteListener is called inside the same call, so the seek-complete listener
         * has fired before seekTo returns.
         */
        @Override
        @Implementation
        protected void seekTo(long msec, int mode) {
            setSeekDelay(-1);
            super.seekTo(msec, mode);
            invokeSeekCompleteListener();
        }

        /**
         * The source name is read from the DataSource's private dataSource field and opened as a
         * URL when it contains "://", or else as a file path.
         */
        static MediaInfo read(DataSource source) {
            String name = ReflectionHelpers.getField(source, "dataSource");
            try (InputStream in = name.contains("://") ? new URL(name).openStream() : Files.newInputStream(Paths.get(name))) {
                byte[] d = in.readAllBytes();
                // The scan looks for the mvhd box type. The i + 32 bound leaves enough bytes after
                // a match for the version-0 fields.
                for (int i = 0; i + 32 < d.length; i++) {
                    if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                        ByteBuffer b = ByteBuffer.wrap(d, i + 4, d.length - i - 4);
                        // The top byte of the first int after the box type is the version. Version
                        // 1 has 8-byte creation and modification times, so 16 bytes are skipped
                        // instead of 8.
                        boolean v1 = b.getInt() >>> 24 == 1;
                        b.position(b.position() + (v1 ? 16 : 8));
                        long scale = b.getInt() & 0xffffffffL;
                        // The duration is a 64-bit field in version 1 and an unsigned 32-bit field
                        // in version 0. For example, scale 600 and length 2400 give 2400 * 1000 /
                        // 600 = 4000 ms.
                        long length = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
                        return new MediaInfo((int) (length * 1000 / scale), preparationDelay);
                    }
                }
            } catch (Exception e) {
                // Any read failure gives null, so the source has no media. This includes a missing
                // file, a short buffer, or a zero timescale, which divides by zero.
                return null;
            }
            return null;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every MediaPlayer source takes its duration from Decoder.read.
        ShadowMediaPlayer.setMediaInfoProvider(Decoder::read);
        Decoder.preparationDelay = 0;
        // Clears all account preferences before putting checkGuide back, so no value such as an id
        // from an earlier test is left.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().putBoolean("checkGuide", true).commit();
        LorralioApplication.initialized = false;
        LorralioActivity.isLandscape = false;
        // A device on wifi with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so that getTypeName() reports WIFI along with the
        // numeric type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** The study home's page opens the lesson (goLesson) and returns the page screen's intent. */
    private Intent openLesson(String lesson) throws Exception {
        // A new StudyHome is built for each call, and startedBy returns the intent started by its
        // goLesson call.
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", lesson, "streaming", "", "ING", "3");
        return startedBy(home);
    }

    private static LorralioMediaView playing(android.app.Activity screen, int id) {
        LorralioMediaView video = screen.findViewById(id);
        // Blocks until the player is playing, so callers can read positions that have already
        // advanced.
        waitFor(video::isPlaying);
        return video;
    }

    // Returns the total and replay-time columns for the key, or null when fetchReplay finds no
    // row.
    private String[] replayRow(String key) {
        ReplayDatabase db = new ReplayDatabase(app);
        Cursor row = db.fetchReplay(key);
        String[] values = row.getCount() == 0 ? null : new String[]{row.getString(row.getColumnIndexOrThrow("movie_replay_time_all")),
                row.getString(row.getColumnIndexOrThrow("movie_replay_time_num"))};
        row.close();
        db.close();
        return values;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoPagePlaysAtTheChosenSpeedAndResumesWhereItWasLeft() throws Exception {
        Intent page = openLesson("001");
        assertEquals(EduContView10.class.getName(), page.getComponent().getClassName());
        // Replay rows for lesson pages are keyed by subject, a colon and the full video URL.
        String key = "SAMPLE01:http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_01.mp4";

        ActivityController<EduContView10> first = Robolectric.buildActivity(EduContView10.class, page).setup();
        LorralioMediaView video = playing(first.get(), R.id.vvEduMovie);
        assertEquals(1.0f, Decoder.speed, 0f);
        assertTrue(first.get().findViewById(R.id.seekBar).getWidth() > 0);

        // With the controls hidden, a drag down on the left half dims the screen from its own brightness.
        float start = LorralioActivity.originalBrightness;
        first.get().hideControls();
        // Six events share one down time: a DOWN at y 100, then MOVEs down to y 150 in steps of
        // 10, all at x 20 on the left half.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++) {
            first.get().dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 20, 100 + 10 * i, 0));
        }
        float dimmed = first.get().getWindow().getAttributes().screenBrightness;
        assertTrue(start <= 1 && dimmed >= 0 && dimmed < start);
        // The centre label shows the brightness as an integer percent. For example, a brightness
        // of 0.42 shows "42".
        assertEquals(String.valueOf((int) (100 * dimmed)), ((TextView) first.get().findViewById(R.id.tv_center)).getText().toString());
        ((Spinner) first.get().findViewById(R.id.btn_speed)).setSelection(0);
        // Spinner position 0 is the 2.0 rate, and the video must still be playing after the
        // change.
        waitFor(() -> Decoder.speed == 2.0f && video.isPlaying());
        waitFor(() -> video.getCurrentPosition() >= 1500);
        first.pause().stop().destroy();

        // Destroying the screen saved the total 4000 (the mp4's duration) and the stopping point,
        // which falls between the 1500 ms reached and the end.
        String[] row = replayRow(key);
        assertEquals("4000", row[0]);
        int left = Integer.parseInt(row[1]);
        assertTrue(left >= 1500 && left < 4000);

        // A new screen on the same intent resumes within one second after the saved point.
        LorralioMediaView again = playing(Robolectric.buildActivity(EduContView10.class, page).setup().get(), R.id.vvEduMovie);
        assertTrue(again.getCurrentPosition() >= left && again.getCurrentPosition() < left + 1000);
    }

    @Test
    public void aWatchedVideoStartsOverAndAnEarlierStopKeepsTheSavedPoint() throws Exception {
        Intent page = openLesson("001");
        String key = "SAMPLE01:http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_01.mp4";
        ReplayDatabase db = new ReplayDatabase(app);
        // The saved point equals the total, so the video counts as watched through and restarts
        // near zero.
        db.insertReplay(key, "4000", "4000", "1");
        db.close();

        ActivityController<EduContView10> screen = Robolectric.buildActivity(EduContView10.class, page).setup();
        LorralioMediaView video = playing(screen.get(), R.id.vvEduMovie);
        assertTrue(video.getCurrentPosition() < 1000);
        // Pausing at under one second leaves the saved 4000 unchanged.
        screen.pause();
        assertEquals("4000", replayRow(key)[1]);
    }

    /** Lesson 001's page 1-3: a video with synced page images. */
    private Intent syncedVideoPage() throws Exception {
        openLesson("001");
        // A separate EduContView00 relay turns page 1-3 into the screen intent, after openLesson
        // has set the current lesson.
        LorralioActivity relay = Robolectric.buildActivity(EduContView00.class).setup().get();
        relay.setCurrentPage(1, 3);
        return shadowOf(relay).getNextStartedActivity();
    }

    @Test
    public void syncedPageImagesFollowTheVideoAndAPageChoiceMovesTheVideo() throws Exception {
        Intent page = syncedVideoPage();
        assertEquals(EduContView12.class.getName(), page.getComponent().getClassName());

        EduContView12 screen = Robolectric.buildActivity(EduContView12.class, page).setup().get();
        LorralioMediaView video = playing(screen, R.id.vvEduMovie);
        // Past 2200 ms the popup's seek bar is on the second of its two images (max 1, progress
        // 1).
        waitFor(() -> video.getCurrentPosition() > 2200);
        screen.btnShowPopupClick(null);
        SeekBar pages = screen.findViewById(R.id.seekBar_popup);
        waitFor(() -> pages.getMax() == 1);
        assertEquals(1, pages.getProgress());

        // Choosing the first image seeks the video back to under one second and keeps it playing.
        screen.findViewById(R.id.btn_arrowLeft).performClick();
        assertEquals(0, pages.getProgress());
        waitFor(video::isPlaying);
        assertTrue(video.getCurrentPosition() < 1000);
    }

    @Test
    public void aStreamStillBufferingResumesAtItsSavedPoint() throws Exception {
        Intent page = syncedVideoPage();
        ReplayDatabase db = new ReplayDatabase(app);
        // The stream 001_02 has a saved point at 3000 of 6000 and is not marked as watched.
        db.insertReplay("SAMPLE01:http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_02.mp4", "6000", "3000", "0");
        db.close();
        Decoder.preparationDelay = 500;
        LorralioMediaView video = playing(Robolectric.buildActivity(EduContView12.class, page).setup().get(), R.id.vvEduMovie);
        // With a 500 ms preparation delay, the saved seek must still apply once the stream is
        // ready, so 400 ms later the position is at least 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(video.getCurrentPosition() >= 3000);
    }

    @Test
    public void aRefusedPageMoveLeavesTheTimeLimitRunning() throws Exception {
        Intent page = syncedVideoPage();
        // The values that carrierName, goyongControlTime and appId are given here make the
        // time-limit alert show the text in appId.
        LorralioActivity.carrierName = "Y";
        LorralioActivity.goyongControlTime = "1";
        LorralioActivity.appId = "학습 시간이 지났습니다.";
        EduContView12 screen = Robolectric.buildActivity(EduContView12.class, page).setup().get();
        playing(screen, R.id.vvEduMovie);
        // While awaitingEndResponse is set, the page move is refused. After 61 s of main-looper
        // time, the latest alert must show the appId message.
        LorralioActivity.awaitingEndResponse = true;
        screen.onLeftClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Static flags are put back so later tests do not run under a time limit.
        LorralioActivity.awaitingEndResponse = false;
        LorralioActivity.carrierName = "N";
        assertEquals("학습 시간이 지났습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutStorageTheVideoPageStillPauses() throws Exception {
        Intent page = syncedVideoPage();
        // Storage is removed before setup, and the pause must still complete with the storage
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(EduContView12.class, page).setup().pause();
        assertEquals("SD 카드가 반드시 필요합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagePopupPlaysItsVideo() throws Exception {
        openLesson("001");
        LorralioActivity relay = Robolectric.buildActivity(EduContView00.class).setup().get();
        // Page 2-1 opens EduContView31, whose popup button opens EduPopView1 with its own video
        // view.
        relay.setCurrentPage(2, 1);
        EduContView31 page = (EduContView31) open(startedBy(relay));
        page.btnShowPopupClick(null);
        EduPopView1 popup = (EduPopView1) open(startedBy(page));
        LorralioMediaView video = playing(popup, R.id.vvEduMovie_popup);

        // A paused video stays paused through a speed change.
        popup.onPlayClick(null);
        ((Spinner) popup.findViewById(R.id.btn_speed)).setSelection(0);
        waitFor(() -> ProperyUtil.getPlayerSpeed() == 2.0f);
        assertFalse(video.isPlaying());

        // A popup closed before its video starts plays nothing.
        page.btnShowPopupClick(null);
        EduPopView1 closed = (EduPopView1) open(startedBy(page));
        // The popup is closed before playback starts, and after 1.2 s of looper time its playing
        // flag is still false.
        closed.btnCloseClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(closed.playing);
    }

    @Test
    public void videoQuizPageShowsTheTitlesOfItsManifest() throws Exception {
        EduContView14 screen = (EduContView14) open(openLesson("004"));
        TextView title = screen.findViewById(R.id.txtTitle);
        waitFor(() -> title.getText().length() > 0);
        // The page title, indicator title and indicator object are joined with "/" so one
        // comparison checks all three.
        assertEquals("4차시 확인하기/영상 보고 풀기/영상을 보고 퀴즈를 풉니다", title.getText() + "/"
                + ((TextView) screen.findViewById(R.id.txtIndicatorTitle)).getText() + "/" + ((TextView) screen.findViewById(R.id.txtIndicatorObject)).getText());
    }

    @Test
    public void portalMovieResumesFromThePageAndTheServerRecordsProgress() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView web = main.findViewById(R.id.wvStudyHome);
        // The progress context is G01, SAMPLE01, form 7, position 2, last N. The player starts at
        // 2 s, so the position reads at least 2000 ms.
        js(main, R.id.wvStudyHome, "callWebView", "insMovieProgress", "G01", "SAMPLE01", "7", "2", "N");
        String url = "http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_02.mp4";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Intent movie = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieView.class.getName(), movie.getComponent().getClassName());

        MovieView screen = Robolectric.buildActivity(MovieView.class, movie).setup().get();
        LorralioMediaView video = playing(screen, R.id.videoview);
        assertTrue(video.getCurrentPosition() >= 2000);
        waitFor(() -> video.getCurrentPosition() >= 3000);
        int sent = StubServer.requestsTo("/main/mMovieProgress.crd").size();
        // lastTapTime is reset before the key press so the back press finishes the screen.
        MovieView.lastTapTime = 0;
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        waitFor(() -> StubServer.requestsTo("/main/mMovieProgress.crd").size() > sent);
        StubServer.Request progress = StubServer.requestsTo("/main/mMovieProgress.crd").get(sent);
        // After playing past 3000 ms, the report sends position 3, with the group, subject, form
        // and last values as given to insMovieProgress.
        assertEquals("G01/SAMPLE01/7/3/N", progress.param("groupcode") + "/" + progress.param("subjcode") + "/"
                + progress.param("formno") + "/" + progress.param("vob") + "/" + progress.param("last"));
        // Portal movies key their replay row by the URL alone, and the saved total is the 6000 ms
        // duration.
        String[] row = replayRow(url);
        assertEquals("6000", row[0]);

        // The portal keeps reporting every 30 s while its page asked for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> StubServer.requestsTo("/main/mMovieProgress.crd").size() > sent + 1);
    }
    @Test
    public void goMovieStartsThePlayerAtMsecAndItsRealTimeGoesBackToThePage() throws Exception {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("id", "learner01").commit();
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        WebView web = home.findViewById(R.id.wvStudyHome);
        js(home, R.id.wvStudyHome, "callStudyHome", "insMovieProgress", "G01", "SAMPLE01", "7", "3", "N");
        String url = "http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_02.mp4";
        // goMovie starts at 3000 ms for subject code 12. EduContViewMcms hands the path and
        // subjCode on to the player activity it starts.
        js(home, R.id.wvStudyHome, "callStudyHome", "goMovie", "3000", url, "N", "1", "12", "3");
        Intent movie = startedBy(home);
        assertEquals(EduContViewMcms.class.getName(), movie.getComponent().getClassName());

        ActivityController<EduContViewMcms> screen = Robolectric.buildActivity(EduContViewMcms.class, movie).setup();
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent play = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(url, play.getStringExtra("path"));
        assertEquals("12", play.getStringExtra("subjCode"));
        screen.pause();

        // The player starts at msec; it is closed 1.2 s later.
        ActivityController<Ncg2MediaPlayerActivity> player = Robolectric.buildActivity(Ncg2MediaPlayerActivity.class, play).setup();
        // The surface callbacks are called by hand so the player receives surfaceCreated and
        // begins playback.
        SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) player.get().findViewById(R.id.frm_player_area)).getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The player's MediaPlayer is read by reflection from its mMediaPlayer field.
        MediaPlayer media = ReflectionHelpers.getField(player.get(), "mMediaPlayer");
        waitFor(media::isPlaying);
        assertTrue(media.getCurrentPosition() >= 3000 && media.getCurrentPosition() < 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        player.get().onBackPressed();
        player.pause();
        screen.resume();
        // Resuming the lesson screen sends the played time back to the original page as
        // updateMovieTime with 12, 3 and 4.0.
        assertEquals("javascript:updateMovieTime(12, 3, 4.0)", shadowOf(web).getLastLoadedUrl());
        player.stop().destroy();
    }
}
