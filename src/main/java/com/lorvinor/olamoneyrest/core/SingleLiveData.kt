package com.lorvinor.olamoneyrest.core

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pending flag is raised on every set/post and cleared on one delivery, so each value reaches an
 * observer at most once.
 */
class SingleLiveData<T> : MutableLiveData<T>() {
    private val pending= AtomicBoolean(false)
    /**
     * {@inheritDoc}
     *
     *
     * Only one observer will be notified of changes.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Forward a value only if it was set after the last delivery
        super.observe(owner) {
            // Whichever wrapper clears the flag first gets the value, so extra observers and
            // re-attached ones see nothing.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }}
    }

    override fun setValue(t: T?) {
        // Raised before super.setValue, which notifies active observers synchronously.
        pending.set(true)
        super.setValue(t)
    }

    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }

    companion object {
        private val TAG = "SingleLiveEvent"
    }
}
