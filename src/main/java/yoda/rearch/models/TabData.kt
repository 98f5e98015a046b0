/*
 * Gson maps tab JSON onto this class, where only id is declared non-null and the rest are nullable
 * with empty-string defaults.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class TabData(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subTitle: String? = "",
    @SerializedName("tag")
    val tag: String? = "",
    @SerializedName("type")
    val type: String? = ""
) : Validatable {
    /**
     * Validity depends only on id, as judged by StringUtils.isValidString.
     */
    override fun isValid(): Boolean {
    return StringUtils.isValidString(id)
    }
}
