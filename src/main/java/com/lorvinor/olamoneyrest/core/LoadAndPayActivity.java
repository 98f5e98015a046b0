/*
 * Runs a checkout screen that charges the part of an order the wallet balance does not cover,
 * through a saved card, a new card or net banking. onCreate works out the payable amount from the
 * intent's amount and balance, asks OlaClient for a bill and sets up a tab pager of payment
 * fragments. olaMoneyCallback stores the bill's session token and tells the card and bank
 * fragments whether billing worked. A pay click or a saved-card selection then loads money with
 * that token if one is held, or with a fresh bill description if not. Toggling the balance
 * checkbox drops the token and requests a new bill, and the launched payment's outcome comes back
 * through onActivityResult.
 */
package com.lorvinor.olamoneyrest.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.PaymentPagerAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.SlidingTabLayout;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.GenerateBillUdf;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.AppLogger;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTracker;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoadAndPayActivity extends androidx.appcompat.app.AppCompatActivity implements SavedCardFragment.CardSelectedListener {

    private static final String TAG = LoadAndPayActivity.class.getSimpleName();
    private AppCompatCheckBox useBalanceCheckbox;
    private Button payButton;
    private TextView totalAmountView;
    /**
     * Formats rupee amounts for display with no fraction digits, so 249.6 is shown as 250.
     */
    private NumberFormat amountFormat;

    private ViewPager viewPager;
    private OlaClient olaClient;
    private PaymentPagerAdapter paymentAdapter;
    private ProgressDialog progressDialog;
    private ImageView merchantLogo, merchantBrand;
    /**
     * Token from the last successful bill; while null or empty, pay actions fall back to loadMoney
     * with a new bill description instead of the token-based load calls.
     */
    private String sessionToken;
    /**
     * Set after the first successful bill so the fragments get onBillGenerated only once, even
     * when the balance toggle later fetches new bills.
     */
    private boolean billLoaded;

    /**
     * amount is the order total, balance the wallet funds and payableAmount what is charged here;
     * for example amount 500 and balance 120 give 380.
     */
    private double amount, balance, payableAmount;
    /**
     * Set by a monthly-limit bill failure; it blocks pay clicks and nothing in this class clears
     * it again.
     */
    private boolean monthlyLimitExceeded;
    private String mid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_pay);
        setupActionBar();

        // The en-IN locale fixes grouping and symbols for the amounts shown on this screen.
        amountFormat = NumberFormat.getNumberInstance(new Locale("en", "in"));
        amountFormat.setMaximumFractionDigits(0);

        // Missing extras leave amount and balance at 0 and mid at null.
        if (getIntent() != null) {
            amount = getIntent().getDoubleExtra("amount", 0);
            balance = getIntent().getDoubleExtra("balance", 0);
            mid = getIntent().getStringExtra("mid");
        }
        // Starts out deducting the balance, matching the checked branch of balanceCheckedListener.
        payableAmount = amount - balance;
        if (payableAmount <= 0) {
            // a payable amount of zero or less is not handled
        }

        olaClient = OlaClient.getInstance(getApplicationContext());
        // The same bill description (app name, mid, merchant transaction type, SDK version) is
        // built at every bill or load call in this class.
        GenerateBillUdf billUdf = new GenerateBillUdf();
        billUdf.appName = "OlaCabs";
        billUdf.mid = mid;
        billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

        billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
        // The result comes back to olaMoneyCallback under GET_BILL_OPERATION, which stores the
        // session token.
        olaClient.getBill(payableAmount, "", billUdf, olaMoneyCallback);

        totalAmountView = (TextView) findViewById(R.id.ola_total_amount_value);
        TextView balanceAmount = (TextView) findViewById(R.id.ola_use_balance);
        useBalanceCheckbox = (AppCompatCheckBox) findViewById(R.id.ola_use_balance_checkbox);
        useBalanceCheckbox.setOnCheckedChangeListener(balanceCheckedListener);

        payButton = (Button) findViewById(R.id.ola_load_pay_button);
        payButton.setOnClickListener(payClickListener);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.ola_payment_instrument_tabs);
        viewPager = (ViewPager) findViewById(R.id.ola_payment_instrument_view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        paymentAdapter = new PaymentPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(paymentAdapter);
        // Keeps pages up to three positions from the current one alive, so the fragments read by
        // the pay listener stay created while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ola_brand_green));
        tabLayout.setViewPager(viewPager);

        // The currency prefix is joined to the formatted amount, e.g. 380 shows as the rupee
        // string followed by "380".
        totalAmountView.setText(getResources().getString(R.string.rs) + amountFormat.format(payableAmount));
        balanceAmount.setText(getResources().getString(R.string.use_ola_balance, amountFormat.format(balance)));
        ((TextView) findViewById(R.id.om_terms_and_conditions_link)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only request code 100 is handled here; any other code goes straight to super.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The result extra is JSON that Gson maps to LoadMoneyResponse; bad JSON is logged
                // and the screen stays open.
                String result = data.getStringExtra("result");
                try {
                    LoadMoneyResponse loadMoneyResponse = new Gson().fromJson(result, LoadMoneyResponse.class);
                    if (loadMoneyResponse != null) {
                        // Only a "success" status passes the caller's data back and closes the
                        // screen; any other status leaves the user on this screen to try again.
                        if (loadMoneyResponse.transactioStatus.equals("success")) {
                            EventTracker.sendEvent("load completed");
                            setResult(RESULT_OK, data);
                            finish();
                            return;
                        }
                    }
                } catch (JsonSyntaxException e) {
                    AppLogger.error(TAG, "", e);
                }
            } else {
                // Any result code other than RESULT_OK ends the checkout as cancelled.
                EventTracker.sendEvent("load failed");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard; when nothing has focus the window token passed is null.
        InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(null != getCurrentFocus() ? getCurrentFocus().getWindowToken() : null, 0);
    }

    @Override
    protected void onStop() {
        // Closes any open progress dialog so it does not outlive the visible activity; it is
        // recreated on the next load.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    /**
     * Forwards a click on a bank grid view to the net banking fragment, doing nothing if the
     * adapter or that fragment is not there yet.
     */
    public void gridBankSelected(View view) {
        if (paymentAdapter != null) {
            if (paymentAdapter.bankFragment != null)
                paymentAdapter.bankFragment.onBankSelected(view);
        }
    }

    /**
     * Starts a load for whichever payment tab is showing, after checking login and the monthly
     * limit.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks from any view other than the pay button.
            if (!v.equals(payButton))
                return;

            // A logged-out session cancels the whole checkout instead of attempting a load.
            if (!olaClient.isLoggedIn()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            if (monthlyLimitExceeded) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.monthly_limit_exceeded), Toast.LENGTH_SHORT).show();
                return;
            }

            // Page positions map to saved cards (0), new card (1) and net banking (2); other
            // positions do nothing.
            switch (viewPager.getCurrentItem()) {
                case 0:     // Saved cards
                    Fragment fragment = paymentAdapter.getFragment(0);
                    Card card = null;
                    if (fragment != null) {
                        if (fragment instanceof SavedCardFragment)
                            card = ((SavedCardFragment) fragment).getSelectedCard();
                    }
                    if (card != null) {
                        // With a bill token the saved-card load uses it directly; without one, a
                        // positive order amount triggers a load with a fresh bill description
                        // instead.
                        if (sessionToken != null && !sessionToken.isEmpty()) {
                            olaClient.loadSavedCardMoney(card, sessionToken, payableAmount, LoadAndPayActivity.this, olaMoneyCallback);
                        } else if (amount > 0) {
                            // This dialog is closed only when a GET_BILL_OPERATION result arrives
                            // or in onStop.
                            showProgressDialog();
                            GenerateBillUdf billUdf = new GenerateBillUdf();
                            billUdf.appName = "OlaCabs";
                            billUdf.mid = mid;
                            billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                            billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                            olaClient.loadMoney(card, payableAmount, null, "", billUdf, "saved card", LoadAndPayActivity.this, olaMoneyCallback);
                        }
                        // Tracking runs even when neither load call was made, such as no token and
                        // an amount of 0.
                        trackPaymentInitiated("saved card");
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_card_details), Toast.LENGTH_SHORT).show();
                    break;

                case 1:     // Credit cards
                    // Same flow as the saved-card case, but the card comes from the new-card entry
                    // fragment.
                    fragment = paymentAdapter.getFragment(1);
                    card = null;
                    if (fragment != null) {
                        if (fragment instanceof CreditCardFragment) {
                            card = ((CreditCardFragment) fragment).getCard();
                        }
                    }
                    if (card != null) {
                        if (sessionToken != null && !sessionToken.isEmpty())
                            olaClient.loadCardMoney(card, sessionToken, payableAmount, LoadAndPayActivity.this, olaMoneyCallback);
                        else if (amount > 0) {
                            showProgressDialog();
                            GenerateBillUdf billUdf = new GenerateBillUdf();
                            billUdf.appName = "OlaCabs";
                            billUdf.mid = mid;
                            billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                            billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                            olaClient.loadMoney(card, payableAmount, null, "", billUdf, "credit card", LoadAndPayActivity.this, olaMoneyCallback);
                        }

                        // For this mode trackPaymentInitiated also records whether the save-card
                        // option was ticked.
                        trackPaymentInitiated("credit card");
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_card_details), Toast.LENGTH_SHORT).show();
                    break;

                case 2:     // NetBanking
                    fragment = paymentAdapter.getFragment(2);
                    String bankCode = null;
                    if (fragment != null) {
                        if (fragment instanceof NetBankingFragment) {
                            bankCode = ((NetBankingFragment) fragment).getSelectedBankCode();
                        }
                    }
                    // Both a null and an empty bank code count as no selection.
                    if (bankCode != null && !bankCode.isEmpty()) {
                        if (sessionToken != null && !sessionToken.isEmpty())
                            olaClient.loadNetbankingMoney(bankCode, sessionToken, payableAmount, LoadAndPayActivity.this, olaMoneyCallback);
                        else if (amount > 0) {
                            showProgressDialog();
                            GenerateBillUdf billUdf = new GenerateBillUdf();
                            billUdf.appName = "OlaCabs";
                            billUdf.mid = mid;
                            billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                            billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                            // Net banking passes a null card and the bank code in its place.
                            olaClient.loadMoney(null, payableAmount, bankCode, "", billUdf, "netbanking", LoadAndPayActivity.this, olaMoneyCallback);
                        }
                        trackPaymentInitiated("netbanking");
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_netbank_details), Toast.LENGTH_SHORT).show();
                    break;

                default:    // No tab selected

                    break;
            }
        }
    };

    /**
     * Receives OlaClient results; only GET_BILL_OPERATION responses are acted on, and every other
     * operation is ignored.
     */
    private OlaMoneyCallback olaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {

            AppLogger.debug(TAG, "onSuccess " + response.status + " " + response.message);
            // response.which names the operation that produced this response.
            switch (response.which) {
                case Constants.GET_BILL_OPERATION:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Non-string or null data leaves the stored token unchanged and billLoaded
                    // untouched.
                    if ((response.data != null) && (response.data instanceof String)) {
                        sessionToken = (String) response.data;
                        // Fragments learn of the first successful bill only; later bills from the
                        // balance toggle just replace the token.
                        if (paymentAdapter != null && !billLoaded) {
                            if (paymentAdapter.bankFragment != null)
                                paymentAdapter.bankFragment.onBillGenerated();
                            if (paymentAdapter.cardFragment != null)
                                paymentAdapter.cardFragment.onBillGenerated();
                        }
                        billLoaded = true;
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(OlaResponse response) {

            AppLogger.debug(TAG, "onFailure " + response.status + " " + response.message);

            switch (response.which) {
                case Constants.GET_BILL_OPERATION:

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Only an ErrorResponse whose errorCode equals the monthly_limit_exceeded enum
                    // name sets the limit flag and warns the user.
                    if (response.data instanceof ErrorResponse && Constants.serverErrorCodes.monthly_limit_exceeded.name().
                            equals(((ErrorResponse) response.data).errorCode)) {
                        monthlyLimitExceeded = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.monthly_limit_exceeded), Toast.LENGTH_SHORT).show();
                        EventTracker.sendEvent("monthly add limit exceeded");
                    }

                    // Both fragments are told about every bill failure, including the
                    // monthly-limit case.
                    if (paymentAdapter != null) {
                        if (paymentAdapter.bankFragment != null)
                            paymentAdapter.bankFragment.onBillFailed();
                        if (paymentAdapter.cardFragment != null)
                            paymentAdapter.cardFragment.onBillFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels from the action bar cross, reporting result code 104 to the caller and logging the
     * amounts at the time of cancelling.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(104);
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("amount attribute", String.valueOf(amount));
            attributes.put("balance attribute", String.valueOf(balance));
            attributes.put("payable through payu", String.valueOf(payableAmount));
            attributes.put("load required attribute", String.valueOf(true));
            EventTracker.sendEvent("load money cancelled", attributes);
            finish();
        }
    };

    /**
     * Recomputes the charge when the balance checkbox changes and requests a matching bill.
     */
    private CompoundButton.OnCheckedChangeListener balanceCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Dropping the old token makes pay actions use the loadMoney path until the new bill's
            // token arrives.
            sessionToken = null;
            if (isChecked) {
                // Checked deducts the wallet balance, e.g. 500 minus 120 charges 380.
                payableAmount = amount - balance;
                totalAmountView.setText(getResources().getString(R.string.rs) + amountFormat.format(payableAmount));
                GenerateBillUdf billUdf = new GenerateBillUdf();
                billUdf.appName = "OlaCabs";
                billUdf.mid = mid;
                billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                olaClient.getBill(payableAmount, "", billUdf, olaMoneyCallback);
            } else {
                // Unchecked charges the full order amount, e.g. 500.
                payableAmount = amount;
                totalAmountView.setText(getResources().getString(R.string.rs) + amountFormat.format(payableAmount));
                GenerateBillUdf billUdf = new GenerateBillUdf();
                billUdf.appName = "OlaCabs";
                billUdf.mid = mid;
                billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                // Passes amount, which equals payableAmount in this branch.
                olaClient.getBill(amount, "", billUdf, olaMoneyCallback);
            }
        }
    };

    /**
     * Each call makes a new indeterminate dialog and replaces the field, so only the latest one
     * can be dismissed through it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.ola_bill_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Sends a "payment initiated" event with the amounts, the balance checkbox state and the
     * payment mode.
     */
    private void trackPaymentInitiated(String mode) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("amount attribute", String.valueOf(amount));
        attributes.put("balance attribute", String.valueOf(balance));
        attributes.put("payable through payu", String.valueOf(payableAmount));
        attributes.put("use ola money balance check", String.valueOf(useBalanceCheckbox.isChecked()));
        if (mode.equals("credit card")) {
            // Called from the credit card case, so the current page is the new-card fragment; the
            // instanceof check guards any other page.
            Fragment creditCardFragment = paymentAdapter.getFragment(viewPager.getCurrentItem());
            CreditCardFragment cardFragment = null;
            if (creditCardFragment instanceof CreditCardFragment)
                cardFragment = (CreditCardFragment) creditCardFragment;

            if (cardFragment != null)
                attributes.put("saving new card", String.valueOf(cardFragment.isSaveCardChecked()));
        }
        attributes.put("payment mode", mode);
        EventTracker.sendEvent("load and pay payment initiated", attributes);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // hide the keyboard when the page changes
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard on every page change, so input typed on one tab's form does not
            // keep it open over another tab.
            mgr.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Runs the same saved-card load as tab 0 of the pay listener when a card is picked in
     * SavedCardFragment, without the login and monthly-limit checks made there.
     */
    @Override
    public void onCardSelected(Card card) {

        if (card != null) {
            if (sessionToken != null && !sessionToken.isEmpty())
                olaClient.loadSavedCardMoney(card, sessionToken, payableAmount, LoadAndPayActivity.this, olaMoneyCallback);
            else if (amount > 0) {
                showProgressDialog();
                GenerateBillUdf billUdf = new GenerateBillUdf();
                billUdf.appName = "OlaCabs";
                billUdf.mid = mid;
                billUdf.serviceType = GenerateBillUdf.ServiceTypeEnum.merchantTransaction;

                billUdf.version = OlaMoneySdk.sOlaMoneyVersionName;
                olaClient.loadMoney(card, payableAmount, null, "", billUdf, "saved card", LoadAndPayActivity.this, olaMoneyCallback);
            }
            trackPaymentInitiated("saved card");
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_card_details), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener added in onCreate before the pager is destroyed.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    /**
     * Builds a custom action bar with a cancel cross and merchant images looked up by name in the
     * calling app's resources.
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(10.0F);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            // Inflated without a parent; it is attached by setCustomView below.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ola_custom_action_bar, null);
            getSupportActionBar().setCustomView(view);

            View cross = view.findViewById(R.id.cross_button);
            cross.setOnClickListener(cancelClickListener);

            merchantLogo = (ImageView) view.findViewById(R.id.merchant_logo);
            merchantBrand = (ImageView) view.findViewById(R.id.merchant_brand);
            if (getIntent() != null) {
                String logoName = getIntent().getStringExtra("logo");
                String brandName = getIntent().getStringExtra("brand");
                String packageName = getIntent().getStringExtra("caller");
                int logoId = 0, brandId = 0;
                Resources res = null;

                // Without a caller package, or if that package is not installed, res stays null
                // and neither image is set.
                if (packageName != null) {
                    try {
                        res = getPackageManager().getResourcesForApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (res != null) {
                    if (logoName != null)
                        logoId = res.getIdentifier(logoName, "drawable", packageName);
                    if (brandName != null)
                        brandId = res.getIdentifier(brandName, "drawable", packageName);
                    // Both ids are valid
                    if (logoId > 0 && brandId > 0) {
                        merchantLogo.setImageDrawable(res.getDrawable(logoId));
                        merchantBrand.setImageDrawable(res.getDrawable(brandId));
                    }
                    // If none of the names are provided the default icon is set.
                    else if (logoName == null && brandName == null) {
                        merchantLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_ola_money_black));
                    }
                    // Case when only one id is valid
                    else {
                        // For example, a logo found and a brand name missing or unknown sets only
                        // the logo; a single name given but not found leaves both images
                        // unchanged.
                        if(logoId > 0)
                            merchantLogo.setImageDrawable(res.getDrawable(logoId));
                        else if (brandId > 0)
                            merchantBrand.setImageDrawable(res.getDrawable(brandId));

                    }

                }
            }

            // The inflated view is shown only once the custom display option is enabled.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }


}
