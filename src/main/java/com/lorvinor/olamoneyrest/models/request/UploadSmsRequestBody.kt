/*
 * Immutable holder of one userId, which may be constructed as null.
 */
package com.lorvinor.olamoneyrest.models.request

data class UploadSmsRequestBody(
    val userId: String?
)
