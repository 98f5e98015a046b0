package yoda.rearch.core

import android.content.Context
import com.lorvinor.chatsdk.OlaChat
import com.lorvinor.connect.Extension.isDebugEnabled
import com.lorvinor.connect.Extension.isReleaseBuildType
import yoda.extensions.CoroutineExtensions

object AppInitializer {
    fun init(applicationContext: Context) {
        CoroutineExtensions.runOnCoroutine {
            // Chat logging is on for non-release builds, or whenever debug is enabled, and is set
            // before init runs.
            OlaChat.enableLog(!isReleaseBuildType() || isDebugEnabled())
            OlaChat.init(applicationContext)
        }
    }
}
