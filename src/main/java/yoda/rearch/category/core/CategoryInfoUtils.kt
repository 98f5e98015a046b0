/*
 * Decides whether category info changed by comparing its text fields with those of a new value,
 * using the null-aware string check below.
 */
@file:JvmName("CategoryInfoUtils")

package yoda.rearch.category.core

import daltetia.model.CategoryInfo

/**
 * Returns true when [newInfo] differs from this category info in any shown field
 */
fun CategoryInfo?.hasCategoryInfoChanged(newInfo: CategoryInfo?): Boolean {
    // A missing old or new value always counts as a change.
    if (this == null || newInfo ==null) return true
    return when {
        this.rightText.isStringChanged(newInfo.rightText) -> true
        this.rightSubText.isStringChanged(newInfo.rightSubText) -> true
        // For this and the following fields, a null in newInfo gives false, so clearing a field
        // never counts as a change.
        newInfo.strikeText.takeIf { it != null }
            ?.let { this.strikeText.isStringChanged(it) }
            ?: false -> true
        newInfo.formattedText.takeIf { it != null }
            ?.let { this.formattedText.isStringChanged(it) }
            ?: false -> true
        newInfo.couponCode.takeIf { it != null }
            ?.let { this.couponCode.isStringChanged(it) }
            ?: false -> true
        newInfo.couponType.takeIf { it != null }
            ?.let { this.couponType.isStringChanged(it) }
            ?: false -> true
        newInfo.offerCouponText.takeIf { it != null }
            ?.let { this.offerCouponText.isStringChanged(it) }
            ?: false -> true
        else -> false
    }
}

/**
 * True exactly when the two differ: null vs "A" gives true, while null vs null gives false.
 */
fun String?.isStringChanged(newString: String?) =
    this == null && newString != null || this != newString
