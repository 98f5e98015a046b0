/*
 * Holds a loop flag and the CampaignBanner list it applies to.
 */
package com.lorvinor.customer.model.communication_hub

data class MultiDescriptionFeed(
    val loop: Boolean,
    val data: List<CampaignBanner>
)
