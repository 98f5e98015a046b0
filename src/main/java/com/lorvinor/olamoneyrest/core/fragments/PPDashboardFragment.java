/*
 * Builds a dashboard screen from a PostpaidDashboardResponse by clearing the section container and
 * adding one view per key in the response's order list, reusing section views from the previous
 * load where a tag matches. A StatusPoller, created once with this fragment as its PaymentView,
 * loads the dashboard, the recent transactions and status results, and calls back into
 * onPostpaidLoaded, onRecentTxn, onStatusUpdate and showError. All clicks go through one listener
 * that dispatches on view tags and ids. Launch arguments such as clear_dues, upsell_type, path_id
 * and si_settings are consumed once, after each load and on resume. Window insets and scroll
 * position adjust the header image and section padding.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.CreditBlockerBottomSheet;
import com.lorvinor.olamoneyrest.core.bottomsheet.BlockerListener;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.events.SectionToggleEvent;
import com.lorvinor.olamoneyrest.core.facilitators.PaymentView;
import com.lorvinor.olamoneyrest.core.facilitators.PollingController;
import com.lorvinor.olamoneyrest.core.facilitators.StatusPoller;
import com.lorvinor.olamoneyrest.core.viewmodel.ConsentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FixedCycleSection;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.HowItWorksSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.NBFCSection;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PaySection;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.SISection;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextIconView;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.UsedAmountSection;
import com.lorvinor.olamoneyrest.models.WelcomeSection;
import com.lorvinor.olamoneyrest.models.responses.CreditConsent;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentData;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.StyledTypefaceSpan;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.ViewAnimationQueue;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class PPDashboardFragment extends BaseOMFragment implements PaymentView, BlockerListener {


    /**
     * Log tag for this fragment, assigned in the static block below.
     */
    public static final String TAG;
    /**
     * Static, so setting it suppresses the retry sheet in showError for every instance, not just
     * one.
     */
    public static boolean sDialogSuppressed;

    static {
        TAG = "PPDashboardFragment";
    }

    /**
     * Assigned only in bindPaySection; hideProgressBar relies on it being set whenever progressBar
     * is set.
     */
    AppCompatTextView payCtaButton;

    /**
     * Created once with the root view; it runs dashboard refreshes, transaction fetches and
     * one-off status checks, and reports back through the PaymentView callbacks.
     */
    private PollingController pollingFacilitator;
    /**
     * Holds the sheet returned by Utils.handleNetworkAction for a tagged network action click.
     */
    private BottomSheetDialog pendingActionSheet;
    /**
     * Set true in onCreateView and after actions that can change the dashboard; onReady reloads
     * once and clears it.
     */
    private boolean needsRefresh;
    private ProgressBar progressBar;
    private ViewGroup rootView;
    private AppCompatImageView headerImage;
    private View bodyView;
    private ViewGroup sectionContainer;
    /**
     * Deeplink string from the arguments; also used as the analytics source name and cleared after
     * an upsell or status flow has consumed it.
     */
    private String deeplinkData;
    /**
     * Last recent-transactions result, cleared on every dashboard load so onResume only replays a
     * result that arrived for the current layout.
     */
    private RecentTxnResponse recentTxnResponse;
    private PostpaidDashboardResponse dashboardResponse;
    /**
     * When true, dismissing the error sheet finishes the activity; a retry click clears it first.
     */
    private boolean finishOnDismiss;
    private String channel;
    /**
     * The single sheet shared by the info sheet, error sheet, status sheets and path loading
     * sheet; an upsell action can replace it with its own dialog.
     */
    private BottomSheetDialog bottomSheetDialog;
    private StyledUrlViewModel dashboardViewModel;
    /**
     * Random id regenerated per upsell or status flow so that analytics events of one flow share
     * it.
     */
    private String sessionId;
    /**
     * Promo type of the most recent upsell section bound, or the one from the launch arguments;
     * reset to null at the start of each load.
     */
    private String promoType;
    private ConsentViewModel consentViewModel;
    /**
     * Original header and welcome-header measurements, captured once in updateHeaderLayout so that
     * each inset pass adds the inset to these base values instead of to an already shifted value.
     */
    private int defaultImageRes;
    private int headerHeight;
    private int headerTopMargin;
    private int headerInsetTop;
    private float appBarOffset;
    private boolean hasWelcomeSection;
    /**
     * True when a deeplink came from outside the app; processPendingArguments then skips
     * interruptions.
     */
    private boolean externalDeeplink;
    /**
     * Consent data and views of the last bound consent section, read by the pay click and by the
     * consent observer.
     */
    private CreditConsentData consentData;
    private ViewGroup consentContainer;
    private CheckBox consentCheckBox;
    private CreditConsent consentResponse;
    /**
     * Section views removed from the container on each load, looked up by their layout-id tag by
     * takeRecycledView; created in onPostpaidLoaded before any add method runs.
     */
    private ArrayList<ViewGroup> recycledViews;
    private boolean isInternal;
    /**
     * Held so that onCrossSellTileClick can dismiss it.
     */
    private CreditBlockerBottomSheet creditBlockerSheet;

    public PPDashboardFragment() {
    }

    /**
     * A null bundle is replaced by an empty one, so getArguments is non-null for fragments created
     * here and pending flags can be written into it later.
     */
    public static PPDashboardFragment newInstance(Bundle bundle) {
        PPDashboardFragment fragment = new PPDashboardFragment();
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        return fragment;
    }

    /**
     * One shared listener for every clickable view; handleClick decides what to do from the view's
     * tags and id.
     */
    private View.OnClickListener clickListener = this::handleClick;

    /**
     * Binds the limit and usage values and animates both progress bars from a start value to the
     * consumed amount, with flip animations on the limit text only when the limit changed since
     * the last load.
     */
    private void bindUsedAmountSection(UsedAmountSection usedAmountSection, ViewGroup container, boolean isLimitChange) {
        container.setVisibility(View.VISIBLE);

        ((AppCompatTextView) container.findViewById(R.id.postpaid_dashboard_section_header)).setText(usedAmountSection.sectionHeader);

        // Bind the used amount section
        TextSwitcher switcher = container.findViewById(R.id.used_amount_limit_value);
        // Clearing the animations on an ordinary load lets the TextSwitcher change text without a
        // flip.
        if (isLimitChange) {
            switcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_in));
            switcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_out));
        } else {
            switcher.setInAnimation(null);
            switcher.setOutAnimation(null);
        }
        switcher.setText(getString(R.string.rs_value_formatter, Utils.formatAmountDisplay(usedAmountSection.allottedPostpaidLimit)));

        TextView consumptionHdr = container.findViewById(R.id.used_amount_usage_value);
        // With no consumption text the usage value falls back to the amount formatter filled with
        // 0.
        if (TextUtils.isEmpty(usedAmountSection.consumptionText)) {
            consumptionHdr.setText(getString(R.string.rs_value_formatter, String.valueOf(0)));
        } else {
            Utils.setHtmlStyledText(consumptionHdr, usedAmountSection.consumptionText, dashboardViewModel);
        }

        // The two progress bars always receive the same max and progress so they move together.
        ProgressBar progressView = container.findViewById(R.id.sync_update_progress);
        ProgressBar progressView2 = container.findViewById(R.id.progress_limit);
        int prevMax = progressView.getMax();
        // Normalise amount to paise format to allow integer progress
        int max = (int) (usedAmountSection.allottedPostpaidLimit * 100);
        progressView.setMax(max);
        progressView2.setMax(max);

        int target = (int) (usedAmountSection.consumed * 100);
        // On a limit change the old progress is rescaled to the new max, widened to long so
        // progress times max cannot overflow int; e.g. progress 25000 of prevMax 100000 becomes
        // 50000 of a new max 200000. Otherwise the bars start from 0.
        int start = isLimitChange && prevMax > 0 ? (int) ((long) progressView.getProgress() * max / prevMax) : 0;
        progressView.setProgress(start);
        progressView2.setProgress(start);

        // No animation runs with zero consumption or a zero limit, so the bars stay at the start
        // value.
        if (usedAmountSection.consumed > 0 && usedAmountSection.allottedPostpaidLimit > 0) {
            // Progress difference in paise divided by the limit in rupees; e.g. a limit of 1000
            // with 250 consumed from 0 gives 25000 / 1000 = 25.
            double duration = Math.abs(target - start) / usedAmountSection.allottedPostpaidLimit;
            progressView.setProgressTintList(ColorStateList.valueOf(usedAmountSection.getColor()));
            progressView2.setProgressTintList(ColorStateList.valueOf(usedAmountSection.getColor()));
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, target);
            // The double is truncated to int before the multiply, so the example above gives 25 *
            // 30 = 750 ms and any fraction is dropped.
            valueAnimator.setDuration((int) duration * 30);
            if (isLimitChange) valueAnimator.setStartDelay(200);
            else valueAnimator.setStartDelay(500);
            // Each animation frame updates both bars through updateProgressAnimation.
            valueAnimator.addUpdateListener((valAn)
                    -> updateProgressAnimation(progressView, progressView2, valAn));
            valueAnimator.start();
        }
    }

    /**
     * Cancels the animator once the first bar has left the window, such as after a reload removed
     * the section, so it stops updating views no longer shown.
     */
    private static void updateProgressAnimation(ProgressBar progressView, ProgressBar progressView2, ValueAnimator valueAnimator) {
        if (ViewCompat.isAttachedToWindow(progressView)) {
            Integer val = (Integer) valueAnimator.getAnimatedValue();
            progressView.setProgress(val);
            progressView2.setProgress(val);
        } else valueAnimator.cancel();
    }

    /**
     * Sets the welcome header and body, and switches the top header image to the bottom-card
     * drawable used while a welcome section is present.
     */
    private void bindWelcomeSection(WelcomeSection welcomeSection, ViewGroup container) {
        container.setVisibility(View.VISIBLE);

        ((AppCompatTextView) container.findViewById(R.id.postpaid_dashboard_section_header)).setText(welcomeSection.sectionHeader);

        // Bind the welcome section
        TextView body = container.findViewById(R.id.postpaid_welcome_message_body);
        // Requires a message array with at least one entry; later entries are appended on their
        // own lines.
        body.setText(welcomeSection.message[0]);
        for (int i = 1; i < welcomeSection.message.length; i++) {
            body.append("\n" + welcomeSection.message[i]);
        }

        headerImage.setImageResource(R.drawable.ic_penalty_bottom_card);
    }

    /**
     * Lets the hosting code request a dashboard reload on the next onReady.
     */
    public void setNeedsRefresh(boolean value) {
        this.needsRefresh = value;
    }

    /**
     * The root view is kept across view recreation, so inflation, the poller, insets and the
     * styled-URL observer are set up only the first time; the refresh flag and the consent
     * observer are renewed on every call.
     */
    @Override
    @SuppressLint("FragmentLiveDataObserve")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Activity-scoped, so consent results posted from elsewhere in the activity reach this
        // fragment.
        consentViewModel = new ViewModelProvider(requireActivity()).get(ConsentViewModel.class);
        String source = null;
        // Reads the launch source, deeplink and internal flag from the arguments.
        if (getArguments() != null) {
            source = getArguments().getString("source");
            deeplinkData = getArguments().getString("deeplink_data");
            isInternal = getArguments().getBoolean("is_internal");
        }
        // channel comes from the deeplink's channel query parameter, e.g. a deeplink ending in
        // ?channel=app gives app; without a deeplink the source is used unless it is payments; any
        // remaining null becomes credit dashboard.
        if (!TextUtils.isEmpty(deeplinkData)) {
            Uri uri = Uri.parse(deeplinkData);
            this.channel = uri.getQueryParameter("channel");
            // An external deeplink later suppresses interruptions in processPendingArguments.
            externalDeeplink = !isInternal;
        } else if (!"payments".equals(source)) {
            channel = source;
        }
        if (channel == null) {
            channel = "credit dashboard";
        }

        // The inflated layout and everything bound to it are created only once per fragment
        // instance.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.om_pp_dashboard_fragment, container, false);

            // Bind the header
            headerImage = rootView.findViewById(R.id.postpaid_header_image);

            // Bind the body
            bodyView = rootView.findViewById(R.id.postpaid_dashboard_body);
            sectionContainer = rootView.findViewById(R.id.postpaid_dashboard_sections);

            // The poller gets the source and deeplink as they were at creation time.
            pollingFacilitator = new StatusPoller(this,
                    getContext(),
                    source,
                    deeplinkData
            );

            // Scroll position drives the header elevation and artwork through scrollListener.
            NestedScrollView nestedScrollView = rootView.findViewById(R.id.nested_scrollview);
            nestedScrollView.setOnScrollChangeListener(scrollListener);

            // Must run after headerImage, bodyView and sectionContainer are looked up, because it
            // reads their layout params.
            setupInsets();
            // setup the view model objects
            dashboardViewModel = new ViewModelProvider(this).get(StyledUrlViewModel.class);
            // Styled text links bound through this view model are delivered here and opened by
            // handleUrlModel.
            dashboardViewModel.getStyledUrl().observe(this, urlObserver);
        }
        // Forces a dashboard load on the next onReady even when the view was reused.
        needsRefresh = true;
        // Needs the view lifecycle owner, so it is called after the view is returned from the
        // first creation or reused.
        observeConsentEvents();
        Utils.prepareActivity(getActivity());
        return rootView;
    }

    /**
     * Captures the header and body top margins once, before any inset is applied, so each inset
     * pass computes from these originals rather than adding the inset repeatedly.
     */
    private void setupInsets() {
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
        int headerMargin = headerParams.topMargin;
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
        int bodyMargin = bodyParams.topMargin;
        // The root listener shifts the header and body down; the section container listener pads
        // or extends the sections.
        ViewCompat.setOnApplyWindowInsetsListener(rootView,
                (v, insets) -> applyRootInsets(headerParams, headerMargin, bodyParams, bodyMargin, v, insets));
        ViewCompat.setOnApplyWindowInsetsListener(sectionContainer, (v, insets) -> applySectionInsets(v, insets));
        // Triggers an initial inset pass so the listeners run without waiting for the system to
        // dispatch insets.
        Utils.requestApplyInsets(rootView);
    }

    // Pushes the header and the loader below the top inset
    private WindowInsetsCompat applyRootInsets(RelativeLayout.LayoutParams headerParams, int headerMargin,
            RelativeLayout.LayoutParams bodyParams, int bodyMargin, View v, WindowInsetsCompat insets) {
        // Example: a base margin of 16 px and a 24 px status bar give a top margin of 40 px,
        // recomputed from the base on each pass.
        int topInset = insets.getSystemWindowInsetTop();
        headerParams.topMargin = headerMargin + topInset;
        headerImage.setLayoutParams(headerParams);
        bodyParams.topMargin = bodyMargin + topInset;
        bodyView.setLayoutParams(bodyParams);
        return insets;
    }

    // The welcome section draws behind the top inset, other layouts are padded below it
    private WindowInsetsCompat applySectionInsets(View v, WindowInsetsCompat insets) {
        // Rechecks whether the current response has a welcome section each time insets are
        // dispatched; updateHeaderLayout compares against this value.
        int topInset = insets.getSystemWindowInsetTop();
        hasWelcomeSection = dashboardResponse != null && dashboardResponse.welcomeSection != null;
        // With a welcome section the container gets only bottom padding and the welcome header
        // itself is stretched by the inset so its background fills the area behind the status bar.
        if (hasWelcomeSection) {
            sectionContainer.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dashboard_section_padding));
            ViewGroup welcomeView = (ViewGroup) sectionContainer.findViewWithTag(R.layout.om_pp_welcome_section);
            if (welcomeView != null) {
                View header = welcomeView.findViewById(R.id.header_container);
                // The headerHeight, headerTopMargin and headerInsetTop guards skip adjustments
                // until updateHeaderLayout has recorded the original values.
                if (header != null && headerHeight > 0) {
                    LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                    // Example: a measured header of 200 px with a 24 px inset becomes 224 px.
                    headerParams.height = headerHeight + topInset;
                    header.setLayoutParams(headerParams);
                    View headerText = header.findViewById(R.id.postpaid_dashboard_section_header);
                    if (headerText != null && headerTopMargin > 0) {
                        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
                        textParams.topMargin = headerTopMargin + topInset;
                        headerText.setLayoutParams(textParams);
                    }
                    // Layer 1 of the header background is pushed down by the same inset so its
                    // artwork stays below the status bar.
                    LayerDrawable bgDrawable = (LayerDrawable) header.getBackground();
                    if (bgDrawable != null && headerInsetTop > 0) {
                        bgDrawable.setLayerInsetTop(1, headerInsetTop + topInset);
                    }
                }
            }
        } else {
            // Without a welcome section, sections start below the inset plus the standard padding.
            int padding = (int) getResources().getDimension(R.dimen.dashboard_section_padding);
            sectionContainer.setPadding(0, topInset + padding, 0, (int) getResources().getDimension(R.dimen.dashboard_section_padding));
        }
        // Consumed here so the children of the section container do not apply the inset again.
        return insets.consumeSystemWindowInsets();
    }

    /**
     * Steps the header elevation by scroll distance: above the scroll threshold it uses the large
     * elevation and, with a welcome section, swaps to the white top-card artwork once; between the
     * lower thresholds it uses medium or small elevation; near the top it removes elevation and
     * restores the artwork.
     */
    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Reads dashboardResponse directly, so it expects a dashboard to have been loaded
            // before scrolling.
            boolean hasWelcome = dashboardResponse.welcomeSection != null;
            // The branches are checked in order, so the first threshold that scrollY exceeds wins.
            if (scrollY > getResources().getDimension(R.dimen.dashboard_scroll_threshold)) {
                // The large-elevation change and artwork swap are applied only when the offset is
                // not already large, which avoids resetting the drawables on every scroll event.
                if (appBarOffset != getResources().getDimension(R.dimen.elevation_large)) {
                    appBarOffset = getResources().getDimension(R.dimen.elevation_large);
                    if (hasWelcome) {
                        headerImage.setBackgroundResource(R.drawable.bg_header_white);
                        headerImage.setImageResource(R.drawable.ic_penalty_top_card);
                    }
                    ViewCompat.setElevation(headerImage, appBarOffset);
                }
            } else if (scrollY > getResources().getDimension(R.dimen.dashboard_horizontal_margin)) {
                appBarOffset = getResources().getDimension(R.dimen.elevation_medium);
                ViewCompat.setElevation(headerImage, appBarOffset);

            } else if (scrollY > getResources().getDimension(R.dimen.elevation_large)) {
                appBarOffset = getResources().getDimension(R.dimen.elevation_small);
                ViewCompat.setElevation(headerImage, appBarOffset);
            } else {
                // At the top the header is flat; with a welcome section it turns transparent with
                // the bottom-card art so it blends with the welcome header.
                appBarOffset = 0;
                ViewCompat.setElevation(headerImage, appBarOffset);
                if (hasWelcome) {
                    headerImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    headerImage.setImageResource(R.drawable.ic_penalty_bottom_card);
                } else {
                    headerImage.setBackgroundResource(R.drawable.bg_header_white);
                }
            }
        }
    };

    /**
     * Closes the shared sheet when the view goes away, because the sheet belongs to that view's
     * window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

    private void dismissDialog() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
    }

    /**
     * Polling for the first upsell section stops while the fragment is paused and restarts in
     * onResume.
     */
    @Override
    public void onPause() {
        if (isPollingRequired()) {
            pollingFacilitator.stopPolling();
        }
        super.onPause();
    }

    /**
     * Restarts upsell polling, replays a recent-transactions result that arrived while its loader
     * was still showing, and consumes any pending launch arguments; any exception is logged rather
     * than thrown.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            Log.e("getIntent_2", "PPdASHBOARDfRAGMENT");
            if (isPollingRequired()) {
                Log.e("getIntent_3", "isPollingRequired");
                // Polls with the first upsell section's settings, which isPollingRequired has just
                // checked.
                pollingFacilitator.startPolling(dashboardResponse.upsellSection[0].statusPolling);
            }
            // The loader still being visible means onRecentTxn could not bind earlier, so the
            // stored result is bound again.
            if (recentTxnResponse != null && rootView != null && rootView.findViewById(R.id.recent_txns_progress).getVisibility() == View.VISIBLE) {
                Log.e("getIntent_4", "isPollingRequired");
                onRecentTxn(recentTxnResponse);
            }
            processPendingArguments();
        }catch (Exception e) {
            Log.e("getIntent_2_e", String.valueOf(e.getMessage()));
        }
    }

    /**
     * True only when the loaded dashboard has a non-null first upsell section with status polling
     * settings.
     */
    public boolean isPollingRequired() {
        return dashboardResponse != null
                && dashboardResponse.upsellSection != null
                && dashboardResponse.upsellSection.length > 0
                && dashboardResponse.upsellSection[0] != null
                && dashboardResponse.upsellSection[0].statusPolling != null;
    }

    /**
     * Animates a view from a height of 1 px to its measured height over 500 ms and then switches
     * it to wrap_content.
     */
    public void expandView(final View view) {
        int viewHeight = view.getMeasuredHeight();
        // A view that has not been measured is measured at the screen width minus two horizontal
        // margins with unbounded height to find its natural height.
        if (viewHeight <= 0) {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.dashboard_horizontal_margin) * 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            viewHeight = view.getMeasuredHeight();
        }
        int targetHeight = viewHeight;

        // Starts at 1 px, not 0, before becoming visible, so the growth begins from a visible
        // sliver.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes wrap_content so later content changes can
                // still resize the view.
                view.getLayoutParams().height = (interpolatedTime == 1)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * The pay button is enabled only after the spinner is hidden, and both exist only when a pay
     * section with info messages has been bound.
     */
    public void hideProgressBar() {
        Log.e("response", "hideProgressBar");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            payCtaButton.setEnabled(true);
        }
    }

    /**
     * Before the first load the request is stored as the si_settings argument and a refresh is
     * started; processPendingArguments then posts the SI event once data arrives.
     */
    public void openSiSettings() {
        if (dashboardResponse == null) {
            if (getArguments() != null) getArguments().putBoolean("si_settings", true);
            resetPolling();
        } else {
            postSiSectionEvent(dashboardResponse.siSection);
        }
    }

    /**
     * Maps the tile's widget type to a strategy; an empty or unknown type returns null and
     * addActionTile then adds nothing.
     */
    private TileStrategy createTileStrategy(String widgetType) {
        if (!TextUtils.isEmpty(widgetType)) {
            switch (widgetType) {
                case "cta":
                    return new CtaTileStrategy(dashboardViewModel);
                case "elevated":
                    return new ElevatedTileStrategy();
                case "flat":
                    return new FlatTileStrategy();
                case "alert":
                    return new AlertTileStrategy();
                case "icon_cta":
                    return new IconCtaTileStrategy(dashboardViewModel);
                case "double_cta":
                    return new DoubleCtaTileStrategy();
                case "plain_cta":
                    return new PlainCtaTileStrategy();
            }
        }
        return null;
    }

    /**
     * Adds source, session id and promo type to the given map in place and returns it; a null map
     * is replaced by a new one. Existing keys with these names are overwritten.
     */
    private HashMap<String, String> addCommonParams(HashMap<String, String> attr) {
        if (attr == null) {
            attr = new HashMap<>();
        }
        attr.put("source", getSourceName());
        attr.put("session_id", sessionId);
        attr.put("type", promoType);
        return attr;
    }

    /**
     * Reuses a recycled upsell view when one is cached, records its promo type for later events
     * and the result sheet, and binds it.
     */
    private void addUpsellSection(UpsellSection upsellSection, LayoutInflater inflater) {
        if (upsellSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_upsell_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_upsell_section, sectionContainer, false);
                container.setTag(R.layout.om_upsell_section);
            }
            // With several upsell sections, the last one added decides promoType.
            promoType = upsellSection.promoType;
            EventTagger.tagUpsellShown(promoType, upsellSection.header, getSourceName());
            // Interception info falls back to the section's attributes when it has none of its
            // own.
            if (upsellSection.interceptionInfo != null) {
                upsellSection.interceptionInfo.setButtonAttrIfNull(upsellSection.attr);
            }
            bindUpsellSection(upsellSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Adds a tile view built by the strategy for its type, with the shared click listener on its
     * actions.
     */
    private void addActionTile(PaymentInstrument.InstrumentTile actionTile, LayoutInflater inflater) {
        if (actionTile != null) {
            TileStrategy strategy = createTileStrategy(actionTile.type);
            if (strategy != null) {
                View view = strategy.getInflatedView(actionTile, inflater, sectionContainer);
                strategy.setOnActionClickListener((ViewGroup) view, actionTile, clickListener);
                sectionContainer.addView(view);
            }
        }
    }

    /**
     * Removes and returns the first cached view whose tag equals the layout id, or null; each
     * cached view can therefore be reused by only one section per load.
     */
    private ViewGroup takeRecycledView(int layoutId) {
        Iterator<ViewGroup> iterator = recycledViews.iterator();
        while (iterator.hasNext()) {
            ViewGroup container = iterator.next();
            // Views without a tag never match.
            if (container.getTag() != null && ((int) container.getTag()) == layoutId) {
                iterator.remove();
                return container;
            }
        }
        return null;
    }

    /**
     * Analytics source: the deeplink when present, otherwise PP_dashboard.
     */
    private String getSourceName() {
        if (TextUtils.isEmpty(deeplinkData)) {
            return "PP_dashboard";
        } else {
            return deeplinkData;
        }
    }

    private void setTextOrHide(TextView target, String text) {
        if (target != null) {
            // Empty text hides the view; non-empty text sets it but does not make a hidden view
            // visible again.
            if (TextUtils.isEmpty(text)) {
                target.setVisibility(View.GONE);
            } else {
                target.setText(text);
            }
        }
    }

    /**
     * Always inflated fresh; the tag is still set so a later load can find it among the cached
     * views.
     */
    private void addQuickActionSection(QuickActionSection quickActionSection, LayoutInflater inflater) {
        if (quickActionSection != null) {
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.om_quick_action_section, sectionContainer, false);
            container.setTag(R.layout.om_quick_action_section);
            bindQuickActionSection(quickActionSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * The SI, pay, help and how-it-works add methods follow one pattern: reuse a cached view with
     * the layout's tag or inflate and tag a new one, bind it, then add it to the container.
     */
    private void addSiSection(SISection siSection, LayoutInflater inflater) {
        if (siSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_si_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_si_section, sectionContainer, false);
                container.setTag(R.layout.om_si_section);
            }
            bindSiSection(siSection, container);
            sectionContainer.addView(container);
        }
    }

    private void addPaySection(PaySection paySection, LayoutInflater inflater) {
        if (paySection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_pay_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_pay_section, sectionContainer, false);
                container.setTag(R.layout.om_pay_section);
            }
            bindPaySection(paySection, container);
            sectionContainer.addView(container);
        }
    }

    private void addHelpSection(HelpSection helpSection, LayoutInflater inflater) {
        if (helpSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_help_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_help_section, sectionContainer, false);
                container.setTag(R.layout.om_help_section);
            }
            bindHelpSection(helpSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Unlike the other sections, the layout is inflated attached to the section container and no
     * addView follows.
     */
    private void addNbfcSection(NBFCSection nbfcSection, LayoutInflater inflater) {
        if (nbfcSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_nbfc_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_nbfc_section, sectionContainer, true);
                container.setTag(R.layout.om_nbfc_section);
            }
            bindNbfcSection(nbfcSection, container);
        }
    }

    private void addHowItWorksSection(HowItWorksSection howItWorksSection, LayoutInflater inflater) {
        if (howItWorksSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_how_it_works_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_how_it_works_section, sectionContainer, false);
                container.setTag(R.layout.om_how_it_works_section);
            }
            bindHowItWorksSection(howItWorksSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Always inflated fresh and left untagged, so it is never matched by takeRecycledView.
     */
    private void addFixedCycleSection(FixedCycleSection fixedCycleSection, LayoutInflater inflater) {
        if (fixedCycleSection != null) {
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.om_fixed_cycle_section, sectionContainer, false);
            bindFixedCycleSection(fixedCycleSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Passes isLimitChange through so that only a changed limit animates from the old progress.
     */
    private void addUsedAmountSection(UsedAmountSection usedAmountSection, LayoutInflater inflater, boolean isLimitChange) {
        if (usedAmountSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_used_amount_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_used_amount_section, sectionContainer, false);
                container.setTag(R.layout.om_used_amount_section);
            }
            bindUsedAmountSection(usedAmountSection, container, isLimitChange);
            sectionContainer.addView(container);
        }
    }

    /**
     * The welcome background is applied only to a newly inflated view; a reused view keeps it, and
     * a failure to load it leaves the default background.
     */
    private void addWelcomeSection(WelcomeSection welcomeSection, LayoutInflater inflater) {
        if (welcomeSection != null) {
            ViewGroup container = takeRecycledView(R.layout.om_pp_welcome_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_pp_welcome_section, sectionContainer, false);
                container.setTag(R.layout.om_pp_welcome_section);
                try {
                    container.setBackground(AppCompatResources.getDrawable(requireContext(),
                            R.drawable.ic_welcome_middle_card));
                } catch (Exception ignored) {
                }
            }
            bindWelcomeSection(welcomeSection, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Adds the consent section; its data and views are stored by bindConsentSection for the pay
     * click and the consent observer.
     */
    private void addConsentSection(CreditConsentData creditConsentData, LayoutInflater inflater) {
        if (creditConsentData != null) {
            ViewGroup container = takeRecycledView(R.layout.om_credit_consent_section);
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.om_credit_consent_section, sectionContainer, false);
                container.setTag(R.layout.om_credit_consent_section);
            }
            bindConsentSection(creditConsentData, container);
            sectionContainer.addView(container);
        }
    }

    /**
     * Records the consent data, container and checkbox in fields, pre-checks the box when the tile
     * asks for it, opens the info sheet from the info button and tags check and uncheck events.
     */
    private void bindConsentSection(final CreditConsentData consentData, final ViewGroup container) {

        this.consentData = consentData;
        consentContainer = container;
        container.setVisibility(View.VISIBLE);
        consentCheckBox = container.findViewById(R.id.checkBox_credit_bureau_consent);

        TextView consentTitle = container.findViewById(R.id.credit_bureau_consent_title);
        TextView consentDesc = container.findViewById(R.id.credit_bureau_consent_description);
        AppCompatImageView primaryButton = container.findViewById(R.id.i_button);

        // The box is only ever checked here, never cleared, so a reused view keeps its previous
        // state when the new data is not pre-selected.
        if (consentData.consentTile.isPreSelected) {
            consentCheckBox.setChecked(true);
        }
        consentTitle.setText(consentData.consentTile.title);
        consentDesc.setText(consentData.consentTile.description);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTagger.tagCreditEvent("i_button_clicked");
                // A new sheet is created on each info click and kept in a field so a cross-sell
                // tile click can dismiss it.
                creditBlockerSheet = new CreditBlockerBottomSheet(PPDashboardFragment.this, consentData.infoSheet);
                creditBlockerSheet.show(PPDashboardFragment.this.getChildFragmentManager(), "bureau_consent_bottomSheet_open");
            }
        });
        consentCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consentCheckBox.isChecked()) {
                    EventTagger.tagCreditEvent("consent_checked");
                } else {
                    EventTagger.tagCreditEvent("consent_unchecked");
                }
            }
        });
    }

    private void bindFixedCycleSection(final FixedCycleSection fixedCycleSection, final ViewGroup container) {

        // The side line color comes from the section, resolved with the current context.
        container.findViewById(R.id.line).setBackgroundColor(fixedCycleSection.getSideLineColor(getContext()));
        // Example: information Move and cta Know give Move  Know; the span covers index 4 to 10,
        // so the two spaces and the cta text are colored and set in the medium font.
        String sectionString = fixedCycleSection.informationText + "  " + fixedCycleSection.ctaText;
        SpannableString fixedCycleString = new SpannableString(sectionString);
        if (getContext() != null) {
            // The spans are only set when a context is available, otherwise the text is plain.
            fixedCycleString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_5d7dd5)), fixedCycleSection.informationText.length(), sectionString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            fixedCycleString.setSpan(new StyledTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.ubuntu_medium)), fixedCycleSection.informationText.length(), sectionString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        TextView fixedCycleView = container.findViewById(R.id.fixed_cycle);
        fixedCycleView.setText(fixedCycleString);
        // The section is stored as the view's tag so the fixed_cycle click branch can open its web
        // view.
        fixedCycleView.setTag(fixedCycleSection);
        fixedCycleView.setOnClickListener(clickListener);
    }


    /**
     * Binds header, message, icon and action text, wires the container click when an action
     * exists, and starts status polling when the section defines it.
     */
    private void bindUpsellSection(UpsellSection upsellSection, ViewGroup container) {
        if (upsellSection != null) {
            setTextOrHide(container.findViewById(R.id.update_view_header), upsellSection.header);
            setTextOrHide(container.findViewById(R.id.update_view_message), upsellSection.message);
            TextView stausView = container.findViewById(R.id.update_view_action);
            ImageView actionImage = container.findViewById(R.id.om_item_image);
            // The icon URL is the base icon URL followed by the screen density name and index.png,
            // with a local placeholder while loading.
            Glide.with(actionImage).load(upsellSection.iconUrl + File.separator + Utils.getDensityName(getContext()) + File.separator + "index.png").apply(RequestOptions.placeholderOf(R.drawable.ic_upsell)).into(actionImage);
            // Without action text the action view is hidden and no click listener or tag is set,
            // so the section is not clickable.
            if (TextUtils.isEmpty(upsellSection.actionText)) {
                stausView.setVisibility(View.GONE);
            } else {
                setTextOrHide(stausView, upsellSection.actionText);
                // The action view carries the section as its tag; the update_view_root click
                // branch reads it from there.
                container.setOnClickListener(clickListener);
                stausView.setTag(upsellSection);
            }
            // Check if the section has status polling
            if (upsellSection.statusPolling != null) {
                // upgrade_polling records whether the previous bind had polling; it defaults to
                // true, so the expansion below runs only after a bind that stored false.
                boolean isUpdated = getArguments() == null || getArguments().getBoolean("upgrade_polling", true);
                // The expansion is delayed 300 ms and skipped if the fragment is no longer added
                // by then.
                if (!isUpdated) {
                    // Polling was not running before, so expand the view
                    sectionContainer.postDelayed( () -> expandIfAdded(container), 300L );
                }
                // Start status polling for this section
                pollingFacilitator.startPolling(upsellSection.statusPolling);
            }
            // Stores whether this section polls, for the next bind's check.
            if (getArguments() != null) {
                getArguments().putBoolean("upgrade_polling", upsellSection.statusPolling != null);
            }
        }
    }

    private void expandIfAdded(ViewGroup container) {
        if (isAdded()) expandView(container);
    }

    /**
     * Binds the SI header and card details, and stores the section under the si_section_header tag
     * key for the click handler.
     */
    private void bindSiSection(SISection siSection, ViewGroup container) {

        TextView header = container.findViewById(R.id.si_section_header);
        ImageView siCardIcon = container.findViewById(R.id.si_card_icon);
        TextView siCardType = container.findViewById(R.id.si_card_type);
        TextView siCardSubtitle = container.findViewById(R.id.si_card_subtitle);
        header.setText(siSection.sectionHeader);

        // The card's brand chooses the icon and its type name and number fill the card type
        // string.
        Utils.setCardBrandIcon(siSection.card.cardBrand, siCardIcon);

        siCardType.setText(getString(R.string.si_card_type, Utils.getCardTypeName(siSection.card.cardType), siSection.card.cardNumber));
        siCardSubtitle.setText(siSection.card.cardDescription);

        // The SI section click branch reads this keyed tag to post the toggle event.
        container.setTag(R.id.si_section_header, siSection);
        container.setOnClickListener(clickListener);
    }

    /**
     * Binds the amount, description and pay button, shows the info icon when an info sheet or info
     * action exists, and fills the info messages.
     */
    private void bindPaySection(final PaySection paySection, final ViewGroup container) {
        EventTagger.tagPaySectionShown();
        // Bind the pay section
        container.setVisibility(View.VISIBLE);
        TextView amount = container.findViewById(R.id.amount_to_pay);
        TextView description = container.findViewById(R.id.amount_to_pay_description);
        // Assigned on every bind, so the field always points at the latest pay section's button.
        payCtaButton = container.findViewById(R.id.pay_cta_button);
        payCtaButton.setText(paySection.ctaText);
        payCtaButton.setOnClickListener(clickListener);
        amount.setText(paySection.amount);
        description.setText(paySection.amountDescription);
        View info = container.findViewById(R.id.info_icon);
        // An info sheet takes precedence over an info action; the tag type decides the branch
        // taken in handleClick.
        if (paySection.infoSheet != null) {
            info.setVisibility(View.VISIBLE);
            info.setTag(paySection.infoSheet);
            info.setOnClickListener(clickListener);
        } else if (paySection.infoAction != null) {
            info.setVisibility(View.VISIBLE);
            info.setTag(paySection.infoAction);
            info.setOnClickListener(clickListener);
        } else {
            info.setVisibility(View.GONE);
        }
        // The first message goes into the fixed message view; each later message i reuses child
        // i-1 of the info container, or inflates and adds one if that child does not exist yet.
        if (paySection.infoMessages != null) {
            AppCompatTextView message = container.findViewById(R.id.payment_info_message);
            // The spinner is looked up only here, so progressBar stays null for pay sections
            // without info messages.
            progressBar = container.findViewById(R.id.spinner);
            Utils.setHtmlStyledText(message, paySection.infoMessages[0], dashboardViewModel);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup messageContainer = container.findViewById(R.id.info_section);
            for (int i = 1; i < paySection.infoMessages.length; i++) {
                AppCompatTextView messageView = (AppCompatTextView) messageContainer.getChildAt(i - 1);
                if (messageView == null) {
                    messageView = (AppCompatTextView) inflater.inflate(R.layout.om_info_message, messageContainer, false);
                    messageContainer.addView(messageView);
                }
                Utils.setHtmlStyledText(messageView, paySection.infoMessages[i], dashboardViewModel);
            }
        }
    }

    /**
     * Clears and rebuilds the quick action items each bind; each item carries its network action
     * under the om_item_root tag key.
     */
    private void bindQuickActionSection(QuickActionSection quickActionSection, ViewGroup container) {
        ViewGroup helpSection = (ViewGroup) container.findViewById(R.id.om_help_subsections);
        helpSection.removeAllViews();
        container.setVisibility(View.VISIBLE);
        // Bind the header
        setTextOrHide((TextView) container.findViewById(R.id.postpaid_dashboard_section_header), quickActionSection.sectionHeader);
        // Bind the sub sections
        if (quickActionSection.helpSubSections != null) {
            // Each item is inflated attached and then fetched back as the container's last child.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup section = null;
            for (final TextLinkView textLink : quickActionSection.helpSubSections) {
                // Attaching during inflation returns the parent, which is why the new item is read
                // back with getChildAt.
                inflater.inflate(R.layout.om_quick_action_item, helpSection, true);
                section = (ViewGroup) helpSection.getChildAt(helpSection.getChildCount() - 1);
                setTextOrHide((TextView) section.findViewById(R.id.quick_action_title), textLink.text);
                loadIcon((ImageView) section.findViewById(R.id.om_item_image), textLink.icon);
                section.setTag(R.id.om_item_root, textLink.action);
                section.setOnClickListener(v -> onQuickActionClick(textLink, v));
            }
            // Only the last item loses its divider, so dividers appear only between items.
            if (section != null) {
                section.removeView(section.findViewById(R.id.divider));
            }
        }
    }

    /**
     * Sets the text and loads the image using the same density path scheme as the upsell icon; an
     * empty image URL leaves the image view untouched.
     */
    private void bindNbfcSection(NBFCSection nbfcSection, ViewGroup container) {
        TextView messageTxt = container.findViewById(R.id.txt_nbfc);
        setTextOrHide(messageTxt, nbfcSection.text);
        ImageView imageView = container.findViewById(R.id.nbfc_image);
        if (!TextUtils.isEmpty(nbfcSection.imageUrl)) {
            Glide.with(imageView).load(nbfcSection.imageUrl + File.separator + Utils.getDensityName(getContext()) + File.separator + "index.png").apply(RequestOptions.placeholderOf(R.drawable.ic_ola_money_logo_for_banner)).into(imageView);
        }
    }

    /**
     * Loads an icon through Utils.getIconUrl with a placeholder; a null view or empty path loads
     * nothing.
     */
    private void loadIcon(ImageView target, String path) {
        if (target != null && !TextUtils.isEmpty(path)) {
            Glide
                    .with(target)
                    .load(Utils.getIconUrl(getContext(), path))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_placeholder))
                    .into(target);
        }
    }

    /**
     * Clears and rebuilds the help items; each item gets the shared listener and its TextLinkView
     * tag, and the last item loses its divider.
     */
    private void bindHelpSection(HelpSection helpSection, ViewGroup container) {
        ViewGroup helpSubSections = (ViewGroup) container.findViewById(R.id.om_help_subsections);
        helpSubSections.removeAllViews();
        // Make sure all subsections are visible
        container.setVisibility(View.VISIBLE);
        // Bind the header
        ((AppCompatTextView) container.findViewById(R.id.postpaid_dashboard_section_header)).setText(helpSection.sectionHeader);
        // Bind the sub sections
        if (helpSection.helpSubSections != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup helpElement = null;
            // The om_action_link click branch casts this tag back to TextLinkView.
            for (final TextLinkView textLink : helpSection.helpSubSections) {
                inflater.inflate(R.layout.om_help_section_item, helpSubSections, true);
                helpElement = (ViewGroup) helpSubSections.getChildAt(helpSubSections.getChildCount() - 1);
                ((AppCompatTextView) helpElement.findViewById(R.id.om_item_title)).setText(textLink.text);
                helpElement.setOnClickListener(clickListener);
                helpElement.setTag(textLink);
            }
            if (helpElement != null) {
                helpElement.removeView(helpElement.findViewById(R.id.divider));
            }
        }
    }

    /**
     * Rebuilds the how-it-works items from the details list with a title and an icon loaded by the
     * density path scheme; a null list leaves any old items in place.
     */
    private void bindHowItWorksSection(HowItWorksSection howItSection, ViewGroup container) {
        // Make sure all subsections are visible
        container.setVisibility(View.VISIBLE);
        // Bind the header
        ((AppCompatTextView) container.findViewById(R.id.postpaid_dashboard_section_header)).setText(howItSection.sectionHeader);
        // Bind the subsections
        if (howItSection.details != null) {
            ViewGroup helpSubSections = container.findViewById(R.id.om_help_subsections);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            helpSubSections.removeAllViews();
            View helpElement;
            for (final TextIconView textIcon : howItSection.details) {
                inflater.inflate(R.layout.om_how_it_works_item, helpSubSections, true);
                helpElement = helpSubSections.getChildAt(helpSubSections.getChildCount() - 1);
                ((AppCompatTextView) helpElement.findViewById(R.id.om_item_title)).setText(textIcon.text);
                AppCompatImageView icon = helpElement.findViewById(R.id.om_item_image);
                Glide.with(icon).load(textIcon.icon + File.separator + Utils.getDensityName(getContext()) + File.separator + "index.png").apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(getContext(), R.drawable.default_placeholder))).into(icon);
            }
        }
    }

    /**
     * Asks the poller to reload the dashboard, which leads to onPostpaidLoaded or showError.
     */
    public void resetPolling() {
        pollingFacilitator.refresh();
    }

    /**
     * Views carrying a NetworkAction under the om_item_root key are handled first, whatever their
     * id; all others are dispatched by id.
     */
    private void handleClick(View v) {
        // Only views whose om_item_root tag holds a NetworkAction may reach this branch, because
        // the tag is cast without a check.
        if (v.getTag(R.id.om_item_root) != null) {
            NetworkAction action = (NetworkAction) v.getTag(R.id.om_item_root);
            EventTagger.tagNetworkActionClicked(action.eventAttr);
            pendingActionSheet = Utils.handleNetworkAction(getContext(), null, this, action, "action_key", 1010);
            if (getActivity() instanceof OMPostpaidActivity) this.needsRefresh = true;
        } else {
            // Ids that match no branch are ignored.
            int id = v.getId();
            if (id == R.id.postpaid_header_image) {
                if (getActivity() != null) getActivity().onBackPressed();
            } else if (id == R.id.pay_cta_button) {
                // Both branches open pay dues the same way; they differ only in the analytics
                // event, chosen by whether a consent section exists and its box is checked.
                if (consentData != null && consentCheckBox.isChecked() && getActivity() != null) {
                    EventTagger.tagCreditEvent("clear_dues_clicked_checkbox_on");
                    ((OMPostpaidActivity) getActivity()).openPayDues(true, "credit dashboard");
                } else if (getActivity() != null) {
                    EventTagger.tagCreditEvent("clear_dues_clicked_checkbox_off");
                    ((OMPostpaidActivity) getActivity()).openPayDues(true, "credit dashboard");
                }
            } else if (id == R.id.info_icon) {
                // The tag type set in bindPaySection chooses between the local info sheet and the
                // network action.
                if (v.getTag() instanceof PaySection.InfoSheet) {
                    PaySection.InfoSheet infoSheet = (PaySection.InfoSheet) v.getTag();
                    showInfoSheet(infoSheet);
                } else if (v.getTag() instanceof NetworkAction) {
                    NetworkAction networkAction = (NetworkAction) v.getTag();
                    Utils.performAction(getContext(), null, this, networkAction.getActionType(), networkAction.action, networkAction.getAttr(), -1);
                }
                EventTagger.tagInfoIconClicked();
            } else if (id == R.id.om_action_link) {
                // Help items carry their TextLinkView as the plain tag; the web view opens only
                // when a link is present, with an empty attribute map created if none was given.
                TextLinkView textLink = (TextLinkView) v.getTag();
                EventTagger.tagLinkClicked(textLink.text, "postpaid_dashboard");
                if (!TextUtils.isEmpty(textLink.link)) {
                    if (textLink.attr == null) {
                        textLink.attr = new HashMap<>();
                    }
                    Utils.openWebView(getActivity(), this, textLink.link, textLink.attr, -1);
                }
            } else if (id == R.id.fixed_cycle) {
                // The section stored as the tag by bindFixedCycleSection gives the URL and
                // attributes.
                FixedCycleSection fixedCycleSection = (FixedCycleSection) v.getTag();
                if (fixedCycleSection != null) {
                    EventTagger.tagFixedCycleClicked();
                    Utils.openWebView(null, this, fixedCycleSection.webviewUrl, fixedCycleSection.attributes, -1);
                }
            } else if (id == R.id.om_sheet_cta) {
                // The sheet's CTA simply closes the shared sheet when it is showing.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    EventTagger.tagInfoSheetCtaClicked();
                    dismissDialog();
                }
            } else if (id == R.id.view_all_transactions) {
                EventTagger.tagViewAllTransactionsClicked();
                // After opening all transactions, the dashboard reloads on return only if there is
                // an action tile.
                if (getContext() != null) {
                    OMTransactionsActivity.start(getContext(), false, false);
                    markActionTileRefresh();
                }
            } else if (id == R.id.recent_transaction_items) {
                // Transaction rows carry their OMTransaction as the tag, set in onRecentTxn.
                openTransaction((OMTransaction) v.getTag());
            } else if (id == R.id.si_section_root) {
                // Uses the keyed tag set in bindSiSection.
                postSiSectionEvent((SISection) v.getTag(R.id.si_section_header));
            } else if (id == R.id.update_view_root) {
                // Starts a new upsell session, tags the click and runs the upsell action with
                // request code 312; a returned dialog becomes the shared sheet.
                View actionButton = v.findViewById(R.id.update_view_action);
                if (actionButton != null) {
                    UpsellSection upsellSection = (UpsellSection) actionButton.getTag();
                    sessionId = UUID.randomUUID().toString();
                    boolean explicitClick;
                    // processPendingArguments sets this keyed tag to true before calling
                    // callOnClick; a plain tap leaves it unset.
                    if (v.getTag(R.id.update_view_action) != null) {
                        explicitClick = (boolean) v.getTag(R.id.update_view_action);
                    } else {
                        explicitClick = false;
                    }
                    // A click started from pending arguments keeps the deeplink as the event source
                    if (!explicitClick) {
                        // For a plain tap the deeplink is cleared first, so the click is tagged
                        // with PP_dashboard as the source instead of the deeplink.
                        deeplinkData = null;
                    }
                    EventTagger.tagUpsellClicked(upsellSection.promoType, upsellSection.header, sessionId, getSourceName());
                    // addCommonParams writes source, session id and promo type into the section's
                    // own attribute map.
                    BottomSheetDialog upsellDialog = Utils.handleUpsellAction(getContext(), upsellSection.interceptionInfo, null, this, upsellSection.actionType, upsellSection.action, addCommonParams(upsellSection.attr), 312, null, upsellSection.promoType, sessionId, getSourceName());
                    if (upsellDialog != null) {
                        bottomSheetDialog = upsellDialog;
                        EventTagger.tagUpsellSheetShown(upsellSection.promoType, upsellSection.header, sessionId, getSourceName());
                    }
                    // The deeplink is cleared either way, so later events in this session use
                    // PP_dashboard as the source.
                    deeplinkData = null;
                }
            }
        }
    }

    /**
     * Used as the error sheet's dismiss listener; it closes the activity unless a retry click
     * reset the flag.
     */
    private void onSheetDismissed(DialogInterface dialog) {
        if (finishOnDismiss && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * A transaction with an action URL opens it in a web view with source PP_dashboard; otherwise
     * its detail screen opens. A null transaction does nothing.
     */
    private void openTransaction(final OMTransaction transaction) {
        if (transaction != null) {
            if (!TextUtils.isEmpty(transaction.action)) {
                EventTagger.tagTransactionClicked();
                Utils.openWebView(requireActivity(), this, transaction.action, new HashMap<String, String>() {{
                    put("source", "PP_dashboard");
                }}, -1);
            } else OMTransactionDetailActivity.start(getContext(), transaction);
        }
    }

    /**
     * Posts the SI toggle on the default EventBus with whether a pay section exists; it reads
     * dashboardResponse, so it needs a loaded dashboard.
     */
    private void postSiSectionEvent(SISection siSection) {
        if (siSection != null) {
            EventBus.getDefault().post(new SectionToggleEvent(siSection, dashboardResponse.paySection != null));
        }
    }


    /**
     * Creates the shared sheet on first use and updates whether touches outside close it.
     */
    private void prepareBottomSheet(boolean cancellable) {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.OMTheme_Dialog_BottomSheet);
        }
        // False is used for the path loading sheet so it cannot be closed by tapping outside.
        bottomSheetDialog.setCanceledOnTouchOutside(cancellable);
    }

    /**
     * Fills a newly inflated info sheet layout with the header, CTA and messages and shows it in
     * the shared sheet; a null info sheet shows nothing.
     */
    private void showInfoSheet(PaySection.InfoSheet infoSheet) {
        if (infoSheet != null) {
            // Make sure the bottom sheet dialog exists
            prepareBottomSheet(true);

            // Bind the info sheet
            View sheetView = getLayoutInflater().inflate(R.layout.om_info_sheet, null);
            Utils.setHtmlStyledText((AppCompatTextView) sheetView.findViewById(R.id.postpaid_dashboard_section_header), infoSheet.sheetHeader, dashboardViewModel);
            AppCompatTextView ctaButton = (AppCompatTextView) sheetView.findViewById(R.id.om_sheet_cta);
            ctaButton.setText(infoSheet.ctaText);
            ctaButton.setOnClickListener(clickListener);
            // Each message gets its own inflated view in sans-serif black text, with any styled
            // links handled through the view model.
            if (infoSheet.sheetMessages != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                ViewGroup infoSheetContainer = sheetView.findViewById(R.id.info_section);
                for (int i = 0; i < infoSheet.sheetMessages.length; i++) {
                    AppCompatTextView messageView = (AppCompatTextView) inflater.inflate(R.layout.om_info_message, infoSheetContainer, false);
                    messageView.setTypeface(Typeface.SANS_SERIF);
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black));
                    Utils.setHtmlStyledText(messageView, infoSheet.sheetMessages[i], dashboardViewModel);
                    infoSheetContainer.addView(messageView);
                }
            }
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        }
    }

    /**
     * A cross-sell tile click only closes the consent info sheet, allowing state loss so it works
     * even after state was saved.
     */
    @Override
    public void onCrossSellTileClick(@NonNull CrossSellProduct.Tile tile) {
        if(null != creditBlockerSheet){
            creditBlockerSheet.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 312 is the code passed by the upsell action, the pending web view and
        // handleUrlModel.
        if (requestCode == 312) {
            // Only result 406 with a non-empty bottomsheet_detail extra shows a result sheet; the
            // extra is parsed as JSON into a StatusResponse.
            if (resultCode == 406 && data != null) {
                String responseStr = data.getStringExtra("bottomsheet_detail");
                if (!TextUtils.isEmpty(responseStr)) {
                    StatusResponse response = new Gson().fromJson(responseStr, StatusResponse.class);
                    EventTagger.tagUpsellResultSheetShown(this.promoType, response.header, sessionId, getSourceName());
                    prepareBottomSheet(true);
                    View bottomSheetView = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder().setHeader(response.header).setMessages(response.messages).setButtons(response.button).setImageUrl(getContext(), response.imgUrl));
                    if (bottomSheetDialog != null && bottomSheetView != null) {
                        // The buttons act through handleStatusButton without dismissing the sheet
                        // themselves, unlike the onStatusUpdate buttons.
                        CommonUtils.showSheetWithButtons(bottomSheetDialog, bottomSheetView, bottomSheetView.findViewById(R.id.bottom_sheet_action_primary), v -> onPollingPrimary(response, v), bottomSheetView.findViewById(R.id.bottom_sheet_action_secondary), v -> onPollingSecondary(response, v), null, true);
                    }
                }
            }
            // Any result for request 312 marks the dashboard for reload on the next onReady.
            if (getActivity() != null) this.needsRefresh = true;
        }
    }

    /**
     * Ignored once the fragment is detached; otherwise it swaps in the new response, moves every
     * current section into the recycle cache and adds sections in the response's order.
     */
    @Override
    public void onPostpaidLoaded(PostpaidDashboardResponse response) {
        if (isAdded()) {
            // A limit change needs a used-amount section in both the old and new response with
            // different limits; the first load is never a limit change.
            boolean isLimitChange = (response.usedAmountSection != null && dashboardResponse != null && dashboardResponse.usedAmountSection != null && response.usedAmountSection.allottedPostpaidLimit != dashboardResponse.usedAmountSection.allottedPostpaidLimit);

            dashboardResponse = response;
            // Drops the old transactions result, since the recent section is rebuilt below.
            this.recentTxnResponse = null;
            // Create the sections in the order given by the response
            if (dashboardResponse.order != null) {
                // Remove all the sections and cache the views so that they can be reused
                int childCount = sectionContainer.getChildCount();
                // The cache is created on the first load that has an order and is kept across
                // loads.
                if (recycledViews == null) {
                    recycledViews = new ArrayList<>(childCount);
                }
                // The child count is read once and index 0 is removed each time, so every child
                // from the previous load is moved to the cache.
                for (int i = 0; i < childCount; i++) {
                    recycledViews.add((ViewGroup) sectionContainer.getChildAt(0));
                    sectionContainer.removeViewAt(0);
                }
                // Cleared so that only upsell sections from this response set it.
                promoType = null;
                // Create and add sections in order
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Keys are processed in order; unknown keys are ignored, and a repeated key adds
                // its section again.
                for (String key : dashboardResponse.order) {
                    switch (key) {
                        case "welcome_section":
                            addWelcomeSection(dashboardResponse.welcomeSection, inflater);
                            break;
                        case "bureau_consent_section":
                            addConsentSection(dashboardResponse.creditConsentData, inflater);
                            break;
                        case "used_amount_section":
                            addUsedAmountSection(dashboardResponse.usedAmountSection, inflater, isLimitChange);
                            break;
                        case "pay_section":
                            addPaySection(dashboardResponse.paySection, inflater);
                            break;
                        case "si_section":
                            addSiSection(dashboardResponse.siSection, inflater);
                            break;
                        case "quick_action_section":
                            addQuickActionSection(dashboardResponse.mQuickActionSection, inflater);
                            break;
                        case "fixed_cycle_movement_tile":
                            addFixedCycleSection(dashboardResponse.fixedCycleSection, inflater);
                            break;
                        case "promotion_tiles":
                            // Every non-null upsell section is added in array order.
                            if (dashboardResponse.upsellSection != null && dashboardResponse.upsellSection.length > 0) {
                                for (UpsellSection upselSection : dashboardResponse.upsellSection) {
                                    if (upselSection != null) {
                                        addUpsellSection(upselSection, inflater);
                                    }
                                }
                            }
                            break;
                        case "action_tile":
                            addActionTile(dashboardResponse.actionTile, inflater);
                            break;
                        case "recent_section":
                            // The recent transactions layout is inflated fresh and filled later by
                            // onRecentTxn after up to three transactions are fetched.
                            inflater.inflate(R.layout.om_recent_transactions, sectionContainer, true);
                            pollingFacilitator.fetchTransactions(3);
                            break;
                        case "how_it_works_section":
                            addHowItWorksSection(dashboardResponse.howItWorksSection, inflater);
                            break;
                        case "help_section":
                            addHelpSection(dashboardResponse.helpSection, inflater);
                            break;
                        case "nbfc_section":
                            addNbfcSection(dashboardResponse.nbfcSection, inflater);
                            break;
                    }
                }

                // Without a welcome section the header uses the top-card art on a white
                // background; with one, bindWelcomeSection already set the bottom-card art.
                if (response.welcomeSection == null) {
                    defaultImageRes = R.drawable.ic_penalty_top_card;
                    headerImage.setImageResource(R.drawable.ic_penalty_top_card);
                    headerImage.setBackgroundResource(R.drawable.bg_header_white);
                }

                // The header image acts as a back button through handleClick.
                headerImage.setOnClickListener(clickListener);

                // Each load returns the list to the top.
                NestedScrollView scrollView = rootView.findViewById(R.id.nested_scrollview);
                scrollView.scrollTo(0, 0);
                // On a limit change the loader stays as it was and the header measurements are not
                // rerun, so only the used-amount animation shows the update.
                if (!isLimitChange) {
                    Utils.hideLoader(bodyView);
                    Utils.runOnLayout(scrollView, postLayoutAction);
                }

                // Pending launch actions run after the sections exist, so the upsell branch can
                // find and click its view.
                processPendingArguments();
            } else {
                // A response without an order list is shown as an error with empty header and
                // message.
                showError("", "");
            }
        }
    }

    /**
     * Handles at most one pending launch action per call, checked in this order: clear dues,
     * upsell type, path id, SI settings, then interruptions. Each consumed argument is removed or
     * reset, so a launch action runs only once across later loads and resumes.
     */
    private void processPendingArguments() {
        // If the bundle contains the arguments for clear dues / upsell, handle them here
        Log.e("getIntent_3", "onPostRefresh");
        // Nothing happens until the dashboard has loaded.
        if (getArguments() != null && dashboardResponse != null) {
            boolean payClicked = !TextUtils.isEmpty(getArguments().getString("clear_dues"));
            String promoType = getArguments().getString("upsell_type");
            String pathId = getArguments().getString("path_id");
            boolean siAction = getArguments().getBoolean("si_settings", false);
            // Clear dues needs a pay section; without one the remaining branches are still
            // checked.
            if (payClicked && dashboardResponse.paySection != null) {
                getArguments().remove("clear_dues");
                if (getActivity() != null)
                    ((OMPostpaidActivity) getActivity()).openPayDues(true, channel);
            } else if (!TextUtils.isEmpty(promoType)) {
                getArguments().remove("upsell_type");
                String webUrl = getArguments().getString("web_url");
                getArguments().remove("web_url");
                // When the first upsell section has the requested promo type (case-insensitive)
                // and its view is on screen, its click is simulated with the explicit flag set so
                // the deeplink stays the event source.
                if (dashboardResponse.upsellSection != null &&
                        dashboardResponse.upsellSection.length > 0 &&
                        dashboardResponse.upsellSection[0] != null &&
                        promoType.equalsIgnoreCase(dashboardResponse.upsellSection[0].promoType) &&
                        sectionContainer.findViewById(R.id.update_view_root) != null) {
                    View upsellView = sectionContainer.findViewById(R.id.update_view_root);
                    upsellView.setTag(R.id.update_view_action, true);
                    upsellView.callOnClick();
                } else if (!TextUtils.isEmpty(webUrl)) {
                    // Otherwise the web URL is decoded and appended to the client's base web URL,
                    // and opened with request code 312 and the attr argument parsed into a map
                    // plus the common parameters.
                    this.promoType = promoType;
                    String attrs = getArguments().getString("attr");
                    String endPoint = OlaClient.getInstance(getContext()).getBaseWebUrl() + File.separator + Utils.decodeValue(webUrl);
                    sessionId = UUID.randomUUID().toString();
                    Utils.openWebView(null, this, endPoint, addCommonParams(parseAttributes(attrs)), 312);
                    deeplinkData = null;
                }
            } else if (!TextUtils.isEmpty(pathId) && getContext() != null) {
                // A path id shows a non-cancellable loading sheet and asks the poller for a single
                // status check, whose result arrives in onStatusUpdate.
                getArguments().remove("path_id");
                prepareBottomSheet(false);
                View bottomSheetView = LayoutInflater.from(getContext()).inflate(R.layout.om_bottom_sheet_load, null, false);
                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.show();
                sessionId = UUID.randomUUID().toString();
                EventTagger.tagStatusCheckStarted(this.promoType, sessionId, getSourceName());

                // The path id is decoded before the check, the same way as the web URL.
                pathId = Utils.decodeValue(pathId);
                pollingFacilitator.checkStatusOnce(pathId);
                deeplinkData = null;
            } else if (siAction && dashboardResponse.siSection != null) {
                // The flag is reset rather than removed so openSiSettings can set it again.
                getArguments().putBoolean("si_settings", false);
                // The body view is hidden and the scroll view shown before the SI event is posted.
                if (rootView != null && rootView.findViewById(R.id.postpaid_dashboard_body) != null) {
                    rootView.findViewById(R.id.postpaid_dashboard_body).setVisibility(View.GONE);
                }
                if (rootView != null && rootView.findViewById(R.id.nested_scrollview) != null) {
                    rootView.findViewById(R.id.nested_scrollview).setVisibility(View.VISIBLE);
                }
                postSiSectionEvent(dashboardResponse.siSection);
            } else if (!externalDeeplink && dashboardResponse.interruptions != null && dashboardResponse.interruptions.length > 0) {
                Utils.showInterruptions(getContext(), null, this, dashboardResponse.interruptions, -1);
            }
        }
    }

    /**
     * Splits on ~ and then on =, keeping the first two parts; e.g. a=1~b~c=2=3 gives a=1 and c=2,
     * and b is dropped. Empty input returns null, which addCommonParams turns into a new map.
     */
    private HashMap<String, String> parseAttributes(String attributes) {
        if (TextUtils.isEmpty(attributes)) {
            return null;
        }
        HashMap<String, String> attributeMap = new HashMap<>();
        String[] attributes_array = attributes.split("~");
        for (String attribute : attributes_array) {
            String[] values = attribute.split("=");
            if (values.length > 1) {
                attributeMap.put(values[0], values[1]);
            }
        }
        return attributeMap;
    }

    /**
     * Shows a retry sheet that finishes the activity when dismissed; nothing is shown once the
     * client reports three or more retries or when sDialogSuppressed is set.
     */
    @Override
    public void showError(String header, String message) {
        if (!isAdded()) return;
        prepareBottomSheet(true);
        // Set even when no sheet is shown, so a dismiss of the shared sheet at that point would
        // close the activity.
        finishOnDismiss = true;
        if (OlaClient.getRetryCount() < 3) {
            View errorView = CommonUtils.createMessageSheet(getContext(), header, message, getString(R.string.retry_label));
            if (errorView != null && !sDialogSuppressed) {
                CommonUtils.showSheet(bottomSheetDialog, errorView, errorView.findViewById(R.id.bottom_sheet_action_primary), v -> onRetryClick(v), dialog -> onSheetDismissed(dialog));
            }
        }
    }

    /**
     * Keeps the activity open when the sheet then closes and asks the poller to reload.
     */
    private void onRetryClick(View v) {
        finishOnDismiss = false;
        EventTagger.tagRetryClicked();
        pollingFacilitator.refresh();
    }

    /**
     * Hides the pay section spinner and re-enables the pay button.
     */
    public void dismissProgress() {
        hideProgressBar();
    }

    /**
     * Called by the poller when it can run; performs a pending reload once and clears the flag.
     */
    @Override
    public void onReady() {
        if (needsRefresh) {
            resetPolling();
            needsRefresh = false;
        }
    }

    /**
     * Ignored unless resumed; code 711 first animates the upsell view, then a null response closes
     * the shared sheet and a non-null one replaces its content with the status result. The
     * dashboard is reloaded in both cases.
     */
    @Override
    public void onStatusUpdate(int intentCode, StatusResponse response) {
        if (isResumed()) {
            if (intentCode == 711) {
                View animationTarget = sectionContainer.findViewById(R.id.update_view_root);
                if (animationTarget != null) {
                    ViewAnimationQueue viewAnimationQueue = new ViewAnimationQueue(getContext());
                    viewAnimationQueue.enqueueWithDefaultDelay(105, animationTarget);
                    viewAnimationQueue.startQueue(null);
                }
            }
            // A null response logs an empty-status event.
            if (response == null) {
                dismissDialog();
                EventTagger.tagStatusEmpty(this.promoType, sessionId, getSourceName());
            } else {
                EventTagger.tagStatusSheetShown(this.promoType, response.header, sessionId, getSourceName());
                View bottomSheetView = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder().setHeader(response.header).setMessages(response.messages).setButtons(response.button).setImageUrl(getContext(), response.imgUrl));
                if (bottomSheetView != null) {
                    // The sheet stays cancellable by outside touch, so the status sheet replaces
                    // the loading sheet's non-cancellable setting.
                    prepareBottomSheet(true);
                    CommonUtils.showSheetWithButtons(bottomSheetDialog, bottomSheetView, bottomSheetView.findViewById(R.id.bottom_sheet_action_primary), v -> onResponsePrimary(response, v), bottomSheetView.findViewById(R.id.bottom_sheet_action_secondary), v -> onResponseSecondary(response, v), null, true);
                }
            }
            // Reloading afterwards lets the dashboard reflect the new status.
            resetPolling();
        }
    }

    /**
     * Status sheet buttons close the shared sheet first and then run the chosen button's action.
     */
    private void onResponsePrimary(StatusResponse response, View v) {
        dismissDialog();
        handleStatusButton(true, response);
    }

    private void onResponseSecondary(StatusResponse response, View v) {
        dismissDialog();
        handleStatusButton(false, response);
    }

    /**
     * Result sheet buttons from onActivityResult run the action without calling dismissDialog
     * here.
     */
    private void onPollingPrimary(StatusResponse response, View v) {
        handleStatusButton(true, response);
    }

    private void onPollingSecondary(StatusResponse response, View v) {
        handleStatusButton(false, response);
    }

    /**
     * Utils.pickButton selects the primary or secondary button; when one is found and a context
     * exists, its action runs with the common parameters and request code 310.
     */
    private void handleStatusButton(boolean isPrimary, StatusResponse response) {
        NetworkButton actionButton = Utils.pickButton(isPrimary, response.button);
        if (actionButton != null && getContext() != null) {
            Utils.performAction(getContext(), requireActivity(), this, actionButton.getActionType(), actionButton.action, addCommonParams(actionButton.getAttr()), 310);
        }
    }

    @Override
    public void onRecentTxn(RecentTxnResponse recentTxn) {
        // Stored before the isAdded check so onResume can bind it later if it arrived while
        // detached.
        recentTxnResponse = recentTxn;
        View containerView = sectionContainer.findViewById(R.id.recent_transactions_section);
        if (!isAdded()) return;
        // A successful result with no transactions hides the whole recent section.
        if (recentTxn != null && "success".equalsIgnoreCase(recentTxn.status) && (recentTxn.transactions == null || recentTxn.transactions.length == 0)) {
            containerView.setVisibility(View.GONE);
            return;
        }
        // Any other result, including a failure or null, shows the section and hides its loader;
        // rows are added only when a transaction array exists.
        containerView.setVisibility(View.VISIBLE);
        // Bind the recent transactions data and status
        Utils.hideLoader(containerView.findViewById(R.id.recent_txns_progress));
        containerView.findViewById(R.id.view_all_transactions).setOnClickListener(clickListener);

        if (recentTxn != null && recentTxn.transactions != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup list = containerView.findViewById(R.id.recent_transaction_items);
            // Rows are rebuilt from scratch on every result.
            list.removeAllViews();
            for (int i = 0; i < recentTxn.transactions.length; i++) {
                OMTransaction txn = recentTxn.transactions[i];
                View prevSpend = inflater.inflate(R.layout.om_transactions_item, list, false);
                prevSpend.setTag(txn);

                AppCompatTextView label = prevSpend.findViewById(R.id.transaction_label);
                AppCompatTextView title = prevSpend.findViewById(R.id.om_item_title);
                AppCompatTextView date = prevSpend.findViewById(R.id.om_item_date);
                AppCompatTextView amount = prevSpend.findViewById(R.id.om_item_amount);
                ImageView image = prevSpend.findViewById(R.id.om_item_image);
                Utils.bindTransaction(getContext(), image, title, label, date, amount, txn);

                prevSpend.setOnClickListener(clickListener);
                list.addView(prevSpend);
            }
            // Animates the new rows after all are added.
            Utils.animateItems(list);
        }
    }

    /**
     * Requests a reload only when the dashboard has an action tile.
     */
    public void markActionTileRefresh() {
        if (dashboardResponse != null && dashboardResponse.actionTile != null) {
            setNeedsRefresh(true);
        }
    }

    /**
     * Runs after layout following a load: records the welcome header's original height, text
     * margin and background inset once, then re-dispatches insets if welcome-section presence
     * differs from what the last inset pass saw.
     */
    private void updateHeaderLayout() {
        ViewGroup sec;
        LayerDrawable bgDrawable;

        // Measured only while headerHeight is still 0, before applySectionInsets changes these
        // values, so they remain the base values.
        if (headerHeight == 0) {
            sec = (ViewGroup) sectionContainer.findViewWithTag(R.layout.om_pp_welcome_section);
            if (sec != null) {
                View header = sec.findViewById(R.id.header_container);
                if (header != null) {
                    headerHeight = header.getHeight();
                    View headerText = header.findViewById(R.id.postpaid_dashboard_section_header);
                    if (headerText != null) {
                        headerTopMargin = ((RelativeLayout.LayoutParams) headerText.getLayoutParams()).topMargin;
                        bgDrawable = (LayerDrawable) header.getBackground();
                        if (bgDrawable != null) {
                            headerInsetTop = bgDrawable.getLayerInsetTop(1);
                        }
                    }
                }
            }
        }
        // hasWelcomeSection is set by applySectionInsets, so a mismatch means the insets were
        // applied for the previous layout.
        if (hasWelcomeSection != (dashboardResponse.welcomeSection != null)) {
            Utils.requestApplyInsets(sectionContainer);
        }
    }

    /**
     * Observed with the view lifecycle, so each recreated view gets its own observer and old ones
     * end with their view.
     */
    public void observeConsentEvents() {
        consentViewModel.getConsentLiveData().observe(getViewLifecycleOwner(), consentObserver);
    }

    private final Observer<OneTimeEvent<NetworkStatus<CreditConsent>>> consentObserver = this::onConsentEvent;

    private void onConsentEvent(OneTimeEvent<NetworkStatus<CreditConsent>> consentEvent) {
        // The event's content is taken only once, so a replayed event is null and does nothing.
        NetworkStatus<CreditConsent> consentStatus = consentEvent.getContentIfNotHandled();
        if (consentStatus instanceof NetworkStatus.Success) {
            consentResponse = ((NetworkStatus.Success<CreditConsent>) consentStatus).getBody();
            // On a successful consent with status success while the consent section is visible,
            // shows the section's success message and hides it.
            if (consentContainer.getVisibility() == View.VISIBLE && consentResponse != null && consentResponse.data.status.equals("success")) {
                Toast.makeText(getContext(), consentData.successMessage, Toast.LENGTH_LONG).show();
                consentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives links chosen in styled text bound through dashboardViewModel.
     */
    private Observer<StyledStringUrlModel> urlObserver = this::handleUrlModel;

    /**
     * Opens a styled link; a null model or empty URL does nothing.
     */
    private void handleUrlModel(StyledStringUrlModel urlModel) {
        if (urlModel != null && !TextUtils.isEmpty(urlModel.url)) {
            // Type 1 opens the URL in an external app; any other type opens it in-app with source
            // PP_dashboard and request code 312.
            if (urlModel.type == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlModel.url));
                startActivity(intent);
                return;
            }
            EventTagger.tagStyledUrlClicked(urlModel.url, "PP_dashboard");
            String url = urlModel.url;
            HashMap<String, String> attr = new HashMap<>();
            attr.put("source", "PP_dashboard");
            Utils.openUrl(getContext(), null, this, url, attr, 312);
        }
    }

    /**
     * Run after the scroll view's layout once a load is not a limit change, so header sizes are
     * final.
     */
    private ViewAnimationQueue.AnimationCallback postLayoutAction = this::updateHeaderLayout;

    /**
     * Runs the network action stored on the item under the om_item_root tag key and tags the
     * click; the returned sheet is not kept, unlike in handleClick.
     */
    private void onQuickActionClick(TextLinkView textAction, final View container) {
        final NetworkAction action = (NetworkAction) container.getTag(R.id.om_item_root);
        EventTagger.tagLinkClicked(textAction.text, "postpaid_dashboard");
        Utils.handleNetworkAction(getContext(), null, this, action, "action_key", 1010);
    }

}
