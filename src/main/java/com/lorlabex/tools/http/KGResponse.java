package com.lorlabex.tools.http;

import java.nio.charset.StandardCharsets;

/**
 * The answer to one request: the HTTP code (-1 when no answer came), the status or error message
 * and the body bytes.
 */
public class KGResponse {

    /**
     * The request this response answers.
     */
    public static class Request {
        private final String url;

        public Request(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }

    private final Request request;
    private final int code;
    private final String message;
    private final byte[] body;

    public KGResponse(Request request, int code, String message, byte[] body) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.body = body == null ? new byte[0] : body;
    }

    public int code() {
        return code;
    }

    public Request request() {
        return request;
    }

    public byte[] toByteArray() {
        return body;
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", url=" + request.url() + ", message=" + message
                + ", body=" + new String(body, StandardCharsets.UTF_8) + "}";
    }
}
