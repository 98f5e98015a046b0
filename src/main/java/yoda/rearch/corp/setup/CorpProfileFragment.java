/*
 * Drives the screen for a user's corporate profile. It shows an email entry form when no corporate
 * email exists, and a details view (email, payment instrument, report frequency, ride policy,
 * budget bar) once one does. It also has views for updating and verifying the email. onCreate
 * builds the view models and subscribes to five LiveData streams, and onResume requests corporate
 * details; each callback then switches which layout groups are visible. Every tap goes through
 * deBounceOnClick by view id, and profile submissions call updateCorpProfile with the email, the
 * selected report text and the instrument-id map from buildParams. The emailUpdatePending flag
 * links an email change to the next details load so that load does not replace the verification
 * view.
 */
package yoda.rearch.corp.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.TextPair;
import com.lorvinor.customer.utils.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.OverlayLoader;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.models.Insets;
import yoda.rearch.models.corp.CorpProfileResponse;
import yoda.rearch.models.corp.CorpProfileUpdateResponse;
import yoda.rearch.models.corp.CorpResendLinkResponse;
import yoda.rearch.models.corp.CorporateDetailsResponse;
import yoda.rearch.models.corp.CorporatePolicy;
import yoda.rearch.models.corp.CorporateResponse;
import yoda.rearch.models.corp.ReportFrequency;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.PaymentOptionsManager;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Implements the debounced click callback so that every clickable view here is wired to
 * deBounceOnClick. It also implements the back-press listener so the host can ask handleBackPress
 * whether the event was consumed.
 */
public class CorpProfileFragment extends Fragment implements DebounceClickListener, BackPressListener {

    /**
     * Scoped to this fragment by createViewModel. It holds the corporate email, the verification
     * state and the calls that load or update the profile and resend verification.
     */
    private CorpProfileViewModel viewModel;
    private AppCompatTextView headerTitle, headerSubTitle, headerSubTitle1;
    private AppCompatEditText emailEditText;
    private AppCompatTextView setupButton;
    private KeyboardAwarePopupWindow inputHelper;
    private BottomSheetMessageDialog resultDialog;
    private View clearEmailButton, backButton;
    private View reportInfo, corpInfoLayout, emailInfo, paymentInfo, verificationLayout, shimmerLoader,
            setupLayout, headerLayout, balanceLayout, resendLinkLayout, loader, updateEmailLayout, policyInfo,
            ctaLayout;
    private AppCompatImageView setupImage;
    private OverlayLoader overlayLoader;
    private PaymentManager paymentManager;
    private PaymentListener paymentListener;
    /**
     * corpType comes from the last details response and is reused when back navigation redraws
     * details. savedEmail holds the address currently shown or submitted, so deBounceOnClick can
     * tell an unchanged submission from a new one. selectedInstrumentId is the only value
     * buildParams sends.
     */
    private String corpType, savedEmail, selectedInstrumentId;
    private InstrumentItem selectedPayment;
    /**
     * Set in bindViews only when the view model has payment details; while null, updatePaymentInfo
     * hides the payment row.
     */
    private ProfileItem paymentProfile;
    /**
     * detailsShown becomes true the first time details are drawn and is not reset here, which lets
     * handleBackPress return to details from sub-views. emailUpdatePending is set after an email
     * change so the details load that follows leaves the verification view in place.
     */
    private boolean detailsShown, emailUpdatePending;

    /**
     * Zero insets by default; newInstance replaces them, and onViewCreated adds the top inset to
     * the back button and header margins.
     */
    private Insets windowInsets = new Insets(0, 0, 0, 0);

    private CorporateResponse corporateResponse;
    private CorpReportsDialog reportSheet;
    private LinearLayout policyLayout;
    private MainActivityViewModel mainViewModel;
    private AppCompatSeekBar balanceSeekBar;
    /**
     * Copied from the response only on the verified details path; updateBalanceHeader derives the
     * remaining balance as corpBudget minus corpSpentAmount.
     */
    private int corpBudget;
    private int corpSpentAmount;

