package com.lorvinor.customer.shuttle.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.customer.shuttle.model.MissedShuttleInfo;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Asks the user, in the cancel dialog, whether the shuttle was missed: the question, its answers
 * and the reasons come with the server's missed-shuttle info. The answer reaches the host activity
 * as the cancel dialog's (onCancelConfirmed / onCancelDeclined), which the host must implement.
 * suppressed and dialogShown are flags the hosts keep here while another dialog is up.
 */
public class MissedShuttleHelper {

    private static final String DIALOG_TAG = "missed_shuttle_dialog";

    private final FragmentManager fragmentManager;
    private final Context context;

    /** Set by the rides screen while a booking failure dialog hides the question. */
    public boolean suppressed;

    /** Set by the track screen while a server message is shown. */
    public boolean dialogShown;

    public MissedShuttleHelper(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /** Whether the question is on screen. */
    public boolean isShowing() {
        Fragment dialog = fragmentManager.findFragmentByTag(DIALOG_TAG);
        return dialog != null && dialog.isAdded();
    }

    /** Shows the question; source is the screen asking, for analytics. */
    public void show(MissedShuttleInfo info, String source) {
        if (info == null || fragmentManager.isStateSaved()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("category_id", "shuttle");
        args.putBoolean("send_existing_connect_events", false);
        args.putString("cancellation_header", info.header);
        args.putString("cancellation_message", info.text);
        if (info.yesText != null) {
            args.putString("action_yes", info.yesText);
        }
        if (info.noText != null) {
            args.putString("action_no", info.noText);
        }
        if (info.reasons != null) {
            args.putStringArrayList("cancel_reasons", info.reasons);
        }
        CancelBookingDialog dialog = CancelBookingDialog.newInstance(context);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(fragmentManager, DIALOG_TAG);

        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        Analytics.trackEvent("Shuttle_MissedDialog_Shown", params);
    }
}
