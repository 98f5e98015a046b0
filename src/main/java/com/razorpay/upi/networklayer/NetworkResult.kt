package com.razorpay.upi.networklayer

/*
 * Result of a network request: either a success or a failure.
 */
sealed class NetworkResult<out Success, out Failure>
