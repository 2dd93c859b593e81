/*
 * A small HTTP client over HttpURLConnection. okHttpGet and postForm both go through send. send
 * routes the URL through the system property, applies a 10 s connect timeout and a 15 s read
 * timeout, and returns the body as UTF-8 or null. Network errors never escape as exceptions;
 * callers only see null.
 */
package com.jalbero.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LYHttpUtils {
    /** The setting that points the app's server addresses at one server, e.g. http://127.0.0.1:18080. */
    public static final String SERVER_SETTING = "supercharge.server";

    /** With the setting given, the URL's scheme, host and port are replaced by it; without it the URL stands. */
    public static String route(String url) {
        String server = System.getProperty(SERVER_SETTING);
        // An unset or empty property leaves the URL unchanged.
        if (server == null || server.isEmpty()) return url;
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /** The body of a GET, or null on failure. */
    public static String okHttpGet(String url) {
        return send(url, null);
    }

    /** The body of a url-encoded form POST, or null on failure; null values are sent empty. */
    public static String postForm(String url, Map<String, ?> params) {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order; for example, {a=1, b=null} gives a=1&b=.
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            Object value = e.getValue() == null ? "" : e.getValue();
            // Keys and values are both encoded, so a space becomes + and & becomes %26.
            body.append(encode(e.getKey())).append('=').append(encode(String.valueOf(value)));
        }
        return send(url, body.toString());
    }

    static String encode(String text) {
        try {
            // UTF-8 is always supported, so the checked exception isn't expected here.
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a GET, or a form POST when a body is given; null on an IO error or a status other than 200. */
    public static String send(String url, String formBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(route(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any non-null body makes the request a POST, including the empty body an empty map
            // produces.
            if (formBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including other 2xx codes, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Copies the body 4096 bytes at a time until read signals the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } catch (IOException e) {
            // IO failures, including timeouts and malformed URLs (MalformedURLException is an
            // IOException), return null.
            return null;
        } finally {
            // disconnect runs on every path, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }
}
