/*
 * Retrofit endpoints for order details, the rides list and ride history. Each takes its query
 * parameters as a map built by Helper and returns a NetworkRequest typed with the response model
 * and HttpsErrorCodes.
 */
package yoda.rearch.myrides;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.ixtatix.network.NetworkRequest;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import yoda.rearch.models.myrides.HistoryDetailsModel;
import yoda.rearch.models.myrides.MyRidesListModel;

public interface MyRidesApi {
    @GET("v2/order/info")
    NetworkRequest<HistoryDetailsModel, HttpsErrorCodes> fetchOrderInfo(@QueryMap Map<String, String> params);

    @GET("v3/rides/list")
    NetworkRequest<MyRidesListModel, HttpsErrorCodes> fetchRidesList(@QueryMap Map<String, String> params);

    @GET("v3/rides/history")
    NetworkRequest<MyRidesListModel, HttpsErrorCodes> fetchRidesHistory(@QueryMap Map<String, String> params);

}
