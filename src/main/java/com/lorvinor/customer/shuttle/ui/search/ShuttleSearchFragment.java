/*
 * Lets the user pick a shuttle locality, for pickup or for drop depending on the "search_type"
 * argument. On each resume with network, it clears the query and reloads recent searches from
 * shared preferences. If no adapter exists yet, it also fetches localities after a 400 ms delay.
 * The fetch callback turns the response into item lists (all localities, popular, recent) and
 * fills the shared displayedItems list that the adapter shows. Typed text is debounced by 500 ms
 * and then filtered against a locality index, which rebuilds displayedItems with headers and
 * cached sections. Choosing an item either stores the pickup in default shared preferences and
 * reports an exit result to the host, or opens the route screen with the drop locality id.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.common.contract.ScreenContract;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.shuttle.model.locality.Locality;
import com.lorvinor.customer.shuttle.model.locality.PopularLocality;
import com.lorvinor.customer.shuttle.model.locality.ShuttleLocalities;
import com.lorvinor.customer.shuttle.model.locality.ShuttleLocalitiesResponse;
import com.lorvinor.customer.shuttle.ui.ShuttlePickRouteActivity;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.NavigationCallbacks;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.utils.SharedPrefsHelper;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BackPressListener so the host can route back presses here, and View.OnClickListener
 * for the current-location row and suggest button.
 */
