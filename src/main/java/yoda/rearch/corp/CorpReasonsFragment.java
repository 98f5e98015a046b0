/*
 * Lets a corporate rider pick a ride reason from a list, write a comment and choose an expense
 * code in a child fragment. The save button is enabled only while the reason, comment and
 * expense-code rules from the user profile hold. Starting values come from the fragment arguments,
 * and the reason list and profile come from CorpReasonsViewModel. On leaving, the result goes to
 * the activity-scoped RideServiceViewModel, so the screen that opened this one can read it. Saving
 * either returns the values at once (confirmation flow) or first sends them to the server, whose
 * success takes the same leave path.
 */
package yoda.rearch.corp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

import yoda.rearch.DialogHelper;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.Insets;
import yoda.rearch.models.corp.CorpReasonUpdateResponse;
import yoda.rearch.payment.PaymentOptions;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class CorpReasonsFragment extends BaseFragment implements DebounceClickListener, BackPressListener {

    private RecyclerView reasonsRecycler;
    private ReasonAdapter reasonsAdapter;
    private View saveButton, clearButton, expenseParent;
    private View descriptionView;
    private AppCompatTextView expenseCodeView;
    private AppCompatEditText commentInput;
    private DialogHelper errorDialog;
    private ConstraintLayout rootLayout;
    private AppCompatTextView mandatoryErrorView;
    private CorpReasonsViewModel reasonsViewModel;
    private RideServiceViewModel rideViewModel;
    /**
     * -1 means no reason is selected; getSelectedReason then returns "".
     */
    private int selectedIndex = -1;
    private List<String> reasonList;
    private String comment, expenseCode, reason, bookingId, source, flowType;
    private List<String> otherCategories;
    private UserProfile corpSettings;
    /**
     * Built in onCreate only when the arguments carry a reason or an expense code; a comment alone
     * does not create it.
     */
    private CorpReasons initialReasons;
    /**
     * Decides in popOrFinish whether the current inputs are published or the stored reasons are
     * cleared.
     */
    private boolean reasonChanged;
    private String sourceScreen;

    private void applyPadding(View view, Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    @Override
    public boolean onBackPressed() {
        reasonChanged = false;
        return popOrFinish();
    }

    /**
     * Publishes nothing while a child fragment such as the expense-code picker is on the back
     * stack, so backing out of the picker leaves the stored reasons alone. Otherwise it publishes
     * the current inputs when reasonChanged is set. If not, it clears them and posts a
     * PaymentOptions event. In both cases it then hands the back press to dispatchBack.
     */
    private boolean popOrFinish() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            if (reasonChanged) {
                readInputs();
                rideViewModel.getCorpReasonsLive().setValue(new CorpReasons(reason, expenseCode, comment, sourceScreen));
            } else {
                // Must be computed before the setValue(null) below, or the LiveData check would
                // always see null and report that there were no prior reasons.
                boolean hadReasons = ObjectsUtils.isNonNull(initialReasons) || ObjectsUtils.isNonNull(rideViewModel.getCorpReasonsLive().getValue());
                rideViewModel.getCorpReasonsLive().setValue(null);
                rideViewModel.getPaymentResultLive().setValue(new Event<>(new PaymentOptions(true, hadReasons)));
            }
        }
        return dispatchBack();
    }

    private void readInputs() {
        // getText on the edit field can be null, which becomes "".
        comment = commentInput.getText() == null ? "" : commentInput.getText().toString();
        expenseCode = expenseCodeView.getText().toString();
        reason = getSelectedReason();
    }

    private void showErrorDialog(@NonNull String header,
                                 @NonNull String description,
                                 int imageResource) {
        if (isAdded()) {
            // Any dialog still showing is dismissed first, so only one error is visible at a time.
            errorDialog.dismissDialog();
            errorDialog.showOkMessageWithImage(header, description, imageResource);
        }
    }

    private void showSoftKeyboard(View editText) {
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            StringUtils.showKeyboard(editText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every string stays null and initialReasons is not created, so the
        // screen opens empty.
        if (bundle != null) {
            bookingId = bundle.getString("booking_id");
            source = bundle.getString("arg_source");
            flowType = bundle.getString("EXTRA");
            sourceScreen = bundle.getString("source_screen");
            if (bundle.getString("corp_ride_reasons") != null
                    || bundle.getString("corp_expense_code") != null) {
                initialReasons = new CorpReasons(bundle.getString("corp_ride_reasons"),
                        bundle.getString("corp_expense_code"),
                        bundle.getString("corp_ride_comment"),
                        bundle.getString("source_screen"));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_corp_reasons_fragment, container, false);
        // The view models must exist before corpSettings is read and before bindViews, which
        // relies on both.
        initViewModels();
        corpSettings = reasonsViewModel.getUser();
        Insets padding = rideViewModel.getDiscoveryLive().getValue();
        // Padding comes from the ride view model's insets and is skipped when they are null.
        applyPadding(view, padding);
        bindViews(view);
        // Registered after bindViews because the observers write to the views it looks up.
        observeViewModel();
        return view;
    }

    private void initViewModels() {
        rideViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        reasonsViewModel = createViewModel();
    }

    /**
     * Observer for reasonsViewModel.getSelectedReason(); it also receives null when the clear
     * button resets the value. Setting reasonChanged means a later leave publishes the inputs
     * rather than clearing them.
     */
    private void setExpenseCodeText(String expenseCode) {
        expenseCodeView.setText(expenseCode);
        expenseCodeView.setTextAppearance(getContext(), R.style.body_medium_14_blue);
        clearButton.setVisibility(View.VISIBLE);
        reasonChanged = true;
        updateSaveButton();
    }

    private CorpReasonsViewModel createViewModel() {
        // The factory ignores modelClass and always builds a CorpReasonsViewModel scoped to this
        // fragment, so the cast is unchecked.
        return ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CorpReasonsViewModel();
            }
        }).get(CorpReasonsViewModel.class);
    }

    /**
     * Returns "" when the list has not loaded or nothing is selected, and callers test for
     * emptiness rather than null.
     */
    private String getSelectedReason() {
        if (reasonList != null && selectedIndex > -1)
            return reasonList.get(selectedIndex);
        return "";
    }

    /**
     * Matching is exact and case-sensitive, and the loop does not stop at the first hit, so
     * duplicates resolve to the last one: for [A, B, A] and "A" the result is 2. An empty reason
     * or list gives -1.
     */
    private int indexOfReason(String reason) {
        int index = -1;
        if (ObjectsUtils.isNotEmpty(reason) && ObjectsUtils.isNotEmptyList(reasonList)) {
            for (int i = 0; i < reasonList.size(); i++) {
                if (reasonList.get(i).equals(reason))
                    index = i;
            }
        }
        return index;
    }

    private void hideSoftKeyboard(View view) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StringUtils.hideKeyboard(view);
    }

    /**
     * Header and text each fall back to the generic string on their own, when errorCodes is null
     * or that field is empty.
     */
    private void showFailure(HttpsErrorCodes errorCodes) {
        showErrorDialog(errorCodes != null
                        && ObjectsUtils.isNotEmpty(errorCodes.getHeader()) ?
                        errorCodes.getHeader() : getString(R.string.generic_failure_header),
                errorCodes != null
                        && ObjectsUtils.isNotEmpty(errorCodes.getText()) ?
                        errorCodes.getText() : getString(R.string.generic_failure_desc),
                R.drawable.icr_failure_dialog_image_shadow);

    }

    private void bindViews(View view) {
        // Argument values are copied into the fields first, because the list preselection and the
        // comment and code setup below read them.
        if (initialReasons != null) {
            expenseCode = initialReasons.expenseCode;
            reason = initialReasons.reason;
            comment = initialReasons.comment;
        }
        rootLayout = view.findViewById(com.razorpay.R.id.parent);
        (view.findViewById(R.id.corp_reason_back)).setOnClickListener(this::deBounceOnClick);
        errorDialog = new DialogHelper(getContext());
        reasonsRecycler = view.findViewById(R.id.corp_reasons);
        commentInput = view.findViewById(R.id.additional_comments);
        expenseParent = view.findViewById(R.id.expense_parent);
        expenseCodeView = view.findViewById(R.id.code_edit_text);
        expenseCodeView.setOnClickListener(this::deBounceOnClick);
        saveButton = view.findViewById(R.id.save_reason);
        clearButton = view.findViewById(R.id.clear_edit_text);
        clearButton.setOnClickListener(this::deBounceOnClick);
        descriptionView = view.findViewById(R.id.corp_description);
        mandatoryErrorView = view.findViewById(R.id.corp_reason_mandatory_error);
        // Reasons listed in this resource array make a comment required; see isCommentMissing and
        // updateCommentHint.
        otherCategories = Arrays.asList(getResources().getStringArray(R.array.corp_reason_other_category));
        reasonsAdapter = new ReasonAdapter(this::onReasonSelected);
        reasonsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        reasonsRecycler.setAdapter(reasonsAdapter);
        List<String> reasons = reasonsViewModel.getCorpRideReasons();
        if (reasons != null) {
            reasonList = reasons;
            // Preselects the reason passed in the arguments, or none (-1) if it is absent from the
            // list.
            selectedIndex = indexOfReason(reason);
            reasonsAdapter.setSelectedPosition(selectedIndex);
        }
        if (reasonList != null) {
            reasonsAdapter.setReasons(reasonList);
            // Posted so the scroll runs after the RecyclerView has laid out its rows.
            if (selectedIndex > -1)
                reasonsRecycler.post(this::scrollToSelectedReason);
        } else {
            // With no reason list, the list, its description and the required/optional label are
            // all hidden.
            reasonsRecycler.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            mandatoryErrorView.setVisibility(View.GONE);
        }
        if (corpSettings != null) {
            if (ObjectsUtils.isNotEmpty(comment)) commentInput.setText(comment);
            if (ObjectsUtils.isNotEmpty(corpSettings.mCorpRideCommentHintText))
                commentInput.setHint(corpSettings.mCorpRideCommentHintText);
            // The code is locked, with both picker and clear disabled, only when flowType is
            // corp_track_ride and the mode is mandatory in any case. For example, the same
            // mandatory mode in the confirmation flow stays editable.
            boolean expenseMandatory = isExpenseCodeMandatory(corpSettings.getCorpExpenseCodeMode());
            clearButton.setEnabled(!expenseMandatory);
            expenseCodeView.setEnabled(!expenseMandatory);
            if (ObjectsUtils.isNotEmpty(expenseCode)) {
                expenseCodeView.setTextAppearance(getContext(), R.style.body_medium_14_blue);
                expenseCodeView.setText(expenseCode);
                if (expenseMandatory) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            mandatoryErrorView.setText("mandatory"
                    .equalsIgnoreCase(corpSettings.getCorpReasonMode()) ?
                    getString(R.string.required) : getString(R.string.optional));
            // The required or optional word is filled into the expense_code placeholder of the
            // ride_summary_corp_expense string with Phrase.
            expenseCodeView.setHint("mandatory"
                    .equalsIgnoreCase(corpSettings.getCorpExpenseCodeMode()) ?
                    com.squareup.phrase.Phrase.from(getString(R.string.ride_summary_corp_expense))
                    .put("expense_code", getString(R.string.required)).format().toString() :
                    com.squareup.phrase.Phrase.from(getString(R.string.ride_summary_corp_expense))
                            .put("expense_code", getString(R.string.optional)).format().toString());

            updateCommentHint(reason);
            // The expense-code section is shown only to users whose type is B2B.
            if (!"B2B".equalsIgnoreCase(corpSettings.getCorpUserType())) {
                expenseParent.setVisibility(View.GONE);
            }
        }
        saveButton.setOnClickListener(this::deBounceOnClick);
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Comment rules depend on the typed text, so the save state is recomputed after
                // every edit.
                updateSaveButton();
            }
        });
        commentInput.setOnFocusChangeListener((view1, hasFocus) -> {
            onCommentFocusChanged(view1, hasFocus);
        });

        // An initial check makes the button match the values loaded from the arguments.
        updateSaveButton();
    }

    private void updateSaveButton() {
        // All three checks must pass; each passes by default when corpSettings is null.
        saveButton.setEnabled(isExpenseCodeValid() && isReasonFilled() && isCommentFilled());
    }

    private boolean isCommentFilled() {
        return !isCommentMissing();
    }

    /**
     * A comment counts as missing when its trimmed text is empty and either the selected reason is
     * in otherCategories or the profile makes comments mandatory. For example, a reason from
     * otherCategories with the comment "  " is missing. With no profile and an ordinary reason,
     * the comment is never missing.
     */
    private boolean isCommentMissing() {
        String comment = commentInput.getText().toString().trim();
        if ((!otherCategories.contains(getSelectedReason())
                || !TextUtils.isEmpty(comment))
                && (corpSettings == null
                || !corpSettings.mIsCorpRideCommentsMandatory
                || !TextUtils.isEmpty(comment))) {
            return false;
        }
        return true;
    }

    private boolean isReasonFilled() {
        return !isReasonMissing();
    }

    /**
     * Missing only when the profile's reason mode is mandatory (case-insensitive) and nothing is
     * selected; with no profile it is never missing.
     */
    private boolean isReasonMissing() {
        return corpSettings != null
                && "mandatory"
                .equalsIgnoreCase(corpSettings.getCorpReasonMode())
                && TextUtils.isEmpty(getSelectedReason());
    }

    /**
     * An empty code blocks saving only for B2B users in mandatory mode; for other user types it
     * never does.
     */
    private boolean isExpenseCodeValid() {
        return !(isExpenseCodeMissing()
                && corpSettings != null
                && "B2B".equalsIgnoreCase(corpSettings.getCorpUserType()));
    }

    private boolean isExpenseCodeMissing() {
        return corpSettings != null
                && "mandatory"
                .equalsIgnoreCase(corpSettings.getCorpExpenseCodeMode())
                && TextUtils.isEmpty(expenseCodeView.getText().toString());
    }

    /**
     * Unlike isExpenseCodeMissing, this also depends on the flow passed in the arguments, and it
     * controls only whether the code can be edited.
     */
    private boolean isExpenseCodeMandatory(String corpExpenseCodeMode) {
        return "corp_track_ride".equalsIgnoreCase(flowType)
                && "mandatory"
                .equalsIgnoreCase(corpExpenseCodeMode);
    }

    /**
     * Called by the adapter with the tapped position. When the comment is empty and the new reason
     * needs one, it moves focus to the comment and opens the keyboard.
     */
    private void onReasonSelected(int index)
    {
        String reason = reasonList.get(index);
        selectedIndex = index;
        updateSaveButton();
        UserProfile corpSettings = this.corpSettings;
        if(TextUtils.isEmpty(commentInput.getText().toString())
                && corpSettings != null
                && (otherCategories.contains(reason) || corpSettings.mIsCorpRideCommentsMandatory))
        {
            commentInput.requestFocus();
            showSoftKeyboard(commentInput);
        }
        // Trimmed here, so a whitespace-only comment still gets its hint updated, while the focus
        // check above uses the untrimmed text.
        if(TextUtils.isEmpty(commentInput.getText().toString().trim()))
        {
            updateCommentHint(reason);
        }


    }

    private void scrollToSelectedReason() {
        reasonsRecycler.getLayoutManager().scrollToPosition(selectedIndex);
    }

    private void onCommentFocusChanged(View view, boolean hasFocus) {
        // The window resizes for the keyboard only while the comment has focus and the fragment is
        // attached; otherwise it reverts to ADJUST_NOTHING.
        if (hasFocus && isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private void observeViewModel() {
        // Tied to the view lifecycle, so these observers stop after onDestroyView and are added
        // again with a new view.
        reasonsViewModel.getUpdateResult().observe(getViewLifecycleOwner(), this::onCorpUpdated);
        reasonsViewModel.getUpdateError().observe(getViewLifecycleOwner(), this::showFailure);
        reasonsViewModel.getSelectedReason().observe(getViewLifecycleOwner(), this::setExpenseCodeText);
    }

    private void onCorpUpdated(CorpReasonUpdateResponse update) {
        // A successful server update sets reasonChanged, so popOrFinish publishes the saved inputs
        // before leaving.
        reasonChanged = true;
        popOrFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void submitReasons() {
        // In the confirmation flow (case-insensitive) nothing is sent; the inputs are published
        // and the screen closes.
        if (!TextUtils.isEmpty(flowType) && flowType.equalsIgnoreCase("confirmation")) {
            reasonChanged = true;
            popOrFinish();
            return;
        }
        // The server result comes back through getUpdateResult to onCorpUpdated, or through
        // getUpdateError to showFailure. Without a booking id no request is made and the screen
        // stays open.
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            reasonsViewModel.updateCorpReason(bookingId, reason, expenseCode, comment, source);
        }
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.corp_reason_back:
                // The on-screen back button discards edits in the same way as a system back.
                reasonChanged = false;
                popOrFinish();
                break;
            case R.id.save_reason:
                onSaveClicked();
                break;
            case R.id.code_edit_text:
                //start corp expense fragment
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_sub_panel,
                                CorporateExpenseCodeFragment.newInstance(),
                                CorporateExpenseCodeFragment.TAG)
                        .addToBackStack(CorporateExpenseCodeFragment.TAG)
                        .commit();
                break;
            case R.id.clear_edit_text:
                updateSaveButton();
                clearButton.setVisibility(View.GONE);
                // Pushing null through the view model lets the setExpenseCodeText observer reset
                // the code view and recompute the save state.
                reasonsViewModel.getSelectedReason().setValue(null);
                break;
            default:
                break;
        }
    }

    /**
     * With a child back stack, the back press goes to the first child that implements
     * BackPressListener and returns its answer, or false if there is none. Otherwise this fragment
     * is removed through the navigator and true is returned. If there is no parent manager, the
     * result is false.
     */
    private boolean dispatchBack() {
        boolean dispatched = false;
        if (getChildFragmentManager() != null && getChildFragmentManager().getBackStackEntryCount() > 0) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BackPressListener) {
                    dispatched = ((BackPressListener) fragment).onBackPressed();
                    break;
                }
            }

        } else if (getFragmentManager() != null) {
            getNavigator().removeFragment(this);
            return true;
        }
        return dispatched;
    }

    private void onSaveClicked() {
        // Inputs are copied into the fields first, because submitReasons and popOrFinish send
        // those fields.
        readInputs();
        submitReasons();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores ADJUST_NOTHING and closes the keyboard when the view is torn down.
        hideSoftKeyboard(commentInput);
    }

    /**
     * With no profile the hint is left as it is. Otherwise the comment hint is the
     * additional_a_comment string with the required or optional word appended: required when
     * comments are mandatory or the reason is in otherCategories.
     */
    private void updateCommentHint(String reason)
    {
        if(corpSettings == null)
        {
            return;
        }
        String hintText = "";
        if(corpSettings.mIsCorpRideCommentsMandatory || otherCategories.contains(reason))
        {
            hintText = getString(R.string.additional_a_comment) + getString(R.string.required);
        }else{
            hintText = getString(R.string.additional_a_comment) + getString(R.string.optional);
        }

        commentInput.setHint(hintText);

    }

}
