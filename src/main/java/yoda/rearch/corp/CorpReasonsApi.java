/*
 * Declares the Retrofit endpoints for saving a corporate ride's reason and for searching corporate
 * expense codes. Each returns a NetworkRequest typed with the success body and HttpsErrorCodes as
 * the error body.
 */
package yoda.rearch.corp;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.CorporateExpenseResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.models.corp.CorpReasonUpdateRequest;
import yoda.rearch.models.corp.CorpReasonUpdateResponse;

public interface CorpReasonsApi {

    /**
     * The request object is sent as the JSON body, and the string passed second goes out as the
     * X-USER-TOKEN header.
     */
    @POST("v3/corporate/update_corp_ride_reason")
    NetworkRequest<CorpReasonUpdateResponse, HttpsErrorCodes> updateCorpReason(@Body CorpReasonUpdateRequest request
            , @Header("X-USER-TOKEN") String bookingId);

    /**
     * Each map entry becomes one query parameter, so a key left out of the map is not sent at all.
     */
    @GET("v3/corporate/get_corp_expense_codes")
    NetworkRequest<CorporateExpenseResponse, HttpsErrorCodes> fetchExpenseCodes(@QueryMap Map<String, String> params,
                                                                                                @Header("X-USER-TOKEN") String bookingId);

}
