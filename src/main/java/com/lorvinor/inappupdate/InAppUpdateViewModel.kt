/*
 * Reads the in_app_update remote config value as a JSON list of InAppItem and publishes through
 * LiveData the first item whose versionCodes contains the current version name, or null when none
 * match. The lookup runs once in init, so values activated later are not picked up by an existing
 * instance. The class also turns byte counts into a download percentage.
 */
package com.lorvinor.inappupdate

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lorvinor.firebase.api.FirebaseApi
import com.lorvinor.firebase.model.defaults.InAppItem

class InAppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private var remoteConfig = FirebaseApi.getRemoteConfig()
    private val currentItemId = FirebaseApi.getVersionName()
    var inAppItemLiveData = MutableLiveData<InAppItem>()
        private set

    init {
        // setValue is used, so the ViewModel must be created on the main thread.
        inAppItemLiveData.setValue(fetchInAppItem())
    }

    private fun fetchInAppItem(): InAppItem? {
        val configValue =
            remoteConfig.getValue("in_app_update")
        val inAppItemList: ArrayList<InAppItem>? = Gson().fromJson(
            configValue.asString(),
            InAppItemListTypeToken().type
        )
        // If Gson yields no list, this block is skipped and the method returns null.
        inAppItemList?.let { items ->
            for (item in items) {
                item.versionCodes.forEach {
                    if (it == currentItemId) {
                        return item
                    }
                }
            }
        }
        return null
    }

    fun calculateDownloadPercent(
        bytesDownloaded: Long,
        totalBytesAvailable: Long
    ): Float {
        // For example, 512 of 2048 bytes gives 25.0, while 0 of 0 gives NaN, which is returned as
        // 0.
        val percent = (bytesDownloaded / totalBytesAvailable.toFloat() * 100)
        return if (percent.isNaN()) 0f else roundUp(
            percent,
            2
        )
    }
}
