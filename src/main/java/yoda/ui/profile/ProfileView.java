package yoda.ui.profile;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import yoda.model.profile.SubscriptionModel;
import yoda.utils.StringUtils;

/**
 * The views of the profile screen (fragment_profile): the user's name, mobile and email, and the
 * rows that open account details, the corporate profile, emergency contacts, two-step verification,
 * data and privacy, the add-ons (Wi-Fi, insurance, donations), the policy page, and sign-out.
 * Each row runs the action its setOn...Click was given.
 */
class ProfileView {

    /** The policy page the terms row opens, from the profile's subscription details; null when none. */
    String termsUrl;

    private final TextView nameText;
    private final TextView mobileText;
    private final TextView emailText;
    private final View emailVerifyText;
    private final View accountDetailsRow;
    private final View corporateRow;
    private final TextView corporateEmailText;
    private final View emergencyRow;
    private final View twoFaRow;
    private final View dataPrivacyRow;
    private final View addOnsSection;
    private final View wifiRow;
    private final View insuranceRow;
    private final TextView insuranceTitle;
    private final View donationsRow;
    private final TextView donationsTitle;
    private final View termsRow;
    private final TextView termsTitle;
    private final View logoutRow;
    private final View backButton;

    ProfileView(View root) {
        nameText = root.findViewById(R.id.profile_name);
        mobileText = root.findViewById(R.id.profile_mobile);
        emailText = root.findViewById(R.id.profile_email);
        emailVerifyText = root.findViewById(R.id.profile_email_verify);
        accountDetailsRow = root.findViewById(R.id.profile_account_details);
        corporateRow = root.findViewById(R.id.profile_corporate);
        corporateEmailText = root.findViewById(R.id.profile_corporate_email);
        emergencyRow = root.findViewById(R.id.profile_emergency_contacts);
        twoFaRow = root.findViewById(R.id.profile_two_fa);
        dataPrivacyRow = root.findViewById(R.id.profile_data_privacy);
        addOnsSection = root.findViewById(R.id.profile_add_ons_section);
        wifiRow = root.findViewById(R.id.profile_wifi);
        insuranceRow = root.findViewById(R.id.profile_insurance);
        insuranceTitle = root.findViewById(R.id.profile_insurance_title);
        donationsRow = root.findViewById(R.id.profile_donations);
        donationsTitle = root.findViewById(R.id.profile_donations_title);
        termsRow = root.findViewById(R.id.profile_terms);
        termsTitle = root.findViewById(R.id.profile_terms_title);
        logoutRow = root.findViewById(R.id.profile_logout);
        backButton = root.findViewById(R.id.profile_back);
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void onClick(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }

    void setName(String name) {
        nameText.setText(name);
    }

    void setMobile(String mobile) {
        mobileText.setText(mobile);
    }

    void setEmail(String email) {
        emailText.setText(email);
    }

    void setEmailVisible(boolean visible) {
        show(emailText, visible);
    }

    /** The "verify" hint beside the email, for an unverified or pending address. */
    void setEmailVerifyVisible(boolean visible) {
        show(emailVerifyText, visible);
    }

    /** The corporate row shows the corporate email under its title; without one, only the title. */
    void setCorporateEmail(String corporateEmail) {
        corporateEmailText.setText(corporateEmail);
        show(corporateEmailText, StringUtils.hasText(corporateEmail));
    }

    /** The two-step verification row is offered only to users it is enabled for. */
    void setTwoFaEnabled(boolean enabled) {
        show(twoFaRow, enabled);
    }

    void setDataPrivacyVisible(boolean visible) {
        show(dataPrivacyRow, visible);
    }

    void setAddOnsSectionVisible(boolean visible) {
        show(addOnsSection, visible);
    }

    void setWifiVisible(boolean visible) {
        show(wifiRow, visible);
    }

    void setInsuranceVisible(boolean visible) {
        show(insuranceRow, visible);
    }

    void setInsuranceTitle(String title) {
        insuranceTitle.setText(title);
    }

    void setDonationsVisible(boolean visible) {
        show(donationsRow, visible);
    }

    void setDonationsTitle(String title) {
        donationsTitle.setText(title);
    }

    /**
     * The terms row shows the first subscription entry that has a url (its title, and its url as
     * termsUrl); with none, the row is hidden and termsUrl is null.
     */
    void setSubscriptionDetails(LinkedHashMap<String, SubscriptionModel> subscriptionDetails) {
        termsUrl = null;
        if (subscriptionDetails != null) {
            for (Map.Entry<String, SubscriptionModel> entry : subscriptionDetails.entrySet()) {
                SubscriptionModel model = entry.getValue();
                if (model != null && model.isValid()) {
                    termsUrl = model.url;
                    termsTitle.setText(model.title);
                    break;
                }
            }
        }
        show(termsRow, termsUrl != null);
    }

    void setOnNavigateBack(Runnable action) {
        onClick(backButton, action);
    }

    void setOnAccountDetailsClick(Runnable action) {
        onClick(accountDetailsRow, action);
    }

    void setOnCorporateClick(Runnable action) {
        onClick(corporateRow, action);
    }

    void setOnEmergencyClick(Runnable action) {
        onClick(emergencyRow, action);
    }

    void setOnTwoFaClick(Runnable action) {
        onClick(twoFaRow, action);
    }

    void setOnDataPrivacyClick(Runnable action) {
        onClick(dataPrivacyRow, action);
    }

    void setOnWifiClick(Runnable action) {
        onClick(wifiRow, action);
    }

    void setOnInsuranceClick(Runnable action) {
        onClick(insuranceRow, action);
    }

    void setOnDonationsClick(Runnable action) {
        onClick(donationsRow, action);
    }

    void setOnTermsClick(Runnable action) {
        onClick(termsRow, action);
    }

    void setOnLogoutClick(Runnable action) {
        onClick(logoutRow, action);
    }
}
