/*
 * Epoxy model for a challenge-zone card that shows a title, a description and an image, plus an
 * optional call-to-action text that opens a deep link when tapped. Epoxy calls the holder's
 * bindView once to look up the four views, then bind copies the fields of ChallengeZoneUiModel
 * into them. Whether the call-to-action is shown depends only on whether ctaText is blank, not on
 * ctaAction.
 */
package yoda.rearch.core.discoverycards

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R
import com.lorvinor.customer.utils.DeepLinkHandler
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListenerWithView

@EpoxyModelClass(layout = R.layout.card_tm_volume_incentive)
abstract class EtaChallengeZoneCard : EpoxyModelWithHolder<EtaChallengeZoneCard.ChallengeZoneHolder>() {

    @EpoxyAttribute
    var uiModel: ChallengeZoneUiModel? = null

    override fun bind(holder: ChallengeZoneHolder) {
        super.bind(holder)
        // With a null uiModel none of the views are touched.
        uiModel?.run {
            holder.title.text = title
            holder.description.text = description

            // drawable_mock_image is passed to loadImage as its fallback image.
            holder.image.loadImage(imageUrl, R.drawable.drawable_mock_image)

            // The hidden view also has its listener cleared, so a reused view cannot fire the
            // action of a card bound earlier.
            if (ctaText.isNullOrBlank()) {
                holder.ctaText.visibility = View.GONE
                holder.ctaText.setOnClickListener(null)
            } else {
                holder.ctaText.text = ctaText
                holder.ctaText.visibility = View.VISIBLE
                // The clicked view supplies the context for the deep link, and ctaAction is passed
                // on as given, even when it is null.
                holder.ctaText.setDebounceClickListenerWithView {
                    DeepLinkHandler.handleDeepLinkString(it.context, ctaAction)
                }
            }
        }
    }

    inner class ChallengeZoneHolder : EpoxyHolder() {
        lateinit var title: AppCompatTextView
        lateinit var description: AppCompatTextView
        lateinit var ctaText: AppCompatTextView
        lateinit var image: AppCompatImageView

        /**
         * Each id must exist in the layout, since findViewById returns null and the lateinit
         * fields are non-null.
         */
        override fun bindView(itemView: View) {
            title = itemView.findViewById(R.id.title)
            description = itemView.findViewById(R.id.description)
            ctaText = itemView.findViewById(R.id.cta)
            image = itemView.findViewById(R.id.image)
        }
    }

    /**
     *  data model to accept text for UI data-binding with view
     *
     */
    data class ChallengeZoneUiModel(
        val title: String?,
        val description: String?,
        val ctaText: String?,
        val imageUrl: String?,
        val ctaAction: String?
    )
}
