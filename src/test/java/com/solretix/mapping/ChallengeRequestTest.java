/*
 * Builds CReqs from the mapper test's base CRes plus a UI type and checks the JSON that toJson
 * produces. Tests cover the 45-char limit on data entry, the actions allowed per UI type, and
 * clearSensitiveAsync. The wipe test keeps its own references to the arrays it passes in and polls
 * until they and the request's JSON are all NUL.
 */
package com.solretix.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ChallengeRequestTest {

    private static ChallengeRequest request(String uiType, ChallengeParams params) throws Exception {
        return new ChallengeRequest(new SdkParams(ChallengeParamsMapperTest.cres().put("acsUiType", uiType)), params);
    }

    private static ChallengeRequest dataEntry(String entry) throws Exception {
        ChallengeParams params = new ChallengeParams();
        params.challengeDataEntry = entry.toCharArray();
        return request("01", params);
    }

    @Test
    public void dataEntryIsSentUpTo45Chars() throws Exception {
        // 45 chars is the longest entry sent; 46 drops the entry from the JSON and reports
        // "challengeDataEntry". A counter of 7 appears as "007".
        ChallengeRequest request = dataEntry("1".repeat(45));
        request.setSdkCounterStoA(7);
        JSONObject json = request.toJson();
        assertEquals("1".repeat(45), json.getString("challengeDataEntry"));
        assertEquals("CReq", json.getString("messageType"));
        assertEquals("8a880dc0", json.getString("threeDSServerTransID"));
        assertEquals("007", json.getString("sdkCounterStoA"));
        assertTrue(request.getErrorReporter().isValid());

        request = dataEntry("1".repeat(46));
        assertFalse(request.toJson().has("challengeDataEntry"));
        assertEquals(List.of("challengeDataEntry"), request.getErrorReporter().getInvalidFields());
    }

    @Test
    public void actionsAndFieldsFollowTheUiType() throws Exception {
        ChallengeParams params = new ChallengeParams();
        params.challengeCancel = "01".toCharArray();
        params.challengeDataEntry = "123456".toCharArray();
        // With challengeCancel set, the data entry is left out of the JSON.
        JSONObject json = request("01", params).toJson();
        assertEquals("01", json.getString("challengeCancel"));
        assertFalse(json.has("challengeDataEntry"));

        // UI type 01 with no action gets challengeNoEntry "Y"; type 04 gets none.
        json = request("01", new ChallengeParams()).toJson();
        assertEquals("Y", json.getString("challengeNoEntry"));
        assertFalse(request("04", new ChallengeParams()).toJson().has("challengeNoEntry"));

        params = new ChallengeParams();
        params.oobContinue = true;
        // oobContinue is sent for UI type 04 only.
        assertTrue(request("04", params).toJson().getBoolean("oobContinue"));
        assertFalse(request("01", params).toJson().has("oobContinue"));
    }

    /**
     * True when every char of every array is 0; empty arrays count as wiped.
     */
    private static boolean wiped(char[]... arrays) {
        for (char[] array : arrays) {
            for (char c : array) {
                if (c != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean wiped(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            Object value = json.opt(keys.next());
            if (value instanceof String && !wiped(((String) value).toCharArray())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void clearSensitiveAsyncWipesTheArraysInPlace() throws Exception {
        ChallengeParams params = new ChallengeParams();
        // The test keeps references to the arrays it passes in, so it can watch the wipe change
        // them in place.
        char[] whitelisting = "Y".toCharArray();
        params.whitelistingDataEntry = whitelisting;
        ChallengeRequest request = request("01", params);
        char[] appUrl = "https://merchant.example/app".toCharArray();
        char[] pubKey = "{\"kty\":\"EC\"}".toCharArray();
        char[] refNumber = "3DS_LOA_SDK".toCharArray();
        char[] transactionData = "data".toCharArray();
        request.setThreeDSRequestorAppURL(appUrl);
        request.setSdkEphemPubKey(pubKey);
        request.setSdkRefNumber(refNumber);
        request.setSdkTransactionData(transactionData);
        request.setSdkCounterStoA(1);
        assertEquals("Y", request.toJson().getString("challengeNoEntry"));

        // Polls every 5 ms; the assert fails only if 10 s pass before the arrays and the JSON are
        // all zero.
        request.clearSensitiveAsync();
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!(wiped(whitelisting, appUrl, pubKey, refNumber, transactionData) && wiped(request.toJson()))) {
            assertTrue("arrays not wiped in time", System.nanoTime() < deadline);
            Thread.sleep(5);
        }
        // The wiped ID keeps the 8-char length of "8a880dc0" as NULs: its chars are overwritten,
        // not removed.
        assertEquals("\0".repeat(8), request.toJson().getString("threeDSServerTransID"));
        // The wipe reaches this request's copy only, never the value that later requests send.
        assertEquals("Y", request("01", new ChallengeParams()).toJson().getString("challengeNoEntry"));
    }
}
