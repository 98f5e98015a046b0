package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** A page of the customer's transactions, as the backend lists them under "items". */
class Transactions(@SerializedName("items") val transactions: List<Transaction>) : RazorpayUpiResponse
