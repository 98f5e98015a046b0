package com.lorvinor.composeui;

/**
 * Resource ids used by the compose UI module.
 */
public final class ComposeResourceGroupOne {
    /**
     * These are compile-time constants, so callers inline their values.
     */
    public static final int firstResId = 2132082843;
    public static final int secondResId = 2132083564;
    public static final int thirdResId = 2132083720;

}
