package com.lorvinor.customer.app

import android.content.Context
import com.lorvinor.annotations.CacheableResponse

/**
 * What the view models share: an in-memory cache of the latest responses by key.
 */
class ViewModelDependencies private constructor() {

    /** The latest response of each key, for the process's lifetime. */
    class ResponseCache {
        private val responses = HashMap<String, CacheableResponse>()

        @Synchronized
        fun save(key: String, response: CacheableResponse) {
            responses[key] = response
        }

        @Synchronized
        fun get(key: String): CacheableResponse? = responses[key]

        @Synchronized
        fun remove(key: String) {
            responses.remove(key)
        }
    }

    private val responseCache = ResponseCache()

    fun getResponseCache(): ResponseCache = responseCache

    companion object {
        @Volatile
        private var instance: ViewModelDependencies? = null

        @JvmStatic
        fun getInstance(context: Context): ViewModelDependencies =
            instance ?: synchronized(this) { instance ?: ViewModelDependencies().also { instance = it } }
    }
}
