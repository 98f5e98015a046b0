/*
 * Base screen for paying a utility bill, where each subclass supplies the title, the operator
 * list, the provider picker view and the pay button text, and reacts to pay clicks and to edits of
 * the number. The view tree is inflated and wired only once and then returned again on later
 * onCreateView calls. On that first pass it takes operators from the subclass; a non-null list
 * leads straight to a balance request and then loadCachedOperators. A null list first fetches
 * operators from the server, and a successful answer whose which is 222 loads them and then takes
 * that same path. The first edit of the number field calls onInputStarted, and every edit calls
 * onNumberChanged; tapping the provider field hides the keyboard and then opens the subclass's
 * picker in a bottom sheet.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.core.activities.UtilityActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.PlanAssistantView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.MessageUtils;

import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment is responsible for displaying and
 * handling recharge screens for utilities.
 */
public abstract class UtilityFragment extends Fragment {

    protected ProgressBar couponProgressBar;
    protected TextInputLayout providerLayout;
    protected EditText providerInput;
    protected TextInputLayout numberLayout;
    protected EditText numberInput;
    protected TextView accountHintText;
    protected TextView errorText;
    protected TextView extraText;
    protected ImageView helpButton;
    protected List<Operator> operators;
    protected PlanAssistantView planAssistantView;
    protected TextInputLayout cycleLayout;
    protected EditText cycleInput;
    /**
     * -1 stands for no operator selected; nothing in this class changes it.
     */
    protected int selectedOperatorId = -1;
    /**
     * Set only when the arguments carry from_recent and a non-empty number, which is then
     * prefilled into the number field.
     */
    protected boolean fromRecent;
    protected BottomSheetDialog bottomSheet;
    protected BorderButtonLayout payButton;
    protected View promoCodeLayout;
    protected TextView promoCodeText;
    protected TextView applyNowButton;
    protected androidx.appcompat.app.AlertDialog alertDialog;
    OMSessionInfo sessionInfo;
    OlaClient olaClient;

    private Toolbar toolbar;
    /**
     * Cached so that later onCreateView calls return the same view tree and skip the setup work.
     */
    private View rootView;

    private ProgressDialog progressDialog;
    /**
     * Ensures onInputStarted runs only once for each fragment instance; nothing resets it.
     */
    private boolean inputStarted;

