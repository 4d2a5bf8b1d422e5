/*
 * Stand-in for the payment verification server (a billing service), for runs and tests.
 * A small HTTP server on 127.0.0.1 that takes the app's verify request (a form POST with appid,
 * uid, product_id, signature, signed_data, through_cargo, appservid, amount, currency_code,
 * extension, device_id) and answers in the app's format: Base64 (no line breaks) of the
 * AES/CBC/PKCS5Padding encryption of a JSON {"status":N, ...}, with the key and IV that the app
 * reads from its string resources dw_google__pay_api_secret_key and dw_google__pay_api_iv.
 * It answers unpaid (status 0) unless the caller's own setAccept(true) tells it to accept; then it
 * answers status 1 with the order in "data". It keeps the last request's fields.
 */
package com.obterex.sdk.payment.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PaymentVerifyServer {

    public static final String PATH = "/verify";

    private final byte[] keyBytes;
    private final byte[] ivBytes;
    private HttpServer server;
    private volatile boolean accept;
    private volatile Map<String, String> lastRequest;

    /**
     * secretKey and iv are the strings of dw_google__pay_api_secret_key and dw_google__pay_api_iv.
     * Their bytes are taken as the app takes them: the key as UTF-8, the IV in the default charset.
     */
    public PaymentVerifyServer(String secretKey, String iv) {
        this.keyBytes = secretKey.getBytes(StandardCharsets.UTF_8);
        this.ivBytes = iv.getBytes();
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public PaymentVerifyServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return this;
    }

    /** The address to give the app as its payment_server_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** true: later requests are answered as paid (status 1); false: unpaid. */
    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    /** The form fields of the last request, or null before the first one. */
    public Map<String, String> getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> form = parseForm(body);
            lastRequest = Collections.unmodifiableMap(form);

            JSONObject answer = new JSONObject();
            if (accept) {
                JSONObject data = new JSONObject();
                data.put("product_id", form.get("product_id"));
                data.put("through_cargo", form.get("through_cargo"));
                data.put("amount", form.get("amount"));
                data.put("currency_code", form.get("currency_code"));
                answer.put("status", 1);
                answer.put("msg", "ok");
                answer.put("data", data);
            } else {
                answer.put("status", 0);
                answer.put("msg", "order not paid");
            }

            byte[] out = Base64.getEncoder().encode(encrypt(answer.toString()));
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
