package com.melvalor.android.internal;

/**
 * Holds what the SDK's classes share; the app installs the Config before it creates a Sender
 */
final class DependencyManager {

    /**
     * volatile, so a Config set on one thread is seen on the others. It is null until setConfig
     * runs.
     */
    private static volatile Config config;

    private DependencyManager() {
    }

    static Config getConfig() {
        return config;
    }

    static void setConfig(Config config) {
        DependencyManager.config = config;
    }
}
