/*
 * Adapts CityTaxiRetryFragment for outstation bookings. The factory packs the retry details into
 * the argument bundle with the parent category fixed to "outstation", and each analytics event
 * carries that same category. Auto-retry relaunches booking through a deep link built from the
 * pickup and drop stored in configProvider, then posts the cancel event; dismissal posts only the
 * cancel event.
 */
package com.lorvinor.customer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.utils.DeepLinkLauncher;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
public class OutstationRetryFragment extends CityTaxiRetryFragment {

    public static OutstationRetryFragment newInstance(AbstractRetryFragment.RetryListener retryListener,
                                                      String categoryId, LatLng pickup,
                                                      String pickupAddressTxt, String dropAddressTxt,
                                                      int eta, boolean isRideNow, String categoryName,
                                                      String appliedCoupon, String city, String eta_display) {

        OutstationRetryFragment retryFragment = new OutstationRetryFragment();
        // The listener is set on the instance rather than in the bundle, so it is not carried over
        // when the system recreates the fragment from its arguments.
        retryFragment.retryListener = retryListener;
        Bundle bundle = new Bundle();
        bundle.putString("retry_category_id", categoryId);
        bundle.putString("parent_category_id", "outstation");
        bundle.putString("retry_display_eta", eta_display);
        // A Bundle cannot hold a LatLng, so the pickup point is stored as two doubles.
        bundle.putDouble("retry_pickup_lat", pickup.latitude);
        bundle.putDouble("retry_pickup_lng", pickup.longitude);
        bundle.putString("pickup_address", pickupAddressTxt);
        bundle.putString("drop_address", dropAddressTxt);
        // The eta argument is stored under the key "retry_source".
        bundle.putInt("retry_source", eta);
        bundle.putBoolean("retry_is_ride_now", isRideNow);
        bundle.putString("retry_catrgory_name", categoryName);
        bundle.putString("retry_applied_coupon", appliedCoupon);
        bundle.putString("retry_city", city);
        retryFragment.setArguments(bundle);
        return retryFragment;
    }

    @Override
    public void trackCancelConfirm(String confirmText) {
        Map<String, String> props = new HashMap<>();
        props.put("CTA", confirmText);
        props.put("category", "outstation");
        Analytics.trackEvent("booking_request_cancel_retryscreen_confirmpopup", props);
    }

    @Override
    public void trackRetryShown() {
        Map<String, String> props = new HashMap<>();
        props.put("category", "outstation");
        props.put("AB_test_value", getCancelButtonLabel());
        Analytics.trackEvent("booking_request_cancel_retryscreen", props);
    }

    @Override
    public void onAutoRetry() {
        String category = "outstation";
        DeepLinkInfo deepLinkInfo = configProvider.getDeepLinkInfo();
        // bk_act is "rn" for ride-now and "rl" otherwise. Both addresses are passed through
        // Uri.encode, while the coordinates are appended as they are.
        Uri uri = Uri.parse("rideapp://app/launch?landing_page=bk&bk_act="+ (isRideNow ? "rn" : "rl") + "&category=" + category +
                "&lat=" + deepLinkInfo.getDeepLinkPickLat() + "&lng=" + deepLinkInfo.getDeepLinkPickLng() +
                "&address=" + Uri.encode(deepLinkInfo.getAddress()) + "&drop_lat=" + deepLinkInfo.getDeepLinkDropLat() +
                "&drop_lng=" + deepLinkInfo.getDeepLinkDropLng() + "&drop_address=" + Uri.encode(deepLinkInfo.getDeepLinkDropAddress()));
        DeepLinkLauncher.launch(getContext(), uri, true);
        // Posts the cancel event after the relaunch has been started.
        postCancelEvent();
    }

    @Override
    public void onDismissed() {
        postCancelEvent();
    }

    /** Takes the retry view off the screen, for a dialog shown in its place. */
    public void hideRetryView() {
        View view = getView();
        // getView is null before the view is created and after it is destroyed, so the call does
        // nothing in those states.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
