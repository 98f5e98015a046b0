/*
 * Sends an impression request for a campaign and reports the outcome through ImpressionTracker.
 * run checks the URL, appends the device id as the s1 parameter and enqueues it through the data
 * manager. Each network failure re-enqueues a clone with the same callback until the instance's
 * pollingCount reaches three.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.model.DeviceInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import java.io.IOException

class MakeImpressionCall {

    companion object {
        private const val S1_PARAM = "s1"
        private const val SUCCESS_CODE = 200
        private const val POLLING_COUNT = 3
    }

    fun run(url: String?, campaignId: String?, mDataManager: DataManager?) {
        // A null or unparseable URL is reported as a failure and nothing is sent.
        if (url == null || (url.toHttpUrlOrNull() == null)) {
            ImpressionTracker.tagImpressionEvent(false, campaignId, url)
            return
        }
        var httpUrl = url.toHttpUrlOrNull()!!.newBuilder().addQueryParameter(S1_PARAM, DeviceInfo.getDeviceId()).build()
        // With no data manager the request is skipped and no event is reported.
        if (mDataManager != null) {
            try {
                mDataManager.enqueueCall(httpUrl, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // retry the same request until POLLING_COUNT failures are reached
                        pollingCount++
                        if (pollingCount < POLLING_COUNT) {
                            if (!call.isCanceled()) {
                                FirebasePerfOkHttpClient.enqueue(call.clone(), this)
                            }
                        } else {
                            // The count goes 1, 2, 3, so the third failed attempt lands here and
                            // is reported once.
                            ImpressionTracker.tagImpressionEvent(false, campaignId, httpUrl.toString())
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Only status 200 counts as success; any other code is reported as a
                        // failure without retrying.
                        if (response.code == SUCCESS_CODE) {
                            ImpressionTracker.tagImpressionEvent(true, campaignId, httpUrl.toString())
                        } else
                            ImpressionTracker.tagImpressionEvent(false, campaignId, httpUrl.toString())
                        response.close()
                    }
                })
            } catch (e: Exception) {
                ImpressionTracker.tagImpressionEvent(false, campaignId, httpUrl.toString())
            }
        }

    }

    private var pollingCount: Int = 0
}
