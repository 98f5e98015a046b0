/*
 * Lets the user change their email address. initViews reads the starting values from the arguments
 * and validates the text as it is typed, so Update is enabled only for a non-empty, well-formed
 * address. Pressing Update shows the loader and submits through ProfileViewModel2. On success the
 * screen either opens the verify-email screen, if the starting email was verified, or writes the
 * new address into the caller fragment's arguments and pops back. An error hides the loader and
 * shows a bottom-sheet dialog, and back navigation is blocked while the loader is visible.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Screen for editing the user's email. The starting email, the verified flag, the insets and
 * callerTag come from the arguments.
 */
public class AccountAddEmailFragment extends AccountDetailsBaseFragment implements BackPressListener, DebounceClickListener {
    /**
     * These keys are shared by newInstance and initViews, and EMAIL_KEY is also used to write the
     * new address into the caller's arguments.
     */
    private static final String EMAIL_KEY = "EMAIL";
    private static final String IS_EMAIL_VERIFIED = "IS_EMAIL_VERIFIED";
    private static final String INSETS_KEY = "INSETS";
    private static final String CALLER_KEY = "CALLER";

    /**
     * Also passed as the caller tag when the verify-email screen is opened.
     */
    public static final String TAG = AccountAddEmailFragment.class.getSimpleName();

    private View backButton;
    private View headerTitle;
    private View loader;
    private View clearButton;
    private View updateButton;
    private AppCompatEditText emailEdit;
    private AppCompatTextView emailError;

    private BottomSheetMessageDialog dialogHelper;
    private KeyboardAwarePopupWindow inputHelper;

    private ProfileViewModel2 viewModel;

    /**
     * Focus changes keep Update disabled while the text still equals this starting address.
     */
    private String originalEmail;
    /**
     * Zero insets until initViews reads the ones newInstance put in the arguments. onViewCreated
     * adds insets.top to the header margins.
     */
    private Insets insets = new Insets(0, 0, 0, 0);
    private String callerTag;
    /**
     * Decides which success path onEmailUpdated takes.
     */
    private boolean emailVerified;

