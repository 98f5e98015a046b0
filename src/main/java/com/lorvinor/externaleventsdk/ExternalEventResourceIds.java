/*
 * Republishes one string resource id from this module's R class as a static final int.
 */
package com.lorvinor.externaleventsdk;

import com.lorvinor.externaleventsdk.R;

public final class ExternalEventResourceIds {
    public static final int resourceId = R.string.ola;
}
