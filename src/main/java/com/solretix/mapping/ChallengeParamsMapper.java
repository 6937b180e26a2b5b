/*
 * Validates the parameters of a challenge response and returns an ErrorReporter naming each field
 * found missing or not allowed. buildByProtocolVersion is the entry point: it requires
 * ChallengeCompletionInd, and when that indicator is "N" it checks AcsUiType and sends the request
 * to a builder chosen by the UI type code. Every type builder starts from buildCommonParams, which
 * creates the reporter and runs the shared field checks, then adds the checks for its own type.
 * The two static counters are shared by all calls and are rewritten by nearly every step; they
 * never change which fields are checked.
 */
package com.solretix.mapping;

public final class ChallengeParamsMapper {
    // Counters advanced on every call; their parity selects between equivalent branches.
    private static int lastIndex = 1;
    /**
     * Each update stores a remainder modulo 128. Most update expressions reduce to the old counter
     * plus a constant, written with bitwise identities such as (a | b) * 2 - (a ^ b) == a + b.
     */
    private static int nextIndex = 0;

    /**
     * Runs the common checks, then flags ChallengeInfoText and SubmitAuthenticationLabel when they
     * lack text and ChallengeSelectInfo when it is empty. buildSelectParams applies the same three
     * extra checks, so the "02" code gives the same result through either builder.
     */
    private static ErrorReporter buildCompletionParams(SdkParams sdkParams) {
        int sum = lastIndex + 14;
        // (sum | -1) is -1, so this is -2 - ~sum, which equals sum - 1. With lastIndex at its
        // starting value of 1, sum is 15 and step is 14.
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        nextIndex = step % 128;
        if (step % 2 != 0) {
            buildCommonParams(sdkParams);
            StringUtil2.hasText(sdkParams.getChallengeInfoText());
            throw null;
        }
        // The reporter comes from buildCommonParams, so the type-specific flags below are added to
        // the common ones and do not replace them.
        ErrorReporter errorReporter = buildCommonParams(sdkParams);
        if (!StringUtil2.hasText(sdkParams.getChallengeInfoText())) {
            int state = lastIndex;
            // This is state + 0x79. For example, state 1 gives 0xF2 - 0x78 = 0x7A.
            step = ((state | 0x79) << 1) - (state ^ 0x79);
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeInfoText");
            state = lastIndex;
            step = (state ^ 0x38) + ((state & 0x38) << 1) - 1;
            nextIndex = step % 128;
        }
        if (!StringUtil2.hasText(sdkParams.getSubmitAuthenticationLabel())) {
            int state = nextIndex;
            int mixed = state ^ 0x23;
            step = ((state & 0x23 | mixed) << 1) - ~-mixed - 1;
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "SubmitAuthenticationLabel");
            state = lastIndex;
            int low = state & 0x61;
            int high = (state | 0x61) & ~low;
            int shifted = low << 1;
            step = (high & shifted) + (high | shifted);
            nextIndex = step % 128;
        }
        // Only the list size is compared, so the list must be non-null. A list with no entries
        // marks the field invalid.
        if (sdkParams.getChallengeSelectInfo().size() <= 0) {
            int state = nextIndex;
            step = ((state ^ 0x41 | state & 0x41) << 1) - (~state & 0x41 | state & ~0x41);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeSelectInfo");
            state = lastIndex;
            int low = state & ~0x1d | ~state & 0x1d;
            int high = -(-((state & 0x1d) << 1));
            step = (low & high) + (high | low);
            nextIndex = step % 128;
        }
        int state = nextIndex;
        step = ((state | 0x71) << 1) - (state ^ 0x71);
        lastIndex = step % 128;
        return errorReporter;
    }

    /**
     * Used for code "04". It runs the common checks, then requires text in ChallengeInfoText and a
     * value in OobContinueLabel.
     */
    private static ErrorReporter buildInfoParams(SdkParams sdkParams) {
        int state = nextIndex;
        int low = state & 7;
        int step = ((state | 7) & ~low) - ~(low << 1) - 1;
        lastIndex = step % 128;
        ErrorReporter errorReporter = buildCommonParams(sdkParams);
        if (!StringUtil2.hasText(sdkParams.getChallengeInfoText())) {
            state = lastIndex;
            step = ((state | 0x43) << 1) - (state ^ 0x43);
            nextIndex = step % 128;
            if (step % 2 != 0) {
                errorReporter.setFieldValid(false, "ChallengeInfoText");
            } else {
                errorReporter.setFieldValid(false, "ChallengeInfoText");
            }
        }
        // This label is tested with hasValue, while the info text above is tested with hasText.
        // The two fields can therefore be judged by different rules.
        if (!StringUtil2.hasValue(sdkParams.getOobContinueLabel())) {
            state = lastIndex;
            step = (state ^ 0x51) + ((state & 0x51) << 1);
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "OobContinueLabel");
            state = lastIndex;
            low = state & 0x2b;
            step = ((state | 0x2b) & ~low) - ~(low << 1) - 1;
            nextIndex = step % 128;
        }
        state = nextIndex;
        int shifted = (state | 0x53) << 1;
        int negated = -(~state & 0x53 | state & ~0x53);
        step = (shifted ^ negated) + ((negated & shifted) << 1);
        lastIndex = step % 128;
        return errorReporter;
    }

    /**
     * Builds a fresh reporter and checks the fields that every UI type needs: the transaction IDs,
     * the counter, the message version and the completion indicator. Each failed check adds the
     * field name through setFieldValid(false, name). The checks do not stop at the first failure,
     * so several names can be recorded.
     */
    private static ErrorReporter buildCommonParams(SdkParams sdkParams) {
        ErrorReporter errorReporter = new ErrorReporter();
        if (!StringUtil2.hasValue(sdkParams.getThreeDSServerTransID())) {
            int state = nextIndex;
            int mixed = state ^ 0x71;
            int shifted = (state & 0x71 | mixed) << 1;
            int negated = -mixed;
            int step = (shifted ^ negated) + ((shifted & negated) << 1);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "ThreeDSServerTransID");
            state = lastIndex;
            int low = state & 0x31;
            step = low + (state ^ 0x31 | low);
            nextIndex = step % 128;
        }
        if (!StringUtil2.hasValue(sdkParams.getAcsCounterAtoS())) {
            int state = nextIndex;
            int step = (state ^ 0x36) + ((state & 0x36) << 1) - 1;
            lastIndex = step % 128;
            if (step % 2 == 0) {
                errorReporter.setFieldValid(false, "AcsCounterAtoS");
            } else {
                errorReporter.setFieldValid(false, "AcsCounterAtoS");
            }
        }
        if (!StringUtil2.hasValue(sdkParams.getAcsTransID())) {
            int state = nextIndex;
            int mixed = state ^ 0x5f;
            int shifted = (state & 0x5f | mixed) << 1;
            int negated = -mixed;
            int step = (shifted & negated) + (shifted | negated);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "AcsTransID");
            state = nextIndex;
            step = ((state | 0x5d) << 1) - ~-(~state & 0x5d | state & ~0x5d) - 1;
            lastIndex = step % 128;
        }
        // A present indicator is compared to "Y" with case-sensitive equals. Only then is
        // TransStatus checked, with allowed-value set 1. A value such as "N" or "y" leaves
        // TransStatus unchecked here.
        if (StringUtil2.hasValue(sdkParams.getChallengeCompletionInd())) {
            if (sdkParams.getChallengeCompletionInd().equals("Y")) {
                int state = lastIndex;
                int low = state ^ 0x37;
                int high = -(-((state & 0x37) << 1));
                int step = (low ^ high) + ((high & low) << 1);
                nextIndex = step % 128;
                if (!StringUtil2.isAllowedValue(sdkParams.getTransStatus(), 1)) {
                    errorReporter.setFieldValid(false, "TransStatus");
                    state = nextIndex;
                    low = state & 0x77;
                    int shifted = (state ^ 0x77 | low) << 1;
                    int negated = -((state | 0x77) & ~low);
                    step = (shifted & negated) + (negated | shifted);
                    lastIndex = step % 128;
                }
            }
        } else {
            // An absent indicator is flagged here too. A caller that goes through
            // buildByProtocolVersion never reaches this branch, because that method returns before
            // dispatch when the indicator is missing.
            int state = lastIndex;
            int low = state & 0x1d;
            int step = ((state ^ 0x1d | low) << 1) - ~-((state | 0x1d) & ~low) - 1;
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeCompletionInd");
            state = lastIndex;
            int doubled = ((state | 0x76) << 1) - (state ^ 0x76);
            // (x & ~0) is x and (x | -1) is -1, so step is doubled - 1, which is state + 0x76 - 1.
            // From state 0, nextIndex becomes 0x75.
            step = (doubled & ~0) + (doubled | 0xffffffff);
            nextIndex = step % 128;
        }
        if (!StringUtil2.hasValue(sdkParams.getMessageVersion())) {
            int state = nextIndex;
            int step = ((state | 0x7b) << 1) - (state ^ 0x7b);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "MessageVersion");
            state = lastIndex;
            int low = state & 0x63;
            int high = -(-(state ^ 0x63 | low));
            step = ((low | high) << 1) - (high ^ low);
            nextIndex = step % 128;
        }
        if (!StringUtil2.hasValue(sdkParams.getSdkTransID())) {
            int state = lastIndex;
            int low = state & 0x75;
            int step = ((state | 0x75) & ~low) + (low << 1);
            nextIndex = step % 128;
            if (step % 2 != 0) {
                errorReporter.setFieldValid(false, "SdkTransID");
            } else {
                errorReporter.setFieldValid(false, "SdkTransID");
            }
        }
        int state = lastIndex;
        // (a & b) + (a | b) equals a + b, so step is state + 0x31. From state 1 it is 50.
        int step = (state & 0x31) + (state | 0x31);
        nextIndex = step % 128;
        if (step % 2 != 0) {
            int unused = 52 / 0;
        }
        return errorReporter;
    }

    /**
     * Entry point. The reporter made here only records a missing completion indicator. Every other
     * path returns a reporter built by buildCommonParams or by a type builder, and this local one
     * is dropped.
     */
    static ErrorReporter buildByProtocolVersion(SdkParams sdkParams) {
        String acsUiType = sdkParams.getAcsUiType();
        ErrorReporter errorReporter = new ErrorReporter();
        // A missing indicator is recorded, and the isValid test below then skips all further
        // checks. The caller gets a reporter naming only ChallengeCompletionInd.
        if (!StringUtil2.hasValue(sdkParams.getChallengeCompletionInd())) {
            int state = lastIndex;
            int low = state & ~1 | ~state & 1;
            int high = -(-((state & 1) << 1));
            int step = (low & high) + (high | low);
            nextIndex = step % 128;
            if (step % 2 == 0) {
                errorReporter.setFieldValid(false, "ChallengeCompletionInd");
            } else {
                errorReporter.setFieldValid(false, "ChallengeCompletionInd");
            }
        }
        // Continues only when the reporter still reports valid after the indicator check.
        if (errorReporter.isValid()) {
            int state = lastIndex;
            int low = state & 0x37;
            int high = -(-(state ^ 0x37 | low));
            int step = (low ^ high) + ((high & low) << 1);
            nextIndex = step % 128;
            // The comparison ignores case, so "n" also takes this path. Any other present value,
            // such as "Y", skips the UI type checks and falls through to the plain common checks
            // further down.
            if (sdkParams.getChallengeCompletionInd().equalsIgnoreCase("N")) {
                state = lastIndex;
                step = ((state | 0x5f) << 1) - (state ^ 0x5f);
                nextIndex = step % 128;
                // setValid overwrites the reporter's flag with the result of checking AcsUiType
                // against allowed-value set 2. That flag is still valid at this point, so the
                // check alone decides it.
                errorReporter.setValid(StringUtil2.isAllowedValue(acsUiType, 2));
                if (!errorReporter.isValid()) {
                    // On a disallowed UI type, only "AcsUiType" is named. The method returns
                    // before any common or type-specific checks run.
                    errorReporter.addInvalidField("AcsUiType");
                    state = lastIndex;
                    int combined = state | 0x1d;
                    int shifted = combined << 1;
                    int negated = -(~(state & 0x1d) & combined);
                    step = (shifted & negated) + (negated | shifted);
                    nextIndex = step % 128;
                    return errorReporter;
                }
                state = nextIndex;
                low = state & 0x35;
                high = state ^ 0x35 | low;
                step = (low & high) + (high | low);
                lastIndex = step % 128;
                // Selects the builder for the ACS UI type.
                int target = -1;
                // The switch runs on String.hashCode, and each case is the hash of a two-character
                // code. For "01" the hash is '0' * 31 + '1' = 48 * 31 + 49 = 1537; "02" through
                // "05" follow as 1538 to 1541.
                switch (acsUiType.hashCode()) {
                    case 1537:
                        // The equals test guards against other strings with the same hash. A
                        // collision leaves target at -1.
                        if (acsUiType.equals("01")) {
                            state = lastIndex;
                            step = (state & 0x11) + (state | 0x11);
                            nextIndex = step % 128;
                            low = state & 5;
                            high = -(-(state | 5));
                            step = (low ^ high) + ((high & low) << 1);
                            nextIndex = step % 128;
                            target = 1;
                        }
                        break;
                    case 1538:
                        if (acsUiType.equals("02")) {
                            state = lastIndex;
                            step = (state & 0x41) + (state | 0x41);
                            int reduced = step % 128;
                            nextIndex = reduced;
                            // Counter parity picks between buildCompletionParams (4) and
                            // buildSelectParams (2). Both apply the same checks, so the validation
                            // outcome for "02" does not depend on the counter.
                            target = step % 2 == 0 ? 4 : 2;
                            reduced += 76;
                            step = (reduced & ~0) + (reduced | 0xffffffff);
                            lastIndex = step % 128;
                        }
                        break;
                    case 1539:
                        if (acsUiType.equals("03")) {
                            state = nextIndex;
                            step = ((state | 0x1b) << 1) - (state ^ 0x1b);
                            int reduced = step % 128;
                            lastIndex = reduced;
                            low = reduced ^ 0x47;
                            high = (reduced & 0x47) << 1;
                            step = (low ^ high) + ((high & low) << 1);
                            nextIndex = step % 128;
                            target = 2;
                        }
                        break;
                    case 1540:
                        if (acsUiType.equals("04")) {
                            state = lastIndex;
                            int sum = state + 77 - 1;
                            step = ((sum | 0xffffffff) << 1) - ~sum;
                            nextIndex = step % 128;
                            // Code "04" (out of band) reaches the info builder (3).
                            target = 3;
                            low = state & 0x43;
                            int shifted = (state ^ 0x43 | low) << 1;
                            int negated = -((state | 0x43) & ~low);
                            step = (shifted & negated) + (negated | shifted);
                            nextIndex = step % 128;
                        }
                        break;
                    case 1541:
                        if (acsUiType.equals("05")) {
                            step = nextIndex + 87;
                            lastIndex = step % 128;
                            // Code "05" maps to the HTML builder.
                            target = 0;
                        }
                        break;
                    // An unmatched code leaves target at -1, and the request then receives only
                    // the common checks further down.
                    default:
                        break;
                }
                // The targets map as follows: 0 is HTML, 1 is submit, 2 is select, 3 is info and 4
                // is completion. The first match returns its builder's reporter.
                if (target == 0) {
                    ErrorReporter result = buildHtmlParams(sdkParams);
                    state = nextIndex;
                    low = state & 7;
                    high = state ^ 7 | low;
                    step = ((low | high) << 1) - (high ^ low);
                    lastIndex = step % 128;
                    return result;
                }
                if (target == 1) {
                    // Code "01" is validated by the submit builder.
                    ErrorReporter result = buildSubmitParams(sdkParams);
                    state = nextIndex;
                    step = ((state ^ 0x15 | state & 0x15) << 1) - ~-(~state & 0x15 | state & ~0x15) - 1;
                    lastIndex = step % 128;
                    return result;
                }
                if (target == 2) {
                    ErrorReporter result = buildSelectParams(sdkParams);
                    state = nextIndex;
                    low = state & 0x19;
                    int shifted = (state ^ 0x19 | low) << 1;
                    int negated = -((state | 0x19) & ~low);
                    step = (shifted & negated) + (negated | shifted);
                    lastIndex = step % 128;
                    if (step % 2 != 0) {
                        return result;
                    }
                    throw null;
                }
                if (target == 3) {
                    ErrorReporter result = buildInfoParams(sdkParams);
                    step = lastIndex + 71 - 1 - 0 - 1;
                    nextIndex = step % 128;
                    if (step % 2 != 0) {
                        int unused = 64 / 0;
                    }
                    return result;
                }
                if (target == 4) {
                    ErrorReporter result = buildCompletionParams(sdkParams);
                    state = nextIndex;
                    int combined = state | 0x17;
                    step = (combined << 1) - ~-(~(state & 0x17) & combined) - 1;
                    lastIndex = step % 128;
                    return result;
                }
                // Reached for a code that passed the allowed-value check but matched no case.
                ErrorReporter result = buildCommonParams(sdkParams);
                state = nextIndex;
                int shifted = (state ^ 0x61 | state & 0x61) << 1;
                int negated = -(~state & 0x61 | state & ~0x61);
                step = ((shifted | negated) << 1) - (negated ^ shifted);
                lastIndex = step % 128;
                if (step % 2 != 0) {
                    return result;
                }
                throw null;
            }
            // Path for a present indicator other than "N".
            ErrorReporter result = buildCommonParams(sdkParams);
            state = nextIndex;
            low = state & ~0x37 | ~state & 0x37;
            high = -(-((state & 0x37) << 1));
            step = (low ^ high) + ((high & low) << 1);
            lastIndex = step % 128;
            return result;
        }
        // Reached only when the completion indicator was missing; returns the reporter naming it.
        int state = lastIndex;
        int step = (state & ~0x65 | ~state & 0x65) - ~((state & 0x65) << 1) - 1;
        nextIndex = step % 128;
        if (step % 2 != 0) {
            int unused = 76 / 0;
        }
        return errorReporter;
    }

    /**
     * Used for code "01". It adds text checks for SubmitAuthenticationLabel and ChallengeInfoText,
     * and does not check ChallengeSelectInfo.
     */
    private static ErrorReporter buildSubmitParams(SdkParams sdkParams) {
        int state = lastIndex;
        int step = ((state | 0x73) << 1) - (state ^ 0x73);
        nextIndex = step % 128;
        ErrorReporter errorReporter = buildCommonParams(sdkParams);
        if (!StringUtil2.hasText(sdkParams.getSubmitAuthenticationLabel())) {
            state = lastIndex;
            step = (state & 0x21) + (state | 0x21);
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "SubmitAuthenticationLabel");
            state = nextIndex;
            int low = state & 0xd;
            int high = state ^ 0xd | low;
            step = (low & high) + (high | low);
            lastIndex = step % 128;
        }
        if (!StringUtil2.hasText(sdkParams.getChallengeInfoText())) {
            int sum = lastIndex + 114;
            // As above, this reduces to sum - 1, so step is lastIndex + 113.
            step = ((sum | 0xffffffff) << 1) - ~sum;
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeInfoText");
            state = nextIndex;
            int total = (state & 0x5e) + (state | 0x5e);
            step = ~total + ((total & ~0) << 1);
            lastIndex = step % 128;
        }
        state = lastIndex;
        step = (state & 0x13) + (state | 0x13);
        nextIndex = step % 128;
        if (step % 2 != 0) {
            int unused = 11 / 0;
        }
        return errorReporter;
    }

    /**
     * Reached for codes "02" and "03". It applies the same three extra checks as
     * buildCompletionParams, in the same order.
     */
    private static ErrorReporter buildSelectParams(SdkParams sdkParams) {
        int state = lastIndex;
        int step = ((state ^ 0x7d | state & 0x7d) << 1) - (~state & 0x7d | state & ~0x7d);
        nextIndex = step % 128;
        if (step % 2 != 0) {
            buildCommonParams(sdkParams);
            StringUtil2.hasText(sdkParams.getChallengeInfoText());
            throw null;
        }
        ErrorReporter errorReporter = buildCommonParams(sdkParams);
        if (!StringUtil2.hasText(sdkParams.getChallengeInfoText())) {
            state = nextIndex;
            step = (state & ~0x6f | ~state & 0x6f) + ((state & 0x6f) << 1);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeInfoText");
            int sum = lastIndex + 105 - 1;
            // This is sum - 1, so step is lastIndex + 103.
            step = (sum & ~0) + (sum | 0xffffffff);
            nextIndex = step % 128;
        }
        if (!StringUtil2.hasText(sdkParams.getSubmitAuthenticationLabel())) {
            state = nextIndex;
            int total = (state ^ 8) + ((state & 8) << 1);
            step = ~total + ((total & ~0) << 1);
            lastIndex = step % 128;
            errorReporter.setFieldValid(false, "SubmitAuthenticationLabel");
        }
        if (sdkParams.getChallengeSelectInfo().size() <= 0) {
            state = lastIndex;
            int total = (state ^ 0x3a) + ((state & 0x3a) << 1);
            step = ((total | 0xffffffff) << 1) - ~total;
            nextIndex = step % 128;
            errorReporter.setFieldValid(false, "ChallengeSelectInfo");
            step = lastIndex + 71;
            nextIndex = step % 128;
        }
        state = nextIndex;
        int mixed = state ^ 5;
        int shifted = (state & 5 | mixed) << 1;
        int negated = -mixed;
        step = (shifted & negated) + (shifted | negated);
        lastIndex = step % 128;
        return errorReporter;
    }

    /**
     * Used for code "05". It runs the common checks, then requires AcsHTML to have a value.
     */
    private static ErrorReporter buildHtmlParams(SdkParams sdkParams) {
        int state = nextIndex;
        int low = state & ~0x39 | ~state & 0x39;
        int high = -(-((state & 0x39) << 1));
        int step = ((low | high) << 1) - (high ^ low);
        lastIndex = step % 128;
        if (step % 2 == 0) {
            buildCommonParams(sdkParams);
            StringUtil2.hasValue(sdkParams.getAcsHTML());
            throw null;
        }
        ErrorReporter errorReporter = buildCommonParams(sdkParams);
        if (!StringUtil2.hasValue(sdkParams.getAcsHTML())) {
            // The failure is recorded in two calls, setValid(false) and addInvalidField, instead
            // of setFieldValid. The field name still ends up in the same reporter as the common
            // failures.
            errorReporter.setValid(false);
            errorReporter.addInvalidField("AcsHTML");
            step = lastIndex + 47;
            nextIndex = step % 128;
        }
        state = nextIndex;
        low = state & 0x25;
        step = ((state ^ 0x25 | low) << 1) - ((state | 0x25) & ~low);
        lastIndex = step % 128;
        if (step % 2 == 0) {
            int unused = 21 / 0;
        }
        return errorReporter;
    }

    /**
     * A package-private constructor, with no fields to set up, since all members are static.
     */
    ChallengeParamsMapper() {
    }
}
