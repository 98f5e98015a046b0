/*
 * Fetches the About content as a NetworkStatus, running the getAboutOlaMoney call through the
 * inherited helper with default error mapping.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

class AboutOlaMoneyEndpoint : EndpointKt() {
    suspend fun fetchAbout(): NetworkStatus<AboutOlaMoneyResponse> =
        apiCallAndMapWithDefaultError(785) {
            apiService.getAboutOlaMoney(headers)
        }
}
