/*
 * Returns the savings fare text when asked for and non-empty, otherwise the plain fare text, which
 * may be null.
 */
@file:JvmName("FooterDataKt")

package yoda.rearch.models.pricing

fun FooterData.getFooterFareText(withSaving: Boolean): String? {
    return if (withSaving && !fareTextWithSaving.isNullOrEmpty()) fareTextWithSaving else fareText
}
