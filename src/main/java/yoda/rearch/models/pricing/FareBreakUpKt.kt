/*
 * Picks the fare breakdown header: the savings value when asked for and non-empty, else the plain
 * header value, which may be null.
 */
@file:JvmName("FareBreakUpKt")

package yoda.rearch.models.pricing

import yoda.extensions.isNotNullOrEmpty

fun FareBreakUp.getHeaderValue(withSaving : Boolean): String? {
        return if (withSaving && savingsHeaderValue.isNotNullOrEmpty()) savingsHeaderValue
        else headerValue
    }
