/*
 * Calls the fund-source endpoints on the server and turns each reply into a Response that holds
 * either data or an error, often paired with a second value for the caller. Every suspend function
 * sends Device.getHeaders() through a lazily built Retrofit interface and then handles four
 * outcomes the same way. A 2xx body with its error field set returns that error. A 2xx body
 * without an error is mapped to models by the helper. A non-2xx reply or a missing body goes
 * through NetworkResponseHandler.parseError, and any thrown exception is reported to Sentry and
 * wrapped in CustomError. Two pieces of state are shared: FundSourceStore.linkedFundSources is
 * read by getBalance and appended to by linkVPA, and the "fund_sources_linked" preference is read
 * and cleared by getLinkedFundSources.
 */
package com.razorpay.upi.core.sdk.fundSource.repository

import android.app.Activity

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.datastore.base.FundSourceStore
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.fundSource.helpers.FundSource as FundSourceHelper
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.DeleteVPAResponse
import com.razorpay.upi.core.sdk.fundSource.model.FundSource as FundSourceModel
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSource.model.SetResetUpiPinAction
import com.razorpay.upi.core.sdk.fundSource.repository.internal.FundSourceActionRequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.ResendOTPApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.ResendOTPRequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.SetUpiPinRequestBody
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.core.sdk.vpa.model.VPAStatus

/**
 * Stateless apart from the lazy API handle, so the functions can be called in any order, except
 * that getBalance depends on the cached linked list.
 */
internal object FundSource {

    /**
     * Built on first use, so RetrofitClient.instance is not touched until one of these functions
     * actually runs.
     */
    private val fundSourceApiInterface by lazy {
        RetrofitClient.instance.create(FundSourceApiInterface::class.java)
    }

    /**
     * Returns the updated fund source as the second element on success, and null beside the error
     * on every failure path.
     */
    internal suspend fun changeUpiPin(
        fundSourceId: String, upi: Upi, vpa: String, credentials: HashMap<*, *>
    ): Pair<Response<Empty>, FundSourceModel?> = try {
        val response = fundSourceApiInterface.changeUpiPin(
            fundSourceId,
            listOf("vpas"),
            Device.getHeaders(),
            FundSourceActionRequestBody(
                upi.transactionId,
                vpa,
                credentials,
                InitData.metadata.deviceLocationDetails
            )
        )
        // takeIf drops the body unless the status is 2xx, so a 2xx reply with a null body also
        // falls through to parseError rather than being treated as success.
        response.body().takeIf { response.isSuccessful }?.let {
            if (it.error != null) {
                Response<Empty>(error = it.error) to null
            } else {
                Response(Empty()) to FundSourceHelper.getFundSourceFromApiResponse(it)
            }
        } ?: (Response<Empty>(error = NetworkResponseHandler.parseError(response)) to null)
    } catch (e: Exception) {
        // Catching here means callers never see the exception; they only get a CustomError in the
        // Response.
        Sentry.captureException(e)
        Response<Empty>(error = CustomError(e)) to null
    }


    /**
     * On success, the data is the fund-source list taken from the reply's fundSources.items, as
     * mapped by the helper.
     */
    internal suspend fun deleteVPA(vpa: String): Response<DeleteVPAResponse> = try {
        val response = fundSourceApiInterface.deleteVPA(
            Device.getHeaders(), vpa
        )
        response.body().takeIf { response.isSuccessful }?.let {
            if (it.error != null) {
                Response<DeleteVPAResponse>(error = it.error)
            } else {
                Response(
                    data = DeleteVPAResponse(FundSourceHelper.getFundSourceListFromApiResponse(it.fundSources.items))
                )
            }
        } ?: Response<DeleteVPAResponse>(error = NetworkResponseHandler.parseError(response))
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<DeleteVPAResponse>(error = CustomError(e))
    }

