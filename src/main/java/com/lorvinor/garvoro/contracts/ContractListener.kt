/*
 * Callback contract with a single event hook that takes no arguments.
 */
package com.lorvinor.garvoro.contracts

interface ContractListener {
    fun onEvent()
}
