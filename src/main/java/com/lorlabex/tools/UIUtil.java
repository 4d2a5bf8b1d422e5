package com.lorlabex.tools;

import android.content.Context;

/**
 * Resource helpers.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * The string resource of the app's package with this name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
