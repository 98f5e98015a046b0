/*
 * Holds a single shared media cache and ExoPlayer for the video strip. Both are created lazily on
 * first request. The cache factory reads from a SimpleCache through FileDataSource. On a miss it
 * fetches over HTTP through DefaultDataSource and writes the data back through CacheDataSink. The
 * cache lives in the same directory that AnimatedVideoCleanupManager prunes by age.
 */
package yoda.rearch.core.rideservice.discovery.videostrip

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.upstream.DefaultDataSource

object VideoStripMediaCache {
    /**
     * ExoPlayer allows only one SimpleCache per folder, so this one instance is reused by every
     * factory.
     */
    private var downloadCache: SimpleCache? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null

    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        if (cacheDataSourceFactory == null) {
            if (downloadCache == null) {
                val cacheDir = AnimatedVideoCleanupManager.resolveCacheDir(context.applicationContext)
                if (cacheDir != null) {
                    // NoOpCacheEvictor never evicts by size, so the cache grows until the
                    // age-based cleanup deletes old entries.
                    downloadCache = SimpleCache(cacheDir, NoOpCacheEvictor())
                }
            }
            val cacheSinkFactory = CacheDataSink.Factory()
                .setCache(downloadCache!!)
            val upstreamFactory = DefaultDataSource.Factory(
                context,
                DefaultHttpDataSource.Factory()
            )
            val cacheSourceFactory = FileDataSource.Factory()

            cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(downloadCache!!)
                .setCacheWriteDataSinkFactory(cacheSinkFactory)
                .setCacheReadDataSourceFactory(cacheSourceFactory)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
        return cacheDataSourceFactory!!
    }

    private var player: ExoPlayer? = null

    fun getPlayer(context: Context): ExoPlayer {
        if (player == null) {
            // The player is built with the first context passed in. Contexts passed later are
            // ignored, and the same player is returned.
            player = ExoPlayer.Builder(context).build()
        }
        return player!!
    }
}
