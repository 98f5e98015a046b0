package yoda.rearch.core.rideservice.discovery.videostrip

import android.content.Context
import com.google.android.exoplayer2.p1
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.j_2
import com.google.android.exoplayer2.upstream.l_2

object VideoStripMediaCache {
    private var downloadCache: j_2? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null

    /**
     * Built once on the first call and reused. The cache directory comes from the application
     * context, not the caller's.
     */
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        if (cacheDataSourceFactory == null) {
            if (downloadCache == null) {
                val cacheDir = AnimatedVideoCleanupManager.resolveCacheDir(context.applicationContext)
                if (cacheDir != null) {
                    // NoOpCacheEvictor never evicts, so removing old files is left to
                    // AnimatedVideoCleanupManager's age-based cleanup.
                    downloadCache = j_2(cacheDir, NoOpCacheEvictor())
                }
            }
            val cacheSinkFactory = CacheDataSink.Factory()
                .b(downloadCache!!)
            val upstreamFactory = l_2(
                context,
                DefaultHttpDataSource.Factory()
            )
            val cacheSourceFactory = FileDataSource.Factory()

            cacheDataSourceFactory = CacheDataSource.Factory()
                .d(downloadCache!!)
                .f(cacheSinkFactory)
                .e(cacheSourceFactory)
                .h(upstreamFactory)
                .g(2)
        }
        return cacheDataSourceFactory!!
    }

    private var player: p1? = null

    /**
     * Created with the context of the first call. Later calls return the same player whatever
     * context they pass.
     */
    fun getPlayer(context: Context): p1 {
        if (player == null) {
            player = p1.b_2(context).x()
        }
        return player!!
    }
}
