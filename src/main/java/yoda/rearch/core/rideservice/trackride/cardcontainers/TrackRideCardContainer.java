package yoda.rearch.core.rideservice.trackride.cardcontainers;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.models.track.TrackResponseModel;

/**
 * Holds the cards of the track-ride sheet: refreshes them, shows the know-more view for a ride and
 * retries a pending payment through the payment card.
 */
public class TrackRideCardContainer {

    public boolean knowMoreViewed;

    private final List<Runnable> cardRefreshers = new ArrayList<>();
    private Runnable paymentRetry;
    private TrackResponseModel rideDetails;
    private boolean bound = true;

    public void showKnowMore(TrackResponseModel rideDetails) {
        this.rideDetails = rideDetails;
        knowMoreViewed = true;
        refreshCards();
    }

    public void refreshCards() {
        if (!bound) {
            return;
        }
        for (Runnable refresher : cardRefreshers) {
            refresher.run();
        }
    }

    public void retryPayment() {
        if (bound && paymentRetry != null) {
            paymentRetry.run();
        }
    }

    public void unbind() {
        bound = false;
    }

    public void clear() {
        cardRefreshers.clear();
        paymentRetry = null;
        rideDetails = null;
    }
}
