package com.lorvinor.customer.select.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.select.model.MembershipResponse;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.StringUtils;

import com.squareup.phrase.Phrase;
import org.parceler.Parcels;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the membership plans from the server response. When the response holds exactly one plan,
 * the list is skipped and that plan's details screen opens directly.
 */
public class SelectRidePlansActivity extends AppCompatActivity implements RidePlansAdapter.OnPlanClickListener {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView footerTextView;
    private LinearLayout ridePlansLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RidePlansAdapter ridePlansAdapter;
    private WeakReference<RidePlansAdapter.OnPlanClickListener> listenerRef;
    private MembershipResponse membershipResponse;
    private DialogHelper2 errorDialogHelper;

    private static final String TAG = SelectRidePlansActivity.class.getSimpleName();
    private AppComponent membershipManager;
    private UserProfile selectSession;
    /**
     * loadMembership passes this callback only inside a WeakReference, so this field is the strong
     * reference that keeps it reachable while a request is in flight.
     */
    private ResultCallback membershipCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable volleyError) {
            // Responses that arrive after finish() are dropped, so no views or dialogs are touched
            // on a closing screen.
            if (isFinishing())
                return;
            hideProgress();
            // Failures are expected to be a VolleyError. handleError also accepts null and then
            // shows an empty dialog.
            handleError((VolleyError) volleyError);
        }

        @Override
        public void onSuccess(Object objResponse) {
            if (isFinishing())
                return;
            hideProgress();
            membershipResponse = (MembershipResponse) objResponse;
            if (hasValidMembership()) {
                // A single plan opens its details screen directly
                if (membershipResponse.subscriptionsList.size() == 1) {
                    SelectRidePlansActivity.this.finish();
                    openPlan(0, false);
                } else {

                    ridePlansLayout.setVisibility(View.VISIBLE);
                    showPlans(membershipResponse.subscriptionsList);
                    // The footer comes from a format string with two named args: arg_one is the
                    // server footer text and arg_two is the local validity text.
                    Phrase formatter = Phrase.from(getString(R.string.select_string_format));
                    formatter.put("arg_one", membershipResponse.footerText);
                    formatter.put("arg_two", getString(R.string.select_valid_text));
                    String formattedMessage = formatter.format().toString();
                    footerTextView.setText(formattedMessage);
                }
            } else {
                // A null or invalid response shows an error dialog with an empty header and text,
                // and dismissing it closes this screen.
                showError("", "");
            }
        }
    };

    private HashMap<String, String> buildUserStateMap() {
        final HashMap<String, String> props = new HashMap<>();
        String userState = selectSession.getSelectData();
        props.put("User State", StringUtils.encode(userState));
        return props;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void initViews() {
        // The adapter gets the click listener only through this weak reference.
        listenerRef = new WeakReference<>(this);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectRidePlansActivity.this.finish();
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        footerTextView = findViewById(R.id.footer_text);
        recyclerView = findViewById(R.id.    ride_Plans_Recyler_View);
        ridePlansLayout = findViewById(R.id.ride_plans_layout);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        errorDialogHelper = new DialogHelper2(this);
    }

    private boolean hasValidMembership() {
        return membershipResponse != null &&
                membershipResponse.isValid();
    }

    private void loadMembership() {
        ridePlansLayout.setVisibility(View.GONE);
        showProgress();
        // Requests are tagged with TAG so that onStop can cancel all of them together.
        membershipManager.fetchMembershipPlans(new WeakReference<ResultCallback>(membershipCallback), TAG);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void trackPageShown () {
        Analytics.trackEvent("Select Membership Parent Page Shown", buildUserStateMap());
    }

    /**
     * Dismissing this dialog always finishes the activity.
     */
    private void showError(String header, String text) {
        if (!isFinishing()) {
            errorDialogHelper.showDialog(header, text);
            errorDialogHelper.setOnDismissListener(
                    new DialogHelper2.DismissListener() {
                        @Override
                        public void onDismiss() {
                            SelectRidePlansActivity.this.finish();
                        }
                    }
            );
        }
    }

    private void trackPlanClicked(String limitedPlan, String pkgId) {
        HashMap<String, String> goLaterMap = buildUserStateMap();
        goLaterMap.put("pkg_id", pkgId);
        goLaterMap.put("limited_plan", limitedPlan);
        Analytics.trackEvent("Select Membership Page - Plan Clicked", goLaterMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one openPlan uses. An OK result is expected to carry a "message"
        // extra, which is shown as a toast.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String message = data.getStringExtra("message");
            Toast.makeText(this,message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ride_plans);
        membershipManager = (((OlaApp) getApplication()).getAppComponent());
        selectSession = membershipManager.getCustomerProfile();
        initViews();
        trackPageShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plans are fetched on every resume, including on return from a plan screen.
        loadMembership();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests still pending when the screen stops are cancelled, and the next onResume
        // fetches again.
        membershipManager.cancelRequests(TAG);
    }

    @Override
    public void onPlanSelected(int pos) {
        openPlan(pos, true);
    }


    private void showPlans(ArrayList<MembershipResponse.Subscriptions> subscriptionsList) {
        ridePlansAdapter = new RidePlansAdapter(subscriptionsList, listenerRef, this);
        recyclerView.setAdapter(ridePlansAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Retail plans open SelectMembershipActivity and all others open
     * SelectLimitedRideDetailsActivity. isActionExpected is false when a single plan is opened
     * automatically and true when the user taps a row.
     */
    private void openPlan(int pos, boolean isActionExpected) {
        Intent intent;
        MembershipResponse.Subscriptions subscriptions = membershipResponse.subscriptionsList.get(pos);
        if (subscriptions.isRetailPlan) {
            intent = new Intent(SelectRidePlansActivity.this, SelectMembershipActivity.class);
        } else {
            intent = new Intent(SelectRidePlansActivity.this, SelectLimitedRideDetailsActivity.class);
        }
        intent.putExtra("is_nav_expected", isActionExpected);
        intent.putExtra("select_ride_plan_details_response", Parcels.wrap(subscriptions));
        startActivityForResult(intent, 2);
        trackPlanClicked(subscriptions.subscriptionHeader, subscriptions.currentPackageId);

    }


    private void handleError(VolleyError volleyError) {

        // The error body is read as JSON with header and text fields. When there is no network
        // response or body, the input is null.
        String header = volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null ?
                new String(volleyError.networkResponse.data) : null;
        try {
            // Gson returns null for a null string, which falls through to the empty dialog.
            // Malformed JSON ends the same way through the catch.
            HttpsErrorCodes httpsErrorCodes = new Gson().fromJson(header, HttpsErrorCodes.class);
            if (httpsErrorCodes != null) {
                String headerString = httpsErrorCodes.getHeader() != null ? httpsErrorCodes.getHeader() : "";
                String bodyString = httpsErrorCodes.getText() != null ? httpsErrorCodes.getText() : "";
                showError(headerString, bodyString);
            } else {
                showError("", "");
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            showError("", "");
        }
    }

}
