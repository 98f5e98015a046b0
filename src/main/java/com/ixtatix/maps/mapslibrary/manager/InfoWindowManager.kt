/*
 * Renders a marker image, optionally topped by an info bubble with snippet text, into one bitmap.
 * getInfoWindowBitmap inflates a fresh layout on each call, chosen by the anchor. It styles the
 * bubble and text from SnippetPropertiesOptions and picks the marker image. It then measures and
 * draws the whole view offscreen through renderViewToBitmap. The class holds no state, so calls
 * are independent. The layouts must contain the bubble, snippet, sub-snippet and marker image ids,
 * because the non-null assertions throw otherwise.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.mapbox.mapboxsdk.annotations.BubbleLayout
import com.ixtatix.maps.DefaultValues
import com.ixtatix.maps.LayoutIds
import com.ixtatix.maps.ViewIds
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions
import com.ixtatix.maps.mapslibrary.models.SnippetPropertiesOptions

class InfoWindowManager {

    // Centers the bitmap on a transparent square bitmap
    private fun makeSquare(bitmap: Bitmap): Bitmap {
        // For example, a 40x60 bitmap becomes a 60x60 square with the original drawn at left 10,
        // top 0.
        val max = maxOf(bitmap.width, bitmap.height)
        val newBitmap = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val left = (max - bitmap.width) / 2
        val top = (max - bitmap.height) / 2
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), null)
        return newBitmap
    }

    // Measures, lays out and draws the view into a bitmap; null when the view has no size
    private fun renderViewToBitmap(view: View): Bitmap? {
        // UNSPECIFIED with size 0 lets the view take its natural size, so the bitmap matches the
        // content exactly.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)

        val width = view.measuredWidth
        val height = view.measuredHeight

        // Bitmap.createBitmap throws on a size of zero or less, hence the early null.
        if (width <= 0 || height <= 0) return null

        view.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    // Applies the snippet options to the bubble layout
    private fun applySnippetBubbleStyle(
        bubbleLayout: BubbleLayout,
        snippetPropertiesOptions: SnippetPropertiesOptions?,
    ) {
        snippetPropertiesOptions?.let {
            // The color strings are parsed by toColorInt, which throws on a string it cannot
            // parse.
            bubbleLayout.setStrokeColor(it.infoWindowStrokeColor.toColorInt())
            bubbleLayout.setStrokeWidth(it.infoWindowStrokeWidth)
            bubbleLayout.setCornersRadius(it.radius)
            bubbleLayout.setBubbleColor(it.infoWindowBackgroundColor.toColorInt())
        }
    }

    // Applies the snippet text size and color
    private fun applySnippetTextStyle(infoWindowSnippetTextView: TextView, snippetPropertiesOptions: SnippetPropertiesOptions?) {
        snippetPropertiesOptions?.let {
            infoWindowSnippetTextView.setTextSize(it.snippetTextSize)
            infoWindowSnippetTextView.setTextColor(it.textColor.toColorInt())
        }
    }

    // Applies the sub-snippet text size and color
    private fun applySubSnippetStyle(infoWindowSubSnippet: TextView?, snippetPropertiesOptions: SnippetPropertiesOptions?) {
        snippetPropertiesOptions?.let {
            if (infoWindowSubSnippet != null) {
                infoWindowSubSnippet.setTextSize(it.subSnippetTextSize)
                infoWindowSubSnippet.setTextColor(it.subSnippetTextColor.toColorInt())
            }
        }
    }

    // Draws the drawable centered on a square bitmap; null without a context or drawable
    private fun drawableToBitmap(context: Context?, @DrawableRes resId: Int): Bitmap? {
        val drawable = context?.let { ContextCompat.getDrawable(it, resId) } ?: return null
        // Drawables with no intrinsic size report -1, so width and height fall back to 1. For
        // example, a 24x48 drawable gives a 48 px square with the drawable at left 12, top 0.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val size = maxOf(width, height)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val left = (size - width) / 2
        val top = (size - height) / 2
        drawable.setBounds(left, top, left + width, top + height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getInfoWindowBitmap(context: Context?, olaMarkerOptions: OlaMarkerOptions, showInfoWindow: Boolean): Bitmap? {

        val inflater = LayoutInflater.from(context)

        // Only an explicit BOTTOM anchor selects the bottom-anchored layout. A null
        // snippetProperties or any other anchor uses the default layout.
        val view = if (olaMarkerOptions.snippetProperties?.infoWindowAnchor == AnchorPosition.BOTTOM) {
            inflater.inflate(LayoutIds.infoWindowBottomAnchor, null)
        } else {
            inflater.inflate(LayoutIds.infoWindow, null)
        }

        val bubbleLayout = view.findViewById<BubbleLayout>(ViewIds.bubbleLayout)!!
        // The bubble is styled only when it should show and a snippet exists. Otherwise it becomes
        // INVISIBLE, which still reserves its space in the measured view and so in the bitmap.
        if (showInfoWindow && olaMarkerOptions.snippet != null) {
            applySnippetBubbleStyle(bubbleLayout, olaMarkerOptions.snippetProperties)

            val snippetText = olaMarkerOptions.snippet

            val infoWindowSnippetTextView = view.findViewById<TextView>(ViewIds.infoWindowSnippet)!!
            infoWindowSnippetTextView.setText(
                snippetText
            )
            applySnippetTextStyle(infoWindowSnippetTextView, olaMarkerOptions.snippetProperties)

            // The sub-snippet view is made visible only when a sub-snippet is set. Otherwise it
            // keeps the visibility the layout gives it.
            olaMarkerOptions.subSnippet?.let { subSnippetText ->
                val infoWindowSubSnippetTextView = view.findViewById<TextView>(ViewIds.infoWindowSubSnippet)!!
                infoWindowSubSnippetTextView.visibility = View.VISIBLE
                infoWindowSubSnippetTextView.setText(
                    subSnippetText
                )
                applySubSnippetStyle(infoWindowSubSnippetTextView, olaMarkerOptions.snippetProperties)
            }

            val bounds = Rect()
            val paint = infoWindowSnippetTextView.paint
            snippetText?.let {
                paint.getTextBounds(it, 0, it.length, bounds)
            }
            // The arrow sits at half the snippet's measured text width; for example, text 180 px
            // wide puts it at 90. The sub-snippet's width is not considered.
            val arrowPosition = bounds.width() / 2
            bubbleLayout.setArrowPosition(arrowPosition.toFloat())
        } else {
            bubbleLayout.visibility = View.INVISIBLE
        }

        val markerFlagImage = view.findViewById<ImageView>(ViewIds.markerFlagImage)!!
        // The image is chosen in this order: the markerColor drawable, then the icon squared by
        // makeSquare, then the default marker. A markerColor that yields no bitmap, such as with a
        // null context, also falls back to the default.
        if (olaMarkerOptions.markerColor != null) {
            val bitmap = drawableToBitmap(context, olaMarkerOptions.markerColor)
            if (bitmap != null) {
                markerFlagImage.setImageBitmap(bitmap)
            } else {
                markerFlagImage.setImageResource(DefaultValues.defaultMarker)
            }
        } else if (olaMarkerOptions.icon != null) {
            val square = makeSquare(olaMarkerOptions.icon)
            markerFlagImage.setImageBitmap(square)
        } else {
            markerFlagImage.setImageResource(DefaultValues.defaultMarker)
        }

        // Rotation is set before rendering, so the returned bitmap already contains the rotated
        // image.
        markerFlagImage.rotation = olaMarkerOptions.rotation

        return renderViewToBitmap(view)
    }
}
