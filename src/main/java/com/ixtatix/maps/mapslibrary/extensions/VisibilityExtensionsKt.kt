package com.ixtatix.maps.mapslibrary.extensions

/**
 * The opposite layer visibility: "visible" gives "none", anything else gives "visible".
 */
fun String.invertVisibility(): String = if (this == "visible") "none" else "visible"
