/*
 * Sends coupon-related analytics events. Every method builds a new HashMap and first fills in the
 * common user, device, session and platform params through BaseAnalyticsParams. It then adds its
 * event-specific keys and passes the map to Analytics.trackEvent under a fixed event name. The
 * event keys never match the common ones, so nothing is overwritten. The methods keep no state and
 * can be called in any order.
 */
package yoda.rearch.payment;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.utils.ObjectsUtils;

public class CouponAnalytics {
    public static void trackApplyResponse(String couponCode, String couponStatus, String errorMessage, boolean isAppliedFromSheet) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        // coupon_code is left out for an empty code, while status, failure_reason and method are
        // always sent.
        if (ObjectsUtils.isNotEmpty(couponCode)) {
            m.put("coupon_code", couponCode);
        }
        m.put("status", couponStatus);
        m.put("failure_reason", StringUtils.safeString(errorMessage));
        // method tells a pick from the coupon sheet ("coupon_sheet") apart from a typed code
        // ("text_entered").
        m.put("method", isAppliedFromSheet ? "coupon_sheet" : "text_entered");
        Analytics.trackEvent("coupon_apply_response", m);
    }

    public static void trackApplyClick(ParsedCampaign<Campaign> couponCampaign, String bookingId) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        // couponCampaign must not be null here, because getCampaignId is called on it before the
        // null check in getCouponCode is reached.
        m.put("campaign_id", couponCampaign.getCampaignId());
        m.put("booking_id", bookingId);
        if (ObjectsUtils.isNotEmpty(getCouponCode(couponCampaign))) {
            m.put("coupon_code", getCouponCode(couponCampaign));
        }
        Analytics.trackEvent("coupon_apply_click", m);
    }

    public static void trackSheetShown(int availableCoupons, String source_page, String category,
                                       String selected_category_coupons, String other_category_coupons) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        // The count is sent as a decimal string, so 4 becomes "4".
        m.put("available_coupons", String.valueOf(availableCoupons));
        m.put("source", StringUtils.safeString(source_page));
        m.put("category", StringUtils.safeString(category));
        m.put("selected_category_coupons", StringUtils.safeString(selected_category_coupons));
        m.put("other_category_coupons", StringUtils.safeString(other_category_coupons));
        Analytics.trackEvent("coupon_sheet_shown", m);
    }

    public static void trackManualApplyClick(String couponCode, String bookingId) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        m.put("coupon_code", couponCode);
        m.put("booking_id", bookingId);
        Analytics.trackEvent("manual_coupon_apply_click", m);
    }

    /**
     * Returns null only for a null campaign; otherwise follows the rule campaign, its attributes
     * and its coupon down to the code.
     */
    private static String getCouponCode(ParsedCampaign<Campaign> couponCampaign) {
        return couponCampaign != null ? couponCampaign.getRuleCampaign().attributes.coupon.code : null;
    }

    public static void trackManualSheetShown(int availableCoupons, String pageApplySmartCredit, String category) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        m.put("available_coupons", String.valueOf(availableCoupons));
        // source is written as given, unlike category, so its value can be null.
        m.put("source", pageApplySmartCredit);
        m.put("category", StringUtils.safeString(category));
        Analytics.trackEvent("manual_coupon_sheet_shown", m);
    }

    /**
     * The manual coupon sheet opened with a coupon already picked: its position in the list and
     * its code.
     */
    public static void trackManualCouponShown(int selectedIndex, String couponCode, String category) {
        HashMap<String, String> m = new HashMap<String, String>();
        BaseAnalyticsParams.addCommonParams(m);
        // The index is sent as a decimal string, so the first position 0 becomes "0".
        m.put("selected_index", String.valueOf(selectedIndex));
        m.put("coupon_code", StringUtils.safeString(couponCode));
        m.put("category", StringUtils.safeString(category));
        Analytics.trackEvent("manual_coupon_shown", m);
    }
}
