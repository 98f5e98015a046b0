package yoda.rearch.ridehistory;

import yoda.rearch.models.myrides.CarDetailsModel;

/**
 * Tells whether a past ride has a bill to show. The bill screen looks the fare up by the car
 * category, so a ride is billable only when its car details carry one.
 */
public final class RideBillingUtils {

    private RideBillingUtils() {
    }

    public static boolean isBillable(CarDetailsModel carDetails) {
        return carDetails != null && carDetails.isValid();
    }
}
