/*
 * Loads shuttle pickup and drop stops for the places or localities the user chose, lets the user
 * pick one pair, draws that pair's route on a map, and either saves the pair to default shared
 * preferences before opening MainActivity or, when no stops exist, offers a form for suggesting a
 * route with departure and return times. onCreate calls loadRoute, whose reply arrives in
 * routeDetailCallback. That callback fills the pickup list and clicks its first row, which fills
 * the drop list and clicks its first row. Each selection calls loadRouteDetails, and
 * routePlanCallback draws the result. Several methods read the same preference keys "pick_inter"
 * and "drop_inter", which hold PlaceSuggestion JSON.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.LiveTripGeoPointsResponse;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.shuttle.model.RouteQuery;
import com.lorvinor.customer.shuttle.model.Stop;
import com.lorvinor.customer.shuttle.model.StopsResponse;
import com.lorvinor.customer.shuttle.ui.search.LocationSuggestionActivity;
import com.lorvinor.customer.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import yoda.analytics.Analytics;
import yoda.extensions.ScreenTracker;

import yoda.utils.StringUtils;

/**
 * Acts as the click listener for the back arrow, show timings, suggest, submit and both time
 * fields, and as the map-ready listener that creates the route drawer.
 */
public class ShuttlePickRouteActivity extends FragmentActivity implements View.OnClickListener, MapReadyListener {

    /**
     * Passed as the request tag to fetchRoutePlan and suggestRoute and given to cancelRequests, so
     * all three refer to the same group of requests.
     */
    public static final String TAG = ShuttlePickRouteActivity.class.getSimpleName();
    private MapController mapHelper;
    private FrameLayout mapContainer;
    /**
     * Stays null until onMapReady runs, which is why showNoStopsView and loadRouteDetails check it
     * before clearing.
     */
    private RouteMapDrawer routeMapDrawer;
    /**
     * Both sizes are recomputed on every drawRouteOnMap call: width from the screen and height
     * from the map container.
     */
    private int mapHeight;
    private int mapWidth;
    private ImageView backButton;
    /**
     * Created once in onCreate from the default preferences and reused by onCreate and
     * saveAndReturnToMain, so edits queued by either are committed by whichever calls apply().
     */
    SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDialog;
    /**
     * Set to the last clicked stops, whether the click came from the user or from
     * performItemClick; saveAndReturnToMain stores their coordinates.
     */
    private Stop pickStop;
    private Stop dropStop;
    /**
     * Set true by any pickup or drop click, automatic ones included, and reported when show
     * timings is tapped.
     */
    private boolean stopSelected;
    /**
     * Both flags are set only when a time is confirmed in showTimePicker and are reported by
     * submitSuggestion.
     */
    private boolean dropTimeChanged;
    private boolean departTimeChanged;
    /**
     * Both stay null until showSuggestTimeForm binds them. Each view's tag holds a 24-hour "HH:mm"
     * string that is sent to the server, while its text shows a 12-hour time.
     */
    private TextView dropTimeView;
    private TextView departTimeView;
    /**
     * Set at the start of submitSuggestion, even when that method later returns early. It stops
     * onBackPressed from submitting a second time and keeps onStop from cancelling TAG requests.
     */
    private boolean submitted;
    /**
     * Read from the "new_flow" intent extra. It chooses place-based stop fetching in loadRoute and
     * the inline confirmation screen instead of the route-not-found dialog when no stops come
     * back.
     */
    private boolean newFlow;
    private TextView noResultText;
    private View emptyView, suggestTimeContainer;
    private ListView pickList, dropList;
    private LinearLayout noStopsLayout;
    private TextView noStopsText, noStopsSuggestion, pickupStopText, dropStopText, showTimingsButton, noInternetError;
    /**
     * Rebuilt on each pickup or drop click; saveAndReturnToMain persists these addresses and the
     * two ids below.
     */
    private String pickupStopAddress;
    private String dropStopAddress;
    private int pickStopId;
    private int dropStopId;
    private AppComponent appComponent;

