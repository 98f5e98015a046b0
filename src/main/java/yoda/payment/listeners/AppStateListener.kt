/*
 * Callbacks for app-state changes; only onStart has an empty default body, so onEnd and
 * onAppChanged must be implemented.
 */
package yoda.payment.listeners

import yoda.payment.model.AppDetails

interface AppStateListener {

    fun onStart() {}

    fun onEnd()

    fun onAppChanged(app: AppDetails?)
}
