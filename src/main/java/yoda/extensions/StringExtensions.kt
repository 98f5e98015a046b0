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
}
