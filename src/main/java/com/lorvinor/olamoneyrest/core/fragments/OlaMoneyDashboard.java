package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.ShortcutBroadcastReceiver;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.BannerPagerAdapter;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.BBPSServiceEvent;
import com.lorvinor.olamoneyrest.core.events.NetworkActionEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.facilitators.DashboardController;
import com.lorvinor.olamoneyrest.core.facilitators.DashboardPresenter;
import com.lorvinor.olamoneyrest.core.facilitators.DashboardView;
import com.lorvinor.olamoneyrest.core.facilitators.RechargeHandler;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.core.widgets.RecentsViewLayout;
import com.lorvinor.olamoneyrest.core.widgets.ShortcutPromptView;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.InterceptionDetail;
import com.lorvinor.olamoneyrest.models.DortarixRecentsRecord;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.BiometricAuthManager;
import com.lorvinor.olamoneyrest.utils.BiometricCallback;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes itself to the DashboardPresenter as its view; results are applied in the overridden
 * callbacks such as onDashboardLoaded, showError, onRefreshed and onReady, which drive rendering
 * and reloads.
 */
public class OlaMoneyDashboard extends BaseOMFragment implements DashboardView, RecentsAdapter.RecordClickListener,
        BiometricCallback {

    /**
     * Fragment-manager tag looked up in openBbpsFragment, and the screen part of the Volley tag
     * used to cancel requests in onDestroyView.
     */
    public static final String TAG = "OlaMoneyDashboard";
    /**
     * Static copy of the from_navigation_bar argument, written each time an instance builds its
     * view, so it reflects the most recently created dashboard rather than any one instance.
     */
    static boolean sFromNavigationBar;

    /**
     * Created once in onCreateView and null until then; loadData uses it without a check, which
     * holds because onResume follows onCreateView.
     */
    private DashboardController dashboardFacilitator;
    /**
     * Replaced on every accepted recents click and kept so forwardJson and onActivityResult (codes
     * 110 and 116) reach the handler that started the flow; null until the first such click.
     */
    private RechargeHandler recentsFacilitator;
    private OlaClient olaClient;

    private View rootView;
    private FrameLayout loadingContainer;
    private FrameLayout headerContainer;
    private ImageView headerLogo;
    private NestedScrollView scrollView;
    private ViewPager bannerPager;
    private LinearLayout instrumentsContainer;
    private LinearLayout cardContainer;

    private ViewGroup helpContainer;
    private RecentsViewLayout recentsView;

    private BottomSheetDialog bottomSheet;

    private AppCompatImageView backButton, backButtonAlt;

    /**
     * Held as text and compared case-insensitively with "true" in onCreateView; any other value
     * leaves the back button usable.
     */
    private String backDisabled = String.valueOf(false);

    /**
     * Header collapse geometry in pixels. The three thresholds are fractions of collapseHeight:
     * for a 300 px header, halfCollapseY is 150, twoThirdsCollapseY 200 and threeQuartersCollapseY
     * 225, and onPageScrolled picks its animation band by comparing scrollY with them.
     * cornerFadeThreshold is the scroll depth where the cabs back button swaps its look.
     */
    private float collapseHeight, cornerRadius, cornerFadeThreshold, halfCollapseY, threeQuartersCollapseY, twoThirdsCollapseY;

    /**
     * Half of the root height left after the status-bar inset, set by the insets listener; the
     * page-scrolled analytics checks compare against it, and it stays 0 until insets are first
     * applied.
     */
    private int headerOffset;

    /**
     * Largest upward shift for the banner and for the logo and close button; animateHeaderView
     * scales them by (alpha - 1).
     */
    private float pagerTranslationOffset, translationOffset;

    /**
     * touchSlopY limits header forwarding to a nearly unscrolled page. touchZoneX and touchZoneY
     * bound the close-button corner and are set only for the non-cabs app; in the cabs app they
     * stay 0, so the corner test in onHeaderTouch does not match touches at non-negative
     * coordinates.
     */
    private float touchSlopY, touchZoneX, touchZoneY;

    /**
     * Deepest scroll position since the last dashboard load; a new maximum reschedules the
     * tile-visibility tracking, and onDashboardLoaded resets it to 0.
     */
    private int maxScrollY;

    /**
     * GradientDrawable radii as x/y pairs for top-left, top-right, bottom-right and bottom-left.
     * cornerRadiiFor rewrites only the first four entries in place, so the bottom corners stay
     * square.
     */
    private float[] cornerRadii;

    /**
     * Tile renderers created lazily by getTileStrategy, one per tile type, and reused for every
     * tile of that type across reloads.
     */
    private TileStrategy iconCtaStrategy, plainCtaStrategy, elevatedStrategy, doubleCtaStrategy, ctaStrategy, flatStrategy, alertStrategy;

    /**
     * Fragment-scoped; passed into the cta and icon_cta strategies, and each styled URL it emits
     * is opened by openStyledUrl.
     */
    private StyledUrlViewModel promoViewModel;

    /**
     * Current shortcut prompt; dismissShortcutPrompt checks isShowing before touching counters, so
     * a second dismissal of the same prompt changes nothing.
     */
    private ShortcutPromptView shortcutPrompt;

    /**
     * Built only in the cabs app; onResume reruns authentication through it when present.
     */
    private BiometricAuthManager cabsSync;

    /**
     * Guards the once-per-load page-scrolled event; reset in onDashboardLoaded and set by either
     * checkPageHeight or onPageScrolled.
     */
    private boolean pageScrollTracked;

    /**
     * Set when the prompt reports onShown; dismissShortcutPrompt subtracts it from the current
     * time to get the time on screen.
     */
    private long promptShownAt;

    /**
     * Guards the banner-scrolled event; reset after each new banner adapter is set.
     */
    private boolean bannerScrolled;

    /**
     * True from onCreate and cleared after the first prompt, so the shortcut prompt appears at
     * most once per fragment instance.
     */
    private boolean shortcutEligible;

    /**
     * Last light or dark status-bar state applied, so setStatusBarLight edits window flags only on
     * a change.
     */
    private boolean statusBarLight;
    private TextView bbpsOfferText;
    private RelativeLayout bbpsOfferContainer;
    private SharedPreferences sharedPrefs;
    private UserConfigResponse.BbpsOffer bbpsOffer;
    /**
     * True while a gesture that began over the header is still in progress; it keeps forwarding
     * later moves to the header even after they leave the header zone, until ACTION_UP.
     */
    private boolean touchInterceptActive;
    private OMSessionInfo sessionInfo3;
    /**
     * Activity-scoped view model fetched again on every onCreateView; showBillDetails sends
     * payments through it.
     */
    private DortarixPaymentViewModel dortarixViewModel;

    /**
     * From the from_navigation_bar argument; selects bottom-navigation routing for BBPS and
     * suppresses the shortcut prompt.
     */
    private boolean fromNavigationBar;

    /**
     * True from view creation until onDashboardLoaded. While true, refreshIfReady does nothing,
     * refreshIfTransactionDone calls loadSection(50), and a failed profile update retries
     * loadData.
     */
    private boolean loading;

    /**
     * Mirrors whether the loader is shown; onHeaderTouch consumes every scroll-view touch while it
     * is true.
     */
    private boolean loadingState;

    /**
     * Recent chosen in onRecentSelected and read back when the blocker reports the "recent"
     * container.
     */
    private RecentsRecord selectedRecord;

    PLViewModel plViewModel;

    /**
     * Kept as one instance so onPageScrolled can cancel the pending run with removeCallbacks
     * before posting a new one.
     */
    private Runnable scrollSettleTask = () -> trackVisibleTiles();

    /**
     * Reused for every Firebase tag; each user clears it first so a name from an earlier click
     * does not leak into the next event.
     */
    private Bundle tagBundle = new Bundle();

    /** Tags a view event for every tile that is currently visible inside the scroll view. */
    private void trackVisibleTiles() {
        // Walks each instrument card added by addInstrumentView and each tile inside its
        // contentContainer; runs 1 s after a load and 3 s after each new deepest scroll, so the
        // same tile can be tagged more than once per load.
        LinearLayout container = instrumentsContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            View containerView = container.getChildAt(i);
            View tileContainer = containerView.findViewById(ViewIds.contentContainer);
            if (tileContainer instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) tileContainer;
                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    View view = viewGroup.getChildAt(j);
                    if (isViewVisible(view)) {
                        // Only tiles carrying a NetworkAction under tagData are tagged; a missing
                        // tag is skipped.
                        NetworkAction action = (NetworkAction) view.getTag(ViewIds.tagData);
                        if (action != null) {
                            EventTagger.trackCombinedDashboardTileViewed(action.eventAttr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the host BaseOMActivity's progress indicator; it serves as RechargeHost.showProgress
     * for the recents flow and does nothing when detached.
     */
    private void goBack() {
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        olaClient = OlaClient.getInstance(getActivity());
        shortcutEligible = true;

        // In the cabs app authentication starts as soon as the fragment is created; onResume
        // repeats it under extra conditions.
        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            cabsSync = new BiometricAuthManager(requireContext(), this);
            cabsSync.authenticateFragment(this);
        }
    }

    /**
     * Applies the status-bar inset by adding it to the base sizes captured below, not to the
     * current ones, so repeated inset passes do not accumulate: a 200 px header with a 24 px inset
     * becomes 224 on every pass. Needs the views found in onCreateView.
     */
    private void setupInsets(View view) {
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) headerContainer.getLayoutParams();
        int headerHeight = headerParams.height;
        // Inset of layer 1 of the header's LayerDrawable background; the listener pushes that
        // layer down by the status-bar height.
        int headerPadding = ((LayerDrawable) headerContainer.getBackground()).getLayerInsetTop(1);
        FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
        int bannerTop = bannerParams.topMargin;
        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) headerLogo.getLayoutParams();
        int logoTop = logoParams.topMargin;
        // Only the back button used by this app variant is shifted, matching the visibility rules
        // in onCreateView.
        FrameLayout.LayoutParams buttonParams = sessionInfo3.isThisCabsApp() ? (FrameLayout.LayoutParams) backButton.getLayoutParams()
                : (FrameLayout.LayoutParams) backButtonAlt.getLayoutParams();
        int buttonTop = buttonParams.topMargin;
        int scrollStart = scrollView.getPaddingLeft();
        int scrollTop = scrollView.getPaddingTop();
        int scrollEnd = scrollView.getPaddingRight();
        int scrollBottom = scrollView.getPaddingBottom();
        int loaderStart = loadingContainer.getPaddingLeft();
        int loaderTop = loadingContainer.getPaddingTop();
        int loaderEnd = loadingContainer.getPaddingRight();
        int loaderBottom = loadingContainer.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int statusInset = insets.getSystemWindowInsetTop();
            // For example a 1920 px root with a 48 px inset gives headerOffset 936.
            headerOffset = (v.getHeight() - statusInset) / 2;
            headerParams.height = headerHeight + statusInset;
            headerContainer.setLayoutParams(headerParams);
            ((LayerDrawable) headerContainer.getBackground()).setLayerInsetTop(1, headerPadding + statusInset);
            bannerParams.topMargin = bannerTop + statusInset;
            bannerPager.setLayoutParams(bannerParams);
            logoParams.topMargin = logoTop + statusInset;
            headerLogo.setLayoutParams(logoParams);
            buttonParams.topMargin = buttonTop + statusInset;
            if (sessionInfo3.isThisCabsApp()) {
                backButton.setLayoutParams(buttonParams);
            } else {
                backButtonAlt.setLayoutParams(buttonParams);
            }
            scrollView.setPadding(scrollStart, scrollTop + statusInset, scrollEnd, scrollBottom);
            loadingContainer.setPadding(loaderStart, loaderTop + statusInset, loaderEnd, loaderBottom);
            // Consumes the insets so child views do not apply the status-bar height a second time.
            return insets.consumeSystemWindowInsets();
        });
        // Requests an insets pass so the listener runs for this view.
        Utils.requestApplyInsets(view);
    }

    /**
     * Reads the session singleton before onCreateView, which relies on it, and logs the dashboard
     * visit. The host becomes bottomViewListener only if it implements
     * WebFragment.BottomViewListener; otherwise the field stays null and navigation-bar paths skip
     * it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        sessionInfo3 = OMSessionInfo.getInstance();
        sessionInfo3.tagFirebaseEvent("platform_combineddashboard_page_visited", null);
        if (context instanceof WebFragment.BottomViewListener) {
            Log.e("web_fragment_issue", "onAttach, bottomViewListeners");
            bottomViewListener = (WebFragment.BottomViewListener) context;
        } else {
            Log.e("web_fragment_issue", "onAttach, NOT attached bottomViewListeners");
        }

    }

    /**
     * Reads the source, deeplink_data, from_navigation_bar and back_disabled arguments once, wires
     * listeners, and creates the presenter and the view models before returning the root.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "FragmentLiveDataObserve"})
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView survives onDestroyView, so this setup runs once per fragment instance and a
        // recreated view reuses the same tree and listeners. The loading flags and the Dortarix view
        // model below are set on every call.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.olaMoneyDashboard, container, false);
            // All header geometry comes from dimension resources in pixels and is derived once
            // here.
            touchSlopY = getResources().getDimension(DimenRes.headerTouchSlop);
            cornerFadeThreshold = getResources().getDimension(DimenRes.backButtonThreshold);
            collapseHeight = getResources().getDimension(DimenRes.headerHeight);
            halfCollapseY = collapseHeight / 2.0f;
            twoThirdsCollapseY = 2.0f * collapseHeight / 3.0f;
            threeQuartersCollapseY = 3.0f * collapseHeight / 4.0f;
            pagerTranslationOffset = getResources().getDimension(DimenRes.bannerTranslation);
            translationOffset = getResources().getDimension(DimenRes.headerTranslation);
            cornerRadius = getResources().getDimension(DimenRes.cornerRadius);
            // Starting radii: top corners 8 px, bottom corners square; onPageScrolled overwrites
            // the top four values as the page scrolls.
            cornerRadii = new float[]{8.0f, 8.0f, 8.0f, 8.0f, 0.0f, 0.0f, 0.0f, 0.0f};
            backButton = rootView.findViewById(ViewIds.backButton);
            backButtonAlt = rootView.findViewById(ViewIds.closeButton);
            scrollView = rootView.findViewById(ViewIds.scrollView);
            loadingContainer = rootView.findViewById(ViewIds.loadingContainer);
            headerContainer = rootView.findViewById(ViewIds.headerContainer);
            headerLogo = rootView.findViewById(ViewIds.headerLogo);
            bannerPager = rootView.findViewById(ViewIds.bannerPager);
            cardContainer = rootView.findViewById(ViewIds.cardContainer);
            instrumentsContainer = rootView.findViewById(ViewIds.instrumentsContainer);
            helpContainer = rootView.findViewById(ViewIds.helpContainer);
            recentsView = rootView.findViewById(ViewIds.recentsView);
            // Scroll position is not saved with view state; onResume scrolls back to the top
            // anyway.
            scrollView.setSaveEnabled(false);
            scrollView.setOnTouchListener(touchListener);
            scrollView.setOnScrollChangeListener(scrollListener);
            bannerPager.setPageMargin((int) getResources().getDimension(DimenRes.bannerPageMargin));
            String source = null;
            String deeplinkData = null;
            if (getArguments() != null) {
                source = getArguments().getString("source");
                deeplinkData = getArguments().getString("deeplink_data");
                fromNavigationBar = getArguments().getBoolean("from_navigation_bar");
                sFromNavigationBar = fromNavigationBar;
                // Defaults to the text "false" when the argument is missing.
                backDisabled = getArguments().getString("back_disabled", String.valueOf(false));
            }

            // Cabs app: the back button is shown unless back is disabled, which hides both
            // buttons. Otherwise the close button is used and the corner touch zone for it is
            // sized here.
            if (sessionInfo3.isThisCabsApp()) {
                if (Boolean.TRUE.toString().equalsIgnoreCase(backDisabled)) {
                    backButton.setVisibility(View.GONE);
                    backButtonAlt.setVisibility(View.GONE);
                } else {
                    backButtonAlt.setVisibility(View.GONE);
                    backButton.setOnClickListener(clickListener);
                }
            } else {
                backButton.setVisibility(View.GONE);
                backButtonAlt.setOnClickListener(clickListener);
                touchZoneY = collapseHeight / 3.0f;
                touchZoneX = getResources().getDimension(DimenRes.closeTouchZoneWidth);
            }
            Drawable cardBackground = cardContainer.getBackground();
            // mutate gives this container its own drawable state, so the corner-radius changes
            // made in onPageScrolled do not reach other views sharing the same background
            // resource.
            cardContainer.setBackground(cardBackground.mutate());
            // Runs before the presenter exists; it needs only recentsView and actionBlocker, which
            // are set by now.
            onUserConfigured();
            dashboardFacilitator = new DashboardPresenter(this, getContext(), source, deeplinkData);
            // Activity-scoped, so the journey state is shared with other fragments of the
            // activity; the observers use the fragment as owner, which the lint suppression
            // allows.
            plViewModel = new ViewModelProvider(requireActivity())
                    .get(PLViewModel.class);
            plViewModel.getJourneyParams()
                    .observe(this, mapObserver);
            plViewModel.getInProgress().observe(this, booleanObserver);
            promoViewModel = new ViewModelProvider(this).get(StyledUrlViewModel.class);
            promoViewModel.getStyledUrl().observe(this, modelObserver);
            // Called last so every view whose margins or padding it adjusts has been found.
            setupInsets(rootView);
        }
        // Set on every view creation, including a reused root, so section 50 is reloaded and
        // refreshIfReady waits until the next onDashboardLoaded.
        loading = true;
        loadingState = true;
        dortarixViewModel = new ViewModelProvider(requireActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(DortarixPaymentViewModel.class);
        return rootView;
    }

    /**
     * Cancels this screen's pending Volley requests and dismisses the bottom sheet; the root view
     * and its listeners are kept for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        Utils.dismissDialogs(new ArrayList<>(Collections.singletonList(bottomSheet)));
    }

    /**
     * Called by EventBus on the main thread while registered. The sticky event is removed first so
     * it is not delivered again on the next registration, then the recents view is told to include
     * add money.
     */
    public void onEventMainThread(RecentsFetchEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (recentsView != null) recentsView.updateIncludeAddMoney(true);
    }

    /**
     * Each resume reloads everything: the loader is shown, the page is scrolled to the top, and
     * loadData refetches dashboard, config and balance. Cabs re-authentication runs only when the
     * session reports app status true and the host is not OlaMoneyActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (OMSessionInfo.getInstance().isThisCabsApp() && OMSessionInfo.getInstance().getAppStatus()
                && !(getActivity() instanceof OlaMoneyActivity)) {
            if (cabsSync != null) {
                cabsSync.authenticateFragment(this);
            }
        }
        if (dashboardFacilitator != null) {
            dashboardFacilitator.enableRefresh();
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        if (fromNavigationBar && bottomViewListener != null) {
            bottomViewListener.setBottomNavVisibility(true, getView());
        }
        setLoadingState(true);
        // An unverified number gets the non-cancellable verify sheet on every resume.
        if (getActivity() != null && !sessionInfo3.isNumberVerified()) {
            showVerifyNumberDialog();
        }
        try {
            // Window setup failures are ignored so loading still proceeds.
            Utils.setupWindow(requireActivity());
        } catch (Exception ex) {
            // no-op
        }
        loadData();
    }

    /**
     * Registered only between onStart and onStop, so RecentsFetchEvent is handled only while the
     * fragment is started; sticky posts made meanwhile arrive on the next registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRecordClick(RecentsRecord record) {
        // Only PayU, Dortarix and UPI records are repeated. A new RechargeHandler is created per
        // click and kept for forwardJson and onActivityResult.
        if (isAdded() && (record instanceof PayURecentsRecord || record instanceof DortarixRecentsRecord || record instanceof UpiRecentsRecord)) {
            // The handler takes recentsListener as its host; its progress, activity launches and
            // payment results come back through that object.
            recentsFacilitator = new RechargeHandler(record, recentsListener);
            recentsFacilitator.repeatRecent();
        }
    }

    /**
     * Rewires the recents click listeners from the session's block details. A blocked or
     * soft-blocked item goes through onRecentSelected so the blocker can intercept it; otherwise
     * P2P and service clicks get no listener and add money goes straight to onRecordClick. Runs at
     * view creation and after every block-state report.
     */
    @Override
    public void onUserConfigured() {
        updateOfferText();
        if (isBlockedAction(actionBlocker.fetchP2pBlock())) {
            recentsView.setP2PClickListener(recentClickListener);
        } else {
            recentsView.setP2PClickListener(null);
        }
        if (isBlockedAction(actionBlocker.fetchServiceBlock())) {
            recentsView.setServicePaymentClickListener(recentClickListener);
        } else {
            recentsView.setServicePaymentClickListener(null);
        }
        if (isBlockedAction(actionBlocker.fetchAddMoneyBlock())) {
            recentsView.setQuickAddMoneyClickListener(recentClickListener);
        } else {
            recentsView.setQuickAddMoneyClickListener(this);
        }
    }

    /**
     * Handles a refresh the same way as a resume: a full loadData.
     */
    @Override
    public void onRefreshed() {
        loadData();
    }

    /**
     * Tags the click and opens P2PActivity with the P2P type and kyc_shown set; does nothing when
     * detached.
     */
    private void openP2P() {
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_p2p_clicked");
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), P2PActivity.class);
            intent.putExtra("type", RechargeTypeEnum.TYPE_P2P);
            intent.putExtra("kyc_shown", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * Shows the BBPS offer line when a cached offer has text and the offer views exist. The views
     * exist only after addBbpsOfferView, so calls made before the service row is built change
     * nothing.
     */
    public void updateOfferText() {
        Log.v("insert", "text is coming");
        loadCashBackOffer();
        if (bbpsOffer != null && bbpsOfferText != null && bbpsOfferContainer != null &&
                bbpsOffer.bbpsCombindDashboardOfferText != null) {
            bbpsOfferText.setVisibility(View.VISIBLE);
            bbpsOfferContainer.setVisibility(View.VISIBLE);
            String bbpsConfig = bbpsOffer.bbpsCombindDashboardOfferText;
            bbpsOfferText.setText(bbpsConfig);
        } else if (bbpsOfferText != null && bbpsOfferContainer != null) {
            bbpsOfferText.setVisibility(View.GONE);
            bbpsOfferContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the offer from the session at most once per instance; later session changes are not
     * picked up while the field is non-null.
     */
    private void loadCashBackOffer() {
        if (bbpsOffer == null) {
            bbpsOffer = OMSessionInfo.getInstance().getCashBackOffer();
        }
    }

    /**
     * Rebuilds the service rows on each load. Fewer than five services fit in one row; otherwise
     * they alternate with even indexes on top: six services put 0, 2 and 4 in the primary row and
     * 1, 3 and 5 in the secondary one.
     */
    private void showEnabledServices() {
        List<String> enabledServices = sessionInfo3.getEnabledServices();
        ViewGroup servicesContainer = rootView.findViewById(ViewIds.servicesContainer);
        ViewGroup primaryServices = servicesContainer.findViewById(ViewIds.primaryServices);
        // Rows are cleared first so reloads do not duplicate tiles.
        primaryServices.removeAllViews();
        ViewGroup secondaryServices = servicesContainer.findViewById(ViewIds.secondaryServices);
        secondaryServices.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (enabledServices != null && enabledServices.size() > 0) {
            boolean singleRow = enabledServices.size() < 5;
            if (singleRow)
                secondaryServices.setVisibility(View.GONE);
            else
                secondaryServices.setVisibility(View.VISIBLE);
            servicesContainer.setVisibility(View.VISIBLE);
            for (int index = 0; index < enabledServices.size(); index++) {
                if (singleRow || index % 2 == 0)
                    addServiceGroup(enabledServices.get(index), primaryServices, inflater);
                else
                    addServiceGroup(enabledServices.get(index), secondaryServices, inflater);
            }
            // spBBPS has no case in addServiceGroup; its tile is appended here at the end of the
            // primary row, whatever its position in the list.
            if (enabledServices.contains("spBBPS"))
                addBbpsOfferView(inflater, primaryServices);
        } else {
            servicesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps references to the offer views so updateOfferText can fill them, then routes the tile's
     * first child to the action blocker.
     */
    private void addBbpsOfferView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(LayoutIds.bbpsServiceTile, container, false);
        bbpsOfferText = view.findViewById(ViewIds.bbpsOfferText);
        bbpsOfferContainer = view.findViewById(ViewIds.bbpsOfferContainer);
        updateOfferText();
        view.getChildAt(0).setOnClickListener(actionBlocker);
        container.addView(view);
    }

    /**
     * Adds the tile for a known service code and returns whether one was added; null or unknown
     * codes add nothing, and remit is skipped in the cabs app. P2M clicks go to onTileClick; the
     * other tiles go to the action blocker, whose onClick maps their view ids.
     */
    private boolean addServiceGroup(String service, ViewGroup container, LayoutInflater inflater) {
        if (service != null) {
            ViewGroup child = null;
            switch (service) {
                case "spPrepaid":
                    child = (ViewGroup) inflater.inflate(LayoutIds.prepaidServiceTile, container, false);
                    child.getChildAt(0).setOnClickListener(actionBlocker);
                    break;
                case "spP2M":
                    child = (ViewGroup) inflater.inflate(LayoutIds.p2mServiceTile, container, false);
                    child.getChildAt(0).setOnClickListener(clickListener);
                    break;
                case "spP2P":
                    child = (ViewGroup) inflater.inflate(LayoutIds.p2pServiceTile, container, false);
                    child.getChildAt(0).setOnClickListener(actionBlocker);
                    break;
                case "spRemit":
                    if (!sessionInfo3.isThisCabsApp()) {
                        child = (ViewGroup) inflater.inflate(LayoutIds.remitServiceTile, container, false);
                        child.getChildAt(0).setOnClickListener(actionBlocker);
                    }
                    break;
            }
            if (child != null) {
                container.addView(child);
                return true;
            }
        }
        return false;
    }

    /**
     * On API 26 and later a pinned-or-dismissed session flag short-circuits, otherwise the
     * launcher's pinned list is searched for the "#olamoney" id. Below API 26 only the flag is
     * consulted. A null context or a missing ShortcutManager counts as not pinned.
     */
    private boolean isShortcutPinned(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sessionInfo3.isOMShortcutPinnedOrDismissed()) return true;
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null) return false;
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if ("#olamoney".equals(info.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            // Pre-API-26: no shortcut API, use session flag as proxy
            return sessionInfo3.isOMShortcutPinnedOrDismissed();
        }
    }

    /**
     * Requests a pinned launcher shortcut that opens the dashboard. The prompt is dismissed with
     * reason "add" first so the add click is tagged with its time on screen.
     */
    private void addShortcut(Context context) {
        if (context == null || isShortcutPinned(context)) return;
        dismissShortcutPrompt("add");
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent shortcutIntent = Utils.getDashboardIntent(context);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, "#olamoney")
                    .setIntent(shortcutIntent)
                    .setShortLabel(context.getString(StringIds.shortcutLabel))
                    .setIcon(IconCompat.createWithResource(context, ResourceIdTable.shortcutIcon))
                    .build();

            // The result intent is pointed at ShortcutBroadcastReceiver and wrapped in an
            // immutable PendingIntent, so the launcher's pin confirmation is broadcast to that
            // receiver.
            Intent pinnedShortcutCallbackIntent = ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfo);
            pinnedShortcutCallbackIntent.setClass(context, ShortcutBroadcastReceiver.class);
            int currentSdkInt = Build.VERSION.SDK_INT;
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, successCallback.getIntentSender());
            // Below API 26 isShortcutPinned reads only the session flag, so it is set here as soon
            // as the request is made.
            if (currentSdkInt < Build.VERSION_CODES.O) {
                sessionInfo3.setOmShortcutPinnedOrDismissed(true);
            }
            sessionInfo3.markOmShortcutUpgradeDone();
        } else {
            Utils.showToast(context, "Alas! Shortcut is not supported by your launcher");
        }
    }

    /**
     * Inside bottom navigation BBPS is opened by name through the listener. Otherwise the content
     * container is replaced with BBPSServicesFragment, and the transaction goes on the back stack
     * only when this dashboard, found by TAG, is visible, so Back returns to it.
     */
    void openBbpsFragment() {
        if (fromNavigationBar && bottomViewListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_navigation_bar", fromNavigationBar);
            bottomViewListener.navigateTo("BBPS", bundle);
        } else {
            OlaMoneyDashboard oldDashboard = (OlaMoneyDashboard) requireActivity().getSupportFragmentManager()
                    .findFragmentByTag(TAG);
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.contentContainer,
                    new BBPSServicesFragment(),
                    BBPSServicesFragment.class.getSimpleName());
            if (oldDashboard != null && oldDashboard.isVisible()) {
                transaction.addToBackStack(BBPSServicesFragment.class.getSimpleName());
            }
            transaction.commit();
        }
    }

    /**
     * Outside the navigation bar the request is posted as a BBPSServiceEvent for whichever
     * subscriber handles it.
     */
    private void openBbpsServices() {
        if (fromNavigationBar) {
            openBbpsFragment();
        } else {
            EventBus.getDefault().post(new BBPSServiceEvent());
        }
    }

    /**
     * Stores the limit from the latest dashboard response in private preferences; apply writes
     * asynchronously. Needs an attached context, which onDashboardLoaded ensures with isAdded.
     */
    private void saveBeneficiaryLimit(String beneficiaryLimit) {
        sharedPrefs = getContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Beneficiary_limit", beneficiaryLimit);
        editor.apply();
    }

    /**
     * Tags the given event and opens CircleUtilityActivity for the recharge type; does nothing
     * when detached.
     */
    private void openCircleUtility(RechargeTypeEnum type, String event) {
        OMSessionInfo.getInstance().tagEvent(event);
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), CircleUtilityActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("kyc_shown", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * Inflates one instrument card: formatted header, optional highlight badge, then one child per
     * tile. Returns null and adds nothing when the instrument is null.
     */
    private View addInstrumentView(LayoutInflater inflater, PaymentInstrument instument) {
        if (instument == null) return null;
        View view = inflater.inflate(LayoutIds.paymentInstrument, instrumentsContainer, false);
        TextView header = view.findViewById(ViewIds.instrumentHeader);
        header.setText(Utils.getFormattedText(getContext(), instument.header));
        TextView highLightText = view.findViewById(ViewIds.instrumentHighlight);
        // A missing highlight or empty text hides the badge; colours are optional, and
        // Color.parseColor throws IllegalArgumentException on a malformed colour string.
        if (instument.highlight == null || TextUtils.isEmpty(instument.highlight.text)) {
            highLightText.setVisibility(View.GONE);
        } else {
            highLightText.setText(instument.highlight.text);
            if (!TextUtils.isEmpty(instument.highlight.text_color)) {
                highLightText.setTextColor(Color.parseColor(instument.highlight.text_color));
            }
            if (!TextUtils.isEmpty(instument.highlight.bg_color)) {
                // The badge background is mutated before recolouring so other badges built from
                // the same resource keep their colour; it must be a GradientDrawable for the cast.
                Drawable bg = highLightText.getBackground().mutate();
                GradientDrawable shape = (GradientDrawable) bg;
                shape.setColor(Color.parseColor(instument.highlight.bg_color));
            }
        }
        for (PaymentInstrument.InstrumentTile tile : instument.tiles) {
            addTile(inflater, (ViewGroup) view.findViewById(ViewIds.contentContainer), tile);
        }
        instrumentsContainer.addView(view);
        return view;
    }

    /**
     * Unknown or empty tile types have no strategy and produce no view. Action and info clicks
     * both go to clickListener, and onTileClick tells them apart by the tags on the clicked view.
     */
    private void addTile(LayoutInflater inflater, ViewGroup container, PaymentInstrument.InstrumentTile tile) {
        if (tile == null) return;
        TileStrategy strategy = getTileStrategy(tile);
        if (strategy != null) {
            View child = strategy.getInflatedView(tile, inflater, container);
            ViewGroup parent = (ViewGroup) child;
            strategy.setOnActionClickListener(parent, tile, clickListener);
            strategy.setOnInfoClickListener(parent, tile, clickListener);
            container.addView(child);
        }
    }

    /**
     * Maps the tile type string to a cached strategy; only the cta and icon_cta strategies get
     * promoViewModel, so only they can emit styled URLs for openStyledUrl.
     */
    private TileStrategy getTileStrategy(PaymentInstrument.InstrumentTile tile) {
        if (tile != null && !TextUtils.isEmpty(tile.type)) {
            switch (tile.type) {
                case "cta":
                    if (ctaStrategy == null) {
                        ctaStrategy = new CtaTileStrategy(promoViewModel);
                    }
                    return ctaStrategy;
                case "elevated":
                    if (elevatedStrategy == null) {
                        elevatedStrategy = new ElevatedTileStrategy();
                    }
                    return elevatedStrategy;
                case "double_cta":
                    if (doubleCtaStrategy == null) {
                        doubleCtaStrategy = new DoubleCtaTileStrategy();
                    }
                    return doubleCtaStrategy;
                case "alert":
                    if (alertStrategy == null) {
                        alertStrategy = new AlertTileStrategy();
                    }
                    return alertStrategy;
                case "flat":
                    if (flatStrategy == null) {
                        flatStrategy = new FlatTileStrategy();
                    }
                    return flatStrategy;
                case "icon_cta":
                    if (iconCtaStrategy == null) {
                        iconCtaStrategy = new IconCtaTileStrategy(promoViewModel);
                    }
                    return iconCtaStrategy;
                case "plain_cta":
                    if (plainCtaStrategy == null) {
                        plainCtaStrategy = new PlainCtaTileStrategy();
                    }
                    return plainCtaStrategy;
            }
        }
        return null;
    }

    /**
     * Full reload in a fixed order: show the loader and fetch the dashboard, fetch user config
     * only if no KYC tile is cached, reload section 50 on the first load or after a finished
     * transaction, then fetch balance and call the presenter's onDetach. When the session has no
     * phone number, profile, user details and balance are also fetched with callbacks that ignore
     * the results.
     */
    public void loadData() {
        android.util.Log.e("OM Dashboard api", "CALLED DASHOARD call API'S");

        refreshModel();
        requestKycIfMissing();
        refreshIfTransactionDone();
        dashboardFacilitator.fetchBalance();
        dashboardFacilitator.onDetach();
        if (sessionInfo3.getPhoneNumber() == null || sessionInfo3.getPhoneNumber().equals("")) {
            olaClient.fetchProfile(emptyCallback);
            olaClient.fetchUserDetails(emptyCallback, null);
            olaClient.getBalance(emptyCallback);
        }
    }

    /**
     * Tags every selected banner with its name and index, and fires the banner-scrolled event once
     * per adapter after the user passes the middle: with 5 banners getCount() / 2 is 2, so the
     * event fires on reaching position 3.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (bannerPager.getAdapter() instanceof BannerPagerAdapter) {
                OMBannerTile banner = ((BannerPagerAdapter) bannerPager.getAdapter()).getTile(position);
                if (banner != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Banner name", banner.bannerName);
                    params.put("Source", "combined_dashboard");
                    params.put("Banner position", String.valueOf(position));
                    OMSessionInfo.getInstance().tagEvent("Banner_view", params);
                }
                // Tag once the user pages past the middle of the banners
                if (!bannerScrolled && ((BannerPagerAdapter) bannerPager.getAdapter()).getCount() / 2 < position) {
                    sessionInfo3.tagFirebaseEvent("platform_combineddashboard_offer_banner_scrolled", null);
                    bannerScrolled = true;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Set in onAttach only when the host implements the interface; may be null.
     */
    WebFragment.BottomViewListener bottomViewListener;

    /**
     * Shows the loader and asks PLViewModel for a journey id; the loader is hidden again when
     * either observed LiveData emits.
     */
    public void reloadWallet(String source) {
        setLoadingState(true);
        plViewModel.fetchUserJourneyId(false,source,false);
    }
    /**
     * Counts a short page as scrolled without any scrolling: with headerOffset 936 and an 1800 px
     * scroll view, 1800 <= 1872, so the event fires once. Posted after onDashboardLoaded so the
     * height reflects the new content.
     */
    private void checkPageHeight() {
        if (!pageScrollTracked && scrollView.getHeight() <= headerOffset * 2) {
            sessionInfo3.tagFirebaseEvent("platform_combineddashboard_page_scrolled", null);
            pageScrollTracked = true;
        }
    }

    /**
     * Hides the section when there are no sub-sections; otherwise rebuilds one row per link. Each
     * row carries its TextLinkView as tag for onTileClick, and only the last row loses its
     * divider.
     */
    private void showHelpSection(LayoutInflater inflater, HelpSection helpSection) {
        if (helpSection == null || helpSection.helpSubSections == null || helpSection.helpSubSections.length == 0) {
            helpContainer.setVisibility(View.GONE);
            return;
        }
        helpContainer.setVisibility(View.VISIBLE);
        LinearLayout rows = helpContainer.findViewById(ViewIds.helpRows);
        rows.removeAllViews();
        for (TextLinkView link : helpSection.helpSubSections) {
            View item = inflater.inflate(LayoutIds.helpItem, rows, false);
            TextView title = item.findViewById(ViewIds.helpItemTitle);
            title.setText(link.text);
            item.setOnClickListener(clickListener);
            item.setTag(link);
            rows.addView(item);
        }
        // The loop added at least one row, so the last child exists here.
        ViewGroup item = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        if (item != null) {
            item.removeView(item.findViewById(ViewIds.helpItemDivider));
        }
    }

    /**
     * The footer view is found by id inside the card and inflated only the first time; later loads
     * reuse it, and empty text hides it instead of removing it.
     */
    private void showFooterText(LayoutInflater inflater, String footerText) {
        View view = cardContainer.findViewById(ViewIds.footerText);
        if (!TextUtils.isEmpty(footerText)) {
            if (view == null) {
                view = inflater.inflate(LayoutIds.footerText, cardContainer, false);
                cardContainer.addView(view);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            Utils.setHtmlText((TextView) view, footerText);
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loader before requesting the dashboard, so content stays hidden until
     * onDashboardLoaded calls setLoadingState(false).
     */
    private void refreshModel() {
        setLoadingState(true);
        android.util.Log.e("OM Dashboard Model", dashboardFacilitator.toString());
        dashboardFacilitator.fetchDashboard();
    }

    /**
     * User config is fetched only when the session lacks a KYC tile.
     */
    private void requestKycIfMissing() {
        if (sessionInfo3.getKycTile() == null) {
            dashboardFacilitator.fetchUserConfig();
        }
    }

    /**
     * Reloads section 50 on the first load or after a transaction was reported done, then clears
     * the transaction flag so later loads skip it.
     */
    private void refreshIfTransactionDone() {
        if (loading || sessionInfo3.isOMTransactionDone()) {
            dashboardFacilitator.loadSection(50);
            sessionInfo3.setOMTransactionDone(false);
        }
    }

    /**
     * Reloads only when attached and after the first load finished, so a ready signal during the
     * initial load does not start a second fetch.
     */
    private void refreshIfReady() {
        if (isAdded() && !loading) {
            refreshModel();
            refreshIfTransactionDone();
        }
    }

    /**
     * Hides the host BaseOMActivity's progress; no-op when detached.
     */
    private void hideProgressBar() {
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Hands the JSON to the handler from the last recents click; ignored if no record has been
     * clicked.
     */
    public void forwardJson(JSONObject object) {
        if (recentsFacilitator != null) {
            recentsFacilitator.startAddMoney(object);
        }
    }

    /**
     * Host callbacks for RechargeHandler. Transaction fields live in the fragment arguments, a
     * bundle created on demand, and the fragment-started launches use request codes 110 and 116 so
     * their results return here.
     */
    private RechargeHandler.RechargeHost recentsListener = new RechargeHandler.RechargeHost() {
        @Override
        public void showProgress() {
            goBack();
        }

        @Override
        public void hideProgress() {
            hideProgressBar();
        }

        @Override
        public VolleyTag getVolleyTag() {
            // Tags the handler's requests with both the activity tag and the dashboard tag.
            return new VolleyTag(OlaMoneyActivity.TAG, TAG, null);
        }

        @Override
        public boolean isViewActive() {
            return isAdded();
        }

        // Stores the value in the fragment arguments, creating the bundle when missing;
        // getTransactionField reads from the same bundle.
        @Override
        public void setExtra(String key, String value) {
            if (getArguments() == null) setArguments(new Bundle());
            if (getArguments() != null) {
                getArguments().putString(key, value);
            }
        }

        @Override
        public String getTransactionField(String key) {
            if (getArguments() != null) {
                return getArguments().getString(key);
            }
            return null;
        }

        @Override
        public void showError(String message) {
            Utils.showToast(getContext(), message);
        }

        // Defaults the target to RechargePayUActivity when the intent names none, and starts it
        // from the fragment with 116 so onActivityResult here forwards the result.
        @Override
        public void launchDortarixCard(Intent intent) {
            if (getActivity() != null) {
                if (intent.getComponent() == null) {
                    intent.setComponent(new ComponentName(getActivity(),
                            RechargePayUActivity.class));
                }
                startActivityForResult(intent, 116);
            }
        }

        @Override
        public void showRechargeStatus(String addMoneyName) {
            Map<String, String> tags = new HashMap<>();
            tags.put("recent add money attribute", addMoneyName);
            OMSessionInfo.getInstance().tagEvent("dashboard payu add money recent clicked", tags);
        }

        // Records the transaction id in the arguments and opens UPIActivity in poll mode with the
        // given duration and interval; the result comes back as 110.
        @Override
        public void startPolling(String transactionId, long duration, long interval) {
            if (getActivity() != null) {
                setExtra("transaction_id", transactionId);
                Intent intent = new Intent(getContext(), UPIActivity.class);
                intent.putExtra("landing_page", "poll");
                intent.putExtra("transaction_id", transactionId);
                intent.putExtra("polling_duration", duration);
                intent.putExtra("polling_interval", interval);
                startActivityForResult(intent, 110);
            }
        }

        // Same default target as launchDortarixCard, but started on the activity with 199.
        @Override
        public void launchCardScreen(Intent intent) {
            if (getActivity() != null) {
                if (intent.getComponent() == null) {
                    intent.setComponent(new ComponentName(getActivity(),
                            RechargePayUActivity.class));
                }
                getActivity().startActivityForResult(intent, 199);
            }
        }

        @Override
        public void showBillDetails(HashMap<String, String> details) {
            // Dortarix payment runs only inside OlaMoneyActivity; requireActivity throws if the
            // fragment is detached.
            if (requireActivity() instanceof OlaMoneyActivity) {
                dortarixViewModel.processPayment(details, true, true);
            }
        }

        // Hides progress, builds the message, posts a NetworkActionEvent with status and amount,
        // and reloads the dashboard. A server message wins; otherwise the status picks success,
        // pending or failed text, and success shows the amount truncated to a whole number, so
        // 99.9 becomes "99".
        @Override
        public void onPaymentResult(PaymentIntentData data, boolean clearPollingArgs,
                                     double amount) {
            hideProgressBar();
            String msg = !TextUtils.isEmpty(data.message) ? data.message
                    : "success".equalsIgnoreCase(data.status)
                    ? getString(StringIds.addMoneySuccessMessage, String.valueOf((int) amount))
                    : "pending".equalsIgnoreCase(data.status) ? getString(StringIds.addMoneyPendingMessage)
                    : getString(StringIds.addMoneyFailedMessage);
            EventBus.getDefault().post(new NetworkActionEvent(data.status, msg, data.transactionId, data.nextAction, amount));
            refreshModel();
        }

        @Override
        public Activity getHostActivity() {
            return getActivity();
        }
    };

    /**
     * clickedview is the sheet's secondary button, disabled so it cannot be pressed while the
     * request runs; progressButton is the tapped primary button, which must be a ProgressButton.
     * The balance is tagged only when it is not negative, and profileCallback closes the sheet
     * when the request ends.
     */
    private void verifyNumber(View clickedview, View progressButton) {
        if (sessionInfo3.getWalletBalance() >= 0.0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("OlaMoney balance", String.valueOf(sessionInfo3.getWalletBalance()));
            OMSessionInfo.getInstance().tagEvent("OlaMoney Verify Number clicked", map);
        }
        clickedview.setEnabled(false);
        ((ProgressButton) progressButton).startLoading();
        OlaClient.getInstance(getContext()).callAction(2, null, profileCallback);
    }

    /**
     * The dismiss listener is cleared before dismissing so a programmatic close does not run
     * whatever listener the sheet was shown with.
     */
    private void dismissBottomSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.setOnDismissListener(null);
            bottomSheet.dismiss();
        }
    }

    /**
     * Renders a new dashboard response only while attached: clears the loading flag, rebuilds
     * banners, instrument cards, help and footer, hides the loader, then builds service tiles,
     * shows any interruptions and closes an open sheet.
     */
    @Override
    public void onDashboardLoaded(OMDashboardResponse otmTxn) {
        if (!isAdded()) return;
        saveBeneficiaryLimit(otmTxn.beneficiaryLimit);
        pageScrollTracked = false;
        // From here refreshIfReady may reload, and refreshIfTransactionDone depends only on the
        // transaction flag.
        loading = false;
        showBannerPager(otmTxn.promoTiles);
        // Cards are rebuilt from scratch on every load.
        instrumentsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Shows the shortcut prompt once, on the first dashboard load
        showShortcutPrompt();
        for (PaymentInstrument instrument : otmTxn.instruments) {
            addInstrumentView(inflater, instrument);
        }
        showHelpSection(inflater, otmTxn.helpSection);
        showFooterText(inflater, otmTxn.footerText);
        setLoadingState(false);
        showEnabledServices();
        if (otmTxn.interruptions != null && otmTxn.interruptions.length > 0) {
            Utils.showInterruptions(getContext(), null, this, otmTxn.interruptions, -1);
        }
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.setOnDismissListener(null);
            bottomSheet.dismiss();
        }
        // Scroll depth and tile tracking restart for the new content: visible tiles are tagged
        // after 1 s, and the height check runs after layout.
        maxScrollY = 0;
        scrollView.postDelayed(() -> trackVisibleTiles(), 1000L);
        scrollView.post(() -> checkPageHeight());
    }

    /**
     * Ignored when detached or when a sheet is already up. The retry sheet is shown only for
     * session versions below 3; its primary button reloads through onVerifyNumberDismiss, and Back
     * is passed to the activity's back dispatcher.
     */
    @Override
    public void showError(String title, String msg) {
        if (!isAdded()) return;
        if (bottomSheet != null && bottomSheet.isShowing()) return;
        if (OlaClient.getSessionVersion() < 3) {
            View contentView = CommonUtils.createMessageSheet(getContext(), title, msg, null);
            if (contentView != null) {
                prepareBottomSheet(true);
                CommonUtils.showSheet(bottomSheet, contentView, contentView.findViewById(ViewIds.sheetPrimaryButton), this::onVerifyNumberDismiss, this::onDialogBackPressed);
            }
        }
    }

    private void onDialogBackPressed(DialogInterface d) {
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Status responses are handled only while visible, and each one triggers a dashboard reload.
     */
    @Override
    public void onStatusResponse(StatusResponse response) {
        if (isVisible()) {
            super.onStatusResponse(response);
            refreshModel();
        }
    }

    /**
     * One BottomSheetDialog is reused for every sheet; only its cancelability changes. The
     * verify-number sheet is not cancellable, the error and info sheets are.
     */
    private void prepareBottomSheet(boolean cancellable) {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(requireContext(),
                    StyleRes.bottomSheetDialogTheme);
        }
        bottomSheet.setCanceledOnTouchOutside(cancellable);
        bottomSheet.setCancelable(cancellable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 comes from startPolling and 116 from launchDortarixCard, both started through
        // recentsFacilitator. 123 reads the action back from the arguments under the key passed to
        // Utils.handleAction, and 303 comes from the block link. Code 199 is started on the
        // activity, so its result does not arrive here.
        switch (requestCode) {
            case 110:
                if (recentsFacilitator != null) {
                    recentsFacilitator.handleActivityResult(3, resultCode, data);
                }
                break;
            case 116:
                if (recentsFacilitator != null) {
                    recentsFacilitator.handleActivityResult(2, resultCode, data);
                }
                break;
            case 123:
                // Utils.handleAction stored the pending action under this key; it is performed
                // again with the same type, action and attributes.
                NetworkAction action = (NetworkAction) Utils.getArgument(getArguments(), "current_action_key");
                if (action != null) {
                    Utils.performAction(getContext(), null, this,
                            action.getActionType(), action.action, action.getAttr(), -1);
                }
                break;
            case 303:
                // Back from a block link, so the block state is checked again.
                actionBlocker.checkBlockAsync(getContext());
                break;
        }
    }

    /**
     * Posted to the root view's queue so the refresh runs after the current call stack.
     */
    @Override
    public void onReady() {
        rootView.post(() -> refreshIfReady());
    }

    /**
     * Authentication outcomes need no action on this screen.
     */
    @Override
    public void onAuthenticationSucceeded() {

    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {

    }

    /**
     * Listener fields are built when the fragment is constructed, before onCreateView attaches
     * them, and forward to private methods below.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = (v, scrollX, scrollY, prevScrollX, prevScrollY) -> {
            onPageScrolled(v, scrollX, scrollY, prevScrollX, prevScrollY);
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (View v, MotionEvent event) -> {
        return onHeaderTouch(v, event);
    };

    private View.OnClickListener clickListener = (View view) -> {
            onTileClick(view);
    };

    /**
     * Used for blocked recents, so the click goes through onRecentSelected and the action blocker.
     */
    private RecentsAdapter.RecordClickListener recentClickListener = this::onRecentSelected;

    /**
     * Gates service and recents actions. applyActionBlock is given a block type and a container
     * name, and when the block state is reported the container decides where to go; a blocked
     * action opens the block's link with request code 303.
     */
    private AbstractActionBlocker actionBlocker = new AbstractActionBlocker() {

        @Override
        protected void onActionBlocked(BlockDetail detail) {
            Utils.openLink(OlaMoneyDashboard.this.getActivity(), OlaMoneyDashboard.this, detail.action, detail.attr, 303);
        }

        // When the reported flag is true, the container name picks the destination: most bill
        // categories open BBPSActivity with the matching recharge type and bbps key, using
        // CLEAR_TOP and SINGLE_TOP so an instance already on the stack is reused. Every report,
        // either way, ends by rebuilding the recents listeners. Nothing happens when detached.
        @Override
        protected void onBlockStateChanged(boolean blocked, String container) {
            if (!OlaMoneyDashboard.this.isAdded()) return;
            if (blocked) {
                switch (container) {
                    case "bbps_mobile_prepaid":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_MOBILE_RECHARGE)
                                .putExtra("bbps", "prepaid").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "life_insurance":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_LIFE_INSURANCE)
                                .putExtra("bbps", "life_insurance").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "broadband":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_BROADBAND)
                                .putExtra("bbps", "broadband").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "landline":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_LANDLINE)
                                .putExtra("bbps", "landline").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "mobile_prepaid":
                        // Prepaid mobile opens the circle utility screen instead of BBPSActivity.
                        openCircleUtility(RechargeTypeEnum.TYPE_MOBILE_RECHARGE, "combined_dashboard_postpaid_clicked");
                        break;
                    case "municipal_services":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE)
                                .putExtra("bbps", "municipal_services").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "fastag":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_FASTAG)
                                .putExtra("bbps", "fastag").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "withdraw":
                        sessionInfo3.tagEvent("combined_dashboard_withdraw_clicked");
                        // Withdraw is passed to the client as action 11.
                        olaClient.executeAction(11);
                        break;
                    // selectedRecord is set in onRecentSelected just before the block check. PayU,
                    // Dortarix and UPI records go through onRecordClick; any other record handles
                    // the click itself.
                    case "recent":
                        if (!(selectedRecord instanceof PayURecentsRecord)
                                && !(selectedRecord instanceof DortarixRecentsRecord)
                                && !(selectedRecord instanceof UpiRecentsRecord)) {
                            // Other record types handle the click themselves with both flags set
                            // to true.
                            selectedRecord.handleClick(OlaMoneyDashboard.this.getContext(), true, true);
                            break;
                        }
                        onRecordClick(selectedRecord);
                        break;
                    case "cable_tv":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_CABLETV)
                                .putExtra("bbps", "cable_tv").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "credit_card":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_CREDIT_CARD)
                                .putExtra("bbps", "credit_card").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "hospital":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_HOSPITAL)
                                .putExtra("bbps", "hospital").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "health_insurance":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_HEALTH_INSURANCE)
                                .putExtra("bbps", "health_insurance").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "dth":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_DTH)
                                .putExtra("bbps", "dth").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "gas":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_GAS)
                                .putExtra("bbps", "gas").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "p2p":
                        openP2P();
                        break;
                    case "bbps":
                        openBbpsServices();
                        break;
                    case "insurance":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_INSURANCE)
                                .putExtra("bbps", "insurance").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "water":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_WATER)
                                .putExtra("bbps", "water").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "mobile_postpaid":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_MOBILE_BILL)
                                .putExtra("bbps", "mobile_postpaid").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "loan_repayment":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_LOAN)
                                .putExtra("bbps", "loan_repayment").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "subscription":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_SUBSCRIPTION)
                                .putExtra("bbps", "subscription").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "lpg_gas":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_LPG)
                                .putExtra("bbps", "lpg_gas").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "municipal_taxes":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_MUNICIPAL_TAX)
                                .putExtra("bbps", "municipal_taxes").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "electricity":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_ELECTRICITY)
                                .putExtra("bbps", "electricity").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    case "education_fees":
                        OlaMoneyDashboard.this.startActivity(new Intent(OlaMoneyDashboard.this.requireActivity(),
                                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_EDUCATION)
                                .putExtra("bbps", "education_fees").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;
                    default:
                        break;
                }
            }
            OlaMoneyDashboard.this.onUserConfigured();
        }

        // Service tile clicks: each view id maps to a block type and container name, whose outcome
        // comes back through onBlockStateChanged. Only P2P, the first five services and withdraw
        // set a name, so other tiles send the event with an empty bundle. Any click dismisses the
        // shortcut prompt first.
        @Override
        public void onClick(View view) {
            dismissShortcutPrompt("page_change");
            int id = view.getId();
            tagBundle.clear();
            if (id == ViewIds.p2pTile) {
                applyActionBlock("p2p", "p2p");
                tagBundle.putString("name", "P2P");
            }
            else if (id == ViewIds.mobilePrepaidTile) {
                applyActionBlock("service", "mobile_prepaid");
                tagBundle.putString("name", "MOBILE_PREPAID");
            } else if (id == ViewIds.mobilePostpaidTile) {
                applyActionBlock("service", "mobile_postpaid");
                tagBundle.putString("name", "MOBILE_POSTPAID");
            } else if (id == ViewIds.dthTile) {
                applyActionBlock("service", "dth");
                tagBundle.putString("name", "DTH");
            } else if (id == ViewIds.electricityTile) {
                applyActionBlock("service", "electricity");
                tagBundle.putString("name", "ELECTRICITY");
            } else if (id == ViewIds.gasTile) {
                applyActionBlock("service", "gas");
                tagBundle.putString("name", "GAS");
            } else if (id == ViewIds.withdrawTile) {
                    // Withdraw is ignored in the cabs app, which also never shows the remit tile.
                    if (!sessionInfo3.isThisCabsApp()) {
                        applyActionBlock("remit", "withdraw");
                        tagBundle.putString("name", "WITHDRAW");
                    }
            } else if (id == ViewIds.broadbandTile) {
                applyActionBlock("service", "broadband");
            } else if (id == ViewIds.landlineTile) {
                applyActionBlock("service", "landline");
            } else if (id == ViewIds.waterTile) {
                applyActionBlock("service", "water");
            } else if (id == ViewIds.cableTvTile) {
                applyActionBlock("service", "cable_tv");
            } else if (id == ViewIds.creditCardTile) {
                applyActionBlock("service", "credit_card");
            } else if (id == ViewIds.educationFeesTile) {
                applyActionBlock("service", "education_fees");
            } else if (id == ViewIds.fastagTile) {
                applyActionBlock("service", "fastag");
            } else if (id == ViewIds.healthInsuranceTile) {
                applyActionBlock("service", "health_insurance");
            } else if (id == ViewIds.lifeInsuranceTile) {
                applyActionBlock("service", "life_insurance");
            } else if (id == ViewIds.loanRepaymentTile) {
                applyActionBlock("service", "loan_repayment");
            } else if (id == ViewIds.lpgGasTile) {
                applyActionBlock("service", "lpg_gas");
            } else if (id == ViewIds.municipalTaxesTile) {
                applyActionBlock("service", "municipal_taxes");
            } else if (id == ViewIds.municipalServicesTile) {
                applyActionBlock("service", "municipal_services");
            } else if (id == ViewIds.subscriptionTile) {
                applyActionBlock("service", "subscription");
            } else if (id == ViewIds.insuranceTile) {
                applyActionBlock("service", "insurance");
            } else if (id == ViewIds.hospitalTile) {
                applyActionBlock("service", "hospital");
            } else if (id == ViewIds.bbpsTile) {
                applyActionBlock("service", "bbps");
            }
            sessionInfo3.tagFirebaseEvent("platform_combineddashboard_wallet_services_tile_clicked", tagBundle);
        }
    };

    /**
     * A new adapter is set on every load. Removing the listener before adding it keeps exactly one
     * registration, and onPageSelected(0) is called directly so the first banner's view is tagged.
     * bannerScrolled is reset last, which position 0 cannot set anyway.
     */
    private void showBannerPager(List<OMBannerTile> banners) {
        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), "om-dashboard", banners, bannerClickListener);
        bannerPager.setAdapter(adapter);
        bannerPager.removeOnPageChangeListener(pageChangeListener);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(0);
        bannerScrolled = false;
    }

    /**
     * Touching a banner dismisses the shortcut prompt with reason page_change.
     */
    private View.OnClickListener bannerClickListener = this::onPromptDismissed;

    /**
     * Returns true to consume a scroll-view touch; while loading every touch is consumed. Touches
     * in the top collapseHeight while scrollY is below touchSlopY go to the header container: with
     * touchSlopY 20 and collapseHeight 300, at scrollY 0 a touch at y 150 is forwarded and one at
     * y 400 scrolls normally.
     */
    private boolean onHeaderTouch(View v, MotionEvent event) {
        if (loadingState) return true;
        NestedScrollView scrollView = (NestedScrollView) v;
        // Touches over the header area are forwarded to the header container
        if (scrollView.getScrollY() < touchSlopY &&
                event.getY() < collapseHeight) {
            // Stays true until ACTION_UP, so the rest of the gesture keeps going to the header.
            touchInterceptActive = (event.getAction() != MotionEvent.ACTION_UP);
            headerContainer.dispatchTouchEvent(event);
            return true;
        }
        if (touchInterceptActive) {
            touchInterceptActive = (event.getAction() != MotionEvent.ACTION_UP);
            headerContainer.dispatchTouchEvent(event);
            return true;
        } else if (scrollView.getScrollY() < twoThirdsCollapseY &&
                event.getY() < touchZoneY &&
                event.getX() < touchZoneX) {
            // Corner zone for the close button, active until the page passes two thirds of the
            // header height.
            headerContainer.dispatchTouchEvent(event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives analytics and the header animation from the scroll position. The page-scrolled event
     * fires once the scroll passes half the view height minus headerOffset: with height 2000 and
     * headerOffset 900, when scrollY exceeds 100.
     */
    private void onPageScrolled(NestedScrollView v, int scrollX, int scrollY, int prevScrollX, int prevScrollY) {
        // Tag the page-scrolled event once per dashboard load
        if (!pageScrollTracked && v.getHeight() / 2 - scrollY < headerOffset) {
            sessionInfo3.tagFirebaseEvent("platform_combineddashboard_page_scrolled", null);
            pageScrollTracked = true;
        }
        // Track tile visibility 3 seconds after the furthest scroll position so far
        if (maxScrollY < scrollY) {
            // Only a new deepest position restarts the 3 s timer, so scrolling back up schedules
            // nothing.
            maxScrollY = scrollY;
            scrollView.removeCallbacks(scrollSettleTask);
            scrollView.postDelayed(scrollSettleTask, 3000L);
        }
        // header collapsing
        if (scrollY < twoThirdsCollapseY) {
            if (scrollY <= halfCollapseY) {
                // The banner fades and rises over the first half of the header: at scrollY 75 with
                // halfCollapseY 150 its alpha is 0.5. Between half and two thirds it keeps its
                // last values.
                animateHeaderView(bannerPager,
                        (halfCollapseY - scrollY) / halfCollapseY, pagerTranslationOffset);
            }
            // Restores the logo and close button if a fast scroll left them shifted.
            if (headerLogo.getTranslationY() < 0) {
                animateHeaderView(headerLogo, 1.0f, translationOffset);
            }
            if (backButtonAlt.getVisibility() == View.VISIBLE && backButtonAlt.getTranslationY() < 0) {
                animateHeaderView(backButtonAlt, 1.0f, translationOffset);
            }
            // Top corners shrink linearly: radius 24, scrollY 100 and twoThirdsCollapseY 200 give
            // 12.
            float cornerRadiusFraction = cornerRadius * (1.0f - scrollY / twoThirdsCollapseY);
            Drawable cardBackground = cardContainer.getBackground();
            GradientDrawable bg = (GradientDrawable) cardBackground;
            bg.setCornerRadii(cornerRadiiFor(cornerRadiusFraction));
            setStatusBarLight(false);
        } else if (scrollY >= twoThirdsCollapseY && scrollY <= threeQuartersCollapseY) {
            // Logo and close button fade out between two thirds and three quarters: with 200 and
            // 225, scrollY 210 gives alpha 0.6. Corners are already flat in this band.
            float alpha = (threeQuartersCollapseY - scrollY) /
                    (threeQuartersCollapseY - twoThirdsCollapseY);
            animateHeaderView(headerLogo, alpha, translationOffset);
            if (backButtonAlt.getVisibility() == View.VISIBLE)
                animateHeaderView(backButtonAlt, alpha, translationOffset);
            Drawable cardBackground = cardContainer.getBackground();
            GradientDrawable bg = (GradientDrawable) cardBackground;
            bg.setCornerRadii(cornerRadiiFor(0));
            setStatusBarLight(false);
        } else {
            // Past three quarters the logo and close button are hidden once; corners are flattened
            // only if still rounded, and the status bar turns light once the scroll passes the
            // full header height.
            if (headerLogo.getAlpha() > 0) {
                animateHeaderView(headerLogo, 0.0f, translationOffset);
            }
            if (backButtonAlt.getVisibility() == View.VISIBLE && backButtonAlt.getAlpha() > 0) {
                animateHeaderView(backButtonAlt, 0.0f, translationOffset);
            }
            if (cornerRadii[0] != 0) {
                Drawable cardBackground = cardContainer.getBackground();
                GradientDrawable bg = (GradientDrawable) cardBackground;
                bg.setCornerRadii(cornerRadiiFor(0));
            }
            if (scrollY < collapseHeight) {
                setStatusBarLight(false);
            } else {
                setStatusBarLight(true);
            }
        }
        if (sessionInfo3.isThisCabsApp()) {
            // The cabs back button changes look only when crossing cornerFadeThreshold, not on
            // every scroll step: scrolled icon, background and elevation going down, transparent
            // and flat coming back.
            if (prevScrollY < cornerFadeThreshold && scrollY >= cornerFadeThreshold) {
                backButton.setImageResource(ResourceIdTable.backIconScrolled);
                ViewCompat.setElevation(backButton, getResources().getDimension(DimenRes.cornerRadius));
                backButton.setBackgroundResource(ResourceIdTable.backButtonBackground);
            } else if (scrollY <= cornerFadeThreshold && prevScrollY > cornerFadeThreshold) {
                backButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                backButton.setImageResource(ResourceIdTable.backIcon);
                ViewCompat.setElevation(backButton, 0.0f);
            }
        }
    }

    /**
     * Changes window flags only when the requested state differs from the stored one. Light sets
     * the light-status-bar bit; dark toggles it with XOR, so it clears the bit only if the bit is
     * currently set. The field is updated even when detached.
     */
    private void setStatusBarLight(boolean light) {
        if (statusBarLight != light && getActivity() != null) {
            int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        statusBarLight = light;
    }

    /**
     * Writes the radius into both values of the top-left and top-right pairs of the shared array
     * and returns that same array; bottom corners stay 0.
     */
    private float[] cornerRadiiFor(float radius) {
        cornerRadii[0] = radius;
        cornerRadii[1] = radius;
        cornerRadii[2] = radius;
        cornerRadii[3] = radius;
        return cornerRadii;
    }

    /**
     * Translation follows alpha as translation * (alpha - 1), so alpha 1 leaves the view in place
     * and alpha 0 lifts it by the full offset; with offset 40 and alpha 0.6 it moves up 16.
     */
    private void animateHeaderView(View v, float alpha, float translation) {
        v.setAlpha(alpha);
        float translationY = translation * (alpha - 1.0f);
        v.setTranslationY(translationY);
    }

    /**
     * Showing the loader is immediate and hides content and banners; hiding it animates content
     * in. onHeaderTouch reads loadingState to block touches meanwhile.
     */
    private void setLoadingState(boolean loading) {
        loadingState = loading;
        if (loading) {
            loadingContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
        } else {
            Utils.hideAnimated(loadingContainer);
            Utils.showAnimated(scrollView);
            Utils.showAnimated(bannerPager);
        }
    }

    private void closeShortcutPrompt() {
        dismissShortcutPrompt("close");
    }

    /**
     * Acts only while the prompt is showing. The dismiss count rises for every reason; "close"
     * also raises the close count, and "add" and "close" are tagged with time on screen. With 2
     * dismissals and 1 close stored, a close stores 3 and 2, while a timeout or page_change stores
     * 3 and leaves 1.
     */
    private void dismissShortcutPrompt(String dismissReason) {
        if (shortcutPrompt != null && shortcutPrompt.isShowing()) {
            shortcutPrompt.dismiss();
            long timeOnScreen = System.currentTimeMillis() - promptShownAt;
            int totalDismissCount = sessionInfo3.getOMShortcutDismissCount() + 1;
            int closeCount = sessionInfo3.getOMShortcutCloseCount();

            if ("add".equals(dismissReason)) {
                EventTagger.trackShortcutAddClick(timeOnScreen, totalDismissCount, closeCount);
            } else if ("close".equals(dismissReason)) {
                int newCloseCount = closeCount + 1;
                sessionInfo3.setOMShortcutCloseCount(newCloseCount);
                EventTagger.trackShortcutCloseClick(timeOnScreen, totalDismissCount, newCloseCount);
            }
            sessionInfo3.setOmShortcutDismissCount(totalDismissCount);
        }
    }

    /**
     * Shown only in the cabs app, when attached, not already pinned or dismissed, not opened from
     * the navigation bar, and at most once per instance. The prompt is laid over the root view
     * with 10000 passed to ShortcutPromptView.make, and its timeout is recorded as a dismissal.
     */
    private void showShortcutPrompt() {
        if (!sessionInfo3.isThisCabsApp() || getContext() == null) {
            return;
        }
        if (!shortcutEligible || isShortcutPinned(getContext()) || fromNavigationBar) {
            return;
        }
        View.OnClickListener clickListener = this::onShortcutPromptClick;
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.shortcutPrompt, (ViewGroup) rootView, false);
        view.findViewById(ViewIds.shortcutCloseButton).setOnClickListener(clickListener);
        view.findViewById(ViewIds.shortcutAddButton).setOnClickListener(clickListener);
        shortcutPrompt = ShortcutPromptView.make((ViewGroup) rootView, view, 10000, new ShortcutPromptView.ShortcutPromptListener() {
            @Override
            public void onShown() {
                promptShownAt = System.currentTimeMillis();
            }

            @Override
            public void onTimeout() {
                dismissShortcutPrompt("timeout");
            }
        });
        shortcutPrompt.show();
        // Tags the load with the ordinal this dismissal would get and the stored close count.
        EventTagger.trackShortcutToastLoad(sessionInfo3.getOMShortcutDismissCount() + 1, sessionInfo3.getOMShortcutCloseCount());
        shortcutEligible = false;
    }

    private void onShortcutPromptClick(View view) {
        int id = view.getId();
        if (id == ViewIds.shortcutAddButton) {
            addShortcut(getContext());
        } else if (id == ViewIds.shortcutCloseButton) {
            closeShortcutPrompt();
        }
    }

    private void onPromptDismissed(View view) {
        dismissShortcutPrompt("page_change");
    }

    /**
     * Non-cancellable sheet: the primary button starts verifyNumber, which disables the secondary
     * button while it runs; the secondary button closes the sheet. Nothing is shown if the view
     * cannot be built.
     */
    private void showVerifyNumberDialog() {
        View view = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder()
                .setHeader(getString(StringIds.verifyNumberTitle))
                .setMessage(getString(StringIds.verifyNumberMessage))
                .setButton(getString(StringIds.verifyNumberDismissLabel), false)
                .addButton(getString(StringIds.verifyNumberActionLabel), true));
        if (view != null) {
            View button = view.findViewById(ViewIds.sheetSecondaryButton);
            prepareBottomSheet(false);
            CommonUtils.showSheetWithButtons(bottomSheet, view, view.findViewById(ViewIds.sheetPrimaryButton),
                    v -> verifyNumber(button, v),
                    view.findViewById(ViewIds.sheetSecondaryButton),
                    this::onVerifyNumberCancel, null, true);
        }
    }

    private void onVerifyNumberCancel(View v) {
        dismissBottomSheet();
    }

    /**
     * Retry button of the error sheet: tags the retry and reloads everything.
     */
    private void onVerifyNumberDismiss(View v) {
        EventTagger.trackCombinedDashboardRetryClicked();
        loadData();
    }

    /**
     * Stores the record and asks the blocker about the matching block type with the container
     * "recent"; onBlockStateChanged then repeats or opens it. Record types outside these groups
     * are ignored.
     */
    private void onRecentSelected(RecentsRecord record) {
        RecentsEnum type = record.type;
        if (type == RecentsEnum.TYPE_P2P) {
            selectedRecord = record;
            actionBlocker.applyActionBlock("p2p", "recent");
        } else if (type == RecentsEnum.TYPE_ADD_MONEY_PAYU || type == RecentsEnum.TYPE_ADD_MONEY_PAYZAPP
            || type == RecentsEnum.TYPE_ADD_MONEY_DORTARIX || type == RecentsEnum.TYPE_ADD_MONEY_UPI) {
            selectedRecord = record;
            actionBlocker.applyActionBlock("add_money", "recent");
        } else if (type == RecentsEnum.TYPE_MOBILE_BILL || type == RecentsEnum.TYPE_MOBILE_RECHARGE
            || type == RecentsEnum.TYPE_DTH || type == RecentsEnum.TYPE_ELECTRICITY
            || type == RecentsEnum.TYPE_GAS) {
            selectedRecord = record;
            actionBlocker.applyActionBlock("service", "recent");
        }
    }

    /**
     * Both info-sheet buttons act the same way; only the NetworkButton picked for each differs.
     * Buttons with no type or action do nothing, and the action is kept under current_action_key
     * for request 123.
     */
    private void onInfoSecondaryClick(NetworkButton button, View view) {
        if (button != null && !TextUtils.isEmpty(button.getActionType()) && !TextUtils.isEmpty(button.action)) {
            Utils.handleAction(getContext(), null, this, button,
                    "current_action_key", 123);
        }
    }

    private void onInfoPrimaryClick(NetworkButton button, View view) {
        if (button != null && !TextUtils.isEmpty(button.getActionType()) && !TextUtils.isEmpty(button.action)) {
            Utils.handleAction(getContext(), null, this, button,
                    "current_action_key", 123);
        }
    }

    /**
     * Blocked and soft-blocked count alike, but only when the block has an action to open.
     */
    private boolean isBlockedAction(BlockDetail action) {
        return action != null && ("blocked".equals(action.status) ||
                "softblocked".equals(action.status)) && !TextUtils.isEmpty(action.action);
    }

    /**
     * Clicks first dispatch on the tagType tag: action and button tiles tag analytics and run
     * their action, keeping the returned dialog in loadingDialog; info tiles open a sheet built
     * from the interception. Untagged views fall back to their id: back, close (client action 10),
     * pay, or a help row.
     */
    private void onTileClick(View view) {
        dismissShortcutPrompt("page_change");
        Object tag = view.getTag(ViewIds.tagType);
        if (tag != null) {
            switch ((String) tag) {
                case "action":
                    NetworkAction ca = (NetworkAction) view.getTag(ViewIds.tagData);
                    EventTagger.trackCombinedDashboardTileClicked(ca.eventAttr);
                    sessionInfo3.tagFirebaseEvent("platform_combineddashboard_tile_clicked", Utils.toBundle(ca.eventAttr));
                    loadingDialog = Utils.handleAction(getContext(), null, this, ca,
                            "current_action_key", 123);
                    return;
                case "button":
                    NetworkButton nb = (NetworkButton) view.getTag(ViewIds.tagData);
                    EventTagger.trackCombinedDashboardTileClicked(nb.eventAttr);
                    sessionInfo3.tagFirebaseEvent("platform_combineddashboard_tile_clicked", Utils.toBundle(nb.eventAttr));
                    loadingDialog = Utils.handleAction(getContext(), null, this, nb,
                            "current_action_key", 123);
                    return;
                case "info":
                    InterceptionDetail interception = (InterceptionDetail) view.getTag(ViewIds.tagData);
                    EventTagger.trackCombinedDashboardTileInfoClicked(interception.eventAttr);
                    View contentView = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder()
                            .setHeader(interception.header)
                            .setMessages(interception.message)
                            .setButtons(interception.buttons)
                            .setImageUrl(getContext(), interception.imageUrl));
                    if (contentView != null) {
                        // First button found for primary (true) and for secondary (false); either
                        // may be null, and then its click handler does nothing.
                        NetworkButton btn1 = Utils.findButton(true, interception.buttons);
                        NetworkButton btn2 = Utils.findButton(false, interception.buttons);
                        prepareBottomSheet(true);
                        CommonUtils.showSheetWithButtons(bottomSheet, contentView,
                                contentView.findViewById(ViewIds.sheetPrimaryButton),
                                v -> onInfoPrimaryClick(btn1, v),
                                contentView.findViewById(ViewIds.sheetSecondaryButton),
                                v -> onInfoSecondaryClick(btn2, v),
                                null, true);
                    }
                    return;
            }
        }
        int id = view.getId();
        if (id == ViewIds.backButton) {
            if (getActivity() != null) getActivity().onBackPressed();
        } else if (id == ViewIds.closeButton) {
            olaClient.executeAction(10);
        } else if (id == ViewIds.payButton) {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_pay_clicked");
            if (getContext() != null) {
                getContext().startActivity(new Intent(getContext(), SendPayActivity.class));
            }
        } else if (id == ViewIds.helpItem) {
            TextLinkView row = (TextLinkView) view.getTag();
            EventTagger.trackHelpItemClicked(row.text, "combined_dashboard");
            tagBundle.clear();
            tagBundle.putString("name", row.text);
            sessionInfo3.tagFirebaseEvent("platform_combineddashboard_help_widgets_clicked", tagBundle);
            // Help rows without a link only record the click.
            if (!TextUtils.isEmpty(row.link)) {
                Utils.openLink(getActivity(), this,
                        row.link, row.attr, -1);
            }
        }
    }

    /**
     * Type 1 opens the URL with an external VIEW intent; any other type is tagged and opened in
     * the in-app web flow with source combined_dashboard. Empty URLs are ignored.
     */
    private void openStyledUrl(StyledStringUrlModel dataModel) {
        if (dataModel != null && !TextUtils.isEmpty(dataModel.url)) {
            if (dataModel.type == 1) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(dataModel.url)));
            } else {
                EventTagger.trackTextLinkClicked(dataModel.url, "combined_dashboard");
                HashMap<String, String> attr = new HashMap<>();
                attr.put("Source", "combined_dashboard");

                Utils.openWebUrl(getContext(), null, null, dataModel.url, attr, -1);
            }
        }
    }
    /**
     * Observer fields are created with the fragment and attached in onCreateView.
     */
    private Observer<StyledStringUrlModel> modelObserver = this::openStyledUrl;
    private Observer<HashMap<String, String>> mapObserver = this::onAfmJourneyResult;
    private Observer<Boolean> booleanObserver = this::onTransactionUpdate;
    /**
     * Callback for the verify-number request: both outcomes close the sheet while attached; a
     * failure also shows the server message or a generic one, and retries the full load if the
     * first dashboard has not arrived yet.
     */
    private OlaMoneyCallback profileCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            if (!isAdded()) return;
            dismissBottomSheet();
        }

        @Override
        public void onFailure(OlaResponse error) {
            OlaLog.logDebug(TAG, "Failed to update profile details" + error.message);
            if (!isAdded()) return;
            dismissBottomSheet();
            String msg = TextUtils.isEmpty(error.message) ? getString(StringIds.genericErrorMessage) : error.message;
            Utils.showToast(getContext(), msg);
            if (loading) {
                loadData();
            }
        }
    };

    /**
     * Discards the results of the fallback profile, user-details and balance requests made by
     * loadData.
     */
    private OlaMoneyCallback emptyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {

        }

        @Override
        public void onFailure(OlaResponse error) {

        }
    };

    /**
     * The rect filled by getHitRect is overwritten by getLocalVisibleRect, which returns true when
     * any part of the view is not clipped.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (view.getLocalVisibleRect(scrollBounds)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any emission hides the loader, whatever the value.
     */
    private void onTransactionUpdate(Boolean in_progress) {
        setLoadingState(false);
    }

    /**
     * Hides the loader and stores the whole map as the journey id in the session. When it carries
     * an action, KYCActivity opens with that URL, the full map as params and screenshots disabled,
     * reusing an existing instance on the stack.
     */
    private void onAfmJourneyResult(HashMap map) {
        setLoadingState(false);
        OMSessionInfo.getInstance().setAfmJourneyID(map);
        if (map.containsKey("action")) {
            Map<String, String> tags = new HashMap<>();
            String url = (String) map.get("action");
            Intent intent = new Intent(getContext(), KYCActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            intent.putExtra("params", map);
            intent.putExtra("disable_screenshot", true);
            getContext().startActivity(intent);
        }
    }
}
