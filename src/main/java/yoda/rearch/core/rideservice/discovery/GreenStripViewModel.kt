/*
 * Loads campaigns tagged "home_tab_strip" through ConnectCampaignDataProvider and publishes them
 * as a CampaignFeedModel from getFeed(). On load the cards are shuffled and then bucketed by
 * InboxUtils, falling back to the shuffled list when bucketing yields nothing.
 * filterGreenStripData works on a list the caller passes in. It keeps campaigns whose rules match
 * the session's city, country and app version, then groups them by the position of their service
 * type in the given tab list. It also stores that tab list, which publishDownArrow later needs to
 * turn campaign service ids back into tab ids. So filterGreenStripData must run before
 * updateDownArrow can publish anything.
 */
package yoda.rearch.core.rideservice.discovery

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lorvinor.communicationhub.models.BaseRuleCampaign
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.communication_hub.Campaign

import java.util.Locale

import yoda.rearch.core.BookingRepository
import yoda.rearch.core.LifecycleViewModel
import yoda.rearch.core.rideservice.discovery.cards.GreenStrip
import yoda.rearch.core.rideservice.discovery.cards.GreenStrip.GreenStripDownArrowData
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider.ResultCallback
import yoda.rearch.models.TabData
import yoda.rearch.utils.InboxUtils
import yoda.utils.ObjectsUtils

class GreenStripViewModel(application: Application) : LifecycleViewModel(application) {

    /**
     * Set only by filterGreenStripData. While it is null, publishDownArrow publishes nothing.
     */
    private var tabs: List<TabData>? = null
    private var refreshing = false
    private val stripTabId = "home_tab_strip"
    private var feedData = MutableLiveData<CampaignFeedModel>()
    private var visible: Boolean = true
    private var downArrowData: MutableLiveData<GreenStripDownArrowData> = MutableLiveData()
    private var dataProvider: ConnectCampaignDataProvider? = null

    fun getFeed(): LiveData<CampaignFeedModel> {
        return feedData
    }
    /**
     * The callback is created once, so each loadCampaigns result lands here. feedData.value is set
     * directly, which LiveData allows only on the main thread.
     */
    init {
        dataProvider = ConnectCampaignDataProvider(object : ResultCallback {
            override fun onCampaignsLoaded(feedCards: ArrayList<ParsedCampaign<Campaign>>) {
                var bucketedCards = ArrayList<ParsedCampaign<Campaign>>()
                if (ObjectsUtils.isNotEmptyList(feedCards)) {
                    // Shuffles the provider's list in place, so the order changes on every load.
                    feedCards.shuffle()
                    bucketedCards = InboxUtils.toBucketCampaigns(feedCards)
                }
                feedData.value = CampaignFeedModel().apply {
                    // When feedCards is empty, bucketedCards stays empty, so an empty list is
                    // published.
                    this.cards = if (ObjectsUtils.isNotEmptyList(bucketedCards)) bucketedCards else feedCards
                }
            }
        })
    }

     /**
      * Compares only the sizes of the two lists, not their contents.
      */
     fun <T> hasSameSize(
        first: ArrayList<T>,
        second: ArrayList<T>
    ): Boolean {
        return first.size == second.size
    }

    /**
     * Keeps the input order. A campaign with no ruleCampaign or an empty rules list is dropped,
     * not kept.
     */
    private fun filterByRules(campaignData: ArrayList<ParsedCampaign<Campaign>>?): ArrayList<ParsedCampaign<Campaign>> {
        val filteredCampaigns = ArrayList<ParsedCampaign<Campaign>>()
        if (campaignData.isNullOrEmpty()) return filteredCampaigns
        campaignData.indices.forEach { index ->
            if (ObjectsUtils.isNotNull(campaignData[index].ruleCampaign) && ObjectsUtils.isNotEmptyList(campaignData[index].ruleCampaign.rules)) {
                val rules = campaignData[index].ruleCampaign.rules
                if (matchesRules(rules))
                    filteredCampaigns.add(campaignData[index])
            }
        }
        return filteredCampaigns
    }

    /**
     * Rules are combined with OR and the attributes inside a rule with AND. For example, if rule A
     * needs city=X and the session city differs, while rule B needs a country_code equal to the
     * session's, the result is true. The result is also true for an empty rules list, for a rule
     * with null attributes, and for a rule whose attributes are all service_type ones. The query
     * params are built once for each call.
     */
    fun matchesRules(rules: List<BaseRuleCampaign.Rules>): Boolean {
        val queryParams = buildQueryParams()
        var matchesAnyRule = true
        for (rule in rules) {
            matchesAnyRule = true
            val attributes = rule.attributes
            if (attributes != null) {
                // Stops at the first non-matching attribute; service type attributes are not checked here
                for (attribute in attributes) {
                    val key = attribute.key
                    val queryValue = queryParams[key]
                    if (!key.contains("service_type")) {
                        matchesAnyRule = queryParams.containsKey(key) && attribute.matches(queryValue)
                    }
                    if (!matchesAnyRule) break
                }
            }
            if (matchesAnyRule) break
        }
        return matchesAnyRule
    }

