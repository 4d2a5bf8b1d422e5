package com.lorlabex.tools;

/**
 * Reflection helper.
 */
public final class KGTools {
    private static final String TAG = "[sdk-log]";

    private KGTools() {
    }

    /**
     * Creates an instance of the class through its no-argument constructor.
     *
     * @return the new instance, or null when the class is absent or cannot be created
     */
    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            KGLog.w(TAG, "[KGTools|create]==> can not create " + className + ": ", e.toString());
            return null;
        }
    }
}
