package com.lorvinor.customer.select.network;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.SelectMembershipResponse;
import com.lorvinor.customer.select.model.MembershipResponse;
import com.lorvinor.customer.select.model.PlanUpdateResponse;
import com.lorvinor.customer.select.model.SelectPackagesResponse;
import com.lorvinor.customer.select.model.SelectPurchaseResponse;
import com.lorvinor.customer.select.model.StartTrialDetailsResponse;
import com.lorvinor.customer.select.model.TrialResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The Select requests of the membership screens: the user's membership and subscriptions, the
 * packages on sale, a free trial, buying or changing a package and activating one. Each answer,
 * parsed into the class its screen reads, or the failure goes to the callback if it is still held.
 * No Select endpoint is named anywhere in the app; the paths here follow the names of the calls.
 */
public class SelectService {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/select/";

    private final Context context;

    public SelectService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The membership data the profile keeps (type, subscribed, expiry, links). */
    public void fetchSelectMembership(WeakReference<ResultCallback> callbackRef) {
        send(Request.Method.GET, "membership", new HashMap<String, String>(), SelectMembershipResponse.class,
                callbackRef, "select_membership");
    }

    /** The user's subscriptions and their packages. */
    public void fetchMemberships(WeakReference<ResultCallback> callbackRef, String tag) {
        send(Request.Method.GET, "subscriptions", new HashMap<String, String>(), MembershipResponse.class,
                callbackRef, tag);
    }

    /** The texts of the free trial offer, before it starts. */
    public void fetchTrialDetails(WeakReference<ResultCallback> callbackRef, String tag) {
        send(Request.Method.GET, "trial/details", new HashMap<String, String>(), StartTrialDetailsResponse.class,
                callbackRef, tag);
    }

    /** Starts the free trial, of the package and with the voucher given when there are. */
    public void startTrial(WeakReference<ResultCallback> callbackRef, String tag, String packageId,
                           String voucherCode) {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "package_id", packageId);
        putIfPresent(params, "voucher_code", voucherCode);
        send(Request.Method.POST, "trial/start", params, TrialResponse.class, callbackRef, tag);
    }

    /** Activates the package the user has. */
    public void activate(WeakReference<ResultCallback> callbackRef, String tag, String packageId) {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "package_id", packageId);
        send(Request.Method.POST, "package/activate", params, PlanUpdateResponse.class, callbackRef, tag);
    }

    /** The packages on sale, priced with the voucher when one is given. */
    public void fetchPackages(WeakReference<ResultCallback> callbackRef, String tag, String voucherCode,
                              String packageId) {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "voucher_code", voucherCode);
        putIfPresent(params, "package_id", packageId);
        send(Request.Method.GET, "packages", params, SelectPackagesResponse.class, callbackRef, tag);
    }

    /** Buys a package: the answer tells whether and how to pay. */
    public void purchasePackage(WeakReference<ResultCallback> callbackRef, String packageId, String voucherCode,
                                boolean isExpireSoon, String tag) {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "package_id", packageId);
        putIfPresent(params, "voucher_code", voucherCode);
        params.put("is_expire_soon", String.valueOf(isExpireSoon));
        send(Request.Method.POST, "package/purchase", params, SelectPurchaseResponse.class, callbackRef, tag);
    }

    /** Moves the user from one package to another. */
    public void changePackage(WeakReference<ResultCallback> callbackRef, String currentPackageId,
                              String packageId, String voucherCode, String tag) {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "current_package_id", currentPackageId);
        putIfPresent(params, "package_id", packageId);
        putIfPresent(params, "voucher_code", voucherCode);
        send(Request.Method.POST, "package/change", params, PlanUpdateResponse.class, callbackRef, tag);
    }

    private static void putIfPresent(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    private <T> void send(int method, String path, Map<String, String> params, Class<T> cls,
                          WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, method, BASE + path, params, cls, callbackRef, tag);
    }
}
