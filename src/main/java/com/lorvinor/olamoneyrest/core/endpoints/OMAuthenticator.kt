/*
 * Implements OkHttp's Authenticator hook, which runs when a response asks for authentication and
 * returns either a retried request carrying a bearer token or null to stop. In the cabs app the
 * refresh goes through OlaClient asynchronously, and the calling thread blocks until a
 * TokenListener answers. Otherwise a synchronized refresh is done through NetworkClient. Both
 * paths use OlaClient's session version as an attempt counter: it is raised per attempt, reset to
 * 0 on success, and checked against 3.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.interfaces.TokenListener
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class OMAuthenticator : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (OMSessionInfo.getInstance().isThisCabsApp) {
            var counter = OlaClient.getSessionVersion()
            // For example, a counter of 2 becomes 3 and a refresh is tried; the next call sees 3
            // and returns null, which ends the retries.
            return if (counter >= 3) {
                null
            } else {
                // runBlocking holds the OkHttp thread until the listener resumes the coroutine.
                runBlocking {
                    OlaClient.setSessionVersion(++counter)
                    refreshAndRetry(route, response)
                }
            }
        } else {
            // The retried request carries whatever token the session holds after tryRefreshToken,
            // which may come from a refresh done on another thread.
            return if (tryRefreshToken(response)) {
                response.request
                        .newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer " + OMSessionInfo.getInstance().accessToken)
                        .build()
            } else {
                null
            }

        }
    }

    // Suspends until the client reports either a refreshed token or an error
    private suspend fun refreshAndRetry(route: Route?, response: Response): Request? = suspendCoroutine { continuation ->
        val client = OlaClient.getInstance(OlaClient.getAppContext())
        client.refreshListenerAndRequest(object : TokenListener {

            // Guards against the listener firing more than once, because resuming the same
            // continuation twice throws IllegalStateException.
            private var refreshHandled = false

            override fun onError(errorMessage: String) {
                if (refreshHandled) {
                    return
                } else {
                    refreshHandled = true
                }
                // Detaches the listener before resuming, so later token events do not reach this
                // object.
                client.setTokenListener(null)
                continuation.resume(null)
            }

            override fun onTokenUpdated(updatedToken: String?) {
                if (refreshHandled) {
                    return
                } else {
                    refreshHandled = true
                }
                val newRequest = response.request
                        .newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer " + OMSessionInfo.getInstance().accessToken)
                        .build()
                // A successful refresh resets the attempt counter.
                OlaClient.setSessionVersion(0)
                client.setTokenListener(null)
                continuation.resume(newRequest)
            }
        })
    }


    /**
     * Synchronized so that concurrent calls run one at a time. The first refreshes, and later ones
     * see a changed token and only retry.
     */
    @Synchronized private fun tryRefreshToken(response: Response): Boolean {
        val counter = OlaClient.getSessionVersion()
        // If the failed request was itself a refresh call, or the counter is at 3 or more, the
        // session is logged out instead of refreshing again.
        if (response.request.body is RefreshBody || counter >= 3) {
            OMSessionInfo.getInstance().doForceLogout()
            return false
        } else {
            OlaClient.setSessionVersion(counter + 1)
        }

        val header = response.request.header("Authorization")
        val sessionInfo = OMSessionInfo.getInstance()

        // With no stored token or no Authorization header, nothing is retried, and the counter
        // keeps its increment.
        if (sessionInfo.accessToken == null || header == null) {
            return false
        }
        // A request that carried an older token is sent again with the token held now; that is
        // no refresh attempt, so the counter keeps its value.
        if ("Bearer ${sessionInfo.accessToken}" != header) {
            OlaClient.setSessionVersion(counter)
            return true
        }


        // Runs synchronously on the thread that OkHttp called authenticate from.
        when (val networkStatus = NetworkClient.getInstance().refreshToken()) {
            is NetworkStatus.Success -> {
                OlaClient.setSessionVersion(0)
                // The stored token comes from the nested response body and becomes null if any
                // link in that chain is null.
                OMSessionInfo.getInstance().accessToken = networkStatus.body?.refreshSessionResponse?.accessToken
                return true
            }
            else -> {
                // Any non-success status makes authenticate return null, and the counter keeps its
                // increment.
                return false
            }
        }
    }
}
