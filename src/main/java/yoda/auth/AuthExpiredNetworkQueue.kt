/*
 * Holds network request blocks while the auth manager reports that a refresh is needed, and runs
 * them once it reports success. deferRequest either queues a block or invokes it at once, holding
 * a lock on this instance. The auth callback is registered through a single weak reference at
 * construction. On success it flushes the queue in FIFO order; on error it drops the queued
 * blocks. The queue is shared between calling threads and the callback's thread.
 */
package yoda.auth

import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.auth.AuthCallback
import com.lorvinor.customer.auth.AuthError
import com.lorvinor.customer.auth.AuthToken
import com.lorvinor.customer.auth.impl.AuthManagerImpl
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import yoda.debug.DogfoodLogger

internal class AuthExpiredNetworkQueue {

    data class DeferredRequestBlock(private val block: () -> Unit) {
        fun getBlock(): () -> Unit {
            return block
        }
    }

    /**
     * Null when the application has no auth manager; then no listener is registered and every
     * request runs immediately.
     */
    val authService: AuthManagerImpl? = (OlaApp.appContext as OlaApp).authManager
    private val queue: ConcurrentLinkedQueue<DeferredRequestBlock> by lazy {
        return@lazy ConcurrentLinkedQueue<DeferredRequestBlock>()
    }
    private val callback: AuthCallback by lazy {
        object : AuthCallback {
            override fun onAuthError(error: AuthError?) {
                DogfoodLogger.logAuth {
                    "AuthValidityFilterService AuthCallback.onFailure() ${error?.errorMsg} refreshInProgress ${authService?.hasPending()}"
                }
                // Queued blocks are discarded, not invoked, so requests waiting on a failed
                // refresh never run.
                clear()
            }

            override fun onAuthSuccess(token: AuthToken?) {
                DogfoodLogger.logAuth { "AuthValidityFilterService AuthCallback.onSuccess() $token refreshInProgress ${authService?.hasPending()}" }
                flush()
            }
        }
    }

    /**
     * The lazy delegate makes the registration and its removal pass the same WeakReference.
     */
    private val callbackReference: WeakReference<AuthCallback> by lazy { WeakReference(callback) }

    init {
        authService?.addListener(callbackReference)
    }

    fun deferRequest(url: String, block: () -> Unit) {
        // The lock makes the refresh check and the enqueue one step relative to other deferRequest
        // calls, though flush and clear don't take it.
        synchronized(this) {
            when {
                isRefreshInProgress() -> {
                    DogfoodLogger.logAuth { "Retrofit : CRITICAL addedToAuthWaitingQueue() $url" }
                    queue.add(DeferredRequestBlock(block))
                    DogfoodLogger.logAuth { "AuthExpiredNetworkQueue : add() size() ${queue.size}  thread ${Thread.currentThread().name}" }
                }
                else -> {
                    DogfoodLogger.logAuth { "Retrofit : NO DEFER addedToAuthWaitingQueue() $url" }
                    // Runs on the caller's thread while the lock is held, so a slow block delays
                    // other callers.
                    block.invoke()
                }
            }
        }
    }

    private fun isRefreshInProgress(): Boolean {
        return authService?.needsRefresh() ?: false
    }

    fun clear() {
        runBlocking {
            queue.clear()
            DogfoodLogger.logAuth { "AuthExpiredNetworkQueue : clear() size() ${queue.size}" }
        }
    }


    fun registerListener() {
        authService?.addListener(callbackReference)
    }

    fun unregisterListener() {
        authService?.removeListener(callbackReference)
    }

    fun flush() {
        runBlocking {
            DogfoodLogger.logAuth { "AuthExpiredNetworkQueue : flush() size() ${queue.size} thread ${Thread.currentThread().name}" }
            // Polls until empty, so blocks added by other threads during the flush also run; a
            // null poll after a concurrent clear is skipped.
            while (queue.isNotEmpty()) {
                val request = queue.poll()
                request?.getBlock()?.invoke()
                DogfoodLogger.logAuth { "AuthExpiredNetworkQueue : flush() INSIDE size() ${queue.size}" }
            }
        }

    }

}
