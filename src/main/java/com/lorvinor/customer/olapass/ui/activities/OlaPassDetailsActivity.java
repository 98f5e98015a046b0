/*
 * Shows the details of one pass handed in through the intent and lets the user manage it. onCreate
 * finds the views, reads the wrapped PassItems and entry page from the extras, then fills the
 * labels, fares, T&C bullets, pass card and the renew, cancellation and auto-renew controls from
 * that one object. Flipping the auto-renew switch sends an update through OlaPassService, and a
 * failed update flips the switch back. The renew button fetches the renewal package and opens the
 * buy screen. Support and cancel open self-serve pages. Most steps also send an analytics event
 * built from fields cached during binding, and autoRenewChanged decides the result code returned
 * on exit.
 */
package com.lorvinor.customer.olapass.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import yoda.analytics.Analytics;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.AutoRenewInfo;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PackagesAlertInfo;
import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.olapass.ui.OlaPassBuyActivity;
import com.lorvinor.customer.olapass.ui.widget.BaseOlaPassCard;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.model.olapass.PassResponse;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.DialogHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;
import com.squareup.phrase.Phrase;

import org.parceler.Parcels;

import yoda.model.olapass.FareInfo;
import yoda.utils.StringUtils;

/**
 * Implements the click listener itself, so onClick handles taps on the info icon, the T&C link,
 * the support text, the cancel text and the renew button, each of which onCreate registers with
 * this activity.
 */
