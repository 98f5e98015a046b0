/*
 * Drives the bottom tab panel of the booking screen for the local, outstation and self_drive
 * categories. The panel has a header with icon, ETA and description, three feature rows, a
 * rate-card pager overlay, message and footer slots, and a failure panel. Category presenters
 * arrive through setCategoryMap or setCabInfoMap and through EventBus events. showCategory is the
 * main path: it checks for failure, selects the presenter, fills the header and rebuilds the rate
 * card, and can then run a pending deep link. The MapHost (categoryView) receives panel data, CTAs
 * and the bottom offset, and the parent BookingFragment supplies the offline and service-area
 * state.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.R;
import com.lorvinor.customer.booking.category.CategoryItem;
import com.lorvinor.customer.model.TooltipConfig;
import com.lorvinor.customer.utils.TooltipHelper;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.cabs.events.CabInfoEvent;
import com.lorvinor.customer.cabs.events.CabsRefreshEvent;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.CabFeature;
import com.lorvinor.customer.model.CarModels;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CategoryDetails;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.EtaInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ReAllotmentInfo;
import com.lorvinor.customer.model.SurchargeFareData;
import com.lorvinor.customer.model.trackride.AddOnCardInfo;
import com.lorvinor.customer.presenter.category.CabPresenter;
import com.lorvinor.customer.presenter.category.CardViewProvider;
import com.lorvinor.customer.presenter.category.MapHost;
import com.lorvinor.customer.presenter.data.BaseCategoryInfo;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.events.CabUpdateEvent;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.utils.OverlayImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.squareup.phrase.Phrase;

import v2.ui.PanelCallbacks;

import yoda.utils.StringUtils;

public class TabBottomFragment extends Fragment implements View.OnClickListener, BackPressListener, RateCardAdapter.Listener, CardViewProvider, PanelCallbacks {

    /**
     * Each feature array has exactly three entries, matching the three slots of featureIcons and
     * featureNames. updateFeatures indexes those slots by the array's position, so a longer array
     * would run past them.
     */
    private static final int[] rentalFeatureStrings = new int[]{
            R.string.rental_hourly_packages,
            R.string.rental_multiple_tops,
            R.string.rental_always_aval
    };

    private final static int[] outstationFeatureStrings = new int[]{
            R.string.outstation_advance_booking,
            R.string.outstation_oneway_trips,
            R.string.outstation_round_trips
    };
    private final static int[] selfDriveFeatureStrings = new int[]{
            R.string.self_drive_flexible_pricing,
            R.string.self_drive_top_quality_cars,
            R.string.self_drive_built_in_infotainment
    };
    private View bottomViews;
    private MapHost categoryView;
    private FrameLayout footerContainer;
    private LinearLayout tabCatContainer;
    private FrameLayout messageContainer;
    private CategoryConfig selectedCategory;
    private OverlayImageView catIcon;
    private TextView catEta;
    private TextView catDesc;

    private ImageView imgInfo;
    /**
     * Filled by bindViews in on-screen order; index i pairs with featureNames[i] and with entry i
     * of the chosen feature string array.
     */
    private ImageView[] featureIcons = new ImageView[3];
    private TextView[] featureNames = new TextView[3];
    private RelativeLayout rateCardContainer;
    private ImageView crossRateCard;
    private ViewPager rateCardPager;
    private LinearLayout failureContainer;
    private TextView failureHeader;
    private TextView failureDesc;
    private ImageView failureIcon;
    /**
     * Keyed by category id and replaced wholesale by setCabInfoMap and by each CabInfoEvent.
     * updateCategoryHeader and handleDeepLink read it without an emptiness check; their only
     * callers, showCategory and selectPendingCategory, check it first.
     */
    private Map<String, CabPresenter> cabInfoMap;
    private RateCardAdapter rateCardAdapter;
    /**
     * Set by selectPendingCategory. handleDeepLink acts only when this equals the selected
     * category's id. It is cleared only when the map was non-empty at that call; otherwise it
     * stays set.
     */
    private String pendingCategoryId;
    private LinearLayout cardContainer;
    private List<AddOnCardInfo> addOnCards;
    private AppComponent bookingSession;
    private CustomerSession configHelper;
    private RelativeLayout etaContainer;
    private EtaStripController etaStripController;
    /**
     * Keyed by the selected config's eta key; replaced from a CabInfoEvent or from the newly
     * selected presenter's category info.
     */
    private HashMap<String, EtaInfo> etaMap;
    private ReAllotmentInfo reAllotmentInfo;
    /**
     * Holds the last category committed by selectCategory, or an id recorded by
     * setSelectedCategory before the view existed. onStart replays it, and the rate card opens on
     * it.
     */
    private String selectedCategoryId;
    /**
     * Copied from the latest CabInfoEvent and handed to the rate card adapter in
     * applyCategoryInfo.
     */
    private boolean surgeActive;
    private BookingFragment bookingFragment;
    /**
     * Keeps the map's bottom offset in step with bottomViews' height. If the top edge moved,
     * setBottomOffset is called. Otherwise updateBottomOffset is called only when the category
     * changed since the last layout. Example: the category switches from local to outstation with
     * the same top, so one updateBottomOffset is made; later layouts for outstation with the same
     * top make no call.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        private String lastCategoryId;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (categoryView != null) {
                // An empty id stands for no selection, so the comparison below still works and a
                // later real id counts as a change.
                String catId = "";
                if (selectedCategory != null && selectedCategory.getId() != null) {
                    catId = selectedCategory.getId();
                }
                if (top != oldTop) {
                    categoryView.setBottomOffset(bottomViews.getMeasuredHeight());
                } else if (TextUtils.isEmpty(lastCategoryId) || !lastCategoryId.equalsIgnoreCase(catId)) {
                    categoryView.updateBottomOffset(bottomViews.getMeasuredHeight());
                }
                lastCategoryId = catId;
            }
        }
    };

    /**
     * A null id must not reach here, because a switch on a String dereferences it. Any id other
     * than the three named ones gets the rental strings.
     */
    private int[] getFeatureStringIds(String categoryId) {
        int[] stringArray;
        switch (categoryId) {
            case "local":
                stringArray = rentalFeatureStrings;
                break;
            case "outstation":
                stringArray = outstationFeatureStrings;
                break;
            case "self_drive":
                stringArray = selfDriveFeatureStrings;
                break;
            default:
                stringArray = rentalFeatureStrings;
        }
        return stringArray;
    }

    /**
     * The adapter is told the reason before the overlay is hidden. The reasons passed in are "back
     * button", "tap on background overlay" and "dismiss button".
     */
    private void dismissRateCard(String reason) {
        rateCardAdapter.onDismissed(reason);
        rateCardContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the id has a presenter and a map host is set. selectedCategoryId is
     * assigned last, so the lookup below still finds the previous presenter to deselect.
     * Reselecting the same id deselects and then reselects that same presenter.
     */
    private void selectCategory(String categoryId) {
        CabPresenter responseData = StringUtils.isNotEmpty(cabInfoMap) ? cabInfoMap.get(categoryId) : null;
        if (responseData != null && categoryView != null) {
            // Only the available case is reported; an unavailable category sends no call here.
            if (responseData.getCategoryInfo().getCategoryConfig().isCabAvailable()) {
                categoryView.onCabAvailable();
            }
            CabPresenter selectedCatData = StringUtils.isNotEmpty(cabInfoMap) ? cabInfoMap.get(selectedCategoryId) : null;
            if (selectedCatData != null) {
                selectedCatData.onDeselected();
            }
            selectedCategory = responseData.getCategoryInfo().getCategoryConfig();
            // The ETA map comes from the newly selected presenter so that updateEtaStrip reads
            // that category's entry.
            etaMap = responseData.getCategoryInfo().etaInfoMap;
            updateEtaStrip();
            responseData.resetViews();
            categoryView.setSelectedCategory(selectedCategory);
            categoryView.setMapData(responseData.getMapData());
            updateCategoryViews(responseData);
            responseData.onSelected();
            showWayPointToast(selectedCategory.isWayPointEnabled);
            selectedCategoryId = categoryId;
        }
    }

    /**
     * The description is overwritten only when the server car-model details carry valid text;
     * otherwise the text set by updateCategoryHeader stays. Names always come from local string
     * resources. Icons come from server features when any exist, and from the default drawable
     * otherwise.
     */
    private void updateFeatures(String categoryId) {
        String iconUrl;
        SurchargeFareData fareData = bookingSession.getAppConfig().getSurchargeFareData();
        List<CabFeature> features = null;
        String url = "";
        if (fareData != null) {
            CarModels carModels = fareData.carModels;
            CityBaseCarModelDetailsResponse detailsResponse = null;
            if (carModels != null) {
                url = carModels.merchandiseBaseUrl;
                detailsResponse = carModels.getCategoryDetails(categoryId);
            }
            if (detailsResponse != null) {
                features = detailsResponse.features;
                if (StringUtils.isValidString(detailsResponse.text)) {
                    catDesc.setText(detailsResponse.text);
                }
            }
        }
        int[] stringArray = getFeatureStringIds(categoryId);
        for (int i = 0; i < stringArray.length; i++) {
            int nameId = stringArray[i];
            String name = getResources().getString(nameId);
            featureNames[i].setText(name);
            if (StringUtils.isNotEmpty(features)) {
                // Newlines become spaces before the case-insensitive match, so a two-line resource
                // name "A\nB" matches a server feature named "a b".
                String formatString = name.replace("\n", " ");
                iconUrl = findFeatureIconUrl(formatString, url, features);

                // When no feature matches, this slot's ImageView is not touched and keeps the
                // drawable it already had.
                if (StringUtils.isValidString(iconUrl)) {
                    Glide.with(getActivity()).load(iconUrl).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable
                            .ic_default_feature)).into(featureIcons[i]);
                }

            } else {
                featureIcons[i].setImageResource(R.drawable.ic_default_feature);
            }

        }
    }

    /**
     * showMerchandiseToolTip runs even when the id has no rate-card page. The overlay appears only
     * for a valid position, and it jumps straight to the page without smooth scrolling.
     */
    private void showRateCard(String categoryId) {
        configHelper.showMerchandiseToolTip();
        int position = rateCardAdapter.indexOf(categoryId);
        if (rateCardAdapter.isValidPosition(position)) {
            rateCardAdapter.setSelected(position);
            rateCardAdapter.onShown(categoryId);
            rateCardContainer.setVisibility(View.VISIBLE);
            rateCardPager.setCurrentItem(position, false);
            rateCardAdapter.setShowing(true);
        }
    }

    private void updateCategoryHeader(String categoryId) {
        // With the service unavailable the header is left as is; showFailureIfNeeded shows the
        // failure panel instead.
        if (bookingFragment.isServiceUnavailable()) {
            return;
        }
        CabPresenter responseData = cabInfoMap.get(categoryId);
        if (responseData == null) {
            return;
        }
        // Only the three known ids change the text, icon and card row. Any other id keeps the
        // previous header but still gets a fresh ETA and feature list below. Add-on cards show
        // only for self_drive.
        switch (categoryId) {
            case "local":
                catDesc.setText(getResources().getString(R.string.rental_text));
                catIcon.setImageResource(R.drawable.ic_rental);
                imgInfo.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                break;
            case "outstation":
                catDesc.setText(getResources().getString(R.string.outstation_text));
                catIcon.setImageResource(R.drawable.ic_outstation);
                imgInfo.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                break;
            case "self_drive":
                catDesc.setText(getResources().getString(R.string.self_drive_text));
                catIcon.setImageResource(R.drawable.ic_self_drive);
                imgInfo.setVisibility(View.VISIBLE);
                addAddOnCards(addOnCards);
                break;
        }
        updateEta(responseData.getCategoryInfo());
        updateFeatures(categoryId);
        tabCatContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false only when the app is not offline, the network is reachable and the service is
     * available; in that case the tab content is shown and the failure panel hidden. In every
     * other case it shows a failure and returns true, and callers then skip their update.
     */
    private boolean showFailureIfNeeded() {
        if (!bookingFragment.isOffline2() && com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getActivity())) {
            if (!bookingFragment.isServiceUnavailable()) {
                tabCatContainer.setVisibility(View.VISIBLE);
                failureContainer.setVisibility(View.GONE);
                return false;
            }
            // isServiceUnavailable() is true on this path, so showFailure picks the no-service
            // icon.
            showFailure(bookingFragment.isServiceUnavailable(),
                    new EventCabInfoFailure(getString(R.string.out_of_service_area),
                            EventCabInfoFailure.FailureType.OUT_OF_SERVICE_AREA, getString(R.string.noservice_header),
                            getString(R.string.noservice_desc)));
        } else {
            // The no-internet branch hides the tabs first, calls the onNoInternet hook, then shows
            // the failure. Here the icon still follows the service-unavailable flag.
            tabCatContainer.setVisibility(View.GONE);
            onNoInternet();
            showFailure(bookingFragment.isServiceUnavailable(),
                    new EventCabInfoFailure(getString(R.string.no_internet),
                            EventCabInfoFailure.FailureType.NO_INTERNET, getString(R.string.nointernet_header),
                            getString(R.string.nointernet_desc)));
            failureContainer.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Runs only when the selected category has a presenter and matches the pending id. An explicit
     * booking action starts booking with mode 1 for RIDE_NOW or 2 for RIDE_LATER, and only when
     * the category enables that mode or continue is allowed. Otherwise a "true" ride-now flag or a
     * pending confirmation panel starts booking. Location info and the pending-panel flag are
     * cleared on every run that passes the first check.
     */
    private void handleDeepLink() {
        if (selectedCategory != null && cabInfoMap.get(selectedCategory.getId()) != null && pendingCategoryId != null && pendingCategoryId.equals(selectedCategory.getId())) {
            DeepLinkInfo.BkAction bkAction = bookingSession.getDeepLinkInfo().mBkAction;
            // Only RIDE_NOW is resolved, because resolveRideAction can only turn a request into
            // RIDE_LATER.
            if (DeepLinkInfo.BkAction.RIDE_NOW == bkAction) {
                bkAction = resolveRideAction(DeepLinkInfo.BkAction.RIDE_NOW);
            }
            if (bkAction != null) {
                // Action values other than the two cases start nothing, but mBkAction is still
                // cleared below, so a deep-link action is used at most once.
                switch (bkAction) {
                    case RIDE_NOW:
                        if (selectedCategory.isRideNowEnable() || isContinueAllowed()) {
                            CabPresenter cabPresenter = cabInfoMap.get(selectedCategory.getId());
                            cabPresenter.startBooking(1, cabPresenter.getBookingLabel(1));
                        }
                        break;
                    case RIDE_LATER:
                        if (selectedCategory.isRideLaterEnable() || isContinueAllowed()) {
                            CabPresenter cabPresenter = cabInfoMap.get(selectedCategory.getId());
                            cabPresenter.startBooking(2, cabPresenter.getBookingLabel(2));
                        }
                        break;
                }
                bookingSession.getDeepLinkInfo().mBkAction = null;
            } else if ("true".equals(bookingSession.getDeepLinkInfo().getRideNow()) || bookingSession.getDeepLinkInfo()
                    .isConfPanelPending()) {
                // This path checks isRideNowEnable only, with no continue fallback. Example:
                // outstation with continue enabled resolves to RIDE_LATER, so mode 2 is started;
                // any other category starts mode 1.
                if (selectedCategory.isRideNowEnable()) {
                    DeepLinkInfo.BkAction rideNow = resolveRideAction(DeepLinkInfo.BkAction.RIDE_NOW);
                    int rideNowText = rideNow == DeepLinkInfo.BkAction.RIDE_NOW ? 1 : 2;
                    CabPresenter cabPresenter = cabInfoMap.get(selectedCategory.getId());
                    cabPresenter.startBooking(rideNowText, cabPresenter.getBookingLabel(rideNowText));
                }
            }
            bookingSession.getDeepLinkInfo().clearLocationInfo();
            bookingSession.getDeepLinkInfo().setIsConfPanelPending(false);
        }
    }

    /**
     * Returns the first feature whose text equals the name, ignoring case, when both the base URL
     * and the icon path are valid. The URL is base + device density + "/" + icon path; for base
     * "B", density "D" and icon "i.png" that gives "BD/i.png". It returns an empty string when
     * nothing matches or features is null.
     */
    private String findFeatureIconUrl(String featureName, String merchandiseUrl, List<CabFeature> features) {
        String iconUrl = "";
        if (features != null) {
            for (CabFeature feature : features) {
                if (feature.text.equalsIgnoreCase(featureName) && StringUtils.isValidString(merchandiseUrl) && StringUtils.isValidString(feature.iconUrl)) {
                    iconUrl = merchandiseUrl + DeviceInfo.getDeviceDensity() + "/" + feature.iconUrl;
                    break;
                }
            }
        }
        return iconUrl;
    }

    // Outstation deep links with continue enabled are turned into a ride later 45 minutes ahead.
    private DeepLinkInfo.BkAction resolveRideAction(DeepLinkInfo.BkAction preferredAction) {
        // Side effect: when switching to ride later, the deep link's mRideLaterTime is set to now
        // plus 2,700,000 ms (45 minutes). For any other category the preferred action is returned
        // unchanged.
        if (isOutstationContinue()) {
            long now = System.currentTimeMillis();
            DeepLinkInfo deepLinkInfo = bookingSession.getDeepLinkInfo();
            long rideLaterTime = now + TimeUnit.MINUTES.toMillis(45);
            if (deepLinkInfo != null) {
                deepLinkInfo.mRideLaterTime = rideLaterTime;
            }
            preferredAction = DeepLinkInfo.BkAction.RIDE_LATER;
        }
        return preferredAction;
    }

    /**
     * Returns null when nothing is selected, the config has no eta key, or the map is empty.
     */
    private EtaInfo getEtaInfo() {
        EtaInfo etaInfo = null;
        if (selectedCategory != null) {
            String etaKey = selectedCategory.getEtaKey();
            if (etaKey != null && StringUtils.isNotEmpty(etaMap)) {
                etaInfo = etaMap.get(etaKey);
            }
        }
        return etaInfo;
    }

    /**
     * Shows the reallotment text when reallotment info exists and the entry's cta is "realloted".
     * Otherwise it shows the ETA strip text with duration and subcategory when a cab is allotted
     * and the text is valid. Every other case clears the strip, including shuttle categories, a
     * missing entry or a missing id.
     */
    private void updateEtaStrip() {
        EtaInfo etaInfo = getEtaInfo();
        if (etaInfo != null && selectedCategory != null && !selectedCategory.isShuttle()) {
            if (selectedCategory.getId() != null) {
                // The last booking id is passed on before either show call, in every non-shuttle
                // case with an id, even when the strip is then cleared.
                etaStripController.setLastBookingId(etaInfo.getLastBookingId());
                if (reAllotmentInfo != null && "realloted".equalsIgnoreCase(etaInfo.getCta())) {
                    etaStripController.show(reAllotmentInfo.reAllotmentText, null, etaInfo.getCategoryId(), etaInfo.cta, null);
                } else if (etaInfo.isCabAlloted() && StringUtils.isValidString(etaInfo.etaStripText)) {
                    etaStripController.show(etaInfo.etaStripText, etaInfo.etaStripDuration, etaInfo.getCategoryId(), etaInfo.cta, etaInfo.getSubCategory());
                } else {
                    etaStripController.clear();
                }
            } else {
                etaStripController.clear();
            }
        } else {
            etaStripController.clear();
        }
    }

    private boolean shouldShowWayPointToast(boolean isWayPointEnable) {
        // Example: two stored waypoints and a selected category with waypoints disabled, while not
        // offline, gives true and the toast shows.
        return !bookingFragment.isOffline2() && !isWayPointEnable && hasWayPoints();
    }

    private boolean hasWayPoints() {
        ArrayList<LocationData> locationAddressList = configHelper.getWayPointsData();
        // More than one entry is required; a list with one location does not trigger the toast.
        return locationAddressList != null && locationAddressList.size() > 1;
    }

    private void showWayPointToast(boolean isWaypointEnable) {
        ConfigurationResponse configurationResponse = configHelper.getConfigurationResponse();
        // isAdded is checked because getString and the toast need an attached context.
        if (isAdded() && (shouldShowWayPointToast(isWaypointEnable))) {
            String msg = getString(R.string.way_point_disabled_text);
            // Valid server text replaces the bundled default message.
            if ((configurationResponse != null) && StringUtils.isValidString(configurationResponse.wayPointsDisabledText)
                    ) {
                msg = configurationResponse.wayPointsDisabledText;
            }
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by showFailureIfNeeded just before the no-internet failure is shown; it does nothing
     * here.
     */
    public void onNoInternet() {
    }

    /**
     * When online and the service is available, the adapter is emptied and refilled with only the
     * selected category's details, then features are refreshed and the adapter marked not showing.
     * If no presenter is found it returns with the adapter left empty. Offline or out of service,
     * the overlay is hidden and the adapter is left unchanged.
     */
    private void refreshRateCard() {
        if (!(bookingFragment.isOffline2() || bookingFragment.isServiceUnavailable())) {
            rateCardAdapter.clear();
            CabPresenter responseData = StringUtils.isNotEmpty(cabInfoMap) ? cabInfoMap.get(selectedCategoryId) : null;
            if (responseData == null) {
                return;
            }
            applyCategoryInfo(responseData);
            updateFeatures(selectedCategoryId);
            rateCardAdapter.setShowing(false);
            return;
        }
        hideRateCard();
    }

    /**
     * True when continue is enabled and the category is outstation or its id starts with
     * "transport". selectedCategory must be non-null, which handleDeepLink guarantees before
     * calling this.
     */
    private boolean isContinueAllowed() {
        String catId = getSelectedCategoryId();
        return selectedCategory.isContinueEnabled() &&
                ("outstation".equalsIgnoreCase(catId) ||
                        catId != null && catId.startsWith("transport"));
    }

    /**
     * A null-safe check for outstation with continue, used by resolveRideAction.
     */
    private boolean isOutstationContinue() {
        return selectedCategory != null &&
                "outstation".equalsIgnoreCase(selectedCategory.getId()) &&
                selectedCategory.isContinueEnabled();
    }

    public static TabBottomFragment newInstance() {
        return new TabBottomFragment();
    }

    /**
     * The container is always made visible and emptied, so a null view leaves it shown with no
     * content. The dimmed background is used only while the rate-card pager is on screen.
     */
    private void showMessage(View messageView) {
        messageContainer.setVisibility(View.VISIBLE);
        messageContainer.removeAllViews();
        if (messageView != null) {
            if (rateCardPager.isShown()) {
                messageContainer.setBackgroundColor(getResources().getColor(R.color.ola_black_dialog_transparency));
            } else {
                messageContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            // An Android view can have only one parent, and addView fails if it already has one.
            // The view is therefore detached from its old parent after logging.
            ViewGroup parent = (ViewGroup) messageView.getParent();
            if (parent != null) {
                OLog.logException(new MysteriousParentException(),
                        "messageView's mysterious parent : " + parent + " MessageContainer " + messageContainer);
                parent.removeView(messageView);
            }
            messageContainer.addView(messageView);
        }
    }

    /**
     * Without presenters only the id is stored. With presenters it marks deep-link handling
     * complete, hides the rate card, notifies the map host and runs handleDeepLink against the
     * current selection, then clears the id.
     */
    public void selectPendingCategory(String pendingCategory) {
        pendingCategoryId = pendingCategory;
        if (StringUtils.isNotEmpty(cabInfoMap)) {
            bookingSession.getDeepLinkInfo().setHandlingCompleted();
            hideRateCard();
            categoryView.onPendingCategorySelected();
            handleDeepLink();
            pendingCategoryId = null;
        }
    }

    public View getBottomViews() {
        return bottomViews;
    }

    /**
     * Returns an empty string rather than null when nothing is selected.
     */
    public String getSelectedCategoryId() {
        return selectedCategory != null && selectedCategory.getId() != null ? selectedCategory.getId() : "";
    }

    public RateCardAdapter getRateCardAdapter() {
        return rateCardAdapter;
    }

    public void hideRateCard() {
        rateCardContainer.setVisibility(View.GONE);
    }

    /**
     * Needs onCreate to have run, because bookingSession is used for the ETA strip. The rate card
     * adapter takes whatever categoryView holds now, so setCategoryListener must come first. It
     * registers this fragment on EventBus, which onDestroyView undoes.
     */
    public View bindViews(View v) {
        cardContainer = (LinearLayout) v.findViewById(R.id.card_container);
        tabCatContainer = (LinearLayout) v.findViewById(R.id.tab_cat_container);
        catIcon = (OverlayImageView) v.findViewById(R.id.cat_icon);
        imgInfo = (ImageView) v.findViewById(R.id.img_info);
        catEta = (TextView) v.findViewById(R.id.cat_eta);
        catDesc = (TextView) v.findViewById(R.id.cat_des);

        messageContainer = (FrameLayout) v.findViewById(R.id.message_container);
        failureContainer = (LinearLayout) v.findViewById(R.id.failure_container);
        failureHeader = (TextView) failureContainer.findViewById(R.id.failure_header);
        failureDesc = (TextView) failureContainer.findViewById(R.id.failure_dec);
        failureIcon = (ImageView) failureContainer.findViewById(R.id.failure_icon);
        footerContainer = (FrameLayout) v.findViewById(R.id.footer_container);

        featureIcons[0] = (ImageView) v.findViewById(R.id.img_featureIcon1);
        featureIcons[1] = (ImageView) v.findViewById(R.id.img_featureIcon2);
        featureIcons[2] = (ImageView) v.findViewById(R.id.img_featureIcon3);
        featureNames[0] = (TextView) v.findViewById(R.id.txt_featureName1);
        featureNames[1] = (TextView) v.findViewById(R.id.txt_featureName2);
        featureNames[2] = (TextView) v.findViewById(R.id.txt_featureName3);
        rateCardContainer = (RelativeLayout) v.findViewById(R.id.ratecard_container);
        rateCardContainer.setOnClickListener(this);
        crossRateCard = (ImageView) v.findViewById(R.id.cross_rate_card);
        crossRateCard.setOnClickListener(this);

        rateCardAdapter = new RateCardAdapter(getActivity());
        rateCardAdapter.setMapHost(categoryView);
        rateCardAdapter.setListener(this);
        rateCardPager = (ViewPager) v.findViewById(R.id.ratecard_pager);
        // The integer resource is doubled and read as dp. Example: a value of 8 gives 16 dp, which
        // is 32 px on a screen with density 2.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.rate_card_viewpager_margin) * 2, getResources().getDisplayMetrics());
        rateCardPager.setAdapter(rateCardAdapter);
        rateCardPager.setPageMargin(pageMargin);
        rateCardPager.setOffscreenPageLimit(3);
        DepthPageTransformer pageTransformer = new DepthPageTransformer();
        pageTransformer.setMinScale(1.0f);
        rateCardPager.setPageTransformer(true, pageTransformer);
        // A long press on the icon opens the rate card just as the info button does.
        catIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRateCard(selectedCategoryId);
                return true;
            }
        });
        imgInfo.setOnClickListener(this);
        tabCatContainer.setVisibility(View.VISIBLE);

        etaContainer = (RelativeLayout) v.findViewById(R.id.eta_main_container);
        // Created after etaContainer is found, because the controller draws into that container.
        etaStripController = new EtaStripController(getActivity(), etaContainer, bookingSession);
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * A null view leaves the current footer in place, unlike showMessage, which always empties its
     * container. An attached view is detached first for the same single-parent reason.
     */
    public void showFooter(View footerView) {
        if (footerView != null) {
            footerContainer.removeAllViews();

            if (footerView.getParent() != null) {
                OLog.logException(new MysteriousParentException(),
                        "footerView's mysterious parent : " + footerView.getParent() + " FooterContainer " + footerContainer);
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            footerContainer.addView(footerView);
        }
    }

    @Override
    public void onCategoryAction(String categoryID) {
        if (StringUtils.isNotEmpty(cabInfoMap) && cabInfoMap.containsKey(categoryID)) {
            cabInfoMap.get(categoryID).handleAction();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Any parent fragment is cast to BookingFragment, so a parent of another type throws
        // ClassCastException. With no parent, the context is cast to MainActivity and that
        // activity is finished.
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            bookingFragment = (BookingFragment) fragment;
        } else {
            ((MainActivity) context).finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the rate-card overlay is visible and enabled; otherwise it
        // passes on.
        if (rateCardContainer.isShown() && rateCardContainer.isEnabled()) {
            dismissRateCard("back button");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_info:
                showRateCard(selectedCategoryId);
                break;
            case R.id.ratecard_container:
                dismissRateCard("tap on background overlay");
                break;
            case R.id.cross_rate_card:
                dismissRateCard("dismiss button");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookingSession = AppComponent.getInstance(getActivity());
        configHelper = bookingSession.getAppConfig();
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.category_new_layout, container, false);
        v = bindViews(v);
        return v;
    }


    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated and bindViews, so events do not reach a
        // fragment whose views are gone.
        super.onDestroyView();
        bottomViews.removeOnLayoutChangeListener(layoutChangeListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only while the category tab is active and no failure is shown. It replaces the
     * presenters, ETA map and reallotment info, and makes this fragment each presenter's card
     * provider. If the current category is still present, its config, ETA and host state are
     * refreshed without a full reselect, so header text and features stay as they were.
     */
    public void onEvent(CabInfoEvent event) {
        if (bookingFragment.isCategoryTabActive() && !showFailureIfNeeded()) {
            surgeActive = event.surgeActive;
            cabInfoMap = event.getCabInfoMap();
            if (categoryView != null) {
                categoryView.setPanelVisibility(View.VISIBLE);
            }
            etaMap = event.getEtaInfoMap();
            reAllotmentInfo = event.getReAllotmentInfo();
            updateEtaStrip();
            for (CabPresenter responseData : cabInfoMap.values()) {
                responseData.setCardViewProvider(this);
            }
            if (selectedCategory != null && selectedCategory.getId() != null && StringUtils.isNotEmpty(cabInfoMap) && cabInfoMap.containsKey(selectedCategory.getId())) {
                // The config object is swapped for the fresh one with the same id, so the lookups
                // on the next lines still find the same presenter.
                selectedCategory = cabInfoMap.get(selectedCategory.getId()).getCategoryInfo().getCategoryConfig();
                updateEta(cabInfoMap.get(selectedCategory.getId()).getCategoryInfo());
                if (categoryView != null) {
                    categoryView.onCategoryUpdated(selectedCategory);
                }
                cabInfoMap.get(selectedCategory.getId()).onDataUpdated();
            }
        }
    }

    @Override
    public View getCardView(CabPresenter response, String categoryId) {
        if (StringUtils.isNotEmpty(cabInfoMap) && cabInfoMap.containsKey(categoryId)) {
            return cabInfoMap.get(categoryId).getCardView(response, categoryId);
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (StringUtils.isValidString(selectedCategoryId)) {
            if (StringUtils.isNotEmpty(cabInfoMap)) {
                CabPresenter responseData = cabInfoMap.get(selectedCategoryId);
                if (responseData != null) {
                    updateCategoryViews(responseData);
                    responseData.onViewStarted();
                    showCategory(selectedCategoryId, false);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (StringUtils.isValidString(selectedCategoryId)) {
            if (StringUtils.isNotEmpty(cabInfoMap)) {
                CabPresenter responseData = cabInfoMap.get(selectedCategoryId);
                if (responseData != null) {
                    responseData.onViewStopped();
                    responseData.resetViews();
                }
            }
        }
        footerContainer.removeAllViews();
        messageContainer.removeAllViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomViews is set only from here on; setSelectedCategory uses its null state to tell
        // whether the view exists.
        bottomViews = view.findViewById(R.id.bottom_views);
        bottomViews.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void setFooterView(View view) {
    }

    @Override
    public void setCurrentPage(int position) {
        rateCardPager.setCurrentItem(position);
    }

    /**
     * Rebuilds the card row from scratch each time; a null or empty list hides the row. Only the
     * self_drive header calls this.
     */
    private void addAddOnCards(List<AddOnCardInfo> addOnCards) {
        if (StringUtils.isNotEmpty(addOnCards)) {
            cardContainer.removeAllViews();
            for (AddOnCardInfo addOnCardInfo : addOnCards) {
                View view = createAddOnCard(addOnCardInfo);
                cardContainer.addView(view);
            }
            cardContainer.setVisibility(View.VISIBLE);
        } else {
            cardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before onCreateView, since bindViews hands this host to the rate card adapter
     * and showCategory dereferences it.
     */
    public void setCategoryListener(MapHost cl) {
        categoryView = cl;
    }

    /**
     * Only stores the list; the cards appear on the next self_drive header update.
     */
    public void setAddOnCards(List<AddOnCardInfo> addOnCards) {
        this.addOnCards = addOnCards;

    }

    /**
     * Inflated with no parent so addAddOnCards can add it. The logo is loaded only for a valid URL
     * and hidden otherwise. The subtitle is made visible only when valid; otherwise it keeps the
     * layout's own visibility. A tap passes the card's booking id and "booking-detail" to
     * EventTracker.openScreen.
     */
    private View createAddOnCard(AddOnCardInfo addOnCardInfo) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_app_card_red_header, null);
        ImageView logo = (ImageView) layout.findViewById(R.id.iv_logo);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        TextView subTitle = (TextView) layout.findViewById(R.id.tv_sub_title);
        if (StringUtils.isValidString(addOnCardInfo.getImageUrl())) {
            Glide.with(logo).load(addOnCardInfo.getImageUrl()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small)).into(logo);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }

        if (StringUtils.isValidString(addOnCardInfo.getSubTitle())) {
            subTitle.setText(addOnCardInfo.getSubTitle());
            subTitle.setVisibility(View.VISIBLE);
        }
        title.setText(addOnCardInfo.getTitle());
        layout.setOnClickListener(v -> EventTracker.openScreen(getActivity(), addOnCardInfo.getBookingId(), "booking-detail", bookingSession));
        return layout;
    }

    /**
     * Replaces the reference only; nothing is redrawn until showCategory or an event runs.
     */
    public void setCabInfoMap(Map<String, CabPresenter> cabInfoMap) {
        this.cabInfoMap = cabInfoMap;
    }

    /**
     * Does nothing while a failure is shown or no presenters are loaded. The offset is pushed
     * before selection so the map is laid out for the current panel height. The steps run in this
     * order: select, header, rate card, then the optional pending selection.
     */
    public void showCategory(String categoryId, boolean selectPending) {
        if (!showFailureIfNeeded() && StringUtils.isNotEmpty(cabInfoMap)) {
            categoryView.setBottomOffset(bottomViews.getMeasuredHeight());
            selectCategory(categoryId);
            updateCategoryHeader(categoryId);
            refreshRateCard();
            if (selectPending) {
                selectPendingCategory(categoryId);
            }
        }
    }

    /**
     * Adds a rate-card page only when the city details carry at least one feature and the
     * surcharge data has car models. Otherwise the just-cleared adapter stays empty, and
     * showRateCard then finds no valid position.
     */
    private void applyCategoryInfo(CabPresenter responseData) {
        CityBaseCarModelDetailsResponse crpCarModelDetailsResponse = bookingSession.getAppConfig().getCityBaseCarModelDetails(responseData.getCategoryInfo().getCategoryConfig().getId());
        SurchargeFareData fareData = bookingSession.getAppConfig().getSurchargeFareData();
        CarModels carModel = null;
        if (fareData != null) {
            carModel = fareData.carModels;
        }
        if (crpCarModelDetailsResponse != null && carModel != null && crpCarModelDetailsResponse.features != null && crpCarModelDetailsResponse.features.size() > 0) {
            CategoryDetails categoryDetail = new CategoryDetails();
            categoryDetail.baseCategoryInfo = responseData.getCategoryInfo();
            categoryDetail.cityBaseCarModelDetailsResponse = crpCarModelDetailsResponse;
            rateCardAdapter.setMerchandiseBaseUrl(carModel.merchandiseBaseUrl);
            rateCardAdapter.setKnowMoreBaseUrl(carModel.knowMoreBaseUrl);
            rateCardAdapter.setSurchargeApplied(surgeActive);
            rateCardAdapter.putCategoryDetails(responseData.getCategoryInfo().getCategoryConfig().getId(), categoryDetail);
        }
    }

    /**
     * The presenter's message, footer, panel data, CTAs and booking options are pushed before
     * refreshPanel, so one refresh covers them all. The host hears of the category update only
     * when the presenter asks for it and the device is online.
     */
    private void updateCategoryViews(CabPresenter responseData) {
        showMessage(responseData.getMessageView());
        showFooter(responseData.getFooterView());
        categoryView.setPanelData(responseData.getPanelData());
        categoryView.setPrimaryCta(responseData.getPrimaryCta());
        categoryView.setSecondaryCta(responseData.getSecondaryCta());
        categoryView.setBookingOptions(responseData.getBookingOptions());
        categoryView.refreshPanel();
        if (responseData.shouldNotifyCategory()) {
            if (!bookingFragment.isOffline2() && com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getActivity())) {
                categoryView.onCategoryUpdated(responseData.getCategoryInfo().getCategoryConfig());
            }
        }
    }

    /**
     * self_drive hides the ETA line and leaves the icon overlay unchanged; every other category
     * shows an ETA and sets the overlay from the category info.
     */
    private void updateEta(BaseCategoryInfo categoryInfo) {
        if ("self_drive".equals
                (categoryInfo.getCategoryConfig().getId())) {
            catEta.setVisibility(View.GONE);
        } else {
            catEta.setVisibility(View.VISIBLE);
            if (StringUtils.isValidString(categoryInfo.getCategoryConfig().getEta())) {
                // Phrase fills the {eta} key in the resource string; the string must contain
                // exactly the keys that are put.
                Phrase formatter = Phrase.from(getString(R.string.eta_min_away));
                formatter.put("eta", categoryInfo.getCategoryConfig().getEta());
                String etaMinuteAway = formatter.format().toString();
                catEta.setText(etaMinuteAway);
            } else {
                // Without a valid server ETA, the category's default ETA text is shown as it is.
                catEta.setText(categoryInfo.getCategoryConfig().getDefaultEta());
            }
            catIcon.setShowOverlay(categoryInfo.isOverlayShown());
        }
    }

    /**
     * Rebuilds the rate card only after presenters are loaded.
     */
    public void onEvent(CabsRefreshEvent event) {
        if (StringUtils.isNotEmpty(cabInfoMap)) {
            refreshRateCard();
        }
    }

    /**
     * Every loaded presenter is asked to refresh its cabs, not only the selected one.
     */
    public void onEvent(CabUpdateEvent event) {
        if (StringUtils.isNotEmpty(cabInfoMap)) {
            for (CabPresenter responseData : cabInfoMap.values()) {
                responseData.refreshCabs();
            }
        }
    }

    /**
     * The icon follows the current service-unavailable flag, whatever the failure type.
     */
    public void onEvent(EventCabInfoFailure failure) {
        showFailure(bookingFragment.isServiceUnavailable(), failure);
    }

    /**
     * Hides the tab content and the map panel first, then fills the failure panel. The header and
     * description fall back to the generic strings when the event is null or a field is empty. A
     * true flag picks the no-service icon and false picks the low-signal icon.
     */
    private void showFailure(boolean isValidLatLng, EventCabInfoFailure failureEvent) {
        tabCatContainer.setVisibility(View.GONE);
        if (categoryView != null) {
            categoryView.setPanelVisibility(View.GONE);
        }
        String header = failureEvent != null && !TextUtils.isEmpty(failureEvent.getHeader()) ? failureEvent.getHeader() : getString(R.string.generic_failure_header);
        String subHeader = failureEvent != null && !TextUtils.isEmpty(failureEvent.getDescription()) ? failureEvent.getDescription() : getString(R.string.generic_failure_desc);
        int icon = isValidLatLng ? R.drawable.ic_noservicecab : R.drawable.ic_lowsignal;
        failureIcon.setImageResource(icon);
        failureHeader.setText(header);
        failureDesc.setText(subHeader);
        failureContainer.setVisibility(View.VISIBLE);
        // The panel is refreshed after its visibility changed so the host redraws it hidden.
        if (categoryView != null) {
            categoryView.refreshPanel();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDetailClosed() {

    }

    public void setHost(BookingFragment host) {
        // Overrides the parent found in onAttach; the latest call wins.
        bookingFragment = host;
    }

    /** The booking screen's categories; the tab panel shows those that are tab presenters. */
    public void setCategoryMap(Map<String, CategoryItem> categoryMap) {
        // Entries that are not CabPresenters are dropped, and a null map gives an empty map rather
        // than null. Example: three items of which two are presenters give a two-entry map.
        Map<String, CabPresenter> presenters = new HashMap<>();
        if (categoryMap != null) {
            for (Map.Entry<String, CategoryItem> entry : categoryMap.entrySet()) {
                if (entry.getValue() instanceof CabPresenter) {
                    presenters.put(entry.getKey(), (CabPresenter) entry.getValue());
                }
            }
        }
        setCabInfoMap(presenters);
    }

    /** Shows the category now if the panel is up, otherwise when it starts. */
    public void setSelectedCategory(String categoryId) {
        // "Up" means attached and past onViewCreated. Before that only the id is recorded, and
        // onStart replays it through showCategory.
        if (isAdded() && bottomViews != null) {
            showCategory(categoryId, false);
        } else {
            selectedCategoryId = categoryId;
        }
    }

    /** A tooltip on the outstation category's anchor. */
    public void showOutstationTooltip(View anchor) {
        // Returns silently when there is no anchor, the fragment is detached, the config is
        // missing or the app is offline. The margin goes into three of the four slots, with 0 in
        // the second.
        if (anchor == null || getContext() == null || configHelper == null || configHelper.isOfflineState()) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
        TooltipConfig tooltipConfig = new TooltipConfig();
        tooltipConfig.layoutExtraMargin = new int[]{margin, 0, margin, margin};
        tooltipConfig.anchorView = anchor;
        tooltipConfig.text = getString(R.string.outstation_cross_sell_text);
        new TooltipHelper().show(getContext(), tooltipConfig, null);
    }
}
