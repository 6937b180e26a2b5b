/*
 * Validates CRes objects through ChallengeParamsMapper.buildByProtocolVersion and compares the
 * reported field names, in order, with expected lists. It covers completed challenges, the fields
 * every CRes needs, and the fields each ACS UI type adds.
 */
package com.solretix.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChallengeParamsMapperTest {

    /**
     * Builds a new object on each call holding the five common fields, all valid; each test adds
     * completion and UI fields.
     */
    static JSONObject cres() throws Exception {
        return new JSONObject().put("threeDSServerTransID", "8a880dc0").put("acsTransID", "d7c1ee99")
                .put("sdkTransID", "b2385523").put("messageVersion", "2.2.0").put("acsCounterAtoS", "000");
    }

    private static List<String> invalidFields(JSONObject cres) {
        ErrorReporter reporter = ChallengeParamsMapper.buildByProtocolVersion(new SdkParams(cres));
        // Every check also asserts that isValid agrees with an empty list.
        assertEquals(reporter.getInvalidFields().isEmpty(), reporter.isValid());
        return reporter.getInvalidFields();
    }

    @Test
    public void completeResponsesAreValid() throws Exception {
        // A completed challenge (Y) passes without UI fields. A pending one (N) with UI type 02
        // needs info text, a submit label and select info.
        assertEquals(List.of(), invalidFields(cres().put("challengeCompletionInd", "Y").put("transStatus", "N")));
        assertEquals(List.of(), invalidFields(cres().put("challengeCompletionInd", "N").put("acsUiType", "02")
                .put("challengeInfoText", "Pick where to get the code").put("submitAuthenticationLabel", "Next")
                .put("challengeSelectInfo", new JSONArray().put(new JSONObject().put("phone", "**** 321")))));
    }

    @Test
    public void commonFieldsAreReported() throws Exception {
        // With challengeCompletionInd missing only that field is reported, and transStatus goes
        // unchecked.
        assertEquals(List.of("ChallengeCompletionInd"), invalidFields(cres()));
        assertEquals(List.of("TransStatus"), invalidFields(cres().put("challengeCompletionInd", "Y").put("transStatus", "C")));
        // Lists compare in order, so this fixes the mapper's check order for the five missing
        // common fields.
        assertEquals(Arrays.asList("ThreeDSServerTransID", "AcsCounterAtoS", "AcsTransID", "MessageVersion", "SdkTransID"),
                invalidFields(new JSONObject().put("challengeCompletionInd", "Y").put("transStatus", "Y")));
    }

    @Test
    public void eachUiTypeReportsItsOwnFields() throws Exception {
        // put returns the same object, so fields pile up across the asserts below. The blank label
        // and text set for 01 are still present for 03, which reports them again plus
        // ChallengeSelectInfo.
        JSONObject pending = cres().put("challengeCompletionInd", "N");
        assertEquals(List.of("AcsUiType"), invalidFields(pending.put("acsUiType", "07")));
        assertEquals(List.of("SubmitAuthenticationLabel", "ChallengeInfoText"),
                invalidFields(pending.put("acsUiType", "01").put("submitAuthenticationLabel", " ").put("challengeInfoText", "")));
        assertEquals(List.of("ChallengeInfoText", "SubmitAuthenticationLabel", "ChallengeSelectInfo"),
                invalidFields(pending.put("acsUiType", "03")));
        assertEquals(List.of("ChallengeInfoText", "OobContinueLabel"), invalidFields(pending.put("acsUiType", "04")));
        // For 05 only AcsHTML is reported, although the blank text and label from earlier are
        // still present.
        assertEquals(List.of("AcsHTML"), invalidFields(pending.put("acsUiType", "05")));
        assertFalse(invalidFields(pending.put("acsHTML", "<form></form>")).contains("AcsHTML"));
        // The lowercase "n" and the unpadded "7" must still leave AcsUiType among the reported
        // fields.
        assertTrue(invalidFields(pending.put("challengeCompletionInd", "n").put("acsUiType", "7")).contains("AcsUiType"));
    }
}
