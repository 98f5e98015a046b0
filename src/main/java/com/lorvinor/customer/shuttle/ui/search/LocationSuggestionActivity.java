/*
 * Lets a user suggest a shuttle route by picking a pickup place, a drop place and depart and
 * return times, then sending them to the shuttle service. openPickupSearch adds a search fragment
 * with a caller tag. forwardExitResult reads the chosen place back, removes the fragment and
 * stores the place in fromLocation or toLocation, showing its text through the shared
 * SearchBarController. Once both locations exist, the time rows appear, the depart time defaults
 * to now and submit is enabled. Submitting sends the route and shows a thank-you dialog whose OK
 * button finishes the activity.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.shuttle.model.RouteQuery;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.ui.SearchDismissListener;
import com.lorvinor.customer.ui.widgets.searchbar.SimpleSearchBarListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarController;
import com.lorvinor.customer.ui.NavigationCallbacks;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocationSuggestionActivity extends AppCompatActivity implements NavigationCallbacks, View.OnClickListener, SimpleSearchBarListener, SearchDismissListener {

    public static final String TAG = LocationSuggestionActivity.class.getSimpleName();
    private SearchBarController searchBarController;
    /**
     * Pickup and drop of the suggestion; each stays null until a place is chosen for it, and
     * submit sends only when both are non-null.
     */
    private RouteQuery fromLocation;
    private RouteQuery toLocation;
    private ViewStub suggestionSearchStub;
    private View suggestionSearchView;
    private TextView submitButton;
    private View departLayout;
    private View returnLayout;
    private TextView departFromAddress;
    private TextView departTime;
    private TextView returnFromAddress;
    private TextView returnTime;
    private TextView selectReturnTripText;
    /**
     * Set true only when the time picker's Done button is pressed for that row; both flags are
     * reported to analytics on submit.
     */
    private boolean returnTimeChanged;
    private boolean departTimeChanged;
    /**
     * Receives the suggestRoute reply, which is passed by WeakReference; holding it in a field
     * keeps it reachable while the activity lives. It only logs and tracks analytics, because the
     * thank-you dialog is shown on submit without waiting for this reply.
     */
    private ResultCallback submitCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object object) {
            StatusResponse response = ((StatusResponse) object);
            // Status is matched case-insensitively; a status other than SUCCESS or FAILURE is
            // ignored.
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                OLog.debug("Success fetching search result");
            } else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Failed fetching search result");
                ShuttleAnalytics.trackFailureResponse("Suggest a route",response.getText(),200,true,response.getText());
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            OLog.error("Failed to get city localities", throwable);
            ShuttleAnalytics.trackErrorEvent("Suggest a route", ShuttleAnalytics.getErrorMessage(throwable));
        }
    };

    /**
     * Undoes addSuggestRouteFragment: it removes the fragment tagged SUGGEST_ROUTE with a
     * slide-down animation and pops its back stack entry inclusively. Nothing happens if the
     * fragment is missing or not visible.
     */
    private void removeSuggestRouteFragment() {
        FragmentManager manager = getSupportFragmentManager();
        final String TAG = "SUGGEST_ROUTE";
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null && fragment.isVisible()) {
            FragmentTransaction fragmentTransaction =
                    manager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slidedown, R.anim.slidedown);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            manager.popBackStack(TAG,
                    androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * A searchType of 0 means pickup and any other value means drop. The caller tag chosen here
     * comes back in forwardExitResult and decides which location the result fills.
     */
    @Override
    public void openPickupSearch(int searchType) {
        byte[] adapterList = new byte[]{2};
        SearchFragment.SearchArgsBuilder builder = new SearchFragment.SearchArgsBuilder();
        builder.setCallerTag(searchType == 0 ? "SHUTTLE_SEARCH_PICK" : "SHUTTLE_SEARCH_DROP");
        builder.setSearchType(0 == searchType ? "PICKUP" : "DROP");
        builder.setAdapterList(adapterList);
        addSuggestRouteFragment(builder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 carries a picked place
        if (2 != resultCode) {
            return;
        }

        if (data == null) {
            return;
        }

        // Request code 0 is the pickup search, 1 the drop search
        switch (requestCode) {
            // Unlike forwardExitResult, this path only updates the location and search bar text;
            // it does not show the time rows or enable submit.
            case 0:
                setNewFromLocation(data);
                break;

            case 1:
                setNewToLocation(data);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit:
                // When a location is missing, nothing is sent and each empty side is highlighted
                // in the search bar: 0 for pickup and 1 for drop.
                if (fromLocation != null && toLocation != null) {
                    AppComponent component = ((OlaApp) getApplication()).getAppComponent();
                    // Tags hold the 24-hour form, such as "14:05", that is sent to the server. In
                    // this class the depart tag is set when both locations are known, while the
                    // return tag is set only by the time picker, so it stays null until a return
                    // time is chosen.
                    String departTimeString = (String) departTime.getTag();
                    String returnTimeString = (String) returnTime.getTag();
                    component.getShuttleService().suggestRoute(new WeakReference<>(submitCallback),
                            fromLocation,
                            toLocation,
                            departTimeString,
                            returnTimeString,
                            TAG);
                    // The dialog is shown right after the request is queued, whatever the later
                    // server response.
                    showThankYouDialog(getString(R.string.thank_you), getString(R.string.suggestion_thank_msg));
                    ShuttleAnalytics.trackSuggestRouteSubmitted(departTimeChanged, returnTimeChanged);
                } else {
                    if (fromLocation == null) {
                        searchBarController.highlightMissingLocation(0);
                    }
                    if (toLocation == null) {
                        searchBarController.highlightMissingLocation(1);
                    }
                }
                break;
            case R.id.return_time:
                showTimePicker(returnTime);
                break;

            case R.id.depart_time:
                showTimePicker(departTime);
                break;
        }
    }

    /**
     * Submit starts disabled and the depart row and return-trip hint start hidden;
     * forwardExitResult reveals them once both locations exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_suggestion);
        suggestionSearchStub = (ViewStub) findViewById(R.id.suggestion_search);
        submitButton = (TextView) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSuggestionActivity.this.finish();
            }
        });

        if (suggestionSearchView == null) {
            suggestionSearchView = suggestionSearchStub.inflate();
        }

        if (searchBarController == null) {
            // The controller gets this activity through a WeakReference and drives the pickup and
            // drop fields of the inflated search view.
            searchBarController = new SearchBarController(new WeakReference<>(this));
        }

        searchBarController.bindView(suggestionSearchView);

        departLayout = findViewById(R.id.depart_layout);
        returnLayout = findViewById(R.id.return_layout);
        departFromAddress = (TextView) findViewById(R.id.depart_from_address);
        departTime = (TextView) findViewById(R.id.depart_time);
        returnFromAddress = (TextView) findViewById(R.id.return_from_address);
        selectReturnTripText = (TextView) findViewById(R.id.select_return_trip_text);
        selectReturnTripText.setVisibility(View.GONE);
        departLayout.setVisibility(View.GONE);
        returnTime = (TextView) findViewById(R.id.return_time);
        departTime.setOnClickListener(this);
        returnTime.setOnClickListener(this);
        Analytics.trackEvent("Shuttle_entered_suggest");
        ShuttleAnalytics.trackSuggestRouteOpened("no_search_result");
    }

    /**
     * The dialog is made non-cancelable, so back presses and outside taps do nothing and only the
     * OK button closes it; OK also finishes the activity.
     */
    public void showThankYouDialog(String title, String message) {
        LayoutInflater inflaterObj = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageLayout = inflaterObj.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(messageLayout).create();
        TextView header = (TextView) messageLayout.findViewById(R.id.item_header);
        TextView body = (TextView) messageLayout.findViewById(R.id.item_message);
        header.setText(title);
        body.setText(message);
        Button okButton = (Button) messageLayout.findViewById(R.id.button_ok);
        okButton.setText(R.string.ok_in_verification);
        messageLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LocationSuggestionActivity.this.finish();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * executePendingTransactions runs the add at once, so the fragment is attached when this
     * returns. The four animations are enter, exit, pop enter and pop exit. Adding to the back
     * stack under SUGGEST_ROUTE lets back dismiss the search and lets removeSuggestRouteFragment
     * pop it by name.
     */
    public void addSuggestRouteFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slidedown,
                R.anim.slidedown);
        fragmentTransaction.add(R.id.container, fragment, "SUGGEST_ROUTE");
        fragmentTransaction.addToBackStack("SUGGEST_ROUTE");
        fragmentTransaction.commit();
        manager.executePendingTransactions();
    }


    /**
     * Reuses the existing RouteQuery if one exists, replacing its place and coordinates. Missing
     * latitude or longitude extras read as 0.0.
     */
    private void setNewFromLocation(Intent data) {
        PlaceSuggestion place = (PlaceSuggestion) data.getSerializableExtra("place");
        if (fromLocation == null) {
            fromLocation = new RouteQuery();
        }
        fromLocation.setPlace(place);
        fromLocation.setLat(data.getExtras().getDouble("latitude"));
        fromLocation.setLng(data.getExtras().getDouble("longitude"));
        // The search bar shows "name, address" in slot 0, the pickup field.
        searchBarController.setLocationText(String.format("%s, %s",
                fromLocation.getPlace().getName(),
                fromLocation.getPlace().getAddress()), 0);
    }

    /**
     * Mirror of setNewFromLocation for the drop side; the text goes to slot 1.
     */
    private void setNewToLocation(Intent data) {
        PlaceSuggestion place = (PlaceSuggestion) data.getSerializableExtra("place");
        if (toLocation == null) {
            toLocation = new RouteQuery();
        }
        toLocation.setPlace(place);
        toLocation.setLat(data.getExtras().getDouble("latitude"));
        toLocation.setLng(data.getExtras().getDouble("longitude"));
        searchBarController.setLocationText(String.format("%s, %s",
                toLocation.getPlace().getName(),
                toLocation.getPlace().getAddress()), 1);

    }

    @Override
    public void onSearchDismissed() {

    }

    @Override
    public void forwardExitResult(SearchExitResult result) {
        Bundle resultBundle = result.getBundle();
        // An empty bundle is ignored, which also leaves the search fragment in place.
        if (!resultBundle.isEmpty()) {
            double lat;
            double lng;
            PlaceSuggestion place;
            String id, name, type, reference, address, score, uid, version;
            lat = resultBundle.getDouble("search_exit_latitude");
            lng = resultBundle.getDouble("search_exit_longitude");
            name = resultBundle.getString("search_exit_place_name");
            address = resultBundle.getString("search_exit_place_address");
            reference = resultBundle.getString(" search_exit_place_ref");
            id = resultBundle.getString(" search_exit_id");
            removeSuggestRouteFragment();
            // The caller tag set in openPickupSearch picks the target: only
            // "SHUTTLE_SEARCH_DROP" updates toLocation, and every other tag updates fromLocation.
            if ("SHUTTLE_SEARCH_DROP".equals(result.getCallerTag())) {
                type = resultBundle.getString("search_exit_recent_type");
                uid = resultBundle.getString("search_exit_uid");
                score = resultBundle.getString("search_exit_score");
                version = resultBundle.getString("search_exit_api_version");
                // The drop place is built with the eight-argument constructor, which also carries
                // type, uid, score and API version; the pickup branch uses the five-argument one
                // with a null last value.
                place = new PlaceSuggestion(id, address, name, reference, type, uid, score, version);
                if (toLocation == null) {
                    toLocation = new RouteQuery();
                }
                toLocation.setPlace(place);
                toLocation.setLat(lat);
                toLocation.setLng(lng);
                searchBarController.setLocationText(name + ", " + address, 1);
            } else {
                place = new PlaceSuggestion(id, address, name, reference, null);
                if (fromLocation == null) {
                    fromLocation = new RouteQuery();
                }
                fromLocation.setPlace(place);
                fromLocation.setLat(lat);
                fromLocation.setLng(lng);
                searchBarController.setLocationText(String.format("%s, %s",
                        fromLocation.getPlace().getName(),
                        fromLocation.getPlace().getAddress()), 0);
            }
            // Runs after every pick once both sides are set, so a later re-pick of either place
            // again resets the shown depart time and its tag to the current time, while
            // departTimeChanged keeps its value.
            if (fromLocation != null && toLocation != null) {
                selectReturnTripText.setVisibility(View.VISIBLE);
                departLayout.setVisibility(View.VISIBLE);
                returnLayout.setVisibility(View.VISIBLE);
                departFromAddress.setText(fromLocation.getPlace().getName());
                Date date = new Date();
                // The same instant is formatted twice: for display as "hh:mm a" and for the tag as
                // "HH:mm". For example, 2:05 PM shows "02:05 PM" and stores "14:05".
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                String dateString = dateFormat.format(date);
                departTime.setText(dateString);
                String departTimeTag = new SimpleDateFormat("HH:mm").format(date);
                departTime.setTag(departTimeTag);
                returnFromAddress.setText(toLocation.getPlace().getName());
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Shows a Holo-themed time-only picker, with the date picker hidden, that starts at the
     * current hour and minute. On Done, the chosen hour and minute are applied to today's date and
     * written to the given row.
     */
    private void showTimePicker(final TextView timeView) {
        LayoutInflater inflaterObj = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater is cloned with a Holo theme wrapper so the pickers in the inflated layout
        // take that style.
        inflaterObj = inflaterObj.cloneInContext(new ContextThemeWrapper(this, android.R.style.Theme_Holo));
        View messageLayout = inflaterObj.inflate(R.layout.view_date_time_picker, null, false);
        DatePicker datePicker = (DatePicker) messageLayout.findViewById(R.id.date_picker);
        datePicker.setVisibility(View.GONE);
        final TimePicker timePicker = (TimePicker) messageLayout.findViewById(R.id.time_picker);
        Calendar c = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        Date currentDate = new Date();
        currentTime.setTime(currentDate);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

        final AlertDialog dialog = new AlertDialog.Builder(this,
                android.R.style.Theme_Holo_Dialog)
                .setView(messageLayout)
                .setPositiveButton(this.getString(R.string.ride_summary_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        dialog.dismiss();
                        Date date = new Date(calendar.getTimeInMillis());
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                        // Example: picking 18:30 shows "06:30 PM" and stores the tag "18:30",
                        // which onClick later sends to the server.
                        timeView.setText(dateFormat.format(date));
                        String timeForServer = timeFormat.format(date);
                        timeView.setTag(timeForServer);
                        // Compares by reference: only the depart row sets departTimeChanged, and
                        // any other view passed in counts as the return row.
                        if (timeView == departTime) {
                            departTimeChanged = true;
                        } else {
                            returnTimeChanged = true;
                        }
                    }
                })
                .setNegativeButton(this.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The transparent window background leaves only the inflated layout and the dialog buttons
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
