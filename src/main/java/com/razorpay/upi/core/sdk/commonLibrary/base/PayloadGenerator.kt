/*
 * Builds the credential request for a UPI PIN or OTP prompt from transaction details, and
 * separately computes a standalone HMAC string. getRequestPayload reads the stored device token,
 * the device ID and the SIM number, and draws one random salt that it passes to both getSalt and
 * getTrust, so the salt JSON and the trust hash rest on the same random value. It also builds the
 * controls, configuration and payInfo strings, and the credential type decides which entries each
 * of these holds. getControls, getConfiguration, getPayInfo, getSalt and getTrust each return
 * their result as a JSON string. Crypto failures in getTrust and populateHMAC are sent to Sentry
 * and logged, and those methods then return an empty string or null instead of throwing.
 */
package com.razorpay.upi.core.sdk.commonLibrary.base

import android.app.Activity
import android.util.Base64
import android.util.Log
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.crypto.helper.CryptoLib
import com.razorpay.upi.core.sdk.crypto.helper.KNPCICryptoLib
import com.razorpay.upi.core.sdk.datastore.base.DataManager
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.fundSource.model.GetCredentialsRequest
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own, because each call creates fresh JSON objects and crypto
 * helper instances.
 */
internal object PayloadGenerator {

    // region common functions
    private fun formatToTwoDecimalPlaces(value: BigDecimal): String {
        // Always gives two digits after a dot decimal separator, whatever the default locale. For
        // example, 12.5 becomes "12.50".
        return String.format(java.util.Locale.ROOT, "%.2f", value)
    }
    // endregion
    private const val PAISE_TO_RUPEES_CONVERSION = 100
    /**
     * Turns a paise amount into a rupee string with exactly two decimals: 12345 gives "123.45",
     * and 5 gives "0.05".
     */
    fun convertPaiseToRupees(amount: Long): String {
        // Dividing by 100 always ends in a finite decimal, so divide without a scale or rounding
        // mode cannot throw for a non-terminating result.
        val decimalValue = BigDecimal.valueOf(amount)
            .divide(BigDecimal.valueOf(PAISE_TO_RUPEES_CONVERSION.toLong()))
        return formatToTwoDecimalPlaces(decimalValue)
    }

    // region payInfo
    private fun getCLPayInfoNote(credentialsType: String, paymentNote: String): String {
        // Only "pay" uses the caller's note, so "collect" always shows "Approve Payment" and any
        // unrecognised type gets an empty note.
        return when (credentialsType) {
            "setMpin" -> "Set/Reset Pin"
            "changeMpin" -> "Change Pin"
            "reqBalEnq" -> "Check Balance"
            "collect" -> "Approve Payment"
            "pay" -> paymentNote
            else -> ""
        }
    }
    // endregion payInfo

    // region configuration
    private fun getConfiguration(
        fundSourceProviderName: String,
        verifiedMerchant: Boolean?
    ): String {
        // Every value is put as a string ("true", "2") rather than as a JSON boolean or number.
        val configurationJSON = JSONObject()
        configurationJSON.put(
            "payerBankName",
            fundSourceProviderName
        )
        configurationJSON.put(
            "resendIssuerOTPFeature",
            "true"
        )
        configurationJSON.put(
            "issuerResendOTPLimit",
            "2"
        )
        // A null or false verifiedMerchant leaves the key out entirely, so no "false" value is
        // ever written.
        if (verifiedMerchant == true) {
            configurationJSON.put(
                "verifiedMerchant",
                "true"
            )
        }
        return configurationJSON.toString()
    }
    // endregion

    // region controls
    private fun getControls(
        credType: String,
        mobileRegistrationFormat: String,
        upiPinLength: Int,
        atmPinLength: Int,
        otpLength: Int
    ): String {
        // Create the main JSON object
        val controlsJSON = JSONObject()

        // credType is tested before the registration format, so for pay, reqBalEnq and collect the
        // format is ignored and only the MPIN is requested.
        if (listOf(
                "pay",
                "reqBalEnq",
                "collect"
            ).contains(credType)
        ) {
            val pinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "MPIN")
                put("dType", "NUM")
                put("dLength", upiPinLength.toString())
            }

            val credAllowedArray = listOf(pinAllowed)
            controlsJSON.put("CredAllowed", credAllowedArray)

