/*
 * Stand-in for the web server's photo upload, QR preview and offline-course QR requests.
 * The upload (multipart, at UPLOAD_PATH) stores its files under java.io.tmpdir/lorralio-uploads, records each
 * stored file's path in the recorded request's params, and answers the one line of JSON that
 * Main.FileUploadTask reads; it refuses an upload whose p_img_count is not the number of files sent.
 * The preview answers the channel of a lesson that lessons.txt holds and whose manifest is under
 * www/<subj>/docs/<lesson>/, with the content paths that mLessonProgress gives and the movieType of the lesson's row.
 * The offline-course QR (OFFCOURSE_PATH) checks in to the course given by subj and subjseq when lessons.txt has a
 * lesson of that course, and refuses other courses.
 */
package com.lorralio.stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PortalRequests {

    public static final String UPLOAD_PATH = "/main/mlearning/board/photoUpload.crd";
    public static final String OFFCOURSE_PATH = "/main/offcourse/Ym_offcourse_subjseq.insPage";
    public static final File UPLOAD_DIR = new File(System.getProperty("java.io.tmpdir"), "lorralio-uploads");

    static void register() {
        StubServer.handle(UPLOAD_PATH, PortalRequests::upload);
        StubServer.handle("/main/mPreviewPopup.crd", request -> {
            String subj = String.valueOf(request.param("subj"));
            String lesson = String.valueOf(request.param("lesson"));
            String[] row = StubServer.findRow("lessons.txt", subj + "/" + lesson);
            if (row == null || !LessonRequests.manifest(subj, lesson).isFile()) {
                return StubServer.Reply.json("{\"result\":\"FAIL\",\"message\":\"미리보기 할 수 없는 과정입니다.\"}");
            }
            return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"subj\":\"" + subj + "\",\"lesson\":\"" + lesson
                    + "\",\"manifestXML\":\"\",\"relativeURL\":\"/mContents1/" + subj + "/docs/" + lesson + "/\",\"vodURL\":\"http://"
                    + request.headers.get("host") + "/" + subj + "/download/" + lesson + "/\",\"movieType\":\"" + row[13] + "\"}}");
        });
        StubServer.handle(OFFCOURSE_PATH, request -> StubServer.Reply.json(StubServer.rows("lessons.txt").stream().noneMatch(row ->
                row[0].startsWith(request.param("subj") + "/") && row[9].equals(request.param("subjseq")))
                ? "{\"result\":\"FAIL\",\"message\":\"잘못된 QR코드입니다.\"}" : "{\"result\":\"OK\",\"message\":\"출석이 등록되었습니다.\"}"));
    }

    /** Stores each file of the multipart body. */
    static StubServer.Reply upload(StubServer.Request request) throws IOException {
        StringBuilder stored = new StringBuilder();
        int count = 0;
        UPLOAD_DIR.mkdirs();
        for (String name : request.files.keySet()) {
            String fileName = new File(request.param(name)).getName();
            File file = new File(UPLOAD_DIR, System.nanoTime() + "_" + fileName);
            Files.write(file.toPath(), request.files.get(name));
            request.params.put(name, file.getPath());
            stored.append(count++ == 0 ? "" : "@@").append(fileName);
        }
        if (count == 0 || !String.valueOf(count).equals(request.param("p_img_count"))) {
            return StubServer.Reply.json("{\"result\":\"FAIL\",\"message\":\"첨부된 사진의 수가 맞지 않습니다.\"}");
        }
        return StubServer.Reply.json("{\"result\":\"OK\",\"filelist\":\"" + stored + "\"}");
    }
}
