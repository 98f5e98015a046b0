/*
 * Fetches the Firebase Messaging token and the Firebase Installations id and stores each on the
 * shared deviceInfoSwift object once its task succeeds. Each fetch reports "start" and then
 * "Success" or "Failed" under its own event key through reportFetchState. The two fetches run
 * independently of each other.
 */
package yoda.perf

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import yoda.analytics.Analytics
import yoda.extensions.CoroutineExtensions

class DeviceTokenFetcher(private val deviceInfoSwift: DeviceInfoLite) {

    fun fetchFcmToken() {
        CoroutineExtensions.runOnCoroutine {
            reportFetchState("fcm_token_fetch_state","start")
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener {
                    // On failure nothing is assigned, so any earlier token stays on
                    // deviceInfoSwift.
                    if(!it.isSuccessful){
                        reportFetchState("fcm_token_fetch_state","Failed")
                        return@addOnCompleteListener
                    }
                    reportFetchState("fcm_token_fetch_state","Success")
                    // Assigned inside the completion listener, so readers of deviceInfoSwift see
                    // the new token only after the task finishes.
                    deviceInfoSwift.token = it.result
                }
        }
    }

    fun fetchFcmId() {
        CoroutineExtensions.runOnCoroutine {
            reportFetchState("fcm_id_fetch_state","start")
            FirebaseInstallations.getInstance().id
                .addOnCompleteListener {
                if(!it.isSuccessful){
                    reportFetchState("fcm_id_fetch_state","Failed")
                    return@addOnCompleteListener
                }
                reportFetchState("fcm_id_fetch_state","Success")
                deviceInfoSwift.installId = it.result
            }
        }
    }


    private fun reportFetchState(stateKey:String,state:String){
        AnalyticsEventTagger.tagEvent { info ->
            val map = hashMapOf<String, String>()
            // For example, a failed id fetch builds State=Failed, hands the map with info to
            // AnalyticsEventTagger.putPair and tracks it under fcm_id_fetch_state.
            map["State"] = state
            AnalyticsEventTagger.putPair(map, info)
            Analytics.trackEvent(stateKey, map)
        }
    }
}
