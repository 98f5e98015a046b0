/*
 * Shows a renewal screen for a membership that is expiring soon or has expired, and sends the user
 * to payment, a benefits page or a terms page. onCreate reads the optional "select_landing" extra,
 * wires the click handlers, and loads the customer profile and remote configuration texts from the
 * application's AppComponent. applyMembershipState then fills the intro and expiry texts and sets
 * pageName. Later clicks go through onClick, which either launches another activity or finishes,
 * and then records an analytics event carrying the pageName and landingFlow captured during
 * creation. Text choices prefer non-empty configured strings and fall back to bundled resources.
 */
package com.lorvinor.customer.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.ExpiredCarouselTexts;
import com.lorvinor.customer.model.ExpiringSoonCarouselTexts;
import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.select.model.ExpireTexts;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.select.ui.SelectMembershipPaymentActivity;

import java.util.HashMap;

import yoda.analytics.Analytics;
import com.squareup.phrase.Phrase;
import yoda.utils.StringUtils;

/**
 * Implements View.OnClickListener so that every clickable view registered in onCreate shares the
 * single onClick dispatcher below.
 */
public class SelectRenewActivity extends FragmentActivity implements View.OnClickListener {

    private UserProfile selectSession;
    private AppComponent dataManager;

    private ExpiredCarouselTexts expiredTexts;
    private ExpiringSoonCarouselTexts expiringSoonTexts;

    private TextView termsText;
    /**
     * Taken from the "select_landing" extra. It stays null when the activity starts without
     * extras, and the carousel events then send a null LandingFlow value.
     */
    private String landingFlow;
    private TextView expiryText;
    private Button joinButton;
    private TextView benefitsIntroText;

