/*
 * Shows an inbox category entry as an Epoxy list item. bind copies the UiModel's text, tags and
 * primary listener into a CategoryCard model and draws it. It then attaches the primary listener
 * to the card's container and the secondary listener to its subtitle. The nested ViewHolder builds
 * one CategoryCard per inflated view in bindView, which Epoxy runs before any bind, so bind can
 * always reach the card through getCard.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import daltetia.cards.CategoryCard;

import java.util.ArrayList;

import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxCategoryCard extends EpoxyModelWithHolder<InboxCategoryCard.ViewHolder> {

    /**
     * Callers set this before binding. While it is null, bind does nothing and the holder's views
     * keep whatever state they already had.
     */
    public UiModel uiModel;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        if (uiModel != null) {
            // Transform
            CategoryCard.UiModel uiModel = new CategoryCard.UiModel();
            uiModel.caption = this.uiModel.caption;
            // heading feeds the card's header slot, because the two models name this text
            // differently.
            uiModel.header = this.uiModel.heading;
            uiModel.subtitle = this.uiModel.subtitle;
            uiModel.title = this.uiModel.title;
            uiModel.tags = this.uiModel.tags;
            uiModel.footer = this.uiModel.footer;
            uiModel.clickListener = this.uiModel.primaryClickListener;
            ViewHolder.getCard(holder).bind(uiModel);
            // The primary listener is set on the container directly as well as passed in the card
            // model, so container taps reach it whatever CategoryCard.bind does with
            // clickListener.
            ViewHolder.getCard(holder).getContainer().setOnClickListener(this.uiModel.primaryClickListener);
            ViewHolder.getCard(holder).getSubtitleView().setOnClickListener(this.uiModel.secondaryClickListener);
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
        public String heading;
        public String title;
        public String subtitle;
        public String caption;
        public String footer;
        public ArrayList<String> tags;

        // Listeners
        public DebounceClickListener primaryClickListener;
        public DebounceClickListener secondaryClickListener;
    }

    // Required class whose object will be caching the card's view
    public static class ViewHolder extends EpoxyHolder {

        private CategoryCard card;

        @Override
        protected void bindView(@androidx.annotation.NonNull View itemView) {
            card = new CategoryCard(itemView);
        }

        static CategoryCard getCard(ViewHolder holder) {
            // Returns null until Epoxy has called bindView on this holder.
            return holder.card;
        }
    }
}
