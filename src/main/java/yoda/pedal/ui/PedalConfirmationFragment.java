/*
 * Shows the pedal ride confirmation screen. It reads the category and pickup point from its
 * arguments, fetches a fare estimate for that pickup when the view is created, and lets the user
 * enter a cycle number and choose a payment option. A confirm click either opens payment setup or
 * builds a PedalBookingRequest, turns it into a RideRequest through the parent BookingFragment's
 * category handler, and submits it as a network task. Results come back through bookingCallback,
 * which opens ride tracking or shows an error. The payment bottom sheet is shared state that the
 * payment widget callbacks open and close.
 */
package yoda.pedal.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.handler.CategoryHandler;
import com.lorvinor.customer.booking.request.RideRequest;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.booking.PedalBookingRequest;
import com.lorvinor.customer.network.ApiRequest;
import com.lorvinor.customer.network.NetworkRequestTask;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.TrackRideActivity;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.SimpleAnimationListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;
import yoda.analytics.AnalyticsTracker;
import yoda.pedal.PedalEstimateService;
import yoda.pedal.model.PedalEstimate;
import yoda.utils.StringUtils;

public class PedalConfirmationFragment extends Fragment implements BackPressListener {

    /**
     * Also used as the network request tag in requestBooking.
     */
    public static final String TAG = PedalConfirmationFragment.class.getSimpleName();
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String CATEGORY_ID_KEY = "category_id";
    private static final String SOURCE_SCREEN = "Pedal Confirm";
    private static final String PICKUP_ADDRESS = "PICKUP_ADDRESS";
    private static final String PICKUP_LAT = "PICKUP_LAT";
    private static final String PICKUP_LON = "PICKUP_LON";
    /**
     * categoryId feeds the payment widget, analytics, the category handler lookup and the tracking
     * intent.
     */
    private String categoryId, pickupAddress;
    private LatLng pickupLatLng;
    protected LoadingDialog loader;
    private TextView fareText, subText, cycleInfoText;
    private Button confirmButton;
    private TextView errorText, loadingText;
    private PinEditView pinView;
    private ScrollView scrollView;
    private NoCabsView noCabsView;
    private AppComponent appComponent;
    private CustomerSession userInfo;
    private LinearLayout loaderView;
    private DialogHelper2 errorDialog;
    private PaymentPanelWidget paymentWidget;
    private Toolbar toolbar;
    private MainActivity mainActivity;
    private BookingFragment bookingFragment;
    private PedalEstimateService estimateService;
    private BottomSheetDialog bottomSheet;
    /**
     * Built again on every startBooking call; requestBooking reads its network options and
     * category id, so it must be set before a request is sent.
     */
    private PedalBookingRequest rideEstimateRequest;
    /**
     * Given to the payment sheet, so closing the sheet by any path makes the widget refresh its
     * payment sheet.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (paymentWidget != null) {
                paymentWidget.refreshPaymentSheet();
            }
        }
    };
    /**
     * Receives events from the payment widget: sheet display, selection changes and instrument
     * actions. Profile selection has no effect here.
     */
    private PaymentSheetListener paymentCallbacks = new PaymentSheetListener() {
        @Override
        public void showSheet(View view) {
            // Clears the pin field selection first; the sheet opens as cancellable because back
            // press is not disabled.
            pinView.clearSelection();
            showBottomSheet(view, false, dismissListener);
        }

        @Override
        public void onProfileSelected(ProfileItem corpProfileInstrument) {

        }

        @Override
        public void onSelectionChanged(boolean isDefaultInstrument) {
            // Any change of instrument closes the sheet.
            PedalConfirmationFragment.this.dismissSheet();
        }

        @Override
        public void onInstrumentAction(String flow, InstrumentItem wrapper) {
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", userInfo.getCurrencyCode());
            bundle.putString("source_screen", SOURCE_SCREEN);
            bundle.putString("flow_type", PaymentFlowType.booking.name());
            // flowType stays null unless the instrument and its attributes are present, and the
            // key is still put, with that null value.
            String flowType = null;
            if (wrapper != null && wrapper.mInstrument != null && wrapper.mInstrument.attributes != null) {
                flowType = wrapper.mInstrument.attributes.addCardFlowType;
            }
            bundle.putString("ADD_CARD_FLOW_TYPE", flowType);
            // The sheet closes 1000 ms later on the current thread's looper, while handleAction
            // below runs right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PedalConfirmationFragment.this.dismissSheet();
                }
            }, 1000);
            PaymentActionHandler paymentFlow = new PaymentActionHandler(mainActivity);
            paymentFlow.handleAction(flow, bundle);
        }
    };

    /**
     * Receives the result of fetchRideEstimate. On success the fare and sub text are filled and
     * then the estimate loader and no-cabs view are hidden, so the no-cabs view stays up until an
     * estimate arrives.
     */
    private ResponseCallback<PedalEstimate, HttpsErrorCodes> estimateCallback = new ResponseCallback<PedalEstimate, HttpsErrorCodes>() {

        @Override
        public void onSuccess(PedalEstimate estimate) {
            showEstimate(estimate);
            hideEstimateLoader();
        }

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes httpsErrorCodes) {
            // Without error codes a generic dialog is shown instead.
            // Dismissing the dialog closes the whole confirmation.
            if (httpsErrorCodes != null) {
                errorDialog.show(httpsErrorCodes.getHeader(), httpsErrorCodes.getText());
                errorDialog.setOnDismissAction(() -> dismissBooking());
            } else {
                errorDialog.show(getString(R.string.booking_failed), getString(R.string.technical_difficulties));
                errorDialog.setOnDismissAction(() -> dismissBooking());
            }
        }
    };

    /**
     * Handles the result of requestBooking. The loading dialog is hidden first in both branches,
     * so it does not stay up after a response.
     */
    private ResultCallback bookingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            hideLoader();
            HttpsErrorCodes codes = null;
            // The error body from the server is parsed into HttpsErrorCodes
            if (error != null && ((VolleyError) error).networkResponse != null && ((VolleyError) error).networkResponse.data != null) {
                try {
                    String jsonString = new String(((VolleyError) error).networkResponse.data);
                    Gson gson = new Gson();

                    // A malformed body leaves codes null and shows the generic dialog from the
                    // catch; the branches below are then skipped.
                    codes = gson.fromJson(jsonString, HttpsErrorCodes.class);
                } catch (JsonSyntaxException e) {
                    errorDialog.show(getContext().getString(R.string.booking_failed), getContext().getString(R.string.technical_difficulties));
                }
                if (codes != null) {
                    // When the message id code matches this fixed value, the text is shown inline
                    // under the pin field and the pin view is put in its error state, rather than
                    // using a dialog.
                    if (StringUtils.isNotEmpty(codes.getMsgIDCode()) && codes.getMsgIDCode().equals("1012")) {
                        showError(codes.getText());
                    } else if (StringUtils.isNotEmpty(codes.instrumentType)) {
                        Intent intent = new Intent(mainActivity, PendingPaymentActivity.class);
                        intent.putExtra("instrument_type", codes.instrumentType);
                        intent.putExtra("currency_code", codes.currencyCode);
                        mainActivity.startActivity(intent);
                        mainActivity.overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                    } else {
                        errorDialog.show(codes.getHeader(), codes.getText());
                    }
                }
                // Runs only when the error carries a response body. A failure without one shows
                // the generic dialog below. The error reason is empty when nothing was parsed.
                logBookingResponse(false, "", codes != null ? codes.getText() : "");
            } else {
                errorDialog.show(getContext().getString(R.string.booking_failed), getContext().getString(R.string.technical_difficulties));
                logBookingResponse(false, "", "");
            }
        }

        @Override
        public void onSuccess(Object responseObject) {
            hideLoader();
            TrackRideResponse response = (TrackRideResponse) responseObject;
            // Only a status of SUCCESS, in any case, counts as booked. Anything else, including a
            // null response, shows the header and text in the error dialog, passing nulls when
            // there is no response; this path is not logged.
            if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                if (bookingFragment != null) {
                    // Closes the confirmation before the tracking screen opens.
                    bookingFragment.closeConfirmation();
                }
                logBookingResponse(true, response.getBooking_id(), "");
                openTrackRide(response);
            } else {
                errorDialog.show(response != null ? response.getHeader() : null, response != null ? response.getText() : null);
            }
        }
    };

    /**
     * Packs the category id, pickup address and pickup coordinates into arguments for onCreate.
     * currentLocation and its LatLng must be non-null.
     */
    public static PedalConfirmationFragment newInstance(String categoryId, LocationData currentLocation) {
        PedalConfirmationFragment frag = new PedalConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        bundle.putString(PICKUP_ADDRESS, currentLocation.getAddress());
        bundle.putDouble(PICKUP_LAT, currentLocation.getLatLng().latitude);
        bundle.putDouble(PICKUP_LON, currentLocation.getLatLng().longitude);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Sends one Booking_response event with network type, status and category. Failures add
     * error_reason and successes add booking_id, each with null turned into an empty string. For
     * example, a failure with a null reason logs status "false" and error_reason "".
     */
    private void logBookingResponse(boolean status, String bookingId, String error) {
        Map<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
        analyticsMap.put("status", String.valueOf(status));
        analyticsMap.put("cab_category", categoryId);
        if (!status) {
            analyticsMap.put("error_reason", com.lorvinor.customer.utils.StringUtils.emptyIfNull(error));
        } else {
            analyticsMap.put("booking_id", com.lorvinor.customer.utils.StringUtils.emptyIfNull(bookingId));
        }
        AnalyticsTracker.track("Booking_response", analyticsMap);
    }

    /**
     * Does nothing when the view is null or the fragment is not added. With disablebackPress true,
     * the sheet can be closed neither by back press nor by an outside touch.
     */
    public void showBottomSheet(View view, boolean disablebackPress, DialogInterface.OnDismissListener dismissListener) {
        if (view != null && isAdded()) {
            // The view may still be attached to an earlier parent
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The listener is replaced on each call, so only the latest one fires.
            bottomSheet.setOnDismissListener(dismissListener);
            bottomSheet.setContentView(view);
            bottomSheet.setCanceledOnTouchOutside(!disablebackPress);
            bottomSheet.setCancelable(!disablebackPress);
            bottomSheet.show();
        }
    }

    /**
     * Only dismisses a showing sheet. bottomSheet is created in initViews, so this must not run
     * before the view exists.
     */
    public void dismissSheet() {
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Expects a non-null estimate; fare and subText are shown as given.
     */
    private void showEstimate(PedalEstimate estimate) {
        fareText.setText(estimate.fare);
        subText.setText(estimate.subText);
    }

    /**
     * Binds views and wires listeners. It reads userInfo and mainActivity, so onCreate and
     * onAttach must have run first, and it creates bottomSheet, which showBottomSheet and
     * dismissSheet rely on.
     */
    private void initViews(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow first leaves pin selection. Only a press made while the
                // pin field is not selected logs the back event and closes the confirmation.
                if (pinView.getCurrentState().equals("selected")) {
                    pinView.clearSelection();
                } else {
                    AnalyticsTracker.track("back_from_pedal_start_ride_screen");
                    if (bookingFragment != null) {
                        bookingFragment.closeConfirmation();
                    }
                }
            }
        });
        noCabsView = (NoCabsView) v.findViewById(R.id.no_cabs_view);
        loadingText = (TextView) v.findViewById(R.id.loading_text);
        loaderView = (LinearLayout) v.findViewById(R.id.loader_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        cycleInfoText = (TextView) v.findViewById(R.id.cycle_info_txt);
        pinView = (PinEditView) v.findViewById(R.id.number_view);
        errorText = (TextView) v.findViewById(R.id.error_txt);
        scrollView = (ScrollView) v.findViewById(R.id.scroll);
        pinView.setPinLength(8)
                .init();
        // The confirm button follows the pin validity, so it is enabled only while the entered
        // number is valid.
        pinView.setNumberEnteredListener(isValid -> confirmButton.setEnabled(isValid));

        // Once the pin field is selected, hide the error and scroll it into view
        pinView.setStateChangeListener(newState -> {
            switch (newState) {
                case "selected":
                    errorText.setVisibility(View.INVISIBLE);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, pinView.getBottom());
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        });
        paymentWidget = (PaymentPanelWidget) v.findViewById(R.id.payment_widget);
        paymentWidget.setSourceScreen(SOURCE_SCREEN);
        paymentWidget.setCabCategory(categoryId, null);
        paymentWidget.setPaymentWidgetCallbacks(paymentCallbacks);
        // Without payment details the widget is hidden, but its options are still reloaded below.
        if (userInfo.getPaymentDetails() != null) {
            paymentWidget.setupPaymentState();
        } else {
            paymentWidget.setVisibility(View.GONE);
        }
        paymentWidget.reloadPaymentOptions();
        // The sheet is built on the activity context.
        bottomSheet = new BottomSheetDialog(mainActivity);
        fareText = (TextView) v.findViewById(R.id.fare);
        subText = (TextView) v.findViewById(R.id.sub_text);
        confirmButton = (Button) v.findViewById(R.id.button_ride_confirm);
        // The wrapper gets the event name and a supplier of buildAnalyticsMap along with the real
        // listener, so the map is built at click time.
        confirmButton.setOnClickListener(AnalyticsTracker.wrapClickListener("start_your_ride_clicked",
                () -> buildAnalyticsMap(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        }));
        // Starts disabled until the pin listener reports a valid number.
        confirmButton.setEnabled(false);
        loadingText.setText(getContext().getString(R.string.fetching_ride_estimate));
        // The no-cabs view stays shown while the estimate loads; hideEstimateLoader removes it on
        // success.
        showNoCabs();
    }

    /**
     * Leaves pin selection first. If the selected payment mode text equals the set-up-payment
     * string, the click opens the payment flow instead of booking.
     */
    private void onConfirmClick() {
        if (pinView.getCurrentState().equals("selected")) {
            pinView.clearSelection();
        }
        if (paymentWidget.getSelectedPaymentMode().equals(getString(R.string.set_up_payment))) {
            paymentWidget.performPaymentClick();
        } else {
            startBooking();
        }
    }

    /**
     * Returns whatever the pin view holds; used in the booking request and in analytics.
     */
    public String getCycleNumber() {
        return pinView.getPinNumber();
    }

    /**
     * Runs when an estimate error dialog is dismissed.
     */
    private void dismissBooking() {
        pinView.clearSelection();
        if (bookingFragment != null) {
            bookingFragment.closeConfirmation();
        }
    }

    /**
     * The text is hidden again when the pin field becomes selected or when the fragment stops.
     */
    private void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        pinView.setState("error");
    }

    /**
     * Builds a fresh request from the arguments, cycle number, map size and payment instrument.
     * Nothing is sent, and no loader or message is shown, when categoryId is null or no handler is
     * found for it.
     */
    private void startBooking() {
        int mapWidth = DeviceInfo.getScreenWidth();
        // The map size sent with the booking is the screen width and a fixed dimension for the
        // height.
        int mapHeight = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);
        Map<String, String> paymentInstrument = buildPaymentInstrument();
        PedalBookingRequest.Builder builder = new PedalBookingRequest.Builder();
        builder.categoryId(categoryId).pickupLocation(new LocationData(pickupAddress, pickupLatLng));
        builder.pedalNumber(getCycleNumber()).mapWidth(mapWidth).mapHeight(mapHeight).networkBuilder(RequestOptions.from(getContext()));
        builder.paymentInstrument(paymentInstrument);
        rideEstimateRequest = builder.build();
        if (categoryId != null) {
            final CategoryHandler handler = findCategoryHandler(categoryId);
            if (handler != null) {
                requestBooking(handler.buildRideRequest(rideEstimateRequest));
            }
        }
    }

    /**
     * Returns null without a parent BookingFragment.
     */
    private CategoryHandler findCategoryHandler(String categoryId) {
        if (bookingFragment != null) {
            return bookingFragment.getCategoryHandler(categoryId);
        }
        return null;
    }

    /**
     * Adds profile "personal" to the map the widget returns; the result is null only when
     * paymentWidget is null.
     */
    private Map<String, String> buildPaymentInstrument() {
        Map<String, String> instrument = null;
        if (paymentWidget != null) {
            instrument = paymentWidget.getPaymentInstrument();
            instrument.put("profile", "personal");
        }
        return instrument;
    }

    /**
     * Attributes for the confirm click event. Latitude and longitude fall back to empty strings
     * when no last location is known, and Payment is N/A only when no instrument map is built.
     */
    private Map buildAnalyticsMap() {
        Map analyticsMap = new HashMap();
        String lat = appComponent.getLastLocation() != null ? String.valueOf(appComponent.getLastLocation().getLatitude()) : "";
        String lon = appComponent.getLastLocation() != null ? String.valueOf(appComponent.getLastLocation().getLongitude()) : "";
        Map<String, String> paymentInstrument = buildPaymentInstrument();
        analyticsMap.put("User lat", com.lorvinor.customer.utils.StringUtils.emptyIfNull(lat));
        analyticsMap.put("User long", com.lorvinor.customer.utils.StringUtils.emptyIfNull(lon));
        analyticsMap.put("Payment", paymentInstrument != null ? paymentInstrument.get("type") : "N/A");
        analyticsMap.put("Profile", "personal");
        analyticsMap.put("cycle_number", getCycleNumber());
        analyticsMap.put("category", "pedal");
        return analyticsMap;
    }

    private void showNoCabs() {
        noCabsView.show();
    }

    /**
     * Called only when an estimate arrives successfully.
     */
    private void hideEstimateLoader() {
        loaderView.setVisibility(View.GONE);
        noCabsView.hide();
    }

    /**
     * loader is the LoadingDialog created in onCreate.
     */
    private void showLoader() {
        loader.show();
    }

    private void hideLoader() {
        loader.hide();
    }

    /**
     * Gets the service from appComponent once, on the first call. The request carries the pickup
     * latitude and longitude as strings and is enqueued with this fragment passed as the
     * lifecycle. Without pickupLatLng nothing is fetched and the no-cabs view stays.
     */
    private void fetchRideEstimate() {
        if (estimateService == null) {
            estimateService = appComponent.getService(PedalEstimateService.class);
        }
        if (pickupLatLng != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pickuplat", String.valueOf(pickupLatLng.latitude));
            params.put("pickuplon", String.valueOf(pickupLatLng.longitude));
            estimateService.getRideEstimate(params).enqueueWithLifecycle("v1/pedal/ride_estimate", estimateCallback, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, and any parent fragment must be a BookingFragment, or
        // these casts throw ClassCastException.
        mainActivity = (MainActivity) context;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            bookingFragment = (BookingFragment) parentFragment;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (pinView.getCurrentState().equals("selected")) {
            pinView.clearSelection();
            return true;
        }
        AnalyticsTracker.track("back_from_pedal_start_ride_screen");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            categoryId = bundle.getString(CATEGORY_ID_KEY);
            // Absent coordinates become 0.0, since Bundle.getDouble returns 0 for missing keys.
            pickupLatLng = new LatLng(bundle.getDouble(PICKUP_LAT), bundle.getDouble(PICKUP_LON));
            pickupAddress = bundle.getString(PICKUP_ADDRESS);
        }
        // The app component supplies the config, the services and the task executor used later.
        OlaApp app = (OlaApp) getActivity().getApplication();
        appComponent = app.getAppComponent();
        userInfo = appComponent.getAppConfig();
        loader = new LoadingDialog(getContext());
        errorDialog = new DialogHelper2(getContext());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (enter) {
            animation = AnimationUtils.loadAnimation(mainActivity, R.anim.slideup);
            final Animation animationRef = animation;
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, pinView.getBottom());
                        }
                    }, 1000);
                    animationRef.setAnimationListener(null);
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(mainActivity, R.anim.slidedown);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The estimate fetch starts only after the views are bound, because its callback writes
        // into fareText and subText.
        View v = inflater.inflate(R.layout.fragment_pedal_confirmation, container, false);
        initViews(v);
        fetchRideEstimate();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Instruments are refreshed on every resume, so changes made while the fragment was paused
        // appear.
        paymentWidget.refreshInstruments();
    }

    @Override
    public void onStop() {
        super.onStop();
        errorText.setVisibility(View.INVISIBLE);
        cycleInfoText.requestFocus();
        pinView.clearSelection();
    }

    /**
     * Needs both rideRequest and rideEstimateRequest. The callback is passed as a WeakReference,
     * so the bookingCallback field is what keeps it reachable. The category id is copied onto the
     * request options before the task is submitted.
     */
    private void requestBooking(final RideRequest rideRequest) {
        if (rideRequest != null && rideEstimateRequest != null) {
            showLoader();
            ApiRequest.NetworkRequestBuilder builder = new ApiRequest.NetworkRequestBuilder();
            builder.setUrl(rideRequest.getUrl()).setMethod(rideRequest.getMethod())
                    .setParams(rideRequest.getParams()).setResponseType(rideRequest.getResponseType())
                    .setHeaders(rideRequest.getHeaders()).setTag(TAG)
                    .setCallback(new WeakReference<>(bookingCallback))
                    .setBody(rideRequest.getBody());

            ApiRequest apiRequest = builder.build();
            RequestOptions options = rideEstimateRequest.getNetworkBuilder();
            options.setCategoryId(rideEstimateRequest.getCategoryId());
            NetworkRequestTask task = new NetworkRequestTask(getContext(), apiRequest, options);
            appComponent.submit(task);
        }
    }

    /**
     * Opens tracking with the booking id from the response's booking object, the category, the
     * pickup point and the header, with no transition animation.
     */
    private void openTrackRide(TrackRideResponse response) {
        Intent intent = new Intent(mainActivity, TrackRideActivity.class);
        intent.putExtra("booking_id", response.getBooking().getBookingId());
        intent.putExtra("category_id", categoryId);
        intent.putExtra("arg_from_confirmation", true);
        intent.putExtra("pick_up_lat", pickupLatLng.latitude);
        intent.putExtra("pick_up_lng", pickupLatLng.longitude);
        intent.putExtra("header_name", response.getHeader());
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0, 0);
    }
}