    /**
     * Handles only responses whose which is 222 and ignores any other response. Success loads the
     * operators from the subclass and then calls fetchBalance.
     */
    private OlaMoneyCallback fetchCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (response.which == 222) {
                hideProgress();
                loadOperators();
                fetchBalance();
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (response.which == 222) {
                hideProgress();
                // The dialog is shown only when the failure carries a message. Its okay button
                // finishes the activity if the fragment is still attached.
                if (response.message != null) {
                    alertDialog = DialogUtils.showAlertDialog(getActivity(), "Failure", getString(StringIds.operators_failure), getString(StringIds.okay), (dialog, which) -> {
                        if (isAdded() && getActivity() != null) {
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * Update button state - enabled or disabled
     */
    public void updateButtonState(boolean enabled) {
        // Asks the subclass for the button text again on every call, so the label can follow the
        // current state.
        payButton.setButtonText(getButtonText());
        payButton.setEnabled(enabled);
    }

    /**
     * Sends the balance request, ignores its result, and calls loadCachedOperators at once without
     * waiting for the reply.
     */
    private void fetchBalance() {
        olaClient.getBalance(new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                // nothing to do
            }

            @Override
            public void onFailure(OlaResponse response) {
                // nothing to do
            }
        });
        loadCachedOperators();
    }

    /**
     * Loading operators provided by the subclass into the variable
     */
    private void loadOperators() {
        // May give null; onCreateView treats null as a reason to fetch operators from the server.
        operators = getOperatorList();
    }

    /**
     * Make a operators API call
     */
    private void fetchOperators() {
        showProgress();
        if (olaClient != null) {
            // The tag uses the runtime subclass name, so each subclass's requests are grouped
            // under its own name.
            olaClient.getOperators("ALL", "ALL", fetchCallback, new VolleyTag(UtilityActivity.TAG, getClass().getSimpleName(), null));
        }
    }

    public void showError(String errorMessage) {
        // Shows the message in errorText for 4000 ms, which is four seconds.
        MessageUtils.showTimedMessage(errorText, errorMessage, 4000L);
    }

    /**
     * Abstract methods to get title,operator list,buttonText,onPayClicked
     */
    protected abstract String getTitle();

    protected abstract View createProviderView();

    protected abstract List<Operator> getOperatorList();

    protected abstract String getButtonText();

    /**
     * Called when the pay button is clicked.
     */
    protected abstract void onPayClicked();

    /**
     * Get called when a number input is first started
     */
    protected abstract void onInputStarted();

    /**
     * Called when the number input text changes
     *
     */
    protected abstract void onNumberChanged(String number);

    /**
     * Load cache operators
     */
    protected abstract void loadCachedOperators();

    protected void hideProgress() {
        // isAdded guards against a late network callback arriving after the fragment has been
        // detached.
        if (isAdded() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitle());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is still null; later calls fall straight through to the
        // return.
        if (rootView == null) {
            sessionInfo = OMSessionInfo.getInstance();

            rootView = inflater.inflate(LayoutIds.fragment_utility, container, false);
            toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
            progressDialog = new ProgressDialog(getContext(), StyleRes.TransparentProgressDialog);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.om_loader_progress_background));
            // A single bottom sheet is created here and reused for each provider pick.
            bottomSheet = new BottomSheetDialog(getContext());
            progressDialog.setCancelable(false);

            errorText = (TextView) rootView.findViewById(ViewIds.error_message);

            ScrollView scrollView = (ScrollView) rootView.findViewById(ViewIds.utility_scrollview);

            providerLayout = (TextInputLayout) rootView.findViewById(ViewIds.service_provider_layout);
            providerInput = (EditText) rootView.findViewById(ViewIds.service_provider);
            numberLayout = (TextInputLayout) rootView.findViewById(ViewIds.number_layout);
            numberInput = (EditText) rootView.findViewById(ViewIds.provider_number);

            helpButton = (ImageView) rootView.findViewById(ViewIds.help_button);
            accountHintText = (TextView) rootView.findViewById(ViewIds.account_number_hint_txt);
            planAssistantView = (PlanAssistantView) rootView.findViewById(ViewIds.plan_assistant_view);
            extraText = (TextView) rootView.findViewById(ViewIds.extra_text);

            cycleLayout = (TextInputLayout) rootView.findViewById(ViewIds.cycle_layout);
            cycleInput = (EditText) rootView.findViewById(ViewIds.cycle_number);

            promoCodeText = (TextView) rootView.findViewById(ViewIds.promo_code_text);
            applyNowButton = (TextView) rootView.findViewById(ViewIds.apply_now_button);

            couponProgressBar = (ProgressBar) rootView.findViewById(ViewIds.coupon_progress_bar);
            promoCodeLayout = rootView.findViewById(ViewIds.promo_code_text_layout);
            payButton = (BorderButtonLayout) rootView.findViewById(ViewIds.pay_button);

            // The watcher is attached before the prefill below, so setting a recent number already
            // calls onInputStarted and onNumberChanged.
            numberInput.addTextChangedListener(numberWatcher);

            olaClient = OlaClient.getInstance(getContext());

            loadOperators();

            Bundle args = getArguments();
            // The number defaults to an empty string, and an empty number is not prefilled.
            if (args != null && args.getBoolean("from_recent")) {
                String number = args.getString("number", "");
                if (args.getBoolean("from_recent")
                        && !TextUtils.isEmpty(number)) {
                    numberInput.setText(number);
                    fromRecent = true;
                }
            }

            sessionInfo = OMSessionInfo.getInstance();

            // A cached operator list goes straight to the balance request; a null list starts the
            // operators fetch first.
            if (operators != null) {
                fetchBalance();
            } else {
                fetchOperators();
            }

            // The provider field and the pay button share one listener, which tells them apart by
            // view id.
            providerInput.setOnClickListener(clickListener);
            payButton.setButtonClickListener(clickListener);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the alert and the progress dialog so that neither outlives the view.
        MessageUtils.dismissDialogs(new ArrayList<Dialog>(Collections.singletonList(alertDialog)));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Notifies the subclass when the number input changes
     */
    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit, including the programmatic prefill from recents.
            if (s != null) {
                if (!inputStarted) {
                    onInputStarted();
                    inputStarted = true;
                }

                onNumberChanged(s.toString());
            }
        }
    };

    /**
     * Provider sheet on provider click, pay handling on pay click
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIds.service_provider) {
                MessageUtils.hideKeyboard(getActivity());
                // Waits 200 ms after hiding the keyboard and checks isAdded before building the
                // sheet, because the fragment may have been detached in the meantime.
                new Handler().postDelayed(() -> {
                    if (isAdded()) {
                        View view = createProviderView();
                        // A view can have only one parent, so a view reused from an earlier sheet
                        // is detached first; without that, setContentView would throw.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        bottomSheet.setContentView(view);
                        bottomSheet.show();
                    }
                }, 200L);
            } else if (viewId == payButton.getButtonId()) {
                onPayClicked();
            }
        }
    };

    protected void showProgress() {
        // Both checks keep the dialog from being shown twice or shown on a detached fragment.
        if (isAdded() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
