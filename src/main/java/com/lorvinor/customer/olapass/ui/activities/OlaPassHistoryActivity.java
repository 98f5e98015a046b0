/*
 * Shows the user's pass history as a paged list. onCreate wires the views and the adapter, shows a
 * blocking loading dialog and requests page 1, and a scroll listener requests further pages once
 * the list reaches its bottom. Every request goes through loadPassHistory and lands in
 * passHistoryCallback, which hides the loaders and then either shows an error dialog or hands the
 * response to showPasses. pageNo and hasMorePages are the shared paging state: showPasses advances
 * pageNo after each non-empty page and copies hasNext into hasMorePages, and that value gates the
 * next scroll-triggered load.
 */
package com.lorvinor.customer.olapass.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.PassHistoryResponse;
import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.olapass.ui.adapter.PassHistoryAdapter;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.DialogHelper2;

import yoda.analytics.Analytics;
import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;
import yoda.utils.StringUtils;

public class OlaPassHistoryActivity extends BaseActivity {

    /**
     * Receives every pass-history reply. Both paths hide the dialog from onCreate and the two
     * footer views from the scroll listener, so no loading indicator stays up after a reply.
     */
    private ResponseCallback<PassHistoryResponse, HttpsErrorCodes> passHistoryCallback =
            new ResponseCallback<PassHistoryResponse, HttpsErrorCodes>() {

                @Override
                public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                    loadingIndicator.hide();
                    // The server-supplied error header and text are preferred; a null error object
                    // falls back to the generic failure strings.
                    if (httpsErrorCodes != null) {
                        showErrorDialog(httpsErrorCodes.getHeader(), httpsErrorCodes.getText());
                    } else {
                        showErrorDialog(getResources().getString(R.string.generic_failure_header),
                                        getResources().getString(R.string.generic_failure_desc));
                    }
                    progressBar.setVisibility(View.GONE);
                    // Hiding loadingView matters beyond looks: the scroll listener will not start
                    // a new page while loadingView is shown, so leaving it visible would stop
                    // paging.
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(PassHistoryResponse passHistoryResponse) {
                    loadingIndicator.hide();
                    // showPasses runs before the footer views are hidden, so pageNo and
                    // hasMorePages are already updated when the next scroll event can fire.
                    showPasses(passHistoryResponse);
                    loadingView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Tracking uses only this reply, so on later pages the event describes that
                    // page's first five passes, not the whole list.
                    trackHistoryShown(passHistoryResponse);
                }
            };
    private OlaPassService passHistoryApi;
    private LinearLayout noPassesLayout;
    private Toolbar toolbar;
    private DialogHelper2 dialogHelper;
    private LoadingDialog loadingIndicator;
    private RecyclerView passesRecycler;
    private PassHistoryAdapter passesAdapter;
    private PassHistoryResponse passesResponse;
    private AppComponent appState;
    private View loadingView;
    private OlaProgressBar progressBar;
    /**
     * Next page to request, starting at 1. showPasses increments it after each non-empty page, and
     * any value above 1 makes a reply append instead of replace.
     */
    private int pageNo;
    /**
     * Copied from the last non-empty page's hasNext. It starts false, so no scroll load can happen
     * before the first page arrives with hasNext set.
     */
    private boolean hasMorePages;
    /**
     * Read from the launching intent's "entry_point" extra. It stays null when there are no extras
     * and is sent as is in the analytics event.
     */
    private String entryPoint;

