/*
 * Declares the callbacks an in-app update flow reports to its host: update available, download
 * progress, flow start, status check and dialog dismissal.
 */
package com.lorvinor.inappupdate

interface InAppUpdateListener {

    fun onUpdateAvailable(updateType: Int, clientVersionStalenessDays: Int, priority: Int)

    fun onDownloadProgress(percentage: Float, isFromUpdateStatus: Boolean)

    fun onFlowStarted()

    fun onUpdateStatusChecked(isFromUpdateStatus: Boolean)

    fun onUpdateDialogDismissed()
}
