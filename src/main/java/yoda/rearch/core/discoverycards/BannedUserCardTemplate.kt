/*
 * Epoxy model that fills a banned-user card from its uiModel: a title with one placeholder swapped
 * for a value, a description whose subText part is highlighted and clickable, and an image loaded
 * by Glide when a URL is given. Epoxy calls the holder's bindView first to look up the three
 * views, then bind writes the uiModel's values into them. A click on the highlighted text goes to
 * the listener carried inside the uiModel.
 */
package yoda.rearch.core.discoverycards

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import yoda.extensions.StringUtils
import yoda.extensions.setClickableSubstring

/**
 *  Template shown in Discovery Card for banned user
 */
@EpoxyModelClass(layout = R.layout.banned_user_layout)
abstract class BannedUserCardTemplate : EpoxyModelWithHolder<BannedUserCardTemplate.BannedUserCardHolder>() {

    @EpoxyAttribute
    var uiModel: UiModel? = null

    /**
     * Replaces every occurrence of placeHolder in title, but only when StringUtils reports both
     * placeHolder and replacePlaceHolder non-empty; otherwise title comes back unchanged, null
     * included. Example: title "Fare {x}", placeHolder "{x}", replacement "3" gives "Fare 3".
     */
    private fun replacePlaceholder(title: String?, placeHolder: String?, replacePlaceHolder: String?): CharSequence? {
        title?.run {
            if (StringUtils.isNotEmpty(placeHolder) && StringUtils.isNotEmpty(replacePlaceHolder)) {
                return replace(placeHolder!!, replacePlaceHolder!!)
            }
        }
        return title
    }

    override fun bind(holder: BannedUserCardHolder) {
        super.bind(holder)
        // With a null uiModel nothing is written, so the views keep whatever they last showed.
        uiModel?.apply {
            holder.titleView.text = replacePlaceholder(title, placeHolder, replacePlaceHolder)

            // Highlights subText inside the description and makes it clickable
            holder.descriptionView.setClickableSubstring(description, subText, {
                // The listener is optional; with none set, tapping the highlighted text does
                // nothing.
                clickListener?.onBannedCardClick()
            }, R.color.material_blue)

            // With no URL no load starts, so the image view keeps its previous content.
            if (StringUtils.isNotEmpty(imageUrl)) {
                // The same drawable serves as both the loading and the error image, so a failed
                // load looks like one still in progress.
                val glideOptions = RequestOptions()
                    .placeholder(R.drawable.background_fill_new)
                    .error(R.drawable.background_fill_new)

                Glide.with(holder.imageView.context)
                    .load(imageUrl)
                    .apply(glideOptions)
                    .into(holder.imageView)
            }
        }
    }

    /**
     * Views are looked up once in bindView and reused by every later bind call.
     */
    inner class BannedUserCardHolder : EpoxyHolder() {
        lateinit var titleView: AppCompatTextView
        lateinit var descriptionView: AppCompatTextView
        lateinit var imageView: AppCompatImageView
        override fun bindView(view: View) {
            titleView = view.findViewById(R.id.title)
            descriptionView = view.findViewById(R.id.description)
            imageView = view.findViewById(R.id.image)
        }
    }

    /**
     *  data model to accept text for UI data-binding with view
     *
     */
    data class UiModel(
        val title: String? = null,
        val imageUrl: String? = null,
        val description: String? = null,
        val subText: String? = null,
        val placeHolder: String? = null,
        val replacePlaceHolder: String? = null,
        val clickListener: BannedUserCardContainer.BannedCardListener? = null
    )
}
