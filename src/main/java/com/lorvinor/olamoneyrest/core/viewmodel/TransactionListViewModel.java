/*
 * Builds paged transaction lists for three tabs (all, credit and debit) from server pages of up to
 * 50 transactions, using lastCreatedAt as the paging cursor. The nested TransactionFeed is the
 * callback for each request. It appends date headers, transaction rows and a trailing loading or
 * end-of-list row to its three lists, then posts them to LiveData owned by the outer view model.
 * load resets the feed and fetches the first page, and refresh fetches the next one through the
 * client call chosen by load's forceRefresh flag. The loading flag blocks a new request while one
 * is pending, and endReached stops requests after an empty page.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransactionListViewModel extends AndroidViewModel {

    /**
     * Owns all list building; the view model only chooses which fetch to call.
     */
    private final TransactionFeed transactionFeed;

    private final MutableLiveData<List<TextLinkView>> linksLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<TransactionWrapper>> allTransactions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<TransactionWrapper>> creditTransactions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<TransactionWrapper>> debitTransactions = new MutableLiveData<>(new ArrayList<>());
    /**
     * Chosen at load time. True pages through getRecentTransactions via requestPage, false through
     * getTransactionHistory via fetchPage; both send the same page size, cursor and filter.
     */
    private boolean forceRefresh;

    public TransactionListViewModel(Application application) {
        super(application);
        transactionFeed = new TransactionFeed(allTransactions, creditTransactions, debitTransactions, linksLiveData, application);
    }

    public void refresh() {
        if (forceRefresh) {
            transactionFeed.requestPage();
        } else {
            // Passes false, so later pages do not ask for links again; only the first page sent by
            // reset passes true.
            transactionFeed.fetchPage(false);
        }
    }

    public LiveData<List<TextLinkView>> getLinks() {
        return linksLiveData;
    }

    public LiveData<List<TransactionWrapper>> getAllTransactions() {
        return allTransactions;
    }

    public LiveData<List<TransactionWrapper>> getCreditTransactions() {
        return creditTransactions;
    }

    public LiveData<List<TransactionWrapper>> getDebitTransactions() {
        return debitTransactions;
    }

    public void load(boolean postpaidOnly, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        // The reset clears all three lists and requests the first page right away.
        transactionFeed.reset(getApplication().getApplicationContext(), postpaidOnly, forceRefresh);
    }

    private static class TransactionFeed implements OlaMoneyCallback {
        // Item types of TransactionWrapper
        private static final int TYPE_TRANSACTION = 0;
        private static final int TYPE_DATE = 1;
        private static final int TYPE_LOADING = 2;
        private static final int TYPE_END_OF_LIST = 3;
        private static final int TYPE_PLACEHOLDER = 4;

        private final List<TransactionWrapper> creditItems = new ArrayList<>();
        private final List<TransactionWrapper> debitItems = new ArrayList<>();
        private final List<TransactionWrapper> allItems = new ArrayList<>();
        private final MutableLiveData<List<TransactionWrapper>> allLiveData;
        private final MutableLiveData<List<TransactionWrapper>> creditLiveData;
        private final MutableLiveData<List<TransactionWrapper>> debitLiveData;
        private final MutableLiveData<List<TextLinkView>> linksLiveData;
        private final OlaClient client;
        /**
         * Cursor for the next request: it starts at the reset time and then becomes the createdAt
         * of the last valid transaction appended.
         */
        private long lastCreatedAt;
        /**
         * Last date header written to each list; a header is added only when a transaction's
         * formatted date differs, including across pages.
         */
        private String lastDateLabel;
        private String lastCreditDate;
        private String lastDebitDate;
        /**
         * True from sending a request until a page is handled; fetchPage and requestPage send
         * nothing while it is set.
         */
        private boolean loading;
        private boolean postpaidOnly;
        /**
         * Set when a page returns no transactions; it blocks further requests until reset.
         */
        private boolean endReached;

        private TransactionFeed(MutableLiveData<List<TransactionWrapper>> all,
                                MutableLiveData<List<TransactionWrapper>> credit,
                                MutableLiveData<List<TransactionWrapper>> debit,
                                MutableLiveData<List<TextLinkView>> linksLiveData,
                                Application application) {
            this.allLiveData = all;
            this.creditLiveData = credit;
            this.debitLiveData = debit;
            this.linksLiveData = linksLiveData;
            this.client = OlaClient.getInstance(application);
        }

        /**
         * Adds one placeholder row per list and publishes at once; this stands in for an
         * end-of-list row when no results arrive before the end was reached.
         */
        private void addPlaceholders() {
            allItems.add(new TransactionWrapper(null, null, TYPE_PLACEHOLDER));
            creditItems.add(new TransactionWrapper(null, null, TYPE_PLACEHOLDER));
            debitItems.add(new TransactionWrapper(null, null, TYPE_PLACEHOLDER));
            publishItems();
        }

        /**
         * Not published here; onSuccess publishes after addTransactions appends it.
         */
        private void addLoadingItem() {
            allItems.add(new TransactionWrapper(null, null, TYPE_LOADING));
            creditItems.add(new TransactionWrapper(null, null, TYPE_LOADING));
            debitItems.add(new TransactionWrapper(null, null, TYPE_LOADING));
        }

        private void requestPage() {
            if (!endReached && !loading) {
                loading = true;
                // Asks for up to 50 transactions, filtered to postpaid when postpaidOnly is set.
                client.getRecentTransactions(postpaidOnly ? "postpaid" : "all", 50, lastCreatedAt, 0L, this, "all", false);
            }
        }

        private void addCreditTransaction(String dateLabel, OMTransaction transaction) {
            if (!dateLabel.equals(lastCreditDate)) {
                lastCreditDate = dateLabel;
                creditItems.add(new TransactionWrapper(dateLabel, null, TYPE_DATE));
            }
            creditItems.add(new TransactionWrapper(null, transaction, TYPE_TRANSACTION));
        }

        private void addDebitTransaction(String dateLabel, OMTransaction transaction) {
            if (!dateLabel.equals(lastDebitDate)) {
                lastDebitDate = dateLabel;
                debitItems.add(new TransactionWrapper(dateLabel, null, TYPE_DATE));
            }
            debitItems.add(new TransactionWrapper(null, transaction, TYPE_TRANSACTION));
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (response != null) {
                // Only responses with which 130 or 131 are handled. On both this path and an
                // unhandled one, loading stays true unless the end was already reached, so no
                // further page is requested until reset.
                if (130 == response.which || 131 == response.which) {
                    handleNoResults();
                }
            }
        }

        /**
         * Returns true after adding placeholders while more pages were still expected. Otherwise
         * it clears loading and returns false, so onSuccess carries on.
         */
        private boolean handleNoResults() {
            if (!endReached) {
                addPlaceholders();
                return true;
            }
            loading = false;
            return false;
        }

        @Override
        public void onSuccess(OlaResponse response) {
            if (response != null) {
                if (130 == response.which || 131 == response.which) {
                    if (response.data instanceof RecentTxnResponse) {
                        RecentTxnResponse data = (RecentTxnResponse) response.data;
                        // Only a non-success status with no transactions counts as no results. For
                        // example, status "error" with a null array adds placeholders, while
                        // status "success" with an empty array reaches addEndOfList.
                        if (!"success".equalsIgnoreCase(data.status) && (data.transactions == null || data.transactions.length == 0)) {
                            if (handleNoResults()) {
                                return;
                            }
                        }
                        // Drops the loading row left by the previous page before new rows go in.
                        removeLoadingItem();
                        if (response.which == 131) {
                            // Only responses with which 131 update the links.
                            linksLiveData.postValue(data.additionalSections);
                        }
                        if (data.transactions == null || data.transactions.length == 0) {
                            addEndOfList();
                        } else {
                            addTransactions(data.transactions);
                        }
                        publishItems();
                        loading = false;
                    }
                }
            }
        }

        private void removeLoadingItem() {
            if (!allItems.isEmpty()) {
                // Only the very last row of each list is checked, once.
                if (allItems.get(allItems.size() - 1).transactionType == TYPE_LOADING) {
                    allItems.remove(allItems.size() - 1);
                }
            }
            if (!creditItems.isEmpty()) {
                if (creditItems.get(creditItems.size() - 1).transactionType == TYPE_LOADING) {
                    creditItems.remove(creditItems.size() - 1);
                }
            }
            if (!debitItems.isEmpty()) {
                if (debitItems.get(debitItems.size() - 1).transactionType == TYPE_LOADING) {
                    debitItems.remove(debitItems.size() - 1);
                }
            }
        }

        private void addEndOfList() {
            endReached = true;
            allItems.add(new TransactionWrapper(null, null, TYPE_END_OF_LIST));
            creditItems.add(new TransactionWrapper(null, null, TYPE_END_OF_LIST));
            debitItems.add(new TransactionWrapper(null, null, TYPE_END_OF_LIST));
        }

        private void addTransactions(OMTransaction[] transactions) {
            for (OMTransaction txn : transactions) {
                // Skipped transactions do not move the cursor or add date headers.
                if (isInvalidTransaction(txn)) continue;
                lastCreatedAt = txn.createdAt;
                String dateLabel = Utils.getFormattedDate(lastCreatedAt);
                // With three transactions dated d1, d1 and d2, the all list gains DATE d1, T1, T2,
                // DATE d2, T3, followed by a LOADING row.
                if (!dateLabel.equals(lastDateLabel)) {
                    lastDateLabel = dateLabel;
                    allItems.add(new TransactionWrapper(dateLabel, null, TYPE_DATE));
                }
                allItems.add(new TransactionWrapper(null, txn, TYPE_TRANSACTION));
                // The match ignores case, and a valid transaction of any other type appears only
                // in the all list.
                if ("credit".equalsIgnoreCase(txn.transactionType)) {
                    addCreditTransaction(dateLabel, txn);
                } else if ("debit".equalsIgnoreCase(txn.transactionType)) {
                    addDebitTransaction(dateLabel, txn);
                }
            }
            // Added even when every transaction was skipped, so a page of only invalid entries
            // still leaves a loading row and an unchanged cursor.
            addLoadingItem();
        }

        private boolean isInvalidTransaction(OMTransaction txn) {
            return txn == null || txn.createdAt == 0 || (txn.transactionType == null || txn.transactionType.isEmpty());
        }

        private void publishItems() {
            // The lists themselves are posted, not copies, so observers hold the same objects this
            // feed keeps editing.
            allLiveData.postValue(allItems);
            creditLiveData.postValue(creditItems);
            debitLiveData.postValue(debitItems);
        }

        void fetchPage(boolean refreshLinks) {
            if (!endReached && !loading) {
                loading = true;
                client.getTransactionHistory(postpaidOnly ? "postpaid" : "all", 50, lastCreatedAt, 0L, this, "all", refreshLinks);
            }
        }

        void reset(Context context, boolean postpaidOnly, boolean forceRefresh) {
            allItems.clear();
            creditItems.clear();
            debitItems.clear();
            lastDateLabel = null;
            lastCreditDate = null;
            lastDebitDate = null;
            endReached = false;
            // Clearing loading lets a reset send a new request while an older one is still out,
            // and onSuccess appends whichever responses arrive.
            loading = false;
            // The first request uses the current time as its cursor.
            lastCreatedAt = System.currentTimeMillis();
            this.postpaidOnly = postpaidOnly;
            if (forceRefresh) {
                requestPage();
            } else {
                fetchPage(true);
            }
        }
    }

}
