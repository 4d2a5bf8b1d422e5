/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * Twitter: holds the configuration that TwitterAuthClient signs in with.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;

    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
        config.logger.log(android.util.Log.DEBUG, "Twitter", "initialized, debug=" + config.debug);
    }

    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }

    public DefaultLogger getLogger() {
        return config.logger;
    }
}
