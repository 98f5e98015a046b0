package com.lorvinor.customer.shuttle.ui;

import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse;
import com.lorvinor.customer.shuttle.model.RidesResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttleRideData.RenewInfo;
import com.lorvinor.customer.shuttle.model.ShuttleRideData.RideCard;

import java.util.List;

/**
 * The ride cards screen as its presenter sees it: the answers of the presenter's requests.
 */
public interface RidesView {

    void onRidesLoaded(List<RideCard> ridesList, boolean isReferralEligible, boolean isRecent);

    void onPassExpiring(RenewInfo renewInfo);

    void onRidesResponse(RidesResponse response);

    /** A reschedule or a missed-shuttle answer moved the ride to another trip. */
    void onPickupConfirmed(ShuttlePickupResponse pickupResponse);

    void onLiveTripInfo(OlaShuttleLiveTripInfoResponse response);

    /** The rides could not be loaded: the screen closes. */
    void onFatalError(String title, String message);

    /** Something changed the rides (a cancellation): they are loaded again. */
    void onReloadRequired(String title, String message);

    void onCancelFailed(String title, String message);

    void onRescheduleFailed(String title, String message);

    void onBookingFailed(String title, String message);

    void onRefreshFailed(String title, String message);
}
