/*
 * Shows a Wi-Fi network name and password taken from the fragment arguments, lets the user mask or
 * reveal the password, and lets them submit a new one through OlaWifiViewModel. Taps go through
 * deBounceOnClick: the change-password tap opens an update panel holding an edit field, whose
 * focus listener and text watcher validate the input and enable the update button. The update tap
 * shows a loader and calls the view model, whose LiveData results reach onPasswordUpdated or
 * onPasswordUpdateFailed. Those hide the loader and then either store the new password and close
 * the panel, or show an error dialog. Back presses and the toolbar back button both go through
 * handleBack.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.ui.BackPressListener;

import quanolor.clicklistener.DebounceClickListener;

import yoda.rearch.ErrorDialog;
import yoda.rearch.ExtendedPasswordTransformationMethod;
import yoda.rearch.models.DriverCancellation;
import yoda.rearch.models.ScreenInsets;
import yoda.ui.ProgressDrawable;
import yoda.utils.ScreenHelper;
import yoda.utils.StringUtils;

public class OlaWifiFragment extends Fragment implements DebounceClickListener, BackPressListener {

    /**
     * Unique identifier to be used for Logs
     */
    public static final String TAG = OlaWifiFragment.class.getSimpleName();

    /**
     * Holds the screen insets
     */
    private ScreenInsets insets = new ScreenInsets(0, 0, 0, 0);

    /**
     * TextView to display Ola Wifi name
     */
    private AppCompatTextView wifiNameView;

    /**
     * Ola Wifi password
     */
    private String wifiPassword;

    /**
     * TextView to display Ola Wifi password
     */
    private AppCompatTextView passwordView;

    /**
     * Helper class to show Error dialog with predefined layout
     */
    private ErrorDialog dialogHelper;

    /**
     * Helper class to manage screen interactions
     */
    private ScreenHelper screenHelper;

    /**
     * Button to show/hide password
     */
    private AppCompatImageView showPasswordIcon;

    /**
     * Loader view to display while making an API call
     */
    private View updateLoader;

    /**
     * TextView to display password validation errors
     */
    private AppCompatTextView errorView;

    /**
     * View Model to update Ola Wifi Password
     */
    private OlaWifiViewModel viewModel;

    /**
     * Ola Wifi password EditText
     */
    private AppCompatEditText passwordEdit;

    /**
     * Toolbar Back button
     */
    private View backButton;

    /**
     * Clear Password button
     */
    private View clearPasswordButton;

    /**
     * Ola Wifi name
     */
    private String wifiName;


    /**
     * Header title view
     */
    private View headerTitle;

    /**
     * Update password header title view
     */
    private View updateHeaderTitle;

    /**
     * Update password button
     */
    private View updatePasswordButton;

    /**
     * Update password container
     */
    private View updatePasswordParent;

    /**
     * Input filter that rejects emoji and symbols and drops disallowed characters
     */
    private final InputFilter passwordFilter = (source, start, end, dest, dstart, dend) -> {
        // An InputFilter returns null to accept the source unchanged, "" to drop it, or
        // replacement text; this builds the replacement only if some character is dropped.
        boolean keepOriginal = true;
        StringBuilder filteredText = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            // Surrogate halves and OTHER_SYMBOL characters cover emoji, so one such character
            // discards the whole typed or pasted chunk rather than only that character.
            if (type != Character.SURROGATE &&
                    type != Character.OTHER_SYMBOL) {
                char c = source.charAt(i);
                if (isAllowedChar(c)) {
                    filteredText.append(c);
                } else {
                    keepOriginal = false;
                }
            } else {
                // Emoji or other symbol found, reject the whole input
                return "";
            }
        }
        if (keepOriginal) return null;
        else {
            // Spans from the source are carried over to the filtered text so styled input, such as
            // composing text from the keyboard, keeps its markup.
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(filteredText);
                TextUtils.copySpansFrom((Spanned) source, start, filteredText.length(), null, sp, 0);
                return sp;
            } else {
                return filteredText;
            }
        }
    };

    /**
     * Masks the read-only password display and shows the crossed-eye icon; onStart and onStop call
     * it so the password is hidden again whenever the screen returns.
     */
    private void maskPassword() {
        passwordView.setTransformationMethod(new ExtendedPasswordTransformationMethod());
        showPasswordIcon.setImageResource(R.drawable.ic_password_eye_off);
    }

    /**
     * Observe the live data properties of ViewModel
     */
    private void observeViewModel() {
        // The fragment, not its view, is the lifecycle owner, so these observers are registered
        // once per fragment instance in onCreate.
        viewModel.getPasswordUpdated().observe(this, this::onPasswordUpdated);
        viewModel.getPasswordUpdateError().observe(this, this::onPasswordUpdateFailed);
    }

    /**
     * Returns true when the back event is consumed. The checks run in order: while an update is in
     * flight (loader visible) back is ignored; otherwise an open update panel is closed; otherwise
     * the fragment is popped. Returns false only when there is no fragment manager.
     */
    private boolean handleBack() {
        if(updateLoader.getVisibility() == View.VISIBLE) {
            return true;
        }
        if(updatePasswordParent.getVisibility() == View.VISIBLE) {
            updatePasswordParent.setVisibility(View.GONE);
            return true;
        }
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void revealPassword() {
        passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        showPasswordIcon.setImageResource(R.drawable.ic_password_eye);
    }

    /**
     * Switches the activity window to SOFT_INPUT_ADJUST_NOTHING before hiding the keyboard, so the
     * layout is not resized as it closes.
     */
    private void hideKeyboard(View view) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        com.lorvinor.customer.utils.StringUtils.hideKeyboard(view);
    }

    private void showKeyboard(View view) {
        // Guards against focus callbacks arriving after the fragment is detached, when there is no
        // activity for the screen helper to work with.
        if (isAdded()) {
            screenHelper.prepareForKeyboard();
            com.lorvinor.customer.utils.StringUtils.showKeyboard(view);
        }
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            // Clearing keeps the user in the field: if it already has focus the keyboard is
            // reshown, otherwise requesting focus triggers the focus listener, which shows it.
            case R.id.clear_wifi_password:
                passwordEdit.setText("");
                if (passwordEdit.isFocused()) {
                    showKeyboard(passwordEdit);
                } else {
                    passwordEdit.requestFocus();
                }
                break;
            case R.id.cta_update_password:
                // The loader stays visible until one of the LiveData observers hides it, and
                // handleBack ignores back presses meanwhile.
                updateLoader.setVisibility(View.VISIBLE);
                hideKeyboard(passwordEdit);
                viewModel.updatePassword(passwordEdit.getText().toString());
                break;
            case R.id.wifi_back:
                handleBack();
                break;
            case R.id.wifi_change_password:
                // The field is prefilled with the current password, so the update button starts
                // disabled until the text differs from it.
                passwordEdit.setText(wifiPassword);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                updatePasswordParent.setVisibility(View.VISIBLE);
                // Focus is requested after the panel becomes visible, once the view has been laid
                // out, so the focus listener can move the cursor and show the keyboard.
                passwordEdit.post(() ->  passwordEdit.requestFocus());
                break;
            case R.id.wifi_show_password:
                // Any PasswordTransformationMethod on the display counts as masked, so this tap
                // reveals; any other transformation counts as revealed and is masked.
                if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    revealPassword();
                } else {
                    maskPassword();
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ApiCallback is the factory that supplies the view model's dependencies;
        // ViewModelProviders returns the same OlaWifiViewModel for this fragment across
        // configuration changes.
        viewModel = ViewModelProviders.of(this, new ApiCallback(new ProfileLoader(getContext()),
                AppComponent.getInstance(getContext()))).get(OlaWifiViewModel.class);
        observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_wifi, container, false);
        dialogHelper = new ErrorDialog(getContext());
        screenHelper = new ScreenHelper(getActivity(), view);
        backButton = view.findViewById(R.id.wifi_back);
        clearPasswordButton = view.findViewById(R.id.clear_wifi_password);
        headerTitle = view.findViewById(R.id.wifi_header_title);
        showPasswordIcon = view.findViewById(R.id.wifi_show_password);
        updateLoader = view.findViewById(R.id.wifi_update_loader);
        wifiNameView = view.findViewById(R.id.wifi_name);
        passwordEdit = view.findViewById(R.id.wifi_password_edit);
        // Replaces any filters set in the layout, so the password field applies only
        // passwordFilter.
        passwordEdit.setFilters(new InputFilter[]{passwordFilter});
        errorView = (AppCompatTextView) view.findViewById(R.id.pwd_error);
        passwordView = view.findViewById(R.id.wifi_password);
        updateHeaderTitle = view.findViewById(R.id.wifi_update_header_title);
        updatePasswordParent = view.findViewById(R.id.update_password_parent);
        updatePasswordButton = view.findViewById(R.id.cta_update_password);

        clearPasswordButton.setOnClickListener(this::deBounceOnClick);
        updatePasswordButton.setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        passwordView.setOnClickListener(this::deBounceOnClick);
        view.findViewById(R.id.wifi_show_password).setOnClickListener(this::deBounceOnClick);
        view.findViewById(R.id.wifi_change_password).setOnClickListener(this::deBounceOnClick);

        ((ProgressBar) view.findViewById(R.id.progressbar)).setIndeterminateDrawable(new ProgressDrawable(
                getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(in.dortarix.hypersdk.R.color.white)));

        // Both "wifi_name" and "wifi_pass" must be non-empty to fill the screen; if either is
        // missing, or there are no arguments, a generic failure dialog is shown instead.
        Bundle arguments = this.getArguments();
        if(arguments!=null){
            wifiName = arguments.getString("wifi_name");
            wifiPassword = arguments.getString("wifi_pass");
        }

        if (StringUtils.isNotEmpty(wifiName) && StringUtils.isNotEmpty(wifiPassword)) {
            passwordView.setText(wifiPassword);
            wifiNameView.setText(wifiName);
        } else {
            showErrorDialog(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow);
        }
        // On gaining focus the update button is enabled only for non-empty text that differs from
        // the stored password, and the cursor moves to the end. On losing focus the button can
        // only be disabled, never enabled.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (TextUtils.isEmpty(passwordEdit.getText()) ||
                        passwordEdit.getText().toString().equals(wifiPassword)) {
                    updatePasswordButton.setEnabled(false);
                } else {
                    updatePasswordButton.setEnabled(true);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
                showKeyboard(passwordEdit);
            } else {
                if (TextUtils.isEmpty(passwordEdit.getText()) || passwordEdit.getText().toString().equals(wifiPassword)) {
                    updatePasswordButton.setEnabled(false);
                }
                hideKeyboard(passwordEdit);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button is visible only while the field has text.
                if(s.toString().length() == 0) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                // Length is checked before content. For example, "abc" shows the minimum-length
                // error; eight spaces pass the length check but trim to empty and show the
                // all-space error. "abcdefgh" hides the error and enables the button unless it
                // equals the stored password.
                if (s.toString().length() < 8) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.minimum_char_required);
                    updatePasswordButton.setEnabled(false);
                } else if (s.toString().trim().length() == 0 && s.toString().length() >= 8) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.all_space_error);
                    updatePasswordButton.setEnabled(false);
                } else {
                    errorView.setVisibility(View.GONE);
                    updatePasswordButton.setEnabled(!passwordEdit.getText().toString().equals(wifiPassword));
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        maskPassword();
    }

    @Override
    public void onStop() {
        super.onStop();
        maskPassword();
        hideKeyboard(passwordEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams) headerTitle.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) updateHeaderTitle.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin += insets.top;

    }

    private void showErrorDialog(String errorTitle, String errorMessage, int resourceId) {
        // Any dialog already open is dismissed first, so at most one error dialog is shown.
        dialogHelper.dismiss();
        dialogHelper.show(errorTitle, errorMessage, resourceId);
    }

    /**
     * Creates a new instance of {@link OlaWifiFragment}
     *
     * @param insets screen insets
     * @param bundle fragment arguments
     * @return OlaWifiFragment
     */
    public static OlaWifiFragment newInstance(ScreenInsets insets, Bundle bundle) {
        OlaWifiFragment fragment = new OlaWifiFragment();
        fragment.insets = insets;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onPasswordUpdated(DriverCancellation passwordUpdatedResponse) {
        updateLoader.setVisibility(View.GONE);
        // The new password is taken from the edit field, not from the response; the response text
        // is used only as the toast message, with a default string when it is null.
        wifiPassword = passwordEdit.getText().toString();
        passwordView.setText(wifiPassword);
        String successMesg = passwordUpdatedResponse.text() != null ?
                passwordUpdatedResponse.text() : getString(R.string.wifi_pwd_updated);
        View toastLayout = getLayoutInflater().inflate(R.layout.new_toast_layout, null);
        TextView toastText = (TextView)toastLayout.findViewById(R.id.toast_text);
        toastText.setText(successMesg);
        Toast toast = new Toast(getContext().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
        // Runs after the loader is hidden, so handleBack closes the update panel instead of
        // ignoring the call.
        handleBack();
    }

    private void onPasswordUpdateFailed(HttpsErrorCodes error) {
        updateLoader.setVisibility(View.GONE);
        // The server's header and text are shown only when both are non-empty; a null error or any
        // empty part falls back to the default Wi-Fi error strings.
        if (error == null || !StringUtils.isNotEmpty(error.getText()) || !StringUtils.isNotEmpty(error.getHeader())) {
            showErrorDialog(getString(R.string.wifi_error_header), getString(R.string.wifi_error_text),
                    R.drawable.icr_failure_dialog_image_shadow);
        } else {
            showErrorDialog(error.getHeader(), error.getText(), R.drawable.icr_failure_dialog_image_shadow);
        }
    }

    private boolean isAllowedChar(char c) {
        return Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || !Character.isLowSurrogate(c);
    }

 }
