/*
 * Runs the place-search screen for a pickup or drop. It reads a SearchData from the launching
 * intent, queries appController.searchPlaces and shows the returned sections in a
 * SearchResultsAdapter, then ends by returning a SearchExitResult through setResult. Typing goes
 * through afterTextChanged and scheduleSearch into a delayed searchHandler message, then
 * querySearchApi, then searchCallback, which picks a layout state through setLayoutState. A tapped
 * item either exits at once or is queued on uiHandler, where it is resolved to coordinates before
 * selectPlace builds the result bundle. The mutable fields, above all searchQuery, noResults and
 * the static selectedCategory, are shared by these main-thread callbacks.
 */
package yoda.selfdrive.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.search.SearchSuggestionHelper;
import com.lorvinor.customer.search.SearchRequestListener;
import com.lorvinor.customer.ui.NavigationCallbacks;
import com.lorvinor.customer.search.SearchResultsAdapter;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.shuttle.model.search.RouteModel;
import com.lorvinor.customer.shuttle.model.search.StopModel;
import com.lorvinor.customer.shuttle.ui.search.ShuttleStopItem;
import com.lorvinor.customer.shuttle.ui.search.ShuttleRouteItem;
import com.lorvinor.customer.shuttle.ui.search.ShuttleSuggestionItem;
import com.lorvinor.customer.ui.com.CustomLinearLayoutManager;
import com.lorvinor.customer.ui.search.PlaceSelectionListener;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.search.SearchCallback;
import com.lorvinor.customer.ui.search.PlaceLocationResolver;
import com.lorvinor.customer.ui.search.items.Item;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.searchbar.DropModes;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;
import de.greenrobot.event.EventBus;
import org.parceler.Parcels;
import androidx.core.view.animation.PathInterpolatorCompat;
import com.squareup.phrase.Phrase;
import yoda.location.LocationManager;
import yoda.utils.StringUtils;

import quanolor.utils.WorkerThread;

/**
 * Implements several listener interfaces so that helper objects built with `this` (searchHelper,
 * favouriteHelper and the shuttle items) can call back into the screen. The block at the end maps
 * those callbacks onto the screen's own methods.
 */
