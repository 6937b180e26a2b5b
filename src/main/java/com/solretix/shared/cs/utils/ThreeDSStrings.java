package com.solretix.shared.cs.utils;

/**
 * CHALLENGE_NO_ENTRY is a public, mutable array; a write to it changes what every reader sees.
 */
public final class ThreeDSStrings {

    /**
     * The challengeNoEntry value that EMV 3DS 2.2.0 sends when the cardholder took no action
     */
    public static final char[] CHALLENGE_NO_ENTRY = {'Y'};

    private ThreeDSStrings() {
    }
}
