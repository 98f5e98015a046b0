/*
 * Supplies per-request and per-event context values: putTraceHeaders adds a session id and a
 * time-based trace id to outgoing headers, and the two fill methods write session id, city,
 * country, data-flow flag and user ids into an attribute map. Each caller passes
 * CustomerSession.getSessionIdForCommonAttributes a different key string from the static fields.
 */
package com.lorvinor.customer.analytics;

import androidx.core.util.Consumer;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.StringUtils;

import java.util.Map;

/**
 * Session util class
 */

public final class SessionIdUtils {

    /**
     * Ready-made Consumer form of fillProjectAttributes, so code expecting a Consumer can fill
     * project attributes without writing a lambda.
     */
    public static final Consumer<Map<String, String>> attributesFiller = SessionIdUtils::fillProjectAttributes;
    public static String fillCityAndCountryForBranchKey = "fillCityAndCountryForBranch";
    public static String fillCityAndCountryKey = "fillCityAndCountry";
    public static String fillKey = "fill";
    public static String fillCityCountryAndProjectCodeKey = "fillCityCountryAndProjectCode";

    public static void putTraceHeaders(Map<String, String> headers) {
        headers.put("X-SESSION-ID", CustomerSession.getSessionIdForCommonAttributes(fillKey));
        // The trace id is the current time in milliseconds, so two calls in the same millisecond
        // get the same value.
        headers.put("X-TRACE-ID", String.valueOf(System.currentTimeMillis()));
    }

    public static void fillCommonAttributes(Map<String, String> commonAttrs) {
        commonAttrs.put("session_id", CustomerSession.getSessionIdForCommonAttributes(fillCityAndCountryKey));
        UserProfile userProfile = UserProfile.getInstance();
        // City and country are added only when UserProfile.getInstance() returns a profile; the
        // user-id lines below use the context-taking getInstance instead.
        if (userProfile != null) {
            commonAttrs.put("city", StringUtils.nullSafe(userProfile.getCity()));
            commonAttrs.put("country_code", StringUtils.nullSafe(userProfile.getCountry()));
        }
        commonAttrs.put("is_new_data_manager", StringUtils.booleanToString(DataManager.getInstance(OlaApp.appContext).isNewDataFlowEnabled()));
        commonAttrs.put("hashed_user_id", StringUtils.nullSafe(UserProfile.getInstance(OlaApp.appContext).getHashedUserId()));
        commonAttrs.put("ext_user_id", StringUtils.nullSafe(UserProfile.getInstance(OlaApp.appContext).getExternalUserId()));
    }


    /**
     * Same entries as fillCommonAttributes, but with the fillCityCountryAndProjectCode key for the
     * session id and an extra fixed proj_code.
     */
    public static void fillProjectAttributes(Map<String, String> commonAttrs) {
        commonAttrs.put("session_id", CustomerSession.getSessionIdForCommonAttributes(fillCityCountryAndProjectCodeKey));
        UserProfile userProfile = UserProfile.getInstance();
        if (userProfile != null) {
            commonAttrs.put("city", StringUtils.nullSafe(userProfile.getCity()));
            commonAttrs.put("country_code", StringUtils.nullSafe(userProfile.getCountry()));
        }
        commonAttrs.put("is_new_data_manager", StringUtils.booleanToString(DataManager.getInstance(OlaApp.appContext).isNewDataFlowEnabled()));
        commonAttrs.put("hashed_user_id", StringUtils.nullSafe(UserProfile.getInstance(OlaApp.appContext).getHashedUserId()));
        commonAttrs.put("ext_user_id", StringUtils.nullSafe(UserProfile.getInstance(OlaApp.appContext).getExternalUserId()));
        commonAttrs.put("proj_code", "phoenix");
    }
}