    // Loads the next page once the list is scrolled to the bottom.
    private void addScrollListener() {
        passesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, which
                // means the last item is on screen.
                if (!recyclerView.canScrollVertically(1)) {
                    // loadingView's visibility serves as the in-flight flag. It becomes visible
                    // right after the request starts and is hidden by the callback, so repeated
                    // onScrolled calls at the bottom don't request the same page twice.
                    if (hasMorePages && !loadingView.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadPassHistory();
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void loadPassHistory() {
        // The service is looked up on the first load and reused after that.
        if (passHistoryApi == null) {
            passHistoryApi = appState.getService(OlaPassService.class);
        }

        // page_no is always sent. When the user location is unknown the request carries zero
        // coordinates.
        Map<String, String> map = new HashMap<>(1);
        if (appState.getUserInfo() != null && appState.getUserInfo().getUserLocation() != null) {
            map.put("user_lat", String.valueOf(appState.getUserInfo().getUserLocation().getLatitude()));
            map.put("user_lng", String.valueOf(appState.getUserInfo().getUserLocation().getLongitude()));
        } else {
            map.put("user_lat", "0.0");
            map.put("user_lng", "0.0");
        }
        map.put("page_no", String.valueOf(pageNo));

        // The call is asynchronous. The reply arrives in passHistoryCallback, which hides the
        // indicators and advances paging.
        passHistoryApi.fetchPassHistory(map).enqueue("v1/ola_pass/pass_history", passHistoryCallback);
    }

    private void showErrorDialog(String title, String msg) {
        dialogHelper.show(title, msg, getString(R.string.ok));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity returning 1001 triggers a reload from the first page, so showPasses
        // replaces the adapter's list instead of appending. The same code is then passed on as
        // this activity's own result.
        if (resultCode == 1001) {
            pageNo = 1;
            loadPassHistory();
            setResult(1001);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            entryPoint = bundle.getString("entry_point");
        }
        setContentView(R.layout.activity_ola_pass_hostory);
        noPassesLayout = findViewById(R.id.no_passes_layout);
        passesRecycler = findViewById(R.id.ola_pass_history_scroll_view);
        passesRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        passesRecycler.setItemAnimator(new DefaultItemAnimator());
        passesAdapter = new PassHistoryAdapter(this);
        passesRecycler.setAdapter(passesAdapter);
        appState = AppComponent.from(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.progress_bar);
        progressBar = findViewById(R.id.page_progress);

        dialogHelper = new DialogHelper2(this);
        pageNo = 1;
        loadingIndicator = new LoadingDialog(this);
        // The blocking dialog is used only for the first page; later pages show the footer views
        // instead.
        loadingIndicator.show();
        loadPassHistory();
        // The listener is added after the first request, and since hasMorePages is still false,
        // scrolling does nothing until the first reply.
        addScrollListener();
    }

    // Groups the pass types of the first five passes by their state for the analytics event.
    private void trackHistoryShown(PassHistoryResponse response) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> passstates = new HashMap<>();
        // Only the first five items count. Example: passes [active:A, active:B, expired:C] give
        // passstates {active:"A, B", expired:"C"}. A null response or null list leaves every
        // reported value at "NA".
        if (response != null && response.passesList != null) {
            for (int i = 0; i < Math.min(5, response.passesList.size()); i++) {
                String state = response.passesList.get(i).passState;
                String nextString = passstates.get(state);
                // The first pass of a state starts its entry, and each later pass of the same
                // state is appended after a comma.
                String cumulativeString = StringUtils.isNonEmpty(nextString) ? (nextString + ", " + response.passesList
                        .get(i).packageDetails.passType) : response.passesList.get(i).packageDetails.passType;
                passstates.put(state, cumulativeString);
            }
        }
        String active = passstates.get("active");
        String expired = passstates.get("expired");
        String aboutToExp = passstates.get("expiring");
        String cancelledPass = passstates.get("cancelled");
        // Any of the four states absent from the first five passes is reported as "NA". States
        // other than these four are collected but never sent.
        active = StringUtils.isNonEmpty(active) ? active : "NA";
        expired = StringUtils.isNonEmpty(expired) ? expired : "NA";
        aboutToExp = StringUtils.isNonEmpty(aboutToExp) ? aboutToExp : "NA";
        cancelledPass = StringUtils.isNonEmpty(cancelledPass) ? cancelledPass : "NA";
        params.put("active_pass", active);
        params.put("expired_pass", expired);
        params.put("about_to_expire", aboutToExp);
        params.put("cancelled_pass", cancelledPass);
        params.put("entry_point", entryPoint);
        Analytics.trackEvent("pass_history_page_shown", params);
    }

    /**
     * Handles one page. A non-empty page replaces the list when pageNo is 1 and appends otherwise,
     * then advances pageNo. An empty page shows the empty-state layout only on the first page; an
     * empty later page leaves the list and paging state as they were.
     */
    private void showPasses(PassHistoryResponse passesResponse) {
        this.passesResponse = passesResponse;
        if (this.passesResponse != null && this.passesResponse.passesList != null && this.passesResponse.passesList
                .size() > 0) {
            noPassesLayout.setVisibility(View.GONE);
            passesRecycler.setVisibility(View.VISIBLE);
            hasMorePages = this.passesResponse.hasNext;
            if (pageNo > 1) {
                passesAdapter.appendPasses(this.passesResponse.passesList);
            } else {
                passesAdapter.setPasses(this.passesResponse.passesList);
            }
            // Example: after page 1 arrives with hasNext true, pageNo becomes 2, and the next
            // bottom-scroll sends page_no=2 and appends its passes.
            pageNo++;
        } else if (pageNo < 2) {
            noPassesLayout.setVisibility(View.VISIBLE);
            passesRecycler.setVisibility(View.GONE);
        }
    }
}
