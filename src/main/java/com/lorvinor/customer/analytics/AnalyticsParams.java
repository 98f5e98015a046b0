package com.lorvinor.customer.analytics;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.payment.BaseAnalyticsParams;

/**
 * The params common to every event and request: user, device, session and platform
 * (BaseAnalyticsParams).
 */
public final class AnalyticsParams {

    private AnalyticsParams() {
    }

    public static void addCommonParams(Map<String, String> map) {
        BaseAnalyticsParams.addCommonParams(map);
    }

    /** The common params under the name some events use. */
    public static void addDefaultParams(Map<String, String> map) {
        addCommonParams(map);
    }

    /** A new map holding the common params, for an event to add its own to. */
    public static HashMap<String, String> createEventParams() {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        return params;
    }

    public static HashMap<String, String> createParams() {
        return createEventParams();
    }

    /** The common params a request body starts from. */
    public static Map<String, String> getCommonRequestParams() {
        return createEventParams();
    }
}
