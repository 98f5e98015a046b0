/*
 * Retrofit service: a suspending GET of v1/upi/turbo/bank_list with caller-given headers,
 * returning the whole Response.
 */
package com.razorpay.upi.networklayer

import com.razorpay.upi.model.BankList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

interface BankListApi {
    @GET("v1/upi/turbo/bank_list")
    suspend fun getBankList(@HeaderMap headerMap: Map<String, String>): Response<BankList>
}
