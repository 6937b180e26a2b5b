package com.melvalor.android.internal.util;

/**
 * Writes the SDK's log lines to standard error. Levels: 1000 error, 2000 warning, 4000 debug.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(int level, String tag, Throwable ex, String... messages) {
        // Levels up to 1000 log as ERROR and up to 2000 as WARN; every higher level logs as DEBUG.
        String name = level <= 1000 ? "ERROR" : level <= 2000 ? "WARN" : "DEBUG";
        String line = name + " " + tag + ": " + String.join(" ", messages);
        System.err.println(ex == null ? line : line + " " + ex);
    }
}
