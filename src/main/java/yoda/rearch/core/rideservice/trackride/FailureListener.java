package yoda.rearch.core.rideservice.trackride;

/** Told when a purchase made from track ride fails. */
public interface FailureListener {
    void onPurchaseFailure();
}
