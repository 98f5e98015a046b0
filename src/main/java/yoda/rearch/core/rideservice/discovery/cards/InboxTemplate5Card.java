/*
 * Renders a campaign as a large promo card with its action hidden, so the whole card is one tap
 * target. The holder builds a PromoBigCard once. Each bind copies the UiModel into the card model,
 * applies the campaign theme, hides the action and installs a card-wide listener. A tap logs a
 * "clicked" event and a feed-card click, then opens the campaign's knowMoreUrl through
 * DeepLinkHandler.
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
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.DeepLinkHandler;

import daltetia.cards.PromoBigCard;

import java.util.HashMap;

import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxTemplate5Card extends EpoxyModelWithHolder<InboxTemplate5Card.ViewHolder> {

    public UiModel uiModel;

    @Override
    public void unbind(@NonNull InboxTemplate5Card.ViewHolder holder) {
        super.unbind(holder);
    }

    @Override
    public void bind(@NonNull InboxTemplate5Card.ViewHolder holder) {
        // A null model leaves the view and its listeners as they were last bound.
        if(ObjectsUtils.isNonNull(uiModel)){
            PromoBigCard.UiModel uiModel = new PromoBigCard.UiModel();
            uiModel.title = this.uiModel.titleText;
            uiModel.subtitle = this.uiModel.subtitleText;
            // descriptionText becomes the image URL; no action text is copied.
            uiModel.imageUrl = this.uiModel.descriptionText;
            if (ObjectsUtils.isNonNull(this.uiModel.campaign)){
                uiModel.colorTheme = InboxUtils.toColorThemeModel(this.uiModel.campaign.getRuleCampaign().theme);
            }
            // hideAction is called before the card's own bind, on every bind that has a model.
            ViewHolder.getCard(holder).hideAction();
            ViewHolder.getCard(holder).bind(uiModel);
            attachClickListeners(ViewHolder.getCard(holder));
        }

    }

    private void attachClickListeners(PromoBigCard card) {
        // The old listener is cleared first; the new one reads uiModel only when tapped.
        card.getView().setOnClickListener(null);
        card.getView().setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View view) {
                onKnowMoreClicked(card, view);
            }
        });
    }

    private void onKnowMoreClicked(PromoBigCard card, View view) {
        // Does nothing unless the model, the campaign and a non-empty knowMoreUrl all exist; this
        // template has no deep-link path.
        if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.campaign) && ObjectsUtils.isNotEmpty(uiModel.campaign.getRuleCampaign().knowMoreUrl)) {
            String knowMoreUrl = uiModel.campaign.getRuleCampaign().knowMoreUrl;
            HashMap<String, String> clickParams = CommunicationHubUtils.buildParams(uiModel.campaign);
            clickParams.put("source", uiModel.source);
            clickParams.put("session_id", CustomerSession.getSessionId());
            // click_type "url" marks the know-more route in both trackers.
            clickParams.put("click_type", "url");

            CommunicationHub.trackEvent("clicked", clickParams);
            DiscoveryAnalytics.trackFeedCardClicked(clickParams, uiModel.campaign.getRuleCampaign(), uiModel.position, knowMoreUrl);
            DeepLinkHandler.handleDeepLinkString(card.getView().getContext(), knowMoreUrl);
        }
    }

    public static class ViewHolder extends EpoxyHolder {
        private PromoBigCard card;

        static PromoBigCard getCard(ViewHolder holder) {
            return holder.card;
        }

        @Override
        protected void bindView(@NonNull View holderView) {
            // Built once per holder; each bind reuses it.
            card  = new PromoBigCard(holderView);
        }
    }


    /**
     * Holds only the fields this card shows or logs; without an equals override, the generated
     * model compares it by identity.
     */
    static public class UiModel {
        public String titleText;
        public String subtitleText;
        public String descriptionText;
        public ParsedCampaign<Campaign> campaign;
        public String source;
        public int position = 0;
    }
}
