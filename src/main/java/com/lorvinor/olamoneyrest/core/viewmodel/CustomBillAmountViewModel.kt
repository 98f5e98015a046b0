/*
 * An empty ViewModel that holds no state and defines no methods.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import androidx.lifecycle.ViewModel

class CustomBillAmountViewModel : ViewModel() {
}
