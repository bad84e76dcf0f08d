/*
 * Stand-in for the web server's photo upload, QR preview, offline-course QR and admin sign-in requests.
 * The upload (multipart, at UPLOAD_PATH) stores its files under java.io.tmpdir/lorralio-uploads, records every form
 * field and stored file path in the recorded request's params, and answers the one line of JSON that
 * Main.FileUploadTask reads; it refuses an upload whose p_img_count is not the number of files sent.
 * The preview answers the channel of a lesson whose manifest is under www/<subj>/docs/<lesson>/, with the content paths
 * that mLessonProgress gives. The offline-course QR (OFFCOURSE_PATH) checks in to the course given by subj and subjseq.
 * The admin sign-in checks the id against users.txt, as Accounts does for the other sign-ins.
 */
package com.lorralio.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
            if (!new File(StubServer.ROOT, "www/" + subj + "/docs/" + lesson + "/manifest.xml").isFile()) {
                return StubServer.Reply.json("{\"result\":\"FAIL\",\"message\":\"미리보기 할 수 없는 과정입니다.\"}");
            }
            return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"subj\":\"" + subj + "\",\"lesson\":\"" + lesson
                    + "\",\"manifestXML\":\"\",\"relativeURL\":\"/mContents1/" + subj + "/docs/" + lesson + "/\",\"vodURL\":\"http://"
                    + request.headers.get("host") + "/" + subj + "/download/" + lesson + "/\",\"movieType\":\"mp4\"}}");
        });
        StubServer.handle(OFFCOURSE_PATH, request -> StubServer.Reply.json(request.param("subj") == null
                || request.param("subjseq") == null ? "{\"result\":\"FAIL\",\"message\":\"잘못된 QR코드입니다.\"}"
                : "{\"result\":\"OK\",\"message\":\"출석이 등록되었습니다.\"}"));
        StubServer.handle("/main/gateAdminAppLogin.crd", request -> {
            String[] user = StubServer.findRow("users.txt", String.valueOf(request.param("id")));
            return Accounts.session(user == null ? Accounts.fail("등록되지 않은 관리자입니다.") : Accounts.ok(user));
        });
    }

    /** Splits the multipart body on its boundary; each part is a field or a file to store. */
    static StubServer.Reply upload(StubServer.Request request) throws IOException {
        String type = request.headers.getOrDefault("content-type", "");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        StringBuilder stored = new StringBuilder();
        int count = 0;
        UPLOAD_DIR.mkdirs();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
            String name = between(head, "name=\"");
            String fileName = between(head, "filename=\"");
            if (fileName == null) {
                request.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File file = new File(UPLOAD_DIR, System.nanoTime() + "_" + new File(fileName).getName());
                Files.write(file.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                request.params.put(name, file.getPath());
                stored.append(count++ == 0 ? "" : "@@").append(new File(fileName).getName());
            }
        }
        if (count == 0 || !String.valueOf(count).equals(request.param("p_img_count"))) {
            return StubServer.Reply.json("{\"result\":\"FAIL\",\"message\":\"첨부된 사진의 수가 맞지 않습니다.\"}");
        }
        return StubServer.Reply.json("{\"result\":\"OK\",\"filelist\":\"" + stored + "\"}");
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }
}
