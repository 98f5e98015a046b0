/*
 * Fetches bank accounts from each configured bank one at a time, splits them by whether a UPI PIN
 * is set, then links them one at a time and reports the lists through a single callback.
 * prefetchAndLinkAccounts clears the previous session, builds the Bank list and priority map, and
 * starts a timeout coroutine and the fetch chain at index 0. When every bank has answered or the
 * timeout fires, the lists are sorted once, linking starts, and onSuccess runs. Each later link
 * result calls returnResponse again, so onSuccess can run several times with updated lists. All
 * state lives in this singleton, so resetData must run before each new session.
 */
package com.razorpay.upi

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.comparisons.compareValues

/**
 * Fetch callbacks and the timeout handler update this state inside synchronized(PrefetchManager).
 * The link callbacks update it without that lock.
 */
object PrefetchManager {
    private lateinit var prefetchData: PrefetchData
    private val accountsWithPinSet: MutableList<Any> = mutableListOf<Any>()
    private val accountsWithPinNotSet: MutableList<BankAccount> = mutableListOf<BankAccount>()
    private var responseReceivedCount: Int = 0
    private var isFetchingCompleted: Boolean = false
    private var prefetchBanks: MutableList<PrefetchBank> = mutableListOf<PrefetchBank>()
    private var callback: Callback<AllAccounts>? = null
    private var fetchConcurrentCount: Int = 0
    private var linkConcurrentCount: Int = 0
    private var nextFetchingIndex: Int = 0
    private var currentLinkingCount: Int = 0
    private var banks: MutableList<Bank> = mutableListOf<Bank>()
    private var accountsWaitingForLinking: MutableList<BankAccount> = mutableListOf<BankAccount>()
    private var fetchingFailureCasesCount: Int = 0
    private var isTimedOut: Boolean = false
    private var shouldLinkAccountsWithUPIPinNotSet: Boolean = false
    private var job: Job? = null
    private var isSorted = false
    private var priorityMap: LinkedHashMap<String, String> = LinkedHashMap()
    private var isResponseReturned: Boolean = false

    /**
     * Runs resetData first, so the timer and callback from any earlier call stop affecting this
     * run. prepareBankList must run before fetching starts, because startFetchingSequentially
     * indexes into banks. Fetch concurrency defaults to the bank count and is capped at it: a
     * value of 10 with 4 banks gives 4.
     */
    @JvmStatic
    fun prefetchAndLinkAccounts(
        prefetchData: PrefetchData,
        linkAccountsWithUPIPinNotSet: Boolean,
        activity: Activity,
        callback: Callback<AllAccounts>
    ) {
        resetData()
        this.prefetchData = prefetchData
        prefetchBanks.addAll(prefetchData.banks!!)
        this.callback = callback
        shouldLinkAccountsWithUPIPinNotSet = linkAccountsWithUPIPinNotSet
        prefetchData.banks?.let { banks ->
            fetchConcurrentCount = prefetchData.fetchConcurrentCount ?: banks.size
            if (fetchConcurrentCount > banks.size) fetchConcurrentCount = banks.size
        }
        prefetchData.banks?.let { banks ->
            linkConcurrentCount = prefetchData.fetchConcurrentCount ?: banks.size
            if (linkConcurrentCount > banks.size) linkConcurrentCount = banks.size
        }

        prepareBankList()
        setUpTimeout(activity)
        startFetchingSequentially(activity)
    }

    /**
     * Keeps banks and prefetchBanks in the same order, so a fetch index refers to the same bank in
     * both lists. A bank with no priority is stored as "0".
     */
    private fun prepareBankList() {
        for (bank in prefetchBanks) {
            banks.add(Bank(bank.id!!, "", bank.displayName!!, bank.bankLogo))
            priorityMap[bank.id] = bank.priority ?: "0"
        }
    }

