/*
 * Builds one analytics event per call from a card, an action name and an optional call to action,
 * then queues it on the shared Volley queue; the reply and any error are only logged. The
 * constructor keeps the application context and initialises DeviceInfo with it before any event
 * can be sent.
 */
package com.syrolin.playsdk.uidesign.tracking;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.AnalyticsEvent;
import com.syrolin.playsdk.models.Cta;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.TrackerResponse;
import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.utils.DeviceInfo;
import com.syrolin.playsdk.volley.AnalyticsTrackerRequest;

import java.util.Collections;

/**
 * Reports what the rider does with a card (views, taps, the ad browser's steps) to the card tracker: one event
 * per action, the card's id as label and the page of its call to action as value. Nothing is sent while
 * tracking is off.
 */
public class CardTracker {

    private static final String TAG = "CardTracker";
    /**
     * Holds the application context, so a long-lived tracker keeps no activity.
     */
    private final Context context;

    public CardTracker(Context context) {
        this.context = context.getApplicationContext();
        DeviceInfo.init(this.context);
    }

    public void trackEvent(PlayCard card, String action, Cta cta) {
        if (PlaySdk.getInstance().isTrackingDisabled()) {
            return;
        }
        // A null card gives a null label and type, and the event is still sent.
        String label = card == null ? null : card.getCardId();
        String type = card == null ? null : card.getType();
        // Example: a cta with a current url sends that url; if the current url is null it sends
        // the action url; with no cta the value is null.
        String value = cta == null ? null : (cta.getCurrentUrl() != null ? cta.getCurrentUrl() : cta.getActionUrl());
        AnalyticsEvent event = new AnalyticsEvent("card", action, label, type, value);
        try {
            // Adding to the queue returns at once; the request runs later, and its listeners only
            // log.
            VolleyProvider.getInstance(context).getRequestQueue().add(new AnalyticsTrackerRequest(
                    Collections.singletonList(event),
                    new Response.Listener<TrackerResponse>() {
                        @Override
                        public void onResponse(TrackerResponse response) {
                            Logger.debug(TAG, "tracked " + action);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, "tracking " + action + " failed: " + error);
                        }
                    }));
        } catch (Exception e) {
            // Catches exceptions thrown while building or queuing the request, so the caller never
            // sees one.
            Logger.exception(TAG, e.getMessage(), e);
        }
    }
}
