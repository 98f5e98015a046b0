/*
 * Shows the email address awaiting verification and lets the user resend the verification link or
 * go to the add-email screen to change it. The address, window insets and opener's tag come in the
 * arguments; onCreate restores insets and source, and each onResume writes the email into the
 * field, passes it to updateTempEmail and chooses the header by isEmailVerified. Resend sends the
 * field's text to submitEmailUpdate, and a result on the verify-link LiveData shows a success
 * dialog whose close runs handleBack. A visible loader marks a request in flight and makes back a
 * consumed no-op.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BackPressListener;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AccountVerifyEmailFragment extends AccountDetailsBaseFragment
        implements BackPressListener, DebounceClickListener {

    public static final String TAG = "AccountVerifyEmailFragment";

    private View headerTitle;
    private View loader;
    private View backButton;
    private View resendLink;
    private AppCompatEditText emailEdit;
    private ProfileViewModel2 viewModel;
    /**
     * The opener's tag, read from the arguments in onCreate. handleBack uses it to decide between
     * leaving one screen or two.
     */
    private String source;
    private BottomSheetMessageDialog dialogHelper;
    private AppCompatTextView headerText;
    /**
     * Replaced in onCreate with the values unpacked from the "INSETS" argument.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    /**
     * The email field gets no listener here; taps reach email_edit_click, which opens the
     * add-email screen.
     */
    private void initViews(@NonNull View parentView) {

        dialogHelper = new BottomSheetMessageDialog(getContext());
        backButton = parentView.findViewById(R.id.ad_back);
        headerTitle = parentView.findViewById(R.id.ad_update_header_title);
        headerText = parentView.findViewById(R.id.verification_header_tv);
        resendLink = parentView.findViewById(R.id.resend_link_tv);
        emailEdit = (AppCompatEditText) parentView.findViewById(R.id.email_edit);
        loader = parentView.findViewById(R.id.ad_update_loader);
        ProgressBar progressBar = parentView.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R
                .dimen.margin_3), getResources().getColor(R.color.dk_black_86)));
        parentView.findViewById(R.id.email_edit_click).setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        resendLink.setOnClickListener(this::deBounceOnClick);
    }

    /**
     * The loader is already hidden by the time this runs, so handleBack leaves the screen instead
     * of consuming the press.
     */
    private void onSuccessDismissed() {
        handleBack();
    }

    /**
     * The email travels in the arguments under "EMAIL", where onResume reads it. Insets and source
     * travel there too, so a screen the system recreates keeps them.
     */
    public static AccountVerifyEmailFragment newInstance(Insets insets, String newMail, String
            sourceTag) {
        Bundle args = new Bundle();
        args.putString("EMAIL", newMail);
        // Packed as left, top, right, bottom; onCreate reads the same indices back in that order.
        args.putIntArray("INSETS", new int[]{insets.left, insets.top, insets.right, insets.bottom});
        args.putString("SOURCE", sourceTag);
        AccountVerifyEmailFragment fragment = new AccountVerifyEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes newInstance built the arguments, since the array is read without a null check.
        int[] padding = getArguments().getIntArray("INSETS");
        insets = new Insets(padding[0], padding[1], padding[2], padding[3]);
        source = getArguments().getString("SOURCE");
        GAIDUtils.refreshGaid(getContext().getApplicationContext());
        viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(new AppContext(this
                .getContext()), CacheManager.getInstance(getContext()))).get(ProfileViewModel2.class);
        observeViewModel();
    }

    private void observeViewModel() {
        // Both observers follow the fragment's lifecycle; the error stream serves the resend
        // request.
        viewModel.getVerifyLinkLiveData().observe(this, response -> onUpdateResult(response));
        viewModel.getErrorLiveData().observe(this, error -> onErrorCodes(error));
    }

    private void onErrorCodes(HttpsErrorCodes error) {
        // Resend is re-enabled and the loader hidden before the dialog, so the user can retry and
        // back works again.
        resendLink.setEnabled(true);
        loader.setVisibility(View.GONE);
        String text = ObjectsUtils.isNotEmpty(error.getText()) ? error.getText() : getString(R.string.generic_failure_desc);
        showDialog(ObjectsUtils.isNotEmpty(error.getHeader()) ? error.getHeader() : getString(com.razorpay.R.string.failure),
                text, R.drawable.icr_failure_dialog_image_shadow, null);
    }

    /**
     * The header also takes the server text when it is present, until the next onResume resets it.
     */
    private void onUpdateResult(BasicResponse2 response) {
        resendLink.setEnabled(true);
        loader.setVisibility(View.GONE);
        String text = ObjectsUtils.isNotEmpty(response.getText()) ? response.getText() : getString(com.razorpay.R.string.success);
        showDialog(ObjectsUtils.isNotEmpty(response.getHeader()) ? response.getHeader() : "", text,
                R.drawable.icr_success_dialog_image_shadow, () -> onSuccessDismissed());
        if (ObjectsUtils.isNotEmpty(response.getText())) {
            headerText.setText(response.getText());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_email, container, false);
        initViews(view);
        return view;
    }

    /**
     * Returns true to consume back while the loader shows, true after popping, and false only
     * without a fragment manager.
     */
    private boolean handleBack() {
        if (loader.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // For example, with three entries, index 1 is the add-email entry beneath this
                // one, and an inclusive pop by its name removes both entries.
                if (AccountAddEmailFragment.TAG.equals(source)) {
                    // Opened from the add-email screen: pop that screen as well.
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    fragmentManager.popBackStack();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the header is rebuilt from the arguments each time and
        // replaces any server text shown earlier.
        String email = getArguments().getString("EMAIL");
        emailEdit.setText(email);
        viewModel.updateTempEmail(email);
        if (!viewModel.isEmailVerified()) {
            headerText.setText(R.string.verify_email_address);
        } else {
            // When the view model reports the email verified, the template's email placeholder is
            // filled with the address.
            String headerText = com.squareup.phrase.Phrase.from(AccountVerifyEmailFragment.this.getString(R.string
                    .verify_email_address_with_old_email)).put("email", email)
                    .format().toString();
            this.headerText.setText(headerText);
        }
    }

    @Override
    protected void focusInitialField() {

    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.ad_back:
                handleBack();
                break;
            case R.id.resend_link_tv:
                loader.setVisibility(View.VISIBLE);
                // Resend stays disabled until the result or error handler re-enables it, which
                // blocks repeat requests during the call.
                resendLink.setEnabled(false);
                viewModel.submitEmailUpdate(emailEdit.getText().toString());
                break;
            case R.id.email_edit_click:
                // The current field text and this fragment's TAG are passed on, so handleBack
                // there can recognise the opener; the entry is named with the add-email TAG.
                getFragmentManager().beginTransaction().replace(R.id.container_sub_panel,
                        AccountAddEmailFragment.newInstance(insets, emailEdit.getText().toString(), false, TAG),
                        AccountAddEmailFragment.TAG).addToBackStack(AccountAddEmailFragment.TAG).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    private void showDialog(String title, String text, int icon, BottomSheetMessageDialog.OnCloseListener
            listener) {
        // Any open dialog is dismissed first, and the listener is set each time, so a null one
        // clears the success callback.
        dialogHelper.dismissDialog();
        dialogHelper.setCloseListener(listener);
        dialogHelper.showOkMessageWithImage(title, text, icon);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) headerTitle.getLayoutParams()).topMargin += insets.top;
    }

}
