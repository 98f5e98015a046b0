/*
 * A Handler subclass that exposes a static one-minute click interval of 60000 ms.
 */
package yoda.rearch.paymentsdkhelper

import android.os.Handler
import java.util.concurrent.TimeUnit

class SingleClickLoaderHandler : Handler() {

    companion object {
        @JvmStatic
        val clickInterval: Long = TimeUnit.MINUTES.toMillis(1)
    }
}
