/*
 * Shows a searchable list of corporate expense codes. Typing schedules a delayed search through a
 * Handler, the shared CorpReasonsViewModel fetches the codes, and the observed LiveData switches
 * the screen between the list, an error panel and loading indicators. The ViewModel is scoped to
 * the parent fragment, so tapping a code stores it in the shared selected-reason LiveData and then
 * pops this fragment. closeScreen and onDestroyView both call unobserve, which drops observers,
 * pending searches and the text listener.
 */
package yoda.rearch.corp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CorporateExpenseResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class CorporateExpenseCodeFragment extends Fragment implements DebounceClickListener, TextWatcher,
        ExpenseCodeAdapter.ExpenseCodeClickListener, BackPressListener {

    public static final String TAG = "CorporateExpenseCodeFragment";
    private CorpReasonsViewModel viewModel;
    private RecyclerView recyclerView;
    private View shimmerLoader, errorContainer, clearButton;
    private ProgressBar progressBar;
    private AppCompatTextView errorMessage, errorHeader, errorCta;
    // Runs the delayed expense code search posted by scheduleSearch
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (shimmerLoader.getVisibility() == View.GONE) {
                    setLoading(true);
                }
                viewModel.fetchExpenseCodes((String) msg.obj);
            }
        }
    };
    private ExpenseCodeAdapter adapter;
    private AppCompatEditText expenseEditText;

    public static CorporateExpenseCodeFragment newInstance() {
        Bundle bundle = new Bundle();
        CorporateExpenseCodeFragment frag = new CorporateExpenseCodeFragment();
        frag.setArguments(bundle);
        return frag;
    }

    private void observeViewModel() {
        viewModel.getExpenseCodes().observe(getViewLifecycleOwner(), response -> showExpenseCodes(response));
        viewModel.getExpenseCodesError().observe(getViewLifecycleOwner(), errorCodes -> showError(errorCodes));
    }

    /**
     * A non-empty list replaces the adapter items. A null or empty list shows the server's own
     * message instead. Either way clearErrors then resets the LiveData, and the resulting null
     * response is ignored here. Example: an empty list with text "No codes" sets the header to "No
     * codes" and the message to the default string.
     */
    private void showExpenseCodes(CorporateExpenseResponse response) {
        if (response != null) {
            boolean hasData = response.corpExpenseCodeList != null && response.corpExpenseCodeList.size() > 0;
            setLoading(false);
            if (hasData) {
                errorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setItems(response.corpExpenseCodeList);
            } else {
                showErrorFromResponse(response);
            }
            viewModel.clearErrors();
        }
    }

    /**
     * Returns false when there is no fragment manager, so a back press is left to the caller.
     */
    private boolean closeScreen() {
        if (getFragmentManager() != null) {
            unobserve();
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void unobserve() {
        viewModel.getExpenseCodes().removeObservers(this);
        viewModel.getExpenseCodesError().removeObservers(this);
        handler.removeCallbacksAndMessages(null);
        expenseEditText.removeTextChangedListener(this);
        hideKeyboard(expenseEditText);
    }

    /**
     * Only one search is pending at a time. Typing "a" then "b" within 250 ms drops the "a"
     * message, so a single fetch for "ab" runs.
     */
    private void scheduleSearch(String query, int delay) {
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.obj = query;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Any error gets the same generic text and a visible retry CTA, whatever the error contains.
     */
    private void showError(HttpsErrorCodes error) {
        if (error != null) {
            errorContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorHeader.setText(getString(R.string.corp_try_again_header));
            errorMessage.setText(getString(R.string.corp_try_again_message));
            errorCta.setText(getString(R.string.try_again_caps));
            errorCta.setVisibility(View.VISIBLE);
            setLoading(false);
            viewModel.clearErrors();
        }
    }

    /**
     * Server text, subText and cta override the default strings. When no cta is given, the retry
     * button is hidden.
     */
    private void showErrorFromResponse(CorporateExpenseResponse response) {
        errorContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorHeader.setText(ObjectsUtils.isNotEmpty(response.text) ? response.text : getString(R.string.corp_try_again_header));
        errorMessage.setText(ObjectsUtils.isNotEmpty(response.subText) ? response.subText : getString(R.string.corp_try_again_message));
        if (ObjectsUtils.isNotEmpty(response.cta)) {
            errorCta.setText(response.cta);
            errorCta.setVisibility(View.VISIBLE);
        } else {
            errorCta.setVisibility(View.GONE);
        }
    }

    /**
     * While loading, the retry CTA is disabled and the clear button hidden. Afterwards the clear
     * button returns only if the field has text. The first result hides the shimmer and posts
     * focusEditText, so focus is requested on a later pass of the UI thread.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            errorCta.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            errorCta.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            if (shimmerLoader.getVisibility() == View.VISIBLE) {
                shimmerLoader.post(() -> focusEditText());
                shimmerLoader.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty((expenseEditText.getText()))) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The keyboard is raised only when the error panel is showing after the first load.
     */
    private void focusEditText() {
        if (errorContainer.getVisibility() == View.VISIBLE) {
            expenseEditText.requestFocus();
            showKeyboard(expenseEditText);
        }
    }

    /**
     * The isAdded check matters because this runs from a posted runnable that can fire after the
     * fragment has left its activity.
     */
    private void showKeyboard(View view) {
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            StringUtils.showKeyboard(view);
        }
    }

    private void hideKeyboard(View editText) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StringUtils.hideKeyboard(editText);
    }

    private void bindViews(View rootView) {
        View clear = rootView.findViewById(R.id.clear_edit_text);
        clearButton = clear;
        clear.setOnClickListener(this::deBounceOnClick);
        expenseEditText = rootView.findViewById(R.id.expense_edit_text);
        expenseEditText.addTextChangedListener(this);
        errorHeader = rootView.findViewById(R.id.expense_error_header);
        errorMessage = rootView.findViewById(R.id.expense_error_message);
        errorCta = rootView.findViewById(R.id.expense_error_cta);
        errorCta.setOnClickListener(this::deBounceOnClick);
        errorContainer = rootView.findViewById(R.id.error_container);
        shimmerLoader = rootView.findViewById(R.id.shimmer_loader);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(R.color.dk_black_16)));
        adapter = new ExpenseCodeAdapter(this);
        rootView.findViewById(R.id.expense_code_back).setOnClickListener(this::deBounceOnClick);
        recyclerView = rootView.findViewById(R.id.expense_code_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        scheduleSearch("", 0); // fetch all codes first time
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit restarts the 250 ms wait. Clearing the field through setText("") also lands
        // here and fetches all codes again.
        scheduleSearch(s.toString(), 250);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.clear_edit_text:
                expenseEditText.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.expense_code_back:
                closeScreen();
                break;
            case R.id.expense_error_cta:
                // Retry searches the current text immediately, with no delay.
                scheduleSearch(expenseEditText.getText().toString(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onExpenseCodeClick(String code) {
        // The code is stored before closing so the parent fragment can read it from the shared
        // ViewModel.
        viewModel.getSelectedReason().setValue(code);
        closeScreen();
    }

    @Override
    public boolean onBackPressed() {
        return closeScreen();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_corp_reasons_code_fragment, container, false);
        // The ViewModel is scoped to the parent fragment, so this fragment must be hosted inside
        // another fragment.
        viewModel = ViewModelProviders.of(getParentFragment()).get(CorpReasonsViewModel.class);
        observeViewModel();
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unobserve();
    }

}
