/*
 * Shows one pass package taken from the launch intent and lets the user apply a coupon, customise
 * the pass or read the terms before buying. The buy button has two outcomes. In add_to_fare mode
 * it hands the package id back to the caller. Otherwise it posts initiate_bill, and
 * passPurchaseCallback picks a path from the reply: PayActivity, an OlaRideSession payment, or the
 * success screen straight away. Payment outcomes come back through onActivityResult and the
 * OlaPassActivityCallbacks methods, and both paths end in showPurchaseSuccess. packageDetails is
 * the shared state: the intent sets it, the coupon listener replaces it, and refreshPackageUi
 * redraws the page from it.
 */
package com.lorvinor.customer.olapass.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaPassActivityCallbacks;
import com.lorvinor.customer.app.OlaPassActivityDelegate;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.OlaPassPackagePrice;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PackageSelectionResponse;
import com.lorvinor.customer.model.olapass.PassPurchaseResponse;
import com.lorvinor.customer.model.olapass.PassPurchaseResult;
import com.lorvinor.customer.model.olapass.PassResponse;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHomeFragment;
import com.lorvinor.customer.olapass.ui.widget.BaseOlaPassCard;
import com.lorvinor.customer.checkout.helpers.OlaRideSession;
import com.lorvinor.customer.payments.models.OmBill;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import com.ixtatix.network.ResponseCallback;
import com.squareup.phrase.Phrase;
import org.parceler.Parcels;
import yoda.model.olapass.FareInfo;
import yoda.rearch.core.HomeActivityResolver;
import yoda.ui.CustomMarquee;
import yoda.utils.StringUtils;

/**
 * Of the OlaPassActivityCallbacks methods, all but onPaymentResponse forward to static helpers in
 * OlaPassActivityDelegate, passing this activity; onPaymentResponse parses the JSON itself and
 * drives the success screen.
 */
public class OlaPassBuyActivity extends BaseActivity implements View.OnClickListener, OlaPassActivityCallbacks {

    /**
     * Set only by onPaymentResponse, holding the last parsed payment reply.
     */
    private PassResponse passResponse;

    private RelativeLayout buyParent;

    private TextView applyCouponView;

    private TextView noteView;

    /**
     * Starts as the "package_details" intent extra and is replaced when the coupon fragment
     * reports a selection. It is null if the activity had no extras. Most readers check for null,
     * but initiateBill and openCustomizeFragment dereference it directly and so need it set.
     */
    private PackageDetails packageDetails;

    private LinearLayout tncBulletList;

    private AppComponent appServices;

    private OlaPassService olaPassService;

    /**
     * Copied from packageDetails in refreshPackageUi, so it follows any coupon-driven package
     * change; sent back in add_to_fare mode and given to the coupon fragment.
     */
    private String packageId;

    private CustomMarquee omView;
    private TextView priceNoteView;

    private DialogHelper2 dialogHelper;
    private LoadingDialog progressLoader;

    private TextView priceView;
    private TextView strikedPriceView;

    private BaseOlaPassCard passCard;

    private RelativeLayout successLayout;

    private boolean fromRecommended;

    private boolean fromRenew;

    /**
     * Assigned only outside add_to_fare mode and stays null otherwise. Every use (button text, the
     * CTA_name analytics field, re-enabling after a failed debit) sits on the purchase path, which
     * add_to_fare mode never enters.
     */
    private Button buyButton;

    private RelativeLayout paymentLayout;

    /**
     * Set by showPurchaseSuccess; from then on, back leads to the booking home instead of the
     * previous screen.
     */
    private boolean purchaseSuccessful;

    /**
     * Rebuilt on every successful initiate_bill reply and released in onDestroy. For request code
     * 100 it always exists, because PayActivity is only launched right after it is created.
     */
    private OlaRideSession paymentFlowHandler;

    private Toolbar toolbar;

    /**
     * True only after the coupon fragment reports a selection; analytics use it to tell manual
     * coupons from auto-applied ones.
     */
    private boolean couponApplied;

    private String utmSource;

    private UserProfile userWallet;

