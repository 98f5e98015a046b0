package com.lorvinor.customer.utils;

/**
 * The actions of a track ride screen's bottom bar and its overflow list.
 */
public final class TrackRideActions {

    private TrackRideActions() {
    }

    public enum Action {
        CallDriver,
        WalkingDirection,
        RateRide,
        ShareDetails,
        Support,
        More
    }
}
