/*
 * String checks for the mapping code, plus fixed sets of allowed field values looked up by group
 * index.
 */
package com.solretix.mapping;

import java.util.Arrays;

final class StringUtil2 {
    // Groups 0 and 1: transStatus of a completed challenge; group 2: the ACS UI types.
    private static final String[][] ALLOWED_VALUES = {
            {"Y", "N"},
            {"Y", "N"},
            {"01", "02", "03", "04", "05"}
    };

    private StringUtil2() {
    }

    /**
     * hasText rejects whitespace-only text such as " ", which hasValue accepts.
     */
    static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static boolean hasValue(String s) {
        return s != null && !s.isEmpty();
    }

    static boolean isAllowedValue(String value, int group) {
        // Exact, case-sensitive match; a group outside 0..2 throws ArrayIndexOutOfBoundsException.
        return value != null && Arrays.asList(ALLOWED_VALUES[group]).contains(value);
    }
}