    /**
     * Clearing callback after onFailure means any later onSuccess or onFailure on it does nothing.
     */
    private fun handlePrefetchFailure(sdkErrorCode: String? = "XH", sdkErrorDescription: String?) {
        val error = Error(
            "BAD_REQUEST_ERROR",
            "No accounts found for the selected bank. Please try using another bank.",
            sdkErrorCode,
            sdkErrorDescription,
            "account_does_not_exist",
            "payment_debit_request",
            "issuer_bank"
        )
        callback?.onFailure(error)
        callback = null
    }

    /**
     * An account with null credentials counts as PIN set. A PIN-not-set account is marked
     * LINKING_IN_PROGRESS only when those accounts will be linked.
     */
    private fun processAccounts(accounts: List<BankAccount>, activity: Activity) {
        for (account in accounts) {
            if (account.accountCredentials != null && !account.accountCredentials!!.isUpiPinSet) {
                account.state = (if (shouldLinkAccountsWithUPIPinNotSet) BankAccountState.LINKING_IN_PROGRESS
                else BankAccountState.UPI_PIN_NOT_SET)
                accountsWithPinNotSet.add(account)
            } else {
                account.state = BankAccountState.LINKING_IN_PROGRESS
                accountsWithPinSet.add(account)
            }
        }
    }

    /**
     * The failure check comes first. With 3 banks that all fail after their retries,
     * fetchingFailureCasesCount reaches 3 and the caller gets an error, even if the timeout has
     * already fired.
     */
    private fun returnResponse(activity: Activity) {
        if (fetchingFailureCasesCount == prefetchBanks.size) {
            handlePrefetchFailure(sdkErrorDescription = "Error while fetching.")
        } else if (isFetchingCompleted || isTimedOut) {
            returnResponseOnFetchCompletionOrTimeout(activity)
        }
    }

    /**
     * isSorted makes sorting and the start of linking happen only once. Later calls only
     * re-deliver the current lists.
     */
    private fun returnResponseOnFetchCompletionOrTimeout(activity: Activity) {
        if (accountsWithPinSet.isEmpty() && accountsWithPinNotSet.isEmpty()) {
            handlePrefetchFailure(sdkErrorDescription = "No bank account or credit card found.")
        } else {
            if (!isSorted) {
                sortAccounts()
                startLinkingPinSetAccounts(activity)
                if (shouldLinkAccountsWithUPIPinNotSet) startLinkingPinNotSetAccounts(activity)
            }
            isResponseReturned = true
            callback?.onSuccess(AllAccounts(accountsWithPinSet, accountsWithPinNotSet))
        }
    }

