/*
 * Handles a WebView close-window request by logging it, detaching the WebView from its parent view
 * group and destroying it. A null window is only logged.
 */
package com.lorvinor.customer.ui

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.lorvinor.paymentsreact.extension.logIfDogfood

class CloseWindowClient : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        logIfDogfood("webview", "Closing tab inside WebView")
        (window?.parent as? ViewGroup)?.removeView(window)
        window?.destroy()
    }
}
