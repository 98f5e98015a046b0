/*
 * Runs a place search screen: each edit to the search field cancels pending requests and, after
 * 500 ms without further edits, asks the app component for suggestions near the user's location,
 * which popularsCallback shows in the list. Tapping a place row fills the field, locks the list
 * and starts a GeocodeTask that resolves the text with the platform Geocoder, accepting only an
 * address whose country code is IN. If that yields nothing, the data manager's searchAddress runs,
 * and geocodeCallback takes its first result. Either way the chosen place and its coordinates go
 * back to the caller with result code 2, and the activity finishes. EventBus connectivity events
 * and onResume switch between the content views and the error stub.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.GoogleSearchResponse;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.utils.StringUtils;
import com.squareup.phrase.Phrase;
import de.greenrobot.event.EventBus;
import yoda.analytics.Analytics;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the TextWatcher for the search field and as the click listener for the clear button
 * and the field itself.
 */
public class SuggestionSearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    public static final String TAG = SuggestionSearchActivity.class.getSimpleName();
    private SuggestionAdapter suggestionAdapter;
    private ListView searchList;
    private TextView clearButton;
    private EditText searchEditText;
    private ProgressBar loadingProgressBar;
    private ViewStub errorStub;
    private ImageView googleLogo;
    /**
     * Read only in initViews to pick the hint: 1 gives the drop location hint, 2 the favourite
     * pickup hint, and any other value the generic search hint.
     */
    private int mode;
    /**
     * latitude and longitude hold the coordinates from the last successful geocodeCallback;
     * searchPlaces declares locals with the same names that shadow these fields.
     */
    private double latitude;
    private double longitude;
    private AsyncTask geocodeTask;
    private int selectedIndex;
    /**
     * The suggestion that geocodeCallback returns; GeocodeTask sets it just before it falls back
     * to geocodePlace.
     */
    private PlaceSuggestion selectedPlace;
    /**
     * The app component, taken from the application in onCreate; it provides location state, place
     * search, request cancellation by tag and the data manager.
     */
    private AppComponent sessionManager;
    /**
     * Latest SearchResult from popularsCallback, reset to null in onCreate; the click handler and
     * both geocode paths check it before using row data.
     */
    private SearchResult searchResults;
    ProgressDialog progressDialog;


    /**
     * The item listener reads searchEditText, which is assigned further down; that works because
     * the listener only runs on a later tap.
     */
    private void initViews() {

        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar_loading);
        searchList = (ListView) findViewById(R.id.searchList);
        errorStub = (ViewStub) findViewById(R.id.stub_sad_error);
        googleLogo = (ImageView) findViewById(R.id.googleLogo);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only type 1 rows (places) react; header taps are ignored and do not hide the
                // keyboard.
                if (suggestionAdapter.getItemViewType(i) == 1) {
                    // Each setText passes through afterTextChanged, which cancels TAG requests and
                    // queues a search for the new text; the second setText replaces the message
                    // queued by the first.
                    searchEditText.setText("");
                    // Place rows occupy positions 0 to places size minus 1, so the row position
                    // indexes the places list directly.
                    if (searchResults != null && i < searchResults.getPlaces().size()) {
                        // Fills the arg_one and arg_two placeholders of the string resource with
                        // the place's name and address.
                        Phrase formatter = Phrase.from(getString(R.string.string_space_string));
                        formatter.put("arg_one", searchResults.getPlaces().get(i).getName());
                        formatter.put("arg_two", searchResults.getPlaces().get(i).getAddress());
                        searchEditText.setText(formatter.format());
                        // Rows stay unclickable while a place is being resolved, so a second tap
                        // cannot start another GeocodeTask. They are enabled again once the
                        // geocode finishes.
                        suggestionAdapter.setEnabled(false);
                        String searchedText = searchEditText.getText().toString();
                        // The same combined text is the task's query, used for logging and for the
                        // fallback, and its execute argument, which doInBackground geocodes.
                        geocodeTask = new GeocodeTask(i, searchedText, false).execute(searchedText);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }
        });

        searchEditText = (EditText) findViewById(R.id.localities_search_edit);

        if (mode == 1) {
            searchEditText.setHint(getResources().getString(R.string.enter_drop_location));
        } else if (mode == 2) {
            searchEditText.setHint(getResources().getString(R.string.fav_pickup_hint));
        } else {
            searchEditText.setHint(getResources().getString(R.string.search));
        }

        clearButton = (TextView) findViewById(R.id.searchCross);
        clearButton.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        // The search key only hides the keyboard, because the search itself is driven by text
        // changes; for other actions it returns false so the default handling still runs.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Receives searchPlaces responses. It is passed only as a WeakReference, so this field is what
     * keeps the callback reachable while the activity lives.
     */
    private ResultCallback popularsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.error("Failed to get city localities", error);
        }

        @Override
        public void onSuccess(Object obj) {
            SearchResultResponse discoveryState = (SearchResultResponse) obj;
            // The status is compared ignoring case; a status other than SUCCESS or FAILURE is
            // dropped without logging.
            if (discoveryState.getStatus().equalsIgnoreCase("SUCCESS")) {
                OLog.debug("Success fetching search result");
                // Only the "populars" result set is read from the response.
                SearchResult localResults = discoveryState.getResults("populars");
                if (localResults != null) {
                    // The adapter is created with the first result; later results swap its data
                    // and trigger notifyDataSetChanged.
                    if (searchList.getAdapter() == null) {
                        suggestionAdapter = new SuggestionAdapter(SuggestionSearchActivity.this, localResults);
                        searchList.setAdapter(suggestionAdapter);
                    } else {
                        suggestionAdapter.setResults(localResults);
                    }
                    searchResults = localResults;
                    // If the list is GONE, it is shown and the loading bar is hidden.
                    if (searchList.getVisibility() == View.GONE) {
                        searchList.setVisibility(View.VISIBLE);
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            } else if (discoveryState.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Failed fetching search result");
            }
        }
    };

    /**
     * Sends no request when the user location is unknown. The tag TAG lets afterTextChanged cancel
     * the request through cancelRequests.
     */
    private void searchPlaces(String query) {
        Location userLoc = sessionManager.getLocationState().getUserLocation();
        if (userLoc != null) {
            double latitude = userLoc.getLatitude();
            double longitude = userLoc.getLongitude();
            sessionManager.searchPlaces(new WeakReference<>(popularsCallback), String.valueOf(latitude),
                    String.valueOf(longitude), "PICKUP", query, false, TAG, "", false, false, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_search);
        // The component must be set before any text change or tap, since those paths call into it.
        sessionManager = ((OlaApp) getApplication()).getAppComponent();

        sessionManager.getConfig().cabInfoTriggered(false);

        Analytics.trackEvent("Search");

        searchResults = null;

        initViews();


        // Shows the error state right away when offline, before the first onResume check.
        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
            showError();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.trackEvent("Shuttle_back_suggest");
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; an id not listed does nothing.
        switch (v.getId()) {
            case R.id.search_backImageView:
                onBackPressed();
                break;
            case R.id.searchCross:
                searchEditText.setText("");
                break;
            // Tapping the field while offline switches to the error state.
            case R.id.localities_search_edit:
                if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                    showError();
                }
                break;
        }
    }

    public void showProgressDialog() {
        // Builds a new non-cancelable dialog on each call, so it stays until hideProgressDialog
        // dismisses it.
        progressDialog = new ProgressDialog(this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void hideProgressDialog() {
        // The null check covers a call made before any dialog was built.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Mirror of showError; the two toggle the same four views in opposite directions.
     */
    public void showContent() {
        searchEditText.setEnabled(true);
        errorStub.setVisibility(View.GONE);
        googleLogo.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the greenrobot EventBus while the activity is registered between onStart and
     * onStop.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            showContent();
        } else {
            showError();
        }
    }

    public void showError() {
        searchList.setVisibility(View.GONE);
        searchEditText.setEnabled(false);
        errorStub.setVisibility(View.VISIBLE);
        googleLogo.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the network on each resume, because connectivity events are not received while
        // the activity is stopped.
        if (StringUtils.isNetworkAvailable(getApplicationContext())) {
            showContent();
        } else {
            showError();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onEvent receives ConnectivityChangedEvent only between onStart and onStop. The register and
        // unregister calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the field has text.
        if (s.toString().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancels in-flight requests tagged TAG before queueing the next search. An empty field
        // also queues a search, with an empty query.
        sessionManager.cancelRequests(TAG);
        // Debounce: only search once typing pauses for 500 ms
        searchHandler.removeMessages(1);
        Message searchMessage = searchHandler.obtainMessage(1);
        searchMessage.obj = s.toString();
        searchHandler.sendMessageDelayed(searchMessage, 500);
    }


    /**
     * Created while the activity is constructed, so it uses the main thread's looper; message 1
     * carries the query string in obj.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    OLog.debug("Received QUERY_SEARCH_API");
                    String query = (String) msg.obj;
                    searchPlaces(query);
                    break;
                default:
                    OLog.warn("Unknown message on mSearchHandler. Ignoring!");
                    break;
            }
        }
    };

    /**
     * Records the row index and starts the data manager's address lookup; its result arrives in
     * geocodeCallback.
     */
    private void geocodePlace(String searchedText, int i, boolean b) {
        selectedIndex = i;
        sessionManager.getDataManager().searchAddress(new WeakReference<>(geocodeCallback), searchedText, TAG);
    }

    /**
     * Both callbacks hide the dialog and unlock the rows, so the user can tap again after a
     * failure.
     */
    private ResultCallback geocodeCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.info("Failed response from google");
            hideProgressDialog();
            suggestionAdapter.setEnabled(true);
        }

        @Override
        public void onSuccess(Object obj) {
            GoogleSearchResponse googleGeocodeResponse = (GoogleSearchResponse) obj;
            // Needs an OK status and non-null searchResults; otherwise the toast below is shown
            // and the activity stays open.
            if (googleGeocodeResponse.getStatus().equalsIgnoreCase("OK") && searchResults != null) {
                OLog.info("Success response from google");
                // Only the first geocode result is used. selectedPlace was set by the GeocodeTask
                // before the request went out.
                latitude = googleGeocodeResponse.getResults().get(0).getGeometry().getLocation().getLat();
                longitude = googleGeocodeResponse.getResults().get(0).getGeometry().getLocation().getLng();
                returnResult(selectedPlace, latitude, longitude);
            } else {
                Toast.makeText(SuggestionSearchActivity.this, getString(R.string.geocode_failed), Toast.LENGTH_SHORT).show();
            }
            hideProgressDialog();
            suggestionAdapter.setEnabled(true);
        }
    };

    /**
     * Returns the place and coordinates as extras under result code 2 and finishes the activity.
     */
    private void returnResult(PlaceSuggestion place, double lat, double lng) {
        Intent intent = new Intent();
        intent.putExtra("place", place);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        setResult(2, intent);
        finish();
    }

    private boolean isIndiaAddress(Address address) {
        // Calling equals on the literal returns false when the country code is null.
        return "IN".equals(address.getCountryCode());
    }


    /**
     * Lists place rows followed by header rows. The context it gets must be an Activity, because
     * getView casts it to reach the layout inflater.
     */
    public static class SuggestionAdapter extends BaseAdapter {

        private Context context;
        private SearchResult results;
        /**
         * Applies to all rows at once through isEnabled.
         */
        private boolean enabled = true;

        public SuggestionAdapter(Context context, SearchResult results) {
            this.context = context;
            this.results = results;
        }

        public void setResults(SearchResult results) {
            this.results = results;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (results == null) {
                return 0;
            }
            // The row count is headers plus places; for example, 1 header and 4 places give 5
            // rows.
            return results.getHeaderSection().size() + results.getPlaces().size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed. Callers read positions from SearchResult directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Position equal to the places size is a header; every other position is a place row. With
         * 4 places, positions 0 to 3 return 1 and position 4 returns 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == results.getPlaces().size()) {
                return 0;
            } else if (results.getPopulars().size() > 0 && position == results.getPlaces().size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            int type = getItemViewType(position);
            // With two view types declared, ListView hands back a convertView only of the same
            // type, so the tag cast matches the holder kind.
            if (type == 0) {
                ViewHolder.HeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_header_search, viewGroup, false);
                    headerViewHolder = new ViewHolder.HeaderViewHolder();
                    headerViewHolder.headerText = (TextView) view.findViewById(R.id.sectionText);
                    view.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (ViewHolder.HeaderViewHolder) view.getTag();
                }
                // A header at the places size position shows header entry 0; entry 1 is shown only
                // for positions beyond it.
                if (results.getHeaderSection() != null && !results.getHeaderSection().isEmpty()) {
                    if (position > results.getPlaces().size()) {
                        headerViewHolder.headerText.setText(results.getHeaderSection().get(1));
                    } else {
                        headerViewHolder.headerText.setText(results.getHeaderSection().get(0));
                    }
                }

            } else if (type == 1) {
                ViewHolder.PlaceViewHolder placeViewHolder;
                if (convertView == null) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_search, viewGroup, false);
                    placeViewHolder = new ViewHolder.PlaceViewHolder();
                    placeViewHolder.titleText = (TextView) view.findViewById(R.id.itemText);
                    placeViewHolder.icon = (ImageView) view.findViewById(R.id.imageItem);
                    placeViewHolder.addressText = (TextView) view.findViewById(R.id.itemAddressText);
                    view.setTag(placeViewHolder);
                } else {
                    placeViewHolder = (ViewHolder.PlaceViewHolder) view.getTag();
                }
                // The index check leaves a place row's text unset for positions past the places
                // list.
                if (position < results.getPlaces().size()) {
                    placeViewHolder.titleText.setText(results.getPlaces().get(position).getName());
                    placeViewHolder.addressText.setText(results.getPlaces().get(position).getAddress());
                    // Every place row gets the same icon resource.
                    placeViewHolder.icon.setImageResource(2131233062);
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Holders cache a row's child views in its tag, so rebinding skips findViewById.
         */
        public static class ViewHolder {
            public static class HeaderViewHolder extends ViewHolder {
                public TextView headerText;
            }

            public static class PlaceViewHolder extends ViewHolder {
                TextView titleText;
                ImageView icon;
                TextView addressText;
            }
        }
    }

    /**
     * Inner task tied to this activity: onPreExecute shows the dialog, doInBackground runs the
     * Geocoder off the main thread, and onPostExecute returns a result or starts the fallback.
     */
    private class GeocodeTask extends AsyncTask<String, Void, Address> {

        private String query;
        private int index;
        private PlaceSuggestion place;

        public GeocodeTask(int index, String searchedText, boolean emptyQuery) {
            this.index = index;
            this.query = searchedText;
            // The suggestion is captured at construction, so a later change to searchResults does
            // not change which place is returned.
            this.place = searchResults.getPlaces().get(index);
        }


        @Override
        protected Address doInBackground(String... locationName) {
            // Skips the lookup if the activity is finishing or the task was cancelled, returning
            // null.
            if (!isFinishing() && !isCancelled()) {
                try {
                    // Asks for up to 5 candidates for the combined name and address text.
                    List<Address> addresses = (new Geocoder(SuggestionSearchActivity.this)).getFromLocationName(locationName[0], 5);
                    if (addresses == null || addresses.isEmpty()) {
                        return null;
                    }
                    // Only an address in India is accepted
                    Address addr0 = addresses.get(0);
                    if (isIndiaAddress(addr0)) {
                        return addr0;
                    }

                    // Starts at 1 because the first address was already checked. Returns the first
                    // IN address, or null when none matches.
                    for (int i = 1; i < addresses.size(); i++) {
                        Address addr = addresses.get(i);
                        if (isIndiaAddress(addr)) {
                            return addr;
                        }
                    }
                } catch (IOException | SecurityException e) {
                    // An IO or security failure is logged and ends in null, which leads
                    // onPostExecute to the fallback lookup.
                    OLog.logException(e, "Error in ReverseGeoCode " + query);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Address result) {
            // Once the activity is finishing or the task is cancelled, neither a result nor the
            // fallback is processed.
            if (!isFinishing() && !isCancelled()) {
                if (result != null && searchResults != null) {
                    hideProgressDialog();
                    suggestionAdapter.setEnabled(true);
                    // Returns directly with the Geocoder's coordinates.
                    returnResult(place, result.getLatitude(), result.getLongitude());
                } else {
                    // selectedPlace must be set before geocodePlace, because geocodeCallback
                    // returns that field rather than anything it receives.
                    selectedPlace = place;
                    geocodePlace(query, index, false);
                }
            }
        }
    }
}
