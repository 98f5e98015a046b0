/*
 * Builds a wallet dashboard screen from a server response whose `order` list names the sections to
 * inflate into one content container, top to bottom. The root view, the WalletDataPresenter, the
 * scroll and inset listeners and the StyledUrlViewModel are all set up once, in the first
 * onCreateView. After that, onReady posts a refresh that asks the presenter for the dashboard.
 * Results arrive through the WalletDashboardListener methods: onDashboardLoaded rebuilds the
 * sections, onRecentTransactions fills the recent list, and onWalletError shows a retry sheet.
 * Taps on tiles, header parts and help links go to Utils.performAction with key "action_key" and
 * request code 1010, and most of them keep the returned dialog in the inherited loadingDialog
 * field.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.adapters.BannerPagerAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.facilitators.WalletDashboardListener;
import com.lorvinor.olamoneyrest.core.facilitators.WalletDataPresenter;
import com.lorvinor.olamoneyrest.core.facilitators.WalletPresenterContract;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HeaderSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.OfferSection;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the WalletDashboardListener that its own presenter is built with, so presenter results
 * come back to the methods of this fragment.
 */
public class WalletDashboard extends BaseOMFragment implements WalletDashboardListener {
    /**
     * One shared listener serves the back button, the "view all" link and every transaction row;
     * onViewClick tells them apart by view id first and then by an OMTransaction tag.
     */
    private final View.OnClickListener clickListener;
    /**
     * Receives the StyledStringUrlModel values emitted by the view model and passes them to
     * onBannerClick; it is registered once in onCreateView.
     */
    private final Observer<StyledStringUrlModel> modelObserver;

    private WalletPresenterContract presenter;
    /**
     * Latest dashboard payload, replaced on each successful onDashboardLoaded.
     */
    private WalletDashboardResponse dashboardResponse;

    /**
     * Inflated only while null, so the same view tree and its one-time setup survive when the
     * fragment's view is recreated.
     */
    private ViewGroup rootView;
    private AppCompatImageView backButton;
    private View topBarView;
    private ViewGroup contentContainer;

    private StyledUrlViewModel viewModel;
    /**
     * Cache of tile strategies keyed by tile type string, filled lazily by getTileStrategy so
     * tiles of the same type share one instance.
     */
    private final Map<String, TileStrategy> tileStrategies = new HashMap<>();
    /**
     * Last recent-transactions payload; onDashboardLoaded clears it, and onResume replays it into
     * the section while the empty-state view is still visible.
     */
    private RecentTxnResponse recentTxnResponse;
    private int backIconRes;
    /**
     * Bottom sheet used for the error and retry message; created lazily by ensureLoadingDialog and
     * dismissed in onDestroyView.
     */
    private BottomSheetDialog loadingDialog2;
    /**
     * Elevation currently applied to the back button, in pixels as returned by getDimension.
     */
    private float headerOffset;
    /**
     * Pager of the most recently bound offer section; bannerPageListener reads its adapter to find
     * the selected tile.
     */
    private ViewPager bannerPager;
    /**
     * Set when the error sheet is shown for an old session version and cleared by retry; while it
     * is true, cancelling the sheet triggers a back press.
     */
    private boolean pendingBackPress;

    public static final String TAG = "WalletDashboard";

