package com.lorvinor.communicationhub.database.reader

import com.lorvinor.communicationhub.models.BaseRuleCampaign

/**
 * Covariant E lets a reader of a subtype stand for RuleCampaignReader<BaseRuleCampaign>.
 */
interface RuleCampaignReader<out E : BaseRuleCampaign> : ReadRequest {

    /*
    Clear the campaignIds except mentioned campaign ids
     */
    fun purgeCampaigns(campaignIds: List<String>)
}
