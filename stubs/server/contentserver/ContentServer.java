// Stand-in for the SDK's content servers (API gateway, config store, OSS, zip and image hosts), which
// can't be had: one small server on the JDK's HTTP server, listening on 127.0.0.1 only, answering
// from a data folder. The SDK reaches it through the JVM proxy settings (http.proxyHost=127.0.0.1,
// http.proxyPort=<port>), so it routes by path and takes absolute-form request targets.
//
// Data folder: config/<key>.json (the config store's data by the body's "key"),
// feeds/<appId>.json (offline feed list), experiments/<pkgName>.json (the experiment body carries no
// app id, so experiments go by package), any other file is served by GET at its path
// (content/json/<code>/<code>.json, images, the H5 zip). UDIDs it has not seen are appended to
// udids.txt. Every POST must carry x-tr-signature as the SDK's HttpSigner makes it.
//
// Run: java -cp target/test-classes contentserver.ContentServer <port> <data folder> [clock offset ms]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    /** The gateway secret of the SDK's test environment (ServerConfig.DEV). */
    public static final String SECRET = "dGVzdC1zZWNyZXQtMDEyMzQ1Njc4OWFiY2RlZi0wMTIz";
    private static final long MAX_SKEW_MS = 5 * 60 * 1000;

    private final HttpServer server;
    private final Path data;
    private final long clockOffsetMs;
    private final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ContentServer(int port, Path data, long clockOffsetMs) throws IOException {
        this.data = data;
        this.clockOffsetMs = clockOffsetMs;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "METHOD /path" of every request so far, in order. */
    public java.util.List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        long offset = args.length > 2 ? Long.parseLong(args[2]) : 0;
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), Path.of(args[1]), offset);
        System.out.println("content server on 127.0.0.1:" + server.port() + " serving " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String refusal = checkSignature(exchange, body);
                if (refusal != null) {
                    send(exchange, 401, refusal.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, api(path, body).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(String path, String body) throws IOException {
        if (path.endsWith("/configkeyvalue/query/get")) {
            return answer(data.resolve("config").resolve(field(body, "key") + ".json"));
        } else if (path.endsWith("/feed/query/queryOfflineFeeds")) {
            return answer(data.resolve("feeds").resolve(field(body, "appId") + ".json"));
        } else if (path.endsWith("/abtest/query/getExperimentsByOneId")) {
            return answer(data.resolve("experiments").resolve(field(body, "pkgName") + ".json"));
        } else if (path.endsWith("/uniteidmapping/cmd/asyncSaveIfAbsent")) {
            return "{\"code\":0,\"message\":\"success\",\"data\":\"" + saveIfAbsent(field(body, "udid")) + "\"}";
        }
        return "{\"code\":404,\"message\":\"no such api: " + path + "\"}";
    }

    private static String answer(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return "{\"code\":1,\"message\":\"no data for " + file.getFileName() + "\"}";
        }
        return "{\"code\":0,\"message\":\"success\",\"data\":" + Files.readString(file) + "}";
    }

    /** Keeps a UDID it has not seen before; says whether it stored one. */
    private synchronized boolean saveIfAbsent(String udid) throws IOException {
        if (udid == null || udid.isEmpty() || savedUdids().contains(udid)) {
            return false;
        }
        Files.writeString(data.resolve("udids.txt"), udid + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return true;
    }

    public synchronized java.util.List<String> savedUdids() throws IOException {
        Path file = data.resolve("udids.txt");
        return Files.isRegularFile(file) ? Files.readAllLines(file) : java.util.List.of();
    }

    /** Null when the signature is good; else the gateway's refusal. */
    private String checkSignature(HttpExchange exchange, String body) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("x-tr-signature");
        Matcher m = header == null ? null : Pattern.compile("t=(\\d+);s=(.+)").matcher(header);
        if (m == null || !m.matches()) {
            return gatewayError("GATEWAY_SIGN_ERROR", "missing signature", null);
        }
        URI uri = exchange.getRequestURI();
        String url = uri.isAbsolute() ? uri.toString() : "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).split(";")[0].trim();
        String signed = "POST\n\n" + contentType + "\n" + url + "\n" + body + "\n" + m.group(1);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(SECRET), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(m.group(2))) {
            return gatewayError("GATEWAY_SIGN_ERROR", "bad signature", null);
        }
        long now = System.currentTimeMillis() + clockOffsetMs;
        if (Math.abs(now - Long.parseLong(m.group(1))) > MAX_SKEW_MS) {
            return gatewayError("GATEWAY_TIME_ERROR", "request time is off", encrypt("{\"time\":" + now + "}"));
        }
        return null;
    }

    private static String gatewayError(String code, String message, String data) {
        return "{\"error_code\":\"" + code + "\",\"error_msg\":\"" + message + "\""
                + (data == null ? "" : ",\"data\":\"" + data + "\"") + "}";
    }

    /** AES-GCM keyed by the secret's first 16 characters: Base64 of the 12-byte IV, cipher text and tag. */
    private static String encrypt(String text) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
