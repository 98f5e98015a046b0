/*
 * Runs the block with the text view only when the view is non-null.
 */
@file:JvmName("TextViewExtensionsKt")

package yoda.extensions

import androidx.appcompat.widget.AppCompatTextView

fun AppCompatTextView?.runIfNotNull(block: (AppCompatTextView) -> Unit) {
    this?.run {
        block(this)
    }
}
