/*
 * Declares one Retrofit GET call to the drop-slots endpoint. The caller's map becomes query
 * parameters, and the reply is typed as DropSlotsModel.
 */
package com.lorvinor.customer.outstation.http;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.outstation.model.DropSlotsModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface DropSlotsApi {


    @GET("v4/ola_outstation/drop_slots")
    NetworkRequest<DropSlotsModel, HttpsErrorCodes> fetchDropSlots(@QueryMap Map<String, String> params);
}
