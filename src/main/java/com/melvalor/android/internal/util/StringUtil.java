/*
 * Null-safe emptiness check in which whitespace-only strings count as not empty.
 */
package com.melvalor.android.internal.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
