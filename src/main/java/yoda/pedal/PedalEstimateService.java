package yoda.pedal;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import yoda.pedal.model.PedalEstimate;

/**
 * The pedal ride estimate for a pickup ("pickuplat", "pickuplon").
 */
public interface PedalEstimateService {

    @GET("v1/pedal/ride_estimate")
    NetworkRequest<PedalEstimate, HttpsErrorCodes> getRideEstimate(@QueryMap Map<String, String> params);
}
