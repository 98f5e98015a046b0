/*
 * Declares the four HTTP endpoints of the corporate profile flow as a Retrofit interface whose
 * methods return NetworkRequest objects; nothing is sent until CorpProfileRepo enqueues them.
 */
package yoda.rearch.corp.setup;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.models.corp.CorpProfileUpdateRequest;
import yoda.rearch.models.corp.CorpProfileUpdateResponse;
import yoda.rearch.models.corp.CorpResendLinkResponse;
import yoda.rearch.models.corp.CorporateDetailsResponse;

public interface CorpProfileService {

    @GET("v4/payment/instrument_list")
    NetworkRequest<InstrumentListResponse, HttpsErrorCodes> fetchInstrumentList(@QueryMap Map<String, String> reqParams);

    /**
     * Retrofit omits the X-USER-TOKEN header when geoToken is null instead of sending an empty
     * one.
     */
    @GET("v3/corporate/get_corp_profile_details")
    NetworkRequest<CorporateDetailsResponse, HttpsErrorCodes> fetchCorpDetails(@QueryMap Map<String, String> reqParams,
                                                         @Header("X-USER-TOKEN") String geoToken);

    /**
     * The whole CorpProfileUpdateRequest goes in the POST body, so its fields carry the data
     * rather than query parameters.
     */
    @POST("v3/corporate/update_corp_profile")
    NetworkRequest<CorpProfileUpdateResponse, HttpsErrorCodes> updateCorpDetails(@Body CorpProfileUpdateRequest updateRequest,
                                                            @Header("X-USER-TOKEN") String geoToken);

    @GET("v3/corporate/resend_link")
    NetworkRequest<CorpResendLinkResponse, HttpsErrorCodes> resendVerification(@QueryMap Map<String, String> reqParams,
                                                          @Header("X-USER-TOKEN") String geoToken);

}
