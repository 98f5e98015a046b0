/*
 * Runs a screen where the user types a referral code and submits it. The header and description
 * come from a parcelled model in the "APPLY_REFERRAL_CODE" intent extra or, when that extra is
 * absent, from a template fetched through ReferralViewModel.shareReferral; if that fetch fails or
 * returns no card, the activity closes. Both requests show the progress bar, and their LiveData
 * results hide it and report through a DialogHelper dialog or by finishing. onCreate registers the
 * observers, binds the views and only then starts any fetch, because the result handlers and
 * showReferralModel use the view fields.
 */
package yoda.ui.referral;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.utils.DefaultTextWatcher;
import com.lorvinor.customer.utils.StringUtils;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.rearch.DialogHelper;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.ui.referral.model.ApplyReferralCodeCardModel;
import yoda.ui.referral.model.ApplyReferralCodeModel;
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel;
import yoda.utils.ObjectsUtils;

public class ApplyReferralCodeActivity extends AppCompatActivity
        implements View.OnClickListener {

    private View dismissEntry;
    private View emptyView;
    private AppCompatTextView headerText;
    private AppCompatTextView descText;
    private AppCompatButton applyButton;
    private TextInputEditText referralCodeInput;
    private ProgressBar progressBar;
    private ApplyReferralCodeModel referralModel;
    private DialogHelper dialogHelper;
    private ConfigurationResponse configurationResponse;
    private ReferralViewModel viewModel;

    /**
     * Returns null when the session has no cached configuration; that null is passed unchanged to
     * shareReferral.
     */
    private ArrayList<String> getTenants() {
        return ObjectsUtils.isNonNull(configurationResponse) ? configurationResponse.getTenants() : null;
    }

    /**
     * Hides the progress bar before looking at the state, so a state other than "SUCCESS" or
     * "FAILURE" still clears the spinner and then does nothing else.
     */
    private void onReferralCodeResult(Resource<GenericResponse, HttpsErrorCodes> result) {
        hideProgress();
        if (ObjectsUtils.isNonNull(result)) {
            switch (result.state) {
                case "SUCCESS":
                    GenericResponse response = result.getData();
                    if (!ObjectsUtils.isNonNull(response)) {
                        return;
                    }
                    // Compared case-insensitively, so "Success" counts too; any other status,
                    // including null, is tracked as an error and gets the failure image.
                    boolean isSuccess = "success".equalsIgnoreCase(response.status);
                    trackReferralEntered(isSuccess, response.refferalType);
                    int image = isSuccess ? R.drawable.icr_success_dialog_image_shadow
                            : R.drawable.icr_failure_dialog_image_shadow;

                    dialogHelper.showOkMessageWithImage(response.header, response.text, image);
                    // Closing the dialog finishes with result 1000 whenever the request itself
                    // succeeded, even if the server status was not "success".
                    dialogHelper.setCloseListener(ApplyReferralCodeActivity.this::finishWithResult);
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = result.getError();
                    if (!ObjectsUtils.isNonNull(codes)) {
                        return;
                    }
                    // A transport or HTTP failure carries no referral type, so the analytics
                    // property is sent as null.
                    trackReferralEntered(false, null);
                    dialogHelper.showOkMessageWithImage(codes.getHeader(), codes.getText(),
                            R.drawable.icr_failure_dialog_image_shadow);
                    break;
            }
        }
    }

    private void showReferralModel() {
        if (ObjectsUtils.isNonNull(referralModel)) {
            emptyView.setVisibility(View.GONE);
            bindModel(referralModel);
        } else {
            fetchTemplate();
        }
    }

    /**
     * The screen stays open only when a card is bound. Null data, a null card or a "FAILURE" state
     * all finish the activity, while non-null data in any other state leaves the screen as it is.
     */
    private void onTemplateResult(Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes> result) {
        hideProgress();
        if (ObjectsUtils.isNonNull(result)
                && ObjectsUtils.isNonNull(result.getData())) {
            switch (result.state) {
                case "SUCCESS":
                    ApplyReferralCodeCardModel model = result.getData().applyReferralCodeCard;
                    if (!ObjectsUtils.isNonNull(model)) {
                        finish();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // The inner applyReferralCode model may still be null; bindModel then
                        // skips it and leaves the empty view hidden with default texts.
                        bindModel(model.applyReferralCode);
                    }
                    break;
                case "FAILURE":
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * The visibility check makes repeated calls harmless.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        dismissEntry = findViewById(R.id.backArrow);
        dismissEntry.setOnClickListener(this);
        emptyView = findViewById(R.id.emptyView);
        headerText = findViewById(R.id.header);
        descText = findViewById(R.id.desc);
        applyButton = findViewById(R.id.applyReferralCode);
        applyButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        referralCodeInput = findViewById(R.id.referralCodeEt);
        referralCodeInput.requestFocus();
        // Enables the apply button only while the field has text. Whitespace alone counts as text,
        // since the length is checked without trimming.
        referralCodeInput.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                applyButton.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Treated as missing when there are no extras at all or when nothing is stored under the key.
     */
    private boolean isReferralCodeMissing(Bundle extras) {
        return null == extras
                || null == extras.getParcelable("APPLY_REFERRAL_CODE");
    }

    private void finishWithResult() {
        // Gives the caller result code 1000 in onActivityResult.
        setResult(1000);
        finish();
    }

    private void fetchTemplate() {
        showProgress();
        // Starts the template fetch, whose result reaches onTemplateResult only if onCreate
        // registered that observer.
        viewModel.shareReferral("create", "all", getTenants());
    }

    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void trackReferralEntered(boolean isSuccess, String referalType) {

        // HashMap accepts the null referrer type, so the key is always present in the event.
        HashMap<String, String> props = new HashMap<>();
        props.put("value", isSuccess ? "success"
                : "error");
        props.put("referrer_type", referalType);
        Analytics.logEventWithAttributes("referral_code_entered", props);
    }

    private void bindModel(ApplyReferralCodeModel model) {
        if (ObjectsUtils.isNonNull(model)) {
            applyButton.setVisibility(View.VISIBLE);
            headerText.setText(model.header);
            descText.setText(model.desc);
        }
    }

    public void trackPageShown() {
        Analytics.logEvent("enter_referralcode_page_shown");
    }

    @Override
    public void onBackPressed() {
        StringUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.applyReferralCode:
                StringUtils.hideKeyboard(this);
                showProgress();
                // Sends the code exactly as typed, without trimming, and the result arrives in
                // onReferralCodeResult.
                viewModel.applyReferralCode(referralCodeInput.getText().toString());
                break;
            case R.id.backArrow:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_referral_code);
        dialogHelper = new DialogHelper(this);
        configurationResponse = CustomerSession.getInstance(this).getConfigurationResponse();

        Bundle extras = getIntent().getExtras();
        // An alias for this, used inside the observer lambdas.
        ApplyReferralCodeActivity activity = this;
        viewModel = ViewModelProviders.of(this, new ReferralViewModelFactory())
                .get(ReferralViewModel.class);
        viewModel.getApplyCodeResult()
                .observe(this, result -> activity.onReferralCodeResult(result));

        // The share result is observed only when no model was passed in, which is the only path
        // that calls fetchTemplate.
        if (isReferralCodeMissing(extras)) {
            viewModel.getShareResult().observe(this, result -> activity.onTemplateResult(result));
        } else {
            referralModel = (ApplyReferralCodeModel) Parcels.unwrap(extras.getParcelable("APPLY_REFERRAL_CODE"));
        }
        // initViews must run before showReferralModel, which touches emptyView and the progress
        // bar and may bind text views.
        initViews();
        showReferralModel();
        trackPageShown();
    }

    /**
     * Builds ReferralViewModel on a ReferralRepository over the ReferralApi service from
     * BookingRepository, and returns it whatever class is requested.
     */
    class ReferralViewModelFactory implements ViewModelProvider.Factory {
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
            return (T) new ReferralViewModel(new ReferralRepository(BookingRepository.getInstance().createService(ReferralApi.class)));
        }
    }

}
