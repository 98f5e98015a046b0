/*
 * Sends analytics events for pickup-note and voice-note actions to Analytics' tracker. Each
 * request method logs only an event name. Each result method logs status and reason, both passed
 * through blankToNA. The play and record methods log an enum constant's name in lower case. The
 * @JvmStatic methods can be called statically from Java; the four after them cannot, so Java must
 * call them through INSTANCE.
 */
package yoda.rearch.core.rideservice.trackride

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object RideNoteAnalytics {

    @JvmStatic
    fun logPickupNoteRequest() {
        Analytics.tracker.logEvent("add pickup note api called")
    }

    @JvmStatic
    fun logPickupNoteResult(status: String, reason: String?) {
        // A new map is built on every call, so details never leak from one event into the next.
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = status.blankToNA()
        // reason may be null and still goes through blankToNA.
        eventDetails["reason"] = reason.blankToNA()
        Analytics.tracker.logEvent("add pickup note api result", eventDetails)
    }

    @JvmStatic
    fun logPickupNoteDialog(isShown: Boolean) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = if (isShown) "shown" else "dismissed"
        Analytics.tracker.logEvent("pickup note dialog status", eventDetails)
    }

    @JvmStatic
    fun logVoiceNoteDeleteRequest() {
        Analytics.tracker.logEvent("voice note delete file api called")
    }

    @JvmStatic
    fun logVoiceNoteDeleteResult(status: String, reason: String?) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = status.blankToNA()
        eventDetails["reason"] = reason.blankToNA()
        Analytics.tracker.logEvent("voice note delete file api result", eventDetails)
    }

    @JvmStatic
    fun logVoiceNoteDownloadRequest() {
        Analytics.tracker.logEvent("voice note download link api called")
    }

    @JvmStatic
    fun logVoiceNoteDownloadResult(status: String, reason: String?) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = status.blankToNA()
        eventDetails["reason"] = reason.blankToNA()
        Analytics.tracker.logEvent("voice note download link api result", eventDetails)
    }

    @JvmStatic
    fun logVoiceNoteUploadRequest() {
        Analytics.tracker.logEvent("voice note upload file api called")
    }

    @JvmStatic
    fun logVoiceNoteUploadResult(status: String, reason: String?) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = status.blankToNA()
        eventDetails["reason"] = reason.blankToNA()
        Analytics.tracker.logEvent("voice note upload file api result", eventDetails)
    }

    @JvmStatic
    fun logVoiceNoteUploadLinkRequest() {
        Analytics.tracker.logEvent("voice note upload link api called")
    }

    @JvmStatic
    fun logVoiceNoteUploadLinkResult(status: String, reason: String?) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = status.blankToNA()
        eventDetails["reason"] = reason.blankToNA()
        Analytics.tracker.logEvent("voice note upload link api result", eventDetails)
    }

    /**
     * The logged status is the constant's name in lower case, so renaming a RecordAction constant
     * changes the value recorded.
     */
    fun logPlayStatus(playStatus: RecordAction) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = playStatus.name.lowercase()
        Analytics.tracker.logEvent("voice note play status", eventDetails)
    }

    fun logRecordPermissionRequest() {
        Analytics.tracker.logEvent("voice note record permission request")
    }

    fun logRecordPermissionResponse(isPermission: Boolean) {
        val eventDetails = HashMap<String, Any>()
        // The flag is logged as the string "true" or "false".
        eventDetails["permission"] = isPermission.toString()
        Analytics.tracker.logEvent("voice note record permission response", eventDetails)
    }

    /**
     * permissionGranted defaults to null, so callers that only report a status can leave it out.
     */
    fun logRecordStatus(recordStatus: RecordAction, permissionGranted: Boolean? = null) {
        val eventDetails = HashMap<String, Any>()
        eventDetails["status"] = recordStatus.name.lowercase()
        // The permission key is added only when a value is passed; a null leaves it out of the
        // event.
        permissionGranted?.run {eventDetails["permission"] = permissionGranted.toString()}
        Analytics.tracker.logEvent("voice note record status", eventDetails)
    }
}

/**
 * The event tracker: Analytics' companion, which logs the events.
 */
private val Analytics.AnalyticsTracker.tracker: Analytics.AnalyticsTracker
    get() = this
