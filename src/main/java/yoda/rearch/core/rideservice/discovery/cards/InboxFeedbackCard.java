/*
 * Shows a rating prompt as an Epoxy item. bind maps the UiModel onto a FeedbackCard model, adds a
 * color theme when a campaign is set, draws the card, and wires a card click and a rating-bar
 * listener. Both handlers forward a rating to UiModel.ratingListener and do nothing when the model
 * or listener is null. A card tap reports the rating captured at bind. A user drag reports the new
 * value, then sets the bar back to that bound rating, so the stars shown follow the UiModel, not
 * the touch.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

import daltetia.cards.FeedbackCard;

import java.util.List;

import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxFeedbackCard extends EpoxyModelWithHolder<InboxFeedbackCard.ViewHolder> {

    /**
     * bind and both handlers read this field, so replacing it changes which listener later taps
     * and drags report to.
     */
    public UiModel uiModel;

    /**
     * The handler gets the FeedbackCard model captured when the listener was set, so a tap reports
     * the rating as of that bind.
     */
    private void onCardClicked(FeedbackCard.UiModel uiModel, View view) {
        if (ObjectsUtils.isNonNull(this.uiModel) && ObjectsUtils.isNonNull(this.uiModel.ratingListener)) {
            this.uiModel.ratingListener.onRatingChanged(uiModel.rating);
        }
    }

    private void onRatingBarChanged(ViewHolder holder, FeedbackCard.UiModel uiModel, RatingBar ratingBar, float rating, boolean fromUser) {
        if (ObjectsUtils.isNonNull(this.uiModel) && ObjectsUtils.isNonNull(this.uiModel.ratingListener)) {
            // The setRating call below fires this listener again with fromUser false. This check
            // stops that second call from reporting or resetting again.
            if (fromUser) {
                this.uiModel.ratingListener.onRatingChanged(rating);
                // Restores the bar to the bound rating. For example, on a card bound with 2.0, a
                // user picking 4 stars sends 4.0 to the listener, and the bar returns to 2.0.
                ViewHolder.getCard(holder).getRatingBar().setRating(uiModel.rating);
            }
        }
    }

    @Override
    public void bind(@NonNull ViewHolder holder) {
        if (uiModel != null) {
            // Transform
            FeedbackCard.UiModel uiModel = new FeedbackCard.UiModel();
            uiModel.title = this.uiModel.title;
            uiModel.subtitle = this.uiModel.subtitle;
            // Each line copies one UiModel field into the FeedbackCard slot on its left. The slot
            // names differ from the field names, so change both sides together.
            uiModel.leftImageUrl = this.uiModel.prompt;
            uiModel.imageUrl = this.uiModel.question;
            uiModel.tags = this.uiModel.options;
            uiModel.badgeCount = this.uiModel.badgeId;
            uiModel.rating = this.uiModel.rating;
            uiModel.bannerText = this.uiModel.submitText;
            uiModel.bannerIconUrl = this.uiModel.ratingLabel;
            uiModel.bannerTextColor = this.uiModel.footerText;
            uiModel.bannerBackgroundColor = this.uiModel.helpText;

            // Without a campaign, colorTheme is left unset on the new model.
            if (ObjectsUtils.isNonNull(this.uiModel.campaign)) {
                uiModel.colorTheme = InboxUtils.toColorThemeModel(this.uiModel.campaign.getRuleCampaign().theme);
            }
            ViewHolder.getCard(holder).bind(uiModel);
            // The cast makes the lambda a DebounceClickListener rather than a plain
            // View.OnClickListener.
            ViewHolder.getCard(holder).getView().setOnClickListener((DebounceClickListener) view -> onCardClicked(uiModel, view));
            // Both listeners are replaced on each bind that has a UiModel, so the view calls back
            // with this bind's FeedbackCard model.
            ViewHolder.getCard(holder).getRatingBar().setOnRatingBarChangeListener((ratingBar, ratings, fromUser) -> onRatingBarChanged(holder, uiModel, ratingBar, ratings, fromUser));
        }
    }

    @Override
    public void unbind(@NonNull ViewHolder holder) {
        super.unbind(holder);
    }

    public static class UiModel {

        public int layoutType = 0;
        /**
         * This value is copied to the card on bind, and the bar is set back to it after every user
         * change.
         */
        public float rating = 0;

        // Data attributes
        public String title;
        public String subtitle;
        public String prompt;
        public String question;
        public List<String> options;
        public Integer badgeId;
        public String submitText;
        public String ratingLabel;
        public String footerText;
        public String helpText;

        /**
         * Optional. Only its rule campaign's theme is read, to color the card.
         */
        public ParsedCampaign<Campaign> campaign;
        /**
         * Receives both tap and drag ratings. While it is null, taps and drags have no effect.
         */
        public RatingListener ratingListener;

    }

    // Required class whose object will be caching the card's view
    public static class ViewHolder extends EpoxyHolder {

        private FeedbackCard card;

        @Override
        protected void bindView(@androidx.annotation.NonNull View itemView) {
            card = new FeedbackCard(itemView);
        }

        static FeedbackCard getCard(ViewHolder holder) {
            return holder.card;
        }
    }

    /**
     * Callback for a chosen rating: the bar's float value for a drag, or the bound rating for a
     * tap.
     */
    public interface RatingListener {
        void onRatingChanged(float rating);
    }
}
