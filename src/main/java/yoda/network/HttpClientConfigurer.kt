/*
 * Holds a context and offers a hook that leaves OkHttp builders unchanged.
 */
package yoda.network

import android.content.Context
import okhttp3.OkHttpClient

class HttpClientConfigurer(
    private val context: Context,
    ) {
    fun configure(builder: OkHttpClient.Builder) {
    }
}
