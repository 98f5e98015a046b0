/*
 * Single-method contract for handing an untyped value to a resolver.
 */
package com.lorvinor.paymentsreact.ui.contracts

interface ResultResolver {
    fun resolve(data: Any)
}
