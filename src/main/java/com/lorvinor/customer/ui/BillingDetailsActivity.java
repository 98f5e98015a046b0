/*
 * Shows one booking's details and lets the user act on it. The screen covers fare breakup, driver
 * and car, pickup and drop points, benefits, and a bottom bar with coupon, invoice, help, report,
 * track and cancel actions. onCreate reads the launch extras and binds views. onResume checks
 * connectivity, and showContent posts refreshRunnable, which fetches ride details. billingCallback
 * stores the result in rideResponse, derives wayPoints and calls renderRideDetails. While the ride
 * is neither completed nor cancelled, it schedules the next fetch 11 seconds later. Each action
 * goes to a category-specific API whose callback closes the shared progressDialog. Cancel errors
 * with reaffirm buttons can resend the cancel or ask for reallotment, so most methods assume at
 * least one fetch has succeeded.
 */
package com.lorvinor.customer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.RideApi;
import com.lorvinor.customer.insurance.http.AddOnApi;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.confirmation.model.FareBreakupItem;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.CouponCodeApplyResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.MailInvoiceResponse;
import com.lorvinor.customer.model.ReallotResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RiderDetails;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.billing.BillingDetails;
import com.lorvinor.customer.model.billing.RideDetailsResponseNew;
import com.lorvinor.customer.model.billing.DriverDetails;
import com.lorvinor.customer.model.billing.EstimateBreakup;
import com.lorvinor.customer.model.billing.EstimationDetails;
import com.lorvinor.customer.model.billing.OlaPassInfo;
import com.lorvinor.customer.model.billing.RideBenefits;
import com.lorvinor.customer.model.billing.RideDetails;
import com.lorvinor.customer.model.billing.OlaRideResponsePermission;
import com.lorvinor.customer.model.billing.Ride;
import com.lorvinor.customer.model.trackride.AddOnCardInfo;
import com.lorvinor.customer.model.trackride.CancelReasonMode;
import com.lorvinor.customer.share.models.ShareCancelResponse;
import com.lorvinor.customer.shuttle.model.ShuttleInvoiceResponse;
import com.lorvinor.customer.shuttle.ui.ShuttleOutStationTrackRideActivity;
import com.lorvinor.customer.shuttle.ui.ShuttleTicketTrackActivity;
import com.lorvinor.customer.shuttle.ui.ShuttleTrackRideActivityRedesign;
import com.lorvinor.customer.tracking.RideDetailsTracker;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.utils.WebLauncher;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.ui.widgets.LetterTileDrawable;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.SDKVersionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quanolor.clicklistener.DebounceClickListener;

import yoda.analytics.AnalyticsTracker;
import feature.waypoints.adapter.WayPointsAdapter;
import yoda.waypoints.model.WayPointsDetails;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.squareup.phrase.Phrase;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.ridedetails.FareNotesView;
import yoda.utils.StringUtils;

/*
  Displays the billing details of a booking.
 */
