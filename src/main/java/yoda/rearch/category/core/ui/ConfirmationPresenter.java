/*
 * Base presenter for a coupon confirmation view: it inflates a subclass layout, reads booking
 * details from an argument Bundle and sends coupon requests to ApplyCouponViewModel. The
 * constructor runs in a fixed order: inflate the view, get the view models, loadArguments (which
 * ends with initViews), observeViewModel (which ends with loadData), then start campaign loading.
 * Results from either coupon LiveData go to onApplyCouponResult, which notifies the listener and
 * posts an upsell event to the activity-scoped RideServiceViewModel. Errors and lack of network
 * show a bottom-sheet dialog. Subclasses supply the layout, the progress views, view setup and
 * data loading.
 */
package yoda.rearch.category.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.loaders.OverlayProgressBar;

import java.util.Map;

import yoda.rearch.OverlayLoader;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.category.core.coupons.ApplyCouponViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CouponApplyResponse;
import yoda.utils.ObjectsUtils;

public abstract class ConfirmationPresenter {

    /**
     * Copied from isP2POptionEnabled as given, so it can be null.
     */
    public Boolean enabled;

    public interface ConfirmationListener {
        void onCancel();
        void onError(String error);
        void onConfirm();
    }

    /**
     * The caller's listener, despite the field name; onApplyCouponResult calls its onCancel on
     * every coupon result.
     */
    protected final ConfirmationListener polylineStyle;
    protected final Bundle arguments;
    protected RideServiceViewModel rideViewModel;
    protected final Fragment fragment;
    private OverlayLoader overlayLoader;
    protected final View rootView;
    protected String packageId;
    protected final ApplyCouponViewModel couponViewModel;
    protected final BottomSheetMessageDialog errorDialog;

    protected LocationData pickupLocation;
    protected LocationData dropLocation;

    protected String pickupTime;
    protected boolean isCorp;
    protected String utmSource;
    protected String bookingId;
    protected String cityName;
    protected String appliedCouponCode;

    protected boolean confirmation;
    protected String categoryName;
    protected String categoryId;
    protected String couponHeaderText;

    protected Map<String, CategoryMetadata> categoryMetadata;


    /**
     * Delegates entirely to the factory, which picks the concrete subclass from the event source
     * and the option flag.
     */
    public static ConfirmationPresenter create(CouponLayoutFactory couponLayoutFactory,
                                               String eventSource, Boolean isP2POptionEnabled) {
        return couponLayoutFactory.createLayout(eventSource, isP2POptionEnabled);
    }

    public ConfirmationPresenter(Fragment fragment, Bundle arguments, ConfirmationListener listener, Boolean isP2POptionEnabled) {
        this.enabled = isP2POptionEnabled;
        errorDialog = new BottomSheetMessageDialog(fragment.getContext());
        // Inflated with no parent and without attaching, so the host must add getRootView() to its
        // own hierarchy.
        rootView = LayoutInflater.from(fragment.getContext()).inflate(getLayoutId(), null, false);
        this.fragment = fragment;
        polylineStyle = listener;
        this.arguments = arguments;
        // The coupon model is scoped to the fragment, while the ride model below is scoped to the
        // activity and shared with other screens there; it stays null when the fragment has no
        // activity yet.
        couponViewModel = ViewModelProviders.of(fragment).get(ApplyCouponViewModel.class);
        if (fragment.getActivity() != null) {
            rideViewModel = ViewModelProviders.of(fragment.requireActivity()).get(RideServiceViewModel.class);
        }
        // initViews and loadData are abstract and run here inside the base constructor, before any
        // subclass field initializers have run.
        loadArguments();
        observeViewModel();
        // Campaigns load only when a non-empty category id was passed; the city, service type and
        // category list come straight from the Bundle.
        if (this.arguments != null && ObjectsUtils.isNotEmpty(categoryId))
            couponViewModel.startCampaignLoading(this.categoryId, this.arguments.getString("CITY_NAME"), this.arguments.getString("service_type"), this.arguments.getStringArrayList("book_any_categories"));
    }


