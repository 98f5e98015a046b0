/*
 * Links one tag string to a campaign id; every field is nullable.
 */
package com.lorvinor.communicationhub.entity

data class Tags(val id: Int?, val tag: String?, val campaignId: String?)
