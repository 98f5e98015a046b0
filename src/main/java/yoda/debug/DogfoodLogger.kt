/*
 * Logs debug text under the auth_log or pwa_log tag through logIfDogfood; an exception while
 * building or logging the message is replaced by the fixed text "Exception caused".
 */
package yoda.debug

import com.lorvinor.paymentsreact.extension.logIfDogfood

/**
 * Debug logs that only dogfood builds write.
 */
object DogfoodLogger {

@JvmStatic
fun logAuth(msgBlock: ()-> String) {
    try {
        logIfDogfood("auth_log", msgBlock())
    } catch (e: Exception) {
        logIfDogfood("auth_log", "Exception caused")
    }
}

@JvmStatic
fun logPwa(msgBlock: ()-> String) {
    try {
        logIfDogfood("pwa_log", msgBlock())
    } catch (e: Exception) {
        logIfDogfood("pwa_log", "Exception caused")
    }
}
}
