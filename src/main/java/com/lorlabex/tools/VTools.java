package com.lorlabex.tools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes.
 */
public final class VTools {
    private static final AtomicInteger ID = new AtomicInteger(1000);

    private VTools() {
    }

    /**
     * A request code not handed out before in this process.
     */
    public static int getId() {
        return ID.incrementAndGet();
    }
}
