/*
 * Stands in for the app's backend server, which can't be had: a small working replacement
 * serving the /rn/... paths from seed data (backend/seed.json), changes kept in memory, plus
 * the placeholder images (/img), article pages (/page) and video files (/video) its data names.
 */
package com.selrimex.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StubBackend {
    private static final Pattern STATIC = Pattern.compile("/(?:img/([\\w-]+)\\.png|page/([\\w-]+)\\.html|video/([\\w-]+)\\.mp4)");
    private static final byte[] VIDEO = "\0\0\0\030ftypisom\0\0\002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
    private static final List<String> FAILING = new ArrayList<>();
    private static HttpServer server;
    private static Api api;

    private StubBackend() {
    }

    public static void main(String[] args) throws IOException {
        create().start();
        System.out.println("backend listening on " + Api.BASE);
    }

    /** Starts the backend once in this JVM; returns at once if 127.0.0.1:4180 is already bound. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = create();
            // started from a daemon thread, the server's dispatcher is a daemon too and never holds the JVM open
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (BindException e) {
            return;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For tests of the app's error paths: the next request to this path fails as a broken gateway
     * does (HTTP 503, a cut-off body), so the app's handler gets its failure with no JSON object.
     */
    public static void failNext(String path) {
        synchronized (FAILING) {
            FAILING.add(path);
        }
    }

    /** The parameters of each evaluation stored so far by the backend this class started. */
    public static List<Map<String, String>> evaluations() {
        Api a = api;
        return a == null ? new ArrayList<>() : a.evaluations();
    }

    private static HttpServer create() throws IOException {
        Api a = new Api();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Api.PORT), 0);
        s.createContext("/", x -> handle(a, x));
        api = a;
        return s;
    }

    private static void handle(Api a, HttpExchange x) throws IOException {
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (FAILING) {
            if (FAILING.remove(x.getRequestURI().getPath())) {
                x.getRequestBody().readAllBytes();
                x.sendResponseHeaders(503, 1);
                x.getResponseBody().write('{');
                x.close();
                return;
            }
        }
        try {
            Matcher m = STATIC.matcher(x.getRequestURI().getPath());
            if (!m.matches()) {
                body = answer(a, x).toString().getBytes(StandardCharsets.UTF_8);
            } else if (m.group(1) != null) {
                type = "image/png";
                try (InputStream in = StubBackend.class.getResourceAsStream("/backend/img/" + m.group(1) + ".png")) {
                    body = in == null ? null : in.readAllBytes();
                }
            } else if (m.group(2) != null) {
                type = "text/html; charset=utf-8";
                body = a.html(m.group(2));
            } else {
                type = "video/mp4";
                body = VIDEO;
            }
        } catch (RuntimeException e) {
            body = Api.status(500, "服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
        }
        x.close();
    }

    private static JsonObject answer(Api a, HttpExchange x) {
        List<String[]> pairs = new ArrayList<>();
        parse(x.getRequestURI().getRawQuery(), pairs);
        try {
            parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), pairs);
        } catch (IOException e) {
            return Api.status(400, "请求读取失败");
        }
        if (!sign(pairs).equals(x.getRequestHeaders().getFirst("Sign"))) {
            return Api.status(1, "签名错误");
        }
        Map<String, String> p = new HashMap<>();
        pairs.forEach(q -> p.putIfAbsent(q[0], q[1]));
        return a.call(x.getRequestURI().getPath(), p);
    }

    private static void parse(String form, List<String[]> out) {
        if (form == null) {
            return;
        }
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                out.add(new String[] {decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1))});
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** MD5 hex of the pairs as name=value, sorted by name then value, joined by &amp;. */
    private static String sign(List<String[]> pairs) {
        String text = pairs.stream()
                .sorted(Comparator.<String[], String>comparing(q -> q[0]).thenComparing(q -> q[1]))
                .map(q -> q[0] + "=" + q[1]).collect(Collectors.joining("&"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
