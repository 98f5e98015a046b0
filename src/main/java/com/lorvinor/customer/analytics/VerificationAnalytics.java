/*
 * Sends verification events: a screen event named by the caller with no parameters, and a
 * completion event recording the ID type used.
 */
package com.lorvinor.customer.analytics;

import com.lorvinor.customer.app.DataManager;

import java.util.HashMap;

import yoda.analytics.Analytics;

public class VerificationAnalytics extends BaseAnalytics{

    public VerificationAnalytics(DataManager dataManager) {
        super(dataManager);
    }

    public void trackScreenEvent(String eventName){
        Analytics.trackEvent(eventName);
    }

    /**
     * idType goes in as given under Verification Through.
     */
    public void verificationCompleted(String idType){
        HashMap<String,String> params=new HashMap<>();
        params.put("Verification Through",idType);
        Analytics.trackEvent("Verification Completed",params);
    }
}
