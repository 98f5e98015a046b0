package com.lorvinor.connect;

/**
 * Resource ids used by the connect module.
 */
public final class ConnectResourceGroupThree {
    /**
     * These are compile-time constants, so callers inline their values.
     */
    public static final int firstResId = 2131232372;
    public static final int secondResId = 2131232744;
    public static final int thirdResId = 2131233332;
    /**
     * Drawn in place of a notification image that could not be loaded.
     */
    public static final int expandedPlaceholder = com.lorvinor.customer.R.drawable.connect_expanded_placeholder;

}
