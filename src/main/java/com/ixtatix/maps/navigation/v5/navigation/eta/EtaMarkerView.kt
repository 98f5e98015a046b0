/*
 * A ConstraintLayout that is also a LifecycleObserver; EtaMarkerManager draws it into a bitmap for
 * the marker icon. Its one method, updateActiveState, throws UninitializedPropertyAccessException
 * for either value of the flag.
 */
package com.ixtatix.maps.navigation.v5.navigation.eta

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver

internal class EtaMarkerView protected constructor(
    context: Context
) : ConstraintLayout(context), LifecycleObserver {

    fun updateActiveState(isActive: Boolean) {
        // The binding is never initialized, so both states fail
        if (isActive) {
            throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")
        } else {
            throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")
        }
    }
}
