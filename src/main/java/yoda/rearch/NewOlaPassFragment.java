/*
 * Shows a pass landing screen for one city. Creating the view sends a landing request. Its
 * callback fills in the city spinner, an optional one-time alert, the pass-type list, an intro
 * block with description points and an offer, and a pager of subscribed or recommended passes.
 * When the response says no passes are available, an empty-state panel is shown instead. From
 * there, user actions branch out: a new city in the spinner re-fetches, while pass types and
 * flow-"A" recommended passes open a choose fragment in a child container. Other recommended
 * passes open a buy screen, and subscribed passes or the history views open screens whose result
 * 1001 triggers a re-fetch. landingPage holds the latest response and is read by the click and
 * analytics handlers, and a deep link read in onCreate is acted on after a render that has passes.
 */
package yoda.rearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtatix.network.ResponseCallback;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.OlaPassHomeResponse;
import com.lorvinor.customer.model.olapass.PackagesAlertInfo;
import com.lorvinor.customer.model.olapass.CityInfo;
import com.lorvinor.customer.model.olapass.PassIntro;
import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.model.olapass.PassTypesInfo;
import com.lorvinor.customer.model.olapass.PassesData;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.olapass.ui.ChooseOlaPassFragment;
import com.lorvinor.customer.olapass.ui.OlaPassBuyActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassDetailsActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHistoryActivity;
import com.lorvinor.customer.olapass.ui.adapters.PassPointsAdapter;
import com.lorvinor.customer.olapass.ui.adapters.PassTypesAdapter;
import com.lorvinor.customer.olapass.ui.adapters.RecommendedPassesAdapter;
import com.lorvinor.customer.olapass.ui.adapters.SubscribedPassesAdapter;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.progress.dialog.LoadingDialog;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.model.olapass.FareInfo;
import yoda.model.olapass.IconUrlDetails;
import yoda.analytics.AnalyticsTracker;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.Insets;
import yoda.utils.ValidationUtils;

/**
 * Implements the listener interfaces of its own adapters and of the pager, so item clicks and page
 * changes come back to this fragment; the view fields below are bound in onCreateView and are null
 * before it runs.
 */
