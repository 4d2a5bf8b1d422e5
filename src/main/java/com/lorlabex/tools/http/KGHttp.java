/*
 * Posts URL-encoded forms on a background thread and turns the outcome into a KGResponse for a
 * Callback. post encodes the body with encodeForm, writes it with a fixed length, reads the answer
 * through readAll, and disconnects in the finally block before choosing onResponse or onError by
 * the 2xx range. Any exception along the way becomes code -1.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Small HTTP client over HttpURLConnection. Requests run on a background thread (ThreadUtil.start),
 * and the callback is called on that thread.
 */
public final class KGHttp {
    private static final int TIMEOUT_MILLIS = 15000;

    private KGHttp() {
    }

    /**
     * POSTs the form as application/x-www-form-urlencoded (UTF-8). An HTTP 2xx answer goes to
     * callback.onResponse, any other answer to callback.onError; when the connection fails,
     * onError gets a response with code -1 and the exception's message.
     */
    public static void post(String url, Map<String, String> form, Callback callback) {
        ThreadUtil.start(() -> {
            KGResponse.Request request = new KGResponse.Request(url);
            KGResponse response;
            HttpURLConnection connection = null;
            try {
                byte[] body = encodeForm(form).getBytes(StandardCharsets.UTF_8);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setDoOutput(true);
                // Content-Length is fixed from body.length, so the body has to be encoded before
                // the connection is opened.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                // Codes from 400 up carry their body on the error stream, which may be null;
                // readAll then gives null, and KGResponse stores an empty body.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                response = new KGResponse(request, code, connection.getResponseMessage(), readAll(in));
            } catch (Exception e) {
                response = new KGResponse(request, -1, e.getMessage(), null);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Only 200 to 299 count as success, so a 3xx answer read from the input stream still
            // goes to onError.
            if (response.code() >= 200 && response.code() < 300) {
                callback.onResponse(response);
            } else {
                callback.onError(response);
            }
        });
    }

    /**
     * Pairs are joined by '&' in the map's iteration order, and an empty map gives an empty body.
     * With UTF-8 encoding, {"a b": "x&y"} becomes a+b=x%26y.
     */
    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
              .append('=')
              .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in == null ? null : FPIOUtil.readBytes(in);
    }
}
