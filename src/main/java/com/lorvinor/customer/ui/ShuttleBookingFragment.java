/*
 * Shows one row per live shuttle trip in a timing panel and keeps one row selected. For the
 * selected trip it fetches fare and duration details to fill an info strip, and route geo points
 * to draw on the map. refreshTimingPanel rebuilds the rows from liveTrips and then calls
 * selectDefaultItem; both that path and row taps go through requestTripDetails and
 * requestLiveTripGeoPoints, whose callbacks ignore results while the fragment is not resumed. A
 * row's child index in timingInfoPanel is used to look up its trip, so the panel must hold one row
 * per trip in list order. Pickup and drop stop ids are read from default shared preferences.
 */
package com.lorvinor.customer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.model.LiveTrip;
import com.lorvinor.customer.model.LiveTripGeoPointsResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.GeoPoint;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.TripDetailsResponse;
import com.lorvinor.customer.shuttle.ui.RouteMapDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.squareup.phrase.Phrase;

public class ShuttleBookingFragment extends Fragment {
    /**
     * Application-level component; supplies the shuttle requester used for both fetches and for
     * cancelling the "pollRequest" tag.
     */
    private AppComponent shuttleRequests;
    /**
     * Child index of the selected row in timingInfoPanel; -1 until a row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Last trip details response with status "SUCCESS". It lets a rebuild reselect the same trip
     * and redraw the strip without a new fetch. It is cleared when the error dialog's OK is
     * pressed, and when its trip is disabled or no longer in the list.
     */
    private TripDetailsResponse selectedTripDetails = null;
    /**
     * Set whenever a row is selected and reset on every rebuild. applySelectionState applies a
     * trip's own selected flag only when this is true or no details are held.
     */
    private boolean hasSelection = false;
    private ViewGroup timingInfoPanel;
    private View infoStrip;
    private RouteMapDrawer mapRenderer;
    private ProgressDialog progressDialog;
    /**
     * Last received stop and pathway points. A response that lacks either list keeps the previous
     * one.
     */
    private List<GeoPoint> stopGeoPoints;
    private List<GeoPoint> pathwayGeoPoints;
    /**
     * Trips in display order; index i matches child i of timingInfoPanel.
     */
    private List<LiveTrip> liveTrips = new ArrayList<>();
    /**
     * Day type of the last row that showed a day label, so each run of equal day types is labelled
     * once. Example: "Today", "Today", "Tomorrow" puts labels on rows 0 and 2.
     */
    private String currentDayType = "";

    /**
     * With no held details, it picks the first enabled trip flagged selected, or else the first
     * enabled trip, and fetches its details. With held details, it finds the trip with the same
     * trip id. If that trip is enabled, it reselects it without a fetch and redraws the strip from
     * the held response. If the trip is disabled or missing, the details are cleared and the
     * method recurses once into the first branch. If every trip is disabled, nothing is selected.
     * Example: [A disabled, B, C flagged] selects C, not the fallback B.
     */
    private void selectDefaultItem() {
        if (selectedTripDetails == null) {
            LiveTrip nonDisabledTrip = null;
            for (LiveTrip trip : liveTrips) {
                if (!trip.isDisabled()) {
                    if (nonDisabledTrip == null) {
                        nonDisabledTrip = trip;
                    }
                    if (trip.isSelected()) {
                        selectTrip(trip, true);
                        return;
                    }
                }
            }
            // Reached only when no enabled trip carries the selected flag.
            OLog.log("ShuttleBookingFragmentno selected Item found");
            if (nonDisabledTrip != null) {
                selectTrip(nonDisabledTrip, true);
            }
        } else {
            for (LiveTrip trip:liveTrips) {
                if (selectedTripDetails.getResponse().getTripId() == trip.getTripId()) {
                    if (!trip.isDisabled()) {
                        selectTrip(trip, false);
                        updateTripDetails(selectedTripDetails);
                    } else {
                        // Recursion ends after one level because the details are now null.
                        selectedTripDetails = null;
                        selectDefaultItem();
                    }
                    return;
                }
            }
            //No trip with details selected available in list , select default
            selectedTripDetails = null;
            selectDefaultItem();
        }
    }

    public RouteMapDrawer getMapRenderer() {
        return mapRenderer;
    }

    /**
     * Returns early when the fragment is not attached or before onCreateView has created the
     * panel. Before adding rows it clears the old rows, hides the strip and resets the selection
     * and day-label state, so labels and the selection start fresh.
     */
    private void refreshTimingPanel() {
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (timingInfoPanel == null || liveTrips == null) {
            return;
        }
        timingInfoPanel.removeAllViews();
        infoStrip.setVisibility(View.GONE);
        hasSelection = false;
        currentDayType = "";
        if (liveTrips.isEmpty()) {
            return;
        }

        for (LiveTrip trip : liveTrips) {
            addTimingItem(trip);
        }
        selectDefaultItem();
    }

