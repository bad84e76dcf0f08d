/*
 * Stand-in for the native NCG DRM core (library NCG2_JNI, bound to this class name), which can't be had here.
 * It does in Java what NcgCoreWrapper's callers expect of the calls they reach: the secure time, NCG header
 * detection (content starting with "NCGFILE_HEADER"), the licence request message of the agent's DH exchange, and
 * the local web server that serves registered content over loopback with Range support. It never grants a licence:
 * it keeps no licence store, every licence check answers that there is no licence, and a licence server's reply is
 * never taken as a grant. It holds no content key and decrypts nothing: a file without the NCG header passes
 * through as it is, an NCG file is not served. Calls no app path reaches return NCGERR_UNSUPPORTED_OPERATION or do
 * nothing.
 */
package com.privofen.ncg.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LsoSqEPSTPtksWokcBvZ {

    private static final byte[] NCG_MAGIC = "NCGFILE_HEADER".getBytes(StandardCharsets.ISO_8859_1);
    private static final int UNSUPPORTED = Ncg2CoreErrorCode.NCGERR_UNSUPPORTED_OPERATION;

    private String deviceId = "";
    private String model = "";
    private String dataDir = ".";
    private String lastErrorMsg = "";
    private long timeOffset = 0;
    private final AtomicInteger nextToken = new AtomicInteger(1);

    private volatile ServerSocket server;
    private OnNcgLocalWebServerListener listener;
    private final Map<String, Source> sources = new ConcurrentHashMap<String, Source>();

    // ---- context lifecycle ----

    public long nzbPWHqRZLoZWaEexlZP() {
        return 1;
    }

    public void WeZidAytfxNYhVVrZPhY(long ctx) {
    }

    /** init(secure device ID, raw device ID, model, data folder). */
    public int YnCYrpvrKNaBDVbdhRFZ(long ctx, String secureDeviceId, String rawDeviceId, String deviceModel, String runtimeDataPath) {
        deviceId = secureDeviceId == null ? "" : secureDeviceId;
        model = deviceModel == null ? "" : deviceModel;
        dataDir = runtimeDataPath;
        new File(dataDir).mkdirs();
        return 0;
    }

    public void UuNfHgAiGSVYpBRfEtaF(long ctx) {
        wrOEbQoMXjAjluOaNKSi(ctx);
    }

    public void IhAcwqaLKSaRnTlikJqU(long ctx, int flag) {
    }

    public void BaLNrdjqhMtxIvjVslXG(long ctx, int flag) {
    }

    public void FXQgCfYBkpnGPFwrPBzL(long ctx, int flag) {
    }

    public void BeeyKrDdGlyPHraVmvkj(long ctx, HttpRequestJniCallback callback) {
    }

    public void GlcDJOyjgJbHXKZkOybC(long ctx, NcgSdkHelperCallback callback) {
    }

    /** isDeviceRooted: 1 when an su binary is on one of the usual paths. */
    public int abcdIoweeCjYwyUJabcd(long ctx) {
        for (String dir : new String[] {"/system/bin", "/system/xbin", "/sbin"}) {
            if (new File(dir, "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    /** isVirtualMachine. */
    public int dkeDeiHGsheWfvAdwwiM(long ctx) {
        // Always 0: no check is made, so no device is ever reported as a virtual machine.
        return 0;
    }

    public String GKFKJqDqnToPUWRHgblU(long ctx) {
        return lastErrorMsg;
    }

    // ---- secure time ----

    /**
     * initSecureTimeAndCheckAppID(package, policy code, execution limit, licence server URL, callback): asks the
     * server with the package name; its Date header gives the secure time and its result whether the app is
     * authorised. Without an answer the check fails, whatever the policy.
     */
    public int VDNfeJnDzQWNsYCiNsQX(long ctx, String packageName, int policyCode, int executionLimit, String licenseUrl,
                                    HttpRequestJniCallback callback) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(licenseUrl).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("app_id=" + URLEncoder.encode(packageName, "UTF-8") + "&policy=" + policyCode
                    + "&execution_limit=" + executionLimit).getBytes(StandardCharsets.UTF_8));
            out.close();
            String response = new String(readAll(conn.getInputStream()), "euc-kr");
            if (conn.getDate() > 0) {
                timeOffset = conn.getDate() - System.currentTimeMillis();
            }
            String result = Util.parserAttr(response, "response", "result");
            if (result == null || !"0".equals(result.replace("\"", "").replace("'", "").trim())) {
                lastErrorMsg = "app id is not authorized : " + response;
                return Ncg2CoreErrorCode.NCGERR_NOT_AUTHORIZED_APPID;
            }
            BBbwknpqGLMaNHXbXQGk(ctx);
            return 0;
        } catch (Exception e) {
            lastErrorMsg = "1001 network error : " + e.getMessage();
            return Ncg2CoreErrorCode.NCGERR_FAILED_TO_ACQUIRE_SECURE_TIEM_FROM_SERVER;
        }
    }

    /** writeSecureTimeToFile. */
    public void BBbwknpqGLMaNHXbXQGk(long ctx) {
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "ncg_secure_time"))) {
            out.write(String.valueOf(secureTime()).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            lastErrorMsg = e.getMessage();
        }
    }

    /** getCurrentSecureTime. */
    public String CeeWXkGzVGYAzZCtJYuG(long ctx) {
        return gmt().format(new Date(secureTime()));
    }

    private long secureTime() {
        return Math.max(System.currentTimeMillis() + timeOffset, storedSecureTime());
    }

    private long storedSecureTime() {
        try (FileInputStream in = new FileInputStream(new File(dataDir, "ncg_secure_time"))) {
            return Long.parseLong(new String(readAll(in), StandardCharsets.US_ASCII).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    private static SimpleDateFormat gmt() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("gmt"));
        return format;
    }

    // ---- licences: none is kept, so none is ever valid ----

    /** checkLicenseValidationByCID(cid, sid): there is no licence. */
    public int oaHHHMoEirtbXJXHOljh(long ctx, String cid, String sid) {
        return Ncg2CoreErrorCode.NCGERR_NO_CID_LICENSE;
    }

    /** getLicenseInfoExByCID(cid, sid, out start[20], out end[20], out verification, out duration, out total, out remain, out options). */
    public int yhvEfcYCGavsnqeqzOLF(long ctx, String cid, String sid, byte[] start, byte[] end, int[] verification,
                                    long[] durationHours, long[] totalCount, long[] remainCount, byte[] options) {
        return Ncg2CoreErrorCode.NCGERR_NO_CID_LICENSE;
    }

    /** LicMgr_MakeContentsRORequestMsg(cid, user ID, order ID, out message, out {length}). */
    public int ZVjYcraxbidCKaAzTxQN(long ctx, String cid, String userId, String orderId, byte[] message, int[] length) {
        if (cid == null || cid.isEmpty()) {
            lastErrorMsg = "no content id";
            return Ncg2CoreErrorCode.NCGERR_INVALID_PARAMETER;
        }
        try {
            byte[] text = ("cid=" + URLEncoder.encode(cid, "UTF-8") + "&user_id=" + URLEncoder.encode(String.valueOf(userId), "UTF-8")
                    + "&order_id=" + URLEncoder.encode(String.valueOf(orderId), "UTF-8") + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&device_model=" + URLEncoder.encode(model, "UTF-8")).getBytes(StandardCharsets.US_ASCII);
            if (text.length > message.length) {
                return Ncg2CoreErrorCode.NCGERR_INVALID_PARAMETER;
            }
            System.arraycopy(text, 0, message, 0, text.length);
            length[0] = text.length;
            return 0;
        } catch (IOException e) {
            return Ncg2CoreErrorCode.NCGERR_INVALID_PARAMETER;
        }
    }

    /** LicMgr_ParseAndSaveROMsg(response, runtime): no reply is taken as a grant. */
    public int OIZBDZqpShULaKQYvxol(long ctx, String response, boolean runtime) {
        lastErrorMsg = "no licence is kept by this core";
        return Ncg2CoreErrorCode.NCGERR_INVALID_LICENSE;
    }

    /** LicMgr_RemoveContentsLicense(cid, sid). */
    public int ARONrFOCigMfJcgOmZGL(long ctx, String cid, String sid) {
        return Ncg2CoreErrorCode.NCGERR_NO_CID_LICENSE;
    }

    /** LicMgr_RemoveRODBFile(folder): there is no licence file. */
    public int VdifekAfjvuuQfQGFCdL(String folder) {
        return 0;
    }

    /** LicMgr_RemoveAllTemporaryLicense. */
    public void VIymGmFacDekWYLwYMWO(long ctx) {
    }

    /** LicMgr_DeleteAllContentsLicense. */
    public void CvLrrOppjAVIlUCutjTC(long ctx) {
    }

    public int RwjhIqweoPhRykEKZkfa(long ctx, String cid, byte[] licenseData, int licenseLength, int licenseType, String userId,
                                    String pan, int availableCount, int availablePeriod, int tampered) {
        return UNSUPPORTED;
    }

    /** addLicense: a licence that no server answer carries is not made here. */
    public int CVbpGhsZRbuKJdyyYmaZ(long ctx, String a, String b, boolean shortForm, String c, String d, int e, int f, int g, boolean h) {
        lastErrorMsg = "adding a licence without a licence server answer is not supported";
        return UNSUPPORTED;
    }

    /**
     * downloadLicense(user ID, cid, site ID, order ID, package, acquisition URL, runtime, callback). This core has
     * no PKI channel, so with a content ID and a URL it answers NCGERR_SERVER_PKI_NOT_SUPPORTED and the agent
     * runs its DH request (ZVjYcraxbidCKaAzTxQN, then OIZBDZqpShULaKQYvxol with the server's answer).
     */
    public int hjOptaguyrILGDGhOFTk(long ctx, String userId, String cid, String siteId, String orderId, String packageName,
                                    String url, boolean runtime, HttpRequestJniCallback callback) {
        if (cid == null || cid.isEmpty() || url == null || url.isEmpty()) {
            lastErrorMsg = "no content id or acquisition url";
            return Ncg2CoreErrorCode.NCGERR_INVALID_PARAMETER;
        }
        return Ncg2CoreErrorCode.NCGERR_SERVER_PKI_NOT_SUPPORTED;
    }

    public int JmzsyZObAqspZNkFFrDY(long ctx, String token, String url, String appId, String cids, String userName, String extData,
                                    boolean ssl, HttpRequestJniCallback callback) {
        return UNSUPPORTED;
    }

    public int XnkrGIYGNxAqYcMqxRGo(long ctx) {
        return 0;
    }

    public String WAuhrXnBgZCKGzFkwrkS(long ctx) {
        return "";
    }

    public String GKEiKewEKvWAhCMKZwQT(long ctx) {
        return "";
    }

    public String WlNnILCEnXJUgAPPIyda(long ctx) {
        return "";
    }

    public String wLuSxlBMmCkVEYMWSVjw(long ctx) {
        return "";
    }

    public void ikDckXExwEZdrnVfWEtG(long ctx, String header, String value) {
    }

    public void aybvsKIjLHEOoxIXmKxD(long ctx) {
    }

    public int AfMFQjGOQluesWDlqBBX(long ctx, String url, String body, HttpRequestJniCallback callback, String[] response) {
        return UNSUPPORTED;
    }

    public int NxxvrlMyuXeUglTubPCj(long ctx, String url, HttpRequestJniCallback callback, String[] response) {
        return UNSUPPORTED;
    }

    // ---- content detection ----

    /** isNcgFile: 1 when the file starts with the NCG header. */
    public int uNlAhARKFtqyymjasrcX(long ctx, String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] head = new byte[NCG_MAGIC.length];
            return isNcg(head, in.read(head)) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** isNcgHeader: 1 when the bytes start with the NCG header. */
    public int APYURQAhuxtkGRIFIzrp(long ctx, byte[] head) {
        return isNcg(head, head == null ? 0 : head.length) ? 1 : 0;
    }

    private static boolean isNcg(byte[] head, int count) {
        if (head == null || count < NCG_MAGIC.length) {
            return false;
        }
        for (int i = 0; i < NCG_MAGIC.length; i++) {
            if (head[i] != NCG_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    public int dfoAdufFQWoiBPdgqwEb(long ctx, String path) {
        return 0;
    }

    public int EauieviEfhjqSWQjkdof(long ctx, String path) {
        return 0;
    }

    public String cheuqEgVVweEaDBgdqod(long ctx) {
        return "";
    }

    public String DegdifypaEEfgQkodyuf(long ctx) {
        return "";
    }

    public String qwudbkdDwhGsjWtdBDfa(long ctx) {
        return "";
    }

    public long vlZqbMJffZyTmLtTLDWP(long ctx, String gmt) {
        return UNSUPPORTED;
    }

    public String jVcjWGzSMGGOVBsxviml(long ctx, long count) {
        return "";
    }

    public String pgshtLVAXGEawqJhExJi(long ctx) {
        return "";
    }

    public int DwfdRgyVCWfdfWtasdvW(long ctx) {
        return 0;
    }

    // ---- decrypting reads (NcgFile, CENC, SD card binding): there is no content key here ----

    public long OAbYkzjFrJlhRrdFgphq(long ctx) {
        return 1;
    }

    public void qBOjfxwdyPmsPTYLPvqY(long fileCtx) {
    }

    public int HipbfpOEpaTNzajcWSUW(long fileCtx, String path, int rangeMode) {
        lastErrorMsg = "decrypting reads are not supported";
        return UNSUPPORTED;
    }

    public int OhDyjPjLXDfbIoGoffdZ(long fileCtx, byte[] header, int length, long total) {
        return UNSUPPORTED;
    }

    public void yXLdHDYQWaKwSqzXqUuo(long fileCtx) {
    }

    public int dcdmItulVPwKylwOVxan(long fileCtx, byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) {
        return UNSUPPORTED;
    }

    public int NRuaiArgdFYKIkqmsWEZ(long fileCtx) {
        return UNSUPPORTED;
    }

    public long WHpQLRjnQqGUlieuTEIy(long fileCtx) {
        return 0;
    }

    public long ZEiOzjGwiytyMidBLbek(long fileCtx) {
        return 0;
    }

    public int AGUUkgFerylagBDUjcqJ(long fileCtx, byte[] buffer, long size, long[] count) {
        return UNSUPPORTED;
    }

    public int iTlVWKvqQvukfZfgXdTY(long fileCtx, long position, int method) {
        return UNSUPPORTED;
    }

    public long twPmCwRfRPjFhXflKAQk(long fileCtx) {
        return -1;
    }

    public int wkDEpLLrYSWnSKEFuFfi(long fileCtx) {
        return UNSUPPORTED;
    }

    public void EWItWJsjfhfqnvFEMjOa(long fileCtx) {
    }

    public long riBrvAWrHwviPAODBcTB(long ctx) {
        return 0;
    }

    public void WgiXBZQFrgAWHcmrKbKZ(long cencCtx) {
    }

    public int zLjXSOUYjgFeheVzyFlz(long cencCtx, String cid, String sid) {
        return UNSUPPORTED;
    }

    public int bkdFhOodcmTJuUNCYzff(long cencCtx) {
        return UNSUPPORTED;
    }

    public int AnmXLmZeNEUkhhKGSTGg(long cencCtx, byte[] a, byte[] b, int size, byte[] c) {
        return UNSUPPORTED;
    }

    public void iWOglOEbvLxkwIGfDKRb(long cencCtx) {
    }

    public String pbjqJlbSpoBSchmLFkFJ(long ctx, String seed, long size) {
        return "";
    }

    public void OcYRsGHGPiKILGgAAuSH(long ctx, String seed, long size) {
    }

    // ---- local web server ----

    /** What a playback URL serves: length bytes of a local file or a remote URL. */
    static class Source {
        String path;
        long length;
    }

    public void FWRFfEJNgijLqAvdnHls(long ctx, OnNcgLocalWebServerListener webServerListener) {
        listener = webServerListener;
    }

    /** HTTP_Start(port as decimal text, data folder): 0 once listening on 127.0.0.1. */
    public int MniizCpZhcOglBdYJANZ(long ctx, String port, String folder) {
        try {
            final ServerSocket socket = new ServerSocket(Integer.parseInt(port), 50, InetAddress.getByName("127.0.0.1"));
            server = socket;
            Thread acceptor = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread worker = new Thread(() -> serve(client), "ncg-lws");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "ncg-lws");
            acceptor.setDaemon(true);
            acceptor.start();
            return 0;
        } catch (IOException | NumberFormatException e) {
            lastErrorMsg = e.getMessage();
            return Ncg2CoreErrorCode.NCGERR_FAILED;
        }
    }

    public int zWOCLqnUdWGStFfbDWXl(long ctx) {
        ServerSocket socket = server;
        return socket == null ? 0 : socket.getLocalPort();
    }

    public void wrOEbQoMXjAjluOaNKSi(long ctx) {
        ServerSocket socket = server;
        server = null;
        sources.clear();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void EjplLPycMkmmtATXkNnH(long ctx) {
        sources.clear();
    }

    /** HTTP_AddLocalContentPathForPlayback(path, cid, sid, sub path, offline validation time). */
    public String VQLELhbsRaBomPhjGTKt(long ctx, String path, String cid, String sid, String subPath, long validationTime) {
        File file = new File(String.valueOf(path));
        if (!file.isFile()) {
            lastErrorMsg = "file not found : " + path;
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] head = new byte[NCG_MAGIC.length];
            if (isNcg(head, in.read(head))) {
                return noKey();
            }
            Source source = new Source();
            source.path = path;
            source.length = file.length();
            return register(source, file.getName());
        } catch (IOException e) {
            lastErrorMsg = e.getMessage();
            return null;
        }
    }

    /** HTTP_AddProgressiveDownloadUrlForPlayback(url, cid, sid): a local URL that proxies the remote one. */
    public String WTAFKoywCBguBhBJdoOa(long ctx, String url, String cid, String sid) {
        try {
            HttpURLConnection conn = open(url, 0, 1023);
            byte[] head = readAll(conn.getInputStream());
            String range = conn.getHeaderField("Content-Range");
            long total = range != null && range.contains("/") ? Long.parseLong(range.substring(range.indexOf('/') + 1).trim())
                    : conn.getContentLengthLong();
            if (isNcg(head, head.length)) {
                return noKey();
            }
            Source source = new Source();
            source.path = url;
            source.length = total;
            return register(source, url.substring(url.lastIndexOf('/') + 1));
        } catch (IOException | NumberFormatException e) {
            lastErrorMsg = "1001 network error : " + e.getMessage();
            return null;
        }
    }

    public String fDiaFFEXSjQOiDNVbJog(long ctx, String url, boolean skipDiffUrlMatch) {
        lastErrorMsg = "HLS playback is not supported";
        return null;
    }

    public void ftftwtwttxtxwyUJabcd(long ctx, boolean lowDevice) {
    }

    public void lmHYkscdlPKTdFEEjoeL(long ctx, boolean deny) {
    }

    public void diGuGkjwuDhwofGsGGdu(long ctx, boolean check) {
    }

    public void xuUyIoweeCjYwyUJmXLQ(long ctx, boolean check) {
    }

    public void diUIdjdihGjEjkCkdfiF(long ctx, String cookie) {
    }

    /** An NCG file can't be served: there is no content key to decrypt it with. */
    private String noKey() {
        lastErrorMsg = "no content key : NCG content is not served";
        return null;
    }

    private String register(Source source, String name) {
        String path = "/" + nextToken.getAndIncrement() + "/" + name;
        sources.put(path, source);
        return "http://127.0.0.1:" + zWOCLqnUdWGStFfbDWXl(0) + path;
    }

    private static HttpURLConnection open(String url, long first, long last) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        conn.setRequestProperty("Range", "bytes=" + first + "-" + last);
        if (conn.getResponseCode() != 200 && conn.getResponseCode() != 206) {
            throw new IOException("http status " + conn.getResponseCode());
        }
        return conn;
    }

    /** Answers one GET or HEAD: the whole source, or the single "bytes=a-b" range asked for. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            String range = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            Source source = request.length > 1 ? sources.get(request[1]) : null;
            if (source == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            long first = 0;
            long last = source.length - 1;
            String status = "200 OK";
            if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                first = ends[0].isEmpty() ? Math.max(0, source.length - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
                last = ends[0].isEmpty() || ends[1].isEmpty() ? last : Math.min(Long.parseLong(ends[1]), last);
                if (first > last) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + source.length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                status = "206 Partial Content";
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nContent-Type: video/mp4\r\nAccept-Ranges: bytes\r\n");
            if (status.startsWith("206")) {
                head.append("Content-Range: bytes ").append(first).append('-').append(last).append('/').append(source.length).append("\r\n");
            }
            head.append("Content-Length: ").append(last - first + 1).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            if (!"HEAD".equals(request[0])) {
                copy(source, first, last - first + 1, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            OnNcgLocalWebServerListener l = listener;
            if (l != null) {
                l.onError(10002, "local web server : " + e.getMessage());
            }
        }
    }

    private static void copy(Source source, long first, long count, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        if (Util.isHttp(source.path)) {
            try (InputStream in = open(source.path, first, first + count - 1).getInputStream()) {
                for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(source.path, "r")) {
            file.seek(first);
            for (int n; count > 0 && (n = file.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
