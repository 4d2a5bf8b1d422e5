package com.lorlabex.tools.http;

/**
 * Receives the answer of a request made by KGHttp.
 */
public interface Callback {

    /**
     * The server answered with an HTTP 2xx code.
     */
    void onResponse(KGResponse response);

    /**
     * The server answered with another code, or the request failed (code -1, the message is the
     * exception's).
     */
    void onError(KGResponse response);
}