    /**
     * Null-checked because onDestroyView and the details callback may run when no dialog was
     * created.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Needs onCreateView to have run, since that is where progressDialog is created.
     */
    public void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK clears the held details, so the
     * next tap on the same trip fetches again; the tap handler skips trips whose details are held.
     */
    public void showErrorDialog(String title, String message) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContentView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogContentView).create();
        TextView headerView = (TextView) dialogContentView.findViewById(R.id.item_header);
        headerView.setText(title);
        TextView messageView = (TextView) dialogContentView.findViewById(R.id.item_message);
        messageView.setText(message);
        dialogContentView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTripDetails = null;
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The request carries the stored pickup and drop stop ids (-1 when unset) plus the trip's trip
     * id and live trip id. The callback is wrapped in a WeakReference, and the field keeps it
     * reachable while the fragment lives.
     */
    private void requestLiveTripGeoPoints(View view) {
        LiveTrip liveTrip = findTripForView(view);
        if (liveTrip != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            PassRequest passRequest = new PassRequest();
            passRequest.setFromStopId(sharedPreferences.getInt("pick_stop_id", -1));
            passRequest.setToStopId(sharedPreferences.getInt("drop_stop_id", -1));
            passRequest.setTripId(liveTrip.getTripId());
            passRequest.setLiveTripId(liveTrip.getId());
            shuttleRequests.getShuttleRequester().fetchLiveTripGeoPoints(new WeakReference<ResultCallback>(liveTripGeoPointsCallback), passRequest);
        }
    }

    /**
     * Same request as the geo point fetch, but it shows the progress dialog and is tagged
     * "pollRequest" so a tap on another row can cancel it.
     */
    private void requestTripDetails(View view) {
        LiveTrip liveTrip = findTripForView(view);
        if (liveTrip != null) {
            showProgressDialog();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            PassRequest passRequest = new PassRequest();
            passRequest.setFromStopId(sharedPreferences.getInt("pick_stop_id", -1));
            passRequest.setToStopId(sharedPreferences.getInt("drop_stop_id", -1));
            passRequest.setTripId(liveTrip.getTripId());
            passRequest.setLiveTripId(liveTrip.getId());
            shuttleRequests.getShuttleRequester().fetchTripDetails(new WeakReference<ResultCallback>(tripDetailsCallback), passRequest, "pollRequest");
        }
    }

    /**
     * Both paths hide the progress dialog before the resumed check, so it is closed even when the
     * result is dropped.
     */
    private ResultCallback tripDetailsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("ShuttleBookingFragment","mShuttleDetailRequester failure");
            hideProgressDialog();
            if (!isResumed()) {
                return;
            }
            showErrorDialog(getActivity().getString(R.string.connection_time_out_error_title), getActivity().getString(R.string.generic_failure_desc));
            ShuttleAnalytics.logApiError("Fare detail", "NA", ShuttleAnalytics.getErrorMessage(error), true, getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object tripDetails) {
            hideProgressDialog();
            if (!isResumed()) {
                return;
            }
            TripDetailsResponse tripDetailsResponse = (TripDetailsResponse) tripDetails;
            // Any status other than "SUCCESS" is only logged, and the strip keeps its previous
            // content.
            if (tripDetailsResponse.getStatus() != null && tripDetailsResponse.getStatus().equals("SUCCESS")) {
                selectedTripDetails = tripDetailsResponse;
                updateTripDetails(tripDetailsResponse);

            } else {
                ShuttleAnalytics.logApiFailure("Fare detail");
            }
        }
    };

    /**
     * Failure or an invalid response clears the map. Otherwise it draws the route across the
     * screen width with height 0, adds markers for every stop, then the pickup and drop markers,
     * then the pathway in the primary stop colour when it is non-empty.
     */
    private ResultCallback liveTripGeoPointsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!isResumed()) {
                return;
            }
            OLog.log("ShuttleBookingFragment","mShuttleLiveTripGeoPointsRequester failure");
            if (getMapRenderer() != null) {
                getMapRenderer().clear();
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isResumed()) {
                return;
            }
            LiveTripGeoPointsResponse liveTripGeoPointsResponse = (LiveTripGeoPointsResponse) response;
            if (liveTripGeoPointsResponse == null || !"SUCCESS".equals(liveTripGeoPointsResponse.getStatus()) || !liveTripGeoPointsResponse.isValid()) {
                if (getMapRenderer() != null) {
                    getMapRenderer().clear();
                }
            } else {
                if (liveTripGeoPointsResponse.getResponse().getStopGeoPoints() != null) {
                    stopGeoPoints = liveTripGeoPointsResponse.getResponse().getStopGeoPoints();
                }
                if (liveTripGeoPointsResponse.getResponse().getPathwayGeoPoints() != null) {
                    pathwayGeoPoints = liveTripGeoPointsResponse.getResponse().getPathwayGeoPoints();
                }
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                Log.d("ShuttleBookingFragment", "drawRoute width :" + width + "height :" + 0);
                RouteMapDrawer renderer = ShuttleBookingFragment.this.getMapRenderer();
                // Since stopGeoPoints is replaced only when the response has points, a response
                // without them redraws the previous stops.
                if (renderer != null && stopGeoPoints != null) {
                    renderer.drawRoute(stopGeoPoints, width, 0);
                    renderer.addStopMarkers(stopGeoPoints, R.drawable.ic_stop_marker);
                    renderer.addStopMarker(liveTripGeoPointsResponse.getResponse().getPickUpStop(), R.drawable.stop_pickup);
                    renderer.addStopMarker(liveTripGeoPointsResponse.getResponse().getDropStop(), R.drawable.stop_drop);
                }
                if (renderer != null && pathwayGeoPoints != null && !pathwayGeoPoints.isEmpty()) {
                    renderer.drawPathway(pathwayGeoPoints, getResources().getColor(R.color.primary_stop_colour));
                }
            }
        }
    };

    /**
     * Maps a row to its trip by child index; an index outside the list falls back to the first
     * trip. Example: the third row gives index 2 and liveTrips.get(2). It returns null when the
     * panel is missing or there are no trips.
     */
    private LiveTrip findTripForView(View view){
        if(timingInfoPanel == null) return null;
        if (liveTrips.size() == 0) {
            return null;
        }
        // The view must be a direct child of timingInfoPanel for the index to match.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        int index = viewGroup.indexOfChild(view);
        if (index >= 0 && index < liveTrips.size()) {
            return liveTrips.get(index);
        }
        return liveTrips.get(0);
    }

    /**
     * Marks the clicked row's inner content as selected, clears it on every other row, and records
     * the row's index.
     */
    private void markViewSelected(View view) {
        if (timingInfoPanel == null || liveTrips == null || liveTrips.size() == 0) {
            return;
        }
        hasSelection = true;
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        selectedIndex = viewGroup.indexOfChild(view);
        for (int i = 0; i < timingInfoPanel.getChildCount(); i++) {
            if (i != selectedIndex) {
                View prevView = timingInfoPanel.getChildAt(i);
                prevView.findViewById(R.id.layout_timing_content).setSelected(false);
            }
        }
        timingInfoPanel.getChildAt(selectedIndex).findViewById(R.id.layout_timing_content).setSelected(true);
    }

    /**
     * Finds the row by the trip's list position, so it depends on rows matching liveTrips.
     * updateSummary is false when held details are being re-shown, which avoids a refetch; geo
     * points are fetched in both cases.
     */
    private void selectTrip(LiveTrip trip, boolean updateSummary) {
        int tripIndex = liveTrips.indexOf(trip);
        OLog.log("ShuttleBookingFragmentsetDefaultSelectionIfNeeded index ="+tripIndex);
        View timingView = timingInfoPanel.getChildAt(tripIndex);
        timingView.setSelected(true);
        selectedIndex = timingInfoPanel.indexOfChild(timingView);
        hasSelection = true;
        if (updateSummary) {
            requestTripDetails(timingView);
        }
        requestLiveTripGeoPoints(timingView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ShuttleBookingFragment", "ShuttleBookingFragment onCreate");
        super.onCreate(savedInstanceState);
        // The component must be set before any request runs; the Application is expected to be an
        // OlaApp.
        shuttleRequests = ((OlaApp) getActivity().getApplication()).getAppComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ShuttleBookingFragment", "ShuttleBookingFragment onCreateView");
        View contentView = inflater.inflate(R.layout.fragment_shuttle_booking, container, false);
        timingInfoPanel = (ViewGroup) contentView.findViewById(R.id.live_trip_timing_info_panel);
        infoStrip = contentView.findViewById(R.id.live_trip_info_strip);
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progress_background);
        progressDialog.setIndeterminateDrawable(drawable);
        // Not cancellable, so back cannot close the spinner while details load.
        progressDialog.setCancelable(false);
        // Rows are built here because timingInfoPanel exists only from this point on.
        refreshTimingPanel();
        return contentView;
    }

    /**
     * Inflates a row with the trip time and adds it to the panel before applySelectionState, so
     * indexOfChild can find it.
     */
    private void addTimingItem(LiveTrip trip) {
        Log.d("ShuttleBookingFragment", "ShuttleBookingFragment setUpLiveTripTimingViewItem");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timingView = inflater.inflate(R.layout.item_shuttle_timing_info, timingInfoPanel, false);
        TextView timingTextView = (TextView) timingView.findViewById(R.id.item_live_trip_timing);
        timingTextView.setText(trip.getLiveTripTime());
        // A null day type never shows a label and does not reset the current run.
        if (trip.getDayType() != null && !currentDayType.equals(trip.getDayType())) {
            currentDayType = trip.getDayType();
            TextView dayTypeTextView = (TextView) timingView.findViewById(R.id.trip_day);
            dayTypeTextView.setText(trip.getDayType());
            dayTypeTextView.setVisibility(View.VISIBLE);
        }
        timingInfoPanel.addView(timingView);
        timingView.setClickable(true);
        timingView.setFocusable(true);
        timingView.setEnabled(true);
        applySelectionState(timingView, trip);
        timingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LiveTrip clickedTrip = findTripForView(view);
                // Taps on the trip whose details are already held do nothing. Otherwise the
                // pending details request is cancelled and the old route cleared before both
                // fetches start.
                if ((selectedTripDetails == null || clickedTrip == null || selectedTripDetails.getResponse().getTripId() != clickedTrip.getTripId())) {
                    shuttleRequests.getShuttleRequester().cancelRequest("pollRequest");
                    markViewSelected(view);
                    if (getMapRenderer() != null) {
                        getMapRenderer().clear();
                    }
                    requestTripDetails(view);
                    requestLiveTripGeoPoints(view);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog so it does not outlive the view.
        hideProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs a response whose getResponse() is set. The duration comes from a Phrase template keyed
     * "eta", and the fare is prefixed with the currency symbol string.
     */
    private void updateTripDetails(TripDetailsResponse tripDetailsResponse) {
        Log.d("ShuttleBookingFragment", "updateTripDetails");
        infoStrip.setVisibility(View.VISIBLE);
        TextView routeNumberView = (TextView) infoStrip.findViewById(R.id.live_trip_shuttle_no);
        routeNumberView.setText(tripDetailsResponse.getResponse().getRouteNumber());
        TextView durationView = (TextView) infoStrip.findViewById(R.id.live_trip_travel_time);
        TextView discountedFareTextView = (TextView) infoStrip.findViewById(R.id.item_free_ride);

        final Phrase messageFormatter = Phrase.from(
                getString(R.string.eta_min_text));
        messageFormatter.put("eta", tripDetailsResponse.getResponse().getDuration());
        durationView.setText(messageFormatter.format().toString());
        TextView fareView = (TextView) infoStrip.findViewById(R.id.live_trip_fare_value);
        // Clears any strike-through left from the previous trip before deciding again.
        fareView.setPaintFlags(fareView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        fareView.setText(getActivity().getString(R.string.rs_symbol) + tripDetailsResponse.getResponse().getFare());
        if (tripDetailsResponse.getResponse().isFreeRide()) {
            fareView.setPaintFlags(fareView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountedFareTextView.setVisibility(View.VISIBLE);
            discountedFareTextView.setText(tripDetailsResponse.getResponse().getDiscountedFareString());
        } else if (tripDetailsResponse.getResponse().getFare() - tripDetailsResponse.getResponse().getDiscountedFare() > 0) {
            fareView.setPaintFlags(fareView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountedFareTextView.setText(String.valueOf(tripDetailsResponse.getResponse().getDiscountedFare()));
            discountedFareTextView.setVisibility(View.VISIBLE);
        } else {
            discountedFareTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled trips get a disabled, unselected row. For enabled trips, the trip's own selected
     * flag is applied only when no details are held or a selection exists, and a flagged trip also
     * triggers a geo point fetch. During a rebuild with held details, hasSelection is false, so
     * selectDefaultItem decides instead.
     */
    private void applySelectionState(View view, LiveTrip trip) {
        if (timingInfoPanel == null || liveTrips == null || liveTrips.size() == 0) {
            return;
        }
        View selectionStateView = view.findViewById(R.id.layout_timing_content);
        if (trip.isDisabled()) {
            view.setEnabled(false);
            selectionStateView.setEnabled(false);
            selectionStateView.setSelected(false);
            return;
        }
        view.setEnabled(true);
        selectionStateView.setEnabled(true);
        if (selectedTripDetails == null || hasSelection) {
            if (trip.isSelected()) {
                selectedIndex = timingInfoPanel.indexOfChild(view);
                selectionStateView.setSelected(true);
                requestLiveTripGeoPoints(view);
            } else {
                selectionStateView.setSelected(false);
            }
        }
    }
}