    /**
     * Receives the initiate_bill reply and chooses the payment route.
     */
    private ResponseCallback<PassPurchaseResponse, HttpsErrorCodes> passPurchaseCallback =
            new ResponseCallback<PassPurchaseResponse, HttpsErrorCodes>() {
                @Override
                public void onSuccess(PassPurchaseResponse passPurchaseResponse) {
                    // The reply can land after the user has left, so UI work is skipped for a
                    // finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    progressLoader.hide();
                    // Created before branching so that both startPayment and the later
                    // onActivityResult handling share the same handler.
                    paymentFlowHandler = OlaRideSession.create(OlaPassBuyActivity.this,
                            "ola_pass", passPurchaseResponse.paymentBreakup, passPurchaseResponse.omDisabledMessage);
                    // No debit is needed when debitRequired is false. In that case a non-null
                    // passPurchased goes straight to the success screen; if both are missing, only
                    // the loader is hidden.
                    if(passPurchaseResponse.debitRequired) {
                        if(passPurchaseResponse.omFlow){
                            try{
                                Intent olaMoneyIntent = new Intent(OlaPassBuyActivity.this, PayActivity.class);
                                olaMoneyIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                // PayActivity receives the bill as a Gson JSON string, and
                                // pass_type falls back to "" when no package is set.
                                olaMoneyIntent.putExtra("bill", new Gson().toJson(passPurchaseResponse.omBill, OmBill.class));
                                olaMoneyIntent.putExtra("pass_type", packageDetails != null ? packageDetails.passType : "");
                                startActivityForResult(olaMoneyIntent, 100);
                            }
                            catch (ActivityNotFoundException exception){
                                exception.printStackTrace();
                            }

                        }else{
                            paymentFlowHandler.startPayment();
                        }
                    }else if(passPurchaseResponse.passPurchased != null){
                        showPurchaseSuccess(passPurchaseResponse.passPurchased);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, HttpsErrorCodes errorCode) {
                    if (isFinishing()) {
                        return;
                    }
                    progressLoader.hide();
                    // A server error code supplies its own header and text, and a missing code
                    // gets the generic strings; either dialog runs onBackPressed when dismissed.
                    if (errorCode != null) {
                        showErrorDialog(errorCode.getHeader(), errorCode.getText());
                    } else {
                        showErrorDialog(getResources().getString(R.string.generic_failure_header),
                                getResources().getString(R.string.generic_failure_desc));
                    }
                }
            };

    /**
     * Given to the coupon fragment; a chosen coupon arrives as a whole new PackageDetails, not a
     * single price field.
     */
    private PackageSelectionListener packageSelectionListener = new PackageSelectionListener() {
        @Override
        public void onPackageSelected(PackageSelectionResponse packageSelectionResponse) {
            packageDetails = packageSelectionResponse.packageDetails;
            couponApplied = true;
            // A full refresh is needed because the new package can change packageId, prices,
            // notes, terms and the button label.
            refreshPackageUi();
        }
    };


    /**
     * Calling equalsIgnoreCase on the literal keeps a null utmSource safe; null or any other
     * source means normal purchase mode.
     */
    private boolean isAddToFare() {
        return "add_to_fare".equalsIgnoreCase(utmSource);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request codes other than 100, 101, 111 and 112 are ignored.
        switch (requestCode) {
            // Ola Money debit started from passPurchaseCallback
            case 100:
                // Result 104 counts as a failed debit: the buy button is re-enabled and a dialog
                // is shown that leaves the page open. Result 105 is dropped, and any other result
                // goes to the handler tagged "OM".
                if (resultCode == 104) {
                    buyButton.setEnabled(true);
                    showFailureDialog(getString(R.string.transaction_failure_header),
                            getString(R.string.transaction_failure_desc), false);
                } else if (resultCode != 105)
                    paymentFlowHandler.handleActivityResult(result, "OM");
                break;
            case 101:
                paymentFlowHandler.refreshPaymentState();
                break;
            // For 111 and 112, result 105 only refreshes the payment state; any other result is
            // forwarded with the "CPP" tag.
            case 111:
            case 112:
                if (resultCode == 105)
                    paymentFlowHandler.refreshPaymentState();
                else
                    paymentFlowHandler.handleActivityResult(result, "CPP");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After a purchase the previous screens are out of date, so back leaves through
        // goToCabBooking.
        if (purchaseSuccessful) {
            goToCabBooking();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        // buy_pass and buy_pass_new behave the same; onCreate makes only one of them visible,
        // depending on the mode.
        switch (v.getId()) {
            case R.id.apply_coupon:
                showApplyCoupon(null);
                break;
            case R.id.buy_pass:
                // In add_to_fare mode nothing is bought. The caller gets result code 222 with the
                // current package_id, and the page closes.
                if (isAddToFare()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("package_id", packageId);
                    setResult(222, resultIntent);
                    finish();

                } else {
                    initiateBill();
                    trackPurchaseEvent("finalpurchase_confirm_clicked");
                }

                break;
            case R.id.buy_pass_new:
                if (isAddToFare()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("package_id", packageId);
                    setResult(222, resultIntent);
                    finish();
                } else {
                    initiateBill();
                    trackPurchaseEvent("finalpurchase_confirm_clicked");
                }
                break;
            case R.id.cta_button:
                goToCabBooking();
                break;
            case R.id.customize_pass_cta:
                openCustomizeFragment();
                trackCustomizeClicked();
                break;
            case R.id.view_all_tnc_text:
                CommonWebViewActivity.start(this, getString(R.string.select_t_c), getString(R.string.view_all_tnc_link));
                trackTncClicked();
                break;
        }
    }

    private void initiateBill() {
        // The service is looked up lazily on first purchase and reused for later taps.
        if (olaPassService == null) {
            olaPassService = appServices.getService(OlaPassService.class);
        }
        // The capacity of 1 is only a starting size; the map grows to hold four to six entries.
        Map<String, String> params = new HashMap<>(1);
        params.put("package_id", packageDetails.packageId);
        params.put("program_name", "ola_pass");
        // autoAppliedCoupon may be null; after a manual coupon it is whatever the replacement
        // package carries.
        params.put("coupon_code", packageDetails.autoAppliedCoupon);
        params.put("city", packageDetails.city);

        // Location is optional: lat and lng are added only when a last location exists.
        Location defaultPickup = appServices.getLastLocation();
        if (defaultPickup != null) {
            params.put("user_lat", String.valueOf(defaultPickup.getLatitude()));
            params.put("user_lng", String.valueOf(defaultPickup.getLongitude()));
        }


        // The call runs asynchronously. Both branches of passPurchaseCallback hide the loader
        // shown here, unless the activity is finishing by then.
        olaPassService.initiateBill(params).enqueue("v1/ola_pass/initiate_bill", passPurchaseCallback);
        progressLoader.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_pass_buy);
        // Must run first: the mode flags, utmSource and packageDetails it sets are read below, by
        // the tracking call and by refreshPackageUi.
        readIntentExtras();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buyParent = (RelativeLayout) findViewById(R.id.buy_parent);
        successLayout = (RelativeLayout) findViewById(R.id.success_layout);
        passCard = (BaseOlaPassCard) findViewById(R.id.pass_card);
        // The card only displays data on this page.
        passCard.setClickable(false);
        tncBulletList = (LinearLayout) findViewById(R.id.tnc_bullet_List);
        RelativeLayout customizeLayout = (RelativeLayout) findViewById(R.id.customize_layout);
        findViewById(R.id.customize_pass_cta).setOnClickListener(this);
        noteView = (TextView) findViewById(R.id.note);
        dialogHelper = new DialogHelper2(this);
        progressLoader = new LoadingDialog(this);
        ((TextView) findViewById(R.id.view_all_tnc_text)).setOnClickListener(this);

        // The customise option appears only when the package came from a recommendation.
        if (fromRecommended) {
            customizeLayout.setVisibility(View.VISIBLE);
        }
        // add_to_fare mode hides the payment section and the normal button and wires buy_pass_new
        // instead, which leaves buyButton null.
        if (isAddToFare()) {
            findViewById(R.id.pass_payment_layout).setVisibility(View.GONE);
            findViewById(R.id.horizontal_separator).setVisibility(View.GONE);
            findViewById(R.id.buy_pass).setVisibility(View.GONE);
            findViewById(R.id.buy_pass_new).setVisibility(View.VISIBLE);
            findViewById(R.id.buy_pass_new).setOnClickListener(this);
        } else {
            buyButton = (Button) findViewById(R.id.buy_pass);
            buyButton.setOnClickListener(this);
        }


        paymentLayout = (RelativeLayout) findViewById(R.id.payment_layout);
        priceView = (TextView) findViewById(R.id.price);
        strikedPriceView = (TextView) findViewById(R.id.striked_price);
        priceNoteView = (TextView) findViewById(R.id.price_note);
        applyCouponView = (TextView) findViewById(R.id.apply_coupon);
        applyCouponView.setOnClickListener(this);
        omView = (CustomMarquee) findViewById(R.id.om_view);
        trackFinalPurchaseShown();
        // Runs last because it writes to the toolbar, card, button and price views found above.
        refreshPackageUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A handler exists only if some initiate_bill reply arrived.
        if (paymentFlowHandler != null) {
            paymentFlowHandler.release();
        }
    }

    private void readIntentExtras() {
        appServices = AppComponent.getInstance(getApplicationContext());
        userWallet = appServices.getCustomerProfile();
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // packageDetails is unwrapped with Parceler; if there are no extras, the flags stay
            // false and utmSource stays null.
            packageDetails = (PackageDetails) Parcels.unwrap(intentExtras.getParcelable("package_details"));
            fromRecommended = intentExtras.getBoolean("from_recommended");
            fromRenew = intentExtras.getBoolean("from_renew");
            utmSource = intentExtras.getString("utm_source");
        }
    }

    /**
     * The title and card are always rebound, even for a null package; everything else needs a
     * package.
     */
    private void refreshPackageUi() {
        if (fromRenew) {
            toolbar.setTitle(R.string.renew_pass_title_text);
        } else {
            toolbar.setTitle(R.string.get_pass_title_text);
        }
        passCard.bindPackageDetails(packageDetails);

        if (packageDetails != null) {
            bindNotes(packageDetails);
            bindTncBullets(packageDetails.tnc);
            packageId = packageDetails.packageId;
            if (!isAddToFare()) {
                if (fromRenew) {
                    buyButton.setText(getResources().getString(R.string.proceed_pass));
                } else if (packageDetails.price.isTrial && "0".equalsIgnoreCase(packageDetails.price.finalPurchaseFare.actualFare)) {
                    buyButton.setText(getResources().getString(R.string.start_free_trail));
                } else {
                    buyButton.setText(getResources().getString(R.string.buy_this_pass));
                }
            }

            bindPriceDetails(packageDetails);
        }
    }

    /**
     * Swaps the container contents for the customise picker, seeded with the current pass type and
     * city. The back-stack entry lets back close it and return to this page.
     */
    private void openCustomizeFragment() {
        Fragment fragment = ChooseOlaPassFragment.newInstance(packageDetails.passType,
                getCity(), "customize");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown,
                R.anim.slideup, R.anim.slidedown);

        fragmentTransaction.replace(R.id.container, fragment, ChooseOlaPassFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens whichever home activity the resolver returns, asks it to start cab info, and closes
     * this page.
     */
    private void goToCabBooking() {
        Intent intent = new Intent(this, HomeActivityResolver.getHomeActivityClass(this));
        intent.putExtra("start_cab_info", true);
        startActivity(intent);
        finish();
    }


    private String getCity() {
        return packageDetails != null ? packageDetails.city : "";
    }

    /**
     * Returns "" when any level from package to finalPurchaseFare is missing.
     */
    private String getFinalFare() {
        if (packageDetails != null) {
            if (packageDetails.price != null) {
                if (packageDetails.price.finalPurchaseFare != null) {
                    return packageDetails.price.finalPurchaseFare.actualFare;
                }

            }
        }
        return "";
    }

    /**
     * A fragment found under the same tag means one is already on screen, so repeated taps stack
     * no duplicates. The click is tracked either way.
     */
    private void showApplyCoupon(String coupon) {
        final FragmentManager fm = this.getSupportFragmentManager();
        OlaPassApplyCouponFragment applyCouponFragment = OlaPassApplyCouponFragment
                .newInstance(packageSelectionListener, coupon,
                        getCity(), packageId);
        String tag = applyCouponFragment.getClass().getSimpleName();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown,
                    R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.add(R.id.container, applyCouponFragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
        trackCouponClicked();
    }

    private void trackCouponClicked() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("source", "pass");
        Analytics.trackEvent("Apply Coupon Clicked", properties);
    }

    private void trackCustomizeClicked() {
        Analytics.trackEvent("customize_pass_clicked");

    }

    private void trackTncClicked() {
        HashMap<String, String> properties = new HashMap<>();
        // Each property falls back to "" when no package is set.
        properties.put("pass_kilometre", String.valueOf(packageDetails != null ? packageDetails.passTitle : ""));
        properties.put("pass_type", String.valueOf(packageDetails != null ? packageDetails.passType : ""));
        properties.put("rides", String.valueOf(packageDetails != null ? packageDetails.noOfRides : ""));
        properties.put("validity_for", String.valueOf(packageDetails != null ? packageDetails.validityText : ""));
        properties.put("pass_price", String.valueOf(getFinalFare()));
        properties.put("pass_city", String.valueOf(getCity()));
        Analytics.trackEvent("pass_tnc_clicked_confirmationpage", properties);
    }

    private void trackFinalPurchaseShown() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("selected_KM", com.lorvinor.customer.utils.StringUtils.sanitize(packageDetails != null ? packageDetails.passTitle : ""));
        properties.put("selected_rides", com.lorvinor.customer.utils.StringUtils.sanitize(packageDetails != null ? packageDetails.noOfRides : ""));
        properties.put("pass_type", com.lorvinor.customer.utils.StringUtils.sanitize(packageDetails != null ? packageDetails.passType : ""));
        // The fare keys are added only when their fare objects exist, so the event may lack them.
        if (StringUtils.isNotNull(packageDetails) && StringUtils.isNotNull(packageDetails.price)) {
            if (StringUtils.isNotNull(packageDetails.price.finalPurchaseFare)) {
                properties.put("final_price", packageDetails.price.finalPurchaseFare.actualFare);
                properties.put("final_striked_price", packageDetails.price.finalPurchaseFare.strikedFare);
            }

            if (StringUtils.isNotNull(packageDetails.price.purchaseFare)) {
                properties.put("purchase_price", packageDetails.price.purchaseFare.actualFare);
                properties.put("purchase_striked_price", packageDetails.price.purchaseFare.strikedFare);
            }
        }
        properties.put("pass_city", com.lorvinor.customer.utils.StringUtils.sanitize(getCity()));
        // Reports the same value getDisplayPrice gives, for example "Free" for a free trial.
        properties.put("selected_discounted_price", com.lorvinor.customer.utils.StringUtils.sanitize(packageDetails != null &&
                packageDetails.price != null ? getDisplayPrice(packageDetails.price) : ""));
        Analytics.trackEvent("final_purchase_pageshown", properties);
    }

    private void trackPurchaseEvent(String eventName) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("CTA_name", String.valueOf(buyButton.getText().toString()));
        properties.put("manual_coupon", String.valueOf(couponApplied));
        // An auto coupon is reported only when no manual coupon was picked, so manual_coupon and
        // autoapply_coupon are never both "true".
        boolean autoCoupon = !couponApplied && packageDetails != null && StringUtils.isNotEmpty(packageDetails.autoAppliedCoupon);
        properties.put("autoapply_coupon", String.valueOf(autoCoupon));
        boolean isTrail = packageDetails != null && packageDetails.price != null && packageDetails.price.isTrial;
        properties.put("trial_pack", String.valueOf(isTrail));
        if (StringUtils.isNotNull(packageDetails) && StringUtils.isNotNull(packageDetails.price) && StringUtils.isNotNull(packageDetails.price.finalPurchaseFare)) {
            properties.put("final_price", com.lorvinor.customer.utils.StringUtils.sanitize(packageDetails.price.finalPurchaseFare.actualFare));
        }
        // Reported as "" when there is no customer profile.
        properties.put("olamoney_balance", String.valueOf(userWallet != null ? userWallet.getOlaBalance() : ""));
        properties.put("recommended_pass", String.valueOf(fromRecommended));
        Analytics.trackEvent(eventName, properties);
    }

