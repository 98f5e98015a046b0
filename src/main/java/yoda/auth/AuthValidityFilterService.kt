/*
 * Keeps one lazily created service instance that passes each request block to an auth-expiry
 * queue, which holds it during an auth refresh.
 */
package yoda.auth

import yoda.debug.DogfoodLogger

// Defers requests while an auth refresh is in progress.
class AuthValidityFilterService private constructor() {

    companion object {
        private var instance: AuthValidityFilterService? = null

        fun getInstance(): AuthValidityFilterService {
            if (instance == null) {
                instance = AuthValidityFilterService()
            }
            return instance as AuthValidityFilterService
        }
    }

    /**
     * Drops the instance so the next getInstance builds a fresh queue; later calls on this object
     * do nothing because queue is null.
     */
    fun reset() {
        queue?.clear()
        queue?.unregisterListener()
        queue = null
        instance = null
    }

    private var queue: AuthExpiredNetworkQueue? = AuthExpiredNetworkQueue()

    fun executeWhenAuthRefreshes(url: String, block: () -> Unit) {
        DogfoodLogger.logAuth { "executeWhenAuthRefreshes() $url auth_valid ? ${queue?.authService?.getStore()?.isSessionExpiring()} refreshWIP ? ${queue?.authService?.needsRefresh()}" }
        queue?.deferRequest(url = url, block = block)
    }

}
