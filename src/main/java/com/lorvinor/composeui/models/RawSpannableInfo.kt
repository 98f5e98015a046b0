/*
 * Input to parse: content with {key} markers, their lookup map, and colors.
 */
package com.lorvinor.composeui.models

data class RawSpannableInfo(
    val content: String?,
    val imgMap: Map<String, String>?,
    val bgColor: String?,
    val textColor: String?
)
