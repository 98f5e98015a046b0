package yoda.olaone.utils

/**
 * Sizes of lists that may be null.
 */
object ListUtils {
    @JvmStatic
    fun count(list: Collection<*>?): Int = list?.size ?: 0
}
