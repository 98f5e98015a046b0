/*
 * Renders a campaign as a small promo card in an Epoxy list and turns taps on it into tracked
 * navigation. The holder wraps the inflated view in a PromoCard once. Each bind copies the public
 * UiModel into the card's own model, applies the campaign theme and wires two click targets. A tap
 * on the subtitle view follows the model's deep link, and a tap elsewhere on the card follows the
 * campaign's knowMoreUrl. Both paths log a "clicked" event and a feed-card click before
 * ActionUrlHandler opens the link.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.PostCallParams;
import com.lorvinor.customer.model.CustomerSession;

import daltetia.cards.PromoCard;

import java.util.HashMap;

import yoda.connect.ActionUrlHandler;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxTemplate1Card extends EpoxyModelWithHolder<InboxTemplate1Card.ViewHolder> {
    public UiModel uiModel;

    @Override
    public void unbind(@NonNull InboxTemplate1Card.ViewHolder holder) {
        super.unbind(holder);
    }

    @Override
    public void bind(@NonNull InboxTemplate1Card.ViewHolder holder) {
        // With no model nothing is rebound, so the card keeps its earlier content and listeners.
        if(uiModel!=null){
            // The local card model shadows the field. Title comes from titleText, subtitle from
            // descriptionText and the image URL from subtitleText.
            PromoCard.UiModel uiModel = new PromoCard.UiModel();
            uiModel.title = this.uiModel.titleText;
            uiModel.subtitle = this.uiModel.descriptionText;
            uiModel.imageUrl = this.uiModel.subtitleText;
            if (ObjectsUtils.isNonNull(this.uiModel.campaign)){
                uiModel.colorTheme = InboxUtils.toColorThemeModel(this.uiModel.campaign.getRuleCampaign().theme);
            }
            ViewHolder.getCard(holder).bind(uiModel);
            attachClickListeners(ViewHolder.getCard(holder));
        }
    }

    private void onKnowMoreClicked(PromoCard card, View view) {
        // Body taps are ignored unless the model, the campaign and a non-empty knowMoreUrl all
        // exist; the model is read at tap time, not at bind time.
        if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.campaign) && ObjectsUtils.isNotEmpty(uiModel.campaign.getRuleCampaign().knowMoreUrl)) {
            String knowMoreUrl = uiModel.campaign.getRuleCampaign().knowMoreUrl;
            // Campaign-derived params get source, session id and click_type "url", which sets this
            // path apart from the CTA path's "cta".
            HashMap<String, String> clickParams = CommunicationHubUtils.buildParams(uiModel.campaign);
            clickParams.put("source", uiModel.source);
            clickParams.put("session_id", CustomerSession.getSessionId());
            clickParams.put("click_type", "url");

            CommunicationHub.trackEvent("clicked", clickParams);
            DiscoveryAnalytics.trackFeedCardClicked(clickParams, uiModel.campaign.getRuleCampaign(), uiModel.position, knowMoreUrl);
            ActionUrlHandler.handleActionUrl(card.getSubtitleView().getContext(), knowMoreUrl, uiModel.iconUrl, uiModel.imageUrl, uiModel.actionInfo, uiModel.source, uiModel.screenName, "", uiModel.extraData);

        }
    }

    private void onCtaClicked(PromoCard card, View view) {
        // Gated on the model's deepLink; the campaign must still be non-null because buildParams
        // and getRuleCampaign read it.
        if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.campaign) && ObjectsUtils.isNotEmpty(uiModel.deepLink)) {
            HashMap<String, String> clickParams = CommunicationHubUtils.buildParams(uiModel.campaign);
            clickParams.put("source", uiModel.source);
            clickParams.put("session_id", CustomerSession.getSessionId());
            clickParams.put("click_type", "cta");

            CommunicationHub.trackEvent("clicked", clickParams);
            Campaign campaign = uiModel.campaign.getRuleCampaign();
            DiscoveryAnalytics.trackFeedCardClicked(clickParams, campaign, uiModel.position, uiModel.deepLink);
            ActionUrlHandler.handleActionUrl(card.getSubtitleView().getContext(), uiModel.deepLink, uiModel.iconUrl, uiModel.imageUrl, uiModel.actionInfo, uiModel.source, uiModel.screenName, "", uiModel.extraData);

        }
    }

    private void attachClickListeners(PromoCard card) {
        // The subtitle view has its own listener, so taps on it go to the CTA path instead of the
        // card-wide listener below.
        card.getSubtitleView().setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View view) {
                onCtaClicked(card, view);
            }
        });
        card.getView().setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View view) {
                onKnowMoreClicked(card, view);
            }
        });
    }

    public static class ViewHolder extends EpoxyHolder {
        private PromoCard card;

        static PromoCard getCard(ViewHolder holder) {
            return holder.card;
        }

        @Override
        protected void bindView(@NonNull View holderView) {
            // Runs once when the holder is created; every later bind reuses this PromoCard.
            card  = new PromoCard(holderView);
        }
    }


    /**
     * Has no equals or hashCode override, so the generated model's equality compares UiModel
     * instances by identity.
     */
    static public class UiModel {
        public String titleText;
        public String subtitleText;
        public String descriptionText;
        public String imageUrl;
        public String deepLink;
        public ParsedCampaign<Campaign> campaign;
        public String source;
        public int position = 0;

        public String iconUrl;
        public String screenName;
        public String extraData;
        public PostCallParams actionInfo;



    }
}