public class ShuttleSearchFragment extends Fragment implements ScreenContract, View.OnClickListener,
        BackPressListener {

    private static final String TAG = ShuttleSearchFragment.class.getSimpleName();

    private Toolbar toolbar;
    private EditText searchEdit;
    private ListView localitiesList;
    private ViewStub errorStub;
    private ProgressBar progressBar;
    private LocalityAdapter localitiesAdapter;

    /**
     * Application component used for user info, session info and the shuttle API; it is set in
     * onCreate before any view or fetch uses it.
     */
    private AppComponent shuttleManager;
    /**
     * localities holds every locality as type-2 items, popularLocalities holds a header plus
     * type-1 items, and recentLocalities holds a header plus type-0 items; each stays null until
     * first built.
     */
    private List<LocalityItem> localities, recentLocalities, popularLocalities;
    /**
     * Search index over localities, rebuilt on each successful fetch; while it is null,
     * filterLocalities always takes its show-all branch.
     */
    private LocalityFilter localitySearchIndex;
    /**
     * The list handed to the adapter; every rebuild clears and refills it in place, and the item
     * click listener reads positions from it, so it must match what the adapter shows.
     */
    private final List<LocalityItem> displayedItems = new ArrayList<>();
    /**
     * Recent picks, newest first, capped at five by addRecentSearch and mirrored in shared
     * preferences as JSON strings.
     */
    private final List<Locality> recentSearches = new ArrayList<Locality>(10);

    /**
     * 0 selects the pickup search and 1 the drop search; onCreateView replaces this default from
     * the arguments, where a missing key gives 0.
     */
    private int searchType = 1;

    /**
     * Intent to the route screen carrying all fragment arguments; its is_locality_selected and
     * pickup_locality_id extras are also read by isDifferentPickup and the drop fetch.
     */
    private Intent routeIntent;
    private LinearLayout currentLocationView;
    private LinearLayout noRouteView;
    private TextView suggestButton;

    /**
     * Host activity cast in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private NavigationCallbacks navigationCallback;


    /**
     * Receives the locality fetch result; both paths return early unless the fragment is resumed,
     * so no view is touched after a pause.
     */
    private final ResultCallback localitiesCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!isResumed()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            showErrorState();
        }

        @Override
        public void onSuccess(Object DO) {
            if (!isResumed()) {
                return;
            }
            // A status other than SUCCESS or FAILURE matches neither branch, so nothing changes
            // and the progress bar stays visible.
            ShuttleLocalitiesResponse localitiesResponse = (ShuttleLocalitiesResponse) DO;
            if (localitiesResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                ShuttleLocalities locationsResponse = localitiesResponse.getResponse();
                buildLocalities(locationsResponse);
                buildPopularLocalities(locationsResponse);
                // Sections are added before the text reset; the final filterLocalities call then
                // clears and rebuilds the list for the current search type.
                displayedItems.clear();
                addCachedSections();
                progressBar.setVisibility(View.GONE);
                localitiesList.setVisibility(View.VISIBLE);
                // Clearing the text fires searchWatcher; on a later fetch, when the adapter
                // already exists, this also queues a debounced filter of the empty query 500 ms
                // out, which repeats the show-all pass.
                searchEdit.setText("");
                // The first successful load creates the adapter over displayedItems; later loads
                // reuse it through updateItems.
                if (localitiesList.getAdapter() == null) {
                    localitiesAdapter = new LocalityAdapter(getContext(), displayedItems);
                    localitiesList.setAdapter(localitiesAdapter);
                } else {
                    localitiesAdapter.updateItems(displayedItems);
                }
                // An empty query takes the show-all branch, which adds the available header and
                // every locality for drop searches, or only the cached sections for pickup
                // searches.
                filterLocalities("");
            } else if (localitiesResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                progressBar.setVisibility(View.GONE);
                showErrorState();
                OLog.error("Failed fetching search result");
            }
        }
    };

    /**
     * Returns false only when the arguments mark a locality as already selected and its pickup id
     * equals the drop id; a missing flag or an empty id on either side counts as different.
     * Example: flag set, pickup "12", drop "12" gives false, so onLocalitySelected shows the
     * same-locality dialog instead of starting the route screen.
     */
    private boolean isDifferentPickup(String dropLocalityId) {
        boolean different = true;
        boolean isLocalitySelcted = routeIntent.getBooleanExtra("is_locality_selected", false);
        if (isLocalitySelcted) {
            String pickedId = routeIntent.getStringExtra("pickup_locality_id");
            if (!TextUtils.isEmpty(dropLocalityId) && !TextUtils.isEmpty(pickedId)) {
                different = !pickedId.equals(dropLocalityId);
            }
        }
        return different;
    }

    /**
     * Appends the recent section (pickup searches only) and then the popular section; each list
     * already begins with its own header item.
     */
    private void addCachedSections() {
        if (recentLocalities != null && !recentLocalities.isEmpty() && searchType == 0) {
            displayedItems.addAll(recentLocalities);
        }
        if (popularLocalities != null && !popularLocalities.isEmpty()) {
            displayedItems.addAll(popularLocalities);
        }
    }

    /**
     * Supplies the word placed into the toolbar title; any searchType other than 0 or 1 yields
     * null.
     */
    private String getTypeLabel() {
        String label = null;
        switch (searchType) {
            case 0:
                label = getString(R.string.localities_pickup);
                break;
            case 1:
                label = getString(R.string.localities_drop);
                break;
        }
        return label;
    }

    /**
     * Counterpart of showErrorState: re-enables typing, hides the error stub and shows the list.
     */
    private void showLocalitiesList() {
        searchEdit.setEnabled(true);
        errorStub.setVisibility(View.GONE);
        localitiesList.setVisibility(View.VISIBLE);
    }

    private void loadLocalitiesDelayed() {
        // Waits 400 ms, then fetches pickup or drop localities by searchType. Without a user
        // location it shows the generic failure dialog instead. Nothing runs once the fragment
        // has left its activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (shuttleManager.getUserInfo().getUserLocation() != null) {
                    if (searchType == 0) {
                        shuttleManager.getShuttleApi().fetchPickupLocalities(
                                new WeakReference<>(localitiesCallback), TAG);
                    } else {
                        // The drop fetch takes the pickup id from default shared preferences, as
                        // written by onLocalitySelected in a pickup search, or an empty string
                        // when none is stored.
                        String pickedId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pickup_locality_id", "");
                        boolean isLocalitySelcted = routeIntent.getBooleanExtra("is_locality_selected", false);
                        shuttleManager.getShuttleApi().fetchDropLocalities(
                                new WeakReference<>(localitiesCallback),
                                pickedId, isLocalitySelcted, TAG);
                    }
                } else
                    showLocalityDialog(false);
            }
        }, 400);

    }

    /**
     * The adapter exists only after the first successful fetch, so this also serves as the loaded
     * check that gates both the fetch and the text watcher.
     */
    private boolean isAdapterAttached() {
        return localitiesAdapter != null;
    }

    /**
     * Decodes stored JSON entries only when the stored count differs from the in-memory count,
     * appending each decoded entry to recentSearches. Example: three stored and none held on the
     * first resume gives three added.
     */
    private void loadRecentSearches() {
        final ArrayList<String> recentSearchesJson = SharedPrefsHelper.getList(getContext(), "localities_recent_search");
        if (recentSearchesJson.size() != recentSearches.size()) {
            Gson gson = new Gson();
            for (String currentLocalityJson : recentSearchesJson) {
                Locality currentLocality = gson.fromJson(currentLocalityJson, Locality.class);
                recentSearches.add(currentLocality);
            }
        }
    }

    /**
     * Mirror of addCachedSections: removes the recent items (pickup only) and the popular items
     * from displayedItems.
     */
    private void removeCachedSections() {
        if (recentLocalities != null && !recentLocalities.isEmpty() && searchType == 0) {
            displayedItems.removeAll(recentLocalities);
        }
        if (popularLocalities != null && !popularLocalities.isEmpty()) {
            displayedItems.removeAll(popularLocalities);
        }
    }

    /**
     * Runs on every resume with network: clears the query, rebuilds the recent section from
     * storage, and fetches localities only if none have loaded yet.
     */
    private void resetSearchState() {
        searchEdit.setText("");

        loadRecentSearches();
        buildRecentSection();

        // Later resumes skip the fetch, so the lists loaded earlier stay in place.
        if (!isAdapterAttached())
            loadLocalitiesDelayed();
    }

    /**
     * Used on fetch failure, on lost connectivity and when there is no network at resume.
     */
    private void showErrorState() {
        localitiesList.setVisibility(View.GONE);
        searchEdit.setEnabled(false);
        errorStub.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds recentLocalities in place from recentSearches: a header and then one type-0 item
     * per entry, or nothing at all when recentSearches is empty.
     */
    private void buildRecentSection() {
        if (recentLocalities == null) {
            recentLocalities = new ArrayList<>();
        } else {
            recentLocalities.clear();
        }
        if (recentSearches != null && recentSearches.size() > 0) {
            LocalityItem header = new LocalityItem();
            header.setTitle(getString(R.string.localities_recent));
            recentLocalities.add(header);
            for (Locality loc : recentSearches) {
                LocalityItem item = new LocalityItem();
                item.setId(loc.getId());
                item.setType(0);
                item.setName(loc.getName());
                recentLocalities.add(item);
            }
        }
    }

    /**
     * Shows a one-button dialog; with sameLocality true it explains that pickup and drop match,
     * otherwise it shows the generic failure text. The button only dismisses the dialog.
     */
    private void showLocalityDialog(boolean sameLocality) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService can return null, in which case no dialog is shown.
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        TextView header = (TextView) view.findViewById(R.id.item_header);
        TextView message = (TextView) view.findViewById(R.id.item_message);
        Button okButtton = (Button) view.findViewById(R.id.button_ok);
        if (sameLocality) {
            header.setText(getString(R.string.same_locality_text));
            message.setText(getString(R.string.same_locality_desc));
            okButtton.setText(getString(R.string.same_locality_button_text));
        } else {
            header.setText(getString(R.string.generic_failure_header));
            message.setText(getString(R.string.generic_failure_desc));
            okButtton.setText(getString(R.string.text_ok_caps));

        }
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_location_search, container, false);
        currentLocationView = (LinearLayout) root.findViewById(R.id.current_location_search_view);
        noRouteView = (LinearLayout) root.findViewById(R.id.no_route_view);
        // Arguments are required here: they supply the search type and are copied whole into
        // routeIntent.
        Bundle searchDataSet = getArguments();
        OLog.debug("SEARCH_TYPE" + searchDataSet.containsKey("search_type"));
        // A missing search_type falls back to 0 (pickup), unlike the field default of 1.
        searchType = searchDataSet.getInt("search_type", 0);
        createRouteIntent(searchDataSet);
        // Only pickup searches offer the current-location row.
        if (searchType == 0) {
            currentLocationView.setVisibility(View.VISIBLE);
            currentLocationView.setOnClickListener(this);
        }
        suggestButton = (TextView) root.findViewById(R.id.button_suggest);
        suggestButton.setOnClickListener(this);
        // Runs after searchType is read, because bindViews builds the toolbar title from
        // getTypeLabel.
        bindViews(root);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationCallbacks.
            navigationCallback = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach skip forwardExitResult through the null checks.
        navigationCallback = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_location_search_view:
                // Choosing current location removes every stored pickup, drop and stop field, then
                // reports the same SHUTTLE_PICKUP exit with an empty bundle that a pickup locality
                // choice sends.
                SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                sharedPreferences.remove("pick_locality_name");
                sharedPreferences.remove("pickup_locality_id");
                sharedPreferences.remove("pickup_stop_address");
                sharedPreferences.remove("drop_stop_address");
                sharedPreferences.remove("pick_stop_id");
                sharedPreferences.remove("drop_stop_id");
                sharedPreferences.remove("drop_locality_id");
                sharedPreferences.apply();
                if (navigationCallback != null) {
                    navigationCallback.forwardExitResult(new SearchExitResult("SHUTTLE_PICKUP", new Bundle()));
                }
                break;
            // Opens the suggestion screen, then closes this search through the activity's back
            // handling.
            case R.id.button_suggest:
                startActivity(new Intent(getContext(), LocationSuggestionActivity.class));
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shuttleManager = AppComponent.getInstance(getContext());
        shuttleManager.getSessionInfo().cabInfoTriggered(false);

    }

    /**
     * EventBus delivers this only between onStart and onStop; it toggles between the list and the
     * error views but never refetches.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected())
            showLocalitiesList();
        else
            showErrorState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without network the error state is shown and the recent searches are not reloaded.
        if (StringUtils.isNetworkAvailable(getContext())) {
            showLocalitiesList();
            resetSearchState();
        } else {
            showErrorState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so connectivity events arrive only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void bindViews(View root) {
        LinearLayout layoutRoot = (LinearLayout) root.findViewById(R.id.localities_main_layout);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        localitiesList = (ListView) root.findViewById(R.id.localities_search_list);
        errorStub = (ViewStub) root.findViewById(R.id.localities_stub_sad_error);
        progressBar = (ProgressBar) root.findViewById(R.id.localities_progressBar_loading);

        localitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that the adapter reports as view type 1 are acted on; taps on rows of
                // any other view type are ignored.
                if (localitiesAdapter.getItemViewType(position) == 1) {
                    LocalityItem item = (LocalityItem) displayedItems.get(position);
                    // Recent items are not re-added, so their order is kept; popular and search
                    // picks go to the front of the recent searches, and the recent section is
                    // rebuilt from them.
                    switch (item.getType()) {
                        case 0:
                            OLog.info(TAG, " Recent clicked ");
                            break;
                        case 1:
                            OLog.info(TAG, " Popular clicked ");
                            addRecentSearch(item);
                            buildRecentSection();
                            break;
                        case 2:
                            OLog.info(TAG, " Search clicked ");
                            addRecentSearch(item);
                            buildRecentSection();
                            break;
                    }
                    InputMethodManager imm = (InputMethodManager) ShuttleSearchFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // Every selectable type reaches the selection handler, after the keyboard is
                    // hidden.
                    onLocalitySelected(item.getId(), item.getName());
                }
            }
        });

        searchEdit = (EditText) root.findViewById(R.id.localities_search_edit);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard; filtering comes from the debounced text
                // watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) ShuttleSearchFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // The type label is formatted into the title string; a null label would come through for
        // an unknown searchType.
        toolbar.setTitle(getString(R.string.title_localities_search, getTypeLabel()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuttleSearchFragment.this.onBackPressed();
            }
        });
    }

    /**
     * A pickup search stores the name and id, clears the stop and drop keys so later screens start
     * from the new pickup, and reports the exit result. A drop search adds the drop id to
     * routeIntent and starts the route screen, unless it matches the chosen pickup.
     */
    private void onLocalitySelected(String localityId, String localityName) {
        switch (searchType) {
            case 0:
                SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                sharedPreferences.putString("pick_locality_name", localityName);
                sharedPreferences.putString("pickup_locality_id", localityId);
                sharedPreferences.remove("pickup_stop_address");
                sharedPreferences.remove("drop_stop_address");
                sharedPreferences.remove("pick_stop_id");
                sharedPreferences.remove("drop_stop_id");
                sharedPreferences.remove("drop_locality_id");
                sharedPreferences.apply();
                if (navigationCallback != null) {
                    navigationCallback.forwardExitResult(new SearchExitResult("SHUTTLE_PICKUP", new Bundle()));
                }
                break;
            case 1:
                if (isDifferentPickup(localityId)) {
                    // routeIntent is reused, so each later drop pick overwrites this extra.
                    routeIntent.putExtra("drop_locality_id", localityId);
                    startActivity(routeIntent);
                } else {
                    showLocalityDialog(true);
                }
                break;
        }
    }

    /**
     * Rebuilds localities in place as type-2 items; when the response has no list, the list stays
     * empty and the previous index, if any, is kept.
     */
    private void buildLocalities(ShuttleLocalities localitiesDO) {
        if (localities == null) {
            localities = new ArrayList<>();
        } else {
            localities.clear();
        }
        ArrayList<Locality> loc = localitiesDO.getLocalities();
        if (loc != null) {
            for (Locality l : loc) {
                LocalityItem item = new LocalityItem();
                item.setId(l.getId());
                item.setName(l.getName());
                item.setType(2);
                localities.add(item);
            }

            localitySearchIndex = new LocalityFilter(localities);
        }

    }

    /**
     * Rebuilds popularLocalities in place: a header and type-1 items, or nothing when the response
     * has none.
     */
    private void buildPopularLocalities(ShuttleLocalities localitiesDO) {
        if (popularLocalities == null) {
            popularLocalities = new ArrayList<>();
        } else {
            popularLocalities.clear();
        }
        ArrayList<PopularLocality> loc = localitiesDO.getPopularLocalities();
        if (loc != null && loc.size() > 0) {
            LocalityItem header = new LocalityItem();
            header.setTitle(getString(R.string.localities_popular));
            popularLocalities.add(header);
            for (PopularLocality l : loc) {
                LocalityItem item = new LocalityItem();
                item.setId(l.getId());
                item.setName(l.getName());
                item.setType(1);
                popularLocalities.add(item);
            }
        }
    }

    /**
     * Rebuilds displayedItems for a query. Example: drop search, query "ko" matching two
     * localities gives the available header, those two items, then the popular header and items;
     * with no match the list is emptied and the suggest and no-route views appear. An empty query
     * shows every locality.
     */
    private void filterLocalities(CharSequence text) {
        displayedItems.clear();
        if (localitySearchIndex != null && !TextUtils.isEmpty(text)) {
            ArrayList<LocalityItem> filteredItems = localitySearchIndex.filter(text);
            if (filteredItems != null && !filteredItems.isEmpty()) {
                // Only drop searches label the matches with an available header; pickup matches
                // are listed bare above the cached sections.
                if (searchType == 1) {
                    LocalityItem header = new LocalityItem();
                    header.setTitle(getString(R.string.localities_available));
                    displayedItems.add(header);
                }
                displayedItems.addAll(filteredItems);
                addCachedSections();

                suggestButton.setVisibility(View.GONE);
                noRouteView.setVisibility(View.GONE);
                if (searchType == 0)
                    currentLocationView.setVisibility(View.VISIBLE);
            } else {
                // No match hides the current-location row and offers the suggest button and
                // no-route view instead.
                currentLocationView.setVisibility(View.GONE);
                suggestButton.setVisibility(View.VISIBLE);
                noRouteView.setVisibility(View.VISIBLE);
                displayedItems.clear();
                removeCachedSections();
            }
        } else { // show all
            if (searchType == 1) {
                // localities is non-null here, since every call to this method comes after
                // buildLocalities in onSuccess or after the adapter, and so the lists, exist.
                if (localities.size() != 0) {
                    LocalityItem header = new LocalityItem();
                    header.setTitle(getString(R.string.localities_available));
                    displayedItems.add(header);
                    displayedItems.addAll(localities);
                    addCachedSections();
                } else {
                    // A drop search with no localities at all shows the route-not-found dialog,
                    // whose button leads to the suggestion screen.
                    showInfoDialog(getString(R.string.route_not_found_title), getResources().getString(R.string.route_suggestion_text), true);
                }
            } else {
                addCachedSections();
                if (searchType == 0)
                    currentLocationView.setVisibility(View.VISIBLE);
            }
            suggestButton.setVisibility(View.GONE);
            noRouteView.setVisibility(View.GONE);

        }
        // The adapter always exists by now: the first call comes right after it is created in
        // onSuccess, and debounced calls are gated by isAdapterAttached.
        localitiesAdapter.updateItems(displayedItems);
    }

    // Filters the list once typing has paused for 500 ms
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // ignore all
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore all
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text changes before the first load are ignored, including the reset in
            // resetSearchState.
            if (isAdapterAttached()) {
                // Removing pending code-1 messages restarts the wait, so only the last text in a
                // burst is filtered. Example: typing a, ab, abc 200 ms apart filters only abc, 500
                // ms after the last key.
                debounceHandler.removeMessages(1);
                Message msg = debounceHandler.obtainMessage(1);
                msg.obj = editable.toString();
                debounceHandler.sendMessageDelayed(msg, 500L);
            }
        }
    };

    /**
     * Handles the debounced query. Message code 1 carries the query text in obj. A query that
     * comes due after the fragment has left its activity is dropped.
     */
    private final Handler debounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isAdded()) {
                String query = (String) msg.obj;
                filterLocalities(query);
            }
        }
    };

    /**
     * Logs the cancel and tells the host, which must be a MainActivity for this cast, that the
     * search closed; it returns false.
     */
    @Override
    public boolean onBackPressed() {
        Analytics.trackEvent("Search cancelled");
        ((MainActivity) getActivity()).onSearchClosed(true);
        return false;
    }

    /**
     * Duplicates are found with Locality.equals; with five entries held, the last (oldest) is
     * dropped before the new one is put at the front. Example: E, D, C, B, A plus F becomes F, E,
     * D, C, B. The list is then saved as JSON strings under localities_recent_search.
     */
    private void addRecentSearch(LocalityItem localityItem) {
        Locality searchLocality = new Locality(localityItem.getId(), localityItem.getName());
        if (!recentSearches.contains(searchLocality)) {
            int size = recentSearches.size();
            if (size >= 5) {
                recentSearches.remove(size - 1);
            }
            recentSearches.add(0, searchLocality);
            Gson gson = new Gson();
            final ArrayList<String> newList = new ArrayList<>();
            for (Locality l : recentSearches) {
                newList.add(gson.toJson(l));
                SharedPrefsHelper.saveList(getContext(), "localities_recent_search", newList);
            }
        }
    }

    /**
     * Copies every fragment argument onto the route intent, so the route screen receives the same
     * search data plus the drop id added later.
     */
    private void createRouteIntent(Bundle searchBundle) {
        routeIntent = new Intent(getContext(), ShuttlePickRouteActivity.class);
        routeIntent.putExtras(searchBundle);

    }


    /**
     * Both the button and cancelling (back key or a touch outside) close this search through the
     * activity's back press, and the button opens the suggestion screen first; isSuggestRoute only
     * changes the button label.
     */
    public void showInfoDialog(String header, String message, boolean isSuggestRoute) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        TextView title = (TextView) view.findViewById(R.id.item_header);
        TextView text = (TextView) view.findViewById(R.id.item_message);
        title.setText(header);
        text.setText(message);
        if (isSuggestRoute)
            ((Button) view.findViewById(R.id.button_ok)).setText(R.string.suggest_route);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getContext(), LocationSuggestionActivity.class);
                startActivity(intent);
                getActivity().onBackPressed();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

}
