/*
 * Lets the user enter a payment address, verifies it with the server and, when the answer is
 * pending authorization, starts a pre-authorization. onCreate takes the shared UpiRestClient,
 * onCreateView binds the views and builds a non-cancelable loading dialog, and onActivityCreated
 * installs the toolbar. A verify click calls addVpa with verifyCallback, which may chain to
 * initiatePreAuth with preAuthCallback while the loading dialog stays up. Verify failures only
 * show a temporary message so the user can edit and retry, while result dialogs finish the host
 * activity and report ADD_EXTERNAL_VPA, with an empty string on success and the error text on
 * pre-auth failure.
 */
package com.lorvinor.upi.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UpiDrawableIds;
import com.lorvinor.upi.UpiLayoutIds;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.UpiStyleIds;
import com.lorvinor.upi.UpiViewIds;
import com.lorvinor.upi.rest.UpiRestClient;
import com.lorvinor.upi.rest.model.AddVPAResponse;
import com.lorvinor.upi.rest.model.HttpsErrorCodes;
import com.lorvinor.upi.rest.model.PreAuthResponse;
import com.lorvinor.upi.utils.EventTracker;
import com.lorvinor.upi.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AddVPAFragment extends Fragment {
    /**
     * Passed as the method tag on both requests this fragment makes, addVpa and initiatePreAuth.
     */
    public static final String TAG = "AddVPAFragment";
    private Toolbar toolbar;
    private TextView messageText;
    private EditText vpaEditText;

    /**
     * Built in onCreateView, and dismissed by the callbacks only if it is showing; a verify answer
     * that chains to pre-auth leaves it up until preAuthCallback answers.
     */
    private AlertDialog loadingDialog;
    /**
     * Shared client taken in onCreate; also the source of the listener that receives the flow
     * result in finishAndReport.
     */
    private UpiRestClient upiClient;

    /**
     * Empty input is ignored silently, input that fails the pattern shows the invalid message, and
     * anything else starts addVpa behind the loading dialog.
     */
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(vpaEditText.getText())) {
                String input = vpaEditText.getText().toString();
                // The whole string must match, so there must be at least one character on each
                // side of an @: "a@b" passes, "@b" and "a@" fail, and "a@b@c" also passes because
                // .+ may itself contain @.
                if (!Pattern.compile(".+@.+").matcher(input).matches()) {
                    showMessage(getString(UpiStringIds.invalidVpaMessage));
                } else {
                    Utils.hideKeyboard(getActivity());
                    // Shown only if not already visible; being non-cancelable, it stays up until a
                    // callback dismisses it.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    EventTracker.logEvent("VPA verify clicked");
                    // A new transaction id is generated for every click, so each verify attempt is
                    // sent as its own transaction.
                    String transactionId = Utils.generateUuid();
                    upiClient.addVpa(transactionId, vpaEditText.getText().toString(), "",
                            "", verifyCallback, TAG);
                }
            }
        }
    };

    /**
     * isAdded guards each branch because getString and getContext need the fragment attached, and
     * the answer can arrive after the fragment has been removed.
     */
    private NetworkCallback verifyCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable error, String methodTag) {
            if (isAdded()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // handle error here
                //Show error info
                String message;
                // The server's error text is used when present, otherwise the generic message; the
                // same text is then logged as the failure reason.
                HttpsErrorCodes errorInfo = Utils.parseErrorCodes(error);
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.getText())) {
                    message = errorInfo.getText();
                    showMessage(message);
                } else {
                    message = getString(UpiStringIds.genericErrorMessage);
                    showMessage(getString(UpiStringIds.genericErrorMessage));
                }

                Map<String, String> params = new HashMap<>();
                params.put("reason", message);
                EventTracker.logEventWithParams("VPA verify failed", params);
            }
        }

        @Override
        public void onSuccess(Object response, String methodTag) {
            if (isAdded()) {
                Gson gson = new Gson();
                AddVPAResponse res = gson.fromJson(response.toString(), AddVPAResponse.class);
                // Only status SUCCESS in any case plus a body status of exactly authpending chains
                // to pre-auth: status "success" with body "authpending" chains, while body
                // "AuthPending" falls through to the pending dialog below.
                if ("SUCCESS".equalsIgnoreCase(res.status) && res.responseBody != null &&
                        "authpending".equals(res.responseBody.status)) {
                    long instrumentId = res.responseBody.instrumentId;
                    EventTracker.logEvent("VPA verify success");
                    upiClient.initiatePreAuth(instrumentId, preAuthCallback, TAG);
                    // Returning here skips the dismiss below, keeping the loading dialog up for
                    // the pre-auth request.
                    return;
                }

                // Any other successful answer ends the flow with the verify-pending dialog, whose
                // button reports success with an empty message.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Dialog dialog = Utils.createImageDialog(getContext(), true,
                        getString(UpiStringIds.successTitle),
                        getString(UpiStringIds.verifyPendingMessage),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismissAndFinish("");
                            }
                        });

                // Utils.createImageDialog may return null, so the dialog is shown only when one
                // was built.
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    };

    /**
     * Finishes the host activity first, then reports ADD_EXTERNAL_VPA with the given text; the
     * report is skipped when the client or its listener is null. getActivity() must still return
     * the host here.
     */
    private void finishAndReport(String failureMessage) {
        getActivity().finish();
        if (upiClient != null && upiClient.getListener() != null) {
            upiClient.getListener().onResult(UpiFlowController.UpiAction.ADD_EXTERNAL_VPA, failureMessage);
        }
    }

    /**
     * The button finishes and reports the message, while the failure reason is logged at once,
     * before the user taps.
     */
    private void showPreAuthFailure(final String message) {
        Dialog dialog = Utils.createImageDialog(getContext(), false,
                getString(UpiStringIds.preAuthFailedTitle),
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissAndFinish(message);
                    }
        });

        if (dialog != null) {
            dialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("reason", message);
        EventTracker.logEventWithParams("VPA pre auth failed", params);
    }

    /**
     * Handles initiatePreAuth, which is reached only after a verify answer of authpending; both
     * branches dismiss the loading dialog kept up from the verify step.
     */
    private NetworkCallback preAuthCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable error, String methodTag) {
            if (isAdded()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // handle error here
                //Show error dialog
                HttpsErrorCodes errorInfo = Utils.parseErrorCodes(error);
                String message;
                // Same fallback as in verifyCallback, but the text goes to a dialog that ends the
                // flow instead of a temporary message.
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.getText())) {
                    message = errorInfo.getText();
                } else {
                    message = getString(UpiStringIds.genericErrorMessage);
                }

                showPreAuthFailure(message);
            }
        }

        @Override
        public void onSuccess(Object response, String methodTag) {
            if (isAdded()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                Gson gson = new Gson();
                PreAuthResponse preAuth = gson.fromJson(response.toString(), PreAuthResponse.class);
                // Success means the server sent a collect request or found one already pending; a
                // null parse, or a response with neither flag set, falls through to the pre-auth
                // failed message.
                if (preAuth != null && preAuth.response != null
                        && (preAuth.response.collectRequestSent || preAuth.response.existingCollectRequest)) {
                    Dialog dialog = Utils.createImageDialog(getContext(), true,
                            getString(UpiStringIds.successTitle),
                            getString(UpiStringIds.preAuthSuccessMessage),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dismissAndFinish("");
                                }
                            });

                    if (dialog != null) {
                        dialog.show();
                    }

                    // Result 1300 is set while the success dialog is up, so it is already in place
                    // when the button finishes the activity.
                    getActivity().setResult(1300);
                    EventTracker.logEvent("VPA pre auth success");
                    return;
                }

                String message = getString(UpiStringIds.preAuthFailedMessage);
                showPreAuthFailure(message);
            }
        }
    };

    private void dismissAndFinish(String error) {
        finishAndReport(error);
    }

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads its arguments.
     */
    public static AddVPAFragment newInstance() {
        Bundle bundle = new Bundle();
        AddVPAFragment fragment = new AddVPAFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showMessage(String message) {
        Utils.showTemporaryText(messageText, message, 4000L);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only an AppCompatActivity host gets the toolbar as its action bar, with the primary icon
        // as the up indicator.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
            compatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(UpiDrawableIds.upiIconPrimary);
                actionBar.setTitle(UpiStringIds.toolbarTitle);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken here, before onCreateView wires the verify button, so the listeners find the
        // client ready.
        upiClient = UpiRestClient.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(UpiLayoutIds.addVpaLayout, container, false);

        toolbar = view.findViewById(UpiViewIds.toolbar);
        vpaEditText = view.findViewById(UpiViewIds.vpaInput);
        Button verifyBtn = view.findViewById(UpiViewIds.verifyButton);
        verifyBtn.setOnClickListener(verifyClickListener);

        // Non-cancelable, so the back key cannot dismiss the spinner while a request is pending;
        // the callbacks are responsible for dismissing it.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), UpiStyleIds.alertDialogTheme);
        builder.setView(inflater.inflate(UpiLayoutIds.loadingLayout, null));
        builder.setCancelable(false);
        loadingDialog = builder.create();

        messageText = view.findViewById(UpiViewIds.messageView);
        return view;
    }

}
