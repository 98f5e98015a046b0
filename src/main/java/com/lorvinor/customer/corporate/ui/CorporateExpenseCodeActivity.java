/*
 * Lets the user search corporate expense codes and returns the picked one to the calling activity.
 * Text changes go through scheduleSearch, which cancels earlier requests and debounces on
 * searchHandler. When the message fires, fetchExpenseCodes posts the input with the user id, and
 * responseCallback hands the reply to handleResponse, which fills ExpenseCodeAdapter or shows the
 * error panel. pendingCta is shared state that decides whether a call and its response are logged
 * to analytics, and under which label. Picking a code through onCodeSelected sets RESULT_OK with
 * the code and finishes.
 */
package com.lorvinor.customer.corporate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CorporateExpenseResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.CorporateExpenseCodeAnalyticsHelper;
import yoda.utils.ObjectsUtils;

public class CorporateExpenseCodeActivity extends FragmentActivity implements ExpenseCodeAdapter.OnExpenseCodeSelectedListener, TextWatcher, View.OnClickListener {

    private static final String TAG = CorporateExpenseCodeActivity.class.getSimpleName();

    private EditText expenseCodeInput;
    private ProgressBar progressBar;
    private TextView clearButton;
    private DataManager dataManager;
    private UserProfile userProfile;
    private ExpenseCodeAdapter expenseCodeAdapter;
    private View failureContainer;
    private TextView errorHeader, errorMessage;
    private TextView errorCta;
    private ImageView backIcon;
    private String category;
    private String source;
    /**
     * Analytics label for the current search: set for the initial load and by a server-supplied
     * CTA, and cleared by any text change, so typed searches are not logged as API calls.
     */
    private String pendingCta;
    private CorporateExpenseCodeAnalyticsHelper analyticsHelper;

