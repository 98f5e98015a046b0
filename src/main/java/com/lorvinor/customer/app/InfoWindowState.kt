/*
 * Keeps the asset configuration current by choosing between a cached copy and a network fetch.
 * update() waits five seconds on a background pool, then either fetches directly or first compares
 * the config's Last-Modified header with a stored value: an unchanged header leads to the cache, a
 * changed header or a failed check leads to the network. Each path applies the config through
 * updateAssetConfig, saves it to the response cache on the main thread, and runs the next updater
 * only for a logged-in user.
 */
package com.lorvinor.customer.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lorvinor.annotations.CacheableResponse
import com.lorvinor.customer.commhub.utils.CommunicationHubManager
import com.lorvinor.customer.events.App
import com.lorvinor.customer.model.AssetConfigResponse
import com.lorvinor.customer.model.CacheManager
import com.lorvinor.customer.model.ConfigHeaderInfo
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.ResultCallback
import yoda.rearch.core.BookingRepository
import quanolor.functional.Action
import quanolor.utils.ThreadPools
import java.lang.ref.WeakReference

class InfoWindowState(context: Context) : Booking(context) {

    private var eventLogging: Boolean = false
    /**
     * Optional follow-up whose update() runs after a config is applied, and only while the user is
     * logged in.
     */
    private var nextUpdater: Booking? = null

    fun setEventLogging(isEventLogging: Boolean) {
        eventLogging = isEventLogging
    }

    fun setNextUpdater(updater: Booking?) {
        nextUpdater = updater
    }

    override fun update() {
        OLog.info("AssetConfigDataUpdate called")
        // Deferred 5000 ms on the shared pool under the tag config_request.
        ThreadPools.INSTANCE.postDelayed("config_request", { requestConfig() }, 5000L)
    }

    // Either fetches the asset config right away or first checks the config's Last-Modified header.
    private fun requestConfig() {
        if (App.shouldSkipConfigCheck()) {
            dataManager.fetchAssetConfiguration(WeakReference<ResultCallback>(assetConfigCallback), Booking.CONFIG_KEY)
        } else {
            dataManager.fetchConfigHeaders(WeakReference<ResultCallback>(configCallback))
        }
    }

    private val configCallback = object : ResultCallback {
        override fun onSuccess(respObj: Any) {
            OLog.info("Head On Success ")
            val headers = (respObj as ConfigHeaderInfo).headers
            val updatedTime = headers["Last-Modified"] as String?
            val storedLastModifiedTimeConfig = sharedPreferences.getString("Last-Modified-Config", null)
            OLog.info("Last Modified Time : $updatedTime")
            OLog.info("Stored Last time : $storedLastModifiedTimeConfig")
            // TextUtils.equals treats two nulls as equal. A null header with nothing stored takes
            // the cache path, while a present header against a null stored value triggers a
            // network fetch.
            if (!TextUtils.equals(updatedTime, storedLastModifiedTimeConfig)) {
                OLog.info("Time has changed ")
                dataManager.fetchAssetConfiguration(WeakReference<ResultCallback>(assetConfigCallback), Booking.CONFIG_KEY)
            } else {
                requestAssetConfigData()
            }
        }

        // A failed header check falls back to a full network fetch.
        override fun onFailure(error: Throwable) {
            OLog.d("Fetch Configuration Request failed", error)
            dataManager.fetchAssetConfiguration(WeakReference<ResultCallback>(assetConfigCallback), Booking.CONFIG_KEY)
        }
    }

