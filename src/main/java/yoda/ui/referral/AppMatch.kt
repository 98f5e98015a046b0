/*
 * Reports whether a search term appears, ignoring case, in either an app's package name or its
 * display name.
 */
package yoda.ui.referral

fun isAppMatch(input: String, packageName: String, appName: String): Boolean =
    input.matchesAppName(packageName, appName)

private fun String.matchesAppName(packageName: String, appName: String) =
    packageName.contains(this, true) || appName.contains(this, true)
