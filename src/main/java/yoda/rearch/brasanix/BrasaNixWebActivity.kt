/*
 * Hosts a self-serve web page under the page id "ola_electric" and lets that page drive a small
 * set of native actions through a named JavaScript bridge. onWebToNative checks each incoming
 * action against allowedActions and hands matches to handleAction on the UI thread, while every
 * other name goes to SelfServeActivity. Camera permission answers go back to the page through
 * JsBridge.invokeJsCallback as "1" or "0". They come either from the permission launcher's result
 * or, after a trip to system settings, from onResume via cameraPermissionPending. Page load
 * failures are reported through OEPreBookAnalytics.
 */
package yoda.rearch.brasanix

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.config.BuildConfiguration
import com.lorvinor.customer.model.AppInfo
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PermissionEntry
import com.lorvinor.customer.ui.SelfServeActivity
import com.lorvinor.customer.ui.utils.JsBridge as JsNativeInterface
import com.brasanix.ola_finance.views.FinanceActivity
import org.json.JSONObject
import yoda.utils.JsBridge
import java.util.concurrent.TimeUnit

class BrasaNixWebActivity : SelfServeActivity() {


        /**
         * Set only when the page is sent to system settings; onResume reads and clears it so that
         * the settings outcome is reported once.
         */
        private var cameraPermissionPending = false
        private val jsBridgeName = "BrasaNixJSNativeBridge"
        private val branchEventName = "branchEvent"
        /**
         * Only these exact, case-sensitive names are handled here, so "closewebview" falls through
         * to the superclass.
         */
        private val allowedActions: Set<String> = HashSet(listOf("closeWebView", "prebookSuccess", "StartKycFlow", "IS_CAMERA_PERMISSION_GRANTED", "GRANT_CAMERA_PERMISSION_VIA_SETTINGS"))
        private val cameraPermissions = PermissionController.CAMERA_PERMISSIONS
        /**
         * Created in a property initializer, so it exists before onCreate runs; each result is
         * passed to onPermissionResult together with this activity.
         */
        private val permissionLauncher: ActivityResultLauncher<Array<String>> = PermissionController.requestPermissionsWithoutPrimer(cameraPermissions, this) { response, acceptedTypes ->
            onPermissionResult(this, response, acceptedTypes)
        }

        /**
         * Lets the parent client handle each resource or HTTP error first, then reports it to
         * analytics with the source inherited from PwaWebViewClient.
         */
        inner class WebErrorHandler : PwaWebViewClient() {
            private fun reportError(source: String, reason: String) {
                val map = hashMapOf("source" to source, "reason" to reason)
                OEPreBookAnalytics.reportLoadFailed(map)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // A null error or description is reported as "NA" rather than skipped.
                val desc = error?.description?.toString() ?: "NA"
                reportError(source, desc)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                reportError(source, errorResponse?.reasonPhrase ?: "NA")
            }
        }

