/*
 * Activity with no UI that passes its launching intent to
 * ConnectNotificationActionReceiver.handleAction with the base context, then finishes at once.
 */
package yoda.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvinor.customer.connect.push.ConnectNotificationActionReceiver

class ThirdPartyIntentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val connectNotificationActionReceiver = ConnectNotificationActionReceiver()
        connectNotificationActionReceiver.handleAction(baseContext, intent)

        finish()
    }
}