    internal suspend fun getBalance(
        upi: Upi, fundSourceId: String, vpa: String, credentials: HashMap<*, *>
    ): Pair<Response<FundSourceModel>, Amount?> = try {
        // Looks up the id in the in-memory linked list, so that list must already be filled for
        // this call to reach the network.
        val fundSource = FundSourceHelper.getFundSourceById(
            fundSourceId, FundSourceStore.linkedFundSources
        )
        // An unknown id returns INVALID_FUND_SOURCE_ID with no request made.
        if (fundSource == null) {
            Response<FundSourceModel>(
                error = CustomError(
                    "INVALID_FUND_SOURCE_ID",
                    "Fund Source Id is invalid",
                    true
                )
            ) to null
        } else {
            val response = fundSourceApiInterface.getBalance(
                Device.getHeaders(),
                fundSourceId,
                FundSourceActionRequestBody(
                    upi.transactionId,
                    vpa,
                    credentials,
                    InitData.metadata.deviceLocationDetails
                )
            )
            response.body().takeIf { response.isSuccessful }?.let {
                if (it.error != null) {
                    Response<FundSourceModel>(
                        error = it.error
                    ) to null
                } else {
                    // The first element is the cached fund source merged with the balance reply by
                    // the helper, and the second is the amount converted with toLong() together
                    // with its currency.
                    Response<FundSourceModel>(
                        FundSourceHelper.getFundSourceFromGetBalanceApiResponse(fundSource, it)
                    ) to Amount(
                        it.currency, it.amount.toLong()
                    )
                }
            } ?: (Response<FundSourceModel>(error = NetworkResponseHandler.parseError(response)) to null)
        }
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<FundSourceModel>(error = CustomError(e)) to null
    }

    /**
     * The second element is the HTTP status code as text, for example "200", and is present only
     * when data is returned.
     */
    internal suspend fun getFundSources(npciBankCode: String): Pair<Response<GetFundSourcesResponse>, String?> =
        try {
            // npciBankCode.toLong() runs before the request, so a non-numeric code throws and
            // comes back as a CustomError through the catch block.
            val response = fundSourceApiInterface.getFundSources(
                Device.getHeaders(),
                true,
                false,
                npciBankCode.toLong(),
                0,
                1000,
                InitData.metadata.deviceLocationDetails.ip,
                InitData.metadata.deviceLocationDetails.geoCode
            )
            response.body().takeIf { response.isSuccessful }?.let {
                if (it.error != null) {
                    Response<GetFundSourcesResponse>(
                        error = it.error
                    ) to null
                } else {
                    // A null or empty item list is reported as EMPTY_RESPONSE. This differs from
                    // getLinkedFundSources, which returns an empty list in the same case.
                    if (it.items.isNullOrEmpty()) Response<GetFundSourcesResponse>(
                        error = CustomError(
                            "EMPTY_RESPONSE",
                            "Empty response returned",
                            true
                        )
                    ) to null
                    else Response(
                        GetFundSourcesResponse(
                            it.count ?: 0,
                            FundSourceHelper.getFundSourceListFromApiResponse(it.items.orEmpty())
                        )
                    ) to response.code().toString()
                }
            } ?: ((Response<GetFundSourcesResponse>(error = NetworkResponseHandler.parseError(response)) to null))
        } catch (e: Exception) {
            Sentry.captureException(e)
            Response<GetFundSourcesResponse>(error = CustomError(e)) to null
        }


    /**
     * Reads the stored flag. An absent value gives true, while any stored text other than "true"
     * (case-insensitive, per String.toBoolean) gives false.
     */
    internal suspend fun getLinkedFundSources(viewDelegate: Activity): Response<GetFundSourcesResponse> = try {
        val limitToLinkedAccounts = SharedPreferenceManager.getString(
            viewDelegate, "fund_sources_linked"
        )?.toBoolean() ?: true
        // Uses Config.DEFAULT_IIN rather than a caller-supplied bank code, and passes true as the
        // second boolean where getFundSources passes false.
        val response = fundSourceApiInterface.getFundSources(
            Device.getHeaders(),
            limitToLinkedAccounts,
            true,
            Config.DEFAULT_IIN,
            0,
            1000,
            InitData.metadata.deviceLocationDetails.ip,
            InitData.metadata.deviceLocationDetails.geoCode
        )
        response.body().takeIf { response.isSuccessful }?.let { collectionApiResponse ->
            if (collectionApiResponse.error == null) {
                // Once a fetch with the flag enabled succeeds, the stored flag is turned off
                if (limitToLinkedAccounts) {
                    // The flag is cleared only on this success path, so a failed or errored fetch
                    // leaves it true and the next call sends true again.
                    SharedPreferenceManager.setString(
                        viewDelegate, "fund_sources_linked", "false"
                    )
                }
                Response(
                    data = GetFundSourcesResponse(
                        collectionApiResponse.count ?: 0,
                        FundSourceHelper.getFundSourceListFromApiResponse(collectionApiResponse.items.orEmpty())
                    )
                )
            } else {
                // The stored flag is left unchanged when the body carries an error.
                Response<GetFundSourcesResponse>(error = collectionApiResponse.error)
            }
        } ?: Response<GetFundSourcesResponse>(error = NetworkResponseHandler.parseError(response))
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<GetFundSourcesResponse>(error = CustomError(e))
    }


