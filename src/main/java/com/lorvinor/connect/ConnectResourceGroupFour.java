package com.lorvinor.connect;

/**
 * Resource ids used by the connect module.
 */
public final class ConnectResourceGroupFour {
    /**
     * This is a compile-time constant, so callers inline its value.
     */
    public static final int firstResId = 2132084647;

}
