/*
 * Stores Validator rows, removes them per campaign or entirely, and streams the stored campaign
 * ids as an Observable.
 */
package com.lorvinor.communicationhub.dao

import com.lorvinor.communicationhub.entity.Validator
import io.reactivex.Observable

interface ValidatorDao {
    fun insert(validator: Validator)

    fun removeValidators(campaignIds: List<String>)

    fun getValidatorsCampaignsId(): Observable<List<String>>

    fun removeAllValidator()
}
