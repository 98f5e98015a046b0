package com.lorvinor.customer.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import org.parceler.Parcel

/**
 * Checks and requests runtime permissions. Requests go through the activity-result API, with or
 * without the primer dialog; every result reaches a [PermissionResultListener] as the permission
 * states and whether all were granted.
 *
 * Permission states: [STATE_GRANTED]; [STATE_NOT_REQUESTED] (denied, never asked);
 * [STATE_DENIED] (denied, can be asked again); [STATE_BLOCKED] (denied for good: only the
 * settings screen can grant it).
 *
 * The mandatory permissions come from the server config ([setConfig]) and are kept in
 * [PermissionPreferences].
 */
object PermissionController {

    const val STATE_GRANTED = 0
    const val STATE_NOT_REQUESTED = -1
    const val STATE_DENIED = -2
    const val STATE_BLOCKED = -3

    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    @JvmField
    val PHONE_PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE)

    @JvmField
    val INITIAL_PERMISSIONS = LOCATION_PERMISSIONS + PHONE_PERMISSIONS

    @JvmField
    val CALL_PERMISSIONS = arrayOf(Manifest.permission.CALL_PHONE)

    @JvmField
    val SMS_PERMISSIONS = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS)

    @JvmField
    val OFFLINE_PERMISSIONS = SMS_PERMISSIONS + PHONE_PERMISSIONS

    @JvmField
    val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmField
    val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    @JvmField
    val READ_CONTACTS = arrayOf(Manifest.permission.READ_CONTACTS)

    @JvmField
    val RECORD_AUDIO = arrayOf(Manifest.permission.RECORD_AUDIO)

    @JvmField
    val POST_NOTIFICATIONS = arrayOf("android.permission.POST_NOTIFICATIONS")

    /** Whether all location permissions are granted; updated on every check and result. */
    private val locationPermissionLiveData = MutableLiveData<Boolean>()

    private val preferences: PermissionPreferences by lazy {
        PermissionPreferences(PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext))
    }

    /**
     * One permission's state, and whether the server config makes it mandatory.
     */
    @Parcel
    class PermissionStatus() {
        @JvmField
        var permissionName: String? = null

        @JvmField
        var state: Int = STATE_NOT_REQUESTED

        @JvmField
        var mandatory: Boolean = false

        constructor(permissionName: String?, state: Int, mandatory: Boolean) : this() {
            this.permissionName = permissionName
            this.state = state
            this.mandatory = mandatory
        }
    }

    /**
     * A request for the given permissions through the primer dialog.
     */
    class PermissionRequest internal constructor(
        private val permissions: Array<String>,
        private val listener: PermissionResultListener?
    ) {
        internal var activity: Activity? = null

        fun primerBuilder(): PermissionPrimerController.PermissionPrimerBuilder {
            val context: Context? = activity ?: OlaApp.appContext
            val statuses = permissions.map {
                PermissionStatus(it, getPermissionState(context, it), preferences.isPermissionGranted(it))
            }
            preferences.setPrimerActionShown()
            return PermissionPrimerController.PermissionPrimerBuilder(statuses, { states, allGranted ->
                updateLocationState()
                listener?.onPermissionsResult(states, allGranted)
            }) { requested -> requested.forEach { preferences.setPermissionRequested(it) } }
        }
    }

    // ---- checks ----

    @JvmStatic
    fun checkPermission(permission: String): Boolean =
        checkSelfPermission(OlaApp.appContext, permission)

    @JvmStatic
    fun checkPermission(permissions: Array<String>): Boolean =
        permissions.all { checkSelfPermission(OlaApp.appContext, it) }

    @JvmStatic
    fun checkSelfPermission(context: Context?, permission: String?): Boolean {
        if (context == null || permission == null) {
            return false
        }
        return isPreAndroidM() ||
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkAppAllLocationPermission(): Boolean {
        val granted = checkPermission(LOCATION_PERMISSIONS)
        if (locationPermissionLiveData.value != granted) {
            locationPermissionLiveData.postValue(granted)
        }
        return granted
    }

    @JvmStatic
    fun getLocationPermissionLiveData(): MutableLiveData<Boolean> {
        if (locationPermissionLiveData.value == null) {
            locationPermissionLiveData.value = checkPermission(LOCATION_PERMISSIONS)
        }
        return locationPermissionLiveData
    }

    private fun updateLocationState() {
        checkAppAllLocationPermission()
    }

    /**
     * The OS brought the process back into a screen other than the entry points while the
     * mandatory permissions are missing: the app starts again from the splash screen, in a new
     * task that replaces the restored one, so the permissions are asked for first.
     */
    @JvmStatic
    fun handleSystemRestore() {
        val context = OlaApp.appContext
        OLog.debug("Restored without mandatory permissions; restarting at the splash screen")
        val intent = Intent(context, com.lorvinor.customer.ui.NewSplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /** The mandatory permissions of the server config are all granted. */
    @JvmStatic
    fun hasAppMandatoryPermissions(): Boolean = checkPermission(preferences.permissionsToRequest)

    /** The first-run primer has not been shown yet. */
    @JvmStatic
    fun shouldShowFirstTimePrimer(): Boolean = !preferences.isPrimerActionShown

    @JvmStatic
    fun getPermissionState(context: Context?, permission: String): Int {
        if (checkSelfPermission(context, permission)) {
            return STATE_GRANTED
        }
        if (!preferences.isPermissionRequested(permission)) {
            return STATE_NOT_REQUESTED
        }
        val activity = findActivity(context)
        if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return STATE_BLOCKED
        }
        return STATE_DENIED
    }

    @JvmStatic
    fun isGoToSettingsState(context: Context?, permission: String): Boolean =
        getPermissionState(context, permission) == STATE_BLOCKED

    @JvmStatic
    fun isPreAndroidM(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    // ---- config ----

    /** Stores which permission groups the server makes mandatory; a null flag leaves it as it is. */
    @JvmStatic
    fun setConfig(locationMandatory: Boolean?, deviceIdMandatory: Boolean?) {
        locationMandatory?.let { preferences.setLocationPermission(it) }
        deviceIdMandatory?.let { preferences.setPhonePermission(it) }
    }

    /**
     * Users updating from an older version than [currentAppVersion] keep every permission group
     * mandatory, whatever the server config says.
     */
    @JvmStatic
    fun mandatoryOverrideForExistingUser(lastShownAppVersion: Int, currentAppVersion: Int) {
        if (lastShownAppVersion in 1 until currentAppVersion) {
            preferences.setOverrideServerConfig()
        }
    }

    // ---- requests ----

    private fun toResult(permissions: Array<String>, result: Map<String, Boolean>): Pair<List<PermissionEntry>, Boolean> {
        val context = OlaApp.appContext
        val entries = permissions.map { PermissionEntry(it, getPermissionState(context, it)) }
        val allGranted = permissions.all { result[it] ?: checkSelfPermission(context, it) }
        return Pair(entries, allGranted)
    }

    private fun deliver(permissions: Array<String>, result: Map<String, Boolean>, listener: PermissionResultListener?) {
        permissions.forEach { preferences.setPermissionRequested(it) }
        updateLocationState()
        val (entries, allGranted) = toResult(permissions, result)
        listener?.onPermissionsResult(entries, allGranted)
    }

    /** Registers a request with the caller; launch it with [requestPermissionsWithoutPrimerLaunch]. */
    @JvmStatic
    fun requestPermissionsWithoutPrimer(
        permissions: Array<String>,
        caller: ActivityResultCaller,
        handlerCallBack: PermissionResultListener?
    ): ActivityResultLauncher<Array<String>> =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            deliver(permissions, it, handlerCallBack)
        }

    /** Registers a request with the registry under the key. */
    @JvmStatic
    fun requestPermissionsWithoutPrimerRegistry(
        permissions: Array<String>,
        activityRegistry: ActivityResultRegistry,
        registerKey: String,
        handlerCallBack: PermissionResultListener?
    ): ActivityResultLauncher<Array<String>> =
        activityRegistry.register(registerKey, ActivityResultContracts.RequestMultiplePermissions()) {
            deliver(permissions, it, handlerCallBack)
        }

    @JvmStatic
    fun requestPermissionsWithoutPrimerLaunch(
        permissions: Array<String>,
        permissionsLauncher: ActivityResultLauncher<Array<String>>?
    ) {
        try {
            permissionsLauncher?.launch(permissions)
        } catch (e: IllegalStateException) {
            OLog.logException(e, "Permission launcher not registered")
        }
    }

    /** A request through the primer dialog; see [PermissionRequest.primerBuilder]. */
    @JvmStatic
    fun requestPermissions(
        permissions: Array<String>,
        activity: Activity?,
        listener: PermissionResultListener?
    ): PermissionRequest = PermissionRequest(permissions, listener).also { it.activity = activity }

    // ---- intents ----

    @JvmStatic
    fun getCallIntent(): Intent = Intent(Intent.ACTION_CALL)

    @JvmStatic
    fun getDialIntent(): Intent = Intent(Intent.ACTION_DIAL)

    /** Opens the dial pad with the number of a "tel:" uri; dialling needs no permission. */
    @JvmStatic
    fun launchPhoneNumberInDialPad(context: Context?, telUri: String) {
        if (context == null) {
            return
        }
        val intent = getDialIntent().setData(Uri.parse(telUri))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            OLog.logException(e, "No dialer")
        }
    }

    /** Opens this app's page in the system settings, where a blocked permission can be granted. */
    @JvmStatic
    fun goToSettings(activity: Activity?) {
        if (activity == null) {
            return
        }
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            OLog.logException(e, "No settings screen")
        }
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
