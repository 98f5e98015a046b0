/*
 * Rounds a Float upward to a given number of decimal places by formatting it with a
 * ceiling-rounding DecimalFormat and parsing the text back.
 */
package com.lorvinor.inappupdate

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun Float.roundUp(decimal: Int): Float {
    // For example, decimal 2 gives the pattern #.##, so 1.231f becomes 1.24f.
    val decimalPattern = "#.${"#".repeat(decimal.coerceAtLeast(0))}"
    // Locale-independent symbols so the result parses back as a float
    val df = DecimalFormat(decimalPattern, DecimalFormatSymbols(Locale.US))
    df.roundingMode = RoundingMode.CEILING

    return df.format(this).toFloat()
}

@JvmName("roundUpValue")
fun roundUp(value: Float, decimal: Int): Float = value.roundUp(decimal)
