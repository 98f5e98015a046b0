/*
 * Screen density in dpi, plus screen height and width as integers.
 */
package com.garsatia.core.model

data class ScreenInfo (val screenDpi: Int, val screenHeight:Int, val screenWidth: Int)
