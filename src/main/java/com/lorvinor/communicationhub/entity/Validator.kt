/*
 * Holds a campaign's optional valid and show time bounds as nullable Longs.
 */
package com.lorvinor.communicationhub.entity

data class Validator(
    val id: Int?,
    val campaignId: String?,
    val validFrom: Long?,
    val validTo: Long?,
    val showFrom: Long?,
    val showTo: Long?
)
