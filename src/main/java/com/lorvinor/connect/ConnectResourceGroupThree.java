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

}
