/*
 * Holds one process-wide, nullable analytics tracker in a companion field, which
 * QRScanner.setAnalytics assigns.
 */
package com.lorvinor.qrcode_reader

internal class AnalyticsHelper {
    companion object {
        var analytics: AnalyticsTracker? = null
    }
}
