/*
 * Models an inline offer record tied to one instrument type, deserialised by Gson from the
 * annotated JSON keys.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Key sub_text fills subHeader; only instrumentType is declared non-null.
 */
data class InlineOfferDataType(
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("sub_text")
    val subHeader: String?,
    @SerializedName("instrument_type")
    val instrumentType: String,
    @SerializedName("package_name")
    val packageName: String?,
    @SerializedName("applicable_categories")
    val applicableCategories: ArrayList<String>?
)
