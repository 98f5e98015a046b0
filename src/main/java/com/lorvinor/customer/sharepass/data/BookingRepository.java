package com.lorvinor.customer.sharepass.data;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.select.model.PassPaymentResponse;
import com.lorvinor.customer.share.models.CouponModel;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.models.PassHistoryResponse;
import com.lorvinor.customer.share.models.PassLandingResponse;
import com.lorvinor.customer.share.models.SharePassListResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The share pass requests: the share pass home (PassLandingResponse), the passes on sale in a city
 * (SharePassListResponse), buying one (PassPaymentResponse), applying a coupon or referral code to
 * them (CouponModel) and the user's past passes (PassHistoryResponse, by page); requests are
 * cancelled by tag. No share pass
 * endpoint is named anywhere in the app; the paths follow the names of the calls, beside the share
 * requests' v3/share/.
 */
public class BookingRepository {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/share_pass/";

    private final Context context;

    public BookingRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static BookingRepository getInstance(AppComponent component) {
        return component.getBookingRepository();
    }

    /** The session, for the user's city and the pass program bought into. */
    public CustomerSession getSessionInfo() {
        return CustomerSession.getInstance(context);
    }

    public void fetchPassPackages(WeakReference<ResultCallback> callbackRef, String city, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("city", city);
        CallbackRequests.send(context, Request.Method.GET, BASE + "packages", params,
                SharePassListResponse.class, callbackRef, tag);
    }

    /**
     * Buys a pass package, with the coupon or referral code applied (null for none), for the pass
     * program given.
     */
    public void purchasePass(WeakReference<ResultCallback> callbackRef, String packageId, String couponCode,
                             boolean isReferralCode, boolean autoRenew, String programName, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("package_id", packageId);
        if (couponCode != null) {
            params.put("coupon_code", couponCode);
        }
        params.put("is_referral_code", String.valueOf(isReferralCode));
        params.put("auto_renew", String.valueOf(autoRenew));
        if (programName != null) {
            params.put("program_name", programName);
        }
        CallbackRequests.send(context, Request.Method.POST, BASE + "purchase", params,
                PassPaymentResponse.class, callbackRef, tag);
    }

    public void applyCoupon(WeakReference<ResultCallback> callbackRef, String code, String city, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", code);
        params.put("city", city);
        CallbackRequests.send(context, Request.Method.POST, BASE + "coupon/apply", params,
                CouponModel.class, callbackRef, tag);
    }

    /**
     * Fetches the share pass home (PassLandingResponse) for the screen registered under the key;
     * unregistering drops its answer.
     */
    public void register(WeakReference<ResultCallback> callbackRef, String key) {
        CallbackRequests.send(context, Request.Method.GET, BASE + "landing", new HashMap<String, String>(),
                PassLandingResponse.class, callbackRef, key);
    }

    public void unregister(String key) {
        cancelRequests(key);
    }

    /** A page (from 1) of the user's past passes. */
    public void fetchPassHistory(WeakReference<ResultCallback> callbackRef, int pageNumber, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        CallbackRequests.send(context, Request.Method.GET, BASE + "history", params,
                PassHistoryResponse.class, callbackRef, tag);
    }

    /** Registers a pass by its code; the callback gets a NotifyPassPurchase. */
    public void registerPass(WeakReference<ResultCallback> callbackRef, String code, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        CallbackRequests.send(context, Request.Method.POST, BASE + "register", params,
                NotifyPassPurchase.class, callbackRef, tag);
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
