/*
 * Fragment for the outstation booking review screen. It asks OutstationBookingViewModel for a
 * pre-booking estimate and renders the result: fare, route, trip times, add-ons, preference tags,
 * terms and notes. It also drives a BookingCta panel that shows the payment instrument, coupon and
 * confirm button. onCreate creates the shared RideServiceViewModel, builds the PaymentManager and
 * then the outstation view model, in that order, because the view model factory captures both
 * paymentManager and preBookingData. The confirm tap publishes preBookingData and calls
 * proceedToPayment. An allocation request coming back from RideServiceViewModel passes through an
 * optional consent blocker before navigating to allocation, and allocation failures return through
 * onNavResult as wallet blocker sheets. preBookingData is shared with RideServiceViewModel and
 * saved as JSON across recreation, and ctaPanel can be replaced whenever a response names a new
 * template.
 */
package yoda.rearch.category.outstation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Location;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.SDKVersionUtils;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;

import daltetia.cabcategory.SectionType;
import daltetia.cards.adapter.MerchandiseIconAdapter;
import daltetia.confirmation.AmountOnlySection;
import daltetia.confirmation.BookingCta;
import daltetia.confirmation.BookingCtaFactory;
import daltetia.confirmation.BookingCtaFactory.Companion.TemplateType;
import daltetia.confirmation.ProfileSection;
import daltetia.model.CategoryInfo;
import daltetia.model.FeaturesModel;
import daltetia.payment.PaymentParams;
import daltetia.utils.AccessibilityKt;
import daltetia.utils.CabImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import yoda.analytics.outstation.OutstationAnalyticsHelper;
import yoda.extensions.FragmentExtensionsKt;
import yoda.location.LocationTracker;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.ErrorDialog;
import yoda.rearch.RideScreenAnalytics;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.bfse.BfseContactSheet;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.CustomerBookingConsentAnalytics;
import yoda.rearch.category.core.coupons.CouponHost;
import yoda.rearch.category.core.coupons.CouponSelectionInfo;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.BookingConsentDialog;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.OutstationNotesAdapter;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.viewmodel.OutstationBookingViewModel;
import yoda.rearch.components.addons.AddOnActionListener;
import yoda.rearch.components.addons.AddOnSectionView;
import yoda.rearch.components.addons.UpsellAnalytics;
import yoda.rearch.components.notes.NotesView;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.Insets;
import yoda.rearch.models.LocationPromptModel;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.CtaDetail;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.OutstationInfo;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.payment.PaymentOptionsManager;
import yoda.rearch.payment.factory.InstrumentsFactory;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.utils.BottomSheetWithSwitchDialog;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;

/**
 * One object acts as the click, calendar, add-on, back-press, consent, preference-tag and
 * rate-card listener, so every sheet and view on this screen reports back into this class's shared
 * state.
 */
