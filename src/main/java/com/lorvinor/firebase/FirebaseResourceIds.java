/*
 * Republishes one string resource id from this module's R class as a static final int.
 */
package com.lorvinor.firebase;

import com.lorvinor.firebase.R;

public final class FirebaseResourceIds {
    public static final int resourceId = R.string.initial_recent_search_label;
}
