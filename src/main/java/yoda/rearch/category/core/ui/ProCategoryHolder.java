/*
 * Binds one cab category card from a UiModel and animates the card between its selected and
 * unselected looks. bind fills the text and image views and stores state for later: the default
 * and selected descriptions, the option list, the more-info flag and whether an assured strip
 * exists. updateSelectionState then reads that stored state to swap descriptions, resize the cab
 * icon, toggle clickability, and expand or collapse the strip of up to four option items.
 * setCardState applies the icon size at once, then calls updateSelectionState without animation.
 * Selection itself is kept as rootLayout's selected flag, which isCategorySelected reads back.
 */
package yoda.rearch.category.core.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;

import daltetia.AssuredInfoLayout;
import daltetia.cabcategory.DefaultCabCategory;
import daltetia.cabcategory.SectionType;
import daltetia.loaders.NoCabsLoader;
import daltetia.model.OptionModel;
import daltetia.utils.Utils;

import java.util.ArrayList;

import yoda.utils.ObjectsUtils;

public class ProCategoryHolder extends DefaultCabCategory {
    /**
     * Text shown when unselected, or when selected but selectedDescription is empty; set only by
     * bind.
     */
    private String defaultDescription;
    private String selectedDescription;
    /**
     * Pixel width shared among the option items; see populateProCategories.
     */
    private int totalWidth;
    /**
     * Read by updateSelectionState, so the info icon appears only when the card is selected and
     * this is true.
     */
    private boolean infoVisible;
    private AppCompatTextView priceText;
    private AppCompatTextView strikeFareText;
    private AppCompatTextView nameText;
    private AppCompatTextView etaText;
    private AppCompatTextView newBannerText;
    private AppCompatTextView descriptionText;
    private NoCabsLoader noCabsLoader;
    private Context context;
    private View categoryClickView;
    private View pricingClickView;
    private AppCompatImageView cabImage;
    private AppCompatImageView cabBackgroundImage;
    private AppCompatImageView infoImage;
    private AppCompatImageView surchargeImage;
    /**
     * Icon sizes in pixels, read from dimension resources once in the constructor; the selected
     * pair is the larger target for animateSize.
     */
    private int iconHeight;
    private int iconWidth;
    private int selectedIconHeight;
    private int selectedIconWidth;
    private ConstraintLayout rootLayout;
    /**
     * Options kept so updateSelectionState can decide whether the option strip may expand.
     */
    private ArrayList<OptionModel> proCategories;
    private ArrayList<String> proCategoryLabels;
    private LinearLayout proCategoryLayout;
    private LinearLayout assuredInfoStrip;
    private AssuredInfoLayout assuredInfoLayout;
    /**
     * Set by bind and read by updateSelectionState, so the assured strip stays hidden while the
     * card is unselected even when bind had shown it.
     */
    private boolean assuredInfoShown=false;

    /**
     * getDimension returns a float, and the cast truncates it to whole pixels. The option strip
     * and assured strip start hidden until bind and a selected state reveal them.
     */
    public ProCategoryHolder(final View view, final int totalWidth) {
        this.context = view.getContext();
        this.totalWidth = totalWidth;
        selectedIconHeight = (int) context.getResources().getDimension(R.dimen.cab_icon_selected_height);
        selectedIconWidth = (int) context.getResources().getDimension(R.dimen.cab_icon_selected_width);
        iconHeight = (int) context.getResources().getDimension(R.dimen.cab_icon_height);
        iconWidth = (int) context.getResources().getDimension(R.dimen.cab_icon_width);
        nameText = view.findViewById(R.id.cab_category_name);
        priceText = view.findViewById(R.id.cab_price);
        strikeFareText = view.findViewById(R.id.strike_fare_text);
        etaText = view.findViewById(R.id.cab_eta);
        newBannerText = view.findViewById(R.id.new_banner);
        descriptionText = view.findViewById(R.id.cab_category_description);
        noCabsLoader = view.findViewById(R.id.no_cabs_view);
        categoryClickView = view.findViewById(R.id.category_click);
        pricingClickView = view.findViewById(R.id.pricing_click);
        cabImage = view.findViewById(R.id.cab_image);
        cabBackgroundImage = view.findViewById(R.id.cab_background_image);
        cabBackgroundImage.setImageResource(R.color.dk_transparent);
        infoImage = view.findViewById(R.id.img_info);
        surchargeImage = view.findViewById(R.id.img_surcharge);
        rootLayout = view.findViewById(com.razorpay.R.id.parent);
        proCategoryLayout = view.findViewById(R.id.pro_category_layout);
        assuredInfoStrip= view.findViewById(R.id.assured_info_strip);
        assuredInfoStrip.setVisibility(View.GONE);
        proCategoryLayout.setVisibility(View.GONE);
        assuredInfoLayout = view.findViewById(R.id.assured_info_layout);
    }
    private void setCategoryData(ArrayList<OptionModel> proStandard, ArrayList<String> labels) {
        proCategories = proStandard;
        proCategoryLabels = labels;
    }

