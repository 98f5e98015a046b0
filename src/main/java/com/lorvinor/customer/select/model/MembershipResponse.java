/*
 * Holds a membership reply as Gson maps it from JSON. It carries top-level flags and texts, a list
 * of Subscriptions, each with its own SubscriptionInfo and Details, and a separate list of
 * Details. The matching $$Parcelable classes copy these public fields into and out of a Parcel.
 * isValid accepts a reply only when its status reads success and at least one subscription is
 * present.
 */
package com.lorvinor.customer.select.model;

import java.util.ArrayList;

import com.lorvinor.annotations.Validatable;
import yoda.utils.StringUtils;

public class MembershipResponse implements Validatable {

    /**
     * Each SerializedName gives the JSON key for its field. Subscriptions uses the same key for
     * its own isOldSelectUser, read from the nested object.
     */
    @com.google.gson.annotations.SerializedName("is_old_user")
    public
    boolean isOldSelectUser;

    @com.google.gson.annotations.SerializedName("is_subscribed")
    public
    boolean isSubscribed;

    @com.google.gson.annotations.SerializedName("status")
    public
    String status;

    @com.google.gson.annotations.SerializedName("membership_text")
    public
    String mMembershipText;

    @com.google.gson.annotations.SerializedName("header")
    public
    String mSelectHeaderText;

    /**
     * Gson leaves this null when the key is absent, which makes isValid return false.
     */
    @com.google.gson.annotations.SerializedName("subscriptions")
    public
    ArrayList<Subscriptions> subscriptionsList;

    @com.google.gson.annotations.SerializedName("autorenew")
    public
    boolean autoRenew;

    @com.google.gson.annotations.SerializedName("tnc_text")
    public
    String tcText;

    @com.google.gson.annotations.SerializedName("current_package_id")
    public
    String mCurrentPkgId;

    @com.google.gson.annotations.SerializedName("footer_text")
    public
    String footerText;

    /**
     * This field has no SerializedName, so Gson matches it by its Java name, "detail", under the
     * default naming. Subscriptions.detailsList uses the same JSON key through its annotation.
     */
    public
    ArrayList<Details> detail;

    @com.google.gson.annotations.SerializedName("is_expired")
    public
    boolean isExpired;

    @com.google.gson.annotations.SerializedName("request_type")
    public String requestType;


    /**
     * Both conditions must hold. For example, status "SUCCESS" with one subscription passes
     * because the match ignores case, while "success" with an empty list or a null status fails.
     */
    @Override
    public boolean isValid() {
        if (status != null &&
                status.equalsIgnoreCase("success") &&
                subscriptionsList != null && !subscriptionsList.isEmpty()) {
            return true;
        }
        return false;
    }


    public static class Subscriptions {

        @com.google.gson.annotations.SerializedName("benefits_link")
        public
        String benefitsLink;

        @com.google.gson.annotations.SerializedName("is_old_user")
        public
        boolean isOldSelectUser;

        @com.google.gson.annotations.SerializedName("membership_text")
        public
        String membershipText;

        @com.google.gson.annotations.SerializedName("header")
        public
        String header;

        @com.google.gson.annotations.SerializedName("subscription_text")
        public
        String subscriptionText;

        @com.google.gson.annotations.SerializedName("renewal_date")
        public
        String mRenewalDate;

        @com.google.gson.annotations.SerializedName("start_date")
        public
        String mStartDate;

        @com.google.gson.annotations.SerializedName("expiry_date")
        public
        String expiryDate;

        /**
         * The nested "subscription" object becomes this SubscriptionInfo; it stays null when the
         * key is missing.
         */
        @com.google.gson.annotations.SerializedName("subscription")
        public
        SubscriptionInfo mSubscriptionInfo;

        @com.google.gson.annotations.SerializedName("current_package_id")
        public
        String currentPackageId;

        @com.google.gson.annotations.SerializedName("is_subscribed")
        public
        boolean isSubscribed;

        @com.google.gson.annotations.SerializedName("autorenew")
        public
        boolean autoRenew;

        @com.google.gson.annotations.SerializedName("icon_url")
        public
        String iconUrl;

        @com.google.gson.annotations.SerializedName("is_expired")
        public
        boolean isExpired;

        @com.google.gson.annotations.SerializedName("t_c_link")
        public
        String tncLink;

        @com.google.gson.annotations.SerializedName("tnc_text")
        public
        String tncText;

        @com.google.gson.annotations.SerializedName("can_upgrade")
        public
        boolean canUpgrade;

        @com.google.gson.annotations.SerializedName("is_active")
        public
        boolean isActive;

        @com.google.gson.annotations.SerializedName("logo_url")
        public
        String logoUrl;

        @com.google.gson.annotations.SerializedName("is_retail_plan")
        public
        boolean isRetailPlan;

        /**
         * Per-subscription details; the Details type is shared with the top-level detail list.
         */
        @com.google.gson.annotations.SerializedName("detail")
        public
        ArrayList<Details> detailsList;

        @com.google.gson.annotations.SerializedName("rides_left")
        public
        String ridesLeft;

        @com.google.gson.annotations.SerializedName("subscription_header")
        public
        String subscriptionHeader;


    }

    /**
     * Subscription Pack details
     */
    public static class Details {
        /**
         * Only benefitLink and benefitText carry JSON keys; title, value and benefit are matched
         * by their field names.
         */
        @com.google.gson.annotations.SerializedName("benefits_link")
        public String benefitLink;

        @com.google.gson.annotations.SerializedName("benefits_text")
        public String benefitText;

        public String title;
        public String value;
        public String benefit;

        /**
         * Both title and value must pass StringUtils.isNotEmpty; benefit, benefitLink and
         * benefitText are not checked.
         */
        public boolean isValid() {
            return StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(value);
        }
    }

    /**
     * Maps the "package" and "text" keys of the nested "subscription" object.
     */
    public static class SubscriptionInfo {
        @com.google.gson.annotations.SerializedName("package")
        public String mSubscriptionPkg;

        @com.google.gson.annotations.SerializedName("text")
        public String mSubscriptionText;
    }

}
