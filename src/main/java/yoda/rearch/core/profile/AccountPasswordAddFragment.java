/*
 * Lets the user set a new password typed twice, either as a fresh password or as the second step
 * of a change flow that already holds the old one. Source and old password come from the
 * arguments: when source matches the change-password screen's TAG, submitting calls changePassword
 * with the old password, otherwise submitPasswordUpdate. A single text watcher on both fields
 * keeps the submit button and mismatch error in sync, and a scroll listener gives the back button
 * a white circle and elevation once the content scrolls far enough. Closing the success dialog
 * forces a logout, and in the change flow the default shared preferences are first wiped except
 * for two flags. Back is swallowed while the loader shows, and in the change flow it pops two
 * screens.
 */
package yoda.rearch.core.profile;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DefaultTextWatcher;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.CustomScrollView;
import yoda.rearch.DialogHelper;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AccountPasswordAddFragment extends AccountDetailsBaseFragment implements BackPressListener, DebounceClickListener {
    public static final String TAG = "AccountPasswordAddFragment";
    /**
     * Argument keys; onCreate reads them back so source and old password survive recreation even
     * though newInstance also sets the fields directly.
     */
    private static final String ARG_SOURCE = "source";
    private static final String ARG_OLD_PASSWORD = "old_password";

    private AppCompatEditText passwordEdit;
    private AppCompatEditText rePasswordEdit;
    private AppCompatTextView errorText;
    private AppCompatTextView passwordHint;

    private View backButton;
    private View headerTitle;
    private View updateButton;
    private View loader;
    private View clearPasswordButton;
    private View clearRePasswordButton;
    private CustomScrollView scrollView;

    /**
     * Used as the back button's elevation, in pixels, whenever the circle background is applied.
     */
    private int scrollThreshold;
    /**
     * Doubles as a state flag: null means the plain header, so the scroll-down handler applies the
     * circle only once and the scroll-up handler resets it.
     */
    private Drawable headerBackground;
    /**
     * Holds the title's top coordinate from its first layout with a positive top.
     */
    private int headerBottom;
    private int backButtonBottom;

    private DialogHelper dialog;

    private ProfileViewModel2 viewModel;

    private Insets insets = new Insets(0, 0, 0, 0);
    private KeyboardAwarePopupWindow keyboardHelper;

    private String source;
    private String oldPassword;

    /**
     * Shared by both fields, so it runs after every edit to either one. The mismatch error appears
     * only once the confirm field has text: with six characters in the first field and three in
     * the second, the error shows and submit stays disabled; emptying the second field clears the
     * error.
     */
    TextWatcher passwordWatcher = new DefaultTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
            String pwd = passwordEdit.getText().toString();
            String rePwd = rePasswordEdit.getText().toString();
            if (rePwd.length() > 0) {
                if (!pwd.equals(rePwd)) {
                    showError(getString(R.string.password_match_failed_hint));
                } else {
                    clearError();
                }
            } else {
                clearError();
            }
        }
    };

    /**
     * Submit is enabled only when the first password passes isValidPassword and the confirm field
     * holds exactly the same text.
     */
    private void updateSubmitState() {
        String pwd = passwordEdit.getText().toString();
        String rePwd = rePasswordEdit.getText().toString();
        if (StringUtils.isValidPassword(pwd)) {
            updateButton.setEnabled(pwd.equals(rePwd));
        } else {
            updateButton.setEnabled(false);
        }
    }

    /**
     * Checked again at submit time with explicit non-empty checks, so a stale enabled button
     * cannot send an invalid pair.
     */
    private boolean isFormValid() {
        String pwd = passwordEdit.getText().toString();
        String rePwd = rePasswordEdit.getText().toString();

        if (ObjectsUtils.isNotEmpty(pwd)
                && ObjectsUtils.isNotEmpty(rePwd)
                && StringUtils.isValidPassword(pwd)
                    && pwd.equals(rePwd)) {
            return true;
        }
        return false;
    }

    private void clearError() {
        errorText.setText("");
    }

    private void clearPasswordFocus() {
        hideKeyboard(passwordEdit);
        hideKeyboard(rePasswordEdit);
    }

    /**
     * Clearing focus from both fields fires their focus listeners, so hiding the keyboard can also
     * turn the password hint red.
     */
    private void hideKeyboard(View view) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        passwordEdit.clearFocus();
        rePasswordEdit.clearFocus();

        StringUtils.hideKeyboard(view);
    }

    private void initViews(View view) {
        keyboardHelper = new KeyboardAwarePopupWindow(getActivity(), view);
        dialog = new DialogHelper(getContext());

        backButton = view.findViewById(R.id.ad_back);
        headerTitle = view.findViewById(R.id.ad_update_header_title);
        scrollView = view.findViewById(R.id.password_scroll);
        loader = view.findViewById(R.id.ad_update_loader);
        clearPasswordButton = view.findViewById(R.id.clear_edit_text);
        clearRePasswordButton = view.findViewById(R.id.clear_re_edit_text);
        updateButton = view.findViewById(R.id.ad_cta_update);
        errorText = view.findViewById(R.id.edit_error);
        passwordHint = view.findViewById(R.id.password_hint);
        passwordEdit = view.findViewById(R.id.ad_password_edit);
        rePasswordEdit = view.findViewById(R.id.ad_re_password_edit);

        // The same dimension is reused as the elevation value in the scroll handler.
        scrollThreshold = getResources().getDimensionPixelSize(R.dimen.dk_const_4);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);

        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(
                R.dimen.margin_3),
                getResources().getColor(com.razorpay.R.color.white)));

        clearPasswordButton.setOnClickListener(this::deBounceOnClick);
        clearRePasswordButton.setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        updateButton.setOnClickListener(this::deBounceOnClick);
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));
        rePasswordEdit.setOnFocusChangeListener((v, hasFocus) -> onRePasswordFocusChanged(v, hasFocus));
        passwordEdit.setOnEditorActionListener(this::onEditorAction);

        // Each listener records its position once and removes itself as soon as a positive value
        // appears, so later layouts leave the stored values unchanged.
        headerTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top > 0) {
                    headerBottom = top;
                    headerTitle.removeOnLayoutChangeListener(this);
                }
            }
        });

        backButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > 0) {
                    backButtonBottom = bottom;
                    backButton.removeOnLayoutChangeListener(this);
                }
            }
        });


        scrollView.setScrollChangeListener(new CustomScrollView.ScrollChangeListener() {
            @Override
            public void onScrolledUp(int diff, int oldY) {
                // Resets only at the very top of the scroll, where the view can no longer scroll
                // up.
                if (!scrollView.canScrollVertically(-1)) {
                    ViewCompat.setElevation(backButton, 0);
                    headerBackground = null;
                    backButton.setBackground(headerBackground);

                }
            }

            @Override
            public void onScrolledDown(int diff, int oldY) {
                if (headerBackground == null) {
                    // The circle appears once the scroll passes the gap between the back button's
                    // bottom and the title's top; for a bottom of 120 and a top of 150 the gap is
                    // 30, so any scrollY above 30 applies it. Math.abs makes the order of the two
                    // positions irrelevant.
                    if (scrollView.getScrollY() > Math.abs(backButtonBottom - headerBottom)) {
                        ViewCompat.setElevation(backButton, scrollThreshold);
                        headerBackground = ContextCompat.getDrawable(getContext(), R.drawable.circle_white);
                        backButton.setBackground(headerBackground);
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(passwordWatcher);
        rePasswordEdit.addTextChangedListener(passwordWatcher);

    }

    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            // On blur an invalid password turns the hint red; on focus it returns to the grey
            // style. The text is the same in both cases and only its style changes.
            if (!StringUtils.isValidPassword(passwordEdit.getText().toString())) {
                passwordHint.setTextAppearance(getContext(), R.style.body_regular_14_red);
                passwordHint.setText(R.string.min_six_chars);
            }
        } else {
            showKeyboard(passwordEdit);
            passwordHint.setTextAppearance(getContext(), R.style.body_regular_14_black_54);
            passwordHint.setText(R.string.min_six_chars);
        }
    }

    private void onRePasswordFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Brings the error line's bottom edge into view when the confirm field is focused.
            scrollView.smoothScrollTo(0, errorText.getBottom());
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Moves focus to the confirm field only when it is empty. Returning false leaves the
        // default IME action handling in place.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (TextUtils.isEmpty(rePasswordEdit.getText())) {
                rePasswordEdit.requestFocus();
            }
        }
        return false;
    }

    /**
     * Successful submission always ends with a forced logout once the dialog closes.
     */
    private void onSuccessDialogDismissed() {
        logout();
    }

    public static AccountPasswordAddFragment newInstance(Insets insets, String source,
                                                         String oldPassword) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        args.putString(ARG_OLD_PASSWORD, oldPassword);
        AccountPasswordAddFragment fragment = new AccountPasswordAddFragment();
        // Insets are kept only in the field, not in the Bundle.
        fragment.insets = insets;
        fragment.source = source;
        fragment.oldPassword = oldPassword;
        fragment.setArguments(args);
        return fragment;
    }

    private void observeViewModel() {
        viewModel.getPasswordChangeLiveData().observe(this, response -> showUpdateSuccess(response));
        viewModel.getErrorLiveData().observe(this, error -> showUpdateError(error));
    }

    private void showUpdateError(HttpsErrorCodes errorCodes) {
        loader.setVisibility(View.GONE);
        // Server text and header win when present; otherwise the generic failure message and the
        // failure title are used.
        String text = ObjectsUtils.isNotEmpty(errorCodes.getText())
                ? errorCodes.getText()
                : getString(R.string.generic_failure_desc);
        String header = ObjectsUtils.isNotEmpty(errorCodes.getHeader())
                ? errorCodes.getHeader()
                : getString(com.razorpay.R.string.failure);

        showDialog(header, text, R.drawable.icr_failure_dialog_image_shadow, null);
    }

    private void showUpdateSuccess(BasicResponse2 response) {
        loader.setVisibility(View.GONE);
        String header = ObjectsUtils.isNotEmpty(response.getHeader())
                ? response.getHeader()
                : getString(com.razorpay.R.string.success);
        String message = ObjectsUtils.isNotEmpty(response.getText())
                ? response.getText()
                : getString(R.string.profile_update_successful_desc);

        // The dialog is shown first, with logout attached to its close, before the preferences
        // below are touched.
        showDialog(header,
                message,
                R.drawable.icr_success_dialog_image_shadow,
                () -> onSuccessDialogDismissed());

        // After a password change the stored preferences are reset
        if (AccountPasswordChangeFragment.TAG.equalsIgnoreCase(source)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            // Wipes every default preference, then writes back the two install flags; apply
            // commits asynchronously.
            editor.clear();
            editor.putBoolean("carousel shown", true);
            editor.putBoolean("is_new_install", false);
            editor.apply();
        }
    }

    private boolean goBack() {
        if (loader.getVisibility() == View.VISIBLE) {
            return true;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // The entry at count minus two is the one just below the top; popping it by name
            // inclusively removes it and everything above. With three entries, index 1 is popped
            // inclusively and only index 0 remains.
            if (AccountPasswordChangeFragment.TAG.equals(source)) {
               // Pops the change-password screen together with this one
               FragmentManager.BackStackEntry entry =
                       fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
               fm.popBackStack(entry.getName(),
                       FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fm.popBackStack();
            }
            return true;
        } else {
            return false;
        }
    }

    private void showDialog(String title, String message, int drawable,
                            DialogHelper.OnCloseListener listener) {
        dialog.dismissDialog();
        dialog.setCloseListener(listener);
        dialog.showOkMessageWithImage(title, message, drawable);
    }

    private void showError(String s) {
        errorText.setText(s);
    }

    private void showKeyboard(View view) {
        if (isAdded()) {
            keyboardHelper.show();
            StringUtils.showKeyboard(view);
        }
    }

    private void logout() {
        ForceLogoutCommand command = new ForceLogoutCommand();
        command.execute(getActivity());
    }

    @Override
    protected void focusInitialField() {
        passwordEdit.requestFocus();
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            // Both clear buttons open the keyboard, empty their field (which runs the shared
            // watcher) and refocus it.
            case R.id.clear_edit_text: {
                showKeyboard(passwordEdit);
                passwordEdit.setText("");
                passwordEdit.requestFocus();
            }
            break;
            case R.id.clear_re_edit_text: {
                showKeyboard(rePasswordEdit);
                rePasswordEdit.setText("");
                rePasswordEdit.requestFocus();
            }
            break;
            case R.id.ad_back: {
                goBack();
            }
            break;
            case R.id.ad_cta_update: {
                // Clearing focus first lets the password hint refresh. If the form is invalid
                // nothing is sent and the loader stays hidden.
                clearError();
                clearPasswordFocus();
                if (isFormValid()) {
                    loader.setVisibility(View.VISIBLE);
                    // In the change flow the request is sent only when an old password exists. The
                    // confirm field's text is the new password and equals the first field because
                    // isFormValid checked it.
                    if (AccountPasswordChangeFragment.TAG.equalsIgnoreCase(source)) {
                        if (oldPassword != null) {
                            viewModel.changePassword(oldPassword, rePasswordEdit.getText().toString());
                        }
                    } else {
                        viewModel.submitPasswordUpdate(rePasswordEdit.getText().toString());
                    }
                }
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
        // Overwrites the fields with the argument values; after recreation these are the only
        // source of source and oldPassword.
        Bundle args = getArguments();
        if (args != null) {
            source = args.getString(ARG_SOURCE);
            oldPassword = args.getString(ARG_OLD_PASSWORD);
        }
        viewModel = ViewModelProviders.of(
                this,
                new AltProfileViewModelFactory(new AppContext(getContext()), CacheManager.getInstance(getContext())))
                .get(ProfileViewModel2.class);

        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_add_password, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are unfocused before the keyboard popup helper for this view is dismissed.
        hideKeyboard(passwordEdit);
        hideKeyboard(rePasswordEdit);
        keyboardHelper.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button and title are pushed down by the top inset on each fresh inflation.
        ViewGroup.MarginLayoutParams backMarginLayoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        backMarginLayoutParams.topMargin += insets.top;
        ViewGroup.MarginLayoutParams titleMarginLayoutParams = (ViewGroup.MarginLayoutParams) headerTitle.getLayoutParams();
        titleMarginLayoutParams.topMargin += insets.top;
    }

}
