/*
 * Declares view lifecycle callbacks with empty defaults, so implementers override only what they
 * need.
 */
package yoda.rearch.category.core.ui.kotlinstub

import android.view.View
import androidx.lifecycle.LifecycleOwner

interface ViewLifecycleListener {
    fun onViewCreated(view: View, viewLifeCycleOwner: LifecycleOwner) {}

    fun onViewAttached() {}

    fun onViewDetached() {}

    fun onPause() {}
}
