/*
 * A RelativeLayout panel for the ride confirmation screen that shows one of four states: a loading
 * view, a prompt to fetch the fare, a single fare with peak text and a stamp, or a cross-sell list
 * of several categories. The host sets the two listeners and calls showEstimateLoading while a
 * request runs. It then calls updateEstimate, directly or through animateThenUpdate.
 * updateEstimate stores the response, category map and selected category in fields that later
 * calls read, including showFareBreakUp, stamp tracking, the add-on lookups and
 * onCrossSellSelected. A delayed handler message swaps the loading text after ten seconds unless a
 * fare display or reset removes it first. Results and taps go back to the host through
 * RideEstimateListener and FareUpdateListener.
 */
package com.lorvinor.customer.confirmation.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.confirmation.model.BillingInfo;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.model.CrossSellItem;
import com.lorvinor.customer.confirmation.widget.CrossSellAdapter;
import com.lorvinor.customer.fare.listeners.FareUpdateListener;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ride.RideCategory;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.utils.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.squareup.phrase.Phrase;
import org.parceler.Parcels;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * Holds ride panel text displays (no cabs, fetching fares, fares).
 * Also displays peak fares, stamps, cross sell and fare breakup views from this class.
 */
public class RideEstimatePanel extends RelativeLayout implements CrossSellAdapter.CrossSellListener, View.OnClickListener {


    /**
     * Used for strings, resources and animations; showFareBreakUp casts it to FragmentActivity, so
     * the panel must be built with such an activity as its context.
     */
    private Context context;
    private NoCabsView noCabsView;
    /**
     * List of categories driven by crossSellAdapter; it is shown in place of rideEstimateLayout
     * only when more than one cross-sell item qualifies.
     */
    private RecyclerView headerInfoPanel;
    /**
     * Cleared and rebuilt on each updateEstimate that reaches the cross-sell step; positions here
     * match the indexes the adapter reports to onCrossSellSelected.
     */
    protected List<CrossSellItem> crossSellItems = new ArrayList<>();
    /**
     * Position in crossSellItems of the selected cross-sell item. Compared in onCrossSellSelected to tell
     * a repeat tap from a new selection.
     */
    int selectedCrossSellIndex = 0;
    /**
     * Holds either the fare itself or, in prompt mode, the "get fare" text shown in blue.
     */
    StrikeTextView fareAmountText;
    private TextView estimateFooter;
    StrikeTextView peakPriceText;
    private CrossSellAdapter crossSellAdapter;
    private RelativeLayout rideEstimateLayout;
    private FareUpdateListener fareUpdateListener;
    private RideEstimateListener clickListener;
    private View peakView;
    private FareBreakUpDialog fareBreakUpDialog;
    /**
     * Key into estimates, addOnsData and categoryMap; it is set by updateEstimate, so getters that
     * read it see the last update's category.
     */
    private String selectedCategory;
    private View offlineInfoView;
    private LinearLayout loaderView;
    private TextView loadingText;
    /**
     * Assigned only in updateEstimate; getRideCategory reads it directly, so no category lookup
     * may run before the first update.
     */
    private HashMap<String, RideCategory> categoryMap;
    /**
     * The base category always enters the cross-sell list, whatever isCrossSellAvailable returns.
     */
    private String baseCabCategory;
    private View stampImage;
    private Animation fadeOutAnimation;
    /**
     * Its offline flag suppresses peak text and stamps and hides the fare row in resetPanel.
     */
    private CustomerSession appConfig;
    /**
     * Set to true when a response arrives without an estimate for the selected category; a later
     * tap on the row passes it to onEstimateRequested as the retry flag.
     */
    private boolean fareUnavailable;
    private ConfirmationResponse estimateResponse;
    private TextView addOnText;
    /**
     * Becomes true once a non-negative fare has been reported to fareUpdateListener.
     */
    public boolean fareUpdated;
    ImageView infoIcon;

    /**
     * Listener for the estimate panel's clicks and events.
     */
    public interface RideEstimateListener {
        void onEstimateTapped();
        void onEstimateReady();
        void trackEvent(String eventType, String eventName);
        /**
         * Receives the fareUnavailable flag when the user taps the row while no estimates are
         * present.
         */
        void onEstimateRequested(boolean retry);
        void onCategorySelected(String categoryID);
        /**
         * Decides whether a non-base category appears in the cross-sell list; a false answer is
         * logged as a stockout instead.
         */
        boolean isCrossSellAvailable(String id);
        void onFareRefreshRequested();

        /**
         * Called with the id of a newly chosen cross-sell item, never for a repeat tap on the
         * current one.
         */
        void onCrossSellIdSelected(String selectedCrossSellID);

