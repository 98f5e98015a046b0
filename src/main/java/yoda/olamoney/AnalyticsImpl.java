/*
 * Forwards each event the SDK reports through EventTracker to the app's Analytics class, using the
 * FL variant of each call when shouldShowFL is true and the plain one otherwise; the
 * source-carrying method passes source through unchanged.
 */
package yoda.olamoney;

import java.util.Map;

import com.lorvinor.olamoneyrest.interfaces.EventTracker;

import yoda.analytics.Analytics;

/**
 * AnalyticsImpl to inject Yoda-specific analytics into the ola money SDK.
 */
public class AnalyticsImpl implements EventTracker {

	@Override
	public void trackEvent(String eventName, Map<String, String> eventAttributes, boolean shouldShowFL) {
		if(shouldShowFL) {
			Analytics.trackFlEvent(eventName, eventAttributes);
		} else {
			Analytics.trackEvent(eventName, eventAttributes);
		}
	}

	@Override
	public void trackEventWithSource(String eventName, Map<String, String> eventAttributes, boolean shouldShowFL, String source) {

		if(shouldShowFL) {
			Analytics.trackFlEventWithSource(eventName, eventAttributes, source);
		} else {
			Analytics.trackEventWithSource(eventName, eventAttributes, source);
		}
	}
}
