/*
 * Shows a non-cancelable dialog, built in code, that asks the user to turn location on. Its title,
 * subtitle and button label come from the primer resources. Tapping the button records an
 * analytics event, opens the system location settings and dismisses the dialog. Every dismissal
 * then reaches the host activity if it implements PrimerDismissListener.
 */
package com.lorvinor.customer.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.utils.StringUtils;

import yoda.analytics.Analytics;

/**
 * Asks the user to turn on location ("gps" primer). The button opens the system location
 * settings; when the primer goes away, a host that is a {@link PrimerDismissListener} is told.
 */
public class GpsPrimerDialog extends DialogFragment {

    /**
     * Fragment tag passed to show, so the manager can find the showing primer by it.
     */
    public static final String TAG = "GPSPrimerDialog";

    private static final String GPS = "gps";

    /** Shows the primer; back and outside taps do not close it. */
    public void showPrimer(FragmentManager manager) {
        // Set before show so the dialog is created non-cancelable.
        setCancelable(false);
        show(manager, TAG);
    }

    /**
     * Delegates to showPrimer, so this dialog is non-cancelable too.
     */
    public void showDialog(FragmentManager manager) {
        showPrimer(manager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the event is recorded again when the fragment is recreated.
        Analytics.trackEvent("gps_required_screen_shown");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        PrimerItem item = null;
        String cta = null;
        // With no resources, item and cta stay null: the title and subtitle get no text and the
        // button uses its fixed label.
        PrimerResources resources = PrimerResourceHelper.getPrimerResources(context);
        if (resources != null) {
            item = resources.getPrimerItem(GPS);
            cta = resources.getTurnOnGpsCta();
        }
        int padding = (int) StringUtils.dpToPx(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setText(item != null ? item.title : null);
        root.addView(title);

        TextView subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        // Half the padding goes above the subtitle and the full padding below it: at 72 px of
        // padding, that is 36 px over the subtitle and 72 px under it.
        subtitle.setPadding(0, padding / 2, 0, padding);
        subtitle.setText(item != null ? item.subTitle : null);
        root.addView(subtitle);

        Button turnOn = new Button(context);
        turnOn.setText(cta != null ? cta : "Turn on location");
        turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTurnOnClicked();
            }
        });
        root.addView(turnOn);
        return root;
    }

    private void onTurnOnClicked() {
        Analytics.trackEvent("turn_on_gps_clicked");
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            OLog.logException(e, "No location settings screen");
        }
        // Allows state loss so it does not throw if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The check is also false when the fragment is detached and getActivity returns null, so
        // no call is made then.
        if (getActivity() instanceof PrimerDismissListener) {
            ((PrimerDismissListener) getActivity()).onPrimerDismissed();
        }
    }
}