        void logEvent(String event);
    }

    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, which for a
     * view is the UI thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 101: the estimate is still loading after the delay.
            if (msg.what == 101) {
                // This runs only if nothing removed message 101 within the delay: resetPanel,
                // updateFareDisplay and a new showFetchingEstimate all remove it.
                loadingText.setText(context.getString(R.string.taking_more_time));
            }

        }
    };

    public RideEstimatePanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the base RideEstimateLayout which holds error msgs (Sorry no cabs..),
     * Peak msg, loader view and the fare view.
     */
    public RideEstimatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Every view field and appConfig are assigned only inside this branch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Passing this with attachToRoot true makes the returned view the panel itself, so the
            // lookups search the inflated children.
            View view = inflater.inflate(R.layout.confirmation_ride_estimate_panel, this, true);
            noCabsView = view.findViewById(R.id.no_cabs_view);
            loadingText = view.findViewById(R.id.loading_text);
            loaderView = view.findViewById(R.id.loader_view);
            rideEstimateLayout = view.findViewById(R.id.ride_estimate_layout);
            //Initiate the panel texts.
            peakView = view.findViewById(R.id.peak_view);
            offlineInfoView = view.findViewById(R.id.offline_info_view);
            stampImage = view.findViewById(R.id.stamp_image);
            peakPriceText = view.findViewById(R.id.peak_price_text);
            headerInfoPanel = view.findViewById(R.id.header_info_panel);
            // The adapter receives this panel as its CrossSellListener, so taps on items come back
            // through onCrossSellSelected.
            crossSellAdapter = new CrossSellAdapter(this.context, this, headerInfoPanel);
            fareAmountText = view.findViewById(R.id.fare_amount);
            estimateFooter = view.findViewById(R.id.estimate_footer);
            infoIcon = view.findViewById(R.id.info);
            addOnText = view.findViewById(R.id.add_on_text);
            infoIcon.setOnClickListener(this);
            rideEstimateLayout.setOnClickListener(this);
            new DialogHelper(this.context);
            appConfig = CustomerSession.getInstance(this.context);
        }
    }

    /**
     * Returns null when the response, its addOnsData map or the entry for the selected category is
     * missing.
     */
    private ConfirmationResponse.AddOnData getAddOnData() {
        if (estimateResponse != null && estimateResponse.addOnsData != null && estimateResponse.addOnsData.get(selectedCategory) != null) {
            return estimateResponse.addOnsData.get(selectedCategory);
        }
        return null;
    }

    /**
     * Returns an empty string rather than null, so callers can test the result with isNonEmpty and
     * pass it straight into views.
     */
    private String getAddOnDisplayText() {

        ConfirmationResponse.AddOnData addOnData = getAddOnData();
        if (addOnData != null && StringUtils.isNonEmpty(addOnData.addOnDisplayText)) {
            return addOnData.addOnDisplayText;
        }
        return "";
    }


    /**
     * An empty package list also yields null, so callers need only a null check.
     */
    private ArrayList<ConfirmationResponse.AddOnPackage> getAddOnPackages() {
        ConfirmationResponse.AddOnData addOnData = getAddOnData();
        if (addOnData != null && addOnData.addOnPackages != null && addOnData.addOnPackages.size() > 0) {
            return addOnData.addOnPackages;
        }
        return null;
    }

    /**
     * Joins the ids of packages the user consented to, separated by commas. For example, packages
     * "a" (consented), "b" (not) and "c" (consented) build "a,c," and the trim gives "a,c". The
     * result is empty when no package qualifies.
     */
    private String getAddonsAdded() {
        StringBuilder packageIdBuilder = new StringBuilder();
        ArrayList<ConfirmationResponse.AddOnPackage> addOnPackages = getAddOnPackages();
        if (addOnPackages != null && addOnPackages.size() > 0) {
            for (int i = 0; i < addOnPackages.size(); i++) {
                String addOnPackageId = addOnPackages.get(i).packageId;
                if (StringUtils.isNotNull(addOnPackageId) && addOnPackages.get(i).isAddOnConsent) {
                    packageIdBuilder.append(addOnPackageId)
                            .append(",");
                }
            }
        }
        String packageId = packageIdBuilder.toString();
        // Removes the trailing comma left by the loop; an empty builder skips this step, so
        // substring never gets a negative end.
        if (StringUtils.isNonEmpty(packageId) && packageId.length() > 0) {
            packageId = packageId.substring(0, packageId.length() - 1);
        }
        return packageId;
    }

    /**
     * True when any consented package with an id has type "insurance", compared without regard to
     * case; the result feeds the consent fields of the fare breakup dialog.
     */
    private boolean hasInsuranceAddOn() {
        ArrayList<ConfirmationResponse.AddOnPackage> addOnPackages = getAddOnPackages();
        if (addOnPackages != null) {
            for (ConfirmationResponse.AddOnPackage addOnPackage : addOnPackages) {
                if (addOnPackage.packageId != null && "insurance".equalsIgnoreCase(addOnPackage.type) && addOnPackage.isAddOnConsent) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Non-null only while a stamp animation is scheduled, which stops repeat calls within the
     * delay from posting a second one.
     */
    Animation rubberAnimation = null;

    private void showFetchingEstimate() {
        loadingText.setText(context.getString(R.string.fetching_ride_estimate));
        handler.removeMessages(101);
        // Any earlier 101 message is removed first, so only one "taking more time" swap is ever
        // pending, ten seconds after the latest fetch.
        Message msg = handler.obtainMessage(101);
        handler.sendMessageDelayed(msg, 10000L);
    }

    private void startStampAnimation() {

        if (rubberAnimation == null) {
            rubberAnimation = AnimationUtils
                    .loadAnimation(context, R.anim.rubberpressanim);
            // Waits 500 ms before making the stamp visible and playing the press animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stampImage.setVisibility(VISIBLE);
                    stampImage.startAnimation(rubberAnimation);
                    // Clearing the field lets the next startStampAnimation schedule another
                    // animation.
                    rubberAnimation = null;
                }
            }, 500);

        }
    }

    /**
     * Handle some basic text views and view visibilities for "get fare" display.
     * @param msgId text to set.
     */
    private void setRideEstimatePanelText(int msgId) {
        String subText;
        // Upfront cities use the configured upfront text, and other cities the estimate text; each
        // falls back to a bundled string when the config value is empty.
        if (!getRideCategory(selectedCategory).mIsUpFrontCity) {
            subText = StringUtils.isNonEmpty(appConfig.getRideEstimateText()) ? appConfig.getRideEstimateText() : context.getString(R.string.get_fare_estimate);
        } else {
            subText = StringUtils.isNonEmpty(appConfig.getUpfrontFareText()) ? appConfig.getUpfrontFareText() : context.getString(R.string.get_total_fare);
        }
        // Type 0 puts the config sub text in the fare view and the msgId string in the footer,
        // unless add-on text is present, in which case the footer shows the add-on text.
        updateFareDisplay(0, subText, context.getString(msgId), getAddOnDisplayText());
    }

    @Override
    public void onClick(View v) {
        // Only the info icon and the estimate row register this listener, in the constructor.
        switch (v.getId()) {
            case R.id.info:
                showFareBreakUp();
                break;
            // When the stored response already has estimates, a tap on the row does nothing;
            // otherwise it notifies the host and requests a fare.
            case R.id.ride_estimate_layout: if (estimateResponse != null && (estimateResponse.estimates != null && !estimateResponse.estimates.isEmpty())) {
            } else {
                clickListener.onEstimateTapped();
                // Passing fareUnavailable tells the host whether the previous response came back
                // without this category's fare.
                clickListener.onEstimateRequested(fareUnavailable);
            }
                break;
        }
    }


    public void setBaseCabCategory(String baseCategoryId) {
        this.baseCabCategory = baseCategoryId;
    }

    public void setClickListener(RideEstimateListener listener) {
        this.clickListener = listener;
    }

    public void setFareUpdateListener(final FareUpdateListener fareUpdateListener) {
        this.fareUpdateListener = fareUpdateListener;
    }

    /**
     * In offline state the peak view keeps whatever visibility it had. An empty text hides the
     * view.
     */
    protected void setPeakPriceText(String peakText) {
        if (appConfig.isOfflineState()) {
            return;
        }
        if (StringUtils.isNonEmpty(peakText)) {
            peakView.setVisibility(VISIBLE);
            peakPriceText.setText(peakText);
        } else {
            peakView.setVisibility(GONE);
        }
    }

    public void setRideEstimateSubText(String subText) {
        estimateFooter.setText(subText);
    }

    /**
     * Reads estimateResponse.estimates directly, so it relies on a stored response that has
     * estimates; updateEstimate only reaches stamps on that path.
     */
    private void trackStampShown(String type) {
        HashMap<String, String> map = new HashMap<>();
        UserProfile customerProfile = UserProfile.getInstance(context);
        map.put("category", selectedCategory);
        OlaShareRideCost shareRideCost = getRideCost(getRideCategory(selectedCategory), estimateResponse.estimates.get(selectedCategory));
        if (shareRideCost != null) {
            // Records the peak charge of the selected category's fare, or "NA" when no fare object
            // is found.
            map.put("Peak Value", String.valueOf(shareRideCost.getPeakTimeCharge()));
        } else {
            map.put("Peak Value", "NA");
        }
        if (customerProfile.getSelectData() != null) {
            map.put("Select membership type", com.lorvinor.customer.utils.StringUtils.safeString(customerProfile.getSelectData().mMembershipType));
        } else {
            map.put("Select membership type", "NA");
        }
        // Only the no-high-fares and prime-at-mini events also carry the fare.
        switch (type) {
            case "select_peak_waiver":
                Analytics.trackEvent("No Peak Pricing Stamp Shown", map);
                break;
            case "select_no_high_fares":
                if (shareRideCost != null) {
                    map.put("Fare", com.lorvinor.customer.utils.StringUtils.safeString(shareRideCost.getCost()));
                } else {
                    map.put("Fare", "NA");
                }
                Analytics.trackEvent("No High Fares Stamp Shown", map);
                break;
            case "select_prime_at_mini":
                if (shareRideCost != null) {
                    map.put("Fare", com.lorvinor.customer.utils.StringUtils.safeString(shareRideCost.getCost()));
                } else {
                    map.put("Fare", "NA");
                }
                Analytics.trackEvent("Prime at Mini Price Stamp Shown", map);
                break;
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, because showStampForReason draws a stamp only when
     * the view is INVISIBLE.
     */
    private void showStamp(String stampReason) {
        if (appConfig.isOfflineState()) {
            return;
        }
        if (StringUtils.isNonEmpty(stampReason)) {
            showStampForReason(stampReason);
        } else {
            //Hide the stamp.
            stampImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * The loader fades out over 300 ms while the fare row and list stay hidden. The update runs
     * only when the fade ends, so the new state appears after the fade.
     */
    public void animateThenUpdate(final ConfirmationResponse estimateResponse, final HashMap<String, RideCategory> categoryMap, final String selectedCategory, final boolean retry) {
        loaderView.setVisibility(View.VISIBLE);
        addOnText.setVisibility(GONE);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rideEstimateLayout.setVisibility(GONE);
                headerInfoPanel.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                noCabsView.hide();
                loaderView.setVisibility(GONE);
                // Deferred to the end of the fade; the final parameters are what this callback
                // captures.
                updateEstimate(estimateResponse, categoryMap, selectedCategory, retry);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        loaderView.startAnimation(fadeOutAnimation);
    }

    /**
     * Ends in one of three states: a prompt when the estimate is missing, a single fare with a
     * stamp, or a cross-sell list.
     */
    public void updateEstimate(final ConfirmationResponse estimateResponse, final HashMap<String, RideCategory> categoryMap, String selectedCategory, boolean retry) {

        // Resetting first hides the loader, shows the fare row unless offline, and cancels the
        // pending "taking more time" message.
        this.resetPanel();
        this.selectedCategory = selectedCategory;
        this.categoryMap = categoryMap;
        this.estimateResponse = estimateResponse;
        // A null response, a null estimates map and a missing entry for the selected category all
        // take this branch.
        if (estimateResponse == null || estimateResponse.estimates == null || estimateResponse.estimates.get(selectedCategory) == null) {

            // A null response sets nothing here; the check at the end of the method gives it its
            // prompt.
            if (estimateResponse != null) {
                fareUnavailable = true;
                // With retry the prompt asks to refetch; otherwise it asks for a drop location.
                setRideEstimatePanelText(retry ? R.string.retry_fetch_fare : R.string.enter_drop_location);
                infoIcon.setVisibility(GONE);
            }
        } else {


            //Updating price.
            OlaShareRideCost fareObject = getRideCost(getRideCategory(selectedCategory), estimateResponse.estimates.get(selectedCategory));

            // Leaves the panel as reset left it, with no listener callback and no analytics.
            if (fareObject == null) {
                OLog.log("updateRideEstimatePanel: fareObject Null case");
                return;
            }
            String addOnText = getAddOnDisplayText();
            String subtext = "";
            // The default sub text wins, then fareSubText with newlines stripped; add-on text
            // replaces both when the category does not show add-on details separately.
            if (StringUtils.isNonEmpty(fareObject.fareDefaultSubText)) {
                subtext = fareObject.fareDefaultSubText;
            } else if (StringUtils.isNonEmpty(fareObject.fareSubText)) {
                subtext = fareObject.fareSubText.replace("\n", "");
            }
            if (!getRideCategory(this.selectedCategory).mIsShowAddOnDetails && StringUtils.isNonEmpty(addOnText)) {
                subtext = addOnText;
            }
            String newFareText;
            // A server-formatted fareText is used as it is; otherwise the actual cost is shown
            // struck against the cost through formatStrikeFare.
            if (StringUtils.isNonEmpty(fareObject.fareText)) {
                newFareText = fareObject.fareText;
            } else {
                newFareText = formatStrikeFare(fareObject.getActualCost(), fareObject.getCost());
            }
            if (fareUpdateListener != null) {
                // -1 marks "no numeric fare", and the listener is called only for values of 0 or
                // more. For example, fareText set with fare 120.0 reports 120.0, and no fareText
                // with cost "95" reports 95.0.
                double currentFare = -1.0;
                if (StringUtils.isNonEmpty(fareObject.fareText)) {
                    currentFare = fareObject.fare;
                } else if (StringUtils.isNonEmpty(fareObject.getCost())) {
                    currentFare = Double.parseDouble(fareObject.getCost());
                }
                if (currentFare >= 0) {
                    fareUpdated = true;
                    fareUpdateListener.onFareUpdated(currentFare);
                }
            }
            updateFareDisplay(1, newFareText, subtext, addOnText);
            // The info icon appears only when there is valid billing info or a valid non-upfront
            // rate card to open.
            infoIcon.setVisibility(hasFareBreakUp(fareObject) ? VISIBLE : GONE);
            /*Updating peak view*/
            setPeakPriceText(fareObject.formattedSurchargeText);

            crossSellItems.clear();
            // Cross-sell needs at least two estimates and an order list with at least two entries;
            // otherwise the single fare is shown with its stamp.
            if (estimateResponse.estimates.size() <= 1 || estimateResponse.mOrder == null || estimateResponse.mOrder.size() <= 1) {
                clickListener.logEvent("Cross sell not Shown");
                showStamp(fareObject.stamp);
                clickListener.onEstimateReady();
            } else {
                // Categories are listed in the server's order; a category with no fare object
                // returns at once, before any listener callback or analytics.
                for (String rideCategory : estimateResponse.mOrder) {
                    CategoryEstimate categoryEstimate = estimateResponse.estimates.get(rideCategory);
                    OlaShareRideCost shareRideCost = getRideCost(getRideCategory(rideCategory), categoryEstimate);

                    if (shareRideCost == null) {
                        OLog.log("updateRideEstimatePanel: fareObject Null case");
                        return;
                    }

                    String estimateText = categoryEstimate.estimateText;
                    String estimateTime = categoryEstimate.estimateTime;

                    // The base category is always listed, and other categories only when the host
                    // reports them available.
                    if (rideCategory.equals(baseCabCategory) || clickListener.isCrossSellAvailable(rideCategory)) {
                        String crossSellSubText = "";
                        String formattedPrice;

                        // The sub text comes from the category's crossSellSubText, then the fare's
                        // sub text, then its fare string with newlines removed.
                        if (StringUtils.isNonEmpty(categoryEstimate.crossSellSubText)) {
                            crossSellSubText = categoryEstimate.crossSellSubText;
                        } else if (StringUtils.isNonEmpty(shareRideCost.fareSubText)) {
                            crossSellSubText = shareRideCost.fareSubText;
                        } else {
                            crossSellSubText = shareRideCost.getFareString().replace("\n", "");
                        }

                        if (StringUtils.isNonEmpty(shareRideCost.fareText)) {
                            formattedPrice = shareRideCost.fareText;
                        } else {
                            // A null first argument selects the plain currency format, so list
                            // prices show no strike.
                            formattedPrice = formatStrikeFare(null, shareRideCost.getCost());
                        }
                        boolean hasFareBreakup = hasFareBreakUp(shareRideCost);
                        crossSellItems.add(new CrossSellItem(crossSellSubText, formattedPrice, rideCategory, hasFareBreakup, rideCategory.equals(baseCabCategory), estimateText, estimateTime));
                    } else {
                        clickListener.logEvent("Stockouts on Cross-sell");
                    }
                }
                // A single qualifying item is not worth a list, so the panel falls back to the
                // single fare view.
                if (crossSellItems.size() > 1) {
                    rideEstimateLayout.setVisibility(GONE);
                    if (StringUtils.isNonEmpty(addOnText)) {
                        this.addOnText.setVisibility(VISIBLE);
                        this.addOnText.setText(addOnText);
                    } else {
                        this.addOnText.setVisibility(GONE);
                    }
                    headerInfoPanel.setVisibility(VISIBLE);
                    // Defaults to the first item when the selected category is not in the list.
                    selectedCrossSellIndex = 0;
                    for (int i = 0; i < crossSellItems.size(); i++) {
                        if (crossSellItems.get(i).id.equals(selectedCategory)) {
                            selectedCrossSellIndex = i;
                            break;
                        }
                    }
                    crossSellAdapter.setCrossSellItems(crossSellItems, selectedCrossSellIndex, clickListener);
                    // Without surcharge text the host is told to select another category from the
                    // order. For example, order [a, b, c] with b selected gives index 1 and
                    // selects a, and a selected gives b. With surcharge text the estimate is
                    // reported ready instead.
                    if (TextUtils.isEmpty(fareObject.formattedSurchargeText)) {
                        clickListener.onCategorySelected(otherCrossSellCategory(indexOfCategory(selectedCategory, estimateResponse.mOrder), estimateResponse.mOrder));
                    } else {
                        clickListener.onEstimateReady();
                    }
                    clickListener.logEvent("Cross sell shown");
                    // The stamp stays hidden while the list is shown.
                    stampImage.setVisibility(INVISIBLE);
                } else {
                    clickListener.logEvent("Cross sell not Shown");
                    showStamp(fareObject.stamp);
                    clickListener.onEstimateReady();
                }
            }
            clickListener.trackEvent("Fares Shown", "confirmation panel");
        }

        // A null response gets a tap-to-fetch or drop-location prompt and no info icon.
        if (estimateResponse == null) {
            setRideEstimatePanelText(retry ? R.string.tap_to_get_fare : R.string.enter_drop_location);
            infoIcon.setVisibility(GONE);
        }
    }

    /**
     * The dialog is created before the checks but shown only when the selected fare has a breakup.
     */
    public void showFareBreakUp() {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        fareBreakUpDialog = FareBreakUpDialog.newInstance();
        if (estimateResponse == null || estimateResponse.estimates == null) {
            return;
        }
        RideCategory rideCategory = getRideCategory(selectedCategory);
        OlaShareRideCost fareObject = getRideCost(rideCategory, estimateResponse.estimates.get(selectedCategory));
        if (fareObject == null) {
            OLog.log("showFareBreakUpDialog: fareObject Null case");
            return;
        }
        if (hasFareBreakUp(fareObject)) {
            BillingInfo billingInfo = fareObject.mBillingInfo;
            // The rate card prefers mRateCardInfo and falls back to the non-upfront card; it is
            // attached only when its breakup is valid.
            BillingInfo rateCardInfo = fareObject.mRateCardInfo != null ? fareObject.mRateCardInfo : fareObject.rateCardInfoNonUpfront;
            Bundle args = new Bundle();
            args.putParcelable("fare_break_up_info", Parcels.wrap(billingInfo));
            args.putParcelable("category_id", Parcels.wrap(selectedCategory));
            args.putString("source", "confirmation");
            args.putString("fare_id", fareObject.fareId);
            if (rateCardInfo != null && rateCardInfo.isRateCardFareBreakUpValid()) {
                args.putParcelable("rate_card_info", Parcels.wrap(rateCardInfo));
            }
            // The fare counts as upfront exactly when it has no non-upfront rate card.
            args.putBoolean("is_upfront", fareObject.rateCardInfoNonUpfront == null);
            boolean consentTaken = hasInsuranceAddOn();
            args.putString("user_consent_taken", consentTaken ? "yes" : "no");
            // Consent is "yes" in both fields with a consented insurance add-on, and otherwise
            // "no" and "NA".
            args.putString("consent_state", consentTaken ? "yes" : "NA");
            // Comma-joined ids of consented packages, or an empty string.
            args.putString("package_id", getAddonsAdded());
            fareBreakUpDialog.setArguments(args);
            fareBreakUpDialog.show(fm, "User cancellation");
        }
    }

    public void showEstimateLoading() {
        // Starts the ten-second timer that swaps in the "taking more time" text.
        showFetchingEstimate();
        noCabsView.show();
        rideEstimateLayout.setVisibility(View.GONE);
        // Makes the loader fully opaque again before it is shown.
        loaderView.setAlpha(1f);
        loaderView.setVisibility(View.VISIBLE);
        addOnText.setVisibility(GONE);
    }

    /**
     * Called at the start of every updateEstimate, and also usable on its own to drop the loading
     * state.
     */
    public void resetPanel() {
        //Hide the loader and show the fares.
        loaderView.setVisibility(View.GONE);
        //This insures that fares are never shown on ola offline
        rideEstimateLayout.setVisibility(appConfig.isOfflineState() ? View.GONE : View.VISIBLE);
        // Cancels the pending text swap so a finished load does not change the text later.
        handler.removeMessages(101);
    }


    /**
     * With add-on text for a category that shows add-on details, the stamp is sized to the
     * margin_52 dimension and keeps the margin_0 bottom margin. Otherwise it wraps its content,
     * takes the search_panel_gap bottom margin, and the add-on text is hidden.
     */
    private void showAddOnText(String addOnText) {
        ViewGroup.LayoutParams params = stampImage.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        int margin = (int) context.getResources().getDimension(R.dimen.margin_0);
        marginParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        marginParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (StringUtils.isNonEmpty(addOnText) && getRideCategory(selectedCategory).mIsShowAddOnDetails) {
            this.addOnText.setVisibility(VISIBLE);
            this.addOnText.setText(addOnText);
            marginParams.height = (int) context.getResources().getDimension(R.dimen.margin_52);
            marginParams.width = (int) context.getResources().getDimension(R.dimen.margin_52);
        } else {
            this.addOnText.setVisibility(GONE);
            margin = (int) context.getResources().getDimension(R.dimen.search_panel_gap);
        }
        marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, margin);
        // params and marginParams are the same object, so reapplying it makes the view take the
        // new size and margins.
        stampImage.setLayoutParams(params);

    }


    /**
     * Besides the peak view this clears the no-cabs and loader views and reveals the offline info
     * view.
     */
    public void hidePeakView() {
        hideNoCabs();
        hidePeakViewOnly();
        offlineInfoView.setVisibility(View.VISIBLE);
    }

    public void hideNoCabs() {
        noCabsView.hide();
        loaderView.setVisibility(View.GONE);
    }

    /**
     * Returns 0 both for the first entry and when the category is absent or the order has fewer
     * than two entries.
     */
    private int indexOfCategory(String category, ArrayList<String> order) {
        int index = 0;
        if (order == null || order.size() <= 1) {
            return index;
        }
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).equals(category)) {
                return i;
            }
        }
        return index;
    }

    /**
     * True when the billing info is valid or the non-upfront rate card has a valid breakup; null
     * parts count as invalid.
     */
    private boolean hasFareBreakUp(OlaShareRideCost fareObject) {
        return !((fareObject.mBillingInfo == null || !fareObject.mBillingInfo.isValid()) && (fareObject.rateCardInfoNonUpfront == null || !fareObject.rateCardInfoNonUpfront.isRateCardFareBreakUpValid()));
    }

    /**
     * Returns the first entry whose index differs from currentIndex: index 0 gives the second
     * entry, and any other index gives the first. It returns null for fewer than two entries.
     */
    private String otherCrossSellCategory(int currentIndex, ArrayList<String> order) {
        if (order == null || order.size() <= 1) {
            return null;
        }
        for (int i = 0; i < order.size(); i++) {
            if (currentIndex != i) {
                return order.get(i);

            }
        }
        return null;
    }

    /**
     * With a non-empty fare, the striked_price template is filled positionally with currency, fare
     * and strike fare. Otherwise the currency_fare template gets currency and strikeFare as its
     * "fare" key, so formatStrikeFare(null, "95") formats 95 alone.
     */
    public String formatStrikeFare(String fare, String strikeFare) {
        String fareText = context.getString(R.string.striked_price);
        if (StringUtils.isNonEmpty(fare)) {
            fareText = String.format(fareText, appConfig.getCurrencySymbol(), fare, strikeFare);
        } else {
            Phrase fareFormatter = Phrase.from(context.getString(R.string.currency_fare));
            fareFormatter.put("currency", appConfig.getCurrencySymbol());
            fareFormatter.put("fare", strikeFare);
            fareText = fareFormatter.format().toString();
        }
        return fareText;
    }

    public void resetCrossSellIndex() {
        // Lets the host make the next tap on the first item count as a repeat.
        selectedCrossSellIndex = 0;
    }

    /**
     * @param type type of fare update to update
     * @param fareText fare Text to display
     * @param subText  subText to display
     * @param addOnText add-on text
     */
    private void updateFareDisplay(int type, String fareText, String subText, String addOnText) {
        // Any fare or prompt display cancels the "taking more time" text swap.
        handler.removeMessages(101);
        fareAmountText.setText(fareText);
        // Type 0 is the blue prompt, with add-on text taking over the footer. Type 1 is the black
        // fare, with add-on text shown in its own view by showAddOnText. Any other type only sets
        // the fare text.
        switch (type) {
            case 0:
                fareAmountText.setTextColor(ContextCompat.getColor(context, R.color.bright_blue));
                estimateFooter.setText(StringUtils.isNonEmpty(addOnText) ? addOnText : subText);
                break;
            case 1:
                fareAmountText.setTextColor(ContextCompat.getColor(context, R.color.ola_text_pitch_black));
                estimateFooter.setText(subText);
                showAddOnText(addOnText);
                break;
        }

    }

    /**
     * Shows the stamp for the given type, if no stamp is shown yet.
     * @param type Stamp text type.
     */
    public void showStampForReason(String type) {
        if (appConfig.isOfflineState()) {
            return;
        }
        // Only an INVISIBLE stamp is replaced: a visible stamp stays, and so does a GONE one.
        if (stampImage.getVisibility() != INVISIBLE ||
                !StringUtils.isNonEmpty(type)) {
            return;
        }
        int drawableId = -1;
        char c;
        // The type string first maps to a code; an unlisted type maps to a code no case below
        // handles, so drawableId stays -1 and nothing is shown.
        switch (type) {
            case "select_prime_at_mini":
                c = 4;
                break;
            case "select_no_high_fares":
                c = 3;
                break;
            case "select_peak_waiver":
                c = 2;
                break;
            case "cab_pass":
                c = 5;
                break;
            case "auto_pass":
                c = 6;
                break;
            case "bike_pass":
                c = 7;
                break;
            case "SHAREPASS":
                c = 1;
                break;
            case "no_deviations":
                c = 0;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                drawableId = R.drawable.no_deviations;
                break;
            case 1:
                drawableId = R.drawable.share_pass_stamp;
                break;
            case 2:
                drawableId = R.drawable.select_peak_waiver;
                // Only the three select stamp types send an analytics event when shown.
                trackStampShown("select_peak_waiver");
                break;
            case 3:
                drawableId = R.drawable.select_no_high_fares;
                trackStampShown("select_no_high_fares");
                break;
            case 4:
                drawableId = R.drawable.select_prime_mini;
                trackStampShown("select_prime_at_mini");
                break;
            case 5:
                drawableId = R.drawable.cab_pass_stamp;
                break;
            case 6:
                drawableId = R.drawable.auto_pass_stamp;
                break;
            case 7:
                drawableId = R.drawable.bike_pass_stamp;
                break;
        }

        if (drawableId != -1) {
            // setBackground needs API 16; older versions set the resource instead.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                stampImage.setBackground(ContextCompat.getDrawable(getContext(), drawableId));
            } else {
                stampImage.setBackgroundResource(drawableId);
            }
            // The stamp becomes visible only when the delayed animation starts.
            startStampAnimation();
        }
    }

    /**
     * Method to return specific {@link OlaShareRideCost} based on Ride category and seat count.
     * @param shareRideCategory The ride category.
     * @param categoryEstimate The estimate of that category.
     * @return {@link OlaShareRideCost}, specific to the category
     */
    private OlaShareRideCost getRideCost(RideCategory shareRideCategory, CategoryEstimate categoryEstimate) {
        // Chooses a fare list by ride type and profile; any profile other than "personal" uses the
        // corporate list.
        ArrayList<OlaShareRideCost> fares = new ArrayList<>();
        if (categoryEstimate == null) {
            return null;
        }
        char c;
        // mRideType must be non-null, since a switch on a null String throws NullPointerException;
        // an unknown type leaves the list empty and the method returns null.
        switch (shareRideCategory.mRideType) {
            case "normal":
                c = 0;
                break;
            case "fixed":
                c = 1;
                break;
            case "walk_to_share":
                c = 2;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                fares = "personal".equals(shareRideCategory.mSelectedProfile) ? categoryEstimate.fares : categoryEstimate.faresCorp;
                break;
            case 1:
                // For fixed rides the list getters get true when the category uses the new share
                // express flow or has id "fixed_route".
                fares = "personal".equals(shareRideCategory.mSelectedProfile)
                        ? categoryEstimate.getFares(shareRideCategory.mIsShareExpressNewFlow || "fixed_route".equals(shareRideCategory.mCategoryId))
                        : categoryEstimate.getFaresCorp(shareRideCategory.mIsShareExpressNewFlow || "fixed_route".equals(shareRideCategory.mCategoryId));
                break;
            case 2:
                fares = "personal".equals(shareRideCategory.mSelectedProfile) ? categoryEstimate.faresWAlkToShareRoute : categoryEstimate.faresWAlkToShareRouteCorp;
                break;
        }
        if (fares == null || fares.isEmpty()) {
            return null;
        }
        // A seat count of 2 takes the second fare, so the list must then hold at least two
        // entries; any other count takes the first.
        if (shareRideCategory.mSeatCount == 2) {
            return fares.get(1);
        } else {
            return fares.get(0);
        }
    }

    /**
     * Called by the cross sell adapter when an item is selected.
     *
     * @param index of the Item selected
     */
    @Override
    public void onCrossSellSelected(int index) {
        // A tap on the current item opens its fare breakup through the info icon; a new index is
        // stored before the host is told its id.
        if (selectedCrossSellIndex == index) {
            //Open dialog for the selected item.
            infoIcon.performClick();
        } else {
            selectedCrossSellIndex = index;
            clickListener.onCrossSellIdSelected(crossSellItems.get(index).id);
        }
    }

    public void hidePeakViewOnly() {
        peakView.setVisibility(GONE);
    }

    private RideCategory getRideCategory(String categoryId) {
        // Unknown ids yield a freshly built category with just the id set, so callers never
        // receive null.
        RideCategory rideCategory = categoryMap.get(categoryId);
        if (rideCategory != null) {
            return rideCategory;
        }
        return new RideCategory.RideCategoryBuilder(context).setCategoryId(categoryId).build();
    }
}
