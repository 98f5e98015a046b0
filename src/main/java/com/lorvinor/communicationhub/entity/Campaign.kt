/*
 * Holds one stored campaign: id, optional data and time, a dirty marker, priority, request fields,
 * and integer read and seen values.
 */
package com.lorvinor.communicationhub.entity

data class Campaign(
    val campaign_id: String,
    val data: String?,
    val dirty: String,
    val priority: Int,
    val time: Long?,
    val requestId: String?,
    val requestType: String?,
    val read: Int,
    val seen: Int
)
