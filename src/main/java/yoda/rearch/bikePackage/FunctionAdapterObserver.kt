/*
 * Wraps a Kotlin function as a LiveData Observer that calls the function with each new value.
 */
package yoda.rearch.bikePackage

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class FunctionAdapterObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(o: Any?) {
        function(o)
    }

    /**
     * equals and hashCode both read this delegate, so adapters wrapping the same function instance
     * compare equal and hash alike.
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter can match, not only this class.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
