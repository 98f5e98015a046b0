/*
 * Holds one app's display name, package name, icon bitmap and default flag.
 */
package com.lorvinor.olamoneyrest.models.responses

import android.graphics.Bitmap

data class AppDetails(
        val name : String,
        val packageName : String,
        val iconImage : Bitmap,
        val isDefault : Boolean
)
