package com.lorvinor.connect;

/**
 * Resource ids used by the connect module.
 */
public final class ConnectResourceGroupTwo {
    /**
     * These are compile-time constants, so callers inline their values.
     */
    public static final int firstResId = 2131167298;
    public static final int secondResId = 2131168031;

}