public class OutstationBookingFragment extends BaseFragment
        implements View.OnClickListener, CalendarTimingCallback, AddOnActionListener, BackPressListener,
        BookingConsentDialog.ConsentListener, PreferenceTagsAdapter.ItemClickListener, FareDetailsCard.RateCardListener {

    /**
     * Set to true whenever the calendar changes the leave time. onBackPressed forwards it to
     * RideServiceViewModel.getDateChanged(). No code in this class sets it back to false.
     */
    private boolean dateChanged = false;
    private FrameLayout shimmerLoader;
    private FrameLayout addOnLayout;
    private RecyclerView preferenceTagsList;
    public CategoryAnalytics categoryAnalytics;
    private WalletBalanceViewModel walletViewModel;
    private MainActivityViewModel mainViewModel4;
    private ScrollView scrollView;
    private RecyclerView merchandiseList;
    private BottomSheetDialog bottomSheetDialog;
    private AppCompatTextView estimateText;
    private AppCompatTextView titleText;
    private AppCompatTextView fareDisplayText;
    private AppCompatImageView placeImage;
    private ConstraintLayout collapsedEstimateView;
    private AppCompatImageView carImage;
    private AppCompatTextView collapsedFareHeader;
    private AppCompatTextView collapsedFareSubHeader;
    private AppCompatTextView pickupText;
    private AppCompatTextView dropText;
    private AppCompatTextView pickupTimeText;
    private AppCompatTextView dropTimeText;
    private AppCompatTextView timeSeparatorText;
    private AppCompatTextView catNameText;
    private AppCompatImageView estimateInfoIcon;
    private FrameLayout rideInclusionLayout;
    private FrameLayout extraLayout;
    private FrameLayout fareBreakupLayout;
    private LinearLayout faqLayout;
    private LinearLayout locationLayout;
    private Toolbar toolbar;
    private AppCompatTextView carModelsText;
    private ConstraintLayout tncLayout;
    private AppCompatTextView tncHeaderText;
    private RecyclerView tncItemsList;
    private OutstationNotesAdapter tncAdapter;
    private FrameLayout bookingCtaLayout;
    private View bookingCtaSeparator;
    private View collapsedEstimateSeparator;
    private BookingCta ctaPanel;
    private RideServiceViewModel rideServiceViewModel;
    private OutstationBookingViewModel outstationViewModel;
    /**
     * The last estimate that passed isValid(). While it is non-null, showError is suppressed and
     * onViewCreated skips the initial refresh. It is cleared on a failed result, after navigating
     * to allocation, and in onDestroyView, so a rebuilt view fetches a fresh estimate.
     */
    private OutstationPreBookingModel preBookingModel;
    private CustomerSession userProfile;
    /**
     * Request-side booking state: locations, times, category, coupon and tags. It is taken from
     * RideServiceViewModel in onCreate, or restored from the saved-state JSON. It is mutated in
     * place here and republished to the shared view model on calendar changes and on confirm.
     */
    private PreBookingData preBookingData;
    private AppCompatTextView faqText;
    private AppCompatTextView greenStripText;
    private BottomSheetWithSwitchDialog switchDialog;
    private BfseContactSheet bookingFlowHelper;
    /**
     * Records whether the blocker currently shown ended in acceptance. showBlocker resets it to
     * false and onConsentAccepted sets it to true. dismissListener reads it to choose which
     * analytics event to send.
     */
    private boolean blockerPending;
    private BookingConsentDialog bookingBlockerDialog;
    private InsufficientWalletBalanceBlocker walletBlockerSheet;
    /**
     * Rebuilt on every renderPreferenceTags call. currentPreferenceTags reads applied tag ids from
     * whichever instance is current, and returns an empty list before the first render.
     */
    PreferenceTagsAdapter preferenceTagsAdapter;
    private PaymentManager paymentManager;
    /**
     * The instrument last bound by selectInstrument. The comparison there is by reference, so
     * passing the same object again neither rebinds the panel nor refreshes the estimate.
     */
    private InstrumentItem selectedInstrument;
    /**
     * screenHeight, anchorHeight and scrollThreshold are filled lazily by updateStickyFare. Zero
     * means "not measured yet", and the measurement is retried on the next scroll event.
     */
    private int screenHeight;
    private int anchorHeight;
    private int scrollThreshold;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Parsed from the "manual_coupon_data" argument in onCreate. When present, buildPaymentRequest
     * copies its text and sub-text into the offer title and offer description.
     */
    public CouponApplyResponse manualCouponData;
    /**
     * Created lazily by showCouponSheet. It is notified by onPreBookingResult when an estimate
     * loads or fails.
     */
    private CouponSheetController couponsSheet;

    /**
     * Host handed to CouponSheetController. Applying a coupon writes it into preBookingData and
     * re-requests the estimate. The confirmation bundle reaches the sheet through the outstation
     * view model's bundle LiveData.
     */
    private CouponHost couponsCallback = new CouponHost() {
        @Override
        public void onCouponApplied(CouponApplyResponse couponApplyResponse) {
            // For a null response, the previous couponCode and applicableCategories stay in
            // preBookingData. The estimate is still refreshed, and the payment manager receives
            // null.
            if (couponApplyResponse != null) {
                preBookingData.couponCode = couponApplyResponse.getCode();
                preBookingData.applicableCategories = couponApplyResponse.getApplicableCategories();
            }
            // refreshPreBooking saves the updated preBookingData, so the new estimate request
            // already carries the coupon code set just above.
            showShimmerAndRefresh();
            paymentManager.setCategory(couponApplyResponse);
        }

        @Override
        public MutableLiveData<Bundle> getBundleLiveData() {
            return outstationViewModel.getBundleLiveData();
        }

        @Override
        public void onApply(CouponApplyResponse couponApplyResponse) {
            outstationViewModel.applyCoupon(couponApplyResponse);
        }

        @Override
        public boolean isManualMode() {
            // Manual mode holds whenever updateCtaPanelCount last recorded at least one campaign
            // entry.
            return paymentManager.getCouponCount() > 0;
        }

        @Override
        public void onCancel(CouponApplyResponse couponApplyResponse) {
            // On cancel, the panel is re-bound with the response's code, or with no code when the
            // response is null, together with the current coupon count.
            ctaPanel.applyCoupon(couponApplyResponse != null ? couponApplyResponse.getCode() : null, paymentManager.getCouponCount());
        }

        @Override
        public Fragment getFragment() {
            return OutstationBookingFragment.this;
        }
    };
    /**
     * Selection state reported to the coupon sheet. The index is the recorded coupon count. The
     * code string is "expanded" when the CTA panel uses its tall layout and "collapsed" otherwise.
     */
    private CouponSelectionInfo couponStateListener = new CouponSelectionInfo() {
        @Override
        public int getSelectedIndex() {
            return paymentManager.getCouponCount();
        }

        @Override
        public String getSelectedCode() {
            return ctaPanel.getTallLayout() ? "expanded" : "collapsed";
        }
    };
    /**
     * Allocation bundle held while the consent blocker is on screen, and consumed by
     * onConsentAccepted through openAllocation. Wallet and payment continuations reuse whatever
     * value was last stored here, which may be null.
     */
    private Bundle pendingBundle;
    /**
     * Receives actions from the insufficient-wallet-balance sheet that handleAllocationFailure
     * shows after a failed allocation.
     */
    private final InsufficientWalletBalanceBlocker.BlockerClickListener walletListener = new InsufficientWalletBalanceBlocker.BlockerClickListener() {
        @Override
        public void onChangeInstrument(String instrumentType) {
            // If the requested instrument type is available, it is selected and booking continues
            // as though consent had been given. Otherwise the default payment sheet opens so the
            // user can pick another method.
            InstrumentItem item = paymentManager.findOptionByType(instrumentType);
            if (ObjectsUtils.nonNull(item)) {
                selectInstrument(item);
                OutstationBookingFragment.this.onConsentAccepted();
            } else {
                onChangePaymentMethod();
            }
        }

        @Override
        public void onContinueBooking(@NotNull String blockerType) {
            OutstationBookingFragment.this.onConsentAccepted();
        }

        @Override
        public void onChangePaymentMethod() {
            openPaymentSheetDefault();
        }
    };
    /**
     * Stays false from onCreateView until the end of onViewCreated. Instrument bindings made
     * during view setup therefore do not trigger an estimate refresh in selectInstrument.
     */
    private boolean viewCreated = false;
    /**
     * The provider's callback receives the campaign list, and updateCtaPanelCount turns the list's
     * size into the coupon count shown on the CTA.
     */
    private ConnectCampaignDataProvider campaignProvider = new ConnectCampaignDataProvider(integer -> updateCtaPanelCount(integer));
    private PaymentListener paymentCallback = new PaymentListener() {
        @Override
        public void onNavigate(NavDestination navDestination, Bundle bundle) {
            // Cleared before navigating so the payment manager does not ask for confirmation when
            // this screen is left for the payment destination.
            paymentManager.confirmBeforeLeave(false);
            getNavigator().navigate(navDestination, bundle);
        }

        @Override
        public void onInstrumentSelected(InstrumentItem instrumentItem, Bundle bundle) {

        }

        @Override
        public void onInstrumentRemoved(InstrumentItem instrumentItem) {
            selectInstrument(instrumentItem);
        }

        @Override
        public void onEnabledChanged(boolean b) {
            // The flag is not read. Every call creates the coupon sheet if needed and then posts a
            // confirmation bundle. An empty or null coupon code is sent as "".
            showCouponSheet();
            String selectedCoupon = outstationViewModel.getCouponCode();
            openConfirmation(!ObjectsUtils.isNotEmpty(selectedCoupon) ? "" : selectedCoupon, rideServiceViewModel.corpRide, "", "outstation");
        }
    };
    /**
     * Registered with observeForever in observeViewModels, so it is not tied to any lifecycle and
     * onDestroy must remove it by hand.
     */
    private final EventObserver<PaymentOptions> walletObserver = new EventObserver<>((EventHandler<PaymentOptions>) this::onCorpPaymentState);
    /**
     * Attached to each consent blocker. It sends the accepted or dismissed event depending on
     * blockerPending at the moment the dialog closes.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (blockerPending) {
                CustomerBookingConsentAnalytics.trackConsentAccepted();
            } else {
                CustomerBookingConsentAnalytics.trackConsentDismissed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the incoming saved state under the "outstation" tag before any restore happens.
        DebugStateLogger.logSavedState(savedInstanceState, "outstation");
        // The activity-scoped MainActivityViewModel must exist before createRideServiceViewModel,
        // which reads its mapPadding.
        mainViewModel4 = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        rideServiceViewModel = createRideServiceViewModel();
        userProfile = BookingRepository.getInstance().getCustomerSession().getValue();
        // The shared view model is preferred. The saved JSON written by onSaveInstanceState is
        // used only when the shared value is null and saved state exists.
        preBookingData = rideServiceViewModel.getPreBookingData().getValue();
        if (preBookingData == null && savedInstanceState != null) {
            String dataJson = savedInstanceState.getString("pre_booking_data_key");
            if (ObjectsUtils.isNotEmpty(dataJson)) {
                preBookingData = new Gson().fromJson(dataJson, PreBookingData.class);
            }
        }

        Bundle arguments = getArguments();
        if (ObjectsUtils.nonNull(arguments)) {
            String couponData = arguments.getString("manual_coupon_data");
            if (ObjectsUtils.isNotEmpty(couponData)) {
                manualCouponData = new Gson().fromJson(couponData, CouponApplyResponse.class);
            }
        }
        // observeWalletAndPayment must run before createOutstationViewModel, because it creates
        // the paymentManager that the view model factory passes into OutstationBookingViewModel.
        walletViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        observeWalletAndPayment();
        outstationViewModel = createOutstationViewModel(rideServiceViewModel);
        // Sources are attached before observers are registered, so the observers see whatever the
        // sources produce from the start.
        outstationViewModel.observeSources();
        observeViewModels();
        // Marks the shared service type as "outstation". showUpsell later reads this value,
        // falling back to "outstation" when it is empty.
        rideServiceViewModel.getServiceType().setValue("outstation");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that selectInstrument does not refresh while the new view is being bound.
        viewCreated = false;
        categoryAnalytics = new CategoryAnalytics("outstation");
        // Observes the repository payment response on the view lifecycle. The callback only logs.
        observePaymentData();
        return inflater.inflate(R.layout.fragment_outstation_booking, container, false);
    }

    private void observeViewModels() {
        // These observers use the fragment as lifecycle owner rather than the view lifecycle,
        // except the payment-options observer, which is registered forever and removed in
        // onDestroy.
        outstationViewModel.getPreBookingLiveData().observe(this, resource -> onPreBookingResult(resource));
        outstationViewModel.getAccuracyWarningLiveData().observe(this, this::onLowGpsChanged);
        rideServiceViewModel.getCorpReasonsLive().observe(this, corpReason -> onCorpReasons(corpReason));
        rideServiceViewModel.getPaymentOptions().observeForever(walletObserver);
        rideServiceViewModel.getIsRideNow().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLater) {
                // Only a non-null true value changes the text, to "NOW", with a matching spoken
                // description. False or null leaves the pickup time untouched.
                if (ObjectsUtils.nonNull(isLater) && isLater) {
                    pickupTimeText.setText("NOW");
                    pickupTimeText.setContentDescription("Start Date and Time \n" + pickupTimeText.getText());
                }
            }
        });
        // A result carrying data re-requests the estimate. An error result, or a null value, ends
        // loading by marking pre-booking as loaded and hiding the shimmer.
        outstationViewModel.getInsuranceLiveData().observe(this, this::onEstimateStateChanged);
        outstationViewModel.getUpSellLiveData().observe(this, upSellBottomSheetData -> onUpsell(upSellBottomSheetData));
        // Each allocation request bundle goes to onBlockerResult, which decides between showing a
        // consent blocker and opening allocation directly.
        rideServiceViewModel.getAllocationRequest().observe(this, new EventObserver<>((EventHandler<Bundle>) bundle -> onBlockerResult(bundle)));
        // Consent outcomes arrive as a map. handleConsentResult resets this LiveData to null after
        // handling, and the null that follows is ignored.
        rideServiceViewModel.getConsentResult().observe(this, map -> onConsentMap(map));
    }

    private void onConsentMap(Map map) {
        handleConsentResult(map);
    }

    private void onUpsell(UpSellBottomSheetData upSellBottomSheetData) {
        // Only responses that name an add-on type open the sheet. The sheet is shown with
        // isShowConsent true, which is what marks an upsell as pending for handleConsentResult.
        if (upSellBottomSheetData != null) {
            if (ObjectsUtils.isNotEmpty(upSellBottomSheetData.getUpsellAddOnType())) {
                categoryAnalytics.trackUpsellShown();
                //Show the upsell option
                showUpsell(upSellBottomSheetData, upSellBottomSheetData.getUpsellAddOnType(), upSellBottomSheetData.getPackageId(), true);
                //Set response to be null
                outstationViewModel.getUpSellLiveData().setValue(null);
            }
        }
    }

    /**
     * Data and error are checked independently, so a resource carrying both refreshes the estimate
     * and also hides the shimmer.
     */
    private void onEstimateStateChanged(Resource resource) {
        //check response returned successfully
        if (ObjectsUtils.nonNull(resource)) {
            //If resource is valid
            if (ObjectsUtils.nonNull(resource.getData())) {
                refreshPreBooking();
            }

            //If error occured during pre booking
            if (ObjectsUtils.nonNull(resource.getError())) {
                rideServiceViewModel.getPreBookingLoaded().setValue(true);
                shimmerLoader.setVisibility(View.GONE);
            }
        } else {
            rideServiceViewModel.getPreBookingLoaded().setValue(true);
            shimmerLoader.setVisibility(View.GONE);
        }
    }

    private void onLowGpsChanged(Boolean lowGps) {
        if (ObjectsUtils.nonNull(lowGps)) {
            checkLowGps(lowGps);
        }
    }

    private void checkLowGps(Boolean lowGps) {
        // A prompt is built only for a true flag with a known pickup. In every other case the
        // shared location prompt is cleared with null.
        if (Boolean.TRUE.equals(lowGps) && preBookingData.pickupLocation != null) {
            // The prompt's location comes from the tracker's current fix, not from the chosen
            // pickup, so the user confirms where the device actually is.
            Location loc = (Location) LocationTracker.INSTANCE.currentLocation().getValue();
            LocationPromptModel model = new LocationPromptModel(true);
            model.header = getString(R.string.verify_pickup_header);
            model.message = getString(R.string.verify_pickup_message);
            model.cta = getString(R.string.confirm_location_cta);
            model.source = BookingAllocationFragment.ScreenType.CATEGORY_SCREEN_LOW_GPS;
            model.location = new LatLng(loc.getLatitude(), loc.getLongitude());
            rideServiceViewModel.getLocationPrompt().setValue(model);
        } else {
            rideServiceViewModel.getLocationPrompt().setValue(null);
        }

    }

    private void onCorpReasons(CorpReasons corpReasons) {
        // Corporate reasons present while the profile sheet is closed open the payment sheet as
        // "corporate", except when they come from "bottom_sheet_with_corp_dialog". When that first
        // branch is not taken, corpRide becomes true if reasons are present and false if they are
        // null.
        if (!isPaymentSheetShowing() && corpReasons != null) {
            if (!"bottom_sheet_with_corp_dialog".equalsIgnoreCase(corpReasons.source)) {
                startPayment("corporate", corpReasons);
            }
        } else if (corpReasons != null) {
            rideServiceViewModel.corpRide = true;
        } else {
            rideServiceViewModel.corpRide = false;
        }
    }

    private void onCorpPaymentState(PaymentOptions paymentOptions) {
        // Only cancelable options while the profile sheet is closed reopen payment. Dismissable
        // options reopen it as "corporate" with the stored corporate reason, and all others reopen
        // it as "personal" with no reason.
        if (!isPaymentSheetShowing()
                && paymentOptions != null
                && paymentOptions.isCancelable()) {
            if (paymentOptions.isDismissable()) {
                startPayment("corporate", rideServiceViewModel.getCorpReason());
            } else {
                //personal selected
                startPayment("personal", null);
            }
        }
    }

    private void observeWalletAndPayment() {
        // Starts loading instruments with balances for the current pickup. handlePaymentResponse
        // receives the result and clears the payment manager's loading state.
        walletViewModel.loadInstrumentsWithBalance(rideServiceViewModel.getPickupLocation().getValue(), null);
        walletViewModel.getInstrumentsLiveData().observe(this, this::handlePaymentResponse);
        // Any change to the selected instrument rebinds the CTA through showInstrument, including
        // changes made by buildPaymentRequest and updateSelectedInstrument.
        rideServiceViewModel.getSelectedInstrument().observe(this, instrumentItem -> showInstrument(instrumentItem));
        paymentManager = buildPaymentManager();
    }

    private PaymentManager buildPaymentManager() {
        // Configured for this screen: coupons, corporate, wallet, profile switching and BFSE are
        // on, while deferred payment and zero fare are off. The enrolled-card map from
        // paymentModes may be null.
        return new PaymentManager.Builder()
                .setShowCouponSection(true)
                .setDeferredAllowed(false)
                .setCorpEnabled(true)
                .setWalletEnabled(true)
                .setProfileSwitchEnabled(true)
                .setBfseEnabled(true)
                .setZeroFareAllowed(false)
                .setServiceType("outstation")
                .setSourceScreen("category")
                .setEnrolledCards(paymentModes())
                .setAutoSelectEnabled(true)
                .setWalletViewModel(walletViewModel)
                .build(rideServiceViewModel, getActivity(), paymentCallback, false, false);
    }

    private void observePaymentData() {
        BookingRepository.getInstance().getPaymentResponse().observe(getViewLifecycleOwner(), response -> logDummyObserver(response));
    }

    private void observeCampaigns() {
        // Connects campaignProvider to the view model, whose results feed updateCtaPanelCount.
        outstationViewModel.attachCampaignData(campaignProvider);
    }

    public void updatePaymentAnalytics() {
        HashMap<String, String> paymentAnalyticsData = new HashMap<>();
        String profile = rideServiceViewModel.getProfile();

        InstrumentItem selectedInstrument = rideServiceViewModel.getSelectedInstrument().getValue();

        // Falls back to the session's preferred mode for the current profile when nothing is
        // selected yet.
        if (selectedInstrument == null) {
            if (userProfile != null) {
                selectedInstrument = userProfile.getPreferredPaymentMode(getContext(), profile);
            }
        }

        if (selectedInstrument != null) {
            // The profile is recorded whenever an instrument was found. Id and sub-type are added
            // only when the instrument, its attributes and its id are all present. The map is
            // published even when empty.
            paymentAnalyticsData.put("profile", profile);
            if (selectedInstrument.mInstrument != null && selectedInstrument.mInstrument.attributes != null) {
                if (selectedInstrument.mInstrument.instrumentId != null) {
                    paymentAnalyticsData.put("id", selectedInstrument.mInstrument.instrumentId);
                    paymentAnalyticsData.put("type", selectedInstrument.mInstrument.attributes.subType);
                }
            }

        }
        rideServiceViewModel.getPaymentAnalytics().setValue(paymentAnalyticsData);
    }

    private void selectInstrument(InstrumentItem instrumentItem) {
        // Calls made before bindViews has created ctaPanel are dropped rather than deferred.
        if (instrumentItem == null || ctaPanel == null) {
            return;
        }
        if (selectedInstrument != instrumentItem) {
            CharSequence label = instrumentLabel(instrumentItem);
            // The panel is bound and selectedInstrument updated only when a label exists. The
            // refresh check below runs whenever the instrument differs, even when nothing could be
            // bound.
            if (label != null) {
                updatePaymentAnalytics();
                ctaPanel.bindPaymentMethod(label.toString(),
                        instrumentItem.mInstrument.instrumentId,
                        instrumentItem.drawableMedium,
                        instrumentItem.imageBitmap,
                        instrumentItem.imageUrl,
                        instrumentItem.mInstrument.attributes.expired,
                        WalletBalanceHelper.isBalanceInsufficient(currentFareAmount(), instrumentItem)
                );
                selectedInstrument = instrumentItem;
            }
            // Some categories price differently per payment method. When refreshOnPaymentChange is
            // set, the estimate is re-requested, but only after the view has finished setting up.
            if (viewCreated && preBookingData.refreshOnPaymentChange) {
                showShimmerAndRefresh();
            }
        }
    }

    private CharSequence instrumentLabel(@NonNull InstrumentItem instrumentData){
        // A compact label is preferred. The full title is used only when the compact label is
        // empty.
        if (ObjectsUtils.isEmpty(instrumentData.getCompactLabel())) {
            return instrumentData.title;
        }
        return instrumentData.getCompactLabel();
    }

    private void handlePaymentResponse(InstrumentListResponse instrumentListResponse) {
        // The status must equal "SUCCESS" exactly, case included. The payment response is stored
        // in both BookingRepository and the customer session.
        if (instrumentListResponse != null && instrumentListResponse.status.equals("SUCCESS")) {
            PaymentResponse response = instrumentListResponse.paymentResponse;
            if (response != null) {
                //Save the payment response
                BookingRepository.getInstance().setPaymentResponse(response);
                CustomerSession.getInstance(getContext()).setPaymentDetails(response);
            }
        }
        // Runs for every response, including null and failed ones, so the payment manager never
        // stays in its loading state.
        paymentManager.setLoading(false);
    }

    /**
     * Same binding as selectInstrument, but without the identity check, the refresh, or any update
     * to selectedInstrument. It is driven by the selected-instrument LiveData.
     */
    private void showInstrument(InstrumentItem instrument) {
        if (instrument != null) {
            CharSequence label = instrumentLabel(instrument);
            if (label != null) {
                updatePaymentAnalytics();
                ctaPanel.bindPaymentMethod(label.toString(), instrument.mInstrument.instrumentId,
                        instrument.drawableMedium, instrument.imageBitmap, instrument.imageUrl,
                        instrument.mInstrument.attributes.expired,
                        WalletBalanceHelper.isBalanceInsufficient(currentFareAmount(), instrument));
            }
        }
    }

    private void applyPadding(Insets data) {
        if (ObjectsUtils.nonNull(data)) {
            // Applies the window insets to the toolbar only. Null insets leave the padding
            // unchanged.
            toolbar.setPadding(data.left, data.top, data.right, data.bottom);
        }
    }

    private void refreshPreBooking() {
        if (ObjectsUtils.nonNull(outstationViewModel)) {
            // Applied tags are copied in first, so the estimate request carries the user's current
            // tag choices. The view model receives the request together with the city currently
            // held by BookingRepository.
            preBookingData.preferenceTags = currentPreferenceTags();
            outstationViewModel.saveBookingData(preBookingData, BookingRepository.getInstance().getCity().getValue());
        }
    }

    private OutstationBookingViewModel createOutstationViewModel(final RideServiceViewModel rideServiceViewModel) {
        // ViewModelProviders returns any instance already stored for this fragment, so the factory
        // and the paymentManager and preBookingData it captures are used only on first creation.
        return (OutstationBookingViewModel) ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                OutstationBookingViewModel vm = new OutstationBookingViewModel(rideServiceViewModel.getCategoryRepository(), rideServiceViewModel, paymentManager, preBookingData);
                return (T) vm;
            }
        }).get(OutstationBookingViewModel.class);
    }

    private RideServiceViewModel createRideServiceViewModel() {
        // Activity-scoped, so the same RideServiceViewModel is shared with the other screens of
        // the booking flow.
        return new ViewModelProvider(requireActivity(), new RideServiceViewModelFactory((AppCompatActivity) requireActivity(), mainViewModel4.mapPadding))
                .get(RideServiceViewModel.class);
    }

    private void openContactOrProfileChooser() {
        UserProfile currentSelectedProfile = UserProfile.getInstance();
        // The BfseContactSheet is used when the profile has book-for-someone-else data and the
        // user is not corporate. Otherwise BottomSheetWithSwitchDialog is placed on the child back
        // stack under its own tag, which is the tag isPaymentSheetShowing searches for and
        // onBackPressed pops.
        if (ObjectsUtils.nonNull(currentSelectedProfile) && ObjectsUtils.nonNull(currentSelectedProfile.getBookForSomeoneElse()) && !isCorpUser()) {
            bookingFlowHelper.setProfileChangeListener(selectedProfile -> onProfileSelected(selectedProfile));
            bookingFlowHelper.showBfseSheet(true, "manual", "Category");
        } else {
            switchDialog = BottomSheetWithSwitchDialog.newInstance(selectedProfile -> onProfileSelected(selectedProfile));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.sub_container, switchDialog, BottomSheetWithSwitchDialog.getFragmentTag())
                    .addToBackStack(BottomSheetWithSwitchDialog.getFragmentTag())
                    .commit();
        }
    }

    private void onProfileSelected(String selectedProfile) {
        // The panel shows the new profile first. The instrument is then revalidated for that
        // profile with ride type "NOW" and saved.
        updateConfirmationPanel(selectedProfile);
        updateSelectedInstrument("NOW", true);
    }

    private void updateSelectedInstrument(String rideType, boolean saveOption) {
        // A hidden container means there is nothing to bind to, so selection is left unchanged.
        if (!ctaPanel.isContainerVisible()) {
            return;
        }
        InstrumentItem instrument = rideServiceViewModel.getSelectedInstrument().getValue();
        if (instrument == null) {
            instrument = PaymentOptionsManager.getInstance(getContext()).getDefaultInstrument(rideServiceViewModel.getProfile());
        }

        // Selectable instruments depend on ride type, profile, category and currency. For example,
        // a card not allowed for the corporate profile fails the contains check, and the first
        // selectable instrument is shown instead.
        List<Instrument> fix = PaymentOptionsManager.getInstance(getContext())
                .getSelectableInstruments(buildWalletParams(rideType, rideServiceViewModel.getProfile()),
                        buildPaymentParams(rideType));
        if (instrument == null || !fix.contains(instrument.mInstrument)) {
            if (fix.size() > 0) {
                instrument = InstrumentsFactory.createInstrument(fix.get(0));
                if (ObjectsUtils.nonNull(instrument) && ObjectsUtils.nonNull(instrument.title)) {
                    CharSequence label = instrument.title;
                    ctaPanel.bindPaymentMethod(label.toString(), instrument.mInstrument.instrumentId,
                            instrument.drawableMedium, instrument.imageBitmap, instrument.imageUrl,
                            instrument.mInstrument.attributes.expired,
                            WalletBalanceHelper.isBalanceInsufficient(currentFareAmount(), instrument));
                }
            } else {
                // With no selectable instrument at all, the panel shows the setup-payment prompt,
                // and the possibly null instrument is not saved.
                showSetupPayment();
            }
        } else {
            CharSequence label = instrumentLabel(instrument);
            if (label != null) {
                ctaPanel.bindPaymentMethod(label.toString(), instrument.mInstrument.instrumentId,
                        instrument.drawableMedium, instrument.imageBitmap, instrument.imageUrl,
                        instrument.mInstrument.attributes.expired,
                        WalletBalanceHelper.isBalanceInsufficient(currentFareAmount(), instrument));
            }
        }

        // Saving writes to the selected-instrument LiveData, which also triggers showInstrument.
        // renderPreBooking passes false to avoid that second binding.
        if (ObjectsUtils.nonNull(instrument) && saveOption) {
            rideServiceViewModel.getSelectedInstrument().setValue(instrument);
        }
    }

    private InstrumentFilter buildWalletParams(String rideType, String profile) {
        InstrumentFilter.InstrumentFilterBuilder builder = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withCarCategory(ObjectsUtils.nonNull(preBookingData) ? preBookingData.categoryId : "")
                .withProfile(profile)
                .withPickupMode(rideType);
        if (userProfile != null) {
            builder.withCurrency(userProfile.getCurrencyCode());
        }
        return builder.build();
    }

    private PaymentOptionFilter buildPaymentParams(String rideType) {
        // Same filter inputs as buildWalletParams, except that no profile is set and deferred
        // payment is explicitly disallowed.
        PaymentOptionFilter.FilterBuilder builder = PaymentOptionFilter.builder()
                .withContext(EntryPoint.booking)
                .withDeferredAllowed(false)
                .withCarCategory(ObjectsUtils.nonNull(preBookingData) ? preBookingData.categoryId : "")
                .withPickupMode(rideType);
        if (userProfile != null) {
            builder.withCurrency(userProfile.getCurrencyCode());
        }
        return builder.build();
    }

    private PaymentParams buildPaymentRequest(String profile) {
        UserProfile currentProfile = BookingRepository.getInstance().getUserProfile().getValue();
        PaymentParams params = new PaymentParams();
        // amountText and amount both come from currentFareAmount, so a missing or unparsable fare
        // makes them "0" and 0.
        params.amountText = "" + currentFareAmount();
        if (currentProfile != null) {
            params.timestamp = currentProfile.getOlaCreditBalance();
        }
        params.balance = 0;
        params.amount = currentFareAmount();
        params.isEnabled = true;
        InstrumentItem instrumentItem = rideServiceViewModel.getSelectedInstrument().getValue();
        // Falls back to the session's preferred mode for the given profile. A found instrument is
        // written back to the shared LiveData, which rebinds the CTA through showInstrument.
        if (instrumentItem == null) {
            instrumentItem = this.userProfile != null
                    ? this.userProfile.getPreferredPaymentMode(getContext(), profile)
                    : null;
        }
        if (ObjectsUtils.nonNull(instrumentItem)) {
            rideServiceViewModel.getSelectedInstrument().setValue(instrumentItem);
        }
        // The mode is the instrument's type, or "" when none could be resolved.
        params.paymentMode = instrumentItem != null ? instrumentItem.getType() : "";
        // The offer text shown on the sheet comes only from the manual coupon passed in the
        // arguments.
        if (ObjectsUtils.nonNull(manualCouponData)) {
            params.offerTitle = manualCouponData.getText();
            params.offerDescription = manualCouponData.getSubText();
        }
        return params;
    }

    private List<String> currentPreferenceTags() {
        // Before any tags are rendered this is an empty list, so the estimate request then carries
        // no tags.
        List<String> toSend = new ArrayList<>();
        if (preferenceTagsAdapter != null) {
            toSend = preferenceTagsAdapter.getAppliedTagIds();
        }
        return toSend;
    }

    private void showSetupPayment() {
        // getString needs an attached context, so nothing is shown once the fragment is detached.
        if (isAdded()) {
            ctaPanel.showPaymentType(getString(R.string.setup_rearch), R.drawable.icr_setup_payment);
        }
    }

    private void showCalendar(OutstationInfo info) {
        if (ObjectsUtils.nonNull(info)) {
            Bundle bundle = new Bundle();
            // The calendar receives the info as JSON under "calender_info", with this fragment as
            // the listener for onCalendarTimingSelected.
            bundle.putString("calender_info", new Gson().toJson(info));
            View calendarView = new OutstationCalendar.Builder()
                    .withContext(getContext())
                    .withBundle(bundle)
                    .withRideService(rideServiceViewModel)
                    .withOutstationApi(BookingRepository.getInstance().createApi(OutstationApi.class))
                    .withListener(this)
                    .withSourceScreen("Review Booking")
                    .build()
                    .createView();
            if (ObjectsUtils.nonNull(calendarView)) {
                // The styled dialog created in bindViews is reused. A plain one is created only if
                // none exists.
                if (!ObjectsUtils.nonNull(bottomSheetDialog)) {
                    bottomSheetDialog = new BottomSheetDialog(getActivity());
                }
                // This listener replaces any listener set by showInBottomSheet on the same shared
                // dialog. It logs dismissal only when a trip type is known.
                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (ObjectsUtils.isNotEmpty(info.selectedRideType)) {
                            OutstationAnalyticsHelper.trackCalendarDismissed(info.selectedRideType);
                        }
                    }
                });
                LinearLayout mainSheet = (LinearLayout)
                        calendarView.findViewById(R.id.layout_outstation_calendar);
                // A view can have only one parent, so the sheet is detached from the calendar's
                // own view before being placed in the dialog.
                if (mainSheet.getParent() != null) {
                    ((ViewGroup) mainSheet.getParent()).removeView(mainSheet);
                }
                bottomSheetDialog.setContentView(mainSheet);
                bottomSheetDialog.show();
                //expand the Bottom Sheet
                View parent = (View) mainSheet.getParent();
                // The container exists only after setContentView and show, so the sheet is
                // expanded afterwards and opens at full height.
                BottomSheetBehavior.from(parent).setState(BottomSheetBehavior.STATE_EXPANDED);
                if (ObjectsUtils.isNotEmpty(info.selectedRideType)) {
                    OutstationAnalyticsHelper.trackCalendarShown(info.selectedRideType, String.valueOf(info.calendarType));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Corporate reasons are observed only from onCreate, so after the first pause this
        // fragment no longer reacts to them.
        rideServiceViewModel.getCorpReasonsLive().removeObservers(this);
        // The listener added in onResume is removed here. Each resume adds a new one.
        if (scrollListener != null && scrollView != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // categoryMetadata is left out of the JSON only; the live object gets it back.
        HashMap<String, CategoryMetadata> categoryMetadata = preBookingData.categoryMetadata;
        preBookingData.categoryMetadata = null;
        // This JSON is what onCreate reads back under "pre_booking_data_key" when the shared view
        // model has no booking data.
        outState.putString("pre_booking_data_key", new Gson().toJson(preBookingData));
        preBookingData.categoryMetadata = categoryMetadata;

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews creates ctaPanel, and updateSelectedInstrument and the coupon restore below
        // depend on it.
        bindViews(view);
        observeCampaigns();
        updateSelectedInstrument("NOW", true);
        updateTimeViews(ObjectsUtils.nonNull(preBookingData) ? preBookingData.tripType : null);
        applyPadding(rideServiceViewModel.getInsets().getValue());
        // A held estimate means the view came back with valid data still loaded. Otherwise the
        // shimmer is shown and a new estimate is requested.
        if (!ObjectsUtils.nonNull(preBookingModel)) {
            showShimmerAndRefresh();
        }
        // The BfseContactSheet is bound to the activity result registry and follows this
        // fragment's lifecycle.
        bookingFlowHelper = new BfseContactSheet(requireActivity(), rideServiceViewModel, requireActivity().getActivityResultRegistry());
        getLifecycle().addObserver(bookingFlowHelper);
        // Re-shows a coupon already stored in preBookingData, for example after recreation, before
        // any new estimate arrives.
        if (preBookingData != null && preBookingData.couponCode != null && ctaPanel != null) {
            ctaPanel.applyCoupon(preBookingData.couponCode, paymentManager.getCouponCount());
        }
        // Set last, so that instrument bindings during setup do not refresh the estimate.
        viewCreated = true;
    }

    private void showInBottomSheet(View view, boolean disableOutTouch, DialogInterface.OnDismissListener dismissListener) {
        if (view != null) {
            // The view is detached from any previous parent before setContentView, which would
            // otherwise fail.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheetDialog.setOnDismissListener(dismissListener);
            bottomSheetDialog.setContentView(view);
            // disableOutTouch blocks both outside taps and back presses from closing the sheet.
            // The given dismiss listener, possibly null, replaces any earlier one.
            bottomSheetDialog.setCanceledOnTouchOutside(!disableOutTouch);
            bottomSheetDialog.setCancelable(!disableOutTouch);
            bottomSheetDialog.show();
        }
    }

    private void bindViews(View view) {
        estimateText = view.findViewById(R.id.estimate_tv);
        bookingCtaLayout = view.findViewById(R.id.booking_cta_layout);
        merchandiseList = view.findViewById(R.id.merchandise_icons);
        bookingCtaSeparator = view.findViewById(R.id.booking_cta_seperator);
        collapsedEstimateSeparator = view.findViewById(R.id.collapsed_estimate_seperator);
        collapsedFareHeader = view.findViewById(R.id.collapsed_fare_header);
        collapsedFareSubHeader = view.findViewById(R.id.collapsed_fare_sub_header);
        titleText = view.findViewById(com.razorpay.R.id.title);
        scrollView = view.findViewById(R.id.scroll_view_parent);
        placeImage = view.findViewById(R.id.place_image);
        carImage = view.findViewById(R.id.car_image);
        pickupText = view.findViewById(R.id.pickup);
        dropText = view.findViewById(R.id.drop);

        pickupTimeText = view.findViewById(R.id.pickup_time);
        // Both time fields and the estimate info icon send their taps to onClick, which opens the
        // matching calendar or scrolls.
        pickupTimeText.setOnClickListener(this);
        dropTimeText = view.findViewById(R.id.drop_time);
        dropTimeText.setOnClickListener(this);

        timeSeparatorText = view.findViewById(R.id.time_seperator);
        catNameText = view.findViewById(R.id.cat_name);
        estimateInfoIcon = view.findViewById(R.id.estimate_info_icon);
        estimateInfoIcon.setOnClickListener(this);
        carModelsText = view.findViewById(R.id.car_models);
        faqText = view.findViewById(R.id.faq);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        addOnLayout = view.findViewById(R.id.add_on_layout);
        collapsedEstimateView = view.findViewById(R.id.collpased_estimate_view);
        rideInclusionLayout = view.findViewById(R.id.ride_inclusion_layout);
        extraLayout = view.findViewById(R.id.extra_layout);
        fareBreakupLayout = view.findViewById(R.id.fare_breakup_layout);
        faqLayout = view.findViewById(R.id.faq_layout);
        locationLayout = view.findViewById(R.id.location_layout);
        toolbar = view.findViewById(R.id.confirmation_toolbar);
        preferenceTagsList = view.findViewById(R.id.preference_tags_list);
        tncLayout = view.findViewById(R.id.tnc_layout);
        tncHeaderText = view.findViewById(R.id.tnc_header_view);
        tncItemsList = view.findViewById(R.id.tnc_items_list_view);
        greenStripText = view.findViewById(R.id.green_strip_text);
        // Hidden until a response carries a disclaimer strip.
        greenStripText.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(v -> onToolbarBack(v));
        faqLayout.setOnClickListener(this);
        // A TALL_SCREEN panel is shown until a response names a ctaPanelTemplate, at which point
        // renderPreBooking replaces it.
        ctaPanel = BookingCtaFactory.create(TemplateType.TALL_SCREEN.getTemplateType(), getContext(), BookingCta.CtaType.BOOK);
        setCtaView(ctaPanel.getParentView());
        configureCta();
        // Created with the bottom sheet style. It is shared by the calendar, the fare review and
        // every other sheet on this screen.
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
    }

    private void setCtaView(View view) {
        if (ObjectsUtils.nonNull(view)) {
            // The panel's view is detached first and the container emptied, so exactly one CTA
            // view is ever attached.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bookingCtaLayout.removeAllViews();
            bookingCtaLayout.addView(view);
        }
    }

    private void configureCta() {
        // Visibility flags are set before render, and text and listeners after it. Every new panel
        // from renderPreBooking goes through this same sequence.
        ctaPanel.setContainerVisible(true);
        ctaPanel.setCouponVisible(true);
        ctaPanel.render();
        ctaPanel.setCtaText(getString(R.string.confirm_booking));
        // The payment area opens the default payment sheet. The coupon area goes through
        // openPaymentSheet, and the main button starts the confirm flow.
        ctaPanel.setPaymentAndCouponClickListener(this::openPaymentSheetDefault);
        ctaPanel.setCouponClickListener(this::openPaymentSheet);
        ctaPanel.setCtaClickListener(this::onConfirmTapped);
    }

    private void onConfirmTapped() {
        // Confirming runs trackPreBookingAnalytics, which also publishes the booking data and
        // calls proceedToPayment.
        onReviewTapped();
    }

    private Map<String, Boolean> paymentModes() {
        DortarixManager dortarixManager = DortarixManager.getInstance();
        if (ObjectsUtils.nonNull(dortarixManager)) {
            // The enrolled-card map is handed to the PaymentManager builder.
            return dortarixManager.getEnrolledCards();
        }
        // Null when no Dortarix manager exists.
        return null;
    }

    private void openPaymentSheet() {
        // Routes through paymentCallback.onEnabledChanged, which creates the coupon sheet and
        // posts the confirmation bundle. The corpRide value passed in is not read there.
        paymentCallback.onEnabledChanged(rideServiceViewModel.corpRide);
    }

    private void updateStartTimeText() {
        if (ObjectsUtils.nonNull(preBookingData)) {
            // The time is formatted from leaveTimeMillis, and the spoken description is rebuilt
            // from the new text.
            pickupTimeText.setText(StringUtils.formatDateTime(preBookingData.leaveTimeMillis));
            pickupTimeText.setContentDescription("Start Date and Time \n" + pickupTimeText.getText());
        }
    }

    private int currentFareAmount() {
        // The digits of the "default" fare are parsed as an int. For example, if extractDigits
        // returns "1250", the result is 1250. Missing data, empty digits or a parse failure,
        // including a value beyond int range, all give 0.
        Resource<OutstationPreBookingModel, HttpsErrorCodes> bookingResource = outstationViewModel.getPreBookingLiveData().getValue();
        if (bookingResource != null) {
            OutstationPreBookingModel model = bookingResource.getData();
            if (ObjectsUtils.nonNull(model) && ObjectsUtils.nonNull(model.pricing)) {
                HashMap<String, CategoryFare> priceMap = model.pricing.getFare();
                if (ObjectsUtils.hasEntries(priceMap)) {
                    CategoryFare fare = priceMap.get("default");
                    if (ObjectsUtils.nonNull(fare)) {
                        String value = outstationViewModel.extractDigits(fare.getValue());
                        if (ObjectsUtils.isNotEmpty(value)) {
                            try {
                                int intVal = Integer.parseInt(value);
                                return intVal;
                            } catch (Exception exp) {
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    private void renderFareBreakup(Pricing pricing) {
        // fareDisplayText belongs to the breakup view being removed, so it is nulled.
        // updateStickyFare then looks it up again inside the new view.
        OutstationFareBreakupView breakupView = new OutstationFareBreakupView(getContext(), pricing);
        fareBreakupLayout.removeAllViews();
        fareDisplayText = null;
        fareBreakupLayout.addView(breakupView.getView());
    }

    private void renderTerms(OutstationPreBookingModel.Notes notes) {
        // The section is shown only when there is at least one note item. A new adapter is built
        // for each response.
        if (notes != null && ObjectsUtils.hasItems(notes.items)) {
            tncLayout.setVisibility(View.VISIBLE);
            tncHeaderText.setText(notes.header);
            AccessibilityKt.setAsHeading(tncHeaderText);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            tncItemsList.setLayoutManager(manager);
            tncAdapter = new OutstationNotesAdapter(notes.items);
            tncItemsList.setAdapter(tncAdapter);
        } else {
            tncLayout.setVisibility(View.GONE);
        }
    }

    private void renderPreferenceTags(List<OutstationPreBookingModel.PreferencesTagsData> preferencesTagsData) {
        // A new adapter is built from each response's tag list, replacing the previous adapter and
        // its applied state.
        if (ObjectsUtils.hasItems(preferencesTagsData)) {
            preferenceTagsList.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            preferenceTagsList.setLayoutManager(manager);
            preferenceTagsAdapter = new PreferenceTagsAdapter(preferencesTagsData, this);
            preferenceTagsList.setAdapter(preferenceTagsAdapter);
        } else {
            preferenceTagsList.setVisibility(View.GONE);
        }

    }

    private void renderNotes(OutstationPreBookingModel.Notes notes, ViewGroup parent, int iconId) {
        // The container is emptied first so that repeated responses do not stack NotesView copies.
        parent.removeAllViews();
        parent.addView(new NotesView(getContext(), notes, iconId).getView());
    }

    private void renderMerchandise(MerchandisingData merchandisingData) {
        // Icons need both a base image URL and features. The URL is the base plus the device
        // density. Only items tagged "merchandise" are shown, and the list is hidden when none
        // qualify.
        if (ObjectsUtils.nonNull(preBookingData) && ObjectsUtils.isNotEmpty(preBookingData.imageBaseUrl)
                && ObjectsUtils.hasItems(merchandisingData.getFeatures())) {
            if (filterMerchandise(merchandisingData.getFeatures()).size() > 0) {
                LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                merchandiseList.setLayoutManager(manager);
                MerchandiseIconAdapter adapter = new MerchandiseIconAdapter();
                merchandiseList.setAdapter(adapter);
                adapter.setData(preBookingData.imageBaseUrl + DeviceInfo.getDeviceDensity(),
                        filterMerchandise(merchandisingData.getFeatures()), false);
                merchandiseList.setVisibility(View.VISIBLE);
            } else {
                merchandiseList.setVisibility(View.GONE);
            }
        } else {
            merchandiseList.setVisibility(View.GONE);
        }
    }

    private ArrayList<FeaturesModel> filterMerchandise(ArrayList<FeaturesItem> merchandiseItems) {
        ArrayList<FeaturesModel> list = new ArrayList<>();
        for (FeaturesItem item : merchandiseItems) {
            // The tag match ignores case. Items with any other tag are dropped.
            if ("merchandise".equalsIgnoreCase(item.getTag())) {
                FeaturesModel model = new FeaturesModel();
                model.title = item.getText();
                model.description = item.getSubText();
                model.iconUrl = item.getIconUrl();
                list.add(model);
            }
        }
        return list;
    }

    private void showError(HttpsErrorCodes error) {
        // While a valid estimate is on screen, later errors are not shown.
        if (ObjectsUtils.nonNull(preBookingModel)) {
            return;
        }
        ErrorDialog dlg = new ErrorDialog(getContext());
        // Dismissing the dialog leaves the screen through onBackPressed.
        dlg.setOnDismissAction(() -> onBackTapped());
        String title = null, message = null;
        if (ObjectsUtils.nonNull(error)) {
            title = error.getHeader();
            message = error.getMessage();
        }
        dlg.show(title, message, getString(R.string.got_it));
    }

    private void updateTimeViews(String rideType) {
        pickupTimeText.setVisibility(View.VISIBLE);
        // Only "one_way", ignoring case, hides the separator and drop time. Any other value, null
        // included, shows them.
        timeSeparatorText.setVisibility("one_way".equalsIgnoreCase(rideType) ? View.GONE : View.VISIBLE);
        dropTimeText.setVisibility("one_way".equalsIgnoreCase(rideType) ? View.GONE : View.VISIBLE);
    }

    private void onPreBookingResult(Resource resource) {
        if (ObjectsUtils.nonNull(resource)) {
            // Data must be present and pass isValid(). A null resource is ignored entirely.
            if (ObjectsUtils.nonNull(resource.getData()) && ((OutstationPreBookingModel) resource.getData()).isValid()) {
                preBookingModel = (OutstationPreBookingModel) resource.getData();
                // The estimate id is overwritten only by a non-empty value, so an earlier id
                // survives responses that omit it.
                if (resource.getData() != null && ObjectsUtils.isNotEmpty(((OutstationPreBookingModel) resource.getData()).outstationEstimateId)) {
                    preBookingData.outstationEstimateId = ((OutstationPreBookingModel) resource.getData()).outstationEstimateId;
                }
                rideServiceViewModel.getPreBookingLoaded().setValue(true);
                renderPreBooking((OutstationPreBookingModel) resource.getData());
                couponSheetFinish();
            } else {
                // The model is cleared before showError, so the error dialog is not suppressed by
                // an older estimate.
                preBookingModel = null;
                showError((HttpsErrorCodes) resource.getError());
                rideServiceViewModel.getPreBookingLoaded().setValue(false);
                if (couponsSheet != null) {
                    couponsSheet.onError((HttpsErrorCodes) resource.getError());
                    // The payment manager's category is cleared only when a coupon sheet exists.
                    paymentManager.setCategory(null);
                }
            }
        }
    }

    private void couponSheetFinish() {
        if (couponsSheet != null) {
            couponsSheet.onPreBookingLoaded();
        }
    }

    private void renderPreBooking(OutstationPreBookingModel model) {
        if (ObjectsUtils.nonNull(model) && ObjectsUtils.nonNull(preBookingData)) {
            if (ObjectsUtils.nonNull(model.pricing)) {
                HashMap<String, CategoryFare> priceMap = model.pricing.getFare();
                if (ObjectsUtils.hasEntries(priceMap)) {
                    // Only the "default" entry of the fare map feeds the estimate and the
                    // collapsed header.
                    CategoryFare fare = priceMap.get("default");
                    if (ObjectsUtils.nonNull(fare)) {
                        estimateText.setText(fare.getValue());
                        collapsedFareHeader.setText(fare.getFareText());
                        collapsedFareSubHeader.setText(fare.getFareSubText());
                    }
                }
            }
            titleText.setText(model.title);
            AccessibilityKt.setAsHeading(titleText);
            preBookingData.headerImageUrl = model.headerImageUrl;
            if (ObjectsUtils.isNotEmpty(preBookingData.headerImageUrl)) {
                String url = model.headerImageUrl;
                // The header image gets a placeholder and 24 px rounded corners. Without a URL,
                // the car image for the category is shown instead.
                GlideHelper.with(getContext()).load(url).placeholder(R.drawable.icn_feed).apply(new RequestOptions().transform(new RoundedCorners(24))).into(placeImage);
            } else {
                carImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        CabImageUtils.getCabImage(preBookingData.categoryId)));
            }
            if (preBookingData.pickupLocation != null) {
                pickupText.setText(preBookingData.pickupLocation.getDisplayAddress());
            }
            if (preBookingData.dropLocation != null) {
                dropText.setText(preBookingData.dropLocation.getDisplayAddress());
            }

            if (preBookingData.pickupLocation != null && preBookingData.dropLocation != null) {
                // The combined spoken description is set only when both pickup and drop are known.
                locationLayout.setContentDescription("Pickup" + " \n" + pickupText.getText().toString() + "\n"
                        + "Drop" + " \n" + dropText.getText().toString());
            }

            if (ObjectsUtils.isNotEmpty(preBookingData.carModels)) {
                carModelsText.setVisibility(View.VISIBLE);
                carModelsText.setText(preBookingData.carModels);
            } else {
                carModelsText.setVisibility(View.GONE);
            }
            updateStartTimeText();
            dropTimeText.setText(StringUtils.formatDateTime(preBookingData.returnTimeMillis));
            dropTimeText.setContentDescription("End Date and Time" + " \n" + dropTimeText.getText());
            if (ObjectsUtils.nonNull(preBookingData.categoryInfo)) {
                catNameText.setText(preBookingData.categoryInfo.categoryName);
                AccessibilityKt.setAsHeading(catNameText);
                // The info icon and the click on the category name are added only when
                // merchandising data exists, which also guarantees that categoryInfo is non-null
                // for onPickupSummaryClicked.
                if (ObjectsUtils.nonNull(preBookingData.merchandisingData)) {
                    SDKVersionUtils.setCompoundDrawables(catNameText, 0, 0, R.drawable.ic_info, 0);
                    catNameText.setOnClickListener(view -> onPickupSummaryClicked(view));
                } else {
                    SDKVersionUtils.setCompoundDrawables(catNameText, 0, 0, 0, 0);
                }
            } else {
                catNameText.setText(null);
                SDKVersionUtils.setCompoundDrawables(catNameText, 0, 0, 0, 0);
            }
            if (ObjectsUtils.nonNull(model.faq)) {
                faqText.setText(model.faq.text);
            }
            if (ObjectsUtils.nonNull(model.addOns)) {
                renderAddOns(model.addOns);
            }
            renderPreferenceTags(model.tagList);
            renderTerms(model.termsAndConditionsDetails);
            if (ObjectsUtils.nonNull(model.benefits)) {
                renderNotes(model.benefits, rideInclusionLayout, R.drawable.icr_notes_check);
            }
            if (ObjectsUtils.nonNull(model.notes)) {
                renderNotes(model.notes, extraLayout, R.drawable.rules_pointer);
            }
            if (ObjectsUtils.nonNull(model.pricing)) {
                renderFareBreakup(model.pricing);
            }
            if (ObjectsUtils.nonNull(preBookingData.merchandisingData)) {
                renderMerchandise(preBookingData.merchandisingData);
            }
            // The shimmer is hidden after all sections are filled, so it covers the whole screen
            // while it updates.
            shimmerLoader.setVisibility(View.GONE);
            if (model.ctaPanelTemplate != null) {
                // A template in the response replaces the panel. The profile, advance label,
                // instrument and coupon are bound to the new panel again.
                ctaPanel = BookingCtaFactory.create(model.ctaPanelTemplate, getContext(), BookingCta.CtaType.BOOK);
                setCtaView(ctaPanel.getParentView());
                configureCta();
                updateConfirmationPanel(rideServiceViewModel.getSelectedProfile());
                // An advance amount is applied only when its label is non-null, and only panels
                // that are an AmountOnlySection show it.
                OutstationPreBookingModel.AdvancePaymentDetails advanceDetails = model.advancePaymentDetails;
                if (advanceDetails != null) {
                    String key = advanceDetails.label;
                    if (key != null) {
                        setCtaAdvanceLabel(advanceDetails.displayAmountText, advanceDetails.label);
                    }
                }
                // false keeps the selected-instrument LiveData untouched, avoiding a second
                // binding through showInstrument.
                updateSelectedInstrument("NOW", false);
                ctaPanel.applyCoupon(outstationViewModel.getCouponCode(), paymentManager.getCouponCount());
            }
            // The strip is shown when present. A later response without a strip does not hide it
            // again.
            if (model.disclaimerStrip != null) {
                greenStripText.setVisibility(View.VISIBLE);
                greenStripText.setText(model.disclaimerStrip);
            }
        } else {
            // A null model, or missing preBookingData, is treated as an error with no header or
            // message.
            showError(null);
        }

    }

    private void renderAddOns(OutstationPreBookingModel.AddOns addOns) {
        // Cleared on every call. The section is added only when a category id is known and the
        // list has at least one add-on. Toggles come back to onAddOnToggled.
        addOnLayout.removeAllViews();
        if (ObjectsUtils.nonNull(addOns) && ObjectsUtils.nonNull(preBookingData) && ObjectsUtils.isNotEmpty(preBookingData.categoryId)) {
            if (ObjectsUtils.hasItems(addOns.addonList)) {
                AddOnSectionView.AddOnSection addOnSection = new AddOnSectionView.AddOnSection(addOns.title, addOns.subTitle, addOns.addonList);
                AddOnSectionView addOnView = new AddOnSectionView(getContext(), addOnSection, preBookingData.categoryId, this);
                addOnLayout.addView(addOnView.getView());
            }
        }
    }

    private void updateCtaPanelCount(ArrayList<?> integer) {
        int couponsCount = 0; // 0 is valid default
        // A null or empty list counts as zero coupons.
        if (ObjectsUtils.hasItems(integer)) {
            couponsCount = integer.size();
        }
        paymentManager.setCouponCount(couponsCount);
        // A NullPointerException from updating the panel or view model is logged instead of
        // thrown.
        try {
            ctaPanel.applyCoupon(outstationViewModel.getCouponCode(), paymentManager.getCouponCount());
            OLog.debug("AT-13756: ctaPanel updated");
        } catch (NullPointerException e) {
            OLog.error(e, "AT-13756: NullPointerException " + e.getMessage());
        }
    }

    private void openPaymentSheetDefault() {
        // Uses the profile and corporate reason currently held by RideServiceViewModel.
        startPayment(rideServiceViewModel.getProfile(), rideServiceViewModel.getCorpReason());
    }

    private void startPayment(String personal, CorpReasons corpReasons) {
        // The ride type is "LATER" whenever preBookingData is missing or is not a ride-now
        // booking.
        String rideType = (ObjectsUtils.nonNull(preBookingData) && preBookingData.isRideNow
                ? "NOW" : "LATER");
        InstrumentFilter instrumentFilterBuilder = buildWalletParams(rideType, personal);
        PaymentOptionFilter paymentOptionsFilterBuilder = buildPaymentParams(rideType);
        // The sheet opens when the user can add a method or already has instruments, and only
        // while preBookingData exists. With neither condition met, the no-instrument dialog is
        // shown.
        if (paymentManager.hasAddableSetup(instrumentFilterBuilder, paymentOptionsFilterBuilder)
                || paymentManager.getInstrumentCount() > 0) {
            if (ObjectsUtils.nonNull(preBookingData)) {
                paymentManager.showPaymentSheet(instrumentFilterBuilder, paymentOptionsFilterBuilder, preBookingData.categoryId, corpReasons, null, buildPaymentRequest(personal));
            }
        } else {
            paymentManager.showNoInstrumentDialog();
        }
    }

    private void showShimmerAndRefresh() {
        // Works before the view exists. The shimmer step is then skipped, but the estimate request
        // still goes out.
        if (ObjectsUtils.nonNull(shimmerLoader)) {
            shimmerLoader.setVisibility(View.VISIBLE);
        }
        refreshPreBooking();
    }

    private boolean isPaymentSheetShowing() {
        // A detached fragment has no usable child manager, so the result is false.
        if (!isAdded()) {
            return false;
        }
        return getChildFragmentManager().findFragmentByTag(BottomSheetWithSwitchDialog.getFragmentTag()) != null;
    }

    private void onBlockerResult(Bundle bundle) {
        BookingBlockerSheetData blockerData = getBlockerData();
        // If the current estimate defines a blocker for this category or a default one, allocation
        // waits for consent. Otherwise it opens at once.
        if (blockerData != null) {
            pendingBundle = bundle;
            showBlocker(blockerData);
        } else {
            openAllocation(bundle);
        }
    }

    private void showBlocker(BookingBlockerSheetData blockerData) {
        // This fragment is the consent listener, so accepting calls onConsentAccepted, which
        // continues to allocation with the stored bundle.
        bookingBlockerDialog = new BookingConsentDialog(getActivity(), true, blockerData,
                this, "outstation");
        // blockerPending is reset after show so each blocker starts as "not accepted".
        // onConsentAccepted sets it to true, and dismissListener reads it to log accepted or
        // dismissed.
        bookingBlockerDialog.show();
        bookingBlockerDialog.showDialog(dismissListener);
        blockerPending = false;
    }

    @Override
    public void onConsentAccepted() {
        // This method is also the continuation for wallet sheets and payment results. In those
        // cases there may be no blocker showing, and pendingBundle holds the last stored bundle or
        // null.
        if (bookingBlockerDialog != null) {
            bookingBlockerDialog.dismissDialog();
        }
        blockerPending = true;
        outstationViewModel.onConsentAccepted();
        openAllocation(pendingBundle);
    }

    @Override
    public void onFlowComplete(boolean accepted) {
        // The outcome is handled by onConsentAccepted and onConsentDismissed, which the sheet calls next.
    }

    @Override
    public void onConsentDismissed() {

    }

    private void openAllocation(Bundle b) {
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // The map size sent to allocation is the full display width by a fixed height from a
        // dimension resource.
        int mapWidth = metrics.widthPixels;
        int mapHeight = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);
        if (b == null) {
            b = new Bundle();
        }
        // A null bundle gets a fresh one. Map size, state and the category screen's allocation title
        // are always added, and requestCode 999 is sent with either destination.
        b.putInt("map_height", mapHeight);
        b.putInt("map_width", mapWidth);
        b.putString("state", "ALLOCATION");
        b.putString("alloc_title_text", getArguments().getString("alloc_title_text"));
        // Ride-now bookings go to ALLOCATION, and scheduled ones to
        // ALLOCATION_OUTSTATION_RIDE_LATER.
        if (preBookingData.isRideNow) {
            getNavigator().navigateForResult(OutstationBookingFragment.class.getName(), NavDestination.ALLOCATION, 999, b);
        } else {
            getNavigator().navigateForResult(OutstationBookingFragment.class.getName(), NavDestination.ALLOCATION_OUTSTATION_RIDE_LATER, 999, b);
        }
        // Cleared so that a rebuilt view, for example after returning from allocation, requests a
        // fresh estimate.
        preBookingModel = null;
    }

    public BookingBlockerSheetData getBlockerData() {
        Resource<OutstationPreBookingModel, HttpsErrorCodes> bookingResource = outstationViewModel.getPreBookingLiveData().getValue();
        if (bookingResource != null) {
            OutstationPreBookingModel model = bookingResource.getData();
            // Blockers come from the estimate currently held in the LiveData. With no estimate or
            // no data there is no blocker.
            if (ObjectsUtils.nonNull(model)) {
                return pickBlockerData(model.bookingBlockerSheetData, preBookingData.categoryId);
            }
        }
        return null;
    }

    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        if (result != null) {
            BaseBundle resultData = result.data;
            // Only RESULT_OK results with data are handled. A blocker response is parsed from JSON
            // with its booking state. Otherwise a discovery flag sends the user to the discovery
            // screen.
            if (result.resultCode == Activity.RESULT_OK && resultData != null) {
                if (resultData.containsKey("BLOCKER_RESPONSE")) {
                    handleAllocationFailure(new Gson().fromJson(resultData.getString("BLOCKER_RESPONSE"), AllocationFailureResponse.class),
                            resultData.getString("BOOKING_STATE"));
                } else if (resultData.containsKey("navigate_to_discovery")) {
                    getNavigator().navigateTo(NavDestination.DISCOVERY);
                }
            }
        }
    }

    public BookingBlockerSheetData pickBlockerData(HashMap<String, BookingBlockerSheetData> blockerData, String categoryId) {
        // Example: with a map holding "prime" and "default", category "prime" gets its own entry,
        // while "sedan" falls back to "default". A null map or empty category gives null, and a
        // key present with a null value also gives null without fallback.
        return (blockerData != null && ObjectsUtils.isNotEmpty(categoryId)) ?
                blockerData.containsKey(categoryId)
                        ? blockerData.get(categoryId)
                        : blockerData.get("default") : null;
    }

    @Override
    public void onAddOnToggled(String packageId, String upsellAddOnKey, boolean toggle) {
        // An insurance add-on that has upsell data opens the upsell sheet with isShowConsent
        // false. Every other toggle shows the shimmer and asks the view model to update the
        // add-on.
        if (upsellAddOnKey != null && "insurance".equalsIgnoreCase(upsellAddOnKey)
                && outstationViewModel.findUpSellData(packageId) != null) {
            showUpsell(outstationViewModel.findUpSellData(packageId), upsellAddOnKey, packageId, false);
        } else {
            shimmerLoader.setVisibility(View.VISIBLE);
            outstationViewModel.updateSelectedAddOn(packageId, toggle);
        }
    }

    public void onCorporateToggled(boolean toggle) {

    }

    @Override
    public void onItemClick(int position) {
        if (preferenceTagsAdapter != null) {
            // XOR with true flips the applied flag. Only that row is redrawn, and the new state
            // goes out with the next estimate request through currentPreferenceTags.
            preferenceTagsAdapter.getTagAt(position).isApplied ^= true;
            preferenceTagsAdapter.notifyItemChanged(position);
        }
    }

    private void setCtaAdvanceLabel(String amount, String advLabel) {
        // Panels that are not an AmountOnlySection ignore the advance label.
        if (ctaPanel instanceof AmountOnlySection) {
            ((AmountOnlySection) ctaPanel).setAmount(amount, advLabel);
        }
    }

    private void onBackTapped() {
        onBackPressed();
    }

    private void onPaymentResultSimple(Intent data) {
        PaymentResultData paymentResult = PaymentResultParser.parseResult(data);
        // A successful payment result reloads instruments and balances for the current pickup.
        if (paymentResult.isSuccess()) {
            walletViewModel.loadInstrumentsWithBalance(rideServiceViewModel.getPickupLocation().getValue(), null);
        }
    }

    private void onContactResult(int resultCode) {
        // Any RESULT_OK from this flow reloads instruments. Other codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            walletViewModel.loadInstrumentsWithBalance(rideServiceViewModel.getPickupLocation().getValue(), null);
        }
    }

    private void onWalletResult(Intent data) {
        // The wallet blocker is closed first. Success resumes booking through onConsentAccepted,
        // and a "payment_sheet" hint reopens the default payment sheet.
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        if (resultData.isSuccess()) {
            onConsentAccepted();
        } else if ("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheetDefault();
        }
    }

    private void onPaymentResultSheet(Intent data) {
        // Handled the same way as onWalletResult: close the blocker, continue on success, or
        // reopen the payment sheet when asked.
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        if (resultData.isSuccess()) {
            onConsentAccepted();
        } else if ("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheetDefault();
        }
    }

    private void updateConfirmationPanel(String profile) {
        // Only panels that are a ProfileSection show the profile. Their profile tap opens the
        // profile or BFSE chooser.
        if (ctaPanel instanceof ProfileSection) {
            ProfileSection profileSection = (ProfileSection) ctaPanel;
            profileSection.setProfile(profile, isCorpUser(), rideServiceViewModel.corpRide);
            profileSection.setProfileClickListener(() -> openContactOrProfileChooser());
        }
    }

    private boolean hasPrimaryCta(Map<String, CtaDetail> ctaObjectMap) {
        // Valid only with a "primary" entry that has both a non-empty display name and a non-empty
        // action.
        CtaDetail data = ObjectsUtils.hasEntries(ctaObjectMap) ? ctaObjectMap.get("primary") : null;
        return ObjectsUtils.nonNull(data)
                && ObjectsUtils.isNotEmpty(data.getDisplayName())
                && ObjectsUtils.isNotEmpty(data.getAction());
    }

    private boolean hasOmInactiveSheet(AllocationFailureResponse.InsufficientBalanceData omInactiveSheet) {
        // Needs a header, a sub-header and a usable primary CTA. Missing any of them means the
        // sheet is not shown.
        return omInactiveSheet != null
                && ObjectsUtils.isNotEmpty(omInactiveSheet.header)
                && ObjectsUtils.isNotEmpty(omInactiveSheet.subHeader)
                && hasPrimaryCta(omInactiveSheet.ctaObject);
    }

    private void handleAllocationFailure(AllocationFailureResponse response, String bookingState) {
        // Any earlier wallet sheet is closed while attached, so only one blocker is visible.
        if (this.isAdded() && walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        String instrumentType = PaymentInstrumentUtils.findInstrumentIdByType(response.instrumentType);
        AllocationFailureResponse.InsufficientBalanceData insufficientBalance = response.insufficientBalanceData;

        // The balance sheet requires the instrument type, template, both balance values and a
        // primary CTA. Trip amount, sufficient balance and upfront amount all come from
        // currentFareAmount.
        if (insufficientBalance != null && response.instrumentType != null && insufficientBalance.template != null && insufficientBalance.insufficientBalance != null && insufficientBalance.walletBalance != null && hasPrimaryCta(insufficientBalance.ctaObject)) {
            InsufficientWalletBalanceData insufficientWalletBalanceData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(response.instrumentType)
                    .tripAmount(currentFareAmount())
                    .insufficientOmBalanceTemplate(insufficientBalance.template)
                    .insufficientOMBalance(insufficientBalance.insufficientBalance)
                    .rideStatus(bookingState)
                    .walletBalance(insufficientBalance.walletBalance)
                    .sufficientBalance((long) currentFareAmount())
                    .upfrontAmount(currentFareAmount())
                    .header(response.getHeader())
                    .subHeader(response.getText())
                    .ctaObject(insufficientBalance.ctaObject)
                    .instrumentId(instrumentType)
                    .sourceScreen("category_screen")
                    .build();

            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientWalletBalanceData, walletListener);
            walletBlockerSheet.show();
        } else if (hasOmInactiveSheet(response.omInactiveSheet)) {
            AllocationFailureResponse.InsufficientBalanceData omInactiveData = response.omInactiveSheet;
            InsufficientWalletBalanceData insufficientWalletBalanceData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(paymentManager != null ? paymentManager.getSelectedInstrumentType() : null)
                    .rideStatus(bookingState)
                    .header(ObjectsUtils.nonNull(omInactiveData) ? omInactiveData.header : null)
                    .subHeader(ObjectsUtils.nonNull(omInactiveData) ? omInactiveData.subHeader : null)
                    .ctaObject(ObjectsUtils.nonNull(omInactiveData) ? omInactiveData.ctaObject : null)
                    .sourceScreen("category_screen").build();
            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientWalletBalanceData, walletListener);
            walletBlockerSheet.show();
        } else {
            // Neither sheet could be built, so the raw response is sent to analytics as JSON and
            // no sheet appears.
            InsufficientWalletBalanceBlockerAnalytics.Companion.trackMissingData(new Gson().toJson(response));
        }
    }

    private void showCouponSheet() {
        // Created once, and selection is observed only on that first creation.
        if (couponsSheet == null) {
            couponsSheet = CouponSheetController.create(couponsCallback,
                    couponStateListener, null);
            couponsSheet.observeSelection();
        }
    }

    public void openConfirmation(String couponCode, boolean corpRide, String couponSource, String serviceType) {
        // Nothing is posted without a pickup. The drop fields are added only when the drop has
        // coordinates, and the city only when a session exists.
        if (ObjectsUtils.nonNull(preBookingData) && preBookingData.pickupLocation != null) {
            LocationData pickup = preBookingData.pickupLocation;
            Bundle confirmationBundle = new Bundle();
            confirmationBundle.putString("confirmation_address", pickup.getAddress());
            confirmationBundle.putDouble("confirmation_latitude", pickup.getLatLng().a);
            confirmationBundle.putDouble("confirmation_longitude", pickup.getLatLng().b);
            if (preBookingData.dropLocation != null && preBookingData.dropLocation.getLatLng() != null) {
                confirmationBundle.putString("confirmation_drop_address", preBookingData.dropLocation.getAddress());
                confirmationBundle.putDouble("confirmation_drop_latitude", preBookingData.dropLocation.getLatLng().a);
                confirmationBundle.putDouble("confirmation_drop_longitude", preBookingData.dropLocation.getLatLng().b);
            }
            if (userProfile != null) {
                confirmationBundle.putString("CITY_NAME", userProfile.getCurrentCity());
            }
            confirmationBundle.putString("category_id", preBookingData.categoryId);
            confirmationBundle.putString("category_name", "");
            confirmationBundle.putBoolean("IS_CORP", corpRide);
            // leaveTimeMillis is held in milliseconds and sent as whole seconds. For example 90,500 ms
            // becomes "90", and the remainder is dropped by long division.
            confirmationBundle.putString("PICKUP_TIME", String.valueOf(preBookingData.leaveTimeMillis / 1000));
            confirmationBundle.putBoolean("CONFIRMATION", true);
            confirmationBundle.putString("APPLIED_COUPON_CODE", couponCode);
            confirmationBundle.putString("UTM_SOURCE", couponSource);
            confirmationBundle.putString("service_type", serviceType);
            confirmationBundle.putSerializable("category_metadata", preBookingData.categoryMetadata);
            // Posted to the same bundle LiveData that couponsCallback exposes to the coupon sheet.
            outstationViewModel.getBundleLiveData().setValue(confirmationBundle);
        }
    }

    private void onPickupSummaryClicked(View view) {
        // Passes imageBaseUrl as the fare review's tooltip argument. categoryInfo is non-null here
        // because renderPreBooking attaches this click only in that case.
        showFareReview(preBookingData.merchandisingData, preBookingData.imageBaseUrl, preBookingData.categoryInfo.categoryName);
    }

    private void onReviewTapped() {
        trackPreBookingAnalytics();
    }

    private void trackPreBookingAnalytics() {
        Resource<OutstationPreBookingModel, HttpsErrorCodes> bookingResource = outstationViewModel.getPreBookingLiveData().getValue();
        if (bookingResource != null) {
            OutstationPreBookingModel model = bookingResource.getData();
            // Requires a loaded estimate with pricing. Without one, confirming does nothing.
            if (ObjectsUtils.nonNull(model) && ObjectsUtils.nonNull(model.pricing) && ObjectsUtils.nonNull(preBookingData)) {
                HashMap<String, CategoryFare> priceMap = model.pricing.getFare();
                if (ObjectsUtils.hasEntries(priceMap)) {
                    CategoryFare fare = priceMap.get("default");
                    if (ObjectsUtils.nonNull(fare)) {
                        // The "default" fare, pricing, ride-now flag, title and tags are copied
                        // into preBookingData and published before proceedToPayment, so the
                        // payment step sees the confirmed values.
                        preBookingData.fareValue = fare.getValue();
                    }
                }
                preBookingData.pricing = model.pricing;
                preBookingData.isRideNow = Boolean.TRUE.equals(rideServiceViewModel.getIsRideNow().getValue());
                preBookingData.title = ObjectsUtils.nonNull(bookingResource.getData()) ? bookingResource.getData().title : null;
                preBookingData.preferenceTags = currentPreferenceTags();
                rideServiceViewModel.getPreBookingData().setValue(preBookingData);
                outstationViewModel.proceedToPayment();
                rideServiceViewModel.getCategoryRepository().getCategoryLiveData().getValue();
                CategoryInfo categoryInfo = preBookingData.categoryInfo;
                InstrumentItem instrumentItem = rideServiceViewModel.getSelectedInstrument().getValue();
                Instrument instrument;
                InstrumentAttributes attributes;
                String defaultInstrumentType;
                // The default instrument type is taken from the selected instrument's attributes,
                // or "" when any link in the chain is null.
                if (instrumentItem != null && (instrument = instrumentItem.mInstrument) != null
                        && (attributes = instrument.attributes) != null) {
                    defaultInstrumentType = attributes.defaultInstrumentType;
                } else {
                    defaultInstrumentType = "";
                }
                String pickupCity = StringUtils.nullToEmpty(preBookingData.pickupCity);
                String dropCity = StringUtils.nullToEmpty(preBookingData.dropCity);
                String rideType = StringUtils.nullToEmpty(preBookingData.tripType);
                boolean isAssured = ObjectsUtils.nonNull(categoryInfo) && categoryInfo.isAssuredCategory;
                OutstationPreBookingModel.AdvancePaymentDetails advancePaymentDetails = model.advancePaymentDetails;
                // City, trip type and category are sent as "" when null. The advance amount is ""
                // when there are no advance details.
                OutstationAnalytics.logConfirmBooking(pickupCity, dropCity, rideType, isAssured, preBookingData.fareValue,
                        preBookingData.leaveTimeMillis, defaultInstrumentType,
                        advancePaymentDetails != null ? advancePaymentDetails.displayAmountText : "",
                        preBookingData.categoryId, joinTags(preBookingData.preferenceTags));
                OutstationAnalytics.logConfirmClicked(StringUtils.nullToEmpty(preBookingData.pickupCity),
                        StringUtils.nullToEmpty(preBookingData.dropCity), StringUtils.nullToEmpty(preBookingData.tripType),
                        StringUtils.nullToEmpty(preBookingData.categoryId));
            }
        }
    }

    // Comma separated list of the applied tags for analytics
    private String joinTags(List<String> tags) {
        // For example, ["ac", "pet"] builds "ac, pet, " and the last two characters are trimmed to
        // give "ac, pet". A null or empty list gives "".
        StringBuilder builder = new StringBuilder();
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                builder.append(tag);
                builder.append(", ");
            }
            if (builder.length() > 2) {
                builder.setLength(builder.length() - 2);
            }
        }
        return builder.toString();
    }

    private void handleConsentResult(Map<String, Object> map) {
        if (map != null) {
            boolean isNegativeClick = isNegativeClick(map);
            // "disable_consent_call" must hold a Boolean, as must "user_consent" when the call is
            // enabled, because both are unboxed directly. When enabled, the add-on for
            // "package_id" is updated to the user's choice.
            if (!(Boolean) map.get("disable_consent_call")) {
                String operationId = (String) map.get("package_id");
                boolean isUserConsent = (Boolean) map.get("user_consent");
                shimmerLoader.setVisibility(View.VISIBLE);
                outstationViewModel.updateSelectedAddOn(operationId, isUserConsent);
            } else {
                // With the call disabled, a negative answer to a shown upsell reverts it and
                // clears the flag. Any other answer to a shown upsell refreshes the estimate.
                if (isNegativeClick && rideServiceViewModel.upsellShown) {
                    outstationViewModel.revertUpsell();
                    rideServiceViewModel.upsellShown = false;
                } else if (rideServiceViewModel.upsellShown) {
                    showShimmerAndRefresh();
                }
            }

            // Reset to null so the same result is not handled twice. The resulting null delivery
            // skips the outer check.
            rideServiceViewModel.getConsentResult().setValue(null);
        }
    }

    private boolean isNegativeClick(Map<String, Object> map) {
        // A missing key counts as not negative.
        return (map.get("isNegativeClick") != null)
                && (Boolean) map.get("isNegativeClick");
    }

    private void setStickyVisibility(boolean shouldShow) {
        // Showing the collapsed fare summary hides the CTA separator and shows the summary's own
        // separator, and the reverse when it is hidden.
        bookingCtaSeparator.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        collapsedEstimateSeparator.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        collapsedEstimateView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCalendarTimingSelected(long leaveTime, long returnTime, CalendarTimingModel changedDataModel) {
        dismissBottomSheet();
        // The sheet is dismissed first. A leave time after a non-zero return time is rejected, and
        // nothing is stored or refreshed.
        if (returnTime != 0 && leaveTime > returnTime) {
            return;
        }
        if (ObjectsUtils.nonNull(preBookingData)) {
            if (returnTime != 0) {
                preBookingData.returnTimeMillis = returnTime;
                dropTimeText.setText(StringUtils.formatDateTime(returnTime));
                dropTimeText.setContentDescription("End Date and Time" + " \n" + dropTimeText.getText());
            }
            if (leaveTime != 0) {
                dateChanged = true;
                preBookingData.leaveTimeMillis = leaveTime;
                updateStartTimeText();
            }
            if (returnTime != 0 && leaveTime != 0) {
                // For example, leave at 10:00 and return at 18:00 give 8 hours in milliseconds,
                // which StringUtils.getDuration turns into the shared trip duration string.
                long duration = returnTime - leaveTime;
                rideServiceViewModel.getTripDuration().setValue(String.valueOf(StringUtils.getDuration(duration)));
            }
            // Both times zero means no explicit choice, so the leave time is recomputed from the
            // standard pickup timings.
            if (leaveTime == 0 && returnTime == 0) {
                dateChanged = true;
                preBookingData.leaveTimeMillis = OutstationUtils.getPickupTime(buildDateTimePickerInfo(preBookingData.pickupTimings));
                updateStartTimeText();
            }
        }
        if (ObjectsUtils.nonNull(changedDataModel)) {
            outstationViewModel.getCalendarTimingLiveData().setValue(changedDataModel);
        }
        // The updated preBookingData is republished and the estimate requested again with the new
        // times.
        rideServiceViewModel.getPreBookingData().setValue(preBookingData);
        showShimmerAndRefresh();
    }

    private void dismissBottomSheet() {
        // Dismissing only when showing avoids acting on a dialog that is already closed.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    private DateTimePickerInfo buildDateTimePickerInfo(CalendarTimingModel timingDataModel) {
        DateTimePickerInfo dateTimeModel = new DateTimePickerInfo();
        // With no model or an empty timings map, an empty info object is returned. Date labels
        // follow the map's key iteration order.
        if (ObjectsUtils.nonNull(timingDataModel) && ObjectsUtils.hasEntries(timingDataModel.timings)) {
            dateTimeModel.currentTimeInMillis = System.currentTimeMillis();
            dateTimeModel.dateDisplayValues = new ArrayList<>(timingDataModel.timings.keySet());
            dateTimeModel.timeInterval = timingDataModel.interval;
            dateTimeModel.timeInfoMap = timingDataModel.timings;
        }
        return dateTimeModel;
    }

    private OutstationInfo buildOutstationInfo(CalendarType mainLabelType, String rideMode) {
        OutstationInfo info = new OutstationInfo();
        info.rideMode = rideMode;
        info.calendarType = mainLabelType;
        // The trip type is copied so that the calendar's analytics can report it. minTripTime is a
        // fixed value.
        info.selectedRideType = ObjectsUtils.nonNull(preBookingData) ? preBookingData.tripType : null;
        info.minTripTime = 10;
        return info;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.pickup_time:
                if (ObjectsUtils.nonNull(preBookingData)) {
                    CalendarTimingModel pickupModel = preBookingData.pickupTimings;
                    CategoryInfo info = preBookingData.categoryInfo;
                    // Assured categories use their own pickup timing set.
                    if (ObjectsUtils.nonNull(info) && info.isAssuredCategory) {
                        pickupModel = preBookingData.assuredPickupTimings;
                    }
                    openCalendar(CalendarType.LEAVE, pickupModel);
                }
                break;
            case R.id.drop_time:
                if (ObjectsUtils.nonNull(preBookingData)) {
                    openCalendar(CalendarType.RETURN, preBookingData.dropTimings);
                }
                break;
            case R.id.estimate_info_icon:
                // The collapsed summary is hidden before scrolling to the fare breakup's top edge.
                collapsedEstimateView.setVisibility(View.GONE);
                scrollView.smoothScrollTo(0, (int) fareBreakupLayout.getY());
                break;
            case R.id.faq_layout:
                // The FAQ opens only when the loaded estimate has a non-empty FAQ URL, and the
                // click is logged only in that case.
                if (ObjectsUtils.nonNull(preBookingModel) && ObjectsUtils.nonNull(preBookingModel.faq) && ObjectsUtils.isNotEmpty(preBookingModel.faq.url)) {
                    SelfServeHelper.openSelfServe(getActivity(), preBookingModel.faq.url, false);
                    OutstationAnalytics.logFaqClicked(StringUtils.nullToEmpty(preBookingData.pickupCity),
                            StringUtils.nullToEmpty(preBookingData.dropCity), StringUtils.nullToEmpty(preBookingData.tripType));
                }
                break;
        }
    }

    private void onToolbarBack(View v) {
        onBackPressed();
    }

    private void showFareReview(MerchandisingData merchandise, String tooltipText, String categoryName) {
        String dropAddress = preBookingData.dropLocation != null ? preBookingData.dropLocation.getDisplayAddress() : "";
        RideScreenAnalytics.trackCategoryInfoSheetOpened("outstation_review_screen");
        // Only the sub-text, car list and image URL are passed to the card. The other fields are
        // null.
        MerchandisingData request = new MerchandisingData(merchandise.getSubText(), merchandise.getCars(), null, merchandise.getImageUrl(), null, null);
        FareDetailsCard fareDetailsCard = new FareDetailsCard(getActivity(), null, null, this, categoryName, dropAddress, request, tooltipText, SectionType.NA, "outstation", false, null);
        fareDetailsCard.inflate3();
        View view = fareDetailsCard.getRootView();
        // Shown cancellable with no dismiss listener, which replaces the calendar's listener on
        // the shared dialog. Expanded after showing.
        showInBottomSheet(view, false, null);
        PaymentUtils.expandBottomSheet(view);
    }

    public void showUpsell(UpSellBottomSheetData data, String upsellAddOnType, String packageId, boolean isShowConsent) {
        if (data != null) {
            // isShowConsent is true for server-pushed upsells from onUpsell and false for user
            // toggles. upsellShown mirrors it, so handleConsentResult reverts or refreshes only
            // after pushed upsells.
            if (isShowConsent) {
                yoda.rearch.upsell.UpsellAnalytics.trackAddonBlockerSheetShown(data.getUpsellAddOnType(), data.getPackageId(), "booking_review_card");
            }
            UpsellAnalytics.sendConsentSheetOpened(upsellAddOnType, packageId, "booking_review_card", isShowConsent);
            rideServiceViewModel.upsellShown = isShowConsent;
            new UpSellBottomSheetLauncher.Builder("outstation", getNavigator())
                    .setUpSellData(data)
                    .setSource("booking_review_card")
                    .build()
                    .openUpSellBottomSheet(upsellAddOnType,
                            ObjectsUtils.isNotEmpty(rideServiceViewModel.getServiceType().getValue()) ? rideServiceViewModel.getServiceType().getValue() : "outstation");
        }
    }

    @Override
    public void onRateCardBack() {
        // Closes the shared sheet only while attached.
        if (isAdded()) {
            dismissBottomSheet();
        }
    }

    private void openCalendar(CalendarType calendarType, CalendarTimingModel calendarModel) {
        if (ObjectsUtils.nonNull(calendarModel) && ObjectsUtils.nonNull(preBookingData)) {
            OutstationInfo info = buildOutstationInfo(calendarType, "");
            info.leaveDate = preBookingData.leaveTimeMillis;
            info.pickupInfo = buildDateTimePickerInfo(calendarModel);
            // Opens the pickup picker at the currently chosen leave time rather than at the
            // current time.
            if (ObjectsUtils.nonNull(info.pickupInfo)) {
                //show pickup with actual selected time
                info.pickupInfo.currentTimeInMillis = preBookingData.leaveTimeMillis;
            }

            switch (calendarType) {
                case RETURN:
                    info.returnDate = preBookingData.returnTimeMillis;
                    info.dropTimings = calendarModel;
                    info.dropInfo = buildDateTimePickerInfo(calendarModel);
                    if (ObjectsUtils.nonNull(info.dropInfo)) {
                        // Before any return is chosen, the start comes from returnStartTime, which
                        // is in seconds. For example, 3,600 becomes 3,600,000 ms.
                        long time = preBookingData.returnTimeMillis == 0
                                ? TimeUnit.SECONDS.toMillis(calendarModel.returnStartTime) : preBookingData.returnTimeMillis;
                        info.dropInfo.currentTimeInMillis = time;
                    }
                    break;
            }

            CategoryInfo categoryInfo = preBookingData.categoryInfo;
            if (ObjectsUtils.nonNull(categoryInfo)) {
                boolean isAssured = categoryInfo.isAssuredCategory;
                // The disclaimer is copied only for assured categories that have disclaimer text.
                // Assured categories also cannot reset the calendar.
                if (isAssured && categoryInfo.assuredDisclaimerText != null) {
                    info.assuredDisclaimerText = categoryInfo.assuredDisclaimerText;
                    info.assuredDisclaimerImageUrl = categoryInfo.assuredDisclaimerIconUrl;
                }
                info.isToDisableReset = isAssured;
            }
            showCalendar(info);
        }
    }

    @Override
    public void onDestroy() {
        // Releases payment resources and removes the forever observer, which no lifecycle would
        // remove. The coupon is cleared in the view model so it does not carry over to the next
        // booking.
        paymentManager.release();
        rideServiceViewModel.getPaymentOptions().removeObserver(walletObserver);
        getLifecycle().removeObserver(bookingFlowHelper);
        outstationViewModel.applyCoupon(null);
        campaignProvider.cancelFetch();
        rideServiceViewModel.upsellShown = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the model makes the next onViewCreated show the shimmer and fetch a new
        // estimate.
        preBookingModel = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                onContactResult(resultCode);
                break;
            case 110:
                try {
                    // A picked contact goes to the switch dialog for corporate users who have one
                    // open, and to the BfseContactSheet otherwise.
                    if (resultCode == Activity.RESULT_OK && ObjectsUtils.nonNull(data)) {
                        if (isCorpUser() && ObjectsUtils.nonNull(switchDialog)) {
                            Uri contactData = data.getData();
                            switchDialog.onContactPicked(contactData);
                        } else {
                            bookingFlowHelper.onContactPicked(data.getData());
                        }
                    }
                } catch (SecurityException | CursorIndexOutOfBoundsException e) {
                    new MessageDialog(requireContext()).show("Failed", "Failed to get contact details.", "Okay");
                    OLog.warn(e, "BookingProfileSelectionFragmentContactsException");
                }
                break;
            case 1015:
            case 1020:
            case 1025:
                onPaymentResultSimple(data);
                break;
            case 1017:
                onPaymentActivityResult(data, requestCode);
                break;
            case 1022:
                onWalletResult(data);
                break;
            case 1027:
                onPaymentResultSheet(data);
                break;
            case 116:
            // These results re-request the estimate with the shimmer shown.
            case 117: {
                showShimmerAndRefresh();
                break;
            }
        }
    }

    private void onPaymentActivityResult(Intent intent, int requestCode) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        // Success resumes booking through onConsentAccepted.
        PaymentResultData resultData = PaymentResultParser.parseResult(intent);
        if (resultData.isSuccess()) {
            onConsentAccepted();
        } else if (resultData.isSuccess() && "payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheetDefault();
        } else if (resultData.isFailure()) {
            if ("phonepe_play_store".equalsIgnoreCase(resultData.getShowScreen())) {
                PhonepeWalletPackageHelper.openPlayStore(getActivity(), userProfile.getConfigurationResponse().getPhonepePackage());
            } else if ("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
                openPaymentSheetDefault();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open profile sheet on the child back stack is closed first, and the user stays on
        // this screen.
        if (FragmentExtensionsKt.isFragmentAlive(this) && getChildFragmentManager() != null
                && getChildFragmentManager().getBackStackEntryCount() > 0 && isPaymentSheetShowing()) {
            getChildFragmentManager().popBackStack();
        } else {
            // Scheduled rides hand their chosen leave time back to the shared view model.
            // Ride-now, or an unknown state, hands back 0.
            if (ObjectsUtils.nonNull(rideServiceViewModel.getIsRideNow().getValue()) && !rideServiceViewModel.getIsRideNow().getValue() && ObjectsUtils.nonNull(preBookingData)) {
                rideServiceViewModel.getLeaveTime().setValue(preBookingData.leaveTimeMillis);
            } else {
                rideServiceViewModel.getLeaveTime().setValue(0L);
            }
            if (dateChanged) {
                rideServiceViewModel.getDateChanged().setValue(true);
            }
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.popBackStack();
            }
        }
        // Always reports the press as handled, so the host does nothing further.
        return true;
    }

    private void updateStickyFare() {
        if (screenHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }

        if (!ObjectsUtils.nonNull(fareDisplayText)) {
            fareDisplayText = fareBreakupLayout.findViewById(R.id.fare_display_text);
        }

        if (anchorHeight == 0) {
            // Read lazily because the CTA's height is 0 until layout has run. A zero keeps the
            // threshold unset and the check is retried.
            anchorHeight = bookingCtaLayout.getHeight();
        }

        if (scrollThreshold == 0 && anchorHeight != 0 && screenHeight != 0) {
            // For example, on a 2000 px screen with a 200 px CTA the threshold is 2000 − 200 − 90
            // = 1710. A fare line at y 1800 sits below it and shows the collapsed summary, while
            // one at y 1500 hides it.
            scrollThreshold = screenHeight - anchorHeight - 90;
        }

        if (ObjectsUtils.nonNull(fareDisplayText)) {
            int[] location = new int[2];
            fareDisplayText.getLocationOnScreen(location);
            // Compares the fare line's on-screen top with the threshold on each scroll event.
            setStickyVisibility(location[1] > scrollThreshold);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is built on each resume and removed in onPause. It does nothing once the
        // fragment is detached.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isAdded()) {
                    updateStickyFare();
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    private static void logDummyObserver(PaymentResponse response) {
        OLog.info("Dummy observer to fix payment data issue");
    }

    public boolean isCorpUser() {
        UserProfile profile = BookingRepository.getInstance().getUserProfile().getValue();
        // No loaded profile counts as non-corporate.
        return profile != null && profile.isCorpUser();
    }

}
