package com.lorvinor.composeui.utility

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.lorvinor.composeui.FontResources

/**
 * No italic or ExtraLight face is registered, so overlineStyle's italic and hintStyle's ExtraLight
 * resolve to the nearest registered face, with italic synthesized.
 */
private val fontFamily =
    FontFamily(
        Font(FontResources.LatoBlack, FontWeight.Black),
        Font(FontResources.LatoBold, FontWeight.Bold),
        Font(FontResources.LatoMedium, FontWeight.Medium),
        Font(FontResources.LatoRegular, FontWeight.Normal),
        Font(FontResources.LatoLight, FontWeight.Light),
    )

/**
 * Every style resolves colorValue through parseColorOrDefault, so a null or malformed hex string
 * yields defaultColor rather than throwing.
 */
fun overlineStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 8.sp,
    fontWeight = FontWeight.Light,
    fontStyle = FontStyle.Italic,
    lineHeight = 12.sp,
    fontFamily = fontFamily,
)

/**
 * Styles without a lineHeight take line spacing from the font's own metrics.
 */
fun captionStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 12.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = fontFamily,
)

fun hintStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.ExtraLight,
    fontFamily = fontFamily,
)

fun labelSmallStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 10.sp,
    fontWeight = FontWeight.Black,
    lineHeight = 12.sp,
    fontFamily = fontFamily,
)

/**
 * With the defaults, labelMediumStyle() and titleStyle() render in black, which is how the fare
 * card calls them.
 */
fun labelMediumStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 12.sp,
    fontWeight = FontWeight.Black,
    fontFamily = fontFamily,
)

fun labelLargeStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Black,
    lineHeight = 18.sp,
    fontFamily = fontFamily,
)

fun subtitleStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 17.sp,
    fontWeight = FontWeight.Black,
    fontFamily = fontFamily,
)

fun titleStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 16.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 24.sp,
    fontFamily = fontFamily,
)

fun bodyLargeStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

fun bodyMediumStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = fontFamily,
)

fun headlineStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 20.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 28.sp,
    fontFamily = fontFamily,
)
