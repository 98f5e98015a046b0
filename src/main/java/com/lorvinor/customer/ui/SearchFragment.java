/*
 * Runs a place-search screen that takes its setup from fragment arguments made by
 * SearchArgsBuilder. Each text change schedules a delayed place query, and the screen then shows
 * recents, results, a no-results panel or an offline panel. Queries go from searchHandler to
 * appController.searchPlaces, and the answer comes back to searchCallback, which maps it to a view
 * state through handleViewState. A saved place exits at once; any other pick goes through
 * uiHandler, where a place without coordinates is first resolved by PlaceLocationResolver. Every
 * exit packs a Bundle into a SearchExitResult for the host activity, which onAttach requires to
 * implement NavigationCallbacks.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.search.SearchRequestListener;
import com.lorvinor.customer.search.SearchResultsAdapter;
import com.lorvinor.customer.search.SearchSuggestionHelper;
import com.lorvinor.customer.search.SuggestionHelper;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.Suggest;
import com.lorvinor.customer.model.FavouriteDeleteResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.shuttle.model.search.RouteModel;
import com.lorvinor.customer.shuttle.model.search.StopModel;
import com.lorvinor.customer.shuttle.ui.search.ShuttleRouteItem;
import com.lorvinor.customer.shuttle.ui.search.ShuttleStopItem;
import com.lorvinor.customer.shuttle.ui.search.ShuttleSuggestionItem;
import com.lorvinor.customer.ui.com.CustomLinearLayoutManager;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.search.PlaceSelectionListener;
import com.lorvinor.customer.ui.search.SearchCallback;
import com.lorvinor.customer.ui.search.PlaceLocationResolver;
import com.lorvinor.customer.ui.search.items.Item;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.searchbar.DropModes;
import com.lorvinor.customer.utils.DialogHelper2;

import yoda.analytics.Analytics;
import androidx.core.view.animation.PathInterpolatorCompat;
import com.squareup.phrase.Phrase;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import yoda.location.LocationManager;
import yoda.utils.StringUtils;

import quanolor.utils.WorkerThread;

public class SearchFragment extends Fragment implements TextWatcher, View.OnClickListener, BackPressListener, PlaceSelectionListener,
        ViewStub.OnInflateListener, NavigationCallbacks, SearchCallback, SearchRequestListener, Observer<Location> {
    /**
     * Request tag on every network call this screen starts, both the place search and the
     * favourite delete. A cancelRequests call with this tag drops all of them together.
     */
    static final String SEARCH_CALL_THREAD ="SearchFragmentLogTag";
    static final String SEARCH_TAG = "SearchQuery";
    /**
     * Message code for a pending query on searchHandler. uiHandler handles MSG_SELECT_PLACE and
     * the SHOW_PROGRESS and HIDE_PROGRESS view-state codes (10, 3 and 4), so those three values
     * must stay distinct.
     */
    private static final int MSG_QUERY_SEARCH_API = 1;
    private static final int MSG_SELECT_PLACE = 10;
    /**
     * Section codes read from the adapter-list argument in createAdapters. Each byte picks one
     * result section, and a byte matching none of these is skipped.
     */
    private static final byte SHUTTLE_SUGGEST_ROUTE = 0x00;
    private static final byte SHUTTLE_ROUTE = 0x03;
    private static final byte SHUTTLE_STOP = 0x04;
    private static final byte SUGGESTION = 0x08;

    /**
     * View-state codes passed to handleViewState. SHOW_PROGRESS and HIDE_PROGRESS also serve as
     * message codes on uiHandler.
     */
    private static final byte SHOW_RECENT = 0x00;
    private static final byte NO_RESULTS = 0x01;
    private static final byte RECENT_RESULTS = 0x02;
    private static final byte SHOW_PROGRESS = 0x03;
    private static final byte HIDE_PROGRESS = 0x04;

    private static final byte SHOW_NO_RESULT_SHUTTLE = 0x06;
    private static final byte HIDE_FAV_HOME_WORK = 0x07;
    private static final byte HIDE_CURRENT_LOCATION = 0x08;
    private static final byte SHOW_CURRENT_LOCATION = 0x09;
    private static final byte SHOW_ERROR = 0x0a;
    /**
     * Default-preferences flag that markSkipDropShown sets. Once it is true, isSkipDropNotShown
     * returns false and the skip pointer animation is not started again.
     */
    private static final String KEY_SHOW_SKIP_DROP = "is_skip_drop_shown";

    private boolean showHomeWork = false;
    private double latitude;
    private double longitude;
    private boolean showCurrentLocation = false;
    private boolean offlineSearch = false;
    private boolean caching = true;
    private List<Item<?, ?>> adapters = new ArrayList<>();
    private AppComponent appController;
    private SearchResultsAdapter searchAdapter;
    /**
     * True only while the most recent handleViewState call was NO_RESULTS, because every other
     * state resets it. The next searchPlaces call and the keyboard-search analytics event both
     * carry it.
     */
    private boolean noResults;
    private PlaceLocationResolver searchHelper;
    private String searchQuery;
    private DialogHelper2 alertHelper;

    FrameLayout titleBarLayout;
    TextView titleView;
    private TextView currentLocationText;
    private String title;
    private String hint;
    private String callerTag;
    private String tag;
    /**
     * Static, so it holds the category id of the most recently created instance that had
     * arguments. getCategoryId and exitContinueWithoutDrop both read this shared value.
     */
    private static String categoryId;
    private ArrayList<String> noResultTexts;
    HashMap<Byte, String> headerMap;
    /**
     * Section codes from the arguments. The position of each byte in this array becomes the
     * section's index when createAdapters builds it.
     */
    private byte[] adapterList;

    private TextView searchCross;
    private TextView addressText;
    private ViewStub sadErrorStub;
    private View noDropEnteredView;
    private View noSearchResultView;
    private EditText searchEdit;
    private NoCabsView noCabsView;
    private RecyclerView searchList;
    private RelativeLayout currentLocationLayout;
    private RelativeLayout bottomLayout;

    private ImageView skipPointer;
    private Animation pointerAnimation;
    private TextView noResultMessageText;
    private boolean skipDropMode;
    private TextView skipHelpText;
    private TextView skipText;
    private String dropMode;
    private TextView noDropTitle;
    private TextView noDropText;
    private TextView emptySearchHeading;
    private boolean searchFromRideNow;
    private boolean continueOnFailure;
    private NavigationCallbacks navigationCallbacks;
    private ViewStub noSearchResultShuttleStub;
    RelativeLayout mainSearchLayout;
    private Activity activity;
    private RelativeLayout fullScreenProgress;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private AlertDialog okDialog;
    private SuggestionHelper suggestionHelper;
    private ImageView locationButton;
    /**
     * Held in a field because AddressResolver receives only a WeakReference to it. Without this
     * strong reference the listener could be collected before the geocoded address arrives, and
     * the address row would never be filled.
     */
    private AddressResolver.LocationResultListener currentAddressListener;
    /**
     * Set when loadSearchResults sends a query and cleared by both searchCallback outcomes.
     * onStart reads it to send again a search that onStop cancelled before an answer came.
     */
    private boolean searchInFlight;

    /**
     * Row callbacks from the results list. Saved places exit directly, other places go through
     * uiHandler, and the delete action is checked against connectivity first.
     */
    private SearchResultsAdapter.ItemListener resultListener = new SearchResultsAdapter.ItemListener() {
        @Override
        public void onItemAction(int position, int viewId, int favouriteId, String locationName) {
            // Only the delete view triggers an action. Offline, an OK dialog is shown instead of
            // the confirmation, so no delete request is sent.
            if (viewId == R.id.delete) {
                if (com.lorvinor.customer.utils.StringUtils.isConnected(getContext())) {
                    confirmDeleteFavourite((long) favouriteId, locationName);
                } else {
                    showOkDialog(getString(R.string.failure_header_uh_oh),
                            getString(R.string.no_internet_dialog_text),
                            getString(R.string.ok));
                }
            }
        }

        @Override
        public void onFavouriteClicked(PlaceSuggestion place) {
            // A suggestion helper exists only when the adapter list held SUGGESTION. If it
            // consumes the click, nothing else happens.
            if (suggestionHelper != null && suggestionHelper.consumeFavouriteClick(place, callerTag)) {
                return;
            }
            // A favourite tap uses the place's stored coordinates directly, with the favourite
            // flag set to true. It skips the progress dialog and coordinate resolution.
            onPlaceSelected(new LatLng(place.getLat(), place.getLng()), place, true);
        }

        @Override
        public void onItemClicked(PlaceSuggestion place) {
            if (place == null) {
                return;
            }
            if (suggestionHelper != null && suggestionHelper.consumeItemClick(place, callerTag)) {
                return;
            }
            // HOME, WORK and OTHER places leave through exitWithSavedItem with their saved
            // coordinates. Any other type is queued through postSearchResult, because its
            // coordinates may still need resolving.
            if (isFavouriteType(place.getType())) {
                exitWithSavedItem(place);
            } else {
                postSearchResult(place);
            }
        }

        @Override
        public String getSearchQuery() {
            return searchQuery;
        }
    };

    /**
     * Receives the favourite-delete answer. Both outcomes close the progress dialog that
     * confirmDeleteFavourite opened before sending the request.
     */
    private ResultCallback deleteFavouriteCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            OLog.info("Failed to delete favourite", t);
            dismissProgress();
        }

        @Override
        public void onSuccess(Object object) {
            dismissProgress();
            FavouriteDeleteResponse response = (FavouriteDeleteResponse) object;
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                // After a successful delete, the empty-query search runs again at once and without
                // the loader, so recents and favourites reload without the removed entry.
                scheduleSearch("", 0L, false);
            } else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                showOkDialog(getString(R.string.generic_failure_header),
                        StringUtils.isNotEmpty(response.getReason()) ? response.getReason()
                                : getString(R.string.generic_failure_desc),
                        activity.getString(R.string.text_ok_caps));
            }
        }
    };

    /**
     * Case-insensitive check for the three saved-place types. It decides in onItemClicked whether
     * a tap exits directly with stored coordinates.
     */
    private boolean isFavouriteType(String type) {
        return "HOME".equalsIgnoreCase(type) || "WORK".equalsIgnoreCase(type) || "OTHER".equalsIgnoreCase(type);
    }

    private boolean isDropMode() {
        return "DROP".equals(tag);
    }

    /**
     * Reads the preference flag each time it is called. It returns true until markSkipDropShown
     * has stored true under KEY_SHOW_SKIP_DROP.
     */
    private boolean isSkipDropNotShown() {
        return !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_SHOW_SKIP_DROP, false);
    }

    /**
     * Reads the arguments, builds the coordinate resolver and the result sections, and starts
     * observing location updates. Without arguments, the fragment removes itself from the back
     * stack.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);

            searchHelper = new PlaceLocationResolver(getActivity(), this, SEARCH_TAG);

            createAdapters(adapterList);
            // activity was set in onAttach, which the fragment lifecycle always runs before
            // onCreate, so it is non-null here.
            appController = ((OlaApp) activity.getApplication()).getAppComponent();
            appController.getConfig().cabInfoTriggered(false);

            Analytics.trackEvent("Search");
            // Registers this fragment as the observer of the current-location live data, bound to
            // the fragment's lifecycle. Updates arrive in onChanged.
            LocationManager.INSTANCE.currentLocation().observe(this, this);
        } else {
            OLog.info("getArguments is null");
            // Without arguments the fragment cannot work, so the back stack is popped right away.
            // onCreateView also returns the bare layout in this case.
            activity.getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Copies each argument into its field. A missing key gives the Bundle default of 0.0, false or
     * null, but build always writes every key it reads here.
     */
    private void readArguments(Bundle bundle) {
        latitude = bundle.getDouble(SearchArgsBuilder.LATITUDE);
        longitude = bundle.getDouble(SearchArgsBuilder.LONGITUDE);
        title = bundle.getString(SearchArgsBuilder.TITLE);
        hint = bundle.getString(SearchArgsBuilder.HINT);
        noResultTexts = bundle.getStringArrayList(SearchArgsBuilder.NO_RESULT_TEXTS);
        showHomeWork = bundle.getBoolean(SearchArgsBuilder.SHOW_HOME_WORK);
        showCurrentLocation = bundle.getBoolean(SearchArgsBuilder.SHOW_CURRENT_LOCATION);
        offlineSearch = bundle.getBoolean(SearchArgsBuilder.OFFLINE_SEARCH);
        adapterList = bundle.getByteArray(SearchArgsBuilder.ADAPTER_LIST);
        headerMap = (HashMap<Byte, String>) bundle.getSerializable(SearchArgsBuilder.HEADER);
        callerTag = bundle.getString(SearchArgsBuilder.CALLER_TAG);
        tag = bundle.getString(SearchArgsBuilder.TAG);
        categoryId = bundle.getString(SearchArgsBuilder.CATEGORY_ID);
        continueOnFailure = bundle.getBoolean(SearchArgsBuilder.CONTINUE_ON_FAILURE);
        dropMode = bundle.getString(SearchArgsBuilder.DROP_MODE);
        skipDropMode = bundle.getBoolean(SearchArgsBuilder.SKIP_DROP_MODE);
        searchFromRideNow = bundle.getBoolean(SearchArgsBuilder.SEARCH_FROM_RIDE_NOW);
        caching = bundle.getBoolean(SearchArgsBuilder.CACHING);
    }

    /**
     * Walks the section codes in order and builds one section per shuttle code, passing the byte
     * index as its position. For example, [0x08, 0x04] creates the suggestion helper and a stop
     * section at position 1 with the header stored under SHUTTLE_STOP.
     */
    private void createAdapters(byte[] adapterList) {
        if (adapterList != null) {
            for (byte i = 0; i < adapterList.length; i++) {
                switch (adapterList[i]) {
                    case SUGGESTION:
                        // Only one suggestion helper is kept, so a second SUGGESTION byte replaces
                        // the first one.
                        suggestionHelper = new SearchSuggestionHelper(getContext(), this);
                        break;
                    case SHUTTLE_SUGGEST_ROUTE:
                        Item<StopModel, Object> routeSuggestItem = new ShuttleSuggestionItem(activity, null, this, i, callerTag, headerMap.get(SHUTTLE_SUGGEST_ROUTE));
                        routeSuggestItem.setListener(this);
                        adapters.add(routeSuggestItem);
                        break;
                    case SHUTTLE_STOP:
                        Item<StopModel, Object> stopItem = new ShuttleStopItem(activity, this, i, headerMap.get(SHUTTLE_STOP),callerTag);
                        stopItem.setListener(this);
                        adapters.add(stopItem);
                        break;
                    case SHUTTLE_ROUTE:
                        Item<RouteModel, Object> routeItem = new
                                ShuttleRouteItem(activity, null, this, i, callerTag, headerMap.get(SHUTTLE_ROUTE));
                        routeItem.setListener(this);
                        adapters.add(routeItem);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds every view and chooses between offline and online setup. It then applies the
     * configured texts and schedules the first empty-query search, which shows recents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            OLog.info("getArguments is null");
            return view;
        }

        alertHelper = new DialogHelper2(activity);

        searchList = (RecyclerView) view.findViewById(R.id.searchList);

        searchAdapter = new SearchResultsAdapter(getContext(), callerTag);
        searchAdapter.setListener(resultListener);

        sadErrorStub = (ViewStub) view.findViewById(R.id.stub_sad_error);
        noDropEnteredView = view.findViewById(R.id.stub_no_drop_entered);
        noSearchResultView = view.findViewById(R.id.stub_no_search_result);
        noSearchResultShuttleStub = (ViewStub) view.findViewById(R.id.stub_no_search_result_shuttle);
        searchEdit = (EditText) view.findViewById(R.id.searchEdit);
        searchCross = (TextView) view.findViewById(R.id.searchCross);
        titleBarLayout = (FrameLayout) view.findViewById(R.id.titleBarLayout);
        titleView = (TextView) view.findViewById(R.id.tv_searchTitle);
        ImageView searchIcon = (ImageView) view.findViewById(R.id.googleLogo);

        noCabsView = (NoCabsView) view.findViewById(R.id.loader);
        fullScreenProgress = (RelativeLayout) view.findViewById(R.id.full_screen_progress_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.search_progress_bar);
        ImageView backButton = (ImageView) view.findViewById(R.id.search_backImageView);
        AccessibilityUtils.setAccessibilityDescriptionRes(backButton,R.string.accessibility_back_button);
        currentLocationLayout = (RelativeLayout) view.findViewById(R.id.current_location);
        addressText = (TextView) currentLocationLayout.findViewById(R.id.address_text);
        mainSearchLayout = (RelativeLayout) view.findViewById(R.id.main_search_layout);
        // The listener is registered before the stub can inflate, so onInflate can attach the
        // suggest-button click as soon as the stub is first shown.
        noSearchResultShuttleStub.setOnInflateListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        skipPointer = (ImageView) view.findViewById(R.id.skip_pointer);
        noResultMessageText = (TextView) view.findViewById(R.id.no_result_msg_txt);
        emptySearchHeading = (TextView) view.findViewById(R.id.txtEmptySearchHeading);
        noDropText = (TextView) view.findViewById(R.id.txtNoDropEneteredText);
        noDropTitle = (TextView) view.findViewById(R.id.txtNoDropEneteredTitle);
        skipHelpText = (TextView) view.findViewById(R.id.skip_help_text);
        skipText = (TextView) view.findViewById(R.id.skip_text);
        locationButton = (ImageView) view.findViewById(R.id.location_button);
        skipText.setOnClickListener(this);
        searchList.setAdapter(searchAdapter);

        // The touch listener closes the keyboard whenever the list is touched, and it still lets
        // the list scroll.
        searchList.setLayoutManager(createLayoutManager());
        searchList.setOnTouchListener(touchListener);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Offline mode adds no text watcher or search action, so typing never triggers a query.
        // Online mode also shows a full-screen progress view, which stays up until the first
        // handleViewState call hides it.
        if (offlineSearch) {
            enableOfflineMode();
        } else {
            setupSearchField();
            searchCross.setOnClickListener(this);
            fullScreenProgress.setVisibility(View.VISIBLE);
            if ("DROP".equals(tag)) {
                Analytics.trackEvent("Drop Search initiated");
            }
        }
        currentLocationLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (showCurrentLocation) {
            currentLocationLayout.setVisibility(View.VISIBLE);
            loadCurrentAddress();
        } else {
            currentLocationLayout.setVisibility(View.GONE);
        }
        // The skip text must be set before applyScreenConfig runs, because that method checks it
        // to decide whether to fill the skip help text.
        skipText.setText(getSkipDropText());
        applyScreenConfig();
        // applyScreenConfig has already given title a fallback value, so the title bar is shown
        // unless that fallback is itself empty.
        if (StringUtils.isNotEmpty(title)) {
            titleBarLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // Starts with the skip bar for the normal state. A later NO_RESULTS answer passes true
        // instead.
        updateBottomLayout(false);
        // Queues the empty query with no delay and without the inline loader. The answer fills
        // recents and favourites.
        scheduleSearch("", 0L, false);

        return view;
    }

    /**
     * Vertical list layout. The orientation is passed to the constructor and set once more
     * afterwards.
     */
    private LinearLayoutManager createLayoutManager() {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * Uses the server configuration's skip text when it is present and non-empty, and the bundled
     * string resource otherwise.
     */
    private String getSkipDropText() {
        ConfigurationResponse response = appController.getConfig().getConfigurationResponse();
        return response != null && StringUtils.isNotEmpty(response.mDropSkipText) ?
                response.mDropSkipText : getString(R.string.search_skip_drop_text);
    }

    /**
     * Each text is taken from the argument first, then from the server's search-screen config,
     * then from a resource. For example, in drop mode with no title argument and a config drop
     * title, that config title is used. With no configuration response at all, the resource title
     * is used.
     */
    private void applyScreenConfig() {
        ConfigurationResponse response = appController.getConfig().getConfigurationResponse();

        ConfigurationResponse.SearchScreenConfigs configs = null;
        if (response != null) {
            configs = response.mSearchScreenConfigs;
        }

        if (isDropMode()) {
            title = StringUtils.isNotEmpty(title) ? title : configs != null &&
                    StringUtils.isNotEmpty(configs.mDropSearchTitle) ?
                    configs.mDropSearchTitle : getString(R.string.search_drop_title);

            noDropTitle.setText(configs != null && StringUtils.isNotEmpty(configs.mDropSearchEmptyHeading) ? configs.mDropSearchEmptyHeading : getString(R.string.no_drop_enetered_title));
            noDropText.setText(configs != null && StringUtils.isNotEmpty(configs.mDropSearchEmptyText) ? configs.mDropSearchEmptyText : getString(R.string.no_drop_enetered_sub_text));

            emptySearchHeading.setText(configs != null && StringUtils.isNotEmpty(configs.mDropEmptySearchHeading) ? configs.mDropEmptySearchHeading : getString(R.string.no_search_results_title));
            // Configured help texts are used only when the caller passed none or an empty list.
            if (!StringUtils.isNotEmptyList(noResultTexts)) {
                noResultTexts = configs != null && StringUtils.isNotEmptyList(configs.mDropEmptySearchHelpText) ? configs.mDropEmptySearchHelpText : com.lorvinor.customer.utils.StringUtils.getStringArray(getActivity(), R.array.no_search_results_text);

            }
            noResultMessageText.setText(formatNoResultsText(noResultTexts));

            // The hint falls back only when it is empty. In offline mode, enableOfflineMode has
            // already set the offline hint, so it is kept here.
            if (TextUtils.isEmpty(hint)) {
                hint = configs != null && StringUtils.isNotEmpty(configs.mDropPlaceHolderText) ? configs.mDropPlaceHolderText : getString(R.string.search_default_hint);
            }
        } else {
            title = StringUtils.isNotEmpty(title) ? title : configs != null && StringUtils.isNotEmpty(configs.mPickupSearchTitle) ? configs.mPickupSearchTitle : getString(R.string.search_pickup_title);

            emptySearchHeading.setText(configs != null && StringUtils.isNotEmpty(configs.mPickupEmptySearchHeading) ? configs.mPickupEmptySearchHeading : getString(R.string.no_search_results_title));
            if (!StringUtils.isNotEmptyList(noResultTexts)) {
                noResultTexts = configs != null && StringUtils.isNotEmptyList(configs.mPickupEmptySearchHelpText) ? configs.mPickupEmptySearchHelpText : com.lorvinor.customer.utils.StringUtils.getStringArray(getActivity(), R.array.no_search_results_text);
            }
            noResultMessageText.setText(formatNoResultsText(noResultTexts));

            if (TextUtils.isEmpty(hint)) {
                hint = configs != null && StringUtils.isNotEmpty(configs.mPickupPlaceHolderText) ? configs.mPickupPlaceHolderText : getString(R.string.search_default_hint);
            }
        }

        searchEdit.setHint(hint);

        // The help text is set only when the skip text is non-empty and a config exists. The help
        // text may still be null if the config leaves it unset.
        if (StringUtils.isNotEmpty(skipText.getText().toString()) && configs != null) {
            skipHelpText.setText(configs.mSkipDropHelpText);
        }
    }

    /**
     * Wires the online search field: every edit schedules a delayed query, and the keyboard's
     * search action sends an immediate query with the loader shown.
     */
    private void setupSearchField() {
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                String searchQuery = "";
                if (searchEdit.getText() != null) {
                    searchQuery = searchEdit.getText().toString();
                }
                scheduleSearch(searchQuery, 0, true);

                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("search query", searchQuery);
                // The flag still reflects the previous answer here, because the search just
                // scheduled has not returned yet.
                stringMap.put("no_results", String.valueOf(noResults));
                Analytics.trackEvent("Search Location Button Clicked", stringMap);

                return true;
            }

            return false;
        });

        searchEdit.requestFocus();
        // The keyboard is opened 200 ms after requesting focus, so that the field has focus when
        // showSoftInput runs.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchEdit, 0);
            }
        }, 200);

    }


    /**
     * Closes the keyboard on any touch on the list. It returns false so the list still handles the
     * touch and scrolls.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            return false;
        }
    };

    /**
     * Shown only when continueOnFailure is set and no helper dialog is already open. Choosing the
     * negative button leaves the screen without a drop location.
     */
    private void showDropFailureDialog() {
        if (!alertHelper.isShowing()) {
            alertHelper.show("Technical Issue", "Sorry, your drop location couldn\u2019t be entered.", "RETRY", "BOOK ANYWAY");
            alertHelper.setListener(new DialogHelper2.DialogListener() {
                @Override
                public void onNegativeClick() {
                    exitContinueWithoutDrop();
                }

                @Override
                public void onPositiveClick() {
                }
            });
        }
    }

    /**
     * Exits with a fixed result code instead of callerTag, plus the shared category id. It goes
     * through forwardExitResult, so nothing is sent unless the fragment is resumed.
     */
    private void exitContinueWithoutDrop() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("search_exit_continue_without_drop", true);
        bundle.putString("selected_category", categoryId);
        forwardExitResult(new SearchExitResult("continue_on_search_failed_code", bundle));
    }

    public static String getCategoryId() {
        return categoryId;
    }

    /**
     * Called the first time the shuttle no-results stub is shown. The inflated suggest button
     * reaches onClick, which exits with a route-suggestion bundle.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        inflated.findViewById(R.id.button_suggest).setOnClickListener(this);
    }

    /**
     * Runs progress display and place selection in order on the looper of the thread that created
     * the fragment. The progress cases are skipped once the fragment is no longer added.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS: {
                    if (isAdded()) {
                        handleViewState(SHOW_PROGRESS, null);
                    }
                    break;
                }

                case HIDE_PROGRESS: {
                    if (isAdded()) {
                        handleViewState(HIDE_PROGRESS, null);
                    }
                    break;
                }

                case MSG_SELECT_PLACE: {
                    PlaceSuggestion place = (PlaceSuggestion) msg.obj;

                    // Only a positive latitude or longitude counts as resolved. For example, 0,0
                    // goes to the resolver, whose answer returns through onLocationResolved or
                    // onLocationFailed.
                    if (place.getLat() > 0 || place.getLng() > 0) {
                        onPlaceSelected(new LatLng(place.getLat(), place.getLng()), place, false);
                    } else {
                        // No coordinates yet: resolve the place before selecting it
                        searchHelper.resolve(place, tag, 2);
                    }
                    // The selection is tracked in both branches, before any resolving finishes.
                    trackItemSelected("Search result");
                    break;
                }
            }
        }
    };


    /**
     * Sends one analytics event with the item source as its only property.
     */
    protected void trackItemSelected(String src) {
        Map<String, String> data = new HashMap<>();
        data.put("Item source", src);
        Analytics.trackEvent("Search item selected", data);
    }

    /**
     * Applies the current connectivity state, then fills the search text from a pending deep link.
     * Setting the text fires afterTextChanged when the watcher is attached, so the deep-link
     * address is searched after the normal delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (com.lorvinor.customer.utils.StringUtils.isConnected(activity.getApplicationContext())) {
            showOnlineState();
        } else {
            showOfflineState();
        }

        DeepLinkInfo deepLinkInfo = appController.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            // Both branches do the same work. The second one also clears handleOnSearch, so the
            // same deep link is not applied on a later resume.
            if ("search".equals(deepLinkInfo.getLandingPage())) {
                deepLinkInfo.setHandlingCompleted();
                searchEdit.setText(deepLinkInfo.getDeepLinkDropAddress());
                deepLinkInfo.resetDeepLinkDropAddress();
            } else if (deepLinkInfo.handleOnSearch) {
                deepLinkInfo.handleOnSearch = false;
                deepLinkInfo.setHandlingCompleted();
                searchEdit.setText(deepLinkInfo.getDeepLinkDropAddress());
                deepLinkInfo.resetDeepLinkDropAddress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The inline loader is hidden while the screen is paused. A search answer that arrives
        // later hides it anyway.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fade in on enter and fade out on exit, both forced to 300 ms. The listener only writes log
     * lines.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        if (enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                OLog.info(SEARCH_TAG, "Animation started.");
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                OLog.info(SEARCH_TAG, "Animation repeating.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                OLog.info(SEARCH_TAG, "Animation ended.");
            }
        });

        return anim;
    }

    /**
     * Always consumes the back press and exits with an empty bundle under callerTag. The call goes
     * straight to navigationCallbacks and skips the resumed check in forwardExitResult.
     */
    @Override
    public boolean onBackPressed() {
        Analytics.trackEvent("Search cancelled");
        hideKeyboard();
        if (navigationCallbacks != null) {
            navigationCallbacks.forwardExitResult(new SearchExitResult(callerTag, new Bundle()));
        }
        return true;
    }


    /**
     * Closes the helper dialog and the progress and OK dialogs before the views are torn down.
     */
    @Override
    public void onDestroyView() {
        if (alertHelper != null && alertHelper.isShowing()) {
            alertHelper.dismiss();
        }
        //Dismissing all dialogs
        ArrayList<Dialog> dialogs = new ArrayList<>(Arrays.asList(progressDialog, okDialog));
        com.lorvinor.customer.utils.StringUtils.dismissAll(dialogs);
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        // Clearing the callbacks stops later exits from reaching a detached activity. The progress
        // dialog reference is dropped so showProgress builds a new one with the next activity.
        navigationCallbacks = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog = null;
        }

        super.onDetach();
    }

    /**
     * Stores the activity and requires it to implement NavigationCallbacks. Any other host makes
     * the cast fail, and the exception is thrown again with a message.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            navigationCallbacks = (NavigationCallbacks) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.search_backImageView:
                hideKeyboard();
                activity.onBackPressed();
                break;
            case R.id.searchEdit:
                // A tap on the field while offline shows the offline panel again. Online, the tap
                // does nothing extra.
                if (!com.lorvinor.customer.utils.StringUtils.isConnected(activity.getApplicationContext()))
                    showOfflineState();
                break;
            case R.id.searchCross:
                // Clearing the text fires afterTextChanged, which schedules an empty-query search
                // and brings recents back.
                searchCross.setVisibility(View.GONE);
                searchEdit.setText("");
                break;
            // The suggest button exits with a bundle holding only the route-suggestion key, under
            // callerTag.
            case R.id.button_suggest:
                Bundle bundle = new Bundle();
                bundle.putString("SHUTTLE_SUGGEST_ROUTE", "");
                if (navigationCallbacks != null) {
                    navigationCallbacks.forwardExitResult(new SearchExitResult(callerTag, bundle));
                }
                break;
            // Exits with the shown address text as both place address and address. Coordinates are
            // added only when the user location is known; otherwise the bundle has no latitude or
            // longitude.
            case R.id.current_location:

                Bundle currentLocationBundle = new Bundle();

                currentLocationBundle.putString(callerTag, "Current Location");
                currentLocationBundle.putSerializable("search_exit_location_origin_type", SearchLocationType.CURRENT);
                currentLocationBundle.putString("search_exit_place_address", addressText.getText().toString());
                currentLocationBundle.putString("search_exit_address", addressText.getText().toString());
                Location location = appController.getLocationState().getUserLocation();
                if (location != null) {
                    currentLocationBundle.putDouble("search_exit_latitude", location.getLatitude());
                    currentLocationBundle.putDouble("search_exit_longitude", location.getLongitude());
                }
                if (navigationCallbacks != null) {
                    navigationCallbacks.forwardExitResult(new SearchExitResult(callerTag, currentLocationBundle));
                }
                break;
            case R.id.skip_text:
                onSkipTapped();
                break;
        }
    }

    /**
     * Reverse-geocodes the last known user location on the shared worker thread and puts the
     * result into the address row. Nothing happens when the location is unknown.
     */
    private void loadCurrentAddress() {
        Location myLocation = appController.getLocationState().getUserLocation();

        if (myLocation != null) {
            final LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            currentAddressListener = (address, data) -> addressText.setText(data.getAddress());
            // The resolver gets the default-locale geocoder, the not-found text to use as a
            // fallback, and only a weak reference to the listener field.
            WorkerThread.INSTANCE.post("queryCurrentAddress", new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), latLng, getString(R.string.booking_address_not_found), new WeakReference<AddressResolver.LocationResultListener>(currentAddressListener)));
        }
    }

    /**
     * Runs queued queries on the looper of the creating thread. scheduleSearch and requestSearch
     * replace any pending query, so at most one waits here.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_QUERY_SEARCH_API: {
                    OLog.debug("Received QUERY_SEARCH_API");
                    String searchQuery = (String) msg.obj;
                    // arg1 is 1 only when the caller asked for the loader. requestSearch leaves it
                    // at the obtained message's 0.
                    boolean withLoader = msg.arg1 == 1 ? true : false;
                    loadSearchResults(searchQuery, latitude, longitude, withLoader, tag);
                    break;
                }

                default: {
                    OLog.error("Unknown message on mSearchHandler. Ignoring!");
                    break;
                }
            }
        }
    };

    /**
     * Registers for connectivity events. If a query was cut off by onStop, it is sent again once,
     * unless another query is already queued.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (searchInFlight && !searchHandler.hasMessages(MSG_QUERY_SEARCH_API)) {
            requestSearch();
        }
    }

    @Override
    public void onStop() {
        hideKeyboard();
        EventBus.getDefault().unregister(this);
        // Cancels every request under the shared tag, including a pending favourite delete.
        // searchInFlight stays true, so onStart sends the query again.
        appController.cancelRequests(SEARCH_CALL_THREAD);
        super.onStop();
    }

    /**
     * Called by EventBus by method name while the fragment is registered, which is between onStart
     * and onStop.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            showOnlineState();
        } else {
            showOfflineState();
        }
    }

    /**
     * Records the query that searchCallback and place selection will read. An empty query first
     * clears the old results, so stale matches do not show while recents load.
     */
    public void loadSearchResults(String query, double latitude, double longitude, boolean withLoader, String caller) {

        searchQuery = query;

        if (TextUtils.isEmpty(searchQuery)) {
            clearResults();
            refreshAdapter();
        }
        showLoader(withLoader);
        searchInFlight = true;
        // The callback is passed as a weak reference, and the searchCallback field keeps it alive.
        // The previous noResults flag and the caching argument travel with the request.
        appController.searchPlaces(new WeakReference<ResultCallback>(searchCallback), String.valueOf(latitude), String.valueOf(longitude), caller, query, false, SEARCH_CALL_THREAD, getCategoryId(), withLoader, noResults, caching);
    }

    /**
     * Empties the adapter and resets the skip bar to its normal state.
     */
    private void clearResults() {
        searchAdapter.setResults(null);
        updateBottomLayout(false);
    }

    /**
     * With the loader, the inline progress bar replaces the no-cabs animation. Without it, the bar
     * is only hidden.
     */
    private void showLoader(boolean withLoader) {
        if (withLoader) {
            noCabsView.hide();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a search answer into a view state. Each answer first clears searchInFlight, so it is
     * cleared even when the fragment is no longer added.
     */
    private ResultCallback searchCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            searchInFlight = false;
            if (!isAdded()) return;
            progressBar.setVisibility(View.GONE);
            handleViewState(SHOW_ERROR, null);
        }

        @Override
        public void onSuccess(Object object) {
            searchInFlight = false;
            if (!isAdded()) return;
            progressBar.setVisibility(View.GONE);

            SearchResultResponse results = (SearchResultResponse) object;

            if (results.getStatus().equalsIgnoreCase("SUCCESS")) {
                // When the saved-places section is turned off, the whole "favourites" group is
                // removed before the adapter and the count see it.
                if (!showHomeWork) {
                    SearchResult recentPlaces = results.getResults("favourites");
                    if (recentPlaces != null) {
                        results.results.remove(recentPlaces);
                    }
                }
                if (suggestionHelper != null) {
                    suggestionHelper.onResultsLoaded(results, searchQuery);
                }
                searchAdapter.setResults(results);
                refreshAdapter();

                // The count is the sum of places across all groups. For example, groups of 0 and 3
                // places give 3 and show results, while groups of 0 and 0 give 0.
                int placessize = countPlaces(results);
                // Zero places with an empty query shows recents, zero places with a query shows
                // the no-results panel and the skip bar, and anything else shows results.
                if (placessize == 0 && TextUtils.isEmpty(searchQuery)) {
                    handleViewState(SHOW_RECENT, null);
                } else if (placessize == 0) {
                    HashMap<String, String> properties = new HashMap<>();
                    String source = searchQuery;
                    properties.put("User Search input", source);
                    properties.put("drop_mode_skip", resolveSkipMode(dropMode, skipDropMode).name());
                    properties.put("Source", tag);
                    properties.put("cab_category", categoryId);

                    Analytics.trackEvent("No results screen", properties);
                    handleViewState(NO_RESULTS, null);
                    updateBottomLayout(true);
                } else {
                    if (TextUtils.isEmpty(searchQuery)) {
                        Analytics.trackEvent("Recents loaded");
                    }
                    handleViewState(RECENT_RESULTS, null);
                    updateBottomLayout(false);
                }
                // For an empty query, the favourites group is passed on so the home and work
                // layout can show. This runs after the state chosen above.
                if (TextUtils.isEmpty(searchQuery)) {
                    handleViewState(HIDE_FAV_HOME_WORK, results.getResults("favourites"));
                }
            } else if (results.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Failed fetching search result");
            }
        }
    };

    /**
     * Sums the place count of every group in the response. The sum is 0 when there are no groups.
     */
    private int countPlaces(SearchResultResponse results) {
        int count = 0;
        for (SearchResult list : results.results) {
            count += list.getPlaces().size();
        }
        return count;
    }

    /**
     * Cancels the running request and any queued query, then queues this one after the delay. For
     * example, with a 300 ms delay, typing "a" and then "ab" 100 ms later removes the first
     * message, so only "ab" is sent, at about 400 ms.
     */
    private void scheduleSearch(final String query, final long delay, boolean withLoader) {
        appController.cancelRequests(SEARCH_CALL_THREAD);
        searchHandler.removeMessages(MSG_QUERY_SEARCH_API);
        Message msg = searchHandler.obtainMessage(MSG_QUERY_SEARCH_API);
        msg.obj = query;
        msg.arg1 = withLoader ? 1 : 0;
        searchHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Hides the full-screen progress and the no-cabs view for every state, then shows the panels
     * for the requested one. noResults is rewritten here on every call.
     */
    @Override
    public void handleViewState(final int viewState, final Object object) {
        fullScreenProgress.setVisibility(View.GONE);
        noCabsView.hide();
        noResults = viewState == NO_RESULTS;
        switch (viewState) {
            // Recents: the list is hidden, and in drop mode the no-drop-entered panel is shown in
            // its place.
            case SHOW_RECENT:
                mainSearchLayout.setVisibility(View.GONE);
                noSearchResultView.setVisibility(View.GONE);
                updateListVisibility(true);
                noSearchResultShuttleStub.setVisibility(View.GONE);
                break;
            // No results: the clear button stays visible so the user can wipe the query.
            case NO_RESULTS:
                searchCross.setVisibility(View.VISIBLE);
                mainSearchLayout.setVisibility(View.GONE);
                updateListVisibility(false);
                noSearchResultView.setVisibility(View.VISIBLE);
                noSearchResultShuttleStub.setVisibility(View.GONE);
                break;
            case RECENT_RESULTS:
                searchCross.setVisibility(View.VISIBLE);
                mainSearchLayout.setVisibility(View.VISIBLE);
                updateListVisibility(false);
                noSearchResultView.setVisibility(View.GONE);
                noSearchResultShuttleStub.setVisibility(View.GONE);
                break;
            case SHOW_PROGRESS:
                showProgress();
                hideKeyboard();
                break;
            case HIDE_PROGRESS:
                dismissProgress();
                break;
            // Showing the stub inflates it on first use, which triggers onInflate.
            case SHOW_NO_RESULT_SHUTTLE:
                noSearchResultView.setVisibility(View.GONE);
                noSearchResultShuttleStub.setVisibility(View.VISIBLE);
                break;
            // Closes any progress dialog. The home and work layout is shown only when the
            // saved-places section is on. The passed object is not read here.
            case HIDE_FAV_HOME_WORK:
                searchCross.setVisibility(View.GONE);
                dismissProgress();
                if (showHomeWork) {
                    mainSearchLayout.setVisibility(View.VISIBLE);
                }

                break;
            case HIDE_CURRENT_LOCATION:
                showCurrentLocation = false;
                currentLocationLayout.setVisibility(View.GONE);
                break;
            case SHOW_CURRENT_LOCATION:
                showCurrentLocation = true;
                currentLocationLayout.setVisibility(View.VISIBLE);
                break;
            // A failed search shows the clear button again if text remains. The drop-failure
            // dialog appears only when the caller asked to continue on failure.
            case SHOW_ERROR:
                if (StringUtils.isNotEmpty(searchEdit.getText().toString())) {
                    searchCross.setVisibility(View.VISIBLE);
                }

                if (continueOnFailure) {
                    showDropFailureDialog();
                }

                break;
        }
    }

    /**
     * When true, the list is hidden, and in drop mode the no-drop-entered panel is shown. When
     * false, the list is shown and that panel is hidden.
     */
    private void updateListVisibility(boolean showDropEvent) {
        if (isDropMode()) {
            noDropEnteredView.setVisibility(showDropEvent ? View.VISIBLE : View.GONE);
        }
        searchList.setVisibility(showDropEvent ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the search field's window token, so it closes the keyboard wherever the focus currently
     * is.
     */
    private void hideKeyboard() {
        ((InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Builds the non-cancelable progress dialog on first use and shows it only if it is not
     * already showing. onDetach drops it so it is rebuilt for the next activity.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(activity, R.drawable.custom_progress_background));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Enables the field and shows the list again after the offline panel.
     */
    public void showOnlineState() {
        searchEdit.setEnabled(true);
        sadErrorStub.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    public void showOfflineState() {
        // Offline search works without a connection, so the offline panel is never shown in that
        // mode.
        if (!offlineSearch) {
            searchList.setVisibility(View.GONE);
            searchEdit.setEnabled(false);
            sadErrorStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshAdapter() {
        searchAdapter.refresh();
    }

    /**
     * Sets the offline hint before applyScreenConfig runs, so the hint survives that method's
     * fallbacks. The field cannot be focused, so no typing or search action happens in this mode.
     */
    public void enableOfflineMode() {
        hint = getContext().getString(R.string.offline_search_hint);
        searchEdit.setFocusable(false);
        searchEdit.setClickable(false);
        if (appController.getLocationState().getUserLocation() != null) {
            showCurrentLocation = true;
            locationButton.setBackgroundResource(R.drawable.background_circle_orange);
        }
    }

    /**
     * Removes a queued show message first, so rapid calls post only one. The progress itself
     * appears when uiHandler runs.
     */
    @Override
    public void showLoading() {
        uiHandler.removeMessages(SHOW_PROGRESS);
        Message progress = uiHandler.obtainMessage(SHOW_PROGRESS);
        uiHandler.sendMessage(progress);
    }

    @Override
    public void hideLoading() {
        uiHandler.removeMessages(HIDE_PROGRESS);
        Message progress = uiHandler.obtainMessage(HIDE_PROGRESS);
        uiHandler.sendMessage(progress);
    }

    public enum SkipMode {
        OPTIONAL, MANDATORY, MANDATORYSKIP, SKIP, NA;
    }

    /**
     * Maps the drop mode and skip flag to one value, matching the mode case-insensitively. For
     * example, "optional" with skip gives SKIP, "MANDATORY" without skip gives MANDATORY, and an
     * empty or unknown mode gives NA.
     */
    public static SkipMode resolveSkipMode(String dropMode, boolean skipDropMode) {
        SkipMode mode = SkipMode.NA;
        if (StringUtils.isNotEmpty(dropMode)) {
            if (skipDropMode && DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
                mode = SkipMode.SKIP;
            } else if (skipDropMode && DropModes.MANDATORY.name().equalsIgnoreCase(dropMode)) {
                mode = SkipMode.MANDATORYSKIP;
            } else if (!skipDropMode && DropModes.MANDATORY.name().equalsIgnoreCase(dropMode)) {
                mode = SkipMode.MANDATORY;
            } else if (!skipDropMode && DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
                mode = SkipMode.OPTIONAL;
            }
        }
        return mode;
    }

    /**
     * Sends the last recorded query again at once. The request carries no loader flag, so the
     * inline progress bar stays hidden.
     */
    @Override
    public void requestSearch() {
        appController.cancelRequests(SEARCH_CALL_THREAD);
        searchHandler.removeMessages(MSG_QUERY_SEARCH_API);
        Message msg = searchHandler.obtainMessage(MSG_QUERY_SEARCH_API);
        msg.obj = searchQuery;
        searchHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * When a place cannot be resolved, the progress is hidden, a toast is shown and the screen
     * exits with an empty bundle under callerTag.
     */
    @Override
    public void onLocationFailed() {
        if (!isAdded()) return;
        uiHandler.removeMessages(HIDE_PROGRESS);
        Message progress = uiHandler.obtainMessage(HIDE_PROGRESS);
        uiHandler.sendMessage(progress);

        Toast.makeText(getContext(), getString(R.string.geocode_failed), Toast.LENGTH_SHORT).show();
        forwardExitResult(new SearchExitResult(callerTag, new Bundle()));
    }

    /**
     * Builds a new one-button dialog on each call and stores it in okDialog, so onDestroyView
     * closes only the latest one. The button closes the progress dialog as well as itself.
     */
    @Override
    public void showOkDialog(String header, String message, String button) {

        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog_ok_button, null, false);
        okDialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.item_header)).setText(header);
        ((TextView) view.findViewById(R.id.item_message)).setText(message);
        ((Button) view.findViewById(R.id.button_ok)).setText(button);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissProgress();
                okDialog.dismiss();
            }
        });

        okDialog.show();
    }


    @Override
    public void afterTextChanged(Editable editable) {
        String searchQuery = editable.toString();
        // The delay comes from the location state's autocomplete offset, so fast typing sends one
        // query for the final text.
        scheduleSearch(searchQuery, appController.getLocationState().getAutoCompleteOffset(), false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * While the user types, the clear button and the inline bar are hidden and the no-cabs loader
     * runs. handleViewState hides the loader once an answer comes.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        searchCross.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noCabsView.show();
    }

    /**
     * Asks for confirmation before deleting. Nothing is sent until the positive button is pressed,
     * and nothing is shown once the fragment is no longer added.
     */
    private void confirmDeleteFavourite(final long favouriteId, String locationName) {
        if (!isAdded()) {
            return;
        }
        // The dialog text comes from a resource template with the location key filled by the place
        // name.
        Phrase formatter = Phrase.from(getString(R.string.delete_favourite_dialog_text));
        formatter.put("location", locationName);
        String message = formatter.format().toString();
        alertHelper.show(getString(R.string.delete_fav), message, getString(R.string.text_yes_caps), getString(R.string.text_no_caps));
        alertHelper.setListener(new DialogHelper2.DialogListener() {
            @Override
            public void onPositiveClick() {
                showProgress();
                // The delete call uses the same request tag as search, so scheduleSearch and
                // onStop can cancel it.
                appController.deleteFavourite(new WeakReference<ResultCallback>(deleteFavouriteCallback), favouriteId, SEARCH_CALL_THREAD);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Builds the exit bundle for a selected place and forwards it under callerTag. Each path
     * passes the coordinates in latLng along with the place.
     */
    public void onPlaceSelected(LatLng latLng, PlaceSuggestion place, boolean isFavouriteClicked) {
        Map<String, String> properties = new HashMap<>();
        // A suggestion helper that consumes the selection ends it here, before any analytics or
        // exit.
        if (suggestionHelper != null && suggestionHelper.consumePlaceSelection(place, callerTag)) {
            return;
        }
        // Recent picks also report the item's position in the adapter.
        if ("RECENT".equalsIgnoreCase(place.getType())) {
            properties.put("index of recent item", String.valueOf(getPlaceIndex(place)));
            properties.put("Short Name of selected item", place.getName());
            properties.put("Long Name of selected item", place.getAddress());
            Analytics.trackEvent("Share Drop Recent Selected", properties);
        } else {
            properties.put("Short Name of selected item", place.getName());
            properties.put("Long Name of selected item", place.getAddress());
            Analytics.trackEvent("Share Drop Recent Not Selected", properties);
        }
        // Queues closing the progress that postSearchResult opened.
        uiHandler.removeMessages(HIDE_PROGRESS);
        Message progress = uiHandler.obtainMessage(HIDE_PROGRESS);
        uiHandler.sendMessage(progress);

        Bundle bundle = new Bundle();
        bundle.putDouble("search_exit_latitude", latLng.j0);
        bundle.putDouble("search_exit_longitude", latLng.k0);
        bundle.putString("search_exit_place_name", place.getName());
        bundle.putString("search_exit_place_address", place.getAddress());
        bundle.putString(" search_exit_place_ref", place.getReference());
        bundle.putString(" search_exit_id", place.getId());
        bundle.putBoolean("search_exit_is_fav_clicked", isFavouriteClicked);
        bundle.putStringArray("search_exit_place_types", place.getTypes());
        bundle.putString("search_exit_place_type", place.placeType);
        Suggest suggest = place.suggest;
        if (suggest != null) {
            bundle.putDouble("search_exit_suggest_latitude", suggest.lat);
            bundle.putDouble("search_exit_suggest_longitude", suggest.lng);
            bundle.putBoolean("search_promt_favourite", suggest.prompt);
        }
        String resultType = "";
        StringBuilder address = new StringBuilder("");
        // Other places get "name, address", saved places only the address. For example, a name of
        // "City Mall" and an address of "Main Road" give "City Mall, Main Road", while a HOME
        // entry gives only its address plus a separate favourite name.
        if (!"HOME".equalsIgnoreCase(place.getType()) && !"WORK".equalsIgnoreCase(place.getType())
                && !"OTHER".equalsIgnoreCase(place.getType())) {
            if (StringUtils.isNotEmpty(place.getName())) {
                address.append(place.getName());
                address.append(", ");
            }
            address.append(place.getAddress());
        } else {
            address.append(place.getAddress());
            bundle.putString("search_exit_fav_name", place.getName());
            bundle.putBoolean(" search_exit_fav_location", true);
        }
        bundle.putString("search_exit_address", address.toString());
        SearchLocationType locationType = SearchLocationType.GOOGLE;
        // Maps the place type to an origin type and a result-type string. Types not listed keep
        // the initial origin type and an empty result type.
        switch (place.getType()) {
            case "PLACES":
                locationType = SearchLocationType.GOOGLE;
                resultType = "CUSTOM_SEARCH_GOOGLE";
                break;
            case "RECENT":
                locationType = SearchLocationType.RECENTS;
                resultType = "CUSTOM_SEARCH_PREFERRED";
                break;
            case "HOME":
                locationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_HOME";
                break;
            case "WORK":
                locationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_WORK";
                break;
            case "OTHER":
                locationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_OTHER";
                break;
            default:
                break;
        }
        // The recent-list marker is set only when the query was empty and the item came from the
        // recent list with a known index.
        if (TextUtils.isEmpty(searchQuery) && "RECENT".equals(place.getType()) && "RecentList".equals(place.itemType)
                && place.listIndex != null) {
            bundle.putString("selected_item_type", "Recent-Recent");
        }
        Integer listIndex = place.listIndex;
        // A missing list index and a missing result index are both written as -1.
        bundle.putInt("selected_item_index", listIndex != null ? listIndex.intValue() : -1);
        bundle.putString("search_exit_result_type", resultType);
        bundle.putSerializable("search_exit_location_origin_type", locationType);
        if (place.getIndex() != null) {
            bundle.putInt("search_exit_result_index", place.getIndex());
        } else {
            bundle.putInt("search_exit_result_index", -1);
        }
        bundle.putString("search_exit_recent_type", place.recentType);
        bundle.putString("search_exit_uid", place.uid);
        bundle.putString("search_exit_score", place.score);
        bundle.putString("search_exit_api_version", place.apiVersion);
        bundle.putString(" search_exit_place_id", place.getPlaceId());
        bundle.putString("query_text", searchQuery);
        bundle.putString("pickup_drop_tag", tag);
        // Sent through forwardExitResult, so a selection made while the fragment is not resumed is
        // dropped.
        forwardExitResult(new SearchExitResult(callerTag, bundle));
    }

    private int getPlaceIndex(PlaceSuggestion place) {
        return searchAdapter.getItemPosition(place);
    }

    /**
     * Collects the screen options with chained setters, and build stores them under the keys that
     * readArguments reads. The alias setters below only forward to the plain ones.
     */
    public static class SearchArgsBuilder {
        static final String OFFLINE_SEARCH = "offline_Search";
        static final String HEADER = "header";

        private static final String LATITUDE = "latitude";
        private static final String LONGITUDE = "longitude";
        private static final String TITLE = "title";
        private static final String HINT = "hint";
        private static final String NO_RESULT_TEXTS = "no_result_text";
        private static final String SHOW_HOME_WORK = "show_home_work";
        private static final String SHOW_CURRENT_LOCATION = "current_location";
        private static final String ADAPTER_LIST = "adapter_list";
        private static final String CALLER_TAG = "caller_tag";
        private static final String CATEGORY_ID = "cat_id";
        private static final String DROP_MODE = "drop_mode";
        private static final String TAG = "tag";
        private static final String CONTINUE_ON_FAILURE = "continue_on_failure";
        private static final String SKIP_DROP_MODE = "skip_drop_mode";
        private static final String CACHING = "caching";
        private static final String SEARCH_FROM_RIDE_NOW = "search_from_ride_now";
        private static final String EDIT_MODE = "edit_mode";
        private boolean editMode;

        private double latitude;
        private double longitude;
        private String title;
        private String hint;
        private ArrayList<String> noResultTexts;
        private boolean showHomeWork = false;
        private boolean offlineSearch = false;
        private HashMap<Byte, String> headerMap = new HashMap<>();
        private byte[] adapterList;
        private String categoryId;
        private String dropMode;
        private String tag;
        private boolean skipDropMode = false;
        private boolean caching = true;
        private boolean searchFromRideNow = false;
        private boolean continueOnFailure = false;

        public SearchFragment.SearchArgsBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setDropMode(String dropMode) {
            this.dropMode = dropMode;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }


        public SearchFragment.SearchArgsBuilder setSkipDropMode(boolean skipDropMode) {
            this.skipDropMode = skipDropMode;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setCallerTag(String callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setSearchFromRideNow(boolean searchFromRideNow) {
            this.searchFromRideNow = searchFromRideNow;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setOfflineSearch(boolean offlineSearch) {
            this.offlineSearch = offlineSearch;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setShowHomeWork(boolean showHomeWork) {
            this.showHomeWork = showHomeWork;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setCurrentLocation(boolean showCurrentLocation) {
            this.currentLocation = showCurrentLocation;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setNoResultTexts(ArrayList<String> noResultTexts) {
            this.noResultTexts = noResultTexts;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setContinueOnFailure(boolean continueOnFailure) {
            this.continueOnFailure = continueOnFailure;
            return this;
        }

        /** The search changes a location already chosen (the drop of a booking panel). */
        public SearchFragment.SearchArgsBuilder setEditMode(boolean editMode) {
            this.editMode = editMode;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setAdapterList(byte[] list) {
            this.adapterList = list;
            return this;
        }

        public SearchFragment.SearchArgsBuilder setCaching(boolean caching) {
            this.caching = caching;
            return this;
        }

        /** The kind of place searched, "PICKUP" or "DROP" (the fragment's tag). */
        public SearchFragment.SearchArgsBuilder setSearchType(String searchType) {
            return setTag(searchType);
        }

        public SearchFragment.SearchArgsBuilder showCurrentLocation(boolean showCurrentLocation) {
            return setCurrentLocation(showCurrentLocation);
        }

        /** The saved and recent places (the "favourites" group) are kept in the results. */
        public SearchFragment.SearchArgsBuilder showRecents(boolean showRecents) {
            return setShowHomeWork(showRecents);
        }

        /** The result sections, by adapter type. */
        public SearchFragment.SearchArgsBuilder setLocationTypes(byte[] locationTypes) {
            return setAdapterList(locationTypes);
        }
        private boolean currentLocation = false;
        private String callerTag;

        /**
         * Each key is written even when its value is null or unset, so readArguments always finds
         * its own default.
         */
        public SearchFragment build() {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putDouble(LATITUDE, latitude);
            args.putDouble(LONGITUDE, longitude);
            args.putString(TITLE, title);
            args.putString(HINT, hint);
            args.putStringArrayList(NO_RESULT_TEXTS, noResultTexts);
            args.putBoolean(SHOW_HOME_WORK, showHomeWork);
            args.putBoolean(SHOW_CURRENT_LOCATION, currentLocation);
            args.putBoolean(OFFLINE_SEARCH, offlineSearch);
            args.putByteArray(ADAPTER_LIST, adapterList);
            args.putSerializable(HEADER, headerMap);
            args.putString(CALLER_TAG, callerTag);
            args.putString(TAG, tag);
            args.putString(CATEGORY_ID, categoryId);
            args.putBoolean(CONTINUE_ON_FAILURE, continueOnFailure);
            args.putString(DROP_MODE, dropMode);
            args.putBoolean(SKIP_DROP_MODE, skipDropMode);
            args.putBoolean(CACHING, caching);
            args.putBoolean(SEARCH_FROM_RIDE_NOW, searchFromRideNow);
            args.putBoolean(EDIT_MODE, editMode);

            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Exits with the stored coordinates of a HOME, WORK or OTHER place. A type outside those three
     * gets an empty result type.
     */
    private void exitWithSavedItem(PlaceSuggestion place) {
        Bundle bundleSearchItem;
        bundleSearchItem = new Bundle();
        bundleSearchItem.putString(" search_exit_id", String.valueOf(place.getId()));
        bundleSearchItem.putDouble("search_exit_latitude", place.getLat());
        bundleSearchItem.putDouble("search_exit_longitude", place.getLng());
        bundleSearchItem.putString("search_exit_address", place.getAddress());
        bundleSearchItem.putString("search_exit_fav_name", place.getName());
        bundleSearchItem.putSerializable("search_exit_location_origin_type", SearchLocationType.FAVOURITES);
        String categoryFavType = "";
        String selectedItemType = "";
        switch (place.getType()) {
            case "HOME":
                categoryFavType = "CUSTOM_SEARCH_FAVOURITES_HOME";
                break;
            case "WORK":
                categoryFavType = "CUSTOM_SEARCH_FAVOURITES_WORK";
                break;
            case "OTHER":
                categoryFavType = "CUSTOM_SEARCH_FAVOURITES_OTHER";
                break;
            default:
                categoryFavType = "";
                break;
        }
        // The list index and item type are added only when the query is empty, marking whether the
        // favourite came from the recent list.
        if (TextUtils.isEmpty(searchQuery)) {
            selectedItemType = place.itemType.equals("RecentList") ? "Recent-Favourite" : "Favourite";
            bundleSearchItem.putInt("selected_item_index", place.listIndex);
            bundleSearchItem.putString("selected_item_type", selectedItemType);
        }

        bundleSearchItem.putBoolean(" search_exit_fav_location", true);
        bundleSearchItem.putString("search_exit_result_type", categoryFavType);
        bundleSearchItem.putString("search_exit_recent_type", place.recentType);
        bundleSearchItem.putString("search_exit_uid", place.uid);
        bundleSearchItem.putString("search_exit_score", place.score);
        bundleSearchItem.putString("search_exit_api_version", place.apiVersion);
        bundleSearchItem.putString(" search_exit_place_id", place.getPlaceId());

        // Forwarded directly, without the resumed check in forwardExitResult.
        if (navigationCallbacks != null) {
            navigationCallbacks.forwardExitResult(new SearchExitResult(callerTag, bundleSearchItem));
        }
    }

    /**
     * Writes the resolved coordinates into the place, then selects it as a non-favourite pick.
     */
    @Override
    public void onLocationResolved(LatLng location, PlaceSuggestion place) {
        place.setLat(location.j0);
        place.setLng(location.k0);
        onPlaceSelected(location, place, false);
    }

    /**
     * Both messages go to the same handler, so the progress dialog is queued before the selection
     * work. Removing pending copies first means rapid taps select only the last place.
     */
    private void postSearchResult(PlaceSuggestion place) {
        uiHandler.removeMessages(SHOW_PROGRESS);
        Message progress = uiHandler.obtainMessage(SHOW_PROGRESS);
        uiHandler.sendMessage(progress);

        uiHandler.removeMessages(MSG_SELECT_PLACE);
        Message messageEvent = uiHandler.obtainMessage(MSG_SELECT_PLACE);
        messageEvent.obj = place;
        uiHandler.sendMessage(messageEvent);
    }

    /**
     * Exits are passed on only while the fragment is resumed and attached. Otherwise the result is
     * dropped.
     */
    @Override
    public void forwardExitResult(SearchExitResult result) {
        if (isResumed() && navigationCallbacks != null) {
            navigationCallbacks.forwardExitResult(result);
        }
    }

    /**
     * Each location update in offline mode applies offline mode again and shows the
     * current-location row. Outside offline mode, updates are ignored.
     */
    @Override
    public void onChanged(Location location) {
        if (offlineSearch) {
            enableOfflineMode();
            currentLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the offline panel early if there is no connection, announces a content change to
     * accessibility services when they are on, and moves accessibility focus to the search field.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!com.lorvinor.customer.utils.StringUtils.isConnected(activity.getApplicationContext())) {
            showOfflineState();
        }

        AccessibilityUtils.runIfAccessibilityEnabled(() ->
                AccessibilityUtils
                        .getAccessibilityManager(view.getContext())
                        .sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)));

        AccessibilityUtils.postFocusEvent(searchEdit);
    }

    /**
     * Wraps each non-empty text in the bullet template and joins them, then removes the last
     * character of the joined string.
     */
    private String formatNoResultsText(List<String> noResultTexts) {
        StringBuilder builder = new StringBuilder();

        for (String text : noResultTexts) {
            if (StringUtils.isNotEmpty(text)) {
                Phrase formatter = Phrase.from(getString(R.string.text_with_bullet));
                formatter.put("arg_one", text);
                builder.append(formatter.format().toString());
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Shows the skip bar when the drop rules allow it. The pointer animation starts only for the
     * no-results state and only if it has never been shown before.
     */
    private void updateBottomLayout(boolean showDropEvent) {
        if (shouldShowBottomLayout(showDropEvent)) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (showDropEvent && isSkipDropNotShown()) {
                showSkipPointer();
            } else if (!showDropEvent || pointerAnimation == null || pointerAnimation.hasEnded()) {
                hideSkipPointer();
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
            hideSkipPointer();
        }
    }

    /**
     * Requires a ride-now search with skip enabled. For example, an OPTIONAL drop mode shows the
     * bar in every state, while MANDATORY shows it only on no results.
     */
    private boolean shouldShowBottomLayout(boolean showDropEvent) {
        return searchFromRideNow &&
                ((skipDropMode && StringUtils.isNotEmpty(dropMode) &&
                        DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)) ||
                        (skipDropMode && StringUtils.isNotEmpty(dropMode) &&
                                DropModes.MANDATORY.name().equalsIgnoreCase(dropMode) &&
                                showDropEvent));
    }

    private void showSkipPointer() {
        skipPointer.setVisibility(View.VISIBLE);
        if (pointerAnimation == null || pointerAnimation.hasEnded()) {
            // Moves the pointer vertically from 20% to 100% of its own height. A repeat count of 6
            // in reverse mode plays seven 400 ms passes, about 2.8 s, before onAnimationEnd hides
            // it.
            pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            pointerAnimation.setDuration(400L);
            pointerAnimation.setRepeatCount(6);
            pointerAnimation.setRepeatMode(Animation.REVERSE);
            Interpolator interpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
            pointerAnimation.setInterpolator(interpolator);
            pointerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideSkipPointer();
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            skipPointer.startAnimation(pointerAnimation);
        }
        // The flag is stored even when an animation was already running, so a later no-results
        // state does not start it again.
        markSkipDropShown();
    }

    /**
     * Tracks the tap, then leaves the screen with the continue-without-drop result.
     */
    private void onSkipTapped() {
        trackSkipTap();
        exitContinueWithoutDrop();
    }

    private void trackSkipTap() {
        Analytics.trackEvent("Skip Tapped");
    }

    /**
     * Hides the pointer and stops any running or pending animation.
     */
    private void hideSkipPointer() {
        skipPointer.setVisibility(View.GONE);
        skipPointer.clearAnimation();
        if (pointerAnimation != null) {
            pointerAnimation.cancel();
        }
    }

    /**
     * Stored asynchronously with apply. isSkipDropNotShown reads the same preference and returns
     * false once this has been written.
     */
    private void markSkipDropShown() {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean(KEY_SHOW_SKIP_DROP, true)
                .apply();
    }
}