public class OlaPassDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout tncLayout;
    private RelativeLayout autoRenewLayout;
    private TextView ridesLeftValue;
    private TextView validityValue;
    private TextView categoriesValue;
    private TextView priceText;
    private TextView validityLabel;
    private TextView priceValue;
    private TextView discountPriceValue;
    private TextView cancelPass;
    private TextView supportText;
    private TextView viewAllTncText;
    private LinearLayout cancellationLayout;
    private SwitchCompat autoRenewSwitch;
    private BaseOlaPassCard passCard;
    private Toolbar toolbar;
    /**
     * There are two component handles. This one, from AppComponent.getInstance, supplies
     * OlaPassService for both network calls. appComponent below comes from the application and
     * only feeds the event parameters in buildSupportParams.
     */
    private AppComponent serviceFactory;
    private AppComponent appComponent;
    private PassItems passItems;
    /**
     * Created on the first renew or auto-renew request and reused for later requests.
     */
    private OlaPassService passApi;

    /**
     * These are copies of pass fields taken in bindPassDetails. passState also drives what is
     * visible; the others only feed analytics parameters, so they stay null when the intent
     * carried no pass.
     */
    private String passState;
    private String passPrice;
    private String passTitle;
    private String ridesLeft;
    private String validTill;
    private String passCity;
    /**
     * True when the state is expired or expiring and the pass allows renewal. It sets the renew
     * button's first visibility and is reported in the details event.
     */
    private boolean manualRenew;

    private ImageView infoIcon;
    private Button renewButton;
    private String entryPage;

    private LoadingDialog loadingIndicator;
    private DialogHelper2 dialogHelper;

    /**
     * Set by the first user toggle that sends an update, whether or not the update succeeds.
     * onBackPressed then returns result 1001 to the caller.
     */
    private boolean autoRenewChanged;
    /**
     * The listener is attached only in bindAutoRenew, after the switch has been set from the
     * server value, so that first setChecked sends no update. Each flip by the user sends the new
     * value as the text "true" or "false".
     */
    private CompoundButton.OnCheckedChangeListener autoRenewListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            updateAutoRenew(String.valueOf(b));
            autoRenewChanged = true;
        }
    };

    /**
     * Handles the reply to updateAutoRenew. On success, all view work is posted to the main looper
     * before the loading dialog is closed and the renew button is updated.
     */
    private ResponseCallback<PassResponse, HttpsErrorCodes> passCallback =
            new ResponseCallback<PassResponse, HttpsErrorCodes>() {

                @Override
                public void onSuccess(PassResponse passResponse) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.dismiss();
                            if (StringUtils.isNotEmpty(passState)) {
                                // The renew button now follows the switch. For an expiring pass
                                // switched off, the button shows; switched on, it hides. This
                                // check does not look at isCanRenewOn, which manualRenew does.
                                boolean hasPass = ("expired".equalsIgnoreCase(passState)
                                        || "expiring".equalsIgnoreCase(passState)) && !autoRenewSwitch.isChecked();
                                renewButton.setVisibility(hasPass ? View.VISIBLE : View.GONE);
                                // Recorded with failure flag N. The current state is the switch
                                // value and the changed state is its inverse.
                                trackAutoRenewChanged("N", autoRenewSwitch.isChecked(), !autoRenewSwitch.isChecked());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
                    loadingIndicator.dismiss();
                    // Revert the switch without triggering the listener again
                    autoRenewSwitch.setOnCheckedChangeListener(null);
                    autoRenewSwitch.toggle();
                    autoRenewSwitch.setOnCheckedChangeListener(autoRenewListener);
                    if (errorCodes != null) {
                        showMessage(errorCodes.getHeader(), errorCodes.getText());
                    } else {
                        showMessage(getResources().getString(R.string.generic_failure_header),
                                getResources().getString(R.string.generic_failure_desc));
                    }
                    // The switch has already been flipped back to its old value, so both state
                    // values report that same value, with failure flag Y.
                    trackAutoRenewChanged("Y", autoRenewSwitch.isChecked(), autoRenewSwitch.isChecked());
                }
            };

    /**
     * Handles the reply to renewPass. A non-null package opens the buy screen, while a null one
     * only closes the loading dialog. A failure shows the server's header and text, or the generic
     * message when no error codes came back, and then records that the error popup was shown.
     */
    private ResponseCallback<PackageDetails, HttpsErrorCodes> packageCallback =
            new ResponseCallback<PackageDetails, HttpsErrorCodes>() {

                @Override
                public void onSuccess(PackageDetails packageDetails) {
                    loadingIndicator.dismiss();
                    if (packageDetails != null) {
                        openBuyScreen(packageDetails);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
                    loadingIndicator.dismiss();
                    if (errorCodes != null) {
                        showMessage(errorCodes.getHeader(), errorCodes.getText());
                    } else {
                        showMessage(getResources().getString(R.string.generic_failure_header),
                                getResources().getString(R.string.generic_failure_desc));
                    }
                    trackRenewErrorShown();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_pass_details);
        // The toolbar's navigation goes through onBackPressed, so both ways out of the screen set
        // the same result.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        serviceFactory = AppComponent.getInstance(this);
        tncLayout = findViewById(R.id.tnc_bullet_List);
        ridesLeftValue = findViewById(R.id.rides_left_value);
        validityValue = findViewById(R.id.validity_text_value);
        priceText = findViewById(R.id.price_text_view);
        validityLabel = findViewById(R.id.validity_text_view);
        discountPriceValue = findViewById(R.id.discount_price_value);
        priceValue = findViewById(R.id.price_value);
        categoriesValue = findViewById(R.id.categories_value);
        autoRenewLayout = findViewById(R.id.auto_renew_layout);
        TextView autoRenewText = findViewById(R.id.auto_renew_text);
        TextView autoRenewFooterText = findViewById(R.id.auto_renew_footer_text);
        supportText = findViewById(R.id.pass_supprot_text);
        supportText.setOnClickListener(this);
        cancelPass = findViewById(R.id.cancel_pass);
        cancelPass.setOnClickListener(this);
        viewAllTncText = findViewById(R.id.view_all_tnc_text);
        viewAllTncText.setOnClickListener(this);
        cancellationLayout = findViewById(R.id.cancellation_layout);
        autoRenewSwitch = findViewById(R.id.pass_auto_renew_switch);
        renewButton = findViewById(R.id.renew_pass);
        renewButton.setOnClickListener(this);
        passCard = findViewById(R.id.pass_card);
        passCard.setClickable(false);
        // setTransitionName is only available from Lollipop on. The name PASS lets the card take
        // part in a shared element transition with a view that carries the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            passCard.setTransitionName("PASS");
        }
        infoIcon = findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(this);
        dialogHelper = new DialogHelper2(this);
        loadingIndicator = new LoadingDialog(this);
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        dialogHelper = new DialogHelper2(this);
        // The extras must be read before binding, because bindPassDetails works only from
        // passItems.
        readIntentExtras();
        bindPassDetails();
    }

    /**
     * Builds a new map of common and ride parameters from appComponent for the self-serve pages.
     * The cancel branch adds the pass id to its own copy.
     */
    private Map<String, String> buildSupportParams() {
        HashMap<String, String> params = new HashMap<>();
        EventTracker eventTracker = new EventTracker();
        eventTracker.addCommonParams(appComponent, params);
        eventTracker.addRideParams(appComponent, params);
        return params;
    }

    /**
     * Classifies the package for renew events. A trial that is not free gives "trial paid". A
     * non-trial whose actual fare is " 499 " gives "actual pass". An actual fare of "1", a missing
     * fare or missing package details fall through to the empty string.
     */
    private String getPackageType() {
        if (passItems != null && passItems.packageDetails != null && passItems.packageDetails.price != null) {
            if (passItems.packageDetails.price.isTrial) {
                if (passItems.packageDetails.price.isFreeTrial) {
                    return "trial free";
                } else {
                    return "trial paid";
                }
            } else if (passItems.packageDetails.price.subscribedFare != null &&
                    StringUtils.isNotEmpty(passItems.packageDetails.price.subscribedFare.actualFare) &&
                    isFareAboveOne(passItems.packageDetails.price.subscribedFare.actualFare)) {
                return "actual pass";
            }
        }
        return "";
    }

    /**
     * Trims and parses the fare as a double. "1.00" parses to 1.0, which is not above one. Text
     * that does not parse, such as "abc", is caught and counts as false.
     */
    private static boolean isFareAboveOne(String fare) {
        try {
            return Double.parseDouble(fare.trim()) > 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * These getters return an empty string when passItems or its package details are missing, but
     * they can still return a null field value, which String.valueOf later reports as the text
     * null.
     */
    private String getPassType() {
        if (passItems != null && passItems.packageDetails != null) {
            return passItems.packageDetails.passType;
        }
        return "";
    }

    private String getPackageId() {
        if (passItems != null && passItems.packageDetails != null) {
            return passItems.packageDetails.packageId;
        }
        return "";
    }

    private String getPassState() {
        if (passItems != null) {
            return passItems.passState;
        }
        return "";
    }

    /**
     * The base parameter set reused by most events. String.valueOf turns a null field into the
     * text null, so a pass without rides left reports rides_left as null.
     */
    private HashMap<String, String> buildPassParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pass_kilometre", String.valueOf(passTitle));
        params.put("pass_staus", String.valueOf(getPassState()));
        params.put("pass_type", String.valueOf(getPassType()));
        params.put("rides_left", String.valueOf(ridesLeft));
        params.put("validity_till", String.valueOf(validTill));
        params.put("pass_price", String.valueOf(passPrice));
        params.put("pass_city", String.valueOf(passCity));
        return params;
    }

    /**
     * passItems arrives wrapped by Parceler under PARCEL. With no extras, both fields stay null
     * and bindPassDetails leaves the layout as inflated.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            passItems = (PassItems) Parcels.unwrap(extras.getParcelable("PARCEL"));
            entryPage = extras.getString("ENTRY_PAGE");
        }
    }

    /**
     * Fills every view from passItems and caches the fields used by analytics. It does nothing at
     * all when no pass was passed in.
     */
    private void bindPassDetails() {
        if (passItems != null) {
            passState = passItems.passState;
            String currency = "";
            if (passItems.packageDetails != null) {
                PackageDetails packageDetails = passItems.packageDetails;
                if (StringUtils.isNotNull(packageDetails.tnc) && packageDetails.tnc.size() > 0) {
                    showTncBullets(packageDetails.tnc);
                }
                boolean isAutoRenewOn = passItems.autoRenewInfo != null && passItems.autoRenewInfo.isAutoRenewOn;
                // The currency defaults to empty, so fares are formatted without a symbol when the
                // package gives none or the package details are absent.
                if (StringUtils.isNotEmpty(packageDetails.currency)) {
                    currency = packageDetails.currency;
                }
                // The price subtext may carry HTML markup, so it is rendered with Html.fromHtml.
                // An empty subtext falls back to the pass_price string.
                priceText.setText(StringUtils.isNotEmpty(packageDetails.price.subtext) ?
                        android.text.Html.fromHtml(packageDetails.price.subtext)
                        : getString(R.string.pass_price));
                passTitle = packageDetails.passTitle;
                passCity = packageDetails.city;
            }

            ridesLeft = passItems.ridesLeft;
            validTill = passItems.validTill;
            ridesLeftValue.setText(passItems.ridesLeftDetails);

            bindFare(passItems.subscribedFare, currency);

            // Nothing below runs for an empty state, so the renew button and the cancellation and
            // auto-renew rows keep their layout visibility.
            if (StringUtils.isNotEmpty(passState)) {
                bindValidityLabel(passState);

                // Active, expiring and inactive passes show both the cancellation row and the
                // auto-renew row. Expired, cancelled and other states hide both.
                cancellationLayout.setVisibility(isAutoRenewState(passState) ? View.VISIBLE : View.GONE);
                manualRenew = ("expired".equalsIgnoreCase(passState) || "expiring".equalsIgnoreCase(passState)) &&
                        passItems.isCanRenewOn;
                renewButton.setVisibility(manualRenew ? View.VISIBLE : View.GONE);
                if (isAutoRenewState(passState)) {
                    autoRenewLayout.setVisibility(View.VISIBLE);
                    bindAutoRenew(passItems.autoRenewInfo);
                } else {
                    autoRenewLayout.setVisibility(View.GONE);
                }

            }
            passCard.bindPassItems(passItems, "pass details page");
            if (StringUtils.isNotEmpty(passItems.categories)) {
                categoriesValue.setText(passItems.categories);
            }
            // Logged last so that manualRenew and the cached fields are already set when the
            // parameters are built.
            trackPassDetailsClicked();
        }
    }

    /**
     * With no auto-renew info the switch never gets its listener, so flipping it sends nothing and
     * the info icon keeps its layout visibility.
     */
    private void bindAutoRenew(AutoRenewInfo autoRenewInfo) {
        if (autoRenewInfo != null) {
            infoIcon.setVisibility(hasAutoRenewAlert() ? View.VISIBLE : View.GONE);
            setAutoRenewChecked(autoRenewInfo.isAutoRenewOn);
            autoRenewSwitch.setOnCheckedChangeListener(autoRenewListener);
        }
    }

    public void setAutoRenewChecked(boolean isChecked) {
        autoRenewSwitch.setChecked(isChecked);
    }

    /**
     * Both fares go through the same currency_fare template with currency and fare keys. With
     * actualFare "299", the formatted text goes to discountPriceValue and passPrice becomes "299".
     * strikedFare is shown in priceValue. An empty fare leaves its view untouched.
     */
    private void bindFare(FareInfo subscribedFare, String currency) {
        if (subscribedFare != null) {
            if (StringUtils.isNotEmpty(subscribedFare.actualFare)) {
                Phrase priceFormatter = Phrase
                        .from(getString(R.string.currency_fare));
                priceFormatter.put("currency", currency);
                priceFormatter.put("fare", subscribedFare.actualFare);
                String actualPrice = priceFormatter.format().toString();
                discountPriceValue.setText(actualPrice);
                passPrice = subscribedFare.actualFare;
            }
            if (StringUtils.isNotEmpty(subscribedFare.strikedFare)) {
                Phrase priceFormatter = Phrase
                        .from(getString(R.string.currency_fare));
                priceFormatter.put("currency", currency);
                priceFormatter.put("fare", subscribedFare.strikedFare);
                String strikedPrice = priceFormatter.format().toString();
                priceValue.setText(strikedPrice);
            }
        }
    }

    /**
     * Clears the old rows first so that binding again does not add duplicates. Each entry gets a
     * freshly inflated row, and its itemText view is what is added.
     */
    private void showTncBullets(ArrayList<String> tncList) {
        tncLayout.removeAllViews();
        for (String str : tncList) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.pass_bullet_text_view, null);
            TextView bulletTextView = inflate.findViewById(R.id.itemText);
            bulletTextView.setText(str);
            tncLayout.addView(bulletTextView);
        }
    }

    /**
     * A case-insensitive check for the states that show the auto-renew and cancellation rows.
     */
    private boolean isAutoRenewState(String passState) {
        return "active".equalsIgnoreCase(passState)
                || "expiring".equalsIgnoreCase(passState)
                || "inactive".equalsIgnoreCase(passState);
    }

    private void bindValidityLabel(String passState) {
        String validity = "";
        // The switch compares exact lowercase strings, unlike the case-insensitive checks
        // elsewhere. Any other spelling or state keeps the label's current text and sets an empty
        // value. Cancelled passes show the cancellation date; the other listed states show
        // validTill.
        switch (passState) {
            case "active":
            case "expiring":
            case "inactive":
                validityLabel.setText(R.string.valid_till_label_text);
                if (StringUtils.isNotEmpty(passItems.validTill)) {
                    validity = passItems.validTill;
                }
                break;
            case "cancelled":
                validityLabel.setText(R.string.cancelled_on_label_text);
                if (StringUtils.isNotEmpty(passItems.cancellOn)) {
                    validity = passItems.cancellOn;
                }
                break;
            case "expired":
                validityLabel.setText(R.string.expired_on_label_text);
                if (StringUtils.isNotEmpty(passItems.validTill)) {
                    validity = passItems.validTill;
                }
                break;
        }
        validityValue.setText(validity);
    }

    /**
     * Sends the named event with only the base pass parameters.
     */
    private void trackClick(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildPassParams());
        Analytics.trackEvent(eventName, params);
    }

    @Override
    public void onClick(View view) {
        // Read once for the support and cancel branches. A pass type of auto_pass picks the auto
        // help pages; any other type, or an empty one, picks the cab pages.
        String cabPassType = getPassType();
        switch (view.getId()) {
            case R.id.info_icon:
                showAutoRenewInfo();
                break;
            case R.id.view_all_tnc_text:
                CommonWebViewActivity.start(this, getString(R.string.select_t_c),
                        getString(R.string.view_all_tnc_link));
                trackClick("pass_tnc_clicked_passdetailspage");
                break;
            case R.id.pass_supprot_text:
                if (StringUtils.isNotEmpty(cabPassType) && "auto_pass".equalsIgnoreCase(cabPassType)) {
                    trackPassAction("ola_pass_auto_faq", buildSupportParams(), false);
                } else {
                    trackPassAction("ola_pass_cab_faq", buildSupportParams(), false);
                }
                trackClick("pass_support_clicked");
                break;
            case R.id.cancel_pass:
                // The cancel page also gets the subscription id as ola_pass_id and is opened for a
                // result, which onActivityResult handles.
                Map<String, String> supportParams = buildSupportParams();
                supportParams.put("ola_pass_id", passItems.subscriptionId);
                if (StringUtils.isNotEmpty(cabPassType) && "auto_pass".equalsIgnoreCase(cabPassType)) {
                    trackPassAction("ola_pass_auto_cancel", supportParams, true);
                } else {
                    trackPassAction("ola_pass_cab_cancel", supportParams, true);
                }
                trackClick("passdetails_cancel_clicked");
                break;
            case R.id.renew_pass:
                renewPass();
                break;
        }
    }

    /**
     * The package id comes from renewPackageId, or is empty when there is none. The loading dialog
     * shown after enqueueing is closed in packageCallback, on both success and failure.
     */
    private void renewPass() {
        if (passApi == null) {
            passApi = serviceFactory.getService(OlaPassService.class);
        }
        Map<String, String> body = new HashMap<>(1);
        body.put("package_id", getRenewPackageId());
        passApi.getPackageDetails(body).enqueue("v1/ola_pass/get_package_details", packageCallback);
        loadingIndicator.show();
        trackRenewClicked();
    }

    private void trackRenewClicked() {
        HashMap<String, String> params = new HashMap<>();
        params.put("entry_point", "pass details page");
        params.put("pass_type", String.valueOf(getPassType()));
        params.put("pass_staus", String.valueOf(getPassState()));
        params.put("package_type", String.valueOf(getPackageType()));
        params.put("package_id", String.valueOf(getPackageId()));
        Analytics.trackEvent("renew_pass_clicked", params);
    }

    private void trackRenewErrorShown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("entry_point", "pass details page");
        params.put("pass_type", String.valueOf(getPassType()));
        params.put("pass_staus", String.valueOf(getPassState()));
        params.put("package_type", String.valueOf(getPackageType()));
        params.put("package_id", String.valueOf(getPackageId()));
        Analytics.trackEvent("renew_pass_errorpopup_shown", params);
    }

    private void showMessage(String title, String message) {
        dialogHelper.showAlert(title, message, getString(R.string.ok));
    }

    /**
     * Hands the fetched package to the buy screen, flagged as a renewal and not as coming from a
     * recommendation.
     */
    private void openBuyScreen(PackageDetails packageDetails) {
        Intent intent = new Intent(OlaPassDetailsActivity.this, OlaPassBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("package_details", Parcels.wrap(packageDetails));
        bundle.putBoolean("from_recommended", false);
        bundle.putBoolean("from_renew", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private String getRenewPackageId() {
        if (passItems != null && StringUtils.isNotEmpty(passItems.renewPackageId)) {
            return passItems.renewPackageId;
        }
        return "";
    }

    /**
     * Sends the pass id, the new flag and the city. passItems is non-null here because the switch
     * listener is only attached after passItems has been bound.
     */
    private void updateAutoRenew(String isAutoRenewOn) {
        if (passApi == null) {
            passApi = serviceFactory.getService(OlaPassService.class);
        }
        Map<String, String> body = new HashMap<>(1);
        body.put("pass_id", passItems.subscriptionId);
        body.put("autorenew_enabled", isAutoRenewOn);
        body.put("pass_city", getPassCity());
        passApi.updateAutoRenew(body).enqueue("v1/ola_pass/active_recommend_passes", passCallback);
        loadingIndicator.show();
    }

    /**
     * Dereferences passItems directly, so it relies on the same guarantee as updateAutoRenew, its
     * only caller. Missing package details give an empty city.
     */
    private String getPassCity() {
        PackageDetails details = passItems.packageDetails;
        if (details != null) {
            return details.city;
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 55 comes back from the cancel page opened in trackPassAction. The screen
        // then closes with result 1001, the same code onBackPressed uses after an auto-renew
        // change.
        if (requestCode == 55) {
            setResult(1001);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an auto-renew change, the caller gets the default result.
        if (autoRenewChanged) {
            setResult(1001);
        }
        finish();
    }

    /**
     * Decides both whether the info icon shows and whether tapping it opens the alert.
     */
    private boolean hasAutoRenewAlert() {
        return passItems != null
                && passItems.autoRenewInfo != null
                && passItems.autoRenewInfo.alertInfo != null;
    }

    private void showAutoRenewInfo() {
        if (hasAutoRenewAlert()) {
            PackagesAlertInfo alertInfo = passItems.autoRenewInfo.alertInfo;
            // An empty call-to-action text falls back to the got_it string.
            dialogHelper.showAlert(alertInfo.alertTitle, alertInfo.alertText, StringUtils.isNotEmpty(alertInfo.alertCta) ? alertInfo.alertCta : getString(R.string.got_it));
        }
    }

    /**
     * Opens the self-serve page named by action with the given parameters. It sends no analytics
     * event itself.
     */
    private void trackPassAction(String action, Map<String, String> params, boolean isCancel) {
        if (isCancel) {
            // Cancel actions open their help page for a result (55, which closes this screen);
            // everything else just opens its page.
            new SelfServeHelper().openPageForResult(this, action, params);
        } else {
            new SelfServeHelper().openPage(this, action, params);
        }
    }

    /**
     * Adds manual_renew and the entry page to the base set. The entry page is reported as empty
     * when the intent carried none.
     */
    private void trackPassDetailsClicked() {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildPassParams());
        params.put("manual_renew", String.valueOf(manualRenew));
        params.put("entry_point", com.lorvinor.customer.utils.StringUtils.orEmpty(entryPage));
        Analytics.trackEvent("pass_details_clicked", params);
    }

    /**
     * autoRenewFailed is Y or N. The two state flags are passed in as each callback computes them.
     */
    private void trackAutoRenewChanged(String autoRenewFailed, boolean currentState, boolean changedState) {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(buildPassParams());
        params.put("current_state", String.valueOf(currentState));
        params.put("changed_state", String.valueOf(changedState));
        params.put("autorenew_failed", autoRenewFailed);
        Analytics.trackEvent("pass_detailspage_autorenew_changed", params);
    }
}
