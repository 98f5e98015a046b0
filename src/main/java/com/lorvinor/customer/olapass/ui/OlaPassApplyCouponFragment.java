/*
 * Lets the user enter or receive a coupon code for a pass package and checks it with a network
 * call that carries the code, city, package id and user location. newInstance puts the city,
 * package id and optional code in the arguments bundle, and onCreateView reads them back. A
 * prefilled code is verified as soon as the view is built. On success the response goes to the
 * listener and the screen pops itself off the back stack. On failure the error is shown in red.
 * Any pending call is cancelled in onStop.
 */
package com.lorvinor.customer.olapass.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.PackageSelectionResponse;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.utils.StringUtils;
import yoda.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;

public class OlaPassApplyCouponFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_REF_CODE = "key_ref_code";
    private static final String KEY_CITY = "key_city";
    private AppComponent appSession;

    /**
     * Holds the most recent verification request so onStop can cancel it. Each apply replaces it.
     */
    private NetworkRequest<PackageSelectionResponse, HttpsErrorCodes> verifyCall;

    private EditText referralInput;
    private TextView applyButton;
    private View clearButton;
    private View divider;

    private TextView messageText;
    private LoadingDialog progressDialog;

    private PackageSelectionListener listener;
    private String city;
    private String packageId;

    private OlaPassService couponApi;
    /**
     * Serves as both the arguments bundle key and the request parameter name, so both use
     * "package_id".
     */
    private static final String KEY_PKG_ID = "package_id";

    /**
     * onFailure prefers the server's error text when an error body is present and otherwise uses
     * the generic invalid-coupon string. onSuccess informs the listener and tracks success only
     * when a listener is set, but closes the screen either way.
     */
    private ResponseCallback<PackageSelectionResponse, HttpsErrorCodes> verifyCallback = new ResponseCallback<PackageSelectionResponse, HttpsErrorCodes>() {

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorResponse) {
            String message = (errorResponse != null) ? errorResponse.getText() : getActivity().getResources().getString(R.string.invalid_coupon);
            progressDialog.dismiss();
            messageText.setText(message);
            messageText.setTextColor(getResources().getColor(R.color.ola_red_error));
            divider.setBackgroundResource(R.color.ola_red_error);
            trackApplyResult("failure");
        }

        @Override
        public void onSuccess(PackageSelectionResponse couponResponse) {
            progressDialog.dismiss();
            if(listener!=null) {
                listener.onPackageSelected(couponResponse);
                trackApplyResult("success");
            }

            closeScreen();
        }
    };

    /**
     * Needs appSession, which onCreateView sets, and fetches the service lazily on first use. The
     * code is sent exactly as typed, even when empty.
     */
    private void applyCoupon(String referralCode) {
        if(couponApi==null){
            couponApi = appSession.getService(OlaPassService.class);
        }

        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", referralCode);
        params.put("program_name", "ola_pass");
        params.put("city",city);
        params.put(KEY_PKG_ID,packageId);
        // Without a known location, both coordinates are sent as "0.0" so the request always
        // carries user_lat and user_lng.
        if (appSession.getUserInfo() != null && appSession.getUserInfo().getUserLocation() != null) {
            params.put("user_lat", String.valueOf(appSession.getUserInfo().getUserLocation().getLatitude()));
            params.put("user_lng", String.valueOf(appSession.getUserInfo().getUserLocation().getLongitude()));
        } else {
            params.put("user_lat", "0.0");
            params.put("user_lng", "0.0");
        }
        // The loading dialog is shown after enqueueing, and both callback branches dismiss it.
        verifyCall = couponApi.verifyPackageCode(params);
        verifyCall.enqueue("v1/ola_pass/verify_package_code", verifyCallback);
        progressDialog.show();
    }

    /**
     * Logs one analytics event per verification outcome, tagged with source "pass" and the given
     * status.
     */
    private void trackApplyResult(String result) {
        HashMap<String, String> param =  new HashMap<>();
        param.put("source", "pass");
        param.put("status", result);
        Analytics.trackEvent("Apply_offer_response", param);
    }

    /**
     * Used by the toolbar's navigation button and after a successful verification. It hides the
     * keyboard before popping this fragment.
     */
    private void closeScreen() {
        StringUtils.hideKeyboard(getActivity());
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        // Applying reads the current input text. Clearing empties the field and refocuses it
        // without any network call.
        switch (view.getId()) {
            case R.id.apply:
                String referralCode = referralInput.getText().toString();
                applyCoupon(referralCode);
                break;
            case R.id.clear:
                referralInput.setText("");
                referralInput.requestFocus();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.referral_varification_fragment, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        progressDialog = new LoadingDialog(getActivity());

        referralInput = (EditText) view.findViewById(R.id.enter_referral);
        applyButton = (TextView) view.findViewById(R.id.apply);
        clearButton = view.findViewById(R.id.clear);
        divider = view.findViewById(R.id.line);
        messageText = (TextView) view.findViewById(R.id.message_text);

        applyButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Must come before the bundle handling below, because a prefilled code calls applyCoupon,
        // which reads appSession.
        appSession = AppComponent.getInstance(getContext());

        Bundle bundle = getArguments();
        if(bundle!=null){
            city = bundle.getString(KEY_CITY);
            packageId = bundle.getString(KEY_PKG_ID);
            String couponCode = bundle.getString(KEY_REF_CODE);
            // With no code in the arguments, the field stays empty and nothing is sent until the
            // user taps apply.
            if(couponCode!=null){
                referralInput.setText(couponCode);
                // A prefilled code is verified right away
                this.onClick(applyButton);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops an in-flight verification when the fragment stops. A new one starts only through
        // another apply.
        if(verifyCall!=null){
            verifyCall.cancel();
        }
    }

    /**
     * The listener is set directly on the instance, while the code, city and package id go into
     * the arguments under the keys onCreateView reads. Passing a null couponCode means no
     * automatic verification.
     */
    public static OlaPassApplyCouponFragment newInstance(PackageSelectionListener listener,String couponCode,String city,String pkgId) {
        OlaPassApplyCouponFragment fragment = new OlaPassApplyCouponFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REF_CODE, couponCode);
        bundle.putString(KEY_CITY, city);
        bundle.putString(KEY_PKG_ID, pkgId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setListener(PackageSelectionListener listener) {
        this.listener = listener;
    }
}
