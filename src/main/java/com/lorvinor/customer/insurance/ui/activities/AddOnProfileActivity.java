/*
 * Shows the user's insurance or donation add-on preferences as a list of switches and saves each
 * change to the server. onCreate reads the add_on_type extra, takes the matching add-on data from
 * the user profile and binds it to the toolbar, the note and the RecyclerView. A switch change
 * reaches onToggle, which stores the package, position and consent in fields, posts them through
 * AddOnApi and shows progress. The shared responseCallback later reads those fields: it either
 * writes the data back to the profile, or flips the switch back and shows an error.
 */
package com.lorvinor.customer.insurance.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.UserProfileAnalytics;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.insurance.http.AddOnApi;
import com.lorvinor.customer.insurance.utils.InsurancePreferenceAdapter;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.share.utils.ProgressHelper;
import com.lorvinor.customer.utils.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import yoda.utils.ObjectsUtils;

public class AddOnProfileActivity extends AppCompatActivity implements InsurancePreferenceAdapter.ToggleListener {

    private Toolbar toolbar;

    private TextView noteTextView;

    private RecyclerView preferencesRecyclerView;

    private DataManager dataManager;

    private AddOnApi api;

    private UserProfile userData;

    private UserProfileAnalytics analytics;

    private MessageDialog dialogHelper;

    private ProgressHelper shareHelper;

    private InsuranceAddOnData addOnData;

    private InsurancePreferenceAdapter adapter;

    /**
     * Compared case-insensitively against insurance and donation. In onCreate, any value other
     * than insurance selects the donation data.
     */
    public String addOnType;

    View separatorBottom;

    /**
     * selectedPosition, packageId and consent keep only the latest onToggle values. The reply
     * handler reads them when it runs, not when the request was sent.
     */
    int selectedPosition;

    private long packageId;

    boolean consent;

    /**
     * Shared by every updateConsent request, so it depends on the fields onToggle sets just before
     * enqueueing.
     */
    private ResponseListener<UpdateConsentResponse, HttpsErrorCodes> responseCallback =
            new ResponseListener<UpdateConsentResponse, HttpsErrorCodes>() {
                @Override
                public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                    // The reply can arrive after the activity is finishing. Returning here keeps
                    // it away from the progress view, the adapter and dialogs.
                    if (isFinishing())
                        return;
                    getShareHelper().hideProgress();
                    // For insurance, the failure is tracked with the opposite of the requested
                    // consent, matching the switch state that the revert below restores.
                    if ("insurance".equalsIgnoreCase(addOnType))
                        getAnalytics().trackToggleSwitched(!consent, addOnType, packageId);
                    // Revert the switch that the failed request was meant to persist
                    if (adapter != null)
                        adapter.toggleItem(selectedPosition);
                    // The server's header and text are shown when present; with no error codes the
                    // generic failure strings are used.
                    if (httpsErrorCodes != null)
                        showError(httpsErrorCodes.getHeader(), httpsErrorCodes.getText());
                    else
                        showError(getResources().getString(R.string.generic_failure_header),
                                getResources().getString(R.string.generic_failure_desc));
                }

                @Override
                public void onSuccess(UpdateConsentResponse updateConsentResponse) {
                    getShareHelper().hideProgress();
                    // The adapter already changed the package item inside addOnData.packages in
                    // place, so storing addOnData back saves the new consent in the matching
                    // profile slot.
                    if ("insurance".equalsIgnoreCase(addOnType))
                        getUserProfile().setInsuranceAddOnData(addOnData);
                    else if ("donation".equalsIgnoreCase(addOnType))
                        getUserProfile().setDonationAddOnData(addOnData);
                    // Unlike the failure path, success is tracked for every add-on type, with the
                    // requested consent.
                    getAnalytics().trackToggleSwitched(consent, addOnType, packageId);
                }
            };

    private void showError(String header, String message) {
        showDialog(header, message);
    }

    private UserProfile getUserProfile() {
        return userData;
    }

    private ProgressHelper getShareHelper() {
        return shareHelper;
    }

    private UserProfileAnalytics getAnalytics() {
        return analytics;
    }

    private InsurancePreferenceAdapter getAdapter() {
        return adapter;
    }

    /**
     * Uses the server title when it is non-empty, otherwise a string resource for the type; any
     * other type gets an empty title.
     */
    private String getTitleText() {
        if (ObjectsUtils.isNotEmpty(addOnData.title))
            return addOnData.title;
        if (addOnType.equalsIgnoreCase("insurance"))
            return getString(R.string.insurance_profile_title);
        if (addOnType.equalsIgnoreCase("donation"))
            return getString(R.string.donation_profile_title);
        return "";
    }

    /**
     * Does nothing without addOnData. With a null or empty package list it hides the list and
     * separator and creates no adapter, so adapter stays null and the failure handler skips the
     * revert.
     */
    private void bindData() {
        //check addOnData null condition
        if (addOnData != null) {
            toolbar.setTitle(getTitleText());

            noteTextView.setText(addOnData.note);
            if (addOnData.packages == null || addOnData.packages.size() <= 0) {
                preferencesRecyclerView.setVisibility(View.GONE);
                separatorBottom.setVisibility(View.GONE);
                return;
            }
            preferencesRecyclerView.setVisibility(View.VISIBLE);
            separatorBottom.setVisibility(View.VISIBLE);

            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            // The adapter gets the live packages list, so switch changes land directly in
            // addOnData.
            adapter = new InsurancePreferenceAdapter(this,
                    addOnData.packages, this, analytics, addOnType);
            preferencesRecyclerView.setLayoutManager(manager);
            preferencesRecyclerView.setAdapter(adapter);
        }
    }

    private void showDialog(String title, String text) {
        dialogHelper.showOkWithButton(title, text, getString(R.string.ok));
    }

    /**
     * The adapter calls this after it has already stored the new state in the item. The service is
     * fetched on the first toggle. Example: turning package 42 on at row 1 posts {package_id: 42,
     * user_consent: true} and keeps 42, 1 and true for the reply.
     */
    @Override
    public void onToggle(long packageId, boolean consent, int position) {
        if (api == null)
            api = dataManager.getService(AddOnApi.class);
        this.packageId = packageId;
        selectedPosition = position;
        this.consent = consent;
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", consent);
        api.updateConsent(params).enqueue("v1/add_on/update_consent", responseCallback);
        getShareHelper().showProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 116 is the request code the preference adapters pass when opening insurance details, so
        // returning from that page is tracked once an adapter exists.
        if (requestCode == 116 && getAdapter() != null)
            getAnalytics().trackViewBenefitsClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_insurance_profile);
        dataManager = DataManager.getInstance(this);
        dialogHelper = new MessageDialog(this);
        shareHelper = new ProgressHelper(this);
        // This profile also supplies the analytics user id below, so it has to be non-null at this
        // point.
        userData = dataManager.getCurrentRide();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noteTextView = (TextView) findViewById(R.id.note_text_view);
        preferencesRecyclerView = (RecyclerView) findViewById(R.id.preferences_reycler_view);
        separatorBottom = findViewById(R.id.separator_bottom);

        analytics = new UserProfileAnalytics(userData.getUserId());

        // Without extras nothing is bound and the screen stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            addOnType = bundle.getString("add_on_type");
            if (addOnType.equalsIgnoreCase("insurance"))
                addOnData = userData.getInsuranceAddOnData();
            else
                addOnData = userData.getDonationAddOnData();
            bindData();
        }
    }
}
