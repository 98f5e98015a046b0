package com.lorvinor.olamoneyrest;

/**
 * Navigation graphs of the wallet: styleResIdA is the bill-pay graph BBPSActivity inflates, and
 * transaction_complaint_graph the one TransactionComplaintActivity sets.
 */
public final class StyleResourceIds {

    private StyleResourceIds() {
    }

    public static final int styleResIdA = R.navigation.bbps_nav_graph;
    public static final int transaction_complaint_graph = R.navigation.transaction_complaint_graph;
}
