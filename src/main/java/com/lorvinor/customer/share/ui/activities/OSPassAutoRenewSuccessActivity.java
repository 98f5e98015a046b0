/*
 * Offers a button that starts AutoRechargeActivity in its setup state with request code 250. When
 * a started activity returns RESULT_OK, that result and its data are passed back to this screen's
 * caller and the screen finishes. Any other result leaves the screen open. Leaving by back or by
 * the title bar's left icon shows a toast first.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;

import yoda.analytics.Analytics;
public class OSPassAutoRenewSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result closes this screen, while results other
        // than OK keep it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The toast shows on every back exit, including the title bar's left icon, which routes
        // through here.
        Toast.makeText(this, R.string.auro_recharge_toast_message, Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_drawable_left:
                onBackPressed();
                break;
            case R.id.setup_auto_recharge:
                Intent intent = new Intent(this, AutoRechargeActivity.class);
                intent.putExtra("launch_state", AutoRechargeActivity.AutoRechargeActivityEnum.setup);
                startActivityForResult(intent, 250);
                Analytics.trackEvent("SP Auto recharge clicked");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ospass_auto_renew_success);
        ((OlaTitleBar) findViewById(R.id.title_bar)).setOnLeftIconClickListener(this);
        findViewById(R.id.setup_auto_recharge).setOnClickListener(this);
    }
}
