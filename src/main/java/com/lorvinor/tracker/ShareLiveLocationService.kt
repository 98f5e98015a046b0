/*
 * Runs a foreground service that keeps the latest device location and, on a repeating main-thread
 * timer, publishes it with booking details as JSON to an MQTT broker. onStartCommand reads
 * credentials, a seed location, notification text, the interval and booking details from the
 * intent. It then starts the polling loop, goes foreground, schedules a self-stop, connects to the
 * broker and registers two receivers. The location callback and last-location fetch write
 * lastLocation, and each tick reads it. The service stops itself when GPS turns off, when a
 * received message type matches stopConnection, or on timeout.
 */
package com.lorvinor.tracker

import com.lorvinor.tracker.R

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.lorvinor.mqttbrokermodel.MqttBrokerModel
import com.lorvinor.mqttola.config.MqttConnectionConfig
import com.lorvinor.mqttola.config.MqttOptionalAttributes
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.instance.MqttSdk
import com.lorvinor.mqttola.models.MqttCallback
import com.lorvinor.mqttola.models.MqttInitData
import com.lorvinor.mqttola.utils.Logger
import com.lorvinor.tracker.utils.hasLocationPermission
import com.lorvinor.tracker.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.parceler.Parcels

class ShareLiveLocationService : Service() {

    companion object

    /**
     * Lazily created; onDestroy calls deInit on it whether or not connectMqtt ran, which forces
     * its creation at that point.
     */
    private val mqttSdk by lazy { MqttSdk() }
    /**
     * Set only from the start intent's credentials_info extra; while it is null, subscribeToBroker
     * does nothing and shareLiveLocation publishes nothing.
     */
    private var mqttBrokerModel: MqttBrokerModel? = null
    private var locationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationUpdateCallback? = null
    private var handler: Handler? = null
    /**
     * Written on the main thread by the location callback and fetchLastLocation, and possibly
     * seeded from the intent's location_data extra; read by shareLiveLocation from a
     * Default-dispatcher coroutine.
     */
    private var lastLocation: Location? = null
    private var mqttClient: MqttClient? = null
    private var bookingDetails: BookingDetailsShareModel? = null
    /**
     * Set true only at the end of onStartCommand and cleared in onDestroy; killService checks it
     * so stopSelf runs once even when several stop triggers fire.
     */
    private var isServiceRunning: Boolean = false
    private var notificationText: String? = ""

    // Live location push interval (seconds)
    private var liveLocationNca: Int = 5

    init {
        Logger.setDebugEnabled(listOf("debug", "qa", "dogfood").contains("release"))
    }

    /**
     * Returns false without touching the SDK if host, client id, uid or code is null or blank.
     * Otherwise it initialises the SDK with a URL built from protocol, host and port, where port
     * falls back to 0 and a blank protocol to "ssl", and caches the client. It does not connect;
     * subscribeToBroker does that with uid and code.
     */
    private fun connectMqtt(credentialsInfo: MqttBrokerModel): Boolean {
        val host = credentialsInfo.primaryBroker?.host
        val clientId = credentialsInfo.primaryBroker?.clientId
        val uid = credentialsInfo.primaryBroker?.uid
        val code = credentialsInfo.primaryBroker?.code
        val port = credentialsInfo.primaryBroker?.port ?: 0
        val protocol = credentialsInfo.primaryBroker?.protocol
            ?.takeIf { it.isNotBlank() } ?: "ssl"

        return if (host.isNullOrBlank() || clientId.isNullOrBlank() || uid.isNullOrBlank() || code.isNullOrBlank()) {
            false
        } else {
            val uri = Utils.buildUrl(
                protocol = protocol,
                uri = host,
                port = port
            )
            mqttSdk.init(MqttInitData(uri, clientId, getMqttConfig(), MqttOptionalAttributes("live_location_mqtt")),
                this@ShareLiveLocationService
            )
            mqttClient = mqttSdk.getInstance()
            true
        }
    }

