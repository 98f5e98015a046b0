/*
 * Runs the block with the loader button only when it is non-null.
 */
@file:JvmName("LoaderButtonExtensionsKt")

package yoda.extensions

import daltetia.buttons.LoaderButton

fun LoaderButton?.runIfNotNull(block: (LoaderButton) -> Unit) {
    this?.run {
        block(this)
    }
}
