/*
 * Converts a FeaturesItem to RawSpannableInfo, using a placeholder keyed to its media URL.
 */
@file:JvmName("GenericSpanDataKt")

package yoda.rearch.models

import com.lorvinor.composeui.models.RawSpannableInfo

fun FeaturesItem.toGenericSpanData(): RawSpannableInfo {
    return RawSpannableInfo(
        "{${type(lottieUrl)}} $text",
        hashMapOf(type(lottieUrl) to (lottieUrl ?: iconUrl ?: "")),
        backgroundColor,
        textColor
    )
}

fun type(lottieUrl: String?): String {
    return if (lottieUrl != null) {
        "lottie1"
    } else {
        "img1"
    }
}
