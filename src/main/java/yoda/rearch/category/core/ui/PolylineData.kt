package yoda.rearch.category.core.ui

import com.google.android.m4b.maps.model.PolylineOptions
import com.lorvinor.customer.utils.PolylineDecoder

/**
 * A route to draw: its encoded path, the colours of the selected and the grey line, and the
 * line options (width, colour, z-index) of each.
 */
data class PolylineData(
        val encodedPath: String,
        val selectedColor: Int,
        val greyColor: Int,
        val selectedPolylineOptions: PolylineOptions,
        val greyPolylineOptions: PolylineOptions
) {
    /** The selected line's options along [path] (decoded with precision 10). */
    fun selectedOptions(path: String): PolylineOptions = withPath(selectedPolylineOptions, path)

    /** The grey line's options along [path]. */
    fun greyOptions(path: String): PolylineOptions = withPath(greyPolylineOptions, path)

    private fun withPath(style: PolylineOptions, path: String): PolylineOptions =
            PolylineOptions().width(style.width).color(style.color).zIndex(style.zIndex)
                    .addAll(PolylineDecoder.decode(path, 10))
}
