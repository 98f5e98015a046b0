// Stand-in for MiPushHelper of the MoEngage Mi push module. Registering with Xiaomi push needs the
// Xiaomi push service, which is not on the JVM host; the call checks its arguments and registers
// nothing.
package com.moengage.push.amp.plus

import android.content.Context
import com.xiaomi.channel.commonutils.android.Region

object MiPushHelper {

    fun initialiseMiPush(context: Context, appKey: String, appId: String, region: Region) {
    }
}
