package yoda.waypoints;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UpdateDropLocationResponse;

import retrofit2.http.Body;
import retrofit2.http.PUT;

import yoda.waypoints.model.UpdateWayPointsRequest;

/**
 * Stop changes of a running ride, on the same path the ride tracking service uses.
 */
public interface WayPointsApi {

    @PUT("/v3/booking/update/waypointsV3")
    NetworkRequest<UpdateDropLocationResponse, HttpsErrorCodes> updateWayPoints(@Body UpdateWayPointsRequest request);
}
