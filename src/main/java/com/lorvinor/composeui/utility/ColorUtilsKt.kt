/*
 * Converts hex colour strings to Compose colours, falling back to a default unless the string is
 * "#" followed by exactly six or eight hex digits.
 */
package com.lorvinor.composeui.utility

import android.text.TextUtils

import androidx.compose.ui.graphics.Color

import java.util.regex.Pattern

private fun isHexColor(colorValue: String?): Boolean {
    val pattern = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")
    return colorValue != null && !TextUtils.isEmpty(colorValue) && pattern.matcher(colorValue).matches()
}

internal fun parseColorOrDefault(
    colorValue: String?,
    defaultColor: Color = Color.Black,
) = if (isHexColor(colorValue)) {
    // Android's parseColor reads eight digits with alpha first, and six digits give an opaque
    // colour.
    Color(android.graphics.Color.parseColor(colorValue))
} else {
    defaultColor
}

/**
 * A malformed colour string gives black.
 */
fun String.toComposeColor(): Color = parseColorOrDefault(this, Color.Black)
