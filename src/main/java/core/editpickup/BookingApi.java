package core.editpickup;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import retrofit2.http.Body;
import retrofit2.http.POST;
import yoda.editpickup.model.BookingUpdateRequest;
import yoda.editpickup.model.UpdateBookingAckResponse;

/**
 * The booking update of the edit pickup screen: the request (its type, the booking and the new
 * pickup as its payload) at the v3/booking/update_booking_ack the screen names, acknowledged with
 * its status and texts.
 */
public interface BookingApi {

    @POST("v3/booking/update_booking_ack")
    NetworkRequest<UpdateBookingAckResponse, HttpsErrorCodes> updateBooking(@Body BookingUpdateRequest request);
}
