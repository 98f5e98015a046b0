/*
 * Shows the signed-in customer's profile screen and sends each row tap to the matching activity,
 * web page or dialog. The host activity is captured in onAttach, the session objects are built
 * from it in onCreate, and the ProfileView with its click handlers is built in onCreateView. Each
 * onResume starts a profile load if the loader has not loaded yet. The result callback then fills
 * the view, or sends the user to a force-upgrade, blocked-account or error screen. After a
 * successful load, a secondary page taken from deep-link info opens once.
 */
package yoda.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.corporate.ui.CorporateProfileActivity;
import com.lorvinor.customer.insurance.ui.activities.AddOnProfileActivity;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.PersonalDetails;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.smartwifi.ui.SmartWiFiActivity;
import com.lorvinor.customer.ui.AccountBlockedActivity;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.customer.ui.VerifyEmailActivity;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.utils.WebLauncher;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.rearch.upgrade.ForceUpgradeActivity;
import yoda.sos.ui.AddEmergencyContactActivity;
import yoda.ui.GreyProgressDialog;
import yoda.utils.StringUtils;

public class ProfileFragment extends Fragment {

    private ProfileView profileView;
    /**
     * The loader's isLoaded flag decides in onResume whether a new request starts, so a profile
     * that has already loaded is not fetched again on every resume.
     */
    private ProfileLoader sessionChecker;
    private UserProfile userProfile;
    /**
     * Read from deep-link info in onCreate. handleSecondaryPage acts on it only after a SUCCESS
     * response and then sets it to null, so it runs at most once per fragment instance.
     */
    private String secondaryPage;
    /**
     * Set only when the response enables data privacy with a non-empty URL, which is also the only
     * case where the row that opens it is made visible.
     */
    private String dataPrivacyUrl;
    /**
     * Captured in onAttach because onCreate and most handlers need it; the fragment lifecycle runs
     * onAttach before onCreate.
     */
    private FragmentActivity activity;
    private AppComponent appSession;
    private GreyProgressDialog progressDialog;
    /**
     * Zero insets unless newInstance replaces them; only the top value is ever applied, as top
     * padding in onViewCreated.
     */
    private ScreenInsets windowPadding = new ScreenInsets(0, 0, 0, 0);