public class SearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
        SearchRequestListener, ViewStub.OnInflateListener,
        PlaceSelectionListener, SearchCallback,
        NavigationCallbacks, Observer<Location> {
    /**
     * The only message code searchHandler acts on; any other code is logged and dropped.
     */
    private static final int MSG_QUERY_SEARCH_API = 1;
    /**
     * Passed to appController.cancelRequests in onStop, retrySearch and scheduleSearch, and to
     * deleteFavourite as that request's tag.
     */
    private static final String SEARCH_LOG_TAG = "SearchFragmentLogTag";
    /**
     * setLayoutState consumes these layout codes, and helpers can send the same values in through
     * handleViewState. The two progress codes also serve as message codes on uiHandler.
     */
    private static final int LAYOUT_NO_SEARCH_RESULT = 0;
    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_NORMAL_WITH_RECENT = 2;
    private static final int LAYOUT_PROGRESS_ENABLED = 3;
    private static final int LAYOUT_PROGRESS_DISABLED = 4;
    private static final int LAYOUT_SHUTTLE_NO_SEARCH_RESULT = 6;
    private static final int SCREEN_SHOW_HOME_WORK = 7;
    private static final int LAYOUT_CURRENT_LOCATION_HIDE = 8;
    private static final int LAYOUT_CURRENT_LOCATION_SHOW = 9;
    /**
     * POST_CONTINUE_ON_FAIL and MSG_RESOLVE_PLACE share the value 10. Only setLayoutState reads
     * the first and only uiHandler reads the second, so each switch sees a single meaning.
     */
    private static final int POST_CONTINUE_ON_FAIL = 10;
    private static final int MSG_RESOLVE_PLACE = 10;
    /**
     * Static, so it outlives any one activity instance. getCategoryId returns whatever the most
     * recent readSearchData stored.
     */
    private static String selectedCategory;
    /**
     * Origin coordinates taken from SearchData. searchHandler sends them with every query.
     */
    private double latitude;
    private double longitude;
    /**
     * The last query handed to querySearchApi. Callbacks read it to tell the empty-query (recents)
     * case from a typed one, and retrySearch resends it.
     */
    private String searchQuery;

    private String title;
    private String hint;
    private boolean showHomeWork = false;
    private boolean showCurrentLocation = false;
    private boolean searchOffline = false;

    /**
     * Created only when the strategy bytes contain code 8 and headerMap has items. Every use
     * checks for null first.
     */
    private SearchSuggestionHelper favouriteHelper;

    /**
     * Help lines for the no-results view. A caller-supplied list wins; applySearchConfig fills it
     * only when this is empty.
     */
    private ArrayList<String> noResultText;

    private AppComponent appController;
    private EditText searchEdit;
    private TextView searchCross;
    private ViewStub stubSadError;
    private NoCabsView loaderView;
    private View noDropEnteredView;
    private View noSearchResultView;
    private ProgressBar searchProgressBar;
    private RelativeLayout currentLocationLayout;
    private RelativeLayout fullScreenProgressBar;
    private TextView addressText;
    /**
     * Kept in a field because AddressResolver receives it only through a WeakReference. Without
     * this strong reference the lambda could be collected before the address arrives.
     */
    private AddressResolver.LocationResultListener currentAddressListener;
    FrameLayout titleBarLayout;
    TextView searchTitleText;
    private ViewStub shuttleNoResultStub;
    private RecyclerView searchList;
    /**
     * Byte codes read by setupSearchProviders to choose which providers to build, in array order.
     */
    private byte[] adapterList;
    /**
     * Header text for each provider, keyed by the same byte codes.
     */
    HashMap<Byte, String> headerMap;
    RelativeLayout mainSearchLayout;
    /**
     * True only while the last layout state was LAYOUT_NORMAL, that is, a typed query with zero
     * places. It is forwarded to searchPlaces and to the search-button analytics event.
     */
    private boolean noResults;
    private String callerTag;
    private String pickupDropTag;
    private ImageView locationButton;
    private PlaceLocationResolver searchHelper;
    private DialogHelper2 dialogHelper;
    private RelativeLayout bottomLayout;
    private ImageView skipPointer;
    private Animation skipAnimation;
    private TextView noResultMsgText;
    private TextView emptySearchHeadingText;
    private TextView noDropHeadingText;
    private TextView noDropText;
    private TextView skipHelpText;
    private TextView skipText;
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;
    /**
     * When true, a failed search brings up the drop error dialog that offers to continue without a
     * drop.
     */
    private boolean continueOnFailure;
    private SearchResultsAdapter resultAdapter;
    /**
     * dropMode, skipDropMode and fromRideNow together decide, in shouldShowBottomLayout and
     * getSkipMode, whether a skip option is offered.
     */
    private String dropMode;
    private boolean skipDropMode;
    private boolean fromRideNow;
    /**
     * Defaults to true and is overwritten by SearchData.caching in readSearchData. It is passed
     * straight to searchPlaces.
     */
    private boolean cachingEnabled = true;
    /**
     * Shuttle provider items built by setupSearchProviders, in the order their codes appear.
     */
    private List<Item> searchProviders = new ArrayList<>();


    /**
     * Static accessor for selectedCategory. querySearchApi sends it as the category of every
     * search.
     */
    public static String getCategoryId() {
        return selectedCategory;
    }

    /**
     * Computed by getSkipMode from the drop mode and skip flag. In this screen it is only sent as
     * an analytics property.
     */
    public enum SkipMode {
        OPTIONAL,
        MANDATORY,
        MANDATORYSKIP,
        SKIP,
        NA
    }

    /**
     * Created on the thread that constructs the activity, so each message runs there whichever
     * thread posted it. Every case checks isFinishing or ends in selection, so late messages do
     * not restyle a closing screen.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAYOUT_PROGRESS_ENABLED:
                    if (!isFinishing()) {
                        setLayoutState(LAYOUT_PROGRESS_ENABLED, null);
                    }
                    break;
                case LAYOUT_PROGRESS_DISABLED:
                    if (!isFinishing()) {
                        setLayoutState(LAYOUT_PROGRESS_DISABLED, null);
                    }
                    break;
                // postPlaceSelection queues this just after LAYOUT_PROGRESS_ENABLED. The progress
                // dialog is therefore showing before resolution starts.
                case MSG_RESOLVE_PLACE:
                    PlaceSuggestion place = (PlaceSuggestion) msg.obj;
                    // Places without usable coordinates are resolved through the search helper first
                    if (!(place.getLat() > 0.0) && !(place.getLng() > 0.0)) {
                        // searchHelper was built in onCreate with this screen passed as its
                        // listeners.
                        searchHelper.resolve(place, pickupDropTag, 2);
                    } else {
                        selectPlace(new LatLng(place.getLat(), place.getLng()), place, false);
                    }
                    // Tracked on both branches as soon as the selection is dispatched, before any
                    // resolution finishes.
                    trackItemSelected("Search result");
                    break;
            }
        }
    };

    /**
     * Builds the one-button dialog from a custom layout and keeps it in errorDialog so the button
     * and onDestroy can dismiss it. A new call replaces the stored reference.
     */
    public void showErrorDialog(String header, String message, String okText) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);

        errorDialog = new AlertDialog.Builder(this)
                .setView(dialogLayout)
                .create();

        ((TextView) dialogLayout.findViewById(R.id.item_header)).setText(header);
        ((TextView) dialogLayout.findViewById(R.id.item_message)).setText(message);
        ((Button) dialogLayout.findViewById(R.id.button_ok)).setText(okText);

        // The OK button also hides the progress dialog, so a failed favourite delete does not
        // leave the spinner up behind the error.
        dialogLayout.findViewById(R.id.button_ok).setOnClickListener(view -> {
            hideProgressDialog();
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Does nothing when no progress dialog was ever created or it is already hidden.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reverses showOfflineState by re-enabling input, hiding the error stub and showing the list.
     */
    public void showSearchList() {
        searchEdit.setEnabled(true);
        stubSadError.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped in offline-search mode, where setOfflineMode has already set up the screen and the
     * list stays visible.
     */
    public void showOfflineState() {
        if (!searchOffline) {
            searchList.setVisibility(View.GONE);
            searchEdit.setEnabled(false);
            stubSadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the search box inert and switches the hint. The current-location option appears only
     * once a user location is known, which is why onChanged calls this again when a fix arrives.
     */
    public void setOfflineMode() {
        hint = getString(R.string.offline_search_hint);
        searchEdit.setFocusable(false);
        searchEdit.setClickable(false);
        if (appController.getLocationState().getUserLocation() != null) {
            showCurrentLocation = true;
            locationButton.setBackgroundResource(2131233578);
        }
    }

    /**
     * Registering here is what lets onEvent receive ConnectivityChangedEvent; onStop removes the
     * registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        hideKeyboard();
        EventBus.getDefault().unregister(this);
        appController.cancelRequests(SEARCH_LOG_TAG);
        super.onStop();
    }

    /**
     * Only shuttleNoResultStub registers this listener. Its suggest button is routed to the
     * button_suggest case of onClick.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        View btnMakeSuggestion = inflated.findViewById(R.id.button_suggest);
        btnMakeSuggestion.setOnClickListener(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type. Connectivity changes
     * switch between the list and the offline stub.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            showSearchList();
        } else {
            showOfflineState();
        }
    }

    /**
     * Only finishes while the activity is not already finishing. Several callbacks can reach this,
     * and only the first result is set.
     */
    public void deliverResult(SearchExitResult data) {
        if (!isFinishing()) {
            finishWithResult(data);
        }
    }

    /**
     * Each state first hides the full-screen progress bar and the loader, so the first state set
     * after onCreate ends the initial loading look. noResults is recomputed on every call, so any
     * action other than LAYOUT_NORMAL, progress codes included, sets it back to false.
     */
    public void setLayoutState(int action, Object data) {
        fullScreenProgressBar.setVisibility(View.GONE);
        loaderView.hide();
        noResults = (action == LAYOUT_NORMAL);
        switch (action) {
            // Makes the main layout visible only when showHomeWork is set. It never hides it, so
            // any earlier visibility stays as it was.
            case SCREEN_SHOW_HOME_WORK:
                searchCross.setVisibility(View.GONE);
                if(showHomeWork) {
                    mainSearchLayout.setVisibility(View.VISIBLE);
                }
                hideProgressDialog();
                break;
            // Empty query with zero places: the list is hidden and, on drop searches, the
            // no-drop-entered view is shown.
            case LAYOUT_NO_SEARCH_RESULT:
                mainSearchLayout.setVisibility(View.GONE);
                noSearchResultView.setVisibility(View.GONE);
                setNoDropVisible(true);
                shuttleNoResultStub.setVisibility(View.GONE);
                break;
            // Reached from searchCallback when a typed query returns zero places. It shows the
            // no-search-result view and hides the list.
            case LAYOUT_NORMAL:
                searchCross.setVisibility(View.VISIBLE);
                mainSearchLayout.setVisibility(View.GONE);
                setNoDropVisible(false);
                noSearchResultView.setVisibility(View.VISIBLE);
                shuttleNoResultStub.setVisibility(View.GONE);
                break;
            case LAYOUT_SHUTTLE_NO_SEARCH_RESULT:
                noSearchResultView.setVisibility(View.GONE);
                shuttleNoResultStub.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_NORMAL_WITH_RECENT:
                searchCross.setVisibility(View.VISIBLE);
                mainSearchLayout.setVisibility(View.VISIBLE);
                setNoDropVisible(false);
                noSearchResultView.setVisibility(View.GONE);
                shuttleNoResultStub.setVisibility(View.GONE);
                break;
            // The keyboard is hidden as well, so it does not sit over the progress dialog.
            case LAYOUT_PROGRESS_ENABLED:
                showProgressDialog();
                hideKeyboard();
                break;
            case LAYOUT_PROGRESS_DISABLED:
                hideProgressDialog();
                break;
            case LAYOUT_CURRENT_LOCATION_HIDE:
                showCurrentLocation = false;
                currentLocationLayout.setVisibility(View.GONE);
                break;
            case LAYOUT_CURRENT_LOCATION_SHOW:
                showCurrentLocation = true;
                currentLocationLayout.setVisibility(View.VISIBLE);
                break;
            // Reached from searchCallback.onFailure. It restores the clear button when there is
            // text, and shows the drop error dialog only if the caller asked for
            // continueOnFailure.
            case POST_CONTINUE_ON_FAIL:
                if (StringUtils.isNotEmpty(searchEdit.getText().toString())) {
                    searchCross.setVisibility(View.VISIBLE);
                }
                if (continueOnFailure) {
                    showDropError();
                }
                break;
        }
    }

    /**
     * The no-drop view is touched only on drop searches, while the list's visibility is always set
     * to the opposite of the flag.
     */
    private void setNoDropVisible(boolean isNoSearchResult) {
        if (isDropSearch()) {
            noDropEnteredView.setVisibility(isNoSearchResult ? View.VISIBLE : View.GONE);
        }
        searchList.setVisibility(isNoSearchResult ? View.GONE : View.VISIBLE);
    }

    /**
     * Works as a debounce. scheduleSearch removes any queued query before posting, so only the
     * last query within the delay reaches querySearchApi. arg1 carries the shouldMarkUserActive
     * flag as 1 or 0.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_SEARCH_API:
                    OLog.debug("Received QUERY_SEARCH_API");
                    String query = (String) msg.obj;
                    boolean shouldMarkUserActive = (msg.arg1 == 1);
                    querySearchApi(query, latitude, longitude, shouldMarkUserActive, pickupDropTag);
                    break;

                default:
                    OLog.error("Unknown message on mSearchHandler. Ignoring!");
                    break;
            }
        }
    };

    /**
     * While typing, the clear button and progress bar are hidden and the loader is shown. The next
     * setLayoutState call hides the loader again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchCross.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        loaderView.show();
    }

    /**
     * Hides the progress dialog, shows a toast and finishes with an empty bundle under callerTag,
     * so the caller gets RESULT_OK with no coordinates.
     */
    public void onGeocodeFailed() {
        if (isFinishing()) {
            return;
        }
        // The pending hide is removed before a new one is sent, so at most one queued hide exists.
        uiHandler.removeMessages(LAYOUT_PROGRESS_DISABLED);
        Message msg = uiHandler.obtainMessage(LAYOUT_PROGRESS_DISABLED);
        uiHandler.sendMessage(msg);
        Toast.makeText(this, getString(R.string.geocode_failed), Toast.LENGTH_SHORT).show();
        SearchExitResult data = new SearchExitResult(callerTag, new Bundle());
        deliverResult(data);
    }

    /**
     * Removing the pending message first keeps at most one show queued. Posting runs
     * setLayoutState on the handler's thread, whichever thread calls this.
     */
    public void postShowProgress() {
        uiHandler.removeMessages(LAYOUT_PROGRESS_ENABLED);
        Message msg = uiHandler.obtainMessage(LAYOUT_PROGRESS_ENABLED);
        uiHandler.sendMessage(msg);
    }

    public void postHideProgress() {
        uiHandler.removeMessages(LAYOUT_PROGRESS_DISABLED);
        Message msg = uiHandler.obtainMessage(LAYOUT_PROGRESS_DISABLED);
        uiHandler.sendMessage(msg);
    }

    /**
     * Resends the last query with no delay. A freshly obtained message has arg1 0, so the progress
     * bar stays hidden on retries. Does nothing before the first query.
     */
    public void retrySearch() {
        if (searchQuery != null) {
            appController.cancelRequests(SEARCH_LOG_TAG);
            searchHandler.removeMessages(MSG_QUERY_SEARCH_API);
            Message msg = searchHandler.obtainMessage(MSG_QUERY_SEARCH_API);
            msg.obj = searchQuery;
            searchHandler.sendMessageDelayed(msg, 0L);
        }
    }

    @Override
    public void afterTextChanged(Editable searchQueryText) {
        scheduleSearch(searchQueryText.toString(), appController.getLocationState().getAutoCompleteOffset(), false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Stores the query before requesting, so searchCallback compares its results against it. An
     * empty query clears the adapter before recents are requested.
     */
    public void querySearchApi(String query, double lat, double lng, boolean shouldMarkUserActive, String pickupDropTag) {
        searchQuery = query;
        if (TextUtils.isEmpty(query)) {
            clearSearchResults();
            notifyResultsChanged();
        }
        // The progress bar shows only for searches sent with shouldMarkUserActive, which only the
        // IME search action sets.
        setProgressVisible(shouldMarkUserActive);
        // The callback goes in a WeakReference. The searchCallback field is what keeps it
        // reachable until the response arrives.
        appController.searchPlaces(
                new WeakReference<ResultCallback>(searchCallback),
                String.valueOf(lat),
                String.valueOf(lng),
                pickupDropTag,
                query,
                false,
                "SearchQuery",
                getCategoryId(),
                shouldMarkUserActive,
                noResults,
                cachingEnabled);
    }

    /**
     * Showing the bar also hides the loader, so only one busy indicator is visible.
     */
    private void setProgressVisible(boolean shouldMarkUserActive) {
        if (shouldMarkUserActive) {
            loaderView.hide();
            searchProgressBar.setVisibility(View.VISIBLE);
        } else {
            searchProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bottom skip area along with the results through updateBottomLayout(false).
     */
    private void clearSearchResults() {
        resultAdapter.setResults((SearchResultResponse) null);
        updateBottomLayout(false);
    }

    /**
     * Sums places over all result sections. For sections with 3, 0 and 2 places this returns 5; an
     * empty section list gives 0.
     */
    private int countPlaces(SearchResultResponse discoveryState) {
        int count = 0;
        for (SearchResult searchResults : discoveryState.results) {
            count += searchResults.getPlaces().size();
        }
        return count;
    }

    /**
     * Held in a field because querySearchApi passes it only through a WeakReference.
     */
    private ResultCallback searchCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            // Responses that arrive after finishing are dropped without touching views.
            if (isFinishing()) {
                return;
            }
            searchProgressBar.setVisibility(View.GONE);
            setLayoutState(POST_CONTINUE_ON_FAIL, null);
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            searchProgressBar.setVisibility(View.GONE);
            SearchResultResponse discoveryState = (SearchResultResponse) response;
            // Status is compared case-insensitively. Any other status, including FAILURE, leaves
            // the layout unchanged.
            if (discoveryState.getStatus().equalsIgnoreCase("SUCCESS")) {
                // The favourites section is removed before the adapter sees it when home and work
                // entries are not wanted.
                if (!showHomeWork) {
                    SearchResult favResults = discoveryState.getResults("favourites");
                    if (favResults != null) {
                        discoveryState.results.remove(favResults);
                    }
                }
                if (favouriteHelper != null) {
                    favouriteHelper.onResultsLoaded(discoveryState, searchQuery);
                }

                resultAdapter.setResults(discoveryState);
                notifyResultsChanged();
                // Three outcomes follow. An empty query with zero places gives the no-result
                // layout. A typed query with zero places logs analytics and offers skip. Otherwise
                // the normal list with recents is shown.
                int count = countPlaces(discoveryState);
                if (count == 0 && TextUtils.isEmpty(searchQuery)) {
                    setLayoutState(LAYOUT_NO_SEARCH_RESULT, null);
                } else if (count == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("User Search input", searchQuery);
                    map.put("drop_mode_skip", getSkipMode(dropMode, skipDropMode).name());
                    map.put("Source", pickupDropTag);
                    map.put("cab_category", selectedCategory);
                    AnalyticsTracker.trackWithProperties("No results screen", map);
                    setLayoutState(LAYOUT_NORMAL, null);
                    updateBottomLayout(true);
                } else {
                    if (TextUtils.isEmpty(searchQuery)) {
                        AnalyticsTracker.track("Recents loaded");
                    }
                    setLayoutState(LAYOUT_NORMAL_WITH_RECENT, null);
                    updateBottomLayout(false);
                }
                // For the empty query this runs after the branch above, so it can make the main
                // layout visible again even after LAYOUT_NO_SEARCH_RESULT hid it.
                if (TextUtils.isEmpty(searchQuery)) {
                    SearchResult resultRecents = discoveryState.getResults("favourites");
                    setLayoutState(SCREEN_SHOW_HOME_WORK, resultRecents);
                }
            } else if (discoveryState.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Failed fetching search result");
            }
        }
    };

    /**
     * Vertical, non-reversed layout manager for the results list.
     */
    private LinearLayoutManager createLayoutManager() {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * Returning false leaves the touch to the list, so scrolling and item clicks still work after
     * the keyboard is dismissed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            return false;
        }
    };

    /**
     * Used both by the skip tap and by the BOOK ANYWAY button of the drop error dialog. It is
     * tagged with a fixed code rather than callerTag and carries the selected category.
     */
    private void sendSkipResult() {
        Bundle results = new Bundle();
        results.putBoolean("search_exit_continue_without_drop", true);
        results.putString("selected_category", selectedCategory);
        SearchExitResult data = new SearchExitResult(
                "continue_on_search_failed_code", results);
        deliverResult(data);
    }

    /**
     * Server configuration text takes precedence; the string resource is used when the config or
     * its text is missing.
     */
    private String getSkipDropText() {
        ConfigurationResponse configResponse = appController.getConfig().getConfigurationResponse();
        if (configResponse != null && StringUtils.isNotEmpty(configResponse.mDropSkipText)) {
            return configResponse.mDropSkipText;
        } else {
            return getString(R.string.search_skip_drop_text);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void hideSkipPointer() {
        skipPointer.setVisibility(View.GONE);
        skipPointer.clearAnimation();
        if (skipAnimation != null) {
            skipAnimation.cancel();
        }
    }

    /**
     * Exact, case-sensitive match. Any other tag, null included, is treated as a pickup search.
     */
    private boolean isDropSearch() {
        return "DROP".equals(pickupDropTag);
    }

    /**
     * markSkipShown writes this preference, so the pointer animates only until it has been shown
     * once for the app's default preferences.
     */
    private boolean shouldShowSkipPointer() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return !sharedPref.getBoolean("is_skip_drop_shown", false);
    }

    /**
     * On success, recents and favourites reload at once with an empty query and zero delay, so the
     * deleted entry disappears from the list.
     */
    private ResultCallback deleteCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object response) {
            hideProgressDialog();
            StatusResponse deleteResponse = (StatusResponse) response;
            if (deleteResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                scheduleSearch("", 0, false);
            } else if (deleteResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                // The server's reason is shown when present; otherwise a generic description is
                // used.
                showErrorDialog(getString(R.string.generic_failure_header),
                        StringUtils.isNotEmpty(deleteResponse.getReason()) ? deleteResponse.getReason() :
                                getString(R.string.generic_failure_desc),
                        getString(R.string.text_ok_caps));


            }
        }

        // Transport failures are only logged and the spinner is hidden; the user sees no dialog.
        @Override
        public void onFailure(Throwable throwable) {
            OLog.logException("Failed to delete favourite", throwable);
            hideProgressDialog();
        }
    };

    /**
     * Reverse-geocodes the user location on WorkerThread and writes the address into the
     * current-location row. Without a known location nothing is requested and the text stays as it
     * was.
     */
    private void requestCurrentAddress() {
        Location userLocation = appController.getLocationState().getUserLocation();
        if (userLocation != null) {
            LatLng currentLatLong = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            currentAddressListener = (callId, result) -> addressText.setText(result.getAddress());
            WorkerThread.INSTANCE.post("queryCurrentAddress", new AddressResolver(new Geocoder(this, Locale.getDefault()),
                    currentLatLong, getString(R.string.booking_address_not_found), new WeakReference<AddressResolver.LocationResultListener>(currentAddressListener)));
        }
    }

    /**
     * Each text is picked in order: a value already set from SearchData, then remote config, then
     * a string resource. For example, with no caller title and a config drop title present, the
     * config title is used. Only the drop branch fills the no-drop texts.
     */
    private void applySearchConfig() {
        ConfigurationResponse configResponse = appController.getConfig().getConfigurationResponse();
        ConfigurationResponse.SearchScreenConfigs configs = configResponse != null ? configResponse.mSearchScreenConfigs : null;
        if (isDropSearch()) {
            title = StringUtils.isNotEmpty(title) ? title : configs != null && StringUtils.isNotEmpty(configs.mDropSearchTitle) ?
                    configs.mDropSearchTitle : getString(R.string.search_drop_title);
            noDropHeadingText.setText(configs != null && StringUtils.isNotEmpty(configs.mDropSearchEmptyHeading) ?
                    configs.mDropSearchEmptyHeading : getString(R.string.no_drop_enetered_title));
            noDropText.setText(configs != null && StringUtils.isNotEmpty(configs.mDropSearchEmptyText) ?
                    configs.mDropSearchEmptyText : getString(R.string.no_drop_enetered_sub_text));
            emptySearchHeadingText.setText(configs != null && StringUtils.isNotEmpty(configs.mDropEmptySearchHeading) ?
                    configs.mDropEmptySearchHeading : getString(R.string.no_search_results_title));
            // A caller-supplied list is kept. Config or resource help text is used only when the
            // list is null or empty.
            if (!StringUtils.hasItems(noResultText)) {
                noResultText = configs != null && StringUtils.hasItems(configs.mDropEmptySearchHelpText) ? configs.mDropEmptySearchHelpText :
                        com.lorvinor.customer.utils.StringUtils.getStringArray(this, R.array.no_search_results_text);
            }
            noResultMsgText.setText(joinBulletList(noResultText));
            if (TextUtils.isEmpty(hint)) {
                hint = configs != null && StringUtils.isNotEmpty(configs.mDropPlaceHolderText) ? configs.mDropPlaceHolderText : getString(R.string.search_default_hint);
            }

        } else {
            title = StringUtils.isNotEmpty(title) ? title : configs != null && StringUtils.isNotEmpty(configs.mPickupSearchTitle) ?
                    configs.mPickupSearchTitle : getString(R.string.search_pickup_title);
            emptySearchHeadingText.setText(configs != null && StringUtils.isNotEmpty(configs.mPickupEmptySearchHeading) ?
                    configs.mPickupEmptySearchHeading : getString(R.string.no_search_results_title));
            if (!StringUtils.hasItems(noResultText)) {
                noResultText = configs != null && StringUtils.hasItems(configs.mPickupEmptySearchHelpText) ? configs.mPickupEmptySearchHelpText :
                        com.lorvinor.customer.utils.StringUtils.getStringArray(this, R.array.no_search_results_text);
            }
            noResultMsgText.setText(joinBulletList(noResultText));
            if (TextUtils.isEmpty(hint)) {
                hint = configs != null && StringUtils.isNotEmpty(configs.mPickupPlaceHolderText) ? configs.mPickupPlaceHolderText : getString(R.string.search_default_hint);
            }
        }
        // Applied after both branches, so whichever hint was chosen reaches the edit box.
        searchEdit.setHint(hint);
        // onCreate sets skipText before calling this, so the check sees the configured skip label.
        if (StringUtils.isNotEmpty(skipText.getText().toString())) {
            if (configs != null) skipHelpText.setText(configs.mSkipDropHelpText);
        }
    }

    /**
     * The IME search action hides the keyboard and searches at once, with zero delay and the
     * progress bar on. Returning true consumes the action, and other actions fall through to the
     * default handling.
     */
    private void setupSearchInput() {
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                String query = searchEdit.getText() != null ? searchEdit.getText().toString() : "";
                scheduleSearch(query, 0, true);
                Map<String, String> map = new HashMap<>();
                map.put("search query", query);
                map.put("no_results", String.valueOf(noResults));
                AnalyticsTracker.trackWithProperties("Search Location Button Clicked", map);
                return true;
            }
            return false;
        });
        // Focus is taken immediately, while the keyboard is requested 200 ms later on the edit
        // box's message queue.
        searchEdit.requestFocus();
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchEdit, 0);
            }
        }, 200);
    }

    /**
     * The isShowing guard keeps repeated search failures from stacking dialogs. BOOK ANYWAY sends
     * the skip result.
     */
    private void showDropError() {
        if (!dialogHelper.isShowing()) {
            dialogHelper.showDialog("Technical Issue",
                    "Sorry, your drop location couldn’t be entered.",
                    "RETRY",
                    "BOOK ANYWAY");
            dialogHelper.setListener(new DialogHelper2.DialogListener() {

                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                    sendSkipResult();
                }
            });
        }
    }

    /**
     * A new animation is built only when none exists or the last one ended, so repeated calls do
     * not restart a running one. It slides from 20% to 100% of its own height in 400 ms, six
     * repeats with reverse, making 7 passes or 2800 ms, then hides the pointer. markSkipShown runs
     * on every call.
     */
    private void showSkipPointer() {
        skipPointer.setVisibility(View.VISIBLE);
        if (skipAnimation == null || skipAnimation.hasEnded()) {
            skipAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, 1f
            );
            skipAnimation.setDuration(400);
            skipAnimation.setRepeatCount(6);
            skipAnimation.setRepeatMode(Animation.REVERSE);
            Interpolator interpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
            skipAnimation.setInterpolator(interpolator);
            skipAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideSkipPointer();
                }
            });
            skipPointer.startAnimation(skipAnimation);
        }
        markSkipShown();
    }

    /**
     * Routes clicks by view id. Both result-returning cases finish immediately with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_backImageView:
                hideKeyboard();
                onBackPressed();
                break;
            // Sends an empty string under the shuttle suggest key so the caller can tell this exit
            // apart.
            case R.id.button_suggest:
                Bundle result = new Bundle();
                result.putString("SHUTTLE_SUGGEST_ROUTE", "");
                SearchExitResult data = new SearchExitResult(callerTag, result);
                finishWithResult(data);
                break;
            // Clearing the text fires afterTextChanged, which schedules an empty query and brings
            // back recents.
            case R.id.searchCross:
                searchCross.setVisibility(View.GONE);
                searchEdit.setText("");
                break;
            // The address is whatever the reverse geocode wrote into addressText. Coordinates are
            // added only when a user location is known at tap time.
            case R.id.current_location:
                result = new Bundle();
                result.putString(callerTag, "Current Location");
                result.putSerializable("search_exit_location_origin_type", SearchLocationType.CURRENT);
                result.putString("search_exit_place_address", addressText.getText().toString());
                result.putString("search_exit_address", addressText.getText().toString());
                Location userLocation = appController.getLocationState().getUserLocation();
                if (userLocation != null) {
                    result.putDouble("search_exit_latitude", userLocation.getLatitude());
                    result.putDouble("search_exit_longitude", userLocation.getLongitude());
                }
                data = new SearchExitResult(callerTag, result);
                finishWithResult(data);
                break;
            case R.id.skip_text:
                onSkipClicked();
                break;
            // In offline-search mode the box is not clickable, so this check runs in normal mode
            // only.
            case R.id.searchEdit:
                if (!com.lorvinor.customer.utils.StringUtils.isConnected(getApplicationContext()))
                    showOfflineState();
                break;
        }
    }

    /**
     * The progress dialog is dismissed and cleared here only when it is showing. Both dialogs then go
     * to dismissAll.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // dialogHelper is not part of the dismissAll list, so it is closed here on its own.
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
        com.lorvinor.customer.utils.StringUtils.dismissAll(
                new ArrayList<Dialog>(Arrays.asList(new AlertDialog[]{progressDialog, errorDialog}))
        );
        super.onDestroy();
    }

    /**
     * EventBus reports only changes, so the connection state is checked again each time the screen
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (com.lorvinor.customer.utils.StringUtils.isConnected(getApplicationContext()))
            showSearchList();
        else
            showOfflineState();
    }

    /**
     * The caller receives RESULT_OK with an empty bundle under callerTag, the same shape
     * onGeocodeFailed sends.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.track("Search cancelled");
        hideKeyboard();
        SearchExitResult data = new SearchExitResult(callerTag, new Bundle());
        finishWithResult(data);
    }

    private void onSkipClicked() {
        trackSkipTapped();
        sendSkipResult();
    }

    private void trackSkipTapped() {
        AnalyticsTracker.track("Skip Tapped");
    }

    /**
     * apply() writes asynchronously; the in-memory preference reads as true at once for
     * shouldShowSkipPointer.
     */
    private void markSkipShown() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.edit().putBoolean("is_skip_drop_shown", true).apply();
    }

    /**
     * The bar's visibility follows shouldShowBottomLayout. When it is shown, the pointer animates
     * only for a skip offer not seen before.
     */
    private void updateBottomLayout(boolean showSkip) {
        if (shouldShowBottomLayout(showSkip)) {
            bottomLayout.setVisibility(View.VISIBLE);
            // Show the animated skip pointer the first time skip is offered
            if (showSkip && shouldShowSkipPointer()) {
                showSkipPointer();
            } else {
                // keep the pointer while its animation is still running
                if (!(showSkip && skipAnimation != null && !skipAnimation.hasEnded())) {
                    hideSkipPointer();
                }
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
            hideSkipPointer();
        }
    }

    /**
     * Needs fromRideNow and skipDropMode. OPTIONAL mode shows the bar for any showSkip, while
     * MANDATORY shows it only when showSkip is true, which searchCallback passes for a typed query
     * with zero places. For example, "mandatory" with showSkip false returns false.
     */
    private boolean shouldShowBottomLayout(boolean showSkip) {
        return fromRideNow && (skipDropMode && StringUtils.isNotEmpty(dropMode) && DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)
                || skipDropMode && StringUtils.isNotEmpty(dropMode) && DropModes.MANDATORY.name().equalsIgnoreCase(dropMode) && showSkip);
    }

    /**
     * Mode names are matched case-insensitively. For example, ("mandatory", true) gives
     * MANDATORYSKIP and ("optional", false) gives OPTIONAL. An empty or unrecognised mode gives
     * NA.
     */
    public static SkipMode getSkipMode(String dropMode, boolean skipDropMode) {
        if (StringUtils.isNotEmpty(dropMode)) {
            if (skipDropMode && DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
                return SkipMode.SKIP;
            } else if (skipDropMode && DropModes.MANDATORY.name().equalsIgnoreCase(dropMode)) {
                return SkipMode.MANDATORYSKIP;
            } else if (!skipDropMode && DropModes.MANDATORY.name().equalsIgnoreCase(dropMode)) {
                return SkipMode.MANDATORY;
            } else if (!skipDropMode && DropModes.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
                return SkipMode.OPTIONAL;
            }
        }
        return SkipMode.NA;
    }

    /**
     * readSearchData must run first, because setupSearchProviders and the view setup below read
     * the fields it fills. The method ends with an immediate empty-query search that loads
     * recents.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The SearchData is unwrapped with Parceler from the same "search_data" key that
            // finishWithResult later uses for the result.
            readSearchData((SearchData) Parcels.unwrap(args.getParcelable("search_data")));
        } else {
            finish();
        }
        searchHelper = new PlaceLocationResolver(this, this, "SearchQuery");
        setupSearchProviders(adapterList);
        appController = ((OlaApp) getApplication()).getAppComponent();
        appController.getConfig().cabInfoTriggered(false);
        AnalyticsTracker.track("Search");
        // Observing with the activity as owner ties updates to its lifecycle. onChanged reacts
        // only in offline-search mode.
        LocationManager.INSTANCE.currentLocation().observe(this, this);
        AccessibilityUtils.runIfAccessibilityEnabled(() -> AccessibilityUtils.getAccessibilityManager(SearchActivity.this).
                sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)));
        setContentView(R.layout.fragment_search);
        dialogHelper = new DialogHelper2(this);
        searchList = (RecyclerView) findViewById(R.id.searchList);
        // The adapter is given itemListener before it is attached, so every click reaches the
        // selection logic.
        resultAdapter = new SearchResultsAdapter(this, callerTag);
        resultAdapter.setListener(itemListener);
        stubSadError = (ViewStub) findViewById(R.id.stub_sad_error);
        noDropEnteredView = findViewById(R.id.stub_no_drop_entered);
        noSearchResultView = findViewById(R.id.stub_no_search_result);
        shuttleNoResultStub = (ViewStub) findViewById(R.id.stub_no_search_result_shuttle);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        AccessibilityUtils.postFocusEvent(searchEdit);
        searchCross = (TextView) findViewById(R.id.searchCross);
        titleBarLayout = (FrameLayout) findViewById(R.id.titleBarLayout);
        searchTitleText = (TextView) findViewById(R.id.tv_searchTitle);
        loaderView = (NoCabsView) findViewById(in.dortarix.hypersdk.R.id.loader);
        fullScreenProgressBar = (RelativeLayout) findViewById(R.id.full_screen_progress_bar);
        searchProgressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        ImageView backImageView = (ImageView) findViewById(R.id.search_backImageView);
        AccessibilityUtils.setAccessibilityDescriptionRes(backImageView, R.string.accessibility_back_button);
        currentLocationLayout = (RelativeLayout) findViewById(R.id.current_location);
        addressText = (TextView) currentLocationLayout.findViewById(R.id.address_text);
        mainSearchLayout = (RelativeLayout) findViewById(R.id.main_search_layout);
        shuttleNoResultStub.setOnInflateListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        skipPointer = (ImageView) findViewById(R.id.skip_pointer);
        noResultMsgText = (TextView) findViewById(R.id.no_result_msg_txt);
        emptySearchHeadingText = (TextView) findViewById(R.id.txtEmptySearchHeading);
        noDropText = (TextView) findViewById(R.id.txtNoDropEneteredText);
        noDropHeadingText = (TextView) findViewById(R.id.txtNoDropEneteredTitle);
        skipHelpText = (TextView) findViewById(R.id.skip_help_text);
        skipText = (TextView) findViewById(R.id.skip_text);
        locationButton = (ImageView) findViewById(R.id.location_button);
        skipText.setOnClickListener(this);
        searchList.setAdapter(resultAdapter);
        searchList.setLayoutManager(createLayoutManager());
        searchList.setOnTouchListener(touchListener);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // showOfflineState does nothing when searchOffline is set, so this check affects only the
        // normal search mode.
        if (!com.lorvinor.customer.utils.StringUtils.isConnected(getApplicationContext()))
            showOfflineState();

        if (searchOffline) {
            setOfflineMode();
        } else {
            setupSearchInput();
            searchCross.setOnClickListener(this);
            // Stays visible until the first setLayoutState call hides it, normally when the
            // initial search returns.
            fullScreenProgressBar.setVisibility(View.VISIBLE);
            if ("DROP".equals(pickupDropTag))
                AnalyticsTracker.track("Drop Search initiated");
        }

        currentLocationLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        if (showCurrentLocation) {
            currentLocationLayout.setVisibility(View.VISIBLE);
            requestCurrentAddress();
        } else {
            currentLocationLayout.setVisibility(View.GONE);
        }
        // Must come before applySearchConfig, which reads skipText to decide whether to set the
        // help text.
        skipText.setText(getSkipDropText());
        applySearchConfig();
        if (StringUtils.isNotEmpty(title)) {
            titleBarLayout.setVisibility(View.VISIBLE);
            searchTitleText.setText(title);
        }

        // Initial state with no skip offer. OPTIONAL drop mode can already show the bar, without
        // the pointer.
        updateBottomLayout(false);
        scheduleSearch("", 0, false);
    }

    /**
     * Created once and reused. setCancelable(false) keeps back presses from dismissing it while a
     * selection or delete is running.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminateDrawable(
                    ContextCompat.getDrawable(this, R.drawable.custom_progress_background));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Cancels in-flight requests and any queued query before posting. At most one query is pending
     * at a time, and the delay is in milliseconds.
     */
    private void scheduleSearch(String query, long delay, boolean shouldMarkUserActive) {
        appController.cancelRequests(SEARCH_LOG_TAG);
        searchHandler.removeMessages(MSG_QUERY_SEARCH_API);
        Message msg = searchHandler.obtainMessage(MSG_QUERY_SEARCH_API);
        msg.obj = query;
        msg.arg1 = shouldMarkUserActive ? 1 : 0;
        searchHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Clears the progress bar so it is not left spinning when the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchProgressBar.setVisibility(View.GONE);
    }


    protected void trackItemSelected(String source) {
        Map<String, String> map = new HashMap<>();
        map.put("Item source", source);
        AnalyticsTracker.trackWithProperties("Search item selected", map);
    }

    /**
     * For item clicks, favouriteHelper may consume the click first. Favourite types exit directly
     * with their stored coordinates, and anything else is queued for resolution on uiHandler.
     */
    private SearchResultsAdapter.ItemListener itemListener =
            new SearchResultsAdapter.ItemListener() {

                @Override
                public void onFavouriteClicked(PlaceSuggestion place) {
                    if (favouriteHelper != null && favouriteHelper.consumeFavouriteClick(place, callerTag)) {
                        return;
                    }
                    LatLng location = new LatLng(place.getLat(), place.getLng());
                    selectPlace(location, place, true);
                }

                @Override
                public void onItemClicked(PlaceSuggestion place) {
                    if (place == null) {
                        return;
                    }
                    if (favouriteHelper != null && favouriteHelper.consumeItemClick(place, callerTag)) {
                        return;
                    }
                    if (isFavouriteType(place.getType())) {
                        exitWithFavourite(place);
                    } else {
                        postPlaceSelection(place);
                    }
                }

                @Override
                public String getSearchQuery() {
                    return searchQuery;
                }

                @Override
                public void onItemAction(int index, int viewId, int itemId, String location) {
                    // Only the delete view is handled, and only with connectivity. The int item id
                    // is widened to the long the delete request takes.
                    if (viewId == R.id.delete) {
                        if (com.lorvinor.customer.utils.StringUtils.isConnected(SearchActivity.this)) {
                            confirmDeleteFavourite((long) itemId, location);
                        } else {
                            showErrorDialog(getString(R.string.failure_header_uh_oh),
                                    getString(R.string.no_internet_dialog_text),
                                    getString(R.string.ok));
                        }
                    }
                }
            };

    /**
     * Case-insensitive test for the three saved-place types.
     */
    private boolean isFavouriteType(String type) {
        return "HOME".equalsIgnoreCase(type) || "WORK".equalsIgnoreCase(type) || "OTHER".equalsIgnoreCase(type);
    }

    /**
     * Finishes straight away with the favourite's stored coordinates, with no geocoding and no
     * progress dialog.
     */
    private void exitWithFavourite(PlaceSuggestion place) {
        Bundle results = new Bundle();
        results.putString(" search_exit_id", String.valueOf(place.getId()));
        results.putDouble("search_exit_latitude", place.getLat());
        results.putDouble("search_exit_longitude", place.getLng());
        results.putString("search_exit_address", place.getAddress());
        results.putString("search_exit_fav_name", place.getName());
        results.putSerializable("search_exit_location_origin_type", SearchLocationType.FAVOURITES);
        String resultType = "";
        // The cases match exact upper-case type strings. Any other spelling leaves resultType
        // empty.
        switch (place.getType()) {
            case "HOME":
                resultType = "CUSTOM_SEARCH_FAVOURITES_HOME";
                break;
            case "OTHER":
                resultType = "CUSTOM_SEARCH_FAVOURITES_OTHER";
                break;
            case "WORK":
                resultType = "CUSTOM_SEARCH_FAVOURITES_WORK";
                break;
        }
        // List position and a Recent-Favourite or Favourite label are added only on the
        // empty-query screen, where recents are listed.
        if (TextUtils.isEmpty(searchQuery)) {
            String type = place.itemType.equals("RecentList") ? "Recent-Favourite" : "Favourite";
            results.putInt("selected_item_index", place.listIndex);
            results.putString("selected_item_type", type);
        }

        results.putBoolean(" search_exit_fav_location", true);
        results.putString("search_exit_result_type", resultType);
        results.putString("search_exit_recent_type", place.recentType);
        results.putString("search_exit_uid", place.uid);
        results.putString("search_exit_score", place.score);
        results.putString("search_exit_api_version", place.apiVersion);
        results.putString(" search_exit_place_id", place.getPlaceId());

        SearchExitResult data = new SearchExitResult(callerTag, results);
        finishWithResult(data);
    }

    /**
     * Builds one provider per recognised byte code (8, 0, 3, 4), passing its array position as the
     * index. Unknown codes are ignored, and a null array builds nothing.
     */
    private void setupSearchProviders(byte[] strategy) {
        if (strategy != null) {
            for (byte index = 0; index < strategy.length; index++) {
                // Checked inside the loop, so an empty headerMap skips every code, including 8,
                // which leaves favouriteHelper null.
                if (!StringUtils.hasItems(headerMap)) {
                    continue;
                }
                switch (strategy[index]) {
                    case 8:
                        favouriteHelper = new SearchSuggestionHelper(this, this);
                        break;
                    case 0:
                        Item<RouteModel, Object> routeProvider =
                                new ShuttleRouteItem(this, null, this, index, callerTag, headerMap.get((byte) 0));
                        routeProvider.setListener(this);
                        searchProviders.add(routeProvider);
                        break;
                    case 3:
                        Item<StopModel, Object> stopProvider =
                                new ShuttleSuggestionItem(this, null, this, index, callerTag, headerMap.get((byte) 3));
                        stopProvider.setListener(this);
                        searchProviders.add(stopProvider);
                        break;
                    case 4:
                        Item<StopModel, Object> lineProvider =
                                new ShuttleStopItem(this, this, index, headerMap.get((byte) 4), callerTag);
                        lineProvider.setListener(this);
                        searchProviders.add(lineProvider);
                        break;
                }
            }
        }

    }

    /**
     * Both messages go to uiHandler in order, so the progress dialog appears before resolution.
     * Removing a queued MSG_RESOLVE_PLACE means a second quick tap replaces the first.
     */
    private void postPlaceSelection(PlaceSuggestion place) {
        uiHandler.removeMessages(LAYOUT_PROGRESS_ENABLED);
        Message msg = uiHandler.obtainMessage(LAYOUT_PROGRESS_ENABLED);
        uiHandler.sendMessage(msg);
        uiHandler.removeMessages(MSG_RESOLVE_PLACE);
        msg = uiHandler.obtainMessage(MSG_RESOLVE_PLACE);
        msg.obj = place;
        uiHandler.sendMessage(msg);
    }

    /**
     * Copies every launch option into fields. selectedCategory is static, so this also changes
     * what getCategoryId returns elsewhere.
     */
    private void readSearchData(SearchData searchData) {
        latitude = searchData.latitude;
        longitude = searchData.longitude;
        title = searchData.title;
        hint = searchData.hint;
        noResultText = searchData.noResultText;
        showHomeWork = searchData.showHomeWork;
        showCurrentLocation = searchData.showCurrentLocation;
        searchOffline = searchData.searchOffline;
        adapterList = searchData.adapterList;
        headerMap = searchData.header;
        callerTag = searchData.callerTag;
        pickupDropTag = searchData.tag;
        selectedCategory = searchData.categoryId;
        continueOnFailure = searchData.continueOnFailure;
        dropMode = searchData.dropMode;
        skipDropMode = searchData.skipDropMode;
        fromRideNow = searchData.isSearchFromRideNow;
        cachingEnabled = searchData.caching;
    }

    /**
     * Fills the location placeholder of the confirmation text with the place name. YES shows the
     * spinner and starts the delete, whose outcome arrives in deleteCallback.
     */
    private void confirmDeleteFavourite(long relId, String name) {
        if (isFinishing()) {
            return;
        }
        Phrase formatter = Phrase.from(getString(R.string.delete_favourite_dialog_text));
        formatter.put("location", name);
        String message = formatter.format().toString();
        dialogHelper.showDialog(getString(R.string.delete_fav), message, getString(R.string.text_yes_caps), getString(R.string.text_no_caps));
        dialogHelper.setListener(new DialogHelper2.DialogListener() {

            @Override
            public void onPositiveClick() {
                showProgressDialog();
                appController.deleteFavourite(new WeakReference<ResultCallback>(deleteCallback), relId, SEARCH_LOG_TAG);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Formats each non-empty item through the bullet template and concatenates them. It then
     * removes the final character of the whole text, which is the last character of the last
     * formatted item.
     */
    private String joinBulletList(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (StringUtils.isNotEmpty(item)) {
                Phrase formatter = Phrase.from(getString(R.string.text_with_bullet));
                formatter.put("arg_one", item);
                builder.append(formatter.format().toString());
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Only offline-search mode reacts. It re-runs setOfflineMode so the current-location option
     * can appear once a location exists.
     */
    @Override
    public void onChanged(Location location) {
        if (searchOffline) {
            setOfflineMode();
            currentLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * favouriteHelper may take over the selection. Otherwise analytics are sent, a progress hide
     * is queued and the exit bundle is built and delivered, which finishes the screen.
     */
    public void selectPlace(LatLng data, PlaceSuggestion place, boolean isGooglePlace) {
        Map<String, String> map = new HashMap<>();
        if (favouriteHelper != null && favouriteHelper.consumePlaceSelection(place, callerTag)) {
            return;
        }
        if ("RECENT".equalsIgnoreCase(place.getType())) {
            // The index is the item's position in the adapter, as reported by getItemPosition.
            map.put("index of recent item", String.valueOf(getRecentIndex(place)));
            map.put("Short Name of selected item", place.getName());
            map.put("Long Name of selected item", place.getAddress());
            AnalyticsTracker.trackWithProperties("Share Drop Recent Selected", map);
        } else {
            map.put("Short Name of selected item", place.getName());
            map.put("Long Name of selected item", place.getAddress());
            AnalyticsTracker.trackWithProperties("Share Drop Recent Not Selected", map);
        }
        // The hide is queued on uiHandler, while deliverResult finishes the activity right after,
        // within this call.
        uiHandler.removeMessages(LAYOUT_PROGRESS_DISABLED);
        Message msg = uiHandler.obtainMessage(LAYOUT_PROGRESS_DISABLED);
        uiHandler.sendMessage(msg);
        Bundle results = new Bundle();
        results.putDouble("search_exit_latitude", data.latitude);
        results.putDouble("search_exit_longitude", data.longitude);
        results.putString("search_exit_place_name", place.getName());
        results.putString("search_exit_place_address", place.getAddress());
        results.putString(" search_exit_place_ref", place.getReference());
        results.putString(" search_exit_id", place.getId());
        // The flag name differs from the parameter name; it carries true only for
        // onFavouriteClicked and for callers passing true through onPlaceSelected.
        results.putBoolean("search_exit_is_fav_clicked", isGooglePlace);
        results.putStringArray("search_exit_place_types", place.getTypes());
        results.putString("search_exit_place_type", place.placeType);
        if (place.suggest != null) {
            results.putDouble("search_exit_suggest_latitude", place.suggest.lat);
            results.putDouble("search_exit_suggest_longitude", place.suggest.lng);
            results.putBoolean("search_promt_favourite", place.suggest.prompt);
        }
        String resultType = "";
        SearchLocationType searchLocationType = SearchLocationType.GOOGLE;

        String address = "";
        // Favourite types use the address alone. Other places get "name, address" when a name
        // exists, for example "Cafe, MG Road", or just "MG Road" when the name is empty.
        StringBuilder addressBuilder = new StringBuilder(address);
        if ("HOME".equalsIgnoreCase(place.getType()) ||
                "WORK".equalsIgnoreCase(place.getType()) ||
                "OTHER".equalsIgnoreCase(place.getType())) {
            addressBuilder.append(place.getAddress());
            results.putString("search_exit_fav_name", place.getName());
            results.putBoolean(" search_exit_fav_location", true);
        } else {
            if (StringUtils.isNotEmpty(place.getName())) {
                addressBuilder.append(place.getName());
                addressBuilder.append(", ");
            }
            addressBuilder.append(place.getAddress());
        }
        results.putString("search_exit_address", addressBuilder.toString());

        // Types not listed here keep the GOOGLE origin and an empty resultType.
        switch (place.getType()) {
            case "RECENT":
                searchLocationType = SearchLocationType.RECENTS;
                resultType = "CUSTOM_SEARCH_PREFERRED";
                break;

            case "PLACES":
                searchLocationType = SearchLocationType.GOOGLE;
                resultType = "CUSTOM_SEARCH_GOOGLE";
                break;
            case "HOME":
                searchLocationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_HOME";
                break;
            case "OTHER":
                searchLocationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_OTHER";
                break;
            case "WORK":
                searchLocationType = SearchLocationType.FAVOURITES;
                resultType = "CUSTOM_SEARCH_FAVOURITES_WORK";
                break;
        }

        // The Recent-Recent label is added only for a recent picked from the recents list on the
        // empty-query screen with a known list index.
        if (TextUtils.isEmpty(searchQuery) && "RECENT".equals(place.getType()) &&
                "RecentList".equals(place.itemType) && place.listIndex != null) {
            results.putString("selected_item_type", "Recent-Recent");
        }
        // -1 stands for no known list position; the same convention is used for
        // search_exit_result_index below.
        results.putInt("selected_item_index", place.listIndex != null ? place.listIndex : -1);

        results.putString("search_exit_result_type", resultType);
        results.putSerializable("search_exit_location_origin_type", searchLocationType);
        if (place.getIndex() != null) {
            results.putInt("search_exit_result_index", place.getIndex());
        } else {
            results.putInt("search_exit_result_index", -1);
        }
        results.putString("search_exit_recent_type", place.recentType);
        results.putString("search_exit_uid", place.uid);
        results.putString("search_exit_score", place.score);
        results.putString("search_exit_api_version", place.apiVersion);
        results.putString(" search_exit_place_id", place.getPlaceId());
        results.putString("query_text", searchQuery);
        results.putString("pickup_drop_tag", pickupDropTag);
        deliverResult(new SearchExitResult(callerTag, results));

    }

    private int getRecentIndex(PlaceSuggestion place) {
        return resultAdapter.getItemPosition(place);
    }

    /**
     * The result is wrapped with Parceler under "search_data" and always sent with RESULT_OK,
     * followed by finish().
     */
    private void finishWithResult(SearchExitResult data) {
        Intent intent = new Intent();
        intent.putExtra("search_data", Parcels.wrap(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The resolved coordinates are written back onto the suggestion so the bundle built by
     * selectPlace carries them.
     */
    public void onPlaceGeocoded(LatLng latLng, PlaceSuggestion address) {
        address.setLat(latLng.latitude);
        address.setLng(latLng.longitude);
        selectPlace(latLng, address, false);
    }

    /**
     * Asks the adapter to redraw from whatever results it currently holds.
     */
    public void notifyResultsChanged() {
        resultAdapter.refresh();
    }

    // ---- The search screen's callbacks (SearchRequestListener, SearchCallback,
    // ---- PlaceSelectionListener, NavigationCallbacks) by their names in this screen.

    @Override
    public void handleViewState(int viewState, Object object) {
        // viewState takes the layout codes declared at the top of the class.
        setLayoutState(viewState, object);
    }

    @Override
    public void refreshAdapter() {
        notifyResultsChanged();
    }

    @Override
    public void showLoading() {
        // Goes through uiHandler, so helpers may call this from any thread.
        postShowProgress();
    }

    @Override
    public void hideLoading() {
        postHideProgress();
    }

    @Override
    public void requestSearch() {
        // Resends the stored searchQuery with no delay and without the progress bar.
        retrySearch();
    }

    @Override
    public void showOkDialog(String header, String message, String button) {
        showErrorDialog(header, message, button);
    }

    @Override
    public void onLocationResolved(LatLng latLng, PlaceSuggestion place) {
        // The success path of place resolution, leading to selectPlace and finishing.
        onPlaceGeocoded(latLng, place);
    }

    @Override
    public void onLocationFailed() {
        // The failure path ends the screen with an empty result bundle.
        onGeocodeFailed();
    }

    @Override
    public void onPlaceSelected(LatLng latLng, PlaceSuggestion place, boolean isFavouriteClicked) {
        selectPlace(latLng, place, isFavouriteClicked);
    }

    @Override
    public void forwardExitResult(SearchExitResult result) {
        // The same isFinishing guard applies, so a result forwarded after finishing is dropped.
        deliverResult(result);
    }
}
