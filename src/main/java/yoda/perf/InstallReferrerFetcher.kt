/*
 * Reads the Play install referrer and passes its referrer string to InstallReferrerHandler.
 * fetchInstallReferrer only opens the connection. The result arrives later in
 * onInstallReferrerSetupFinished, which reads the referrer only for OK and logs every other code.
 * A SecurityException thrown while building or starting the client is logged and recorded to
 * Crashlytics rather than propagated. Exceptions raised later inside the callback are outside that
 * try.
 */
package yoda.perf

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorvinor.customer.app.OLog
import yoda.utils.InstallReferrerHandler

class InstallReferrerFetcher(private val context: Context) {

    fun fetchInstallReferrer() {
        try {
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    try {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                // Reading the referrer can throw RemoteException if the service
                                // call fails; that is caught below and only printed, so the
                                // handler is not called.
                                val response = referrerClient.installReferrer
                                val referrerUrl = response.installReferrer
                                // Qualified with this@InstallReferrerFetcher to name the fetcher's
                                // context from inside the anonymous listener object.
                                InstallReferrerHandler().handleReferrer(this@InstallReferrerFetcher.context,referrerUrl)
                                // endConnection runs after every response code, including when
                                // reading or handling the referrer fails.
                            } catch (e: RemoteException) {
                                e.printStackTrace()
                            }
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            OLog.l("InstallReferrer not supported")
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            OLog.l("InstallReferrer unable to connect to the service")
                        }
                        else -> {
                            // Covers any other library code, such as DEVELOPER_ERROR or
                            // SERVICE_DISCONNECTED, which are only logged.
                            OLog.l("InstallReferrer responseCode not found.")
                        }
                    }
                    } finally {
                        referrerClient.endConnection()
                    }
                }

                // Left empty, so the fetcher makes no reconnect attempt after a disconnect.
                override fun onInstallReferrerServiceDisconnected() {
                }
            })
        } catch (e: SecurityException) {
            OLog.l("InstallReferrerClient Crash $e")
            // Records the exception to Crashlytics as a non-fatal in addition to the local log
            // line.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
