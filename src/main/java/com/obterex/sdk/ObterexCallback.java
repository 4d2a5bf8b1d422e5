package com.obterex.sdk;

/**
 * Result of an SDK call: the result as JSON text, or the error.
 */
public interface ObterexCallback {

    void onSuccess(String result);

    void onError(ObterexError error);
}
