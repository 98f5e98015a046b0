/*
 * upsellType may stay null, but packageId must be set before reading or lateinit throws.
 */
package yoda.rearch.models

class UpsellInfo {
    var upsellType: String? = null
    lateinit var packageId: String
}
