package com.lorvinor.lifecycle.lifecyclecomponents.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lorvinor.lifecycle.lifecyclecomponents.activityresult.ActivityResultObserver

/**
 * An activity that hands each activity result to its observers too, as LifeCycleEventFragment
 * does for fragments.
 */
abstract class LifeCycleEventActivity : AppCompatActivity() {

    // Kept in registration order; an observer added twice is notified twice per result.
    private val activityResultObservers: MutableList<ActivityResultObserver> = ArrayList()

    open fun addActivityResultObserver(activityResultObserver: ActivityResultObserver) {
        activityResultObservers.add(activityResultObserver)
    }

    open fun removeActivityResultObserver(activityResultObserver: ActivityResultObserver) {
        activityResultObservers.remove(activityResultObserver)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (activityResultObserver in ArrayList(activityResultObservers)) {
            activityResultObserver.onActivityResult(requestCode, resultCode, data)
        }
    }
}
