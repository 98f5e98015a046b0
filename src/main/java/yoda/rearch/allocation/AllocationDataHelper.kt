/*
 * Pulls display values out of pricing, discovery and fare models for the allocation screen. Each
 * lookup checks every nullable level and returns null, an empty list or an empty string when a
 * level or key is missing. getCategoryTags reuses getCategoryPricing, and both fare helpers read
 * the entry keyed "default" from their map.
 */
package yoda.rearch.allocation

import com.lorvinor.customer.model.DeviceInfo
import daltetia.cabcategory.CategoryUtils
import daltetia.model.OptionModel
import yoda.extensions.isValidText
import yoda.rearch.models.CategoryEta
import yoda.rearch.models.Discovery
import yoda.rearch.models.pricing.CategoryMap
import yoda.rearch.models.pricing.FareBreakUp
import yoda.rearch.models.pricing.Pricing
import yoda.rearch.models.pricing.PricingResponseData
import yoda.rearch.models.pricing.Tags
import yoda.utils.ObjectsUtils

object AllocationDataHelper {
    @JvmStatic
    fun getFeatureImages(template: String?): ArrayList<OptionModel> {
        val list: ArrayList<OptionModel> = ArrayList()
        // An invalid template returns the empty list without calling CategoryUtils. Otherwise each
        // map entry becomes one OptionModel made of the key as type, the resource id and the
        // template, and a null resource id throws at the !!.
        if (template.isValidText()) {
            val map = CategoryUtils.getFeatureImage(template)
            for (key in map.keys) {
                val type: Int = key
                val resourceId: Int? = map[key]
                list.add(OptionModel(type.toInt(), resourceId!!.toInt(), template))
            }
        }
        return list
    }

    @JvmStatic
    fun getBannerColor(categoryId: String?, newBannerColorCodes: Map<String, String>?): String? {
        // A colour comes back only when the map and the id pass the ObjectsUtils checks and the id
        // is a key. For example, with {"a" to "#FFFFFF"}, the id "a" gives "#FFFFFF" and "b" gives
        // null.
        return if (ObjectsUtils.isNotEmptyMap(newBannerColorCodes) && ObjectsUtils.isNotEmpty(categoryId) && newBannerColorCodes?.containsKey(
                categoryId
            ) == true
        ) {
            newBannerColorCodes?.get(categoryId)
        } else null
    }

    @JvmStatic
    fun getCategoryPricing(categoryId: String, pricingData: PricingResponseData): CategoryMap? {
        return if (pricingData.categoryMap != null && pricingData.categoryMap != null && pricingData.categoryMap!![categoryId] != null) {
            pricingData.categoryMap!![categoryId]
        } else null
    }

    @JvmStatic
    fun getDiscoveryEta(category: String, discoveryData: Discovery?): String {
        // Stays empty when the discovery data, its per-category map, the category entry or its
        // displayEta is missing.
        var discoveryEtaText = ""
        if (discoveryData != null) {
            val discoveryCategoryEta: Map<String, CategoryEta>? =
                discoveryData.discoveryCategoryEta
            if (discoveryCategoryEta != null && discoveryCategoryEta.containsKey(category)) {
                discoveryCategoryEta[category]?.displayEta?.let {
                    discoveryEtaText = it
                }
            }
        }

        return discoveryEtaText

    }

    @JvmStatic
    fun getDefaultFareBreakUp(fareObject: Pricing?): FareBreakUp? {
        val fareMap: HashMap<String, FareBreakUp>? = fareObject?.fareBreakUp

        return if (fareObject != null && fareMap != null && fareMap["default"] != null) fareMap["default"] else null
    }

    @JvmStatic
    fun buildDensityUrl(baseUrl: String, url: String): String {
        // No separator is inserted between baseUrl and the density, so baseUrl must end with its
        // own. For example, "img/" with density D and url "a.png" gives "img/D/a.png".
        return StringBuilder(baseUrl).append(DeviceInfo.getDeviceDensity()).append("/")
            .append(url).toString()
    }

    @JvmStatic
    fun getDefaultRateCard(fareObject: Pricing?): FareBreakUp? {
        val rateCardMap: HashMap<String, FareBreakUp>? = fareObject?.rateCard

        return if (fareObject != null && rateCardMap != null && rateCardMap["default"] != null) rateCardMap["default"] else null
    }

    @JvmStatic
    fun getCategoryTags(categoryId: String?, pricingData: PricingResponseData): Tags? {
        var tags:Tags?=null
        if (categoryId != null) {
            getCategoryPricing(categoryId,pricingData)?.let {
                tags=it.tags
            }
        }
        return tags
    }
}
