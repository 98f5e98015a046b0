/*
 * Sends a "Ride card clicked" analytics event carrying the ride's status, whether it is a
 * corporate ride, and the cab category name.
 */
package yoda.rearch.myrides;

import java.util.HashMap;
import java.util.List;

import yoda.analytics.Analytics;
import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.CarDetailsModel;
import yoda.rearch.models.myrides.RideDetailsModel;
import yoda.utils.ObjectsUtils;

public class MyRidesAnalyticsHelper {

    /**
     * position must be a valid index into data, or List.get throws IndexOutOfBoundsException.
     * Nothing is tracked unless isNotEmptyList passes and the ride is non-null. The event fires
     * only when both car and ride details are present. A missing category display name is sent as
     * "N/A".
     */
    public static void trackRideCardClick(List<AllRidesModel> data, int position) {
        if (ObjectsUtils.isNotEmptyList(data)) {
            AllRidesModel ride = data.get(position);
            if (ObjectsUtils.isNonNull(ride)) {
                RideDetailsModel rideDetails = ride.getRideDetails();
                CarDetailsModel carDetails = ride.getCarDetails();
                HashMap<String, String> props = new HashMap<>();
                if (ObjectsUtils.isNonNull(carDetails) && ObjectsUtils.isNonNull(rideDetails)) {
                    if (rideDetails != null) {
                        props.put("Status of ride", rideDetails.getStatus());
                        props.put("Type of ride", rideDetails.isCorpRide() ? "Corporate" : "Non-corporate");
                    }
                    if (carDetails != null) {
                        props.put("cab_category", ObjectsUtils.isNotEmpty(carDetails.getCategoryDisplayName()) ? carDetails.getCategoryDisplayName() : "N/A");
                    }
                    Analytics.trackEvent("Ride card clicked", props);
                }


            }
        }
    }
}
