/*
 * Holds style settings for an info window snippet: corner radius, background, stroke, the colour
 * and size of two text lines, and an anchor. Callers create a Builder, which starts from fixed
 * defaults, change any values through chained setters, then call build. The private constructor
 * copies each builder value once into read-only properties, so a built object never changes even
 * if its builder is modified and reused afterwards.
 */
package com.ixtatix.maps.mapslibrary.models

import com.ixtatix.maps.mapslibrary.manager.AnchorPosition

class SnippetPropertiesOptions private constructor(builder: Builder) {
    val radius: Float
    val infoWindowBackgroundColor: String
    val textColor: String
    val snippetTextSize: Float
    val subSnippetTextColor: String
    val subSnippetTextSize: Float
    val infoWindowStrokeWidth: Float
    val infoWindowStrokeColor: String
    val infoWindowAnchor: AnchorPosition

    class Builder {
        private var textColor: String
        private var snippetTextSize: Float
        private var subSnippetTextColor: String
        private var subSnippetTextSize: Float
        private var strokeWidth: Float
        private var strokeColor: String
        private var infoWindowBackgroundColor: String
        private var infoWindowAnchor: AnchorPosition
        private var radius: Float

        /**
         * Sets a default for every option, so build() works with no setter called: black 12f text
         * for both lines, white background, 2f stroke, TOP anchor and a 6f radius.
         */
        init {
            textColor = "#000000"
            snippetTextSize = 12f
            subSnippetTextColor = "#000000"
            subSnippetTextSize = 12f
            strokeWidth = 2f
            // Colours are kept as strings, here in three-digit hex form; no setter parses or
            // checks them.
            strokeColor = "#aaa"
            infoWindowBackgroundColor = "#FFFFFF"
            infoWindowAnchor = AnchorPosition.TOP
            radius = 6.0f
        }

        /**
         * Hands over the builder itself; the constructor reads it through the getters below, so
         * later setter calls leave an already built object unchanged.
         */
        fun build() = SnippetPropertiesOptions(this)

        /**
         * These getters are read by the outer class's init; the stroke getters expose the
         * builder's strokeColor and strokeWidth under infoWindow-prefixed names.
         */
        fun getInfoWindowAnchor(): AnchorPosition {
            return infoWindowAnchor
        }

        fun getInfoWindowBackgroundColor(): String {
            return infoWindowBackgroundColor
        }

        fun getInfoWindowStrokeColor(): String {
            return strokeColor
        }

        fun getInfoWindowStrokeWidth(): Float {
            return strokeWidth
        }

        fun getRadius(): Float {
            return radius
        }

        fun getSnippetTextSize(): Float {
            return snippetTextSize
        }

        fun getSubSnippetTextColor(): String {
            return subSnippetTextColor
        }

        fun getSubSnippetTextSize(): Float {
            return subSnippetTextSize
        }

        fun getTextColor(): String {
            return textColor
        }

        /**
         * Each setter returns this same builder through apply, so calls can be chained before
         * build().
         */
        fun setInfoWindowAnchor(infoWindowAnchor: AnchorPosition): Builder = apply {
            this.infoWindowAnchor = infoWindowAnchor
        }

        fun setInfoWindowBackgroundColor(infoWindowBackgroundColorHex: String): Builder = apply {
            this.infoWindowBackgroundColor = infoWindowBackgroundColorHex
        }

        fun setRadius(radius: Float): Builder = apply {
            this.radius = radius
        }

        fun setInfoWindowStrokeColor(infoWindowStrokeColor: String): Builder = apply {
            this.strokeColor = infoWindowStrokeColor
        }

        fun setInfoWindowStrokeWidth(infoWindowStrokeWidth: Float): Builder = apply {
            this.strokeWidth = infoWindowStrokeWidth
        }

        fun setSnippetTextSize(snippetTextSize: Float): Builder = apply {
            this.snippetTextSize = snippetTextSize
        }

        fun setSubSnippetTextColor(subSnippetTextColorHexCode: String): Builder = apply {
            this.subSnippetTextColor = subSnippetTextColorHexCode
        }

        fun setSubSnippetTextSize(subSnippetTextSize: Float): Builder = apply {
            this.subSnippetTextSize = subSnippetTextSize
        }

        fun setTextColor(textColorHexCode: String): Builder = apply {
            this.textColor = textColorHexCode
        }
    }

    /**
     * Runs once inside the private constructor and fills every val from the builder; all nine must
     * be assigned here or the class will not compile.
     */
    init {
        radius = builder.getRadius()
        infoWindowBackgroundColor = builder.getInfoWindowBackgroundColor()
        textColor = builder.getTextColor()
        snippetTextSize = builder.getSnippetTextSize()
        subSnippetTextColor = builder.getSubSnippetTextColor()
        subSnippetTextSize = builder.getSubSnippetTextSize()
        infoWindowStrokeColor = builder.getInfoWindowStrokeColor()
        infoWindowStrokeWidth = builder.getInfoWindowStrokeWidth()
        infoWindowAnchor = builder.getInfoWindowAnchor()
    }
}
