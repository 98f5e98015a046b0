package yoda.extensions

import android.util.Log

/*
 * The call forms of the text checks in ValidationExtensionsKt, for callers that pass the text
 * as an argument.
 */

private const val LOG_TAG = "yoda"

fun isValidString(text: CharSequence?): Boolean = !text.isNullOrEmpty()

fun isNotNullOrEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

fun isEqual(first: String?, second: String?): Boolean = first == second


/**
 * The value as text, or "NA" when it is null, empty or only whitespace; the call form of
 * [String.blankToNA] for any value.
 */
fun blankToNA(value: Any?): String {
    val text = value?.toString()
    return if (text.isNullOrBlank()) "NA" else text
}
