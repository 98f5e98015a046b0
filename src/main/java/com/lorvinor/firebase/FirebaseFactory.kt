/*
 * Maps an integer type to a ConfigProvider: 0 yields a RemoteConfigSetup built from the context,
 * and any other type yields null.
 */
package com.lorvinor.firebase

import android.content.Context
import com.lorvinor.firebase.remoteconfig.RemoteConfigSetup

class FirebaseFactory {

    companion object {
        fun createProvider(context: Context, type: Int): ConfigProvider? {
            when (type) {
                0 -> return RemoteConfigSetup(context)
            }
            return null
        }
    }
}
