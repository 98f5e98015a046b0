/*
 * Holds a version, an image base path and a list of OperatorImageWithCoverage entries.
 */
package com.lorvinor.olamoneyrest.models.responses

data class OperatorListResponse(
    var version: String,
    var imageBasePath: String,
    var operatorImagesWithCoverage: List<OperatorImageWithCoverage>
)
