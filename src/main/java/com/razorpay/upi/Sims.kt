package com.razorpay.upi

/** The SIM cards found in the device. */
class Sims(val sims: ArrayList<Sim>) : RazorpayUpiResponse