    internal suspend fun linkVPA(
        vpa: String, fundSourceId: String, primary: Boolean
    ): Pair<Response<FundSourceModel>, VPAStatus?> = try {
        // Builds the request body from the VPA, the fund source id and the primary choice through
        // the helper.
        val response = fundSourceApiInterface.linkVPA(
            listOf("fundsources"),
            Device.getHeaders(),
            FundSourceHelper.linkVPABodyTransformer(vpa, fundSourceId, primary)
        )
        response.body().takeIf { response.isSuccessful }?.let { vpaAccountsApiResponse ->
            if (vpaAccountsApiResponse.error != null) {
                Response<FundSourceModel>(error = vpaAccountsApiResponse.error) to null
            } else {
                // Maps every returned fund source with the reply's vpa and status attached, then
                // keeps only the one whose id matches the request. If none matches, fundSource is
                // null but the call still returns success with a null data value.
                val fundSource = FundSourceHelper.getFundSourceListFromApiResponse(
                    vpaAccountsApiResponse.fundSources.items, vpaAccountsApiResponse.vpa, vpaAccountsApiResponse.status
                ).find { it.id == fundSourceId }
                if (fundSource != null) {
                    // plus appends without checking ids, so linking an id already in the list adds
                    // a second entry. A null store starts a new one-element list.
                    FundSourceStore.linkedFundSources = (
                        FundSourceStore.linkedFundSources?.plus(fundSource) ?: listOf(fundSource)
                    )
                }
                // The VPA status from the reply is returned even when no fund source matched.
                Response<FundSourceModel>(data = fundSource) to vpaAccountsApiResponse.status
            }
        } ?: ((Response<FundSourceModel>(
            error = NetworkResponseHandler.parseError(response)
        ) to null))
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<FundSourceModel>(
            error = CustomError(e)
        ) to null
    }

    /**
     * On success, the whole resend reply is handed back as the second element; the Response itself
     * carries only Empty.
     */
    internal suspend fun resendOTP(
        upi: Upi, fundSourceId: String, vpa: String, card: Card
    ): Pair<Response<Empty>, ResendOTPApiResponse?> = try {
        val response = fundSourceApiInterface.resendOTP(
            Device.getHeaders(),
            fundSourceId,
            ResendOTPRequestBody(vpa, card, upi.transactionId)
        )
        response.body().takeIf { response.isSuccessful }?.let { resendOTPApiResponse ->
            if (resendOTPApiResponse.error != null) {
                Response<Empty>(error = resendOTPApiResponse.error) to null
            } else {
                Response(data = Empty()) to resendOTPApiResponse
            }
        } ?: ((Response<Empty>(
            error = NetworkResponseHandler.parseError(response)
        ) to null))
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<Empty>(
            error = CustomError(e)
        ) to null
    }


    /**
     * Has the same result shape as changeUpiPin, but the body also carries the set/reset action
     * and the card details.
     */
    internal suspend fun setUpiPin(
        action: SetResetUpiPinAction,
        upi: Upi,
        fundSourceId: String,
        vpa: String,
        card: Card,
        credentials: HashMap<*, *>
    ): Pair<Response<Empty>, FundSourceModel?> = try {
        // The argument order here (id, list, headers, body) matches changeUpiPin and differs from
        // getBalance, where headers come first.
        val response = fundSourceApiInterface.setUpiPin(
            fundSourceId,
            listOf("vpas"),
            Device.getHeaders(),
            SetUpiPinRequestBody(
                action, credentials, upi.transactionId, vpa, card, InitData.metadata.deviceLocationDetails
            )
        )
        response.body().takeIf { response.isSuccessful }?.let {
            if (it.error != null) {
                Response<Empty>(error = it.error) to null
            } else {
                Response(Empty()) to FundSourceHelper.getFundSourceFromApiResponse(it)
            }
        } ?: (Response<Empty>(error = NetworkResponseHandler.parseError(response)) to null)
    } catch (e: Exception) {
        Sentry.captureException(e)
        Response<Empty>(error = CustomError(e)) to null
    }
}
