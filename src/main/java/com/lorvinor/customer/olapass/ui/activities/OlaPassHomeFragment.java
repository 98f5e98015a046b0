/*
 * Shows a per-city pass landing screen: a city spinner, an optional intro with bullet points and
 * an offer banner, a list of pass types, and a pager of subscribed or recommended passes, or an
 * empty-state panel when the city has no passes. fetchRecommendedPasses starts the request from
 * onCreateView, and passesCallback hands the reply to bindPasses, which stores it in passData. The
 * click handlers read passData, so they rely on a response having been bound. A spinner city
 * change, or a return with result 1001 from history or details, repeats the request.
 */
package com.lorvinor.customer.olapass.ui.activities;

import android.app.Activity;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.CityInfo;
import com.lorvinor.customer.model.olapass.OlaPassHomeResponse;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PackagesAlertInfo;
import com.lorvinor.customer.model.olapass.PassIntro;
import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.model.olapass.PassTypesInfo;
import com.lorvinor.customer.model.olapass.PassesData;
import com.lorvinor.customer.olapass.ui.ChooseOlaPassFragment;
import com.lorvinor.customer.olapass.ui.OlaPassBuyActivity;
import com.lorvinor.customer.olapass.ui.adapters.PassPointsAdapter;
import com.lorvinor.customer.olapass.ui.adapters.PassTypesAdapter;
import com.lorvinor.customer.olapass.ui.adapters.RecommendedPassesAdapter;
import com.lorvinor.customer.olapass.ui.adapters.SubscribedPassesAdapter;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.progress.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;

