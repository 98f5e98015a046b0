/*
 * Callbacks for a bottom sheet's positive click, negative click and dismissal.
 */
package com.brasanix.ola_finance.utils

interface BottomSheetListener{
    fun onPositiveClick()
    fun onNegativeClick()
    fun onDismiss()
}
