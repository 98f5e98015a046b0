/*
 * Callback contract for network requests, matched by request id; by default the overloads that
 * take a url drop it and forward to the two-argument versions.
 */
package com.lorvinor.networkinterface

interface NetworkCallback {
    fun onFailure(error: Throwable,requestId : String)
    fun onSuccess(respObj:Any,requestId : String)

    fun onFailure(error: Throwable, requestId : String, url : String) {
        onFailure(error, requestId)
    }
    fun onSuccess(respObj:Any,requestId : String, url : String) {
        onSuccess(respObj, requestId)
    }
}
