package com.lorvinor.customer.permission;

/**
 * Implemented by a host activity of OneGpsPrimerDialog: told when the user taps the primer's
 * allow button, so the host can go on to turn GPS on.
 */
public interface OnAllowGpsClickListener {
    void onAllowGpsClick();
}
