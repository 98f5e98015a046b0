/*
 * Describes a group of category ids with optional text and header info, filled by Gson from JSON,
 * and reports through Validatable whether it is usable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class CategoryGroup(
    @SerializedName("id")
    val id: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("cat_ids")
    val categoryIds: ArrayList<String>?,
    @SerializedName("info")
    val categoryHeaderInfo: CategoryHeaderInfo?
): Validatable {

    /**
     * True only when id passes StringUtils.isNotEmpty and categoryIds holds at least one entry;
     * text and header info are not checked.
     */
    override fun isValid(): Boolean = StringUtils.isNotEmpty(id) && categoryIds != null && categoryIds.isNotEmpty()
}
