/*
 * Displays a referral offer as an Epoxy item. bind copies the title, subtitle, referral code and
 * message into a ReferralCard model, adds a color theme derived from the campaign when one is set,
 * binds the card, and then puts the UiModel's click listener on the card's root view. The
 * ViewHolder creates the ReferralCard from the inflated view in bindView, before any bind.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

import daltetia.cards.ReferralCard;

import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxReferralCard extends EpoxyModelWithHolder<InboxReferralCard.ViewHolder> {

    /**
     * While this is null, bind leaves the view untouched.
     */
    public UiModel uiModel;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        if (uiModel != null) {
            // Transform
            ReferralCard.UiModel uiModel = new ReferralCard.UiModel();
            uiModel.title = this.uiModel.title;
            uiModel.subtitle = this.uiModel.subtitle;
            uiModel.code = this.uiModel.code;
            uiModel.message = this.uiModel.message;
            // Without a campaign, the theme stays unset on the new model.
            if (ObjectsUtils.isNonNull(this.uiModel.campaign)) {
                uiModel.colorTheme = InboxUtils.toColorThemeModel(this.uiModel.campaign.getRuleCampaign().theme);
            }
            ViewHolder.getCard(holder).bind(uiModel);
            // This is set after the card's own bind, so it is the listener left on the root view.
            ViewHolder.getCard(holder).getView().setOnClickListener(this.uiModel.clickListener);
        }
    }

    @Override
    public void unbind(@NonNull ViewHolder holder) {
        super.unbind(holder);
    }

    public static class UiModel {

        // Style attributes
        public int style = 0;

        // Data attributes
        public String title;
        public String subtitle;
        public String code;
        public String message;

        // Listeners
        public DebounceClickListener clickListener;
        /**
         * Only the rule campaign's theme is read from this, for the card's colors.
         */
        public ParsedCampaign<Campaign> campaign;
    }

    // Required class whose object will be caching the card's view
    public static class ViewHolder extends EpoxyHolder {

        /**
         * Assigned once per inflated view; getCard returns null before that.
         */
        private ReferralCard card;

        @Override
        protected void bindView(@androidx.annotation.NonNull View itemView) {
            card = new ReferralCard(itemView);
        }

        static ReferralCard getCard(ViewHolder holder) {
            return holder.card;
        }
    }
}
