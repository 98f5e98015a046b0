/*
 * Loads side-menu campaigns through a ConnectCampaignDataProvider and exposes the result as
 * LiveData. loadSideMenuCampaigns builds query parameters from the session's city and country,
 * falling back to the user profile, and starts a fetch. The provider answers through
 * campaignCallback, which builds a CampaignFeedModel and hands it to campaignFeed, read through
 * getFeed. cancel stops the provider's work.
 */
package yoda.electric.prebook

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvinor.communicationhub.models.CampaignWrapper
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import java.util.Locale
import kotlin.collections.j_2
import yoda.rearch.core.AppServices
import yoda.rearch.core.rideservice.discovery.CampaignFeedModel
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider
import yoda.rearch.utils.InboxUtils
import yoda.utils.ObjectsUtils

class BrasaNixPreBookViewModel : ViewModel() {
    private val sessionInfo: LiveData<CustomerSession> = AppServices.self().getSessionInfo()
    private val userInfo: LiveData<UserProfile> = AppServices.self().getUserInfo()
    private val campaignFeed: MutableLiveData<CampaignFeedModel> = MutableLiveData()
    private val feedLiveData: LiveData<CampaignFeedModel> = campaignFeed
    private val dataProvider: ConnectCampaignDataProvider?
    private val campaignCallback: ConnectCampaignDataProvider.Callback =
        object : ConnectCampaignDataProvider.Callback {
            override fun onCampaignsLoaded(data: ArrayList<CampaignWrapper<Campaign>>) {
                // Starts empty so that a null or empty result skips bucketing and the feed falls
                // back to the raw data.
                var filteredCampaigns: ArrayList<CampaignWrapper<Campaign>> = arrayListOf()
                if (ObjectsUtils.hasItems(data)) {
                    j_2.z(data)
                    filteredCampaigns = InboxUtils.toBucketCampaigns(data)
                }
                val feed = CampaignFeedModel()
                feed.isLoading = false
                // If bucketing leaves nothing, the unfiltered list is used instead, so the feed
                // can still be empty.
                if (ObjectsUtils.hasItems(filteredCampaigns)) {
                    feed.campaigns = filteredCampaigns
                } else {
                    feed.campaigns = data
                }
                campaignFeed.q(feed)
            }
        }

    /**
     * Runs after campaignCallback is initialised, because property initialisers and init blocks
     * execute in declaration order; moving this above the callback would pass it uninitialised.
     */
    init {
        this.dataProvider = ConnectCampaignDataProvider(campaignCallback)
    }

    fun getFeed(): LiveData<CampaignFeedModel> {
        return feedLiveData
    }

    private fun getCity(): String? {
        // A non-empty session city wins; otherwise the profile city is used, which may be null.
        if (sessionInfo.getValue() != null && ObjectsUtils.isNonEmpty(
                sessionInfo.getValue()?.getCurrentCity()
            )
        ) {
            return sessionInfo.getValue()?.getCurrentCity()
        }
        return userInfo.getValue()?.getCity()
    }

    private fun getCountryCode(): String? {
        if (sessionInfo.getValue() != null && ObjectsUtils.isNonEmpty(
                sessionInfo.getValue()?.getCountryCode()
            )
        ) {
            return sessionInfo.getValue()?.getCountryCode()
        }
        return userInfo.getValue()?.getCountry()
    }

    private fun buildQueryParams(): Map<String, String> {
        val queryParams = HashMap<String, String>()
        val city = getCity()
        val countryCode = getCountryCode()
        // Locale.ROOT keeps upper-casing independent of the device locale, so "bengaluru" always
        // becomes "BENGALURU".
        if (city != null && !city.isEmpty()) {
            queryParams.put("city", city.uppercase(Locale.ROOT))
        }
        if (countryCode != null && !countryCode.isEmpty()) {
            queryParams.put("country_code", countryCode)
        }
        queryParams.put("app_version", "6.8.1")
        return queryParams
    }

    fun loadSideMenuCampaigns() {
        // forceRefresh(true) asks the provider for a new load on every call.
        val queryBuilder = ConnectCampaignDataProvider.QueryBuilder().placement("side_menu")
            .forceRefresh(true).queryParams(buildQueryParams())
        if (dataProvider != null) {
            dataProvider.fetch(queryBuilder)
        }
    }

    fun cancel() {
        if (dataProvider != null) {
            dataProvider.cancel()
        }
    }
}
