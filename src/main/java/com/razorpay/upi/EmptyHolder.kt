/*
 * Declares an empty class with no fields or methods.
 */
package com.razorpay.upi

class EmptyHolder {
}
