/*
 * Runs the onboarding side of a UPI SDK: it sets up session state, reports SIMs and permissions,
 * and binds the device to a SIM by sending an SMS to a virtual mobile number and then registering
 * a token. initSDK fills the shared InitData fields, including placeholder metadata, and register
 * later reads and enriches them. register checks its inputs on the caller's thread, then on an IO
 * coroutine fills in location and IP, sets the ssid, and runs startRegistration under a total
 * timeout. startRegistration either reuses an existing binding or runs startDeviceVerification
 * followed by RegisterToken. State is shared through InitData and SharedPreferences keys such as
 * npci_token, registered_sim_details and fund_sources_linked.
 */
package com.razorpay.upi.common.sdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import com.google.gson.Gson
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.commonLibrary.usecase.RegisterToken
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.config.usecase.GetConfig
import com.razorpay.upi.core.sdk.datastore.base.DataManager
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import com.razorpay.upi.core.sdk.identity.model.GetVerificationTokenResponse
import com.razorpay.upi.core.sdk.identity.model.IMetadata
import com.razorpay.upi.core.sdk.identity.model.RegisterResponse
import com.razorpay.upi.core.sdk.identity.model.RegisterStatus
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.identity.usecase.DeRegister
import com.razorpay.upi.core.sdk.identity.usecase.GetVerificationStatus
import com.razorpay.upi.core.sdk.identity.usecase.GetVerificationToken
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.DeviceBindingLifecycleObserver
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.runtimeChecks.base.Validations
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.sim.base.SIMManager
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.sim.usecase.SendSms

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull

import java.util.HashMap

/**
 * @hide
 */
