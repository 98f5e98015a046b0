/*
 * Drives a large banner card. On construction it finds the title, banner, logo and CTA image,
 * builds rounded-corner options and logs an analytics event. bind() sets the title and loads the
 * banner as a bitmap into a custom target, so the card's size can be set from the image's own
 * width-to-height ratio before the image is shown. The card width is the display width minus 16
 * dp. The CTA and logo images load straight into their views.
 */
package daltetia.cards

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.utils.Utils
import yoda.analytics.Analytics

class BrandingLogoBigCard(private val view: View) {
    private var titleView: AppCompatTextView? = null
    private var image: AppCompatImageView? = null
    private var logo: ImageView? = null
    /**
     * Assigned in initViews, which init calls, so it is ready before any bind; calling the public
     * initViews again re-finds the views and logs the analytics event again.
     */
    private lateinit var requestOptions: RequestOptions

    var rootView: View? = null
        private set

    var ctaImage: AppCompatImageView? = null
        private set

    init {
        initViews()
    }

    /**
     * Height is width divided by the ratio: if the width after the margin is 1000 px and the ratio
     * is 2, the height becomes 500 px. The params are changed in place, so nothing changes if the
     * root has no layout params yet.
     */
    private fun setAspectRatio(aspectRatio: Float) {
        val screenWidth = screenWidth - Utils.dpToPx(view.context, 16f)
        val newHeight = screenWidth / aspectRatio
        (rootView?.layoutParams as? ViewGroup.LayoutParams)?.height = newHeight.toInt()
        (rootView?.layoutParams as? ViewGroup.LayoutParams)?.width = screenWidth
        rootView?.invalidate()
    }


    /**
     * Resources.getSystem() gives the whole display width, not the width of the card's parent.
     */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels


    fun initViews() {
        rootView = view
        image = view.findViewById(ViewIds.banner_image)
        logo = view.findViewById(ViewIds.brand_logo)
        titleView = view.findViewById(ViewIds.card_title)
        ctaImage = view.findViewById(ViewIds.cta_image)
        // Glide's RoundedCorners radius is in pixels, so this 6 is not scaled by density, unlike
        // the dp margins.
        requestOptions = RequestOptions().placeholder(DrawableRes.drawable_mock_image).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).error(DrawableRes.drawable_mock_image)

        Analytics.trackAnalytics("t16_home_card_loaded")
    }

    class UiModel {
        var title: String?=null
        var bigImageUrl: String?=null
        var logoUrl: String?=null
        var footnote: String?=null
        var ctaImageUrl: String?=null
    }
    fun bind(uiModel: UiModel) {
        titleView?.text = uiModel.title
        ctaImage?.contentDescription = "open this Url"
        Glide.with(view.context).asBitmap().apply(requestOptions)
            .load(uiModel.bigImageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    image?.setImageDrawable(placeholder)
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val width = resource.width
                    val height = resource.height
                    // A 1200×600 bitmap gives 2.0.
                    val aspectRatio = width.toFloat() / height
                    setAspectRatio(aspectRatio)
                    image?.setImageBitmap(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // On failure the card falls back to a ratio of 2, making the height half the
                    // width, and shows image_error.
                    setAspectRatio(2f)
                    image?.setImageResource(DrawableRes.image_error)
                }
            })

        ctaImage?.let {
            // These loads apply no options, so there is no placeholder, error image or rounding.
            Glide.with(it.context).load(uiModel.ctaImageUrl).into(it)
        }
        logo?.let {
            Glide.with(view.context).load(uiModel.logoUrl).into(it)
        }
    }
}
