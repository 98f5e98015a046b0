/*
 * Binds a large promotion card with title, subtitle, action text and one image, plus an optional
 * four-colour theme. initViews finds the views and builds Glide options with only a placeholder
 * and error image, no transform. bind sets the texts and loads the image, then applies the theme
 * or restores the default styles and background. The action view can also be fetched or hidden
 * outside bind.
 */
package daltetia.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.model.ColorThemeModel;
import daltetia.utils.Utils;

public class PromoBigCard {

    private AppCompatImageView imageView;
    private AppCompatTextView titleText, subtitleText, actionText;
    private RequestOptions requestOptions;
    private final Context context;
    private final View view;

    public PromoBigCard(@NonNull View view) {
        this.view = view;
        this.context = view.getContext();
        initViews();
    }

    private void initViews() {
        titleText = view.findViewById(ViewIds.title);
        actionText = view.findViewById(ViewIds.actionText);
        imageView = view.findViewById(ViewIds.image);
        subtitleText = view.findViewById(ViewIds.subtitle);
        // The placeholder also shows when the URL is null or fails to load.
        requestOptions = new RequestOptions().placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder);
    }

    /**
     * Returns the action view itself so a caller can act on it, such as setting a click listener.
     */
    public View getActionView() {
        return actionText;
    }

    public View getView() {
        return view;
    }

    /**
     * bind never changes visibility, so a hidden action stays hidden through later binds until
     * something sets it visible again.
     */
    public void hideAction() {
        actionText.setVisibility(View.GONE);
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }

    public void setSubtitle(String s) {
        subtitleText.setText(s);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            // Texts are set unchecked, so null fields blank their views.
            setTitle(uiModel.title);
            setActionText(uiModel.actionText);
            setSubtitle(uiModel.subtitle);
            // Glide loads asynchronously, so the image may arrive after the theme below is
            // applied.
            Glide.with(imageView.getContext())
                    .load(uiModel.imageUrl)
                    .apply(requestOptions)
                    .into(imageView);

            ColorThemeModel theme = uiModel.colorTheme;
            if (theme != null && Utils.isValidColor(theme.colorOne) && Utils.isValidColor(theme.colorTwo)
                    && Utils.isValidColor(theme.colorThree) && Utils.isValidColor(theme.colorFour)) {
                // A theme with a colour that Color.parseColor cannot read gets the default styles.
                // colorOne is the background, colorTwo the title, colorThree the subtitle and
                // colorFour the action text.
                titleText.setTextColor(Color.parseColor(theme.colorTwo));
                subtitleText.setTextColor(Color.parseColor(uiModel.colorTheme.colorThree));
                actionText.setTextColor(Color.parseColor(uiModel.colorTheme.colorFour));
                // The background stacks the cardBaseLayer drawable under a 6 dp rounded rectangle
                // filled with colorOne, drawn in array order.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(Utils.dpToPx(context, 6.0F));
                shape.setColor(Color.parseColor(uiModel.colorTheme.colorOne));
                final Drawable[] drawables = {
                        context.getResources().getDrawable(DrawableRes.cardBaseLayer),
                        shape
                };
                LayerDrawable layered = new LayerDrawable(drawables);
                view.setBackgroundDrawable(layered);
            } else {
                // Defaults overwrite colours a previous themed bind set, since text colours and
                // background persist on a reused view.
                titleText.setTextAppearance(context, DesignStyles.cardTitle);
                subtitleText.setTextAppearance(context, DesignStyles.cardSubtitle);
                actionText.setTextAppearance(context, DesignStyles.cardSecondary);
                view.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.cardBackground));
            }
        }
    }


    /**
     * A null colorTheme selects the default styles.
     */
    public static class UiModel {

        public String title, subtitle, actionText, imageUrl;
        public ColorThemeModel colorTheme;
    }
}
