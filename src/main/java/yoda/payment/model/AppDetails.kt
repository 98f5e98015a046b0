/*
 * Describes an app by name, package, icon and default-app flag.
 */
package yoda.payment.model

import android.graphics.Bitmap

data class AppDetails(val name: String, val packageName: String, val iconImage: Bitmap, val isDefault: Boolean)
