/*
 * Loads offers-screen campaigns for one category and posts a non-empty result into the caller's
 * primary stream. The secondary, tertiary and availability streams passed to fetchCoupons are
 * never written.
 */
package yoda.rearch.category.core.coupons;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;

import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.utils.ObjectsUtils;

class OffersCampaignLoader extends BaseCouponLoader {

    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> offersCampaigns;

    private ConnectCampaignDataProvider offersProvider;

    OffersCampaignLoader(CustomerSession bookingContext, String type, String category, String city) {
        super(bookingContext, type, category, city);
        // The method reference serves as the provider's result callback, so each result lands in
        // onOffersLoaded.
        offersProvider = new ConnectCampaignDataProvider(this::onOffersLoaded);
    }

    private ConnectCampaignDataProvider.QueryBuilder buildOffersQuery() {
        return new ConnectCampaignDataProvider.QueryBuilder()
                .forPosition("offers_screen",
                        categoryId)
                .withParams(buildQueryParams()).withCache(true);
    }

    /**
     * An empty result posts nothing, so the primary stream keeps whatever value it held before.
     */
    private void onOffersLoaded(ArrayList<ParsedCampaign<Campaign>> campaigns) {
        if (ObjectsUtils.isNotEmptyList(campaigns)) {
            if (offersCampaigns != null) {
                offersCampaigns.setValue(campaigns);
            }
        }
    }

    @Override
    public void fetchCoupons(MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> primaryCampaigns,
                             MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> secondaryCampaigns, MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> tertiaryCampaigns,
                             MutableLiveData<Boolean> isOfferReceived) {
        // The target is stored before fetching so the callback has a stream to post into.
        this.offersCampaigns = primaryCampaigns;
        offersProvider.fetchCampaigns(buildOffersQuery());
    }

    @Override
    public void reset() {
        offersProvider.cancelFetch();
    }
}
