/*
 * Static entry point over FirebaseWrapper. init first starts the Firebase app and then fills the
 * wrapper's provider map using the application context. getRemoteConfig reads the instance stored
 * under key 0, so init must run before it. The version name is kept on the wrapper's single,
 * lazily built instance.
 */
package com.lorvinor.firebase.api

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvinor.firebase.FirebaseWrapper

class FirebaseApi {

    companion object {
        fun init(context: Context) {
            com.google.firebase.FirebaseApp.initializeApp(context)
            FirebaseWrapper.init(context.applicationContext)
        }

        @JvmStatic
        fun getRemoteConfig():FirebaseRemoteConfig {
           return FirebaseWrapper.getInstance().getRemoteConfig()

        }

        fun setVersionName(versionName: String) {
            return FirebaseWrapper.getInstance()?.run {
                this.versionName = versionName
            }?: run {
                return
            }
        }

        fun getVersionName(): String? {
            return FirebaseWrapper.getInstance()?.run {
                this.versionName
            } ?: run {
                return null
            }
        }
    }
}
