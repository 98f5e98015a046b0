/*
 * Declares one way to get an Android Context from whatever implements it.
 */
package yoda.rearch.core.rideservice.discovery

import android.content.Context

interface ContextHolder {
    fun getContext(): Context
}
