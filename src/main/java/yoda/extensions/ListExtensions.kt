package yoda.extensions

object ListExtensions {
    /**
     * Runs block only for a non-null, non-empty list.
     */
    fun <T> List<T>?.runIfNotEmpty(block: (List<T>) -> Unit) {
        this?.run {
            if (this.isNotEmpty()) {
                block(this)
            }
        }
    }

    /**
     * The items joined with commas and no spaces, as analytics values are sent: [a, b] gives "a,b".
     */
    @JvmStatic
    fun join(items: List<*>?): String = items?.joinToString(",") ?: ""

    /**
     * The items joined as Kotlin's joinToString does: [a, b] gives "a, b".
     */
    @JvmStatic
    fun joinToString(items: List<*>?): String = items?.joinToString() ?: ""
}
