package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the main (UI) thread through a Handler of the main Looper, or on a background
 * thread.
 */
public final class ThreadUtil {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ThreadUtil-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtil() {
    }

    /**
     * Runs the task on a background thread.
     */
    public static void start(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Runs the task at once when called on the main thread, else posts it to the main thread.
     */
    public static void runOnUI(Runnable runnable) {
        runOnUI(runnable, false);
    }

    /**
     * @param post true to always post the task to the main thread, so it runs after the current
     *             main-thread work even when called on the main thread
     */
    public static void runOnUI(Runnable runnable, boolean post) {
        if (!post && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void runOnUI(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