    private ConfigurationResponse configResponse;
    /**
     * Only applyMembershipState sets this, and only for the FULL, TRIAL and LIMITED_PACK types.
     * For any other type, or when there is no membership data, it stays null and the benefits and
     * terms events report a null Page.
     */
    private String pageName;
    private SelectData selectData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_select);

        // getExtras can return null, which is why it is guarded below.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            landingFlow = bundle.getString("select_landing");
        }
        expiryText = findViewById(R.id.expiry);
        benefitsIntroText = findViewById(R.id.select_benefits_intro_textview);

        ImageView closeImageView = findViewById(R.id.renew_intro_close);
        closeImageView.setOnClickListener(SelectRenewActivity.this);

        TextView seeBenefitsText = findViewById(R.id.see_more_benefits);
        seeBenefitsText.setOnClickListener(SelectRenewActivity.this);

        termsText = findViewById(R.id.select_terms_conditions);
        // Runs before dataManager is assigned, so it may only depend on resources and not on the
        // profile or configuration.
        setAgreementText(getString(R.string.select_agreement_text));

        // The profile, its select data and the configuration are read once here, so later changes
        // to them are not reflected until the activity is recreated.
        dataManager = ((OlaApp) getApplication()).getAppComponent();
        selectSession = dataManager.getCustomerProfile();
        selectData = selectSession.getSelectData();
        configResponse = dataManager.getAppConfig().getConfigurationResponse();

        CustomerSession appConfig = dataManager.getAppConfig();
        expiringSoonTexts = appConfig.getSelectCarouselExpiringSoon();
        expiredTexts = appConfig.getSelectCarouselExpired();
        // startMembershipFlow switches on this button's text, and applyMembershipState overwrites
        // that text, so the lookup must come before that call.
        joinButton = (Button) findViewById(R.id.join_ola_select);
        joinButton.setOnClickListener(SelectRenewActivity.this);

        // Needs joinButton, both text views and both carousel text sets already assigned, so it
        // stays last.
        applyMembershipState();
    }

    /**
     * Picks the payment launch by comparing the button's current label with literal strings. A
     * label matching no case starts nothing, although onClick still records the CTA event. Both
     * branches open the same payment screen with is_expired and is_subscribed set to true and
     * differ only in the LandingFlow extra; only the first also records a subscription-initiation
     * event.
     */
    private void startMembershipFlow() {
        switch (joinButton.getText().toString()) {
            case ("SUBSCRIBE NOW"): {
                Intent intent = new Intent(this, SelectMembershipPaymentActivity.class);
                intent.putExtra("LandingFlow",getString(R.string.join_ola_select));
                intent.putExtra("is_expired",true);
                intent.putExtra("is_subscribed",true);
                startActivity(intent);
                trackSubscriptionInitiation("Join Through Payment");
                break;
            }
            // RENEW NOW and EXTEND NOW share the same block.
            case ("RENEW NOW"):
            case ("EXTEND NOW"): {
                Intent intent = new Intent(this, SelectMembershipPaymentActivity.class);
                intent.putExtra("LandingFlow",getString(R.string.renew_now));
                intent.putExtra("is_expired",true);
                intent.putExtra("is_subscribed",true);
                startActivity(intent);
                break;
            }
        }
    }

    private void openBenefitsLink() {
        String title = getString(R.string.ola_select_benefits_title);
        // Uses the profile's benefits link when both the data and the link are non-null, and
        // otherwise the bundled terms_and_condition string as the URL.
        String link = selectData != null && selectData.mBenefitsLink != null ?
                selectData.mBenefitsLink : getString(R.string.terms_and_condition);
        openWebView(title, link);
    }

    /**
     * Shared by the benefits and terms handlers; these extra keys must match what the web view
     * screen reads.
     */
    public void openWebView(String title, String link) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("activity_tittle", title);
        intent.putExtra("launch_url", link);
        startActivity(intent);
    }

    private void openTermsLink() {
        // Reads the select data again from the session rather than from the cached selectData
        // field. Falls back to the bundled terms URL when the data or the link is null.
        openWebView(getString(R.string.select_t_c),selectSession.getSelectData() != null && selectSession.getSelectData().mTCLink != null ? selectSession.getSelectData().mTCLink :  getString(R.string.terms_and_condition));
    }

    private void trackTermsLinkClick() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Page", pageName);
        Analytics.trackEvent("Ola Select T&C Link Clicked", eventData);
    }

    private void trackBenefitsLinkClick() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Page", pageName);
        Analytics.trackEvent("Ola Select Benefits Link Clicked", eventData);
    }

    private void trackCarouselCtaClick() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("LandingFlow", landingFlow);

        // utm_source is added only when both the deep-link info and its source are non-null, so
        // the event map may not contain that key.
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            String utmSource = deepLinkInfo.getUtmSource();
            if (utmSource != null) eventData.put("utm_source", utmSource);
        }
        // Fully qualified because yoda.utils.StringUtils is imported under the same simple name.
        String userState = com.lorvinor.customer.utils.StringUtils.getUserState(selectSession.getSelectData());
        eventData.put("User State", userState);

        Analytics.trackEvent("Select Carousel CTA Clicked", eventData);
    }

    private void trackCarouselClosed() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("LandingFlow", landingFlow);
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            String utmSource = deepLinkInfo.getUtmSource();
            if (utmSource != null) eventData.put("utm_source", utmSource);
        }
        String userState = com.lorvinor.customer.utils.StringUtils.getUserState(selectSession.getSelectData());
        eventData.put("User State", userState);

        Analytics.trackEvent("Select Carousel Closed", eventData);
    }

    /**
     * Does nothing when there is no select data or membership type. Otherwise it gives the button
     * the subscribe label, then upper-cases the type so that "trial" matches TRIAL, and picks
     * pageName and the texts. isExpireSoon is checked first in each case, so a profile flagged as
     * both expiring and expired shows the expiring texts. With neither flag set, only the label
     * and pageName change.
     */
    private void applyMembershipState() {
        if (selectData != null && selectData.mMembershipType != null) {
            joinButton.setText(getResources().getString(R.string.select_subscribe_now));
            switch (selectData.mMembershipType.toUpperCase()) {
                case ("FULL"): {
                    pageName = "Potential Paying User On-boarding Page";
                    if (selectData.isExpireSoon) {
                        // The configured carousel text wins only when its set exists and the
                        // string is non-empty; an empty configured string falls back to the
                        // resource.
                        setBenefitsIntroText(expiringSoonTexts != null && StringUtils.isNotEmpty(expiringSoonTexts.full) ?
                                expiringSoonTexts.full : getResources().getString(R.string.select_extend_membership_text));
                        showMembershipExpiryText(selectData.isExpireSoon, getResources().getString(R.string.membership_expiring_text));
                    } else if (selectData.isExpired) {
                        setBenefitsIntroText(expiredTexts != null && StringUtils.isNotEmpty(expiredTexts.full) ?
                                expiredTexts.full : getResources().getString(R.string.renew_now_sub_text4));
                        // isExpireSoon is always false in this branch, so the helper takes its
                        // expired path and prefers the configured membershipExpired text.
                        showMembershipExpiryText(selectData.isExpireSoon, getResources().getString(R.string.membership_expired_text));
                    }
                    break;
                }
                case ("TRIAL"): {
                    pageName = "Free Trial On-Boarding Page";
                    if (selectData.isExpireSoon) {
                        setBenefitsIntroText(expiringSoonTexts != null && StringUtils.isNotEmpty(expiringSoonTexts.free_trial) ?
                                expiringSoonTexts.free_trial : getResources().getString(R.string.select_free_trail_extend_membership_text));
                        showTrialExpiryText(selectData.isExpireSoon, getResources().getString(R.string.trial_expiring_text));
                    } else if (selectData.isExpired) {
                        setBenefitsIntroText(expiredTexts != null && StringUtils.isNotEmpty(expiredTexts.free_trial) ?
                                expiredTexts.free_trial : getResources().getString(R.string.select_free_trail_extend_membership_text));
                        showTrialExpiryText(selectData.isExpireSoon, getResources().getString(R.string.trial_expired_text));
                    }
                    break;
                }
                // Uses the same full-membership texts and helper as FULL and differs only in
                // pageName.
                case ("LIMITED_PACK"): {
                    pageName = "pack_intro";
                    if (selectData.isExpireSoon) {
                        setBenefitsIntroText(expiringSoonTexts != null && StringUtils.isNotEmpty(expiringSoonTexts.full) ?
                                expiringSoonTexts.full : getResources().getString(R.string.select_extend_membership_text));
                        showMembershipExpiryText(selectData.isExpireSoon, getResources().getString(R.string.membership_expiring_text));
                    } else if (selectData.isExpired) {
                        setBenefitsIntroText(expiredTexts != null && StringUtils.isNotEmpty(expiredTexts.full) ?
                                expiredTexts.full : getResources().getString(R.string.renew_now_sub_text4));
                        showMembershipExpiryText(selectData.isExpireSoon, getResources().getString(R.string.membership_expired_text));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Makes the expiry view visible, then prefers the configured membership text for the given
     * state over the passed resource string. For example, expiring soon with an empty
     * membershipExpiring shows expiryTextMessage, as does a missing config or a missing
     * mExpireTexts.
     */
    private void showMembershipExpiryText(boolean isExpiringSoon, String expiryTextMessage) {
        expiryText.setVisibility(View.VISIBLE);
        if (configResponse != null && configResponse.mExpireTexts != null) {
            ExpireTexts texts = configResponse.mExpireTexts;
            String expText;
            if (isExpiringSoon) {
                expText = StringUtils.isNotEmpty(texts.membershipExpiring) ? texts.membershipExpiring : expiryTextMessage;
                setExpiryText(expText);
            } else {
                expText = StringUtils.isNotEmpty(texts.membershipExpired) ? texts.membershipExpired : expiryTextMessage;
                setExpiryText(expText);
            }
        } else {
            setExpiryText(expiryTextMessage);
        }
    }

    /**
     * Makes the same choice as showMembershipExpiryText, but between the configured free-trial
     * fields and the passed string.
     */
    private void showTrialExpiryText(boolean isExpiringSoon, String expiryTextMessage) {
        expiryText.setVisibility(View.VISIBLE);
        if (configResponse != null && configResponse.mExpireTexts != null) {
            ExpireTexts texts = configResponse.mExpireTexts;
            String expText ;
            if (isExpiringSoon) {
                expText = StringUtils.isNotEmpty(texts.freeTrialExpiring) ? texts.freeTrialExpiring : expiryTextMessage;
                setExpiryText(expText);
            } else {
                expText = StringUtils.isNotEmpty(texts.freeTrailExpired) ? texts.freeTrailExpired : expiryTextMessage;
                setExpiryText(expText);
            }
        } else {
            setExpiryText(expiryTextMessage);
        }

    }

    /**
     * Formats arg_one as the agreement text and arg_two as the validity text, then links a range
     * computed from the agreement text's length alone. For an agreement text of 30 characters,
     * offsets 26 to 30 of the formatted string become the link.
     */
    private void setAgreementText(String agreementText) {
        int color = ContextCompat.getColor(this, R.color.bright_blue);
        Phrase messageFormatter = Phrase.from(getString(R.string.select_string_format));
        messageFormatter.put("arg_one", agreementText);
        messageFormatter.put("arg_two", getString(R.string.select_valid_text));
        // The link covers the last four characters of the agreement text, which opens the formatted string
        Spannable spannable = com.lorvinor.customer.utils.StringUtils.createLinkSpannable(color, messageFormatter.format().toString(), agreementText.length() - 4, agreementText.length(), this);
        termsText.setText(spannable);
        // LinkMovementMethod is what lets taps reach the link span; the transparent highlight
        // hides the pressed tint.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);
    }

    private void trackSubscriptionInitiation(String type) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Type",type);
        Analytics.trackEvent("Ola Select Subscription Initiation",eventData);
    }

    private void setBenefitsIntroText(String text) {
        benefitsIntroText.setText(text);
    }

    private void setExpiryText(String text) {
        expiryText.setText(text);
    }

    /**
     * In each branch the action runs before its event is tracked. For close, the event is recorded
     * before finish() is called.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.renew_intro_close: {
                trackCarouselClosed();
                finish();
                break;
            }
            case R.id.join_ola_select: {
                startMembershipFlow();
                trackCarouselCtaClick();
                break;
            }
            case R.id.see_more_benefits: {
                openBenefitsLink();
                trackBenefitsLinkClick();
                break;
            }
            case R.id.select_terms_conditions: {
                openTermsLink();
                trackTermsLinkClick();
                break;
            }
            // Any view not listed above ends here and is only logged.
            default:
                OLog.logMessage("Click on unknown view");
        }
    }
}
