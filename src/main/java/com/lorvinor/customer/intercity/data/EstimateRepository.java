/*
 * Gives the outstation screens one shared entry point for a picked cab's estimate and the
 * session's payment info. Estimate requests are forwarded unchanged to a RideEstimateApi built on
 * the app context. The session is read from the AppComponent the instance was built with.
 */
package com.lorvinor.customer.intercity.data;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.intercity.api.RideEstimateApi;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ResultCallback;

/**
 * The outstation estimate of a picked cab, asked through {@link RideEstimateApi}, and the payment
 * profile and corporate reasons of the session that go with it.
 */
public class EstimateRepository {

    /**
     * Shared across callers. It is replaced whenever getInstance receives a different component.
     */
    private static EstimateRepository instance;

    private final AppComponent appComponent;
    private final RideEstimateApi estimateApi;

    private EstimateRepository(AppComponent appComponent) {
        this.appComponent = appComponent;
        // The API is built on the app-wide context, not on any caller's context.
        this.estimateApi = new RideEstimateApi(OlaApp.appContext);
    }

    public static synchronized EstimateRepository getInstance(AppComponent appComponent) {
        // The component is compared by identity: the same component returns the cached instance,
        // and a different one builds a fresh repository, dropping the old one.
        if (instance == null || instance.appComponent != appComponent) {
            instance = new EstimateRepository(appComponent);
        }
        return instance;
    }

    /** The session's chosen payment profile and corporate reasons. */
    public CustomerSession getPaymentInfo() {
        // Read from the component on each call. Nothing is cached here.
        return appComponent.getSessionInfo();
    }

    public void fetchRideEstimate(ResultCallback callback, LatLng pickup, LatLng drop, String returnFlag, String categoryId,
                                  long pickupTime, String subCategoryId, String couponCode, String profile, int zoneId,
                                  int pickupPointId, String pickupMode, String corpReason, String expenseCode,
                                  String estimateHours) {
        // returnFlag fills the API's noOfDays argument, so it is sent as no_of_days when it is not
        // null.
        estimateApi.fetchEstimate(callback, pickup, drop, returnFlag, categoryId, pickupTime, subCategoryId, couponCode,
                profile, zoneId, pickupPointId, pickupMode, corpReason, expenseCode, estimateHours);
    }
}
