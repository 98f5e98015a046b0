/*
 * Shows the signed-in user's name, mobile number, email and password as tappable rows, and opens
 * an edit screen for whichever row is tapped. The profile is read once from DataManager when the
 * view is built, and bindUserDetails fills every row from that object. Binding reruns on resume,
 * when ProfileViewModel2 publishes a profile, and whenever the child back stack changes. After an
 * email row tap, the next onResume shows the shimmer loader and calls the view model instead of
 * rebinding at once; the loader also blocks back until a profile or error arrives.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.BackPressListener;
import com.squareup.phrase.Phrase;

import java.util.List;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.ExtendedPasswordTransformationMethod;
import yoda.rearch.models.Insets;
import yoda.rearch.navigation.core.NavigatorWrapper;
import yoda.rearch.navigation.core.model.NavOptions;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Tapped rows and the back button all go through deBounceOnClick, and the host reaches handleBack
 * through onBackPressed.
 */
public class AccountDetailsFragment extends Fragment implements DebounceClickListener, BackPressListener {
  public static final String TAG = AccountDetailsFragment.class.getSimpleName();
  private ProfileViewModel2 viewModel;
  private View backButton;
  private View headerTitle;
  private View phoneLayout;
  private View nameLayout;
  private View emailLayout;
  private View loaderView;
  private View passwordLayout;
  private TextView emailTitle;
  private TextView emailSubtitle;
  private TextView phoneTitle;
  private TextView nameTitle;
  private TextView passwordTitle;
  private TextView passwordSubtitle;
  private BottomSheetMessageDialog errorDialog;
  /**
   * Top inset supplied by newInstance; only its top value is used, added to the header margins in
   * onViewCreated.
   */
  private Insets contentPadding = new Insets(0, 0, 0, 0);
  private UserProfile userInfo;
  /**
   * Set by an email row tap and consumed by the next onResume, so a single trip to an email screen
   * triggers a single reload.
   */
  private boolean awaitingEmailResult;
  /**
   * Set only by newInstance, so an instance created any other way ignores row taps in navigateTo.
   */
  private NavigatorWrapper navigator;

  /**
   * Returns the text with one space between each pair of characters, so a screen reader reads a
   * number digit by digit: "123" becomes "1 2 3".
   */
  private static String spaceOutChars(String text) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    int length = text.length();
    while (i < length) {
      char c = text.charAt(i);
      sb.append(c).append(" ");
      ++i;
    }

    // Each character was appended with a trailing space, so the last one is removed here to avoid
    // ending on a space.
    sb.deleteCharAt(sb.length() - 1);

