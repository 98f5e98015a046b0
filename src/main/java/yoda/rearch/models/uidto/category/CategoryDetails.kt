/*
 * Pairs a selected category with its right-side text; both nullable, with no serialization
 * annotations.
 */
package yoda.rearch.models.uidto.category

data class CategoryDetails (
    val selectedCategory: String?,
    val categoryRightText: String?)
