/*
 * Runs the block with the bundle only when the bundle is non-null.
 */
package yoda.extensions

import android.os.Bundle

fun Bundle?.runIfNotNull(block: (Bundle) -> Unit) {
    this?.run {
        block(this)
    }
}
