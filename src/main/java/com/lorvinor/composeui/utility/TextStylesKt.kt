/*
 * Builds the app's text styles. Each function returns a new TextStyle on one shared font family,
 * with a fixed size, a fixed weight and, for some, a fixed line height. Most take a hex colour
 * string that parseColorOrDefault resolves, so a null or malformed string gives the caller's
 * default colour. The category, description and coloured styles take a Color directly, and
 * fontTextStyle picks its weight from a name.
 */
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
 * Compose matches each style's weight against these faces. hintStyle's ExtraLight has no face of
 * its own, so the nearest registered weight is used, and overlineStyle's Italic has no italic
 * face, so the slant may be synthesised.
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
 * Neither parameter has a default here, so callers must pass both; overlineStyle(null, Color.Gray)
 * gives gray 8sp text.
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
 * Unlike captionTextStyle, no line height is set, so line spacing follows the font's own metrics.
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

/**
 * ExtraLight is lighter than any face above, so the rendered weight comes from the closest match.
 */
fun hintStyle(
    colorValue: String?,
    defaultColor: Color,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.ExtraLight,
    fontFamily = fontFamily,
)

/**
 * This is the smallest label, at 10sp on 12sp lines, and the caller must supply both colour
 * arguments.
 */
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
 * ShareFareItem calls this with no arguments for the title line, giving black 12sp text in the
 * Black weight.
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

/**
 * At 17sp this is larger than titleStyle's 16sp, and it is drawn in the heavier Black weight.
 */
fun subtitleStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 17.sp,
    fontWeight = FontWeight.Black,
    fontFamily = fontFamily,
)

/**
 * ShareFareItem calls this with no arguments for the fare, giving black 16sp regular text on 24sp
 * lines.
 */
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

/**
 * This matches bodyMediumStyle except for the fixed 20sp line height, and it matches bodyTextStyle
 * except that it has no default arguments.
 */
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

/**
 * At 20sp on 28sp lines this is the largest style in the set.
 */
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

/**
 * The fallback parameter is named color, not defaultColor, so callers using named arguments must
 * write color =.
 */
fun h4(
    colorValue: String? = null,
    color: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, color),
    fontSize = 14.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

/**
 * This differs from headerTextStyle only in line height, at 24sp against 22sp.
 */
fun headingTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 16.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 24.sp,
    fontFamily = fontFamily,
)

fun headerTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 16.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 22.sp,
    fontFamily = fontFamily,
)

/**
 * This shares titleStyle's size and line height but uses the Black weight instead of Normal.
 */
fun titleTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 16.sp,
    fontWeight = FontWeight.Black,
    lineHeight = 24.sp,
    fontFamily = fontFamily,
)

/**
 * This is 12sp Bold on 16sp lines; without arguments it is black.
 */
fun topBannerStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 12.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 16.sp,
    fontFamily = fontFamily,
)

/**
 * Unlike bodyLargeStyle, both arguments have defaults, so bodyTextStyle() alone gives black 14sp
 * text on 20sp lines.
 */
fun bodyTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

/**
 * This is the Medium-weight version of bodyTextStyle, with the same size and line height.
 */
fun itemTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

/**
 * This is 12sp regular text on 16sp lines; promptTextStyle differs only in its Medium weight.
 */
fun captionTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 12.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 16.sp,
    fontFamily = fontFamily,
)

fun promptTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 16.sp,
    fontFamily = fontFamily,
)

/**
 * This is the Bold version of titleTextStyle's size, with tighter 20sp lines.
 */
fun ctaTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 16.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

/**
 * An empty hint leaves the entered amount in the default colour.
 */
fun customTipTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = fontFamily,
)

/**
 * This is bold 14sp text with no fixed line height; a null colour string gives defaultColor.
 */
fun tipChipTextStyle(
    colorValue: String? = null,
    defaultColor: Color = Color.Black,
) = TextStyle(
    color = parseColorOrDefault(colorValue, defaultColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = fontFamily,
)

/**
 * The colour is used directly with no hex parsing, and it defaults to gray rather than black.
 */
fun descriptionTextStyle(
    color: Color = Color.Gray,
) = TextStyle(
    color = color,
    fontSize = 12.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 16.sp,
    fontFamily = fontFamily,
)

/**
 * This takes a Color directly and otherwise matches headingTextStyle's size, weight and line
 * height.
 */
fun categoryHeaderTextStyle(
    color: Color = Color.Black,
) = TextStyle(
    color = color,
    fontSize = 16.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = 24.sp,
    fontFamily = fontFamily,
)

/**
 * This takes a Color directly and has the same metrics as bodyTextStyle.
 */
fun categoryOfferDescriptionTextStyle(
    color: Color = Color.Black,
) = TextStyle(
    color = color,
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = 20.sp,
    fontFamily = fontFamily,
)

/**
 * This takes a Color directly and has the same metrics as promptTextStyle.
 */
fun coloredTextStyle(
    color: Color = Color.Black,
) = TextStyle(
    color = color,
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 16.sp,
    fontFamily = fontFamily,
)

/**
 * font names the weight of the face ("bold", "medium", "light", "black"); any other value, or
 * null, gives the regular face.
 */
fun fontTextStyle(
    font: String? = null,
    color: Color = Color.Black,
) = TextStyle(
    color = color,
    fontSize = 14.sp,
    fontWeight = when (font?.lowercase()) {
        "bold" -> FontWeight.Bold
        "medium" -> FontWeight.Medium
        "light" -> FontWeight.Light
        "black" -> FontWeight.Black
        else -> FontWeight.Normal
    },
    fontFamily = fontFamily,
)
