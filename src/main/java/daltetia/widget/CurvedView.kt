package daltetia.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorvinor.customer.daltetia.Dimens

/**
 * CurvedView
 *
 * A lightweight custom FrameLayout with a white background whose top
 * corners are rounded and bottom corners are square, drawn with a GradientDrawable.
 *
 * Features:
 * - Top corner radius is read from a dimension resource by default
 * - Provides a helper method to change the top corner radius
 */
class CurvedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // Base GradientDrawable for the curved background
    private val background = GradientDrawable().apply {
        // cornerRadii holds eight values, an x/y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left.
        shape = GradientDrawable.RECTANGLE

        // Default top corner radius from resources
        val cornerRadius = context.resources.getDimension(Dimens.curved_view_top_radius)

        // Apply top corners curved; bottom corners square by default
        cornerRadii = floatArrayOf(
            cornerRadius, cornerRadius, // top-left
            cornerRadius, cornerRadius, // top-right
            0f, 0f, // bottom-right
            0f, 0f // bottom-left
        )

        // The fill is opaque white and there is no stroke, so no border is drawn.
        setColor(Color.WHITE)
    }

    /**
     * The property initializer above runs before this block because it is declared first, so the
     * drawable is already built here.
     */
    init {
        // Set the constructed background as this view’s background
        setBackground(background)
    }

    /**
     * Allows changing only the top-left and top-right corner radius.
     *
     * @param radius New top corner radius in pixels.
     */
    fun setTopRadius(radius: Float) {
        // The radius is in pixels; at density 2.0 a caller wanting 8dp passes 16f. The bottom
        // corners are always reset to 0.
        background.cornerRadii = floatArrayOf(
            radius, radius, // top-left
            radius, radius, // top-right
            0f, 0f, // bottom-right
            0f, 0f // bottom-left
        )
        setBackground(background)
    }
}
