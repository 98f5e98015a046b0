/*
 * An abstract generic base class with no members, and TResult is not used here.
 */
package com.lorvinor.paymentsreact.intent

abstract class Task<TResult>() {
}
