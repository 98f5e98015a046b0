/*
 * Samples device bandwidth with the Facebook connection-class library and tells registered
 * listeners when the measured quality moves into a better or worse band. startDetection registers
 * the inner state listener, adds the caller's listener and starts sampling; stopDetection reverses
 * each of these steps. The inner listener compares each new ConnectionQuality with the band held
 * in currentState. It passes listeners the milliseconds since the previous notification and the
 * current download rate. All of this state lives in one singleton object and is shared by every
 * caller.
 */
package com.lorvinor.nwbandwidthdetector

import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler

object NetworkBandWidthDetector {

    /**
     * Set by startDetection and cleared by stopDetection; the check only calls logWarning, so a
     * repeated call still runs every step.
     */
    private var inProgress: Boolean = false
    private val connectionClassManager: ConnectionClassManager = ConnectionClassManager.getInstance()
    private val deviceBandwidthSampler: DeviceBandwidthSampler = DeviceBandwidthSampler.getInstance()

    private var listeners = ArrayList<BandwidthChangeListener>()
    /**
     * Reference point for the elapsed time given to listeners; it is set when the object loads and
     * reset on each improved or dropped notification.
     */
    private var startTime = System.currentTimeMillis()
    private val connectionChangedListener = ConnectionChangedListener()
    /**
     * The last band that was reported or adopted as a baseline; it starts at UNKNOWN.
     */
    private var currentState: ConnectionQuality = ConnectionQuality.UNKNOWN

    fun startDetection(networkChangeEvents: BandwidthChangeListener) {
        if (inProgress) {
            logWarning("Detection is currently in progress")
        }
        inProgress = true
        connectionClassManager.register(connectionChangedListener)
        addListener(networkChangeEvents)
        deviceBandwidthSampler.startSampling()
    }

    /**
     * Stops sampling and unregisters the inner listener even when other BandwidthChangeListeners
     * are still in the list.
     */
    fun stopDetection(networkChangeEvents: BandwidthChangeListener) {
        if (!inProgress) {
            logWarning("Detection is not in progress")
        }
        inProgress = false
        connectionClassManager.remove(connectionChangedListener)
        removeListener(networkChangeEvents)
        deviceBandwidthSampler.stopSampling()
    }

    /**
     * Keeps each listener at most once, so calling startDetection again with the same object does
     * not double its notifications.
     */
    private fun addListener(networkChangeEvents: BandwidthChangeListener) {
        if (!listeners.contains(networkChangeEvents)) {
            listeners.add(networkChangeEvents)
        }
    }

    private fun removeListener(networkChangeEvents: BandwidthChangeListener) {
        if (listeners.contains(networkChangeEvents)) {
            listeners.remove(networkChangeEvents)
        }
    }

    private fun logWarning(exceptionMessage: String) {
    }

    // Listener interface to track the bandwidth changes
    interface BandwidthChangeListener {
        fun onBandwidthDropped(switchTimeInMillis : Long, downloadSpeed : Double)
        fun onBandwidthImproved(switchTimeInMillis : Long, downloadSpeed : Double)
    }

    // Receives connection quality changes through onBandwidthStateChange.
    private class ConnectionChangedListener : ConnectionClassManager.ConnectionClassStateChangeListener {
        /**
         * Returns the milliseconds since the previous call, or since the object loaded, and moves
         * startTime forward, so it is called exactly once per notification.
         */
        private fun updateElapsedTime() : Long {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - startTime
            // update startTime to current time
            startTime = currentTime
            return elapsedTime
        }

        /**
         * A drop needs the new band to be below GOOD and also below the last band in the enum's
         * declaration order; a change that stays at GOOD or above is never a drop.
         */
        private fun isQualityLow(currentConnectionQuality : ConnectionQuality)  =
                currentConnectionQuality < ConnectionQuality.GOOD && currentConnectionQuality < currentState

        /**
         * An improvement needs the new band to be above MODERATE and also above the last band, so
         * a move that stays at MODERATE or lower never counts as one.
         */
        private fun isQualityHigh(currentConnectionQuality : ConnectionQuality) =
                currentConnectionQuality > ConnectionQuality.MODERATE && currentConnectionQuality > currentState

        private fun notifyBandwidthDropped(diff : Long, downloadKBitsPerSecond : Double) {
            listeners.forEach {
                it.onBandwidthDropped(diff, downloadKBitsPerSecond)
            }
        }

        private fun notifyBandwidthImproved(diff: Long, downloadKBitsPerSecond: Double) {
            listeners.forEach {
                it.onBandwidthImproved(diff, downloadKBitsPerSecond)
            }
        }

        override fun onBandwidthStateChange(bandwidthState : ConnectionQuality) {
            // A repeated identical band is ignored.
            if (currentState != bandwidthState) {
                //now that quality has changed, deal appropriately
                when {
                    isQualityHigh(bandwidthState) -> {
                        // The download rate is the manager's current estimate, read at the moment
                        // of notification.
                        notifyBandwidthImproved(updateElapsedTime(), connectionClassManager.getDownloadKBitsPerSecond())
                        currentState = bandwidthState
                    }
                    isQualityLow(bandwidthState) -> {
                        notifyBandwidthDropped(updateElapsedTime(), connectionClassManager.getDownloadKBitsPerSecond())
                        currentState = bandwidthState
                    }
                    else -> {
                        // Update the current state if the bandwidth state at start is unknown
                        if (currentState == ConnectionQuality.UNKNOWN && bandwidthState > ConnectionQuality.UNKNOWN) {
                            // The first known band becomes the baseline without notifying
                            // listeners or resetting startTime.
                            currentState = bandwidthState
                        }
                    }
                }
            }
        }
    }
}
