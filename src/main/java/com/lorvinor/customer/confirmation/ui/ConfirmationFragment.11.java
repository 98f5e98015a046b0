package com.lorvinor.customer.confirmation.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.q;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.booking.analytics.AnalyticsTracker;
import com.lorvinor.customer.booking.listeners.LocationListener;
import com.lorvinor.customer.booking.listeners.SelectionListener;
import com.lorvinor.customer.booking.listeners.SheetListener;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.UpsellInfo;
import com.lorvinor.customer.confirmation.widget.ExpandableItemView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.insurance.widget.InsuranceWidget;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.LowGpsFareConfig;
import com.lorvinor.customer.model.booking.BookingOptions;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.RideCategory;
import com.lorvinor.customer.model.booking.ZoneData;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.share.models.Eta;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.Route;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressHandler;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ProfileCallback;
import com.lorvinor.customer.ui.RefreshCallback;
import com.lorvinor.customer.ui.SelectionCallback;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.estimate.EstimatePresenter;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import v2.analytics.EventLogger;
import v2.softblock.ui.SoftBlockDialog;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.utils.StringUtils;
import yoda.utils.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ConfirmationFragment extends Fragment implements BackPressHandler, View.OnClickListener, LocationListener, SelectionCallback, ProfileCallback, AbstractRetryFragment.RetryListener, RideEstimatePanel.RideEstimateListener, SelectionListener, SheetListener, EstimatePresenter.PresenterListener, RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, RefreshCallback, BookingProfileSelectionFragment.ProfileListener, InsuranceWidget.ConsentListener, SoftBlockDialog.Listener, BookingBlockerSheet.BlockerListener {
    private static final String TAG = ConfirmationFragment.class.getName();
    private SoftBlockDialog softBlockDialog;
    public String dqBookingId;
    private boolean isLowGpsMode;
    private AnalyticsTracker analyticsTracker;
    private SingleLineSnackBar snackBar;
    private LowGpsFareConfig lowGpsFareConfig;
    private BookingRequest bookingRequest;
    private AppComponent serviceLocator;
    private boolean rideNow;
    private InsuranceWidget consentSheet;
    private LocationData pickupLocation;
    private boolean isShareExpressFlow;
    private LocationData dropLocation;
    private FixedRouteWidget fixedRouteWidget;
    protected String selectedCategory;
    protected MainActivity mainActivity;
    private UpsellInfo rideLaterModel;
    protected CustomerProfile bookingInfo;
    private AbstractRetryFragment.Actions retryAction;
    protected BookingFragment bookingFragment;
    private String crossSellCatId;
    private boolean confirmInProgress;
    protected LocationButton locationButton;
    protected EstimatePresenter estimatePresenter;
    protected AppConfig appConfig;
    private ConfirmationResponse confirmationResponse;
    /**
     * Starts true and is cleared on the first fare update.
     */
    private boolean fareRefreshNeeded = true;
    private ArrayList<q> routePolylines = new ArrayList<>();
    private ArrayList<Marker> categoryMarkers = new ArrayList<>();
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Set for any sheet shown with this listener, including the soft-block sheet.
            ConfirmationFragment.this.sheetDismissed = true;
        }
    };

    /**
     * Only SHOWN and CLICKED events carry rule_id and the user's select state.
     */
    public enum UpSellEventType {
        SHOWN,
        CLICKED,
        DISMISSED,
        NOT_SHOWN
    }

    private String getStrikedPriceText(OlaShareRideCost olaShareRideCost) {
        String actualCost = olaShareRideCost.getActualCost();
        String string = getString(R.string.striked_price);
        if (StringUtils.isNotEmpty(actualCost)) {
            // With an actual cost the format gets three arguments: symbol, actual cost, then
            // current cost. Otherwise only the cost is shown, e.g. "$" and "120" give "$120".
            return String.format(string, this.appConfig.getCurrencySymbol(), olaShareRideCost.getActualCost(), olaShareRideCost.getCost());
        }
        return this.appConfig.getCurrencySymbol() + olaShareRideCost.getCost();
    }

    private boolean isSameRule(UpsellInfo upsellInfo) {
        // The match is case-insensitive, and a null or empty rule id never matches. snackBar must
        // already exist.
        return upsellInfo != null && StringUtils.isNotEmpty(upsellInfo.ruleId) && upsellInfo.ruleId.equalsIgnoreCase(this.snackBar.getRuleId());
    }

    @Override
    public void onRetryAction(AbstractRetryFragment.Actions action, Bundle bundle) {
        switch (action) {
            case OLA_MONEY_RECHARGE:
                logRechargeHintClicked();
                MainActivity mainActivity = this.mainActivity;
                if (mainActivity != null) {
                    mainActivity.openRecharge("OM");
                    break;
                }
                break;
            case PENDING_PAYMENT:
                if (bundle != null) {
                    // A missing bundle does nothing; absent extras are forwarded as null.
                    openPendingPayment(bundle.getString("instrument_type"), bundle.getString("currency_code"), 0);
                    break;
                }
                break;
            case RETRY:
                this.retryAction = action;
                trackCategoryEvent("Retry Booking Clicked");
                // Stays null when no bundle is given, so the booking uses no retry options.
                BookingOptions bookingOptions = null;
                if (bundle != null) {
                    if (StringUtils.isNotEmpty(bundle.getString("CROSS_SELL_CATEGORY"))) {
                        // Only a non-empty value overwrites the stored cross-sell category;
                        // otherwise the previous one is kept.
                        this.crossSellCatId = bundle.getString("CROSS_SELL_CATEGORY");
                    }
                    if (StringUtils.isNotEmpty(bundle.getString("AUTO_KP_TIP"))) {
                        RideCategory currentFareEstimate = getCurrentFareEstimate();
                        // The tip is stored on the category even when it is "0". Only non-zero
                        // tips are tracked.
                        currentFareEstimate.mTip = bundle.getString("AUTO_KP_TIP");
                        storeCategoryDetails(currentFareEstimate);
                        if (!"0".equalsIgnoreCase(bundle.getString("AUTO_KP_TIP"))) {
                            this.analyticsTracker.trackAutoTip("Auto Tip Book Again from Retry", currentFareEstimate.mTip, this.bookingInfo, this.pickupLocation);
                        }
                    }
                    ArrayList<String> stringArrayList = bundle.getStringArrayList("book_any_categories");
                    bundle.getString("request_type");
                    bookingOptions = new BookingOptions();
                    bookingOptions.bookAny = bundle.getBoolean("book_any", false);
                    bookingOptions.dqBookAny = bundle.getBoolean("dq_book_any", false);
                    bookingOptions.bookAndNotify = bundle.getBoolean("book_and_notify", false);
                    bookingOptions.tryAgain = bundle.getBoolean("try_again", false);
                    bookingOptions.bookAnyCategoryList = stringArrayList;
                    // Falls back to "" when the bundle has no old booking id, replacing any
                    // earlier value.
                    this.dqBookingId = bundle.getString("old_booking_id", "");
                }
                // Surcharge type and value come from the last booking request, so bookingRequest
                // must be set before a retry.
                bookRide(this.bookingRequest.getSurchargeType(), this.bookingRequest.getSurchargeValue(), bookingOptions);
                break;
            case OFFLINE_BOOKING:
                bookOffline();
                EventLogger.logEvent("Offline popup book clicked");
                break;
            default:
                break;
        }
    }

    private OlaShareRideCost getCostFor(ConfirmationResponse confirmationResponse, String str) {
        ArrayList<OlaShareRideCost> arrayList;
        // Returns null when there is no response, an empty estimate map or no estimate for this
        // category id.
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty() && confirmationResponse.estimates.get(str) != null) {
            String rideType = getCategoryDetails(str).getRideType();
            int c = -1;
            int hashCode = rideType.hashCode();
            // The hash comparisons only narrow the choice; equals() decides each branch. Any other
            // ride type leaves c at -1, so the fare list is null and the method returns null.
            if (hashCode != -1039745817) {
                if (hashCode != 97445748) {
                    if (hashCode == 1682459345 && rideType.equals("walk_to_share")) {
                        c = 2;
                    }
                } else if (rideType.equals("fixed")) {
                    c = 1;
                }
            } else if (rideType.equals("normal")) {
                c = 0;
            }
            if (c == 0) {
                if ("corporate".equalsIgnoreCase(getProfileType())) {
                    arrayList = confirmationResponse.estimates.get(str).faresCorp;
                } else {
                    arrayList = confirmationResponse.estimates.get(str).fares;
                }
            } else if (c != 1) {
                if (c != 2) {
                    arrayList = null;
                } else if ("corporate".equalsIgnoreCase(getProfileType())) {
                    arrayList = confirmationResponse.estimates.get(str).faresWAlkToShareRouteCorp;
                } else {
                    arrayList = confirmationResponse.estimates.get(str).faresWAlkToShareRoute;
                }
            } else if ("corporate".equalsIgnoreCase(getProfileType())) {
                // For "fixed" ride types the fare getters take a flag that is true in the
                // share-express flow or when the category id is exactly "fixed_route".
                arrayList = confirmationResponse.estimates.get(str).getFaresCorp(this.isShareExpressFlow || "fixed_route".equals(str));
            } else {
                arrayList = confirmationResponse.estimates.get(str).getFares(this.isShareExpressFlow || "fixed_route".equals(str));
            }
            // Two-seat categories use the second fare entry and never fall back to the first. For
            // example, a two-seat category with a single fare returns null.
            if (getCategoryInfo(str).mSeatCount == 2) {
                if (arrayList != null && !arrayList.isEmpty() && arrayList.size() > 1) {
                    return arrayList.get(1);
                }
            } else if (arrayList != null && !arrayList.isEmpty()) {
                return arrayList.get(0);
            }
        }
        return null;
    }

    private void bindExpandableItem(ConfirmationItem confirmationItem, ExpandableItemView expandableItemView) {
        expandableItemView.bind(confirmationItem, true);
    }

    protected void showUpSell(UpsellInfo upsellInfo) {
        // While a fare-expiry sheet is present, upsell changes are ignored entirely, including
        // dismissal.
        if (!hasFareExpirySheet()) {
            // A new upsell replaces the current model unless its rule id matches the one the
            // snackbar shows. Passing null with a different rule clears the model, and the else
            // branch then dismisses the snackbar.
            if (this.rideLaterModel == null || !isSameRule(upsellInfo)) {
                this.rideLaterModel = upsellInfo;
            }
            if (this.rideLaterModel != null) {
                // Device type 0, or a snackbar that should not show, logs NOT_SHOWN and shows the
                // tooltip without loading the image.
                if (DeviceInfo.getInstance(this.mainActivity).getDeviceType() == 0 || !shouldShowSnackBar()) {
                    trackUpSellEvent(UpSellEventType.NOT_SHOWN);
                    maybeShowTooltip(this.locationButton);
                    return;
                }
                loadUpsellImage2(this.rideLaterModel.imageUrl);
            } else {
                this.snackBar.dismiss();
                maybeShowTooltip(this.locationButton);
            }
        }
    }

    private void trackUpSellEvent(UpSellEventType upSellEventType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Peak Value", NetworkUtils.valueOrNa(getCategorySurcharge()));
        if (getSelectedCategory() != null) {
            hashMap.put("Upfront type", getSelectedCategory().isUpFrontFare() ? "Upfront" : "Non-Upfront");
            hashMap.put("Category selected", NetworkUtils.valueOrNa(this.selectedCategory));
        } else {
            hashMap.put("Upfront type", "NA");
            hashMap.put("Category selected", "NA");
        }
        String str = null;
        UpsellInfo upsellInfo = this.rideLaterModel;
        if (upsellInfo != null) {
            str = upsellInfo.ruleId;
            hashMap.put("Upsell display text", NetworkUtils.valueOrNa(upsellInfo.displayText));
            hashMap.put("Upsell type", NetworkUtils.valueOrNa(this.rideLaterModel.upSellType));
        } else {
            hashMap.put("Upsell display text", "NA");
            hashMap.put("Upsell type", "NA");
        }
        switch (upSellEventType) {
            case SHOWN:
                hashMap.put("distance", NetworkUtils.valueOrNa(getDistance()));
                hashMap.put("Trip duration", NetworkUtils.valueOrNa(getTravelTime()));
                // Uses the fare range when it is non-empty, otherwise the average of the range.
                hashMap.put("Fare or Average of Range", NetworkUtils.valueOrNa(StringUtils.isNotEmpty(getFareRange()) ? getFareRange() : getAverageFareRange()));
                hashMap.put("Select User State", NetworkUtils.toSelectState(this.bookingInfo.getSelectData()));
                if (StringUtils.isNotEmpty(str)) {
                    hashMap.put("rule_id", str);
                }
                EventLogger.logEvent("Up sell shown", hashMap);
                return;
            case CLICKED:
                hashMap.put("Select User State", NetworkUtils.toSelectState(this.bookingInfo.getSelectData()));
                if (StringUtils.isNotEmpty(str)) {
                    hashMap.put("rule_id", str);
                }
                EventLogger.logEvent("Up sell clicked", hashMap);
                return;
            case DISMISSED:
                EventLogger.logEvent("Up sell dismissed", hashMap);
                return;
            case NOT_SHOWN:
                EventLogger.logEvent("Up sell not shown", hashMap);
                return;
            default:
                return;
        }
    }

    private BookingBlockerSheetData getBookingBlocker(HashMap<String, BookingBlockerSheetData> hashMap) {
        if (hashMap != null) {
            // containsKey is checked rather than the looked-up value, so a category mapped to null
            // returns null instead of the "default" entry.
            if (hashMap.containsKey(this.selectedCategory)) {
                return hashMap.get(this.selectedCategory);
            }
            return hashMap.get("default");
        }
        return null;
    }

    // Logs when the prebook fare differs from the city-wide fare for the selected category.
    private void onFareUpdated(ConfirmationResponse confirmationResponse) {
        ArrayList<OlaShareRideCost> arrayList;
        // Cleared before any checks, so a response that logs nothing still marks the fare as
        // refreshed.
        this.fareRefreshNeeded = false;
        CityBaseCarModelDetailsResponse cityBaseCarModelDetails = this.serviceLocator.getConfigurationResponse().getCityBaseCarModelDetails(this.selectedCategory);
        String str = null;
        String str2 = cityBaseCarModelDetails != null ? cityBaseCarModelDetails.mFareId : null;
        String str3 = cityBaseCarModelDetails != null ? cityBaseCarModelDetails.mFareText : null;
        LinkedHashMap<String, CategoryEstimate> linkedHashMap = confirmationResponse.estimates;
        String profileType = getProfileType();
        CategoryEstimate categoryEstimate;
        String prebookFareText;
        // Comparison happens only for the personal profile with at least one fare for the selected
        // category. Any other case leaves the prebook id null and logs nothing.
        if (linkedHashMap != null && StringUtils.isNotEmpty(profileType) && (categoryEstimate = linkedHashMap.get(getSelectedCategory().getCategoryId())) != null && "personal".equals(profileType)
                && (arrayList = categoryEstimate.fares) != null && !arrayList.isEmpty()) {
            str = categoryEstimate.fares.get(0).fareId;
            // An empty fare text falls back to the fare's cost string.
            prebookFareText = StringUtils.isNotEmpty(categoryEstimate.fares.get(0).fareText) ? categoryEstimate.fares.get(0).fareText : categoryEstimate.fares.get(0).getCost();
        } else {
            prebookFareText = null;
        }
        // A missing city-wide fare (null id) still counts as different, so the event can carry
        // null city-wide values.
        if (str != null && !str.equals(str2)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("CitywiseFareId", str2);
            hashMap.put("CitywiseFareText", str3);
            hashMap.put("PrebookFareId", str);
            hashMap.put("PrebookFareText", prebookFareText);
            hashMap.put("PriceExpiredandRefreshed", "Yes");
            EventLogger.logEvent("Confirmation Panel Load", hashMap);
        }
    }

    private void openPendingPayment(String instrumentType, String currencyCode, int requestCode) {
        Intent intent = new Intent(this.mainActivity, PendingPaymentActivity.class);
        intent.putExtra("instrument_type", instrumentType);
        intent.putExtra("currency_code", currencyCode);
        // Only a positive request code asks for a result. The retry path passes 0 and so uses a
        // plain start. The slide-up transition applies either way.
        if (requestCode > 0) {
            this.mainActivity.startActivityForResult(intent, requestCode);
        } else {
            this.mainActivity.startActivity(intent);
        }
        this.mainActivity.overridePendingTransition(R.anim.slideup, R.anim.noanimation);
    }

    private String getFareSubText(ConfirmationResponse confirmationResponse, String str) {
        String subText;
        // In low-GPS mode the response is not consulted. Configured texts override the string
        // resources only when non-empty.
        if (this.isLowGpsMode) {
            if (isTotalFareCategory(str)) {
                LowGpsFareConfig fareConfig = this.lowGpsFareConfig;
                subText = fareConfig != null && StringUtils.isNotEmpty(fareConfig.mTotalFareText) ? this.lowGpsFareConfig.mTotalFareText
                        : getString(R.string.low_gps_fare_total);
            } else {
                LowGpsFareConfig fareConfig = this.lowGpsFareConfig;
                subText = fareConfig != null && StringUtils.isNotEmpty(fareConfig.mRevisedFareText) ? this.lowGpsFareConfig.mRevisedFareText
                        : getString(R.string.low_gps_fare_revised);
            }
        } else {
            OlaShareRideCost olaShareRideCost = getCostFor(confirmationResponse, str);
            if (olaShareRideCost != null) {
                // Default sub-text wins over fareSubText, whose line breaks are stripped. Neither
                // present gives "", while a missing cost gives null.
                subText = StringUtils.isNotEmpty(olaShareRideCost.fareDefaultSubText) ? olaShareRideCost.fareDefaultSubText
                        : StringUtils.isNotEmpty(olaShareRideCost.fareSubText) ? olaShareRideCost.fareSubText.replace("\n", "") : "";
                String addOnText = getAddOnDisplayText();
                // Add-on text replaces the fare sub-text only when the category does not set the
                // show-add-on flag.
                if (!getSelectedCategory().isShowAddOnDisplayText() && StringUtils.isNotEmpty(addOnText)) {
                    subText = addOnText;
                }
            } else {
                subText = null;
            }
        }
        return subText;
    }

    @Override
    public void onLocationResolved(LocationData locationData) {
        ZoneData zoneData = getSelectedCategory().getZoneData();
        // A zone location on the selected category overrides the resolved one. A null resolved
        // location falls back to the parent, which must be a BookingFragment.
        if (zoneData == null || zoneData.getLocation() == null) {
            if (locationData != null) {
                this.pickupLocation = locationData;
            } else {
                this.pickupLocation = ((BookingFragment) getParentFragment()).getPickupLocation();
            }
        } else {
            this.pickupLocation = zoneData.getLocation();
        }
        // estimatePresenter may still be null here and is then skipped.
        EstimatePresenter estimatePresenter = this.estimatePresenter;
        if (estimatePresenter != null) {
            estimatePresenter.setPickupLocation(this.pickupLocation);
        }
    }

    private void addRuleId(HashMap<String, String> hashMap) {
        String str;
        ConfirmationResponse confirmationResponse = this.confirmationResponse;
        // rule_id is added only when the selected category's estimate has a non-null rule id.
        if (!(confirmationResponse == null || confirmationResponse.estimates == null || this.confirmationResponse.estimates.get(this.selectedCategory) == null || (str = this.confirmationResponse.estimates.get(this.selectedCategory).ruleId) == null)) {
            hashMap.put("rule_id", str);
        }
    }

    private void addPickupMarker(LatLng latLng, String str) {
        MarkerOptions c = new MarkerOptions().a(latLng);
        c.a(0.5f, 1.0f);
        c.a(com.google.android.m4b.maps.model.b.a(NetworkUtils.createLabelBitmap(getContext(), str)));
        addMarker(this.bookingFragment.getMap(), c);
    }

    @Override
    public void onDropLocationChanged(LocationData locationData) {
        this.dropLocation = locationData;
        // Unlike onLocationResolved, this expects estimatePresenter to be set already.
        this.estimatePresenter.setDropLocation(this.dropLocation);
    }

    private void saveSoftBlockState(int i, String str) {
        this.bookingInfo.setSoftBlockShownDate(Clock.now());
        // Stores the count passed in plus one. For example, a stored count of 2 becomes 3.
        this.bookingInfo.setPrefSoftBlockCount(i + 1);
        this.bookingInfo.setPrefSoftBlockState(str);
    }

    private void showSoftBlock(SoftBlockAttributes softBlockAttributes) {
        // The count is read before the dialog is built. State is saved only when the dialog has
        // content, so an empty dialog neither shows nor increments the count.
        int prefSoftBlockCount = this.bookingInfo.getPrefSoftBlockCount();
        this.softBlockDialog = new SoftBlockDialog(getContext(), softBlockAttributes, this);
        if (this.softBlockDialog.getContentView() != null) {
            // Uses the shared dismiss listener, so closing this sheet also sets sheetDismissed.
            showContentSheet(this.softBlockDialog.getContentView(), false, this.dismissListener);
            this.analyticsTracker.trackSoftBlockShown(softBlockAttributes.softBlockState);
            saveSoftBlockState(prefSoftBlockCount, softBlockAttributes.softBlockState);
        }
    }

    private void drawFixedRoute(FixedRouteDetails fixedRouteDetails) {
        Route route = fixedRouteDetails.fixedRoute.route;
        if (route.startPolyline != null) {
            // Every decode in this method passes the same 10, so change them together. Start and
            // end legs are drawn light gray; the main route uses the pickup-drop color.
            List<LatLng> a = PolylineDecoder.decode(route.startPolyline, 10);
            int b = ContextCompat.getColor(getContext(), R.color.ola_gray_light);
            addRoutePolyline(this.bookingFragment.getMap(), a, b);
        }
        if (route.polyline != null) {
            int b2 = ContextCompat.getColor(getContext(), R.color.pickup_drop_line_color);
            addRoutePolyline(this.bookingFragment.getMap(), PolylineDecoder.decode(route.polyline, 10), b2);
        }
        if (route.endPolyline != null) {
            List<LatLng> a2 = PolylineDecoder.decode(route.endPolyline, 10);
            int b3 = ContextCompat.getColor(getContext(), R.color.ola_gray_light);
            addRoutePolyline(this.bookingFragment.getMap(), a2, b3);
        }
        List<LatLng> a3 = route.pickWalkPolyline != null ? PolylineDecoder.decode(route.pickWalkPolyline, 10) : null;
        // A walk polyline with fewer than two points cannot be drawn, so a straight walk line from
        // pickup to route source is used instead.
        if (a3 == null || a3.size() <= 1) {
            drawWalkRoute(this.pickupLocation.getLatLng(), R.drawable.ic_pin_pickup, route.source.getLatLng(), R.drawable.ic_dest_choosen_place_map, fixedRouteDetails.fixedRoute.walkTimePickup);
        } else {
            q a4 = MapUtils.addWalkPolyline(this.bookingFragment.getMap(), a3, getContext());
            if (a4 != null) {
                this.routePolylines.add(a4);
            }
            addMarker(this.bookingFragment.getMap(), this.pickupLocation.getLatLng(), R.drawable.ic_pin_pickup);
            addMarker(this.bookingFragment.getMap(), route.source.getLatLng(), R.drawable.ic_dest_choosen_place_map);
            // The walk-time label sits at the midpoint of the decoded walk path and is added only
            // when a pickup walk time exists.
            if (fixedRouteDetails.fixedRoute.walkTimePickup != null) {
                LatLng a5 = MapUtils.getMidPoint(a3);
                MarkerOptions c = new MarkerOptions().a(a5).a(com.google.android.m4b.maps.model.b.a(NetworkUtils.createWalkTimeBitmap(this.mainActivity.getApplicationContext(), fixedRouteDetails.fixedRoute.walkTimePickup.toString())));
                addMarker(this.bookingFragment.getMap(), c);
            }
        }
        // Drop-side walking is drawn only once a drop location is set. A missing route destination
        // skips the straight line and its marker.
        if (this.dropLocation != null) {
            List<LatLng> a6 = route.dropWalkPolyline != null ? PolylineDecoder.decode(route.dropWalkPolyline, 10) : null;
            if (a6 == null || a6.size() <= 1) {
                if (fixedRouteDetails.fixedRoute.route.destination != null) {
                    drawWalkRoute(this.dropLocation.getLatLng(), R.drawable.ic_drop_pin_map, fixedRouteDetails.fixedRoute.route.destination.getLatLng(), R.drawable.ic_dest_destination_map, fixedRouteDetails.fixedRoute.walkTimeDrop);
                }
            } else {
                q a7 = MapUtils.addWalkPolyline(this.bookingFragment.getMap(), a6, getContext());
                if (a7 != null) {
                    this.routePolylines.add(a7);
                }
                addMarker(this.bookingFragment.getMap(), this.dropLocation.getLatLng(), R.drawable.ic_drop_pin_map);
                if (fixedRouteDetails.fixedRoute.route.destination != null) {
                    addMarker(this.bookingFragment.getMap(), fixedRouteDetails.fixedRoute.route.destination.getLatLng(), R.drawable.ic_dest_destination_map);
                }
                if (fixedRouteDetails.fixedRoute.walkTimeDrop != null) {
                    LatLng a8 = MapUtils.getMidPoint(a6);
                    MarkerOptions c2 = new MarkerOptions().a(a8).a(com.google.android.m4b.maps.model.b.a(NetworkUtils.createWalkTimeBitmap(this.mainActivity.getApplicationContext(), fixedRouteDetails.fixedRoute.walkTimeDrop.toString())));
                    addMarker(this.bookingFragment.getMap(), c2);
                }
            }
        }
        if (route.startPos != null) {
            addMarker(this.bookingFragment.getMap(), route.startPos.getLatLng(), R.drawable.ic_pickup_sptial_map_marker);
        }
        if (route.endPos != null) {
            addMarker(this.bookingFragment.getMap(), route.endPos.getLatLng(), R.drawable.ic_pickup_sptial_map_marker);
        }
        // The route name label needs both a label position and a non-empty name.
        if (route.labelPos != null && !TextUtils.isEmpty(route.routeName)) {
            addPickupMarker(route.labelPos.getLatLng(), route.routeName);
        }
    }

    private void addRoutePolyline(MapController mapController, List<LatLng> list, int i) {
        // Only non-null results are kept, so routePolylines and categoryMarkers hold every item
        // drawn for this category.
        q b = MapUtils.addPolyline(mapController, list, i);
        if (b != null) {
            this.routePolylines.add(b);
        }
    }

    private Marker addMarker(MapController mapController, MarkerOptions markerOptions) {
        // May return null; a null marker is not recorded.
        Marker a = MapUtils.addMarker(mapController, markerOptions);
        if (a != null) {
            this.categoryMarkers.add(a);
        }
        return a;
    }

    private Marker addMarker(MapController mapController, LatLng latLng, int i) {
        Marker a = MapUtils.addMarker(mapController, latLng, i);
        if (a != null) {
            this.categoryMarkers.add(a);
        }
        return a;
    }

    private void drawWalkRoute(LatLng latLng, int i, LatLng latLng2, int i2, Eta eta) {
        // Both endpoints are required; if either is null nothing is drawn, not even the markers.
        if (latLng != null && latLng2 != null) {
            q a = MapUtils.addWalkLine(this.bookingFragment.getMap(), latLng, latLng2, getContext());
            if (a != null) {
                this.routePolylines.add(a);
            }
            addMarker(this.bookingFragment.getMap(), latLng, i);
            addMarker(this.bookingFragment.getMap(), latLng2, i2);
            // The ETA label is added only for a positive value, so an ETA of 0 draws the line
            // without a label.
            if (eta != null && eta.value > 0) {
                // ETA label is placed midway between the two points
                double d = (latLng.j0 + latLng2.j0) / 2.0d;
                double d2 = (latLng.k0 + latLng2.k0) / 2.0d;
                // This is a plain average of each coordinate field. For example, 12.90 and 12.96
                // give 12.93, with no great-circle correction.
                LatLng latLng3 = new LatLng(d, d2);
                MarkerOptions c = new MarkerOptions().a(latLng3).a(com.google.android.m4b.maps.model.b.a(NetworkUtils.createWalkTimeBitmap(this.mainActivity.getApplicationContext(), formatEtaText(eta.value))));
                addMarker(this.bookingFragment.getMap(), c);
            }
        }
    }
}
