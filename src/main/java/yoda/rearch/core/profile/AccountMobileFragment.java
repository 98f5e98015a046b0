/*
 * Lets the user edit their mobile number next to the current dialing code and its country flag,
 * and submits the number through ProfileViewModel2. While a submit runs the loader is shown and
 * back is ignored. An error result opens a dialog, and a result that asks for verification starts
 * MobileVerificationActivity with the entered number and verification id. When that activity
 * finishes, an OK result pops this screen and the entry below it; any other result pops only this
 * screen. The update button follows the text: empty text disables it, and on focus changes it also
 * stays off while the text equals the starting number.
 */
package yoda.rearch.core.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountriesConfig;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.ui.MobileVerificationActivity;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.models.Insets;
import yoda.rearch.models.ProfileUpdateResponse;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.InternationalUtils;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AccountMobileFragment extends AccountDetailsBaseFragment implements BackPressListener, DebounceClickListener {

  public static final String TAG = AccountMobileFragment.class.getSimpleName();

  private View backButton;
  private View headerTitle;
  private View loader;
  private View clearButton;
  private View updateButton;
  private View countryCodeParent;
  private AppCompatTextView errorText;
  private AppCompatTextView countryCodeText;
  private AppCompatEditText mobileEdit;
  private AppCompatImageView flagImage;
  private RequestOptions flagOptions;
  /**
   * Dialing code shown beside the field; it also picks the flag in bindViews and is passed to the
   * verification screen.
   */
  private String defaultDialingCode;
  /**
   * Number loaded from the view model; focus handling compares the field against it to decide
   * whether an update is allowed.
   */
  private String originalMobile;
  private Insets contentPadding = new Insets(0, 0, 0, 0);
  private BottomSheetMessageDialog errorDialog;
  private KeyboardAwarePopupWindow keyboardHelper;
  private ProfileViewModel2 viewModel;
  /**
   * Kept from the latest ProfileUpdateResponse; true means MobileVerificationActivity was started.
   */
  private boolean verificationFlowRequired;

  private void hideKeyboard(final View editText) {
    // Changes the soft-input mode of the whole activity window, not just this fragment, before
    // hiding the keyboard.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    StringUtils.hideKeyboard(editText);
  }

  /**
   * Needs viewModel, which is created in onCreate before onCreateView calls this, because it reads
   * the starting number and dialing code.
   */
  private void bindViews(View view) {
    errorDialog = new BottomSheetMessageDialog(getContext());
    keyboardHelper = new KeyboardAwarePopupWindow(getActivity(), view);
    backButton = view.findViewById(R.id.ad_back);
    headerTitle = view.findViewById(R.id.ad_update_header_title);
    loader = view.findViewById(R.id.ad_update_loader);

    clearButton = view.findViewById(R.id.clear_edit_text);
    updateButton = view.findViewById(R.id.ad_cta_update);
    errorText = view.findViewById(R.id.edit_error);
    countryCodeText = view.findViewById(R.id.country_code);
    mobileEdit = view.findViewById(R.id.mobile_edit);
    flagImage = view.findViewById(R.id.flag_image);

    countryCodeParent = view.findViewById(R.id.country_code_parent);
    // Waits for a layout pass with a non-zero width, then removes itself so the padding is set
    // once. Left padding becomes the code block's width plus a margin, for example 120 + 20 = 140
    // px, so the digits start after the dialing code.
    countryCodeParent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (countryCodeParent.getMeasuredWidth() != 0) {
          countryCodeParent.removeOnLayoutChangeListener(this);
          mobileEdit.setPadding(countryCodeParent.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.dk_margin_10), mobileEdit.getPaddingTop(), mobileEdit.getPaddingRight(), mobileEdit.getPaddingBottom());
        }
      }
    });

    view.<ProgressBar>findViewById(R.id.progressbar).setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3), getResources().getColor(com.razorpay.R.color.white)));

    clearButton.setOnClickListener(this::deBounceOnClick);
    backButton.setOnClickListener(this::deBounceOnClick);
    updateButton.setOnClickListener(this::deBounceOnClick);

    originalMobile = viewModel.getUserPhoneNumber();
    defaultDialingCode = viewModel.getDialingCode();
    countryCodeText.setText(defaultDialingCode);
    // This runs before the TextWatcher is attached, so filling in the starting number does not
    // change the button or error state.
    mobileEdit.setText(originalMobile);

    flagOptions = new RequestOptions().placeholder(com.lorvinor.customer.R.drawable.country_flag_default)
        .error(com.lorvinor.customer.R.drawable.country_flag_default);

    ConfigurationResponse configurationResponse = viewModel.getConfiguration();
    // Uses the first supported country whose dialing code matches; with no config or no match, no
    // image is loaded. Placeholder and error images apply only once a load starts.
    if (configurationResponse != null && configurationResponse.countriesConfig != null && Utils.isListNotEmpty(configurationResponse.countriesConfig.supportedCountriesList)) {
      for (CountriesConfig.CountryPhoneNumberDetail item : configurationResponse.countriesConfig.supportedCountriesList) {
        if (defaultDialingCode != null && defaultDialingCode.equals(item.dialingCode)) {
          String flagUrl = InternationalUtils.getFlagUrl(item.countryCode);
          Glide.with(this).load(flagUrl).apply(flagOptions).into(flagImage);
          break;
        }
      }
    }

    mobileEdit.setOnFocusChangeListener((v, hasFocus) -> onMobileFocusChanged(v, hasFocus));

    mobileEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // On every edit: empty text disables update, shows the empty-number error and hides the
        // clear button. Any non-empty text enables update, even if it equals originalMobile.
        updateButton.setEnabled(s.length() > 0);
        errorText.setVisibility((s.length() == 0) ? View.VISIBLE : View.GONE);
        clearButton.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
        if (s.length() == 0)
          errorText.setText(R.string.empty_mobile_number);
        else
          errorText.setText("");
      }
    });
  }


  /**
   * On gaining focus, update is enabled only for non-empty text that differs from originalMobile;
   * then the cursor moves to the end and the keyboard opens. On losing focus, update can only be
   * turned off, never on.
   */
  private void onMobileFocusChanged(View view, boolean b) {
    if (b) {
      if (TextUtils.isEmpty(mobileEdit.getText()) || mobileEdit.getText().toString().equals(originalMobile)) {
        updateButton.setEnabled(false);
      } else {
        updateButton.setEnabled(true);
      }
      clearButton.setVisibility((mobileEdit.getText().length() == 0) ? View.GONE : View.VISIBLE);
      mobileEdit.setSelection(mobileEdit.getText().length());
      showKeyboardFor(mobileEdit);
    } else {
      if (TextUtils.isEmpty(mobileEdit.getText()) || mobileEdit.getText().toString().equals(originalMobile)) {
        updateButton.setEnabled(false);
      }
      hideKeyboard(mobileEdit);
    }
  }


  @Override
  protected void focusInitialField() {
    // Hook from AccountDetailsBaseFragment; focusing the field runs onMobileFocusChanged, which
    // opens the keyboard.
    mobileEdit.requestFocus();
  }

  private void requestMobileFocus() {
    mobileEdit.requestFocus();
  }

  /**
   * The padding is kept in a field, not in the arguments Bundle, which stays empty.
   */
  public static AccountMobileFragment newInstance(Insets contentPadding) {
    Bundle bundle = new Bundle();
    AccountMobileFragment fragment = new AccountMobileFragment();
    fragment.contentPadding = contentPadding;
    fragment.setArguments(bundle);
    return fragment;
  }

  private void observeViewModel() {
    viewModel.getDetailsLiveData().observe(this, this::onVerificationStarted);
    viewModel.getErrorLiveData().observe(this, this::showUpdateError);
  }

  /**
   * Fallback text depends on the reason: "INVALID_PARAMETERS" gives the update-failed text, and
   * anything else, including no reason, gives the generic one. Only that reason refocuses the
   * field when the dialog closes, so the number can be corrected.
   */
  private void showUpdateError(HttpsErrorCodes error) {
    loader.setVisibility(View.GONE);
    String reason = error.getReason() == null ? "" : error.getReason();
    String text = ObjectsUtils.isNotEmpty(error.getText()) ?
            error.getText()
            : getString("INVALID_PARAMETERS".equals(reason) ? R.string.profile_update_failed_desc : R.string.generic_failure_desc);
    String header = ObjectsUtils.isNotEmpty(error.getHeader()) ?
            error.getHeader()
            : getString(com.razorpay.R.string.failure);
    showErrorDialog(header, text, R.drawable.icr_failure_dialog_image_shadow, "INVALID_PARAMETERS".equals(reason) ? this::requestMobileFocus : null);
  }

  /**
   * The loader is always hidden; when no verification is needed nothing else happens here.
   */
  private void onVerificationStarted(ProfileUpdateResponse response) {
    String verificationId = response.getVerificationId();
    loader.setVisibility(View.GONE);
    verificationFlowRequired = response.getVerificationFlow();
    if (verificationFlowRequired) {
      Intent intent = new Intent(getContext(), MobileVerificationActivity.class);
      intent.putExtra("verification_id", verificationId);
      intent.putExtra("type", "update");
      intent.putExtra("name", viewModel.getUserName());
      // The dialing code is taken from the label and the number from the field as typed, not from
      // the stored originals.
      intent.putExtra("dialing_code", countryCodeText.getText().toString());
      intent.putExtra("mobile", mobileEdit.getText().toString());
      // The result comes back through onActivityResult, which acts on it without checking this
      // request code.
      startActivityForResult(intent, 707);
    }
  }

  private boolean handleBack() {
    // While a submit is running, back is consumed and nothing is popped.
    if (loader.getVisibility() == View.VISIBLE) return true; // explicitly disable back in this state
    if (getFragmentManager() != null) {
      getFragmentManager().popBackStack();
      return true;
    }
    return false;
  }

  private void showErrorDialog(String header, String text, int image, BottomSheetMessageDialog.OnCloseListener errorCloseListener) {
    errorDialog.dismissDialog();
    // The listener is replaced on every call, with null for non-parameter errors.
    errorDialog.setCloseListener(errorCloseListener);
    errorDialog.showOkMessageWithImage(header, text, image);
  }

  private void showKeyboardFor(final View view) {
    // Guard so the keyboard is not shown once the fragment is detached.
    if (isAdded()) {
      keyboardHelper.show();
      StringUtils.showKeyboard(view);
    }
  }

  @Override
  public void deBounceOnClick(View v) {
    switch (v.getId()) {
      case R.id.clear_edit_text: {
        // Clearing the text fires the TextWatcher, which shows the empty-number error and disables
        // update.
        mobileEdit.setText("");
        mobileEdit.requestFocus();
        break;
      }
      case R.id.ad_cta_update: {
        // Clearing focus first runs the focus-loss handler, which hides the keyboard before the
        // loader appears.
        mobileEdit.clearFocus();
        loader.setVisibility(View.VISIBLE);
        viewModel.submitPhoneUpdate(mobileEdit.getText().toString());
        break;
      }
      case R.id.ad_back: {
        handleBack();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      if (resultCode == Activity.RESULT_OK) {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. With three entries at indexes 0 to
        // 2, the name at index 1 is used and entries 1 and 2 are both popped.
        fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1 - 1).getName(), 1);
      } else {
        fm.popBackStack();
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    return handleBack();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(
            new AppContext(getContext()), CacheManager.getInstance(getContext())))
            .get(ProfileViewModel2.class);
    observeViewModel();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_account_mobile, container, false);
    bindViews(v);
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Hides the keyboard and dismisses the popup helper, so neither outlives this view.
    hideKeyboard(mobileEdit);
    keyboardHelper.dismiss();
  }

  @Override
  public void onPause() {
    super.onPause();
    hideKeyboard(mobileEdit);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The inset is added to the layout's top margins of the back button and header, for example 16
    // + 24 = 40 px.
    MarginLayoutParams backParams = (MarginLayoutParams) backButton.getLayoutParams();
    backParams.topMargin = backParams.topMargin + contentPadding.top;
    MarginLayoutParams headerParams = (MarginLayoutParams) headerTitle.getLayoutParams();
    headerParams.topMargin = headerParams.topMargin + contentPadding.top;
  }
}
