/*
 * Part of the backend stand-in (see Backend): one request to it, with the means to match it against an
 * endpoint's method, host and path and to answer it (JSON, the app's ErrorResponse shape, bytes).
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {

    /** The builder's API host (LannorenApi.BASE_HTTPS_URL) and the path every LannorenApi call starts with. */
    public static final String API_HOST = "platform.example";
    public static final String API_PREFIX = "/native/api/v19/apps/YOUR_APP_UID";

    private final HttpExchange exchange;
    private final String host;
    private final byte[] body;
    private final Map<String, String> query;
    private boolean answered;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        if (hostHeader == null) hostHeader = exchange.getRequestURI().getHost();
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        this.body = exchange.getRequestBody().readAllBytes();
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The Host header without its port, lower case. */
    public String host() {
        return host;
    }

    /** The decoded path (requests through the proxy carry an absolute URI; this is only its path). */
    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A query parameter, decoded, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public Map<String, String> query() {
        return query;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] bodyBytes() {
        return body;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON (JsonNull when empty). */
    public JsonElement json() {
        return JsonParser.parseString(body());
    }

    /** The fields of a form-encoded body. */
    public Map<String, String> form() {
        return decodeForm(body());
    }

    /**
     * Matches this request: method, host and a path pattern whose {name} parts stand for one path
     * segment (or part of one: "/gadgets/{id}.json"). Returns the named parts, or null when it doesn't match.
     */
    public Map<String, String> match(String method, String host, String pathPattern) {
        if (!method.equals(method()) || !host.equals(this.host)) return null;
        Matcher names = Pattern.compile("\\{([^}]+)}").matcher(pathPattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        List<String> keys = new ArrayList<>();
        while (names.find()) {
            regex.append(Pattern.quote(pathPattern.substring(last, names.start()))).append("([^/]+?)");
            keys.add(names.group(1));
            last = names.end();
        }
        regex.append(Pattern.quote(pathPattern.substring(last)));
        Matcher matcher = Pattern.compile(regex.toString()).matcher(path());
        if (!matcher.matches()) return null;
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) values.put(keys.get(i), matcher.group(i + 1));
        return values;
    }

    /** match() on the builder's API: pathPattern follows "/native/api/v19/apps/YOUR_APP_UID". */
    public Map<String, String> api(String method, String pathPattern) {
        return match(method, API_HOST, API_PREFIX + pathPattern);
    }

    /** The backend's live data (see Backend.data()). */
    public JsonObject data() {
        return Backend.data();
    }

    boolean answered() {
        return answered;
    }

    public void json(JsonElement reply) throws IOException {
        json(200, reply);
    }

    public void json(int status, JsonElement reply) throws IOException {
        bytes(status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An error in the app's ErrorResponse shape: {"error": {"code": status, "message": message}}. */
    public void error(int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        json(status, reply);
    }

    /** Adds a header to the reply that follows. */
    public Call responseHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
        return this;
    }

    public void bytes(int status, String contentType, byte[] reply) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    @Override
    public String toString() {
        return method() + " " + host + path() + (query.isEmpty() ? "" : "?" + query);
    }
}
