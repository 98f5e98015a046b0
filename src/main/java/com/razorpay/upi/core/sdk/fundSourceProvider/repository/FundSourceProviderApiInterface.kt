/*
 * Declares the Retrofit GET call for fund source providers. It sends the given headers and passes
 * skip, count and refresh as query parameters, and it returns the raw HTTP response around a
 * collection of providers.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.repository

import com.razorpay.upi.core.sdk.network.base.CollectionApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

internal interface FundSourceProviderApiInterface {

    @GET("/v1/fundsource_providers")
    suspend fun getFundSourceProviders(@HeaderMap headerMap: Map<String, String>, @Query("skip") skip: Int, @Query("count") count: Int, @Query("refresh") refresh: Boolean): Response<CollectionApiResponse<com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider>>
}
