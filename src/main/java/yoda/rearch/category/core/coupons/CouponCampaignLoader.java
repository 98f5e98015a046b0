/*
 * Loads three campaign lists for the coupon screen and writes them into LiveData supplied by the
 * caller. fetchCoupons stores the targets and starts the booking and promo queries together. The
 * offers query starts only from the booking callback, after the booking result arrives. Booking
 * results fill the primary stream; offers fill the secondary stream and the availability flag;
 * promo fills the tertiary stream. reset cancels all three providers.
 */
package yoda.rearch.category.core.coupons;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;

import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.utils.ObjectsUtils;

class CouponCampaignLoader extends BaseCouponLoader {

    /**
     * These targets stay null until fetchCoupons runs, and each callback checks them before
     * posting.
     */
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> offersCampaigns;
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> bookingCampaigns;
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> promoCampaigns;

    private MutableLiveData<Boolean> offersAvailable;

    /**
     * Posts a non-empty booking list, then starts the offers query whatever the count, so offers
     * still load when the booking list is empty.
     */
    private final ConnectCampaignDataProvider.ResultCallback bookingCallback = new ConnectCampaignDataProvider.ResultCallback() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> campaigns) {
            if (campaigns.size() > 0) {
                if (bookingCampaigns != null) {
                    bookingCampaigns.setValue(campaigns);
                }
            }
            loadOffers();
        }
    };

    /**
     * This callback always sets the flag: TRUE for a non-empty list and FALSE for an empty one. An
     * empty list leaves the secondary stream's earlier value untouched.
     */
    private final ConnectCampaignDataProvider.ResultCallback offersCallback = new ConnectCampaignDataProvider.ResultCallback() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> campaigns) {
            if (campaigns.size() > 0) {
                if (offersCampaigns != null) {
                    offersCampaigns.setValue(campaigns);
                }
            }
            if (offersAvailable != null) {
                if (campaigns.size() > 0) {
                    offersAvailable.setValue(Boolean.TRUE);
                } else {
                    offersAvailable.setValue(Boolean.FALSE);
                }
            }
        }
    };

    private final ConnectCampaignDataProvider.ResultCallback promoCallback = new ConnectCampaignDataProvider.ResultCallback() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> campaigns) {
            if (campaigns.size() > 0) {
                if (offersCampaigns != null) {
                    if (promoCampaigns != null) {
                        promoCampaigns.setValue(campaigns);
                    }
                }
            }
        }
    };

    /**
     * Each query has its own provider, created once per loader, so reset can cancel each of them
     * separately.
     */
    private ConnectCampaignDataProvider bookingProvider;
    private ConnectCampaignDataProvider offersProvider;
    private ConnectCampaignDataProvider promoProvider;

    CouponCampaignLoader(CustomerSession bookingContext, String type, String category, String city, ArrayList<String> campaignIds) {
        super(bookingContext, type, category, city, campaignIds);
        bookingProvider = new ConnectCampaignDataProvider(bookingCallback);
        offersProvider = new ConnectCampaignDataProvider(offersCallback);
        promoProvider = new ConnectCampaignDataProvider(promoCallback);
    }

    /**
     * Creates a query to load promo campaigns
     *
     * @return Query builder
     */
    private ConnectCampaignDataProvider.QueryBuilder buildPromoQuery() {
        return new ConnectCampaignDataProvider.QueryBuilder()
                .forPosition("promo")
                .withParams(buildQueryParams())
                .withCache(true);
    }

    /**
     * Creates a query to load offers screen campaigns for the given category
     *
     * @return Query builder
     */
    private ConnectCampaignDataProvider.QueryBuilder buildBookingQuery(String categoryId) {
        // For category book_any, in any letter case, and with campaign ids present, the query
        // selects campaigns by those ids as tags instead of by category; for example, BOOK_ANY
        // with ids x and y asks for tags x and y. Otherwise it uses the offers_screen position
        // scoped to the category.
        if ("book_any".equalsIgnoreCase(categoryId)
                && ObjectsUtils.isNotEmptyList(campaigns)) {
            return new ConnectCampaignDataProvider.QueryBuilder()
                    .forPosition("offers_screen").withTags(campaigns.toArray(new String[campaigns.size()]))
                    .withParams(buildQueryParams())
                    .withCache(true);
        }
        return new ConnectCampaignDataProvider.QueryBuilder()
                .forPosition("offers_screen",
                        categoryId)
                .withParams(buildQueryParams())
                .withCache(true);
    }

    private void loadOffers() {
        // Offers are selected by the offers_screen tag plus the category, unlike
        // buildBookingQuery, which uses offers_screen as a position.
        ConnectCampaignDataProvider.QueryBuilder builder = new ConnectCampaignDataProvider.QueryBuilder()
                .withTags("offers_screen")
                .withCategory(categoryId)
                .withParams(buildQueryParams()).withCache(true);
        offersProvider.fetchCampaigns(builder);
    }

    private void stopPromoProvider() {
        promoProvider.cancelFetch();
    }

    private void stopBookingProvider() {
        bookingProvider.cancelFetch();
    }

    private void stopOffersProvider() {
        offersProvider.cancelFetch();
    }

    @Override
    public void fetchCoupons(MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> primaryCampaigns,
                             MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> secondaryCampaigns,
                             MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> tertiaryCampaigns,
                             MutableLiveData<Boolean> isOfferReceived) {
        // The targets are stored before the providers start, because the callbacks read these
        // fields.
        this.bookingCampaigns = primaryCampaigns;
        this.offersCampaigns = secondaryCampaigns;
        this.promoCampaigns = tertiaryCampaigns;
        this.offersAvailable = isOfferReceived;
        bookingProvider.fetchCampaigns(buildBookingQuery(categoryId));
        promoProvider.fetchCampaigns(buildPromoQuery());
    }

    @Override
    public void reset() {
        // All three are cancelled, including the offers fetch that the booking callback may
        // already have started.
        stopBookingProvider();
        stopOffersProvider();
        stopPromoProvider();
    }
}
