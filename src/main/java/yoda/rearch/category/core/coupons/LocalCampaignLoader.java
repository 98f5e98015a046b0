/*
 * Adds nothing to the offers loader, so local loads behave like outstation ones apart from the
 * category passed in.
 */
package yoda.rearch.category.core.coupons;

import com.lorvinor.customer.model.CustomerSession;

public class LocalCampaignLoader extends OffersCampaignLoader {

    public LocalCampaignLoader(CustomerSession bookingContext, String type, String category, String city) {
        super(bookingContext, type, category, city);
    }
}
