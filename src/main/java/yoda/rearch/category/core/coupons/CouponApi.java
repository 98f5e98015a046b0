/*
 * Declares the two coupon endpoints as Retrofit calls that return the app's NetworkRequest
 * wrapper, each carrying the user token in the X-USER-TOKEN header.
 */
package yoda.rearch.category.core.coupons;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.models.CouponApplyResponse;

public interface CouponApi {

    /**
     * Verify posts its parameters as a body, while apply sends them as query parameters on a GET.
     */
    @POST("v4/booking/coupon/verify/bulk")
    NetworkRequest<CouponApplyResponse, HttpsErrorCodes> verifyCouponBulk(@Body Map<String, Object> params, @Header("X-USER-TOKEN") String auth);

    @GET("v3/booking/coupon/apply")
    NetworkRequest<CouponApplyResponse, HttpsErrorCodes> applyCoupon(@QueryMap Map<String, Object> params, @Header("X-USER-TOKEN") String auth);
}
