/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * Result: what a successful call hands its Callback.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final Object response;

    public Result(T data, Object response) {
        this.data = data;
        this.response = response;
    }
}
