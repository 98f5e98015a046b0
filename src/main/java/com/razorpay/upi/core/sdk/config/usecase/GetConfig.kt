/*
 * Loads the SDK configuration in a background coroutine. It reads the cached copy from shared
 * preferences and asks the repository for config using the cached version. It then publishes
 * either the fresh response or the cache to the global config holder. A fresh response replaces
 * the cache, which is stored as JSON with "configuration" and "version" fields, and the cache is
 * kept only when the fetch returns no data.
 */
package com.razorpay.upi.core.sdk.config.usecase

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.core.sdk.config.repository.Config
import com.razorpay.upi.core.sdk.config.repository.internal.ConfigApiResponse
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.NoSuchElementException

class GetConfig() {
    /**
     * Returns the launched Job at once, so the config is set only when the job finishes; with no
     * data and no cache, the exception is thrown inside the coroutine, not to the caller.
     */
    operator fun invoke(viewDelegate: Activity): Job {
        // get collect data from shared preference, add deserialized.
        // call fetch api with respective version.
        // use new data and update shared pref
        // add configuration to config base class
        return CustomCoroutine.io().launch {
            var collectResponse: ConfigApiResponse? = null
            var version: String? = null

            // Any parse failure is swallowed, so a broken cache acts as no cache; if "version"
            // parses but "configuration" does not, that version is still sent while the cached
            // data stays null.
            SharedPreferenceManager.getString(viewDelegate, "config")?.let { configString ->
                try {
                    val config = JSONObject(configString)
                    version = config.getString("version")
                    collectResponse = Gson().fromJson<ConfigApiResponse>(
                        config.getString("configuration"),
                        ConfigApiResponse::class.java
                    )
                } catch (e: Exception) {
                }
            }

            val response = Config.getConfig(version)
            var data = collectResponse

            // if error and cached data is null then exception needs to be thrown
            if(response.data != null || data == null) {

                val configResponse = response.data
                    ?: throw NoSuchElementException(
                        response.error?.description ?: "Unable to get config"
                    )

                // configResponse !=null, update local cached config.
                data = configResponse.first
                val version = configResponse.second

                // cache configResponse
                val fromJson = JSONObject().apply {
                    put(
                        "configuration",
                        Gson().toJson(data).toString()
                    )
                    put(
                        "version",
                        version
                    )
                }.toString()
                SharedPreferenceManager.setString(
                    viewDelegate,
                    "config",
                    fromJson
                )
            }

            data?.let {
                com.razorpay.upi.core.sdk.config.base.Config.setApiResponse(it)
            }
        }
    }
}
