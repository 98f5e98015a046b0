package com.ixtatix.maps.navigation.v5.route

import android.os.Handler
import android.os.Looper
import com.ixtatix.maps.navigation.v5.navigation.MapRoute
import com.ixtatix.maps.navigation.v5.routeprogress.RouteProgressListener
import java.util.concurrent.Executors

internal class RouteProgressDispatcher constructor(
    private val mapRoute: MapRoute
): RouteProgressListener {
    /**
     * Set at construction, so the first interval is counted from creation.
     */
    private var lastUpdateTime: Long = System.currentTimeMillis()

    //for work off the main thread
    private val executor = Executors.newCachedThreadPool()

    //for posting to the main thread
    private val handler = Handler(Looper.getMainLooper())

}
