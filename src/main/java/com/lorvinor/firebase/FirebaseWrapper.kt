package com.lorvinor.firebase

import android.content.Context
import androidx.collection.ArrayMap
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 *
 * this is used to access any integrated SDK or library by registering providers.
 * example - any library / SDK supporting provider should register and implement ConfigProvider
 *
 * */
open class FirebaseWrapper {

    var versionName: String? = null

    companion object {

        private val pendingTypes: MutableList<Int> = mutableListOf()
        /**
         * Built on the first getInstance call; all instances share the companion's maps.
         */
        private val lazyInstance: Lazy<FirebaseWrapper> = lazy { FirebaseWrapper() }
        private val instances: MutableMap<Int, Any?> = ArrayMap()


        fun getInstance(): FirebaseWrapper = lazyInstance.value

        fun init(context: Context) {
            initProviders(context)
        }


        /**
         * use to register your sdks provider within library
         * */
        private fun initProviders(context: Context) {
            // Each init appends 0 again, so later calls loop over 0 several times and overwrite
            // the same entry.
            pendingTypes.add(0)

            for (type in pendingTypes) {
                // A null provider or a null result stores null under that type.
                instances[type] = FirebaseFactory.createProvider(context,type)?.create()
            }
        }
    }
     open fun getRemoteConfig():FirebaseRemoteConfig {
        // Throws if init has not stored a remote config under type 0.
        return instances[0] as FirebaseRemoteConfig

    }
}
