/*
 * Lets the user turn auto recharge on or off for the SI user info passed in arguments.
 * onCreateView reads that info and sets the switch and status text from omSiStatus before
 * attaching the checked-change listener. Each flip of the switch opens a confirmation dialog.
 * Confirming "on" posts a SiOnboardContinueEvent for a subscriber to continue onboarding.
 * Confirming "off" marks the info inactive and sends it to the server. Cancelling either dialog
 * flips the switch back. The callbacks handle only replies with which 215 while the fragment is
 * added, and a failure rolls back both the status and the switch.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoRechargeOnOffFragment extends Fragment
  implements CompoundButton.OnCheckedChangeListener, OlaMoneyCallback {

  /**
   * Goes into the update request's VolleyTag and into the cancel call in onDestroyView.
   */
  private static final String TAG = "AutoRechargeOnOffFragment";

  private Toolbar toolbar;
  private Switch autoRechargeSwitch;
  private TextView statusText, statusDescription;
  /**
   * Changed in place when auto recharge is turned off; previousSiStatus keeps the value from
   * before that change, so onFailure can restore it.
   */
  private SiUserInfoResponse userInfo;
  private SiStatusEnum previousSiStatus;

  private ProgressDialog progressDialog;
  /**
   * Holds the most recent confirmation dialog, so onDestroyView can dismiss it.
   */
  private AlertDialog confirmDialog;

  private OlaClient client;

  /**
   * The user info travels as a parcelable under "si_user_info", which lets it outlive fragment
   * recreation along with the arguments.
   */
  public static AutoRechargeOnOffFragment newInstance(SiUserInfoResponse userInfo) {
    Bundle args = new Bundle();
    args.putParcelable("si_user_info", userInfo);

    AutoRechargeOnOffFragment fragment = new AutoRechargeOnOffFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The toolbar comes from onCreateView, so it can be installed as the action bar only at this
    // later step.
    if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(ResourceIdTable.h);
      }
    }

    // The progress dialog and client are created here, after onCreateView, and the dialog handlers
    // and callbacks use both.
    progressDialog = new ProgressDialog(getContext(), StyleRes.m);
    progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.p1));
    progressDialog.setCancelable(false);

    client = OlaClient.getInstance(getActivity());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {

    View view = inflater.inflate(LayoutIds.k0, container, false);
    if (getArguments() != null) {
      // Read by key and cast back to SiUserInfoResponse; the code below reads its omSiStatus at
      // once.
      userInfo = (SiUserInfoResponse) getArguments().get("si_user_info");
    }

    toolbar = (Toolbar) view.findViewById(ViewIds.qd);
    autoRechargeSwitch = (Switch) view.findViewById(ViewIds.P4);
    statusText = (TextView) view.findViewById(ViewIds.O4);
    statusDescription = (TextView) view.findViewById(ViewIds.rc);

    // An active status sets the "on" text, checks the switch and uses V6. Any other status sets
    // only the W6 description, leaving the switch and status text as the layout defines them.
    if (SiStatusEnum.active.equals(userInfo.omSiStatus)) {
      statusText.setText(getString(StringIds.I4));
      autoRechargeSwitch.setChecked(true);
      statusDescription.setText(StringIds.V6);
    } else {
      statusDescription.setText(StringIds.W6);
    }
    // Attached after setChecked, so setting the initial state does not open a confirmation dialog.
    autoRechargeSwitch.setOnCheckedChangeListener(this);

    return view;
  }

  @Override
  public void onDestroyView() {
    // Cancels requests tagged with TAG.
    client.cancelRequests(new VolleyTag(null, TAG, null));

    // Both dialogs are handed to Utils for dismissal before the superclass call.
    Utils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(new Dialog[]{progressDialog, confirmDialog})));
    super.onDestroyView();
  }

  @Override public void onFailure(OlaResponse response) {
    // Only replies for which 215 are handled, and only while the fragment is added, since
    // getString and the views are used below.
    if (response.which == 215 && isAdded()) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // Both checks are needed, because previousSiStatus is set only once a turn-off has been
      // confirmed.
      if (userInfo != null && previousSiStatus != null) {
        userInfo.omSiStatus = previousSiStatus;
      }
      // The listener is detached while the switch is reverted, so the revert does not open another
      // dialog. For example, after a failed turn-off the switch goes back on and shows I4 and V6.
      autoRechargeSwitch.setOnCheckedChangeListener(null);
      autoRechargeSwitch.setChecked(!autoRechargeSwitch.isChecked());
      autoRechargeSwitch.setOnCheckedChangeListener(this);
      if (autoRechargeSwitch.isChecked()) {
        statusText.setText(getString(StringIds.I4));
        statusDescription.setText(StringIds.V6);
      } else {
        statusText.setText(getString(StringIds.h4));
        statusDescription.setText(StringIds.W6);
      }
      if (response.data instanceof ErrorResponse) {
        ErrorResponse errorResponse = (ErrorResponse) response.data;
        // The extra info dialog appears only when the reply's message equals the name of the
        // inactive status and the error code is insufficient_permissions. Its text falls back to
        // d8 when the server's message is empty.
        if (SiStatusEnum.inactive.name().equals(response.message)
          && Constants.serverErrorCodes.insufficient_permissions.name().equals(errorResponse.errorCode)) {
          String message = TextUtils.isEmpty(errorResponse.message) ? getString(StringIds.d8)
            : errorResponse.message;
          LollipopAlertDialog.showInfoDialog(getContext(), getString(StringIds.e8), message,
                            getString(StringIds.F2), null);
        }
      }
    }
  }

  @Override public void onSuccess(OlaResponse response) {
    if (response.which == 215 && isAdded()) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // Only the description follows the switch here; statusText was already updated in
      // onCheckedChanged.
      if (autoRechargeSwitch.isChecked()) {
        statusDescription.setText(StringIds.V6);
      } else {
        statusDescription.setText(StringIds.W6);
      }
    }
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Flips that happen without a context are ignored, because every branch below needs getString.
    if (getContext() == null) {
      return;
    }

    if (isChecked) {
      // The status text shows the new state before the user confirms; the cancel handler sets it
      // back.
      statusText.setText(getString(StringIds.I4));

      confirmDialog = LollipopAlertDialog.showConfirmationDialog(getContext(),
                                                          getString(StringIds.S6),
                                                          getString(StringIds.R6),
                                                          "TURN ON",
                                                          new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                              // Without user info, the defaults are the current
                                                              // time as the date limit, a threshold of 20000 and a
                                                              // target of 40000; otherwise all three come from
                                                              // userInfo.
                                                              long dateLimit = System.currentTimeMillis();
                                                              long threshold = 20000L;
                                                              long target = 40000L;
                                                              if (userInfo != null) {
                                                                threshold = userInfo.omSiThreshold;
                                                                target = userInfo.omSiTarget;
                                                                dateLimit = userInfo.omSiEndDt;
                                                              }
                                                              // Turning on sends no request from this fragment; it
                                                              // only posts the event for a subscriber to act on.
                                                              EventBus.getDefault()
                                                                  .post(new SiOnboardContinueEvent(
                                                                      threshold, target,
                                                                      dateLimit));
                                                            }
                                                          },
                                                          getString(StringIds.w7),
                                                          new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                              // Cancel detaches the listener, unchecks the switch
                                                              // again and restores the h4 text, so no new dialog
                                                              // opens.
                                                              autoRechargeSwitch.setOnCheckedChangeListener(
                                                                  null);
                                                              autoRechargeSwitch.setChecked(
                                                                  !autoRechargeSwitch.isChecked());
                                                              autoRechargeSwitch.setOnCheckedChangeListener(
                                                                  AutoRechargeOnOffFragment.this);
                                                              statusText.setText(
                                                                  getString(StringIds.h4));
                                                            }
                                                          }, false);
    } else {
      // As with turning on, the status text changes before confirmation and is restored on cancel.
      statusText.setText(getString(StringIds.h4));

      // This dialog has no message text, unlike the turn-on dialog.
      confirmDialog = LollipopAlertDialog.showConfirmationDialog(getContext(),
                                                          getString(StringIds.c8),
                                                          null,
                                                          "TURN OFF",
                                                          new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                              // Saved before the change, so a failed update can
                                                              // restore it in onFailure.
                                                              previousSiStatus = userInfo.omSiStatus;
                                                              userInfo.omSiStatus = SiStatusEnum.inactive;
                                                              // The request's tag carries TAG, the same value
                                                              // onDestroyView passes to cancelRequests.
                                                              client.updateSiUserInfo(userInfo,
                                                                            AutoRechargeOnOffFragment.this,
                                                                            new VolleyTag(
                                                                                AutoRechargeActivity.TAG,
                                                                                TAG, null));
                                                              // Shown after the request is queued and dismissed by
                                                              // either callback for which 215.
                                                              progressDialog.show();
                                                            }
                                                          },
                                                          getString(StringIds.w7),
                                                          new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                              // Cancel re-checks the switch with the listener
                                                              // detached and restores the I4 text.
                                                              autoRechargeSwitch.setOnCheckedChangeListener(
                                                                  null);
                                                              autoRechargeSwitch.setChecked(
                                                                  !autoRechargeSwitch.isChecked());
                                                              autoRechargeSwitch.setOnCheckedChangeListener(
                                                                  AutoRechargeOnOffFragment.this);
                                                              statusText.setText(
                                                                  getString(StringIds.I4));
                                                            }
                                                          }, false);
    }
  }
}
