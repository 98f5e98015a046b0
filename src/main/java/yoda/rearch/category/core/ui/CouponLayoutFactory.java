package yoda.rearch.category.core.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Builds the coupon presenter for a layout type, handing each one the same fragment, bundle and
 * listener.
 */
public class CouponLayoutFactory {

    private Bundle bundle;
    private Fragment fragment;
    private ConfirmationPresenter.ConfirmationListener listener;

    public CouponLayoutFactory(Fragment fragment, Bundle bundle, ConfirmationPresenter.ConfirmationListener listener) {
        this.fragment = fragment;
        this.bundle = bundle;
        this.listener = listener;
    }

    public ConfirmationPresenter createLayout(String couponType, Boolean isCorp) {
        // couponType must not be null, since a switch on a null String throws
        // NullPointerException. Only "COUPON_LAYOUT" gives ApplyCouponLayout; any other value
        // gets the manual layout.
        switch (couponType) {
            case "COUPON_LAYOUT":
                return new ApplyCouponLayout(fragment, bundle, listener, isCorp);
            case "MANUAL_COUPON_LAYOUT":
            default:
                return new ManualCouponLayout(fragment, bundle, listener);
        }
    }
}
