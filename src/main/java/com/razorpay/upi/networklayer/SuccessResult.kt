/*
 * Wraps a successful value as a NetworkResult whose error type is Nothing; equality and hash
 * depend only on value, and null hashes to 0.
 */
package com.razorpay.upi.networklayer

public data class SuccessResult<Success>(val value: Success) : NetworkResult<Success, Nothing>() {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SuccessResult<*>) return false

    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    return value?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "Success(value=$value)"
  }
}
