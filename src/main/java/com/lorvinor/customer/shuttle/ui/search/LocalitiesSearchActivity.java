/*
 * Lets the user pick a shuttle locality, either as the pickup (searchType 1) or the drop
 * (searchType 0, the default), from a searchable list. On each resume with network it reloads
 * recent picks from shared preferences. Until an adapter exists, it also fetches localities from
 * the shuttle API after a 400 ms delay, and the response callback builds the full, popular and
 * recent item lists and installs the adapter. Typing is debounced through the handler and passed
 * to searchLocalities, which rebuilds displayedItems and pushes it into the adapter. A chosen
 * pickup is written to default shared preferences and opens MainActivity, while a chosen drop goes
 * into the route intent and opens the route picker unless it equals the pickup.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.locality.ShuttleLocalitiesResponse;
import com.lorvinor.customer.shuttle.model.locality.ShuttleLocalities;
import com.lorvinor.customer.shuttle.model.locality.Locality;
import com.lorvinor.customer.shuttle.model.locality.PopularLocality;
import com.lorvinor.customer.shuttle.ui.ShuttlePickRouteActivity;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.utils.SharedPrefsHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the current-location row and the suggest button, both registered
 * in onCreate.
 */
public class LocalitiesSearchActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LocalitiesSearchActivity.class.getSimpleName();

    private Toolbar toolbar;
    private EditText searchEdit;
    private ListView localitiesList;

    private ProgressBar progressBar;
    private ViewStub sadErrorStub;

    private LinearLayout mainLayout;
    private TextView suggestButton;
    private LocalityAdapter adapter;

    private AppComponent appComponent;
    private LocalityFilter filter;
    /**
     * The one list the adapter shows. It is cleared and refilled in place and then handed to
     * adapter.updateItems, so its positions match the list rows, which the item click listener
     * relies on.
     */
    private final List<LocalityItem> displayedItems = new ArrayList<>();
    private Intent routeIntent;
    /**
     * Holds every type-2 item from the last response. It is what the filter searches and what an
     * empty drop search lists.
     */
    private List<LocalityItem> localities;
    /**
     * Holds a header plus type-0 items built from recentLocalityList by buildRecentList.
     */
    private List<LocalityItem> recentLocalities;
    /**
     * Holds a header plus type-1 items from the response, or stays empty when the response has
     * none.
     */
    private List<LocalityItem> popularLocalities;
    /**
     * Raw recent picks, at most five, newest first, mirrored as JSON strings under
     * "localities_recent_search".
     */
    private final List<Locality> recentLocalityList = new ArrayList<>(10);
    /**
     * Taken from the "search_type" extra: 1 means pickup, 0 means drop. Other values get no
     * toolbar label, and selecting a row does nothing.
     */
    private int searchType = 0;
    private LinearLayout currentLocationView;
    private LinearLayout noRouteView;

    /**
     * Passed to the shuttle API inside a WeakReference. This field keeps a strong reference to it
     * while the activity lives.
     */
    private final ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Skips all UI work once the activity is finishing.
            if (!isFinishing()) {
                // The analytics label comes from searchType: 1 gives "Pick up locality", and any
                // other value gives "Drop locality".
                AnalyticsTracker.trackLocalityError(searchType == 1 ? "Pick up locality" : "Drop locality", AnalyticsTracker.getErrorReason(error));
                progressBar.setVisibility(View.GONE);
                showOfflineState();
            }
        }

        @Override
        public void onSuccess(Object object) {
            if (!isFinishing()) {
                ShuttleLocalitiesResponse localitiesApiResponse = (ShuttleLocalitiesResponse) object;
                // The status is compared case-insensitively. A status that is neither SUCCESS nor
                // FAILURE changes nothing, so the progress bar stays visible.
                if (localitiesApiResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    ShuttleLocalities localitiesResponse = localitiesApiResponse.getResponse();
                    loadLocalities(localitiesResponse);
                    loadPopularLocalities(localitiesResponse);
                    // On the first response this list becomes the adapter's initial content.
                    // searchLocalities("") then rebuilds it anyway.
                    displayedItems.clear();
                    addRecentAndPopular();
                    progressBar.setVisibility(View.GONE);
                    localitiesList.setVisibility(View.VISIBLE);
                    // On the first response no adapter exists yet, so the text watcher queues
                    // nothing. On later responses it queues a delayed empty search.
                    searchEdit.setText("");
                    // The first success creates the adapter over displayedItems. That also makes
                    // isAdapterReady true, which stops further fetches and enables typing.
                    if (localitiesList.getAdapter() == null) {
                        adapter = new LocalityAdapter(getApplicationContext(), displayedItems);
                        localitiesList.setAdapter(adapter);
                    } else {
                        adapter.updateItems(displayedItems);
                    }
                    // Runs the empty-query view right away, so a drop search shows the "available"
                    // header with all localities.
                    searchLocalities("");
                } else if (localitiesApiResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                    progressBar.setVisibility(View.GONE);
                    showOfflineState();
                    AnalyticsTracker.trackLocalityFailure(searchType == 1 ? "Pick up locality" : "Drop locality");
                    OLog.log("Failed fetching search result", new Object[0]);
                }
            }
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing is ignored until the first successful response has created the adapter.
            if (isAdapterReady()) {
                // Debounce typing: only the latest text is searched after a short pause
                handler.removeMessages(1);
                // Example: typing "k" and then "ko" within 500 ms removes the queued "k" message,
                // so only "ko" reaches searchLocalities.
                Message message = handler.obtainMessage(1);
                message.obj = s.toString();
                handler.sendMessageDelayed(message, 500L);
            }
        }
    };

    /**
     * Built while the activity is constructed, so it uses the main looper, and searches run on the
     * UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    searchLocalities((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reuses the list across responses and turns each Locality into a type-2 item. When the
     * response has no list, localities ends up empty and the filter keeps whatever value it had
     * before, possibly null.
     */
    private void loadLocalities(ShuttleLocalities localitiesResponse) {
        if (localities == null) {
            localities = new ArrayList<>();
        } else {
            localities.clear();
        }
        ArrayList<Locality> localityList = localitiesResponse.getLocalities();
        if (localityList != null) {
            for (Locality locality : localityList) {
                LocalityItem localityItem = new LocalityItem();
                localityItem.setId(locality.getId());
                localityItem.setName(locality.getName());
                localityItem.setType(2);
                localities.add(localityItem);
            }
            filter = new LocalityFilter(localities);
        }
    }

    /**
     * A header is added only when at least one popular locality exists, so an empty response
     * leaves the list empty and addRecentAndPopular skips it.
     */
    private void loadPopularLocalities(ShuttleLocalities localitiesResponse) {
        if (popularLocalities == null) {
            popularLocalities = new ArrayList<>();
        } else {
            popularLocalities.clear();
        }
        ArrayList<PopularLocality> popularLocalityList = localitiesResponse.getPopularLocalities();
        if (popularLocalityList != null && popularLocalityList.size() > 0) {
            LocalityItem localityItem = new LocalityItem();
            localityItem.setHeader(getString(R.string.localities_popular));
            popularLocalities.add(localityItem);
            for (PopularLocality popularLocality : popularLocalityList) {
                LocalityItem item = new LocalityItem();
                item.setId(popularLocality.getId());
                item.setName(popularLocality.getName());
                item.setType(1);
                popularLocalities.add(item);
            }
        }
    }

    /**
     * Rebuilds displayedItems for a query and always finishes by updating the adapter. An empty
     * query, or no filter, shows the default view. Otherwise the filter's matches are shown, or
     * the no-route state when nothing matches.
     */
    private void searchLocalities(CharSequence constraint) {
        displayedItems.clear();
        // A drop search with no text lists all localities under the "available" header and then
        // popular ones. A pickup search lists recent and popular ones and shows the
        // current-location row.
        if (filter == null || TextUtils.isEmpty(constraint)) {
            if (searchType == 0) {
                if (localities.size() != 0) {
                    LocalityItem item = new LocalityItem();
                    item.setHeader(getString(R.string.localities_available));
                    displayedItems.add(item);
                    displayedItems.addAll(localities);
                    addRecentAndPopular();
                } else {
                    // With no drop localities at all, the user is offered the suggest-route
                    // dialog. Accepting or cancelling it closes this screen.
                    showSuggestDialog(getString(R.string.route_not_found_title), getResources().getString(R.string.route_suggestion_text), true);
                }

            } else {
                addRecentAndPopular();
                if (searchType == 1) {
                    currentLocationView.setVisibility(View.VISIBLE);
                }
            }
            suggestButton.setVisibility(View.GONE);
            noRouteView.setVisibility(View.GONE);
        } else {
            // Only drop results get the "available" header. Pickup results are followed by recent
            // and popular ones.
            ArrayList<LocalityItem> items = filter.search(constraint);
            if (items != null && !items.isEmpty()) {
                if (searchType == 0) {
                    LocalityItem item = new LocalityItem();
                    item.setHeader(getString(R.string.localities_available));
                    displayedItems.add(item);
                }
                displayedItems.addAll(items);
                addRecentAndPopular();
                suggestButton.setVisibility(View.GONE);
                noRouteView.setVisibility(View.GONE);
                if (searchType == 1) {
                    currentLocationView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no match, the current-location row is hidden and the suggest button and
                // no-route view appear over an empty list.
                currentLocationView.setVisibility(View.GONE);
                suggestButton.setVisibility(View.VISIBLE);
                noRouteView.setVisibility(View.VISIBLE);
                displayedItems.clear();
                removeRecentAndPopular();
            }
        }
        // Needs the adapter to exist. Every caller of this method runs after the first successful
        // response.
        adapter.updateItems(displayedItems);
    }

    /**
     * Appends after whatever displayedItems already holds: recent items first (pickup only), then
     * popular items.
     */
    private void addRecentAndPopular() {
        if (recentLocalities != null && !recentLocalities.isEmpty() && searchType == 1) {
            displayedItems.addAll(recentLocalities);
        }
        if (popularLocalities != null && !popularLocalities.isEmpty()) {
            displayedItems.addAll(popularLocalities);
        }
    }

    /**
     * removeAll matches on LocalityItem equality and mirrors the conditions of
     * addRecentAndPopular.
     */
    private void removeRecentAndPopular() {
        if (recentLocalities != null && !recentLocalities.isEmpty() && searchType == 1) {
            displayedItems.removeAll(recentLocalities);
        }
        if (popularLocalities != null && !popularLocalities.isEmpty()) {
            displayedItems.removeAll(popularLocalities);
        }
    }

    /**
     * Order matters here. searchType must be read before bindViews, because the toolbar title
     * depends on it, and the route intent is built from the calling intent first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        final Intent callingIntent = getIntent();
        createRouteIntent(callingIntent);
        searchType = callingIntent.getIntExtra("search_type", 0);
        bindViews();
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        appComponent.getSessionInfo().cabInfoTriggered(false);
        currentLocationView = (LinearLayout) findViewById(R.id.current_location_search_view);
        noRouteView = (LinearLayout) findViewById(R.id.no_route_view);
        // Only pickup searches show the current-location row and react to its clicks.
        if (searchType == 1) {
            currentLocationView.setVisibility(View.VISIBLE);
            currentLocationView.setOnClickListener(this);
        }
        suggestButton = (TextView) findViewById(R.id.button_suggest);
        suggestButton.setOnClickListener(this);
    }

    /**
     * The route picker intent is prepared once and reused for every drop selection.
     * isNotSameAsPickup and fetchLocalities later read "is_locality_selected" and
     * "pickup_locality_id" from it.
     */
    private void createRouteIntent(final Intent intent) {
        routeIntent = new Intent(getApplicationContext(), ShuttlePickRouteActivity.class);
        // FILL_IN_DATA lets the calling intent's data URI be copied into routeIntent.
        routeIntent.fillIn(intent, Intent.FILL_IN_DATA);
        if (intent.getStringExtra("pickup_locality_id") != null) {
            String localityId = intent.getStringExtra("pickup_locality_id");
            routeIntent.putExtra("pickup_locality_id", localityId);
        }
    }

    private void bindViews() {
        mainLayout = (LinearLayout) findViewById(R.id.localities_main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        localitiesList = (ListView) findViewById(R.id.localities_search_list);
        sadErrorStub = (ViewStub) findViewById(R.id.localities_stub_sad_error);
        progressBar = (ProgressBar) findViewById(R.id.localities_progressBar_loading);
        // Only rows whose adapter view type is 1 respond. The position indexes displayedItems
        // directly because the adapter shows that same list.
        localitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getItemViewType(position) == 1) {
                    LocalityItem item = displayedItems.get(position);
                    // Recent items (type 0) are not saved again. Popular (type 1) and search (type
                    // 2) picks move to the front of the recent list, and recentLocalities is
                    // rebuilt.
                    switch (item.getType()) {
                        case 0:
                            OLog.logWithTag(TAG, " Recent clicked ");
                            break;
                        case 1:
                            OLog.logWithTag(TAG, " Popular clicked ");
                            saveRecentLocality(item);
                            buildRecentList();
                            break;
                        case 2:
                            OLog.logWithTag(TAG, " Search clicked ");
                            saveRecentLocality(item);
                            buildRecentList();
                            break;
                        default:
                            break;
                    }
                    // Hides the keyboard before navigating away.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    selectLocality(item.getId(), item.getName());
                }

            }
        });
        searchEdit = (EditText) findViewById(R.id.localities_search_edit);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard. The search itself has already been
                // queued by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // The label is null when searchType is neither 0 nor 1.
        toolbar.setTitle(getString(R.string.title_localities_search, getSearchTypeLabel()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private String getSearchTypeLabel() {
        String searchTypeLabel = null;
        switch (searchType) {
            case 0:
                searchTypeLabel = getString(R.string.localities_drop);
                break;
            case 1:
                searchTypeLabel = getString(R.string.localities_pickup);
                break;

            default:
                break;
        }
        return searchTypeLabel;
    }

    /**
     * For a pickup, stores the name and id and removes stored stops and the drop locality, so none
     * from an earlier choice remain, then opens MainActivity in the shuttle flow. For a drop, adds
     * the id to routeIntent and opens the route picker.
     */
    private void selectLocality(String localityId, String localityName) {
        switch (searchType) {
            case 1:
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pick_locality_name", localityName);
                editor.putString("pickup_locality_id", localityId);
                editor.remove("pickup_stop_address");
                editor.remove("drop_stop_address");
                editor.remove("pick_stop_id");
                editor.remove("drop_stop_id");
                editor.remove("drop_locality_id");
                editor.apply();
                Intent shuttleIntent = new Intent(getApplicationContext(), MainActivity.class);
                shuttleIntent.putExtra("is_shuttle_flow", true);
                startActivity(shuttleIntent);
                break;
            case 0:
                if (isNotSameAsPickup(localityId)) {
                    routeIntent.putExtra("drop_locality_id", localityId);
                    startActivity(routeIntent);
                } else {
                    // Shows the same-locality message and stays on this screen.
                    showLocalityErrorDialog(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The ids are compared only when the caller marked a locality as selected. An empty or missing
     * id counts as different. Example: pickup "12" and drop "12" return false, while pickup "" and
     * drop "12" return true.
     */
    private boolean isNotSameAsPickup(final String dropLocalityId) {
        boolean isNotSameAsPickup = true;
        if (routeIntent.getBooleanExtra("is_locality_selected", false)) {
            String pickupLocalityId = routeIntent.getStringExtra("pickup_locality_id");
            boolean isEmpty = TextUtils.isEmpty(dropLocalityId) || TextUtils.isEmpty(pickupLocalityId);
            if (!isEmpty && pickupLocalityId.equals(dropLocalityId)) {
                isNotSameAsPickup = false;
            }
        }
        return isNotSameAsPickup;
    }

    /**
     * true shows the same-locality texts. false shows the generic failure texts, which
     * fetchLocalities uses when the user location is unknown.
     */
    private void showLocalityErrorDialog(boolean isLocalitySelected) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView textViewHeader = (TextView) dialogView.findViewById(R.id.item_header);
        TextView textViewMessage = (TextView) dialogView.findViewById(R.id.item_message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.button_ok);

        if (isLocalitySelected) {
            textViewHeader.setText(getString(R.string.same_locality_text));
            textViewMessage.setText(getString(R.string.same_locality_desc));
            buttonOk.setText(getString(R.string.same_locality_button_text));
        } else {
            textViewHeader.setText(getString(R.string.generic_failure_header));
            textViewMessage.setText(getString(R.string.generic_failure_desc));
            buttonOk.setText(getString(R.string.text_ok_caps));
        }
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network is checked on every resume. Offline, the error stub replaces the list and no
        // fetch happens.
        if (StringUtils.isNetworkAvailable(getApplicationContext())) {
            showOnlineState();
            resetSearch();
        } else {
            showOfflineState();
        }
    }

    /**
     * Clearing the text queues a delayed empty search once the adapter exists, so the rebuilt
     * recent list shows up. The fetch runs only while no adapter exists.
     */
    private void resetSearch() {
        searchEdit.setText("");
        loadRecentSearches();
        buildRecentList();
        if (!isAdapterReady()) {
            fetchLocalities();
        }
    }

    /**
     * EventBus delivers this only between onStart and onStop. It toggles visibility but never
     * fetches or searches.
     */
    public void onEvent(ConnectivityChangedEvent connectionEvent) {
        if (connectionEvent.isConnected()) {
            showOnlineState();
        } else {
            showOfflineState();
        }
    }

    private void showOfflineState() {
        localitiesList.setVisibility(View.GONE);
        searchEdit.setEnabled(false);
        sadErrorStub.setVisibility(View.VISIBLE);
    }

    private void showOnlineState() {
        searchEdit.setEnabled(true);
        sadErrorStub.setVisibility(View.GONE);
        localitiesList.setVisibility(View.VISIBLE);
    }

    private void fetchLocalities() {
        // Posts to the main looper, so the response callback and UI calls stay on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no known user location, no request is sent and the generic failure dialog
                // is shown.
                if (appComponent.getUserInfo().getUserLocation() != null) {
                    if (searchType == 1) {
                        appComponent.getShuttleApi().fetchPickupLocalities(new WeakReference<ResultCallback>(responseCallback), TAG);
                    } else {
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LocalitiesSearchActivity.this);
                        // The drop fetch sends the stored pickup id ("" when none is stored)
                        // together with the intent's selected flag.
                        String localityId = preferences.getString("pickup_locality_id", "");
                        boolean isLocalitySelected = routeIntent.getBooleanExtra("is_locality_selected", false);
                        appComponent.getShuttleApi().fetchDropLocalities(new WeakReference<ResultCallback>(responseCallback), localityId, isLocalitySelected, TAG);
                    }

                } else {
                    showLocalityErrorDialog(false);
                }
            }
        }, 400L);
    }

    /**
     * contains relies on Locality equality, so a pick already in the list leaves it unchanged.
     * Example: with A..E stored, newest first, saving F evicts E and gives F, A, B, C, D.
     */
    private void saveRecentLocality(final LocalityItem item) {
        if (item != null && item.getName() != null && item.getId() != null) {
            Locality locality = new Locality(item.getId(), item.getName());
            if (!recentLocalityList.contains(locality)) {
                int size = recentLocalityList.size();
                // Keep at most five recent localities, newest first
                if (size >= 5) {
                    recentLocalityList.remove(size - 1);
                }
                recentLocalityList.add(0, locality);
                Gson gson = new Gson();
                ArrayList<String> list = new ArrayList<>();
                // Each element is serialized to JSON and the list is saved on every pass. The
                // final pass stores all entries.
                for (Locality localityItem : recentLocalityList) {
                    list.add(gson.toJson(localityItem));
                    SharedPrefsHelper.saveList(getApplicationContext(), "localities_recent_search", list);
                }
            }
        }
    }

    /**
     * Rebuilt from recentLocalityList after each save and on resume. It stays empty, with no
     * header, when there are no recent picks.
     */
    private void buildRecentList() {
        if (recentLocalities == null) {
            recentLocalities = new ArrayList<>();
        } else {
            recentLocalities.clear();
        }
        if (recentLocalityList != null && recentLocalityList.size() > 0) {
            LocalityItem item = new LocalityItem();
            item.setHeader(getString(R.string.localities_recent));
            recentLocalities.add(item);
            for (Locality locality : recentLocalityList) {
                LocalityItem recentItem = new LocalityItem();
                recentItem.setId(locality.getId());
                recentItem.setType(0);
                recentItem.setName(locality.getName());
                recentLocalities.add(recentItem);
            }
        }
    }

    /**
     * Reads back the JSON strings written by saveRecentLocality.
     */
    private void loadRecentSearches() {
        ArrayList<String> recentLocalityParse = SharedPrefsHelper.getList(getApplicationContext(), "localities_recent_search");
        // Reloads only when the stored count differs from the in-memory count. The parsed entries
        // replace the in-memory list, and any without an id or name are dropped.
        if (recentLocalityParse.size() != recentLocalityList.size()) {
            recentLocalityList.clear();
            Gson gson = new Gson();
            for (String str : recentLocalityParse) {
                Locality locality = gson.fromJson(str, Locality.class);
                if (locality != null && locality.getId() != null && locality.getName() != null) {
                    recentLocalityList.add(locality);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so connectivity events arrive only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The adapter exists only after the first successful locality response.
     */
    private boolean isAdapterReady() {
        return adapter != null;
    }

    @Override
    public void onBackPressed() {
        // Returns result code 7 to the caller. The toolbar's navigation button also lands here.
        setResult(7);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the stored pickup along with stops and drop, then opens MainActivity in the
            // shuttle flow without a chosen pickup locality.
            case R.id.current_location_search_view:
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.remove("pick_locality_name");
                editor.remove("pickup_locality_id");
                editor.remove("pickup_stop_address");
                editor.remove("drop_stop_address");
                editor.remove("pick_stop_id");
                editor.remove("drop_stop_id");
                editor.remove("drop_locality_id");
                editor.apply();
                Intent shuttleIntent = new Intent(getApplicationContext(), MainActivity.class);
                shuttleIntent.putExtra("is_shuttle_flow", true);
                startActivity(shuttleIntent);
                break;
            case R.id.button_suggest:
                // Opens the suggestion screen and closes this one.
                startActivity(new Intent(this, LocationSuggestionActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Either path closes this screen: OK opens LocationSuggestionActivity and finishes, and a
     * cancel (back key or touch outside) just finishes. isSuggestRoute only changes the button
     * label.
     */
    public void showSuggestDialog(String headerText, String text, boolean isSuggestRoute) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView textViewHeader = (TextView) dialogView.findViewById(R.id.item_header);
        TextView textViewMessage = (TextView) dialogView.findViewById(R.id.item_message);
        textViewHeader.setText(headerText);
        textViewMessage.setText(text);
        if(isSuggestRoute) {
            ((Button) dialogView.findViewById(R.id.button_ok)).setText(R.string.suggest_route);
        }
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent positiveIntent = new Intent(LocalitiesSearchActivity.this, LocationSuggestionActivity.class);
                startActivity(positiveIntent);
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

    }
}
