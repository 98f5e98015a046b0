package com.lorvinor.customer.model;

import java.util.List;

/**
 * The driver tip options of a booking, as shown on the retry and allocation screens.
 */
public class DriverTipResponse {

    public List<DriverTipData> driverTip;
}
