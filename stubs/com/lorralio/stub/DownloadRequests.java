/*
 * Stand-in for the web server's download requests: the list of a course's files to download (mDownload.crd, built from
 * stubs/server/downloads.txt, the files themselves served from www), the download log (setDownLog.crd) and the offline
 * progress report (mCheckProgress.crd). The manifest of each listed lesson is also served under the contents path
 * /mContents1/<subj>/docs/<lesson>/manifest.xml, from www/<subj>/docs/<lesson>/manifest.xml.
 */
package com.lorralio.stub;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class DownloadRequests {

    static void register() throws IOException {
        StubServer.handle("/main/mDownload.crd", DownloadRequests::downloadList);
        StubServer.handle("/main/setDownLog.crd", request -> StubServer.Reply.json("{\"result\":\"OK\"}"));
        StubServer.handle("/main/mCheckProgress.crd", request -> StubServer.Reply.json("{\"result\":\"OK\"}"));
        for (String[] row : StubServer.rows("downloads.txt")) {
            String manifest = "/" + row[0] + "/docs/" + row[2] + "/manifest.xml";
            StubServer.handle("/mContents1" + manifest, request -> StubServer.file(manifest, null));
        }
    }

    /** The subject's lessons named in "lessons" (all of them when it is empty), one line of JSON. */
    static StubServer.Reply downloadList(StubServer.Request request) throws IOException {
        String subj = String.valueOf(request.param("subj"));
        String wanted = request.param("lessons") == null ? "" : request.param("lessons");
        List<String> lessons = Arrays.asList(wanted.split(","));
        StringBuilder data = new StringBuilder();
        String subjName = null;
        for (String[] row : StubServer.rows("downloads.txt")) {
            if (!row[0].equals(subj) || (!wanted.isEmpty() && !lessons.contains(row[2]))) {
                continue;
            }
            subjName = row[1];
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
                    .append("\",\"contentType\":\"").append(row[4]).append("\",\"year\":\"2026\",\"subjseq\":\"0001\",\"gubun\":\"S\",\"downloadFiles\":[")
                    .append(files).append("],\"subItemList\":[").append(objects).append("]}");
        }
        String items = subjName == null ? "" : "{\"subj\":\"" + subj + "\",\"subjName\":\"" + subjName + "\",\"lessonData\":[" + data + "]}";
        return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"openSubj\":\"" + (subjName == null ? "close" : subj)
                + "\",\"statusType\":\"" + request.param("status") + "\",\"isDrm\":\"Y\",\"isPossible\":\"Y\",\"validity\":\"20991231\",\"item\":[" + items + "]}}");
    }
}
