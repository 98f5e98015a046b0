package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.models.CommunicationItem;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.AlertHelper;
import com.lorvinor.customer.utils.StringUtils;
import daltetia.cabcategory.CabCategoryModel;
import daltetia.confirmation.ConfirmationPanel;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.parceler.Parcels;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseController;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.FareFetchTracker;
import yoda.rearch.category.cityrides.viewmodel.CityRidesViewModel;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryViewModel;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.fare.PricingNudgeCard;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.CtaDetail;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.pricing.FareBreakup;
import yoda.rearch.models.pricing.PricingNudge;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.navigation.core.data.Destination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.paymentsdkhelper.PaymentSdkHelper;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.BottomSheetWithSwitchDialog;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener,
        DateTimePickerListener, FareDetailsCard.RateCardListener, BackPressListener,
        ConnectivityListener, SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener,
        FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.SoftBlockListener,
        BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    private TextSwitcher titleSwitcher;
    private int bottomMarginPx;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private ArrayList<LocationData> wayPoints;
    private CategoryInfo selectedCategoryInfo;
    private String fareDialogSubtitle;
    private FareExpiryDialog fareExpiryDialog;
    private View rootView;
    private CategoryAnalytics categoryAnalytics;
    private CustomerSession customerSession;
    private ArrayList<CommunicationItem<Campaign>> campaigns;
    private String fareContext;
    private PaymentManager paymentManager;
    private ConfirmationPanel confirmationPanel;
    private BfseController bfseController;
    private BookingSearchBar.UiModel searchBarModel;
    private BottomSheetWithSwitchDialog switchDialog;
    /**
     * Null while a fare fetch dialog is open and no result has been recorded.
     */
    private Boolean fareDialogResult;
    private SheetState sheetState;
    private BottomSheetDialog bottomSheetDialog;
    private RideServiceViewModel rideServiceViewModel;
    private BannerStrip bannerStripView;
    private DataManager dataManager;
    private OlaMapViewModel mapViewModel;
    private CategoryViewModel categoryViewModel;
    private AlertHelper alertHelper;
    private boolean initialized;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private OutstationCategoryModel outstationCategoryModel;
    private InsufficientWalletBalanceBlocker walletBlocker;
    private View cardView;
    private int campaignRequestCount;
    private ImageView chevronView;
    /**
     * Starts as an empty string rather than null, as does bookingId, so the equality checks on
     * them do not need a null guard.
     */
    private String serviceType = "";
    /**
     * -1 means no selection. The same holds for pendingIndex.
     */
    private int selectedIndex = -1;
    private String bookingId = "";
    private int pendingIndex = -1;
    private String couponCode = null;
    private String pendingSubtitle = null;
    private List<ValueAnimator> animators = new ArrayList<>();
    /**
     * When greater than 0, the offer title uses the wide layout with a chevron.
     */
    private int activeAnimations = 0;
    private Runnable delayedTask;
    private DialogInterface.OnDismissListener fareDialogDismissListener;
    private PromoSheet.Callback promoCallback;
    private final DialogInterface.OnDismissListener sheetDismissListener;

    private enum SheetState {
        minimize,
        maximize
    }

    // Runs the delayed task on the root view after 100 ms.
    private boolean postDelayedTask() {
        return rootView.postDelayed(delayedTask, 100L);
    }

    // Stores the new campaigns and tells whether they differ from the previous ones.
    private boolean updateCampaigns(ArrayList<CommunicationItem<Campaign>> list) {
        // The incoming list must not be null. On the first call the stored list is null, so the
        // result is always true.
        boolean equals = list.equals(campaigns);
        campaigns = list;
        return !equals;
    }

    private void onRefreshEvent(Boolean event) {
        updatePaymentInstrument(getRideTypeLabel());
    }

    /**
     * Does nothing for a null booking id or "bike_package". The book-for-someone-else flow is used
     * only when the config provides it and the user is not a corporate user. Otherwise the switch
     * dialog is used.
     */
    private void onProfileSwitchClicked() {
        categoryAnalytics.trackProfileSwitchTap();
        String bookingId = this.bookingId;
        if (bookingId != null && !bookingId.equals("bike_package")) {
            if (dataManager.getConfig().getBookForSomeoneElse() != null && !isCorpUser()) {
                bfseController.setOnProfileSelected(selection -> applyCityChange(selection));
                bfseController.show(true, "manual", "Category");
            } else {
                switchDialog = BottomSheetWithSwitchDialog.newInstance(selection -> applyCityChange(selection));
                getChildFragmentManager().q()
                        .s(R.id.sub_container, switchDialog, BottomSheetWithSwitchDialog.fragmentTag())
                        .h(BottomSheetWithSwitchDialog.fragmentTag()).i();
            }
        }
    }

    private void showFareDetails(FareBreakup fareBreakup, FareBreakup previousFareBreakup, CabCategoryModel categoryModel) {
        CategoryInfo info = selectedCategoryInfo;
        FareDetailsCard fareDetailsCard = new FareDetailsCard(getActivity(), fareBreakup, previousFareBreakup, this,
                info != null ? info.categoryName : "", fareContext, categoryViewModel.getCategoryFare(bookingId),
                categoryViewModel.getFareInfo(), categoryModel, (String) rideServiceViewModel.getFareLabelLive().f(),
                rideServiceViewModel.getBookingContext(), this);
        fareDetailsCard.build();
        View view = fareDetailsCard.getView();
        showBottomSheet(view, false, null);
        PaymentUtils.prepareSheetView(view);
    }

    /**
     * Resizes the view over 200 ms. A positive target grows it from 1 px up to the target. A
     * target of 0 shrinks it from its measured height and then sets it to GONE. A call whose
     * target already equals the current height does nothing, so repeated calls with the same
     * target start no new animation.
     */
    private void animateHeight(final View view, final int targetHeight) {
        if (targetHeight == view.getHeight()) {
            return;
        }

        final int startHeight = (targetHeight > 0) ? targetHeight : view.getMeasuredHeight();
        if (targetHeight > 0) {
            // The view starts at 1 px before it is made visible, so the first frame does not show
            // it at full height.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
        }

        Animation expandAnim = new Animation() {
            @Override
            protected void applyTransformation(float fraction, Transformation transformation) {
                if (targetHeight > 0) {
                    // Grow example: with a target of 120 px at fraction 0.5, the height is 60 px.
                    view.getLayoutParams().height = (int) (startHeight * fraction);
                    view.requestLayout();
                } else {
                    // On the last frame the view is hidden rather than given height 0. The next
                    // grow resets the height to 1 before showing the view again.
                    if (fraction == 1) {
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                    } else {
                        // Shrink example: with a measured height of 80 px at fraction 0.25, the
                        // height is 80 - 20 = 60 px.
                        view.getLayoutParams().height = startHeight - ((int) (startHeight * fraction));
                        view.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expandAnim.setInterpolator(new AccelerateInterpolator());
        expandAnim.setFillEnabled(true);
        // Fill-after keeps the final frame applied once the animation ends.
        expandAnim.setFillAfter(true);
        expandAnim.setDuration(200);
        view.startAnimation(expandAnim);
    }

    private boolean isDailyType(String serviceType) {
        return "daily".equalsIgnoreCase(serviceType);
    }

    private void handleMapEvent(LocationLabel label) {
        onMapEvent(label);
    }

    /**
     * The daily type clears the pricing data and shows loading. Every other type shows the blocker
     * sheet instead.
     */
    private void applyCityChange(String cityName) {
        showConfirmationSheet(cityName);
        updatePaymentInstrument(getRideTypeLabel());
        if(isDailyType(serviceType)) {
            categoryViewModel.getPricingDataLive().r(null);
            categoryViewModel.setLoading(true);
        }else{
            categoryViewModel.showBlockerSheet();
        }
    }

    /**
     * The nudge is shown only when it has text, info values and CTA text. If any is missing,
     * nothing is shown or tracked.
     */
    private void showPricingNudge(String categoryId) {
        PricingNudge nudge = categoryViewModel.getPricingNudge(categoryId);
        if (ObjectsUtils.isNotNull(nudge) && !TextUtils.isEmpty(nudge.getText()) && ObjectsUtils.hasValues(nudge.getInfo())
                && !TextUtils.isEmpty(nudge.getCtaText())) {
            View view = new PricingNudgeCard(getActivity(), nudge, () -> resetCategoryState()).getView();
            showBottomSheet(view, false, sheetDismissListener);
            PaymentUtils.prepareSheetView(view);
            categoryAnalytics.trackPricingNudgeShown();
        }
    }

    /**
     * Has an effect only while the sheet is showing. It clears the title and makes the fare dialog
     * and sheet dismissible by cancel and by an outside touch.
     */
    private void resetFareDialog() {
        if (bottomSheetDialog.isShowing()) {
            fareExpiryDialog.setTitle("");
            fareExpiryDialog.setSubtitle(fareDialogSubtitle);
            fareExpiryDialog.setDismissible(true);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * A present model is expected to carry a non-null drop location.
     */
    private boolean hasDropAddress() {
        BookingSearchBar.UiModel model = this.searchBarModel;
        return model != null && ObjectsUtils.isNotEmpty(model.dropLocation.address);
    }

    /**
     * With no bottom sheet showing, reasons from any source other than the corporate dialog sheet
     * start the corporate payment at once. While a sheet is showing, the only effect is to record
     * whether reasons were picked. Null reasons clear that record.
     */
    private void onCorpReasonsChanged(CorpReasons reasons) {
        if (!isBottomSheetShowing() && reasons != null) {
            if (!"bottom_sheet_with_corp_dialog".equalsIgnoreCase(reasons.source)) {
                startBookingPayment("corporate", reasons);
            }
        } else if (reasons != null) {
            rideServiceViewModel.corpReasonsSelected = true;
        } else {
            rideServiceViewModel.corpReasonsSelected = false;
        }
    }

    /**
     * This cast is only valid while the category view model is the outstation one. The pre-booking
     * data is used directly, so it must be set before Book is tapped.
     */
    private void onOutstationBookClicked() {
        OutstationCategoryViewModel outstationViewModel = (OutstationCategoryViewModel) this.categoryViewModel;
        String tripType = (String) outstationViewModel.getTripTypeLive().f();
        PreBookingData data = (PreBookingData) rideServiceViewModel.getPreBookingDataLive().f();
        // The absolute difference counts a pickup time in the past the same as one in the future.
        // Example: a pickup 30 minutes away, with an assured lead of 60 minutes, reopens the LEAVE
        // calendar.
        long abs = Math.abs(System.currentTimeMillis() - data.pickupTime);
        long minutesToPickup = TimeUnit.MILLISECONDS.toMinutes(abs);
        boolean isAssured;
        if (outstationViewModel.getSelectedCategory() != null && outstationViewModel.getSelectedCategory().isAssuredCategory) {
            isAssured = true;
        } else {
            isAssured = false;
        }
        if (isAssured && minutesToPickup < outstationViewModel.getAssuredLeadMinutes()) {
            outstationViewModel.getCalendarTypeLiveData().r(CalendarType.LEAVE);
        } else {
            Long returnTime = ObjectsUtils.isNotNull(rideServiceViewModel.getPreBookingDataLive().f())
                    ? ((PreBookingData) rideServiceViewModel.getPreBookingDataLive().f()).returnTime : 0L;
            // A two-way trip with no return time set opens the return picker instead of going on
            // to booking.
            if ("two_way".equalsIgnoreCase(tripType) && returnTime <= 0L) {
                outstationViewModel.getCalendarTypeLiveData().r(CalendarType.RETURN);
            } else {
                Bundle bundle = new Bundle();
                if (ObjectsUtils.isNotNull(outstationViewModel.getManualCouponData())) {
                    bundle.putString("manual_coupon_data", new Gson().toJson(outstationViewModel.getManualCouponData()));
                }
                rideServiceViewModel.getPreBookingDataLive().r(buildPreBookingData(outstationViewModel));
                getNavigator().navigateTo(Destination.OUTSTATION_BOOKING, bundle);
            }
        }
        // Book Now is tracked in every branch, with "NA" for the cities when no outstation model
        // is held.
        OutstationAnalytics.trackBookNow(
                ObjectsUtils.isNotNull(outstationCategoryModel) ? StringUtils.toSafeString(outstationCategoryModel.pickupCity) : "NA",
                ObjectsUtils.isNotNull(outstationCategoryModel) ? StringUtils.toSafeString(outstationCategoryModel.dropCity) : "NA",
                StringUtils.toSafeString(tripType), isAssured, bookingId);
    }

    /**
     * Sets the fetching flag before the sheet is shown. A null fareDialogResult means no choice
     * has been made yet for this fetch.
     */
    private void showFareDialog(String title, String loadingText, String subtitle, String cancelText) {
        (fareExpiryDialog = new FareExpiryDialog(getContext(), this, title, loadingText, subtitle, cancelText, "")).build();
        View view = fareExpiryDialog.getView();
        categoryViewModel.getFetchingFaresLive().r(Boolean.TRUE);
        showBottomSheet(view, true, fareDialogDismissListener);
        PaymentUtils.prepareSheetView(view);
        fareDialogResult = null;
        FareFetchTracker.onFetchStarted();
    }

    private void refreshCampaignBanner() {
        if (confirmationPanel.isAttached()) {
            // Runs only while the confirmation panel is attached, and restarts the request count
            // at 0.
            campaignRequestCount = 0;
            categoryViewModel.fetchCampaignBanner(campaignCountProvider);
        }
    }

    /**
     * A null toggle is read as off.
     */
    private boolean isToggleOn() {
        Boolean value = (Boolean) rideServiceViewModel.getToggleLive().f();
        if (value != null) {
            return value;
        }
        return false;
    }

    /**
     * The session city is updated only when the name and the country are both present. Campaigns
     * and the banner are fetched in either case.
     */
    private void onCityChanged(PickupCity city) {
        if (ObjectsUtils.isNotNull(city) && ObjectsUtils.isNotEmpty(city.getName()) && ObjectsUtils.isNotNull(city.getCountry())) {
            customerSession.setCurrentCity(city.getName());
            customerSession.setCountryDetails(city.getCountry());
        }
        categoryViewModel.fetchCampaigns(campaignProvider);
        // The count is reset before the banner fetch starts.
        campaignRequestCount = 0;
        categoryViewModel.fetchCampaignBanner(campaignCountProvider);
    }

    /**
     * A field other than "pickup" or "drop" navigates with only the source screen set.
     */
    private void onSearchBarClicked(String field) {
        Bundle bundle = new Bundle();
        if ("pickup".equals(field)) {
            if ("rental".equalsIgnoreCase(serviceType)) {
                bundle = SearchNavigator.rentalPickupArgs(pickupLocation);
            } else {
                bundle = SearchNavigator.pickupArgs(pickupLocation);
            }
        } else if ("drop".equals(field)) {
            boolean wayPointsSupported = hasWayPoints();
            ArrayList<LocationData> list;
            // Way-point drop arguments need way-point support and more than one way point. A
            // single way point uses the plain drop arguments.
            if (wayPointsSupported && (list = wayPoints) != null && list.size() > 1) {
                bundle = SearchNavigator.wayPointDropArgs(dropLocation);
            } else {
                bundle = SearchNavigator.dropArgs(dropLocation);
            }
            // These extras are added only for the drop field.
            bundle.putString("service_type", StringUtils.toServiceTypeParam(serviceType));
            bundle.putBoolean("is_way_points_supported", wayPointsSupported);
            bundle.putString("selected_category", bookingId);
            bundle.putParcelable("way_points", Parcels.wrap((ArrayList) rideServiceViewModel.getWayPointsLive().f()));
        }
        bundle.putString("source_screen", "category_screen");
        OLog.log("search bar click " + field);
        getNavigator().navigateTo(Destination.SEARCH, bundle);
    }

    /**
     * Any earlier blocker is dismissed only while the fragment is added. The sheet is chosen in
     * order: the full insufficient-balance sheet, which needs every field and a valid CTA; then
     * the inactive-wallet sheet; then a logged failure and a plain alert.
     */
    private void showInsufficientBalanceBlocker(AllocationFailureResponse response, String rideStatus) {
        if (isAdded()) {
            InsufficientWalletBalanceBlocker walletBlocker = this.walletBlocker;
            if (walletBlocker != null) {
                walletBlocker.dismiss();
            }
        }
        String instrumentId = PaymentSdkHelper.getInstrumentId(response.instrumentType);
        AllocationFailureResponse.InsufficientBalanceData insufficientBalanceData = response.insufficientBalanceData;
        if (insufficientBalanceData != null && response.instrumentType != null
                && insufficientBalanceData.template != null && insufficientBalanceData.insufficientBalance != null
                && insufficientBalanceData.walletBalance != null
                && PaymentSdkHelper.isValidCta(insufficientBalanceData.ctaObject)) {
            categoryViewModel.getWalletTemplateLive().r(insufficientBalanceData.template);
            InsufficientWalletBalanceData data = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(response.instrumentType).tripAmount(getUpfrontFare())
                    .insufficientOmBalanceTemplate(insufficientBalanceData.template)
                    .insufficientOMBalance(insufficientBalanceData.insufficientBalance).rideStatus(rideStatus)
                    .walletBalance(insufficientBalanceData.walletBalance).sufficientBalance((long) getUpfrontFare())
                    .upfrontAmount(getUpfrontFare()).header(response.getHeader()).subHeader(response.getText())
                    .ctaObject(insufficientBalanceData.ctaObject).instrumentId(instrumentId).sourceScreen("category_screen")
                    .build();
            (this.walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(), data, this)).show();
        } else {
            boolean inactiveSheetValid = PaymentSdkHelper.INSTANCE.isSheetValid(response.omInactiveSheet);
            if (inactiveSheetValid) {
                AllocationFailureResponse.InsufficientBalanceData omInactiveSheet = response.omInactiveSheet;
                String header;
                String subHeader;
                Map<String, CtaDetail> ctaObject;
                // If the inactive sheet is null, the blocker is built with null header, subheader
                // and CTA, and the wallet template is left unchanged.
                if (ObjectsUtils.isNotNull(omInactiveSheet)) {
                    categoryViewModel.getWalletTemplateLive().r(omInactiveSheet.template);
                    header = omInactiveSheet.header;
                    subHeader = omInactiveSheet.subHeader;
                    ctaObject = omInactiveSheet.ctaObject;
                } else {
                    ctaObject = null;
                    header = null;
                    subHeader = null;
                }
                InsufficientWalletBalanceData.Builder builder = new InsufficientWalletBalanceData.Builder();
                PaymentManager manager = paymentManager;
                InsufficientWalletBalanceData data = builder
                        .instrumentType(manager != null ? manager.getSelectedInstrumentType() : null)
                        .rideStatus(rideStatus).header(header).subHeader(subHeader).ctaObject(ctaObject)
                        .sourceScreen("category_screen").reason("WALLET_INACTIVE").build();
                (this.walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(), data, this)).show();
            } else {
                InsufficientWalletBalanceBlockerAnalytics.INSTANCE.logBlockerFailure(new Gson().toJson(response));
                AlertHelper alertHelper = this.alertHelper;
                if (alertHelper != null) {
                    alertHelper.showAlert(null, getString(R.string.select_another_pay_mode));
                }
            }
        }
    }

    private void requestCampaigns() {
        categoryViewModel.fetchCampaigns(campaignProvider);
    }

    /**
     * Rental is grouped with outstation here.
     */
    private boolean isIntercityType(String serviceType) {
        return "outstation".equalsIgnoreCase(serviceType)
                || "rental".equalsIgnoreCase(serviceType);
    }

    /**
     * The payment manager's fetching flag is cleared on every outcome, including a null or failed
     * response.
     */
    private void onInstrumentListReceived(String paymentFlow, boolean isForced, InstrumentListResponse response) {
        if (response != null && response.status.equals("SUCCESS")) {
            PaymentResponse paymentResponse = response.paymentResponse;
            if (paymentResponse != null) {
                BookingRepository.getInstance().setPaymentResponse(paymentResponse);
                CustomerSession.getInstance(getContext()).setPaymentDetails(paymentResponse);
                // This receives pendingIndex before it is reset below.
                handlePaymentResult(pendingIndex, paymentFlow, isForced);
                int index = pendingIndex;
                // Only a positive index is treated as a pending selection. The values 0 and -1
                // both fall back to refreshing the instrument for the current ride type.
                if (index > 0) {
                    selectPaymentAt(index);
                    pendingIndex = -1;
                } else {
                    updatePaymentInstrument(getRideTypeLabel());
                }
            }
            HashMap<String, String> disclaimerSheet = response.disclaimerSheet;
            if (ObjectsUtils.isNotEmptyMap(disclaimerSheet)) {
                CustomerSession.getInstance(getContext()).setDisclaimerSheetData(disclaimerSheet);
            }
        }
        paymentManager.setFetching(false);
    }

    private void onUpsellSelected(UpsellInfo info) {
        if (ObjectsUtils.isNotNull(info)) {
            confirmationPanel.setUpsellVisible(false);
            categoryViewModel.setUpsellPackageId(info.packageId);
            categoryViewModel.setUpsellType(info.getUpsellType());
            // Only the pass-subscription upsell reloads the categories. The upsell row is hidden
            // for any non-null info.
            if ("pass_subscription".equalsIgnoreCase(info.getUpsellType())) {
                refreshCategories();
            }
        }
    }

    /**
     * The offer strip appears only for non-empty text while the sheet is not minimized. Otherwise
     * it collapses, and the disclaimer is restored from couponCode and pendingSubtitle.
     */
    private void showOfferText(final String text) {
        if (!TextUtils.isEmpty(text) && sheetState != SheetState.minimize) {
            // A visible disclaimer card is hidden first, so it and the offer strip never show
            // together.
            if (cardView.getVisibility() == View.VISIBLE) {
                showDisclaimer(null, null);
            }
            bannerStripView.setBannerBottomMargin(-5);
            titleSwitcher.setText(text);

            AppCompatTextView titleView = (AppCompatTextView) titleSwitcher.getCurrentView();
            // While animations are running, the title spans the full width, is left-aligned and
            // gets a chevron. Otherwise it is centred and shows only the coupon icon.
            if (activeAnimations > 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon_shape, 0, R.drawable.icr_white_chevron, 0);
                titleView.setCompoundDrawablePadding(16);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.CENTER);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon_shape, 0, 0, 0);
            }

            animateHeight(titleSwitcher, bottomMarginPx);
            reportCouponDetails();
        } else {
            animateHeight(titleSwitcher, 0);
            bannerStripView.setBannerBottomMargin(-8);
            showDisclaimer(couponCode, pendingSubtitle);
        }
    }

    private void startFareFetch(String title, String subtitle) {
        categoryViewModel.showBlockerSheet();
        showFareDialog(title, getString(R.string.fetching_fares_new), subtitle,
                getString(R.string.cancel));
    }

    /**
     * Only the city-rides view model can supply banner text. Any other view model gives false.
     */
    private boolean hasCityRidesBanner() {
        CategoryViewModel viewModel = this.categoryViewModel;
        return ObjectsUtils.isNotEmpty(viewModel instanceof CityRidesViewModel
                ? ((CityRidesViewModel) viewModel).getBannerText() : null);
    }

    private void startMapObservation() {
        observeMapState();
    }
}
