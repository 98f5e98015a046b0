package com.lorvinor.paymentsreact.phonepewallet.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Sends the user to the store page of the PhonePe app, so that the wallet can be linked once it
 * is installed.
 */
object PhonepeWalletPackageHelper {

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is
     * installed. A null activity or package does nothing.
     */
    @JvmStatic
    fun openPlayStore(activity: Activity?, packageName: String?) {
        if (activity == null || packageName.isNullOrEmpty()) {
            return
        }
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
