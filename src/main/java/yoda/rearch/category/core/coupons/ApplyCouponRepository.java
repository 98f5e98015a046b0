/*
 * Sends coupon apply and verify requests through the coupon API, turns each reply into a Resource
 * posted on one of two LiveData streams, and logs a coupon analytics event for every outcome. Each
 * call first posts a loading state and then enqueues the request; its callback posts either
 * success or failure. Apply and verify have separate streams, so a caller can watch both at once.
 * A second call of the same kind overwrites the earlier state on its stream. Both request paths
 * share the one API service and the error-text and analytics helpers.
 */
package yoda.rearch.category.core.coupons;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.payment.CouponAnalytics;
import yoda.utils.ObjectsUtils;

public class ApplyCouponRepository {

    private MutableLiveData<Resource<CouponApplyResponse, HttpsErrorCodes>> verifyResult = new MutableLiveData<>();
    private MutableLiveData<Resource<CouponApplyResponse, HttpsErrorCodes>> applyResult = new MutableLiveData<>();
    /**
     * The service is built once per repository from the BookingRepository singleton, so every
     * request here goes through that repository's client setup.
     */
    private CouponApi couponApi = BookingRepository.getInstance().createService(CouponApi.class);


    /**
     * Picks the first non-empty value of text, then message, then reason, so an error with empty
     * text but a message yields the message. Returns null when errorCodes is null or all three are
     * empty.
     */
    private String extractErrorText(HttpsErrorCodes errorCodes) {
        String errorMessage = null;
        if (ObjectsUtils.isNonNull(errorCodes)) {
            if (ObjectsUtils.isNotEmpty(errorCodes.getText())) {
                errorMessage = errorCodes.getText();
            } else if (ObjectsUtils.isNotEmpty(errorCodes.getMessage()))
                errorMessage = errorCodes.getMessage();
            else if (ObjectsUtils.isNotEmpty(errorCodes.getReason()))
                errorMessage = errorCodes.getReason();
        }
        return errorMessage;
    }

    /**
     * Logs a FAILURE apply-response event; errorMessage may be null when the error carried no
     * text.
     */
    private void recordFailure(String couponCode, String errorMessage, boolean isAnalyticsEnabled) {
        CouponAnalytics.trackApplyResponse(couponCode, "FAILURE",
                errorMessage,
                isAnalyticsEnabled);
    }

    private void recordSuccess(String couponCode, boolean isAnalyticsEnabled) {
        CouponAnalytics.trackApplyResponse(couponCode, "SUCCESS",
                null,
                isAnalyticsEnabled);
    }

    public void applyCoupon(@NonNull final Map<String, Object> params,
                            String userToken,
                            final boolean isAnalyticsEnabled) {
        // The cast assumes the caller put a String under coupon_code. Another type there throws
        // ClassCastException, and a missing key gives null, which is then passed on to analytics.
        final String couponCode = (String) params.get("coupon_code");
        // Loading is posted before the request is enqueued so observers see it ahead of any
        // result; because setValue is used, these calls and the callbacks below must run on the
        // main thread.
        getApplyResult().setValue(Resource.loading());
        couponApi.applyCoupon(params, userToken).enqueue("APPLY_COUPON",
                new ResponseCallback<CouponApplyResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
                        recordFailure(couponCode, extractErrorText(errorCodes), isAnalyticsEnabled);
                        getApplyResult().setValue(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(CouponApplyResponse response) {
                        // The two checks are separate: isValid() decides whether the Resource is
                        // success or failure, while getValid() only picks the analytics outcome. A
                        // reply with isValid() true and getValid() false or null is logged as
                        // FAILURE but still posted as success, so observers must check the flag
                        // themselves.
                        if (response.isValid()) {
                            if (response.getValid() != null && response.getValid()) {
                                recordSuccess(couponCode, isAnalyticsEnabled);
                            } else
                                recordFailure(couponCode, response.getFailureMessage(), isAnalyticsEnabled);
                            getApplyResult().setValue(Resource.success(response));
                        } else {
                            // An invalid reply is turned into an error object built from its
                            // header and failure message, so observers get the same failure shape
                            // as for a network error.
                            HttpsErrorCodes errorCodes = new HttpsErrorCodes(response.getHeader(), response.getFailureMessage());
                            recordFailure(couponCode, errorCodes.getText(), isAnalyticsEnabled);
                            getApplyResult().setValue(Resource.failure(errorCodes));
                        }
                    }
                });
    }

    public MutableLiveData<Resource<CouponApplyResponse, HttpsErrorCodes>> getApplyResult() {
        if (applyResult == null) {
            applyResult = new MutableLiveData<>();
        }
        return applyResult;
    }

    public MutableLiveData<Resource<CouponApplyResponse, HttpsErrorCodes>> getVerifyResult() {
        if (verifyResult == null) {
            verifyResult = new MutableLiveData<>();
        }
        return verifyResult;
    }

    public void verifyCoupon(@NonNull final Map<String, Object> params, String userToken,
                             final boolean isAnalyticsEnabled) {
        final String couponCode = (String) params.get("coupon_code");
        getVerifyResult().setValue(Resource.loading());
        // Mirrors applyCoupon step for step, but it calls the bulk verify endpoint, tags the
        // request VERIFY_COUPON and posts to the verify stream.
        couponApi.verifyCouponBulk(params, userToken).enqueue("VERIFY_COUPON",
                new ResponseCallback<CouponApplyResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
                        recordFailure(couponCode, extractErrorText(errorCodes), isAnalyticsEnabled);
                        getVerifyResult().setValue(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(CouponApplyResponse response) {
                        if (response.isValid()) {
                            if (response.getValid() != null && response.getValid()) {
                                recordSuccess(couponCode, isAnalyticsEnabled);
                            } else
                                recordFailure(couponCode, response.getFailureMessage(), isAnalyticsEnabled);
                            getVerifyResult().setValue(Resource.success(response));
                        } else {
                            HttpsErrorCodes errorCodes = new HttpsErrorCodes(response.getHeader(), response.getFailureMessage());
                            recordFailure(couponCode, errorCodes.getText(), isAnalyticsEnabled);
                            getVerifyResult().setValue(Resource.failure(errorCodes));
                        }
                    }
                });
    }
}
