/*
 * A full-screen dialog where the user types a coupon code or taps a campaign card to apply a
 * coupon to a ride. Both paths go through applyCouponInternal. It asks the view model to apply the
 * code to the booking when a booking id was passed in the arguments; otherwise it asks the view
 * model to verify the code for the pickup and drop. The view model's results reach four observers
 * registered in onCreate. Two success streams push the response into the activity-scoped ride
 * service's upsell event. One of them also notifies the listener and dismisses the dialog. Errors
 * are shown in a bottom-sheet message. Campaigns are fetched on resume and cancelled on pause.
 */
package yoda.rearch.category.core.coupons;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;

import java.util.Map;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.OverlayLoader;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CouponApplyResponse;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

public class ApplyCouponFragment extends DialogFragment implements View.OnClickListener, BackPressListener {

    // View model
    private ApplyCouponViewModel viewModel;

    // view variables
    private AppCompatEditText couponEditText;

    /**
     * onCouponDismissed is called only from onCouponSuccess, just before the dialog dismisses
     * itself.
     */
    public interface CouponAppliedListener {
        void onCouponDismissed();
    }

    @Nullable
    private CouponAppliedListener resultListener;
    private String cityName;

    private String pickupTime;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private boolean corpFlag;
    private String bookingId;
    private boolean confirmation;
    private String utmSource;
    private String categoryId;
    private RideServiceViewModel rideService;
    /**
     * The campaign card whose apply request is in flight. It is rebound and cleared on success,
     * cleared on error, and cleared before a typed code is applied, so only campaign applies
     * rebind a card.
     */
    private CampaignViewHolder couponItem;
    private View couponLoader;
    private OverlayLoader overlayLoader;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppCompatTextView applyButton;
    private ImageView clearButton;
    private CouponAdapter adapter;
    private Map<String, CategoryMetadata> categoryMetadata;
    private BottomSheetMessageDialog loaderDialog;

    /**
     * A campaign apply keeps the card's holder, shows the overlay loader over that card and sends
     * the request with isForCampaign true.
     */
    CouponItemViewHolder.CouponItemListener couponListener = new CouponItemViewHolder.CouponItemListener() {
        @Override
        public void onApplyClick(CampaignViewHolder holder, final String couponCode, ParsedCampaign<Campaign> campaign) {
            couponItem = holder;
            View itemView = holder.getItemView();
            if (itemView != null) {
                overlayLoader.show(itemView);
            }
            applyCouponInternal(bookingId, couponCode, corpFlag, utmSource, cityName,true);
        }

        @Override public void onInfoClick(ParsedCampaign<Campaign> callback) {
            // The campaign is removed from the communication hub before its know-more URL is
            // opened as a deep link.
            CommunicationHub.removeCampaign(callback.getRuleCampaign().campaignId);
            String url = callback.getRuleCampaign().knowMoreUrl;
            DeepLinkHandler.handleDeepLinkString(getContext(), url);
        }
    };

