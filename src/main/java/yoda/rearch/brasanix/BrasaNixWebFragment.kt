/*
 * Offers the same web-to-native camera and finance bridge as a Fragment built on
 * SelfServeFragment, with loadSource "ola_electric". onCreateView installs the JavaScript
 * interface and an error-reporting web client before it hands view creation to the superclass.
 * onWebToNative lets only allowedActions through and runs them inside
 * CoroutineExtensions.runOnUiThread, passing other names to the superclass. Camera results go back
 * to the page as "1" or "0" via JsBridge.invokeJsCallback, either from the permission launcher or,
 * after a settings trip, from onResume through cameraPermissionPending. Closing uses
 * onExitSelfServe instead of finishing an activity.
 */
package yoda.rearch.brasanix

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.lorvinor.customer.ui.SelfServeFragment
import com.lorvinor.customer.ui.utils.JsBridge as JsNativeInterface
import com.brasanix.ola_finance.views.FinanceActivity
import org.json.JSONObject
import yoda.extensions.CoroutineExtensions
import yoda.extensions.StringExtensions
import yoda.utils.JsBridge
import java.util.concurrent.TimeUnit

class BrasaNixWebFragment : SelfServeFragment() {
    /**
     * Raised only by GRANT_CAMERA_PERMISSION_VIA_SETTINGS and consumed on the next onResume.
     */
    private var cameraPermissionPending = false
    private val jsBridgeName = "BrasaNixJSNativeBridge"
    private val branchEventName = "branchEvent"
    private val allowedActions: Set<String> = HashSet(listOf("closeWebView", "prebookSuccess", "StartKycFlow", "IS_CAMERA_PERMISSION_GRANTED", "GRANT_CAMERA_PERMISSION_VIA_SETTINGS"))
    private val cameraPermissions = PermissionController.CAMERA_PERMISSIONS
    /**
     * Built while the fragment is being constructed, before it is attached; each result is routed
     * to onPermissionResult.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = PermissionController.requestPermissionsWithoutPrimer(cameraPermissions, this) { response, acceptedTypes -> onPermissionResult(response, acceptedTypes) }

    /**
     * Returns the session id from the application's auth store, or null when the fragment has no
     * context.
     */
    private fun getOlaAuthToken(context: Context?): String? =
        if (context != null) (context.applicationContext as OlaApp).authManager.store.sessionId else null

    private fun scheduleClose() {
        // Exits through onExitSelfServe two minutes (120000 ms) after the call, using the looper
        // of the calling thread.
        Handler().postDelayed({ onExitSelfServe() }, TimeUnit.MINUTES.toMillis(2))
    }

    private fun hasDeniedPermission(permissionStates: List<PermissionEntry>): Boolean {
        for (permissionState in permissionStates) {
            // An empty list gives false; the first entry with state -3 ends the scan.
            if (permissionState.state == -3) return true
        }
        return false
    }

    private fun onPermissionResult(
        response: List<PermissionEntry>, acceptedTypes: Boolean
    ) {
        // Also checks the live camera permission, so a response with no denied entries still sends
        // "0" if the camera is not granted. A granted camera with acceptedTypes false sends
        // nothing.
        if (hasDeniedPermission(response) || !PermissionController.checkPermission(
                Manifest.permission.CAMERA
            )
        ) {
            JsBridge.invokeJsCallback(
                webView,
                "IS_CAMERA_PERMISSION_GRANTED",
                "nativeToWeb",
                "0"
            )
        } else {
            if (acceptedTypes) {
                JsBridge.invokeJsCallback(
                    webView,
                    "IS_CAMERA_PERMISSION_GRANTED",
                    "nativeToWeb",
                    "1"
                )
            }
        }
    }

    private fun requestCameraPermissionLaunch() {
        PermissionController.requestPermissionsWithoutPrimerLaunch(cameraPermissions, permissionLauncher)
    }

