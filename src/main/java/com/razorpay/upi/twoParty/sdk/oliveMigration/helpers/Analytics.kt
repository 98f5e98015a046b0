/*
 * Flattens a successful migration response into a string-keyed map for analytics, using snake_case
 * keys; entity and mobile are not included, and the server's app field appears under app_id.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.helpers

import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse

object Analytics {

    fun getMigrationApiSuccessHashMap(migrationApiResponse: MigrationApiResponse): HashMap<String, Any> {
        return hashMapOf(
            "uuid" to migrationApiResponse.uuid,
            "app_id" to migrationApiResponse.appId,
            "ssid" to migrationApiResponse.ssid,
            "manufacturer" to migrationApiResponse.manufacturer,
            "model" to migrationApiResponse.model,
            "os" to migrationApiResponse.os,
            "os_version" to migrationApiResponse.osVersion,
            "status" to migrationApiResponse.status
        )
    }
}