    /**
     * A package without price leaves the price views as they were. A trial that is also a free
     * trial hides the whole payment section.
     */
    private void bindPriceDetails(PackageDetails packageDetails) {
        if (packageDetails.price != null) {
            if (packageDetails.price.isTrial && packageDetails.price.isFreeTrial) {
                paymentLayout.setVisibility(View.GONE);
            } else {
                paymentLayout.setVisibility(View.VISIBLE);
                String currency = StringUtils.isNotEmpty(packageDetails.currency) ? packageDetails.currency : "";
                FareInfo price = packageDetails.price.finalPurchaseFare;
                // The struck and actual fares each fill the currency_fare template with currency
                // and fare, and each view is hidden when its fare is missing or empty.
                if (StringUtils.isNotNull(price) && StringUtils.isNotEmpty(price.strikedFare)) {
                    Phrase priceFormatter = Phrase.from(getString(R.string.currency_fare));
                    priceFormatter.put("currency", currency);
                    priceFormatter.put("fare", price.strikedFare);
                    String priceStr = priceFormatter.format().toString();
                    strikedPriceView.setText(priceStr);
                    strikedPriceView.setVisibility(View.VISIBLE);
                } else {
                    strikedPriceView.setVisibility(View.GONE);
                }

                if (StringUtils.isNotNull(price) && StringUtils.isNotEmpty(price.actualFare)) {
                    Phrase priceFormatter = Phrase.from(getString(R.string.currency_fare));
                    priceFormatter.put("currency", currency);
                    priceFormatter.put("fare", price.actualFare);
                    String priceStr = priceFormatter.format().toString();
                    priceView.setText(priceStr);
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setVisibility(View.GONE);
                }

                // The trial branch sets only the text; visibility stays as the layout or an
                // earlier bind left it.
                if (packageDetails.price.isTrial) {
                    priceNoteView.setText(StringUtils.isNotEmpty(packageDetails.price.trialText) ? packageDetails.price.trialText : "");
                } else if (StringUtils.isNotEmpty(packageDetails.discountedPriceText)) {
                    priceNoteView.setVisibility(View.VISIBLE);
                    priceNoteView.setText(packageDetails.discountedPriceText);
                } else {
                    priceNoteView.setVisibility(View.GONE);
                }

                // With no auto coupon the label keeps its current text and icon.
                if (packageDetails.autoAppliedCoupon != null) {
                    applyCouponView.setText(packageDetails.autoAppliedCoupon);
                    applyCouponView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_coupon_icon, 0, 0, 0);
                }
                // userWallet is dereferenced here, so any priced package assumes a customer
                // profile was loaded.
                omView.setMarqueeText(String.format(getResources().
                        getString(R.string.om_ola_money_balance_format), String.valueOf(userWallet.getOlaBalance())));
            }
        }
    }

    /**
     * Does nothing while finishing. When finishActivity is true, dismissing the dialog also closes
     * the page.
     */
    public void showFailureDialog(String title, String body, final boolean finishActivity) {
        if (!isFinishing()) {
            dialogHelper.showDialog(title, body);
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    if (finishActivity) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Dismissing runs onBackPressed, which leads home after a purchase and otherwise leaves the
     * page normally.
     */
    private void showErrorDialog(String title, String body) {
        dialogHelper.showDialog(title, body, getString(R.string.ok));
        dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                onBackPressed();
            }
        });
    }


    /**
     * For trials, "Free" wins when isFreeTrial is set, otherwise actualFare is used. For
     * non-trials, a fare of 1 or less becomes "". For example, "199" gives "199" and "1" gives "".
     */
    private String getDisplayPrice(OlaPassPackagePrice price) {
        String priceStr = "";
        if (price != null) {
            FareInfo priceInfo = price.finalPurchaseFare;
            if (price.isTrial) {
                if (priceInfo != null) {
                    priceStr = priceInfo.actualFare;
                    if (price.isFreeTrial) {
                        priceStr = "Free";
                    } else if (!StringUtils.isNotEmpty(priceStr)) {
                        priceStr = "";
                    }
                }
            } else {
                if (priceInfo != null) {
                    priceStr = priceInfo.actualFare;
                    // The emptiness check runs first, so parseInt never sees an empty fare; a
                    // non-numeric fare would still make parseInt throw.
                    if (!StringUtils.isNotEmpty(priceStr) || Integer.parseInt(priceStr) <= 1) {
                        priceStr = "";
                    }
                }
            }
        }
        return priceStr;
    }

    private void bindNotes(PackageDetails packageDetails) {
        // Notes are shown only when present and non-empty; otherwise the view is hidden.
        if (packageDetails.notes != null && packageDetails.notes.length() > 0) {
            noteView.setText(packageDetails.notes);
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null result. Otherwise it hides the purchase page, shows the success
     * layout and fills it from the server result.
     */
    private void showPurchaseSuccess(PassPurchaseResult passPurchased) {
        if (passPurchased != null) {
            purchaseSuccessful = true;
            buyParent.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            // This is the card inside successLayout, separate from the purchase card held in the
            // field.
            BaseOlaPassCard passCard = successLayout.findViewById(R.id.pass_card);
            if (fromRenew) {
                passCard.setPassBottomCardType(OlaPassHomeFragment.BottomCardType.RENEW);
            } else {
                passCard.setPassBottomCardType(OlaPassHomeFragment.BottomCardType.PLAN);
            }
            bindNotes(packageDetails);
            passCard.bindPassItems(passPurchased.pass, "pass buy page");
            passCard.setClickable(false);
            TextView header = successLayout.findViewById(R.id.header);
            header.setText(passPurchased.header);
            TextView subHeader = successLayout.findViewById(R.id.sub_header);
            subHeader.setText(passPurchased.subHeader);
            TextView note = successLayout.findViewById(R.id.note);
            note.setText(passPurchased.notes);
            TextView text = successLayout.findViewById(R.id.text);
            text.setText(passPurchased.text);
            Button ctaButton = successLayout.findViewById(R.id.cta_button);
            ctaButton.setText(passPurchased.ctaText);
            ctaButton.setOnClickListener(this);
            // The event's CTA_name comes from buyButton's label, which is set on this purchase
            // path.
            trackPurchaseEvent("purchase_successful");
        }
    }


    /**
     * tnc must be non-null; an empty list leaves the container empty. Old rows are removed first
     * so that a coupon refresh leaves no duplicates.
     */
    private void bindTncBullets(ArrayList<String> tnc) {
        tncBulletList.removeAllViews();
        for (String tncItem : tnc) {
            LayoutInflater inflater = LayoutInflater.from(this);

            View bulletView = inflater.inflate(R.layout.pass_bullet_text_view, null);
            TextView itemText =
                    bulletView.findViewById(R.id.itemText);
            itemText.setText(tncItem);
            tncBulletList.addView(itemText);
        }
    }

    @Override
    public void onPaymentResponse(JsonObject passDetailsResponse) {
        Gson gson = new Gson();
        // The JsonObject is converted to text and parsed with Gson; its response field then feeds
        // the same success screen that initiate_bill uses.
        passResponse = gson.fromJson(passDetailsResponse.toString(), PassResponse.class);
        if (passResponse != null) {
            showPurchaseSuccess(passResponse.response);
        }

    }

    @Override
    public Fragment getPaymentFragment() {
        return OlaPassActivityDelegate.createPaymentFragment(this);
    }

    @Override
    public void onPaymentStarted() {
        OlaPassActivityDelegate.startPayment(this);
    }

    @Override
    public void onPaymentResult(CardDetailResponse error) {
        OlaPassActivityDelegate.handlePaymentResult(this, error);
    }

    @Override
    public void onDortarixResponse(DortarixSdkResponse res) {
        OlaPassActivityDelegate.handleDortarixResponse(this, res);
    }

    /**
     * The failure details are not used here: this ends the payment exactly as onPaymentFinished
     * does.
     */
    @Override
    public void onPaymentFailure(Throwable error, HttpsErrorCodes httpsErrorCodes) {
        OlaPassActivityDelegate.finishPayment(this);
    }

    @Override
    public void onPaymentFinished() {
        OlaPassActivityDelegate.finishPayment(this);
    }

    @Override
    public boolean isPaymentInProgress() {
        return OlaPassActivityDelegate.checkPaymentInProgress(this);
    }
}
