/*
 * Shows a Wi-Fi network name and password passed in through intent extras, with an eye icon that
 * masks or reveals the password and a button that opens a password editor for a result. onCreate
 * reads the "wifi_name" and "wifi_pass" extras into the two text views, or shows a failure dialog
 * that closes the screen when either value is missing or empty. onStart masks the password
 * whenever the screen becomes visible. A change-password click sends the displayed password to the
 * editor under request code 101, and onActivityResult writes the returned password back into the
 * view and shows a toast.
 */
package com.lorvinor.customer.smartwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import yoda.rearch.payment.BaseAnalyticsParams;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class SmartWiFiActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView wifiNameView;
	private TextView passwordView;
	private TextView changePwdView;
	private ImageView eyeIcon;
	private SharedPreferences preferences;
	/**
	 * Both come from the launch extras; wifiPassword is replaced by the editor's returned value on
	 * a successful result.
	 */
	private String wifiName;
	private String wifiPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_wifi_profile);
		((OlaApp) getApplication()).initDependencies();
		((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> finish());
		new LoadingDialog(this);
		wifiNameView = (TextView) findViewById(R.id.wifi_name_text);
		passwordView = (TextView) findViewById(R.id.wifi_password_text);
		eyeIcon = (ImageView)findViewById(R.id.image_eye);
		eyeIcon.setOnClickListener(this);
		changePwdView = (TextView)findViewById(R.id.change_pwd);
		changePwdView.setOnClickListener(this);
		// Sets the "new_logo_shown" flag to true on every creation; apply() writes it
		// asynchronously, so the call does not block the UI thread.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("new_logo_shown", true);
		editor.apply();
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			wifiName = bundle.getString("wifi_name");
			wifiPassword = bundle.getString("wifi_pass");
		}
		// Both values must be non-empty; with no extras at all both stay null, so the failure
		// dialog opens with finish set and its OK button closes the activity.
		if (StringUtils.isNotEmpty(wifiName) && StringUtils.isNotEmpty(wifiPassword)) {
			passwordView.setText(wifiPassword);
			wifiNameView.setText(wifiName);
		} else {
			showMessageDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc), true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Masking here rather than in onCreate hides the password again each time the activity
		// returns to the foreground, for example after the editor screen closes.
		maskPassword();
	}

	private void maskPassword() {
		// The eye toggle in onClick decides by this transformation's type, so each of these two
		// methods must set the icon that matches its transformation.
		passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		eyeIcon.setImageResource(R.drawable.ic_password_eye_off);
	}

	private void revealPassword() {
		passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		eyeIcon.setImageResource(R.drawable.ic_password_eye);
	}

	private void trackChangePasswordClick() {
		HashMap<String,String> params = new HashMap<>();
		params.put("source","capp");
		BaseAnalyticsParams.addCommonParams(params);
		Analytics.trackEvent("change_wifi_pwd_clicked", params);
	}

	private void showMessageDialog(String msgHeader, String msgBody, boolean finish) {
		LayoutInflater lf = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root because the AlertDialog supplies its own container for the
		// view.
		View messageView = lf.inflate(R.layout.view_dialog_ok_button, null, false);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(messageView).create();

		((TextView)messageView.findViewById(R.id.item_header)).setText(msgHeader);
		((TextView)messageView.findViewById(R.id.item_message)).setText(msgBody);
		messageView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (finish) {
					SmartWiFiActivity.this.finish();
				}
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code used in onClick; other codes are ignored, and a cancelled result
		// leaves the shown password unchanged.
		if (101 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				String msg = null;
				if (data != null) {
					wifiPassword = data.getStringExtra("PASSWORD");
					msg = data.getStringExtra("SUCCESS_MSG");
					if (passwordView != null) {
						passwordView.setText(wifiPassword);
					}
				}
				// A null data intent or one without "SUCCESS_MSG" falls back to the
				// wifi_pwd_updated string, so a toast is shown on every successful result.
				if (msg == null) {
					msg = getString(R.string.wifi_pwd_updated);
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_eye:
				if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod) {
					revealPassword();
				} else {
					maskPassword();
				}
				break;
			case R.id.change_pwd:
				trackChangePasswordClick();
				// Stays empty only when passwordView is null; otherwise it carries whatever text
				// is currently displayed, masked or not.
				String currentPassword = "";
				if (passwordView != null) {
					CharSequence currentPasswordSeq = passwordView.getText();
					currentPassword = currentPasswordSeq.toString();
				}
				// The action string is resolved only within this app because setPackage limits the
				// implicit intent to components in the same package.
				Intent intent = new Intent("EDIT_WIFI_PASSWORD");
				intent.setPackage(getPackageName());
				intent.putExtra("PASSWORD", currentPassword);
				intent.putExtra("arg_source", "capp");
				startActivityForResult(intent, 101);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy also runs when the activity is recreated on a configuration change, so this
		// event can fire without the user leaving.
		Analytics.trackEvent("Ola Wi-Fi - Screen Closed");
	}
}
