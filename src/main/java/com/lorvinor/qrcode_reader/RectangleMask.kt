/*
 * Draws a half-transparent black overlay with a see-through square window in the middle, edged by
 * a thin white frame, and a centered message that ends just above the window. init forces SQUARE
 * orientation and a software layer so that the CLEAR xfermode can cut the window out.
 * onSizeChanged derives the window rectangles from the view size and the display density, and
 * builds the message layout if none exists yet. setMessage rebuilds that layout from
 * caller-supplied bottom and right values and redraws. The text layout reads frameBottom, so it is
 * only meaningful after onSizeChanged has run.
 */
package com.lorvinor.qrcode_reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

class RectangleMask : View {

    private var density: Float = 0.toFloat()
    /**
     * This holds the full display width rather than this view's width; all message widths are
     * derived from it.
     */
    private var screenWidth: Float = 0.toFloat()
    private var screenHeight: Float = 0.toFloat()

    /* mask paint */
    private var maskPaint: Paint = Paint()

    /**
     * CLEAR erases pixels to transparent, removing both the dark overlay and the white fill inside
     * innerRect.
     */
    private lateinit var clearMode: PorterDuffXfermode
    private var cornerRadius: Float = 0.toFloat()
    private var innerRect: RectF = RectF()
    private var outerBounds: RectF = RectF()
    /**
     * This is the y coordinate 12dp above the top edge of the window; the bottom of the message is
     * placed here.
     */
    private var frameBottom: Float = 0.toFloat()
    private var message: String = "Make sure the QR code fits in the frame"
    private var textX: Float = 0.toFloat()
    private var textY: Float = 0.toFloat()

    /**
     * The LANDSCAPE default is overwritten with SQUARE in init.
     */
    private var orientation = Orientation.LANDSCAPE
    private var messageLayout: StaticLayout? = null


    /**
     * FREE skips the overlay entirely, and only SQUARE computes window rectangles in
     * onSizeChanged; the other modes draw with whatever rectangles are already set.
     */
    enum class Orientation(val value: Int) {
        LANDSCAPE(0), PORTRAIT(1), FREE(2), SQUARE(3)
    }

    /**
     * Only the XML inflation constructor exists, so the view can only be created from a layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)

    }


    private fun buildStaticLayout(text: String, textPaint: TextPaint, width: Int): StaticLayout {
        // Wraps the text to the given width and centers each line within it.
        return StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
    }

    private fun init(context: Context) {
        density = context.resources.displayMetrics.density
        screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
        screenHeight = context.resources.displayMetrics.heightPixels.toFloat()
        maskPaint.color = Color.WHITE
        orientation = Orientation.SQUARE
        clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // A software layer gives the view its own bitmap, so CLEAR in onDraw erases only this
        // view's pixels and leaves a see-through window.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Works in two passes. The first layout is used only to measure the text height, which fixes
     * textY. textX is then chosen, and the final layout uses a width of screenWidth - 2*textX,
     * which leaves equal margins on both sides. For example, with bottom=0 and right=0, both
     * comparisons are false whenever the window sits below the text, so textX is the
     * ola_rr_dimen_24 margin.
     */
    private fun updateTextLayout(bottom: Int, right: Int) {
        val editText = TextPaint()

        editText.setColor(Color.WHITE)
        editText.setTextSize(resources.getDimension(R.dimen.ola_rr_dimen_18).toFloat())

        // START AND END CUT MINIMUM
        var maxTextWidth:Int  =   if (bottom.toFloat() > frameBottom) {
            // Used when the caller's bottom lies below the frame line; the margin on each side is
            // then the caller's right value.
            screenWidth.toInt() - (right*2)
        } else {
            screenWidth.toInt() - (resources.getDimension(R.dimen.ola_rr_dimen_24).toInt() * 2 )
        }

        var layout = buildStaticLayout(message, editText, maxTextWidth)

        // Places the text so that its last line ends at frameBottom.
        textY = frameBottom - layout.height

        textX =  if (bottom.toFloat() > textY) {
            right + resources.getDimension(R.dimen.ola_rr_dimen_32)
        } else {
            resources.getDimension(R.dimen.ola_rr_dimen_24).toInt().toFloat()
        }

        // Recomputes the width from the chosen textX so that the centered text stays symmetric on
        // screen.
        maxTextWidth  =  (screenWidth.toInt() - textX.toInt() * 2)

        layout = buildStaticLayout(message, editText, maxTextWidth)

        messageLayout = layout
    }

    fun setMessage(msg: String, bottom: Int, right: Int) {
        message = msg
        // The new layout depends on frameBottom, so calling this method before the first layout
        // pass positions the text relative to 0.
        updateTextLayout(bottom, right)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (orientation != Orientation.FREE) {
            // An alpha of 128 gives a roughly half-opaque black dim over the whole view.
            canvas.drawARGB(128, 0, 0, 0)
            maskPaint.setXfermode(null)
            // The outer rectangle is first filled white; clearing the slightly smaller inner
            // rectangle then leaves only an inset-wide white border.
            canvas.drawRoundRect(outerBounds, cornerRadius, cornerRadius, maskPaint)
            maskPaint.setXfermode(clearMode)
            canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, maskPaint)
        }

        messageLayout?.let {
            // StaticLayout draws at the origin, so the canvas is moved to the text's top-left
            // corner first.
            canvas.translate(textX, textY)
            it.draw(canvas)
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        when (orientation) {
            Orientation.SQUARE -> {
                left = 0
                // This local left is the side of the square: the width minus 160dp, with 80dp of
                // padding on each side. For example, with w=1080, h=1920 and density 3, side=600,
                // leftPadding=240 and halfSide=(1920-600)/2=660, so
                // outerBounds=(240,660,840,1260), frameBottom=624, and innerRect is inset by 3px
                // to (243,663,837,1257).
                val left = w - (160 * density).toInt()
                val leftPadding = (80 * density).toInt()
                val halfSide = (h - left) * 1 / 2
                frameBottom = halfSide.toFloat() - (12 * density)
                val inset = density.toInt()
                outerBounds = RectF(
                    leftPadding.toFloat(),
                    halfSide.toFloat(),
                    (leftPadding + left).toFloat(),
                    (halfSide + left).toFloat()
                )
                innerRect = RectF(
                    (leftPadding + inset).toFloat(),
                    (halfSide + inset).toFloat(),
                    (leftPadding + left - inset).toFloat(),
                    (halfSide + left - inset).toFloat()
                )
            }
            else -> {}
        }

        // The same 4dp radius is used for both the outer and the inner rectangle.
        cornerRadius = 4 * density
        // The layout is built only the first time, so a message set through setMessage keeps its
        // own layout across later resizes.
        if (messageLayout == null) {
            updateTextLayout(0, 0)
        }
    }

    fun setOrientation(orientation: Orientation) {
        this.orientation = orientation
        // requestLayout triggers a new layout pass, but the rectangles are recomputed only when
        // onSizeChanged fires.
        requestLayout()
    }
}
