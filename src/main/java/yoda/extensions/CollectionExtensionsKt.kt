/*
 * Null-tolerant list checks: running a block on a non-empty list, bounding an index, and testing
 * that every category item is valid. A null receiver counts as empty, out of range or invalid.
 */
@file:JvmName("CollectionExtensionsKt")

package yoda.extensions

import yoda.rearch.models.CategoriesData
import yoda.rearch.models.CategoryGroup

fun <T> ArrayList<T>?.runIfNotEmpty(block: (ArrayList<T>) -> Unit) {
    if (!this.isNullOrEmpty()) {
        block(this)
    }
}

/**
 * Returns the index itself when it lies in 0 until size, otherwise -1. For example, with size 3,
 * index 2 gives 2, while 3 or -1 gives -1.
 */
fun<T : Any?> List<T>?.validIndex(queryIndex : Int) : Int {
    return if (this == null) -1 else {
        return when (queryIndex) {
            in 0..this.size-1 -> queryIndex
            else -> -1
        }
    }
}

fun<T : Any?> List<T>?.isNotEmptyList()=
    this?.isNotEmpty() == true


/**
 * An empty list passes because all() holds vacuously; only null gives false.
 */
fun List<CategoriesData>?.containsValidItems(): Boolean = this?.all { it.isValid() } ?: false

fun ArrayList<CategoryGroup>?.containsValidItems(): Boolean = this?.all { it.isValid() } ?: false

/**
 * True for a collection that is neither null nor empty.
 */
fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
