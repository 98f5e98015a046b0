/*
 * Shows the user's linked UPI accounts and lets them add an account, pick a primary one, or open
 * one for management. getVpaList fetches accounts, filters them against the bank list when the
 * session is TPV, and orders them through UPIAccountRankManager. It marks the first one as primary
 * if the rank map says so, fills the RecyclerView, and saves the list as JSON in secure prefs.
 * Tapping an account opens ManageAccountActivity through accountLauncher, and an OK result with an
 * action reloads the list. A one-shot broadcast receiver is registered before each load and each
 * add-account attempt; it either shows the empty state or resets UPI state and repeats the
 * add-account click.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.razorpay.upi.AnalyticEvent
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.AnalyticsEventAction
import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.turbo_view.adapter.PrimaryAccountAdapter
import com.razorpay.upi.turbo_view.databinding.LinkedAccountsBinding

class LinkedAccountsActivity : ToolbarActivity() {

    /**
     * The one list instance the adapter holds; loadRecyclerView refills it in place so
     * notifyDataSetChanged shows the new contents.
     */
    private val upiAccountList = ArrayList<UpiAccount>()
    /**
     * Set by getVpaList only when the first ordered account is flagged isPrimary, or by a primary
     * tap; drives isPrimary for ManageAccountActivity and the adapter's selected index.
     */
    private var primaryUpiAccount: UpiAccount? = null
    /**
     * Still uninitialized on the first deregister call; accessing it there throws, and
     * deregisterMigrationReceiver catches that.
     */
    private lateinit var migrationReceiver: BroadcastReceiver

    private lateinit var binding: LinkedAccountsBinding
    private var adapter: PrimaryAccountAdapter? = null
    private lateinit var eventFlow: AnalyticEventFlow
    /**
     * One map reused for every event: "screen" is set once in onCreate and "upi_account" is
     * overwritten on each tap, so later events carry the last tapped account.
     */
    private var properties: HashMap<String, Any> = HashMap()

    /**
     * Records the new primary in memory and in UPIAccountRankManager, but does not reload the list
     * or move the adapter's selection.
     */
    private val primaryItemClick = object : IndexedCallback<UpiAccount> {
        override fun onItemAction(position: Int, data: UpiAccount) {
            savePrimaryUpiAccount(data)
        }
    }

    private val accountItemClick = object : IndexedCallback<UpiAccount> {
        override fun onItemAction(position: Int, data: UpiAccount) {
            properties["upi_account"] = data
            eventFlow.logEvent(
                AnalyticsEventAction.CLICKED,
                properties
            )

            val intent = Intent(this@LinkedAccountsActivity, ManageAccountActivity::class.java)

            // An account counts as primary only when both IFSC and account number equal the stored
            // primary; with no primary this is false.
            val isPrimary = primaryUpiAccount != null &&
                    data.ifsc.equals(primaryUpiAccount!!.ifsc) &&
                    data.accountNumber.equals(primaryUpiAccount!!.accountNumber)

            intent.putExtra(UtilConstants.PRIMARY_FLAG, isPrimary)
            intent.putExtra(UtilConstants.SELECTED_UPI_ACCOUNT, Gson().toJson(data))

            accountLauncher.launch(intent)
        }
    }

    /**
     * Registered in a property initializer because registerForActivityResult has to be called
     * before the activity reaches STARTED.
     */
    private val accountLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data?.action != null) {
            val action = result.data!!.action
            if (!action.isNullOrEmpty()) {
                UtilApp.showCustomSnackBarWithButton(
                    binding.root,
                    action
                )
            }
            getVpaList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.rzp_turbo_activity_linked_accounts)
        super.setBackPress(this, getString(R.string.rzp_turbo_linked_upi_accounts))
        // getVpaList reads neither eventFlow nor properties, so it can start before they are set.
        getVpaList()
        eventFlow = AnalyticEventFlow(AnalyticEvent.UPI_ACCOUNTS_SCREEN, null)

        properties["screen"] = "linked_account"

        eventFlow.logEvent(
            AnalyticsEventAction.VIEWED,
            properties
        )

        // Registers the receiver before linking and turns showPaymentDialog off; failure or
        // onDestroy turns it back on.
        binding.addAccountLayout.setOnClickListener {
            setupMigrationReceiver()
            RazorpayUpi.showPaymentDialog = false
            RazorpayTurboUI.getInstance()
                .linkNewUpiAccount(this, RazorpayTurboUI.amountInDisplayFormat, object : Callback<HashMap<String, Any>> {
                    override fun onSuccess(data: HashMap<String, Any>) {
                        data as HashMap<*, *>
                        // Only the first returned account appears in the snackbar; a null or empty
                        // list skips it, and the list is reloaded either way.
                        val accountsList = data["accountsList"] as List<UpiAccount>?
                        if (accountsList != null && accountsList.size > 0) {
                            val messageToShow = getString(
                                R.string.rzp_turbo_upi_account_added,
                                accountsList[0].bankName,
                                getString(
                                    R.string.rzp_turbo_account_number_bank_account_item,
                                    accountsList[0].accountNumber,
                                )
                            )
                            UtilApp.showCustomSnackBarWithButton(binding.root, messageToShow)
                        }
                        getVpaList()
                    }

                    override fun onFailure(error: Error) {
                        RazorpayUpi.showPaymentDialog = true
                        UtilApp.showCustomSnackBarWithoutButton(
                            binding.root,
                            error.errorDescription
                        )
                    }
                }, false)
        }
    }

    private fun getVpaList() {
        // Hides all content and shows progress until a callback decides which layouts to show.
        binding.progressBar.visibility = View.VISIBLE
        binding.linkedAccountsList.visibility = View.GONE
        binding.noAccountLayout.visibility = View.GONE
        binding.addAccountLayout.visibility = View.GONE
        // Re-registers the one-shot receiver on every load, replacing any earlier one.
        setupMigrationReceiver()

        RazorpayTurboUI.getInstance().getUpiAccounts(object : Callback<List<UpiAccount>> {
            override fun onSuccess(data: List<UpiAccount>) {
                data as List<UpiAccount>

                if (data.isNotEmpty()) {
                    // In a TPV session add-account stays hidden and only accounts matching the TPV
                    // bank list are shown.
                    if (RazorpayUpi.isTpv()) {
                        binding.linkedAccountsList.visibility = View.VISIBLE
                        binding.noAccountLayout.visibility = View.GONE
                        binding.addAccountLayout.visibility = View.GONE

                        val tpvBankList = RazorpayUpi.getTpvBankList()
                        val tpvAccounts = ArrayList<UpiAccount>()

                        for (upiAccount in data) {
                            if (tpvBankList.isNotEmpty()) {
                                for (bankAccount in tpvBankList) {
                                    // A match needs the same first four characters of the account
                                    // number and an equal IFSC, e.g. "1234567890" with IFSC X
                                    // matches a bank entry "1234000000" with IFSC X. A bank with a
                                    // null number never matches, and break keeps each account from
                                    // being added twice.
                                    if (upiAccount.accountNumber.take(4) == bankAccount.accountNumber?.take(4) &&
                                        upiAccount.ifsc == bankAccount.ifsc
                                    ) {
                                        tpvAccounts.add(upiAccount)
                                        break
                                    }
                                }
                            }
                        }
                        // When nothing matches, the empty layout shows and add-account stays
                        // hidden, as set in the TPV branch.
                        if (tpvAccounts.isEmpty()) {
                            binding.progressBar.visibility = View.GONE
                            binding.linkedAccountsList.visibility = View.GONE
                            binding.noAccountLayout.visibility = View.VISIBLE
                        } else {
                            val listToPass =
                                UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                    .getOrderedAccounts(tpvAccounts)
                            // Only the first ordered account is checked for the isPrimary flag, so
                            // only index 0 can become primary.
                            val isPrimaryAccount =
                                UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                    .getAccountFlagFromMap(
                                        listToPass[0],
                                        UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                            .init(),
                                        "isPrimary"
                                    )

                            primaryUpiAccount = if (isPrimaryAccount) listToPass[0] else null

                            loadRecyclerView(listToPass)
                        }
                    } else {
                        // Outside TPV the full list is used and add-account is shown beside it.
                        binding.linkedAccountsList.visibility = View.VISIBLE
                        binding.noAccountLayout.visibility = View.GONE
                        binding.addAccountLayout.visibility = View.VISIBLE

                        val listToPass =
                            UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                .getOrderedAccounts(data)
                        val isPrimaryAccount =
                            UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                .getAccountFlagFromMap(
                                    listToPass[0],
                                    UPIAccountRankManager.getInstance(this@LinkedAccountsActivity)
                                        .init(),
                                    "isPrimary"
                                )

                        primaryUpiAccount = if (isPrimaryAccount) listToPass[0] else null

                        loadRecyclerView(listToPass)
                    }
                } else {
                    // An empty result and a failed fetch end in the same state: empty layout plus
                    // add-account, with no error message.
                    binding.progressBar.visibility = View.GONE
                    binding.linkedAccountsList.visibility = View.GONE
                    binding.noAccountLayout.visibility = View.VISIBLE
                    binding.addAccountLayout.visibility = View.VISIBLE
                }
            }

            override fun onFailure(error: Error) {
                binding.progressBar.visibility = View.GONE
                binding.linkedAccountsList.visibility = View.GONE
                binding.noAccountLayout.visibility = View.VISIBLE
                binding.addAccountLayout.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The adapter is created once, with selected index 0 when a primary exists and -1 otherwise;
     * later calls update that index and notify. The success path hides progress only here.
     */
    private fun loadRecyclerView(listToPass: List<UpiAccount>) {
        upiAccountList.clear()
        upiAccountList.addAll(listToPass)
        if (adapter == null) {
            val listLayoutManager = LinearLayoutManager(this)
            val listPrimary = if (primaryUpiAccount != null) 0 else -1
            adapter = PrimaryAccountAdapter(
                this,
                listPrimary,
                upiAccountList,
                accountItemClick,
                primaryItemClick,
            )

            binding.linkedAccountsList.layoutManager = listLayoutManager
            binding.linkedAccountsList.adapter = adapter
        } else {
            adapter!!.selectedPosition = if (primaryUpiAccount != null) 0 else -1
            adapter!!.notifyDataSetChanged()
        }
        // The saved JSON reflects the list exactly as ordered and, in TPV, filtered.
        updateUpiAccountsInSharedPreferencesForPaymentDialog(upiAccountList)
        binding.progressBar.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Called from the receiver, which may fire at any time; any exception while changing views is
     * ignored.
     */
    private fun renderEmptyUI() {
        try {
            binding.progressBar.visibility = View.GONE
            binding.linkedAccountsList.visibility = View.GONE
            binding.noAccountLayout.visibility = View.VISIBLE
            binding.addAccountLayout.visibility = View.VISIBLE
        } catch (_: Exception) {
        }
    }

    private fun savePrimaryUpiAccount(account: UpiAccount) {
        primaryUpiAccount = account
        UPIAccountRankManager.getInstance(this).setAccountAsPrimary(account)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns showPaymentDialog back on in case an add-account attempt left it off.
        RazorpayUpi.showPaymentDialog = true
        this.deregisterMigrationReceiver()
    }

    /**
     * Unregisters any earlier receiver first, so at most one from this activity is registered at a
     * time.
     */
    private fun setupMigrationReceiver() {
        deregisterMigrationReceiver()
        migrationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // The receiver removes itself on its first broadcast, so each registration handles
                // a single event.
                this@LinkedAccountsActivity.deregisterMigrationReceiver()
                // With only two actions in the filter, anything other than the empty-list action
                // is the migration trigger. That trigger resets UPI state and clicks add-account
                // again, which re-runs the link flow.
                if ("com.razorpay.upi.action-return-empty-list" == intent.action) {
                    this@LinkedAccountsActivity.renderEmptyUI()
                } else {
                    RazorpayUpi.resetUpiState()
                    binding.addAccountLayout.performClick()
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction("com.razorpay.upi.action-turbo-migration-ui-trigger")
        filter.addAction("com.razorpay.upi.action-return-empty-list")

        // Apps targeting API 34 and above on API 34 devices must pass an export flag to
        // registerReceiver, so the platform call is used there and ContextCompat otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        ) {
            registerReceiver(migrationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(this, migrationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    private fun deregisterMigrationReceiver() {
        try {
            unregisterReceiver(migrationReceiver)
        } catch (_: Exception) {
            // no receiver
        }
    }

    /**
     * Stores the shown accounts as Gson JSON under UPI_ACCOUNT_LIST, replacing any earlier value.
     */
    private fun updateUpiAccountsInSharedPreferencesForPaymentDialog(upiAccountList: ArrayList<UpiAccount>) {
        SecurePrefs.putSecure(this, UtilConstants.UPI_ACCOUNT_LIST, Gson().toJson(upiAccountList))
    }
}
