package com.lorvinor.olamoneyrest.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the in-app UPI load flow, tagged through the wallet session.
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    /**
     * The user gave up waiting for the UPI collect request of an in-app load.
     */
    public static void trackInAppUpiCancel(String merchantId, String amount, String loadType) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("merchant id", merchantId);
        attributes.put("amount", amount);
        attributes.put("load_type", loadType);
        OMSessionInfo.getInstance().tagEvent("In_app_upi_cancel", attributes);
    }
}