    protected abstract void initViews();

    public abstract void setupViews();

    public abstract View getContentView();

    /**
     * Empty by default; subclasses override it to react to an option being picked.
     */
    public void onOptionChanged(int selectedIndex, String optionName, String prefixForLog) {

    }

    private void loadArguments() {
        confirmation = arguments.getBoolean("CONFIRMATION");
        categoryId = arguments.getString("category_id");
        categoryName = arguments.getString("category_name");
        couponHeaderText = arguments.getString("coupon_header_text");
        pickupTime = arguments.getString("PICKUP_TIME");
        utmSource = arguments.getString("UTM_SOURCE");
        isCorp = arguments.getBoolean("IS_CORP");
        bookingId = arguments.getString("booking_id");
        appliedCouponCode = arguments.getString("APPLIED_COUPON_CODE");
        packageId = arguments.getString("package_id");
        if (arguments.getSerializable("category_metadata") != null) {
            categoryMetadata = (Map<String, CategoryMetadata>) arguments.getSerializable("category_metadata");
        }
        // Bundle.getDouble returns 0.0 for a missing key, so a pickup is always built, at 0,0 if
        // no coordinates were given.
        pickupLocation = new LocationData(arguments.getString("confirmation_address"), new LatLng(arguments.getDouble("confirmation_latitude"), arguments.getDouble("confirmation_longitude")));

        double dropLatitude = arguments.getDouble("confirmation_drop_latitude");
        double dropLongitude = arguments.getDouble("confirmation_drop_longitude");

        // A zero latitude means no drop location was passed
        if (dropLatitude != 0) {
            dropLocation = new LocationData(arguments.getString("confirmation_drop_address"), new LatLng(dropLatitude, dropLongitude));
        }
        // Must be found before showProgress is called, since showProgress uses it without a null
        // check.
        overlayLoader = rootView.findViewById(R.id.overlay_loader);
        if (rideViewModel != null) {
            // The city is kept only when the activity-scoped ride model exists; otherwise cityName
            // stays null and coupons are verified by location.
            cityName = arguments.getString("CITY_NAME");
        }
        initViews();
    }

    private void observeViewModel() {
        // Both the coupon result and the apply response lead to the same handler.
        couponViewModel.getCouponResult().observe(fragment, new EventObserver<CouponApplyResponse>(this::onApplyCouponResult));
        couponViewModel.getApplyResponse().observe(fragment, new EventObserver<CouponApplyResponse>(this::onApplyCouponResult));
        couponViewModel.getErrorResult().observe(fragment, new EventObserver<HttpsErrorCodes>(this::onCouponError));
        loadData();
    }

    protected abstract void loadData();