    /**
     * Picks the back button's elevation by checking scrollY against three dimension thresholds in
     * a fixed order: headerFullThreshold, then smallDimen, then headerMidDimen. The first
     * threshold exceeded wins. If none is exceeded, elevation drops to 0.
     */
    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrollY > getResources().getDimension(DimenRes.headerFullThreshold)) {
                // Skips the elevation call when the mid value is already applied, so continued
                // scrolling past the threshold does no repeated work.
                if (headerOffset != getResources().getDimension(DimenRes.headerMidDimen)) {
                    headerOffset = getResources().getDimension(DimenRes.headerMidDimen);
                    ViewCompat.setElevation(backButton, headerOffset);
                }
            } else if (scrollY > getResources().getDimension(DimenRes.smallDimen)) {
                headerOffset = getResources().getDimension(DimenRes.headerSmallDimen);
                ViewCompat.setElevation(backButton, headerOffset);
            } else if (scrollY > getResources().getDimension(DimenRes.headerMidDimen)) {
                headerOffset = getResources().getDimension(DimenRes.headerMinDimen);
                ViewCompat.setElevation(backButton, headerOffset);
            } else {
                headerOffset = 0;
                ViewCompat.setElevation(backButton, headerOffset);
                // Only this lowest-scroll branch restores the back button's background resource.
                backButton.setBackgroundResource(ResourceIdTable.backButtonBackground);
            }
        }
    };


    /**
     * Only onPageSelected does work: it tags a "Banner_view" event carrying the banner name, the
     * fixed source and the page position.
     */
    private final ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The instanceof test also fails for a null adapter, so no event is sent before an
            // adapter is set.
            if (bannerPager.getAdapter() instanceof BannerPagerAdapter) {
                OMBannerTile tile = ((BannerPagerAdapter) bannerPager.getAdapter()).getTile(position);
                // getTile may return null for a position, and then nothing is tagged.
                if (tile != null) {
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("Banner name", tile.bannerName);
                    eventParams.put("Source", "wallet_dashboard");
                    eventParams.put("Banner position", String.valueOf(position));
                    OMSessionInfo.getInstance().tagEvent("Banner_view", eventParams);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The listeners are bound once, as method references stored in final fields, so every view and
     * observer shares the same instances.
     */
    public WalletDashboard() {
        clickListener = this::onViewClick;
        modelObserver = this::onBannerClick;
    }

    /**
     * A null argument becomes an empty Bundle, so later getString lookups for "source" and
     * "deeplink_data" return null rather than failing.
     */
    public static WalletDashboard newInstance(Bundle args) {
        WalletDashboard fragment = new WalletDashboard();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    /**
     * Does nothing for a null view or an empty URL. Otherwise the URL is first passed through
     * Utils.resolveImageUrl, and a placeholder shows while Glide loads.
     */
    private void loadImage(ImageView imageView, String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            Glide.with(imageView)
                    .load(Utils.resolveImageUrl(getContext(), url))
                    .apply(RequestOptions.placeholderOf(ResourceIdTable.placeholderImage))
                    .into(imageView);
        }
    }

    /**
     * Empty or null text hides the view. Non-empty text is formatted through Utils.formatText, but
     * the view's visibility is left as it was, so a view already GONE stays hidden.
     */
    private void setTextOrHide(TextView view, String text) {
        if (view != null) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(Utils.formatText(view.getContext(), text));
            }
        }
    }

    /**
     * A null transaction is ignored. A transaction with a non-empty action string is handed to
     * Utils.handleAction with source "Wallet_dashboard" and request code -1; any other transaction
     * opens the detail screen.
     */
    private void onTransactionClick(OMTransaction transaction) {
        if (transaction != null) {
            if (!TextUtils.isEmpty(transaction.action)) {
                EventTagger.tagTransactionActionClick();
                Utils.handleAction(requireActivity(), this, transaction.action, new HashMap<String, String>() {{
                    put("source", "Wallet_dashboard");
                }}, -1);
            } else {
                OMTransactionDetailActivity.start(getContext(), transaction);
            }
        }
    }

    /**
     * Looks for an existing footer in the container and reuses it when found, otherwise inflates
     * and appends one. Empty text only hides a footer that already exists and adds nothing.
     */
    private void addFooterText(String footerText, LayoutInflater inflater) {
        View footerView = contentContainer.findViewById(ViewIds.footerText);
        if (!TextUtils.isEmpty(footerText)) {
            if (footerView == null) {
                footerView = inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.footerLayout, contentContainer, false);
                contentContainer.addView(footerView);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
            // The cast requires the footer layout's root view to be a TextView.
            Utils.setLinkedText((TextView) footerView, footerText);
        } else if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * A null section adds nothing, so a "header_section" entry in `order` without data leaves no
     * gap view.
     */
    private void addHeaderSection(HeaderSection headerSection, LayoutInflater inflater) {
        if (headerSection != null) {
            ViewGroup sectionItemView = (ViewGroup) inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.headerLayout, contentContainer, false);
            bindHeaderSection(headerSection, sectionItemView);
            contentContainer.addView(sectionItemView);
        }
    }

    private void addOfferSection(OfferSection offerSection, LayoutInflater inflater) {
        if (offerSection != null) {
            ViewGroup sectionItemView = (ViewGroup) inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.offerLayout, contentContainer, false);
            bindOfferSection(offerSection, sectionItemView);
            contentContainer.addView(sectionItemView);
        }
    }

    private void addQuickActionSection(QuickActionSection quickActionSection, LayoutInflater inflater) {
        if (quickActionSection != null) {
            ViewGroup sectionItemView = (ViewGroup) inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.quickActionLayout, contentContainer, false);
            bindQuickActionSection(quickActionSection, sectionItemView);
            contentContainer.addView(sectionItemView);
        }
    }

    /**
     * A null or empty list adds nothing. Otherwise one container is always appended, even if every
     * tile is skipped because its type has no strategy.
     */
    private void addTileSection(List<PaymentInstrument.InstrumentTile> tiles, LayoutInflater inflater) {
        if (tiles == null || tiles.isEmpty()) {
            return;
        }
        ViewGroup sectionItemView = (ViewGroup) inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.tilesLayout, contentContainer, false);
        TileStrategy strategy;
        for (PaymentInstrument.InstrumentTile tile : tiles) {
            strategy = getTileStrategy(tile);
            if (strategy != null) {
                View tileView = strategy.getInflatedView(tile, inflater, sectionItemView);
                // The strategy wires the tap to onTileActionClick, which expects the clicked view
                // to carry a NetworkAction under ViewIds.actionTagKey.
                strategy.setOnActionClickListener((ViewGroup) tileView, tile, this::onTileActionClick);
                sectionItemView.addView(tileView);
            }
        }
        contentContainer.addView(sectionItemView);
    }

    /**
     * The balance block is bound only when both balanceTile and its ctaButton are present. Card
     * info takes precedence over the upsell tile: when mCardInfo is non-null, the upsell container
     * is never shown.
     */
    private void bindHeaderSection(HeaderSection section, ViewGroup sectionView) {
        TextView sectionHeaderTextView = sectionView.findViewById(ViewIds.sectionHeaderText);
        setTextOrHide(sectionHeaderTextView, section.sectionHeader);

        PaymentInstrument.InstrumentTile balanceTile = section.balanceTile;
        if (balanceTile != null && balanceTile.ctaButton != null) {
            TextView titleTextView = sectionView.findViewById(ViewIds.titleText);
            setTextOrHide(titleTextView, section.balanceTile.header);

            TextView balanceTextView = sectionView.findViewById(ViewIds.bodyText);
            if (TextUtils.isEmpty(section.balanceTile.text)) {
                balanceTextView.setVisibility(View.GONE);
            } else {
                // Styled text is set with the fragment's StyledUrlViewModel rather than through
                // setTextOrHide.
                Utils.setStyledText(balanceTextView, section.balanceTile.text, viewModel);
            }
            TextView buttonTextView = sectionView.findViewById(ViewIds.ctaButton);
            setTextOrHide(buttonTextView, section.balanceTile.ctaButton.text);
            sectionView.findViewById(ViewIds.ctaButton)
                    .setOnClickListener((v) -> onBalanceCtaClick(section, v));
        }
        if (section.mCardInfo != null) {
            View cardInfoView = sectionView.findViewById(ViewIds.cardInfoContainer);
            // The card container is made visible only in this branch.
            cardInfoView.setVisibility(View.VISIBLE);
            TextView cardHeaderTextView = cardInfoView.findViewById(ViewIds.cardHeaderText);
            setTextOrHide(cardHeaderTextView, section.mCardInfo.header);
            TextView cardBodyTextView = cardInfoView.findViewById(ViewIds.cardBodyText);
            setTextOrHide(cardBodyTextView, section.mCardInfo.text);
            ImageView cardImageView = cardInfoView.findViewById(ViewIds.cardImage);
            loadImage(cardImageView, section.mCardInfo.imageUrl);
            TextView cardToggleTextView = cardInfoView.findViewById(ViewIds.cardToggleText);

            if (section.mCardInfo.mButton != null) {
                TextView ctaTextView = cardInfoView.findViewById(ViewIds.cardButton);
                setTextOrHide(ctaTextView, section.mCardInfo.mButton.text);
                cardInfoView.findViewById(ViewIds.cardButton)
                        .setOnClickListener((v) -> onCardButtonClick(section, v));
            } else {
                // Without a card button, the button view is hidden instead of being left with
                // layout defaults.
                View cardButtonView = cardInfoView.findViewById(ViewIds.cardButton);
                cardButtonView.setVisibility(View.GONE);
            }

            SwitchCompat cardSwitch = cardInfoView.findViewById(ViewIds.cardSwitch);
            // The switch's checked state comes from toggle.selected, and the tap listener sits on
            // the toggle text view, not on the switch itself.
            if (section.mCardInfo.toggle != null) {
                setTextOrHide(cardToggleTextView, section.mCardInfo.toggle.text);
                cardSwitch.setChecked(section.mCardInfo.toggle.selected);
                cardToggleTextView.setOnClickListener((v) -> onCardToggleClick(section, v));
            } else {
                cardSwitch.setVisibility(View.GONE);
                cardToggleTextView.setVisibility(View.GONE);
            }

            // The whole card action view is clickable, separately from the button and the toggle.
            cardInfoView.findViewById(ViewIds.cardActionView).setOnClickListener(v -> onCardActionClick(section, v));
        } else if (section.mOMUpsellTile != null) {
            View upsellContainer = sectionView.findViewById(ViewIds.upsellContainer);
            upsellContainer.setVisibility(View.VISIBLE);
            TextView upsellHeaderTextView = upsellContainer.findViewById(ViewIds.upsellHeaderText);
            setTextOrHide(upsellHeaderTextView, section.mOMUpsellTile.header);
            TextView upsellBodyTextView = upsellContainer.findViewById(ViewIds.upsellBodyText);
            setTextOrHide(upsellBodyTextView, section.mOMUpsellTile.text);
            TextView upsellFooterTextView = upsellContainer.findViewById(ViewIds.upsellFooterText);
            setTextOrHide(upsellFooterTextView, section.mOMUpsellTile.footer);
            ImageView upsellImageView = upsellContainer.findViewById(ViewIds.iconImage);
            loadImage(upsellImageView, section.mOMUpsellTile.imageUrl);
            // Color.parseColor supplies the fallback color passed to Utils.applyCardColor along
            // with the tile's cardColor.
            Utils.applyCardColor(upsellContainer, section.mOMUpsellTile.cardColor, Color.parseColor("#394e5a"));

            upsellContainer.setOnClickListener(v -> onUpsellClick(section, v));
        }

    }

    private void bindOfferSection(OfferSection section, ViewGroup sectionView) {
        TextView sectionHeaderTextView = sectionView.findViewById(ViewIds.sectionHeaderText);
        setTextOrHide(sectionHeaderTextView, section.sectionHeader);
        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), "wallet_dashboard", section.offers, null);
        bannerPager = sectionView.findViewById(ViewIds.offerPager);
        bannerPager.setPageMargin((int) getResources().getDimension(DimenRes.smallDimen));
        bannerPager.setAdapter(adapter);
        // Removing before adding keeps exactly one registration if the same pager is bound again.
        bannerPager.removeOnPageChangeListener(bannerPageListener);
        bannerPager.addOnPageChangeListener(bannerPageListener);
        // Report the first banner as viewed right away.
        bannerPageListener.onPageSelected(0);
    }


    /**
     * Clears earlier help items and then inflates one item per link into the container. After the
     * loop, only the last item loses its helpTrailingView; with three links, the first two keep
     * it.
     */
    private void bindQuickActionSection(QuickActionSection section, ViewGroup sectionView) {

        ViewGroup helpSubSectionContainer = sectionView.findViewById(ViewIds.quickActionContainer);
        helpSubSectionContainer.removeAllViews();
        sectionView.setVisibility(View.VISIBLE);

        TextView sectionHeaderTextView = sectionView.findViewById(ViewIds.sectionHeaderText);
        setTextOrHide(sectionHeaderTextView, section.sectionHeader);

        if (section.helpSubSections != null) {
            ViewGroup subViewContainer = null;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TextLinkView link : section.helpSubSections) {
                // With attachToRoot true, inflate returns the container, not the new item, so the
                // item is fetched as the container's last child.
                inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.helpItemLayout, helpSubSectionContainer, true);
                subViewContainer = (ViewGroup) helpSubSectionContainer.getChildAt(helpSubSectionContainer.getChildCount() - 1);
                TextView textView = subViewContainer.findViewById(ViewIds.titleText);
                setTextOrHide(textView, link.text);
                ImageView imageView = subViewContainer.findViewById(ViewIds.iconImage);
                loadImage(imageView, link.icon);
                // onHelpLinkClick reads the action back from this tag on the clicked view.
                subViewContainer.setTag(ViewIds.actionTagKey, link.action);
                subViewContainer.setOnClickListener(v -> onHelpLinkClick(link, v));
            }
            if (subViewContainer != null) {
                View trailingView = subViewContainer.findViewById(ViewIds.helpTrailingView);
                subViewContainer.removeView(trailingView);
            }
        }
    }

    /**
     * Dismisses only a sheet that exists and is showing, so it is safe to call before any error
     * has occurred.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    /**
     * Pops this fragment's back stack when it has entries; otherwise the whole host activity
     * finishes.
     */
    private void navigateBack() {
        FragmentManager parentFragmentManager = getParentFragmentManager();
        if (parentFragmentManager.getBackStackEntryCount() > 0) {
            parentFragmentManager.popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * The sheet is created once and then reused, but the cancel-on-touch-outside setting is
     * applied again on every call.
     */
    private void ensureLoadingDialog(boolean isCanceledOnTouchOutside) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new BottomSheetDialog(requireContext(), StyleRes.dialogTheme);
        }
        loadingDialog2.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    /**
     * The action comes from the view tag set during tile binding; its eventAttr is tagged before
     * the action runs, and the returned dialog replaces loadingDialog.
     */
    private void onTileActionClick(View tile) {
        NetworkAction action = (NetworkAction) tile.getTag(ViewIds.actionTagKey);
        EventTagger.tagNetworkAction(action.eventAttr);
        loadingDialog = Utils.performAction(getContext(), null, this, action, "action_key", 1010);
    }

    /**
     * Adds the status bar height to the margins captured once in setupInsets, so repeated inset
     * passes never accumulate. For example, an original 16px margin and a 24px status bar give
     * 40px every time, not 64px on the second pass. Returning consumed insets stops them from
     * reaching child views.
     */
    private WindowInsetsCompat applyInsets(RelativeLayout.LayoutParams backButtonParams,
                                           int backBtnTopMargin,
                                           RelativeLayout.LayoutParams topBarParams,
                                           int topViewTopMargin,
                                           View v, WindowInsetsCompat insets) {
        int statusBarHeight = insets.getSystemWindowInsetTop();
        backButtonParams.topMargin = backBtnTopMargin + statusBarHeight;
        backButton.setLayoutParams(backButtonParams);
        topBarParams.topMargin = topViewTopMargin + statusBarHeight;
        topBarView.setLayoutParams(topBarParams);
        contentContainer.setPadding(0, statusBarHeight, 0, 0);
        return insets.consumeSystemWindowInsets();
    }

    /**
     * The original top margins are read before the listener exists, and Utils.requestInsets then
     * asks for an inset pass so the listener runs.
     */
    private void setupInsets() {
        RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        int backBtnTopMargin = backButtonParams.topMargin;

        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBarView.getLayoutParams();
        int topViewTopMargin = topBarParams.topMargin;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> applyInsets(
                backButtonParams,
                backBtnTopMargin,
                topBarParams,
                topViewTopMargin,
                v, insets));
        Utils.requestInsets(rootView);

    }


    /**
     * Tags the CTA's eventAttr and then runs the balance tile's CTA as the action.
     */
    private void onBalanceCtaClick(HeaderSection section, View v) {
        EventTagger.tagNetworkAction(section.balanceTile.ctaButton.eventAttr);
        loadingDialog = Utils.performAction(getContext(), null, this, section.balanceTile.ctaButton, "action_key", 1010);
    }

    /**
     * Unlike the card action and upsell handlers, the card button and toggle handlers send no
     * analytics event before performing the action.
     */
    private void onCardButtonClick(HeaderSection section, View v) {
        loadingDialog = Utils.performAction(getContext(), null, this, section.mCardInfo.mButton, "action_key", 1010);
    }

    private void onCardToggleClick(HeaderSection section, View v) {
        loadingDialog = Utils.performAction(getContext(), null, this, section.mCardInfo.toggle, "action_key", 1010);
    }

    private void onCardActionClick(HeaderSection section, View v) {
        EventTagger.tagNetworkAction(section.mCardInfo.action.eventAttr);
        loadingDialog = Utils.performAction(getContext(), null, this, section.mCardInfo.action, "action_key", 1010);
    }

    /**
     * Tags the upsell action's eventAttr and then performs it.
     */
    private void onUpsellClick(HeaderSection section, View v) {
        EventTagger.tagNetworkAction(section.mOMUpsellTile.action.eventAttr);
        loadingDialog = Utils.performAction(getContext(), null, this, section.mOMUpsellTile.action, "action_key", 1010);
    }

    /**
     * The action comes from the clicked view's tag, and the link text is tagged as the
     * quick-action event; the returned dialog is not kept in loadingDialog.
     */
    private void onHelpLinkClick(TextLinkView textLinkView, View v) {
        NetworkAction action = (NetworkAction) v.getTag(ViewIds.actionTagKey);
        EventTagger.tagQuickActionClick(textLinkView.text, "wallet_dashboard");
        Utils.performAction(getContext(), null, this, action, "action_key", 1010);
    }

    /**
     * The back button needs an attached activity before navigating, and the "view all" link needs
     * a context. Any other view reaches onTransactionClick only if it is tagged with an
     * OMTransaction.
     */
    private void onViewClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backButtonId) {
            if (getActivity() != null) {
                navigateBack();
            }
        } else if (id == ViewIds.viewAllTransactions) {
            EventTagger.tagViewAllTransactionsClick();
            if (getContext() != null) {
                OMTransactionsActivity.start(getContext(), false, false);
            }
        } else if (v.getTag() instanceof OMTransaction) {
            onTransactionClick((OMTransaction) v.getTag());
        }
    }

    /**
     * Null models and empty URLs are ignored. Type 1 opens the URL with an ACTION_VIEW intent; any
     * other type is tagged and sent to Utils.handleUrl with source "wallet_dashboard".
     */
    private void onBannerClick(StyledStringUrlModel styledStringUrlModel) {
        if (styledStringUrlModel != null && !TextUtils.isEmpty(styledStringUrlModel.url)) {
            if (styledStringUrlModel.type == 1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(styledStringUrlModel.url)));
            } else {
                EventTagger.tagStyledLinkClick(styledStringUrlModel.url, "wallet_dashboard");
                HashMap<String, String> payload = new HashMap<>();
                payload.put("source", "wallet_dashboard");
                Utils.handleUrl(getContext(), null, this, styledStringUrlModel.url, payload, -1);
            }
        }
    }

    /**
     * Skips the reload when the fragment is not visible at the time the posted call runs.
     */
    private void refreshIfVisible() {
        if (isVisible()) {
            refresh();
        }
    }

    /**
     * Clears pendingBackPress first, so cancelling a later sheet no longer triggers a back press,
     * and then asks the presenter to reload.
     */
    private void onRetryClick(View v) {
        pendingBackPress = false;
        EventTagger.tagRetryClick();
        presenter.loadDashboard();
    }

    /**
     * Dispatching a back press reaches the callback registered in onCreateView, which runs
     * navigateBack.
     */
    private void onLoadingDialogCancel(DialogInterface dialog) {
        if (pendingBackPress && getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }



    public void refresh() {
        presenter.loadDashboard();
    }

    /**
     * Posting to the root view delays the refresh until the view's message queue runs it, and
     * refreshIfVisible then checks visibility at that moment.
     */
    @Override
    public void onReady() {
        rootView.post(this::refreshIfVisible);
    }

    /**
     * Ignored when the fragment is not added. The sheet is ensured cancellable, but it is only
     * built and shown when OlaClient reports a session version below 3.
     */
    @Override
    public void onWalletError(String reason, String message) {
        if (!isAdded()) {
            return;
        }
        ensureLoadingDialog(true);
        if (OlaClient.getSessionVersion() < 3) {
            pendingBackPress = true;
            // If no sheet view is built, nothing is shown, yet pendingBackPress stays true.
            View sheetView = CommonUtils.createMessageSheet(getContext(), null, message, getString(StringIds.errorSheetMessage));
            if (sheetView != null) {
                CommonUtils.showSheet(loadingDialog2, sheetView, sheetView.findViewById(ViewIds.sheetAnchorView),
                        this::onRetryClick, this::onLoadingDialogCancel);
            }
        }
    }

    /**
     * Acts only while visible: the base class handles the status first, and then the dashboard
     * reloads.
     */
    @Override
    public void onStatusResponse(StatusResponse statusResponse) {
        if (isVisible()) {
            super.onStatusResponse(statusResponse);
            refresh();
        }
    }

    /**
     * Returns null for a null tile, an empty type or an unknown type. Unknown types are not
     * cached, so each such tile runs the switch again. Only the "cta" and "icon_cta" strategies
     * receive the view model. Two "flat" tiles get the same FlatTileStrategy instance.
     */
    public TileStrategy getTileStrategy(PaymentInstrument.InstrumentTile tile) {
        if (tile == null || TextUtils.isEmpty(tile.type)) {
            return null;
        }
        if (tileStrategies.get(tile.type) == null) {
            TileStrategy strategy = null;
            switch (tile.type) {
                case "flat":
                    strategy = new FlatTileStrategy();
                    break;
                case "elevated":
                    strategy = new ElevatedTileStrategy();
                    break;
                case "alert":
                    strategy = new AlertTileStrategy();
                    break;
                case "cta":
                    strategy = new CtaTileStrategy(viewModel);
                    break;
                case "double_cta":
                    strategy = new DoubleCtaTileStrategy();
                    break;
                case "icon_cta":
                    strategy = new IconCtaTileStrategy(viewModel);
                    break;
                case "plain_cta":
                    strategy = new PlainCtaTileStrategy();
                    break;
            }
            if (strategy != null) {
                tileStrategies.put(tile.type, strategy);
            }
            return strategy;
        } else {
            return tileStrategies.get(tile.type);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep wallet content out of screenshots and the recents preview.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * The presenter, listeners, insets and view model are set up only on the first inflation. The
     * observer uses the fragment as lifecycle owner, which matches that one-time setup, and the
     * lint warning is suppressed for it. The back callback is registered on every call with the
     * view lifecycle owner, so it is removed when the view is destroyed.
     */
    @SuppressLint ("FragmentLiveDataObserve")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.rootLayout, container, false);
            backButton = rootView.findViewById(ViewIds.backButtonId);
            topBarView = rootView.findViewById(ViewIds.topBarId);
            contentContainer = rootView.findViewById(ViewIds.contentContainerId);
            String source = null;
            String deeplinkData = null;
            // "source" and "deeplink_data" from the arguments are handed to the presenter; both
            // stay null without arguments.
            if (getArguments() != null) {
                source = getArguments().getString("source");
                deeplinkData = getArguments().getString("deeplink_data");
            }
            presenter = new WalletDataPresenter(this, getContext(), source, deeplinkData);

            NestedScrollView scrollView = rootView.findViewById(ViewIds.scrollViewId);
            scrollView.setOnScrollChangeListener(scrollListener);
            setupInsets();
            // The provider is scoped to this fragment, so the view model lasts as long as the
            // fragment instance.
            viewModel = new ViewModelProvider(this).get(StyledUrlViewModel.class);
            viewModel.getStyledUrl().observe(this, modelObserver);
        }
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(),
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                navigateBack();
                            }
                        });
        return rootView;
    }

    /**
     * Dismisses the error sheet along with the view, so it does not stay on screen after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Replays the stored recent transactions only when both the response and the root view exist
     * and the empty-state view is currently visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recentTxnResponse != null && rootView != null && rootView.findViewById(ViewIds.emptyStateView).getVisibility() == View.VISIBLE) {
            onRecentTransactions(recentTxnResponse);
        }
    }

    /**
     * Stores the response even when the fragment is not added. A successful response with no
     * transactions hides noTransactionsText and shows the section with its list left as it was.
     * Any other case, including a null response, hides the empty state and rebuilds the rows when
     * transactions are present.
     */
    @Override
    public void onRecentTransactions(RecentTxnResponse recentTxnResponse) {
        this.recentTxnResponse = recentTxnResponse;
        // The section is looked up in contentContainer, so it is found only after a
        // "recent_section" entry has been inflated there.
        View sectionView = contentContainer.findViewById(ViewIds.recentSectionView);
        if (!isAdded()) {
            return;
        }
        if (recentTxnResponse != null && "success".equalsIgnoreCase(recentTxnResponse.status)
                && (recentTxnResponse.transactions == null || recentTxnResponse.transactions.length == 0)) {
            sectionView.findViewById(ViewIds.noTransactionsText).setVisibility(View.GONE);
            sectionView.findViewById(ViewIds.viewAllTransactions).setOnClickListener(clickListener);
            sectionView.setVisibility(View.VISIBLE);
            return;
        }
        sectionView.setVisibility(View.VISIBLE);
        Utils.hideView(sectionView.findViewById(ViewIds.emptyStateView));
        sectionView.findViewById(ViewIds.viewAllTransactions).setOnClickListener(clickListener);
        if (recentTxnResponse != null && recentTxnResponse.transactions != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup transactionsContainer = sectionView.findViewById(ViewIds.transactionsContainer);
            transactionsContainer.removeAllViews();
            for (OMTransaction transaction : recentTxnResponse.transactions) {
                View convertView = inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.transactionItemLayout, transactionsContainer, false);
                // Each row is tagged with its transaction, so the shared clickListener routes a
                // tap through onViewClick to onTransactionClick.
                convertView.setTag(transaction);
                AppCompatTextView titleTextView = convertView.findViewById(ViewIds.transactionTitleText);
                AppCompatTextView subtitleTextView = convertView.findViewById(ViewIds.bodyText);
                AppCompatTextView dateTextView = convertView.findViewById(ViewIds.transactionDateText);
                AppCompatTextView amountTextView = convertView.findViewById(ViewIds.transactionAmountText);
                ImageView logoImageView = convertView.findViewById(ViewIds.iconImage);
                Utils.bindTransactionView(getContext(), logoImageView, subtitleTextView, titleTextView, dateTextView, amountTextView, transaction);
                convertView.setOnClickListener(clickListener);
                transactionsContainer.addView(convertView);
            }
            Utils.showView(transactionsContainer);
        }

    }

    /**
     * Ignored when not added. Clearing recentTxnResponse stops onResume from replaying the
     * previous load's list. Sections are built in `order` sequence, and unknown names are skipped:
     * ["tiles_section", "header_section"] puts tiles above the header. A null `order` is treated
     * as an error with empty reason and message.
     */
    @Override
    public void onDashboardLoaded(WalletDashboardResponse walletDashboardResponse) {
        if (!isAdded()) {
            return;
        }
        dashboardResponse = walletDashboardResponse;
        recentTxnResponse = null;
        if (dashboardResponse.order != null) {
            contentContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (String section : dashboardResponse.order) {
                switch (section) {
                    case "header_section":
                        addHeaderSection(dashboardResponse.mHeaderSection, inflater);
                        break;
                    case "offer_section":
                        // The offer section is added only when its offers list is non-empty, so
                        // bannerPager is not reassigned for an empty section.
                        if (walletDashboardResponse.mOfferSection != null
                                && walletDashboardResponse.mOfferSection.offers != null
                                && !walletDashboardResponse.mOfferSection.offers.isEmpty()) {
                            addOfferSection(dashboardResponse.mOfferSection, inflater);
                        }
                        break;
                    case "quick_action_section":
                        addQuickActionSection(dashboardResponse.mQuickActionSection, inflater);
                        break;
                    case "recent_section":
                        // With attachToRoot true, the returned view is contentContainer itself, so
                        // the title lookup searches the whole container. The list is filled later
                        // through presenter.loadPage(3).
                        View sectionView = inflater.inflate(com.lorvinor.olamoneyrest.LayoutIds.recentSectionLayout, contentContainer, true);
                        TextView titleView = sectionView.findViewById(ViewIds.recentSectionTitle);
                        setTextOrHide(titleView, getResources().getString(StringIds.recentTransactionsTitle));
                        presenter.loadPage(3);
                        break;
                    case "footer_text":
                        addFooterText(dashboardResponse.footerText, inflater);
                        break;
                    case "tiles_section":
                        addTileSection(dashboardResponse.mTiles, inflater);
                        break;
                }
            }
            // Only after all sections are built is the back button styled and wired, the scroll
            // position reset to the top, the top bar hidden and the scroll view shown.
            backIconRes = ResourceIdTable.backIcon;
            backButton.setImageResource(backIconRes);
            backButton.setBackgroundResource(ResourceIdTable.backButtonBackground);
            backButton.setOnClickListener(clickListener);
            NestedScrollView scrollView = rootView.findViewById(ViewIds.scrollViewId);
            scrollView.scrollTo(0, 0);
            Utils.hideView(topBarView);
            Utils.showView(scrollView);
        } else {
            // A response without an order list goes down the same error path as a failed load.
            onWalletError("", "");
        }
    }
}
