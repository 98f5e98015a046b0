package com.razorpay.upi

/** The SIM cards found in the device. */
class Sims(val sims: List<Sim>) : RazorpayUpiResponse
