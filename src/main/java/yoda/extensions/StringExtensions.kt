package yoda.extensions

/**
 * Text checks for callers that reach them through an object.
 */
object StringExtensions {

    /**
     * Null and zero-length texts are not valid.
     */
    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /**
     * True when both texts are equal, ignoring case; two nulls match.
     */
    @JvmStatic
    fun matches(text: String?, other: String?): Boolean = text.equals(other, ignoreCase = true)
}