    /**
     * Replaces the details view with a list of policy name/value rows under a policy header. Does
     * nothing until a response with a ride policy has been loaded.
     */
    private void showRidePolicy() {
        if (corporateResponse != null && corporateResponse.getRidePolicy() != null) {
            headerTitle.setText(getString(R.string.corp_policy_details));
            headerSubTitle1.setVisibility(View.GONE);
            headerSubTitle.setVisibility(View.GONE);

            setupImage.setVisibility(View.GONE);
            corpInfoLayout.setVisibility(View.GONE);

            balanceLayout.setVisibility(View.GONE);

            policyLayout.setVisibility(View.VISIBLE);
            // Rows are inflated only on the first call; later calls reuse the existing children,
            // so opening the policy again does not add duplicate rows. Row order follows the map's
            // iteration order.
            if (policyLayout.getChildCount() == 0) {
                Map<String, String> policyMap = corporateResponse.getRidePolicy();
                if (policyMap != null) {
                    for (Map.Entry<String, String> policy : policyMap.entrySet()) {
                        addPolicyRow(new TextPair(policy.getKey(), policy.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Hides the setup, call-to-action and policy views and shows the details layout. The content
     * then depends on whether the email is verified and on whether corpType is "B2C". The fields
     * that are filled in need a loaded corporateResponse.
     */
    private void showCorpDetails(boolean verified, String corpType) {
        headerSubTitle1.setVisibility(View.GONE);
        headerSubTitle.setVisibility(View.GONE);
        setupLayout.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.GONE);
        policyLayout.setVisibility(View.GONE);
        corpInfoLayout.setVisibility(View.VISIBLE);
        setupImage.setVisibility(View.VISIBLE);

        detailsShown = true;
        if (corporateResponse != null) {

            AppCompatTextView title = emailInfo.findViewById(com.razorpay.R.id.title);
            // Taking savedEmail from the view model makes a later submission of the same text
            // count as unchanged in deBounceOnClick.
            savedEmail = viewModel.getCorpEmail();
            title.setText(savedEmail);

            // Pre-fills the field so that the update and verify views open with the current
            // address.
            emailEditText.setText(savedEmail);

            if (verified) {
                AppCompatTextView subtitle = emailInfo.findViewById(R.id.sub_title);
                subtitle.setText(getString(R.string.corporate_email));
                subtitle.setTextAppearance(getContext(), R.style.body_regular_14_black_54);

                headerSubTitle1.setVisibility(View.VISIBLE);
                headerSubTitle.setVisibility(View.VISIBLE);
                headerSubTitle.setText(corporateResponse.getCorpSummary());
                corpBudget = corporateResponse.getCorpBudgetAmount();
                corpSpentAmount = corporateResponse.getCorpSpentAmount();
                // B2C path: the email row stays tappable for updates and the payment row is never
                // greyed for autopay. No budget bar is shown, and the header switches to a spend
                // summary only once something has been spent.
                if ("B2C".equalsIgnoreCase(corpType)) {
                    policyInfo.setVisibility(View.GONE);

                    emailInfo.setOnClickListener(this::deBounceOnClick);
                    updatePaymentInfo(false);
                    balanceLayout.setVisibility(View.GONE);
                    if (corpSpentAmount == 0) {
                        headerTitle.setText(getString(R.string.corp_details_header));
                    } else {
                        updateBalanceHeader(true);
                    }
                } else {
                    // Non-B2C path: the email row is locked and its arrow hidden. The payment row
                    // is greyed when the user profile is autopaid, and the ride-policy row is
                    // shown.
                    emailInfo.findViewById(R.id.rightArrow).setVisibility(View.GONE);
                    emailInfo.setEnabled(false);

                    updatePaymentInfo(isAutoPaid());
                    policyInfo.setVisibility(View.VISIBLE);
                    policyInfo.setOnClickListener(this::deBounceOnClick);
                    AppCompatTextView policyText = policyInfo.findViewById(com.razorpay.R.id.title);
                    policyText.setText(getString(R.string.corporate_ride_policy));
                    AppCompatTextView policySubText = policyInfo.findViewById(R.id.sub_title);
                    policySubText.setText(getString(R.string.policy_details));

                    // The budget bar appears only for a positive budget. Its left label always
                    // shows 0, and its right label uses getCorpBudget, while the arithmetic uses
                    // getCorpBudgetAmount.
                    if (corpBudget > 0) {
                        updateBalanceHeader(false);
                        balanceLayout.setVisibility(View.VISIBLE);

                        AppCompatTextView minBalance = balanceLayout.findViewById(R.id.corp_min_balance);
                        minBalance.setText(Phrase.from(getString(R.string.budget_text)).put("currency", corporateResponse.getCorpCurrencySymbol())
                                .put("budget", 0)
                                .format()
                                .toString());
                        AppCompatTextView maxBalance = balanceLayout.findViewById(R.id.corp_max_balance);
                        maxBalance.setText(Phrase.from(getString(R.string.budget_text)).put("currency", corporateResponse.getCorpCurrencySymbol())
                                .put("budget", corporateResponse.getCorpBudget())
                                .format()
                                .toString());
                    } else {
                        headerTitle.setText(getString(R.string.corp_details_header));
                    }
                }
            } else {
                // Unverified email: the header asks the user to finish the profile and the
                // subtitle shows the pending text in red. The payment row is hidden, and tapping
                // the email opens the verification view.
                headerTitle.setText(getString(R.string.complete_corp_prof_header));
                AppCompatTextView subtitle = emailInfo.findViewById(R.id.sub_title);
                subtitle.setText(getString(R.string.text_corp_verification_pending_title));
                subtitle.setTextAppearance(getContext(), R.style.body_regular_14_red);
                paymentInfo.setVisibility(View.GONE);
                emailInfo.setEnabled(true);
                emailInfo.setOnClickListener(this::deBounceOnClick);
            }

            // The report row appears only when the selected index falls inside the frequency list.
            // For example, index 1 with three frequencies shows the second entry, while -1 or 3
            // hides the row.
            ReportFrequency reportFrequency = getSelectedReportFrequency();
            if (reportFrequency == null) {
                reportInfo.setVisibility(View.GONE);
            } else {
                reportInfo.setVisibility(View.VISIBLE);
                reportInfo.setOnClickListener(this::deBounceOnClick);
                AppCompatTextView title1 = reportInfo.findViewById(com.razorpay.R.id.title);
                title1.setText(reportFrequency.getReportText());
                AppCompatTextView smallText = reportInfo.findViewById(R.id.sub_title);
                // Falls back to a generic expense-reports label when the frequency has no sub
                // text.
                if (ObjectsUtils.hasValue(reportFrequency.getReportSubText())) {
                    smallText.setText(reportFrequency.getReportSubText());
                } else {
                    smallText.setText(getString(R.string.expense_reports));
                }

            }
        }
    }

    /**
     * First-time setup form; the clear and submit buttons are wired each time the form is shown.
     */
    private void showEmailEntry() {
        hideLoading();
        setupEmailWatcher();
        setupButton.setOnClickListener(this::deBounceOnClick);
        setupLayout.setVisibility(View.VISIBLE);
        ctaLayout.setVisibility(View.VISIBLE);
        balanceLayout.setVisibility(View.GONE);
        corpInfoLayout.setVisibility(View.GONE);
        // Posting defers focus until the field has been laid out and attached, so the focus
        // listener can open the keyboard.
        emailEditText.post(this::focusEmailDeferred);
        clearEmailButton.setOnClickListener(this::deBounceOnClick);
    }

    private void hideKeyboard(View view) {
        if (isAdded()) {
            inputHelper.show();
            StringUtils.hideKeyboard(view);
        }
    }

    /**
     * Form for a verified user changing the email. The submit button starts enabled, and the text
     * watcher then ties it to whether the field has text.
     */
    private void showUpdateEmail() {
        hideLoading();
        setupEmailWatcher();
        setupButton.setEnabled(true);
        setupButton.setOnClickListener(this::deBounceOnClick);
        setupButton.setText(getString(R.string.update_email));
        headerTitle.setText(getString(R.string.update_corp_email));
        ctaLayout.setVisibility(View.VISIBLE);
        updateEmailLayout.setVisibility(View.VISIBLE);
        setupLayout.setVisibility(View.VISIBLE);
        headerSubTitle1.setVisibility(View.GONE);
        headerSubTitle.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.GONE);
        corpInfoLayout.setVisibility(View.GONE);
        clearEmailButton.setOnClickListener(this::deBounceOnClick);
    }

    /**
     * Form for an unverified email, which includes the resend-link layout. savedEmail is set to
     * the current field text, so pressing submit without editing only refocuses the field instead
     * of sending a request.
     */
    private void showVerifyEmail() {
        setupEmailWatcher();
        setupButton.setOnClickListener(this::deBounceOnClick);
        setupButton.setText(getString(R.string.update_email));
        setupButton.setEnabled(true);
        savedEmail = emailEditText.getText().toString();
        headerTitle.setText(getString(R.string.verify_corp_header));
        ctaLayout.setVisibility(View.VISIBLE);
        setupLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.VISIBLE);
        headerSubTitle.setVisibility(View.GONE);
        headerSubTitle1.setVisibility(View.GONE);
        setupImage.setVisibility(View.GONE);
        corpInfoLayout.setVisibility(View.GONE);
        corpInfoLayout.setVisibility(View.GONE);
        updateEmailLayout.setVisibility(View.GONE);
        clearEmailButton.setOnClickListener(this::deBounceOnClick);
    }

    /**
     * Shows the "set up" label when the item, its instrument, the attributes, the type or the
     * title is missing. Otherwise it records the instrument as the selection used by openPayment
     * and buildParams, and shows its title.
     */
    private void showPaymentInstrument(InstrumentItem instrumentItem) {
        if (instrumentItem == null || instrumentItem.mInstrument == null || instrumentItem.mInstrument.attributes == null
                || !ObjectsUtils.hasValue(instrumentItem.mInstrument.attributes.type) || !ObjectsUtils.hasValue(instrumentItem.mInstrument.attributes.title)) {
            setPaymentTitle(getString(R.string.set_up));
        } else {
            selectedPayment = instrumentItem;
            selectedInstrumentId = selectedPayment.mInstrument.instrumentId;
            String pmName;
            if (selectedPayment.mInstrument.attributes != null && ObjectsUtils.hasValue(selectedPayment.mInstrument.attributes.title)) {
                // For a 19-character card title, the substring starts at index 10. Math.max keeps
                // a title shorter than 9 characters whole instead of giving a negative start.
                if ("CARD".equalsIgnoreCase(instrumentItem.mInstrument.attributes.type) || "PREPAID_CARD".equalsIgnoreCase(instrumentItem.mInstrument.attributes.type)) {
                    // cards only show the last 9 characters of their title
                    pmName = selectedPayment.mInstrument.attributes.title.substring(Math.max(0, selectedPayment.mInstrument.attributes.title.length() - 9), selectedPayment.mInstrument.attributes.title.length());
                } else {
                    pmName = selectedPayment.mInstrument.attributes.title;
                }
                setPaymentTitle(pmName);
            }
        }

    }

    /**
     * Looks up the default instrument for the given profile id from the PaymentOptionsManager
     * singleton; a null result falls through to the "set up" label.
     */
    private void loadInstrument(String profileId) {
        InstrumentItem instrumentItem = PaymentOptionsManager.getInstance(getContext()).getDefaultInstrument(profileId);
        showPaymentInstrument(instrumentItem);
    }

    /**
     * Attaches the focus listener and a text watcher that keep the clear button's visibility and
     * the submit button's enabled state in step with whether the field is empty.
     */
    private void setupEmailWatcher() {
        emailEditText.setOnFocusChangeListener(this::onEmailFocusChanged);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Reads the field itself rather than the Editable argument; both hold the same
                // text after a change.
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    clearEmailButton.setVisibility(View.GONE);
                    setupButton.setEnabled(false);
                } else {
                    clearEmailButton.setVisibility(View.VISIBLE);
                    setupButton.setEnabled(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Inflates with attachToRoot false so the row receives policyLayout's layout params, then adds
     * it explicitly. The arrow is hidden because policy rows are not tappable.
     */
    private void addPolicyRow(TextPair policy) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.corp_profile_list_item, policyLayout, false);
        TextView title = view.findViewById(com.razorpay.R.id.title);
        TextView subtitle = view.findViewById(R.id.sub_title);
        view.findViewById(R.id.rightArrow).setVisibility(View.GONE);
        title.setText(policy.first);
        subtitle.setText(policy.second);
        policyLayout.addView(view);
    }

    /**
     * The activity view model must be obtained first, because createRideServiceViewModel reads its
     * mapPadding.
     */
    private void initViewModels() {
        mainViewModel = ViewModelProviders.of(getActivity())
                .get(MainActivityViewModel.class);
        RideServiceViewModel rideServiceViewModel = createRideServiceViewModel();
        viewModel = createViewModel(rideServiceViewModel);
    }

    /**
     * Acts as a toggle. An already focused field has its keyboard hidden; otherwise requestFocus
     * fires onEmailFocusChanged, which opens the keyboard.
     */
    private void focusEmail() {
        if (emailEditText.isFocused()) {
            hideKeyboard(emailEditText);
        } else {
            emailEditText.requestFocus();
        }
    }

    /**
     * An anonymous factory is needed because the view model takes constructor arguments. Scoping
     * it to the fragment keeps one instance across configuration changes, while the ride service
     * view model passed in is shared at activity scope.
     */
    private CorpProfileViewModel createViewModel(RideServiceViewModel rideServiceViewModel) {
        return ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CorpProfileViewModel(new AppContext(getContext()),
                        CacheManager.getInstance(getContext()), rideServiceViewModel);
            }
        }).get(CorpProfileViewModel.class);
    }

    /**
     * Returns null rather than an empty list when there are no frequencies; deBounceOnClick checks
     * for null before opening the sheet.
     */
    private List<ReportFrequency> getReportFrequencies() {
        CorporatePolicy reportPolicy = (corporateResponse != null && corporateResponse.getReportPolicy() != null) ? corporateResponse.getReportPolicy() : null;
        if (reportPolicy != null && ObjectsUtils.hasItems(reportPolicy.getReportFrequencies())) {
            return reportPolicy.getReportFrequencies();
        }
        return null;
    }

    /**
     * Returns -1 when no report policy is loaded, and that value is passed straight to the report
     * sheet as the selection.
     */
    private int getReportSelectedIndex() {
        CorporatePolicy reportPolicy = (corporateResponse != null && corporateResponse.getReportPolicy() != null) ? corporateResponse.getReportPolicy() : null;
        if (reportPolicy != null) {
            return reportPolicy.getReportSelected();
        }
        return -1;
    }

    /**
     * The bounds check makes a missing list or an out-of-range selected index both yield null.
     */
    private ReportFrequency getSelectedReportFrequency() {
        CorporatePolicy reportPolicy = (corporateResponse != null && corporateResponse.getReportPolicy() != null) ? corporateResponse.getReportPolicy() : null;
        if (reportPolicy != null) {
            List<ReportFrequency> reportFrequencies = reportPolicy.getReportFrequencies();
            if (reportFrequencies != null && reportPolicy.getReportSelected() >= 0
                    && reportPolicy.getReportSelected() < reportFrequencies.size()) {
                return reportFrequencies.get(reportPolicy.getReportSelected());
            }
        }
        return null;
    }

    /**
     * Stored in the activity's ViewModelStore, so the call from initViewModels and the later one
     * from setupPaymentManager return the same instance.
     */
    private RideServiceViewModel createRideServiceViewModel() {
        return new ViewModelProvider(requireActivity(), new RideServiceViewModelFactory((AppCompatActivity) requireActivity(), mainViewModel.mapPadding))
                .get(RideServiceViewModel.class);
    }

    /**
     * Called by every response handler. Besides clearing both loaders, it resets and closes the
     * report sheet, so a frequency picker closes once its update returns.
     */
    private void hideLoading() {
        shimmerLoader.setVisibility(View.GONE);
        overlayLoader.hide();
        reportSheet.resetAndDismiss();
    }

    /**
     * SOFT_INPUT_ADJUST_NOTHING stops the window resizing when the keyboard opens; the
     * keyboard-aware popup handles the offset instead.
     */
    private void showKeyboard(View editTextView) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StringUtils.showKeyboard(editTextView);
    }

