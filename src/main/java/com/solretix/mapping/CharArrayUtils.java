/*
 * Null-tolerant conversions between String and char[], plus an in-place wipe. A null input gives
 * null, or true for isEmpty, instead of throwing.
 */
package com.solretix.mapping;

import java.util.Arrays;

final class CharArrayUtils {

    private CharArrayUtils() {
    }

    static char[] fromString(String s) {
        return s == null ? null : s.toCharArray();
    }

    static String asString(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    /**
     * Overwrites every char in place
     */
    static void wipe(char[] chars) {
        if (chars != null) {
            // Zeroes the same array, so every holder of this reference sees the wipe; Strings made
            // earlier with asString are copies and keep their chars.
            Arrays.fill(chars, '\0');
        }
    }
}