    public AccountAddEmailFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAIDUtils.refreshGaid(getContext().getApplicationContext());
        // The view model is scoped to this fragment, and its observers are registered in onCreate
        // with the fragment as owner.
        viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(new AppContext(getContext()), CacheManager.getInstance(getContext())))
                .get(ProfileViewModel2.class);
        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_add_email, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams)backButton.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams)backButton.getLayoutParams()).topMargin + insets.top ;
        ((ViewGroup.MarginLayoutParams)headerTitle.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams)headerTitle.getLayoutParams()).topMargin + insets.top ;
    }

    private void initViews(View root) {
        // The arguments are read without a null check, and the int array is unpacked as left, top,
        // right, bottom, the order newInstance packs it in.
        originalEmail = getArguments().getString(EMAIL_KEY);
        emailVerified = getArguments().getBoolean(IS_EMAIL_VERIFIED);
        int[] padding = getArguments().getIntArray(INSETS_KEY);
        insets = new Insets(padding[0], padding[1], padding[2], padding[3]);
        callerTag = getArguments().getString(CALLER_KEY);
        dialogHelper = new BottomSheetMessageDialog(getContext());
        inputHelper = new KeyboardAwarePopupWindow(getActivity(), root);
        backButton = root.findViewById(R.id.ad_back);
        headerTitle = root.findViewById(R.id.ad_update_header_title);
        loader = root.findViewById(R.id.ad_update_loader);
        clearButton = root.findViewById(R.id.clear_edit_text);
        updateButton = root.findViewById(R.id.ad_cta_update);
        emailError = root.findViewById(R.id.edit_error);
        emailEdit = root.findViewById(R.id.email_edit);
        // The TextWatcher is added after this setText, so the starting email isn't validated here,
        // and Update's first state comes from the layout and onEmailFocusChanged.
        emailEdit.setText(originalEmail);

        ProgressBar progressView = root.findViewById(R.id.progressbar);
        BouncingDotsDrawable dotsDrawable = new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3), getResources().getColor(com.razorpay.R.color.white));
        progressView.setIndeterminateDrawable(dotsDrawable);
        clearButton.setOnClickListener(this::deBounceOnClick);
        backButton.setOnClickListener(this::deBounceOnClick);
        updateButton.setOnClickListener(this::deBounceOnClick);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear button, shows the empty error and disables Update.
                // Non-empty text shows the clear button, and Update follows isValidEmail. The
                // watcher doesn't compare with originalEmail, so retyping the starting address
                // enables Update if it is valid.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    emailError.setText(R.string.empty_email_id);
                    emailError.setVisibility(View.VISIBLE);
                    updateButton.setEnabled(false);
                } else {
                    if (StringUtils.isValidEmail(s.toString())) {
                        emailError.setVisibility(View.GONE);
                        updateButton.setEnabled(true);
                    } else {
                        emailError.setText(R.string.invalid_email_id);
                        emailError.setVisibility(View.VISIBLE);
                        updateButton.setEnabled(false);
                    }
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        emailEdit.setOnFocusChangeListener((view, b) -> onEmailFocusChanged(view, b));
    }

    private void hideKeyboard(View view) {
        // Switches the window to ADJUST_NOTHING before hiding the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StringUtils.hideKeyboard(view);
    }

    private void onEmailFocusChanged(View view, boolean gainedFocus) {
        if (gainedFocus) {
            if (TextUtils.isEmpty(emailEdit.getText())
                    || emailEdit.getText().toString().equals(originalEmail)) {
                updateButton.setEnabled(false);
            } else {
                updateButton.setEnabled(true);
            }

            clearButton.setVisibility(emailEdit.getText().length() == 0 ? View.GONE : View.VISIBLE);
            // Puts the cursor after the last character.
            emailEdit.setSelection(emailEdit.getText().length());
            showKeyboard(emailEdit);
        } else {
            // Losing focus can only disable Update, never enable it.
            if (TextUtils.isEmpty(emailEdit.getText())
                    || emailEdit.getText().toString().equals(originalEmail)) {
                updateButton.setEnabled(false);
            }
            hideKeyboard(emailEdit);
        }
    }

    /**
     * The email, verified flag, insets and caller go into the arguments, so a screen the system
     * recreates keeps them.
     */
    public static AccountAddEmailFragment newInstance(Insets insets,
                                                             String email,
                                                             boolean isEmailVerified,
                                                             String caller) {
        Bundle args = new Bundle();
        args.putString(EMAIL_KEY, email);
        args.putBoolean(IS_EMAIL_VERIFIED, isEmailVerified);
        // Insets are packed as left, top, right, bottom, the order initViews unpacks.
        args.putIntArray(INSETS_KEY, new int[]{insets.left, insets.top, insets.right, insets.bottom});
        args.putString(CALLER_KEY, caller);

        AccountAddEmailFragment fragment = new AccountAddEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeViewModel() {
        // The verify-link result drives the success path, and any error from the view model goes
        // to showError.
        viewModel.getVerifyLinkLiveData().observe(this, this::onEmailUpdated);
        viewModel.getErrorLiveData().observe(this, this::showError);
    }

    private void showError(HttpsErrorCodes errorCodes) {
        // Hiding the loader first lets goBack pop again after a failure. An empty header or text
        // falls back to the generic failure strings.
        loader.setVisibility(View.GONE);

        String text = ObjectsUtils.isNotEmpty(errorCodes.getText()) ?
                errorCodes.getText() :
                getString(R.string.generic_failure_desc);

        showErrorDialog(ObjectsUtils.isNotEmpty(errorCodes.getHeader()) ?
                        errorCodes.getHeader() :
                        getString(com.razorpay.R.string.failure),
                text,
                R.drawable.icr_failure_dialog_image_shadow,
                null);
    }

    private void onEmailUpdated(BasicResponse2 response) {
        loader.setVisibility(View.GONE);
        // A verified starting email leads to the verify screen for the new address. It replaces
        // container_sub_panel and goes on the back stack, with TAG as its caller.
        if (emailVerified) {
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction()
                    .replace(R.id.container_sub_panel, AccountVerifyEmailFragment.newInstance(insets, emailEdit.getText().toString(), TAG), AccountVerifyEmailFragment.TAG)
                    .addToBackStack(AccountVerifyEmailFragment.TAG)
                    .commit();
        } else {
            FragmentManager manager = getFragmentManager();
            // When the caller fragment is found by its tag, the new address is written into its
            // arguments under EMAIL_KEY before this screen pops.
            if(callerTag != null) {
                Fragment fragment = manager.findFragmentByTag(callerTag);
                if (fragment != null) {
                    fragment.getArguments().putString(EMAIL_KEY, emailEdit.getText().toString());
                }
            }
        goBack();
        }
    }

    private boolean goBack() {
        // Reports the back press as handled without popping while a request is in flight. It
        // returns false only when there is no fragment manager.
        if (loader.getVisibility() == View.VISIBLE) {
            return true;
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void showErrorDialog(String header,
                                 String text,
                                 int imageId,
                                 BottomSheetMessageDialog.OnCloseListener closeListener) {
        // Closes any open dialog before showing the next one, and showError passes a null close
        // listener.
        dialogHelper.dismissDialog();
        dialogHelper.setCloseListener(closeListener);
        dialogHelper.showOkMessageWithImage(header, text, imageId);
    }

    private void showKeyboard(View view) {
        // Guards against showing the keyboard after the fragment is detached.
        if (isAdded()) {
            inputHelper.show();
            StringUtils.showKeyboard(view);
        }
    }

    @Override
    protected void focusInitialField() {
        emailEdit.requestFocus();
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.ad_back:
                goBack();
                break;
            case R.id.ad_cta_update:
                // The loader goes on before submitting, which blocks goBack until an observer
                // hides it.
                loader.setVisibility(View.VISIBLE);
                viewModel.submitEmailUpdate(emailEdit.getText().toString());
                break;
            case R.id.clear_edit_text:
                // Clearing fires the watcher's empty branch. If the field lacks focus, the focus
                // listener then shows the keyboard.
                emailEdit.setText("");
                if(emailEdit.hasFocus()) {
                    showKeyboard(emailEdit);
                } else {
                    emailEdit.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return goBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard and closes the popup window along with the view.
        hideKeyboard(emailEdit);
        inputHelper.dismiss();
    }
}
