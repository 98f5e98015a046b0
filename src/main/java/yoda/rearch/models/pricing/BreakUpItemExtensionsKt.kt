@file:JvmName("BreakUpItemExtensionsKt")

package yoda.rearch.models.pricing

import yoda.extensions.isValidString

/** Returns the savings header value when requested and valid, otherwise the header value. */
fun BreakUpItem.getHeaderValueBreakUpItem(withSaving: Boolean): String? = when {
    // Otherwise falls back to headerValue, which may itself be null.
    withSaving && savingsHeaderValue.isValidString() -> savingsHeaderValue
    else -> headerValue
}
