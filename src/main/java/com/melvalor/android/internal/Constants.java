/*
 * Holds the SDK's charset name; the private constructor blocks instances.
 */
package com.melvalor.android.internal;

final class Constants {

    static final String CHARSET = "UTF-8";

    private Constants() {
    }
}
