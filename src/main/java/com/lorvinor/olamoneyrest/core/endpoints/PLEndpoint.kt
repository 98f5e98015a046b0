/*
 * Builds personal-loan REST calls: each method puts request-specific entries into the headers map
 * it gets from EndpointKt, hands that map to an apiService call, and runs the call through
 * apiCallAndMapWithDefaultError with a numeric code, so every result comes back as a
 * NetworkStatus. Only postAadhaarZip skips those headers and uses a map and URL supplied by the
 * caller instead.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.request.AadhaarZipRequest
import com.lorvinor.olamoneyrest.models.request.PitchPageRequestBody
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse

class PLEndpoint : EndpointKt() {

    /**
     * Header names; the values put under them differ per method below.
     */
    private val contextKey = "context"
    private val trackingIdKey = "trackingId"
    private val productPartnerIdKey = "product-partner-id"
    private val productIdKey = "product-id"
    private val providerIdKey = "provider-id"
    private val sourceKey = "source"


    suspend fun getJourneyID(
        isPitchJourney: Boolean,
        source: String,
        usePartnerId: Boolean
    ): NetworkStatus<HashMap<String, String>> {
        // usePartnerId reaches the server only on the pitch path, inside PitchPageRequestBody, and
        // the plain initiateJourney call ignores it. Both paths first set the source header to the
        // caller's value.
        return if (isPitchJourney) {
            apiCallAndMapWithDefaultError(779) {
                headers.apply { put(sourceKey, source) }.let {
                    apiService.initiatePitchJourney(it, PitchPageRequestBody(usePartnerId))
                }
            }
        } else {
            apiCallAndMapWithDefaultError(779) {
                headers.apply { put(sourceKey, source) }.let {
                    apiService.initiateJourney(it)
                }
            }
        }
    }

    suspend fun getPitchPage(): NetworkStatus<PitchPageResponse> {
        return apiCallAndMapWithDefaultError(779) {
            val additionalHeaders: HashMap<String, String> = HashMap()
            // Fixed product headers name the personal-loan product; provider-id gets the string
            // "null", so that header is sent rather than left out.
            headers.apply {
                put(productPartnerIdKey, "ofs_personal_loan")
                put(productIdKey, "personal_loan")
                put(providerIdKey, "null")
                put(sourceKey, "PitchPage")

            }.let {
                apiService.getPitchPageInfo(it, "pitch-page")
            }
        }
    }

    suspend fun getSmsConsent(): NetworkStatus<SmsConsentResponse> {
        return apiCallAndMapWithDefaultError(779) {
            val additionalHeaders: HashMap<String, String> = HashMap()
            // Same product headers as getPitchPage; only the source value and the path segment
            // passed to the service differ.
            headers.apply {
                put(productPartnerIdKey, "ofs_personal_loan")
                put(productIdKey, "personal_loan")
                put(providerIdKey, "null")
                put(sourceKey, "AllowPermission")
            }.let {
                apiService.getSmsConsentInfo(it, "sms-consent")
            }
        }
    }

    suspend fun getSyncInfo(trackingId:String) : NetworkStatus<DeviceSyncInfoResponse>
    {
        return apiCallAndMapWithDefaultError(780) {
            val additionalHeaders: HashMap<String, String> = HashMap()
            // Identifies the request by the caller's trackingId and a context header instead of
            // the product headers, and passes 780 rather than 779.
            headers.apply {
                put(trackingIdKey,trackingId)
                put(contextKey, "personal_loan")
                put(sourceKey, "AllowPermission")
            }.let {
                apiService.getDeviceSyncInfo(it)
            }
        }
    }

    suspend fun postAadhaarZip(xmlZip:String, url:String, trackingIdHeader:HashMap<String, String>): NetworkStatus<OkycAaadhaarResponse> {
        return apiCallAndMapWithDefaultError(111) {
            // Sends only trackingIdHeader, not the inherited headers, to the URL the caller gives,
            // with xmlZip wrapped in AadhaarZipRequest.
            apiService.uploadAadhaar(url,trackingIdHeader,AadhaarZipRequest(xmlZip))
            }
    }
}