    /**
     * Both paths return early when the fragment is no longer added, because getString,
     * startActivity and the dialogs need an attached fragment.
     */
    private ResultCallback profileCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            ProfileDetailsResponse sessionsObj = (ProfileDetailsResponse) o;
            // A forced logout does not return here, so a response that is also valid still goes on
            // to fill the view below.
            if (sessionsObj != null && sessionsObj.isForceLogout()) {
                new ForceLogoutCommand(true).execute(activity);
            }
            // A null or invalid response ends here with only the progress dialog dismissed, and no
            // error dialog is shown.
            if (sessionsObj != null && sessionsObj.isValid()) {
                if ("SUCCESS".equalsIgnoreCase(sessionsObj.getStatus())) {
                    PersonalDetails personalDetails = sessionsObj.getPersonalDetails();
                    // A "requested" status opens that screen and returns, which skips both the
                    // view filling and the secondary page handling; the view keeps the defaults
                    // set in onCreateView.
                    if (personalDetails != null && personalDetails.rtfInfo != null && "requested".equalsIgnoreCase(personalDetails.rtfInfo.status)) {
                        openRtfStatus(personalDetails.rtfInfo);
                        return;
                    }
                    if (personalDetails != null) {
                        profileView.setName(personalDetails.getName());
                        // The dialing code and number are joined by one space, so "+1" and
                        // "5550100" display as "+1 5550100".
                        profileView.setMobile(personalDetails.dialingCode + " " + personalDetails.getMobile());
                        // The verify prompt shows when the email is unverified or a temp email is
                        // pending. For example, a verified address with a new temp email still
                        // shows it.
                        profileView.setEmailVerifyVisible(!personalDetails.isEmailVerified || StringUtils.hasText(personalDetails.tempEmail));
                        // A pending temp email takes precedence over the login email; a dummy
                        // email is hidden rather than displayed.
                        if (StringUtils.hasText(personalDetails.tempEmail)) {
                            profileView.setEmailVisible(true);
                            profileView.setEmail(personalDetails.tempEmail);
                        } else {
                            profileView.setEmailVisible(!personalDetails.isDummyEmail);
                            if (!personalDetails.isDummyEmail) {
                                profileView.setEmail(personalDetails.getEmail());
                            }
                        }
                        PersonalDetails.DataPrivacyInfo dataPrivacyInfo = personalDetails.dataPrivacyInfo;
                        if (dataPrivacyInfo != null && dataPrivacyInfo.dataAndPrivacyEnabled && StringUtils.hasText(dataPrivacyInfo.dataAndPrivacyUrl)) {
                            dataPrivacyUrl = personalDetails.dataPrivacyInfo.dataAndPrivacyUrl;
                            profileView.setDataPrivacyVisible(true);
                        } else {
                            profileView.setDataPrivacyVisible(false);
                        }
                    }
                    // The two-FA state comes from the cached user profile, not from this response.
                    profileView.setTwoFaEnabled(userProfile.isWhiteListedTwoFa());
                    profileView.setSubscriptionDetails(sessionsObj.getSubscriptionDetails());
                    boolean isInsurance = false;
                    boolean isDonationsData = false;
                    // With no add-on map, both flags stay false and the insurance and donation
                    // rows are left at whatever visibility the layout gives them.
                    if (sessionsObj.mInsuranceAddOnData != null) {
                        InsuranceAddOnData insuranceAddOnData = sessionsObj.mInsuranceAddOnData.get("insurance");
                        isInsurance = insuranceAddOnData != null;
                        profileView.setInsuranceVisible(isInsurance);
                        if (insuranceAddOnData != null) {
                            // Falls back to the built-in string when the response gives no section
                            // title; the donation title below follows the same rule.
                            profileView.setInsuranceTitle(StringUtils.hasText(insuranceAddOnData.profileSectionTitle) ? insuranceAddOnData.profileSectionTitle : getString(R.string.ride_insurance));
                        }
                        InsuranceAddOnData donationAddOnData = sessionsObj.mInsuranceAddOnData.get("donation");
                        isDonationsData = donationAddOnData != null;
                        profileView.setDonationsVisible(isDonationsData);
                        if (donationAddOnData != null) {
                            profileView.setDonationsTitle(StringUtils.hasText(donationAddOnData.profileSectionTitle) ? donationAddOnData.profileSectionTitle : getString(R.string.donations));
                        }
                    }
                    boolean isWifiProfilePresent = sessionsObj.isWifiProfilePresent();
                    profileView.setWifiVisible(isWifiProfilePresent);
                    // The add-ons section is shown when any add-on is available
                    profileView.setAddOnsSectionVisible(isWifiProfilePresent || isDonationsData || isInsurance);
                    // A missing corporate profile passes null to the view.
                    String corpEmailId = sessionsObj.getCorpProfile() != null ? sessionsObj.getCorpProfile().corpEmailId : null;
                    profileView.setCorporateEmail(corpEmailId);
                    if (StringUtils.hasText(secondaryPage)) {
                        handleSecondaryPage();
                    }
                } else if ("FAILURE".equalsIgnoreCase(sessionsObj.getStatus())) {
                    if ("OLD_APP_VERSION".equalsIgnoreCase(sessionsObj.getReason())) {
                        startActivity(new Intent(getActivity(), ForceUpgradeActivity.class));
                    } else if ("temp".equalsIgnoreCase(sessionsObj.getBanType()) || "perm".equalsIgnoreCase(sessionsObj.getBanType())) {
                        // The literal "ban user" is sent as the self_serve_end_point extra.
                        openAccountBlocked(sessionsObj.banHeader, sessionsObj.getBanMessage(), "ban user");
                    } else {
                        String header = StringUtils.hasText(sessionsObj.getHeader()) ? sessionsObj.getHeader() : getString(R.string.generic_failure_header);
                        String desc = StringUtils.hasText(sessionsObj.getText()) ? sessionsObj.getText() : getString(R.string.generic_failure_desc);
                        showOkDialog(desc, header);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            // Any load failure gets the same generic header and message, whatever the Throwable
            // was.
            showOkDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
        }
    };

    /**
     * Back handling depends on the host type; in any other host activity this does nothing.
     */
    private void navigateBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).onBackPressed();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).handleBackPress();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity captured in onAttach, so it must not move before that callback.
        appSession = AppComponent.get(activity);
        userProfile = appSession.getCustomerProfile();
        sessionChecker = new ProfileLoader(activity);
        progressDialog = new GreyProgressDialog();
        // Read only once here, so later deep-link changes reach this fragment only when a new
        // instance is created.
        secondaryPage = appSession.getDeepLinkInfo().getSecondaryPage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View profileRoot = inflater.inflate(R.layout.fragment_profile, container, false);
        profileView = new ProfileView(profileRoot);
        profileView.setOnCorporateClick(this::openCorporateProfile);
        // Two-FA and data privacy start off and hidden; the load callback sets their real state.
        profileView.setTwoFaEnabled(false);
        profileView.setDataPrivacyVisible(false);
        profileView.setOnEmergencyClick(this::openEmergencyContacts);
        profileView.setOnNavigateBack(this::navigateBack);
        profileView.setOnWifiClick(this::openWifiProfile);
        profileView.setOnDonationsClick(this::openDonations);
        profileView.setOnInsuranceClick(this::openInsurance);
        profileView.setOnAccountDetailsClick(this::openAccountDetails);
        profileView.setOnLogoutClick(this::showLogoutDialog);
        profileView.setOnTwoFaClick(this::openTwoStepVerification);
        profileView.setOnDataPrivacyClick(this::openDataPrivacy);
        profileView.setOnTermsClick(this::openTermsPage);
        return profileRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load starts before the progress dialog appears; showIfNotShown keeps a repeated
        // resume from stacking dialogs.
        if (!sessionChecker.isLoaded()) {
            sessionChecker.load(profileCallback);
            progressDialog.showIfNotShown(getChildFragmentManager());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyInsets(windowPadding);
    }

    private void applyInsets(ScreenInsets m) {
        // Only the top inset becomes padding; left, right and bottom are set to zero. getView is
        // non-null here because the only caller is onViewCreated.
        getView().setPadding(0, m.top, 0, 0);
        getView().requestLayout();
    }

    // Opens the page requested through the app's secondary page setting, once
    private void handleSecondaryPage() {
        // The null check is needed because a Java switch on a null String throws. Unknown keys
        // match no case but are still cleared below.
        if (secondaryPage != null) {
            switch (secondaryPage) {
                case "oc":
                    openCorporateProfile();
                    break;
                case "email_verification":
                    // Opens verification when the email is unverified, or when an email exists
                    // with a pending temp email. The EMAIL extra is the temp email if already
                    // verified, otherwise the login email.
                    if (!userProfile.isEmailVerified() || (userProfile.hasEmail() && StringUtils.hasText(userProfile.getTempEmail()))) {
                        Intent intent = new Intent(getActivity(), VerifyEmailActivity.class);
                        intent.putExtra("EMAIL", userProfile.isEmailVerified() ? userProfile.getTempEmail() : userProfile.getUserLoginEmail());
                        startActivity(intent);
                    }
                    break;
                case "2fa":
                    openTwoStepVerification();
                    break;
                case "insurance":
                    openInsurance();
                    break;
                case "donation":
                    openDonations();
                    break;
                case "vff":
                    openTermsPage();
                    break;
            }
            // Cleared so that a later reload or another callback does not open the page again.
            secondaryPage = null;
        }

    }

    /**
     * The view event is tracked on every tap, even before the activity starts.
     */
    private void openWifiProfile() {
        Map<String, String> mapTrack = new HashMap<>();
        BaseAnalyticsParams.addCommonParams(mapTrack);
        AnalyticsTracker.track("Ola Wi-Fi Profile Details Viewed", mapTrack);
        Intent intent = new Intent(activity, SmartWiFiActivity.class);
        String wifiId = userProfile.getWiFiName();
        String wifiPwd = userProfile.getWiFiPassword();
        // Credentials are passed only when both name and password have text; otherwise
        // SmartWiFiActivity starts with no extras.
        if (StringUtils.hasText(wifiId) && StringUtils.hasText(wifiPwd)) {
            intent.putExtra("wifi_name", wifiId);
            intent.putExtra("wifi_pass", wifiPwd);
        }
        startActivity(intent);
    }

    /**
     * Gives AccountBlockedActivity a header, a text and the caller's page name, as the
     * self_serve_end_point extra.
     */
    private void openAccountBlocked(String header, String text, String pageName) {
        Intent intent = new Intent(getActivity(), AccountBlockedActivity.class);
        intent.putExtra("header", header);
        intent.putExtra("text", text);
        intent.putExtra("self_serve_end_point", pageName);
        startActivity(intent);
    }

    private void openCorporateProfile() {
        AnalyticsTracker.track("corp_setup_clicked");
        startActivity(new Intent(activity, CorporateProfileActivity.class));
    }

    /**
     * With two-FA enabled, the native screen opens; otherwise a web intro page opens through the
     * builder with this fragment set on it. Both paths use the same slide transition.
     */
    private void openTwoStepVerification() {
        if (userProfile.isTwoFaEnabled()) {
            startActivity(new Intent(activity, TwoStepVerificationActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
        } else {
            OlaWebViewActivity.Builder b = new OlaWebViewActivity.Builder();
            b.setFragment(this);
            b.setShowToolbar(true);
            // The setting backend.url points the accounts host at the stand-in backend, as it does the API hosts.
            b.setUrl((System.getProperty("backend.url", "").isEmpty() ? "https://accounts.ride-app.example/" : System.getProperty("backend.url")) + "2fa/intro");
            b.setParams(EventTracker.createParams(activity, null));
            // Started for a result, under the request code below.
            b.setStartForResult(true);
            b.setRequestCode(10001);
            b.start();
            activity.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
        }
    }

    /**
     * Sets windowPadding directly on the new instance rather than through an arguments bundle;
     * other construction leaves the zero default.
     */
    public static ProfileFragment newInstance(ScreenInsets m) {
        ProfileFragment f = new ProfileFragment();
        f.windowPadding = m;
        return f;
    }

    private void openDataPrivacy() {
        AnalyticsTracker.track("'data and privacy clicked");
        // Relies on dataPrivacyUrl set by the load callback; the row is only made visible once
        // that URL has text.
        WebLauncher.launch(getActivity(), dataPrivacyUrl, buildCommonParams());
    }

    private void openDonations() {
        AnalyticsTracker.track("donations_in_profile_clicked");
        // The tap is tracked even when there is no donation data. Whether the screen opens depends
        // on the cached user profile, not on the latest response.
        if (userProfile.getDonationAddOnData() != null) {
            Intent intent = new Intent(activity, AddOnProfileActivity.class);
            intent.putExtra("add_on_type", "donation");
            startActivity(intent);
        }
    }

    private void openEmergencyContacts() {
        startActivity(new Intent(activity, AddEmergencyContactActivity.class));
    }

    private void openInsurance() {
        AnalyticsTracker.track("insurance_in_profile_clicked");
        // Like donations, the tap is tracked first and the add-on screen opens only when the
        // cached profile holds insurance data.
        if (userProfile.getInsuranceAddOnData() != null) {
            Intent intent = new Intent(activity, AddOnProfileActivity.class);
            intent.putExtra("add_on_type", "insurance");
            startActivity(intent);
        }
    }

    private void openAccountDetails() {
        startActivity(new Intent(activity, AccountDetailsActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
    }

    private void openTermsPage() {
        // Terms open only when the view holds a URL with text; otherwise the tap, or the "vff"
        // secondary page, does nothing.
        if (StringUtils.hasText(profileView.termsUrl)) {
            WebLauncher.launch(getActivity(), profileView.termsUrl, buildCommonParams());
        }
    }

    /**
     * Starts from the event tracker params, then adds install id, city and dialing code, with "NA"
     * when there is no customer profile. The version and OS name are fixed. Because these are put
     * afterwards, they overwrite any same-named keys from the tracker params.
     */
    private Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.putAll(EventTracker.createParams(activity, null));
        params.put("install_id", appSession.getAppConfig().getInstallationId());
        params.put("city", appSession.getCustomerProfile() != null ? appSession.getCustomerProfile().getCity() : "NA");
        String dialingCode = appSession.getCustomerProfile() != null ? appSession.getCustomerProfile().getDialingCode() : "NA";
        params.put("dialing_code", dialingCode);
        params.put("version", "5.6.6");
        params.put("os_name", "Android");
        return params;
    }

    /**
     * The message comes first and the header second, so callers pass (desc, header) in that order.
     */
    private void showOkDialog(String errorText, String headerText) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        TextView itemHeader = (TextView) dialogView.findViewById(R.id.item_header);
        itemHeader.setText(headerText);
        TextView itemMessage = (TextView) dialogView.findViewById(R.id.item_message);
        itemMessage.setText(errorText);
        View okButton = dialogView.findViewById(R.id.button_ok);
        okButton.setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Uses the same blocked-account screen as openAccountBlocked but sends an rtf_status extra
     * instead of self_serve_end_point.
     */
    private void openRtfStatus(RtfInfo rtfInfo) {
        Intent intent = new Intent(getActivity(), AccountBlockedActivity.class);
        intent.putExtra("header", rtfInfo.title);
        intent.putExtra("text", rtfInfo.message);
        intent.putExtra("rtf_status", rtfInfo.status);
        startActivity(intent);
    }

    /**
     * The logout event is tracked when the dialog opens, not when the user confirms. Only the yes
     * button runs ForceLogoutCommand, here built with no argument, unlike the true flag in the
     * load callback. The dialog is returned to the caller.
     */
    public android.app.AlertDialog showLogoutDialog() {
        Map<String, String> mapTrack = new HashMap<>();
        BaseAnalyticsParams.addCommonParams(mapTrack);
        AnalyticsTracker.track("logout_click", mapTrack);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View logoutDialogView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).setView(logoutDialogView).create();
        TextView itemHeader = logoutDialogView.findViewById(R.id.item_header);
        itemHeader.setText(getString(R.string.sign_out));

        TextView itemMessage = logoutDialogView.findViewById(R.id.item_message);
        itemMessage.setText(getString(R.string.wait_header));

        View yesButton = logoutDialogView.findViewById(R.id.button_yes);
        yesButton.setOnClickListener(view -> {
            alertDialog.dismiss();
            new ForceLogoutCommand().execute(activity);
        });

        View noButton = logoutDialogView.findViewById(R.id.button_no);
        noButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
        return alertDialog;
    }
}
