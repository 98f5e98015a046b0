package daltetia.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.ColorRes
import com.lorvinor.customer.daltetia.DalteTiaStrings
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.databinding.ImageTextBinding

/**
 * CardSecuredTagView
 *
 * A reusable UI component that displays a label with an icon
 * on a customizable background.
 *
 * Features:
 * - Dynamic tag text, icon, text color, and background color
 * - Falls back to default text and colors when values are missing
 */
class CardSecuredTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // ======================
    // Binding
    // ======================

    private val binding =
        ImageTextBinding.inflate(LayoutInflater.from(context), this, true)

    // ======================
    // Bind Tag
    // ======================

    /**
     * Binds data to the tag view.
     *
     * Expected formats:
     *
     * iconResource:
     *  - Image source passed as String
     *  - Loaded using Glide
     *
     * tagTextColor:
     *  - Color string (ex: "#FFFFFF")
     *  - Applied using Color.parseColor()
     *
     * bgColor:
     *  - Color string used for the container background
     */
    @SuppressLint("ResourceType")
    fun bindTag(
        tagText: String?,
        iconResource: String?,
        tagTextColor: String?,
        bgColor: String?,
    ) {
        // --- Show container ---
        binding.rideRow.visibility = View.VISIBLE

        // --- Background color ---
        val bgTintColor = if (!bgColor.isNullOrEmpty()) Color.parseColor(bgColor) else ContextCompat.getColor(context, ColorRes.card_secured_tag_bg)
        // The container's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        val background = binding.rideRow.background.mutate() as GradientDrawable
        // Only the fill color changes; the shape and corners from the layout's drawable stay as
        // they are.
        background.setColor(bgTintColor)
        binding.rideRow.background = background

        // --- Load icon (Glide) ---
        Glide.with(context).load(iconResource).apply(
            RequestOptions
            .placeholderOf(DrawableRes.card_secured_tag_icon))
            .error(DrawableRes.card_secured_tag_icon)
            .into(binding.rowIcon)

        // --- Text ---
        binding.rowLabel.text = if (tagText.isNullOrEmpty()) context.getString(
            DalteTiaStrings.card_secured_tag_text) else tagText

        // --- Text color ---
        if (tagTextColor.isNullOrEmpty().let { !it }) {
            // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot
            // parse, e.g. "#FFF", since only #RRGGBB, #AARRGGBB and named colors are accepted.
            binding.rowLabel.setTextColor(Color.parseColor(tagTextColor))
        } else {
            // A null or empty tagTextColor falls back to the highlight color resource.
            binding.rowLabel.setTextColor(ContextCompat.getColor(context, ColorRes.highlight))
        }
    }
}
