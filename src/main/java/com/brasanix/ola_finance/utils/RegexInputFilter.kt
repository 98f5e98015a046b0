package com.brasanix.ola_finance.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class RegexInputFilter(private val regex: String) : InputFilter {
    private val compiledPattern: Pattern = Pattern.compile(regex)

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The pattern must match the whole inserted text, not the resulting field text. Returning
        // "" drops the insertion, and null keeps it.
        return if (source != null && !compiledPattern.matcher(source).matches()) {
            "" // Reject the input if it doesn't match the regex
        } else {
            null // Allow the input if it matches the regex
        }
    }
}
