/*
 * Shows one workflow card in an Epoxy list: a title, a remote image, a stepped progress bar and a
 * call-to-action label. bind fills the content first, then sets the card's size through
 * applyCardSize, which reads the sibling count from container, and finally styles the card from
 * theme. When all three theme colours parse, they replace the text colours and the background,
 * which becomes a rounded coloured layer over a shadow. A missing theme or any unreadable colour
 * falls back to applyDefaultStyle. ViewHolder looks up the child views once per inflated item, and
 * every bind reads them.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

import daltetia.model.WorkflowColorThemeModel;
import daltetia.utils.HopingProgressView;
import daltetia.utils.Utils;

import yoda.rearch.interfaces.ChildCounter;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class InboxWorkflowCard extends EpoxyModelWithHolder<InboxWorkflowCard.ViewHolder> {

    public String title;

    public String imageUrl;

    public String ctaText;

    public String ctaUrl;

    /**
     * Number of hops the progress bar is divided into.
     */
    public int totalTiers;

    /**
     * Starting progress handed to the progress bar, next to totalTiers.
     */
    public int completedTiers;

    /**
     * Compared against "OFR" to pick the fixed card size; null takes the full-width branch.
     */
    public String appScreens;

    /**
     * Null means the card is drawn with the default style.
     */
    public WorkflowColorThemeModel theme;

    /**
     * Attached to the call-to-action label only, not to the whole card.
     */
    public DebounceClickListener clickListener;

    /**
     * Queried for its child count to decide the card size; null counts as a single card.
     */
    public ChildCounter container;

    public int lastPosition = 0;

    @Override
    public void bind(@NonNull ViewHolder holder) {
        super.bind(holder);

        holder.titleView.setText(title);
        GlideHelper.with(holder.imageView).load(imageUrl).into(holder.imageView);
        // Both values come straight from the model: totalTiers 4 and completedTiers 2 give the bar
        // 4 hops and an initial progress of 2.
        holder.progressView.getHopingProgressBar().setHops(totalTiers);
        holder.progressView.getHopingProgressBar().setInitialProgress(completedTiers);
        holder.ctaView.setText(ctaText);
        holder.ctaView.setOnClickListener(clickListener);

        // Size is set on every bind because holders are recycled, so a view may still carry the
        // layout params from the other branch.
        applyCardSize(holder);

        Context context = holder.rootView.getContext();

        if (theme != null) {
            // Only themed cards set the progress icon, tint and gray bar background; theme.title
            // is passed as the icon URL and theme.subtitle as the tint colour.
            setProgressIcon(theme.title, holder);
            applyProgressTint(theme.subtitle, holder);
            setProgressBackground(holder, context.getResources().getColor(R.color.hoping_progressbar_bg_gray));

            // A theme with a colour that Color.parseColor cannot read gets the default style.
            if (theme.colorTheme != null && Utils.isValidColor(theme.colorTheme.colorOne)
                    && Utils.isValidColor(theme.colorTheme.colorTwo) && Utils.isValidColor(theme.colorTheme.colorThree)) {
                holder.titleView.setTextColor(Color.parseColor(theme.colorTheme.colorOne));
                holder.ctaView.setTextColor(Color.parseColor(theme.colorTheme.colorTwo));
                // Rounded 6dp rectangle filled with colorThree, drawn as the top layer over the
                // dark shadow drawable.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(Utils.dpToPx(context, 6.0F));
                drawable.setColor(Color.parseColor(theme.colorTheme.colorThree));
                Drawable[] layers = {context.getResources().getDrawable(R.drawable.bgr_card_dark_shadow), drawable};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // Replaces whatever background a previous bind left on this recycled view.
                holder.rootView.setBackgroundDrawable(layerDrawable);
            } else {
                applyDefaultStyle(holder, context);
            }
        } else {
            applyDefaultStyle(holder, context);
        }
    }

    // Fixed card size on "OFR" screens holding more than one card; full width otherwise.
    private void applyCardSize(@NonNull ViewHolder holder) {
        // The literal check runs only after the null check, and the card must also have at least
        // one sibling in container.
        if (appScreens != null && appScreens.equals("OFR") && hasMultipleChildren()) {
            holder.rootView.getLayoutParams().height = (int) holder.rootView.getContext().getResources().getDimension(R.dimen.dk_const_148);
            holder.rootView.getLayoutParams().width = (int) holder.rootView.getContext().getResources().getDimension(R.dimen.dk_const_288);
            holder.progressView.getLayoutParams().width = (int) holder.rootView.getContext().getResources().getDimension(R.dimen.dk_const_184);
        } else {
            // New params replace the old ones instead of editing them, so a fixed height and width
            // from an earlier bind are dropped.
            holder.rootView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.progressView.getLayoutParams().width = (int) holder.rootView.getContext().getResources().getDimension(R.dimen.dk_const_224);
        }
    }

    /**
     * True only when container is set and holds two or more children.
     */
    private boolean hasMultipleChildren() {
        if (container != null) {
            return container.getChildCount() > 1;
        }
        return false;
    }

    /**
     * Resets the text appearances and restores the white card background, undoing colours that a
     * themed bind may have left on a recycled holder.
     */
    private void applyDefaultStyle(@NonNull ViewHolder holder, Context context) {
        holder.titleView.setTextAppearance(context, R.style.subheading_medium_16_black_86_height_24);
        holder.ctaView.setTextAppearance(context, R.style.subheading_16_blue_0C62C3_height_24);
        holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bgr_card_white));
    }

    /**
     * A null or empty URL falls back to the bundled gift icon.
     */
    private void setProgressIcon(String url, ViewHolder holder) {
        if (ObjectsUtils.isNotEmpty(url)) {
            holder.progressView.setProgressIconRemote(url);
        } else {
            holder.progressView.setProgressIconResource(R.drawable.ic_gift_icon);
        }
    }

    private void setProgressBackground(ViewHolder holder, int color) {
        holder.progressView.getHopingProgressBar().setBackgroundColor(color);
    }

    /**
     * An empty or unparseable colour leaves the bar's current tint unchanged.
     */
    private void applyProgressTint(String color, ViewHolder holder) {
        if (ObjectsUtils.isNotEmpty(color) && Utils.isValidColor(color)) {
            holder.progressView.getHopingProgressBar().setProgressTint(Color.parseColor(color));
        }
    }

    /**
     * Holds the card's child views, found once in bindView so bind does no lookups.
     */
    public static class ViewHolder extends EpoxyHolder {

        private View rootView;
        private AppCompatTextView titleView;
        private AppCompatImageView imageView;
        private HopingProgressView progressView;
        private AppCompatTextView ctaView;

        @Override
        protected void bindView(@NonNull View itemView) {
            // The item view itself is the root whose layout params and background bind changes.
            rootView = itemView;
            titleView = itemView.findViewById(com.razorpay.R.id.title);
            imageView = itemView.findViewById(com.razorpay.R.id.image);
            progressView = itemView.findViewById(R.id.hopingProgressView_parentView);
            ctaView = itemView.findViewById(R.id.cta);
        }
    }
}
