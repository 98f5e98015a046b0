package yoda.utils

/**
 * Unboxes [value], taking null as false.
 */
fun unboxOrFalse(value: Boolean?): Boolean = value ?: false
