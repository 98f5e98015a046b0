package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.ViewHelper;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import daltetia.cabcategory.SectionType;
import daltetia.confirmation.BookingCta;
import daltetia.loaders.OlaLoader;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import yoda.extensions.FavouriteExtensionsKt;
import yoda.payment.PaymentOptionFilter;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.analytics.ConsentAnalytics;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CtaRedirectionListener;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.pass.PassNavigator;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.ZoneAnalytics;
import yoda.rearch.core.rideservice.discovery.rental.RentalBottomDialogFragment;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;
import yoda.rearch.core.rideservice.snaplocation.SnapLocationHelper;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.Favourite;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.UpSellSubscriptionData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.BottomSheetWithSwitchDialog;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.utils.DateTimeUtils;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import yoda.utils.datetime.EpochClock;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Screen for choosing a ride category and confirming a booking. It implements the callbacks of its
 * dialogs, sheets and search bar itself. The static helpers below give code that holds a fragment
 * reference access to private state and methods.
 */
public class CategoryFragment extends BaseFragment
        implements View.OnClickListener,
                DebounceClickListener,
                DateTimePickerListener,
                FareDetailsCard.RateCardListener,
                BackPressListener,
                ConnectivityListener,
                SearchCallbacks,
                BaseCategorySpliceAdapter.SpliceListener,
                FareDetailsCard.LinkListener,
                NoServiceDialog.NoServiceDialogListener,
                CreditsSoftBlockFragment.CreditsSoftBlockListener,
                BookingConsentDialog.ConsentListener,
                InsufficientWalletBalanceBlocker.BlockerClickListener,
                FareExpiryDialog.FareExpiryListener,
                BiddingPricesListFragment.BidConfirmListener {

    private OlaLoader loader;
    private String serviceType = "";
    private LocationData pickupLocation;

    private ConstraintLayout bottomContainer2;
    private FrameLayout bottomContainer3;

    private BaseCategorySpliceAdapter spliceAdapter;
    private CategoryInfo categoryInfo;
    private String categoryId;
    private CategoryAnalytics categoryAnalytics;
    private OutstationCategoryModel outstationModel;
    private BookingConsentDialog blockerSheet;

    private int campaignCount;

    private RideServiceViewModel rideService;
    private CategoryBaseViewModel categoryViewModel;
    private PaymentManager paymentManager;
    private FavouriteViewModel favouriteHelper;
    private ViewHelper viewHelper;

    private BookingCta confirmationView;
    private AppCompatImageView closeIcon;
    private View bottomView;
    private View contentView2;
    private LinearLayout buttonContainer;
    private TextSwitcher titleSwitcher;

    private BookingSearchBar.UiModel searchBarModel;

    private boolean bookingInProgress;
    private boolean fromTopSheet = true;
    private boolean blockersShown;
    private boolean bookingFlag;
    private boolean isBannerShown;
    private int markerCount = 0;
    private Bundle pendingBundle;

    private UpSellBottomSheetLauncher upsellController;

    private String campaignKey;

    private String bookingId = "";

    private Handler handler = null;
    private Runnable pendingRunnable = null;
    private int offerIndex = 0;

    private CreditsSoftBlockFragment softBlockDialog;

    private int itemPadding;

    private int activeCampaignCount;

    private boolean forceBackToCategory = false;
    private CustomerSession appConfig;

    private List<ValueAnimator> animators = new ArrayList<>();

    ViewTreeObserver.OnGlobalLayoutListener layoutListener2;

    private CtaRedirectionListener couponListener = new CtaRedirectionListener() {
        @Override
        public void onCtaRedirection(String ctaRedirctionUrl) {
            // Only this redirection is handled, matched without regard to case. Other URLs are
            // ignored.
            if ("pass_add_to_ride".equalsIgnoreCase(ctaRedirctionUrl)) {
                CategoryFragment.getPassNavigator(CategoryFragment.this)
                        .openPass(CategoryFragment.getSelectedCategoryId(CategoryFragment.this), "coupon");
            }
        }
    };

    /**
     * Any dismissal of the soft block dialog is recorded as dismissed.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.markSoftBlockDismissed(CategoryFragment.this, true);
        }
    };

    private Handler handler2;
    private PassNavigator passNavigator;

    /**
     * A null payload, or one without a display title, collapses the upsell strip from its last
     * measured height to 0. Otherwise the strip is built and animated only while it is not yet
     * visible, so repeated updates do not restart the animation or rebind listeners. The title is
     * still refreshed on every update.
     */
    private void onUpSellSubscriptionAdded(UpSellSubscriptionData upsellData) {
        OLog.debug("===> onUpSellSubscriptionAdded : " + new Gson().toJson(upsellData));
        if ((upsellData == null) || !hasDisplayTitle(upsellData)) {
            animateFareHeight(campaignCount, 0);
        } else {
            if (bottomContainer2.getVisibility() != View.VISIBLE) {
                if ("insurance".equalsIgnoreCase(upsellData.getUpsellAddOnType())) {
                    ViewCompat.setBackgroundTintList(bottomContainer2, ColorStateList.valueOf(getResources().getColor(R.color.dk_grey_f3f4f5)));
                }
                // This needs the fragment's view to exist when the update arrives.
                getView().findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
                bottomContainer2.setVisibility(View.VISIBLE);
                // Measuring with UNSPECIFIED gives the strip's natural height while it is visible
                // but not yet laid out. That height is kept in campaignCount so a later collapse
                // animates from the same value.
                int widgetSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                bottomContainer2.measure(widgetSpec, widgetSpec);
                campaignCount = bottomContainer2.getMeasuredHeight();
                ViewGroup.LayoutParams params = bottomContainer2.getLayoutParams();
                ValueAnimator va = ValueAnimator.ofInt(0, campaignCount);
                va.setDuration(300L);
                va.addUpdateListener(animation -> setBottomSheetHeight(params, animation));
                va.start();
                Glide.with(requireContext()).load(upsellData.getImageUrl()).into((AppCompatImageView) bottomContainer2.findViewById(R.id.upsell_image));
                AppCompatTextView removeLink = bottomContainer2.findViewById(R.id.upsell_remove);
                removeLink.setText(upsellData.getCtaText());
                removeLink.setVisibility(View.VISIBLE);
                loader.hide();

                removeLink.setOnClickListener(view -> onUpsellCtaClicked(removeLink, upsellData, view));

                bottomContainer2.findViewById(R.id.upsell_info).setOnClickListener(this::onPrimaryLayoutClick);
                bottomContainer2.setOnClickListener(view -> onUpsellSelected(upsellData, view));
            }
            String category = (String) categoryViewModel.getCategoryIdLive().getValue();
            // Rental titles are keyed under "local", not the rental category id.
            if (categoryViewModel instanceof RentalCategoryViewModel) {
                category = "local";
            }
            if (ObjectsUtils.isNotEmpty(category)) {
                HashMap<String, String> textMap = upsellData.getDisplayText();
                // The lookup tries the category's own key first, then "display_title". If there is
                // no text map at all, the strip collapses.
                if (ObjectsUtils.isNotEmptyMap(textMap) && ObjectsUtils.isNotEmpty(textMap.get(category))) {
                    ((AppCompatTextView) bottomContainer2.findViewById(R.id.upsell_title)).setText(textMap.get(category));
                } else if (ObjectsUtils.isNotEmptyMap(textMap)) {
                    ((AppCompatTextView) bottomContainer2.findViewById(R.id.upsell_title)).setText(textMap.get("display_title"));
                } else {
                    animateFareHeight(campaignCount, 0);
                }
            }
        }

        // The event reflects visibility after the update above, so a strip that was shown earlier
        // still counts as fulfilled.
        if (hasUpsellData(upsellData)) {
            boolean isInsured = (bottomContainer2.getVisibility() == View.VISIBLE);
            categoryAnalytics.trackUpsellSubscription(isInsured ? "upsell_fulfilled" : "upsell_cancelled");
        }
    }

    /**
     * The saved showing count is passed as the current display limit. Each call replaces the
     * previous dialog reference.
     */
    private void showSoftBlockDialog(SoftBlockAttributes softBlockAttributes, UserProfile profile) {
        int currentDisplayLimit = profile.getPrefSoftBlockCount();
        softBlockDialog = new CreditsSoftBlockFragment(requireContext(), softBlockAttributes, this);
        softBlockDialog.setDismissListener(dismissListener);
        softBlockDialog.bindAttributes(softBlockAttributes);
        softBlockDialog.show(profile, currentDisplayLimit, softBlockAttributes.softBlockState);
    }

    static BaseCategorySpliceAdapter getSpliceAdapter(CategoryFragment categoryFragment) {
        return categoryFragment.spliceAdapter;
    }

    static void callRefreshBottomSheet(CategoryFragment categoryFragment) {
        categoryFragment.refreshBottomSheet();
    }

    /**
     * An empty or missing package id is returned as "", never null.
     */
    private String getSelectedZone() {
        String zoneId = (String) categoryViewModel.getPackageIdLive().getValue();
        if (!ObjectsUtils.isNotEmpty(zoneId)) {
            return "";
        }
        return zoneId;
    }

    private boolean isRentalCategory(String category) {
        return "rental".equalsIgnoreCase(category);
    }

    private Unit onPaymentStateChanged(Boolean isPaymentBlocked) {
        onBannerVisibilityChanged(isPaymentBlocked);
        return Unit.INSTANCE;
    }

    /**
     * When the code has no text, a generic failure message is shown. If the consent blocker sheet
     * is open, its buttons are reset and it is advanced with a failure result. onBookingSuccess
     * does the same with a success result.
     */
    private void showBookingError(HttpsErrorCodes errorCode) {
        String errorMessage = ObjectsUtils.isNotEmpty(errorCode.getText()) ? errorCode.getText() : getString(R.string.generic_failure_desc);
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        if (ObjectsUtils.isNonNull(blockerSheet) && blockersShown) {
            blockerSheet.resetButtons();
            blockerSheet.advanceOrFinish(false);
            ConsentAnalytics.trackConsentUpdate("FAILURE", "on_book_now");
        }
    }

    /**
     * At most two texts rotate: the category's coupon offer and the formatted coupons text. Any
     * pending rotation is cancelled before a new one starts, so only one cycle runs at a time. The
     * first text shows at once and the rest follow at 2000 ms intervals.
     */
    private void startOfferTextRotation() {
        List<String> offerTextList = new ArrayList<>();
        if (categoryInfo != null && categoryInfo.offerCouponText != null) {
            offerTextList.add(categoryInfo.offerCouponText);
        }
        String couponsText = formatCouponsText();
        if (couponsText != null) {
            offerTextList.add(couponsText);
        }
        if (offerTextList.size() > 0) {
            titleSwitcher.setVisibility(View.VISIBLE);
            offerIndex = 0;
            if (ObjectsUtils.isNonNull(handler)) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = createCategoryRunnable(offerTextList, 2000L);
            pendingRunnable.run();

        } else {
            // With no text, the switcher is hidden rather than left showing stale text.
            titleSwitcher.setVisibility(View.GONE);
        }
    }

    static UpSellBottomSheetLauncher getUpsellController(CategoryFragment categoryFragment) {
        return categoryFragment.upsellController;
    }

    static void callUpdateSearchBar(CategoryFragment categoryFragment, BookingSearchBar.UiModel uiModel) {
        categoryFragment.updateSearchBar(uiModel);
    }

    // interval from the view model is in seconds, defaults to 5
    private int getRefreshIntervalMillis() {
        Integer interval = (Integer) categoryViewModel.getRefreshIntervalLive().getValue();
        // Null, zero or negative values fall back to 5. For example, 12 gives 12000 ms and null
        // gives 5000 ms.
        return (interval != null && interval.intValue() > 0 ? interval.intValue() : 5) * 1000;
    }

    private boolean isBottomSheetShowing() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BottomSheetWithSwitchDialog.getFragmentTag());
        return fragment != null;
    }

    /**
     * The view model is disabled and put into loading before the config flag is checked.
     */
    private void showForcedPaymentSheet() {
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        viewModel.enabled = false;
        viewModel.setLoading(true);
        if (appConfig.isShowForcePaymentSheetOnCategoryPage()) {
            requestBookingWithCurrentLocation();
            PaymentAnalytics.sendForcePaymentSheetEligible();
        }
    }

    private void onBookingSuccess(BasicResponse2 response) {
        if (ObjectsUtils.isNonNull(blockerSheet) && blockersShown) {
            blockerSheet.resetButtons();
            blockerSheet.advanceOrFinish(true);
            ConsentAnalytics.trackConsentUpdate("SUCCESS", "on_book_now");
        }
    }

    private void requestBookingWithCurrentLocation() {
        startBookingPayment(rideService.getRideCategory(), rideService.getCorpReasons());
    }

    static ConstraintLayout getBottomContainer(CategoryFragment categoryFragment) {
        return categoryFragment.bottomContainer2;
    }

    static void callRefreshCategoryList(CategoryFragment categoryFragment) {
        categoryFragment.refreshCategoryList();
    }

    /**
     * The pickup and drop entries are created once and reused. The ride mode info is rebuilt on
     * every call, so the day and time follow the current pickup time. In sync mode the time reads
     * "Now" instead.
     */
    private BookingSearchBar.UiModel buildSearchBarModel() {
        if (searchBarModel == null) {
            searchBarModel = new BookingSearchBar.UiModel();
            searchBarModel.pickupInfo = new BookingSearchBar.UiModel.SearchBarInfo();
            searchBarModel.pickupInfo.clickAction = () -> onPickupClicked();
            searchBarModel.dropInfo = new BookingSearchBar.UiModel.SearchBarInfo();
            searchBarModel.dropInfo.clickAction = () -> onDropClicked();
        }
        searchBarModel.rideModeInfo = new BookingSearchBar.UiModel.RideModeInfo();
        long epoch = categoryViewModel.getPickupTime();
        searchBarModel.rideModeInfo.dayText = DateTimeUtils.format("day", epoch);
        if (categoryViewModel.isSyncEnabled()) {
            searchBarModel.rideModeInfo.timeText = "Now";
        } else {
            searchBarModel.rideModeInfo.timeText = DateTimeUtils.format("time", epoch);
        }
        searchBarModel.rideModeInfo.listener = new BookingSearchBar.RideModeListener() {
            @Override
            public void onHeightChanged(int height) {
                // The search bar and the list get the same top padding, the dk_margin_15 dimension
                // plus the bar height, so the list starts below the bar. This is skipped once the
                // fragment has lost its context.
                if (CategoryFragment.this.getContext() != null) {
                    CategoryFragment.getSearchBar(CategoryFragment.this)
                            .updateTopPadding(CategoryFragment.this.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.dk_margin_15) + height);
                    CategoryFragment.getSpliceAdapter(CategoryFragment.this)
                            .setTopPadding(CategoryFragment.this.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.dk_margin_15) + height);
                }
            }

            @Override
            public void onRideModeClicked() {
                CategoryFragment.getCategoryAnalytics(CategoryFragment.this).trackRideModeClicked();
                CategoryFragment.callShowTimePicker(CategoryFragment.this);
            }
        };
        return searchBarModel;
    }

    /**
     * Both the payload and the ride service's upsell info must be present for analytics to fire.
     */
    private boolean hasUpsellData(UpSellSubscriptionData fareData) {
        return (fareData != null) && rideService.getUpsellInfoLive().getValue() != null;
    }

    private void scheduleForcedPaymentSheet() {
        if (categoryViewModel.pendingForcePayment) {
            // The sheet opens after 800 ms, on the looper of the thread that calls this method.
            new Handler().postDelayed(this::showForcedPaymentSheet, 800L);
        }
    }

    /**
     * With forceBackToCategory set, navigation goes to discovery and the back stack is still
     * popped. When the fragment has no manager, only the navigation happens.
     */
    private void popBackToDiscovery() {
        if (forceBackToCategory) {
            getNavigator().navigateTo(NavDestination.DISCOVERY);
        }
        // return to previous screen
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        manager.popBackStack();
    }

    /**
     * Nothing happens while the fragment is detached, while a forced payment is pending, or while
     * the CTA has payments disabled. The setup flow opens only when there is no valid instrument
     * and the instrument count is zero. Otherwise the payment sheet opens, using the CTA's payment
     * text when no display text is found.
     */
    private void startBookingPayment(String rideCategory, CorpReasons corpReasons) {
        if (isAdded() && !categoryViewModel.pendingForcePayment && confirmationView.isPaymentEnabled()) {
            String rideMode;
            if (categoryViewModel.isSyncEnabled()) {
                rideMode = "NOW";
            } else {
                rideMode = "LATER";
            }
            PaymentOptions paymentOptions = buildPaymentOptions(rideMode, rideCategory);
            PaymentOptionFilter paymentFilter = buildPaymentFilter(rideMode);
            if (!paymentManager.hasValidInstrument(paymentOptions, paymentFilter) && paymentManager.getInstrumentCount() <= 0) {
                paymentManager.showPaymentSetup();
            } else {
                String displayText = getPaymentDisplayText(rideCategory, rideMode);
                paymentManager.openPaymentSheet(paymentOptions, paymentFilter,
                        displayText == null ? confirmationView.getPaymentText() : displayText, bookingId, corpReasons,
                        null, buildPaymentParams(rideCategory));
            }
        }
    }

    static String getCampaignKey(CategoryFragment categoryFragment) {
        return categoryFragment.campaignKey;
    }

    static void callSetLoadingState(CategoryFragment categoryFragment, boolean z) {
        categoryFragment.setLoadingState(z);
    }

    /**
     * The margin applies only when the category has banner info.
     */
    private int getBannerMargin() {
        return categoryInfo != null && categoryInfo.categoryBannerInfo != null
                ? getResources().getDimensionPixelSize(R.dimen.dk_margin_22) : 0;
    }

    /**
     * For outstation, this also caches the current model in outstationModel, and it requires the
     * view model to be the outstation one. Without a model, review stays enabled.
     */
    private boolean isBookingReviewEnabled() {
        if ("outstation".equalsIgnoreCase(serviceType)) {
            outstationModel = (OutstationCategoryModel) ((OutstationCategoryViewModel) categoryViewModel).getCategoryModelLiveData().getValue();
            if (ObjectsUtils.isNonNull(outstationModel)) {
                return outstationModel.bookingReviewDisabled ? false : true;
            }
        }
        return true;
    }

    private void showForcedPaymentSheetDelayed() {
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        viewModel.enabled = false;
        viewModel.setLoading(true);
        if (appConfig.isShowForcePaymentSheetOnCategoryPage()) {
            requestBookingWithCurrentLocation();
            PaymentAnalytics.sendForcePaymentSheetEligible();
        }
    }

    /**
     * The order of checks matters. A soft block wins over zone selection, the rental sheet,
     * blocker sheets and the direct booking flow. When a dialog or sheet interrupts, the bundle is
     * kept in pendingBundle so booking can resume later.
     */
    private void proceedWithBooking(Bundle bundle) {
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        SoftBlockAttributes softBlockAttributes = null;
        if (ObjectsUtils.isNonNull(profile)) {
            softBlockAttributes = profile.getSoftBlockData();
        }

        // The soft block is skipped while the payment-blocked banner is showing.
        if (isDailyType(serviceType)
                && ObjectsUtils.isNonNull(softBlockAttributes)
                && !isBannerShown
                && shouldShowSoftBlock(softBlockAttributes, profile)) {
            bottomContainer2.setVisibility(View.GONE);
            pendingBundle = bundle;
            showSoftBlockDialog(softBlockAttributes, profile);
        } else {
            BookingBlockerSheetData blockerSheet = categoryViewModel.getBlockerSheet(bookingId);
            List<BookingBlockerSheetData> blockerSheets = categoryViewModel.getBlockerSheets(bookingId);

            if (isDailyPickupAvailable()) {
                ZoneConfig zoneConfig = (ZoneConfig) categoryViewModel.getAlertLive().getValue();
                rideService.getSearchRepo().setZoneConfig(zoneConfig);
                ZoneAnalytics.trackZoneSelectionShown("booking_create_click");
                showUpsellBlocker();
                logBookingEvent("zone_screen_after_booking_confirm", "allocation");
            } else if (shouldShowRentalSheet()) {
                bottomContainer2.setVisibility(View.GONE);
                runAfterSheet(() -> restoreFromBundle(bundle, blockerSheets));
            } else if (ObjectsUtils.isNotEmptyList(blockerSheets) || blockerSheet != null) {
                pendingBundle = bundle;
                // Only daily rides show the full list of blocker sheets. Other service types show
                // just the single sheet, when there is one.
                if ("daily".equalsIgnoreCase(serviceType)) {
                    showBlockerSheets(blockerSheets);
                } else if (blockerSheet != null) {
                    showSingleBlocker(blockerSheet);
                }
            } else if (hasPickupRoute()) {
                continueBookingFlow(bundle);
            } else {
                runAfterSheet(() -> restoreState(bundle));
            }
        }
    }

    /**
     * This is true only for a daily pre-booking with no zone pickup and no discount. The pickup
     * must also be the current location, or a snapped location whose type matches the snap type.
     * pickupLocation must be non-null here.
     */
    private boolean shouldShowRentalSheet() {
        if ("daily".equalsIgnoreCase(serviceType) && rideService.isPreBookingMode()
                && !isDailyPickupAvailable() && !rideService.hasDiscount()) {
            if (!SearchSource.CURRENT.equals(pickupLocation.type)) {
                LocationData location = pickupLocation;
                if (!location.isSnappedLocation
                        || !location.type.equals(SnapLocationHelper.parsePickupType(rideService.getSnapLocationType()))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static Handler getUiHandler(CategoryFragment categoryFragment) {
        return categoryFragment.handler2;
    }

    static void setFromTopSheet(CategoryFragment categoryFragment, boolean z) {
        categoryFragment.fromTopSheet = z;
    }

    static void callInitRateCard(CategoryFragment categoryFragment) {
        categoryFragment.initRateCard();
    }

    private LocationData findFavouriteLocation(LocationData location) {
        if (ObjectsUtils.isNonNull(location) && ObjectsUtils.isNonNull(location.getLatLng())) {
            Favourite favourite = favouriteHelper.findFavourite(location.getLatLng());
            if (favourite != null) {
                return FavouriteExtensionsKt.toLocationData(favourite);
            }
        }
        return null;
    }

    /**
     * This is false when there is no session.
     */
    private boolean shouldShowPaymentCard() {
        CustomerSession session = getAppConfig();
        return ObjectsUtils.isNonNull(session) ? session.isToShowPaymentCard() : false;
    }

    private void onMapMoved(MoveResult moveResult) {
        if (categoryViewModel.pendingForcePayment) {
            new Handler().postDelayed(this::showForcedPaymentSheetDelayed, 800L);
        }
    }

    private void refreshCategoryData() {
        if (categoryViewModel != null) {
            if (isRentalCategory(serviceType)) {
                categoryViewModel.showBlockerSheet();
            } else {
                categoryViewModel.onCategoryChanged();
            }
        }
    }

    private void showRentalDialog() {
        new RentalBottomDialogFragment().showNow(requireFragmentManager(), "rental");
    }

    private boolean isAttachedWithActivity() {
        return isAdded() && getActivity() != null;
    }

    static CtaRedirectionListener getCouponListener(CategoryFragment categoryFragment) {
        return categoryFragment.couponListener;
    }

    static void setActiveCampaignCount(CategoryFragment categoryFragment, int count) {
        categoryFragment.activeCampaignCount = count;
    }

    static void callShowTimePicker(CategoryFragment categoryFragment) {
        categoryFragment.showTimePicker();
    }

    /**
     * A stored count of 0, or no stored value, means the first-time experience has not been seen.
     */
    private boolean isFirstTimeExperience() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_CATEGORY_FIRST_TIME_EXP", 0) == 0;
    }

    /**
     * The checks run in order. Missing config or app info, no whitelist, a showing within the last
     * 24 hours, or a state that is empty or "none" each return false before the per-state limits
     * apply.
     */
    private boolean shouldShowSoftBlock(@NonNull SoftBlockAttributes softBlockAttributes, UserProfile profileData) {
        long shownDate = profileData.getSoftBlockShownDate();
        // the soft block was already shown within the last day
        boolean shownForToday = 0L != shownDate && (EpochClock.now() - shownDate) <= 86400000L;
        if (softBlockAttributes.softBlockConfig == null
                || softBlockAttributes.appInfo == null
                || !softBlockAttributes.softBlockWhitelisted
                || shownForToday
                || !ObjectsUtils.isNotEmpty(softBlockAttributes.softBlockState)
                || "none".equalsIgnoreCase(softBlockAttributes.softBlockState)) {
            return false;
        }
        // Each state has its own limit. soft_1 shows only while ola_credit is selected and fewer
        // than 3 showings have happened. soft_2 shows whenever ola_credit is selected, and
        // otherwise below the server limit. soft_3 caps at 3 for ola_credit and at the server
        // limit otherwise. For example, soft_3 without ola_credit, a limit of 5 and 4 showings
        // gives true; at 5 showings it gives false.
        int currentDisplayLimit = profileData.getPrefSoftBlockCount();
        boolean isMopSuGoCrediPreferred = "ola_credit".equalsIgnoreCase(paymentManager.getSelectedSubType());
        switch (softBlockAttributes.softBlockState) {
            case "soft_1":
                return isMopSuGoCrediPreferred && currentDisplayLimit < 3;
            case "soft_2":
                return isMopSuGoCrediPreferred || currentDisplayLimit < softBlockAttributes.softBlockDisplayLimit;
            case "soft_3":
                int blocklimit = isMopSuGoCrediPreferred ? 3 : softBlockAttributes.softBlockDisplayLimit;
                return currentDisplayLimit < blocklimit;
            default:
                break;
        }
        return false;
    }

    private void onSoftBlockDismissed(DialogInterface dialogInterface) {
        popBackToDiscovery();
    }

    /**
     * Both keys are added only when a blocker key and its data both exist. Otherwise the bundle is
     * left unchanged.
     */
    private void addTipBlockerData(Bundle bundle) {
        if (categoryViewModel.isTipBlockerEnabled()) {
            String bookingId = this.bookingId;
            String blockerKey;
            if (bookingId != null) {
                blockerKey = categoryViewModel.getTipBlockerKey(bookingId);
            } else {
                blockerKey = null;
            }
            if (blockerKey != null) {
                UpsellBlockerSheetData blockerData = categoryViewModel.getTipBlockerData(blockerKey);
                if (blockerData != null) {
                    bundle.putString("tipBlockerKey", blockerKey);
                    bundle.putParcelable("tipBlockerData", blockerData);
                }
            }
        }
    }

    private void showSetupPaymentPrompt() {
        if (isAdded()) {
            confirmationView.showPaymentType(getString(R.string.setup_rearch), R.drawable.icr_setup_payment);
        }
    }

    static int getActiveCampaignCount(CategoryFragment categoryFragment) {
        return categoryFragment.activeCampaignCount;
    }

    static void setCategoryAnalytics(CategoryFragment categoryFragment, CategoryAnalytics analytics) {
        categoryFragment.categoryAnalytics = analytics;
    }

    static void callShowFareBreakdown(CategoryFragment categoryFragment, FareBreakUp fareBreakUp,
            FareBreakUp discountFareBreakUp, SectionType sectionType) {
        categoryFragment.showFareBreakdown(fareBreakUp, discountFareBreakUp, sectionType);
    }
}
