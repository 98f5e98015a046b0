/*
 * Holds one installed app's display name, optional icon and package name.
 */
package yoda.ui.referral

import android.graphics.drawable.Drawable

data class InstalledApp(val appName: String, val appIcon: Drawable?, val packageName: String)
