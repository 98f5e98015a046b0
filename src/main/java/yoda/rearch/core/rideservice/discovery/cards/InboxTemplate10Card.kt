/*
 * Epoxy model for an inbox promo card with a small icon. On bind it copies the title, subtitle and
 * image into a PromoSmallIconCard and wires two click handlers. A tap on the card body opens the
 * campaign's knowMoreUrl. A tap on the CTA opens the card's deep link, either through an in-app
 * target screen or through the hub deep-link path. Both handlers first send a "clicked" event to
 * CommunicationHub and DiscoveryAnalytics, differing only in click_type ("url" or "cta") and in
 * the label passed. The handlers read uiModelData at tap time, so data replaced after bind is what
 * they use.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.communicationhub.CommunicationHub
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.commhub.CommunicationHubUtils
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.communication_hub.PostCallParams
import com.lorvinor.customer.utils.DeepLinkHandler
import daltetia.cards.PromoSmallIconCard
import yoda.extensions.StringUtils
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.utils.ObjectsUtils

abstract class InboxTemplate10Card : EpoxyModelWithHolder<InboxTemplate10Card.PromoCardHolder>() {

    var uiModelData: UiModelData? = null

    override fun bind(holder: PromoCardHolder) {
        uiModelData?.let { data ->
            val pSmallIconCardModel = PromoSmallIconCard.UiModelData().apply {
                title = data.title
                // The subtitle is shown in the card's CTA slot. ctaLabel is not shown at all; it
                // only goes to analytics and the deep-link handlers.
                cta = data.subtitle
                imageUrl = data.imageUrl
            }
            holder.promoSmallIconCard.bindUiModel(pSmallIconCardModel)

            // Clearing and then setting the listener replaces the one left by an earlier bind of
            // this recycled view.
            holder.promoSmallIconCard.rootView.setOnClickListener(null)
            holder.promoSmallIconCard.rootView.setOnClickListener { view -> onKnowMoreClicked(this@InboxTemplate10Card, holder, view)  }

            holder.promoSmallIconCard.ctaView.setOnClickListener(null)
            holder.promoSmallIconCard.ctaView.setOnClickListener { view -> onCtaClicked(this@InboxTemplate10Card, holder, view) }
        }
    }

    inner class PromoCardHolder : EpoxyHolder() {
        /**
         * Built in bindView from the item view, which Epoxy runs before bind.
         */
        lateinit var promoSmallIconCard: PromoSmallIconCard

        override fun bindView(itemView: View) {
            promoSmallIconCard = PromoSmallIconCard(itemView)
        }
    }

    class UiModelData{
        var source: String? = null
        var title: String? = null
        var subtitle: String? = null
        var imageUrl: String? = null
        /**
         * Both handlers check it through ObjectsUtils.isNonNull before tracking or navigating, and
         * track only when it is non-null.
         */
        var campaign: ParsedCampaign<Campaign>? = null
        var ctaLabel: String? = null
        var deepLink: String? = null
        var campaignMeta: PostCallParams? = null
        var referrer: String? = null
        /**
         * Sent as the card's position in feed analytics. 0 is also the fallback used when
         * uiModelData is missing at tap time.
         */
        var position = 0
        /**
         * When this is non-empty and NewMainActivity.canOpenScreen accepts it, the CTA goes
         * through the full deep-link handler with this screen.
         */
        var targetScreen: String? = null
    }

    /**
     * The url comes only from campaign.ruleCampaign.knowMoreUrl, not from deepLink, so a campaign
     * without it makes the body tap do nothing. Example: an empty url is blank, so nothing is
     * tracked or opened.
     */
    private fun onKnowMoreClicked(
        ahTemplate: InboxTemplate10Card,
        holder: PromoCardHolder,
        view: View
    ) {
        ahTemplate.uiModelData?.campaign?.ruleCampaign?.knowMoreUrl?.let { url ->
            val parsedCampaign = ahTemplate.uiModelData?.campaign
            if (url.isNotBlank() && ObjectsUtils.isNonNull(parsedCampaign)) {
                if (parsedCampaign != null) {
                    val commhubParams =
                        CommunicationHubUtils.buildParams(parsedCampaign)
                    // Source, session id and click type are added on top of the campaign's own
                    // parameters, and the same map goes to both trackers.
                    commhubParams.put(
                        "source",
                        ahTemplate.uiModelData!!.source
                    )
                    commhubParams.put(
                        "session_id",
                        CustomerSession.getSessionId()
                    )
                    commhubParams.put("click_type", "url")
                    CommunicationHub.trackEvent("clicked", commhubParams)
                    // The label passed here is ctaLabel, or an empty string, even though this is a
                    // body tap.
                    DiscoveryAnalytics.trackFeedCardClicked(
                        commhubParams,
                        parsedCampaign.ruleCampaign,
                        ahTemplate.uiModelData?.position ?: 0,
                        ahTemplate.uiModelData?.ctaLabel ?: ""
                    )
                }
                // Navigation runs after tracking and uses the card's own view context.
                DeepLinkHandler.handleDeepLinkString(holder.promoSmallIconCard.rootView.context, url)
            }
        }
    }

    /**
     * This handler needs a non-blank ctaLabel, yet what it opens is the deep link, with referrer,
     * source and campaign meta all taken from uiModelData.
     */
    private fun onCtaClicked(
        ahTemplate: InboxTemplate10Card,
        viewHolder: PromoCardHolder,
        view: View
    ) {
        ahTemplate.uiModelData?.ctaLabel?.let { ctaLabel ->
            val parsedCampaign = ahTemplate.uiModelData?.campaign
            if (ctaLabel.isNotBlank() && ObjectsUtils.isNonNull(parsedCampaign)) {
                if (parsedCampaign != null) {
                    val commhubParams =
                        CommunicationHubUtils.buildParams(parsedCampaign)
                    commhubParams.put(
                        "source",
                        ahTemplate.uiModelData!!.source
                    )
                    commhubParams.put(
                        "session_id",
                        CustomerSession.getSessionId()
                    )
                    commhubParams.put("click_type", "cta")
                    CommunicationHub.trackEvent("clicked", commhubParams)
                    DiscoveryAnalytics.trackFeedCardClicked(
                        commhubParams,
                        parsedCampaign.ruleCampaign,
                        ahTemplate.uiModelData?.position ?: 0,
                        ctaLabel
                    )
                }
                ahTemplate.uiModelData?.let { data ->
                    val context = viewHolder.promoSmallIconCard.rootView.context
                    // A target screen is opened in place only when the main activity can show it
                    if (StringUtils.isNonEmpty(data.targetScreen) &&
                        (context as NewMainActivity).canOpenScreen(data.targetScreen)
                    ) {
                        // The full handler gets the target screen plus three flag arguments. The
                        // hub variant below gets only the link, label, meta, source and referrer.
                        DeepLinkHandler.handleDeepLinkStringFull(
                            viewHolder.promoSmallIconCard.rootView.context,
                            data.deepLink,
                            data.ctaLabel,
                            data.campaignMeta,
                            data.source,
                            data.referrer,
                            false,
                            data.targetScreen,
                            true,
                            true
                        )
                    } else {
                        DeepLinkHandler.handleDeepLinkWithHubString(
                            viewHolder.promoSmallIconCard.rootView.context,
                            data.deepLink,
                            data.ctaLabel,
                            data.campaignMeta,
                            data.source,
                            data.referrer
                        )
                    }
                }
            }
        }
    }
}

// The card's root view and CTA view.
private val PromoSmallIconCard.rootView: View get() = view
private val PromoSmallIconCard.ctaView: View get() = tvCta