public class NewOlaPassFragment extends BaseFragment implements View.OnClickListener, PassTypesAdapter.Listener,
        RecommendedPassesAdapter.Listener, SubscribedPassesAdapter.Listener,
        ViewPager.OnPageChangeListener {

    private AppComponent appSession;
    /**
     * Replaced by the response's list in updateLandingPage; the spinner adapter keeps the list it
     * was built with, so refreshCitySpinner copies entries into the adapter rather than handing it
     * the new list.
     */
    private ArrayList<String> cityList = new ArrayList<>();
    private CitySpinnerAdapter citySpinnerAdapter;
    private String selectedCity;
    /**
     * Position of selectedCity within cityList; it is 0 when the selected city was missing from
     * the list and had to be inserted at the front.
     */
    private int selectedCityIndex = 0;
    private DialogHelper2 alertDialog;
    private ImageView historyView;
    private String entryPage;
    private OlaPassService passService;
    private LoadingDialog loadingIndicator;
    private ViewPager passPager;
    private RecyclerView passTypesRecycler;
    private PassTypesAdapter passTypeAdapter;
    private RecyclerView descPointsRecycler;
    private Spinner citySpinner;
    private RecommendedPassesAdapter recommendedAdapter;
    private NetworkImageView offerImage;
    private TextView offerText;
    private SubscribedPassesAdapter subscribedAdapter;
    private ScrollView mainLayoutView;
    private RelativeLayout passDescriptionLayout;
    private PassPointsAdapter descPointsAdapter;
    private TextView introTitleView, introSubTitleView, passTypeHeaderText, passDetailsHeaderText, headerText;
    private TextView seeAllView, emptyPassText, emptyPassHeader;
    private LinearLayout noPassesLayout;
    private RelativeLayout offerLayout;
    private LinearLayout passTypesLayout;
    private RelativeLayout passDetailsLayout;
    private Toolbar toolbar;
    private ImageLoader imageLoader;

    /**
     * Handles landing-page responses; the isAdded checks return early because a reply can arrive
     * after the fragment is detached, when getActivity and string resources are no longer usable.
     */
    private ResponseCallback<OlaPassHomeResponse, HttpsErrorCodes> passesCallback =
            new ResponseCallback<OlaPassHomeResponse, HttpsErrorCodes>() {
                @Override
                public void onFailure(Throwable error, HttpsErrorCodes errResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    // The indicator shown by fetchRecommendedPasses is hidden on both paths before
                    // anything else is shown.
                    loadingIndicator.hide();
                    // A server error body supplies its own header and text; without one the
                    // generic failure strings are used, and in both cases OK on the dialog backs
                    // out of the screen.
                    if (errResponse != null) {
                        showErrorDialog(errResponse.getHeader(), errResponse.getText());
                    } else {
                        showErrorDialog(getActivity().getResources().getString(R.string.generic_failure_header)
                                , getActivity().getResources().getString(R.string.generic_failure_desc));
                    }
                }

                @Override
                public void onSuccess(OlaPassHomeResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    loadingIndicator.hide();
                    updateLandingPage(response);
                }
            };
    private OlaPassHomeResponse landingPage;
    /**
     * Handles the package lookup started by a buy_pass deep link; unlike passesCallback, a failure
     * only shows an alert and leaves the screen open.
     */
    private ResponseCallback<PackageDetails, HttpsErrorCodes> packageCallback = new ResponseCallback<PackageDetails, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errResponse) {
            if (!isAdded()) {
                return;
            }
            loadingIndicator.hide();
            if (errResponse != null) {
                alertDialog.show(errResponse.getHeader(), errResponse.getText(), getString(R.string.ok));
            } else {
                alertDialog.show(getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc), getString(R.string.ok));
            }
        }

        @Override
        public void onSuccess(PackageDetails response) {
            if (!isAdded()) {
                return;
            }
            loadingIndicator.hide();
            // The buy screen gets the city from the package when it has one, else the city
            // currently selected in the spinner.
            if (response != null) {
                openBuyActivity(response, false, false,
                        ValidationUtils.isNotEmpty(response.city) ? response.city : selectedCity);
            }
        }
    };
    /**
     * Registered as both the selection and the touch listener of the city spinner, because a
     * Spinner also reports selections made by setSelection and by attaching an adapter.
     */
    private CitySpinnerListener spinnerListener = new CitySpinnerListener() {
        // set by a touch so that only selections made by the user are handled
        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The flag is cleared on the first selection after a touch, so the setSelection in
            // refreshCitySpinner after the resulting re-fetch does not trigger another request.
            if (touched) {
                touched = false;
                String selectedName = parent.getItemAtPosition(position).toString();
                // Only a change to a different city is acted on; for example, current city "A" and
                // pick "B" tracks A to B, sets selectedCity to "B" and requests passes for "B",
                // while picking "A" again does nothing.
                if (parent.getItemAtPosition(position) != null && ValidationUtils.isNotEmpty(selectedCity)
                        && !selectedCity.equals(selectedName)) {
                    trackCityChanged(selectedCity, selectedName);
                    selectedCity = selectedName;
                    fetchRecommendedPasses();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            // Returning false leaves the touch unconsumed so the spinner still opens its
            // drop-down.
            return false;
        }
    };

    /**
     * Uses request code 1000, shared with subscribed pass details, so onActivityResult re-fetches
     * after either screen returns result 1001.
     */
    private void openHistoryActivity(String source) {
        Intent i = new Intent(getActivity(), OlaPassHistoryActivity.class);
        i.putExtra("entry_point", source);
        startActivityForResult(i, 1000);
    }

    /**
     * Needs landingPage to be non-null; its only caller, updateLandingPage, checks that first.
     * Values that end up empty are sent as "NA".
     */
    private void trackLandingPageShown() {
        HashMap<String, String> properties = new HashMap<>();
        StringBuilder recommendedPasses = new StringBuilder();
        PassesData recommendedPassesData = landingPage.recommendedPasses();
        if (recommendedPassesData != null && recommendedPassesData.items != null) {
            // Recommended pass types are appended one after another in list order.
            for (int i = 0; i < recommendedPassesData.items.size(); i++) {
                recommendedPasses.append(recommendedPassesData.items.get(i).type);
            }
        }
        properties.put("recommended_pass_shown", recommendedPasses.length() > 0 ? recommendedPasses.toString() : "NA");

        HashMap<String, String> subscribedPass = new HashMap<>();
        PassesData subscribedPassesData = landingPage.subscribedPasses();
        if (subscribedPassesData != null && subscribedPassesData.items != null) {
            for (int i = 0; i < subscribedPassesData.items.size(); i++) {
                String state = subscribedPassesData.items.get(i).passState;
                // Subscribed pass types are grouped by passState and joined with ", " inside a
                // state; for example, active X, active Y and expired Z give active_pass "X, Y",
                // expired_pass "Z" and about_to_expire "NA".
                subscribedPass.put(state, ValidationUtils.isNotEmpty(subscribedPass.get(state))
                        ? String.format("%s, %s", subscribedPass.get(state), subscribedPassesData.items.get(i).packageDetails.passType)
                        : subscribedPassesData.items.get(i).packageDetails.passType);
            }
        }
        String activePass = subscribedPass.get("active");
        String expiredPass = subscribedPass.get("expired");
        String expiringPass = subscribedPass.get("expiring");
        properties.put("active_pass", ValidationUtils.isNotEmpty(activePass) ? activePass : "NA");
        properties.put("expired_pass", ValidationUtils.isNotEmpty(expiredPass) ? expiredPass : "NA");
        properties.put("about_to_expire", ValidationUtils.isNotEmpty(expiringPass) ? expiringPass : "NA");
        AnalyticsTracker.trackEvent("pass_landingpage_shown", properties);
    }

    private void trackCreatePassClicked(String passType) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("pass_type", passType);
        AnalyticsTracker.trackEvent("create_yourownpass_clicked", properties);
    }

    private void markCityChangedDialogShown() {
        CustomerSession.getInstance(getContext()).setCityChangedDialogShown(true);
    }

    /**
     * The dp value is doubled before it is converted to pixels and truncated to an int; for
     * example, 8 dp at a density of 2.0 becomes 16 dp, or 32 px.
     */
    private void setViewPagerMargin(int dpPageMargin) {
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpPageMargin * 2,
                getResources().getDisplayMetrics());
        passPager.setPageMargin(pageMarginPx);
    }

    private boolean hasAlertContent(String heading, String description) {
        return ValidationUtils.isNotEmpty(heading) && ValidationUtils.isNotEmpty(description);
    }

    /**
     * Without landing data the screen has nothing to show, so OK on this dialog triggers a back
     * press, and only while the fragment is still added.
     */
    private void showErrorDialog(String header, String text) {
        DialogHelper2 noConnectionAlert = alertDialog;
        noConnectionAlert.show(header, text,
                getString(R.string.ok));
        noConnectionAlert.setOnOkClickListener(new DialogHelper2.OkListener() {
            @Override
            public void onOk() {
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void trackCityChanged(String oldCity, String newCity) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("current_city", oldCity);
        properties.put("changed_city", newCity);
        AnalyticsTracker.trackEvent("pass_landingpage_city_changed", properties);
    }

    /**
     * Gets the service lazily on first use. The city is sent as an empty string before any
     * response has set selectedCity, and lat/lng are sent as "0.0" when user info or its location
     * is missing. The loading indicator is shown after enqueueing and is hidden by passesCallback.
     */
    private void fetchRecommendedPasses() {
        if (passService == null) {
            passService = appSession.getService(OlaPassService.class);
        }
        Map<String, String> params = new HashMap<>();
        params.put("city", selectedCity == null ? "" : selectedCity);
        if (appSession.getUserInfo() == null || appSession.getUserInfo().getUserLocation() == null) {
            params.put("user_lat", String.valueOf(0.0));
            params.put("user_lng", String.valueOf(0.0));
        } else {
            params.put("user_lat", String.valueOf(appSession.getUserInfo().getUserLocation().getLatitude()));
            params.put("user_lng", String.valueOf(appSession.getUserInfo().getUserLocation().getLongitude()));
        }
        passService.getActiveRecommendedPasses(params).enqueue("v1/ola_pass/active_recommend_passes", passesCallback);
        loadingIndicator.show();
    }

    /**
     * Acts on the secondary page read in onCreate. "buy_pass" with a package_id fetches that
     * package and then opens the buy screen. "package_list" with a pass_type opens the choose
     * fragment for the link's city, or for selectedCity when the link has none.
     */
    private void handleDeeplink() {

        if (entryPage == null) {
            return;
        }
        switch (entryPage) {
            case "buy_pass": {
                String packageId = appSession.getDeepLinkInfo().getData().getQueryParameter("package_id");
                if (ValidationUtils.isNotEmpty(packageId)) {
                    fetchPackageDetails(packageId);
                }
                break;
            }
            case "package_list": {
                String passType = appSession.getDeepLinkInfo().getData().getQueryParameter("pass_type");
                String cityName = appSession.getDeepLinkInfo().getData().getQueryParameter("city");

                if (ValidationUtils.isNotEmpty(passType)) {
                    showChooseFragment(passType, !ValidationUtils.isNotEmpty(cityName) ? selectedCity : cityName, "deeplink");
                }
                break;
            }
        }
        // Cleared after any value, handled or not, so later renders after a re-fetch do not repeat
        // the deep link action.
        entryPage = null;
    }

    /**
     * Builds a new adapter each time and installs it on the pager, so the identity check in
     * scrollToPage always compares against the adapter being shown.
     */
    private void showRecommendedPasses() {
        PassesData recommendedPasses = landingPage.recommendedPasses();
        if (recommendedPasses != null && recommendedPasses.items != null && recommendedPasses.items.size() > 0) {
            seeAllView.setVisibility(View.GONE);
            passDetailsLayout.setVisibility(View.VISIBLE);
            // With pass cards shown, the pass-type block gets a small top padding; when the cards
            // are hidden it gets the larger margin instead.
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_micro_small), 0, 0);
            recommendedAdapter = new RecommendedPassesAdapter(getContext(), NewOlaPassFragment.this);
            passPager.setAdapter(recommendedAdapter);
            recommendedAdapter.setItems(recommendedPasses.items);
            recommendedAdapter.notifyDataSetChanged();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }
        // Falls back to the default recommended-passes title when the server sends no header.
        if (recommendedPasses != null && ValidationUtils.isNotEmpty(recommendedPasses.headerText)) {
            passDetailsHeaderText.setText(recommendedPasses.headerText);
        } else {
            passDetailsHeaderText.setText(getResources().getString(R.string.recommended_passes_text));
        }

    }

    /**
     * Same layout as showRecommendedPasses, but see-all is made visible here; when the server
     * sends no header, the header text is left as it was.
     */
    private void showSubscribedPasses() {
        PassesData subscribedPasses = landingPage.subscribedPasses();
        if (subscribedPasses != null && subscribedPasses.items != null && subscribedPasses.items.size() > 0) {
            seeAllView.setVisibility(View.VISIBLE);
            passDetailsLayout.setVisibility(View.VISIBLE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_micro_small), 0, 0);
            subscribedAdapter = new SubscribedPassesAdapter(getContext(), NewOlaPassFragment.this);
            passPager.setAdapter(subscribedAdapter);
            subscribedAdapter.setItems(subscribedPasses.items);
            subscribedAdapter.notifyDataSetChanged();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }
        if (subscribedPasses != null && ValidationUtils.isNotEmpty(subscribedPasses.headerText)) {
            passDetailsHeaderText.setText(subscribedPasses.headerText);
        }
    }

    private boolean isCityChangedDialogShown2() {
        return CustomerSession.getInstance(getContext()).isCityChangedDialogShown();
    }

    /**
     * The adapter starts on the cityList present at this point, which is the initially empty list;
     * updateLandingPage fills it later through refreshCitySpinner.
     */
    private void setupCitySpinner() {
        citySpinnerAdapter = new CitySpinnerAdapter(getContext(),
                R.layout.monthly_report_spinner, cityList);
        citySpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        citySpinner.setOnItemSelectedListener(spinnerListener);
        citySpinner.setOnTouchListener(spinnerListener);
        citySpinner.setAdapter(citySpinnerAdapter);
    }

    /**
     * Lazily gets the service in the same way as fetchRecommendedPasses and shows the loading
     * indicator that packageCallback hides.
     */
    private void fetchPackageDetails(String packageId) {
        if (passService == null)
            passService = appSession.getService(OlaPassService.class);
        Map<String, String> params = new HashMap<>(1);
        params.put("package_id", packageId);
        passService.getPackageDetails(params).enqueue("v1/ola_pass/get_package_details", packageCallback);
        loadingIndicator.show();
    }

    /**
     * Subscribed passes take precedence whenever that object is non-null, even with no items, in
     * which case showSubscribedPasses hides the section and recommended passes are not shown. The
     * pager height differs between the two cases. The offscreen limit of 3 keeps up to three pages
     * on each side of the current one.
     */
    private void setupViewPager() {
        passPager.addOnPageChangeListener(NewOlaPassFragment.this);
        setViewPagerMargin(getResources().getInteger(R.integer.ola_pass_viewpager_margin));
        passPager.setOffscreenPageLimit(3);
        ViewGroup.LayoutParams parms = passPager.getLayoutParams();
        if (landingPage.subscribedPasses() != null) {
            parms.height = (int) getResources().getDimension(R.dimen.sp_pager_shadow_width);
            passPager.setLayoutParams(parms);
            showSubscribedPasses();
        } else if (landingPage.recommendedPasses() != null) {
            parms.height = (int) getResources().getDimension(R.dimen.margin_155);
            passPager.setLayoutParams(parms);
            showRecommendedPasses();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }
    }

    /**
     * Clears and refills the adapter's own list from cityList, then selects selectedCityIndex; the
     * touch flag in spinnerListener is not set here, so this selection does not fetch again.
     */
    private void refreshCitySpinner(String header) {
        citySpinnerAdapter.clear();
        citySpinnerAdapter.headerText = header;
        citySpinnerAdapter.addAll(cityList.toArray(new String[cityList.size()]));
        citySpinnerAdapter.notifyDataSetChanged();
        citySpinner.setVisibility(View.VISIBLE);
        citySpinner.setSelection(selectedCityIndex);
    }

    /**
     * With no types, the whole pass-type block is hidden; the header is only replaced when the
     * server sends one.
     */
    private void showPassTypes() {
        PassTypesInfo passTypes = landingPage.passTypes();
        if (passTypes != null && passTypes.types != null && passTypes.types.size() > 0) {
            passTypesLayout.setVisibility(View.VISIBLE);
            passTypeAdapter = new PassTypesAdapter(NewOlaPassFragment.this);
            passTypesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            passTypesRecycler.setItemAnimator(new DefaultItemAnimator());
            passTypesRecycler.setAdapter(passTypeAdapter);
            passTypeAdapter.setItems(passTypes.types);
            if (ValidationUtils.isNotEmpty(passTypes.header)) {
                passTypeHeaderText.setText(passTypes.header);
            }
        } else {
            passTypesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The position indexes passTypes.types, the same list given to the adapter in showPassTypes.
     */
    @Override
    public void onPassTypeClicked(int position) {
        PassTypesInfo passTypes = landingPage.passTypes();
        if (passTypes != null) {
            PassTypesInfo.PassType passInfo = passTypes.types.get(position);
            String passType = passInfo.passType;
            showChooseFragment(passType, selectedCity, "create your pass");
            trackCreatePassClicked(passType);
        }
    }

    /**
     * Negative or out-of-range indexes are ignored. Only the adapter the pager currently shows is
     * moved and updated.
     */
    public void scrollToPage(int index) {
        if (passPager != null) {
            if (index >= 0) {
                if (recommendedAdapter != null && passPager.getAdapter() == recommendedAdapter
                        && index < recommendedAdapter.getCount()) {
                    passPager.setCurrentItem(index);
                    // Runs only for an index the current adapter can show, right after the pager
                    // moves there.
                    recommendedAdapter.updateCurrentItem(passPager);
                } else if (subscribedAdapter != null && passPager.getAdapter() == subscribedAdapter
                        && index < subscribedAdapter.getCount()) {
                    passPager.setCurrentItem(index);
                    subscribedAdapter.updateCurrentItem(passPager);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each selected page is passed back through scrollToPage, so the active adapter's
     * updateCurrentItem runs on every page change.
     */
    @Override
    public void onPageSelected(int position) {
        scrollToPage(position);
    }

    /**
     * A flowType of "A", in any case, opens the choose fragment and reports the package fare; any
     * other or missing flowType opens the buy screen directly and reports the final purchase fare.
     */
    @Override
    public void onRecommendedPassClicked(int position) {
        PassesData recommendedPassesData = landingPage.recommendedPasses();
        if (recommendedPassesData != null && recommendedPassesData.items != null && recommendedPassesData.items.size() > 0) {
            PassItems recommendedPass = recommendedPassesData.items.get(position);
            PackageDetails packageDetails = recommendedPass.packageDetails;
            if (ValidationUtils.isNotEmpty(recommendedPassesData.flowType) && "A".equalsIgnoreCase(recommendedPassesData.flowType)) {
                showChooseFragment(packageDetails.passType, selectedCity, "recommended-flow A");
                trackRecommendedClicked(packageDetails, packageDetails.price.packageFare, position);
            } else {
                openBuyActivity(packageDetails, true, false, selectedCity);
                trackRecommendedClicked(packageDetails, packageDetails.price.finalPurchaseFare, position);
            }
        }
    }

    /**
     * Result 1001 from a screen opened with request code 1000 reloads the landing data for the
     * current city.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) {
            fetchRecommendedPasses();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_all_view:
                openHistoryActivity("See All");
                break;
            case R.id.history_view:
                openHistoryActivity("History");
                break;
        }
    }

    /**
     * The deep link target is read here, before any view exists, and kept in entryPage until
     * handleDeeplink consumes it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSession = AppComponent.getInstance(getActivity());
        entryPage = appSession.getDeepLinkInfo().getSecondaryPage(true);
    }

    /**
     * The dialog, the loading indicator and every view used by the callbacks are bound before
     * fetchRecommendedPasses runs, because that call shows the loading indicator at once and its
     * callback touches those views.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ola_pass_home, container, false);
        passPager = view.findViewById(R.id.ola_pass_details);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().close(NewOlaPassFragment.this);
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        alertDialog = new DialogHelper2(getActivity());
        imageLoader = appSession.getImageLoader();
        citySpinner = view.findViewById(R.id.spinner);
        descPointsRecycler = view.findViewById(R.id.pass_desc_points_panel);
        view.findViewById(R.id.menu_devider);
        passTypesRecycler = view.findViewById(R.id.pass_types_view);
        passDetailsLayout = view.findViewById(R.id.pass_details_layout);
        passDetailsHeaderText = view.findViewById(R.id.pass_details_header_text);
        introTitleView = view.findViewById(R.id.title);
        introSubTitleView = view.findViewById(R.id.sub_title);
        passTypeHeaderText = view.findViewById(R.id.pass_type_header_text);
        passTypesLayout = view.findViewById(R.id.pass_types_layout);
        seeAllView = view.findViewById(R.id.see_all_view);
        seeAllView.setOnClickListener(this);
        historyView = view.findViewById(R.id.history_view);
        historyView.setOnClickListener(this);
        passDescriptionLayout = view.findViewById(R.id.pass_description_layout);
        loadingIndicator = new LoadingDialog(getActivity());
        mainLayoutView = view.findViewById(R.id.main_layout_view);
        noPassesLayout = view.findViewById(R.id.no_passes_layout);
        emptyPassHeader = view.findViewById(R.id.empty_pass_header);
        emptyPassText = view.findViewById(R.id.empty_pass_text);
        headerText = view.findViewById(R.id.header);
        offerImage = view.findViewById(R.id.offer_img);
        offerLayout = view.findViewById(R.id.offer_layout);
        offerText = view.findViewById(R.id.offer_text);

        // set the initial spinner view
        setupCitySpinner();
        fetchRecommendedPasses();
        return view;
    }

    /**
     * Top padding is applied only once the view exists, since applyTopPadding does nothing while
     * getView or the insets are null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTopPadding(insets);
    }

    /**
     * Replaces the child container and adds the change to the back stack, so back pops the choose
     * fragment; the same slide animations are used for entering, exiting and popping.
     */
    private void showChooseFragment(String passType, String city, String entryPoint) {
        ChooseOlaPassFragment f = ChooseOlaPassFragment.newInstance(passType, city, entryPoint);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown)
                .replace(R.id.fragment_container, f, ChooseOlaPassFragment.TAG).addToBackStack(null).commit();
    }

    /**
     * Replaces the shared alertDialog with a new instance, so later error dialogs use this one.
     * The CTA falls back to "got it", and the shown flag is recorded so updateLandingPage does not
     * show the alert again while that flag is set.
     */
    private void showAlert(String title, String description, String cta) {
        alertDialog = new DialogHelper2(getContext());
        alertDialog.show(title, description,
                ValidationUtils.isNotEmpty(cta) ? cta : getString(R.string.got_it));
        markCityChangedDialogShown();
    }

    /**
     * Pads the root view by the top inset and asks for a new layout; a null view or null insets
     * leave it unchanged.
     */
    private void applyTopPadding(Insets data) {
        if (getView() != null && data != null) {
            getView().setPadding(0, data.top, 0, 0);
            getView().requestLayout();
        }
    }

    /**
     * The selected item is wrapped with Parceler and opened with request code 1000, so a 1001
     * result from the details screen re-fetches.
     */
    @Override
    public void onSubscribedPassClicked(int position, View view) {
        PassesData subscriedPassesData = landingPage.subscribedPasses();
        if (subscriedPassesData != null && subscriedPassesData.items != null && subscriedPassesData.items.size() > 0) {
            Intent i = new Intent(getActivity(), OlaPassDetailsActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("PARCEL", Parcels.wrap(subscriedPassesData.items.get(position)));
            b.putString("ENTRY_PAGE", "pass landing page");
            i.putExtras(b);
            startActivityForResult(i, 1000);
        }
    }

    /**
     * Stores the response even when it is null; a null response changes nothing on screen.
     */
    private void updateLandingPage(OlaPassHomeResponse response) {
        landingPage = response;
        if (landingPage != null) {
            String header = ValidationUtils.isNotEmpty(landingPage.header())
                    ? landingPage.header()
                    : getString(R.string.share_pass_spinner_header);
            CityInfo cityInfo = landingPage.cityInfo();
            if (cityInfo != null) {
                selectedCity = cityInfo.selectedCity;
                if (cityInfo.cityList != null) {
                    cityList = cityInfo.cityList;
                    // A selected city missing from the list is inserted at its front; for example,
                    // list [B, C] with selected A becomes [A, B, C] with index 0, while selected C
                    // keeps the list and gives index 2.
                    if (cityList.contains(selectedCity)) {
                        selectedCityIndex = cityList.indexOf(cityInfo.selectedCity);
                    } else {
                        selectedCityIndex = 0;
                        cityList.add(0, selectedCity);
                    }
                    refreshCitySpinner(header);
                }
            }
            PackagesAlertInfo alertInfo = landingPage.alertInfo();
            // The alert needs both a title and a text, and it is skipped once the session flag
            // says it has been shown.
            if (!isCityChangedDialogShown2() && alertInfo != null && hasAlertContent(alertInfo.alertTitle, alertInfo.alertText)) {
                showAlert(alertInfo.alertTitle, alertInfo.alertText, alertInfo.alertCta);
            }
            // Without available passes, only the empty-state panel is shown, with server texts or
            // default strings, and no deep link is handled.
            if (landingPage.passAvailable()) {
                noPassesLayout.setVisibility(View.GONE);
                mainLayoutView.setVisibility(View.VISIBLE);
                // An empty base URL is passed to the points adapter when the server sends none.
                String imageBaseUrl = ValidationUtils.isNotEmpty(landingPage.imageBaseUrl())
                        ? landingPage.imageBaseUrl() : "";
                showPassTypes();
                PassIntro passIntro = landingPage.passIntro();
                if (passIntro != null) {
                    passDescriptionLayout.setVisibility(View.VISIBLE);
                    if (ValidationUtils.isNotEmpty(passIntro.introTitle)) {
                        introTitleView.setText(passIntro.introTitle);
                    }
                    if (ValidationUtils.isNotEmpty(passIntro.introSubTitle)) {
                        introSubTitleView.setText(passIntro.introSubTitle);
                    }
                    if (passIntro.iconUrlDetails != null) {
                        descPointsRecycler.setVisibility(View.VISIBLE);
                        descPointsAdapter = new PassPointsAdapter(getContext(), passIntro.iconUrlDetails, imageBaseUrl);
                        descPointsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        descPointsRecycler.setAdapter(descPointsAdapter);
                    } else {
                        descPointsRecycler.setVisibility(View.GONE);
                    }
                    showOffer(passIntro.offerIconUrlDetails);
                } else {
                    passDescriptionLayout.setVisibility(View.GONE);
                }
                // The pager is set up before the deep link is handled, and the deep link runs only
                // on this branch.
                setupViewPager();
                handleDeeplink();
            } else {
                noPassesLayout.setVisibility(View.VISIBLE);
                mainLayoutView.setVisibility(View.GONE);
                emptyPassHeader.setText(ValidationUtils.isNotEmpty(landingPage.noPassHeader()) ? landingPage.noPassHeader() : getString(R.string.coming_soon_text));
                emptyPassText.setText(ValidationUtils.isNotEmpty(landingPage.noPassText()) ? landingPage.noPassText() : getString(R.string.no_passes_city_text));
            }
            // Analytics is sent for both branches, after the screen has been filled in.
            trackLandingPageShown();
        }
    }

    /**
     * A null offer hides the offer block and sends no upsell event; otherwise the image is loaded
     * through the shared Volley ImageLoader.
     */
    private void showOffer(IconUrlDetails offerIconUrlDetails) {
        if (offerIconUrlDetails == null) {
            offerLayout.setVisibility(View.GONE);
            return;
        }
        offerLayout.setVisibility(View.VISIBLE);
        offerImage.setImageUrl(offerIconUrlDetails.iconUrl, imageLoader);
        offerText.setText(offerIconUrlDetails.text);
        // The city reported is the one in the response's city info, falling back to selectedCity.
        trackUpsellShown(landingPage.cityInfo() != null ? landingPage.cityInfo().selectedCity : selectedCity,
                offerIconUrlDetails);
    }

    /**
     * Packs the package with Parceler together with the two flags; the buy screen is started
     * without a request code, so it does not lead to a re-fetch.
     */
    private void openBuyActivity(PackageDetails packageDetails, boolean fromRecommended, boolean fromRenew, String cityName) {
        Intent i = new Intent(getActivity(), OlaPassBuyActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("package_details",
                Parcels.wrap(packageDetails));
        b.putBoolean("from_recommended", fromRecommended);
        b.putBoolean("from_renew", fromRenew);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * The caller picks which fare to report; passTitle is sent as both pass_km and pass_name, and
     * upsell_text is added only when the package has an offer.
     */
    private void trackRecommendedClicked(PackageDetails packageDetails, FareInfo fareInfo, int position) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("pass_km", packageDetails.passTitle);
        properties.put("pass_rides", packageDetails.noOfRides);
        properties.put("pass_type", packageDetails.passType);
        properties.put("pass_price", fareInfo.actualFare);
        properties.put("recommended_position", String.valueOf(position));
        properties.put("pass_name", packageDetails.passTitle);
        properties.put("pass_city", packageDetails.city);
        if (ValidationUtils.isNotNull(packageDetails.offerIconUrlDetails)) {
            properties.put("upsell_text", packageDetails.offerIconUrlDetails.text);
        }
        AnalyticsTracker.trackEvent("recommended_pass_clicked", properties);
    }

    /**
     * upsell_text and discount_value are included only for a non-null offer; the city is always
     * sent.
     */
    private void trackUpsellShown(String city, IconUrlDetails offerDetail) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("pass_city", city);
        if (ValidationUtils.isNotNull(offerDetail)) {
            properties.put("upsell_text", offerDetail.text);
            properties.put("discount_value", offerDetail.discountValue);
        }
        AnalyticsTracker.trackEvent("upsell_shown_op", properties);
    }

    /**
     * Combines touch and selection callbacks so a single object can carry the touched flag used by
     * both.
     */
    private interface CitySpinnerListener extends View.OnTouchListener, AdapterView.OnItemSelectedListener {

    }

    /**
     * Shows the collapsed spinner as a header row and uses ArrayAdapter's default drop-down rows
     * with the drop-down layout set in setupCitySpinner.
     */
    public class CitySpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> cities;
        private String headerText;

        public CitySpinnerAdapter(Context context, int textViewResourceId,
                                  ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            // Kept as the same list the ArrayAdapter holds, so getCount, clear and addAll all see
            // the same entries.
            this.cities = objects;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call instead of reusing convertView, and shows the city
            // at the given position.
            View headerRow = getActivity().getLayoutInflater().inflate(R.layout.layout_olapass_spinner_headerview, parent, false);
            TextView cityName = headerRow.findViewById(R.id.pass_city_name);
            cityName.setText(cities.get(position));
            // The qualified name picks the fragment's header TextView over this adapter's String
            // field of the same name; the default header string is used when no header was set.
            NewOlaPassFragment.this.headerText.setText(ValidationUtils.isNotEmpty(headerText) ? headerText
                    : NewOlaPassFragment.this.getResources().getString(R.string.share_pass_spinner_header));
            return headerRow;
        }
    }
}
