/*
 * Shows a Wi-Fi name and password in one of two layouts chosen by the intent's "wifi_info_type"
 * extra: 1 binds a WifiDetail, 2 binds a Screens object, both read from the "wifi_info" extra. In
 * both, a non-empty password held by the SDK wins over the one in the extra. The second layout
 * lets the user reveal or hide the password, tracked in the eye button's tag, and opens an edit
 * screen whose result updates the shown password, this field and the SDK. The password is masked
 * again each time the activity starts.
 */
package com.syrolin.playsdk.uidesign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrolin.playsdk.ColorRes;
import com.syrolin.playsdk.DrawableRes;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.StringRes;
import com.syrolin.playsdk.models.Screens;
import com.syrolin.playsdk.models.WifiDetail;

/**
 * Activity class to show the WIFI info screen
 * Displays the Changed WIFI and password, once you change
 */
public class WifiInfoActivity extends AppCompatActivity {

    /**
     * Password shown by the second layout; sent to the edit screen and replaced by its result.
     */
    private String password = "";
    private TextView passwordView;
    private ImageButton eyeButton;

    /**
     * Function to hide the password
     */
    private void hidePassword() {
        // Both views are set only by bindScreenDetails, so with the first layout this does
        // nothing; tag 1 marks the hidden state the eye listener reads.
        if (passwordView != null && eyeButton != null) {
            // change button icon
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeButton.setImageResource(DrawableRes.ic_play_password_eye_off);
            eyeButton.setTag(1);
        }
    }

    /**
     * Function to bind the wifiinfo screen details to UI
     */
    private void bindScreenDetails() {
        Screens screens = getIntent().getParcelableExtra("wifi_info");
        ((TextView) findViewById(IdRes.wifi_header)).setText(screens.getHeader());
        ((TextView) findViewById(IdRes.wifi_dsc)).setText(screens.getDescription());
        ((TextView) findViewById(IdRes.wifi_name_value)).setText(screens.getWifiName());
        // A password saved to the SDK after an earlier edit takes precedence over the extra's
        // value.
        if (TextUtils.isEmpty(PlaySdk.getInstance().getWifiPassword())) {
            password = screens.getWifiPassword();
        } else {
            password = PlaySdk.getInstance().getWifiPassword();
        }
        passwordView = (TextView) findViewById(IdRes.wifi_pwd_value);
        passwordView.setText(password);

        ((TextView) findViewById(IdRes.bottom_text)).setText(screens.getBottomText());
        findViewById(IdRes.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Edit Wifi Password click listener
        findViewById(IdRes.change_wifi_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is limited to this app's package so only a component here can handle
                // it; request code 11 ties the result to onActivityResult.
                Intent intent = new Intent("EDIT_WIFI_PASSWORD");
                intent.setPackage(getPackageName());
                intent.putExtra("REDIRECT", true);
                intent.putExtra("PASSWORD", password);
                startActivityForResult(intent, 11);
            }
        });

        eyeButton = (ImageButton) findViewById(IdRes.img_pwd_eye);
        // Default state of eye button is password hidden
        // Mark and save current status as 1
        eyeButton.setTag(1);

        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag will be 0 if password is visible
                // and it will be 1 if password is hidden
                int status = (Integer) v.getTag();
                if (status == 0) {
                    hidePassword();
                } else {
                    showPassword();
                }
            }
        });
    }

    /**
     * Function that will bind the wifi details to onboarding screen
     */

    private void bindWifiDetails() {
        WifiDetail wifiDetail = getIntent().getParcelableExtra("wifi_info");
        ((TextView) findViewById(IdRes.wifi_header)).setText(wifiDetail.getHeader());
        ((TextView) findViewById(IdRes.wifi_name)).setText(wifiDetail.getWifiName());
        // Same precedence as the second layout, but held in a local, so the password field stays
        // unset here.
        String password = TextUtils.isEmpty(PlaySdk.getInstance().getWifiPassword()) ? wifiDetail.getWifiPassword() : PlaySdk.getInstance().getWifiPassword();
        ((TextView) findViewById(IdRes.wifi_pass)).setText(password);
        ((TextView) findViewById(IdRes.bottom_text)).setText(wifiDetail.getBottomText());
        findViewById(IdRes.parentLayoutWifi).setBackgroundColor(getResources().getColor(ColorRes.play_wifi_bg));
        ImageButton actionIcon = ((ImageButton) findViewById(IdRes.action_close));
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Function to show the password
     */
    private void showPassword() {
        // Tag 0 marks the visible state, so the next tap on the eye button masks it again.
        if (passwordView != null && eyeButton != null) {
            // change button icon
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeButton.setImageResource(DrawableRes.ic_play_password_eye);
            eyeButton.setTag(0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the edit screen counts. A non-empty returned password
        // updates the view, field and SDK; the toast uses the returned message if non-empty, else
        // a default string, even when no data came back.
        if (requestCode == 11 &&
                resultCode == Activity.RESULT_OK) {
            String successMsg = null;

            if (data != null) {
                String password = data.getStringExtra("PASSWORD");
                if (!TextUtils.isEmpty(password)) {
                    if (passwordView != null) {
                        passwordView.setText(password);
                    }
                    this.password = password;
                    PlaySdk.getInstance().setWifiPassword(password);
                }
                successMsg = data.getStringExtra("SUCCESS_MSG");
            }
            if (TextUtils.isEmpty(successMsg)) {
                successMsg = getResources().getString(StringRes.wifi_pwd__change_success);
            }
            Toast.makeText(
                    WifiInfoActivity.this,
                    successMsg,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing; only 1 and 2 set a layout and bind data.
        int showWifiInfo = getIntent().getIntExtra("wifi_info_type", 0);
        if (showWifiInfo == 1) {
            setContentView(LayoutRes.wifi_onboard_item_view);
            bindWifiDetails();
        } else if (showWifiInfo == 2) {
            setContentView(LayoutRes.activity_wifi);
            bindScreenDetails();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so a revealed password is masked again, for
        // example after returning from the edit screen.
        hidePassword();
    }
}
