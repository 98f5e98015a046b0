/*
 * Collects stateless helpers for the UPI flow, chiefly building JSON bodies for payments, bank
 * accounts and customers. It also formats amounts, reads device details, checks connectivity and
 * required classes, and maps a Vpa to a UpiAccount. Most builders catch their own exceptions and
 * return a partly filled object or null rather than throwing. canRetry changes only the map it is
 * given.
 */
package com.razorpay.upi

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.text.format.Formatter
import com.google.gson.Gson
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

object ErrorMapper2 {
    @JvmStatic
    fun formatAmount(amount: String): String {
        return if (amount.contains(".")) amount else
            String.format(java.util.Locale.ROOT, "%.2f", amount.toDouble() / 100)
    }

    @JvmStatic
    fun buildUpiPaymentPayload(
        payRequest: PayRequest,
        mobileNumber: String
    ): JSONObject {
        val json = JSONObject()

        // Whole numbers are taken as paise as they are, while a decimal such as "10.50" is scaled
        // by 100 to 1050, with further digits dropped. This sits outside the try, so an unparsable
        // amount throws to the caller.
        val amountInPaise = try {
            payRequest.amount.toInt()
        } catch (e: NumberFormatException) {
            payRequest.amount.toBigDecimal().movePointRight(2).toInt()
        }

        val additionalData = payRequest.additionalDetail
        // A missing email or method key makes getString throw, and the catch returns the object
        // filled only up to that point.
        try {
            json.put("amount", amountInPaise)
            json.put("currency", payRequest.currency.uppercase())
            json.put("email", additionalData.getString("email"))
            json.put("contact", mobileNumber)
            json.put("method", additionalData.getString("method"))
            // The first four IFSC characters are the bank code. With no payer account or IFSC the
            // value is null, and org.json drops a key put with null.
            var bankCode = payRequest.payerUpiAccount?.ifsc?.substring(0, 4)
            json.put("bank", bankCode)

            if (!payRequest.order_id.isNullOrEmpty()) {
                json.put("order_id", payRequest.order_id)
            }

            val upiFlow = JSONObject()
            upiFlow.put("flow", "in_app")

            json.put("upi", upiFlow)

            // These keys are copied last, so any key in additionalDetail overrides a field of the
            // same name set above, including amount or upi.
            val keys = additionalData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                json.put(key, additionalData.get(key))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return json
    }

    @JvmStatic
    fun buildUpiPayerPayload(
        payRequest: PayRequest,
        mobileNumber: String
    ): JSONObject {
        val json = JSONObject()

        // Same amount rule as buildUpiPaymentPayload: "250" stays 250 and "2.50" becomes 250.
        val amountInPaise = try {
            payRequest.amount.toInt()
        } catch (e: NumberFormatException) {
            payRequest.amount.toBigDecimal().movePointRight(2).toInt()
        }

        val additionalData = payRequest.additionalDetail
        try {
            json.put("amount", amountInPaise)
            json.put("currency", payRequest.currency.uppercase())
            json.put("email", additionalData.getString("email"))
            json.put("contact", mobileNumber)
            json.put("method", additionalData.getString("method"))

            val upiPayload = JSONObject()
            upiPayload.put("flow", "in_app")
            // A missing payer or bank account leaves payer_account_type out of the upi object.
            var type = payRequest.payer?.bankAccount?.type
            upiPayload.put("payer_account_type", type)

            json.put("upi", upiPayload)

            val keys = additionalData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                json.put(key, additionalData.get(key))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return json
    }

    @JvmStatic
    fun getDeviceIpAddress(context: Context): String {
        // Formats the int address of the current Wi-Fi connection as a dotted-quad string.
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ip = wifiInfo.ipAddress
        return Formatter.formatIpAddress(ip)
    }

    @JvmStatic
    fun getOsVersion(): String {
        // Throws NullPointerException when the http.agent system property is unset; otherwise the
        // Android release string is returned.
        Objects.requireNonNull(System.getProperty("http.agent"))
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    fun buildBankAccountJson(
        bankAccount: BankAccount,
        phoneNumber: String?
    ): JSONObject? {
            try {
                val json = JSONObject()
                json.put("bank_account_id", bankAccount.id)
                json.put("username", phoneNumber)
                return json
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return null
    }

    @JvmStatic
    fun buildVpaPaymentJson(payRequest: PayRequest, payerVpa: Vpa): JSONObject? {
        try {
            val json = JSONObject()
            // Unlike the payload builders, a decimal amount such as "10.50" fails toInt here, and
            // the catch makes the method return null.
            json.put("amount", payRequest.amount.toInt())
            json.put("currency", payRequest.currency)
            val description: String?
            description = if (TextUtils.isEmpty(payRequest.description)) {
                "UPI"
            } else {
                payRequest.description
            }
            json.put("description", description)
            val payerJson = JSONObject()
            payerJson.put("id", payerVpa.id)
            payerJson.put("type", "vpa")
            json.put("payer", payerJson)
            val payee = JSONObject()
            payee.put("validated", payRequest.payee.isValidated)
            payee.put("type", payRequest.payee.type)
            payee.put("id", payRequest.payee.id)
            payee.put("address", payRequest.payee.address)
            payee.put("beneficiary_name", payRequest.payee.userName)
            json.put("payee", payee)
            // The mode field and the upi object with mcc, reference URL and reference id are added
            // only when mode is non-empty.
            if (!TextUtils.isEmpty(payRequest.mode)) {
                json.put("mode", payRequest.mode)
                val upiJson = JSONObject()
                upiJson.put("mcc", payRequest.mcc)
                upiJson.put("ref_url", payRequest.referenceUrl)
                upiJson.put("ref_id", payRequest.referenceId)
                json.put("upi", upiJson)
            }
            return json
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun checkInternetConnection(
        context: Context,
        callback: Callback<*>
    ): Boolean {
        // With no connection the failure goes to the callback and false tells the caller to stop;
        // nothing is reported when connected.
        if (!BaseUtils.isConnected(context)) {
            callback.onFailure(
                Error(
                    "NO_INTERNET_CONNECTION",
                    "There is no internet connection to proceed further. Turn on your mobile data and try again."
                )
            )
            return false
        }
        return true
    }

    @JvmStatic
    fun checkDependencies() {
        val missingDeps = ArrayList<String?>()
        // Each key is a class name loaded by reflection. Every missing class adds its mapped
        // message, so one exception lists all of them, one per line.
        for ((key, value) in Constants.DEPENDENCY_TO_ERROR_MAP) {
            try {
                Class.forName(key)
            } catch (e: ClassNotFoundException) {
                missingDeps.add(value)
            }
        }
        if (missingDeps.isNotEmpty()) {
            throw RuntimeException(
                "\n*** Missing Dependencies in project ***\n" + missingDeps.joinToString("\n") +
                    "\nSomething went wrong. Please try again."
            )
        }
    }

    @JvmStatic
    fun buildPrefetchBanksJson(collectData: HashMap<String, Any?>): JSONArray {
        val prefetchBankList = ArrayList<PrefetchBank>()
        val banksList = collectData["banks"] as List<*>
        // Only the first element decides how the whole list is read, so the list must be non-empty
        // and of one type. Bank items become PrefetchBank with a null first field.
        if (banksList[0] !is PrefetchBank) {
            val banks =
                collectData["banks"] as List<Bank>
            for (bank in banks) {
                val prefetchBank = PrefetchBank(null, bank.id, bank.name, bank.imageUrl)
                prefetchBankList.add(prefetchBank)
            }
        } else {
            val banks =
                collectData["banks"] as List<PrefetchBank>
            prefetchBankList.addAll(banks)
        }
        // Serializing through Gson and parsing back yields an org.json array of the banks' fields.
        val prefetchBankListAsJSONString = Gson().toJson(prefetchBankList)
        return JSONArray(prefetchBankListAsJSONString)
    }

    @JvmStatic
    fun buildCustomerJson(
        customerId: String?,
        phoneNumber: String?,
        orderId: String?
    ): JSONObject {
        val json = JSONObject()
        try {
            // customer_id is left out when null, blank or the literal "NA".
            if (customerId != null && !customerId.isBlank() && customerId != "NA") json.put(
                "customer_id",
                customerId
            )
            if (!phoneNumber.isNullOrEmpty()) json.put("contact", phoneNumber)
            if (!orderId.isNullOrEmpty()) json.put("order_id", orderId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    @JvmStatic
    fun canRetry(
        refreshTokenRetryCount: LinkedHashMap<String, Int>,
        functionName: String
    ): Boolean {
        // Allows three retries per function name: counts 0, 1 and 2 return true and are raised to
        // 1, 2 and 3. The fourth call finds 3 and returns false without changing the map.
        val currentCount = refreshTokenRetryCount[functionName] ?: 0
        if (currentCount >= 3) {
            return false
        }
        refreshTokenRetryCount[functionName] = currentCount + 1
        return true
    }

    @JvmStatic
    fun isSimRegistered(
        storedSim: Sim?,
        simList: List<Sim>
    ): Boolean {
        // No stored SIM, or one without an id, counts as registered.
        val boundId = storedSim?.id ?: return true
        // Ids are compared with equals; an empty list with a bound id gives false.
        for (s in simList) {
            if (s.id.equals(boundId)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun toUpiAccount(vpa: Vpa): UpiAccount {
        val ba = vpa.bankAccount
        // Missing bank account or bank fields become empty strings, except bankLogoURL, which may
        // stay null. id takes the bank's IIN while bankId takes the bank's id.
        return UpiAccount(
            accountNumber = ba?.accountNumber ?: "",
            ifsc = ba?.ifsc ?: "",
            bankName = ba?.bank?.name ?: "",
            bankId = ba?.bank?.id ?: "",
            bankLogoURL = ba?.bank?.imageUrl,
            vpa = vpa,
            id = ba?.bank?.IIN ?: "",
            beneficiaryName = ba?.beneficiaryName ?: ""
        )
    }
}
