package com.lorlabex.sharesdk.twitter;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int kg_sharesdk_twitter__close_pop = 0x7f0801b4;
    }

}
