/*
 * Builds a challenge request (CReq) from SDK and challenge parameters, checks entry lengths, turns
 * the request into JSON and later wipes its char-array fields. The constructor copies the
 * transaction IDs from SdkParams and stores at most one challenge response field, picked by
 * priority. toJson then extends toBaseJson with fields chosen by the ACS UI type, which it reads
 * from the same SdkParams. Entries that are too long are reported to the request's ErrorReporter
 * and not stored. clearSensitiveAsync splits the wipe between this object's run() and an anonymous
 * task, each on its own single-thread executor, and each reading its fields through the static
 * read accessors.
 */
package com.solretix.mapping;

import com.solretix.shared.cs.utils.ThreeDSStrings;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Challenge request (CReq) message.
 */
public final class ChallengeRequest implements Runnable, Serializable {
    // Control-flow state shared by the integrity checks in every method.
    private static int flagCounter = 1;
    /**
     * Both counters are static, so every instance and both wipe tasks read and overwrite the same
     * pair. Each update stores a value reduced with % 128, so a counter's magnitude stays below
     * 128.
     */
    private static int flagState = 0;
    /**
     * The identifier and message fields are char arrays so the clear methods can wipe them in
     * place. The getters hand out these same arrays, not copies.
     */
    private char[] acsTransID;
    private char[] challengeCancel;
    private char[] challengeDataEntry;
    private char[] challengeHTMLDataEntry;
    private char[] challengeNoEntry;
    private List<JSONObject> messageExtension;
    private char[] messageType;
    private char[] messageVersion;
    private char[] notificationURL;
    /**
     * Stays false until enableOobContinue runs. toJson writes it only when the ACS UI type is 04.
     */
    private boolean oobContinue;
    private char[] resendChallenge;
    /**
     * Holds three characters once setSdkCounterStoA has run. toBaseJson reads it and run() wipes
     * it.
     */
    private char[] sdkCounterStoA;
    private char[] sdkEphemPubKey;
    private char[] sdkRefNumber;
    private char[] sdkTransID;
    private char[] sdkTransactionData;
    private char[] threeDSRequestorAppURL;
    private char[] threeDSServerTransID;
    /**
     * Created per request. setChallengeDataEntry and setChallengeHTMLDataEntry mark their field
     * invalid here instead of storing a value that is too long.
     */
    private ErrorReporter errorReporter;
    /**
     * Kept after construction because isVersion22Challenge and toJson read its ACS UI type when
     * they are called, not a value captured here.
     */
    private SdkParams transactionParams;
    private char[] whitelistingDataEntry;

    /**
     * Order matters here: the IDs, message type and version are set first, then at most one
     * challenge field is chosen, then whitelisting and oobContinue are added separately. Each
     * setter called here also moves the shared counters.
     */
    public ChallengeRequest(SdkParams sdkParams,
                            ChallengeParams challengeParams) {
        transactionParams = sdkParams;
        errorReporter = new ErrorReporter();

        // The three IDs are assigned to the fields directly rather than through setters, so these
        // assignments do not touch the counters.
        threeDSServerTransID = CharArrayUtils.fromString(sdkParams.getThreeDSServerTransID());
        acsTransID = CharArrayUtils.fromString(sdkParams.getAcsTransID());
        sdkTransID = CharArrayUtils.fromString(sdkParams.getSdkTransID());

        // The type is the literal CReq. The version is taken from SdkParams as given, with no
        // check on its value.
        setMessageType(CharArrayUtils.fromString("CReq"));
        setMessageVersion(CharArrayUtils.fromString(sdkParams.getMessageVersion()));

        // Only the first non-empty field in this chain is stored: cancel, then data entry, then
        // HTML data entry, then resend, then a no-entry marker. For example, params holding both a
        // cancel value and a data entry keep only the cancel. The no-entry marker needs message
        // version 2.2.0 (case ignored) and a true isVersion22Challenge, and is skipped once any
        // earlier field is non-empty.
        if(!CharArrayUtils.isEmpty(challengeParams.challengeCancel)) {
            setChallengeCancel(challengeParams.challengeCancel);
        }
        else if(!CharArrayUtils.isEmpty(challengeParams.challengeDataEntry)) {
            setChallengeDataEntry(challengeParams.challengeDataEntry);
        }
        else if(!CharArrayUtils.isEmpty(challengeParams.challengeHTMLDataEntry)) {
            setChallengeHTMLDataEntry(challengeParams.challengeHTMLDataEntry);
        }
        else if(!CharArrayUtils.isEmpty(challengeParams.resendChallenge))
            setResendChallenge(challengeParams.resendChallenge);
        else if (sdkParams.getMessageVersion().equalsIgnoreCase("2.2.0") && isVersion22Challenge()){
            // A copy, since clearing the request wipes its challengeNoEntry in place.
            setChallengeNoEntry(ThreeDSStrings.CHALLENGE_NO_ENTRY.clone());
        }

        // Whitelisting sits outside the chain above, so it can accompany any challenge field. The
        // null test runs before the emptiness test.
        if (challengeParams.getWhitelistingDataEntry() != null && !CharArrayUtils.isEmpty(challengeParams.getWhitelistingDataEntry()))
            setWhitelistingDataEntry(challengeParams.getWhitelistingDataEntry());

        // This can only switch the flag on; a false value leaves the default false in place.
        if (challengeParams.oobContinue)
            enableOobContinue();
    }

