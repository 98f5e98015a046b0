/*
 * Asks the user to authorize a stored payment instrument again once the base class confirms auth.
 * onCreate reads the instrument id, user id and amount from the intent, and onAuthSuccessUi then
 * offers cancel, retry or remove in one dialog. Retry runs initiatePreAuth and remove runs
 * removeVpa. Each shows a result dialog whose button closes the screen and tells the client's
 * listener, through onPending or onResult for SHOW_VPA_DETAIL or onResult for REMOVE_EXTERNAL_VPA.
 * Wherever createImageDialog returns null, the same close-and-report runs at once instead.
 */
package com.lorvinor.upi.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UpiLayoutIds;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.rest.UpiRestClient;
import com.lorvinor.upi.rest.model.PreAuthResponse;
import com.lorvinor.upi.utils.EventTracker;
import com.lorvinor.upi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ReAuthActivity extends BaseUpiActivity {
    /**
     * Parsed from the instrument_id extra; a failed parse leaves it 0, but the screen is closing
     * by then.
     */
    private long instrumentId;
    private String preAuthAmount;
    private String userId;

    /**
     * True once the choice dialog has been built; nothing resets it.
     */
    private boolean dialogShown;

    private UpiRestClient upiClient;

    /**
     * Finishes with no transition animation; callers notify the listener only after this returns.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The button closes the screen and reports SHOW_VPA_DETAIL with the message; the failure is
     * logged when the dialog appears, not when it is dismissed.
     */
    private void showErrorDialog(final String betterMessage) {
        Dialog dialog = Utils.createImageDialog(this, false,
                getString(UpiStringIds.preAuthFailedTitle),
                betterMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        closeActivity();
                        UpiFlowController.UpiActionListener listener = upiClient.getListener();
                        if (listener != null) {
                            listener.onResult(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, betterMessage);
                        }
                    }
                });

        if (dialog != null) {
            dialog.show();
        } else {
            closeActivity();
            UpiFlowController.UpiActionListener listener = upiClient.getListener();
            if (listener != null) {
                listener.onResult(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, betterMessage);
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("reason", betterMessage);
        EventTracker.logEventWithParams("VPA pre auth failed", params);
    }

    /**
     * Answers the retry button. The isFinishing guards drop answers that arrive after the screen
     * began closing, and otherwise each branch first balances the showLoading from the retry
     * click.
     */
    private NetworkCallback preAuthCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable error, String methodTag) {
            if (!isFinishing()) {
                hideLoading();
                // Falls back to the generic message when Utils.getErrorMessage yields null or an
                // empty string.
                String message = Utils.getErrorMessage(error);
                if (TextUtils.isEmpty(message)) {
                    message = getString(UpiStringIds.genericErrorMessage);
                }

                showErrorMessage(message);
            }
        }

        @Override
        public void onSuccess(Object response, String methodTag) {
            if (!isFinishing()) {
                hideLoading();

                Gson gson = new Gson();
                PreAuthResponse preAuth = gson.fromJson(response.toString(), PreAuthResponse.class);
                // A collect request newly sent or already pending counts as success and is
                // reported through onPending with the success message; anything else, including a
                // null parse, goes to the failure dialog.
                if (preAuth != null && preAuth.response != null
                        && (preAuth.response.collectRequestSent || preAuth.response.existingCollectRequest)) {
                    Dialog dialog = Utils.createImageDialog(ReAuthActivity.this, true,
                            getString(UpiStringIds.successTitle),
                            getString(UpiStringIds.preAuthSuccessMessage),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    closeActivity();
                                    UpiFlowController.UpiActionListener listener = upiClient.getListener();
                                    if (listener != null) {
                                        listener.onPending(UpiFlowController.UpiAction.SHOW_VPA_DETAIL,
                                                getString(UpiStringIds.preAuthSuccessMessage));
                                    }
                                }
                            });

                    if (dialog != null) {
                        dialog.show();
                    } else {
                        closeActivity();
                        UpiFlowController.UpiActionListener listener = upiClient.getListener();
                        if (listener != null) {
                            listener.onPending(UpiFlowController.UpiAction.SHOW_VPA_DETAIL,
                                    getString(UpiStringIds.preAuthSuccessMessage));
                        }
                    }

                    EventTracker.logEvent("VPA pre auth success");
                    return;
                }

                String message = getString(UpiStringIds.preAuthFailedMessage);
                showErrorMessage(message);
            }
        }
    };

    private void showErrorMessage(String message) {
        showErrorDialog(message);
    }

    @Override
    protected void onAuthSuccessUi() {
        // Every resume re-runs auth and can land here again, so this flag keeps the dialog to one
        // per activity instance.
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        // Cancel reports onCancel and then closes, retry leaves the outcome to preAuthCallback,
        // and remove sends removeVpa with the instrument and user ids. The message format is
        // filled with preAuthAmount, for example "1" when no amount was passed.
        Dialog dialog = Utils.createThreeButtonDialog(this,
                getString(UpiStringIds.reAuthTitle),
                getString(UpiStringIds.reAuthMessage, preAuthAmount),
                getString(UpiStringIds.cancelLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UpiFlowController.UpiActionListener listener = upiClient.getListener();
                        if (listener != null) {
                            listener.onCancel(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, "");
                        }
                        closeActivity();
                    }
                }, getString(UpiStringIds.retryLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The count raised here is lowered in either preAuthCallback branch,
                        // unless the activity is already finishing.
                        showLoading();
                        upiClient.initiatePreAuth(instrumentId, preAuthCallback, "pre_auth_tag");
                    }
                }, getString(UpiStringIds.removeLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!isFinishing()) {
                            UPIPaymentParams params = new UPIPaymentParams();
                            // The removal request takes the instrument id as text, so the parsed
                            // long is turned back into a string.
                            params.instrumentId = String.valueOf(instrumentId);
                            params.userId = userId;
                            showLoading();
                            upiClient.removeVpa(params, new NetworkCallback() {
                                @Override
                                public void onFailure(final Throwable error, String methodTag) {
                                    // Answers that arrive after the screen began closing are
                                    // dropped; error is final so the dialog button can pass its
                                    // message to onResult later.
                                    if (isFinishing()) {
                                        return;
                                    }

                                    hideLoading();
                                    // handle error here
                                    //Show removal error
                                    Dialog dialog = Utils.createImageDialog(ReAuthActivity.this, false,
                                            getString(UpiStringIds.removeFailedTitle),
                                            getString(UpiStringIds.removeFailedMessage),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    closeActivity();
                                                    UpiFlowController.UpiActionListener listener = upiClient.getListener();
                                                    if (listener != null) {
                                                        // A removal failure reports REMOVE_EXTERNAL_VPA with
                                                        // the error's message, and success reports the same
                                                        // action with an empty string.
                                                        listener.onResult(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA,
                                                                Utils.getErrorMessage(error));
                                                    }
                                                }
                                            });
                                    if (dialog != null) {
                                        dialog.show();
                                    } else {
                                        closeActivity();
                                        UpiFlowController.UpiActionListener listener = upiClient.getListener();
                                        if (listener != null) {
                                            listener.onResult(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA,
                                                    Utils.getErrorMessage(error));
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(Object response, String methodTag) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    hideLoading();
                                    Dialog dialog = Utils.createImageDialog(ReAuthActivity.this, true,
                                            getString(UpiStringIds.successTitle),
                                            getString(UpiStringIds.removeSuccessMessage),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    closeActivity();
                                                    UpiFlowController.UpiActionListener listener = upiClient.getListener();
                                                    if (listener != null) {
                                                        listener.onResult(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA, "");
                                                    }
                                                }
                                            });

                                    if (dialog != null) {
                                        dialog.show();
                                    } else {
                                        closeActivity();
                                        UpiFlowController.UpiActionListener listener = upiClient.getListener();
                                        if (listener != null) {
                                            listener.onResult(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA, "");
                                        }
                                    }
                                }
                            }, "delete_tag");
                        }
                    }
                });

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onAuthFailed() {
        // Reached after the base class has used its retry; the screen closes without notifying the
        // listener.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UpiLayoutIds.reAuthLayout);

        if (getIntent() != null) {
            String id = getIntent().getStringExtra("instrument_id");
            userId = getIntent().getStringExtra("user_id");
            try {
                // Long.parseLong throws NumberFormatException for a missing or non-numeric id, so
                // both cases close the screen. Calling finish() inside onCreate means onResume and
                // its auth request never run, while the rest of onCreate still completes.
                instrumentId = Long.parseLong(id);
            } catch (NumberFormatException ignored) {
                // Close activity if id is not valid
                closeActivity();
            }

            preAuthAmount = getIntent().getStringExtra("pre_auth_amount");
            // A missing or empty amount becomes "1" for the message text.
            if (TextUtils.isEmpty(preAuthAmount)) {
                preAuthAmount = "1";
            }
        }

        // Set even when the screen is already closing, because onDestroy calls clearListener on
        // it.
        upiClient = UpiRestClient.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Drops the listener from the shared client as this activity is destroyed.
        upiClient.clearListener();
        super.onDestroy();
    }
}