public class BillingDetailsActivity extends BaseActivity implements DebounceClickListener, ApplyCouponFragment.OnApplyCouponListener,
        CancelBookingDialog.CancelBookingListener,
        AddOnCardAdapter.AddOnCardListener, FareNotesView.FareNotesListener {

    /**
     * Request tag passed to most data-manager and API calls on this screen; onPause and onStop
     * hand it to appComponent.cancelRequests so those tagged requests are dropped when the screen
     * leaves the foreground.
     */
    private static final String TAG = BillingDetailsActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView pickupTime;
    private TextView meterBillAmount, meterTime, meterDistance;
    private ImageView driverImage, carImage, riderImage, statusImage;
    private View driverDetailsLayout, riderDetailsLayout, corpLayout, riderSeparator, pickupDropSeparator;
    private ImageView staticMapView;
    private RelativeLayout billCorrectionLayout, carDetailsLayout, meterDetailsLayout;
    private TextView billCorrectionText, driverName, driverRating, statusText, couponCount;
    private TextView carName, carDetailMessage, couponLabel, invoiceLabel, pickupAddress;
    private TextView riderText, riderCorpText, corpText;
    private RatingBar ratingBar;
    private ViewStub stubSadError;
    private ProgressBar emptyProgress;
    private NestedScrollView contentView;
    private LinearLayout bottomBar;
    private RecyclerView wayPointsRecycler;
    private LinearLayout billingLayout;
    private FrameLayout fareNotesLayout;
    private View dottedLine, fullScreenProgress, pickupIcon;
    private FareNotesView fareNotesHelper;
    private RelativeLayout sharePassLayout, useCouponLayout, estimationLayout;
    private TextView sharePassText, estimationHeader, estimationSubtext, estimationAmount, durationText;
    private LinearLayout invoiceLayout, helpLayout, issueReportLayout, trackRideLayout, cancelLayout;
    /**
     * True when the ride response carried a usable estimate breakup. renderRideDetails recomputes
     * it on every render; it then selects the outstation car icon and is handed to the waypoints
     * adapter, which is why the estimate block is handled before setupWayPoints.
     */
    private boolean isOutstationFare = false;
    private LinearLayout benefitDetailsLayout;
    private TextView benefitsHeader;
    private RecyclerView addOnList;

    /**
     * Kept so a repeated cancel tap can check isAdded and avoid stacking a second dialog;
     * showCancelDialog replaces it with a fresh instance each time it runs.
     */
    private CancelBookingDialog cancelBookingDialog;
    /**
     * Replaced by showProgressDialog before each request; the callbacks cancel or hide whichever
     * instance is current, and performRideAction re-shows the last one instead of building a new
     * one.
     */
    private ProgressDialog progressDialog;
    /**
     * Created during activity construction, so it posts to the main thread; it drives the refresh
     * polling and the delayed return to the main screen after a cancel.
     */
    private Handler handler = new Handler();

    /**
     * Booking id from the launch extras, used for ride detail fetches, cancels and invoices;
     * reallotBooking and the non-share reaffirm cancel prefer the top-level 'booking_id' intent
     * extra over it when that extra is valid.
     */
    private String bookingId;
    /**
     * Reason last submitted from the cancel dialog, kept so a reaffirm CANCEL or REALLOT action
     * can resend the same text; both reallot callbacks reset it to null.
     */
    private String cancelReason;
    private String invoiceEmail;
    /**
     * Starts as the launch extra and is overwritten from the ride response on each render; every
     * category predicate reads this field, so their answers can change after the first fetch.
     */
    private String categoryId;
    /**
     * Whether the insurance email address differs from the profile default; set in
     * sendInsuranceEmail and reported by addOnEmailCallback for each outcome.
     */
    private boolean emailChanged;
    /**
     * Launch flag behind isOutstation; it marks the outstation shuttle flow and does not depend on
     * categoryId, so it never changes across refreshes.
     */
    private boolean isOutstationRide;

    /**
     * Pickup time passed by the caller; together with billingType and billingRefNum it lets
     * onCreate title the toolbar before any data arrives.
     */
    private String pickupTimeArg;
    private String billingType, billingRefNum;

    /**
     * Null until the first successful fetch and replaced on every refresh; most render and action
     * methods dereference it directly, so they must only run after billingCallback has stored a
     * ride.
     */
    private Ride rideResponse;
    /**
     * Drop points for the current response as built by getWayPoints; null or empty hides the
     * waypoint list and the dotted line.
     */
    private ArrayList<WayPointsDetails> wayPoints;
    private WayPointsAdapter wayPointsAdapter;

    //Static maps related
    private int screenWidth;
    /**
     * Pixel size of the route image, sent with every ride details request; mapHeight comes from a
     * dimension resource and screenWidth from the display metrics read in onCreate.
     */
    private int mapHeight;

    private AppComponent appComponent;
    private DialogHelper2 dialogHelper;
    private UserProfile userProfile;
    /**
     * Built once in onCreate with the launch category, so it keeps that value even after
     * renderRideDetails overwrites categoryId from the response.
     */
    private RideDetailsTracker analyticsTracker;

    private SharedPreferences prefs;
    /**
     * Service used only to build the reallot request.
     */
    private RideApi apiClientFactory;
    private NetworkRequest<ReallotResponse, HttpsErrorCodes> reallotRequester;
    /**
     * From the 'new_app_flow' extra; it picks which main activity opens after a cancel and makes
     * coupon selection return a result to the caller instead of opening the coupon fragment here.
     */
    private boolean newAppFlow;
    private AddOnCardAdapter addOnAdapter;
    /**
     * Add-on service, fetched again from appComponent on every insurance email send.
     */
    private AddOnApi corpRequester;


    /**
     * Sends the current categoryId, so after a render it reports the category from the response
     * rather than the launch value.
     */
    private void trackRideAnalytics() {
        Map<String, String> properties = new HashMap<>();
        properties.put("cab_category", categoryId);
        AnalyticsTracker.trackEvent("Rides Ride Track", properties);
    }

    /**
     * Shows exactly one of report-issue and help. With reporting enabled the report group is shown
     * enabled and help's container is hidden; otherwise report's container is hidden and help is
     * shown, enabled per the support permission. The parent has to be hidden because
     * setGroupEnabled always makes the group itself visible.
     */
    private void setSupportVisibility() {
        OlaRideResponsePermission permissions = rideResponse.getPermissions();
        if (permissions.isReportEnabled()) {
            setGroupEnabled((ViewGroup) issueReportLayout, permissions.isReportEnabled());
            // remove Support Layout parent view
            ((ViewGroup) helpLayout.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) helpLayout, permissions.isSupportEnabled());
        }
    }

    /**
     * Rebuilds the fare section from the response: a header per breakup section, then its items,
     * with a grey line before the first section, a zigzag before each later one and a thin divider
     * between item groups. For two sections with two groups each the order is line, header, group
     * 1, divider, group 2, zigzag, header, group 1, divider, group 2.
     */
    private void renderFareBreakup() {
        // Without billing details the previous fare views and notes stay as they were, and
        // showBillingNote is not reached, which matters because it reads billing details without a
        // check.
        if (rideResponse.getBillingDetails() == null) {
            return;
        }
        showBillingNote();
        // Needed because open rides render again every 11 seconds; without clearing, each pass
        // would append another full copy of the breakup below the last.
        billingLayout.removeAllViews();
        List<BillingDetails.FareBreakUp> fareBreakup = rideResponse.getBillingDetails().getFareBreakup();
        // Local auto and taxi rides whose fare is not calculated hide the meter block here,
        // overriding the visibility renderRideDetails set earlier.
        if (isLocalCategory() && !rideResponse.getRideDetails().isFareCalculationEnabled()) { //Fare calculation not enabled
            meterDetailsLayout.setVisibility(View.GONE);
        }
        if (fareBreakup != null) {
            for (int i = 0; i < fareBreakup.size(); i++) {
                if (i != 0) {
                    addZigzagSeparator();
                } else {
                    // The first section gets a full-width grey line with margin_large below it in
                    // place of a zigzag.
                    addSpacerView(billingLayout, R.dimen.ola_grey_line_height, R.color.track_ride_billing_line, R.dimen.margin_0, R.dimen.margin_large);
                }
                BillingDetails.FareBreakUp breakup = fareBreakup.get(i);
                // A null section ends the whole method, so sections after it are not drawn.
                if (breakup == null) {
                    return;
                }
                // Section header in the medium font at the 'small' size, inset by margin_large on
                // the left only.
                TextView header = new TextView(this);
                header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small));
                header.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_medium));
                header.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));
                header.setText(breakup.getHeader());
                LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerLayoutParams.setMargins(dimenToPx(R.dimen.margin_large), 0, 0, 0);
                billingLayout.addView(header, headerLayoutParams);
                // Each inner list is a group of items; every item becomes its own full-width view
                // stacked in billingLayout, and the groups are what the dividers separate.
                List<ArrayList<FareBreakupItem>> fareArray = breakup.getDisplayName();

                if (fareArray != null) {
                    for (int row = 0; row < fareArray.size(); row++) {
                        // Bottom margin for the current item; it stays 0 except on the final item
                        // of a section that has another section after it.
                        int margin = 0;
                        ArrayList<FareBreakupItem> rows = fareArray.get(row);
                        for (int col = 0; col < rows.size(); col++) {
                            float subtextSize = getResources().getDimension(R.dimen.xsmall);
                            // Items styled 'bold', case ignored, use the medium font; every other
                            // item uses the regular one.
                            int fontId = (StringUtils.isValid(rows.get(col).mStyle) && "bold".equalsIgnoreCase(rows.get(col).mStyle)) ? R.font.roboto_medium : R.font.roboto_regular;
                            // The final item of a section gets the larger 'small' text size; all
                            // other items use 'xsmall'.
                            if (row == fareArray.size() - 1 && col == rows.size() - 1) {
                                subtextSize = getResources().getDimension(R.dimen.small);
                            }
                            // With three sections, the final item of sections 0 and 1 gets
                            // margin_large below it, leaving room before the next zigzag; in
                            // section 2 the margin stays 0.
                            if (row == fareArray.size() - 1 && col == rows.size() - 1 && i != fareBreakup.size() - 1) {
                                margin = dimenToPx(R.dimen.margin_large);
                            }
                            // addBreakupRow drops items that are null or have an empty amount, so
                            // an item here may add no view at all.
                            addBreakupRow(billingLayout, rows.get(col), subtextSize, margin, fontId);
                        }
                        //Add separator if this is not the last one
                        if (row != fareArray.size() - 1) {
                            // Placed after every group except the section's last, whatever number
                            // of its items were actually drawn.
                            addDividerView(billingLayout, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Zigzag strip that opens every fare section after the first, with margin_large below it.
     */
    private void addZigzagSeparator() {
        View dash = new View(this);
        dash.setBackgroundResource(R.drawable.zigzag_separator);
        LinearLayout.LayoutParams layoutParamsSep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsSep.setMargins(0, 0, 0, dimenToPx(R.dimen.margin_large));
        billingLayout.addView(dash, layoutParamsSep);
    }

    /**
     * Binds the whole screen from rideResponse and runs again after every successful fetch on the
     * same views. It fills rider or corporate info, route image, driver, rating, correction,
     * meter, pickup and drops, estimate and car. It then sets the action bar and redraws the fare
     * breakup. Status-specific and benefits changes come last, so they override the earlier
     * visibility.
     */
    private void renderRideDetails() {
        fullScreenProgress.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // From here on every category predicate reflects the server's category rather than the
        // launch extra.
        categoryId = rideResponse.getCarDetails().getCategoryId();
        String rideStatus = rideResponse.getRideDetails().getStatus();

        //Rider Details UI related transformations
        RiderDetails riderDetails = rideResponse.riderDetails;
        // A valid rider block shows a letter tile avatar built from the rider's name and phone,
        // and also the corporate reason when the ride is corporate and a valid reason exists.
        if (riderDetails != null && riderDetails.isValid()) {
            LetterTileDrawable riderImageDrawable = new LetterTileDrawable(getResources());
            riderImageDrawable.setCircle(true);
            riderImageDrawable.setLetterAndColor(rideResponse.riderDetails.getName(), rideResponse.riderDetails.getPhone());
            riderImage.setImageDrawable(riderImageDrawable);
            riderText.setText(rideResponse.riderDetails.getBfseDisplayText());
            riderDetailsLayout.setVisibility(View.VISIBLE);
            riderSeparator.setVisibility(View.VISIBLE);
            if (rideResponse.getRideDetails().getIsCorp() && StringUtils.isValid(rideResponse.getRideDetails().getCorpReason())) {
                riderCorpText.setText(rideResponse.getRideDetails().getCorpReason());
                riderCorpText.setVisibility(View.VISIBLE);
            }
        } else if (rideResponse.getRideDetails().getIsCorp()) {
            String strCorp;
            if (StringUtils.isValid(rideResponse.getRideDetails().getCorpReason())) {
                Phrase corpFormatter = Phrase.from(getString(R.string.corp_ride_with_reason));
                corpFormatter.put("reason", rideResponse.getRideDetails().getCorpReason());
                strCorp = corpFormatter.format().toString();
            } else {
                strCorp = getString(R.string.corp_ride_without_reason);
            }
            corpText.setText(strCorp);
            corpLayout.setVisibility(View.VISIBLE);
        }

        GlideHelper.withContext(this).load(rideResponse.getRideDetails().getRouteImage()).placeholder(R.drawable.na_google_staticmap).into(staticMapView);
        //Driver details
        if (isShuttleCategory()) {
            driverImage.setImageResource(R.drawable.shuttle_image);
            driverName.setText(rideResponse.getCarDetails().getCategoryDisplayname());
            toolbar.setTitle(rideResponse.getRideDetails().getDatetimeText());
        } else {
            // Photo and name both accept a missing driver block by passing null.
            DriverDetails driverDetails = rideResponse.getDriverDetails();
            GlideHelper.withContext(this).load(driverDetails != null ? driverDetails.getPhoto() : null).placeholder(R.drawable.na_driver_icon)
                    .circleCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(driverImage);
            driverName.setText(driverDetails != null ? rideResponse.getDriverDetails().getName() : null);
        }

        // Completed rides show the rating the user gave, with the star icon removed; share and
        // fixed route hide both rating views; other statuses show the driver's average as text
        // with a star icon, but only for non-shuttle rides with a driver block.
        if ("COMPLETED".equalsIgnoreCase(rideStatus)) {
            driverRating.setText(R.string.you_rated);
            ratingBar.setRating(rideResponse.getRideDetails().getUserSubmittedRating());
            driverRating.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            // Removes the star drawable that the driver-average branch adds, since this view may
            // have shown it on an earlier render.
            SDKVersionUtils.setCompoundDrawables(driverRating, 0, 0, 0, 0);
        } else if (isShareOrFixedRoute()) {
            hideRatingViews();
        } else {
            if (!isShuttleCategory() && rideResponse.getDriverDetails() != null) {
                driverRating.setText(rideResponse.getDriverDetails().getAverageRating());
                SDKVersionUtils.setCompoundDrawables(driverRating, R.drawable.star, 0, 0, 0);
                ratingBar.setVisibility(View.GONE);
            }
        }

        //Fare correction
        String billCorrectionTextStr;
        // The correction text is assigned inside the condition; the banner shows only when billing
        // details exist and that text is valid, otherwise its whole layout is hidden.
        if (rideResponse.getBillingDetails() != null && StringUtils.isValid(billCorrectionTextStr = rideResponse.getBillingDetails().getCorrectionText())) {
            billCorrectionText.setText(billCorrectionTextStr);
        } else {
            billCorrectionLayout.setVisibility(View.GONE);
        }
        //Meter Details
        if (isShareOrFixedRoute() || rideResponse.getBillingDetails() == null || isOutstation()) {
            meterDetailsLayout.setVisibility(View.GONE);
        } else {
            meterDetailsLayout.setVisibility(View.VISIBLE);
            meterBillAmount.setText(rideResponse.getBillingDetails().getTotalFare());
            meterDistance.setText(rideResponse.getBillingDetails().getDistance());
            meterTime.setText(rideResponse.getBillingDetails().getTime());
        }

        //Pick up time and address
        pickupTime.setText(rideResponse.getRideDetails().getPickupTime());

        // Pickup and drop visibility are decided separately; drops come from wayPoints, which
        // getWayPoints may have built from a single drop address.
        boolean isPickupDetails = StringUtils.isValid(rideResponse.getRideDetails().getPickupAddress());
        boolean isDropDetails = StringUtils.hasItems(wayPoints);

        setPickupVisible(isPickupDetails);
        wayPointsRecycler.setVisibility(isDropDetails ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the line's space, so the pickup block does not shift
        // when there are no drops.
        dottedLine.setVisibility(isDropDetails ? View.VISIBLE : View.INVISIBLE);
        // Shuttle rides never show the meter time.
        if (isShuttleCategory())
            meterTime.setVisibility(View.GONE);
        //Car details
        String carDetailsStr = rideResponse.getCarDetails().getCarStatusText();
        // The car status message shows only when the response carries a valid text, and hides
        // otherwise so a stale message from an earlier render disappears.
        if (StringUtils.isValid(carDetailsStr)) {
            carDetailMessage.setText(carDetailsStr);
            carDetailMessage.setVisibility(View.VISIBLE);
        } else {
            carDetailMessage.setVisibility(View.GONE);
        }

        //Estimation breakup handling
        EstimationDetails estimationDetails = rideResponse.mEstimationDetails;
        // Only the first estimate entry is used, and only when its amount is non-empty; otherwise
        // the estimate block keeps its layout state and isOutstationFare is cleared.
        if (estimationDetails != null && estimationDetails.mEstimateBreakup != null
                && estimationDetails.mEstimateBreakup.size() > 0 && !TextUtils.isEmpty(rideResponse.mEstimationDetails.mEstimateBreakup.get(0).mAmount)) {

            EstimateBreakup estimate = rideResponse.mEstimationDetails.mEstimateBreakup.get(0);
            //setup estimation breakup before `setupWayPoints` so that it can handle the layout positioning
            estimationLayout.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            if (StringUtils.isValid(estimate.mDisplayName)) estimationHeader.setText(estimate.mDisplayName);
            estimationSubtext.setText(estimate.mSubText);
            estimationAmount.setText(estimate.mAmount);
            durationText.setText(rideResponse.getRideDetails().getDurationText());
            // Decodes the stripe bitmap and repeats it horizontally as the background strip behind
            // the estimate block.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.srf_progress_lines);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
            bitmapDrawable.setDither(true);
            findViewById(R.id.bg_billing_bitmap).setBackgroundDrawable(bitmapDrawable);

            // Moves the pickup icon to the pickup text's left margin and shifts the dotted line by
            // the same difference. With a text margin of 48 px and an icon margin of 16 px, the
            // icon moves to 48 and the line gains 32. On later refreshes the two margins already
            // match, so the shift is 0.
            int pickupTextMargin = ((RelativeLayout.LayoutParams) pickupTime.getLayoutParams()).leftMargin;
            int dotMargin = ((RelativeLayout.LayoutParams) pickupIcon.getLayoutParams()).leftMargin;

            ((RelativeLayout.LayoutParams) pickupIcon.getLayoutParams()).leftMargin = pickupTextMargin;
            ((RelativeLayout.LayoutParams) dottedLine.getLayoutParams()).leftMargin += (pickupTextMargin - dotMargin);
            isOutstationFare = true;
        } else {
            isOutstationFare = false;
        }

        if (isDropDetails) {
            // Runs after the estimate block so the adapter receives the final isOutstationFare
            // value.
            setupWayPoints(isOutstationFare);
        }


        // Shuttle rides hide the car block entirely; other rides fill image and label.
        if (!isShuttleCategory()) {

            //Car details
            String displayName = rideResponse.getCarDetails().getCategoryDisplayname();

            String carType = rideResponse.getCarDetails().getCarType();
            // Fallback icon resource: the outstation icon when an estimate is shown, otherwise the
            // one for the category; a valid remote carIcon is loaded over it.
            int res = getCarIconRes(isOutstationFare ? "outstation" : categoryId);
            GlideHelper.withContext(this).load(StringUtils.isValid(rideResponse.getCarDetails().carIcon) ? rideResponse.getCarDetails().carIcon : null).placeholder(res).into(carImage);
            // Car label: with both values it fills the car_name_n_type template, with one it shows
            // that one alone, and with neither it clears the text so no stale label stays.
            if (StringUtils.isValid(displayName) && StringUtils.isValid(carType)) {
                Phrase carNameFormatter = Phrase.from(getString(R.string.car_name_n_type));
                carNameFormatter.put("arg_one", displayName);
                carNameFormatter.put("arg_two", carType);
                carName.setText(carNameFormatter.format());
            } else if (StringUtils.isValid(displayName)) {
                carName.setText(displayName);
            } else if (StringUtils.isValid(carType)) {
                carName.setText(carType);
            } else {
                carName.setText("");
            }
        } else
            carDetailsLayout.setVisibility(View.GONE);

        // Set only while the title is empty. onCreate may already have filled it from the launch
        // extras, and shuttle rides set it above, so their subtitle is skipped here. Later
        // refreshes leave both unchanged.
        if (TextUtils.isEmpty(toolbar.getTitle())) {
            toolbar.setTitle(rideResponse.getRideDetails().getDatetimeText());
            Phrase subtitleFormatter = Phrase.from(getString(R.string.srn_n_refNo));
            subtitleFormatter.put("arg_one", rideResponse.getBookingDetails().getType());
            subtitleFormatter.put("arg_two", rideResponse.getBookingDetails().getReferenceNumber());
            toolbar.setSubtitle(subtitleFormatter.format());

        }
        // Action bar state is applied before the fare breakup; both read rideResponse and the
        // categoryId stored above.
        updateActionVisibility();
        renderFareBreakup();
        //Completed and cancelled rides
        if ("COMPLETED".equalsIgnoreCase(rideStatus) || "CANCELLED".equalsIgnoreCase(rideStatus)) {
            if ("CANCELLED".equalsIgnoreCase(rideStatus)) {
                // A cancelled outstation shuttle ride keeps its fare breakup visible and a
                // cancelled shuttle ride hides it; other categories keep whatever was set earlier.
                if (isOutstation()) {
                    billingLayout.setVisibility(View.VISIBLE);
                } else if (isShuttleCategory()) {
                    billingLayout.setVisibility(View.GONE);
                }
                hideRatingViews();
                // Cancelled rides show the cancelled badge and clear the status text.
                statusImage.setImageResource(R.drawable.ride_details_cancelled);
                statusImage.setVisibility(View.VISIBLE);
                statusText.setText("");

                // The car block gets a fixed driver-detail height for cancelled rides.
                carDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenToPx(R.dimen.ola_driver_detail_height)));
                if (isShuttleCategory())
                    meterDetailsLayout.setVisibility(View.GONE);
            } else {
                // Completed rides show neither status text nor status badge.
                statusText.setVisibility(View.GONE);
                statusImage.setVisibility(View.GONE);
            }
        } else {
            // Before completion or cancellation, fare, meter and separator are hidden except for
            // shuttle and transport categories.
            if (!isShuttleCategory() && !isTransportCategory()) {
                pickupDropSeparator.setVisibility(View.GONE);
                billingLayout.setVisibility(View.GONE);
                meterDetailsLayout.setVisibility(View.GONE);
            }
            // For requested or scheduled rides, a missing driver, name or average rating means no
            // driver is shown yet. Rating views hide, and share rides show the status text. Other
            // rides show the ride state in the name slot, or the category name for shuttle rides.
            if (isPendingStatus(rideStatus)) {
                if (rideResponse.getDriverDetails() == null
                        || TextUtils.isEmpty(rideResponse.getDriverDetails().getName())
                        || TextUtils.isEmpty(rideResponse.getDriverDetails().getAverageRating())) {
                    hideRatingViews();
                    if (isShareOrFixedRoute()) {
                        statusText.setText(rideResponse.getRideDetails().getStatusText());
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        // SCHEDULED shows ride_scheduled and any other pending status shows
                        // ride_requested.
                        driverName.setText("SCHEDULED".equalsIgnoreCase(rideStatus) ? R.string.ride_scheduled : R.string.ride_requested);
                        if (isShuttleCategory()) {
                            driverName.setText(rideResponse.getCarDetails().getCategoryDisplayname());
                        }
                    }
                    if (!isShuttleCategory()) {
                        // Without a photo the square placeholder is used; with one, the round
                        // placeholder stands behind the loaded photo.
                        boolean driverPhotoExists = rideResponse.getDriverDetails() != null && StringUtils.isValid(rideResponse.getDriverDetails().getPhoto());
                        GlideHelper.withContext(this)
                                .load(driverPhotoExists ? rideResponse.getDriverDetails().getPhoto() : null)
                                .placeholder(driverPhotoExists ? R.drawable.na_driver_icon : R.drawable.na_driver_icon_square)
                                .circleCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(driverImage);
                    } else {
                        statusText.setText(rideResponse.getRideDetails().getStatusText());
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Once a pending ride has a named and rated driver, the server's status text
                    // is shown instead of the placeholder treatment.
                    statusText.setText(rideResponse.getRideDetails().getStatusText());
                    statusText.setVisibility(View.VISIBLE);
                }
            } else if ("ARRIVING".equalsIgnoreCase(rideStatus)) {
                statusText.setText(rideResponse.getRideDetails().getStatusText());
                statusText.setVisibility(View.VISIBLE);
            } else if ("ONGOING".equalsIgnoreCase(rideStatus)) {
                // Ongoing share, fixed route and shuttle rides keep the fare breakup; others hide
                // it.
                if (isShareOrFixedRoute() || isShuttleCategory()) {
                    billingLayout.setVisibility(View.VISIBLE);
                } else {
                    billingLayout.setVisibility(View.GONE);
                }
                statusText.setText(rideResponse.getRideDetails().getStatusText());
                statusText.setVisibility(View.VISIBLE);
            }
        }

        // Benefits section with a pass banner and a list of add-on cards, shown in place of the
        // pickup/drop separator; if neither child ends up visible the whole section hides.
        if(rideResponse!=null && rideResponse.mBenefitsInfo!=null){
            pickupDropSeparator.setVisibility(View.GONE);
            benefitDetailsLayout.setVisibility(View.VISIBLE);
            RideBenefits rideBenefits = rideResponse.mBenefitsInfo;
            benefitsHeader.setText(rideBenefits.benefitsTitle);
            OlaPassInfo olaPassInfo = rideBenefits.olaPassInfo;
            String sharePassInfo = rideResponse.mBenefitsInfo.sharePassText;
            // Share and fixed route rides for share pass users show the share pass text. Any other
            // ride shows the pass info banner when its text is valid, with an icon chosen by pass
            // type.
            if ((isShareOrFixedRoute()) && appComponent.getUserProfile().isSharePassUser()) {
                if (StringUtils.isValid(sharePassInfo)) {
                    showSharePassBanner(sharePassInfo, 2131233423);
                }
            } else if (olaPassInfo != null && StringUtils.isValid(olaPassInfo.text)) {
                int drawableId = 2131232411;
                if (StringUtils.isValid(olaPassInfo.type)) {
                    // Type is lower-cased before matching; an unknown type keeps the default icon
                    // assigned just above.
                    switch (olaPassInfo.type.toLowerCase()) {
                        case "cab_pass":
                            drawableId = R.drawable.ic_cab_pass;
                            break;
                        case "auto_pass":
                            drawableId = R.drawable.ic_auto_pass;
                            break;
                        case "bike_pass":
                            drawableId = R.drawable.ic_bike_pass;
                            break;
                    }
                }
                showSharePassBanner(olaPassInfo.text, drawableId);
            } else {
                sharePassLayout.setVisibility(View.GONE);
            }

            // Cards go to the adapter only when the list is non-empty; the list view hides
            // otherwise.
            if(rideBenefits.addOnCards!= null && rideBenefits.addOnCards.size()>0){
                addOnAdapter.setItems(rideBenefits.addOnCards);
                addOnList.setVisibility(View.VISIBLE);
            }
            else addOnList.setVisibility(View.GONE);

            // Reads the final state of both children, so it must stay after both have been set.
            if(sharePassLayout.getVisibility()==View.GONE &&
                     addOnList.getVisibility()==View.GONE)
                benefitDetailsLayout.setVisibility(View.GONE);
        }else{
            benefitDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Category key used to filter cancel reasons: a service type of exactly 'outstation' wins,
     * then the outstation shuttle flag gives 'shuttle_outstation', else the response category id.
     */
    private String getReasonCategory() {
        if (StringUtils.isValid(rideResponse.getCarDetails().getServiceType()) && "outstation".equals(rideResponse.getCarDetails().getServiceType()))
            return "outstation";
        return isOutstation() ? "shuttle_outstation" : rideResponse.getCarDetails().getCategoryId();
    }

    /**
     * Default address for the invoice and insurance dialogs: the corporate email only for
     * corporate rides with a valid, verified corporate email; otherwise the login email, or an
     * empty string when the profile has none.
     */
    private String getUserEmail() {
        if (rideResponse.getRideDetails().isCorp() && StringUtils.isValid(userProfile.getCorpEmail()) && userProfile.isCorpVerified()) {
            return userProfile.getCorpEmail();
        } else {
            return userProfile.hasEmail() ? userProfile.getUserLoginEmail() : "";
        }
    }

    /**
     * Reads launch data from the 'ride_details_bundle' bundle or, if that is absent, from the
     * top-level extras. With neither, finish() only schedules closing, and onCreate keeps running
     * with these fields left null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("ride_details_bundle");
        if (args == null) {
            args = intent.getExtras();
        }
        if (args != null) {
            bookingId = args.getString("booking_id");
            categoryId = args.getString("car_category");
            pickupTimeArg = args.getString("billing_pick_up_time");
            billingType = args.getString("billing_type");
            billingRefNum = args.getString("billing_ref_num");
            isOutstationRide = args.getBoolean("is_outstation", false);
        } else {
            finish();
        }
    }

    //Shows/hides the action buttons based on the current status of the ride accordingly
    private void updateActionVisibility() {
        // The first matching category wins, and any category none of the four checks covers gets
        // the default rules.
        if (isShuttleCategory()) {
            updateActionsShuttle();
        } else if (isShareOrFixedRoute()) {
            updateActionsShare();
        } else if (isOutstationCategory()) {
            updateActionsOutstation();
        } else if (isTransportCategory()) {
            updateActionsTransport();
        } else {
            updateActionsDefault();
        }
    }

    /**
     * Default action rules by status. Hiding a group's parent removes that action, while
     * setGroupEnabled shows it either enabled or greyed. Statuses other than the four handled
     * here, such as ARRIVING, leave every action in its layout state.
     */
    private void updateActionsDefault() {
        OlaRideResponsePermission permissions = rideResponse.getPermissions();
        // Requested or scheduled: cancel, track and coupon follow permissions and invoice is
        // hidden. Local rides pick report or help through setSupportVisibility. Others always show
        // help enabled and relabel the coupon action when one is applied.
        if (isPendingStatus(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) cancelLayout, permissions.isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, permissions.isCanTrackRide());
            setGroupEnabled(useCouponLayout, permissions.isCanAddCoupon());
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            if (isLocalCategory()) {
                setSupportVisibility();
            } else {
                ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) helpLayout, true);
                if (rideResponse.getRideDetails().isCouponApplied()) {
                    couponLabel.setText(getString(R.string.coupon_applied));
                }
            }
        } else if ("ONGOING".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) trackRideLayout, permissions.isCanTrackRide());
            setGroupEnabled(useCouponLayout, permissions.isCanAddCoupon());
            if (isLocalCategory()) {
                ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) cancelLayout, permissions.isCanCancelRide());
                setSupportVisibility();
            } else {
                ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) invoiceLayout, permissions.isCanSendInvoice());
                setGroupEnabled((ViewGroup) helpLayout, permissions.isSupportEnabled());
                ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
            }
        } else if ("COMPLETED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled(useCouponLayout, permissions.isCanAddCoupon());
            setGroupEnabled((ViewGroup) invoiceLayout, permissions.isCanSendInvoice());
            if (isLocalCategory()) {
                setSupportVisibility();
                setGroupEnabled((ViewGroup) cancelLayout, permissions.isCanCancelRide());
                if (rideResponse.getRideDetails().isFareCalculationEnabled())
                    invoiceLabel.setText(getString(R.string.ride_details_auto_mail_details));
            } else {
                ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
                ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) helpLayout, rideResponse.getPermissions().isSupportEnabled());
            }
        } else if ("CANCELLED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled(useCouponLayout, permissions.isCanAddCoupon());
            if (rideResponse.getBillingDetails() == null) {
                setGroupEnabled((ViewGroup) trackRideLayout, permissions.isCanTrackRide());
                ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            } else {
                ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) invoiceLayout, permissions.isCanSendInvoice());
            }
            if (isLocalCategory()) {
                setSupportVisibility();
                setGroupEnabled((ViewGroup) cancelLayout, permissions.isCanCancelRide());
            } else {
                ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
                setGroupEnabled((ViewGroup) helpLayout, true);
                ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Outstation rules: help is always hidden and report issue takes its place, forced enabled for
     * pending rides and following the report permission otherwise.
     */
    private void updateActionsOutstation() {
        ((ViewGroup) helpLayout.getParent()).setVisibility(View.GONE);
        if (isPendingStatus(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled(useCouponLayout, rideResponse.getPermissions().isCanAddCoupon());
            if (rideResponse.getRideDetails().isCouponApplied()) {
                couponLabel.setText(getString(R.string.coupon_applied));
            }
            setGroupEnabled((ViewGroup) issueReportLayout, true);

        } else if ("ONGOING".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled(useCouponLayout, rideResponse.getPermissions().isCanAddCoupon());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isReportEnabled());
        } else if ("COMPLETED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled(useCouponLayout, rideResponse.getPermissions().isCanAddCoupon());
            ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isReportEnabled());

        } else if ("CANCELLED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled(useCouponLayout, rideResponse.getPermissions().isCanAddCoupon());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isReportEnabled());
        }
    }

    /**
     * Share and fixed route rules: coupon is always hidden and help, not report, is the support
     * action, forced enabled when pending or cancelled.
     */
    private void updateActionsShare() {
        ((ViewGroup) useCouponLayout.getParent()).setVisibility(View.GONE);
        if (isPendingStatus(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            if (rideResponse.getRideDetails().isCouponApplied()) {
                couponLabel.setText(getString(R.string.coupon_applied));
            }
            ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) helpLayout, true);

        } else if ("ONGOING".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) helpLayout, rideResponse.getPermissions().isSupportEnabled());

        } else if ("COMPLETED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) helpLayout, rideResponse.getPermissions().isSupportEnabled());
            ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);

        } else if ("CANCELLED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) helpLayout, true);
            ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shuttle rules: coupon and help are always hidden; report issue appears for every handled
     * status, but its enabled state comes from the support permission.
     */
    private void updateActionsShuttle() {
        ((ViewGroup) useCouponLayout.getParent()).setVisibility(View.GONE);
        ((ViewGroup) helpLayout.getParent()).setVisibility(View.GONE);
        if (isPendingStatus(rideResponse.getRideDetails().getStatus())) {

            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isSupportEnabled());

        } else if ("ONGOING".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isSupportEnabled());

        } else if ("COMPLETED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            setGroupEnabled((ViewGroup) invoiceLayout, rideResponse.getPermissions().isCanSendInvoice());
            ((ViewGroup) cancelLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isSupportEnabled());

        } else if ("CANCELLED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())) {
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
            setGroupEnabled((ViewGroup) trackRideLayout, rideResponse.getPermissions().isCanTrackRide());
            setGroupEnabled((ViewGroup) issueReportLayout, rideResponse.getPermissions().isSupportEnabled());
        }

    }

    /**
     * Transport rides expose only cancel, enabled per permission unless the ride is cancelled or
     * permissions are missing, in which case it is shown greyed; every other action's container is
     * hidden.
     */
    private void updateActionsTransport() {
        if(!"CANCELLED".equalsIgnoreCase(rideResponse.getRideDetails().getStatus())
                && rideResponse.getPermissions() != null ) {
            setGroupEnabled((ViewGroup) cancelLayout, rideResponse.getPermissions().isCanCancelRide());
        }
        else setGroupEnabled((ViewGroup) cancelLayout, false);
        ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
        ((ViewGroup) useCouponLayout.getParent()).setVisibility(View.GONE);
        ((ViewGroup) issueReportLayout.getParent()).setVisibility(View.GONE);
        ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
        ((ViewGroup) helpLayout.getParent()).setVisibility(View.GONE);
    }

    //Local API category for local ride
    private boolean isLocalCategory() {
        // The literal is the receiver, so a null categoryId simply gives false.
        return "local_auto".equalsIgnoreCase(categoryId) || "local_taxi".equalsIgnoreCase(categoryId);
    }

    private boolean isOutstationCategory() {
        return "outstation".equalsIgnoreCase(categoryId);
    }

    /**
     * Reads the launch flag, not categoryId, so the answer stays fixed across refreshes.
     */
    private boolean isOutstation() {
        return isOutstationRide;
    }

    private boolean isPedalCategory() {
        // equalsIgnoreCase is called on categoryId itself, so callers must ensure it is non-null,
        // as onCreate does.
        return categoryId.equalsIgnoreCase("pedal");
    }

    private boolean isShareOrFixedRoute() {
        return "share".equalsIgnoreCase(categoryId) || "fixed_route".equalsIgnoreCase(categoryId);
    }

    private boolean isShuttleCategory() {
        return "shuttle".equalsIgnoreCase(categoryId) || "shuttle_outstation".equalsIgnoreCase(categoryId);
    }

    private boolean isTransportCategory() {
        // Prefix match: any category starting with 'transport' counts. categoryId must be non-null
        // because the method is called on it.
        return categoryId.startsWith("transport");
    }


    /**
     * Opens the main screen chosen by newAppFlow with 'is_ride_cancelled' set, clearing activities
     * above it, then closes this one.
     */
    private void navigateToMainAfterCancel() {
        Intent intent;
        if (newAppFlow) {
            intent = new Intent(this, NewMainActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("is_ride_cancelled", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * For service type 'outstation' or 'local' the category id becomes sub_category and the
     * service type becomes cab_category; e.g. service 'local' with category 'local_auto' gives
     * cab_category=local and sub_category=local_auto. Any other service type sends categoryId as
     * cab_category.
     */
    private HashMap<String, String> buildTrackingParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "ride_details");
        if (StringUtils.isValid(rideResponse.getCarDetails().getServiceType()) && ("outstation".equals(rideResponse.getCarDetails().getServiceType()) || "local".equals(rideResponse.getCarDetails().getServiceType()))) {
            params.put("sub_category", rideResponse.getCarDetails().getCategoryId());
            params.put("cab_category", rideResponse.getCarDetails().getServiceType());
        } else {
            params.put("cab_category", categoryId);
        }
        return params;
    }

    private void hideRatingViews() {
        driverRating.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
    }

    /**
     * Asks for a new allotment after a reaffirm REALLOT action. The top-level intent booking id is
     * preferred when valid, cancelReason goes as the reason, and the request is tied to this
     * activity's lifecycle.
     */
    private void reallotBooking() {
        Map<String, String> loginParams = new HashMap<String, String>();
        String bookingId = StringUtils.isValid(getIntent().getStringExtra("booking_id")) ? String.valueOf(getIntent().getStringExtra("booking_id")) : this.bookingId;
        loginParams.put("booking_id", bookingId);
        loginParams.put("user_id", appComponent.getUserProfile().getUserId());
        loginParams.put("source", "ride_info");
        loginParams.put("reason", cancelReason);
        reallotRequester = apiClientFactory.reallot(loginParams);
        reallotRequester.enqueueWithLifecycle("v3/booking/reallot", reallotCallback, this);
    }

    /**
     * Starts coupon selection. In the new app flow the activity finishes with RESULT_OK and the
     * booking data in the result intent. Otherwise the coupon fragment slides up in
     * container_fragment under 'apply_coupon_fragment', the tag that onBackPressed and
     * onCouponSelected look up.
     */
    private void openApplyCoupon() {
        FragmentManager fs = getSupportFragmentManager();
        String bookingId = String.valueOf(this.bookingId);
        RideDetails rideDetails = rideResponse != null ? rideResponse.getRideDetails() : null;
        String cityName = "";
        if (rideDetails != null && StringUtils.isValid(rideDetails.getCity())) {
            cityName = rideDetails.getCity();
        }
        boolean isCorp = false;
        if (rideDetails != null) {
            isCorp = rideDetails.isCorp();
        }
        if (newAppFlow) {
            Intent intent = new Intent();
            intent.putExtra("category_id", toCategoryApiName(categoryId));
            intent.putExtra("booking_id", bookingId);
            intent.putExtra("CITY_NAME", cityName);
            intent.putExtra("IS_CORP", isCorp);
            // This second put replaces the booking_id above with the intent's top-level value when
            // that extra is present.
            intent.putExtra("booking_id", StringUtils.isValid(getIntent().getStringExtra("booking_id")) ? getIntent().getStringExtra("booking_id") : bookingId);
            // Finishing hands the selection back to the caller; nothing is applied on this screen
            // in the new flow.
            setResult(RESULT_OK, intent);
            finish();
        } else if (isLocalCategory()) {
            FragmentTransaction fragmentTransaction = fs.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.add(R.id.container_fragment, ApplyCouponFragment.newTrackRideBookingFragment(bookingId, toCategoryApiName(categoryId), isCorp, false, cityName), "apply_coupon_fragment");
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fs.beginTransaction();
            fragmentTransaction
                    .setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.add(R.id.container_fragment,
                    ApplyCouponFragment.newTrackRideBookingFragment(bookingId, categoryId, isCorp
                            , "outstation".equalsIgnoreCase(rideResponse.getCarDetails() != null ? rideResponse.getCarDetails().getServiceType() : ""), cityName), "apply_coupon_fragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Only reached from renderFareBreakup after its billing-details check. The shared notes view
     * is detached by clearing its container before it is re-added, since a view that still has a
     * parent cannot be added again. An empty or missing note list hides the container.
     */
    private void showBillingNote() {
        List<String> billingNotes = rideResponse.getBillingDetails().getBillingNote();
        if (StringUtils.hasItems(billingNotes)) {
            fareNotesHelper.setNotes(billingNotes, rideResponse.getBillingDetails().getKnowMoreUrl());
            fareNotesLayout.removeAllViews();
            fareNotesLayout.addView(fareNotesHelper.getView());
            fareNotesLayout.setVisibility(View.VISIBLE);
        } else {
            fareNotesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new non-cancelable dialog and stores it in the field; every caller pairs
     * it with a callback that cancels or hides it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(BillingDetailsActivity.this, R.style.TransparentnobgProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Plays press then release on the cancelled badge, and once press ends returns to the main
     * screen after 2 seconds. Beforehand it greys cancel and, for non-transport rides, hides or
     * greys the other actions.
     */
    private void playCancelledAnimation() {
        final Animation pressAnim = AnimationUtils.loadAnimation(this, R.anim.rubberpressanim);
        final Animation releaseAnim = AnimationUtils.loadAnimation(this, R.anim.rubberreleaseanim);

        pressAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Release starts from the press listener, so the two animations run back to back.
                statusImage.startAnimation(releaseAnim);
                //After the animation is complete navigate to main activity after 2 seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToMainAfterCancel();
                    }
                }, 2000L);
            }
        });
        // disable Cancel Layout on cancellation
        setGroupEnabled((ViewGroup) cancelLayout, false);
        // Transport rides already hide these containers in updateActionsTransport.
        if (!isTransportCategory()){
            ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
            setGroupEnabled(useCouponLayout, false);
            setGroupEnabled((ViewGroup) issueReportLayout, false);
            ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
        }
        statusText.setText("");
        statusImage.setImageResource(R.drawable.ride_details_cancelled);
        statusImage.setVisibility(View.VISIBLE);
        statusImage.startAnimation(pressAnim);
        carDetailMessage.setVisibility(View.GONE);
    }

    /**
     * Invoice email dialog, prefilled from getUserEmail with the caret at the end. The watcher is
     * attached after the prefill, so the send button's state and the error hint only change once
     * the user edits the field.
     */
    private void showSendInvoiceDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.view_dialog_apply_coupon, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(BillingDetailsActivity.this)
                .setView(inflatedLayout);
        final AlertDialog dialog = builder.create();

        final EditText emailEditText = (EditText) inflatedLayout.findViewById(R.id.edit_text);
        final TextView sendButton = (TextView) inflatedLayout.findViewById(R.id.button_action);
        emailEditText.setAllCaps(false);
        emailEditText.setText(getUserEmail());
        emailEditText.setSelection(emailEditText.getText().toString().length());
        ((TextView) inflatedLayout.findViewById(R.id.item_message)).setText(R.string.enter_email_address);
        sendButton.setText(R.string.send);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (com.lorvinor.customer.utils.StringUtils.isValidEmail(editable.toString())) {
                    sendButton.setEnabled(true);
                    emailEditText.setError(null);
                } else {
                    sendButton.setEnabled(false);
                    emailEditText.setError(getString(R.string.invalid_email_id_hint));
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) BillingDetailsActivity.this.getSystemService(BillingDetailsActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                dialog.dismiss();
                // After closing the dialog, an offline device or a blank address shows a message
                // instead of sending.
                if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(BillingDetailsActivity.this.getApplicationContext())) {
                    showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                } else if (emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    LayoutInflater inflater = (LayoutInflater) BillingDetailsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View inflatedLayout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillingDetailsActivity.this)
                            .setView(inflatedLayout);
                    final AlertDialog alertDialog = builder.create();
                    ((TextView) inflatedLayout.findViewById(R.id.item_header)).setText(R.string.text_invalid_email);
                    ((TextView) inflatedLayout.findViewById(R.id.item_message)).setText(R.string.please_enter_email_address);
                    inflatedLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // The address is kept in invoiceEmail so the success callbacks can name it.
                    // Each category has its own API and callback: shuttle sends the reference
                    // number and outstation flag, and share, outstation and the default path send
                    // the booking id. Callbacks go by WeakReference, so the activity fields are
                    // what keep them reachable.
                    invoiceEmail = emailEditText.getText().toString();
                    showProgressDialog();
                    if (isShuttleCategory()) {
                        appComponent.getShuttleApi().mailInvoice(new WeakReference<ResultCallback>(mailInvoiceCallback),
                                rideResponse.getBookingDetails().getReferenceNumber(), invoiceEmail, isOutstation(), TAG);
                    } else if (isShareOrFixedRoute()) {
                        appComponent.getShareApi().mailInvoice(new WeakReference<ResultCallback>(emailCallback),
                                String.valueOf(bookingId), invoiceEmail, TAG);
                    } else if (isOutstationCategory()) {
                        appComponent.getOutstationApi().mailInvoice(new WeakReference<ResultCallback>(mailInvoiceFailCallback),
                                String.valueOf(bookingId), invoiceEmail, TAG);
                    } else {
                        appComponent.getDataManager().codeApplyRequest(new WeakReference<ResultCallback>(emailCallback),
                                String.valueOf(bookingId), invoiceEmail, TAG);
                    }

                }
            }
        });

        inflatedLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Opens an email chooser addressed to support; the address depends on whether the ride is
     * shuttle, and the subject carries the booking reference number after a category-specific
     * label.
     */
    private void reportIssue() {
        if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
            showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        } else {
            AnalyticsTracker.track("Rides Issue Reported");
            String version = "5.6.6";
            // The body starts with blank lines for the user's text, followed by a footer with the
            // app version, device model and OS release.
            StringBuilder deviceInfo = new StringBuilder().append("\n\n\n\n\n")
                    .append("--------------------\nOla Android ")
                    .append(version)
                    .append(" on ")
                    .append(Build.MODEL)
                    .append(" running Android ")
                    .append(Build.VERSION.RELEASE)
                    .append(" user ");
            String suppportEmailAddress = isShuttleCategory() ? getString(R.string.support_email_addr_main_shuttle): getString(R.string.support_email_addr_main);
            String[] addresses = {suppportEmailAddress};
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
            // Labels follow the same order of category checks: shuttle, share or fixed route,
            // outstation, local, then any other.
            if (isShuttleCategory()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue related to my ride <SRN " + rideResponse.getBookingDetails().getReferenceNumber() + ">");
            } else if (isShareOrFixedRoute()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue related to my ride <OSN " + rideResponse.getBookingDetails().getReferenceNumber() + ">");
            } else if (isOutstationCategory()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue related to my ride <ORN " + rideResponse.getBookingDetails().getReferenceNumber() + ">");
            } else if (isLocalCategory()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue related to my ride <KRN " + rideResponse.getBookingDetails().getReferenceNumber() + ">");
            } else {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue related to my ride <CRN " + rideResponse.getBookingDetails().getReferenceNumber() + ">");
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo.toString());
            startActivity(Intent.createChooser(sendIntent, "Send mail ..."));
        }
    }

    /**
     * Opens the self-serve help page with device and user info, the booking id, the launch
     * category under 'brand', and the reference number for non-shuttle rides.
     */
    private void openSupport() {
        HashMap<String, String> helpMap = new HashMap<>();
        SelfServeHelper eventTracker = new SelfServeHelper();
        eventTracker.addDeviceInfo(appComponent.getDataManager(), (Map) helpMap);
        eventTracker.addUserInfo(appComponent.getDataManager(), helpMap);

        if (bookingId != null) {
            helpMap.put("booking_id", String.valueOf(bookingId));
        }
        String cars = getIntent().getStringExtra("car_category");
        if (cars != null) {
            helpMap.put("brand", cars);
        }

        if (!isShuttleCategory()) {
            if (rideResponse != null && rideResponse.getBookingDetails() != null) {
                helpMap.put("booking_ref_no", rideResponse.getBookingDetails().getReferenceNumber());
            }
        }
        eventTracker.openPage(this, "my rides", helpMap);
    }

    /**
     * Logs the event, then requires a network. Shuttle rides open a shuttle tracking screen
     * directly. All other rides first fetch track details and let rideDetailsCallback open the
     * tracking screen.
     */
    private void openTrackRide() {
        Sherlock.logEvent("Ins track ride shown");
        if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
            showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        } else {
            trackRideAnalytics();
            if (isShuttleCategory()) {
                // Reference and trip ids are parsed as integers; a non-numeric value is logged and
                // no screen opens.
                try {
                    if (isOutstation()) {
                        Intent ride = new Intent(this, ShuttleOutStationTrackRideActivity.class);
                        ride.putExtra("srn", Integer.parseInt(rideResponse.getBookingDetails().getReferenceNumber()));
                        startActivity(ride);
                        AnalyticsTracker.track("Outstation_Shuttle_track");
                    } else {
                        // A total fare of 'pass', case ignored, marks a shuttle pass ride for the
                        // tracking screen.
                        boolean isShuttlePass = rideResponse.getBillingDetails() != null && "pass".equalsIgnoreCase(rideResponse.getBillingDetails().getTotalFare());
                        Class clazz = ShuttleTicketTrackActivity.class;
                        // The 'redesign_flow' preference switches to the redesigned tracking
                        // screen.
                        if (prefs.getBoolean("redesign_flow", false))
                            clazz = ShuttleTrackRideActivityRedesign.class;

                        Intent intent = new Intent(this, clazz);
                        intent.putExtra("srn", Integer.parseInt(rideResponse.getBookingDetails().getReferenceNumber()));
                        // Trip ids are sent only when both are present.
                        if(rideResponse.getBookingDetails().getTripId()!=null &&
                                rideResponse.getBookingDetails().getLiveTripId()!=null){
                            intent.putExtra("trip_id",Integer.parseInt(rideResponse.getBookingDetails().getTripId()));
                            intent.putExtra("live_trip_id",Integer.parseInt(rideResponse.getBookingDetails().getLiveTripId()));
                        }
                        intent.putExtra("is_from_ride_details", true);
                        intent.putExtra("SHUTTLE_PASS", isShuttlePass);
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {
                    OLog.logError("getBookingDetails NumberFormatException", e.getMessage());
                }
            } else if (isLocalCategory() || isOutstationCategory()) {
                // Local and outstation rides send the booking id twice with the flag true; other
                // categories send an empty first id and false.
                appComponent.getTrackRideDetails(new WeakReference<ResultCallback>(rideDetailsCallback), true, String.valueOf(bookingId), String.valueOf(bookingId), this.categoryId, TAG);
            } else {
                appComponent.getTrackRideDetails(new WeakReference<ResultCallback>(rideDetailsCallback), false, "", String.valueOf(bookingId), this.categoryId, TAG);
            }
        }
    }

    /**
     * Opens TrackRideActivity only for a SUCCESS status; otherwise a message shows when header and
     * text are both valid, and nothing happens if not.
     */
    private ResultCallback rideDetailsCallback = new ResultCallback() {
        @Override public void onSuccess(Object obj) {
            TrackRideResponse response = (TrackRideResponse) obj;
            if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {
                Intent trackRide = new Intent(BillingDetailsActivity.this, TrackRideActivity.class);
                trackRide.putExtra("booking_id", bookingId);
                trackRide.putExtra("flag_ride_details_Activity", true);
                trackRide.putExtra("category_id", categoryId);
                startActivity(trackRide);
            } else if (StringUtils.isValid(response.getHeader()) && StringUtils.isValid(response.getText())) {
                showMessageDialog(response.getHeader(), response.getText());
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The cast assumes the failure is a VolleyError.
            Sherlock.logFailure("Ins track ride shown", "Failure", (VolleyError) error);
        }
    };

    /**
     * Shared by every cancel path except share. Shuttle responses arrive as StatusResponse and
     * every other one as RideCancelResponse.
     */
    private ResultCallback cancelCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object obj) {
            progressDialog.cancel();
            if (isShuttleCategory()) {
                StatusResponse response = (StatusResponse) obj;
                if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                    if (isOutstation()) {
                        playCancelledAnimation();
                    } else {
                        // The default header is the booking_cancel string. While it is kept,
                        // showMessageDialog's OK handler also switches the screen to the cancelled
                        // state; a different server header skips that.
                        String header = getString(R.string.booking_cancel);
                        String message = getString(R.string.ride_cancelled);
                        if(StringUtils.isValid(response.getHeader())) {
                            header = response.getHeader();
                        }
                        if (StringUtils.isValid(response.getText())) {
                             message = response.getText();
                        }
                        showMessageDialog(header, message);
                    }
                } else if (response != null) {
                    // A non-success shuttle response shows the server text or a generic
                    // description, and reports it to shuttle failure analytics with code 200.
                    String message = StringUtils.isValid(response.getText()) ? response.getText() : getString(R.string.generic_failure_desc);
                    showMessageDialog(getString(R.string.generic_failure_header), message);
                    if (isShuttleCategory()) {
                        ShuttleAnalytics.trackFailureResponse("Cancel booking", message, 200, true, message);
                    }
                }
                return;
            }

            // Non-shuttle cancels return RideCancelResponse, and its status must be non-null.
            RideCancelResponse cancelResponse = (RideCancelResponse) obj;
            if (cancelResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                // Stops the background location task for this booking before the cancelled
                // animation plays.
                LocationTaskService.cancelTask(getApplicationContext(), bookingId);
                playCancelledAnimation();
            } else {
                // Failure header is a fixed literal; the text comes from the server.
                showMessageDialog("Failure", cancelResponse.getText());
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failures close the dialog and go through handleCancelError, which may offer reaffirm
            // actions instead of a plain message.
            progressDialog.cancel();
            if (isShuttleCategory()) {
                ShuttleAnalytics.trackFailure("Cancel booking", ShuttleAnalytics.getErrorMessage(error));
            }
            handleCancelError(error);
        }


    };

    public void onConnectionStateChanged() {
        // Called from onResume: online starts a refresh through showContent, offline shows the
        // error stub.
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
            showContent();
        } else {
            showErrorState();
        }
    }

    @Override
    public void deBounceOnClick(View v) {
        // Every action sends a panel event; coupon, support, track and cancel also send a tracked
        // event carrying the ride status through trackPanelEvent.
        switch (v.getId()) {

            case R.id.use_coupon_layout:
                sendPanelEvent("add coupon");
                trackPanelEvent("Apply Coupon Clicked");
                openApplyCoupon();
                break;
            case R.id.invoice_layout_layout:
                sendPanelEvent("send invoice");
                showSendInvoiceDialog();
                break;
            case R.id.layout_help_layout:
                sendPanelEvent("support");
                trackPanelEvent("support");
                openSupport();
                break;
            case R.id.issue_report_layout:
                sendPanelEvent("report issue");
                reportIssue();
                break;
            case R.id.track_ride_layout:
                sendPanelEvent("track ride");
                trackPanelEvent("track_ride");
                openTrackRide();
                break;
            case R.id.cancel_layout:
                sendPanelEvent("cancel");
                trackPanelEvent("cancel_ride");
                if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
                    showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                } else if (cancelBookingDialog == null || !cancelBookingDialog.isAdded()) {
                    showCancelDialog(categoryId);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the coupon fragment when present. executePendingTransactions applies
        // the removal at once, so a second quick back press no longer finds the fragment and
        // leaves the screen.
        Fragment applyCouponFragment = getSupportFragmentManager().findFragmentByTag("apply_coupon_fragment");
        if (applyCouponFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slidedown, R.anim.slidedown);
            removeFragment(fragmentTransaction, applyCouponFragment);
            getSupportFragmentManager().executePendingTransactions();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Commits the removal; onBackPressed flushes it straight after.
     */
    private void removeFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras are read before the layout so the toolbar can be titled from them,
        // views are bound next, then app services. The category-based hiding at the end uses the
        // launch category and checks for null, because the predicates call methods on it.
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Route image width requested from the server, with mapHeight from a dimension resource.
        screenWidth = metrics.widthPixels;
        mapHeight = dimenToPx(R.dimen.ola_ride_detail_map_height);
        readIntentExtras();
        setContentView(R.layout.activity_billing_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This block runs only when pickupTimeArg is known. Otherwise the toolbar title stays
        // empty, and renderRideDetails fills it in later.
        if (pickupTimeArg != null) {
            if (StringUtils.isValid(billingType) && StringUtils.isValid(billingRefNum)) {
                toolbar.setTitle(pickupTimeArg);
                Phrase subtitleFormatter = Phrase.from(getString(R.string.srn_n_refNo));
                subtitleFormatter.put("arg_one", billingType);
                subtitleFormatter.put("arg_two", billingRefNum);
                toolbar.setSubtitle(subtitleFormatter.format());
            }
        }
        // The adapter reports add-on CTA clicks back through this activity.
        addOnAdapter = new AddOnCardAdapter(this);
        dialogHelper = new DialogHelper2(this);
        staticMapView = (ImageView) findViewById(R.id.staticmap);
        driverImage = (ImageView) findViewById(R.id.driver_image);
        driverName = (TextView) findViewById(R.id.driver_name);
        driverRating = (TextView) findViewById(R.id.driver_rating);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        statusText = (TextView) findViewById(R.id.status);
        statusImage = (ImageView) findViewById(R.id.img_status);

        billCorrectionLayout = (RelativeLayout) findViewById(R.id.bill_correction_layout);
        billCorrectionText = (TextView) billCorrectionLayout.findViewById(R.id.bill_correction_text);


        carImage = (ImageView) findViewById(R.id.car_image);
        carName = (TextView) findViewById(R.id.car_name);
        carDetailMessage = (TextView) findViewById(R.id.car_detail_message);
        carDetailsLayout = (RelativeLayout) findViewById(R.id.layout_car_details);
        meterDetailsLayout = (RelativeLayout) findViewById(R.id.layout_ride_meter_details);
        meterBillAmount = (TextView) findViewById(R.id.meter_bill_amount);
        meterDistance = (TextView) findViewById(R.id.meter_distance);
        meterTime = (TextView) findViewById(R.id.meter_time);
        pickupTime = (TextView) findViewById(R.id.pickup_time);
        pickupAddress = (TextView) findViewById(R.id.pickup_address);
        wayPointsRecycler = (RecyclerView) findViewById(R.id.way_points_rv);
        dottedLine = findViewById(R.id.dotted_line);
        pickupIcon = findViewById(R.id.pick_up_icon);
        pickupDropSeparator = findViewById(R.id.pickup_drop_separator_line);
        sharePassLayout = (RelativeLayout) findViewById(R.id.share_pass_layout);
        sharePassText = (TextView) findViewById(R.id.share_pass_text);
        fullScreenProgress = findViewById(R.id.full_screen_progress_bar);
        couponCount = (TextView) findViewById(R.id.coupon_count);
        // Hidden at start; only onCouponSelected touches it again.
        couponCount.setVisibility(View.GONE);
        billingLayout = (LinearLayout) findViewById(R.id.billing_layout);
        fareNotesLayout = (FrameLayout) findViewById(R.id.fare_notes_layout);
        // Notes view built once and re-attached by showBillingNote on every render; its link
        // clicks come back through onNoteClick.
        fareNotesHelper = new FareNotesView(this, this);
        corpLayout = findViewById(R.id.corp_layout);
        corpText = (TextView) findViewById(R.id.corp_text);

        //Rider changes
        riderDetailsLayout = findViewById(R.id.rider_details);
        riderCorpText = (TextView) findViewById(R.id.rider_corp_text);
        riderSeparator = findViewById(R.id.rider_seperator);
        riderText = (TextView) findViewById(R.id.rider_txt);
        riderImage = (ImageView) findViewById(R.id.rider_img);

        contentView = findViewById(R.id.content_view);
        bottomBar = findViewById(R.id.bottom_bar);
        useCouponLayout = findViewById(R.id.use_coupon_layout);
        couponLabel = findViewById(R.id.use_coupon_label);
        invoiceLayout = findViewById(R.id.invoice_layout_layout);
        invoiceLabel = findViewById(R.id.invoice_layout_label);
        helpLayout = findViewById(R.id.layout_help_layout);
        issueReportLayout = findViewById(R.id.issue_report_layout);
        trackRideLayout = findViewById(R.id.track_ride_layout);
        cancelLayout = findViewById(R.id.cancel_layout);
        driverDetailsLayout = findViewById(R.id.layout_driver_details);
        // All six action groups share this activity as listener, and the view id picks the action
        // in deBounceOnClick.
        useCouponLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        issueReportLayout.setOnClickListener(this);
        trackRideLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The toolbar arrow closes the screen directly, without the coupon-fragment check of
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stubSadError = (ViewStub) findViewById(R.id.stub_sad_error);
        emptyProgress = (ProgressBar) findViewById(R.id.emptyView);
        estimationLayout = (RelativeLayout) findViewById(R.id.estimation_layout);
        estimationHeader = (TextView) findViewById(R.id.estimation_header);
        estimationSubtext = (TextView) findViewById(R.id.estimation_subtext);
        estimationAmount = (TextView) findViewById(R.id.estimation_amount);
        durationText = (TextView) findViewById(R.id.duration_textView);

        benefitDetailsLayout = findViewById(R.id.benefit_details);
        benefitsHeader = findViewById(R.id.benefits_header);
        addOnList = findViewById(R.id.add_on_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        addOnList.setLayoutManager(layoutManager);
        addOnList.setAdapter(addOnAdapter);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        userProfile = appComponent.getUserProfile();
        analyticsTracker = new RideDetailsTracker(categoryId, userProfile.getUserId());
        apiClientFactory = appComponent.getService(RideApi.class);

        // Transport rides hide the route map and pedal rides hide the driver block, both judged by
        // the launch category.
        if (categoryId != null && isTransportCategory()) {
            staticMapView.setVisibility(View.GONE);
        }
        if (categoryId != null && isPedalCategory()) {
            driverDetailsLayout.setVisibility(View.GONE);
        }
        newAppFlow = getIntent().getBooleanExtra("new_app_flow", false);
    }

    /**
     * EventBus delivers connectivity changes while registered between onStart and onStop; going
     * online triggers a fresh fetch.
     */
    public void onEvent(ConnectivityChangedEvent ce) {
        if (ce.isConnected()) {
            showContent();
        } else {
            showErrorState();
        }
    }

    @Override
    protected void onPause() {
        // Removes any pending refresh before pausing and cancels tagged requests after, so polling
        // stops while paused; onResume restarts it.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
        appComponent.cancelRequests(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onConnectionStateChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before stopping, mirroring the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
        appComponent.cancelRequests(TAG);
    }

    /**
     * Runs a reaffirm button action. A null or invalid action becomes 'NONE', which matches no
     * case. CANCEL re-shows the current progress dialog and resends cancelReason, with the force
     * flag true for share and the text 'true' for others. REALLOT asks for a new allotment.
     */
    private void performRideAction(String action) {
        action = StringUtils.isValid(action) ? action.toUpperCase() : "NONE";
        switch (action) {
            case "CANCEL":
                progressDialog.show();
                if (isShareOrFixedRoute()) {
                    appComponent.getShareApi().cancelBooking(new WeakReference<ResultCallback>(shareCancelCallback), bookingId, true, cancelReason, TAG);
                } else {
                    // Prefers the top-level intent booking id when valid, as reallotBooking does.
                    String bookingId = StringUtils.isValid(getIntent().getStringExtra("booking_id")) ? String.valueOf(getIntent().getStringExtra("booking_id")) : this.bookingId;
                    appComponent.cancelBooking(new WeakReference<ResultCallback>(cancelCallback), bookingId, cancelReason, String.valueOf(true), "ride_info", TAG);
                }
                break;
            case "REALLOT":
                reallotBooking();
                break;
        }
    }

    private boolean isPendingStatus(String status) {
        // Pending means requested or scheduled, case ignored; a null status gives false.
        return "SCHEDULED".equalsIgnoreCase(status) || "REQUESTED".equalsIgnoreCase(status);
    }

    /**
     * Builds the cancel dialog's arguments from the booking: fee warnings, header texts, filtered
     * reasons, category, ids and add-on flags. It then shows the dialog under 'User cancellation'.
     */
    private void showCancelDialog(String category) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle cancelBookingArgs = new Bundle();
        CancelReasonMode mode = CancelReasonMode.POST_ALLOTMENT;
        long bookingCreationTime = rideResponse.getBookingDetails().getBookingCreatedAt();
        long maxCancellationFeeTime = rideResponse.getBookingDetails().getMaxCancellationTime();
        // Both times are seconds scaled to milliseconds. Created at 1,000 s with a 300 s limit and
        // a current time of 1,400,000 ms, elapsed is 400,000 ms, over 300,000, so both fee
        // warnings are added. A zero or negative value for either skips them.
        if ((bookingCreationTime > 0) && (maxCancellationFeeTime > 0) && (System.currentTimeMillis() - bookingCreationTime * 1000 > maxCancellationFeeTime * 1000)) {
            cancelBookingArgs.putString("cancellation_warning", rideResponse.getBookingDetails().getCancellationFeeText());
            cancelBookingArgs.putString("select_cancellation_warning", rideResponse.getBookingDetails().selectCancellationFeeText);
        }
        if (StringUtils.isValid(rideResponse.getBookingDetails().cancellationHeader)) {
            cancelBookingArgs.putString("cancellation_header", rideResponse.getBookingDetails().cancellationHeader);
            // Transport dialogs take the subtext under 'cancellation_message'; all others under
            // 'cancellation_subtext'.
            if (isTransportCategory()){
                cancelBookingArgs.putString("cancellation_message", rideResponse.getBookingDetails().cancellationSubText);
            }else{
                cancelBookingArgs.putString("cancellation_subtext", rideResponse.getBookingDetails().cancellationSubText);

            }
        }

        cancelBookingDialog = CancelBookingDialog.newInstance((Context) this);
        // Outstation shuttle rides always carry the fee text without icon and replace the category
        // passed in.
        if (isOutstation()) {
            cancelBookingArgs.putString("cancellation_warning_without_icon", rideResponse.getBookingDetails().getCancellationFeeText());
            category = "shuttle_outstation";
        }
        boolean is_pre_allocation = false;
        // Pre-allocation means a non-shuttle pending ride whose sub status is allotment_pending or
        // allotment_inprogress.
        if (!isShuttleCategory() && isPendingStatus(rideResponse.getRideDetails().getStatus()) &&
                ("allotment_pending".equals(rideResponse.getRideDetails().getSubStatus())
                        || "allotment_inprogress".equals(rideResponse.getRideDetails().getSubStatus()))) {
            is_pre_allocation = true;
        }

        // Soft allocation takes precedence over pre-allocation; without either the mode stays
        // post-allotment.
        if (rideResponse.getRideDetails().isSoftAllocation) {
            mode = CancelReasonMode.SOFT_ALLOTMENT;
        } else if (is_pre_allocation) {
            mode = CancelReasonMode.PRE_ALLOTMENT;
        }


        // Reasons from app config are filtered by getReasonCategory and the mode; an empty result
        // leaves the key out of the arguments.
        if (appComponent.getAppConfig().getBookingCancelReasons() != null) {
            ArrayList<String> cancelReasons = (ArrayList<String>) com.lorvinor.customer.utils.StringUtils.filterCancelReasons(appComponent.getAppConfig().getBookingCancelReasons(),
                    getReasonCategory(), mode);
            if (cancelReasons != null && cancelReasons.size() > 0) {
                cancelBookingArgs.putStringArrayList("cancel_reasons", cancelReasons);
            }
        }
        // Uses the category after the outstation override above.
        cancelBookingArgs.putString("category_id", category);
        cancelBookingArgs.putString("booking_id", bookingId);
        cancelBookingArgs.putString("crn", rideResponse.getBookingDetails().getReferenceNumber());
        cancelBookingArgs.putBoolean("with_insurance", withInsurance);
        cancelBookingArgs.putBoolean("with_donations", withDonations);
        cancelBookingDialog.setArguments(cancelBookingArgs);
        cancelBookingDialog.show(fragmentTransaction, "User cancellation");
    }

    /**
     * Analytics event naming which bottom panel action was tapped.
     */
    private void sendPanelEvent(String name) {
        HashMap<String, String> panelMap = new HashMap<>();
        panelMap.put("Name of the panel", name);
        AnalyticsTracker.trackEvent("Ride details bottom panel clicked", panelMap);
    }

    private int dimenToPx(int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }


    /**
     * INVISIBLE keeps the pickup block's space when there is no address; the address text is set
     * either way.
     */
    private void setPickupVisible(boolean show) {
        pickupTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        pickupAddress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        pickupIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        pickupAddress.setText(rideResponse.getRideDetails().getPickupAddress());
    }

    /**
     * Copies each drop point into a LocationData. When there is at least one, it attaches a fresh
     * adapter and layout manager, so every refresh builds a new adapter.
     */
    private void setupWayPoints(boolean isEstimateBreak) {
        ArrayList<LocationData> finalPts = new ArrayList<>();
        if (wayPoints != null) {
            for (WayPointsDetails pt : wayPoints) {
                LocationData ptData = new LocationData();
                ptData.mAddress = pt.getAddress();
                ptData.mStopStatus = pt.getStopStatus();
                ptData.mSerialId = pt.getSerialId();
                ptData.mDropTime = pt.getDropTime();
                finalPts.add(ptData);
            }
        }
        if (finalPts.size() > 0) {
            wayPointsAdapter = new WayPointsAdapter(finalPts, false, true, isEstimateBreak);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            wayPointsRecycler.setLayoutManager(layoutManager);
            wayPointsRecycler.setAdapter(wayPointsAdapter);
        }
    }

    /**
     * Fallback icon for the car image. The transport check reads the categoryId field, not the
     * parameter, so a transport ride gets the transport icon even when called with 'outstation'.
     * Unlisted categories fall through to the final default.
     */
    private int getCarIconRes(String categoryId) {
        if (isTransportCategory())
            return 2131232524;
        switch (categoryId) {
            case "mini":
            case "compact":
                return 2131232515;
            case "sedan":
            case "economy_sedan":
            case "luxury_sedan":
            case "prime":
                return 2131232521;
            case "lux":
                return 2131232513;
            case "economy_suv":
                return 2131232518;
            case "micro":
                return 2131232514;
            case "bike":
                return R.drawable.ic_confirmation_bike;
            case "erick":
                return R.drawable.ic_confirmation_erick;
            case "local_auto":
            case "auto":
                return 2131232498;
            case "local_taxi":
            case "kp":
            case "cool_cab":
                return 2131232510;
            case "nano":
                return 2131232515;
            case "share":
            case "fixed_route":
                return 2131232522;
            case "outstation":
                return 2131232406;
            case "exec":
                return 2131232509;
            case "prime_play":
                return 2131232519;
            case "electric_vehicle":
                return 2131232506;
            case "pedal":
                return 2131232001;
            case "black_cab":
                return 2131231985;
            case "luxury_suv":
                return 2131233073;
            case "fp_treats":
                return 2131231994;
            case "premium_exec":
                return 2131232517;
            case "comfort_mini":
                return 2131232499;
            case "comfort_sedan":
                return 2131232500;
        }
        return 2131232515;
    }

    /**
     * Maps local categories to their API names: local_auto gives auto and local_taxi gives kp,
     * while any other value is returned as is. A null category throws, as a switch on a String
     * does.
     */
    private String toCategoryApiName(String category) {
        String apiCategory;
        switch (category) {
            case "local_auto":
                apiCategory = "auto";
                break;
            case "local_taxi":
                apiCategory = "kp";
                break;
            default:
                apiCategory = category;
                break;
        }
        return apiCategory;
    }

    /**
     * Adds the formatted ride status to the tracking params once ride details are known.
     */
    private void trackPanelEvent(String eventName) {
        HashMap<String, String> params = buildTrackingParams();
        if (rideResponse != null && rideResponse.getRideDetails() != null) {
            params.put("status", com.lorvinor.customer.utils.StringUtils.formatRideStatus(rideResponse.getRideDetails().getStatusText()));
        }
        AnalyticsTracker.trackEvent(eventName, params);
    }


    //Callback for apply coupon Fragment
    @Override
    public void onCouponSelected(final String couponCode, String couponImage) {
        // Closes the coupon fragment if present, marks the coupon as applied, and greys the coupon
        // action so another cannot be added from this screen.
        Fragment applyCouponFragment = getSupportFragmentManager().findFragmentByTag("apply_coupon_fragment");
        if (applyCouponFragment != null) {
            FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
            fragmentTrans.remove(applyCouponFragment);
            fragmentTrans.commit();

        }
        couponLabel.setText(getString(R.string.coupon_applied));
        setGroupEnabled(useCouponLayout, false);
        couponCount.setVisibility(View.GONE);
        trackPanelResponse("Apply_offer_response");
    }

    /**
     * Success event carrying the tracking params for a completed panel action.
     */
    private void trackPanelResponse(String eventName) {
        HashMap<String, String> params = buildTrackingParams();
        params.put("response", "success");
        params.put("source", "ride_details");
        AnalyticsTracker.trackEvent(eventName, params);
    }

    /** The cancel dialog's yes: its reason is both the chosen and the sent one. */
    @Override
    public void onCancelConfirmed(String categoryId, String reason) {
        onCancelReasonSelected(reason, reason);
    }

    @Override
    public void onCancelDeclined(String categoryId, String reason) {
    }

    /**
     * Sends the cancel through the API matching the ride. The outstation launch flag is checked
     * before shuttle, so outstation shuttle rides use their own endpoint. Both shuttle paths parse
     * the reference number as an integer. Local and outstation send both reasons, transport sends
     * none, and only the default path records cancel analytics.
     */
    public void onCancelReasonSelected(String selectedReason, String additionalReason) {
        showProgressDialog();
        // Stored so a later reaffirm CANCEL or REALLOT resends the same reason.
        cancelReason = additionalReason;
        if (isOutstation()) {
            appComponent.getShuttleApi().cancelOutstationBooking(new WeakReference<ResultCallback>(cancelCallback), Integer.parseInt(rideResponse.getBookingDetails().getReferenceNumber()), additionalReason);
        } else if (isShuttleCategory()) {
            // A total fare of 'pass' marks a shuttle pass booking for the cancel call.
            boolean isShuttlePass = rideResponse.getBillingDetails() != null && "pass".equalsIgnoreCase(rideResponse.getBillingDetails().getTotalFare());
            appComponent.getShuttleApi().cancelBooking(new WeakReference<ResultCallback>(cancelCallback), Integer.parseInt(rideResponse.getBookingDetails().getReferenceNumber()), additionalReason, isShuttlePass);
        } else if (isShareOrFixedRoute()) {
            appComponent.getShareApi().cancelBooking(new WeakReference<ResultCallback>(shareCancelCallback), bookingId, false, additionalReason, TAG);
        } else if (isOutstationCategory() || isLocalCategory()) {
            appComponent.cancelCategoryBooking(new WeakReference<ResultCallback>(cancelCallback), bookingId, additionalReason, selectedReason, TAG);
        } else if (isTransportCategory()) {
            appComponent.getDataManager().cancelKpRide(new WeakReference<ResultCallback>(cancelCallback), bookingId, null, categoryId, TAG);
        } else {
            analyticsTracker.trackCancel("User cancellation", withInsurance, withDonations);
            appComponent.cancelBooking(new WeakReference<ResultCallback>(cancelCallback), bookingId, additionalReason, null, "ride_info", TAG);
        }
    }

    /**
     * Add-on choices made in the cancel dialog, passed back into the next dialog's arguments and
     * into cancel analytics.
     */
    private boolean withInsurance = false;
    private boolean withDonations = false;

    public void onInsuranceOptionChanged(boolean checked) {
        // Stores the insurance choice for the next cancel dialog and request.
        withInsurance = checked;
    }

    public void onCancelReasonChanged(String reason, String detail) {

    }

    @Override
    public void onNoteClick(String url) {
        WebLauncher.open(this, url, null);
    }

    public void onDonationOptionChanged(boolean withDonations) {
        // Stores the donation choice for the next cancel dialog and request.
        this.withDonations = withDonations;
    }

    /**
     * Non-cancelable, so the user must tap OK, which runs the side effects. The OK handler
     * compares the header with known strings, case ignored. The apply_coupon header greys the
     * coupon action, and the booking_cancel header switches the actions to the cancelled state.
     */
    private void showMessageDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(BillingDetailsActivity.this).setView(inflatedLayout);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        ((TextView) inflatedLayout.findViewById(R.id.item_header)).setText(header);
        ((TextView) inflatedLayout.findViewById(R.id.item_message)).setText(message);
        inflatedLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.apply_coupon).equalsIgnoreCase(header)) {
                    setGroupEnabled(useCouponLayout, false);
                } else if (getString(R.string.booking_cancel).equalsIgnoreCase(header)) {
                    ((ViewGroup) invoiceLayout.getParent()).setVisibility(View.GONE);
                    setGroupEnabled((ViewGroup) cancelLayout, false);
                    setGroupEnabled(useCouponLayout, false);
                    setGroupEnabled((ViewGroup) issueReportLayout, false);
                    ((ViewGroup) trackRideLayout.getParent()).setVisibility(View.GONE);
                    statusImage.setImageResource(R.drawable.ride_details_cancelled);
                    statusImage.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void handleCancelError(Throwable error) {
        // The cast assumes a VolleyError; a null parse result leads to the generic message.
        HttpsErrorCodes response = parseErrorCodes((VolleyError) error);
        // Only error code "012" with at least one reaffirm button leads to the reaffirm dialog.
        // Every other cancel error shows a generic failure message.
        if (response != null && "012".equals(response.errorCode) && StringUtils.hasItems(response.reaffirmButtons)) {
            showReaffirmDialog(response.getHeader(), response.getText(), response);
        } else {
            showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }
    }

    /*
     * Parses the error codes from the response body of the VolleyError.
     */
    private HttpsErrorCodes parseErrorCodes(VolleyError error) {
        // Decodes the body with the platform default charset and reads it as HttpsErrorCodes; a
        // missing response or malformed JSON yields null.
        HttpsErrorCodes errorResponse = null;
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String response = new String(error.networkResponse.data, Charset.defaultCharset());

            try {
                Gson parser = new Gson();
                errorResponse = parser.fromJson(response, HttpsErrorCodes.class);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
        }
        return errorResponse;
    }

    /**
     * Server waypoints are returned unchanged, including an empty list. When there are none but a
     * drop address exists, a single point is built from the address and drop time; otherwise the
     * result is null.
     */
    private ArrayList<WayPointsDetails> getWayPoints(RideDetails details) {
        ArrayList<WayPointsDetails> wayPointDetailsList = details.wayPointsDetails;
        if (wayPointDetailsList == null && StringUtils.isValid(details.getDropAddress())) {
            wayPointDetailsList = new ArrayList<>();
            WayPointsDetails wayPointDetails = new WayPointsDetails();
            wayPointDetails.setAddress(details.getDropAddress());
            wayPointDetails.setDropTime(details.getDropTime());
            wayPointDetailsList.add(wayPointDetails);
        }
        return wayPointDetailsList;
    }

    private void showSharePassBanner(String sharePassInfo, int drawable) {
        // Shows the banner with the given text and the drawable as its left icon.
        sharePassLayout.setVisibility(View.VISIBLE);
        sharePassText.setText(sharePassInfo);
        Drawable dra = getResources().getDrawable(drawable);
        sharePassText.setCompoundDrawablesWithIntrinsicBounds(dra, null, null, null);
    }

    /*
     * Makes a view group visible and sets the enabled state of it
     * and of its direct children.
     */
    private void setGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        // Always makes the group visible, so disabled actions stay on screen greyed; only direct
        // children are changed, not deeper descendants.
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setEnabled(enabled);
        int childCount = viewGroup.getChildCount();
        for (int viewCount = 0; viewCount < childCount; viewCount++) {
            viewGroup.getChildAt(viewCount).setEnabled(enabled);
        }
    }

    /**
     * Used by the share and default invoice mails. SUCCESS names invoiceEmail in the confirmation;
     * otherwise the server header and reason are shown.
     */
    private ResultCallback emailCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            progressDialog.cancel();
            CouponCodeApplyResponse emailResponse = (CouponCodeApplyResponse) obj;
            if ("SUCCESS".equalsIgnoreCase(emailResponse.getStatus())) {
                AnalyticsTracker.track("Rides Invoice Emailed");
                showMessageDialog("Invoice Sent!", "Invoice was successfully emailed to the address " + invoiceEmail);
            } else {
                showMessageDialog(emailResponse.getHeader(), emailResponse.getReason());
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed mail request closes the progress dialog and shows a generic failure message.
            progressDialog.cancel();
            showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }
    };

    /**
     * Shuttle invoice mail: success shows the server's success text; a failure only closes the
     * progress dialog.
     */
    private ResultCallback mailInvoiceCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object object) {
            progressDialog.cancel();
            ShuttleInvoiceResponse sendResponse = (ShuttleInvoiceResponse) object;
            if (sendResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                AnalyticsTracker.track("Rides Invoice Emailed");
                showMessageDialog("Invoice mailed!", sendResponse.getResponse().getSuccess());
            } else {
                showMessageDialog(sendResponse.getHeader(), sendResponse.getReason());
            }
        }

        @Override
        public void onFailure(Throwable error) {
            progressDialog.cancel();
        }
    };

    /**
     * Outstation invoice mail: only SUCCESS shows a message. Other statuses and failures just
     * close the dialog, and a failure is also logged.
     */
    private ResultCallback mailInvoiceFailCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object mailInvoiceResponseobj) {
            progressDialog.cancel();
            MailInvoiceResponse mailInvoiceResponse = (MailInvoiceResponse) mailInvoiceResponseobj;
            if (mailInvoiceResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                showMessageDialog("Invoice Sent!", "Invoice was successfully emailed to the address " + invoiceEmail);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            OLog.logException("mMailInvoiceRequester failed", error);
            progressDialog.cancel();
        }
    };

    /**
     * Share cancels use hide rather than cancel, and responses that arrive while finishing are
     * ignored. Success closes the screen without the cancelled animation, and errors go through
     * handleCancelError.
     */
    private ResultCallback shareCancelCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object object) {
            progressDialog.hide();
            if (isFinishing()) {
                return;
            }
            ShareCancelResponse response = (ShareCancelResponse) object;
            if (response != null && response.getStatus().equalsIgnoreCase("SUCCESS")) {
                AnalyticsTracker.track("Share Cancellation Confirmed");
                finish();
            } else {
                showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            progressDialog.hide();
            if (isFinishing()) {
                return;
            }
            handleCancelError(error);
            OLog.debug("Share : failure " + "mShareRideCancelRequester");
        }
    };

    /**
     * Handles each ride details fetch. Responses arriving while finishing, or of another type, are
     * ignored. A non-SUCCESS status, missing ride or blank status closes the screen. Open rides
     * schedule the next fetch in 11 seconds, and completed or cancelled rides stop polling.
     */
    private ResultCallback billingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) {
                return;
            }
            if (obj instanceof RideDetailsResponseNew) {
                RideDetailsResponseNew billingDetailsResponse = (RideDetailsResponseNew) obj;
                if (billingDetailsResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    rideResponse = billingDetailsResponse.getRide();
                    if (rideResponse != null && rideResponse.getRideDetails() != null) {
                        String rideStatus = rideResponse.getRideDetails().getStatus();
                        if (StringUtils.isValid(rideStatus)) {
                            if (!rideStatus.equalsIgnoreCase("CANCELLED") && !rideStatus.equalsIgnoreCase("COMPLETED")) {
                                handler.postDelayed(refreshRunnable, 11000L);
                            }
                            // wayPoints must be set before rendering because renderRideDetails
                            // reads the field.
                            wayPoints = getWayPoints(rideResponse.getRideDetails());
                            renderRideDetails();

                        } else {
                            finish();
                        }
                    } else {
                        OLog.log("mRide billingdetails = null");
                        finish();
                    }

                } else {
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failures retry in 11 seconds regardless of cause.
            handler.postDelayed(refreshRunnable, 11000L);
        }
    };


    /**
     * Requests ride details for bookingId and the current categoryId with the route image size;
     * billingCallback decides whether another run follows.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            if (getIntent() != null) {
                appComponent.getDataManager().getRideDetails(new WeakReference<ResultCallback>(billingCallback), bookingId, categoryId,
                        TAG, screenWidth, mapHeight);
            }
        }
    };

    private ResponseCallback<ReallotResponse, HttpsErrorCodes> reallotCallback = new ResponseCallback<ReallotResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(ReallotResponse response) {
            // Both outcomes clear cancelReason. Success goes to track ride, which checks the
            // network again. Failure shows the server header and text when both are valid, else a
            // generic message.
            cancelReason = null;
            openTrackRide();
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
            String header, message;
            cancelReason = null;
            if (errorCodes != null && StringUtils.isValid(errorCodes.getHeader()) && StringUtils.isValid(errorCodes.getText())) {
                header = errorCodes.getHeader();
                message = errorCodes.getText();
            } else {
                header = getString(R.string.generic_failure_header);
                message = getString(R.string.generic_failure_desc);
            }
            dialogHelper.showSingleButtonDialog(header, message, getString(R.string.text_ok_caps));

        }
    } ;

    /**
     * Insurance email result: shows the server message on SUCCESS and a server or generic failure
     * otherwise, reporting each outcome with emailChanged.
     */
    private ResponseCallback<BasicResponse, HttpsErrorCodes> addOnEmailCallback = new ResponseCallback<BasicResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(BasicResponse response) {
            progressDialog.cancel();
            if (response!= null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                showMessageDialog(response.header, response.text);
                analyticsTracker.trackInsuranceEmail(true, emailChanged,true, "NA");
            } else {
                showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                analyticsTracker.trackInsuranceEmail(true, emailChanged, false, getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
            String failureDesc;
            progressDialog.cancel();
            if(errorCodes!=null && StringUtils.isValid(errorCodes.getText()) && StringUtils.isValid(errorCodes.getHeader())) {
                showMessageDialog(errorCodes.getHeader(), errorCodes.getText());
                failureDesc = errorCodes.getText();
            }else{
                showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                failureDesc = getString(R.string.generic_failure_desc);
            }

            analyticsTracker.trackInsuranceEmail(true, emailChanged, false, failureDesc);
        }
    }  ;

    public void showContent() {
        // Posts a fetch right away and hides the error stub; later fetches are chained by
        // billingCallback.
        handler.post(refreshRunnable);
        stubSadError.setVisibility(View.GONE);
    }

    public void showErrorState() {
        // Shows the error stub and hides the empty-state progress bar.
        stubSadError.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
    }

    /*
        This method adds a row of data for billing break up.

        It includes the main text and corresponding font size,

        any sub text associated with it, and the amount associated

        with it.
     */
    private boolean addBreakupRow(LinearLayout parent, FareBreakupItem itemViewData, float textSize, int bottomMargin, int font) {

        // Returns true only when the row was added; a null item or an empty amount gives false and
        // adds nothing. Margins are large on both sides, medium-large on top, and the caller's
        // value at the bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(dimenToPx(R.dimen.margin_large), dimenToPx(R.dimen.margin_medium_large), dimenToPx(R.dimen.margin_large), bottomMargin);

        if (itemViewData != null && !TextUtils.isEmpty(itemViewData.mAmount)) {

            parent.addView(buildBreakupRow(itemViewData, textSize, font), layoutParams);

        } else {

            return false;

        }

        return true;

    }

    /**
     * Thin grey line inset like the rows. With isDotted the height wraps and a dotted drawable is
     * used; renderFareBreakup always passes false.
     */
    private View addDividerView(LinearLayout parent, boolean isDotted) {
        int height = dimenToPx(R.dimen.ola_grey_line_height);
        int color = R.color.track_ride_billing_line;
        if (isDotted) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            color = R.drawable.dot_drawble;
        }
        View breakupTextView = new ImageView(this);
        breakupTextView.setBackgroundResource(color);

        /*
            We want the divider line to have padding from left and right.

            So do matching the rows above it.
         */
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        layoutParams.setMargins(dimenToPx(R.dimen.margin_large), dimenToPx(R.dimen.margin_medium_large), dimenToPx(R.dimen.margin_large), 0);

        parent.addView(breakupTextView, layoutParams);

        return breakupTextView;

    }

    /**
     * Full-width strip of the given height and color. The two padding arguments are dimension
     * resource ids applied as top and bottom margins, e.g. margin_0 and margin_large from
     * renderFareBreakup.
     */
    private View addSpacerView(LinearLayout parent, int heightDimen, int color, int paddingTop, int paddingBottom) {

        int height = dimenToPx(heightDimen);

        View spacerTextView = new ImageView(this);

        spacerTextView.setBackgroundResource(color);

        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        layoutParams.setMargins(0, dimenToPx(paddingTop), 0, dimenToPx(paddingBottom));

        parent.addView(spacerTextView, layoutParams);

        return spacerTextView;

    }

    /**
     * Builds one row as a RelativeLayout. On the left is a group holding the label and, when links
     * exist, an info icon to its right. An optional sub text sits below that group, and the amount
     * sits on the right. Ids come from integer resources so RIGHT_OF and BELOW can refer to
     * siblings, and each rule resolves inside its own layout.
     */
    private View buildBreakupRow(final FareBreakupItem itemViewData, float textSize, int font) {

        RelativeLayout layout = new RelativeLayout(BillingDetailsActivity.this);
        RelativeLayout layout2 = new RelativeLayout(BillingDetailsActivity.this);
        layout2.setId(getResources().getInteger(R.integer.billing_row_id));

        TextView textView = new TextView(BillingDetailsActivity.this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(ResourcesCompat.getFont(BillingDetailsActivity.this, font));
        textView.setText(itemViewData.mDisplayName);
        textView.setId(getResources().getInteger(R.integer.billing_text_id));

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout2.addView(textView, params2);

        // The info icon opens a popup listing the item's links and logs the click.
        if (itemViewData.infoLinkDetails != null && !itemViewData.infoLinkDetails.isEmpty()) {
            ImageView infoIcon = new ImageView(BillingDetailsActivity.this);
            infoIcon.setImageResource(R.drawable.info_icon);
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoPopup(itemViewData.infoLinkDetails, itemViewData.mDisplayName);
                    analyticsTracker.trackInfoClicked();
                }
            });
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(dimenToPx(R.dimen.margin_xlarge), dimenToPx(R.dimen.margin_xlarge));
            params3.leftMargin = dimenToPx(R.dimen.margin_micro_small);
            params3.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            layout2.addView(infoIcon, params3);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layout.addView(layout2, params);

        if (StringUtils.isValid(itemViewData.mSubText)) {
            // need to construct a sub-text and then add it below the text

            TextView textSubText = new TextView(BillingDetailsActivity.this);
            textSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xxsmall));
            textSubText.setTypeface(ResourcesCompat.getFont(BillingDetailsActivity.this, R.font.roboto_light));
            textSubText.setText(itemViewData.mSubText);
            // Red items use the footer color for the sub text as well.
            if (itemViewData.mIsRed)
                textSubText.setTextColor(getResources().getColor(R.color.footer_txt));
            else
                textSubText.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params1.addRule(RelativeLayout.BELOW, layout2.getId());
            layout.addView(textSubText, params1);
        }

        TextView amount = new TextView(BillingDetailsActivity.this);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        amount.setTypeface(ResourcesCompat.getFont(BillingDetailsActivity.this, font));
        amount.setText(itemViewData.mAmount);

        // Red items color label and amount alike. Otherwise a 'refund' item shows its amount in
        // green, and everything else keeps the default text color.
        if (itemViewData.mIsRed) {
            textView.setTextColor(getResources().getColor(R.color.footer_txt));
            amount.setTextColor(getResources().getColor(R.color.footer_txt));
        } else {
            textView.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));
            if ("refund".equalsIgnoreCase(itemViewData.itemType)) {
                amount.setTextColor(getResources().getColor(R.color.dk_green));
            } else {
                amount.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));
            }
        }

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        layout.addView(amount, params1);

        return layout;

    }

    /**
     * Popup with each link's text on the left and value on the right. When there is more than one
     * entry, the last one is preceded by a divider and has no bottom margin. With three entries
     * the divider goes before the third; with one entry none is added.
     */
    private void showInfoPopup(ArrayList<FareBreakupItem.InfoLink> infoLinkDetails, String headerText) {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.info_pop_up, null, false);

        AlertDialog.Builder alert = new AlertDialog.Builder(BillingDetailsActivity.this).setView(root);

        final AlertDialog dialog = alert.create();

        root.findViewById(R.id.info_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        ((TextView) root.findViewById(R.id.info_header)).setText(headerText);

        LinearLayout parent = (LinearLayout) root.findViewById(R.id.info_layout);

        for (int i = 0; i < infoLinkDetails.size(); i++) {
            final FareBreakupItem.InfoLink details = infoLinkDetails.get(i);
            RelativeLayout layout = new RelativeLayout(root.getContext());
            TextView tvLeft = new TextView(root.getContext());
            TextView tvRight = new TextView(root.getContext());
            boolean isLastItem = infoLinkDetails.size() > 1 && i == infoLinkDetails.size() - 1;
            if (isLastItem) {
               //divider view
                addSpacerView(parent, R.dimen.margin_tiny, R.color.ola_gray_light_disable_text, R.dimen.margin_normal, R.dimen.size_24dp);
            }
            // Bold entries use the medium font at the medium1 size on both sides.
            if ("bold".equalsIgnoreCase(details.style)) {
                tvLeft.setTypeface(ResourcesCompat.getFont(BillingDetailsActivity.this, R.font.roboto_medium));
                tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium1));
                tvRight.setTypeface(ResourcesCompat.getFont(BillingDetailsActivity.this, R.font.roboto_medium));
                tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium1));

            }
            tvLeft.setText(details.text);
            tvLeft.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layout.addView(tvLeft, params);

            tvRight.setText(details.value);
            tvRight.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.bottomMargin = isLastItem ? 0 : dimenToPx(R.dimen.margin_large_1);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layout.addView(tvRight, params1);

            parent.addView(layout);
        }

        dialog.show();
    }

    /**
     * Does nothing; withInsurance changes only through onInsuranceOptionChanged.
     */
    @Override
    public void onInsuranceSelected(boolean selected) {
    }

    /**
     * Does nothing; withDonations changes only through onDonationOptionChanged.
     */
    @Override
    public void onDonationSelected(boolean selected) {
    }

    @Override
    public void onAddOnCtaClicked(AddOnCardInfo addOn) {
        // Insurance cards always open the email dialog. Any other card needs a valid CTA url,
        // which gets app_from_screen and car_category query parameters before launching as a deep
        // link. Donation cards also log a click.
        if ("insurance".equalsIgnoreCase(addOn.getType())) {
            showInsuranceEmailDialog(addOn.getCartId(), addOn.getOrderId());
            analyticsTracker.trackInsuranceClicked();
        }
        else if (StringUtils.isValid(addOn.getCtaUrl())) {
            if ("donation".equalsIgnoreCase(addOn.getType())) {
                analyticsTracker.trackDonationClicked();
            }
            Uri launchUri = Uri.parse(addOn.getCtaUrl())
                    .buildUpon()
                    .appendQueryParameter("app_from_screen", "your_rides")
                    .appendQueryParameter("car_category", categoryId)
                    .build();
            DeepLinkLauncher.launch(this, launchUri);
        }
    }

    /**
     * Insurance email dialog with the same validation as the invoice dialog. It focuses the field
     * and opens the keyboard, and cancelling records a declined insurance email.
     */
    private void showInsuranceEmailDialog(String cartId, Long orderId) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.view_dialog_apply_coupon, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(BillingDetailsActivity.this)
                .setView(inflatedLayout);
        final AlertDialog dialog = builder.create();
        final EditText emailEditText = (EditText) inflatedLayout.findViewById(R.id.edit_text);
        final TextView sendButton = (TextView) inflatedLayout.findViewById(R.id.button_action);
        emailEditText.setAllCaps(false);
        emailEditText.setText(getUserEmail());
        emailEditText.setSelection(emailEditText.getText().toString().length());
        emailEditText.setEnabled(true);
        emailEditText.requestFocus();
        // Opens the keyboard at once because the field already has focus.
        com.lorvinor.customer.utils.StringUtils.showKeyboard(this);

        ((TextView) inflatedLayout.findViewById(R.id.item_message)).setText(R.string.get_your_insurance);
        sendButton.setText(R.string.send);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (com.lorvinor.customer.utils.StringUtils.isValidEmail(editable.toString())) {
                    sendButton.setEnabled(true);
                    emailEditText.setError(null);
                } else {
                    sendButton.setEnabled(false);
                    emailEditText.setError(getString(R.string.invalid_email_id_hint));
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) BillingDetailsActivity.this.getSystemService(BillingDetailsActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                dialog.dismiss();
                if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(BillingDetailsActivity.this.getApplicationContext())) {
                    showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                } else if (emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    LayoutInflater inflater = (LayoutInflater) BillingDetailsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View inflatedLayout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillingDetailsActivity.this)
                            .setView(inflatedLayout);
                    final AlertDialog alertDialog = builder.create();
                    ((TextView) inflatedLayout.findViewById(R.id.item_header)).setText(R.string.text_invalid_email);
                    ((TextView) inflatedLayout.findViewById(R.id.item_message)).setText(R.string.please_enter_email_address);
                    inflatedLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    String insuranceEmail = emailEditText.getText().toString();
                    showProgressDialog();
                    sendInsuranceEmail(cartId, insuranceEmail,orderId);
                }
            }
        });

        inflatedLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) BillingDetailsActivity.this.getSystemService(BillingDetailsActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                dialog.dismiss();
                analyticsTracker.trackInsuranceEmail(false, false, false,"NA");
            }
        });
        dialog.show();
    }

    /**
     * Sends cart id, email and, when present, the order id. emailChanged is true when the typed
     * address is invalid or differs, case ignored, from getUserEmail. With no profile email the
     * default is empty, so any address counts as changed.
     */
    private void sendInsuranceEmail(String cartId,String email,Long orderId) {
        corpRequester = appComponent.getService(AddOnApi.class);
        if(corpRequester!=null) {
            Map<String, Object> params = new HashMap<>();
            params.put("cart_id", cartId);
            params.put("email", email);
            if(orderId!=null)
                params.put("order_id", orderId);
            emailChanged = !StringUtils.isValid(email) || !email.equalsIgnoreCase(getUserEmail());
            corpRequester.sendEmail(params).enqueueWithLifecycle("v1/add_on/send_email", addOnEmailCallback,BillingDetailsActivity.this);
        }

    }

    private void showReaffirmDialog(String header, String message, HttpsErrorCodes response) {
        // Reaffirm dialog built from the error's buttons. The first entry runs on the positive
        // click, or on the only button. A second entry, if present, runs on the negative click.
        // Each choice is logged with message, action and booking id. The list must be non-empty,
        // which handleCancelError checks first.
        final String primaryLabel = response.reaffirmButtons.get(0).title;
        final String primaryAction = response.reaffirmButtons.get(0).action;

        if (response.reaffirmButtons.size() > 1) {
            final String secondaryLabel = response.reaffirmButtons.get(1).title;
            final String secondaryAction = response.reaffirmButtons.get(1).action;
            dialogHelper.showTwoButtonDialog(header, message, secondaryLabel, primaryLabel);
            dialogHelper.setDialogListener(new DialogHelper2.DialogListener() {
                @Override
                public void onPositiveClick() {
                    performRideAction(primaryAction);
                    analyticsTracker.trackReaffirmAction(message, primaryAction, bookingId);
                }

                @Override
                public void onNegativeClick() {
                    performRideAction(secondaryAction);
                    analyticsTracker.trackReaffirmAction(message, secondaryAction, bookingId);
                }
            });
        } else {
            dialogHelper.showSingleButtonDialog(header, message, primaryLabel);
            dialogHelper.setOnButtonClickListener(() -> {
                performRideAction(primaryAction);
                analyticsTracker.trackReaffirmAction(message, primaryAction, bookingId);
            });
        }
    }
    @Override
    public void lifeCycleOnClick(View view) {
        // Raw clicks pass the listeners' shared gate, and the per-view actions live in
        // deBounceOnClick.
        DebounceClickListener.super.lifeCycleOnClick(view);
    }

    @Override
    public void onClick(View v) { DebounceClickListener.super.onClick(v); }
}