    /**
     * Runs from onCreateView and relies on onCreate having built the view model already, since it
     * reads payment details at the end.
     */
    private void bindViews(View view) {
        inputHelper = new KeyboardAwarePopupWindow(getActivity(), view);
        resultDialog = new BottomSheetMessageDialog(getContext());
        reportSheet = new CorpReportsDialog(getContext(), R.style.bottomSheetDialogStyle);
        reportSheet.setReportSelectListener(this::onReportSelected);

        setupLayout = view.findViewById(R.id.corp_setup_layout);
        headerTitle = view.findViewById(R.id.corp_header_title);
        headerSubTitle = view.findViewById(R.id.corp_header_sub_title);
        headerSubTitle1 = view.findViewById(R.id.corp_header_sub_title1);
        setupImage = view.findViewById(R.id.corp_setup_image);
        emailEditText = view.findViewById(R.id.corp_email);
        setupButton = view.findViewById(R.id.setup_corporate);
        ctaLayout = view.findViewById(R.id.setup_cta_layout);
        clearEmailButton = view.findViewById(R.id.clear_corp_email);
        corpInfoLayout = view.findViewById(R.id.corp_info_layout);
        emailInfo = view.findViewById(R.id.corp_email_info);
        reportInfo = view.findViewById(R.id.corp_report_info);
        paymentInfo = view.findViewById(R.id.corp_payment_info);
        policyInfo = view.findViewById(R.id.corp_policy_info);
        overlayLoader = view.findViewById(R.id.overlay_loader);
        verificationLayout = view.findViewById(R.id.verification_layout);
        resendLinkLayout = view.findViewById(R.id.resend_link_layout);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        headerLayout = view.findViewById(R.id.corp_header_layout);
        balanceLayout = view.findViewById(R.id.corp_balance_layout);
        resendLinkLayout.setOnClickListener(this::deBounceOnClick);
        loader = view.findViewById(R.id.corp_loader);
        updateEmailLayout = view.findViewById(R.id.update_corp_email);
        policyLayout = view.findViewById(R.id.ride_policy_layout);
        balanceSeekBar = view.findViewById(R.id.corp_balance_seek_bar);
        // The seek bar is only a display of remaining budget, so padding is removed and touch
        // input is disabled.
        balanceSeekBar.setPadding(0, 0, 0, 0);
        balanceSeekBar.setEnabled(false);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        // Replaces the progress bar's default spinner with white bouncing dots.
        BouncingDotsDrawable indeterminateDrawable = new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(com.razorpay.R.color.white));
        progressBar.setIndeterminateDrawable(indeterminateDrawable);

