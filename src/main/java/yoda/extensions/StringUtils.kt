package yoda.extensions

/**
 * Null-safe text checks and conversions for Kotlin and Java callers. Null and zero-length texts
 * count as empty; whitespace-only texts do not.
 */
object StringUtils {

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNonEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isValidString(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNotNullOrEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun <T> isNotNull(value: T?): Boolean = value != null

    /**
     * Two nulls are equal.
     */
    @JvmStatic
    fun isEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun isNotEqual(first: Any?, second: Any?): Boolean = first != second

    /**
     * Compares a CTA with an expected one, ignoring case.
     */
    @JvmStatic
    fun matchesCta(cta: String?, expected: String?): Boolean = cta != null && cta.equals(expected, ignoreCase = true)

    /**
     * The text itself, or [defaultValue] when it is null or empty.
     */
    @JvmStatic
    fun valueOrDefault(text: String?, defaultValue: String?): String? =
        if (text.isNullOrEmpty()) defaultValue else text

    /**
     * The text itself, or [defaultValue] when it is null.
     */
    @JvmStatic
    fun orDefault(text: String?, defaultValue: String): String = text ?: defaultValue

    /**
     * Joins with commas and no spaces, as query values expect: ["a", "b"] gives "a,b".
     */
    @JvmStatic
    fun join(items: List<String?>?): String = items?.joinToString(",") ?: ""

    /**
     * Joins for display: ["a", "b"] gives "a, b".
     */
    @JvmStatic
    fun joinToString(items: List<String?>?): String = items?.joinToString(", ") ?: ""

    /**
     * Reads an amount such as "250" or "250.75" as whole units (250); text that is no number
     * gives 0.
     */
    @JvmStatic
    fun parseIntAmount(amount: String?): Int = amount?.trim()?.toDoubleOrNull()?.toInt() ?: 0

    @JvmStatic
    fun parseLongAmount(amount: String?): Long = amount?.trim()?.toDoubleOrNull()?.toLong() ?: 0L
}
