/*
 * Epoxy model that shows a PlayStoreRatingCard and forwards its two taps to a
 * FeedbackCardSection.FeedbackCardListener. bind copies only the title from uiModel into the
 * card's own UiModel. The holder builds the card once in bindView and wires the footer to
 * onDismiss and the subtitle to onAccept. Both click handlers read uiModel at tap time, so they
 * use whatever model is set at that moment.
 */
package yoda.rearch.core.rideservice.feedback;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import daltetia.feedback.PlayStoreRatingCard;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public abstract class AppFeedbackCard extends EpoxyModelWithHolder<AppFeedbackCard.AppFeedbackCardHolder> {

    public UiModel uiModel;

    @Override
    public void bind(@NonNull AppFeedbackCardHolder holder) {
        // With no uiModel the card is not rebound and keeps its previous content.
        if (uiModel != null) {
            PlayStoreRatingCard.UiModel model = new PlayStoreRatingCard.UiModel();
            model.title = uiModel.title;
            holder.card.bind(model);
        }
    }


    public static class UiModel {
        public String title;
        public FeedbackCardSection.FeedbackCardListener listener;
    }

    /**
     * A non-static inner class, so the click handlers can reach the enclosing model's uiModel.
     */
    public class AppFeedbackCardHolder extends EpoxyHolder {
        private PlayStoreRatingCard card;

        private void onPrimaryClicked(View view) {
            // A tap does nothing when either the model or its listener is null.
            if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.listener)) {
                uiModel.listener.onDismiss();
            }
        }

        private void onSecondaryClicked(View view) {
            if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNonNull(uiModel.listener)) {
                uiModel.listener.onAccept();
            }
        }

        @Override
        protected void bindView(@NonNull View itemView) {
            card = new PlayStoreRatingCard(itemView);
            card.getFooterView().setOnClickListener((DebounceClickListener) view -> onPrimaryClicked(view));
            card.getSubtitleView().setOnClickListener((DebounceClickListener) view -> onSecondaryClicked(view));
        }
    }
}
