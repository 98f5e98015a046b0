/*
 * Static entry points for the QR reader. startScanner launches QrCodeAutoActivity for a result,
 * passing the caller's bundle both as intent extras and as start options, then applies the
 * QrReaderAttrs transition. setAnalytics stores the tracker in AnalyticsHelper's shared companion
 * field, and getActivitySimpleName returns that activity's class name.
 */
package com.lorvinor.qrcode_reader

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class QRScanner {

    companion object {
        @JvmStatic
        fun startScanner(context: AppCompatActivity, requestCode: Int, bundle: Bundle) {
            val intent = Intent(context, QrCodeAutoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, requestCode, bundle)
            context.overridePendingTransition(
                QrReaderAttrs.attrSecond,
                QrReaderAttrs.attrFirst
            )
        }

        @JvmStatic
        fun setAnalytics(analytics: AnalyticsTracker) {
            AnalyticsHelper.analytics = analytics
        }

        @JvmStatic
        fun getActivitySimpleName(): String = QrCodeAutoActivity::class.java.simpleName

    }


}
