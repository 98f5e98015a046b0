package yoda.rearch.feed.campaignwrapper

import com.lorvinor.communicationhub.CommunicationHub
import com.lorvinor.communicationhub.database.reader.CampaignListCallback
import com.lorvinor.communicationhub.models.CampaignQuery
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.model.communication_hub.Campaign

/**
 * Routes CommunicationHub campaign results to the ResultCallback given at construction. One reader
 * serves every fetch this provider makes.
 */
class ConnectCampaignDataProvider(callback: ResultCallback) {
    private val campaignReader: CampaignListCallback<Campaign>

    fun interface ResultCallback {
        fun onCampaignsLoaded(data: ArrayList<ParsedCampaign<Campaign>>)
    }

    init {
        campaignReader = CampaignListCallback<Campaign> { list ->
            callback.onCampaignsLoaded(list)
        }
    }

    fun fetchCampaigns(queryBuilder: QueryBuilder) {
        // Cancels any earlier fetch made through the same reader before starting the new one.
        cancelFetch()
        CommunicationHub.fetchCampaigns(queryBuilder, campaignReader, Campaign::class.java)
    }

    fun cancelFetch() {
        CommunicationHub.cancelFetch(campaignReader)
    }

    /**
     * The overrides narrow the return type to QueryBuilder so that chained calls can still reach
     * noneTags, anyTags, notExpired and validated.
     */
    class QueryBuilder : CampaignQuery.Builder() {


        override fun filters(rulesFilter: Map<String, String>?): QueryBuilder {
            super.filters(rulesFilter)
            return this
        }

        override fun campaignIds(vararg mandatoryTags: String?): QueryBuilder {
            super.campaignIds(*mandatoryTags)
            return this
        }

        fun noneTags(vararg noneTags: String?): QueryBuilder {
            super.viewTags(*noneTags)
            return this
        }

        fun anyTags(vararg anyTags: String?): QueryBuilder {
            super.requestTypes(*anyTags)
            return this
        }

        // The markAsSeen argument is not forwarded; false is always passed on.
        fun notExpired(markAsSeen: Boolean): QueryBuilder {
            super.expired(false)
            return this
        }

        // The pages a campaign may show on; any one of them matches.
        fun pages(vararg pages: String?): QueryBuilder {
            return anyTags(*pages)
        }

        fun params(params: Map<String, String>?): QueryBuilder {
            return filters(params)
        }

        // Active campaigns are the ones not expired.
        fun active(active: Boolean): QueryBuilder {
            super.expired(!active)
            return this
        }

        // Offers and campaigns both come from the hub's store; asking for them reads the live ones.
        fun includeOffers(include: Boolean): QueryBuilder {
            return active(include)
        }

        fun includeCampaigns(include: Boolean): QueryBuilder {
            return active(include)
        }

        fun validated(shouldValidate: Boolean): QueryBuilder {
            super.unique(shouldValidate)
            return this
        }

        // Tags and category given through withTags/withCategory add up; any one of them matches.
        private val tags = ArrayList<String?>()

        // The page (and, where given, the category) a campaign is placed on.
        fun forPosition(vararg positions: String?): QueryBuilder {
            return pages(*positions)
        }

        fun withParams(params: Map<String, String>?): QueryBuilder {
            return params(params)
        }

        // Campaigns come from the hub's local store; with the cache on, only live ones are read.
        fun withCache(useCache: Boolean): QueryBuilder {
            return active(useCache)
        }

        fun withTags(vararg tags: String?): QueryBuilder {
            this.tags.addAll(tags)
            return anyTags(*this.tags.toTypedArray())
        }

        fun withCategory(categoryId: String?): QueryBuilder {
            return withTags(categoryId)
        }
    }
}
