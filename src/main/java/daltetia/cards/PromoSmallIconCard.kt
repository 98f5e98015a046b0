/*
 * Binds a promo card's title, cta text and remote image onto views that are looked up once at
 * construction. bindUiModel can be called repeatedly on the same view, and each call overwrites
 * the texts and starts a new Glide load.
 */
package daltetia.cards

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.ViewIds

class PromoSmallIconCard(val view: View) {
    /**
     * Readable from outside, but assigned only in bindViews.
     */
    lateinit var tvCta: AppCompatTextView
        private set

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var imgImage: AppCompatImageView

    /**
     * The same drawable is shown while the image loads and again if the load fails.
     */
    private val requestOptions = RequestOptions()
        .placeholder(DrawableRes.mockImage)
        .error(DrawableRes.mockImage)

    /**
     * The views are looked up before any bind, because reading a lateinit field before it is
     * assigned throws.
     */
    init {
        bindViews()
    }

    private fun bindViews() {
        tvTitle = view.findViewById(ViewIds.title)
        tvCta = view.findViewById(ViewIds.cta)
        imgImage = view.findViewById(ViewIds.image)
    }

    fun bindUiModel(uiModelData: UiModelData) {
        tvTitle.text = uiModelData.title
        tvCta.text = uiModelData.cta
        Glide.with(imgImage.context).load(uiModelData.imageUrl)
            .apply(requestOptions)
            .into(imgImage)
    }

    class UiModelData {
        var title: String? = null
        var cta: String? = null
        var imageUrl: String? = null
    }

    companion object {
        const val DEFAULT_SPACING = 8
    }
}
