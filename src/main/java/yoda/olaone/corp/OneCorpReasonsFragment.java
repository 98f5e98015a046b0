/*
 * Lets a corporate rider pick a ride reason from a list, set or clear an expense code and write a
 * comment, then either saves them for a booking through CorpReasonsViewModel or hands them
 * straight back. onCreateView sets up the view models first, then builds the views from the
 * arguments and the user's corporate settings, then observes update results, errors and expense
 * code changes. Each input change re-runs three checks (expense code, reason and comment) that
 * together enable the save button. Closing goes through finishWithResult, which uses saveRequested
 * to choose between publishing the captured inputs on the activity-scoped ServicesViewModel and
 * clearing them while posting a booking event, then pops either the expense code panel or this
 * fragment.
 */
package yoda.olaone.corp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.ui.BackPressListener;
import com.squareup.phrase.Phrase;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import quanolor.clicklistener.DebounceClickListener;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.corp.CorpReasonsViewModel;
import yoda.rearch.ErrorDialog;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.corp.CorporateExpenseCodeFragment;
import yoda.rearch.corp.ReasonAdapter;
import yoda.rearch.models.corp.CorpReasonUpdateResponse;
import yoda.rearch.payment.ReasonsState;
import yoda.utils.StringUtils;

public final class OneCorpReasonsFragment extends BaseFragment implements DebounceClickListener, BackPressListener {
    private AppCompatEditText commentEditText;
    private String comment;
    /**
     * Reasons, loaded from a string array resource in initViews, whose selection makes a comment
     * required.
     */
    private List<String> commentRequiredReasons;
    private AppCompatTextView codeEditText;
    /**
     * True when leaving should publish the captured inputs. Back paths set it false; save paths
     * and expense code updates set it true; finishWithResult reads it.
     */
    private boolean saveRequested;
    private ErrorDialog errorDialog;
    /**
     * Reasons passed in through arguments. It is non-null only when a reason or expense code
     * argument was given, and it is used both to prefill the inputs and to flag existing reasons
     * on discard.
     */
    private CorpReasons initialReasons;
    private View expenseParent;
    private String bookingId;
    /**
     * Reason texts shown in the list. It stays null when the view model supplies none, which hides
     * the reasons section.
     */
    private List<String> reasonList;
    private String source;
    /**
     * Position of the chosen reason in reasonList. -1 means none, which makes getSelectedReason
     * return an empty string.
     */
    private int selectedIndex = -1;
    private View clearButton;
    private RecyclerView recyclerView;
    private String expenseCode;
    private ReasonAdapter reasonsAdapter;
    private CorpReasonsViewModel viewModel;
    private String reason;
    private View saveButton;
    private AppCompatTextView mandatoryErrorView;
    private View descriptionView;
    private String sourceScreen;
    private String extraFlow;
    private ServicesViewModel servicesViewModel;
    /**
     * User profile taken from CorpReasonsViewModel in onCreateView. When it is null, the reason
     * and expense code checks treat those inputs as optional.
     */
    private UserProfile corpSettings;

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {}
    }

    @Override
    public void onClick(View view) {
        DebounceClickListener.super.onClick(view);
    }

    @Override
    public void lifeCycleOnClick(View view) {
        DebounceClickListener.super.lifeCycleOnClick(view);
    }

    /**
     * Shows an expense code that arrives from CorpReasonsViewModel, for example one chosen in the
     * expense code panel. A non-empty code styles the field as filled and shows the clear button;
     * an empty one hides the clear button. The save button is re-checked either way.
     */
    private final void applyExpenseCode(String expenseCode) {
        TextView codeEditText = this.codeEditText;
        if (codeEditText != null) {
            codeEditText.setText(expenseCode);
        }
        AppCompatTextView codeEditText2 = this.codeEditText;
        if (codeEditText2 != null && StringUtils.isNotEmpty(expenseCode)) {
            codeEditText2.setTextAppearance(getContext(), R.style.body_medium_14_blue);
        }
        View clearButton = this.clearButton;
        if (clearButton != null) {
            clearButton.setVisibility(StringUtils.isNotEmpty(expenseCode) ? View.VISIBLE : View.GONE);
        }
        // Flags a result to publish, so that finishWithResult stores the new code when the screen
        // closes with the flag still set.
        this.saveRequested = true;
        updateSaveButton();
    }

    /**
     * Scans every index of reasonList and keeps the last exact match, so ["A", "B", "A"] with "A"
     * gives 2. It returns -1 when the text is empty, the list fails StringUtils.isValid, or
     * nothing matches.
     */
    private final int findReasonIndex(String reasonText) {
        int index = -1;
        if (StringUtils.isNotEmpty(reasonText) && StringUtils.isValid(this.reasonList)) {
            Iterable indices;
            List<String> list = this.reasonList;
            if (list == null) {
                indices = null;
            } else {
                indices = CollectionsKt.getIndices((Collection) list);
            }
            if (indices == null) {
                indices = CollectionsKt.emptyList();
            }
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                int i = ((Number) it.next()).intValue();
                List<String> list2 = this.reasonList;
                Intrinsics.checkNotNull(list2);
                String reason = list2.get(i);
                if (Intrinsics.areEqual(reason, reasonText)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * True only when the extra flow argument is "corp_track_ride" and the given mode is
     * "mandatory", both compared ignoring case. initViews passes the expense code mode, and a true
     * result locks the expense code field and its clear button.
     */
    private final boolean isCommentMandatory(String modeType) {
        return StringsKt.equals("corp_track_ride", this.extraFlow, true) && StringsKt.equals("mandatory", modeType, true);
    }

    /**
     * The hint is the add-a-comment text followed by the required label when the profile makes
     * comments mandatory or the reason is in commentRequiredReasons, and otherwise followed by the
     * optional label. It does nothing without a profile or a comment field.
     */
    private final void updateCommentHint(String reason) {
        String hint;
        UserProfile customerProfile = this.corpSettings;
        if (customerProfile != null) {
            EditText editText = this.commentEditText;
            if (editText != null) {
                if (Intrinsics.areEqual(customerProfile == null ? null : Boolean.valueOf(customerProfile.mIsCorpRideCommentsMandatory), Boolean.valueOf(true))) {
                    hint = Intrinsics.stringPlus(getString(R.string.additional_a_comment), getString(R.string.required));
                } else {
                    List<String> list = this.commentRequiredReasons;
                    if (Intrinsics.areEqual(list == null ? null : Boolean.valueOf(list.contains(reason)), Boolean.valueOf(true))) {
                        hint = Intrinsics.stringPlus(getString(R.string.additional_a_comment), getString(R.string.required));
                    } else {
                        hint = Intrinsics.stringPlus(getString(R.string.additional_a_comment), getString(R.string.optional));
                    }
                }
                editText.setHint(hint);
            }
        }
    }

    /**
     * ServicesViewModel is scoped to the activity, so its LiveData is shared with other screens.
     * CorpReasonsViewModel is scoped to this fragment and built by the factory. Both must exist
     * before initViews and observeViewModel read them.
     */
    private final void initViewModels() {
        this.servicesViewModel = ViewModelProviders.of(requireActivity()).get(ServicesViewModel.class);
        this.viewModel = ViewModelProviders.of(this, new CorpReasonsViewModelFactory()).get(CorpReasonsViewModel.class);
    }

    /**
     * Reads reasonList at selectedIndex, so selectedIndex must stay below the list size. It
     * returns "" when there is no list or no selection.
     */
    private final String getSelectedReason() {
        List<String> list = this.reasonList;
        String selectedReason = "";
        if (!(list == null || this.selectedIndex <= -1)) {
            Intrinsics.checkNotNull(list);
            selectedReason = list.get(this.selectedIndex);
        }
        return selectedReason;
    }

    private final boolean isCommentMissing() {
        AppCompatEditText appCompatEditText = this.commentEditText;
        String commentInputText = String.valueOf(appCompatEditText == null ? null : appCompatEditText.getText());
        // Trim characters up to and including the space from both ends
        int length = commentInputText.length() - 1;
        int startIndex = 0;
        boolean first = false;
        // A character counts as blank when its code is 32 or lower. The loop advances startIndex
        // past leading blanks, then, once a non-blank is found, moves length back past trailing
        // blanks. For example, "  ab " ends with startIndex 2 and length 3, giving "ab".
        while (startIndex <= length) {
            boolean isBlankChar = Intrinsics.compare(commentInputText.charAt(!first ? startIndex : length), 32) <= 0;
            if (!first) {
                if (!isBlankChar) {
                    first = true;
                } else {
                    startIndex++;
                }
            } else if (!isBlankChar) {
                break;
            } else {
                length--;
            }
        }
        // When every character is blank, startIndex ends at length + 1, so the subsequence is
        // empty.
        String commentString = commentInputText.subSequence(startIndex, length + 1).toString();
        List<String> list = this.commentRequiredReasons;
        Boolean valueOf = list == null ? null : Boolean.valueOf(list.contains(getSelectedReason()));
        Boolean bool = Boolean.valueOf(true);
        // The outer branch is skipped, and true is returned, when the selected reason is in
        // commentRequiredReasons and the trimmed comment is empty, even without a profile.
        // Otherwise the comment is missing only if the profile exists, marks comments mandatory,
        // and the trimmed comment is empty.
        if (!Intrinsics.areEqual(valueOf, bool) || !TextUtils.isEmpty(commentString)) {
            UserProfile customerProfile = this.corpSettings;
            if (customerProfile == null) {
                return false;
            }
            if (!Intrinsics.areEqual(customerProfile == null ? null : Boolean.valueOf(customerProfile.mIsCorpRideCommentsMandatory), bool) || !TextUtils.isEmpty(commentString)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when a profile exists, its reason mode is "mandatory" ignoring case, and
     * getSelectedReason gives an empty string.
     */
    private final boolean isReasonMissing() {
        boolean endEx;
        UserProfile customerProfile = this.corpSettings;
        if (customerProfile != null) {
            if (StringsKt.equals("mandatory", customerProfile == null ? null : customerProfile.getCorpReasonMode(), true) && TextUtils.isEmpty(getSelectedReason())) {
                endEx = true;
                return endEx;
            }
        }
        endEx = false;
        return endEx;
    }

    /**
     * True only when a profile exists, its expense code mode is "mandatory" ignoring case, and the
     * code field's text is empty.
     */
    private final boolean isExpenseCodeMissing() {
        boolean endEx;
        UserProfile customerProfile = this.corpSettings;
        if (customerProfile != null) {
            if (StringsKt.equals("mandatory", customerProfile == null ? null : customerProfile.getCorpExpenseCodeMode(), true)) {
                AppCompatTextView appCompatTextView = this.codeEditText;
                if (TextUtils.isEmpty(String.valueOf(appCompatTextView == null ? null : appCompatTextView.getText()))) {
                    endEx = true;
                    return endEx;
                }
            }
        }
        endEx = false;
        return endEx;
    }

    /**
     * The observers are tied to the view lifecycle, so they stop when the view is destroyed and
     * are added again on the next onCreateView. A successful update closes the screen, an error
     * shows a dialog, and the String LiveData from getSelectedReason feeds applyExpenseCode.
     */
    private final void observeViewModel() {
        CorpReasonsViewModel corpReasonsViewModel = this.viewModel;
        if (corpReasonsViewModel != null) {
            LiveData reasonsLiveData = corpReasonsViewModel.getUpdateResult();
            if (reasonsLiveData != null) {
                reasonsLiveData.observe(getViewLifecycleOwner(), (Observer<CorpReasonUpdateResponse>) response -> onReasonsReceived(response));
            }
        }
        CorpReasonsViewModel corpReasonsViewModel2 = this.viewModel;
        if (corpReasonsViewModel2 != null) {
            LiveData errorLiveData = corpReasonsViewModel2.getUpdateError();
            if (errorLiveData != null) {
                errorLiveData.observe(getViewLifecycleOwner(), (Observer<HttpsErrorCodes>) error -> showError(error));
            }
        }
        CorpReasonsViewModel corpReasonsViewModel3 = this.viewModel;
        if (corpReasonsViewModel3 != null) {
            LiveData expenseCodeLiveData = corpReasonsViewModel3.getSelectedReason();
            if (expenseCodeLiveData != null) {
                expenseCodeLiveData.observe(getViewLifecycleOwner(), (Observer<String>) code -> applyExpenseCode(code));
            }
        }
    }

    /**
     * A reply to updateCorpReason means the save went through, so the inputs are published and the
     * screen closes.
     */
    private final void onReasonsReceived(CorpReasonUpdateResponse corpRideReasonResponse) {
        this.saveRequested = true;
        finishWithResult();
    }

    /**
     * Inputs are copied into fields first, because submitReasons sends those fields rather than
     * reading the views.
     */
    private final void onSaveClicked() {
        captureInputs();
        submitReasons();
    }

    /**
     * While the expense code panel is on the child back stack, the back press goes to the first
     * child fragment that implements BackPressListener, and the method returns false if there is
     * none. Otherwise this fragment is removed through the navigator and true is returned. It also
     * returns false when there is no fragment manager.
     */
    private final boolean handleBackPress() {
        if (getChildFragmentManager() != null && getChildFragmentManager().getBackStackEntryCount() > 0) {
            Iterator<Fragment> it = getChildFragmentManager().getFragments().iterator();
            while (it.hasNext()) {
                Fragment frag = it.next();
                if (frag instanceof BackPressListener) {
                    return ((BackPressListener) frag).onBackPressed();
                }
            }
        } else if (getFragmentManager() != null) {
            getNavigator().removeFragment(this);
            return true;
        }
        return false;
    }

    /**
     * In the "confirmation" flow the inputs are handed back at once without a network call.
     * Otherwise, with a booking id, the view model sends the update and the reply arrives through
     * the observer set in observeViewModel. With neither, the click has no further effect.
     */
    private final void submitReasons() {
        if (!TextUtils.isEmpty(this.extraFlow) && StringsKt.equals(this.extraFlow, "confirmation", true)) {
            this.saveRequested = true;
            finishWithResult();
        } else if (StringUtils.isNotEmpty(this.bookingId)) {
            CorpReasonsViewModel corpReasonsViewModel = this.viewModel;
            if (corpReasonsViewModel != null) {
                corpReasonsViewModel.updateCorpReason(this.bookingId, this.reason, this.expenseCode, this.comment, this.source);
            }
        }
    }

    /**
     * Save is enabled only when the expense code, reason and comment checks all pass. It runs
     * after each input change and once at the end of initViews.
     */
    private final void updateSaveButton() {
        View saveButton = this.saveButton;
        if (saveButton != null) {
            saveButton.setEnabled(isExpenseCodeValid() && isReasonValid() && isCommentValid());
        }
    }

    /**
     * Results are handled only when no child panel is open. In either case the method ends in
     * handleBackPress, which closes the panel if one is open and otherwise removes this fragment.
     */
    private final boolean finishWithResult() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // On save, inputs are captured again from the views and published as CorpReasons,
            // together with the source screen, on the shared LiveData.
            if (this.saveRequested) {
                captureInputs();
                ServicesViewModel servicesViewModel = this.servicesViewModel;
                if (servicesViewModel != null) {
                    MutableLiveData<CorpReasons> corpReasonsLiveData = servicesViewModel.getCorpReasonsLiveData();
                    if (corpReasonsLiveData != null) {
                        corpReasonsLiveData.setValue(new CorpReasons(this.reason, this.expenseCode, this.comment, this.sourceScreen));
                    }
                }
            } else {
                // On discard, the earlier value is read before the shared reasons are cleared, so
                // that the booking event below can be based on it.
                ServicesViewModel servicesViewModel2 = this.servicesViewModel;
                MutableLiveData<CorpReasons> corpReasonsLiveData = servicesViewModel2 == null ? null : servicesViewModel2.getCorpReasonsLiveData();
                CorpReasons previousReasons = corpReasonsLiveData == null ? null : corpReasonsLiveData.getValue();
                if (corpReasonsLiveData != null) {
                    corpReasonsLiveData.setValue((CorpReasons) null);
                }
                ServicesViewModel servicesViewModel3 = this.servicesViewModel;
                if (servicesViewModel3 != null) {
                    MutableLiveData bookingLiveData = servicesViewModel3.getBookingLiveData();
                    if (bookingLiveData != null) {
                        // Reasons passed in as arguments count as existing. Otherwise the flag
                        // follows whether the shared reasons data held a valid value before it was cleared.
                        boolean isNew = true;
                        if (!StringUtils.isValid(this.initialReasons)) {
                            ServicesViewModel servicesViewModel4 = this.servicesViewModel;
                            CorpReasons corpReasons = null;
                            if (servicesViewModel4 != null) {
                                LiveData currentReasons = servicesViewModel4.getCorpReasonsLiveData();
                                if (currentReasons != null) {
                                    corpReasons = (CorpReasons) currentReasons.getValue();
                                }
                            }
                            isNew = StringUtils.isValid(previousReasons);
                        }
                        ReasonsState state = new ReasonsState(true, isNew);
                        bookingLiveData.setValue(new Event(state));
                    }
                }
            }
        }
        // Returns the result of handleBackPress, which onBackPressed passes on to its caller.
        return handleBackPress();
    }

    /**
     * Copies the comment text (or "" when there is none), the expense code text and the selected
     * reason into fields that submitReasons and finishWithResult read, so it must run before
     * either of them.
     */
    private final void captureInputs() {
        AppCompatEditText appCompatEditText = this.commentEditText;
        String commentText;
        if ((appCompatEditText == null ? null : appCompatEditText.getText()) == null) {
            commentText = "";
        } else {
            AppCompatEditText appCompatEditText2 = this.commentEditText;
            commentText = String.valueOf(appCompatEditText2 == null ? null : appCompatEditText2.getText());
        }
        this.comment = commentText;
        AppCompatTextView appCompatTextView = this.codeEditText;
        this.expenseCode = String.valueOf(appCompatTextView == null ? null : appCompatTextView.getText());
        this.reason = getSelectedReason();
    }

    /**
     * The three validity checks feed updateSaveButton, each true when its input is not missing.
     */
    private final boolean isCommentValid() {
        return !isCommentMissing();
    }

    private final boolean isReasonValid() {
        return !isReasonMissing();
    }

    /**
     * A missing expense code blocks saving only for users whose type is "B2B" ignoring case. For
     * other users initViews hides the expense code section.
     */
    private final boolean isExpenseCodeValid() {
        boolean isMissing = isExpenseCodeMissing();
        boolean isValid = true;
        if (isMissing) {
            UserProfile customerProfile = this.corpSettings;
            if (customerProfile != null && StringsKt.equals("B2B", customerProfile == null ? null : customerProfile.getCorpUserType(), true)) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Builds the screen in a fixed order: values from the arguments first, then the views and the
     * reason list, then the settings-driven labels and hints, then the listeners, and finally the
     * initial save button state.
     */
    private final void initViews(View view) {
        String str = "";
        CorpReasons corpReasons = this.initialReasons;
        // Prefilled values go into fields first. The reason is used later to preselect the list,
        // and the comment and code are written into their views inside the settings block.
        if (corpReasons != null) {
            this.expenseCode = corpReasons == null ? null : corpReasons.expenseCode;
            CorpReasons corpReasons2 = this.initialReasons;
            this.reason = corpReasons2 == null ? null : corpReasons2.reason;
            CorpReasons corpReasons3 = this.initialReasons;
            this.comment = corpReasons3 == null ? null : corpReasons3.comment;
        }
        ConstraintLayout parentLayout = (ConstraintLayout) view.findViewById(R.id.parent);
        View findViewById = view.findViewById(R.id.corp_reason_back);
        // The back, code, clear and save views all route to deBounceOnClick, which dispatches on
        // the view id.
        findViewById.setOnClickListener(v -> deBounceOnClick(v));
        ErrorDialog errorDialog2 = new ErrorDialog(requireContext());
        this.errorDialog = errorDialog2;
        this.recyclerView = (RecyclerView) view.findViewById(R.id.corp_reasons);
        this.commentEditText = (AppCompatEditText) view.findViewById(R.id.additional_comments);
        this.expenseParent = view.findViewById(R.id.expense_parent);
        this.codeEditText = (AppCompatTextView) view.findViewById(R.id.code_edit_text);
        TextView codeText = this.codeEditText;
        if (codeText != null) {
            codeText.setOnClickListener(v -> deBounceOnClick(v));
        }
        this.saveButton = view.findViewById(R.id.save_reason);
        this.clearButton = view.findViewById(R.id.clear_edit_text);
        View clear = this.clearButton;
        if (clear != null) {
            clear.setOnClickListener(v -> deBounceOnClick(v));
        }
        this.descriptionView = view.findViewById(R.id.corp_description);
        this.mandatoryErrorView = (AppCompatTextView) view.findViewById(R.id.corp_reason_mandatory_error);
        // The array is copied into an immutable list that isCommentMissing, updateCommentHint and
        // the selection listener check against.
        String[] stringArray = getResources().getStringArray(R.array.corp_reason_other_category);
        this.commentRequiredReasons = CollectionsKt.listOf(Arrays.copyOf(stringArray, stringArray.length));
        // On selection the listener records the index and refreshes the save button. If the
        // comment is empty and one is needed, it focuses the comment field and opens the keyboard.
        // If the trimmed comment is empty, it refreshes the hint for the new reason.
        this.reasonsAdapter = new ReasonAdapter(new ReasonAdapter.ReasonSelectedListener() {
            @Override
            public void onReasonSelected(int position) {
                List<String> list = reasonList;
                if (list != null) {
                    String selectedReason = list.get(position);
                    selectedIndex = position;
                    updateSaveButton();
                    AppCompatEditText editText = commentEditText;
                    // This check uses the untrimmed text, so a comment of only spaces does not
                    // trigger the focus.
                    if (TextUtils.isEmpty(String.valueOf(editText == null ? null : editText.getText()))
                            && corpSettings != null) {
                        List<String> requiredReasons = commentRequiredReasons;
                        UserProfile customerProfile = corpSettings;
                        if (Intrinsics.areEqual(requiredReasons == null ? null : Boolean.valueOf(requiredReasons.contains(selectedReason)), Boolean.valueOf(true))
                                || Intrinsics.areEqual(customerProfile == null ? null : Boolean.valueOf(customerProfile.mIsCorpRideCommentsMandatory), Boolean.valueOf(true))) {
                            EditText focusTarget = commentEditText;
                            if (focusTarget != null) {
                                focusTarget.requestFocus();
                            }
                            showKeyboard(commentEditText);
                        }
                    }
                    AppCompatEditText editText2 = commentEditText;
                    String commentInputText = String.valueOf(editText2 != null ? editText2.getText() : null);
                    // Trim characters up to and including the space from both ends
                    int endIndex = commentInputText.length() - 1;
                    int startIndex = 0;
                    boolean first = false;
                    while (startIndex <= endIndex) {
                        boolean isBlankChar = Intrinsics.compare(commentInputText.charAt(!first ? startIndex : endIndex), 32) <= 0;
                        if (!first) {
                            if (!isBlankChar) {
                                first = true;
                            } else {
                                startIndex++;
                            }
                        } else if (!isBlankChar) {
                            break;
                        } else {
                            endIndex--;
                        }
                    }
                    // The hint is refreshed only when the trimmed comment is empty, so existing
                    // text is never covered by a changed hint.
                    if (TextUtils.isEmpty(commentInputText.subSequence(startIndex, endIndex + 1).toString())) {
                        updateCommentHint(selectedReason);
                    }
                }
            }
        });
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 != null) {
            recyclerView3.setAdapter(this.reasonsAdapter);
        }
        CorpReasonsViewModel corpReasonsViewModel = this.viewModel;
        // The reasons come from the view model synchronously. Preselection works only if the
        // argument reason matches an entry exactly.
        List<String> list = corpReasonsViewModel == null ? null : corpReasonsViewModel.getCorpRideReasons();
        if (list != null) {
            this.reasonList = list;
            this.selectedIndex = findReasonIndex(this.reason);
            ReasonAdapter reasonsAdapter2 = this.reasonsAdapter;
            if (reasonsAdapter2 != null) {
                reasonsAdapter2.setSelectedPosition(this.selectedIndex);
            }
        }
        List<String> arrayList = this.reasonList;
        if (arrayList != null) {
            ReasonAdapter reasonsAdapter3 = this.reasonsAdapter;
            if (reasonsAdapter3 != null) {
                reasonsAdapter3.setReasons(arrayList);
            }
            if (this.selectedIndex > -1) {
                ViewGroup recyclerView4 = this.recyclerView;
                if (recyclerView4 != null) {
                    // The scroll is posted so that it runs after the RecyclerView has been laid
                    // out with its new adapter data.
                    recyclerView4.post(() -> {
                        RecyclerView reasonsView = this.recyclerView;
                        if (reasonsView != null) {
                            RecyclerView.LayoutManager layoutManager = reasonsView.getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.scrollToPosition(this.selectedIndex);
                            }
                        }
                    });
                }
            }
        } else {
            // With no reasons, the list, its description and its required/optional label are all
            // hidden.
            ViewGroup recyclerView5 = this.recyclerView;
            if (recyclerView5 != null) {
                recyclerView5.setVisibility(View.GONE);
            }
            View view2 = this.descriptionView;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            }
            TextView textView = this.mandatoryErrorView;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        // Everything in this block depends on the corporate profile, and it is skipped entirely
        // when that profile is null.
        if (this.corpSettings != null) {
            if (StringUtils.isNotEmpty(this.comment)) {
                EditText editText = this.commentEditText;
                if (editText != null) {
                    editText.setText(this.comment);
                }
            }
            UserProfile customerProfile = this.corpSettings;
            if (StringUtils.isNotEmpty(customerProfile == null ? null : customerProfile.mCorpRideCommentHintText)) {
                EditText editText2 = this.commentEditText;
                if (editText2 != null) {
                    UserProfile customerProfile2 = this.corpSettings;
                    editText2.setHint(customerProfile2 == null ? null : customerProfile2.mCorpRideCommentHintText);
                }
            }
            UserProfile customerProfile3 = this.corpSettings;
            if (customerProfile3 != null) {
                // str starts as the expense code mode, or "" when there is none, and is reused
                // below for the expense hint text.
                String expenseCodeMode = customerProfile3.getCorpExpenseCodeMode();
                if (expenseCodeMode != null) {
                    str = expenseCodeMode;
                }
            }
            // When this is true, the expense code cannot be edited or cleared, and a prefilled
            // code shows no clear button.
            boolean isCommentMandatory = isCommentMandatory(str);
            View view3 = this.clearButton;
            if (view3 != null) {
                view3.setEnabled(!isCommentMandatory);
            }
            TextView textView2 = this.codeEditText;
            if (textView2 != null) {
                textView2.setEnabled(!isCommentMandatory);
            }
            // A prefilled code gets the filled style and text, matching what applyExpenseCode does
            // for codes chosen later.
            if (StringUtils.isNotEmpty(this.expenseCode)) {
                AppCompatTextView appCompatTextView = this.codeEditText;
                if (appCompatTextView != null) {
                    appCompatTextView.setTextAppearance(getContext(), R.style.body_medium_14_blue);
                }
                TextView textView3 = this.codeEditText;
                if (textView3 != null) {
                    textView3.setText(this.expenseCode);
                }
                if (isCommentMandatory) {
                    View view4 = this.clearButton;
                    if (view4 != null) {
                        view4.setVisibility(View.GONE);
                    }
                } else {
                    View view5 = this.clearButton;
                    if (view5 != null) {
                        view5.setVisibility(View.VISIBLE);
                    }
                }
            }
            TextView appCompatTextView2 = this.mandatoryErrorView;
            if (appCompatTextView2 != null) {
                UserProfile customerProfile4 = this.corpSettings;
                // The reason section label shows required or optional, following the profile's
                // reason mode.
                appCompatTextView2.setText(StringsKt.equals("mandatory", customerProfile4 == null ? null : customerProfile4.getCorpReasonMode(), true) ? getString(R.string.required) : getString(R.string.optional));
            }
            TextView textView4 = this.codeEditText;
            if (textView4 != null) {
                UserProfile customerProfile5 = this.corpSettings;
                if (StringsKt.equals("mandatory", customerProfile5 == null ? null : customerProfile5.getCorpExpenseCodeMode(), true)) {
                    // The expense hint is a template whose expense_code key is filled with the
                    // required or optional label, following the expense code mode.
                    Phrase phrase = Phrase.from(getString(R.string.ride_summary_corp_expense));
                    phrase.put("expense_code", getString(R.string.required));
                    str = phrase.format().toString();
                } else {
                    Phrase phrase2 = Phrase.from(getString(R.string.ride_summary_corp_expense));
                    phrase2.put("expense_code", getString(R.string.optional));
                    str = phrase2.format().toString();
                }
                textView4.setHint(str);
            }
            // Sets the comment hint for the prefilled reason, which may be null, in which case
            // only the profile flag can make it required.
            updateCommentHint(this.reason);
            UserProfile customerProfile6 = this.corpSettings;
            // The expense code section is shown only to users whose type is "B2B" ignoring case.
            if (!StringsKt.equals("B2B", customerProfile6 == null ? null : customerProfile6.getCorpUserType(), true)) {
                View view6 = this.expenseParent;
                if (view6 != null) {
                    view6.setVisibility(View.GONE);
                }
            }
        }
        View view7 = this.saveButton;
        if (view7 != null) {
            view7.setOnClickListener(v -> deBounceOnClick(v));
        }
        EditText editText3 = this.commentEditText;
        if (editText3 != null) {
            // Every edit to the comment re-runs the save button checks.
            editText3.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateSaveButton();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        }
        EditText editText4 = this.commentEditText;
        if (editText4 != null) {
            // While the comment field has focus and the fragment is attached, the window resizes
            // for the keyboard. Otherwise the soft input mode goes back to not adjusting.
            editText4.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus || !isAdded()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        }
                    }
                } else {
                    Activity activity2 = getActivity();
                    if (activity2 != null) {
                        Window window2 = activity2.getWindow();
                        if (window2 != null) {
                            window2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }
                }
            });
        }
        updateSaveButton();
    }

    /**
     * Skipped when the fragment is detached. Otherwise the window is set to resize first, so that
     * the comment field stays visible above the keyboard.
     */
    private final void showKeyboard(View view) {
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
            com.lorvinor.customer.utils.StringUtils.showKeyboard(view);
        }
    }

    /**
     * Called from onDestroyView, so the keyboard does not stay open after the view is gone.
     */
    private final void hideKeyboard(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
        com.lorvinor.customer.utils.StringUtils.hideKeyboard(view);
    }

    @Override
    public void deBounceOnClick(View v) {
        // Dispatches on the id: clear empties the expense code, the code field opens the expense
        // code panel, back discards, and save submits.
        int id = v.getId();
        if (id != R.id.clear_edit_text) {
            if (id != R.id.code_edit_text) {
                if (id != R.id.corp_reason_back) {
                    if (id == R.id.save_reason) {
                        onSaveClicked();
                    }
                } else {
                    this.saveRequested = false;
                    finishWithResult();
                }
            } else {
                // The panel goes into the sub-panel container on the child back stack. That makes
                // handleBackPress send back presses to it and keeps finishWithResult from
                // publishing while it is open.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container_sub_panel, CorporateExpenseCodeFragment.newInstance(),
                        CorporateExpenseCodeFragment.TAG);
                transaction.addToBackStack(CorporateExpenseCodeFragment.TAG);
                transaction.commit();
            }
        } else {
            updateSaveButton();
            View view = this.clearButton;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            CorpReasonsViewModel corpReasonsViewModel = this.viewModel;
            if (corpReasonsViewModel != null) {
                MutableLiveData<String> expenseCodeLiveData = corpReasonsViewModel.getSelectedReason();
                if (expenseCodeLiveData != null) {
                    // Setting null reaches the expense code observer, which runs applyExpenseCode
                    // to empty the field and check the save button again.
                    expenseCodeLiveData.setValue((String) null);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always discards: the flag is cleared before finishWithResult runs.
        this.saveRequested = false;
        return finishWithResult();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads the booking id, source, flow and source screen. initialReasons is built only when
        // a reason or expense code argument exists, so a comment argument alone is ignored.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.bookingId = arguments.getString("booking_id");
            this.source = arguments.getString("arg_source");
            this.extraFlow = arguments.getString("EXTRA");
            this.sourceScreen = arguments.getString("source_screen");
            if (!(arguments.getString("corp_ride_reasons") == null && arguments.getString("corp_expense_code") == null)) {
                this.initialReasons = new CorpReasons(arguments.getString("corp_ride_reasons"), arguments.getString("corp_expense_code"), arguments.getString("corp_ride_comment"), arguments.getString("source_screen"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_new_corp_reasons_fragment, container, false);
        // The view models must exist before the profile is read and before initViews pulls the
        // reason list.
        initViewModels();
        CorpReasonsViewModel corpReasonsViewModel = this.viewModel;
        this.corpSettings = corpReasonsViewModel == null ? null : corpReasonsViewModel.getUser();
        ServicesViewModel servicesViewModel2 = this.servicesViewModel;
        ScreenInsets screenInsets = null;
        if (servicesViewModel2 != null) {
            // Takes the current value of the shared insets LiveData once. Later changes are not
            // observed here.
            LiveData<ScreenInsets> insetsLiveData = servicesViewModel2.getNearbyLiveData();
            if (insetsLiveData != null) {
                screenInsets = insetsLiveData.getValue();
            }
        }
        applyWindowInsets(view, screenInsets);
        initViews(view);
        // Observation starts after initViews, so the views that applyExpenseCode and the other
        // observer callbacks touch already exist.
        observeViewModel();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard(this.commentEditText);
    }

    private final void applyWindowInsets(View view, ScreenInsets screenInsets) {
        // The root view gets the insets as padding only when they pass StringUtils.isValid, and
        // otherwise keeps its layout padding.
        if (StringUtils.isValid(screenInsets)) {
            view.setPadding(screenInsets == null ? 0 : screenInsets.left, screenInsets == null ? 0 : screenInsets.top, screenInsets == null ? 0 : screenInsets.right, screenInsets == null ? 0 : screenInsets.bottom);
        }
    }

    private final void showErrorDialog(String header, String description, int imageRes) {
        // Runs only while the fragment is attached. Any showing dialog is dismissed first, so at
        // most one error is visible.
        if (isAdded()) {
            ErrorDialog errorDialog2 = this.errorDialog;
            if (errorDialog2 != null) {
                errorDialog2.dismiss();
            }
            ErrorDialog errorDialog3 = this.errorDialog;
            if (errorDialog3 != null) {
                errorDialog3.show(header, description, imageRes);
            }
        }
    }

    private final void showError(HttpsErrorCodes error) {
        String header;
        String text;
        // Header and text fall back to the generic failure strings independently, so an error with
        // only a header still shows the generic description.
        if (error == null || !StringUtils.isNotEmpty(error.getHeader())) {
            header = getString(R.string.generic_failure_header);
        } else {
            header = error.getHeader();
        }
        if (error == null || !StringUtils.isNotEmpty(error.getText())) {
            text = getString(R.string.generic_failure_desc);
        } else {
            text = error.getText();
        }
        showErrorDialog(header, text, R.drawable.icr_failure_dialog_image_shadow);
    }
}
