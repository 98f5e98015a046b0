/*
 * Lets the user edit their display name and submit it through the shared profile view model,
 * showing a loader while the request runs and a result dialog afterwards. onCreate builds the view
 * model and subscribes to its success and error streams, onCreateView wires the views, and
 * onViewCreated pushes the back button and title down by the top inset. Typing drives the update
 * button, the clear button and the empty-name error; tapping update hides the keyboard, shows the
 * loader and submits the text. A success records the new name and pops the screen once its dialog
 * closes, and back presses are swallowed while the loader is visible.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.DialogHelper;
import yoda.rearch.models.Insets;
import yoda.rearch.models.ProfileUpdateResponse;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AccountNameFragment extends AccountDetailsBaseFragment implements BackPressListener, DebounceClickListener {
    public static final String TAG = "AccountNameFragment";

    private View backButton;
    private View headerTitle;
    private AppCompatEditText nameEdit;
    private AppCompatTextView errorText;
    private View updateButton;
    private View loader;
    private View clearButton;

    private DialogHelper dialog;

    private ProfileViewModel2 viewModel;

    /**
     * Starts at zero so onViewCreated can add insets.top even when the fragment was not built
     * through newInstance.
     */
    private Insets insets = new Insets(0, 0, 0, 0);
    private KeyboardAwarePopupWindow keyboardHelper;
    /**
     * Name as loaded when the views were built; the focus handler compares the field against it so
     * an unchanged name leaves the update button disabled.
     */
    private String originalName;

    /**
     * Switching the window to SOFT_INPUT_ADJUST_NOTHING first keeps the layout from being resized
     * while the keyboard is dismissed.
     */
    private void hideKeyboard(View view) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        StringUtils.hideKeyboard(view);
    }

    private void initViews(View view) {
        originalName = viewModel.getDisplayName();

        dialog = new DialogHelper(getContext());
        keyboardHelper = new KeyboardAwarePopupWindow(getActivity(), view);

        backButton = view.findViewById(R.id.ad_back);
        headerTitle = view.findViewById(R.id.ad_update_header_title);
        loader = view.findViewById(R.id.ad_update_loader);
        clearButton = view.findViewById(R.id.clear_edit_text);
        updateButton = view.findViewById(R.id.ad_cta_update);
        nameEdit = view.findViewById(R.id.ad_name_edit);
        errorText = view.findViewById(R.id.edit_error);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);

        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(
                R.dimen.margin_3),
                getResources().getColor(com.razorpay.R.color.white)));

        clearButton.setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        updateButton.setOnClickListener(this::deBounceOnClick);
        // The text is set before the watcher below is attached, so this initial value does not run
        // its button and error updates.
        nameEdit.setText(originalName);
        // The focus handler, not the watcher, is the only place that checks the text against
        // originalName.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button here, even text equal to originalName.
                // Clearing the field to zero characters shows empty_name_error, hides the clear
                // button and disables update; typing one character reverses all three.
                updateButton.setEnabled(s.length() > 0);

                errorText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                if (s.length() == 0) {
                    errorText.setText(R.string.empty_name_error);
                } else {
                    errorText.setText("");
                }
            }
        });
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the button is enabled only for non-empty text that differs from
            // originalName; the cursor then moves to the end and the keyboard opens.
            if (TextUtils.isEmpty(nameEdit.getText()) || nameEdit.getText().toString().equals(originalName)) {
                updateButton.setEnabled(false);
            } else {
                updateButton.setEnabled(true);
            }

            clearButton.setVisibility(nameEdit.getText().length() == 0 ? View.GONE : View.VISIBLE);
            nameEdit.setSelection(nameEdit.getText().length());
            showKeyboard(nameEdit);
        } else {
            // Losing focus can only disable the button, never enable it.
            if (TextUtils.isEmpty(nameEdit.getText()) || nameEdit.getText().toString().equals(originalName)) {
                updateButton.setEnabled(false);
            }
            hideKeyboard(nameEdit);
        }
    }

    private void onSuccessDialogDismissed() {
        goBack();
    }

    /**
     * Insets are kept in a field, not in the Bundle, so the arguments stay empty.
     */
    public static AccountNameFragment newInstance(Insets insets) {
        Bundle args = new Bundle();
        AccountNameFragment fragment = new AccountNameFragment();
        fragment.insets = insets;
        fragment.setArguments(args);
        return fragment;
    }

    private void observeViewModel() {
        // Observers use the fragment as lifecycle owner and are registered once per instance from
        // onCreate.
        viewModel.getDetailsLiveData().observe(this, response -> showUpdateSuccess(response));
        viewModel.getErrorLiveData().observe(this, errorCodes -> showUpdateError(errorCodes));
    }

    private void showUpdateError(HttpsErrorCodes errorCodes) {
        loader.setVisibility(View.GONE);
        // Message precedence is the server text, then profile_update_failed_desc for the
        // INVALID_PARAMETERS reason, then the generic failure text; a null reason takes the
        // generic branch.
        String key = errorCodes.getReason() == null ? "" : errorCodes.getReason();
        String text;
        if (ObjectsUtils.isNotEmpty(errorCodes.getText())) {
            text = errorCodes.getText();
        } else {
            if ("INVALID_PARAMETERS".equals(key)) {
                text = getString(R.string.profile_update_failed_desc);
            } else {
                text = getString(R.string.generic_failure_desc);
            }
        }
        String header = ObjectsUtils.isNotEmpty(errorCodes.getHeader())
                ? errorCodes.getHeader()
                : getString(com.razorpay.R.string.failure);
        // No close listener is passed, so the screen stays open after a failure.
        showDialog(header, text, R.drawable.icr_failure_dialog_image_shadow, null);
    }

    private void showUpdateSuccess(ProfileUpdateResponse response) {
        loader.setVisibility(View.GONE);
        // The name is recorded in the view model only after the server confirms, taken from the
        // field's current text.
        viewModel.updateName(nameEdit.getText().toString());
        String message = response.getText();
        // Only a null text falls back to the default message.
        if (message == null) {
            message = getString(R.string.profile_update_successful_desc);
        }
        showDialog(getString(com.razorpay.R.string.success),
                message,
                R.drawable.icr_success_dialog_image_shadow,
                () -> onSuccessDialogDismissed());
    }

    private boolean goBack() {
        // A visible loader means a request is in flight; returning true consumes the back press
        // without leaving.
        if (loader.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    private void showDialog(String title,
                            String message, int drawable, DialogHelper.OnCloseListener listener) {
        // Any open dialog is dismissed first and the close listener replaced on every call, so a
        // failure dialog carries no navigation.
        dialog.dismissDialog();
        dialog.setCloseListener(listener);
        dialog.showOkMessageWithImage(title, message, drawable);
    }

    private void showKeyboard(View view) {
        // Skips the keyboard when the fragment is detached.
        if (isAdded()) {
            keyboardHelper.show();
            StringUtils.showKeyboard(view);
        }
    }

    @Override
    protected void focusInitialField() {
        nameEdit.requestFocus();
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.clear_edit_text: {
                // Emptying the text runs the watcher, which shows the empty-name error and
                // disables update. An already focused field gets no focus event, so the keyboard
                // is opened directly; otherwise requestFocus runs onFocusChanged, which opens it.
                nameEdit.setText("");
                if (nameEdit.hasFocus()) {
                    showKeyboard(nameEdit);
                } else {
                    nameEdit.requestFocus();
                }
            }
            break;
            case R.id.ad_back: {
                goBack();
            }
            break;
            case R.id.ad_cta_update: {
                hideKeyboard(nameEdit);
                // The loader is shown before submitting, which also blocks goBack until a result
                // arrives.
                loader.setVisibility(View.VISIBLE);
                viewModel.submitNameUpdate(nameEdit.getText().toString());
            }
            break;
            default: {

            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and built by the factory from an app context
        // and the cache manager.
        viewModel = ViewModelProviders.of(
                this,
                new AltProfileViewModelFactory(new AppContext(getContext()), CacheManager.getInstance(getContext())))
                .get(ProfileViewModel2.class);

        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_name, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard and dismisses the popup helper created for this view.
        hideKeyboard(nameEdit);
        keyboardHelper.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each fresh inflation starts from the layout's margins, so adding insets.top here happens
        // once per view.
        ViewGroup.MarginLayoutParams backMarginLayoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        backMarginLayoutParams.topMargin += insets.top;
        ViewGroup.MarginLayoutParams titleMarginLayoutParams = (ViewGroup.MarginLayoutParams) headerTitle.getLayoutParams();
        titleMarginLayoutParams.topMargin += insets.top;
    }
}
