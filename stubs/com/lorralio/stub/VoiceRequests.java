/*
 * Stand-in for the voice-answer servers of the quiz pages: the upload server (a multipart POST of the recording,
 * answered as FileUtils.ProgressUploadTask reads it, "result ==> OK<BR>") and the registration of the uploaded file
 * (get_opic.asp, recorded like every request), which it refuses when the file that sam_student_file names was not
 * uploaded. The uploaded files are kept in uploads, by file name.
 */
package com.lorralio.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceRequests {

    public static final String UPLOAD = "/correction/upload";
    public static final String FIELD = "uploadFile";
    public static final String REGISTRATION = "/program/app/get_opic.asp";
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    static void register() {
        StubServer.handle(UPLOAD, VoiceRequests::upload);
        StubServer.handle(REGISTRATION, request -> {
            String file = String.valueOf(request.param("sam_student_file"));
            return StubServer.Reply.json(uploads.containsKey(file.substring(file.lastIndexOf('/') + 1))
                    ? "{\"result\":\"OK\"}" : "{\"result\":\"FAIL\",\"message\":\"업로드되지 않은 파일입니다.\"}");
        });
    }

    /** Takes the one file part of the upload; without one (or under another field name) it answers FAIL. */
    static StubServer.Reply upload(StubServer.Request request) {
        byte[] file = request.files.get(FIELD);
        if (file == null) {
            return StubServer.Reply.text("result ==> FAIL<BR>");
        }
        uploads.put(request.param(FIELD), file);
        return StubServer.Reply.text("result ==> OK<BR>");
    }
}
