/*
 * Describes the text label drawn beside a map point: main text and optional sub text, their sizes,
 * stroke, radius, colours and anchor side. The constructor is private, so instances come only from
 * OlaSnippetOptionsBuilder. The builder takes the main text up front, and each apply-based setter
 * changes one default and returns the same builder. build copies the current values into a new
 * options object, so later setter calls do not change objects already built.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.manager.AnchorPosition

class OlaSnippetOptions private constructor(
    val text: String,
    val subText: String?,
    val textSize: Float,
    val subTextSize: Float,
    val strokeWidth: Float,
    val strokeColor: String,
    val radius: Float,
    val textColor: String,
    val backgroundColor: String,
    val position: AnchorPosition
){
    class OlaSnippetOptionsBuilder(
        text: String,
        ) {
        private val text: String = text
        /**
         * Stays null only when setSubText is never called, because that setter takes a non-null
         * string.
         */
        private var subText: String? = null
        private var textSize: Float = 16f
        private var subTextSize: Float = 12f
        private var strokeWidth: Float = 2f
        /**
         * This colour field and the ones below are plain strings that build passes on unchecked.
         */
        private var strokeColor: String = "#FF0000"
        private var radius: Float = 3f
        private var textColor: String = "#FF0000"
        private var backgroundColor: String = "#00FF00"
        /**
         * The anchor side used when setPosition is not called.
         */
        private var position: AnchorPosition = AnchorPosition.TOP

        fun setTextSize(size: Float): OlaSnippetOptionsBuilder = apply { this.textSize = size }
        fun setSubText(text: String): OlaSnippetOptionsBuilder = apply { this.subText = text }
        fun setSubTextSize(size: Float): OlaSnippetOptionsBuilder = apply { this.subTextSize = size }
        fun setStrokeWidth(width: Float): OlaSnippetOptionsBuilder = apply { this.strokeWidth = width }
        fun setStrokeColor(color: String): OlaSnippetOptionsBuilder = apply { this.strokeColor = color }
        fun setRadius(radius: Float): OlaSnippetOptionsBuilder = apply { this.radius = radius }
        fun setTextColor(color: String): OlaSnippetOptionsBuilder = apply { this.textColor = color }
        fun setBackgroundColor(color: String): OlaSnippetOptionsBuilder = apply { this.backgroundColor = color }
        fun setPosition(position: AnchorPosition): OlaSnippetOptionsBuilder = apply { this.position = position }

        fun build(): OlaSnippetOptions = OlaSnippetOptions(
            text = text, subText = subText, textSize = textSize, subTextSize = subTextSize,
            strokeWidth = strokeWidth, strokeColor = strokeColor, radius = radius,
            textColor = textColor, backgroundColor = backgroundColor, position = position
        )
    }
}