        backButton = view.findViewById(R.id.corp_profile_back);
        backButton.setOnClickListener(this::deBounceOnClick);
        // paymentProfile stays null unless payment details exist, and updatePaymentInfo checks
        // both before showing the payment row.
        if (viewModel.getPaymentDetails() != null) {
            paymentProfile = viewModel.getCorpProfile();
        }
    }

    /**
     * Only onInstrumentRemoved does any work. It shows the instrument it receives and resubmits
     * the profile with the current email, the report text and buildParams, so the server gets the
     * current instrument id. The builder allows only wallets and cards, with no coupons, offers,
     * UPI or saved methods.
     */
    private void setupPaymentManager() {

        paymentListener = new PaymentListener() {
            @Override
            public void onNavigate(NavDestination navDestination, Bundle args) {

            }

            @Override
            public void onInstrumentSelected(InstrumentItem instrument, Bundle args) {

            }

            // isAdded guards against updating views after the fragment has been detached while the
            // payment flow was open.
            @Override
            public void onInstrumentRemoved(InstrumentItem instrument) {
                if (isAdded()) {
                    showPaymentInstrument(instrument);
                    ReportFrequency reportFrequency = getSelectedReportFrequency();
                    if (viewModel != null) {
                        viewModel.updateCorpProfile(viewModel.getCorpEmail(), reportFrequency == null ? null : reportFrequency.getReportText(), buildParams());
                    }
                }
            }

            @Override
            public void onEnabledChanged(boolean isEnabled) {

            }
        };
        RideServiceViewModel rideServiceViewModel = createRideServiceViewModel();
        if (rideServiceViewModel != null) {
            PaymentManager.Builder builder = new PaymentManager.Builder()
                    .setAllowWallets(true)
                    .setShowCouponSection(false)
                    .setAllowUpi(false)
                    .setAllowOffers(false)
                    .setAllowCards(true)
                    .setAllowSaved(false)
                    .setCorpSelection(false)
                    .setSourceScreen("corp_profile");
            paymentManager = builder.build3(rideServiceViewModel, requireActivity(), paymentListener, false, false);

        }
    }

    /**
     * Reads the current value of the repository's user profile LiveData without observing it, and
     * compares the payment mode case-insensitively. It returns false when no profile value is
     * present.
     */
    private boolean isAutoPaid() {
        LiveData<UserProfile> userProfile = BookingRepository.getInstance().getStateMutable();
        if (userProfile != null && userProfile.getValue() != null) {
            return "autopaid".equalsIgnoreCase(userProfile.getValue().getCorpPaymentMode());
        }
        return false;
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // With an empty field, only the submit button is disabled; the clear button keeps its
            // current visibility.
            if (TextUtils.isEmpty(emailEditText.getText())) {
                setupButton.setEnabled(false);
            } else {
                clearEmailButton.setVisibility(View.VISIBLE);
                // Moves the caret to the end so that typing continues after the existing address.
                emailEditText.setSelection(emailEditText.getText().length());
                setupButton.setEnabled(true);
            }
            // The keyboard-aware popup is up before the keyboard opens, so the content is padded above it.
            inputHelper.show();
            showKeyboard(emailEditText);
        } else {
            // On losing focus, the keyboard is hidden and the clear button is removed only if
            // nothing was typed.
            hideKeyboard(emailEditText);

            if (TextUtils.isEmpty(emailEditText.getText())) {
                clearEmailButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback from the report sheet. It submits the chosen frequency with the current email and
     * instrument id, and ignores the choice if no details have loaded yet.
     */
    private void onReportSelected(ReportFrequency reportFrequency) {
        if (corporateResponse != null) {
            viewModel.updateCorpProfile(viewModel.getCorpEmail(), reportFrequency.getReportText(), buildParams());
        }
    }

    /**
     * Closing the details-error dialog leaves the screen through the normal back logic.
     * showErrorDialog has already hidden the loaders, so handleBackPress will not swallow the
     * press.
     */
    private void onRetry() {
        handleBackPress();
    }

    private void focusEmailDeferred() {
        focusEmail();
    }

    /**
     * The insets are stored on the instance field, not in the Bundle, so the arguments are empty
     * and the field falls back to zero insets if the fragment is recreated by the system.
     */
    public static CorpProfileFragment newInstance(Insets windowInsets) {
        Bundle args = new Bundle();
        CorpProfileFragment fragment = new CorpProfileFragment();
        fragment.windowInsets = windowInsets;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observers are tied to the fragment's lifecycle rather than the view's, and are registered
     * once from onCreate.
     */
    private void observeViewModel() {
        viewModel.getCorpDetailsLiveData().observe(this, this::onCorpDetailsLoaded);
        viewModel.getUpdateLiveData().observe(this, this::onEmailSubmitted);
        viewModel.getResendLiveData().observe(this, this::onVerificationSent);
        viewModel.getErrorLiveData().observe(this, this::onVerifyError);
        viewModel.getDetailsErrorLiveData().observe(this, this::handleErrorCodes);
    }

    /**
     * Only details-loading errors get a close action, which leaves the screen; update and resend
     * errors go through onVerifyError with no action.
     */
    private void handleErrorCodes(HttpsErrorCodes errorCodes) {
        showErrorDialog(errorCodes, this::onRetry);
    }

    /**
     * Reached after each fetchCorpDetails. It always stores the new response and shows the header,
     * but redraws only when no email change is pending.
     */
    private void onCorpDetailsLoaded(CorporateDetailsResponse details) {
        hideLoading();
        headerLayout.setVisibility(View.VISIBLE);
        corporateResponse = details.getCorpDetails();
        // When the flag is set, this load was triggered by onEmailSubmitted after an email change,
        // and skipping the redraw keeps the verification view. Clearing the flag afterwards lets
        // the next load, for example from onResume, redraw normally.
        if (!emailUpdatePending) {
            if (corporateResponse != null && ObjectsUtils.hasValue(corporateResponse.getCorpEmail())) {
                viewModel.setCorpEmail(corporateResponse.getCorpEmail());
                corpType = corporateResponse.getCorpType();
                showCorpDetails(viewModel.isCorpVerified(), corpType);
            } else if (viewModel.isCorpEmailEmpty()) {
                showEmailEntry();
            }
        }
        emailUpdatePending = false;
    }

    /**
     * The typed email is written to the view model and instruments are refetched before the reason
     * is checked, so both happen on failure too.
     */
    private void onEmailSubmitted(CorpProfileUpdateResponse updateResponse) {
        hideLoading();
        viewModel.setCorpEmail(emailEditText.getText().toString());
        viewModel.fetchInstrumentList();
        if ("FAILURE".equalsIgnoreCase(updateResponse.getReason())) {
            showDialog(getString(com.razorpay.R.string.failure), updateResponse.getText(), R.drawable.icr_failure_dialog_image_shadow,
                    null);
        } else {
            CorpProfileResponse response = updateResponse.getResponse();
            if (response != null && !TextUtils.isEmpty(response.getCorpId())) {
                viewModel.setCorpId(response.getCorpId());
            }
            String title = ObjectsUtils.hasValue(updateResponse.getHeader()) ? updateResponse.getHeader() : getString(com.razorpay.R.string.success);
            // A changed email sends user info, switches to the verification view, marks the update
            // pending and replaces the dialog title with the verification header.
            if (updateResponse.isEmailIdUpdated()) {
                viewModel.sendUserInfo();
                showVerifyEmail();
                emailUpdatePending = true;
                title = getString(R.string.verify_corp_email_header);
            }
            // Refetches details after any successful update. With emailUpdatePending set, the
            // resulting load updates corporateResponse without redrawing.
            viewModel.fetchCorpDetails();
            showDialog(title, updateResponse.getText(), R.drawable.icr_success_dialog_image_shadow,
                    null);
        }
    }

    private void onVerifyError(HttpsErrorCodes errorCodes) {
        showErrorDialog(errorCodes, null);
    }

    /**
     * Shows the resend result with image id 0 and no close action.
     */
    private void onVerificationSent(CorpResendLinkResponse resendResponse) {
        hideLoading();
        showDialog(getString(R.string.verify_corp_email_header), resendResponse.getText(), 0, null);
    }

    /**
     * Returns true while either loader is visible, so back does nothing during a request. From the
     * policy, update or verify views it redraws details. It returns false only when there is no
     * fragment manager to pop.
     */
    private boolean handleBackPress() {
        if (overlayLoader.isShowing() || shimmerLoader.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (detailsShown && corpInfoLayout.getVisibility() != View.VISIBLE) {
            showCorpDetails(viewModel.isCorpVerified(), corpType);
            return true;
        } else {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless the response has a ride count, which is parsed as an integer. B2C
     * headers show the spent amount under the "balance" key, and other headers show budget minus
     * spent.
     */
    private void updateBalanceHeader(boolean isB2C) {
        if (corporateResponse != null && ObjectsUtils.hasValue(corporateResponse.getCorpRidesCount())) {
            int rideCount = TextUtils.isEmpty(corporateResponse.getCorpRidesCount()) ? 0
                    : Integer.parseInt(corporateResponse.getCorpRidesCount());
            int balance = corpBudget - corpSpentAmount;
            if (isB2C) {
                if (rideCount == 0) {
                    headerTitle.setText(Phrase.from(getString(R.string.header_b2c_zero)).put("currency", corporateResponse.getCorpCurrencySymbol())
                            .put("balance", corpSpentAmount)
                            .format()
                            .toString());
                } else {
                    // The plural form is chosen by rideCount, and the same count is also
                    // substituted into the text.
                    String header = getContext().getResources().getQuantityString(R.plurals.corp_b2c_header_balance,
                            rideCount);
                    headerTitle.setText(Phrase.from(header).put("count", rideCount)
                            .put("currency", corporateResponse.getCorpCurrencySymbol())
                            .put("balance", corpSpentAmount)
                            .format()
                            .toString());
                }
            } else {
                // The comparison is done in floating point. With a budget of 1000 and 800 spent,
                // the balance of 200 is at or below 250, so the low-balance gradient is used and
                // the bar shows 200 of 1000; a balance of 0 shows 20 instead.
                if (balance <= 0.25 * corpBudget) {
                    balanceSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.corp_low_balance_gradient));
                }
                balanceSeekBar.setMax(corpBudget);
                // an empty balance still shows a small sliver of the bar
                balanceSeekBar.setProgress(balance == 0 ? (int) (0.02 * corpBudget) : balance);
                balanceSeekBar.invalidate();

                if (rideCount == 0) {
                    headerTitle.setText(Phrase.from(getString(R.string.header_b2b_zero)).put("currency", corporateResponse.getCorpCurrencySymbol())
                            .put("balance", corpBudget - corpSpentAmount)
                            .format()
                            .toString());
                } else {
                    String header = getContext().getResources().getQuantityString(R.plurals.corp_b2b_header_balance,
                            rideCount);
                    headerTitle.setText(Phrase.from(header).put("count", rideCount)
                            .put("currency", corporateResponse.getCorpCurrencySymbol())
                            .put("balance", corpBudget - corpSpentAmount)
                            .format()
                            .toString());
                }
            }
        }
    }

    /**
     * Hides the payment row unless both the profile and the payment details exist. Otherwise it
     * loads the profile's default instrument, then either greys and disables the row for autopay
     * or enables it to open payment selection.
     */
    private void updatePaymentInfo(boolean isAutoPaid) {
        if (paymentProfile == null || viewModel.getPaymentDetails() == null) {
            paymentInfo.setVisibility(View.GONE);
        } else {
            paymentInfo.setVisibility(View.VISIBLE);
            loadInstrument(paymentProfile.profile);
            if (isAutoPaid) {
                paymentInfo.setEnabled(false);
                paymentInfo.setAlpha(0.5f);
                paymentInfo.findViewById(R.id.rightArrow).setVisibility(View.GONE);
            } else {
                paymentInfo.setEnabled(true);
                paymentInfo.setAlpha(1f);
                paymentInfo.setOnClickListener(this::deBounceOnClick);
            }
        }
    }

    /**
     * Skips when the payment row has not been bound; the subtitle is always the preferred-payment
     * label.
     */
    private void setPaymentTitle(String title) {
        if (paymentInfo != null) {
            AppCompatTextView paymentTitle = paymentInfo.findViewById(com.razorpay.R.id.title);
            paymentTitle.setText(title);
            AppCompatTextView paymentSubTitle = paymentInfo.findViewById(R.id.sub_title);
            paymentSubTitle.setText(getString(R.string.pref_corp_payment));
        }
    }

    /**
     * Any open message is dismissed first, so only the latest result is visible. Calls made while
     * the fragment is not added are dropped.
     */
    private void showDialog(@NonNull String title, String errorResponse, int imageId,
                            BottomSheetMessageDialog.OnCloseListener listner) {
        if (isAdded()) {
            resultDialog.dismissDialog();
            resultDialog.setCloseListener(listner);
            resultDialog.showOkMessageWithImage(title, errorResponse, imageId);
        }
    }

    /**
     * Hides loaders, then falls back to generic header and description strings when the error, or
     * either of its fields, is missing.
     */
    private void showErrorDialog(HttpsErrorCodes errorCodes, BottomSheetMessageDialog.OnCloseListener listner) {
        hideLoading();
        String title = errorCodes != null && ObjectsUtils.hasValue(errorCodes.getHeader()) ? errorCodes.getHeader() : getString(R.string.generic_failure_header);
        String text = errorCodes != null && ObjectsUtils.hasValue(errorCodes.getText()) ? errorCodes.getText() :
                getString(R.string.generic_failure_desc);
        showDialog(title, text, R.drawable.icr_failure_dialog_image_shadow, listner);
    }


    /**
     * Starts instrument selection filtered to the booking context. The profile is paymentProfile's
     * id or "corporate" when none exists, and the currency filter is added only once details have
     * loaded. The current instrument id, or an empty string, is passed as the preselection.
     */
    private void openPayment() {
        if (paymentManager != null) {

            InstrumentFilter.InstrumentFilterBuilder instrumentBuilder = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withProfile(this.paymentProfile == null ? "corporate" : this.paymentProfile.profile);
            PaymentOptionFilter.FilterBuilder paymentOptionBuilder = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withProfile(this.paymentProfile == null ? "corporate" : this.paymentProfile.profile);
            if (corporateResponse != null) {
                instrumentBuilder.withCurrency(corporateResponse.getCorpCurrencyCode());
                paymentOptionBuilder.withCurrency(corporateResponse.getCorpCurrencyCode());
            }
            InstrumentFilter instrumentFilter = instrumentBuilder.build();
            PaymentOptionFilter paymentOptionFilter = paymentOptionBuilder.build();
            String selectedInstrumentId = selectedPayment != null ? selectedPayment.mInstrument.instrumentId : "";
            paymentManager.startPaymentWithKey(instrumentFilter, paymentOptionFilter,
                    selectedInstrumentId);
        }

    }

    /**
     * The map holds a single "id" entry, whose value is null until showPaymentInstrument has
     * recorded an instrument.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", selectedInstrumentId);
        return params;
    }

    @Override
    public void deBounceOnClick(View v) {
        // Every view wired with this::deBounceOnClick lands here and is dispatched by its id.
        switch (v.getId()) {
            case R.id.corp_report_info:
                List<ReportFrequency> frequencyList = getReportFrequencies();
                if (frequencyList != null) {
                    reportSheet.showReports(frequencyList, getReportSelectedIndex());
                }
                break;
            // An invalid address shows a failure dialog. A valid address equal to savedEmail only
            // toggles focus, and a new one shows the overlay loader and submits it.
            case R.id.setup_corporate:
                String email = emailEditText.getText().toString();
                if (StringUtils.isValidEmail(email)) {
                    if (email.equals(savedEmail)) {
                        focusEmail();
                    } else {
                        showKeyboard(emailEditText);
                        emailEditText.clearFocus();
                        overlayLoader.show(loader);
                        ReportFrequency reportFrequency = getSelectedReportFrequency();
                        viewModel.updateCorpProfile(email, reportFrequency == null ? null : reportFrequency.getReportText(), buildParams());
                    }
                } else {
                    showDialog(getString(com.razorpay.R.string.failure), getString(R.string.invalid_email), R.drawable.icr_failure_dialog_image_shadow,
                            null);
                }
                break;
            // Emptying the field fires the text watcher, which hides the clear button and disables
            // submit, and focusEmail then keeps the cursor in the field.
            case R.id.clear_corp_email:
                emailEditText.setText("");
                focusEmail();
                break;
            // A verified email opens the update form, and an unverified one opens the verification
            // form with the resend link.
            case R.id.corp_email_info:
                if (viewModel.isCorpVerified()) {
                    showUpdateEmail();
                } else {
                    showVerifyEmail();
                }
                break;
            case R.id.corp_payment_info:
                openPayment();
                break;
            // The on-screen back button pops directly, without going through handleBackPress's
            // return to details.
            case R.id.corp_profile_back:
                getFragmentManager().popBackStack();
                break;
            // Clears focus so the keyboard closes before the loader covers the screen.
            case R.id.resend_link_layout:
                emailEditText.clearFocus();
                overlayLoader.show(loader);
                viewModel.resendVerification();
                break;
            case R.id.corp_policy_info:
                showRidePolicy();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * The order matters: observers need the view model, and bindViews in onCreateView reads it as
     * well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModels();
        observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_profile, parent, false);
        bindViews(view);
        return view;
    }

    /**
     * Clearing focus runs the focus listener's keyboard hiding before the popup is dismissed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        emailEditText.clearFocus();
        inputHelper.dismiss();
    }

    /**
     * Details are fetched on every resume, so returning from the payment flow or from outside the
     * app refreshes the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewModel.fetchCorpDetails();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        // Each new view is freshly inflated, so adding the inset to the inflated margin happens
        // once per view. The payment manager is created only once per fragment instance.
        layoutParams.topMargin += windowInsets.top;
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
        layoutParams1.topMargin += windowInsets.top;
        if (paymentManager == null) {
            setupPaymentManager();
        }
    }
}