import yoda.analytics.Analytics;
import org.parceler.Parcels;
import yoda.model.olapass.FareInfo;
import yoda.model.olapass.IconUrlDetails;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class OlaPassHomeFragment extends Fragment
        implements View.OnClickListener, PassTypesAdapter.Listener, RecommendedPassesAdapter.Listener,
        SubscribedPassesAdapter.Listener, ViewPager.OnPageChangeListener, BackPressListener {

    public enum BottomCardType {
        PLAN,
        PASS,
        RENEW,
        NONE
    }

    /**
     * City names shown in the spinner. bindPasses points this at the response's own list, and
     * showCityList copies its entries into cityAdapter.
     */
    private ArrayList<String> cityList = new ArrayList<>();
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout passTypesLayout;
    private TextView seeAllView;
    private ImageView historyView;
    private OlaPassService requestService;
    private AppComponent appSession;
    private DialogHelper2 dialog;
    private RelativeLayout passDescriptionLayout;
    private RelativeLayout offerLayout;
    private LoadingDialog loader;
    private ScrollView mainScrollView;
    private LinearLayout noPassesLayout;
    private TextView emptyPassHeader;
    private TextView emptyPassText;
    private TextView headerTextView;
    private TextView offerText;
    private NetworkImageView offerImage;
    private ImageLoader imageLoader;
    /**
     * Deep link sub-page, read once in onCreate. handleDeeplink acts on it and then sets it to
     * null, so later refreshes do not repeat the navigation.
     */
    private String secondaryPage;
    /**
     * Set only through newInstance and applied as top padding in onViewCreated. A fragment built
     * any other way gets no inset padding.
     */
    private ScreenInsets topInset;
    private Toolbar toolbar;
    /**
     * City sent with each home request. It is null until the first response sets it from cityInfo,
     * and after that only a touched spinner selection changes it. Deep links and the package
     * callback also use it as their fallback city.
     */
    private String selectedCity;
    /**
     * Spinner position that showCityList re-applies. It is 0 whenever the selected city had to be
     * inserted at the head of the list.
     */
    private int selectedCityIndex = 0;
    private Spinner citySpinner;
    private CityAdapter cityAdapter;
    private RecyclerView passTypesView;
    private PassTypesAdapter passTypesAdapter;
    private RecyclerView passPointsView;
    private PassPointsAdapter passPointsAdapter;
    private ViewPager passPager;
    private RecommendedPassesAdapter recommendedAdapter;
    private SubscribedPassesAdapter subscribedAdapter;
    /**
     * Last bound home response. The pager setup, the analytics and every click handler read from
     * it, and it stays null until the first successful request.
     */
    private OlaPassHomeResponse passData;
    private RelativeLayout passDetailsLayout;
    private TextView passDetailsHeader;
    private TextView passTypeHeader;

    /**
     * Callback for the home request. Both paths return early once the fragment is detached,
     * because the code after that uses the host activity and the fragment's views.
     */
    private ResponseCallback<OlaPassHomeResponse, HttpsErrorCodes> passesCallback = new ResponseCallback<OlaPassHomeResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
            if (!isAdded()) {
                return;
            }
            loader.dismiss();
            if (errorCodes != null) {
                showErrorDialog(errorCodes.getHeader(), errorCodes.getText());
            } else {
                // Without server error codes, the generic failure strings are shown. In both
                // cases, closing the dialog triggers back navigation, as wired in showErrorDialog.
                showErrorDialog(getActivity().getResources().getString(R.string.generic_failure_header),
                        getActivity().getResources().getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(OlaPassHomeResponse result) {
            if (!isAdded()) {
                return;
            }
            loader.dismiss();
            // The loader is dismissed before binding, so the error path and the success path both
            // leave it hidden.
            bindPasses(result);
        }
    };

    /**
     * Used by the buy_pass deep link. On success it opens the buy screen as neither a recommended
     * nor a renewal purchase, using the package's own city when present and selectedCity
     * otherwise. A null result only hides the loader.
     */
    private ResponseCallback<PackageDetails, HttpsErrorCodes> packageCallback = new ResponseCallback<PackageDetails, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
            loader.dismiss();
        }

        @Override
        public void onSuccess(PackageDetails result) {
            if (!isAdded()) {
                return;
            }
            loader.dismiss();
            if (result != null) {
                openBuyScreen(result, false, false, StringUtils.isNotEmpty(result.city) ? result.city : selectedCity);
            }
        }
    };

    /**
     * Creates the service on first use, sends package_id as the only parameter and shows the
     * loader, which packageCallback hides on either outcome.
     */
    private void fetchPackageDetails(String packageId) {

        if (requestService == null) {
            requestService = appSession.getService(OlaPassService.class);
        }
        Map<String, String> params = new HashMap<>(1);
        params.put("package_id", packageId);
        requestService.getPackageDetails(params).execute("v1/ola_pass/get_package_details", packageCallback);
        loader.show();
    }

    /**
     * Refills the spinner. clear and addAll rebuild the adapter's contents from cityList, the
     * header text is stored for getView, and the spinner becomes visible at selectedCityIndex. The
     * setSelection call can fire onItemSelected, which spinnerListener ignores because no touch
     * came first.
     */
    private void showCityList(String headerCity) {
        cityAdapter.clear();
        cityAdapter.headerCity = headerCity;
        cityAdapter.addAll(cityList.toArray(new String[cityList.size()]));
        cityAdapter.notifyDataSetChanged();
        citySpinner.setVisibility(View.VISIBLE);
        citySpinner.setSelection(selectedCityIndex);
    }

    /**
     * Request code 1000 is shared with the pass details screen, so onActivityResult refreshes the
     * page when either screen returns result 1001. The from value travels as the entry_point
     * extra.
     */
    private void openHistory(String from) {
        Intent intent = new Intent(getActivity(), OlaPassHistoryActivity.class);
        intent.putExtra("entry_point", from);
        startActivityForResult(intent, 1000);
    }

    private void trackCreatePassClick(String passType) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("pass_type", passType);
        Analytics.trackEvent("create_yourownpass_clicked", props);
    }

    /**
     * position indexes passData's pass types in the same order given to passTypesAdapter. The
     * choose fragment opens for that type in the current city, with "create your pass" as its
     * origin, and the click is tracked afterwards.
     */
    @Override
    public void onPassTypeClicked(int position) {
        PassTypesInfo model = passData.passTypes();
        if (model != null) {
            String passType = model.types.get(position).passType;
            openChooseFragment(passType, selectedCity, "create your pass");
            trackCreatePassClick(passType);
        }
    }

    @Override
    public void onPageSelected(int position) {
        showPassAt(position);
    }

    /**
     * Moves the pager to position and lets the matching adapter refresh its current item. The
     * recommended adapter is used only while it is the pager's adapter; otherwise the subscribed
     * adapter is tried. A missing pager, a negative position or a position past the adapter's
     * count is ignored.
     */
    public void showPassAt(int position) {
        if (passPager == null || position < 0) {
            return;
        }
        if (recommendedAdapter != null && passPager.getAdapter() == recommendedAdapter && position < recommendedAdapter.getCount()) {
            passPager.setCurrentItem(position);
            recommendedAdapter.updateCurrentItem(passPager);
        } else if (subscribedAdapter != null && position < subscribedAdapter.getCount()) {
            passPager.setCurrentItem(position);
            subscribedAdapter.updateCurrentItem(passPager);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1001 from a request-1000 screen (history or pass details) reloads the home
        // data for the current city. Any other result leaves the page as it is.
        if (requestCode == 1000 && resultCode == 1001) {
            fetchRecommendedPasses();
        }
    }

    /**
     * Always returns true, so the host treats the back press as consumed even when neither branch
     * does anything.
     */
    @Override
    public boolean onBackPressed() {
        if (isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);
            // A ChooseOlaPassFragment on top is handled through the child fragment manager.
            // Otherwise a MainActivity host's side menu selects "BMR".
            if (currentFragment != null && currentFragment instanceof ChooseOlaPassFragment) {
                manager.popBackStack();
            } else if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()).getNavigationDrawerFragment() != null)
                    ((MainActivity) getActivity()).getNavigationDrawerFragment().selectKey("BMR");
            }
        }
        return true;
    }

    /**
     * Spinner adapter. Its closed view shows the chosen city and also sets the fragment's header
     * text. Drop-down rows use the default ArrayAdapter views with the resource set in
     * setupCitySpinner.
     */
    public class CityAdapter extends ArrayAdapter<String> {

        /**
         * The same list object goes to the ArrayAdapter constructor, so clear and addAll on the
         * adapter change this list too, and getCount stays in step with the adapter.
         */
        private ArrayList<String> cities;
        /**
         * Header text set by showCityList. When it is empty, getView falls back to the default
         * spinner header string.
         */
        private String headerCity;

        public CityAdapter(Context ctx, int textViewResourceId, ArrayList<String> cities) {
            super(ctx, textViewResourceId, cities);
            this.cities = cities;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call; convertView is not reused.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_olapass_spinner_headerview, parent, false);
            ((TextView) view.findViewById(R.id.pass_city_name)).setText(cities.get(position));
            // This writes to the fragment's header view, not to the inflated row, so the header
            // refreshes whenever the spinner draws its closed view.
            headerTextView.setText(StringUtils.isNotEmpty(headerCity) ? headerCity : getResources().getString(R.string.share_pass_spinner_header));
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        // The history icon and the see-all link both open the history screen; only the entry_point
        // value differs between them.
        switch (view.getId()) {
            case R.id.history_view:
                openHistory("History");
                break;
            case R.id.see_all_view:
                openHistory("See All");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app component must exist before onCreateView, which takes the image loader and the
        // first service from it.
        appSession = AppComponent.getInstance(getActivity());
        secondaryPage = appSession.getDeepLinkInfo().getSecondaryPage(true);
    }

    /**
     * Finds every view, wires the toolbar and the click listeners, builds the city spinner and
     * starts the first home request. All views must be looked up before fetchRecommendedPasses,
     * because its callback fills them in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_ola_pass_home, container, false);

        final Activity hostActivity = getActivity();
        passPager = (ViewPager) view.findViewById(R.id.ola_pass_details);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under NewMainActivity the toolbar acts as back with a back icon. Under
                // MainActivity it goes back (handleBackNavigation) with a close icon.
                if (hostActivity instanceof NewMainActivity) {
                    hostActivity.onBackPressed();
                } else if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).handleBackNavigation();
                }
            }
        });
        if (hostActivity instanceof NewMainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        } else if (hostActivity instanceof MainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white));
        }

        dialog = new DialogHelper2(getActivity());
        imageLoader = appSession.getImageLoader();

        citySpinner = (Spinner) view.findViewById(R.id.spinner);
        passPointsView = (RecyclerView) view.findViewById(R.id.pass_desc_points_panel);

        view.findViewById(R.id.menu_devider);

        passTypesView = (RecyclerView) view.findViewById(R.id.pass_types_view);

        passDetailsLayout = (RelativeLayout) view.findViewById(R.id.pass_details_layout);
        passDetailsHeader = (TextView) view.findViewById(R.id.pass_details_header_text);
        titleView = (TextView) view.findViewById(R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        passTypeHeader = (TextView) view.findViewById(R.id.pass_type_header_text);
        passTypesLayout = (LinearLayout) view.findViewById(R.id.pass_types_layout);
        seeAllView = (TextView) view.findViewById(R.id.see_all_view);

        seeAllView.setOnClickListener(this);
        historyView = (ImageView) view.findViewById(R.id.history_view);
        historyView.setOnClickListener(this);

        passDescriptionLayout = (RelativeLayout) view.findViewById(R.id.pass_description_layout);

        // Created before fetchRecommendedPasses, which shows it right away.
        loader = new LoadingDialog(this.getActivity());
        mainScrollView = (ScrollView) view.findViewById(R.id.main_layout_view);
        noPassesLayout = (LinearLayout) view.findViewById(R.id.no_passes_layout);
        emptyPassHeader = (TextView) view.findViewById(R.id.empty_pass_header);
        emptyPassText = (TextView) view.findViewById(R.id.empty_pass_text);
        headerTextView = (TextView) view.findViewById(R.id.header);

        offerImage = (NetworkImageView) view.findViewById(R.id.offer_img);
        offerLayout = (RelativeLayout) view.findViewById(R.id.offer_layout);
        offerText = (TextView) view.findViewById(R.id.offer_text);

        // Has to run before any response is bound, because showCityList uses cityAdapter and
        // citySpinner.
        setupCitySpinner();

        fetchRecommendedPasses();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTopInset(topInset);
    }

    /**
     * A flow type of "A" (case-insensitive) sends the user to the choose fragment for the pass's
     * type and tracks the package fare. Any other or empty flow type opens the buy screen directly
     * as a recommended purchase and tracks the final purchase fare. Nothing happens when the
     * recommended list is null or empty.
     */
    @Override
    public void onRecommendedPassClicked(int position) {
        PassesData recommendedPassData = passData.recommendedPasses();
        if (recommendedPassData != null && recommendedPassData.items != null && recommendedPassData.items.size() > 0) {
            PackageDetails passDetails = recommendedPassData.items.get(position).packageDetails;
            if (StringUtils.isNotEmpty(recommendedPassData.flowType) && "A".equalsIgnoreCase(recommendedPassData.flowType)) {
                openChooseFragment(passDetails.passType, selectedCity, "recommended-flow A");
                trackRecommendedClick(passDetails, passDetails.price.packageFare, position);
            } else {
                openBuyScreen(passDetails, true, false, selectedCity);
                trackRecommendedClick(passDetails, passDetails.price.finalPurchaseFare, position);
            }
        }
    }

    /**
     * Builds a fresh dialog helper that replaces the one used for error dialogs. It uses the
     * got-it string when the CTA text is empty, and then records the flag that makes bindPasses
     * skip the alert later.
     */
    private void showAlertDialog(String title, String description, String ctaHeader) {
        dialog = new DialogHelper2(getContext());
        dialog.showDialog(title,
                description,
                !StringUtils.isNotEmpty(ctaHeader) ? getString(R.string.got_it) : ctaHeader);
        markCityChangeDialogShown();
    }

    /**
     * Replaces the contents of fragment_container with a new choose fragment, with slide
     * animations in both directions. The transaction is added to the back stack so that
     * onBackPressed can pop it. Each call adds another back stack entry.
     */
    private void openChooseFragment(String passType, String cityName, String from) {
        ChooseOlaPassFragment choosePassFragment = ChooseOlaPassFragment.newInstance(passType, cityName, from);
        FragmentTransaction fragTrans = getChildFragmentManager().beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
        fragTrans.replace(R.id.fragment_container, choosePassFragment, ChooseOlaPassFragment.TAG);
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * Only the top padding comes from the inset; left, right and bottom are set to 0.
     */
    private void applyTopInset(ScreenInsets screenInset) {
        if (getView() == null || screenInset == null) {
            return;
        }
        getView().setPadding(0, screenInset.top, 0, 0);
        getView().requestLayout();
    }

    /**
     * Stores the inset straight on the new instance so that onViewCreated can apply it.
     */
    public static OlaPassHomeFragment newInstance(ScreenInsets topInset) {
        OlaPassHomeFragment fragment = new OlaPassHomeFragment();
        fragment.topInset = topInset;
        return fragment;
    }

    /**
     * Opens the details screen for the tapped pass, wrapped with Parcels under PARCEL and with the
     * entry page named. Request code 1000 lets onActivityResult refresh the page after a 1001
     * result. Nothing happens when the subscribed list is null or empty.
     */
    @Override
    public void onSubscribedPassClicked(int position, View currentView) {
        PassesData subscribedPassData = passData.subscribedPasses();
        if (subscribedPassData != null && subscribedPassData.items != null && subscribedPassData.items.size() > 0) {
            Intent intent = new Intent(getActivity(), OlaPassDetailsActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("PARCEL", Parcels.wrap(subscribedPassData.items.get(position)));
            extras.putString("ENTRY_PAGE", "pass landing page");
            intent.putExtras(extras);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Applies a response to the whole screen in this order: the city list and spinner, the
     * one-time alert, then either the full content or the empty state, and last the landing
     * analytics. A null response is stored, but nothing on screen changes.
     */
    private void bindPasses(OlaPassHomeResponse passDataResponse) {
        passData = passDataResponse;
        if (passData != null) {

            String header = StringUtils.isNotEmpty(passData.header()) ? passData.header()
                    : getString(R.string.share_pass_spinner_header);
            CityInfo cityInfo = passData.cityInfo();
            if (cityInfo != null) {
                selectedCity = cityInfo.selectedCity;
                if (cityInfo.cityList != null) {
                    // Example: with cities [X, Y] and selected Z, the list below becomes [Z, X, Y]
                    // with index 0; with Y selected, the index is 1. Because cityList now refers
                    // to the response's list, the insertion changes that list itself.
                    cityList = cityInfo.cityList;
                    // Put the selected city at the top when the list doesn't contain it
                    if (cityList.contains(selectedCity)) {
                        selectedCityIndex = cityList.indexOf(cityInfo.selectedCity);
                    } else {
                        selectedCityIndex = 0;
                        cityList.add(0, selectedCity);
                    }
                    // When cityInfo or its list is null, this call is skipped and the spinner
                    // keeps its previous contents.
                    showCityList(header);
                }
            }

            PackagesAlertInfo alertInfo = passData.alertInfo();
            // The alert is shown at most once, because the flag persists in CustomerSession and is set
            // by showAlertDialog. It also needs both a title and a text. The CTA falls back to
            // R.string.got_it.
            if (!isCityChangeDialogShown() && alertInfo != null
                    && hasAlertContent(alertInfo.alertTitle, alertInfo.alertText)) {
                showAlertDialog(alertInfo.alertTitle, alertInfo.alertText, alertInfo.alertCta);
            }

            // passAvailable chooses between the content view and the empty panel. Only the content
            // branch handles deep links, so a pending deep link waits while the city has no
            // passes.
            if (passData.passAvailable()) {
                noPassesLayout.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);

                // The points adapter receives an empty base URL when the response has none.
                String baseUrl = StringUtils.isNotEmpty(passData.imageBaseUrl()) ?
                        passData.imageBaseUrl() : "";
                setupPassTypes();
                PassIntro passIntro = passData.passIntro();
                if (passIntro != null) {
                    passDescriptionLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(passIntro.introTitle)) {
                        titleView.setText(passIntro.introTitle);
                    }
                    if (StringUtils.isNotEmpty(passIntro.introSubTitle)) {
                        subTitleView.setText(passIntro.introSubTitle);
                    }
                    if (passIntro.iconUrlDetails != null) {
                        passPointsView.setVisibility(View.VISIBLE);
                        passPointsAdapter = new PassPointsAdapter(getContext(), passIntro.iconUrlDetails, baseUrl);
                        passPointsView.setLayoutManager(new LinearLayoutManager(getContext()));
                        passPointsView.setAdapter(passPointsAdapter);
                    } else {
                        passPointsView.setVisibility(View.GONE);
                    }
                    showOfferBanner(passIntro.offerIconUrlDetails);
                } else {
                    passDescriptionLayout.setVisibility(View.GONE);
                }

                // handleDeeplink runs after the pager is set up, so any deep-link navigation opens
                // over a page that is already filled.
                setupPassPager();
                handleDeeplink();
            } else {
                noPassesLayout.setVisibility(View.VISIBLE);
                mainScrollView.setVisibility(View.GONE);
                // Missing empty-state texts fall back to the coming-soon and no-passes strings.
                emptyPassHeader.setText(StringUtils.isNotEmpty(passData.noPassHeader()) ?
                        passData.noPassHeader() : getString(R.string.coming_soon_text));
                emptyPassText.setText(StringUtils.isNotEmpty(passData.noPassText()) ?
                        passData.noPassText() : getString(R.string.no_passes_city_text));
            }
            trackLandingShown();
        }
    }

    /**
     * Null offer data hides the banner. Otherwise the image loads through the shared Volley image
     * loader, the text is set and the upsell is logged as shown for selectedCity.
     */
    private void showOfferBanner(IconUrlDetails offerData) {
        if (offerData == null) {
            offerLayout.setVisibility(View.GONE);
            return;
        }
        offerLayout.setVisibility(View.VISIBLE);
        offerImage.setImageUrl(offerData.iconUrl, imageLoader);
        offerText.setText(offerData.text);
        trackUpsellShown(selectedCity, offerData);
    }

    /**
     * Starts the buy activity with the package wrapped by Parcels and two flags that say whether
     * the purchase came from the recommended pager or from a renewal. It uses startActivity, so
     * nothing comes back to onActivityResult.
     */
    private void openBuyScreen(PackageDetails packageDetails, boolean isFromRecommended, boolean isFromRenew, String cityToShare) {
        Intent intent = new Intent(getActivity(), OlaPassBuyActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("package_details", Parcels.wrap(packageDetails));
        extras.putBoolean("from_recommended", isFromRecommended);
        extras.putBoolean("from_renew", isFromRenew);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * A new adapter is created on each bind, and the section is hidden when the response has no
     * types. The header keeps its previous text when the response supplies none.
     */
    private void setupPassTypes() {
        PassTypesInfo passTypeModel = passData.passTypes();
        if (passTypeModel != null && passTypeModel.types != null && passTypeModel.types.size() > 0) {
            passTypesLayout.setVisibility(View.VISIBLE);
            passTypesAdapter = new PassTypesAdapter(this);

            passTypesView.setLayoutManager(new LinearLayoutManager(getContext()));
            passTypesView.setItemAnimator(new DefaultItemAnimator());
            passTypesView.setAdapter(passTypesAdapter);

            passTypesAdapter.setItems(passTypeModel.types);
            if (StringUtils.isNotEmpty(passTypeModel.header)) {
                passTypeHeader.setText(passTypeModel.header);
            }
        } else {
            passTypesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * package_list opens the choose fragment for the pass_type query value, using the link's city
     * or selectedCity when the link has none. buy_pass fetches the package by package_id, and
     * packageCallback then opens the buy screen. Other pages or missing query values do nothing,
     * but the page is still cleared.
     */
    private void handleDeeplink() {
        if (secondaryPage != null) {
            switch (secondaryPage) {
                case "package_list":
                    String type = appSession.getDeepLinkInfo().getData().getQueryParameter("pass_type");
                    String cityFromDeeplink = appSession.getDeepLinkInfo().getData().getQueryParameter("city");
                    if (StringUtils.isNotEmpty(type)) {
                        openChooseFragment(type, !StringUtils.isNotEmpty(cityFromDeeplink) ? selectedCity : cityFromDeeplink, "deeplink");
                    }
                    break;
                case "buy_pass":
                    String packageId = appSession.getDeepLinkInfo().getData().getQueryParameter("package_id");
                    if (StringUtils.isNotEmpty(packageId)) {
                        fetchPackageDetails(packageId);
                    }
                    break;
            }
            secondaryPage = null;
        }
    }

    /**
     * A single listener object handles both touch and selection, so it can tell user choices from
     * programmatic ones.
     */
    private void setupCitySpinner() {
        cityAdapter = new CityAdapter(getContext(), R.layout.monthly_report_spinner, cityList);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        citySpinner.setOnItemSelectedListener(spinnerListener);
        citySpinner.setOnTouchListener(spinnerListener);
        citySpinner.setAdapter(cityAdapter);
    }

    /**
     * Subscribed passes take priority: whenever the response has subscribed data, recommended
     * passes are not shown, even if the subscribed list is empty. The pager height depends on
     * which set is shown. With neither set, the details section is hidden and the type list gets a
     * larger top padding.
     */
    private void setupPassPager() {
        passPager.addOnPageChangeListener(this);
        selectPassPageMargin(getResources().getInteger(R.integer.ola_pass_viewpager_margin));
        // Keeps up to three pages on each side of the current page alive.
        passPager.setOffscreenPageLimit(3);
        ViewGroup.LayoutParams layoutParams = passPager.getLayoutParams();

        if (passData.subscribedPasses() != null) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.sp_pager_shadow_width);
            passPager.setLayoutParams(layoutParams);
            showSubscribedPasses();
        } else if (passData.recommendedPasses() != null) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.margin_155);
            passPager.setLayoutParams(layoutParams);
            showRecommendedPasses();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }
    }

    /**
     * See-all is hidden for recommended passes. The header falls back to the recommended-passes
     * string when the data gives none.
     */
    private void showRecommendedPasses() {
        // This local shadows the passData field; this.passData reaches the full response.
        PassesData passData = this.passData.recommendedPasses();
        if (passData != null && passData.items != null && passData.items.size() > 0) {
            seeAllView.setVisibility(View.GONE);
            passDetailsLayout.setVisibility(View.VISIBLE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_micro_small), 0, 0);
            this.recommendedAdapter = new RecommendedPassesAdapter(getContext(), this);
            passPager.setAdapter(this.recommendedAdapter);
            this.recommendedAdapter.setItems(passData.items);
            this.recommendedAdapter.notifyDataSetChanged();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }

        if (passData != null && StringUtils.isNotEmpty(passData.headerText)) {
            passDetailsHeader.setText(passData.headerText);
        } else {
            passDetailsHeader.setText(getResources().getString(R.string.recommended_passes_text));
        }
    }

    /**
     * Same as showRecommendedPasses except that see-all is shown, and the header keeps its
     * previous text when the data supplies none.
     */
    private void showSubscribedPasses() {
        PassesData passData = this.passData.subscribedPasses();
        if (passData != null && passData.items != null && passData.items.size() > 0) {
            seeAllView.setVisibility(View.VISIBLE);
            passDetailsLayout.setVisibility(View.VISIBLE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_micro_small), 0, 0);
            this.subscribedAdapter = new SubscribedPassesAdapter(getContext(), this);
            passPager.setAdapter(this.subscribedAdapter);
            this.subscribedAdapter.setItems(passData.items);
            this.subscribedAdapter.notifyDataSetChanged();
        } else {
            passDetailsLayout.setVisibility(View.GONE);
            passTypesLayout.setPadding(0, (int) getResources().getDimension(R.dimen.margin_large), 0, 0);
        }
        if (passData != null && StringUtils.isNotEmpty(passData.headerText)) {
            passDetailsHeader.setText(passData.headerText);
        }
    }

    /**
     * Recommended pass types are joined with no separator: types P and Q give "PQ". Subscribed
     * pass types are grouped by state and joined with ", ", so two active passes of types P and Q
     * give active_pass "P, Q". Only the active, expired and expiring states are reported, and each
     * missing value becomes "NA".
     */
    private void trackLandingShown() {
        HashMap<String, String> props = new HashMap<>();
        StringBuilder recommendedPass = new StringBuilder();
        PassesData passesData = this.passData.recommendedPasses();

        if (passesData != null && passesData.items != null) {
            ArrayList<PassItems> items = passesData.items;
            for (int index = 0; index < items.size(); index++) {
                recommendedPass.append(items.get(index).type);
            }
        }
        props.put("recommended_pass_shown", (recommendedPass.length() > 0) ? recommendedPass.toString() : "NA");

        HashMap<String, String> passMap = new HashMap<>();
        passesData = this.passData.subscribedPasses();
        if (passesData != null && passesData.items != null) {
            ArrayList<PassItems> items = passesData.items;
            for (int index = 0; index < items.size(); index++) {
                String passType;
                String passState = items.get(index).passState;
                passType = StringUtils.isNotEmpty(passMap.get(passState)) ? passMap.get(passState) + ", " + items.get(index).packageDetails.passType
                        : items.get(index).packageDetails.passType;
                passMap.put(passState, passType);
            }
        }
        String activePass = passMap.get("active");
        String expiredPass = passMap.get("expired");
        String expiringPass = passMap.get("expiring");
        props.put("active_pass", StringUtils.isNotEmpty(activePass) ? activePass : "NA");
        props.put("expired_pass", StringUtils.isNotEmpty(expiredPass) ? expiredPass : "NA");
        props.put("about_to_expire", StringUtils.isNotEmpty(expiringPass) ? expiringPass : "NA");
        Analytics.trackEvent("pass_landingpage_shown", props);
    }

    /**
     * fareInfo is the package fare or the final purchase fare, depending on the flow, and its
     * actualFare is the reported price. passTitle fills both pass_km and pass_name. upsell_text is
     * added only when offer details exist.
     */
    private void trackRecommendedClick(PackageDetails passDetails, FareInfo fareInfo, int position) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("pass_km", passDetails.passTitle);
        props.put("pass_rides", passDetails.noOfRides);
        props.put("pass_type", passDetails.passType);
        props.put("pass_price", fareInfo.actualFare);
        props.put("recommended_position", String.valueOf(position));
        props.put("pass_name", passDetails.passTitle);
        props.put("pass_city", passDetails.city);
        if (StringUtils.isNotNull(passDetails.offerIconUrlDetails)) {
            props.put("upsell_text", passDetails.offerIconUrlDetails.text);
        }
        Analytics.trackEvent("recommended_pass_clicked", props);
    }

    /**
     * Called only after a touched spinner selection changes the city, before the new request is
     * sent.
     */
    private void trackCityChanged(String currentCity, String changedCity) {
        HashMap<String, String> props = new HashMap<>();
        props.put("current_city", currentCity);
        props.put("changed_city", changedCity);
        Analytics.trackEvent("pass_landingpage_city_changed", props);
    }

    /**
     * Logs the offer text and discount together with the city each time a bind shows the banner.
     */
    private void trackUpsellShown(String selectedCity, IconUrlDetails offerData) {
        HashMap<String, String> props = new HashMap<>();
        props.put("pass_city", selectedCity);
        if (StringUtils.isNotNull(offerData)) {
            props.put("upsell_text", offerData.text);
            props.put("discount_value", offerData.discountValue);
        }
        Analytics.trackEvent("upsell_shown_op", props);
    }

    /**
     * The flag lives in CustomerSession, not in the fragment, so a recreated fragment still sees
     * it.
     */
    private boolean isCityChangeDialogShown() {
        return CustomerSession.getInstance(getContext()).isCityChangedDialogShown();
    }

    private void markCityChangeDialogShown() {
        CustomerSession.getInstance(getContext()).setCityChangedDialogShown(true);
    }

    /**
     * Doubles the given dp value and converts it to pixels for the current display. For example, 8
     * becomes 16 dp, which is 32 px at density 2.0.
     */
    private void selectPassPageMargin(int dimensionDP) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * dimensionDP, getResources().getDisplayMetrics());
        passPager.setPageMargin(margin);
    }

    private boolean hasAlertContent(String alertTitle, String alertText) {
        return StringUtils.isNotEmpty(alertTitle) && StringUtils.isNotEmpty(alertText);
    }

    /**
     * Dismissing the error dialog leaves the screen through the host's back handling. The isAdded
     * check skips that step when the fragment has already been detached.
     */
    private void showErrorDialog(String header, String body) {
        dialog.showDialog(header, body, getString(R.string.ok));
        dialog.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                if (!isAdded()) return;
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Combines both listener types so one object can serve as the spinner's touch listener and its
     * selection listener.
     */
    private interface SpinnerListener extends View.OnTouchListener, AdapterView.OnItemSelectedListener {
    }

    // Reacts to a selection only after the user has touched the spinner
    private SpinnerListener spinnerListener = new SpinnerListener() {

        // Set by any touch and reset at the next selection, so only the first selection after a
        // touch is acted on.
        private boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!touched) {
                return;
            }
            touched = false;
            String newCity = parent.getItemAtPosition(position).toString();
            // A refresh happens only when a current city is known and the chosen city differs from
            // it. Reselecting the same city just clears the touch flag.
            if (parent.getItemAtPosition(position) != null && StringUtils.isNotEmpty(selectedCity) && !selectedCity.equals(newCity)) {
                trackCityChanged(selectedCity, newCity);
                selectedCity = newCity;
                fetchRecommendedPasses();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            touched = true;
            // Returning false passes the touch on to the spinner, so it still opens its drop-down.
            return false;
        }
    };

    /**
     * Sends the city, which is empty until the first response sets one, and the user's
     * coordinates, or "0.0" for both when no location is known. It then shows the loader, which
     * passesCallback dismisses.
     */
    private void fetchRecommendedPasses() {
        if (requestService == null) {
            requestService = appSession.getService(OlaPassService.class);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", selectedCity == null ? "" : selectedCity);

        if (appSession.getUserInfo() != null && appSession.getUserInfo().getUserLocation() != null) {
            params.put("user_lat", String.valueOf(appSession.getUserInfo().getUserLocation().getLatitude()));
            params.put("user_lng", String.valueOf(appSession.getUserInfo().getUserLocation().getLongitude()));
        } else {
            params.put("user_lat", "0.0");
            params.put("user_lng", "0.0");
        }

        requestService.getActiveRecommendedPasses(params).execute("v1/ola_pass/active_recommend_passes", passesCallback);
        loader.show();
    }
}
