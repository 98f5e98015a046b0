/*
 * Epoxy model that shows an inbox campaign as a small branding-logo card. bindView wraps the item
 * view in a BrandingLogoSmallCard. bind fills a new BrandingLogoSmallCard.UiModelData from the
 * model's strings, including footer, then attaches the model's debounced click listener to both
 * the card root and its CTA image.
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
import daltetia.cards.BrandingLogoSmallCard
import quanolor.clicklistener.DebounceClickListener

@EpoxyModelClass
abstract class InboxTemplate17Card : EpoxyModelWithHolder<InboxTemplate17Card.CardHolder>() {
    @EpoxyAttribute
    var uiModel: UiModelData? = null
    override fun bind(holder: CardHolder) {
        // A null uiModel skips binding entirely, leaving a recycled holder with the previous
        // content and listeners; unlike InboxTemplate16Card, this bind does not call super.bind.
        uiModel?.let { model ->
            holder.brandingLogoSmallCard.bind(
                BrandingLogoSmallCard.UiModelData().apply {
                    title = model.imageUrl
                    subtitle = model.footer
                    ctaImageUrl = model.title
                    footnote = model.subtitle
                    imageUrl = model.bodyText
                }
            )
            // Clearing and then setting leaves both views with exactly the current model's
            // listener, or with none if clickListener is null.
            holder.brandingLogoSmallCard.getRootView().setOnClickListener(null)
            holder.brandingLogoSmallCard.ivCta.setOnClickListener(null)
            holder.brandingLogoSmallCard.getRootView().setOnClickListener(model.clickListener)
            holder.brandingLogoSmallCard.ivCta.setOnClickListener(model.clickListener)
        }
    }

    inner class CardHolder : EpoxyHolder() {
        /**
         * lateinit, so bind must not run before bindView has created the card, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var brandingLogoSmallCard: BrandingLogoSmallCard
        override fun bindView(itemView: View) {
            brandingLogoSmallCard = BrandingLogoSmallCard(itemView)
        }
    }

    /**
     * bind reads only imageUrl, footer, bodyText, subtitle, title and clickListener; the other
     * fields are not read in this class.
     */
    class UiModelData {
        var id: String? = null
        var imageUrl: String? = null
        var footer: String? = null
        var bodyText: String? = null
        var subtitle: String? = null
        var title: String? = null
        var deepLink: String? = null
        var campaign: ParsedCampaign<Campaign>? = null
        var tag: String? = null
        var campaignMeta: PostCallParams? = null
        var count = 0
        var clickListener: DebounceClickListener? = null
    }
}
