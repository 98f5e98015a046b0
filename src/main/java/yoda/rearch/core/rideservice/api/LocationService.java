/*
 * Declares Retrofit endpoints for location work: waypoint directions, place and free-text search,
 * reverse geocoding, pickup suggestions, and an acknowledgement of a booking update. No method
 * here adds an X-USER-TOKEN header, and each path is relative to the base URL. Error bodies parse
 * into HttpsErrorCodes, except for place search and the booking acknowledgement, which have their
 * own failure models.
 */
package yoda.rearch.core.rideservice.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SearchResultResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.editpickup.model.BookingUpdateRequest;
import yoda.editpickup.model.UpdateBookingAckResponse;
import yoda.rearch.core.rideservice.search.PickupSuggestionsResponse;
import yoda.rearch.models.ReverseGeoCodeModel;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.models.PlaceFailureResponse;
import yoda.waypoints.model.DirectionsData;
import yoda.waypoints.model.WayPointsRoute;

public interface LocationService {
    @POST("v3/location/waypoint_directions")
    NetworkRequest<DirectionsData, HttpsErrorCodes> getWaypointDirections(@Body WayPointsRoute wayPointsRoute);

    @GET("v1/location/places")
    NetworkRequest<ZoneResponse, PlaceFailureResponse> searchPlaces(@QueryMap Map<String, String> placesRequest);

    @GET("v3/location/new_search")
    NetworkRequest<SearchResultResponse, HttpsErrorCodes> newSearch(@QueryMap Map<String, String> searchRequest);

    @POST("v3/booking/update_booking_ack")
    NetworkRequest<UpdateBookingAckResponse, GenericResponse> updateBookingAck(
            @Body BookingUpdateRequest updateBookingRequest);

    /**
     * The map's values are Objects, so Retrofit turns each into query text through its string
     * converter, which by default uses toString.
     */
    @GET("v3/location/get_reverse_geocode")
    NetworkRequest<ReverseGeoCodeModel, HttpsErrorCodes> reverseGeocode(@QueryMap Map<String, Object> geocodeRequest);

    @GET("v3/location/pickup_suggestions")
    NetworkRequest<PickupSuggestionsResponse, HttpsErrorCodes> getPickupSuggestions(
            @QueryMap Map<String, String> suggestionsRequest);
}
