/*
 * Inserts Tags rows and removes them by campaign ids or all at once.
 */
package com.lorvinor.communicationhub.dao

import com.lorvinor.communicationhub.entity.Tags

interface TagDao {

    fun removeAllTags()

    fun insert(tags: Tags)

    fun removeTags(campaignIds: List<String>)

}
