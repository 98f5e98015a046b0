/*
 * Runs a one-shot action the next time the fragment resumes; the observer unregisters itself from
 * the fragment's lifecycle before running the action.
 */
package yoda.olaone.discovery.drive

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import quanolor.functional.Action as CameraCallback

class ExecuteOnResumedObserver(private val fragment: OneDriveDiscoveryFragment, private val resumeAction: CameraCallback) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        fragment.lifecycle.removeObserver(this)
        resumeAction.execute()
    }
}
