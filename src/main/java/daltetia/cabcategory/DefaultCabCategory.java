/*
 * Drives one vehicle category card: bind fills the card's text, prices, badges, offers, banner,
 * upsell, seat choice and spoken description from a UiModel, and records flags about what content
 * exists. updateSelectionState or setCardState then switches the card between its collapsed and
 * selected looks. They resize the image, restyle the ETA, enable the tap targets, and show each
 * optional row only when the card is selected and that row has content. For the prime plus
 * category, a Lottie intro plays, delayed two seconds on the first image bind, and then loops.
 * Clicks and seat changes leave through the listener interfaces. The expected order is the view
 * constructor with a root inflated from getLayoutResId, then bind, then a selection call.
 */
package daltetia.cabcategory;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.StringIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.AssuredInfoLayout;
import daltetia.BannerInfoView;
import daltetia.loaders.NoCabsLoader;
import daltetia.model.CategoryInfo;
import daltetia.model.OptionModel;
import daltetia.model.SeatSelectionModel;
import daltetia.upsell.UpsellView;
import daltetia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Holds one card's views, found once in the view constructor, plus the per-bind state that
 * updateSelectionState reads later; the same instance can be rebound with new models.
 */
public class DefaultCabCategory {

    private final NoCabsLoader loader;
    private final View categoryTapTarget;
    private final View pricingTapTarget;
    private final View categoryInfoTapTarget;
    private final ShimmerFrameLayout shimmerLayout;
    private final LottieAnimationView primeAnimation;
    private final AppCompatImageView merchandisingIcon;
    private final AppCompatTextView merchandisingText;
    /**
     * Subtitle shown when the card is not selected, or when selectedDetail is empty.
     */
    private String detailText;
    private CategoryInfo.UpsellInfo upsellInfo;
    /**
     * Subtitle swapped in when the card is selected; if empty, detailText stays in place.
     */
    private String selectedDetail;
    private String categoryId;
    /**
     * Copied from UiModel.promoFlag; while true, isPrimePlus returns false even for the prime plus
     * category, so the plain image is used.
     */
    private boolean primeHidden;
    /**
     * Created lazily by schedulePrimeAnimation and set back to null by cancelDelayedAnimation, so
     * null means no delayed intro is pending.
     */
    private Handler handler;
    // Set only by the view constructor; the first prime image bind delays the animation
    private boolean firstBind;
    private final Context context;
    /**
     * Image sizes in pixels, read once from dimension resources; the expanded pair applies when
     * selected and the collapsed pair otherwise, and the widths decide whether a resize is needed.
     */
    private final int expandedHeight;
    private final int expandedWidth;
    private final int collapsedHeight;
    private final int collapsedWidth;
    private final ConstraintLayout rootLayout;
    private final AppCompatTextView titleText;
    private final AppCompatTextView newBadge;
    private final AppCompatTextView subtitleText;
    private final AppCompatTextView priceText;
    private final AppCompatTextView oldPriceView;
    private final AppCompatTextView oldPriceAltView;
    private final AppCompatTextView etaText;
    private final AppCompatImageView mainImage;
    private final AppCompatImageView selectionIcon;
    private final LinearLayout itemContainer;
    private final LinearLayout templateContainer;
    private final AppCompatTextView labelText;
    private final LinearLayout upsellContainer;
    private final RadioGroup seatRadioGroup;
    private final RadioButton seatOneButton;
    private final RadioButton seatTwoButton;
    private final AppCompatImageView moreInfoIcon;
    private final AppCompatImageView extraIcon;
    private final AppCompatImageView primaryBadge;
    private final AppCompatImageView secondaryBadge;
    private final AppCompatImageView statusBadge;
    private final AppCompatImageView flagIcon;
    private final AppCompatTextView moreInfoText;
    private final ConstraintLayout cardLayout;
    private final LinearLayout infoRow;
    private final AssuredInfoLayout assuredInfo;
    private final LinearLayout textOffersContainer;
    private final FrameLayout bannerContainer;
    /**
     * Receives seat choices from seatCheckedListener, which calls it without a null check, so it
     * must be set before the user can change the radio group.
     */
    private OnSeatSelectedListener seatListener;
    /**
     * Attached by setSeatListener and at the end of bindSeatSelection, and detached while
     * bindSeatSelection checks buttons, so programmatic checks do not report a choice.
     */
    RadioGroup.OnCheckedChangeListener seatCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // 1 for the first seat option, 2 for the second, 0 when none is checked
            int seatCount = 0;
            if (seatOneButton.isChecked()) {
                seatCount = 1;
            } else if (seatTwoButton.isChecked()) {
                seatCount = 2;
            }

