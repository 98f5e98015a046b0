/*
 * Binds a feedback card with title, subtitle, rating, a main and a left image, an optional colour
 * theme and an optional banner. initViews finds the views once and builds centre-crop,
 * rounded-corner Glide options. Each bind loads both images with their own placeholders, links the
 * main image's right edge to the left image through a ConstraintSet, and resizes the left image.
 * It then picks themed or default colours and rebuilds the banner. Because bind resets badge,
 * count, styles and banner every time, a reused view keeps none of these from an earlier model.
 */
package daltetia.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.BannerInfoView;
import daltetia.BannerInfoViewType1;
import daltetia.feedback.RatingBar;
import daltetia.model.CategoryInfo;
import daltetia.model.ColorThemeModel;
import daltetia.utils.Utils;

import java.util.List;

public class FeedbackCard {

    private AppCompatImageView leftImage, mainImage, badgeImage;
    private AppCompatTextView titleText, countText, subtitleText;
    private RatingBar ratingBar;
    private RequestOptions requestOptions;
    private FrameLayout bannerContainer;
    private final Context context;
    private final View view;


    public FeedbackCard(@NonNull View view) {
        this.view = view;
        this.context = view.getContext();
        initViews();
    }

    /**
     * Creates a new BannerInfoViewType1 for each bind. The colour strings are passed on unparsed,
     * and the corner radius is the fixed value 6.
     */
    private View buildBanner(UiModel uiModel) {
        BannerInfoView bannerInfoView = new BannerInfoViewType1(context);
        CategoryInfo.BannerInfo info = new CategoryInfo.BannerInfo();
        info.text = uiModel.bannerText;
        info.textColor = uiModel.bannerTextColor;
        info.iconUrl = uiModel.bannerIconUrl;
        info.backgroundColor = uiModel.bannerBackgroundColor;
        info.cornerRadius = 6;
        bannerInfoView.bind(info);
        return bannerInfoView.getView();
    }

    private void initViews() {
        titleText = view.findViewById(ViewIds.title);
        // subtitleText is the view with the header id, so the model's subtitle appears there.
        subtitleText = view.findViewById(ViewIds.header);
        leftImage = view.findViewById(ViewIds.leftImage);
        mainImage = view.findViewById(ViewIds.mainImage);
        badgeImage = view.findViewById(ViewIds.badgeImage);
        ratingBar = view.findViewById(ViewIds.ratingBar);
        countText = view.findViewById(ViewIds.countText);
        bannerContainer = view.findViewById(ViewIds.bannerContainer);
        // Centre-crop runs first, then the corners are rounded by the imageCornerRadius dimension,
        // a pixel value cut to an int.
        requestOptions = new RequestOptions().transform(
                new CenterCrop(),
                new RoundedCorners((int) context.getResources().getDimension(Dimens.imageCornerRadius)));
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public View getView() {
        return view;
    }

    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            titleText.setText(uiModel.title);
            subtitleText.setText(uiModel.subtitle);
            ratingBar.setRating(uiModel.rating);
            // Both loads share requestOptions, but each sets its own placeholder and error
            // drawable, which also appears when the URL is null or fails to load.
            Glide.with(mainImage.getContext())
                    .load(uiModel.imageUrl)
                    .apply(requestOptions.placeholder(DrawableRes.mainImagePlaceholder).error(DrawableRes.mainImagePlaceholder))
                    .into(mainImage);
            mainImage.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.VISIBLE);
            // Badge and count are hidden on every bind, whatever the model holds.
            badgeImage.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            // Align the main image's right edge with the left image's right edge
            ConstraintLayout constraintLayout = view.findViewById(ViewIds.feedbackLayout);
            // clone copies the layout's current constraints, so applyTo changes only the one
            // right-edge link.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(ViewIds.mainImage, ConstraintSet.RIGHT, ViewIds.leftImage,
                    ConstraintSet.RIGHT, 0);
            constraintSet.applyTo(constraintLayout);
            // Sizes come from dimension resources in pixels and are cut to whole ints.
            leftImage.getLayoutParams().width =
                    (int) context.getResources().getDimension(Dimens.leftImageWidth);
            leftImage.getLayoutParams().height =
                    (int) context.getResources().getDimension(Dimens.leftImageHeight);
            Glide.with(leftImage.getContext())
                    .load(uiModel.leftImageUrl)
                    .apply(requestOptions.placeholder(DrawableRes.leftImagePlaceholder).error(DrawableRes.leftImagePlaceholder))
                    .into(leftImage);
            ColorThemeModel theme = uiModel.colorTheme;
            if (theme != null && Utils.isValidColor(theme.colorOne) && Utils.isValidColor(theme.colorTwo)
                    && Utils.isValidColor(theme.colorThree)) {
                // A theme with a colour that Color.parseColor cannot read gets the default styles.
                // colorOne fills the background, colorTwo the title, colorThree the subtitle.
                titleText.setTextColor(Color.parseColor(theme.colorTwo));
                subtitleText.setTextColor(Color.parseColor(uiModel.colorTheme.colorThree));
                // Background layers draw in array order: the cardBaseLayer drawable below, and a
                // rounded rectangle filled with colorOne on top.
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
                // Default styles and background replace any theme from an earlier bind, since text
                // colours and background would otherwise persist.
                titleText.setTextAppearance(context, DesignStyles.cardTitle);
                subtitleText.setTextAppearance(context, DesignStyles.feedbackSubtitle);
                view.setBackgroundDrawable(
                        context.getResources().getDrawable(DrawableRes.cardBackground));
            }
            // Cleared before the check, so the container holds at most one banner after a bind,
            // and none when bannerText is empty.
            bannerContainer.removeAllViews();
            if (Utils.hasText(uiModel.bannerText)) {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.addView(buildBanner(uiModel));
            } else {
                bannerContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * rating starts at 0.0; the four banner strings feed buildBanner and are used only when
     * bannerText has text.
     */
    public static class UiModel {
        public String title, subtitle, imageUrl, leftImageUrl;
        public ColorThemeModel colorTheme;
        public Integer badgeCount;
        public List<String> tags;
        public float rating = 0.0f;
        public String bannerText, bannerIconUrl, bannerTextColor, bannerBackgroundColor;
    }

}
