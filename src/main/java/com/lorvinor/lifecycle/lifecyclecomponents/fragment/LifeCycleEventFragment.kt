/*
 * Relays a fragment's activity results to registered observers: after the base Fragment handles a
 * result, each observer added through addActivityResultObserver receives it in registration order.
 */
package com.lorvinor.lifecycle.lifecyclecomponents.fragment

import android.content.Intent
import androidx.fragment.app.Fragment
import com.lorvinor.lifecycle.lifecyclecomponents.activityresult.ActivityResultObserver

abstract class LifeCycleEventFragment
    : Fragment() {

    private val activityResultObservers: MutableList<ActivityResultObserver> = ArrayList()

    open fun addActivityResultObserver(activityResultObserver: ActivityResultObserver) {
        // Duplicates are kept, so an observer added twice is called twice per result.
        activityResultObservers.add(activityResultObserver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (activityResultObserver in activityResultObservers) {
            activityResultObserver.onActivityResult(requestCode, resultCode, data)
        }
    }
}
