/*
 * Renders a campaign as a large promo card with an action view, either full width or as a
 * fixed-size carousel item. Each holder is tied to the model that created it. When the view first
 * reaches the holder, the holder builds the PromoBigCard and sizes the view from appScreens and
 * the carousel's child count. Each bind copies UiModel into the card's model, applies the theme
 * and rewires clicks: the action view leads to the deep link and the rest of the card to the
 * campaign's knowMoreUrl. With accessibility on, the container forwards its taps to the action
 * view.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.PostCallParams;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.DeepLinkHandler;

import daltetia.cards.PromoBigCard;

import java.util.HashMap;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.interfaces.ChildCounter;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxTemplate2Card extends EpoxyModelWithHolder<InboxTemplate2Card.BigCardViewHolder> {
    public UiModel uiModel;

    /**
     * Read only by applyLayout; the value "OFR" makes the fixed carousel size possible.
     */
    public String appScreens;

    public ChildCounter carousel;

    @Override
    public void unbind(@NonNull BigCardViewHolder holder) {
        super.unbind(holder);
    }

    @Override
    public void bind(@NonNull BigCardViewHolder holder) {
        if(uiModel!=null){
            // Title and subtitle map straight across, actionText is copied as the card's
            // actionText, and descriptionText becomes the image URL.
            PromoBigCard.UiModel uiModel = new PromoBigCard.UiModel();
            uiModel.title = this.uiModel.titleText;
            uiModel.subtitle = this.uiModel.subtitleText;
            uiModel.actionText = this.uiModel.actionText;
            uiModel.imageUrl = this.uiModel.descriptionText;
            if (ObjectsUtils.isNonNull(this.uiModel.campaign)){
                uiModel.colorTheme = InboxUtils.toColorThemeModel(this.uiModel.campaign.getRuleCampaign().theme);
            }
            BigCardViewHolder.getCard(holder).bind(uiModel);
            attachClickListeners(BigCardViewHolder.getCard(holder));
        }
    }

    /**
     * Runs on every bind with a model, so a recycled holder gets fresh listeners; the handlers
     * read uiModel when tapped, not when attached.
     */
    public void attachClickListeners(PromoBigCard card) {
        card.getActionView().setOnClickListener(null);
        card.getActionView().setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View view) {
                onCtaClicked(card, view);
            }
        });
        card.getView().setOnClickListener(null);
        card.getView().setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View view) {
                onKnowMoreClicked(card, view);
            }
        });


        // The container gets a listener only with accessibility on; its tap calls performClick on
        // the action view, so the CTA path runs as if that view were tapped.
        if(AccessibilityUtils.isAccessibilityEnabled(card.getView().findViewById(R.id.container).getContext())){
            card.getView().findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    card.getActionView().performClick();
                }
            });
        }


    }

    private void onCtaClicked(PromoBigCard card, View view) {
        // Needs the model, the campaign and a non-empty deepLink, and logs the click to both
        // trackers before navigating.
        if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.campaign) && ObjectsUtils.isNotEmpty(uiModel.deepLink)) {
            HashMap<String, String> clickParams = CommunicationHubUtils.buildParams(uiModel.campaign);
            clickParams.put("source", uiModel.source);
            clickParams.put("session_id", CustomerSession.getSessionId());
            clickParams.put("click_type", "cta");
            CommunicationHub.trackEvent("clicked", clickParams);
            Campaign campaign = uiModel.campaign.getRuleCampaign();
            DiscoveryAnalytics.trackFeedCardClicked(clickParams, campaign, uiModel.position, uiModel.deepLink);
            Context context =card.getView().getContext();
            // With a non-empty extraData, the card's context must be a NewMainActivity or the cast
            // throws. Full handling is used only when that activity reports bottom navigation
            // enabled for extraData; otherwise the hub handler opens the link.
            if (ObjectsUtils.isNotEmpty(uiModel.extraData) && ((NewMainActivity) context).isBottomNavEnabledFor(uiModel.extraData)) {
                DeepLinkHandler.handleDeepLinkStringFull(context, uiModel.deepLink, uiModel.imageUrl, uiModel.actionInfo, uiModel.source, uiModel.screenName, false, uiModel.extraData, true, true);
            } else {
                DeepLinkHandler.handleDeepLinkWithHubString(context, uiModel.deepLink, uiModel.imageUrl, uiModel.actionInfo, uiModel.source, uiModel.screenName);
            }
        }
    }

    private void onKnowMoreClicked(PromoBigCard card, View view) {
        // Body taps act only when the campaign carries a non-empty knowMoreUrl, which then goes to
        // handleDeepLinkString.
        if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.campaign) && ObjectsUtils.isNotEmpty(uiModel.campaign.getRuleCampaign().knowMoreUrl)) {
            String knowMoreUrl = uiModel.campaign.getRuleCampaign().knowMoreUrl;
            HashMap<String, String> clickParams = CommunicationHubUtils.buildParams(uiModel.campaign);
            clickParams.put("source", uiModel.source);
            clickParams.put("session_id", CustomerSession.getSessionId());
            clickParams.put("click_type", "url");
            CommunicationHub.trackEvent("clicked", clickParams);
            DiscoveryAnalytics.trackFeedCardClicked(clickParams, uiModel.campaign.getRuleCampaign(), uiModel.position, knowMoreUrl);
            DeepLinkHandler.handleDeepLinkString(card.getView().getContext(), knowMoreUrl);
        }
    }

    /**
     * Static bridge that lets the holder call the private applyLayout on its enclosing model.
     */
    static void applyLayoutFromCard(InboxTemplate2Card inboxTemplate2Card, View view) {
        inboxTemplate2Card.applyLayout(view);
    }

    // fixed carousel item size on the OFR screen when there is more than one card, full width otherwise
    private void applyLayout(View view){
        // Example: "OFR" with three carousel children gets the dk_const_148 by dk_const_288 size,
        // while "OFR" with one child, or any other screen, gets full width.
        if(appScreens!=null && appScreens.equals("OFR") && hasMultipleChildren()){
            // Mutates the existing params in place, so their type and other fields are kept.
            view.getLayoutParams().height=(int) view.getContext().getResources().getDimension(R.dimen.dk_const_148);
            view.getLayoutParams().width=(int) view.getContext().getResources().getDimension(R.dimen.dk_const_288);
        }else{
            // Replaces the params with new ConstraintLayout params, dropping anything the inflated
            // params carried.
            view.setLayoutParams(new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private boolean hasMultipleChildren(){
        // A null carousel counts as having no more than one child.
        return carousel != null && carousel.getChildCount() > 1;
    }

    /**
     * Non-static inner class: each holder keeps a reference to the model instance that created it.
     */
    public class BigCardViewHolder extends EpoxyHolder {

        private PromoBigCard card;

        static PromoBigCard getCard(BigCardViewHolder holder) {
            return holder.card;
        }
        @Override
        protected void bindView(@NonNull View holderView) {
            card = new PromoBigCard(holderView);
            View v =card.getView();
            // The size is decided once here, from the creating model's appScreens and carousel; a
            // later bind with another model does not resize the view.
            applyLayoutFromCard(InboxTemplate2Card.this, v);

        }
    }

    /**
     * Has no equals or hashCode override, so the generated model compares UiModel by identity.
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
        public String actionText;
        public String screenName;
        public String extraData;
        public PostCallParams actionInfo;
        /**
         * The CTA's HTTP method the container copies from the campaign's first button.
         */
        public String iconUrl;
    }
}
