/*
 * Deletes video strip cache entries older than an age limit read from Firebase Remote Config. The
 * limit is fixed when the manager is built. validateAndCleanup then scans the cache directory on
 * the IO dispatcher. The directory path lives in a companion field set by resolveCacheDir, which
 * VideoStripMediaCache also calls.
 */
package yoda.rearch.core.rideservice.discovery.videostrip

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvinor.customer.app.OLog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnimatedVideoCleanupManager(private val context: Context) {

    private val maxAgeMillis: Long

    companion object {
        private const val CACHE_DIR_NAME = "video_strip"
        /**
         * The directory is shared by every instance and by VideoStripMediaCache, so both work on
         * the same folder under the app cache.
         */
        private var cacheDir: File? = null
        private const val DELETE_THRESHOLD_KEY = "video_strip_delete_threshold"
        private const val DEFAULT_THRESHOLD_DAYS = 7L

        fun resolveCacheDir(context: Context): File? {
            cacheDir = File(context.cacheDir, CACHE_DIR_NAME)
            return cacheDir
        }
    }

    init {
        maxAgeMillis = daysToMillis(readDeleteThresholdDays())
    }

    private fun readDeleteThresholdDays(): Long {
        val configData = FirebaseRemoteConfig.getInstance()
        val value = configData.getValue(DELETE_THRESHOLD_KEY)
        // A static source means Remote Config has no remote or default value for the key, so 7
        // days is used. Any fetched value is read as whole days.
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) DEFAULT_THRESHOLD_DAYS
        else value.asLong()
    }

    /**
     * This converts days to milliseconds, for example 7 days × 86,400,000 = 604,800,000 ms.
     */
    fun daysToMillis(days: Long): Long {
        return days * 24 * 60 * 60 * 1000
    }

    private fun deleteExpiredFiles() {
        if (cacheDir == null) {
            resolveCacheDir(context)
        }
        try {
            val dir = cacheDir
            if (dir != null && dir.isDirectory) {
                // Age comes from each entry's last-modified time. An expired entry has its direct
                // children deleted first, because File.delete does not remove a non-empty
                // directory.
                dir.listFiles()?.forEach { child ->
                    val fileAge = System.currentTimeMillis() - child.lastModified()
                    if (fileAge > maxAgeMillis) {
                        child.listFiles()?.forEach { file ->
                            if (file.exists()) file.delete()
                        }
                        if (child.exists()) child.delete()
                    }
                }
            }
        } catch (e: Exception) {
            OLog.logException(e, "Video strip delete exception")
        }
    }

    fun validateAndCleanup() {
        // Each call starts its own coroutine in a new IO scope, so the caller returns before
        // deletion finishes.
        CoroutineScope(Dispatchers.IO).launch {
            deleteExpiredFiles()
        }
    }
}
