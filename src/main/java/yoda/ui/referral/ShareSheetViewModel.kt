/*
 * Orders the share apps for the sheet by a preference list: copy code first, then the names from
 * the app configuration, then more. The order is read once when the view model is built, and
 * installedApps maps each emitted app list through the sort.
 */
package yoda.ui.referral

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.lorvinor.customer.model.ConfigurationResponse
import yoda.rearch.core.BookingRepository

class ShareSheetViewModel(sharedInfoRepo: ShareAppsRepository) : ViewModel() {

    private val appOrder = loadShareOrder()
    val installedApps: LiveData<List<InstalledApp>> = sharedInfoRepo.getShareApps().map {
        sortByShareOrder(it)
    }

    /**
     * Each app goes into the slot of the first order name that matches it; a later app for the
     * same slot replaces the earlier one, apps matching no name are dropped, and empty slots are
     * removed.
     */
    private fun sortByShareOrder(installedAppList: List<InstalledApp>): List<InstalledApp> {
        val arr = arrayOfNulls<InstalledApp>(appOrder.size)
        installedAppList.forEach { installedApp ->
            appOrder.filter { appOrderName ->
                isAppMatch(appOrderName, installedApp.packageName, installedApp.appName)
            }.getOrNull(0)?.let { name ->
                arr[appOrder.indexOf(name)] = installedApp
            }
        }
        return arr.toList().filterNotNull()
    }

    /**
     * If the configuration has no value yet, the order is only copycode and more.
     */
    private fun loadShareOrder(): List<String> {
        return mutableListOf("copycode").apply {
            (BookingRepository.getInstance()
                .configurationLive.value as ConfigurationResponse?)?.shareAppOrder?.let {
                addAll(it)
            }
            add("more")
        }
    }
}
