/*
 * Shows a paged list of past pass records, loading page 1 on create and each later page when the
 * list is scrolled to its bottom. All fetches report to the shared responseCallback, which appends
 * or replaces adapter items and switches between the list and an empty-state layout. The callback,
 * the scroll listener and the lifecycle methods share pageNumber, isLoading and hasMorePages, so a
 * new page is requested only while none is loading. onStop cancels requests tagged with TAG and
 * records whether a load was in flight, so onResume can request the same page again.
 */
package com.lorvinor.customer.share.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.customer.sharepass.ui.adapters.PassHistoryAdapter;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.PassHistoryResponse;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;

import yoda.utils.StringUtils;

public class SharePassHistoryListActivity extends BaseActivity {


    /**
     * Tags every fetch, so onStop can cancel this screen's requests together through
     * cancelRequests.
     */
    private static final String TAG = SharePassHistoryListActivity.class.getName();
    private RecyclerView historyRecyclerView;

    private DialogHelper2 dialogHelper;

    private PassHistoryAdapter historyAdapter;

    private BookingRepository passHistoryService;

    private LinearLayout noHistoryLayout;

    private TextView noHistoryText;
    private View progressContainer;

    private PassHistoryResponse passHistoryResponse;

    /**
     * Set from shouldQueryForPasses only when a non-empty page arrives. It starts false, so
     * scrolling requests nothing until a first page with items has loaded.
     */
    private boolean hasMorePages;

    /**
     * Counts pages from 1. It is raised before a next-page fetch and lowered again on failure.
     */
    private int pageNumber;

    /**
     * Set true before each fetch and false in either callback branch; the scroll listener needs it
     * false before asking for another page.
     */
    private boolean isLoading;

    /**
     * Copied from isLoading in onStop. A true value means the cancelled request must be sent again
     * in onResume.
     */
    private boolean reloadOnResume;

    private Toolbar toolbar;

    private OlaProgressBar pageProgressBar;

    /**
     * The repository gets only a WeakReference to this callback, so this field is what keeps it
     * reachable while the activity lives.
     */
    ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {

            // A result that arrives after finish() is dropped, so no views are touched and no
            // dialog opens on a closing activity.
            if(isFinishing()) {
                return;
            }
            isLoading = false;
            // Rolls back a failed next-page request so the next scroll asks for it again, e.g.
            // page 3 fails, pageNumber returns to 2 and the next bottom scroll requests 3. A
            // failed page 1 stays at 1.
            if (pageNumber > 1) {
                pageNumber--;
            }
            pageProgressBar.setVisibility(View.GONE);
            ErrorMapper.showError(ErrorMapper.parseError(error), dialogHelper, SharePassHistoryListActivity.this, true);
        }


        @Override
        public void onSuccess(Object response) {
            if(isFinishing()) {
                return;
            }
            isLoading = false;
            passHistoryResponse = (PassHistoryResponse) response;
            // Only a status equal to SUCCESS, in any letter case, is handled. Any other status,
            // empty or null included, closes the screen at the else branch.
            if (StringUtils.isNotEmpty(passHistoryResponse.status)
                    && "SUCCESS".equalsIgnoreCase(passHistoryResponse.status)) {
                if (StringUtils.hasItems(passHistoryResponse.passHistoryDetails)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    noHistoryLayout.setVisibility(View.GONE);
                    hasMorePages = passHistoryResponse.shouldQueryForPasses;
                    // Later pages are appended. Page 1 replaces the items, so reloading page 1
                    // after a resume does not duplicate them.
                    if(pageNumber > 1) {
                        historyAdapter.appendItems(passHistoryResponse.passHistoryDetails);
                    }else {
                        historyAdapter.setItems(passHistoryResponse.passHistoryDetails);
                    }
                } else if (historyAdapter.getItemCount() == 0) {
                    noHistoryLayout.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);

                    // Prefers the server's noPassText and falls back to the bundled string when
                    // that text is empty.
                    noHistoryText.setText(StringUtils.isNotEmpty(passHistoryResponse.noPassText) ? passHistoryResponse.noPassText : getString(R.string.share_pass_no_history));
                }
            } else {
                finish();
            }
            progressContainer.setVisibility(View.GONE);
            pageProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pass_history);
        dialogHelper = new DialogHelper2(this);
        passHistoryService = AppComponent.getInstance(this).getBookingRepository();
        historyRecyclerView = (RecyclerView) findViewById(R.id.pass_history_recycler_view);
        noHistoryLayout = findViewById(R.id.no_history_layout);
        noHistoryText = findViewById(R.id.no_history_text);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        //Add the animation to recycler view. This handles the list item add and remove animation by default.
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyAdapter = new PassHistoryAdapter(this);
        historyRecyclerView.setAdapter(historyAdapter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressContainer = findViewById(R.id.progress_bar);
        // Page and loading flag are set before the first fetch, so the scroll listener cannot
        // request a page while page 1 is pending.
        pageNumber = 1;
        isLoading = true;
        passHistoryService.fetchPassHistory(new WeakReference<>(responseCallback), pageNumber, TAG);
        // The scroll listener checks isShown() on this loader, so no next page is requested while
        // the full-screen loader is visible.
        progressContainer.setVisibility(View.VISIBLE);
        pageProgressBar = (OlaProgressBar) findViewById(R.id.page_progress);
        setupPagination();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            isLoading = true;
            // Requests the page that was pending at onStop, e.g. stopped while page 3 loaded, so
            // page 3 is fetched again and appended.
            passHistoryService.fetchPassHistory(new WeakReference<>(responseCallback), pageNumber, TAG);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recorded before the cancel below, because after cancelling only this flag tells onResume
        // that a load must be repeated.
        reloadOnResume = isLoading;
        passHistoryService.cancelRequests(TAG);
    }

    private void setupPagination() {
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1) &&
                        hasMorePages &&
                        !isLoading &&
                        !progressContainer.isShown()) {
                    pageProgressBar.setVisibility(View.VISIBLE);
                    // Raised before the fetch, and onFailure lowers it again if that page fails.
                    pageNumber++;
                    isLoading = true;
                    passHistoryService.fetchPassHistory(new WeakReference<>(responseCallback), pageNumber, TAG);
                }
            }
        });
    }
}
