/*
 * Checks that quiz and speaking-practice screens play question audio, record an answer, play it
 * back, and upload and register it with the StubServer. Robolectric's MediaRecorder shadow writes
 * no audio, so recorded writes the VOICE bytes into the recorder's output file. Uploads can then
 * be compared byte for byte through VoiceRequests.uploads. Quiz screens read lesson state from
 * LorralioActivity's static fields. signedIn clears those fields before each test, and course
 * fills them as goLesson leaves them for tests that build screens straight from page(). A screen's
 * recorder or player is reached by reflection through its field name, which differs between
 * screens.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.webkit.WebView;

import com.lorralio.common.XmlDataParser;
import com.lorralio.stub.StubServer;
import com.lorralio.stub.VoiceRequests;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Voice quiz pages and speaking practice: audio plays, a recording is made, played back and sent. */
public class VoiceAnswerTest extends AppTestBase {
    /**
     * Follows the pattern course_year_sequence_userid_lesson.mp4 for student01 in lesson 001;
     * registration splits the name back into those parts.
     */
    static final String RECORDING = "SAMPLE01_2026_0001_student01_001.mp4";
    /**
     * The fixed bytes written as the recording, and expected back unchanged in the upload.
     */
    static final byte[] VOICE = {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'};
    final Application app = RuntimeEnvironment.getApplication();
    final String host = "http://" + LorralioApplication.wwwHost;

    @Before
    public void signedIn() {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().putBoolean("checkGuide", true)
                .putString("id", "student01").commit();
        // Every source reports a 1000 ms duration, so any prepare succeeds whether or not the
        // audio is a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LorralioApplication.initialized = false;
        // As at the app's start: no lesson open.
        LorralioActivity.message = LorralioActivity.year = LorralioActivity.authKey = LorralioActivity.lesson = "";
        LorralioActivity.courseCode = LorralioActivity.quizUrlBase = "";
        // A new empty map, so no manifest from an earlier test stays behind.
        LorralioActivity.manifestMap = new java.util.HashMap();
    }

    /** The rule tests open quiz screens from their own intents, with the sample lesson's state as goLesson leaves it. */
    static void course() {
        String host = "http://" + LorralioApplication.wwwHost;
        LorralioActivity.message = "SAMPLE01";
        LorralioActivity.year = "2026";
        LorralioActivity.authKey = "0001";
        LorralioActivity.lesson = "001";
        LorralioActivity.courseCode = "/mContents1/SAMPLE01/docs/001/";
        LorralioActivity.quizUrlBase = host + "/quiz/quiz.html?xml=";
        // Fetched over HTTP from the StubServer, so the map holds the sample lesson's real
        // manifest.
        LorralioActivity.manifestMap = XmlDataParser.parseXml(host + "/SAMPLE01/docs/001/manifest.xml");
        LorralioActivity.currentObjectNo = 2;
    }

    static String lastUrl(Activity screen, int webView) {
        // The last URL loaded is how the screens call back into the page, as javascript: URLs.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    static void assertPlaying(Object player, String source) {
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) player);
        // Checks both the source and the STARTED state, so a player that was only prepared, or
        // that plays the wrong file, fails.
        assertEquals(DataSource.toDataSource(source), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
    }