            seatListener.onSeatSelected(seatCount);
        }
    };
    /**
     * Promo text from the last bind; it picks which strike price view and which badge view are
     * used, and it is shown under the card only when selected.
     */
    private String promoText;
    /**
     * Spoken form of the old price, "Old Price " plus the value, or empty; setSubtitle and
     * setOfferItems insert it into the card's content description.
     */
    private String oldPriceDescription;
    private boolean primePresent;
    /**
     * Set when the intro starts and not reset in this class, so the intro plays at most once per
     * instance.
     */
    private boolean primeAnimationStarted =false;
    /**
     * These four flags record, during bind, whether seat options, assured info, a banner and the
     * more-info icon exist, so updateSelectionState can show each one only when the card is also
     * selected.
     */
    private boolean hasSeatOptions;
    private boolean assuredInfoPresent = false;
    private boolean hasBanner = false;
    private boolean moreInfoAvailable;
    {
        // Starts as an empty string so the description builders receive a string, not null, before
        // any old price is bound.
        this.oldPriceDescription = "";
    }

    /**
     * Leaves every view reference null and every size zero, and firstBind stays false; only
     * methods that touch no view can be used on such an instance.
     */
    public DefaultCabCategory() {
        this.context = null;
        this.expandedHeight = 0;
        this.expandedWidth = 0;
        this.collapsedHeight = 0;
        this.collapsedWidth = 0;
        this.rootLayout = null;
        this.titleText = null;
        this.newBadge = null;
        this.subtitleText = null;
        this.priceText = null;
        this.oldPriceView = null;
        this.oldPriceAltView = null;
        this.etaText = null;
        this.mainImage = null;
        this.selectionIcon = null;
        this.itemContainer = null;
        this.templateContainer = null;
        this.labelText = null;
        this.upsellContainer = null;
        this.seatRadioGroup = null;
        this.seatOneButton = null;
        this.seatTwoButton = null;
        this.moreInfoIcon = null;
        this.extraIcon = null;
        this.primaryBadge = null;
        this.secondaryBadge = null;
        this.statusBadge = null;
        this.flagIcon = null;
        this.moreInfoText = null;
        this.cardLayout = null;
        this.infoRow = null;
        this.assuredInfo = null;
        this.textOffersContainer = null;
        this.bannerContainer = null;
        this.loader = null;
        this.categoryTapTarget = null;
        this.pricingTapTarget = null;
        this.categoryInfoTapTarget = null;
        this.shimmerLayout = null;
        this.primeAnimation = null;
        this.merchandisingIcon = null;
        this.merchandisingText = null;

    }

    /**
     * Receives PRICING from the pricing tap target and CATEGORY from both category tap targets.
     */
    public interface OnActionListener {
        void onActionSelected(SectionType selectedAction);
    }

    public interface OnBannerClickListener {
        void onBannerClicked();
    }

    /**
     * The seat id is 1 or 2 for the checked button, or 0 when neither is checked.
     */
    public interface OnSeatSelectedListener {
        void onSeatSelected(int seatId);
    }

    public interface OnInfoClickListener {
        void onInfoClicked();
    }

    public interface OnUpsellClickListener {
        void onUpsellClicked();
    }

    /**
     * Plain data holder read by bind; an empty title makes bind show the shimmer placeholder
     * instead of content, and promoFlag turns off the prime plus animation.
     */
    public static class UiModel {
        public boolean newBadgeVisible;
        public boolean loading;
        public boolean primaryBadgeVisible;
        public boolean unusedFlag;
        public boolean promoFlag;
        public boolean featuredVisible;
        public boolean infoIconVisible;
        public boolean unavailable;
        public boolean moreInfoEnabled;
        public String title;
        public String tagLine;
        public String colorHex;

        public String extraText;
        public String captionText;
        public String etaValue;
        public String price;
        public String oldPrice;
        public String oldPriceHtml;
        public String selectedDetail;
        public String detailText;
        public String promoTextValue;
        public String assuredTitle;
        public String assuredSubtitle;

        public String badgeText;
        public String footnote;
        public CategoryInfo.BannerInfo bannerInfo;
        public ArrayList<OptionModel> items;
        public ArrayList<String> tags;
        public Drawable secondaryIcon;
        public Drawable badgeDrawable;
        public Drawable mainImage;
        public OnBannerClickListener bannerClickListener;
        public OnUpsellClickListener upsellClickListener;
        public CategoryInfo.UpsellInfo upsellInfo;
        public OnSeatSelectedListener seatListenerCallback;
        public SeatSelectionModel seatSelection;
        public OnActionListener actionListener;
        public OnInfoClickListener infoClickListener;
        public TemplateData templateData;
        public HashMap<String, CategoryInfo.MerchandisingInfo> merchandisingMap;
        public String categoryId;
    }

    /**
     * Runs on the handler two seconds after the first prime plus image bind; showPrimeAnimation
     * also drops the handler.
     */
    private void onPrimeTimeout() {
        showPrimeAnimation();
    }

    /**
     * Visibility is the test for "shown": animateUpsell skips re-adding and re-animating while it
     * is visible, and trackUpsellShown reports only then.
     */
    private boolean isUpsellShown() {
        return upsellContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * A null listener makes the click a no-op; the clicked view is not used.
     */
    private static void notifyBannerClick(OnBannerClickListener bannerClickListener, View view) {
        if (bannerClickListener != null)
            bannerClickListener.onBannerClicked();
    }

    /**
     * Called on each animator frame; the value is an Integer because the animator was built with
     * ValueAnimator.ofInt, and setting the params again requests a new layout.
     */
    private void setUpsellHeight(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams layoutParams = upsellContainer.getLayoutParams();
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        upsellContainer.setLayoutParams(layoutParams);
    }

    /**
     * Builds the spoken card text, one line per non-empty part. For example, title "Mini", detail
     * "Compact", price "100-150" and ETA "5 min" give "Mini\nCompact\nPrice 100to150\n\nETA 5
     * min", because formatPrice ends in its own newline. setSubtitle later replaces this text when
     * selection is applied.
     */
    private void buildContentDescription(UiModel model, ArrayList<String> tags) {
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append(model.title).append("\n");

        if (!TextUtils.isEmpty(model.detailText))
            descriptionBuilder.append(model.detailText).append("\n");

        if (!TextUtils.isEmpty(model.price))
            descriptionBuilder.append(formatPrice(model.price)).append("\n");

        if (!TextUtils.isEmpty(model.etaValue)) {
            // An ETA that starts with a digit, such as "5 min", is read as "ETA 5 min"; others,
            // such as "__", are read unchanged.
            if (Character.isDigit(model.etaValue.charAt(0)))
                descriptionBuilder.append("ETA ").append(model.etaValue);
            else descriptionBuilder.append(model.etaValue);
        }

        // Tags are joined with a spaced bullet and added straight after the ETA part.
        if (Utils.hasItems(tags)) {
            descriptionBuilder.append(TextUtils.join("  •  ", tags));
            cardLayout.setContentDescription(descriptionBuilder.toString());
        } else {
            cardLayout.setContentDescription(descriptionBuilder.toString());
        }
    }

    private void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /**
     * Clears the template row, then adds one view only when the template has text;
     * updateSelectionState resets this row's visibility according to selection.
     */
    private void setTemplate(TemplateData data) {
        if (templateContainer != null) {
            templateContainer.removeAllViews();
            templateContainer.setVisibility(View.GONE);
        }
        if (data != null && Utils.isNotEmpty(data.getText())) {
            templateContainer.addView(createTemplateView(data));
            templateContainer.setVisibility(View.VISIBLE);
        } else templateContainer.setVisibility(View.GONE);
    }

    /**
     * The two badge views are exclusive: this one takes the requested visibility and the other is
     * hidden; bind picks which pair to use from promoText.
     */
    private void setPrimaryImageVisible(boolean visible) {
        this.primaryBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.secondaryBadge.setVisibility(View.GONE);
    }

    private void setSecondaryImageVisible(boolean visible) {
        this.secondaryBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.primaryBadge.setVisibility(View.GONE);
    }

    /**
     * Styles etaText; updateSelectionState passes either the selected or the normal ETA
     * appearance.
     */
    private void setNameTextAppearance(int resStyle) {
        this.etaText.setTextAppearance(context, resStyle);
    }

    /**
     * A null drawable leaves the icon's previous image in place.
     */
    private void setBadgeDrawable(Drawable badgeDrawable) {

        if (badgeDrawable != null) {
            this.moreInfoIcon.setImageDrawable(badgeDrawable);
        }
    }

    /**
     * Tints the badge background by passing the same parsed color as both the multiplier and the
     * additive term of a LightingColorFilter. A non-empty colorHex must be a string
     * Color.parseColor accepts, or it throws IllegalArgumentException; an empty value leaves the
     * drawable untinted.
     */
    private void setBadgeStyle(boolean visible, String colorHex) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.newBadgeBackground);
        if (Utils.isNotEmpty(colorHex)) {
            drawable.setColorFilter(new LightingColorFilter(Color.parseColor(colorHex), Color.parseColor(colorHex)));
        }
        this.newBadge.setBackgroundDrawable(drawable);
        this.newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setStatusBadgeVisible(boolean visible) {
        this.statusBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSelectedDetail(String selected1) {

        this.selectedDetail = selected1;
    }

    /**
     * Looks up every view under root once, reads the image sizes and hides the rows that
     * updateSelectionState later reveals for a selected card. The root must come from the layout
     * named by getLayoutResId, since each lookup result is used directly.
     */
    public DefaultCabCategory(View root) {
        this.firstBind = true;
        this.context = root.getContext();
        this.expandedHeight = (int) context.getResources().getDimension(Dimens.expandedImageHeight);
        this.expandedWidth = (int) context.getResources().getDimension(Dimens.expandedImageWidth);
        this.collapsedHeight = (int) context.getResources().getDimension(Dimens.collapsedImageHeight);
        this.collapsedWidth = (int) context.getResources().getDimension(Dimens.collapsedImageWidth);
        this.rootLayout = root.findViewById(ViewIds.rootLayout);
        this.titleText = root.findViewById(ViewIds.title);
        this.newBadge = root.findViewById(ViewIds.newBadge);
        this.subtitleText = root.findViewById(ViewIds.subtitle);
        this.priceText = root.findViewById(ViewIds.price);
        this.oldPriceView = root.findViewById(ViewIds.oldPrice);
        this.oldPriceAltView = root.findViewById(ViewIds.oldPriceAlt);
        this.etaText = root.findViewById(ViewIds.eta);
        this.loader = root.findViewById(ViewIds.loader);
        this.categoryTapTarget = root.findViewById(ViewIds.categoryTapTarget);
        this.pricingTapTarget = root.findViewById(ViewIds.pricingTapTarget);
        this.categoryInfoTapTarget=root.findViewById(ViewIds.categoryInfoTapTarget);

        this.shimmerLayout = root.findViewById(ViewIds.shimmer);
        this.mainImage = root.findViewById(ViewIds.mainImage);
        this.selectionIcon = root.findViewById(ViewIds.selectionIcon);
        // Unselected check icon until a selection is applied.
        this.selectionIcon.setImageResource(ColorRes.defaultImage);
        this.itemContainer = root.findViewById(ViewIds.itemContainer);
        this.templateContainer = root.findViewById(ViewIds.templateContainer);
        this.upsellContainer = root.findViewById(ViewIds.upsellContainer);
        this.labelText = root.findViewById(ViewIds.label);
        this.seatRadioGroup = root.findViewById(ViewIds.seatRadioGroup);
        this.seatOneButton = root.findViewById(ViewIds.seatOne);
        this.seatTwoButton = root.findViewById(ViewIds.seatTwo);
        this.moreInfoIcon = root.findViewById(ViewIds.moreInfoIcon);
        this.extraIcon = root.findViewById(ViewIds.extraIcon);
        this.primaryBadge = root.findViewById(ViewIds.primaryBadge);
        this.secondaryBadge = root.findViewById(ViewIds.secondaryBadge);
        this.statusBadge = root.findViewById(ViewIds.statusBadge);
        this.flagIcon = root.findViewById(ViewIds.flagIcon);
        this.moreInfoText = root.findViewById(ViewIds.moreInfoText);
        this.cardLayout = root.findViewById(ViewIds.cardLayout);
        this.infoRow = root.findViewById(ViewIds.infoRow);
        this.assuredInfo = root.findViewById(ViewIds.assuredInfo);
        // Hidden until bind and the selection state decide otherwise.
        infoRow.setVisibility(View.GONE);
        this.textOffersContainer = root.findViewById(ViewIds.textOffersContainer);
        textOffersContainer.setVisibility(View.GONE);
        itemContainer.setVisibility(View.GONE);
        templateContainer.setVisibility(View.GONE);
        upsellContainer.setVisibility(View.GONE);
        seatRadioGroup.setVisibility(View.GONE);
        this.bannerContainer = root.findViewById(ViewIds.bannerContainer);
        this.primeAnimation = root.findViewById(ViewIds.primeAnimation);

        this.merchandisingIcon = root.findViewById(ViewIds.merchandisingIcon);
        this.merchandisingText = root.findViewById(ViewIds.merchandisingText);
        // After the intro animation ends, switch to the looping one
        primeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears any view Animation on the Lottie view before loading the loop
                // composition.
                primeAnimation.clearAnimation();

                primeAnimation.setAnimation(StringIds.primePlusLoop);
                // INFINITE keeps the loop running; the intro ran with repeat count 0, so this end
                // callback follows its single pass.
                primeAnimation.setRepeatCount(ValueAnimator.INFINITE);

                primeAnimation.playAnimation();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Returns "ETA x\n" for a real value, for example "4 min" gives "ETA 4 min\n". Empty input or
     * the "__" placeholder from setUnavailable gives a single space, so no ETA is read out.
     */
    private String formatEta(String etaText) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(etaText) && !etaText.contains("__"))
            stringBuilder.append("ETA ").append(etaText).append("\n");
        else return " ";
        return stringBuilder.toString();
    }

    /**
     * Inflates the shared template item row. The text color applies only when Utils.isValidColor
     * accepts it. The image loads from the URL through Glide with the placeholder shown meanwhile,
     * or shows the placeholder alone. Inflating with no parent leaves layout params to the
     * container's addView.
     */
    private View createTemplateView(TemplateData data) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.categoryTemplateItem, null, false);
        AppCompatTextView title = view.findViewById(ViewIds.templateText);
        title.setText(data.getText());
        if (Utils.isNotEmpty(data.getTextColor())) {
            if (Utils.isValidColor(data.getTextColor())) {
                title.setTextColor(Color.parseColor(data.getTextColor()));
            }
        }
        AppCompatImageView itemImage = view.findViewById(ViewIds.templateImage);
        if (Utils.isNotEmpty(data.getImageUrl())) {
            Glide.with(context)
                    .load(data.getImageUrl()).apply(new RequestOptions().
                    placeholder(DrawableRes.templatePlaceholder)).into(itemImage);
        } else itemImage.setImageResource(DrawableRes.templatePlaceholder);
        return view;
    }

    /**
     * When selected with typed upsell info, adds a fresh upsell view and grows the container
     * height from 0 to upsellHeight pixels over 300 ms; otherwise the container is hidden. If the
     * container is already visible, nothing is added or animated, which is how setCardState's
     * instant add avoids a second animation.
     */
    private void animateUpsell(boolean animate, CategoryInfo.UpsellInfo upsellInfo) {
        if (animate && upsellInfo != null && upsellInfo.upsellType != null) {
            UpsellView upsellView = new UpsellView(upsellInfo, context);
            if (isUpsellShown())
                return;

            // Old children are removed so the container holds only the new upsell view.
            if (upsellContainer.getChildCount() > 0)
            {
                upsellContainer.removeAllViews();
            }
            upsellContainer.addView(upsellView.rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
                    .getDimensionPixelOffset(Dimens.upsellHeight)));
            upsellContainer.setVisibility(View.VISIBLE);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, context.getResources()
                    .getDimensionPixelOffset(Dimens.upsellHeight));
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(animator -> setUpsellHeight(animator));
            valueAnimator.start();
        } else {
            upsellContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an offer row from an OptionModel: literal text wins over the string resource, and
     * resource and image ids are used only when positive. The text color comes from CategoryUtils
     * for the option's colorType.
     */
    private View createItemView(OptionModel option) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.categoryTemplateItem, null, false);
        AppCompatTextView title = view.findViewById(ViewIds.templateText);
        if (Utils.isNotEmpty(option.text))
            title.setText(option.text);
        else if (option.textRes > 0)
            title.setText(context.getResources().getString(option.textRes));
        title.setTextColor(context.getResources().getColor(CategoryUtils.getTemplateColor(option.colorType)));
        AppCompatImageView itemImage = view.findViewById(ViewIds.templateImage);
        if (Utils.isNotEmpty(option.imageUrl)) {
            Glide.with(context)
                    .load(option.imageUrl).apply(new RequestOptions().
                    placeholder(DrawableRes.templatePlaceholder)).into(itemImage);
        } else if (option.imageRes > 0)
            itemImage.setImageResource(option.imageRes);
        return view;
    }

    /**
     * Builds the single tag line: offer text appearance, image hidden.
     */
    private View createTextItemView(String offersText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.categoryTemplateItem, null, false);
        AppCompatTextView title = view.findViewById(ViewIds.templateText);
        title.setTextAppearance(context, DesignStyles.offerTextAppearance);
        title.setText(offersText);
        AppCompatImageView itemImage = view.findViewById(ViewIds.templateImage);
        itemImage.setVisibility(View.GONE);
        return view;
    }


    /**
     * Layout to inflate for the root passed to the view constructor.
     */
    public static int getLayoutResId() {
        return LayoutIds.defaultCabCategory;
    }

    /**
     * Adds "\n New" to spoken text when the new badge is visible, otherwise nothing; since it
     * reads the badge's visibility, setBadgeStyle must run first in bind.
     */
    private String getNewLabel() {
        StringBuilder stringBuilder = new StringBuilder();

        if (newBadge.getVisibility() == View.VISIBLE) {

            stringBuilder.append("\n").append(" New");
            return stringBuilder.toString();
        } else {
            stringBuilder.append("");
        }

        return stringBuilder.toString();

    }


    /**
     * Turns a price into spoken form by replacing each hyphen with "to" and prefixing "Price". For
     * example, "100-150" gives "Price 100to150\n", and empty input gives a single space.
     */
    private String formatPrice(String priceText) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(priceText)) {
            stringBuilder.append("Price ").append(priceText.replace("-", "to")).append("\n");
        } else
            stringBuilder.append(" ");

        return stringBuilder.toString();
    }


    /**
     * Same hyphen replacement without a prefix; setSubtitle passes oldPriceDescription, so "Old
     * Price 200" gives "Old Price 200\n".
     */
    private String formatRange(String oldPriceView) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(oldPriceView)) {
            stringBuilder.append(oldPriceView.replace("-", "to")).append("\n");
        } else
            stringBuilder.append(" ");

        return stringBuilder.toString();
    }


    /**
     * Posts onPrimeTimeout two seconds later on a Handler bound to the current thread's Looper,
     * which that thread must have; an existing handler is reused.
     */
    private void schedulePrimeAnimation() {
        if(handler==null){
            handler=new Handler();
        }
        handler.postDelayed(DefaultCabCategory.this::onPrimeTimeout,2000L);
    }


    /**
     * Reads the selected flag that updateSelectionState sets on the card.
     */
    public boolean isCategorySelected() {
        return cardLayout.isSelected();
    }

    /**
     * Sends "upsell_shown" with the upsell type only when typed upsell info exists and the
     * container is visible; otherwise nothing is sent.
     */
    public void trackUpsellShown() {
        if (upsellInfo != null && upsellInfo.upsellType != null && isUpsellShown()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("upsell_type", upsellInfo.upsellType);
            Analytics.trackEvent("upsell_shown", map);
        }
    }

    /**
     * Applies the selected or collapsed look from state stored by bind, so bind must run first.
     * The subtitle becomes selectedDetail when selected and non-empty, fading only if isAnimate,
     * and detailText otherwise without a fade. Tap targets are clickable only while selected, and
     * each optional row shows only when selected and its content exists.
     */
    public void updateSelectionState(boolean isSelected, boolean isAnimate) {
        if (isSelected && !TextUtils.isEmpty(selectedDetail)) {
            if (isAnimate)
                setSubtitle(selectedDetail, true);
            else
                setSubtitle(selectedDetail, false);
        } else
            setSubtitle(this.detailText, false);
        updateSelectionImage(isSelected);
        mainImage.setSelected(isSelected);
        cardLayout.setSelected(isSelected);
        // Prime plus resizes the Lottie view; other categories resize the plain image, with true
        // meaning the expanded size.
        if(isPrimePlus())
            applyPrimeImageSize(isSelected);
        else
            applyStandardImageSize(isSelected);

        pricingTapTarget.setClickable(isSelected);
        categoryTapTarget.setClickable(isSelected);
        categoryInfoTapTarget.setClickable(isSelected);

        setNameTextAppearance(isSelected ? DesignStyles.etaSelectedTextAppearance : DesignStyles.etaTextAppearance);
        // The more-info icon needs both selection and the flag from bind.
        moreInfoIcon.setVisibility(isSelected && moreInfoAvailable ? View.VISIBLE : View.GONE);
        moreInfoIcon.setContentDescription("More Information");
        if (isSelected && Utils.isNotEmpty(promoText)) {
            moreInfoText.setVisibility(View.VISIBLE);
            moreInfoText.setText(promoText);
        } else {
            moreInfoText.setVisibility(View.GONE);
        }
        // Child counts are checked because setOfferItems and setTemplate can leave these rows
        // empty.
        itemContainer.setVisibility(isSelected && itemContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        templateContainer.setVisibility(isSelected && templateContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // animateUpsell hides the container when not selected.
        animateUpsell(isSelected, upsellInfo);
        seatRadioGroup.setVisibility(hasSeatOptions && isSelected ? View.VISIBLE : View.GONE);
        infoRow.setVisibility(isSelected && assuredInfoPresent ? View.VISIBLE : View.GONE);
        bannerContainer.setVisibility(isSelected && hasBanner ? View.VISIBLE : View.GONE);

    }

    /**
     * Selected: moves the ETA to the selected top margin and animates the Lottie view to the
     * expanded prime size if its width differs. Collapsed: animates back when the view is laid
     * out; before layout a view Animation would not run, so the params are set directly. Only the
     * width is compared, so a matching width leaves the height as it is.
     */
    private void applyPrimeImageSize(boolean animate) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primeAnimation.getLayoutParams();
        ViewGroup.MarginLayoutParams tParams = (ViewGroup.MarginLayoutParams) etaText.getLayoutParams();
        if (animate) {
            tParams.topMargin = context.getResources().getDimensionPixelSize(Dimens.selectedEtaTopMargin);
            if (layoutParams.width != ((int) context.getResources().getDimension(Dimens.primeExpandedWidth))) {
                animateSize(primeAnimation, layoutParams.width, ((int) context.getResources().getDimension(Dimens.primeExpandedWidth)), layoutParams.height, ((int) context.getResources().getDimension(Dimens.primeExpandedHeight)));
            }
        } else {
            tParams.topMargin = context.getResources().getDimensionPixelSize(Dimens.etaTopMargin);
            if (layoutParams.width != ((int) context.getResources().getDimension(Dimens.primeCollapsedWidth))) {
                if (ViewCompat.isLaidOut(primeAnimation))
                    animateSize(primeAnimation, layoutParams.width, ((int) context.getResources().getDimension(Dimens.primeCollapsedWidth)), layoutParams.height, ((int) context.getResources().getDimension(Dimens.primeCollapsedHeight)));
                else {
                    primeAnimation.getLayoutParams().height = ((int) context.getResources().getDimension(Dimens.primeCollapsedHeight));
                    primeAnimation.getLayoutParams().width = ((int) context.getResources().getDimension(Dimens.primeCollapsedWidth));
                }
            }
        }
    }

    /**
     * Same steps for the plain image with the sizes read in the constructor. For example, with a
     * collapsed width of 120 px and an expanded width of 180 px, selecting animates the width from
     * 120 to 180 over 300 ms.
     */
    private void applyStandardImageSize(boolean animate) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainImage.getLayoutParams();
        ViewGroup.MarginLayoutParams tParams = (ViewGroup.MarginLayoutParams) etaText.getLayoutParams();
        if (animate) {
            tParams.topMargin = context.getResources().getDimensionPixelSize(Dimens.selectedEtaTopMargin);
            if (layoutParams.width != expandedWidth) {
                animateSize(mainImage, layoutParams.width, expandedWidth, layoutParams.height, expandedHeight);
            }
        } else {
            tParams.topMargin = context.getResources().getDimensionPixelSize(Dimens.etaTopMargin);
            if (layoutParams.width != collapsedWidth) {
                if (ViewCompat.isLaidOut(mainImage))
                    animateSize(mainImage, layoutParams.width, collapsedWidth, layoutParams.height, collapsedHeight);
                else {
                    mainImage.getLayoutParams().height = collapsedHeight;
                    mainImage.getLayoutParams().width = collapsedWidth;
                }
            }
        }
    }

    private void setInfoIconVisible(boolean visible) {
        this.flagIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the check icon and which image view shows: prime plus shows the Lottie view and its
     * own icon, other categories show the plain image; unselected gets the default image.
     */
    private void updateSelectionImage(boolean selected) {
        int selectImage = DrawableRes.selectedIcon;
        if(isPrimePlus()) {
            selectImage = DrawableRes.primePlusSelectedIcon;
            primeAnimation.setVisibility(View.VISIBLE);
            mainImage.setVisibility(View.GONE);
        }
        else {
            primeAnimation.setVisibility(View.GONE);
            mainImage.setVisibility(View.VISIBLE);
        }
        this.selectionIcon.setImageResource(selected ? selectImage : ColorRes.defaultImage);
        this.selectionIcon.setSelected(selected);

    }

    /**
     * A null token removes every pending callback, including onPrimeTimeout; clearing the field
     * lets schedulePrimeAnimation create a new handler.
     */
    private void cancelDelayedAnimation() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void setMoreInfoAvailable(boolean moreInfoPresent) {
            this.moreInfoAvailable = moreInfoPresent;
    }

    /**
     * Only stored; the upsell is drawn on the next selection change.
     */
    private void setUpsellInfo(CategoryInfo.UpsellInfo info) {
        this.upsellInfo = info;
    }

    /**
     * Sets a corner radius of 34 on the passed info object itself before binding, so the caller's
     * BannerInfo is changed.
     */
    private View createBannerView(CategoryInfo.BannerInfo bannerInfo) {
        BannerInfoView bannerView = new BannerInfoView(context);
        if (bannerInfo != null) {
            bannerInfo.cornerRadius = 34f;
        }
        bannerView.bind(bannerInfo);
        return bannerView.getView();
    }

    /**
     * Only a view Animation attached to the container is cancelled here. The ValueAnimator from
     * animateUpsell is not attached to the view. The upsell view is added at full height with no
     * animation, and existing children are removed first.
     */
    private void addUpsellView(boolean animate) {
        Animation animation = upsellContainer.getAnimation();
        if (animation != null) {
            animation.cancel();
            upsellContainer.clearAnimation();
        }

        // When not selected nothing is hidden here; the updateSelectionState call that follows in
        // setCardState hides the container through animateUpsell.
        if (animate && upsellInfo != null && upsellInfo.upsellType != null) {
            UpsellView upsellView = new UpsellView(upsellInfo, context);
            upsellContainer.removeAllViews();
            upsellContainer.addView(upsellView.rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
                    .getDimensionPixelOffset(Dimens.upsellHeight)));
            upsellContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * True for the category id "prime_plus" in any letter case unless promoFlag hid it; a null
     * category id gives false.
     */
    private boolean isPrimePlus() {
        return "prime_plus".equalsIgnoreCase(categoryId)&&!primeHidden;
    }

    /**
     * Replaces any previous banner; hasBanner is what updateSelectionState checks, so a banner
     * made visible here is hidden again once an unselected state is applied.
     */
    public void setBanner(CategoryInfo.BannerInfo bannerDetails) {
        bannerContainer.removeAllViews();
        if (bannerDetails != null) {
            bannerContainer.addView(createBannerView(bannerDetails));
            bannerContainer.setVisibility(View.VISIBLE);
            hasBanner = true;
        } else {
            bannerContainer.setVisibility(View.GONE);
            hasBanner = false;
        }
    }

    /**
     * Replaces the container's click handler on each bind; setting a listener also makes the
     * container clickable.
     */
    public void setBannerClickListener(OnBannerClickListener bannerClickListener) {
        bannerContainer.setOnClickListener(view -> notifyBannerClick(bannerClickListener, view));
    }

    /**
     * Tags take priority: when any exist they are joined into one offer line, the option items are
     * ignored and the item row stays hidden. Otherwise up to the first two options become rows.
     * Rows shown here are reconciled with selection by updateSelectionState.
     */
    public void setOfferItems(ArrayList<OptionModel> options, ArrayList<String> textTab, boolean newBadgeText) {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            itemContainer.setVisibility(View.GONE);

        }
        if (Utils.hasItems(textTab)) {
            final String offerText = TextUtils.join("  •  ", textTab);
            textOffersContainer.removeAllViews();
            textOffersContainer.addView(createTextItemView(offerText));
            textOffersContainer.setVisibility(View.VISIBLE);

            // bind calls buildContentDescription later, so its text replaces this one.
            cardLayout.setContentDescription(titleText.getText().toString() + getNewLabel() + "\n" + subtitleText.getText().toString() + "\n" +
                    formatPrice(priceText.getText().toString()) + formatRange(formatRange(oldPriceDescription))
                    + formatEta(etaText.getText().toString()) + offerText);
            itemContainer.setVisibility(View.GONE);

        } else {
            textOffersContainer.setVisibility(View.GONE);
            // An empty option list leaves both rows hidden.
            if (options == null || options.isEmpty())
                return;
            // At most two option items are shown
            for (int i = 0; i < options.size(); i++) {
                if (i == 2)
                    break;
                itemContainer.addView(createItemView(options.get(i)));
                itemContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null drawable falls back to the default image. For prime plus, the first call after the
     * view constructor delays the intro by two seconds, and later calls start it at once; once
     * started, further calls do nothing.
     */
    protected void setMainImage(Drawable image) {
        if (image != null)
            this.mainImage.setImageDrawable(image);
        else
            this.mainImage.setImageResource(ColorRes.defaultImage);
        if(isPrimePlus()) {
            if (firstBind) {
                firstBind = false;
                schedulePrimeAnimation();
            } else
                showPrimeAnimation();
        }
    }

    /**
     * Sets the title text, which also begins each spoken card description.
     */
    public void setTitle(String title, String extraText) {
        this.titleText.setText(title);
    }

    /**
     * Sets the subtitle and rebuilds the card description from what the views show now: title, new
     * label, this subtitle, price, old price, ETA and the offer line if visible. Price and the
     * alternate old price are removed from accessibility because the card reads them.
     */
    public void setSubtitle(String subtitle, boolean animate) {
        this.subtitleText.setTextColor(context.getResources().getColor(ColorRes.secondaryText));

        this.subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        priceText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        oldPriceAltView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        String consolidatedOfferText = "";

        // The offer text is read only while its row is visible, so children left behind after
        // setOfferItems hid the row are not spoken.
        if (textOffersContainer.getVisibility() == View.VISIBLE && textOffersContainer.findViewById(ViewIds.templateText) != null) {
            consolidatedOfferText = ((TextView) textOffersContainer.findViewById(ViewIds.templateText)).getText().toString();
        }

        cardLayout.setContentDescription(titleText.getText().toString() + getNewLabel() + "\n" + subtitle + "\n" + formatPrice(priceText.getText().toString()) + formatRange(oldPriceDescription)
                + formatEta(etaText.getText().toString()) + "\n" + consolidatedOfferText);

        // Fades only when there is current text and it differs; a first fill or the same text is
        // set directly.
        if (animate && !TextUtils.isEmpty(this.subtitleText.getText())
                && !this.subtitleText.getText().toString().equals(subtitle)) {
            // Fade out, swap the text, then fade back in
            AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f);
            fadeIn.setDuration(200);
            // One reverse repeat: 200 ms to transparent, then the text is swapped at the repeat
            // point while invisible, then 200 ms back, 400 ms in all.
            fadeIn.setRepeatCount(1);
            fadeIn.setRepeatMode(Animation.REVERSE);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    subtitleText.setText(subtitle);
                }
            });
            this.subtitleText.startAnimation(fadeIn);
        } else this.subtitleText.setText(subtitle);
    }

    /**
     * The listener is called without a null check, so it must be non-null whenever the info row
     * can be clicked.
     */
    public void setInfoClickListener(OnInfoClickListener infoClickListener) {
        this.infoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoClickListener.onInfoClicked();
            }
        });
    }

    /**
     * A null drawable clears and hides the icon.
     */
    public void setSecondaryImage(Drawable drawable) {

        if (drawable != null) {
            this.extraIcon.setImageDrawable(drawable);
            extraIcon.setVisibility(View.VISIBLE);
        } else {
            this.extraIcon.setImageDrawable(null);
            extraIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each target forwards its section, and a null listener makes taps no-ops. Setting a click
     * listener makes a target clickable until updateSelectionState sets clickability by selection.
     */
    public void setActionListeners(OnActionListener actionListener) {
        pricingTapTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener != null) actionListener.onActionSelected(SectionType.PRICING);


            }
        });
        categoryTapTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener != null) actionListener.onActionSelected(SectionType.CATEGORY);
            }
        });

        categoryInfoTapTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.onActionSelected(SectionType.CATEGORY);
            }
        });
    }

    /**
     * Used when the model gives an HTML old price: it is parsed into spans for display, while the
     * spoken form keeps the raw string. The background is cleared so a strike background set
     * earlier by setStrikePrice does not remain.
     */
    public void setOldPrice(String oldPrice) {

        if (oldPrice != null) {
            oldPriceView.setVisibility(View.VISIBLE);
            oldPriceView.setBackground(null);
            this.oldPriceDescription = "Old Price " + oldPrice;

            oldPriceView.setText(Html.fromHtml(oldPrice), TextView.BufferType.SPANNABLE);
        } else {
            this.oldPriceDescription = "";
            oldPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the card bottom margin when more cards follow, otherwise zero.
     */
    public void setCardBottomMargin(boolean moreToBeAdded) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardLayout.getLayoutParams();
        if (moreToBeAdded) {
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(Dimens.cardBottomMargin);
        } else {
            layoutParams.bottomMargin = 0;
        }
    }

    /**
     * Adds a bullet separator after non-empty text, and the icon shows only with a URL. The text
     * view is made visible even when the text is empty, and then it keeps whatever text it had.
     */
    public void setMerchandising(String merchandisingText, String merchandisingUrl) {

        if (merchandisingText != null && !merchandisingText.isEmpty())
            this.merchandisingText.setText(merchandisingText + " •");
        if (Utils.isNotEmpty(merchandisingUrl)) {
            Glide.with(context)
                    .load(merchandisingUrl).into(merchandisingIcon);
            merchandisingIcon.setVisibility(View.VISIBLE);
        }
        this.merchandisingText.setVisibility(View.VISIBLE);
    }

    /**
     * Rebinds the two radio buttons from seatOption while the group listener is detached, then
     * reattaches it.
     */
    public void bindSeatSelection(SeatSelectionModel seatOption) {
        seatRadioGroup.setOnCheckedChangeListener(null);
        // Keep the current state when the second seat option is already checked
        if (seatOption == null || !hasSeatOptions || !seatTwoButton.isChecked()) {
            // A null model or no texts means no seat row; the buttons keep their texts and checks.
            if (seatOption == null || seatOption.radioTexts == null || seatOption.radioTexts.isEmpty()) {
                hasSeatOptions = false;

            } else {
                // There are two buttons, so radioTexts must hold at least two entries once it is
                // non-empty.
                int radiobuttoncount = 2;
                for (int i = 0; i < radiobuttoncount; i++) {
                    // Maps selectedSeat to a button index: 0 or 1 becomes 0 and checks
                    // seatOneButton, 2 becomes 1 and checks seatTwoButton, and 3 becomes 2 and
                    // matches neither.
                    int selectedPos = seatOption.selectedSeat;
                    if (selectedPos == 0) {
                        selectedPos = 0;
                    } else if (selectedPos == 1) selectedPos = 0;
                    else selectedPos -= 1;

                    if (i == 0) {
                        seatOneButton.setText(seatOption.radioTexts.get(i));
                        if (i == selectedPos) {
                            seatOneButton.setChecked(true);
                        }

                    } else if (i == 1) {
                        seatTwoButton.setText(seatOption.radioTexts.get(i));
                        if (i == selectedPos) {
                            seatTwoButton.setChecked(true);
                        }

                    }


                }
                hasSeatOptions = true;
            }
        } else {
            if (seatOption == null)
                hasSeatOptions = false;
        }
        // Reattached only now, so only later user changes reach seatListener.
        seatRadioGroup.setOnCheckedChangeListener(seatCheckedListener);
    }

    /**
     * When the category is unavailable, setUnavailable later in bind replaces this with "__".
     */
    public void setEtaText(String etaText) {
        this.etaText.setText(etaText);
    }

    public void setPriceText(String priceText) {
        this.priceText.setText(priceText);
    }

    /**
     * Reattaches the shared listener; the callback may be null here, but seatCheckedListener calls
     * it without a check.
     */
    public void setSeatListener(OnSeatSelectedListener seatListenerCallback) {
        this.seatListener = seatListenerCallback;

        seatRadioGroup.setOnCheckedChangeListener(seatCheckedListener);

    }

    /**
     * Snaps to the final state without animation. It cancels any size animation, sets the plain
     * image size, adds the upsell at full height, then calls updateSelectionState without
     * animation. The container is then already visible, so animateUpsell leaves it. The plain
     * image is forced visible first; updateSelectionImage switches to the Lottie view again for
     * prime plus.
     */
    public void setCardState(boolean selected) {

        Animation animation = mainImage.getAnimation();
        mainImage.setVisibility(View.VISIBLE);
        primeAnimation.setVisibility(View.GONE);
        if (animation != null) {
            animation.cancel();
            mainImage.clearAnimation();
        }
        if (selected) {
            mainImage.getLayoutParams().height = expandedHeight;
            mainImage.getLayoutParams().width = expandedWidth;
        } else {
            mainImage.getLayoutParams().height = collapsedHeight;
            mainImage.getLayoutParams().width = collapsedWidth;
        }
        addUpsellView(selected);
        mainImage.requestLayout();
        updateSelectionState(selected, false);

    }

    /**
     * Chooses the view from promoText, so promoText must be set first, as bind does. The spoken
     * form becomes "Old Price " plus the value.
     */
    public void setStrikePrice(String oldPrice) {
        boolean isPromoPresent = Utils.isNotEmpty(promoText);
        if (oldPrice != null) {
            if (isPromoPresent) {
                oldPriceView.setVisibility(View.VISIBLE);
                oldPriceAltView.setVisibility(View.GONE);
                oldPriceView.setBackgroundDrawable(AppCompatResources.getDrawable(context, DrawableRes.strikePriceBackground));
                oldPriceView.setText(oldPrice);
            } else {
                oldPriceAltView.setVisibility(View.VISIBLE);
                oldPriceView.setVisibility(View.GONE);
                oldPriceAltView.setBackgroundDrawable(AppCompatResources.getDrawable(context, DrawableRes.strikePriceBackground));
                oldPriceAltView.setText(oldPrice);
            }
            this.oldPriceDescription = "Old Price " + oldPrice;
        } else {
            oldPriceView.setVisibility(View.GONE);
            this.oldPriceDescription = "";
            oldPriceAltView.setVisibility(View.GONE);
        }
    }

    /**
     * Unavailable: grey title, ETA "__", which formatEta treats as no ETA, and the card is
     * disabled. Becoming available restores the primary title color and re-enables the card, but
     * the ETA is left to setEtaText.
     */
    public void setUnavailable(boolean isUnavailable) {

        if (isUnavailable) {

            this.titleText.setTextColor(context.getResources().getColor(ColorRes.secondaryText));
            this.etaText.setText("__");
            cardLayout.setEnabled(false);
        } else {
            cardLayout.setEnabled(true);

            this.titleText.setTextColor(context.getResources().getColor(ColorRes.primaryText));
        }
    }

    /**
     * A null listener makes taps no-ops; setting the listener makes the container clickable.
     */
    public void setUpsellClickListener(OnUpsellClickListener upsellClickListener) {
        upsellContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upsellClickListener != null)
                    upsellClickListener.onUpsellClicked();
            }
        });
    }

    /**
     * A view Animation that moves width and height linearly to their targets over 300 ms,
     * requesting layout every frame. For example, width 100 to 160 and height 80 to 120 give 130
     * by 100 at interpolated time 0.5. Math.abs keeps the sizes non-negative. Because it is a view
     * Animation, setCardState can cancel it through getAnimation.
     */
    public void animateSize(View v, int startWidth, int startFinalWidth, int startHeight, int startFinalHeight) {
        int startingWidth = startWidth;
        int startingFinalWidth = startFinalWidth;
        int startingHeight = startHeight;
        int startingFinalHeight = startFinalHeight;


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = Math.abs((int) (startingHeight + (startingFinalHeight - startingHeight) * interpolatedTime));
                int newWidth = Math.abs((int) (startingWidth + (startingFinalWidth - startingWidth) * interpolatedTime));
                v.getLayoutParams().height = newHeight;
                v.getLayoutParams().width = newWidth;
                v.requestLayout();
            }


            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }


    /**
     * Fills the card in an order with dependencies. categoryId and primeHidden must come before
     * setMainImage, which reads isPrimePlus. promoText must come before setStrikePrice and the
     * badge choice. setBadgeStyle must come before setOfferItems, and setEtaText before
     * setUnavailable. buildContentDescription follows setOfferItems so its text wins. Selection is
     * not applied here; call updateSelectionState or setCardState afterwards.
     */
    public void bind(UiModel uiModel) {

        // A non-empty title ends the loading placeholder and makes the card clickable.
        boolean title = Utils.isNotEmpty(uiModel.title);
        if (title) {
            cardLayout.setClickable(true);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);

        }

        this.categoryId=uiModel.categoryId;
        this.primeHidden=uiModel.promoFlag;

        setTitle(uiModel.title, uiModel.detailText);
        setBadgeStyle(uiModel.newBadgeVisible, uiModel.colorHex);
        setDetailText(uiModel.detailText);
        setSelectedDetail(uiModel.selectedDetail);
        setMainImage(uiModel.mainImage);
        setEtaText(uiModel.etaValue);

        setPriceText(uiModel.price);
        this.promoText = uiModel.promoTextValue;

        // An HTML old price takes priority over the plain strike price.
        if (uiModel.oldPriceHtml != null)
            setOldPrice(uiModel.oldPriceHtml);
        else
            setStrikePrice(uiModel.oldPrice);

        boolean isAssuredTitlePresent = Utils.isNotEmpty(uiModel.assuredTitle);
        // The row shows now, but updateSelectionState hides it unless the card is selected.
        if (isAssuredTitlePresent) {
            this.assuredInfoPresent = true;
            infoRow.setVisibility(View.VISIBLE);
            assuredInfo.bindInfo(uiModel.assuredTitle, uiModel.assuredSubtitle, DrawableRes.assuredIcon);
        } else {
            this.assuredInfoPresent = false;
            infoRow.setVisibility(View.GONE);
        }
        setOfferItems(uiModel.items, uiModel.tags, uiModel.newBadgeVisible);
        setBanner(uiModel.bannerInfo);
        setBannerClickListener(uiModel.bannerClickListener);
        setUpsellInfo(uiModel.upsellInfo);
        setUpsellClickListener(uiModel.upsellClickListener);
        setSeatListener(uiModel.seatListenerCallback);
        bindSeatSelection(uiModel.seatSelection);
        buildContentDescription(uiModel, uiModel.tags);
        setTemplate(uiModel.templateData);
        setSecondaryImage(uiModel.secondaryIcon);
        setBadgeDrawable(uiModel.badgeDrawable);
        setMoreInfoAvailable(uiModel.moreInfoEnabled);
        setActionListeners(uiModel.actionListener);
        setInfoClickListener(uiModel.infoClickListener);
        // With promo text the primary badge is used, otherwise the secondary one;
        // primaryBadgeVisible drives both.
        if (Utils.isNotEmpty(promoText))
            setPrimaryImageVisible(uiModel.primaryBadgeVisible);
        else
            setSecondaryImageVisible(uiModel.primaryBadgeVisible);
        setStatusBadgeVisible(uiModel.featuredVisible);
        setInfoIconVisible(uiModel.infoIconVisible);

        // An empty title shows the shimmer placeholder and makes the card not clickable.
        if (TextUtils.isEmpty(uiModel.title)) {
            cardLayout.setClickable(false);

            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        }
        // The loader shows only while loading, before any ETA arrives, for an available category.
        if (uiModel.loading && TextUtils.isEmpty(uiModel.etaValue) && !uiModel.unavailable) {
            loader.show();
        } else loader.hide();
        setUnavailable(uiModel.unavailable);
        // Values in the map must be non-null, because .label is read right after get.
        if (uiModel.merchandisingMap != null && uiModel.merchandisingMap.containsKey(uiModel.categoryId)) {
            CategoryInfo.MerchandisingInfo merchandisingInfo = uiModel.merchandisingMap.get(uiModel.categoryId);
            setMerchandising(merchandisingInfo.label, merchandisingInfo.value);
        } else {
            merchandisingText.setVisibility(View.GONE);
            merchandisingIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only for prime plus: it cancels any pending delayed start, then plays the intro once
     * with repeat count 0. The listener set in the view constructor switches to the loop when it
     * ends.
     */
    private void showPrimeAnimation() {
        if(isPrimePlus()){
            cancelDelayedAnimation();
            if(!primeAnimationStarted) {
                primeAnimationStarted = true;
                primeAnimation.setVisibility(View.VISIBLE);
                primeAnimation.clearAnimation();
                primeAnimation.setAnimation(StringIds.primePlusIntro);
                primeAnimation.setRepeatCount(0);
                primeAnimation.playAnimation();
            }
        }
    }

    /**
     * True until a model with a title has been bound.
     */
    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleText.getText());
    }
}