    /**
     * Sends nothing unless both the booking id and the code are non-empty.
     */
    private void sendCouponRequest(String bookingId, String couponCode, boolean corpFlag, String utmSource, String cityName, boolean isForCampaign) {
        if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(couponCode)) {
            viewModel.applyCoupon(bookingId, couponCode, corpFlag, utmSource, cityName, isForCampaign);
        }
    }

    /**
     * Focus returns to the edit text whenever the validity value is false or null; only true
     * leaves focus where it is.
     */
    private void requestEditFocus(Boolean aBoolean) {
        if (!Boolean.TRUE.equals(aBoolean)) {
            couponEditText.requestFocus();
        }
    }

    /**
     * Switches the window back to ADJUST_NOTHING before hiding the keyboard; it needs an attached
     * activity.
     */
    private void hideSoftKeyboard(View context) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        StringUtils.hideKeyboard(context);
    }

    /**
     * Must run before the text and focus listeners are added in onViewCreated. The adapter reads
     * APPLIED_COUPON_CODE from the arguments, so the arguments must be set.
     */
    private void bindViews(View view) {
        couponEditText = view.findViewById(R.id.coupon_edit_text);
        overlayLoader = view.findViewById(R.id.overlay_loader);
        applyButton = (AppCompatTextView) view.findViewById(R.id.apply_coupon);
        applyButton.setOnClickListener(this::onClick);
        view.findViewById(R.id.apply_coupon_back).setOnClickListener(this::onClick);
        clearButton = (ImageView) view.findViewById(R.id.clear_edit_text);
        clearButton.setOnClickListener(this::onClick);
        recyclerView = view.findViewById(R.id.new_apply_recycler_view);
        adapter = new CouponAdapter(getActivity(), couponListener, getArguments().getString("APPLIED_COUPON_CODE"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        couponLoader = view.findViewById(R.id.coupon_loader);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(com.razorpay.R.color.white)));
        AccessibilityUtils.postFocusEvent(couponEditText);
    }

    /**
     * On gaining focus, Apply is shown and enabled only if text is present. On losing focus with
     * empty text, Apply and the clear button are hidden.
     */
    private void onEditFocusChanged(View view, boolean focusedOnEdit) {
        if (focusedOnEdit) {
            if (TextUtils.isEmpty(couponEditText.getText())) {
                applyButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
            }
            applyButton.setVisibility(View.VISIBLE);
            showSoftKeyboard(couponEditText);
        } else {
            if (TextUtils.isEmpty(couponEditText.getText())) {
                applyButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
            hideSoftKeyboard(applyButton);
        }
    }

    /**
     * Routes by booking id. For example, code "SAVE" with booking id "b1" goes to
     * sendCouponRequest. The same code with an empty booking id goes to requestCoupon. An empty
     * code does nothing.
     */
    private void applyCouponInternal(String bookingId, String couponCode, boolean corpFlag, String utmSource, String cityName, boolean isForCampaign) {
        if (ObjectsUtils.isNotEmpty(couponCode)) {
            if (ObjectsUtils.isNotEmpty(bookingId)) {
                sendCouponRequest(bookingId, couponCode, corpFlag, utmSource, cityName, isForCampaign);
            } else {
                requestCoupon(couponCode, cityName, isForCampaign);
            }
        }
    }

    public static ApplyCouponFragment newInstance(Bundle args) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each result stream except validity is wrapped in EventObserver, which handles each event
     * once. Validity uses a plain observer, so it receives every value. All four are bound to the
     * fragment's own lifecycle, not the view's.
     */
    private void observeViewModel() {
        viewModel.getCouponResult().observe(this, new EventObserver<CouponApplyResponse>(response -> {
            (this).onCouponAccepted(response);
        }));
        viewModel.getApplyResponse().observe(this, new EventObserver<CouponApplyResponse>(response -> {
            (this).onCouponSuccess(response);
        }));
        viewModel.getErrorResult().observe(this, new EventObserver<HttpsErrorCodes>(errorCode -> {
            (this).showCouponError(errorCode);
        }));
        viewModel.getCouponValidity().observe(this, validity -> {
            (this).requestEditFocus(validity);
        });
    }

    /**
     * Result of an apply against a booking: after the ride is updated, the listener is told and
     * the dialog closes.
     */
    private void onCouponSuccess(CouponApplyResponse couponApplyResponse) {
        hideSoftKeyboard(applyButton);
        applyCouponToRide(couponApplyResponse);
        if (resultListener != null) {
            resultListener.onCouponDismissed();
        }
        this.dismiss();
    }

    /**
     * Unlike onCouponSuccess, this keeps the dialog open and dismisses the bottom-sheet dialog
     * first. loaderDialog must already exist from onViewCreated.
     */
    private void onCouponAccepted(CouponApplyResponse couponApplyResponse) {
        loaderDialog.dismissDialog();
        hideSoftKeyboard(applyButton);
        applyCouponToRide(couponApplyResponse);
        setLoading(false);
    }

    private void showCouponError(HttpsErrorCodes errorCodes) {
        // The header and text each fall back to the generic strings when errorCodes is null or
        // that field is empty.
        String header = (errorCodes == null || !ObjectsUtils.isNotEmpty(errorCodes.getHeader())) ? getString(R.string.generic_failure_header) : errorCodes.getHeader();
        String desc = (errorCodes == null || !ObjectsUtils.isNotEmpty(errorCodes.getText())) ? getString(R.string.generic_failure_desc) : errorCodes.getText();

        recyclerView.smoothScrollToPosition(0);
        showErrorDialog(header, desc, R.drawable.icr_failure_dialog_image_shadow);
    }


    /**
     * Returns true whenever a fragment manager exists, whether or not the back stack had anything
     * to pop.
     */
    private boolean popBackStackIfPossible() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Rebinding the saved card refreshes it before the reference is dropped. The response is then
     * posted as a one-shot Event to the activity-scoped ride service, so the activity side
     * receives the applied coupon.
     */
    private void applyCouponToRide(CouponApplyResponse altApplyCouponObject) {
        setLoading(false);
        hideSoftKeyboard(applyButton);
        if (couponItem != null) {
            couponItem.onBind();
            couponItem = null;
        }
        viewModel.markCouponApplied(true);
        if (rideService != null) {
            rideService.getUpsellEvent().setValue(new Event<>(altApplyCouponObject));
        }
    }

    /**
     * Ignored once the fragment is no longer added. Otherwise it clears the pending card, hides
     * the loader and closes any open sheet before showing the OK message.
     */
    private void showErrorDialog(String errorText, String failureDesc, int failureResId) {
        if (!isAdded()) {
            return;
        }
        couponItem = null;
        setLoading(false);
        loaderDialog.dismissDialog();

        loaderDialog.showOkMessageWithImage(errorText, failureDesc, failureResId);


    }

    /**
     * Disabling hides the overlay loader wherever it is shown, including over a campaign card.
     */
    private void setLoading(boolean enable) {
        if (enable) {
            overlayLoader.show(couponLoader);
        } else {
            overlayLoader.hide();
        }
    }

    /**
     * ADJUST_RESIZE lets the window shrink above the keyboard; onDestroy and hideSoftKeyboard put
     * back ADJUST_NOTHING.
     */
    private void showSoftKeyboard(View view) {
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            StringUtils.showKeyboard(view);
        }
    }

    /**
     * Verifies the entered coupon for the pickup and drop locations.
     *
     * @param couponText coupon code entered by the user
     */
    private void requestCoupon(String couponText, String city, boolean isForCampaign) {
        // dropLocation may be null here. The selected service is passed only when the
        // activity-scoped ride service exists.
        if (pickupLocation != null && ObjectsUtils.isNotEmpty(couponText)) {
            viewModel.verifyCouponForLocation(pickupLocation, dropLocation, couponText, pickupTime, corpFlag, utmSource, categoryMetadata, city, rideService != null ? rideService.getSelectedServiceLive().getValue() : null, null, isForCampaign);
        }
    }

    /**
     * Sets display result listener
     *
     * @param resultListener result listener
     */
    public void setResultListener(final CouponAppliedListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public boolean onBackPressed() {
        return popBackStackIfPossible();
    }

    /**
     * A typed code clears couponItem first, so a leftover campaign card is not rebound. It then
     * shows the loader and applies with isForCampaign false.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.apply_coupon_back:
                hideSoftKeyboard(applyButton);
                this.dismiss();
                break;
            case R.id.apply_coupon:
                if (!TextUtils.isEmpty(couponEditText.getText())) {
                    couponItem = null;
                    setLoading(true);
                    applyCouponInternal(bookingId, couponEditText.getText().toString(), corpFlag, utmSource, cityName, false);
                }
                break;
            // Setting empty text also fires afterTextChanged, which disables Apply.
            case R.id.clear_edit_text:
                clearButton.setVisibility(View.GONE);
                couponEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppCompatTheme);
        viewModel = ViewModelProviders.of(this).get(ApplyCouponViewModel.class);
        if (getActivity() != null) {
            rideService = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        }
        observeViewModel();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_apply_coupon, container, false);
    }

    /**
     * Restores ADJUST_NOTHING, which showSoftKeyboard may have changed to ADJUST_RESIZE.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any upsell-event observers owned by this fragment.
        if (rideService != null) {
            rideService.getUpsellEvent().removeObservers(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // categoryId is set in onViewCreated, which runs before the first onResume, so fetches
        // happen once per resume and are cancelled on each pause.
        if (getArguments() != null && ObjectsUtils.isNotEmpty(categoryId)) {
            viewModel.cancelCampaignLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments()!=null && ObjectsUtils.isNotEmpty(categoryId)) {
            viewModel.fetchCampaigns(categoryId, getArguments().getString("CITY_NAME"), getArguments().getString("service_type"));
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before bindViews and before any result handler can reach loaderDialog.
        loaderDialog = new BottomSheetMessageDialog(getContext());
        bindViews(view);

        if (getArguments() != null) {
            confirmation = getArguments().getBoolean("CONFIRMATION");
            categoryId = getArguments().getString("category_id");
            pickupTime = getArguments().getString("PICKUP_TIME");
            utmSource = getArguments().getString("UTM_SOURCE");
            corpFlag = getArguments().getBoolean("IS_CORP");
            bookingId = getArguments().getString("booking_id");
            if (getArguments().getSerializable("category_metadata") != null)
                categoryMetadata = (Map<String, CategoryMetadata>) getArguments().getSerializable("category_metadata");

            // The pickup is always built. If the coordinate keys are missing, getDouble returns
            // 0.0 for both.
            pickupLocation = new LocationData(getArguments().getString("confirmation_address"), new LatLng(getArguments().getDouble("confirmation_latitude"), getArguments().getDouble("confirmation_longitude")));
            double dropLatitude = getArguments().getDouble("confirmation_drop_latitude");
            double dropLongitude = getArguments().getDouble("confirmation_drop_longitude");
            // A drop is built only for a nonzero latitude, so a missing drop_latitude, read as
            // 0.0, leaves dropLocation null.
            if (dropLatitude != 0)
                dropLocation = new LocationData(getArguments().getString("confirmation_drop_address"), new LatLng(dropLatitude, dropLongitude));

            // Keeps the clear button visible, and Apply enabled, only while the field has text.
            couponEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    if (TextUtils.isEmpty(couponEditText.getText())) {
                        clearButton.setVisibility(View.GONE);
                        applyButton.setEnabled(false);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        applyButton.setEnabled(true);
                    }
                }
            });
            couponEditText.setOnFocusChangeListener((view1, focusedOnEdit) -> this.onEditFocusChanged(view1, focusedOnEdit));
        }
        // cityName is read only when the ride service was obtained in onCreate; otherwise it stays
        // null and is passed on as null.
        if (rideService!=null) {
            cityName = getArguments().getString("CITY_NAME");
        }
    }
}