    /** The recorder's file; the shadow recorder writes nothing, so the test puts the microphone's bytes there. */
    static File recorded(Object screen, String field) throws Exception {
        // The output path is whatever the screen passed to setOutputFile, so it shows the file
        // name and folder the screen chose.
        File file = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, field)).getOutputPath());
        Files.write(file.toPath(), VOICE);
        return file;
    }

    static Intent page(Class<?> screen, String mainFile) {
        // Opens page 2 of object 2 with the given quiz XML as mainFile and an empty subFile.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("subjCode", "SAMPLE01").putExtra("objectNo", 2)
                .putExtra("pageNo", 2).putExtra("jsonItem", "{\"mainFile\":\"" + mainFile + "\",\"subFile\":\"\"}");
    }

    @Test
    public void quizPageFromTheStudyHomeRecordsPlaysAndSendsTheAnswer() throws Exception {
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        // A resume whose lesson info is refused opens nothing; the plain Study after it opens at the first page.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "009", "streaming", "", "ING", "3", "N", "02", "02");
        // The alert text is compared as given by the app; the wait ends once that alert is the
        // latest dialog.
        waitFor(() -> "과정정보가 없습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "001", "streaming", "", "ING", "3");
        assertEquals(EduContView10.class.getName(), startedBy(home).getComponent().getClassName());
        // The trailing N, 02, 02 open the quiz at object 2, page 2; they become p_oid=2 and
        // p_page=2 in the quiz URL.
        js(home, R.id.wvStudyHome, "callStudyHome", "goLesson", "SAMPLE01", "2026", "0001", "001", "streaming", "", "ING", "3", "N", "02", "02");
        Intent next = startedBy(home);
        assertEquals(EduContView40.class.getName(), next.getComponent().getClassName());
        EduContView40 quiz = Robolectric.buildActivity(EduContView40.class, next).setup().get();
        assertEquals(host + "/quiz/quiz.html?xml=/mContents1/SAMPLE01/docs/001/quiz_001.xml&p_oid=2&p_page=2", lastUrl(quiz, R.id.wvEduHTML));

        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "listenQuestion", "question_1.mp3");
        // The question path is the course's docs folder plus a folder named after the quiz XML,
        // without its extension.
        String question = host + "/mContents1/SAMPLE01/docs/001/quiz_001/question_1.mp3";
        assertPlaying(ReflectionHelpers.getField(quiz, "player"), question);
        // Confirms the StubServer actually holds the file, so the playing state is not just a
        // result of the blanket 1000 ms media info.
        assertTrue(new File(StubServer.ROOT, "www/mContents1/SAMPLE01/docs/001/quiz_001/question_1.mp3").length() > 0);
        quiz.onStopClick(null);

        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "recordAnswer");
        quiz.onRecordClick(null);
        File recording = recorded(quiz, "recorder");
        assertEquals(RECORDING, recording.getName());
        // Recordings go into a tmpVoice folder.
        assertEquals("tmpVoice", recording.getParentFile().getName());
        quiz.onStopClick(null);
        // Stopping a recording hands the page back its recording and answer buttons.
        assertEquals("javascript:activeMyRecordingBtnAndAnswerBtn()", lastUrl(quiz, R.id.wvEduHTML));
        quiz.onPlayClick(null);
        assertPlaying(ReflectionHelpers.getField(quiz, "player"), recording.getPath());

        // The three arguments come back in the registration as started, ended and name.
        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "correctRecordAnswer", "2026-01-05T10:00", "2026-01-05T10:01", "quiz_001_1");
        quiz.onSendClick(null);
        // The upload and registration run in the background, so the wait needs both the
        // registration request and the result toast.
        waitFor(() -> !StubServer.requestsTo(VoiceRequests.REGISTRATION).isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(VOICE, VoiceRequests.uploads.get(RECORDING));
        StubServer.Request registration = StubServer.requestsTo(VoiceRequests.REGISTRATION).get(0);
        // The registered file URL is the host's correction folder plus the uploaded file name.
        assertEquals(host + "/correction/" + RECORDING, registration.param("sam_student_file"));
        assertEquals("SAMPLE01/2026/0001/student01/001", registration.param("subj") + "/" + registration.param("cyear") + "/"
                + registration.param("subjseq") + "/" + registration.param("userid") + "/" + registration.param("lesson"));
        // The course name and class type are filled in by the app, not taken from the page's
        // arguments.
        assertEquals("2026-01-05T10:00/2026-01-05T10:01/quiz_001_1/샘플 과정/sam", registration.param("started") + "/"
                + registration.param("ended") + "/" + registration.param("name") + "/" + registration.param("subjnm") + "/"
                + registration.param("class_type"));
        assertEquals("업로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "moveQuiz");
        assertEquals("javascript:moveNextQuiz()", lastUrl(quiz, R.id.wvEduHTML));
    }

    @Test
    public void aRefusedUploadIsReportedAndNotRegistered() throws Exception {
        course();
        LorralioActivity.uploadServerUrl = host + VoiceRequests.UPLOAD;
        // The StubServer refuses an upload sent under this field name, so the send fails.
        LorralioActivity.uploadFieldName = "otherField";
        EduContView40 quiz = Robolectric.buildActivity(EduContView40.class, page(EduContView40.class, "quiz_001.xml")).setup().get();
        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "recordAnswer");
        quiz.onRecordClick(null);
        recorded(quiz, "recorder");
        quiz.onStopClick(null);
        // Counts registrations already made so the check below proves the failed upload added
        // none.
        int registrations = StubServer.requestsTo(VoiceRequests.REGISTRATION).size();
        quiz.onSendClick(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("업로드가 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(registrations, StubServer.requestsTo(VoiceRequests.REGISTRATION).size());
    }

    @Test
    public void aDeniedMicrophoneHandsThePageItsButtonsBack() throws Exception {
        course();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EduContView40 quiz = Robolectric.buildActivity(EduContView40.class, page(EduContView40.class, "quiz_001.xml")).setup().get();
        js(quiz, R.id.wvEduHTML, "callStudyQuiz", "recordAnswer");
        quiz.onRecordClick(null);
        // With the permission denied, no recorder is created, yet the page still gets its buttons
        // back.
        assertNull(ReflectionHelpers.getField(quiz, "recorder"));
        assertEquals("javascript:activeMyRecordingBtnAndAnswerBtn()", lastUrl(quiz, R.id.wvEduHTML));
    }

    /** The registration splits the file name into subj, cyear, subjseq, userid and lesson; every quiz page names it so. */
    @Test
    public void everyQuizPageNamesItsRecordingForTheRegistration() throws Exception {
        course();
        // Each row gives the screen class, its web view id and its recorder field; EduContView43
        // alone names them mediaRecorder and mediaPlayer.
        Object[][] pages = {{EduContView30.class, R.id.wvEduHTML, "recorder"}, {EduContView41.class, R.id.wvHTML, "recorder"},
                {EduContView42.class, R.id.wvEduHTML, "recorder"}, {EduContView43.class, R.id.wvEduHTML, "mediaRecorder"},
                {EduPopView4.class, R.id.wvEduHTML, "recorder"}};
        for (Object[] p : pages) {
            // The url extra repeats what quizUrlBase and courseCode build, for screens that load
            // the quiz from it.
            Intent intent = page((Class<?>) p[0], "speak_001.xml").putExtra("url", LorralioActivity.quizUrlBase
                    + LorralioActivity.courseCode + "speak_001.xml&p_oid=2&p_page=2");
            Activity screen = Robolectric.buildActivity(((Class<?>) p[0]).asSubclass(Activity.class), intent).setup().get();
            js(screen, (Integer) p[1], "callStudyQuiz", "listenQuestion", "q.mp3");
            assertPlaying(ReflectionHelpers.getField(screen, p[2].equals("mediaRecorder") ? "mediaPlayer" : "player"),
                    host + "/mContents1/SAMPLE01/docs/001/speak_001/q.mp3");
            js(screen, (Integer) p[1], "callStudyQuiz", "recordAnswer");
            // onRecordClick is called by reflection with a null View on each class.
            ReflectionHelpers.callInstanceMethod(screen, "onRecordClick", ReflectionHelpers.ClassParameter.from(android.view.View.class, null));
            // The class in the message shows which screen broke the naming when the loop fails.
            assertEquals(p[0] + " records", RECORDING, recorded(screen, (String) p[2]).getName());
        }
    }

    @Test
    public void speakingPracticePlaysTheQuestionRecordsAndPlaysTheRecording() throws Exception {
        course();
        StudyHome home = Robolectric.buildActivity(StudyHome.class).setup().get();
        String question = host + "/mContents1/SAMPLE01/docs/001/quiz_001/question_1.mp3";
        js(home, R.id.wvStudyHome, "callStudyHome", "listenQuestion", question);
        // StudyHome keeps a single player for the question and the recording, so the same object
        // is checked both times.
        Object player = ReflectionHelpers.getField(home, "mediaPlayer");
        assertPlaying(player, question);
        home.onStopClick(null);

        js(home, R.id.wvStudyHome, "callStudyHome", "recordAnswer");
        home.onRecordClick(null);
        File recording = recorded(home, "recorder");
        // The speaking-practice name has 14 digits where the quiz recordings carry the user id.
        assertTrue(recording.getName().matches("SAMPLE01_2026_0001_\\d{14}_001\\.mp4"));
        home.onStopClick(null);

        js(home, R.id.wvStudyHome, "callStudyHome", "listenMyRecording");
        assertPlaying(player, recording.getPath());
        js(home, R.id.wvStudyHome, "callStudyHome", "nextQuiz");
        // nextQuiz stops the player and hides the bottom_P panel.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf((MediaPlayer) player).getState());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.bottom_P).getVisibility());
    }
}
