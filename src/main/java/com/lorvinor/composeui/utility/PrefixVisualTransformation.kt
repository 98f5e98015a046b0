/*
 * Draws a fixed prefix in front of a text field's content, while the field's value stays the raw
 * input.
 */
package com.lorvinor.composeui.utility

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows prefix before the entered text without making it part of the value.
 */
class PrefixVisualTransformation(private val prefix: String) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val out = AnnotatedString(prefix) + text
        val mapping = object : OffsetMapping {
            // Every offset shifts right by the prefix length. With a 3-character prefix, offset 0
            // maps to 3 and offset 5 maps to 8.
            override fun originalToTransformed(offset: Int): Int = offset + prefix.length
            // The clamp sends a cursor placed inside the prefix to 0 and keeps any offset within
            // the text length.
            override fun transformedToOriginal(offset: Int): Int =
                (offset - prefix.length).coerceIn(0, text.length)
        }
        return TransformedText(out, mapping)
    }
}