    /**
     * With fetchTimeout unset, the timeout is 5 * 1000 = 5000 ms, and the inner delay is 6000 ms.
     */
    private fun setUpTimeout(activity: Activity) {
        val timeout = (prefetchData.fetchTimeout ?: 5) * 1000L

        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // The delay outlasts the timeout, so the timeout branch is always reached
                withTimeout(timeout) {
                    delay(timeout + 1000)
                }
            } catch (e: TimeoutCancellationException) {
                // The timeout is handled on the main thread, under the same lock as the fetch
                // callbacks.
                activity.runOnUiThread {
                    synchronized(PrefetchManager) {
                        isTimedOut = true
                        // If the response was already returned after every bank answered, timing
                        // out only sets the flag.
                        if (!isResponseReturned) returnResponseOnFetchCompletionOrTimeout(activity)
                    }
                }
            }
        }
    }

    /**
     * Booleans compare false before true, so accounts whose type is "credit_type" (false) sort
     * ahead of all others. The casts assume every element is a BankAccount or an UpiAccount.
     */
    private class AccountTypeComparator : Comparator<Any> {
        override fun compare(
            o1: Any,
            o2: Any
        ): Int {
            return compareValues(
                (if (o1 is BankAccount) o1.type != "credit_type" else (o1 as UpiAccount).type != "credit_type"),
                (if (o2 is BankAccount) o2.type != "credit_type" else (o2 as UpiAccount).type != "credit_type")
            )
        }
    }

    /**
     * Reads the top-level priorityMap, so it sorts correctly only after prepareBankList has filled
     * the map for the current session.
     */
    private class PriorityComparator : Comparator<Any> {
        override fun compare(
            o1: Any,
            o2: Any
        ): Int {
            val value1 = if(o1 is BankAccount) priorityMap[(o1 as BankAccount).bank?.id]
            else priorityMap[(o1 as UpiAccount).bankId]
            val value2 = if(o2 is BankAccount) priorityMap[(o2 as BankAccount).bank?.id]
            else priorityMap[(o2 as UpiAccount).bankId]
            return compareValues(
                value1?.toIntOrNull(),
                value2?.toIntOrNull()
            )
        }
    }

    /**
     * When the credit check ties, accounts are ordered by their type string, with a null type
     * first.
     */
    private class CompositeAccountComparator(private val accountTypeComparator: Comparator<Any>) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val primaryCompare = accountTypeComparator.compare(o1, o2)
            if (primaryCompare == 0) {
                return compareValues(if (o1 is BankAccount) o1.type else (o1 as UpiAccount).type, if (o2 is BankAccount) o2.type else (o2 as UpiAccount).type)
            }
            return primaryCompare
        }
    }

    private fun sortAccounts() {
        isSorted = true
        val accountTypeComparator = AccountTypeComparator()
        val comparator = CompositeAccountComparator(accountTypeComparator)
        accountsWithPinSet.sortWith(comparator)
        accountsWithPinNotSet.sortWith(comparator)
        // Kotlin's sortWith is stable, so this priority sort keeps the earlier type ordering among
        // accounts of equal priority. Priorities compare as numbers, so "2" sorts before "10", and
        // an account whose bank id is not in priorityMap gets null, which sorts first.
        accountsWithPinSet.sortWith(
            PriorityComparator()
        )
        accountsWithPinNotSet.sortWith(
            PriorityComparator()
        )
    }

    /**
     * Each retry or next-index call creates a new callback carrying its own index and retry count.
     */
    private class FetchBankCallback(private val activity: Activity, private val index: Int, private val retryCount: Int) : Callback<BankAccounts> {
        override fun onFailure(error: Error) = synchronized(PrefetchManager) {
            // After a timeout, late fetch results are dropped and the fetch chain stops here.
            if (isTimedOut) {
                return
            }
            // With fetchRetryCount 2, attempts with retryCount 0 and 1 retry the same bank, and
            // the third failure is counted. That makes three calls in total.
            if(retryCount < (prefetchData.fetchRetryCount ?: 0)) {
                startFetchingSequentially(activity, index, retryCount + 1)
                return
            }
            fetchingFailureCasesCount += 1
            responseReceivedCount += 1
            isFetchingCompleted =
                (isFetchingCompleted || responseReceivedCount == prefetchBanks.size)
            returnResponse(activity)
            // Fetching moves on to the next bank only after this one has answered, so banks are
            // fetched strictly one after another.
            startFetchingSequentially(activity, index + 1)
        }

        override fun onSuccess(result: BankAccounts) = synchronized(PrefetchManager) {
            if (isTimedOut) {
                return
            }

            responseReceivedCount += 1
            isFetchingCompleted =
                (isFetchingCompleted || responseReceivedCount == prefetchBanks.size)
            processAccounts(result.bankAccounts, activity)
            returnResponse(activity)
            startFetchingSequentially(activity, index + 1)
        }
    }

    /**
     * The index must be within banks; past the end, the chain stops without calling anything.
     */
    private fun startFetchingSequentially(activity: Activity, index: Int = 0, retryCount: Int = 0) {
        if (index >= banks.size) return
        RazorpayUpi.wrapperInstance?.getBankAccounts(banks[index], FetchBankCallback(activity, index, retryCount), activity)
    }

    private fun startLinkingPinNotSetAccounts(activity: Activity, index: Int = 0) {
        if (index >= accountsWithPinNotSet.size) return
        RazorpayUpi.getInstance().linkVPA(
            accountsWithPinNotSet[index],
            PinNotSetLinkCallback(index, activity),
            activity
        )
    }

    /**
     * The callback updates the entry at its own index, so that index must still point at the
     * account being linked.
     */
    private class PinNotSetLinkCallback(
        private val index: Int,
        private val activity: Activity
    ) : Callback<UpiAccount> {
        override fun onFailure(error: Error) {
            accountsWithPinNotSet[index].state = BankAccountState.UPI_PIN_NOT_SET
            returnResponse(activity)
            startLinkingPinNotSetAccounts(activity, index + 1)
        }

        override fun onSuccess(result: UpiAccount) {
            // The linked result replaces the entry in place, so the sort order is kept.
            accountsWithPinNotSet[index] = result.toLinkedBankAccount()
            returnResponse(activity)
            startLinkingPinNotSetAccounts(activity, index + 1)
        }
    }

    private fun startLinkingPinSetAccounts(activity: Activity, index: Int = 0) {
        if (index >= accountsWithPinSet.size) return
        RazorpayUpi.getInstance().linkVPA(
            accountsWithPinSet[index] as BankAccount,
            PinSetLinkCallback(activity, index),
            activity
        )
    }

    /**
     * On failure the account is found by index, but on success it is found by matching the account
     * number and IFSC.
     */
    private class PinSetLinkCallback(
        private val activity: Activity,
        private val index: Int
    ) : Callback<UpiAccount> {
        override fun onFailure(error: Error) {
            (accountsWithPinSet[index] as BankAccount).state = BankAccountState.LINKING_FAILED
            returnResponse(activity)
            startLinkingPinSetAccounts(activity, index + 1)
        }

        override fun onSuccess(result: UpiAccount) {
            replaceBankAccountWithLinkedUpiAccount(result)
            returnResponse(activity)
            startLinkingPinSetAccounts(activity, index + 1)
        }
    }

    /**
     * Replaces only the first BankAccount that matches on both the account number and the IFSC. If
     * nothing matches, the list stays as it is.
     */
    fun replaceBankAccountWithLinkedUpiAccount(upiAccount: UpiAccount) {
        for (index in 0 until accountsWithPinSet.size) {
            val account = accountsWithPinSet[index]
            if (account is BankAccount) {
                val bankAccount: BankAccount = account
                if (bankAccount.accountNumber == upiAccount.accountNumber &&
                    bankAccount.ifsc == upiAccount.ifsc
                ) {
                    accountsWithPinSet[index] = upiAccount
                    return
                }
            }
        }
    }

    fun resetData() {
        accountsWithPinSet.clear()
        accountsWithPinNotSet.clear()
        responseReceivedCount = 0
        isFetchingCompleted = false
        prefetchBanks.clear()
        callback = null
        fetchConcurrentCount = 0
        linkConcurrentCount = 0
        nextFetchingIndex = 0
        currentLinkingCount = 0
        banks.clear()
        accountsWaitingForLinking.clear()
        fetchingFailureCasesCount = 0
        isTimedOut = false
        isSorted = false
        priorityMap.clear()
        isResponseReturned = false
        // Cancelling the timeout job stops an earlier session's timer from firing into the freshly
        // cleared state.
        job?.cancel()
        job = null
    }

    /**
     * Removes at most one PIN-not-set account, matched on both the account number and the id. The
     * given account is appended to the PIN-set list even when no match is found.
     */
    fun updateAccounts(pinSetBankAccount: BankAccount) {
        for (account in accountsWithPinNotSet) {
            if (account.accountNumber == pinSetBankAccount.accountNumber
                && account.id == pinSetBankAccount.id) {
                // Breaking straight after the removal avoids going on iterating a list that has
                // just changed.
                accountsWithPinNotSet.remove(account)
                break
            }
        }
        accountsWithPinSet.add(pinSetBankAccount)
    }
}