    /**
     * A key is left out when the session or its field is null, so any rule attribute on that key
     * then fails.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val customerSession =
            BookingRepository.getInstance().detailsLive.value as CustomerSession?
        val queryParams = HashMap<String, String>()
        var city: String? = customerSession?.currentCity
        var country: String? = customerSession?.countryCode

        city?.let {
            // City is upper-cased with the default locale, so rule values are compared against the
            // upper-cased form.
            queryParams["city"] = city.uppercase(Locale.getDefault())
        }
        country?.let {
            queryParams["country_code"] = country
        }
        // app_version is a fixed literal, so version rules are always matched against this value.
        queryParams["app_version"] = "7.3.4"
        return queryParams
    }

    /**
     * Returns an empty list when tabList is null or empty, or when no campaign passes the rules.
     * Campaigns whose businessServiceType matches no tab id are dropped. Each surviving campaign
     * is grouped under the index of its matching tab.
     */
    fun filterGreenStripData(
        tabList: List<TabData>?,
        campaignData: ArrayList<ParsedCampaign<Campaign>>?
    ): ArrayList<ParsedCampaign<Campaign>> {
        tabs = tabList
        val filteredCampaigns = filterByRules(campaignData)
        val sortedFilteredList = ArrayList<ParsedCampaign<Campaign>>()
        val availableServiceTypes = ArrayList<GreenStrip.TabData>()
        val sortedCampaigns = HashMap<Int, ArrayList<ParsedCampaign<Campaign>>>()
        if (!tabList.isNullOrEmpty() && filteredCampaigns.isNotEmpty()) {
            for (index in tabList.indices) {
                availableServiceTypes.add(GreenStrip.TabData(tabList[index].id, tabList[index].title))
            }

            if (availableServiceTypes.isNotEmpty() && filteredCampaigns.isNotEmpty()) {
                // Campaigns use the service ids "p2p" and "local" for the "daily" and "rental" tabs
                availableServiceTypes.firstOrNull { tab -> tab.id == "daily" }.let { tab ->
                    tab?.id = "p2p"
                }
                availableServiceTypes.firstOrNull { tab -> tab.id == "rental" }.let { tab ->
                    tab?.id = "local"
                }
                // Example: tabs [daily, rental, outstation] become ids [p2p, local, outstation],
                // so a campaign with service type "local" joins group 1.
                for (idx in 0..filteredCampaigns.size - 1) {
                    val businessServiceType = filteredCampaigns[idx].ruleCampaign.businessServiceType
                    if (availableServiceTypes.map { it.id }.contains(businessServiceType)) {
                        val availableServiceIndex =
                            availableServiceTypes.map { it.id }.indexOf(businessServiceType)
                        if (sortedCampaigns.containsKey(availableServiceIndex)) {
                            val campaigns = sortedCampaigns[availableServiceIndex]!!
                            campaigns.add(filteredCampaigns[idx])
                            sortedCampaigns[availableServiceIndex] = campaigns
                        } else {
                            val campaigns = ArrayList<ParsedCampaign<Campaign>>()
                            campaigns.add(filteredCampaigns[idx])
                            sortedCampaigns[availableServiceIndex] = campaigns
                        }
                    }
                }
            }
            sortedCampaigns.toSortedMap(compareBy { it })
            for ((_, campaigns) in sortedCampaigns) {
                sortedFilteredList.addAll(campaigns)
            }
        }
        return sortedFilteredList
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }

    /**
     * Only stores the flag. Within this class, it is read back only through isRefreshing.
     */
    fun setRefreshing(value: Boolean) {
        this.refreshing = value
    }


    fun isVisible() =
        visible


    /**
     * Reverses the id mapping used in filtering: "p2p" becomes "daily" and "local" becomes
     * "rental". The caller's object has its tabId changed in place. A new object is published only
     * when the mapped id is among the stored tabs. For example, "p2p" is published as "daily" when
     * a daily tab exists.
     */
    private fun publishDownArrow(downArrowData: GreenStripDownArrowData?) {
        if (downArrowData != null) {
            if (downArrowData.tabId == "p2p")
                downArrowData.tabId = "daily"
            else if (downArrowData.tabId == "local")
                downArrowData.tabId = "rental"
            val validTabId = tabs?.find {
                it.id == downArrowData.tabId
            }
            if (!validTabId?.id.isNullOrEmpty())
                this.downArrowData.value =
                    GreenStripDownArrowData(
                        validTabId!!.id,
                        downArrowData.iconBackgroundColor
                    )
        }
    }

    fun updateDownArrow(downArrowData: GreenStripDownArrowData?) {
        publishDownArrow(downArrowData)
    }

    fun setVisible(status: Boolean) {
        visible = status
    }


    /**
     * Asks for campaigns tagged with stripTabId that have not expired. Results arrive in the
     * callback set up in init.
     */
    fun loadCampaigns() {
        val queryBuilder = ConnectCampaignDataProvider.QueryBuilder()
            .anyTags(stripTabId)
            .notExpired(true)

        dataProvider?.fetchCampaigns(queryBuilder)
    }

    /**
     * Does nothing if the provider is null.
     */
    fun cancelFetch() {
        dataProvider?.cancelFetch()
    }

}
