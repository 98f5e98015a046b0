/*
 * Entry activity that reads a UPIPayload from its intent, saves its key, customer id, handle,
 * package name and mobile number in protected preferences, and initializes RazorpayUpi. A
 * non-cancelable progress dialog stays up until a branch closes it. After init, INITIAL or
 * REGISTERED states go to onboarding, while ACTIVE registers the saved SIM and then fetches and
 * ranks the user's UPI accounts. While it lives, an app-wide lifecycle callback attaches an
 * NpciLayoutChangeListener to the GetCredential activity's window.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.Error;
import com.razorpay.upi.Permission;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.Sim;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.model.UPIPayload;

import java.util.Date;
import java.util.List;

public class RazorpayTurboUpi extends AppCompatActivity {

    /**
     * Registered on the Application, so it sees every activity started in the process, not just
     * this one, from onCreate until onDestroy unregisters it.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Holds only the most recent listener; each matching activity start replaces it.
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (isNpciActivity(activity)) {
                layoutListener = new NpciLayoutChangeListener(activity);
                activity.getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        // Matches on the activity's local class name against the full GetCredential class name,
        // which is what getLocalClassName returns for a class outside this app's package.
        private boolean isNpciActivity(Activity activity) {
            return activity.getLocalClassName().equals("org.npci.upi.security.pinactivitycomponent.GetCredential");
        }
    };

    /**
     * Shown instead of the server description when init fails with the OUTDATED_VERSION code.
     */
    static final String OUTDATED_VERSION =
            "We have added new features to our UPI payments. Please update your App for uninterrupted access.";
    /**
     * The application context, not this activity, is kept in this static field, and each onCreate
     * overwrites it.
     */
    static Context context;
    static UPIPayload payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProgressDialog progressDialog;
        // Registered before the SDK starts, so the credential screen is caught even if it opens
        // during this flow.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Initializing");
        progressDialog.setMessage("Fetching Details");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The launching intent must carry a UPIPayload under "payload"; without it, payload is
        // null and the next line throws.
        payload = (UPIPayload) getIntent().getSerializableExtra("payload");

        // The payload values are saved before init, so later screens can read them from
        // preferences even if this activity is gone.
        String key = payload.getKey();
        SharedPreferenceUtil.setProtectedValue(this, UtilConstants.SHARED_PREF_KEYS.MERCHANT_KEY,
                key);

        String custId = payload.getCustId();
        SharedPreferenceUtil.setProtectedValue(this, UtilConstants.SHARED_PREF_KEYS.RZP_CUST_ID,
                custId);

        String handle = payload.getHandle();
        SharedPreferenceUtil.setProtectedValue(this, UtilConstants.SHARED_PREF_KEYS.HANDLE, handle);

        String packageName = payload.getPackageName();
        SharedPreferenceUtil.setProtectedValue(this,
                UtilConstants.SHARED_PREF_KEYS.PACKAGE_NAME, packageName);

        String mobileNumber = payload.getMobileNumber();
        SharedPreferenceUtil.setProtectedValue(this,
                UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER, mobileNumber);

        razorpayUpiInitialize(progressDialog, key, custId, handle, packageName, mobileNumber);
    }

    /**
     * Passes the fetched accounts to UPIAccountRankManager for sorting, then closes the dialog; on
     * failure it logs the error code and finishes.
     */
    private void getUserVPAList(ProgressDialog progressDialog) {
        RazorpayUpi.getInstance().getUpiAccounts(new Callback<List<UpiAccount>>() {
            @Override
            public void onSuccess(List<UpiAccount> accounts) {
                UPIAccountRankManager upiAccountRankManager =
                        UPIAccountRankManager.Companion.getInstance(RazorpayTurboUpi.this);
                upiAccountRankManager.getSortedAndOrderedAccounts(accounts);
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Error error) {
                progressDialog.dismiss();
                Log.e("Error", error.getErrorCode());
                finish();
            }
        }, this, false);
    }

    private void getPermissionAndProgress(){
        // The success handler is empty; on failure the description is shown and
        // UtilApp.handleAction picks the follow-up for the error.
        RazorpayUpi.getInstance().askPermission(new Callback<Permission>() {
            @Override
            public void onSuccess(Permission permission) {

            }

            @Override
            public void onFailure(Error error) {
                Toast.makeText(RazorpayTurboUpi.this,
                        error.getErrorDescription(),Toast.LENGTH_LONG).show();
                UtilApp.handleAction(RazorpayTurboUpi.this,error);
            }
        },this);
    }

    /***
     * Registers the saved SIM and then fetches the user's UPI accounts.
     */
    private void initializeTurboSDKAndGetUserVPAList(ProgressDialog progressDialog) {
        // Requires a SIM saved earlier as JSON under SELECTED_SIM. Without it, the dialog is closed,
        // an error is logged and nothing further runs.
        String simPref = SharedPreferenceUtil.getProtectedValue(getApplicationContext(), UtilConstants.SELECTED_SIM);
        if (simPref == null || simPref.isEmpty()) {
            progressDialog.dismiss();
            Log.e(RazorpayTurboUpi.class.getSimpleName(),
                    "SIM selection required. Flow cannot proceed ahead.");
            return;
        }

        // Rebuilds the Sim from its saved JSON; a successful register leads to the account fetch,
        // while SIM_CARD_REMOVED goes to onboarding and other errors finish.
        Sim sim = new Gson().fromJson(simPref, Sim.class);
        RazorpayUpi.getInstance().register(sim, new Callback<Empty>() {
            @Override
            public void onSuccess(Empty data) {
                getUserVPAList(progressDialog);
            }

            @Override
            public void onFailure(Error error) {
                progressDialog.dismiss();
                if (error.getErrorCode().equals("SIM_CARD_REMOVED")) {
                    launchCheckoutScreenForOnboarding();
                } else {
                    finish();
                }
            }
        }, this);
    }

    /***
     * Initializes the UPI SDK and continues according to the current UPI state.
     */
    private void razorpayUpiInitialize(ProgressDialog progressDialog, String sdkKey, String sdkCustId, String sdkHandle, String sdkPackageName, String sdkMobileNumber) {
        // The device id joins the mobile number and the current epoch milliseconds, so for a
        // number M at time 1700 the id is "M_1700", and each launch gets a new id.
        String deviceId = sdkMobileNumber + "_" + (new Date()).getTime();
        RazorpayUpi.init(sdkKey, sdkMobileNumber, deviceId, this, new Callback<Empty>() {
            @Override
            public void onSuccess(Empty empty) {
                UPIAccountRankManager upiAccountRankManager =
                        UPIAccountRankManager.Companion.getInstance(RazorpayTurboUpi.this);
                // The rank manager is initialized before routing, so the ACTIVE path can rank
                // accounts later.
                upiAccountRankManager.init();
                switch (RazorpayUpi.getInstance().getUpiState()) {
                    case INITIAL:
                    case REGISTERED:
                        progressDialog.dismiss();
                        launchCheckoutScreenForOnboarding();
                        break;
                    case ACTIVE:
                        initializeTurboSDKAndGetUserVPAList(progressDialog);
                        break;
                    default:
                        Intent intent = new Intent();
                        startActivity(intent);
                        finish();
                        break;

                }
            }

            @Override
            public void onFailure(Error error) {
                // The dialog is closed before the toast so the message is not hidden behind it;
                // any failure ends the activity.
                progressDialog.cancel();
                if (error.getErrorCode().equals("OUTDATED_VERSION")) {
                    Toast.makeText(RazorpayTurboUpi.this, OUTDATED_VERSION, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(RazorpayTurboUpi.this, error.getErrorDescription(),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the app-wide callback stops firing once this activity is
        // gone.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 101 with data, a "response" extra is added and the intent is returned as
        // RESULT_OK before finishing; null data leaves the activity open.
        if (requestCode == 101){
            if (data!=null){
                data.putExtra("response","mydata");
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        }
    }

    private void launchCheckoutScreenForOnboarding() {
    }
}
