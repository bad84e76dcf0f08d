/*
 * Stand-in for the app's web servers (LorralioApplication.wwwHost and cmsHost), which can't be had here.
 * One port on 127.0.0.1 answers both http and https (a TLS handshake is told apart by its first byte), with the
 * self-signed certificate in stubs/server/stub.p12, which start() makes this process trust; each connection carries
 * one HTTP/1.1 request (header names are sent as written, e.g. Set-Cookie). Files under
 * stubs/server/www are served as they are, and a path under the contents path /mContents1 that no file under
 * www/mContents1 holds is served from the same path under www (the lessons' manifests, www/<subj>/docs/<lesson>/);
 * requests that need an answer made from data are registered with handle().
 * The JDK's own TLS provider is named. Every request is recorded in requests. start() points the app at the server
 * through the system properties the code reads for its hosts (lorralio.wwwHost, lorralio.cmsHost and the others set
 * there); the tests start it before the app's classes load.
 */
package com.lorralio.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    /** One request as the server saw it. */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();
        /** The files of a multipart body by field name; params holds each file's name under its field name. */
        public Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The answer to a request. */
    public static class Reply {
        public int status = 200;
        public String contentType = "text/html; charset=UTF-8";
        public byte[] body = new byte[0];
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Reply text(String text) {
            Reply r = new Reply();
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply json(String json) {
            Reply r = text(json);
            r.contentType = "application/json; charset=UTF-8";
            return r;
        }

        public static Reply status(int status) {
            Reply r = text("");
            r.status = status;
            return r;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    public static final File ROOT = new File(System.getProperty("lorralio.stubRoot", "stubs/server"));
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static String host;

    /** Starts the server once per process and returns "127.0.0.1:port". */
    public static synchronized String start() throws Exception {
        if (host != null) {
            return host;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(ROOT, "stub.p12"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = daemon().newThread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    daemon().newThread(() -> connection(client, ssl)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
        Accounts.register();
        PortalRequests.register();
        DownloadRequests.register();
        LessonRequests.register();
        DrmRequests.register();
        VoiceRequests.register();
        // The movie screens' progress report (LorralioActivity.MovieProgressTask): recorded, and taken.
        handle("/main/mMovieProgress.crd", request -> Reply.json("{\"result\":\"OK\"}"));
        host = "127.0.0.1:" + front.getLocalPort();
        System.setProperty("lorralio.wwwHost", host);
        System.setProperty("lorralio.cmsHost", host);
        System.setProperty("lorralio.contentsHost", host);
        System.setProperty("lorralio.registrationHost", host);
        System.setProperty("lorralio.correctionHost", host);
        System.setProperty("lorralio.licenseUrl", "https://" + host + "/ri/licenseManager.do");
        return host;
    }

    /** Registers the handler for one path (without query), such as "/main/mlearning/gateMobileWebLogin.crd". */
    public static void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The recorded requests whose path ends with the given text. */
    public static List<Request> requestsTo(String pathEnd) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.endsWith(pathEnd)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** The lines of a data file under stubs/server, split on tabs, without comments and empty lines. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(ROOT, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** A line of a data file under stubs/server, split on tabs, whose first field is key; null when none. */
    public static String[] findRow(String file, String key) throws IOException {
        for (String[] fields : rows(file)) {
            if (fields[0].equals(key)) {
                return fields;
            }
        }
        return null;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    private static void connection(Socket client, SSLContext ssl) {
        try {
            PushbackInputStream peek = new PushbackInputStream(client.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) {
                return;
            }
            Socket socket = client;
            InputStream in = peek;
            if (first == 0x16) {
                SSLSocket tls = (SSLSocket) ssl.getSocketFactory()
                        .createSocket(client, new ByteArrayInputStream(new byte[]{(byte) first}), true);
                tls.setUseClientMode(false);
                socket = tls;
                in = tls.getInputStream();
            } else {
                peek.unread(first);
            }
            serve(in, socket.getOutputStream());
        } catch (Exception ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static void serve(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        Request request = new Request();
        request.method = parts[0];
        java.net.URI uri = java.net.URI.create(parts[1]);
        request.path = uri.getPath();
        request.query = uri.getRawQuery();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            // Header names become lower-case keys, so handlers must look them up in lower case. A
            // header sent twice keeps only its last value here, whereas a real HTTP server keeps
            // every value.
            request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        } else if (request.headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(request.headers.get("content-length"))));
        }
        request.body = body.toByteArray();
        parse(request.query, request.params);
        String type = request.headers.getOrDefault("content-type", "");
        // Any body that isn't multipart is parsed as URL-encoded form data whatever its content
        // type, so a JSON or XML body can add params too. Real servers turn only
        // application/x-www-form-urlencoded bodies into parameters.
        if (!type.startsWith("multipart/")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else {
            parts(request, "--" + type.substring(type.indexOf("boundary=") + 9));
        }
        requests.add(request);

        Handler handler = handlers.get(request.path);
        Reply reply = handler != null ? handler.handle(request) : file(request.path, request.headers.get("range"));
        // Replies of 300 and above carry the reason phrase "Status" (for example "HTTP/1.1 404
        // Status") instead of the standard phrase a real HTTP server sends. So
        // HttpURLConnection.getResponseMessage() gives "Status" here, while getResponseCode() is
        // unaffected.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Status") + "\r\n");
        head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        reply.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(request.method)) {
            out.write(reply.body);
        }
        out.flush();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body on its boundary: each field goes into params, each file into files. */
    private static void parts(Request request, String boundary) {
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            String name = between(head, "name=\"");
            String fileName = between(head, "filename=\"");
            request.params.put(name, fileName == null ? new String(value, StandardCharsets.UTF_8) : fileName);
            if (fileName != null) {
                request.files.put(name, value);
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }

    /** A file under www, with a single "bytes=a-b" range when one is asked for. */
    static Reply file(String path, String range) throws IOException {
        File file = new File(new File(ROOT, "www"), path);
        if (!file.isFile() && path.startsWith("/mContents1/")) {
            file = new File(new File(ROOT, "www"), path.substring("/mContents1".length()));
        }
        if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(ROOT, "www").getCanonicalPath())) {
            return Reply.status(404);
        }
        return bytes(Files.readAllBytes(file.toPath()), contentType(file.getName()), range);
    }

    /** The data as a reply of the given type, with a single "bytes=a-b" range when one is asked for. */
    static Reply bytes(byte[] data, String contentType, String range) {
        Reply reply = new Reply();
        reply.contentType = contentType;
        reply.headers.put("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            long start = ends[0].isEmpty() ? data.length - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
            long end = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ends[1]), data.length - 1);
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(data, (int) start, (int) (end - start + 1));
            reply.status = 206;
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            data = part.toByteArray();
        }
        reply.body = data;
        return reply;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".html") || lower.endsWith(".jsp")) return "text/html; charset=UTF-8";
        if (lower.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (lower.endsWith(".json")) return "application/json; charset=UTF-8";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".jpg")) return "image/jpeg";
        if (lower.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }
}
