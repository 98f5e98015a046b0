/*
 * True unless a non-null manager has already saved its state, so null also gives true.
 */
package yoda.extensions

import androidx.fragment.app.FragmentManager

fun FragmentManager?.isNotStateSaved(): Boolean {
    return !(this != null && this.isStateSaved())
}
