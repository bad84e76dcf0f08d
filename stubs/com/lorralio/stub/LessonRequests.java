/*
 * Stand-in for the web server's lesson info (mLessonProgress.crd): what a lesson's pages need to open (content and
 * video paths, manifest path, study-time control, captcha, content type, gubun, exam) from the lesson's row of
 * stubs/server/lessons.txt, which also gives the course's year and subjseq that the request must name; its objects from
 * the lesson's manifest (www/<subj>/docs/<lesson>/manifest.xml), and for each object whether a progress report
 * (mCheckProgress.crd) has been recorded for it in the same course run (year and subjseq).
 */
package com.lorralio.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class LessonRequests {

    static void register() {
        StubServer.handle("/main/mLessonProgress.crd", LessonRequests::lessonInfo);
    }

    static StubServer.Reply lessonInfo(StubServer.Request request) throws IOException {
        String subj = String.valueOf(request.param("subj"));
        String lesson = String.valueOf(request.param("lesson"));
        String[] row = courseRun(request);
        File manifest = manifest(subj, lesson);
        if (row == null || !manifest.isFile()) {
            return StubServer.Reply.json("{\"result\":\"FAIL\",\"message\":\"차시 정보가 없습니다.\"}");
        }
        String host = "http://" + request.headers.get("host");
        StringBuilder items = new StringBuilder();
        boolean allDone = true;
        Matcher names = Pattern.compile("<objectName>(.*?)</objectName>")
                .matcher(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
        for (int order = 1; names.find(); order++) {
            boolean done = studied(request, String.valueOf(order));
            allDone &= done;
            items.append(order == 1 ? "" : ",").append("{\"objectName\":\"").append(names.group(1)).append("\",\"objectOrder\":\"")
                    .append(order).append("\",\"isProgress\":\"").append(done ? "Y" : "N").append("\"}");
        }
        String docs = "/mContents1/" + subj + "/docs/" + lesson + "/";
        return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"lessonName\":\"" + row[1] + "\",\"contentType\":\"" + row[10] + "\""
                + ",\"isProgressCheck\":\"" + (allDone ? "Y" : "N") + "\",\"item\":[" + items + "]"
                + ",\"relativeURL\":\"" + docs + "\",\"manifestXML\":\"" + docs + "manifest.xml\""
                + ",\"vodURL\":\"" + host + "/" + subj + "/download/" + lesson + "/\",\"templateURL\":\"" + host + "\",\"quizURL\":\"" + host + "/quiz/quiz.html?xml=\""
                + ",\"uploadURL\":\"" + host + VoiceRequests.UPLOAD + "\",\"uploadFieldName\":\"" + VoiceRequests.FIELD + "\""
                + ",\"gubun\":\"" + row[11] + "\",\"isGoyong\":\"" + row[2] + "\",\"isGoyongControlTime\":\"" + row[3] + "\",\"isGoyongControlMessage\":\"" + row[4]
                + "\",\"isSeekBarHold\":\"" + row[5] + "\",\"isCaptcha\":\"" + row[6] + "\",\"captchaURL\":\"" + row[7] + "\",\"isExam\":\"" + row[12] + "\"}}");
    }

    /** The lesson's manifest under www. */
    static File manifest(String subj, String lesson) {
        return new File(StubServer.ROOT, "www/" + subj + "/docs/" + lesson + "/manifest.xml");
    }

    /** The lessons.txt row of the lesson in the course run that the request names (subj, lesson, year, subjseq); null when none. */
    static String[] courseRun(StubServer.Request request) throws IOException {
        for (String[] row : StubServer.rows("lessons.txt")) {
            if (row[0].equals(request.param("subj") + "/" + request.param("lesson")) && row[8].equals(request.param("year"))
                    && row[9].equals(request.param("subjseq"))) {
                return row;
            }
        }
        return null;
    }

    /** Whether a progress report for the object has been recorded for the lesson and course run of the request. */
    static boolean studied(StubServer.Request request, String order) {
        return StubServer.requestsTo("/main/mCheckProgress.crd").stream().anyMatch(r -> order.equals(r.param("order"))
                && Stream.of("subj", "lesson", "year", "subjseq").allMatch(key -> request.param(key).equals(r.param(key))));
    }
}
