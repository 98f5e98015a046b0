/*
 * Groups app start-up and session tasks behind one object. Most methods wrap a single call in
 * CoroutineExtensions.runOnCoroutine: zip and video cleanup, variant setup, the upgrade check,
 * category image prefetch, token and referrer fetches, client setup and the background log.
 * startNewSession and the two timestamp reporters call NetworkTypeTracker or AnalyticsEventTagger
 * directly instead. The three helpers are built lazily, so a caller that never uses them never
 * creates them. This class enforces no order among its methods.
 */
package yoda.perf

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.config.AppVariant
import com.lorvinor.olamoneyrest.utils.Utils
import com.brasanix.ola_finance.utils.deleteRandomZip
import yoda.analytics.OlaAppAnalyticsHelper
import yoda.app.AppInstallNotifier
import yoda.extensions.CoroutineExtensions
import yoda.rearch.core.rideservice.discovery.videostrip.AnimatedVideoCleanupManager
import yoda.rearch.dynamiccategory.CategoryImageDownloader
import yoda.utils.network.NetworkTypeTracker

class AppStartupManager(
    private val context: Context,
    private val deviceInfoSwift: DeviceInfoLite
) {
    /**
     * Created on first access through Kotlin's lazy, which synchronizes that first creation by
     * default; only clearAppState touches it.
     */
    private val appHelper: AppInstallNotifier by lazy { AppInstallNotifier(context) }
    /**
     * Gets the same deviceInfoSwift as this manager, so the token and install id the fetcher
     * stores land on that shared object.
     */
    private val fcmFetcher: DeviceTokenFetcher by lazy { DeviceTokenFetcher(deviceInfoSwift) }
    /**
     * One helper instance serves the session-start, foreground and background logs.
     */
    private val analyticsHelper: OlaAppAnalyticsHelper by lazy { OlaAppAnalyticsHelper() }

    fun initFinanceUtils() {
        CoroutineExtensions.runOnCoroutine {
            // Passes the application context rather than context itself, so the queued task keeps
            // no reference to an activity if this manager was built with one.
            deleteRandomZip(context.getApplicationContext())
        }
    }

    fun initVideoStrip() {
        CoroutineExtensions.runOnCoroutine {
            AnimatedVideoCleanupManager(context.getApplicationContext()).validateAndCleanup()
        }
    }

    fun refreshAppVariant() {
        CoroutineExtensions.runOnCoroutine {
            // Unlike the cleanup tasks, this passes context as given, not its application context.
            AppVariant.init(context)
        }
    }

    fun clearAppState() {
        CoroutineExtensions.runOnCoroutine {
            appHelper.checkForUpgrade()
        }
    }

    fun prefetchCategoryImages(dataManager: DataManager, sharedPref:SharedPreferences) {
        CoroutineExtensions.runOnCoroutine {
            CategoryImageDownloader.initialize(dataManager,sharedPref)
        }
    }

    fun fetchFcmTokenAndId() {
        CoroutineExtensions.runOnCoroutine {
            // The fetcher wraps each fetch in runOnCoroutine itself and completes it through a
            // listener, so the id fetch is started without waiting for the token result.
            fcmFetcher.fetchFcmToken()
            fcmFetcher.fetchFcmId()
        }
    }

    fun fetchInstallReferrer() {
        CoroutineExtensions.runOnCoroutine {
            InstallReferrerFetcher(context).fetchInstallReferrer()
        }
    }

    fun initOlaMoney(fragmentActivity: FragmentActivity, clientId:String) {
        CoroutineExtensions.runOnCoroutine {
            Utils.initClient(fragmentActivity, clientId)
        }
    }

    fun startNewSession() {
        NetworkTypeTracker.trackNetworkType("new_session")
    }

    fun reportStartTimestamp() {
        // The timestamp reports go through AnalyticsEventTagger.tagEvent, whose info argument is
        // forwarded to the helper, while flushAnalytics logs with no info.
        AnalyticsEventTagger.tagEvent { info ->
            analyticsHelper.logNewAppSession(info)
        }
    }

    fun reportEndTimestamp() {
        AnalyticsEventTagger.tagEvent { info ->
            analyticsHelper.logAppForeground(info)
        }
    }

    fun flushAnalytics() {
        CoroutineExtensions.runOnCoroutine {
            analyticsHelper.logAppBackground()
        }
    }

}
