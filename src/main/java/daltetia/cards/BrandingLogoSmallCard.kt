/*
 * Drives a card shown in a drawer, following the same load-then-size pattern. The width comes from
 * the hosting context when that context implements DrawerViewDimensions, minus 24 dp; with any
 * other context the size is left unchanged. A loaded banner is drawn as a rounded background
 * drawable and the image content is cleared. The CTA image loads with the shared placeholder and
 * error options.
 */
package daltetia.cards

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.utils.Utils
import yoda.analytics.Analytics

class BrandingLogoSmallCard(private val view: View) {
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvSubTitle: AppCompatTextView
    private lateinit var ivImage: AppCompatImageView
    lateinit var ivCta: AppCompatImageView
    /**
     * Has placeholder and error only; the banner is rounded by hand in onResourceReady instead of
     * by a Glide transform.
     */
    private val requestOptions: RequestOptions = RequestOptions().placeholder(DrawableRes.drawable_mock_image).error(DrawableRes.drawable_mock_image)


    init {
        initViews()
    }

    private fun initViews() {
        tvTitle = view.findViewById(ViewIds.title)
        tvSubTitle = view.findViewById(ViewIds.desc)
        ivCta = view.findViewById(ViewIds.cta)
        ivImage = view.findViewById(ViewIds.image)

        Analytics.trackAnalytics("t17_menu_card_loaded")
    }

    private fun setAspectRatio(aspectRatio: Float) {
        // Only a context that is itself a DrawerViewDimensions resizes the card. For example, a
        // width of 600 px after the margin and a ratio of 1.5 give a height of 400 px.
        if (view.context is  DrawerViewDimensions) {
            val screenWidth =
                (view.context as DrawerViewDimensions).getDrawerWidth() - Utils.dpToPx(view.context, 24f)
            val newHeight = screenWidth / aspectRatio
            (view.layoutParams as? ViewGroup.LayoutParams)?.height = newHeight.toInt()
            (view.layoutParams as? ViewGroup.LayoutParams)?.width = screenWidth
            view.invalidate()
        }
    }

    interface DrawerViewDimensions {
        fun getDrawerWidth(): Int
    }

    class UiModelData {
        var title : String? = null
        var subtitle : String? = null
        var ctaImageUrl : String? = null
        var imageUrl : String? = null
        var footnote : String? = null
    }

    fun getRootView(): View {
        return view
    }
    fun bind(uiModelData: UiModelData) {

            tvTitle.text = uiModelData.title
            tvSubTitle.text = uiModelData.subtitle
            Glide.with(view.context).asBitmap().apply(requestOptions)
                .load(uiModelData.imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        ivImage.setImageDrawable(placeholder)

                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height
                        val aspectRatio = width.toFloat() / height
                        setAspectRatio(aspectRatio)
                        // The rounded drawable is built with system resources; its radius is 6 dp
                        // taken from the root view's context.
                        val circularBitmapDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Resources.getSystem(), resource)
                        circularBitmapDrawable.setCornerRadius(Utils.dpToPx(getRootView().context, 6f).toFloat())
                        ivImage.background = circularBitmapDrawable
                        // Clears any placeholder or earlier error image so only the rounded
                        // background is visible.
                        ivImage.setImageDrawable(null)

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        setAspectRatio(2f)
                        ivImage.setImageResource(DrawableRes.image_error)
                    }

                })
            // Unlike the banner, the CTA image gets the shared placeholder and error drawables.
            Glide.with(ivCta.context).load(uiModelData.ctaImageUrl).apply(requestOptions).into(ivCta)
        }

        companion object {
            const val DEFAULT_SPACING = 8
        }
}
