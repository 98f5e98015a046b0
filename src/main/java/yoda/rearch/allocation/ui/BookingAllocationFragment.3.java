package yoda.rearch.allocation.ui;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixtatix.mapsorchestrator.layer.models.camera.ScreenPoint;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.BrokerDetails;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.mqttbrokermodel.MqttParams;

import daltetia.cabcategory.DefaultCabCategory;
import daltetia.model.OptionModel;
import daltetia.search.track.TrackSearchBar;
import daltetia.utils.CabImageUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;
import yoda.booking.model.OverrideDQMessage;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.StockOutDetails;
import yoda.booking.model.WaitScreenMessages;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.Navigator;
import yoda.rearch.allocation.AllocationDataHelper;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.ui.presenters.AllocationAnimationPresenter;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.LocationDetails;
import yoda.rearch.models.allocation.PickupDetails;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.mqtt.BrokerData;
import yoda.rearch.models.mqtt.MqttConfig;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingMerchandisingData;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class BookingAllocationFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener,
        FareDetailsCard.RateCardListener, FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    private OlaProgressBar progressBar;
    View mainContainer;
    private RecyclerView bidsRecyclerView;
    private CustomerSession pipController;
    private Navigator navigator;
    private Handler uiHandler;
    private BidsAdapter adapter;
    private UserProfile customerProfile;
    private String bookingStatus;
    private int retryCount;
    private int expandedTopPadding;
    private int waitMessageIndex;
    private int bottomInset;
    private LocationData pickupLocation;
    private int lastWaitMessageSeconds;
    private int accumulatedWaitSeconds;
    private Map<String, UpsellBlockerSheetData> blockerSheets;
    private int demandTimerIndex;
    private String blockerSheetKey;
    private String allocTitleText;
    private BottomSheetBehavior bottomSheetBehavior;
    private ConstraintLayout allocatingLayout;
    private TrackSearchBar searchBar;
    private Map<String, UpsellBlockerSheetData> blockerSheetData;
    private ConstraintLayout retryCardsContainer;
    private String blockerSheetKey2;
    private OlaMapViewModel olaMapViewModel;
    private List<WaitScreenMessages> waitMessages;
    private boolean progressStarted;
    private StockOutDetails stockOutDetails;
    private com.google.android.material.bottomsheet.c_2 bottomSheetDialog;
    private OverrideDQMessage overrideDqMessage;
    private AllocationUiHelper allocationHelper;
    private AllocationViewModel allocationViewModel;
    private MainActivityViewModel mainViewModel2;
    private ConstraintLayout flexContainer;
    private TextView retrySubTitle;
    private LottieAnimationView animationView;
    private TextView titleText;
    private Handler pollHandler;
    private ConstraintLayout searchingLayout;
    private ConstraintLayout retryLayout;
    private AllocationAnimationPresenter allocationPresenter;
    private AllocationMapPresenter cardPresenter;
    private ImageView arrowImage;
    private ImageView driverImage;
    private RetryDetails retryDetails;
    private TextView reallotmentText;
    private boolean sheetDragging;
    private AppCompatImageView backButton;
    private boolean allocationComplete;
    private AllocationState allocationState;
    private int progressIndex;
    private boolean progressRunning;
    private boolean isSheetInitialised;
    private boolean isSheetHidden;
    private boolean crossSellFlag;
    private String crossSellCategoryId;
    private String crossSellTitle;
    private PeakPricing crossSellPricing;
    private String crossSellSubTitle;
    private BroadcastReceiver bookingReceiver;
    private boolean isReceiverRegistered;
    boolean isRideTracking;

    public enum ScreenType {
        DISCOVERY_SCREEN,
        CATEGORY_SCREEN,
        CATEGORY_SCREEN_LOW_GPS,
        TRACK_RIDE_SCREEN,
        FARE_EXPIRY_SCREEN,
        OUTSTATION_CONFIRMATION,
        SEARCH_SCREEN
    }

    /**
     * resetAllocationState always returns the state to NA.
     */
    public enum AllocationState {
        NA,
        STOCK_OUT,
        REALLOTMENT,
        AUTH_ERROR,
        BOOKING_FAILURE,
        OFFLINE_PRICING_FAILURE
    }

    private interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private boolean isBiddingEnabled() {
        // This refreshes the customerProfile field as a side effect. updateBookingInfo later reads
        // that field. The result is the profile's show-retry-progress flag, and it is false while
        // no profile is loaded.
        customerProfile = BookingRepository.getInstance().getStateLive().getValue();
        return ObjectsUtils.isNonNull(customerProfile) && customerProfile.isShowRetryProgress();
    }

    private void loadAllocationData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        // The receiver hears only broadcasts sent through LocalBroadcastManager in this process.
        // getContext() is null once the fragment is detached, so this must run while it is
        // attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bookingReceiver, intentFilter);
    }

    private void updateSearchBar(@NonNull LocationData pickupLocation, LocationData dropLocation) {
        // The search bar and padding change only when a feature config exists and cancellation V2
        // is off. Otherwise this call does nothing.
        if (ObjectsUtils.isNonNull(pipController.getFeatureConfig()) && !pipController.getFeatureConfig().isCancellationV2Enabled()) {
            searchBar.setVisibility(View.VISIBLE);
            // Without a drop location the bar binds in pickup-only mode.
            if (!ObjectsUtils.isNonNull(dropLocation)) {
                searchBar.bind(TrackSearchBar.BarMode.Pickup, buildSearchBarModel(pickupLocation, dropLocation));
            } else {
                searchBar.bind(TrackSearchBar.BarMode.PickupAndDrop, buildSearchBarModel(pickupLocation, dropLocation));
            }
            cardPresenter.applyPadding();
            // The bottom padding is the inset plus 20dp. With a zero inset that is just 20dp.
            olaMapViewModel.setPadding(0, expandedTopPadding, 0, bottomInset + (int) StringUtils.dpToPx(20));
            olaMapViewModel.setBottomPadding(bottomInset + (int) StringUtils.dpToPx(20));
        }
    }

    private ConfigurationResponse.OlaPaySetupBlockerData getOlaPaySetupBlocker(String type) {
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        // Returns null when configuration is not loaded yet, the type is empty, the blocker map is
        // missing, or the type is not a key in it.
        if (ObjectsUtils.isNonNull(config) && ObjectsUtils.isNotEmpty(type)
                && ObjectsUtils.isNonNull(config.olaPaySetupBlockerData)) {

            return config.olaPaySetupBlockerData.get(type);
        }
        return null;
    }

    private boolean isInsufficientWallet(AllocationFailureResponse response) {
        return ObjectsUtils.isNonNull(response)
                && PaymentInstrumentUtils.isWalletInsufficient(response.reason);
    }

    private void showRetryState() {
        animationView.setVisibility(View.VISIBLE);
        bidsRecyclerView.setVisibility(View.GONE);

        // Clearing callbacks before dropping the adapter stops bid callbacks reaching this
        // fragment after the list is hidden. A later bid list needs a new adapter.
        if (ObjectsUtils.isNonNull(adapter)) {
            adapter.clearCallbacks();
            adapter = null;
        }
    }

    private void updateBookingInfo() {
        if (allocationViewModel.getRideService().isBfseFtuxEnabled()) {
            // The counter is incremented on the profile object last read by isBiddingEnabled.
            // Nothing changes when the feature is off or no profile was loaded.
            if (ObjectsUtils.isNonNull(customerProfile)) {
                int counter = customerProfile.getBfseFtuxCounter();
                customerProfile.setBfseFtuxCounter(++counter);
            }
        }
    }

    private Bundle buildPaymentBundle(boolean isUpi) {
        Bundle bundle = new Bundle();
        bundle.putString("PAYMENT_CONST_CURRENCY", pipController.getLaunchCurrencyCode());
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putString("PAYMENT_CONST_HEADING", getContext().getString(R.string.payment_method));
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "hamburger".toLowerCase());
        bundle.putString("booking_id", allocationViewModel.getBookingId());
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(pickupLocation));
        // The UPI key is only written when true, so its absence means a non-UPI flow.
        if (isUpi) {
            bundle.putBoolean("ola_pay_upi", isUpi);
        }
        bundle.putString("flow", "allocation_setup");
        return bundle;
    }

    private void onRetryLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero-height passes are ignored so the sheet is never sized from an unmeasured layout.
        if (bottom - top > 0) {
            // The bids list height is subtracted, so a growing list does not raise the peek
            // height. Both dimen values are added on top.
            int sheetHeight = retryCardsContainer.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.margin_30)
                    - bidsRecyclerView.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.dk_const_140);
            // Same first-time and hidden rules as onAllocatingLayoutChange, but peek and expanded
            // height are equal here.
            if (isSheetInitialised) {
                animateSheetPeek(bottomSheetBehavior.getPeekHeight(), sheetHeight);
            } else if (!isSheetHidden) {
                showBottomSheet();
                animateSheetTo(sheetHeight, sheetHeight);
            }
        }
    }

    private void resetCrossSellData() {
        isRideTracking = false;
        crossSellCategoryId = null;
        crossSellTitle = null;
        crossSellSubTitle = null;
        crossSellPricing = null;
    }

    private void showPreviousWaitMessage() {
        // Steps back one message. Nothing is shown at index 0 or when the index is beyond the
        // list.
        int index = waitMessageIndex - 1;
        if (index >= 0) {
            List<WaitScreenMessages> messages = waitMessages;
            if (messages != null && index < messages.size()) {
                WaitScreenMessages message = waitMessages.get(index);
                // An empty title falls back to the message's default title.
                showWaitMessage(ObjectsUtils.isNotEmpty(message.getTitle()) ? message.getTitle() : message.getDefaultTitle(),
                        message.getSubTitle(), message.getHeaderText(), message.getHeaderSubText());
                updateZoomFromMessage(index);
            }
        }
    }

    private PeakPricing getPeakPricingFor(PricingResponseData pricingData, String categoryId) {
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            Pricing pricing = getPricing(categoryId, pricingData);
            if (pricing != null) {
                return pricing.getPeakPricing();
            }
        }
        return null;
    }

    private void onAllocatingLayoutChange(View view, int left, int top, int right, int bottom,
                                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero-height passes are ignored so the sheet is never sized from an unmeasured layout.
        if (bottom - top > 0) {
            // The result of this call is discarded. The heights below come from allocatingLayout,
            // flexContainer and searchBar.
            titleText.getMeasuredHeight();
            // Peek shows the allocating block plus a 30 margin. The expanded height adds the flex
            // container and the search bar on top of that.
            int peekHeight = allocatingLayout.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.margin_30);
            int expandedHeight = flexContainer.getMeasuredHeight() + peekHeight + searchBar.getMeasuredHeight();
            // An initialised sheet animates from its current peek height. The first layout shows
            // the sheet and animates it instead, unless the sheet was hidden, in which case
            // nothing happens.
            if (isSheetInitialised) {
                animateSheetPeek(bottomSheetBehavior.getPeekHeight(), expandedHeight);
            } else if (!isSheetHidden) {
                showBottomSheet();
                animateSheetTo(peekHeight, expandedHeight);
            }
        }
    }

    private void clearHandlers() {
        // A null token removes every pending callback and message, including wait messages posted
        // by scheduleWaitMessage.
        uiHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
    }

    // Skips the wait messages whose time has already passed and shortens the first pending one.
    private void adjustWaitMessages(int elapsedSeconds, RetryDetails details) {
        if (details.getWaitScreenMessages() != null) {
            for (WaitScreenMessages message : details.getWaitScreenMessages()) {
                int duration = message.getDuration();
                // A message whose duration equals the elapsed time counts as passed. The first
                // message still pending is shortened in place on the shared RetryDetails object,
                // and the loop stops there.
                if (duration > elapsedSeconds) {
                    message.setDuration(duration - elapsedSeconds);
                    return;
                }
                // The index keeps counting from its current value and is not reset here. If every
                // message has passed, it ends up past the last message.
                waitMessageIndex++;
            }
        }
    }

    private LocationData toLocationData(PickupDetails details) {
        LocationData data = new LocationData();
        data.mLatLng = new LatLng(details.getLat(), details.getLng());
        // The address stays unset when empty. The coordinates are always set.
        if (ObjectsUtils.isNotEmpty(details.getAddress())) {
            data.mAddress = details.getAddress();
        }
        return data;
    }

    private void onPeekAnimationUpdate(ValueAnimator animator) {
        // The map's bottom padding follows the sheet's peek height frame by frame, so map content
        // is laid out above the sheet. Padding is only set once the map is ready.
        int peekHeight = (Integer) animator.getAnimatedValue();
        bottomSheetBehavior.setPeekHeight(peekHeight);
        if (mainViewModel2.isMapReady()) {
            olaMapViewModel.setPadding(0, expandedTopPadding, 0, peekHeight);
            olaMapViewModel.setBottomPadding(peekHeight);
        }
    }

    private void resetProgress() {
        progressBar.setProgressWithoutAnim(0);
        progressRunning = false;
        progressIndex = 0;
    }

    private void showSearchBar(LocationDetails details) {
        if (details != null) {
            PickupDetails pickupDetails = details.getPickupDetails();
            if (pickupDetails != null) {
                updateSearchBar(toLocationData(pickupDetails), dropLocationFrom(details));
            }
        }
    }

    private String getReAllotmentText(TrackResponseModel.ReAllotmentDetails details) {
        return details != null ? details.getReAllotmentText() : null;
    }

    private void restartTracking() {
        allocationViewModel.startTracking();
    }

    private void restoreAllocTitle() {
        setAllocTitle(allocTitleText);
        setDefaultDriverImage();
    }

    private void scheduleWaitMessage(int delayMs) {
        uiHandler.postDelayed(() -> advanceWaitMessage(), delayMs);
    }

    private MqttBrokerModel buildBrokerModel(MqttConfig config) {
        // Returns null for a null config. A missing primary or secondary broker leaves that slot
        // unset, and MQTT params are only set when they could be built.
        if (config != null) {
            MqttBrokerModel model = new MqttBrokerModel();
            BrokerData primaryBroker = config.getPrimaryBroker();
            if (primaryBroker != null) {
                BrokerDetails details = new BrokerDetails();
                details.setChannelId(primaryBroker.getChannelId());
                details.setClientId(primaryBroker.getClientId());
                details.setHost(primaryBroker.getHost());
                details.setUid(primaryBroker.getUid());
                details.setCode(primaryBroker.getCode());
                details.setPubTopic(primaryBroker.getPubTopic());
                details.setSubTopic(primaryBroker.getSubTopic());
                details.setPort(primaryBroker.getPort());
                details.setProtocol(primaryBroker.getProtocol());
                model.setPrimaryBroker(details);
            }
            BrokerData secondaryBroker = config.getSecondaryBroker();
            if (secondaryBroker != null) {
                BrokerDetails details = new BrokerDetails();
                details.setHost(secondaryBroker.getHost());
                details.setUid(secondaryBroker.getUid());
                details.setCode(secondaryBroker.getCode());
                details.setPubTopic(secondaryBroker.getPubTopic());
                details.setSubTopic(secondaryBroker.getSubTopic());
                details.setChannelId(secondaryBroker.getChannelId());
                details.setClientId(secondaryBroker.getClientId());
                details.setPort(secondaryBroker.getPort());
                details.setProtocol(secondaryBroker.getProtocol());
                model.setSecondaryBroker(details);
            }
            model.setConnectionRetryCount(config.getConnectionRetryCount());
            model.setBufferMaxDuration(config.getBufferMaxDuration());
            model.setValidTill(config.getValidTill());
            model.setStopConnection(config.getStopConnection());
            model.setMetadata(config.getMetadata());
            MqttParams params = buildMqttParams(config.getMqttParams());
            if (params != null) {
                model.setMqttParams(params);
            }
            return model;
        }
        return null;
    }

    private void onCameraChange(ScreenPoint point) {
        // Camera updates are ignored while the user drags the sheet. Null points and points with
        // equal x and y are ignored too.
        if (!sheetDragging && point != null) {
            float x = point.x;
            float y = point.y;
            if (x != y) {
                updateSheetRange(x, y);
            }
        }
    }

    private void resetAllocationState() {
        demandTimerIndex = 0;
        lastWaitMessageSeconds = 0;
        accumulatedWaitSeconds = 0;
        waitMessageIndex = 0;
        retryCount = 0;
        progressStarted = false;
        allocationState = AllocationState.NA;
        bookingStatus = "NOT_STARTED";
        stockOutDetails = null;
        // Counters and state are reset every time. The views are only switched back to searching
        // when the presenter and its container exist.
        if (allocationPresenter != null && allocationPresenter.getContainer() != null) {
            allocationPresenter.setStep(0);
            allocationPresenter.start();
            allocationPresenter.getContainer().setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitMessage(String title, String subTitle, String headerTitle, String headerSubTitle) {
        // The override DQ message wins only when both its title and message are non-empty. In that
        // case the passed titles and subtitle are ignored.
        if (ObjectsUtils.isNonNull(overrideDqMessage) && ObjectsUtils.isNotEmpty(overrideDqMessage.getTitle())
                && ObjectsUtils.isNotEmpty(overrideDqMessage.getMessage())) {
            setAllocTitle(overrideDqMessage.getTitle());
            updateHeaderText(overrideDqMessage.getMessage(), null);
        } else {
            // An empty title falls back to the generic searching string.
            setAllocTitle(!ObjectsUtils.isNotEmpty(title) ? getResources().getString(R.string.searching) : title);
            if (ObjectsUtils.isNotEmpty(subTitle)) {
                retrySubTitle.setText(subTitle);
                retrySubTitle.setVisibility(View.VISIBLE);
            } else {
                retrySubTitle.setVisibility(View.GONE);
            }
            updateHeaderText(headerTitle, headerSubTitle);
        }
    }

    private UpsellBlockerSheetData getUpsellBlockerSheetData() {
        Map<String, UpsellBlockerSheetData> sheets;
        String key;
        // crossSellFlag chooses between the two sheet maps, each with its own key. The result is
        // null when the chosen map is missing or has no entry for the key.
        if (crossSellFlag) {
            sheets = blockerSheets;
            key = blockerSheetKey;
        } else {
            sheets = blockerSheetData;
            key = blockerSheetKey2;
        }
        return sheets != null ? sheets.get(key) : null;
    }

    private void onSheetPeekUpdate(ValueAnimator animator) {
        // Unlike onPeekAnimationUpdate, this leaves the map padding untouched.
        int peekHeight = (Integer) animator.getAnimatedValue();
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    private void showSearchingState() {
        // Unlike resetAllocationState, this has no null check, so allocationPresenter and its
        // container must already exist.
        allocationPresenter.setStep(0);
        allocationPresenter.start();
        allocationPresenter.getContainer().setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
    }

    private void showReallotmentText(String text) {
        String defaultText = getString(R.string.pip_reallotment_text);
        // An empty text falls back to the default reallotment string.
        String displayText = !ObjectsUtils.isNotEmpty(text) ? defaultText : text;
        reallotmentText.setText(displayText);
    }

    private DefaultCabCategory.UiModel buildCategoryModel(CategoryCrossSellBlockerData categoryCrossSellBlockerData,
                                                          Context context, PricingResponseData pricingResponseData) {
        DefaultCabCategory.UiModel model = new DefaultCabCategory.UiModel();
        String categoryId = null;
        List<CategoriesData> categoriesDataList = categoryCrossSellBlockerData.getCategoriesData();
        CategoriesData categoriesData = null;
        // Only the first category of the cross-sell data is used.
        if (ObjectsUtils.isNotEmptyList(categoriesDataList)) {
            categoriesData = categoriesDataList.get(0);
        }
        if (ObjectsUtils.isNonNull(categoriesData)) {
            categoryId = categoriesData.getId();
        }

        // Without a category id the model is returned with none of its fields set here.
        if (ObjectsUtils.isNotEmpty(categoryId) && ObjectsUtils.isNonNull(categoriesData)) {
            model.q = categoriesData.isRetryEnabled();
            if (ObjectsUtils.isNotEmpty(categoriesData.getDisplayName())) {
                model.y = categoriesData.getDisplayName();
                model.J = true;
            }
            MerchandisingCategoryData merchandisingCategoryData = categoryCrossSellBlockerData.getMerchandisingCategoryData();
            String pathForScreenDensity = merchandisingCategoryData != null
                    ? merchandisingCategoryData.getImageBaseUrl() : null;
            MerchandisingData merchandisingData = getMerchandising(categoryId, merchandisingCategoryData);
            model.D = ObjectsUtils.isNonNull(merchandisingData) ? merchandisingData.getDisplayText() : "";

            Pricing pricing = getPricing(categoryId, pricingResponseData);
            if (pricing != null) {
                PricingMerchandisingData pricingMerchandising = pricing.getPricingMerchandisingData();
                if (pricingMerchandising != null) {
                    model.E = pricingMerchandising.getDisplayText();
                }
                CategoryFare fare = getFare(categoryId, pricingResponseData);
                if (fare != null) {
                    model.F = FareTextKt.getFareText(fare, isFareRounded());
                    model.B = FareTextKt.getFareStrikeText(fare, isFareRounded());
                }
                // The info icon is only attached when a default fare breakup exists.
                model.s = AllocationDataHelper.getDefaultFareBreakUp(pricing) != null;

                if (model.s) {
                    model.g = ContextCompat.getDrawable(context, R.drawable.icr_info);
                }
            }
            model.f = CabImageUtils.loadCategoryDrawableReversed(categoriesData.getId(), categoryCrossSellBlockerData.getAssetsBundleName(), context);
            model.r = categoriesData.isBannerEnabled();
            String eta = AllocationDataHelper.getDiscoveryEta(categoryId, categoryCrossSellBlockerData.getDiscoveryData());
            model.z = ObjectsUtils.isNotEmpty(eta) ? eta : "";
            HashMap<String, String> featureTemplate = categoryCrossSellBlockerData.getFeatureTemplate();
            if (ObjectsUtils.isNotEmptyMap(featureTemplate)) {
                String templateType = featureTemplate.get(categoryId);
                ArrayList<OptionModel> optionModels = new ArrayList<>();
                // The merchandise template uses only features tagged category_panel that have both
                // a base URL and an icon URL. Any other template type takes the helper's stock
                // feature images.
                if ("merchandise".equalsIgnoreCase(templateType) && ObjectsUtils.isNonNull(merchandisingData)) {
                    ArrayList<FeaturesItem> merchandisingFeatures = merchandisingData.getFeatures();
                    String baseUrl = null;
                    if (ObjectsUtils.isNonNull(merchandisingCategoryData)) {
                        baseUrl = merchandisingCategoryData.getImageBaseUrl();
                    }
                    if (ObjectsUtils.isNotEmptyList(merchandisingFeatures)) {
                        for (FeaturesItem item : merchandisingFeatures) {
                            if ("category_panel".equalsIgnoreCase(item.getTag())
                                    && ObjectsUtils.isNotEmpty(baseUrl) && ObjectsUtils.isNotEmpty(item.getIconUrl())) {
                                OptionModel option = new OptionModel(AllocationDataHelper.buildDensityUrl(baseUrl, item.getIconUrl()), item.getText(), templateType);
                                optionModels.add(option);
                            }
                        }
                    }
                } else {
                    optionModels = AllocationDataHelper.getFeatureImages(templateType);
                }

                // The option list is only set when at least one option was built.
                if (optionModels.size() > 0) {
                    model.n = optionModels;
                }
            }
            Map<String, ArrayList<String>> categoryFeatureTemplates = categoryCrossSellBlockerData.getCategoryFeatureTemplates();
            if (ObjectsUtils.isNotEmptyMap(categoryFeatureTemplates)
                    && ObjectsUtils.isNotEmptyList(categoryFeatureTemplates.get(categoryId))) {
                model.o = categoryFeatureTemplates.get(categoryId);
            }
            // categoryId and categoriesData are reassigned above and so are not effectively final.
            // These copies let the lambda capture them.
            String selectedCategoryId = categoryId;
            CategoriesData selectedCategory = categoriesData;
            model.j = sectionType ->
                    onCategorySelected(pricing, selectedCategoryId, selectedCategory, merchandisingData, pathForScreenDensity, sectionType);
            Tags tags = AllocationDataHelper.getCategoryTags(categoryId, pricingResponseData);
            String energyType = null;
            boolean isPoiPricing = false;
            boolean hasCoupon = false;
            boolean hasSteadyEta = false;
            if (ObjectsUtils.isNonNull(tags)) {
                isPoiPricing = tags.getPass();
                hasSteadyEta = tags.getSelect();
                hasCoupon = tags.getCoupon();
                energyType = tags.getPeakType();
            }
            int dynamicPriceResource = 0;
            // Only the "lean" peak type gets the surge icon. Any other type leaves the drawable
            // null.
            if ("lean".equalsIgnoreCase(energyType)) {
                dynamicPriceResource = R.drawable.icr_surge;
            }
            model.e = dynamicPriceResource == 0 ? null : ContextCompat.getDrawable(context, dynamicPriceResource);
            model.u = hasCoupon;
            model.v = isPoiPricing;
            model.G = energyType;
            model.x = hasSteadyEta;
            model.b = categoriesData.getId();
            model.a = AllocationDataHelper.getBannerColor(categoryId, categoryCrossSellBlockerData.getNewBannerColorCodes());
        }
        return model;
    }
}
