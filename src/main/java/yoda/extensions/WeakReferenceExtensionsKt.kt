/*
 * Runs the block with the referent only while the reference is non-null and not yet cleared.
 */
@file:JvmName("WeakReferenceExtensionsKt")

package yoda.extensions

import java.lang.ref.WeakReference

fun <T> WeakReference<T>?.runIfAlive(block: (T) -> Unit) {
    if (this != null) {
        // The referent is read once into a local, so it cannot be cleared between the null check
        // and the call.
        val referent = this.get()
        if (referent != null) {
            block(referent)
        }
    }
}
