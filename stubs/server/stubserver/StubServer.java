/*
 * StubServer: a stand-in for the app's server, for tests and tries. It replaces the server that the
 * app names as http://203.0.113.1/ and http://203.0.113.10/ (both are one server; the contract is
 * shared/API.md), which cannot be reached. It answers plain requests and requests sent to it as an
 * HTTP proxy (request line with an absolute URL naming either host), so the app reaches it through
 * the http.proxyHost / http.proxyPort system properties. State lives in memory (class Api) and every
 * SMS is printed on standard output as one line "SMS to <phone>: <code>".
 *
 * Start:   java -cp <classes>:<android-all jar, for org.json> stubserver.StubServer 18080
 * In tests: StubServer s = StubServer.start(0); ... s.port() ... s.lastSms(phone) ... s.stop();
 *
 * Seed accounts (password 123456 for all):
 *   id 1  13700000001  userType "1" member  nickname 种植户小李
 *   id 2  13900000001  userType "2" expert  district 高新区
 *   id 3  13900000002  userType "2" expert  district 经开区
 *   id 4  13900000003  userType "2" expert  district 老城区
 * Categories: top 1-4, sub-categories 101-102, 201-202, 301-302, 401-402. Goods ids 1-24.
 * Page size 6 (goods and released goods). Category 1 (11 goods) and its sub-category 101 (7 goods)
 * take two pages; 5 released goods are seeded, so two more make a second page.
 * Order state is text: "待发货" for payType "3" (cash on delivery), otherwise "待付款".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StubServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Api api = new Api();
    private byte[] apk;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to that phone, or null. */
    public String lastSms(String phone) {
        return api.lastSms(phone);
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.parseInt(args[0]));
        System.err.println("StubServer listening on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = readAll(x.getRequestBody());
            if (path.equals("/Interface/apppost")) {
                send(x, 200, JSON, api.handle(formData(x.getRequestURI().getRawQuery(), body)));
            } else if (path.equals("/Img/stream2Image")) {
                send(x, 200, JSON, api.upload(picture(x.getRequestHeaders().getFirst("Content-Type"), body)));
            } else if (path.equals("/Download/Nongbangbang.apk")) {
                send(x, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/News/")) {
                send(x, 200, HTML, news(path));
            } else {
                String p = path.substring(1);
                byte[] b = api.uploaded(p);
                if (b != null) {
                    send(x, 200, b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "image/png", b);
                } else if (!p.startsWith("upload/") && p.matches("(?i).+\\.(png|jpe?g|gif)")) {
                    send(x, 200, "image/png", placeholder(p));
                } else {
                    send(x, 404, "text/plain; charset=UTF-8", "Not Found: " + path);
                }
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain; charset=UTF-8", "Server error: " + e);
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, String text) throws IOException {
        send(x, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            x.getResponseBody().write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The form field "data" from the body (or the query); a body that is itself JSON is taken whole. */
    private static String formData(String query, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            return text;
        }
        for (String src : new String[] {text, query}) {
            for (String kv : src == null ? new String[0] : src.split("&")) {
                if (kv.startsWith("data=")) {
                    return URLDecoder.decode(kv.substring(5), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The first file part of a multipart body (the first part if none has a file name), else the body. */
    private static byte[] picture(String type, byte[] body) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || !type.toLowerCase().startsWith("multipart/")) {
            return body;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        for (int i = indexOf(body, delim, 0); i >= 0; ) {
            int head = i + delim.length + 2;
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head);
            if (start < 0 || next < 0 || start > next) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, start + 4, next);
            if (new String(body, head, start - head, StandardCharsets.ISO_8859_1).contains("filename=")) {
                return part;
            }
            first = first == null ? part : first;
            i = next + 2;
        }
        return first == null ? new byte[0] : first;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A 64x64 PNG of one colour derived from the path. */
    private static byte[] placeholder(String path) {
        int h = path.hashCode() * 0x9E3779B9;
        h = (h ^ (h >>> 16)) * 0x85EBCA6B;
        int[] px = new int[64 * 64];
        Arrays.fill(px, (h ^ (h >>> 13)) & 0xFFFFFF);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 200 KB of made-up bytes in place of the update package (not a valid APK). */
    private synchronized byte[] apk() {
        if (apk == null) {
            apk = new byte[200 * 1024];
            new Random(200).nextBytes(apk);
            System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
        }
        return apk;
    }

    private static String news(String path) {
        String title = path.startsWith("/News/zixun") ? "农业资讯" : path.startsWith("/News/baike") ? "农业百科" : "资讯详情";
        String shown = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + shown + "</p><ul><li><a href=\"/News/zixun\">农业资讯</a></li>"
                + "<li><a href=\"/News/baike\">农业百科</a></li></ul></body></html>";
    }
}
