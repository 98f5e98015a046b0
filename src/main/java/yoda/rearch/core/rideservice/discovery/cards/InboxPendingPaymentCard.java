/*
 * Renders a pending-payment message as a BasicCard in an Epoxy list. bind puts the UiModel's
 * action listener on the card's root view, then copies the title, subtitle, action text and
 * amountType into a BasicCard model and binds it. The ViewHolder builds the BasicCard from the
 * inflated view in bindView, which Epoxy runs before bind, so getCard returns a card by then.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

import daltetia.cards.BasicCard;

import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxPendingPaymentCard extends EpoxyModelWithHolder<InboxPendingPaymentCard.ViewHolder> {

    /**
     * While this is null, bind sets neither the listener nor the card, leaving the view as it was
     * last bound.
     */
    public UiModel uiModel;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        if (uiModel != null) {
            // Transform
            BasicCard.UiModel uiModel = new BasicCard.UiModel();
            uiModel.title = this.uiModel.title;
            uiModel.subtitle = this.uiModel.subtitle;
            // The action text is shown in the card's footer slot.
            uiModel.footer = this.uiModel.actionText;
            // amountType is handed unchanged to the card's iconResId slot.
            uiModel.iconResId = this.uiModel.amountType;

            // Unlike the other inbox cards, the listener here is attached before the card's own
            // bind runs.
            ViewHolder.getCard(holder).getView().setOnClickListener(this.uiModel.actionClickListener);
            ViewHolder.getCard(holder).bind(uiModel);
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
        public String actionText;
        public int amountType;

        // Listeners
        public DebounceClickListener actionClickListener;
        public ParsedCampaign<Campaign> campaign;
    }

    // Required class whose object will be caching the card's view
    public static class ViewHolder extends EpoxyHolder {

        private BasicCard card;

        @Override
        protected void bindView(@androidx.annotation.NonNull View itemView) {
            card = new BasicCard(itemView);
        }

        static BasicCard getCard(ViewHolder holder) {
            // Returns null until Epoxy has called bindView on this holder.
            return holder.card;
        }
    }
}
