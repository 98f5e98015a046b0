/*
 * Returns a LiveData's current value, or the default when the LiveData or its value is null;
 * getValueOrDefault is an alias.
 */
@file:JvmName("LiveDataExtensionsKt")

package yoda.extensions

import androidx.lifecycle.LiveData

fun <T> LiveData<T>?.valueOrDefault(defaultValue: T): T {
    this?.run {
        return this.value ?: defaultValue
    }
    return defaultValue
}

fun <T> LiveData<T>?.getValueOrDefault(defaultValue: T): T = valueOrDefault(defaultValue)