    /**
     * Cancels only a view Animation attached through startAnimation; the isSelected argument is
     * not read.
     */
    private void clearProAnimation(boolean isSelected) {
        if(proCategoryLayout.getAnimation()!=null){
            proCategoryLayout.getAnimation().cancel();
            proCategoryLayout.clearAnimation();
        }
    }

    /**
     * Expands only when selected, there are options, and populateProCategories has added children.
     * If the strip is already visible, nothing restarts, so repeated selected calls are harmless.
     * Any other case hides it at once, without animation.
     */
    private void animateProLayout(boolean isSelected, ArrayList<OptionModel> categories) {
        if (isSelected && Utils.hasItems(categories) && proCategoryLayout.getChildCount() > 0) {
            if (proCategoryLayout.getVisibility() != View.VISIBLE) {
                proCategoryLayout.setVisibility(View.VISIBLE);
                // The strip is measured without constraints so its natural height is known before
                // the height animation starts from zero.
                proCategoryLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Expands the layout from zero to its measured height
                ValueAnimator pickUpTimeSlideUpAnimator = ValueAnimator.ofInt(0, proCategoryLayout.getMeasuredHeight());
                pickUpTimeSlideUpAnimator.setDuration(300);
                // Each frame writes the animated height into the layout params; after the last
                // frame the height stays at the measured value.
                pickUpTimeSlideUpAnimator.addUpdateListener(this::applyAnimatedHeight);
                pickUpTimeSlideUpAnimator.start();
                fadeInProLayout();
            }
        } else {
            proCategoryLayout.setVisibility(View.GONE);
        }
    }

    private void setDetailText(String info) {
        defaultDescription = info;
    }

    private void setBadgeDrawable(Drawable drawable) {
        if (drawable != null) {
            infoImage.setImageDrawable(drawable);
        }
    }

