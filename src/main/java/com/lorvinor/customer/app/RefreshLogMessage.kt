/*
 * Builds a refresh log line only when invoked, with the given source and the auth manager's
 * current refreshing flag.
 */
package com.lorvinor.customer.app

internal class RefreshLogMessage(private val source: String) : () -> String {
    override fun invoke(): String =
            "DataManager refresh() called " +
                    "src: $source " +
                    "isRefreshAlreadyInProgress ${(OlaApp.sContext as OlaApp).authManager.isRefreshing}"
}
