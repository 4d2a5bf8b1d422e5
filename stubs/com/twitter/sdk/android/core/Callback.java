/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * Callback: receives the result of a call, success or failure.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
