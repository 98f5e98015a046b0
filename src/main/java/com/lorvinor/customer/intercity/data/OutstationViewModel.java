package com.lorvinor.customer.intercity.data;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.outstation.model.DropSlotsModel;
import com.lorvinor.customer.outstation.model.OutstationCabOptionModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The outstation cab picker's requests: the cabs, trip types and times for a pickup and drop, and
 * the return slots after a pickup time.
 */
public interface OutstationViewModel {

    @GET("v4/ola_outstation/cab_options")
    NetworkRequest<OutstationCabOptionModel, HttpsErrorCodes> fetchCabOptions(@QueryMap Map<String, String> params);

    @GET("v4/ola_outstation/drop_slots")
    NetworkRequest<DropSlotsModel, HttpsErrorCodes> fetchDropSlots(@QueryMap Map<String, String> params);
}