            return controlsJSON.toString()
        } else if (credType == "changeMpin") {
            val pinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "MPIN")
                put("dType", "NUM")
                put("dLength", upiPinLength.toString())
            }

            val newPinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "NMPIN")
                put("dType", "NUM")
                put("dLength", upiPinLength.toString())
            }

            // The current MPIN comes first and the new one (NMPIN) second, and both take
            // upiPinLength.
            val credAllowedArray = listOf(pinAllowed, newPinAllowed)
            controlsJSON.put("CredAllowed", credAllowedArray)

            return controlsJSON.toString()
        } else if (mobileRegistrationFormat.equals(
                "FORMAT1",
                ignoreCase = true
            )
        ) {
            // OTP object
            val otpAllowed = JSONObject().apply {
                put("type", "OTP")
                put("subtype", "SMS")
                put("dType", "NUM")
                put(
                    "dLength",
                    otpLength.toString()
                )
            }

            // PIN object
            val pinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "MPIN")
                put("dType", "NUM")
                put(
                    "dLength",
                    upiPinLength.toString()
                )
            }

            // Create the credAllowed array
            val credAllowedArray = listOf(otpAllowed, pinAllowed)

            // This branch is reached only by cred types other than the four above whose format
            // equals FORMAT1 ignoring case, and it asks for an SMS OTP and then the MPIN, with no
            // ATM PIN.
            controlsJSON.put("CredAllowed", credAllowedArray)

            return controlsJSON.toString()
        } else if (mobileRegistrationFormat.equals(
                "FORMAT3",
                ignoreCase = true
            )
        ) {
            // OTP object
            val otpAllowed = JSONObject().apply {
                put("type", "OTP")
                put("subtype", "SMS")
                put("dType", "NUM")
                put(
                    "dLength",
                    otpLength.toString()
                )
            }

            // PIN object
            val pinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "MPIN")
                put("dType", "NUM")
                put(
                    "dLength",
                    upiPinLength.toString()
                )
            }

            // Aadhaar OTP object, fixed length of 6
            val aadhaarAllowed = JSONObject().apply {
                // The Aadhaar OTP length is fixed at 6 and does not follow otpLength.
                put("type", "OTP")
                put("subtype", "AADHAAR")
                put("dType", "NUM")
                put(
                    "dLength",
                    6.toString()
                )
            }

            // Create the credAllowed array
            val credAllowedArray = listOf(otpAllowed, pinAllowed, aadhaarAllowed)

            controlsJSON.put("CredAllowed", credAllowedArray)

            return controlsJSON.toString()
        } else {
            // OTP object
            val otpAllowed = JSONObject().apply {
                put("type", "OTP")
                put("subtype", "SMS")
                put("dType", "NUM")
                put(
                    "dLength",
                    otpLength.toString()
                )
            }

            // ATM PIN object
            val atmPinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "ATMPIN")
                put("dType", "NUM")
                put("dLength", atmPinLength.toString())
            }

            // PIN object
            val pinAllowed = JSONObject().apply {
                put("type", "PIN")
                put("subtype", "MPIN")
                put("dType", "NUM")
                put(
                    "dLength",
                    upiPinLength.toString()
                )
            }

            // Create the credAllowed array
            val credAllowedArray = listOf(otpAllowed, atmPinAllowed, pinAllowed)

            // Any other format, including an empty one, lands here. For example, setMpin with
            // "FORMAT2" yields three entries with the lengths otpLength, atmPinLength and
            // upiPinLength, in that order.
            controlsJSON.put("CredAllowed", credAllowedArray)

            return controlsJSON.toString()
        }
    }
    // endregion

    // region payInfo
    private fun getPayInfo(
        mobile: String,
        maskedAccNum: String,
        credType: String,
        transactionId: String,
        amount: String,
        payeeName: String,
        paymentNote: String,
        refUrl: String
    ): String {
        // Create the main JSON array
        val jsonArray = JSONArray()

        // Only "pay" adds payee, amount, refId and refUrl ahead of the common entries, which gives
        // 7 entries for pay and 3 for every other type. refId carries the transaction ID.
        if (credType == "pay") {

            // JSON object for payeeName
            val payeeNameObject = JSONObject()
            payeeNameObject.put("name", "payeeName")
            payeeNameObject.put("value", payeeName)
            jsonArray.put(payeeNameObject)

            // JSON object for txnAmount
            val txnAmountObject = JSONObject()
            txnAmountObject.put("name", "txnAmount")
            txnAmountObject.put("value", amount)
            jsonArray.put(txnAmountObject)

            // JSON object for refId
            val refIdObject = JSONObject()
            refIdObject.put("name", "refId")
            refIdObject.put("value", transactionId)
            jsonArray.put(refIdObject)

            // JSON object for refUrl
            val refUrlObject = JSONObject()
            refUrlObject.put("name", "refUrl")
            refUrlObject.put("value", refUrl)
            jsonArray.put(refUrlObject)
        }

        // JSON object for account
        val accountObject = JSONObject()
        accountObject.put("name", "account")
        accountObject.put("value", maskedAccNum)
        jsonArray.put(accountObject)

        // JSON object for note
        val noteObject = JSONObject()
        noteObject.put("name", "note")
        // The note text comes from getCLPayInfoNote, so paymentNote reaches the output only when
        // credType is "pay".
        noteObject.put("value", getCLPayInfoNote(credType, paymentNote))
        jsonArray.put(noteObject)

        // JSON object for mobileNumber
        val mobileNumberObject = JSONObject()
        mobileNumberObject.put(
            "name",
            "mobileNumber"
        )
        mobileNumberObject.put("value", mobile)
        jsonArray.put(mobileNumberObject)

        // Convert JSON array to string
        return jsonArray.toString()
    }
    // endregion

    // region salt
    private fun getSalt(
        transactionId: String,
        transactionAmount: String,
        deviceId: String,
        appId: String,
        mobile: String,
        credType: String,
        payerAddress: String,
        payeeAddress: String,
        random: String
    ): String {

        // credType and txnId are each wrapped in a one-element array, while the other fields are
        // plain strings.
        val saltJSON = JSONObject()

        saltJSON.put("appId", appId)

        val credTypeArray = JSONArray()
        credTypeArray.put(credType)
        saltJSON.put("credType", credTypeArray)

        saltJSON.put("deviceId", deviceId)
        saltJSON.put("mobileNumber", mobile)

        val txnIdArray = JSONArray()
        txnIdArray.put(transactionId)

        saltJSON.put("txnId", txnIdArray)

        // getRequestPayload passes the same random value here as the salt for getTrust, so this
        // field matches the value used to compute the hmac.
        saltJSON.put("random", random)

        // Amount and addresses are added only for reqBalEnq and pay, the same two types whose
        // trust sequence includes those fields.
        if (credType == "reqBalEnq") {
            saltJSON.put("txnAmount", transactionAmount)
            saltJSON.put("payerAddr", payerAddress)
            saltJSON.put("payeeAddr", payeeAddress)
        }

        if (credType == "pay") {
            saltJSON.put("txnAmount", transactionAmount)
            saltJSON.put("payerAddr", payerAddress)
            saltJSON.put("payeeAddr", payeeAddress)
        }

        return saltJSON.toString()
    }
    // endregion

    // region trust
    private fun getTrust(
        credType: String,
        txnId: String,
        appId: String,
        mobileNumber: String,
        deviceId: String,
        payerAddress: String,
        payeeAddress: String,
        txnAmount: String,
        deviceToken: String,
        random: String
    ): String {

        // Fields are joined with "|", so pay gives
        // "pay|txnId|appId|mobile|deviceId|payer|payee|amount". collect and any other type not
        // listed fall to else and hash an empty sequence.
        var hashSequence: String = when (credType) {
            "setMpin" -> {
                listOf(credType, txnId, appId, mobileNumber, deviceId).joinToString("|")
            }
            "reqBalEnq" -> {
                listOf(
                    credType,
                    txnId,
                    appId,
                    mobileNumber,
                    deviceId,
                    payerAddress,
                    payeeAddress,
                    txnAmount
                ).joinToString(
                    "|"
                )
            }
            "changeMpin" -> {
                listOf(credType, txnId, appId, mobileNumber, deviceId).joinToString("|")
            }
            "pay" -> {
                listOf(
                    credType,
                    txnId,
                    appId,
                    mobileNumber,
                    deviceId,
                    payerAddress,
                    payeeAddress,
                    txnAmount
                ).joinToString(
                    "|"
                )
            }
            else -> {
                ""
            }
        }

        var hmacString = ""

        try {
            val cryptoLib = KNPCICryptoLib()
            // The hash is computed over the sequence together with the random value from getSalt.
            val sha256Hash = cryptoLib.sha256Bytes(
                hashSequence,
                random
            )

            // The stored device token is Base64-decoded into bytes that serve as the AES key, and
            // the same random value is passed again.
            val encryptedSHA256Hash = cryptoLib.aesEncrypt(
                sha256Hash,
                cryptoLib.base64StringToByteArray(deviceToken),
                random
            )

            // Base64.DEFAULT wraps output at 76 characters and appends a newline, and those line
            // breaks end up inside the JSON value.
            hmacString = Base64.encodeToString(encryptedSHA256Hash, Base64.DEFAULT)

            val jsonObject = JSONObject()
            // The result is keyed by the cred type, for example {"pay": "<encoded hash>"}.
            jsonObject.put(credType, hmacString)

            return jsonObject.toString()
        } catch (e: Exception) {
            // On any failure execution falls through to return "", and getRequestPayload passes
            // that empty string on as hmac without checking it.
            Sentry.captureException(e)
            Log.e("PayloadGenerator", e.stackTraceToString())
        }

        return ""
    }
    // endregion

    // region HMAC
    fun populateHMAC(
        appId: String,
        mobileNumber: String,
        token: String?,
        deviceId: String,
        random: String?
    ): String? {
        // The sequence holds only appId, mobileNumber and deviceId, with no cred type or
        // transaction fields. A null token or a null result from either crypto call throws through
        // !!, is caught below, and yields null.
        return try {
            // Concatenate appId, mobileNumber, and deviceId
            val concatenatedString = "$appId|$mobileNumber|$deviceId"
            val cryptoLib = KNPCICryptoLib()
            // SHA-256 hashing of the concatenated string using the random salt
            val sha256Hash = cryptoLib.sha256Bytes(concatenatedString, random)!!
            // AES encryption with the token
            val tokenBytes = cryptoLib.base64StringToByteArray(token!!)
            val encryptedHash = cryptoLib.aesEncrypt(sha256Hash, tokenBytes, random)!!
            // Return Base64 encoded string
            Base64.encodeToString(
                encryptedHash,
                Base64.DEFAULT
            )
        } catch (e: Exception) {
            Sentry.captureException(e)
            Log.e("Exception:", "populateHMAC ", e)
            null
        }
    }
    // endregion



    fun getRequestPayload(
        viewDelegate: Activity,
        fundSourceProviderName: String,
        mobileRegistrationFormat: String,
        credType: String,
        transactionId: String,
        maskedAccountNumber: String,
        payerAddress: String,
        payeeAddress: String,
        amount: String,
        keyCode: String,
        xmlPayload: String,
        upiPinLength: Int,
        otpLength: Int,
        atmPinLength: Int,
        payeeName: String?,
        verifiedMerchant: Boolean?,
        paymentNote: String?
    ): GetCredentialsRequest {

        // region CL values important

        // Get the NPCI token stored in the shared preferences
        val deviceToken = SharedPreferenceManager.getString(
            viewDelegate,
            "npci_token"
        )!!

        // Generate controls based on input parameters
        val controls = getControls(
            credType,
            mobileRegistrationFormat,
            upiPinLength,
            atmPinLength,
            otpLength
        )

        // Generate configuration string based on fundSourceProviderName
        val configuration = getConfiguration(fundSourceProviderName, verifiedMerchant)

        // Set default amount if none provided
        val amountNonNull = if (amount.isEmpty()) "0.00" else amount

        // Get device ID and the SIM mobile number
        val deviceId = Device.getDeviceId(viewDelegate)
        // The package name is later used as appId in both the salt and the trust sequence. The
        // earlier !! on the stored token throws, uncaught here, when no token has been saved,
        // before any JSON is built.
        val mobile = DataManager.getSimNumberFromPreferences(viewDelegate)

        // Generate random salt from CryptoLib
        val salt = CryptoLib().getSalt()
        // endregion

        // region getSalt method

        // Generate salt object from the transaction details
        val saltObject = getSalt(
            transactionId,
            amountNonNull,
            deviceId,
            viewDelegate.applicationInfo.packageName,
            mobile,
            credType,
            payerAddress,
            payeeAddress,
            salt
        )
        // endregion

        // region getTrust method
        // Generate hmac (trust) object

        val packageName = viewDelegate.applicationInfo.packageName

        // The call gets the same salt and amountNonNull as saltObject. An empty amount therefore
        // appears as "0.00" in both the salt JSON and the hashed sequence.
        val hmacObject = getTrust(
            credType,
            transactionId,
            packageName,
            mobile,
            deviceId,
            payerAddress,
            payeeAddress,
            amountNonNull,
            deviceToken,
            salt
        )
        // endregion

        val getCredentialsRequest = GetCredentialsRequest(
            keyCode = keyCode,
            payload = xmlPayload,
            controls = controls,
            configuration = configuration,
            salt = saltObject,
            hmac = hmacObject,
            payInfo = getPayInfo(
                mobile = mobile,
                maskedAccNum = maskedAccountNumber,
                credType = credType,
                transactionId = transactionId,
                amount = amountNonNull,
                payeeName = payeeName ?: "",
                paymentNote = paymentNote ?: "Upi Payment",
                refUrl = "https://payments.example"
            ),
            l10PreferredLang = Config.CL_LANGUAGE_PREF
        )

        // A null payeeName becomes "" and a null paymentNote becomes "Upi Payment", but the note
        // reaches payInfo only for "pay".
        return getCredentialsRequest
    }
}