        override fun onWebToNative(actionName: String, callbackMethod: String, jsonObject: String) {
            // Blank names such as "" or "  " are dropped without reaching the superclass.
            if (actionName.isBlank()) return
            if (actionName in allowedActions) {
                // Handled actions touch the WebView, permissions and other activities, so they are
                // posted to the UI thread instead of running on the caller's thread.
                runOnUiThread { handleAction(actionName, this, jsonObject) }
            } else {
                super.onWebToNative(actionName, callbackMethod, jsonObject)
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            pageId = "ola_electric"
            webView.addJavascriptInterface(JsNativeInterface(this), jsBridgeName)
            // Assigning webViewClient here replaces any client set during super.onCreate.
            webView.webViewClient = WebErrorHandler()
        }

        override fun onResume() {
            super.onResume()
            if (cameraPermissionPending) {
                // The flag is cleared before the check, so a later resume without a settings trip
                // sends nothing; the page gets "1" if the camera was granted in settings, else
                // "0".
                cameraPermissionPending = false
                if (PermissionController.checkPermission(Manifest.permission.CAMERA)) {
                    JsBridge.invokeJsCallback(webView, "IS_CAMERA_PERMISSION_GRANTED", "nativeToWeb", "1")
                } else {
                    JsBridge.invokeJsCallback(webView, "IS_CAMERA_PERMISSION_GRANTED", "nativeToWeb", "0")
                }
            }
        }

        /**
         * Reads the session id from the application's auth store; a null context gives null.
         */
        private fun getOlaAuthToken(context: Context?): String? {
            return if (context != null) (context.applicationContext as OlaApp).authManager.store.sessionId else null
        }

        private fun scheduleFinish() {
            // Closes the screen two minutes (120000 ms) after the call; Handler() binds to the
            // calling thread's looper, which is the UI thread here because handleAction runs
            // inside runOnUiThread.
            Handler().postDelayed({ finish() }, TimeUnit.MINUTES.toMillis(2))
        }

        private fun hasDeniedPermission(permissionStates: List<PermissionEntry>): Boolean {
            for (permissionState in permissionStates) {
                // Returns at the first entry whose state is -3; an empty list gives false.
                if (permissionState.state == -3) {
                    return true
                }
            }
            return false
        }

        private fun requestCameraPermission() {
            PermissionController.requestPermissionsWithoutPrimerLaunch(cameraPermissions, permissionLauncher)
        }

        private fun openFinanceActivity(jsonObject: String) {
            val dataManager = DataManager.getInstance(applicationContext)
            val ola_finance_intent = Intent(applicationContext, FinanceActivity::class.java)
            // A payload that is not a JSON object makes this constructor throw JSONException out
            // of the method. The keys added below overwrite page keys of the same name, so
            // {"a":1,"app_version":"x"} keeps "a" and replaces app_version.
            val json_data = JSONObject(jsonObject)
            json_data.put("device_id", dataManager.userProfile.hashDeviceId)
            json_data.put("app_version", AppInfo.VERSION_NAME)
            // When the token is null, put removes olaAuth, so the key is absent from params rather
            // than stored as null.
            json_data.put("olaAuth", getOlaAuthToken(applicationContext))
            json_data.put("capi-base-url", BuildConfiguration.apiBaseUrl)
            val params = json_data.toString()
            ola_finance_intent.putExtra("params", params)
            startActivityForResult(ola_finance_intent, 112)
        }

        companion object {
            /**
             * Lives in the companion and takes the activity explicitly, yet can still reach its
             * private members; each branch maps one allowed name to one action.
             */
            private fun handleAction(actionName: String, activity: BrasaNixWebActivity, jsonObject: String) {
                when (actionName) {
                    "closeWebView" -> {
                        activity.finish()
                    }
                    "prebookSuccess" -> {
                        activity.scheduleFinish()
                    }
                    "StartKycFlow" -> {
                        activity.openFinanceActivity(jsonObject)
                    }
                    "IS_CAMERA_PERMISSION_GRANTED" -> {
                        // If the camera is already granted the page gets "1" at once; otherwise
                        // the launcher asks, and the answer arrives later through
                        // onPermissionResult.
                        if (PermissionController.checkPermission(Manifest.permission.CAMERA)) {
                            JsBridge.invokeJsCallback(activity.webView, actionName, "nativeToWeb", "1")
                        } else {
                            activity.requestCameraPermission()
                        }
                    }
                    "GRANT_CAMERA_PERMISSION_VIA_SETTINGS" -> {
                        // The flag must be set before leaving for settings, because onResume on
                        // return is the only place that answers this request.
                        activity.cameraPermissionPending = true
                        PermissionController.goToSettings(activity)
                    }
                }
            }

            private fun onPermissionResult(activity: BrasaNixWebActivity, response: List<PermissionEntry>, acceptedTypes: Boolean) {
                // Any denied entry, or a camera permission that is still missing, sends "0". If
                // neither applies but acceptedTypes is false, no callback is sent and the page
                // hears nothing.
                if (activity.hasDeniedPermission(response) || !PermissionController.checkPermission(Manifest.permission.CAMERA)) {
                    JsBridge.invokeJsCallback(activity.webView, "IS_CAMERA_PERMISSION_GRANTED", "nativeToWeb", "0")
                } else {
                    if (acceptedTypes) {
                        JsBridge.invokeJsCallback(activity.webView, "IS_CAMERA_PERMISSION_GRANTED", "nativeToWeb", "1")
                    }
                }
            }
        }

    }
