package yoda.rearch.allocation.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.ixtatix.mapsorchestrator.layer.models.MapElement;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PictureInPicture;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import daltetia.cabcategory.SectionType;
import daltetia.search.track.TrackSearchBar;
import daltetia.utils.CabImageUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.RetryElements;
import yoda.booking.model.StockOutDetails;
import yoda.extensions.FragmentExtensionsKt;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentData;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationDataHelper;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.analytics.BidAnalytics;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.BookingFailureBlock;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.PickupDetails;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.bidding.BidDecision;
import yoda.rearch.models.bidding.BiddingActionResponse;
import yoda.rearch.models.bidding.DriverBidList;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Screen shown while a booking is being allocated. It drives retry and stock-out cards,
 * payment-status dialogs, driver bids, the pickup marker and demand timers.
 */
public class BookingAllocationFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener, FareDetailsCard.RateCardListener,
        FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {
    private OlaProgressBar progressBar;
    private RecyclerView bidsRecyclerView;
    private BottomSheetMessageDialog retryDialog;
    private Handler uiHandler;
    private OMarkerView pickupMarker;
    private BidsAdapter adapter;
    private String bookingStatus;
    private LocationData pickupLocation;
    private int allocatedEta;
    private BottomSheetBehavior bottomSheetBehavior;
    private ConstraintLayout rootLayout;
    private ConstraintLayout flexContainer;
    private BottomSheetMessageDialog paymentStatusDialog;
    private OlaMapViewModel olaMapViewModel;
    private StockOutDetails stockOutDetails;
    private BottomSheetMessageDialog errorSheet;
    private BookingAllocationFragment2 tripController;
    private AllocationViewModel allocationViewModel;
    private MainActivityViewModel mainViewModel2;
    private TextSwitcher retryTitleSwitcher;
    private TextView retrySubTitle;
    private FareExpiryDialog allocationCardView;
    private PaymentData paymentData;
    private LottieAnimationView animationView;
    private List<DemandTimer> demandTimers;
    private View allocationView;
    private Handler demandTimerHandler;
    private boolean demandTimerEnabled;
    private ConstraintLayout retryCardsContainer;
    private TextView headerView;
    private TextView pipStockOutSubtext;
    private View pickupMarkerView;
    private ImageView pipImage;
    private RetryElements retryElements;
    private ImageView arrowImage;
    private View pipOverlay;
    private ValueAnimator bounceAnimator;
    private ArrayList<DriverBidList> biddingPrices;
    private FrameLayout buttonContainer;
    private ValueAnimator sizeAnimator;
    private AllocationState allocationState;
    private boolean demandTimersStarted;
    private OLayer mapLayer;
    private boolean flexLayoutEnabled;
    private String bookingStateName;
    private String crossSellCategoryName;
    private String imageBaseUrl;
    private MerchandisingData merchandisingData;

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
     * STOCK_OUT is entered when the retry count drops to zero or below, and the state's name is
     * sent with the retry-dialog analytics.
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

    /**
     * Shows the primary and secondary fare break-ups under the "stock_out" source tag.
     * categoriesData must not be null.
     */
    private void showStockOutFareDetails(Pricing pricing, String categoryId, CategoriesData categoriesData,
            MerchandisingData data, String subText, SectionType sectionType) {
        FareBreakUp fareBreakUp = AllocationDataHelper.getPrimaryFareBreakUp(pricing);
        FareBreakUp secondaryFareBreakUp = AllocationDataHelper.getSecondaryFareBreakUp(pricing);
        showFareDetails(categoryId, SectionType.ALLOCATION, fareBreakUp, secondaryFareBreakUp,
                categoriesData.getDisplayName(), data, subText, "stock_out");
    }

    /**
     * TextSwitcher.setText swaps views and plays its in/out animation on every call, so an
     * unchanged title is skipped. A null title leaves the current one. The current view must be a
     * TextView.
     */
    private void updateRetryTitle(String title) {
        String currentTitle = ((TextView) retryTitleSwitcher.getCurrentView()).getText().toString();
        if (title != null && !currentTitle.equals(title)) {
            retryTitleSwitcher.setText(title);
        }
    }

    /**
     * Handler.postDelayed takes the delay in milliseconds; 0 runs on the next loop of the
     * handler's thread.
     */
    private void scheduleDemandTimer(int delay) {
        demandTimerHandler.postDelayed(() -> showNextDemandTimer(), delay);
    }

    /**
     * A null pickup or drop leaves that side of the model unset.
     */
    private TrackSearchBar.UiModel buildTrackSearchUiModel(LocationData pickup, LocationData drop) {
        TrackSearchBar.UiModel model = new TrackSearchBar.UiModel();
        if (pickup != null) {
            TrackSearchBar.UiModel.Info info = new TrackSearchBar.UiModel.Info();
            info.address = pickup.getDisplayAddress();
            model.pickup = info;
        }
        if (drop != null) {
            TrackSearchBar.UiModel.Info info = new TrackSearchBar.UiModel.Info();
            info.address = drop.getDisplayAddress();
            model.drop = info;
        }
        return model;
    }

    private void resetBackPress() {
        handleBackPress(false);
    }

    /**
     * The colour is applied only while a context is available, so calls made after detach do
     * nothing.
     */
    private void runWithStatusBarColor(int statusBarColor) {
        FragmentExtensionsKt.runIfContextAvailable(this, () -> setStatusBarColor(statusBarColor));
    }

    /**
     * The list is always replaced, but the timer chain is posted only once. Later calls just swap
     * the list that showNextDemandTimer reads. Nothing here resets demandTimersStarted.
     */
    private void startDemandTimers(List<DemandTimer> demandTimers) {
        this.demandTimers = demandTimers;
        if (!demandTimersStarted) {
            demandTimersStarted = true;
            scheduleDemandTimer(0);
        }
    }

    /**
     * Exactly one container is observed, chosen by flexLayoutEnabled at call time. Each call adds
     * another listener.
     */
    private void addLayoutChangeListener() {
        if (flexLayoutEnabled) {
            flexContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom) -> onFlexLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom));
        } else {
            rootLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom) -> onRootLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom));
        }
    }

    /**
     * Only the first usable pickup is taken; once pickupLocation is set, later models are ignored.
     * A latitude or longitude of exactly 0.0 counts as absent, so a point on the equator or the
     * prime meridian is skipped.
     */
    private void updatePickupLocation(RetryModel model) {
        if (pickupLocation == null && model.getLocationDetails() != null) {
            PickupDetails pickupDetails = model.getLocationDetails().getPickupDetails();
            if (pickupDetails != null && pickupDetails.getLat() != 0.0 && pickupDetails.getLng() != 0.0) {
                LocationData data = new LocationData();
                data.mLatLng = new LatLng(pickupDetails.getLat(), pickupDetails.getLng());
                pickupLocation = data;
                showPickupMarker();
                if (pickupLocation != null) {
                    if (mainViewModel2.isOlaMapActive()) {
                        // When this map is active, the marker and camera go only through
                        // olaMapViewModel, and nothing is added to mapLayer.
                        olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder("allocation_pickup_marker",
                                MarkerType.PICKUP).setPosition(pickupLocation.getLatLng()).build());
                        olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                                .setTarget(pickupLocation.getLatLng()).build());
                    } else {
                        // Two markers go onto mapLayer here: a view marker built from
                        // pickupMarkerView with map rotation disabled, then an elevated bitmap
                        // marker. Only the second is kept in pickupMarker. notifyAdded runs on the
                        // previously stored marker, if any, before it is replaced.
                        mapLayer.addMarker(new OMarkerViewOptions().withLatLng(pickupLocation.getLatLng())
                                .setDisableMapRotation(true).withView(pickupMarkerView));
                        MapElement marker = pickupMarker;
                        if (marker != null) {
                            marker.notifyAdded();
                        }
                        OMarkerViewOptions options = new OMarkerViewOptions()
                                .withLatLng(new LatLng(pickupLocation.getLatLng().latitude,
                                        pickupLocation.getLatLng().longitude));
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                com.lorvinor.customer.R.drawable.ic_pickup);
                        // requireContext throws IllegalStateException when the fragment is
                        // detached, so this method must run while attached; the requireNonNull
                        // after it cannot fail.
                        Context context = requireContext();
                        Objects.requireNonNull(context);
                        OMarkerViewOptions elevatedOptions = options.withElevatedBitmap(bitmap, context, 4);
                        pickupMarker = mapLayer.addMarker(elevatedOptions);
                    }
                }
            }
        }
    }

    /**
     * Re-reads the booking status LiveData as it is now, which may be null.
     */
    private void refreshAllocationStatus() {
        handleAllocationStatus((String) allocationViewModel.getRideService().getBookingStatus().getValue());
    }

    /**
     * When the category data is null, imageBaseUrl keeps its previous value, but
     * buildMerchandisingData is still called with null.
     */
    private void updateMerchandisingData(CategoryCrossSellBlockerData blockerData, String categoryId) {
        MerchandisingCategoryData merchandisingCategoryData = blockerData.getMerchandisingCategoryData();
        if (merchandisingCategoryData != null) {
            imageBaseUrl = merchandisingCategoryData.getImageBaseUrl();
        }
        merchandisingData = buildMerchandisingData(categoryId, merchandisingCategoryData);
    }

    /**
     * 0 is View.VISIBLE, and 8 is View.GONE.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? 0 : 8);
    }

    /**
     * Drives layoutParams.height from fromHeight to toHeight over 500 ms. The callback may be
     * null. ValueAnimator.cancel() also fires onAnimationEnd, so a cancelled run still reaches
     * callback.onAnimationEnd.
     */
    private void animateHeight(View view, int fromHeight, int toHeight, AnimationCallback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimator) {
                int intValue = (Integer) updatedAnimator.getAnimatedValue();
                // The params are assigned back so that the view lays out again on each frame. The
                // view must already have layout params.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = intValue;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationCallback animationCallback = callback;
                if (animationCallback != null) {
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {
                AnimationCallback animationCallback = callback;
                if (animationCallback != null) {
                    animationCallback.onAnimationStart();
                }
            }
        });
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * The status is upper-cased first, so "success" and "SUCCESS" match alike, and a null status
     * throws. IN_PROGRESS and FAILURE show a dialog only while attached and when
     * paymentStatusDialog exists. IN_PROGRESS tracks analytics before that check, while FAILURE
     * tracks only inside it. Any other status falls back to the current booking status.
     */
    private void handlePaymentStatus(String status, String instrumentType, AllocationModel model, String header,
            String text, String ctaText) {
        String upperStatus = status.toUpperCase();
        switch (upperStatus) {
            case "SUCCESS":
                AllocationAnalytics.trackPaymentSuccess();
                AllocationAnalytics.trackPaymentStatus("success", instrumentType);
                handleAllocationSuccess(model);
                break;
            case "IN_PROGRESS":
                AllocationAnalytics.trackPaymentStatus("IN_PROGRESS", instrumentType);
                if (isAdded()) {
                    BottomSheetMessageDialog dialog = paymentStatusDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        // The dialog is dismissed and shown again with a new dismiss action. In
                        // progress, dismissing re-reads the booking status; on failure, dismissing
                        // resets back press.
                        paymentStatusDialog.setDismissAction(() -> refreshAllocationStatus());
                        paymentStatusDialog.showMessage(header, text, ctaText,
                                com.lorvinor.customer.R.drawable.ic_dialog_alert);
                    }
                }
                break;
            case "FAILURE":
                if (isAdded()) {
                    BottomSheetMessageDialog dialog = paymentStatusDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        AllocationAnalytics.trackPaymentStatus("failure", instrumentType);
                        paymentStatusDialog.setDismissAction(() -> resetBackPress());
                        paymentStatusDialog.showMessage(header, text, ctaText,
                                com.lorvinor.customer.R.drawable.ic_dialog_failure);
                    }
                }
                break;
            default:
                handleAllocationStatus((String) allocationViewModel.getRideService().getBookingStatus().getValue());
                break;
        }
    }

    private static void doNothing() {}

    private void showPipGenericError() {
        PictureInPicture.ConfigPipDetails details = getPipConfig();
        if (details != null && details.genericFailure != null) {
            pipOverlay.setVisibility(0);
            arrowImage.setVisibility(4);
            headerView.setText(details.userInputFailure.text);
            pipStockOutSubtext.setText(details.userInputFailure.subText);
            pipImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    com.lorvinor.customer.R.drawable.ic_pip_app_error));
        }
    }

    /**
     * A null or empty text falls back to the reallotment string resource.
     */
    private void showReallotmentText(String text) {
        String string = getString(com.lorvinor.customer.R.string.reallotment_text);
        updateRetryTitle(!ObjectsUtils.isNotEmpty(text) ? string : text);
    }

    /**
     * Any running size animation is cancelled first, so only one animator drives the size at a
     * time. 150 ms, linear.
     */
    private void animateSize(int from, int to) {
        ValueAnimator animator = sizeAnimator;
        if (animator != null) {
            animator.cancel();
        }
        (sizeAnimator = ValueAnimator.ofInt(from, to)).setInterpolator(new LinearInterpolator());
        sizeAnimator.setDuration(150L);
        sizeAnimator.addUpdateListener(updatedAnimator -> onSizeAnimationUpdate(updatedAnimator));
        sizeAnimator.start();
    }

    /**
     * The subtitle is cleared even when details is null; title and image change only when details
     * are present.
     */
    private void showAuthProgress(AuthDetails details) {
        if (details != null) {
            updateRetryTitle(details.getAuthProgressText() != null ? details.getAuthProgressText()
                    : getString(com.lorvinor.customer.R.string.auth_progress_text));
            animationView.setImageResource(com.lorvinor.customer.R.drawable.ic_auth_in_progress);
        }
        retrySubTitle.setText("");
    }

    /**
     * Only IN_PROGRESS and FAILURE get dialog texts. Every other status passes nulls, which
     * handlePaymentStatus never shows. The instrument type falls back to "" when the selected
     * instrument, its instrument or its attributes are null.
     */
    private void onPaymentStatusReceived(AllocationModel model, String status, PaymentStatusResponse response) {
        DebugLogKt.logDebug("RazorpayManager", "Payment status call response status: " + status);
        InstrumentItem selectedInstrument = (InstrumentItem) allocationViewModel.getRideService()
                .getSelectedInstrument().getValue();
        Instrument mInstrument;
        InstrumentAttributes attributes;
        String defaultInstrumentType;
        if (selectedInstrument != null && (mInstrument = selectedInstrument.mInstrument) != null
                && (attributes = mInstrument.attributes) != null) {
            defaultInstrumentType = attributes.defaultInstrumentType;
        } else {
            defaultInstrumentType = "";
        }
        String upperStatus = status.toUpperCase();
        String header;
        String text;
        String ctaText;
        if (!upperStatus.equals("IN_PROGRESS")) {
            if (!upperStatus.equals("FAILURE")) {
                header = null;
                text = null;
                ctaText = null;
            } else {
                header = getString(com.lorvinor.customer.R.string.payment_failed);
                text = getString(com.lorvinor.customer.R.string.payment_fail_message);
                ctaText = getString(com.lorvinor.customer.R.string.ok);
                // On failure, each field of bookingFailureBlock that is not null replaces its
                // default on its own. A block with only a header keeps the default text and button
                // label.
                BookingFailureBlock bookingFailureBlock = model.bookingFailureBlock;
                if (bookingFailureBlock != null) {
                    if (bookingFailureBlock.getHeader() != null) {
                        header = model.bookingFailureBlock.getHeader();
                    }
                    if (model.bookingFailureBlock.getSubText() != null) {
                        text = model.bookingFailureBlock.getSubText();
                    }
                    if (model.bookingFailureBlock.getCtaText() != null) {
                        ctaText = model.bookingFailureBlock.getCtaText();
                    }
                }
            }
        } else {
            header = getString(com.lorvinor.customer.R.string.payment_in_progress_header);
            text = getString(com.lorvinor.customer.R.string.payment_in_progress_text);
            ctaText = getString(com.lorvinor.customer.R.string.ok);
            // On in-progress, the sheet header and subheader replace the defaults only when
            // non-empty. The button label always stays the "ok" resource.
            if (response != null) {
                PaymentStatusSheet paymentStatusSheet = response.paymentStatusSheet;
                if (paymentStatusSheet != null) {
                    if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getHeader())) {
                        header = paymentStatusSheet.getHeader();
                    }
                    if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getSubheader())) {
                        text = paymentStatusSheet.getSubheader();
                    }
                }
            }
        }
        handlePaymentStatus(status, defaultInstrumentType, model, header, text, ctaText);
    }

    private void showPipDetails(String header, String subText) {
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(subText)) {
            showPipGenericError();
        }
        pipOverlay.setVisibility(0);
        arrowImage.setVisibility(0);
        headerView.setText(header);
        pipStockOutSubtext.setText(subText);
        // The image follows the booking's category and stays unchanged when there is no booking
        // data.
        BookingData data = allocationViewModel.getBookingData();
        if (data != null) {
            pipImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    CabImageUtils.getCabImage(data.getCategoryId())));
        }
    }

    /**
     * allocatedEta is taken only while the status is NOT_STARTED and only while it is still 0. 0
     * means unset, so a reported ETA of 0 keeps being replaced by later models. bookingStatus must
     * not be null here.
     */
    private void handleAllocationDetails(RetryModel model) {
        if (bookingStatus.equals("NOT_STARTED")) {
            if (allocatedEta == 0) {
                allocatedEta = model.getAllocatedEta();
            }
            showLocationDetails(model.getLocationDetails());
        }
        updatePickupDetails(model);
    }

    /**
     * Timers start only with a non-empty list and only while demandTimerEnabled is true.
     */
    private void onDemandTimersUpdated(List<DemandTimer> list) {
        if (ObjectsUtils.isNotEmptyList(list) && demandTimerEnabled) {
            startDemandTimers(list);
        }
    }

    /**
     * The loader is hidden even for a null event. Analytics are attributed by the last recorded
     * bid decision. A new error sheet is created for every error.
     */
    private void handleBidActionError(Event<HttpsErrorCodes> event) {
        hideLoader();
        if (event != null) {
            HttpsErrorCodes codes = event.getContent();
            if (codes != null) {
                if (allocationViewModel.getBidAction().getValue() != null) {
                    String decision = (String) ((Event) allocationViewModel.getBidAction().getValue()).getContent();
                    if (BidDecision.REJECT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidRejectResponse(codes.status, codes.getMessage());
                    } else if (BidDecision.ACCEPT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptResponse(codes.status, codes.getMessage());
                    }
                }
                (errorSheet = new BottomSheetMessageDialog(getActivity(), true))
                        .showMessageWithImage(codes.getHeader(), codes.getText(), codes.ctaText, codes.imageUrl,
                        com.lorvinor.customer.R.drawable.ic_dialog_failure);
                // Dismissing the error sheet triggers no further action.
                errorSheet.setDismissAction(() -> doNothing());
            }
        }
    }

    /**
     * Unlike handlePaymentStatus, this assumes paymentStatusDialog is not null.
     */
    private void dismissAllocationDialog() {
        paymentStatusDialog.dismiss();
        handleBackPress(false);
    }

    /**
     * Second action: clears the pending task, cancels with reason "user_retry_cancel", dismisses
     * the dialog and closes allocation. First action: stops the retry flow and resets retry state
     * before any restart. It restarts only when not dismissed and no payment is pending; otherwise
     * it shows the blocker sheet tagged "stockout".
     */
    private void showRetryDialog(boolean cancelable) {
        (retryDialog = new BottomSheetMessageDialog(getContext(), true))
                .showTwoActionMessage(getString(com.lorvinor.customer.R.string.allocation_failed),
                getString(com.lorvinor.customer.R.string.unable_to_find_a_partner),
                getString(com.lorvinor.customer.R.string.retry_text),
                getString(com.lorvinor.customer.R.string.cancel_booking),
                com.lorvinor.customer.R.drawable.ic_dialog_failure);
        retryDialog.setActionListener(new BottomSheetMessageDialog.ActionListener() {
            @Override
            public void onSecondAction() {
                BookingAllocationFragment.accessClearPendingTask(BookingAllocationFragment.this);
                BookingAllocationFragment.accessCancelBooking(BookingAllocationFragment.this, "user_retry_cancel", "");
                BookingAllocationFragment.accessRetryDialog(BookingAllocationFragment.this).dismiss();
                BookingAllocationFragment.accessCloseAllocation(BookingAllocationFragment.this);
            }

            @Override
            public void onFirstAction() {
                // 4 is BottomSheetBehavior.STATE_COLLAPSED, and 8 is View.GONE.
                bottomSheetBehavior.setState(4);
                BookingAllocationFragment.accessCollapseImage(BookingAllocationFragment.this).setVisibility(8);
                AllocationAnalytics.trackRetryAction("try_again_cta",
                        BookingAllocationFragment.accessAllocationState(BookingAllocationFragment.this).name());
                BookingAllocationFragment.accessStopRetryFlow(BookingAllocationFragment.this);
                BookingAllocationFragment.accessResetRetryState(BookingAllocationFragment.this);
                if (!BookingAllocationFragment.accessIsDismissed(BookingAllocationFragment.this)
                        && !BookingAllocationFragment.accessIsPaymentPending(BookingAllocationFragment.this)) {
                    BookingAllocationFragment.accessRestartBooking(BookingAllocationFragment.this);
                    showPickupMarker();
                } else {
                    BookingAllocationFragment fragment = BookingAllocationFragment.this;
                    fragment.showBlockerSheet(BookingAllocationFragment.accessBlockerSheet(fragment), "stockout");
                }
            }
        });
        retryDialog.setCancelable(!cancelable);
    }

    /**
     * Ignored until retryElements is set. A positive count shows the retry cards. Zero or a
     * negative count moves the state to STOCK_OUT.
     */
    private void onRetryCountUpdated(int retryCount) {
        RetryElements elements = this.retryElements;
        if (elements != null) {
            if (retryCount > 0) {
                showRetryCards(elements.getTitle(), this.retryElements.getSubTitle(), getAllocationTitle(),
                        getAllocationSubtitle());
            } else {
                updateAllocationState(allocationState = AllocationState.STOCK_OUT);
            }
        }
    }

    /**
     * A null RetryDetails, or the feature being off, leaves any running timer chain as it is.
     */
    private void onRetryDetailsUpdated(RetryDetails details) {
        if (details != null && demandTimerEnabled) {
            startDemandTimers(details.getDemandTimers());
        }
    }

    /**
     * Nothing happens without response content and a recorded bid decision. On reject, the
     * selected bid is removed from the local list, and the count and adapter are refreshed. When
     * the list empties, it is hidden and the animation shown. On accept, the list is hidden
     * straight away.
     */
    private void handleBidActionResponse(Event<BiddingActionResponse> event) {
        if (event != null) {
            BiddingActionResponse response = event.getContent();
            if (response != null) {
                hideLoader();
                if (allocationViewModel.getBidAction().getValue() != null) {
                    String decision = (String) ((Event) allocationViewModel.getBidAction().getValue()).getContent();
                    if (BidDecision.REJECT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidRejectResponse(response.getStatus(), response.getHeader());
                        DriverBidList selectedBid = allocationViewModel.selectedBid;
                        if (selectedBid != null) {
                            // Removal relies on DriverBidList equality. If the selected bid is not
                            // in the list, nothing is removed, but the count and adapter are still
                            // refreshed.
                            biddingPrices.remove(selectedBid);
                            refreshBidsCount();
                            adapter.updateBids(biddingPrices);
                            if (biddingPrices.size() == 0) {
                                bidsRecyclerView.setVisibility(8);
                                animationView.setVisibility(0);
                            }
                        }
                    } else if (BidDecision.ACCEPT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptResponse(response.getStatus(), response.getHeader());
                        setBidsSheetState(0);
                        bidsRecyclerView.setVisibility(8);
                        animationView.setVisibility(0);
                    }
                }
            }
        }
    }

    // 2048 is AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
    private static void sendContentChangedEvent(View view) {
        AccessibilityUtils.getAccessibilityManager(view.getContext())
                .sendAccessibilityEvent(AccessibilityEvent.obtain(2048));
    }
}