    return sb.toString();
  }

  /**
   * Must run before any binding or back handling, since bindUserDetails, showError and handleBack
   * all use the views found here.
   */
  private void initViews(View view) {
    backButton = view.findViewById(R.id.ad_back);
    headerTitle = view.findViewById(R.id.ad_header_title);
    errorDialog = new BottomSheetMessageDialog(getContext());

    loaderView = view.findViewById(R.id.shimmer_loader);

    // Read once per view; every later bindUserDetails call reuses this same object.
    userInfo = DataManager.getInstance(getActivity()).getUserInfo();

    nameLayout = view.findViewById(R.id.name_layout);
    nameTitle = nameLayout.findViewById(com.razorpay.R.id.title);
    AppCompatTextView nameSubtitle = nameLayout.findViewById(R.id.sub_title);
    nameSubtitle.setText(getString(com.razorpay.R.string.name));

    phoneLayout = view.findViewById(R.id.phone_layout);
    phoneTitle = phoneLayout.findViewById(com.razorpay.R.id.title);
    AppCompatTextView phoneSubtitle = phoneLayout.findViewById(R.id.sub_title);
    phoneSubtitle.setText(getString(R.string.mobile));

    emailLayout = view.findViewById(R.id.email_layout);
    emailTitle = emailLayout.findViewById(com.razorpay.R.id.title);
    emailSubtitle = emailLayout.findViewById(R.id.sub_title);
    emailSubtitle.setText(getString(R.string.email));

    passwordLayout = view.findViewById(R.id.password_layout);
    passwordTitle = passwordLayout.findViewById(com.razorpay.R.id.title);
    passwordSubtitle = passwordLayout.findViewById(R.id.sub_title);
    passwordSubtitle.setText(getString(R.string.password));

    nameLayout.setOnClickListener(this);
    phoneLayout.setOnClickListener(this);
    emailLayout.setOnClickListener(this);
    passwordLayout.setOnClickListener(this);
    // The rows pass this fragment as the listener, while the back button uses a method reference
    // to the same deBounceOnClick.
    backButton.setOnClickListener(this::deBounceOnClick);
    getChildFragmentManager().addOnBackStackChangedListener(() -> {
        onBackStackChanged();
    });

    // Only name and phone get a description here; email and password get theirs in
    // bindUserDetails, and only in their verified or set state.
    AccessibilityUtils.setAccessibilityDescriptionRes(nameLayout, R.string.acc_update);
    AccessibilityUtils.setAccessibilityDescriptionRes(phoneLayout, R.string.acc_update);
  }

    private void onBackStackChanged() {
        bindUserDetails();
    }


  /**
   * Silently does nothing when navigator is null; both animations slide horizontally, in on entry
   * and back out on pop.
   */
  private void navigateTo(Fragment fragment, String tag) {
    if (navigator != null) {
      NavOptions options = new NavOptions.Builder()
          .setEnterAnim(R.anim.slide_in_right_to_left_no_alpha)
          .setPopExitAnim(R.anim.slide_out_left_to_right_no_alpha)
          .build();
      navigator.navigateToFragment(fragment, tag, options);
    }
  }

  /**
   * Padding and navigator are kept in fields, not in the arguments Bundle, which stays empty.
   */
  public static AccountDetailsFragment newInstance(Insets contentPadding, NavigatorWrapper navigator) {
    Bundle bundle = new Bundle();
    AccountDetailsFragment fragment = new AccountDetailsFragment();
    fragment.contentPadding = contentPadding;
    fragment.setArguments(bundle);
    fragment.navigator = navigator;
    return fragment;
  }

  private void observeViewModel() {
    // Observers are bound to this fragment's lifecycle, so callbacks arrive only while it is at
    // least started, by which time onCreateView has set loaderView.
    viewModel.getProfileLiveData().observe(this, this::onProfileLoaded);
    viewModel.getErrorLiveData().observe(this, this::showError);
  }

  private void showError(HttpsErrorCodes error) {
    loaderView.setVisibility(View.GONE);
    // The server's header and text are shown only when both are non-empty; a null error or either
    // part missing falls back to the generic connection strings.
    if (error == null || !ObjectsUtils.isNotEmpty(error.getText()) || !ObjectsUtils.isNotEmpty(error.getHeader())) {
      showDialog(getString(R.string.wifi_error_header), getString(R.string.wifi_error_text), R.drawable.icr_failure_dialog_image_shadow);
    } else {
      showDialog(error.getHeader(), error.getText(), R.drawable.icr_failure_dialog_image_shadow);
    }
  }

  /**
   * The response argument is not read; binding uses the userInfo captured in initViews.
   */
  private void onProfileLoaded(ProfileDetailsResponse response) {
    bindUserDetails();
  }

  private boolean handleBack() {
    // While the loader is visible, back is consumed and nothing is popped.
    if (loaderView.getVisibility() == View.VISIBLE) return true; // explicitly disable back in this state
    // With child entries present, the first child that is a BackPressListener decides; if none is,
    // false is returned. With no child entries, this fragment's own manager is popped.
    if (getChildFragmentManager() != null && getChildFragmentManager().getBackStackEntryCount() > 0) {
      List<Fragment> fragments = getChildFragmentManager().getFragments();
      for (Fragment f : fragments) {
        if (f instanceof BackPressListener) {
          return ((BackPressListener) f).onBackPressed();
        }
      }
    } else if (getFragmentManager() != null) {
      getFragmentManager().popBackStack();
      return true;
    }
    return false;
  }

  private void showDialog(String header, String text, int image) {
    // Dismissing first keeps at most one error sheet on screen.
    errorDialog.dismissDialog();
    errorDialog.showOkMessageWithImage(header, text, image);
  }

  private void bindUserDetails() {
    loaderView.setVisibility(View.GONE);
    if (ObjectsUtils.isNonNull(userInfo)) {
      nameTitle.setText(userInfo.getName());
      // A missing dialing code becomes an empty string, so the formatted number then starts with
      // just the phone number.
      String dialingCode = userInfo.getDialingCode() != null ? userInfo.getDialingCode() : "";
      phoneTitle.setText(Phrase.from(getString(R.string.user_number))
              .put("arg_one", dialingCode)
              .put("arg_two", userInfo.getPhoneNumber())
              .format());
      // spaceOutChars is to set content description at the time of each char
      phoneTitle.setContentDescription(spaceOutChars(phoneTitle.getText().toString()));
      // Email state is picked in priority order: a pending temp email, then no email, then an
      // unverified login email, then verified. Only the first and third show the red verify
      // prompt.
      if (Utils.isStringNotEmpty(userInfo.getTempEmail())) {
        emailSubtitle.setText(R.string.verify_email_text);
        emailSubtitle.setTextAppearance(getContext(), R.style.body_regular_14_red);
        emailSubtitle.setVisibility(View.VISIBLE);
        emailTitle.setText(userInfo.getTempEmail());
      } else if (!userInfo.hasEmail()) {
        emailTitle.setText(R.string.update_email_text);
        emailSubtitle.setVisibility(View.GONE);
        emailSubtitle.setText(R.string.empty);
      } else if (!userInfo.isEmailVerified()) {
        emailSubtitle.setText(R.string.verify_email_text);
        emailSubtitle.setTextAppearance(getContext(), R.style.body_regular_14_red);
        emailSubtitle.setVisibility(View.VISIBLE);
        emailTitle.setText(userInfo.getUserLoginEmail());
      } else {
        emailSubtitle.setText(R.string.email);
        emailSubtitle.setTextAppearance(getContext(), R.style.body_regular_14_black_54);
        emailSubtitle.setVisibility(View.VISIBLE);
        emailTitle.setText(userInfo.getUserLoginEmail());
        AccessibilityUtils.setAccessibilityDescriptionRes(emailLayout, R.string.update);
      }

      // When a password is already set, the row shows a placeholder under a password input type
      // and transformation, so it appears masked.
      if (userInfo.isPasswordSetUpNeeded()) {
        passwordTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordTitle.setText(R.string.set_password);
        passwordSubtitle.setVisibility(View.GONE);
        passwordSubtitle.setText(R.string.empty);
      } else {
        passwordTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordSubtitle.setText(R.string.password);
        passwordSubtitle.setVisibility(View.VISIBLE);
        passwordTitle.setTransformationMethod(new ExtendedPasswordTransformationMethod());
        passwordTitle.setText(R.string.dummy_password);
        AccessibilityUtils.setAccessibilityDescriptionRes(passwordLayout, R.string.update);
      }
    } else {
      // With no profile the rows keep their inflated text and only an exception is logged.
      OLog.logException(new Throwable(),"AT-13726: userInfo is null");
    }
  }

  @Override
  public void deBounceOnClick(View v) {
    switch (v.getId()) {
      case R.id.name_layout: {
        navigateTo(AccountNameFragment.newInstance(contentPadding), AccountNameFragment.TAG);
        break;
      }
      case R.id.phone_layout: {
        navigateTo(AccountMobileFragment.newInstance(contentPadding), AccountMobileFragment.TAG);
        break;
      }
      case R.id.email_layout: {
        // Uses the same conditions as bindUserDetails: a temp email or an unverified login email
        // opens the verify screen, and the temp address wins when both exist.
        if (Utils.isStringNotEmpty(userInfo.getTempEmail()) || (userInfo.hasEmail() && !userInfo.isEmailVerified())) {
          String email = Utils.isStringNotEmpty(userInfo.getTempEmail()) ? userInfo.getTempEmail() : userInfo.getUserLoginEmail();
          navigateTo(AccountVerifyEmailFragment.newInstance(contentPadding, email, TAG), AccountVerifyEmailFragment.TAG);
        } else {
          // The add-email screen gets an empty string when the user has no email.
          String email = userInfo.hasEmail() ? userInfo.getUserLoginEmail() : "";
          navigateTo(AccountAddEmailFragment.newInstance(contentPadding, email, userInfo.isEmailVerified(), TAG), AccountAddEmailFragment.TAG);
        }
        awaitingEmailResult = true;
        break;
      }
      case R.id.password_layout: {
        if (userInfo.isPasswordSetUpNeeded()) {
          navigateTo(AccountPasswordAddFragment.newInstance(contentPadding, TAG, null), AccountPasswordAddFragment.TAG);
        } else {
          navigateTo(AccountPasswordChangeFragment.newInstance(contentPadding), AccountPasswordChangeFragment.TAG);
        }
        break;
      }
      case R.id.ad_back: {
        handleBack();
        break;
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
    // The view model is scoped to this fragment, and observers are registered once per fragment
    // instance, not per view.
    viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(
            new AppContext(getContext()), CacheManager.getInstance(getContext())))
            .get(ProfileViewModel2.class);
    observeViewModel();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_account_details, container, false);
    initViews(v);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (awaitingEmailResult) {
      // The flag is cleared before the call, so a later resume without a new email tap just
      // rebinds.
      awaitingEmailResult = false;
      loaderView.setVisibility(View.VISIBLE);
      viewModel.submitFingerprintInfo();
    } else {
      bindUserDetails();
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The inset is added to the margins from the layout, for example 16 + 24 = 40 px. The view is
    // inflated fresh each time, so the additions do not pile up.
    MarginLayoutParams backParams = (MarginLayoutParams) backButton.getLayoutParams();
    backParams.topMargin = backParams.topMargin + contentPadding.top;
    MarginLayoutParams headerParams = (MarginLayoutParams) headerTitle.getLayoutParams();
    headerParams.topMargin = headerParams.topMargin + contentPadding.top;
  }
}
