/*
 * Shows an intro screen for linking a wallet and runs the link request. onCreateView wires the
 * views, then fills the title, description, button and disclaimer from the app configuration or
 * from string resources. The connect button shows a progress dialog and sends a link request; the
 * callback dismisses the dialog, logs analytics and shows a success or failure dialog. Closing the
 * screen, choosing the negative button on failure, or dismissing the success dialog finishes the
 * host activity with a result code. Requests carry the class name as a tag so onStop can cancel
 * them, and onDestroyView drops the request manager so later taps do nothing.
 */
package com.lorvinor.customer.jiowallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.jio.api.JioRequestManager;
import com.lorvinor.customer.jio.model.JioConfigResponse;
import com.lorvinor.customer.jio.model.JioConnectResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.ixtatix.progressdialog.ProgressDialogHelper;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.StringUtils;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ConnectJioFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ConnectJioFragment.class.getSimpleName();

	/**
	 * Set from the last successful link response; a null response shows no dialog.
	 */
	private JioConnectResponse connectResponse;
	private JioConfigResponse jioConfig;

	private String tncLink;
	private AppComponent appHolder;

	private JioRequestManager jioLinkManager;
	private ProgressDialogHelper progressDialog;

	private DialogHelper2 dialogHelper;

	/**
	 * Passed to the request manager only through a WeakReference, so this field is what keeps the
	 * callback reachable while the fragment lives.
	 */
	private ResultCallback linkCallback = new ResultCallback() {
		@Override
		public void onFailure(Throwable throwable) {
			// A result can arrive after the fragment is detached; touching dialogs or resources
			// then would fail, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			progressDialog.dismiss();
			trackEvent("jio link wallet", "Failed");
			// Only Volley errors are expected here; handleError reads their network response body.
			VolleyError error = (VolleyError) throwable;
			handleError(error);
		}

		@Override
		public void onSuccess(Object o) {
			if (!isAdded()) {
				return;
			}
			connectResponse = (JioConnectResponse) o;
			progressDialog.dismiss();
			trackEvent("jio link wallet", "Success");
			if (connectResponse != null) {
				showSuccessDialog(connectResponse.message, connectResponse.title);
			}
		}
	};

	/**
	 * Opens the terms URL last stored by setDisclaimer in the shared web view screen.
	 */
	private void openTermsPage() {
		Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
		intent.putExtra("activity_tittle", getString(R.string.select_t_c));
		intent.putExtra("launch_url", tncLink);
		startActivity(intent);
	}

	public static ConnectJioFragment newInstance() {
		return new ConnectJioFragment();
	}

	private void linkJioWallet() {
		// jioLinkManager is null when the app component is missing or after onDestroyView, and
		// then the tap does nothing.
		if (null != jioLinkManager) {
			Analytics.trackEvent("connect jiomoney clicked - intro page");
			progressDialog.show();
			// The tag lets onStop cancel this request.
			jioLinkManager.linkWallet(new WeakReference<>(linkCallback), TAG);
		}
	}

	private void loadIntroContent() {

		// Configuration text wins; when the configuration or its intro section is missing, only
		// the disclaimer falls back to resources and the other views keep their layout text.
		if (appHolder != null)
			jioConfig = appHolder.getConfigurationResponse().mJioConfigResponse;

		if (jioConfig != null && jioConfig.jioConnectIntroResponse != null) {
			titleView.setText(jioConfig.jioConnectIntroResponse.title);
			descriptionView.setText(jioConfig.jioConnectIntroResponse.description);
			connectButton.setText(jioConfig.jioConnectIntroResponse.connect_btn);

			setDisclaimer(jioConfig.jioConnectIntroResponse.disclaimer,
				jioConfig.jioConnectIntroResponse.tnc_text, jioConfig.jioConnectIntroResponse.tnc_link);
		} else {
			setDisclaimer(getString(R.string.jio_intro_disclaimer),
				getString(R.string.tnc_text), "https://jiomoney.com/tandc.html");
		}
	}

	/**
	 * Needs an attached activity, so it is called only from click and dialog handlers.
	 */
	private void finishWithResult(int resultCode) {
		getActivity().setResult(resultCode);
		getActivity().finish();
	}

	private void setDisclaimer(String disclaimer, String tncText, String tncUrl) {

		// The link span runs from disclaimer.length() to the end, so it includes the joining
		// space. For example, a 23-character disclaimer and "T&C" give a 27-character text and a
		// span over indices 23 to 27.
		String fullText = disclaimer + " " + tncText;
		Spannable spannableText = StringUtils.createLinkSpannable(ContextCompat.getColor(getContext(), R.color.jio_terms_conditions_text_color), fullText,
			disclaimer.length(), fullText.length(), this);
		tncLink = tncUrl;
		disclaimerView.setText(spannableText);
		// The movement method is needed for the span to receive taps, and the transparent
		// highlight hides the press colour.
		disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
		disclaimerView.setHighlightColor(Color.TRANSPARENT);
	}


	private void initViews(View view) {
		// The request manager comes from the application component; both stay null if the
		// component is missing.
		appHolder = ((OlaApp) getActivity().getApplication()).getAppComponent();
		if (null != appHolder) {
			jioLinkManager = appHolder.getJioRequestManager();
		}

		progressDialog = new ProgressDialogHelper(getContext());
		dialogHelper = new DialogHelper2(getActivity());

		titleView = view.findViewById(R.id.title_text_view);
		descriptionView = view.findViewById(R.id.description_text_view);
		disclaimerView = view.findViewById(R.id.disclaimer_text_view);
		closeImageView = view.findViewById(R.id.close_image_view);
		closeImageView.setOnClickListener(this);
		connectButton = view.findViewById(R.id.connect_jio_button);
		connectButton.setOnClickListener(this);
	}

	/**
	 * The positive click retries the link with the same callback, and the negative click finishes
	 * with RESULT_CANCELED.
	 */
	private void showFailureDialog(String message, String title) {
		dialogHelper.showTwoButtonDialog(title, message, getString(R.string.text_done_caps),
			getString(R.string.try_again_caps));
		dialogHelper.setDialogListener(new DialogHelper2.DialogListener() {
			@Override
			public void onPositiveClick() {
				linkJioWallet();
			}

			@Override
			public void onNegativeClick() {
				finishWithResult(Activity.RESULT_CANCELED);
			}
		});
	}

	private void showSuccessDialog(String message, String title) {
		dialogHelper.showSingleButtonDialog(title, message, getString(R.string.got_it));
		// Finishing happens on dismiss, so every way of closing the success dialog returns
		// RESULT_OK.
		dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
			@Override
			public void onDismiss() {
				finishWithResult(Activity.RESULT_OK);
			}
		});
	}

	private void trackEvent(String category, String action) {
		// Each event carries one property, "status", holding the action text.
		HashMap<String, String> eventProp = new HashMap<>();
		eventProp.put("status", action);
		Analytics.trackEvent(category, eventProp);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.close_image_view:
				finishWithResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;
			// This case has no listener set in initViews; the fragment itself is passed to the
			// terms link span built in setDisclaimer.
			case R.id.disclaimer_text_view:
				openTermsPage();
				break;
			case R.id.connect_jio_button:
				linkJioWallet();
				break;
		}
	}

	private ImageView closeImageView;
	private Button connectButton;
	private TextView titleView;
	private TextView descriptionView;
	private TextView disclaimerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_connect_jio, container, false);
		initViews(view);
		loadIntroContent();
		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these turns linkJioWallet into a no-op until initViews runs again.
		jioLinkManager = null;
		appHolder = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests tagged with this class, so a link in progress does not continue after
		// the screen stops; the user must tap again.
		progressDialog.dismiss();
		if (null != jioLinkManager) {
			jioLinkManager.cancelRequests(TAG);
		}
	}

	private void handleError(VolleyError volleyError) {
		// Without a response body, no dialog is shown and the screen stays as it is.
		if (volleyError != null && volleyError.networkResponse != null &&
			volleyError.networkResponse.data != null) {
			String responseBody = null;
			// The bytes are decoded with the platform default charset.
			responseBody = new String(volleyError.networkResponse.data);
			try {
				final Gson gson = new Gson();
				JioConnectResponse errorResponse = gson.fromJson(responseBody, JioConnectResponse.class);
				// Server text is used only when status, message and title are all present;
				// otherwise, or when parsing throws, the generic sorry dialog is shown.
				if (errorResponse != null && errorResponse.status != null &&
					errorResponse.message != null && errorResponse.title != null) {
					showFailureDialog(errorResponse.message, errorResponse.title);
				} else {
					showFailureDialog(getResources().
						getString(R.string.generic_failure_desc), getResources().
						getString(R.string.sorry_header));
				}
			} catch (Exception parseException) {
				showFailureDialog(getResources().
					getString(R.string.generic_failure_desc), getResources().
					getString(R.string.sorry_header));
			}
		}
	}
}
