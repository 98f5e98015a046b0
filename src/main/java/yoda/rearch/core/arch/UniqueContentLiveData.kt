package yoda.rearch.core.arch

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [UniqueContentLiveData] is a [MutableLiveData] that only emits distinct values
 */
class UniqueContentLiveData<T> : MutableLiveData<T>() {

    private val dispatched = AtomicBoolean(false)

    /**
     * postValue compares against the value already set, not one still pending.
     */
    private fun isNewValue(newValue: T) = newValue != value

    private fun resetDispatched() = dispatched.set(false)

    override fun setValue(newValue: T) {
        // check if there is a new value so that new observers can be notified
        if (isNewValue(newValue)) {
            resetDispatched()
        }
        // Only the first call after a change dispatches; repeats of the current value are dropped
        // until a different value arrives.
        if (dispatched.compareAndSet(false, true)) {
            super.setValue(newValue)
        }
    }

    override fun postValue(newValue: T) {
        // check if there is a new value so that new observers can be notified
        if (isNewValue(newValue)) {
            resetDispatched()
        }
        if (dispatched.compareAndSet(false, true)) {
            super.postValue(newValue)
        }
    }
}
