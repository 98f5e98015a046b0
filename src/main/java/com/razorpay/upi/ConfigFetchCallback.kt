/*
 * Applies the configuration fetched earlier once the preceding step reports success. It reads two
 * sources, the Gson `config` object and the org.json response inside `networkResult`, and copies
 * popular banks, payer account types, rewards, TPV, prefetch, merchant name and timeouts into
 * static fields on RazorpayUpi. The sampling rate is also saved to shared preferences. Errors pass
 * straight to `completion`. There is no try/catch, so a missing required key throws out of
 * onSuccess and `completion` is never called.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.razorpay.upi.networklayer.BankListApi
import com.razorpay.upi.networklayer.BankListApiManager
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * `networkResult` must be a SuccessResult wrapping a JSONObject, because onSuccess casts it
 * without checking and a FailureResult would throw ClassCastException.
 */
class ConfigFetchCallback(
    private val gson: Gson,
    private val config: JsonObject,
    private val networkResult: NetworkResult<JSONObject, Error>,
    private val activity: Activity,
    private val transactionType: String?,
    private val tpvAccountId: String?,
    private val completion: Callback<Empty>
) : Callback<Empty> {
    /**
     * Nothing on RazorpayUpi is changed on this path.
     */
    override fun onFailure(error: Error) {
        completion.onFailure(error)
    }

    override fun onSuccess(result: Empty) {
        run {
            // `popular_banks` must be present as an array, and the resulting list replaces
            // RazorpayUpi.popularBanks wholesale.
            val popularBanks: Array<PopularBank> =
                gson.fromJson(
                    config.getAsJsonArray("popular_banks"),
                    Array<PopularBank>::class.java
                )
            RazorpayUpi.popularBanks = PopularBanks(popularBanks.toList())
            val isNotAxisFlavor = "twoParty_axis" != "twoParty_axis"
            // The bank list is fetched again unless the stored hash matches the one received
            val shouldFetchBankList =
                if (((networkResult as SuccessResult).value as JSONObject).has("bank_list_hash") &&
                    "twoParty_axis" != "twoParty_axis"
                ) {
                    // A null saved hash, meaning nothing was ever stored, counts as a mismatch and
                    // forces a fetch.
                    val savedHash = UtilSharedPreference.getProtectedValue(
                        activity,
                        Constants.SHARED_PREF_KEYS.BANK_LIST_HASH_VALUE
                    )
                    savedHash == null ||
                        savedHash != ((networkResult as SuccessResult).value as JSONObject).getString("bank_list_hash")
                } else {
                    isNotAxisFlavor
                }
            if (shouldFetchBankList) {
                // The fetch runs on Dispatchers.IO under the manager's job, so cancelling that job
                // cancels the request. onSuccess does not wait for it to finish.
                val bankListApi: BankListApi = Retrofit.Builder()
                    .baseUrl("https://api.razorpay.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BankListApi::class.java)
                val bankListApiManager = BankListApiManager(bankListApi)
                val bankListCacheCallback = BankListCacheCallback(networkResult, activity)
                bankListApiManager.callback = bankListCacheCallback
                CoroutineScope(Dispatchers.IO + bankListApiManager.job).launch {
                    bankListApiManager.fetchBankList(bankListCacheCallback)
                }
            }
            // If config has features but no `supported_payer_account_types`, the previous list and
            // isCreditSupported stay as they were.
            if (config.has("features")) {
                if (config.getAsJsonObject("features").has("supported_payer_account_types")) {
                    RazorpayUpi.supportedPayerAccountTypes =
                        (
                            gson.fromJson<Array<String>>(
                                config.getAsJsonObject("features")
                                    .getAsJsonArray("supported_payer_account_types"),
                                Array<String>::class.java
                            )
                        ).toList()
                    RazorpayUpi.isCreditSupported =
                        RazorpayUpi.supportedPayerAccountTypes.contains("credit")
                }
            } else {
                // This default leaves isCreditSupported untouched.
                RazorpayUpi.supportedPayerAccountTypes = listOf("savings", "current")
            }
            if (((networkResult as SuccessResult).value as JSONObject).has("payer_account_type_mappings")) {
                val payerAccountTypeMappings =
                    ((networkResult as SuccessResult).value as JSONObject).getJSONObject("payer_account_type_mappings")
                // put overwrites a repeated key, and keys from earlier responses are never
                // removed.
                val iterator: Iterator<String> = payerAccountTypeMappings.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = payerAccountTypeMappings.getString(key)
                    RazorpayUpi.payerAccountTypeHashMap.put(key, value)
                }
            }
            // The features object is read only when the response carries one, because
            // getJSONObject throws without one.
            if (((networkResult as SuccessResult).value as JSONObject).has("features") &&
                ((networkResult as SuccessResult).value as JSONObject).getJSONObject("features")
                    .has("customer_rewards_enabled")
            ) {
                RazorpayUpi.isRewardEnable = ((networkResult as SuccessResult).value as JSONObject)
                    .getJSONObject("features")
                    .getBoolean("customer_rewards_enabled")
            }
            if (((networkResult as SuccessResult).value as JSONObject).has("features")) {
                if (((networkResult as SuccessResult).value as JSONObject).getJSONObject("features")
                        .has("tpv")
                ) {
                    RazorpayUpi.isTpv = ((networkResult as SuccessResult).value as JSONObject)
                            .getJSONObject("features")
                            .getBoolean("tpv")
                }
                // isTpv may keep its value from an earlier run when the response omits `tpv`. A
                // null or empty account list empties tpvBankList, and otherwise the list is
                // replaced, not merged.
                if (RazorpayUpi.isTpv && config.has("tpv")) {
                    val tpvPreference: TpvPreference =
                        gson.fromJson(config.getAsJsonObject("tpv"), TpvPreference::class.java)
                    RazorpayUpi.isRestrictedBankAccount = tpvPreference.restrictBankAccounts
                    val tpvAccounts = tpvPreference.tpvAccounts
                    if (tpvAccounts == null || tpvAccounts.isEmpty()) {
                        RazorpayUpi.tpvBankList.clear()
                    } else {
                        RazorpayUpi.tpvBankList.clear()
                        RazorpayUpi.tpvBankList.addAll(tpvAccounts)
                    }
                }
                val featuresObject: JSONObject =
                    ((networkResult as SuccessResult).value as JSONObject).getJSONObject("features")
                // The flag is inverted, so `prefetch_acc_disabled` true gives isPrefetchSupports
                // false and skips loading prefetch data. A missing key leaves both unchanged.
                if (featuresObject.has("prefetch_acc_disabled")) {
                    RazorpayUpi.isPrefetchSupports =
                        !featuresObject.getBoolean("prefetch_acc_disabled")
                    if (RazorpayUpi.isPrefetchSupports &&
                        ((networkResult as SuccessResult).value as JSONObject).has("prefetch")
                    ) {
                        RazorpayUpi.prefetchData =
                            gson.fromJson<PrefetchData>(
                                config.getAsJsonObject("prefetch"),
                                PrefetchData::class.java
                            )
                        // Falls back to Constants.PREFETCH_CONSENT_MSG when the prefetch object
                        // has no consent message.
                        RazorpayUpi.prefetchConsentMessage =
                            RazorpayUpi.prefetchData.consentMessage
                                ?: Constants.PREFETCH_CONSENT_MSG
                    }
                }
            }
            // This runs after the features block so it can override it. A transactionType of
            // exactly "NA" (case-sensitive, and null never matches) with a null or empty
            // tpvAccountId turns TPV off.
            if (transactionType.equals("NA", ignoreCase = false)) {
                if (tpvAccountId == null || tpvAccountId.length == 0) {
                    RazorpayUpi.isTpv = false
                }
            }
            // A missing `merchant` object or `display_name` key throws here.
            RazorpayUpi.beneficiaryName =
                config.getAsJsonObject("merchant")
                    .get("display_name").asString
            // Missing keys give 0L here and a 0.25 sampling rate below, never an error.
            RazorpayUpi.oliveSDKTimeOut =
                if (config.has("timeouts") && config.getAsJsonObject("timeouts").has("olive_sdk_timeout")) config.getAsJsonObject("timeouts").get("olive_sdk_timeout").asLong else 0L
            val sentryTxnSamplingRate =
                if (config.has("configs") && config.getAsJsonObject("configs").has("sentry_txn_sampling_rate")) config.getAsJsonObject("configs").get("sentry_txn_sampling_rate").asDouble else 0.25
            run {
                // Stored as text, so 0.25 is saved as "0.25".
                UtilSharedPreference.setValue(
                    activity,
                    Constants.SHARED_PREF_KEYS.SENTRY_TXN_SAMPLING_RATE,
                    sentryTxnSamplingRate.toString() + ""
                )
            }
            run {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "RazorpayUpi.getRazorpayPreferences: sentryTxnSamplingRate: $sentryTxnSamplingRate"
                )
            }
            run {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "RazorpayUpi.getRazorpayPreferences: popular banks: " + RazorpayUpi.popularBanks
                        .popularBanks.size
                )
            }
            // Called last, so every field set above is ready when the caller resumes, though a
            // bank list fetch may still be running.
            completion.onSuccess(Empty())
        }
    }
}
