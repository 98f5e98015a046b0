package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;

import de.greenrobot.event.EventBus;

/**
 * Form for reporting an issue with one transaction. The inputs are put into a SubmitTxnIssue and
 * handed to the default EventBus.
 */
public class OMTxnSupportFragment extends Fragment {

	private static final String TRANSACTION_ID = "transaction_id";
	private static final String TXN_TYPE = "type";

	private String transactionId;
	private String supportType;
	private EditText emailInput;
	private EditText messageInput;
	private ProgressButton submitButton;
	private TextInputLayout emailLayout;
	private TextInputLayout messageLayout;
	private boolean submitted;

	/**
	 * Any edit in either field clears both errors, so validation messages go away once the user
	 * types.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			emailLayout.setError(null);
			messageLayout.setError(null);
		}
	};

	private View.OnClickListener clickListener = view -> handleClick(view);

	private void handleClick(View v) {
		int id = v.getId();
		if (id == ViewIds.back_button) {
			// After a submit has started, back does nothing here; submitted is never cleared in
			// this class.
			if (!submitted && getActivity() != null) {
				getParentFragmentManager().popBackStack();
			}
		} else if (id == ViewIds.submit_button) {
			// Nothing is flagged or posted unless both fields pass validation.
			if (!validateInputs()) return;
			submitted = true;
			submitButton.startLoading();
			EventBus.getDefault().post(new SubmitTxnIssue(
					transactionId,
					emailInput.getText().toString(),
					messageInput.getText().toString(),
					supportType));
		}
	}

	public static OMTxnSupportFragment newInstance(String txnId, String type) {
		Bundle args = new Bundle();
		args.putString(TRANSACTION_ID, txnId);
		args.putString(TXN_TYPE, type);
		OMTxnSupportFragment fragment = new OMTxnSupportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private boolean validateInputs() {
		String email = emailInput.getText().toString();
		String message = messageInput.getText().toString().trim();

		if (TextUtils.isEmpty(email) || !email.matches(".+@.+\\..+") ||
				TextUtils.isEmpty(message)) {
			if (TextUtils.isEmpty(email) || !email.matches(".+@.+\\..+")) {
				emailLayout.setError(getString(StringIds.error_invalid_email));
			}

			if (TextUtils.isEmpty(message)) {
				messageLayout.setError(getString(StringIds.error_empty_message));
			}
			return false;
		}

		return true;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_txn_support, container, false);
		// Without arguments, the transaction id and type stay null.
		if (getArguments() != null) {
			transactionId = getArguments().getString(TRANSACTION_ID);
			supportType = getArguments().getString(TXN_TYPE);
		}

		view.findViewById(ViewIds.back_button).setOnClickListener(clickListener);
		emailLayout = view.findViewById(ViewIds.email_layout);
		emailInput = view.findViewById(ViewIds.email_input);
		messageLayout = view.findViewById(ViewIds.message_layout);
		messageInput = view.findViewById(ViewIds.message_input);
		submitButton = view.findViewById(ViewIds.submit_button);
		// A stored value is shown as its string form and prefills the email only when that string
		// is non-empty.
		Object stored = OlaClient.getInstance(getContext()).
				getActionSessionInfo(15);
		String savedEmail = stored != null ? String.valueOf(stored) : null;
		if (!TextUtils.isEmpty(savedEmail)) {
			emailInput.setText(savedEmail);
		}

		emailInput.addTextChangedListener(textWatcher);
		messageInput.addTextChangedListener(textWatcher);
		submitButton.setEnabled(true);
		submitButton.setOnClickListener(clickListener);
		return view;
	}

}
