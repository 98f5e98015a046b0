/*
 * Three states an item can take: unselected, selected or error.
 */
package com.brasanix.ola_finance.utils

enum class SelectionState { STATE_UNSELECTED, STATE_SELECTED, STATE_ERROR }
