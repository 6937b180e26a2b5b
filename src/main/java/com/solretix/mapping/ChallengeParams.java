package com.solretix.mapping;

/**
 * What the cardholder did on the challenge screen
 */
public final class ChallengeParams {
    /**
     * Arrays rather than Strings, so the values can be overwritten in place once used.
     */
    public char[] challengeCancel;
    public char[] challengeDataEntry;
    public char[] challengeHTMLDataEntry;
    public char[] resendChallenge;
    public char[] whitelistingDataEntry;
    public boolean oobContinue;

    public char[] getWhitelistingDataEntry() {
        return whitelistingDataEntry;
    }
}
