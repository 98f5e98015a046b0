/*
 * Defines how a named event is reported with string key-value parameters; the second method also
 * passes an event source.
 */
package com.lorvinor.olamoneyrest.interfaces;

import java.util.Map;

public interface EventTracker {

    void trackEvent(final String eventName, final Map<String, String> params, boolean requiredForAllCampaign);

    void trackEventWithSource(final String eventName, final Map<String, String> params,
                               boolean requiredForAllCampaign, final String eventSource);
}
