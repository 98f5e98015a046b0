/*
 * Shows a list of CategoryInfo items in a RecyclerView, with a separate card layout and view
 * holder for each item's cardType. onCreateViewHolder and getLayoutResId turn a view type into a
 * layout and holder. onBindViewHolder builds a per-type UiModel from the matching CategoryInfo and
 * binds it. Selection is shared across holders through selectedPosition and selectedView. Tapping
 * a default or pro card turns off the previous card, records the new one and reports it, and
 * rebinding restores the highlight at selectedPosition. setCategories only stores the list, so
 * callers refresh the RecyclerView themselves after changing it.
 */
package yoda.rearch.category.core.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeviceInfo;

import daltetia.cabcategory.CabCategoryCard;
import daltetia.cabcategory.CategoryType;
import daltetia.cabcategory.DefaultCabCategory;
import daltetia.cabcategory.NonSelectionCategory;
import daltetia.cabcategory.PromoCategory;
import daltetia.cabcategory.SectionType;
import daltetia.model.CategoryInfo;
import daltetia.model.HeaderInfo;
import daltetia.model.SeatSelectionModel;
import daltetia.upsell.HeroSectionView;
import daltetia.utils.AccessibilityKt;
import daltetia.utils.CabImageUtils;
import daltetia.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.ConfigurationResponseKt;
import yoda.utils.ObjectsUtils;

