/*
 * Shows the consent screen of account creation and starts registration when the user accepts or
 * declines. Content comes from a parcelled gdpr_info argument bound through TermsConditionViews in
 * onCreateView. Both buttons share one click listener that records the choice, logs analytics,
 * shows a progress dialog and asks the host CreateOlaAccountActivity to create the account. The
 * host later calls dismissProgressDialog and can read the choice through isConsentChecked.
 */
package yoda.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.model.VerifyMobileResponse;
import com.lorvinor.customer.ui.CreateOlaAccountActivity;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import org.parceler.Parcels;

import yoda.ui.GreyProgressDialog;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class TermsConditionFragment extends Fragment {

    private String flowType;
    private DebounceClickListener clickListener;
    private TermsConditionViews termsViews;
    @NonNull
    private GreyProgressDialog progressDialog;

    public TermsConditionFragment() {
        clickListener = this::onCtaClicked;
        progressDialog = new GreyProgressDialog();
    }

    /**
     * The host must be a CreateOlaAccountActivity or the cast throws. The same event name and
     * parameters go to both analytics loggers before the dialog is shown.
     */
    private void onAcceptAndRegister(boolean consented) {
        final HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("flow", StringUtils.toAnalyticsValue(flowType));
        FireBaseAnalytics.logEventWithParams("accept_and_register_click", eventParams);
        BranchEventLogger.INSTANCE.logFilteredEvent("accept_and_register_click", eventParams);
        showProgressDialog();
        ((CreateOlaAccountActivity) getActivity()).createUserAccount(true, consented);
    }

    /**
     * Positive stores consent as true and negative as false, and both still register; the choice
     * is passed on as the consented argument. Clicks from any other id are ignored.
     */
    private void onCtaClicked(View view) {
        switch (view.getId()) {
            case R.id.cta_positive_btn: {
                termsViews.setConsentChecked(true);
                onAcceptAndRegister(true);
                break;
            }
            case R.id.cta_negative_btn: {
                termsViews.setConsentChecked(false);
                onAcceptAndRegister(false);
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_terms_conditions, container, false);
        termsViews = new TermsConditionViews(v);
        bindGdprInfo();
        return v;
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.showIfNotShown(getActivity().getSupportFragmentManager());
        }
    }

    private void bindGdprInfo() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                // Texts and click listeners are set only when gdpr_info unwraps to a non-null
                // object.
                VerifyMobileResponse.GdprInfo info = Parcels.unwrap(args.getParcelable("gdpr_info"));
                if (info != null) {
                    termsViews.setHeaderText(info.header);
                    termsViews.setBodyText(info.text);
                    // Empty CTA texts from the server fall back to local string resources.
                    termsViews.setPositiveText(ObjectsUtils.isNotEmpty(info.ctaPositiveText) ? info.ctaPositiveText : getString(R.string.consent_positive_cta));
                    termsViews.setNegativeText(ObjectsUtils.isNotEmpty(info.ctaNegativeText) ? info.ctaNegativeText : getString(R.string.consent_negative_cta));
                    termsViews.setPositiveClickListener(clickListener);
                    termsViews.setNegativeClickListener(clickListener);
                    termsViews.setPlaceholderImage(R.drawable.privacy_policy_placeholder);
                }
                // Read whether or not gdpr_info is present; it is used only in the click
                // analytics.
                flowType = args.getString("FLOW_TYPE");
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Valid only after onCreateView has created termsViews.
     */
    public boolean isConsentChecked() {
        return termsViews.isConsentChecked();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already added to the menu.
        menu.clear();
    }
}
