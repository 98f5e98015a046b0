/*
 * Converts a nullable Double to Int or Long, truncating toward zero (-2.7 gives -2); null gives 0.
 */
@file:JvmName("DoubleExtensionsKt")

package yoda.extensions

fun Double?.toIntOrZero() = this?.toInt() ?: 0

fun Double?.toLongOrZero() = this?.toLong() ?: 0L
