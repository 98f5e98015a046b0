/*
 * Builds and caches the promotional tag items for the video strip. It matches the customer
 * session's tag ids against the configuration's promotional metadata. getPromotionalTags computes
 * the list once per instance and recomputes it only after setForceReload(true). That flag is
 * shared by all instances and is cleared by whichever instance recomputes first.
 */
package yoda.rearch.core.rideservice.discovery.videostrip

import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.PromotionalTagsItem
import yoda.extensions.isNotEmptyList
import yoda.rearch.core.BookingRepository

class VideoStripComputation {
    private var promotionalTags: List<PromotionalTagsItem>? = null
    private var isComputed = false


    companion object {
        private var forceReloadPromotionalTags = false
        fun setForceReload(force: Boolean) {
            forceReloadPromotionalTags = force
        }
    }

    /**
     * The items keep the session's id order. Ids missing from the metadata are skipped, and a
     * repeated id adds its item again.
     */
    private fun computePromotionalTags(): List<PromotionalTagsItem>? {
        val list = mutableListOf<PromotionalTagsItem?>()
        val customerSession =
            BookingRepository.getInstance().detailsLive.value as CustomerSession?
        customerSession?.let {
            (BookingRepository.getInstance().configurationLive.value as ConfigurationResponse?)
                ?.let {
                    if (customerSession.promoContentTagsItems.isNotEmptyList() &&
                        it.promotionalContentMetadata?.isNotEmpty() == true) {
                        customerSession.promoContentTagsItems?.forEach { promotionalTagId ->
                            it.promotionalContentMetadata?.get(promotionalTagId)?.let { item ->
                                list.add(item)
                            }
                        }
                    }
                }
        }
        // This flag is set even when the session or configuration is not loaded yet. In that case
        // the cached null stays until a forced reload.
        isComputed = true
        // An empty result becomes null, so callers test only for null.
        return list.filterNotNull().ifEmpty { null }
    }

    fun getPromotionalTags(): List<PromotionalTagsItem>? {
        if (!isComputed || forceReloadPromotionalTags) {
            promotionalTags = computePromotionalTags()
            forceReloadPromotionalTags = false
        }
        return promotionalTags
    }
}
