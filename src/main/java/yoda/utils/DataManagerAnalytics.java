package yoda.utils;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Events about the data manager set up at app start.
 */
public class DataManagerAnalytics {

    /**
     * Reports which data flow the data manager runs and how long the dependencies took to set up.
     */
    public void trackAppInit(boolean newDataFlowEnabled, long initTimeMillis) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("new_data_flow_enabled", String.valueOf(newDataFlowEnabled));
        attributes.put("init_time", String.valueOf(initTimeMillis));
        Analytics.trackEvent("data_manager_init", attributes);
    }
}
