/*
 * Holds two LiveData holders that other code posts to and observes, one for blocker sheet lists
 * and one for outstation answers, each wrapped as a Resource with HttpsErrorCodes as its error
 * type. It also passes location and consent parameter maps to analytics under fixed event names.
 */
package yoda.rearch.core.profile;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.DriverCancellation;

/**
 * Profile side of the ride service: the booking blocker sheets and outstation answers that
 * ServicesViewModel observes, and the location and consent events it reports.
 */
public class ProfileHelper {

    private final MutableLiveData<Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes>> blockerSheetLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<DriverCancellation, HttpsErrorCodes>> outstationLiveData = new MutableLiveData<>();

    public MutableLiveData<Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes>> getBlockerSheetLiveData() {
        return blockerSheetLiveData;
    }

    public MutableLiveData<Resource<DriverCancellation, HttpsErrorCodes>> getOutstationLiveData() {
        return outstationLiveData;
    }

    /**
     * The map goes to the tracker as given under "location_params"; nothing here checks or copies
     * it.
     */
    public void trackLocation(HashMap<String, String> params) {
        AnalyticsTracker.trackEvent("location_params", params);
    }

    public void trackConsent(HashMap<String, Object> params) {
        AnalyticsTracker.trackEvent("consent", params);
    }
}
