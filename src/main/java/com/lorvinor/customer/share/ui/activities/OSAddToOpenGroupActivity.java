/*
 * Shows the success screen after the user has joined a share group, with one button to start
 * booking. Pressing it records an analytics event, sets result code 502 and finishes.
 * OSIntroductionActivity starts this screen with request 101 and passes 502 on to its own caller.
 * Leaving with back sets no result code, so the caller's check for 501 or 502 does not match and
 * the introduction screen stays open.
 */
package com.lorvinor.customer.share.ui.activities;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.share.manager.ShareManager;

public class OSAddToOpenGroupActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = OSAddToOpenGroupActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private TextView startBookingButton;
    private RelativeLayout successLayout;
    private ShareManager shareRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_open_group);
        initViews();
    }

    /**
     * Looks up the share manager from the application's data manager and the layout views. Only
     * the start-booking button gets a listener.
     */
    private void initViews() {
        final OlaApp app = (OlaApp) getApplication();
        shareRepository = app.getDataManager().getShareManager();
        successLayout = (RelativeLayout) findViewById(R.id.opengroup_add_success);
        startBookingButton = (TextView) findViewById(R.id.button_start_booking);
        startBookingButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.emptyView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_start_booking: {
                // 502 is the code the introduction screen waits for under request 101 before it
                // finishes too.
                setResult(502);
                Analytics.trackEvent("Carpool Start", null);
                finish();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
