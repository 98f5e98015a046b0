/*
 * Checks whether a remote category asset configuration has changed by comparing its Last-Modified
 * header with a value read from preferences, and if so fetches the full configuration and
 * downloads every listed image into a local cache. initialize sends the HEAD request, and its
 * success callback calls registerAssetListener for the GET request. A non-empty category map is
 * then handed to a lazily created singleton, which walks the map on a background coroutine. Each
 * network outcome is reported through the nested analytics helper.
 */
package yoda.rearch.dynamiccategory

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.AssetConfigResponse
import com.lorvinor.customer.model.ConfigHeaderInfo
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.ResultCallback
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.perf.AnalyticsEventTagger
import yoda.perf.putPair
import yoda.utils.ImageCache
import yoda.utils.ObjectsUtils

class CategoryImageDownloader private constructor() {
    /**
     * Both counters live on the singleton and are never reset, so they keep growing across
     * repeated downloads; downloadedCount counts successful image callbacks and rootFolderCount
     * counts top-level category keys visited.
     */
    private var downloadedCount = 0
    private var rootFolderCount = 0

    companion object {
        private const val TAG = "CategoryImageDownloader"
        private val analytics = lazy { CategoryImageDownloaderAnalytics() }

        private var instance: CategoryImageDownloader? = null

        /**
         * The data manager receives only WeakReferences, so these fields keep each callback
         * strongly reachable until it fires; each new call replaces the previous one.
         */
        private var headCallback: ResultCallback? = null
        private var assetCallback: ResultCallback? = null

        fun initialize(dataMan: DataManager, pref: SharedPreferences) {
            dataMan.fetchAssetConfigurationHead(
                WeakReference<ResultCallback>(object : ResultCallback {
                    override fun onFailure(e: Throwable?) {
                        loadAnalytics().reportTimestampStatus(false,error =e?.message)
                        OLog.k(TAG, "Asset HEAD failed")
                    }

                    override fun onSuccess(respObj: Any?) {
                        (respObj as? ConfigHeaderInfo)?.headers?.let { headerMap ->
                            val newTimeStamp = headerMap["Last-Modified"]
                            val lastTimeStamp = pref.getString("Last-Modified-Config", null)
                            // Fetches again when nothing is stored or the stored value differs;
                            // e.g. stored "A" and header "B" triggers the GET, and a missing
                            // header also fails contentEquals and triggers it.
                            if (lastTimeStamp.isNullOrEmpty() || !(lastTimeStamp.contentEquals(newTimeStamp))) {
                                //Hit end point
                                registerAssetListener(dataMan)
                            }
                            // Success is reported whenever headers exist, whether or not a new
                            // fetch was started.
                            loadAnalytics().reportTimestampStatus(true,newTimeStamp)
                        } ?: run {
                            loadAnalytics().reportTimestampStatus(false,error ="Headers are empty")
                        }
                    }
                }.also { headCallback = it })
            )
        }

        private fun registerAssetListener(dataMan: DataManager) {
            dataMan.fetchAssetConfiguration(
                WeakReference<ResultCallback>(object : ResultCallback {
                    override fun onFailure(error: Throwable?) {
                        loadAnalytics().reportStatus(false,error?.message)

                        OLog.k(TAG, "Asset GET failed")
                    }

                    override fun onSuccess(respObj: Any?) {
                        (respObj as? AssetConfigResponse)?.let {
                            // Only a non-null, non-empty category map leads to a download; both
                            // empty cases are reported as failures with distinct reasons.
                            if (it.categoryList.isNullOrEmpty().not()) {
                                loadInstance()?.startAssetDownload(it)
                                loadAnalytics().reportStatus(true)
                            } else {
                                loadAnalytics().reportStatus(false,"Asset Map empty")
                            }
                        }?:run {
                            loadAnalytics().reportStatus(false,"Response is empty")
                        }
                    }
                }.also { assetCallback = it }),
                "CATEGORY_ASSEST_TAG"
            )
        }

        private fun loadAnalytics()=analytics.value

        /**
         * Created on first use and reused afterwards, so later downloads share the same counters.
         */
        private fun loadInstance(): CategoryImageDownloader? {
            if (instance == null) {
                instance = CategoryImageDownloader()
            }
            return instance
        }
    }

