/*
 * Calls two library parts directly, outside any app screen: Ncg2Player, built by
 * Ncg2PlayerLibFactory, playing an mp4 URL, and NcgZipArchive reading entries of a zip the test
 * writes itself. Before each test, initMonitoring sets up the agent whose NCG core context the zip
 * core needs. After each test, onTerminate undoes it. Playback time moves only when the main
 * looper is idled, so position and completion are checked after fixed idle steps.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privofen.ncg.zip.NcgZipArchive;
import com.privofen.ncg.zip.NcgZipCore;
import com.privofen.ncg.zip.NcgZipEntry;
import com.privofen.ncg.zip.NcgZipException;
import com.privofen.ncg2.playerlib.Ncg2Player;
import com.privofen.ncg2.playerlib.Ncg2PlayerLibFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player library's native player and the NCG zip reader. The DRM agent's package is instrumented so that
 * its Java core stand-in is used (see DrmVideoTest).
 */
@Config(instrumentedPackages = {"com.privofen.ncg2"})
public class PlayerZipTest extends AppTestBase {

    // Each test gets a fresh folder for the zip and the non-zip file, removed afterwards.
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void agent() {
        ((LorralioApplication) RuntimeEnvironment.getApplication()).initMonitoring();
    }

    @After
    public void exit() {
        // Ends what initMonitoring started, so no agent is left over for the next test.
        RuntimeEnvironment.getApplication().onTerminate();
    }

    @Test
    public void nativePlayerPlaysPlainMp4OfSampleCourse() throws Exception {
        String url = "http://" + LorralioApplication.wwwHost + "/SAMPLE01/download/001/001_01.mp4";
        // A 3000 ms duration with no preparation delay; the duration check after prepareAsync
        // reads this value back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout area = new FrameLayout(activity);
        activity.setContentView(area);

        // The player is placed inside area. The child count checked after release() shows that
        // release removes what the player added.
        Ncg2Player player = new Ncg2PlayerLibFactory(activity, area, "learner01").createNcg2PlayerByPath(url);
        AtomicBoolean prepared = new AtomicBoolean(), completed = new AtomicBoolean();
        player.setOnPreparedListener(mp -> prepared.set(true));
        player.setOnCompletionListener(mp -> completed.set(true));
        // The listeners are set before init, setDataSource and prepareAsync, so the prepared
        // callback that sets the awaited flag cannot be missed.
        player.init();
        player.setDataSource(url);
        player.prepareAsync();
        waitFor(prepared::get);
        assertEquals(3000, player.getDuration());

        player.start();
        // Idling 1000 ms moves playback to at least 1000 ms. Another 2500 ms, 3500 in all, passes
        // the 3000 ms end, so completion has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(completed.get());
        player.release();
        assertEquals(0, area.getChildCount());
    }

    @Test
    public void zipArchiveFindsAndReadsEntriesOfPlainZip() throws Exception {
        byte[] page = "<p>lesson 001</p>".getBytes(StandardCharsets.UTF_8);
        // 20000 bytes where byte i holds the low eight bits of i, larger than the 10240
        // available() cap so the cap shows.
        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        File zip = temp.newFile("lesson.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docs/page.html"));
            out.write(page);
            out.putNextEntry(new ZipEntry("img/big.bin"));
            out.write(big);
        }

        NcgZipCore core = new NcgZipCore();
        // A zero context is refused with NcgZipException before any real init.
        assertThrows(NcgZipException.class, () -> core.initNcgCore(0, "", "", ""));
        // The context comes from the agent that agent() set up, and the archive is named by its
        // file URI.
        core.initNcgCore(AgentHolder.getAgent().getNcgCoreContext(), zip.toURI().toString(), "learner01", "");
        NcgZipArchive archive = new NcgZipArchive(core);
        archive.open(zip.toURI().toString());
        // A missing name gives null, not an exception, while the archive is open.
        assertNull(archive.findEntry("docs/missing.html"));

        NcgZipEntry entry = archive.findEntry("docs/page.html");
        assertEquals("docs/page.html", entry.getEntryName());
        assertEquals(page.length, entry.getSize());
        try (InputStream in = entry.getInputStream()) {
            assertArrayEquals(page, in.readAllBytes());
            // After readAllBytes the stream is at its end, and read() returns -1.
            assertEquals(-1, in.read());
        }
        entry.close();

        // Skipping moves the stream; available() is capped at 10 KiB.
        NcgZipEntry bigEntry = archive.findEntry("img/big.bin");
        try (InputStream in = bigEntry.getInputStream()) {
            // available() reports 10240 although 20000 bytes remain. After a skip of 15000, the
            // 5000 left are below the cap and reported exactly. The next byte is 15000 & 0xFF =
            // 152.
            assertEquals(10240, in.available());
            assertEquals(15000, in.skip(15000));
            assertEquals(5000, in.available());
            assertEquals(15000 & 0xFF, in.read());
        }
        bigEntry.close();

        // A closed archive finds nothing, and a file that is no zip does not open.
        archive.close();
        // A second close() must not throw.
        archive.close();
        assertThrows(NcgZipException.class, () -> archive.findEntry("docs/page.html"));
        // Here open() gets a plain path rather than a URI. The empty file fails when the archive
        // context is set up.
        NcgZipException notZip = assertThrows(NcgZipException.class, () -> new NcgZipArchive(core).open(temp.newFile("plain.txt").getPath()));
        assertTrue(notZip.getMessage().startsWith("initArchiveContext() Failed"));
    }
}