    /**
     * Detaches the three observers and stops campaign loading; call it when this presenter is
     * discarded so its results stop reaching the fragment.
     */
    public void removeObservers() {
        couponViewModel.getCouponResult().removeObservers(fragment);
        couponViewModel.getApplyResponse().removeObservers(fragment);
        couponViewModel.getErrorResult().removeObservers(fragment);
        couponViewModel.cancelCampaignLoading();
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract OverlayProgressBar getProgressBar();

    protected abstract TextView getProgressText();

    public void hideKeyboard(View focusView) {
        if (focusView != null) {
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            StringUtils.hideKeyboard(focusView);
        }
    }

    /**
     * Checks run in this order: a detached fragment does nothing, no network shows the no-internet
     * dialog, and an empty code does nothing. For example, code "SAVE10" with city "Pune" goes to
     * applyCoupon, while the same code with an empty city goes to location-based verification.
     */
    protected void applyCouponWhenConnected(String cityName, String couponCode, boolean isCorp, String bookingId, String utmSource, boolean procced) {
        if (!fragment.isAdded()) {
            return;
        }
        boolean connected = StringUtils.isNetworkAvailable(fragment.getContext());
        if (!connected) {
            showErrorDialog(fragment.getString(R.string.no_internet_header), fragment.getString(R.string.no_internet_body), R.drawable.icr_no_internet);
            return;
        }
        if (ObjectsUtils.isNotEmpty(couponCode)) {
            if (ObjectsUtils.isNotEmpty(cityName)) {
                applyCoupon(cityName, couponCode, isCorp, bookingId, utmSource, procced);
            } else {
                requestCouponForRide(couponCode, utmSource, procced);
            }
        }
    }

    /**
     * Needs a pickup location and a code; the drop location may be null when none was passed.
     */
    private void requestCouponForRide(String couponCode, String utmSource, boolean proceed) {
        if (pickupLocation == null || !ObjectsUtils.isNotEmpty(couponCode)) {
            return;
        }
        // Passes the stored UTM source and the caller's UTM source as separate arguments, plus the
        // currently selected service, or null without a ride model.
        couponViewModel.verifyCouponForLocation(pickupLocation, dropLocation, couponCode, pickupTime, isCorp, this.utmSource, categoryMetadata, utmSource, rideViewModel != null ? rideViewModel.getSelectedServiceLive().getValue() : null, packageId, proceed);

    }

    private void applyCoupon(String cityName, String couponCode, boolean isCorp, String bookingId, String utmSource, boolean proceed) {
        if (ObjectsUtils.isNotEmpty(cityName) && ObjectsUtils.isNotEmpty(couponCode)) {
            couponViewModel.applyCoupon(cityName, couponCode, isCorp, bookingId, utmSource, proceed);
        }
    }

    /**
     * The listener is told first, then any open error dialog is closed, then the result is
     * published.
     */
    protected void onApplyCouponResult(CouponApplyResponse couponApplyResponse) {
        polylineStyle.onCancel();
        errorDialog.dismissDialog();
        postResult(couponApplyResponse);
    }

    protected void onCouponError(HttpsErrorCodes errorCode) {
        // The header and the text fall back separately: an error with a header but empty text
        // shows its own header with the generic description.
        String header = errorCode != null && ObjectsUtils.isNotEmpty(errorCode.getHeader()) ? errorCode.getHeader() : fragment.getString(R.string.generic_failure_header);
        String text = errorCode != null && ObjectsUtils.isNotEmpty(errorCode.getText()) ? errorCode.getText() : fragment.getString(R.string.generic_failure_desc);

        showErrorDialog(header, text, R.drawable.icr_failure_dialog_image_shadow);
    }

    protected void postResult(CouponApplyResponse couponApplyResponse) {
        // The coupon is marked applied even when there is no ride model to receive the upsell
        // event.
        couponViewModel.markCouponApplied(true);
        if (rideViewModel != null) {
            // setValue is used, so this must run on the main thread; the Event wrapper carries the
            // response to the observers.
            rideViewModel.getUpsellEvent().setValue(new Event<>(couponApplyResponse));
        }
    }

    protected void showErrorDialog(@NonNull String header,
                                   @NonNull String text,
                                   int heroImageRes) {
        // Skipped when the fragment is detached, since its resources and context are not usable
        // then.
        if (!fragment.isAdded()) {
            return;
        }
        // Hides the loader and closes any dialog already shown, so only the new message stays
        // visible.
        showProgress(false);
        errorDialog.dismissDialog();
        errorDialog.showOkMessageWithImage(header, text, heroImageRes);
    }

    public void showProgress(boolean show) {
        // The subclass progress views are fetched on every call, including when hiding.
        final OverlayProgressBar progressBar = getProgressBar();
        TextView progressView = getProgressText();
        if (show) {
            overlayLoader.showWithMessage(progressBar, progressView);
        } else {
            overlayLoader.hide();
        }
    }

    protected void showKeyboard(View focusView) {
        if (focusView != null && fragment.isAdded()) {
            // Pan mode keeps the focused field visible above the keyboard, where hideKeyboard
            // switches to adjust-nothing.
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            StringUtils.showKeyboard(focusView);
        }
    }

}
