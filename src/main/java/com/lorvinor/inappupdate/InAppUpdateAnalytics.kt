/*
 * Turns Play in-app update states and user actions into named analytics events sent through
 * Analytics.trackEvent. Most events carry a map of string keys to string values, and the two click
 * and dismiss events carry none. Integer codes from the Play Core update library are first mapped
 * to readable names by private helpers, and nullable numbers are turned into text before sending.
 * All entry points live in a companion object, so callers need no instance, and those marked
 * @JvmStatic can also be called as static methods from Java. No state is kept between calls.
 */
package com.lorvinor.inappupdate

import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import yoda.analytics.Analytics

class InAppUpdateAnalytics {

    companion object {

        /**
         * Codes outside the four known UpdateAvailability constants fall back to their decimal
         * text, so the raw value still reaches the event.
         */
        private fun getUpdateAvailabilityName(updateAvailability: Int): String {
            return when (updateAvailability) {
                UpdateAvailability.UNKNOWN -> "UNKNOWN"
                UpdateAvailability.UPDATE_NOT_AVAILABLE -> "UPDATE_NOT_AVAILABLE"
                UpdateAvailability.UPDATE_AVAILABLE -> "UPDATE_AVAILABLE"
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS"
                else -> updateAvailability.toString()
            }
        }

        /**
         * Only DOWNLOADING and DOWNLOADED get lowercase names; every other status is sent as its
         * number in text.
         */
        private fun getInstallStatusName(installStatus: Int): String {
            return when (installStatus) {
                InstallStatus.DOWNLOADING -> "downloading"
                InstallStatus.DOWNLOADED -> "downloaded"
                else -> installStatus.toString()
            }
        }

        /**
         * Any value other than FLEXIBLE, including unrecognised codes, is reported as immediate.
         */
        private fun getUpdateTypeName(updateType: Int): String {
            return if (updateType == AppUpdateType.FLEXIBLE) "flexible" else "immediate"
        }

        fun trackUpdateStatus(
            updateAvailability: Int,
            installStatus: Int,
            priority: Int?,
            immediateTypeAllowed: Boolean,
            flexibleTypeTypeAllowed: Boolean
        ) {
            // Calling toString on a null priority gives the text "null", whereas
            // trackUpdateAvailable sends "NA" for the same case.
            val params =
                hashMapOf(
                    "update_status" to getUpdateAvailabilityName(updateAvailability),
                    "install_status" to getInstallStatusName(installStatus),
                    "priority" to priority.toString(),
                    "immediate_update_type_allowed" to immediateTypeAllowed.toString(),
                    "flexible_update_type_allowed" to flexibleTypeTypeAllowed.toString()
                )
            Analytics.trackEvent(
                "in_app_update_status", params
            )
        }

        @JvmStatic
        fun trackInstallationStatus(
            status: String
        ) {
            // The status text is sent unchanged under the update_status key, the same key that
            // trackUpdateStatus fills with availability names.
            val params =
                hashMapOf(
                    "update_status" to status
                )
            Analytics.trackEvent(
                "in_app_installation_status", params
            )
        }

        fun trackActivityResult(requestCode: Int, resultCode: Int, intentData: String) {
            // Request and result codes are sent as decimal text, and the intent data string is
            // passed through as given.
            val params =
                hashMapOf(
                    "request_code" to requestCode.toString(),
                    "result_code" to resultCode.toString(),
                    "intent_data" to intentData
                )
            Analytics.trackEvent(
                "in_app_update_activity_result", params
            )
        }

        fun trackStartUpdateFlowException(exception: String) {
            // Only the exception text the caller supplies is recorded, with no stack trace.
            val params =
                hashMapOf(
                    "exception" to exception
                )

            Analytics.trackEvent(
                "in_app_start_update_flow_exception", params
            )
        }

        fun trackStartUpdateFlow(updateType: Int) {
            // For AppUpdateType.FLEXIBLE this sends update_type "flexible"; any other code sends
            // "immediate".
            val params =
                hashMapOf("update_type" to getUpdateTypeName(updateType))

            Analytics.trackEvent(
                "in_app_start_update_flow", params
            )
        }

        fun trackUpdateAvailable(
            clientVersionStalenessDays: Int?,
            stalenessInDays: Int?,
            priority: Int?,
            updateType: Int
        ) {
            // Each nullable number becomes "NA" when null, so for example a missing store
            // staleness with priority 3 sends staleness_days_store "NA" and priority "3".
            val params =
                hashMapOf(
                    "staleness_days_store" to (if (clientVersionStalenessDays == null) "NA" else clientVersionStalenessDays.toString()),
                    "staleness_days_firebase" to (if (stalenessInDays == null) "NA" else stalenessInDays.toString()),
                    "update_type" to getUpdateTypeName(updateType),
                    "priority" to (if (priority == null) "NA" else priority.toString())
                )
            Analytics.trackEvent(
                "in_app_update_available", params
            )
        }

        @JvmStatic
        fun trackUpdateEnabled(
            isEnableInAppUpdateConfig: Boolean,
            inAppUpdateRequested: Boolean,
            sessionInAppUpdateState: String,
            status: Boolean
        ) {
            // The status argument is stored under the in_app_update_cancelable_status key, and the
            // session state string is passed through unchanged.
            val params =
                hashMapOf(
                    "in_app_update_enabled_config" to isEnableInAppUpdateConfig.toString(),
                    "is_update_requested" to inAppUpdateRequested.toString(),
                    "in_app_update_cancelable_status" to status.toString(),
                    "in_app_update_state" to sessionInAppUpdateState
                )

            Analytics.trackEvent(
                "in_app_update_enabled", params
            )
        }

        fun trackImmediateDialogShown(
            inAppUpdatePriority: Int,
            clientVersionStalenessDays: Int
        ) {

            // Both values are non-null Ints here, so they always appear as numbers and never as
            // "NA".
            val params =
                hashMapOf(
                    "staleness_days_store" to clientVersionStalenessDays.toString(),
                    "priority" to inAppUpdatePriority.toString()
                )

            Analytics.trackEvent(
                "in_app_update_immediate_dialog_shown", params
            )
        }


        fun trackDownloadDeclined(updateType: Int) {

            // Shares the update type naming with trackDownloadStarted, so declined and started
            // events can be matched by type.
            val params =
                hashMapOf(
                    "update_type" to getUpdateTypeName(updateType)
                )

            Analytics.trackEvent(
                "in_app_update_download_declined", params
            )
        }

        fun trackDownloadStarted(updateType: Int) {

            val params =
                hashMapOf(
                    "update_type" to getUpdateTypeName(updateType)
                )

            Analytics.trackEvent(
                "in_app_update_download_started", params
            )
        }


        @JvmStatic
        fun trackSnackBarClick(type: String) {
            // The snack bar type is free text chosen by the caller and is sent as given.
            val params =
                hashMapOf(
                    "snack_bar_type" to type
                )
            Analytics.trackEvent(
                "in_app_update_snack_bar_click", params
            )
        }

        @JvmStatic
        fun trackSnackBarShown(
            inAppUpdatePriority: Int,
            clientVersionStalenessDays: Int,
            type: String
        ) {
            // Uses the same staleness and priority keys as the immediate dialog event, with the
            // snack bar type added.
            val params =
                hashMapOf(
                    "staleness_days_store" to clientVersionStalenessDays.toString(),
                    "priority" to inAppUpdatePriority.toString(),
                    "snack_bar_type" to type
                )
            Analytics.trackEvent(
                "in_app_update_snack_bar_shown", params
            )
        }

        fun trackImmediateUpdateClick() {
            // Sent with only an event name and no parameter map, like the dismiss event below.
            Analytics.trackEvent(
                "in_app_immediate_update_click"
            )
        }

        fun trackImmediateUpdateDismiss() {
            Analytics.trackEvent(
                "in_app_immediate_update_dismiss"
            )
        }
    }
}
