/*
 * Drives a card with title, subtitle, footer and icon, covered by a shimmer placeholder while
 * content loads. The constructor finds the views and starts the shimmer at once, so every new card
 * begins in the loading state. A null model puts the card back into that state with blank texts
 * and a placeholder icon. A non-null model ends the shimmer as soon as any of title, subtitle or
 * footer has text, then writes the fields.
 */
package daltetia.cards;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.utils.Utils;

public class BasicCard {

    private View view;
    private ShimmerFrameLayout shimmerLayout;
    private Context context;
    private AppCompatTextView titleText, subtitleText, footerText;
    private AppCompatImageView iconView;

    public BasicCard(@NonNull View view) {
        this.view = view;
        this.context = this.view.getContext();
        initViews();
    }

    private void initViews() {
        titleText = view.findViewById(ViewIds.title);
        subtitleText = view.findViewById(ViewIds.subtitle);
        iconView = view.findViewById(ViewIds.image);
        footerText = view.findViewById(ViewIds.actionText);
        shimmerLayout = view.findViewById(ViewIds.shimmerLayout);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    public View getView() {
        return view;
    }

    public void setFooter(String footer) {
        footerText.setText(footer);
    }

    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);

    }

    public void setIconResource(int id) {
        iconView.setImageResource(id);
    }

    public void showOptional(String optionalText) {

    }

    public void setTitle(String title) {
        titleText.setText(title);
    }


    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            // Stop the loading placeholder once any text content has arrived
            if (shimmerLayout.isShimmerStarted() &&
                    (Utils.hasText(uiModel.title) ||
                            Utils.hasText(uiModel.subtitle) || Utils.hasText(uiModel.footer))) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
            // Texts are written even when null, so a model with no title clears the old title.
            setTitle(uiModel.title);
            setSubtitle(uiModel.subtitle);
            setFooter(uiModel.footer);
            // optionalText wins over the icon: when it has text, iconResId is not applied. An
            // iconResId of 0 or below leaves the previous icon in place.
            if (Utils.hasText(uiModel.optionalText)) {
                showOptional(uiModel.optionalText);
            } else if (uiModel.iconResId > 0) {
                setIconResource(uiModel.iconResId);
            }
        } else {
            // Restarting the shimmer and blanking every field keeps a reused view from showing an
            // earlier card's content.
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            setTitle("");
            setSubtitle("");
            setFooter("");
            setIconResource(DrawableRes.iconPlaceholder);
        }


    }

    /**
     * iconResId defaults to 0, which bind reads as no icon.
     */
    public static class UiModel {

        public String title;
        public String subtitle;
        public String optionalText;
        public int iconResId;
        public String footer;

        public static class Builder {

            public Builder() {

            }


        }
    }
}
