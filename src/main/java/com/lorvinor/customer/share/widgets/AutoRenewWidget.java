package com.lorvinor.customer.share.widgets;

import android.app.Activity;
import android.content.Intent;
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
 * it back off. A threshold chosen in a dialog of the screen comes in through onThresholdSelected,
 * a dismissed dialog through onDialogDismissed. The switch can be used only where the pass allows.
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

    /** A threshold chosen in the screen's dialog: kept for the auto-recharge. */
    public void onThresholdSelected(String threshold) {
        try {
            balanceThreshold = Long.parseLong(threshold.trim());
        } catch (NumberFormatException | NullPointerException e) {
            // Not an amount: the threshold stays as it was.
        }
    }

    /** The screen's dialog went without an answer: the switch shows the pass's state again. */
    public void onDialogDismissed() {
        showState(autoRenewEnabled);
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
            autoRenewEnabled = false;
            if (passModel != null) {
                passModel.autoRenewEnabled = false;
            }
        }
    }

    private void showState(boolean enabled) {
        if (autoRenewSwitch != null && autoRenewSwitch.isChecked() != enabled) {
            autoRenewSwitch.setChecked(enabled);
        }
    }
}
