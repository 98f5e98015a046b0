/*
 * Contract for sending server requests whose results return through weakly held callbacks, for
 * cancelling requests by id, fetching in-app images and reporting push status. The
 * push-acknowledgement members have defaults: no URL, zero retry counts and a setter that keeps
 * nothing, so an implementation only overrides what it supports.
 */
package com.lorvinor.networkinterface

import com.lorvinor.networkinterface.model.PushStatusModel
import java.lang.ref.WeakReference

interface NetworkService {

    /**
     * Because the callback is held through a WeakReference, it can be garbage collected before the
     * request completes if nothing else keeps it alive.
     */
    fun createServerRequest(networkCallbackObject: WeakReference<NetworkCallback>,
                                     method: String, url: String, data: ByteArray, requestId: String)

    fun createServerRequest(networkCallbackObject: WeakReference<NetworkCallback>,
                                     method: String, url: String, data: ByteArray, requestId: String, isCompressed : Boolean)

    fun cancelRequest(requestId: String)

    fun getInAppImage(networkCallbackObject: WeakReference<NetworkResultCallback>, height: Int,
                               width: Int, url: String, requestId: String)

    fun notifyPushStatus(pushStatusInfo: PushStatusModel)

    fun getPushAcknowledgeURL(): String? {
        return null
    }

    fun getPushAckRetryCount() : Int {
        return 0
    }

    fun getConfigPushAckRetryCount() : Int {
        return 0
    }

    fun setPushAckRetryCount(retryCount: Int) {

    }
}
