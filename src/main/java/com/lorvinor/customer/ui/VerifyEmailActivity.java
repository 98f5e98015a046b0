/*
 * Shows the user's email and requests an email-verification link from the server, with options to
 * edit the address or close the screen. onCreate loads the profile, builds the views and reads the
 * intent extras. Tapping the link text sends a GET request whose reply reaches responseCallback,
 * which logs analytics, re-enables the link in resend mode and shows a message or error dialog.
 * Between onStart and onStop the screen listens on EventBus for connectivity changes and swaps the
 * verify layout for an error view when offline.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ExtraDataEmail;
import com.lorvinor.customer.model.ExtraDataPassword;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import quanolor.clicklistener.DebounceClickListener;
import yoda.analytics.Analytics;
import yoda.utils.NavigationUtils;
import yoda.utils.ObjectsUtils;

public class VerifyEmailActivity extends FragmentActivity implements DebounceClickListener {
	private ImageView navigationIcon;
	/**
	 * False until the first reply or a show_email_resend_link extra; it picks between the
	 * Send_verify_link and Resend_verify_link analytics events.
	 */
	private boolean resendMode;
	private TextView emailText;
	private TextView verifyText;
	private TextView resendLinkText;
	private DataManager dataManager;
	private UserProfile userProfile;
	private DeviceInfo deviceInfo;
	private ExtraDataPassword extraData;
	private MessageDialog alertHelper;
	private ViewStub errorStub;
	private LinearLayout verifyLayout;

	/**
	 * Held in a field because the request receives only a WeakReference to it, so the field keeps
	 * the callback alive with the activity. Both methods return early when the activity is
	 * finishing, so no dialog opens on a closing screen.
	 */
	private ResultCallback responseCallback = new ResultCallback() {
		@Override
		public void onFailure(Throwable error) {
			if(isFinishing()) {
				return;
			}
			HttpsErrorCodes errorCode = PaymentUtils.parseHttpsErrorCodes(error);
			HashMap<String, String> analyticsData = FingerprintUtil.getAnalyticsMap();
			analyticsData.put("status", "failure");
			// The failure reason is added only when the error parses to a code with a non-empty
			// reason; the link is re-enabled before the error dialog appears, so the user can
			// retry.
			if(errorCode != null && ObjectsUtils.isNotEmpty(errorCode.getReason())) {
				analyticsData.put("failure_reason", errorCode.getReason());
			}
			Analytics.trackEvent(resendMode ? "Resend_verify_link" : "Send_verify_link", analyticsData);
			enableResendLink();
			PaymentUtils.showErrorDialog(errorCode, alertHelper, VerifyEmailActivity.this, false);
		}

		@Override
		public void onSuccess(Object response) {
			if(isFinishing()) {
				return;
			}
			GenericResponse genericResponse = (GenericResponse) response;
			// Only a SUCCESS status, in any case, updates the screen and re-enables the link. The
			// server text replaces the verify message only when it is non-empty, and the dialog is
			// skipped if one is already showing.
			if("SUCCESS".equalsIgnoreCase(genericResponse.status)) {
				if(ObjectsUtils.isNotEmpty(genericResponse.text)) {
					verifyText.setText(genericResponse.text);
				}
				HashMap<String, String> analyticsData = FingerprintUtil.getAnalyticsMap();
				analyticsData.put("status", genericResponse.status);
				Analytics.trackEvent(resendMode ? "Resend_verify_link" : "Send_verify_link", analyticsData);
				enableResendLink();
				if(!alertHelper.isShowing()) {
					alertHelper.showMessage(genericResponse.header, genericResponse.text);
				}
			}
		}
	};

	private void requestVerificationLink() {
		// Stays disabled until a reply arrives, so repeated taps cannot queue duplicate requests.
		resendLinkText.setEnabled(false);
		// Method 0 is a GET in Volley, and the URL doubles as the request tag.
		RequestConfig requestConfig = new RequestConfig.Builder()
				.setUrl("v4/user/get_email_verification_link?")
				.setMethod(0)
				.setTag("v4/user/get_email_verification_link?")
				.setPriority(Request.Priority.IMMEDIATE)
				.setResponseClass(GenericResponse.class)
				.setCallback(new WeakReference<ResultCallback>(responseCallback))
				.setParams(getRequestParams())
				.build();
		dataManager.addRequest(new SimpleNetwork(getApplicationContext(), requestConfig));
	}

	private Map<String, String> getRequestParams() {
		Map<String, String> paramMap = new HashMap<>();
		// Latitude and longitude are sent only when a location is known; the device fingerprint
		// params are merged last, so they replace any key with the same name.
		Location userLocation = userProfile.getUserLocation();
		paramMap.put("user_id", userProfile.getUserId());
		paramMap.put("email_id", emailText.getText().toString());
		paramMap.put("device_model", DeviceInfo.device_model);
		if(userLocation != null) {
			paramMap.put("lat", String.valueOf(userLocation.getLatitude()));
			paramMap.put("lng", String.valueOf(userLocation.getLongitude()));
		}
		paramMap.putAll(FingerprintUtil.getDeviceParams());
		return paramMap;
	}

	private void updateConnectionState(boolean isConnected) {
		// Making a ViewStub visible inflates it the first time.
		errorStub.setVisibility(isConnected ? View.GONE : View.VISIBLE);
		verifyLayout.setVisibility(isConnected ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		emailText = (TextView) findViewById(R.id.profile_update_email_txt);
		emailText.setOnClickListener(this);
		verifyText = (TextView) findViewById(R.id.verify_text);
		resendLinkText = (TextView) findViewById(R.id.verify_link_txt);
		resendLinkText.setOnClickListener(this);
		navigationIcon = (ImageView) findViewById(R.id.crossButton);
		navigationIcon.setOnClickListener((DebounceClickListener) view -> onCloseClicked(view));
		verifyLayout = (LinearLayout)findViewById(R.id.ll_verify) ;
		errorStub = (ViewStub) findViewById(R.id.stub_sad_error);
		// A user whose email is already verified sees a message naming the current login email,
		// placed into the template's email placeholder.
		if (!userProfile.isEmailVerified()) {
			verifyText.setText(R.string.verify_email_address);
		} else {
			String verifyWithOldEmail =com.squareup.phrase.Phrase.from(getString(R.string.verify_email_address_with_old_email))
					.put("email", userProfile.getUserLoginEmail())
					.format().toString();
			verifyText.setText(verifyWithOldEmail);
		}
	}

	private void onCloseClicked(View view) {
		onBackPressed();
	}

	private void enableResendLink() {
		resendMode = true;
		resendLinkText.setEnabled(true);
		resendLinkText.setText(getString(R.string.resend_verify_link));
	}

	@Override
	public void deBounceOnClick(View view) {
		switch (view.getId()) {
			case R.id.profile_update_email_txt:
				Analytics.trackEvent("edit_email_verify_screen");
				Intent emailIntent = new Intent(this,ChangeEmailNewLoginActivity.class);
				emailIntent.putExtra("email", emailText.getText().toString());
				Intent intent = emailIntent;
				ExtraDataPassword extraDataPassword = this.extraData;
				// Navigation type 1 or 3 passes 1 as the last ExtraDataEmail argument; any other
				// type, or no extra data, passes 0. This activity then finishes.
				intent.putExtra("extra_data", new ExtraDataEmail(null, null, null, null,(extraDataPassword != null && (extraDataPassword.getNavigationType() == 1 || extraDataPassword.getNavigationType() == 3)) ? 1 : 0));
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.noanimation, R.anim.noanimation);
				finish();
				return;
			case R.id.verify_link_txt:
				requestVerificationLink();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 with data carries the edited email, and the screen switches to resend
		// mode without sending a request.
		if (resultCode == 100 && data != null) {
			emailText.setText(data.getStringExtra("email"));
			resendMode = true;
			resendLinkText.setText(getString(R.string.resend_verify_link));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit transition is chosen by navigation type, with 0 used when no extra data
		// arrived.
		Pair animations = NavigationUtils.getTransitionAnimations(extraData != null ? extraData.getNavigationType() : 0);
		overridePendingTransition(((Integer) animations.first).intValue(), ((Integer) animations.second).intValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((int) R.layout.activity_verify_email);
		dataManager = ((OlaApp) getApplication()).getDataManager2();
		userProfile = dataManager.getCurrentRide();
		deviceInfo = dataManager.getUserProfile();
		GAIDUtils.refreshGaid(getApplicationContext());
		alertHelper = new MessageDialog(this);
		// initViews reads the profile's verification state, so it runs after the profile loads;
		// the extras are read afterwards because they fill emailText.
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				emailText.setText(bundle.getString("EMAIL"));
				if(bundle.getBoolean("show_email_resend_link", false)) {
					enableResendLink();
				}
				extraData = (ExtraDataPassword) bundle.getParcelable("extra_data");
				navigationIcon.setImageResource(NavigationUtils.getNavigationIcon(extraData != null ? extraData.getNavigationType() : 0));
			}
		}
	}

	public void onEvent(ConnectivityChangedEvent networkEvent) {
		if(networkEvent.isConnected()) {
			updateConnectionState(true);
		} else {
			updateConnectionState(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering only while started means connectivity events are handled only while the
		// screen is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