    /**
     * Like most methods here, it updates the shared counters and tests a parity before returning.
     * ((c | 0x61) << 1) - ~-(c ^ 0x61) - 1 equals c + 0x61, because ~-x is x - 1 and 2(a | b) - (a
     * ^ b) is a + b. With flagCounter at 1, flagState becomes 98 and flagCounter becomes (98 + 31)
     * % 128 = 1. Because 129 is odd, the field is returned; an even sum throws instead.
     */
    public final char[] getThreeDSServerTransID() {
        int counter = flagCounter;
        int i = ((counter | 0x61) << 1) - ~-(counter ^ 0x61) - 1;
        int i1 = i % 128;
        flagState = i1;
        int i2 = i % 2;
        char[] serverTransID = this.threeDSServerTransID;
        int i3 = (i1 & 0x1f) + (i1 | 0x1f);
        flagCounter = i3 % 128;
        if ((i3 % 2 == 0 ? 50 : 52) == 52) {
            return serverTransID;
        }
        // throw null raises a NullPointerException, and the catch passes the same exception
        // straight on. Many methods below end their other parity path the same way.
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The second sum reduces to flagState + 41, since the trailing - 0 - 1 takes one from state +
     * 42. From flagState 0 that gives 41, which is odd, so the field is returned. An even sum
     * reaches 54 / 0, which throws ArithmeticException before the return.
     */
    public final char[] getAcsTransID() {
        int state = flagState;
        int i = (state & 7) + (state | 7);
        flagCounter = i % 128;
        int i1 = i % 2;
        char[] acs = this.acsTransID;
        int i2 = ((state | 0x2a) << 1) - (state ^ 0x2a) - 0 - 1;
        flagCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 0 : 1) != 1) {
            try {
                int i3 = 54 / 0;
                return acs;
            } catch (Throwable th) {
                throw th;
            }
        }
        return acs;
    }

    /**
     * Both sums are plain additions written with bit operations: flagState + 15, then that reduced
     * value + 49. With flagState 0, flagCounter becomes 15 and flagState becomes 64. Since 64 is
     * even the ID is returned; an odd sum throws.
     */
    public final char[] getSdkTransID() {
        int state = flagState;
        int i = state & 0xf;
        int i1 = state | 0xf;
        int i2 = ((i | i1) << 1) - (i1 ^ i);
        int i3 = i2 % 128;
        flagCounter = i3;
        int i4 = i2 % 2;
        char[] transID = this.sdkTransID;
        int i5 = i3 & 0x31;
        int i6 = (i3 | 0x31) & ~i5;
        int i7 = i5 << 1;
        int i8 = (i6 & i7) + (i6 | i7);
        flagState = i8 % 128;
        if ((i8 % 2 == 0 ? 0 : 1) == 0) {
            return transID;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The first sum is flagState + 63. An odd value returns the URL directly; an even value reads
     * it and then divides by zero, so the caller never receives it. At the end flagState is set to
     * (flagCounter + 67) % 128, because ~x + 2x is x - 1.
     */
    public final char[] getThreeDSRequestorAppURL() {
        int state = flagState;
        int i = (state ^ 0x3f | state & 0x3f) << 1;
        int i1 = -(~state & 0x3f | state & ~0x3f);
        int i2 = (i & i1) + (i1 | i);
        int i3 = i2 % 128;
        flagCounter = i3;
        char[] appURL;
        if ((i2 % 2 == 0 ? 0 : 1) != 0) {
            appURL = this.threeDSRequestorAppURL;
        } else {
            appURL = this.threeDSRequestorAppURL;
            try {
                int i4 = 41 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        i3 += 69;
        int i4 = i3 - 1;
        int i5 = ~i4 + ((i4 & ~0) << 1);
        flagState = i5 % 128;
        int i6 = i5 % 2;
        return appURL;
    }

    /**
     * Stores the caller's array itself, so a later wipe of this request also changes the caller's
     * array. The counter steps come down to flagState = (flagCounter + 35) % 128, then flagCounter
     * = (flagState + 31) % 128, with no branch.
     */
    public final void setThreeDSRequestorAppURL(char[] threeDSRequestorAppURL) {
        int counter = flagCounter;
        int i = ((counter | 0x24) << 1) - (counter ^ 0x24);
        int i1 = (i & ~0) + (i | 0xffffffff);
        int i2 = i1 % 128;
        flagState = i2;
        int i3 = i1 % 2;
        this.threeDSRequestorAppURL = threeDSRequestorAppURL;
        int i4 = i2 & 0x1f;
        int i5 = i4 + (i2 ^ 0x1f | i4);
        flagCounter = i5 % 128;
        int i6 = i5 % 2;
    }

    /**
     * The sum is flagState + 119. An odd sum returns the cancel value; an even sum throws a
     * NullPointerException.
     */
    public final char[] getChallengeCancel() {
        int state = flagState;
        int i = state & 0x77;
        int i1 = -(-(state ^ 0x77 | i));
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        flagCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 0 : 1) == 1) {
            return this.challengeCancel;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Two tests guard the return. First, flagState + 89 must be odd. Then the reduced value + 101
     * must be even, or 68 / 0 throws. From flagState 0: 89 is odd, and 190 is even (flagState
     * becomes 62), so the value is returned.
     */
    public final char[] getResendChallenge() {
        int state = flagState;
        int i = (state & 0x59) + (state | 0x59);
        int i1 = i % 128;
        flagCounter = i1;
        if ((i % 2 == 0 ? 27 : 32) != 27) {
            char[] resend = this.resendChallenge;
            int i2 = (i1 & ~0x65 | ~i1 & 0x65) + ((i1 & 0x65) << 1);
            flagState = i2 % 128;
            if ((i2 % 2 != 0 ? 85 : 14) != 14) {
                try {
                    int i3 = 68 / 0;
                    return resend;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return resend;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Both sums start from the same entry value c of flagCounter: c + 105 and c + 71. They differ
     * by 34, so they share a parity. The value comes back when c is odd; otherwise the method
     * reaches 95 / 0.
     */
    public final char[] getWhitelistingDataEntry() {
        int counter = flagCounter;
        int i = counter & 0x69;
        int i1 = ~i & (counter | 0x69);
        int i2 = i << 1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        flagState = i3 % 128;
        int i4 = i3 % 2;
        char[] whitelisting = this.whitelistingDataEntry;
        int i5 = counter ^ 0x47;
        int i6 = (counter & 0x47 | i5) << 1;
        int i7 = -i5;
        int i8 = ((i6 | i7) << 1) - (i6 ^ i7);
        flagState = i8 % 128;
        if ((i8 % 2 != 0 ? 67 : 53) != 67) {
            return whitelisting;
        }
        try {
            int i9 = 95 / 0;
            return whitelisting;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Stores the reference as given, with no branch. The counters end as flagCounter = (flagState
     * + 13) % 128, then flagState = (flagCounter + 77) % 128.
     */
    public final void setSdkRefNumber(char[] sdkRefNumber) {
        int state = flagState;
        int i = state & 0xd;
        int i1 = (state | 0xd) & ~i;
        int i2 = -(-(i << 1));
        int i3 = (i1 & i2) + (i1 | i2);
        int i4 = i3 % 128;
        flagCounter = i4;
        int i5 = i3 % 2;
        this.sdkRefNumber = sdkRefNumber;
        int i6 = (i4 & 0x4d) + (i4 | 0x4d);
        flagState = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * ((i | -1) << 1) - ~i equals i - 1, so the first sum is flagState + 123. The sum that is
     * tested is flagState + 55, and it must be odd for the entry to be returned.
     */
    public final char[] getChallengeDataEntry() {
        int state = flagState;
        int i = state + 125 - 1;
        int i1 = ((i | 0xffffffff) << 1) - ~i;
        flagCounter = i1 % 128;
        int i2 = i1 % 2;
        char[] dataEntry = this.challengeDataEntry;
        int i4 = ((state | 0x37) << 1) - (state ^ 0x37);
        flagCounter = i4 % 128;
        if ((i4 % 2 == 0 ? 0 : 14) == 14) {
            return dataEntry;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The first sum comes down to flagCounter + 13 and must be even. The second sum, that reduced
     * value + 57, must then be odd to return; an even second sum goes through 93 / 0. Both
     * constants being odd, the return path needs an even flagCounter + 13, that is an odd
     * flagCounter.
     */
    public final char[] getChallengeHTMLDataEntryValue() {
        int counter = flagCounter;
        int i = (counter & 0xd) - ~-(-(counter | 0xd)) - 1;
        int i1 = i % 128;
        flagState = i1;
        if ((i % 2 == 0 ? 0 : 1) == 0) {
            char[] htmlDataEntry = this.challengeHTMLDataEntry;
            int i2 = (i1 & 0x3a) + (i1 | 0x3a);
            int i3 = (i2 & ~0) + (i2 | 0xffffffff);
            flagCounter = i3 % 128;
            if ((i3 % 2 == 0 ? 42 : 60) != 60) {
                try {
                    int i4 = 93 / 0;
                    return htmlDataEntry;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return htmlDataEntry;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The key is assigned before the parity test. So when flagCounter + 115 is odd and 86 / 0
     * throws, the new key is already stored.
     */
    public final void setSdkEphemPubKey(char[] sdkEphemPubKey) {
        int counter = flagCounter;
        int i = (counter ^ 0x73) + ((counter & 0x73) << 1);
        flagState = i % 128;
        int i1 = i % 2 == 0 ? 0 : 1;
        this.sdkEphemPubKey = sdkEphemPubKey;
        if (i1 != 0) {
            try {
                int i2 = 86 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Both tests use the entry value c of flagCounter, through c + 37 and c + 105. These differ by
     * 68 and so share a parity. When c is odd the first step reads without dividing and the second
     * returns; when c is even the first step reaches 92 / 0.
     */
    public final char[] getSdkRefNumber() {
        int counter = flagCounter;
        int i = counter ^ 0x25;
        int i1 = -(-((counter & 0x25) << 1));
        int i2 = (i & i1) + (i | i1);
        flagState = i2 % 128;
        int i3 = i2 % 2;
        int i4 = 0;
        char[] refNumber;
        if ((i3 != 0 ? 1 : 0) != 1) {
            refNumber = this.sdkRefNumber;
        } else {
            refNumber = this.sdkRefNumber;
            try {
                int i5 = 92 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i5 = (counter & 0x69) - ~(counter | 0x69) - 1;
        flagState = i5 % 128;
        if ((i5 % 2 != 0 ? 1 : i4) != 1) {
            return refNumber;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Has no branch: the field is returned whatever the counters hold. The only side effect is
     * flagCounter ending at (flagState + 79) % 128.
     */
    public final char[] getChallengeNoEntry() {
        int state = flagState;
        int i = state + 109;
        flagCounter = i % 128;
        int i1 = i % 2;
        char[] noEntry = this.challengeNoEntry;
        int i2 = state ^ 0x4f;
        int i3 = ((state & 0x4f | i2) << 1) - ~-i2 - 1;
        flagCounter = i3 % 128;
        int i4 = i3 % 2;
        return noEntry;
    }

    /**
     * The tested sum is flagState + 41, written as xor plus twice the and. An odd sum returns the
     * data; an even sum throws.
     */
    public final char[] getSdkTransactionData() {
        int state = flagState;
        int i = (state ^ 0xb) + ((state & 0xb) << 1);
        flagCounter = i % 128;
        int i1 = i % 2;
        char[] transactionData = this.sdkTransactionData;
        int i2 = state & 0x29;
        int i3 = (state | 0x29) & ~i2;
        int i4 = -(-(i2 << 1));
        int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
        flagCounter = i5 % 128;
        if ((i5 % 2 != 0 ? 0 : 1) == 0) {
            return transactionData;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Decided by flagCounter + 81: an even sum returns the key, an odd sum throws a
     * NullPointerException.
     */
    public final char[] getSdkEphemPubKey() {
        int counter = flagCounter;
        int i = (counter ^ 0x51) + ((counter & 0x51) << 1);
        flagState = i % 128;
        if ((i % 2 != 0 ? 41 : 23) == 23) {
            return this.sdkEphemPubKey;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Both sums equal flagCounter + 39, computed from the same entry value. So the flag is
     * returned exactly when flagCounter is odd on entry.
     */
    public final boolean isOobContinue() {
        int counter = flagCounter;
        int i = (counter & ~0x27 | ~counter & 0x27) + ((counter & 0x27) << 1);
        flagState = i % 128;
        int i1 = i % 2;
        boolean oob = this.oobContinue;
        int i2 = counter | 0x27;
        int i3 = i2 << 1;
        int i4 = -(~(counter & 0x27) & i2);
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        flagState = i5 % 128;
        if ((i5 % 2 == 0 ? 0 : 1) == 0) {
            return oob;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Assigns with no branch. flagCounter ends at (flagState + 99) % 128, computed from the
     * flagState read on entry, which overwrites the value set a few lines earlier.
     */
    public final void setSdkTransactionData(char[] sdkTransactionData) {
        int state = flagState;
        int i = state & 0x59;
        int i1 = (state ^ 0x59 | i) << 1;
        int i2 = -(~i & (state | 0x59));
        int i3 = (i1 ^ i2) + ((i1 & i2) << 1);
        flagCounter = i3 % 128;
        int i4 = i3 % 2;
        this.sdkTransactionData = sdkTransactionData;
        int i5 = state + 100 - 1;
        flagCounter = i5 % 128;
        int i6 = i5 % 2;
    }

    public final void setSdkCounterStoA(int count) {
        int counter = flagCounter;
        int i1 = 1;
        int i2 = (counter | 0x1d) << 1;
        int i3 = -(~counter & 0x1d | counter & ~0x1d);
        int i4 = (i2 & i3) + (i3 | i2);
        flagState = i4 % 128;
        int i5 = i4 % 2;
        // Putting two zeros in front and keeping the last three characters pads the count to three
        // digits. For example, 7 gives 007, and 42 gives 0042 and then 042. 1234 gives 001234 and
        // then 234, so counts from 1000 up keep only their low three digits.
        String str = "00" + String.valueOf(count);
        int length = str.length();
        // Keeps the last three characters.
        this.sdkCounterStoA = CharArrayUtils.fromString(str.substring(length - 3));
        // Uses flagCounter as it stood on entry, since this method only wrote flagState. Entry
        // value + 55 must be even to return, so an even entry value throws after the counter is
        // already stored.
        int i9 = flagCounter + 56 - 1;
        flagState = i9 % 128;
        if ((i9 % 2 != 0 ? 0 : i1) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. The unchecked cast to T
     * is erased, and at a call such as throw rethrow(th) T is inferred as an unchecked type. The
     * RuntimeException return type only lets callers write throw; the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * The static readers take the request as an argument, and the wipe tasks use them to reach
     * each field; they still update the shared counters. Here flagCounter + 121 must be even for
     * the ID to be returned; otherwise a NullPointerException is thrown.
     */
    static char[] readSdkTransID(ChallengeRequest request) {
        int counter = flagCounter;
        int i = (counter ^ 0x79 | counter & 0x79) << 1;
        int i1 = -(~counter & 0x79 | counter & ~0x79);
        int i2 = ((i | i1) << 1) - (i1 ^ i);
        flagState = i2 % 128;
        int i3 = i2 % 2 != 0 ? 1 : 0;
        char[] transID = request.sdkTransID;
        if (i3 != 1) {
            return transID;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Has no parity test. flagCounter becomes (flagState + 11) % 128, and flagState becomes that
     * value + 33.
     */
    static char[] readThreeDSServerTransID(ChallengeRequest request) {
        int i = flagState + 12;
        int i1 = ((i | 0xffffffff) << 1) - ~i;
        int i2 = i1 % 128;
        flagCounter = i2;
        int i3 = i1 % 2;
        char[] serverTransID = request.threeDSServerTransID;
        int i4 = (i2 & 0x21) + (i2 | 0x21);
        flagState = i4 % 128;
        int i5 = i4 % 2;
        return serverTransID;
    }

    /**
     * Has no parity test: it returns the field whatever the counters hold, leaving flagCounter at
     * (flagState + 99) % 128.
     */
    static char[] readChallengeNoEntry(ChallengeRequest request) {
        int state = flagState;
        int i = (state & 0x1a) + (state | 0x1a) + 0 - 1;
        flagCounter = i % 128;
        int i1 = i % 2;
        char[] noEntry = request.challengeNoEntry;
        int i2 = state & 0x63;
        int i3 = i2 - ~-(-(state ^ 0x63 | i2)) - 1;
        flagCounter = i3 % 128;
        int i4 = i3 % 2;
        return noEntry;
    }

    /**
     * Also free of branches. flagState becomes (flagCounter + 7) % 128, and flagCounter becomes
     * that value + 61.
     */
    static char[] readMessageType(ChallengeRequest request) {
        int i = flagCounter + 7;
        int i1 = i % 128;
        flagState = i1;
        int i2 = i % 2;
        char[] type = request.messageType;
        int i3 = i1 & 0x3d;
        int i4 = -(-(i1 ^ 0x3d | i3));
        int i5 = (i3 & i4) + (i3 | i4);
        flagCounter = i5 % 128;
        int i6 = i5 % 2;
        return type;
    }

    /**
     * ((c | 0x64) << 1) - (c ^ 0x64) gives c + 100, and adding (i | 0xffffffff), which is -1,
     * gives c + 99. The ID is returned when that sum is even.
     */
    static char[] readAcsTransID(ChallengeRequest request) {
        int counter = flagCounter;
        int i = ((counter | 0x64) << 1) - (counter ^ 0x64);
        int i1 = (i & ~0) + (i | 0xffffffff);
        flagState = i1 % 128;
        int i2 = i1 % 2 == 0 ? 0 : 1;
        char[] acs = request.acsTransID;
        if (i2 == 0) {
            return acs;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Both tests come from the entry flagCounter c, as c + 93 and c + 45, so they always agree. An
     * odd c returns the cancel value; an even c throws at the outer test.
     */
    static char[] readChallengeCancel(ChallengeRequest request) {
        int counter = flagCounter;
        int i = ((counter | 0x5e) << 1) - (counter ^ 0x5e) - 0 - 1;
        flagState = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        char[] cancel = request.challengeCancel;
        if (i1 != 1) {
            int i2 = counter & 0x2d;
            int i3 = i2 - ~(counter ^ 0x2d | i2) - 1;
            flagState = i3 % 128;
            if ((i3 % 2 != 0 ? 21 : 96) == 96) {
                return cancel;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * The sum is flagCounter + 7. When it is odd, 22 / 0 throws before the URL can be returned.
     */
    static char[] readThreeDSRequestorAppURL(ChallengeRequest request) {
        int counter = flagCounter;
        int i = counter & 7;
        int i1 = -(-(counter | 7));
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        flagState = i2 % 128;
        int i3 = i2 % 2 != 0 ? 46 : 74;
        char[] appURL = request.threeDSRequestorAppURL;
        if (i3 == 46) {
            try {
                int i4 = 22 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return appURL;
    }

    /**
     * First, flagState + 81 must be odd. Then the reduced value + 81 must be even. Adding 81 twice
     * adds an even 162, so the second test passes whenever the first does.
     */
    static char[] readMessageVersion(ChallengeRequest request) {
        int state = flagState;
        int i = state & 0x51;
        int i1 = i + (state ^ 0x51 | i);
        int i2 = i1 % 128;
        flagCounter = i2;
        int i3 = i1 % 2 == 0 ? 1 : 0;
        char[] version = request.messageVersion;
        if (i3 != 1) {
            int i4 = i2 & 0x51;
            int i5 = (i2 | 0x51) & ~i4;
            int i6 = i4 << 1;
            int i7 = (i5 & i6) + (i5 | i6);
            flagState = i7 % 128;
            if ((i7 % 2 != 0 ? 7 : 6) == 6) {
                return version;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * If flagState + 75 is even, the method reaches 53 / 0. Otherwise the field is returned, and
     * flagCounter ends at (flagState + 125) % 128, computed from the entry flagState.
     */
    static char[] readChallengeDataEntry(ChallengeRequest request) {
        int state = flagState;
        int i = state & 0x4b;
        int i1 = i + (state ^ 0x4b | i);
        flagCounter = i1 % 128;
        int i2 = i1 % 2 == 0 ? 0 : 1;
        char[] dataEntry = request.challengeDataEntry;
        if (i2 == 0) {
            try {
                int i4 = 53 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i4 = state & 0x7d;
        int i5 = (state ^ 0x7d | i4) << 1;
        int i6 = -((state | 0x7d) & ~i4);
        int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
        flagCounter = i7 % 128;
        int i8 = i7 % 2;
        return dataEntry;
    }

    /**
     * Free of branches: flagCounter becomes (flagState + 117) % 128 and is then replaced by
     * (flagState + 31) % 128.
     */
    static char[] readWhitelistingDataEntry(ChallengeRequest request) {
        int state = flagState;
        int i = state + 118 - 1;
        flagCounter = i % 128;
        int i1 = i % 2;
        char[] whitelisting = request.whitelistingDataEntry;
        int i2 = state & 0x1f;
        int i3 = i2 - ~(state ^ 0x1f | i2) - 1;
        flagCounter = i3 % 128;
        int i4 = i3 % 2;
        return whitelisting;
    }

    /**
     * The sums c + 9 and c + 117 both come from the same entry flagCounter c; the second relies on
     * ~-(-x) being -x - 1. The key is returned when c + 117 is even.
     */
    private static char[] readSdkEphemPubKey(ChallengeRequest request) {
        int counter = flagCounter;
        int i = counter & 9;
        int i1 = (counter ^ 9 | i) << 1;
        int i2 = -(~i & (counter | 9));
        int i3 = ((i1 | i2) << 1) - (i1 ^ i2);
        flagState = i3 % 128;
        int i4 = i3 % 2;
        char[] pubKey = request.sdkEphemPubKey;
        int i5 = counter & 0x75;
        int i6 = ((counter | 0x75) & ~i5) - ~-(-(i5 << 1)) - 1;
        flagState = i6 % 128;
        if ((i6 % 2 != 0 ? 25 : 88) != 25) {
            return pubKey;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * flagState + 91 must be odd for the URL to be returned; an even sum throws.
     */
    private static char[] readNotificationURL(ChallengeRequest request) {
        int state = flagState;
        int i = (state ^ 0x5c) + ((state & 0x5c) << 1) - 1;
        flagCounter = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        char[] url = request.notificationURL;
        if (i1 != 1) {
            return url;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * If flagCounter + 69 is odd, 78 / 0 throws; if it is even, the data is returned.
     */
    private static char[] readSdkTransactionData(ChallengeRequest request) {
        int counter = flagCounter;
        int i = (counter ^ 0x45) + ((counter & 0x45) << 1);
        flagState = i % 128;
        int i1 = i % 2 != 0 ? 16 : 19;
        char[] transactionData = request.sdkTransactionData;
        if (i1 != 19) {
            try {
                int i2 = 78 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return transactionData;
    }

    /**
     * The first sum is flagState + 33; it is reduced and then 85 is added, and that second sum
     * must be even to return. Both constants are odd, so the return path needs an even flagState
     * on entry.
     */
    private static char[] readChallengeHTMLDataEntry(ChallengeRequest request) {
        int state = flagState;
        int i = (state ^ 0x21) + ((state & 0x21) << 1);
        int i1 = i % 128;
        flagCounter = i1;
        int i2 = i % 2;
        char[] htmlDataEntry = request.challengeHTMLDataEntry;
        int i3 = (i1 | 0x55) << 1;
        int i4 = -(~i1 & 0x55 | i1 & ~0x55);
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        flagState = i5 % 128;
        if ((i5 % 2 != 0 ? 6 : 27) != 6) {
            return htmlDataEntry;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * If flagState + 115 is odd, the value is returned and flagCounter is left at (flagState + 79)
     * % 128; if it is even, the method throws.
     */
    private static char[] readResendChallenge(ChallengeRequest request) {
        int state = flagState;
        int i = state & 0x73;
        int i1 = i + (state ^ 0x73 | i);
        flagCounter = i1 % 128;
        int i2 = i1 % 2 == 0 ? 74 : 32;
        char[] resend = request.resendChallenge;
        if (i2 == 32) {
            int i3 = state & 0x4f;
            int i4 = (state | 0x4f) & ~i3;
            int i5 = i3 << 1;
            int i6 = ((i4 | i5) << 1) - (i4 ^ i5);
            flagCounter = i6 % 128;
            int i7 = i6 % 2;
            return resend;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Both sums use the entry flagCounter c: first c + 77, then c + 33. The counter is returned
     * when c + 33 is even.
     */
    private static char[] readSdkCounterStoA(ChallengeRequest request) {
        int counter = flagCounter;
        int i = (counter & 0x4d) + (counter | 0x4d);
        flagState = i % 128;
        int i1 = i % 2;
        char[] counterStoA = request.sdkCounterStoA;
        int i2 = counter & 0x21;
        int i3 = counter ^ 0x21 | i2;
        int i4 = (i2 & i3) + (i3 | i2);
        flagState = i4 % 128;
        if ((i4 % 2 != 0 ? 1 : 0) == 0) {
            return counterStoA;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * ~i + 2i equals i - 1, so flagCounter first becomes flagState + 37. The tested sum is
     * flagState + 111; an odd sum returns, an even sum goes through 0 / 0.
     */
    private static char[] readSdkRefNumber(ChallengeRequest request) {
        int state = flagState;
        int i = (state & 0x26) + (state | 0x26);
        int i1 = ~i + ((i & ~0) << 1);
        flagCounter = i1 % 128;
        int i2 = i1 % 2;
        char[] refNumber = request.sdkRefNumber;
        int i3 = state & 0x6f;
        int i4 = -(-(state ^ 0x6f | i3));
        int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
        flagCounter = i5 % 128;
        if ((i5 % 2 == 0 ? 0 : 1) != 1) {
            try {
                int i6 = 0 / 0;
                return refNumber;
            } catch (Throwable th) {
                throw th;
            }
        }
        return refNumber;
    }

    /**
     * The array is assigned first. Then flagCounter + 119 must be even for a normal return; an odd
     * sum throws after the array is stored.
     */
    private void setChallengeNoEntry(char[] challengeNoEntry) {
        int counter = flagCounter;
        int i = counter & 0x77;
        int i1 = i - ~(counter ^ 0x77 | i) - 1;
        flagState = i1 % 128;
        int i2 = i1 % 2 != 0 ? 0 : 1;
        this.challengeNoEntry = challengeNoEntry;
        if (i2 == 1) {
            int i3 = counter ^ 0x79;
            int i4 = -(-((counter & 0x79) << 1));
            int i5 = (i3 & i4) + (i3 | i4);
            flagState = i5 % 128;
            int i6 = i5 % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * flagState + 51 decides: an odd sum returns, an even sum throws. The value is stored in
     * either case.
     */
    private void setChallengeCancel(char[] challengeCancel) {
        int state = flagState;
        int i = state & 0x33;
        int i1 = (state ^ 0x33 | i) << 1;
        int i2 = -((state | 0x33) & ~i);
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        flagCounter = i3 % 128;
        int i4 = i3 % 2 == 0 ? 16 : 15;
        this.challengeCancel = challengeCancel;
        if (i4 == 15) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * With flagState still at its initial 0, flagCounter becomes 0x57 = 87. Then 2(87 | 0x39) -
     * (87 ^ 0x39) = 254 - 110 = 144, so flagState becomes 16. Because 144 is even the method
     * returns normally; an odd sum would divide by zero after the type is stored.
     */
    private void setMessageType(char[] messageType) {
        int state = flagState;
        int i = (state & 0x57) + (state | 0x57);
        int i1 = i % 128;
        flagCounter = i1;
        int i2 = i % 2;
        this.messageType = messageType;
        int i3 = (i1 | 0x39) << 1;
        int i4 = -(~i1 & 0x39 | i1 & ~0x39);
        int i5 = ((i3 | i4) << 1) - (i3 ^ i4);
        flagState = i5 % 128;
        if ((i5 % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i6 = 84 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Continuing that trace: 87 + 5 = 92, so flagState is 92. Since 92 is even, 66 is selected,
     * flagCounter becomes 92 + 35 = 127, and the method returns. An odd sum throws after the
     * version is stored.
     */
    private void setMessageVersion(char[] messageVersion) {
        int counter = flagCounter;
        int i = (counter ^ 5) + ((counter & 5) << 1);
        int i1 = i % 128;
        flagState = i1;
        int i2 = i % 2 != 0 ? 50 : 66;
        this.messageVersion = messageVersion;
        if (i2 == 66) {
            int i3 = i1 ^ 0x23;
            int i4 = (i1 & 0x23) << 1;
            int i5 = (i3 & i4) + (i3 | i4);
            flagCounter = i5 % 128;
            int i6 = i5 % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Accepts up to 45 characters. A 45-character entry is stored. A 46-character entry leaves the
     * field unset and marks challengeDataEntry invalid in the error reporter; neither path has a
     * parity test.
     */
    private void setChallengeDataEntry(char[] challengeDataEntry) {
        int state = flagState;
        int i1 = state & 0x63;
        int i2 = (state ^ 0x63 | i1) << 1;
        int i3 = -(~i1 & (state | 0x63));
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        flagCounter = i4 % 128;
        int i5 = i4 % 2;
        if (challengeDataEntry.length <= 45) {
            int i6 = state & 0x25;
            int i7 = ((state ^ 0x25 | i6) << 1) - ~-(~i6 & (state | 0x25)) - 1;
            flagCounter = i7 % 128;
            int i8 = i7 % 2;
            this.challengeDataEntry = challengeDataEntry;
            int i9 = state & 0x1b;
            int i10 = state ^ 0x1b | i9;
            int i11 = (i9 ^ i10) + ((i9 & i10) << 1);
            flagCounter = i11 % 128;
            int i12 = i11 % 2;
            return;
        }
        this.errorReporter.setFieldValid(false, "challengeDataEntry");
        int state1 = flagState;
        int i6 = ((state1 | 0x43) << 1) - ~-(~state1 & 0x43 | state1 & ~0x43) - 1;
        flagCounter = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * The limit is 256: a 257-character entry is reported invalid and not stored, while 256
     * characters are accepted. On the accepting path, i1 + 59 decides: an even sum returns, an odd
     * sum throws after storing.
     */
    private void setChallengeHTMLDataEntry(char[] challengeHTMLDataEntry) {
        int state = flagState;
        int i = (state ^ 0x73) + ((state & 0x73) << 1);
        int i1 = i % 128;
        flagCounter = i1;
        int i2 = i % 2;
        if (challengeHTMLDataEntry.length > 256) {
            this.errorReporter.setFieldValid(false, "challengeHTMLDataEntry");
            int counter = flagCounter;
            int i3 = counter & 0x5f;
            int i4 = i3 - ~-(-(counter ^ 0x5f | i3)) - 1;
            flagState = i4 % 128;
            int i5 = i4 % 2;
            return;
        }
        int i3 = i1 & 0x3b;
        int i4 = (i1 | 0x3b) & ~i3;
        int i5 = i3 << 1;
        int i6 = ((i4 | i5) << 1) - (i4 ^ i5);
        int i7 = i6 % 128;
        flagState = i7;
        int i8 = i6 % 2 != 0 ? 8 : 94;
        this.challengeHTMLDataEntry = challengeHTMLDataEntry;
        if (i8 == 94) {
            int i9 = (i7 ^ 0x5f) + ((i7 & 0x5f) << 1);
            flagCounter = i9 % 128;
            int i10 = i9 % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Unlike the two data-entry setters, this has no length limit and no branch. flagCounter ends
     * at (flagState + 109) % 128.
     */
    private void setResendChallenge(char[] resendChallenge) {
        int state = flagState;
        int i = state + 124 - 1;
        flagCounter = i % 128;
        int i1 = i % 2;
        this.resendChallenge = resendChallenge;
        int i2 = state ^ 0x6d;
        int i3 = (state & 0x6d) << 1;
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        flagCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * flagCounter + 59 decides: an even sum returns, an odd sum throws after storing. So an odd
     * flagCounter on entry returns normally.
     */
    private void setWhitelistingDataEntry(char[] whitelistingDataEntry) {
        int i = flagCounter + 60 - 1;
        flagState = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        this.whitelistingDataEntry = whitelistingDataEntry;
        if (i1 == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Sets the flag to true with no branch; nothing in this class sets it back to false.
     */
    private void enableOobContinue() {
        int i = flagState + 82 - 1;
        int i1 = i % 128;
        flagCounter = i1;
        int i2 = i % 2;
        this.oobContinue = true;
        int i3 = ((i1 | 0x7e) << 1) - (i1 ^ 0x7e);
        int i4 = (i3 & ~0) + (i3 | 0xffffffff);
        flagState = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Returns false when the ACS UI type equals 05 or 04, compared with equals so case counts. For
     * any other type, the result comes from the shared counters rather than the params. flagState
     * is set to flagCounter + 97, and the result is true when flagState + 77 is odd, that is when
     * flagCounter was odd on entry. getAcsUiType must not return null, or equals throws.
     */
    private boolean isVersion22Challenge() {
        int counter = flagCounter;
        int i = (counter & 0x2f) + (counter | 0x2f);
        flagState = i % 128;
        int i1 = i % 2;
        boolean isHtml = this.transactionParams.getAcsUiType().equals("05");
        boolean defaultValue = false;
        if (!isHtml) {
            int counter1 = flagCounter;
            int i2 = counter1 ^ 0x61;
            int i3 = (counter1 & 0x61) << 1;
            int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
            flagState = i4 % 128;
            int i5 = i4 % 2;
            if (!this.transactionParams.getAcsUiType().equals("04")) {
                int state = flagState;
                int i6 = (state ^ 0x4d) - ~-(-((state & 0x4d) << 1)) - 1;
                int i7 = i6 % 128;
                flagCounter = i7;
                boolean result = !(i6 % 2 == 0 ? true : defaultValue);
                int i8 = i7 & 0x41;
                int i9 = -(-(i7 ^ 0x41 | i8));
                int i10 = ((i8 | i9) << 1) - (i9 ^ i8);
                flagState = i10 % 128;
                int i11 = i10 % 2;
                return result;
            }
        }
        int state = flagState;
        int i2 = state & 0x7b;
        int i3 = state ^ 0x7b | i2;
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        flagCounter = i4 % 128;
        int i5 = i4 % 2;
        return false;
    }

    /**
     * Writes the fields every request shares: the IDs, type, version, message extension and
     * counter, plus the app URL only when one is set. Any Throwable, checked or not, is passed on
     * unchanged through rethrow.
     */
    public final JSONObject toBaseJson() {
        try {
            JSONObject json = new JSONObject();
            // Only this ID goes through new String instead of CharArrayUtils.asString, so it needs
            // a non-null array.
            json.put("threeDSServerTransID", new String(this.threeDSServerTransID));
            json.put("acsTransID", CharArrayUtils.asString(this.acsTransID));
            json.put("messageExtension", this.messageExtension);
            json.put("messageType", CharArrayUtils.asString(this.messageType));
            json.put("messageVersion", CharArrayUtils.asString(this.messageVersion));
            json.put("sdkTransID", CharArrayUtils.asString(this.sdkTransID));
            json.put("sdkCounterStoA", CharArrayUtils.asString(this.sdkCounterStoA));
            // The URL is written on both branches. The branch chosen by flagState + 125 only
            // decides whether 92 / 0 follows the write. Each getter call here also moves the
            // counters.
            if (getThreeDSRequestorAppURL() != null) {
                int state = flagState;
                int i = state & 0x7d;
                int i1 = -(-(state ^ 0x7d | i));
                int i2 = ((i | i1) << 1) - (i1 ^ i);
                flagCounter = i2 % 128;
                if ((i2 % 2 == 0 ? 1 : 0) != 1) {
                    json.put("threeDSRequestorAppURL", CharArrayUtils.asString(getThreeDSRequestorAppURL()));
                } else {
                    json.put("threeDSRequestorAppURL", CharArrayUtils.asString(getThreeDSRequestorAppURL()));
                    try {
                        int i3 = 92 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
            int i = flagState + 8 - 1;
            flagCounter = i % 128;
            int i1 = i % 2;
            return json;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Starts from toBaseJson and adds fields by rule. notificationURL is always added, and cancel
     * and resend when they are non-empty. One data-entry form is chosen by ACS UI type, with case
     * ignored; whitelisting is added when set. The no-entry marker is added only when
     * isVersion22Challenge returns true again at this point.
     */
    public final JSONObject toJson() {
        try {
            int i = flagState + 115;
            flagCounter = i % 128;
            int i1 = i % 2;
            JSONObject baseJson = toBaseJson();
            baseJson.put("notificationURL", CharArrayUtils.asString(this.notificationURL));
            boolean cancelEmpty = CharArrayUtils.isEmpty(this.challengeCancel);
            if (!cancelEmpty) {
                int state = flagState;
                int i3 = (state & ~0x1f | ~state & 0x1f) - ~-(-((state & 0x1f) << 1)) - 1;
                flagCounter = i3 % 128;
                int i4 = i3 % 2;
                baseJson.put("challengeCancel", CharArrayUtils.asString(this.challengeCancel));
                int state1 = flagState;
                int i5 = state1 ^ 0x77;
                int i6 = ((state1 & 0x77 | i5) << 1) - i5;
                flagCounter = i6 % 128;
                int i7 = i6 % 2;
            }
            int i4 = 65;
            // For resend, flagCounter + 61 decides: an even sum writes the value and carries on,
            // an odd sum writes it and then throws, so no JSON is returned.
            if (!CharArrayUtils.isEmpty(this.resendChallenge)) {
                int i5 = flagCounter + 61;
                flagState = i5 % 128;
                if ((i5 % 2 != 0 ? 0 : 1) == 0) {
                    baseJson.put("resendChallenge", CharArrayUtils.asString(this.resendChallenge));
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                baseJson.put("resendChallenge", CharArrayUtils.asString(this.resendChallenge));
                int i6 = flagCounter + 65;
                flagState = i6 % 128;
                int i7 = i6 % 2;
            }
            int i6 = 67;
            // challengeDataEntry is written only when the UI type is neither 04 nor 05 (case
            // ignored); any other value takes this path.
            if (!this.transactionParams.getAcsUiType().equalsIgnoreCase("04")) {
                int state = flagState;
                int i7 = state ^ 5;
                int i8 = ((state & 5 | i7) << 1) - ~-i7 - 1;
                flagCounter = i8 % 128;
                int i9 = i8 % 2;
                if (!this.transactionParams.getAcsUiType().equalsIgnoreCase("05")) {
                    int state1 = flagState;
                    int i10 = (state1 ^ 0x67 | state1 & 0x67) << 1;
                    int i11 = -(~state1 & 0x67 | state1 & ~0x67);
                    int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
                    flagCounter = i12 % 128;
                    int i13 = i12 % 2;
                    baseJson.put("challengeDataEntry", CharArrayUtils.asString(this.challengeDataEntry));
                    int counter = flagCounter;
                    int i14 = counter & 0x43;
                    int i15 = -(-(counter | 0x43));
                    int i16 = (i14 ^ i15) + ((i15 & i14) << 1);
                    flagState = i16 % 128;
                    int i17 = i16 % 2;
                }
            }
            // Type 05 writes challengeHTMLDataEntry. If flagCounter + 111 is even, the method
            // carries on; if it is odd, it throws right after the write.
            if (this.transactionParams.getAcsUiType().equalsIgnoreCase("05")) {
                int counter = flagCounter;
                int i7 = counter & 0x6f;
                int i8 = i7 - ~-(-(counter ^ 0x6f | i7)) - 1;
                flagState = i8 % 128;
                if ((i8 % 2 != 0 ? 0 : 1) != 1) {
                    baseJson.put("challengeHTMLDataEntry", CharArrayUtils.asString(this.challengeHTMLDataEntry));
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                baseJson.put("challengeHTMLDataEntry", CharArrayUtils.asString(this.challengeHTMLDataEntry));
            }
            // Type 04 writes oobContinue. If flagCounter + 103 is odd, the method throws right
            // after the write.
            if (this.transactionParams.getAcsUiType().equalsIgnoreCase("04")) {
                int counter = flagCounter;
                int i7 = (counter ^ 0x67) + ((counter & 0x67) << 1);
                flagState = i7 % 128;
                if ((i7 % 2 != 0 ? 93 : 96) == 93) {
                    baseJson.put("oobContinue", this.oobContinue);
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                baseJson.put("oobContinue", this.oobContinue);
                int i8 = flagCounter + 92 - 1;
                flagState = i8 % 128;
                int i9 = i8 % 2;
            }
            // Whitelisting is written whenever its getter returns non-null, whatever the UI type.
            // The getter is called twice here, and each call tests its own parity.
            if (getWhitelistingDataEntry() != null) {
                int counter = flagCounter;
                int i7 = (counter ^ 0x35) + ((counter & 0x35) << 1);
                flagState = i7 % 128;
                int i8 = i7 % 2;
                baseJson.put("whitelistingDataEntry", CharArrayUtils.asString(getWhitelistingDataEntry()));
                int counter1 = flagCounter;
                int i9 = counter1 & 0x77;
                int i10 = i9 + (counter1 ^ 0x77 | i9);
                flagState = i10 % 128;
                int i11 = i10 % 2;
            }
            // The marker needs a non-empty value and another isVersion22Challenge call. That call
            // reads the counters as they stand now, so its result can differ from the one seen in
            // the constructor. First, flagState + 115 must be odd.
            if (!CharArrayUtils.isEmpty(getChallengeNoEntry())) {
                int state = flagState;
                int i7 = state | 0x73;
                int i8 = (i7 << 1) - (~(state & 0x73) & i7);
                flagCounter = i8 % 128;
                if ((i8 % 2 != 0 ? 69 : i4) != 69) {
                    isVersion22Challenge();
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                if (isVersion22Challenge()) {
                    int state1 = flagState;
                    int i9 = (state1 & 0x73) + (state1 | 0x73);
                    flagCounter = i9 % 128;
                    if ((i9 % 2 == 0 ? 83 : i6) == 83) {
                        baseJson.put("challengeNoEntry", CharArrayUtils.asString(getChallengeNoEntry()));
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    baseJson.put("challengeNoEntry", CharArrayUtils.asString(getChallengeNoEntry()));
                }
            }
            // Final step: flagState + 5 must be odd for the JSON to be returned.
            int state = flagState;
            int i7 = (state ^ 5) + ((state & 5) << 1);
            flagCounter = i7 % 128;
            if ((i7 % 2 == 0 ? 60 : 29) == 29) {
                return baseJson;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * flagState + 93 must be odd, and then the reduced value + 67 must be even. Since 93 + 67 is
     * even, the second test passes whenever the first does, so the reporter is returned when
     * flagState is even on entry.
     */
    public final ErrorReporter getErrorReporter() {
        int state = flagState;
        int i = state & 0x5d;
        int i1 = 1;
        int i2 = ((state | 0x5d) & ~i) + (i << 1);
        int i3 = i2 % 128;
        flagCounter = i3;
        if ((i2 % 2 == 0 ? 51 : 56) != 51) {
            ErrorReporter reporter = this.errorReporter;
            i3 += 68;
            int i4 = i3 - 1;
            flagState = i4 % 128;
            if ((i4 % 2 == 0 ? 0 : i1) == 0) {
                return reporter;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Starts two separate wipes. runAsync schedules run() for seven fields, then a second executor
     * clears ten more through the static readers. The method can return before either task
     * finishes, so callers should not rely on the fields being cleared, or still intact, after the
     * call.
     */
    public final void clearSensitiveAsync() {
        runAsync();
        // Captured so the anonymous task can pass this request to the static readers.
        ChallengeRequest request = this;
        ExecutorService wiper = Executors.newSingleThreadExecutor();
        wiper.execute(new Runnable() {
            // The task keeps its own static pair, apart from flagState and flagCounter, though the
            // readers it calls still update those.
            private static int state;
            private static int counter = 1;
            @Override
            public final void run() {
                int current = state;
                int i2 = current & 0x77;
                int i3 = current ^ 0x77 | i2;
                int i4 = (i2 & i3) + (i3 | i2);
                counter = i4 % 128;
                int i5 = i4 % 2;
                // Clears the IDs, the message type and version, and the challenge entries not
                // handled by run(); run() takes the other seven fields.
                CharArrayUtils.wipe(ChallengeRequest.readWhitelistingDataEntry(request));
                CharArrayUtils.wipe(ChallengeRequest.readChallengeNoEntry(request));
                CharArrayUtils.wipe(ChallengeRequest.readChallengeDataEntry(request));
                CharArrayUtils.wipe(ChallengeRequest.readChallengeCancel(request));
                CharArrayUtils.wipe(ChallengeRequest.readThreeDSServerTransID(request));
                CharArrayUtils.wipe(ChallengeRequest.readThreeDSRequestorAppURL(request));
                CharArrayUtils.wipe(ChallengeRequest.readAcsTransID(request));
                CharArrayUtils.wipe(ChallengeRequest.readSdkTransID(request));
                CharArrayUtils.wipe(ChallengeRequest.readMessageType(request));
                CharArrayUtils.wipe(ChallengeRequest.readMessageVersion(request));
                int current1 = state;
                int i6 = (current1 ^ 0xc) + ((current1 & 0xc) << 1) - 1;
                counter = i6 % 128;
                // state is only ever read in this task, so it stays 0. That gives 0 + 12 - 1 = 11,
                // which is odd, so the task returns normally.
                if ((i6 % 2 == 0 ? 18 : 67) == 67) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
        });
        // The executor's thread ends once the wipe has run.
        wiper.shutdown();
        // flagState + 29 must be odd for a normal return; an even sum throws after both wipes are
        // scheduled.
        int state = flagState;
        int i = state ^ 0x1d;
        int i1 = ((state & 0x1d | i) << 1) - ~-i - 1;
        flagCounter = i1 % 128;
        if ((i1 % 2 == 0 ? 92 : 95) != 92) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Each call creates a single-thread executor for run() and shuts it down, so its thread ends
     * once the task is done. Both branches schedule the wipe; flagCounter + 37 only decides what
     * happens afterwards. When that sum is even, flagCounter is read again and that value + 77
     * must be even to return.
     */
    public final void runAsync() {
        int counter = flagCounter;
        int i = ((counter | 0x25) << 1) - (counter ^ 0x25);
        flagState = i % 128;
        if ((i % 2 != 0 ? 25 : 1) == 1) {
            ExecutorService wiper = Executors.newSingleThreadExecutor();
            wiper.execute(this);
            wiper.shutdown();
            int counter1 = flagCounter;
            int i1 = counter1 & 0x4d;
            int i2 = ((counter1 | 0x4d) & ~i1) - ~-(-(i1 << 1)) - 1;
            flagState = i2 % 128;
            if ((i2 % 2 != 0 ? 2 : 33) != 2) {
                return;
            }
            try {
                int i3 = 53 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
        ExecutorService wiper = Executors.newSingleThreadExecutor();
        wiper.execute(this);
        wiper.shutdown();
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Clears the seven fields the anonymous task in clearSensitiveAsync leaves alone, reading each
     * through its private static reader. It runs on the executor thread started by runAsync, not
     * on the caller's thread.
     */
    @Override
    public final void run() {
        // Apart from the readers, this has no branch. flagCounter is set to (flagState + 81) %
        // 128, and at the end flagState is set to (flagCounter + 9) % 128.
        int state = flagState;
        int i = state & 0x51;
        int i1 = ((state | 0x51) & ~i) + (i << 1);
        flagCounter = i1 % 128;
        int i2 = i1 % 2;
        CharArrayUtils.wipe(readChallengeHTMLDataEntry(this));
        CharArrayUtils.wipe(readNotificationURL(this));
        CharArrayUtils.wipe(readResendChallenge(this));
        CharArrayUtils.wipe(readSdkCounterStoA(this));
        CharArrayUtils.wipe(readSdkEphemPubKey(this));
        CharArrayUtils.wipe(readSdkRefNumber(this));
        CharArrayUtils.wipe(readSdkTransactionData(this));
        int counter = flagCounter;
        int i3 = ((counter | 0xa) << 1) - (counter ^ 0xa);
        int i4 = (i3 & ~0) + (i3 | 0xffffffff);
        flagState = i4 % 128;
        int i5 = i4 % 2;
    }
}
