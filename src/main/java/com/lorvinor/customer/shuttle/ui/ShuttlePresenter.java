/*
 * Drives the shuttle track screen. start loads the ride once. loadTrip then polls the trip status
 * on the main thread; each poll is scheduled only after the previous answer or failure arrives.
 * Polling ends when stop is called, when an answer reports the trip completed, or when an answer
 * that is not SUCCESS carries a header. The fields liveTripId, tripId, bookingId and polling are
 * shared by the poll runnable and the callbacks. stop cancels every request tagged with TAG, which
 * includes the track request, the polls and stop images.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.TrackResponse;
import com.lorvinor.customer.shuttle.model.TripStatusResponse;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * Makes the requests of the shuttle track screen and hands their answers to it: the ride once
 * (start), then its trip polled every POLL_INTERVAL_MS from loadTrip until stop() or the trip's
 * end; the user's missed-shuttle answer and the stop's picture.
 */
public class ShuttlePresenter {

    /**
     * Every request made here carries this tag, so stop cancels all of them together.
     */
    private static final String TAG = "ShuttleTrackPresenter";

    /** The track screens poll every 5 seconds unless configured otherwise. */
    private static final long POLL_INTERVAL_MS = 5000L;

    private final Context context;
    private final ShuttleView view;
    private final ShuttleService service;
    /**
     * Posting to the main looper makes the poll runnable run on the same thread that sets polling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int liveTripId;
    private int tripId;
    private int bookingId;
    private boolean polling;

    // The service holds the callbacks weakly; these fields keep them while the presenter lives.
    private final ResultCallback trackCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            TrackResponse data = (TrackResponse) response;
            if (data != null && "SUCCESS".equalsIgnoreCase(data.status) && data.response != null
                    && data.response.trackResponse != null) {
                // The owner number is pulled from the nested track response, and that response has
                // already been checked for null.
                view.onTrackLoaded(data, data.response.trackResponse.ownerNumber);
            } else {
                view.showErrorAndExit(title(data != null ? data.header : null), message(data != null ? data.text : null));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            view.showErrorAndExit(title(null), message(null));
        }
    };

    private final ResultCallback tripCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            TripStatusResponse data = (TripStatusResponse) response;
            if (data != null && "SUCCESS".equalsIgnoreCase(data.status) && data.response != null) {
                // On a completed trip, polling stops first. The view still gets this final update
                // after onShuttleEnded.
                if (data.response.tripCompleted) {
                    stop();
                    view.onShuttleEnded();
                }
                view.onTripUpdate(data);
            } else if (data != null && data.header != null && !data.header.isEmpty()) {
                stop();
                view.showServerMessage(false, data.header, data.text);
            }
            // This runs after every answer. Once stop has cleared polling, it posts nothing.
            scheduleNextPoll();
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed poll is tried again at the next interval.
            scheduleNextPoll();
        }
    };

    private final ResultCallback missedCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            ShuttlePickupResponse data = (ShuttlePickupResponse) response;
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus())) {
                // The body's message is preferred. The answer's text is used only when there is no
                // body, and it is shown as it is, even if empty.
                String text = data.getResponse() != null ? data.getResponse().getMsg() : data.getText();
                view.showServerMessage(false, data.getHeader() != null ? data.getHeader() : title(null), text);
            } else {
                view.showServerMessage(false, title(data != null ? data.getHeader() : null),
                        message(data != null ? data.getText() : null));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            view.showServerMessage(false, title(null), message(null));
        }
    };

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A post that is already queued when stop runs does nothing once polling is false.
            if (polling) {
                view.onTripRefresh();
                // The fields are read at run time, so a later loadTrip with new ids takes effect
                // at the next poll.
                service.fetchTripStatus(new WeakReference<>(tripCallback), liveTripId, tripId, bookingId, TAG);
            }
        }
    };

    public ShuttlePresenter(Context context, ShuttleView view) {
        this.context = context;
        this.view = view;
        this.service = AppComponent.getInstance(context).getShuttleService();
    }

    /** Loads the ride: its route, stops and vehicle. */
    public void start(int liveTripId, int tripId, int bookingId) {
        setTrip(liveTripId, tripId, bookingId);
        // The track request carries the same tag as the polls, so a stop also cancels it.
        service.fetchShuttleTrack(new WeakReference<>(trackCallback), liveTripId, tripId, bookingId, TAG);
    }

    /** Starts (or restarts) polling the trip, with a poll now. */
    public void loadTrip(int liveTripId, int tripId, int bookingId) {
        setTrip(liveTripId, tripId, bookingId);
        // Removing any pending post before the immediate poll keeps at most one poll cycle
        // running. Example: a loadTrip at 0 s whose answer lands at 1.2 s schedules the next poll
        // for 6.2 s, not 5 s.
        handler.removeCallbacks(pollRunnable);
        polling = true;
        // The first poll runs right away on the calling thread. Later polls run on the handler.
        pollRunnable.run();
    }

    public void refresh(int liveTripId, int tripId, int bookingId) {
        loadTrip(liveTripId, tripId, bookingId);
    }

    /** Stops polling; an answer in flight is dropped. */
    public void stop() {
        polling = false;
        handler.removeCallbacks(pollRunnable);
        // Cancelling by TAG drops any answer still in flight, so its callback does not reschedule
        // a poll.
        AppComponent.getInstance(context).cancelRequests(TAG);
    }

    /** The user's answer to whether the shuttle was missed, with the reason given. */
    public void sendMissedResponse(int bookingId, String reason, boolean missed) {
        service.confirmMissedShuttle(new WeakReference<>(missedCallback), bookingId, reason, missed,
                "shuttle_missed_response");
    }

    public void loadStopImage(String url) {
        // A null or empty URL sends no request.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Width and height limits of 0 tell Volley to decode the image at full size. RGB_565 uses
        // 2 bytes per pixel with no alpha channel.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.onStopImageLoaded(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(TAG);
        AppComponent.getInstance(context).getDataManager().addToRequestQueue(request);
    }

    private void setTrip(int liveTripId, int tripId, int bookingId) {
        this.liveTripId = liveTripId;
        this.tripId = tripId;
        this.bookingId = bookingId;
    }

    private void scheduleNextPoll() {
        // Removing first keeps a single pending post even if answers arrive close together.
        handler.removeCallbacks(pollRunnable);
        if (polling) {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    private String title(String header) {
        // An empty header counts as missing, the same as null.
        return header != null && !header.isEmpty() ? header : context.getString(R.string.generic_failure_header);
    }

    private String message(String text) {
        return text != null && !text.isEmpty() ? text : context.getString(R.string.generic_failure_desc);
    }
}