internal class Onboarding {
    /**
     * PERMISSIONS_LIST is built once, when the companion is first initialised. It has three
     * entries below API 26 and four from API 26 on, and both getPermissionsList and
     * checkPermissions read it.
     */
    companion object {
        @JvmField
        val PERMISSIONS_LIST: List<String> = mutableListOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ).apply {
            // READ_PHONE_NUMBERS is only available from Android 8 (API 26)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                add(Manifest.permission.READ_PHONE_NUMBERS)
            }
        }
    }

    /**
     * Returns null both when a fingerprint was made and when generation was skipped, and returns a
     * CustomError only when something threw, so callers test for non-null. A stored fingerprint is
     * reused unless isNewRegistration is true. The reuse path in startRegistration passes false,
     * while startDeviceVerification passes true to force a fresh one.
     */
    private fun generateDeviceFingerprint(
        registeredNumber: String,
        encryptionKey: String,
        isNewRegistration: Boolean,
        viewDelegate: Activity
    ): CustomError? {
        return try {
            // initSDK clears InitData.deviceFingerprint, so the first registration after initSDK
            // always regenerates here, even on the reuse path.
            if (InitData.deviceFingerprint.isEmpty() || isNewRegistration) {
                // The timestamp is saved in InitData before generation, and the same string is
                // passed to the generator, so the stored value matches the one the fingerprint was
                // built from.
                InitData.fingerprintGenerationTimeStamp = "${System.currentTimeMillis()}"
                val deviceFingerprint = Device.generateFingerprint(
                    buildFor = InitData.metadata.registerDeviceDetails.ssid,
                    registeredNumber = registeredNumber,
                    appId = InitData.appId,
                    deviceId = Device.getDeviceId(viewDelegate),
                    customerReference = InitData.customerReference,
                    encryptionKey = encryptionKey,
                    timeStamp = InitData.fingerprintGenerationTimeStamp
                )
                Device.updateDeviceData(
                    deviceFingerprint = deviceFingerprint
                )
            }
            null
        } catch (e: Exception) {
            // Any exception from device-id lookup, fingerprint generation or the update is turned
            // into a returned error rather than thrown.
            CustomError(e)
        }
    }

    /**
     * When registerStatus is null, the status defaults to DEVICE_BINDING_COMPLETED. The reuse path
     * in startRegistration passes no status, while the fresh path passes the status returned by
     * RegisterToken.
     */
    private fun getRegisterSuccessResponse(
        registeredNumber: String,
        registerStatus: RegisterStatus? = null
    ): RegisterResponse {
        return RegisterResponse(
            status = registerStatus
                ?: RegisterStatus.DEVICE_BINDING_COMPLETED,
            registeredNumber = registeredNumber
        )
    }

    /**
     * Only the first network provider is read. The result is null when there are no providers,
     * when the list is empty, when its virtual number is null, or when the formatter returns null.
     * Otherwise "+" is put in front of the formatted number.
     */
    private fun getVirtualMobileNumber(
        verificationTokenResponse: Response<GetVerificationTokenResponse>
    ): String? {
        val networkProviders = verificationTokenResponse.data?.networkProviders
        val virtualMobileNumber = networkProviders?.getOrNull(0)?.virtualMobileNumber
        return virtualMobileNumber
            ?.let { com.razorpay.upi.core.sdk.sim.helper.SIM.formatIndianMobileNumber(it) }
            ?.let { "+$it" }
    }

    /**
     * A binding counts as complete only when a SIM is stored, its id equals the chosen SIM's id,
     * and npci_token is non-empty. With no stored SIM, this returns false at once.
     */
    private fun isRegistrationAlreadyCompleted(sim: SIM, viewDelegate: Activity): Boolean {
        val registeredSim = DataManager.getSimFromPreferences(viewDelegate) ?: return false
        val npciToken = SharedPreferenceManager.getString(
            viewDelegate,
            "npci_token"
        )
        return sim.id == registeredSim.id && !npciToken.isNullOrEmpty()
    }

    /**
     * Runs verification in order: fetch the verification token, send its SMS body to the virtual
     * number, poll the verification status with that same body, store the verified SIM, and then
     * regenerate the fingerprint. Each return path finishes startVerificationTransaction, and each
     * inner Sentry transaction is finished on the paths that reach it.
     */
    private suspend fun startDeviceVerification(
        sim: SIM,
        encryptionKey: String,
        viewDelegate: Activity
    ): Response<Empty> {
        val startVerificationTransaction = Sentry.startTransaction("StartVerification")
        val getVerificationTokenTransaction = Sentry.startTransaction("GetVerificationToken")
        val getVerificationToken = GetVerificationToken()
        val verificationTokenResponse = getVerificationToken(sim)
        getVerificationTokenTransaction.finish()
        // A token error ends the flow before any SMS is sent.
        if (verificationTokenResponse.error != null) {
            startVerificationTransaction.finish()
            return Response(
                error = verificationTokenResponse.error
            )
        }
        val virtualMobileNumber = getVirtualMobileNumber(
            verificationTokenResponse
        )
        val smsContent = verificationTokenResponse.data!!.smsContent!!
        if (virtualMobileNumber.isNullOrBlank()) {
            startVerificationTransaction.finish()
            return Response(
                error = CustomError(
                    "VMN_NOT_FOUND",
                    "Virtual mobile number not found for network provider",
                    true
                )
            )
        }
        val numberVerificationTransaction = Sentry.startTransaction("NumberVerification")
        val sendSMSTransaction = Sentry.startTransaction("SendSMS")
        // The send_sms chain event is opened before sending and closed below, either by
        // onFailureWithDefaults or by onSuccess with the virtual number added.
        val sendSmsEvent = Analytics.trackChainEvent("send_sms", hashMapOf("sms_body" to smsContent))
        val sendSms = SendSms()
        val sendSmsResponse = sendSms(
            viewDelegate,
            sim,
            virtualMobileNumber,
            smsContent
        )
        if (sendSmsResponse.error != null) {
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                event = sendSmsEvent,
                error = sendSmsResponse.error
            )
            val throwable =
                if (sendSmsResponse.error?.code == "SEND_SMS_FAILED") Throwable(
                    sendSmsResponse.error?.description
                ) else Throwable(sendSmsResponse.error?.description)

            // The Sentry tag separates the SEND_SMS_FAILED code from every other send error.
            if (sendSmsResponse.error?.code == "SEND_SMS_FAILED")
                Sentry.captureException(throwable, "VMNSMSDeliveryFailure")
            else Sentry.captureException(throwable, "VMNSMSSendFailure")
            sendSMSTransaction.finish()
            startVerificationTransaction.finish()
            numberVerificationTransaction.finish()
            return Response(
                error = sendSmsResponse.error
            )
        }
        sendSMSTransaction.finish()
        sendSmsEvent.onSuccess(
            hashMapOf("vmn" to virtualMobileNumber, "sms_body" to smsContent),
            false
        )
        val verificationStatusTransaction = Sentry.startTransaction("GetVerificationStatus")
        val smsVerificationEvent = Analytics.trackChainEvent("sms_verification", HashMap())
        val getVerificationStatus = GetVerificationStatus()
        // The status check uses the SIM's current mobile and the exact SMS body that was sent, so
        // both must match what the send step used.
        val verificationStatusResponse = getVerificationStatus(
            sim.mobile,
            smsContent
        )
        if (verificationStatusResponse.error != null) {
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                event = smsVerificationEvent,
                error = verificationStatusResponse.error
            )
            Sentry.captureException(
                Throwable(
                    verificationStatusResponse.error?.description
                ), "VMNSMSStatusTimeout"
            )
            startVerificationTransaction.finish()
            numberVerificationTransaction.finish()
            verificationStatusTransaction.finish()
            return Response(
                error = verificationStatusResponse.error
            )
        }
        smsVerificationEvent.onSuccess(HashMap(), false)
        verificationStatusTransaction.finish()
        numberVerificationTransaction.finish()
        // When the status response carries a mobile number, it replaces the one on the SIM. If it
        // carries none, the entered number is kept. The result is then stored as JSON under
        // registered_sim_details.
        val updatedSim = sim.copy(mobile = verificationStatusResponse.data?.mobile ?: sim.mobile)
        val data = Gson().toJson(updatedSim)
        SharedPreferenceManager.setString(
            viewDelegate,
            "registered_sim_details",
            data
        )
        // The fingerprint is forced new here and built from the verified number, not the number
        // first entered.
        val fingerPrintError = generateDeviceFingerprint(
            registeredNumber = updatedSim.mobile,
            encryptionKey = encryptionKey,
            isNewRegistration = true,
            viewDelegate = viewDelegate
        )
        if (fingerPrintError != null) {
            startVerificationTransaction.finish()
            return Response(error = fingerPrintError)
        }
        startVerificationTransaction.finish()
        return Response(data = Empty())
    }

    /**
     * Either confirms an existing binding or performs a new one, and returns a RegisterResponse or
     * an error. The startRegistration transaction is finished on every return. It is called by
     * register inside withTimeoutOrNull, so cancellation can stop it at any suspension point.
     */
    suspend fun startRegistration(
        sim: SIM,
        encryptionKey: String,
        viewDelegate: Activity
    ): Response<RegisterResponse> {
        val startRegistrationTransaction = Sentry.startTransaction("StartRegistration")
        var isDeviceBindingAlreadyCompleted = isRegistrationAlreadyCompleted(sim, viewDelegate)
        if (isDeviceBindingAlreadyCompleted) {
            // On the reuse path, the number comes from preferences, not from the sim argument, and
            // no network verification is done.
            val registeredNumber = DataManager.getSimNumberFromPreferences(viewDelegate)
            val fingerPrintError = generateDeviceFingerprint(
                registeredNumber = registeredNumber,
                encryptionKey = encryptionKey,
                isNewRegistration = false,
                viewDelegate = viewDelegate
            )
            if (fingerPrintError != null) {
                startRegistrationTransaction.finish()
                return Response(error = fingerPrintError)
            }
            startRegistrationTransaction.finish()
            return Response(
                data = getRegisterSuccessResponse(registeredNumber),
            )
        } else if (!Validations.validateMetadata(
                metaData = InitData.metadata,
                deviceFingerprint = InitData.deviceFingerprint,
                deviceType = InitData.deviceType
            )
        ) {
            startRegistrationTransaction.finish()
            return Response(
                error = CustomError(
                    "APP_REGISTRATION_FAILED",
                    "App registration failed due to Invalid Metadata",
                    true
                )
            )
        }
        // The device id is written into device data before verification, so the fingerprint and
        // token steps that follow can use it.
        Device.updateDeviceData(
            deviceId = Device.getDeviceId(viewDelegate)
        )
        val startVerificationResponse = startDeviceVerification(sim, encryptionKey, viewDelegate)
        if (startVerificationResponse.error != null) {
            startRegistrationTransaction.finish()
            return Response(
                error = startVerificationResponse.error,
            )
        }
        // This number is read after startDeviceVerification has stored the verified SIM.
        val simNumber = DataManager.getSimNumberFromPreferences(viewDelegate)
        val registerToken = RegisterToken()
        val registerResponse = registerToken(
            simNumber,
            ChallengeType.INITIAL,
            viewDelegate
        )
        if (registerResponse.error != null) {
            startRegistrationTransaction.finish()
            return Response(
                error = registerResponse.error,
            )
        }
        // fund_sources_linked is set only after token registration succeeds.
        SharedPreferenceManager.setString(
            viewDelegate,
            "fund_sources_linked",
            "true"
        )
        startRegistrationTransaction.finish()
        return Response(
            data = getRegisterSuccessResponse(
                registeredNumber = simNumber,
                registerStatus = registerResponse.data
            ),
        )
    }

    /**
     * Checks for root first. The check returns a pair whose first value is true when the device is
     * rooted, and the second value then holds the error. Session fields are set synchronously, but
     * metadata is reset inside a Main-dispatcher coroutine, and callback.onSuccess runs only after
     * that reset. Callers should therefore wait for the callback before calling register.
     */
    fun initSDK(
        sessionData: SessionData,
        customerReference: String,
        merchantUserId: String? = null,
        viewDelegate: Activity,
        callback: Callback<Empty>
    ) {
        val error = RuntimeChecks.isDeviceRooted(viewDelegate)
        if (error.first) {
            return callback.onFailure(error.second!!)
        }
        val initEvent = Analytics.trackChainEvent("init", HashMap())
        InitData.appId = viewDelegate.applicationInfo.packageName
        InitData.sessionData = sessionData
        InitData.customerReference = customerReference
        InitData.merchantUserId = merchantUserId
        val getConfig = GetConfig()
        getConfig(viewDelegate)
        // Clearing the timestamp here, and the fingerprint below, makes the next registration
        // generate a new fingerprint.
        InitData.fingerprintGenerationTimeStamp = ""
        CoroutineScope(Dispatchers.Main).launch {
            InitData.deviceType = "MOBILE"
            InitData.deviceFingerprint = ""
            // geoCode and ip start empty, which makes register fetch location and IP on its first
            // run after init.
            InitData.metadata = IMetadata(
                registerDeviceDetails = RegisterDeviceDetails(
                    udid = Device.getDeviceId(viewDelegate),
                    ssid = InitData.appId,
                    deviceFingerprint = ""
                ),
                deviceLocationDetails = DeviceLocationDetails(
                    geoCode = "",
                    ip = ""
                )
            )
            initEvent.onSuccess(HashMap(), false)
            callback.onSuccess(Empty())
        }
    }

    /**
     * Does its synchronous checks first: airplane mode, then an empty key, then RuntimeChecks.
     * Each failure closes registerEvent with all flags false and returns through the callback. The
     * remaining work runs on an IO coroutine, which a lifecycle observer can cancel if the user
     * leaves the app.
     */
    fun register(
        sim: SIM,
        encryptionKey: String,
        viewDelegate: Activity,
        callback: Callback<RegisterResponse>,
    ) {
        // The mobile number is normalised once and reused everywhere below. If the formatter
        // returns null, the mobile becomes an empty string.
        val initialisedSimData = SIM(
            id = sim.id,
            mobile = com.razorpay.upi.core.sdk.sim.helper.SIM.formatIndianMobileNumber(sim.mobile)
                ?: "",
            slot = sim.slot,
            provider = sim.provider
        )
        val registerEvent = Analytics.trackChainEvent(
            "register",
            hashMapOf(
                "device_binding_flag" to false,
                "sim" to initialisedSimData
            )
        )
        if (Device.isDeviceOnAirplaneMode(viewDelegate)) {
            val error = CustomError(
                "DEVICE_ON_AIRPLANE_MODE",
                "Device binding on airplane mode is not allowed. " +
                        "Please switch on mobile data and try again."
            )
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                event = registerEvent,
                error = error,
                properties = hashMapOf(
                    "device_binding_flag" to false,
                    "npci_token_status" to false,
                    "mobile_number" to initialisedSimData.mobile
                )
            )
            return callback.onFailure(error)
        }
        if (encryptionKey.isEmpty()) {
            val error = CustomError(
                "INVALID_ENCRYPTION_KEY",
                "Invalid encryption key",
                true
            )
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                event = registerEvent,
                error = error,
                properties = hashMapOf(
                    "device_binding_flag" to false,
                    "npci_token_status" to false,
                    "mobile_number" to initialisedSimData.mobile
                )
            )
            return callback.onFailure(error)
        }
        // This pair is the reverse of the root check: a false first value means validation failed,
        // and the second value then holds the error.
        val error = RuntimeChecks.validate(
            viewDelegate,
            initialisedSimData
        )
        if (!error.first) {
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                event = registerEvent,
                error = error.second,
                properties = hashMapOf(
                    "device_binding_flag" to false,
                    "npci_token_status" to false,
                    "mobile_number" to initialisedSimData.mobile
                )
            )
            return callback.onFailure(error.second!!)
        }
        // The lambda given to ThreadHandler calls register again with the already normalised SIM
        // and the same callback.
        val threadHandler = ThreadHandler(callback) {
            register(
                initialisedSimData,
                encryptionKey,
                viewDelegate,
                callback
            )
        }
        val deviceBindingLifecycleObserver = DeviceBindingLifecycleObserver()
        val job = CustomCoroutine.io(threadHandler).launch {
            // Location is fetched only while geoCode is empty, and the IP fetch sits inside that
            // branch. If geoCode is already set, neither lookup runs, even when ip is empty.
            if (InitData.metadata.deviceLocationDetails.geoCode.isNullOrEmpty()) {
                val locationResponse = Device.getLastLocation(viewDelegate)
                if (locationResponse.error != null) {
                    return@launch threadHandler.respond(
                        Response(error = locationResponse.error),
                        event = registerEvent,
                        properties = { _, _, isFailure ->
                            if (isFailure) hashMapOf(
                                "device_binding_flag" to false,
                                "npci_token_status" to false,
                                "mobile_number" to initialisedSimData.mobile
                            ) else HashMap()
                        }
                    )
                }
                // data is dereferenced only after the error check above has passed.
                Device.updateDeviceData(geoCode = locationResponse.data!!)
                if (InitData.metadata.deviceLocationDetails.ip.isNullOrEmpty()) {
                    val ipResponse = Device.getIp(viewDelegate)
                    if (ipResponse.error != null) {
                        return@launch threadHandler.respond(
                            Response(error = ipResponse.error),
                            event = registerEvent,
                            properties = { _, _, isFailure ->
                                if (isFailure) hashMapOf(
                                    "device_binding_flag" to false,
                                    "npci_token_status" to false,
                                    "mobile_number" to initialisedSimData.mobile
                                ) else HashMap()
                            }
                        )
                    }
                    Device.updateDeviceData(ip = ipResponse.data!!)
                }
            }
            // The SIM id is left-padded with zeros to four characters. For example, id "7" becomes
            // "0007", while "12345" stays unchanged.
            Device.updateDeviceData(
                ssid = initialisedSimData.id.padStart(4, '0')
            )
            Device.fetchAndUpdateLatestLocation(viewDelegate)
            // If startRegistration has not finished within REGISTER_TOTAL_TIMEOUT_MS, the result
            // is null and is replaced below with a REGISTRATION_TIMEOUT error.
            var response = withTimeoutOrNull(Config.REGISTER_TOTAL_TIMEOUT_MS) {
                startRegistration(initialisedSimData, encryptionKey, viewDelegate)
            }
            if (response == null) {
                response = Response(
                    error = CustomError(
                        "REGISTRATION_TIMEOUT",
                        "The registration process has been timed out. Please try again."
                    )
                )
            }
            // The observer is detached before responding, so leaving the app after completion no
            // longer cancels anything.
            deviceBindingLifecycleObserver.detach(viewDelegate)
            threadHandler.respond(
                response,
                event = registerEvent,
                properties = { _, isSuccess, _ ->
                    if (isSuccess) hashMapOf(
                        "device_binding_flag" to true,
                        "npci_token_status" to true,
                        "mobile_number" to initialisedSimData.mobile
                    ) else hashMapOf(
                        "device_binding_flag" to false,
                        "npci_token_status" to false,
                        "mobile_number" to initialisedSimData.mobile
                    )
                }
            )
        }
        // The observer is attached after the job is launched, so it can cancel the job. When the
        // user leaves and the app is no longer in the foreground, the job is cancelled and the
        // callback fails with USER_WENT_AWAY.
        deviceBindingLifecycleObserver.attach(
            viewDelegate,
            object : DeviceBindingLifecycleObserver.LifecycleListener {
                override fun onUserLeft() {
                    val result = RuntimeChecks.isAppInForeground(viewDelegate)
                    if (!result) {
                        job.cancel()
                        deviceBindingLifecycleObserver.detach(viewDelegate)
                        // This wipes every stored preference, including npci_token, so the next
                        // register call takes the full verification path.
                        clearSDKState(viewDelegate)
                        callback.onFailure(
                            CustomError(
                                "USER_WENT_AWAY",
                                "User has aborted the flow. Please try again."
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * Reads SIM details on an IO coroutine through ThreadHandler. On success, the SIM list is
     * attached to the get_sim_details event, and on failure no extra properties are added. The
     * retry lambda calls getSIMDetails again with the same arguments.
     */
    fun getSIMDetails(viewDelegate: Activity, callback: Callback<List<SIM>>) {
        val sims = Analytics.trackChainEvent("get_sim_details", HashMap())
        val simManager = SIMManager(viewDelegate)
        val threadHandler = ThreadHandler(callback) {
            getSIMDetails(viewDelegate, callback)
        }
        CustomCoroutine.io(threadHandler).launch {
            val result = simManager.getSimDetails()
            threadHandler.respond(
                result,
                sims,
                { _, isSuccess, _ ->
                    if (isSuccess) hashMapOf("response" to hashMapOf("sims" to result.data))
                    else HashMap()
                }
            )
        }
    }

    /**
     * Clears all SharedPreferences entries held by SharedPreferenceManager for this context.
     * isRegistrationAlreadyCompleted then finds no npci_token and returns false.
     */
    fun clearSDKState(viewDelegate: Activity) {
        SharedPreferenceManager.clear(viewDelegate)
    }

    /**
     * Delegates to the DeRegister use case, which receives the callback directly, so this method
     * reports nothing itself.
     */
    fun deRegister(viewDelegate: Activity, callback: Callback<String>) {
        val deregisterAccount = DeRegister()
        deregisterAccount(viewDelegate, callback)
    }

    /**
     * Returns PERMISSIONS_LIST through the callback first, and only then marks the analytics event
     * successful.
     */
    fun getPermissionsList(callback: Callback<List<String>>) {
        val permissionEvent =
            Analytics.trackChainEvent("get_permissions_list", HashMap())
        callback.onSuccess(PERMISSIONS_LIST)
        permissionEvent.onSuccess(HashMap(), false)
    }

    /**
     * Reports each permission in PERMISSIONS_LIST as true when granted and false otherwise. The
     * map therefore has three or four keys depending on the API level.
     */
    fun checkPermissions(
        viewDelegate: Activity,
        callback: Callback<HashMap<String, Boolean>>
    ) {
        val permissionEvent =
            Analytics.trackChainEvent("check_permissions", HashMap())
        callback.onSuccess(HashMap<String, Boolean>().apply {
            PERMISSIONS_LIST.forEach { permission ->
                this[permission] =
                    viewDelegate.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
        })
        permissionEvent.onSuccess(HashMap(), false)
    }
}