    /**
     * The request holds this callback only through a WeakReference, so this field is what keeps it
     * reachable; both paths return early once the activity is finishing, so a late reply does not
     * touch a closing screen.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable aError) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            showErrorState();
        }

        @Override
        public void onSuccess(Object aResponse) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            handleResponse(aResponse);
        }
    };

    /**
     * Reads userProfile, so it must run after onCreate has set it; an empty input is sent as-is on
     * the initial load.
     */
    private Map<String, String> buildParams(String input) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userProfile.getUserId());
        params.put("corp_expense_code", input);
        return params;
    }

    private void handleResponse(Object aResponse) {
        CorporateExpenseResponse response = (CorporateExpenseResponse) aResponse;
        // Only a non-null, non-empty list counts as success; an empty list goes to
        // showResponseError like a rejected lookup.
        boolean success = response.corpExpenseCodeList != null && response.corpExpenseCodeList.size() > 0;
        // Logged before the branch, so a CTA that showResponseError stores in pendingCta labels
        // only the next call, not this response.
        if (ObjectsUtils.isNotEmpty(pendingCta)) {
            analyticsHelper.logExpenseCodeApiResponse(pendingCta, response.status, category, success);
        }
        if (success) {
            failureContainer.setVisibility(View.GONE);
            expenseCodeAdapter.setItems(response.corpExpenseCodeList);
        } else {
            showResponseError(response);
        }
    }

    private void fetchExpenseCodes(String input) {

        if (ObjectsUtils.isNotEmpty(pendingCta)) {
            analyticsHelper.logExpenseCodeApiCall(pendingCta, category);
        }

        progressBar.setVisibility(View.VISIBLE);
        failureContainer.setVisibility(View.GONE);
        // No retries and IMMEDIATE priority; TAG is the same tag scheduleSearch passes to
        // cancelRequests.
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/corporate/get_corp_expense_codes")
                .setResponseClass(CorporateExpenseResponse.class)
                .setPriority(Request.Priority.IMMEDIATE)
                .setRetries(0)
                .setLogTag(TAG)
                .setListener(new WeakReference<>(responseCallback))
                .setMapBody(buildParams(input))
                .build();
        dataManager.addRequest(new SimpleNetwork(getBaseContext(), config));
    }

    private static final int SEARCH_INIT = 1;
    /**
     * Runs the debounced search; the clear button shows only when the query that fires is
     * non-empty.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_INIT:
                    String searchmsg = (String) msg.obj;
                    clearButton.setVisibility(ObjectsUtils.isNotEmpty(searchmsg) ? View.VISIBLE : View.GONE);
                    fetchExpenseCodes(searchmsg);
                    break;
            }
        }
    };

    /**
     * Cancels tagged requests and any queued search, then queues one message, so only the last
     * input within the delay is fetched. Example: typing "a" at 0 ms schedules a fetch at 250 ms;
     * typing "b" at 100 ms removes it and schedules "ab" at 350 ms, so one request goes out.
     */
    private void scheduleSearch(String input, int delay) {
        dataManager.cancelRequests(TAG);
        searchHandler.removeMessages(SEARCH_INIT);
        Message msg = searchHandler.obtainMessage(SEARCH_INIT);
        msg.obj = input;
        searchHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Request-failure path: empties the list and shows the generic retry CTA, leaving pendingCta
     * as it was.
     */
    private void showErrorState() {
        failureContainer.setVisibility(View.VISIBLE);
        expenseCodeAdapter.setItems(null);
        errorHeader.setText(getString(R.string.corp_try_again_header));
        errorMessage.setText(getString(R.string.corp_try_again_message));
        errorCta.setText(getString(R.string.try_again_caps));
        errorCta.setVisibility(View.VISIBLE);
    }

    /**
     * Server-reported failure: falls back to the generic strings when text or subText is empty.
     */
    private void showResponseError(CorporateExpenseResponse response) {
        failureContainer.setVisibility(View.VISIBLE);
        expenseCodeAdapter.setItems(null);
        errorHeader.setText(ObjectsUtils.isNotEmpty(response.text) ? response.text : getString(R.string.corp_try_again_header));
        errorMessage.setText(ObjectsUtils.isNotEmpty(response.subText) ? response.subText : getString(R.string.corp_try_again_message));

        // Storing the CTA in pendingCta makes a retry through errorCta log its call and response
        // under that label; without a CTA the button is hidden and no retry is offered.
        if (ObjectsUtils.isNotEmpty(response.cta)) {
            errorCta.setText(pendingCta = response.cta);
            errorCta.setVisibility(View.VISIBLE);
        } else {
            errorCta.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCodeSelected(String name) {
        // Logs the typed query together with the chosen code before finishing.
        analyticsHelper.logExpenseCodeSearch(source, category, expenseCodeInput.getText().toString(), name);
        Intent result = new Intent();
        // The caller reads the chosen code from the "CODE" extra.
        result.putExtra("CODE", name);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_expense);
        // category and source stay null when no extras are passed; they are used only in analytics
        // calls.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getString("category");
            source = bundle.getString("source");
        }

        analyticsHelper = new CorporateExpenseCodeAnalyticsHelper();
        expenseCodeInput = findViewById(R.id.expense_code);
        failureContainer = findViewById(R.id.failure_container);
        errorHeader = findViewById(R.id.errorHeader);
        errorMessage = findViewById(R.id.errorMessage);
        progressBar = findViewById(R.id.progressBar);
        errorCta = findViewById(R.id.errorCta);
        errorCta.setOnClickListener(this);
        backIcon = findViewById(R.id.ic_back);
        backIcon.setOnClickListener(this);
        expenseCodeInput.addTextChangedListener(this);
        RecyclerView expenseCodeList = findViewById(R.id.expense_list);
        clearButton = findViewById(R.id.searchCross);
        clearButton.setOnClickListener(this);
        expenseCodeList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        dataManager = DataManager.getInstance(getApplicationContext());
        // Must be set before the first search fires, since buildParams reads the user id from it.
        userProfile = dataManager.getCurrentRide();
        expenseCodeAdapter = new ExpenseCodeAdapter(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Toolbar navigation reuses the back icon's click handling, which finishes the activity.
        mToolbar.setNavigationOnClickListener(view -> backIcon.performClick());
        expenseCodeList.setAdapter(expenseCodeAdapter);
        // Labels the initial load for analytics; the immediate search below fetches with an empty
        // query.
        pendingCta = "expense code option";
        scheduleSearch("", 0);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued debounced search so fetchExpenseCodes cannot run after destruction.
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cleared before rescheduling so searches started by typing are not logged as API calls.
        pendingCta = null;
        scheduleSearch(s.toString(), 250);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.errorCta:
                // Retries the current text with the same debounce; pendingCta is kept, so the call
                // is logged under the server CTA label.
                scheduleSearch(expenseCodeInput.getText().toString(), 250);
                break;
            case R.id.searchCross:
                // Setting empty text triggers afterTextChanged, which clears pendingCta and
                // schedules an empty search.
                expenseCodeInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
        }
    }
}
