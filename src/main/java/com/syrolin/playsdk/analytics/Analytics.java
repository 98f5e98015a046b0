package com.syrolin.playsdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.AnalyticsEvent;
import com.syrolin.playsdk.models.TrackerResponse;
import com.syrolin.playsdk.network.VolleyProvider;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.volley.AnalyticsTrackerRequest;

import java.util.Collections;

/**
 * The media screens' events (categories opened, content played, player controls, listening time, likes,
 * errors, views) sent to the tracker: each one event with the event's name as category and its values, in the
 * order the screen gives them, as action. Nothing is sent while tracking is off or before the SDK knows the
 * app.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    private static void track(String category, Object... values) {
        if (PlaySdk.getInstance().isTrackingDisabled()) {
            return;
        }
        Context context = PlaySdk.getInstance().getAppContext();
        String action = TextUtils.join("|", values);
        if (context == null) {
            Logger.debug(TAG, category + " " + action + " not sent: no context yet");
            return;
        }
        try {
            VolleyProvider.getInstance(context).getRequestQueue().add(new AnalyticsTrackerRequest(
                    Collections.singletonList(new AnalyticsEvent(category, action, null, null, null)),
                    new Response.Listener<TrackerResponse>() {
                        @Override
                        public void onResponse(TrackerResponse response) {
                            Logger.debug(TAG, "tracked " + category);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, "tracking " + category + " failed: " + error);
                        }
                    }));
        } catch (Exception e) {
            Logger.exception(TAG, e.getMessage(), e);
        }
    }

    public static void logCategory(String event, Object... values) {
        track(event, values);
    }

    public static void logConnection(String event, Object... values) {
        track(event, values);
    }

    public static void logContentEvent(String event, Object... values) {
        track(event, values);
    }

    public static void logError(String event, Object... values) {
        track(event, values);
    }

    public static void logEvent(String event, Object... values) {
        track(event, values);
    }

    public static void logLikeDislike(String event, Object... values) {
        track(event, values);
    }

    public static void logPlayerControl(String event, Object... values) {
        track(event, values);
    }

    public static void logPlaylistToggle(String event, Object... values) {
        track(event, values);
    }

    public static void logViewEvent(String event, Object... values) {
        track(event, values);
    }

    /** Listening time: the first value is the content type; the event is "listen_duration". */
    public static void logListenDuration(Object... values) {
        track("listen_duration", values);
    }
}
