/*
 * Builds a banner strip made of an icon, a text and an optional rounded colored background. The
 * strip is a standalone inflated view, not a View subclass, and callers add the public view field
 * to a parent themselves. The fields are public and mutable, and BannerInfoViewType1 uses this to
 * replace them with its own layout after this class's init has inflated the default one. bind only
 * changes the text color and background when the banner supplies a valid hex color, so otherwise
 * earlier values stay.
 */
package daltetia

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.R
import daltetia.model.CategoryInfo
import daltetia.utils.Utils

/**
 * A view that displays banner information with an icon, text, and customizable background.
 */
open class BannerInfoView(private val context: Context) {

    lateinit var view: View
    lateinit var imageView: AppCompatImageView
    lateinit var txtView: AppCompatTextView
    lateinit var rootLayout: LinearLayout
    init {
        inflateView(context)
    }

    /**
     * Inflates the view.
     *
     * @param context The context.
     */
    private fun inflateView(context: Context) {
        // With no parent, the root's layout parameters from the XML are not applied until the
        // caller attaches view somewhere.
        view = LayoutInflater.from(context).inflate(R.layout.banner_info_view, null,false)
        imageView = view.findViewById(R.id.banner_strip_image)
        txtView = view.findViewById(R.id.banner_text)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * Binds the banner information to the view.
     *
     * @param bannerInfo The banner information to be displayed.
     */
    fun bind(bannerInfo: CategoryInfo.BannerInfo) {
        txtView.text = bannerInfo.text

        val textColor = bannerInfo.textColor
        // isHexColor accepts only #RRGGBB or #AARRGGBB, so "#FF0000" is applied while a name like
        // "red" is skipped and the current color remains.
        if (Utils.isNonEmpty(textColor) && textColor.isHexColor()) {
            txtView.setTextColor(Color.parseColor(textColor))
        }

        val iconUrl = bannerInfo.iconUrl
        if (Utils.isNonEmpty(iconUrl)) {
            Glide.with(context).load(iconUrl).apply(RequestOptions().placeholder(R.drawable.drawable_placeholder)
                .error(R.drawable.drawable_placeholder)).into(imageView)
        } else {
            imageView.setImageResource(R.drawable.drawable_placeholder)
        }

        val backgroundColor = bannerInfo.backgroundColor
        // The background is replaced only for a valid hex color; otherwise the layout's own
        // background stays.
        if (Utils.isNonEmpty(backgroundColor) && backgroundColor.isHexColor()) {
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The banner's cornerRadius goes through Utils.toPixels before it becomes the
                // drawable's radius.
                cornerRadius = Utils.toPixels(imageView.context,bannerInfo.cornerRadius)
                setColor(Color.parseColor(backgroundColor))
            }
            rootLayout.background = gradientDrawable
        }
    }
}
