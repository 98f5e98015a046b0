/*
 * Shows the Select membership introduction screen in one of two modes, chosen from the intent
 * extras. Ride-plan mode draws a card-pack header from a passed payment status. Default mode draws
 * trial or join benefits from the cached profile, then redraws them when a membership fetch
 * returns. onCreate binds the views, reads the extras and picks the mode; taps on the join button,
 * close icon or benefits link go through onClick to a trial start, payment, ride plans or a web
 * view. Benefit rows come from remote config lists when present and from SelectIntroResources
 * otherwise.
 */
package com.lorvinor.customer.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.model.SelectMembershipResponse;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.select.model.SelectBenefitItem;
import com.lorvinor.customer.select.model.StartTrialDetailsResponse;
import com.lorvinor.customer.select.model.TrialResponse;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.select.ui.SelectDialogHelper;
import com.lorvinor.customer.select.ui.SelectMembershipPaymentActivity;
import com.lorvinor.customer.select.ui.SelectRidePlansActivity;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class SelectIntroActivity extends FragmentActivity implements View.OnClickListener {

    protected static final String TAG = SelectIntroActivity.class.getSimpleName();
    /**
     * Customer profile from the app component; the membership callback writes fresh Select data
     * into it and the analytics methods read it.
     */
    private UserProfile selectDataHolder;
    private LinearLayout mainBenefitsLayout;
    private LinearLayout otherBenefitsLayout;
    private TextView benefitsIntroTextView;
    /**
     * Select data currently drawn: taken from the profile in default mode, replaced by a
     * successful membership fetch, and left null in ride-plan mode.
     */
    private SelectData selectData;
    private Button joinButton;
    private ProgressBar progressBar;
    private SelectIntroResources resourceProvider;
    /**
     * Analytics page label set by populateTrialOrJoinView or populateTrialView; it stays null if
     * neither has run.
     */
    private String pageName;
    private String landingFlow;
    private AppComponent appManager;
    private ImageLoader imageLoader;
    private LinearLayout introHeaderLayout;
    private LinearLayout bankRideSelectHeader;
    private TextView cardPlanHeaderView;
    private TextView cardPlanTextView;
    private NetworkImageView cardPlanBankImage;
    /**
     * True only when the launching intent sets is_ride_plan_intro; false when there are no extras.
     */
    private boolean isRidePlanIntro;
    /**
     * Unwrapped from the launch extras and read only by the ride-plan header and links; may be
     * null.
     */
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    /**
     * Receives the membership fetch started at the end of onCreate. Both paths show the join
     * button again after setButtonLoading(false) hid it, and both close the Select CTA Shown trace
     * opened by trackSelectCtaShownSimple.
     */
    private ResultCallback membershipCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            // On failure the join layout is drawn from config or bundled resources whatever the
            // membership type, so the screen still gets benefit rows and a label.
            populateTrialOrJoinView();
            setButtonLoading(true);
            trackSelectCtaShownWithError();
        }

        @Override
        public void onSuccess(Object object) {
            SelectData data = ((SelectMembershipResponse) object).olaSelect;
            // A null payload leaves the view built in onCreate as it was; otherwise the profile is
            // updated as well, so later analytics read the fresh state.
            if (data != null) {
                selectData = data;
                selectDataHolder.setSelectData(selectData);
                selectViewByMembershipType();
            }
            setButtonLoading(true);
            trackSelectCtaShown();
        }
    };
    /**
     * The callback lives in a field, so the weak reference stays reachable for as long as the
     * activity does.
     */
    private void registerMembershipCallback() {
        appManager.fetchSelectMembership(new WeakReference<ResultCallback>(membershipCallback));
    }
    /**
     * Parameters for the outcome of the Select CTA Shown trace; the user state is computed from
     * the profile's Select data at call time.
     */
    private HashMap buildUserStateParams() {
        HashMap<String, String> buildParams = new HashMap<>();
        buildParams.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        buildParams.put("User ID",selectDataHolder.getUserId());
        buildParams.put("Mobile Device",DeviceInfo.device_model);
        buildParams.put("Plateform","Android");
        return buildParams;
    }
    /**
     * Handles the start-trial request made by startTrial. Both paths return early once the
     * activity is finishing, so a closing screen shows no dialog and starts no activity.
     */
    private ResultCallback trialCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.logError("START TRIAL failed", error);
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            // Non-Volley errors are wrapped so that one error path serves both kinds; a wrapped
            // error carries no network response, so showVolleyError then shows no dialog.
            VolleyError volleyError = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
            Sherlock.logFailure("Ola Select Free Trial Error", "Failure", volleyError);
            showVolleyError(volleyError);
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }

            StartTrialDetailsResponse details = (StartTrialDetailsResponse) response;
            // A null or invalid body is routed to onFailure, which also dismisses the progress
            // dialog.
            if (details == null || !details.isValid()) {
                onFailure(new Throwable("start_trial_details_failure"));
            } else {
                dismissProgress();
                // Closes the trace opened in startTrial on the success path; the failure path logs
                // it as a failure instead.
                Sherlock.stopTrace("Ola Select Free Trial Error", null);
                Intent intent = new Intent(SelectIntroActivity.this, SelectSubscriptionActivity.class);
                // Runs before Parcels.wrap, so whatever it sets on details travels with the
                // intent.
                SelectDialogHelper.formatTrialDetails(getResources(), details);
                intent.putExtra("select_trial_response", Parcels.wrap(details));
                startActivity(intent);
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Ride-plan mode layout: the card-pack header from paymentStatus, a view-details label and
     * card-pack benefit rows. The button shows at once because no fetch is pending.
     */
    private void setupSubscribedView() {
        bindPaymentStatusHeader();
        joinButton.setText(getString(R.string.select_card_pack_view_detail));
        setButtonLoading(true);
        populateMainBenefits();
        populateOtherBenefits();
    }

    /**
     * Falls back to the generic terms string resource when there is no Select data or no benefits
     * link, for example in ride-plan mode, where selectData stays null.
     */
    private void openBenefitsLink() {
        String title = getString(R.string.ola_select_benefits_title);
        String link;
        if (selectData != null && selectData.mBenefitsLink != null) {
            link = selectData.mBenefitsLink;
        } else {
            link = getString(R.string.terms_and_condition);
        }
        openWebView(title, link);
    }

    private void openPaymentStatusBenefitsLink() {
        String title = getString(R.string.ola_select_benefits_title);
        String link;
        if (paymentStatus != null && StringUtils.isNotEmpty(paymentStatus.benefitsLink)) {
            link = paymentStatus.benefitsLink;
        } else {
            link = getString(R.string.terms_and_condition);
        }
        openWebView(title, link);
    }


    /**
     * Reads the profile's Select data at click time rather than the selectData field; the
     * membership callback keeps both current.
     */
    private void openSelectTnc() {
        String link;
        if (selectDataHolder.getSelectData() != null && selectDataHolder.getSelectData().mTCLink != null) {
            link = selectDataHolder.getSelectData().mTCLink;
        } else {
            link = getString(R.string.terms_and_condition);
        }
        openWebView(getString(R.string.select_t_c), link);
    }

    private void openPaymentStatusTnc() {
        String link;
        if (paymentStatus != null && StringUtils.isNotEmpty(paymentStatus.tncLink)) {
            link = paymentStatus.tncLink;
        } else {
            link = getString(R.string.terms_and_condition);
        }
        openWebView(getString(R.string.select_t_c), link);
    }

    /**
     * Swaps the intro header for the card-pack header. With no payment status, the card-pack views
     * keep their layout defaults.
     */
    private void bindPaymentStatusHeader() {
        showCardPackHeader();
        if (paymentStatus != null) {
            // An empty header line is hidden so it takes no space.
            if (StringUtils.isNotEmpty(paymentStatus.subscriptionHeader)) {
                cardPlanHeaderView.setText(paymentStatus.subscriptionHeader);
                cardPlanHeaderView.setVisibility(View.VISIBLE);
            } else {
                cardPlanHeaderView.setVisibility(View.GONE);
            }
            cardPlanTextView.setText(paymentStatus.subscriptionText);
            cardPlanBankImage.setImageUrl(paymentStatus.logoUrl, imageLoader);
        }
    }

    /**
     * Builds four card-pack benefit rows. A config list that is present is indexed 0 to 3, so it
     * needs at least four items; when the list is null, each row uses the resource at the same
     * index.
     */
    private void populateMainBenefits() {
        mainBenefitsLayout.removeAllViews();
        for (int index = 0; index < 4; index++) {
            View benefitsView = getLayoutInflater().inflate(R.layout.select_main_benefits_layout, null);
            TextView tittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_title);
            TextView subTittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_sub_title);
            ImageView imageView = (ImageView) benefitsView.findViewById(R.id.benefit_image);
            imageView.setImageResource(resourceProvider.getBenefitImage(index));
            List<SelectBenefitItem> listSelectIntro = appManager.getSelectConfig().getSelectCardPackBenefitsList();
            if (listSelectIntro != null) {
                SelectBenefitItem introData = listSelectIntro.get(index);
                tittle.setText(introData.title);
                subTittle.setText(introData.para);
            } else {
                tittle.setText(resourceProvider.getBenefitTitle(index));
                subTittle.setText(resourceProvider.getBenefitSubtitle(index));
            }
            mainBenefitsLayout.addView(benefitsView);
        }
    }

    /**
     * Builds three rows. A non-empty config array is indexed 0 to 2 with no length check, so it
     * needs at least three entries; a null or empty array uses the bundled text.
     */
    private void populateOtherBenefits() {
        otherBenefitsLayout.removeAllViews();
        for (int index = 0; index < 3; index++) {
            View otherBenefits = getLayoutInflater().inflate(R.layout.select_other_benefits_layout, null);
            TextView textView = (TextView) otherBenefits.findViewById(R.id.other_benefits_text);
            String[] otherBenefitsList = appManager.getSelectConfig().getSelectCardPackOtherBenefitsList();
            if (otherBenefitsList != null && otherBenefitsList.length > 0) {
                textView.setText(otherBenefitsList[index]);
            } else {
                textView.setText(resourceProvider.getOtherBenefitText(index));
            }
            otherBenefitsLayout.addView(otherBenefits);
        }
    }

    private void showCardPackHeader() {
        introHeaderLayout.setVisibility(View.GONE);
        bankRideSelectHeader.setVisibility(View.VISIBLE);
    }

    private void openRidePlans() {
        trackCarouselCtaClick();
        startActivity(new Intent(this, SelectRidePlansActivity.class));
    }

    /**
     * Dispatches on the exact visible label text. A label that matches neither case does nothing.
     */
    private void handleJoinClick() {
        String buttonText = joinButton.getText().toString();
        switch (buttonText) {
            case "TRY SELECT FOR FREE":
                startTrial();
                trackSubscriptionInitiation("Start Free Trial");
                break;
            case "SUBSCRIBE NOW":
                Intent intent = new Intent(this, SelectMembershipPaymentActivity.class);
                intent.putExtra("LandingFlow",getString(R.string.join_ola_select));
                startActivity(intent);
                trackSubscriptionInitiation("Join Through Payment");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blocking progress dialog and opens the trial trace before sending the request, so
     * the callback can dismiss the dialog and close the trace.
     */
    private void startTrial() {
        showProgress();
        Sherlock.startTrace("Ola Select Free Trial Error");
        appManager.startSelectTrial(new WeakReference<ResultCallback>(trialCallback), TAG);
    }

    /**
     * Dismisses only when the dialog is showing, so the trial callback can call this whatever
     * state the dialog is in.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_introduction_new);
        mainBenefitsLayout = findViewById(R.id.main_benefits_layout);
        otherBenefitsLayout = findViewById(R.id.other_benefits_layout);
        introHeaderLayout = findViewById(R.id.intro_header);
        bankRideSelectHeader = findViewById(R.id.bank_ride_select_header);
        cardPlanHeaderView = findViewById(R.id.card_plan_header);
        cardPlanTextView = findViewById(R.id.card_plan_text);
        cardPlanBankImage = findViewById(R.id.card_plan_bank_img);
        benefitsIntroTextView = findViewById(R.id.select_benefits_intro_textview);
        ImageView introClose = findViewById(R.id.intro_close);
        introClose.setOnClickListener(this);
        TextView termAndConditions = findViewById(R.id.select_terms_conditions);
        // Colours the last three characters of the agreement string bright blue and makes them a
        // link; for a 40-character string the span runs from 37 to 40.
        int color = ContextCompat.getColor(this, R.color.bright_blue);
        String separator = getString(R.string.select_agreement_text);
        CharSequence spannableString = com.lorvinor.customer.utils.StringUtils.createLinkSpannable(color, separator, separator.length() - 3, separator.length(), this);
        termAndConditions.setText(spannableString);
        // LinkMovementMethod lets the span receive taps; the transparent highlight hides the tap
        // flash.
        termAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        termAndConditions.setHighlightColor(Color.TRANSPARENT);
        joinButton = findViewById(R.id.join_ola_select);
        joinButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        TextView benefitsLink = findViewById(R.id.see_more_benefits);
        benefitsLink.setOnClickListener(this);
        // Not cancelable, so the user cannot dismiss it while the trial request is pending; only
        // dismissProgress closes it.
        progressDialog = new ProgressDialog( this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        // appManager must be set before any populate or fetch below, because they all read config
        // or the profile through it.
        appManager = ((OlaApp) getApplication()).getAppComponent();
        selectDataHolder = appManager.getCustomerProfile();
        imageLoader = AppComponent.getInstance(this).getImageLoader();
        // Without extras the screen runs in default mode, with landingFlow and paymentStatus null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            landingFlow = bundle.getString("select_landing");
            isRidePlanIntro = bundle.getBoolean("is_ride_plan_intro");
            paymentStatus = (PaymentStatusResponse.PaymentStatus) Parcels.unwrap(bundle.getParcelable("payment_status_resonse"));
        }
        resourceProvider = new SelectIntroResources();
        // Ride-plan mode draws the card-pack view directly and makes no membership fetch.
        if (isRidePlanIntro) {
            trackCarouselShown();
            setupSubscribedView();
        } else {
            // Sets show_select_intro to true; apply updates memory at once and writes to disk in
            // the background.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("show_select_intro", true);
            editor.apply();
            // First draws from the cached profile data, then puts the spinner in place of the
            // button until the fetch registered last redraws the view.
            selectData = selectDataHolder.getSelectData();
            selectViewByMembershipType();
            populateOtherBenefitsFromServer();
            trackFullScreenPopupShown();
            trackCarouselShownWithParams();
            // The CTA trace is opened before the fetch is registered, so it is already open when
            // the callback stops it.
            trackSelectCtaShownSimple();
            setButtonLoading(false);
            registerMembershipCallback();
        }
        // Posted so the announcement runs after the header is attached and laid out.
        introHeaderLayout.post(() -> AccessibilityUtils.announceResId(introHeaderLayout, R.string.alert_ola_select));
    }

    /**
     * Nothing changes when the data or its type is null. Matching ignores case: "trial" picks the
     * trial view, and any other type, FULL included, gets the join view.
     */
    private void selectViewByMembershipType() {
        if (selectData != null && selectData.mMembershipType != null) {
            String membershipType = selectData.mMembershipType;
            switch (membershipType.toUpperCase()) {
                case "FULL":
                    populateTrialOrJoinView();
                    break;
                case "TRIAL":
                    populateTrialView();
                    break;
                default:
                    populateTrialOrJoinView();
            }
        }

    }

    /**
     * True shows the button and hides the spinner; false shows the spinner in the button's place.
     */
    private void setButtonLoading(boolean enabled) {
        if (enabled) {
            joinButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Join layout. The full carousel list holds an intro item at index 0 and the benefits after
     * it, so row i reads item i + 1; four rows need at least five items. With no list, the intro
     * and the rows come from resources.
     */
    private void populateTrialOrJoinView() {
        joinButton.setText(getString(R.string.join_ola_select));
        pageName = "Potential Paying User On-boarding Page";
        mainBenefitsLayout.removeAllViews();
        for (int index = 0; index < 4; index++) {
            View benefitsView = getLayoutInflater().inflate(R.layout.select_main_benefits_layout, null);
            TextView tittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_title);
            TextView subTittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_sub_title);
            ImageView imageView = (ImageView) benefitsView.findViewById(R.id.benefit_image);
            imageView.setImageResource(resourceProvider.getBenefitImage(index));
            List<SelectBenefitItem> listSelectIntro = appManager.getSelectConfig().getSelectCarouselFull();
            if (listSelectIntro != null) {
                // The intro paragraph is set once, on the first pass.
                if (index == 0) {
                    SelectBenefitItem subText = listSelectIntro.get(0);
                    benefitsIntroTextView.setText(subText.para);
                }
                SelectBenefitItem introData = listSelectIntro.get(index + 1);
                tittle.setText(introData.title);
                subTittle.setText(introData.para);
            } else {
                benefitsIntroTextView.setText(resourceProvider.getIntroText());
                tittle.setText(resourceProvider.getBenefitTitle(index));
                subTittle.setText(resourceProvider.getBenefitSubtitle(index));
            }
            mainBenefitsLayout.addView(benefitsView);
        }
    }

    /**
     * Bounds-checked, unlike populateOtherBenefits. With a two-item config, rows 0 and 1 use it
     * and row 2 uses the resource text if there is one; otherwise row 2 is added blank.
     */
    private void populateOtherBenefitsFromServer() {
        otherBenefitsLayout.removeAllViews();
        for (int index = 0; index < 3; index++) {
            View otherBenefits = getLayoutInflater().inflate(R.layout.select_other_benefits_layout, null);
            TextView textView = (TextView) otherBenefits.findViewById(R.id.other_benefits_text);
            String[] otherBenefitsList = appManager.getSelectConfig().getSelectOtherBenefitsList();
            if (otherBenefitsList != null && otherBenefitsList.length > 0 && index < otherBenefitsList.length) {
                textView.setText(otherBenefitsList[index]);
            } else if (resourceProvider.hasOtherBenefit(index)) {
                textView.setText(resourceProvider.getOtherBenefitText(index));
            }
            otherBenefitsLayout.addView(otherBenefits);
        }
    }

    private void populateTrialView() {
        // The try-now label is set only for unsubscribed members; subscribed trial members keep
        // the label already on the button.
        if (selectData != null && !selectData.isSubscribed) {
            joinButton.setText(getString(R.string.select_try_now));
        }

        pageName = "Free Trial On-Boarding Page";
        mainBenefitsLayout.removeAllViews();
        for (int index = 0; index < 4; index++) {
            View benefitsView = getLayoutInflater().inflate(R.layout.select_main_benefits_layout, null);
            TextView tittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_title);
            TextView subTittle = (TextView) benefitsView.findViewById(R.id.select_intro_description_sub_title);
            ImageView imageView = (ImageView) benefitsView.findViewById(R.id.benefit_image);
            imageView.setImageResource(resourceProvider.getBenefitImage(index));
            // Same layout as the full carousel, with item 0 as the intro and items 1 to 4 as
            // benefits. In the fallback the intro text is left as it was.
            List<SelectBenefitItem> listSelectIntro = appManager.getSelectConfig().getSelectCarouselTrial();
            if (listSelectIntro != null) {
                if (index == 0) {
                    SelectBenefitItem subText = listSelectIntro.get(0);
                    benefitsIntroTextView.setText(subText.para);
                }
                SelectBenefitItem introData = listSelectIntro.get(index + 1);
                tittle.setText(introData.title);
                subTittle.setText(introData.para);
            } else {
                tittle.setText(resourceProvider.getBenefitTitle(index));
                subTittle.setText(resourceProvider.getBenefitSubtitle(index));
            }
            mainBenefitsLayout.addView(benefitsView);
        }
    }

    /**
     * In ride-plan mode each action uses the payment-status links and the card-pack events;
     * otherwise it uses the Select data links and the events with landing and utm parameters.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.intro_close:
                if (isRidePlanIntro) {
                    trackCarouselClosed();
                } else {
                    trackCarouselClosedWithParams();
                }
                finish();
                break;
            case R.id.join_ola_select:
                if (isRidePlanIntro) {
                    // Opens ride plans and closes this screen, so back does not return to the
                    // intro.
                    openRidePlans();
                    finish();
                } else {
                    // The CTA click event is logged after the join action, whatever the label was.
                    handleJoinClick();
                    trackCarouselCtaClickWithParams();
                }
                break;
            case R.id.select_terms_conditions:
                if (isRidePlanIntro) {
                    openPaymentStatusTnc();
                } else {
                    openSelectTnc();
                    trackTncLinkClick();
                }
                break;
            case R.id.see_more_benefits:
                if (isRidePlanIntro) {
                    openPaymentStatusBenefitsLink();
                    trackSubscribedBenefitsClick();
                } else {
                    openBenefitsLink();
                    trackBenefitsLinkClick();
                }
                break;
            default:
                OLog.logWarning("Click on unknown view");
        }
    }

    /**
     * Hands the title and url to the shared web view screen through the extras activity_tittle and
     * launch_url.
     */
    public void openWebView(String title, String url) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("activity_tittle", title);
        intent.putExtra("launch_url", url);
        startActivity(intent);
    }

    public void showProgress() {
        // Shows only when hidden, so repeated calls do not show the dialog again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Builds an alert around a custom layout that holds the title, the message and an OK view
     * wired to dismiss the alert.
     */
    private void showOkDialog(String title, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
        TextView headerTitle = view.findViewById(R.id.item_header);
        headerTitle.setText(title);
        TextView messageTitle = view.findViewById(R.id.item_message);
        messageTitle.setText(message);
        View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Only errors with a response body show a dialog. The body is decoded with the platform
     * default charset and parsed as a TrialResponse. The server's text is shown when both status
     * and text are present; otherwise a generic sorry message is shown.
     */
    private void showVolleyError(VolleyError volleyError) {
        try {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                String jsonString =
                        new String(
                                volleyError.networkResponse.data,
                                Charset.defaultCharset());
                TrialResponse trialResponse = (new Gson()).fromJson(jsonString, TrialResponse.class);
                OLog.logDebug(TAG, "*** "+jsonString);
                if (trialResponse != null && trialResponse.status != null && trialResponse.text != null) {
                    showOkDialog(getResources().getString(R.string.failure_header_uh_oh), trialResponse.text);
                } else {
                    showOkDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.generic_failure_desc));
                }
            }
        } catch (Exception ignored) {
            // an unparseable error body shows no dialog
        }
    }

    /**
     * pageName is null if no populate method has run, and HashMap stores that null as it is.
     */
    private void trackBenefitsLinkClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Page", pageName);
        Analytics.trackEvent("Ola Select Benefits Link Clicked", hashMap);
    }

    private void trackTncLinkClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Page", pageName);
        Analytics.trackEvent("Ola Select T&C Link Clicked", params);
    }

    /**
     * landingFlow comes from the extras and may be null; utm_source is added only when the
     * deep-link info has one.
     */
    private void trackCarouselShownWithParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("LandingFlow",landingFlow);
        DeepLinkInfo deepLinkInfo = appManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            String utmSource = deepLinkInfo.getUtmSource();
            if (utmSource != null) {
                params.put("utm_source",utmSource);
            }
        }
        params.put("User State",com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        params.put("Mobile Device", DeviceInfo.device_model);
        params.put("Plateform", "Android");
        Analytics.trackEvent("Select Carousel Shown", params);
    }

    private void trackCarouselCtaClickWithParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("LandingFlow",landingFlow);
        DeepLinkInfo deepLinkInfo = appManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            String utmSource = deepLinkInfo.getUtmSource();
            if (utmSource != null) {
                params.put("utm_source", utmSource);
            }
        }
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Select Carousel CTA Clicked", params);
    }

    /**
     * Same parameters as the carousel-shown event, without device and platform.
     */
    private void trackCarouselClosedWithParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("LandingFlow",landingFlow);
        DeepLinkInfo deepLinkInfo = appManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            String utmSource = deepLinkInfo.getUtmSource();
            if (utmSource != null) {
                params.put("utm_source",utmSource);
            }
        }
        params.put("User State",com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Select Carousel Closed", params);
    }

    private void trackFullScreenPopupShown() {
        HashMap<String , String> eventParams = new HashMap<>();
        eventParams.put("type", "select");
        Analytics.trackEvent("full screen pop-up shown", eventParams);
    }

    /**
     * Ride-plan mode events carry only the user state.
     */
    private void trackCarouselShown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Select Card Carousel Shown", params);
    }

    private void trackCarouselClosed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Select Card Carousel Closed", params);
    }

    private void trackCarouselCtaClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Select Card Carousel CTA Clicked", params);
    }

    /**
     * Shares its event name with trackBenefitsLinkClick but sends the fixed page value pack_intro
     * instead of pageName.
     */
    private void trackSubscribedBenefitsClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Page","pack_intro");
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(selectDataHolder.getSelectData()));
        Analytics.trackEvent("Ola Select Benefits Link Clicked", params);
    }

    /**
     * Type records which join path handleJoinClick took.
     */
    private void trackSubscriptionInitiation(String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", value);
        Analytics.trackEvent("Ola Select Subscription Initiation", params);
    }
    /**
     * Ends the trace opened in onCreate, with the user state taken from the fetched data.
     */
    private void trackSelectCtaShown() {
        Sherlock.stopTrace("Select CTA Shown", buildUserStateParams());
    }
    /**
     * Logs the trace outcome as an error, with the same parameters.
     */
    private void trackSelectCtaShownWithError() {
        Sherlock.logError("Select CTA Shown", null, buildUserStateParams());
    }
    private void trackSelectCtaShownSimple() {
        Sherlock.startTrace("Select CTA Shown");
    }
}
