/*
 * Checks location permissions from a Context that may be null.
 */
@file:JvmName("PermissionUtils")

package com.lorvinor.tracker.utils

import android.Manifest
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

fun Context?.hasLocationPermission(): Boolean {
    // A missing context counts as lacking permission.
    if(this==null){
        return false
    }
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION)
    // True only if both fine and coarse location are granted, checked against the application
    // context.
    return permissions.all { permission ->
        ContextCompat.checkSelfPermission(applicationContext, permission) == PermissionChecker.PERMISSION_GRANTED
    }
}
