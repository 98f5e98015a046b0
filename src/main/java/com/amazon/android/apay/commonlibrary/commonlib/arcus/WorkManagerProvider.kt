/*
 * Gives callers the WorkManager instance for the given context through one property, fetched once
 * at construction.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context

import androidx.work.WorkManager

class WorkManagerProvider(private val context: Context) {
    val workManager: WorkManager = WorkManager.getInstance(context)
}