    private fun startAssetDownload(assetConfigResponse: AssetConfigResponse?){
        // Each call creates a fresh scope on the Default dispatcher and keeps no handle to the
        // job, so the map walk runs off the calling thread.
        CoroutineScope(Dispatchers.Default).launch {
            assetConfigResponse?.also {
                it.categoryList?.let { categoryMap ->
                    downloadCategoryImages(it.baseUrl, categoryMap)
                }

            }
        }
    }

    private fun downloadCategoryImages(
        baseUrl: String?,
        imagesData: HashMap<String, HashMap<String, HashMap<String, String>>>?
    ) {
        if (imagesData == null) {
            return
        }
        for ((key, value) in imagesData) {
            Log.v("log_tag", "Key = $key, Value = $value:::$downloadedCount")

            // Maps the device density to a folder name: xhdpi and xxhdpi stay as they are, xxxhdpi
            // becomes xxhdpi, and any other value (e.g. mdpi) becomes hdpi.
            val density = if (DeviceInfo.getDeviceDensity()=="xxhdpi"
                || DeviceInfo.getDeviceDensity()=="xhdpi") {
                DeviceInfo.getDeviceDensity()
            }else if (DeviceInfo.getDeviceDensity()!= "xxxhdpi"){
                "hdpi"
            }else{
                       "xxhdpi"
                    }

            val rootFolderKey = key
            Log.v(TAG, "rootFolderKey = $rootFolderKey")
            rootFolderCount++

            if (ObjectsUtils.isNotEmptyMap(value)) {
                val category = value
                for ((secondKey, secondValue) in category) {
                    if (secondValue != null) {
                        for (thirdEntry in secondValue) {
                            if (thirdEntry != null) {
                                // The entry value is appended directly after the density, so it
                                // must start with its own separator; e.g. base "b", density
                                // "hdpi", value "/x.png" gives "b/hdpi/x.png".
                                val remoteSource =
                                    baseUrl + File.separator + density + thirdEntry.value
                                // The directory path is built from the top-level key and the
                                // second-level key, and the innermost entry key is passed
                                // separately as the file name.
                                val localDestination =
                                    rootFolderKey + File.separator + secondKey + File.separator
                                Log.v(
                                    "log_tag", "image::::$remoteSource::$localDestination::" +
                                            thirdEntry.key
                                )
                                val context: Context = OlaApp.sContext
                                // Passes the fallback drawable along with the paths, and the
                                // callback reports whether this single image succeeded.
                                ImageCache.loadImage(
                                    context, remoteSource, localDestination, thirdEntry.key,
                                    R.drawable.icr_tab_icon_fallback, object : ImageCache.StatusCallback {
                                        override fun onStatus(status: Boolean) {
                                            if (status) {
                                                // Only successful loads are counted, so failures
                                                // never bring downloadedCount closer to
                                                // rootFolderCount.
                                                downloadedCount += 1
                                            }
                                            Log.v(
                                                "log_tag", "image downloaded:" + status + "::" + rootFolderCount + "::" +
                                                        downloadedCount
                                            )
                                            // Reaching equality only writes a log line and
                                            // triggers no other action.
                                            if (downloadedCount == rootFolderCount) {
                                                Log.v("log+tag", "all images downloaded")
                                            }
                                        }

                                    })
                            }

                        }
                    }
                }

            }
        }
    }
    /**
     * Builds string maps for the HEAD and GET outcomes and sends each as its own named event.
     */
    class CategoryImageDownloaderAnalytics{
        private val headConfigApiName = "category_config_head_api"
        private val getConfigApiName = "category_config_get_api"
        private val lastModifiedKey ="last_modified"

        /**
         * The reason goes through blankToNA, so the event always carries a reason key even when
         * error is null.
         */
        fun reportStatus(status:Boolean,error: String?=null){
            val map = hashMapOf(
                Pair("status",status.toString()),
                Pair("reason",error.blankToNA()),
            )
            Analytics.trackEvent(getConfigApiName,map)
        }

        fun reportTimestampStatus(status:Boolean,lastModified: String?=null,error: String?=null){
            // The map is built inside the tagger's block, and putPair adds the values the tagger
            // supplies before the event is sent.
            AnalyticsEventTagger.instance.tagEvent {
                val map = hashMapOf(
                    Pair("status",status.toString()),
                    Pair(lastModifiedKey,lastModified.blankToNA()),
                    Pair("reason",error.blankToNA()),
                )
                map.putPair(it)
                Analytics.trackEvent(headConfigApiName,map)
            }

        }
    }

}
