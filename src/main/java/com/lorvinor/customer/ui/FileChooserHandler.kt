/*
 * Connects a WebView file chooser to an Android content picker: openFileChooser launches a picker
 * for any openable file through the caller's function, and onFileChooserResult parses the picker
 * result and hands it to the stored callback.
 */
package com.lorvinor.customer.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.lorvinor.customer.app.OLog

class FileChooserHandler(filePathCallback: ValueCallback<Array<Uri>>) {

    private var filePathCallback: ValueCallback<Array<Uri>>? = filePathCallback
    
    fun onFileChooserResult(resultCode: Int, data: Intent?) {
        // The callback is cleared after its first delivery, so any later result is ignored.
        if (filePathCallback == null) return
        val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }
    
    fun openFileChooser(
        callStartActivity: (Intent) -> Unit
    ): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
            }
            callStartActivity(intent)
            true
        } catch (e: Exception) {
            OLog.e("File chooser error: ${e.message}")
            false
        }
    }
}