    /**
     * Receives the result of fetchRoutePlan. The requester gets only a WeakReference to it, so
     * this field is what keeps the callback reachable while the activity lives.
     */
    private ResultCallback routePlanCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Replies can arrive after the activity has started finishing; returning here avoids
            // touching views that are going away.
            if (isFinishing()) return;
            OLog.logError("TrackRideRequester failed", error);
            ShuttleAnalytics.trackErrorEvent("Shuttle route plan", ShuttleAnalytics.getErrorMessage(error));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) return;
            String connectionTimeOut = getString(R.string.connection_time_out_error_title);
            String genericFailure = getString(R.string.generic_failure_desc);
            LiveTripGeoPointsResponse routePlanResponse = (LiveTripGeoPointsResponse) response;
            if (routePlanResponse != null) {
                // The status is compared case-insensitively. Any other status, including a null
                // one, goes on to drawing, while a null response is ignored.
                if ("FAILURE".equalsIgnoreCase(routePlanResponse.getStatus())) {
                    ShuttleAnalytics.logApiFailure("Shuttle route plan");
                } else {
                    LiveTripGeoPointsResponse.Response routePlan = routePlanResponse.getResponse();
                    drawRouteOnMap(routePlan);
                }
            }

        }
    };

    /**
     * Receives the result of both fetchStopsForPlaces and fetchStopsForLocalities and drives the
     * whole stop-selection flow.
     */
    private ResultCallback routeDetailCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) return;
            // Hides the loading placeholder before showing a cancel-only error dialog; every way
            // out of that dialog finishes the activity.
            emptyView.setVisibility(View.GONE);
            String genericFailure = getString(R.string.generic_failure_desc);
            String connectionTimeOut = getString(R.string.connection_time_out_error_title);
            String eventName;
            eventName = newFlow ? "Shuttle stops detail" : "Shuttle route detail";
            showMessageDialog(connectionTimeOut, genericFailure, false);
            ShuttleAnalytics.trackApiError(eventName, "NA", ShuttleAnalytics.getErrorMessage(error), true, getString(R.string.generic_failure_desc));
            OLog.logError("TrackRideRequester failed", error);
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) return;
            StopsResponse stopsResponse = (StopsResponse) response;
            StopsResponse.StopsPayload stopsPayload = stopsResponse.getResponse();
            // A FAILURE status means there is no usable route. The old flow shows a dialog with a
            // suggest button, the new flow shows the inline suggest screen, and the exit is
            // tracked as "no_stops".
            if (stopsResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                ShuttleAnalytics.trackExit("no_stops");
                if (!newFlow) showRouteNotFound(stopsResponse);
                else showConfirmation(stopsResponse);
                return;
            }
            // A payload that is present but not valid is handled the same way as FAILURE, without
            // the exit tracking.
            if (!stopsPayload.isValid()) {
                if (!newFlow) showRouteNotFound(stopsResponse);
                else showConfirmation(stopsResponse);
                return;
            }

            // From here the payload is valid: server-supplied labels fill the headers and the
            // pickup list is bound.
            emptyView.setVisibility(View.GONE);
            noStopsText.setText(stopsPayload.getNoStopsText());
            noStopsSuggestion.setText(stopsPayload.getNoStopsSuggestion());
            pickupStopText.setText(stopsPayload.getPickupStopText());
            dropStopText.setText(stopsPayload.getDropStopText());
            final StopListAdapter pickAdapter = new StopListAdapter(
                    ShuttlePickRouteActivity.this, stopsPayload.getPickupStops(), false);
            pickList.setAdapter(pickAdapter);
            pickAdapter.notifyDataSetChanged();
            // On a pickup click, marks the row, records the stop, builds its address and id, and
            // then rebuilds the drop list from that stop's drop ids.
            pickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickAdapter.setSelectedPosition(position);
                    Stop pickStop = pickAdapter.getItem(position);
                    ShuttlePickRouteActivity.this.pickStop = pickStop;
                    stopSelected = true;
                    // Reset first so the address holds only this stop's five parts, each passed
                    // through formatAddressPart: name, route, locality, neighborhood and
                    // sublocality.
                    pickupStopAddress = "";
                    pickupStopAddress += com.lorvinor.customer.utils.StringUtils.formatAddressPart(pickStop.getName(), false) + com.lorvinor.customer.utils.StringUtils.formatAddressPart(pickStop.getRoute(), false) +
                            com.lorvinor.customer.utils.StringUtils.formatAddressPart(pickStop.getLocality(), false) + com.lorvinor.customer.utils.StringUtils.formatAddressPart(pickStop.getNeighborhood(), false)
                            + com.lorvinor.customer.utils.StringUtils.formatAddressPart(pickStop.getSublocalityLevel(), false);
                    pickStopId = pickStop.getId();
                    ArrayList<Integer> dropStopIds = pickStop.getDropStopIds();
                    // A pickup with no drop ids still updates pickStop and pickStopId, but the map
                    // is cleared and show timings is disabled until another pickup offers drops.
                    if (dropStopIds == null || dropStopIds.isEmpty()) {
                        showNoStopsView();
                        return;
                    }
                    // Ids that have no entry in the payload's drop map are skipped, so the result
                    // can be empty even when ids exist. For example, ids [4, 9] with only stop 9
                    // present give {9}.
                    LinkedHashMap<Integer, Stop> subDropStops = buildDropStopMap(pickStop, stopsPayload);
                    if (subDropStops.isEmpty()) {
                        showNoStopsView();
                    } else {
                        noStopsLayout.setVisibility(View.GONE);
                        dropList.setVisibility(View.VISIBLE);
                        // A new adapter and click listener are created for each pickup click,
                        // replacing the drop list built for the previous pickup.
                        final StopListAdapter dropAdapter = new StopListAdapter(ShuttlePickRouteActivity.this, subDropStops, true);
                        dropList.setAdapter(dropAdapter);
                        dropAdapter.notifyDataSetChanged();
                        dropList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dropAdapter.setSelectedPosition(position);
                                Stop dropStop = dropAdapter.getItem(position);
                                ShuttlePickRouteActivity.this.dropStop = dropStop;
                                stopSelected = true;
                                dropStopAddress = "";
                                dropStopAddress += com.lorvinor.customer.utils.StringUtils.formatAddressPart(dropStop.getName(), false) + com.lorvinor.customer.utils.StringUtils.formatAddressPart(dropStop.getRoute(), false) +
                                        com.lorvinor.customer.utils.StringUtils.formatAddressPart(dropStop.getLocality(), false) + com.lorvinor.customer.utils.StringUtils.formatAddressPart(dropStop.getNeighborhood(), false)
                                        + com.lorvinor.customer.utils.StringUtils.formatAddressPart(dropStop.getSublocalityLevel(), false);
                                dropStopId = dropStop.getId();
                                // Uses the pickStopId field, so the route is always for the
                                // currently selected pickup.
                                loadRouteDetails(pickStopId, dropStopId);
                            }
                        });
                        // Clicks the first drop row, which runs the listener above: it stores
                        // dropStop, the drop address and the id, and loads the route.
                        dropList.performItemClick(dropList.getChildAt(0), 0, dropList.getItemIdAtPosition(0));
                        // Loads the pickup-to-first-drop route again from here; loadRouteDetails
                        // cancels pending TAG requests before each fetch. Show timings becomes
                        // usable once a drop list exists.
                        loadRouteDetails(pickStop.getId(), dropAdapter.getItem(0).getId());
                        showTimingsButton.setEnabled(true);
                    }
                }
            });
            // Clicking the first pickup row sets off the cascade above, so the screen opens with
            // the first pair selected and its route requested without any user input.
            pickList.performItemClick(pickList.getChildAt(0), 0, pickList.getItemIdAtPosition(0));
        }
    };

    /**
     * Passed to suggestRoute. Failures and FAILURE replies are only logged and tracked, and a
     * successful reply changes nothing on screen.
     */
    private ResultCallback localitiesCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            OLog.logError("Failed to get city localities", error);
            ShuttleAnalytics.trackErrorEvent("Suggest a route", ShuttleAnalytics.getErrorMessage(error));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) return;
            StatusResponse searchResult = (StatusResponse) response;
            if (searchResult.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.logDebug("Failed fetching search result");
                // Tracked as a failure with HTTP 200 because the transport succeeded but the
                // server reported FAILURE.
                ShuttleAnalytics.trackFailureResponse("Suggest a route", searchResult.getText(), 200, true, searchResult.getText());
            }
        }
    };

    /**
     * Used when the chosen pickup has no reachable drops: it removes any drawn route, swaps the
     * drop list for the no-stops message and blocks show timings.
     */
    private void showNoStopsView() {
        if (routeMapDrawer != null) {
            routeMapDrawer.clear();
        }
        noStopsLayout.setVisibility(View.VISIBLE);
        dropList.setVisibility(View.GONE);
        showTimingsButton.setEnabled(false);
    }

    /**
     * Attaches a gesture-enabled map fragment at zoom 17 into container_map. Readiness comes back
     * later through onMapReady, not at the end of this method.
     */
    private void initMap() {
        MapController.MapFragmentBuilder mapBuilder = new MapController.MapFragmentBuilder();
        mapBuilder.setZoomLevel(17.0F);
        mapBuilder.setMapReadyListener(this);
        mapBuilder.setGesturesEnabled(true);
        mapBuilder.attach(getSupportFragmentManager(), R.id.container_map);
        mapHelper = mapBuilder.build();
    }

    /**
     * Both the OK button and cancelling the dialog end the activity. The isFinishing check avoids
     * calling finish() twice.
     */
    private void showThankYouDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(ShuttlePickRouteActivity.this).setView(view).create();
        TextView header = (TextView) view.findViewById(R.id.item_header);
        TextView message = (TextView) view.findViewById(R.id.item_message);
        Button button = ((Button) view.findViewById(R.id.button_ok));
        header.setText(getString(R.string.rating_thankyou));
        message.setText(getString(R.string.suggestion_thank_msg));
        button.setText(getString(R.string.text_ok_caps));
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Persists the chosen stop ids, addresses and coordinates together with the raw pickup and
     * drop place JSON under new keys, then opens MainActivity in shuttle mode. The caller finishes
     * this screen afterwards.
     */
    private void saveAndReturnToMain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String pickPlaceText = prefs.getString("pick_inter", "");
        String dropPlaceText = prefs.getString("drop_inter", "");
        prefsEditor.putString("pickup_stop_address", pickupStopAddress);
        prefsEditor.putString("drop_stop_address", dropStopAddress);
        prefsEditor.putInt("pick_stop_id", pickStopId);
        prefsEditor.putInt("drop_stop_id", dropStopId);
        prefsEditor.remove("pick_locality_name");
        // Coordinates are written only for stops that were selected; when no stop was picked, any
        // older coordinate values stay in preferences. They are stored as strings.
        if (pickStop != null) {
            prefsEditor.putString("pickup_lat", String.valueOf(pickStop.getLat()));
            prefsEditor.putString("pickup_lng", String.valueOf(pickStop.getLng()));
        }
        if (dropStop != null) {
            prefsEditor.putString("drop_lat", String.valueOf(dropStop.getLat()));
            prefsEditor.putString("drop_lng", String.valueOf(dropStop.getLng()));
        }
        // This apply() already commits every edit queued so far on the shared editor; the two
        // place strings added after it are committed by the apply() below.
        prefsEditor.putBoolean("is_shuttle_first_launch", false).apply();
        prefsEditor.putString("pick_place", pickPlaceText);
        prefsEditor.putString("drop_place", dropPlaceText);
        prefsEditor.apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_shuttle_flow", true);
        startActivity(intent);
    }

    /**
     * Builds pickup and drop route queries and sends them with the chosen times through
     * suggestRoute. The pickup comes from "pick_inter" JSON or, failing that, from the user's
     * current location and address typed OTHER. The drop comes only from "drop_inter". If either
     * is missing, the method returns without sending anything.
     */
    private void submitSuggestion() {
        // Set before any early return, so even a suggestion that was never sent is not retried
        // from onBackPressed.
        submitted = true;
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        RouteQuery pickRouteQuery = null;
        if (StringUtils.isNotEmpty(prefs.getString("pick_inter", ""))) {
            String pickupPlaceText = prefs.getString("pick_inter", "");
            PlaceSuggestion pickPlace = gson.fromJson(pickupPlaceText, PlaceSuggestion.class);
            pickRouteQuery = new RouteQuery();
            pickRouteQuery.setPlace(pickPlace);
            pickRouteQuery.setLng(pickPlace.getLng());
            pickRouteQuery.setLat(pickPlace.getLat());
        } else if (appComponent.getUserInfo().getUserLocation() != null) {
            PlaceSuggestion pickPlace = new PlaceSuggestion("", appComponent.getUserInfo().getUserAddress(), appComponent.getUserInfo().getUserAddress(), "");
            pickPlace.setLat(appComponent.getUserInfo().getUserLocation().getLatitude());
            pickPlace.setLng(appComponent.getUserInfo().getUserLocation().getLongitude());
            pickPlace.setType("OTHER");
            pickRouteQuery = new RouteQuery();
            pickRouteQuery.setPlace(pickPlace);
            pickRouteQuery.setLng(pickPlace.getLng());
            pickRouteQuery.setLat(pickPlace.getLat());
        }
        String dropPlaceText;
        RouteQuery dropRouteQuery = null;
        if (StringUtils.isNotEmpty(prefs.getString("drop_inter", ""))) {
            dropPlaceText = prefs.getString("drop_inter", "");
            PlaceSuggestion dropPlace = gson.fromJson(dropPlaceText, PlaceSuggestion.class);
            dropRouteQuery = new RouteQuery();
            dropRouteQuery.setPlace(dropPlace);
            dropRouteQuery.setLng(dropPlace.getLng());
            dropRouteQuery.setLat(dropPlace.getLat());
        }
        if (dropRouteQuery == null) return;
        if (pickRouteQuery == null) return;
        String departTime = null;
        String dropTime = null;
        // The depart tag is missing only if the form was never shown. It then falls back to the
        // current time in 24-hour form, for example 14:05 giving "14:05".
        if (departTimeView != null && departTimeView.getTag() != null) {
            departTime = (String) departTimeView.getTag();
        } else {
            departTime = new SimpleDateFormat("HH:mm").format(new Date());
        }
        // The return time stays null unless the user confirmed one in the picker, because
        // showSuggestTimeForm presets only the depart tag.
        if (dropTimeView != null) {
            dropTime = (String) dropTimeView.getTag();
        }
        appComponent.getShuttleRequester().suggestRoute(new WeakReference<>(localitiesCallback), pickRouteQuery,
                dropRouteQuery, departTime, dropTime, TAG);
        ShuttleAnalytics.trackSuggestRouteSubmitted(departTimeChanged, dropTimeChanged);
    }

    /**
     * Called from onEvent when connectivity returns; it unlocks the lists and show timings and
     * hides the offline banner.
     */
    public void enableControls() {
        showTimingsButton.setEnabled(true);
        pickList.setEnabled(true);
        dropList.setEnabled(true);
        noInternetError.setVisibility(View.GONE);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called once the fragment's map is usable. The drawer is built here because drawing needs a
     * ready mapHelper.
     */
    @Override
    public void onMapReady() {
        ScreenTracker.trackScreen("Shuttle pick route");
        routeMapDrawer = new RouteMapDrawer(this, mapHelper, false);
    }

    /**
     * Counterpart of enableControls for lost connectivity: it locks both lists and show timings
     * and shows the offline banner.
     */
    public void disableControls() {
        showTimingsButton.setEnabled(false);
        pickList.setEnabled(false);
        dropList.setEnabled(false);
        noInternetError.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the suggest container from its no-result message into the time form and presets the
     * departure to now. For example, at 14:05 the text shows "02:05 PM" and the tag holds "14:05".
     * If either place is missing, the method returns before filling the addresses, leaving the
     * form shown with its times.
     */
    public void showSuggestTimeForm() {
        Analytics.trackEvent("Shuttle_entered_suggest");
        suggestTimeContainer.findViewById(R.id.title_bar).setVisibility(View.GONE);
        suggestTimeContainer.findViewById(R.id.no_result_stub).setVisibility(View.GONE);
        suggestTimeContainer.findViewById(R.id.time_selection_layout).setVisibility(View.VISIBLE);
        suggestTimeContainer.findViewById(R.id.button_submit).setVisibility(View.VISIBLE);
        findViewById(R.id.return_layout).setVisibility(View.VISIBLE);
        TextView departFrom = (TextView) findViewById(R.id.depart_from_address);
        departTimeView = (TextView) findViewById(R.id.depart_time);
        TextView returnFrom = (TextView) findViewById(R.id.return_from_address);
        dropTimeView = (TextView) findViewById(R.id.drop_time);
        departTimeView.setOnClickListener(this);
        dropTimeView.setOnClickListener(this);
        Date now = new Date();
        String pickupTimeText = new SimpleDateFormat("hh:mm a").format(now);
        departTimeView.setText(pickupTimeText);
        departTimeView.setTag((new SimpleDateFormat("HH:mm")).format(now));
        Gson gson = new Gson();
        PlaceSuggestion pickPlace = null;
        PlaceSuggestion dropPlace = null;
        String pickupPlaceText;
        String dropPlaceCompleteInfo;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (StringUtils.isNotEmpty(prefs.getString("pick_inter", ""))){
            pickupPlaceText = prefs.getString("pick_inter", "");
            pickPlace = gson.fromJson(pickupPlaceText, PlaceSuggestion.class);
        } else if (appComponent.getUserInfo().getUserLocation() != null) {
            pickPlace = new PlaceSuggestion("", appComponent.getUserInfo().getUserAddress(), "", "");
            pickPlace.setLat(appComponent.getUserInfo().getUserLocation().getLatitude());
            pickPlace.setLng(appComponent.getUserInfo().getUserLocation().getLongitude());
            pickPlace.setType("OTHER");
        }
        if (StringUtils.isNotEmpty(prefs.getString("drop_inter", ""))) {
            dropPlaceCompleteInfo = prefs.getString("drop_inter", "");
            dropPlace = gson.fromJson(dropPlaceCompleteInfo, PlaceSuggestion.class);
        }
        if (pickPlace == null) return;
        if (dropPlace == null) return;
        // Saved HOME, WORK and OTHER places show only their address; any other type shows
        // "name,address".
        if ("HOME".equals(pickPlace.getType()) || "WORK".equals(pickPlace.getType()) || "OTHER".equals(pickPlace.getType())) {
            departFrom.setText(pickPlace.getAddress());
        } else {
            departFrom.setText(pickPlace.getName() + "," + pickPlace.getAddress());
        }

        if ("HOME".equals(dropPlace.getType()) || "WORK".equals(dropPlace.getType()) || "OTHER".equals(dropPlace.getType())) {
            returnFrom.setText(dropPlace.getAddress());
        } else {
            returnFrom.setText(dropPlace.getName() + "," + dropPlace.getAddress());
        }
    }

    /**
     * Cancels pending TAG requests first, then, if the time form is open and nothing has been sent
     * yet, submits the suggestion. The new request is therefore queued after the cancel, and
     * submitted keeps onStop from cancelling it.
     */
    @Override
    public void onBackPressed() {
        appComponent.cancelRequests(TAG);
        if (suggestTimeContainer.getVisibility() == View.VISIBLE && departTimeView != null && !submitted) {
            submitSuggestion();
        }
        Analytics.trackEvent("Shuttle_back_suggest");
        Analytics.trackEvent("Shuttle_exit_stopselect");
        ShuttleAnalytics.trackExit("user_cancel");
        finish();
    }

    /**
     * The show timings action saves the selection and opens MainActivity before finishing. Submit
     * always shows the thank-you dialog, whether or not submitSuggestion sent a request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.show_timings:
                ShuttleAnalytics.trackShowTimings(stopSelected);
                ShuttleAnalytics.trackEvent("Shuttle_show_timings");
                Sherlock.logEvent("Ins Shuttle Show timings from category clicked");
                Sherlock.logEvent("Ins Shuttle reserve a seat from show bus timings");
                saveAndReturnToMain();
                finish();
                break;
            case R.id.button_suggest:
                showSuggestTimeForm();
                break;
            case R.id.button_submit:
                submitSuggestion();
                showThankYouDialog();
                break;
            case R.id.depart_time:
                showTimePicker(departTimeView);
                break;
            case R.id.drop_time:
                showTimePicker(dropTimeView);
                break;
        }
    }

    /**
     * Binds every view before initMap and loadRoute, because the map and network callbacks write
     * into these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_pick_route);
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        Analytics.trackEvent("Track_ride");
        pickList = (ListView) findViewById(R.id.pick_list);
        dropList = (ListView) findViewById(R.id.drop_list);
        noStopsLayout = (LinearLayout) findViewById(R.id.no_stops_layout);
        noStopsText = (TextView) findViewById(R.id.no_stops_text);
        noStopsSuggestion = (TextView) findViewById(R.id.no_stops_suggestion);
        pickupStopText = (TextView) findViewById(R.id.pickup_stop_text);
        emptyView = findViewById(R.id.emptyView);
        dropStopText = (TextView) findViewById(R.id.drop_stop_text);
        showTimingsButton = (TextView) findViewById(R.id.show_timings);
        // Stays disabled until a pickup with at least one drop stop has been selected.
        showTimingsButton.setEnabled(false);
        showTimingsButton.setOnClickListener(this);
        noInternetError = (TextView) findViewById(R.id.no_internet_error);
        mapContainer = (FrameLayout) findViewById(R.id.container_map);
        backButton = (ImageView) findViewById(R.id.backImageView);
        backButton.setOnClickListener(this);
        suggestTimeContainer = findViewById(R.id.suggest_time_container);
        suggestTimeContainer.findViewById(R.id.button_submit).setOnClickListener(this);
        suggestTimeContainer.findViewById(R.id.button_suggest).setOnClickListener(this);
        // Hidden until showConfirmation reveals it for the new-flow no-stops case.
        suggestTimeContainer.setVisibility(View.GONE);
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        initMap();
        Intent intent = getIntent();
        if (intent != null) {
            // The locality ids are stored in preferences as they arrive, null included, before the
            // stop request is made.
            String dropLocalityId = intent.getStringExtra("drop_locality_id");
            String pickupLocalityId = intent.getStringExtra("pickup_locality_id");
            prefsEditor.putString("drop_locality_id", dropLocalityId);
            prefsEditor.putString("pickup_locality_id", pickupLocalityId);
            prefsEditor.apply();
            boolean isLocalitySelected = intent.getBooleanExtra("is_locality_selected", false);
            newFlow = intent.getBooleanExtra("new_flow", false);
            Analytics.trackEvent("Shuttle_entered_stopselect");
            ShuttleAnalytics.trackEvent("Shuttle_entered_stopselect");
            loadRoute(pickupLocalityId, dropLocalityId, isLocalitySelected);
        } else {
            finish();
        }
    }

    /**
     * EventBus delivers this only while the activity is registered, between onStart and onStop.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            enableControls();
        } else {
            disableControls();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so events never reach a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Pending TAG requests are cancelled whenever the screen stops, including on finish(),
        // unless a suggestion has been sent. The progress dialog is always dismissed.
        if (!submitted) {
            appComponent.cancelRequests(TAG);
        }
        dismissProgress();
    }

    /**
     * In the new flow, the locality parameters are replaced by the place JSON from preferences.
     * The final argument is true when no pickup place was saved. Otherwise the locality ids and
     * the selection flag are sent as given. Both branches reply to routeDetailCallback.
     */
    private void loadRoute(String pickLocality, String dropLocality, boolean isLocalitySelected) {
        if (newFlow) {
            Gson gson = new Gson();
            PlaceSuggestion pickPlace = null;
            PlaceSuggestion dropPlace = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            if (StringUtils.isNotEmpty(prefs.getString("pick_inter", ""))) {
                pickLocality = prefs.getString("pick_inter", "");
                pickPlace = gson.fromJson(pickLocality, PlaceSuggestion.class);
            }
            if (StringUtils.isNotEmpty(prefs.getString("drop_inter", ""))) {
                dropLocality = prefs.getString("drop_inter", "");
                dropPlace = gson.fromJson(dropLocality, PlaceSuggestion.class);
            }
            appComponent.getShuttleRequester().fetchStopsForPlaces(new WeakReference<>(routeDetailCallback),
                    pickPlace, dropPlace, (pickPlace == null));
        } else {
            appComponent.getShuttleRequester().fetchStopsForLocalities(new WeakReference<>(routeDetailCallback),
                    pickLocality, dropLocality, isLocalitySelected);
        }
    }

    /**
     * The yes button appears only when isNoStops is true. Yes, no, a cancel and a tap outside all
     * finish the activity; in the old flow, yes also opens LocationSuggestionActivity first.
     */
    public void showMessageDialog(String header, String message, boolean isNoStops) {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(ShuttlePickRouteActivity.this)
                .setView(view).create();
        TextView headerTextView = (TextView) view.findViewById(R.id.item_header);
        headerTextView.setText(header);
        TextView messageTextView = (TextView) view.findViewById(R.id.item_message);
        messageTextView.setText(message);
        view.findViewById(R.id.button_yes).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.button_no)).setText(R.string.cancel_all_caps);
        if (isNoStops) {
            view.findViewById(R.id.button_yes).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.button_yes)).setText(R.string.suggest);
            view.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!newFlow) {
                        Intent intent = new Intent(ShuttlePickRouteActivity.this, LocationSuggestionActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }

        view.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Analytics.trackEvent("Shuttle_back_suggest");
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the new-flow no-stops screen: both places, a suggest-time button and a server or
     * default message. If there is no pickup (no saved place and no user location) or no saved
     * drop, it falls back to the route-not-found dialog.
     */
    private void showConfirmation(StopsResponse stopsResponse) {
        View titleBar = findViewById(R.id.framelayout_confirmation_title_bar);
        findViewById(R.id.confirmation_pickup_drop_location).setVisibility(View.VISIBLE);
        findViewById(R.id.separator_line).setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        TextView pickupLocation = (TextView) findViewById(R.id.confirmation_pickup_location);
        TextView dropLocation = (TextView) findViewById(R.id.confirmation_drop_location);

        Gson gson = new Gson();
        PlaceSuggestion pickPlace;
        PlaceSuggestion dropPlace;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (StringUtils.isNotEmpty(prefs.getString("pick_inter", ""))) {
            String pickupPlaceText = prefs.getString("pick_inter", "");
            pickPlace = gson.fromJson(pickupPlaceText, PlaceSuggestion.class);
        } else if (appComponent.getUserInfo().getUserLocation() != null) {
            pickPlace = new PlaceSuggestion("", appComponent.getUserInfo().getUserAddress(), "", "");
            pickPlace.setLat(appComponent.getUserInfo().getUserLocation().getLatitude());
            pickPlace.setLng(appComponent.getUserInfo().getUserLocation().getLongitude());
            pickPlace.setType("OTHER");
        } else {
            showRouteNotFound(stopsResponse);
            return;
        }
        if (StringUtils.isNotEmpty(prefs.getString("drop_inter", ""))) {
            String dropPlaceCompleteInfo = prefs.getString("drop_inter", "");
            dropPlace = gson.fromJson(dropPlaceCompleteInfo, PlaceSuggestion.class);
        } else {
            showRouteNotFound(stopsResponse);
            return;
        }

        if ("HOME".equals(pickPlace.getType()) || "WORK".equals(pickPlace.getType()) || "OTHER".equals(pickPlace.getType())) {
            pickupLocation.setText(pickPlace.getAddress());
        } else {
            pickupLocation.setText(pickPlace.getName() + "," + pickPlace.getAddress());
        }

        if ("HOME".equals(dropPlace.getType()) || "WORK".equals(dropPlace.getType()) || "OTHER".equals(dropPlace.getType())) {
            dropLocation.setText(dropPlace.getAddress());
        } else {
            dropLocation.setText(dropPlace.getName() + "," + dropPlace.getAddress());
        }
        TextView suggestButton = (TextView) suggestTimeContainer.findViewById(R.id.button_suggest);
        suggestButton.setText(R.string.suggest_time);
        suggestButton.setVisibility(View.VISIBLE);
        suggestButton.setAllCaps(true);
        ((TextView) findViewById(R.id.rideTitle)).setText(R.string.suggest_time);
        noResultText = (TextView) suggestTimeContainer.findViewById(R.id.no_result_txt);
        suggestTimeContainer.findViewById(R.id.time_selection_layout).setVisibility(View.GONE);
        suggestTimeContainer.findViewById(R.id.button_submit).setVisibility(View.GONE);
        suggestTimeContainer.setVisibility(View.VISIBLE);
        if (stopsResponse != null && StringUtils.isNotEmpty(stopsResponse.getText()))
            noResultText.setText(stopsResponse.getText());
        else
            noResultText.setText(R.string.no_result_suggestion_msg);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A non-empty server header or text replaces the default title and message before the dialog
     * opens with its suggest button.
     */
    private void showRouteNotFound(StopsResponse stopsResponse) {
        String header = getString(R.string.route_not_found_title);
        String message = getString(R.string.route_suggestion_text);
        if (stopsResponse != null) {
            if (StringUtils.isNotEmpty(stopsResponse.getHeader()))
                header = stopsResponse.getHeader();
            if (StringUtils.isNotEmpty(stopsResponse.getText()))
                message = stopsResponse.getText();
        }
        showMessageDialog(header, message, true);
        String event = newFlow ? "Shuttle stops detail" : "Shuttle route detail";
        ShuttleAnalytics.trackFailureResponse(event, message, 200, true, message);
    }

    /**
     * Clears the previous route, cancels pending TAG requests and then requests the plan for this
     * pair. The parameters shadow the fields of the same name, and the plan arrives in
     * routePlanCallback.
     */
    private void loadRouteDetails(int pickStopId, int dropStopId) {
        if (routeMapDrawer != null) {
            routeMapDrawer.clear();
        }
        appComponent.cancelRequests(TAG);
        appComponent.getShuttleRequester().fetchRoutePlan(new WeakReference<>(routePlanCallback),
                pickStopId, dropStopId, TAG);
    }

    /**
     * Keeps the order of the stop's drop ids. A duplicate id stays at its first position, since
     * LinkedHashMap does not reorder a key when it is put again. Callers check that the id list is
     * non-null.
     */
    private LinkedHashMap<Integer, Stop> buildDropStopMap(Stop stop, StopsResponse.StopsPayload stopsPayload) {
        LinkedHashMap<Integer, Stop> subDropStops = new LinkedHashMap<>();
        for (int dropId : stop.getDropStopIds()) {
            Stop dropStop = stopsPayload.getDropStops().get(dropId);
            if (dropStop == null) continue;
            subDropStops.put(dropId, dropStop);
        }
        return subDropStops;
    }

    /**
     * Returns without drawing if the map is not ready. Otherwise it fits the camera to all stop
     * points, draws the pathway, adds grey markers for every stop, and then adds the distinct
     * pickup and drop markers.
     */
    private void drawRouteOnMap(LiveTripGeoPointsResponse.Response routePlan) {
        if (!mapHelper.isMapReady()) return;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mapWidth = displayMetrics.widthPixels;
        mapHeight = mapContainer.getHeight();
        routeMapDrawer.fitToBounds(routePlan.getStopGeoPoints(), mapWidth, mapHeight);
        routeMapDrawer.drawPathway(routePlan.getPathwayGeoPoints(), getResources().getColor(R.color.primary_stop_colour));
        routeMapDrawer.addStopMarkers(routePlan.getStopGeoPoints(), R.drawable.ic_grey_marker_small);
        routeMapDrawer.addStopMarker(routePlan.getPickUpStop(), R.drawable.shuttle_source);
        routeMapDrawer.addStopMarker(routePlan.getDropStop(), R.drawable.shuttle_destination);
    }

    /**
     * Opens a Holo-styled time-only picker set to the current time. Done writes the chosen time
     * into timeView; cancel leaves its text and tag unchanged.
     */
    private void showTimePicker(final TextView timeView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater = inflater.cloneInContext(new ContextThemeWrapper(this, android.R.style.Theme_Holo));
        View view = inflater.inflate(R.layout.view_date_time_picker, null, false);
        view.findViewById(R.id.date_picker).setVisibility(View.GONE);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        Calendar todaysCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // TimePicker hours are 24-hour values.
        timePicker.setCurrentHour(todaysCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(todaysCalendar.get(Calendar.MINUTE));
        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog).setView(view)
                .setPositiveButton(getString(R.string.ride_summary_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The chosen hour and minute are applied to today's date. For example,
                        // 18:30 displays as "06:30 PM" and is tagged "18:30".
                        final Calendar todaysCalendar = Calendar.getInstance();
                        todaysCalendar.setTime(new Date());

                        // TimePicker hours are 24-hour values.
                        todaysCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        todaysCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        dialogInterface.dismiss();

                        //store 24hr time for server and display 12hr time
                        Date time = new Date(todaysCalendar.getTimeInMillis());
                        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        DateFormat dateFormatDisplay = new SimpleDateFormat("hh:mm a");
                        timeView.setText(dateFormatDisplay.format(time));
                        String timeTag = dateFormat.format(time);
                        timeView.setTag(timeTag);
                        // The view is compared by identity, so any view other than departTimeView
                        // counts as the return time.
                        if (timeView == departTimeView) departTimeChanged = true;
                        else dropTimeChanged = true;
                    }
                })
                .setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        // Makes the window background transparent so only the inflated picker layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
}
