@file:JvmName("RandomZipCleaner")

package com.brasanix.ola_finance.utils

import android.content.Context
import java.io.File

/**
 * Whether or not the file exists, a failed delete or an exception is ignored, so the caller never
 * sees an error.
 */
fun deleteRandomZip(context: Context?) {
    val randomZip = File("${context?.cacheDir}${File.separator}random.zip")
    try {
        if (randomZip.exists()) {
            randomZip.delete()
        }
    } catch (e: Exception) {
        // A file that cannot be deleted is left in place.
    }
}
