/*
 * Lists the ways a UPI payment can be initiated. Gson reads and writes each constant by its
 * @SerializedName text, and in every constant that text equals its value string. So JSON text and
 * value agree, e.g. QR_CODE appears as "QR Code" in both.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName

enum class PaymentInitiationModeEnum(val value: String) {
    @SerializedName("Default")
    DEFAULT("Default"),

    @SerializedName("QR Code")
    QR_CODE("QR Code"),

    @SerializedName("Secure QR Code")
    SECURE_QR_CODE("Secure QR Code"),

    @SerializedName("Bharat QR Code")
    BHARAT_QR_CODE("Bharat QR Code"),

    @SerializedName("Intent")
    INTENT("Intent"),

    @SerializedName("Secure Intent")
    SECURE_INTENT("Secure Intent"),

    @SerializedName("Near Field Communication")
    NEAR_FIELD_COMMUNICATION("Near Field Communication"),

    @SerializedName("Bluetooth")
    BLUETOOTH("Bluetooth"),

    @SerializedName("Ultra High Frequency")
    ULTRA_HIGH_FREQUENCY("Ultra High Frequency"),

    @SerializedName("Aadhaar")
    AADHAAR("Aadhaar"),

    @SerializedName("SDK")
    SDK("SDK"),

    @SerializedName("UPI-Mandate")
    UPI_MANDATE("UPI-Mandate"),

    @SerializedName("Foreign Inward Remittance")
    FOREIGN_INWARD_REMITTANCE("Foreign Inward Remittance"),

    @SerializedName("QR Mandate")
    QR_MANDATE("QR Mandate"),

    @SerializedName("Bharat Bill Payment System")
    BHARAT_BILL_PAYMENT_SYSTEM("Bharat Bill Payment System");

    /**
     * Asks the payment helper for this constant's serialized name and falls back to value when
     * that returns null. Either way the result is readable text rather than the constant name,
     * e.g. "UPI-Mandate" instead of UPI_MANDATE.
     */
    override fun toString(): String {
        return com.razorpay.upi.core.sdk.payment.helper.Payment.serializedName(this) ?: value
    }
}
