/*
 * Returns the accuracy as text; a null location gives the string "null".
 */
@file:JvmName("LocationExtensionsKt")

package yoda.extensions

import android.location.Location

fun Location?.accuracyString(): String {
    return this?.accuracy.toString()
}
