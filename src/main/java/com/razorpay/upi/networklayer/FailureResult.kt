/*
 * Failure branch of NetworkResult carrying a reason; its success type is Nothing, so it fits any
 * NetworkResult<S, F>. Equality and hash use reason only, a null reason hashing to 0.
 */
package com.razorpay.upi.networklayer

class FailureResult<Failure>(val reason: Failure) : NetworkResult<Nothing, Failure>() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailureResult<*>) return false
        if (reason != other.reason) return false
        return true
    }

    override fun hashCode(): Int {
        return reason?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Failure(reason=$reason)"
    }
}
