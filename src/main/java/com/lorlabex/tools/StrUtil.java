package com.lorlabex.tools;

/**
 * String helpers.
 */
public final class StrUtil {

    private StrUtil() {
    }

    /**
     * @return str, or def when str is null
     */
    public static String fixNull(String str, String def) {
        return str == null ? def : str;
    }
}
