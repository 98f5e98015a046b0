/*
 * Wraps a plain function as a LiveData Observer, calling it on each change.
 */
package yoda.rearch.bikePackageAllocation

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    override fun onChanged(o: T) {
        function.invoke(o)
    }
}
