package com.lorvinor.customer.network.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.OlaPassHomeResponse;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PackageSelectionResponse;
import com.lorvinor.customer.model.olapass.PassHistoryResponse;
import com.lorvinor.customer.model.olapass.PassPackageResponse;
import com.lorvinor.customer.model.olapass.PassPurchaseResponse;
import com.lorvinor.customer.model.olapass.PassResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The pass screens' calls: the landing page (the user's and recommended passes of a city), the
 * packages of a pass type, one package, a coupon on a package, the bill of a purchase, the pass
 * history and the auto-renew switch of a pass. Each takes the screen's values as they are.
 */
public interface OlaPassService {

    @GET("v1/ola_pass/active_recommend_passes")
    NetworkRequest<OlaPassHomeResponse, HttpsErrorCodes> getActiveRecommendedPasses(@QueryMap Map<String, String> params);

    @GET("v1/ola_pass/pass_packages")
    NetworkRequest<PassPackageResponse, HttpsErrorCodes> getPassPackages(@QueryMap Map<String, String> params);

    @GET("v1/ola_pass/get_package_details")
    NetworkRequest<PackageDetails, HttpsErrorCodes> getPackageDetails(@QueryMap Map<String, String> params);

    @POST("v1/ola_pass/verify_package_code")
    NetworkRequest<PackageSelectionResponse, HttpsErrorCodes> verifyPackageCode(@Body Map<String, String> params);

    @POST("v1/ola_pass/initiate_bill")
    NetworkRequest<PassPurchaseResponse, HttpsErrorCodes> initiateBill(@Body Map<String, String> params);

    @GET("v1/ola_pass/pass_history")
    NetworkRequest<PassHistoryResponse, HttpsErrorCodes> fetchPassHistory(@QueryMap Map<String, String> params);

    @POST("v1/ola_pass/update_autorenew")
    NetworkRequest<PassResponse, HttpsErrorCodes> updateAutoRenew(@Body Map<String, String> params);
}
