/*
 * Handles the result of a permission request made for a WebView microphone prompt. It grants or
 * denies the fragment's pending PermissionRequest. On grant, it also reloads the shared WebView
 * after a delay.
 */
package com.lorvinor.customer.ui

import android.os.Handler
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.activity.result.ActivityResultCallback

internal object AudioPermissionCallback : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(permissions: Map<String, Boolean>) {
        // An empty result map counts as granted, because all() is true when there are no entries.
        val allPermissionsGranted =
            permissions.values.all { it }
        if (allPermissionsGranted) {
            val pendingRequest: PermissionRequest? = SelfServeFragment.getPendingPermissionRequest()
            // If there is no pending request, the grant is skipped, but the reload is still
            // scheduled.
            pendingRequest?.grant(arrayOf("android.webkit.resource.AUDIO_CAPTURE"))

            // Delay before reloading the WebView
            Handler(Looper.getMainLooper()).postDelayed({
                reloadWebView()
            }, 1000)
        } else {
            val pendingRequest: PermissionRequest? = SelfServeFragment.getPendingPermissionRequest()
            pendingRequest?.deny()
        }
    }
    private fun reloadWebView() {
        val web: WebView? = SelfServeFragment.getWebViewCompanion()
        web?.reload()
    }
}
