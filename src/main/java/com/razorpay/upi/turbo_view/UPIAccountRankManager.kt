/*
 * Keeps a stored map from an account's number-and-IFSC key to its rank and its used and primary
 * flags, and uses it to order lists of UPI accounts. init has to run before any other member,
 * because it is what first assigns upiAccountHashMap. The mutating methods change the map in
 * memory and then call processAndPersistMap. That call marks a lone entry as primary and writes
 * the whole map back through SecurePrefs as JSON. The ordering methods read the same map and never
 * write to it.
 */
package com.razorpay.upi.turbo_view

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.razorpay.upi.DebugLogger
import com.razorpay.upi.UpiAccount

@SuppressLint("StaticFieldLeak")
class UPIAccountRankManager private constructor(private val context: Context) {

    /**
     * Keyed by "accountNumber_ifsc". It is assigned only in init and
     * updateAccountMapInSharedPreferences.
     */
    private lateinit var upiAccountHashMap: HashMap<String, UPIAccountMetaData>

    companion object {

        private const val ACCOUNT_ORDER_MAP = "account_order_map"

        private var instance: UPIAccountRankManager? = null
        // Double-checked creation. Only the context from the first call is kept, and the context
        // passed on later calls is ignored.
        fun getInstance(context: Context): UPIAccountRankManager {
            return instance ?: synchronized(this) {
                instance ?: UPIAccountRankManager(context).also { instance = it }
            }
        }
    }

    /**
     * An account with no entry ranks 0, the same as a brand-new account.
     */
    private fun getAccountRankFromMap(context: Context, upiAccount: UpiAccount, hashMap: HashMap<String, UPIAccountMetaData>): Int {
        return try {
            val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
            hashMap[key]?.rank ?: 0
        } catch (e: Exception) {
            DebugLogger.log(
                context,
                DebugLogger.TYPE.EXCEPTION,
                "UPIAccountRankManager.getAccountRankFromMap: Exception",
                e
            )
            0
        }
    }


    private fun organizeAndSortBankAccounts(upiAccounts: List<UpiAccount>): List<UpiAccount> {
        // The first list holds accounts whose accountType is exactly "CREDIT". Every other type,
        // null included, lands in the debit list that is returned first.
        val (creditAccounts, debitAccounts) = getOrderedAccounts(upiAccounts).partition { it.accountType == "CREDIT" }
        return sortAccounts(debitAccounts) + sortAccounts(creditAccounts)
    }

    private fun sortAccounts(accounts: List<UpiAccount>): List<UpiAccount> {
        // sortedByDescending is stable, so accounts with equal ranks keep the primary, used,
        // unused order that getOrderedAccounts produced.
        return accounts.sortedByDescending {
            getAccountRankFromMap(context, it, upiAccountHashMap)
        }
    }

    private fun processAndPersistMap(hashMap: HashMap<String, UPIAccountMetaData>) {
        // The primary fix-up runs before saving so that the flag is stored too. It works on
        // upiAccountHashMap, which every caller passes in as hashMap.
        processMapForBusinessLogic()
        updateAccountMapInSharedPreferences(hashMap)
    }

    private fun processMapForBusinessLogic() {
        /**
         * A single saved account is always the primary one
         */
        if (upiAccountHashMap.size == 1) {
            upiAccountHashMap.entries.first().value.isPrimary = true
        }
    }

    private fun updateAccountMapInSharedPreferences(hashMap: HashMap<String, UPIAccountMetaData>) {
        SecurePrefs.putSecure(context, ACCOUNT_ORDER_MAP, Gson().toJson(hashMap))
        upiAccountHashMap = hashMap
    }

    /**
     * Adds an account that has a VPA and a PIN set, ranked one above the highest unused account
     */
    fun addNewAccount(upiAccount: UpiAccount): UPIAccountMetaData? {
        val pinLength = upiAccount.pinLength ?: 0
        if (!upiAccount.isVpaSet() || pinLength <= 0)
            return null
        // The new rank is one above the highest unused rank, or 0 if no account is unused. For
        // example, unused ranks of 2 and 5 give 6.
        var newAccountRank = -1
        upiAccountHashMap.values.filterNot { it.isUsed }.let { unusedAccounts ->
            if (unusedAccounts.isNotEmpty()) {
                newAccountRank = unusedAccounts.maxOf { it.rank }.coerceAtLeast(newAccountRank)
            }
        }
        // Only the very first saved account starts as primary. Re-adding a known key overwrites
        // its rank and flags.
        val isPrimaryAccount = upiAccountHashMap.size == 0
        val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
        upiAccountHashMap[key] = UPIAccountMetaData(rank = newAccountRank + 1, isUsed = false, isPrimary = isPrimaryAccount)
        processAndPersistMap(upiAccountHashMap)
        return upiAccountHashMap[key]
    }

