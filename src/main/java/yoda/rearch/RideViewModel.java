package yoda.rearch;

import android.location.Location;

import androidx.lifecycle.ViewModel;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.HashMap;
import java.util.Map;

import lib.network.api.model.ApiResponse;
import retrofit2.http.Body;
import retrofit2.http.POST;
import yoda.location.LocationTracker;
import yoda.rearch.core.BookingRepository;

/**
 * The plugin screen's state: its poll, the cab check at the device's last known position.
 */
public class RideViewModel extends ViewModel {

    interface PollApi {
        @POST("/v1/availability/current")
        NetworkRequest<ApiResponse, HttpsErrorCodes> poll(@Body Map<String, Object> params);
    }

    /** A new poll call each time, from the position known now. */
    public NetworkRequest<ApiResponse, HttpsErrorCodes> getPollService() {
        Map<String, Object> params = new HashMap<>();
        // the city rides' check (the daily tab's categories)
        params.put("discovery_tab", "daily");
        Location location = LocationTracker.INSTANCE.currentLocation().getValue();
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lng", location.getLongitude());
        }
        return BookingRepository.getInstance().createService(PollApi.class).poll(params);
    }
}
