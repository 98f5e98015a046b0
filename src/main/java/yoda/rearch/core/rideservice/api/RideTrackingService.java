/*
 * Declares the Retrofit endpoints used while a ride is booked or running: pre-cancel and cancel,
 * tracking, waypoint updates, pickup notes, repricing, and upload, download and delete calls for
 * documents. Every method except putUrl sends the user token in X-USER-TOKEN. Most paths start
 * with a slash, which Retrofit resolves from the host root and so ignores any path on the base
 * URL; the trackPip path is relative.
 */
package yoda.rearch.core.rideservice.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.UpdateDropLocationResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.track.PickupNotesRequest;
import yoda.rearch.models.track.PickupNotesResponse;
import yoda.rearch.models.track.RePricingRequest;
import yoda.rearch.models.track.RePricingResponse;
import yoda.rearch.models.track.VoiceNoteResponse;

public interface RideTrackingService {
    @POST("/v4/booking/pre_cancel")
    NetworkRequest<PreCancelResponse, HttpsErrorCodes> preCancel(@Body Map<String, String> cancelRequest,
            @Header("X-USER-TOKEN") String authToken);

    @GET("/api/v1/downloadLink")
    NetworkRequest<VoiceNoteResponse, HttpsErrorCodes> downloadLink(@QueryMap Map<String, String> downloadRequest,
            @Header("X-USER-TOKEN") String authToken);

    @PUT("/v3/booking/update/waypointsV3")
    NetworkRequest<UpdateDropLocationResponse, HttpsErrorCodes> updateWaypoints(
            @Body yoda.waypoints.model.UpdateWayPointsRequest updateRequest,
            @Header("X-USER-TOKEN") String authToken);

    /**
     * This DELETE carries its parameters in the query string because it sends no body.
     */
    @DELETE("/api/v1/deleteDocument")
    NetworkRequest<BasicResponse, HttpsErrorCodes> deleteDocument(@QueryMap Map<String, String> deleteRequest,
            @Header("X-USER-TOKEN") String authToken);

    /**
     * trackPip and track share TrackResponseModel and differ only in path.
     */
    @GET("v1/track/pip")
    NetworkRequest<TrackResponseModel, HttpsErrorCodes> trackPip(@QueryMap Map<String, String> trackRequest,
            @Header("X-USER-TOKEN") String authToken);

    @POST("/v4/booking/cancel")
    NetworkRequest<RideCancelResponse, HttpsErrorCodes> cancelRide(@Body Map<String, String> cancelRequest,
            @Header("X-USER-TOKEN") String authToken);

    @GET("/v1/track")
    NetworkRequest<TrackResponseModel, HttpsErrorCodes> track(@QueryMap Map<String, String> trackRequest,
            @Header("X-USER-TOKEN") String authToken);

    @POST("/v4/user/add_pickup_notes")
    NetworkRequest<PickupNotesResponse, HttpsErrorCodes> addPickupNotes(@Body PickupNotesRequest pickupNotesRequest,
            @Header("X-USER-TOKEN") String authToken);

    @GET("/api/v1/uploadLink")
    NetworkRequest<VoiceNoteResponse, HttpsErrorCodes> uploadLink(@QueryMap Map<String, String> uploadRequest,
            @Header("X-USER-TOKEN") String authToken);

    @POST("/v1/repricing")
    NetworkRequest<RePricingResponse, HttpsErrorCodes> repricing(@Body RePricingRequest repricingRequest,
            @Header("X-USER-TOKEN") String authToken);

    @PUT
    NetworkRequest<String, HttpsErrorCodes> putUrl(@Url String url, @Body RequestBody requestBody);
}
