package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The customer's VPAs, as the backend lists them. */
class VpaList(@SerializedName("vpas") val vpas: List<Vpa>) : RazorpayUpiResponse
