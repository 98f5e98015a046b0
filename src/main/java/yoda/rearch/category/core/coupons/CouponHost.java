/*
 * Callbacks CouponSheetController makes on the screen that owns the coupon sheet. Only the
 * fragment, the bundle LiveData, onCancel and onApply must be implemented, and the rest have
 * defaults.
 */
package yoda.rearch.category.core.coupons;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import yoda.rearch.models.CouponApplyResponse;

public interface CouponHost {
    Fragment getFragment();
    MutableLiveData<Bundle> getBundleLiveData();
    void onCancel(CouponApplyResponse response);
    void onApply(CouponApplyResponse response);

    /**
     * No-op by default; the controller calls it last, after onApply and onCancel.
     */
    default void onCouponApplied(CouponApplyResponse response){

    }

    /**
     * Either this or shouldShowSheet returning true makes the controller open the coupon list
     * sheet instead of the manual one.
     */
    default boolean isManualMode() {
        return false;
    }

    default boolean shouldShowSheet() {
        return false;
    }
}
