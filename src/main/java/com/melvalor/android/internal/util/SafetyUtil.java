package com.melvalor.android.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Threads of the SDK, and reporting of what goes wrong on them. The threads are daemons, so they
 * never hold a finished program open.
 */
public final class SafetyUtil {

    private static volatile Thread callbackThread;

    /**
     * The one thread every callback runs on
     */
    public static final ExecutorService callbackQueue = Executors.newSingleThreadExecutor(r -> {
        // The executor calls this factory again if its worker dies, so the field always names the
        // current callback thread.
        callbackThread = daemon(r, "callbackQueue");
        return callbackThread;
    });

    /**
     * Threads are created on demand and idle ones are reused.
     */
    private static final ExecutorService background =
            Executors.newCachedThreadPool(r -> daemon(r, "background"));

    private SafetyUtil() {
    }

    /**
     * Runs safeRun() and reports any Throwable instead of losing the thread
     */
    public abstract static class SafeRunnable implements Runnable {
        public abstract void safeRun();

        @Override
        public final void run() {
            // Catching Throwable keeps the worker alive, so the callback queue keeps its single
            // thread.
            try {
                safeRun();
            } catch (Throwable t) {
                reportIssue(1000, "Uncaught exception on " + Thread.currentThread().getName(), t, true);
            }
        }
    }

    public static void runOn(ExecutorService queue, SafeRunnable runnable) {
        // Unlike runInBackground, a rejection here propagates as RejectedExecutionException.
        queue.execute(runnable);
    }

    /**
     * @return false when the background pool rejects the runnable
     */
    public static boolean runInBackground(SafeRunnable runnable) {
        try {
            background.execute(runnable);
            return true;
        } catch (RejectedExecutionException ex) {
            return false;
        }
    }

    public static void checkThread() {
        // This only logs a warning and never throws. It warns on every call until the callback
        // queue has started its thread.
        if (Thread.currentThread() != callbackThread) {
            reportIssue(2000, "Expected the callback thread but ran on " + Thread.currentThread().getName(), null, false);
        }
    }

    public static void reportIssue(int level, String message, Throwable ex, boolean withStackTrace) {
        Logger.log(level, "SafetyUtil", ex, message);
        if (withStackTrace && ex != null) {
            ex.printStackTrace();
        }
    }

    public static void closeQuietly(Closeable closeable, boolean reportFailure) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ex) {
            if (reportFailure) {
                reportIssue(2000, "Could not close " + closeable, ex, false);
            }
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
