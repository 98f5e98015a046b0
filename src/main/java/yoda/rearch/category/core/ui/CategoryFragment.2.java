package yoda.rearch.category.core.ui;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.mapoverlays.marker.OverlayMarker;
import daltetia.cabcategory.SectionType;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.List;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CustomerBookingConsentAnalytics;
import yoda.rearch.category.FareSheetAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.UpSellMetadata;
import yoda.rearch.models.pricing.UpSellSubscriptionData;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener, SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.SoftBlockListener, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener, FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {
    private int collapsedHeight;
    private int itemPadding;
    private int marginLarge;
    private int mapPaddingBottom;
    private LocationData dropLocation;
    private ConstraintLayout bottomContainer;
    private OverlayMarker dropOverlay;
    private FareExpiryDialog fareExpiryDialog;
    private boolean pricingFlag;
    private View contentView;
    private RecyclerView categoryRecycler;
    private BookingSearchBar.UiModel searchBarModel;
    private CategoryListSize categoryListSize;
    private int selectedCategoryIndex;
    private FrameLayout bottomFrame;
    private RideServiceViewModel rideService;
    private MainActivityViewModel activityViewModel;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private CategoryBaseViewModel categoryViewModel;
    private long lastFareUpdateMillis;
    private CouponSheetController couponManager;
    private Bundle pendingBundle;
    private boolean pendingFlag;
    private CreditsSoftBlockFragment softBlockDialog;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private AppCompatTextView disclaimerText;
    private ImageView arrowImage;
    private boolean arcDrawn;
    private int markerCount = 0;
    private String categoryId = "";
    private List<ValueAnimator> animators = new ArrayList<>();
    private Runnable delayedTask = this::updateMapPadding;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment, normally the main thread. Only what == 1 is handled; other messages are dropped.
     */
    private Handler autoBookingHandler = new Handler() {

        // The booking id is read when the delayed task runs, not when it is scheduled, so a
        // booking id set during the delay is the one sent. The consent flag sent is always false.
        private void sendCategoryConsent() {
            CategoryFragment.getViewModel(CategoryFragment.this)
                    .setCategoryConsent((String) BookingRepository.getInstance().getBookingIdLive().getValue(), false);
        }

        @Override
        public void handleMessage(Message msg) {
            // message 1 schedules the consent request, at once while auto booking
            if (msg.what == 1) {
                CategoryFragment.getDelayHandler(CategoryFragment.this).postDelayed(this::sendCategoryConsent,
                        CategoryFragment.getRideService(CategoryFragment.this).isAutoBooking() ? 0L
                                : CategoryFragment.getAutoBookingDelay(CategoryFragment.this));
                // Cleared only after the delay has been chosen, so the first message after auto
                // booking gets 0 ms and every later one gets the normal delay.
                CategoryFragment.getRideService(CategoryFragment.this).setAutoBooking(false);
            }
        }
    };
    private InstrumentItem paymentInfo = null;
    /**
     * Clearing the pending blocker flag makes the next onFareDetailsReceived dismiss the fare
     * sheet instead of updating it.
     */
    private DialogInterface.OnDismissListener categoryDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.getViewModel(CategoryFragment.this).getPendingBlockerLive().setValue(false);
            // The dismissal is tracked only when no bidding fragment is present.
            if (CategoryFragment.getBiddingFragment(CategoryFragment.this) == null)
                FareSheetAnalytics.trackFareSheetDismissed();
            CategoryFragment.setFareSheet(CategoryFragment.this, null);
            // Observers are removed before the value is reset, so this view's observers never
            // receive the null. This needs the fragment view to exist; getViewLifecycleOwner
            // throws once the view is destroyed.
            CategoryFragment.getViewModel(CategoryFragment.this).getFareExpirySheetLive().removeObservers(CategoryFragment.this.getViewLifecycleOwner());
            CategoryFragment.getViewModel(CategoryFragment.this).getFareExpirySheetLive().setValue(null);
        }
    };
    private CategoryAdapter.CategoryListener adapterListener = new CategoryAdapter.CategoryListener() {

        @Override
        public void onOutstationClicked(int position) {
            // getCategory may return null for a position with no category; the null case skips
            // every step below.
            CategoryInfo categoryInfo = ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter()).getCategory(position);

            if (categoryInfo != null) {
                CategoryFragment.setTrackingId(CategoryFragment.this, categoryInfo.catId);
                CategoryFragment.getViewModel(CategoryFragment.this).getCategoryIdLive().setValue(categoryInfo.catId);
                CategoryFragment.getRideService(CategoryFragment.this).getCategoryInfoLive().setValue(categoryInfo);
                CategoryFragment.getViewModel(CategoryFragment.this).setCategoryName(categoryInfo.categoryName);
                OutstationAnalytics.logCategoryClicked(CategoryFragment.getCategoryKey(CategoryFragment.this));
                CategoryFragment.delegateOutstationBooking(CategoryFragment.this);
            }

        }

        @Override
        public void onTapStarted() {
            // When the activity view model is ready the cabs are cleared on the map view model;
            // otherwise the marker manager gets an empty list, which clears its markers.
            if (CategoryFragment.getActivityViewModel(CategoryFragment.this).isReady()) {
                CategoryFragment.getOlaMapViewModel(CategoryFragment.this).clearCabs();
            } else {
                CategoryFragment.getMarkerManager(CategoryFragment.this).updateMarkers(new ArrayList<>(), null);
            }
        }

        @Override
        public void onFareOptionSelectedFor(String key, SectionType sectionType) {
            CategoryFragment.getAnalytics(CategoryFragment.this).trackFareOptionSelected(key);
            FareBreakUp fareBreakUp = CategoryFragment.getViewModel(CategoryFragment.this).getFareBreakUp(key);
            FareBreakUp options = CategoryFragment.getViewModel(CategoryFragment.this).getPricingSection(key);
            CategoryFragment.updateFareState(CategoryFragment.this, fareBreakUp, options, sectionType);
        }

        @Override
        public void onNonSelectionClicked(int position) {
            CategoryInfo categoryInfo = ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter()).getCategory(position);
            if (categoryInfo != null) {
                CategoryFragment.getAnalytics(CategoryFragment.this).trackNonSelection(categoryInfo.catId);
            }
            CategoryFragment.onCategoryReload(CategoryFragment.this);
        }

        @Override
        public void onCategoryPressed(int position) {
            UpSellSubscriptionData upSellSubscriptionData = CategoryFragment.getViewModel(CategoryFragment.this).getUpSellSubscriptionData();
            if (upSellSubscriptionData != null) {
                CategoryFragment.delegateUpSell(CategoryFragment.this, upSellSubscriptionData);
            }
        }

        @Override
        public void onBannerClicked(int position, String categoryKey, String bannerKey, String source) {
            CategoryFragment.getSheetController(CategoryFragment.this).showBannerSheet(CategoryFragment.this.getChildFragmentManager(), bannerKey,
                    categoryKey, source, CategoryFragment.getViewModel(CategoryFragment.this).getBannerInfoFromConfig(bannerKey));
        }

        @Override
        public void onUpsellClicked(String categoryId, String source) {
            CategoryFragment.setUpsellKey(CategoryFragment.this, CategoryFragment.getViewModel(CategoryFragment.this).getUpsellType(categoryId));
            if (CategoryFragment.getUpsellKey(CategoryFragment.this) == null || CategoryFragment.this.getActivity() == null) {
                return;
            }

            if ("upsell".equalsIgnoreCase(source)) {
                CategoryFragment.getAnalytics(CategoryFragment.this).trackUpsellClicked(CategoryFragment.getUpsellKey(CategoryFragment.this));
            }
            UpSellBottomSheetData upSellBottomSheet = CategoryFragment.getViewModel(CategoryFragment.this).getUpsellBottomSheet(CategoryFragment.getUpsellKey(CategoryFragment.this));
            UpSellMetadata metadata = CategoryFragment.getViewModel(CategoryFragment.this).getUpsellMetadata(categoryId);

            if (upSellBottomSheet == null || metadata == null) {
                return;
            }

            CategoryFragment.setUpsellView(CategoryFragment.this, new UpSellBottomSheetLauncher.Builder(categoryId, CategoryFragment.this.getNavigator()).setUpSellData(upSellBottomSheet).setSource(source).build());
            CategoryFragment.getRideService(CategoryFragment.this).upsellShown = false;
            CategoryFragment.getUpsellController(CategoryFragment.this).openUpSellBottomSheet(upSellBottomSheet.getUpsellAddOnType(), CategoryFragment.getTripType(CategoryFragment.this));
        }

        @Override
        public void onInfoIconClicked(String categoryId) {
            CategoryFragment.applyPendingTitle(CategoryFragment.this, categoryId);
        }

        @Override
        public void onSelectionStateChanged(int absoluteAdapterPosition, boolean isSelected) {
            // Queued callbacks for the pending runnable are cancelled first, so one posted for an
            // earlier selection cannot run after this one.
            if (CategoryFragment.getHandler(CategoryFragment.this) != null) {
                CategoryFragment.getHandler(CategoryFragment.this).removeCallbacks(CategoryFragment.getPendingRunnable(CategoryFragment.this));
            }
            // The selected position still holds the previous value here, since it is updated just
            // below. Nothing happens when either position is negative, for example -1 before any
            // selection, or when the same row is reported again.
            if (CategoryFragment.getSelectedPosition(CategoryFragment.this) >= 0 && absoluteAdapterPosition >= 0
                    && CategoryFragment.getSelectedPosition(CategoryFragment.this) != absoluteAdapterPosition) {
                CategoryFragment.getRecyclerView(CategoryFragment.this).F1(absoluteAdapterPosition);
            }
            CategoryFragment.setSelectedCategoryIndex(CategoryFragment.this, absoluteAdapterPosition);
            CategoryFragment.setLoadingState(CategoryFragment.this, true);
            // This reads the index written two lines above, so it is the category at
            // absoluteAdapterPosition.
            CategoryFragment.setCategoryInfo(CategoryFragment.this, ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter())
                    .getCategory(CategoryFragment.getSelectedPosition(CategoryFragment.this)));

            // Stays null when there is no category info or no status, which also skips the
            // subtitle update further down.
            String category = null;
            if (CategoryFragment.getCategoryInfo(CategoryFragment.this) != null) {
                CategoryFragment.setTrackingId(CategoryFragment.this, CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                CabCategoryModel categoryModel = (CabCategoryModel) CategoryFragment.getViewModel(CategoryFragment.this).getCabCategoryLive().getValue();
                // The selection is written back as the default category of the cached model,
                // compared case-insensitively, so "Mini" and "mini" count as the same.
                if (categoryModel != null && !CategoryFragment.getCategoryKey(CategoryFragment.this).equalsIgnoreCase(categoryModel.defaultCategory)) {
                    categoryModel.defaultCategory = CategoryFragment.getCategoryKey(CategoryFragment.this);
                }

                CategoryFragment.applySheetState(CategoryFragment.this, false);

                CategoryFragment.refreshBooking(CategoryFragment.this);
                CategoryFragment.getConfirmationView(CategoryFragment.this)
                        .setCouponApplied(CategoryFragment.getCategoryKey(CategoryFragment.this).equalsIgnoreCase("bike_package"));

                category = CategoryFragment.getCategoryStatus(CategoryFragment.this);
                // An empty status skips all CTA handling and the search bar visibility update. The
                // CTA keeps whatever state it had before.
                if (ObjectsUtils.isNotEmpty(category)) {
                    String ctaText = CategoryFragment.getCategoryInfo(CategoryFragment.this).bookingCtaText;
                    switch (category) {
                        // An empty ctaText falls back to the enter_destination string. This path
                        // needs an attached activity.
                        case "DROP_REQUIRED":
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(!ObjectsUtils.isNotEmpty(ctaText)
                                    ? CategoryFragment.this.getActivity().getString(R.string.enter_destination) : ctaText);
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(true);
                            break;
                        // Both statuses disable the CTA and keep the server text as it is.
                        case "CURRENTLY_UNAVAILABLE":
                        case "RIDE_LATER_DISABLED":
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(ctaText);
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(false);
                            break;
                        default:
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(ctaText);
                            CategoryFragment.isPricingLoaded(CategoryFragment.this);
                            if (CategoryFragment.getViewModel(CategoryFragment.this).isBookingActive()) {
                                // Example: rideNowEnable true, pricing mandatory and not yet
                                // loaded gives false. If pricing is not mandatory, the result is
                                // true whether pricing has loaded or not.
                                boolean isPricingAvailable = CategoryFragment.getCategoryInfo(CategoryFragment.this).rideNowEnable
                                        && !(CategoryFragment.getCategoryInfo(CategoryFragment.this).isPricingMandatory
                                        && !CategoryFragment.isPricingLoaded(CategoryFragment.this));
                                CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(isPricingAvailable);
                            } else {
                                CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(true);
                            }
                            break;
                    }
                    CategoryFragment.updateSearchBarVisibility(CategoryFragment.this);
                }
                // && binds tighter than ||, so this reads (outstation and booking review enabled)
                // or rental. Rental refreshes even when review is disabled.
                if ("outstation".equalsIgnoreCase(CategoryFragment.getTripType(CategoryFragment.this)) && CategoryFragment.bookingReviewEnabled(CategoryFragment.this)
                        || "rental".equalsIgnoreCase(CategoryFragment.getTripType(CategoryFragment.this))) {
                    CategoryFragment.refreshLayoutFromFragment(CategoryFragment.this);
                }

                CategoryInfo.FooterData footerDataData = CategoryFragment.getCategoryInfo(CategoryFragment.this).footerData;
                if (footerDataData != null) {
                    CategoryFragment.getFooterTextView(CategoryFragment.this).setText(footerDataData.text);
                    // The fare text is hidden when empty, so text left over from a previously
                    // selected category does not stay on screen.
                    if (ObjectsUtils.isNotEmpty(footerDataData.fareText)) {
                        CategoryFragment.getFareTextView(CategoryFragment.this).setVisibility(View.VISIBLE);
                        CategoryFragment.getFareTextView(CategoryFragment.this).setText(footerDataData.fareText);
                    } else {
                        CategoryFragment.getFareTextView(CategoryFragment.this).setVisibility(View.GONE);
                    }
                    ImageViewExtensionsKt.loadImage((AppCompatImageView) CategoryFragment.getExtraChargesView(CategoryFragment.this)
                            .findViewById(R.id.extra_charges_img), footerDataData.imgUrl, R.drawable.bgr_cancellation_placeholder);
                    // The extra charges card is offset by the extra_charges_height dimension when
                    // footer data exists and by 0 when it does not.
                    CategoryFragment.applyCardOffset(CategoryFragment.this, CategoryFragment.getExtraChargesView(CategoryFragment.this),
                            CategoryFragment.this.getResources().getDimensionPixelSize(R.dimen.extra_charges_height));
                } else {
                    CategoryFragment.applyCardOffset(CategoryFragment.this, CategoryFragment.getExtraChargesView(CategoryFragment.this), 0);
                }

                CategoryFragment.applySearchBarModel(CategoryFragment.this, CategoryFragment.getSearchUiModel(CategoryFragment.this));

                RouteMetadata routeMetadata = CategoryFragment.getViewModel(CategoryFragment.this)
                        .getRouteMetadata(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                // Stored even when null, which replaces route metadata left over from the previous
                // category.
                CategoryFragment.getViewModel(CategoryFragment.this).setRouteMetadata(routeMetadata);
                // Parsed as isSelected || (routeMetadata != null && type is "arch"). When selected
                // with no route metadata, both this refresh and the one below run.
                if (isSelected || routeMetadata != null && "arch".equalsIgnoreCase(routeMetadata.getType())) {
                    CategoryFragment.refreshBookingUi(CategoryFragment.this);
                }
                if (routeMetadata == null) {
                    CategoryFragment.refreshAfterBooking(CategoryFragment.this);
                }

                CategoryFragment.getViewModel(CategoryFragment.this).getCategoryIdLive().setValue(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                CategoryFragment.getViewModel(CategoryFragment.this).setCategoryName(CategoryFragment.getCategoryInfo(CategoryFragment.this).categoryName);

                // The banner key is filled only when empty, and it is written into the
                // CategoryInfo object itself, so later selections of the same category reuse it.
                if (ObjectsUtils.isEmpty(CategoryFragment.getCategoryInfo(CategoryFragment.this).bannerInfoKey)) {
                    CategoryFragment.getCategoryInfo(CategoryFragment.this).bannerInfoKey = CategoryFragment.getViewModel(CategoryFragment.this)
                            .getBannerInfoKey(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                }

                // Published after the banner key is filled, so observers of the category info see
                // the key.
                CategoryFragment.getRideService(CategoryFragment.this).getCategoryInfoLive().setValue(CategoryFragment.getCategoryInfo(CategoryFragment.this));
                CategoryFragment.getSheetController(CategoryFragment.this).onCategorySelected(CategoryFragment.getCategoryInfo(CategoryFragment.this), isSelected,
                        CategoryFragment.getCategoryKey(CategoryFragment.this));
                CategoryFragment.trackCategorySelection(CategoryFragment.this, isSelected, CategoryFragment.getCategoryInfo(CategoryFragment.this));
            }


            // The isSelected steps below also run when the category info is null.
            if (isSelected) {
                if (CategoryFragment.getCouponManager(CategoryFragment.this) != null) {
                    CategoryFragment.getCouponManager(CategoryFragment.this).onResume();
                }
            }

            if (isSelected) {
                CategoryFragment.updatePaymentInstrumentFor(CategoryFragment.this, CategoryFragment.getCategoryTitle(CategoryFragment.this));
            }

            if (CategoryFragment.getCategoryInfo(CategoryFragment.this) != null && ObjectsUtils.isNotEmpty(category)) {
                CategoryFragment.updateSubtitle(CategoryFragment.this, CategoryFragment.getCategoryInfo(CategoryFragment.this).offerCouponText);
            }
            if (isSelected) {
                // Clears the search bar data only on selection.
                CategoryFragment.getViewModel(CategoryFragment.this).setSearchBarData(null, null, 0.0);
            }
        }

        @Override
        public void onDetailsClicked(int position) {
            // Only records the position in the view model; nothing else happens here.
            CategoryFragment.getViewModel(CategoryFragment.this).setSelectedPosition(position);
        }
    };
    private final DialogInterface.OnDismissListener defaultDismissListener = this::onDialogDismissed;
    /**
     * Blockers are marked shown and the dialog marked hidden on every dismissal, even when the
     * dialog reference is already null.
     */
    private DialogInterface.OnDismissListener bookingConsentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.setBlockersShown(CategoryFragment.this, true);
            CategoryFragment.setConsentDialogVisible(CategoryFragment.this, false);
            if (CategoryFragment.getBookingConsentDialog(CategoryFragment.this) != null
                    && !CategoryFragment.getBookingConsentDialog(CategoryFragment.this).isActionTaken()) {
                BookingBlockerSheetData data = CategoryFragment.getBookingConsentDialog(CategoryFragment.this).getBlockerData();
                // a soft blocker closed without action is reported to the ride service
                if (data != null && "soft".equalsIgnoreCase(data.getBlockerType())) {
                    CategoryFragment.getRideService(CategoryFragment.this).logBookingBlocker(data.getType(), false,
                            CategoryFragment.getBookingConsentDialog(CategoryFragment.this).getBlockerSource("on_book_now"));
                }
            }
            // Exactly one of accepted or declined is tracked on every dismissal.
            if (CategoryFragment.isConsentAccepted(CategoryFragment.this)) {
                CustomerBookingConsentAnalytics.trackConsentAccepted();
            } else {
                CustomerBookingConsentAnalytics.trackConsentDeclined();
            }
        }
    };
    private final EventObserver archObserver = new EventObserver<>((EventHandler<PaymentOptions>) paymentOptions -> CategoryFragment.this.handlePaymentState(paymentOptions));
    private BalanceLoadListener balanceLoadListener = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double balance) {
            // A successful balance load refreshes the instruments. A failure leaves them as they
            // were.
            CategoryFragment.getPaymentManager(CategoryFragment.this).refreshPaymentInstruments();
        }

        @Override
        public void onFailure() {}
    };

    static int getMarginLarge(CategoryFragment fragment) {
        return fragment.marginLarge;
    }

    static boolean bookingReviewEnabled(CategoryFragment fragment) {
        return fragment.isBookingReviewEnabled();
    }

    /**
     * A null action is a no-op.
     */
    private void runAction(final Action action) {
        if (action != null) {
            action.execute();
        }
    }

    /**
     * A null or false value is ignored.
     */
    private void onPaymentCancelled(Boolean aBoolean) {
        if (ObjectsUtils.nonNull(aBoolean) && aBoolean) {
            // Pricing readiness is reset and the pending flag raised before going back. The
            // observers removed afterwards are only those registered with this fragment as owner,
            // not its view lifecycle.
            categoryViewModel.getPricingReadyLive().setValue(false);
            rideService.getPendingFlagLive().setValue(true);
            onBackPressed();
            categoryViewModel.getPricingReadyLive().removeObservers(this);
        }
    }

    private void onFareDetailsReceived(PricingResponseData pricingResponseData) {
        // Recorded even when the response is null. uptimeMillis is monotonic, so differences
        // against it are never negative, but it does not advance during deep sleep.
        lastFareUpdateMillis = SystemClock.uptimeMillis();
        if (ObjectsUtils.nonNull(pricingResponseData)) {
            // Package id and type from the previous fare details are restored into the view model
            // before the sheet is updated or dismissed.
            if (pricingResponseData.getPreviousFareDetails() != null) {
                categoryViewModel.packageId = pricingResponseData.getPreviousFareDetails().getSelectedPackageId();
                categoryViewModel.upsellType = pricingResponseData.getPreviousFareDetails().getSelectedPackageType();
            }
            Boolean currentData = (Boolean) categoryViewModel.getPendingBlockerLive().getValue();
            // While a blocker is pending the open fare sheet is updated in place. Otherwise,
            // including when the flag is null, the coupon sheet is closed, the selection flag is
            // set and the fare sheet is dismissed before the upsell subscription is applied.
            if (currentData != null && currentData) {
                updateFareSheet(pricingResponseData);
            } else {
                if (couponManager != null) {
                    couponManager.onBack();
                }
                rideService.getSelectionFlag().setValue(true);
                dismissFareSheet();
                onUpSellSubscriptionAdded(pricingResponseData.getUpSellSubscriptionData());

            }
        }
    }

    /**
     * Shows the expired card dialog at most once per failure: the failure is cleared before the
     * dialog is built, so a later delivery of the same live data finds null. This needs an
     * attached activity for the fallback strings.
     */
    private void showCardExpiredDialog() {
        AllocationFailureResponse data = (AllocationFailureResponse) rideService.getAllocationFailureLive().getValue();
        if (data != null) {
            rideService.getAllocationFailureLive().setValue(null);
            String expiredCardTextNTest = data.getText();
            String expiredCardTextNNumber = data.expiredCardTextWithNumber;
            String expiredCardPositiveCta = data.expiredCardCta;
            // Each empty server text falls back to its own string resource; non-empty texts are
            // used as they are.
            expiredCardTextNNumber = !ObjectsUtils.isNotEmpty(expiredCardTextNNumber) ? getActivity().getString(R.string.card_expired_with_number) : expiredCardTextNNumber;
            expiredCardTextNTest = !ObjectsUtils.isNotEmpty(expiredCardTextNTest) ? getActivity().getString(R.string.card_expired_text) : expiredCardTextNTest;
            expiredCardPositiveCta = !ObjectsUtils.isNotEmpty(expiredCardPositiveCta) ? getActivity().getString(R.string.card_expired_cta) : expiredCardPositiveCta;
            BottomMessageDialog dialog = new BottomMessageDialog(getContext(), true);
            dialog.showMessageWithIcon(expiredCardTextNNumber, expiredCardTextNTest, expiredCardPositiveCta,
                    getActivity().getString(R.string.try_another_card), R.drawable.icr_failure_dialog_image_shadow);
            dialog.setChoiceListener(new BottomMessageDialog.ChoiceCallback() {
                @Override
                public void onNegativeAction() {
                    // The negative choice reloads the categories.
                    CategoryFragment.onCategoriesRefresh(CategoryFragment.this);
                }

                @Override
                public void onPositiveAction() {
                    // The positive choice sets the payment mode to the one stored for the city.
                    CategoryFragment.getPaymentManager(CategoryFragment.this)
                            .setPaymentMode(CategoryFragment.getCityStore(CategoryFragment.this).getPaymentMode());
                }
            });
        }
    }

}
