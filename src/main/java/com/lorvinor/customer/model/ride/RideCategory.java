package com.lorvinor.customer.model.ride;

import android.content.Context;

import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * What the confirmation panel keeps per category for the fare request and the booking: the
 * category and its ride type, the coupon, tip and seats chosen, the payment profile ("personal" or
 * "corporate"), and how its fare is shown (upfront city, share express flow, add-on text).
 */
public class RideCategory {

    public String mCategoryId;
    public String mRideType;
    public String mCouponCode;
    public String mTip;
    public int mSeatCount;
    public String mSelectedProfile = "personal";
    public ProfileItem mPaymentProfile;
    public boolean mIsUpFrontCity;
    public boolean mIsShareExpressNewFlow;
    public boolean mIsShowAddOnDetails;

    public static class RideCategoryBuilder {

        private final RideCategory category = new RideCategory();

        public RideCategoryBuilder(Context context) {
        }

        public RideCategoryBuilder setCategoryId(String categoryId) {
            category.mCategoryId = categoryId;
            return this;
        }

        public RideCategoryBuilder setRideType(String rideType) {
            category.mRideType = rideType;
            return this;
        }

        public RideCategoryBuilder setCouponCode(String couponCode) {
            category.mCouponCode = couponCode;
            return this;
        }

        public RideCategoryBuilder setUpFrontCity(boolean upFrontCity) {
            category.mIsUpFrontCity = upFrontCity;
            return this;
        }

        public RideCategoryBuilder setIsShareExpressNewFlow(boolean shareExpressNewFlow) {
            category.mIsShareExpressNewFlow = shareExpressNewFlow;
            return this;
        }

        public RideCategoryBuilder setIsShowAddOnText(boolean showAddOnText) {
            category.mIsShowAddOnDetails = showAddOnText;
            return this;
        }

        /** A corporate profile books as "corporate"; any other, or none, as "personal". */
        public RideCategoryBuilder setPaymentProfile(ProfileItem paymentProfile) {
            category.mPaymentProfile = paymentProfile;
            category.mSelectedProfile = paymentProfile != null && "corporate".equalsIgnoreCase(paymentProfile.profile)
                    ? "corporate" : "personal";
            return this;
        }

        public RideCategory build() {
            return category;
        }
    }
}
