/*
 * Fire-and-forget helpers that launch a block in a new coroutine scope on the IO or main
 * dispatcher. Calls return at once, and nothing here keeps or cancels the scope.
 */
package yoda.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CoroutineExtensions {
    fun runOnCoroutine(block : () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            block()
        }
    }

    fun runOnUiThread(block : () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            block()
        }
    }

    /**
     * Runs [block] on the main thread; the same as runOnUiThread.
     */
    fun runOnMain(block : () -> Unit) {
        runOnUiThread(block)
    }
}
