/*
 * Shows a disclaimer text next to an image, and inflates its layout into itself at construction so
 * both child views exist before bindInfo runs. Each bindInfo call replaces the text and chooses
 * the image source: the given drawable directly when there is no URL, otherwise a Glide load that
 * shows that drawable while loading and on failure.
 */
package daltetia

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.R

class AssuredInfoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var imageView: AppCompatImageView
    private lateinit var txtView: AppCompatTextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // With this view as the parent and attaching on, the layout's children are added to this
        // view, so the lookups below must find both ids inside assured_info_layout.
        val rootView = inflate(context, R.layout.assured_info_layout, this)
        imageView = rootView.findViewById(R.id.assured_image_view)
        txtView = rootView.findViewById(R.id.assured_disclaimer_text)
    }

    /**
     * Bind the data to the view.
     *
     * This function sets the text and loads the image using Glide,
     * falling back to [drawableId] when no image URL is given.
     */
    fun bindInfo(text: String?, imageUrl: String?, drawableId: Int) {
        txtView.text = text
        // A null or empty URL skips Glide entirely and shows the drawable at once.
        if (imageUrl.isNullOrEmpty()) {
            imageView.setImageResource(drawableId)
        } else {
            val requestOptions = RequestOptions()
                .placeholder(drawableId)
                .error(drawableId)
            Glide.with(imageView.context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView)
        }
    }
}
