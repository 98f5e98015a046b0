/*
 * Lets the user type a recharge voucher code, sends it upper-cased to OlaClient, and reports the
 * outcome in a dialog. submitClickListener checks the input, shows a non-cancelable progress
 * dialog and calls action 3 with rechargeCallback. The callback dismisses the progress dialog and
 * passes a message and title to showResultDialog. Closing that dialog either finishes the host
 * activity with RESULT_OK after a success, or clears the input for another try.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for redeeming a recharge voucher code.
 * Allows users to enter a recharge code and verify it via network call.
 */
public class RechargeCodeFragment extends Fragment {
    private TextView errorView;
    private EditText codeInput;
    private Button submitButton;
    protected ProgressDialog progressDialog;
    private AlertDialog resultDialog;

    /**
     * Callback for handling recharge verification response.
     */
    private OlaMoneyCallback rechargeCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse olaResponse) {
            OlaLog.logInfo(RechargeCodeFragment.class.getName(), "Failed verify recharge code:" + olaResponse.message);
            // progressDialog is always set by the submit listener before the call is made.
            progressDialog.dismiss();
            if (TextUtils.isEmpty(olaResponse.message)) {
                showResultDialog(getString(StringIds.rechargeFailedMessage), getString(StringIds.rechargeResultTitle), false);
            } else {
                showResultDialog(olaResponse.message, getString(StringIds.rechargeResultTitle), false);
            }
            OMSessionInfo.getInstance().tagEvent("Recharge Voucher Failed");
        }

        @Override
        public void onSuccess(OlaResponse olaResponse) {
            progressDialog.dismiss();
            // Success needs which equal to 3 and Map data. The "title" and "desc" values are cast
            // to String, and a missing key leaves that text empty. Any other reply is shown as a
            // failure with the server message.
            if (3 == olaResponse.which && olaResponse.data instanceof Map) {
                Map resp = (Map) olaResponse.data;
                String title = (String) resp.get("title");
                String message = (String) resp.get("desc");
                showResultDialog(message, title, true);
                OMSessionInfo.getInstance().tagEvent("Recharge Voucher Successful");
            } else {
                showResultDialog(olaResponse.message, getString(StringIds.rechargeResultTitle), false);
                OMSessionInfo.getInstance().tagEvent("Recharge Voucher Failed");
            }

        }
    };

    /**
     * Listener for submit button click.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.submitButtonId) {
                // Only a zero-length input is rejected. Whitespace-only text is sent as it is.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    errorView.setText(getString(StringIds.emptyCodeMessage));
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(DrawableIds.progressDrawable));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Map<String, Object> params = new HashMap<String, Object>() {
                        {
                            // Upper-cases the entered code, so "ab12cd" is sent as "AB12CD" under
                            // the "recharge_code" key.
                            put("recharge_code", codeInput.getText().toString().toUpperCase()); // networkcall for verify.
                        }
                    };
                    OlaClient.getInstance(getContext()).callAction(3, params, rechargeCallback);
                }
            }
        }
    };

    /**
     * On success, closing the dialog finishes the activity with RESULT_OK. On failure, it clears
     * the input so a new code can be typed, and the dialog is dismissed in both cases.
     */
    private void onResultDialogClosed(boolean closeActivity, View view) {
        if (closeActivity) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            codeInput.setText("");
        }
        resultDialog.dismiss();
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     */
    public static RechargeCodeFragment newInstance() {
        RechargeCodeFragment fragment = new RechargeCodeFragment();
        // Sets an empty argument bundle; the fragment reads no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a dialog with result of recharge verification.
     *
     * @param result         message shown in the dialog
     * @param title          title shown in the dialog
     * @param finishActivity whether closing the dialog finishes the activity with RESULT_OK
     */
    private void showResultDialog(String result, String title, boolean finishActivity) {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater service is available, no dialog is shown, even though the progress
        // dialog has already been dismissed.
        if (factory != null) {
            final View promptView = factory.inflate(LayoutIds.resultDialogLayoutId, null, false);
            resultDialog = new AlertDialog.Builder(getContext()).setView(promptView).create();
            ((TextView) promptView.findViewById(ViewIds.resultTitleId)).setText(title);
            ((TextView) promptView.findViewById(ViewIds.resultMessageId)).setText(result);
            // finishActivity is captured here and decides what the OK button does when the dialog
            // closes.
            promptView.findViewById(ViewIds.resultOkButtonId).setOnClickListener(view -> onResultDialogClosed(finishActivity, view));
            resultDialog.show();
        }
    }

    public RechargeCodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.rechargeCodeLayoutId, container, false);
        this.codeInput = rootView.findViewById(ViewIds.codeInputId);
        this.errorView = rootView.findViewById(ViewIds.errorViewId);
        this.submitButton = rootView.findViewById(ViewIds.submitButtonId);
        this.submitButton.setOnClickListener(this.submitClickListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either dialog may still be null when nothing was submitted or no result arrived. Both
        // are handed to Utils.dismissDialogs as they are.
        ArrayList<AlertDialog> dialogs = new ArrayList<>(Arrays.asList(new AlertDialog[]{resultDialog, progressDialog}));
        Utils.dismissDialogs(dialogs);
    }

}