/**
 * Lists cab categories as selectable cards, headers, promo banners and non-selectable items.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position of the selected card, or -1 when none. selectItem, setSelectedPosition and
     * onBindViewHolder read or write it, and clearSelection resets it to -1.
     */
    private int selectedPosition = -1;

    /**
     * May be null. Every forwarding call checks it first, so a null listener turns clicks into
     * no-ops.
     */
    private CategoryListener listener;
    /**
     * May be null. getItemCount treats null and empty alike and returns 0, and getCategory returns
     * null for it.
     */
    public List<CategoryInfo> categories;
    /**
     * The card currently drawn as selected. Keeping it lets a new tap turn that card off directly
     * without rebinding it. It holds either a DefaultCabCategory or a ProCategoryHolder, so
     * ProCategoryHolder must be assignable to this type.
     */
    private DefaultCabCategory selectedView;

    public CategoryAdapter(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Callback surface for every user action the adapter reports. Positions passed in are adapter
     * positions at the time of the event.
     */
    public interface CategoryListener {
        void onTapStarted();

        void onDetailsClicked(int positionClicked);

        void onCategoryPressed(int adapterPosition);

        void onSelectionStateChanged(int position, boolean selected);

        void onFareOptionSelectedFor(String catId, SectionType picker);

        void onBannerClicked(int adapterPosition, String catId, String infoKey, String icon);

        void onInfoIconClicked(String catId);

        void onNonSelectionClicked(int adapterPosition);

        void onOutstationClicked(int adapterPosition);

        void onUpsellClicked(String catId, String trackKey);
    }

    /**
     * Holder for DEFAULT cards. It is the only holder type that reports onCategoryPressed after a
     * selection.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        private DefaultCabCategory category;
        public View rootView;

        private void bindModel(DefaultCabCategory.UiModel block) {
            // Only the last row gets the bottom margin. For example, with 5 items only the holder
            // at position 4 passes true.
            category.setCardBottomMargin(getAdapterPosition() == getItemCount() - 1);
            category.bind(block);
        }

        private DefaultViewHolder(View rootView) {
            super(rootView);
            category = new DefaultCabCategory(rootView);
            this.rootView = rootView;
            rootView.setOnClickListener(this::onRootClick);
        }

        private void onRootClick(View v) {
            // A card whose title is empty ignores taps completely, including onTapStarted.
            if (!category.isTitleEmpty()) {
                if (ObjectsUtils.isNonNull(listener)) {
                    listener.onTapStarted();
                }
                selectItem();
            }
        }

        /**
         * Reports the press, then tracks the upsell only when the current position still maps to a
         * list entry. A position of -1 or one past the end makes getCategory return null, so
         * tracking is skipped.
         */
        private void notifyTapped() {
            if (listener != null) {
                listener.onCategoryPressed(getAdapterPosition());
                if (getCategory(getAdapterPosition()) != null) {
                    category.trackUpsellShown();
                }

            }
        }

        /**
         * The old card is turned off before the new one is recorded, so at most one card looks
         * selected. The identity check keeps a repeat tap on the same card from being switched off
         * and then on again. onSelectionStateChanged(true) is sent before onCategoryPressed.
         */
        private void selectItem() {
            if (selectedView != null && selectedView != category) {
                selectedView.updateSelectionState(false, true);
            }
            selectedPosition = getAdapterPosition();
            selectedView = category;
            selectedView.updateSelectionState(true, true);
            notifySelectionChanged(selectedPosition, true);
            notifyTapped();
        }
    }

    /**
     * Holder for items that cannot be selected. Taps are forwarded but never change
     * selectedPosition or selectedView.
     */
    private class NonSelectionViewHolder extends RecyclerView.ViewHolder {

        private NonSelectionCategory nonSelectionCategory;

        public View rootView;


        public NonSelectionViewHolder(View v) {
            super(v);
            nonSelectionCategory = new NonSelectionCategory(v);
            rootView = v;
            v.setOnClickListener(this::onRootClick);
        }

        /**
         * Empty header text means nothing to act on, so the tap is dropped. Otherwise onTapStarted
         * is sent, followed by onNonSelectionClicked.
         */
        private void onRootClick(View v) {
            if (!nonSelectionCategory.isHeaderEmpty()) {
                if (ObjectsUtils.isNonNull(listener)) {
                    listener.onTapStarted();
                }
                if (CategoryAdapter.this.listener != null) {
                    CategoryAdapter.this.listener.onNonSelectionClicked(getAdapterPosition());
                }

            }
        }

        public void bindModel(NonSelectionCategory.UiModel block) {
            nonSelectionCategory.setBottomMarginEnabled(getAdapterPosition() == getItemCount() - 1);
            nonSelectionCategory.bind(block);
        }
    }

    /**
     * Outstation rows are drawn with CabCategoryCard but take the same
     * NonSelectionCategory.UiModel that buildOutstationUiModel produces.
     */
    private class OutstationViewHolder extends RecyclerView.ViewHolder {

        private CabCategoryCard outstationCategory;

        public View rootView;

        public OutstationViewHolder(@NonNull View itemView) {
            super(itemView);
            outstationCategory = new CabCategoryCard(itemView);
            rootView = itemView;
            itemView.setOnClickListener(this::onRootClick);
        }

        /**
         * Same gating as the non-selection holder. The final callback is onOutstationClicked.
         */
        private void onRootClick(View v) {
            if (!outstationCategory.isHeaderEmpty()) {
                if (ObjectsUtils.isNonNull(listener)) {
                    listener.onTapStarted();
                }
                if (CategoryAdapter.this.listener != null) {
                    CategoryAdapter.this.listener.onOutstationClicked(getAdapterPosition());
                }

            }
        }

        public void bindModel(NonSelectionCategory.UiModel block) {
            outstationCategory.setBottomMarginEnabled(getAdapterPosition() == getItemCount() - 1);
            outstationCategory.bind(block);
        }
    }

    /**
     * Holder for PRO_CATEGORY_TEMPLATE cards. It shares selectedPosition and selectedView with
     * DefaultViewHolder, so choosing either kind deselects the other.
     */
    public class ProViewHolder extends RecyclerView.ViewHolder {
        private ProCategoryHolder proCategory;

        public View rootView;

        private void bindModel(DefaultCabCategory.UiModel block) {
            proCategory.setCardBottomMargin(getAdapterPosition() == getItemCount() - 1);
            proCategory.bind(block);
        }

        /**
         * Card width is the screen width minus the dk_const_24 dimension in pixels. For example, a
         * 1080 px screen and a 72 px dimension give a 1008 px card.
         */
        private int getCardWidth() {
            int widthOffSet = itemView.getResources().getDimensionPixelSize
                    (R.dimen.dk_const_24);
            return DeviceInfo.getScreenWidth() - widthOffSet;
        }

        private ProViewHolder(View rootView) {
            super(rootView);
            // itemView is assigned by super(), so getCardWidth can already read resources from it
            // here.
            proCategory = new ProCategoryHolder(rootView, getCardWidth());
            this.rootView = rootView;
            rootView.setOnClickListener(this::onRootClick);
        }

        private void onRootClick(View v) {
            if (!proCategory.isTitleEmpty()) {
                if (ObjectsUtils.isNonNull(listener)) {
                    listener.onTapStarted();
                }
                selectItem();
            }
        }

        /**
         * Follows the same deselect-then-select order as the default card. It sends only
         * onSelectionStateChanged, so onCategoryPressed and upsell tracking are not triggered for
         * pro cards.
         */
        private void selectItem() {
            if (selectedView != null && selectedView != proCategory) {
                selectedView.updateSelectionState(false, true);
            }
            selectedPosition = getAdapterPosition();
            selectedView = proCategory;
            selectedView.updateSelectionState(true, true);
            notifySelectionChanged(selectedPosition, true);
        }
    }

    /**
     * Static, so it has no access to the listener. Its info sheet is opened and dismissed entirely
     * within the holder.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;
        private LinearLayout headerParent;
        private AppCompatImageView infoIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
            headerParent = itemView.findViewById(R.id.header_parent);
            infoIcon = itemView.findViewById(R.id.info_icon);
        }


        /**
         * A null info hides the icon. A recycled holder therefore never keeps an icon from a
         * previous header.
         */
        private void bindInfoIcon(CategoryInfo.CategoryHeaderInfo info) {
            if (ObjectsUtils.isNonNull(info)) {
                infoIcon.setVisibility(View.VISIBLE);
                infoIcon.setOnClickListener((v) -> showInfoSheet(info, v));
            } else {
                infoIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates the bottom sheet and shows it, then fills the hero section with title,
         * description and icon URL, hides its link view and sets the title line height from
         * dk_margin_32. The CTA button only dismisses the dialog.
         */
        private void showInfoSheet(CategoryInfo.CategoryHeaderInfo info, View view) {
            BottomSheetDialog dialog = new BottomSheetDialog(itemView.getContext(), R.style.bottomSheetDialogStyle);
            View dialogView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.eta_challenge_bottomsheet, null);
            dialog.setContentView(dialogView);
            dialog.show();
            HeroSectionView heroSectionView = dialogView.findViewById(R.id.eta_hero_layout);
            HeroSectionView.HeroViewUiModel model = new HeroSectionView.HeroViewUiModel();
            model.title = info.text;
            model.description = info.subText;
            heroSectionView.getTitleView().setLineHeight((int) (itemView.getContext().getResources().getDimension(R.dimen.dk_margin_32)));
            model.iconUrl = info.iconUrl;
            heroSectionView.getLinkView().setVisibility(View.GONE);
            heroSectionView.setHeroUiData(model);
            AppCompatTextView cta = dialogView.findViewById(R.id.eta_cta);
            cta.setText(info.ctaText);
            cta.setOnClickListener(v -> dialog.dismiss());
        }

        /**
         * An empty title hides the text, and only the row at layout position 0 gets the
         * dk_margin_16 bottom margin. A non-empty title is marked as an accessibility heading and
         * sets the margin to 0.
         */
        public void bindHeader(String headerTitle, String groupId, CategoryInfo.CategoryHeaderInfo headerInfo) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerParent.getLayoutParams();
            if (TextUtils.isEmpty(headerTitle)) {
                headerText.setVisibility(View.GONE);
                if (getLayoutPosition() == 0) {
                    layoutParams.bottomMargin = headerText.getContext().getResources().getDimensionPixelSize(R.dimen.dk_margin_16);
                }
            } else {
                headerText.setText(headerTitle);
                AccessibilityKt.setTextViewHeading(headerText);
                headerText.setVisibility(View.VISIBLE);
                layoutParams.bottomMargin = 0;
            }
            bindInfoIcon(headerInfo);
        }
    }

    private static class PromoViewHolder extends RecyclerView.ViewHolder {

        private PromoCategory promoCategory;

        public View rootView;

        public PromoViewHolder(View item) {
            super(item);
            promoCategory = new PromoCategory(item);
            rootView = item;
        }

        public void bindModel(PromoCategory.UiModel block) {
            promoCategory.bind(block);
        }
    }

    /**
     * DEFAULT and any type not listed fall through to the default card layout. This matches
     * onCreateViewHolder, which also falls back to DefaultViewHolder.
     */
    private int getLayoutResId(CategoryType type) {
        switch (type) {
            case PRO_CATEGORY_TEMPLATE:
                return ProCategoryHolder.getLayoutResId();
            case HEADER:
                return R.layout.category_header_view;
            case NON_SELECTION_OUTSTATION:
                return CabCategoryCard.getLayoutId();
            case NON_SELECTION_ITEM:
                return NonSelectionCategory.getLayoutId();
            case PROMO:
                return PromoCategory.getLayoutId();
            default:
                return DefaultCabCategory.getLayoutResId();
        }
    }

    /**
     * Identical to the non-selection model except that caption carries carModels.
     */
    private NonSelectionCategory.UiModel buildOutstationUiModel(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        NonSelectionCategory.UiModel result = buildNonSelectionUiModel(item, holder);
        result.caption = item.carModels;
        return result;
    }

    /**
     * Builds the richest card model. It copies display fields from the item, wires click callbacks
     * that capture this item and holder, and attaches merchandising headers taken from the live
     * configuration.
     */
    private DefaultCabCategory.UiModel buildProUiModel(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        DefaultCabCategory.UiModel result = new DefaultCabCategory.UiModel();
        result.loading = item.showRetryLoader;
        if (ObjectsUtils.isNotEmpty(item.categoryName)) {
            result.title = item.categoryName;
        }
        result.detailText = item.categoryDescription;
        result.selectedDetail = item.pricingDescription;
        if (ObjectsUtils.isNotEmpty(item.catId)) {
            // The image is loaded only when catId is non-empty. Otherwise mainImage keeps the
            // model's default.
            result.mainImage = CabImageUtils.loadCategoryDrawableReversed(item.catId,
                    item.assetsKeyName, holder.itemView.getContext());
        }
        result.unavailable = item.isDisabled;
        result.newBadgeVisible = item.isNewBannerEnabled;
        if (ObjectsUtils.isNotEmpty(item.rightSubText)) {
            result.etaValue = item.rightSubText;
        }
        result.price = item.rightText;
        result.oldPrice = item.strikeText;
        result.promoTextValue = item.fareDesc;
        result.oldPriceHtml = item.formattedText;
        result.moreInfoEnabled = item.isToShowFareInfo;
        result.unusedFlag = item.isSelectedCategory;
        // The info badge drawable is set only when fare info is shown, so the card gets no badge
        // otherwise.
        if (result.moreInfoEnabled) {
            result.badgeDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.icr_info);
        }
        SeatSelectionModel seat = item.seatSelectionModel;
        if (seat != null) {
            result.seatSelection = seat;
        }
        result.bannerInfo = item.categoryBannerInfo;
        // The lambda captures the holder, and onBannerInfoRequested reads its binding position
        // only at click time. That way a row that moved since binding reports where it is now.
        result.bannerClickListener = () -> onBannerInfoRequested(item, holder);
        result.seatListenerCallback = this::onDetailsRequested;
        result.items = item.benefitList;
        result.tags = item.benefitListFromServer;
        result.templateData = item.categoryTraitsData;
        CategoryInfo.UpsellInfo upsell = item.upsellInfo;
        if (upsell != null) {
            result.upsellInfo = upsell;
            // The upsell click listener is set only together with upsellInfo. Items without upsell
            // data get no upsell callback.
            result.upsellClickListener = () -> onUpsellRequested(item);
        }
        result.actionListener = (sectionType) -> onFareOptionChanged(item, sectionType);
        result.infoClickListener = () -> onCategoryInfoRequested(item);
        // Only a "lean" surcharge gets the surge icon
        String surchargeTagType = item.surchargeTagType;
        // For example, "LEAN" or "Lean" selects icr_surge. Any other value, or null, gives 0 and
        // leaves secondaryIcon null.
        final int iconRes = surchargeTagType != null && "lean".equalsIgnoreCase(surchargeTagType) ?
                R.drawable.icr_surge : 0;
        if (iconRes == 0) {
            result.secondaryIcon = null;
        } else {
            result.secondaryIcon = ContextCompat.getDrawable(holder.itemView.getContext(), iconRes);
        }
        result.primaryBadgeVisible = item.isCouponEnabled;
        result.featuredVisible = item.isPassEnabled;
        result.infoIconVisible = item.isSelectUser;
        result.extraText = item.surchargeTagType;
        result.tagLine = item.bookingCtaText;
        result.footnote = item.bookingCtaType;
        result.categoryId = item.catId;
        result.colorHex = item.newBannerColor;
        if (ObjectsUtils.isNotEmpty(item.defaultCatDisclaimerText)) {
            result.assuredTitle = item.defaultCatDisclaimerText;
            result.assuredSubtitle = item.defaultCatDisclaimerIconUrl;
        }

        // Reads whatever value the repository's live configuration holds right now. Before a
        // configuration arrives it is null, and the card gets no merchandisingMap.
        ConfigurationResponseKt configuration =
                (ConfigurationResponse)
                        BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configuration != null) {
            if ( (configuration.getMerchandisingHeaderInfo() != null) &&
                    (!configuration.getMerchandisingHeaderInfo().isEmpty())) {
                // The map is rebuilt on every bind of a pro card, so it always reflects the
                // configuration at bind time.
                HashMap<String, CategoryInfo.MerchandisingInfo> merchandisingMap = new HashMap<>();
                // Each configuration entry keeps its key and is converted by toMerchandisingInfo.
                for(Map.Entry<String, ConfigurationResponseKt.MerchandisingInfo> item1 :
                        configuration.getMerchandisingHeaderInfo().entrySet()){
                    CategoryInfo.MerchandisingInfo merchandisingInfo =
                            toMerchandisingInfo(item1.getValue());
                    merchandisingMap.put(item1.getKey(), merchandisingInfo);
                }
                result.merchandisingMap = merchandisingMap;
            }
        }

        return result;
    }

    /**
     * Builds the default card model. It carries fewer fields than the pro model: no banner,
     * upsell, seat selection, tags or merchandising. Its disclaimer comes from the
     * assured-disclaimer fields and goes to badgeText and captionText.
     */
    private DefaultCabCategory.UiModel buildDefaultUiModel(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        DefaultCabCategory.UiModel result = new DefaultCabCategory.UiModel();
        result.loading = item.showRetryLoader;
        if (ObjectsUtils.isNotEmpty(item.categoryName)) {
            result.title = item.categoryName;
        }

        result.detailText = item.categoryDescription;
        result.selectedDetail = item.pricingDescription;
        if (ObjectsUtils.isNotEmpty(item.catId)) {
            result.mainImage = CabImageUtils.loadCategoryDrawableReversed(item.catId,
                    item.assetsKeyName, holder.itemView.getContext());
        }
        result.unavailable = item.isDisabled;
        result.newBadgeVisible = item.isNewBannerEnabled;
        if (ObjectsUtils.isNotEmpty(item.rightSubText)) {
            result.etaValue = item.rightSubText;
        }
        result.price = item.rightText;
        result.oldPrice = item.strikeText;
        result.promoTextValue = item.fareDesc;
        result.oldPriceHtml = item.formattedText;
        result.moreInfoEnabled = item.isToShowFareInfo;
        result.unusedFlag = item.isSelectedCategory;
        if (result.moreInfoEnabled) {
            result.badgeDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.icr_info);
        }
        // Default cards report fare-option changes through onFareOptionSelected, while pro cards
        // use onFareOptionChanged. Both send the same listener call.
        result.actionListener = (sectionType) -> onFareOptionSelected(item, sectionType);
        // Only a "lean" surcharge gets the surge icon
        String surchargeTagType = item.surchargeTagType;
        final int iconRes = surchargeTagType != null && "lean".equalsIgnoreCase(surchargeTagType) ?
                R.drawable.icr_surge : 0;
        if (iconRes == 0) {
            result.secondaryIcon = null;
        } else {
            result.secondaryIcon = ContextCompat.getDrawable(holder.itemView.getContext(), iconRes);
        }
        result.items = item.benefitList;
        result.extraText = item.surchargeTagType;
        result.tagLine = item.bookingCtaText;
        result.footnote = item.bookingCtaType;
        result.colorHex = item.newBannerColor;
        if (ObjectsUtils.isNotEmpty(item.assuredDisclaimerText)) {
            result.badgeText = item.assuredDisclaimerText;
            result.captionText = item.assuredDisclaimerIconUrl;
        }
        return result;
    }

    /**
     * Maps the configuration's text to label and its icon to value.
     */
    private CategoryInfo.MerchandisingInfo toMerchandisingInfo(ConfigurationResponseKt.MerchandisingInfo item) {
        CategoryInfo.MerchandisingInfo result = new CategoryInfo.MerchandisingInfo();
        result.label = item.getText();
        result.value = item.getIcon();
        return result;
    }


    /**
     * Maps an item onto the non-selection model. catId is copied into footerHint, and isDisabled
     * drives the loading flag.
     */
    private NonSelectionCategory.UiModel buildNonSelectionUiModel(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        NonSelectionCategory.UiModel result = new NonSelectionCategory.UiModel();
        result.showLoaderWhenEmpty = item.showRetryLoader;
        if (ObjectsUtils.isNotEmpty(item.categoryName)) {
            result.headerText = item.categoryName;
        }

        String catId = item.catId;
        result.footerHint = catId;

        result.fallbackText = item.categoryDescription;
        result.pendingText = item.pricingDescription;
        if (ObjectsUtils.isNotEmpty(catId)) {
            result.icon = CabImageUtils.loadCategoryDrawableReversed(item.catId,
                    item.assetsKeyName, holder.itemView.getContext());
        }
        result.loading = item.isDisabled;
        result.secondaryVisible = item.isNewBannerEnabled;
        if (ObjectsUtils.isNotEmpty(item.rightSubText)) {
            result.footerText = item.rightSubText;
        }
        result.subtitle = item.rightText;
        return result;
    }

    /**
     * A null bannerData leaves every field at the model's defaults.
     */
    private PromoCategory.UiModel buildPromoUiModel(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        PromoCategory.UiModel result = new PromoCategory.UiModel();
        if (item.bannerData != null) {
            result.title = item.bannerData.title;
            result.imageUrl = item.bannerData.imageUrl;
            result.titleColor = item.bannerData.titleColor;
            result.gradientStart = item.bannerData.gradientStartColor;
            result.gradientEnd = item.bannerData.gradientEndColor;
        }
        return result;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Bounds-checked lookup. With 3 items, positions 0 to 2 return an entry, while -1 and 3 return
     * null.
     */
    public CategoryInfo getCategory(int position) {
        if (position > -1 && categories != null && position < categories.size()) {
            return categories.get(position);
        }
        return null;
    }

    /**
     * Only the stored position is reset. selectedView and the card visuals keep their current
     * state until the cards are rebound.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    public void setCategories(List<CategoryInfo> categoryInfo) {
        this.categories = categoryInfo;
    }

    /**
     * Only stored here. The highlight appears when that position is next bound in
     * onBindViewHolder.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return categories != null && Utils.isNotEmpty(categories) ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of cardType, and onCreateViewHolder turns it back with
        // CategoryType.getValue. A null cardType yields 0.
        if (categories != null && categories.get(position).cardType != null) {
            return categories.get(position).cardType.ordinal();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binds by the item's cardType. The holder cast assumes onCreateViewHolder made a holder
        // of the same type. A null cardType binds as DEFAULT, as getItemViewType maps it.
        if (categories != null) {
            final CategoryInfo currentItem = categories.get(position);
            switch (currentItem.cardType != null ? currentItem.cardType : CategoryType.DEFAULT) {
                case PRO_CATEGORY_TEMPLATE:
                    final ProViewHolder pro = (ProViewHolder) holder;
                    pro.bindModel(buildProUiModel(currentItem, holder));
                    // Holders are recycled, so whichever holder now sits at selectedPosition
                    // becomes selectedView. This report passes false because the change comes from
                    // binding, not a tap.
                    if (selectedPosition == pro.getAdapterPosition()) {
                        selectedView = pro.proCategory;
                        pro.proCategory.setCardState(true);
                        notifySelectionChanged(selectedPosition, false);
                    } else {
                        pro.proCategory.setCardState(false);
                    }
                    break;

                case DEFAULT:
                    final DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                    defaultViewHolder.bindModel(buildDefaultUiModel(currentItem, holder));
                    // Same rebinding rule as for pro cards, applied to the default card.
                    if (selectedPosition == defaultViewHolder.getAdapterPosition()) {
                        selectedView = defaultViewHolder.category;
                        defaultViewHolder.category.setCardState(true);
                        notifySelectionChanged(selectedPosition, false);
                    } else {
                        defaultViewHolder.category.setCardState(false);
                    }
                    break;
                case HEADER:
                    // Only HeaderInfo instances are bound. Any other item with a HEADER cardType
                    // leaves the holder showing its previous content.
                    if (currentItem instanceof HeaderInfo) {
                        HeaderInfo headerInfo = (HeaderInfo) currentItem;
                        if (ObjectsUtils.isNonNull(headerInfo)) {
                            HeaderViewHolder headerVh = (HeaderViewHolder) holder;
                            headerVh.bindHeader(headerInfo.getGroupHeader(), headerInfo.groupId, headerInfo.getInfo());
                        }
                    }
                    break;
                case NON_SELECTION_OUTSTATION:
                    OutstationViewHolder nonOutstationVH = (OutstationViewHolder) holder;
                    nonOutstationVH.bindModel(buildOutstationUiModel(currentItem, holder));
                    // Called after bind so the fallback text is applied to the freshly bound data.
                    nonOutstationVH.outstationCategory.applyFallbackText();
                    break;
                case NON_SELECTION_ITEM:
                    NonSelectionViewHolder nonSelectionViewHolder = (NonSelectionViewHolder) holder;
                    nonSelectionViewHolder.bindModel(buildNonSelectionUiModel(currentItem, holder));
                    nonSelectionViewHolder.nonSelectionCategory.applyFallbackText();
                    break;
                case PROMO:
                    PromoViewHolder promoVh = (PromoViewHolder) holder;
                    promoVh.bindModel(buildPromoUiModel(currentItem, holder));
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverses getItemViewType's ordinal encoding before choosing a layout and holder.
        CategoryType type = CategoryType.getValue(viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(type), parent, false);
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case PRO_CATEGORY_TEMPLATE:
                holder = new ProViewHolder(v);
                break;
            case NON_SELECTION_OUTSTATION:
                holder = new OutstationViewHolder(v);
                break;
            case HEADER:
                holder = new HeaderViewHolder(v);
                break;
            case NON_SELECTION_ITEM:
                holder = new NonSelectionViewHolder(v);
                break;
            case PROMO:
                holder = new PromoViewHolder(v);
                break;
            case DEFAULT:
                holder = new DefaultViewHolder(v);
                break;
        }
        // A type that matches none of the cases gets a DefaultViewHolder, in line with
        // getLayoutResId's default layout.
        return holder == null ? new DefaultViewHolder(v) : holder;
    }

    /**
     * Cards that scroll off screen are reset to the unselected look unless they report being
     * selected. This way a recycled holder never brings a stale highlight back.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof DefaultViewHolder) {
            final DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
            if (!defaultViewHolder.category.isCategorySelected()) {
                defaultViewHolder.category.setCardState(false);
            }
        } else if (holder instanceof ProViewHolder) {
            final ProViewHolder proHolder = (ProViewHolder) holder;
            if (!proHolder.proCategory.isCategorySelected()) {
                proHolder.proCategory.setCardState(false);
            }
        }
    }

    /**
     * Forwards a fare-option change from a default card with the item's catId.
     */
    private void onFareOptionSelected(CategoryInfo item, SectionType sectionType) {
        if (listener != null) {
            listener.onFareOptionSelectedFor(item.catId, sectionType);
        }
    }

    /**
     * Missing banner info still produces a callback, with null key and icon. The icon argument is
     * taken from the banner's text field.
     */
    private void onBannerInfoRequested(CategoryInfo item, @NonNull RecyclerView.ViewHolder holder) {
        if (listener != null) {
            CategoryInfo.BannerInfo info = item.categoryBannerInfo;
            String key = null;
            String icon = null;
            if (info != null) {
                key = info.infoKey;
                icon = info.text;
            }
            listener.onBannerClicked(holder.getBindingAdapterPosition(), item.catId, key, icon);
        }
    }

    /**
     * Forwards the index reported by the seat-selection callback unchanged.
     */
    private void onDetailsRequested(int which) {
        if (listener != null) {
            listener.onDetailsClicked(which);
        }
    }

    /**
     * Always sends the fixed track key "upsell" together with the item's catId.
     */
    private void onUpsellRequested(CategoryInfo item) {
        if (listener != null) {
            listener.onUpsellClicked(item.catId, "upsell");
        }
    }

    /**
     * Forwards a fare-option change from a pro card with the item's catId.
     */
    private void onFareOptionChanged(CategoryInfo item, SectionType sectionType) {
        if (listener != null) {
            listener.onFareOptionSelectedFor(item.catId, sectionType);
        }
    }

    /**
     * Forwards a tap on a pro card's info icon, identified by catId.
     */
    private void onCategoryInfoRequested(CategoryInfo item) {
        if (listener != null) {
            listener.onInfoIconClicked(item.catId);
        }
    }

    /**
     * byUser is true for taps from selectItem and false when onBindViewHolder restores the
     * selection.
     */
    private void notifySelectionChanged(int position, boolean byUser) {
        if (listener != null) {
            listener.onSelectionStateChanged(position, byUser);
        }
    }

}
