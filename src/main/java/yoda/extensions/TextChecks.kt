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

fun ignoreMessage(message: String) {
    Log.d(LOG_TAG, message)
}
