/*
 * Binds a promo card view. On construction it finds the title, CTA, image and logo children and
 * builds one Glide option set, which rounds the bottom-right corner and uses a mock drawable as
 * placeholder and error image. bind() fills in the texts, sends CTA clicks to the model's listener
 * with the model's redirection value, and loads both images with the shared options. It then
 * chooses either a colour-themed layered background or the default styles. The listener field is
 * read only when the CTA is clicked, so the most recent bind decides who receives the click.
 */
package daltetia.cards

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.DesignStyles
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.model.ColorThemeModel
import daltetia.utils.Utils

class BadgePromoCard (private val view : View) {


    private var logoImage: AppCompatImageView? = null

    private var titleView: AppCompatTextView? = null

    private var ctaView: AppCompatTextView? = null

    private var iconImage: AppCompatImageView? = null

    private val context: Context = view.context

    private var requestOptions: RequestOptions? = null

    /**
     * Replaced on every bind, including with null; while it is null, CTA clicks do nothing.
     */
    private var clickListener: CtaClickListener? = null

    interface CtaClickListener {
        fun onCtaRedirect(ctaRedirection: String?)
    }


    /**
     * Recomputed on every read as 6 dp passed through Utils.dpToPx for this view's context.
     */
    private val cornerRadius: Int
        get() {
            return Utils.dpToPx(context, 6f)
        }

    private fun initViews() {
        titleView = view.findViewById(ViewIds.title)
        ctaView = view.findViewById(ViewIds.cta)
        iconImage = view.findViewById(ViewIds.image)
        logoImage = view.findViewById(ViewIds.logo)
        // Built once and reused for both the image and the logo on every bind, so both get the
        // same bottom-right corner rounding and the same mock drawable while loading and on
        // failure.
        requestOptions = RequestOptions
            .bitmapTransform(CornerTransform(context, cornerRadius, CornerTransform.CornerPosition.BOTTOM_RIGHT))
            ?.placeholder(DrawableRes.drawable_mock_image)
            ?.error(DrawableRes.drawable_mock_image)
    }

    /**
     * Initializers and init blocks run in declaration order, so context (declared above) is
     * already set when initViews reads cornerRadius; moving this block above that field would
     * break the lookup.
     */
    init {
        initViews()
    }

    /**
     * The model comes from the click lambda, but the listener comes from the field, which holds
     * whatever the latest bind stored.
     */
    private fun onCtaClick(model: UiModel) {
        clickListener?.onCtaRedirect(model.ctaRedirection)
    }

    fun setCtaText(cta: String?) {
        ctaView?.text = cta
    }


    class UiModel{
        var title: String?=null
        var imageUrl: String?=null
        var logoUrl: String?=null
        var ctaText: String?=null
        var colorTheme: ColorThemeModel?=null
        var clickListener: CtaClickListener?=null
        var ctaRedirection:String?=null
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }

    /**
     * Only colorOne, colorTwo and colorFour are checked; if any one of them fails
     * Color.parseColor, the whole theme is rejected and bind falls back to the default styles.
     */
    private fun hasValidColors(theme: ColorThemeModel): Boolean {
        return try {
            Color.parseColor(theme.colorOne)
            Color.parseColor(theme.colorTwo)
            Color.parseColor(theme.colorFour)
            true
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        const val DEFAULT_SPACING = 8
    }


    /**
     * A null model leaves the view untouched, so it keeps whatever an earlier bind set.
     */
    fun bind(uiModelData: UiModel?) {
        if (uiModelData == null) return
        uiModelData.let {
            setTitle(it?.title)
            setCtaText(it?.ctaText)
            clickListener = it?.clickListener

        }

        // Each bind replaces the previous click handler; this lambda keeps this model and passes
        // its ctaRedirection.
        ctaView?.setOnClickListener {

            onCtaClick(uiModelData)

        }
        iconImage?.let { img ->
            requestOptions?.let {
                Glide.with(img.context)
                    .load(uiModelData?.imageUrl)
                    .apply(it)
                    .into(img)

            }
        }
        logoImage?.let { img ->
            requestOptions?.let {

                Glide.with(img.context)
                    .load(uiModelData?.logoUrl)
                    .apply(it)
                    .into(img)
            }
        }
        // themed cards get their colours from the model, the rest fall back to the default styles
        uiModelData?.colorTheme?.takeIf { hasValidColors(it) }?.let {message->
            titleView?.setTextColor(Color.parseColor(message.colorTwo))
            ctaView?.setTextColor(Color.parseColor(message.colorFour))

            // Layers draw in array order, so the rounded colorOne fill is painted over
            // badge_promo_background.
            val layers = arrayOfNulls<Drawable>(2)
            val backgroundLight = context.getDrawable(DrawableRes.badge_promo_background)
            layers[0] = backgroundLight
            val shape = GradientDrawable()
            // Uses the same 6 dp as cornerRadius, so the fill's corners match the image rounding.
            shape.cornerRadius = Utils.dpToPx(context, 6f).toFloat()
            shape.setColor(Color.parseColor(message.colorOne))
            layers[1] = shape

            val selectableItemResources = LayerDrawable(layers)
            view.background = selectableItemResources
        } ?: run {
            // Resets both text appearances and the background, so a view reused after a themed
            // bind does not keep the themed background.
            titleView?.setTextAppearance(DesignStyles.BadgePromoTitle)
            ctaView?.setTextAppearance(DesignStyles.BadgePromoCta)
            view.background =context.getDrawable(DrawableRes.badge_promo_default_background)
        }


    }



}
