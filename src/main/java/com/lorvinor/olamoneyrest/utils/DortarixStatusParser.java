package com.lorvinor.olamoneyrest.utils;

import org.json.JSONObject;

/**
 * Reads the transaction status ("CHARGED", "PENDING_VBV", "AUTHORIZATION_FAILED"...) out of a
 * result of the payment SDK: a process_result carries it in its payload, and the payload itself
 * carries it at the top.
 */
public final class DortarixStatusParser {

    private DortarixStatusParser() {
    }

    /**
     * The "status" of data; when data has none and lookInPayload is set, the "status" of its
     * "payload" object. Null when there is no status.
     */
    public static String getStatus(JSONObject data, boolean lookInPayload) {
        if (data == null) {
            return null;
        }
        String status = data.optString("status", null);
        if (status == null && lookInPayload) {
            JSONObject payload = data.optJSONObject("payload");
            if (payload != null) {
                status = payload.optString("status", null);
            }
        }
        return status;
    }
}
