/*
 * Holds one campaign message with nullable fields; toString prints them under a GetList heading
 * with snake_case labels.
 */
package com.lorvinor.communicationhub.models

data class CampaignMessageRecord (
    val campaignId: String?,

    val data: String?,

    val read: Boolean?,

    val time: Long?

) {

    override fun toString(): String {
        return """
  |GetList [
  |  campaign_id: $campaignId
  |  data: $data
  |  read: $read
  |  time: $time
  |]
  """.trimMargin()
    }
}
