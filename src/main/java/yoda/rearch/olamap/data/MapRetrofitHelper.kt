/*
 * Supplies an OkHttp client whose interceptor adds a bearer token from shared preferences to each
 * request and, when the response is 401, fetches a fresh token and sends the request once more. A
 * token fetch runs inside the openPwaWithTokenCheck callback, calls MapTokenApi, stores the token
 * under key in the "MapToken" preferences, and resumes the suspended caller with whether this
 * worked. getMapToken makes RETRY_COUNT + 1 attempts; if every one fails, it turns the map flag
 * off in CustomerSession and restarts the app at NewSplashActivity. The interceptor body is
 * synchronized on the helper, so requests that hit 401 refresh one at a time, and each rereads the
 * stored token afterwards. The context comes from a weak reference read once, and both the fetch
 * and the restart cast it to Activity.
 */
package yoda.rearch.olamap.data

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.RestartActivity
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.ui.NewSplashActivity
import com.lorvinor.paymentsreact.extension.logIfDogfood

import java.lang.ref.WeakReference

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import yoda.location.MapAnalytics
import yoda.rearch.core.BookingRepository
import yoda.rearch.utils.openPwaWithTokenCheck

/**
 * Map interceptor
 * - intercept 401 and retry with proper jwt token
 * **/
internal class MapRetrofitHelper(private val mContextRef : WeakReference<Context>) {

    private val key = "MAP_TILES_TOKEN"

    /**
     * Extra attempts after the first one, so a value of 1 gives two fetches in total.
     */
    private val RETRY_COUNT = 1

    /**
     * Sent as the bearer value until a token is stored, so the first tile request can get a 401
     * and start a fetch.
     */
    private val DEFAULT_TOKEN = "default_token"

    private val mapTokenApiService by lazy {
        BookingRepository.getInstance().createService(MapTokenApi::class.java)
    }

    /**
     * Read only once, on first use; if the referent is already gone it stays null, mPref is null
     * too, and token reads fall back to DEFAULT_TOKEN.
     */
    private val context by lazy {
        mContextRef.get()
    }

    private val mPref by lazy {
        this.context?.applicationContext?.getSharedPreferences("MapToken", Context.MODE_PRIVATE)
    }

    suspend fun getMapToken() {
        // retry takes the values 0 to RETRY_COUNT, and a successful attempt returns from the whole
        // function at once.
        repeat(RETRY_COUNT + 1) { retry->
            /** true if token received and saved, else false**/
            val isSuccessful = suspendCancellableCoroutine<Boolean> {
                    cont ->
                openPwaWithTokenCheck(context as Activity,"map_interceptor") {
                    // Blocks the callback's thread until the token call ends, then resumes the
                    // outer suspension with true or false.
                    runBlocking {
                        try {
                            val response = mapTokenApiService.getMapJWTToken()
                            logIfDogfood("map_token","getMapToken -> received response, " + response.isSuccessful)
                            MapAnalytics.logJwtCreate(response.code().toString())
                            if (response.isSuccessful) {
                                val token = response.body()?.token
                                logIfDogfood("map_token","getMapToken -> received response token")
                                // commit writes before it returns, so the interceptor's later
                                // reread sees the new token.
                                mPref?.edit()?.putString(key, token)?.commit()
                                cont.resume(true)
                            }
                            else cont.resume(false)
                        } catch (e: Exception) {
                            OLog.log("Error when getting JWT Token for map: " + e.message)
                            logIfDogfood("map_token","getMapToken -> Error when getting JWT Token for map: " + e.message)
                            cont.resume(false)
                        }
                    }
                }
            }
            if (isSuccessful) {return}
            // Runs only when the last attempt fails: with RETRY_COUNT 1, attempts 0 and 1 must
            // both fail.
            if (retry == RETRY_COUNT) {
                OLog.log("Relaunching app with google map")
                CustomerSession.getInstance((context as Activity).baseContext).setIsOlaMapEnabled(false)
                val intent = Intent(context, NewSplashActivity::class.java)
                // Clears the task and starts a new one, so the app restarts from the splash
                // screen.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                RestartActivity.restart(context, intent)
            }
        }
    }

    private fun getRequestWithHeader(chain : Interceptor.Chain, token : String) : Request {
        return (chain.request().newBuilder()
            .header("Authorization", "Bearer " + token)
            .build())
    }

    fun getMapInterceptor(): Interceptor {

        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                synchronized(this@MapRetrofitHelper) {
                    val newRequest: Request
                    val token = mPref?.getString(key, DEFAULT_TOKEN) ?: DEFAULT_TOKEN
                    logIfDogfood("map_token","getMapInterceptor -> request map tiles 1")
                    newRequest = getRequestWithHeader(chain,token)
                    var response = chain.proceed(newRequest)
                    logIfDogfood("map_token","getMapInterceptor -> response received, " + response.code)
                    MapAnalytics.logOlaMapStyle(response.code.toString())
                    // Every code other than 401, including other errors, is returned unchanged
                    // with no refresh.
                    if (response.code != 401) {
                        return response
                    }
                    // OkHttp needs the earlier response closed before the same chain proceeds a
                    // second time.
                    response.close()
                    // The OkHttp thread blocks while the fetch runs on the IO dispatcher, and the
                    // lock stays held, so other requests wait.
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            logIfDogfood("map_token","getMapInterceptor -> CALL JWT api")
                            getMapToken()
                        }
                    }
                    val token1 = mPref?.getString(key, DEFAULT_TOKEN) ?: DEFAULT_TOKEN
                    val newRequest1 = getRequestWithHeader(chain,token1)
                    logIfDogfood("map_token","getMapInterceptor -> request map tiles 2")
                    // The second response is returned whatever its code, so one call refreshes at
                    // most once.
                    response = chain.proceed(newRequest1)
                    MapAnalytics.logOlaMapStyle(response.code.toString())
                    return response
                }
            }
        }
    }

    fun getOkhttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(getMapInterceptor())
        return builder.build()
    }

}
