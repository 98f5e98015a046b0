/*
 * Turns the bento tab section of a discovery response into primary and secondary carousel item
 * lists and posts them once, wrapped in an Event, through result. computeBentoTab builds the lists
 * on Dispatchers.Default. Each tab is kept or dropped by its type. An untyped tab is kept. A
 * "category" tab is kept only when the repository configuration maps its id to a category id.
 * Category ids, tile URLs and the session are read from the current LiveData values in
 * BookingRepository, so the output depends on those values being loaded before computeBentoTab
 * runs.
 */
package yoda.rearch.core.rideservice.discovery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinor.composeui.models.BentoTabData
import com.lorvinor.composeui.models.BentoTab as BentoTabItem
import com.lorvinor.customer.model.AssetConfigResponse
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.DeviceInfo

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import yoda.extensions.StringUtils.isEmpty
import yoda.extensions.StringUtils.isEqual
import yoda.extensions.isNotEmptyList
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Event
import yoda.rearch.models.DiscoveryResponseData
import yoda.rearch.models.TabData

internal class DiscoveryViewModelKt : ViewModel() {
    private var mutableResult = MutableLiveData<Event<BentoTabData>>()
    val result: LiveData<Event<BentoTabData>> = mutableResult

    /**
     * Returns null unless the tab type is "category" and the configuration's tabMetaData has an
     * entry for this tab id. It also returns null when configurationLive has no value yet.
     */
    private fun getCategoryId(tabData: TabData): String? {
        var categoryID: String? = null
        if (tabData.type != null && isEqual(tabData.type, "category")) {
            val configurationResponse =
                BookingRepository.getInstance().configurationLive.value as ConfigurationResponse?
            if (configurationResponse != null && configurationResponse.tabMetaData != null) {
                val tabMetaData = configurationResponse.tabMetaData[tabData.id]
                if (tabMetaData != null) {
                    categoryID = tabMetaData.categoryId
                }
            }
        }
        return categoryID
    }

    private fun buildCarouselItems(carousel: List<TabData>?): ArrayList<BentoTabItem> {
        val itemList = ArrayList<BentoTabItem>()
        carousel?.forEach { item ->
            var categoryID: String? = null
            if (item.type != null && isEqual(item.type, "category")) {
                categoryID = getCategoryId(item)
            }

            // Untyped tabs are always shown; category tabs only when a category id is configured
            if ((item.type == null || item.type!!.isEmpty()) || (isEqual(item.type, "category") && !isEmpty(
                    categoryID
                ))
            )
                // A tab with any other non-empty type is never added. categoryID stays null for
                // untyped tabs.
                itemList.add(
                    BentoTabItem(
                        item.id,
                        item.title,
                        item.subTitle,
                        item.tag,
                        getTabTileUrl(item.id),
                        item.type,
                        categoryID
                    )
                )
        }

        return itemList
    }

    /**
     * When the response has no bentoTabs, an Event with a null payload is posted, so observers
     * must handle null. postValue is needed because this runs off the main thread. If two calls
     * post before the main thread runs, observers only see the later value.
     */
    fun computeBentoTab(data: DiscoveryResponseData) {
        viewModelScope.launch(Dispatchers.Default) {
            data.bentoTabs?.let {
                mutableResult.postValue(
                    Event(
                        BentoTabData(
                            buildCarouselItems(it.primaryCarousel),
                            buildCarouselItems(it.secondaryCarousel)
                        )
                    )
                )
            } ?: mutableResult.postValue(Event(null))
        }
    }

    /**
     * Checks the raw response, not the built items, so this can be true even when
     * buildCarouselItems drops every secondary tab.
     */
    fun hasSecondaryCarousel(data: DiscoveryResponseData?): Boolean {
        return isNotEmptyList(data?.bentoTabs?.secondaryCarousel)
    }

    /**
     * Returns "" in these cases: the asset config is missing, or its baseUrl or categoryList is
     * null; the session has no category asset key; or the key's map has no "tab_tiles" entry.
     */
    fun getTabTileUrl(tabId: String): String {
        val customerSession =
            BookingRepository.getInstance().detailsLive.value as CustomerSession?
        val assetHashResponse =
            BookingRepository.getInstance().resourceLive.value as AssetConfigResponse?

        if (assetHashResponse != null && assetHashResponse.baseUrl != null && assetHashResponse.categoryList != null) {

            if (isEmpty(customerSession?.featureConfig?.categoryAssetKey)) {
                return ""
            }
            val baseUrl = assetHashResponse.baseUrl
            // Picks the density folder. "xhdpi" and "xxhdpi" are kept as they are. "xxxhdpi" falls
            // back to "xxhdpi" and every other density gives "hdpi". For example, an xxxhdpi
            // device uses the "xxhdpi" folder.
            val packageName1 =
                if (DeviceInfo.getDeviceDensity() == "xxhdpi" || DeviceInfo.getDeviceDensity() == "xhdpi") DeviceInfo.getDeviceDensity() else if (DeviceInfo.getDeviceDensity() == "xxxhdpi") "xxhdpi" else "hdpi"
            val categoryListing = assetHashResponse.categoryList
            val categoryMap = categoryListing?.get(customerSession?.featureConfig?.categoryAssetKey ?: "")

            // The URL is baseUrl, the platform file separator, the density folder and the per-tab
            // path from "tab_tiles", joined with no separator between the last two.
            return if (categoryMap != null && categoryMap["tab_tiles"] != null) baseUrl + File.separator + packageName1 + categoryMap["tab_tiles"]?.get(
                tabId
            ) else ""
        }
        return ""
    }

    companion object
}
