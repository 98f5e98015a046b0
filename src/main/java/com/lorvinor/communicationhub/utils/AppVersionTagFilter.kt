@file:JvmName("AppVersionTagFilter")

package com.lorvinor.communicationhub.utils

import com.lorvinor.communicationhub.models.BaseRuleCampaign

private const val ANDROID_PLATFORM = "android"
const val APP_VERSION_KEY = "app_version"

/**
 * Normalizes the list of version tags based on the platform string:
 *
 * - Only if the [BaseRuleCampaign.Rules.Attributes.key] is [APP_VERSION_KEY]
 * - Only values containing [ANDROID_PLATFORM] are processed
 * - The [ANDROID_PLATFORM] prefix and the separator after it are removed, and all dots (.) are removed,
 *   leaving only version numbers
 * - Only the first resulting version string is kept
 * - Values of other keys remain unchanged.
 *
 * @return The receiver, whose values for APP version attributes now hold the version number without
 * "android" and dots (e.g., "android_1.2.3" becomes "123"), while other attributes' values remain unchanged.
 */
fun BaseRuleCampaign.Rules.Attributes?.normalizeVersionTags(): BaseRuleCampaign.Rules.Attributes? {
    // A null receiver yields null, and other keys keep their values unchanged.
    var processedTags = this?.values

    if (this?.key == APP_VERSION_KEY) {
        // Keeps only the first android tag, or an empty list if none match. Drops the platform
        // word, anything before it and one separator after it: "android_1.2.3" gives "123".
        processedTags =
            this.values
                ?.filter { it.contains(ANDROID_PLATFORM) }
                ?.map { it.substringAfter(ANDROID_PLATFORM).drop(1).replace(".", "") }
                ?.take(1)
    }
    this?.values = processedTags

    return this
}
