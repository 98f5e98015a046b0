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
}
