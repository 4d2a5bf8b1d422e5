/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * TwitterAuthConfig: the app's consumer key and secret, and its callback address.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;
    private final String callbackUrl;

    public TwitterAuthConfig(String consumerKey, String consumerSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