    /**
     * The same colour is passed as both the multiply and the add value of the LightingColorFilter
     * to tint the tag background. Color.parseColor throws IllegalArgumentException on a malformed
     * hex string. With no hex string, the drawable keeps its own colour.
     */
    private void setBadgeStyle(boolean isNewProduct, String hexCode) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_new_tag);
        if (Utils.hasText(hexCode)) {
            drawable.setColorFilter(new LightingColorFilter(Color.parseColor(hexCode), Color.parseColor(hexCode)));
        }
        newBannerText.setBackgroundDrawable(drawable);
        newBannerText.setContentDescription("\n New");
        newBannerText.setVisibility(isNewProduct ? View.VISIBLE : View.GONE);
    }

    private void setSelectedDetail(String info) {
        selectedDescription = info;
    }

    /**
     * Only the width is compared, so a card whose width already matches the target is left
     * untouched even if its height differs. For example, selecting an icon at iconWidth animates
     * width and height up to the selected pair over 300 ms.
     */
    private void applyStandardImageSize(boolean isCategorySelected) {
        ConstraintLayout.LayoutParams cabImageLayoutParams = (ConstraintLayout.LayoutParams) cabImage.getLayoutParams();
        if (isCategorySelected) {
            if (cabImageLayoutParams.width != selectedIconWidth) {
                animateSize(cabImage, cabImageLayoutParams.width, selectedIconWidth, cabImageLayoutParams.height,
                        selectedIconHeight);
            }
        } else {
            if (cabImageLayoutParams.width != iconWidth) {
                if (ViewCompat.isLaidOut(cabImage)) {
                    animateSize(cabImage, cabImageLayoutParams.width, iconWidth, cabImageLayoutParams.height, iconHeight);
                } else {
                    cabImage.getLayoutParams().height = iconHeight;
                    cabImage.getLayoutParams().width = iconWidth;
                }
            }
        }
    }

    private void updateSelectionImage(boolean isSelected) {
        cabBackgroundImage.setImageResource(isSelected ? R.drawable.icr_pro_category_selected_bg : R.color.dk_transparent);
        cabBackgroundImage.setSelected(isSelected);
    }

    private void setMoreInfoAvailable(boolean isMoreInfoAvailable) {
        infoVisible = isMoreInfoAvailable;
    }

    public static int getLayoutResId() {
        return R.layout.category_pro_template_layout;
    }

    /**
     * Static accessor used by the anonymous listener in setDescription to reach descriptionText.
     */
    static AppCompatTextView getDescriptionView(ProCategoryHolder cabCategoryHolder) {
        return cabCategoryHolder.descriptionText;
    }

    /**
     * The fade starts 250 ms in and lasts 200 ms, so it ends about 150 ms after the 300 ms height
     * expansion.
     */
    private void fadeInProLayout() {
        if (proCategoryLayout != null) {
            proCategoryLayout.setAlpha(0.2f);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(proCategoryLayout, "alpha", 0.2f, 1f);
        objectAnimator.setStartDelay(250);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * The weightSum argument is a pixel width, not a weight. The view is inflated without a
     * parent, so its size is set explicitly: that width by the dk_const_56 height. Glide shows the
     * placeholder while loading and on error; with no image URL, the icon keeps the layout's
     * default.
     */
    private View createProItemView(OptionModel option, int weightSum) {
        View view = LayoutInflater.from(context).inflate(R.layout.pro_category_item_layout, null, false);
        view.setLayoutParams(new ConstraintLayout.LayoutParams(weightSum,
                (int) view.getResources().getDimensionPixelSize(R.dimen.dk_const_56)));
        AppCompatTextView title = view.findViewById(R.id.pro_category_title);
        title.setText(option.text);
        AppCompatImageView icon = view.findViewById(R.id.pro_category_image);
        if (ObjectsUtils.isNotEmpty(option.imageUrl)) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.background_fill_new)
                    .error(R.drawable.background_fill_new);
            Glide.with(context).load(option.imageUrl).apply(requestOptions).into(icon);
        }
        return view;
    }

    @Override
    public boolean isCategorySelected() {
        return rootLayout.isSelected();
    }

    /**
     * Existing children are removed first, so rebinding never stacks duplicates. Each item gets
     * totalWidth divided by the item count, capped at four. For example, totalWidth 1000 with 3
     * options gives 333 px each; with 6 options each gets 250 px and only the first four are
     * added.
     */
    public void populateProCategories(ArrayList<OptionModel> proCategories) {
        if (proCategoryLayout != null) {
            proCategoryLayout.removeAllViews();
        }
        if (proCategories != null && !proCategories.isEmpty()) {
            int weightSum = totalWidth / Math.min(proCategories.size(), 4);
            // At most four items are shown
            for (int i = 0; i < proCategories.size(); i++) {
                if (i == 4) {
                    break;
                }
                proCategoryLayout.addView(createProItemView(proCategories.get(i), weightSum));
            }
        }
    }

    public void setCategoryName(String title) {
        if (Utils.hasText(title)) {
            nameText.setText(title);
        }
    }

    /**
     * setOnClickListener makes these views clickable. updateSelectionState must run afterwards to
     * turn clickability off for an unselected card, so that taps are ignored until the card is
     * selected.
     */
    public void setClickListener(final DefaultCabCategory.OnActionListener listener) {
        pricingClickView.setOnClickListener(v -> onPricingClicked(listener, v));
        categoryClickView.setOnClickListener(v -> onCategoryClicked(listener, v));
    }

    /**
     * Reports PRICING to the listener; a null listener makes the tap a no-op.
     */
    private static void onPricingClicked(OnActionListener listener, View v) {
        if (listener != null) {
            listener.onActionSelected(SectionType.PRICING);
        }
    }

    private static void onCategoryClicked(OnActionListener listener, View v) {
        if (listener != null) {
            listener.onActionSelected(SectionType.CATEGORY);
        }
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = proCategoryLayout.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        proCategoryLayout.setLayoutParams(layoutParams);
    }

    /**
     * The selected description is used only when it is non-empty; otherwise the default
     * description is set without animation. The remaining steps follow the same isSelected value,
     * so icon, background, clickability, info icon and both strips stay in step.
     */
    @Override
    public void updateSelectionState(final boolean isSelected, boolean animate) {
        if (isSelected && !TextUtils.isEmpty(selectedDescription)) {
            if (animate) {
                setDescription(selectedDescription, true);
            } else {
                setDescription(selectedDescription, false);
            }
        } else {
            setDescription(defaultDescription, false);
        }
        updateSelectionImage(isSelected);
        cabImage.setSelected(isSelected);
        rootLayout.setSelected(isSelected);
        applyStandardImageSize(isSelected);
        pricingClickView.setClickable(isSelected);
        categoryClickView.setClickable(isSelected);
        infoImage.setVisibility(isSelected && infoVisible ? View.VISIBLE : View.GONE);
        infoImage.setContentDescription("More Information");
        animateProLayout(isSelected, proCategories);
        assuredInfoStrip.setVisibility((isSelected&&assuredInfoShown) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setMainImage(final Drawable productImage) {
        if (productImage != null) {
            cabImage.setImageDrawable(productImage);
        } else {
            cabImage.setImageResource(R.color.dk_transparent);
        }
    }

    /**
     * The parameter named position holds the description text. Visibility is set from the new text
     * at once. The fade runs only when the current text is non-empty and differs from the new one.
     */
    public void setDescription(final String position, final boolean animate) {
        descriptionText.setTextColor(context.getResources().getColor(R.color.dk_gray_8C));
        descriptionText.setVisibility(TextUtils.isEmpty(position) ? View.GONE : View.VISIBLE);
        if (animate && !TextUtils.isEmpty(descriptionText.getText()) && !descriptionText.getText().toString().equals(position)) {
            // Fades out over 200 ms, then repeats in reverse to fade back in. The text is swapped
            // in onAnimationRepeat, while the view is fully transparent, so the change is hidden;
            // the whole effect takes 400 ms.
            final Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    getDescriptionView(ProCategoryHolder.this).setText(position);
                }
            });
            descriptionText.startAnimation(anim);
        } else {
            descriptionText.setText(position);
        }
    }

    @Override
    public void setSecondaryImage(Drawable secondaryImage) {
        if (secondaryImage != null) {
            surchargeImage.setImageDrawable(secondaryImage);
            surchargeImage.setVisibility(View.VISIBLE);
        } else {
            surchargeImage.setImageDrawable(null);
            surchargeImage.setVisibility(View.GONE);
        }

    }

    /**
     * Shares strikeFareText with setStrikePrice. This variant renders HTML and removes the
     * strike-through background, and bind prefers it whenever HTML is supplied.
     */
    @Override
    public void setOldPrice(final String price) {
        if (price != null) {
            strikeFareText.setVisibility(View.VISIBLE);
            strikeFareText.setBackground(null);
            strikeFareText.setText(Html.fromHtml(price), TextView.BufferType.SPANNABLE);
        } else {
            strikeFareText.setVisibility(View.GONE);
        }
    }

    /**
     * The margin is written into the existing params object; it applies on the next layout pass.
     */
    @Override
    public void setCardBottomMargin(boolean add) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        if (add) {
            marginLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dk_margin_8);
        } else {
            marginLayoutParams.bottomMargin = 0;
        }
    }

    /**
     * Prefixes a bullet to non-empty text, so "5 min" becomes " • 5 min". Null or empty input is
     * set as it is, which clears the field.
     */
    @Override
    public void setEtaText(final String eta) {
        String formattedEta = eta;
        if (Utils.hasText(eta)) {
            formattedEta = " \u2022 " + eta;
        }
        etaText.setText(formattedEta);
    }

    /**
     * Null or empty input keeps whatever price text was set before.
     */
    @Override
    public void setPriceText(final String price) {
        if (Utils.hasText(price)) {
            priceText.setText(price);
        }
    }

    /**
     * Any running icon Animation is cancelled before the size is written. Otherwise its next frame
     * would overwrite the directly set size with an interpolated one.
     */
    @Override
    public void setCardState(final boolean isSelected) {
        Animation cabImageAnimation = cabImage.getAnimation();
        if (cabImageAnimation != null) {
            cabImageAnimation.cancel();
            cabImage.clearAnimation();
        }
        if (isSelected) {
            cabImage.getLayoutParams().height = selectedIconHeight;
            cabImage.getLayoutParams().width = selectedIconWidth;
        } else {
            cabImage.getLayoutParams().height = iconHeight;
            cabImage.getLayoutParams().width = iconWidth;
        }
        clearProAnimation(isSelected);
        cabImage.requestLayout();
        updateSelectionState(isSelected, false);
    }

    @Override
    public void setStrikePrice(final String originalPrice) {
        if (originalPrice != null) {
            strikeFareText.setVisibility(View.VISIBLE);
            strikeFareText.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.strike_thru_grey));
            strikeFareText.setText(originalPrice);
        } else {
            strikeFareText.setVisibility(View.GONE);
        }
    }

    /**
     * The dash replaces the ETA text. bind calls this after setEtaText, so that order is what lets
     * the dash win for unavailable cards.
     */
    @Override
    public void setUnavailable(boolean isUnavailable) {
        if (isUnavailable) {
            nameText.setTextColor(context.getResources().getColor(R.color.dk_gray_8C));
            etaText.setText(" \u2014");
            rootLayout.setEnabled(false);
        } else {
            rootLayout.setEnabled(true);
            nameText.setTextColor(context.getResources().getColor(R.color.dk_black_1E));
        }
    }

    /**
     * Linear interpolation per frame: from 100 to 140 px, at interpolatedTime 0.5 the size is 100
     * + 40 * 0.5 = 120. Math.abs keeps the written sizes non-negative. willChangeBounds returning
     * true tells the framework the view's bounds change during the animation.
     */
    @Override
    public void animateSize(final View view, final int startWidth, final int endWidth, final int startHeight, final int endHeight) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                newHeight = Math.abs(newHeight);
                int newWidth = (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
                newWidth = Math.abs(newWidth);
                view.getLayoutParams().height = newHeight;
                view.getLayoutParams().width = newWidth;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        view.startAnimation(a);
    }

    /**
     * Only stores and fills content. Selection-dependent visibility waits for
     * updateSelectionState, which can hide the assured strip shown here when the card is
     * unselected.
     */
    @Override
    public void bind(UiModel inputModel) {
        if (Utils.hasText(inputModel.title)) {
            rootLayout.setClickable(true);
        }
        setCategoryName(inputModel.title);
        setBadgeStyle(inputModel.newBadgeVisible, inputModel.colorHex);
        setDetailText(inputModel.detailText);
        setSelectedDetail(inputModel.selectedDetail);
        setMainImage(inputModel.mainImage);
        setEtaText(inputModel.etaValue);
        setPriceText(inputModel.price);
        // A non-null HTML old price wins; otherwise setStrikePrice handles oldPrice, hiding the
        // strike view when it is null.
        if (inputModel.oldPriceHtml != null) {
            setOldPrice(inputModel.oldPriceHtml);
        } else {
            setStrikePrice(inputModel.oldPrice);
        }
        if(Utils.hasText(inputModel.assuredTitle)) {
            assuredInfoShown = true;
            assuredInfoStrip.setVisibility(View.VISIBLE);
            assuredInfoLayout.bindInfo(inputModel.assuredTitle,inputModel.assuredSubtitle,R.drawable.icr_info_grey_background);
        }else{
            assuredInfoShown = false;
            assuredInfoStrip.setVisibility(View.GONE);
        }
        // When both items and tags are null, the stored options and the strip's children from an
        // earlier bind are left as they were.
        if (inputModel.items != null || inputModel.tags != null) {
            setCategoryData(inputModel.items, inputModel.tags);
            populateProCategories(inputModel.items);
        }
        setSecondaryImage(inputModel.secondaryIcon);
        if (inputModel.badgeDrawable != null)
            setBadgeDrawable(inputModel.badgeDrawable);
        setMoreInfoAvailable(inputModel.moreInfoEnabled);
        if (inputModel.actionListener != null) {
            setClickListener(inputModel.actionListener);
        }
        // The loader shows only while loading, with no ETA yet, for an available category. For
        // example, loading with ETA "3 min" hides it.
        if (inputModel.loading && TextUtils.isEmpty(inputModel.etaValue) && !inputModel.unavailable) {
            noCabsLoader.show();
        } else {
            noCabsLoader.hide();
        }
        setUnavailable(inputModel.unavailable);
    }

    @Override
    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(nameText.getText());
    }
}