    fun getAccountFlagFromMap(upiAccount: UpiAccount, hashMap: HashMap<String, UPIAccountMetaData>, flagName: String): Boolean {
        val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
        // An unknown flag name or a missing key gives false.
        return when (flagName) {
            "isUsed" -> hashMap[key]?.isUsed ?: false
            "isPrimary" -> hashMap[key]?.isPrimary ?: false
            else -> false
        }
    }

    fun getOrderedAccounts(upiAccounts: List<UpiAccount>): List<UpiAccount> {
        var listAllBanks = upiAccounts.toList()
        //get the primary account
        var orderedAccountsList = mutableListOf<UpiAccount>()
        // If several accounts are flagged primary, only the first one found is moved to the front.
        // The rest are sorted with the others.
        val primaryAccount = listAllBanks.find { getAccountFlagFromMap(it, upiAccountHashMap, "isPrimary") }
        if (primaryAccount != null) {
            orderedAccountsList.add(primaryAccount)
            // minus drops only the first element equal to primaryAccount.
            listAllBanks = listAllBanks.minus(primaryAccount)
        }

        // now order the other accounts
        val (used, reset) = listAllBanks.partition {
            getAccountFlagFromMap(it, upiAccountHashMap, "isUsed")
        }

        orderedAccountsList.addAll(sortAccounts(used) + sortAccounts(reset))
        return orderedAccountsList
    }

    fun getSortedAndOrderedAccounts(upiAccounts: List<UpiAccount>): List<UpiAccount> {
        return organizeAndSortBankAccounts(upiAccounts)
    }

    fun incrementRank(upiAccount: UpiAccount) {
        val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
        var upiAccountMetaData = upiAccountHashMap[key]
        // A new account comes back with rank r and leaves here used, with rank r+1. For example,
        // the first account goes from 0 to 1.
        if (upiAccountMetaData == null) {
            // An unknown account must have a VPA and a PIN length, otherwise this returns null and
            // nothing is changed.
            upiAccountMetaData = addNewAccount(upiAccount)
        }
        upiAccountMetaData?.let {
            it.isUsed = true
            it.rank = it.rank + 1
        }
        // The elvis return leaves without saving when addNewAccount turned the account down.
        upiAccountHashMap[key] = upiAccountMetaData ?: return
        processAndPersistMap(upiAccountHashMap)
    }

    /**
     * Initialize the map from shared preferences
     */
    fun init(): HashMap<String, UPIAccountMetaData> {
        // A null value means nothing has been stored yet, and the map then starts empty.
        val orderString = SecurePrefs.getSecure(context, ACCOUNT_ORDER_MAP)
        upiAccountHashMap =
            if (orderString != null) {
                val mapType = object : TypeToken<HashMap<String, UPIAccountMetaData>>() {}.type
                Gson().fromJson(orderString, mapType)
            } else {
                HashMap()
            }
        return upiAccountHashMap
    }

    /**
     * Remove the account from the map
     */
    fun removeAccount(upiAccount: UpiAccount) {
        val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
        if (upiAccountHashMap.containsKey(key)) {
            upiAccountHashMap.remove(key)
        }
        /**
         * Put everything back to shared preferences again
         */
        processAndPersistMap(upiAccountHashMap)
    }

    fun removeAllSavedAccounts() {
        val emptyHashMap = HashMap<String, UPIAccountMetaData>()
        // Both the stored copy and upiAccountHashMap are cleared.
        updateAccountMapInSharedPreferences(emptyHashMap)
    }

    /**
     * Set the account as primary
     */
    fun setAccountAsPrimary(upiAccount: UpiAccount) {
        val key = "${upiAccount.accountNumber}_${upiAccount.ifsc}"
        upiAccountHashMap.entries.forEach {
            // Every other entry loses its primary flag. An unknown key leaves no primary at all,
            // unless the map has a single entry.
            it.value.isPrimary = it.key == key
        }
        processAndPersistMap(upiAccountHashMap)
    }

}
