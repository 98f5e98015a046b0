package com.lorvinor.customer.share.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The auto-renew row of a share pass (its switch and text, in the container given). The next pass
 * is paid from the wallet, so switching auto-renew on goes through the wallet's auto-recharge
 * (AutoRechargeActivity, onboarding, request code 2345, with the balance threshold when one is
 * chosen); its result, handed back by the screen (onRechargeResult), keeps the switch on or turns
 * it back off. Switching it off is confirmed first in a CancelBookingDialog, whose answer reaches
 * the screen (its CancelBookingListener) and comes back here: confirmed (onCancelSuccess) turns
 * auto-renew off, declined (onCancelFailure) sets the switch back. The switch can be used only
 * where the pass allows.
 */
public class AutoRenewWidget implements CompoundButton.OnCheckedChangeListener {

    private static final int REQUEST_AUTO_RECHARGE = 2345;

    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final String screenName;
    private final CompoundButton autoRenewSwitch;
    private final TextView autoRenewText;
    private CancelBookingDialog.CancelBookingListener dialogListener;
    private PassModel passModel;
    private boolean autoRenewEnabled;
    private long balanceThreshold = -1;

    public AutoRenewWidget(Activity activity, View container, FragmentManager fragmentManager, String screenName) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.screenName = screenName;
        View switchView = container != null ? container.findViewById(R.id.auto_renew_switch) : null;
        this.autoRenewSwitch = switchView instanceof CompoundButton ? (CompoundButton) switchView : null;
        View textView = container != null ? container.findViewById(R.id.auto_renew_text) : null;
        this.autoRenewText = textView instanceof TextView ? (TextView) textView : null;
        if (autoRenewSwitch != null) {
            autoRenewSwitch.setOnCheckedChangeListener(this);
        }
    }

    /** The screen's dialog callbacks (it hands their answers back to this widget). */
    public void setDialogListener(CancelBookingDialog.CancelBookingListener listener) {
        this.dialogListener = listener;
    }

    public void setPassModel(PassModel passModel) {
        this.passModel = passModel;
    }

    public void setCanToggleAutoRenew(boolean canToggle) {
        if (autoRenewSwitch != null) {
            autoRenewSwitch.setEnabled(canToggle);
        }
    }

    public void setAutoRenewEnabled(boolean enabled) {
        autoRenewEnabled = enabled;
        showState(enabled);
    }

    public void setAutoRenewText(String text) {
        if (autoRenewText != null) {
            autoRenewText.setText(text);
        }
    }

    /** The balance threshold chosen for the auto-recharge, or -1 when none is. */
    public long getBalanceThreshold() {
        return balanceThreshold;
    }

    /**
     * The dialog's confirmed answer: an amount is the balance threshold kept for the auto-recharge;
     * any other answer confirms turning auto-renew off.
     */
    public void onThresholdSelected(String threshold) {
        try {
            balanceThreshold = Long.parseLong(threshold.trim());
        } catch (NumberFormatException | NullPointerException e) {
            onCancelSuccess(null);
        }
    }

    /** The dialog went without confirming: the switch shows the pass's state again. */
    public void onDialogDismissed() {
        onCancelFailure();
    }

    /** Turning auto-renew off is confirmed. */
    public void onCancelSuccess(String amount) {
        setAutoRenewEnabled(false);
        if (passModel != null) {
            passModel.autoRenewEnabled = false;
        }
    }

    /** Turning auto-renew off is declined: the switch shows the pass's state again. */
    public void onCancelFailure() {
        showState(autoRenewEnabled);
    }

    public void setListener(CancelBookingDialog.CancelBookingListener listener) {
        setDialogListener(listener);
    }

    public void setPass(PassModel passModel) {
        setPassModel(passModel);
    }

    public void setCanToggle(boolean canToggle) {
        setCanToggleAutoRenew(canToggle);
    }

    public void handleActivityResult(int resultCode) {
        onRechargeResult(resultCode);
    }

    /** The result of the auto-recharge: set up (RESULT_OK) turns auto-renew on, else it stays off. */
    public void onRechargeResult(int resultCode) {
        setAutoRenewEnabled(resultCode == Activity.RESULT_OK);
        if (passModel != null) {
            passModel.autoRenewEnabled = autoRenewEnabled;
        }
        Map<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("status", autoRenewEnabled ? "on" : "off");
        Analytics.trackEvent("SP auto renew", attrs);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == autoRenewEnabled) {
            return;
        }
        if (isChecked) {
            Intent intent = new Intent(activity, AutoRechargeActivity.class);
            intent.putExtra("launch_state", AutoRechargeActivity.AutoRechargeActivityEnum.onboarding);
            if (balanceThreshold != -1) {
                intent.putExtra("balance_threshold", balanceThreshold);
            }
            activity.startActivityForResult(intent, REQUEST_AUTO_RECHARGE);
        } else {
            CancelBookingDialog dialog = CancelBookingDialog.newInstance(activity);
            Bundle args = new Bundle();
            args.putString("category_id", screenName);
            args.putString("cancellation_header", activity.getString(R.string.share_pass_auto_renew_off_header));
            args.putString("cancellation_message", activity.getString(R.string.share_pass_auto_renew_off_text));
            dialog.setArguments(args);
            dialog.setCancelListener(dialogListener);
            dialog.show(fragmentManager, "auto_renew_off");
        }
    }

    private void showState(boolean enabled) {
        if (autoRenewSwitch != null && autoRenewSwitch.isChecked() != enabled) {
            autoRenewSwitch.setChecked(enabled);
        }
    }
}
