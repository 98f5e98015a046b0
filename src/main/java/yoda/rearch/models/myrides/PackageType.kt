package yoda.rearch.models.myrides

/**
 * Without SerializedName, each property name is its own JSON key.
 */
data class PackageType(
    val type: String?,
    val comments: String?
)
