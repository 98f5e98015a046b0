/*
 * Shows a renew prompt for a shuttle pass and reports the user's choice back to the activity that
 * started it. onCreate reads the pass numbers, header, message and expiry flag from the launch
 * extras, then updateView fills the layout and wires both buttons. Close just finishes, while
 * renew returns result code 789 with both numbers as strings under the same keys they arrived
 * with.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;

public class ShuttlePassRenewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Both numbers default to -1 when the launch extras lack them, and are then sent back as "-1".
     */
    private int passNumber;
    private int subPassNumber;

    private void updateView(String header, String msg, boolean isExpired) {
        ImageView renewIcon = findViewById(R.id.renew_icon);
        ((TextView) findViewById(R.id.header)).setText(header);
        ((TextView) findViewById(R.id.msg)).setText(msg);
        // For a pass that has not expired the alert icon replaces the one set in the layout.
        if (!isExpired) {
            renewIcon.setImageResource(R.drawable.shuttle_day_pass_renew_alert_icon);
        }
        findViewById(R.id.btn_renew).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                finish();
                break;
            }
            case R.id.btn_renew: {
                Intent intent = new Intent();
                // Read as ints but returned as strings, for example 42 goes back as "42".
                intent.putExtra("srn", String.valueOf(passNumber));
                intent.putExtra("sprn", String.valueOf(subPassNumber));
                setResult(789, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        passNumber = bundle.getInt("srn", -1);
        subPassNumber = bundle.getInt("sprn", -1);
        String message = bundle.getString("msg", "");
        String header = bundle.getString("header", "");
        boolean isExpired = bundle.getBoolean("is_expired", false);
        setContentView(R.layout.activity_shuttle_renew_now);
        updateView(header, message, isExpired);
    }
}
