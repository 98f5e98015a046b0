/*
 * Holds the process-wide endpoint URLs and retry settings that HubManager reads, filled by
 * configure while the manager is built. configure throws IllegalArgumentException when the fetch,
 * feedback or unset key is missing or empty. Retry settings come from app resources.
 */
package com.lorvinor.communicationhub;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorvinor.customer.app.OLog;

import java.util.Map;

class HubUrlConfig {

    public static String fetchUrl;
    public static String feedbackUrl;

    public static String unsetUrl;

    /**
     * Stays -1 unless both retry resources exist, and -1 disables retries after a failed fetch.
     */
    public static int retryDelay = -1;

    public static float backoffMultiplier;

    static void configure(Application application, Map<String, String> keyUrlMap) {

        String argFetchUrl = keyUrlMap.get("communication_hub_fetch");
        if (TextUtils.isEmpty(argFetchUrl))
            throw new IllegalArgumentException("Communication Hub urls cannot be empty. Add communication_hub_fetch to keyUrlMap");
        // A URL already set is kept, so the map's value applies only the first time.
        HubUrlConfig.fetchUrl = (fetchUrl != null ? fetchUrl : argFetchUrl);
        OLog.debug("FETCH_URL %s", HubUrlConfig.fetchUrl);


        String argFeedbackUrl = keyUrlMap.get("communication_hub_feedback");

        if (TextUtils.isEmpty(argFeedbackUrl))
            throw new IllegalArgumentException("Communication Hub urls cannot be empty. Add communication_hub_feedback to keyUrlMap");

        HubUrlConfig.feedbackUrl = (feedbackUrl != null ? feedbackUrl : argFeedbackUrl);
        OLog.debug("FEEDBACK_URL %s", HubUrlConfig.feedbackUrl);


        String argUnsetUrl = keyUrlMap.get("communication_hub_unset");

        if (TextUtils.isEmpty(argUnsetUrl))
            throw new IllegalArgumentException("Communication Hub urls cannot be empty. Add communication_hub_unset to keyUrlMap");

        HubUrlConfig.unsetUrl = (unsetUrl != null ? unsetUrl : argUnsetUrl);


        Resources r = application.getResources();

        // getIdentifier returns 0 for a missing resource, so both resources must be defined for
        // retries to be enabled.
        int initialRetry = r.getIdentifier("connect_initial_retry_delay", "integer", application.getPackageName());
        int multiplier = r.getIdentifier("connect_backoff_multiplier_percentage", "fraction", application.getPackageName());
        if (initialRetry > 0 && multiplier > 0) {
            retryDelay = r.getInteger(initialRetry);
            // Reads the fraction with base 1, so a resource value of 150% yields 1.5.
            backoffMultiplier = r.getFraction(multiplier, 1, 1);
        }
    }
}
