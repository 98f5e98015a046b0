/*
 * A Fragment that takes its context from bridgeComponents and sends every activity launch to
 * fragmentHooks.startActivityForResult. This lets code that needs a Fragment start activities
 * through the bridge's host.
 */
package `in`.dortarix.hypergpay

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import `in`.dortarix.hyper.core.BridgeComponents

class GPayFragment(private val bridgeComponents: BridgeComponents): Fragment() {
    override fun getContext(): Context{
        return bridgeComponents.context
    }

    override fun startActivity(intent: Intent) {
        // A request code of -1 marks a launch whose result is not expected, as in a plain
        // startActivity.
        bridgeComponents.fragmentHooks.startActivityForResult(intent, -1,null)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        bridgeComponents.fragmentHooks.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        bridgeComponents.fragmentHooks.startActivityForResult(intent, -1,options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        bridgeComponents.fragmentHooks.startActivityForResult(intent, requestCode,null)
    }
}
