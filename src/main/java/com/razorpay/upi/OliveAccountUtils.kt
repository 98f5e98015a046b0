/*
 * Turns account, bank and error data from the bank transport library into the SDK's own models,
 * and finds accounts and unused VPA handles among a user's accounts. toVpaList sends each grouped
 * account through toVpa and then ErrorMapper2.toUpiAccount, and findAccountFor picks between the
 * grouped and flat lookups by which lists are non-empty. parseError resolves a Result code through
 * ErrorMappings, preferring the gateway table, then the common table, then the fallback, then
 * fixed defaults. randomSuffix is fixed once per process, while accountTypes is re-read from
 * RazorpayUpi on every access.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import com.calbedor.upi.transport.model.CustomerBankAccounts
import com.razorpay.upi.model.BankData
import java.util.Locale

internal object OliveAccountUtils {

    /**
     * Picked once when the object is first initialized, from 100 to 999 inclusive.
     * buildTransaction then uses the same value as the first Beneficiary argument for both payer
     * and payee.
     */
    val randomSuffix: Int = (100..999).toList().random()

    /** The payer account types by the bank library's names, as the SDK's preferences map them. */
    val accountTypes: Map<String, String>
        get() = RazorpayUpi.payerAccountTypeHashMap.mapValues { it.value.toString() }

    fun toVpaList(
        activity: Activity,
        oliveAccountList: List<CustomerBankAccounts>,
        withMAndD: Boolean
    ): ArrayList<UpiAccount> {
        val vpaList = ArrayList<UpiAccount>()

        // Each group's bankName is written into every account it holds, which changes the input
        // objects. This has to happen before toVpa, because toVpa reads oliveAccount.bankName to
        // build the Bank.
        for (oliveAccounts in oliveAccountList) {

            oliveAccounts.accounts.forEach { oliveAccount ->
                oliveAccount.bankName = oliveAccounts.bankName

                if (withMAndD) {
                    //Consider only those vpas which have M and D
                    val vpa = oliveAccount.vpa
                    // For example, when withMAndD is true an account with vpa "x@ybl" and dLength
                    // 0 is dropped. When withMAndD is false, the same account is kept.
                    if (vpa.isNullOrEmpty() || oliveAccount.dLength <= 0) {
                        return@forEach
                    }
                }
                val vpa = toVpa(oliveAccount)

                // Accounts that end up without a bank account or bank are left out of the result
                // rather than passed to the mapper.
                if (vpa.bankAccount == null || vpa.bankAccount?.bank == null) {
                    return@forEach
                }
                vpaList.add(ErrorMapper2.toUpiAccount(vpa))
            }
        }

        return vpaList
    }

    fun toVpa(oliveAccount: Account): Vpa {

        val ifsc = oliveAccount.ifsc
        val iin = oliveAccount.iin
        val bankName = oliveAccount.bankName
        // Lowercased so "A"/"Active" and "a"/"active" match alike. Only "a" or "active" counts
        // as active.
        val status = oliveAccount.status?.trim()?.lowercase(Locale.ROOT)
        // The PIN flag is true only for "y" in any case and with surrounding spaces, such as " Y
        // ".
        val upiPin = oliveAccount.mbeba?.trim()?.lowercase(Locale.ROOT) == "y"

        //vpa is contact@ybl
        val vpaWrapper = oliveAccount.vpa?.let {
            if (it.contains("@")) {
                it.split("@")
            } else listOf("", "")
        }
        // The logo comes from the popular bank whose iin matches this account. When none matches,
        // a fixed placeholder image is used.
        val bankLogoUrl = RazorpayUpi.popularBanks.popularBanks.find { oliveAccount.iin == it.iin }
            .let { if (it == null) "https://cdn.example/placeholder/bank_placeholder.png" else it.bank_logo }

        val upiAcBank = Bank(iin, ifsc, bankName, bankLogoUrl)
        // The type is lowercased before lookup. A type missing from the map gives a null account
        // type.
        val bankAccount = BankAccount(
            iin, ifsc, accountTypes[oliveAccount.type.lowercase(Locale.ROOT)],
            oliveAccount.maskedAccnumber, oliveAccount.name,
            AccountCredentials(Upipin(upiPin, oliveAccount.dLength)), upiAcBank
        )
        return Vpa(
            username = vpaWrapper?.getOrNull(0) ?: "", address = oliveAccount.vpa, id = null,
            handle = vpaWrapper?.getOrNull(1) ?: "", bankAccount = bankAccount,
            active = status == "a" || status == "active", validated = false, defaultVpa = false
        )
    }

    /**
     * The list must be non-empty, and its first element alone decides how the whole list is cast.
     * A transport Bank needs non-null iin and name. A BankData needs non-null ifsc and name, and
     * its missing iin becomes "". Any other element type gives an empty Banks.
     */
    fun toBanks(oliveBanks: List<Any>): Banks {
        val banks = ArrayList<Bank>()

        if (oliveBanks[0] is com.calbedor.upi.transport.model.Bank) {
            (oliveBanks as List<com.calbedor.upi.transport.model.Bank>).forEach {
                banks.add(
                    Bank(
                        it.iin!!, it.ifsc, it.name!!, it.logo,
                    )
                )
            }
        } else if (oliveBanks[0] is BankData) {
            (oliveBanks as List<BankData>).forEach {
                banks.add(
                    Bank(
                        it.iin ?: "", it.ifsc!!, it.name!!, it.logo,
                    )
                )
            }
        }
        return Banks(banks)
    }

    /**
     * Every account is attached to the same given bank. Here the PIN flag is true only for exactly
     * "Y", with no trimming or case folding.
     */
    fun toBankAccounts(
        bank: Bank,
        oliveAccounts: List<Account>
    ): BankAccounts {
        val accounts = ArrayList<BankAccount>()
        oliveAccounts.forEach {
            accounts.add(
                BankAccount(
                    it.iin, it.ifsc, accountTypes[it.type.lowercase(Locale.ROOT)], it.maskedAccnumber,
                    it.name, AccountCredentials(Upipin(it.mbeba == "Y", it.dLength)), bank
                )
            )
        }
        return BankAccounts(accounts)
    }

    fun buildTransaction(
        payRequest: PayRequest, paymentId: String, beneVpa: BeneVpa,
        account: Account, txnStatus: String
    ): Transaction {
        // The handle is the text after the first '@', so both the payer and payee vpa must contain
        // '@'.
        val payer = Beneficiary(
            randomSuffix.toString(), account.name, account.vpa.split("@")[1],
            account.vpa, true, false, false, 0L
        )
        val payee = Beneficiary(
            randomSuffix.toString(), beneVpa.name, beneVpa.vpa.split("@")[1],
            beneVpa.vpa, true, false, false, 0L
        )
        return Transaction(
            paymentId, "P2M", "in_app", payRequest.amount.toString().trim().toBigDecimal().movePointRight(2).toLong(),
            payRequest.currency.uppercase(Locale.ROOT), payRequest.description ?: "",
            txnStatus.uppercase(Locale.ROOT),
            payer, payee, BankAccount(account.ifsc, account.maskedAccnumber, account.name)
        )
    }

    /**
     * Flattens all groups and returns the first account whose masked number and IFSC both equal
     * the given ones, or null if none does.
     */
    fun findMatchingAccount(
        maskedAccNum: String?, ifsc: String,
        userBankAccountList: List<CustomerBankAccounts>
    ): Account? {
        val allAccounts = ArrayList<Account>()

        userBankAccountList.forEach {
            allAccounts.addAll(it.accounts)
        }
        return allAccounts.find { it.maskedAccnumber == maskedAccNum && it.ifsc == ifsc }
    }

    /**
     * The list must be non-empty, since the first element is the default. The loop does not stop
     * at a match, so the last matching account wins. When nothing matches, the first account is
     * returned.
     */
    fun findAccountOrFirst(
        maskedAccNum: String?, ifsc: String,
        userBankAccountList: List<Account>
    ): Account {
        var result = userBankAccountList[0]

        for (account in userBankAccountList) {
            if (account.maskedAccnumber.equals(maskedAccNum) && account.ifsc.equals(ifsc)) {
                result = account
            }
        }
        return result
    }

    fun findAccountFor(
        bankAccount: BankAccount,
        userBankAccountList: List<Account>,
        customerBankAccounts: List<CustomerBankAccounts>
    ): Account? {
        // With both lists present, the grouped lookup is tried first and the flat lookup is the
        // fallback, so the result is never null. With only grouped accounts it can be null. With
        // neither list, a new empty Account is returned.
        return if (customerBankAccounts.isNotEmpty() && userBankAccountList.isNotEmpty()) {
            val found = findMatchingAccount(
                bankAccount.accountNumber,
                bankAccount.ifsc,
                customerBankAccounts
            )
            found ?: findAccountOrFirst(bankAccount.accountNumber, bankAccount.ifsc, userBankAccountList)
        } else if (customerBankAccounts.isNotEmpty()) {
            findMatchingAccount(bankAccount.accountNumber, bankAccount.ifsc, customerBankAccounts)
        } else if (userBankAccountList.isNotEmpty()) {
            findAccountOrFirst(bankAccount.accountNumber, bankAccount.ifsc, userBankAccountList)
        } else Account()
    }

    fun findFreeVpaHandle(
        userVPA: String,
        userBankAccountList: List<Account>,
        n: Int
    ): String {
        // The candidate is "<mobileNumber>-n", and WrapperGeneric.mobileNumber must be set. The
        // match is by substring, so "m-1" is also taken by a vpa containing "m-10".
        val vpaHandle = "${WrapperGeneric.mobileNumber!!}-$n"

        userBankAccountList.find { oliveAccount ->
            oliveAccount.vpa.contains(vpaHandle)
        } ?: return vpaHandle

        // Recurses once per taken candidate. For example, with "m-1" and "m-2" in use and n = 1,
        // it returns "m-3".
        return findFreeVpaHandle(userVPA, userBankAccountList, n + 1)
    }

    /**
     * Follows the same search as findFreeVpaHandle, but over the grouped accounts.
     */
    fun resolveFreeVpaSuffix(
        userVPA: String,
        customerBankAccounts: List<CustomerBankAccounts>,
        n: Int
    ): String {
        val vpaHandle = "${WrapperGeneric.mobileNumber!!}-$n"

        for (customer in customerBankAccounts) {
            for (account in customer.accounts) {
                if ((account as Account).vpa.contains(vpaHandle)) {
                    return resolveFreeVpaSuffix(userVPA, customerBankAccounts, n + 1)
                }
            }
        }
        return vpaHandle
    }

    fun wrapAsMap(resultType: String, obj: Any): HashMap<String, Any> {
        val gson = Gson()
        val jsonElement = gson.toJsonTree(obj)
        if (jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            // The entries of a nested "nameValuePairs" object are moved up to the top level and
            // the wrapper is removed. For example, {"nameValuePairs":{"a":1}} becomes {"a":1}.
            if (jsonObject.has("nameValuePairs")) {
                //This is a gson problem , it should ignore the fields which are starting with this
                val nameValuePairsObject = jsonObject.getAsJsonObject("nameValuePairs")
                jsonObject.remove("nameValuePairs")
                nameValuePairsObject.entrySet().forEach {
                    jsonObject.add(it.key, it.value)
                }
            }
        }
        // Gson reads untyped JSON numbers as Double, so numeric values in the map are Doubles. The
        // whole map is stored under the single key resultType.
        val gsonObj: HashMap<String, Any?> = gson.fromJson(
            jsonElement, object :
                TypeToken<HashMap<String, Any?>>() {}.type
        )
        val result = HashMap<String, Any>()

        result[resultType] = gsonObj
        return result
    }

    /**
     * Dispatches on the response's runtime type. Null and unmatched types are logged and get the
     * generic error. An Exception is kept as the raw error. A String becomes the description. A
     * Result is mapped through errorMappings.
     */
    fun parseError(
        oliveSdkResponse: Any?,
        errorMappings: ErrorMappings?,
        activity: Activity
    ): Error {

        if (oliveSdkResponse == null) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "AxisOliveUtils.parseError: data is null",
            )
            return Error(
                "UNKNOWN_ERROR", "Something went wrong. Please try again.",
                "sdk_error", "", "unknown_source"
            )
        }

        if (oliveSdkResponse is java.lang.Exception) {
            return Error(
                sdkErrorCode = "UNKNOWN_ERROR",
                sdkErrorDescription = "Something went wrong. Please try again.",
                rawSDKError = oliveSdkResponse,
                step = "sdk_error", sdkTrackingId = "",
                source = "unknown_source"
            )
        }

        if (oliveSdkResponse is String) {
            return Error("UNKNOWN_ERROR", oliveSdkResponse, "sdk_error", "", "unknown_source")
        }

        if (oliveSdkResponse is Result<*>) {
            // Extract error data
            val code = oliveSdkResponse.code
            // The raw code is looked up in the gateway table and in the common table. The raw code
            // is also kept as sdkTrackingId.
            val upiAxisError = errorMappings?.gateways?.upiAxisOlive?.get(code)
            val commonError = errorMappings?.common?.get(code)

            // Each field is resolved on its own down the same chain. A gateway entry lacking one
            // field can therefore take that field from the common entry or the fallback while
            // keeping its other fields.
            val publicErrorCode = upiAxisError?.publicErrorCode
                ?: commonError?.publicErrorCode
                ?: (errorMappings?.fallback?.publicErrorCode ?: "UNKNOWN_ERROR")

            val errorDescription = upiAxisError?.errorDescription
                ?: commonError?.errorDescription
                ?: (errorMappings?.fallback?.errorDescription
                    ?: "Something went wrong. Please try again.")

            val reason = upiAxisError?.reason
                ?: commonError?.reason
                ?: (errorMappings?.fallback?.reason ?: "sdk_error")


            val source = upiAxisError?.source
                ?: commonError?.source
                ?: (errorMappings?.fallback?.source ?: "unknown_source")

            val step = upiAxisError?.step
                ?: commonError?.step
                ?: (errorMappings?.fallback?.step ?: "")

            return Error(
                sdkErrorCode = publicErrorCode,
                sdkErrorDescription = errorDescription,
                sdkTrackingId = code,
                rawSDKError = oliveSdkResponse.result,
                reason = reason, step = step, source = source
            )
        }
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.ERROR,
            "AxisOliveUtils.parseError: data not matched " + Gson().toJson(oliveSdkResponse)
        )

        return Error("UNKNOWN_ERROR", "Something went wrong. Please try again.", "sdk_error", "", "unknown_source")
    }

    /**
     * Both the code and the exact description text must match, so any change in wording returns
     * false.
     */
    fun isSessionExpired(error: Error): Boolean {
        return error.sdkErrorCode == "401" && error.sdkErrorDescription == "Your session has expired.Please login again"
    }

    /**
     * Like isSessionExpired, this needs both the code and the exact description to match.
     */
    fun isTimeout(error: Error): Boolean {
        return error.sdkErrorCode == "91" && error.sdkErrorDescription == "Timed Out"
    }
}

/** The same as OliveAccountUtils.parseError(this, errorMappings, activity). */
internal fun Any?.parseError(errorMappings: ErrorMappings?, activity: Activity): Error =
    OliveAccountUtils.parseError(this, errorMappings, activity)

/**
 * Lets call sites write error.isTimeout(), and error.isSessionExpired() below, instead of calling
 * the object.
 */
internal fun Error.isTimeout(): Boolean = OliveAccountUtils.isTimeout(this)

internal fun Error.isSessionExpired(): Boolean = OliveAccountUtils.isSessionExpired(this)
