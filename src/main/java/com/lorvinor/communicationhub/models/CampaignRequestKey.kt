/*
 * Identifies a campaign request by campaign, type and id, all nullable; toString prints them under
 * a GetItemToDeleteById heading.
 */
package com.lorvinor.communicationhub.models

data class CampaignRequestKey (
    val campaignId: String?,

    val requestType: String?,

    val requestId: String?

) {

    override fun toString(): String {
        return """
  |GetItemToDeleteById [
  |  campaign_id: $campaignId
  |  request_type: $requestType
  |  request_id: $requestId
  |]
  """.trimMargin()
    }
}
