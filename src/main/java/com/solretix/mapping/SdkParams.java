/*
 * Wraps a CRes JSONObject; each getter reads the key of the same name through value.
 * challengeSelectInfo is the only array field; its getter copies the elements into a new list.
 * Nothing is copied from or cached off the JSON, so later changes to the wrapped object show in
 * every getter. ChallengeParamsMapper and ChallengeRequest both receive this wrapper, as the tests
 * and example show.
 */
package com.solretix.mapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The values of the transaction's current challenge response (CRes), by their EMV 3DS names.
 * An absent field reads as null.
 */
public final class SdkParams {
    private final JSONObject cres;

    public SdkParams(JSONObject cres) {
        this.cres = cres;
    }

    private String value(String name) {
        // The null fallback covers a missing key; a present value that is not a string, such as a
        // number, comes back as its text.
        return cres.optString(name, null);
    }

    public String getThreeDSServerTransID() {
        return value("threeDSServerTransID");
    }

    public String getAcsTransID() {
        return value("acsTransID");
    }

    public String getSdkTransID() {
        return value("sdkTransID");
    }

    public String getMessageVersion() {
        return value("messageVersion");
    }

    public String getAcsCounterAtoS() {
        return value("acsCounterAtoS");
    }

    public String getChallengeCompletionInd() {
        return value("challengeCompletionInd");
    }

    public String getTransStatus() {
        return value("transStatus");
    }

    public String getAcsUiType() {
        return value("acsUiType");
    }

    public String getAcsHTML() {
        return value("acsHTML");
    }

    public String getChallengeInfoText() {
        return value("challengeInfoText");
    }

    public String getSubmitAuthenticationLabel() {
        return value("submitAuthenticationLabel");
    }

    public String getOobContinueLabel() {
        return value("oobContinueLabel");
    }

    /**
     * @return the entries of challengeSelectInfo, empty when it is absent
     */
    public List<Object> getChallengeSelectInfo() {
        // A new list on each call, so callers can change it without touching the JSON.
        List<Object> entries = new ArrayList<>();
        JSONArray array = cres.optJSONArray("challengeSelectInfo");
        // The null check in the loop condition gives an empty list when the key is absent or its
        // value is not an array, since optJSONArray then returns null.
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(array.opt(i));
        }
        return entries;
    }
}
