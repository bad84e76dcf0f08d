/*
 * Stand-in for the web server's protected video: the DRM info of a page's file (mInkaDrmInfo.crd, from
 * stubs/server/drm.txt), the NCG packed files under stubs/server/drm (served at the same path as files under www, with
 * this server as the licence server in their header), and the licence server (/ri/licenseManager.do), which refuses
 * every request: no licence and no key is ever issued.
 */
package com.lorralio.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class DrmRequests {

    /** The licence server's refusal: NCG server error 5003, the licence cannot be issued. */
    static final String REFUSAL = "<?xml version=\"1.0\" encoding=\"euc-kr\"?><response result=\"5003\" message=\"라이선스를 발급할 수 없습니다.\"></response>";

    static void register() throws IOException {
        StubServer.handle("/main/mInkaDrmInfo.crd", DrmRequests::drmInfo);
        StubServer.handle("/ri/licenseManager.do", request -> {
            StubServer.Reply reply = new StubServer.Reply();
            reply.contentType = "text/xml; charset=euc-kr";
            reply.body = REFUSAL.getBytes(Charset.forName("euc-kr"));
            return reply;
        });
        Path drm = new File(StubServer.ROOT, "drm").toPath();
        try (Stream<Path> files = Files.walk(drm)) {
            files.filter(Files::isRegularFile).forEach(file ->
                    StubServer.handle("/" + drm.relativize(file).toString().replace(File.separatorChar, '/'), request -> packed(file, request)));
        }
    }

    /** {"result":"OK","channel":{"inkaDrmLicenseInfo":...}} for a file of drm.txt, {"result":"ERROR"} for others. */
    static StubServer.Reply drmInfo(StubServer.Request request) throws IOException {
        for (String[] f : StubServer.rows("drm.txt")) {
            if (f[0].equals(request.param("subj")) && f[1].equals(request.param("file_nm"))) {
                return StubServer.Reply.json("{\"result\":\"OK\",\"channel\":{\"inkaDrmLicenseInfo\":\"" + (f.length > 2 ? f[2] : "") + "\"}}");
            }
        }
        return StubServer.Reply.json("{\"result\":\"ERROR\"}");
    }

    /** A packed file with {host} in its header filled in, whole or the single "bytes=a-b" range asked for. */
    static StubServer.Reply packed(Path file, StubServer.Request request) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).replace("{host}", request.headers.get("host"));
        return StubServer.bytes(text.getBytes(StandardCharsets.ISO_8859_1), "video/mp4", request.headers.get("range"));
    }
}
