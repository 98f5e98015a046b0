package com.razorpay.upi

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.razorpay.upi.model.BankData

/**
 * Keeps on the device the linked accounts last seen and the bank names and logos by IIN, so a
 * list of unchanged accounts can be shown without fetching the bank list again.
 */
class UPIAccountsCacheManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getCacheLinkedAccounts(): List<UpiAccount> {
        val json = prefs.getString(KEY_ACCOUNTS, null) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<UpiAccount>>() {}.type) ?: emptyList()
    }

    /** True when the accounts differ (by id) from the cached ones; the given ones are cached then. */
    fun isAccountsChanged(accounts: List<UpiAccount>): Boolean {
        val cachedIds = getCacheLinkedAccounts().map { it.getId() }.toSet()
        val changed = cachedIds != accounts.map { it.getId() }.toSet()
        if (changed) prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply()
        return changed
    }

    fun updateBankNameAndLogoInCache(bankData: List<BankData>) {
        val banks = HashMap<String, BankData>()
        bankData.forEach { bank -> bank.iin?.let { banks[it] = bank } }
        prefs.edit().putString(KEY_BANKS, gson.toJson(banks)).apply()
    }

    /** Fills the bank name and logo of each account from the cached bank of its IIN. */
    fun setBankNameAndLogoFromCache(accounts: List<UpiAccount>) {
        val json = prefs.getString(KEY_BANKS, null) ?: return
        val banks: Map<String, BankData> = gson.fromJson(json, object : TypeToken<Map<String, BankData>>() {}.type) ?: return
        for (account in accounts) {
            val bank = banks[account.bankIIN] ?: continue
            bank.name?.let { account.bankName = it }
            bank.logo?.let { account.bankLogoURL = it }
        }
    }

    fun removeAllCachedAccounts() {
        prefs.edit().remove(KEY_ACCOUNTS).apply()
    }

    companion object {
        private const val PREFS = "rzp_upi_accounts_cache"
        private const val KEY_ACCOUNTS = "linked_accounts"
        private const val KEY_BANKS = "banks_by_iin"
        private var instance: UPIAccountsCacheManager? = null

        @JvmStatic
        fun getInstance(context: Context): UPIAccountsCacheManager =
            instance ?: UPIAccountsCacheManager(context).also { instance = it }
    }
}