    /**
     * Fetch calls receive this callback only through a WeakReference, so this field is what keeps
     * it reachable while the updater lives.
     */
    private val assetConfigCallback = object : ResultCallback {
        override fun onSuccess(respObj: Any) {
            OLog.info("Asset Config OnSuccess")
            ThreadPools.INSTANCE.post("Auth update") {
                updateAssetConfig(this@InfoWindowState.context, respObj as AssetConfigResponse, Action { proceedToNext() }, true)
                // Posted to the main looper, so the cache save comes after the apply step that has
                // just run on the pool thread.
                Handler(Looper.getMainLooper()).post { cacheAssetConfig(respObj) }
            }
        }

        private fun proceedToNext() {
            if (UserProfile.getInstance(context).isLoggedIn() && nextUpdater != null) {
                nextUpdater!!.update()
            }
        }

        private fun cacheAssetConfig(respObj: Any) {
            ViewModelDependencies.getInstance(this@InfoWindowState.context).getResponseCache()
                    .save("asset_config_without_auth", respObj as CacheableResponse)
        }

        override fun onFailure(error: Throwable) {
            OLog.d("Fetch AssetConfig Request failed", error)
            // Marks the failure and drops any previously saved unauthenticated config from the
            // response cache.
            configState.setConfingurationFailed(true)
            ViewModelDependencies.getInstance(this@InfoWindowState.context).getResponseCache().remove("asset_config_without_auth")
        }
    }

    /**
     * Resolution is added only when user info exists. The same map goes to both the cache read and
     * its validity check, and the read runs on a background pool.
     */
    fun requestAssetConfigData() {
        val app: OlaApp
        app = context.applicationContext as OlaApp
        val originParams = HashMap<String, String>()
        if (app.dataManager2.getUserInfo() != null) {
            val deviceDensity = DeviceInfo.getDeviceDensity()
            originParams["resolution"] = deviceDensity
        }
        ThreadPools.INSTANCE.post("AssetConfigDataUpdater") { loadCachedAssetConfig(originParams) }
    }

    private fun loadCachedAssetConfig(originParams: HashMap<String, String>) {
        OLog.info("Read from the cache")
        val cachedConfig = cacheManager.readFromCache("v3/config/asset_config", AssetConfigResponse::class.java, originParams)
        if (cachedConfig != null && cachedConfig.isValid(originParams)) {
            OLog.info("Found cache data for v3/config/asset_config")
            // Unlike the network path, this chain also enables the communication hub before
            // calling the next updater.
            updateAssetConfig(context, cachedConfig as AssetConfigResponse?, Action {
                if (UserProfile.getInstance(context).isLoggedIn() && nextUpdater != null) {
                    CommunicationHubManager.getInstance(context).setEnabled(true)
                    nextUpdater!!.update()
                }
            }, true)
            Handler(Looper.getMainLooper()).post {
                ViewModelDependencies.getInstance(context).getResponseCache()
                        .save("asset_config_without_auth", cachedConfig as AssetConfigResponse)
            }
        } else {
            // A missing or invalid cache entry falls back to a network fetch.
            OLog.info("Cache is null")
            dataManager.fetchAssetConfiguration(WeakReference<ResultCallback>(assetConfigCallback), Booking.CONFIG_KEY)
        }
    }

    companion object {

        /**
         * A null config does nothing, not even the chain. Otherwise the repository is updated only
         * if the session already holds a configuration response, while the chain runs either way.
         */
        private fun updateAssetConfig(context: Context, config: AssetConfigResponse?, nextChain: Action?, setConfigLoaded: Boolean) {
            OLog.info("updateAssetConfig")
            if (config != null) {
                if ((context.applicationContext as OlaApp).dataManager2.getSessionInfo().getConfigurationResponse() != null) {
                    BookingRepository.getInstance().setResource(config!!)
                    OLog.info("setAssetConfigData")
                }
                if (nextChain != null) {
                    nextChain!!.execute()
                }
            }
        }

        fun loadFromCache(appContext: Context, cachingHandler: CacheManager) {
            ThreadPools.INSTANCE.post("AssetConfigDataUpdater") { applyCachedConfig(cachingHandler, appContext) }
        }

        private fun applyCachedConfig(cacheManager: CacheManager, context: Context) {
            OLog.verbose("Load from the cache")
            // Null params and no validity check mean any cached entry is applied, with no chain
            // and no save to the response cache.
            val cachedConfig = cacheManager.readFromCache("v3/config/asset_config", AssetConfigResponse::class.java, null)
            if (cachedConfig != null) {
                OLog.verbose("Found cache data for v3/config/asset_config")
                updateAssetConfig(context, cachedConfig as AssetConfigResponse?, null, false)
            }
        }
    }
}
