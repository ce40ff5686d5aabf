/*
 * Stand-in for the host app's upload API (it belongs to the low-code platform that hosts 002_lowcode,
 * not to this project). 002_lowcode posts files to it at PdfWatermark.DEFAULT_BASE_URL
 * (http://127.0.0.1:8080) + /gateway/lowcode/api/v1/app/upload.
 *
 * It takes the multipart POST (field "file"), stores the file in a folder, answers
 * {"result": "<URL of the stored file>"} and serves that URL back with GET.
 *
 * Start (JDK 11+, no dependencies):  java stubs/UploadServer.java [port] [folder]
 * or with -Dupload.port=... -Dupload.dir=... ; defaults: 8080 and ./upload-store
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    static final String UPLOAD_PATH = "/gateway/lowcode/api/v1/app/upload";
    static final String FILES_PATH = "/upload/";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("upload.port", "8080"));
        Path dir = Paths.get(args.length > 1 ? args[1] : System.getProperty("upload.dir", "upload-store"));
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(UPLOAD_PATH, exchange -> handle(exchange, dir, true));
        server.createContext(FILES_PATH, exchange -> handle(exchange, dir, false));
        server.start();
        System.out.println("UploadServer listening on http://127.0.0.1:" + port + UPLOAD_PATH
                + ", storing in " + dir.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path dir, boolean upload) throws IOException {
        try {
            if (upload) {
                upload(exchange, dir);
            } else {
                download(exchange, dir);
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", json("msg", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void upload(HttpExchange exchange, Path dir) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!"POST".equals(exchange.getRequestMethod()) || !contentType.startsWith("multipart/form-data")
                || !boundary.find()) {
            send(exchange, 400, "application/json", json("msg", "expected a multipart/form-data POST"));
            return;
        }
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so string indices are byte offsets
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int headersStart = pos + delimiter.length();
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = headersEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            String headers = body.substring(headersStart, headersEnd);
            Matcher name = NAME.matcher(headers);
            if (name.find() && "file".equals(name.group(1))) {
                Matcher filename = FILENAME.matcher(headers);
                String original = filename.find() ? filename.group(1) : "file";
                original = new String(original.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String stored = Long.toString(COUNTER.incrementAndGet(), 36) + "_"
                        + Paths.get(original).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(dir.resolve(stored), Arrays.copyOfRange(bytes, headersEnd + 4, next));
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
                }
                send(exchange, 200, "application/json", json("result", "http://" + host + FILES_PATH + stored));
                return;
            }
            pos = next + 2;
        }
        send(exchange, 400, "application/json", json("msg", "no multipart field named file"));
    }

    private static void download(HttpExchange exchange, Path dir) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
        Path file = dir.resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                || name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json", json("msg", "not found"));
            return;
        }
        String type = Files.probeContentType(file);
        if (type == null) {
            type = name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static byte[] json(String key, String value) {
        String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("{\"" + key + "\":\"" + escaped + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
