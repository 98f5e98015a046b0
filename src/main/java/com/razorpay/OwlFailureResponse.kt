package com.razorpay

/** A request that got no response (no network, timeout...). */
class OwlFailureResponse(val message: String?)
