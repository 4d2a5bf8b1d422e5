package com.lorlabex.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Native windows shown over the current activity: each is a view added on top of the activity's
 * content, kept under its group id and class name.
 */
public final class KGWindowManager {

    private static final Map<String, View> WINDOWS = new LinkedHashMap<>();

    private KGWindowManager() {}

    /**
     * Adds the window over the content of the activity it was created with. Call on the main
     * thread.
     */
    public static void showWindow(String groupId, View window) {
        ViewGroup content = ((Activity) window.getContext()).findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        synchronized (WINDOWS) {
            WINDOWS.put(key(groupId, window.getClass().getName()), window);
        }
    }

    /**
     * The showing window of that class in any group, or null.
     */
    public static <T> T getNativeWindow(Class<T> clazz) {
        synchronized (WINDOWS) {
            for (View window : WINDOWS.values()) {
                if (clazz.isInstance(window)) {
                    return clazz.cast(window);
                }
            }
        }
        return null;
    }

    public static void closeWindow(String groupId, String className) {
        final View window;
        synchronized (WINDOWS) {
            window = WINDOWS.remove(key(groupId, className));
        }
        if (window == null) {
            return;
        }

        Runnable remove = () -> {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            remove.run();
        } else {
            new Handler(Looper.getMainLooper()).post(remove);
        }
    }

    private static String key(String groupId, String className) {
        return groupId + "/" + className;
    }
}
