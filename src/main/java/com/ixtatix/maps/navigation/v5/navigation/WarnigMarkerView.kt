/*
 * Declares a ConstraintLayout that is also a LifecycleObserver and has no members of its own.
 */
package com.ixtatix.maps.navigation.v5.navigation

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver

class WarnigMarkerView protected constructor(context: Context) : ConstraintLayout(context), LifecycleObserver {
}
