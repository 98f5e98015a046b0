package yoda.extensions

import android.util.Log

/*
 * Null-safe comparisons and checks on texts. Null and zero-length texts count as empty;
 * whitespace-only texts do not.
 */

private const val LOG_TAG = "yoda"

fun CharSequence?.hasText(): Boolean = !isNullOrEmpty()

fun CharSequence?.hasValue(): Boolean = !isNullOrEmpty()

fun CharSequence?.isValid(): Boolean = !isNullOrEmpty()

fun CharSequence?.isValidText(): Boolean = !isNullOrEmpty()

fun CharSequence?.isValidString(): Boolean = !isNullOrEmpty()

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun isNonEmptyString(text: CharSequence?): Boolean = !text.isNullOrEmpty()

/**
 * True for the status the server sends on success, in any case.
 */
fun String?.isValidStatus(): Boolean = equals("SUCCESS", ignoreCase = true)

fun String?.isSameAs(other: String?): Boolean = this == other

infix fun String?.isEqualTo(other: String?): Boolean = this == other

fun String?.isEqual(other: String?): Boolean = this == other

fun isEqualString(first: String?, second: String?): Boolean = first == second

fun equalsSafely(first: String?, second: String?): Boolean = first == second

fun isEqualsIgnoreCase(first: String?, second: String?): Boolean = first.equals(second, ignoreCase = true)

/**
 * True when [value] is the [key], ignoring case.
 */
fun matchesKey(key: String?, value: String?): Boolean = key != null && key.equals(value, ignoreCase = true)

fun String?.orDefault(defaultValue: String): String = this ?: defaultValue

fun isNotEmptyList(list: Collection<*>?): Boolean = !list.isNullOrEmpty()

/**
 * Reads an amount such as "180" or "180.50" as whole units; throws NumberFormatException for
 * text that is no number.
 */
fun parseAmount(amount: String): Int = amount.trim().toDouble().toInt()

/**
 * As [parseAmount], but null or text that is no number gives 0.
 */
fun parseAmountOrZero(amount: String?): Int = amount?.trim()?.toDoubleOrNull()?.toInt() ?: 0

/**
 * Marks an outcome that is deliberately not acted on; it is only written to the debug log.
 */
fun String.ignoreMessage() {
    Log.d(LOG_TAG, this)
}

/**
 * Writes the text to the debug log.
 */
fun String.sPrint() {
    Log.d(LOG_TAG, this)
}
