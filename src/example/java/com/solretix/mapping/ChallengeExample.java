/*
 * Parses a CRes JSON file and validates it, printing the verdict and the invalid field names. It
 * then builds a CReq from the same CRes and the optional cardholder entry, prints it with its
 * rejected entries, and starts the asynchronous wipe. Because the wipe runs off the main thread,
 * main polls the request's JSON until every string in it is all NUL chars or 10 s pass, then
 * prints what remains.
 */
package com.solretix.mapping;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Checks a challenge response (CRes) and builds the challenge request (CReq) for the cardholder's
 * entry, then wipes the request. Usage: ChallengeExample CRES.json [ENTRY]
 */
public class ChallengeExample {

    public static void main(String[] args) throws Exception {
        SdkParams cres = new SdkParams(new JSONObject(Files.readString(Path.of(args[0]))));
        ErrorReporter verdict = ChallengeParamsMapper.buildByProtocolVersion(cres);
        System.out.println("CRes valid: " + verdict.isValid() + ", invalid fields: " + verdict.getInvalidFields());

        ChallengeParams params = new ChallengeParams();
        if (args.length > 1) {
            // Without a second argument challengeDataEntry stays null, so the request carries no
            // data entry.
            params.challengeDataEntry = args[1].toCharArray();
        }
        ChallengeRequest request = new ChallengeRequest(cres, params);
        // ChallengeRequestTest expects a counter of 7 to serialize as "007", so 1 goes out as
        // "001".
        request.setSdkCounterStoA(1);
        System.out.println("CReq: " + request.toJson());
        ErrorReporter rejected = request.getErrorReporter();
        System.out.println("CReq valid: " + rejected.isValid() + ", rejected entries: " + rejected.getInvalidFields());

        request.clearSensitiveAsync();
        // The deadline bounds the poll; after 10 s the JSON is printed whether or not the wipe
        // reached it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!wiped(request.toJson()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        System.out.println("CReq after clearSensitiveAsync: " + request.toJson());
    }

    /**
     * True when every String value contains only '\0' chars; an empty string counts as wiped, and
     * values that are not strings are skipped.
     */
    private static boolean wiped(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            Object value = json.opt(keys.next());
            if (value instanceof String && ((String) value).chars().anyMatch(c -> c != 0)) {
                return false;
            }
        }
        return true;
    }
}
