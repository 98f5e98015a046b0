/*
 * Loads, shows and edits a user's auto-recharge settings. onCreateView binds the views and click
 * handlers, and onActivityCreated shows a blocking progress dialog and requests the user info. The
 * callback for code 210 stores that info in userInfo, and refreshViews then fills in the status,
 * target and card and closes the progress dialog. Tapping the amount row opens a picker whose Done
 * button sends a changed target (code 215); a successful answer merges the returned target and
 * dates into userInfo and refreshes again. Both callbacks use progressDialog, so it must already
 * exist when a response arrives, which holds because it is created before either request is sent.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiSettingsOnOffEvent;
import com.lorvinor.olamoneyrest.core.widgets.SiTargetAmountView;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as the callback for both server requests, so responses are
 * told apart by OlaResponse.which.
 */
public class AutoRechargeSettingsFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String TAG = "AutoRechargeSettingsFragment";
    /**
     * Assigned in onActivityCreated and used again in onDestroyView to cancel pending requests.
     */
    private OlaClient client;
    /**
     * Stays null until the first fetch succeeds. After that the update callback changes its fields
     * in place.
     */
    private SiUserInfoResponse userInfo;

    private TextView statusText;
    private TextView targetText;
    private TextView cardText;
    private TextView messageText;

    /**
     * Created in onActivityCreated. refreshViews and both callbacks call isShowing on it, so they
     * depend on that having run.
     */
    private ProgressDialog progressDialog;
    private AlertDialog amountDialog;
    private Toolbar toolbar;

    // Hides the message text two seconds after it is shown
    private CountDownTimer hideTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            messageText.setVisibility(View.GONE);
        }
    };

    /**
     * Attaches an empty argument bundle, because the fragment reads no arguments.
     */
    public static AutoRechargeSettingsFragment newInstance() {
        Bundle bundle = new Bundle();
        AutoRechargeSettingsFragment fragment = new AutoRechargeSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs a non-null userInfo; it is only called after userInfo has been set. Any status other
     * than active makes the amount row unclickable and changes its label colour, so the target
     * cannot be edited.
     */
    private void refreshViews() {
        if (SiStatusEnum.active.equals(userInfo.omSiStatus)) {
            statusText.setText(getString(StringIds.I4));
        } else {
            statusText.setText(getString(StringIds.h4));
            if (getView() != null) {
                getView().findViewById(ViewIds.L4).setClickable(false);
                ((TextView) getView().findViewById(ViewIds.F4)).setTextColor(ContextCompat.getColor(getContext(), ColorRes.m));
            }
        }
        // Amounts are stored in hundredths and shown as whole units by integer division, so an
        // omSiTarget of 59950 is shown as 599.
        targetText.setText(getString(StringIds.I, (userInfo.omSiTarget / 100)));
        // The first six characters are used to find the card type, and the remainder is passed as
        // the second format argument. A 16-character mask therefore shows its last ten characters,
        // and a mask shorter than six leaves cardText unchanged.
        if (!TextUtils.isEmpty(userInfo.maskCard) && userInfo.maskCard.length() >= 6) {
            String cardName;
            String cardPrefix = userInfo.maskCard.substring(0, 6);
            Card.CardType card = Card.getCardType(cardPrefix);
            // Only VISA is shown by its enum name. Every other type, including an unrecognised
            // prefix, gets the generic string.
            if (card == Card.CardType.VISA) {
                cardName = card.name();
            } else {
                cardName = getString(StringIds.C3);
            }
            cardText.setText(getResources().getString(StringIds.q3, cardName, userInfo.maskCard.substring(6)));
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(ResourceIdTable.resIdLowerH);
            }
        }

        // The dialog cannot be cancelled, so the screen stays blocked until refreshViews or a
        // failure callback dismisses it.
        progressDialog = new ProgressDialog(getContext(), StyleRes.m);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.resIdLowerP1));
        progressDialog.setCancelable(false);
        progressDialog.show();

        client = OlaClient.getInstance(getActivity());
        // The tag carries both the activity's TAG and this fragment's TAG. onDestroyView later
        // cancels by the fragment TAG alone.
        client.fetchSiUserInfo(this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
    }

    @Override
    public void onClick(View v) {
        // The status row does not change anything here. It posts the current userInfo, possibly
        // null, on the EventBus for a subscriber to act on.
        if (v.getId() == ViewIds.H4) {
            OMSessionInfo.getInstance().tagEvent("si status button clicked");
            SiSettingsOnOffEvent event = new SiSettingsOnOffEvent();
            event.userInfo = userInfo;
            EventBus.getDefault().post(event);
        } else if (v.getId() == ViewIds.L4) {
            OMSessionInfo.getInstance().tagEvent("si amount button clicked");
            final View contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.Z2, null);
            // Falls back to 0 when the user info has not loaded yet, so the dialog can still open
            // before the fetch returns.
            long currentLimit = userInfo != null ? userInfo.omSiThreshold / 100 : 0;
            ((TextView) contentView.findViewById(ViewIds.J3)).setText(getString(StringIds.n7, currentLimit));
            ((SiTargetAmountView) contentView.findViewById(ViewIds.I3)).updatePresetAmount(1, 599);
            ((SiTargetAmountView) contentView.findViewById(ViewIds.I3)).updatePresetAmount(2, 999);
            ((SiTargetAmountView) contentView.findViewById(ViewIds.I3)).updatePresetAmount(3, 1999);
            // The dialog is kept in a field so that onDestroyView can dismiss it. Done hands the
            // inflated view to submitAmount, and Cancel has no listener.
            amountDialog = LollipopAlertDialog.showViewDialogFull(getContext(), getString(StringIds.L6), contentView,
                    "Done", (dialog, which) -> submitAmount(contentView, dialog, which),
                    "Cancel", null, false);
        }
    }

    /**
     * Does nothing while userInfo is null. Otherwise it checks the chosen amount and only makes a
     * server call when the amount is valid and different from the current target.
     */
    private void submitAmount(View contentView, DialogInterface dialog, int which) {
        if (userInfo != null) {
            int selectedText = ((SiTargetAmountView) contentView.findViewById(ViewIds.I3)).getAmount();
            Map<String, String> map = new HashMap<>();
            map.put("si current amount", Utils.formatAmount((int) (userInfo.omSiTarget / 100)));
            map.put("si changed amount", Utils.formatAmount(selectedText));
            OMSessionInfo.getInstance().tagEvent("si amount done clicked", map);
            // The new target must be strictly greater than the threshold. With an omSiThreshold of
            // 50000, choosing 500 shows the message, while 599 goes on to the next check.
            if (selectedText <= userInfo.omSiThreshold / 100) {
                messageText.setText(getString(StringIds.o7, Long.valueOf(userInfo.omSiThreshold / 100)));
                messageText.setVisibility(View.VISIBLE);
                hideTimer.start();
            } else if (selectedText != userInfo.omSiTarget / 100) {
                // The request is built from getClone() rather than from userInfo. userInfo's
                // target is only changed once onSuccess gets the server's answer.
                SiUserInfoResponse siUserInfoRequest = userInfo.getClone();
                // Converts back to hundredths, so choosing 999 sends 99900. The long literal keeps
                // the multiplication in long arithmetic.
                siUserInfoRequest.omSiTarget = selectedText * 100L;
                client.updateSiUserInfo(siUserInfoRequest, this, new VolleyTag(
                        AutoRechargeActivity.TAG, TAG, null));
                progressDialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.l0, container, false);
        toolbar = (Toolbar) view.findViewById(ViewIds.qd);
        view.findViewById(ViewIds.H4).setOnClickListener(this);
        view.findViewById(ViewIds.L4).setOnClickListener(this);
        statusText = (TextView) view.findViewById(ViewIds.M4);
        targetText = (TextView) view.findViewById(ViewIds.G4);
        cardText = (TextView) view.findViewById(ViewIds.I4);
        messageText = (TextView) view.findViewById(ViewIds.K4);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The activity part of the tag is null, so cancellation matches on this fragment's TAG.
        client.cancelRequest(new VolleyTag(null, TAG, null));
        // Both dialogs are passed to be dismissed, even though amountDialog is only set once the
        // amount picker has been opened.
        Utils.dismissAll(new ArrayList<>(Arrays.asList(new Dialog[]{progressDialog, amountDialog})));
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        if (olaResponse == null) {
            return;
        }
        // Case 210 answers the user-info fetch and case 215 answers the target update; other codes
        // are ignored.
        switch (olaResponse.which) {
            case 210:
                // The view check is needed because the failure may arrive after onDestroyView.
                if (isAdded() && getView() != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // When the fetch fails, the J4 view is hidden and the N4 view is shown in its
                    // place.
                    getView().findViewById(ViewIds.J4).setVisibility(View.GONE);
                    getView().findViewById(ViewIds.N4).setVisibility(View.VISIBLE);
                }
                break;
            case 215:
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Uses the TextView overload that takes a string resource id. hideTimer hides
                    // the message again after two seconds.
                    messageText.setText(StringIds.Y6);
                    messageText.setVisibility(View.VISIBLE);
                    hideTimer.start();
                }
                break;
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        if (olaResponse == null) {
            return;
        }
        switch (olaResponse.which) {
            case 210:
                // If the fragment is no longer added, the data is dropped and the progress dialog
                // is left to onDestroyView.
                if (olaResponse.data instanceof SiUserInfoResponse && isAdded()) {
                    userInfo = ((SiUserInfoResponse) olaResponse.data);
                    refreshViews();
                }
                break;
            case 215:
                // The progress dialog is closed even when the body is missing or of another type,
                // in which case nothing is refreshed.
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (olaResponse.data instanceof SiSubscribeResponse &&
                            ((SiSubscribeResponse) olaResponse.data).siUserAttributes != null) {
                        SiSubscribeResponse response = ((SiSubscribeResponse) olaResponse.data);
                        // Only the target and the two dates are merged. A date of zero or less in
                        // the response keeps the local value, while the target is always taken
                        // from the response.
                        if (userInfo.omSiTarget != response.siUserAttributes.omSiTarget) {
                            userInfo.omSiTarget = response.siUserAttributes.omSiTarget;
                        }
                        if (response.siUserAttributes.omSiStrtDt > 0 && userInfo.omSiStrtDt != response
                                .siUserAttributes.omSiStrtDt) {
                            userInfo.omSiStrtDt = response.siUserAttributes.omSiStrtDt;
                        }
                        if (response.siUserAttributes.omSiEndDt > 0 && userInfo.omSiEndDt != response
                                .siUserAttributes.omSiEndDt) {
                            userInfo.omSiEndDt = response.siUserAttributes.omSiEndDt;
                        }
                        refreshViews();
                    }
                }
                break;
        }
    }
}
