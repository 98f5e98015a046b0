/*
 * Declares the data-access contract for stored campaigns: inserting, removing, marking dirty,
 * counting and tag-based querying. Queries over in-app and rule campaigns come in overload
 * families (any-matching, all-matching and mandatory-matching, with or without count and noneTags)
 * that emit results as RxJava Observables. Counts and validator lookups return plain values
 * instead.
 */
package com.lorvinor.communicationhub.dao

import com.lorvinor.communicationhub.entity.Campaign
import com.lorvinor.communicationhub.models.CampaignMessageRecord
import com.lorvinor.communicationhub.models.CampaignRequestKey
import io.reactivex.Observable

interface CampaignDao {

    /**
     * Takes a dirty value, one campaign id and a list of ids, and returns nothing, so callers
     * cannot learn how many rows changed.
     */
    fun markDirty(dirty: String, campaignId: String, dirtyIds: List<String>)

    fun getRuleCampaigns(): Observable<List<CampaignMessageRecord>>

    /**
     * Returns the Long directly rather than through an Observable, so the count completes on the
     * calling thread.
     */
    fun getCampaignCount(campaignId: String): Long

    fun removeStaleCampaigns(campaignIds: List<String>)

    fun getAnyMatchingInAppCampaigns(tags: List<String>): Observable<List<CampaignMessageRecord>>

    fun removeCampaigns(campaignIds: List<String>)

    /**
     * Returns a plain List rather than an Observable, so the lookup finishes before the call
     * returns.
     */
    fun getCampaignValidators(campaignIds: List<String>): List<CampaignRequestKey>

    fun getAllMatchingInAppCampaigns(tags: List<String>): Observable<List<CampaignMessageRecord>>

    /**
     * This is the longest of three mandatory in-app overloads: the others drop noneTags, then
     * count, and Kotlin picks one by argument count.
     */
    fun getMandatoryMatchingInAppCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>,
        count: Int,
        noneTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

    fun updateCampaign(campaignId: String)

    fun getAnyMatchingInAppCampaigns(tags: List<String>, count: Int): Observable<List<CampaignMessageRecord>>

    fun getMandatoryMatchingInAppCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>,
        count: Int
    ): Observable<List<CampaignMessageRecord>>

    /**
     * Counts by a data value instead of by campaign id.
     */
    fun getCampaignCountByData(data: String): Long

    fun getMandatoryMatchingInAppCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

    /**
     * The rule-campaign queries mirror the in-app families, with the same count and noneTags
     * overload steps.
     */
    fun getAnyMatchingRuleCampaigns(tags: List<String>, count: Int): Observable<List<CampaignMessageRecord>>

    fun getAnyMatchingRuleCampaigns(tags: List<String>): Observable<List<CampaignMessageRecord>>

    fun removeCampaignsByTag(tag: String)

    fun getAnyMatchingInAppCampaigns(
        tags: List<String>,
        count: Int,
        noneTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

    fun getAnyMatchingRuleCampaigns(
        tags: List<String>,
        count: Int,
        noneTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

    fun getAllMatchingRuleCampaigns(tags: List<String>): Observable<List<CampaignMessageRecord>>

    fun getMandatoryMatchingRuleCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>,
        count: Int
    ): Observable<List<CampaignMessageRecord>>

    fun insert(campaign: Campaign)

    fun getInAppCampaigns(): Observable<List<CampaignMessageRecord>>

    fun getMandatoryMatchingRuleCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>,
        count: Int,
        noneTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

    fun removeAllCampaigns()

    fun getMandatoryMatchingRuleCampaigns(
        tags: List<String>,
        mandatoryTags: List<String>
    ): Observable<List<CampaignMessageRecord>>

}
