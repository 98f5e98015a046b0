/*
 * Collects a six-character merchant code and asks OlaClient for the merchant's name, tagging the
 * request with this fragment's TAG. On a successful 680 reply it posts a CodeEvent on the default
 * EventBus carrying the name, the submitted code and 101. Failures show a message in messageView
 * for 4 seconds. Pending requests with this TAG are cancelled when the view is destroyed.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CodeEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.VeilingTextView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class MerchantIdFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    /**
     * Used as the fragment part of the VolleyTag both when fetching and when cancelling.
     */
    public static final String TAG = "MerchantIdFragment";
    private VeilingTextView codeInput;
    private TextView messageView;
    private BorderButtonLayout submitButton;
    private OlaClient olaClient;
    /**
     * Saved at submit time and read in onSuccess, so the posted event carries the code of the most
     * recent submission.
     */
    private String enteredCode;

    public static MerchantIdFragment newInstance() {
        Bundle args = new Bundle();
        MerchantIdFragment fragment = new MerchantIdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Handle submit button click when the "Proceed" button is pressed. */
    @Override
    public void onClick(View view) {
        // The border button exposes its inner button's id, which is what the click listener
        // receives.
        if (view.getId() == submitButton.getButtonId()) {
            enteredCode = codeInput.getText().toString();
            // Only the length is checked: "12345" is rejected and "ABC123" passes, with no check
            // on which characters are used.
            if (TextUtils.isEmpty(enteredCode) || enteredCode.length() != 6) {
                Utils.showMessage(messageView, getString(StringIds.invalid_merchant_code), 4000L);
                return;
            }
            OMSessionInfo.getInstance().tagEvent("p2m by code proceed click event");
            olaClient.fetchMerchantName(enteredCode, this, new VolleyTag(SendPayActivity.TAG, TAG, null));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_merchant_id, container, false);
        codeInput = view.findViewById(ViewIds.code_input);
        submitButton = view.findViewById(ViewIds.submit_button);
        messageView = view.findViewById(ViewIds.message);
        submitButton.setButtonClickListener(this);
        // onClick and onDestroyView both use this client, so they rely on onCreateView having run.
        olaClient = OlaClient.getInstance(getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Asks OlaClient to cancel requests matching a tag that carries only this fragment's TAG.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        // getString needs an attached fragment, hence the guard.
        if (!isAdded()) return;
        if (response.which == 680) {
            OMSessionInfo.getInstance().tagEvent("p2m merchant fetch failed event");
            // Status 636 gets the merchant-code error; any other failure of request 680 gets the
            // generic request-failed text.
            if (response.status == 636) {
                Utils.showMessage(messageView, getString(StringIds.merchant_code_error), 4000L);
            } else {
                Utils.showMessage(messageView, getString(StringIds.request_failed), 4000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the code field each time the fragment resumes.
        codeInput.getFocus();
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) return;
        if (response.which == 680) {
            // Other payload types for 680 are dropped without any message.
            if (response.data instanceof MerchantNameResponse) {
                MerchantNameResponse transaction = (MerchantNameResponse) response.data;
                EventBus.getDefault().post(new CodeEvent(transaction.name, enteredCode, 101));
            }
        }
    }
}
