/*
 * Stand-in for the web server's download requests: the list of a course's files to download (mDownload.crd, built from
 * stubs/server/downloads.txt, the files themselves served from www), the download log (setDownLog.crd, answered OK) and
 * the progress report (mCheckProgress.crd), refused unless lessons.txt holds its subj, lesson, year and subjseq. Each
 * lesson's year, subjseq and gubun and the course's isPossible and validity come from its row; the course is protected
 * (isDrm) when drm.txt lists a file of it.
 */
package com.lorralio.stub;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class DownloadRequests {

    static void register() {
        StubServer.handle("/main/mDownload.crd", DownloadRequests::downloadList);
        StubServer.handle("/main/setDownLog.crd", request -> StubServer.Reply.json("{\"result\":\"OK\"}"));
        StubServer.handle("/main/mCheckProgress.crd", request -> StubServer.Reply.json(LessonRequests.courseRun(request) == null
                ? "{\"result\":\"FAIL\",\"message\":\"차시 정보가 없습니다.\"}" : "{\"result\":\"OK\"}"));
    }

    /** The subject's lessons named in "lessons" (all of them when it is empty), one line of JSON. */
    static StubServer.Reply downloadList(StubServer.Request request) throws IOException {
        String subj = String.valueOf(request.param("subj"));
        String wanted = request.param("lessons") == null ? "" : request.param("lessons");
        List<String> lessons = Arrays.asList(wanted.split(","));
        StringBuilder data = new StringBuilder();
        String[] course = null;
        for (String[] row : StubServer.rows("downloads.txt")) {
            if (!row[0].equals(subj) || (!wanted.isEmpty() && !lessons.contains(row[2]))) {
                continue;
            }
            course = row;
            StringBuilder files = new StringBuilder();
            for (String path : row[5].split(",")) {
                files.append(files.length() == 0 ? "" : ",").append("\"http://").append(request.headers.get("host")).append(path).append('"');
            }
            StringBuilder objects = new StringBuilder();
            String[] names = row[6].split("\\|");
            for (int i = 0; i < names.length; i++) {
                objects.append(i == 0 ? "" : ",").append("{\"objectName\":\"").append(names[i]).append("\",\"objectOrder\":\"").append(i + 1).append("\"}");
            }
            data.append(data.length() == 0 ? "" : ",").append("{\"lesson\":\"").append(row[2]).append("\",\"lessonName\":\"").append(row[3])
                    .append("\",\"contentType\":\"").append(row[4]).append("\",\"year\":\"").append(row[7]).append("\",\"subjseq\":\"").append(row[8])
                    .append("\",\"gubun\":\"").append(row[9]).append("\",\"downloadFiles\":[")
                    .append(files).append("],\"subItemList\":[").append(objects).append("]}");
        }
        if (course == null) {
            return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"openSubj\":\"close\",\"statusType\":\"" + request.param("status")
                    + "\",\"isDrm\":\"N\",\"item\":[]}}");
        }
        boolean drm = StubServer.rows("drm.txt").stream().anyMatch(f -> f[0].equals(subj));
        return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"openSubj\":\"" + subj + "\",\"statusType\":\"" + request.param("status")
                + "\",\"isDrm\":\"" + (drm ? "Y" : "N") + "\",\"isPossible\":\"" + course[10] + "\",\"validity\":\"" + course[11]
                + "\",\"item\":[{\"subj\":\"" + subj + "\",\"subjName\":\"" + course[1] + "\",\"lessonData\":[" + data + "]}]}}");
    }
}
