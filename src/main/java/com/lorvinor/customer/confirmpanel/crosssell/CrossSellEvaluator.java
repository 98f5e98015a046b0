package com.lorvinor.customer.confirmpanel.crosssell;

import com.lorvinor.customer.booking.crosssell.CrossSellHelper;

/**
 * The cross-sell check of the confirmation panel.
 */
public class CrossSellEvaluator extends CrossSellHelper {
}
