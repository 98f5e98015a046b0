/*
 * Callback contract that LifeCycleEventFragment invokes with each activity result it receives.
 */
package com.lorvinor.lifecycle.lifecyclecomponents.activityresult

import android.content.Intent

interface ActivityResultObserver {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