    private fun openFinanceActivity(jsonObject: String) {
        val dataManager = DataManager.getInstance(context)
        val olaFinanceIntent = Intent(
            context, FinanceActivity::class.java
        )
        // Throws JSONException for a payload that is not a JSON object; the keys added below
        // replace any the page sent under the same names.
        val jsonData = JSONObject(jsonObject)
        jsonData.put(
            "device_id",
            dataManager.userProfile.hashDeviceId
        )
        jsonData.put("app_version", AppInfo.VERSION_NAME)
        // With no context, getOlaAuthToken returns null and this put drops olaAuth from the
        // params.
        jsonData.put(
            "olaAuth",
            getOlaAuthToken(context)
        )
        jsonData.put(
            "capi-base-url",
            BuildConfiguration.apiBaseUrl
        )
        olaFinanceIntent.putExtra("params", jsonData.toString())
        // Fragment.startActivityForResult routes the result for request code 112 to this fragment.
        startActivityForResult(
            olaFinanceIntent,
            112
        )
    }

    override fun onWebToNative(actionName: String?, callbackMethod: String?, jsonObject: String) {
        // A name that fails StringExtensions.isValid is dropped without reaching the superclass.
        if (!StringExtensions.isValid(actionName)) return
        if (actionName in allowedActions) {
            CoroutineExtensions.runOnUiThread {
                when (actionName) {
                    "closeWebView" -> {
                        // A fragment that is no longer added ignores the close request.
                        if (isAdded) onExitSelfServe()
                    }
                    "prebookSuccess" -> {
                        scheduleClose()
                    }
                    "StartKycFlow" -> {
                        openFinanceActivity(jsonObject)
                    }
                    "IS_CAMERA_PERMISSION_GRANTED" -> {
                        // If the camera is already granted the page gets "1" right away; otherwise
                        // the answer comes later through onPermissionResult.
                        if (PermissionController.checkPermission(Manifest.permission.CAMERA)) {
                            JsBridge.invokeJsCallback(
                                webView,
                                actionName,
                                "nativeToWeb",
                                "1"
                            )
                        } else {
                            requestCameraPermissionLaunch()
                        }
                    }
                    "GRANT_CAMERA_PERMISSION_VIA_SETTINGS" -> {
                        // Set before leaving, so that onResume can report the outcome on return
                        // from settings.
                        cameraPermissionPending = true
                        PermissionController.goToSettings(activity)
                    }
                }
            }
        } else {
            super.onWebToNative(actionName, callbackMethod, jsonObject)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before super.onCreateView runs, so the superclass already sees it.
        loadSource = "ola_electric"

        // Both calls use ?., so neither the bridge nor the error client is installed if webView is
        // still null at this point.
        webView?.addJavascriptInterface(JsNativeInterface(this), jsBridgeName)
        webView?.webViewClient = object : SelfServeWebViewClient(this) {
            private fun reportError(source: String, reason: String) {
                val map = hashMapOf("source" to source, "reason" to reason)
                OEPreBookAnalytics.reportLoadFailed(map)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                val desc = error.description?.toString() ?: "NA"
                // loadSource is read when the error fires, and a null value at that moment is
                // reported as "NA".
                val src = loadSource ?: "NA"
                reportError(src, desc)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                reportError(loadSource ?: "NA", errorResponse.reasonPhrase ?: "NA")
            }
        }

        // The view itself comes from SelfServeFragment; this override only prepares the WebView
        // before that.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (cameraPermissionPending) {
            // The flag is cleared first, so only the resume right after the settings trip reports;
            // the page gets "1" or "0" from the live camera check.
            cameraPermissionPending = false
            if (PermissionController.checkPermission(Manifest.permission.CAMERA)) {
                JsBridge.invokeJsCallback(
                    webView,
                    "IS_CAMERA_PERMISSION_GRANTED",
                    "nativeToWeb",
                    "1"
                )
            } else {
                JsBridge.invokeJsCallback(
                    webView,
                    "IS_CAMERA_PERMISSION_GRANTED",
                    "nativeToWeb",
                    "0"
                )
            }
        }
    }
}
