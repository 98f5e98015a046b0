package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The customer's saved beneficiaries, as the backend lists them. */
class Beneficiaries(@SerializedName("beneficiaries") val beneficiaries: List<Beneficiary>) : RazorpayUpiResponse
