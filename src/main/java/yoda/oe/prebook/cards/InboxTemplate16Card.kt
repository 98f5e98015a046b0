/*
 * Epoxy model that shows an inbox campaign as a big branding-logo card. bindView wraps the item
 * view in a BrandingLogoBigCard. bind then copies the model's strings into a new
 * BrandingLogoBigCard.UiModel and gives the model's debounced click listener to both the card root
 * and its CTA image.
 */
package yoda.oe.prebook.cards

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.communication_hub.PostCallParams
import daltetia.cards.BrandingLogoBigCard
import quanolor.clicklistener.DebounceClickListener

@EpoxyModelClass
abstract class InboxTemplate16Card : EpoxyModelWithHolder<InboxTemplate16Card.CardHolder>() {
    @EpoxyAttribute
    var uiModel: UiModelData? = null
    override fun bind(holder: CardHolder) {
        super.bind(holder)
        // When uiModel is null nothing is bound, so a recycled holder keeps the previous card's
        // content and click listeners.
        uiModel?.let { model ->
            holder.card?.bind(
                BrandingLogoBigCard.UiModel().apply {
                    logoUrl = model.bodyText
                    title = model.subtitle
                    bigImageUrl = model.imageUrl
                    ctaImageUrl = model.title
                    footnote = model.deepLink
                }
            )

            // Listeners are replaced on every bind, so a reused holder fires the current model's
            // listener; a null clickListener leaves both views with no listener.
            holder.card?.rootView?.setOnClickListener(null)
            holder.card?.ctaImage?.setOnClickListener(null)
            holder.card?.rootView?.setOnClickListener(model.clickListener)
            holder.card?.ctaImage?.setOnClickListener(model.clickListener)
        }
    }

    inner class CardHolder : EpoxyHolder() {
        /**
         * Null until Epoxy calls bindView; every access in bind uses safe calls, so a bind before
         * that silently does nothing.
         */
        var card: BrandingLogoBigCard? = null
            private set

        override fun bindView(itemView: View) {
            card = BrandingLogoBigCard(itemView)
        }
    }

    override fun getDefaultLayout(): Int {
        return 0
    }

    /**
     * Plain mutable holder filled by the caller; bind reads only bodyText, subtitle, imageUrl,
     * title, deepLink and clickListener.
     */
    class UiModelData {
        var id: String? = null
        var title: String? = null
        var bodyText: String? = null
        var imageUrl: String? = null
        var subtitle: String? = null
        var deepLink: String? = null
        var campaign: ParsedCampaign<Campaign>? = null
        var tag: String? = null
        var campaignMeta: PostCallParams? = null
        var count = 0
        var clickListener: DebounceClickListener? = null
        var footer:String? = null
    }
}
