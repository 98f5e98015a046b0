/*
 * Lets the user enter a coupon or referral code and applies it for a city through the shared
 * booking repository. A code passed to newInstance is put in the field and applied as soon as the
 * view is built; otherwise the apply button sends the request. On failure the callback shows a
 * mapped error in red under the field. On success it hands the code and coupon to the listener and
 * pops this screen off the back stack. Requests carry the class name as their tag, so onStop can
 * cancel any that are still pending.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.CouponModel;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
public class ReferralVerificationFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ReferralVerificationFragment.class.getName();
    private EditText codeInput;
    private TextView applyButton;
    private View clearButton;
    private BookingRepository couponManager;
    private CouponAppliedListener listener;
    private View dividerLine;
    private TextView messageText;
    private String city;
    /**
     * Holds the code of the most recent apply request; a newer apply overwrites it even while an
     * earlier response is still pending.
     */
    private String appliedCode;

    /**
     * The listener is kept only in a field and not in the arguments, so an instance recreated from
     * its arguments has a null listener, and success then skips the notification.
     */
    public static ReferralVerificationFragment newInstance(CouponAppliedListener couponAppliedListener, String referralCode, String city) {
        ReferralVerificationFragment referralVerificationFragment = new ReferralVerificationFragment();
        referralVerificationFragment.setListener(couponAppliedListener);
        Bundle bundle = new Bundle();
        bundle.putString("key_ref_code", referralCode);
        bundle.putString("key_city", city);
        referralVerificationFragment.setArguments(bundle);
        return referralVerificationFragment;
    }

    private void applyCode(String code) {
        appliedCode = code;
        // The callback is passed as a weak reference; the callback field keeps it reachable for as
        // long as this fragment is.
        couponManager.applyCoupon(new WeakReference<ResultCallback>(callback), code,city, TAG);
    }

    private void closeScreen() {
        StringUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply:
                // The current text is sent as typed, including an empty string.
                applyCode(codeInput.getText().toString());
                break;
            case R.id.clear:
                codeInput.setText("");
                codeInput.requestFocus();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.referral_varification_fragment, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeScreen();
            }
        });
        codeInput = rootView.findViewById(R.id.enter_referral);
        applyButton = rootView.findViewById(R.id.apply);
        clearButton = rootView.findViewById(R.id.clear);
        dividerLine = rootView.findViewById(R.id.line);
        messageText = rootView.findViewById(R.id.message_text);
        applyButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        final AppComponent component = AppComponent.get(getContext());
        // The repository has to be set before the automatic apply below, since applyCode uses it
        // at once.
        couponManager = BookingRepository.getInstance(component);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The city is needed by the request that the automatic apply below sends
            city = bundle.getString("key_city");
            if (bundle.getString("key_ref_code") != null) {
                codeInput.setText(bundle.getString("key_ref_code"));
                // Going through onClick makes a passed code follow the same path as a tap on
                // apply.
                onClick(applyButton);
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same tag as applyCode, so the apply requests sent from here are the ones
        // cancelled.
        couponManager.cancelRequests(TAG);
    }

    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onFailure(final Throwable error) {
            // Callbacks can arrive after the fragment is detached, so views and resources are only
            // touched while it is added.
            if (!isAdded()) {
                return;
            }
            HttpsErrorCodes errorCodes = ErrorMapper.map(error);
            // When the error maps to nothing, the message and line stay as they were, but the
            // failure is still tracked.
            if (errorCodes != null) {
                messageText.setText(errorCodes.getText());
                messageText.setTextColor(getResources().getColor(R.color.ola_red_error));
                dividerLine.setBackgroundResource(R.color.ola_red_error);
            }
            Analytics.trackEvent("SP_Coupon Failure");
        }

        @Override
        public void onSuccess(final Object response) {
            if (!isAdded()) {
                return;
            }
            CouponModel dataResponse = (CouponModel) response;
            if (listener != null) {
                // The listener receives the code that was sent with the apply request.
                listener.onCouponApplied(appliedCode, dataResponse);
            }
            closeScreen();
            Map<String, String> map = new HashMap<>();
            // Analytics runs after closeScreen, so the event is logged even though the screen has
            // already been popped.
            map.put("Coupon type", dataResponse.isReferralCod?"Referral coupon":"Other coupon");
            Analytics.trackEvent("SP_Coupon Success",map );
        }

    };


    private void setListener(CouponAppliedListener listener) {
        this.listener = listener;
    }

    public interface CouponAppliedListener {
        void onCouponApplied(String code, CouponModel response);
    }
}
