/*
 * Holds one category's nullable display strings and reports whether it has an id.
 */
package com.lorvinor.composeui.models

data class OneTapCategoryDetail(
    val categoryId: String?,
    val categoryName: String?,
    val carImage: String?,
    val backgroundImage: String?,
    val price: String?
) {
    /**
     * True only when categoryId is non-null and non-empty, so a blank " " still counts as present.
     */
    val hasCategoryId: Boolean
        get() = categoryId.isNullOrEmpty().not()
}
