/*
 * Lets the user type a password and either submit it or ask for a password reset. The update
 * button sends the text to the view model's submitPasswordReset. When the password-verify LiveData
 * emits, the fragment replaces itself in container_sub_panel with AccountPasswordAddFragment and
 * hands over the typed text. The forgot-password button calls submitMobileVerification, and the
 * forgot-password LiveData and error LiveData results appear in a bottom-sheet dialog. The loader
 * view doubles as a busy flag: it is shown before each request and hidden by the result and error
 * handlers, and while it is visible back presses are consumed and do nothing.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DefaultTextWatcher;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Every button listener forwards to deBounceOnClick, which dispatches on the view id, and system
 * back arrives through onBackPressed.
 */
public class AccountPasswordChangeFragment extends AccountDetailsBaseFragment
        implements BackPressListener, DebounceClickListener {

    public static final String TAG = "AccountPasswordChangeFragment";

    private View headerTitle;
    private View loader;
    private View clearButton;
    private View updateButton;
    private View forgotPasswordButton;
    private View backButton;
    private AppCompatEditText passwordEdit;
    private ProfileViewModel2 viewModel;
    private KeyboardAwarePopupWindow uiHelper;
    private BottomSheetMessageDialog dialogHelper;
    /**
     * The update button is enabled, and the clear icon shown, only while the field holds at least
     * one character, so an empty password cannot be submitted from the button; typing "a" enables
     * both, and deleting back to "" disables and hides them again.
     */
    private TextWatcher textWatcher = new DefaultTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton.setEnabled(passwordEdit.length() > 0);
            clearButton.setVisibility(passwordEdit.length() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Starts as all zeros and is replaced by newInstance; its top value is added to two top
     * margins in onViewCreated and is passed on to the add-password screen.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    /**
     * ADJUST_NOTHING stops the window from resizing while the keyboard goes away; focus is cleared
     * as well so the cursor no longer sits in the field.
     */
    private void hideKeyboard(@NonNull View view) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        passwordEdit.clearFocus();
        StringUtils.hideKeyboard(view);
    }

    /**
     * Called from onCreateView, so every view field and listener is bound before onViewCreated and
     * the click handlers use them.
     */
    private void initViews(@NonNull View parentView) {
        dialogHelper = new BottomSheetMessageDialog(getContext());
        uiHelper = new KeyboardAwarePopupWindow(getActivity(), parentView);
        backButton = parentView.findViewById(R.id.ad_back);
        headerTitle = parentView.findViewById(R.id.ad_update_header_title);
        loader = parentView.findViewById(R.id.ad_update_loader);
        clearButton = parentView.findViewById(R.id.clear_edit_text);
        updateButton = parentView.findViewById(R.id.ad_cta_update);
        forgotPasswordButton = parentView.findViewById(R.id.forgot_password);
        passwordEdit = (AppCompatEditText) parentView.findViewById(R.id.ad_password_edit);
        ProgressBar progressBar = parentView.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R
                .dimen.margin_3), getResources().getColor(com.razorpay.R.color.white)));

        forgotPasswordButton.setOnClickListener(this::deBounceOnClick);
        clearButton.setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        updateButton.setOnClickListener(this::deBounceOnClick);
        passwordEdit.addTextChangedListener(textWatcher);
        // Focus changes drive the keyboard, so requesting or clearing focus elsewhere is enough to
        // show or hide it.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordFocusChanged(v, hasFocus);
        });
    }

    /**
     * On gaining focus the cursor moves to the end of the existing text before the keyboard opens;
     * on losing focus the keyboard is hidden.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            passwordEdit.setSelection(passwordEdit.getText().length());
            showKeyboard(passwordEdit);
        } else {
            hideKeyboard(passwordEdit);
        }
    }

    /**
     * The arguments Bundle stays empty; the insets are kept only in the instance field.
     */
    public static AccountPasswordChangeFragment newInstance(Insets insets) {
        Bundle args = new Bundle();
        AccountPasswordChangeFragment fragment = new AccountPasswordChangeFragment();
        fragment.insets = insets;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and built by a factory that receives an
        // AppContext and the CacheManager instance.
        viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(new AppContext(this
                .getContext()), CacheManager.getInstance(getContext()))).get(ProfileViewModel2.class);
        observeViewModel();
    }

    /**
     * The observers are bound to the fragment's lifecycle, so results arrive only while it is at
     * least started, after onCreateView has bound the views.
     */
    private void observeViewModel() {
        viewModel.getPasswordVerifyLiveData().observe(this, response -> openAddPasswordScreen(response));
        viewModel.getForgotPasswordLiveData().observe(this, response -> onUpdateResult(response));
        viewModel.getErrorLiveData().observe(this, error -> onErrorCodes(error));
    }

    /**
     * A missing server text or header falls back to local strings, so an error with an empty
     * header and text shows the failure title with the generic failure description.
     */
    private void onErrorCodes(HttpsErrorCodes error) {
        loader.setVisibility(View.GONE);
        String text = ObjectsUtils.isNotEmpty(error.getText()) ? error.getText() : getString(R
                .string.generic_failure_desc);
        showDialog(ObjectsUtils.isNotEmpty(error.getHeader()) ? error.getHeader() : getString(com.razorpay.R.string.failure),
                text, R.drawable.icr_failure_dialog_image_shadow, null);
    }

    /**
     * The title falls back to an empty string rather than a local one, and the icon switches to
     * the failure image only when the reason is exactly "USER_EMAIL_NOT_VERIFIED"; any other
     * reason, including null, gets the success image.
     */
    private void onUpdateResult(BasicResponse2 response) {
        loader.setVisibility(View.GONE);
        String text = ObjectsUtils.isNotEmpty(response.getText()) ? response.getText() : getString(com.razorpay.R.string.success);
        showDialog(ObjectsUtils.isNotEmpty(response.getHeader()) ? response.getHeader() : "", text, "USER_EMAIL_NOT_VERIFIED".equals(response.getReason()) ?
                R.drawable.icr_failure_dialog_image_shadow : R.drawable.icr_success_dialog_image_shadow, null);
    }

    /**
     * The password is read from the field when the response arrives, not when it was submitted.
     * The back-stack entry is named with the add screen's TAG, so popping it returns here.
     */
    private void openAddPasswordScreen(BasicResponse2 response) {
        String newEnteredPassword = passwordEdit.getText().toString();
        getFragmentManager().beginTransaction()
                .replace(R.id.container_sub_panel, AccountPasswordAddFragment.newInstance(insets, TAG, newEnteredPassword), AccountPasswordAddFragment.TAG)
                .addToBackStack(AccountPasswordAddFragment.TAG).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_change_password, container, false);
        initViews(view);
        return view;
    }

    /**
     * Returns true to consume the press while the loader is visible, even though nothing is
     * popped. It returns false only when there is no fragment manager, which leaves the press to
     * the caller.
     */
    private boolean popBackStack() {
        if (loader.getVisibility() == View.VISIBLE) {
            return true;
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.ad_back:
                popBackStack();
                break;
            case R.id.ad_cta_update:
                // The loader goes up first so back presses are blocked for the whole request.
                loader.setVisibility(View.VISIBLE);
                hideKeyboard(passwordEdit);
                String newPassword = passwordEdit.getText().toString();
                viewModel.submitPasswordReset(newPassword);
                break;
            case R.id.clear_edit_text:
                // Clearing the text also fires the watcher, which disables update and hides the
                // clear icon. If the field already has focus, the keyboard is reopened directly;
                // otherwise requesting focus lets the focus listener open it.
                passwordEdit.setText("");

                if (passwordEdit.hasFocus()) {
                    showKeyboard(passwordEdit);
                } else {
                    passwordEdit.requestFocus();
                }
                break;
            case R.id.forgot_password:
                hideKeyboard(passwordEdit);
                // The keyboard is hidden before the loader appears, so the loader is shown over
                // the full layout.
                loader.setVisibility(View.VISIBLE);
                viewModel.submitMobileVerification();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return popBackStack();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each call works on freshly inflated layout params, so the inset is added once per view.
        // For example, a 16px margin with insets.top 24 becomes 40.
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) headerTitle.getLayoutParams()).topMargin += insets.top;
    }

    @Override
    public void onDestroyView() {
        // The keyboard and the keyboard-aware popup are closed together when the view goes away,
        // so neither outlives the layout.
        super.onDestroyView();
        hideKeyboard(passwordEdit);
        uiHelper.dismiss();
    }

    /**
     * Any dialog already showing is dismissed first, so only one is on screen; a null listener
     * replaces any earlier close listener.
     */
    private void showDialog(String title, String text, int icon, BottomSheetMessageDialog.OnCloseListener
            listener) {
        dialogHelper.dismissDialog();
        dialogHelper.setCloseListener(listener);
        dialogHelper.showOkMessageWithImage(title, text, icon);
    }

    @Override
    protected void focusInitialField() {
        // Requesting focus lets the focus listener move the cursor and open the keyboard.
        passwordEdit.requestFocus();
    }

    /**
     * The isAdded check skips the popup and keyboard once the fragment is no longer attached.
     */
    private void showKeyboard(View view) {
        if (isAdded()) {
            uiHelper.show();
            StringUtils.showKeyboard(view);
        }
    }
}
