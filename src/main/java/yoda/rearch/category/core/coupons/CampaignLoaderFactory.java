/*
 * Chooses the campaign loader for a service type. Outstation and local get offers-style loaders
 * whose category is fixed to the type name and which drop the campaign ids. Any other value,
 * including null, gets the coupon loader with the given category and ids.
 */
package yoda.rearch.category.core.coupons;

import com.lorvinor.customer.model.CustomerSession;

import java.util.ArrayList;

class CampaignLoaderFactory {

    public static BaseCouponLoader create(CustomerSession bookingContext, String serviceType,
                                          String category, String city, ArrayList<String> campaignIds) {
        if (serviceType != null) {
            switch (serviceType) {
                case "outstation":
                    return new OffersCampaignLoader(bookingContext, serviceType, "outstation", city);
                case "local":
                    return new LocalCampaignLoader(bookingContext, serviceType, "local", city);
                default:
                    return new CouponCampaignLoader(bookingContext, serviceType, category, city, campaignIds);
            }
        } else {
            // Null is handled outside the switch, since switching on a null String throws.
            return new CouponCampaignLoader(bookingContext, null, category, city, campaignIds);
        }
    }
}