    /**
     * Only requests the stop; the actual cleanup of updates, handler, MQTT and receivers happens
     * in onDestroy.
     */
    private fun killService() {
        Log.d("LIVE_LOCATION", "-- killService - Self Stop ${Thread.currentThread().name} , isServiceRunning : $isServiceRunning")
        if (isServiceRunning){
            stopSelf()
            isServiceRunning = false
        }
    }

    /**
     * Runs for every provider-change broadcast, including changes to providers other than GPS, so
     * it checks the GPS provider itself and stops the service only when it is off.
     */
    private fun onGpsReceive(context: Context) {
        val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            killService()
        }
        Log.d("LIVE_LOCATION", "-- onGpsReceive : ${locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)}" )
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // The callback exists only if onCreate passed its permission check, so a null here means
        // no updates are requested. Updates are delivered on the main looper even though this is
        // called from a Default-dispatcher coroutine.
        val callback = locationCallback ?: return
        locationClient?.requestLocationUpdates(
            createLocationRequest(),
            callback,
            Looper.getMainLooper()
        )
    }

    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onGpsReceive(context)
        }
    }

    private val bookingReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // Replaces the booking fields that the next publish includes.
            bookingDetails = Parcels.unwrap(intent.getParcelableExtra("booking_details"))
        }
    }

    /**
     * Each tick launches a fresh coroutine off the main thread. It publishes only when the client
     * reports connected, the broker model has a non-blank pubTopic and a location is known, so
     * ticks before the first fix or before connection send nothing. Numbers are sent as strings; a
     * latitude of 12.97 becomes "12.97".
     */
    private fun shareLiveLocation() {
        /** coroutine implementation */
        CoroutineScope(Dispatchers.Default).launch {
            if (mqttClient?.isConnected() == true){
                val brokerModel = mqttBrokerModel
                if (brokerModel != null && !brokerModel.primaryBroker?.pubTopic.isNullOrBlank()){
                    lastLocation?.let { location ->
                        val payload = MqttPayloadData(
                            metaData = brokerModel.metadata,
                            messageInfo = MessageInfo(
                                lat = location.latitude.toString(),
                                lng = location.longitude.toString(),
                                timestamp = location.time.toString(),
                                altitude = location.altitude.toString(),
                                accuracy = location.accuracy.toString(),
                                bookingState = bookingDetails?.bookingState,
                                bookingId = bookingDetails?.bookingId,
                                bookingCategory = bookingDetails?.bookingCategory,
                                userId = bookingDetails?.userId,
                                cityName = bookingDetails?.cityName,
                                platform = "android"
                            ))
                        val data = Gson().toJson(payload)
                        // The !! rests on the non-blank pubTopic check above, made on the same
                        // brokerModel reference captured at the start of this tick.
                        mqttClient?.publish(brokerModel.primaryBroker?.pubTopic!!, data)
                        Log.d("LIVE_LOCATION", "-- shareLiveLocation -> Publish Payload : $data")
                    }
                }
            }
            Log.d("LIVE_LOCATION", "-- shareLiveLocation -> polling call  ," +
                    " lastKnownLocation : ${lastLocation?.latitude}, ${lastLocation?.longitude} ," +
                    " ${lastLocation?.time} --> ${Thread.currentThread().name} , ${mqttClient?.isConnected()}")
        }
    }

    /**
     * Receives the model captured when connecting, so the subscribed topic comes from that model
     * even if mqttBrokerModel is replaced later.
     */
    private fun subscribeToTopic(credentialsInfo: MqttBrokerModel){
        Log.e("LIVE_LOCATION", "subscribe, isConnected : ${mqttClient?.isConnected()}")
        val subTopic = credentialsInfo.primaryBroker?.subTopic
        if (!subTopic.isNullOrBlank()){
            mqttClient?.subscribe(subTopic)
        } else {
            Log.d("LIVE_LOCATION", "-- subscribe : Connection failed, INValid subtopic")
        }
    }

    /**
     * Connects only when a broker model exists and connectMqtt initialised the client; uid and
     * code serve as the connection credentials.
     */
    private fun subscribeToBroker() {
        val model = mqttBrokerModel
        if (model != null && connectMqtt(model)){
            val uid = model.primaryBroker?.uid
            val code = model.primaryBroker?.code
            if (!uid.isNullOrBlank() && !code.isNullOrBlank()){
                // Subscribing waits for onConnectionChanged(true), so a topic is subscribed only
                // on an established connection, and again after each reported reconnect.
                mqttClient?.connect(uid, code,  object : MqttCallback{
                    override fun onMessage(
                        topic: String?,
                        messagePayload: String?,
                        timeStamp: Long
                    ) {
                        super.onMessage(topic, messagePayload, timeStamp)
                        Log.d("LIVE_LOCATION", "-- messageArrived - $messagePayload, topic : $topic , timeStamp : $timeStamp")
                        if (!messagePayload.isNullOrBlank()){
                            // Only messages that parse to a payload with message info and a
                            // non-blank type can stop the service; anything else is logged and
                            // ignored.
                            val data = Gson().fromJson(messagePayload, MessagePayload::class.java)
                            if (data != null && data.getMessageInfo() != null){
                                val type = data.getMessageInfo()!!.getType()
                                if (!type.isNullOrBlank()){
                                    val stopConnection = mqttBrokerModel?.stopConnection
                                    // The comparison ignores case, so a type of "STOP" matches a
                                    // stopConnection of "stop". It reads mqttBrokerModel at
                                    // message time, not the captured model.
                                    if (stopConnection != null && stopConnection.equals(type, true)) {
                                        killService()
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(cause: Throwable?) {
                        super.onError(cause)
                        Log.d("LIVE_LOCATION", "-- connectionLost - ${cause?.message}")
                    }

                    override fun onConnectionChanged(
                        isConnected: Boolean?
                    ) {
                        super.onConnectionChanged(isConnected)
                        Log.d("LIVE_LOCATION", "-- connectionCompleted isConnected - $isConnected")
                        if (isConnected == true) {
                            subscribeToTopic(model)
                        } else {
                            Log.d("LIVE_LOCATION", "-- connectionCompleted : Connection failed, NOT Subscribed ")
                        }
                    }
                } )
            } else Log.d("LIVE_LOCATION", "-- Username/password NULL")
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Without location permission the service stops before the callback is created, which later
     * makes startLocationUpdates a no-op. The client, the cached fix and the update request are
     * set up in a background coroutine, in that order, since the later two need the client.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("LIVE_LOCATION", "-- onCreate-" + Thread.currentThread().name)
        if (!hasLocationPermission()) {
            Log.w("LIVE_LOCATION", "Location permission NOT Granted")
            Toast.makeText(this, "location permission turned off.", Toast.LENGTH_SHORT).show()
            stopSelf()
            return
        }

        locationCallback = LocationUpdateCallback()

        CoroutineScope(Dispatchers.Default).launch {
            locationClient = fusedClient()
            fetchLastLocation()
            startLocationUpdates()
        }
    }

    /**
     * Location updates and all handler posts are cancelled before the MQTT client is closed and
     * nulled, so no new tick is scheduled against a closed client. Receiver removal tolerates
     * receivers that were never registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("LIVE_LOCATION", "-- onDestroy")
        stopForeground(true)
        locationCallback?.let {
            locationClient?.removeLocationUpdates(it)
        }
        // Passing null removes every pending post on this handler, including the repeating share
        // runnable.
        handler?.removeCallbacksAndMessages(null)
        mqttClient?.closeConnection()
        mqttSdk.deInit()
        mqttClient = null
        isServiceRunning = false
        unregisterGpsReceiver()
        unregisterBookingReceiver()
    }

    /**
     * Inner class so it can write the service's lastLocation and call killService.
     */
    inner class LocationUpdateCallback : LocationCallback() {
        /**
         * When location is unavailable, the service stops only if the GPS provider is disabled;
         * unavailability with GPS on, such as no fix indoors, keeps it running.
         */
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            Log.d("LIVE_LOCATION", "onLocationAvailability, isLocationAvailable : ${locationAvailability.isLocationAvailable} ")
            if (!locationAvailability.isLocationAvailable){
                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                // Check if GPS is enabled
                val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                Log.d("LIVE_LOCATION", "-- onLocationAvailability, gpsStatus : $gpsStatus")
                if (!gpsStatus) killService()
            }
            super.onLocationAvailability(locationAvailability)
        }
        /**
         * Only the newest location of a batch is kept. A result without one leaves lastLocation
         * unchanged, so the loop keeps sending the previous fix.
         */
        override fun onLocationResult(locationResult: LocationResult) {
            Log.d("LIVE_LOCATION", "-- onLocationResult-")
            locationResult.lastLocation?.let { latest ->
                Log.d("LIVE_LOCATION", "-- ONLOCATIONRESULT - ${latest.latitude}, ${latest.longitude}, ${latest.time}")
                Log.d("LIVE_LOCATION", "-- ONLOCATIONRESULT lastKnownLocation -${lastLocation?.latitude}, ${lastLocation?.longitude} , ${lastLocation?.time}")
                lastLocation = latest
            }
            super.onLocationResult(locationResult)
        }
    }

    /**
     * Seeds lastLocation with the provider's cached fix so a publish can happen before the first
     * update arrives; a null cached fix leaves any earlier value in place.
     */
    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        locationClient
            ?.lastLocation
            ?.addOnSuccessListener { location ->
                Log.d("LIVE_LOCATION", "-- LASTLOCATION -addOnSuccessListener ${Thread.currentThread().name } - ${location?.latitude} , ${location?.longitude}, ${location?.time}")
                if (location != null) lastLocation = location
            }
    }

    /**
     * Can run several times. Each call re-reads the extras, cancels the previous handler's posts
     * and starts a new polling loop and timeout, so one loop runs at a time. When the intent is
     * null, the fields keep whatever values they already hold.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (!hasLocationPermission()) {
            Log.w("LIVE_LOCATION", "Service cannot proceed: Missing location permissions")
            stopSelf()
            return START_NOT_STICKY
        }
        if (intent != null){
            mqttBrokerModel = Parcels.unwrap(intent.getParcelableExtra("credentials_info"))
            lastLocation = Parcels.unwrap(intent.getParcelableExtra("location_data"))
            notificationText = intent.getStringExtra("notification_text")
            // A missing extra falls back to 5 seconds.
            liveLocationNca = intent.getIntExtra("live_location_nca", 5)
            bookingDetails = Parcels.unwrap(intent.getParcelableExtra("booking_details"))
        }

        this.handler?.removeCallbacksAndMessages(null)
        val pollingHandler = Handler(Looper.getMainLooper())
        this.handler = pollingHandler
        // Ensure interval is positive
        liveLocationNca = if (liveLocationNca <= 0) 5 else liveLocationNca
        // The first share runs as soon as the main looper handles this post. The runnable then
        // reposts itself every liveLocationNca * 1000 ms, reading the field each time.
        pollingHandler.post(object : Runnable {
            override fun run() {
                shareLiveLocation()
                this@ShareLiveLocationService.handler?.postDelayed(this, liveLocationNca * 1000L)
            }
        })

        // Tapping the notification opens the app's launch activity through this pending intent.
        val pendingIntentFlags = Utils.getImmutableFlag()
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                pendingIntentFlags
            )
        Log.d("LIVE_LOCATION", "-- on start command---${Thread.currentThread().name} , " +
                "isLocPermissionAvailable : ${hasLocationPermission()}")

        val hasPermissionNow = hasLocationPermission()
        Log.w("LIVE_LOCATION", "-- onStartCommand, IS Location permission Granted, $hasPermissionNow")
        // On Android O and later a channel must exist before the foreground notification can be
        // shown. Creating a channel with an existing id again does not replace its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("LIVE_LOCATION", "-- create channel")
            var notification: Notification

            val channel = NotificationChannel("channel_id",
                "My Foreground Service",
                NotificationManager.IMPORTANCE_HIGH)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)

            notification = NotificationCompat.Builder(this, "channel_id")
                .setOngoing(true)
                .setSmallIcon(R.drawable.as_ic_notification_tracker)
                .setContentText(if (notificationText.isNullOrBlank()) this@ShareLiveLocationService.getString(
                    R.string.live_tracking_on
                ) else notificationText)
                .setPriority(5)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setChannelId("channel_id")
                .setContentIntent(pendingIntent)
                .build()
            // From Android Q the location foreground-service type is declared with
            // startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                )
            } else {
                startForeground(1, notification)
            }
        } else {
            // This branch uses notification id 300 instead of 1 and sets no small icon.
            val notification = NotificationCompat.Builder(this, "channel_id")
                .setOngoing(true)
                .setContentText(if (notificationText.isNullOrBlank()) this@ShareLiveLocationService.getString(R.string.live_tracking_on) else notificationText)
                .setPriority(5)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    300,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                startForeground(300, notification)
            }
        }

        // Posted on the polling handler, so onDestroy or the next start command cancels it.
        // Without a broker model, the delay is 1,800,000 ms (30 minutes).
        pollingHandler.postDelayed({
            killService()
        }, mqttBrokerModel?.diffInMills(1800000L) ?: 1800000L)

        // Connection and receivers start after the service is foreground. isServiceRunning is set
        // last, so a killService call reached before this point does not stop the service.
        subscribeToBroker()
        registerGpsReceiver()
        registerBookingReceiver()
        isServiceRunning = true
        return START_STICKY
    }

    /**
     * Asks for updates about every 5 s, at most every 2.5 s, and only after a move of at least 50
     * m. A stationary device may get no updates, and the loop then resends the same location.
     */
    private fun createLocationRequest(
        priority: Int = LocationRequest.PRIORITY_HIGH_ACCURACY,
    ): LocationRequest {
        return LocationRequest().apply {
            interval = 5000L
            fastestInterval = 2500L
            this.priority = priority
            smallestDisplacement = 50f
        }
    }
    /**
     * Marked suspend although it calls no suspending function; it is only called from the onCreate
     * coroutine.
     */
    private suspend fun fusedClient() = LocationServices.getFusedLocationProviderClient(this)

    /**
     * Missing MQTT parameters fall back one by one: auto-reconnect on, clean session off, publish
     * and subscribe QoS 1, keep-alive 60, connect timeout 30, and the last argument is always
     * false. With no parameter map, the config's own defaults apply.
     */
    private fun getMqttConfig(): MqttConnectionConfig {
        val configMap = mqttBrokerModel?.mqttParams
        return if (configMap != null){
            MqttConnectionConfig(
                configMap.autoReconnect ?: true,
                configMap.cleanSession ?: false,
                configMap.pubQos ?: 1,
                configMap.suQos ?: 1,
                configMap.keepAlive ?: 60,
                configMap.connectTimeout ?: 30,
                false
            )
        } else MqttConnectionConfig()
    }

    /**
     * Registered as not exported, so broadcasts from other apps are not delivered to this
     * receiver.
     */
    fun registerBookingReceiver(){
        ContextCompat.registerReceiver(this, bookingReceiver,
            IntentFilter("com.lorvinor.tracker.BOOKING_DETAILS"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Registered as exported so the system's provider-change broadcast reaches it.
     */
    fun registerGpsReceiver(){
        ContextCompat.registerReceiver(this, gpsReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_EXPORTED)
        Log.d("LIVE_LOCATION", "-- registerGpsReceiver")
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, which happens when
     * onDestroy follows an early stop. The exception is logged and swallowed.
     */
    fun unregisterBookingReceiver(){
        try {
            this.unregisterReceiver(bookingReceiver)
        }catch (e: Exception){
            Log.d("LIVE_LOCATION", "-- unregisterBookingReceiver , exception : ${e.message}")
        }
    }

    /**
     * Swallows the same not-registered exception as unregisterBookingReceiver, for the same
     * early-stop case.
     */
    fun unregisterGpsReceiver(){
        try {
            this.unregisterReceiver(gpsReceiver)
            Log.d("LIVE_LOCATION", "-- unregisterReceiver")
        }catch (e: Exception){
            Log.d("LIVE_LOCATION", "-- unregisterReceiver , exception : ${e.message}")
        }
    }
}
