/*
 * Binds a compact promotion card with a title, a second text line and one image, plus an optional
 * colour theme. initViews finds the views and builds Glide options with a 6 dp bottom-right corner
 * transform and a placeholder. bind sets the texts and loads the image, then applies the theme or
 * restores the default styles and background.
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

public class PromoCard {

    private AppCompatImageView imageView;
    private AppCompatTextView titleText, subtitleText;

    private RequestOptions requestOptions;
    private final View view;
    private final Context context;

    public PromoCard(@NonNull View view) {
        this.view = view;
        this.context = view.getContext();
        initViews();
    }

    private int getCornerRadius() {
        return Utils.dpToPx(context, 6.0F);
    }


    private void initViews() {
        titleText = view.findViewById(ViewIds.title);
        // subtitleText is the view with the actionText id, so setSubtitle and getSubtitleView both
        // work on that view.
        subtitleText = view.findViewById(ViewIds.actionText);
        imageView = view.findViewById(ViewIds.image);
        // getCornerRadius needs context, which the constructor sets before calling initViews.
        requestOptions = RequestOptions.bitmapTransform(new CornerTransform(context, getCornerRadius(),
                CornerTransform.CornerPosition.BOTTOM_RIGHT));
        requestOptions
                = requestOptions.placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder);
    }

    /**
     * Returns the same view that setSubtitle writes, so callers can act on it outside bind.
     */
    public View getSubtitleView() {
        return subtitleText;
    }

    public View getView() {
        return view;
    }

    public void setSubtitle(String s) {
        subtitleText.setText(s);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            setTitle(uiModel.title);
            // Texts are set unchecked, so null fields blank their views.
            setSubtitle(uiModel.subtitle);
            Glide.with(imageView.getContext())
                    .load(uiModel.imageUrl)
                    .apply(requestOptions)
                    .into(imageView);
            ColorThemeModel theme = uiModel.colorTheme;
            if (theme != null && Utils.isValidColor(theme.colorOne) && Utils.isValidColor(theme.colorTwo)
                    && Utils.isValidColor(theme.colorFour)) {
                // A theme with a colour that Color.parseColor cannot read gets the default styles.
                // colorThree is not read on this card.
                titleText.setTextColor(Color.parseColor(theme.colorTwo));
                // colorTwo colours the title, colorFour the second line and colorOne the
                // background.
                subtitleText.setTextColor(Color.parseColor(uiModel.colorTheme.colorFour));
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(Utils.dpToPx(context, 6.0F));
                shape.setColor(Color.parseColor(uiModel.colorTheme.colorOne));
                // Layers draw in array order: the cardBaseLayer drawable below, and the rounded
                // colorOne rectangle on top.
                final Drawable[] drawables = {
                        context.getResources().getDrawable(DrawableRes.cardBaseLayer),
                        shape
                };
                LayerDrawable layered = new LayerDrawable(drawables);
                view.setBackgroundDrawable(layered);
            } else {
                // Defaults overwrite colours an earlier themed bind set on a reused view; the
                // second line takes the cardSecondary style.
                titleText.setTextAppearance(context, DesignStyles.cardTitle);
                subtitleText.setTextAppearance(context, DesignStyles.cardSecondary);
                view.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.cardBackground));
            }
        }
    }


    /**
     * A null colorTheme selects the default styles.
     */
    public static class UiModel {

        public String title, subtitle, imageUrl;
        public ColorThemeModel colorTheme;
    }


}
