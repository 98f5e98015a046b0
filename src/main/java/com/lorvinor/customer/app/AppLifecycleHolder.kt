/*
 * Creates the AppLifecycleTracker for the context lazily, on first access only.
 */
package com.lorvinor.customer.app

import android.content.Context
import yoda.rearch.core.applifecycle.AppLifecycleTracker

class AppLifecycleHolder(private val context: Context) {
    val appLifecycle: AppLifecycleTracker by lazy { AppLifecycleTracker(context) }
}
