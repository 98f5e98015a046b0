/*
 * Holds one tab entry as optional strings, and any field may be null.
 */
package com.lorvinor.composeui.models

data class BentoTab(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val tag: String?,
    val imgUrl: String?,
    val type: String?,
    val categoryId: String?,
)
